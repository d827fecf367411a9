/*
 * Applies a scene edited elsewhere back to the scene edit page; a null result changes nothing, and
 * any other result marks the page modified.
 */
package app.ui.handlers;

import app.model.Scene;

public final class DeviceResultListener implements SceneEditPage.SceneCallback
{
    public final SceneEditPage page;
    public final Scene item;

    @Override
    public final void onResult(Scene result)
    {
    	SceneEditPage host = page;
    	Scene scene = item;
    	
        if (null != result)
        {
            // A zero delay rebuilds the returned scene's rule in place; a nonzero delay copies the
            // result into the list item this listener holds.
            if (result.delay == 0)
            {
                result.buildRule();
                host.modified = true;
            }
            else
            {
            	scene.updateFrom(result);
                host.modified = true;
            }
        }
    }

	public DeviceResultListener(SceneEditPage host, Scene listItem)
	{
		page = host;
		item = listItem;
	}

}
