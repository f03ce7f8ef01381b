/* Backend replacement: work screen: position and nearby orders, taking orders, work state. */
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Work {
    private final StubServer s;

    Work(StubServer s) {
        this.s = s;
        s.encrypted.put("location", c -> {
            JSONObject w = c.worker();
            if (w == null) {
                return StubServer.fail("请先登录");
            }
            w.put("lat", c.arg("lat"));
            w.put("lng", c.arg("lng"));
            return StubServer.ok("ok").fluentPut("list", nearby(w));
        });
        s.encrypted.put("upState", c -> {
            JSONObject w = c.worker();
            if (w == null) {
                return StubServer.fail("请先登录");
            }
            if ("4".equals(w.getString("verify")) || "1".equals(w.getString("disable"))) {
                return StubServer.fail("账户冻结或禁用，无法操作");
            }
            w.put("worker_state", "1".equals(c.arg("worker_state")) ? "1" : "0");
            w.put("start_time", c.arg("start_time"));
            w.put("end_time", c.arg("end_time"));
            return StubServer.ok("工作状态修改成功").fluentPut("worker_state", w.getString("worker_state"));
        });
        s.encrypted.put("getOrder", c -> {
            JSONObject w = c.worker();
            if (w == null) {
                return StubServer.fail("请先登录");
            }
            for (JSONObject o : s.orders) {
                if (o.getString("id").equals(c.arg("id")) && "0".equals(o.getString("state"))) {
                    o.put("state", "1");
                    o.put("worker_id", w.getString("worker_id"));
                    o.putIfAbsent("time_add", String.valueOf(System.currentTimeMillis() / 1000));
                    return StubServer.ok("接单成功");
                }
            }
            return StubServer.fail("订单已被抢");
        });
    }

    /** Operator: a customer's new open order for that role ("0" 代取, "1" 邮寄) at that point; answers its id. */
    public String addOrder(String type, double lat, double lng) {
        JSONObject o = new JSONObject().fluentPut("type", type)
                .fluentPut("lat", String.valueOf(lat)).fluentPut("lng", String.valueOf(lng))
                .fluentPut("name_sender", "王五").fluentPut("phone_sender", "13900000005")
                .fluentPut("address_sender", "文三路 88 号").fluentPut("name_recipient", "赵六")
                .fluentPut("phone_recipient", "13900000006").fluentPut("address_recipient", "文三路 90 号")
                .fluentPut("express_type", "1").fluentPut("weight", "2")
                .fluentPut("time_add", String.valueOf(System.currentTimeMillis() / 1000));
        return s.addOrder(o);
    }

    /** Open orders of the worker's role within the range the app draws around the worker. */
    private List<JSONObject> nearby(JSONObject w) {
        String type = w.getString("type");
        double range = String.valueOf(w.getString("subsidiary")).contains("物流") ? 3500 : "0".equals(type) ? 1500 : 2500;
        double lat = Double.parseDouble(w.getString("lat"));
        double lng = Double.parseDouble(w.getString("lng"));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : s.orders) {
            if ("0".equals(o.getString("state")) && "0".equals(type) == "0".equals(o.getString("type"))
                    && distance(lat, lng, o.getDoubleValue("lat"), o.getDoubleValue("lng")) <= range) {
                out.add(o);
            }
        }
        return out;
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
