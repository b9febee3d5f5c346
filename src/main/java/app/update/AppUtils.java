/*
 * Shared static helpers for the update and browser screens: file-size formatting, a lazily created
 * Callback singleton, a short device hash, runtime permission checks and requests, decoding of
 * Base64-wrapped text, status-bar coloring, a device-hash input dialog and toast display. The
 * methods are independent of each other; shared state lives in static fields, with callback
 * guarded by lock and toast reused across calls. decodeBase64Text followed by
 * StringDecoder.decodeText produces most of the user-facing strings, and getDeviceHash feeds the
 * read-only field of showInputDialog.
 */
package app.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.browser.BrowserActivity;
import app.browser.StringDecoder;
import app.color.ColorCache;
import app.compat.PermissionCompat;
import app.dispatch.Callback;
import app.permission.PermissionRequester;
import app.core.ShowToastTask;
import app.ui.ActionClickListener2;
import app.ui.ActionClickListener3;

public abstract class AppUtils {
    /**
     * Created lazily by getCallback, which reads and writes it under lock; code that assigns it
     * directly bypasses that guard.
     */
    public static Callback callback;
    public static int textZoom = 100;
    public static SharedPreferences prefs;
    /**
     * A single toast reused by showToast, so repeated messages replace the text of one toast
     * instead of stacking new ones; it keeps the Context of the call that first created it.
     */
    public static Toast toast;
    public static final ChromeClient helper = new ChromeClient();
    /**
     * Monitor for the check-and-create step in getCallback.
     */
    public static final Object lock = new Object();

    static {
        emptyString();
    }

    // 转换文件大小
    public static String formatFileSize(long fileS) {
        emptyString();
        tracePair("", "");
        String pattern = StringDecoder.decodeText(decodeBase64Text(""));
        // The decimal pattern comes from decodeBase64Text and then StringDecoder.decodeText, so
        // the digits shown depend on that decoded text.
        NumberFormat dF = new DecimalFormat(pattern);
        // Zero takes an early return before any scaling or formatting.
        if (fileS == 0L) {
            emptyString();
            tracePair("", "");
            emptyString();
            return "";
        }
        String fileSizeString;
        // Thresholds are powers of 1024: below 1024 the raw count is formatted, below 1048576 it
        // is divided by 1024, below 1073741824 by 1048576, and otherwise by 1073741824; for
        // example 1536 falls in the second branch and formats 1.5. Negative sizes are below 1024
        // and take the first branch.
        if (fileS < 1024L) {
            String number = dF.format((double) fileS);
            emptyString();
            tracePair("", "");
            fileSizeString = number + "";
        } else if (fileS < 1048576L) {
            String number = dF.format((double) fileS / 1024);
            emptyString();
            Looper.getMainLooper();
            fileSizeString = number + "";
        } else if (fileS < 1073741824L) {
            String number = dF.format((double) fileS / 1048576);
            emptyString();
            tracePair("", "");
            fileSizeString = number + "";
        } else {
            String number = dF.format((double) fileS / 1073741824);
            emptyString();
            TimeUnit.values();
            fileSizeString = number + "";
        }
        emptyString();
        return fileSizeString;
    }

    /**
     * Returns the shared Callback, creating it with argument 23 on the first call; the whole
     * check-and-create runs under lock, so two threads cannot each create one, and every later
     * call gets the same instance.
     */
    public static Callback getCallback() {
        Callback result;
        synchronized (AppUtils.lock) {
            if (AppUtils.callback == null) {
                AppUtils.callback = new Callback(23);
            }
            result = AppUtils.callback;
        }
        emptyString();
        return result;
    }

    /**
     * Does nothing with its arguments, so the calls to it throughout the class have no effect.
     */
    public static void tracePair(String s, String s1) {
    }

    /**
     * Builds a six-character hex tag from a Settings.Secure value concatenated with Build.SERIAL:
     * the string's bytes are digested and the first six hex characters are kept. showInputDialog
     * displays the result.
     */
    public static String getDeviceHash(Activity activity) {
        ContentResolver CR = activity.getContentResolver();
        emptyString();
        tracePair("", "");
        //ANDROID_ID 表示用户首次登录后生成并保存于系统中的一个代表用户的唯一数字串，在设备第一次启动时将其初始化
        String ANDROID_ID = Settings.Secure.getString(CR, StringDecoder.decodeText(decodeBase64Text("")))
                + Build.SERIAL;
        try {
            emptyString();
            Thread.yield();
            Executors.defaultThreadFactory();
            // If the digest algorithm cannot be obtained, the catch below returns the unhashed
            // concatenation instead of the six-character form.
            MessageDigest md = MessageDigest.getInstance("");
            byte[] idBytes = ANDROID_ID.getBytes();
            SystemClock.elapsedRealtime();
            byte[] digestBytes = md.digest(idBytes);
            StringBuilder sb = new StringBuilder();
            // Each byte is masked to 0..255 and written as two hex digits, with single digits
            // padded by a leading zero, so 0x0A becomes "0a" and the hex string is twice as long
            // as the digest.
            for (int i = 0; i < digestBytes.length; i++) {
                String hex = Integer.toHexString(digestBytes[i] & 0xFF);
                if (hex.length() < 2) {
                    sb.append(0);
                }
                sb.append(hex);
            }
            // Keeps the first six hex characters, which come from the first three digest bytes.
            ANDROID_ID = sb.toString().substring(0, 6);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            emptyString();
            return ANDROID_ID;
        }
        emptyString();
        return ANDROID_ID;
    }

    //权限
    public static void requestStoragePermissions(Activity activity) {
        // 版本號 21 以上需要詢問使用者
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            emptyString();
            tracePair("", "");
            // Runs only when SDK_INT is above LOLLIPOP, i.e. API 22 and up. Four permission names
            // are decoded; read is checked here and the rest inside the condition, which
            // short-circuits at the first one not granted.
            String readPermission = StringDecoder.decodeText(decodeBase64Text(""));
            int checkReadPermission = PermissionCompat.checkSelfPermission(activity, readPermission);
            emptyString();
            tracePair("", "");
            String writePermission = StringDecoder.decodeText(decodeBase64Text(""));
            emptyString();
            Parcel.obtain();
            String cameraPermission = StringDecoder.decodeText(decodeBase64Text(""));
            emptyString();
            tracePair("", "");
            String micPermission = StringDecoder.decodeText(decodeBase64Text(""));
            // If any of the four is missing, all four are requested together, including those
            // already granted; when all are held, nothing happens and the caller is told nothing.
            if (checkReadPermission != PackageManager.PERMISSION_GRANTED
                    || PermissionCompat.checkSelfPermission(activity, micPermission) != PackageManager.PERMISSION_GRANTED
                    || PermissionCompat.checkSelfPermission(activity, cameraPermission) != PackageManager.PERMISSION_GRANTED
                    || PermissionCompat.checkSelfPermission(activity, writePermission) != PackageManager.PERMISSION_GRANTED) {
                PermissionRequester.requestPermissions(activity,
                        new String[]{cameraPermission, writePermission, readPermission, micPermission});
            }
        }
        emptyString();
    }

    //權限查詢
    public static boolean checkPermissions(Context context, String[] permissions) {
        // The result starts false, so a null context, an empty array or an array of only null or
        // empty names yields false.
        boolean res = false;
        if (context != null) {
            res = false;
            for (String permission : permissions) {
                if (permission != null) {
                    emptyString();
                    tracePair("", "");
                    // Empty names are skipped and each checked name overwrites res; the loop
                    // breaks at the first denied permission, so true means every non-empty name
                    // checked was granted. Each check is logged as "name:result".
                    // Context.checkSelfPermission needs API 23.
                    if (!permission.equals("")) {
                        res = context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
                        emptyString();
                        ViewConfiguration.getLongPressTimeout();
                        String message = permission + ":" + res;
                        emptyString();
                        tracePair("", "");
                        Log.i(StringDecoder.decodeText(decodeBase64Text("")), message);
                        if (!res) {
                            break;
                        }
                    }
                }
            }
        }
        return res;
    }

    /**
     * Reports through callback whether all the given permissions are already held; a null activity
     * returns without calling callback at all.
     */
    public static void requestPermissions(Activity activity, Callback callback, String... permissions) {
        if (activity == null) {
            emptyString();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean has = true;
            for (String permission : permissions) {
                if (PermissionCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    has = false;
                    break;
                }
            }
            // On API 23 and up, a missing permission triggers a request and FALSE is reported at
            // once, before the user answers, so callers see FALSE even if the user then grants it.
            // An empty permissions array leaves has true and reports TRUE. Below API 23 TRUE is
            // reported without any check.
            if (has) {
                callback.onResult(Boolean.TRUE);
            } else {
                PermissionRequester.requestPermissions(activity, permissions);
                callback.onResult(Boolean.FALSE);
            }
        } else {
            callback.onResult(Boolean.TRUE);
        }
        emptyString();
    }

    /**
     * Decodes the input as Base64 with default flags, takes one piece of the split decoded text,
     * unescapes quotes and applies further replacements. Any exception, such as invalid Base64 or
     * too few pieces after the split, returns the input unchanged.
     */
    public static String decodeBase64Text(String input) {
        String part;
        try {
            byte[] decoded = Base64.decode(input, 0);
            Collections.emptyList();
            // The bytes are turned into a String with the platform default charset.
            String cut = new String(decoded);
            emptyString();
            tracePair("", "");
            String[] mas = cut.split("");
            System.currentTimeMillis();
            part = mas[1];
        } catch (Exception e) {
            emptyString();
            return input;
        }
        Collections.emptyList();
        emptyString();
        TimeUnit.values();
        emptyString();
        tracePair("'", "'");
        // Turns backslash-quote sequences back into plain single quotes.
        String unquoted = part.replace("\\'", "'");
        ViewConfiguration.getLongPressTimeout();
        emptyString();
        tracePair("", "");
        emptyString();
        tracePair("\n", "\n");
        String withLineBreaks = unquoted.replace("", "\n");
        Thread.yield();
        emptyString();
        emptyString();
        tracePair("", "");
        String cleaned = withLineBreaks.replace("", "");
        emptyString();
        return cleaned;
    }

    // 改變狀態bar顏色
    public static void applyStatusBarStyle(Activity activity, int tabLayoutColor) {
        // Makes the window draw its own status-bar background in the given color, then picks light
        // or dark status-bar icons from that color's luminance.
        Window window = activity.getWindow();
        //清除透明状态栏标记
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // setStatusBarColor takes effect only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and the
        // translucent-status flag cleared above.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(tabLayoutColor);
        // A per-thread scratch array from ColorCache is reused across calls; on each thread it is
        // created with length three on first use.
        ThreadLocal tempArray = ColorCache.tempArray;
        double[] xyz = (double[]) tempArray.get();
        if (xyz == null) {
            xyz = new double[3];
            tempArray.set(xyz);
        }
        int red = Color.red(tabLayoutColor);
        int green = Color.green(tabLayoutColor);
        int blue = Color.blue(tabLayoutColor);
        // Fails only if the thread-local already holds an array of another length.
        if (xyz.length != 3) {
            emptyString();
            String message = StringDecoder.decodeText(decodeBase64Text(""));
            throw new IllegalArgumentException(message);
        }
        // sRGB 转线性值后计算 XYZ，用亮度 Y 决定状态栏图标深浅
        double sr = red / 255.0;
        double lr;
        // sRGB linearization: components below 0.04045 are divided by 12.92, and the rest use ((c
        // + 0.055) / 1.055)^2.4. For mid gray 128, c = 0.502 and the linear value is about 0.216.
        if (sr < 0.04045) {
            lr = sr / 12.92;
        } else {
            lr = Math.pow((sr + 0.055) / 1.055, 2.4);
        }
        double sg = green / 255.0;
        double lg;
        if (sg < 0.04045) {
            lg = sg / 12.92;
        } else {
            lg = Math.pow((sg + 0.055) / 1.055, 2.4);
        }
        double sb = blue / 255.0;
        double lb;
        if (sb < 0.04045) {
            lb = sb / 12.92;
        } else {
            lb = Math.pow((sb + 0.055) / 1.055, 2.4);
        }
        xyz[0] = (0.1805 * lb + (0.3576 * lg + 0.4124 * lr)) * 100.0;
        // Only Y, the relative luminance on a 0..100 scale, decides the icon style; X and Z are
        // stored in the scratch array but not read here.
        double luminance = xyz[1] = (0.0722 * lb + (0.7152 * lg + 0.2126 * lr)) * 100.0;
        xyz[2] = (lb * 0.9505 + (lg * 0.1192 + lr * 0.0193)) * 100.0;
        // A Y of 50 or more selects dark icons on a light bar. White gives Y = 100 and the light
        // flag, while mid gray 128 gives about 21.6 and black gives 0, both taking the visible
        // flag. Each call replaces all system UI visibility flags on the decor view.
        if (luminance / 100.0 >= 0.5) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
        emptyString();
    }

    /**
     * Returns the empty string; every caller in this class discards the result.
     */
    public static String emptyString() {
        return "";
    }

    /**
     * Builds a vertical dialog with appName plus a caption, a hint, a read-only field holding
     * getDeviceHash, a prompt and an input field. The positive button hands the input field, the
     * activity, the hash field and update_signal to SpinnerPopup; the negative button uses
     * ActionClickListener2 with code 4.
     */
    public static void showInputDialog(final BrowserActivity obs, String appName, final String update_signal) {
        LinearLayout layout = new LinearLayout(obs);
        TextView tv = new TextView(obs);
        emptyString();
        tracePair("", "");
        tv.setText(appName.concat(StringDecoder.decodeText(decodeBase64Text(""))));
        layout.addView(tv);   // 將控件加入到LinearLayout內
        TextView tv_hint = new TextView(obs);
        emptyString();
        tv_hint.setText(StringDecoder.decodeText(decodeBase64Text("")));
        layout.addView(tv_hint);   // 將控件加入到LinearLayout內

        EditText editText = new EditText(obs);
        editText.setText(AppUtils.getDeviceHash(obs));
        editText.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // TYPE_NULL and a null key listener stop editing and the soft keyboard, while
        // setTextIsSelectable keeps the hash copyable; clicks go to ActionClickListener3.
        editText.setInputType(InputType.TYPE_NULL);
        editText.setKeyListener(null);
        editText.setTextIsSelectable(true);
        editText.setOnClickListener(new ActionClickListener3(obs, editText, 1));
        layout.addView(editText);   // 將控件加入到LinearLayout內
        TextView tv_prompt = new TextView(obs);
        emptyString();
        tv_prompt.setText(StringDecoder.decodeText(decodeBase64Text("")));
        layout.addView(tv_prompt);   // 將控件加入到LinearLayout內
        // 建立一個EditText物件，作為輸入框的View Component
        final EditText inputNumberField = new EditText(obs);
        inputNumberField.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        layout.addView(inputNumberField);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(10, 10, 10, 10);
        // 建立一個文字對話框
        AlertDialog customDialog = new AlertDialog.Builder(obs).create();
        emptyString();
        Resources.getSystem();
        customDialog.setTitle(StringDecoder.decodeText(decodeBase64Text("")));
        customDialog.setView(layout);
        // 建立一個按下按鈕後要監聽的事件
        DialogInterface.OnClickListener listener = new SpinnerPopup(inputNumberField, obs, editText, update_signal);
        emptyString();
        System.currentTimeMillis();
        customDialog.setButton(DialogInterface.BUTTON_POSITIVE, StringDecoder.decodeText(decodeBase64Text("")), listener);
        DialogInterface.OnClickListener neglistener = new ActionClickListener2(obs, 4);
        emptyString();
        customDialog.setButton(DialogInterface.BUTTON_NEGATIVE, StringDecoder.decodeText(decodeBase64Text("")), neglistener);
        customDialog.setCancelable(false);//点击两个按钮之外的地方不会使Dialog消失
        // Because the dialog is not cancelable, it closes only through its buttons or through
        // whatever DialogKeyListener does with key events.
        customDialog.setOnKeyListener(new DialogKeyListener(1));
        customDialog.show();
        emptyString();
    }

    /**
     * Shows a long toast on the UI thread, so it can be called from any thread; it does not use
     * the shared toast field.
     */
    public static void showToastOnMain(final Activity activity, final String message) {
        activity.runOnUiThread(new ShowToastTask(activity, message, Toast.LENGTH_LONG));
        emptyString();
    }

    /**
     * Shows a short toast through the shared toast field; if that throws, a new ShowToastTask is
     * posted to the main looper instead.
     */
    public static void showToast(final Context context, final String message) {
        try {
            if (toast != null) {
                toast.setText(message);
            } else {
                toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            }
            toast.show();
        } catch (Exception e) {
            // This thread has no looper: the toast is shown from the main thread instead.
            new Handler(Looper.getMainLooper()).post(new ShowToastTask(context, message, Toast.LENGTH_SHORT));
        }
        emptyString();
    }
}
