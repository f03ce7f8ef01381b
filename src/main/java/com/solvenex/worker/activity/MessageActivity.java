/*
 * Shows badges with the counts of unread system and order messages, and opens the list screen for
 * each kind. setDate reads the starting counts from the intent, and init shows them. onResume then
 * calls getMessage, which posts an encrypted request with code 1012. handleMsg decrypts the reply
 * with the stored AES key and updates both badges. A -10 reply triggers the same key exchange as
 * login, whose TAG_MY_KEY reply stores a new key and cookie in SharedUtil.
 */
package com.solvenex.worker.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.solvenex.worker.utils.GetKetUtils;
import com.solvenex.worker.utils.GsonUtils;
import com.solvenex.worker.utils.NetWorkUtils;
import com.solvenex.worker.utils.RSAUtils;
import com.solvenex.worker.utils.SharedUtil;
import com.solvenex.worker.utils.TCParameters;
import com.solvenex.worker.utils.TimeUtils;
import com.solvenex.worker.utils.ToastUtil;
import com.zhy.autolayout.AutoFrameLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.HashMap;
import java.util.Map;

public class MessageActivity extends BaseActivity implements View.OnClickListener {


    private Context context;
    private AutoRelativeLayout ll_system_message_go;
    private ImageView img_message_back;
    private TextView txt_system_message_number;
    private TextView txt_order_message_number;
    private AutoFrameLayout fl_system_message;
    private AutoRelativeLayout ll_order_message_go;
    private AutoFrameLayout fl_order_message;
    /**
     * Count texts shown in the badges, first from intent extras and later from the 1012 reply.
     */
    private String systemMessage;
    private String orderMessage;
    private String aesPostData;
    /**
     * Set when the server answers -10 and not cleared afterwards in this class. While it is
     * non-empty, further -10 replies request no new key.
     */
    private String careteAesKey;
    /**
     * Last decrypted reply to the count request.
     */
    private IsLoginedEntity newEntity;

    @Override
    protected void setView() {
        setContentView(R.layout.activity_message);
        context = this;
        Log.d("caonima", "dlkjlaksjdflkjalkds");
    }

    @Override
    protected void setDate() {
        SharedUtil.setString(context, "resume", "0");
        // init reads the fields filled here, so it depends on this method having run first. If an
        // extra is missing, its field stays null. A null count matches neither "" nor "0", so init
        // shows that badge.
        Intent intent = getIntent();
        systemMessage = intent.getStringExtra("system_message");
        orderMessage = intent.getStringExtra("order_message");
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        img_message_back = (ImageView) findViewById(R.id.img_message_back);
        img_message_back.setOnClickListener(this);

        txt_system_message_number = (TextView) findViewById(R.id.txt_system_message_number);
        txt_order_message_number = (TextView) findViewById(R.id.txt_order_message_number);
        ll_system_message_go = (AutoRelativeLayout) findViewById(R.id.ll_system_message_go);
        ll_system_message_go.setOnClickListener(this);
        ll_order_message_go = (AutoRelativeLayout) findViewById(R.id.ll_order_message_go);
        ll_order_message_go.setOnClickListener(this);
        fl_system_message = (AutoFrameLayout) findViewById(R.id.fl_system_message);
        fl_order_message = (AutoFrameLayout) findViewById(R.id.fl_order_message);
        // A badge is hidden when its count is "" or "0". Otherwise it is shown with the text as
        // is, so "5" displays 5.
        if ("".equals(systemMessage) || "0".equals(systemMessage)) {
            fl_system_message.setVisibility(View.GONE);
        } else {
            fl_system_message.setVisibility(View.VISIBLE);
            txt_system_message_number.setText(systemMessage);
        }
        if ("".equals(orderMessage) || "0".equals(orderMessage)) {
            fl_order_message.setVisibility(View.GONE);
        } else {
            fl_order_message.setVisibility(View.VISIBLE);
            txt_order_message_number.setText(orderMessage);
        }
    }

    @Override
    protected void setOperation() {

    }

    @Override
    public void onClick(View v) {
        // Back closes this screen. The two rows open their list screens with no transition
        // animation.
        switch (v.getId()) {
            case R.id.img_message_back://返回键
                finish();
                break;
            case R.id.ll_system_message_go://系统消息
                startActivity(new Intent(context, SystemMessageActivity.class));
                overridePendingTransition(0, 0);
                break;
            case R.id.ll_order_message_go://订单消息
                startActivity(new Intent(context, OrderMessageActivity.class));
                overridePendingTransition(0, 0);
                break;
        }
    }

    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            // Reply to getMessage, sent with code 1012.
            case 1012:
                Log.i("无奈2233", msg.getData().getString("json"));
                BaseEntity baseEntity = GsonUtils.json2bean(msg.getData().getString("json"), BaseEntity.class);
                Log.i("无奈2233", msg.getData().getString("json"));
                if (baseEntity != null && baseEntity.getResult() == 1) {
                    String json = baseEntity.getAes();
                    try {
                        // Decrypts with the stored key, the same one getMessage encrypted with,
                        // and filters the trimmed text before parsing it.
                        byte[] jsonByte = AESFive.decrypt(Base64.decode(json), SharedUtil.getString(context, "careteAesKey"));
                        newEntity = GsonUtils
                                .json2bean((AESFive.filter(new String(jsonByte, "UTF-8").trim())), IsLoginedEntity.class);
                        if (newEntity != null) {
                            // The cookie is saved before the inner result is checked, so later
                            // requests carry the server's latest token pair either way.
                            SharedUtil.setString(context, "token", newEntity.getCookie().getName());
                            SharedUtil.setString(context, "tokenValues", newEntity.getCookie().getToken());
                            if (newEntity.getResult() == 1) {
                                // The xw field feeds the system badge and the ow field the order
                                // badge.
                                systemMessage = newEntity.getXw();
                                orderMessage = newEntity.getOw();
                                Log.d("orderMessage", orderMessage);
                                Log.d("systemMessage", systemMessage);
                                // Same show-or-hide rule as in init, applied to the fresh counts.
                                if ("".equals(systemMessage) || "0".equals(systemMessage)) {
                                    fl_system_message.setVisibility(View.GONE);
                                } else {
                                    fl_system_message.setVisibility(View.VISIBLE);
                                    txt_system_message_number.setText(systemMessage);
                                }
                                if ("".equals(orderMessage) || "0".equals(orderMessage)) {
                                    fl_order_message.setVisibility(View.GONE);
                                } else {
                                    fl_order_message.setVisibility(View.VISIBLE);
                                    txt_order_message_number.setText(orderMessage);
                                }
                            } else {
                                ToastUtil.showMessages(context, newEntity.getMsg());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (baseEntity != null && baseEntity.getResult() == 0) {
                    NetWorkUtils.showMessage(context, baseEntity.getMsg());
                } else if (baseEntity != null && baseEntity.getResult() == -10) {
                    // As in login, a key is generated only when none is pending, and getKey is
                    // then called for i = 0 through 3, four times.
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
                        // Decrypts with the pending field key, because the server encrypted this
                        // reply for the key just sent.
                        byte[] jsonByte = AESFive.decrypt(Base64.decode(json), careteAesKey);
                        AesTokenEntity atEntity = GsonUtils
                                .json2bean((new String(jsonByte, "UTF-8").trim()),
                                        AesTokenEntity.class);
                        // On inner result 1 the new key is stored and getMessage uses it from then
                        // on. On any other result only the cookie is kept.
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
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Counts are fetched again every time the screen comes to the foreground, including the
        // return from either list screen.
        getMessage();
    }

    /**
     * The request body holds only a timestamp. No progress dialog is shown, and offline use gets
     * only a toast.
     */
    private void getMessage() {
        if (NetWorkUtils.isNetworkAvailable(context)) {
            String urlLogin = getResources().getString(R.string.biandi_newn_url);
            String timeDate = TimeUtils.TimeData();
            Map<String, String> map = new HashMap<>();
            map.put("time", timeDate);
            try {
                // Same scheme as login: AESFive with the stored key, then AESUtil with that key if
                // the Base64 result is null or empty.
                byte[] encryUser = AESFive.encrypt(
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
                param.add("app", "com.solvenex.worker");
                param.add("platform", "Android");
                // The stored cookie name is the parameter name and tokenValues its value.
                param.add(SharedUtil.getString(context, "token"),
                        SharedUtil.getString(context, "tokenValues"));
                // Code 1012 routes the reply to the matching case in handleMsg.
                getData(1012, urlLogin, param, "POST");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ToastUtil.showMessages(context, "请连接网络");
        }
    }
}
