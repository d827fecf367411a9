/*
 * When run, attaches a LayoutChangeListener to the dispatcher's label and then requests a layout,
 * so the listener is in place before that pass. A null label makes the run do nothing.
 */
package app.ui.handlers;

import android.widget.TextView;

public final class LayoutListenerRunnable implements Runnable {
    public final TouchDispatcher dispatcher;

    @Override
    public final void run(){
        TouchDispatcher dispatcher2 = this.dispatcher;
        TextView label = dispatcher2.label;
        if (label != null){
            label.addOnLayoutChangeListener(new LayoutChangeListener(dispatcher2));
            dispatcher2.label.requestLayout();
        }
    }

    public LayoutListenerRunnable(TouchDispatcher dispatcher){ this.dispatcher = dispatcher; }
}
