/*
 * Captures a feedback page with a key, label and enabled flag, and for each reported level and
 * JSON payload runs a FeedbackInfoRunnable with all of them on the UI thread, so notifyValue can
 * be called from any thread.
 */
package app.ui.handlers;

import veldenia.ambi.ui.Casa;

import org.json.JSONObject;

public final class ValueNotifier
{
    public final FeedbackPage host;
    public final String key;
    public final String label;
    public final boolean enabled;
    
    public ValueNotifier(FeedbackPage host, String key, String label, boolean enabled)
    {
        this.host = host;
        this.key = key;
        this.label = label;
        this.enabled = enabled;
    }
    
    public final void notifyValue(float level, JSONObject sumoData)
    {
        FeedbackPage host = this.host;
        String key = this.key;
        String label = this.label;
        boolean enabled = this.enabled;
        
        Casa.instance.runOnUiThread(new FeedbackInfoRunnable(host, level, sumoData, key, label, enabled));
    }
}
