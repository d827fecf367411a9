/*
 * Sends a feedback message to the cloud, with the app version, the device name and, when known,
 * the network and its diagnostics. setupViews starts one diagnostics read of the network's units.
 * A ValueNotifier made with the app name and version reports back, and showInfo keeps the result.
 * The send button builds a JSON object, shows progress and hands the object to the cloud connector
 * with a PageEventCallback. finishSend hides the progress when the send is over.
 */
package app.ui.handlers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.ble.gateway.core.DiagnosticsRetriever;
import app.model.Network;
import app.util.CasaLog;
import app.util.Utils;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A feedback message to the cloud. The diagnostics of the shown network's units are read first
 * and sent along with it.
 */
public class FeedbackPage extends RowListPage {
    public Network network;
    public EditText messageField;
    public TextView statusView;
    public DiagnosticsRetriever retriever;
    public JSONObject diagnostics;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // createForm builds rows. The message field and the status line are added to rows, and
        // rows is returned as the page's view.
        createForm();
        messageField = new EditText(Casa.instance);
        messageField.setHint(R.string.feedback_message);
        messageField.setMinLines(4);
        rows.addView(messageField);
        statusView = addText("", R.color.listtext);
        return rows;
    }

    @Override
    public CharSequence getTitle() {
        return Casa.instance.getText(R.string.more_feedback);
    }

    @Override
    public void addButtons(ActionBarHost bar) {
        super.addButtons(bar);
        bar.addButton(Utils.getString(Casa.instance, R.string.feedback_send), "send", null, this, true);
    }

    @Override
    public void setupViews() {
        View view = getView();
        if (view == null) {
            return;
        }
        view.setBackgroundColor(Utils.getColor(Casa.instance, R.color.lightbackground));
        // The units' diagnostics are read once per page, where the network has a gateway.
        if (retriever == null && diagnostics == null && network != null && network.gateway != null) {
            // Once retriever or diagnostics is set, later setupViews calls start no new read. A
            // network with no gateway is never read.
            retriever = new DiagnosticsRetriever(network, new ValueNotifier(this, Utils.getString(Casa.instance, R.string.app_name), Casa.instance.getVersionName(), false));
            // The units become the retriever's handles before the first row is requested.
            retriever.handles = network.getUnits();
            retriever.retrieveNextRow();
        }
    }

    public void showStatus(String message) {
        // Calls made before createView has built the status line are ignored.
        if (statusView != null) {
            statusView.setText(message);
        }
    }

    /**
     * The diagnostics are read; they go with the message.
     */
    public void showInfo(String name, String version, boolean overwrite, JSONObject info) {
        // info.length() is the number of keys in the JSON object, and it is logged as the unit
        // count.
        CasaLog.info(this + " diagnostics of " + name + " " + version + ": " + info.length() + " units");
        diagnostics = info;
        showStatus("");
    }

    /**
     * The send is over: its progress goes.
     */
    public void finishSend() {
        hideProgress();
    }

    @Override
    public void onClick(View view) {
        if (view.getTag() == "back") {
            Utils.navigate(Casa.instance, parentPage, this);
        } else if (view.getTag() == "send") {
            JSONObject feedback = new JSONObject();
            try {
                // If put throws a JSONException, it is logged, and the fields put before it are
                // still sent.
                feedback.put("message", messageField.getText().toString());
                feedback.put("version", Casa.instance.getVersionName());
                feedback.put("device", Casa.instance.getDeviceName());
                // The network and the diagnostics are optional. A send made before the diagnostics
                // arrive goes without them.
                if (network != null) {
                    feedback.put("network", network.name);
                }
                if (diagnostics != null) {
                    feedback.put("diagnostics", diagnostics);
                }
            } catch (JSONException e) {
                CasaLog.error(this + " feedback: " + e, e);
            }
            showProgress(null);
            Casa.instance.cloudConnector.sendFeedback(feedback, new PageEventCallback(this));
        }
    }
}
