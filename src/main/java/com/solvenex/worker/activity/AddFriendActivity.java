/*
 * Looks up another worker by phone number and then sends them a pairing request. tv_search stores
 * the phone, clears duifangId and calls sousuo, which posts with code 311; handleMsg case 311
 * shows the found worker and records their id in duifangId. tv_submit needs that id plus the
 * stored workerId before addFriend posts with code 310, and case 310 closes the screen when the
 * server returns code "0". A search that yields an id must therefore come before a submit.
 */
package com.solvenex.worker.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvenex.worker.R;
import com.solvenex.worker.base.BaseActivity;
import com.solvenex.worker.entity.CommonC;
import com.solvenex.worker.entity.ModelC;
import com.solvenex.worker.entity.Worker;
import com.solvenex.worker.utils.JsonUtils;
import com.solvenex.worker.utils.NetWorkUtils;
import com.solvenex.worker.utils.ProgressDialogUtil;
import com.solvenex.worker.utils.SharedUtil;
import com.solvenex.worker.utils.TCParameters;
import com.solvenex.worker.utils.ToastUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Type;

/**
 * 按照手机查好友
 */
public class AddFriendActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Set in setView and used for dialogs, preferences, network checks and BitmapUtils.
	 */
	private Context context;
	@ViewInject(R.id.et_keyword)
	private EditText et_keyword;
	@ViewInject(R.id.tv_name)
	private TextView tv_name;
	@ViewInject(R.id.tv_address)
	private TextView tv_address;
	@ViewInject(R.id.iv_face)
	private ImageView iv_face;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	/**
	 * Set from the stored "state" in setView; it stays empty for any state other than "3" or "1".
	 */
	private String type = "";
	private String careteAesKey;
	private String aesPostData;
	private String current_sheng ="";
	private String current_shi ="";
	/**
	 * Id of the worker found by the last search; it is cleared at each new search, and while empty
	 * tv_submit refuses to send.
	 */
	private String duifangId = "";
	private String phone = "";
	/**
	 * Created in setView, so a 311 response that shows an avatar relies on setView having run
	 * first.
	 */
	private BitmapUtils bitmapUtils = null;
	@Override
	public void handleMsg(Message msg) {
		switch (msg.what) {
		// Response to the phone search sent by sousuo.
		case 311:
			ProgressDialogUtil.dissmissProgressDialog();
			Log.i("BaseActivity", "等级解密*****************获取数据"
					+ msg.getData().getString("json"));
			String result = msg.getData().getString("json");
			if(TextUtils.isEmpty(result)){
				ToastUtil.showToast(getApplicationContext(), "获取数据失败");
			}else{
				if( JsonUtils.isGoodJson(result)){
					Type objectType = JsonUtils.getType(ModelC.class ,Worker.class);
					ModelC<Worker> modelc = new Gson().fromJson(result,objectType);
					// Code "0" is success; a null model or any other code gives the generic
					// failure toast.
					if(modelc != null && "0".equals(modelc.getCode())){
						Worker worker = modelc.getData();
						if(worker != null){
							String name = worker.getRealname();
							// The id is stored before the name check, so a worker with an empty
							// realname but a non-empty id still lets tv_submit proceed.
							duifangId = worker.getId();

							if(TextUtils.isEmpty(name)){
								ToastUtil.showToast(getApplicationContext(), "没有查到信息");
							}else{
								tv_name.setText("姓名："+worker.getRealname());
								tv_address.setText("地址："+worker.getSubsidiary());
								String img = worker.getHead_oss();
								if(!TextUtils.isEmpty(img)){
									// The avatar is loaded only when head_oss is non-empty;
									// otherwise the image view keeps whatever it showed before.
									bitmapUtils.display(iv_face, img);
								}
							}
						}
					}else{
						ToastUtil.showToast(getApplicationContext(), "获取数据失败");
					}
				}else{
					ToastUtil.showToast(getApplicationContext(), "获取数据失败");
				}

			}
			break;
			// Response to the request sent by addFriend.
			case 310:
				ProgressDialogUtil.dissmissProgressDialog();

				ProgressDialogUtil.dissmissProgressDialog();
				Log.i("BaseActivity", "等级解密*****************获取数据"
						+ msg.getData().getString("json"));
				String result1 = msg.getData().getString("json");
				if(!TextUtils.isEmpty(result1)){
					if(JsonUtils.isGoodJson(result1)){
						Gson gson = new Gson();
						CommonC commonC = gson.fromJson(result1, CommonC.class);
						String code = commonC.getCode();
						if ("0".equals(code)) {
							ToastUtil.showToast(getApplicationContext(), "已发送请求，等待对方确认");
							// On success the screen closes; any other code shows the server's own
							// msg text instead.
							finish();
						} else {
							ToastUtil.showToast(getApplicationContext(), commonC.getMsg());
						}
					}else {
						ToastUtil.showToast(getApplicationContext(), "添加失败");
					}
				}else{
					ToastUtil.showToast(getApplicationContext(), "添加失败");
				}

				break;
			default:
			break;
		}
	}

	@Override
	protected void setView() {
		setContentView(R.layout.add_friend);
		context = this;
		ViewUtils.inject(this);
		initEvent();
		bitmapUtils = new BitmapUtils(context);
		// With state "3" the title and type take the mailer form, with "1" the site form; other
		// values leave both unchanged.
		if("3".equals(SharedUtil.getString(context, "state"))){
			type = "3";
			tv_title.setText("添加邮寄员");
		}else if("1".equals(SharedUtil.getString(context, "state"))){
			tv_title.setText("添加站点员");
			type = "1";
		}
	}

	private void initEvent() {

	}

	@Override
	protected void setDate() {

	}

	@Override
	protected void init(Bundle savedInstanceState) {
	}

	@OnClick(R.id.tv_search)
	private void tv_search(View v) {
		phone = et_keyword.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			ToastUtil.showToast(getApplicationContext(), "查询内容不能为空");
		} else {
			// Clearing the old id means a submit made before this search's answer arrives is
			// refused rather than sent for the previous person.
			duifangId = "";
			sousuo();//搜索
		}
	}

	@OnClick(R.id.tv_submit)
	private void tv_submit(View v) {
		String ziji = SharedUtil.getString(getApplicationContext(), "workerId");
		// Both the found worker's id and this user's stored id are required.
		if(TextUtils.isEmpty(duifangId) || TextUtils.isEmpty(ziji)){
			ToastUtil.showToast(getApplicationContext(), "请先搜索好友");
		}else{
			addFriend();//添加好友
		}
	}
	@OnClick(R.id.img_statis_back)
	private void img_statis_back(View v) {
		finish();
	}
	@Override
	protected void setOperation() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}


	// 添加好友
	private void addFriend() {
		String ziji = SharedUtil.getString(getApplicationContext(), "workerId");
		ProgressDialogUtil.showProgressDialogWithStatus(context, "正在加载");
		// The progress dialog was opened just above, so it is dismissed here before the no-network
		// message.
		if (!NetWorkUtils.isNetworkAvailable(context)) {
			ProgressDialogUtil.dissmissProgressDialog();
			ToastUtil.showMessages(context, "请连接网络");
		} else {
			String urlLogin = this.getResources().getString(
					R.string.biandi_addfriend_url);
			TCParameters param = new TCParameters();
//			1邮寄-站点,2站点-邮寄
			if("3".equals(SharedUtil.getString(context, "state"))){
				param.add("type", "1");
				param.add("wid", duifangId);
				param.add("sid", ziji);
			}else if("1".equals(SharedUtil.getString(context, "state"))){
				param.add("type", "2");
				param.add("wid", ziji);
				param.add("sid", duifangId);
			}
			Log.i("BaseActivity", "添加好友*****************获取数据"
					+ " zijiId"+ziji);
			Log.i("BaseActivity", "添加好友*****************获取数据"
					+ " duifangId"+duifangId);
			param.add("verApp", "1.0");
			param.add("platform", "Android");
			param.add("app", "com.solvenex.worker");
			// The parameter name is itself read from preferences under "token", and its value
			// under "tokenValues".
			param.add(SharedUtil.getString(context, "token"), SharedUtil
					.getString(context, "tokenValues"));
			// Code 310 matches the branch in handleMsg that handles this reply.
			getData(310, urlLogin, param, "POST");
		}
	}
	// 搜索
	private void sousuo() {
		ProgressDialogUtil.showProgressDialogWithStatus(context, "正在加载");
		if (!NetWorkUtils.isNetworkAvailable(context)) {
			ProgressDialogUtil.dissmissProgressDialog();
			ToastUtil.showMessages(context, "请连接网络");
		} else {
			String urlLogin = this.getResources().getString(
					R.string.biandi_sousuo_url);
			TCParameters param = new TCParameters();
			param.add("phone", phone);
			param.add("verApp", "1.0");
			param.add("platform", "Android");
			param.add("app", "com.solvenex.worker");
			param.add(SharedUtil.getString(context, "token"), SharedUtil
					.getString(context, "tokenValues"));
			// Code 311 matches the search branch in handleMsg.
			getData(311, urlLogin, param, "POST");
		}
	}
}
