/*
 * Fetches today's statistics and shows the order count, award, fine and earnings in four text
 * views. setOperation calls getData. getData AES-encrypts the current time with the key stored
 * under "careteAesKey", posts it with the stored token pair, and tags the request 310. handleMsg
 * then decrypts the reply with that same stored key and fills the views. A reply with result -10
 * starts a key request with a freshly generated key, and the TAG_MY_KEY case persists that key
 * once the server answers with result 1.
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

public class Fragment_statis_day extends BaseFragment implements View.OnClickListener
{
    private View view;
    private Context context;
    private TextView day_get_order,day_award,day_fine,day_earn;
    private String aesPostData; // 要传输的数据
    /**
     * Key generated on a -10 reply. It lives only in memory until an accepted TAG_MY_KEY reply
     * writes it to SharedUtil, which is where getData and the 310 case read the key from. While it
     * is non-empty, later -10 replies start no new key request in this fragment.
     */
    private String careteAesKey;
    private StatisTokenEntity dayEntity;
    private TextView txt_get_day_name;
    private StatisActivity statisActivity;


    /**
     * 完成消息执行
     *
     * @param msg
     */
    @Override
    public void handleMsg(Message msg)
    {
        // Both cases parse the "json" string in msg's data. The what code separates a statistics
        // reply (310, sent by getData) from a key reply (TagConfig.TAG_MY_KEY).
        switch (msg.what)
        {
            case 310:
                BaseEntity baseEntity1 = GsonUtils.json2bean(msg.getData().getString("json"), BaseEntity.class);
                Log.i("BaseActivity", "**********************获取今日统计数据" + msg.getData().getString("json"));
                /**
                 * 获取通联数据成
                 */
                if (baseEntity1 != null && baseEntity1.getResult() == 1)
                {
                    String json = baseEntity1.getAes(); // entity实体封装了外层的 result 、msg 、 aes 数据
                    // Decryption uses the persisted key, not the careteAesKey field, so the reply
                    // decodes only with the key getData encrypted with. Any exception here, such
                    // as bad Base64 or a null cookie, is printed, and the views keep their
                    // previous text.
                    try
                    {
                        // 将getData(); 中获取到的数据解密:
                        byte[] jsonByte = AESFive.decrypt(Base64.decode(json), SharedUtil.getString(context, "careteAesKey"));
                        // 将上面解密后的byte[] 解析封装到StatisTokenEntity 实体类中
                        dayEntity = GsonUtils.json2bean(AESFive.filter(new String(jsonByte, "UTF-8").trim()), StatisTokenEntity.class);
                        if (dayEntity != null)
                        {
                            // The cookie name and token are stored before result is checked, so a
                            // reply with a result other than 1 still replaces the pair that the
                            // next getData sends.
                            SharedUtil.setString(context, "token", dayEntity.getCookie().getName());
                            SharedUtil.setString(context, "tokenValues", dayEntity.getCookie().getToken());
                            if (dayEntity.getResult() == 1)
                            {
                                if (dayEntity.getData() != null)
                                {
                                    day_get_order.setText(dayEntity.getData().getNum() + "件");
                                    // An award of null or "" is shown as "0.00元". Otherwise the
                                    // raw string gets the 元 suffix, for example "12.5" becomes
                                    // "12.5元". Fine below follows the same rule.
                                    if (!TextUtils.equals("",dayEntity.getData().getAward()) && dayEntity.getData().getAward() != null)
                                    {
                                        day_award.setText(dayEntity.getData().getAward() + "元");
                                    }
                                    else
                                    {
                                        day_award.setText("0.00元");
                                    }
                                    if (!TextUtils.equals("",dayEntity.getData().getFine()) && dayEntity.getData().getFine() != null)
                                    {
                                        day_fine.setText(dayEntity.getData().getFine() + "元");
                                    }
                                    else
                                    {
                                        day_fine.setText("0.00元");
                                    }
                                    // Unlike award and fine, price and num are appended with no
                                    // fallback value.
                                    day_earn.setText(dayEntity.getData().getPrice() + "元");
                                }
                            }
                            else
                            {
                                ToastUtil.showMessages(context,dayEntity.getMsg()); // 显示接口返回的的错误信息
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
                    // Only the first -10 reply in this fragment's lifetime generates a key. Once
                    // careteAesKey is set, later -10 replies do nothing here.
                    if (TextUtils.isEmpty(careteAesKey))
                    {
                        careteAesKey = RSAUtils.getUUID(); // 获取一个AESKey
                        // i runs 0, 1, 2, 3, so getKey is called four times with the same key.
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
                // The key reply is decrypted with the in-memory careteAesKey, the value that was
                // passed to getKey, because it is not in SharedUtil yet. If no -10 reply has set
                // it, decryption gets a null key, and the exception is caught below.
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
                            // Persisting the key here is what moves getData and the 310 case onto
                            // the new key. When the result is not 1, only the token pair is stored
                            // and the old key stays in use.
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
        // Returns the view field that setView fills in, not the value super returns. It is null if
        // setView has not run by this point.
        return view;
    }

    @Override
    protected View setView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The view is inflated with attachToRoot false, so it is not added to container here. The
        // root is kept in view for onCreateView to return.
        view = inflater.inflate(R.layout.fragment_statis_day, container, false);
        statisActivity = (StatisActivity)getActivity();
        return view;
    }

    @Override
    protected void setDate()
    {
        // context is the host activity. init, getData and handleMsg pass it to SharedUtil and
        // ToastUtil, so it must be set before they run.
        context = getActivity();
    }

    @Override
    protected void init(View rootView)
    {
        txt_get_day_name = (TextView) rootView.findViewById(R.id.txt_get_day_name);
        day_get_order = (TextView) rootView.findViewById(R.id.day_get_order);
        day_award = (TextView) rootView.findViewById(R.id.day_award);
        day_fine = (TextView) rootView.findViewById(R.id.day_fine);
        day_earn = (TextView) rootView.findViewById(R.id.day_earn);

        // A stored state of "0" labels the row 派件 and an empty state labels it 收件. Any other value
        // leaves the layout's own text.
        if ("0".equals(SharedUtil.getString(context,"state")))
        {
            txt_get_day_name.setText("派件：");
        }
        else if ("".equals(SharedUtil.getString(context,"state")))
        {
            txt_get_day_name.setText("收件：");
        }
    }

    @Override
    protected void setOperation()
    {
        // Sends the request once setup finishes. The views are filled later, when handleMsg
        // receives the 310 reply.
        getData();
    }

    @Override
    public void onClick(View v)
    {

    }

    /**
     * 获取今日统计订单详情数据接口
     */
    private void getData()
    {
        if (NetWorkUtils.isNetworkAvailable(context))
        {
            String urlLogin = getResources().getString(R.string.biandi_dateSta_url);
            String timeDate = TimeUtils.TimeData();

            Map<String, String> map = new HashMap<>();
            map.put("time", timeDate);
            try
            {
                // The request body is the JSON map {"time": timeDate}, encrypted with the stored
                // key and Base64-encoded.
                byte[] encryUser = AESFive.encrypt(JSONObject.toJSONString(map), SharedUtil.getString(context, "careteAesKey"));
                aesPostData = Base64.encode(encryUser);
                // AESUtil is tried only when the AESFive output encodes to null or an empty
                // string. An exception from either one is caught below, and then no request is
                // sent.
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
                // The stored cookie name is the parameter key and the stored token is its value.
                // Both are replaced by each reply that decodes to an entity.
                param.add(SharedUtil.getString(context, "token"), SharedUtil.getString(context, "tokenValues"));
                // 310 is the message code that handleMsg matches to route this reply to its first
                // case.
                getData(310, urlLogin, param, "POST");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            // Without a network no request is made, and the views keep their layout text.
            ToastUtil.showMessages(context,"请连接网络");
        }
    }
}
