/*
 * Drives FileChooserActivity under Robolectric. Each test makes the page's web chrome client ask
 * for a file, catches the chooser the activity starts for a result, and feeds a result back
 * through the shadow activity. The shared received list collects every value the page's callback
 * gets, so a test can count how many answers arrived. pageAsksForFile must run before any result
 * is fed in, because it returns the intent that receiveResult matches. The tests cover a picked
 * file, a cancel, and the openFileChooser entry that takes a single Uri.
 */
package app.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import app.ui.ChooserClient;
import app.web.browser.R;

/** FileChooserActivity's page picks a file through the GET_CONTENT chooser. */
@RunWith(RobolectricTestRunner.class)
public class FileChooserActivityTest {
    /**
     * Filled by the page's callback, with one entry per answer; a cancel adds a null entry.
     */
    private final List<Uri[]> received = new ArrayList<>();

    private ShadowActivity.IntentForResult pageAsksForFile(FileChooserActivity activity) {
        // received::add stands in for the page's value callback, and the null third argument is
        // passed where the chooser params go.
        activity.webView.getWebChromeClient().onShowFileChooser(activity.webView, received::add, null);
        // getNextStartedActivityForResult removes the intent from the queue, so a second call
        // would not return this chooser again.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // The activity uses request code 0 for this pick, and the result fed back later carries it
        // back.
        assertEquals(0, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // The chooser wraps the actual content request in EXTRA_INTENT, so the action checked
        // below is read from the inner intent.
        Intent content = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(StringDecoder.decodeText(FileChooserActivity.decode("x5xmxInHlsWrxIl4NXJIbk1TVlljZVd4SU5oYm1SeWIybGtMbWx1ZEdWdWRDNWhZM1JwYjI0dVIwVlVYME5QVGxSRlRsUmh4NWJFZzhlWXc3bkVnUT09x5bFq8SJx5hjxIs=")),
                content.getAction());
        return chooser;
    }

    @Test
    public void pickedFileReachesThePageOnce() {
        FileChooserActivity activity = Robolectric.buildActivity(FileChooserActivity.class).setup().get();
        assertSame(activity.findViewById(R.id.chooser_web_view), activity.webView);
        assertTrue(activity.webView.getWebChromeClient() instanceof ChooserClient);

        ShadowActivity.IntentForResult chooser = pageAsksForFile(activity);
        Uri file = Uri.parse("content://files/3");
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
        // Delivering the same result a second time shows that the callback is dropped after its
        // first use: the page still gets exactly one array.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(1, received.size());
        assertArrayEquals(new Uri[]{file}, received.get(0));
    }

    @Test
    public void cancelledPickAnswersThePageWithNull() {
        FileChooserActivity activity = Robolectric.buildActivity(FileChooserActivity.class).setup().get();
        ShadowActivity.IntentForResult chooser = pageAsksForFile(activity);
        // A cancel with no data must still answer the page with null and clear fileCallback, so
        // the next pick starts with no leftover callback.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, received.size());
        assertNull(received.get(0));
        assertNull(activity.fileCallback);
    }

    @Test
    public void olderEnginesChooserGetsThePickedFile() {
        FileChooserActivity activity = Robolectric.buildActivity(FileChooserActivity.class).setup().get();
        List<Uri> picked = new ArrayList<>();
        ((ChooserClient) activity.webView.getWebChromeClient()).openFileChooser(picked::add, "*/*", "");
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        Uri file = Uri.parse("content://files/4");
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(List.of(file), picked);
    }
}
