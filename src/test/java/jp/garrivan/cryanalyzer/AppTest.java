/*
 * Gives every Robolectric test in the app a fresh setup. Before each test it clears
 * BillingClientWrapper's static sInstance by reflection and starts an ApiStandInServer at the URL
 * in R.string.api_server_url, and after each test it stops that server. The static helpers drive
 * the main looper, start MainActivity over saved user data, and act on the dialog Robolectric saw
 * last. answering(...) binds a plain HttpServer to the same host and port, so a test must stop
 * `server` before calling it and stop the returned server with stop(0) when it is done.
 */
package jp.garrivan.cryanalyzer;

import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import jp.garrivan.cryanalyzer.model.dao.ChildDao;
import jp.garrivan.cryanalyzer.stub.ApiStandInServer;
import jp.garrivan.cryanalyzer.utility.billing.BillingClientWrapper;
import jp.garrivan.cryanalyzer.utility.data.UserData;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the API stand-in runs on this machine during each test, and the billing
 * manager, a process-wide singleton, starts anew with each test's application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Recreated for each test; subclasses read the bodies it received, and stop it to put
     * answering(...) on its address.
     */
    protected ApiStandInServer server;

    @Before
    public void startServer() throws Exception {
        // Reflection writes null into the private static field, so this breaks if
        // BillingClientWrapper renames sInstance.
        Field instance = BillingClientWrapper.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The URL comes from the app's own resources, so the app's API calls reach this server
        // without any change.
        server = new ApiStandInServer(RuntimeEnvironment.getApplication().getString(R.string.api_server_url));
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds; the stand-in answers from OkHttp's threads. */
    protected static void idleUntil(BooleanSupplier condition) {
        // A 10 s wall-clock deadline: replies are posted from other threads, so the looper alone
        // cannot tell when to give up.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling comes before the check, so a condition already met by queued main-thread work
            // returns without a sleep.
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts MainActivity as a user who has registered with the language and one child. */
    protected static MainActivity startRegistered(String language) {
        return registered(language).get();
    }

    /**
     * UserData and the child row are written before setup(), which runs the activity through
     * create, start and resume. The controller is returned so tests can pause, stop, restart or
     * destroy the same MainActivity.
     */
    protected static ActivityController<MainActivity> registered(String language) {
        UserData userData = new UserData();
        userData.setLanguage(language);
        userData.save();
        ChildDao.insertByParameter("JP", language, 0, "2025-06-01");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return main;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Null if no dialog was shown yet; a dialog of another class makes the cast throw.
     */
    protected static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * which is a DialogInterface.BUTTON_* constant; idle() runs the click's handlers before
     * returning.
     */
    protected static void click(int which) {
        latestDialog().getButton(which).performClick();
        idle();
    }

    protected static String message() {
        return ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** A server in the stand-in's place that answers every request with the status. */
    protected static HttpServer answering(int status) throws Exception {
        return answering(status, new CountDownLatch(0));
    }

    /** As answering(status), each answer waiting until the test opens the gate. */
    protected static HttpServer answering(int status, CountDownLatch gate) throws Exception {
        // Same host and port as ApiStandInServer, so the app sends its requests here; the bind
        // fails while that server still holds the port.
        URI uri = URI.create(RuntimeEnvironment.getApplication().getString(R.string.api_server_url));
        HttpServer answering = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        answering.createContext("/", exchange -> {
            try {
                // Each request's handler blocks until the latch reaches zero; a latch built with
                // count 0, as in answering(status), passes at once.
                gate.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            // The body is always "{}", and its exact length is sent as the fixed content length.
            byte[] body = "{}".getBytes();
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        answering.start();
        return answering;
    }
}
