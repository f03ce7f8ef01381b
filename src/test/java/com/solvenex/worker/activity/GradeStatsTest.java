/*
 * Checks the grade, statistics, service, feedback, share, settings and WeChat entry screens of a
 * logged-in worker against the test server. processed() adds orders dated against one fixed
 * instant that also fixes the server's statistics clock, so day, month and all-time totals are the
 * same on every run. Some tests only feed bad replies through reply() and pass if no screen
 * throws. UMShareAPI.outcome is static and changed by the share test, so it is reset after each
 * test.
 */
package com.solvenex.worker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.solvenex.worker.AppTestBase;
import com.solvenex.worker.R;
import com.solvenex.worker.listener.RequestListener;
import com.solvenex.worker.utils.SharedUtil;
import com.solvenex.worker.wxapi.AppRegister;
import com.solvenex.worker.wxapi.WXEntryActivity;
import com.umeng.socialize.UMShareAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Clock;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.List;

public class GradeStatsTest extends AppTestBase {
    /**
     * Noon in the system zone, so one hour earlier is still today and the first of the month at
     * noon is still this month.
     */
    private static final ZonedDateTime NOW = ZonedDateTime.of(2024, 5, 15, 12, 0, 0, 0, ZoneId.systemDefault());

    @Before
    public void fixClock() {
        server.stats.clock = Clock.fixed(NOW.toInstant(), NOW.getZone());
    }

    @After
    public void resetShareOutcome() {
        // Static, so a test that sets ERROR or CANCEL would otherwise change the outcome for every
        // later test.
        UMShareAPI.outcome = UMShareAPI.Outcome.SUCCESS;
    }

    /** A processed order of the worker, updated at that time. */
    private JSONObject processed(JSONObject w, String price, ZonedDateTime at) {
        // Counted orders get state 2 and an update time in epoch seconds; callers switch state
        // with put afterwards to make orders that must not count.
        JSONObject o = new JSONObject().fluentPut("worker_id", w.getString("worker_id")).fluentPut("state", "2")
                .fluentPut("price", price).fluentPut("time_update", String.valueOf(at.toEpochSecond()));
        server.addOrder(o);
        return o;
    }

    private void assertStarted(Activity a, Class<?> type) {
        assertEquals(type.getName(), nextStarted(a).getComponent().getClassName());
    }

    @Test
    public void gradeShowsScoreGradeAndFeeAndOpensItsPages() throws Exception {
        JSONObject w = loggedIn("13800000011", "1", "3");
        // Ten state-2 orders 20 days apart back from NOW; the state-1 order and the other worker's
        // order do not add to the score of 10.
        for (int i = 0; i < 10; i++) {
            processed(w, "5.00", NOW.minusDays(i * 20));
        }
        processed(w, "5.00", NOW).put("state", "1");
        processed(server.addWorker("13800000012", "abc123"), "5.00", NOW);
        MyDdengjiActivity a = start(MyDdengjiActivity.class);
        waitFor(() -> !text(a, R.id.tv_da_dengji).isEmpty());
        assertEquals("10分  >", text(a, R.id.tv_fenshu));
        assertEquals("小鸟  >", text(a, R.id.tv_dengji));
        assertEquals("9%  >", text(a, R.id.tv_fuwu));
        assertEquals("小鸟", text(a, R.id.tv_da_dengji));
        click(a, R.id.ll_fenshu);
        assertStarted(a, MyDengjiFenshuActivity.class);
        click(a, R.id.ll_dengji);
        assertStarted(a, MyDengjidengjiActivity.class);
        click(a, R.id.ll_fuwu);
        assertStarted(a, MyDengjifuwuActivity.class);
        // The click goes by the raw id, which the assertion ties to the back view.
        assertEquals(2131558626, R.id.img_dengji_back);
        click(a, 2131558626);
        assertTrue(a.isFinishing());
    }

    @Test
    public void gradeLoadingClosesWhenNoRequestIsSent() throws Exception {
        loggedIn("13800000011", "1", "3");
        // With an empty key pref no request goes out and the loading dialog must not stay open;
        // going offline is the second way of sending none.
        SharedUtil.setString(context, "careteAesKey", "");
        start(MyDdengjiActivity.class);
        assertFalse(loading());
        offline();
        start(MyDdengjiActivity.class);
        waitForToast("请连接网络");
        assertFalse(loading());
    }

    @Test
    public void unparseableRepliesLeaveFeedbackAndStatisticsStanding() throws Exception {
        loggedIn("13800000011", "1", "3");
        // Non-JSON bodies go to the feedback screen and to the three statistics fragments read
        // from StatisActivity's private fields; the test passes if none throws.
        reply(start(CoupleActivity.class), 620, "<html>");
        StatisActivity a = start(StatisActivity.class);
        reply(ReflectionHelpers.<RequestListener>getField(a, "fragment_statis_day"), 310, "<html>");
        reply(ReflectionHelpers.<RequestListener>getField(a, "fragment_statis_month"), 320, "");
        reply(ReflectionHelpers.<RequestListener>getField(a, "fragment_statis_all"), 330, "<html>");
    }

    @Test
    public void serviceFeeIsPerOrderForPickupAgentsAndAShareOtherwise() throws Exception {
        // This worker's fee shows per order; setting the state pref to 1 at the end turns the fee
        // text into percent shares.
        loggedIn("13800000011", "0", "3");
        MyDdengjiActivity a = start(MyDdengjiActivity.class);
        waitFor(() -> !text(a, R.id.tv_da_dengji).isEmpty());
        assertEquals("0分  >", text(a, R.id.tv_fenshu));
        assertEquals("雏鸟", text(a, R.id.tv_da_dengji));
        assertEquals("1.0元/单  >", text(a, R.id.tv_fuwu));
        MyDengjifuwuActivity fees = start(MyDengjifuwuActivity.class);
        // The fee text follows the state pref at start, so changing the pref only affects a newly
        // started screen.
        assertTrue(text(fees, R.id.txt_content).startsWith("1.雏鸟（收1.0元/单平台服务费）\n2.小鸟（收0.9元/单"));
        click(fees, R.id.img_help_back);
        assertTrue(fees.isFinishing());
        SharedUtil.setString(context, "state", "1");
        assertTrue(text(start(MyDengjifuwuActivity.class), R.id.txt_content).startsWith("1.雏鸟（收10%/单平台服务费）\n2.小鸟（收9%/单"));
    }

    @Test
    public void statisticsCountTodayThisMonthAndAllTimeAndTabsSwitchPages() throws Exception {
        JSONObject w = loggedIn("13800000011", "0", "3");
        // Day: 3.50 and 4.00 make 7.50 over 2 orders with award 1.00; month adds the 6.00 from the
        // first for 13.50 over 3 with fine 2.00; all time adds last month's 10.00 for 23.50 over
        // 4. Earnings neither add the award nor subtract the fine, and the state-1 and other
        // worker's orders count nowhere.
        processed(w, "3.50", NOW.minusHours(1)).put("award", "1.00");
        // NOW has zero minutes, so withHour(0) is today's midnight, which still counts as today.
        processed(w, "4.00", NOW.withHour(0));
        processed(w, "6.00", NOW.withDayOfMonth(1)).put("fine", "2.00");
        processed(w, "10.00", NOW.minusMonths(1));
        processed(w, "8.00", NOW).put("state", "1");
        processed(server.addWorker("13800000012", "abc123"), "9.00", NOW);
        StatisActivity a = start(StatisActivity.class);
        ViewPager pager = a.findViewById(R.id.statis_viewPager);
        waitFor(() -> text(a, R.id.day_earn).equals("7.50元") && text(a, R.id.month_earn).equals("13.50元"));
        assertEquals("派件：", text(a, R.id.txt_get_day_name));
        assertEquals("2件", text(a, R.id.day_get_order));
        assertEquals("1.00元", text(a, R.id.day_award));
        assertEquals("0.00元", text(a, R.id.day_fine));
        assertEquals("3件", text(a, R.id.month_get_order));
        assertEquals("2.00元", text(a, R.id.month_fine));
        // Each tab label moves the pager: all to page 2, month to 1, day to 0.
        click(a, R.id.txt_statis_all);
        assertEquals(2, pager.getCurrentItem());
        waitFor(() -> text(a, R.id.all_earn).equals("23.50元"));
        assertEquals("4件", text(a, R.id.all_get_order));
        assertEquals("1.00元", text(a, R.id.all_award));
        assertEquals("2.00元", text(a, R.id.all_fine));
        click(a, R.id.txt_statis_month);
        assertEquals(1, pager.getCurrentItem());
        click(a, R.id.txt_statis_day);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void serviceCentreOpensHelpAndFeedbackAndDialsOnceAllowed() throws Exception {
        loggedIn("13800000011", "0", "3");
        ServiceActivity a = start(ServiceActivity.class);
        click(a, R.id.rl_web);
        Intent web = nextStarted(a);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://s.service.example/work/bpost/dqx", web.getStringExtra("url"));
        assertEquals("帮助中心", text(start(WebViewActivity.class, web), R.id.tv_web_title));
        click(a, R.id.rl_couple);
        assertStarted(a, CoupleActivity.class);

        click(a, R.id.ll_call_phone);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted(a).getAction());
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        a.onRequestPermissionsResult(1, new String[0], new int[0]); // request interrupted
        // Only an explicit denial shows the toast; the empty result before it changes nothing.
        a.onRequestPermissionsResult(1, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("请到应用中心开启权限", ShadowToast.getTextOfLatestToast());
        // With the permission granted, the same click dials the service number directly.
        shadowOf((Application) context).grantPermissions(Manifest.permission.CALL_PHONE);
        click(a, R.id.ll_call_phone);
        Intent call = nextStarted(a);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000000000", call.getDataString());
    }

    @Test
    public void feedbackNeedsSixCharactersAndIsKeptByTheServer() throws Exception {
        JSONObject w = loggedIn("13800000011", "1", "3");
        Thread.sleep(1000); // ButtonUtils: the debounce id may be fresh from an earlier test
        CoupleActivity a = start(CoupleActivity.class);
        // Input is trimmed before the length check: five characters are refused, and the eight of
        // the second text are accepted and stored without the spaces.
        type(a, R.id.edt_couple_content, "  很不方便啊  ");
        click(a, R.id.txt_couple_sure);
        waitForToast("请至少输入6个字");
        Thread.sleep(1000);
        type(a, R.id.edt_couple_content, " 定位经常不准确啊 ");
        click(a, R.id.txt_couple_sure);
        waitForToast("提交成功，感谢您的反馈");
        assertEquals(1, server.stats.feedback.size());
        assertEquals("定位经常不准确啊", server.stats.feedback.get(0).getString("context"));
        assertEquals(w.getString("worker_id"), server.stats.feedback.get(0).getString("worker_id"));
        // The field is cleared after a successful submit.
        assertEquals("", text(a, R.id.edt_couple_content));
    }

    @Test
    public void shareShowsInvitationsAndEachShareOutcome() throws Exception {
        JSONObject w = loggedIn("13800000011", "1", "3");
        // Two workers name this one as inviter and one names another id, so only two are counted.
        server.addWorker("13800000021", "abc123").put("inviter", w.getString("worker_id"));
        server.addWorker("13800000022", "abc123").put("inviter", w.getString("worker_id"));
        server.addWorker("13800000023", "abc123").put("inviter", "999");
        ShareActivity a = start(ShareActivity.class);
        waitFor(() -> "2人".equals(text(a, R.id.txt_share_success_person)));
        assertEquals("10.00元", text(a, R.id.txt_share_award));
        click(a, R.id.img_share_wx);
        waitForToast("分享成功");
        // Each share icon shows the toast for the outcome set at that moment.
        UMShareAPI.outcome = UMShareAPI.Outcome.ERROR;
        click(a, R.id.img_share_round);
        waitForToast("分享失败");
        UMShareAPI.outcome = UMShareAPI.Outcome.CANCEL;
        click(a, R.id.img_share_qq);
        waitForToast("取消分享");
    }

    @Test
    public void settingsEntriesOpenTheirScreens() throws Exception {
        loggedIn("13800000011", "1", "3");
        SetActivity a = start(SetActivity.class);
        click(a, R.id.ll_set_update_password);
        assertStarted(a, UpdatePasswordActivity.class);
        click(a, R.id.ll_set_service);
        assertStarted(a, ServiceActivity.class);
        click(a, R.id.ll_set_business);
        Intent web = nextStarted(a);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://s.worker-portal.example/work/bpost/yjy", web.getStringExtra("url"));
        assertEquals("业务须知", web.getStringExtra("title"));
        click(a, R.id.ll_set_bind_wx);
        // Binding is not available yet and only shows a toast.
        waitForToast("正在开发中，请耐心等候");
        click(a, R.id.txt_set_wx);
        // The other entry's toast carries an openid.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("openid="));
    }

    @Test
    public void weChatRefreshBroadcastRegistersTheAppWithWeChat() throws Exception {
        Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        // The manifest must route the refresh action to AppRegister.
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(refresh, 0);
        assertEquals(AppRegister.class.getName(), receivers.get(0).activityInfo.name);
        context.sendBroadcast(refresh);
        // Handling the broadcast shows as a log line under the SDK's tag; WXEntryActivity then
        // finishes as soon as it starts.
        waitFor(() -> !ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").isEmpty());
        assertTrue(start(WXEntryActivity.class).isFinishing());
    }

    @Test
    public void helpClosesItselfAndTestScreenLogsTheDayStatistics() throws Exception {
        // HelpActivity finishes as soon as it starts.
        assertTrue(start(HelpActivity.class).isFinishing());
        processed(loggedIn("13800000011", "1", "3"), "3.50", NOW);
        start(TestActivity.class);
        waitFor(() -> !ShadowLog.getLogsForTag("测试register").isEmpty());
        String reply = ShadowLog.getLogsForTag("测试register").get(0).msg;
        // TestActivity logs the day statistics reply; one order of 3.50 today gives num 1 and
        // price 3.50.
        assertTrue(reply, reply.contains("\"num\":\"1\"") && reply.contains("\"price\":\"3.50\""));
    }
}
