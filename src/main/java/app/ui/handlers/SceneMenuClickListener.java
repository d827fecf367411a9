/*
 * Handles a tap on a cloud menu entry whose index is stored as the view's tag. It first attaches
 * the owning page. Tags outside the connector's menu range are ignored. Index 2 opens a name
 * dialog prefilled with the connector's current scene name and hands the typed text to
 * ConfirmClickListener on OK. Every other valid index is passed to the connector's menu handler,
 * after which the activity menu is rebuilt.
 */
package app.ui.handlers;

import android.view.View;
import android.widget.EditText;

import app.cloud.callback.ConfirmClickListener;
import app.util.Utils;
import veldenia.ambi.gateway.cloud.CloudConnector;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

public final class SceneMenuClickListener implements View.OnClickListener {
    public final PageBase owner;

    @Override // View.OnClickListener
    public final void onClick(View view) {
        BasePage owner = this.owner;
        
        // The page is attached before the tag is checked, so even an out-of-range tap attaches it.
        Utils.attachToPage(Casa.instance, owner.container, owner);

        Integer     tag       = (Integer)view.getTag();
        int         tagValue  = (int)tag;
        CloudConnector  cloudConnector = Casa.instance.cloudConnector;

        // With three menu items, tags 0 to 2 pass, while 3 or -1 fall through and do nothing.
        if (tagValue >= 0 && tagValue < cloudConnector.menuItems.length) {
            // index 2 lets the user enter a server by hand
            if (tagValue == 2) {
                View            customView  = cloudConnector.activity.getLayoutInflater().inflate(R.layout.dialog_scene_name, null);
                EditText editText  = (EditText)
                        customView.findViewById(R.id.scene_name);

                // The field is prefilled only when a scene name exists; otherwise it stays empty.
                if (cloudConnector.getSceneName() != null) {
                    editText.setText(cloudConnector.getSceneName());
                }

                Utils.showKeyboard(cloudConnector.activity, editText);

                // OK passes the connector and the edit field to ConfirmClickListener, which reads
                // the text on confirmation; Cancel has no listener and only closes the dialog.
                f.b.c.g_2.a ok = Utils.createDialog(
                        cloudConnector.activity
                        , -1
                        , null
                        , -1
                        , "Enter server"
                        , R.string.btn_ok
                        , new ConfirmClickListener(cloudConnector, editText)
                        , R.string.btn_cancel
                        , null);

                        ok.a.q = customView;

                Utils.showDialog(cloudConnector.activity, "sceneName", ok, true);

            } else {
                Object  userData = null;
                boolean showDialog = true;
                // These items carry no user data and ask the connector to show its dialog.
                cloudConnector.onMenuItem(tagValue, userData, showDialog);
                // The menu is invalidated after the item is handled, so it is rebuilt to match the
                // connector's new state.
                cloudConnector.activity.invalidateMenu();
            }

        }

    }

    public SceneMenuClickListener(PageBase owner) {
        this.owner = owner;
    }

}
