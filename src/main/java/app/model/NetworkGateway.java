/*
 * Three gateway states for a network: disabled, enabled on another device, or enabled on this
 * device.
 */
package app.model;

public enum NetworkGateway
{
    NetworkGatewayDisabled,
    NetworkGatewayEnabledOnOtherDevice,
    NetworkGatewayEnabledOnThisDevice,
}
