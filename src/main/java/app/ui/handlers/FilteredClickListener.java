/*
 * Wraps a network picker's click handling with a filter: a click is forwarded only when the view's
 * tag is a Network the filter accepts, while null views and other tags are dropped.
 */
package app.ui.handlers;

import android.view.View;

import app.model.Network;

public final class FilteredClickListener implements android.view.View.OnClickListener
{
    public final NetworkPickerPage target;
    public final NetworkFilter filter;
    
    public FilteredClickListener(NetworkPickerPage target, NetworkFilter filter)
    {
        this.target = target;
        this.filter = filter;
    }
    
    @Override
    public final void onClick(View v)
    {
        NetworkPickerPage target = this.target;
        NetworkFilter filter = this.filter;

        if (v != null && v.getTag() instanceof Network && filter.accept((Network)v.getTag()))
            target.onClick(v);
    }
}
