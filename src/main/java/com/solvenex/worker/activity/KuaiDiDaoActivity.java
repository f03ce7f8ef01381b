/*
 * Shows the signed-in worker's friend list from the server, with a badge that marks pending friend
 * requests. onResume drives both requests: getData fills listitem and showview binds it, while
 * isHaveRequest toggles the badge. listitem is shared with the adapter, so every refresh changes
 * that one list in place. deleteFriend asks for confirmation, then dodeleteFriend posts the
 * removal, empties the list and refetches it. The progress dialog opened in setView is dismissed
 * by whichever request callback returns first.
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
import com.solvenex.worker.adapter.HaoyouAdapter;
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

/**
 * 我的好友
 */
public class KuaiDiDaoActivity extends BaseActivity implements View.OnClickListener {

	private String aesPostData;

	private String careteAesKey;

	/**
	 * Set in setView; used for shared-preference reads, dialogs and intents.
	 */
	private Context context;

	@ViewInject(R.id.lv_view)
	private ListView lv_view;

	/**
	 * Shown or hidden only by isHaveRequest, depending on whether pending requests came back.
	 */
	@ViewInject(R.id.no_read_message)
	private ImageView no_read_message;

	private String type = "";

	private String current_sheng = "";

	private String current_shi = "";

	/**
	 * Created on the first showview call; later calls only notify it.
	 */
	private HaoyouAdapter haoyouAdapter = null;

	/**
	 * The same instance is handed to the adapter, so it must be cleared and refilled rather than
	 * reassigned, or the list view would keep showing the old object.
	 */
	private List<Haoyou> listitem = new ArrayList<Haoyou>();

	@Override
	public void handleMsg(Message msg) {
		// Only message 310 is handled, and it just dismisses the progress dialog; every other code
		// is ignored.
		switch (msg.what) {
		case 310:
			ProgressDialogUtil.dissmissProgressDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void setView() {
		setContentView(R.layout.kuaidi_dao);
		context = this;
		// Must run after setContentView, because injection looks the annotated views up in the
		// inflated layout and binds the @OnClick handlers there.
		ViewUtils.inject(this);
		ProgressDialogUtil.showProgressDialogWithStatus(context, "正在加载");
		initEvent();
	}

	private void initEvent() {
		lv_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The friend id is read back from a TextView inside the tapped row, so the
				// adapter's row layout must contain tv_haoyou_id.
				TextView tv_haoyou_id = (TextView) view.findViewById(R.id.tv_haoyou_id);
				String haoyou_id = (String) tv_haoyou_id.getText();
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), KuaiDiDaoDetailActivity.class);
				intent.putExtra("haoyou_id", haoyou_id);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void setDate() {
	}

	@Override
	protected void init(Bundle savedInstanceState) {
	}

	@OnClick(R.id.img_statis_back)
	private void img_statis_back(View view) {
		finish();
	}

	@OnClick(R.id.tv_jia)
	private void tv_jia(View view) {
		startActivity(new Intent(context, AddFriendActivity.class));
		// Passing 0 for both animations switches off the transition animation.
		overridePendingTransition(0, 0);
	}

	@OnClick(R.id.img_msg)
	private void img_msg(View view) {
		startActivity(new Intent(context, FriendsRequstActivity.class));
		overridePendingTransition(0, 0);
	}

	@Override
	protected void setOperation() {
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning from the add, request or detail screens refreshes
		// both the list and the badge.
		getData();
		isHaveRequest();
	}

	public void getData() {
		String url = getResources().getString(R.string.biandi_my_friend_url);
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		String uid = SharedUtil.getString(context, "workerId");
		// Maps the stored role to the request type: state "3" sends type 1, state "1" sends type
		// 2, and any other state sends no type.
		if ("3".equals(SharedUtil.getString(context, "state"))) {
			params.addQueryStringParameter("type", "1");
		} else if ("1".equals(SharedUtil.getString(context, "state"))) {
			params.addQueryStringParameter("type", "2");
		}
		params.addQueryStringParameter("uid", uid);
		Log.i("BaseActivity", "同意拒绝后操作*****************当前用户uid" + uid);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String message) {
				ProgressDialogUtil.dissmissProgressDialog();
				ToastUtil.showToast(getApplicationContext(), "处理失败，请检查网络是否异常");
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				ProgressDialogUtil.dissmissProgressDialog();
				String result = response.result;
				Log.i("BaseActivity", "获取我的好友*****************获取数据result" + result);
				// Only non-empty, well-formed JSON is parsed; otherwise the list is left as it
				// was, but showview below still runs.
				if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
					Type objectType = JsonUtils.getType(ModelListC.class, Haoyou.class);
					ModelListC<Haoyou> workerC = new Gson().fromJson(result, objectType);
					String description = workerC.getMsg();
					if (workerC != null && "0".equals(workerC.getCode())) {
						List<Haoyou> workerList = workerC.getData();
						// A null or empty data array leaves the previous items in place instead of
						// clearing them.
						if (workerList != null && workerList.size() > 0) {
							listitem.clear();
							listitem.addAll(workerList);
						}
					} else {
						ToastUtil.showToast(getApplicationContext(), description);
					}
				}
				// Called whatever the response code, so the adapter is attached to the list view
				// after the first reply.
				showview();
			}
		});
	}

	private void showview() {
		if (haoyouAdapter == null) {
			haoyouAdapter = new HaoyouAdapter(this, listitem);
			lv_view.setAdapter(haoyouAdapter);
		} else {
			haoyouAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Only the positive button goes on to dodeleteFriend; the negative button just closes the
	 * dialog.
	 */
	public void deleteFriend(final String guanxiid) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("温馨提示");
		builder.setMessage("您确定要删除该好友吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				dodeleteFriend(guanxiid);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}

	public void dodeleteFriend(String guanxiid) {
		ProgressDialogUtil.showProgressDialogWithStatus(context, "正在处理");
		String url = getResources().getString(R.string.biandi_shanchu_friend_url);
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		String uid = SharedUtil.getString(context, "workerId");
		// Unlike getData, uid is added only in the state "1" branch; in state "3" the request
		// carries only type and id.
		if ("3".equals(SharedUtil.getString(context, "state"))) {
			params.addQueryStringParameter("type", "1");
		} else if ("1".equals(SharedUtil.getString(context, "state"))) {
			params.addQueryStringParameter("type", "2");
			params.addQueryStringParameter("uid", uid);
		}
		params.addQueryStringParameter("id", guanxiid);
		Log.i("BaseActivity", "同意拒绝后操作*****************当前用户uid" + uid);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String message) {
				ProgressDialogUtil.dissmissProgressDialog();
				ToastUtil.showToast(getApplicationContext(), "处理失败，请检查网络是否异常");
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				ProgressDialogUtil.dissmissProgressDialog();
				String result = response.result;
				Log.i("BaseActivity", "删除好友*****************获取数据result" + result);
				if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
					CommonC commonC = new Gson().fromJson(result, CommonC.class);
					String description = commonC.getMsg();
					if (commonC != null && "0".equals(commonC.getCode())) {
						ToastUtil.showToast(getApplicationContext(), description);
						// The list is cleared before refetching because getData keeps old items
						// when the server returns an empty array. For example, deleting the only
						// friend would otherwise leave that row on screen.
						listitem.clear();
						// Redraws the now-empty list straight away, before the new fetch returns.
						showview();
						getData();
					} else {
						ToastUtil.showToast(getApplicationContext(), description);
					}
				}
			}
		});
	}

	/**
	 * Asks the server for pending friend requests and uses the reply only to set the badge's
	 * visibility.
	 */
	public void isHaveRequest() {
		String url = getResources().getString(R.string.biandi_friend_qingqiu_url);
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		if ("3".equals(SharedUtil.getString(context, "state"))) {
			params.addQueryStringParameter("type", "1");
		} else if ("1".equals(SharedUtil.getString(context, "state"))) {
			params.addQueryStringParameter("type", "2");
		}
		params.addQueryStringParameter("uid", SharedUtil.getString(context, "workerId"));
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String message) {
				ProgressDialogUtil.dissmissProgressDialog();
				ToastUtil.showToast(getApplicationContext(), "处理失败，请检查网络是否异常");
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				// Also dismisses the progress dialog, so the one shown in setView closes as soon
				// as either request on resume finishes.
				ProgressDialogUtil.dissmissProgressDialog();
				String result = response.result;
				if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
					Type objectType = JsonUtils.getType(ModelListC.class, RHaoyou.class);
					ModelListC<RHaoyou> workerC = new Gson().fromJson(result, objectType);
					if (workerC != null && "0".equals(workerC.getCode())) {
						List<RHaoyou> workerList = workerC.getData();
						// One or more pending requests shows the badge, and a null or empty array
						// hides it; a non-zero code or invalid JSON leaves it unchanged.
						if (workerList != null && workerList.size() > 0) {
							no_read_message.setVisibility(View.VISIBLE);
						} else {
							no_read_message.setVisibility(View.GONE);
						}
					}
				}

			}
		});
	}
}
