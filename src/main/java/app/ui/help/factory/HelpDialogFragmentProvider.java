package app.ui.help.factory;

import veldenia.ambi.ui.help.view.HelpDialogFragment;

import app.model.VariantRegistry;

/**
 * The provider of HelpDialogFragment.
 */
public final class HelpDialogFragmentProvider implements k.a.a {
    public final k.a.a<VariantRegistry.VariantEntry> helpItemProvider;

    public HelpDialogFragmentProvider(final k.a.a<VariantRegistry.VariantEntry> entryA) {
        this.helpItemProvider = entryA;
    }

    @Override public final Object get() {
        // Each call builds a new HelpDialogFragment with an entry freshly taken from the wrapped
        // provider.
        return new HelpDialogFragment(helpItemProvider.get());
    }
}
