/*
 * Copies a new level from a value control into the fixture page's level state, marks the page
 * dirty and applies the level.
 */
package app.ui.handlers;

public final class FixtureLevelListener implements ValueListener
{
    public final FixturePage page;

    @Override
    public final void onValueChanged(int level)
    {
    	FixturePage host = page;
        host.levelState.level = level;
        host.dirty = true;
        host.applyLevel();
    }


	public FixtureLevelListener(FixturePage host)
	{
		page = host;
	}

}
