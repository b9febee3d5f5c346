package app.update;

import com.tencent.smtt.sdk.WebChromeClient;

/** A plain X5 chrome client that AppUtils keeps. */
public final class ChromeClient extends WebChromeClient {
}
