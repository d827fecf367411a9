package app.ui.handlers;

import app.ble.gateway.core.StateCallback;

/**
 * Reloads the setup page only after a true result; false leaves it unchanged.
 */
public final class ConditionalRefresher implements StateCallback
{
    public final NetworkSetupPage page;
    
    public ConditionalRefresher(NetworkSetupPage page)
    {
        this.page = page;
    }
    
    @Override
    public final void onResult(boolean initialized)
    {
        NetworkSetupPage page = this.page;
        
        if (initialized)
            page.reload();
    }
}
