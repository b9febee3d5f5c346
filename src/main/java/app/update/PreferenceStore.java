/*
 * A single process-wide Hashtable; its methods are synchronized, and it rejects null keys and
 * values.
 */
package app.update;

import java.util.Hashtable;

/** Preferences kept in memory beside SharedPreferences. */
public final class PreferenceStore {
    public static final Hashtable<String, String> values = new Hashtable<>();
}
