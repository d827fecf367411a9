package veldenia.ambi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dagger.android.AndroidInjection;

import app.util.CasaLog;
import app.util.DocumentDirectoryProvider;
import veldenia.ambi.ui.Casa;

import java.io.File;

/**
 * After the device boots, starts the app again when this phone runs as a network's gateway (a "gw"
 * file in the document folder, as the crash handler's restart checks).
 */
public class MyBroadcastReceiver extends BroadcastReceiver {
    public DocumentDirectoryProvider documentDirectoryProvider;

    @Override
    public void onReceive(Context context, Intent intent) {
        AndroidInjection.inject(this, context);
        if (new File(documentDirectoryProvider.getDocumentDirectory(context), "gw").exists()) {
            CasaLog.info("boot: gateway mode, starting");
            Intent start = new Intent(context, Casa.class);
            start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(start);
        }
    }
}
