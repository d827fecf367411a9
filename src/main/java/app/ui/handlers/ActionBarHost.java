package app.ui.handlers;

import android.graphics.drawable.Drawable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity's action bar: a title and the buttons the shown page puts there. A button tagged
 * "back" takes the left place, the others line up on the right.
 */
public class ActionBarHost {
    public final ActionBar actionBar;
    public TextView titleView;
    public EditText titleEdit;
    public final List<TextWatcher> titleWatchers = new ArrayList<>();
    public final LinearLayout buttons;
    public final View helpView;
    public BasePage page;

    public ActionBarHost(Casa casa, ActionBar actionBar) {
        this.actionBar = actionBar;
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.actionbar);
        View view = actionBar.getCustomView();
        titleView = (TextView) view.findViewById(R.id.actionBarTitle);
        titleEdit = (EditText) view.findViewById(R.id.actionBarEditTitle);
        buttons = (LinearLayout) view.findViewById(R.id.toolbarPrimary);
        helpView = view.findViewById(R.id.helpIcon);
        helpView.setOnClickListener(new HelpClickListener(casa.ui, helpView, view));
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    /**
     * Empties the bar of buttons for the given page; the title stays.
     */
    public void clear(boolean animated, BasePage page) {
        this.page = page;
        // The help button shows the help of a page that has one.
        helpView.setTag(page);
        helpView.setVisibility(page instanceof Refreshable ? View.VISIBLE : View.GONE);
        titleView.setVisibility(View.VISIBLE);
        for (TextWatcher watcher : titleWatchers) {
            titleEdit.removeTextChangedListener(watcher);
        }
        titleWatchers.clear();
        titleEdit.setVisibility(View.GONE);
        clearBackButton();
        buttons.removeAllViews();
    }

    public void clearBackButton() {
        TextView left = (TextView) actionBar.getCustomView().findViewById(R.id.actionBarLeft);
        left.setText(null);
        left.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        left.setOnClickListener(null);
        left.setVisibility(View.INVISIBLE);
    }

    /**
     * Adds a button showing text and/or icon; a click goes to listener with the tag on the view.
     */
    public TextView addButton(String text, String tag, Drawable icon, View.OnClickListener listener, boolean enabled) {
        TextView button;
        if ("back".equals(tag)) {
            button = (TextView) actionBar.getCustomView().findViewById(R.id.actionBarLeft);
        } else {
            button = new TextView(actionBar.getThemedContext());
            button.setPadding(16, 0, 16, 0);
            buttons.addView(button);
        }
        button.setText(text);
        button.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        button.setTag(tag);
        button.setEnabled(enabled);
        button.setAlpha(enabled ? 1f : 0.4f);
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
        return button;
    }
}
