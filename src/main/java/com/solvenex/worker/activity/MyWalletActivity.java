/*
 * Loads and shows the worker's wallet (withdrawable balance, earnings and deposit) and routes taps
 * to the deposit, payment and withdrawal screens. Each onResume calls getData, which encrypts a
 * timestamp with the AES key kept in preferences and posts it under message code 442. handleMsg
 * decrypts the reply with that key, saves the returned token pair and fills the views. A reply of
 * -10 starts a key exchange through GetKetUtils, and the TAG_MY_KEY branch saves the new key once
 * the server accepts it. The deposit amount from the reply is kept in yajin and decides what the
 * deposit row opens.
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
import com.solvenex.worker.utils.JsonUtils;
import com.solvenex.worker.utils.NetWorkUtils;
import com.solvenex.worker.utils.ProgressDialogUtil;
import com.solvenex.worker.utils.RSAUtils;
import com.solvenex.worker.utils.SharedUtil;
import com.solvenex.worker.utils.TCParameters;
import com.solvenex.worker.utils.TimeUtils;
import com.solvenex.worker.utils.ToastUtil;
import com.zhy.autolayout.AutoLinearLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的钱包
 */
public class MyWalletActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    /**
     * Set only by a successful 442 reply; onClick reads its verify flag only when yajin differs
     * from "0.00", which can happen only after such a reply has set yajin.
     */
    private IsLoginedEntity walletEntity;//我的钱包数据
    private TextView txt_wallet_money;//可提现余额
    private TextView txt_money;//保证金
    private ImageView img_wallet_back;//返回键
    private TextView txt_ser_money;//服务金额
    private TextView txt_wallet_sure;
    private TextView txt_money_earn;//查看收益
    /**
     * Starts at "0.00", so tapping the deposit row before the first reply arrives opens
     * PayActivity.
     */
    private String yajin = "0.00";//从后台获取的保证金金额
    private AutoLinearLayout ll_money;//保证金下面的线性布局

    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            // Reply to the request sent by getData; the progress dialog shown there is dismissed
            // first, so it closes whatever the outcome.
            case 442://我的钱包获取数据
                ProgressDialogUtil.dissmissProgressDialog();
                Log.i("BaseActivity", "解密后****************我的钱包获取数据" + msg.getData().getString("json"));
                if (JsonUtils.isGoodJson(msg.getData().getString("json"))) {
                    BaseEntity baseEntity1 = GsonUtils.json2bean(msg.getData().getString("json"), BaseEntity.class);
                    Log.i("BaseActivity", msg.getData().getString("json"));
                    if (baseEntity1.getResult() == 1 && baseEntity1 != null) {
                        String json = baseEntity1.getAes();
                        try {
                            // The aes field is Base64-encoded ciphertext; it is decrypted with the
                            // key stored in preferences, the same key getData encrypted with.
                            byte[] jsonByte = AESFive.decrypt(Base64.decode(json), SharedUtil.getString(context, "careteAesKey"));
                            walletEntity = GsonUtils.json2bean(AESFive.filter(new String(jsonByte, "UTF-8").trim()), IsLoginedEntity.class);
                            if (walletEntity != null) {
                                // The cookie's name and token are saved because getData sends them
                                // as a parameter name and value on the next request.
                                SharedUtil.setString(context, "token", walletEntity.getCookie().getName());
                                SharedUtil.setString(context, "tokenValues", walletEntity.getCookie().getToken());
                                if (walletEntity.getResult() == 1) {
                                    txt_wallet_money.setText(walletEntity.getPrice());//余额
                                    txt_money_earn.setText(walletEntity.getDate_price() + "元");
                                    yajin = walletEntity.getPrice_mortgage();
                                    // Verify "4" takes precedence over the amount, so the deposit
                                    // shows as being refunded even while a sum is held; otherwise
                                    // a non-"0.00" amount is shown, and "0.00" prompts for
                                    // payment.
                                    if (walletEntity.getVerify().equals("4")) {
                                        txt_money.setText("退押金中");
                                    } else if (!TextUtils.equals("0.00", walletEntity.getPrice_mortgage())) {
                                        txt_money.setText(walletEntity.getPrice_mortgage());
                                    } else {
                                        txt_money.setText("请缴纳押金");
                                    }
                                } else {
                                    ToastUtil.showMessages(context, walletEntity.getMsg());
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (baseEntity1.getResult() == 0) {
                        ToastUtil.showMessages(context, baseEntity1.getMsg());
                    } else if (baseEntity1.getResult() == -10 && TextUtils.isEmpty(careteAesKey)) {
                        careteAesKey = RSAUtils.getUUID();
                        for (int i = 0; i <= 3; i++) {
                            GetKetUtils.getKey(this, careteAesKey);
                        }
                    }
                } else {
                    ToastUtil.showMessages(context, "数据异常");
                }
                break;
            case TagConfig.TAG_MY_KEY://获取用户信息
                // Answer to the key exchange, decrypted with the careteAesKey field rather than
                // the stored key, because the new key is not in preferences yet.
                AesEntity aEntity = GsonUtils.json2bean(msg.getData().getString("json"), AesEntity.class);
                try {
                    if (aEntity.getResult() == 1 && aEntity != null) {
                        String json = aEntity.getAes();
                        byte[] jsonByte = AESFive.decrypt(Base64.decode(json), careteAesKey);
                        AesTokenEntity atEntity = GsonUtils.json2bean(new String(jsonByte, "UTF-8").trim(), AesTokenEntity.class);
                        if (atEntity.getResult() == 1 && atEntity != null) {
                            SharedUtil.setString(context, "token", atEntity.cookie.name);
                            SharedUtil.setString(context, "tokenValues", atEntity.cookie.token);
                            // Only an inner result of 1 persists the new key, after which getData
                            // encrypts with it; on any other inner result the cookie is still
                            // saved but the old stored key stays in place.
                            SharedUtil.setString(context, "careteAesKey", careteAesKey);
                        } else {
                            ToastUtil.showMessages(context, atEntity.getMsg());
                            SharedUtil.setString(context, "token", atEntity.cookie.name);
                            SharedUtil.setString(context, "tokenValues", atEntity.cookie.token);
                        }
                    } else if (aEntity.getResult() == 0) {
                        ToastUtil.showMessages(context, aEntity.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void setView() {
        setContentView(R.layout.activity_wallet);
        context = this;
    }

    @Override
    protected void setDate() {

    }

    @Override
    protected void init(Bundle savedInstanceState) {
        ll_money = (AutoLinearLayout) findViewById(R.id.ll_money);
        ll_money.setOnClickListener(this);
        txt_wallet_money = (TextView) findViewById(R.id.txt_wallet_money);//可提现余额
        txt_money_earn = (TextView) findViewById(R.id.txt_money_earn);//查看收益
        txt_ser_money = (TextView) findViewById(R.id.txt_ser_money);//服务金额
        txt_money = (TextView) findViewById(R.id.txt_money);//保证金
        txt_wallet_sure = (TextView) findViewById(R.id.txt_wallet_sure);//提现
        txt_wallet_sure.setOnClickListener(this);

        img_wallet_back = (ImageView) findViewById(R.id.img_wallet_back);
        img_wallet_back.setOnClickListener(this);
    }

    @Override
    protected void setOperation() {

    }

    @Override
    protected void onPause() {
        overridePendingTransition(0, 0);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.img_wallet_back://返回
                finish();
                break;
            case R.id.ll_money://押金
                // A non-zero deposit opens the refund screen with the amount, unless a refund is
                // already under way (verify "4") or the stored "disable" flag is "1"; a zero
                // deposit sends the worker to pay one.
                if (!TextUtils.equals("0.00", yajin)) {//保证金不为0.00
                    if (walletEntity.getVerify().equals("4")) {
                        ToastUtil.showMessages(context, "退押金中，无法操作");
                    } else if (SharedUtil.getString(context, "disable").equals("1")) {
                        ToastUtil.showMessages(context, "账号禁用中，无法操作");
                    } else {
                        intent = new Intent(context, YajinActivity.class);
                        intent.putExtra("yajin", yajin);
                        startActivity(intent);
                    }
                } else {
                    startActivity(new Intent(context, PayActivity.class));
                }
                break;
            case R.id.txt_wallet_sure://提现
                // Withdrawal is gated on the stored "price" preference, not on the balance shown
                // on screen; an empty or "0.00" value blocks it with the pay-deposit prompt.
                if (!TextUtils.equals("", SharedUtil.getString(context, "price")) && SharedUtil.getString(context, "price") != null && !TextUtils.equals("0.00", SharedUtil.getString(context, "price"))) {
                    if (SharedUtil.getString(context, "disable").equals("1")) {
                        ToastUtil.showMessages(context, "账号禁用中，无法操作");
                    } else {
                        startActivity(new Intent(context, ExtractActivity.class));
                    }
                } else {
                    ToastUtil.showMessages(context, "请缴纳押金");
                }
                break;
        }
    }

    /**
     * 获取数据
     */
    private String aesPostData;
    /**
     * Holds the key only during a key exchange; requests read the key from preferences, where the
     * TAG_MY_KEY branch copies it after success.
     */
    private String careteAesKey;//key的值

    private void getData() {
        // The dialog is shown before the network check, so every path that sends no request
        // dismisses it itself.
        ProgressDialogUtil.showProgressDialogWithStatus(context, "正在加载");
        if (NetWorkUtils.isNetworkAvailable(context)) {
            String urlLogin = getResources().getString(R.string.biandi_getPrice_url);//我的钱包获取数据
            String timeDate = TimeUtils.TimeData();
            Map<String, Object> map = new HashMap<>();
            map.put("time", timeDate);
            try {
                byte[] encryUser = AESFive.encrypt(JSONObject.toJSONString(map), SharedUtil.getString(context, "careteAesKey"));
                aesPostData = Base64.encode(encryUser);
                // If AESFive yields an empty result, the same JSON is encrypted again with AESUtil
                // under the same stored key.
                if (aesPostData == null || "".equals(aesPostData)) {
                    byte[] encryUser1 = AESUtil.encrypt(JSONObject.toJSONString(map).getBytes(), SharedUtil.getString(context, "careteAesKey"));
                    aesPostData = Base64.encode(encryUser1);
                }
                TCParameters param = new TCParameters();
                param.add("aes", aesPostData);
                param.add("verApp", "1.0");
                param.add("app", "com.solvenex.worker");
                param.add("platform", "Android");
                // The token pair goes in as a parameter whose name is the stored "token" value and
                // whose value is "tokenValues".
                param.add(SharedUtil.getString(context, "token"), SharedUtil.getString(context, "tokenValues"));
                // Sent with code 442 so the reply lands in the matching handleMsg case.
                getData(442, urlLogin, param, "POST");
            } catch (Exception e) {
                e.printStackTrace();
                ProgressDialogUtil.dissmissProgressDialog();
            }
        } else {
            ToastUtil.showMessages(context, "请连接网络");
            ProgressDialogUtil.dissmissProgressDialog();
        }
    }

    @Override
    protected void onResume() {
        // Fetching here rather than in init refreshes the figures each time the screen returns
        // from the deposit, payment or withdrawal screens it opens.
        super.onResume();//我的钱包获取数据
        getData();
    }
}
