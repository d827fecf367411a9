/*
 * Adds a copy of a chosen circadian profile to the page's network when exactly one profile is
 * selected.
 */
package app.ui.handlers;

import java.util.List;

import app.model.CircadianProfile;

public final class SelectedItemListener implements SelectionListener
{
    public final CircadianPage page;
    
    @Override
    public final void onItemsSelected(List objects)
    {
    	CircadianPage host = page;
    	List<Object> selection = objects;
    	
        if (selection != null && selection.size() == 1 && selection.get(0) instanceof CircadianProfile)
        {
        	// The copy is attached to this network and given id 0 and revision 1 before it is
        	// added and the network is marked changed. Selections of zero items, several items or
        	// a non-profile item do nothing.
        	CircadianProfile profile = ((CircadianProfile)selection.get(0)).copy();
            profile.owner = host.network;
            profile.id = 0;
            profile.revision = 1;
            host.network.circadianProfiles.add(profile);
            host.network.markChanged();
            host.refreshAfterAdd();
        }
    }

    public SelectedItemListener(CircadianPage host){
    	
    	page = host;
    }
}
