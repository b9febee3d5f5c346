/*
 * Joins a folder and a name with the platform's file separator.
 */
package files;

import java.io.File;

/** Path helpers. */
public final class PathUtil {
    public static String join(String folder, String name) {
        return new File(folder, name).getPath();
    }
}
