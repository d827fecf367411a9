/*
 * Reloads or retries the upgrade page's fixture list. With reload set, it rebuilds the list from
 * the network's units and finishes the refresh. Otherwise it counts a retry and then either
 * schedules another or aborts.
 */
package app.ui.handlers;

import app.model.SensorState;
import app.model.Unit;
import app.util.CasaLog;

public final class RefreshFixturesTask implements Runnable
{
    public final UpgradePage page;
    public final boolean installUpgrade;

    @Override
    public final void run()
    {
    	UpgradePage host = page;
    	
        if (installUpgrade)
        {
        	host.retryCount = 0;
            int fixtureCount = host.fixtureStrings.size();
            // The selected entry is captured before clearing so the selection can be checked after
            // the rebuild.
            SensorState selected = (host.selectedIndex < fixtureCount) ? host.fixtureStrings.get(host.selectedIndex) : null;
            
            host.fixtureStrings.clear();
            
            host.step = UpgradePage.Step.UpgradeStepRefreshFixtures;
            
            for (Unit u : host.network.getUnits())
            {
                host.addFixtureIds(u.fixtureId);
            }
            
            // The selection resets to 0 when the count changed or a different entry now sits at
            // the old index.
            if (fixtureCount != host.fixtureStrings.size() || (selected != null && host.fixtureStrings.get(host.selectedIndex) != selected))
                host.selectedIndex = 0;

            CasaLog.info(host + "refreshFixtures " + host.fixtureStrings.size() + " " + host.selectedIndex);
            host.finishRefresh();
        }
        else
        {
            // The post-increment compares the old count: values 0 to 3 schedule a retry, so after
            // four retries the fifth failure aborts.
            if (host.retryCount++ <= 3)
            	host.scheduleRetry();
            else
            	host.abortRefresh();
        }
    }

	public RefreshFixturesTask(UpgradePage host, boolean reload) {
		
		page = host;
		installUpgrade = reload;
	}

}
