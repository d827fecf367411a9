package app.ui.help.factory;

import com.google.common.base.Function;

import veldenia.ambi.ui.help.items.HelpItem;
import veldenia.ambi.ui.help.view.HelpDialogFragment;

/**
 * Mapper that sets the builder's widest label width as a help item's minWidth.
 */
public final class HelpItemMapper implements Function<HelpItem, HelpItem> {
    public final HelpDialogFragment.Builder owner;

    public HelpItemMapper(HelpDialogFragment.Builder owner) {
        this.owner = owner;
    }

    @Override public final HelpItem apply(HelpItem helpItem) {
        // A null item passes through unchanged. Other items take the builder's maxWidth as it is
        // when the mapping runs.
        if (helpItem != null) {
            helpItem.minWidth = owner.maxWidth;
        }
        return helpItem;
    }
}
