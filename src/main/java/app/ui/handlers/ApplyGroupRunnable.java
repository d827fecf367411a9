/*
 * Finishes the network edit flow when show is true, and does nothing when it is false. It makes
 * sure the page has a network, creating and registering one if needed. It ties the page's bridge
 * and that network to each other and applies the entered name. It then leaves the edit page and
 * opens the network page.
 */
package app.ui.handlers;

import app.hue.HueBridge;
import app.model.FirmwareGrade;
import app.model.Network;
import app.util.Utils;
import veldenia.ambi.ui.Casa;

import java.util.Objects;

public final class ApplyGroupRunnable implements Runnable {
    public final NetworkEditPage    owner;
    public final boolean            show;
    public final String             sceneName;

    @Override // Runnable
    public final void run() {
        NetworkEditPage owner     = this.owner;
        boolean         show      = this.show;
        String          sceneName = this.sceneName;

        if (show) {
            owner.showLoading();
            owner.contentView.setAlpha(0);

            // A new network is given the regular firmware grade and added to the domain before it
            // is used, so every later step sees a registered network.
            if (owner.network == null) {
                Network network = owner.network = Casa.instance.domain.createNetwork();
                network.firmwareGrade = FirmwareGrade.FirmwareGradeRegular;
                Casa.instance.domain.addNetwork(network);
            }

            HueBridge   bridge  = owner.bridge;
            Network     network = owner.network;
            network.setBridgeMac(bridge.macAddress);
            
            // Renaming and change notification happen only when the name differs, so listeners are
            // not notified for an unchanged name, including when both are null.
            if (!Objects.equals(sceneName, network.name)) {
                network.name = sceneName;
                network.notifyChanged();
            }

            // Navigation happens only after the bridge holds the network, so the network page
            // opened next already sees the binding.
            bridge.setNetwork(network);
            Utils.navigate(Casa.instance, owner.parentPage, owner);
            Casa.instance.ui.showNetworkPage(owner.network, true);

        }

    }

    public ApplyGroupRunnable(NetworkEditPage owner, boolean show, String sceneName) {
        this.owner     = owner;
        this.show      = show;
        this.sceneName = sceneName;
    }

}
