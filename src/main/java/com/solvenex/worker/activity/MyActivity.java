/*
 * Shows the worker's profile (avatar, role-labelled name, company or area, phone), first from
 * values cached in SharedUtil and then from the server on each resume, and routes taps on menu
 * entries to other screens. Most entries require the "islogined" flag, and many also require a
 * "verify" value of "3" or "4". Each request encrypts a JSON map containing "time" with the stored
 * "careteAesKey", sends it through getData with a numeric code, and handleMsg handles the reply
 * under that same code. Every decrypted reply rewrites the stored "token"/"tokenValues" pair,
 * which the next request sends. Avatar changes chain the gallery (1102) or camera (1104) result
 * into the crop screen (1103) and then into headUpdate.
 */
package com.solvenex.worker.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solvenex.worker.R;
import com.solvenex.worker.base.BaseActivity;
import com.solvenex.worker.base.BaseEntity;
import com.solvenex.worker.biz.CircleImageView;
import com.solvenex.worker.config.TagConfig;
import com.solvenex.worker.entity.AesEntity;
import com.solvenex.worker.entity.AesTokenEntity;
import com.solvenex.worker.entity.IsLoginedEntity;
import com.solvenex.worker.entity.PersonalEntity;
import com.solvenex.worker.utils.AESFive;
import com.solvenex.worker.utils.AESUtil;
import com.solvenex.worker.utils.Base64;
import com.solvenex.worker.utils.ButtonUtils;
import com.solvenex.worker.utils.CameraUtil;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MyActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Set to the activity itself in setView, and every SharedUtil call below reads through it, so
	 * it is null until setView has run.
	 */
	private Context context;
	private CircleImageView my_img_head;
	private TextView my_txt_name, txt_my_company, txt_my_phone;
	private ImageView img_msg;
	private AutoLinearLayout my_ll_info, ll_personal_information, ll_wallet, ll_statis, ll_share, ll_set, ll_invate, ll_dengji;
	/**
	 * aesPostData is overwritten by every request with its Base64 payload. careteAesKey is only
	 * generated here after a -10 reply, and it is written to SharedUtil only when the key reply
	 * succeeds, so until then requests still encrypt with the previously stored key.
	 */
	private String aesPostData, careteAesKey;
	private PersonalEntity personalEntity;
	/**
	 * Parsed, decrypted replies of the profile (210), avatar (160), invite (630) and message
	 * (1011) requests; each handler writes only its own field.
	 */
	private IsLoginedEntity infoEntity, headEntity, invateEntity, newEntity;
	private AutoRelativeLayout rl_my_message, ll_my_order, ll_my_work;
	private CircleImageView no_read_message;
	/**
	 * The xw and ow values from the 1011 reply, passed on to MessageActivity; both are null until
	 * that reply arrives.
	 */
	private String systemMessage, orderMessage;
	/**
	 * Bitmap decoded from the cropped file, kept so the 160 handler can show it in the avatar view
	 * once the upload succeeds.
	 */
	private Bitmap login_cameraBitmap;


	@Override
	protected void setView() {
		setContentView(R.layout.activity_my);
		context = this;
	}

	@Override
	protected void setDate() {

	}

	@Override
	protected void init(Bundle savedInstanceState) {
		my_img_head = (CircleImageView) findViewById(R.id.my_img_head);
		my_img_head.setOnClickListener(this);
		// The cached photo URL loads only when it is neither null nor empty; display exceptions
		// are caught so the view binding below still runs.
		if (!(SharedUtil.getString(context, "head_photo") == null) && !("".equals(SharedUtil.getString(context, "head_photo")))) {
			try {
				ImageLoader.getInstance().displayImage(SharedUtil.getString(context, "head_photo"), my_img_head);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		my_txt_name = (TextView) findViewById(R.id.my_txt_name);
		my_txt_name.setOnClickListener(this);
		my_ll_info = (AutoLinearLayout) findViewById(R.id.my_ll_info);
		txt_my_company = (TextView) findViewById(R.id.txt_my_company);
		txt_my_phone = (TextView) findViewById(R.id.txt_my_phone);
		ll_personal_information = (AutoLinearLayout) findViewById(R.id.ll_personal_information);
		ll_personal_information.setOnClickListener(this);
		ll_wallet = (AutoLinearLayout) findViewById(R.id.ll_wallet);
		ll_wallet.setOnClickListener(this);
		ll_statis = (AutoLinearLayout) findViewById(R.id.ll_statis);
		ll_statis.setOnClickListener(this);
		ll_share = (AutoLinearLayout) findViewById(R.id.ll_share);
		ll_share.setOnClickListener(this);
		ll_set = (AutoLinearLayout) findViewById(R.id.ll_set);
		ll_set.setOnClickListener(this);
		ll_invate = (AutoLinearLayout) findViewById(R.id.ll_invate);
		ll_invate.setOnClickListener(this);
		rl_my_message = (AutoRelativeLayout) findViewById(R.id.rl_my_message);
		rl_my_message.setOnClickListener(this);
		no_read_message = (CircleImageView) findViewById(R.id.no_read_message);
		img_msg = (ImageView) findViewById(R.id.img_msg);
		img_msg.setOnClickListener(this);
		ll_my_order = (AutoRelativeLayout) findViewById(R.id.ll_my_order);
		ll_my_order.setOnClickListener(this);
		ll_my_work = (AutoRelativeLayout) findViewById(R.id.ll_my_work);
		ll_my_work.setOnClickListener(this);
		ll_dengji = (AutoLinearLayout) findViewById(R.id.ll_dengji);
		ll_dengji.setOnClickListener(this);
		//判断是否登录
		if (!SharedUtil.getBoolean(context, "islogined", false)) {
			my_txt_name.setText("请先登录");
		}
		// These values are written by the 210 handler, so this shows the previous session's data
		// until the next profile reply arrives.
		String company = SharedUtil.getString(context, "company");
		String phone = SharedUtil.getString(context, "phone");
		String name = SharedUtil.getString(context, "name");
		// state picks the label: "0" gives the pickup-agent label with school/community, "1" gives
		// company with a logistics or mailing label, and "3" gives the station label with area.
		// Any other state, or an empty name, leaves the name text as set above.
		if ("0".equals(SharedUtil.getString(context, "state"))) {
			if (!TextUtils.isEmpty(name)) {
				my_txt_name.setText(name + "（代取员）");
				txt_my_company.setText("学校/小区：" + company);
			}
		} else if ("1".equals(SharedUtil.getString(context, "state"))) {
			if (!TextUtils.isEmpty(name)) {
				txt_my_company.setText("公司：" + company);
				// A company string such as "XX物流" gets the logistics label; any other company gets
				// the mailing label.
				if (company.contains("物流")) {
					my_txt_name.setText(name + "（物流员）");
				} else {
					my_txt_name.setText(name + "（邮寄员）");
				}
			}
		} else if ("3".equals(SharedUtil.getString(context, "state"))) {
			if (!TextUtils.isEmpty(name)) {
				my_txt_name.setText(name + "（站点员）");
				txt_my_company.setText("区域：" + company);
			}
		}
		// The phone is shown whatever the state, even when the user is logged out.
		txt_my_phone.setText(phone);
	}

	@Override
	protected void setOperation() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_img_head:
			// requestPermissions returns at once, so the login and verify checks below run in the
			// same tap whatever the user answers; the answer arrives in onRequestPermissionsResult
			// under code 100.
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 100);
			}
			if (SharedUtil.getBoolean(context, "islogined", false)) {
				// Taps that ButtonUtils.isFastDoubleClick reports for this view id are ignored.
				if (!ButtonUtils.isFastDoubleClick(R.id.my_img_head)) {
					// verify "3" or "4" is the gate shared by the avatar, profile, wallet,
					// statistics and invite entries; other values only show the "become a pickup
					// agent or mailing staff first" toast.
					if ("3".equals(SharedUtil.getString(context, "verify")) || "4".equals(SharedUtil.getString(context, "verify"))) {

						CameraUtil.cameraDialog(this);
					} else {
						ToastUtil.showMessages(context, "请先成为代取员或邮寄员");
					}
				}
			} else {
				startActivity(new Intent(context, LoginActivity.class));
				overridePendingTransition(0, 0);
			}
			break;
		//查看消息
		case R.id.rl_my_message:
			if (SharedUtil.getBoolean(context, "islogined", false)) {
				Intent msg = new Intent(context, MessageActivity.class);
				// Both extras are null if no 1011 reply has arrived yet.
				msg.putExtra("system_message", systemMessage);
				msg.putExtra("order_message", orderMessage);
				startActivity(msg);
				overridePendingTransition(0, 0);
			} else {
				startActivity(new Intent(context, LoginActivity.class));
				overridePendingTransition(0, 0);
			}
			break;
		// Tapping the name only acts when logged out, opening the login screen.
		case R.id.my_txt_name:
			if (!SharedUtil.getBoolean(context, "islogined", false)) {
				startActivity(new Intent(context, LoginActivity.class));
				overridePendingTransition(0, 0);
			}

			break;
		case R.id.ll_personal_information:
			if (SharedUtil.getBoolean(context, "islogined", false)) {
				if (!ButtonUtils.isFastDoubleClick(R.id.ll_personal_information)) {
					if ("3".equals(SharedUtil.getString(context, "verify")) || "4".equals(SharedUtil.getString(context, "verify"))) {
						Intent intent = new Intent(context, PersonalInformationActivity.class);
						startActivity(intent);
						overridePendingTransition(0, 0);
					} else {
						ToastUtil.showMessages(context, "请先成为代取员或邮寄员");
					}

				}
			} else {
				startActivity(new Intent(context, LoginActivity.class));
				overridePendingTransition(0, 0);
			}

			break;
		case R.id.ll_wallet:
			if (SharedUtil.getBoolean(context, "islogined", false)) {
				// Here verify is checked before the double-click guard, so every tap by an
				// unverified user shows the toast.
				if ("3".equals(SharedUtil.getString(context, "verify")) || "4".equals(SharedUtil.getString(context, "verify"))) {
					if (!ButtonUtils.isFastDoubleClick(R.id.ll_wallet)) {
						startActivity(new Intent(context, MyWalletActivity.class));
						overridePendingTransition(0, 0);
					}
				} else {
					ToastUtil.showMessages(context, "请先成为代取员或邮寄员");
				}

			} else {
				startActivity(new Intent(context, LoginActivity.class));
				overridePendingTransition(0, 0);
			}


			break;
		case R.id.ll_statis:
			if (SharedUtil.getBoolean(context, "islogined", false)) {
				if (!ButtonUtils.isFastDoubleClick(R.id.ll_statis)) {
					if ("3".equals(SharedUtil.getString(context, "verify")) || "4".equals(SharedUtil.getString(context, "verify"))) {
						startActivity(new Intent(context, StatisActivity.class));
						overridePendingTransition(0, 0);
					} else {
						ToastUtil.showMessages(context, "请先成为代取员或邮寄员");
					}
				}
			} else {
				startActivity(new Intent(context, LoginActivity.class));
				overridePendingTransition(0, 0);
			}
			break;
		// Share needs login but no verify value.
		case R.id.ll_share:
			if (SharedUtil.getBoolean(context, "islogined", false)) {
				if (!ButtonUtils.isFastDoubleClick(R.id.ll_share)) {
					startActivity(new Intent(context, ShareActivity.class));
					overridePendingTransition(0, 0);
				}
			} else {
				startActivity(new Intent(context, LoginActivity.class));
				overridePendingTransition(0, 0);
			}

			break;
		case R.id.ll_invate:

			if (SharedUtil.getBoolean(context, "islogined", false)) {
				if ("3".equals(SharedUtil.getString(context, "verify")) || "4".equals(SharedUtil.getString(context, "verify"))) {
					// price must be non-empty, non-null and not "0.00". For example, "0.00" shows
					// the deposit toast, while "50.00" calls getInvate, whose reply opens
					// InvateActivity under code 630. TextUtils.equals("", null) is false, so a
					// null price falls through to the explicit null check.
					if (!TextUtils.equals("", SharedUtil.getString(context, "price")) && SharedUtil.getString(context, "price") != null && !TextUtils.equals("0.00", SharedUtil.getString(context, "price"))) {
						getInvate();
					} else {
						ToastUtil.showMessages(context, "请缴纳押金");
					}
				} else {
					ToastUtil.showMessages(context, "请先成为代取员或邮寄员");
				}

			} else {
				startActivity(new Intent(context, LoginActivity.class));
				overridePendingTransition(0, 0);
			}

			break;
		case R.id.ll_set:
			Log.i("BaseActivity", "*******************是否登录=" + SharedUtil.getBoolean(context, "islogined", false));
			if (SharedUtil.getBoolean(context, "islogined", false)) {
				if (!ButtonUtils.isFastDoubleClick(R.id.ll_set)) {
					startActivity(new Intent(context, SetActivity.class));
					overridePendingTransition(0, 0);
				}
			} else {
				startActivity(new Intent(context, LoginActivity.class));
				overridePendingTransition(0, 0);
			}

			break;
		// The grade entry opens without any login or verify check.
		case R.id.ll_dengji:
			if (!ButtonUtils.isFastDoubleClick(R.id.ll_dengji)) {
				startActivity(new Intent(context, MyDdengjiActivity.class));
				overridePendingTransition(0, 0);
			}
			break;
		//切换到工作界面
		case R.id.ll_my_work:
			if (!ButtonUtils.isFastDoubleClick(R.id.ll_my_work)) {
				startActivity(new Intent(context, WorkActivity.class));
				overridePendingTransition(0, 0);
				// finish() closes this screen after starting the work screen, so Back does not
				// return here; the order entry below does the same.
				finish();
			}
			break;
		case R.id.ll_my_order:
			if (!ButtonUtils.isFastDoubleClick(R.id.ll_my_order)) {
				startActivity(new Intent(context, OrderActivity.class));
				overridePendingTransition(0, 0);
				finish();
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode 1102 is the gallery pick, 1104 the camera capture and 1103 the crop result;
		// the first two both lead to the crop screen, which returns under 1103.
		switch (requestCode) {
		// 从相册选择图片
		case 1102:
			// Only a null data intent is checked here, not resultCode.
			if (data != null) {
				Uri selectedImage = data.getData();
				// Looks up the file path through the MediaStore DATA column. CameraUtil.path is
				// reset to "" first, so a null cursor leaves it empty and no crop starts.
				String[] filePathColumns = {MediaStore.Images.Media.DATA};
				Cursor c = this.getContentResolver().query(selectedImage,
						filePathColumns, null, null, null);
				CameraUtil.path = "";
				if (c != null) {
					c.moveToFirst();
					int columnIndex = c.getColumnIndex(filePathColumns[0]);
					CameraUtil.path = c.getString(columnIndex);
					c.close();
				}
				if (!TextUtils.isEmpty(CameraUtil.path)) {
					// The shared static CameraUtil.path goes to CropActivity with id "2", and the
					// crop comes back under 1103.
					CameraUtil.saveBitMap();
					Intent intent = new Intent(this, CropActivity.class);
					intent.putExtra("id", "2");
					intent.putExtra("path", CameraUtil.path);
					startActivityForResult(intent, 1103);
				}
			}
			break;
		// 如果是直接从相机获取
		case 1104:
			// A cancelled capture or an empty path starts no crop.
			if (resultCode == RESULT_OK && !CameraUtil.path.equals("")) {
				// This branch relies on CameraUtil.path, the same static field the gallery branch
				// writes.
				CameraUtil.saveBitMap();
				Intent intent = new Intent(this, CropActivity.class);
				intent.putExtra("id", "2");
				intent.putExtra("path", CameraUtil.path);
				startActivityForResult(intent, 1103);
			}
			break;
		//处理从 裁切 activity 返回的图片
		case 1103:
			if (data != null) {
				// The cropped file named by dstPath is decoded into the field before upload, so
				// the 160 handler can display it.
				String dstPath = data.getStringExtra("dstPath");
				File file = new File(dstPath);
				login_cameraBitmap =  CameraUtil.getBitmap(file);
				headUpdate(login_cameraBitmap);
			}


			break;

		default:
			break;
		}
	}

	/**
	 * 上传头像
	 *
	 */
	private void headUpdate(Bitmap login_cameraBitmap) {
		// With no network, only a toast is shown and no dialog opens. Otherwise the progress
		// dialog is dismissed either in handler 160 or in the catch below.
		if (NetWorkUtils.isNetworkAvailable(context)) {
			ProgressDialogUtil.showProgressDialogWithStatus(context,
					"正在上传");
			String urlLogin = getResources().getString(R.string.biandi_headupdate_url);
			String timeDate = TimeUtils.TimeData();
			Map<String, String> map = new HashMap<>();

			// head_oss carries the bitmap as Base64 text from CameraUtil, and it is encrypted
			// together with the time field.
			map.put("head_oss",CameraUtil.BitmapChangeBase64Code(login_cameraBitmap));
			map.put("time", timeDate);
			byte[] encryUser;
			try {
				// AESFive is tried first; AESUtil runs only when the Base64 of the AESFive result
				// is null or empty.
				encryUser = AESFive.encrypt(JSONObject.toJSONString(map), SharedUtil.getString(context, "careteAesKey"));
				aesPostData = Base64.encode(encryUser);
				if (aesPostData == null || "".equals(aesPostData)) {
					encryUser = AESUtil.encrypt(JSONObject.toJSONString(map).getBytes(), SharedUtil.getString(context, "careteAesKey"));
					aesPostData = Base64.encode(encryUser);
				}
				TCParameters param = new TCParameters();
				param.add("aes", aesPostData);
				param.add("verApp", "1.0");
				param.add("app", "com.solvenex.worker");
				param.add("platform", "Android");
				// The stored token name is used as the parameter key and tokenValues as its value;
				// both come from the latest decrypted reply.
				param.add(SharedUtil.getString(context, "token"), SharedUtil.getString(context, "tokenValues"));
				// Code 160 makes the reply arrive in handleMsg case 160.
				getData(160, urlLogin, param, "POST");
			} catch (Exception e) {
				e.printStackTrace();
				ProgressDialogUtil.dissmissProgressDialog();
			}
		} else {
			ToastUtil.showMessages(context, "请连接网络");
		}

	}

	//查询最新消息
	private void getMessage() {
		// No progress dialog is shown. This is called only from the 210 handler, after a
		// successful profile refresh.
		if (NetWorkUtils.isNetworkAvailable(context)) {

			String urlLogin = getResources().getString(R.string.biandi_newn_url);
			String timeDate = TimeUtils.TimeData();
			Map<String, String> map = new HashMap<>();
			map.put("time", timeDate);
			byte[] encryUser;
			try {
				encryUser = AESFive.encrypt(JSONObject.toJSONString(map), SharedUtil.getString(context, "careteAesKey"));
				aesPostData = Base64.encode(encryUser);
				if (aesPostData == null || "".equals(aesPostData)) {
					encryUser = AESUtil.encrypt(JSONObject.toJSONString(map).getBytes(), SharedUtil.getString(context, "careteAesKey"));
					aesPostData = Base64.encode(encryUser);
				}
				TCParameters param = new TCParameters();
				param.add("aes", aesPostData);
				param.add("verApp", "1.0");
				param.add("app", "com.solvenex.worker");
				param.add("platform", "Android");
				param.add(SharedUtil.getString(context, "token"), SharedUtil.getString(context, "tokenValues"));
				getData(1011, urlLogin, param, "POST");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			ToastUtil.showMessages(context, "请连接网络");
		}
	}

	/**
	 * 获取邀请码
	 */
	private void getInvate() {
		if (NetWorkUtils.isNetworkAvailable(context)) {

			String urlLogin = getResources().getString(R.string.biandi_getVoucher_url);
			String timeDate = TimeUtils.TimeData();
			Map<String, String> map = new HashMap<>();
			// type "1" is sent as given; the reply comes back under code 630.
			map.put("type", "1");
			map.put("time", timeDate);
			byte[] encryUser;
			try {
				encryUser = AESFive.encrypt(JSONObject.toJSONString(map), SharedUtil.getString(context, "careteAesKey"));
				aesPostData = Base64.encode(encryUser);
				if (aesPostData == null || "".equals(aesPostData)) {
					encryUser = AESUtil.encrypt(JSONObject.toJSONString(map).getBytes(), SharedUtil.getString(context, "careteAesKey"));
					aesPostData = Base64.encode(encryUser);
				}
				TCParameters param = new TCParameters();
				param.add("aes", aesPostData);
				param.add("verApp", "1.0");
				param.add("app", "com.solvenex.worker");
				param.add("platform", "Android");
				param.add(SharedUtil.getString(context, "token"), SharedUtil.getString(context, "tokenValues"));
				getData(630, urlLogin, param, "POST");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			ToastUtil.showMessages(context, "请连接网络");
		}
	}

	/**
	 * 获取个人信息
	 */
	private void getInfo() {
		if (NetWorkUtils.isNetworkAvailable(context)) {

			String urlLogin = getResources().getString(R.string.biandi_getInfo_url);
			String timeDate = TimeUtils.TimeData();
			Map<String, String> map = new HashMap<>();
			map.put("time", timeDate);
			byte[] encryUser;
			try {
				encryUser = AESFive.encrypt(JSONObject.toJSONString(map), SharedUtil.getString(context, "careteAesKey"));
				aesPostData = Base64.encode(encryUser);
				if (aesPostData == null || "".equals(aesPostData)) {
					encryUser = AESUtil.encrypt(JSONObject.toJSONString(map).getBytes(), SharedUtil.getString(context, "careteAesKey"));
					aesPostData = Base64.encode(encryUser);
				}
				TCParameters param = new TCParameters();
				param.add("aes", aesPostData);
				param.add("verApp", "1.0");
				param.add("app", "com.solvenex.worker");
				param.add("platform", "Android");
				param.add(SharedUtil.getString(context, "token"), SharedUtil.getString(context, "tokenValues"));
				// Code 210 routes the profile reply to handleMsg, which stores the profile and
				// then chains getMessage.
				getData(210, urlLogin, param, "POST");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			ToastUtil.showMessages(context, "请连接网络");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The profile request is sent on every resume, even when logged out.
		getInfo();
		if (SharedUtil.getBoolean(context, "islogined", false)) {
			// This hides the info block and replaces the name for users who are logged out or
			// unverified; a later 210 reply with result 1 can still overwrite the name text.
			if ("3".equals(SharedUtil.getString(context, "verify")) || "4".equals(SharedUtil.getString(context, "verify"))) {
				my_ll_info.setVisibility(View.VISIBLE);
			} else {
				my_txt_name.setText("请先成为邮寄员/代取员");
				my_ll_info.setVisibility(View.GONE);
			}

		} else {
			my_txt_name.setText("请先登录");
			my_ll_info.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onPause() {
		// Called before super so that leaving this screen uses no transition animation.
		overridePendingTransition(0, 0);
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		case 100:
			// grantResults follows the order of the request array, so index 0 is
			// READ_EXTERNAL_STORAGE.
			if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				ToastUtil.showMessages(context, "获取权限失败，请手动开启");
			}
			break;
		}
	}

	@Override
	public void handleMsg(Message msg) {
		// msg.what is the code passed to getData or the key request, and the raw reply is in the
		// bundle under "json".
		switch (msg.what) {
		//个人信息
		case 210:
			Log.i("BaseActivity", msg.getData().getString("json"));
			// Only this case checks the JSON with JsonUtils.isGoodJson before parsing; an invalid
			// reply shows the "data abnormal" toast.
			if (JsonUtils.isGoodJson(msg.getData().getString("json"))) {
				BaseEntity baseEntity = GsonUtils.json2bean(msg.getData().getString("json"), BaseEntity.class);
				Log.i("BaseActivity", msg.getData().getString("json"));
				if (baseEntity != null && baseEntity.getResult() == 1) {
					String json = baseEntity.getAes();
					try {
						// The outer aes field is Base64-decoded, decrypted with the stored key,
						// cleaned with AESFive.filter and then parsed.
						byte[] jsonByte = AESFive.decrypt(Base64.decode(json), SharedUtil.getString(context, "careteAesKey"));
						infoEntity = GsonUtils.json2bean(AESFive.filter(new String(jsonByte, "UTF-8").trim()), IsLoginedEntity.class);
						if (infoEntity != null) {
							// The token pair is stored before the inner result is checked, so a
							// failing result also refreshes it.
							SharedUtil.setString(context, "token", infoEntity.getCookie().getName());
							SharedUtil.setString(context, "tokenValues", infoEntity.getCookie().getToken());
							if (infoEntity.getResult() == 1) {
								// Only the first entry of the workerd list is used.
								personalEntity = infoEntity.getWorkerd().get(0);
								Log.d("lala1122", personalEntity + "");
								if(personalEntity!=null){
									Log.d("lala112233", SharedUtil.getString(context,"state"));
									// These cached values feed init on the next launch; the labels
									// below use the same state mapping as init.
									SharedUtil.setString(context, "company", personalEntity.getSubsidiary());
									SharedUtil.setString(context, "phone", personalEntity.getPhone());
									SharedUtil.setString(context, "name", personalEntity.getRealname());
									if ("0".equals(SharedUtil.getString(context, "state"))) {
										my_txt_name.setText(personalEntity.getRealname() + "（代取员）");
										txt_my_company.setText("学校/小区：" + personalEntity.getSubsidiary());
									} else if ("1".equals(SharedUtil.getString(context, "state"))) {
										txt_my_company.setText("公司：" + personalEntity.getSubsidiary());
										if (personalEntity.getSubsidiary().contains("物流")) {
											my_txt_name.setText(personalEntity.getRealname() + "（物流员）");
										} else {
											my_txt_name.setText(personalEntity.getRealname() + "（邮寄员）");
										}
									} else if ("3".equals(SharedUtil.getString(context, "state"))) {
										my_txt_name.setText(personalEntity.getRealname() + "（站点员）");
										txt_my_company.setText("区域：" + personalEntity.getSubsidiary());
									}
									txt_my_phone.setText(personalEntity.getPhone());

									//每次清空一下缓存
									ImageLoader.getInstance().clearMemoryCache();
									ImageLoader.getInstance().clearDiskCache();
									try {
										// This reloads head_photo after both caches are cleared,
										// so a new photo stored under the same URL is fetched
										// again.
										ImageLoader.getInstance().displayImage(SharedUtil.getString(context, "head_photo"), my_img_head);
									} catch (Exception e) {
										e.printStackTrace();
									}
									getMessage();
								}

							} else if (infoEntity.getResult() != 2) {
								ToastUtil.showMessages(context, infoEntity.getMsg());

							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// An outer result of 0 shows the server message. A result of -10 generates a key
				// only if this instance has none, then calls GetKetUtils.getKey four times (i = 0
				// to 3) with that same key; the replies arrive under TagConfig.TAG_MY_KEY.
				if (baseEntity != null && baseEntity.getResult() == 0) {
					NetWorkUtils.showMessage(context, baseEntity.getMsg());
				} else if (baseEntity != null && baseEntity.getResult() == -10) {
					if (TextUtils.isEmpty(careteAesKey)) {
						careteAesKey = RSAUtils.getUUID();
						for (int i = 0; i <= 3; i++) {
							GetKetUtils.getKey(this, careteAesKey);
						}
					}
				}
			} else {
				ToastUtil.showToast(getApplicationContext(), "数据异常");
			}
			break;
		//图片上传
		case 160:
			// The dialog opened by headUpdate is dismissed first, whatever the reply says.
			ProgressDialogUtil.dissmissProgressDialog();
			BaseEntity baseEntity = GsonUtils.json2bean(msg.getData().getString("json"), BaseEntity.class);
			Log.i("BaseActivity", msg.getData().getString("json"));
			if (baseEntity != null && baseEntity.getResult() == 1) {
				String json = baseEntity.getAes();
				try {
					byte[] jsonByte = AESFive.decrypt(Base64.decode(json), SharedUtil.getString(context, "careteAesKey"));
					headEntity = GsonUtils.json2bean(AESFive.filter(new String(jsonByte, "UTF-8").trim()), IsLoginedEntity.class);
					if (headEntity != null) {
						SharedUtil.setString(context, "token", headEntity.getCookie().getName());
						SharedUtil.setString(context, "tokenValues", headEntity.getCookie().getToken());
						if (headEntity.getResult() == 1) {
							ToastUtil.showMessages(context, "头像上传成功");
							Log.d("头像地址", headEntity.getHead_oss() + "122");
							// The new URL is stored so that later loads and the next init use it.
							SharedUtil.setString(context,"head_photo",headEntity.getHead_oss());

							//每次清空一下缓存
							ImageLoader.getInstance().clearMemoryCache();
							ImageLoader.getInstance().clearDiskCache();
							// The local bitmap is shown at once, and getInfo then refreshes the
							// profile, which reloads from the stored URL.
							my_img_head.setImageBitmap(login_cameraBitmap);
							getInfo();

						} else {
							ToastUtil.showMessages(context, headEntity.getMsg());
						}

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (baseEntity != null && baseEntity.getResult() == 0) {
				NetWorkUtils.showMessage(context, baseEntity.getMsg());
			} else if (baseEntity != null && baseEntity.getResult() == -10) {
				if (TextUtils.isEmpty(careteAesKey)) {
					careteAesKey = RSAUtils.getUUID();
					for (int i = 0; i <= 3; i++) {
						GetKetUtils.getKey(this, careteAesKey);
					}
				}
			}
			break;
		//获取邀请码
		case 630:
			Log.i("无敌22invate1", msg.getData().getString("json"));
			BaseEntity invateBase = GsonUtils.json2bean(msg.getData().getString("json"), BaseEntity.class);
			Log.i("无敌22invate", msg.getData().getString("json"));
			if (invateBase != null && invateBase.getResult() == 1) {
				String json = invateBase.getAes();
				try {
					byte[] jsonByte = AESFive.decrypt(Base64.decode(json), SharedUtil.getString(context, "careteAesKey"));
					invateEntity = GsonUtils.json2bean(AESFive.filter(new String(jsonByte, "UTF-8").trim()), IsLoginedEntity.class);
					if (invateEntity != null) {
						SharedUtil.setString(context, "token", invateEntity.getCookie().getName());
						SharedUtil.setString(context, "tokenValues", invateEntity.getCookie().getToken());
						if (invateEntity.getResult() == 1) {
							Intent intent = new Intent(context, InvateActivity.class);
							// The phone extra is always put: the server value when it is present,
							// otherwise "". TextUtils.equals("", null) is false, so a null phone
							// reaches the null check and goes to the empty branch.
							if (!TextUtils.equals("", invateEntity.getPhone()) && invateEntity.getPhone() != null) {
								intent.putExtra("phone", invateEntity.getPhone());
								startActivity(intent);
								overridePendingTransition(0, 0);
							} else {
								intent.putExtra("phone", "");
								startActivity(intent);
								overridePendingTransition(0, 0);
							}

						} else {
							ToastUtil.showMessages(context, invateEntity.getMsg());
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (invateBase != null && invateBase.getResult() == 0) {
				NetWorkUtils.showMessage(context, invateBase.getMsg());
			} else if (invateBase != null && invateBase.getResult() == -10) {
				if (TextUtils.isEmpty(careteAesKey)) {
					careteAesKey = RSAUtils.getUUID();
					for (int i = 0; i <= 3; i++) {
						GetKetUtils.getKey(this, careteAesKey);
					}
				}
			}
			break;
		//查询最新消息
		case 1011:
			Log.i("无敌2233", msg.getData().getString("json"));
			BaseEntity messageBase = GsonUtils.json2bean(msg.getData().getString("json"), BaseEntity.class);
			Log.i("无敌2233", msg.getData().getString("json"));
			if (messageBase != null && messageBase.getResult() == 1) {
				String json = messageBase.getAes();
				try {
					byte[] jsonByte = AESFive.decrypt(Base64.decode(json), SharedUtil.getString(context, "careteAesKey"));
					newEntity = GsonUtils.json2bean(AESFive.filter(new String(jsonByte, "UTF-8").trim()), IsLoginedEntity.class);
					if (newEntity != null) {
						SharedUtil.setString(context, "token", newEntity.getCookie().getName());
						SharedUtil.setString(context, "tokenValues", newEntity.getCookie().getToken());
						if (newEntity.getResult() == 1) {
							systemMessage = newEntity.getXw();
							orderMessage = newEntity.getOw();
							// The badge is hidden only when both values equal "0". For example, xw
							// "0" with ow "2", or either value null, shows it.
							if ("0".equals(systemMessage) && "0".equals(orderMessage)) {
								no_read_message.setVisibility(View.GONE);
							} else {
								no_read_message.setVisibility(View.VISIBLE);
							}
						} else {
							ToastUtil.showMessages(context, newEntity.getMsg());
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (messageBase != null && messageBase.getResult() == 0) {
				NetWorkUtils.showMessage(context, messageBase.getMsg());
			} else if (messageBase != null && messageBase.getResult() == -10) {
				if (TextUtils.isEmpty(careteAesKey)) {
					careteAesKey = RSAUtils.getUUID();
					for (int i = 0; i <= 3; i++) {
						GetKetUtils.getKey(this, careteAesKey);
					}
				}
			}
			break;

		case TagConfig.TAG_MY_KEY:
			//获取key的返回
			AesEntity aEntity = GsonUtils.json2bean(msg.getData().getString("json"), AesEntity.class);
			byte[] jsonByte;
			try {
				if (aEntity != null && aEntity.getResult() == 1) {
					String json = aEntity.getAes();
					// Decrypts with the in-memory careteAesKey rather than the stored one, because
					// the new key is saved only below.
					jsonByte = AESFive.decrypt(Base64.decode(json), careteAesKey);
					AesTokenEntity atEntity = GsonUtils.json2bean(
							new String(jsonByte, "UTF-8").trim(), AesTokenEntity.class);
					if (atEntity != null && atEntity.getResult() == 1) {
						SharedUtil.setString(context, "token", atEntity.cookie.name);
						SharedUtil.setString(context, "tokenValues", atEntity.cookie.token);
						// The key is saved only when the inner result is 1; any other result still
						// updates the token pair but keeps the previously stored key.
						SharedUtil.setString(context, "careteAesKey", careteAesKey);
					} else if (atEntity != null) {
						NetWorkUtils.showMessage(context, atEntity.getMsg());
						SharedUtil.setString(context, "token", atEntity.cookie.name);
						SharedUtil.setString(context, "tokenValues", atEntity.cookie.token);
					}

				} else if (aEntity != null && aEntity.getResult() == 0) {
					NetWorkUtils.showMessage(context, aEntity.getMsg());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}
}
