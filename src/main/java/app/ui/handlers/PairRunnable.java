package app.ui.handlers;

/**
 * A pairing has ended: its row is updated and the next pairing that waits starts.
 */
public final class PairRunnable implements Runnable {
    public final PairingPage.NetworkNameTask task;

    public PairRunnable(PairingPage.NetworkNameTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        PairingPage page = task.page;
        PairingPage.NetworkNameTask next = null;
        synchronized (page.pairTasks) {
            page.pairTasks.remove(task);
            if (!page.pairTasks.isEmpty()) {
                next = page.pairTasks.get(0);
            }
        }
        new PairedUnitTask(page, task.container, task.device.isPaired(), task.device).run();
        if (next != null) {
            next.start();
        }
    }
}
