/*
 * NFC page for adding a dolphin or, with sensorMode set, a dolphin sensor; the flag picks the
 * action bar title. Creation opens the system NFC settings when an adapter exists but is switched
 * off. Between onResume and onPause the activity holds NFC foreground dispatch, so scanned tags
 * are delivered to the running activity. The action bar carries a back button whose click
 * navigates to parentPage, and showError raises a dialog answered by DolphinErrorListener.
 * onDestroy clears gateway, target and sensorMode.
 */
package app.ui.handlers;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.model.Network;
import app.model.Unit;
import app.util.CasaLog;
import app.util.Utils;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

public class DolphinFragment extends BasePage {
    public Network gateway;
    public boolean sensorMode;
    public Unit target;

    @Override
    public boolean setupDialogButtons(boolean z) {
        // When the base setup declines, the action bar is left untouched and false is passed on.
        if (!super.setupDialogButtons(z)) {
            return false;
        }
        ActionBarHost actionBarHost = getActionBarHost();
        if (actionBarHost != null) {
            actionBarHost.setTitle(this.sensorMode ? R.string.dolphin_sensor_add : R.string.dolphin_add);
            actionBarHost.clear(false, this);
            actionBarHost.addButton(Utils.getString(Casa.instance, R.string.btn_back), "back", Utils.getDrawable(Casa.instance, R.drawable.icon_back), this, Boolean.TRUE);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The base class always gets null, so any saved state bundle is not passed up.
        super.onCreate((Bundle) null);
        NfcAdapter nfcAdapter = Casa.instance.nfcAdapter;
        // A device without an adapter skips this; only an adapter that is present but disabled
        // sends the user to settings.
        if (nfcAdapter != null && !nfcAdapter.isEnabled()) {
            Intent intent = new Intent("android.settings.NFC_SETTINGS");
            // Starting the settings activity needs an attached host; a detached fragment throws
            // instead.
            if (getHost() != null) {
                Context context = requireContext();
                context.startActivity(intent, (Bundle) null);
            } else {
                throw new IllegalStateException("Fragment " + this + " not attached to Activity");
            }
        }
    }

    @Override
    public View createView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        CasaLog.info(this + "onCreateView ");
        return layoutInflater.inflate(R.layout.dolphin_nfc_page, viewGroup, false);
    }

    @Override
    @SuppressLint({"SetTextI18n"})
    public void setupViews() {
        getView().setBackgroundColor(Utils.getColor(Casa.instance, R.color.lightbackground));
    }

    public final void showError(int i) {
        Utils.showDialog(Casa.instance, "DolphinError", i, R.string.btn_ok, new DolphinErrorListener(this), -1, null);
    }

    @Override
    public void onClick(View view) {
        // Only the view tagged back navigates; clicks on other views are ignored.
        if (view.getTag() == "back") {
            Utils.navigate(Casa.instance, this.parentPage, this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Casa casa = Casa.instance;
        NfcAdapter nfcAdapter = casa.nfcAdapter;
        if (nfcAdapter != null) {
            Casa current = Casa.instance;
            // 536870912 is FLAG_ACTIVITY_SINGLE_TOP
            Intent launchIntent = new Intent(current, current.getClass()).addFlags(536870912);
            // With null filters and tech lists, the resumed activity receives every tag.
            // SINGLE_TOP routes those intents to the running instance rather than a new one. The
            // intent is mutable, so the system can add the tag to it.
            nfcAdapter.enableForegroundDispatch(Casa.instance, PendingIntent.getActivity(casa, 0, launchIntent, PendingIntent.FLAG_MUTABLE), (IntentFilter[]) null, (String[][]) null);
            CasaLog.info("enabled foreground dispatch nfc");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Casa casa = Casa.instance;
        NfcAdapter nfcAdapter = casa.nfcAdapter;
        if (nfcAdapter != null) {
            // Pairs with onResume, so dispatch is held only while this page is resumed.
            nfcAdapter.disableForegroundDispatch(casa);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the network and unit references and resets the mode, which toString then reports
        // as false.
        this.gateway = null;
        this.target = null;
        this.sensorMode = false;
    }

    @Override
    public String toString() {
        return super.toString() + "{sensor=" + this.sensorMode + "} ";
    }
}
