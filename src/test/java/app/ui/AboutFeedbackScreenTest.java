/*
 * Drives the app's screens against the test server: the About page loads its content from the
 * server, and feedback sent from the app can be fetched back through the diagnostics dialog by its
 * id.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.TextView;

import app.ui.handlers.AboutFragment;
import app.ui.handlers.FeedbackPage;
import app.ui.handlers.MoreFragment;

import org.junit.Test;

public class AboutFeedbackScreenTest extends ScreenTestCase {
    @Test
    public void aboutShowsTheServersPage() {
        tap(openMore(), "about");
        AboutFragment about = (AboutFragment) top();
        String url = shadowOf(about.webView).getLastLoadedUrl();
        // The About URL is the server's address with "/about/?l=" and a parameter value after it.
        assertTrue(url, url.startsWith(server.url() + "/about/?l="));
        assertTrue(about.isBackAllowed());
    }

    @Test
    public void feedbackIsSentAndDiagnosticsAreLoadedById() throws Exception {
        MoreFragment more = openMore();
        tap(more, "feedback");
        FeedbackPage feedback = (FeedbackPage) top();
        feedback.messageField.setText("The lamp in the hall blinks.");
        tap(feedback, "send");
        await(() -> server.feedback.size() == 1);
        // The server has one entry, stored under key 1 rather than at list index 0.
        assertEquals("The lamp in the hall blinks.", server.feedback.get(1).getString("message"));

        await(() -> top() != feedback);
        // Once sending is done the page closes and its progress dialog is cleared.
        assertNull(feedback.progressDialog);
        tap(openMore(), "diagnostics");
        // Diagnostics asks for an id, and entering 1 fetches the feedback just sent.
        answer("1", DialogInterface.BUTTON_NEUTRAL);
        await(() -> dialog().findViewById(android.R.id.message) != null
                && ((TextView) dialog().findViewById(android.R.id.message)).getText().toString().contains("blinks"));
    }
}
