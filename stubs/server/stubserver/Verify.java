/* Backend replacement: verification: regions and role applications. */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Verify {
    static final String[] FIELDS = {"realname", "district_id", "area_type", "idcard", "subsidiary", "eid", "contact",
            "adress", "type", "paper_oss", "idcard_oss", "idcard_oss_hand"};
    /** Role applications as sent (photos as their Base64 text), with worker_id and state "1" pending, "3" approved. */
    public final List<JSONObject> applications = new ArrayList<>();
    private final StubServer s;

    Verify(StubServer s) {
        this.s = s;
        s.encrypted.put("quyu_sheng", c -> regions("0"));
        s.encrypted.put("quyu_shi", c -> regions(c.arg("id")));
        s.encrypted.put("quyu_qu", c -> regions(c.arg("id")));
        s.encrypted.put("verifyIdCard", c -> {
            JSONObject w = c.worker();
            if (w == null) {
                return StubServer.fail("请先登录");
            }
            JSONObject a = new JSONObject().fluentPut("worker_id", w.getString("worker_id")).fluentPut("state", "1");
            for (String k : FIELDS) {
                if (c.arg(k) != null) {
                    a.put(k, c.arg(k));
                }
            }
            applications.add(a);
            w.fluentPut("verify", "1").fluentPut("type", a.getString("type")).fluentPut("realname", a.getString("realname"))
                    .fluentPut("idcard", a.getString("idcard")).fluentPut("subsidiary", a.getString("subsidiary"));
            return s.loginView(w).fluentPut("msg", "提交成功，请等待审核");
        });
    }

    /** Sheng: the regions under a parent ("0" for the provinces). */
    private JSONObject regions(String parent) {
        JSONArray list = new JSONArray();
        for (JSONObject r : StubServer.list(s.data.getJSONArray("regions"))) {
            if (r.getString("parent").equals(parent)) {
                list.add(new JSONObject().fluentPut("id", r.getString("id")).fluentPut("name", r.getString("name")));
            }
        }
        return StubServer.ok("ok").fluentPut("data", list);
    }

    /** Operator: approves the worker's pending application. */
    public void approve(JSONObject worker) {
        for (JSONObject a : applications) {
            if (a.getString("worker_id").equals(worker.getString("worker_id"))) {
                a.put("state", "3");
            }
        }
        worker.put("verify", "3");
    }
}
