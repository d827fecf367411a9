package app.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.cloud.CloudTestCase;
import app.ui.handlers.BasePage;
import app.ui.handlers.MainFragment;
import app.ui.handlers.MoreFragment;

import org.robolectric.shadows.ShadowDialog;

/**
 * The app started against the cloud stand-in, with steps through its screens: the More tab, taps
 * on rows and action bar buttons, and answers to dialogs.
 */
public abstract class ScreenTestCase extends CloudTestCase {
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public MoreFragment openMore() {
        MainFragment main = (MainFragment) casa.getSupportFragmentManager().findFragmentByTag("MainPage");
        main.navigation.setSelectedItemId(6021);
        idle();
        return (MoreFragment) main.findPage(main.tagFor("MorePage"));
    }

    public BasePage top() {
        return casa.ui.getCurrentPage();
    }

    /**
     * Taps the view with the tag on the page, or the action bar button with it.
     */
    public void tap(BasePage page, Object tag) {
        View view = page.getView().findViewWithTag(tag);
        if (view == null) {
            view = casa.ui.actionBarHost.actionBar.getCustomView().findViewWithTag(tag);
        }
        view.performClick();
        idle();
    }

    public void tapId(BasePage page, int id) {
        page.getView().findViewById(id).performClick();
        idle();
    }

    public AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Types text into the dialog's field and presses its button.
     */
    public void answer(String text, int button) {
        AlertDialog dialog = dialog();
        if (text != null) {
            ((EditText) findEdit(dialog.getWindow().getDecorView())).setText(text);
        }
        dialog.getButton(button).performClick();
        idle();
    }

    public void confirm() {
        answer(null, DialogInterface.BUTTON_POSITIVE);
    }

    public static View findEdit(View view) {
        if (view instanceof EditText) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findEdit(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
