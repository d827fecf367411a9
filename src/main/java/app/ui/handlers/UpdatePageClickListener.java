/*
 * Dialog click handler that starts an update on a network's gateway. After the access check, it
 * takes the first connected gateway device, builds an UpdateProcess from that device's status,
 * shows a 320 by 440 UpdatePage over the current page and links the page and the process to each
 * other.
 */
package app.ui.handlers;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.View;

import app.core.Device;
import app.ble.gateway.core.UpdateProcess;
import app.model.Network;
import veldenia.ambi.pages.UI;

import java.util.List;

public final class UpdatePageClickListener implements DialogInterface.OnClickListener {
    public final UI ui;
    public final Network model;

    public UpdatePageClickListener(UI ui, Network network) {
        this.ui = ui;
        this.model = network;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        UI ui = this.ui;
        Network network = this.model;
        // The update goes ahead only when checkAccess returns false for the current page.
        if (!UI.checkAccess(network, ui.getCurrentPage(), new View(ui.activity), 11)) {
            List<Device> gateways = network.gateway.getConnectedDevices();
            // A null or empty device list ends the click with no page shown.
            if (gateways != null && !gateways.isEmpty()) {
                Device device = gateways.get(0);
                UpdateProcess updateProcess = new UpdateProcess(device, null, device.getStatus(), false, false);
                BasePage container = ui.getCurrentPage();
                View view = new View(ui.activity);
                Rect createRect = BasePage.pageSize(320, 440);
                BasePage instantiate = BasePage.createPage(UpdatePage.class.getName(), container, view, createRect);
                UI.showPage(instantiate, "UpdatePage", true, true);
                UpdatePage updatePage = (UpdatePage) instantiate;
                // The link is made after showPage, pointing each object at the other.
                updatePage.updateSession = updateProcess;
                updateProcess.controller = updatePage;
            }
        }
    }
}
