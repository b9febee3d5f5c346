package app.files;

import android.content.Context;

import java.io.FileInputStream;
import java.io.File;
import java.io.InputStream;

/** Tells a file's type from its first bytes. */
public final class FileTypeDetector {
    public final Context context;

    public FileTypeDetector(Context context) {
        this.context = context;
    }

    /** png, jpg, gif, webp, pdf or zip by the file's signature; bin for anything else. */
    public static String detectExtension(File file) {
        byte[] head = new byte[12];
        int length;
        try (InputStream in = new FileInputStream(file)) {
            length = in.read(head);
        } catch (Exception e) {
            return "bin";
        }
        String text = length > 0 ? new String(head, 0, length, java.nio.charset.StandardCharsets.ISO_8859_1) : "";
        if (text.startsWith("\u0089PNG")) return "png";
        if (text.startsWith("\u00ff\u00d8\u00ff")) return "jpg";
        if (text.startsWith("GIF8")) return "gif";
        if (text.startsWith("RIFF") && text.startsWith("WEBP", 8)) return "webp";
        if (text.startsWith("%PDF")) return "pdf";
        if (text.startsWith("PK\u0003\u0004")) return "zip";
        return "bin";
    }
}
