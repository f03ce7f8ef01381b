/*
 * Checks the start screen: the launch intent, the key exchange with the test server, and how a
 * stored session and the worker's state decide the way to the work screen. It also covers what
 * happens with no network, with a newer version on offer and after a lost key. Most tests launch
 * WelcomeActivity through the package's launch intent and wait until it starts WorkActivity, then
 * read the result from the prefs, the server's sessions and the dialogs shown. The last tests make
 * the server forget its keys, or feed replies in directly, and check that the AES key is renewed
 * each time.
 */
package com.solvenex.worker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.solvenex.worker.AppTestBase;
import com.solvenex.worker.R;
import com.solvenex.worker.base.BaseActivity;
import com.solvenex.worker.utils.SharedUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class WelcomeActivityTest extends AppTestBase {

    private WelcomeActivity launch() {
        // Going through the package's launch intent makes the test fail if WelcomeActivity is not
        // the launcher activity.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(WelcomeActivity.class.getName(), launcher.getComponent().getClassName());
        return start(WelcomeActivity.class, launcher);
    }

    private Intent awaitWork(WelcomeActivity a) throws InterruptedException {
        // Polls until any start is recorded, then requires that it is the work screen.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = nextStarted(a);
        assertEquals(WorkActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Idles the looper for a second: past the double-click guard, and the rest of a key burst is handled. */
    private void settle() throws InterruptedException {
        // Real time has to pass, not only the looper's clock, so it sleeps between idles; each
        // idle runs whatever was posted in the meantime.
        long until = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** A worker logged in on the session whose cookie the prefs hold from an earlier start. */
    private void earlierSession(String workerState) {
        JSONObject w = loggedIn("13800000001", "1", "3");
        w.put("worker_state", workerState);
        // With the flag and the id cleared, only the stored session can tell the start who is
        // logged in; the tests then check that both come back.
        SharedUtil.setBoolean(context, "islogined", false);
        SharedUtil.setString(context, "workerId", "");
    }

    @Test
    public void firstStartExchangesKeysAndOpensWork() throws Exception {
        WelcomeActivity a = launch();
        awaitWork(a);
        assertTrue(a.isFinishing());
        // After the exchange all four values are non-empty, and the server session named by
        // tokenValues holds the same AES key the app stored. No one is logged in yet.
        for (String key : new String[]{"verRsa", "keyRsa", "careteAesKey", "token"}) {
            assertFalse(key, SharedUtil.getString(context, key).isEmpty());
        }
        StubServer.Session session = server.sessions.get(SharedUtil.getString(context, "tokenValues"));
        assertEquals(SharedUtil.getString(context, "careteAesKey"), session.key);
        assertFalse(SharedUtil.getBoolean(context, "islogined", false));
    }

    @Test
    public void loggedInWorkerTakingOrdersGoesStraightToWork() throws Exception {
        earlierSession("1");
        Intent work = awaitWork(launch());
        // A worker who is already taking orders gets an empty kaiqigongzuo extra; accepting the
        // paused-worker dialog gives "1".
        assertEquals("", work.getStringExtra("kaiqigongzuo"));
        assertTrue(SharedUtil.getBoolean(context, "islogined", false));
        assertEquals("1", SharedUtil.getString(context, "worker_state"));
        assertEquals("3", SharedUtil.getString(context, "verify"));
        assertFalse(SharedUtil.getString(context, "workerId").isEmpty());
        // The start fills the prefs from the session: the log-in flag, worker_state, verify,
        // workerId and the kdArray list.
        assertTrue(SharedUtil.getString(context, "kdArray").contains("顺丰"));
    }

    @Test
    public void pausedWorkerIsAskedToStartTakingOrders() throws Exception {
        earlierSession("0");
        WelcomeActivity a = launch();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您当前处于暂停接单状态，是否开启接单？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("1", awaitWork(a).getStringExtra("kaiqigongzuo"));
    }

    @Test
    public void withoutNetworkTheRetryPanelShowsAndRestarts() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A disconnected Wi-Fi network makes the start show the retry panel; once the network is
        // connected again, tapping the panel runs the start again.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        WelcomeActivity a = launch();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_no_inter).getVisibility());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        click(a, R.id.ll_no_inter);
        awaitWork(a);
    }

    @Test
    public void newerVersionIsOfferedAndTheStartWaitsForTheAnswer() throws Exception {
        // A server version above the app's makes the start show an update offer before the keys
        // are exchanged, so careteAesKey is still empty at that point.
        server.data.fluentPut("verApp", "2.0").fluentPut("appInfo", "修复了若干问题");
        WelcomeActivity a = launch();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本", shadowOf(offer).getTitle().toString());
        assertTrue(SharedUtil.getString(context, "careteAesKey").isEmpty());
        // For 1.5 s of real time nothing is started and the screen stays open; declining with the
        // negative button lets the start go on to the work screen.
        long until = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNull(shadowOf(a).peekNextStartedActivity());
        assertFalse(a.isFinishing());
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        awaitWork(a);
        assertTrue(a.isFinishing());
    }

    @Test
    public void lostKeyIsRenewedEachTimeAndTheNextTrySucceeds() throws Exception {
        // The typed password is wrong, so a request that reaches the server with a working key
        // ends in the wrong-credentials toast.
        awaitWork(launch());
        server.addWorker("13800000002", "abc123");
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.edt_phone, "13800000002");
        type(login, R.id.edt_password, "abc999");
        // Twice in a row, the server drops its keys and the login click renews the app's AES key,
        // so the session gets a key while the screen stays open. After settle, the repeat click
        // gets the password toast, which proves the renewed key works.
        for (int i = 0; i < 2; i++) {
            String oldKey = SharedUtil.getString(context, "careteAesKey");
            server.dropKeys();
            click(login, R.id.btn_login);
            waitFor(() -> !oldKey.equals(SharedUtil.getString(context, "careteAesKey")));
            assertNotEquals(null, server.sessions.get(SharedUtil.getString(context, "tokenValues")).key);
            assertFalse(login.isFinishing());
            settle();
            ShadowToast.reset();
            click(login, R.id.btn_login);
            waitForToast("手机号或密码错误");
            settle();
        }
        // With the right password the login succeeds and the login screen finishes.
        type(login, R.id.edt_password, "abc123");
        click(login, R.id.btn_login);
        waitFor(login::isFinishing);
        assertTrue(SharedUtil.getBoolean(context, "islogined", false));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void lostKeyIsRenewedAgainOnTheAccountScreens() throws Exception {
        awaitWork(launch());
        // Each screen is paired with the number that reply passes to it. A reply with result -10
        // must renew the key, and this is done twice on each screen.
        Object[][] cases = {{ChangePhoneActivity.class, 131}, {RegisterActivity.class, 120}, {MisPasswordActivity.class, 130},
                {SetActivity.class, 410}, {UpdatePasswordActivity.class, 510}, {TestActivity.class, 111}};
        for (Object[] c : cases) {
            BaseActivity a = (BaseActivity) start((Class<? extends Activity>) c[0]);
            for (int i = 0; i < 2; i++) {
                String oldKey = SharedUtil.getString(context, "careteAesKey");
                reply(a, (Integer) c[1], "{\"result\":-10,\"msg\":\"密钥失效\"}");
                waitFor(() -> !oldKey.equals(SharedUtil.getString(context, "careteAesKey")));
                settle();
            }
        }
    }

    @Test
    public void unparseableInitReplyDoesNotEndTheStart() throws Exception {
        WelcomeActivity a = launch();
        // A reply that is not JSON does not stop the start from reaching the work screen.
        reply(a, 102, "<html>");
        awaitWork(a);
    }
}
