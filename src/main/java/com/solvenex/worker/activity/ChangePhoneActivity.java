/*
 * Lets a signed-in worker change the phone number on the account: the countdown button requests an
 * SMS code for the new number, and the confirm button submits ID card, phone and code. Both
 * requests build a JSON map, encrypt it with the AES key stored under "careteAesKey", and post it
 * with the stored token. Replies come back through handleMsg, which decrypts them with that same
 * stored key and saves the refreshed token from the reply's cookie. A reply with result -10 starts
 * a key exchange: a fresh UUID key is held in the careteAesKey field until the TAG_MY_KEY reply
 * arrives, and only a successful reply copies it into storage for later requests.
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
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solvenex.worker.R;
import com.solvenex.worker.base.BaseActivity;
import com.solvenex.worker.base.BaseEntity;
import com.solvenex.worker.biz.TimeButton;
import com.solvenex.worker.config.TagConfig;
import com.solvenex.worker.entity.AesEntity;
import com.solvenex.worker.entity.AesTokenEntity;
import com.solvenex.worker.entity.IsLoginedEntity;
import com.solvenex.worker.utils.AESFive;
import com.solvenex.worker.utils.AESUtil;
import com.solvenex.worker.utils.Base64;
import com.solvenex.worker.utils.ButtonUtils;
import com.solvenex.worker.utils.GetKetUtils;
import com.solvenex.worker.utils.GsonUtils;
import com.solvenex.worker.utils.NetWorkUtils;
import com.solvenex.worker.utils.RSAUtils;
import com.solvenex.worker.utils.SharedUtil;
import com.solvenex.worker.utils.StringUtil;
import com.solvenex.worker.utils.TCParameters;
import com.solvenex.worker.utils.TimeUtils;
import com.solvenex.worker.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ChangePhoneActivity extends BaseActivity implements View.OnClickListener, TimeButton.MyonButtonClick{
	private Context context;
	private ImageView img_chang_phone_back;
	private TextView txt_change_phone_name,txt_change_sure;
	private EditText edt_change_idCard,txt_change_phone,txt_cahnge_phone_auth;
	private String idCard = "",phone = "",code = "";
	/**
	 * careteAesKey is set only while a key exchange started by this screen is pending, and the
	 * existing comment in the TAG_MY_KEY case covers its reset. The stored preference of the same
	 * name is the key actually used to encrypt and decrypt. aesPostData holds the last Base64
	 * request body.
	 */
	private String careteAesKey, aesPostData;
	/**
	 * Last decoded replies: codeEntity for the SMS-code request, changeEntity for the phone
	 * change; both start as null.
	 */
	private IsLoginedEntity codeEntity,changeEntity = null;
	private TimeButton btn_change_phone_auth;

	@Override
	public void handleMsg(Message msg) {
		switch (msg.what) {
		// Reply to the phone-change request sent by updatePhone, tagged 131 there. The outer
		// result picks the branch: 1 carries an encrypted body, 0 a message to show, and -10
		// starts a key exchange if none is pending.
		case 131:
			// 定义成功返回JSON得到的对象
			BaseEntity baseEntity1 = GsonUtils.json2bean(msg.getData()
					.getString("json"), BaseEntity.class);
			Log.i("无奈22", msg.getData().getString("json"));
			// 判断是否获取成功
			if (baseEntity1!=null&&baseEntity1.getResult() == 1) {
				String json = baseEntity1.getAes();
				byte[] jsonByte;
				try {
					// Decrypts with the stored key, the same one updatePhone encrypted with. Any
					// decode, decrypt or parse failure lands in the catch and leaves the screen
					// unchanged.
					jsonByte = AESFive.decrypt(Base64.decode(json),
							SharedUtil.getString(context, "careteAesKey"));
					changeEntity = GsonUtils.json2bean(AESFive.filter(new String(jsonByte, "UTF-8").trim()), IsLoginedEntity.class);
					if (changeEntity!=null) {
						// The token is saved from the cookie before the inner result is checked,
						// so it is refreshed even when the change is refused.
						SharedUtil.setString(context, "token", changeEntity.getCookie().getName());
						SharedUtil.setString(context, "tokenValues", changeEntity.getCookie().getToken());
						if (changeEntity.getResult()==1) {
							ToastUtil.showMessages(context, "更换手机号成功");
							// Only on an inner result of 1 is the new number stored; WorkActivity
							// then opens with no transition animation and this screen closes.
							SharedUtil.setString(context, "phone", phone);
							startActivity(new Intent(context, WorkActivity.class));
							overridePendingTransition(0, 0);
							finish();
						}else {
							ToastUtil.showMessages(context, changeEntity.getMsg());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (baseEntity1!=null&&baseEntity1.getResult() == 0) {
				NetWorkUtils.showMessage(context, baseEntity1.getMsg());
			} else if (baseEntity1!=null&&baseEntity1.getResult() == -10&&TextUtils.isEmpty(careteAesKey)){
				// Generates a new key and asks for it to be registered. The TextUtils.isEmpty
				// check keeps a second -10 from starting another exchange while one is pending.
				// The loop calls getKey four times (i = 0 to 3) with the same key.
				careteAesKey = RSAUtils.getUUID();
				for (int i = 0; i <= 3; i++) {
					GetKetUtils.getKey(this, careteAesKey);
				}
			}
			break;
		// Reply to the SMS-code request from getAuth. It is decoded like case 131, but a success
		// needs nothing beyond saving the token, and only a non-1 inner result is shown.
		case 610:
			// 定义成功返回JSON得到的对象
			BaseEntity baseEntity = GsonUtils.json2bean(msg.getData()
					.getString("json"), BaseEntity.class);
			Log.i("无奈22", msg.getData().getString("json"));
			// 判断是否获取成功
			if (baseEntity!=null&&baseEntity.getResult() == 1) {
				String json = baseEntity.getAes();
				byte[] jsonByte;
				try {
					jsonByte = AESFive.decrypt(Base64.decode(json),
							SharedUtil.getString(context, "careteAesKey"));
					codeEntity = GsonUtils.json2bean(AESFive.filter(new String(jsonByte, "UTF-8").trim()), IsLoginedEntity.class);
					if (codeEntity!=null) {
						SharedUtil.setString(context, "token", codeEntity.getCookie().getName());
						SharedUtil.setString(context, "tokenValues", codeEntity.getCookie().getToken());
						if (codeEntity.getResult()!=1) {
							ToastUtil.showMessages(context, codeEntity.getMsg());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (baseEntity!=null&&baseEntity.getResult() == 0) {
				NetWorkUtils.showMessage(context, baseEntity.getMsg());
			} else if (baseEntity!=null&&baseEntity.getResult() == -10&&TextUtils.isEmpty(careteAesKey)){
				careteAesKey = RSAUtils.getUUID();
				for (int i = 0; i <= 3; i++) {
					GetKetUtils.getKey(this, careteAesKey);
				}
			}
			break;
		case TagConfig.TAG_MY_KEY:
			AesEntity aEntity = GsonUtils.json2bean(msg.getData()
					.getString("json"), AesEntity.class);
			try {
				if (aEntity!=null&&aEntity.getResult() == 1) {
					String json = aEntity.getAes();
					// This reply is decrypted with the new key held in the field, not the stored
					// one, because the stored key is the one being replaced.
					byte[] jsonByte = AESFive.decrypt(Base64.decode(json),
							careteAesKey);
					AesTokenEntity atEntity = GsonUtils.json2bean(new String(jsonByte, "UTF-8").trim(), AesTokenEntity.class);
					if (atEntity!=null&&atEntity.getResult()==1) {
						SharedUtil.setString(context, "token", atEntity.cookie.name);
						SharedUtil.setString(context, "tokenValues", atEntity.cookie.token);
						// Only a successful exchange stores the new key, so later requests and
						// replies switch to it. On a refused exchange the token is still updated,
						// but the old key stays in use.
						SharedUtil.setString(context, "careteAesKey", careteAesKey);
					}else if (atEntity!=null) {
						NetWorkUtils.showMessage(context, atEntity.getMsg());
						SharedUtil.setString(context, "token", atEntity.cookie.name);
						SharedUtil.setString(context, "tokenValues", atEntity.cookie.token);
					}
				}else if (aEntity!=null&&aEntity.getResult() == 0){
					NetWorkUtils.showMessage(context, aEntity.getMsg());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The exchange is over, so a later -10 starts a new one.
			careteAesKey = null;
			break;

		default:
			break;
		}
	}

	@Override
	protected void setView() {
		setContentView(R.layout.activity_change_phone);
		context = this;
	}

	@Override
	protected void setDate() {

	}

	@Override
	protected void init(Bundle savedInstanceState) {
		// Binds the views. The name line reads the stored "name" preference, and the countdown
		// button reports taps to btnClick.
		img_chang_phone_back = (ImageView) findViewById(R.id.img_chang_phone_back);
		img_chang_phone_back.setOnClickListener(this);
		txt_change_phone_name = (TextView) findViewById(R.id.txt_change_phone_name);
		txt_change_phone_name.setText("姓名："+SharedUtil.getString(context, "name"));
		txt_change_sure = (TextView) findViewById(R.id.txt_change_sure);
		txt_change_sure.setOnClickListener(this);
		edt_change_idCard = (EditText) findViewById(R.id.edt_change_idCard);
		txt_change_phone = (EditText) findViewById(R.id.txt_change_phone);
		txt_cahnge_phone_auth = (EditText) findViewById(R.id.txt_cahnge_phone_auth);
		btn_change_phone_auth = (TimeButton) findViewById(R.id.btn_change_phone_auth);
		btn_change_phone_auth.setOnMyButton(this);
	}

	@Override
	protected void setOperation() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_chang_phone_back:
			finish();
			break;
		case R.id.txt_change_sure:
			// Fields are read and checked in order: ID card, phone, code. The first failing check
			// shows its toast and nothing is sent; a tap repeated too quickly on this view is
			// ignored.
			if (!ButtonUtils.isFastDoubleClick(R.id.txt_change_sure)) {
				idCard = edt_change_idCard.getText().toString().trim();
				phone = txt_change_phone.getText().toString().trim();
				code = txt_cahnge_phone_auth.getText().toString().trim();
				if ("".equals(idCard)||!StringUtil.isIDCard(idCard)) {
					ToastUtil.showMessages(context, "身份证号格式不正确");
				}else if("".equals(phone)||!StringUtil.checkphone(phone)){
					ToastUtil.showMessages(context, "请输入正确的11位手机号");
				}else if ("".equals(code)) {
					ToastUtil.showMessages(context, "请输入验证码");
				}else {
					updatePhone();
				}
			}
			break;

		default:
			break;
		}
	}
	/**
	 * Requests an SMS code for the phone value btnClick has just read. The request is tagged 610,
	 * the case handleMsg uses for this reply.
	 */
	private void getAuth() {
		if (!NetWorkUtils.isNetworkAvailable(context)) {
			ToastUtil.showMessages(context, "请连接网络");
		} else {
			String urlLogin = getResources().getString(R.string.biandi_send_url);
			String timeDate = TimeUtils.TimeData();
			final Map<String, String> map = new HashMap<String, String>();
			map.put("state", "4");
			map.put("phone", phone);
			map.put("idphone", StringUtil.getAndroidID(context));
			map.put("time", timeDate);
			try {
				// Encrypts with AESFive first. If that yields a null or empty Base64 string,
				// AESUtil encrypts the same JSON bytes with the same stored key instead.
				byte[] encryUser = AESFive.encrypt(
						JSONObject.toJSONString(map), SharedUtil.getString(
								ChangePhoneActivity.this, "careteAesKey"));
				aesPostData = Base64.encode(encryUser);
				if (aesPostData == null || "".equals(aesPostData)) {
					byte[] encryUser1 = AESUtil.encrypt(
							JSONObject.toJSONString(map).getBytes(),
							SharedUtil.getString(ChangePhoneActivity.this,
									"careteAesKey"));
					aesPostData = Base64.encode(encryUser1);
				}
				TCParameters param = new TCParameters();
				param.add("aes", aesPostData);
				param.add("verApp", "1.0");
				param.add("app", "com.solvenex.worker");
				param.add("platform", "Android");
				// The stored token name is sent as the parameter name and tokenValues as its
				// value, so the pair changes whenever a reply saves a new cookie.
				param.add(SharedUtil.getString(context, "token"),
						SharedUtil.getString(context, "tokenValues"));
				getData(610, urlLogin, param, "POST");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Sends phone, ID card and code, all set by onClick, together with the current time. The
	 * request is tagged 131 for handleMsg.
	 */
	private void updatePhone() {
		if (!NetWorkUtils.isNetworkAvailable(context)) {
			ToastUtil.showMessages(context, "请连接网络");
		} else {
			String urlLogin = getResources().getString(R.string.biandi_updatephone_url);
			String timeDate = TimeUtils.TimeData();
			final Map<String, String> map = new HashMap<String, String>();
			map.put("phone", phone);
			map.put("idcard", idCard);
			map.put("code",code);
			map.put("time",timeDate);
			try {
				byte[] encryUser = AESFive.encrypt(
						JSONObject.toJSONString(map), SharedUtil.getString(
								ChangePhoneActivity.this, "careteAesKey"));
				aesPostData = Base64.encode(encryUser);
				if (aesPostData == null || "".equals(aesPostData)) {
					byte[] encryUser1 = AESUtil.encrypt(
							JSONObject.toJSONString(map).getBytes(),
							SharedUtil.getString(ChangePhoneActivity.this,
									"careteAesKey"));
					aesPostData = Base64.encode(encryUser1);
				}
				TCParameters param = new TCParameters();
				param.add("aes", aesPostData);
				param.add("verApp", "1.0");
				param.add("app", "com.solvenex.worker");
				param.add("platform", "Android");
				param.add(SharedUtil.getString(context, "token"),
						SharedUtil.getString(context, "tokenValues"));
				getData(131, urlLogin, param, "POST");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public void btnClick(TextView btn, long time, String text1, String text2,
			Timer timer, TimerTask timerTask) {
		// Re-reads the phone field, so getAuth sends the number shown now rather than one from an
		// earlier confirm tap.
		phone = txt_change_phone.getText().toString().trim();
		if("".equals(phone)||!StringUtil.checkphone(phone)){
			ToastUtil.showMessages(context, "请输入正确的11位手机号");
		}else {
			// Starts the countdown only for a valid number. With time 60000, the label becomes
			// text1 + "60" + text2 and the button is disabled. The task then runs at once and
			// every 1000 ms after that.
			btn.setText(text1 + time / 1000 + text2);
			btn.setEnabled(false);
			timer.schedule(timerTask, 0, 1000);
			getAuth();
		}
	}

	@Override
	protected void onDestroy() {
		// Passes teardown to the countdown button before the base class runs its own.
		btn_change_phone_auth.onDestroy();
		super.onDestroy();
	}
	
}
