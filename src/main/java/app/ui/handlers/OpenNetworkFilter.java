package app.ui.handlers;

import app.model.Network;

/**
 * Accepts {@link Network} objects that belong to no site, whose network type ordinal lies
 * between 1 and 3 and that have admin access.
 */
public final class OpenNetworkFilter implements NetworkFilter {

    /**
     * Holds no state, and the constructor is private, so INSTANCE is the only instance.
     */
    public static final OpenNetworkFilter INSTANCE = new OpenNetworkFilter();

    private OpenNetworkFilter() {
    }

    @Override
    public final boolean accept(Network network) {
        // The && chain short-circuits, so hasAdminAccess is only called for networks with no site
        // and a type ordinal of 1 to 3.
        return network.site == null && (network.networkType.ordinal() >= 1 && network.networkType.ordinal() <= 3 && network.hasAdminAccess());
    }
}
