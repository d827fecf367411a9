/*
 * Applies a picked index to the FilterPage's filter, then sets the value label to the filter's
 * display text after passing it through Utils.emptyIfNull.
 */
package app.ui.handlers;

import app.util.Utils;

public final class ValueChangeListener implements ValueListener {
    public final FilterPage owner;

    public ValueChangeListener(FilterPage fragment) {
        this.owner = fragment;
    }

    @Override public final void onValueChanged(int index) {
        FilterPage fragment = this.owner;
        fragment.filter.setSelectedIndex(index);
        fragment.valueLabel.setText(Utils.emptyIfNull(fragment.filter.getDisplayText()));
    }
}
