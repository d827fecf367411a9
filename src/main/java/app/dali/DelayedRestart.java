/*
 * Runnable that clears the bus's I/O fault and active flags and only then resumes its request
 * queue, so processing restarts from cleared flags.
 */
package app.dali;

import app.util.CasaLog;

public final class DelayedRestart implements Runnable {

    public final DaliBus bus;

    public DelayedRestart(DaliBus bus) {
        this.bus = bus;
    }

    @Override
    public void run() {
        CasaLog.info("DALIBus: restart delayed I/O");
        bus.ioFault = false;
        bus.ioActive = false;
        bus.processQueue();
    }

}
