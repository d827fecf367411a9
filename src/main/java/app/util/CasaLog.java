/*
 * Static logging helper that writes to Android's Log under the tag CASA and puts a description of
 * the calling thread in front of each message. Every method does nothing unless enabled is set,
 * and enabled starts as false.
 */
package app.util;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class CasaLog {
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS ");

    public static boolean enabled = false;

    public static void error(String message, Throwable throwable) {
        if (enabled) {
            Log.e("CASA", threadTag() + message, throwable);
        }
    }

    public static void info(String message) {
        if (enabled) {
            Log.i("CASA", threadTag() + message);
        }
    }

    public static void debug(String message) {
        if (enabled) {
            Log.d("CASA", threadTag() + message);
        }
    }

    public static void infoWithTime(String message) {
        if (enabled) {
            String time;
            // SimpleDateFormat is not thread-safe, so the shared formatter is locked while it
            // formats.
            synchronized (timeFormat) {
                time = timeFormat.format(new Date());
            }
            // info adds the thread tag in front, so the line reads (thread=...)HH:mm:ss.SSS
            // message.
            info(time + message);
        }
    }

    public static String threadTag() {

        return "(thread=" + Thread.currentThread() + ')';
    }


}
