/*
 * Outcomes reported to ResultCallback; the tasks shown send ResultNoConnection when confirmation
 * is declined.
 */
package app.cloud.callback;

public enum ResultCode {

    ResultFailed,
    ResultUnauthorized,
    ResultForbidden,
    ResultNotFound,
    ResultNoConnection,
    ResultOk
}
