/*
 * Backend replacement: stands for the worker app's backend, which cannot be had here. An HTTPS
 * server on 127.0.0.1:443 (the build's keystore, for serv.sample-host.example) that speaks the app's
 * protocol (RSA key exchange, AES-encrypted calls, plain JSON calls) and keeps its state in memory.
 * Reference data comes from stubs/server/data.json. Public methods stand for what an operator does.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    public static final String COOKIE = "biandi_sid";

    /** One endpoint: gets the call, answers the inner JSON (encrypted calls) or the whole reply. */
    public interface Endpoint {
        Object handle(Call call) throws Exception;
    }

    /** A request as an endpoint sees it. */
    public class Call {
        public final Map<String, String> params;
        public final Session session;
        /** The decrypted `aes` parameter of an encrypted call. */
        public JSONObject aes = new JSONObject();

        Call(Map<String, String> params, Session session) {
            this.params = params;
            this.session = session;
        }

        public String arg(String name) {
            String v = aes.getString(name);
            return v != null ? v : params.get(name);
        }

        public JSONObject worker() {
            return session == null || session.workerId == null ? null : workers.get(session.workerId);
        }
    }

    public static class Session {
        public final String token = UUID.randomUUID().toString().replace("-", "");
        public String key;
        public String workerId;
    }

    final KeyPair rsa;
    public final JSONObject data;
    HttpsServer http;
    public final Map<String, Session> sessions = new HashMap<>();
    /** Workers by worker_id; each is the worker's record with the field names of the app's entities. */
    public final Map<String, JSONObject> workers = new LinkedHashMap<>();
    final Map<String, Endpoint> encrypted = new HashMap<>();
    final Map<String, Endpoint> plain = new HashMap<>();
    /**
     * Orders, each with the field names of the app's WorkOrderEntity: state "0" open, "1" taken by
     * worker_id, "2" processed (time_update in Unix seconds; price is what the worker earned).
     */
    public final List<JSONObject> orders = new ArrayList<>();
    int nextId = 1;
    Accounts accounts;
    /** The endpoint groups, for the operator methods that tests call. */
    public Work work;
    public Verify verify;
    public Orders orderEndpoints;
    public Profile profile;
    public Wallet wallet;
    public Stats stats;
    public Friends friends;

    public StubServer() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        rsa = g.generateKeyPair();
        data = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8));
        plain.put("init", c -> new JSONObject()
                .fluentPut("result", 1).fluentPut("verRsa", "1")
                .fluentPut("keyRsa", Base64.getEncoder().encodeToString(rsa.getPublic().getEncoded()))
                .fluentPut("verApp", data.getString("verApp")).fluentPut("appInfo", data.getString("appInfo"))
                .fluentPut("appUrl", data.getString("appUrl")));
        plain.put("createAesKey", this::createAesKey);
        orders.addAll(list(data.getJSONArray("orders")));
        new Accounts(this);
        work = new Work(this);
        verify = new Verify(this);
        orderEndpoints = new Orders(this);
        profile = new Profile(this);
        wallet = new Wallet(this);
        stats = new Stats(this);
        friends = new Friends(this);
    }

    /** Starts listening on port 443 of the address the app's host name resolves to (127.0.0.1), with the keystore named by the stub.keystore properties. */
    public StubServer start() throws Exception {
        char[] pass = System.getProperty("stub.keystore.pass").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        http = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("serv.sample-host.example"), 443), 0);
        http.setHttpsConfigurator(new HttpsConfigurator(ctx));
        http.createContext("/app/main/", this::serve);
        http.start();
        return this;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
    }

    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer().start();
        System.out.println("backend replacement listening on https://serv.sample-host.example " + server.http.getAddress());
    }

    private synchronized byte[] answer(String name, Map<String, String> params) throws Exception {
        Session session = sessions.get(params.get(COOKIE));
        Call call = new Call(params, session);
        Endpoint plainEndpoint = plain.get(name);
        if (plainEndpoint != null) {
            return JSON.toJSONString(plainEndpoint.handle(call)).getBytes(StandardCharsets.UTF_8);
        }
        Endpoint endpoint = encrypted.get(name);
        JSONObject reply = new JSONObject();
        if (endpoint == null) {
            reply.fluentPut("result", 0).fluentPut("msg", "接口不存在");
        } else if (session == null || session.key == null) {
            reply.fluentPut("result", -10).fluentPut("msg", "密钥失效");
        } else {
            if (params.get("aes") != null) {
                call.aes = JSON.parseObject(new String(aes(Cipher.DECRYPT_MODE, session.key,
                        Base64.getDecoder().decode(params.get("aes"))), StandardCharsets.UTF_8));
            }
            JSONObject inner = (JSONObject) endpoint.handle(call);
            if (!inner.containsKey("result")) {
                inner.put("result", 1);
            }
            inner.put("cookie", cookie(session));
            reply.fluentPut("result", 1).fluentPut("aes", encrypt(session, inner));
        }
        return reply.toJSONString().getBytes(StandardCharsets.UTF_8);
    }

    private void serve(HttpExchange ex) {
        byte[] body;
        int code = 200;
        try {
            String name = ex.getRequestURI().getPath().substring("/app/main/".length());
            Map<String, String> params = form(ex.getRequestURI().getRawQuery());
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            ex.getRequestBody().transferTo(in);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.contains("json")) {
                JSON.parseObject(in.toString("UTF-8")).forEach((k, v) -> params.put(k, String.valueOf(v)));
            } else {
                params.putAll(form(in.toString("UTF-8")));
            }
            if (name.startsWith("file/")) {
                body = files.get(name);
                code = body == null ? 404 : 200;
                body = body == null ? new byte[0] : body;
            } else {
                body = answer(name, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        try (OutputStream os = ex.getResponseBody()) {
            ex.sendResponseHeaders(code, body.length);
            os.write(body);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static Map<String, String> form(String raw) throws Exception {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            map.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    /** createAesKey: the app's new AES key, RSA-encrypted, for a new or the named session. */
    private Object createAesKey(Call call) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
        byte[] in = Base64.getDecoder().decode(call.params.get("rsa"));
        ByteArrayOutputStream plainText = new ByteArrayOutputStream();
        for (int i = 0; i < in.length; i += 128) {
            plainText.write(cipher.doFinal(in, i, Math.min(128, in.length - i)));
        }
        String key = JSON.parseObject(plainText.toString("UTF-8")).getString("key");
        Session session = call.session;
        if (session == null) {
            session = new Session();
            sessions.put(session.token, session);
        }
        session.key = key;
        JSONObject token = new JSONObject().fluentPut("result", 1).fluentPut("msg", "ok").fluentPut("cookie", cookie(session));
        return new JSONObject().fluentPut("result", 1).fluentPut("aes", encrypt(session, token));
    }

    static JSONObject cookie(Session s) {
        return new JSONObject().fluentPut("name", COOKIE).fluentPut("token", s.token);
    }

    static String encrypt(Session s, JSONObject inner) throws Exception {
        return Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, s.key, inner.toJSONString().getBytes(StandardCharsets.UTF_8)));
    }

    /** AES/ECB/PKCS5Padding; the key bytes are the key string's UTF-8 bytes, as the app derives them. */
    static byte[] aes(int mode, String key, byte[] in) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return c.doFinal(in);
    }

    // ---- helpers for the endpoint classes ----

    static JSONObject ok(String msg) {
        return new JSONObject().fluentPut("result", 1).fluentPut("msg", msg);
    }

    static JSONObject fail(String msg) {
        return new JSONObject().fluentPut("result", 0).fluentPut("msg", msg);
    }

    /** Files the server hands out (uploaded images), by their path under /app/main/. */
    final Map<String, byte[]> files = new HashMap<>();

    /** Keeps an uploaded Base64 image and answers the URL it is served under. */
    String storeFile(String base64) {
        String name = "file/" + UUID.randomUUID().toString().replace("-", "") + ".jpg";
        files.put(name, Base64.getMimeDecoder().decode(base64));
        return "https://serv.sample-host.example/app/main/" + name;
    }

    public JSONObject workerByPhone(String phone) {
        for (JSONObject w : workers.values()) {
            if (phone != null && phone.equals(w.getString("phone"))) {
                return w;
            }
        }
        return null;
    }

    /** Creates a worker with a new worker_id; not verified, no deposit, not taking orders. */
    public JSONObject addWorker(String phone, String password) {
        String id = String.valueOf(nextId++);
        JSONObject w = new JSONObject(new LinkedHashMap<>())
                .fluentPut("worker_id", id).fluentPut("phone", phone).fluentPut("password", password)
                .fluentPut("type", "").fluentPut("verify", "0").fluentPut("worker_state", "0")
                .fluentPut("price", "0.00").fluentPut("price_mortgage", "0.00").fluentPut("balance", "0.00")
                .fluentPut("alipay", "").fluentPut("head_oss", "").fluentPut("disable", "0")
                .fluentPut("realname", "").fluentPut("idcard", "").fluentPut("sex", "")
                .fluentPut("birthday", "").fluentPut("subsidiary", "");
        workers.put(id, w);
        return w;
    }

    /** The worker as the app's IsLoginedEntity reads it after isLogined or login. */
    public JSONObject loginView(JSONObject w) {
        JSONObject r = ok("ok");
        for (String k : new String[]{"price", "alipay", "verify", "type", "head_oss", "worker_state", "worker_id", "disable", "phone"}) {
            r.put(k, w.getString(k));
        }
        return r.fluentPut("workerId", w.getString("worker_id")).fluentPut("state", w.getString("type"))
                .fluentPut("kd", data.getJSONArray("kd"));
    }

    /** Operator: a customer's new order, open to the workers near it; answers its id. */
    public String addOrder(JSONObject order) {
        order.put("id", String.valueOf(1000 + orders.size()));
        order.putIfAbsent("state", "0");
        orders.add(order);
        return order.getString("id");
    }

    /** The SMS code the server would have sent for that purpose ("0", "1", "4") and phone. */
    public String lastCode(String state, String phone) {
        return accounts.codes.get(state + ":" + phone);
    }

    /** A session logged in as the worker, with the AES key the app holds (a test's shortcut past log-in). */
    public Session session(JSONObject worker, String key) {
        Session session = new Session();
        session.key = key;
        session.workerId = worker.getString("worker_id");
        sessions.put(session.token, session);
        return session;
    }

    /** Operator: the server forgets the session's AES key, as when its key store is cleared. */
    public void dropKeys() {
        for (Session s : sessions.values()) {
            s.key = null;
        }
    }

    static List<JSONObject> list(JSONArray a) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < a.size(); i++) {
            out.add(a.getJSONObject(i));
        }
        return out;
    }
}
