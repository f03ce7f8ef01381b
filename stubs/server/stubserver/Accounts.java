/* Backend replacement: account endpoints (log-in state, SMS codes, register, passwords, phone, Alipay account). */
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

class Accounts {
    /** The last code the server would have sent by SMS, by purpose state and phone. */
    final Map<String, String> codes = new HashMap<>();
    final Random random = new Random();

    Accounts(StubServer s) {
        s.accounts = this;
        s.encrypted.put("isLogined", c -> c.worker() == null ? StubServer.fail("未登录") : s.loginView(c.worker()));
        s.encrypted.put("send", c -> {
            String state = c.arg("state");
            String phone = c.arg("phone");
            boolean known = s.workerByPhone(phone) != null;
            if ("1".equals(state) ? !known : known) {
                return StubServer.fail("1".equals(state) ? "该手机号未注册" : "该手机号已注册");
            }
            codes.put(state + ":" + phone, String.format("%06d", random.nextInt(1000000)));
            return StubServer.ok("验证码已发送");
        });
        s.encrypted.put("sign", c -> {
            String phone = c.arg("phone");
            if (s.workerByPhone(phone) != null) {
                return StubServer.fail("该手机号已注册");
            }
            if (!check("0", phone, c.arg("code"))) {
                return StubServer.fail("验证码错误");
            }
            JSONObject w = s.addWorker(phone, c.arg("password"));
            c.session.workerId = w.getString("worker_id");
            return s.loginView(w).fluentPut("msg", "注册成功");
        });
        s.encrypted.put("login", c -> {
            JSONObject w = s.workerByPhone(c.arg("phone"));
            if (w == null || !w.getString("password").equals(c.arg("password"))) {
                return StubServer.fail("手机号或密码错误");
            }
            c.session.workerId = w.getString("worker_id");
            w.put("registration_id", c.arg("registration_id"));
            return s.loginView(w).fluentPut("msg", "登录成功");
        });
        s.encrypted.put("forgetpwd", c -> {
            JSONObject w = s.workerByPhone(c.arg("phone"));
            if (w != null && !w.getString("idcard").equalsIgnoreCase(c.arg("idcard"))) {
                return StubServer.fail("身份证号不正确");
            }
            if (w == null || !check("1", c.arg("phone"), c.arg("code"))) {
                return StubServer.fail("验证码错误");
            }
            w.put("password", c.arg("password"));
            return StubServer.ok("重置密码成功");
        });
        s.encrypted.put("updatePwd", c -> {
            JSONObject w = c.worker();
            if (w == null) {
                return StubServer.fail("请先登录");
            }
            if (!w.getString("password").equals(c.arg("password"))) {
                return StubServer.fail("原密码错误");
            }
            w.put("password", c.arg("npassword"));
            return StubServer.ok("密码修改成功");
        });
        s.encrypted.put("updatephone", c -> {
            JSONObject w = c.worker();
            String phone = c.arg("phone");
            if (w == null) {
                return StubServer.fail("请先登录");
            }
            if (!w.getString("idcard").equalsIgnoreCase(c.arg("idcard"))) {
                return StubServer.fail("身份证号不正确");
            }
            if (s.workerByPhone(phone) != null || !check("4", phone, c.arg("code"))) {
                return StubServer.fail("验证码错误");
            }
            w.put("phone", phone);
            return StubServer.ok("更换手机号成功");
        });
        s.encrypted.put("isBind", c -> c.worker() == null ? StubServer.fail("请先登录")
                : StubServer.ok("ok").fluentPut("alipay", c.worker().getString("alipay")));
        s.encrypted.put("bindAlipay", c -> {
            if (c.worker() == null) {
                return StubServer.fail("请先登录");
            }
            c.worker().put("alipay", c.arg("alipay"));
            return StubServer.ok("支付宝绑定成功").fluentPut("alipay", c.arg("alipay"));
        });
        s.encrypted.put("logout", c -> {
            c.session.workerId = null;
            return StubServer.ok("退出成功");
        });
    }

    /** A code is good once: the one kept for that purpose and phone. */
    private boolean check(String state, String phone, String code) {
        return code != null && codes.remove(state + ":" + phone, code);
    }
}
