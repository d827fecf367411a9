/*
 * Sets a list's selection on the UI thread by posting itself through casa.runOnUiThread on the
 * first call.
 */
package app.util;

import android.widget.AbsListView;

import veldenia.ambi.ui.Casa;

public final class ListSelectionRunnable implements Runnable {
    public final AbsListView listView;
    public final int position;
    public final Casa casa;
    public boolean posted;

    public ListSelectionRunnable(AbsListView listView, int position, Casa casa)
    {
        this.listView = listView;
        this.position = position;
        this.casa = casa;
    }

    /**
     * The first call only flags and posts; the posted run then selects the position, skipping a
     * null list.
     */
    public void run()
    {
        if (posted)
        {
            if (listView != null)
                listView.setSelection(position);
        }
        else
        {
            posted = true;
            casa.runOnUiThread(this);
        }
    }
}
