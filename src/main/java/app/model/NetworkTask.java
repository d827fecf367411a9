/*
 * Runs the periodic bus jobs of one network one at a time. execute resets everything and then,
 * depending on the network's flags and scan support, adds up to three subtasks, each with its own
 * interval and timeout. tick is called repeatedly: while nothing runs it picks the idle subtask
 * with the nearest deadline, starts it when that time arrives, and then drives it until it turns
 * idle or is judged stalled.
 */
package app.model;

import app.dali.BusProcess;
import app.dali.EnergyMeterUnit;
import app.dali.FullScanTask;
import app.dali.ProcessState;
import app.dali.StatusScanProcess;
import app.util.CasaLog;
import app.log.format.LogMessages;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Sequentialize operations for a single network.
 */
public class NetworkTask extends BusProcess
{

    /**
     * Accessed under its own monitor; tick scans a copy taken under that lock.
     */
    public final List<BusProcess> subtasks;
    public BusProcess currentSubtask;
    public BusProcess nextSubtask;
    /**
     * Wall-clock time in ms before which no new subtask is started.
     */
    public long nextRunTime;
    /**
     * Set 30 s after a subtask starts; once passed, the subtask is checked for stalling.
     */
    public long stallDeadline;
    public long startTime;

    public NetworkTask(Network net) {
        super(net);
        subtasks = new ArrayList<>();
    }

    @Override public String toString() {
        return LogMessages.appendTwo(LogMessages.newBuilder("MT_NETWORK("), network.name, "): ");
    }

    public void addSubtask(BusProcess bt)
    {
        synchronized (subtasks) {
            subtasks.add(bt);
        }
    }

    @Override
    public void stop()
    {
        ProcessState ps = state;
        if (ps != ProcessState.MPS_Idle) {
            CasaLog.info("MT_NETWORK: STOP");
        }

        synchronized (subtasks) {
            for (BusProcess bt : subtasks) {
                bt.stop();
            }
            subtasks.clear();
            currentSubtask = null;
            nextSubtask = null;
            nextRunTime = 0;
        }

        state = ProcessState.MPS_Idle;
        pendingCount = 0;
    }

    @Override
    public void execute()
    {
        Network net = network;
        // An offline or unavailable network leaves the state unchanged, so the next tick tries
        // execute again.
        if (net == null || !net.isOnline() || !net.isAvailable()) {
            return;
        }

        stop();
        setTimeouts(60L * 60 * 1000, 0);

        net = network;
        // Poll interval in ms, for example 15 minutes gives 900000; 0 minutes falls back to 3
        // hours.
        long interval = net.pollIntervalMinutes * 60L * 1000;
        if (interval == 0) {
            interval = 3L * 60 * 60 * 1000;
        }

        if (net.hasFlag(1)) {
            BusProcess bt = new StatusScanProcess(network);
            bt.setTimeouts(interval, 150L * 1000);
            addSubtask(bt);
        }

        if (network.hasFlag(32)) {
            BusProcess bt = new EnergyMeterUnit(network);
            bt.setTimeouts(interval, 100L * 1000);
            addSubtask(bt);
        }

        if (network.supportsScan()) {
            BusProcess bt = new FullScanTask(network);
            // The full scan runs at twelve times the interval, capped at one day: 15 min gives 3
            // h, while the 3 h default gives 36 h, capped to 24 h.
            bt.setTimeouts(Math.min(24L * 60 * 60 * 1000, interval * 12), 30L * 1000);
            addSubtask(bt);
        }

        synchronized (subtasks) {
            // With no subtask added the task stays idle, so the next tick calls execute again.
            state = subtasks.isEmpty() ? ProcessState.MPS_Idle : ProcessState.MPS_Running;
        }
        if (state == ProcessState.MPS_Running) {
            CasaLog.infoWithTime("MT_NETWORK: STARTED " + this);
        }
    }

    @Override
    public void tick()
    {
        if (state != ProcessState.MPS_Running) {
            execute();
            return;
        }

        long time = System.currentTimeMillis();
        if (currentSubtask == null) {
            if (nextRunTime > time) {
                return;
            }

            if (nextSubtask != null) {
                currentSubtask = nextSubtask;
                nextSubtask = null;
                startTime = time;
                stallDeadline = time + 30L * 1000;
                CasaLog.info(this + String.format(Locale.US, "%s on %s", currentSubtask, network));
                currentSubtask.execute();
            } else {
                // Only idle subtasks with a positive deadline earlier than one day from now
                // qualify, and the earliest one wins.
                long nearest = time + 24L * 1000 * 60 * 60;
                BusProcess na = null;
                ArrayList<BusProcess> list;
                synchronized (subtasks) {
                    list = new ArrayList<>(subtasks);
                }
                for (BusProcess bt : list) {
                    long dt = bt.deadline;
                    if (dt > 0 && dt < nearest && bt.state == ProcessState.MPS_Idle) {
                        nearest = dt;
                        na = bt;
                    }
                }

                nextRunTime = nearest;
                nextSubtask = na;
                if (nextSubtask == null) {
                    // With nothing due, it looks again in ten minutes.
                    nextRunTime = time + 10L * 60 * 1000;
                    CasaLog.info(this + " no tasks left for now...");
                } else {
                    nextRunTime = nextSubtask.deadline;
                }
                return;
            }
        }

        // The subtask advances once per tick, and once it turns idle the slot is free for the next
        // selection.
        currentSubtask.tick();
        if (currentSubtask.state == ProcessState.MPS_Idle) {
            CasaLog.infoWithTime("TASK is Idle -- remove");
            currentSubtask = null;

        } else if (time > stallDeadline) {
            // Once the deadline has passed: more than 45 s past it with no pending work stops the
            // subtask, at least 4 s past with pending work extends the deadline by 15 s, and
            // within the first 4 s the pending count is cleared, so the subtask has to signal
            // again to be kept.
            if (time > stallDeadline + 45000 && currentSubtask.pendingCount == 0) {
                CasaLog.info(this + "task stalled " + currentSubtask);
                currentSubtask.stop();
                currentSubtask = null;
            } else if (time >= stallDeadline + 4000) {
                if (currentSubtask.pendingCount != 0) {
                    CasaLog.info(this + String.format(Locale.US,
                            "task signals it is still active after %.1f sec",
                            (double) (time - startTime) / 1000));
                    stallDeadline = time + 15000;
                }
            } else {
                currentSubtask.pendingCount = 0;
            }
        }
    }

}
