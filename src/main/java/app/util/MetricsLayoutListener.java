/*
 * One-shot layout listener that starts a delayed metrics-based scroll task for the grid after its
 * first layout.
 */
package app.util;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.GridView;

import app.model.EventPoster;

import veldenia.ambi.ui.Casa;

public final class MetricsLayoutListener implements View.OnLayoutChangeListener {
    public final GridView gridView;
    public final DisplayMetrics displayMetrics;
    public final Casa casa;

    public MetricsLayoutListener(GridView gridView, DisplayMetrics displayMetrics, Casa casa)
    {
        this.gridView = gridView;
        this.displayMetrics = displayMetrics;
        this.casa = casa;
    }

    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
    {
        // Unregisters before posting, so the 100 ms delayed task is scheduled once even if the
        // grid lays out again before it runs.
        gridView.removeOnLayoutChangeListener(this);
        EventPoster.handler.postDelayed(new CasaUtils.MetricsScrollTask(gridView, displayMetrics, casa), 100L);
    }
}
