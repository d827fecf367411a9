package app.ui.handlers;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.model.FixtureEventListener;
import app.util.CasaLog;
import app.util.Utils;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

/**
 * Base of every page: a fragment that UI shows in the main container, or inside its parent page.
 * Subclasses build their view in createView, fill it in setupViews and set the action bar in
 * setupToolbar.
 */
public class BasePage extends Fragment implements FixtureEventListener, View.OnClickListener {
    /**
     * The page this one was opened from, may be null.
     */
    public BasePage parentPage;
    /**
     * The view the page was opened from and the bounds it asked for, both may be null.
     */
    public View anchorView;
    public Rect bounds;
    public Utils.DialogHandle progressDialog;
    /**
     * The popup this page shows, if any.
     */
    public Utils.Popup popup;
    /**
     * Told of clicks the page hands on, if set.
     */
    public View.OnClickListener clickListener;

    /**
     * Creates the page of the named class. The page is shown later by UI.showPage, so callers may
     * still set its fields before its view is built.
     */
    public static BasePage createPage(String className, BasePage parent, View anchor, Rect bounds) {
        BasePage page = (BasePage) Fragment.instantiate(Casa.instance, className);
        page.parentPage = parent;
        page.anchorView = anchor;
        page.bounds = bounds;
        return page;
    }

    /**
     * The size a page asks for, in dp.
     */
    public static Rect pageSize(int width, int height) {
        return new Rect(0, 0, width, height);
    }

    public static ViewGroup getContentRoot(Casa casa) {
        return (ViewGroup) casa.findViewById(R.id.main_container);
    }

    public ActionBarHost getActionBarHost() {
        return Casa.instance != null && Casa.instance.ui != null ? Casa.instance.ui.actionBarHost : null;
    }

    /**
     * Builds the page's view.
     */
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /**
     * Sets up the action bar (or the dialog buttons) for this page; returns true if it did.
     */
    public boolean setupDialogButtons(boolean animated) {
        return isAdded() && getActionBarHost() != null;
    }

    /**
     * Fills the page's view with its content.
     */
    public void setupViews() {
    }

    /**
     * Returns true if the page handled the back key itself.
     */
    public boolean handleBack(boolean usingHardwareKey) {
        return false;
    }

    /**
     * Clicks on the page's views and its action bar buttons; the buttons carry their tag.
     */
    @Override
    public void onClick(View view) {
    }

    public void showMessage(int resId) {
        Casa.instance.runOnUiThread(() -> Toast.makeText(Casa.instance, resId, Toast.LENGTH_LONG).show());
    }

    public void showError(int resId) {
        Utils.showDialog(Casa.instance, "error", resId, R.string.btn_ok, null, -1, null);
    }

    public void showError(String message) {
        Utils.showDialog(Casa.instance, "error", Utils.createDialog(Casa.instance, -1, null, -1, message, R.string.btn_ok, null, -1, null), true);
    }

    /**
     * Shows the progress dialog of this page with the message.
     */
    public void showProgress(String message) {
        hideProgress();
        progressDialog = Utils.showProgress(Casa.instance, message);
    }

    public void hideProgress() {
        Utils.DialogHandle shown = progressDialog;
        progressDialog = null;
        Casa.instance.runOnUiThread(() -> Utils.dismissDialog(shown));
    }

    /**
     * Dismisses the dialog this page shows, if any.
     */
    public void dismissDialog() {
        hideProgress();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        CasaLog.info(this + " onResume");
        setupDialogButtons(false);
        setupViews();
    }
}
