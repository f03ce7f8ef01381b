/*
 * Screen where a worker hands parcels over to one site, whose id comes from the "haoyou_id" extra,
 * and sees that site's parcel lists. On every onResume two POSTs go to the same list URL and
 * differ only in status: "0" fills listitem and lv_view, and "1" fills listitem3 and lv_view3.
 * Each reply ends in showview or showview3, which create the adapter once and afterwards only
 * notify it. The form takes a tracking number (typed, or filled in by ScanActivity under request
 * code 5), a company and a phone number; a reply code of "0" clears two fields and reloads the
 * status-0 list. Three tabs switch which of three layouts is visible.
 */
package com.solvenex.worker.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.solvenex.worker.R;
import com.solvenex.worker.adapter.FenpeiAdapter;
import com.solvenex.worker.base.BaseActivity;
import com.solvenex.worker.entity.CommonC;
import com.solvenex.worker.entity.Fenpei;
import com.solvenex.worker.entity.ModelListC;
import com.solvenex.worker.scan.core.scanactivity.ScanActivity;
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
 * 发站点
 *
 */
public class GeiZhandianDetailActivity extends BaseActivity implements View.OnClickListener{
	/**上文*/
	private Context context;
	
	/**
	 * List for status-"0" entries; showview attaches its adapter over listitem on the first reply.
	 */
	@ViewInject(R.id.lv_view)private ListView lv_view;
	private FenpeiAdapter fenpeiAdapter = null;
	
	/**
	 * List for status-"1" entries; showview3 attaches its adapter over listitem3.
	 */
	@ViewInject(R.id.lv_view3)private ListView lv_view3;
	private FenpeiAdapter fenpeiAdapter3 = null;
	/**
	 * Both lists are passed to their adapters and changed in place with clear/addAll, so
	 * notifyDataSetChanged shows new rows; reassigning either field would detach it from its
	 * adapter.
	 */
	private List<Fenpei> listitem = new ArrayList<Fenpei>();
	private List<Fenpei> listitem3 = new ArrayList<Fenpei>();
	
	/**
	 * Stays "" when the activity is started without extras, and is then sent as an empty site_id
	 * in all three requests.
	 */
	private String site_id = "";
	
	/* 单号、快递公司、电话输入框  */
	@ViewInject(R.id.et_danhao)private EditText et_danhao;
	@ViewInject(R.id.et_gongsi)private EditText et_gongsi;
	@ViewInject(R.id.et_dianhua)private EditText et_dianhua;
	
	/* 单号  */
	private String danhao = "";
	/**
	 * Copies of the three inputs, taken in tv_geizhandian just before submit reads them.
	 */
	private String gongsi = "";
	private String dianhua = "";
	
	/**
	 * Tab underlines: select colours the active one with mis_password and the other two white.
	 */
	@ViewInject(R.id.iv_line1)private ImageView iv_line1;
	@ViewInject(R.id.iv_line2)private ImageView iv_line2;
	@ViewInject(R.id.iv_line3)private ImageView iv_line3;
	/**
	 * Tab bodies: after select(1..3) exactly one of the three is VISIBLE.
	 */
	@ViewInject(R.id.ll_zaigei)private LinearLayout ll_zaigei;
	@ViewInject(R.id.ll_yigei)private LinearLayout ll_yigei;
	@ViewInject(R.id.ll_qianshou)private LinearLayout ll_qianshou;
	
	/**处理信息*/
	@Override
	public void handleMsg(Message msg) {
		switch (msg.what) {
		

		}
	}
	@Override
	protected void setView() {
		setContentView(R.layout.gei_zhandian_details);
		context = this;
		// Must follow setContentView, because it binds the @ViewInject fields and @OnClick methods
		// to the inflated layout; every view field is null before this call.
		ViewUtils.inject(this);

		/* 加载进度条对话框 */
		ProgressDialogUtil.showProgressDialogWithStatus(context, "正在加载");
		/* 获取上个界面的数值 */
		Bundle bundle = getIntent().getExtras();
		// Without extras site_id keeps its "" default.
		if (bundle != null) {
			site_id = bundle.getString("haoyou_id");
		} 
		
		// Prefills the company from the "company" preference; the field keeps its value after a
		// successful submit.
		et_gongsi.setText(SharedUtil.getString(getApplicationContext(), "company"));
		
		/* 初始化一些信息 */
		initEvent();
	}
	
	/**初始化一些信息*/
	private void initEvent() {
		
	}
	
	
	
	@Override
	protected void setDate() {
		
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		  
	}

	@OnClick(R.id.img_statis_back)
	private void img_statis_back(View v) {
		finish();
	}
	
	@OnClick(R.id.iv_scan)
	private void iv_scan(View v) {
		//打开扫码界面
		Intent intent = new Intent(context, ScanActivity.class);
		// Request code 5 must match the case in onActivityResult, or the scanned text is ignored.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, 5);	 

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 5:
				// Only RESULT_OK copies the scanner's "result" extra into the tracking-number
				// field; a cancelled scan leaves the field as it was.
				if(resultCode==RESULT_OK){
					Bundle bundle = data.getExtras();
					et_danhao.setText(bundle.getString("result"));
				}
				break;

			default:
				break;
		}
	}
	
	/****
	 * 在给站点
	 * @param v
	 */
	@OnClick(R.id.tv_gei)
	private void tv_gei(View v) {
		select(1);
	}
	
	@OnClick(R.id.tv_geizhandian)
	private void tv_geizhandian(View v) {

		// Checks run in order and only the first empty field is reported: with both number and
		// phone empty, only "请输入单号" appears and nothing is sent.
		danhao = et_danhao.getText().toString();
		gongsi = et_gongsi.getText().toString();
		dianhua = et_dianhua.getText().toString();
		if (TextUtils.isEmpty(danhao)) {
			ToastUtil.showToast(getApplicationContext(), "请输入单号");
		}else if (TextUtils.isEmpty(gongsi)) {
			ToastUtil.showToast(getApplicationContext(), "请输入快递公司");
		} else if (TextUtils.isEmpty(dianhua)) {
			ToastUtil.showToast(getApplicationContext(), "请输入电话");
		} else {
			submit();
		}
		
		 

		
	}
	
	/****
	 * 已给站点
	 * @param v
	 */
	@OnClick(R.id.tv_have_gei)
	private void tv_have_gei(View v) {
		select(2);
	}
	
	/****
	 *  已签收
	 * @param v
	 */
	@OnClick(R.id.tv_yiqianshou)
	private void tv_yiqianshou(View v) {
		select(3);
	}
	
	/**切换选中的标签：1是在给，2是已给，3是已签收*/
	private void select(int state) {
		
		// Any state other than 1, 2 or 3 leaves the tabs unchanged.
		if (state == 1) {
			iv_line1.setBackgroundColor(getResources().getColor(R.color.mis_password));
			iv_line2.setBackgroundColor(getResources().getColor(R.color.white));
			iv_line3.setBackgroundColor(getResources().getColor(R.color.white));
			
			ll_zaigei.setVisibility(View.VISIBLE);
			 ll_yigei.setVisibility(View.GONE);
			 ll_qianshou.setVisibility(View.GONE);
			 
		} else if (state == 2) {
			iv_line1.setBackgroundColor(getResources().getColor(R.color.white));
			iv_line2.setBackgroundColor(getResources().getColor(R.color.mis_password));
			iv_line3.setBackgroundColor(getResources().getColor(R.color.white));
			ll_zaigei.setVisibility(View.GONE);
			 ll_yigei.setVisibility(View.VISIBLE);
			 ll_qianshou.setVisibility(View.GONE);
		} else if (state == 3) {
			iv_line1.setBackgroundColor(getResources().getColor(R.color.white));
			iv_line2.setBackgroundColor(getResources().getColor(R.color.white));
			iv_line3.setBackgroundColor(getResources().getColor(R.color.mis_password));
			
			ll_zaigei.setVisibility(View.GONE);
			 ll_yigei.setVisibility(View.GONE);
			 ll_qianshou.setVisibility(View.VISIBLE);
			
			
			
		}
		
		
	
		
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
		// Both lists reload on every resume, including the return from ScanActivity; whichever
		// reply arrives first dismisses the dialog opened in setView.
		getData();
		getData3();
		 
	}
	
	/**
	 * 网络获取数据（status 为 0）
	 *  
	 */
	public void getData() {
		String url = getResources().getString(R.string.biandi_fenpei_list_url);
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();

		String uid = SharedUtil.getString(context, "workerId");
		params.addQueryStringParameter("worker_id", uid);
		params.addQueryStringParameter("site_id", site_id);
		// Status "0" is the only difference from getData3, which sends "1".
		params.addQueryStringParameter("status", "0");

		Log.i("BaseActivity", "同意拒绝后操作*****************当前用户uid" + uid);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				ProgressDialogUtil.dissmissProgressDialog();
				ToastUtil.showToast(getApplicationContext(), "处理失败，请检查网络是否异常");

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				ProgressDialogUtil.dissmissProgressDialog();
				String result = responseInfo.result;
				Log.i("BaseActivity", "获取我的好友*****************获取数据result"
						+ result);

				// An empty or non-JSON body skips parsing, but showview still runs so the adapter
				// gets attached.
				if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {

					// Builds the parameterised type ModelListC<Fenpei> so Gson fills the data list
					// with Fenpei objects.
					Type objectType = JsonUtils.getType(ModelListC.class,
							Fenpei.class);
					ModelListC<Fenpei> workerC = new Gson().fromJson(result, objectType);

					String description = workerC.getMsg();

					// Any code other than "0" shows the server's msg and keeps the current rows.
					if (workerC != null && "0".equals(workerC.getCode())) {
						List<Fenpei> list = workerC.getData();

						// A null or empty data list keeps whatever listitem already holds; submit
						// clears listitem first, so after a submit an empty reply leaves the list
						// empty.
						if (list != null && list.size() > 0) {
							listitem.clear();
							listitem.addAll(list);
						}
					} else {
						ToastUtil.showToast(getApplicationContext(),
								description);
					}
				}
				showview();
			}
		});
	}
	
	private void showview() {
		// The first reply creates the adapter on listitem; later replies only notify it, because
		// it still holds the same list object.
		if (fenpeiAdapter == null) {
			fenpeiAdapter = new FenpeiAdapter(this, listitem);
			lv_view.setAdapter(fenpeiAdapter);

		} else {
			fenpeiAdapter.notifyDataSetChanged();

		}
	}
	
	
	
	
	/**
	 * 网络获取数据（status 为 1）
	 *  
	 */
	public void getData3() {
		String url = getResources().getString(R.string.biandi_fenpei_list_url);
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();

		String uid = SharedUtil.getString(context, "workerId");
		params.addQueryStringParameter("worker_id", uid);
		params.addQueryStringParameter("site_id", site_id);
		// Same request as getData except status "1"; results go to listitem3.
		params.addQueryStringParameter("status", "1");

		Log.i("BaseActivity", "同意拒绝后操作*****************当前用户uid" + uid);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				ProgressDialogUtil.dissmissProgressDialog();
				ToastUtil.showToast(getApplicationContext(), "处理失败，请检查网络是否异常");

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				ProgressDialogUtil.dissmissProgressDialog();
				String result = responseInfo.result;
				Log.i("BaseActivity", "获取我的好友*****************获取数据result"
						+ result);

				if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
					Type objectType = JsonUtils.getType(ModelListC.class,
							Fenpei.class);
					ModelListC<Fenpei> workerC = new Gson().fromJson(result, objectType);

					String description = workerC.getMsg();

					if (workerC != null && "0".equals(workerC.getCode())) {
						List<Fenpei> list = workerC.getData();

						// As in getData, a null or empty list keeps the previous listitem3 rows.
						if (list != null && list.size() > 0) {
							listitem3.clear();
							listitem3.addAll(list);
						}
					} else {
						ToastUtil.showToast(getApplicationContext(),
								description);
					}
				}
				showview3();
			}
		});
	}
	
	private void showview3() {
		// Creates the adapter once on listitem3 and only notifies it afterwards.
		if (fenpeiAdapter3 == null) {
			fenpeiAdapter3 = new FenpeiAdapter(this, listitem3);
			lv_view3.setAdapter(fenpeiAdapter3);

		} else {
			fenpeiAdapter3.notifyDataSetChanged();

		}
	}

	/**
	 * 提交快递给站点
	 */
	public void submit() {
		// Dismissed in both the failure and the success callback.
		ProgressDialogUtil.showProgressDialogWithStatus(context,"正在处理");

		String url = getResources().getString(R.string.biandi_fenpei_zhandian_url);
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();

		String uid = SharedUtil.getString(context, "workerId");
		params.addQueryStringParameter("site_id", site_id);
		params.addQueryStringParameter("worker_id", uid);

		params.addQueryStringParameter("express_id", danhao);
		// express_name is a body parameter while the other fields go in the query string; the
		// content type set below makes the body form-urlencoded UTF-8.
		params.addBodyParameter("express_name", gongsi);
		 
		params.addQueryStringParameter("phone", dianhua);

		params.setContentType("application/x-www-form-urlencoded; charset=UTF-8");

		Log.i("BaseActivity", "同意拒绝后操作*****************当前用户 uid" + uid);
		Log.i("BaseActivity", "同意拒绝后操作*****************当前用户 site_id" + site_id);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				ProgressDialogUtil.dissmissProgressDialog();
				ToastUtil.showToast(getApplicationContext(), "处理失败，请检查网络是否异常");

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				ProgressDialogUtil.dissmissProgressDialog();
				String result = responseInfo.result;
				Log.i("BaseActivity", "获取我的好友*****************获取数据result"
						+ result);

				if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {

					CommonC workerC = new Gson().fromJson(result, CommonC.class);

					String description = workerC.getMsg();

					// Code "0" clears the number and phone but keeps the company for the next
					// parcel.
					if (workerC != null && "0".equals(workerC.getCode())) {
						ToastUtil.showToast(getApplicationContext(), "发送成功");
						et_danhao.setText("");
						et_dianhua.setText("");
						// listitem is emptied before getData refetches it, so the status-0 list is
						// rebuilt from the server.
						listitem.clear();
						getData();
					} else {
						ToastUtil.showToast(getApplicationContext(),
								description);
					}
				}
			
			}
		});
	}

	

}
