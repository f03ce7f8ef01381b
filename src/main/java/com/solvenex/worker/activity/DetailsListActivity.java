/*
 * Collects one order entity from the previous screen, shows it in a list and posts it to the
 * handle-order URL, then handles the server's reply and a key exchange in handleMsg. On submit,
 * the entity list and a timestamp become JSON. That JSON is AES-encrypted with the key stored
 * under "careteAesKey", Base64-encoded and sent with the stored token pair under request code 190.
 * A 190 reply either decrypts with the same stored key, or, on result -10, starts a key exchange
 * with a fresh UUID key. The key reply (TAG_MY_KEY) decrypts with that in-memory key, and only on
 * success is the key persisted for later submits. init reads entity, so setDate must run before
 * it.
 */
package com.solvenex.worker.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solvenex.worker.R;
import com.solvenex.worker.adapter.PostDetailsAdapter;
import com.solvenex.worker.base.BaseActivity;
import com.solvenex.worker.base.BaseEntity;
import com.solvenex.worker.config.TagConfig;
import com.solvenex.worker.entity.AesEntity;
import com.solvenex.worker.entity.AesTokenEntity;
import com.solvenex.worker.entity.IsLoginedEntity;
import com.solvenex.worker.entity.PostDetailsEntity;
import com.solvenex.worker.utils.AESFive;
import com.solvenex.worker.utils.AESUtil;
import com.solvenex.worker.utils.Base64;
import com.solvenex.worker.utils.ButtonUtils;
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
import com.solvenex.worker.view.SlideListView;
import com.zhy.autolayout.AutoLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetailsListActivity extends BaseActivity implements View.OnClickListener {


    private ImageView img_dispose_list_back;
    private TextView txt_dispose_order_number;
    private TextView txt_dispose_order_money;
    private AutoLinearLayout list_add_footer;

    private Button btn_details_order_submit;
    private SlideListView details_slidLv;
    /**
     * Holds exactly the one entity from the intent; the adapter displays it and submit serializes
     * it and logs data.get(0).
     */
    private List<PostDetailsEntity> data = new ArrayList<>();
    private PostDetailsAdapter adapter;
    private Context context;
    private PostDetailsEntity entity;
    private IsLoginedEntity listEntity;
    /**
     * Key for a pending key exchange, kept only in memory and null when none is pending. The
     * persisted copy under the same name in SharedUtil is written only after a successful key
     * reply.
     */
    private String careteAesKey;
    /**
     * Base64 ciphertext of the last submitted payload.
     */
    private String aesPostData;


    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case 190:
                // Dismissed first so the spinner started in submit closes for every 190 reply,
                // good or bad.
                ProgressDialogUtil.dissmissProgressDialog();
                Log.i("BaseActivity", "*************************5555处理 后获取json数据" + msg.getData().getString("json"));

                // Malformed JSON skips all decoding and shows the generic error toast in the else
                // branch.
                if (JsonUtils.isGoodJson(msg.getData().getString("json"))) {
                    BaseEntity baseEntity = GsonUtils.json2bean(msg.getData().getString("json"), BaseEntity.class);
                    Log.i("BaseActivity", msg.getData().getString("json"));

                    // Result 1 is success; 0 shows the server message; -10 starts a key exchange;
                    // any other non-1 value returns with no message.
                    if (baseEntity.getResult() != 1 || baseEntity == null) {
                        if (baseEntity.getResult() == 0) {
                            NetWorkUtils.showMessage(context, baseEntity.getMsg());
                        } else if (baseEntity.getResult() == -10) {
                            // A new UUID key is made only when none is held in memory. The key
                            // reply (16657) clears it, so a later -10 starts a new exchange.
                            if (careteAesKey == null || TextUtils.isEmpty(careteAesKey)) {
                                careteAesKey = RSAUtils.getUUID();
                                // The loop runs for i = 0, 1, 2, 3, so four key requests go out
                                // with the same key.
                                for (int i = 0; i <= 3; i++) {
                                    GetKetUtils.getKey(this, careteAesKey);
                                }
                            }
                        }
                        // This handler does not resend the order; a later tap on submit sends it
                        // with whatever key is stored by then.
                        return;
                    } else {
                        String aes = baseEntity.getAes();
                        try {
                            // Decrypts with the persisted key, the one submit encrypted with, not
                            // the in-memory exchange key; the plaintext is trimmed and filtered
                            // before parsing.
                            byte[] jsonByte = AESFive.decrypt(Base64.decode(aes), SharedUtil.getString(context,"careteAesKey"));
                            listEntity = GsonUtils.json2bean(AESFive.filter(new String(jsonByte, "UTF-8").trim()), IsLoginedEntity.class);

                            if (listEntity != null) {
                                // The cookie name and token are stored for any parsed reply, even
                                // a failed one, so the next request carries the newest pair as its
                                // parameter name and value.
                                SharedUtil.setString(context, "token", listEntity.getCookie().getName());
                                SharedUtil.setString(context, "tokenValues", listEntity.getCookie().getToken());

                                if (listEntity.getResult() == 1) {
                                    // On success a confirmation layout is shown for 2000 ms, then
                                    // dismissed together with this screen.
                                    final AlertDialog dialog = new AlertDialog.Builder(context).setView(LayoutInflater.from(context).inflate(R.layout.activity_dispose_window, null)).show();
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            dialog.dismiss();
                                            finish();
                                        }
                                    }, 2000);
                                } else {
                                    ToastUtil.showMessages(context, listEntity.getMsg());
                                }
                            }
                        } catch (Exception e) {
                            // Decrypt or parse failures are only logged; the spinner is already
                            // gone and no message is shown.
                            e.printStackTrace();
                        }
                    }

                } else {
                    ToastUtil.showToast(getApplicationContext(), "数据异常，请稍后处理");
                }
                break;
            case TagConfig.TAG_MY_KEY:
                AesEntity aEntity = GsonUtils.json2bean(msg.getData().getString("json"), AesEntity.class);
                try {
                    // A reply is accepted only with result 1, and is decrypted with careteAesKey,
                    // the key the request was made with.
                    if (aEntity.getResult() == 1 && aEntity != null) {
                        String aes = aEntity.getAes();
                        byte[] jsonByte = AESFive.decrypt(Base64.decode(aes), careteAesKey);
                        AesTokenEntity atEntity = GsonUtils.json2bean(new String(jsonByte, "UTF-8").trim(), AesTokenEntity.class);
                        if (atEntity.getResult() == 1 && atEntity != null) {
                            SharedUtil.setString(context, "token", atEntity.cookie.name);
                            SharedUtil.setString(context, "tokenValues", atEntity.cookie.token);
                            // Persisting the key here is what lets submit and the 190 branch use
                            // it afterwards.
                            SharedUtil.setString(context, "careteAesKey", careteAesKey);
                        } else {
                            // On a failed token reply the token pair is still stored but the key
                            // is not persisted.
                            NetWorkUtils.showMessage(context, atEntity.getMsg());
                            SharedUtil.setString(context, "token", atEntity.cookie.name);
                            SharedUtil.setString(context, "tokenValues", atEntity.cookie.token);
                        }

                    } else {
                        if (aEntity.getResult() == 0) {
                            NetWorkUtils.showMessage(context, aEntity.getMsg());
                        }
                        // Returning still runs the finally block, so the pending key is cleared on
                        // this path too.
                        return;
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
    protected void setView() {
        setContentView(R.layout.activity_dispose_list);
        // Kept as the context for dialogs, toasts and SharedUtil reads and writes.
        context = this;
    }

    @Override
    protected void setDate() {
        Intent intent = getIntent();
        // Requires extras holding a serialized entity under "post_entity", as DetailsYoujiActivity
        // sends.
        entity = (PostDetailsEntity) intent.getExtras().getSerializable("post_entity");
        // Clearing first keeps the list at one item if this runs again.
        data.clear();
        data.add(entity);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        img_dispose_list_back = (ImageView) findViewById(R.id.img_dispose_list_back);
        img_dispose_list_back.setOnClickListener(this);


        txt_dispose_order_number = (TextView) findViewById(R.id.txt_dispose_order_number);
        txt_dispose_order_money = (TextView) findViewById(R.id.txt_dispose_order_money);
        // The price is shown with the yuan suffix 元 appended, e.g. "25" becomes "25元".
        txt_dispose_order_money.setText(entity.getPrice() + "元");


        btn_details_order_submit = (Button) findViewById(R.id.btn_details_order_submit);
        btn_details_order_submit.setOnClickListener(this);
        details_slidLv = (SlideListView) findViewById(R.id.details_slidLv);
        getLayoutInflater().inflate(R.layout.listview_footer, null);


    }

    @Override
    protected void setOperation() {
        // The adapter shares the data list, so what is shown is what submit sends.
        adapter = new PostDetailsAdapter(context, data);
        details_slidLv.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_dispose_list_back:
                finish();
                break;

            case R.id.btn_details_order_submit:
                // Repeated taps inside the debounce window are ignored, so one tap yields one
                // request.
                if (!ButtonUtils.isFastDoubleClick(R.id.btn_details_order_submit)) {
                    submit();
                }


                break;
        }
    }

    private void submit() {
        // The spinner is shown before the network check. Every path closes it: no network below,
        // an exception in the catch, otherwise the 190 reply.
        ProgressDialogUtil.showProgressDialogWithStatus(context, "正在提交");
        if (NetWorkUtils.isNetworkAvailable(context)) {


            String urlLogin = getResources().getString(R.string.biandi_handleOrder_url);
            String timeDate = TimeUtils.TimeData();
            // The payload serializes as an object with "data" (the one-item list) and "time" (the
            // timestamp).
            Map<String, Object> map = new HashMap<>();
            map.put("data", data);
            map.put("time", timeDate);
            Log.i("BaseActivity", "*****************************************点击提交接口" + data.get(0).getId() + "------getEx_order-----" + data.get(0).getEx_order() + "------getStandard-----" + data.get(0).getStandard());
            try {

                // Encrypted with the persisted key that a successful key exchange wrote.
                byte[] encryUser = AESFive.encrypt(JSONObject.toJSONString(map), SharedUtil.getString(context, "careteAesKey"));
                aesPostData = Base64.encode(encryUser);
                if (aesPostData == null || "".equals(aesPostData)) {
                    // fall back to AESUtil when AESFive produced nothing
                    byte[] encryUser1 = AESUtil.encrypt(JSONObject.toJSONString(map).getBytes(), SharedUtil.getString(context, "careteAesKey"));
                    aesPostData = Base64.encode(encryUser1);
                }
                TCParameters param = new TCParameters();
                param.add("aes", aesPostData);
                param.add("verApp", "1.0");
                param.add("app", "com.solvenex.worker");
                param.add("platform", "Android");
                // The parameter name is the stored "token" value and its value is "tokenValues";
                // both are rewritten by each reply handled above.
                param.add(SharedUtil.getString(context, "token"), SharedUtil.getString(context, "tokenValues"));
                // The 190 here matches the case handled in handleMsg.
                getData(190, urlLogin, param, "POST");
            } catch (Exception e) {
                e.printStackTrace();
                ProgressDialogUtil.dissmissProgressDialog();
            }
        } else {
            ToastUtil.showMessages(context, "请连接网络");
            ProgressDialogUtil.dissmissProgressDialog();
        }
    }
}
