package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;

import app.ui.handlers.BasePage;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

import veldenia.tridonic.R;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.util.Utils$2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import android.graphics.drawable.Drawable;
import androidx.core.content.ContextCompat;

/**
 * The app's shared static helpers.
 */
public final class Utils {
    public static final byte[] EMPTY_BYTES = new byte[0];
    public static final String[] EMPTY_STRING_ARRAY = new String[0];

    private Utils() {
    }

    /**
     * Writes value big-endian into the four bytes of buffer starting at offset.
     */
    public static void writeInt(byte[] buffer, int offset, int value) {
        buffer[offset] = (byte) (value >> 24);
        buffer[offset + 1] = (byte) (value >> 16);
        buffer[offset + 2] = (byte) (value >> 8);
        buffer[offset + 3] = (byte) value;
    }

    /**
     * Writes data to file, replacing what it held.
     */
    public static void writeFile(File file, byte[] data) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    /**
     * When the installed build was last updated.
     */
    public static String getBuildTime() {
        try {
            return new Date(Casa.instance.getPackageManager().getPackageInfo(Casa.instance.getPackageName(), 0).lastUpdateTime).toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Set while one of the app's prompts is up; each prompt's buttons clear it.
     */
    public static boolean dialogShowing;

    public static String emptyIfNull(String text) {
        return text != null ? text : "";
    }

    public static boolean isNotEmpty(String text) {
        return text != null && !text.isEmpty();
    }

    /**
     * True when text holds something other than whitespace.
     */
    public static boolean hasText(String text) {
        return text != null && !text.trim().isEmpty();
    }

    /**
     * An id of 0 or less, or a missing context or resource, gives null.
     */
    public static String getString(Context context, int id) {
        if (context == null || id <= 0) {
            return null;
        }
        try {
            return context.getString(id);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /**
     * Looks the string up by its resource name; fallback when there is none.
     */
    public static String getStringByKey(Context context, String key, String fallback) {
        if (context == null || key == null || key.isEmpty()) {
            return fallback;
        }
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return id > 0 ? context.getString(id) : fallback;
    }

    public static String formatString(Context context, int id, Object... args) {
        return context.getString(id, args);
    }

    /**
     * The unit count as shown under a scene or group.
     */
    public static String formatUnits(Context context, int count) {
        return context.getResources().getQuantityString(R.plurals.units_count, count, count);
    }

    /**
     * NaN gives fallback; any other value is held within min..max.
     */
    public static float clamp(float value, float min, float max, float fallback) {
        if (Float.isNaN(value)) {
            return fallback;
        }
        return Math.max(min, Math.min(max, value));
    }

    public static float clamp01(float value) {
        return clamp(value, 0.0f, 1.0f, 0.0f);
    }

    public static byte[] clone(byte[] data) {
        return data != null ? data.clone() : null;
    }

    public static byte[] randomBytes(int count) {
        byte[] data = new byte[count];
        new SecureRandom().nextBytes(data);
        return data;
    }

    /**
     * Lower-case hex, two digits a byte; null gives null.
     */
    public static String toHex(byte[] data) {
        if (data == null) {
            return null;
        }
        StringBuilder b = new StringBuilder(data.length * 2);
        for (byte v : data) {
            b.append(Character.forDigit((v >> 4) & 0xF, 16)).append(Character.forDigit(v & 0xF, 16));
        }
        return b.toString();
    }

    /**
     * Null, an odd length or a non-hex digit gives null.
     */
    public static byte[] hexToBytes(String hex) {
        if (hex == null || hex.length() % 2 != 0) {
            return null;
        }
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            int hi = Character.digit(hex.charAt(i * 2), 16);
            int lo = Character.digit(hex.charAt(i * 2 + 1), 16);
            if (hi < 0 || lo < 0) {
                return null;
            }
            data[i] = (byte) ((hi << 4) | lo);
        }
        return data;
    }

    public static String toUnsignedString(long value) {
        return Long.toUnsignedString(value);
    }

    /**
     * The low count bits of value, highest first; with group set, a separator goes between
     * nibbles (none when separator is 0). For example (5, 4, true, ' ') gives "0101".
     */
    public static String toBitString(long value, int count, boolean group, char separator) {
        StringBuilder b = new StringBuilder(count + count / 4);
        for (int i = count - 1; i >= 0; i--) {
            b.append(((value >> i) & 1) != 0 ? '1' : '0');
            if (group && separator != 0 && i > 0 && i % 4 == 0) {
                b.append(separator);
            }
        }
        return b.toString();
    }

    /**
     * JSONObject.NULL stands in for null, so the key is kept.
     */
    public static Object toJsonValue(String text) {
        return text != null ? text : JSONObject.NULL;
    }

    public static <T> List<T> copyOf(List<T> list) {
        return new ArrayList<>(list);
    }

    /**
     * With ordered, both lists hold equal items in the same order; otherwise each item of a is
     * found in b. Sizes must match either way.
     */
    public static <T> boolean sameItems(List<T> a, List<T> b, boolean ordered) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null || a.size() != b.size()) {
            return false;
        }
        return ordered ? a.equals(b) : b.containsAll(a);
    }

    /**
     * All the stream's bytes; no stream (an error reply without a body) gives null.
     */
    public static byte[] readAll(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * A missing or unreadable file gives null.
     */
    public static byte[] readFile(File file) {
        if (!file.isFile()) {
            return null;
        }
        try {
            return readAll(new FileInputStream(file));
        } catch (IOException e) {
            CasaLog.error("readFile " + file + ": " + e, e);
            return null;
        }
    }

    /**
     * Writes the object as UTF-8 text, creating the folder first; a failure is only logged.
     */
    public static boolean writeJson(File file, JSONObject json) {
        try {
            File dir = file.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                CasaLog.info("writeJson: failed to make dirs " + dir);
            }
            writeFile(file, json.toString().getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            CasaLog.error("writeJson " + file + ": " + e, e);
            return false;
        }
    }

    /**
     * A missing, unreadable or malformed file gives null.
     */
    public static JSONObject readJson(File file) {
        byte[] data = readFile(file);
        if (data == null) {
            return null;
        }
        try {
            return new JSONObject(new String(data, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            CasaLog.error("readJson " + file + ": " + e, e);
            return null;
        }
    }

    public static boolean delete(File file) {
        return file != null && file.delete();
    }

    /**
     * An id of -1 leaves out the title, message or button; a given text wins over its id.
     */
    public static AlertDialog.Builder createDialog(Context context, int titleId, String title, int messageId, String message, int positiveId, DialogInterface.OnClickListener positive, int negativeId, DialogInterface.OnClickListener negative) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        } else if (titleId != -1) {
            builder.setTitle(titleId);
        }
        if (message != null && !message.isEmpty()) {
            builder.setMessage(message);
        } else if (messageId != -1) {
            builder.setMessage(messageId);
        }
        if (positiveId != -1) {
            builder.setPositiveButton(positiveId, positive);
        }
        if (negativeId != -1) {
            builder.setNegativeButton(negativeId, negative);
        }
        return builder;
    }

    /**
     * Shows the prompt on the UI thread and marks a prompt as up. tag names it in the log.
     */
    public static DialogHandle showDialog(Activity activity, String tag, AlertDialog.Builder builder, boolean cancelable) {
        dialogShowing = true;
        CasaLog.info("showDialog " + tag);
        builder.setCancelable(cancelable);
        DialogHandle handle = new DialogHandle();
        activity.runOnUiThread(() -> {
            if (!handle.dismissed) {
                handle.dialog = builder.show();
                if (handle.dismissed) {
                    handle.dialog.dismiss();
                }
            }
        });
        return handle;
    }

    /**
     * A shown dialog, kept to dismiss it later.
     */
    public static class DialogHandle {
        public Dialog dialog;
        volatile boolean dismissed;
    }

    /**
     * A popup shown over a page.
     */
    public static class Popup extends DialogHandle {
    }

    /**
     * A task that runs once after a delay unless cancelTimeout comes first.
     */
    public static class Timeout {
        public final android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
        public Runnable task;
    }

    public static Timeout startTimeout(Runnable task, long delay) {
        Timeout timeout = new Timeout();
        timeout.task = task;
        timeout.handler.postDelayed(task, delay);
        return timeout;
    }

    public static void cancelTimeout(Timeout timeout) {
        timeout.handler.removeCallbacks(timeout.task);
    }

    public static void dismissDialog(DialogHandle handle) {
        if (handle != null) {
            handle.dismissed = true;
        }
        if (handle != null && handle.dialog != null && handle.dialog.isShowing()) {
            handle.dialog.dismiss();
        }
    }

    public static void dismiss(Popup popup) {
        dismissDialog(popup);
        dialogShowing = false;
    }

    /**
     * Closes the popup a page shows.
     */
    public static void dismissPopup(Casa casa, Popup popup, BasePage page) {
        dismiss(popup);
        if (page != null && page.popup == popup) {
            page.popup = null;
        }
    }

    /**
     * A dialog with a spinning indicator and the message; null message shows the indicator alone.
     */
    public static DialogHandle showProgress(Casa casa, String message) {
        AlertDialog.Builder builder = createDialog(casa, -1, null, -1, message, -1, null, -1, null);
        builder.setView(casa.getLayoutInflater().inflate(R.layout.dialog_activity, null));
        return showDialog(casa, "progress", builder, false);
    }

    public static void showDialog(Activity activity, String tag, int titleId, int messageId, int positiveId, DialogInterface.OnClickListener positive, int negativeId, DialogInterface.OnClickListener negative) {
        showDialog(activity, tag, createDialog(activity, titleId, null, messageId, null, positiveId, positive, negativeId, negative), false);
    }

    public static void showDialog(Activity activity, String tag, String title, String message, int positiveId, DialogInterface.OnClickListener positive, int negativeId, DialogInterface.OnClickListener negative) {
        showDialog(activity, tag, createDialog(activity, -1, title, -1, message, positiveId, positive, negativeId, negative), false);
    }

    /**
     * Leaves page: the page shown before it comes back, or the main screen when none is left.
     */
    public static void navigate(Casa casa, BasePage parent, BasePage page) {
        hideKeyboard(page != null ? page.getView() : null, casa, parent);
        FragmentManager manager = casa.getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        } else {
            casa.ui.showMain();
        }
    }

    /**
     * Sets the page's action bar and content again, if its view exists.
     */
    public static void refreshPage(BasePage page) {
        if (page.getView() != null) {
            page.setupDialogButtons(false);
            page.setupViews();
        }
    }

    /**
     * Builds the page's view anew.
     */
    public static void recreatePage(BasePage page) {
        if (page.isAdded()) {
            // Two transactions: in one, the fragment manager would skip the pair.
            page.getParentFragmentManager().beginTransaction().detach(page).commit();
            page.getParentFragmentManager().beginTransaction().attach(page).commit();
        }
    }

    public static void showKeyboard(Activity activity, EditText editText) {
        editText.requestFocus();
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    public static void hideKeyboard(View view, Casa casa, BasePage page) {
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) casa.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0, new Utils$2(new android.os.Handler(android.os.Looper.getMainLooper()), null));
        }
    }

    public static int dp(Context context, float value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    /**
     * A horizontal row of the given height in dp, and top margin in dp, for settings lists.
     */
    public static LinearLayout createRow(Context context, int height, int margin) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(context, height));
        params.topMargin = dp(context, margin);
        row.setLayoutParams(params);
        row.setBackgroundColor(getColor(context, R.color.white));
        return row;
    }

    public static View newDivider(Context context) {
        View divider = new View(context);
        divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        divider.setBackgroundColor(getColor(context, R.color.listtext));
        return divider;
    }

    public static View newSpacer(Context context) {
        View spacer = new View(context);
        spacer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(context, 24)));
        return spacer;
    }

    public static void invalidateLayout(Casa casa, View view) {
        view.requestLayout();
        view.invalidate();
    }

    /**
     * Tint of the check mark on the selected row of a list.
     */
    public static final ColorFilter checkTint = new PorterDuffColorFilter(0xFF2E7D32, PorterDuff.Mode.SRC_ATOP);

    /**
     * Greys the image out, or shows it as it is.
     */
    public static void setDimmed(Casa casa, ImageView view, boolean dimmed) {
        view.setAlpha(dimmed ? 0.4f : 1f);
    }

    public static String getPluralString(Context context, int resId, int count) {
        return context.getResources().getQuantityString(resId, count, count);
    }

    /**
     * The number in text, or -1 when it holds none.
     */
    public static int parseId(String text, int radix) {
        try {
            return Integer.parseInt(text.trim(), radix);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Runs the change handler on the UI thread, once the change is in.
     */
    public static void postChange(Runnable handler, Casa casa, BasePage parent) {
        casa.runOnUiThread(handler);
    }

    public static void finishPage(BasePage page) {
        navigate(Casa.instance, page.parentPage, page);
    }

    /**
     * A scroll view with a vertical list to put rows in; without content it shows the layout.
     */
    public static View createView(Casa casa, android.view.LayoutInflater inflater, ViewGroup parent, int emptyLayout, boolean hasContent) {
        android.widget.ScrollView scroller = new android.widget.ScrollView(casa);
        if (hasContent) {
            LinearLayout list = new LinearLayout(casa);
            list.setOrientation(LinearLayout.VERTICAL);
            scroller.addView(list);
        } else {
            scroller.addView(inflater.inflate(emptyLayout, scroller, false));
        }
        return scroller;
    }

    /**
     * The item a drag carries: its local state.
     */
    public static Object getDragItem(Casa casa, android.view.DragEvent event) {
        return event.getLocalState();
    }

    /**
     * Scrolls the scroll view (at bounds, on screen) by margin when y comes within margin of its top
     * or bottom.
     */
    public static void autoScroll(android.widget.ScrollView view, android.graphics.Rect bounds, int y, int margin) {
        if (y < bounds.top + margin) {
            view.smoothScrollBy(0, -margin);
        } else if (y > bounds.bottom - margin) {
            view.smoothScrollBy(0, margin);
        }
    }

    public static boolean startDragAndDrop(Casa casa, View view, android.content.ClipData data, View.DragShadowBuilder shadow, Object localState, int flags) {
        return view.startDragAndDrop(data, shadow, localState, flags);
    }

    public static String formatVersion(int version) {
        return String.valueOf(version);
    }

    public static void showDialog(Activity activity, String tag, int messageId, int positiveId, DialogInterface.OnClickListener positive, int negativeId, DialogInterface.OnClickListener negative) {
        showDialog(activity, tag, createDialog(activity, -1, null, messageId, null, positiveId, positive, negativeId, negative), false);
    }

    public static int getColor(Context context, int resId) {
        return ContextCompat.getColor(context, resId);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    public static String trim(CharSequence text) {
        return text != null ? text.toString().trim() : null;
    }

    /**
     * Runs the task on the activity's UI thread after the delay (ms).
     */
    public static void postDelayed(Casa casa, Runnable task, long delay) {
        new android.os.Handler(casa.getMainLooper()).postDelayed(task, delay);
    }

    /**
     * Big-endian unsigned value of count bytes from offset; bytes past the end count as 0.
     */
    public static long readUnsigned(byte[] data, int offset, int count) {
        long value = 0;
        for (int i = offset; i < offset + count; i++) {
            value = (value << 8) | (data != null && i < data.length ? data[i] & 0xFF : 0);
        }
        return value;
    }

    /**
     * The first count bytes (fewer when data is shorter); null gives null.
     */
    public static byte[] copyFrom(byte[] data, int count) {
        return data != null ? java.util.Arrays.copyOf(data, Math.min(count, data.length)) : null;
    }

    public static String formatBytes(byte[] data) {
        return data != null ? data.length + " bytes: " + toHex(data) : "null";
    }

    /**
     * The 13-digit decimal GTIN.
     */
    public static String formatGtin(long gtin) {
        return String.format(java.util.Locale.US, "%013d", gtin);
    }

    public static String join(String separator, List<?> items) {
        StringBuilder b = new StringBuilder();
        for (Object item : items) {
            if (b.length() > 0) {
                b.append(separator);
            }
            b.append(item);
        }
        return b.toString();
    }

    public static String nullIfEmpty(String text) {
        return text != null && !text.isEmpty() ? text : null;
    }

    public static void postDelayed(android.os.Handler handler, Runnable task, long delay) {
        handler.postDelayed(task, delay);
    }

    /**
     * Reverses length bytes of data from offset on, in place.
     */
    public static void reverseRange(byte[] data, int offset, int length) {
        for (int i = offset, j = offset + length - 1; i < j; i++, j--) {
            byte b = data[i];
            data[i] = data[j];
            data[j] = b;
        }
    }

    /**
     * The 32-bit sum of length bytes of data from offset on, added to start.
     */
    public static int checksum(int start, byte[] data, int offset, int length) {
        for (int i = offset; i < offset + length; i++) {
            start += data[i] & 0xFF;
        }
        return start;
    }

    public static String toHexString(long value) {
        return Long.toHexString(value);
    }

    /**
     * Numbers as they are, text as hex (the form toHexString writes); anything else gives fallback.
     */
    public static long toLong(Object value, long fallback) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return value instanceof String ? Long.parseUnsignedLong((String) value, 16) : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
