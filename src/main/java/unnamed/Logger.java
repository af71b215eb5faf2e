/*
 * Static wrappers over android.util.Log: d and debug both log at debug level, e at error level and
 * info at info level, each passing the caller's tag through.
 */
package unnamed;

import android.util.Log;

/**
 * Logging onto android.util.Log with the caller's tag.
 */
public class Logger {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }
}
