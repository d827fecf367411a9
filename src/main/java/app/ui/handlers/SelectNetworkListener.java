package app.ui.handlers;

import app.ble.gateway.core.CpuType;
import app.core.Device;
import app.model.FirmwareGrade;
import app.model.Network;

/**
 * The networks a found device can be paired into: any but the demo's, and one with extended
 * firmware only for a device that can run it.
 */
public final class SelectNetworkListener implements NetworkFilter {
    public final Device device;

    public SelectNetworkListener(Device device) {
        this.device = device;
    }

    @Override
    public final boolean accept(Network network) {
        return !network.isConfigured() && !(device.getCpuType() == CpuType.CPU_nRF51 && network.firmwareGrade == FirmwareGrade.FirmwareGradeExtended);
    }
}
