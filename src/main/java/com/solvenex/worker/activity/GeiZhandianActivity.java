/*
 * An Android screen that lists the user's friends from a server, with a badge that shows when
 * friend requests are pending. Each resume re-runs two POST requests: getData fills the shared
 * listitem and calls showview, and isHaveRequest toggles the badge. Tapping a row opens a detail
 * screen with that row's id. deleteFriend asks for confirmation and then calls dodeleteFriend,
 * which reloads the list after a successful delete. The stored "state" value picks the "type"
 * parameter for every request.
 */
package com.solvenex.worker.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvenex.worker.R;
import com.solvenex.worker.adapter.HaoyouAdapterZhand;
import com.solvenex.worker.base.BaseActivity;
import com.solvenex.worker.entity.CommonC;
import com.solvenex.worker.entity.Haoyou;
import com.solvenex.worker.entity.ModelListC;
import com.solvenex.worker.entity.RHaoyou;
import com.solvenex.worker.utils.JsonUtils;
import com.solvenex.worker.utils.ProgressDialogUtil;
import com.solvenex.worker.utils.SharedUtil;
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

public class GeiZhandianActivity extends BaseActivity implements View.OnClickListener {
	private Context context;
	private String careteAesKey;
	private String aesPostData;
	/**
	 * Set by ViewUtils.inject in setView, so it is null until that call has run.
	 */
	@ViewInject(R.id.lv_view)
	private ListView lv_view;
	/**
	 * Badge that only isHaveRequest shows or hides.
	 */
	@ViewInject(R.id.no_read_message)
	private ImageView no_read_message;
	
	
	@Override
	public void handleMsg(Message msg) {
		switch (msg.what) {

			default:
				break;
		}
	}

	@Override
	protected void setDate() {

	}

	@Override
	protected void setView() {
		setContentView(R.layout.gei_zhandian);
		context = GeiZhandianActivity.this;
		// Injection must follow setContentView so the annotated views can be found in the inflated
		// layout, and must come before initEvent, which uses lv_view.
		ViewUtils.inject(this);
		// Getting rid of this dialog is left to the network callbacks; both getData and
		// isHaveRequest dismiss it on success and on failure.
		ProgressDialogUtil.showProgressDialogWithStatus(context, "正在加载");
		initEvent();
	}
	private String type = "";
	
	private void initEvent() {
		lv_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The id comes from the tapped row's text view, not from listitem, so it is
				// whatever the adapter wrote into R.id.tv_haoyou_id.
				TextView tv_haoyou_id = (TextView) view.findViewById(R.id.tv_haoyou_id);
				String haoyou_id = (String) tv_haoyou_id.getText();
				//跳转
				Intent intent = new Intent();
				intent.setClass(
						getApplicationContext(),
						GeiZhandianDetailActivity.class);
				intent.putExtra("haoyou_id", haoyou_id);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void init(Bundle state) {
	}

	@OnClick(R.id.img_statis_back)
	private void img_statis_back(View view) {
		this.finish();
	}

	@OnClick(R.id.tv_jia)
	private void tv_jia(View view) {
		startActivity(new Intent(context, AddFriendActivity.class));
		// Passing 0, 0 turns off the enter and exit animations.
		overridePendingTransition(0, 0);
	}
	
	
	@OnClick(R.id.img_msg)
	private void img_msg(View view){
		startActivity(new Intent(context, FriendsRequstActivity.class));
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
		getData();
		isHaveRequest();
	}
	
	private String current_sheng = "";
	private String current_shi = "";
	private HaoyouAdapterZhand haoyouAdapter = null;
	/**
	 * The adapter is given this same list instance, so it is changed in place with clear and
	 * addAll. Assigning a new list would leave the adapter showing the old one.
	 */
	private List<Haoyou> listitem = new ArrayList<Haoyou>();
	/*
	 * 获取我的好友
	 * */
	public void getData() {
		
		String url = getResources().getString(R.string.biandi_my_friend_url);
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		String uid = SharedUtil.getString(context, "workerId");
		
		// For example, a stored state of "3" sends type=1 and "1" sends type=2. Any other value
		// sends no type at all.
		if("3".equals(SharedUtil.getString(context, "state"))){
			params.addQueryStringParameter("type", "1");//工人 
		}else if("1".equals(SharedUtil.getString(context, "state"))){
			params.addQueryStringParameter("type", "2");//个人
		}
		
		params.addQueryStringParameter("uid", uid);
		Log.i("BaseActivity", "同意拒绝后操作*****************当前用户uid"+uid);
		
		http.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException httpexception, String error) {
				ProgressDialogUtil.dissmissProgressDialog();
				ToastUtil.showToast(
						getApplicationContext(),
						"处理失败，请检查网络是否异常");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseinfo) {
				ProgressDialogUtil.dissmissProgressDialog();
				String result = responseinfo.result;
				Log.i("BaseActivity", "获取我的好友*****************获取数据result"+result);
				if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
					Type type = JsonUtils.getType(ModelListC.class,Haoyou.class);
					Gson gson = new Gson();
					ModelListC<Haoyou> workerC = gson.fromJson(result, type);
					String description = workerC.getMsg();				
					// A code of "0" means success. Any other code shows the server's msg as a
					// toast.
					if (workerC != null && "0".equals(workerC.getCode())) {
						List<Haoyou> workerList = workerC.getData();
						// The rows are replaced only when the reply holds at least one entry. A
						// null or empty list leaves the current contents as they are.
						if(workerList !=null && workerList.size()>0){
							listitem.clear();
							listitem.addAll(workerList);
						}						
					} else {
						ToastUtil.showToast(getApplicationContext(),
								description);
					}
				}
				// This runs even when the result is empty or not valid JSON, so the adapter is
				// still created and attached on the first load.
				showview();
			}
		});
	}
	
	
	
	/**
	 * The adapter is created on the first call and reused after that, with notifyDataSetChanged
	 * redrawing it from listitem.
	 */
	private void showview() {
		if (haoyouAdapter == null) {
			haoyouAdapter = new HaoyouAdapterZhand(this,listitem);
			lv_view.setAdapter(haoyouAdapter);
		} else {
			haoyouAdapter.notifyDataSetChanged();
		}
	}
	
	/*
	 * 删除好友
	 * */
	public void deleteFriend(final String guanxiid) {
		// Only the positive button sends the delete request. Cancel just closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("温馨提示");
		builder.setMessage("您确定要删除该好友吗？");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
						dodeleteFriend(guanxiid);
					}

				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();

					}
				});
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}

	/**
	 * 删除好友操作
	 */
	public void dodeleteFriend(String guanxiid) {
		ProgressDialogUtil.showProgressDialogWithStatus(context,
				"正在处理");
		String url = getResources().getString(R.string.biandi_shanchu_friend_url);
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		String uid = SharedUtil.getString(context, "workerId");
		
		// uid is added only in the state "1" branch. For state "3" the request carries type and id
		// alone.
		if("3".equals(SharedUtil.getString(context, "state"))){
			params.addQueryStringParameter("type", "1");//工人 
		}else if("1".equals(SharedUtil.getString(context, "state"))){
			params.addQueryStringParameter("type", "2");//个人
			params.addQueryStringParameter("uid", uid);
		}
		
		// The id is the value passed in through deleteFriend's confirmation.
		params.addQueryStringParameter("id", guanxiid);
		Log.i("BaseActivity", "同意拒绝后操作*****************当前用户uid"+uid);
		
		http.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException httpexception, String error) {
				ProgressDialogUtil.dissmissProgressDialog();
				ToastUtil.showToast(
						getApplicationContext(),
						"处理失败，请检查网络是否异常");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseinfo) {
				ProgressDialogUtil.dissmissProgressDialog();
				String result = responseinfo.result;
				Log.i("BaseActivity", "删除好友*****************获取数据result"+result);
				if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {					
					Gson gson = new Gson();
					CommonC commonC = gson.fromJson(result, CommonC.class);					
					String description = commonC.getMsg();				
					if (commonC != null && "0".equals(commonC.getCode())) {						
						ToastUtil.showToast(getApplicationContext(),
								description);						
						// The list is cleared and redrawn before the reload because getData keeps
						// the old rows when the server returns an empty list. Without this,
						// deleting the last friend would leave that row on screen.
						listitem.clear();
						showview();
						getData();
					} else {
						ToastUtil.showToast(getApplicationContext(),
								description);
					}
				}
			}
		});
	}
	
	
	/*
	 * 判断是否有请求
	 * */
	public void isHaveRequest() {	
		String url = getResources().getString(R.string.biandi_friend_qingqiu_url);
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		
		if("3".equals(SharedUtil.getString(context, "state"))){
			params.addQueryStringParameter("type", "1");//工人 
		}else if("1".equals(SharedUtil.getString(context, "state"))){
			params.addQueryStringParameter("type", "2");//个人
		}
		
		params.addQueryStringParameter("uid", SharedUtil.getString(context, "workerId"));
		
		http.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException httpexception, String error) {
				// This dismisses the same progress dialog that getData dismisses, so whichever
				// callback arrives first closes it.
				ProgressDialogUtil.dissmissProgressDialog();
				ToastUtil.showToast(
						getApplicationContext(),
						"处理失败，请检查网络是否异常");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseinfo) {
				ProgressDialogUtil.dissmissProgressDialog();
				String result = responseinfo.result;
				if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
					Type type = JsonUtils.getType(ModelListC.class,RHaoyou.class);
					Gson gson = new Gson();
					ModelListC<RHaoyou> workerC = gson.fromJson(result, type);
					// When the code is not "0" or the reply is not valid JSON, the badge keeps its
					// previous visibility.
					if ( workerC != null && "0".equals(workerC.getCode())) {
						List<RHaoyou> workerList = workerC.getData();
						// A single pending entry is enough to show the badge.
						if(workerList !=null && workerList.size()>0){
							no_read_message.setVisibility(View.VISIBLE);
						}else{
							no_read_message.setVisibility(View.GONE);
						}
						
					} 
					
				}
			}
		});
	}
	
	
	
}
