/*
 * Lists incoming friend requests for the signed-in worker and lets each be accepted or rejected.
 * Each onResume calls getData, which posts request code 310; handleMsg fills listitem from the
 * reply and showview binds it to a MyContractAdapter. agreeContract posts the decision with xUtils
 * HttpUtils directly, so its reply comes to its own callback, not handleMsg. On success it clears
 * the list and reloads it. listitem is one list instance shared with the adapter, so it is only
 * cleared and refilled, never replaced.
 */
package com.solvenex.worker.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.solvenex.worker.R;
import com.solvenex.worker.adapter.MyContractAdapter;
import com.solvenex.worker.base.BaseActivity;
import com.solvenex.worker.entity.CommonC;
import com.solvenex.worker.entity.ModelListC;
import com.solvenex.worker.entity.RHaoyou;
import com.solvenex.worker.utils.JsonUtils;
import com.solvenex.worker.utils.NetWorkUtils;
import com.solvenex.worker.utils.ProgressDialogUtil;
import com.solvenex.worker.utils.SharedUtil;
import com.solvenex.worker.utils.TCParameters;
import com.solvenex.worker.utils.ToastUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 添加好友请求界面
 *
 */
public class FriendsRequstActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    /**
     * Filled by ViewUtils.inject in setView; the view is null before that call.
     */
    @ViewInject(R.id.lv_view)
    private ListView lv_view;
    private String type ="";
    private String current_sheng = "";
    private String current_shi = "";
    private String aesPostData,careteAesKey;
    /**
     * Created on the first showview call; later calls only notify it of changes.
     */
    private MyContractAdapter myContractAdapter = null;
    /**
     * The adapter holds this same list, so clear and addAll are seen after notifyDataSetChanged.
     */
    private List<RHaoyou> listitem = new ArrayList<RHaoyou>();

    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            // Reply to getData. Parsed as a ModelListC of RHaoyou, where code "0" means success.
            case 310:
                ProgressDialogUtil.dissmissProgressDialog();
                Log.i("BaseActivity", "等级解密*****************获取数据" + msg.getData().getString("json"));
                String result1 = msg.getData().getString("json");
                if(!TextUtils.isEmpty(result1) && JsonUtils.isGoodJson(result1)) {
                    Type objectType = JsonUtils.getType(ModelListC.class, RHaoyou.class);
                    ModelListC<RHaoyou> workerC = new Gson().fromJson(result1, objectType);
                    if (workerC != null && "0".equals(workerC.getCode())) {
                        List<RHaoyou> workerList = workerC.getData();
                        // A null or empty data list leaves listitem as it was. After agreeContract
                        // cleared it, the list therefore stays empty.
                        if (workerList != null && workerList.size() > 0) {
                            listitem.clear();
                            listitem.addAll(workerList);
                       }

                    } else {
                        ToastUtil.showToast(FriendsRequstActivity.this.getApplicationContext(), "获取数据失败");
                    }

                } else {
                    ToastUtil.showToast(FriendsRequstActivity.this.getApplicationContext(), "获取数据失败");
                }
                // Runs on every path of this case, so the adapter is attached even when loading
                // fails.
                showview();
                break;
            case 311:
                // Handles code 311: on code "0" it shows a toast, empties the list and reloads, as
                // the agreeContract callback does. An invalid body only closes the dialog.
                ProgressDialogUtil.dissmissProgressDialog();
                Log.i("BaseActivity", "同意拒绝后操作*****************获取数据" + msg.getData().getString("json"));
                String result = msg.getData().getString("json");
                if(!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
                    CommonC commonC = new Gson().fromJson(result,
                            CommonC.class);
                    String description = commonC.getMsg();
                    if (commonC != null && "0".equals(commonC.getCode())) {
                        ToastUtil.showToast(FriendsRequstActivity.this
                                .getApplicationContext(), "已同意");
                        listitem.clear();
                        showview();
                        getData();
                    } else {
                        ToastUtil.showToast(FriendsRequstActivity.this
                                .getApplicationContext(), description);
                    }
                }
                break;
        }
    }

    @Override
    protected void setView() {
        setContentView(R.layout.friend_request);
        context = this;
        // Binds the @ViewInject field and the @OnClick methods below; it must run after
        // setContentView so the views exist.
        ViewUtils.inject(this);
        initEvent();
    }

    private void initEvent() {
    }

    @Override
    protected void setDate() {

    }

    @Override
    protected void init(Bundle savedInstanceState) {

    }

    /**
     * Bound by ViewUtils.inject to the back view; it closes the screen.
     */
    @OnClick(R.id.img_statis_back)
    private void img_statis_back(View view){
        finish();
    }

    /**
     * Opens AddFriendActivity with no transition animation. Returning here triggers onResume and a
     * reload.
     */
    @OnClick(R.id.tv_jia)
    private void tv_jia(View view){
        startActivity(new Intent(context,AddFriendActivity.class));
        overridePendingTransition(0, 0);
    }

    @Override
    protected void setOperation() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to the screen, so requests handled elsewhere drop out of the
        // list.
        getData();
    }

    private void getData() {
        ProgressDialogUtil.showProgressDialogWithStatus(context, "正在加载");
        if (NetWorkUtils.isNetworkAvailable(context)) {
            String urlLogin = getResources().getString(R.string.biandi_friend_qingqiu_url);
            TCParameters param = new TCParameters();
            // Stored state "3" sends type "1" and state "1" sends type "2". Any other state sends
            // no type parameter.
            if ("3".equals(SharedUtil.getString(context, "state"))) {
                param.add("type", "1");
            } else if ("1".equals(SharedUtil.getString(context, "state"))) {
                param.add("type", "2");
            }
            param.add("uid", SharedUtil.getString(context, "workerId"));
            Log.i("BaseActivity","********************当前用户id是"+SharedUtil.getString(context,"workerId") );
            param.add("verApp", "1.0");
            param.add("platform", "Android");
            param.add("app", "com.solvenex.worker");
            param.add(SharedUtil.getString(context,"token"),SharedUtil.getString(context,"tokenValues"));
            // Code 310 routes the reply to handleMsg case 310, which closes the dialog.
            getData(310, urlLogin, param, "POST");
        } else {
            // No request is sent without a network, so the dialog is closed here.
            ProgressDialogUtil.dissmissProgressDialog();
            ToastUtil.showMessages(  context, "请连接网络");
        }
    }

    private void showview() {
        // Bound once to lv_view with listitem; later calls refresh the rows already shown.
        if (myContractAdapter == null) {
            myContractAdapter = new MyContractAdapter(this, listitem);
            lv_view.setAdapter(myContractAdapter);
        } else {
            myContractAdapter.notifyDataSetChanged();

        }
    }


    /**
     * Sends id, uid and initiator as query parameters. status is "1" when isagree is true and "2"
     * when it is false. It posts with its own HttpUtils instead of getData, and it adds no token
     * parameter.
     */
    public void agreeContract(String guanxiid, String initiator, boolean isagree) {
        ProgressDialogUtil.showProgressDialogWithStatus(context, "正在处理");
        String url = getResources().getString(
                R.string.biandi_friend_qingqiu_handle_url);
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        String uid = SharedUtil.getString(  context, "workerId");
        params.addQueryStringParameter("initiator", initiator);
        params.addQueryStringParameter("uid", uid);
        params.addQueryStringParameter("id", guanxiid);
        Log.i("BaseActivity","同意拒绝后操作*****************当前用户uid"+uid);
        if (isagree) {
            params.addQueryStringParameter("status", "1");
        } else {// 拒绝
            params.addQueryStringParameter("status", "2");
        }
        http.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException httpException, String msg) {
                        ProgressDialogUtil.dissmissProgressDialog();
                        ToastUtil.showToast(FriendsRequstActivity.this
                                        .getApplicationContext(),
                                "处理失败，请检查网络是否异常");

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        ProgressDialogUtil.dissmissProgressDialog();
                        String result = responseInfo.result;
                        Log.i("BaseActivity","同意或者拒绝后*****************获取数据result"+result);
                        // An empty or non-JSON body only closes the dialog, with no message.
                        if(!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
                            CommonC commonC = new Gson().fromJson(result,
                                    CommonC.class);
                            String description = commonC.getMsg();
                            if (commonC != null && "0".equals(commonC.getCode())) {
                                ToastUtil
                                        .showToast(FriendsRequstActivity.this
                                                        .getApplicationContext(),
                                                "处理成功");
                                // Clearing before showview removes all rows at once. The getData
                                // that follows refills them from the server.
                                listitem.clear();
                                showview();
                                getData();

                            } else {
                                ToastUtil.showToast(FriendsRequstActivity.this.getApplicationContext(),description);
                            }
                        }
                    }
                });

    }
}
