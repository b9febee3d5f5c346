/*
 * Builds the address from the absolute path and accepts any file, whereas androidx maps configured
 * roots and rejects other files.
 */
package androidx.core.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Stand-in for androidx.core's FileProvider: the content address of a file, as
 * content://authority/path. No provider serves it here.
 */
public class FileProvider {
    public static Uri getUriForFile(Context context, String authority, File file) {
        return new Uri.Builder().scheme("content").authority(authority)
                .path(file.getAbsolutePath()).build();
    }
}
