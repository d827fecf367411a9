/*
 * Processor families, with CPU_unknown as a separate value; all caches values().
 */
package app.ble.gateway.core;

public enum CpuType
{
    CPU_nRF51,
    CPU_nRF52,
    CPU_unknown;


    public static final CpuType[] all = values();
}
