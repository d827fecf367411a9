/*
 * Starts an update of the owner's network, with a LoadResultCallback for the same owner receiving
 * the result.
 */
package app.ui.handlers;

public final class LoadDataRunnable implements Runnable {
    public final NetworkUpdater owner;

    public LoadDataRunnable(NetworkUpdater owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.network.update(new LoadResultCallback(owner));
    }

}
