package app.ui.handlers;

/**
 * Told when a step ends: success, or failure with its message.
 */
public interface FirmwareCallback {
    void onComplete(boolean success, String message);
}
