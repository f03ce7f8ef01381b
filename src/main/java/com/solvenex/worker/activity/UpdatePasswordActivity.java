/*
 * Lets a signed-in worker change the password. onClick reads and checks the three fields.
 * updatePassword packs the old password, the new password and a timestamp into JSON, encrypts it
 * with the AES key kept in SharedUtil under "careteAesKey", and posts it with the stored token
 * pair under message code 510. handleMsg takes the reply: on result 1 it decrypts the inner
 * payload with the same stored key, saves the returned cookie name and token, and closes on
 * success. A -10 reply makes a new key and requests it through GetKetUtils, and the TAG_MY_KEY
 * reply then stores the new token and key for later attempts.
 */
package com.solvenex.worker.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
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
import com.solvenex.worker.utils.StringUtil;
import com.solvenex.worker.utils.TCParameters;
import com.solvenex.worker.utils.TimeUtils;
import com.solvenex.worker.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 讲来修改密码
 */
public class UpdatePasswordActivity extends BaseActivity implements View.OnClickListener {

    private ImageView img_check_password_back;//返回键
    private TextView txt_check_sure;//修改密码按钮
    private EditText txt_old_password;//原来密码
    private EditText txt_new_password;//新密码
    private EditText txt_new_password_aga;//确定新密码

    private Context context;
    //各种Sting传递数据
    private String old_password = "";
    /**
     * These hold the trimmed field values copied in onClick, and updatePassword reads them, so
     * onClick must set them before the request is built.
     */
    private String new_password = "";
    private String aga_password = "";

    //tcpost并且接收token参数
    private String careteAesKey;
    /**
     * Base64 text of the encrypted request body, overwritten on each updatePassword call;
     * careteAesKey above holds a freshly made key only while a key exchange is pending and is null
     * otherwise, which is how handleMsg tells whether one is running.
     */
    private String aesPostData;
    /**
     * The last decrypted 510 reply, kept so handleMsg can read its cookie and result.
     */
    private IsLoginedEntity entity;

    @Override
    protected void setView() {
        setContentView(R.layout.activity_change_password);
        context = UpdatePasswordActivity.this;
    }

    @Override
    protected void setDate() {

    }

    @Override
    protected void init(Bundle savedInstanceState) {
        img_check_password_back = (ImageView) findViewById(R.id.img_check_password_back);
        txt_old_password = (EditText) findViewById(R.id.txt_old_password);
        txt_new_password = (EditText) findViewById(R.id.txt_new_password);
        txt_new_password_aga = (EditText) findViewById(R.id.txt_new_password_aga);
        txt_check_sure = (TextView) findViewById(R.id.txt_check_sure);

        // Both views use this activity as listener, and onClick tells them apart by view id.
        txt_check_sure.setOnClickListener(this);
        img_check_password_back.setOnClickListener(this);
    }

    @Override
    protected void setOperation() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_check_password_back:
                finish();
                break;
            case R.id.txt_check_sure:
                old_password = txt_old_password.getText().toString().trim();
                new_password = txt_new_password.getText().toString().trim();
                aga_password = txt_new_password_aga.getText().toString().trim();
                // Checks run in order (old password, new password, match), and only the first
                // failure is shown. updatePassword runs only when all three pass. Values are
                // trimmed, so spaces at either end never reach the server.
                if (!"".equals(old_password) && StringUtil.checkPassword(old_password)) {
                    if (!"".equals(new_password) && StringUtil.checkPassword(new_password)) {
                        if (new_password.equals(aga_password)) {
                            updatePassword();
                        } else {
                            ToastUtil.showMessages(context, "两次输入修改密码不一致");
                        }
                    } else {
                        ToastUtil.showMessages(context, "新密码格式不正确");
                    }
                } else {
                    ToastUtil.showMessages(context, "原密码格式不正确");
                }

                break;
        }
    }

    //验证修改密码信息
    private void updatePassword() {
        // Without a network only a toast is shown and nothing is sent.
        if (NetWorkUtils.isNetworkAvailable(context)) {
            //修改密码路径
            String urlLogin = getResources().getString(R.string.biandi_updatePwd_url);
            // The timestamp travels inside the encrypted JSON, next to both passwords, not as a
            // plain parameter.
            String timeDate = TimeUtils.TimeData();//当前时间
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("password", old_password);//用户密码
            map.put("npassword", new_password);//新密码
            map.put("time", timeDate);
            try {
                //数据加密
                byte[] encryUser = AESFive.encrypt(JSONObject.toJSONString(map), SharedUtil.getString(context, "careteAesKey"));
                aesPostData = Base64.encode(encryUser);
                // If AESFive gives null or empty text, AESUtil encrypts the same JSON bytes with
                // the same stored key as a second attempt.
                if (aesPostData == null || "".equals(aesPostData)) {
                    byte[] encryUser1 = AESUtil.encrypt(JSONObject.toJSONString(map).getBytes(), SharedUtil.getString(context, "careteAesKey"));
                    aesPostData = Base64.encode(encryUser1);
                }
                TCParameters param = new TCParameters();
                param.add("aes", aesPostData);
                param.add("verApp", "1.0");
                param.add("app", "com.solvenex.worker");
                param.add("platform", "Android");
                // The stored token name is used as the parameter key and the stored token value as
                // its value, so both come from the last saved server reply.
                param.add(SharedUtil.getString(context, "token"), SharedUtil.getString(context, "tokenValues"));
                // 510 is the code that handleMsg switches on when this reply arrives.
                getData(510, urlLogin, param, "POST");
            } catch (Exception e) {
                // An encryption failure is only printed, so no request is sent and the user sees
                // no message.
                e.printStackTrace();
            }
        } else {
            ToastUtil.showMessages(context, "请连接网络");
        }
    }

    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case 510://修改密码
            {
                // The outer reply carries a result and an aes string; if parsing yields null,
                // neither branch runs and nothing is shown.
                BaseEntity baseEntity = GsonUtils.json2bean(msg.getData().getString("json"), BaseEntity.class);
                Log.i("无奈22", msg.getData().getString("json"));
                if (baseEntity != null && baseEntity.getResult() == 1) {
                    if (baseEntity != null) {
                        String json = baseEntity.getAes();
                        try {
                            // The inner payload is Base64-decoded, decrypted with the stored key,
                            // read as UTF-8, trimmed and passed through AESFive.filter before
                            // being parsed.
                            byte[] jsonByte = AESFive.decrypt(Base64.decode(json), SharedUtil.getString(context, "careteAesKey"));
                            entity = GsonUtils.json2bean(AESFive.filter(new String(jsonByte, "UTF-8").trim
                                    ()), IsLoginedEntity.class);
                            if (entity != null) {
                                // The cookie name and token are saved before the inner result is
                                // checked, so the next request uses them whether or not the change
                                // succeeded.
                                SharedUtil.setString(context, "token", entity.getCookie().getName
                                        ());
                                SharedUtil.setString(context, "tokenValues", entity.getCookie().getToken
                                        ());
                                // Inner result 1 means success: a toast, then the screen closes;
                                // any other value shows the server's message and keeps the form
                                // open.
                                if (entity.getResult() == 1) {
                                    ToastUtil.showMessages(context, "密码修改成功");
                                    finish();
                                } else {
                                    ToastUtil.showMessages(context, entity.getMsg());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } else if (baseEntity != null) {
                    // Outer result 0 shows the server's message through NetWorkUtils.
                    if (baseEntity.getResult() == 0) {
                        NetWorkUtils.showMessage(context, baseEntity.getMsg());
                    } else if (baseEntity.getResult() == -10) {
                        // 没有密钥时重新获取
                        if (TextUtils.isEmpty(careteAesKey)) {
                            // A new key is made only when none is pending, so further -10 replies
                            // during an exchange start nothing new; the loop sends the key request
                            // four times (i from 0 to 3), and the password request is not
                            // repeated, so a new tap is needed to use the new key.
                            careteAesKey = RSAUtils.getUUID();
                            for (int i = 0; i <= 3; i++) {
                                GetKetUtils.getKey(this, careteAesKey);
                            }
                        }
                    }

                }


                break;
            }
            case TagConfig.TAG_MY_KEY://安全请求
                // This is the reply to the key request sent by GetKetUtils.getKey.
                AesEntity aEntity = GsonUtils.json2bean(msg.getData().getString("json"), AesEntity
                        .class);
                try {
                    if (aEntity != null && aEntity.getResult() == 1) {
                        String json = aEntity.getAes();
                        // The reply is decrypted with the pending in-memory key, the one just sent
                        // through getKey, rather than the stored one.
                        byte[] jsonByte = AESFive.decrypt(Base64.decode(json), careteAesKey);
                        AesTokenEntity atEntity = GsonUtils.json2bean(new String(jsonByte, "UTF-8")
                                .trim(), AesTokenEntity.class);
                        if (atEntity != null && atEntity.getResult() == 1) {
                            SharedUtil.setString(context, "token", atEntity.cookie.name);
                            SharedUtil.setString(context, "tokenValues", atEntity.cookie.token);
                            // The new key is stored only when the inner result is 1. On failure
                            // the old stored key stays, and updatePassword keeps using it.
                            SharedUtil.setString(context, "careteAesKey", careteAesKey);
                        } else if (atEntity != null) {
                            NetWorkUtils.showMessage(context, atEntity.getMsg());
                            // On an inner failure the token pair is still saved, but the pending
                            // key is not stored.
                            SharedUtil.setString(context, "token", atEntity.cookie.name);
                            SharedUtil.setString(context, "tokenValues", atEntity.cookie.token);
                        }
                    } else if (aEntity != null && aEntity.getResult() == 0) {
                        // Outer result 0 only shows the server's message.
                        NetWorkUtils.showMessage(context, aEntity.getMsg());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The exchange is over, so a later -10 starts a new one.
                careteAesKey = null;
                break;
        }
    }
}
