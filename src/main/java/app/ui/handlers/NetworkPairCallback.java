/*
 * Decides whether a found device pairs with the given network or the user must pick a network. A
 * network that exists and is not yet configured leads to pairing, unless the device has an nRF51
 * CPU and the network's firmware grade is Extended, in which case an invalid-device notice is
 * posted. Every other path clears the current pairing and opens a network picker page whose choice
 * goes to PairingSelectCallback.
 */
package app.ui.handlers;

import android.graphics.Rect;
import android.view.ViewGroup;

import app.model.FirmwareGrade;
import app.model.Network;
import app.core.Device;
import app.ble.gateway.core.CpuType;
import app.ble.gateway.core.StateCallback;
import app.util.CasaLog;
import app.util.Utils;
import veldenia.ambi.pages.UI;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

/**
* StateCallback that starts pairing with the network, or else shows the network selection.
*/
public final class NetworkPairCallback implements StateCallback {
  public final PairingPage manager;
  public final Device device;
  public final FoundDeviceView container;
  public final Network network;

  @Override
  public final void onResult(boolean success) {
    PairingPage manager = this.manager;
    Device device = this.device;
    FoundDeviceView container = this.container;
    Network network = this.network;

    // A null network, or one that is already configured, skips pairing and goes straight to the
    // picker.
    boolean connecting = network != null && !network.isConfigured();
    boolean extened = connecting && device.getCpuType() == CpuType.CPU_nRF51 && network.firmwareGrade == FirmwareGrade.FirmwareGradeExtended;

    if (connecting) {
      if (!extened) {
        if (manager.canPair(device, network, container)) {
          PairingPage.NetworkNameTask task = manager.new NetworkNameTask(device, container, network, success);
          boolean doit;

          // Queue or start
          synchronized (manager.pairTasks) {
            manager.pairTasks.add(task);
            // pairTasks is a shared queue, and only the task that brings its size to one starts
            // here. A device that arrives while another is pairing stays in the list.
            doit = manager.pairTasks.size() == 1;
            CasaLog.info(manager + "performPair m_pairs.size=" + manager.pairTasks.size() + " doit=" + doit + " device=" + device);
          }
          if (doit) {
            task.start();
          }
        }
        // Returning here skips the picker, even when canPair refuses the device.
        return;
      } else {
        // After posting the notice, execution falls through to clearing the pairing and opening
        // the picker.
        Utils.postDelayed(Casa.instance, new ShowInvalidDeviceRunnable(manager), 10);
      }
    } // connecting

    // Clear current device
    manager.clearPairing();

    SelectNetworkListener listener = new SelectNetworkListener(device);
    ViewGroup parent = container.container;
    Rect sz = BasePage.pageSize(320, 500);
    String listenerTag = NetworkPickerPage.class.getName();
    BasePage page = BasePage.createPage(listenerTag, manager, parent, sz);
    UI.showPage(page, "showNetworks", true, true);
    // The cast relies on create returning a NetworkPickerPage for this class name.
    NetworkPickerPage selectNet = (NetworkPickerPage) page;
    selectNet.networkListener = listener;
    selectNet.setTitleAndCallback(Utils.getString(Casa.instance, R.string.found_selectNetwork), new PairingSelectCallback(manager, device, container));
  }

  public NetworkPairCallback(PairingPage manager, Device device, FoundDeviceView container, Network network) {
    this.manager = manager;
    this.device = device;
    this.container = container;
    this.network = network;
  }
}
