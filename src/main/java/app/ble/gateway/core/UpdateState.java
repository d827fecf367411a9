/*
 * Upload stages in order, ending in UpdateFailed or UpdateSucceeded.
 */
package app.ble.gateway.core;

public enum UpdateState
{
    UpdateDownloading,
    UpdateConnecting,
    UpdateStarting,
    UpdateUploading,
    UpdateUploadingVendorFw,
    UpdateVerifying,
    UpdateFailed,
    UpdateSucceeded
}
