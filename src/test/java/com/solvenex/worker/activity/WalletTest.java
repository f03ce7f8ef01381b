/*
 * Drives the wallet, withdrawal, deposit payment and deposit refund screens under Robolectric
 * against the test server, and checks both what each screen shows and what the server records.
 * Each test logs a worker in through loggedIn, sets the worker JSON on the server and the matching
 * local prefs, starts a screen, then clicks and waits on toasts or started intents. The object
 * that worker or withDeposit returns is the server's own record, so later changes such as a new
 * balance are read straight from it. PaidPayTask is installed only where a test names it in
 * @Config; the other tests see PayTask's real outcome.
 */
package com.solvenex.worker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.solvenex.worker.AppTestBase;
import com.solvenex.worker.R;
import com.solvenex.worker.utils.SharedUtil;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

public class WalletTest extends AppTestBase {

    /** The billing service as a test sees it when the customer pays: Alipay answers paid. */
    @Implements(PayTask.class)
    public static class PaidPayTask {
        /**
         * Written by whichever thread calls payV2 and read later by the test thread; volatile
         * makes that write visible to the test. Only the last order is kept.
         */
        static volatile String order;

        @Implementation
        protected Map<String, String> payV2(String orderInfo, boolean showLoading) {
            order = orderInfo;
            Map<String, String> result = new HashMap<>();
            result.put("resultStatus", "9000");
            result.put("result", "{}");
            return result;
        }
    }

    private JSONObject worker() {
        return loggedIn("13800000010", "1", "3");
    }

    /**
     * A worker with the deposit paid: price and price_mortgage are 99.00 on the server, and price
     * is also written to the local prefs.
     */
    private JSONObject withDeposit() {
        JSONObject w = worker().fluentPut("price", "99.00").fluentPut("price_mortgage", "99.00");
        SharedUtil.setString(context, "price", "99.00");
        return w;
    }

    /**
     * The deposit line is filled in only after the server answers, so the test waits for the
     * expected text, which is either an amount or a status prompt.
     */
    private MyWalletActivity wallet(String deposit) throws InterruptedException {
        MyWalletActivity a = start(MyWalletActivity.class);
        waitFor(() -> deposit.equals(text(a, R.id.txt_money)));
        return a;
    }

    /**
     * time_update is Unix seconds as a string; the wallet's earnings sum compares it with today.
     */
    private JSONObject order(String workerId, String state, long time, String price) {
        JSONObject o = new JSONObject().fluentPut("worker_id", workerId).fluentPut("state", state)
                .fluentPut("time_update", String.valueOf(time)).fluentPut("price", price);
        server.addOrder(o);
        return o;
    }

    /**
     * Sleeps a real second before clicking, so a repeated click on a screen comes at least a
     * second after the one before it.
     */
    private void clickAgain(Activity a, int id) throws InterruptedException {
        Thread.sleep(1000);
        click(a, id);
    }

    /**
     * Returns null when nothing was started, so a test can assert that a refused button opened no
     * screen.
     */
    private String startedClass(Activity a) {
        Intent next = nextStarted(a);
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void walletShowsBalanceTodaysEarningsAndNoDeposit() throws Exception {
        // Only this worker's orders in state "2" updated today count: 6.00 + 4.50 = 10.50. The
        // order from two days back, the order in state "1" and the order of worker 999 are all
        // left out.
        JSONObject w = worker().fluentPut("balance", "120.50");
        String id = w.getString("worker_id");
        long now = System.currentTimeMillis() / 1000;
        order(id, "2", now, "6.00");
        order(id, "2", now, "4.50");
        order(id, "2", now - 2 * 86400, "9.00");
        order(id, "1", now, "3.00");
        order("999", "2", now, "7.00");
        // With no deposit on record, the deposit line shows the pay prompt instead of an amount.
        MyWalletActivity a = wallet("请缴纳押金");
        assertEquals("120.50", text(a, R.id.txt_wallet_money));
        assertEquals("10.50元", text(a, R.id.txt_money_earn));
    }

    @Test
    public void depositEntryOpensPaymentAndDisabledAccountIsStopped() throws Exception {
        worker();
        MyWalletActivity a = wallet("请缴纳押金");
        // Without a deposit, the deposit entry opens payment, and the withdraw button shows the
        // same pay prompt and starts nothing.
        click(a, R.id.ll_money);
        assertEquals(PayActivity.class.getName(), startedClass(a));
        click(a, R.id.txt_wallet_sure);
        waitForToast("请缴纳押金");
        assertNull(startedClass(a));

        // Once the deposit is paid, the entry opens the deposit screen with the amount in the
        // yajin extra, and withdraw opens the withdrawal screen.
        withDeposit();
        a = wallet("99.00");
        click(a, R.id.ll_money);
        Intent yajin = nextStarted(a);
        assertEquals(YajinActivity.class.getName(), yajin.getComponent().getClassName());
        assertEquals("99.00", yajin.getStringExtra("yajin"));
        click(a, R.id.txt_wallet_sure);
        assertEquals(ExtractActivity.class.getName(), startedClass(a));

        // With the disable pref set, both buttons show the disabled-account toast and start
        // nothing; the toast is reset each round so the wait needs a new one.
        SharedUtil.setString(context, "disable", "1");
        for (int id : new int[]{R.id.ll_money, R.id.txt_wallet_sure}) {
            ShadowToast.reset();
            click(a, id);
            waitForToast("账号禁用中，无法操作");
            assertNull(startedClass(a));
        }
    }

    @Test
    public void withdrawalToAlipayKeepsTwoDecimalsAndLowersTheBalance() throws Exception {
        JSONObject w = withDeposit().fluentPut("balance", "100.00").fluentPut("alipay", "zs@example.com");
        ExtractActivity a = start(ExtractActivity.class);
        // A third decimal is cut off as it is typed, so 12.345 becomes 12.34. That amount is sent,
        // and 100.00 - 12.34 leaves 87.66 on the server.
        type(a, R.id.edt_extract_money, "12.345");
        assertEquals("12.34", text(a, R.id.edt_extract_money));
        click(a, R.id.txt_extract_sure);
        waitFor(a::isFinishing);
        assertEquals(ExtractWindowActivity.class.getName(), startedClass(a));
        assertEquals("87.66", w.getString("balance"));
        assertEquals("12.34", server.wallet.withdrawals.get(0).getString("money"));

        // The cancel row of the done window leads to the work screen.
        ExtractWindowActivity done = start(ExtractWindowActivity.class);
        click(done, R.id.ll_extract_cancle);
        assertEquals(WorkActivity.class.getName(), startedClass(done));
    }

    @Test
    public void withdrawalNeedsAnAmountAlipayAndEnoughBalance() throws Exception {
        JSONObject w = withDeposit().fluentPut("balance", "10.00");
        ExtractActivity a = start(ExtractActivity.class);
        // Each click fixes one fault and meets the next refusal: no amount, then the WeChat
        // channel, then no bound Alipay account, then 10.01 against a 10.00 balance. Nothing is
        // withdrawn and the screen stays open.
        click(a, R.id.txt_extract_sure);
        waitForToast("请输入提现金额");

        type(a, R.id.edt_extract_money, "5");
        click(a, R.id.img_extract_wx);
        clickAgain(a, R.id.txt_extract_sure);
        waitForToast("正在开发中，请提现到支付宝");

        click(a, R.id.img_extract_zfb);
        clickAgain(a, R.id.txt_extract_sure);
        waitForToast("请先绑定支付宝账号");

        w.put("alipay", "zs@example.com");
        type(a, R.id.edt_extract_money, "10.01");
        clickAgain(a, R.id.txt_extract_sure);
        waitForToast("可提现余额不足");
        assertFalse(a.isFinishing());
        assertEquals("10.00", w.getString("balance"));
        assertTrue(server.wallet.withdrawals.isEmpty());
    }

    @Test
    public void unpaidDepositPaymentFailsAndWeChatIsNotOffered() throws Exception {
        // Without PaidPayTask the payment is not reported paid. The server keeps one unpaid
        // payment record, price_mortgage stays 0.00 and the screen stays open.
        JSONObject w = worker();
        PayActivity a = start(PayActivity.class);
        click(a, R.id.btn_pay);
        waitForToast("支付失败");
        assertEquals(1, server.wallet.payments.size());
        assertFalse(server.wallet.payments.get(0).getBooleanValue("paid"));
        assertEquals("0.00", w.getString("price_mortgage"));
        assertFalse(a.isFinishing());

        // Choosing WeChat is refused before any request is sent, so the payment count stays at 1.
        click(a, R.id.img_wx_pay);
        clickAgain(a, R.id.btn_pay);
        waitForToast("正在开发中，请使用支付宝支付");
        assertEquals(1, server.wallet.payments.size());
    }

    @Test
    @Config(shadows = PaidPayTask.class)
    public void paidDepositOpensTheWalletAndCountsAfterTheNotice() throws Exception {
        JSONObject w = worker();
        PayActivity a = start(PayActivity.class);
        click(a, R.id.btn_pay);
        // On success the screen finishes and opens the wallet, and the order string passed to
        // payV2 is the one the server recorded for the payment.
        waitForToast("支付成功");
        assertTrue(a.isFinishing());
        Intent next = nextStarted(a);
        assertEquals(MyWalletActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(server.wallet.payments.get(0).getString("orderstring"), PaidPayTask.order);
        // The deposit counts only after the server gets the pay notice: before it price_mortgage
        // is still 0.00, after it the wallet shows 99.00.
        assertEquals("0.00", w.getString("price_mortgage"));

        server.wallet.payNotice(PaidPayTask.order);
        MyWalletActivity wallet = start(MyWalletActivity.class, next);
        waitFor(() -> "99.00".equals(text(wallet, R.id.txt_money)));
    }

    @Test
    public void depositRefundIsConfirmedAndFreezesTheDepositEntry() throws Exception {
        JSONObject w = withDeposit();
        // The screen reads the amount only from the yajin extra.
        YajinActivity a = start(YajinActivity.class, new Intent(context, YajinActivity.class).putExtra("yajin", "99.00"));
        assertEquals("99.00", text(a, R.id.txt_yajin_money));
        // Confirming the dialog sends the refund: the screen finishes into the refund window, the
        // local price drops to 0.00, and the server sets verify to "4" and records a refund of
        // 99.00.
        click(a, R.id.reback_yajin);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退回押金后您将不能再使用便递员进行接单\n确定要退回押金吗", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(a::isFinishing);
        assertEquals(YajinWindowActivity.class.getName(), startedClass(a));
        assertEquals("0.00", SharedUtil.getString(context, "price"));
        assertEquals("4", w.getString("verify"));
        assertEquals("99.00", server.wallet.refunds.get(0).getString("money"));

        // While the refund is pending, the wallet shows its refund-in-progress status and refuses
        // the deposit entry; finishRefund on the server ends it, and the pay prompt returns.
        MyWalletActivity wallet = wallet("退押金中");
        click(wallet, R.id.ll_money);
        waitForToast("退押金中，无法操作");
        assertNull(startedClass(wallet));

        server.wallet.finishRefund(w);
        wallet("请缴纳押金");
    }

    @Test
    public void loadingClosesWhenNoRequestIsSent() throws Exception {
        withDeposit().fluentPut("balance", "100.00").fluentPut("alipay", "zs@example.com");
        // With an empty AES key, each screen must still close its loading indicator, both on start
        // and after the withdraw and refund actions.
        SharedUtil.setString(context, "careteAesKey", "");
        start(MyWalletActivity.class);
        assertFalse(loading());
        ExtractActivity e = start(ExtractActivity.class);
        type(e, R.id.edt_extract_money, "5");
        click(e, R.id.txt_extract_sure);
        assertFalse(loading());
        click(start(YajinActivity.class, new Intent(context, YajinActivity.class).putExtra("yajin", "99.00")), R.id.reback_yajin);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The refund confirm's work is posted, so the main looper is idled before loading is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(loading());

        // Offline, the wallet start and the repeated withdraw each give the network toast and
        // leave no loading indicator; the toast is reset so the second wait needs a new one.
        offline();
        start(MyWalletActivity.class);
        waitForToast("请连接网络");
        assertFalse(loading());
        ShadowToast.reset();
        clickAgain(e, R.id.txt_extract_sure);
        waitForToast("请连接网络");
        assertFalse(loading());
    }
}
