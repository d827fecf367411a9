/*
 * Lists beacon transmit power levels; describe() indexes both string arrays by ordinal, so each
 * array needs one entry per constant in declaration order, e.g. BeaconTxPowerNeg8dBm (ordinal 4)
 * gives "25m (-8dBM)".
 */
package app.model;

public enum BeaconTxPower {
    BeaconTxPowerUndefined,
    BeaconTxPowerPos4dBm,
    BeaconTxPower0dBm,
    BeaconTxPowerNeg4dBm,
    BeaconTxPowerNeg8dBm,
    BeaconTxPowerNeg12dBm,
    BeaconTxPowerNeg16dBm,
    BeaconTxPowerNeg20dBm,
    BeaconTxPowerNeg30dBm;

    public static final String[] ranges = new String[] {"45m","45m","35m","30m","25m","20m","15m","8m","2m"};
    public static final String names[] = new String[] {"+4dBM","+4dBM","0dBM","-4dBM","-8dBM","-12dBM","-16dBM","-20dBM","-30dBM"};


    public String describe() {

        return String.format("%s (%s)", ranges[this.ordinal()], names[this.ordinal()]);
    }

}
