/*
 * Seven setup stages, declared from STATE_NONE through STATE_DOWNLOAD_IMAGES.
 */
package app.model;

public enum SetupState {
    STATE_NONE,
    STATE_STARTED,
    STATE_RESOLVE,
    STATE_LOGIN,
    STATE_UPLOAD_IMAGES,
    STATE_SYNC,
    STATE_DOWNLOAD_IMAGES
}
