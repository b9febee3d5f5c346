/*
 * scanFile hands a saved file to the media scanner, together with the type that getMimeType
 * derives from the file's extension.
 */
package app.core;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.webkit.MimeTypeMap;

import java.io.File;

/** File helpers: a file's MIME type, and recording a saved file in the media store. */
public final class FileUtils {
    public static String getMimeType(File file) {
        String name = file.getName();
        String type = MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
        return type == null ? "*/*" : type;
    }

    public static void scanFile(Context context, File file) {
        // The null callback means completion of the scan is not reported.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()},
                new String[]{getMimeType(file)}, null);
    }
}
