/*
 * Timer task that keeps a CloudStream's wires alive. With no wires it closes a stream whose socket
 * has been idle for over 4000 ms; otherwise it updates the wires and, while connected, sends a
 * ping message on every fifteenth run.
 */
package app.gateway.wire;

import veldenia.ambi.gateway.remote.CloudStream;

import app.util.CasaLog;

import java.util.TimerTask;

public class KeepAliveTask extends TimerTask {
    public final CloudStream stream;

    @Override
    public void run() {
        CloudStream stream2 = this.stream;
        // A null timer means the stream's timer is gone, so the run does nothing.
        if (stream2.timer != null) {
            if (stream2.wires.isEmpty()) {
                synchronized (stream2) {
                    if (stream2.socket != null && System.currentTimeMillis() - stream2.lastActivityTime > 4000) {
                        CasaLog.info(stream2 + " checkWires closing no wires");
                        stream2.close();
                    }
                }
                return;
            }
            stream2.updateWires();
            if (!stream2.isConnected()) {
                return;
            }
            int i = stream2.pingCounter + 1;
            stream2.pingCounter = i;
            if (i % 15 == 0) {
                CasaLog.info(stream2 + " PING");
                Message2 message2 = new Message2();
                message2.setMethod("ping");
                stream2.send(message2);
            }
        }
    }

    public KeepAliveTask(CloudStream gw) {
        this.stream = gw;
    }
}
