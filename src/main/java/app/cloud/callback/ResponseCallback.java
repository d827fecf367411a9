/*
 * HttpRequest calls it with status 200 or 204 and a parsed JSON value, a String or raw bytes.
 */
package app.cloud.callback;

public interface ResponseCallback {

    void onResponse(int status, Object payload);
}
