/* Backend replacement: balance, withdrawal, deposit payment and refund. */
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class Wallet {
    /** Withdrawals to Alipay: worker_id, money, alipay, time. */
    public final List<JSONObject> withdrawals = new ArrayList<>();
    /** Deposit payment orders: orderstring, worker_id, money, paid. */
    public final List<JSONObject> payments = new ArrayList<>();
    /** Deposit refunds: worker_id, money, done. */
    public final List<JSONObject> refunds = new ArrayList<>();
    private final StubServer s;

    Wallet(StubServer s) {
        this.s = s;
        s.encrypted.put("getPrice", c -> {
            JSONObject w = c.worker();
            if (w == null) {
                return StubServer.fail("请先登录");
            }
            return StubServer.ok("ok").fluentPut("price", w.getString("balance"))
                    .fluentPut("date_price", todayEarnings(w))
                    .fluentPut("price_mortgage", w.getString("price_mortgage")).fluentPut("verify", w.getString("verify"));
        });
        s.encrypted.put("withd", c -> {
            JSONObject w = c.worker();
            if (w == null) {
                return StubServer.fail("请先登录");
            }
            if (w.getString("alipay").isEmpty()) {
                return StubServer.fail("请先绑定支付宝账号");
            }
            BigDecimal money = money(c.arg("money"));
            BigDecimal balance = new BigDecimal(w.getString("balance"));
            if (money == null || money.signum() <= 0) {
                return StubServer.fail("提现金额有误");
            }
            if (money.compareTo(balance) > 0) {
                return StubServer.fail("可提现余额不足");
            }
            w.put("balance", balance.subtract(money).setScale(2).toPlainString());
            withdrawals.add(new JSONObject().fluentPut("worker_id", w.getString("worker_id"))
                    .fluentPut("money", money.setScale(2).toPlainString()).fluentPut("alipay", w.getString("alipay"))
                    .fluentPut("time", System.currentTimeMillis() / 1000));
            return StubServer.ok("提现申请已提交");
        });
        s.encrypted.put("zfbPay", c -> {
            JSONObject w = c.worker();
            BigDecimal money = money(c.arg("money"));
            if (w == null) {
                return StubServer.fail("请先登录");
            }
            if (money == null || money.signum() <= 0) {
                return StubServer.fail("支付金额有误");
            }
            String order = "out_trade_no=YJ" + (100000 + payments.size()) + "&subject=押金&total_amount="
                    + money.setScale(2).toPlainString();
            payments.add(new JSONObject().fluentPut("orderstring", order).fluentPut("worker_id", w.getString("worker_id"))
                    .fluentPut("money", money.setScale(2).toPlainString()).fluentPut("paid", false));
            return StubServer.ok("ok").fluentPut("orderstring", order);
        });
        s.encrypted.put("withdrawals", c -> {
            JSONObject w = c.worker();
            if (w == null) {
                return StubServer.fail("请先登录");
            }
            if ("4".equals(w.getString("verify"))) {
                return StubServer.fail("退押金中，请耐心等候");
            }
            if (new BigDecimal(w.getString("price_mortgage")).signum() == 0) {
                return StubServer.fail("您还未缴纳押金");
            }
            w.put("verify", "4");
            refunds.add(new JSONObject().fluentPut("worker_id", w.getString("worker_id"))
                    .fluentPut("money", w.getString("price_mortgage")).fluentPut("done", false));
            return StubServer.ok("退押金申请已提交");
        });
    }

    /** The sum of the worker's earnings from the orders processed today. */
    private String todayEarnings(JSONObject worker) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JSONObject o : s.stats.processed(worker, "yyyyMMdd")) {
            sum = sum.add(new BigDecimal(o.getString("price")));
        }
        return Stats.yuan(sum);
    }

    private static BigDecimal money(String text) {
        try {
            BigDecimal money = new BigDecimal(text);
            return money.scale() > 2 ? null : money;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Operator (billing service): the payment notice for that order string; the deposit counts as paid. */
    public void payNotice(String orderString) {
        for (JSONObject p : payments) {
            if (p.getString("orderstring").equals(orderString) && !p.getBooleanValue("paid")) {
                p.put("paid", true);
                JSONObject w = s.workers.get(p.getString("worker_id"));
                w.put("price_mortgage", p.getString("money"));
                w.put("price", p.getString("money"));
            }
        }
    }

    /** Operator: the worker's deposit refund is paid out; the deposit is back to "0.00" and the worker verified without deposit. */
    public void finishRefund(JSONObject worker) {
        for (JSONObject r : refunds) {
            if (r.getString("worker_id").equals(worker.getString("worker_id")) && !r.getBooleanValue("done")) {
                r.put("done", true);
                worker.fluentPut("price_mortgage", "0.00").fluentPut("price", "0.00").fluentPut("verify", "3");
            }
        }
    }
}
