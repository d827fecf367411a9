/*
 * Builds a help screen view in code: a ConstraintLayout holding a primary toolbar, a secondary
 * toolbar, a content layout inflated from a resource, and a help icon. Settings are copied from a
 * HelpBannerParams object at construction, and createView applies them each time it builds a fresh
 * view tree. The views are added first, the constraint object then reads the container, receives
 * its connections and is applied back, and only after that are visibilities set.
 */
package app.ui.help;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.util.Utils;

import veldenia.ambi.core.view.toolbar.PrimaryToolbar;
import veldenia.ambi.core.view.toolbar.SecondaryToolbar;
import veldenia.tridonic.R;

import f.f.c.d;

public class HelpBannerFactory {
    public final int layoutRes;
    public final boolean showPrimaryToolbar;
    public final boolean showSecondaryToolbar;
    public final boolean showHelpIcon;
    public final int helpIconColor;

    /**
     * Values are copied once, so later changes to the mutable params fields do not affect this
     * factory.
     */
    public HelpBannerFactory(HelpBannerParams params) {
        this.layoutRes = params.layoutRes;
        this.showPrimaryToolbar = params.showPrimaryToolbar;
        this.showSecondaryToolbar = params.showSecondaryToolbar;
        this.showHelpIcon = params.showHelpIcon;
        this.helpIconColor = params.helpIconColor;
    }

    public View createView(LayoutInflater inflater) {
        Context context = inflater.getContext();
        ConstraintLayout container = new ConstraintLayout(context);
        // Fixed ids are needed because the constraint calls below refer to the views by id.
        container.setId(R.id.main_container);
        container.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));

        FrameLayout primaryToolbar = new PrimaryToolbar(context);
        primaryToolbar.setId(R.id.toolbarPrimary);
        primaryToolbar.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT));
        FrameLayout secondaryToolbar = new SecondaryToolbar(context);
        secondaryToolbar.setId(R.id.toolbarSecondary);
        secondaryToolbar.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT));
        // attachToRoot is false because the view is added later with its own params. The container
        // is passed only so inflation can create layout params for the root of the inflated
        // layout.
        View contentView = inflater.inflate(layoutRes, container, false);
        // A height of 0 is ConstraintLayout's match-constraint size, so the content stretches
        // between whatever its top and bottom are constrained to.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0);
        // Layout params sizes and margins are in pixels, hence the conversion of the dp values
        // before they are used.
        int iconSize = Utils.dpToPx(context, 24f);
        int spacing = Utils.dpToPx(context, 16f);
        ConstraintLayout.LayoutParams helpParams = new ConstraintLayout.LayoutParams(iconSize, iconSize);
        helpParams.setMargins(spacing, spacing, spacing, spacing);
        ImageView helpIcon = new ImageView(context);
        helpIcon.setId(R.id.helpIcon);
        helpIcon.setLayoutParams(helpParams);
        helpIcon.setImageDrawable(Utils.getDrawable(context, R.drawable.icon_help));
        // A zero color leaves the icon untinted. Any other value is passed with the context to the
        // call below, and the result is used as the color filter.
        if (helpIconColor != 0) {
            helpIcon.setColorFilter(f.h.c.a.b(context, helpIconColor));
        }
        helpIcon.setBackground(Utils.getDrawable(context, R.drawable.helpmarkbg));

        // The order of addView sets drawing order, so the help icon, added last, draws above the
        // content and both toolbars.
        container.addView(primaryToolbar);
        container.addView(secondaryToolbar);
        // Only the content view gets the params built above; the other views keep the params
        // already set on them.
        container.addView(contentView, params);
        container.addView(helpIcon);

        // This runs after all four addView calls, since every connection below refers to a child
        // of the container by id.
        d constraints = new d();
        constraints.b(container);
        constraints.c(primaryToolbar.getId(), 3, container.getId(), 3); // top to top
        constraints.c(secondaryToolbar.getId(), 3, primaryToolbar.getId(), 4); // top to bottom
        constraints.c(contentView.getId(), 3, secondaryToolbar.getId(), 4); // top to bottom
        constraints.c(contentView.getId(), 4, container.getId(), 4); // bottom to bottom
        constraints.c(helpIcon.getId(), 4, container.getId(), 4); // bottom to bottom
        constraints.c(helpIcon.getId(), 7, container.getId(), 7); // end to end
        constraints.a(container, true);
        container.setConstraintSet(null);
        container.requestLayout();

        // Visibility is set last. GONE children take no space in a ConstraintLayout, so a hidden
        // toolbar or icon leaves no gap.
        primaryToolbar.setVisibility(showPrimaryToolbar ? View.VISIBLE : View.GONE);
        secondaryToolbar.setVisibility(showSecondaryToolbar ? View.VISIBLE : View.GONE);
        helpIcon.setVisibility(showHelpIcon ? View.VISIBLE : View.GONE);

        return container;
    }

    /**
     * Mutable holder for HelpBannerFactory settings, in which only the layout resource is fixed.
     * Until set, the flags are false and the color is 0, which means no toolbars, no help icon and
     * no tint.
     */
    public static class HelpBannerParams {
        public final int layoutRes;
        public boolean showPrimaryToolbar;
        public boolean showSecondaryToolbar;
        public boolean showHelpIcon;
        public int helpIconColor;

        public HelpBannerParams(int layoutRes) {
            this.layoutRes = layoutRes;
        }
    }
}
