/*
 * Shows a paged list of orders inside OrderActivity and opens a detail screen when a row is
 * tapped. The list request and the two detail requests all work the same way. Each one encrypts a
 * small JSON body with the AES key stored under "careteAesKey", adds the stored token pair, and
 * sends it with tag 180, 181 or 182. handleMsg picks the reply by that tag, decrypts it with the
 * same stored key, and saves the cookie it returns as the new token. A -10 reply starts a key
 * exchange, and its TAG_MY_KEY reply stores a new key. onResume and onRefresh reload from page 1,
 * and onLoadMore appends the next page.
 */
package com.solvenex.worker.fragment;

import android.content.Context;
import android.content.Intent;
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
import android.widget.AdapterView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.solvenex.worker.R;
import com.solvenex.worker.activity.OrderActivity;
import com.solvenex.worker.activity.OrderDetailsDaiquActivity;
import com.solvenex.worker.activity.OrderDetailsYoujiActivity;
import com.solvenex.worker.adapter.DetailsYesAdapter;
import com.solvenex.worker.base.BaseEntity;
import com.solvenex.worker.base.BaseFragment;
import com.solvenex.worker.config.TagConfig;
import com.solvenex.worker.entity.AesEntity;
import com.solvenex.worker.entity.AesTokenEntity;
import com.solvenex.worker.entity.DetailEntity;
import com.solvenex.worker.entity.IsLoginedEntity;
import com.solvenex.worker.entity.ParticularsEntity;
import com.solvenex.worker.entity.ParticularsTokenEntity;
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

public class Fragment_details_yes extends BaseFragment implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener,LoadMoreListener{
    /**
     * Filled by setView and handed back by onCreateView, so both must refer to the same inflated
     * layout.
     */
    private View view;

    private MyListView list_details_yes;
    private DetailsYesAdapter adapter;
    /**
     * The adapter gets this exact instance in setOperation. It is never reassigned, only cleared
     * or appended to, so notifyDataSetChanged is enough to show any change.
     */
    private List<DetailEntity> detailEntityList= new ArrayList<>();
    /**
     * A 1-based page number sent in the list request. onRefresh resets it to 1, onLoadMore raises
     * it, and case 180 lowers it again when a later page adds no rows.
     */
    private int page = 1;

    private AutoLinearLayout ll_details_no_order_1;
    private SwipeRefreshLayout srl_details_yes;

    private Context context;

    private ParticularsEntity daiquEntity,youjiEntity;

    private OrderActivity orderActivity;
    private ImageView img_order_title_line;
    private ViewPager order_viewPager;

    /**
     * Holds the key of a key exchange that is still pending; null or empty means none is pending.
     * The -10 branches test this before they start a new exchange.
     */
    private String careteAesKey;// 客户端传给服务器的Key
    /**
     * Scratch field for the encoded request body. Every request method overwrites it before
     * reading it.
     */
    private String aesPostData;

    /**
     * The last decoded list reply. It is typed IsLoginedEntity and its data holds DetailEntity
     * rows.
     */
    private IsLoginedEntity detailEntity;
    /**
     * The last decoded detail replies. Each one's first data entry goes to the matching detail
     * screen.
     */
    private ParticularsTokenEntity daiquTokenEntity,youjiTokenEntity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container, savedInstanceState);
        // Returns the field rather than the result of super, so this relies on setView having run
        // during super.onCreateView.
        return view;
    }

    @Override
    protected View setView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_details_yes, container, false);
        // The cast means this fragment can only be hosted by OrderActivity; any other host throws
        // ClassCastException here.
        orderActivity = (OrderActivity) getActivity();
        return view;
    }

    @Override
    protected void setDate() {
        // Every SharedUtil read, network check and toast below goes through this field.
        context = getActivity();

    }

    @Override
    protected void init(View rootView) {


        ll_details_no_order_1 = (AutoLinearLayout) rootView.findViewById(R.id.ll_details_no_order_1);

        // The empty-state layout also works as a retry button: tapping it reloads from page 1.
        ll_details_no_order_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
            }
        });

        srl_details_yes = (SwipeRefreshLayout) rootView.findViewById(R.id.srl_details_yes);
        srl_details_yes.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
        srl_details_yes.setProgressBackgroundColorSchemeColor(Color.WHITE);
        // A pull gesture calls onRefresh on this fragment.
        srl_details_yes.setOnRefreshListener(this);

        list_details_yes = (MyListView) rootView.findViewById(R.id.list_details_yes);
        // The list calls onLoadMore on this fragment when more rows are wanted; refreshComplete in
        // handleMsg ends that state.
        list_details_yes.setLoadMoreListener(this);

        img_order_title_line = (ImageView) orderActivity.findViewById(R.id.img_order_title_line);
        order_viewPager = (ViewPager) orderActivity.findViewById(R.id.order_viewPager);


        list_details_yes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // "state" is read again on every tap. "0" calls getDaiquDetails and "1" calls
                // getYoujiDetails; any other value, or none stored, does nothing. position is used
                // directly as the index into detailEntityList, the same list the adapter shows.
                if ("0".equals(SharedUtil.getString(context,"state"))) {
                    getDaiquDetails(detailEntityList.get(position).getId());
                }else if ("1".equals(SharedUtil.getString(context,"state"))) {
                    getYoujiDetails(detailEntityList.get(position).getId());
                }
            }
        });

    }

    @Override
    protected void setOperation() {
        // The adapter wraps detailEntityList itself, not a copy, so rows appended in handleMsg
        // appear once it is notified.
        adapter = new DetailsYesAdapter(getActivity(), detailEntityList);
        list_details_yes.setAdapter(adapter);


    }

    @Override
    public void onClick(View v) {
    }
    @Override
    public void onRefresh() {
        page = 1;
        // Clearing before the request makes page 1's rows replace the list rather than follow the
        // old rows.
        detailEntityList.clear();
        // The null check lets onRefresh run before setOperation has created the adapter.
        if (adapter != null)
            adapter.notifyDataSetChanged();
        getDetails();
    }

    @Override
    public void onLoadMore() {
        // The page number is raised before the request, so the reply for page 2 is appended after
        // page 1's rows. A reply without rows gives it back.
        page++;
        getDetails();
    }
    /**
     * 已处理列表接口
     */
    private void getDetails() {
        // Without a network, nothing is sent and no reply arrives, so handleMsg does not run for
        // this call.
        if (NetWorkUtils.isNetworkAvailable(context)) {
            String urlLogin = getResources().getString(R.string.biandi_processed_url);
            String timeDate= TimeUtils.TimeData();
            Map<String, Object> map = new HashMap<String, Object>();
            // The body carries only the page and a timestamp. It is serialised to JSON and then
            // encrypted as a whole.
            map.put("page", page);
            map.put("time", timeDate);
            try {
                // Encrypted with the key stored under "careteAesKey", the same key case 180 uses
                // to decrypt the reply.
                byte[] encryUser = AESFive.encrypt(JSONObject.toJSONString(map), SharedUtil.getString(context, "careteAesKey"));
                aesPostData = Base64.encode(encryUser);

                // If the first cipher gives a null or empty encoding, AESUtil encrypts the JSON's
                // bytes with the same stored key instead.
                if (aesPostData == null || "".equals(aesPostData)) {
                    encryUser = AESUtil.encrypt(JSONObject.toJSONString(map).getBytes(), SharedUtil.getString(context, "careteAesKey"));
                    aesPostData = Base64.encode(encryUser);
                }
                TCParameters param = new TCParameters();

                param.add("aes", aesPostData);
                param.add("verApp", "1.0");
                param.add("app", "com.solvenex.worker");
                param.add("platform", "Android");
                // The stored token name is the parameter key and tokenValues is its value. Both
                // come from the cookie of the last decoded reply.
                param.add(SharedUtil.getString(context, "token"), SharedUtil.getString(context, "tokenValues"));

                // Tag 180 is the case in handleMsg that processes this reply.
                getData(180, urlLogin, param, "POST");

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ToastUtil.showMessages(context, "请连接网络");
            // Shows the empty-state layout so the user can tap it to retry once back online.
            ll_details_no_order_1.setVisibility(View.VISIBLE);
        }
    }
    /**
     * 代取接口
     */
    private void getDaiquDetails(String id) {
        // Same steps as getDetails, except the body carries the tapped row's id instead of a page
        // and the reply comes back under tag 181.
        if (NetWorkUtils.isNetworkAvailable(context)) {
            String urlLogin = getResources().getString(R.string.biandi_detail_url);
            String timeDate= TimeUtils.TimeData();
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("id", id);
            map.put("time", timeDate);
            try {
                byte[] encryUser = AESFive.encrypt(JSONObject.toJSONString(map), SharedUtil.getString(context, "careteAesKey"));
                aesPostData = Base64.encode(encryUser);
                if (aesPostData == null || "".equals(aesPostData)) {
                    encryUser = AESUtil.encrypt(JSONObject.toJSONString(map).getBytes(), SharedUtil.getString(context, "careteAesKey"));
                    aesPostData = Base64.encode(encryUser);
                }
                TCParameters param = new TCParameters();
                param.add("aes", aesPostData);
                param.add("verApp", "1.0");
                param.add("app", "com.solvenex.worker");
                param.add("platform", "Android");
                param.add(SharedUtil.getString(context, "token"), SharedUtil.getString(context, "tokenValues"));
                // Tag 181 leads to case 181, which opens OrderDetailsDaiquActivity.
                getData(181, urlLogin, param, "POST");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ToastUtil.showMessages(context, "请连接网络");
        }
    }
    /**
     * 邮寄接口
     */
    private void getYoujiDetails(String id) {
        if (NetWorkUtils.isNetworkAvailable(context)) {
            // Uses a different URL resource from getDaiquDetails, and tag 182.
            String urlLogin = getResources().getString(R.string.biandi_details_url);
            String timeDate= TimeUtils.TimeData();
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("id", id);
            map.put("time", timeDate);
            try {
                byte[] encryUser = AESFive.encrypt(JSONObject.toJSONString(map), SharedUtil.getString(context, "careteAesKey"));
                aesPostData = Base64.encode(encryUser);

                if (aesPostData == null || "".equals(aesPostData)) {
                    encryUser = AESUtil.encrypt(JSONObject.toJSONString(map).getBytes(), SharedUtil.getString(context, "careteAesKey"));
                    aesPostData = Base64.encode(encryUser);
                }
                TCParameters param = new TCParameters();

                param.add("aes", aesPostData);
                param.add("verApp", "1.0");
                param.add("app", "com.solvenex.worker");
                param.add("platform", "Android");
                param.add(SharedUtil.getString(context, "token"), SharedUtil.getString(context, "tokenValues"));
                // Tag 182 leads to case 182, which opens OrderDetailsYoujiActivity.
                getData(182, urlLogin, param, "POST");

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ToastUtil.showMessages(context, "请连接网络");
        }
    }
    @Override
    public void handleMsg(Message msg) {
        // Shared by cases 180 to 182 to hold the outer, unencrypted reply, whose result field
        // decides the branch.
        BaseEntity baseEntity;
        switch (msg.what) {
            case TagConfig.TAG_MY_KEY:
                // This reply decrypts with the field careteAesKey, not the stored one. The field
                // becomes the stored key only when the decrypted result is 1. Until then, requests
                // keep using the previously stored key. The field is cleared once handled.
                AesEntity aEntity = GsonUtils.json2bean(msg.getData().getString("json"), AesEntity.class);
                try {
                    // Only an outer result of 1 carries an "aes" payload worth decrypting; a
                    // result of 0 carries a message to show.
                    if (aEntity != null && aEntity.getResult() == 1) {
                        String json = aEntity.getAes();
                        byte[] jsonByte;

                        jsonByte = AESFive.decrypt(Base64.decode(json), careteAesKey);

                        // The decrypted bytes are read as UTF-8 and trimmed before parsing.
                        AesTokenEntity atEntity = GsonUtils.json2bean(new String(jsonByte, "UTF-8").trim(), AesTokenEntity.class);
                        if (atEntity != null && atEntity.getResult() == 1) {

                            SharedUtil.setString(context, "token", atEntity.cookie.name);
                            SharedUtil.setString(context, "tokenValues", atEntity.cookie.token);
                            SharedUtil.setString(context, "careteAesKey", careteAesKey);
                        }else if (atEntity != null) {
                            NetWorkUtils.showMessage(context,atEntity.getMsg());
                            SharedUtil.setString(context, "token", atEntity.cookie.name);
                            SharedUtil.setString(context, "tokenValues", atEntity.cookie.token);
                        }
                    }else if (aEntity != null && aEntity.getResult() == 0) {
                        NetWorkUtils.showMessage(context, aEntity.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Handled: the next -10 starts a new exchange. The other replies of the same
                    // burst then fail to decrypt and are dropped.
                    careteAesKey = null;
                }
                break;

            // Reply to getDetails. Every path that reaches the end of this case stops the refresh
            // spinner and the list's load-more state.
            case 180:
                ProgressDialogUtil.dismiss();
                // The row count before this reply. A 0 or -10 reply, or a failed decrypt, adds
                // nothing, so it also gives the page back. For example, loading page 3 with 40
                // rows shown: no rows arrive, 40 == 40 and 3 > 1, so page drops to 2.
                int rows = detailEntityList.size();
                Log.i("BaseActivity", "********************************0623异常" + msg.getData().getString("json"));
                // Replies that are not valid JSON skip parsing and take the else branch.
                if (JsonUtils.isGoodJson(msg.getData().getString("json"))) {

                    baseEntity = GsonUtils.json2bean(msg.getData().getString("json"), BaseEntity.class);
                    Log.i("接单测试22", msg.getData().getString("json"));

                    if (baseEntity != null && baseEntity.getResult() == 1) {
                        String json = baseEntity.getAes();

                        byte[] jsonByte;
                        try {
                            // Decrypts with the stored key, not the careteAesKey field. The
                            // decoded text is passed through AESFive.filter before parsing.
                            jsonByte = AESFive.decrypt(Base64.decode(json), SharedUtil.getString(context, "careteAesKey"));

                            Log.i("BaseActivity", "********************************" + msg.getData().getString("json"));
                            detailEntity = GsonUtils.json2bean(AESFive.filter(new String(jsonByte, "UTF-8").trim()), IsLoginedEntity.class);

                            if (detailEntity != null) {
                                // token返回
                                SharedUtil.setString(context, "token", detailEntity.getCookie().getName());
                                SharedUtil.setString(context, "tokenValues", detailEntity.getCookie().getToken());

                                if (detailEntity.getResult() == 1) {
                                    if (detailEntity.getData() != null) {
                                        if (detailEntity.getData() != null
                                                && detailEntity.getData().size() > 0) {
                                            // New rows are appended after those already shown.
                                            // After onRefresh the list starts empty, so page 1
                                            // replaces the old rows.
                                            detailEntityList.addAll(detailEntity.getData());
                                        }

                                        // The empty-state layout depends on the whole list, not on
                                        // this page. A later page with no rows keeps it hidden
                                        // while earlier rows remain.
                                        if (detailEntityList.size()==0) {
                                            ll_details_no_order_1.setVisibility(View.VISIBLE);
                                        }else {
                                            ll_details_no_order_1.setVisibility(View.GONE);
                                        }
                                    }
                                } else {
                                    ToastUtil.showMessages(context,detailEntity.getMsg());
                                }


                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if (baseEntity != null && baseEntity.getResult() == 0) {
                        NetWorkUtils.showMessage(context, baseEntity.getMsg());
                    } else if (baseEntity != null && baseEntity.getResult() == -10) {
                        // A new exchange starts only when none is pending, so a burst of -10
                        // replies does not replace the key while an exchange is in flight.
                        if (TextUtils.isEmpty(careteAesKey)) {
                            careteAesKey = RSAUtils.getUUID();

                            // The loop runs for i = 0, 1, 2 and 3, so four key requests go out,
                            // all with the same new key.
                            for (int i = 0; i <= 3; i++) {
                                GetKetUtils.getKey(this, careteAesKey);
                            }
                        }
                    }

                } else {
                    ToastUtil.showToast(getActivity(), "数据异常");
                    // An unreadable reply ends the spinner and the load-more state too, and a
                    // load more gives its page back.
                    if (page > 1)
                        page--;
                    srl_details_yes.setRefreshing(false);
                    list_details_yes.refreshComplete();
                    break;
                }
                // Ends both the pull-to-refresh spinner and the list's load-more state after a
                // parsed reply. A load more that brought no rows gives its page back, so the next
                // one asks for that page again.
                if (detailEntityList.size() == rows && page > 1)
                    page--;
                // Tells the adapter to redraw after every reply that parsed, even when no rows
                // were added.
                adapter.notifyDataSetChanged();
                srl_details_yes.setRefreshing(false);
                list_details_yes.refreshComplete();
                break;

            case 181:
                Log.i("181测试", msg.getData().getString("json"));
                // Unlike case 180 there is no isGoodJson check. If json2bean returns null, every
                // branch below is skipped.
                baseEntity = GsonUtils.json2bean(msg.getData().getString("json"), BaseEntity.class);
                Log.i("181测试+1", msg.getData().getString("json"));

                if (baseEntity != null && baseEntity.getResult() == 1) {
                    String json = baseEntity.getAes();

                    byte[] jsonByte;
                    try {
                        // Decrypted with the stored key, like case 180.
                        jsonByte = AESFive.decrypt(Base64.decode(json), SharedUtil.getString(context, "careteAesKey"));
                        daiquTokenEntity = GsonUtils.json2bean(AESFive.filter(new String(jsonByte, "UTF-8").trim()), ParticularsTokenEntity.class);

                        if (daiquTokenEntity != null) {
                            // token返回
                            SharedUtil.setString(context, "token", daiquTokenEntity.getCookie().getName());
                            SharedUtil.setString(context, "tokenValues", daiquTokenEntity.getCookie().getToken());

                            if (daiquTokenEntity.getResult() == 1) {
                                if (daiquTokenEntity.getData() != null) {
                                    // Only the first data entry is used. An empty data list throws
                                    // here; the catch below prints it and no screen opens.
                                    daiquEntity = daiquTokenEntity.getData().get(0);
                                    Intent intent = new Intent(context, OrderDetailsDaiquActivity.class);
                                    Bundle bundle = new Bundle();
                                    // The entry is passed to the detail screen under the extra key
                                    // "particulars".
                                    bundle.putSerializable("particulars", daiquEntity);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            }else {
                                ToastUtil.showMessages(context,daiquTokenEntity.getMsg());
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // A separate if rather than an else: a result of 1 was handled above, so only 0
                // and -10 reach these branches.
                if (baseEntity != null && baseEntity.getResult() == 0) {
                    NetWorkUtils.showMessage(context, baseEntity.getMsg());
                } else if (baseEntity != null && baseEntity.getResult() == -10) {
                    // The same pending-key check and four key requests as case 180.
                    if (TextUtils.isEmpty(careteAesKey)) {
                        careteAesKey = RSAUtils.getUUID();

                        for (int i = 0; i <= 3; i++) {
                            GetKetUtils.getKey(this, careteAesKey);
                        }
                    }
                }
                break;
            case 182:
                // Mirrors case 181 for getYoujiDetails' reply, opening OrderDetailsYoujiActivity
                // instead.
                Log.i("182测试", msg.getData().getString("json"));
                baseEntity = GsonUtils.json2bean(msg.getData().getString("json"), BaseEntity.class);
                Log.i("182测试+1", msg.getData().getString("json"));

                if (baseEntity != null && baseEntity.getResult() == 1) {
                    String json = baseEntity.getAes();

                    byte[] jsonByte;
                    try {
                        jsonByte = AESFive.decrypt(Base64.decode(json), SharedUtil.getString(context, "careteAesKey"));
                        youjiTokenEntity = GsonUtils.json2bean(AESFive.filter(new String(jsonByte, "UTF-8").trim()), ParticularsTokenEntity.class);

                        if (youjiTokenEntity != null) {
                            // token返回
                            SharedUtil.setString(context, "token", youjiTokenEntity.getCookie().getName());
                            SharedUtil.setString(context, "tokenValues", youjiTokenEntity.getCookie().getToken());

                            if (youjiTokenEntity.getResult() == 1) {
                                if (youjiTokenEntity.getData() != null) {
                                    // Again only the first data entry is used; an empty list
                                    // throws and is caught below.
                                    youjiEntity = youjiTokenEntity.getData().get(0);
                                    Intent intent = new Intent(context, OrderDetailsYoujiActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("particulars", youjiEntity);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            }else {
                                ToastUtil.showMessages(context,youjiTokenEntity.getMsg());
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                if (baseEntity != null && baseEntity.getResult() == 0) {
                    NetWorkUtils.showMessage(context, baseEntity.getMsg());
                } else if (baseEntity != null && baseEntity.getResult() == -10) {
                    // The same pending-key check as the other -10 branches, so the three cases
                    // share one exchange at a time.
                    if (TextUtils.isEmpty(careteAesKey)) {
                        careteAesKey = RSAUtils.getUUID();

                        for (int i = 0; i <= 3; i++) {
                            GetKetUtils.getKey(this, careteAesKey);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
    @Override
    public void onResume() {
        super.onResume();

        // "islogined" defaults to false, so only a logged-in user reloads page 1 on each resume.
        // That reload clears the rows currently shown.
        if (SharedUtil.getBoolean(context, "islogined", false)) {
            onRefresh();
        }
    }
}
