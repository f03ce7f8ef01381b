/*
 * Runs the worker's map home screen: a location client delivers a fix every 5 seconds, and each
 * fix recentres the map and redraws a service-radius circle. When the worker may take orders, each
 * fix is also posted to the server, whose reply replaces the red order markers. Tapping an order
 * marker opens a detail dialog whose button sends a take-order request; a successful reply opens
 * the order list and finishes this screen. Each request built here is a JSON body encrypted with
 * the AES key stored under careteAesKey, plus the session cookie pair, and handleMsg routes every
 * reply by the request code given to getData, refreshing the stored session and the preferences
 * (worker_state, verify, price and others) that the click handlers and panels read. When onResume
 * finds order_state "1", the screen enters route mode (flag) and plans a ride route from the first
 * fix to the order passed in the intent; init reads context, which setView assigns, so setView
 * must run before init.
 */
package com.solvenex.worker.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.fence.GeoFence;
import com.amap.api.fence.GeoFenceClient;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.DPoint;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RidePath;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.solvenex.worker.R;
import com.solvenex.worker.adapter.NumericWheelAdapter;
import com.solvenex.worker.base.BaseActivity;
import com.solvenex.worker.base.BaseEntity;
import com.solvenex.worker.config.Const;
import com.solvenex.worker.config.TagConfig;
import com.solvenex.worker.entity.AesEntity;
import com.solvenex.worker.entity.AesTokenEntity;
import com.solvenex.worker.entity.DetailEntity;
import com.solvenex.worker.entity.IsLoginedEntity;
import com.solvenex.worker.entity.MsgEvent;
import com.solvenex.worker.entity.WorkOrderEntity;
import com.solvenex.worker.listener.OnWheelScrollListener;
import com.solvenex.worker.utils.AESFive;
import com.solvenex.worker.utils.AESUtil;
import com.solvenex.worker.utils.AMapUtil;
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
import com.solvenex.worker.view.WheelView;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import overlay.RideRouteOverlay;

/**
 * Serves as its own listener for location fixes, marker and map clicks, ride route results,
 * info-window clicks and info-window content, so every callback below works on the same fields;
 * the map, the route search and the location client are wired to this instance in init.
 */
public class WorkActivity extends BaseActivity implements View.OnClickListener,
        AMapLocationListener, AMap.OnMarkerClickListener, RouteSearch.OnRouteSearchListener, AMap.OnMapClickListener, AMap.OnInfoWindowClickListener, AMap.InfoWindowAdapter {
    /**
     * Each of the four image buttons runs the same gate in onClick: login comes first, then the
     * stored verify code decides between opening its certification screen, a review-in-progress
     * toast, or a deposit reminder.
     */
    private ImageView to_be_youji, to_be_wuliu, to_be_zhandian, to_be_daiqu;
    /**
     * Exactly one of ll_map, ll_no_verify and ll_no_work is made visible each time the panel
     * choice runs (init, onResume, isLoginJson and the ll_no_work click); the map shows only for
     * verify "3" or "4" with a stored price.
     */
    private AutoRelativeLayout ll_order_bottom, ll_my_bottom, ll_map;
    private Context context;
    /**
     * txt_is_work shows the receiving status, "导航中" in route mode, or a frozen or disabled label
     * that isLoginJson writes after the status refresh.
     */
    private TextView txt_is_work, tv_caozuo;
    /**
     * Order detail dialog built in onMarkerClick; the take-order button dismisses it before
     * sending the request.
     */
    private AlertDialog dialog;
    private List<String> work_time_list = new ArrayList<String>();
    private AutoLinearLayout stop_work, start_work, stop_plan, ll_no_verify, ll_no_work;
    /**
     * Scratch field for the encrypted, Base64-encoded request body; each request builder
     * overwrites it just before adding it as the "aes" parameter, so its value only matters
     * between those two steps.
     */
    private String aesPostData = "";
    /**
     * Non-empty only while a key exchange is in flight: a -10 reply sets it to a fresh UUID when
     * it is empty, the TAG_MY_KEY reply decrypts with it and, on success, copies it into the
     * careteAesKey preference, then clears it. Requests always encrypt with the preference, not
     * with this field.
     */
    private String careteAesKey;
    /**
     * Parsed bodies of the location reply (110) and of reply 149; each holds only the last value
     * parsed.
     */
    private IsLoginedEntity locationEntity, daiquEntity;
    /**
     * Item labels for the identity dialog opened from to_be_daiqu; their order fixes which index
     * each label maps to.
     */
    private final String[] identities = {"在校学生", "社会人员"};
    private ListView list_dialog;
    private View view;
    /**
     * Map view whose lifecycle calls init, onResume, onPause, onSaveInstanceState and onDestroy
     * forward to it, as the map SDK requires.
     */
    private MapView mMapView = null;
    private LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
    // 地理围栏客户端
    private GeoFenceClient fenceClient = null;
    // 地理围栏的广播action
    private static final String GEOFENCE_BROADCAST_ACTION = "com.example.geofence.round";
    private float fenceRadius = 0;
    private HashMap<String, GeoFence> fenceMap = new HashMap<String, GeoFence>();
    private LayoutInflater inflater = null;
    // 搜索中心点坐标
    private LatLng centerLatLng;
    /**
     * Last decoded login-check reply from isLoginJson; its fields are copied into preferences, and
     * the rest of the screen reads those preferences rather than this object.
     */
    private IsLoginedEntity isLoginedEntity = null;
    /**
     * Orders from the latest non-empty location reply; onMarkerClick finds the tapped order by
     * comparing marker positions with these coordinates. An empty reply clears the markers but
     * leaves this list as it was.
     */
    private List<WorkOrderEntity> orderList = new ArrayList<WorkOrderEntity>();
    // 画圆的类
    private CircleOptions options = new CircleOptions();
    private Circle circle;
    //声明AMapLocationClient类对象
    public AMapLocationClient mlocationClient;
    //声明mLocationOption对象
    public AMapLocationClientOption mLocationOption = null;
    /**
     * SoundPool for the new-order sound; onDestroy releases it and sets it to null, which ring
     * checks before playing.
     */
    private SoundPool pool;
    private static final String NEW_ORDER = "new_order";
    /**
     * Maps a sound name to the sample id returned by SoundPool.load; NEW_ORDER is its only key.
     */
    private Map<String, Integer> poolMap;
    // 路线规划的终点（订单位置）
    private double lat, lng;

    /**
     * Creates a pool allowing 7 simultaneous streams on the music stream and queues loading of the
     * new-order sound. load returns the sample id at once, but SoundPool plays a sample only after
     * its loading has finished, so a ring that comes earlier may be silent.
     */
    private void initSoundPool() {
        poolMap = new HashMap<String, Integer>();
        pool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
        poolMap.put(NEW_ORDER, pool.load(this, R.raw.new_order, 1));
        pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            public void onLoadComplete(SoundPool soundPool, int sampleId,
                    int status) {
                if (sampleId == poolMap.size()) {
                }
            }
        });
    }

    /**
     * Plays the new-order sample once at full volume on both channels, lowest priority, normal
     * rate. The name must be a key in poolMap: any other name gives a null id, which fails when
     * unboxed to int. Does nothing once onDestroy has released the pool.
     */
    private void ring(String poolname) {
        if (pool != null) {
            pool.play(poolMap.get(poolname), // 播放的音乐Id
                    1, // 左声道音量
                    1, // 右声道音量
                    0, // 优先级，0为最低
                    0, // 循环次数，0无不循环，-1无永远循环
                    1); // 回放速度，该值在0.5-2.0之间，1为正常速度
        }
    }

    // 是否处于可接单状态
    private boolean isWork() {
        // Returns true only when worker_state is "1", verify is not "4" and disable is not "1".
        // For example worker_state "1", verify "3", disable "0" gives true, while verify "4" or a
        // worker_state of "0" gives false. It gates both the new-order sound and the location
        // upload.
        boolean working = false;
        if ("1".equals(SharedUtil.getString(context, "worker_state"))) {
            if (!SharedUtil.getString(context, "verify")
                    .equals("4") && !SharedUtil.getString(context, "disable")
                    .equals("1")) {
                working = true;
            }
        } else if ("0".equals(SharedUtil.getString(context, "worker_state"))) {

        }
        return working;
    }

    @Override
    protected void setView() {
        // EventBus registration here is paired with the unregister in onDestroy, so new-order
        // events reach onEventMainThread for the whole life of the activity, including while it
        // sits in the background.
        setContentView(R.layout.activity_work);
        EventBus.getDefault().register(this);//注册eventbus
        initSoundPool();
        context = this;
        fenceClient = new GeoFenceClient(getApplicationContext());
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        // Asks for all three permissions at once, with request code 100, whenever any one of them
        // is missing; the location client is still created in init whatever the answer.
        if (ActivityCompat.checkSelfPermission(
                this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(
                this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(
                this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE}, 100);
        }
        // The push registration id is only logged, and only when the push SDK already has one.
        String registrationId = JPushInterface.getRegistrationID(this);
        if (!TextUtils.isEmpty(registrationId)) {
            Log.i("BaseActivity", "***********************************极光注册id=" + registrationId);
        }
    }

    @Override
    protected void setDate() {
    }

    @Override
    protected void init(Bundle savedInstanceState) {

        // getMap is only called after the view's onCreate has been forwarded with the saved state,
        // so the map controller works on a created view.
        mMapView = (MapView) findViewById(R.id.map);
        //在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，创建地图
        mMapView.onCreate(savedInstanceState);
        if (aMap == null) {
            //初始化地图控制器对象
            aMap = mMapView.getMap();
        }
        //禁止地图旋转
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        markerOption = new MarkerOptions()
                .draggable(true);
        aMap.setOnMarkerClickListener(this);// 添加点击marker监听事件
        // 设置地图监听
        registerListener();
        // 路线搜索
        mRouteSearch = new RouteSearch(this);
        // Route results come back asynchronously to onRideRouteSearched on this instance.
        mRouteSearch.setRouteSearchListener(this);
        // 网络变化
        IntentFilter filter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(GEOFENCE_BROADCAST_ACTION);
        ll_map = (AutoRelativeLayout) findViewById(R.id.ll_map);
        ll_no_verify = (AutoLinearLayout) findViewById(R.id.ll_no_verify);
        ll_no_work = (AutoLinearLayout) findViewById(R.id.ll_no_work);
        ll_no_work.setOnClickListener(this);

        // start_work is the button shown while worker_state is "1", and its click sends
        // upState(false); stop_work below is shown while paused and its click sends upState(true).
        start_work = (AutoLinearLayout) findViewById(R.id.start_work); //暂停接单
        start_work.setOnClickListener(this);

        stop_work = (AutoLinearLayout) findViewById(R.id.stop_work);//开启接单
        stop_work.setOnClickListener(this);

        // Visible only in route mode; its click leaves route mode and restarts location updates.
        stop_plan = (AutoLinearLayout) findViewById(R.id.stop_plan);//关闭路线规划
        stop_plan.setOnClickListener(this);

        to_be_youji = (ImageView) findViewById(R.id.to_be_youji);
        to_be_youji.setOnClickListener(this);

        to_be_wuliu = (ImageView) findViewById(R.id.to_be_wuliu);
        to_be_wuliu.setOnClickListener(this);

        to_be_zhandian = (ImageView) findViewById(R.id.to_be_zhandian);
        to_be_zhandian.setOnClickListener(this);

        to_be_daiqu = (ImageView) findViewById(R.id.to_be_daiqu);
        to_be_daiqu.setOnClickListener(this);

        ll_order_bottom = (AutoRelativeLayout) findViewById(R.id.ll_order_bottom);
        ll_order_bottom.setOnClickListener(this);

        ll_my_bottom = (AutoRelativeLayout) findViewById(R.id.ll_my_bottom);
        ll_my_bottom.setOnClickListener(this);

        txt_is_work = (TextView) findViewById(R.id.txt_is_work);//接单状态 正在接单中...

        tv_caozuo = (TextView) findViewById(R.id.tv_caozuo);
        tv_caozuo.setOnClickListener(this);
        Log.i("BaseActivity", "******************************当前用户角色" + SharedUtil
                .getString(context, "state"));
        // The role code in the state preference decides the action button: "3" and "1" each get a
        // label that onClick maps to its own screen, and any other role hides the button.
        if ("3".equals(SharedUtil.getString(context, "state"))) {
            tv_caozuo.setText("快递到了");
        } else if ("1".equals(SharedUtil.getString(context, "state"))) {
            tv_caozuo.setText("给站点");
        } else {
            tv_caozuo.setVisibility(View.GONE);
        }
        // Picks the panel from cached preferences; onResume runs the same choice right after, also
        // counting a price of "0.00" as no deposit, and isLoginJson runs it again once fresh
        // server values arrive.
        if ("3".equals(SharedUtil.getString(context, "verify")) || "4".equals(SharedUtil
                .getString(context, "verify"))) {
            if (!TextUtils.equals("", SharedUtil.getString(context, "price")) && SharedUtil.getString(
                    context, "price") != null) {
                curHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                if (curHour > -1) {
                    if (curHour < 25) {
                        ll_no_work.setVisibility(View.GONE);
                        ll_no_verify.setVisibility(View.GONE);
                        ll_map.setVisibility(View.VISIBLE);
                    } else {
                        ll_map.setVisibility(View.GONE);
                        ll_no_verify.setVisibility(View.GONE);
                        ll_no_work.setVisibility(View.VISIBLE);
                    }
                } else {
                    ll_map.setVisibility(View.GONE);
                    ll_no_verify.setVisibility(View.GONE);
                    ll_no_work.setVisibility(View.VISIBLE);
                }

            } else {
                ll_map.setVisibility(View.GONE);
                ll_no_work.setVisibility(View.GONE);
                ll_no_verify.setVisibility(View.VISIBLE);
            }

        } else {
            ll_map.setVisibility(View.GONE);
            ll_no_work.setVisibility(View.GONE);
            ll_no_verify.setVisibility(View.VISIBLE);
        }
        // flag has not been set at this point, so the buttons follow the cached worker_state until
        // the login reply refreshes it.
        updateJiedanViewStatus();
        // Opening this screen with the extra kaiqigongzuo set to "1" switches the worker to
        // receiving at once; the buttons change only when reply 115 arrives.
        String kaiqigongzuo = getIntent().getStringExtra("kaiqigongzuo");
        if (kaiqigongzuo != null && kaiqigongzuo.equals("1")) {
            //更改工作状态为允许
            upState(true, "", "");
        }
        if (!flag) {
            stop_plan.setVisibility(View.GONE);
        }
        //初始化定位
        mlocationClient = new AMapLocationClient(this);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位监听
        mlocationClient.setLocationListener(this);
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(5000);

        //给定位客户端对象设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
        if (SharedUtil.getBoolean(context, "islogined", false)) {
            if ("3".equals(SharedUtil.getString(context, "verify"))) {
                if (!TextUtils.equals("", SharedUtil.getString(context, "price")) && SharedUtil.getString(
                        context, "price") != null) {
                }
            }
        }
        if (curHour > 9 && curHour < 19) {
        }
    }

    /**
     * 注册地图监听
     */
    private void registerListener() {
        // Routes map clicks, marker clicks, info-window clicks and info-window content to this
        // activity; the marker click listener set in init is set again here to the same instance.
        aMap.setOnMapClickListener(this);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnInfoWindowClickListener(this);
        aMap.setInfoWindowAdapter(this);
    }

    /**
     * Route end points read by setfromandtoMarker; in route mode onLocationChanged replaces both
     * with the worker's fix and the order's coordinates before that call, so those are the
     * positions drawn.
     */
    private LatLonPoint mStartPoint = new LatLonPoint(40.942, 116.335);//起点
    private LatLonPoint mEndPoint = new LatLonPoint(39.995576, 116.481288);//终点

    /**
     * The only route type searchRouteResult acts on.
     */
    private final int ROUTE_TYPE_RIDE = 4;
    private RouteSearch mRouteSearch;

    /**
     * Set only when a ride search returns at least one path. Once set, later fixes in route mode
     * stop starting route searches; this class never sets it back to null.
     */
    private RideRouteResult mRideRouteResult;

    /**
     * Adds the green start and red end markers for the route. They are not stored in markerList,
     * so removeMarkers leaves them on the map.
     */
    private void setfromandtoMarker() {
        aMap.addMarker(new MarkerOptions()
                .position(AMapUtil.convertToLatLng(mStartPoint))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.client_green)));
        aMap.addMarker(new MarkerOptions()
                .position(AMapUtil.convertToLatLng(mEndPoint))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.client_red)));
    }

    private void showWindow(Marker marker, String snippet) {
        marker.setTitle("你好");
        marker.setSnippet(snippet);
        marker.setDraggable(true);//设置Marker可拖动
        marker.showInfoWindow();
    }

    /**
     * Last successful fix; both stay 0 until the first fix arrives, so a new-order event before
     * then uploads "0.0" for each coordinate.
     */
    private double currentlat, currentlong = 0;
    /**
     * The single worker-position marker, created on the first fix and moved on each later one.
     */
    private Marker marker1;

    /**
     * Receives EventBus posts on the main thread. Type 1 plays the new-order sound and uploads the
     * last fix straight away, so the 110 reply redraws the order markers without waiting for the
     * next 5-second fix; other types do nothing, and both steps are skipped while isWork is false.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MsgEvent msgEvent) {
        Log.i("BaseActivity", "***********************************获取 eventbus 数据 currentlat==" + currentlat + "水水水水currentlong" + currentlong);
        int type = msgEvent.getType();
        msgEvent.getmMsg();
        if (type == 1) {
            if (isWork()) {
                ring(NEW_ORDER);
                sendLocation(String.valueOf(currentlat), String.valueOf(currentlong));
            }
        }
    }

    /**
     * Visibility depends only on worker_state "1" or "0". For any other value the buttons and text
     * are left as they are, and stop_plan is hidden in both handled cases. In route mode (flag) the
     * buttons stay as onResume set them, since the login reply arrives after it; stop_plan restores them.
     */
    private void updateJiedanViewStatus() {
        if (flag) {
            return;
        }
        if ("1".equals(SharedUtil.getString(context, "worker_state"))) {
            stop_work.setVisibility(View.GONE);
            start_work.setVisibility(View.VISIBLE);
            stop_plan.setVisibility(View.GONE);
            txt_is_work.setText("接单中…");
        } else if ("0".equals(SharedUtil.getString(context, "worker_state"))) {
            start_work.setVisibility(View.GONE);
            stop_work.setVisibility(View.VISIBLE);
            stop_plan.setVisibility(View.GONE);
            txt_is_work.setText("暂停接单中…");
        }
    }

    /**
     * Creates the marker on the first call only and afterwards just moves it. It is not in
     * markerList, so removeMarkers leaves it on the map.
     */
    private void addCenterMarker(LatLng latlng) {
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.icon(BitmapDescriptorFactory
                .fromResource(R.drawable.client_green));
        if (marker1 == null) {
            marker1 = aMap.addMarker(markerOption);
        }
        marker1.setPosition(latlng);
        marker1.setClickable(false);
        marker1.showInfoWindow();
    }

    @Override
    protected void setOperation() {

    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            // All four certification buttons share this ladder: logged out opens LoginActivity;
            // verify "", "0" or "2" opens the certification screen; "1" shows an under-review
            // toast; "3" without a deposit (price empty, "0.00" or null) shows a deposit toast. A
            // verify of "3" with a deposit, of "4", or a null verify gets no response.
            case R.id.to_be_youji:
                if (SharedUtil.getBoolean(context, "islogined", false)) {
                    if ("".equals(SharedUtil.getString(context, "verify")) || "0".equals(SharedUtil.getString(context, "verify")) || "2".equals(SharedUtil.getString(context, "verify"))) {
                        intent = new Intent(context, AuthYoujiActivity.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0); // activity切换时无动画
                    } else if (TextUtils.equals("1", SharedUtil.getString(context, "verify"))) {
                        ToastUtil.showMessages(context, "正在认证中，请耐心等候");
                    } else if (TextUtils.equals("3", SharedUtil.getString(context, "verify"))) {
                        if ("".equals(SharedUtil.getString(context, "price")) || "0.00".equals(SharedUtil.getString(context, "price")) || SharedUtil.getString(
                                context, "price") == null) {
                            ToastUtil.showMessages(context, "请缴纳押金");
                        } else {
                        }
                    }
                } else {
                    intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0); // activity切换时无动画
                }

                break;
            // Same ladder as to_be_youji, except that the certification step first asks which
            // identity applies.
            case R.id.to_be_daiqu:
                if (SharedUtil.getBoolean(context, "islogined", false)) {
                    if ("".equals(SharedUtil.getString(context, "verify")) || "0".equals(SharedUtil.getString(context, "verify")) || "2".equals(SharedUtil.getString(context, "verify"))) {
                        // The chosen list index, 0 or 1 from identities, is passed as the "sex" extra.
                        new AlertDialog.Builder(context)
                                .setTitle("请选择您的身份")
                                .setItems(identities, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Intent intent = new Intent(context, AuthDaiquActivity.class);
                                        intent.putExtra("sex", i);
                                        startActivity(intent);
                                        overridePendingTransition(0, 0); // activity切换时无动画
                                    }
                                }).show();
                    } else if (TextUtils.equals("1", SharedUtil.getString(context, "verify"))) {
                        ToastUtil.showMessages(context, "正在认证中，请耐心等候");
                    } else if (TextUtils.equals("3", SharedUtil.getString(context, "verify"))) {
                        if ("".equals(SharedUtil.getString(context, "price")) || "0.00".equals(SharedUtil.getString(context, "price")) || SharedUtil.getString(
                                context, "price") == null) {
                            ToastUtil.showMessages(context, "请缴纳押金");
                        } else {

                        }
                    }
                } else {
                    intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0); // activity切换时无动画
                }

                break;
            // Same ladder as to_be_youji, opening AuthWuliuActivity at the certification step.
            case R.id.to_be_wuliu:
                if (SharedUtil.getBoolean(context, "islogined", false)) {
                    if ("".equals(SharedUtil.getString(context, "verify")) || "0".equals(SharedUtil.getString(context, "verify")) || "2".equals(SharedUtil.getString(context, "verify"))) {
                        intent = new Intent(context, AuthWuliuActivity.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0); // activity切换时无动画
                    } else if (TextUtils.equals("1", SharedUtil.getString(context, "verify"))) {
                        ToastUtil.showMessages(context, "正在认证中，请耐心等候");
                    } else if (TextUtils.equals("3", SharedUtil.getString(context, "verify"))) {
                        if ("".equals(SharedUtil.getString(context, "price")) || "0.00".equals(SharedUtil.getString(context, "price")) || SharedUtil.getString(
                                context, "price") == null) {
                            ToastUtil.showMessages(context, "请缴纳押金");
                        } else {
                        }
                    }
                } else {
                    intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0); // activity切换时无动画
                }

                break;
            // Same ladder as to_be_youji, opening AuthZhanDianActivity at the certification step.
            case R.id.to_be_zhandian:
                if (SharedUtil.getBoolean(context, "islogined", false)) {
                    if ("".equals(SharedUtil.getString(context, "verify")) || "0".equals(SharedUtil.getString(context, "verify")) || "2".equals(SharedUtil.getString(context, "verify"))) {
                        intent = new Intent(context, AuthZhanDianActivity.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0); // activity切换时无动画
                    } else if (TextUtils.equals("1", SharedUtil.getString(context, "verify"))) {
                        ToastUtil.showMessages(context, "正在认证中，请耐心等候");
                    } else if (TextUtils.equals("3", SharedUtil.getString(context, "verify"))) {
                        if ("".equals(SharedUtil.getString(context, "price")) || "0.00".equals(SharedUtil.getString(context, "price")) || SharedUtil.getString(
                                context, "price") == null) {
                            ToastUtil.showMessages(context, "请缴纳押金");
                        } else {

                        }
                    }
                } else {
                    intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0); // activity切换时无动画
                }

                break;
            // Mirrors the label choice in init: roles "3" and "1" open their screens; the button
            // is hidden for other roles, so the fall-through does nothing.
            case R.id.tv_caozuo:
                if ("3".equals(SharedUtil.getString(context, "state"))) {
                    intent = new Intent(context, KuaiDiDaoActivity.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0); // activity切换时无动画
                } else if ("1".equals(SharedUtil.getString(context, "state"))) {
                    intent = new Intent(context, GeiZhandianActivity.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0); // activity切换时无动画
                }

                break;
            // Resuming is refused for verify "4" or disable "1", the same values isWork rejects;
            // otherwise upState(true) is sent and the buttons flip only when reply 115 succeeds.
            case R.id.stop_work: //点击开启接单
                Log.i("BaseActivity", "*****************点击准备开始=");
                if (SharedUtil.getBoolean(context, "islogined", false)) {

                    if ("4".equals(SharedUtil.getString(context, "verify"))) {
                        ToastUtil.showToast(getApplicationContext(), "冻结中，无法操作");

                    } else {
                        if ("1".equals(SharedUtil.getString(context, "disable"))) {
                            ToastUtil.showToast(getApplicationContext(), "账户禁用中，无法操作");
                        } else {
                            upState(true, "", "");
                        }
                    }
                } else {
                    intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0); // activity切换时无动画
                }

                break;
            // Pausing goes through the same refusals; upState(false) sends worker_state "0" with
            // empty start and end times.
            case R.id.start_work:
                Log.i("BaseActivity", "*****************点击准备暂停=");
                if (SharedUtil.getBoolean(context, "islogined", false)) {
                    if ("4".equals(SharedUtil.getString(context, "verify"))) {
                        ToastUtil.showToast(getApplicationContext(), "冻结中，无法操作");

                    } else {

                        if ("1".equals(SharedUtil.getString(context, "disable"))) {
                            ToastUtil.showToast(getApplicationContext(), "账户禁用中，无法操作");
                        } else {
                            upState(false, "", "");
                        }
                    }
                } else {
                    intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0); // activity切换时无动画
                }
                break;
            case R.id.stop_plan:
                //关闭路线规划
                SharedUtil.setString(context, "order_state", "0");
                // order_state is written before the login check, so it is reset even on a
                // logged-out tap. Leaving route mode clears flag, restarts the location updates
                // that a drawn route stopped, and restores the buttons with the same visibility
                // rules updateJiedanViewStatus uses.
                if (SharedUtil.getBoolean(context, "islogined", false)) {
                    if (flag) {
                        flag = false;
                        mlocationClient.startLocation();
                        stop_plan.setVisibility(View.GONE);
                        if ("1".equals(SharedUtil.getString(context, "worker_state"))) {
                            stop_work.setVisibility(View.GONE);
                            start_work.setVisibility(View.VISIBLE);
                            txt_is_work.setText("接单中…");
                        } else if ("0".equals(SharedUtil.getString(context, "worker_state"))) {
                            start_work.setVisibility(View.GONE);
                            stop_work.setVisibility(View.VISIBLE);
                            txt_is_work.setText("暂停接单中…");
                        }
                    }
                } else {
                    intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0); // activity切换时无动画
                }

                break;
            // Re-runs the panel choice with the current preferences, counting "0.00" as no
            // deposit, so a tap on this panel can reveal the map once the cached values have
            // changed.
            case R.id.ll_no_work:
                if ("3".equals(SharedUtil.getString(context, "verify")) || "4".equals(SharedUtil
                        .getString(context, "verify"))) {
                    if (!TextUtils.equals("", SharedUtil.getString(context, "price")) && SharedUtil.getString(
                            context, "price") != null && !TextUtils.equals("0.00", SharedUtil.getString(
                            context, "price"))) {
                        curHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                        if (curHour > -1) {
                            if (curHour < 25) {
                                ll_no_work.setVisibility(View.GONE);
                                ll_no_verify.setVisibility(View.GONE);
                                ll_map.setVisibility(View.VISIBLE);
                            } else {
                                ll_map.setVisibility(View.GONE);
                                ll_no_verify.setVisibility(View.GONE);
                                ll_no_work.setVisibility(View.VISIBLE);
                            }
                        } else {
                            ll_map.setVisibility(View.GONE);
                            ll_no_verify.setVisibility(View.GONE);
                            ll_no_work.setVisibility(View.VISIBLE);
                        }

                    } else {
                        ll_map.setVisibility(View.GONE);
                        ll_no_work.setVisibility(View.GONE);
                        ll_no_verify.setVisibility(View.VISIBLE);
                    }

                } else {
                    ll_map.setVisibility(View.GONE);
                    ll_no_work.setVisibility(View.GONE);
                    ll_no_verify.setVisibility(View.VISIBLE);
                }
                break;
            // The bottom tabs replace this screen: the target activity is started and this one
            // finished, so coming back creates a new instance.
            case R.id.ll_order_bottom:
                Intent intent2 = new Intent(context, OrderActivity.class);
                startActivity(intent2);
                overridePendingTransition(0, 0);
                finish();
                break;
            case R.id.ll_my_bottom:
                Intent intent3 = new Intent(context, MyActivity.class);
                startActivity(intent3);
                overridePendingTransition(0, 0);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Posts the given coordinates as request 110, but only while isWork holds; with no network it
     * only shows a toast. The body is a JSON object with string fields lat, lng and time,
     * encrypted with the stored AES key; if AESFive yields an empty encoding, AESUtil is tried
     * with the same key. Any exception is printed and no request is sent.
     */
    private void sendLocation(String lat, String lng) {
        if (isWork()) {
            if (NetWorkUtils.isNetworkAvailable(context)) {
                //定位接口
                String urlLogin = getResources().getString(R.string.biandi_location_url);
                String timeDate = TimeUtils.TimeData();
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("lat", lat);
                map.put("lng", lng);
                map.put("time", timeDate);
                try {

                    byte[] encryUser = AESFive.encrypt(JSONObject.toJSONString(map), SharedUtil.getString(
                            context, "careteAesKey"));
                    aesPostData = Base64.encode(encryUser);

                    if (aesPostData == null || "".equals(aesPostData)) {
                        byte[] encryUser1 = AESUtil.encrypt(JSONObject.toJSONString(map).getBytes(), SharedUtil.getString(
                                context, "careteAesKey"));
                        aesPostData = Base64.encode(encryUser1);
                    }
                    // Every request carries the encrypted body, fixed app and platform fields, and
                    // the session cookie as a parameter whose name is the stored token and whose
                    // value is tokenValues; both are refreshed from every decoded reply.
                    TCParameters param = new TCParameters();
                    param.add("aes", aesPostData);
                    param.add("verApp", "1.0");
                    param.add("app", "com.caocaod.work");
                    param.add("platform", "Android");
                    param.add(SharedUtil
                            .getString(context, "token"), SharedUtil
                            .getString(context, "tokenValues"));
                    getData(110, urlLogin, param, "POST");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtil.showMessages(context, "请连接网络");
            }
        }
    }

    //接单接口
    private void getOrder(String id) {
        if (NetWorkUtils.isNetworkAvailable(context)) {
            //接单接口
            String urlLogin = getResources().getString(R.string.biandi_getOrder_url);
            String timeDate = TimeUtils.TimeData();
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("id", id);
            map.put("time", timeDate);
            try {

                byte[] encryUser = AESFive.encrypt(JSONObject.toJSONString(map), SharedUtil.getString(
                        context, "careteAesKey"));
                aesPostData = Base64.encode(encryUser);

                if (aesPostData == null || "".equals(aesPostData)) {
                    byte[] encryUser1 = AESUtil.encrypt(JSONObject.toJSONString(map).getBytes(), SharedUtil.getString(
                            context, "careteAesKey"));
                    aesPostData = Base64.encode(encryUser1);
                }
                TCParameters param = new TCParameters();
                Log.i("encrypFinalUser", "encrypFinalUser" + JSONObject.toJSONString(map));
                param.add("aes", aesPostData);
                param.add("verApp", "1.0");
                param.add("app", "com.caocaod.work");
                param.add("platform", "Android");
                param.add(SharedUtil
                        .getString(context, "token"), SharedUtil
                        .getString(context, "tokenValues"));
                getData(117, urlLogin, param, "POST");
            } catch (Exception e) {
                e.printStackTrace();
                // No request is sent, so the dialog the take-order button opened is closed here.
                pd.dismiss();
            }
        } else {
            ToastUtil.showMessages(context, "请连接网络");
            pd.dismiss();
        }
    }

    private String stop_time;
    private String start_time;

    /**
     * Changes the receiving state on the server with request 115. true sends worker_state "1"
     * alone; false sends worker_state "0" together with the two time arguments. The preference and
     * buttons change only when the reply arrives through handleMsg.
     */
    private void upState(boolean isKaiqi, String start_time, String end_time) {
        if (NetWorkUtils.isNetworkAvailable(context)) {
            String urlLogin = getResources().getString(R.string.biandi_upState_url);
            String timeDate = TimeUtils.TimeData();
            Map<String, Object> map = new HashMap<String, Object>();
            if (isKaiqi) {
                map.put("worker_state", "1");
            } else {
                map.put("start_time", start_time);
                map.put("end_time", end_time);
                map.put("worker_state", "0");
            }
            Log.i("BaseActivity", "**************************改变工作状态入参worker_state=" + SharedUtil
                    .getString(context, "worker_state"));
            map.put("time", timeDate);
            try {

                byte[] encryUser = AESFive.encrypt(JSONObject.toJSONString(map), SharedUtil.getString(
                        context, "careteAesKey"));
                aesPostData = Base64.encode(encryUser);

                if (aesPostData == null || "".equals(aesPostData)) {
                    byte[] encryUser1 = AESUtil.encrypt(JSONObject.toJSONString(map).getBytes(), SharedUtil.getString(
                            context, "careteAesKey"));
                    aesPostData = Base64.encode(encryUser1);
                }
                TCParameters param = new TCParameters();
                Log.i("encrypFinalUser", "encrypFinalUser" + JSONObject.toJSONString(map));
                param.add("aes", aesPostData);
                param.add("verApp", "1.0");
                param.add("app", "com.caocaod.work");
                param.add("platform", "Android");
                param.add(SharedUtil
                        .getString(context, "token"), SharedUtil
                        .getString(context, "tokenValues"));
                // The progress dialog appears only once the body is built, so an encryption
                // failure leaves nothing to dismiss; case 115 dismisses it first thing when the
                // reply arrives.
                ProgressDialogUtil.showProgressDialogWithStatus(context, "正在处理");
                getData(115, urlLogin, param, "POST");
            } catch (Exception e) {
                Log.i("BaseActivity", "**************************异常" + e);
                e.printStackTrace();
            }
        } else {
            ToastUtil.showMessages(context, "请连接网络");
        }
    }

    /**
     * Decoded body of the last 115 or 117 reply; the two cases share it.
     */
    private IsLoginedEntity upStateEntity;

    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case 110://向服务器发送定位信息
                // Only this reply and the login reply are checked for valid JSON before parsing.
                if (JsonUtils.isGoodJson(msg.getData().getString("json"))) {
                    BaseEntity baseEntity1 = GsonUtils.json2bean(msg.getData().getString("json"), BaseEntity.class);
                    if (baseEntity1 != null && baseEntity1.getResult() == 1) {
                        String json = baseEntity1.getAes();
                        try {
                            byte[] jsonByte = AESFive.decrypt(Base64.decode(json), SharedUtil
                                    .getString(context, "careteAesKey"));
                            Log.i("BaseActivity", "******************获取是否有订单数据");
                            locationEntity = GsonUtils.json2bean(AESFive.filter(new String(jsonByte, "UTF-8")
                                    .trim()), IsLoginedEntity.class);
                            if (locationEntity != null) {
                                // The session cookie is saved before the inner result is checked,
                                // so every decoded reply refreshes it; if reading the cookie
                                // throws, the catch below skips the marker update.
                                SharedUtil.setString(context, "token", locationEntity.getCookie().getName());
                                SharedUtil
                                        .setString(context, "tokenValues", locationEntity
                                                .getCookie()
                                                .getToken());
                                if (locationEntity
                                        .getResult() == 1) {
                                    if (locationEntity
                                            .getList() != null && locationEntity
                                            .getList()
                                            .size() > 0) {
                                        // Order markers are rebuilt from scratch on each non-empty
                                        // reply: old ones are removed, the list is replaced, and
                                        // one red marker is added per order unless verify is "4"
                                        // or disable is "1", in which case the list is kept but
                                        // nothing is drawn.
                                        removeMarkers();
                                        orderList = locationEntity.getList();
                                        for (int i = 0; i < locationEntity.getList().size(); i++) {
                                            orderList.get(i).getType();
                                            if (!"4".equals(SharedUtil.getString(context, "verify"))) {
                                                if (!"1".equals(SharedUtil.getString(context, "disable"))) {
                                                    // A coordinate that does not parse as a double
                                                    // throws NumberFormatException, caught below, so
                                                    // orders after it in the same reply get no marker.
                                                    addmarker(new LatLng(Double.parseDouble(locationEntity
                                                            .getList()
                                                            .get(i)
                                                            .getLat()), Double.parseDouble(locationEntity
                                                            .getList()
                                                            .get(i)
                                                            .getLng())));
                                                }
                                            }
                                        }
                                    } else {
                                        removeMarkers();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (baseEntity1 != null && baseEntity1.getResult() == 0) {
                        NetWorkUtils.showMessage(context, baseEntity1.getMsg());
                    } else if (baseEntity1 != null && baseEntity1.getResult() == -10 && TextUtils.isEmpty(careteAesKey)) {
                        // Starts a key exchange only if none is running: a fresh UUID becomes the
                        // pending key and getKey runs four times (i from 0 to 3) with it.
                        careteAesKey = RSAUtils.getUUID();
                        for (int i = 0; i <= 3; i++) {
                            GetKetUtils.getKey(this, careteAesKey);
                        }
                    }
                }

                break;
            case 115://修改工作状态
                // Dismissed before parsing, so the progress dialog closes for every 115 reply,
                // whatever its result.
                ProgressDialogUtil.dissmissProgressDialog();
                Log.i("BaseActivity", msg.getData().getString("json"));
                BaseEntity baseEntity = GsonUtils.json2bean(msg.getData().getString("json"), BaseEntity.class);
                Log.i("BaseActivity", msg.getData().getString("json"));
                if (baseEntity != null && baseEntity.getResult() == 1) {
                    String json = baseEntity.getAes();
                    try {
                        byte[] jsonByte = AESFive.decrypt(Base64.decode(json), SharedUtil
                                .getString(context, "careteAesKey"));
                        Log.i("BaseActivity", "*******************更改接单状态115");
                        upStateEntity = GsonUtils.json2bean(AESFive.filter(new String(jsonByte, "UTF-8").trim()),
                                IsLoginedEntity.class);
                        if (upStateEntity != null) {
                            SharedUtil.setString(context, "token", upStateEntity.getCookie().getName());
                            SharedUtil
                                    .setString(context, "tokenValues", upStateEntity.getCookie().getToken());
                            if (upStateEntity.getResult() == 1) {
                                ToastUtil.showMessages(context, "工作状态修改成功");
                                // The stored state comes from the reply, not from what was
                                // requested; updateJiedanViewStatus then redraws the buttons
                                // unless route mode is on.
                                SharedUtil.setString(context, "worker_state", upStateEntity.getWorker_state());
                                // 更改页面图标
                                updateJiedanViewStatus();
                            } else {
                                ToastUtil.showMessages(context, upStateEntity.getMsg());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (baseEntity != null && baseEntity.getResult() == 0) {
                    NetWorkUtils.showMessage(context, baseEntity.getMsg());
                } else if (baseEntity != null && baseEntity.getResult() == -10 && TextUtils.isEmpty(careteAesKey)) {
                    careteAesKey = RSAUtils.getUUID();
                    for (int i = 0; i <= 3; i++) {
                        GetKetUtils.getKey(this, careteAesKey);
                    }
                }
                break;
            // Decodes the reply into daiquEntity and refreshes the session; only an inner result
            // other than 1 has a visible effect, a toast with the server message.
            case 149:
                BaseEntity baseEntity2 = GsonUtils.json2bean(msg.getData().getString("json"), BaseEntity.class);
                Log.i("无奈22", msg.getData().getString("json"));
                if (baseEntity2 != null && baseEntity2.getResult() == 1) {
                    String json = baseEntity2.getAes();
                    try {
                        byte[] jsonByte = AESFive.decrypt(Base64.decode(json), SharedUtil
                                .getString(context, "careteAesKey"));
                        Log.d("测试一下", "response decrypted");
                        daiquEntity = GsonUtils.json2bean(AESFive.filter(new String(jsonByte, "UTF-8").trim()),
                                IsLoginedEntity.class);
                        if (daiquEntity != null) {
                            SharedUtil.setString(context, "token", daiquEntity.getCookie().getName());
                            SharedUtil
                                    .setString(context, "tokenValues", daiquEntity.getCookie().getToken());
                            if (daiquEntity
                                    .getResult() != 1) {
                                ToastUtil.showMessages(context, daiquEntity.getMsg());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (baseEntity2 != null && baseEntity2.getResult() == 0) {
                    NetWorkUtils.showMessage(context, baseEntity2.getMsg());
                } else if (baseEntity2 != null && baseEntity2.getResult() == -10 && TextUtils.isEmpty(careteAesKey)) {
                    careteAesKey = RSAUtils.getUUID();
                    for (int i = 0; i <= 3; i++) {
                        GetKetUtils.getKey(this, careteAesKey);
                    }
                }
                break;
            // Completes a key exchange. The reply is decrypted with the pending key held in the
            // field, not with the stored one; inner result 1 saves the session and the key itself,
            // so later requests encrypt with it, while any other inner result saves the session
            // but keeps the old key.
            case TagConfig.TAG_MY_KEY:
                //解密得到二进制 取key
                AesEntity aEntity = GsonUtils.json2bean(msg.getData().getString("json"), AesEntity.class);
                try {
                    if (aEntity != null && aEntity.getResult() == 1) {//将数据转化成key
                        byte[] jsonByte = AESFive.decrypt(Base64.decode(aEntity.getAes()), careteAesKey);
                        AesTokenEntity atEntity = GsonUtils.json2bean(new String(jsonByte, "UTF-8").trim(), AesTokenEntity.class);
                        if (atEntity != null && atEntity.getResult() == 1) {
                            SharedUtil.setString(context, "token", atEntity.cookie.name);
                            SharedUtil.setString(context, "tokenValues", atEntity.cookie.token);
                            SharedUtil.setString(context, "careteAesKey", careteAesKey);
                        } else if (atEntity != null) {
                            NetWorkUtils.showMessage(context, atEntity.getMsg());
                            SharedUtil.setString(context, "token", atEntity.cookie.name);
                            SharedUtil.setString(context, "tokenValues", atEntity.cookie.token);

                        }

                    } else if (aEntity != null && aEntity.getResult() == 0) {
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
            // pd from the take button is dismissed first. On success the tapped marker is removed
            // and this screen is replaced by the order list; on refusal a notice dialog appears,
            // and cancelling it calls startLocation.
            case 117://接单请求
                pd.dismiss();
                Log.i("无奈getOrder", msg.getData().getString("json"));
                BaseEntity baseEntity3 = GsonUtils.json2bean(msg.getData().getString("json"), BaseEntity.class);
                Log.i("无奈22order", msg.getData().getString("json"));
                if (baseEntity3 != null && baseEntity3.getResult() == 1) {
                    String json = baseEntity3.getAes();
                    try {
                        byte[] jsonByte = AESFive.decrypt(Base64.decode(json), SharedUtil
                                .getString(context, "careteAesKey"));
                        Log.d("测试一下order", "response decrypted");
                        upStateEntity = GsonUtils.json2bean(AESFive.filter(new String(jsonByte, "UTF-8").trim()),
                                IsLoginedEntity.class);
                        if (upStateEntity != null) {
                            SharedUtil.setString(context, "token", upStateEntity.getCookie().getName());
                            SharedUtil
                                    .setString(context, "tokenValues", upStateEntity.getCookie().getToken());
                            if (upStateEntity
                                    .getResult() == 1) {
                                //删除marker
                                currentJiedanMarker.remove();
                                ToastUtil.showMessages(context, "接单成功");
                                Intent intent = new Intent(context, OrderActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                View view = LayoutInflater.from(context).inflate(
                                        R.layout.activity_getorder_failed_window,
                                        null);
                                builder.setView(view);
                                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialogInterface) {
                                        mlocationClient.startLocation();
                                    }
                                });
                                builder.show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (baseEntity3 != null && baseEntity3.getResult() == 0) {
                    NetWorkUtils.showMessage(context, baseEntity3.getMsg());
                } else if (baseEntity3 != null && baseEntity3.getResult() == -10 && TextUtils.isEmpty(careteAesKey)) {
                    careteAesKey = RSAUtils.getUUID();
                    for (int i = 0; i <= 3; i++) {
                        GetKetUtils.getKey(this, careteAesKey);
                    }
                }
                break;
            case 0://请求出错
                // A failed request has no reply of its own, so the take-order dialog is closed
                // here too.
                if (pd != null) {
                    pd.dismiss();
                }
                break;
            case 176://是否登录
                Log.i("BaseActivity", "**************************是否登录接口返回数据" + msg.getData().getString("json"));
                // The login-check reply is parsed by isLoginJson only when it is valid JSON;
                // otherwise it is dropped.
                if (JsonUtils.isGoodJson(msg.getData().getString("json"))) {
                    isLoginJson(msg.getData().getString("json"));
                }


                break;
            default:
                break;
        }
    }

    /**
     * Offers to open PayActivity to a verified worker without a deposit. isLoginJson shows it on
     * each login check while verify is "3" and price is empty, null or "0.00", so it comes back on
     * every resume until a deposit is recorded.
     */
    private void jiaYajinTankuang() {
        final AlertDialog.Builder alterDialog = new AlertDialog.Builder(
                context);
        alterDialog.setTitle("温馨提示");
        alterDialog.setMessage("亲，您已经审核通过，需要交完押金才能开始工作哦！是否现在就去交押金呢？");
        alterDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {


                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(context, PayActivity.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0); // activity切换时无动画
                    }
                });
        alterDialog.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        Dialog noticeDialog = alterDialog.create();
        noticeDialog.show();
    }

    /**
     * Map controller taken from mMapView in init; every map call in this class goes through it.
     */
    private AMap aMap;

    /**
     * The pool is released and set to null so that a later ring call does nothing. EventBus is
     * unregistered here to match its registration in setView, and the location client started in
     * onResume is stopped and released.
     */
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        EventBus.getDefault().unregister(this);//最后如果不用了释放eventbus
        mlocationClient.onDestroy();
        if (pool != null) {
            pool.release();
            pool = null;
        }
    }

    /**
     * Each resume sends the login check (176), restarts location updates and resumes the map, then
     * chooses the panel from cached preferences; the 176 reply later repeats that choice with
     * server values.
     */
    protected void onResume() {
        super.onResume();
        isLogin();
        Log.i("BaseActivity", "***************8执行onResume   mlocationClient=" + mlocationClient);
        // The client was set up in init for high-accuracy fixes every 5000 ms, each delivered to
        // onLocationChanged. It is stopped once a ride route is drawn and started again when route
        // mode ends or the take-order refusal notice is cancelled.
        mlocationClient.startLocation();
        mMapView.onResume();
        if (SharedUtil.getBoolean(context, "islogined", false)) {
            if ("3".equals(SharedUtil.getString(context, "verify")) || "4".equals(SharedUtil
                    .getString(context, "verify"))) {
                if (!TextUtils.equals("", SharedUtil.getString(context, "price")) && SharedUtil.getString(
                        context, "price") != null && !TextUtils.equals("0.00", SharedUtil.getString(
                        context, "price"))) {
                    curHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                    if (curHour > -1) {
                        if (curHour < 25) {
                            ll_no_work.setVisibility(View.GONE);
                            ll_no_verify.setVisibility(View.GONE);
                            ll_map.setVisibility(View.VISIBLE);
                        } else {
                            ll_map.setVisibility(View.GONE);
                            ll_no_verify.setVisibility(View.GONE);
                            ll_no_work.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ll_map.setVisibility(View.GONE);
                        ll_no_verify.setVisibility(View.GONE);
                        ll_no_work.setVisibility(View.VISIBLE);
                    }

                } else {
                    ll_map.setVisibility(View.GONE);
                    ll_no_work.setVisibility(View.GONE);
                    ll_no_verify.setVisibility(View.VISIBLE);
                }

            } else {
                ll_map.setVisibility(View.GONE);
                ll_no_work.setVisibility(View.GONE);
                ll_no_verify.setVisibility(View.VISIBLE);
            }
        } else {
            ll_map.setVisibility(View.GONE);
            ll_no_work.setVisibility(View.GONE);
            ll_no_verify.setVisibility(View.VISIBLE);
        }
        // Route mode is entered once per order_state "1": flag is set, both work buttons are
        // hidden, and order_state is reset so the next resume does not enter it again. The intent
        // must then carry a DetailEntity under "entity" with numeric coordinates, or the lines
        // below throw.
        if (TextUtils.equals("1", SharedUtil.getString(context, "order_state"))) {
            flag = true;
            start_work.setVisibility(View.GONE);
            stop_work.setVisibility(View.GONE);
            stop_plan.setVisibility(View.VISIBLE);
            txt_is_work.setText("导航中");
            SharedUtil.setString(context, "order_state", "0");
            DetailEntity entity = (DetailEntity) getIntent().getSerializableExtra("entity");
            // The route and its start and end markers come with the first fix, from the worker's
            // position to the order's coordinates (onLocationChanged).
            lat = Double.parseDouble(entity.getLat());
            lng = Double.parseDouble(entity.getLng());
        }
        overridePendingTransition(0, 0); // activity切换时无动画

    }

    @Override
    protected void onPause() {
        // Only the map view is paused; nothing here stops the location client.
        overridePendingTransition(0, 0); // activity切换时无动画

        super.onPause();

        mMapView.onPause();
        Log.i("BaseActivity", "***************onPause");
    }

    //当activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，保存地图当前的状态
    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // The map view saves its state into the same bundle that init passes back to
        // mMapView.onCreate on recreation.
        super.onSaveInstanceState(outState);

        mMapView.onSaveInstanceState(outState);

    }

    /**
     * Back moves the whole task to the background instead of finishing, so this activity, its
     * location client and its EventBus registration stay alive.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean result;

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            moveTaskToBack(true);
            result = true;

        } else {

            result = super.onKeyDown(keyCode, event);// 调用默认的back处理方式
        }

        return result;

    }

    /**
     * Handles each fix: error code 0 is a usable fix, anything else is only logged. A fix replaces
     * the circle, moves the worker marker and recentres the camera, which undoes any panning on
     * every fix; then, in route mode with no route yet, it plans the ride route, and finally it
     * offers the position to sendLocation, which uploads only while isWork holds.
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                amapLocation.getLocationType();//获取当前定位结果来源，如网络定位结果，详见定位类型表
                if (circle != null) {
                    circle.remove();
                }

                centerLatLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                addCenterMarker(centerLatLng);
                Log.i("BaseActivity", "********************************state=" + SharedUtil.getString(
                        context, "state"));
                // Zoom follows the circle radius chosen in drawCircle through the same tests: a
                // company containing "物流" gets 13.2 and 3500 m, role "0" gets 13.9 and 1500 m, and
                // any other role gets 13.7 and 2500 m, so the wider the circle, the lower the
                // zoom.
                if (SharedUtil.getString(context, "company").contains("物流")) {
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(centerLatLng, 13.2f));
                } else if ("0".equals(SharedUtil.getString(context, "state"))) {
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(centerLatLng, 13.9f));
                } else {
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(centerLatLng, 13.7f));
                }

                drawCircle(centerLatLng);
                currentlat = amapLocation.getLatitude();
                currentlong = amapLocation.getLongitude();
                // The first fix in route mode sets the start point; later fixes repeat this only
                // until a route result is stored.
                if (flag && mRideRouteResult == null) {
                    mStartPoint = new LatLonPoint(currentlat, currentlong);
                    mEndPoint = new LatLonPoint(lat, lng);
                    setfromandtoMarker();
                    searchRouteResult(ROUTE_TYPE_RIDE, 0, lat, lng);
                }
                sendLocation(String.valueOf(amapLocation.getLatitude()), String.valueOf(
                        amapLocation.getLongitude()));
                Log.d("wjkjsd", String.valueOf(amapLocation.getLatitude()) + "坐标" + String.valueOf(amapLocation.getLongitude()));
            } else {
                //显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
                Log.e("AmapError", "location Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());
            }
        }
    }

    /**
     * Order markers currently on the map, filled by addmarker and emptied by removeMarkers.
     */
    private List<Marker> markerList = new ArrayList<Marker>();

    @Override
    public void onPointerCaptureChanged(boolean b) {

    }

    /**
     * The marker tapped last; case 117 removes it from the map after a successful take.
     */
    private Marker currentJiedanMarker;

    // 添加多个标记
    private void addDuogeMarkers(List<WorkOrderEntity> orderList) {
        ArrayList<MarkerOptions> markerOptionlst = new ArrayList<MarkerOptions>();
        if (orderList != null && orderList.size() > 0) {
            for (WorkOrderEntity item : orderList) {
                MarkerOptions markerOption = new MarkerOptions();
                markerOption.position(new LatLng(Double.parseDouble(item.getLat()), Double.parseDouble(item.getLng())));
                markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.client_red));
                markerOptionlst.add(markerOption);
            }
        }

        markerList = aMap.addMarkers(markerOptionlst, true);
    }

    int index = 0;
    private List<MarkerOptions> markers = new ArrayList<MarkerOptions>();// 载入存放点

    /**
     * Adds one flat, draggable red order marker and records it in markerList so the next location
     * reply can remove it.
     */
    private void addmarker(LatLng latlng) {
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.client_red));
        markerOption.position(latlng);
        markerOption.draggable(true);//设置Marker可拖动
        markerOption.setFlat(true);//设置marker平贴地图效果
        Marker marker = aMap.addMarker(markerOption);
        markerList.add(marker);
    }

    // 以定位坐标为中心画圆
    private void drawCircle(LatLng cen) {
        if (SharedUtil.getString(context, "company").contains("物流")) {
            options.center(cen).radius(3500.0).strokeColor(Const.STROKE_COLOR).fillColor(Const.FILL_COLOR).strokeWidth(5);
        } else if ("0".equals(SharedUtil.getString(context, "state"))) {
            options.center(cen).radius(1500.0).strokeColor(Const.STROKE_COLOR).fillColor(Const.FILL_COLOR).strokeWidth(5);
        } else {
            options.center(cen).radius(2500.0).strokeColor(Const.STROKE_COLOR).fillColor(Const.FILL_COLOR).strokeWidth(5);
        }
        //把画好的圆添加到地图
        circle = aMap.addCircle(options);
    }

    //根据获取到的围栏边界画多边形
    private void drawPolygon(GeoFence fence) {
        List<List<DPoint>> pointList = fence.getPointList();
        if (pointList == null || pointList.isEmpty()) {
            return;
        }
        for (List<DPoint> subList : pointList) {
            List<LatLng> lst = new ArrayList<LatLng>();
            PolygonOptions polygonOption = new PolygonOptions();
            for (DPoint point : subList) {
                lst.add(new LatLng(point.getLatitude(), point.getLongitude()));
                boundsBuilder.include(new LatLng(point.getLatitude(), point.getLongitude()));
            }
            polygonOption.addAll(lst);
            polygonOption.strokeColor(Const.STROKE_COLOR).fillColor(Const.FILL_COLOR).strokeWidth(5);
            aMap.addPolygon(polygonOption);
        }
    }

    /**
     * Removes every order marker from the map and empties the list; the worker marker and the
     * route markers are not in the list and stay.
     */
    private void removeMarkers() {
        if (markerList != null && markerList.size() > 0) {
            for (Marker marker : markerList) {
                marker.remove();
            }
            markerList.clear();
        }
    }


    private PopupWindow menuWindow;

    //显示底部菜单
    private void showPopwindow(View view) {
        menuWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        menuWindow.setFocusable(true);
        menuWindow.setBackgroundDrawable(new BitmapDrawable());
        menuWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                menuWindow = null;
            }
        });
    }

    private WheelView start_day, start_hour, stop_hour, stop_day;
    private int curYear;
    private int curMonth;
    private int curDate;
    private int curHour;

    private View getTimePick() {
        View view = inflater.inflate(R.layout.stop_time, null);
        start_hour = (WheelView) view.findViewById(R.id.start_hour);
        start_hour.setAdapter(new NumericWheelAdapter(0, 23));
        start_hour.setCyclic(true);
        stop_hour = (WheelView) view.findViewById(R.id.stop_hour);
        stop_hour.setAdapter(new NumericWheelAdapter(0, 23));
        stop_hour.setCyclic(true);
        Calendar c = Calendar.getInstance();
        curYear = c.get(Calendar.YEAR);
        curMonth = c.get(Calendar.MONTH) + 1;
        curDate = c.get(Calendar.DATE);
        curHour = c.get(Calendar.HOUR_OF_DAY);
        start_hour.setCurrentItem(curHour);
        stop_hour.setCurrentItem(curHour + 1);
        start_day = (WheelView) view.findViewById(R.id.start_day);
        initDay(start_day, curYear, curMonth);
        start_day.setCyclic(true);
        start_day.setCurrentItem(curDate - 1);
        stop_day = (WheelView) view.findViewById(R.id.stop_day);
        initDay(stop_day, curYear, curMonth);
        stop_day.setCyclic(true);
        stop_day.setCurrentItem(curDate - 1);
        Button bt = (Button) view.findViewById(R.id.stop_time);
        bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dStart = String.valueOf(start_day.getCurrentItem() + 1);
                dStop = String.valueOf(stop_day.getCurrentItem() + 1);

                hStart = String.valueOf(start_hour.getCurrentItem());
                hStop = String.valueOf(stop_hour.getCurrentItem());
                if (dStart.length() == 1) {
                    dStart = "0" + dStart;
                }
                if (dStop.length() == 1) {
                    dStop = "0" + dStop;
                }
                if (hStart.length() == 1) {
                    hStart = "0" + hStart;
                }
                if (hStop.length() == 1) {
                    hStop = "0" + hStop;
                }
                start_time = curYear + "-" + curMonth + "-" + dStart
                        + "- " + hStart + "-" + "00" + "-" + "00";

                stop_time = curYear + "-" + curMonth + "-" + dStop
                        + "- " + hStop + "-" + "00" + "-" + "00";
                upState(true, TimeUtils.getTime(start_time), TimeUtils.getTime(stop_time));

                Log.d("start_time", TimeUtils.getTime(start_time));
                Log.d("stop_time", TimeUtils.getTime(stop_time));
                menuWindow.dismiss();

            }
        });
        Button cancel = (Button) view.findViewById(R.id.start_time);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                menuWindow.dismiss();
            }
        });
        return view;
    }

    private String dStart;
    private String dStop;
    private String hStart;
    private String hStop;

    //更改天数
    private void initDay(WheelView day, int year, int month) {
        day.setAdapter(
                new NumericWheelAdapter(1,
                        getDay(year, month), "%02d"));
    }

    //获取某月的天数
    private int getDay(int year, int month) {
        int day = 30;
        boolean flag;
        switch (year % 4) {
            case 0:
                flag = true;
                break;
            default:
                flag = false;
                break;
        }
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                day = 31;
                break;
            case 2:
                day = flag ? 29 : 28;
                break;
            default:
                day = 30;
                break;
        }
        return day;
    }

    // 滚动监听，滚动结束时更新天数
    OnWheelScrollListener scrollListener = new OnWheelScrollListener() {

        @Override
        public void onScrollingStarted(WheelView wheel) {
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            initDay(wheel, curYear, curMonth);
        }
    };
    /**
     * Route mode. Set only in onResume for order_state "1" and cleared by stop_plan or a failed
     * ride search. While set, updateJiedanViewStatus leaves the buttons alone and fixes may start
     * a route search.
     */
    private boolean flag = false;  //是否处于路线规划中

    /**
     * Finds the order whose parsed coordinates equal the marker position exactly; this matches
     * because addmarker built each marker from the same parsed values. When several orders share a
     * position, the last one wins. A marker with no matching order returns false so the tap is not
     * consumed, though currentJiedanMarker is still updated.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        currentJiedanMarker = marker;
        //点击marker，坐标比较 取出条目
        boolean isMarker = false;
        for (int i = 0; i < orderList.size(); i++) {
            WorkOrderEntity item = orderList.get(i);
            if (marker.getPosition().latitude == Double.parseDouble(item.getLat()) && marker.getPosition().longitude == Double
                    .parseDouble(item.getLng())) {
                entity = orderList.get(i);
                isMarker = true;
            }
        }
        if (!isMarker) {
            return false;
        }
        // The layout is inflated as the dialog view and then set again as the window content after
        // show; the findViewById calls below read from that content.
        dialog = new AlertDialog.Builder(this).create();
        dialog.setView(LayoutInflater.from(this).inflate(R.layout.activity_getorder_work_window, null));
        dialog.show();
        //注意此处要放在show之后 否则会报异常
        dialog.getWindow().setContentView(R.layout.activity_getorder_work_window);
        final TextView sender_name = (TextView) dialog.findViewById(R.id.sender_name);
        final TextView txt_phone = (TextView) dialog.findViewById(R.id.txt_phone);
        final TextView order_address = (TextView) dialog.findViewById(R.id.order_address);
        final TextView btn_order_get = (TextView) dialog.findViewById(R.id.btn_order_get);
        final TextView order_message = (TextView) dialog.findViewById(R.id.order_message);
        final TextView order_stander = (TextView) dialog.findViewById(R.id.order_stander);
        final TextView order_weight = (TextView) dialog.findViewById(R.id.order_weight);
        final AutoLinearLayout ll_sw = (AutoLinearLayout) dialog.findViewById(R.id.ll_sw);

        if (entity != null) {
            // Role "0" sees the recipient and no parcel row; roles "1" and "3" see the sender, the
            // express company and the weight; other roles keep the layout's default texts but
            // still get the take button.
            if ("0".equals(SharedUtil.getString(context, "state"))) {
                order_address.setText("地址：" + entity.getAddress_recipient());
                sender_name.setText("取件人：" + entity.getName_recipient());
                txt_phone.setText(entity.getPhone_recipient());
                order_message.setText("取件信息：将会在接单后的订单列表中显示。");
                ll_sw.setVisibility(View.GONE);
            } else if ("1".equals(SharedUtil.getString(context, "state")) || "3".equals(
                    SharedUtil.getString(context, "state"))) {
                order_address.setText("地址：" + entity.getAddress_sender());
                sender_name.setText("寄件人：" + entity.getName_sender());
                order_message.setVisibility(View.GONE);
                String type = entity.getExpress_type();
                // Express codes "1" to "5" are replaced by company names; any other code is shown
                // as received.
                if (type.equals("1")) {
                    type = "顺丰快递";
                } else if (type.equals("2")) {
                    type = "三通一达";
                } else if (type.equals("3")) {
                    type = "优速快递";
                } else if (type.equals("4")) {
                    type = "德邦物流";
                } else if (type.equals("5")) {
                    type = "百世物流";
                }
                order_stander.setText("公司：" + type + " | ");
                String weight = entity.getWeight();
                // A null weight hides the row, an empty one shows an unknown weight, and a value
                // such as "2.5" is shown as 2.5 followed by the kilogram unit.
                if (TextUtils.isEmpty(weight)) {
                    if (weight == null) {
                        order_weight.setVisibility(View.GONE);
                    } else {
                        order_weight.setText("重量：未知");
                    }
                } else {
                    order_weight.setText("重量：" + entity.getWeight() + "公斤");
                }
                txt_phone.setText(entity.getPhone_sender());
            }
            btn_order_get.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The progress dialog created here is dismissed in handleMsg case 117 (or 0 when
                    // the request fails), or by getOrder when it sends none. pd must be assigned
                    // before getOrder sends the request.
                    pd = ProgressDialog.show(WorkActivity.this, "", "正在处理，请稍后……");
                    dialog.dismiss();
                    getOrder(entity.getId());
                }
            });

        }
        return true;
    }

    /**
     * Take-order progress dialog; created by the take button and dismissed by getOrder when no
     * request goes out, by case 117 on reply, or by case 0 on a failed request.
     */
    private ProgressDialog pd;
    /**
     * Order chosen by the last order-marker tap; the take button reads its id.
     */
    private WorkOrderEntity entity;

    private MarkerOptions markerOption;

    // 开始搜索路径规划方案
    public void searchRouteResult(int routeType, int mode, double lat, double lng) {
        // The route starts at the worker's last fix and ends at the given coordinates. Only
        // ROUTE_TYPE_RIDE issues a query, and other types do nothing.
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                new LatLonPoint(currentlat, currentlong), new LatLonPoint(lat, lng));
        if (routeType == ROUTE_TYPE_RIDE) {
            RouteSearch.RideRouteQuery query = new RouteSearch.RideRouteQuery(fromAndTo, mode);
            mRouteSearch.calculateRideRouteAsyn(query);//异步路径规划骑行模式查询
        }
    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {

    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {

    }

    // 骑行路线规划结果
    @Override
    public void onRideRouteSearched(RideRouteResult result, int errorCode) {
        if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    mRideRouteResult = result;
                    // Only the first path is drawn; the overlay takes its start and target from
                    // the result, not from mStartPoint and mEndPoint.
                    final RidePath ridePath = mRideRouteResult.getPaths()
                            .get(0);
                    RideRouteOverlay rideRouteOverlay = new RideRouteOverlay(
                            this, aMap, ridePath,
                            mRideRouteResult.getStartPos(),
                            mRideRouteResult.getTargetPos());
                    //清除路线图
                    rideRouteOverlay.removeFromMap();
                    rideRouteOverlay.addToMap();
                    rideRouteOverlay.zoomToSpan();
                    // 导航中不再定位，停止规划时恢复
                    mlocationClient.stopLocation();
                } else if (result != null && result.getPaths() == null) {
                    ToastUtil.showMessages(context, "对不起，没有搜索到相关数据");
                    if (flag) {
                        flag = false;
                        mlocationClient.startLocation();
                        stop_plan.setVisibility(View.GONE);
                        if ("1".equals(SharedUtil.getString(context, "worker_state"))) {
                            stop_work.setVisibility(View.GONE);
                            start_work.setVisibility(View.VISIBLE);
                            txt_is_work.setText("接单中…");
                        } else if ("0".equals(SharedUtil.getString(context, "worker_state"))) {
                            start_work.setVisibility(View.GONE);
                            stop_work.setVisibility(View.VISIBLE);
                            txt_is_work.setText("暂停接单中…");
                        }
                    }
                }
            } else {
                ToastUtil.showMessages(context, "对不起，没有搜索到相关数据");
                if (flag) {
                    flag = false;
                    mlocationClient.startLocation();
                    stop_plan.setVisibility(View.GONE);
                    if ("1".equals(SharedUtil.getString(context, "worker_state"))) {
                        stop_work.setVisibility(View.GONE);
                        start_work.setVisibility(View.VISIBLE);
                        txt_is_work.setText("接单中…");
                    } else if ("0".equals(SharedUtil.getString(context, "worker_state"))) {
                        start_work.setVisibility(View.GONE);
                        stop_work.setVisibility(View.VISIBLE);
                        txt_is_work.setText("暂停接单中…");
                    }
                }
            }
        } else {
            ToastUtil.showMessages(context, "对不起，没有搜索到相关数据");
            if (flag) {
                flag = false;
                mlocationClient.startLocation();
                stop_plan.setVisibility(View.GONE);
                if ("1".equals(SharedUtil.getString(context, "worker_state"))) {
                    stop_work.setVisibility(View.GONE);
                    start_work.setVisibility(View.VISIBLE);
                    txt_is_work.setText("接单中…");
                } else if ("0".equals(SharedUtil.getString(context, "worker_state"))) {
                    start_work.setVisibility(View.GONE);
                    stop_work.setVisibility(View.VISIBLE);
                    txt_is_work.setText("暂停接单中…");
                }
            }
        }
    }

    /**
     * 判断是否登录
     */
    private void isLogin() {
        if (NetWorkUtils.isNetworkAvailable(context)) {
            //是否登录接口
            String urlLogin = getResources().getString(R.string.biandi_isLogined_url);
            String timeDate = TimeUtils.TimeData();
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("time", timeDate);
            try {

                byte[] encryUser = AESFive.encrypt(JSONObject.toJSONString(map), SharedUtil.getString(
                        context, "careteAesKey"));
                aesPostData = Base64.encode(encryUser);

                if (aesPostData == null || "".equals(aesPostData)) {
                    byte[] encryUser1 = AESUtil.encrypt(JSONObject.toJSONString(map).getBytes(), SharedUtil.getString(
                            context, "careteAesKey"));
                    aesPostData = Base64.encode(encryUser1);
                }
                TCParameters param = new TCParameters();
                Log.i("encrypFinalUser", "encrypFinalUser" + JSONObject.toJSONString(map));
                param.add("aes", aesPostData);
                param.add("verApp", "1.0");
                param.add("app", "com.caocaod.work");
                param.add("platform", "Android");
                param.add(SharedUtil
                        .getString(context, "token"), SharedUtil
                        .getString(context, "tokenValues"));
                getData(176, urlLogin, param, "POST");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ToastUtil.showMessages(context, "请连接网络");
        }
    }

    /**
     * Decodes the login reply. Inner result 1 copies the profile (price, verify, role, worker
     * state, disable flag and more) into preferences, marks the worker logged in, redraws the
     * buttons, shows status toasts, may prompt for a deposit and re-picks the panel; inner result
     * 0 only marks the worker logged out.
     */
    private void isLoginJson(String json) {
        BaseEntity baseEntity = GsonUtils.json2bean(json, BaseEntity.class);
        try {
            if (baseEntity != null && baseEntity.getResult() == 1) {
                String json1 = baseEntity.getAes();
                byte[] jsonByte = AESFive.decrypt(Base64.decode(json1), SharedUtil
                        .getString(context, "careteAesKey"));
                isLoginedEntity = GsonUtils.json2bean(new String(jsonByte, "UTF-8").trim(),
                        IsLoginedEntity.class);
                Log.i("BaseActivity", "*****************2验证是否登录isLoginJson");
                if (isLoginedEntity != null) {
                    SharedUtil.setString(context, "token", isLoginedEntity.getCookie().getName());
                    SharedUtil
                            .setString(context, "tokenValues", isLoginedEntity.getCookie().getToken());
                    if (isLoginedEntity
                            .getResult() == 1) {
                        // These writes come first because updateJiedanViewStatus and the panel
                        // choice below read the values just stored.
                        SharedUtil
                                .setString(context, "kdArray", isLoginedEntity.getKd().toString());
                        SharedUtil.setString(context, "price", isLoginedEntity.getPrice());
                        SharedUtil
                                .setString(context, "alipay", isLoginedEntity.getAlipay());
                        SharedUtil.setString(context, "verify", isLoginedEntity.getVerify());
                        SharedUtil.setString(context, "state", isLoginedEntity.getType());
                        SharedUtil.setBoolean(context, "islogined", true);
                        SharedUtil
                                .setString(context, "head_photo", isLoginedEntity
                                        .getHead_oss());
                        SharedUtil
                                .setString(context, "worker_state", isLoginedEntity
                                        .getWorker_state());
                        SharedUtil.setString(context, "disable", isLoginedEntity.getDisable());
                        //判断工作状态并更改图标
                        updateJiedanViewStatus();
                        // The toasts are chosen from the reply itself, while the deposit prompt
                        // for verify "3" checks the price just stored.
                        if (isLoginedEntity
                                .getWorker_state()
                                .equals("0")) {
                            ToastUtil.showToast(context, "亲，您当前处于暂停接单状态，请及时开启接单哦！");
                        }
                        if (isLoginedEntity
                                .getVerify()
                                .equals("1")) {
                            ToastUtil.showToast(context, "身份正在认证中，请您耐心等待哦！");
                        } else if (isLoginedEntity
                                .getVerify().equals("")) {
                            ToastUtil.showToast(context, "亲，您还没有认证身份，请赶快认证吧！");
                        } else if (isLoginedEntity
                                .getVerify()
                                .equals("3")) {
                            //此处判断是否交了押金
                            if (TextUtils.equals("", SharedUtil.getString(context, "price")) || SharedUtil.getString(context, "price") == null || TextUtils.equals("0.00", SharedUtil.getString(context, "price"))) {
                                jiaYajinTankuang();
                            }
                        } else if (isLoginedEntity
                                .getVerify()
                                .equals("4")) {
                            ToastUtil.showToast(context, "正在退押金中，当前账户已冻结，无法接单！");
                            // The frozen and disabled labels overwrite the status text set by
                            // updateJiedanViewStatus above; disable is tested last, so its label
                            // wins when both apply.
                            txt_is_work.setText("冻结中…");
                        }
                        if (isLoginedEntity
                                .getDisable()
                                .equals("1")) {
                            ToastUtil.showToast(context, "当前账户已禁用，无法接单！");
                            txt_is_work.setText("禁用中…");
                        }

                        if ("3".equals(SharedUtil.getString(context, "verify")) || "4".equals(SharedUtil.getString(context, "verify"))) {
                            if (!TextUtils.equals("", SharedUtil.getString(context, "price")) && SharedUtil.getString(context, "price") != null && !TextUtils.equals("0.00", SharedUtil.getString(context, "price"))) {
                                curHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                                if (curHour > -1) {
                                    if (curHour < 25) {
                                        ll_no_work.setVisibility(View.GONE);
                                        ll_no_verify.setVisibility(View.GONE);
                                        ll_map.setVisibility(View.VISIBLE);
                                    } else {
                                        ll_map.setVisibility(View.GONE);
                                        ll_no_verify.setVisibility(View.GONE);
                                        ll_no_work.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    ll_map.setVisibility(View.GONE);
                                    ll_no_verify.setVisibility(View.GONE);
                                    ll_no_work.setVisibility(View.VISIBLE);
                                }

                            } else {
                                ll_map.setVisibility(View.GONE);
                                ll_no_work.setVisibility(View.GONE);
                                ll_no_verify.setVisibility(View.VISIBLE);
                            }

                        } else {
                            ll_map.setVisibility(View.GONE);
                            ll_no_work.setVisibility(View.GONE);
                            ll_no_verify.setVisibility(View.VISIBLE);
                        }
                    } else if (isLoginedEntity.getResult() == 0) {
                        // Only the logged-in flag changes; the other cached profile values stay
                        // until the next successful check.
                        SharedUtil.setBoolean(context, "islogined", false);
                    }

                }
            } else if (baseEntity != null && baseEntity.getResult() == 0) {
                NetWorkUtils.showMessage(context, baseEntity.getMsg());
            } else if (baseEntity != null && baseEntity.getResult() == -10 && TextUtils.isEmpty(careteAesKey)) {
                careteAesKey = RSAUtils.getUUID();
                for (int i = 0; i <= 3; i++) {
                    GetKetUtils.getKey(this, careteAesKey);
                }
            }
        } catch (Exception e) {
            Log.i("BaseActivity", "*****************抛出异常=" + e);
            e.printStackTrace();
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {

    }

    /**
     * No custom info-window view or contents view is supplied for any marker.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {

    }


}
