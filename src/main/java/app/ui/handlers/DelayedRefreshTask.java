package app.ui.handlers;

import app.ble.gateway.core.DeviceConnection;
import veldenia.ambi.ui.Casa;

/**
* Waits two seconds, then connects the network if needed and updates the page on the UI thread.
*/
public final class DelayedRefreshTask implements Runnable {
  public final UnpairPage device;

  @Override
  public final void run() {
    UnpairPage device = this.device;
    if (device.paused) {
      return;
    }

    // Wait
    try {
      Thread.sleep(1000 * 2);
    } catch (InterruptedException e) {
      // Ignore
    }
    // Checked again because the page may have paused during the sleep.
    if (device.paused) {
      return;
    }

    // Connect if needed
    if (!device.network.isConnected() && device.network instanceof DeviceConnection) {
      ((DeviceConnection) device.network).connect();
    }
    // The UI update is posted whether or not a connect was started.
    Casa.instance.runOnUiThread(new ReconnectRunnable(device));
  }

  public DelayedRefreshTask(final UnpairPage device) {
    this.device = device;
  }
}
