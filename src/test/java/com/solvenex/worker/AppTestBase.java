/*
 * Base for Robolectric tests that run the app's activities against a StubServer started fresh
 * before each test and stopped after it. A test sets up a logged-in worker with loggedIn, opens
 * screens with start, drives them with type and click, and then waits with waitFor or
 * waitForToast. Both of these idle the main looper, so replies from network threads reach the UI.
 * reply skips the network and hands a body straight to a screen's callback, while offline and
 * loading cover the cases with no network and with a loading dialog.
 */
package com.solvenex.worker;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import android.support.v4.content.FileProvider;

import com.alibaba.fastjson.JSONObject;
import com.solvenex.worker.listener.RequestListener;
import com.solvenex.worker.utils.ButtonUtils;
import com.solvenex.worker.utils.RSAUtils;
import com.solvenex.worker.utils.SharedUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Starts the backend replacement for each test and drives the app's screens against it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StubServer server;
    protected Context context;

    @Before
    public void startServer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // forget the last test's state kept in static fields: the click guard, FileProvider's roots
        ButtonUtils.isFastDoubleClick(0);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        server = new StubServer().start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Idles the main looper, with short real sleeps for the network, until the condition holds. */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Ten seconds of wall-clock time; fail throws an AssertionError, which ends the loop.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first runs whatever the network threads have posted, so the condition sees
            // its effects. A condition that already holds returns after one idle and no sleep,
            // which StartApp uses as a single idle step.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting");
            }
            // A 20 ms real sleep gives the background request threads time to finish between
            // idles.
            Thread.sleep(20);
        }
    }

    protected void waitForToast(String text) throws InterruptedException {
        // Only the latest toast is compared, so a test that expects the same text twice must reset
        // ShadowToast in between, or the second wait passes at once.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A worker of that role and verification, logged in as LoginActivity leaves the prefs. */
    protected JSONObject loggedIn(String phone, String type, String verify) {
        // The worker is created with a known password and then given its role, verification, ID
        // card, name and state before a session is opened for it.
        JSONObject w = server.addWorker(phone, "abc123");
        w.fluentPut("type", type).fluentPut("verify", verify).fluentPut("idcard", "110101199003071234")
                .fluentPut("realname", "张三").fluentPut("worker_state", "1");
        // A fresh key for each call. The session ties the key and the worker to a token, and the
        // prefs below hold that key, the cookie name and the session's token.
        String key = RSAUtils.getUUID();
        StubServer.Session session = server.session(w, key);
        SharedUtil.setString(context, "careteAesKey", key);
        SharedUtil.setString(context, "token", StubServer.COOKIE);
        SharedUtil.setString(context, "tokenValues", session.token);
        SharedUtil.setBoolean(context, "islogined", true);
        SharedUtil.setString(context, "workerId", w.getString("worker_id"));
        SharedUtil.setString(context, "state", type);
        SharedUtil.setString(context, "verify", verify);
        SharedUtil.setString(context, "phone", phone);
        SharedUtil.setString(context, "name", "张三");
        SharedUtil.setString(context, "worker_state", "1");
        // kdArray is taken from the server's login answer for this worker, so it matches what
        // logging in would store.
        SharedUtil.setString(context, "kdArray", server.loginView(w).getJSONArray("kd").toJSONString());
        return w;
    }

    /** Takes the device off the network, as NetWorkUtils sees it. */
    protected void offline() {
        // Only the app's view of connectivity changes; the stub server keeps running.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Whether the latest dialog (a loading dialog, for instance) still stands over the screen. */
    protected static boolean loading() {
        // Only the most recent dialog is checked, so an earlier dialog still showing beneath it is
        // not seen.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing();
    }

    /** Hands the screen a reply body under that request code, as its request's callback does. */
    protected static void reply(RequestListener screen, int what, String json) {
        // onComplete runs on the test thread, and the idle then runs whatever it posted to the
        // main looper.
        screen.onComplete(what, json);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible before it is
        // returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(context, type));
    }

    protected Intent nextStarted(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Only setText is called; no key events or focus changes take place.
     */
    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        // performClick returns false when the view has no click listener, so a tap that does
        // nothing fails the test and names the view's resource.
        if (!v.performClick()) {
            fail("not clickable: " + a.getResources().getResourceEntryName(id));
        }
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
