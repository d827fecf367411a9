/*
 * Runs a device unpair from a page. The start button queues an UnpairOp on the device connection,
 * and state changes arriving through the listener update the label, the start button and a
 * progress bar. While starting, a Timer schedules UnpairProgressTask every 100 ms. run advances
 * the bar by elapsed time and treats a device that is no longer paired as a success. onPause sets
 * paused and stops the timer, and setupViews clears paused again; the screen stays on from
 * setupViews until onPause.
 */
package app.ui.handlers;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import veldenia.ambi.gateway.bluetooth.BluetoothConnector;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

import app.core.Device;
import app.ble.gateway.core.DeviceAction;
import app.ble.gateway.core.DeviceConnection;
import app.ble.gateway.core.UnpairListener;
import app.ble.gateway.core.UnpairOp;
import app.ble.gateway.core.UnpairState;
import app.model.SensorState;
import app.model.Unit;
import app.util.CasaLog;
import app.util.Utils;

import java.util.Timer;
import java.util.TimerTask;

/*
** Page that unpairs a device and shows a 10 second progress bar meanwhile.
*/
public class UnpairPage extends BasePage implements Runnable,UnpairListener
{
    /**
     * The last state this page recorded. A new attempt resets it to None. Once it is Succeeded, a
     * later failure leaves the view alone.
     */
    public UnpairState unpairState = UnpairState.UnpairStateNone;
    public TextView labelView;
    public ProgressBar progressBar;
    public TextView startButton;
    /**
     * Non-null only while progress runs, together with timer. stopTimer clears both, so a later
     * Starting state can create a fresh pair.
     */
    public TimerTask progressTask;
    public Timer timer;
    /**
     * Wall-clock time at which progress began; run measures elapsed time from it.
     */
    public long startTimeMillis;

    /**
     * Only checked for null: a start click does nothing while it is unset.
     */
    public BluetoothConnector bluetoothConnector;

    /**
     * True from onPause until the next setupViews. While it is set, state callbacks and the start
     * button change no views.
     */
    public boolean paused;
    /**
     * The device to unpair. It must be set before setupViews, which reads its fixture icon
     * directly.
     */
    public Device network;

    @Override
    public boolean setupDialogButtons(boolean animated)
    {
        // If the base class declines, no title or back button is added and false is passed on.
        if (!super.setupDialogButtons(animated))
        {
            return false;
        }

        ActionBarHost actionBarHost = getActionBarHost();
        if (actionBarHost != null)
        {
            actionBarHost.setTitle(R.string.unpair_title);
            // The "back" tag is what onClick matches to navigate to the parent page.
            actionBarHost.addButton(Utils.getString(Casa.instance,R.string.btn_back),"back",Utils.getDrawable(Casa.instance,R.drawable.icon_back),this,Boolean.TRUE);
        }

        return true;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Clears the UI-wide unpair flag set in setupViews and stops progress updates. It also
        // drops the keep-screen-on flag, so a paused page neither updates views nor holds the
        // screen on.
        Casa.instance.ui.unpairActive = false;
        stopTimer();
        paused = true;
        Casa.instance.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void setupViews()
    {
        View root = getView();
        if (root == null)
        {
            return;
        }

        Casa.instance.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        root.setBackgroundColor(Utils.getColor(Casa.instance,R.color.lightbackground));
        Casa.instance.ui.unpairActive = true;

        ImageView imageView = root.findViewById(R.id.unpair_icon);
        imageView.setAdjustViewBounds(true);

        // Without a bitmap, the layout's default image stays.
        Bitmap iconBitmap = network.getFixtureOrUnitFixture().getIconBitmap();
        if (iconBitmap != null)
        {
            imageView.setImageBitmap(iconBitmap);
            CasaLog.info(this+"set icon");
        }

        TextView nameView = root.findViewById(R.id.unpair_name);
        Device device = network;

        // Name fallback order is unit name, then fixture name, then device name, and an empty
        // string counts as missing. Example: a unit named "" whose fixture is named "Lamp" shows
        // "Lamp". If all three are missing, the layout text stays.
        Unit unit = device != null ? device.getUnit() : null;
        SensorState strings = device != null ? device.getFixtureOrUnitFixture() : null;
        String name = unit != null ? unit.name() : null;
        if (name == null || name.isEmpty())
        {
            name = strings != null ? strings.name : null;
            if (name == null || name.isEmpty())
            {
                name = device != null ? device.name() : null;
            }
        }
        if (name != null && !name.isEmpty()) nameView.setText(name);

        labelView = root.findViewById(R.id.unpair_label);
        // Switches get their own help text, and the string is parsed as HTML.
        labelView.setText(Html.fromHtml(Utils.getString(Casa.instance,network.getFixtureOrUnitFixture().isSwitch() ?  R.string.unpair_clickHelpSwitch : R.string.unpair_clickHelp)));

        progressBar = root.findViewById(R.id.unpair_progress);
        // The bar starts hidden and full. Its maximum of 10000 matches run's elapsed-time cap in
        // milliseconds; the Starting state makes it visible.
        progressBar.setAlpha(0.0f);
        progressBar.setMax(10000);
        progressBar.setProgress(10000);

        startButton = root.findViewById(R.id.unpair_start);
        startButton.setOnClickListener(this);

        paused = false;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = null;

        CasaLog.info(this+"onCreateView");

        view = inflater.inflate(R.layout.unpair_page,container,false);

        return(view);
    }

    @Override
    public void onUnpairState(UnpairState state)
    {
        if (paused)
        {
            return;
        }
        // Only Failed, Starting and Succeeded change anything here.
        switch (state)
        {
            case UnpairStateFailed: {
                CasaLog.info("unpair failed");
                if (paused) break;
                // A failure after success keeps the success view. Otherwise the bar is hidden and
                // the start button is restored for a retry, with failure text.
                if (unpairState != UnpairState.UnpairStateSucceeded) {
                    progressBar.setAlpha(0.0f);
                    startButton.setEnabled(true);
                    startButton.setTextColor(Utils.getColor(Casa.instance, R.color.highlightColor));
                    startButton.setVisibility(View.VISIBLE);
                    startButton.setAlpha(1.0f);
                    labelView.setText(network.getFixtureOrUnitFixture().isSwitch() ? R.string.unpair_failureSwitch : R.string.unpair_failure);
                }
                stopTimer();
                break;
            }
            case UnpairStateStarting: {
                unpairState = state;
                CasaLog.info("unpair start");
                progressBar.setAlpha(1.0f);
                startButton.setVisibility(View.INVISIBLE);

                // A repeated Starting while the timer exists keeps the original start time. The
                // first tick fires immediately, then every 100 ms.
                if (timer == null) {
                    timer = new Timer();
                    progressTask = new UnpairProgressTask(this);
                    startTimeMillis = System.currentTimeMillis();
                    timer.schedule(progressTask,0,100);
                }
                break;
            }
            case UnpairStateSucceeded: {
                onUnpairSucceeded();
                break;
            }
        }
    }

    /**
     * Reached from the Succeeded state and also from run when the device reports it is not paired.
     * It hides the bar, stops the timer, shows success text and starts DelayedRefreshTask on a new
     * thread.
     */
    public final void onUnpairSucceeded()
    {
        CasaLog.info("unpair ok");
        if (paused) return;
        unpairState = UnpairState.UnpairStateSucceeded;
        progressBar.setAlpha(0.0f);
        stopTimer();
        labelView.setText(network.getFixtureOrUnitFixture().isSwitch() ? R.string.unpair_successSwitch : R.string.unpair_success);

        new Thread(new DelayedRefreshTask(this)).start();
    }

    /**
     * Cancels and clears the task, then purges and cancels the timer. Called with nothing running,
     * it does nothing.
     */
    public final void stopTimer()
    {
        if (progressTask != null)
        {
            progressTask.cancel();
            progressTask = null;
        }
        if (timer != null)
        {
            timer.purge();
            timer.cancel();
            timer = null;
        }
    }

    //-----------------------------------------------------------------------------------------------------------------
    @Override
    public void onClick(View view)
    {
        // The back button navigates even while paused.
        if (view.getTag() == "back")
        {
            Utils.navigate(Casa.instance,parentPage,this);
        }
        else
        if (!paused)
        {
            // The button stays dimmed and disabled until a failure restores it. unpairState is
            // reset so that an earlier success does not hide a new failure.
            if (bluetoothConnector != null)
            {
                startButton.setEnabled(false);
                startButton.setAlpha(0.5f);
                startButton.setTextColor(Utils.getColor(Casa.instance, R.color.textbuttonpressed));

                unpairState = UnpairState.UnpairStateNone;
                unpair(network,new UnpairUiListener(this));
            }
        }
    }

    /**
     * The page may close once the network is connected again.
     */
    public boolean canReconnect()
    {
        // True while the page is attached to its activity.
        return isAdded();
    }

    private void unpair( Device device, UnpairListener listener)
    {
        // Only a selected device is unpaired, and it is cast to DeviceConnection. Otherwise the
        // listener gets Failed at once on the calling thread. Example: an unselected device fails
        // immediately and the start button reappears.
        if (device != null && device.isSelected())
        {
            DeviceConnection connection = (DeviceConnection)device;
            DeviceAction op = new UnpairOp(connection,connection,listener);
            op.timeout = 15000; // Longer than the 10 second progress bar.
            connection.enqueueAction(op);
        }
        else
        {
            listener.onUnpairState(UnpairState.UnpairStateFailed);
        }
    }

    @Override // Runnable
    public void run()
    {
        long now = System.currentTimeMillis();
        // Elapsed milliseconds, capped at 10000. Example: started 4300 ms ago gives progress 4300;
        // after 12000 ms it gives 10000, a full bar and a stopped timer.
        long delta = Math.min(10000,now-startTimeMillis);
        if (delta >= 10000)
        {
            stopTimer();
        }
        // While paused, the timer can still stop but no view changes. Otherwise a device no longer
        // paired counts as success even if no Succeeded state arrived.
        if (!paused)
        {
            progressBar.setProgress((int)delta);

            // Check if unpairing has already succeeded.
            if(!network.isPaired()) {
                onUnpairSucceeded();
            }
        }
    }
}
