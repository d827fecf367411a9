/*
 * On a successful state result, opens the network control options page for the upgrade page's
 * network and gives it a copy of that network's control settings to edit. Nothing happens on
 * failure or when UI.checkAccess returns true. The options page is created under the upgrade
 * page's parent and shown before its network and options fields are filled in.
 */
package app.ui.handlers;

import android.view.View;

import veldenia.ambi.pages.UI;
import veldenia.ambi.ui.Casa;

import app.ble.gateway.core.StateCallback;
import app.model.ControlSettings;
import app.model.DaySchedule;
import app.model.NetworkSettings;

public final class NetworkOptionsOpener implements StateCallback
{
    public final UpgradePage page;
    
    public NetworkOptionsOpener(UpgradePage page)
    {
        this.page = page;
    }
    
    @Override
    public final void onResult(boolean success)
    {
        UpgradePage page = this.page;
        
        if (!success)
            return;

        if (UI.checkAccess(page.network, page, new View(Casa.instance), 3))
            return;

        BasePage hostPage = page.parentPage;
        String className = ControlOptionsPage.class.getName();
        View optionsOpener = null;
        
        BasePage optionsHolder = BasePage.createPage(className, hostPage, optionsOpener, null);
        
        UI.showPage(optionsHolder, "NetworkControlOptionsPage", true, true);
        ControlOptionsPage options = (ControlOptionsPage)optionsHolder;

        options.network = page.network;
        
        // With no network, the page stays open but its options field is not assigned.
        if (options.network == null)
            return;

        NetworkSettings settings = options.network.getSettings();

        ControlSettings option;
        
        if (settings != null)
            option = settings.control;
        else
            option = null;
            
        // Fields are copied into a new object so the options page edits a separate
        // ControlSettings, not the one held in the network settings.
        if (option != null)
        {
            ControlSettings optionCopy = new ControlSettings();
            
            optionCopy.controlMode = option.controlMode;
            
            optionCopy.primaryEnabled = option.primaryEnabled;
            optionCopy.secondaryEnabled = option.secondaryEnabled;
            optionCopy.primaryTimeout = option.primaryTimeout;
            optionCopy.secondaryTimeout = option.secondaryTimeout;
            optionCopy.tertiaryTimeout = option.tertiaryTimeout;
            optionCopy.quaternaryTimeout = option.quaternaryTimeout;
            optionCopy.extendedEnabled = option.extendedEnabled;

            int idx = 0;
        
            // Walks the copy's own schedule list and reads the original at the same index, so the
            // original must hold at least as many day schedules as a new ControlSettings starts
            // with.
            for (DaySchedule schedule : optionCopy.daySchedules)
            {
                DaySchedule originalSchedule = option.daySchedules.get(idx);
        
                schedule.dayTimeout = originalSchedule.dayTimeout;
                schedule.nightTimeout = originalSchedule.nightTimeout;
                schedule.dayStart = originalSchedule.dayStart;
                schedule.dayEnd = originalSchedule.dayEnd;
        
                ++idx;
            }

            option = optionCopy;
        }
        else
            option = new ControlSettings();

        // Without settings or control settings, the page gets a freshly constructed
        // ControlSettings.
        options.options = option;
    }
}
