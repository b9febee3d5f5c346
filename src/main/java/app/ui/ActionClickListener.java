/*
 * Handles clicks for the browser activity, and the action number fixed at construction picks what
 * a click does to the host's views, web views, downloads, orientation or stored settings. Each
 * branch reads or changes the host's public fields directly, so this class depends on the host
 * having created those views before a click arrives. Encoded text is turned into usable strings in
 * two steps: decodeBase64Segment first, then usually StringDecoder.decodeText. The camera branch
 * checks the permission, then the hardware, before starting CameraActivity, and the settings
 * branch writes one value to both the in-memory PreferenceStore and shared preferences before
 * reloading home.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.hardware.Camera;
import android.os.Build;
import android.os.Looper;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.Toast;

import java.util.Hashtable;
import java.util.Locale;

import app.browser.BrowserActivity;
import app.web.browser.R;
import app.browser.StringDecoder;
import app.web.browser.camera.activity.CameraActivity;
import app.browser.touch.TouchWebView;
import download.DownloadController;
import app.permission.PermissionRequester;
import app.update.AppUtils;
import app.update.NetworkUtil;
import app.update.PreferenceStore;

/**
 * One instance is attached per control; the pair of host and action is immutable, so a listener
 * always performs the same branch.
 */
public final class ActionClickListener implements android.view.View.OnClickListener {
   /**
    * Chooses the switch case in onClick; any value outside 0 to 13 falls to default, which shows
    * the error container and loads a page into the system web view.
    */
   public final int action;
   public final BrowserActivity host;

   public ActionClickListener(BrowserActivity host, int action) {
      marker();
      this.action = action;
      this.host = host;
   }

   // Returns the second "aaą"-separated part of the Base64-decoded text, unescaped; the input itself if that fails.
   public static String decodeBase64Segment(String encoded) {
      String segment;
      try {
         // Flag 0 is Base64.DEFAULT; malformed input throws IllegalArgumentException, which the
         // catch turns into returning the input unchanged.
         byte[] bytes = Base64.decode(encoded, 0);
         Runtime.getRuntime();
         String decoded = new String(bytes);
         marker();
         logMarker("aaą", "aaą");
         // split takes a regex, but the separator has no metacharacters, so it splits literally;
         // with no separator present parts has one element and parts[1] throws, again returning
         // the input.
         String[] parts = decoded.split("aaą");
         Resources.getSystem();
         segment = parts[1];
      } catch (Exception e) {
         marker();
         return encoded;
      }

      Looper.getMainLooper();
      marker();
      marker();
      logMarker("'", "'");
      // Unescaping runs in a fixed order: escaped quotes first, then literal backslash-n to
      // newline, then literal backslash-r removed, so "it\\'s\\n\\r" becomes "it's" plus a
      // newline.
      String unquoted = segment.replace("\\'", "'");
      Locale.getDefault();
      marker();
      VelocityTracker.obtain();
      marker();
      logMarker("\n", "\n");
      String withNewlines = unquoted.replace("\\n", "\n");
      ViewConfiguration.getLongPressTimeout();
      marker();
      logMarker("\\r", "\\r");
      marker();
      logMarker("", "");
      String result = withNewlines.replace("\\r", "");
      Looper.getMainLooper();
      marker();
      return result;
   }

   public static void logMarker(String first, String second) {
   }

   public static String marker() {
      return "smlbuumzzae";
   }

   @Override
   public final void onClick(View view) {
      switch (this.action) {
         case 0:
            this.host.errorContainer.setVisibility(View.GONE);
            marker();
            break;
         case 1:
            this.host.leftButton.setEnabled(true);
            this.host.centerButton.setEnabled(false);
            // Cases 1 and 2 both re-enable the left button, disable the center one and stop the
            // download; only case 1 also hides the bottom bar.
            DownloadController.stop();
            this.host.bottomBar.setVisibility(View.GONE);
            marker();
            break;
         case 2:
            this.host.leftButton.setEnabled(true);
            this.host.centerButton.setEnabled(false);
            DownloadController.stop();
            marker();
            break;
         case 3:
            this.host.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            marker();
            break;
         case 4:
            // instanceof is false for null, so a null currentWebView lands in the else branch,
            // whose null check then skips navigation; the type of currentWebView only decides
            // which of the two stored web views is navigated.
            if (this.host.currentWebView instanceof TouchWebView) {
               if (this.host.currentWebView != null && this.host.x5WebView.canGoBack()) {
                  this.host.x5WebView.goBack();
               }
            } else if (this.host.currentWebView != null && this.host.fallbackWebView.canGoBack()) {
               this.host.fallbackWebView.goBack();
            }

            marker();
            break;
         case 5:
            // Same selection as back navigation, applied to forward history.
            if (this.host.currentWebView instanceof TouchWebView) {
               if (this.host.currentWebView != null && this.host.x5WebView.canGoForward()) {
                  this.host.x5WebView.goForward();
               }
            } else if (this.host.currentWebView != null && this.host.fallbackWebView.canGoForward()) {
               this.host.fallbackWebView.goForward();
            }

            marker();
            break;
         case 6:
            this.host.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            marker();
            break;
         case 7:
            // With no null check, this branch takes the fallbackWebView path whenever
            // currentWebView is not a TouchWebView.
            if (this.host.currentWebView instanceof TouchWebView) {
               this.host.x5WebView.reload();
            } else {
               this.host.fallbackWebView.reload();
            }

            marker();
            break;
         case 8:
            // Reloads by loading currentUrl again through the host rather than calling reload on a
            // web view.
            if (this.host.currentWebView != null) {
               this.host.loadUrl(this.host.currentUrl);
            }

            marker();
            break;
         case 9:
            this.host.handleBackPress();
            marker();
            break;
         case 10:
            marker();
            logMarker("x5run4jEj2FhxIV3N3hseElOaHg1YkVnMkZ1WkhKdmFXUXVjR1Z5YldsemMybHZiaTVEUVUxRlVrRmh4NWJFZzhPNnc3ekVndz09YWHEhWHHnMSR", "x5run4jEj2FhxIV3N3hseElOaHg1YkVnMkZ1WkhKdmFXUXVjR1Z5YldsemMybHZiaTVEUVUxRlVrRmh4NWJFZzhPNnc3ekVndz09YWHEhWHHnMSR");
            // A one-element permission array built from an encoded name; the same array is used
            // for both the check and the request.
            String[] permissions = new String[]{StringDecoder.decodeText(decodeBase64Segment("x5run4jEj2FhxIV3N3hseElOaHg1YkVnMkZ1WkhKdmFXUXVjR1Z5YldsemMybHZiaTVEUVUxRlVrRmh4NWJFZzhPNnc3ekVndz09YWHEhWHHnMSR"))};
            // Runtime permission requests exist only from API 23. The request does not block, so
            // the camera is probed only on a tap once the permission is held.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && this.host != null && !AppUtils.checkPermissions(this.host, permissions)) {
               PermissionRequester.requestPermissions(this.host, permissions);
               marker();
               break;
            }

            // Probe the camera by opening it once and releasing it again
            boolean cameraReady = true;
            Camera cam = null;
            try {
               // Camera.open returns null when there is no back-facing camera; that leaves
               // cameraReady true, so only an exception leads to the toast.
               cam = Camera.open();
            } catch (Exception e) {
               cameraReady = false;
            }

            if (cameraReady && cam != null) {
               // The probe handle is released straight away because a camera can be held by only
               // one client, and CameraActivity needs to open it itself.
               cam.release();
            }

            if (cameraReady) {
               this.host.startActivity(new Intent(this.host, CameraActivity.class));
            } else {
               Toast.makeText(this.host, this.host.getString(R.string.camera_not_available), Toast.LENGTH_SHORT).show();
            }

            marker();
            break;
         case 11:
            NetworkUtil.showMessage(this.host, this.host.getString(R.string.retry_initializing));
            marker();
            break;
         case 12:
            // Hides the loading view, then stores a decoded key and value; the value goes through
            // decodeBase64Segment only, without decodeText.
            this.host.loadingContainer.setVisibility(View.GONE);
            Hashtable cache = PreferenceStore.values;
            marker();
            VelocityTracker.obtain();
            String key = StringDecoder.decodeText(decodeBase64Segment("x5xlxIlhYcSFWkdYRWsySEhsc1NEYUdGelFXZHlaV1ZrVEdGM1ljZVd4SVBEdWNlV3hKTT1hYcSFYWXEiw=="));
            marker();
            logMarker("x5bnlVrcXdAZmXN2UTXerWKRaR1nxHMY", "x5bnlVrcXdAZmXN2UTXerWKRaR1nxHMY");
            String value = decodeBase64Segment("x5bnlVrcXdAZmXN2UTXerWKRaR1nxHMY");
            // The in-memory table is updated first so code reading PreferenceStore.values sees the
            // value immediately, before the disk write.
            cache.put(key, value);
            marker();
            logMarker("x5THmMSNYWHEhVltUEVsV0hIbHNTRFkyOXVabWxuWWNlV3hJUER1c1dyeElFPWFhxIVhZsSP", "x5THmMSNYWHEhVltUEVsV0hIbHNTRFkyOXVabWxuWWNlV3hJUER1c1dyeElFPWFhxIVhZsSP");
            SharedPreferences.Editor editor = this.host.getSharedPreferences(StringDecoder.decodeText(decodeBase64Segment("x5THmMSNYWHEhVltUEVsV0hIbHNTRFkyOXVabWxuWWNlV3hJUER1c1dyeElFPWFhxIVhZsSP")), Context.MODE_PRIVATE).edit();
            editor.putString(key, value);
            // commit writes synchronously, so the value is persisted before loadHomeUrl and
            // initSdksAndPermissions run.
            editor.commit();
            this.host.loadHomeUrl();
            this.host.initSdksAndPermissions();
            marker();
            break;
         case 13: {
            // Case 13 and default do the same steps, showing the error container and loading a
            // decoded address into systemWebView; they differ only in the encoded string.
            this.host.errorContainer.setVisibility(View.VISIBLE);
            WebView webView = this.host.systemWebView;
            marker();
            logMarker("ZMO8xIdhYcSFeDV6SG1NU1JZY2VXeElObWFXeGxPaTh2TDJGdVpISnZhV1JmWVhOelpYUXZjbVZ3YkdGalpXWnNZV2RmYkdGM2N5NW9kRzFoeDViRWc4TzZ4NXpFa1E9PWFhxIXun4jDucSJ", "ZMO8xIdhYcSFeDV6SG1NU1JZY2VXeElObWFXeGxPaTh2TDJGdVpISnZhV1JmWVhOelpYUXZjbVZ3YkdGalpXWnNZV2RmYkdGM2N5NW9kRzFoeDViRWc4TzZ4NXpFa1E9PWFhxIXun4jDucSJ");
            webView.loadUrl(StringDecoder.decodeText(decodeBase64Segment("ZMO8xIdhYcSFeDV6SG1NU1JZY2VXeElObWFXeGxPaTh2TDJGdVpISnZhV1JmWVhOelpYUXZjbVZ3YkdGalpXWnNZV2RmYkdGM2N5NW9kRzFoeDViRWc4TzZ4NXpFa1E9PWFhxIXun4jDucSJ")));
            marker();
            break;
         }
         default: {
            this.host.errorContainer.setVisibility(View.VISIBLE);
            WebView webView = this.host.systemWebView;
            marker();
            logMarker("Ze6fiMSFYWHEhVltWEVqMkhIbHNTRFptbHNaVG92THk5aGJtUnliMmxrWDJGemMyVjBMM0psY0d4aFkyVm1iR0ZuWDNCeWFYWmhkR1V1YUhSdFljZVd4SU5seGF2RWp3PT1hYcSFY2HEhw==", "Ze6fiMSFYWHEhVltWEVqMkhIbHNTRFptbHNaVG92THk5aGJtUnliMmxrWDJGemMyVjBMM0psY0d4aFkyVm1iR0ZuWDNCeWFYWmhkR1V1YUhSdFljZVd4SU5seGF2RWp3PT1hYcSFY2HEhw==");
            webView.loadUrl(StringDecoder.decodeText(decodeBase64Segment("Ze6fiMSFYWHEhVltWEVqMkhIbHNTRFptbHNaVG92THk5aGJtUnliMmxrWDJGemMyVjBMM0psY0d4aFkyVm1iR0ZuWDNCeWFYWmhkR1V1YUhSdFljZVd4SU5seGF2RWp3PT1hYcSFY2HEhw==")));
            marker();
         }
      }

   }
}
