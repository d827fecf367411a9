package app.ui.model;

/**
 * The state a switch row of a toggle page shows.
 */
public class SwitchState {
    public boolean on;

    public SwitchState(boolean on) {
        this.on = on;
    }
}
