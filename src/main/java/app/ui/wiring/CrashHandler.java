/*
 * Handles uncaught exceptions: it logs the error, then writes a timestamped report with version,
 * build time, thread and stack trace to a "crash" file in the data directory. When a "gw" file
 * exists there, it schedules a restart of the Casa activity five seconds later and finishes the
 * current one. Finally it hands the exception to the handler passed into the constructor, or
 * finishes and exits when there is none.
 */
package app.ui.wiring;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import veldenia.ambi.ui.Casa;

import app.util.CasaLog;
import app.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Calendar;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public final Thread.UncaughtExceptionHandler defaultHandler;
    public final AppCompatActivity activity;
    public final Application application;
    public final Casa casa;

    public CrashHandler(Casa casa, Thread.UncaughtExceptionHandler h) {
        this.casa = casa;
        defaultHandler = h;
        activity = casa;
        application = casa.getApplication();
    }

    @Override
    public void uncaughtException(Thread t, Throwable ex) {
        CasaLog.error("uncaughtException thread=" + t + " ex=" + ex, ex);

        // The report is built in memory and written in one call. Any failure while saving is
        // logged and swallowed, so the restart and delegation below still run.
        try {
            File file = new File(casa.domain.getDataDir(), "crash");
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            PrintStream out = new PrintStream(stream);
            out.append(Calendar.getInstance().getTime().toString());
            out.append(": uncaught exception version=").append(casa.getVersionName()).append(" buildtime=").append(Utils.getBuildTime())
                    .append(" thread=").append(String.valueOf(t)).append(" ex=").append(String.valueOf(ex));
            out.append('\n');
            ex.printStackTrace(out);
            out.flush();
            Utils.writeFile(file, stream.toByteArray());
        } catch (Throwable e) {
            CasaLog.error("saveCrash " + e, e);
        }

        if (activity != null && application != null) {
            if (new File(casa.domain.getDataDir(), "gw").exists()) {
                final Intent intent = new Intent(activity, Casa.class);
                // These flags start the restarted activity in a new task and clear the old back
                // stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                final PendingIntent pend = PendingIntent.getActivity(application.getBaseContext(), 0, intent, intent.getFlags());
                final AlarmManager mgr = (AlarmManager) application.getBaseContext().getSystemService(Context.ALARM_SERVICE);
                // RTC uses wall-clock time and does not wake the device, so the restart fires 5000
                // ms from now or later if the device is asleep.
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 5000, pend);

                activity.finish();
            }
        }

        // The previous handler gets the exception only after the report is saved and any restart
        // alarm is set.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, ex);
        }
        else {
            if (activity != null) {
                activity.finish();
            }
            // The process exits with status 0 once the activity is finished.
            System.exit(0);
        }
    }
}
