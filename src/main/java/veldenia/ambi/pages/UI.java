package veldenia.ambi.pages;

import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import com.google.android.gms.analytics.Tracker;

import app.ui.handlers.ActionBarHost;
import app.ui.handlers.BasePage;
import app.ui.handlers.MainFragment;
import app.model.Network;
import app.util.CasaLog;
import app.util.Utils;
import veldenia.ambi.gateway.bluetooth.BluetoothConnector;
import veldenia.ambi.gateway.cloud.CloudConnector;
import veldenia.ambi.gateway.hue.HueConnector;
import veldenia.ambi.gcm.Gcm;
import veldenia.ambi.model.Domain;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The page host: shows pages in the activity's main container and keeps the stack of shown pages.
 */
public class UI implements Runnable {
    public final Lifecycle lifecycle;
    public final Casa activity;
    public final FragmentManager fragmentManager;
    public final SharedPreferences preferences;
    public final Gcm gcm;
    public final Domain domain;
    public final CloudConnector cloudConnector;
    public final BluetoothConnector bluetoothConnector;
    public final HueConnector hueConnector;
    public final Tracker tracker;

    public final List<BasePage> stack = new ArrayList<>();
    /**
     * The shown page, which a refresh posted by UiRefreshTask redraws; pending while one is queued.
     */
    public BasePage target;
    public boolean pending;
    /**
     * True while a network is being opened; a failed open clears it.
     */
    public boolean busy;
    public ActionBarHost actionBarHost;
    /**
     * Runs once on the next help click instead of the page's own help.
     */
    public View.OnClickListener helpCallback;
    /**
     * The unit popup shown over a page, if any.
     */
    public View unitPopup;
    /**
     * The dimmer shown over a page, if any; model events wait while it has no target.
     */
    public DimmerView dimmerView;

    public UI(Lifecycle lifecycle, Casa activity, FragmentManager fragmentManager, SharedPreferences preferences, Gcm gcm,
            Domain domain, CloudConnector cloudConnector, BluetoothConnector bluetoothConnector, HueConnector hueConnector,
            Tracker tracker) {
        this.lifecycle = lifecycle;
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        this.preferences = preferences;
        this.gcm = gcm;
        this.domain = domain;
        this.cloudConnector = cloudConnector;
        this.bluetoothConnector = bluetoothConnector;
        this.hueConnector = hueConnector;
        this.tracker = tracker;
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                while (stack.size() > UI.this.fragmentManager.getBackStackEntryCount() + 1) {
                    stack.remove(stack.size() - 1);
                }
                // Entries that are no pages (a help sheet) leave popped pages behind.
                while (stack.size() > 1 && !stack.get(stack.size() - 1).isAdded()) {
                    stack.remove(stack.size() - 1);
                }
                target = getCurrentPage();
            }
        });
    }

    /**
     * Shows page in the main container under tag; push keeps the page before it on the back stack.
     * The transaction runs after the caller returns, so the caller may still set the page's fields.
     */
    public static void showPage(BasePage page, String tag, boolean push, boolean animate) {
        UI ui = Casa.instance.ui;
        CasaLog.info("showPage " + page + " tag=" + tag + " push=" + push);
        if (!push) {
            ui.stack.clear();
        }
        ui.stack.add(page);
        ui.target = page;
        androidx.fragment.app.FragmentTransaction transaction = ui.fragmentManager.beginTransaction();
        if (animate) {
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
        }
        transaction.replace(R.id.main_container, page, tag);
        if (push) {
            transaction.addToBackStack(tag);
        }
        transaction.commit();
    }

    /**
     * Shows the main screen with its tabs, on the first of the domain's networks if it has any.
     */
    public void showMain() {
        List<Network> networks = domain.getNetworks();
        if (!networks.isEmpty()) {
            showNetworkPage(networks.get(0), false);
            return;
        }
        showPage(BasePage.createPage(MainFragment.class.getName(), null, null, null), "MainPage", false, false);
    }

    /**
     * Shows the main screen with the network's units, photos and scenes in its tabs.
     */
    public void showNetworkPage(Network network, boolean animate) {
        BasePage page = BasePage.createPage(MainFragment.class.getName(), null, null, null);
        showPage(page, "MainPage", false, animate);
        ((MainFragment) page).setNetwork(network, network.site);
    }

    public Casa getHostActivity() {
        return activity;
    }

    @Override
    public void run() {
        pending = false;
        if (target != null) {
            Utils.refreshPage(target);
        }
    }

    public BasePage getCurrentPage() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /**
     * True while a control (a popup over the page) is shown.
     */
    public boolean isControlVisible() {
        return unitPopup != null && unitPopup.getVisibility() == View.VISIBLE;
    }

    /**
     * Shows the dimmer popup for the unit over the current page; a second popup replaces the first.
     */
    public void showUnitPopup(app.model.Unit unit, boolean animate, View anchor) {
        closeUnitPopup();
        dimmerView = new DimmerView(activity);
        dimmerView.show(unit, unit.name(), BasePage.getContentRoot(activity));
        unitPopup = dimmerView.layout;
    }

    public void closeUnitPopup() {
        if (dimmerView != null) {
            dimmerView.dismiss();
        }
        dimmerView = null;
        unitPopup = null;
    }

    /**
     * The popup that touches begun on a unit are forwarded to.
     */
    public DimmerView getTouchTarget() {
        return dimmerView;
    }

    /**
     * True while a prompt is up.
     */
    public boolean isBusy() {
        return app.util.Utils.dialogShowing;
    }

    public void onTabChanged() {
        helpCallback = null;
    }

    /**
     * True while the activity is in front.
     */
    public boolean isActive() {
        return lifecycle.getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
    }

    /**
     * Set while the firmware update page runs, and while the unpair page is shown.
     */
    public boolean updateInProgress;
    public boolean unpairActive;
    /**
     * Shows the settings meant for installers too.
     */
    public boolean showAdvanced;
    /**
     * The about page's WebView while it is shown, and the vendor whose pages it shows.
     */
    public WebView webView;
    public int vendorId;

    public void setVendor(int vendorId) {
        this.vendorId = vendorId;
    }

    public void onAboutClosed(JSONObject info) {
        CasaLog.info("about closed " + info);
        webView = null;
    }

    public boolean showIcons() {
        return true;
    }

    public boolean isDarkTheme() {
        return false;
    }

    /**
     * Tints an icon (an ImageView, or the drawables of a TextView) in the list text colour, or in
     * the highlight colour when highlighted; inverse tints it white.
     */
    public void applyStyle(View view, boolean highlighted, boolean inverse) {
        int color = Utils.getColor(activity, inverse ? R.color.white : highlighted ? R.color.highlightColor : R.color.listtext);
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            ((ImageView) view).getDrawable().mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        } else if (view instanceof TextView) {
            for (Drawable drawable : ((TextView) view).getCompoundDrawablesRelative()) {
                if (drawable != null) {
                    drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                }
            }
        }
    }

    /**
     * True when the feature (code) can't be used on the network: a missing network, or the
     * preview of a network, which is a demo; the user is told so.
     */
    public static boolean checkAccess(Network network, BasePage page, View view, int code) {
        if (network == null || network.isDemo()) {
            CasaLog.info("feature " + code + " blocked on " + network);
            Toast.makeText(Casa.instance, R.string.msg_featureNotAvailable, Toast.LENGTH_LONG).show();
            return true;
        }
        return false;
    }
}
