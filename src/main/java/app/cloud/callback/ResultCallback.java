/*
 * Receives an outcome code and a payload whose type each caller defines; the payload is often
 * null.
 */
package app.cloud.callback;

public interface ResultCallback {

    void onResult(ResultCode code, Object payload);
}
