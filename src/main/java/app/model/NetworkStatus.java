/*
 * Loading outcome of a network; VALUES caches values() so no new array is made per call.
 */
package app.model;

public enum NetworkStatus {
    NetworkStatusLoading,
    NetworkStatusLoaded,
    NetworkStatusLoginFailed,
    NetworkStatusNotFound;

    public static final NetworkStatus[] VALUES = values();
}
