/*
 * Lists the worker's order messages and opens one when it is tapped, over an encrypted request and
 * reply scheme. getOrderMessage and readMessage each AES-encrypt a small JSON map with the key
 * saved as "careteAesKey", post it with the saved token pair, and pass 1013 or 1014 to getData;
 * handleMsg switches on the same codes. For each reply it decrypts the "aes" field, saves the
 * refreshed token and tokenValues, and then either fills the ListView or starts
 * ReadOrderMessageActivity. A -10 result starts a key exchange, and the TAG_MY_KEY reply saves the
 * new key and requests the list again.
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
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.solvenex.worker.R;
import com.solvenex.worker.adapter.MessageAdapter;
import com.solvenex.worker.base.BaseActivity;
import com.solvenex.worker.base.BaseEntity;
import com.solvenex.worker.config.TagConfig;
import com.solvenex.worker.entity.AesEntity;
import com.solvenex.worker.entity.AesTokenEntity;
import com.solvenex.worker.entity.MessageEntity;
import com.solvenex.worker.entity.StatisTokenEntity;
import com.solvenex.worker.listener.DetailsListener;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderMessageActivity extends BaseActivity implements DetailsListener{

    private ImageView img_order_message_back;
    private ListView list_order_message;
    private MessageAdapter adapter;
    private List<MessageEntity> messageEntityList=new ArrayList<MessageEntity>();
    private   Context context;
    /**
     * aesPostData is the Base64 body of the latest request and is overwritten by both request
     * methods. careteAesKey stays empty until a -10 reply arrives; once it holds a key, later -10
     * replies no longer start an exchange.
     */
    private String aesPostData,careteAesKey;
    /**
     * orderEntity holds the last decrypted reply from either the 1013 or the 1014 case.
     */
    private StatisTokenEntity orderEntity,readEntity;
    /**
     * Set in showContent before readMessage runs, so the 1014 reply can pass the tapped message's
     * text on to the next screen.
     */
    private String msgContent;
    @Override
    public void handleMsg(Message msg) {
        switch (msg.what){
            // Reply to a key exchange. It is decrypted with the in-memory careteAesKey, because
            // that key is written to preferences only after this reply succeeds; the list is then
            // requested again with it.
            case TagConfig.TAG_MY_KEY:
                AesEntity aEntity= GsonUtils.json2bean(msg.getData().getString("json"), AesEntity.class);
                try {
                    if (aEntity!=null&&aEntity.getResult()==1) {
                        String json= aEntity.getAes();
                        byte[] jsonByte= AESFive.decrypt(Base64.decode(json),careteAesKey);
                        AesTokenEntity atEntity= GsonUtils.json2bean(new String(jsonByte,"UTF-8").trim(),AesTokenEntity.class);
                        if (atEntity!=null&&atEntity.getResult()==1) {
                            SharedUtil.setString(context, "token", atEntity.cookie.name);
                            SharedUtil.setString(context, "tokenValues", atEntity.cookie.token);
                            SharedUtil.setString(context, "careteAesKey",careteAesKey);
                            getOrderMessage();
                        }else if (atEntity!=null) {
                            NetWorkUtils.showMessage(context, atEntity.getMsg());
                            SharedUtil.setString(context, "token", atEntity.cookie.name);
                            SharedUtil.setString(context, "tokenValues", atEntity.cookie.token);

                        }
                    }else if (aEntity!=null&&aEntity.getResult()==0){
                        NetWorkUtils.showMessage(context, aEntity.getMsg());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            // Reply to the list request. On result 1 the real payload sits in the "aes" field: it
            // is Base64-decoded, decrypted with the saved key, passed through AESFive.filter and
            // parsed. Result 0 shows the server's message. Result -10 starts a key exchange only
            // while careteAesKey is empty.
            case 1013:
                Log.i("无奈2233",msg.getData().getString("json"));
                BaseEntity baseEntity=GsonUtils.json2bean(msg.getData().getString("json"),BaseEntity.class);
                Log.i("无奈2233",msg.getData().getString("json"));
                if (baseEntity!=null&&baseEntity.getResult()==1) {
                    String json= baseEntity.getAes();
                    try {
                        byte[] jsonByte=AESFive.decrypt(Base64.decode(json),SharedUtil.getString(context,"careteAesKey"));
                        orderEntity =GsonUtils.json2bean(AESFive.filter(new String(jsonByte,"UTF-8").trim()), StatisTokenEntity.class);
                        // The token pair is saved whenever the decrypted reply parses, even when
                        // its result is not 1, so the next request carries the newest cookie.
                        if (orderEntity!=null){
                            SharedUtil.setString(context, "token", orderEntity.getCookie().getName());
                            SharedUtil.setString(context, "tokenValues", orderEntity.getCookie().getToken());
                            if (orderEntity.getResult()==1){
                                // Each successful reply builds a new adapter that replaces the old
                                // list. The activity is passed as the DetailsListener, so
                                // callbacks reach showContent.
                                adapter=new MessageAdapter(context,orderEntity.getList(),OrderMessageActivity.this);
                                list_order_message.setAdapter(adapter);
                            }else {
                                ToastUtil.showMessages(context,orderEntity.getMsg());
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else if (baseEntity!=null&&baseEntity.getResult()==0){
                    NetWorkUtils.showMessage(context, baseEntity.getMsg());
                } else if (baseEntity!=null&&baseEntity.getResult()==-10&&TextUtils.isEmpty(careteAesKey)){
                    // The new key is kept only in memory here and sent through GetKetUtils.getKey.
                    // The TAG_MY_KEY case saves it to preferences only after the exchange
                    // succeeds.
                    careteAesKey= RSAUtils.getUUID();
                    for (int i=0;i<=3;i++) {
                        GetKetUtils.getKey(this, careteAesKey);
                    }
                }
                break;
            // Reply to the read request. It is decoded exactly like 1013, but on result 1 it opens
            // ReadOrderMessageActivity with msgContent. After a -10 key exchange, TAG_MY_KEY calls
            // getOrderMessage and not readMessage, so the message must be tapped again.
            case 1014:
                Log.i("无奈2233",msg.getData().getString("json"));
                BaseEntity readBase=GsonUtils.json2bean(msg.getData().getString("json"),BaseEntity.class);
                Log.i("无奈2233",msg.getData().getString("json"));
                if (readBase!=null&&readBase.getResult()==1) {
                    String json= readBase.getAes();
                    try {
                        byte[] jsonByte=AESFive.decrypt(Base64.decode(json),SharedUtil.getString(context,"careteAesKey"));
                        orderEntity =GsonUtils.json2bean(AESFive.filter(new String(jsonByte,"UTF-8").trim()), StatisTokenEntity.class);
                        if (orderEntity!=null){
                            SharedUtil.setString(context, "token", orderEntity.getCookie().getName());
                            SharedUtil.setString(context, "tokenValues", orderEntity.getCookie().getToken());
                            if (orderEntity.getResult()==1){
                                Intent intent=new Intent(context,ReadOrderMessageActivity.class);
                                intent.putExtra("content",msgContent);
                                startActivity(intent);
                                // Passing zero for both animations shows the new screen without a
                                // transition.
                                overridePendingTransition(0,0);
                            }else {
                                ToastUtil.showMessages(context,orderEntity.getMsg());
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else if (readBase!=null&&readBase.getResult()==0){
                    NetWorkUtils.showMessage(context, readBase.getMsg());
                } else if (readBase!=null&&readBase.getResult()==-10&&TextUtils.isEmpty(careteAesKey)){
                    careteAesKey= RSAUtils.getUUID();
                    for (int i=0;i<=3;i++) {
                        GetKetUtils.getKey(this, careteAesKey);
                    }
                }
                break;
        }

    }

    @Override
    protected void setView() {
        setContentView(R.layout.activity_order_message);
        // handleMsg and both request methods read this field, so each of them relies on this
        // assignment having been made.
        context=this;
    }

    @Override
    protected void setDate() {

    }

    @Override
    protected void init(Bundle savedInstanceState) {
        img_order_message_back= (ImageView) findViewById(R.id.img_order_message_back);
        img_order_message_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderMessageActivity.this.finish();
            }
        });
        list_order_message= (ListView) findViewById(R.id.list_order_message);

    }

    @Override
    protected void setOperation() {
        // The first request uses the key and token already stored in preferences. A -10 reply
        // leads into the key exchange in handleMsg.
        getOrderMessage();
    }

    private void getOrderMessage(){
        if (NetWorkUtils.isNetworkAvailable(context)){
            String urlLogin=getResources().getString(R.string.biandi_newl_url);
            String timeDate= TimeUtils.TimeData();
            // fastjson turns the map into a JSON object such as {"type":"1","time":…}; because
            // this is a HashMap, the key order is not fixed.
            Map<String,String> map=new HashMap<String, String>() ;
            map.put("type","1");
            map.put("time",timeDate);
            try {
                byte[] encryUser= AESFive.encrypt(JSONObject.toJSONString(map),SharedUtil.getString(context,"careteAesKey"));
                aesPostData=Base64.encode(encryUser);
                // If AESFive produces no usable Base64, the same JSON is encrypted again with
                // AESUtil under the same key. getBytes() here uses the platform's default charset.
                if (aesPostData==null||"".equals(aesPostData)){
                    byte[] encryUserFallback= AESUtil.encrypt(JSONObject.toJSONString(map).getBytes(),SharedUtil.getString(context,"careteAesKey"));
                    aesPostData=Base64.encode(encryUserFallback);
                }
                TCParameters param=new TCParameters();
                param.add("aes",aesPostData);
                param.add("verApp","1.0");
                param.add("app","com.solvenex.worker");
                param.add("platform","Android");
                // The token is sent as a parameter whose name is the saved "token" value and whose
                // value is "tokenValues", so the parameter name comes from the server's last
                // cookie.
                param.add(SharedUtil.getString(context,"token"),SharedUtil.getString(context,"tokenValues"));
                getData(1013,urlLogin,param,"POST");
            }catch (Exception e){
                e.printStackTrace();
            }

        }else {
            // When offline, only a toast is shown and no request is queued for later.
            ToastUtil.showMessages(context,"请连接网络");
        }
    }
    /**
     * Works like getOrderMessage, but adds "nid" with the tapped message id, posts to a different
     * URL resource, and uses code 1014.
     */
    private void readMessage(String id){
        if (NetWorkUtils.isNetworkAvailable(context)){
            String urlLogin=getResources().getString(R.string.biandi_rnew_url);
            String timeDate= TimeUtils.TimeData();
            Map<String,String> map=new HashMap<String, String>() ;
            map.put("type","1");
            map.put("nid", id);
            map.put("time", timeDate);
            try {
                byte[] encryUser= AESFive.encrypt(JSONObject.toJSONString(map),SharedUtil.getString(context,"careteAesKey"));
                aesPostData=Base64.encode(encryUser);
                if (aesPostData==null||"".equals(aesPostData)){
                    byte[] encryUserFallback= AESUtil.encrypt(JSONObject.toJSONString(map).getBytes(),SharedUtil.getString(context,"careteAesKey"));
                    aesPostData=Base64.encode(encryUserFallback);
                }
                TCParameters param=new TCParameters();
                param.add("aes",aesPostData);
                param.add("verApp","1.0");
                param.add("app","com.solvenex.worker");
                param.add("platform","Android");
                param.add(SharedUtil.getString(context,"token"),SharedUtil.getString(context,"tokenValues"));
                getData(1014,urlLogin,param,"POST");
            }catch (Exception e){
                e.printStackTrace();
            }

        }else {
            ToastUtil.showMessages(context,"请连接网络");
        }
    }

    @Override
    public void details(View view, String Id) {

    }

    @Override
    public void showContent(View view, String Id,String content) {
        msgContent=content;
        readMessage(Id);
    }

}
