/*
 * Keeps the running Application in instance once onCreate has run, together with two static flags
 * shared by full-screen video code.
 */
package app.browser;

import android.app.Application;

/** The application: keeps itself and the full-screen video's orientation flags. */
public class CoreApplication extends Application {
    public static CoreApplication instance;
    /** Full-screen video shows in portrait. */
    public static boolean portraitVideo;
    /** A full-screen video has set the flag. */
    public static boolean initialized;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
