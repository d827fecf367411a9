package app.ui.handlers;

import app.model.Network;

/**
 * Decides which networks a list offers.
 */
public interface NetworkFilter {
    boolean accept(Network network);
}
