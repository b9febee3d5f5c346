/*
 * cache is one process-wide HashMap with no locking, so callers on different threads must
 * coordinate their writes. hostKeywords lists package and installer extensions, and pathKeywords
 * lists archive, document, media and image extensions, all lowercase with a leading dot.
 */
package app.update;

import android.content.Context;
import android.widget.Toast;

import java.util.HashMap;

/**
 * Network helpers: a message to the user, the display names already found for download links,
 * and the keywords that end a download's display name.
 */
public final class NetworkUtil {
    public static HashMap<String, String> cache = new HashMap<>();
    public static final String[] hostKeywords = {".apk", ".ipa", ".exe", ".dmg", ".deb"};
    public static final String[] pathKeywords = {".zip", ".rar", ".7z", ".tar", ".gz", ".pdf",
            ".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx", ".txt", ".mp3", ".mp4", ".avi",
            ".jpg", ".png"};

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
