package app.ble.gateway.core;

/**
 * Receives a level together with an ErrorCallback.
 */
public interface LevelListener {
    void onLevel(ErrorCallback callback, float level);
}
