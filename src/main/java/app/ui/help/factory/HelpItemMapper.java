package app.ui.help.factory;

import veldenia.ambi.ui.help.items.HelpItem;
import veldenia.ambi.ui.help.view.HelpDialogFragment;

/**
 * Mapper that sets minWidth to a help item.
 */
public final class HelpItemMapper implements i.b.b.a.b {
    public final HelpDialogFragment.Builder owner;

    public HelpItemMapper(HelpDialogFragment.Builder owner) {
        this.owner = owner;
    }

    @Override public final Object a(Object item) {
        HelpItem helpItem = (HelpItem) item;
        // A null item passes through unchanged. Other items take the builder's minWidth as it is
        // when the mapping runs.
        if (helpItem != null) {
            helpItem.minWidth = owner.minWidth;
        }
        return helpItem;
    }
}
