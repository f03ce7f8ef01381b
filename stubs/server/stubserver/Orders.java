/* Backend replacement: order lists, processing and details. */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Orders {
    /** Rows per page of the pending and processed lists. */
    public static final int PAGE = 10;
    private final StubServer s;

    Orders(StubServer s) {
        this.s = s;
        s.encrypted.put("untreated", c -> list(s, c, "1"));
        s.encrypted.put("processed", c -> list(s, c, "2"));
        s.encrypted.put("handleOrder", c -> {
            JSONArray data = c.aes.getJSONArray("data");
            List<JSONObject> found = new ArrayList<>();
            for (int i = 0; data != null && i < data.size(); i++) {
                JSONObject order = taken(s, c, data.getJSONObject(i).getString("id"), "1");
                if (order == null) {
                    return StubServer.fail("订单不存在或已处理");
                }
                found.add(order);
            }
            if (found.isEmpty()) {
                return StubServer.fail("请添加订单");
            }
            for (int i = 0; i < found.size(); i++) {
                process(found.get(i), data.getJSONObject(i));
            }
            return StubServer.ok("处理成功");
        });
        s.encrypted.put("detail", c -> detail(s, c));
        s.encrypted.put("details", c -> detail(s, c));
    }

    /**
     * Records a taken order as processed with the worker's entry (PostDetailsEntity: ex_order,
     * standard or weight, price, path_oss as Base64 photo); the price is what the worker earns.
     */
    public void process(JSONObject order, JSONObject item) {
        for (String k : new String[]{"ex_order", "standard", "weight", "price"}) {
            if (item.getString(k) != null) {
                order.put(k, item.getString(k));
            }
        }
        order.put("path_oss", s.storeFile(item.getString("path_oss")));
        order.put("state", "2");
        order.put("time_update", String.valueOf(System.currentTimeMillis() / 1000));
    }

    /** The session worker's orders in that state, a page at a time (page from 1). */
    private static JSONObject list(StubServer s, StubServer.Call c, String state) {
        if (c.worker() == null) {
            return StubServer.fail("请先登录");
        }
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject o : s.orders) {
            if (state.equals(o.getString("state")) && c.worker().getString("worker_id").equals(o.getString("worker_id"))) {
                mine.add(o);
            }
        }
        int page = c.aes.getIntValue("page");
        int from = Math.max(0, (page - 1) * PAGE);
        return StubServer.ok("ok").fluentPut("data", mine.subList(Math.min(from, mine.size()), Math.min(from + PAGE, mine.size())));
    }

    /** One processed or pending order of the session worker, as ParticularsTokenEntity's data. */
    private static JSONObject detail(StubServer s, StubServer.Call c) {
        JSONObject order = taken(s, c, c.arg("id"), null);
        if (order == null) {
            return StubServer.fail("订单不存在");
        }
        return StubServer.ok("ok").fluentPut("data", new JSONArray().fluentAdd(order));
    }

    /** The order with that id taken by the session worker (in that state, if given), or null. */
    private static JSONObject taken(StubServer s, StubServer.Call c, String id, String state) {
        JSONObject w = c.worker();
        for (JSONObject o : s.orders) {
            if (w != null && o.getString("id").equals(id) && w.getString("worker_id").equals(o.getString("worker_id"))
                    && (state == null ? !"0".equals(o.getString("state")) : state.equals(o.getString("state")))) {
                return o;
            }
        }
        return null;
    }
}
