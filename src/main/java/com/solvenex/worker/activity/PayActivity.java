/*
 * Lets the user choose between two payment options and, for the Alipay option, fetches an order
 * string from the server and passes it to the Alipay wrapper. A tap on the pay button runs
 * getZFBData, which encrypts the request body with the AES key stored in SharedUtil under
 * "careteAesKey" and posts it with tag 441. The reply comes back in handleMsg, is decrypted with
 * that same stored key, and its order string starts the payment. Decrypted replies carry a cookie
 * name and token that replace the stored "token"/"tokenValues" pair, which the next request sends
 * back. When the server answers -10, a new key is generated and registered through GetKetUtils,
 * and its TAG_MY_KEY reply stores the new key and token.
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
import com.solvenex.worker.entity.StatisTokenEntity;
import com.solvenex.worker.utils.AESFive;
import com.solvenex.worker.utils.AESUtil;
import com.solvenex.worker.utils.Base64;
import com.solvenex.worker.utils.ButtonUtils;
import com.solvenex.worker.utils.GetKetUtils;
import com.solvenex.worker.utils.GsonUtils;
import com.solvenex.worker.utils.JsonUtils;
import com.solvenex.worker.utils.NetWorkUtils;
import com.solvenex.worker.utils.RSAUtils;
import com.solvenex.worker.utils.SharedUtil;
import com.solvenex.worker.utils.TCParameters;
import com.solvenex.worker.utils.TimeUtils;
import com.solvenex.worker.utils.ToastUtil;
import com.solvenex.worker.zfb.AliPayUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付页面
 */
public class PayActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private TextView btn_pay;
    private ImageView img_zfb_pay;;
    private ImageView img_wx_pay;
    private ImageView img_pay_back;
    /**
     * Read by init and onClick: "1" highlights the WeChat icon and "2", the default, the Alipay
     * icon; only "2" leads to a network request.
     */
    private String payType = "2";//1代表微信支付2代表支付宝


    /**
     * Last decrypted Alipay reply, holding the order string and the cookie pair to store.
     */
    private StatisTokenEntity zfbPayEntity;
    private StatisTokenEntity wxPayEntity;
    /**
     * Set only when a -10 reply arrives and this field is still empty; TAG_MY_KEY replies are
     * decrypted with it, so it must hold the key that was sent to GetKetUtils.getKey.
     */
    private String careteAesKey;
    /**
     * Each network reply carries the raw response text in its data bundle under "json", and
     * msg.what picks the case.
     */
    @Override
    public void handleMsg(Message msg) {
        switch(msg.what) {
            // The key reply is decrypted with the in-memory key rather than the stored one,
            // because the stored key is only replaced once this reply succeeds.
            case TagConfig.TAG_MY_KEY://获取秘钥返回
                AesEntity aEntity = GsonUtils.json2bean(msg.getData().getString("json"),AesEntity.class);
                try {
                    if(aEntity.getResult()==1 && aEntity != null){
                        //走加密方式
                        String json = aEntity.getAes();
                        //利用base64解码密文
                        byte[] jsonByte = AESFive.decrypt(Base64.decode(json), careteAesKey);
                        //AES解密密文
                        AesTokenEntity atEntity = GsonUtils.json2bean(new String(jsonByte,"UTF-8").trim(), AesTokenEntity.class);
                        if(atEntity.getResult()==1 && atEntity != null){
                            SharedUtil.setString(context,"token",atEntity.cookie.name);
                            SharedUtil.setString(context,"tokenValues",atEntity.cookie.token);
                            // The new key is persisted only on success, and from then on
                            // getZFBData encrypts with it.
                            SharedUtil.setString(context,"careteAesKey",careteAesKey);
                        }else{
                            ToastUtil.showMessages(context,atEntity.getMsg());
                            // On failure the token pair is still replaced, but the previously
                            // stored key is kept.
                            SharedUtil.setString(context,"token",atEntity.cookie.name);
                            SharedUtil.setString(context,"tokenValues",atEntity.cookie.token);
                        }
                    }else{
                        if(aEntity.getResult()==0){
                            ToastUtil.showMessages(context,aEntity.getMsg());
                        }
                    }
                } catch (Exception e) {
                    // Decoding and parsing failures are only printed, and the user sees no
                    // message.
                    e.printStackTrace();
                }
                break;
            case 441://支付宝充保金
                Log.i("BaseActivity","******************支付宝充保金返回数据msg="+msg.toString());
                Log.i("BaseActivity","******************支付宝充保金返回数据msg.getData()"+msg.getData());
                Log.i("BaseActivity","******************支付宝充保金返回数据msg.getData().getString"+msg.getData().getString("json"));
                // Text that is not valid JSON skips all handling and shows a generic error toast.
                if (JsonUtils.isGoodJson(msg.getData().getString("json"))) {
                    BaseEntity baseEntity1 = GsonUtils.json2bean(msg.getData().getString("json"), BaseEntity.class);
                    Log.i("BaseActivity",msg.getData().getString("json"));
                    if (baseEntity1.getResult() == 1 && baseEntity1 != null) {//请求成功
                        //走加密方式
                        String json = baseEntity1.getAes();
                        try {
                            // Decrypts with the persisted key, the same one getZFBData encrypted
                            // with, rather than the careteAesKey field, which may still be empty.
                            byte[] jsonByte = AESFive.decrypt(Base64.decode(json),SharedUtil.getString(context,"careteAesKey"));
                            Log.d("BaseActivity",new String(jsonByte, "UTF-8").trim());
                            zfbPayEntity = GsonUtils.json2bean(AESFive.filter(new String(jsonByte, "UTF-8").trim()), StatisTokenEntity.class);
                            if (zfbPayEntity != null) {
                                // The cookie pair is stored before the result is checked, so the
                                // token changes even when the server refuses the payment.
                                SharedUtil.setString(context,"token",zfbPayEntity.getCookie().getName());
                                SharedUtil.setString(context,"tokenValues",zfbPayEntity.getCookie().getToken());
                                if (zfbPayEntity.getResult() == 1) {//请求成功
                                    // A successful result without an order string ends with no
                                    // message.
                                    if (zfbPayEntity.getOrderstring() != null){
                                        Log.d("支付参数",zfbPayEntity.getOrderstring());



                                        // Of the callbacks, success shows a toast, opens the
                                        // wallet and closes this page; fail only shows a toast;
                                        // ensureing does nothing.
                                        AliPayUtils aliPayUtils = new AliPayUtils(this);
                                        aliPayUtils.payGood(zfbPayEntity.getOrderstring(), new AliPayUtils.AliPlayInterface() {
                                            @Override
                                            public void ensureing() {

                                            }

                                            @Override
                                            public void success(String result, HashMap<String, String> map) {
                                                ToastUtil.showMessages(context,"支付成功");
                                                startActivity(new Intent(context, MyWalletActivity.class));
                                                finish();
                                            }

                                            @Override
                                            public void fail() {
                                                ToastUtil.showMessages(context,"支付失败");
                                            }
                                        });

                                    }

                                }else{
                                    ToastUtil.showMessages(context,zfbPayEntity.getMsg());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else if (baseEntity1.getResult() == 0&&baseEntity1 != null) {
                        ToastUtil.showMessages(context,baseEntity1.getMsg());
                    }else if(baseEntity1.getResult()== -10){
                        // A new key is made only if this activity has none yet, so later -10
                        // replies in the same activity request nothing. The loop runs four times
                        // (j = 0 to 3) and sends the same key each time. The payment is not
                        // re-sent here; the user must tap pay again after the key reply has been
                        // stored.
                        if(TextUtils.isEmpty(careteAesKey)){
                            careteAesKey = RSAUtils.getUUID();
                            for (int j = 0; j <=3;j++){
                                GetKetUtils.getKey(PayActivity.this,careteAesKey);
                            }
                        }
                    }
                    break;
                }else{
                    ToastUtil.showToast(getApplicationContext(), "处理异常");
                }
                break;

            default:
        }

    }

    @Override
    protected void setView() {
        setContentView(R.layout.activity_pay);
        context = this;
    }

    @Override
    protected void setDate() {

    }

    @Override
    protected void init(Bundle savedInstanceState) {
        btn_pay = (TextView) findViewById(R.id.btn_pay);
        btn_pay.setOnClickListener(this);

        img_zfb_pay = (ImageView) findViewById(R.id.img_zfb_pay);
        img_zfb_pay.setOnClickListener(this);

        img_wx_pay = (ImageView) findViewById(R.id.img_wx_pay);
        img_wx_pay.setOnClickListener(this);

        // Brings the icons in line with the starting payType, so "2" shows Alipay as selected when
        // the page opens.
        if (TextUtils.equals("1",payType)){
            img_wx_pay.setImageResource(R.drawable.wallet_sellected);
            img_zfb_pay.setImageResource(R.drawable.wallet_select);
        }else if (TextUtils.equals("2",payType)){
            img_wx_pay.setImageResource(R.drawable.wallet_select);
            img_zfb_pay.setImageResource(R.drawable.wallet_sellected);
        }


        img_pay_back = (ImageView) findViewById(R.id.img_pay_back);
        img_pay_back.setOnClickListener(this);

    }

    @Override
    protected void setOperation() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_pay_back:
                finish();
                break;
            case R.id.img_wx_pay:
                payType = "1";
                img_wx_pay.setImageResource(R.drawable.wallet_sellected);
                img_zfb_pay.setImageResource(R.drawable.wallet_select);
                break;
            case R.id.img_zfb_pay:
                payType = "2";
                img_wx_pay.setImageResource(R.drawable.wallet_select);
                img_zfb_pay.setImageResource(R.drawable.wallet_sellected);
                break;
            case R.id.btn_pay:
                // Taps repeated in quick succession are dropped by ButtonUtils.isFastDoubleClick.
                if (!ButtonUtils.isFastDoubleClick(R.id.btn_pay)){
                    if (TextUtils.equals("1",payType)){
                        ToastUtil.showMessages(context,"正在开发中，请使用支付宝支付");
                    }else if (TextUtils.equals("2",payType)){
                        getZFBData();
                    }
                }
                break;
        }
    }

    /**
     * Base64 text of the encrypted request body; it is written and read only inside getZFBData.
     */
    private String aesPostData;
    /**
     * Builds the encrypted Alipay request and posts it; with no network it only shows a toast.
     */
    private void getZFBData() {
        Log.i("BaseActivity","进入支付联网方法联网");
        if(NetWorkUtils.isNetworkAvailable(context)){

            String urlLogin = getResources().getString(R.string.biandi_zfbPay_url);

            String timeDate = TimeUtils.TimeData();
            Map<String,Object> map = new HashMap<>();
            // The body is a JSON object with a fixed "money" value and the current time from
            // TimeUtils.
            map.put("money","99");
            map.put("time", timeDate);
            try{
                //使用AES对json进行加密
                byte[] encryUser = AESFive.encrypt(JSONObject.toJSONString(map),SharedUtil.getString(context,"careteAesKey"));
                //利用base64编码，将二进制转换为字符串数据
                aesPostData = Base64.encode(encryUser);
                // If AESFive gives empty output, AESUtil encrypts the JSON bytes with the same
                // stored key as a second attempt.
                if(aesPostData == null || "".equals(aesPostData)){
                    encryUser = AESUtil.encrypt(JSONObject.toJSONString(map).getBytes(),SharedUtil.getString(context,"careteAesKey"));
                    aesPostData = Base64.encode(encryUser);
                }
                TCParameters param = new TCParameters();
                param.add("aes",aesPostData);
                param.add("verApp", "1.0");
                param.add("app", "com.solvenex.worker");
                param.add("platform","Android");
                // The parameter name is the stored cookie name and its value the stored token,
                // both written by handleMsg from earlier replies.
                param.add(SharedUtil.getString(context,"token"),SharedUtil.getString(context,"tokenValues"));
                Log.i("BaseActivity","进入支付联网方法联网抛出异常getData");
                // Tag 441 sends the reply back to the matching case in handleMsg.
                getData(441, urlLogin,param,"POST");
            }catch(Exception e){
                e.printStackTrace();
                Log.i("BaseActivity","进入支付联网方法联网抛出异常e="+e);
            }
            }else {
            ToastUtil.showMessages(context,"请连接网络");
        }
    }
}
