/* Backend replacement: grade, statistics, feedback and share. */
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Clock;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

public class Stats {
    /** Score: one point per processed order. The lowest score of each grade, low to high. */
    static final int[] GRADE_SCORES = {0, 10, 50, 200, 500};
    static final String[] GRADES = {"雏鸟", "小鸟", "中鸟", "大鸟", "老鸟"};
    /** Platform service fee by grade: per order for pickup agents (role "0"), a share of the price for the others. */
    static final String[] FEE_PER_ORDER = {"1.0元/单", "0.9元/单", "0.8元/单", "0.7元/单", "0.6元/单"};
    static final String[] FEE_SHARE = {"10%", "9%", "8%", "7%", "6%"};
    /** Reward for each worker who bound this worker's invitation (their "inviter" is this worker_id). */
    static final BigDecimal INVITE_REWARD = new BigDecimal("5.00");

    /** Feedback as workers sent it: worker_id, context, time. */
    public final List<JSONObject> feedback = new ArrayList<>();
    /** The clock that decides "today" and "this month"; a test may fix it. */
    public Clock clock = Clock.systemDefaultZone();
    private final StubServer s;

    Stats(StubServer s) {
        this.s = s;
        s.encrypted.put("dengji", c -> {
            if (c.worker() == null) {
                return StubServer.fail("请先登录");
            }
            int score = processed(c.worker(), null).size();
            int grade = 0;
            while (grade + 1 < GRADE_SCORES.length && score >= GRADE_SCORES[grade + 1]) {
                grade++;
            }
            String[] fees = "0".equals(c.worker().getString("type")) ? FEE_PER_ORDER : FEE_SHARE;
            return StubServer.ok("ok").fluentPut("score", String.valueOf(score))
                    .fluentPut("grade", GRADES[grade]).fluentPut("rate", fees[grade]);
        });
        s.encrypted.put("dateSta", c -> statistics(c, "yyyyMMdd"));
        s.encrypted.put("monthSta", c -> statistics(c, "yyyyMM"));
        s.encrypted.put("allSta", c -> statistics(c, null));
        s.encrypted.put("feedback", c -> {
            if (c.worker() == null) {
                return StubServer.fail("请先登录");
            }
            feedback.add(new JSONObject().fluentPut("worker_id", c.worker().getString("worker_id"))
                    .fluentPut("context", c.arg("context")).fluentPut("time", c.arg("time")));
            return StubServer.ok("提交成功");
        });
        s.encrypted.put("share", c -> {
            if (c.worker() == null) {
                return StubServer.fail("请先登录");
            }
            int num = 0;
            for (JSONObject w : s.workers.values()) {
                if (c.worker().getString("worker_id").equals(w.getString("inviter"))) {
                    num++;
                }
            }
            return StubServer.ok("ok").fluentPut("num", String.valueOf(num))
                    .fluentPut("price", yuan(INVITE_REWARD.multiply(BigDecimal.valueOf(num))));
        });
    }

    /** Count, award, fine and earnings (the orders' price) of the worker's processed orders in the period. */
    private JSONObject statistics(StubServer.Call c, String period) {
        if (c.worker() == null) {
            return StubServer.fail("请先登录");
        }
        List<JSONObject> done = processed(c.worker(), period);
        BigDecimal award = BigDecimal.ZERO;
        BigDecimal fine = BigDecimal.ZERO;
        BigDecimal price = BigDecimal.ZERO;
        for (JSONObject o : done) {
            award = award.add(money(o, "award"));
            fine = fine.add(money(o, "fine"));
            price = price.add(money(o, "price"));
        }
        return StubServer.ok("ok").fluentPut("data", new JSONObject().fluentPut("num", String.valueOf(done.size()))
                .fluentPut("award", yuan(award)).fluentPut("fine", yuan(fine)).fluentPut("price", yuan(price)));
    }

    /** The worker's processed orders updated in the current period ("yyyyMMdd" day, "yyyyMM" month, null all time). */
    List<JSONObject> processed(JSONObject worker, String period) {
        DateTimeFormatter f = period == null ? null : DateTimeFormatter.ofPattern(period).withZone(clock.getZone());
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : s.orders) {
            if ("2".equals(o.getString("state")) && worker.getString("worker_id").equals(o.getString("worker_id"))
                    && (f == null || f.format(clock.instant()).equals(f.format(Instant.ofEpochSecond(o.getLongValue("time_update")))))) {
                out.add(o);
            }
        }
        return out;
    }

    /** An order's optional amount ("award", "fine": what an operator granted or deducted for it). */
    private static BigDecimal money(JSONObject o, String key) {
        BigDecimal v = o.getBigDecimal(key);
        return v == null ? BigDecimal.ZERO : v;
    }

    static String yuan(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
