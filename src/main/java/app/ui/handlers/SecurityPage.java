/*
 * Edits a network's pairing and performance settings on a working copy, which is written back to
 * the network only on done. setNetwork copies the network's PairingSettings. setupViews builds one
 * control row per setting, and each row's value model reads and writes that copy. onClick either
 * leaves the page or calls saveSettings, first showing a warning if every unpair option has been
 * switched off. Update events for the same network reload the copy, which discards unsaved edits.
 */
package app.ui.handlers;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.model.FixtureControl2;
import app.model.Network;
import app.model.PairingSettings;
import app.model.UnitGroup;
import app.util.CasaLog;
import app.util.Utils;
import veldenia.ambi.model.EventDispatcher;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;
import app.log.format.LogMessages;

import java.util.Objects;

import org.json.JSONObject;

public class SecurityPage extends BasePage {
    /**
     * Working copy of the network's settings. It is null until setNetwork gets a non-null network,
     * and setupViews and onClick read it without a null check.
     */
    public PairingSettings settings;
    /**
     * Matched by identity against the networks passed to the update callbacks.
     */
    public Network network;
    /**
     * Set only when one of the three unpair switches is moved; setNetwork clears it.
     */
    public boolean changed;

    @Override
    public View createView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle arguments) {
        CasaLog.info(this + "onCreateView ");
        // The inflated layout sits inside a ScrollView with fillViewport, so a short layout still
        // stretches to the full height.
        var scroller = new ScrollView(Casa.instance);
        scroller.setBackgroundColor(Utils.getColor(Casa.instance, R.color.lightbackground));
        var content = layoutInflater.inflate(R.layout.security_page, viewGroup, false);
        scroller.addView(content);
        scroller.setFillViewport(true);
        return scroller;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page registers as a domain listener on every resume.
        Casa.instance.domain.addListener(this);
    }

    @Override
    public void onNetworkUpdated(Network network) {
        // Identity check: updates for any other network object are ignored.
        if (network == this.network) {
            setNetwork(network);
            Utils.refreshPage(this);
        }
    }

    @Override
    public void onNetworkChanged(Network network) {
        if (network == this.network) {
            setNetwork(network);
            Utils.refreshPage(this);
        }
    }

    public void setNetwork(Network network) {
        this.network = network;
        if (network != null) {
            // Copied field by field into a new object, so edits on this page leave the network's
            // own settings untouched until saveSettings assigns the copy.
            var source = network.getPairingSettings();
            var settings = new PairingSettings();
            settings.revision = source.revision;
            settings.payloadSize = source.payloadSize;
            settings.saturation = source.saturation;
            settings.allowUnpair = source.allowUnpair;
            settings.allowFlickUnpair = source.allowFlickUnpair;
            settings.allowAdminUnpair = source.allowAdminUnpair;
            settings.allowUpdates = source.allowUpdates;
            settings.alwaysVisible = source.alwaysVisible;
            settings.visibilityTime = source.visibilityTime;
            this.settings = settings;
        }
        // Cleared even when network is null, in which case the old copy is kept.
        changed = false;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void setupViews() {
        var root = getView();
        if (root == null) {
            return;
        }
        EventDispatcher dispatcher = Casa.instance.domain.dispatcher;
        if (dispatcher != null) {
            // Subscribes this page to dispatcher events for its network, with the event mask given
            // as a fixed long.
            dispatcher.addListener(this, new Object[]{network}, 201326592L);
        }
        var list = (LinearLayout) root.findViewById(R.id.security_container);
        // Rows are rebuilt from scratch on each call; the visibility switch relies on this when it
        // calls setupViews again.
        list.removeAllViews();

        // These arrays are parallel by row index. Row 0 is payload size, 1 is bandwidth, 2 to 4
        // are the unpair switches, 5 is updates, 6 is visibility and 7 is visibility time. Sliders
        // use their min and max; on/off rows run from 0 to 1.
        String[] units = {"bytes", "%", "", "", "", "", "", Utils.getString(Casa.instance, R.string.time_minutesShort)};
        int[] images = {0, 0, R.drawable.icon_delete, R.drawable.icon_wallswitch, R.drawable.icon_settings, R.drawable.icon_update, R.drawable.icon_signal, 0};
        String[] types = {"slider", "slider", "onoff", "onoff", "onoff", "onoff", "onoff", "slider"};
        String[] formats = {"%.0f", null, null, null, null, null, null, "%.0f"};
        int[] names = {R.string.network_performance_payloadSize, R.string.network_performance_bandwidth, R.string.network_performance_allowUnpair, R.string.network_performance_allowFlickUnpair, R.string.network_performance_allowAdminUnpair, R.string.network_performance_allowUpdates, R.string.network_performance_visibility, R.string.network_performance_visibilityTime};
        float[] mins = {80, 5, 0, 0, 0, 0, 0, 1};
        float[] maxs = {200, 60, 1, 1, 1, 1, 1, 60};

        list.addView(Utils.newDivider(Casa.instance));
        // When always-visible is on, row 7 (visibility time) is left out.
        int limit = settings.alwaysVisible ? 7 : 8;
        for (int i = 0; i < limit; i++) {
            // Rows 0 and 1 appear only with the advanced setting on; rows 2 and up always appear.
            if (i > 1 || Casa.instance.ui.showAdvanced) {
                // Copied into an effectively final local so the anonymous UnitGroup below can
                // capture it.
                int row = i;
                int layout;
                // Each row is described as JSON text and parsed into a FixtureControl2. A row
                // whose text fails to parse is logged and skipped.
                String json = "{" + "\"type\":\"" + types[i] + "\", " + "\"name\":" + "\"" + Utils.getString(Casa.instance, names[i]) + "\"," + "\"unit\":\"" + units[i] + "\"," + "\"minf\":" + mins[i] + "," + "\"maxf\":" + maxs[i] + "}";
                JSONObject object;
                try {
                    object = new JSONObject(json);
                } catch (Exception e) {
                    LogMessages.logException("fake ", e, e);
                    continue;
                }
                FixtureControl2 fixture = FixtureControl2.fromJson(Casa.instance, object);

                var inf = Casa.instance.getLayoutInflater();
                // Only the first layout id the control reports is inflated.
                layout = fixture.getLayout()[0];
                var item = inf.inflate(layout, null);
                item.setBackgroundColor(Utils.getColor(Casa.instance, R.color.white));
                // An icon is added only for rows with a nonzero image id and only when showIcons
                // is on. mutate gives this row its own drawable state before styling.
                if (images[i] != 0 && Casa.instance.ui.showIcons()) {
                    var icon = (TextView) item.findViewById(R.id.device_control_label);
                    if (icon != null) {
                        var img = Utils.getDrawable(Casa.instance, images[i]);
                        if (img != null) {
                            img = img.mutate();
                            icon.setCompoundDrawablesRelativeWithIntrinsicBounds(img, null, null, null);
                            Casa.instance.ui.applyStyle(icon, false, false);
                        }
                    }
                }
                var model = new ValueModel(null, fixture, item, new UnitGroup() {

                    @Override
                    public void setValue(float f) {
                        // The incoming control value is turned into the row's own units using that
                        // row's max and min.
                        var level = LogMessages.scaleOffset(maxs[row], mins[row], f, mins[row]);
                        CasaLog.info(this + " setLevel ind=" + row + " level=" + f + " value=" + level);
                        switch (row) {
                            case 0:
                                // Payload size and visibility time are stored as whole numbers,
                                // rounded from the level.
                                settings.payloadSize = Math.round(level);
                                break;
                            case 1:
                                settings.saturation = level;
                                break;
                            case 2:
                                // On/off rows treat any level above zero as on.
                                settings.allowUnpair = level > 0;
                                changed = true;
                                break;
                            case 3:
                                settings.allowFlickUnpair = level > 0;
                                changed = true;
                                break;
                            case 4:
                                settings.allowAdminUnpair = level > 0;
                                changed = true;
                                break;
                            case 5:
                                settings.allowUpdates = level > 0;
                                break;
                            case 6:
                                settings.alwaysVisible = level > 0;
                                // Switching visibility rebuilds every row, because that setting
                                // decides whether row 7 exists.
                                SecurityPage.this.setupViews();
                                break;
                            case 7:
                                settings.visibilityTime = Math.round(level);
                                break;
                        }
                    }

                    @Override
                    public float getMinValue() {
                        float f2;
                        float index = 0;
                        switch (row) {
                            case 0:
                                f2 = settings.payloadSize;
                                index = f2;
                                break;
                            case 1:
                                f2 = settings.saturation;
                                index = f2;
                                break;
                            case 2:
                                if (settings.allowUnpair) {
                                    f2 = 1;
                                    index = f2;
                                }
                                break;
                            case 3:
                                if (settings.allowFlickUnpair) {
                                    f2 = 1;
                                    index = f2;
                                }
                                break;
                            case 4:
                                if (settings.allowAdminUnpair) {
                                    f2 = 1;
                                    index = f2;
                                }
                                break;
                            case 5:
                                if (settings.allowUpdates) {
                                    f2 = 1;
                                    index = f2;
                                }
                                break;
                            case 6:
                                if (settings.alwaysVisible) {
                                    f2 = 1;
                                    index = f2;
                                }
                                break;
                            case 7:
                                f2 = settings.visibilityTime;
                                index = f2;
                                break;
                        }
                        CasaLog.info(this + " level ind=" + row + " value=" + index);
                        // Values outside the row's range are clamped; for example, payload 250
                        // gives 1.4 before clamping and 1 after.
                        return Utils.clamp01((index - mins[row]) / (maxs[row] - mins[row]));
                    }
                }, false, Casa.instance);
                // Only rows 0 and 7 get a format, so those two sliders show whole numbers.
                if (formats[row] != null) {
                    model.format = formats[row];
                }
                model.step = 1;
                list.addView(item);
                list.addView(Utils.newDivider(Casa.instance));
                // The footer is set when the last visible row is added, and its text depends on
                // whether always-visible is on.
                if (row == limit - 1) {
                    var footer = (TextView) root.findViewById(R.id.security_footer);
                    footer.setVisibility(View.VISIBLE);
                    footer.setText(settings.alwaysVisible ? R.string.network_performance_visibilityTime_footerAlways : R.string.network_performance_visibilityTime_footerTimed);

                }
                // Spacers after rows 1, 4 and 5 split the list into the advanced sliders, the
                // unpair switches, updates, and visibility.
                if (row == 1 || row == 4 || row == 5) {
                    View spacer = Utils.newSpacer(Casa.instance);
                    list.addView(spacer);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The tags are the strings given to addButton in setupDialogButtons.
        if (view.getTag() == "cancel") {
            Utils.navigate(Casa.instance, parentPage, this);
        } else if (view.getTag() == "done") {
            // The warning appears only when an unpair switch was moved and all three are now off;
            // otherwise the settings are saved at once.
            if (changed && !(settings.allowUnpair || settings.allowFlickUnpair || settings.allowAdminUnpair)) {
                Utils.showDialog(Casa.instance, "UnpairDisabledWarning", R.string.network_performance_unpairDisabled_warning, R.string.btn_ok, new UnpairDisabledListener(this), R.string.btn_cancel, null);
            } else {
                saveSettings();
            }
        }
    }

    public void saveSettings() {
        // The page navigates away before the settings are written back.
        Utils.navigate(Casa.instance, parentPage, this);
        Network network = this.network;
        PairingSettings settings = this.settings;
        // Nothing is written when the copy equals the network's current settings according to
        // equals.
        if (!Objects.equals(network.pairingSettings, settings)) {
            network.pairingSettings = settings;
            if (settings != null) {
                // The revision is raised on the copy, which the network now holds. At 2000 or
                // more, onRevisionOverflow is called before markModified.
                if (++settings.revision >= 2000) {
                    network.onRevisionOverflow();
                }
                network.markModified();
            }
        }
    }

    @Override
    public boolean setupDialogButtons(boolean isUpdate) {
        // The bar is rebuilt only when the base class agrees, and that same answer is returned to
        // the caller.
        if (super.setupDialogButtons(isUpdate)) {
            var bar = getActionBarHost();
            if (bar != null) {
                bar.clear(false, this);
                bar.setTitle(R.string.more_network_setup_performance);
                bar.addButton(Utils.getString(Casa.instance, R.string.btn_cancel), "cancel", null, this, true);
                bar.addButton(Utils.getString(Casa.instance, R.string.btn_done_android), "done", null, this, true);
            }
            return true;
        }
        return false;
    }

    /**
     * Informational dialog with only an OK button and no listener.
     */
    public static void showUnpairDisabledWarning(Casa app) {
        Utils.showDialog(app, "UnpairDisabled", R.string.network_performance_unpairDisabled, R.string.btn_ok, null, -1, null);
    }
}
