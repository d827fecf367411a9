/*
 * String and StringBuilder helpers that join text with ints, objects, chars and parser positions,
 * plus two arithmetic helpers and wrappers that log the result through CasaLog or
 * android.util.Log. Every method is static and holds no state. The StringBuilder variants append
 * into the builder the caller passes in, so that builder keeps the added text after the call
 * returns.
 */
package app.log.format;

import android.util.Log;

import androidx.fragment.app.Fragment;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;

import app.util.CasaLog;

public class LogMessages {
    public static String joinWithInt(String s1, int value, String suffix) {
        return s1 + value + suffix;
    }

    public static StringBuilder newBuilderWithObject(String str, Object e, String str2) {
        return new StringBuilder().append(str).append(e).append(str2);
    }

    /**
     * Shifts f by f2, scales by f3, then adds f4; for example (5 - 1) * 2 + 3 = 11.
     */
    public static float scaleOffset(float f, float f2, float f3, float f4) {
        return (f - f2) * f3 + f4;
    }

    public static String joinWithObject(String str, Fragment value, String str2) {
        return str + value + str2;
    }

    /**
     * Uses integer math: the product is formed first and can overflow int before the division, and
     * the division truncates toward zero. For example (7 * 3) / 2 + 1 = 21 / 2 + 1 = 11.
     */
    public static int scaleInt(int x, int y, int divisor, int z) {
        return ((x * y) / divisor) + z;
    }

    public static String concat(String left, String a) {
        return left + a;
    }

    public static String concatWithObject(String left, Object a) {
        return left + a;
    }

    /**
     * The caller's builder is changed in place, and the returned string is a snapshot of its whole
     * contents, not only the appended part.
     */
    public static String appendIntString(StringBuilder str, int value, String suffix) {
        str.append(value);
        str.append(suffix);
        return str.toString();
    }

    public static String appendTwo(StringBuilder str, String a, String b) {
        str.append(a);
        str.append(b);
        return str.toString();
    }

    public static String appendThree(StringBuilder str, String a, String b, String c) {
        str.append(a);
        str.append(b);
        str.append(c);
        return str.toString();
    }

    /**
     * The exception is joined to the message through its toString(), and cause is passed
     * separately to CasaLog.error as the throwable.
     */
    public static void logException(String message, Exception e, Exception cause) {
        CasaLog.error(message + e, cause);
    }

    public static void logJsonError(String message, JSONException e, JSONException cause) {
        CasaLog.error(message + e, cause);
    }

    public static String concat3(String a, String b, String c) {
        return a + b + c;
    }

    /**
     * Throws NullPointerException when e2 is null, because getClass() is called on it.
     */
    public static String appendClassName(Object e2, StringBuilder b) {
        b.append(e2.getClass().getName());
        return b.toString();
    }

    /**
     * The parser's position description goes before the suffix, so the text reads as a location
     * followed by the caller's detail.
     */
    public static String appendPosition(XmlPullParser parser, StringBuilder b, String suffix) {
        b.append(parser.getPositionDescription());
        b.append(suffix);
        return b.toString();
    }

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder().append(text);
    }

    public static StringBuilder newBuilderOf3(String left, String middle, String right) {
        StringBuilder builder = new StringBuilder();
        builder.append(left);
        builder.append(middle);
        builder.append(right);
        return builder;
    }

    /**
     * Logs the builder's full contents at info level, including any text it held before this call.
     */
    public static void logBuilderInt(StringBuilder str, int value) {
        str.append(value);
        CasaLog.info(str.toString());
    }

    public static void logBuilder(StringBuilder str, String text) {
        str.append(text);
        CasaLog.info(str.toString());
    }

    /**
     * Writes a warning under the caller's tag rather than through CasaLog.
     */
    public static void logWarning(StringBuilder builder, String a, String b, String tag) {
        builder.append(a);
        builder.append(b);
        Log.w(tag, builder.toString());
    }

    /**
     * Unlike the other builder helpers, this returns nothing, so the caller reads the text from
     * the builder it passed in.
     */
    public static void appendAll(StringBuilder builder, String a, String b, String c, String d) {
        builder.append(a);
        builder.append(b);
        builder.append(c);
        builder.append(d);
    }

    public static void warnAppended(StringBuilder builder, String a, String b, String c, String tag) {
        builder.append(a);
        builder.append(b);
        builder.append(c);
        Log.w(tag, builder.toString());
    }

    /**
     * The capacity only sizes the builder up front; the text grows past it as needed. For example
     * (8, "id=", 42) gives "id=42".
     */
    public static String buildWithCapacity(int capacity, String text, int number) {
        return new StringBuilder(capacity).append(text).append(number).toString();
    }

    public static String buildWithCapacity5(int capacity, String text, int number, String text2, int number2) {
        return new StringBuilder(capacity)
                .append(text)
                .append(number)
                .append(text2)
                .append(number2)
                .toString();
    }

    public static String concatChar(String text, char c) {
        return text + c;
    }

    public static String concatInt(String s1, int i) {
        return s1 + i;
    }
}
