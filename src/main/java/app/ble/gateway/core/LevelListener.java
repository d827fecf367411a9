package app.ble.gateway.core;

/**
 * Receives a level together with an UpdateState.
 */
public interface LevelListener {
    void onLevel(UpdateState callback, float level);
}
