/*
 * Loads and shows the user's system messages, and records a message as read before opening it.
 * getSystemMessage and readMessage turn a small map into JSON, encrypt it with the stored AES key,
 * Base64 it and post it with the stored token pair. handleMsg gets each reply under the tag its
 * request used: 1013 for the list, 1015 for a read. It decrypts the reply with the same stored key
 * and saves the reply's cookie as the next token pair. A -10 reply starts a key exchange, and a
 * tap reaches readMessage through showContent.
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
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.solvenex.worker.R;
import com.solvenex.worker.adapter.MessageAdapter;
import com.solvenex.worker.base.BaseActivity;
import com.solvenex.worker.base.BaseEntity;
import com.solvenex.worker.config.TagConfig;
import com.solvenex.worker.entity.AesEntity;
import com.solvenex.worker.entity.AesTokenEntity;
import com.solvenex.worker.entity.StatisTokenEntity;
import com.solvenex.worker.listener.DetailsListener;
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

import java.util.HashMap;
import java.util.Map;

/**
 * 系统消息
 */

public class SystemMessageActivity extends BaseActivity implements DetailsListener {

    private ImageView img_system_message_back;
    private ListView list_system_message;

    private Context context;
    /**
     * Overwritten by every request builder, so it only ever holds the last payload sent.
     */
    private String aesPostData;//aes加密后字符串
    /**
     * Decrypted 1013 reply; besides its cookie, only its result, list and message are read.
     */
    private StatisTokenEntity systemEntity;
    private MessageAdapter adapter;
    private StatisTokenEntity readEntity;

    /**
     * Null until the first -10 reply. It then holds the UUID key sent to GetKetUtils and is needed
     * to decrypt the TAG_MY_KEY reply. Once set it stays set in this class, so each -10 branch
     * generates a key at most once per instance.
     */
    private String careteAesKey;//创建返回的秘钥
    /**
     * Text of the entry last passed to showContent. It is read when the 1015 reply arrives, so
     * after two taps before one reply, the later text is the one opened.
     */
    private String msgContent;


    /**
     * Dispatches on msg.what, which matches the tag given to getData. Every case reads the raw
     * reply from the "json" string of the message data.
     */
    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case 1013://获取消息
                Log.i("无奈2233", msg.getData().getString("json"));
                BaseEntity baseEntity = GsonUtils.json2bean(msg.getData().getString("json"), BaseEntity.class);
                Log.i("无奈2233", msg.getData().getString("json"));
                // Result 1 means the aes field holds an encrypted payload, 0 means a plain error
                // message, and -10 means a new key is needed. Any other result, or a reply that
                // does not parse, is ignored.
                if (baseEntity != null && baseEntity.getResult() == 1) {//成功返回1
                    String json = baseEntity.getAes();
                    try {
                        // Uses the key read from storage, not the careteAesKey field, so it is
                        // whatever the last successful exchange saved.
                        byte[] jsonByte = AESFive.decrypt(Base64.decode(json), SharedUtil.getString(context, "careteAesKey"));
                        Log.d("测试一下112233", (new String(jsonByte, "UTF-8")).trim());
                        systemEntity = GsonUtils.json2bean(AESFive.filter(new String(jsonByte, "UTF-8").trim()), StatisTokenEntity.class);//解密后的json

                        if (systemEntity != null) {
                            // The token pair is saved before result is checked, so even a
                            // decrypted error reply changes what the next request sends.
                            SharedUtil.setString(context, "token", systemEntity.getCookie().getName());
                            SharedUtil.setString(context, "tokenValues", systemEntity.getCookie().getToken());
                            if (systemEntity.getResult() == 1) {
                                // A new adapter is built for each reply with this activity as its
                                // DetailsListener, which is how list taps reach showContent.
                                adapter = new MessageAdapter(context, systemEntity.getList(), this);
                                list_system_message.setAdapter(adapter);
                            } else {
                                ToastUtil.showMessages(context, systemEntity.getMsg());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (baseEntity != null && baseEntity.getResult() == 0) {
                    NetWorkUtils.showMessage(context, baseEntity.getMsg());//请求失败输出后台消息
                } else if (baseEntity != null && baseEntity.getResult() == -10) {//重新获取key
                    // The loop runs for i = 0 to 3, so getKey is called four times with the same
                    // key.
                    if (TextUtils.isEmpty(careteAesKey)) {
                        careteAesKey = RSAUtils.getUUID();
                        for (int i = 0; i <= 3; i++) {
                            GetKetUtils.getKey(this, careteAesKey);
                        }
                    }
                }
                break;
            // Reply to getKey. It is decrypted with the in-memory careteAesKey, because that key
            // is only stored further down, after success.
            case TagConfig.TAG_MY_KEY://获取AES密钥
                AesEntity aEntity = GsonUtils.json2bean(msg.getData().getString("json"), AesEntity.class);
                try {
                    if (aEntity != null && aEntity.getResult() == 1) {//成功返回1,获取完密钥后有token返回
                        String json = aEntity.getAes();
                        byte[] jsonByte = AESFive.decrypt(Base64.decode(json), careteAesKey);//解密
                        AesTokenEntity atEntity = GsonUtils.json2bean(new String(jsonByte, "UTF-8").trim(), AesTokenEntity.class);//解密后的json
                        if (atEntity != null && atEntity.getResult() == 1) {
                            SharedUtil.setString(context, "token", atEntity.cookie.name);
                            SharedUtil.setString(context, "tokenValues", atEntity.cookie.token);
                            // The new key is saved only when the decrypted result is 1, and the
                            // list is then requested again with it. On any other result the token
                            // is still saved, but requests keep using the previous saved key.
                            SharedUtil.setString(context, "careteAesKey", careteAesKey);
                            getSystemMessage();
                        } else if (atEntity != null) {
                            // A failed exchange shows the server text and leaves the stored key
                            // unchanged.
                            NetWorkUtils.showMessage(context, atEntity.getMsg());
                            SharedUtil.setString(context, "token", atEntity.cookie.name);
                            SharedUtil.setString(context, "tokenValues", atEntity.cookie.token);
                        }
                    } else if (aEntity != null && aEntity.getResult() == 0) {
                        NetWorkUtils.showMessage(context, aEntity.getMsg());//请求失败输出后台消息
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            // Same decrypt and token refresh path as 1013, but success opens the reader screen
            // instead of filling the list.
            case 1015://阅读消息
                Log.i("无奈2233", msg.getData().getString("json"));
                BaseEntity readBase = GsonUtils.json2bean(msg.getData().getString("json"), BaseEntity.class);
                Log.i("无奈2233", msg.getData().getString("json"));
                if (readBase != null && readBase.getResult() == 1) {//成功返回1
                    String json = readBase.getAes();
                    try {
                        byte[] jsonByte = AESFive.decrypt(Base64.decode(json), SharedUtil.getString(context, "careteAesKey"));
                        Log.d("测试一下112233", (new String(jsonByte, "UTF-8")).trim());
                        readEntity = GsonUtils.json2bean(AESFive.filter(new String(jsonByte, "UTF-8").trim()), StatisTokenEntity.class);//解密后的json

                        if (readEntity != null) {
                            SharedUtil.setString(context, "token", readEntity.getCookie().getName());
                            SharedUtil.setString(context, "tokenValues", readEntity.getCookie().getToken());
                            if (readEntity.getResult() == 1) {
                                Intent intent = new Intent(context, ReadSystemMessageActivity.class);
                                // The text comes from showContent, not from the reply, whose
                                // payload is only checked for its result.
                                intent.putExtra("content", msgContent);
                                startActivity(intent);
                                // Passing 0 for both resources turns off the enter and exit
                                // animations of the switch.
                                SystemMessageActivity.this.overridePendingTransition(0, 0);
                            } else {
                                ToastUtil.showMessages(context, readEntity.getMsg());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (readBase != null && readBase.getResult() == 0) {
                    NetWorkUtils.showMessage(context, readBase.getMsg());//请求失败输出后台消息
                } else if (readBase != null && readBase.getResult() == -10) {//重新获取key
                    if (TextUtils.isEmpty(careteAesKey)) {
                        careteAesKey = RSAUtils.getUUID();
                        for (int i = 0; i <= 3; i++) {
                            GetKetUtils.getKey(this, careteAesKey);
                        }
                    }
                }

                break;

        }
    }

    @Override
    protected void setView() {
        setContentView(R.layout.activity_system_message);
        // Every request and handler reads context, and it is assigned only here.
        context = this;
    }

    @Override
    protected void setDate() {

    }

    @Override
    protected void init(Bundle savedInstanceState) {
        img_system_message_back = (ImageView) findViewById(R.id.img_system_message_back);
        img_system_message_back.setOnClickListener(new View.OnClickListener() {//返回
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        list_system_message = (ListView) findViewById(R.id.list_system_message);//简易消息列表
    }

    @Override
    protected void setOperation() {
        // First load. The TAG_MY_KEY handler calls the same method again once a new key is stored.
        getSystemMessage();//获取消息
    }

    /**
     * 获取系统消息
     */
    private void getSystemMessage() {
        // Without a network it only shows a toast; nothing is queued to retry later.
        if (NetWorkUtils.isNetworkAvailable(context)) {//网络可用时执行联网操作
            String urlLogin = getResources().getString(R.string.biandi_newl_url);
            String timeDate = TimeUtils.TimeData();
            Map<String, String> map = new HashMap<>();
            // The same type value is sent by readMessage.
            map.put("type", "0");//消息类型
            map.put("time", timeDate);
            try {
                byte[] encryUser = AESFive.encrypt(JSONObject.toJSONString(map), SharedUtil.getString(context, "careteAesKey"));
                aesPostData = Base64.encode(encryUser);
                // If the AESFive result encodes to null or an empty string, AESUtil encrypts the
                // same JSON bytes with the same stored key instead.
                if (aesPostData == null || "".equals(aesPostData)) {
                    byte[] encryUserFallback = AESUtil.encrypt(JSONObject.toJSONString(map).getBytes(), SharedUtil.getString(context, "careteAesKey"));
                    aesPostData = Base64.encode(encryUserFallback);
                }
                TCParameters param = new TCParameters();
                param.add("aes", aesPostData);
                param.add("verApp", "1.0");
                param.add("app", "com.solvenex.worker");
                param.add("platform", "Android");
                // The parameter name is the stored cookie name and its value the stored token,
                // both taken from the last decrypted reply.
                param.add(SharedUtil.getString(context, "token"), SharedUtil.getString(context, "tokenValues"));
                // Tag 1013 sends the reply to the list case of handleMsg.
                getData(1013, urlLogin, param, "POST");
            } catch (Exception e) {
                // Encryption or send failures are only printed, and the list keeps its current
                // contents.
                e.printStackTrace();
            }

        } else {
            ToastUtil.showMessages(context, "请连接网络");
        }
    }

    /**
     * 阅读系统消息
     */
    private void readMessage(String id) {
        if (NetWorkUtils.isNetworkAvailable(context)) {//网络可用时执行联网操作
            String urlLogin = getResources().getString(R.string.biandi_rnew_url);
            String timeDate = TimeUtils.TimeData();
            Map<String, String> map = new HashMap<>();
            map.put("type", "0");//消息类型
            // nid is the id the adapter passed to showContent.
            map.put("nid", id);
            map.put("time", timeDate);
            try {
                byte[] encryUser = AESFive.encrypt(JSONObject.toJSONString(map), SharedUtil.getString(context, "careteAesKey"));
                aesPostData = Base64.encode(encryUser);
                if (aesPostData == null || "".equals(aesPostData)) {
                    byte[] encryUserFallback = AESUtil.encrypt(JSONObject.toJSONString(map).getBytes(), SharedUtil.getString(context, "careteAesKey"));
                    aesPostData = Base64.encode(encryUserFallback);
                }
                TCParameters param = new TCParameters();
                param.add("aes", aesPostData);
                param.add("verApp", "1.0");
                param.add("app", "com.solvenex.worker");
                param.add("platform", "Android");
                param.add(SharedUtil.getString(context, "token"), SharedUtil.getString(context, "tokenValues"));
                // Tag 1015 sends the reply to the read case, which opens the reader on success.
                getData(1015, urlLogin, param, "POST");
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            ToastUtil.showMessages(context, "请连接网络");
        }
    }

    /**
     * No action here; only showContent leads to a request.
     */
    @Override
    public void details(View view, String Id) {

    }

    @Override
    public void showContent(View view, String Id, String content) {
        // Stored before the request goes out, because the 1015 handler needs it when the reply
        // arrives.
        msgContent = content;
        readMessage(Id);
    }
}
