/*
 * Reorders and reveals the photo page's wrapper once it has been laid out: on the UI thread, two
 * children are swapped so the second comes first, each keeping its measured width and height, and
 * the wrapper is made visible.
 */
package app.ui.handlers;

import android.view.View;

import veldenia.ambi.ui.Casa;

public class SwapChildrenRunnable implements Runnable
{
    public boolean posted;
    public final PhotoLayoutListener listener;
    
    public SwapChildrenRunnable(PhotoLayoutListener listener)
    {
        this.listener = listener;
    }
    
    public void run()
    {
        // The first run only re-posts itself to the UI thread
        if (!this.posted)
        {
            // posted is set before re-posting so the next run takes the swap path.
            this.posted = true;
            
            Casa.instance.runOnUiThread(this);
            return;
        }
        
        // With one child, as when no strip is built, nothing is swapped but the wrapper is still
        // shown.
        if (this.listener.layout.getChildCount() == 2)
        {
            View c = this.listener.layout.getChildAt(0);
            int w = c.getWidth();
            int h = c.getHeight();
            
            View second = this.listener.layout.getChildAt(1);
            int childWidth = second.getWidth();
            int childHeight = second.getHeight();
            
            this.listener.layout.removeAllViews();
            
            this.listener.layout.addView(second, childWidth, childHeight);
            this.listener.layout.addView(c, w, h);
        }
        
        this.listener.layout.setVisibility(View.VISIBLE);
    }
}
