package app.model;

/**
 * Receives a fetched firmware image, or null when it could not be had or did not verify.
 */
public interface FirmwareCallback {
    void onFirmwareInfo(FirmwareImage image);
}
