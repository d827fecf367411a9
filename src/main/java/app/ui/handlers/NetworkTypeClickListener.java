/*
 * Handles a pick on the network type page: it navigates back from that page. If the type read from
 * the tapped view's tag differs from the upgrade page's current type, it stores it and relabels
 * it. It then updates views and buttons and posts a change.
 */
package app.ui.handlers;

import android.view.View;

import veldenia.ambi.ui.Casa;

import app.model.FirmwareGrade;
import app.model.KeyStore;
import app.model.NetworkType;
import app.util.CasaLog;
import app.util.Utils;

public final class NetworkTypeClickListener implements View.OnClickListener
{
    public final NetworkTypePage page;

    @Override
    public final void onClick(View view)
    {
        NetworkTypePage host = page;
        // Each option view must carry its NetworkType as tag; any other tag type throws
        // ClassCastException.
        NetworkType type = (NetworkType)view.getTag();
        
        Utils.navigate(Casa.instance, host.parentPage, host);
        UpgradePage navigator = host.navigator;
        CasaLog.info(navigator + " setNetworkType " + type + " was " + navigator.networkType);
        // Tapping the current type still navigates back but marks nothing modified.
        if (type != navigator.networkType)
        {
            navigator.modified = true;
            navigator.networkType = type;
            navigator.networkTypeLabel.setText(UpgradePage.networkTypeName(Casa.instance, type));
            // Only the extended firmware grade pushes the type into the network config, and only
            // when a config exists.
            if (navigator.firmwareGrade == FirmwareGrade.FirmwareGradeExtended)
            {
                KeyStore config = navigator.networkConfig;
                if (config != null)
                    config.updateNetworkType(navigator.networkType);
            }
            navigator.updateViews();
            navigator.updateButtons();
            Utils.postChange(navigator.changeHandler, Casa.instance, navigator.parentPage);
        }
    }


    public NetworkTypeClickListener(NetworkTypePage host){
    	
    	page = host;
    }

}
