/*
 * Reader for one device family that queues a three-part memory-bank read on the device's bus,
 * filling the lamp, temperature and energy caches through per-read listeners and publishing them
 * through ReadCompleteHandler once the sequence ends.
 */
package app.dali;

import app.log.format.LogMessages;
import app.model.DeviceLabels;

public final class OtiDevice extends DaliDeviceReader {

    /**
     * Maps numeric product codes to display labels.
     */
    public static final DeviceLabels.TimestampedValue[] PRODUCTS = {
            new DeviceLabels.TimestampedValue(46135780349L, "OTi 50 DX"),
            new DeviceLabels.TimestampedValue(46135780332L, "OTi 30 DX"),
            new DeviceLabels.TimestampedValue(4052899552753L, "OTi 85 DX"),
    };

    public OtiDevice(DaliDevice device) {
        super (device);
    }

    public final DeviceLabels.TripleDouble energy = new DeviceLabels.TripleDouble();

    public final DeviceLabels.SixIntBuffer temperature = new DeviceLabels.SixIntBuffer();

    public final DeviceLabels.FixedIntBuffer lamp = new DeviceLabels.FixedIntBuffer();



    @Override
    public void unsupportedCallback(final Runnable then)  {
        DeviceListener lis = this.listener;
        ResultCallback cb = new ReadCompleteHandler(this, then);

        DaliDevice d = this.device;
        // Without a device or bus the method returns early and then is never run.
        if (d == null)
            return;

        DaliBus bus = d.bus;
        if (bus == null)
            return;

        this.listener = lis;

        // The new request is kept in io so the three reads below attach to it.
        io = bus.queueRequest(true, new ResultDispatchCallback(this, cb));

        int address = d.address;

        io.label = LogMessages.concatInt("DEXAL Read A", address);
        // Each read gets its own listener; the energy one fills energy.g1 and g2.
        io.readMemoryBankWithListener(address, 0x1d, 5, 5,
                new OperatingTimeCallback(this));
        io.readMemoryBankWithListener(address, 0x1e, 6, 3,
                new TemperatureReadCallback(this));
        io.readMemoryBankWithListener(address, 0x24, 5, 8,
                new EnergyReadHandler(this));
    }

}
