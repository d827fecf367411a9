/*
 * Decodes a 19-byte energy-counter reply, tracks consecutive flagged replies in lastStatus, and
 * publishes total energy, resettable energy and output power through notifyChange before resetting
 * the request for reuse.
 */
package app.dali;

import app.ble.gateway.core.DaliRequest;
import app.log.format.LogMessages;
import app.util.CasaLog;
import app.util.Utils;

public final
class EnergyCountersCallback implements DaliRequest.DoneListener {

    public final PhilipsSrDevice device;

    public EnergyCountersCallback(PhilipsSrDevice instance) {
        this.device = instance;
    }

    @Override
    public void onDone(DaliRequest request) {
        DaliDeviceReader dev = device;
        byte[] info = request.getDataBytes();
        CasaLog.info(LogMessages.newBuilder("EnergyCounters data: ").append(Utils.toHex(info)).toString());
        // A shorter reply publishes nothing and leaves lastStatus and the request untouched.
        if (info.length < 19)
            return;

        // Bit 0 clear resets lastStatus; each flagged reply increments it, and UnlockSequence
        // unlocks while it is nonzero.
        if ((request.statusFlags & 1) == 0)
            device.lastStatus = 0;
        else
            ++device.lastStatus;

        // Layout: bytes 0-5 total count, 6-11 resettable count, 12 power exponent, 13-16 power, 17
        // and 18 the two count exponents.
        long totalCount = Utils.readUnsigned(info, 0, 6);
        long resettableCount = Utils.readUnsigned(info, 6, 6);
        long power = Utils.readUnsigned(info, 13, 4);

        // The top two values of each field are treated as 0.
        if (totalCount >= 0xfffffffffffeL)
            totalCount = 0;
        if (resettableCount >= 0xfffffffffffeL)
            resettableCount = 0;
        if (power >= 0xfffffffeL)
            power = 0;

        // Exponents are signed bytes, so info[17] of -3 with a count of 12345 gives 12.345.
        double powerMultiplier = StrictMath.pow(10, info[12]);
        double totalCountMultiplier = StrictMath.pow(10, info[17]);
        double resettableCountMultiplier = StrictMath.pow(10, info[18]);

        double cummulativeEnergy = totalCount * totalCountMultiplier;
        double cummulativeResettableEnergy = resettableCount * resettableCountMultiplier;
        double outputPower = power * powerMultiplier;


        // A zero total or power is published as null, while the resettable energy is always sent.
        dev.notifyChange("energy_total", totalCount != 0 ? cummulativeEnergy : null, null);
        dev.notifyChange("energy_rst", cummulativeResettableEnergy, null);
        dev.notifyChange("output_power", power != 0 ? outputPower : null, null);

        request.reset();
    }
}
