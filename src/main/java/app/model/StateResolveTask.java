/*
 * Runnable that puts a network into STATE_RESOLVE and then calls its resolve method, so the state
 * is already set when resolution starts.
 */
package app.model;

public final class StateResolveTask implements Runnable {

    public final Network network;

    public StateResolveTask(Network network) {
        this.network = network;
    }

    @Override
    public final void run() {
        Network network2 = network;
        network2.state = SetupState.STATE_RESOLVE;
        network2.resolve();
    }
}
