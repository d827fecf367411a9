/*
 * Dialog handler that turns off the domain's demo flag on any button and continues the edit page
 * only on the positive button.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import veldenia.ambi.model.Domain;
import veldenia.ambi.ui.Casa;

import java.util.Objects;

public final class DomainEnableClickListener implements DialogInterface.OnClickListener {

    public final UnitEditPage host;

    public DomainEnableClickListener(UnitEditPage host) {
        this.host = host;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        UnitEditPage host = this.host;
        Objects.requireNonNull(host);

        Domain domain = Casa.instance.domain;
        
        // Persists only when the flag actually changes, so repeated clicks write nothing.
        if (!domain.demoDisabled) {
            domain.demoDisabled = true;
            domain.persist();
        }

        if (which == DialogInterface.BUTTON_POSITIVE) {
            host.proceed();
        }
        
    }
}
