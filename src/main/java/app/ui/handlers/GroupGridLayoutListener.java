/*
 * Sizes the group grid once it has been laid out. On the grid's first layout change the listener
 * removes itself and posts a task. That task hops from the EventPoster handler to the UI thread.
 * It then sets a two-column layout scaled to the grid's measured width.
 */
package app.ui.handlers;

import android.view.View;

import app.model.EventPoster;
import app.util.CasaLog;

public class GroupGridLayoutListener implements View.OnLayoutChangeListener
{
    public final TouchDispatcher host;

	@Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
    {
        if (host.groupGrid == v)
        {
            // Removing itself first keeps later layout passes, including those the requestLayout
            // calls below trigger, from scheduling the sizing again.
            host.groupGrid.removeOnLayoutChangeListener(this);

            CasaLog.info("groupgrid w=" + host.groupGrid.getWidth() + " h=" + host.groupGrid.getHeight());

            // first pass re-posts itself on the UI thread, second pass lays out the grid
            Runnable r = new Runnable() {
            	public boolean posted;
            	
    			@Override
    			public void run() {
    				
                    if (posted)
                    {
                        // Either view may be gone by the time the task runs; then nothing is
                        // changed.
                        if ((null != host.groupGrid) && (null != host.container))
                        {
                            int width = host.groupGrid.getWidth();
                            
                            host.groupGrid.setNumColumns(2);
                            // Sizes are fractions of the width split into 88 units: columns 20,
                            // horizontal spacing and side padding 16, vertical spacing 2, top and
                            // bottom padding 10, so 2*20+16+16+16 fills all 88. Example: width 880
                            // gives columns 200, spacing 160, vertical 20, padding 100.
                            int colWidth = Math.round(width * 20f / 88f);
	                        host.groupGrid.setColumnWidth(colWidth);
	                        int h = Math.round(width * 16f / 88f);
	                        host.groupGrid.setHorizontalSpacing(h);
	                        int v = Math.round(width * 2f / 88f);
	                        host.groupGrid.setVerticalSpacing(v);
	                        int paddV = Math.round(width * 10f / 88f);
	                        host.groupGrid.setPadding(h, paddV, h, paddV);
                            host.groupGrid.invalidateViews();
                            host.groupGrid.requestLayout();
                            host.container.requestLayout();
                        }
                    }
                    else
                    {
                    	posted = true;
                    	host.activity.runOnUiThread(this);
                    }

    			}
    			
    		};

    		EventPoster.handler.post(r);

        }
    }
    
    public GroupGridLayoutListener(TouchDispatcher host) {
    	super();
    	this.host = host;
    }

}
