/*
 * Lists pending orders with pull-to-refresh and load-more paging, fetching each page through an
 * encrypted POST and decrypting the reply with an AES key kept in SharedUtil. onResume, a pull or
 * a tap on the empty view calls onRefresh, which clears the list and calls getDetails, while
 * onLoadMore advances page first. Replies reach handleMsg under code 170, where rows are appended,
 * the empty view is toggled and the adapter is refreshed. A -10 result starts a key exchange
 * through GetKetUtils, and its TAG_MY_KEY reply stores the new cookie and key that later requests
 * and replies use.
 */
package com.solvenex.worker.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.solvenex.worker.R;
import com.solvenex.worker.activity.OrderActivity;
import com.solvenex.worker.adapter.DetailsDaiquNoAdapter;
import com.solvenex.worker.base.BaseEntity;
import com.solvenex.worker.base.BaseFragment;
import com.solvenex.worker.config.TagConfig;
import com.solvenex.worker.entity.AesEntity;
import com.solvenex.worker.entity.AesTokenEntity;
import com.solvenex.worker.entity.DetailEntity;
import com.solvenex.worker.entity.IsLoginedEntity;
import com.solvenex.worker.listener.DetailsListener;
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
import com.solvenex.worker.view.LoadMoreListener;
import com.solvenex.worker.view.MyListView;
import com.zhy.autolayout.AutoLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Fragment_details_no extends BaseFragment implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener, LoadMoreListener,DetailsListener {

    private Context context;

    private OrderActivity orderActivity;

    private SwipeRefreshLayout srl_details_no;
    private MyListView list_details_no;

    private AutoLinearLayout ll_details_no_order_2;

    private ImageView img_order_title_line;
    private ViewPager order_viewPager;

    private View view;

    private int mIndex = 1;
    /**
     * 1-based page number sent with each request. onRefresh resets it to 1 and onLoadMore
     * increments it; a reply without rows to a later page decrements it again.
     */
    private int page = 1;
    /**
     * Generated only when a -10 reply arrives while this is empty. It is written to SharedUtil
     * only after the key reply decrypts with inner result 1, and the key reply clears it.
     */
    private String careteAesKey;
    /**
     * Holds the Base64 body of the latest request, and getDetails overwrites it on each call.
     */
    private String aesPostData;

    /**
     * The adapter is built over this same instance, so the list is changed in place with clear and
     * addAll and must never be reassigned.
     */
    private List<DetailEntity> detailEntityList = new ArrayList<>();

    /**
     * Holds the last decrypted 170 reply, whose data rows are appended to detailEntityList.
     */
    private IsLoginedEntity detailEntity;

    /**
     * Created on the first reply by refreshAdapter, so it is null until then.
     */
    private DetailsDaiquNoAdapter adapter;
    public Fragment_details_no() {
        // Required empty public constructor
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case 170:
                //用户待处理数据
                ProgressDialogUtil.dismiss();
                // The row count before this reply, compared at the end to see whether the reply
                // added rows. For example, 20 rows before a page 2 reply with no data leaves 20,
                // so page goes from 2 back to 1.
                int rows = detailEntityList.size();
                BaseEntity baseEntity;
                // A reply that is not valid JSON skips all parsing and goes straight to the shared
                // tail below.
                if (JsonUtils.isGoodJson(msg.getData().getString("json"))) {
                    baseEntity = GsonUtils.json2bean(msg.getData().getString("json"), BaseEntity.class);
                    Log.i("BaseActivity", msg.getData().getString("json"));
                    if (baseEntity.getResult() == 1 && baseEntity != null) {
                        String json = baseEntity.getAes();
                        byte[] jsonByte = new byte[0];
                        try {
                            // The reply is decrypted with the key stored by a past exchange, not
                            // the careteAesKey field, which holds a key only during an exchange.
                            // Any decrypt or parse error lands in the catch and leaves the list
                            // unchanged.
                            jsonByte = AESFive.decrypt(Base64.decode(json), SharedUtil.getString(context,"careteAesKey"));
                            Log.i("BaseActivity","**************待处理订单数据解密后数据"+new String(jsonByte,"UTF-8").trim());
                            detailEntity = GsonUtils.json2bean(AESFive.filter(new String(jsonByte, "UTF-8").trim()), IsLoginedEntity.class);
                            if (detailEntity != null) {
                                // The cookie name and value are saved on every decrypted reply,
                                // even one with a failing inner result, and getDetails sends them
                                // back with the next request.
                                SharedUtil.setString (context, "token", detailEntity.getCookie().getName());
                                SharedUtil.setString (context, "tokenValues", detailEntity.getCookie().getToken());
                                if (detailEntity.getResult() == 1) {
                                    if (detailEntity.getData() != null && detailEntity.getData().size() > 0) {
                                        detailEntityList.addAll(detailEntity.getData());
                                    }
                                    // The empty view follows the whole list, so a later page with
                                    // no rows does not show it while earlier rows remain.
                                    if (detailEntityList.size() > 0) {
                                        ll_details_no_order_2.setVisibility(View.GONE);
                                    } else {
                                        ll_details_no_order_2.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    // Any inner result other than 1 only shows its message, and
                                    // the list and empty view stay as they were.
                                    ToastUtil.showMessages (context, detailEntity.getMsg());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (baseEntity.getResult() == 0) {
                        ToastUtil.showMessages (context, baseEntity.getMsg());
                    } else if (baseEntity.getResult() == -10) {
                        // The exchange starts only while careteAesKey is empty, that is while no
                        // exchange is under way.
                        if(TextUtils.isEmpty(careteAesKey)){
                            careteAesKey = RSAUtils.getUUID();
                            // Sends four key requests (i from 0 to 3), all carrying the same new
                            // key.
                            for (int i = 0; i <= 3; i++) {
                                GetKetUtils.getKey(this, careteAesKey);
                            }
                        }
                    }
                }
                // This runs for every 170 reply, including parse failures, so the adapter matches
                // the list and the spinner stops. A load more that brought no rows gives its page
                // back, so the next one asks for that page again.
                if (detailEntityList.size() == rows && page > 1)
                    page--;
                refreshAdapter();
                srl_details_no.setRefreshing(false);
                list_details_no.refreshComplete();
                break;
            // Reply to a key request started by a -10 result.
            case TagConfig.TAG_MY_KEY:
                //得到key

                AesEntity aEntity=GsonUtils.json2bean(msg.getData().getString("json"), AesEntity.class);
                try {
                    if (aEntity.getResult() == 1 && aEntity != null) {
                        String json = aEntity.getAes();
                        // This decrypts with the new key still held in the field, because the
                        // stored key is overwritten only after this reply decrypts with inner
                        // result 1.
                        byte[] jsonByte = AESFive.decrypt(Base64.decode(json),careteAesKey);
                        AesTokenEntity atEntity = GsonUtils.json2bean(new String(jsonByte, "UTF-8").trim(), AesTokenEntity.class);
                        // With inner result 1 the cookie is saved and the new key becomes the one
                        // every later request and 170 reply uses. Any other result saves only the
                        // cookie, so the old key stays in use.
                        if (atEntity.getResult() == 1 && atEntity != null) {
                            SharedUtil.setString(context, "token", atEntity.cookie.name);
                            SharedUtil.setString(context, "tokenValues", atEntity.cookie.token);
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
                } finally {
                    // Handled: the next -10 starts a new exchange. The other replies of the same
                    // burst then fail to decrypt and are dropped.
                    careteAesKey = null;
                }


                break;
        }
    }

    @Override
    protected View setView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_details_no, container, false);
        // The cast fails if the host is not an OrderActivity, and init looks up views in that
        // activity.
        orderActivity = (OrderActivity)getActivity();
        return view;
    }

    @Override
    protected void setDate() {
        context = getActivity();
    }

    @Override
    protected void init(View rootView) {
        // The empty-state view also serves as a retry button.
        ll_details_no_order_2 = (AutoLinearLayout)rootView.findViewById(R.id.ll_details_no_order_2);
        ll_details_no_order_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
            }
        });
        srl_details_no =(SwipeRefreshLayout) rootView.findViewById(R.id.srl_details_no);
        srl_details_no.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
        srl_details_no.setProgressBackgroundColorSchemeColor(Color.WHITE);
        srl_details_no.setOnRefreshListener(this);

        list_details_no = (MyListView)rootView.findViewById(R.id.list_details_no);
        // Registers this fragment for the list's load-more callbacks.
        list_details_no.setLoadMoreListener(this);

        // These views are looked up in the host activity's layout, not in this fragment's, and are
        // only kept as fields here.
        img_order_title_line = (ImageView)orderActivity.findViewById(R.id.img_order_title_line);
        order_viewPager = (ViewPager)orderActivity.findViewById(R.id.order_viewPager);

    }

    @Override
    protected void setOperation() {

    }

    /**
     * On first use this builds the adapter over detailEntityList and attaches it. Later calls only
     * notify, because the adapter already sees the same list.
     */
    protected void refreshAdapter() {
        if (adapter == null) {
            adapter = new DetailsDaiquNoAdapter(getActivity(), detailEntityList, this);
            list_details_no.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }
    @Override
    public void onClick(View v) {

    }

    @Override
    public void onRefresh() {
        page = 1;
        // The list is cleared and the adapter notified before the request, so old rows are not
        // shown while the first page loads. The adapter is still null if no reply has come yet.
        detailEntityList.clear();
        if (adapter != null)
            adapter.notifyDataSetChanged();
        getDetails();
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request; the reply gives it back if it brings no rows.
        page++;
        getDetails();
    }

    /**
     * Sends page and a timestamp as JSON, AES-encrypted with the stored key and Base64-encoded
     * under the aes parameter. The reply returns to handleMsg as code 170.
     */
    private void getDetails(){
        if (NetWorkUtils.isNetworkAvailable(context)) {
            String urlLogin = getResources().getString(R.string.biandi_untreated_url);//用户待处理数据
            String timeDate=TimeUtils.TimeData();
            Map<Object,Object> map=new HashMap<>();
            map.put("page",page);
            map.put("time",timeDate);
            byte[] encryUser;
            try {
                encryUser = AESFive.encrypt (JSONObject.toJSONString (map), SharedUtil.getString (context, "careteAesKey"));
                aesPostData = Base64.encode (encryUser);
                // If AESFive yields an empty result, the same JSON is encrypted again with
                // AESUtil, and that result is sent instead.
                if(aesPostData==null||"".equals(aesPostData)){
                    encryUser =  AESUtil.encrypt(JSONObject.toJSONString(map).getBytes(),SharedUtil.getString(context,"careteAesKey"));
                    aesPostData = Base64.encode(encryUser);
                }
                TCParameters param =new TCParameters();
                param.add ("aes", aesPostData);
                param.add ("verApp", "1.0");
                param.add ("app", "com.solvenex.worker");
                param.add ("platform","Android");
                // The parameter's name is the stored token and its value is tokenValues, both from
                // the last saved cookie.
                param.add (SharedUtil.getString (context, "token"), SharedUtil.getString (context, "tokenValues"));
                getData(170,urlLogin,param, "POST");
            } catch (Exception e) {
                // An encryption failure sends no request, so no 170 reply follows.
                e.printStackTrace();
            }
        } else {
            ToastUtil.showMessages (context, "请连接网络");
            // Without a network no request is made, so the dialog onResume opened is closed and
            // the empty view is shown. Tapping it calls onRefresh to retry.
            ProgressDialogUtil.dismiss();
            ll_details_no_order_2.setVisibility(View.VISIBLE);
        }

    }
    /**
     * Ends the refresh spinner, the list's refresh state and its load-more state together, while
     * handleMsg resets only the first two.
     */
    private void onLoad() {
        srl_details_no.setRefreshing(false);
        list_details_no.refreshComplete();
        list_details_no.loadMoreComplete();
    }

    @Override
    public void details(View view,String Id) {

    }

    @Override
    public void showContent(View view,String Id, String content) {

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("BaseActivity", "**********************************onResume  当前上下文 context=" + context);
        // Refreshes only while the "islogined" flag is set. The dialog shown here is dismissed in
        // handleMsg case 170, or by getDetails when it sends no request.
        if (SharedUtil.getBoolean (context, "islogined", false)) {
            ProgressDialogUtil.showProgressDialogWithStatus(context,"正在刷新");
            onRefresh();
        }
    }
}
