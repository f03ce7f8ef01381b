/*
 * Lets the user type a withdrawal amount, pick one of two withdrawal types, and post the amount
 * AES-encrypted to the withdrawal URL. A confirm tap runs extractZFB, which sends request code 447
 * through getData. handleMsg case 447 decrypts the reply with the key kept under "careteAesKey"
 * and opens ExtractWindowActivity on success. A reply of -10 makes the activity generate a new key
 * and request it through GetKetUtils; the TAG_MY_KEY reply then stores the cookie name/value pair
 * and that key. SharedUtil keys "careteAesKey", "token" and "tokenValues" are shared by these
 * steps and read again for each later request.
 */
package com.solvenex.worker.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.solvenex.worker.utils.ButtonUtils;
import com.solvenex.worker.utils.GetKetUtils;
import com.solvenex.worker.utils.GsonUtils;
import com.solvenex.worker.utils.JsonUtils;
import com.solvenex.worker.utils.NetWorkUtils;
import com.solvenex.worker.utils.ProgressDialogUtil;
import com.solvenex.worker.utils.RSAUtils;
import com.solvenex.worker.utils.SharedUtil;
import com.solvenex.worker.utils.TCParameters;
import com.solvenex.worker.utils.TimeUtils;
import com.solvenex.worker.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Reacts to four clicks: back, the two withdrawal-type images and confirm. Replies to its own
 * requests arrive in handleMsg.
 */
public class ExtractActivity extends BaseActivity implements View.OnClickListener{
    private Context context;
    private IsLoginedEntity wxEntity,zfbEntity;
    /**
     * careteAesKey stays empty until a -10 reply, so a new key is made at most once per activity
     * instance; extractNumber holds the trimmed amount text read on each confirm tap.
     */
    private String aesPostData,careteAesKey,extractNumber;
    /**
     * Starts at "2", so a confirm tap before either image is touched goes straight to extractZFB.
     */
    private String extractType = "2"; /*1、微信；2、支付宝*/
    private ImageView img_extract_back,img_extract_wx,img_extract_zfb;
    private TextView txt_extract_sure;
    private EditText edt_extract_money;

    @Override
    public void handleMsg(Message msg) {
        // msg.what is the request code passed to getData (447) or the key-request tag; the reply
        // body is under the "json" key of the message data.
        switch (msg.what) {
            case TagConfig.TAG_MY_KEY:
                // Reply to the key request sent on a -10 result. Its "aes" field is decrypted with
                // careteAesKey, the key just generated here.
                AesEntity aEntity = GsonUtils.json2bean(msg.getData().getString("json"), AesEntity.class);
                try {
                    if(aEntity.getResult() == 1 && aEntity != null){
                        String json = aEntity.getAes();
                        byte[] jsonByte = AESFive.decrypt(Base64.decode(json), careteAesKey);
                        AesTokenEntity atEntity = GsonUtils.json2bean(new String(jsonByte, "UTF-8").trim(), AesTokenEntity.class);
                        if(atEntity.getResult() == 1 && atEntity != null){
                            // The cookie name is saved as "token" and its value as "tokenValues".
                            // Later requests send them as one parameter whose name is the stored
                            // "token". Saving careteAesKey lets extractZFB and case 447 encrypt
                            // and decrypt with it.
                            SharedUtil.setString(context,"token",atEntity.cookie.name);
                            SharedUtil.setString(context,"tokenValues",atEntity.cookie.token);
                            SharedUtil.setString(context,"careteAesKey",careteAesKey);
                        }else{
                            // On a non-1 inner result the message is shown, but the cookie is
                            // still saved; the key is not stored in this branch.
                            ToastUtil.showMessages(context,atEntity.getMsg());
                            SharedUtil.setString(context,"token",atEntity.cookie.name);
                            SharedUtil.setString(context,"tokenValues",atEntity.cookie.token);
                        }
                    }else if(aEntity.getResult() == 0){
                        ToastUtil.showMessages(context,aEntity.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 447:
                // Closes the dialog that extractZFB opened before sending.
                ProgressDialogUtil.dissmissProgressDialog();
                Log.i("BaseActivity",msg.getData().getString("json"));
                // A body that is not valid JSON ends handling here with a toast, before any
                // parsing.
                if (!JsonUtils.isGoodJson(msg.getData().getString("json"))) {
                    ToastUtil.showMessages( context, "数据异常");
                    break;
                }
                BaseEntity baseEntity = GsonUtils.json2bean(msg.getData().getString("json"),BaseEntity.class);
                if(baseEntity.getResult() == 1 && baseEntity != null){
                    String json = baseEntity.getAes();
                    try {
                       // Uses the stored key rather than the field, because the field is empty
                       // unless this instance itself handled a -10 reply.
                       byte[] jsonByte = AESFive.decrypt(Base64.decode(json),SharedUtil.getString(context,"careteAesKey"));
                        Log.i("BaseActivity","*************************提现 返回数据");
                      zfbEntity = GsonUtils.json2bean(AESFive.filter(new String(jsonByte, "UTF-8").trim()),IsLoginedEntity.class);
                        if(zfbEntity != null){
                            // The refreshed cookie is saved whatever the inner result is, so the
                            // next request uses it.
                            SharedUtil.setString(context,"token",zfbEntity.getCookie().getName());
                            SharedUtil.setString(context,"tokenValues",zfbEntity.getCookie().getToken());
                            if(zfbEntity.getResult() == 1){
                                // On success the confirmation window is shown and this form is
                                // finished, so back does not return to it.
                                startActivity(new Intent(context,ExtractWindowActivity.class));
                                finish();
                            }else{
                                ToastUtil.showMessages(context,zfbEntity.getMsg());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else if(baseEntity.getResult() == 0){
                    ToastUtil.showMessages(context, baseEntity.getMsg());
                }else if(baseEntity.getResult() == -10){
                    // The loop runs with i = 0, 1, 2, 3, so getKey is called four times with the
                    // same key. The withdrawal itself is not re-sent from here.
                    if(TextUtils.isEmpty(careteAesKey)){
                        careteAesKey = RSAUtils.getUUID();
                        for (int i = 0; i <= 3; i++) {
                            GetKetUtils.getKey(this,careteAesKey);
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void setView() {
        setContentView(R.layout.activity_extract);
        context = this;
    }

    @Override
    protected void setDate() {

    }

    @Override
    protected void init(Bundle savedInstanceState) {
        img_extract_back = (ImageView)findViewById(R.id.img_extract_back);
        img_extract_back.setOnClickListener(this);
        img_extract_wx = (ImageView)findViewById(R.id.img_extract_wx);
        img_extract_wx.setOnClickListener(this);
        img_extract_zfb = (ImageView)findViewById(R.id.img_extract_zfb);
        img_extract_zfb.setOnClickListener(this);
        txt_extract_sure = (TextView)findViewById(R.id.txt_extract_sure);
        txt_extract_sure.setOnClickListener(this);

        edt_extract_money = (EditText) findViewById(R.id.edt_extract_money);
        edt_extract_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void afterTextChanged(Editable editable) {
                // Keeps at most two digits after the first dot. For "12.345", posDot is 2 and 6 -
                // 2 - 1 = 3 > 2, so delete(5, 6) leaves "12.34". Text with no dot, or with the dot
                // first, is left as it is. Changing the Editable calls this watcher again, so a
                // longer pasted tail is cut one character per call.
                String temp = editable.toString();
                // 删除“.”后面超过2位后的数据
                int posDot = temp.indexOf(".");
                if (posDot <= 0)
                    return;
                if (temp.length() - posDot - 1 > 2) {
                    editable.delete(posDot + 3, posDot + 4);
                }
            }
        });
    }

    @Override
    protected void setOperation() {

    }
    @Override
    public void onClick(View v) {
        switch ((v.getId())){
            case R.id.img_extract_back:
                finish();
                break;
            case R.id.img_extract_wx:
                // Selecting type "1" swaps the two images to show it as chosen; the amount is not
                // touched.
                extractType = "1";
                img_extract_wx.setImageResource(R.drawable.wallet_sellected);
                img_extract_zfb.setImageResource(R.drawable.wallet_select);
                break;
            case R.id.img_extract_zfb:
                extractType = "2";
                img_extract_wx.setImageResource(R.drawable.wallet_select);
                img_extract_zfb.setImageResource(R.drawable.wallet_sellected);
                break;
            case R.id.txt_extract_sure:
                // isFastDoubleClick filters repeated taps on confirm so that a burst of taps does
                // not send several withdrawals.
                if(!ButtonUtils.isFastDoubleClick(R.id.txt_extract_sure)){
                    extractNumber = edt_extract_money.getText().toString().trim();
                    if(!TextUtils.isEmpty(extractNumber)){
                        // Type "1" only shows a toast and sends nothing. Type "2" sends the amount
                        // through extractZFB.
                        if(TextUtils.equals("1",extractType)){
                        ToastUtil.showMessages(context,"正在开发中，请提现到支付宝");
                        }else if(TextUtils.equals("2",extractType)){
                            extractZFB();
                        }
                    }else{
                        // Prompts for an amount when the trimmed field is empty.
                        ToastUtil.showMessages(context,"请输入提现金额");
                    }
                }
                break;
        }
    }

    /*提现到微信接口*/
    private void extractWX() {
        // Builds the same encrypted request as extractZFB, but with the fixed money "0.01", no
        // progress dialog and request code 441.
        if (NetWorkUtils.isNetworkAvailable(context)) {
            String urlLogin = getResources().getString(R.string.biandi_withd_url);
            String timeDate = TimeUtils.TimeData();
            Map map = new HashMap();
            map.put("money","0.01");
            map.put("time", timeDate);
            try {
                // The JSON of the money/time map is encrypted with the stored key. If the Base64
                // result is null or empty, it is encrypted again with AESUtil using the same key.
                byte[] encryUser = AESFive.encrypt(JSONObject.toJSONString(map), SharedUtil.getString(context,"careteAesKey"));
                aesPostData = Base64.encode(encryUser);
                if (aesPostData == null || "".equals(aesPostData)) {
                    byte[] encryUser1 = AESUtil.encrypt(JSONObject.toJSONString(map).getBytes(), SharedUtil.getString(context,"careteAesKey"));
                    aesPostData = Base64.encode(encryUser1);
                }
                TCParameters param = new TCParameters();
                param.add("aes", aesPostData);
                param.add("verApp", "1.0");
                param.add("app", "com.solvenex.worker");
                param.add("platform", "Android");
                // The cookie pair saved from earlier replies is sent as one parameter: the name is
                // the stored "token", the value "tokenValues".
                param.add(SharedUtil.getString(context,"token"),SharedUtil.getString(context,"tokenValues"));
                getData(441, urlLogin, param, "POST");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ToastUtil.showMessages(  context, "请连接网络");
        }
    }
    /*提现到支付宝接口*/
    private void extractZFB() {
        // Closed in handleMsg case 447 when the reply arrives, or below when no request is sent.
        ProgressDialogUtil.showProgressDialogWithStatus(context, "正在处理");
        if (NetWorkUtils.isNetworkAvailable(context)) {
            String urlLogin = getResources().getString(R.string.biandi_withd_url);
            String timeDate = TimeUtils.TimeData();
            Map map = new HashMap();
            // money is the raw trimmed field text, e.g. "12.34", already cut to two decimals by
            // the watcher. time comes from TimeUtils.TimeData.
            map.put("money",extractNumber);
            map.put("time", timeDate);
            Log.d("money",map.toString());
            try {
                // Encrypted with the key saved under "careteAesKey". Case 447 decrypts the reply
                // with that same stored key.
                byte[] encryUser = AESFive.encrypt(JSONObject.toJSONString(map), SharedUtil.getString(context,"careteAesKey"));
                aesPostData = Base64.encode(encryUser);
                if (aesPostData == null || "".equals(aesPostData)) {
                    byte[] encryUser1 = AESUtil.encrypt(JSONObject.toJSONString(map).getBytes(), SharedUtil.getString(context,"careteAesKey"));
                    aesPostData = Base64.encode(encryUser1);
                }
                TCParameters param = new TCParameters();
                param.add("aes", aesPostData);
                param.add("verApp", "1.0");
                param.add("app", "com.solvenex.worker");
                param.add("platform", "Android");
                param.add(SharedUtil.getString(context,"token"),SharedUtil.getString(context,"tokenValues"));
                // Code 447 sends the reply to handleMsg case 447, which closes the dialog.
                getData(447, urlLogin, param, "POST");
            } catch (Exception e) {
                e.printStackTrace();
                // No request was sent, so the dialog is closed here instead of in handleMsg.
                ProgressDialogUtil.dissmissProgressDialog();
            }
        } else {
            ToastUtil.showMessages(  context, "请连接网络");
            ProgressDialogUtil.dissmissProgressDialog();
        }
    }
}
