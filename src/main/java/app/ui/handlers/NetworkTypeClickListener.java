package app.ui.handlers;

import android.view.View;

import veldenia.ambi.ui.Casa;

import app.model.FirmwareGrade;
import app.ui.model.NetworkConfig;
import app.model.NetworkType;
import app.ui.util.AppLog;
import app.ui.util.AppUtils;

public final class NetworkTypeClickListener implements View.OnClickListener
{
    public final NetworkTypePage page;

    @Override
    public final void onClick(View view)
    {
        NetworkTypePage host = page;
        // The clicked view's tag must be a NetworkType.
        NetworkType type = (NetworkType)view.getTag();
        
        // Navigates back first, then updates the settings page left underneath.
        AppUtils.navigateBack(Casa.INSTANCE, host.parent, host);
        NetworkSettingsPage navigator = host.navigator;
        AppLog.info(navigator + " setNetworkType " + type + " was " + navigator.networkType);
        // Picking the current type changes nothing and posts no change.
        if (type != navigator.networkType)
        {
            navigator.modified = true;
            navigator.networkType = type;
            navigator.networkTypeLabel.setText(NetworkSettingsPage.networkTypeName(Casa.INSTANCE, type));
            // Only extended firmware has a network config to adjust, and that config may be null.
            if (navigator.firmwareGrade == FirmwareGrade.FirmwareGradeExtended)
            {
                NetworkConfig config = navigator.networkConfig;
                if (config != null)
                    config.applyNetworkType(navigator.networkType);
            }
            navigator.updateViews();
            navigator.updateButtons();
            AppUtils.postChange(navigator.changeHandler, Casa.INSTANCE, navigator.parent);
        }
    }


    public NetworkTypeClickListener(NetworkTypePage host){
    	
    	page = host;
    }

}
