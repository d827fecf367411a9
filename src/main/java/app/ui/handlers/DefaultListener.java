/*
 * Shared ValueModel.Listener instance; this class itself declares no methods.
 */
package app.ui.handlers;


public final class DefaultListener implements ValueModel.Listener {
    public static final DefaultListener INSTANCE = new DefaultListener();
}
