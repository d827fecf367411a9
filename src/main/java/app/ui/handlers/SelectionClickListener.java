/*
 * Click listener for a popup of choices. It dismisses the page's popup, maps the clicked view's
 * integer tag to a value from the list, and stores that value as the domain's selection. It marks
 * the domain modified and notifies its owner only when the value changes.
 */
package app.ui.handlers;

import android.view.View;

import app.util.Utils;
import veldenia.ambi.model.Domain;
import veldenia.ambi.ui.Casa;

import java.util.List;
import java.util.Objects;

public final class SelectionClickListener implements View.OnClickListener {
    public final BasePage page;
    public final List values;

    public SelectionClickListener(BasePage page, List values) {
        this.page = page;
        this.values = values;
    }

    @Override
    public final void onClick(View view) {
        BasePage item = this.page;
        List valueList = this.values;
        Objects.requireNonNull(item);
        Utils.dismissPopup(Casa.instance, item.popup, item);
        String str = null;
        // The tag must be an Integer or the cast throws; for example, tag 2 selects values.get(1).
        int n = ((Integer) view.getTag()).intValue();
        Domain domain = Casa.instance.domain;
        // Tag 0 clears the selection; other tags are 1-based indexes into the list
        if (n > 0) {
            str = (String) valueList.get(n - 1);
        }
        // Objects.equals treats two nulls as equal, so clearing a selection that is already
        // cleared sends no notification.
        if (!Objects.equals(domain.selection, str)) {
            domain.selection = str;
            domain.markModified();
            domain.owner.notifyChanged();
        }
    }
}
