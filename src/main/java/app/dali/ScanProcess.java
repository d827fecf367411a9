/*
 * Walks the units of an online network one bus per step: execute resets the counters and sets
 * Running, tick skips units whose bus is missing, uncontrollable or empty, hands the next bus to
 * processBus and, after the last unit, logs totals, calls onScanComplete and stops. A processBus
 * that leaves the state Async pauses tick until something sets it back.
 */
package app.dali;

import app.model.Network;
import app.model.Unit;
import app.util.CasaLog;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;

public class ScanProcess extends BusProcess {

    public List<Unit> units;
    public int unitIndex;
    /**
     * When true, devices that are not addressable are counted as skipped and never processed.
     */
    public boolean addressableOnly = true;

    /* progress */
    public int skippedUnits;
    public int skippedDevices;

    public int scannedBuses;
    public int updatedDevices;

    public int errorCount;

    public long startTime;


    @Override
    public void execute() {
        CasaLog.infoWithTime("EXECUTE " + this);
        // stop clears units and sets Idle first, so a failed start leaves the process idle with a
        // refreshed deadline.
        stop();
        refreshDeadline();

        String reason = "no units";
        if (network != null && network.isOnline()) {
            units = network.getUnits();
            // An empty unit list keeps the process Idle and logs "no units".
            if (units.isEmpty() == false) {
                unitIndex = 0;
                scannedBuses = 0;
                skippedUnits = 0;
                skippedDevices = 0;
                updatedDevices = 0;
                errorCount = 0;
                state = ProcessState.MPS_Running;
                startTime = System.currentTimeMillis();
                CasaLog.info((name != null ? name : this) + ": start, " + units.size() + " units on network [" + network.id + ']');
                return;
            }
        } else {
            reason = "no network";
        }
        CasaLog.info("NOT RUNNING (" + reason + ") " + this);
    }

    @Override
    public void tick() {
        // While waiting for bus I/O, ticks do nothing.
        if (state == ProcessState.MPS_Async)
            return;

        if (state == ProcessState.MPS_Idle) {
            stop();
            return;
        }

        // At most 255 passes per tick; the loop ends early once processBus leaves the state other
        // than Running.
        for (int i = 255; (state == ProcessState.MPS_Running) && (--i >= 0); ) {
            int N = units.size();
            DaliBus bus = null;
            // Skipped units count toward skippedUnits, and unitIndex moves past them.
            while (unitIndex < N) {
                Unit unit = units.get(unitIndex);
                bus = unit.getBus();
                ProcessState st = checkBus(unit, bus);
                if (st != ProcessState.MPS_Idle)
                    break;
                ++skippedUnits;
                ++unitIndex;
            }
            if (unitIndex >= N) {
                // checkBus(null, null) returns Idle in this class, so the scan finishes at once; a
                // subclass returning Async defers finishing to a later pass.
                if (checkBus(null, null) != ProcessState.MPS_Async) {
                    CasaLog.info(String.format(Locale.US,
                            "%s: finished (%.1fs) - for %d units (of %d) with %d devices (skipped %d) - %d updates on %s [%s]",
                            name != null ? name : "MT_SCAN",
                            (System.currentTimeMillis() - startTime) / 1000.,
                            N - skippedUnits, N,
                            updatedDevices, skippedDevices, errorCount,
                            network.name,
                            network.id));
                    onScanComplete();
                    stop();
                }
                // After stop the state is Idle, so the loop exits.
                continue;
            }

            ++pendingCount;
            // The index advances before processBus, so a pause there resumes at the next unit.
            ++unitIndex;

            CasaLog.infoWithTime("DALI I/O process: " + bus);
            processBus(bus);
        }
    }

    public ProcessState checkBus(Unit unit, DaliBus bus) {
        if (unit == null) {
            CasaLog.info("Skip (no more units)");
            return ProcessState.MPS_Idle;
        }

        if (bus == null || bus.isControllable() == false) {
            CasaLog.info("Skip (no controllable bus) " + unit);

            CasaLog.info("Skip: online=" + unit.online + " bus=" + bus);
            try {
                if (bus != null)
                    CasaLog.info("dump: " + bus.toJson().toString(2));
            } catch (JSONException ex) {
                // ignore
            }
            return ProcessState.MPS_Idle;
        }

        if (bus.getDeviceCount() == 0) {
            CasaLog.info("Skip (no devices) " + bus);
            return ProcessState.MPS_Idle;
        }

        // Async here only marks the bus for processing; it does not change the process state.
        return ProcessState.MPS_Async;
    }

    public ScanProcess(Network network) {
        super(network);
    }

    @Override
    public void stop() {
        unit = null;
        units = null;
        super.stop();
    }

    public void onUnitDone(Unit unit) {
    }

    public void onScanComplete() {
    }

    /**
     * The next run is due one interval after the end of this one.
     */
    public void finish() {
        refreshDeadline();
    }

    public void processBus(DaliBus bus) {
        if (bus == null)
            return;

        CasaLog.info(name + ": processBus " + bus);
        for (DaliDevice device : bus.getDeviceList()) {
            if (addressableOnly && device.isAddressable() == false) {
                ++skippedDevices;
                CasaLog.info("processBus: skip (not addressable) " + device);
                continue;
            }

            // Each device counts as updated when processDevice returns true, otherwise as skipped.
            if (processDevice(device))
                ++updatedDevices;
            else
                ++skippedDevices;
        }

        // Only a subclass that left the state Async gets a RequestSequenceEnd queued on the bus.
        if (state == ProcessState.MPS_Async)
            bus.queueRequest(false, new RequestSequenceEnd(this, this));
    }

    public boolean processDevice(DaliDevice device) {
        // The base version accepts every device and keeps the scan stepping synchronously.
        state = ProcessState.MPS_Running;
        return true;
    }

}
