/*
 * Fetches and shows the worker's cumulative totals: order count, award, fine and earnings.
 * setOperation calls getData, which AES-encrypts a timestamp with the key saved under
 * "careteAesKey" and posts it under tag 330. handleMsg then decrypts the reply, saves the returned
 * cookie name and value as "token" and "tokenValues", and fills the text views. A -10 reply while
 * no key has been generated starts a key exchange through GetKetUtils with a fresh UUID. The
 * TAG_MY_KEY reply, decrypted with that key, stores the new token and, on success, the key itself,
 * and requests share state through SharedUtil under those three names.
 */
package com.solvenex.worker.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solvenex.worker.R;
import com.solvenex.worker.activity.StatisActivity;
import com.solvenex.worker.base.BaseEntity;
import com.solvenex.worker.base.BaseFragment;
import com.solvenex.worker.config.TagConfig;
import com.solvenex.worker.entity.AesEntity;
import com.solvenex.worker.entity.AesTokenEntity;
import com.solvenex.worker.entity.StatisTokenEntity;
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
 * 统计的总计
 */

public class Fragment_statis_all extends BaseFragment implements View.OnClickListener{
    private View view;
    private Context context;
    private StatisTokenEntity allEntity;
    private TextView all_get_order;
    private TextView all_award;
    private TextView all_fine;
    private TextView all_earn;
    private StatisActivity statisActivity;
    private TextView txt_get_all_name;
    /**
     * Key generated in memory for a key exchange; it stays empty until a -10 reply and is saved to
     * SharedUtil only after TAG_MY_KEY succeeds.
     */
    private String careteAesKey;
    /**
     * Base64 text of the encrypted request body built in getData.
     */
    private String aesPostData;

    //创建view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Returns the layout stored by setView, which must have run during the super call.
        return view;
    }
    //初始化布局
    @Override
    protected View setView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_statis_all,container,false);
        // The cast ties this fragment to StatisActivity; any other host activity throws
        // ClassCastException here.
        statisActivity= (StatisActivity) getActivity();
        return view;
    }
    //加载数据
    @Override
    protected void setDate() {
        context= getActivity();
    }
    //初始化控件
    @Override
    protected void init(View rootView) {
        txt_get_all_name=(TextView)rootView.findViewById(R.id.txt_get_all_name);
        all_get_order=(TextView)rootView.findViewById(R.id.all_get_order);
        all_award=(TextView)rootView.findViewById(R.id.all_award);
        all_fine=(TextView)rootView.findViewById(R.id.all_fine);
        all_earn=(TextView)rootView.findViewById(R.id.all_earn);
        //判定身份（0：派件员）
        if("0".equals(SharedUtil.getString(context,"state"))){
            // State "0" gets the dispatch label and an empty state gets the pickup label below,
            // while any other value keeps the layout's own text; the state is read through
            // context, which setDate sets.
            txt_get_all_name.setText("派件：");
        }else if("".equals(SharedUtil.getString(context,"state"))){
            txt_get_all_name.setText("收件：");
        }

    }
    //控件事件处理
    @Override
    protected void setOperation() {
        // The request is sent on every setOperation call, and its reply arrives in handleMsg under
        // tag 330.
        getData();//获取数据请求
    }
    //点击事件
    @Override
    public void onClick(View v) {

    }
    //消息机制处理
    @Override
    public void handleMsg(Message msg) {
        BaseEntity baseEntity;
        AesTokenEntity atEntity;
        AesEntity aEntity;
        byte[] jsonByte;
        switch (msg.what) {
            // Tag 330 matches the getData(330, ...) call made in getData.
            case 330:
                baseEntity = GsonUtils.json2bean(msg.getData().getString("json"), BaseEntity.class);
                if (baseEntity != null && baseEntity.getResult() == 1) {
                    String json = baseEntity.getAes();
                    try {
                        // The reply is decrypted with the key saved in SharedUtil, the same one
                        // getData encrypted with, not with the in-memory careteAesKey.
                        jsonByte = AESFive.decrypt(Base64.decode(json), SharedUtil.getString(context, "careteAesKey"));
                        Log.i("BaseActivity", "**********************获取累计统计数据解密后");
                        allEntity = GsonUtils.json2bean(AESFive.filter(new String(jsonByte, "UTF-8").trim()), StatisTokenEntity.class);
                        if (allEntity != null) {
                            // The cookie name and value are saved before the inner result is
                            // checked, so a failed inner result still replaces the stored token.
                            SharedUtil.setString(context, "token", allEntity.getCookie().getName());
                            SharedUtil.setString(context, "tokenValues", allEntity.getCookie().getToken());
                            if (allEntity.getResult() == 1) {
                                if (allEntity.getData() != null) {
                                    all_get_order.setText(allEntity.getData().getNum() + "件");
                                    // An empty or null award shows as 0.00元, and the fine below
                                    // follows the same rule.
                                    if (TextUtils.equals("", allEntity.getData().getAward()) || allEntity.getData().getAward() == null) {
                                        all_award.setText("0.00" + "元");
                                    } else {
                                        all_award.setText(allEntity.getData().getAward() + "元");//奖励：
                                    }
                                    if (TextUtils.equals("", allEntity.getData().getFine()) || allEntity.getData().getFine() == null) {
                                        all_fine.setText("0.00" + "元");
                                    } else {
                                        all_fine.setText(allEntity.getData().getFine() + "元");//扣款:
                                    }
                                    all_earn.setText(allEntity.getData().getPrice() + "元");//收入：
                                }
                            } else {
                                ToastUtil.showMessages(context, allEntity.getMsg());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (baseEntity != null && baseEntity.getResult() == 0) {
                    ToastUtil.showMessages(context, baseEntity.getMsg());
                } else if (baseEntity != null && baseEntity.getResult() == -10 && TextUtils.isEmpty(careteAesKey)) {
                    // A random UUID from RSAUtils serves as the new AES key, and it is not saved
                    // until the TAG_MY_KEY reply confirms it.
                    careteAesKey = RSAUtils.getUUID();
                    for (int i = 0; i <= 3; i++) {
                        GetKetUtils.getKey(this, careteAesKey);
                    }
                }
                break;
            case TagConfig.TAG_MY_KEY:
                aEntity = GsonUtils.json2bean(msg.getData().getString("json"), AesEntity.class);
                try {
                    if (aEntity != null && aEntity.getResult() == 1) {
                        String json = aEntity.getAes();
                        // Decrypts with the in-memory careteAesKey because the new key is not yet
                        // in SharedUtil.
                        jsonByte = AESFive.decrypt(Base64.decode(json), careteAesKey);
                        atEntity = GsonUtils.json2bean(new String(jsonByte, "UTF-8").trim(), AesTokenEntity.class);
                        if (atEntity != null && atEntity.getResult() == 1) {
                            SharedUtil.setString(context, "token", atEntity.cookie.name);
                            SharedUtil.setString(context, "tokenValues", atEntity.cookie.token);
                            // Only a successful exchange saves the key, and later getData calls
                            // then encrypt with it.
                            SharedUtil.setString(context, "careteAesKey", careteAesKey);
                        } else if (atEntity != null) {
                            ToastUtil.showMessages(context, atEntity.getMsg());
                            // When the inner result is not 1, the token is still updated but the
                            // key is not saved.
                            SharedUtil.setString(context, "token", atEntity.cookie.name);
                            SharedUtil.setString(context, "tokenValues", atEntity.cookie.token);
                        }
                    } else if (aEntity != null && aEntity.getResult() == 0) {
                        ToastUtil.showMessages(context, aEntity.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * When no network is available, only a toast is shown and no request is sent.
     */
    private void getData() {
        if(NetWorkUtils.isNetworkAvailable(context)){
        String urlLogin = getResources().getString(R.string.biandi_allSta_url);
        String timeDate = TimeUtils.TimeData();
        Map map = new HashMap();
        map.put("time", timeDate);
        try {
            // The body is just the current time from TimeUtils.TimeData, encrypted with the stored
            // key.
            byte[] encryUser = AESFive.encrypt(JSONObject.toJSONString(map), SharedUtil.getString(context, "careteAesKey"));
            aesPostData = Base64.encode(encryUser);
            // If AESFive yields a null or empty Base64 string, AESUtil encrypts the same JSON
            // bytes as a fallback.
            if (aesPostData == null || "".equals(aesPostData)) {
                byte[] encryUser1 = AESUtil.encrypt(JSONObject.toJSONString(map).getBytes(), SharedUtil.getString(context, "careteAesKey"));
                aesPostData = Base64.encode(encryUser1);
            }
            TCParameters param = new TCParameters();
            param.add("aes", aesPostData);
            param.add("verApp", "1.0");
            param.add("app", "com.solvenex.worker");
            param.add("platform", "Android");
            // The stored cookie name becomes the parameter name and the stored token value its
            // value.
            param.add(SharedUtil.getString(context, "token"), SharedUtil.getString(context, "tokenValues"));
            // Calls the inherited four-argument getData overload with tag 330, whose reply
            // handleMsg handles; any exception above skips the request and only prints its stack
            // trace.
            getData(330, urlLogin, param, "POST");
        }catch (Exception e){
            e.printStackTrace();
        }
        }else {
            ToastUtil.showMessages(context,"请连接网络");
        }
    }
}
