/*
 * Runs the worker sign-up screen. The user first asks for an SMS code, then submits phone, code
 * and password. Each request is a JSON map, AES-encrypted, Base64-encoded and posted under the
 * "aes" parameter. Replies come back through handleMsg, keyed by message id: 120 for the code
 * request, 121 for registration and TAG_MY_KEY for a key exchange. Requests and replies read the
 * AES key and the token name/value pair from SharedUtil, and the key exchange writes them there. A
 * -10 reply starts that exchange with a fresh random key, which careteAesKey holds until the
 * answer arrives.
 */
package com.solvenex.worker.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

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
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class RegisterActivity extends BaseActivity implements View.OnClickListener, TimeButton.MyonButtonClick {

	private Context context;
	private EditText txtMisPhone;
	private EditText txtAuth; // 验证码
	private EditText txtPassword; // 密码
	private EditText txtAgaPassword; // 二次输入密码
	private TimeButton btnAuth; // 获取验证码按钮

	// 获取注册数据
	private String phone = "";
	private String code = "";
	private String password = "";
	private String passwordAga = "";
	// 注册密码加密后返回json转
	private IsLoginedEntity codeEntity = null;
	private IsLoginedEntity registerEntity = null;
	// 加密随机数
	private String careteAesKey;
	// 加密后的数据字节转
	private String aesPostData;
	private Button btn_register;
	private CheckBox check_agree;
	private TextView txt_agreement;
	/**
	 * Agreement page that txt_agreement opens in WebViewActivity, titled with the agreement
	 * caption.
	 */
	private String url ="http://s.service.example/work/bpost/bdh";

	@Override
	public void handleMsg(Message msg) {
		// Each reply carries its body as the "json" string in the message bundle. A result of 1
		// means an AES payload to decrypt with the stored key; 0 means a server message to show.
		switch (msg.what) { // 获取验证码返回
		case 120:
			BaseEntity baseEntity = GsonUtils.json2bean(msg.getData().getString("json"), BaseEntity.class);
			Log.i("无敌22", msg.getData().getString("json"));
			if (baseEntity != null && baseEntity.getResult() == 1) {
				String json = baseEntity.getAes();
				try {
					// base64位解码
					byte[] jsonByte = AESFive.decrypt(Base64.decode(json), SharedUtil.getString(context, "careteAesKey"));
					// AESFive.filter runs on the decrypted text before parsing. Decoding,
					// decryption or parse failures all land in the catch below and are only
					// printed.
					codeEntity = GsonUtils.json2bean(AESFive.filter(new String(jsonByte, "UTF-8").trim()), IsLoginedEntity.class);
					if (codeEntity != null) {
						// The cookie name and token are saved before the inner result is checked,
						// so even a refused code request leaves the server's latest token for the
						// next call.
						SharedUtil.setString(context, "token", codeEntity.getCookie().getName());
						SharedUtil.setString(context, "tokenValues", codeEntity.getCookie().getToken());
						if (codeEntity.getResult() != 1) {
							ToastUtil.showMessages(context, codeEntity.getMsg());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (baseEntity != null && baseEntity.getResult() == 0) {
				NetWorkUtils.showMessage(context, baseEntity.getMsg());
			}
			// A result of -10 asks for a new key. The request runs only while no key exchange is
			// pending, so repeated -10 replies reuse the pending one.
			if (baseEntity != null && baseEntity.getResult() == -10) {
				if (TextUtils.isEmpty(careteAesKey)) {
					careteAesKey = RSAUtils.getUUID();
					// i runs from 0 to 3, so four key requests go out, all carrying the same key.
					for (int i = 0; i <= 3; i++) {
						GetKetUtils.getKey(this, careteAesKey);
					}
				}
			}
			break;

		case 121: // 注册用户后台返回
			BaseEntity registerBaseEntity = GsonUtils.json2bean(msg.getData().getString("json"), BaseEntity.class);
			Log.i("无敌22", msg.getData().getString("json"));
			if (registerBaseEntity != null && registerBaseEntity.getResult() == 1) {
				String json = registerBaseEntity.getAes();
				try {
					// base64位解码
					byte[] jsonByte = AESFive.decrypt(Base64.decode(json), SharedUtil.getString(context, "careteAesKey"));
					registerEntity = GsonUtils.json2bean(AESFive.filter(new String(jsonByte, "UTF-8").trim()), IsLoginedEntity.class);
					if (registerEntity != null) {
						SharedUtil.setString(context, "token", registerEntity.getCookie().getName());
						SharedUtil.setString(context, "tokenValues", registerEntity.getCookie().getToken());
						if (registerEntity.getResult() == 1) {
							// On success the worker id is added as a JPush tag with sequence
							// number 1, and the screen closes after the toast.
							Set<String> tags = new HashSet<>();
							tags.add(registerEntity.getWorker_id());
							JPushInterface.addTags(context, 1, tags);
							ToastUtil.showMessages(context, "注册成功");
							finish();
						} else {
							ToastUtil.showMessages(context, registerEntity.getMsg());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (registerBaseEntity != null && registerBaseEntity.getResult() == 0) {
				NetWorkUtils.showMessage(context, registerBaseEntity.getMsg());
			}
			// Same key-exchange trigger as the code-request branch, guarded by the same
			// pending-key check.
			if (registerBaseEntity != null && registerBaseEntity.getResult() == -10) {
				if (TextUtils.isEmpty(careteAesKey)) {
					careteAesKey = RSAUtils.getUUID();
					for (int i = 0; i <= 3; i++) {
						GetKetUtils.getKey(this, careteAesKey);
					}
				}
			}
			break;
		case TagConfig.TAG_MY_KEY: // 密钥获取成功
			AesEntity aEntity = GsonUtils.json2bean(msg.getData().getString("json"), AesEntity.class);
			try {
				if (aEntity != null && aEntity.getResult() == 1) {
					String json = aEntity.getAes();
					// Unlike the 120 and 121 replies, this one is decrypted with the in-memory
					// careteAesKey, because the stored key is replaced only once this exchange
					// succeeds.
					byte[] jsonByte = AESFive.decrypt(Base64.decode(json), careteAesKey);
					AesTokenEntity atEntity = GsonUtils.json2bean(new String(jsonByte, "UTF-8").trim(), AesTokenEntity.class);
					if (atEntity != null && atEntity.getResult() == 1) {
						SharedUtil.setString(context, "token", atEntity.cookie.name);
						SharedUtil.setString(context, "tokenValues", atEntity.cookie.token);
						// The key is persisted only when the inner result is 1. On any other inner
						// result the token pair is still saved, but the previously stored key
						// stays in use.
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

	/**
	 * 设置布局
	 */
	@Override
	protected void setView() {
		setContentView(R.layout.activity_register);
		// context is first assigned here, and every handler and request below reads it.
		context = RegisterActivity.this;
	}

	@Override
	protected void setDate() {

	}

	/**
	 * 初始化
	 */
	@Override
	protected void init(Bundle savedInstanceState) {
		txtMisPhone = (EditText) findViewById(R.id.txtMisPhone);
		txtAuth = (EditText) findViewById(R.id.txtAuth);
		txtPassword = (EditText) findViewById(R.id.txtPassword);
		txtAgaPassword = (EditText) findViewById(R.id.txtAgaPassword);
		btn_register = (Button) findViewById(R.id.btn_register);
		btn_register.setOnClickListener(this);
		txt_agreement = (TextView) findViewById(R.id.txt_agreement);
		txt_agreement.setOnClickListener(this);
		btnAuth = (TimeButton) findViewById(R.id.btnAuth);
		btnAuth.setOnMyButton(this);
		check_agree = (CheckBox) findViewById(R.id.check_agree);
	}

	@Override
	protected void setOperation() {

	}

	/**
	 * 获取验证码点击事件
	 */
	@Override
	public void btnClick(TextView textView, long time, String textafter1, String textafter2, Timer timer, TimerTask timerTask) {

		// Empty and malformed numbers get the same toast. The countdown starts and the request
		// goes out only when checkphone accepts the number.
		phone = txtMisPhone.getText().toString().trim();
		if (!"".equals(phone)) { // 手机号
			if (StringUtil.checkphone(phone)) {
				// 获取验证码倒计时
				textView.setText(textafter1 + time / 1000 + textafter2);
				textView.setEnabled(false);
				timer.schedule(timerTask, 0, 1000);
				// 获取验证码方法
				getAuth(phone);
			} else {
				ToastUtil.showMessages(context, "请输入正确的11位手机号");
			}
		} else {
			ToastUtil.showMessages(context, "请输入正确的11位手机号");
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.btn_register: // 注册
			// isFastDoubleClick, keyed on the button id, screens out rapid repeat taps before any
			// input is read.
			if (!ButtonUtils.isFastDoubleClick(R.id.btn_register)) {
				phone = txtMisPhone.getText().toString().trim();
				password = txtPassword.getText().toString().trim();
				passwordAga = txtAgaPassword.getText().toString().trim();
				code = txtAuth.getText().toString().trim();
				// Checks run in order and only the first failure is shown. register runs only when
				// the phone, code, password format, password match and agreement checks all pass.
				if ("".equals(phone) || !StringUtil.checkphone(phone)) {
					ToastUtil.showMessages(context, "请输入正确的11位手机号");
				} else if ("".equals(code)) {
					ToastUtil.showMessages(context, "请输入验证码");
				} else if ("".equals(password) || !StringUtil.checkPassword(password)) {
					ToastUtil.showMessages(context, "密码格式不正确");
				} else if (!password.equals(passwordAga)) {
					ToastUtil.showMessages(context, "两次输入密码不一致");
				} else if (!check_agree.isChecked()) {
					ToastUtil.showMessages(context, "请同意用户合作协议");
				} else {
					register(phone, password, code);
				}
			}
			break;
		case R.id.txt_agreement: //用户合作协议
			intent = new Intent(context, WebViewActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("title", "用户合作协议");
			startActivity(intent);
			break;
		}
	}

	/**
	 * 获取验证码
	 */
	private void getAuth(String user) {
		if (NetWorkUtils.isNetworkAvailable(context)) {
			String urlLogin = getResources().getString(R.string.biandi_send_url);
			String timeDate = TimeUtils.TimeData();

			Map<String, String> map = new HashMap<String, String>();
			map.put("state", "0");
			map.put("phone", user);
			map.put("idphone", StringUtil.getAndroidID(context));
			map.put("time", timeDate);
			try {
				// The map is serialized with fastjson and encrypted with the stored key. If the
				// Base64 result is null or empty, AESUtil encrypts the same JSON bytes as a
				// fallback.
				byte[] encryUser = AESFive.encrypt(JSONObject.toJSONString(map), SharedUtil.getString(context, "careteAesKey"));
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
				// The parameter name is the stored cookie name and its value the stored token, so
				// each request carries whatever pair the last reply saved.
				param.add(SharedUtil.getString(context, "token"), SharedUtil.getString(context, "tokenValues"));
				// Message id 120 routes the reply to the code branch of handleMsg.
				getData(120, urlLogin, param, "POST");
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			ToastUtil.showMessages(context, "请连接网络");
		}
	}

	/***
	 * 用户注册
	 */
	private void register(String user, String password, String code) {
		// Builds its request the same way as getAuth, but the map carries password and code
		// instead of state and device id. The reply arrives under message id 121.
		if (NetWorkUtils.isNetworkAvailable(context)) {
			String urlLogin = getResources().getString(R.string.biandi_sign_url);
			String timeDate = TimeUtils.TimeData();
			Map<String, String> map = new HashMap<String, String>();
			map.put("password", password);
			map.put("phone", user);
			map.put("code", code);
			map.put("time", timeDate);
			try {
				byte[] encryUser = AESFive.encrypt(JSONObject.toJSONString(map), SharedUtil.getString(context, "careteAesKey"));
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
				getData(121, urlLogin, param, "POST");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			ToastUtil.showMessages(context, "请连接网络");
		}
	}
	
	@Override
	protected void onDestroy() {
		btnAuth.onDestroy();
		super.onDestroy();
	}
}
