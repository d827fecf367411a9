/*
 * Base state for a periodic bus job: a process state, a deadline derived from an interval, and a
 * pending counter; subclasses override execute and tick, and stop returns the job to idle.
 */
package app.dali;

import app.model.Network;
import app.model.Unit;
import app.util.CasaLog;

public class BusProcess {

    public Network network;
    public Unit unit;
    public ProcessState state;
    public String name;

    public long deadline;
    public long interval;
    public long lastUpdate;

    public int pendingCount;

    public BusProcess(Network network) {
        state = ProcessState.MPS_Idle;

        this.network = network;
        // Starts with a one-hour interval but a first deadline 60 seconds after construction.
        setTimeouts(3600 * 1000, 60 * 1000);
    }

    public void execute() {
        CasaLog.infoWithTime("EXECUTE " + this);
        // A zero interval clears the deadline, so the base job runs once and stops.
        setTimeouts(0, 0);
        stop();
    }

    public void tick() {
    }

    public void refreshDeadline() {
        lastUpdate = System.currentTimeMillis();
        // Sets the next run one interval from now; an interval of 0 or less yields deadline 0.
        deadline = interval > 0 ? lastUpdate + interval : 0;
    }

    public void setTimeouts(long interval, long timeout) {
        lastUpdate = System.currentTimeMillis();
        this.interval = interval;
        // The deadline uses the timeout, not the interval, and stays 0 when the interval is 0 or
        // less.
        deadline = interval > 0 ? lastUpdate + timeout : 0;
    }


    public void stop() {
        state = ProcessState.MPS_Idle;
        pendingCount = 0;
        CasaLog.infoWithTime("STOPPED " + this);
    }

    @Override
    public String toString() {
        return super.toString() + '[' + (name != null ? name : '-') + ']';
    }

}
