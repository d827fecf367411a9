/*
 * Passes one boolean to each element of a list, cast to BooleanCallback, in iteration order; it is
 * a Runnable so that it can be posted.
 */
package app.model;

import java.util.Iterator;
import java.util.List;

public final class ListNotifier implements Runnable {
    public final List listeners;
    public final boolean flag;

    public ListNotifier(List listeners, boolean flag) {
        this.listeners = listeners;
        this.flag = flag;
    }

    @Override public final void run() {
        List list = listeners;
        boolean busy = flag;
        Iterator it = list.iterator();
        while (it.hasNext()) {
            ((BooleanCallback) it.next()).onResult(busy);
        }
    }
}
