/*
 * Keeps the settings as mutable static fields that other classes read when they run.
 * BrowserActivity.onCreate reads useX5, clearClipboard and updateUrl once, so changing them later
 * affects only screens created afterwards. downloadFile is the only method: it decodes Base64 text
 * and writes the bytes to a file.
 */
package app.config;

import android.util.Base64;

import java.io.FileOutputStream;
import java.io.IOException;

/** The app's settings. */
public final class AppConfig {
    /** The page the browser opens with. */
    public static String homeUrl = "https://www.example.com/";
    /** true: pages show in the X5 web view; false: in the system one. */
    public static boolean useX5 = true;
    /** Address of the update descriptor; empty: no update check. */
    public static String updateUrl = "";
    /** Hands page downloads to the system browser instead of the app's own downloader. */
    public static boolean downloadInBrowser = false;
    /** Empties the clipboard every 2 s while the browser runs. */
    public static boolean clearClipboard = false;
    /** Salt of the registration code. */
    public static String registrationSalt = "";
    /** The splash stays until the page has loaded; its skip button does not hide it. */
    public static boolean loadingEnabled = false;
    public static boolean fullScreen = false;
    /** The user agent; empty keeps the engine's. */
    public static String userAgent = "";
    public static boolean cacheEnabled = true;
    /** Status bar colour; empty takes it from the page. */
    public static String statusBarColor = "";
    /** Script run on every finished page; empty runs none. */
    public static String pageScript = "";
    public static boolean skipDefaultScript = false;
    public static boolean appendExtraScript = false;
    /** Comma-separated keywords of links that stay in the app; empty keeps them all. */
    public static String inAppUrlKeywords = "";
    public static boolean longClickMenuEnabled = true;
    /** Full-screen video is refused. */
    public static boolean customViewBlocked = false;
    /** Orientation of full-screen video. */
    public static String orientationMode = "";
    /** Shows the menu popup for 3 s when a video goes full screen. */
    public static boolean popupEnabled = false;

    /** Writes the Base64 payload of a data address to the file at path. */
    public static void downloadFile(String base64, String path) throws IOException {
        // The file is opened, and so created or emptied, before decoding. Base64.decode throws
        // IllegalArgumentException on malformed input, so bad input leaves an empty file, and the
        // stream is still closed by try-with-resources.
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(Base64.decode(base64, Base64.DEFAULT));
        }
    }
}
