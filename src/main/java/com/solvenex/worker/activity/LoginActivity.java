/*
 * Lets a worker sign in with phone and password, and opens the password-recovery and registration
 * screens. A valid login click calls login, which AES-encrypts a JSON body with the key stored in
 * SharedUtil under "careteAesKey" and posts it with message code 110. handleMsg decrypts a
 * result-1 reply with that same stored key, saves the session cookie and profile fields, then
 * finishes. A -10 reply starts a key exchange through GetKetUtils, and its TAG_MY_KEY reply stores
 * the new key and cookie for the next attempt. The field careteAesKey holds the pending key
 * between those two replies.
 */
package com.solvenex.worker.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.solvenex.worker.R;
import com.solvenex.worker.base.BaseActivity;
import com.solvenex.worker.base.BaseEntity;
import com.solvenex.worker.config.TagConfig;
import com.solvenex.worker.entity.AesEntity;
import com.solvenex.worker.entity.AesTokenEntity;
import com.solvenex.worker.entity.IsLoginedEntity;
import com.solvenex.worker.utils.AESFive;
import com.solvenex.worker.utils.AESUtil;
import com.solvenex.worker.utils.Base64;
import com.solvenex.worker.utils.ButtonUtils;
import com.solvenex.worker.utils.GetKetUtils;
import com.solvenex.worker.utils.GsonUtils;
import com.solvenex.worker.utils.JsonUtils;
import com.solvenex.worker.utils.NetWorkUtils;
import com.solvenex.worker.utils.ProgressDialogUtil;
import com.solvenex.worker.utils.RSAUtils;
import com.solvenex.worker.utils.SharedUtil;
import com.solvenex.worker.utils.StringUtil;
import com.solvenex.worker.utils.TCParameters;
import com.solvenex.worker.utils.TimeUtils;
import com.solvenex.worker.utils.ToastUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private TextView txt_mis_password;
    private Context context;
    private EditText edt_phone;
    private EditText edt_password;
    private TextView btn_login;
    private TextView txt_to_register;
    /**
     * Filled from the trimmed input fields on each login click and read by login to build the
     * request body.
     */
    private String phone = "";
    private String code = "";
    private String password = "";
    private String idcard = "";
    /**
     * Base64 text of the encrypted request body, rebuilt on every login call.
     */
    private String aesPostData = "";
    /**
     * Key generated when the server answers -10. While it is non-empty, further -10 replies start
     * no new exchange; the TAG_MY_KEY branch clears it.
     */
    private String careteAesKey;
    /**
     * Last decrypted login reply; its cookie and profile fields are copied into SharedUtil.
     */
    private IsLoginedEntity loginEntity;

    private static final int SUCCESS = 1;

    private static final int FALL = 2;

    @Override
    protected void setView() {
        setContentView(R.layout.activity_login);
        // Resizes the window while the soft keyboard is open, so the fields and the login button
        // stay in the visible area.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        context = this;
        // JPush is set up before any login, since login reads its registration ID and a successful
        // reply adds a tag. If no registration ID exists yet, login leaves it out of the request.
        JPushInterface.setDebugMode(true);
        // 初始化 JPush
        JPushInterface.init(this);
    }

    @Override
    protected void setDate() {

    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Binds the two input fields and makes this activity the click listener for recovery,
        // login and registration.
        edt_phone = (EditText) findViewById(R.id.edt_phone);
        // 密码输入框
        edt_password = (EditText) findViewById(R.id.edt_password);
        // 忘记密码
        txt_mis_password = (TextView) findViewById(R.id.txt_mis_password);
        txt_mis_password.setOnClickListener(this);
        // 登录按钮
        btn_login = (TextView) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);
        // 立即注册
        txt_to_register = (TextView) findViewById(R.id.txt_to_register);
        txt_to_register.setOnClickListener(this);

    }

    @Override
    protected void setOperation() {

    }

    @Override
    public void onClick(View v) {
        // Each case acts only when ButtonUtils.isFastDoubleClick returns false for that view's id.
        // A rapid second tap therefore opens no extra screen and sends no second request.
        switch (v.getId()) {
            case R.id.txt_mis_password://忘记密码
                if (!ButtonUtils.isFastDoubleClick(R.id.txt_mis_password)) {
                    startActivity(new Intent(context, MisPasswordActivity.class));
                    overridePendingTransition(0, 0);
                }
                break;
            case R.id.btn_login://登录按钮
                if (!ButtonUtils.isFastDoubleClick(R.id.btn_login)) {
                    // Trimming means leading or trailing spaces neither fail the format checks nor
                    // get sent.
                    phone = edt_phone.getText().toString().trim();
                    password = edt_password.getText().toString().trim();
                    // The phone is checked first, so at most one toast appears per tap. login runs
                    // only when both the phone and the password pass.
                    if ("".equals(phone) || !StringUtil.checkphone(phone)) {
                        ToastUtil.showMessages(context, "请输入正确的11位手机号");
                    } else if ("".equals(password) || !StringUtil.checkPassword(password)) {
                        ToastUtil.showMessages(context, "密码格式不正确");
                    } else {
                        login();
                    }
                }
                break;
            case R.id.txt_to_register:
                if (!ButtonUtils.isFastDoubleClick(R.id.txt_to_register)) {
                    startActivity(new Intent(context, RegisterActivity.class));
                    overridePendingTransition(0, 0);
                }
                //立即注册
                break;
            default:
                break;
        }
    }

    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            // Reply to the request login posts with code 110.
            case 110:
                ProgressDialogUtil.dissmissProgressDialog();
                Log.i("BaseActivity", "************************登录成功得到数据" + msg.getData().getString("json"));
                // A body that is not JSON stops here with a toast; the progress dialog is already
                // dismissed above.
                if (!JsonUtils.isGoodJson(msg.getData().getString("json"))) {
                    ToastUtil.showMessages(context, "登录异常");
                    break;
                }
                BaseEntity baseEntity = GsonUtils.json2bean(msg.getData().getString(
                        "json"), BaseEntity.class);
                // Outer result 1 means the envelope carries an AES-encrypted payload in its aes
                // field.
                if (baseEntity != null && baseEntity.getResult() == 1) {
                    String json = baseEntity.getAes();
                    try {
                        // Decrypts with the stored key, which is the same key login encrypted
                        // with. The text is trimmed and passed through AESFive.filter before it is
                        // parsed.
                        byte[] jsonByte = AESFive.decrypt(Base64.decode(json), SharedUtil.getString(context, "careteAesKey"));
                        loginEntity = GsonUtils
                                .json2bean((AESFive.filter(new String(jsonByte,
                                        "UTF-8").trim())), IsLoginedEntity.class);
                        if (loginEntity != null) {
                            // The cookie is saved even when the inner result is not 1. Every later
                            // request then sends the server's latest token name and value.
                            SharedUtil.setString(context, "token", loginEntity.getCookie().getName());
                            SharedUtil.setString(context, "tokenValues", loginEntity.getCookie().getToken());
                            // Only inner result 1 counts as a login: the profile fields are stored
                            // and islogined is set true. Any other result shows the server's
                            // message and keeps this screen open.
                            if (loginEntity.getResult() == 1) {
                                SharedUtil.setString(context, "kdArray", loginEntity.getKd().toString());
                                SharedUtil.setString(context, "price", loginEntity.getPrice());
                                SharedUtil.setString(context, "state", loginEntity.getState());
                                Log.i("BaseActivity", SharedUtil.getString(context, "state"));
                                SharedUtil.setString(context, "alipay", loginEntity.getAlipay());
                                SharedUtil.setString(context, "verify", loginEntity.getVerify());
                                SharedUtil.setString(context, "head_photo", loginEntity.getHead_oss());
                                SharedUtil.setBoolean(context, "islogined", true);
                                SharedUtil.setString(context, "worker_state", loginEntity.getWorker_state());
                                SharedUtil.setString(context, "workerId", loginEntity.getWorker_id());
                                // The worker ID is registered as a JPush tag before the activity
                                // closes.
                                Set<String> tags = new HashSet<String>();
                                tags.add(loginEntity.getWorkerId());        // 用户工人表里的id

                                JPushInterface.addTags(context, 1, tags);
                                finish();
                            } else {
                                ToastUtil.showMessages(context, loginEntity.getMsg());
                            }

                        }
                    } catch (Exception e) {
                        // A decrypt or parse failure is only printed; the user sees no message.
                        e.printStackTrace();
                    }
                } else if (baseEntity != null && baseEntity.getResult() == 0) {
                    NetWorkUtils.showMessage(context, baseEntity.getMsg());
                } else if (baseEntity != null && baseEntity.getResult() == -10) {
                    // The key is generated only when none is pending. The loop runs for i = 0, 1,
                    // 2, 3, so GetKetUtils.getKey is called four times with the same key.
                    if (TextUtils.isEmpty(careteAesKey)) {
                        careteAesKey = RSAUtils.getUUID();
                        for (int i = 0; i <= 3; i++) {
                            GetKetUtils.getKey(this, careteAesKey);
                        }
                    }
                }
                break;
            case TagConfig.TAG_MY_KEY://接收AES加密通信密钥
                AesEntity aEntity = GsonUtils.json2bean(msg.getData().getString(
                        "json"), AesEntity.class);
                try {
                    if (aEntity != null && aEntity.getResult() == 1) {
                        String json = aEntity.getAes();
                        // Uses the pending field key, not the stored one, because this reply is
                        // encrypted for the key just sent.
                        byte[] jsonByte = AESFive.decrypt(Base64.decode(json), careteAesKey);
                        AesTokenEntity atEntity = GsonUtils
                                .json2bean((new String(jsonByte, "UTF-8").trim()),
                                        AesTokenEntity.class);
                        // On inner result 1, the cookie and the new key are both stored, and login
                        // and case 110 use them from then on. On any other result only the cookie
                        // is stored.
                        if (atEntity != null && atEntity.getResult() == 1) {
                            SharedUtil.setString(context, "token",
                                    atEntity.cookie.name);
                            SharedUtil.setString(context, "tokenValues",
                                    atEntity.cookie.token);
                            SharedUtil.setString(context, "careteAesKey",
                                    careteAesKey);
                        } else if (atEntity != null) {
                            NetWorkUtils.showMessage(context, atEntity.getMsg());
                            SharedUtil.setString(context, "token",
                                    atEntity.cookie.name);
                            SharedUtil.setString(context, "tokenValues",
                                    atEntity.cookie.token);
                        }
                    } else if (aEntity != null && aEntity.getResult() == 0) {
                        NetWorkUtils.showMessage(context, aEntity.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The exchange is over, so a later -10 starts a new one. The other replies of the
                // same burst then fail to decrypt and are dropped.
                careteAesKey = null;
                break;
            default:
                break;
        }
    }

    private void login() {
        // The dialog is dismissed either in the offline branch below or when the 110 reply arrives
        // in handleMsg.
        ProgressDialogUtil.showProgressDialogWithStatus(context, "正在登录");
        if (NetWorkUtils.isNetworkAvailable(context)) {
            String urlLogin = getResources().getString(R.string.biandi_login_url);
            String timeDate = TimeUtils.TimeData();
            Map map = new HashMap();
            // The registration ID is added only when JPush has one, so the body can lack that key.
            String registration_id = JPushInterface.getRegistrationID(this);
            if (!TextUtils.isEmpty(registration_id)) {
                Log.i("BaseActivity", "***********************************极光注册id=" + registration_id);
                map.put("registration_id", JPushInterface.getRegistrationID(this));
            }
            map.put("phone", phone);
            map.put("password", password);
            // A timestamp from TimeUtils.TimeData goes inside the encrypted body with the
            // credentials.
            map.put("time", timeDate);
            try {
                byte[] encryUser;
                // Encrypts with the key from the last key exchange. If the Base64 of the AESFive
                // output is null or empty, AESUtil encrypts the same JSON bytes with the same key
                // instead.
                encryUser = AESFive.encrypt(
                        JSONObject.toJSONString(map),
                        SharedUtil.getString(context, "careteAesKey"));
                aesPostData = Base64.encode(encryUser);
                if (aesPostData == null || "".equals(aesPostData)) {
                    encryUser = AESUtil.encrypt(JSONObject.
                            toJSONString(map).getBytes(), SharedUtil.getString(context, "careteAesKey"));
                    aesPostData = Base64.encode(encryUser);
                }
                TCParameters param = new TCParameters();
                param.add("aes", aesPostData);
                param.add("verApp", "1.0");
                param.add("app", "com.caocaod.work");
                param.add("platform", "Android");
                // The stored cookie name becomes the parameter name and tokenValues its value. For
                // example, name "t" with value "x" is sent as t=x.
                param.add(SharedUtil.getString(context, "token"),
                        SharedUtil.getString(context, "tokenValues"));
                Log.i("BaseActivity", "***********************************开始登录");
                // Code 110 routes the server's reply to the matching case in handleMsg.
                getData(110, urlLogin, param, "POST");
            } catch (Exception e) {
                Log.i("BaseActivity", "***********************************登录抛出 异常=" + e);
                e.printStackTrace();
            }
        } else {
            ProgressDialogUtil.dissmissProgressDialog();
            ToastUtil.showMessages(context, "请连接网络");
        }
    }

    @Override
    protected void onPause() {
        // Turns off the transition animation when this screen leaves the foreground.
        overridePendingTransition(0, 0);
        super.onPause();
    }
}
