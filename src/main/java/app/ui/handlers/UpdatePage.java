/*
 * Drives a firmware-update screen that waits for a usable gateway connection and then lets the
 * user start an update and follow its progress. While the connection is not ready, a timer polls
 * every 500 ms, and run switches between the waiting and ready states, using showingReady to act
 * only on changes. Pressing start stops polling and calls startFirmwareUpdate, which may first
 * show a warning dialog whose handlers continue or cancel through the callback. onLevel maps each
 * update state to a status text and, at the end, offers retry or navigates back. setupViews keeps
 * the screen on and sets the update flag, and onStop clears both.
 */
package app.ui.handlers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ble.gateway.core.DeviceConnection;
import app.ble.gateway.core.LevelListener;
import app.ble.gateway.core.StateCallback;
import app.ble.gateway.core.UpdateProcess;
import app.ble.gateway.core.UpdateState;
import app.core.Device;
import app.model.SensorState;
import app.model.FirmwareGrade;
import app.model.FirmwareImage;
import app.model.Network;
import app.model.Unit;
import app.util.CasaLog;
import app.util.Utils;
import app.log.format.LogMessages;

import veldenia.ambi.gateway.cloud.CloudConnector;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class UpdatePage extends BasePage implements LevelListener, Runnable {
  public static final int STATE_IDLE = 0;

  public ImageView gearImage;
  public ImageView gearImage2;
  public TextView statusText;
  public TextView infoText;
  public ProgressBar progressBar;
  public TextView startButton;

  /**
   * Read only for the image name during upload; while it is null, no upload name is shown.
   */
  public UpdateProcess updateSession;
  public Timer updateTimer;
  public TimerTask updateTimerTask;
  /**
   * Records which of the two screen states is shown, so the timer task redraws only when readiness
   * changes.
   */
  public boolean showingReady;

  /**
   * A device qualifies only when it is selected, its fixture type is one of two values, and its
   * firmware version is at or below a limit that depends on its grade; e.g. a regular-grade device
   * at version 6679 does not qualify.
   */
  public static boolean isUpdateSupported(Device device) {
    if (device == null || !device.isSelected())
      return false;
    SensorState cstrings = device.getFixtureOrUnitFixture();
    if (cstrings == null || !(cstrings.type == 52736 ||
      cstrings.type == 52737))
      return false;

    FirmwareGrade firmwareGrade = device.getStatus();

    if (firmwareGrade == FirmwareGrade.FirmwareGradeRegular) {
      return device.getFirmwareVersion() <= 6678;
    } else {
      return device.getFirmwareVersion() <= 8195;
    }
  }

  /**
   * Returns false without touching the action bar when the base setup declines. Otherwise it
   * titles the bar with the current connection's name, or empty text, and adds only a back button
   * tagged back, which onClick handles.
   */
  @Override public boolean setupDialogButtons(boolean menuVisible) {
    if (!super.setupDialogButtons(menuVisible))
      return false;

    ActionBarHost actionBar = getActionBarHost();
    if (actionBar != null) {
      DeviceConnection device = DeviceConnection.current;
      actionBar.setTitle(device != null ? device.name : "");
      actionBar.clear(false, this);
      actionBar.addButton(Utils.getString(Casa.instance, R.string.btn_back), "back", Utils.getDrawable(Casa.instance, R.drawable.icon_back), this, true);
    }
    return true;
  }

  /**
   * Ready means a current connection exists, belongs to a network, and has a signal of -80 or
   * stronger; e.g. -85 is not ready.
   */
  public final boolean isConnectionReady() {
    DeviceConnection conn = DeviceConnection.current;
    return (conn != null && conn.network != null && conn.signal >= -80);
  }

  /**
   * Undoes what setupViews set: it clears the in-progress flag and keep-screen-on and stops the
   * gears, then, after the base stop, cancels the connection and the polling timer.
   */
  @Override public void onStop() {
    Casa.instance.ui.updateInProgress = false;
    Casa.instance.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    stopAnimations();
    super.onStop();
    DeviceConnection.cancel();
    cancelTimer();
  }

  /**
   * Enables the start button and stops polling; after this, only onClick restarts the timer.
   */
  public final void showReadyState() {
    showingReady = true;
    startButton.setTextColor(Utils.getColor(Casa.instance, R.color.secondaryhighlight));
    startButton.setAlpha(1.0f);
    startButton.setEnabled(true);
    statusText.setText("");
    infoText.setText(R.string.update_info2);
    statusText.setAlpha(0.0f);
    cancelTimer();
  }

  /**
   * The start button begins disabled, with status and progress hidden, until the connection check
   * below decides which state to show.
   */
  @Override public void setupViews() {
    Casa.instance.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    Casa.instance.ui.updateInProgress = true;

    View view = getView();
    if (view == null)
      return;

    view.setBackgroundColor(Utils.getColor(Casa.instance, R.color.lightbackground));

    gearImage = (ImageView)view.findViewById(R.id.update_gear);
    gearImage2 = (ImageView)view.findViewById(R.id.update_gear2);
    statusText = (TextView)view.findViewById(R.id.update_status);
    infoText = (TextView)view.findViewById(R.id.update_info);
    progressBar = (ProgressBar)view.findViewById(R.id.update_progress);
    startButton = (TextView)view.findViewById(R.id.update_start);
    // The page itself handles clicks, both for this button and for the action-bar back button.
    startButton.setOnClickListener(this);

    statusText.setAlpha(0.0f);
    progressBar.setAlpha(0.0f);
    progressBar.setMax(100);
    startButton.setTextColor(Utils.getColor(Casa.instance, R.color.textbuttonpressed));
    startButton.setEnabled(false);

    String selectedChannel = Casa.instance.variantEntry.config.updateChannel;
    TextView betaChannelWarning = (TextView)view.findViewById(R.id.update_beta_warning);
    String activeChannel = Casa.instance.deviceProfiles.defaultConfig.updateChannel;
    // The warning shows only when a selected channel is set and differs from the default profile's
    // channel, or, when there is no default channel, differs from veldenia. A null selected
    // channel never shows it.
    boolean showBetaFwWarning = (
            (selectedChannel != null && ((activeChannel != null && !selectedChannel.equals(activeChannel)) || 
                                         (activeChannel == null && !selectedChannel.equals("veldenia")))
            ));
    // The start button is laid out below the warning so the warning sits above it.
    if (showBetaFwWarning) { // move update start button
      betaChannelWarning.setVisibility(View.VISIBLE);
      ((RelativeLayout.LayoutParams)(startButton.getLayoutParams())).addRule(RelativeLayout.BELOW, R.id.update_beta_warning);
    }
    if (showBetaFwWarning) {
      // For the veldenia channel a fixed line is shown; any other channel name is put into the
      // custom-channel message.
      String pre = "";
      if (selectedChannel.equals("veldenia"))
        pre = "Updating from general Lumora production channel.";
      else
        pre = String.format(Locale.US, LogMessages.concat(pre,
            "Custom update channel is selected: '%s'\nUpdate only if instructed by Lumora Support.\nSend feedback message \"#update from prod\" to disable."),
            selectedChannel);
      betaChannelWarning.setText(pre);
    }

    // A ready connection enables start at once; otherwise polling begins, so the ready state
    // appears once the connection qualifies.
    if (isConnectionReady())
      showReadyState();
    else {
      showWaitingState();
      startTimer();
    }
  }

  /**
   * The guard keeps a repeated call from starting a second timer. The task runs at once and then
   * every 500 ms until cancelTimer.
   */
  public final void startTimer() {
    if (null == updateTimer) {
      updateTimer = new Timer();
      updateTimerTask = new RunOnUiTask(this);
      updateTimer.schedule(updateTimerTask, 0, 500);
    }
  }

  /**
   * level is scaled by 100 against the bar's maximum of 100; e.g. 0.427 becomes 43.
   */
  @Override public void onLevel(UpdateState state, float level) {
    progressBar.setProgress(Math.round(level * 100.f));

    // States are matched by ordinal, so reordering UpdateState changes which text appears.
    switch (state.ordinal()) {
      case 0:
        statusText.setText(R.string.update_stateDownloading);
        break;
      case 1:
      case 2:
        statusText.setText(R.string.update_stateConnecting);
        break;
      case 3:
        // The upload text needs the session's image; without a session or an image, the previous
        // status text stays.
        if (updateSession != null) {
          FirmwareImage image = updateSession.image;
          if (image != null)
            statusText.setText(this.getString(R.string.update_stateUploading, image.getDisplayName(Casa.instance)));
        }
        break;
      case 4:
        // In this state the percentage goes into the status text, and the bar is hidden.
        progressBar.setAlpha(0.0f);
        statusText.setText(Utils.formatString(Casa.instance, R.string.update_stateUploadingVendorFw, Math.round(level * 100.f)));
        break;
      case 5:
        progressBar.setAlpha(0.0f);
        statusText.setText(R.string.update_stateVerifying);
        break;
      // Failure re-enables the start button, labelled retry, so another click runs onClick's start
      // path again.
      case 6:
        stopAnimations();
        progressBar.setAlpha(0.0f);
        startButton.setAlpha(1.0f);
        startButton.setTextColor(Utils.getColor(Casa.instance, R.color.secondaryhighlight));
        startButton.setEnabled(true);
        startButton.setText(R.string.btn_retry);
        statusText.setText(R.string.update_stateFailed);
        break;
      // Success returns from this page to its parent page.
      case 7:
        progressBar.setAlpha(0.0f);
        infoText.setAlpha(0.0f);
        statusText.setText(R.string.update_stateSucceeded);
        stopAnimations();
        Utils.navigate(Casa.instance, parentPage, this);
        break;
      default:
        break;
    }
  }

  @Override public View createView(LayoutInflater inflater, ViewGroup container, Bundle instance) {
    CasaLog.info(this + "onCreateView");
    return inflater.inflate(R.layout.update_page, container, false);
  }

  @Override public void onClick(View v) {
    // The button is disabled for every click, including back.
    startButton.setTextColor(Utils.getColor(Casa.instance, R.color.textbuttonpressed));
    startButton.setEnabled(false);

    // A view tagged back, as added in setupDialogButtons, returns to the parent page.
    if (v.getTag() == "back") {
      Utils.navigate(Casa.instance, parentPage, this);
      return;
    }

    if (v.getId() != R.id.update_start)
      return;

    statusText.setAlpha(1.0f);
    statusText.setText("");
    progressBar.setAlpha(1.0f);
    // Polling stops so the timer cannot switch the screen to the waiting or ready state during the
    // update.
    cancelTimer();

    // Only a ready connection is passed on, and the gear callback receives startFirmwareUpdate's
    // result.
    if (isConnectionReady())
      startFirmwareUpdate(Casa.instance, DeviceConnection.current, new GearAnimationCallback(this));
    else {
      stopAnimations();
      progressBar.setAlpha(0.0f);
      infoText.setAlpha(0.0f);
      statusText.setText(R.string.update_stateFailed);
      // Polling starts again so the button comes back once the connection is ready.
      showingReady = false;
      startTimer();
    }
  }

  /**
   * Calls back with true at once when no device is selected or no device qualifies; otherwise the
   * result comes from the warning dialog's confirm or cancel handler.
   */
  public static void startFirmwareUpdate(final Casa context, Device device, final StateCallback callback) {
    if (device == null || !device.isSelected()) {
      callback.onResult(true);
      return;
    }
    boolean updateSupported = isUpdateSupported(device);
    Network network = device.getGateway();
    List<Unit> units = network != null ? network.getUnits() : null;
    // The check passes if the gateway device or any unit of its network qualifies, and the loop
    // stops at the first match.
    if (units != null && !units.isEmpty()) {
      for (Unit unit : units) {
        if (isUpdateSupported(unit.getDevice())) {
          updateSupported = true;
          break;
        }
      }
    }
    if (!updateSupported) {
      callback.onResult(true);
      return;
    }
    final Network network2 = network;
    // Both dialog handlers receive the callback, so the result is reported from the dialog buttons
    // rather than here.
    Utils.showDialog(context, "tedWarning", Utils.getString(context, R.string.msg_warning),
            "Because network contains TED firmware having problems to update the fix is to set them on 100%. Power up all those units and don't switch light off or power them down during update process.",
            R.string.btn_ok,
            new TedWarningConfirm(network2, callback),
            R.string.btn_cancel,
            new DialogCancelListener(callback));
    return;
  }

  /**
   * Needs both gears found by setupViews; it is called from onStop as well as from onLevel.
   */
  public final void stopAnimations() {
    gearImage.clearAnimation();
    gearImage2.clearAnimation();
  }

  /**
   * Each field is set to null after cancelling, so a repeated call does nothing and startTimer can
   * create a new timer.
   */
  public final void cancelTimer() {
    if (updateTimerTask != null) {
      updateTimerTask.cancel();
      updateTimerTask = null;
    }
    if (updateTimer != null) {
      updateTimer.purge();
      updateTimer.cancel();
      updateTimer = null;
    }
  }

  public final void showWaitingState() {
    showingReady = false;
    startButton.setAlpha(0.0f);
    statusText.setAlpha(1.0f);
    infoText.setText(R.string.update_info1);
    statusText.setText(R.string.update_stateWaiting);
  }

  /**
   * Runs through the task scheduled in startTimer and redraws only when readiness differs from the
   * shown state; e.g. a signal dropping from -70 to -90 switches the screen to waiting once.
   */
  @Override public void run() { // timer task
    boolean ready = isConnectionReady();
    if (ready != showingReady) {
      if (ready)
        showReadyState();
      else
        showWaitingState();
    }
  }
}
