/*
 * A Robolectric shadow: isInAndroidSdk = false lets it stand in for a class outside the Android
 * SDK, and its @Implementation method replaces the static needDownload that has the same
 * parameters.
 */
package app.browser;

import android.content.Context;

import com.tencent.smtt.sdk.TbsDownloader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Tests have no network and no X5 core: the TBS SDK is not let look for a core to download. Its
 * download thread outlives a test and, with the next test's preferences, locked the main thread.
 */
@Implements(value = TbsDownloader.class, isInAndroidSdk = false)
public class NoX5CoreDownload {
    @Implementation
    protected static boolean needDownload(Context context, boolean a, boolean b, boolean c,
            TbsDownloader.TbsDownloaderCallback callback) {
        // Returning false tells the caller that no core is needed, and the callback is never
        // called.
        return false;
    }
}
