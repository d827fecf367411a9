/*
 * Applies a login result when run. On ResultOk the result is taken as the new token, the token and
 * account name are stored on the domain, and Utils.onLoggedIn is called with the page. Any other
 * code shows "Login failed" on the page.
 */
package app.ui.handlers;

import app.cloud.callback.ResultCode;
import app.util.Utils;
import veldenia.ambi.model.Domain;
import veldenia.ambi.ui.Casa;

import java.util.Objects;

public final class LoginResultRunnable implements Runnable {
    public final BasePage page;
    public final ResultCode code;
    public final Object result;
    public final String username;

    @Override
    public final void run(){
        BasePage pageBase = this.page;
        ResultCode resultCode = this.code;
        Object resultObj = this.result;
        String user = this.username;
        Objects.requireNonNull(pageBase);
        if (resultCode == ResultCode.ResultOk){
            Domain domain = Casa.instance.domain;
            // On success the result object must be a String, or this cast throws.
            String newToken = (String)resultObj;
            String oldToken = domain.token;
            byte[] byteTable = Utils.byteTable;
            // Each field is persisted only when it changed, so a repeat login with the same token
            // and user writes nothing.
            if (!Objects.equals(newToken, oldToken)){
                domain.token = newToken;
                domain.persist();
            }
            // The domain is read again here, so persist() runs twice when both the token and the
            // account change.
            Domain account = Casa.instance.domain;
            if (!Objects.equals(user, account.account)){
                account.account = user;
                account.persist();
            }
            Utils.onLoggedIn(pageBase);
            return;
        }
        pageBase.showError("Login failed");
    }

    public LoginResultRunnable(BasePage pageBase, ResultCode resultCode, Object resultObj, String user){
        page = pageBase;
        code = resultCode;
        result = resultObj;
        username = user;
    }
}
