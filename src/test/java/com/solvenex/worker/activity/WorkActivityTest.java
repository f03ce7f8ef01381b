/*
 * Drives the work screen under Robolectric against the test server: its map, location fixes, order
 * markers, order taking, worker state and role buttons. Before each test the location permissions
 * are granted and the GPS provider is enabled. Each screen is built through an ActivityController
 * kept in screens, and closeScreens destroys it afterwards. fix feeds location fixes through the
 * shadow LocationManager; since the map draws nothing, the tests read the screen's markers, circle
 * and route by reflection through field. The worker and order JSON on the server are changed
 * directly to set up cases and read back to check what the screen sent.
 */
package com.solvenex.worker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.RideRouteResult;
import com.solvenex.worker.AppTestBase;
import com.solvenex.worker.R;
import com.solvenex.worker.entity.DetailEntity;
import com.solvenex.worker.utils.Base64;
import com.solvenex.worker.utils.SharedUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.security.KeyPair;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

public class WorkActivityTest extends AppTestBase {
    /** The GPS fix (WGS-84) near which data.json's open orders lie; AMap reports it shifted to GCJ-02. */
    private static final double LAT = 30.2741, LNG = 120.1551;

    /**
     * Holds the controller of every screen built by launch, so each one is destroyed after its
     * test.
     */
    private final List<ActivityController<WorkActivity>> screens = new ArrayList<>();
    private LocationManager lm;

    /**
     * Runs before each test and grants the permissions the screen asks for; the GPS provider is
     * enabled so the screen can register for the GPS updates that later tests check.
     */
    @Before
    public void device() {
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void closeScreens() {
        for (ActivityController<WorkActivity> c : screens) {
            c.destroy();
        }
    }

    /** A verified worker of that role ("0" 代取, "1" 邮寄, "3" 站点) with the deposit paid, logged in. */
    private JSONObject worker(String type, String workerState) {
        JSONObject w = loggedIn("13800000001", type, "3");
        // price and worker_state are set on the server record and in the prefs alike, so both
        // sides agree when the screen opens.
        w.fluentPut("price", "99.00").fluentPut("worker_state", workerState);
        SharedUtil.setString(context, "price", "99.00");
        SharedUtil.setString(context, "worker_state", workerState);
        return w;
    }

    private WorkActivity launch(Intent intent) {
        // setup takes the screen through create, start and resume and makes it visible; the
        // controller is kept for closeScreens.
        ActivityController<WorkActivity> c = Robolectric.buildActivity(WorkActivity.class, intent).setup();
        screens.add(c);
        return c.get();
    }

    /** Opens the work screen and waits until its log-in check (isLogined) has been answered. */
    private WorkActivity open(Intent intent) throws InterruptedException {
        // disable is emptied first, so a value left by an earlier screen cannot end the wait
        // before this screen's check is answered.
        SharedUtil.setString(context, "disable", "");
        WorkActivity a = launch(intent);
        waitFor(() -> !SharedUtil.getString(context, "disable").isEmpty());
        return a;
    }

    private Intent work() {
        return new Intent(context, WorkActivity.class);
    }

    /**
     * The device's GPS gives a fix at that point every 6 s (of the device clock) until the condition
     * holds. AMap's location client takes a GPS fix without satellites or with altitude, speed and
     * bearing all 0 for a mocked one, and reports at most one fix per interval (5 s here).
     */
    private void fix(double lat, double lng, BooleanSupplier until) throws InterruptedException {
        // The deadline is 20 s of real time; after it, the next round fails the test.
        long deadline = System.currentTimeMillis() + 20000;
        while (!until.getAsBoolean()) {
            assertTrue("no fix reached the screen", System.currentTimeMillis() < deadline);
            // Six seconds of device clock exceed the 5 s interval, so each new fix falls in a
            // fresh interval.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            Location l = new Location(LocationManager.GPS_PROVIDER);
            l.setLatitude(lat);
            l.setLongitude(lng);
            // Accuracy, altitude, speed, both timestamps and a satellite count in the extras make
            // the fix count as a real GPS fix.
            l.setAccuracy(10);
            l.setAltitude(12);
            l.setSpeed(1);
            l.setTime(System.currentTimeMillis());
            l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            Bundle extras = new Bundle();
            extras.putInt("satellites", 8);
            l.setExtras(extras);
            shadowOf(lm).simulateLocation(l);
            // Gives any thread that handles the fix a moment, then runs on the main looper what it
            // posted.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The map draws nothing here, so what the screen put on it is read from its own fields. */
    @SuppressWarnings("unchecked")
    private static <T> T field(Object o, String name) {
        try {
            // getDeclaredField looks only in the object's own class, not in superclasses. A
            // reflection failure becomes an AssertionError, so the test fails with the cause.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static List<Marker> markers(WorkActivity a) {
        return field(a, "markerList");
    }

    private static String positions(List<Marker> markers) {
        // Joins the markers as latitude,longitude pairs separated by single spaces in list order,
        // so one assertEquals checks them all together with their order.
        StringBuilder s = new StringBuilder();
        for (Marker m : markers) {
            s.append(s.length() == 0 ? "" : " ").append(m.getPosition().latitude).append(',').append(m.getPosition().longitude);
        }
        return s.toString();
    }

    private static Marker marker(WorkActivity a, double lat) {
        for (Marker m : markers(a)) {
            // The comparison is exact, so lat must be the very value the order carries, such as
            // 30.279.
            if (m.getPosition().latitude == lat) {
                return m;
            }
        }
        throw new AssertionError("no marker at " + lat);
    }

    private JSONObject order(String id) {
        // Searches the server's orders by id; an unknown id fails the test.
        for (JSONObject o : server.orders) {
            if (id.equals(o.getString("id"))) {
                return o;
            }
        }
        throw new AssertionError("no order " + id);
    }

    private static String text(AlertDialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * Searches the view tree depth first for a TextView whose text equals text exactly.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private void assertStarted(WorkActivity a, Class<?> screen) {
        assertEquals(screen.getName(), nextStarted(a).getComponent().getClassName());
    }

    /** The push service's custom message about a new order, as the JPush stand-in broadcasts it. */
    private void pushNewOrder() {
        // setPackage limits delivery to the app itself; idling the looper lets the receiver run
        // before the test goes on.
        context.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .addCategory(context.getPackageName()).setPackage(context.getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, "您有新的订单").putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":1}"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aFixIsReportedWithItsRangeAndTheNearbyOrdersAreMarked() throws Exception {
        JSONObject w = worker("1", "1");
        WorkActivity a = open(work());
        // A type "1" worker at the fix sees two orders. The circle is centered on the lat and lng
        // the server recorded for the worker from the fix, with radius 2500.
        fix(LAT, LNG, () -> markers(a).size() == 2);
        Circle circle = field(a, "circle");
        assertEquals(w.getDoubleValue("lat"), circle.getCenter().latitude, 0);
        assertEquals(w.getDoubleValue("lng"), circle.getCenter().longitude, 0);
        assertEquals(2500, circle.getRadius(), 0);
        assertEquals("30.279,120.16 30.268,120.148", positions(markers(a)));

        // A fix far from the orders clears the markers and moves the circle to the newly recorded
        // position.
        fix(30.32, 120.25, () -> markers(a).isEmpty());
        assertEquals(w.getDoubleValue("lat"), ((Circle) field(a, "circle")).getCenter().latitude, 0);
    }

    @Test
    public void aPickupWorkerSeesOnlyPickupOrdersInItsSmallerRange() throws Exception {
        worker("0", "1");
        WorkActivity a = open(work());
        // A type "0" worker sees one of the orders, inside a 1500 radius.
        fix(LAT, LNG, () -> markers(a).size() == 1);
        assertEquals("30.276,120.153", positions(markers(a)));
        assertEquals(1500, ((Circle) field(a, "circle")).getRadius(), 0);
    }

    @Test
    public void tappingAnOrderShowsItAndTakesIt() throws Exception {
        JSONObject w = worker("1", "1");
        WorkActivity a = open(work());
        fix(LAT, LNG, () -> markers(a).size() == 2);
        // marker1 is not an order marker, so its click is not handled; a click on an order marker
        // is handled and opens the order dialog filled from that order.
        assertFalse(a.onMarkerClick(field(a, "marker1")));
        assertTrue(a.onMarkerClick(marker(a, 30.279)));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("地址：西湖区文二路 12 号", text(d, R.id.order_address));
        assertEquals("寄件人：李雷", text(d, R.id.sender_name));
        assertEquals("公司：顺丰快递 | ", text(d, R.id.order_stander));
        assertEquals("重量：3公斤", text(d, R.id.order_weight));
        // Taking the order shows the success toast, opens the orders screen and finishes this one,
        // and the server marks order 1000 as state "1" for this worker.
        d.findViewById(R.id.btn_order_get).performClick();
        waitForToast("接单成功");
        assertStarted(a, OrderActivity.class);
        assertTrue(a.isFinishing());
        assertEquals("1", order("1000").getString("state"));
        assertEquals(w.getString("worker_id"), order("1000").getString("worker_id"));
    }

    @Test
    public void anOrderTakenMeanwhileShowsTheFailureWindow() throws Exception {
        worker("1", "1");
        WorkActivity a = open(work());
        fix(LAT, LNG, () -> markers(a).size() == 2);
        String other = server.addWorker("13800000002", "abc123").getString("worker_id");
        // Order 1001 is given to another worker after the markers are drawn, so the take request
        // fails. The failure window appears, the screen stays open and the order stays with the
        // other worker.
        order("1001").fluentPut("state", "1").fluentPut("worker_id", other);
        a.onMarkerClick(marker(a, 30.268));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_order_get).performClick();
        waitFor(() -> shows(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "接单失败"));
        assertFalse(a.isFinishing());
        assertEquals(other, order("1001").getString("worker_id"));
    }

    @Test
    public void pausingAndStartingTakingOrders() throws Exception {
        JSONObject w = worker("1", "1");
        WorkActivity a = open(work());
        assertEquals("接单中…", text(a, R.id.txt_is_work));
        // While orders are being taken, start_work sets worker_state to "0" on the server, hides
        // itself for stop_work and changes the label. stop_work sets "1" again and restores both,
        // and the toast is reset so the second wait needs a new one.
        click(a, R.id.start_work);
        waitForToast("工作状态修改成功");
        assertEquals("0", w.getString("worker_state"));
        assertEquals(View.GONE, a.findViewById(R.id.start_work).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.stop_work).getVisibility());
        assertEquals("暂停接单中…", text(a, R.id.txt_is_work));

        ShadowToast.reset();
        click(a, R.id.stop_work);
        waitForToast("工作状态修改成功");
        assertEquals("1", w.getString("worker_state"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.start_work).getVisibility());
        assertEquals("接单中…", text(a, R.id.txt_is_work));
    }

    @Test
    public void aFrozenOrDisabledAccountCannotChangeItsState() throws Exception {
        JSONObject w = worker("1", "1");
        // verify "4" gives the frozen label and toast; the toast is read right after the click,
        // with no wait.
        w.put("verify", "4");
        WorkActivity a = open(work());
        assertEquals("冻结中…", text(a, R.id.txt_is_work));
        click(a, R.id.start_work);
        assertEquals("冻结中，无法操作", ShadowToast.getTextOfLatestToast());

        // With verify back at "3" and disable at "1", the screen shows the disabled label and
        // toast, opens no dialog and leaves worker_state at "1".
        w.fluentPut("verify", "3").fluentPut("disable", "1");
        WorkActivity b = open(work());
        assertEquals("禁用中…", text(b, R.id.txt_is_work));
        click(b, R.id.start_work);
        assertEquals("账户禁用中，无法操作", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("1", w.getString("worker_state"));
    }

    @Test
    public void withoutLogInOrVerificationTheButtonsLeadToLogInAndTheApplications() throws Exception {
        // Not logged in, the not-verified panel shows, and both its role button and stop_work open
        // the log-in screen.
        WorkActivity a = launch(work());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_no_verify).getVisibility());
        click(a, R.id.to_be_youji);
        assertStarted(a, LoginActivity.class);
        click(a, R.id.stop_work);
        assertStarted(a, LoginActivity.class);

        // Logged in with no type and verify "0", each role button opens its application. The daiqu
        // button first asks through a list, and list item 1 is passed on as the sex extra.
        loggedIn("13800000001", "", "0");
        WorkActivity b = open(work());
        click(b, R.id.to_be_youji);
        assertStarted(b, AuthYoujiActivity.class);
        click(b, R.id.to_be_wuliu);
        assertStarted(b, AuthWuliuActivity.class);
        click(b, R.id.to_be_zhandian);
        assertStarted(b, AuthZhanDianActivity.class);
        click(b, R.id.to_be_daiqu);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent daiqu = nextStarted(b);
        assertEquals(AuthDaiquActivity.class.getName(), daiqu.getComponent().getClassName());
        assertEquals(1, daiqu.getIntExtra("sex", -1));
    }

    @Test
    public void aVerifiedWorkerWithoutDepositIsAskedToPayIt() throws Exception {
        // Verified but with no deposit, the panel still shows and a notice dialog opens. The role
        // button gives the deposit toast, and the notice's positive button opens the pay screen.
        loggedIn("13800000001", "1", "3");
        WorkActivity a = open(work());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_no_verify).getVisibility());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("温馨提示", shadowOf(d).getTitle().toString());
        click(a, R.id.to_be_youji);
        waitForToast("请缴纳押金");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertStarted(a, PayActivity.class);
    }

    @Test
    public void theOperationButtonOpensTheScreenOfTheRole() throws Exception {
        // The operation button follows the role: type "3" shows one label and opens one screen,
        // while type "1", with the state pref set to "1", shows another.
        JSONObject w = worker("3", "1");
        WorkActivity a = open(work());
        assertEquals("快递到了", text(a, R.id.tv_caozuo));
        click(a, R.id.tv_caozuo);
        assertStarted(a, KuaiDiDaoActivity.class);

        w.put("type", "1");
        SharedUtil.setString(context, "state", "1");
        WorkActivity b = open(work());
        assertEquals("给站点", text(b, R.id.tv_caozuo));
        click(b, R.id.tv_caozuo);
        assertStarted(b, GeiZhandianActivity.class);
    }

    @Test
    public void routeModeDrawsTheRideFromTheWorkerToTheOrderUntilStopped() throws Exception {
        JSONObject w = worker("1", "1");
        // An order entity in the extras with order_state "1" opens route mode: the navigation
        // label, stop_plan shown, start_work hidden, and order_state reset to "0".
        DetailEntity entity = new DetailEntity();
        entity.setLat("30.279");
        entity.setLng("120.16");
        Bundle bundle = new Bundle();
        bundle.putSerializable("entity", entity);
        SharedUtil.setString(context, "order_state", "1");
        WorkActivity a = open(work().putExtras(bundle));
        assertEquals("导航中", text(a, R.id.txt_is_work));
        assertEquals(View.VISIBLE, a.findViewById(R.id.stop_plan).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.start_work).getVisibility());
        assertEquals("0", SharedUtil.getString(context, "order_state"));

        // The first fix plans a ride from the worker's recorded position to the order's point; the
        // start and end points kept on the screen match it.
        fix(LAT, LNG, () -> field(a, "mRideRouteResult") != null);
        waitFor(() -> w.containsKey("lat"));
        RideRouteResult route = field(a, "mRideRouteResult");
        assertEquals(w.getDoubleValue("lat"), route.getStartPos().getLatitude(), 0);
        assertEquals(w.getDoubleValue("lng"), route.getStartPos().getLongitude(), 0);
        assertEquals(30.279, route.getTargetPos().getLatitude(), 0);
        assertEquals(120.16, route.getTargetPos().getLongitude(), 0);
        LatLonPoint from = field(a, "mStartPoint"), to = field(a, "mEndPoint");
        assertEquals(w.getDoubleValue("lat") + "," + w.getDoubleValue("lng") + " " + 30.279 + "," + 120.16,
                from.getLatitude() + "," + from.getLongitude() + " " + to.getLatitude() + "," + to.getLongitude());
        // While the route is shown the GPS updates are removed.
        waitFor(() -> shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());

        // stop_plan leaves route mode. Then the recorded lat is removed, and a new fix has to
        // record it again, which shows that updates are running again.
        click(a, R.id.stop_plan);
        assertEquals(View.GONE, a.findViewById(R.id.stop_plan).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.start_work).getVisibility());
        assertEquals("接单中…", text(a, R.id.txt_is_work));
        w.remove("lat");
        fix(LAT, LNG, () -> w.containsKey("lat"));
    }

    @Test
    public void aNewOrderPushRingsAndFetchesTheOrdersOnlyWhileTakingOrders() throws Exception {
        JSONObject w = worker("1", "1");
        WorkActivity a = open(work());
        fix(LAT, LNG, () -> markers(a).size() == 2);
        // The push plays the new-order sound, and a third marker appears for the added order. A
        // screen whose worker_state is "0" does not play the sound.
        server.work.addOrder("1", 30.272, 120.158);
        pushNewOrder();
        assertTrue(shadowOf((SoundPool) field(a, "pool")).wasResourcePlayed(R.raw.new_order));
        waitFor(() -> markers(a).size() == 3);

        w.put("worker_state", "0");
        SharedUtil.setString(context, "worker_state", "0");
        WorkActivity b = open(work());
        pushNewOrder();
        assertFalse(shadowOf((SoundPool) field(b, "pool")).wasResourcePlayed(R.raw.new_order));
    }

    @Test
    public void takingAnOrderOfflineOrWithAFailedOrUnparseableReplyLeavesNoDialog() throws Exception {
        worker("1", "1");
        WorkActivity a = open(work());
        fix(LAT, LNG, () -> markers(a).size() == 2);
        // With the server stopped, the take request fails and loading closes; offline, the network
        // toast shows and loading is closed. Replies that are unparseable or empty do not finish
        // the screen.
        server.stop();
        a.onMarkerClick(marker(a, 30.279));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_order_get).performClick();
        waitFor(() -> !loading());
        offline();
        a.onMarkerClick(marker(a, 30.279));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_order_get).performClick();
        waitForToast("请连接网络");
        assertFalse(loading());
        reply(a, 117, "<html>");
        reply(a, 115, "");
        reply(a, 149, "");
        assertFalse(a.isFinishing());
    }

    @Test
    public void anExpiredKeyIsRenewedEveryTime() throws Exception {
        JSONObject w = worker("1", "1");
        WorkActivity a = open(work());
        KeyPair rsa = ReflectionHelpers.getField(server, "rsa");
        // The prefs get the server's own RSA public key, Base64-encoded, for the key renewals
        // below.
        SharedUtil.setString(context, "keyRsa", Base64.encode(rsa.getPublic().getEncoded()));
        // For each button, the server drops its keys, the click renews the AES key and the repeat
        // click succeeds. start_work then stop_work takes worker_state from "1" to "0" and back.
        for (int button : new int[]{R.id.start_work, R.id.stop_work}) {
            server.dropKeys();
            String key = SharedUtil.getString(context, "careteAesKey");
            click(a, button);
            waitFor(() -> !key.equals(SharedUtil.getString(context, "careteAesKey")));
            ShadowToast.reset();
            click(a, button);
            waitForToast("工作状态修改成功");
        }
        assertEquals("1", w.getString("worker_state"));
    }

    @Test
    public void leavingTheScreenStopsTheLocationUpdates() throws Exception {
        worker("1", "1");
        WorkActivity a = open(work());
        // Waits until the screen registers for GPS updates; going through pause, stop and destroy
        // after the my tab then removes them. The controller is taken out of screens, so
        // closeScreens does not destroy it a second time.
        waitFor(() -> !shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        click(a, R.id.ll_my_bottom);
        screens.remove(0).pause().stop().destroy();
        waitFor(() -> shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void backMovesTheTaskBackAndTheTabsOpenOrdersAndMyPage() throws Exception {
        WorkActivity a = launch(work());
        // Back is handled: the task moves to the back and the screen stays open. The my tab opens
        // MyActivity and finishes the screen, and the orders tab opens the orders screen.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(shadowOf(a).isTaskMovedToBack());
        assertFalse(a.isFinishing());
        click(a, R.id.ll_my_bottom);
        assertStarted(a, MyActivity.class);
        assertTrue(a.isFinishing());
        click(a, R.id.ll_order_bottom);
        assertStarted(a, OrderActivity.class);
    }
}
