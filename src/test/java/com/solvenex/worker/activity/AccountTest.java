/*
 * Runs the account screens against StubServer: registration, login, password reset and change,
 * phone change, Alipay binding and logout. Each test types into fields and taps buttons, then
 * checks the toasts, which screens start or finish, the saved prefs and what the server stored.
 * Screens opened through open are collected in screens and destroyed after each test. Most tests
 * begin either with keyOnly, a session that has no worker yet, or with loggedIn from AppTestBase.
 * Verification codes are read back from the server through code.
 */
package com.solvenex.worker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.solvenex.worker.AppTestBase;
import com.solvenex.worker.R;
import com.solvenex.worker.base.BaseActivity;
import com.solvenex.worker.utils.ProgressDialogUtil;
import com.solvenex.worker.utils.RSAUtils;
import com.solvenex.worker.utils.SharedUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

public class AccountTest extends AppTestBase {
    /**
     * The same ID number that loggedIn gives a worker, so tests that start from loggedIn pass the
     * ID checks with it.
     */
    private static final String ID_CARD = "110101199003071234";
    /**
     * Holds every controller that open builds, so that closeScreens can destroy it.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /** Destroys the screens, which stops their code buttons' countdown timers. */
    @After
    public void closeScreens() {
        for (ActivityController<?> c : screens) {
            c.destroy();
        }
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        screens.add(c);
        return c.get();
    }

    private <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(context, type));
    }

    /** A session with a key and no worker, as the start leaves the prefs before anyone logs in. */
    private StubServer.Session keyOnly() {
        // The new session has no worker id. Registering or logging in fills it, and tests check
        // this through session.workerId.
        StubServer.Session s = new StubServer.Session();
        s.key = RSAUtils.getUUID();
        // Stored under its own token, so the token value the prefs below carry finds this session
        // on the server.
        server.sessions.put(s.token, s);
        SharedUtil.setString(context, "careteAesKey", s.key);
        SharedUtil.setString(context, "token", StubServer.COOKIE);
        SharedUtil.setString(context, "tokenValues", s.token);
        return s;
    }

    /** Taps the code button and answers the code the server keeps for that purpose and phone. */
    private String code(Activity a, int button, String state, String phone) throws InterruptedException {
        // Waits until the server has recorded a code, not for a toast, so it returns the exact
        // code the server will check. In these tests, purpose 0 goes with registration, 1 with
        // password reset and 4 with phone change.
        click(a, button);
        waitFor(() -> server.lastCode(state, phone) != null);
        return server.lastCode(state, phone);
    }

    private static String wrong(String code) {
        // Always differs from the given code: 123456 gives 654321, and any other code gives
        // 123456.
        return "123456".equals(code) ? "654321" : "123456";
    }

    private static void assertStarted(Class<?> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }

    /**
     * Fills in the code, the password abc123 and the repeat, then submits; a different repeat
     * exercises the mismatch check.
     */
    private void register(RegisterActivity a, String code, String again) {
        type(a, R.id.txtAuth, code);
        type(a, R.id.txtPassword, "abc123");
        type(a, R.id.txtAgaPassword, again);
        click(a, R.id.btn_register);
    }

    private void login(LoginActivity a, String phone, String password) {
        type(a, R.id.edt_phone, phone);
        type(a, R.id.edt_password, password);
        click(a, R.id.btn_login);
    }

    @Test
    public void registerWithCodeCreatesTheWorker() throws Exception {
        StubServer.Session session = keyOnly();
        RegisterActivity a = open(RegisterActivity.class);
        type(a, R.id.txtMisPhone, "13900000001");
        String code = code(a, R.id.btnAuth, "0", "13900000001");
        TextView button = a.findViewById(R.id.btnAuth);
        // The code button is disabled while its countdown runs, and its first countdown label
        // reads 59 seconds.
        assertFalse(button.isEnabled());
        waitFor(() -> "倒计时59秒".equals(button.getText().toString()));
        // Ticks the agreement box; without it, registration is refused with a toast of its own.
        a.findViewById(R.id.check_agree).performClick();
        register(a, code, "abc123");
        waitForToast("注册成功");
        assertTrue(a.isFinishing());
        JSONObject w = server.workerByPhone("13900000001");
        assertEquals("abc123", w.getString("password"));
        // Registering also binds the session that existed before login to the new worker.
        assertEquals(w.getString("worker_id"), session.workerId);
    }

    @Test
    public void registerRefusesMismatchUntickedAgreementAndWrongCode() throws Exception {
        keyOnly();
        RegisterActivity a = open(RegisterActivity.class);
        type(a, R.id.txtMisPhone, "13900000001");
        String code = code(a, R.id.btnAuth, "0", "13900000001");
        // The repeat differs, and this is refused for the mismatch even though the agreement is
        // still unticked.
        register(a, code, "abc124");
        waitForToast("两次输入密码不一致");
        // Keeps the submissions a second apart, so the click guard that AppTestBase resets does
        // not swallow the next tap.
        Thread.sleep(1000);
        register(a, code, "abc123");
        waitForToast("请同意用户合作协议");
        a.findViewById(R.id.check_agree).performClick();
        Thread.sleep(1000);
        // With the agreement now ticked, only the code is wrong.
        register(a, wrong(code), "abc123");
        waitForToast("验证码错误");
        assertFalse(a.isFinishing());
        assertNull(server.workerByPhone("13900000001"));
        // A refused code leaves the stored code in place and unchanged.
        assertEquals(code, server.lastCode("0", "13900000001"));
    }

    @Test
    public void codeIsRefusedForATakenPhoneOnRegisterAndAnUnknownOneOnReset() throws Exception {
        keyOnly();
        // This phone is already registered, so the register screen must refuse to request a code
        // for it; the reset screen is then asked about a phone no worker has.
        server.addWorker("13900000001", "abc123");
        RegisterActivity r = open(RegisterActivity.class);
        type(r, R.id.txtMisPhone, "13900000001");
        click(r, R.id.btnAuth);
        waitForToast("该手机号已注册");
        MisPasswordActivity m = open(MisPasswordActivity.class);
        type(m, R.id.edt_mis_phone, "13900000002");
        click(m, R.id.btn_mis_code);
        waitForToast("该手机号未注册");
        // Neither refusal leaves a code on the server.
        assertNull(server.lastCode("0", "13900000001"));
        assertNull(server.lastCode("1", "13900000002"));
    }

    @Test
    public void loginStoresTheWorkerAndTagsPushes() throws Exception {
        StubServer.Session session = keyOnly();
        JSONObject w = server.addWorker("13900000002", "abc123").fluentPut("type", "1").fluentPut("verify", "3")
                .fluentPut("alipay", "wk@example.com").fluentPut("price", "99.00");
        // The push stand-in keeps its tags for the whole run: give the worker an id no other test has.
        server.workers.remove(w.getString("worker_id"));
        String id = "w" + System.nanoTime();
        // Puts the worker back under the new id, so lookups by id find it again.
        server.workers.put(id, w.fluentPut("worker_id", id));
        LoginActivity a = open(LoginActivity.class);
        login(a, "13900000002", "abc123");
        waitFor(a::isFinishing);
        assertTrue(SharedUtil.getBoolean(context, "islogined", false));
        assertEquals(id, SharedUtil.getString(context, "workerId"));
        assertEquals("1", SharedUtil.getString(context, "state"));
        assertEquals("3", SharedUtil.getString(context, "verify"));
        assertEquals("0", SharedUtil.getString(context, "worker_state"));
        assertEquals("99.00", SharedUtil.getString(context, "price"));
        assertEquals("wk@example.com", SharedUtil.getString(context, "alipay"));
        assertTrue(SharedUtil.getString(context, "kdArray").contains("顺丰速运"));
        // Login tags the push registration with the worker id and sends the registration id, which
        // the server stores on the worker.
        assertTrue(JPushInterface.getTags().contains(id));
        assertEquals(JPushInterface.getRegistrationID(context), w.getString("registration_id"));
        assertEquals(id, session.workerId);
    }

    @Test
    public void loginRefusesBadPhoneAndWrongPassword() throws Exception {
        StubServer.Session session = keyOnly();
        server.addWorker("13900000002", "abc123");
        LoginActivity a = open(LoginActivity.class);
        login(a, "1390000000", "abc123");
        // A ten-digit phone is refused with a format toast.
        waitForToast("请输入正确的11位手机号");
        Thread.sleep(1000);
        login(a, "13900000002", "abc999");
        waitForToast("手机号或密码错误");
        assertFalse(a.isFinishing());
        assertFalse(SharedUtil.getBoolean(context, "islogined", false));
        // Neither failed attempt binds a worker to the session.
        assertNull(session.workerId);
    }

    @Test
    public void forgottenPasswordIsResetAndTheNewOneLogsIn() throws Exception {
        keyOnly();
        JSONObject w = server.addWorker("13900000003", "abc123").fluentPut("idcard", ID_CARD);
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.txt_mis_password);
        // The link only starts the reset screen, and the test opens that screen from the same
        // intent.
        Intent next = nextStarted(login);
        assertStarted(MisPasswordActivity.class, next);
        MisPasswordActivity m = open(MisPasswordActivity.class, next);
        type(m, R.id.edt_mis_phone, "13900000003");
        type(m, R.id.edt_mis_code, code(m, R.id.btn_mis_code, "1", "13900000003"));
        type(m, R.id.edt_mis_idcard, ID_CARD);
        type(m, R.id.edt_mis_password, "new123");
        type(m, R.id.edt__mis_password_aga, "new123");
        click(m, R.id.btn_mis_sure);
        waitForToast("重置密码成功");
        assertTrue(m.isFinishing());
        // After a successful reset the screen finishes and starts login, which then accepts the
        // new password.
        next = nextStarted(m);
        assertStarted(LoginActivity.class, next);
        LoginActivity again = open(LoginActivity.class, next);
        login(again, "13900000003", "new123");
        waitFor(again::isFinishing);
        assertTrue(SharedUtil.getBoolean(context, "islogined", false));
        assertEquals("new123", w.getString("password"));
    }

    @Test
    public void wrongIdCardIsRefusedOnResetAndPhoneChangeAndTheCodeStaysGood() throws Exception {
        // Starts logged in, so the phone-change screen can also be used in this test.
        JSONObject w = loggedIn("13900000004", "1", "3");
        // A well-formed ID number that differs from the worker's.
        String other = "110101199003079999";
        MisPasswordActivity m = open(MisPasswordActivity.class);
        type(m, R.id.edt_mis_phone, "13900000004");
        type(m, R.id.edt_mis_code, code(m, R.id.btn_mis_code, "1", "13900000004"));
        type(m, R.id.edt_mis_idcard, other);
        type(m, R.id.edt_mis_password, "new123");
        type(m, R.id.edt__mis_password_aga, "new123");
        click(m, R.id.btn_mis_sure);
        waitForToast("身份证号不正确");
        assertEquals("abc123", w.getString("password"));
        // Clears the latest toast before the next wait, so it cannot pass on the toast already
        // shown.
        ShadowToast.reset();
        ChangePhoneActivity c = open(ChangePhoneActivity.class);
        type(c, R.id.txt_change_phone, "13900000005");
        type(c, R.id.txt_cahnge_phone_auth, code(c, R.id.btn_change_phone_auth, "4", "13900000005"));
        type(c, R.id.edt_change_idCard, other);
        click(c, R.id.txt_change_sure);
        waitForToast("身份证号不正确");
        assertEquals("13900000004", w.getString("phone"));
        // Both screens stay open after their refusals.
        assertFalse(m.isFinishing() || c.isFinishing());
        ShadowToast.reset();
        // The same reset screen, still holding the code fetched earlier, now gets the right ID
        // card. The reset succeeding shows that the refused attempt did not use up the code.
        type(m, R.id.edt_mis_idcard, w.getString("idcard"));
        click(m, R.id.btn_mis_sure);
        waitForToast("重置密码成功");
        assertEquals("new123", w.getString("password"));
    }

    @Test
    public void changePasswordNeedsTheOldOne() throws Exception {
        JSONObject w = loggedIn("13900000004", "1", "3");
        UpdatePasswordActivity a = open(UpdatePasswordActivity.class);
        type(a, R.id.txt_old_password, "abc999");
        type(a, R.id.txt_new_password, "new123");
        type(a, R.id.txt_new_password_aga, "new123");
        click(a, R.id.txt_check_sure);
        // A wrong old password leaves the stored password as it was, and the screen stays open
        // with the new fields still filled in for a retry.
        waitForToast("原密码错误");
        assertEquals("abc123", w.getString("password"));
        type(a, R.id.txt_old_password, "abc123");
        click(a, R.id.txt_check_sure);
        waitForToast("密码修改成功");
        assertTrue(a.isFinishing());
        assertEquals("new123", w.getString("password"));
    }

    @Test
    public void changePhoneWithCodeAndIdCard() throws Exception {
        JSONObject w = loggedIn("13900000004", "1", "3");
        ChangePhoneWindowActivity win = open(ChangePhoneWindowActivity.class);
        assertEquals("13900000004", text(win, R.id.txt_phone));
        // Confirming the window finishes it and starts the change screen, which is opened here
        // from that intent.
        click(win, R.id.txt_check_phone_sure);
        assertTrue(win.isFinishing());
        Intent next = nextStarted(win);
        assertStarted(ChangePhoneActivity.class, next);
        ChangePhoneActivity a = open(ChangePhoneActivity.class, next);
        // The change screen shows the name that loggedIn set.
        assertEquals("姓名：张三", text(a, R.id.txt_change_phone_name));
        type(a, R.id.txt_change_phone, "13900000005");
        type(a, R.id.txt_cahnge_phone_auth, code(a, R.id.btn_change_phone_auth, "4", "13900000005"));
        type(a, R.id.edt_change_idCard, ID_CARD);
        click(a, R.id.txt_change_sure);
        waitForToast("更换手机号成功");
        // Success updates both the local phone pref and the server's worker, then starts
        // WorkActivity and finishes the screen.
        assertEquals("13900000005", SharedUtil.getString(context, "phone"));
        assertEquals("13900000005", w.getString("phone"));
        assertStarted(WorkActivity.class, nextStarted(a));
        assertTrue(a.isFinishing());
    }

    @Test
    public void alipayAccountShowsAndIsBoundThroughTheDialog() throws Exception {
        JSONObject w = loggedIn("13900000004", "1", "3").fluentPut("alipay", "old@example.com");
        SetActivity a = open(SetActivity.class);
        // The settings screen fetches the bound account from the server, shows it and saves it to
        // prefs.
        waitFor(() -> "old@example.com".equals(text(a, R.id.txt_set_zfb)));
        assertEquals("old@example.com", SharedUtil.getString(context, "alipay"));
        click(a, R.id.ll_set_bind_zfb);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("old@example.com", ((TextView) dialog.findViewById(R.id.txt_zfb_bind)).getText().toString());
        // Confirming with the input field empty is refused; the old account appears only in a
        // separate text view.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("请输入支付宝账号");
        // Waits past the click guard before the row is tapped again.
        Thread.sleep(1000);
        click(a, R.id.ll_set_bind_zfb);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edt_zfb_check)).setText("new@example.com");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("支付宝绑定成功");
        assertEquals("new@example.com", text(a, R.id.txt_set_zfb));
        assertEquals("new@example.com", SharedUtil.getString(context, "alipay"));
        assertEquals("new@example.com", w.getString("alipay"));
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        loggedIn("13900000004", "1", "3");
        // Looked up from the prefs that loggedIn wrote, before logout clears them.
        StubServer.Session session = server.sessions.get(SharedUtil.getString(context, "tokenValues"));
        SetActivity a = open(SetActivity.class);
        click(a, R.id.txt_set_logout);
        waitFor(a::isFinishing);
        assertFalse(SharedUtil.getBoolean(context, "islogined", true));
        assertStarted(LoginActivity.class, nextStarted(a));
        // Logout unbinds the worker from the server session as well as clearing the local login
        // flag.
        assertNull(session.workerId);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void unparseableRepliesLeaveTheScreensOpen() throws Exception {
        loggedIn("13900000004", "1", "3");
        // Each row is a screen class followed by the request codes to feed it, and each code gets
        // a body that is not JSON.
        Object[][] cases = {{ChangePhoneActivity.class, 131, 610}, {RegisterActivity.class, 120, 121},
                {MisPasswordActivity.class, 130, 131}, {SetActivity.class, 410, 421, 456},
                {UpdatePasswordActivity.class, 510}, {TestActivity.class, 111}};
        for (Object[] c : cases) {
            BaseActivity a = (BaseActivity) open((Class<? extends Activity>) c[0]);
            for (int i = 1; i < c.length; i++) {
                reply(a, (Integer) c[i], "<html>");
            }
            // An unparseable body must neither throw nor close the screen.
            assertFalse(a.isFinishing());
        }
    }

    @Test
    public void withoutNetworkLoginAndLogoutCloseTheirLoadingDialog() throws Exception {
        loggedIn("13900000004", "1", "3");
        // Both screens are opened while online; the device goes offline only before the taps.
        SetActivity set = open(SetActivity.class);
        LoginActivity login = open(LoginActivity.class);
        offline();
        login(login, "13900000004", "abc123");
        // An offline login shows the network toast and leaves no loading dialog showing.
        waitForToast("请连接网络");
        assertFalse(loading());
        // Cleared because the logout attempt must show the same toast text.
        ShadowToast.reset();
        click(set, R.id.txt_set_logout);
        waitForToast("请连接网络");
        assertFalse(loading());
        // A failed logout keeps the settings screen open.
        assertFalse(set.isFinishing());
    }

    @Test
    public void progressDialogIsBuiltForTheScreenThatShowsIt() {
        // Built outside open and destroyed by hand, so closeScreens does not destroy it a second
        // time.
        ActivityController<LoginActivity> first = Robolectric.buildActivity(LoginActivity.class).setup();
        ProgressDialogUtil.showProgressDialogWithStatus(first.get(), "正在登录");
        ProgressDialogUtil.dissmissProgressDialog();
        first.destroy();
        LoginActivity second = open(LoginActivity.class);
        ProgressDialogUtil.showProgressDialog(second);
        assertTrue(loading());
        // The dialog's base context is the second screen, so the dialog was built for that screen
        // and not kept from the destroyed first one.
        assertSame(second, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }
}
