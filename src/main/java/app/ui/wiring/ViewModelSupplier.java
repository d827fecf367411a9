package app.ui.wiring;

import javax.inject.Provider;

/**
 * Supplies a new DefaultViewModel on each call.
 */
public final class ViewModelSupplier implements Provider {
    public static final ViewModelSupplier INSTANCE = new ViewModelSupplier();

    /**
     * Nothing is cached: each call returns a distinct DefaultViewModel.
     */
    @Override public final Object get() { return new DefaultViewModel(); }
}
