/*
 * Runnable that shuts down a batch of HTTP requests. Each element of the iterable is cast to
 * HttpRequest, disconnected, and has its running-thread reference cleared.
 */
package app.cloud.callback;

import veldenia.ambi.gateway.cloud.CloudConnector;

import java.util.Iterator;

public final class SessionCloseTask implements Runnable {
    public final Iterable sessions;

    @Override
    public final void run() {
        // disconnect every request and drop its thread reference
        Iterable iterable = sessions;
        int timeout = CloudConnector.DEFAULT_TIMEOUT;
        Iterator iterator = iterable.iterator();
        while (iterator.hasNext()) {
            // Any element that is not an HttpRequest throws ClassCastException and stops the loop.
            HttpRequest request = (HttpRequest) iterator.next();
            request.disconnect();
            request.runningThread = null;
        }
    }

    public SessionCloseTask(Iterable sessions) {
        this.sessions = sessions;
    }
}
