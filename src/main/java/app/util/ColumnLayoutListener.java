/*
 * One-shot layout listener that logs the grid's column count once the grid is laid out. It then
 * either posts a delayed column scroll task or just shows the grid.
 */
package app.util;

import android.view.View;
import android.widget.GridView;

import app.model.EventPoster;

import veldenia.ambi.ui.Casa;

public final class ColumnLayoutListener implements View.OnLayoutChangeListener {
    public final GridView gridView;
    public final Casa casa;
    public final boolean showAfterLayout;

    public ColumnLayoutListener(GridView gridView, Casa casa, boolean showAfterLayout)
    {
        this.gridView = gridView;
        this.casa = casa;
        this.showAfterLayout = showAfterLayout;
    }

    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
    {
        CasaLog.info(this + "columns " + gridView.getNumColumns());
        // With two or more columns the work is deferred 100 ms on the shared handler, and the task
        // receives the show flag to apply later.
        if (gridView.getNumColumns() >= 2)
            EventPoster.handler.postDelayed(new CasaUtils.ColumnScrollTask(casa, gridView, showAfterLayout), 100L);
        else
            gridView.setVisibility(View.VISIBLE);

        // Removed after the first call, so later layout passes do not post the task again.
        gridView.removeOnLayoutChangeListener(this);
    }
}
