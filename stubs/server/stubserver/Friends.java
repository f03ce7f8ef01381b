/* Backend replacement: couriers and stations: friends, parcels handed to stations, customer notices (plain JSON calls). */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Friends {
    /** Relations between a courier (wid) and a station (sid): initiator = the sender's worker_id, status "0" asked, "1" agreed. */
    public final List<JSONObject> relations = new ArrayList<>();
    /** Parcels a courier (worker_id) handed to a station (site_id): status "0" to notify, "1" notified (code), "2" picked up. */
    public final List<JSONObject> parcels = new ArrayList<>();
    private final StubServer s;
    private int nextId = 1;

    Friends(StubServer s) {
        this.s = s;
        s.plain.put("sousuo", c -> {
            JSONObject w = s.workerByPhone(c.params.get("phone"));
            JSONObject data = new JSONObject();
            if (w != null) {
                data.fluentPut("id", w.getString("worker_id")).fluentPut("realname", w.getString("realname"))
                        .fluentPut("subsidiary", w.getString("subsidiary")).fluentPut("head_oss", w.getString("head_oss"));
            }
            return new JSONObject().fluentPut("code", "0").fluentPut("msg", "ok").fluentPut("data", data);
        });
        s.plain.put("addfriend", c -> {
            String wid = c.params.get("wid");
            String sid = c.params.get("sid");
            if (!role(wid, "1") || !role(sid, "3")) {
                return common("1", "只能添加邮寄员和站点员");
            }
            JSONObject r = relation(wid, sid);
            if (r != null) {
                return common("1", "1".equals(r.getString("status")) ? "对方已是您的好友" : "已发送过请求，等待对方确认");
            }
            relations.add(new JSONObject().fluentPut("id", String.valueOf(nextId++)).fluentPut("wid", wid).fluentPut("sid", sid)
                    .fluentPut("initiator", "1".equals(c.params.get("type")) ? sid : wid).fluentPut("status", "0")
                    .fluentPut("time", now()));
            return common("0", "请求已发送");
        });
        s.plain.put("friend_qingqiu", c -> {
            String uid = c.params.get("uid");
            JSONArray data = new JSONArray();
            for (JSONObject r : relations) {
                if ("0".equals(r.getString("status")) && party(r, uid) && !uid.equals(r.getString("initiator"))) {
                    JSONObject o = s.workers.get(r.getString("initiator"));
                    data.add(new JSONObject().fluentPut("id", r.getString("id")).fluentPut("initiator", r.getString("initiator"))
                            .fluentPut("realname", o.getString("realname")).fluentPut("subsidiary", o.getString("subsidiary"))
                            .fluentPut("time", r.getString("time")));
                }
            }
            return list(data);
        });
        s.plain.put("friend_qingqiu_handle", c -> {
            String uid = c.params.get("uid");
            JSONObject r = byId(relations, c.params.get("id"));
            if (r == null || !"0".equals(r.getString("status")) || !party(r, uid) || uid.equals(r.getString("initiator"))) {
                return common("1", "请求不存在");
            }
            if ("1".equals(c.params.get("status"))) {
                r.put("status", "1");
            } else {
                relations.remove(r);
            }
            return common("0", "处理成功");
        });
        s.plain.put("my_friend", c -> {
            String uid = c.params.get("uid");
            JSONArray data = new JSONArray();
            for (JSONObject r : relations) {
                if ("1".equals(r.getString("status")) && party(r, uid)) {
                    JSONObject o = s.workers.get(uid.equals(r.getString("wid")) ? r.getString("sid") : r.getString("wid"));
                    data.add(new JSONObject().fluentPut("id", r.getString("id")).fluentPut("uid", o.getString("worker_id"))
                            .fluentPut("realname", o.getString("realname")).fluentPut("subsidiary", o.getString("subsidiary"))
                            .fluentPut("phone", o.getString("phone"))
                            .fluentPut("count", String.valueOf(parcels(r.getString("wid"), r.getString("sid"), "0").size())));
                }
            }
            return list(data);
        });
        s.plain.put("shanchu_friend", c -> {
            JSONObject r = byId(relations, c.params.get("id"));
            String uid = c.params.get("uid");
            if (r == null || uid != null && !party(r, uid)) {
                return common("1", "好友不存在");
            }
            relations.remove(r);
            return common("0", "删除成功");
        });
        s.plain.put("fenpei_zhandian", c -> {
            JSONObject r = relation(c.params.get("worker_id"), c.params.get("site_id"));
            if (r == null || !"1".equals(r.getString("status"))) {
                return common("1", "对方不是您的站点");
            }
            hand(c.params.get("worker_id"), c.params.get("site_id"), c.params.get("express_id"),
                    c.params.get("express_name"), c.params.get("phone"));
            return common("0", "发送成功");
        });
        s.plain.put("fenpei_list", c -> {
            JSONArray data = new JSONArray();
            for (JSONObject p : parcels(c.params.get("worker_id"), c.params.get("site_id"), null)) {
                if ("1".equals(c.params.get("status")) == "2".equals(p.getString("status"))) {
                    data.add(new JSONObject().fluentPut("id", p.getString("id")).fluentPut("express_id", p.getString("express_id"))
                            .fluentPut("phone", p.getString("phone")).fluentPut("date", p.getString("date")));
                }
            }
            return list(data);
        });
        s.plain.put("tongzhi_list", c -> {
            JSONArray data = new JSONArray();
            for (JSONObject p : parcels(c.params.get("worker_id"), c.params.get("site_id"), c.params.get("status"))) {
                data.add(new JSONObject().fluentPut("id", p.getString("id")).fluentPut("express_id", p.getString("express_id"))
                        .fluentPut("code", p.getString("code")).fluentPut("phone", p.getString("phone"))
                        .fluentPut("date", p.getString("date")));
            }
            return list(data);
        });
        s.plain.put("tongzhi_yonghu", c -> {
            JSONObject p = byId(parcels, c.params.get("id"));
            if (p == null || !"0".equals(p.getString("status"))) {
                return common("1", "该快递已通知");
            }
            p.fluentPut("code", c.params.get("code")).fluentPut("status", "1");
            return common("0", "通知成功");
        });
        s.plain.put("queren_qujian", c -> {
            JSONObject p = byId(parcels, c.params.get("id"));
            if (p == null || !"1".equals(p.getString("status"))) {
                return common("1", "该快递不能取件");
            }
            p.put("status", "2");
            return common("0", "取件成功");
        });
    }

    /** Operator: the courier and the station are friends (a request of the courier the station agreed to). */
    public void befriend(JSONObject courier, JSONObject station) {
        relations.add(new JSONObject().fluentPut("id", String.valueOf(nextId++)).fluentPut("wid", courier.getString("worker_id"))
                .fluentPut("sid", station.getString("worker_id")).fluentPut("initiator", courier.getString("worker_id"))
                .fluentPut("status", "1").fluentPut("time", now()));
    }

    /** A courier hands a parcel for the customer's phone to a station; answers the parcel. */
    public JSONObject hand(String workerId, String siteId, String expressId, String company, String phone) {
        JSONObject p = new JSONObject().fluentPut("id", String.valueOf(nextId++)).fluentPut("worker_id", workerId)
                .fluentPut("site_id", siteId).fluentPut("express_id", expressId).fluentPut("express_name", company)
                .fluentPut("phone", phone).fluentPut("date", now()).fluentPut("status", "0");
        parcels.add(p);
        return p;
    }

    private boolean role(String workerId, String type) {
        JSONObject w = workerId == null ? null : s.workers.get(workerId);
        return w != null && type.equals(w.getString("type"));
    }

    private JSONObject relation(String wid, String sid) {
        for (JSONObject r : relations) {
            if (r.getString("wid").equals(wid) && r.getString("sid").equals(sid)) {
                return r;
            }
        }
        return null;
    }

    private static boolean party(JSONObject r, String uid) {
        return r.getString("wid").equals(uid) || r.getString("sid").equals(uid);
    }

    private List<JSONObject> parcels(String workerId, String siteId, String status) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : parcels) {
            if (p.getString("worker_id").equals(workerId) && p.getString("site_id").equals(siteId)
                    && (status == null || status.equals(p.getString("status")))) {
                out.add(p);
            }
        }
        return out;
    }

    private static JSONObject byId(List<JSONObject> items, String id) {
        for (JSONObject o : items) {
            if (o.getString("id").equals(id)) {
                return o;
            }
        }
        return null;
    }

    private static JSONObject common(String code, String msg) {
        return new JSONObject().fluentPut("code", code).fluentPut("msg", msg);
    }

    private static JSONObject list(JSONArray data) {
        return new JSONObject().fluentPut("code", "0").fluentPut("msg", "ok").fluentPut("data", data);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
