/*
 * Loads three lists of records from one list URL, one per status value 0, 1 and 2, and shows them
 * on three switchable tabs. setView injects the views, reads haoyou_id from the launching intent
 * and wires the row clicks; onResume then fetches all three lists. Each response fills its backing
 * list and hands it to an adapter through the matching showview method. A row in the first list
 * opens a dialog that sends a code built from the user's entry, and a row in the second list opens
 * a dialog that checks the last three characters of the row's code before confirming. After either
 * succeeds, the two affected lists are cleared and fetched again, and a scan button fills
 * et_danhao from a scanner screen.
 */
package com.solvenex.worker.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvenex.worker.R;
import com.solvenex.worker.adapter.KuaiDiTzAdapter;
import com.solvenex.worker.adapter.KuaiDiTzAdapter2;
import com.solvenex.worker.adapter.KuaiDiTzAdapter3;
import com.solvenex.worker.base.BaseActivity;
import com.solvenex.worker.entity.CommonC;
import com.solvenex.worker.entity.KuaiDiTZ;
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
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class KuaiDiDaoDetailActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Set to this in setView and used for the progress dialog, SharedUtil and the scanner intent,
	 * so it is null until setView has run.
	 */
	private Context context;

	@ViewInject(R.id.iv_line1)
	private ImageView iv_line1;
	@ViewInject(R.id.iv_line2)
	private ImageView iv_line2;
	@ViewInject(R.id.iv_line3)
	private ImageView iv_line3;

	@ViewInject(R.id.ll_1)
	private LinearLayout ll_1;
	@ViewInject(R.id.ll_2)
	private LinearLayout ll_2;
	@ViewInject(R.id.ll_3)
	private LinearLayout ll_3;

	@ViewInject(R.id.lv_view1)
	private ListView lv_view1; 
	@ViewInject(R.id.lv_view2)
	private ListView lv_view2;
	@ViewInject(R.id.lv_view3)
	private ListView lv_view3;
	
	@ViewInject(R.id.et_danhao)
	private EditText et_danhao;
	@ViewInject(R.id.et_dianhua)
	private EditText et_dianhua;
	@ViewInject(R.id.et_gongsi)
	private EditText et_gongsi;
	
	
	/**
	 * Each adapter is created on the first response for its list and reused after that; null means
	 * the matching ListView has no adapter yet.
	 */
	private KuaiDiTzAdapter kuaiDiTzAdapter = null;
	private KuaiDiTzAdapter2 kuaiDiTzAdapter2 = null;
	private KuaiDiTzAdapter3 kuaiDiTzAdapter3 = null;
	
	/**
	 * The adapters receive these exact list objects, so the lists are changed in place with clear
	 * and addAll rather than replaced, and notifyDataSetChanged then redraws them. listitem1,
	 * listitem2 and listitem3 hold the status 0, 1 and 2 records.
	 */
	private List<KuaiDiTZ> listitem1 = new ArrayList<KuaiDiTZ>();
	private List<KuaiDiTZ> listitem2 = new ArrayList<KuaiDiTZ>();
	private List<KuaiDiTZ> listitem3 = new ArrayList<KuaiDiTZ>();
	
	/**
	 * Sent as worker_id in every list request; it stays empty when the intent has no extras, and
	 * becomes null when extras exist without this key.
	 */
	private String haoyou_id = "";
	
	@Override
	public void handleMsg(Message msg) {
	}

	@Override
	protected void setView() {
		setContentView(R.layout.kuaididao_details);
		this.context = this;
		ViewUtils.inject(this);
		// Each of the three list callbacks in getData1 to getData3 dismisses this dialog, on
		// success and on failure alike.
		ProgressDialogUtil.showProgressDialogWithStatus(context, "正在加载");
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			haoyou_id = bundle.getString("haoyou_id");
		}
		initEvent();
	}

	/**
	 * Rows are read back through their views: the record id, and for the second list the full
	 * code, come from the tv_id and tv_code TextViews the adapters fill, so those ids must exist
	 * in the row layouts. The third list gets no click handler.
	 */
	private void initEvent() {
		lv_view1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position,
	                         long id) {
	        	TextView tv_id = (TextView) view.findViewById(R.id.tv_id);
	        	final String tongzhiid = (String) tv_id.getText();
	        	tongzhiDialog(tongzhiid);
	        }
	    });
		
		lv_view2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position,
	                         long id) {
	        	TextView tv_id = (TextView) view.findViewById(R.id.tv_id);
	        	final String tongzhiid = (String) tv_id.getText();
	        	TextView tv_code = (TextView) view.findViewById(R.id.tv_code);
	        	final String code = (String) tv_code.getText();
	        	shouhuoDialog(tongzhiid,code);
	        }
	    });
	}

	
	/**
	 * The layout is inflated for setView and then set again as the window content after show(),
	 * and the widgets are looked up on the dialog afterwards. An empty entry only shows a toast
	 * and keeps the dialog open; cancel just closes it.
	 */
	public void tongzhiDialog(final String id) {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		LayoutInflater inflater = LayoutInflater.from(KuaiDiDaoDetailActivity.this);
		View v = inflater.inflate(R.layout.tongzhi_code_dialog, null);
		dialog.setView(v);
		dialog.show();
		dialog.getWindow().setContentView(R.layout.tongzhi_code_dialog);

		TextView tv_cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
		TextView tv_ok = (TextView) dialog.findViewById(R.id.tv_ok);
		TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
		final EditText et_code = (EditText) dialog.findViewById(R.id.et_code);
		tv_title.setText("通知用户前需输入3位序号码标记");
		tv_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = et_code.getText().toString();
				if (TextUtils.isEmpty(code)) {
					ToastUtil.showToast(getApplicationContext(),
							"请输入验证码");
				} else {
					// entered serial number followed by a random 3-digit part
					int randomNum = new SecureRandom().nextInt(900) + 100;
					// nextInt(900) returns 0 to 899, so the added part is always 100 to 999 and
					// always three digits; for example, entry 12 and draw 457 give 12457. The
					// length of the entry itself is not checked here.
					code = code+randomNum;
					submit(id,code);
					// The dialog closes as soon as the request is started, not when the server
					// answers; the outcome appears later as a toast from submit.
					dialog.dismiss();
				}
			}
		});
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	
	
	
	/**
	 * Only the last three characters of allcode are compared with the entry, as exact text, so for
	 * allcode 12457 the entry 457 passes and 57 does not. allcode needs at least three characters,
	 * since substring(length - 3) throws for shorter strings. On a mismatch the dialog stays open
	 * for another try.
	 */
	public void shouhuoDialog(final String id,final String allcode) {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		LayoutInflater inflater = LayoutInflater.from(KuaiDiDaoDetailActivity.this);
		View v = inflater.inflate(R.layout.tongzhi_yanzheng_code_dialog, null);
		dialog.setView(v);
		dialog.show();
		dialog.getWindow().setContentView(R.layout.tongzhi_yanzheng_code_dialog);

		TextView tv_cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
		TextView tv_ok = (TextView) dialog.findViewById(R.id.tv_ok);
		TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
		final EditText et_code = (EditText) dialog.findViewById(R.id.et_code);
		tv_title.setText("确认收货前需输入后3位验证码");
		tv_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = et_code.getText().toString();
				if (TextUtils.isEmpty(code)) {
					ToastUtil.showToast(getApplicationContext(),
							"请输入后三位验证码");
				} else {
					if(allcode.substring(allcode.length() - 3).equals(code)) {
						//发送收货请求
						submit2(id,allcode);
						// The dialog closes once the request is started; the server's answer is
						// handled later in submit2's callback.
						dialog.dismiss();
					} else {
						ToastUtil.showToast(getApplicationContext(),
								"输入的后验证码不正确");
					}
				}
			}
		});
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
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
	private void img_statis_back(View v) {
		finish();
	}

	@OnClick(R.id.iv_scan)
	private void iv_scan(View v) {
		// Request code 5 ties the scanner's answer to the case 5 branch in onActivityResult.
		Intent intent = new Intent(context, ScanActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, 5);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 5:
			// Only a RESULT_OK answer is used; the scanned text comes back under the extra key
			// result and replaces whatever is in et_danhao.
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle = data.getExtras();
				et_danhao.setText(bundle.getString("result"));
			}
			break;
		}
	}

	@OnClick(R.id.tv_1)
	private void tv_1(View v) {
		select(1);
	}

	@OnClick(R.id.tv_2)
	private void tv_2(View v) {
		select(2);
	}

	@OnClick(R.id.tv_3)
	private void tv_3(View v) {
		select(3);
	}
	
	/**
	 * Highlights the chosen tab's line with the mis_password colour, turns the other two white,
	 * and shows only the matching layout. Any value other than 1, 2 or 3 changes nothing.
	 */
	private void select(int state) {
		if (state == 1) {
			iv_line1.setBackgroundColor(getResources().getColor(
					R.color.mis_password));
			iv_line2.setBackgroundColor(getResources()
					.getColor(R.color.white));
			iv_line3.setBackgroundColor(getResources()
					.getColor(R.color.white));
			ll_1.setVisibility(View.VISIBLE);
			ll_2.setVisibility(View.GONE);
			ll_3.setVisibility(View.GONE);
		} else if (state == 2) {
			iv_line1.setBackgroundColor(getResources().getColor(
					R.color.white));
			iv_line2.setBackgroundColor(getResources().getColor(
					R.color.mis_password));
			iv_line3.setBackgroundColor(getResources()
					.getColor(R.color.white));
			ll_1.setVisibility(View.GONE);
			ll_2.setVisibility(View.VISIBLE);
			ll_3.setVisibility(View.GONE);
		} else if (state == 3) {
			iv_line1.setBackgroundColor(getResources().getColor(
					R.color.white));
			iv_line2.setBackgroundColor(getResources()
					.getColor(R.color.white));
			iv_line3.setBackgroundColor(getResources().getColor(
					R.color.mis_password));
			ll_1.setVisibility(View.GONE);
			ll_2.setVisibility(View.GONE);
			ll_3.setVisibility(View.VISIBLE);
		}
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

		// Runs every time the screen returns to the front, including after the scanner, so all
		// three lists are reloaded each time. The three requests are sent one after another
		// without waiting, and their answers may arrive in any order.
		getData1();
		getData2();
		getData3();

	}

	/**
	 * Posts status 0 with the saved workerId as site_id and haoyou_id as worker_id. A code of "0"
	 * with a non-empty data list replaces listitem1; an empty or missing list leaves the old items
	 * in place, and any other code shows the server's msg as a toast.
	 */
	public void getData1() {
		String url = getResources().getString(R.string.biandi_tongzhi_list_url);
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		String uid = SharedUtil.getString(context, "workerId");
		params.addQueryStringParameter("status","0");
		params.addQueryStringParameter("site_id",uid);
		params.addQueryStringParameter("worker_id",haoyou_id);

		Log.i("BaseActivity",
				"同意拒绝后操作*****************当前用户uid" + uid);
		// 发送请求
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						ProgressDialogUtil.dissmissProgressDialog();
						ToastUtil.showToast(getApplicationContext(),
								"处理失败，请检查网络是否异常");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Dismissed before parsing so the dialog goes away whatever the body
						// contains.
						ProgressDialogUtil.dissmissProgressDialog();
						String result = responseInfo.result;
						Log.i("BaseActivity",
								"获取我的好友*****************获取数据result" + result);
						if (!TextUtils.isEmpty(result)) {
							if (JsonUtils.isGoodJson(result)) {
								Type objectType = JsonUtils.getType(
										ModelListC.class, KuaiDiTZ.class);
								ModelListC<KuaiDiTZ> workerC = new Gson().fromJson(
										result, objectType);

								String description = workerC.getMsg();
								if (workerC != null)
									if ("0".equals(workerC.getCode())) {
										List<KuaiDiTZ> workerList = workerC.getData();
										if (workerList != null
												&& workerList.size() > 0) {
											listitem1.clear();
											listitem1.addAll(workerList);
										}
									} else {
										ToastUtil.showToast(getApplicationContext(),
												description);
									}
							}
						}
						// Runs after every successful HTTP answer, even an empty or unparseable
						// one, so the adapter is attached on the first reply either way.
						showview1();
					}
				});

	}

	/**
	 * The first call attaches a new adapter over listitem1; later calls only notify it, which
	 * works because listitem1 is the same object the adapter holds.
	 */
	private void showview1() {
		if (kuaiDiTzAdapter == null) {
			kuaiDiTzAdapter = new KuaiDiTzAdapter(this, listitem1);
			lv_view1.setAdapter(kuaiDiTzAdapter);
		} else {
			kuaiDiTzAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Same request and handling as getData1 but with status 1, filling listitem2 for lv_view2,
	 * whose rows open the confirmation dialog.
	 */
	public void getData2() {
		String url = getResources().getString(R.string.biandi_tongzhi_list_url);
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		String uid = SharedUtil.getString(context, "workerId");
		params.addQueryStringParameter("status","1");
		params.addQueryStringParameter("site_id",uid);
		params.addQueryStringParameter("worker_id",haoyou_id);

		Log.i("BaseActivity",
				"同意拒绝后操作*****************当前用户uid" + uid);
		// 发送请求
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						ProgressDialogUtil.dissmissProgressDialog();
						ToastUtil.showToast(getApplicationContext(),
								"处理失败，请检查网络是否异常");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						ProgressDialogUtil.dissmissProgressDialog();
						String result = responseInfo.result;
						Log.i("BaseActivity",
								"获取我的好友*****************获取数据result" + result);
						if (!TextUtils.isEmpty(result)) {
							if (JsonUtils.isGoodJson(result)) {
								Type objectType = JsonUtils.getType(
										ModelListC.class, KuaiDiTZ.class);
								ModelListC<KuaiDiTZ> workerC = new Gson().fromJson(
										result, objectType);

								String description = workerC.getMsg();
								if (workerC != null)
									if ("0".equals(workerC.getCode())) {
										List<KuaiDiTZ> workerList = workerC.getData();
										if (workerList != null
												&& workerList.size() > 0) {
											listitem2.clear();
											listitem2.addAll(workerList);
										}
									} else {
										ToastUtil.showToast(getApplicationContext(),
												description);
									}
							}
						}
						showview2();
					}
				});

	}

	private void showview2() {
		if (kuaiDiTzAdapter2 == null) {
			kuaiDiTzAdapter2 = new KuaiDiTzAdapter2(this, listitem2);
			lv_view2.setAdapter(kuaiDiTzAdapter2);
		} else {
			kuaiDiTzAdapter2.notifyDataSetChanged();
		}
	}
	
	/**
	 * Same request and handling as getData1 but with status 2, filling listitem3 for lv_view3.
	 */
	public void getData3() {
		String url = getResources().getString(R.string.biandi_tongzhi_list_url);
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		String uid = SharedUtil.getString(context, "workerId");
		params.addQueryStringParameter("status","2");
		params.addQueryStringParameter("site_id",uid);
		params.addQueryStringParameter("worker_id",haoyou_id);
		Log.i("BaseActivity",
				"同意拒绝后操作*****************当前用户uid" + uid);
		// 发送请求
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						ProgressDialogUtil.dissmissProgressDialog();
						ToastUtil.showToast(getApplicationContext(),
								"处理失败，请检查网络是否异常");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						ProgressDialogUtil.dissmissProgressDialog();
						String result = responseInfo.result;
						Log.i("BaseActivity",
								"获取我的好友*****************获取数据result" + result);
						if (!TextUtils.isEmpty(result)) {
							if (JsonUtils.isGoodJson(result)) {
								Type objectType = JsonUtils.getType(
										ModelListC.class, KuaiDiTZ.class);
								ModelListC<KuaiDiTZ> workerC = new Gson().fromJson(
										result, objectType);

								String description = workerC.getMsg();
								if (workerC != null)
									if ("0".equals(workerC.getCode())) {
										List<KuaiDiTZ> workerList = workerC.getData();
										if (workerList != null
												&& workerList.size() > 0) {
											listitem3.clear();
											listitem3.addAll(workerList);
										}
									} else {
										ToastUtil.showToast(getApplicationContext(),
												description);
									}
							}
						}
						showview3();
					}
				});

	}

	/**
	 * Same create-once-then-notify pattern as showview1, over listitem3.
	 */
	private void showview3() {
		if (kuaiDiTzAdapter3 == null) {
			kuaiDiTzAdapter3 = new KuaiDiTzAdapter3(this, listitem3);
			lv_view3.setAdapter(kuaiDiTzAdapter3);
		} else {
			kuaiDiTzAdapter3.notifyDataSetChanged();
		}
	}
	
	/**
	 * Posts the record id together with the composed code to the notify URL, with its own progress
	 * dialog. A network failure shows a fixed toast; a code other than "0" shows the server's msg.
	 */
	public void submit(final String id,final String code) {
		ProgressDialogUtil.showProgressDialogWithStatus(context, "正在处理");
		String url = getResources().getString(R.string.biandi_tongzhi_yonghu_url);
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("code",code);
		params.addQueryStringParameter("id",id);
		// 发送请求
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						ProgressDialogUtil.dissmissProgressDialog();
						ToastUtil.showToast(getApplicationContext(),
								"处理失败，请检查网络是否异常");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						ProgressDialogUtil.dissmissProgressDialog();
						String result = responseInfo.result;
						Log.i("BaseActivity",
								"获取我的好友*****************获取数据result" + result);
						if (!TextUtils.isEmpty(result)) {
							if (JsonUtils.isGoodJson(result)) {
								CommonC workerC = new Gson().fromJson(
										result, CommonC.class);

								String description = workerC.getMsg();
								if (workerC != null)
									if ("0".equals(workerC.getCode())) {
										ToastUtil.showToast(getApplicationContext(),
												"发送成功");
										// The lists are emptied and redrawn before refetching
										// because getData1 and getData2 only replace a list when
										// the server returns items; without this step a list that
										// is now empty would keep showing its old rows.
										listitem1.clear();
										listitem2.clear();
										showview1();
										showview2();
										getData1();
										getData2();
									} else {
										ToastUtil.showToast(getApplicationContext(),
												description);
									}
							}
						}
					}
				});

	}
	
	/**
	 * Posts only the record id to the confirm URL, with its own progress dialog, and handles
	 * failures and non-zero codes the same way submit does.
	 */
	public void submit2(final String id,final String code) {
		ProgressDialogUtil.showProgressDialogWithStatus(context, "正在处理");
		String url = getResources().getString(R.string.biandi_queren_qujian_url);
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id",id);
		
		// 发送请求
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						ProgressDialogUtil.dissmissProgressDialog();
						ToastUtil.showToast(getApplicationContext(),
								"处理失败，请检查网络是否异常");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						ProgressDialogUtil.dissmissProgressDialog();
						String result = responseInfo.result;
						Log.i("BaseActivity",
								"获取我的好友*****************获取数据result" + result);
						if (!TextUtils.isEmpty(result)) {
							if (JsonUtils.isGoodJson(result)) {
								CommonC workerC = new Gson().fromJson(
										result, CommonC.class);

								String description = workerC.getMsg();
								if (workerC != null)
									if ("0".equals(workerC.getCode())) {
										ToastUtil.showToast(getApplicationContext(),
												"取件成功");
										// Same clear, redraw and refetch pattern as in submit,
										// here for the second and third lists, so a list that
										// comes back empty is shown empty.
										listitem2.clear();
										listitem3.clear();
										showview2();
										showview3();
										getData2();
										getData3();
									} else {
										ToastUtil.showToast(getApplicationContext(),
												description);
									}
							}
						}
					}
				});

	}
}
