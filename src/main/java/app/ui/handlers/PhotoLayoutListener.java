/*
 * A one-shot layout listener for the photo page's wrapper: on its first layout change it
 * unregisters itself and posts a SwapChildrenRunnable through the shared event handler to reorder
 * and reveal the wrapper.
 */
package app.ui.handlers;

import android.view.View;
import android.widget.LinearLayout;

import app.model.EventPoster;

public class PhotoLayoutListener implements View.OnLayoutChangeListener
{
    public final PhotoEditPage page;
    public final LinearLayout layout;
    
    public PhotoLayoutListener(PhotoEditPage page, LinearLayout layout)
    {
        this.page = page;
        this.layout = layout;
    }
    
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
    {
        this.layout.removeOnLayoutChangeListener(this);
        
        SwapChildrenRunnable task = new SwapChildrenRunnable(this);
        EventPoster.handler.post(task);
    }
}
