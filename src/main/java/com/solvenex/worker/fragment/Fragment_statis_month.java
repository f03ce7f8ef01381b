/*
 * Fetches this month's statistics and shows the order count, award, fine and earnings in four text
 * views. setOperation calls getData. getData encrypts the current time with the key persisted
 * under "careteAesKey", posts it with the stored token pair, and tags the request 320. handleMsg
 * decrypts the reply with that same persisted key. Every reply that decodes to an entity
 * overwrites the stored "token" and "tokenValues" that the next request sends. On result -10 a new
 * key is generated and requested, and the TAG_MY_KEY case persists it only when the server answers
 * with result 1.
 */
package com.solvenex.worker.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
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

public class Fragment_statis_month extends BaseFragment implements View.OnClickListener
{

    private View view;
    private Context context;
    private TextView month_get_order,month_award,month_fine,month_earn;
    private String aesPostData; // 要传输的数据
    /**
     * Holds the locally generated key between the -10 reply and the key reply. It is written to
     * SharedUtil only once that reply succeeds. Until then, getData and the 320 case keep using
     * the previously stored key.
     */
    private String careteAesKey;
    private StatisTokenEntity monthEntity;
    private TextView txt_get_month_name;
    private StatisActivity statisActivity;

    /**
     * 完成消息执行
     *
     * @param msg
     */
    @Override
    public void handleMsg(Message msg)
    {
        // 320 is the code getData attaches to its request. TAG_MY_KEY carries the reply to
        // GetKetUtils.getKey.
        switch (msg.what)
        {
            case 320:
                BaseEntity baseEntity1 = GsonUtils.json2bean(msg.getData().getString("json"), BaseEntity.class);
                /**
                 * 获取通联数据成
                 */
                if (baseEntity1 != null && baseEntity1.getResult() == 1)
                {
                    String json = baseEntity1.getAes(); // entity实体封装了外层的 result 、msg 、 aes 数据
                    // The reply is decrypted with the key from SharedUtil, the same one getData
                    // encrypted with. A decode failure or a null cookie throws, the exception is
                    // only printed, and the views are left as they were.
                    try
                    {
                        // 将getData(); 中获取到的数据解密:
                        byte[] jsonByte = AESFive.decrypt(Base64.decode(json), SharedUtil.getString(context, "careteAesKey"));
                        // 将上面解密后的byte[] 解析封装到StatisTokenEntity 实体类中
                        monthEntity = GsonUtils.json2bean(AESFive.filter(new String(jsonByte, "UTF-8").trim()), StatisTokenEntity.class);
                        if (monthEntity != null)
                        {
                            // The token pair is saved before result is examined, so even an error
                            // reply refreshes what the next request sends.
                            SharedUtil.setString(context, "token", monthEntity.getCookie().getName());
                            SharedUtil.setString(context, "tokenValues", monthEntity.getCookie().getToken());
                            if (monthEntity.getResult() == 1)
                            {
                                if (monthEntity.getData() != null)
                                {
                                    month_get_order.setText(monthEntity.getData().getNum() + "件");

                                    // TextUtils.equals("", null) is false, so the != null check is
                                    // what sends a null award to the "0.00元" branch. A value such
                                    // as "3" is shown as "3元". Fine is handled the same way.
                                    if (!TextUtils.equals("",monthEntity.getData().getAward()) && monthEntity.getData().getAward() != null)
                                    {
                                        month_award.setText(monthEntity.getData().getAward() + "元");
                                    }
                                    else
                                    {
                                        month_award.setText("0.00元");
                                    }
                                    if (!TextUtils.equals("",monthEntity.getData().getFine()) && monthEntity.getData().getFine() != null)
                                    {
                                        month_fine.setText(monthEntity.getData().getFine() + "元");
                                    }
                                    else
                                    {
                                        month_fine.setText("0.00元");
                                    }
                                    // Earnings and the order count are shown as returned, with no
                                    // zero fallback.
                                    month_earn.setText(monthEntity.getData().getPrice() + "元");
                                }
                            }
                            else
                            {
                                ToastUtil.showMessages(context,monthEntity.getMsg()); // 显示接口返回的的错误信息
                                return;
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else if(baseEntity1 != null && baseEntity1.getResult() == 0)
                {
                    ToastUtil.showMessages(context,baseEntity1.getMsg());  // 显示接口返回的错误信息
                }
                // 判断结果等于-10是 ，调用获取通联密钥的方法重新获取
                else if (baseEntity1 != null && baseEntity1.getResult() == -10)
                {
                    // A key is generated only while careteAesKey is empty, so at most one key is
                    // created per fragment instance. Any later -10 reply is ignored.
                    if (TextUtils.isEmpty(careteAesKey))
                    {
                        careteAesKey = RSAUtils.getUUID(); // 获取一个AESKey
                        // The bound is inclusive: i takes 0 to 3, so four key requests go out with
                        // one key.
                        for (int i = 0; i <= 3; i++)
                        {
                            // 用本地生成的AesKey向服务器重新获取密钥
                            GetKetUtils.getKey(this, careteAesKey);
                        }
                    }
                }
                break;
            /**
             * 获取通联密钥成功
             */
            case TagConfig.TAG_MY_KEY:
                // This reply decodes only with the in-memory careteAesKey passed to getKey.
                // Without an earlier -10 reply the key is null, and the decrypt call throws into
                // the catch.
                AesEntity aEntity = GsonUtils.json2bean(msg.getData().getString("json"), AesEntity.class);
                try
                {
                    // result == 1 时表示键值获取成功
                    if (aEntity != null && aEntity.getResult() == 1)
                    {
                        String json = aEntity.getAes();
                        byte[] jsonByte = AESFive.decrypt(Base64.decode(json), careteAesKey);
                        // 将解密后的数据解析到AesTokenEntity 实体内
                        AesTokenEntity atEntity = GsonUtils.json2bean(new String(jsonByte, "UTF-8").trim(), AesTokenEntity.class);
                        // 如果服务器返回的 result 为1  时
                        if (atEntity != null && atEntity.getResult() == 1)
                        {
                            SharedUtil.setString(context, "token", atEntity.cookie.name);
                            SharedUtil.setString(context, "tokenValues", atEntity.cookie.token);
                            // From here on, getData and the 320 case read this new key. In the
                            // result-not-1 branch only the token pair changes and the previous key
                            // remains stored.
                            SharedUtil.setString(context, "careteAesKey", careteAesKey);
                            return;
                        }
                        else if (atEntity != null)
                        {
                            ToastUtil.showMessages(context,atEntity.getMsg());
                            SharedUtil.setString(context, "token", atEntity.cookie.name);
                            SharedUtil.setString(context, "tokenValues", atEntity.cookie.token);
                            return;
                        }
                    }
                    else if(aEntity != null && aEntity.getResult() == 0)
                    {
                        ToastUtil.showMessages(context,aEntity.getMsg()); // 显示接口返回的的错误信息
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    return;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        // The super call's return value is discarded. The method returns the view that setView
        // inflated, or null if setView has not run yet.
        return view;
    }

    @Override
    protected View setView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without attaching to container. setView stores the root in the view field and
        // also returns it.
        view = inflater.inflate(R.layout.fragment_statis_month, container, false);
        statisActivity = (StatisActivity)getActivity();
        return view;
    }

    @Override
    protected void setDate()
    {
        // The activity becomes context. SharedUtil reads in init and getData, and toasts in
        // handleMsg, need it to be set first.
        context = getActivity();
    }

    @Override
    protected void init(View rootView)
    {
        month_get_order = (TextView) rootView.findViewById(R.id.month_get_order);
        month_award = (TextView) rootView.findViewById(R.id.month_award);
        month_fine = (TextView) rootView.findViewById(R.id.month_fine);
        month_earn = (TextView) rootView.findViewById(R.id.month_earn);
        txt_get_month_name = (TextView) rootView.findViewById(R.id.txt_get_month_name);

        // State "0" gives the label 派件 and an empty state gives 收件. Other values keep the layout's
        // default text.
        if ("0".equals(SharedUtil.getString(context,"state")))
        {
            txt_get_month_name.setText("派件：");
        }
        else if ("".equals(SharedUtil.getString(context,"state")))
        {
            txt_get_month_name.setText("收件：");
        }
    }

    @Override
    protected void setOperation()
    {
        // The request goes out as part of setup. Results appear only after handleMsg gets the 320
        // reply.
        getData();
    }

    @Override
    public void onClick(View v)
    {

    }

    /**
     * 获取本月统计订单详情接口
     */
    private void getData()
    {
        if (NetWorkUtils.isNetworkAvailable(context))
        {
            String urlLogin = getResources().getString(R.string.biandi_monthSta_url);
            String timeDate = TimeUtils.TimeData();

            Map<String, String> map = new HashMap<>();
            map.put("time", timeDate);
            try
            {
                // The map {"time": timeDate} is serialized to JSON, encrypted with the persisted
                // key, and Base64-encoded into the "aes" parameter.
                byte[] encryUser = AESFive.encrypt(JSONObject.toJSONString(map), SharedUtil.getString(context, "careteAesKey"));
                aesPostData = Base64.encode(encryUser);
                // The AESUtil path runs only when the first encoding is null or empty. Any
                // exception skips the request entirely.
                if (aesPostData == null || "".equals(aesPostData))
                {
                    // 加密结果为空时改用AESUtil加密
                    byte[] encryUser1 = AESUtil.encrypt(JSONObject.toJSONString(map).getBytes(), SharedUtil.getString(context, "careteAesKey"));
                    aesPostData = Base64.encode(encryUser1);
                }
                TCParameters param = new TCParameters();
                param.add("aes", aesPostData);
                param.add("verApp", "1.0");
                param.add("app", "com.solvenex.worker");
                param.add("platform", "Android");
                // The parameter name and value both come from the last decoded reply's cookie.
                param.add(SharedUtil.getString(context, "token"), SharedUtil.getString(context, "tokenValues"));
                // handleMsg recognizes the reply to this request by the code 320.
                getData(320, urlLogin, param, "POST");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            // No request is sent while offline, and the views keep their initial text.
            ToastUtil.showMessages(context,"请连接网络");
        }
    }
}
