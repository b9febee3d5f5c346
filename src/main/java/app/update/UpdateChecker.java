/*
 * Checks a remote XML descriptor and, when the published version differs from the installed
 * versionCode, shows a non-cancelable dialog on the thread that runs it. Unless force is set,
 * run() first returns early when a stored preference string equals today's date. It then downloads
 * the URL into memory and parses it with DOCTYPE declarations refused. It reads four elements and
 * passes two of them to the dialog's button listeners. Preference, element and prefix names are
 * produced at run time through decode followed by StringDecoder.decodeText.
 */
package app.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import app.browser.BrowserActivity;
import app.browser.StringDecoder;
import app.ui.DialogClickListener2;
import app.web.browser.R;
import app.webview.ClickHandler;

public final class UpdateChecker implements Runnable {

    /**
     * When true, run() skips the stored-date comparison and always downloads.
     */
    public final boolean force;
    public final BrowserActivity context;
    /**
     * Address of the XML descriptor that run() fetches.
     */
    public final String url;

    public UpdateChecker(boolean force, BrowserActivity context, String url) {
        this.force = force;
        this.context = context;
        this.url = url;
        empty();
    }

    public static String  empty   () { return ""; }

    /**
     * Base64-decodes the input, keeps one piece of the split text and turns each escaped \' into a
     * plain quote. Any exception, such as invalid Base64 or too few pieces, returns the input
     * unchanged.
     */
    public static String  decode   (String encoded) {
        String decoded;
        try {
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            Resources.getSystem();
            String text = new String(bytes);
            empty();
            pad("", "");
            String[] parts = text.split("");
            Collections.emptySet();
            decoded = parts[1];
        } catch (Exception e) {
            empty();
            return encoded;
        }
        System.nanoTime();
        empty();
        empty();
        pad("'", "'");
        decoded = (String) decoded.replace("\\'", "'");
        Looper.getMainLooper();
        empty();
        Executors.defaultThreadFactory();
        empty();
        pad("\n", "\n");
        decoded = (String) decoded.replace("", "\n");
        SystemClock.elapsedRealtime();
        empty();
        pad("", "");
        empty();
        pad("", "");
        decoded = (String) decoded.replace("", "");
        Calendar.getInstance();
        empty();
        return (String) decoded;
    }

    public static void  pad(String first, String second) { }

    @Override
    public  void run() {
        Context activity = context;
        boolean forced = force;
        empty();
        System.nanoTime();
        if (!forced) {
            empty();
            SystemClock.elapsedRealtime();
            // The stored value is compared with DateFormat's default-style date in the default
            // locale, so a value written in another format never matches and the download goes
            // ahead.
            SharedPreferences preferences = activity.getSharedPreferences(StringDecoder.decodeText(decode("")), Context.MODE_PRIVATE);
            empty();
            pad("", "");
            // skip the check when the stored date is today
            if (preferences.getString(StringDecoder.decodeText(decode("")), "")
                    .equals(DateFormat.getDateInstance().format(new Date()))) {
                empty();
                return;
            }
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        String response = "";
        download: {
            try {
                URL address;
                HttpURLConnection connection;
                byte[] chunk;
                InputStream input;
                int count;
                // download the update descriptor
                address = new URL(url);
                connection = (HttpURLConnection) address.openConnection();
                input = connection.getInputStream();
                // The buffer is reused for every read, and only the count bytes actually read are
                // written. A read of -1 marks end of stream.
                chunk = new byte[1024];
                count = input.read(chunk);
                while (count != -1) {
                    buffer.write(chunk, 0,
                           count);
                    count = input.read(chunk);
                }
                input.close();
                connection.disconnect();
            } catch (Exception e) {
                // a failed download leaves the response empty
                break download;
            }
            // ByteArrayOutputStream.toString decodes with the platform default charset.
            response = buffer.toString();
            empty();
            pad("", "");
            // When the body begins with the decoded prefix, exactly one leading character is
            // dropped before the tag check.
            response = response.startsWith(StringDecoder.decodeText(decode(""))) ? response.substring(1) : response;
        }
        empty();
        pad("", "");
        String versionTag = StringDecoder.decodeText(decode(""));
        // A body that lacks the version tag text, including the empty body left by a failed
        // download, is never parsed, so no dialog appears.
        if (response.contains(versionTag)) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // Refusing DOCTYPE declarations keeps the parser from resolving DTDs or external
                // entities. Parsers that do not know this feature throw, and the catch just
                // continues.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (Exception e) {
                // the parser does not support this feature
            }
            factory.setExpandEntityReferences(false);
            try {
                DocumentBuilder builder = factory.newDocumentBuilder();
                InputSource source = new InputSource();
                source.setCharacterStream(new StringReader(response));
                Document document = builder.parse(source);
                // getElementsByTagName(...).item(0) is null when the element is absent. The
                // resulting NullPointerException lands in the outer catch, so a descriptor missing
                // any of the four elements shows nothing.
                String latestVersion = document.getElementsByTagName(versionTag).item(0).getTextContent().trim();
                empty();
                pad("", "");
                // Only this argument is lower-cased. The others keep their case and are just
                // trimmed.
                String dismissArgument = document.getElementsByTagName(StringDecoder.decodeText(decode("")))
                        .item(0).getTextContent().toLowerCase().trim();
                empty();
                pad("", "");
                String details = document.getElementsByTagName(StringDecoder.decodeText(decode("")))
                        .item(0).getTextContent().trim();
                empty();
                pad("", "");
                String clickArgument = document.getElementsByTagName(StringDecoder.decodeText(decode("")))
                        .item(0).getTextContent().trim();
                StringBuilder installed = new StringBuilder().append("");
                // Stays 0 if the package lookup fails, so the comparison then uses "0".
                long versionCode = 0L;
                try {
                    versionCode = activity.getApplicationContext().getPackageManager()
                            .getPackageInfo(activity.getPackageName(), 0).versionCode;
                } catch (Exception e) {
                    // keep 0 when the package info is unavailable
                }
                // show the dialog when the installed version differs from the published one
                if (!installed.append(versionCode).toString().equals(latestVersion)) {
                    // Gives this thread its own Looper so the dialog can be created and shown
                    // here. Looper.prepare throws on a thread that already has one, and that
                    // exception is only printed below.
                    Looper.prepare();
                    AlertDialog dialog = new AlertDialog.Builder(activity).create();
                    empty();
                    pad("", "");
                    dialog.setTitle(StringDecoder.decodeText(decode("")));
                    empty();
                    Calendar.getInstance();
                    dialog.setMessage(StringDecoder.decodeText(decode(""))
                            + details);
                    // The OK button receives this checker and the click argument, and Cancel
                    // receives the lower-cased dismiss argument.
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.ok), new ClickHandler(this, clickArgument, 1));
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.cancel), new DialogClickListener2(2, dismissArgument));
                    dialog.setCancelable(false);
                    dialog.setOnKeyListener(new DialogKeyListener(0));
                    dialog.show();
                    // Blocks this thread and dispatches the dialog's events until the looper is
                    // quit. Nothing after it in run() executes until then.
                    Looper.loop();
                }
            } catch (Exception e) {
                // Parse, lookup and dialog failures are only printed, so the check ends without a
                // dialog.
                e.printStackTrace();
            }
        }
        empty();
    }

}
