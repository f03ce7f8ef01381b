/*
 * Shows the referral share screen. On start it posts a timestamp, encrypted with the AES key kept
 * in shared preferences, to the share URL, then fills in the success count and award from the
 * decrypted reply. Its buttons hand a web link to the share SDK for WeChat, WeChat Moments or QQ.
 * Replies arrive in handleMsg, keyed by message.what: 532 for the share request and
 * TagConfig.TAG_MY_KEY for a key exchange. When the server answers -10, a fresh key is generated
 * and sent through GetKetUtils, and the key and the returned token pair are written to
 * preferences, where getShare and the 532 branch read them.
 */
package com.solvenex.worker.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.solvenex.worker.R;
import com.solvenex.worker.base.BaseEntity;
import com.solvenex.worker.base.BaseWelcomeActivity;
import com.solvenex.worker.config.TagConfig;
import com.solvenex.worker.entity.AesEntity;
import com.solvenex.worker.entity.AesTokenEntity;
import com.solvenex.worker.entity.IsLoginedEntity;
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
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.HashMap;
import java.util.Map;

public class ShareActivity extends BaseWelcomeActivity implements View.OnClickListener{
    private ImageView img_share_scan_QR;
    private ImageView img_share_wx;
    private ImageView img_share_round;
    private ImageView img_share_qq;
    private ImageView img_share_back;
    private Context context;

    /**
     * Key generated locally when the server answers -10, and empty until then, so the -10 branch
     * creates at most one key per activity instance; the key-reply branch decrypts with this field
     * because preferences receive the key only after that reply succeeds.
     */
    private String careteAesKey;
    /**
     * Decrypted payload of the last successful share reply, parsed from the aes field of the outer
     * envelope.
     */
    private IsLoginedEntity contentEntity;

    private TextView txt_share_success_person;
    private TextView txt_share_award;
    /**
     * Base64 text of the encrypted request body built in getShare and sent as the "aes" parameter.
     */
    private String aesPostData;

    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case 532:
                BaseEntity baseEntity = GsonUtils.json2bean(msg.getData().getString("json"), BaseEntity.class);
                Log.i("无奈22", msg.getData().getString("json"));
                // Result 1 means the outer envelope carries an encrypted payload in its aes field;
                // results 0 and -10 carry only a message or a request for a new key.
                if (baseEntity != null && baseEntity.getResult() == 1) {
                    String json = baseEntity.getAes();
                    try {
                        // Decrypts with the key stored in preferences, the same one getShare
                        // encrypted the request with, not with the in-memory careteAesKey field.
                        byte[] jsonByte = AESFive.decrypt(Base64.decode(json),SharedUtil.getString(context, "careteAesKey"));
                        contentEntity = GsonUtils.json2bean(AESFive.filter(new String(jsonByte,"UTF-8")
                                .trim()), IsLoginedEntity.class);
                        if (contentEntity != null) {
                            // Each reply carries a token pair; storing it here lets the next
                            // request send the current pair, with the token name as the parameter
                            // name.
                            SharedUtil.setString(context,"token", contentEntity.getCookie().getName());
                            SharedUtil.setString(context,"tokenValues", contentEntity.getCookie().getToken());

                            if (contentEntity.getResult() == 1) {
                                // The count and the amount are shown with a unit suffix appended,
                                // so a num of 5 displays as 5 followed by the suffix.
                                txt_share_success_person.setText(contentEntity.getNum()+"人");
                                txt_share_award.setText(contentEntity.getPrice()+"元");

                            } else {
                                ToastUtil.showMessages(context, contentEntity.getMsg());
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                } else if (baseEntity != null && baseEntity.getResult() == 0) {
                    NetWorkUtils.showMessage(context, baseEntity.getMsg());
                } else if (baseEntity != null && baseEntity.getResult() == -10 &&
                        TextUtils.isEmpty(careteAesKey)){
                    // A -10 result with no local key yet starts a key exchange: a new key from
                    // RSAUtils.getUUID is sent by calling getKey four times (i runs from 0 to 3),
                    // and each reply lands in the TAG_MY_KEY branch. Other results, including -10
                    // once a key exists, fall through with no action.
                    careteAesKey = RSAUtils.getUUID();
                    for (int i = 0; i <= 3; i++) {
                        GetKetUtils.getKey(this, careteAesKey);
                    }                }
                break;
            // Reply to the key exchange; its aes field is decrypted with careteAesKey, the key
            // just sent, and holds a token pair.
            case TagConfig.TAG_MY_KEY:
                AesEntity aEntity=GsonUtils.json2bean(msg.getData().getString("json"),AesEntity.class);

                try {
                    if (aEntity.getResult() == 1&&aEntity!=null) {
                        String json = aEntity.getAes();
                        byte[] jsonByte = AESFive.decrypt(Base64.decode(json), careteAesKey);//解密公共key
                        AesTokenEntity atEntity=GsonUtils.json2bean(new String(jsonByte, "UTF-8").trim(),AesTokenEntity.class);
                    // The new key is written to preferences only on success, so that getShare and
                    // the 532 branch use it afterwards; on failure the message is shown but the
                    // returned token pair is still stored.
                    if (atEntity.getResult()==1&&atEntity!=null){
                        SharedUtil.setString(context,"token",atEntity.cookie.name);
                        SharedUtil.setString(context,"tokenValues",atEntity.cookie.token);
                        SharedUtil.setString(context,"careteAesKey",careteAesKey);
                    }else{
                        NetWorkUtils.showMessage(context,atEntity.getMsg());
                        SharedUtil.setString(context,"token",atEntity.cookie.name);
                        SharedUtil.setString(context,"tokenValues",atEntity.cookie.token);

                    }
                    } else if (aEntity.getResult() == 0) {
                        NetWorkUtils.showMessage(context, aEntity.getMsg());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void setView() {
        //全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_share);
        context=this;
        // Obtains the share SDK instance for this activity; onDestroy releases it.
        UMShareAPI.get(this);
        //开启debug模式，方便定位错误
        Config.DEBUG = true;
    }

    @Override
    protected void setDate() {

    }

    @Override
    protected void init(Bundle savedInstanceState) {
        img_share_back=(ImageView)findViewById(R.id.img_share_back);
        img_share_back.setOnClickListener(this);
        img_share_scan_QR=(ImageView)findViewById(R.id.img_share_scan_QR);

        img_share_wx=(ImageView)findViewById(R.id.img_share_wx);
        img_share_wx.setOnClickListener(this);

        img_share_round=(ImageView)findViewById(R.id.img_share_round);
        img_share_round.setOnClickListener(this);
        img_share_qq=(ImageView)findViewById(R.id.img_share_qq);
        img_share_qq.setOnClickListener(this);
        txt_share_success_person=(TextView)findViewById(R.id.txt_share_success_person);
        txt_share_award=(TextView)findViewById(R.id.txt_share_award);
    }

    @Override
    protected void setOperation() {

        // Sends the share statistics request; its reply is handled by the 532 branch of handleMsg.
        getShare();
    }

    /**
     * Builds the body {"time": timestamp}, encrypts it with the stored AES key, Base64-encodes it
     * and posts it with fixed app parameters and the current token pair. With no network it shows
     * only a toast, and any exception during encryption is printed and no request is sent.
     */
    private void getShare() {
        if (NetWorkUtils.isNetworkAvailable(context)) {
            String urlLogin=getResources().getString(R.string.biandi_share_url);
            Map<String,Object> map= new HashMap<String,Object>();
            String timeDate=TimeUtils.TimeData();
            map.put("time",timeDate);
            try{
                byte[] encryUser= AESFive.encrypt(JSONObject.toJSONString(map),
                        SharedUtil.getString(context, "careteAesKey"));
                aesPostData=Base64.encode(encryUser);
                // If AESFive yields an empty or null result, AESUtil encrypts the same JSON bytes
                // with the same stored key as a second attempt.
                if (aesPostData==null||"".equals(aesPostData)){
                    byte[] encryUser1= AESUtil.encrypt(JSONObject.toJSONString(map).getBytes(),
                            SharedUtil.getString(context, "careteAesKey"));
                    aesPostData=Base64.encode(encryUser1);
                }
                TCParameters param=new TCParameters();
                param.add("aes", aesPostData);
                param.add("verApp", "1.0");
                param.add("app", "com.solvenex.worker");
                param.add("platform", "Android");
                // The parameter name is the stored token name and its value is the stored token,
                // both saved by handleMsg from the previous reply.
                param.add(SharedUtil.getString(context,"token"), SharedUtil.getString(context,"tokenValues"));
                getData(532, urlLogin, param, "POST");
            }catch (Exception e){
                e.printStackTrace();
            }
        } else {
            ToastUtil.showMessages(context,"请连接网络");
        }
    }

    @Override
    protected void onPause() {
        // Zero animation resources suppress the transition animation when this screen leaves.
        overridePendingTransition(0, 0);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // The same link, title, app-icon thumbnail and description are built on every click,
        // including the back button, and attached to whichever platform is chosen below.
        UMWeb web = new UMWeb("http://share.example/qcms/view/t/detail?id=3918603");
        web.setTitle("便递员");//标题
        web.setThumb(new UMImage(context, R.drawable.app_icon));  //缩略图
        web.setDescription("快来一起工作赚钱吧");//描述
        switch (v.getId()) {
            case R.id.img_share_back:
                finish();
                break;
            case R.id.img_share_wx:
                // The three share buttons differ only in the SHARE_MEDIA platform and the
                // accompanying text; every outcome is reported to shareListener.
                new ShareAction(ShareActivity.this).setPlatform(SHARE_MEDIA.WEIXIN)
                        .withText("hello")
                        .withMedia(web)
                        .setCallback(shareListener)
                        .share();
                break;
            case R.id.img_share_round:

                    new ShareAction(ShareActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                            .withText("随时工作，随时赚钱").withMedia(web)
                            .setCallback(shareListener).share();
                break;
            case R.id.img_share_qq:
                new ShareAction(ShareActivity.this).setPlatform(SHARE_MEDIA.QQ)
                        .withText("随时工作，随时赚钱").withMedia(web)
                        .setCallback(shareListener).share();
                break;
        }

    }
    //分享返回
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            //分享开始的回调

        }
        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Each share outcome is reported only as a toast; onError also logs the throwable.
            ToastUtil.showMessages(ShareActivity.this, "分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
                ToastUtil.showMessages(context, "分享失败");
            Log.i("text",t.toString());
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(ShareActivity.this,"取消分享",Toast.LENGTH_LONG).show();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with UMShareAPI.get in setView, releasing the SDK instance when the activity is
        // destroyed.
        UMShareAPI.get(this).release();

    }
}
