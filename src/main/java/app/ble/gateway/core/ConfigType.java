/*
 * Configuration record types, each with a base id 256 apart; an entry id adds an offset, as
 * CommitCallback checks ConfigTypeGeneral + 3.
 */
package app.ble.gateway.core;

public enum ConfigType
{
    ConfigTypeUnit(0),
    ConfigTypeScene(256),
    ConfigTypeTimer(512),
    ConfigTypePassiveUnit(768),
    ConfigTypeAnimation(1024),
    ConfigTypeGeneral(1280),
    ConfigTypeDaylight(1536),
    ConfigTypeConditional(1792),
    ConfigTypeCircadian(2048),
    ConfigTypeGateway(2304);

    public final int value;

    ConfigType(int value) {
        this.value = value;
    }

    public static final ConfigType[] all = values();
}
