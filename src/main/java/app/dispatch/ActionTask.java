/*
 * Bundles many small deferred actions into one Runnable. Each constructor stores a kind code, a
 * target and a payload, and run() switches on the kind, casts both objects to the types that case
 * expects and acts on them. The cases post fetched update info to an EventBus, load URLs with a
 * fallback posted to the main handler, and answer WebView permission requests after asking the
 * host activity. Others offer an APK install dialog, show a toast, replay permission results,
 * detach lifecycle callbacks, make a reflective hook call, queue downloads, route task messages,
 * deliver a typeface, or pass a value to a result handler. The caller must pair each kind with
 * matching object types, because a mismatch only shows up as a ClassCastException inside run().
 */
package app.dispatch;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Parcel;
import android.util.Base64;
import android.util.Log;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.webkit.PermissionRequest;
import android.widget.Toast;

import app.dialog.DialogParams;
import app.support.DialogBuilder;
import app.web.browser.R;
import app.browser.BrowserActivity;
import app.browser.StringDecoder;
import compat.CallbackHolder;
import compat.HookCache;
import compat.PermissionResultReceiver;
import fonts.FontLoader;
import messaging.MessageQueue;
import messaging.MessageRouter;
import message.TaskMessage;
import queue.DownloadTaskQueue;
import result.ResultHandler;
import tasks.PostedAction;
import typeface.TypefaceHolder;
import app.ui.DialogClickListener;
import app.ui.DialogClickListener2;
import app.ui.DownloadHandler;
import app.update.AppUtils;
import util.UpdateHolder;
import app.webview.BrowserChromeClient;
import app.webview.ChromeClient;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * Runnable that performs one of several actions, selected by {@code kind}.
 */
public final class ActionTask implements Runnable {

    /**
     * Selects the branch taken by run(); values 0 to 14 have their own cases and every other
     * value, negatives included, reaches the default case.
     */
    public final int kind;
    /**
     * Object the action works on; its required type depends on kind, for example an EventBus for
     * kind 0, a BrowserActivity for kind 1 or a File for kind 6.
     */
    public final Object target;
    /**
     * Data for the action, also typed by kind, such as the URL String for kinds 1 to 3 or the
     * WebView PermissionRequest for kind 4.
     */
    public final Object payload;

    /**
     * Builds the kind 0 task: run() will fetch from a new UpdateHolder created with the arguments
     * 9 and false and post the result to the given bus.
     */
    public ActionTask(EventBus holder) {
        this.kind = 0;
        this.target = holder;
        this.payload = new UpdateHolder(9, false);
        noop();
    }

    /**
     * General constructor; nothing checks that target and payload suit the kind, so that check is
     * left to the casts in run().
     */
    public ActionTask(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        noop();
    }

    /**
     * Same effect as the three-argument constructor with payload placed first; the flag is never
     * stored or read.
     */
    public ActionTask(Object payload, Object target, int kind, boolean flag) {
        this.kind = kind;
        this.payload = payload;
        this.target = target;
        noop();
    }

    // Intentionally does nothing.
    public static void trace(String first, String second) {
    }

    /**
     * Decodes value as Base64 with default flags, splits the decoded text, keeps the element at
     * index 1 and then applies three replacements. If decoding throws, or the split yields fewer
     * than two parts, the catch block returns the input unchanged.
     */
    public static String decodeBase64(String value) {
        String replacement;
        try {
            Collections.emptySet();
            byte[] bytes = Base64.decode(value, Base64.DEFAULT);
            Thread.yield();
            String decoded = new String(bytes);
            noop();
            ViewConfiguration.getPressedStateDuration();
            String[] parts = decoded.split("");
            VelocityTracker.obtain();
            replacement = parts[1];
        } catch (Exception e) {
            noop();
            return value;
        }
        Collections.emptyList();
        noop();
        trace("\\'", "\\'");
        noop();
        // Turns each backslash-plus-quote pair into a bare single quote.
        replacement = replacement.replace("\\'", "'");
        System.currentTimeMillis();
        noop();
        trace("", "");
        noop();
        trace("\n", "\n");
        replacement = replacement.replace("", "\n");
        Thread.yield();
        noop();
        Thread.currentThread();
        noop();
        trace("", "");
        replacement = replacement.replace("", "");
        Parcel.obtain();
        noop();
        return replacement;
    }

    /**
     * Always returns an empty string; run() compares hostPermission against it to tell whether any
     * permission name was chosen.
     */
    public static String noop() {
        return "";
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                // Fetches update info in the calling thread. A null result throws
                // IllegalStateException instead of posting, so subscribers on the bus only receive
                // non-null info.
                UpdateHolder holder = (UpdateHolder) payload;
                UpdateInfo info = holder.fetch();
                if (info == null) {
                    noop();
                    trace("", "");
                    String message = StringDecoder.decodeText(decodeBase64(""));
                    throw new IllegalStateException(message);
                } else {
                    ((EventBus) target).post(info);
                    noop();
                }
                break;
            }
            case 1: {
                ((BrowserActivity) target).loadUrl((String) payload);
                noop();
                break;
            }
            case 2: {
                // Here target is a Callback whose own target field holds the activity. If
                // loadUrlOrRedirect reports the URL as not handled, a PostedAction of kind 10
                // holding this task is posted to the activity's main handler, so the fallback runs
                // later on that handler's thread rather than inline.
                Callback callback = (Callback) target;
                BrowserActivity browserActivity = (BrowserActivity) callback.target;
                boolean handled = browserActivity.loadUrlOrRedirect(browserActivity.activity, (String) payload);
                if (!handled) {
                    PostedAction task = new PostedAction(10, this);
                    browserActivity.mainHandler.post(task);
                }
                noop();
                break;
            }
            case 3: {
                // Same pattern as kind 2, but the controller is reached through a DownloadHandler
                // and the fallback is a PostedAction of kind 11.
                DownloadHandler downloadHandler = (DownloadHandler) target;
                String str = (String) payload;
                if (!downloadHandler.controller.loadUrlOrRedirect(downloadHandler.controller.activity, str)) {
                    PostedAction task = new PostedAction(11, this);
                    downloadHandler.controller.mainHandler.post(task);
                }
                noop();
                break;
            }
            case 4: {
                // Maps the requested resources to one host permission name. For each resource,
                // containing the first or second marker sets hostPermission, and containing the
                // third or fourth marker then overwrites it. A resource that contains neither of
                // the last two hits continue, but any value set by the first check stays in place.
                // A later matching resource overrides an earlier one.
                PermissionRequest permissionRequest = (PermissionRequest) payload;
                String[] resources = permissionRequest.getResources();
                BrowserChromeClient chromeClient = (BrowserChromeClient) target;
                chromeClient.getClass();
                int length = resources.length;
                String hostPermission = noop();
                trace("", "");
                for (int i = 0; i < length; i++) {
                    String p = resources[i];
                    noop();
                    int duration = ViewConfiguration.getPressedStateDuration();
                    String firstMarker = StringDecoder.decodeText(decodeBase64(""));
                    boolean hasFirst = p.contains(firstMarker);
                    if (!hasFirst) {
                        noop();
                        trace("", "");
                        String secondMarker = StringDecoder.decodeText(decodeBase64(""));
                        boolean hasSecond = p.contains(secondMarker);
                        if (hasSecond) {
                            noop();
                            trace("", "");
                            hostPermission = StringDecoder.decodeText(decodeBase64(""));
                        }
                    } else {
                        noop();
                        trace("", "");
                        hostPermission = StringDecoder.decodeText(decodeBase64(""));
                    }
                    noop();
                    trace("", "");
                    String thirdMarker = StringDecoder.decodeText(decodeBase64(""));
                    if (!p.contains(thirdMarker)) {
                        noop();
                        trace("", "");
                        String fourthMarker = StringDecoder.decodeText(decodeBase64(""));
                        boolean hasFourth = p.contains(fourthMarker);
                        if (!hasFourth) {
                            continue;
                        }
                    }
                    noop();
                    Thread.currentThread();
                    hostPermission = StringDecoder.decodeText(decodeBase64(""));
                }
                // Callback kind 18 receives the answer from requestPermissions, and answer.result
                // is read as soon as that call returns. When no permission name was chosen, the
                // request is skipped and only the Callback's initial result decides the outcome.
                Callback answer = new Callback(18, chromeClient);
                if (!noop().equals(hostPermission)) {
                    AppUtils.requestPermissions(chromeClient.host.activity, answer, hostPermission);
                }
                // Only an explicit Boolean.FALSE denies. TRUE or null grants every resource the
                // page asked for, not just the one mapped permission.
                if (Boolean.FALSE.equals(answer.result)) {
                    permissionRequest.deny();
                } else {
                    permissionRequest.grant(permissionRequest.getResources());
                }
                noop();
                break;
            }
            case 5: {
                // Same marker mapping and grant rule as kind 4, applied to the com.tencent.smtt
                // PermissionRequest type, with Callback kind 19 and the client's owner activity.
                com.tencent.smtt.export.external.interfaces.PermissionRequest permissionRequest = (com.tencent.smtt.export.external.interfaces.PermissionRequest) payload;
                String[] resources = permissionRequest.getResources();
                ChromeClient chromeClient = (ChromeClient) target;
                chromeClient.getClass();
                int length = resources.length;
                String hostPermission = noop();
                for (int i = 0; i < length; i++) {
                    String p = resources[i];
                    noop();
                    trace("", "");
                    String firstMarker = StringDecoder.decodeText(decodeBase64(""));
                    boolean hasFirst = p.contains(firstMarker);
                    if (!hasFirst) {
                        noop();
                        boolean hasSecond = p.contains(StringDecoder.decodeText(decodeBase64("")));
                        if (hasSecond) {
                            noop();
                            trace("", "");
                            hostPermission = StringDecoder.decodeText(decodeBase64(""));
                        }
                    } else {
                        noop();
                        trace("", "");
                        hostPermission = StringDecoder.decodeText(decodeBase64(""));
                    }
                    noop();
                    trace("", "");
                    String thirdMarker = StringDecoder.decodeText(decodeBase64(""));
                    boolean hasThird = p.contains(thirdMarker);
                    if (!hasThird) {
                        noop();
                        ViewConfiguration.getLongPressTimeout();
                        String fourthMarker = StringDecoder.decodeText(decodeBase64(""));
                        boolean hasFourth = p.contains(fourthMarker);
                        if (!hasFourth) {
                            continue;
                        }
                    }
                    noop();
                    trace("", "");
                    hostPermission = StringDecoder.decodeText(decodeBase64(""));
                }
                Callback answer = new Callback(19, chromeClient);
                if (!noop().equals(hostPermission)) {
                    AppUtils.requestPermissions(chromeClient.owner.activity, answer, hostPermission);
                }
                if (Boolean.FALSE.equals(answer.result)) {
                    permissionRequest.deny();
                } else {
                    permissionRequest.grant(permissionRequest.getResources());
                }
                noop();
                break;
            }
            case 6: {
                // Sends a broadcast carrying the decoded action and the file's URI, then builds an
                // install prompt. Cancel uses DialogClickListener kind 5; install uses
                // DialogClickListener2 kind 1, which is given this task and therefore has access
                // to the file and context.
                File file = (File) target;
                Uri uri = Uri.fromFile(file);
                noop();
                long time = System.nanoTime();
                Context context = (Context) payload;
                String action = StringDecoder.decodeText(decodeBase64(""));
                context.sendBroadcast(new Intent(action, uri));
                DialogBuilder alertDialog = new DialogBuilder(context);
                DialogParams params = alertDialog.params;
                params.title = params.context.getText(R.string.tip);
                // String.format uses File.toString, so the prompt shows the file's path.
                params.message = String.format(context.getString(R.string.tip_apk_download_completed_install), file);
                params.negativeText = params.context.getText(R.string.button_cancel);
                params.negativeListener = new DialogClickListener(5);
                params.positiveText = params.context.getText(R.string.button_action_install_now);
                params.positiveListener = new DialogClickListener2(1, this);
                Dialog dialog = alertDialog.create();
                // With setCancelable(false), the back key does not dismiss the dialog, so the user
                // has to press one of the two buttons.
                dialog.setCancelable(false);
                dialog.show();
                noop();
                break;
            }
            case 7: {
                // Kind 7 reverses the usual roles: target is the message text and payload is the
                // Context.
                Toast.makeText((Context) payload, (String) target, Toast.LENGTH_LONG).show();
                noop();
                break;
            }
            case 8: {
                // Builds a permission result without showing a prompt. Each requested name is
                // checked for this package, so each slot holds PERMISSION_GRANTED (0) or
                // PERMISSION_DENIED (-1). The arrays go to the activity's own result callback with
                // request code 1, so the activity must implement PermissionResultReceiver or the
                // cast throws.
                String[] perms = (String[]) payload;
                int n = perms.length;
                int[] res = new int[n];
                Activity act = (Activity) target;
                PackageManager pm = act.getPackageManager();
                String p = act.getPackageName();
                for (int i = 0; i < n; i++) {
                    res[i] = pm.checkPermission(perms[i], p);
                }
                int requestCode = 1;
                ((PermissionResultReceiver) act).onRequestPermissionsResult(requestCode, perms, res);
                noop();
                break;
            }
            case 9: {
                // Stores target in the holder's target field.
                CallbackHolder holder = (CallbackHolder) payload;
                holder.target = target;
                noop();
                break;
            }
            case 10: {
                // Removes the holder from the application's activity lifecycle callbacks.
                Application app = (Application) payload;
                CallbackHolder mCallback = (CallbackHolder) target;
                Parcel.obtain();
                app.unregisterActivityLifecycleCallbacks(mCallback);
                noop();
                break;
            }
            case 11: {
                // Reflective call; a plain RuntimeException with the expected message prefix is rethrown, anything else is logged.
                try {
                    // Uses the cached three-argument method when it is present; otherwise it
                    // invokes the two-argument one, passing false in both cases.
                    Method cb = HookCache.threeArgMethod;
                    if (cb != null) {
                        noop();
                        trace("", "");
                        String lastArgument = StringDecoder.decodeText(decodeBase64(""));
                        cb.invoke(payload, target, false, lastArgument);
                    } else {
                        Method cb2 = HookCache.twoArgMethod;
                        VelocityTracker.obtain();
                        cb2.invoke(payload, target, false);
                    }
                } catch (RuntimeException e) {
                    // Because the class must match exactly, subclasses such as
                    // NullPointerException or IllegalStateException are swallowed here without
                    // logging. Only a plain RuntimeException whose message starts with the decoded
                    // prefix propagates out of run().
                    if (e.getClass() == RuntimeException.class) {
                        String msg = e.getMessage();
                        if (msg != null) {
                            noop();
                            Parcel.obtain();
                            String prefix = StringDecoder.decodeText(decodeBase64(""));
                            if (msg.startsWith(prefix)) {
                                throw e;
                            }
                        }
                    }
                } catch (Throwable t) {
                    // Everything else ends up here, including the InvocationTargetException that
                    // wraps any exception thrown by the invoked method, and is only logged.
                    noop();
                    Locale locale = Locale.getDefault();
                    String tag = StringDecoder.decodeText(decodeBase64(""));
                    noop();
                    TimeUnit[] units = TimeUnit.values();
                    String logMessage = StringDecoder.decodeText(decodeBase64(""));
                    Log.e(tag, logMessage, t);
                }
                noop();
                break;
            }
            case 12: {
                // Looks up the queue for the decoded key. On a miss, it reads the map once more
                // while synchronized on the interned key string. If the queue is still absent, the
                // task is dropped and no queue is created.
                DownloadTaskQueue downloadTaskQueue = (DownloadTaskQueue) target;
                kotlinx.coroutines.scheduling.h_2 task = (kotlinx.coroutines.scheduling.h_2) payload;
                noop();
                Calendar calendar = Calendar.getInstance();
                String key = StringDecoder.decodeText(decodeBase64(""));
                LinkedList linkedList = downloadTaskQueue.queues.get(key);
                if (linkedList == null) {
                    String internedKey = key.intern();
                    synchronized (internedKey) {
                        linkedList = downloadTaskQueue.queues.get(key);
                    }
                }
                if (linkedList != null) {
                    DownloadTaskQueue.enqueue(linkedList, task);
                }
                noop();
                break;
            }
            case 13: {
                // Delivers the message through the parent's router before removing its id from
                // pendingTasks. Boxing the id with Integer.valueOf selects remove(Object), so the
                // id is matched as a value and never used as a list index.
                MessageQueue messageQueue = (MessageQueue) target;
                MessageRouter router = messageQueue.parent.router;
                TaskMessage taskMessage = (TaskMessage) payload;
                router.deliver(taskMessage);
                int taskId = taskMessage.id;
                messageQueue.pendingTasks.remove(Integer.valueOf(taskId));
                noop();
                break;
            }
            case 14: {
                // Passes the loaded Typeface to the holder's callback; when that callback is null,
                // the typeface is discarded.
                TypefaceHolder holder = (TypefaceHolder) payload;
                FontLoader callback = holder.callback;
                if (callback != null) {
                    Typeface typeface = (Typeface) target;
                    callback.onTypefaceLoaded(typeface);
                }
                noop();
                break;
            }

            default: {
                // Any kind without its own case passes target unchanged to the ResultHandler held
                // in payload.
                ResultHandler resultHandler = (ResultHandler) payload;
                Object v = target;
                resultHandler.accept(v);
                noop();
                break;
            }
        }

    }

}
