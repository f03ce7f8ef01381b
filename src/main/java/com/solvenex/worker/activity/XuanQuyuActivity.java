/*
 * Lets the user drill down through three levels of area items fetched from the server and hands
 * the chosen third-level item back to the caller. onResume calls getData, and its reply arrives in
 * handleMsg case 310, which fills the left list. The first row of that list is selected
 * automatically and getSubCategory fetches the second level (case 311) into the right list.
 * Tapping a right-hand row calls getQuShuju (case 312), whose items appear in a dialog. Every
 * request body is a JSON map encrypted with the AES key stored under "careteAesKey" in SharedUtil,
 * and every reply's aes field is decrypted with that same stored key; choosing a dialog entry sets
 * RESULT_OK with districtname and districtid extras and finishes.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solvenex.worker.R;
import com.solvenex.worker.adapter.SearchMedicineAdapterMain;
import com.solvenex.worker.adapter.SearchMedicineAdapterSub;
import com.solvenex.worker.base.BaseActivity;
import com.solvenex.worker.base.BaseEntity;
import com.solvenex.worker.entity.Sheng;
import com.solvenex.worker.entity.ShengItem;
import com.solvenex.worker.utils.AESFive;
import com.solvenex.worker.utils.AESUtil;
import com.solvenex.worker.utils.Base64;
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
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XuanQuyuActivity extends BaseActivity implements View.OnClickListener {

	private Context context;
	@ViewInject(R.id.lv_main)
	private ListView lv_main;
	@ViewInject(R.id.lv_sub)
	private ListView lv_sub;

	// AES加密后提交的数据
	private String aesPostData;
	/**
	 * Only the -10 branches of handleMsg read or set this field; encryption and decryption read
	 * the stored preference of the same name instead.
	 */
	private String careteAesKey;

	// 主分类
	private SearchMedicineAdapterMain searchMedicineAdapterMain;
	/**
	 * First-level items; each 310 reply replaces this list, and showMainCategoryListview treats
	 * index 0 as the current selection.
	 */
	private List<ShengItem> listSheng = new ArrayList<ShengItem>();

	// 分类
	private SearchMedicineAdapterSub searchMedicineAdapterSub;
	/**
	 * Second-level items for the currently selected first-level row; each 311 reply replaces this
	 * list.
	 */
	private List<ShengItem> listShi = new ArrayList<ShengItem>();
	
	//传入的type
	private String type="";
	/**
	 * Names of the current first- and second-level selections, prefixed to the picked third-level
	 * name so the result carries the full path.
	 */
	private String current_sheng = "";
	private String current_shi = "";

	@Override
	public void handleMsg(Message msg) {
		// Each case parses the raw reply under the "json" key as a BaseEntity: result 1 carries
		// Base64 AES data in aes, 0 carries a message to show, and -10 starts key requests. The
		// three cases differ only in which list they fill and what they draw next.
		switch (msg.what) {
		case 310:
			ProgressDialogUtil.dissmissProgressDialog();
			Log.i("BaseActivity", "等级解密*****************msg.getData().getString(\"json\"));===="
					+ msg.getData().getString("json"));
			// Malformed JSON never reaches the parser; the user sees a generic data error instead.
			if (JsonUtils.isGoodJson(msg.getData().getString("json"))) {
				BaseEntity baseEntity = GsonUtils.json2bean(
						msg.getData().getString("json"), BaseEntity.class);
				Log.i("BaseActivity", msg.getData().getString("json"));
				if (baseEntity.getResult() == 1 && baseEntity != null) {
					String json = baseEntity.getAes();
					try {
						// 返回加密的json字符串AES解密
						byte[] jsonByte = AESFive.decrypt(Base64.decode(json),
								SharedUtil.getString(context, "careteAesKey"));
						Log.i("BaseActivity", "等级解密后*****************new String(jsonByte, \"UTF-8\").trim()===="
								+ new String(jsonByte, "UTF-8").trim());
						// The decrypted text is trimmed and passed through AESFive.filter before
						// Gson maps it to Sheng, whose data list holds the items.
						Sheng sheng = GsonUtils.json2bean(AESFive.filter(new String(jsonByte,"UTF-8").trim()), Sheng.class);
						listSheng = sheng.getData();
						// An empty or missing list stops here, so the lists on screen keep
						// whatever they showed before.
						if (listSheng == null || listSheng.size() <= 0) {
							ToastUtil.showToast(getApplicationContext(),
									"暂无数据");
							return;
						}
						// Drawing the first level also starts the second-level request for its
						// first row, so the right list fills without a tap.
						showMainCategoryListview();
					} catch (Exception e) {
						// A decryption or parse failure only logs, because the progress dialog was
						// already dismissed at the top of the case.
						e.printStackTrace();
					}
				} else if (baseEntity.getResult() == 0) {
					ToastUtil.showMessages(context, baseEntity.getMsg());
				} else if (baseEntity.getResult() == -10) {
					// Keys are requested only while this field is still empty, so repeated -10
					// replies in one activity instance reuse the first UUID; the loop runs for i =
					// 0 to 3, calling getKey four times with it.
					if (TextUtils.isEmpty(careteAesKey)) {
						// key无效，获取key
						careteAesKey = RSAUtils.getUUID();
						//获取多次key
						for (int i = 0; i <= 3; i++) {
							GetKetUtils.getKey(this, careteAesKey);
						}
					}
				}
			} else {
				ToastUtil.showMessages(context, "数据异常");
			}
			break;
		// Second-level reply, decoded the same way as in case 310.
		case 311:
			ProgressDialogUtil.dissmissProgressDialog();
			Log.i("BaseActivity", "获取市的数据*****************msg.getData().getString(\"json\"));===="
					+ msg.getData().getString("json"));
			if (JsonUtils.isGoodJson(msg.getData().getString("json"))) {
				BaseEntity baseEntity = GsonUtils.json2bean(
						msg.getData().getString("json"), BaseEntity.class);
				Log.i("BaseActivity", msg.getData().getString("json"));
				if (baseEntity.getResult() == 1 && baseEntity != null) {
					String json = baseEntity.getAes();
					try {
						// 返回加密的json字符串AES解密
						byte[] jsonByte = AESFive.decrypt(Base64.decode(json),
								SharedUtil.getString(context, "careteAesKey"));
						Log.i("BaseActivity", "获取市的数据*****************new String(jsonByte, \"UTF-8\").trim()===="
								+ new String(jsonByte, "UTF-8").trim());
						Sheng sheng = GsonUtils.json2bean(AESFive.filter(new String(jsonByte,"UTF-8").trim()), Sheng.class);
						// showSubCategoryListview builds its adapter from this field whenever no
						// adapter exists.
						listShi = sheng.getData();
						if (listShi == null || listShi.size() <= 0) {
							ToastUtil.showToast(getApplicationContext(),
									"暂无数据");
							return;
						}
						showSubCategoryListview();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (baseEntity.getResult() == 0) {
					ToastUtil.showMessages(context, baseEntity.getMsg());
				} else if (baseEntity.getResult() == -10) {
					if (TextUtils.isEmpty(careteAesKey)) {
						// key无效，获取key
						careteAesKey = RSAUtils.getUUID();
						//获取多次key
						for (int i = 0; i <= 3; i++) {
							GetKetUtils.getKey(this, careteAesKey);
						}
					}
				}
			} else {
				ToastUtil.showMessages(context, "数据异常");
			}

			break;
		// Third-level reply: same decoding, but the list feeds a dialog instead of a list view.
		case 312:
			ProgressDialogUtil.dissmissProgressDialog();
			Log.i("BaseActivity", "获取区的数据*****************msg.getData().getString(\"json\"));===="
					+ msg.getData().getString("json"));
			if (JsonUtils.isGoodJson(msg.getData().getString("json"))) {
				BaseEntity baseEntity = GsonUtils.json2bean(
						msg.getData().getString("json"), BaseEntity.class);
				Log.i("BaseActivity", msg.getData().getString("json"));
				if (baseEntity.getResult() == 1 && baseEntity != null) {
					String json = baseEntity.getAes();
					try {
						// 返回加密的json字符串AES解密
						byte[] jsonByte = AESFive.decrypt(Base64.decode(json),
								SharedUtil.getString(context, "careteAesKey"));
						Log.i("BaseActivity", "获取区的数据*****************new String(jsonByte, \"UTF-8\").trim()===="
								+ new String(jsonByte, "UTF-8").trim());
						Sheng sheng = GsonUtils.json2bean(AESFive.filter(new String(jsonByte,"UTF-8").trim()), Sheng.class);
						// Third-level items are not kept in a field; they go straight into the
						// selection dialog.
						List<ShengItem> listdistrict = sheng.getData();

						if (listdistrict == null || listdistrict.size() <= 0) {
							ToastUtil.showToast(getApplicationContext(),
									"暂无数据");
							return;
						}
						showSelectedDialog(listdistrict);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (baseEntity.getResult() == 0) {
					ToastUtil.showMessages(context, baseEntity.getMsg());
				} else if (baseEntity.getResult() == -10) {
					if (TextUtils.isEmpty(careteAesKey)) {
						// key无效，获取key
						careteAesKey = RSAUtils.getUUID();
						//获取多次key
						for (int i = 0; i <= 3; i++) {
							GetKetUtils.getKey(this, careteAesKey);
						}
					}
				}
			} else {
				ToastUtil.showMessages(context, "数据异常");
			}
			break;
		}
	}
	
	@Override
	protected void setView() {
		setContentView(R.layout.activity_quyuxuanze);
		context = this;
		// Injection must come before initEvent, since the @ViewInject list fields stay null until
		// it runs.
		ViewUtils.inject(this); // 注入view事件
		Bundle bundle= this.getIntent().getExtras();  //获得传过来的bundle
		// Without extras, type stays the empty string and is still sent as the type field of the
		// first-level request.
		if(bundle!=null){
			//获取type
			type=bundle.getString("type");
			Log.i("BaseActivity", "*******************type="+type);
		}
		initEvent();
	
	}

	/**
	 * Each row's id is read from its tv_para view and its display name from tv_name, so both
	 * adapters' row layouts must contain those two views.
	 */
	private void initEvent() {
		// 主分类
		lv_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 标记选中项
				searchMedicineAdapterMain.setSelectedItem(position);
				searchMedicineAdapterMain.notifyDataSetChanged();
				TextView tv_para = (TextView) view.findViewById(R.id.tv_para);
				String para = (String) tv_para.getText();
				TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
				current_sheng=(String)tv_name.getText();
				// Clearing the right list hides the previous row's second-level entries while the
				// new ones load, and the null adapter makes showSubCategoryListview create a fresh
				// one for the new list.
				searchMedicineAdapterSub = null;
				lv_sub.setAdapter(searchMedicineAdapterSub);
				// 获取市数据
				getSubCategory(para);
			}
		});

		lv_sub.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView tv_para = (TextView) view.findViewById(R.id.tv_para);
				TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
				String shiId = (String) tv_para.getText();
				current_shi = (String) tv_name.getText();
				// Only the id goes to the server; the name stays in current_shi for building the
				// result.
				getQuShuju(shiId);
			}
		});
	}
	
	@Override
	protected void setDate() {
		
	}
	@Override
	protected void init(Bundle savedInstanceState) {
		
	}
	@Override
	protected void setOperation() {
		
	}

	@OnClick({ R.id.img_back })
	// 添加控件监听事件
	private void img_back(View view) {
		// Closing by the back image sets no result, so the caller receives RESULT_CANCELED.
		super.finish();
	}

	@Override
	protected void onPause() {
		// 切换页面时取消动态画面上页面之间的跳转
		overridePendingTransition(0, 0);
		super.onPause();
	}

	/**
	 * Opens one of three other screens depending on the clicked view id; other ids are ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_fenshu:
			startActivity(new Intent(context, MyDengjiFenshuActivity.class));
			overridePendingTransition(0, 0); // 切换页面时取消动态画面上页面直接的跳转
			break;
		case R.id.ll_dengji:
			startActivity(new Intent(context, MyDengjidengjiActivity.class));
			overridePendingTransition(0, 0); // 切换页面时取消动态画面上页面直接的跳转
			break;
		case R.id.ll_fuwu:
			startActivity(new Intent(context, MyDengjifuwuActivity.class));
			overridePendingTransition(0, 0); // 切换页面时取消动态画面上页面直接的跳转
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning to this screen reloads the first level and resets the
		// selection to its first row.
		getData();
	}
	
	// 获取省数据
	private void getData() {
		// The progress dialog opened here is closed either in the offline branch below or at the
		// start of the matching handleMsg case.
		ProgressDialogUtil.showProgressDialogWithStatus(context, "正在加载");
		// 检查网络是否可用
		if (NetWorkUtils.isNetworkAvailable(context)) {
			// 服务器地址
			String urlLogin = getResources().getString(
					R.string.biandi_quyu_sheng_url);
			// 时间
			String timeDate = TimeUtils.TimeData();
			// The plain payload holds the incoming type and the current time, serialized to JSON
			// with fastjson before encryption.
			Map<String, String> map = new HashMap<String, String>();
			map.put("type", type);
			map.put("time", timeDate);
			try {
				// AES加密的字符串
				byte[] encryUser = AESFive.encrypt(
						JSONObject.toJSONString(map),
						SharedUtil.getString(context, "careteAesKey"));
				// AES加密的字符串
				aesPostData = Base64.encode(encryUser);
				// If AESFive yields no Base64 text, the same JSON bytes are encrypted with AESUtil
				// under the same stored key, so aes comes from one of the two encoders.
				if (aesPostData == null || "".equals(aesPostData)) {
					byte[] encryUser1 = AESUtil.encrypt(JSONObject
							.toJSONString(map).getBytes(), SharedUtil
							.getString(context, "careteAesKey"));
					aesPostData = Base64.encode(encryUser1);
				}
				TCParameters param = new TCParameters();
				param.add("aes", aesPostData);
				param.add("verApp", "1.0");
				param.add("platform", "Android");
				param.add("app", "com.solvenex.worker");
				// Both the parameter name and its value come from preferences: the name stored
				// under token and the value under tokenValues.
				param.add(SharedUtil.getString(context, "token"),
						SharedUtil.getString(context, "tokenValues"));
				// Request code 310 selects the handleMsg case that decodes this reply.
				getData(310, urlLogin, param, "POST");
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			ProgressDialogUtil.dissmissProgressDialog();
			ToastUtil.showMessages(context, "请连接网络");
		}
	}
	
	// 绘制主分类
	private void showMainCategoryListview() {

		// The adapter is built once and kept; later 310 replies reuse it, reset the highlight to
		// row 0 and refresh it.
		if (searchMedicineAdapterMain == null) {
			searchMedicineAdapterMain = new SearchMedicineAdapterMain(this,
					listSheng);
			searchMedicineAdapterMain.setSelectedItem(0);
			lv_main.setAdapter(searchMedicineAdapterMain);
		} else {
			searchMedicineAdapterMain.setSelectedItem(0);
			searchMedicineAdapterMain.notifyDataSetChanged();
		}
		// Row 0 becomes the current selection, matching the highlight set above.
		current_sheng = listSheng.get(0).getName();
		// As a tap does: a fresh city adapter for the first province's new list.
		searchMedicineAdapterSub = null;
		getSubCategory(listSheng.get(0).getId());
	}

	// 绘制分类
	private void showSubCategoryListview() {
		// An existing adapter is only refreshed; a new one, marked with setIsSubAdapter(true), is
		// built after a left-hand tap or a first-level redraw has set the field to null.
		if (searchMedicineAdapterSub == null) {
			searchMedicineAdapterSub = new SearchMedicineAdapterSub(this,
					listShi);
			searchMedicineAdapterSub.setIsSubAdapter(true);
			lv_sub.setAdapter(searchMedicineAdapterSub);
		} else {
			searchMedicineAdapterSub.notifyDataSetChanged();
		}
	}

	/**
	 * Turns third-level items into a single-choice dialog; picking one returns its id and the
	 * joined name path to the caller.
	 */
	protected void showSelectedDialog(List<ShengItem> listdistrict) {

		// These are parallel lists in the order of listdistrict, so the same index gives a name and
		// its id.
		final List<String> listselectedName = new ArrayList<String>();
		final List<String> listselectedSubmitValue = new ArrayList<String>();

		for (int i = 0; i < listdistrict.size(); i++) {
			ShengItem districtItem = listdistrict.get(i);
			listselectedName.add(districtItem.getName());
			listselectedSubmitValue.add(districtItem.getId());
		}
		int size = listselectedName.size();
		final String[] items = listselectedName.toArray(new String[size]);

		// items is never null here, so this branch depends only on whether listdistrict had any
		// entries.
		if (items != null && items.length > 0) {
			new AlertDialog.Builder(this)
					.setTitle("选择")
					.setItems(items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// int which 点击了listitem 的位置下标 从0开始
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							// Example: with current_sheng "A", current_shi "B" and a picked entry
							// "C", districtname becomes "ABC" with no separator.
							bundle.putString("districtname", current_sheng + current_shi + listselectedName.get(which));
							bundle.putString("districtid",
									listselectedSubmitValue.get(which));
							intent.putExtras(bundle);
							// The result is set before finish so the calling activity receives it
							// in onActivityResult.
							XuanQuyuActivity.this.setResult(RESULT_OK, intent);
							XuanQuyuActivity.this.finish();

						}
					}).show();

		} else {

			ToastUtil.showToast(getApplicationContext(), "没有可选的数据");
		}

	}

	// 获取市数据
	private void getSubCategory(String shengid) {

		ProgressDialogUtil.showProgressDialogWithStatus(context, "正在加载");
		// 检查网络是否可用
		if (NetWorkUtils.isNetworkAvailable(context)) {
			// 服务器地址
			String urlLogin = getResources().getString(
					R.string.biandi_quyu_shi_url);
			// 时间
			String timeDate = TimeUtils.TimeData();
			// Same request shape as getData, but the payload carries the selected first-level id
			// instead of type.
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", shengid);
			map.put("time", timeDate);
			try {
				// AES加密的字符串
				byte[] encryUser = AESFive.encrypt(
						JSONObject.toJSONString(map),
						SharedUtil.getString(context, "careteAesKey"));
				// AES加密的字符串
				aesPostData = Base64.encode(encryUser);
				if (aesPostData == null || "".equals(aesPostData)) {
					byte[] encryUser1 = AESUtil.encrypt(JSONObject
							.toJSONString(map).getBytes(), SharedUtil
							.getString(context, "careteAesKey"));
					aesPostData = Base64.encode(encryUser1);
				}
				TCParameters param = new TCParameters();
				param.add("aes", aesPostData);
				param.add("verApp", "1.0");
				param.add("platform", "Android");
				param.add("app", "com.solvenex.worker");
				param.add(SharedUtil.getString(context, "token"),
						SharedUtil.getString(context, "tokenValues"));
				// Code 311 routes the reply to the second-level case of handleMsg.
				getData(311, urlLogin, param, "POST");
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			ProgressDialogUtil.dissmissProgressDialog();
			ToastUtil.showMessages(context, "请连接网络");
		}
	}
	
	// 获取区数据
		private void getQuShuju(String quid) {

			ProgressDialogUtil.showProgressDialogWithStatus(context, "正在加载");
			// 检查网络是否可用
			if (NetWorkUtils.isNetworkAvailable(context)) {
				// 服务器地址
				String urlLogin = getResources().getString(
						R.string.biandi_quyu_qu_url);
				// 时间
				String timeDate = TimeUtils.TimeData();
				Map<String, String> map = new HashMap<String, String>();
				// The id is the second-level row's id taken from its tv_para view.
				map.put("id", quid);
				map.put("time", timeDate);
				try {
					// AES加密的字符串
					byte[] encryUser = AESFive.encrypt(
							JSONObject.toJSONString(map),
							SharedUtil.getString(context, "careteAesKey"));
					// AES加密的字符串
					aesPostData = Base64.encode(encryUser);
					if (aesPostData == null || "".equals(aesPostData)) {
						byte[] encryUser1 = AESUtil.encrypt(JSONObject
								.toJSONString(map).getBytes(), SharedUtil
								.getString(context, "careteAesKey"));
						aesPostData = Base64.encode(encryUser1);
					}
					TCParameters param = new TCParameters();
					param.add("aes", aesPostData);
					param.add("verApp", "1.0");
					param.add("platform", "Android");
					param.add("app", "com.solvenex.worker");
					param.add(SharedUtil.getString(context, "token"),
							SharedUtil.getString(context, "tokenValues"));
					// Code 312 routes the reply to the case that opens the selection dialog.
					getData(312, urlLogin, param, "POST");
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				ProgressDialogUtil.dissmissProgressDialog();
				ToastUtil.showMessages(context, "请连接网络");
			}
		}
}
