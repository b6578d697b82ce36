/*
 * Writes messages to logcat through static helpers, mostly under the app's tag, with several names
 * for each level. log(tag, msg) can use another tag. The trace-style helpers and logCode add the
 * calling site, which caller() finds in a fresh stack trace.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

/** The app's logger: every message goes to logcat under one tag. */
public final class Logger2 {
    private static final String TAG = "SleepSounds";

    public static void d(String msg) { Log.d(TAG, msg); }
    public static void i(String msg) { Log.i(TAG, msg); }
    public static void w(String msg) { Log.w(TAG, msg); }
    public static void e(String msg) { Log.e(TAG, msg); }

    public static void debug(String msg) { Log.d(TAG, msg); }
    public static void info(String msg) { Log.i(TAG, msg); }
    /**
     * String.valueOf lets any object be logged; null logs as "null".
     */
    public static void error(Object msg) { Log.e(TAG, String.valueOf(msg)); }

    public static void log(String msg) { Log.d(TAG, msg); }
    /** An empty tag means the app's tag. */
    public static void log(String tag, String msg) { Log.d(TextUtils.isEmpty(tag) ? TAG : tag, msg); }
    public static void logDebug(String msg) { Log.d(TAG, msg); }
    public static void logInfo(String msg) { Log.i(TAG, msg); }
    public static void logWarning(String msg) { Log.w(TAG, msg); }
    public static void logRetry(String msg) { Log.w(TAG, msg); }
    public static void logError(String msg) { Log.e(TAG, msg); }
    public static void logException(String msg) { Log.e(TAG, msg); }
    /**
     * Label and value are joined with no separator, so ("count=", 3) logs "count=3".
     */
    public static void logFormat(String label, Object value) { Log.d(TAG, label + value); }
    /**
     * Logged as a warning, prefixed with the calling site.
     */
    public static void logCode(int code) { Log.w(TAG, caller() + " code: " + code); }
    public static void json(String json) { Log.d(TAG, "json: " + json); }
    public static void logJson(String json) { Log.d(TAG, "json: " + json); }

    // These log the method that called them.
    public static void trace() { Log.d(TAG, caller()); }
    public static void logCaller() { Log.d(TAG, caller()); }
    public static void logClick() { Log.d(TAG, "click " + caller()); }
    public static void logTouch() { Log.d(TAG, "touch " + caller()); }
    public static void logEvent() { Log.d(TAG, "event " + caller()); }
    public static void logOnReceive() { Log.d(TAG, "onReceive " + caller()); }

    /** Class, method and line of the code that called the public method calling this. */
    private static String caller() {
        // Index 0 is caller() itself and 1 the public helper, so 2 is the code that called the
        // helper; called through a further wrapper, it would name that wrapper.
        StackTraceElement e = new Throwable().getStackTrace()[2];
        // Gives text such as "pkg.Screen.onClick:42"; the line is negative when the trace has
        // none.
        return e.getClassName() + "." + e.getMethodName() + ":" + e.getLineNumber();
    }
}
