/*
 * Resets a forgotten password in two encrypted server calls whose replies come back to handleMsg
 * by msg.what. Tapping the TimeButton checks the phone, starts the countdown and posts a code
 * request (130). The confirm button checks the ID card, phone, code, password and repeat, then
 * posts the reset (131). Both requests encrypt a JSON map with the key stored under "careteAesKey"
 * and send the stored token pair. A -10 reply starts a key exchange whose TAG_MY_KEY reply stores
 * the new key and token for later requests. A successful reset opens LoginActivity and finishes
 * this screen.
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

/**
 * Description：<找回密码><br/>
 *
 * 名称：MisPasswordActivity.java <br/>
 */
public class MisPasswordActivity extends BaseActivity implements View.OnClickListener, TimeButton.MyonButtonClick {

	/**
	 * Set to this in setView. Used for preferences, toasts and intents.
	 */
	private Context context;

	private EditText edt_mis_idcard;

	private EditText edt_mis_phone;

	private EditText edt_mis_code;

	private EditText edt_mis_password;

	private EditText edt__mis_password_aga;

	private TimeButton btn_mis_code;

	private TextView btn_mis_sure;

	/**
	 * These five fields hold the trimmed input, read again on each confirm tap or code tap.
	 */
	private String idCard = "";

	private String phone = "";

	private String code = "";

	private String password = "";

	private String passwordAga = "";

	/**
	 * Base64 of the encrypted request body. Each request builder overwrites it before sending.
	 */
	private String aesPostData;

	/**
	 * Holds the key of a key exchange in flight: it is non-empty from generation until the
	 * TAG_MY_KEY reply is handled. It is copied to preferences only when that reply succeeds.
	 */
	private String careteAesKey;

	/**
	 * Decrypted inner reply of the last code request. It is kept only in this field.
	 */
	private IsLoginedEntity codeEntity = null;

	private IsLoginedEntity misEntity = null;

	@Override
	public void handleMsg(Message msg) {
		// Dispatches on msg.what: 130 is the code reply, 131 the reset reply and TAG_MY_KEY the
		// key-exchange reply. Any other value is ignored.
		byte[] jsonByte = null;
		String json = null;
		switch (msg.what) {
		// 获取验证码
		case 130:
			Log.i("BaseActivity", "************88获取验证码" + msg.getData());
			// A null entity matches no branch, so such a reply is dropped silently. Result 1
			// carries an encrypted aes payload.
			BaseEntity baseEntity = GsonUtils.json2bean(msg.getData().getString("json"), BaseEntity.class);
			if (baseEntity != null && baseEntity.getResult() == 1) {
				json = baseEntity.getAes();
				try {
					// Decrypts with the key in preferences, not the field. The field only holds a
					// pending key and is cleared after each exchange.
					jsonByte = AESFive.decrypt(Base64.decode(json), SharedUtil.getString(context, "careteAesKey"));
					codeEntity = GsonUtils.json2bean(AESFive.filter(new String(jsonByte, "UTF-8").trim()), IsLoginedEntity.class);
					if (codeEntity != null) {
						// The token pair is refreshed before the inner result is checked, so a
						// failed inner reply still updates it.
						SharedUtil.setString(context, "token", codeEntity.getCookie().getName());
						SharedUtil.setString(context, "tokenValues", codeEntity.getCookie().getToken());
						if (codeEntity.getResult() != 1) {
							ToastUtil.showMessages(context, codeEntity.getMsg());
						}
					}
				} catch (Exception e) {
					// A decrypt or parse failure is only logged, and the user sees no message.
					e.printStackTrace();
				}
			} else if (baseEntity != null && baseEntity.getResult() == 0) {
				NetWorkUtils.showMessage(context, baseEntity.getMsg());
			} else if (baseEntity != null && baseEntity.getResult() == -10) {
				// A key is generated only while no key exchange is pending (careteAesKey is
				// cleared once its reply is handled). The loop calls getKey four times (i = 0 to 3)
				// with the same key.
				if (TextUtils.isEmpty(careteAesKey)) {
					careteAesKey = RSAUtils.getUUID();
					for (int i = 0; i <= 3; i++) {
						// 获取Key
						GetKetUtils.getKey(this, careteAesKey);
					}
				}
			}
			break;
		// 密码重置
		case 131:
			// Same reply layout as 130: the outer result picks between decrypt, message and key
			// exchange.
			BaseEntity misBaseEntity = GsonUtils.json2bean(msg.getData().getString("json"), BaseEntity.class);
			Log.i("无奈22", msg.getData().getString("json"));
			if (misBaseEntity != null && misBaseEntity.getResult() == 1) {
				json = misBaseEntity.getAes();
				try {
					jsonByte = AESFive.decrypt(Base64.decode(json), SharedUtil.getString(context, "careteAesKey"));
					misEntity = GsonUtils.json2bean(AESFive.filter(new String(jsonByte, "UTF-8").trim()), IsLoginedEntity.class);
					if (misEntity != null) {
						SharedUtil.setString(context, "token", misEntity.getCookie().getName());
						SharedUtil.setString(context, "tokenValues", misEntity.getCookie().getToken());
						// Only an inner result of 1 counts as a reset. Any other result shows the
						// server message and keeps the screen open.
						if (misEntity.getResult() == 1) {
							ToastUtil.showMessages(context, "重置密码成功");
							startActivity(new Intent(context, LoginActivity.class));
							overridePendingTransition(0, 0);
							finish();
						} else {
							ToastUtil.showMessages(context, misEntity.getMsg());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (misBaseEntity != null && misBaseEntity.getResult() == 0) {
				NetWorkUtils.showMessage(context, misBaseEntity.getMsg());
			} else if (misBaseEntity != null && misBaseEntity.getResult() == -10) {
				if (TextUtils.isEmpty(careteAesKey)) {
					careteAesKey = RSAUtils.getUUID();
					for (int i = 0; i <= 3; i++) {
						// 获取Key
						GetKetUtils.getKey(this, careteAesKey);
					}
				}
			}
			break;
		case TagConfig.TAG_MY_KEY:
			AesEntity aEntity = GsonUtils.json2bean(msg.getData().getString("json"), AesEntity.class);
			try {
				if (aEntity != null && aEntity.getResult() == 1) {
					json = aEntity.getAes();
					// Decrypts with the newly generated field key, because preferences still hold
					// the old key until this reply succeeds.
					jsonByte = AESFive.decrypt(Base64.decode(json), careteAesKey);
					AesTokenEntity atEntity = GsonUtils.json2bean(new String(jsonByte, "UTF-8").trim(), AesTokenEntity.class);
					if (atEntity != null && atEntity.getResult() == 1) {
						SharedUtil.setString(context, "token", atEntity.cookie.name);
						SharedUtil.setString(context, "tokenValues", atEntity.cookie.token);
						// The new key is saved only on inner result 1. Otherwise the token pair is
						// saved and the old key stays.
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
			// The exchange is over, so a later -10 starts a new one.
			careteAesKey = null;
			break;
		}
	}

	@Override
	protected void setView() {
		setContentView(R.layout.activity_mis_password);
		context = this;
	}

	@Override
	protected void setDate() {

	}

	@Override
	protected void init(Bundle savedInstanceState) {
		// The edit fields get this click listener, but onClick acts only on btn_mis_sure.
		edt_mis_idcard = (EditText) findViewById(R.id.edt_mis_idcard);
		edt_mis_idcard.setOnClickListener(this);
		edt_mis_phone = (EditText) findViewById(R.id.edt_mis_phone);
		edt_mis_phone.setOnClickListener(this);
		edt_mis_code = (EditText) findViewById(R.id.edt_mis_code);
		edt_mis_code.setOnClickListener(this);
		edt_mis_password = (EditText) findViewById(R.id.edt_mis_password);
		edt_mis_password.setOnClickListener(this);
		edt__mis_password_aga = (EditText) findViewById(R.id.edt__mis_password_aga);
		edt__mis_password_aga.setOnClickListener(this);

		btn_mis_code = (TimeButton) findViewById(R.id.btn_mis_code);
		// The TimeButton calls btnClick on a tap rather than a plain click listener.
		btn_mis_code.setOnMyButton(this);

		btn_mis_sure = (TextView) findViewById(R.id.btn_mis_sure);
		btn_mis_sure.setOnClickListener(this);
	}

	@Override
	protected void setOperation() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_mis_sure:
			// Ignores taps too close to the previous one, so one press cannot send two resets.
			if (!ButtonUtils.isFastDoubleClick(R.id.btn_mis_sure)) {
				idCard = edt_mis_idcard.getText().toString().trim();
				phone = edt_mis_phone.getText().toString().trim();
				password = edt_mis_password.getText().toString().trim();
				passwordAga = edt__mis_password_aga.getText().toString().trim();
				code = edt_mis_code.getText().toString().trim();
				// Checks run in order and only the first failure is shown. For example, an empty
				// ID card reports the ID error even when every other field is empty too.
				if ("".equals(idCard) || !StringUtil.isIDCard(idCard)) {
					ToastUtil.showMessages(context, "身份证号格式不正确");
				} else if ("".equals(phone) || !StringUtil.checkphone(phone)) {
					ToastUtil.showMessages(context, "请输入正确的11位手机号");
				} else if ("".equals(code)) {
					ToastUtil.showMessages(context, "请输入验证码");
				} else if ("".equals(password) || !StringUtil.checkPassword(password)) {
					ToastUtil.showMessages(context, "密码格式不正确");

				} else if (!password.equals(passwordAga)) {
					ToastUtil.showMessages(context, "两次输入密码不一致");

				} else {
					// 密码重置
					mispassword(phone, password, code,idCard);
				}
			}
			break;
		}
	}

	/**
	 * Description：<获取验证码><br/>
	 * 
	 */
	private void getAuth(String phone) {
		// Sends state "1", phone, device Android ID and time. With no network, nothing is sent.
		if (NetWorkUtils.isNetworkAvailable(context)) {
			String urlLogin = getResources().getString(R.string.biandi_send_url);// 网络请求路径
			String timeDate = TimeUtils.TimeData();
			Map<String, String> map = new HashMap<String, String>();
			map.put("state", "1");
			map.put("phone", phone);
			map.put("idphone", StringUtil.getAndroidID(context));
			map.put("time", timeDate);
			try {
				// If AESFive gives an empty Base64 string, the body is encrypted again with
				// AESUtil and the same stored key.
				byte[] encryUser = AESFive.encrypt(JSONObject.toJSONString(map), SharedUtil.getString(context, "careteAesKey"));
				aesPostData = Base64.encode(encryUser);
				if (aesPostData == null || "".equals(aesPostData)) {
					byte[] encryUser1 = AESUtil.encrypt(JSONObject.toJSONString(map).getBytes(), SharedUtil.getString(context, "careteAesKey"));
					aesPostData = Base64.encode(encryUser1);
				}
				TCParameters param = new TCParameters();
				param.add("aes", aesPostData);
				param.add("verApp", "1.0");
				param.add("app", "com.solvenex.worker");
				param.add("platform", "Android");
				// The stored token name is used as the parameter name and the stored token value
				// as its value.
				param.add(SharedUtil.getString(context, "token"), SharedUtil.getString(context, "tokenValues"));
				// Tag 130 routes the reply to the matching case in handleMsg.
				getData(130, urlLogin, param, "POST");

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			ToastUtil.showMessages(context, "请连接网络");
		}
	}

	/**
	 * Description：<设置密码><br/>
	 * 
	 */
	private void mispassword(String phone, String password, String code ,String idCard) {
		// Same request shape as getAuth, with password, phone, code, idcard and time, sent under
		// tag 131.
		if (NetWorkUtils.isNetworkAvailable(context)) {
			String urlLogin = getResources().getString(R.string.biandi_forgetpwd_url);// 网络请求路径
			String timeDate = TimeUtils.TimeData();
			Map<String, String> map = new HashMap<String, String>();
			map.put("password", password);
			map.put("phone", phone);
			map.put("code", code);
			map.put("idcard",idCard );
			map.put("time", timeDate);
			try {
				byte[] encryUser = AESFive.encrypt(JSONObject.toJSONString(map), SharedUtil.getString(context, "careteAesKey"));
				aesPostData = Base64.encode(encryUser);
				if (aesPostData == null || "".equals(aesPostData)) {
					byte[] encryUser1 = AESUtil.encrypt(JSONObject.toJSONString(map).getBytes(), SharedUtil.getString(context, "careteAesKey"));
					aesPostData = Base64.encode(encryUser1);
				}
				TCParameters param = new TCParameters();
				param.add("aes", aesPostData);
				param.add("verApp", "1.0");
				param.add("app", "com.solvenex.worker");
				param.add("platform", "Android");
				param.add(SharedUtil.getString(context, "token"), SharedUtil.getString(context, "tokenValues"));
				getData(131, urlLogin, param, "POST");

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			ToastUtil.showMessages(context, "请连接网络");
		}
	}

	@Override
	public void btnClick(TextView textView, long time, String textafter1, String textafter2, Timer t, TimerTask tt) {
		phone = edt_mis_phone.getText().toString().trim();
		if ("".equals(phone) || !StringUtil.checkphone(phone)) {
			ToastUtil.showMessages(context, "请输入正确的11位手机号");
		} else {
			textView.setText(textafter1 + time / 1000 + textafter2);
			textView.setEnabled(false);
			// Runs the countdown task at once, then every 1000 ms.
			t.schedule(tt, 0, 1000);
			getAuth(phone);// 获取验证码
		}
	}

	@Override
	protected void onDestroy() {
		// The countdown button is told of the teardown before the activity's own onDestroy runs.
		btn_mis_code.onDestroy();
		super.onDestroy();
	}

}
