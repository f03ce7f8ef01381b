/*
 * Runs the settings screen: taps open other screens, log the user out, or bind a zfb account
 * entered in a dialog. Each of the three requests (logout, binding check, bind) encrypts a small
 * JSON body with the AES key saved under the "careteAesKey" preference, sends it with the saved
 * token pair, and tags it with a code that getData later hands back to handleMsg. handleMsg
 * Base64-decodes and decrypts each reply with that same saved key and writes the returned cookie
 * name and value back to preferences. A -10 result starts a key exchange through GetKetUtils, and
 * its reply, tagged TAG_MY_KEY, saves a new key and token. setOperation starts the binding check,
 * so the cached account shown by init is compared against the server's copy.
 */
package com.solvenex.worker.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.solvenex.worker.utils.NetWorkUtils;
import com.solvenex.worker.utils.ProgressDialogUtil;
import com.solvenex.worker.utils.RSAUtils;
import com.solvenex.worker.utils.SharedUtil;
import com.solvenex.worker.utils.TCParameters;
import com.solvenex.worker.utils.TimeUtils;
import com.solvenex.worker.utils.ToastUtil;
import com.umeng.socialize.Config;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zhy.autolayout.AutoLinearLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * Function:设置
 *
 */
public class SetActivity extends BaseActivity implements View.OnClickListener {

    private AutoLinearLayout ll_set_service, ll_set_business, ll_set_update_password, ll_set_bind_wx, ll_set_bind_zfb;
    private TextView txt_set_logout, txt_set_wx, txt_set_zfb;
    private ImageView img_set_back;
    /**
     * Key made for a key exchange that is still pending; it is empty when none is pending.
     * Requests never use it: they read the saved "careteAesKey" preference, which the TAG_MY_KEY
     * branch overwrites with this value only when the exchange succeeds.
     */
    private String careteAesKey;
    private Context context;
    /**
     * Encrypted body shared by logout, isBindZFB and bindZFB, overwritten on each call, so it only
     * holds the most recent request's payload.
     */
    private String aesPostData;
    /**
     * Parsed reply for both the logout (410) and bind (421) branches; each reply replaces the
     * value left by the other.
     */
    private IsLoginedEntity checkEntity = null;
    private IsLoginedEntity zfbBindEntity = null;
    /**
     * Account typed into the dialog, kept here so the 421 branch can save and show it on success,
     * since that branch does not read an account from the reply.
     */
    private String zfbAccount = "";
    /**
     * Page address for the business row, chosen from the "state" preference in onClick.
     */
    private String url;
    private String TAG = getClass().getSimpleName();

    /**
     * Dispatches server replies by msg.what, reading the raw JSON from the "json" bundle key. For
     * codes 410, 421 and 456, a result of 1 means the useful payload is Base64 AES text under
     * "aes"; 0 shows the server message; -10 starts a key exchange; any other result, or JSON that
     * fails to parse, is ignored.
     */
    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case TagConfig.TAG_MY_KEY:
                // Key-exchange reply. It is decrypted with the pending careteAesKey field, not the
                // saved preference, because the new key has not been saved yet.
                AesEntity aEntity = GsonUtils.json2bean(msg.getData().getString("json"), AesEntity.class);
                try {
                    if (aEntity != null && aEntity.getResult() == 1) {
                        String json = aEntity.getAes();
                        byte[] plainText = null;
                        plainText = AESFive.decrypt(Base64.decode(json), careteAesKey);
                        AesTokenEntity atEntity = GsonUtils.json2bean(new String(plainText, "UTF-8").trim(), AesTokenEntity.class);
                        if (atEntity != null && atEntity.getResult() == 1) {
                            // The token pair is written first and the key last, so the new key is
                            // saved only with a result of 1. On other results the cookie is still
                            // stored, but requests keep the old saved key.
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
                }
                // The exchange is over, so a later -10 starts a new one.
                careteAesKey = null;
                break;
            // Reply to the logout request from logout. Any cookie in the reply is stored even
            // when the result is not 1.
            case 410:
                // The dialog opened in onClick is dismissed before parsing, so it closes whatever
                // the result, including -10 and parse failures.
                ProgressDialogUtil.dissmissProgressDialog();
                BaseEntity baseEntity1 = GsonUtils.json2bean(msg.getData().getString("json"), BaseEntity.class);
                Log.i("无奈22", msg.getData().getString("json"));
                if (baseEntity1 != null && baseEntity1.getResult() == 1) {
                    String json = baseEntity1.getAes();
                    byte[] plainText = null;
                    try {
                        // Uses the saved key, which is the same key logout encrypted with.
                        plainText = AESFive.decrypt(Base64.decode(json), SharedUtil.getString(context, "careteAesKey"));
                        //换行过滤
                        checkEntity = GsonUtils.json2bean(AESFive.filter(new String(plainText, "UTF-8").trim()), IsLoginedEntity.class);
                        if (checkEntity != null) {
                            // Cookie and head_photo are updated on any parsed reply, before the
                            // result is checked.
                            SharedUtil.setString(context, "token", checkEntity.getCookie().getName());
                            SharedUtil.setString(context, "tokenValues", checkEntity.getCookie().getToken());
                            SharedUtil.setString(context, "head_photo", "");
                            if (checkEntity.getResult() == 1) {
                                // On success the login flag is cleared and LoginActivity opens;
                                // finish removes this screen, so Back cannot return to settings.
                                SharedUtil.setBoolean(context, "islogined", false);
                                startActivity(new Intent(context, LoginActivity.class));
                                overridePendingTransition(0, 0);
                                finish();
                            } else {
                                ToastUtil.showMessages(context, checkEntity.getMsg());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (baseEntity1 != null && baseEntity1.getResult() == 0) {
                    NetWorkUtils.showMessage(context, baseEntity1.getMsg());
                } else if (baseEntity1 != null && baseEntity1.getResult() == -10) {
                    // A new key is made only while no key exchange is pending. The loop calls
                    // getKey four times (i from 0 to 3) with that same key. The request that got
                    // -10 is not resent here.
                    if (TextUtils.isEmpty(careteAesKey)) {
                        careteAesKey = RSAUtils.getUUID();
                        for (int i = 0; i <= 3; i++) {
                            GetKetUtils.getKey(this, careteAesKey);
                        }
                    }
                }
                break;
            // Reply to bindZFB; it follows the same 1/0/-10 pattern as the logout branch, without
            // the progress dialog.
            case 421:
                BaseEntity baseEntity = GsonUtils.json2bean(msg.getData().getString("json"), BaseEntity.class);
                Log.i("无奈22", msg.getData().getString("json"));
                if (baseEntity != null && baseEntity.getResult() == 1) {
                    String json = baseEntity.getAes();
                    byte[] plainText = null;
                    try {
                        plainText = AESFive.decrypt(Base64.decode(json), SharedUtil.getString(context, "careteAesKey"));
                        //换行过滤
                        checkEntity = GsonUtils.json2bean(AESFive.filter(new String(plainText, "UTF-8").trim()), IsLoginedEntity.class);
                        if (checkEntity != null) {
                            SharedUtil.setString(context, "token", checkEntity.getCookie().getName());
                            SharedUtil.setString(context, "tokenValues", checkEntity.getCookie().getToken());
                            if (checkEntity.getResult() == 1) {
                                // Saves the account typed in the dialog, which changes which
                                // dialog the zfb row opens next, from the entry one to the bound
                                // one.
                                SharedUtil.setString(context, "alipay", zfbAccount);
                                txt_set_zfb.setText(zfbAccount);
                                ToastUtil.showMessages(context, "支付宝绑定成功");
                            } else {
                                ToastUtil.showMessages(context, checkEntity.getMsg());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (baseEntity != null && baseEntity.getResult() == 0) {
                    NetWorkUtils.showMessage(context, baseEntity.getMsg());
                } else if (baseEntity != null && baseEntity.getResult() == -10) {
                    if (TextUtils.isEmpty(careteAesKey)) {
                        careteAesKey = RSAUtils.getUUID();
                        for (int i = 0; i <= 3; i++) {
                            GetKetUtils.getKey(this, careteAesKey);
                        }
                    }
                }
                break;
            // Reply to isBindZFB, the binding check started by setOperation.
            case 456:
                BaseEntity baseEntity2 = GsonUtils.json2bean(msg.getData().getString("json"), BaseEntity.class);
                Log.i("无奈22", msg.getData().getString("json"));
                if (baseEntity2 != null && baseEntity2.getResult() == 1) {
                    String json = baseEntity2.getAes();
                    byte[] plainText = null;
                    try {
                        plainText = AESFive.decrypt(Base64.decode(json), SharedUtil.getString(context, "careteAesKey"));
                        //换行过滤
                        zfbBindEntity = GsonUtils.json2bean(AESFive.filter(new String(plainText, "UTF-8").trim()), IsLoginedEntity.class);
                        if (zfbBindEntity != null) {
                            SharedUtil.setString(context, "token", zfbBindEntity.getCookie().getName());
                            SharedUtil.setString(context, "tokenValues", zfbBindEntity.getCookie().getToken());
                            if (zfbBindEntity.getResult() == 1) {
                                // A non-empty account from the server replaces the cached one and
                                // the label. An empty or null one clears the preference, so the
                                // next tap on the zfb row opens the entry dialog.
                                if (zfbBindEntity.getAlipay() != null && !TextUtils.equals("", zfbBindEntity.getAlipay())) {
                                    SharedUtil.setString(context, "alipay", zfbBindEntity.getAlipay());
                                    txt_set_zfb.setText(zfbBindEntity.getAlipay());
                                } else {
                                    SharedUtil.setString(context, "alipay", "");
                                }
                            } else {
                                ToastUtil.showMessages(context, zfbBindEntity.getMsg());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (baseEntity2 != null && baseEntity2.getResult() == 0) {
                    NetWorkUtils.showMessage(context, baseEntity2.getMsg());
                } else if (baseEntity2 != null && baseEntity2.getResult() == -10) {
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
    protected void setView() {
        setContentView(R.layout.activity_set);
        // Later code uses context for preferences, toasts and intents, so it must be set before
        // those calls run.
        context = this;
        //第三方登陆
        UMShareAPI.get(this);
        Config.DEBUG = true;
    }

    @Override
    protected void setDate() {

    }

    @Override
    protected void init(Bundle savedInstanceState) {
        img_set_back = (ImageView) findViewById(R.id.img_set_back);
        img_set_back.setOnClickListener(this);
        ll_set_service = (AutoLinearLayout) findViewById(R.id.ll_set_service);
        ll_set_service.setOnClickListener(this);
        ll_set_business = (AutoLinearLayout) findViewById(R.id.ll_set_business);
        ll_set_business.setOnClickListener(this);
        ll_set_update_password = (AutoLinearLayout) findViewById(R.id.ll_set_update_password);
        ll_set_update_password.setOnClickListener(this);
        ll_set_bind_wx = (AutoLinearLayout) findViewById(R.id.ll_set_bind_wx);
        ll_set_bind_wx.setOnClickListener(this);
        ll_set_bind_zfb = (AutoLinearLayout) findViewById(R.id.ll_set_bind_zfb);
        ll_set_bind_zfb.setOnClickListener(this);
        txt_set_logout = (TextView) findViewById(R.id.txt_set_logout);
        txt_set_logout.setOnClickListener(this);
        txt_set_wx = (TextView) findViewById(R.id.txt_set_wx);
        txt_set_zfb = (TextView) findViewById(R.id.txt_set_zfb);
        // Shows the cached account at once; the binding check may replace it when its reply
        // arrives.
        if (SharedUtil.getString(context, "alipay") != null && !TextUtils.equals("", SharedUtil.getString(context, "alipay"))) {
            txt_set_zfb.setText(SharedUtil.getString(context, "alipay"));
        }
    }

    @Override
    protected void setOperation() {
        // The only request sent without user action: it refreshes the binding state for the zfb
        // row.
        isBindZFB();
    }

    @Override
    protected void onPause() {
        // Passing 0 for both animations turns off the transition as this screen pauses, matching
        // the other screen changes here.
        overridePendingTransition(0, 0);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_set_back:
                finish();
                break;
            case R.id.txt_set_logout:
                // isFastDoubleClick, keyed by the view id, drops quick repeat taps, so one tap
                // sends one logout. The progress dialog opened here is closed by the 410 branch,
                // or by logout when there is no network.
                if (!ButtonUtils.isFastDoubleClick(R.id.txt_set_logout)) {
                    ProgressDialogUtil.showProgressDialogWithStatus(context, "正在退出");
                    logout();
                }
                break;
            case R.id.ll_set_update_password:
                startActivity(new Intent(context, UpdatePasswordActivity.class));
                overridePendingTransition(0, 0);
                break;
            case R.id.ll_set_bind_wx:
                ToastUtil.showMessages(context, "正在开发中，请耐心等候");
                break;
            case R.id.ll_set_bind_zfb:
                // No saved account (null or empty) opens the entry dialog. Otherwise a dialog
                // shows the bound account next to a field for a new one. Both dialogs send the
                // trimmed text through bindZFB.
                if (SharedUtil.getString(context, "alipay") == null || TextUtils.equals("", SharedUtil.getString(context, "alipay"))) {
                    View view = LayoutInflater.from(context).inflate(R.layout.zfb_dialog, null);
                    final EditText txt_zfb_dialog = (EditText) view.findViewById(R.id.edt_zfb_dialog);
                    new AlertDialog.Builder(context).setView(view).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // zfbAccount is set before the throttle and empty checks, so it holds
                            // the latest trimmed text even when no request is sent.
                            zfbAccount = txt_zfb_dialog.getText().toString().trim();
                            if (!ButtonUtils.isFastDoubleClick(R.id.my_img_head)) {
                                if (TextUtils.isEmpty(txt_zfb_dialog.getText().toString().trim())) {
                                    ToastUtil.showMessages(context, "请输入支付宝账号");
                                } else {
                                    bindZFB(zfbAccount);
                                }
                            }
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                } else {
                    // Layout for an already bound account: txt_zfb_bind shows the saved account
                    // and edt_zfb_check takes the new one.
                    View view = LayoutInflater.from(context).inflate(R.layout.zfb_dialog_bind, null);
                    final EditText txt_zfb_dialog = (EditText) view.findViewById(R.id.edt_zfb_check);
                    TextView txt_zfb_bind = (TextView) view.findViewById(R.id.txt_zfb_bind);
                    txt_zfb_bind.setText(SharedUtil.getString(context, "alipay"));
                    new AlertDialog.Builder(context).setView(view).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            zfbAccount = txt_zfb_dialog.getText().toString().trim();
                            if (!ButtonUtils.isFastDoubleClick(R.id.my_img_head)) {
                                if (TextUtils.isEmpty(txt_zfb_dialog.getText().toString().trim())) {
                                    ToastUtil.showMessages(context, "请输入支付宝账号");
                                } else {
                                    bindZFB(zfbAccount);
                                }
                            }
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                }
                break;
            case R.id.ll_set_service:
                startActivity(new Intent(context, ServiceActivity.class));
                overridePendingTransition(0, 0);
                break;
            case R.id.ll_set_business:
                // Only the exact value "0" picks the first page; any other value, including a
                // missing preference, picks the second.
                if ("0".equals(SharedUtil.getString(context, "state"))) {
                    url = "http://s.worker-portal.example/work/bpost/dqy";
                } else {
                    url = "http://s.worker-portal.example/work/bpost/yjy";
                }
                // WebViewActivity gets the page address under "url" and a fixed heading under
                // "title".
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", "业务须知");
                startActivity(intent);
        }
    }

    /**
     * 退出
     */
    private void logout() {
        //检查网络
        if (NetWorkUtils.isNetworkAvailable(context)) {
            // The body is {"time": current time}, encrypted with AESFive using the saved key and
            // then Base64 encoded.
            String urlLogin = getResources().getString(R.string.biandi_logout_url);
            String timeDate = TimeUtils.TimeData();
            Map<String, Object> map = new HashMap<>();
            map.put("time", timeDate);
            //加密
            byte[] encryUser = null;
            try {
                encryUser = AESFive.encrypt(JSONObject.toJSONString(map), SharedUtil.getString(context, "careteAesKey"));
                aesPostData = Base64.encode(encryUser);
                // If AESFive gives a null or empty result, the same JSON is encrypted again with
                // AESUtil, using the same key.
                if (aesPostData == null || "".equals(aesPostData)) {
                    encryUser = AESUtil.encrypt(JSONObject.toJSONString(map).getBytes(), SharedUtil.getString(context, "careteAesKey"));
                    aesPostData = Base64.encode(encryUser);
                }
                TCParameters param = new TCParameters();
                param.add("aes", aesPostData);
                param.add("verApp", "1.0");
                param.add("app", "com.solvenex.worker");
                param.add("platform", "Android");
                // The parameter name is the saved cookie name from "token" and its value is
                // "tokenValues", so each request carries whatever cookie the last reply stored.
                param.add(SharedUtil.getString(context, "token"), SharedUtil.getString(context, "tokenValues"));
                // Code 410 sends the reply to the logout branch of handleMsg.
                this.getData(410, urlLogin, param, "POST");
            } catch (Exception e) {
                // An exception here stops the request from being sent, so the 410 branch never
                // runs for this tap.
                e.printStackTrace();
            }
        } else {
            // No reply will come, so the dialog opened in onClick has to be closed here.
            ProgressDialogUtil.dissmissProgressDialog();
            ToastUtil.showMessages(context, "请连接网络");
        }
    }

    /**
     * 检查是否绑定支付宝
     */
    private void isBindZFB() {
        //检查网络
        if (NetWorkUtils.isNetworkAvailable(context)) {
            // Same envelope as logout, with only "time" in the body. The reply is handled under
            // code 456.
            String urlLogin = getResources().getString(R.string.biandi_isBind_url);
            // The time stamp goes into the encrypted body with each request.
            String timeDate = TimeUtils.TimeData();
            Map<String, Object> map = new HashMap<>();
            map.put("time", timeDate);
            //加密
            byte[] encryUser = null;
            try {
                encryUser = AESFive.encrypt(JSONObject.toJSONString(map), SharedUtil.getString(context, "careteAesKey"));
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
                // Code 456 picks the binding-check branch of handleMsg.
                this.getData(456, urlLogin, param, "POST");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // No progress dialog is opened for this request, so only the toast is shown.
            ToastUtil.showMessages(context, "请连接网络");
        }
    }

    /**
     * 绑定支付宝
     *
     * @param zfb
     */
    private void bindZFB(String zfb) {
        //检查网络
        if (NetWorkUtils.isNetworkAvailable(context)) {
            // Same envelope as logout, with the account added to the body under "alipay". The
            // reply is handled under code 421.
            String urlLogin = getResources().getString(R.string.biandi_bindAlipay_url);
            // Same time field as the other two requests, next to the account key.
            String timeDate = TimeUtils.TimeData();
            Map<String, Object> map = new HashMap<>();
            map.put("alipay", zfb);
            map.put("time", timeDate);
            //加密
            byte[] encryUser = null;
            try {
                encryUser = AESFive.encrypt(JSONObject.toJSONString(map), SharedUtil.getString(context, "careteAesKey"));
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
                // Sent with the same token parameter as the other two requests, so a -10 reply
                // here also starts a key exchange.
                this.getData(421, urlLogin, param, "POST");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // zfbAccount has already been set from the dialog, but it is saved only when a 421
            // reply reports success.
            ToastUtil.showMessages(context, "请连接网络");
        }
    }

    /**
     * 微信登陆
     *
     * @param view
     */
    public void weiXinLogin(View view) {
        // The View parameter gives this the form of an XML onClick handler; it starts
        // authorization for the WEIXIN platform.
        authorization(SHARE_MEDIA.WEIXIN);
    }

    private void authorization(SHARE_MEDIA share_media) {
        // getPlatformInfo reports back through the listener below; onActivityResult passes the
        // platform's result on to UMShareAPI.
        UMShareAPI.get(this).getPlatformInfo(this, share_media,
                new UMAuthListener() {

                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                        Log.d(TAG, "onStart 授权开始");
                    }

                    @Override
                    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                        Log.d(TAG, "onComplete 授权完成");
                        // authorization complete
                        String uid = map.get("uid");//第三方平台的用户身份标识
                        String openid = map.get("openid");
                        String unionid = map.get("unionid");//第三方平台的用户统一身份标识
                        String accessToken = map.get("access_token");
                        String refreshToken = map.get("refresh_token");//用于刷新access_token
                        String expiresIn = map.get("expires_in");
                        String name = map.get("name");
                        String gender = map.get("gender");
                        String iconUrl = map.get("iconurl");
                        Log.d("微信授权", map.keySet().toString());
                        // Shows the whole returned map, followed by a short toast with name,
                        // gender and openid.
                        ToastUtil.showMessages(context, map.toString());
                        Toast.makeText(getApplicationContext(), "name=" + name + ",gender=" + gender + "openid=" + openid,
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                        // Only logged; the user sees nothing when authorization fails or is
                        // cancelled.
                        Log.d(TAG, "onError 授权失败");
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media, int i) {
                        Log.d(TAG, "onCancel 授权取消");
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result to UMShareAPI so that the listener set up in authorization can be
        // called.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        Log.d("weixin回调", "data" + (data != null ? data.getData() : null));
    }
}
