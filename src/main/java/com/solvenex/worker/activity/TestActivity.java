/*
 * Sends a fixed phone and password request to the stats URL as soon as setDate runs, and logs the
 * decrypted reply. The request is encrypted with the stored AES key and carries the stored token
 * pair. A -10 reply starts a key exchange through GetKetUtils. The TAG_MY_KEY reply stores the
 * returned token pair and, on success, the new key, then clears careteAesKey. The request is not
 * sent again after an exchange.
 */
package com.solvenex.worker.activity;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.solvenex.worker.R;
import com.solvenex.worker.base.BaseActivity;
import com.solvenex.worker.base.BaseEntity;
import com.solvenex.worker.config.TagConfig;
import com.solvenex.worker.entity.AesEntity;
import com.solvenex.worker.entity.AesTokenEntity;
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
import com.zhy.autolayout.AutoLinearLayout;

import java.util.HashMap;
import java.util.Map;

/**
 *测試界面
 */

public class TestActivity extends BaseActivity {
    /**
     * Set on a -10 reply and cleared when the TAG_MY_KEY reply is handled, so it is non-null only
     * while an exchange is pending.
     */
    private String careteAesKey;//创建返回的秘钥
    private String aesPostData;//aes加密后字符串
    private Context context;
    private AutoLinearLayout ll_test;
    private EditText editText;

    /**
     * Dispatches on msg.what, which matches the tag given to getData, and reads the reply from the
     * "json" string.
     */
    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case TagConfig.TAG_MY_KEY://获取AES密钥
                AesEntity aEntity = GsonUtils.json2bean(msg.getData().getString("json"), AesEntity.class);
                try {
                    if (aEntity != null && aEntity.getResult() == 1) {//成功返回1,获取完密钥后有token返回
                        String json = aEntity.getAes();
                        // Uses the field key, because the new key is not stored until the
                        // decrypted result proves to be 1.
                        byte[] jsonByte = AESFive.decrypt(Base64.decode(json), careteAesKey);//解密
                        AesTokenEntity atEntity = GsonUtils.json2bean(new String(jsonByte, "UTF-8").trim(), AesTokenEntity.class);//解密后的json
                        if (atEntity != null && atEntity.getResult() == 1) {
                            SharedUtil.setString(context, "token", atEntity.cookie.name);
                            SharedUtil.setString(context, "tokenValues", atEntity.cookie.token);
                            // The key is stored only on result 1. On other results, requests keep
                            // using the previously stored key.
                            SharedUtil.setString(context, "careteAesKey", careteAesKey);
                        } else if (atEntity != null) {
                            NetWorkUtils.showMessage(context, atEntity.getMsg());
                            SharedUtil.setString(context, "token", atEntity.cookie.name);
                            SharedUtil.setString(context, "tokenValues", atEntity.cookie.token);
                        }
                    } else if (aEntity != null && aEntity.getResult() == 0) {
                        NetWorkUtils.showMessage(context, aEntity.getMsg());//请求失败输出后台消息
                    }
                } catch (Exception e) {
                    // Errors are only printed, and the field is still cleared below, so a failed
                    // exchange does not block the next one.
                    e.printStackTrace();
                }
                // The exchange is over, so a later -10 starts a new one.
                careteAesKey = null;
                break;
            // Reply to getTest, sent with tag 111.
            case 111://测试接口
                Log.i("无奈test1122", msg.getData().getString("json"));
                BaseEntity baseEntity = GsonUtils.json2bean(msg.getData().getString("json"), BaseEntity.class);
                Log.i("无奈2233", msg.getData().getString("json"));
                if (baseEntity != null && baseEntity.getResult() == 1) {//成功返回1
                    String json = baseEntity.getAes();
                    try {
                        // Decrypted only to be logged: nothing is parsed or shown, and a result of
                        // 0 has no branch here.
                        byte[] jsonByte = AESFive.decrypt(Base64.decode(json), SharedUtil.getString(context, "careteAesKey"));
                        Log.d("测试register", (new String(jsonByte, "UTF-8")).trim());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (baseEntity != null && baseEntity.getResult() == -10) {//重新获取key
                    // A new key is generated only while the field is empty, that is while no key
                    // exchange is pending.
                    if (TextUtils.isEmpty(careteAesKey)) {
                        careteAesKey = RSAUtils.getUUID();
                        // The loop runs for i = 0 to 3, so getKey is called four times with the
                        // same key.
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
        // Reuses the activity_register layout; only ll_test is looked up from it.
        setContentView(R.layout.activity_register);
        context = this;
    }

    @Override
    protected void setDate() {
        // The request starts here; setOperation is empty in this class.
        getTest();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        ll_test = (AutoLinearLayout) this.findViewById(R.id.ll_test);
    }

    @Override
    protected void setOperation() {

    }

    private void getTest() {
        // Without a network it only shows a toast, and nothing is retried later.
        if (NetWorkUtils.isNetworkAvailable(context)) {//网络可用时执行联网操作
            String urlLogin = getResources().getString(R.string.biandi_dateSta_url);
            String timeDate = TimeUtils.TimeData();
            BitmapFactory.decodeResource(this.getResources(), R.drawable.daiqu_img);
            Map<String, String> map = new HashMap<>();
            map.put("password", "PASSWORD_PLACEHOLDER");
            map.put("phone", "10000000000");
            map.put("time", timeDate);
            try {
                // Encrypts the JSON of the phone, password and time map with the key saved by the
                // last successful exchange.
                byte[] encryUser = AESFive.encrypt(JSONObject.toJSONString(map), SharedUtil.getString(context, "careteAesKey"));
                aesPostData = Base64.encode(encryUser);
                // If the AESFive result encodes to null or empty, AESUtil encrypts the same JSON
                // bytes with the same key.
                if (aesPostData == null || "".equals(aesPostData)) {
                    byte[] encryUser1 = AESUtil.encrypt(JSONObject.toJSONString(map).getBytes(), SharedUtil.getString(context, "careteAesKey"));
                    aesPostData = Base64.encode(encryUser1);
                }
                Log.d("cclast", aesPostData);
                TCParameters param = new TCParameters();
                param.add("aes", aesPostData);
                param.add("verApp", "1.0");
                param.add("app", "com.solvenex.worker");
                param.add("platform", "Android");
                // The parameter name is the stored cookie name and its value the stored token.
                param.add(SharedUtil.getString(context, "token"), SharedUtil.getString(context, "tokenValues"));
                // Tag 111 sends the reply to the test case of handleMsg.
                getData(111, urlLogin, param, "POST");
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            ToastUtil.showMessages(context, "请连接网络");
        }
    }
}
