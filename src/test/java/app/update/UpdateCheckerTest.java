/*
 * Launches BrowserActivity under Robolectric against a local HttpServer and checks that the update
 * check it starts fetches the descriptor and finishes without an uncaught exception or an alert
 * dialog. setUp collects exceptions from any thread through the default handler and starts the
 * server. startAndCheck sets the address, launches the activity, waits for the threads the launch
 * started and drains the main looper before asserting. restore puts back the static address and
 * the handler and stops the server, so later tests see the old state.
 */
package app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import app.browser.BrowserActivity;
import app.config.AppConfig;

/**
 * BrowserActivity runs UpdateChecker on a thread when AppConfig has an update address. The prefix
 * it strips and the descriptor's tag names are empty hidden strings, so the parse ends before the
 * update dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {
    /**
     * Saved because AppConfig.updateUrl is static and shared with every other test; restore writes
     * it back.
     */
    private final String updateUrl = AppConfig.updateUrl;
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
    /**
     * Written by the handler on the checker's thread and read on the test thread, hence a
     * copy-on-write list.
     */
    private final List<Throwable> uncaught = new CopyOnWriteArrayList<>();
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        // Port 0 lets the system pick a free loopback port, read back later with
        // getAddress().getPort().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
    }

    @After
    public void restore() {
        AppConfig.updateUrl = updateUrl;
        Thread.setDefaultUncaughtExceptionHandler(handler);
        server.stop(0);
    }

    /** Starts the browser with the update address and waits for the checker's thread to end. */
    private void startAndCheck(String url) throws InterruptedException {
        AppConfig.updateUrl = url;
        // Snapshot of live threads, so the loop below joins only threads created by the launch.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        Robolectric.buildActivity(BrowserActivity.class).setup();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Only threads still carrying the default "Thread-N" name are joined; a named thread
            // would not be waited for.
            if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                // The wait is capped at 5 s; a thread still running then is left and the
                // assertions run anyway.
                thread.join(5000);
            }
        }
        // Runs anything the background thread posted to the main thread, so a posted dialog or
        // crash shows before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // A failure on the checker's thread never reaches the test thread, only the handler from
        // setUp, so it is checked here.
        assertEquals(List.of(), uncaught);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void fetchesTheDescriptorAndStopsBeforeTheDialog() throws Exception {
        List<String> requests = new CopyOnWriteArrayList<>();
        server.createContext("/update.xml", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            byte[] body = "<update><version>2</version></update>".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        startAndCheck("http://127.0.0.1:" + server.getAddress().getPort() + "/update.xml");
        // Exactly one request: the checker fetched once, with GET, at the path it was given.
        assertEquals(List.of("GET /update.xml"), requests);
    }

    @Test
    public void anUnreachableAddressEndsQuietly() throws Exception {
        int port = server.getAddress().getPort();
        // Stopping the server first leaves the port closed, so the connection fails and
        // startAndCheck still demands no exception and no dialog.
        server.stop(0);
        startAndCheck("http://127.0.0.1:" + port + "/update.xml");
    }
}
