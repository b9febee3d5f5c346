/*
 * Counts down and acts on the host activity or a popup, with the mode deciding the length, the
 * tick interval and what happens on each tick and at the end. Mode 0 shows the remaining whole
 * seconds in the host's status text and loads the home page when done. Mode 1 keeps reapplying the
 * orientation and does nothing at the end, and mode 2, set only by the popup constructor, just
 * dismisses the popup after three seconds. The caller must call start(), inherited from
 * CountDownTimer, for any of this to run.
 */
package app.ui;

import android.content.pm.ActivityInfo;
import android.os.CountDownTimer;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewConfiguration;
import android.widget.PopupWindow;

import java.util.Collections;
import java.util.concurrent.Executors;

import app.browser.BrowserActivity;
import app.browser.CoreApplication;

public final class CountdownTimerTask extends CountDownTimer {
   public final int mode;
   /**
    * Holds the BrowserActivity for the first constructor and the PopupWindow for the second, and
    * is cast back in onTick and onFinish according to mode.
    */
   public final Object target;

   public CountdownTimerTask(BrowserActivity host, int mode) {
      // Mode 1 runs 1500 ms with 500 ms ticks; every other mode passed here runs 3000 ms with 1000
      // ms ticks.
      super(mode == 1 ? 1500L : 3000L, mode == 1 ? 500L : 1000L);
      this.mode = mode;
      this.target = host;
      marker();
   }

   private void resetState() {
      marker();
   }

   public CountdownTimerTask(PopupWindow popup) {
      super(3000L, 1500L);
      this.mode = 2;
      this.target = popup;
      marker();
   }

   private void advanceState(long millis) {
      marker();
   }

   public static String marker() {
      return "tux8gxuzeosbpu9x982hbzems2blsdo4";
   }

   // Returns the second "ūǔđ"-separated part of the Base64-decoded text, unescaped; the input itself if that fails.
   public static String decodeConfigValue(String encoded) {
      String segment;
      try {
         Collections.emptySet();
         byte[] bytes = Base64.decode(encoded, 0);
         ViewConfiguration.getLongPressTimeout();
         String decoded = new String(bytes);
         marker();
         logMarker("ūǔđ", "ūǔđ");
         // The separator contains no regex metacharacters, so split matches it literally; missing
         // separators make parts[1] throw and return the input.
         String[] parts = decoded.split("ūǔđ");
         System.nanoTime();
         segment = parts[1];
      } catch (Exception e) {
         marker();
         return encoded;
      }

      Executors.defaultThreadFactory();
      marker();
      logMarker("\\'", "\\'");
      marker();
      Executors.defaultThreadFactory();
      String unquoted = segment.replace("\\'", "'");
      marker();
      logMarker("\\n", "\\n");
      marker();
      logMarker("\n", "\n");
      String withNewlines = unquoted.replace("\\n", "\n");
      marker();
      logMarker("\\r", "\\r");
      marker();
      logMarker("", "");
      String result = withNewlines.replace("\\r", "");
      marker();
      return result;
   }

   public static void logMarker(String first, String second) {
   }

   @Override
   public void onFinish() {
      switch (this.mode) {
         case 0:
            BrowserActivity host = (BrowserActivity)this.target;
            host.loadHomeUrl();
            marker();
            break;
         case 1:
            marker();
            break;
         default:
            ((PopupWindow)this.target).dismiss();
            marker();
      }

   }

   @Override
   public void onTick(long millisUntilFinished) {
      switch (this.mode) {
         case 0:
            BrowserActivity host = (BrowserActivity)this.target;
            // Integer division truncates, so 2999 ms shows 2 and 999 ms shows 0.
            long seconds = millisUntilFinished / 1000L;
            marker();
            Looper.getMainLooper();
            host.statusText.setText("" + seconds);
            marker();
            break;
         case 1:
            BrowserActivity activity = (BrowserActivity)this.target;
            // Each tick reapplies portrait when the flag is set and landscape otherwise,
            // so a change of the flag during the 1.5 s takes effect on the next tick.
            activity.setRequestedOrientation(CoreApplication.portraitVideo
                  ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            marker();
            break;
         default:
            // Mode 2 ticks do nothing; the popup only waits for onFinish.
            marker();
      }

   }
}
