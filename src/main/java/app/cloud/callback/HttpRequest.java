/*
 * Performs one HTTP call and hands the outcome to callbacks. A caller sets method, body, session
 * and callbacks, then calls start2. start2 registers the request in the connector's activeRequests
 * and posts it to EventPoster.handler, or starts a new thread when there is no connector. run
 * wraps execute, which opens the connection, limits HTTPS to TLS 1.2 through TlsSocketFactory,
 * sends headers and body, and routes the reply to responseCallback or errorCallback. run's finally
 * block then clears the running marker, drops the connection and calls releaseRequest.
 */
package app.cloud.callback;

import android.net.TrafficStats;

import veldenia.ambi.gateway.cloud.CloudConnector;

import app.model.EventPoster;

import app.log.format.LogMessages;

import app.util.CasaLog;
import app.util.Utils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HttpRequest implements Runnable {

    public final CloudConnector connector;
    public final URL url;
    public HttpURLConnection connection;
    public String contentType;
    public byte[] body;
    public String responseText;
    public String session;
    public String userId;
    public String token;
    public String method;
    public boolean noConnector;    // true, if run without CloudConnector
    public ResponseCallback responseCallback;
    public ErrorCallback errorCallback;
    /**
     * Set by start2 and cleared in run's finally block. While it is non-null, start2 will not
     * queue the request again; after completion the request can be started once more.
     */
    public Runnable runningThread;

    public HttpRequest(URL url, CloudConnector connector) {
        this.url = url;
        this.connector = connector;
        // noConnector is set only here, so it is true exactly when connector is null.
        if (connector == null) {
            this.noConnector = true;
        }
    }

    public final void disconnect() {
        // Works on a local copy so the field is cleared even when disconnect throws; any such
        // Throwable is swallowed.
        final HttpURLConnection connection = this.connection;
        if (connection != null) {
            try {
                connection.disconnect();
            } catch (Throwable e) {
                // ignore
            }
            this.connection = null;
        }
    }

    /**
     * Sets the JSON content type with a zero-length body. execute does not write an empty body, so
     * the request carries the header but no payload.
     */
    public void setEmptyJsonBody() {
        this.body = Utils.EMPTY_BYTES;
        this.contentType = "application/json";
    }

    public void setJsonBody(JSONObject json) {
        // A null object leaves both body and contentType as they were.
        if (json == null) return;
        this.contentType = "application/json";
        try {
            this.body = json.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogMessages.logException("setJsonBody failed with ", e, e);
        }
    }


    /**
     * Wraps the connection's own socket factory so that every socket created through any overload
     * allows only TLSv1.2. Cipher suite queries pass straight to the delegate.
     */
    public static final class TlsSocketFactory extends SSLSocketFactory {

        public final SSLSocketFactory delegate;

        public TlsSocketFactory(SSLSocketFactory delegate) {
            this.delegate = delegate;
        }

        /**
         * Replaces the enabled protocol list with TLSv1.2 alone, then logs what the socket
         * reports. setEnabledProtocols throws if the platform does not support that protocol.
         */
        public static SSLSocket enableTls12(SSLSocket socket) {
            String[] p = new String[1];
            p[0] = "TLSv1.2";
            socket.setEnabledProtocols(p);

            String[] str = socket.getEnabledProtocols();
            for (String s : str) {
                CasaLog.info("enabled " + s);
            }
            return socket;
        }


        // common methods

        @Override
        public Socket createSocket(String host, int port) throws IOException {
            SSLSocket socket = (SSLSocket) delegate.createSocket(host, port);
            return enableTls12(socket);
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
            SSLSocket socket = (SSLSocket) delegate.createSocket(host, port, localHost, localPort);
            return enableTls12(socket);
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            SSLSocket socket = (SSLSocket) delegate.createSocket(host, port);
            return enableTls12(socket);
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
            SSLSocket socket = (SSLSocket) delegate.createSocket(address, port, localAddress, localPort);
            return enableTls12(socket);
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
            SSLSocket s = (SSLSocket) delegate.createSocket(socket, host, port, autoClose);
            return enableTls12(s);
        }

        // delegated methods

        @Override
        public String[] getDefaultCipherSuites() {
            return delegate.getDefaultCipherSuites();
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return delegate.getSupportedCipherSuites();
        }
    }

    public void start2() {
        // A second start while the request is queued or running only logs and does nothing else.
        if (this.runningThread != null) {
            CasaLog.info(LogMessages.newBuilder("request to ").append(url).append(" already running!").toString());
        } else {
            // The request joins activeRequests under that list's lock before it is posted; run
            // calls releaseRequest when it ends.
            if (this.connector != null) {
                synchronized (connector.activeRequests) {
                    connector.activeRequests.add(this);
                }
            }
            this.runningThread = this;

            // Without a connector, a new Thread runs the request. Otherwise it runs when
            // EventPoster.handler processes it, not on a thread of its own.
            if (connector == null) {
                new Thread(runningThread).start();
            } else {
                // run in our app's message loop..
                EventPoster.handler.post(this);
            }
        }
    }

    public final void execute() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        this.connection = connection;

        // If installing the TLS wrapper throws, the error is logged and the request goes on with
        // the original factory.
        if (connection instanceof HttpsURLConnection) {
            try {
                final HttpsURLConnection httpsUrlConnection = (HttpsURLConnection) connection;
                SSLSocketFactory factory = httpsUrlConnection.getSSLSocketFactory();
                final SSLSocketFactory tlsSocketFactory = new TlsSocketFactory(factory);
                httpsUrlConnection.setSSLSocketFactory(tlsSocketFactory);
            } catch (Exception e) {
                LogMessages.logException("sslContext ", e, e);
            }
        }
        // There is no default method, so method must be set before start2.
        connection.setRequestMethod(method);
        connection.setRequestProperty("Content-Type", contentType);
        // The session is sent twice: as the X-Veldenia-Session header and as a JSESSIONID cookie.
        if (session != null) {
            connection.setRequestProperty("X-Veldenia-Session", session);
            connection.setRequestProperty("Cookie", LogMessages.newBuilder("JSESSIONID=").append(session).toString());
        }
        if (userId != null) {
            connection.setRequestProperty("X-Veldenia-User", userId);
        }
        if (token != null) {
            connection.setRequestProperty("X-Veldenia-Token", token);
        }
        // Asking for identity encoding keeps the reply uncompressed for the byte and text handling
        // below.
        connection.setRequestProperty("Accept-Encoding", "identity");
        if (this.connector != null) {
            connection.setRequestProperty("User-Agent", this.connector.domain.appInfo.userAgent());
        }

        // Only a non-empty body switches the connection to output, using fixed-length streaming
        // equal to the byte count.
        if (body != null && body.length > 0) {
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(body.length);
            final OutputStream output = connection.getOutputStream();
            output.write(body);
            output.flush();
        }

        // Status 200 and 204 count as success and read the input stream; every other status reads
        // the error stream.
        final int status = connection.getResponseCode();
        byte[] respBody = Utils.readAll(status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_NO_CONTENT ? connection.getInputStream() : connection.getErrorStream());
        if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_NO_CONTENT) {
            // responseText stays null when the error body is empty, so errorCallback can receive
            // null text.
            if (respBody != null && respBody.length > 0) {
                this.responseText = new String(respBody, 0, respBody.length, StandardCharsets.UTF_8);
            }
            if (errorCallback != null) {
                errorCallback.onError(status, responseText);
            }
        } else {
            // On success, the reply's Content-Type chooses the payload. JSON becomes whatever
            // JSONTokener parses (object, array, string or number). XML or plain text becomes a
            // String. Anything else, including a missing header, stays raw bytes.
            final String contentType = connection.getHeaderField("Content-Type");
            if (contentType != null && contentType.contains("application/json")) {
                try {
                    JSONTokener p = new JSONTokener(new String(respBody, StandardCharsets.UTF_8));
                    if (responseCallback != null) {
                        responseCallback.onResponse(status, p.nextValue());
                    }
                } catch (JSONException e) {
                    // Malformed JSON on a success status goes to errorCallback with that success
                    // status and the parse message.
                    if (errorCallback != null) {
                        errorCallback.onError(status, e.toString());
                    }
                }
            } else if (contentType != null && (contentType.contains("text/xml") || contentType.contains("text/plain"))) {
                if (responseCallback != null) {
                    responseCallback.onResponse(status, new String(respBody, StandardCharsets.UTF_8));
                }
            } else {
                if (responseCallback != null) {
                    responseCallback.onResponse(status, respBody);
                }
            }
        }
    }

    /**
     * Runs on whichever thread start2 chose, and both callbacks fire on that same thread from
     * inside execute. Any Throwable, including one thrown by a callback, lands in the catch below
     * and reaches errorCallback with status -1.
     */
    @Override
    public void run() {
        try {
            // Tags socket traffic from this thread with 1 for TrafficStats accounting.
            TrafficStats.setThreadStatsTag(1);
            execute();
        } catch (Throwable e) {
            // Any failure raises connectionFailed on the connector.
            if (this.connector != null) {
                if (!noConnector) {
                    this.connector.connectionFailed = true;
                }
            }
            CasaLog.error("failed to execute " + this.url, e);
            this.responseText = e.toString();
            if (errorCallback != null) {
                errorCallback.onError(-1, responseText);
            }
        } finally {
            // Cleanup runs after the callbacks have fired, on both success and failure.
            runningThread = null;
            disconnect();
            if (this.connector != null) {
                this.connector.releaseRequest(this);
            }
        }
    }

    /**
     * Stores the session and also copies the signed-in user's session into userId when connector,
     * domain and user are all present. In that case both X-Veldenia-Session and X-Veldenia-User
     * headers are sent.
     */
    public void setSession(String session) {
        this.session = session;
        if (this.connector != null && this.connector.domain != null && this.connector.domain.user != null) {
            this.userId = this.connector.domain.user.session;
        }
    }
}
