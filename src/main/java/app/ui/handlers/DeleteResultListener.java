/*
 * Completes an account deletion on the account page: on success it clears the shown user and the
 * domain's account, then shows a success or failure message and dismisses the dialog.
 */
package app.ui.handlers;

import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

import app.cloud.callback.ResultCallback;
import app.cloud.callback.ResultCode;

/**
 * Callback when user delete complete.
 */
public final class DeleteResultListener implements ResultCallback
{
	public final AccountPage page;

	@Override
	public final void onResult(ResultCode result, Object object)
	{
		AccountPage host = page;
		
		// Failure is the default, so any result other than ResultOk reports failure.
		int status = R.string.user_delete_failed;
		if (result == ResultCode.ResultOk)
		{
			host.updateUser(null, false);
			Casa.instance.domain.setAccount(null);
			status = R.string.user_delete_success;
		}
		
		host.showMessage(status);
		host.dismissDialog();
	}

	public DeleteResultListener(AccountPage host)
	{
		page = host;
	}
}
