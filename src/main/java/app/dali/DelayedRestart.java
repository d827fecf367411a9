package app.dali;

import app.util.AppLog;

public final class DelayedRestart implements Runnable {

    public final DaliBus bus;

    public DelayedRestart(DaliBus bus) {
        this.bus = bus;
    }

    @Override
    public void run() {
        AppLog.info("DALIBus: restart delayed I/O");
        bus.ioDelayed = false;
        bus.ioActive = false;
        bus.resumeIo();
    }

}
