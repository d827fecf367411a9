package app.ui.handlers;

import app.model.ValueModel;

public final class DefaultListener implements ValueModel.Listener {
    /**
     * Shared single instance; it declares nothing of its own.
     */
    public static final DefaultListener INSTANCE = new DefaultListener();
}
