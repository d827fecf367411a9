/*
 * Receives a boolean state result and reloads the upgrade page only when it reports true; a false
 * result leaves the page as it is.
 */
package app.ui.handlers;

import app.ble.gateway.core.StateCallback;

public final class ConditionalRefresher implements StateCallback
{
    public final UpgradePage page;
    
    public ConditionalRefresher(UpgradePage page)
    {
        this.page = page;
    }
    
    @Override
    public final void onResult(boolean initialized)
    {
        UpgradePage page = this.page;
        
        if (initialized)
            page.reload();
    }
}
