/*
 * Drives blinking of the session's unit and the dialog for renaming it. blinkTimer, blinkTask and
 * blinking hold the blink state. startBlinking always clears that state through stopBlinking
 * before it schedules anew. showRenameDialog shows either a plain blinking message or a name
 * editor. setLevel stores a level and applies it to the session's unit.
 */
package app.ui.handlers;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import androidx.appcompat.app.AlertDialog;

import app.core.Device;
import app.model.Unit;
import app.util.Utils;

import veldenia.ambi.gateway.bluetooth.BluetoothConnector;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

import java.util.Timer;
import java.util.TimerTask;

public class SceneRenameController
{
	public boolean blinking;
	/**
	 * Last level given to setLevel.
	 */
	public float level;
	public TimerTask blinkTask;
	public Timer blinkTimer;
	
	public final Casa activity;
	public final Device session;
	
	public SceneRenameController(Casa activity, Device session) {
		this.activity = activity;
		this.session = session;
	}
	
	/**
	 * Blinks the selected unit: a ToggleTask flips its level every 500 ms until stopBlinking.
	 */
	public void startBlinking()
	{
		// Stopping first cancels any earlier timer, so two toggle tasks never run at once.
		stopBlinking();
		blinkTimer = new Timer();
		blinkTask = new ToggleTask(this);
		blinkTimer.schedule(blinkTask, 0, 500);
	}
	
	public void stopBlinking()
	{
		// The blink command is sent only while the session is connected. The local task and timer
		// are still cleared when it is not.
		if (session.isConnected()) {
			BluetoothConnector.blink(session, 0, null);
		}
		
		if (blinkTask != null)
		{
			blinkTask.cancel();
			blinkTask = null;
		}
		
		if (blinkTimer != null)
		{
			// Canceled tasks are purged from the timer's queue, then the timer is canceled so its
			// thread ends.
			blinkTimer.purge();
			blinkTimer.cancel();
			blinkTimer = null;
		}
		
		blinking = false;
	}
	
	public void showRenameDialog()
	{
		Casa host = activity;
		final Unit unit = session.getUnit();
		// With no unit, no network, or a network that cannot be modified, only a message is shown,
		// and its cancel button stops the blinking.
		if (unit == null || unit.network == null || !unit.network.canModify()) {
			Utils.showDialog(host, "StartBlinker", R.string.devices_blinkingMessage, -1, null, R.string.btn_cancel, new StopBlinkingListener(this));
			return;
		}
		
		LayoutInflater inflater = host.getLayoutInflater();
		final View dialogView = inflater.inflate(R.layout.dialog_scene_name, null);
		final EditText networkNameEdittext = (EditText)dialogView.findViewById(R.id.scene_name);
		Utils.showKeyboard(host, networkNameEdittext);
		final String str = unit.name();
		// The field is prefilled only when the unit already has a non-empty name.
		if (str != null && !str.isEmpty()) {
			networkNameEdittext.setText(str);
		}
		
		
		// OK hands the edit field and unit to NetworkNameClickListener, and cancel goes to
		// CancelRenameListener. Both dialogs share the "StartBlinker" tag.
		AlertDialog.Builder builder = Utils.createDialog(host, R.string.devices_blinkingMessage, null, R.string.change_lamp_name, null, R.string.btn_ok, new NetworkNameClickListener(this, networkNameEdittext, unit), R.string.btn_cancel, new CancelRenameListener(this));
		builder.setView(dialogView);
		Utils.showDialog(host, "StartBlinker", builder, true);
	}
	
	public final void setLevel(float f)
	{
		level = f;
		Unit unit = session.getUnit();
		// The level is stored even when the session has no unit.
		if (unit != null) unit.setValue(level);
	}
}
