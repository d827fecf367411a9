/*
 * Creates a new HelpDialogFragment on each get call, handing it a VariantEntry fetched fresh from
 * the wrapped provider; the raw Provider type makes get return Object.
 */
package app.ui.help.factory;

import veldenia.ambi.ui.help.view.HelpDialogFragment;

import app.model.VariantRegistry;
import javax.inject.Provider;

/**
 * The provider of HelpDialogFragment.
 */
public final class HelpDialogFragmentProvider implements Provider {
    public final Provider<VariantRegistry.VariantEntry> helpItemProvider;

    public HelpDialogFragmentProvider(final Provider<VariantRegistry.VariantEntry> entryA) {
        this.helpItemProvider = entryA;
    }

    @Override public final Object get() {
        return new HelpDialogFragment(helpItemProvider.get());
    }
}
