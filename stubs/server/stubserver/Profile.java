/* Backend replacement: profile, head photo, messages and invitation code. */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Profile {
    /** Messages: nid, type ("0" system, "1" order), title, content, time; worker_id when sent to one worker. */
    public final List<JSONObject> messages = new ArrayList<>();
    /** Read messages as "worker_id:nid". */
    final Set<String> read = new HashSet<>();

    Profile(StubServer s) {
        messages.addAll(StubServer.list(s.data.getJSONArray("messages")));
        s.encrypted.put("getInfo", c -> {
            JSONObject w = c.worker();
            if (w == null) {
                return new JSONObject().fluentPut("result", 2).fluentPut("msg", "未登录");
            }
            String idcard = w.getString("idcard");
            String birthday = w.getString("birthday");
            if ((birthday == null || birthday.isEmpty()) && idcard != null && idcard.length() == 18) {
                birthday = idcard.substring(6, 14);
            }
            JSONObject p = new JSONObject();
            for (String k : new String[]{"realname", "phone", "idcard", "sex", "subsidiary", "adress"}) {
                p.put(k, w.getString(k) == null ? "" : w.getString(k));
            }
            p.fluentPut("birthday", birthday).fluentPut("birthdayt", w.getString("birthdayt") == null ? "0" : w.getString("birthdayt"));
            return StubServer.ok("ok").fluentPut("workerd", new JSONArray().fluentAdd(p));
        });
        s.encrypted.put("infoupdate", c -> {
            JSONObject w = c.worker();
            if (w == null) {
                return StubServer.fail("请先登录");
            }
            if (c.arg("sex") != null) {
                w.put("sex", c.arg("sex"));
            }
            if (c.arg("birthday") != null) {
                w.fluentPut("birthday", c.arg("birthday")).fluentPut("birthdayt", c.arg("birthdayt"));
            }
            return StubServer.ok("修改成功");
        });
        s.encrypted.put("headupdate", c -> {
            JSONObject w = c.worker();
            if (w == null) {
                return StubServer.fail("请先登录");
            }
            w.put("head_oss", s.storeFile(c.arg("head_oss")));
            return StubServer.ok("头像上传成功").fluentPut("head_oss", w.getString("head_oss"));
        });
        s.encrypted.put("newn", c -> {
            JSONObject w = c.worker();
            if (w == null) {
                return StubServer.fail("请先登录");
            }
            int[] unread = new int[2];
            for (JSONObject m : of(w)) {
                if (!read.contains(w.getString("worker_id") + ":" + m.getString("nid"))) {
                    unread["0".equals(m.getString("type")) ? 0 : 1]++;
                }
            }
            return StubServer.ok("ok").fluentPut("xw", String.valueOf(unread[0])).fluentPut("ow", String.valueOf(unread[1]));
        });
        s.encrypted.put("newl", c -> {
            JSONObject w = c.worker();
            if (w == null) {
                return StubServer.fail("请先登录");
            }
            JSONArray list = new JSONArray();
            for (JSONObject m : of(w)) {
                if (m.getString("type").equals(c.arg("type"))) {
                    list.add(0, new JSONObject().fluentPut("nid", m.getString("nid")).fluentPut("title", m.getString("title"))
                            .fluentPut("content", m.getString("content")).fluentPut("time", m.getString("time")));
                }
            }
            return StubServer.ok("ok").fluentPut("list", list);
        });
        s.encrypted.put("rnew", c -> {
            JSONObject w = c.worker();
            if (w == null) {
                return StubServer.fail("请先登录");
            }
            for (JSONObject m : of(w)) {
                if (m.getString("nid").equals(c.arg("nid")) && m.getString("type").equals(c.arg("type"))) {
                    read.add(w.getString("worker_id") + ":" + m.getString("nid"));
                    return StubServer.ok("ok");
                }
            }
            return StubServer.fail("消息不存在");
        });
        s.encrypted.put("getVoucher", c -> {
            JSONObject w = c.worker();
            if (w == null) {
                return StubServer.fail("请先登录");
            }
            if ("1".equals(c.arg("type"))) {
                JSONObject inviter = s.workers.get(w.getString("inviter"));
                return StubServer.ok("ok").fluentPut("phone", inviter == null ? "" : inviter.getString("phone"));
            }
            JSONObject inviter = s.workerByPhone(c.arg("content"));
            if (inviter == null) {
                return StubServer.fail("邀请码不存在");
            }
            if (inviter == w) {
                return StubServer.fail("不能填写自己的邀请码");
            }
            w.put("inviter", inviter.getString("worker_id"));
            return StubServer.ok("提交成功");
        });
    }

    /** The messages the worker gets: those of the data file and those sent to them. */
    private List<JSONObject> of(JSONObject w) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : messages) {
            if (m.getString("worker_id") == null || m.getString("worker_id").equals(w.getString("worker_id"))) {
                out.add(m);
            }
        }
        return out;
    }

    /** Operator: sends the worker a message of type "0" (system) or "1" (order); answers its nid. */
    public String sendMessage(JSONObject worker, String type, String title, String content) {
        String nid = String.valueOf(100 + messages.size());
        messages.add(new JSONObject().fluentPut("nid", nid).fluentPut("type", type).fluentPut("title", title)
                .fluentPut("content", content).fluentPut("worker_id", worker.getString("worker_id"))
                .fluentPut("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
        return nid;
    }
}
