/*
 * Runnable that, when run, reports true to the BooleanCallback it was built with.
 */
package app.model;

public final class ActivateRunnable implements Runnable {
    public final BooleanCallback panel;

    @Override // java.lang.Runnable
    public final void run() {
        this.panel.onResult(true);
    }

    public ActivateRunnable(BooleanCallback booleanCallback) {
        this.panel = booleanCallback;
    }
}
