/*
 * Turns a button click into one of two actions, chosen by the action code fixed at construction.
 * Code 0 treats the payload as a source string, configures a download request from it and starts
 * it, then switches which of the activity's buttons are enabled. Any other code treats the payload
 * as a text field, copies its text to the system clipboard and shows a short toast. Every text
 * this path uses (the request path, the service name, the messages) comes from the static decode
 * step, which is then passed through StringDecoder.decodeText.
 */
package app.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.browser.BrowserActivity;
import app.browser.StringDecoder;
import app.dispatch.Callback;
import app.download.RequestBuilder;

/**
 * The fields are final and set once in the constructor, so one instance always performs the same
 * action on the same payload.
 */
public final class ActionClickListener3 implements View.OnClickListener {

    /**
     * Selects the branch in onClick: 0 starts a download, and any other value copies to the
     * clipboard.
     */
    public final int action;

    /**
     * The owning activity, used as the Context for system services and toasts and for toggling its
     * buttons.
     */
    public final BrowserActivity activity;

    /**
     * Untyped on purpose: it must be a String when action is 0 and an EditText otherwise, or the
     * cast in onClick throws ClassCastException.
     */
    public final Object payload;

    public ActionClickListener3(final BrowserActivity activity, final Object payload,
            final int action) {
        this.action = action;
        this.activity = activity;
        this.payload = payload;
        tag();
    }

    // Intentionally does nothing.
    public static void log(String first, String second) {
    }

    /**
     * Returns a fixed string; the calls to it throughout this class discard the result.
     */
    public static String tag() {
        return "ybybpl86r4";
    }

    // Base64-decodes the value, keeps the part after the separator and unescapes it;
    // returns the input unchanged if that fails.
    public static String decode(String encoded) {
        String text;
        try {
            System.nanoTime();
            // Flag 0 is Base64.DEFAULT; malformed input throws IllegalArgumentException, which the
            // catch below turns into returning the input as is.
            byte[] bytes = Base64.decode(encoded, 0);
            Thread.currentThread();
            // Decodes with the platform default charset.
            String decoded = new String(bytes);
            tag();
            VelocityTracker.obtain();
            // split takes a regex, but the separator contains no metacharacters, so it matches
            // literally; for a decoded "AsepB", where sep stands for the separator, parts is ["A",
            // "B"].
            String[] parts = decoded.split("e\u01d4\u0113");
            SystemClock.uptimeMillis();
            // When the separator is absent, split yields a single element and index 1 throws,
            // which also lands in the catch; if it appears more than once, only the text between
            // the first two occurrences is kept.
            text = parts[1];
        } catch (Exception e) {
            tag();
            return encoded;
        }
        Parcel.obtain();
        tag();
        Collections.emptySet();
        tag();
        // String.replace is literal, not regex, and the order matters: for the characters
        // it\'s\r\n this step gives it's\r\n, the next gives it's\r followed by a real newline,
        // and the last gives it's plus a newline.
        text = text.replace("\\'", "'");
        Thread.currentThread();
        tag();
        TimeUnit.values();
        tag();
        text = text.replace("\\n", "\n");
        SystemClock.elapsedRealtime();
        tag();
        Looper.getMainLooper();
        tag();
        ViewConfiguration.getPressedStateDuration();
        text = text.replace("\\r", "");
        Locale.getDefault();
        tag();
        return text;
    }

    @Override
    public final void onClick(final View view) {
        switch (this.action) {
            case 0: {
                // Throws ClassCastException if the payload is not a String.
                final String source = (String) this.payload;
                final RequestBuilder request = new RequestBuilder(source);
                tag();
                log("YmXEhWXHlMSTdzd6SG5NU1BZY2VXeElNdmMyUmpZWEprTDFCcFkzUjFjbVZ6WWNlV3hJTm03cCtJeEpFPWXHlMSTY2HEhQ==",
                        "YmXEhWXHlMSTdzd6SG5NU1BZY2VXeElNdmMyUmpZWEprTDFCcFkzUjFjbVZ6WWNlV3hJTm03cCtJeEpFPWXHlMSTY2HEhQ==");
                // The request path comes from a constant, not from the source string; source only
                // reaches the RequestBuilder constructor.
                request.path = StringDecoder.decodeText(decode(
                        "YmXEhWXHlMSTdzd6SG5NU1BZY2VXeElNdmMyUmpZWEprTDFCcFkzUjFjbVZ6WWNlV3hJTm03cCtJeEpFPWXHlMSTY2HEhQ=="));
                request.forced = true;
                request.tag = null;
                // All settings, including the listener, are assigned before start() so the request
                // runs with them; a Callback with code 16 reports back to this listener.
                request.delay = 300;
                request.core.config.period = 400;
                request.listener = new Callback(16, this);
                // A locked request must not be started again, so this fails fast with an
                // IllegalStateException instead of calling start().
                if (request.locked) {
                    tag();
                    log("YsO6xIdlx5TEk1pPNmZpTVNSWWNlV3hJTkpaaUI1YjNVZ2MzUmhjblFnZEdobElIUmhjMnNnYldGdWRXRnNiSGtzSUdsMElHMWxZVzV6SUhSb2FYTWdkR0Z6YXlCa2IyVnpibHduZENCaVpXeHZibWNnZEc4Z1lTQnhkV1YxWlN3Z2MyOGdlVzkxSUcxMWMzUWdibTkwSUdsdWRtOXJaU0JDWVhObFJHOTNibXh2WVdSVVlYTnJJM0psWVdSNUtDa2diM0lnU1c1UmRXVjFaVlJoYzJzalpXNXhkV1YxWlNncElHSmxabTl5WlNCNWIzVWdjM1JoY25Rb0tTQjBhR2x6SUcxbGRHaHZaQzRnUm05eUlHUmxkR0ZwYkRvZ1NXWWdkR2hwY3lCMFlYTnJJR1J2WlhOdVhDZDBJR0psYkc5dVp5QjBieUJoSUhGMVpYVmxMQ0IzYUdGMElHbHpJR3AxYzNRZ1lXNGdhWE52YkdGMFpXUWdkR0Z6YXl3Z2VXOTFJR3AxYzNRZ2JtVmxaQ0IwYnlCcGJuWnZhMlVnUW1GelpVUnZkMjVzYjJGa1ZHRnpheU56ZEdGeWRDZ3BJSFJ2SUhOMFlYSjBJSFJvYVhNZ2RHRnpheXdnZEdoaGRGd25jeUJoYkd3dUlFbHVJRzkwYUdWeUlIZHZjbVJ6TENCSlppQjBhR2x6SUhSaGMyc2daRzlsYzI1Y0ozUWdZbVZzYjI1bklIUnZJR0VnY1hWbGRXVXNJSGx2ZFNCdGRYTjBJRzV2ZENCcGJuWnZhMlVnUW1GelpVUnZkMjVzYjJGa1ZHRnpheU55WldGa2VTZ3BJRzFsZEdodlpDQnZjaUJKYmxGMVpYVmxWR0Z6YXlObGJuRjFaWFZsS0NrZ2JXVjBhRzlrSUdKbFptOXlaU0JwYm5admEyVWdRbUZ6WlVSdmQyNXNiMkZrVkdGemF5TnpkR0Z5ZENncExDQkpaaUI1YjNVZ1pHOGdkR2hoZENCaGJtUWdhV1lnZEdobGNtVWdhWE1nZEdobElITmhiV1VnYkdsemRHVnVaWElnYjJKcVpXTjBJSFJ2SUhOMFlYSjBJR0VnY1hWbGRXVWdhVzRnWVc1dmRHaGxjaUIwYUhKbFlXUXNJSFJvYVhNZ2RHRnpheUJ0WVhrZ1ltVWdZWE56WlcxaWJHVmtJR0o1SUhSb1pTQnhkV1YxWlN3Z2FXNGdkR2hoZENCallYTmxMQ0IzYUdWdUlIbHZkU0JwYm5admEyVWdRbUZ6WlVSdmQyNXNiMkZrVkdGemF5TnpkR0Z5ZENncElHMWhiblZoYkd4NUlIUnZJSE4wWVhKMElIUm9hWE1nZEdGemF5QnZjaUIwYUdseklIUmhjMnNnYVhNZ2MzUmhjblJsWkNCaWVTQjBhR1VnY1hWbGRXVXNJSFJvWlhKbElHbHpJR0Z1SUdWNFkyVndkR2x2YmlCaWRYSnBaV1FnYVc0Z2RHaGxjbVVzSUdKbFkyRjFjMlVnZEdocGN5QjBZWE5ySUc5aWFtVmpkQ0JwY3lCemRHRnlkR1ZrSUhSM2J5QjBhVzFsY3lCM2FYUm9iM1YwSUdSbFkyeGhjbVVnUW1GelpVUnZkMjVzYjJGa1ZHRnpheU55WlhWelpTZ3BJRG9nTVM0Z2VXOTFJR2x1ZG05clpTQkNZWE5sUkc5M2JteHZZV1JVWVhOckkzTjBZWEowS0NrZ2JXRnVkV0ZzYkhrN0lDQXlMaUIwYUdVZ2NYVmxkV1VnYzNSaGNuUWdkR2hwY3lCMFlYTnJJR0YxZEc5dFlYUnBZMkZzYkhrdVljZVd4SU5qWmNTVGXHlMSTYseaxIc=",
                            "YsO6xIdlx5TEk1pPNmZpTVNSWWNlV3hJTkpaaUI1YjNVZ2MzUmhjblFnZEdobElIUmhjMnNnYldGdWRXRnNiSGtzSUdsMElHMWxZVzV6SUhSb2FYTWdkR0Z6YXlCa2IyVnpibHduZENCaVpXeHZibWNnZEc4Z1lTQnhkV1YxWlN3Z2MyOGdlVzkxSUcxMWMzUWdibTkwSUdsdWRtOXJaU0JDWVhObFJHOTNibXh2WVdSVVlYTnJJM0psWVdSNUtDa2diM0lnU1c1UmRXVjFaVlJoYzJzalpXNXhkV1YxWlNncElHSmxabTl5WlNCNWIzVWdjM1JoY25Rb0tTQjBhR2x6SUcxbGRHaHZaQzRnUm05eUlHUmxkR0ZwYkRvZ1NXWWdkR2hwY3lCMFlYTnJJR1J2WlhOdVhDZDBJR0psYkc5dVp5QjBieUJoSUhGMVpYVmxMQ0IzYUdGMElHbHpJR3AxYzNRZ1lXNGdhWE52YkdGMFpXUWdkR0Z6YXl3Z2VXOTFJR3AxYzNRZ2JtVmxaQ0IwYnlCcGJuWnZhMlVnUW1GelpVUnZkMjVzYjJGa1ZHRnpheU56ZEdGeWRDZ3BJSFJ2SUhOMFlYSjBJSFJvYVhNZ2RHRnpheXdnZEdoaGRGd25jeUJoYkd3dUlFbHVJRzkwYUdWeUlIZHZjbVJ6TENCSlppQjBhR2x6SUhSaGMyc2daRzlsYzI1Y0ozUWdZbVZzYjI1bklIUnZJR0VnY1hWbGRXVXNJSGx2ZFNCdGRYTjBJRzV2ZENCcGJuWnZhMlVnUW1GelpVUnZkMjVzYjJGa1ZHRnpheU55WldGa2VTZ3BJRzFsZEdodlpDQnZjaUJKYmxGMVpYVmxWR0Z6YXlObGJuRjFaWFZsS0NrZ2JXVjBhRzlrSUdKbFptOXlaU0JwYm5admEyVWdRbUZ6WlVSdmQyNXNiMkZrVkdGemF5TnpkR0Z5ZENncExDQkpaaUI1YjNVZ1pHOGdkR2hoZENCaGJtUWdhV1lnZEdobGNtVWdhWE1nZEdobElITmhiV1VnYkdsemRHVnVaWElnYjJKcVpXTjBJSFJ2SUhOMFlYSjBJR0VnY1hWbGRXVWdhVzRnWVc1dmRHaGxjaUIwYUhKbFlXUXNJSFJvYVhNZ2RHRnpheUJ0WVhrZ1ltVWdZWE56WlcxaWJHVmtJR0o1SUhSb1pTQnhkV1YxWlN3Z2FXNGdkR2hoZENCallYTmxMQ0IzYUdWdUlIbHZkU0JwYm5admEyVWdRbUZ6WlVSdmQyNXNiMkZrVkdGemF5TnpkR0Z5ZENncElHMWhiblZoYkd4NUlIUnZJSE4wWVhKMElIUm9hWE1nZEdGemF5QnZjaUIwYUdseklIUmhjMnNnYVhNZ2MzUmhjblJsWkNCaWVTQjBhR1VnY1hWbGRXVXNJSFJvWlhKbElHbHpJR0Z1SUdWNFkyVndkR2x2YmlCaWRYSnBaV1FnYVc0Z2RHaGxjbVVzSUdKbFkyRjFjMlVnZEdocGN5QjBZWE5ySUc5aWFtVmpkQ0JwY3lCemRHRnlkR1ZrSUhSM2J5QjBhVzFsY3lCM2FYUm9iM1YwSUdSbFkyeGhjbVVnUW1GelpVUnZkMjVzYjJGa1ZHRnpheU55WlhWelpTZ3BJRG9nTVM0Z2VXOTFJR2x1ZG05clpTQkNZWE5sUkc5M2JteHZZV1JVWVhOckkzTjBZWEowS0NrZ2JXRnVkV0ZzYkhrN0lDQXlMaUIwYUdVZ2NYVmxkV1VnYzNSaGNuUWdkR2hwY3lCMFlYTnJJR0YxZEc5dFlYUnBZMkZzYkhrdVljZVd4SU5qWmNTVGXHlMSTYseaxIc=");
                    final String message = StringDecoder.decodeText(
                            decode(
                                    "YsO6xIdlx5TEk1pPNmZpTVNSWWNlV3hJTkpaaUI1YjNVZ2MzUmhjblFnZEdobElIUmhjMnNnYldGdWRXRnNiSGtzSUdsMElHMWxZVzV6SUhSb2FYTWdkR0Z6YXlCa2IyVnpibHduZENCaVpXeHZibWNnZEc4Z1lTQnhkV1YxWlN3Z2MyOGdlVzkxSUcxMWMzUWdibTkwSUdsdWRtOXJaU0JDWVhObFJHOTNibXh2WVdSVVlYTnJJM0psWVdSNUtDa2diM0lnU1c1UmRXVjFaVlJoYzJzalpXNXhkV1YxWlNncElHSmxabTl5WlNCNWIzVWdjM1JoY25Rb0tTQjBhR2x6SUcxbGRHaHZaQzRnUm05eUlHUmxkR0ZwYkRvZ1NXWWdkR2hwY3lCMFlYTnJJR1J2WlhOdVhDZDBJR0psYkc5dVp5QjBieUJoSUhGMVpYVmxMQ0IzYUdGMElHbHpJR3AxYzNRZ1lXNGdhWE52YkdGMFpXUWdkR0Z6YXl3Z2VXOTFJR3AxYzNRZ2JtVmxaQ0IwYnlCcGJuWnZhMlVnUW1GelpVUnZkMjVzYjJGa1ZHRnpheU56ZEdGeWRDZ3BJSFJ2SUhOMFlYSjBJSFJvYVhNZ2RHRnpheXdnZEdoaGRGd25jeUJoYkd3dUlFbHVJRzkwYUdWeUlIZHZjbVJ6TENCSlppQjBhR2x6SUhSaGMyc2daRzlsYzI1Y0ozUWdZbVZzYjI1bklIUnZJR0VnY1hWbGRXVXNJSGx2ZFNCdGRYTjBJRzV2ZENCcGJuWnZhMlVnUW1GelpVUnZkMjVzYjJGa1ZHRnpheU55WldGa2VTZ3BJRzFsZEdodlpDQnZjaUJKYmxGMVpYVmxWR0Z6YXlObGJuRjFaWFZsS0NrZ2JXVjBhRzlrSUdKbFptOXlaU0JwYm5admEyVWdRbUZ6WlVSdmQyNXNiMkZrVkdGemF5TnpkR0Z5ZENncExDQkpaaUI1YjNVZ1pHOGdkR2hoZENCaGJtUWdhV1lnZEdobGNtVWdhWE1nZEdobElITmhiV1VnYkdsemRHVnVaWElnYjJKcVpXTjBJSFJ2SUhOMFlYSjBJR0VnY1hWbGRXVWdhVzRnWVc1dmRHaGxjaUIwYUhKbFlXUXNJSFJvYVhNZ2RHRnpheUJ0WVhrZ1ltVWdZWE56WlcxaWJHVmtJR0o1SUhSb1pTQnhkV1YxWlN3Z2FXNGdkR2hoZENCallYTmxMQ0IzYUdWdUlIbHZkU0JwYm5admEyVWdRbUZ6WlVSdmQyNXNiMkZrVkdGemF5TnpkR0Z5ZENncElHMWhiblZoYkd4NUlIUnZJSE4wWVhKMElIUm9hWE1nZEdGemF5QnZjaUIwYUdseklIUmhjMnNnYVhNZ2MzUmhjblJsWkNCaWVTQjBhR1VnY1hWbGRXVXNJSFJvWlhKbElHbHpJR0Z1SUdWNFkyVndkR2x2YmlCaWRYSnBaV1FnYVc0Z2RHaGxjbVVzSUdKbFkyRjFjMlVnZEdocGN5QjBZWE5ySUc5aWFtVmpkQ0JwY3lCemRHRnlkR1ZrSUhSM2J5QjBhVzFsY3lCM2FYUm9iM1YwSUdSbFkyeGhjbVVnUW1GelpVUnZkMjVzYjJGa1ZHRnpheU55WlhWelpTZ3BJRG9nTVM0Z2VXOTFJR2x1ZG05clpTQkNZWE5sUkc5M2JteHZZV1JVWVhOckkzTjBZWEowS0NrZ2JXRnVkV0ZzYkhrN0lDQXlMaUIwYUdVZ2NYVmxkV1VnYzNSaGNuUWdkR2hwY3lCMFlYTnJJR0YxZEc5dFlYUnBZMkZzYkhrdVljZVd4SU5qWmNTVGXHlMSTYseaxIc="));
                    throw new IllegalStateException(message);
                }
                // The button changes below run only if start() returns normally, so when it throws
                // the buttons keep their previous state.
                request.start();
                final BrowserActivity current = this.activity;
                // Disabling the left button while enabling the center one reflects that a request
                // is now running.
                current.leftButton.setEnabled(false);
                current.centerButton.setEnabled(true);
                tag();
                break;
            }
            default: {
                final Activity current = this.activity;
                tag();
                log("x5jHmMSVZceUxJNabWJFaTJISGxzU0RZMnhwY0dKdllYSmtZY2VXeElObVpNU05lx5TEk8ecZcSB",
                        "x5jHmMSVZceUxJNabWJFaTJISGxzU0RZMnhwY0dKdllYSmtZY2VXeElObVpNU05lx5TEk8ecZcSB");
                // The service name is decoded at call time; if it does not name the clipboard
                // service, the cast or the setPrimaryClip call fails.
                final ClipboardManager clipboard = (ClipboardManager) current
                        .getSystemService(
                                StringDecoder
                                    .decodeText(decode(
                                            "x5jHmMSVZceUxJNabWJFaTJISGxzU0RZMnhwY0dKdllYSmtZY2VXeElObVpNU05lx5TEk8ecZcSB")));
                // Throws ClassCastException if the payload is not an EditText.
                final EditText field = (EditText) this.payload;
                // The field's text serves as both the clip label and its content, so what is
                // copied is the field's current text at click time.
                clipboard.setPrimaryClip(ClipData.newPlainText(field.getText(),
                        field.getText()));
                tag();
                log("x5zHmsSDZceUxJN3N3pEdk1TTlljZVd4SVBtbkxybG1ham5vSUhsdDdMbnU0L21pN2ZvdEozbGlMRGxpYXJsaUlmbW5iOWh4NWJFZzJiRHVzU1Blx5TEk2TFq8SD",
                        "x5zHmsSDZceUxJN3N3pEdk1TTlljZVd4SVBtbkxybG1ham5vSUhsdDdMbnU0L21pN2ZvdEozbGlMRGxpYXJsaUlmbW5iOWh4NWJFZzJiRHVzU1Blx5TEk2TFq8SD");
                // The toast is shown only after setPrimaryClip returns.
                Toast.makeText(
                        current,
                        StringDecoder
                            .decodeText(
                                    decode(
                                            "x5zHmsSDZceUxJN3N3pEdk1TTlljZVd4SVBtbkxybG1ham5vSUhsdDdMbnU0L21pN2ZvdEozbGlMRGxpYXJsaUlmbW5iOWh4NWJFZzJiRHVzU1Blx5TEk2TFq8SD")),
                        Toast.LENGTH_SHORT).show();
                tag();
                break;
            }
        }

    }

}
