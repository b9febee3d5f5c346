/*
 * isLoggable is true only for negative states. log writes a warning tagged with the source's
 * simple class name, formatted in the English locale.
 */
package config;

import android.util.Log;

import java.util.Locale;

/** Logging rules of the download engine. */
public final class AppConfig {
    /** A finished state (completed, stopped or failed) ends the task. */
    public static boolean isLoggable(int state) {
        return state < 0;
    }

    public static void log(Object source, String format, Object[] args) {
        Log.w(source.getClass().getSimpleName(), String.format(Locale.ENGLISH, format, args));
    }
}
