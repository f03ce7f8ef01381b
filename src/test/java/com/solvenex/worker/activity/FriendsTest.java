/*
 * Drives the friend and parcel screens of two logged-in workers against the test server. It checks
 * both what the screens show and the relation and parcel records the server keeps. Each test picks
 * the acting worker with as(), which opens a new server session and rewrites the prefs the screens
 * read, so the order of as() calls decides whose view is being checked. Replies arrive
 * asynchronously, so list() waits for an exact row count, which also waits out the reload after an
 * agree, refuse, delete or pickup. down() makes one server call throw, to test screens whose
 * follow-up reload fails while the action itself succeeds.
 */
package com.solvenex.worker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solvenex.worker.AppTestBase;
import com.solvenex.worker.R;
import com.solvenex.worker.scan.core.scanactivity.ScanActivity;
import com.solvenex.worker.utils.RSAUtils;
import com.solvenex.worker.utils.SharedUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import stubserver.StubServer;

/** Couriers and stations: friends, requests, parcels handed to stations, customer notices and pickup. */
public class FriendsTest extends AppTestBase {
    /**
     * The worker records returned by loggedIn; tests add fields to them, as head_oss below, and
     * expect the server's answers to reflect those fields.
     */
    private JSONObject courier;
    private JSONObject station;

    @Before
    public void twoWorkers() {
        // realname and subsidiary are set because the name and company labels the tests check come
        // from them; the two workers are built with different second loggedIn arguments.
        courier = loggedIn("13800000001", "1", "3").fluentPut("realname", "李四").fluentPut("subsidiary", "顺丰速运");
        station = loggedIn("13800000002", "3", "3").fluentPut("realname", "王五").fluentPut("subsidiary", "建国路1号");
    }

    /** The prefs as after that worker's log-in (MyActivity keeps the company). */
    private void as(JSONObject w) {
        // A fresh key on every call, so switching workers never reuses the previous session's key;
        // the session is registered under it and its token is stored next to it.
        String key = RSAUtils.getUUID();
        StubServer.Session session = server.session(w, key);
        SharedUtil.setString(context, "careteAesKey", key);
        SharedUtil.setString(context, "tokenValues", session.token);
        SharedUtil.setString(context, "workerId", w.getString("worker_id"));
        SharedUtil.setString(context, "state", w.getString("type"));
        SharedUtil.setString(context, "phone", w.getString("phone"));
        SharedUtil.setString(context, "name", w.getString("realname"));
        // company is copied from subsidiary, which is why the parcel form opens with the courier's
        // company already filled in.
        SharedUtil.setString(context, "company", w.getString("subsidiary"));
    }

    private AddFriendActivity search(String phone) throws Exception {
        // Cleared first so a not-found toast left by an earlier search cannot end the wait below.
        ShadowToast.reset();
        AddFriendActivity a = start(AddFriendActivity.class);
        type(a, R.id.et_keyword, phone);
        click(a, R.id.tv_search);
        // The name label shows only its bare prefix until a worker is found, so the wait ends on
        // either a hit or the not-found toast, and the caller still has to check which one
        // happened.
        waitFor(() -> !"姓名：".equals(text(a, R.id.tv_name)) || "没有查到信息".equals(lastToast()));
        return a;
    }

    /** The worker logged in asks the one with that phone to be friends. */
    private void request(JSONObject from, String phone) throws Exception {
        as(from);
        AddFriendActivity a = search(phone);
        click(a, R.id.tv_submit);
        // A successful submit finishes the screen, so the request is stored once this returns; a
        // refused submit never finishes and the wait does not succeed.
        waitFor(a::isFinishing);
    }

    private static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The list once its first reply is in, with the wanted number of rows. */
    private ListView list(Activity a, int id, int rows) throws Exception {
        ListView lv = a.findViewById(id);
        // Polls because lists fill from asynchronous replies, and waits for an exact count rather
        // than any rows, so a caller can also wait for a reload, for example from 2 rows to 1
        // after an agree.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows);
        return lv;
    }

    private static View row(ListView lv, int position) {
        // Builds a fresh row view with no recycled view, so clicks on it reach whatever listeners
        // the adapter set on that view, not a row on screen.
        return lv.getAdapter().getView(position, null, lv);
    }

    private static String rowText(ListView lv, int position, int id) {
        return ((TextView) row(lv, position).findViewById(id)).getText().toString();
    }

    private static void tap(ListView lv, int position) {
        // The position is passed as the row id as well.
        lv.performItemClick(row(lv, position), position, position);
    }

    private AlertDialog dialog(String code) {
        // Works only for dialogs whose layout has et_code and tv_ok; the dialog is returned so a
        // caller can check it stays open after a rejected code.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) d.findViewById(R.id.et_code)).setText(code);
        d.findViewById(R.id.tv_ok).performClick();
        return d;
    }

    /** That plain call of the server fails from now on (HTTP 500); answers the call it had. */
    private StubServer.Endpoint down(String call) {
        // Reaches the server's private plain map by reflection; Map.put hands back the displaced
        // endpoint, which a caller can put back to restore the call.
        Map<String, StubServer.Endpoint> plain = ReflectionHelpers.getField(server, "plain");
        return plain.put(call, c -> { throw new IllegalStateException(call + " down"); });
    }

    private void deleteFirst(ListView lv) {
        // The same two steps the delete test checks one at a time: the row's delete view, then the
        // confirm dialog's positive button.
        row(lv, 0).findViewById(R.id.tv_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void addFriendSearchesAPhoneAndSendsTheRequest() throws Exception {
        // A 7 by 5 image, so a loaded face 7 pixels wide can only be this file.
        File head = File.createTempFile("head", ".png");
        try (FileOutputStream out = new FileOutputStream(head)) {
            Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Set on the station's record before the search, so the search reply carries it as the
        // face.
        station.put("head_oss", "file://" + head.getPath());
        as(courier);
        AddFriendActivity a = start(AddFriendActivity.class);
        assertEquals("添加站点员", text(a, R.id.tv_title));
        // An empty keyword is refused before any request, so the toast is already there without
        // waiting.
        click(a, R.id.tv_search);
        assertEquals("查询内容不能为空", lastToast());
        type(a, R.id.et_keyword, "13899999999");
        click(a, R.id.tv_search);
        waitForToast("没有查到信息");
        // The failed search leaves nobody to ask, so submit is refused on the spot.
        click(a, R.id.tv_submit);
        assertEquals("请先搜索好友", lastToast());

        a = search("13800000002");
        assertEquals("姓名：王五", text(a, R.id.tv_name));
        assertEquals("地址：建国路1号", text(a, R.id.tv_address));
        ImageView face = a.findViewById(R.id.iv_face);
        waitFor(() -> face.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) face.getDrawable()).getBitmap().getWidth() == 7);
        click(a, R.id.tv_submit);
        waitForToast("已发送请求，等待对方确认");
        assertTrue(a.isFinishing());
        // The relation links the requesting courier as wid to the station as sid, with status 0
        // until the station answers.
        JSONObject r = server.friends.relations.get(0);
        assertEquals(courier.getString("worker_id"), r.getString("wid"));
        assertEquals(station.getString("worker_id"), r.getString("sid"));
        assertEquals("0", r.getString("status"));

        // a second request to the same station is refused by the server with its message
        click(search("13800000002"), R.id.tv_submit);
        waitForToast("已发送过请求，等待对方确认");
        // The refused second request adds no relation.
        assertEquals(1, server.friends.relations.size());
    }

    @Test
    public void stationAgreesToOneRequestAndRefusesAnother() throws Exception {
        // A third worker, so the station receives two requests.
        JSONObject other = loggedIn("13800000003", "1", "3").fluentPut("realname", "赵六").fluentPut("subsidiary", "圆通速递");
        request(courier, "13800000002");
        request(other, "13800000002");
        as(station);
        KuaiDiDaoActivity couriers = start(KuaiDiDaoActivity.class);
        View badge = couriers.findViewById(R.id.no_read_message);
        // The badge turns visible once the pending requests are known; the message icon then opens
        // the request list.
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        click(couriers, R.id.img_msg);
        Intent next = nextStarted(couriers);
        assertEquals(FriendsRequstActivity.class.getName(), next.getComponent().getClassName());

        FriendsRequstActivity requests = start(FriendsRequstActivity.class, next);
        // Rows follow request order, the courier's first; in this list tv_cost_day holds the
        // requester's company.
        ListView lv = list(requests, R.id.lv_view, 2);
        assertEquals("李四", rowText(lv, 0, R.id.tv_uname));
        assertEquals("顺丰速运", rowText(lv, 0, R.id.tv_cost_day));
        row(lv, 0).findViewById(R.id.tv_agree).performClick();
        waitForToast("处理成功");
        // The agreed row leaves on reload, moving the other worker's request to position 0.
        list(requests, R.id.lv_view, 1);
        assertEquals("赵六", rowText(lv, 0, R.id.tv_uname));
        ShadowToast.reset();
        row(lv, 0).findViewById(R.id.tv_refuse).performClick();
        waitForToast("处理成功");
        list(requests, R.id.lv_view, 0);
        // One relation is left: the agreed one stays, and the refused request is removed from the
        // server.
        assertEquals(1, server.friends.relations.size());

        // A new couriers screen, now listing the agreed courier with name and company.
        couriers = start(KuaiDiDaoActivity.class);
        ListView mine = list(couriers, R.id.lv_view, 1);
        assertEquals("邮寄员：李四", rowText(mine, 0, R.id.tv_uname));
        assertEquals("快递公司：顺丰速运", rowText(mine, 0, R.id.tv_gongsi));

        // Seen from each courier: the agreed one lists the station with phone and address, the
        // refused one lists nothing.
        as(courier);
        ListView stations = list(start(GeiZhandianActivity.class), R.id.lv_view, 1);
        assertEquals("站点员：王五    电话：13800000002", rowText(stations, 0, R.id.tv_uname));
        assertEquals("站点地址：建国路1号", rowText(stations, 0, R.id.tv_zhandian));
        as(other);
        list(start(GeiZhandianActivity.class), R.id.lv_view, 0);
    }

    @Test
    public void deletedFriendLeavesBothListsAfterTheConfirm() throws Exception {
        // befriend stores an accepted relation directly, without the request steps.
        server.friends.befriend(courier, station);
        as(courier);
        GeiZhandianActivity a = start(GeiZhandianActivity.class);
        ListView lv = list(a, R.id.lv_view, 1);
        row(lv, 0).findViewById(R.id.tv_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您确定要删除该好友吗？", shadowOf(confirm).getMessage().toString());
        // Cancelling only closes the dialog; idling the main looper lets the dismissal run, and
        // the latest dialog is still the same one, so nothing new opened and the row remains.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(confirm.isShowing());
        assertSame(confirm, ShadowAlertDialog.getLatestAlertDialog());

        row(lv, 0).findViewById(R.id.tv_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("删除成功");
        // After the confirm the friend is gone from the courier's list, from the server and from
        // the station's list.
        list(a, R.id.lv_view, 0);
        assertTrue(server.friends.relations.isEmpty());
        as(station);
        list(start(KuaiDiDaoActivity.class), R.id.lv_view, 0);
    }

    @Test
    public void courierHandsParcelsToAStation() throws Exception {
        server.friends.befriend(courier, station);
        as(courier);
        GeiZhandianActivity stations = start(GeiZhandianActivity.class);
        // Tapping a station opens its detail screen with the station's worker id as haoyou_id.
        tap(list(stations, R.id.lv_view, 1), 0);
        Intent next = nextStarted(stations);
        assertEquals(station.getString("worker_id"), next.getStringExtra("haoyou_id"));

        GeiZhandianDetailActivity a = start(GeiZhandianDetailActivity.class, next);
        // No parcels yet; the company field is filled from the company pref.
        list(a, R.id.lv_view, 0);
        assertEquals("顺丰速运", text(a, R.id.et_gongsi));
        // Checks run in the order number, company, phone, and each click reports only the first
        // missing field, so clearing the company while the number is empty still gives the number
        // toast.
        type(a, R.id.et_gongsi, "");
        click(a, R.id.tv_geizhandian);
        assertEquals("请输入单号", lastToast());
        type(a, R.id.et_danhao, "SF1001");
        click(a, R.id.tv_geizhandian);
        assertEquals("请输入快递公司", lastToast());
        type(a, R.id.et_gongsi, "顺丰速运");
        click(a, R.id.tv_geizhandian);
        assertEquals("请输入电话", lastToast());
        type(a, R.id.et_dianhua, "13911112222");
        click(a, R.id.tv_geizhandian);
        waitForToast("发送成功");
        // After a send the number field is cleared for the next parcel, the company is kept, and
        // the list reloads with the new row.
        ListView handed = list(a, R.id.lv_view, 1);
        assertEquals("单号：SF1001", rowText(handed, 0, R.id.tv_danhao));
        assertEquals("", text(a, R.id.et_danhao));
        assertEquals("顺丰速运", text(a, R.id.et_gongsi));
        // The server's record holds the form's company and phone and the sending courier's id.
        JSONObject p = server.friends.parcels.get(0);
        assertEquals("顺丰速运", p.getString("express_name"));
        assertEquals("13911112222", p.getString("phone"));
        assertEquals(courier.getString("worker_id"), p.getString("worker_id"));

        // The scan button starts ScanActivity for a result, and the result extra fills the number
        // field.
        click(a, R.id.iv_scan);
        Intent scan = nextStarted(a);
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "YT2002"));
        assertEquals("YT2002", text(a, R.id.et_danhao));
        type(a, R.id.et_dianhua, "13933334444");
        ShadowToast.reset();
        click(a, R.id.tv_geizhandian);
        waitForToast("发送成功");
        // The second parcel is listed after the first, at position 1.
        assertEquals("单号：YT2002", rowText(list(a, R.id.lv_view, 2), 1, R.id.tv_danhao));
    }

    @Test
    public void parcelToAStationThatIsNoFriendIsRefused() throws Exception {
        as(courier);
        // Opened directly with the station's id while no relation exists; the company is
        // prefilled, so only number and phone are typed.
        Intent intent = new Intent(context, GeiZhandianDetailActivity.class).putExtra("haoyou_id", station.getString("worker_id"));
        GeiZhandianDetailActivity a = start(GeiZhandianDetailActivity.class, intent);
        type(a, R.id.et_danhao, "SF1001");
        type(a, R.id.et_dianhua, "13911112222");
        click(a, R.id.tv_geizhandian);
        // The server refuses with its message and stores nothing.
        waitForToast("对方不是您的站点");
        assertTrue(server.friends.parcels.isEmpty());
    }

    @Test
    public void stationNotifiesTheCustomerAndConfirmsThePickup() throws Exception {
        server.friends.befriend(courier, station);
        // hand stores a parcel from the courier at the station and returns the server's record,
        // which the test then reads for status and code.
        JSONObject parcel = server.friends.hand(courier.getString("worker_id"), station.getString("worker_id"),
                "SF1001", "顺丰速运", "13911112222");
        as(station);
        KuaiDiDaoActivity couriers = start(KuaiDiDaoActivity.class);
        ListView mine = list(couriers, R.id.lv_view, 1);
        // The row counts the parcels still waiting for a notice.
        assertEquals("待通知：1件", rowText(mine, 0, R.id.tv_num));
        tap(mine, 0);
        KuaiDiDaoDetailActivity a = start(KuaiDiDaoDetailActivity.class, nextStarted(couriers));
        // Parcels move through three lists on the detail screen: lv_view1 still to notify,
        // lv_view2 notified, lv_view3 picked up.
        ListView toNotify = list(a, R.id.lv_view1, 1);
        assertEquals("单号：SF1001", rowText(toNotify, 0, R.id.tv_danhao));

        tap(toNotify, 0);
        assertEquals("通知用户前需输入3位序号码标记",
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_title)).getText().toString());
        // An empty serial is refused in the dialog itself.
        dialog("");
        assertEquals("请输入验证码", lastToast());
        dialog("007");
        waitForToast("发送成功");
        ListView notified = list(a, R.id.lv_view2, 1);
        list(a, R.id.lv_view1, 0);
        // Notifying sets status 1 and makes the pickup code the entered serial plus three digits
        // whose first is not zero, for example serial 007 giving 007406; the row shows only the
        // serial.
        String code = parcel.getString("code");
        assertEquals("1", parcel.getString("status"));
        assertTrue(code, code.matches("007[1-9][0-9]{2}"));
        assertEquals("单号：SF1001    前三位验证码：007", rowText(notified, 0, R.id.tv_danhao));

        tap(notified, 0);
        // A wrong last part is refused with a toast, and the dialog stays open for another try.
        AlertDialog pickup = dialog("000");
        assertEquals("输入的后验证码不正确", lastToast());
        assertTrue(pickup.isShowing());
        // The right answer is the code without its serial, 406 for 007406; pickup sets status 2
        // and moves the row to lv_view3 with the full code.
        dialog(code.substring(3));
        waitForToast("取件成功");
        ListView picked = list(a, R.id.lv_view3, 1);
        list(a, R.id.lv_view2, 0);
        assertEquals("单号：SF1001    取件码：" + code, rowText(picked, 0, R.id.tv_danhao));
        assertEquals("2", parcel.getString("status"));

        // Back as the courier, the same parcel shows among the picked-up ones and none remain
        // pending.
        as(courier);
        Intent detail = new Intent(context, GeiZhandianDetailActivity.class).putExtra("haoyou_id", station.getString("worker_id"));
        GeiZhandianDetailActivity handed = start(GeiZhandianDetailActivity.class, detail);
        assertEquals("单号：SF1001", rowText(list(handed, R.id.lv_view3, 1), 0, R.id.tv_danhao));
        list(handed, R.id.lv_view, 0);
        // The ll_qianshou section stays hidden until the tv_yiqianshou tab is clicked.
        assertNotEquals(View.VISIBLE, handed.findViewById(R.id.ll_qianshou).getVisibility());
        click(handed, R.id.tv_yiqianshou);
        assertEquals(View.VISIBLE, handed.findViewById(R.id.ll_qianshou).getVisibility());
    }

    @Test
    public void addFriendOfflineClosesItsLoading() throws Exception {
        as(courier);
        // The search runs before going offline so submit has a found friend and gets as far as the
        // network check.
        AddFriendActivity a = search("13800000002");
        offline();
        for (int button : new int[]{R.id.tv_submit, R.id.tv_search}) {
            ShadowToast.reset();
            click(a, button);
            waitForToast("请连接网络");
            // Each button's network failure must also close the loading dialog.
            assertFalse(loading());
        }
    }

    @Test
    public void agreedRequestLeavesTheListWhenTheReloadFindsNoNetwork() throws Exception {
        request(courier, "13800000002");
        as(station);
        ListView lv = list(start(FriendsRequstActivity.class), R.id.lv_view, 1);
        // offline() comes after the list is loaded; the agreement still reaches the server as
        // status 1, then the network toast shows, loading closes and the list ends up empty.
        offline();
        row(lv, 0).findViewById(R.id.tv_agree).performClick();
        waitForToast("请连接网络");
        assertEquals("1", server.friends.relations.get(0).getString("status"));
        assertFalse(loading());
        assertEquals(0, lv.getCount());
    }

    @Test
    public void deletedFriendLeavesTheListWhenTheReloadFails() throws Exception {
        server.friends.befriend(courier, station);
        as(courier);
        ListView lv = list(start(GeiZhandianActivity.class), R.id.lv_view, 1);
        // Only the list call fails: the delete itself goes through, so the relation is gone, the
        // failure toast comes after, and the row still leaves the list.
        StubServer.Endpoint myFriend = down("my_friend");
        deleteFirst(lv);
        waitForToast("处理失败，请检查网络是否异常");
        assertTrue(server.friends.relations.isEmpty());
        assertEquals(0, lv.getCount());

        server.friends.befriend(courier, station);
        // Restores the working list call so the station's screen can load before it is taken down
        // again.
        ReflectionHelpers.<Map<String, StubServer.Endpoint>>getField(server, "plain").put("my_friend", myFriend);
        as(station);
        lv = list(start(KuaiDiDaoActivity.class), R.id.lv_view, 1);
        // The station's list uses the same call, so the same failure repeats from the other side.
        down("my_friend");
        ShadowToast.reset();
        deleteFirst(lv);
        waitForToast("处理失败，请检查网络是否异常");
        assertTrue(server.friends.relations.isEmpty());
        assertEquals(0, lv.getCount());
    }

    @Test
    public void pickupTakesTheLastThreeDigitsAfterAShortSerial() throws Exception {
        server.friends.befriend(courier, station);
        JSONObject parcel = server.friends.hand(courier.getString("worker_id"), station.getString("worker_id"),
                "SF1001", "顺丰速运", "13911112222");
        as(station);
        Intent intent = new Intent(context, KuaiDiDaoDetailActivity.class).putExtra("haoyou_id", courier.getString("worker_id"));
        KuaiDiDaoDetailActivity a = start(KuaiDiDaoDetailActivity.class, intent);
        tap(list(a, R.id.lv_view1, 1), 0);
        // A two-digit serial works too: the code becomes 12 plus three digits, and pickup asks for
        // those three, for example 305 for 12305.
        dialog("12");
        waitForToast("发送成功");
        ListView notified = list(a, R.id.lv_view2, 1);
        String code = parcel.getString("code");
        assertTrue(code, code.matches("12[1-9][0-9]{2}"));
        // With the notified-list call down, the pickup is still stored as status 2 while its
        // reload fails, and the notified list still empties.
        down("tongzhi_list");
        tap(notified, 0);
        dialog(code.substring(2));
        waitForToast("处理失败，请检查网络是否异常");
        assertEquals("2", parcel.getString("status"));
        assertEquals(0, notified.getCount());
    }
}
