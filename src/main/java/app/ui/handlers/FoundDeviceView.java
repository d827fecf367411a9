/*
 * Builds one tappable row for a found device: a stretching name label, its rounded signal in dBm,
 * and a hidden spinner. The row's tag points back to this holder, so a click handler can recover
 * it through fromView. The spinner's visibility doubles as the busy flag.
 */
package app.ui.handlers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.core.Device;
import app.util.Utils;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

/**
 * A row of the pairing page: a found device's name and signal, and a spinner while it waits for
 * its pairing. The row view carries it as its tag.
 */
public class FoundDeviceView {
    public final Device device;
    public final ViewGroup container;
    public final TextView label;
    public final ProgressBar progress;

    public FoundDeviceView(Casa casa, Device device, View.OnClickListener listener) {
        this.device = device;
        container = Utils.createRow(casa, 56, 0);
        int padding = Utils.dp(casa, 16);
        container.setPadding(padding, 0, padding, 0);
        label = new TextView(casa);
        // Width 0 with weight 1 lets the label take whatever space the signal text and spinner
        // leave.
        label.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        label.setTextColor(Utils.getColor(casa, R.color.tableText));
        // When name() is null, the value of getAddressOrUnitAddress is shown as text instead.
        label.setText(device.name() != null ? device.name() : String.valueOf(device.getAddressOrUnitAddress()));
        container.addView(label);
        TextView signal = new TextView(casa);
        signal.setTextColor(Utils.getColor(casa, R.color.listtext));
        // Math.round turns a signal of -67.6 into -68, so the row reads "-68 dBm".
        signal.setText(Math.round(device.getSignal()) + " dBm");
        container.addView(signal);
        progress = new ProgressBar(casa);
        progress.setVisibility(View.GONE);
        container.addView(progress);
        container.setTag(this);
        container.setOnClickListener(listener);
    }

    public static FoundDeviceView fromView(View view) {
        // Gives null for any view whose tag is not one of these holders, so callers must check the
        // result.
        return view.getTag() instanceof FoundDeviceView ? (FoundDeviceView) view.getTag() : null;
    }

    public boolean isBusy() {
        // Busy means the spinner is showing, and only startProgress and stopProgress switch it.
        return progress.getVisibility() == View.VISIBLE;
    }

    public void startProgress() {
        progress.setVisibility(View.VISIBLE);
    }

    public void stopProgress() {
        progress.setVisibility(View.GONE);
    }
}
