/*
 * Screen for submitting an invitation code, or only showing one when the "phone" extra is present.
 * submitInvate puts the code and current time in a JSON map, AES-encrypts it with the key stored
 * under "careteAesKey", Base64-encodes it and posts it with the stored token pair under tag 628,
 * which handleMsg handles. A result of 1 is decrypted with the same stored key, the returned
 * cookie is saved as the token pair, and the screen closes when the inner result is 1. A result of
 * -10 makes GetKetUtils request a new key; its TAG_MY_KEY reply saves a new token pair and, on
 * success, the new key for later submits.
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

import com.alibaba.fastjson.JSONObject;
import com.solvenex.worker.R;
import com.solvenex.worker.base.BaseActivity;
import com.solvenex.worker.base.BaseEntity;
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
import com.solvenex.worker.utils.JsonUtils;
import com.solvenex.worker.utils.NetWorkUtils;
import com.solvenex.worker.utils.ProgressDialogUtil;
import com.solvenex.worker.utils.RSAUtils;
import com.solvenex.worker.utils.SharedUtil;
import com.solvenex.worker.utils.TCParameters;
import com.solvenex.worker.utils.TimeUtils;
import com.solvenex.worker.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class InvateActivity extends BaseActivity implements View.OnClickListener{

	
	/**加密后的postData*/
	private String aesPostData;
	/** 输入框 */
	private EditText edt_invate;
	/** 提交按钮 */
	private TextView txt_invate_sure;
	/** 个人信息 */
	private IsLoginedEntity contentEntity;
	/**
	 * Holds the "phone" extra for display, then is overwritten with the trimmed input and sent as
	 * the "content" field.
	 */
	private String content;
	
	/**上文*/
	private Context context;
	/**回退按钮 */
	private ImageView img_invate_back;
	/**缓存key*/
	private String careteAesKey;
	/** 手机号 */
	private TextView txt_bind_phone;
	
	@Override
	public void handleMsg(Message msg) {
		switch (msg.what) {
		
		// Reply to submitInvate; the dialog is dismissed first so every outcome closes it.
		case 628:
			ProgressDialogUtil.dissmissProgressDialog();
			/** 绑定邀请码-返回*/
			Log.i("BaseActivity", msg.getData().getString("json"));
			//判断提交成功是否成功
			if (JsonUtils.isGoodJson(msg.getData().getString("json"))) {
				BaseEntity baseEntity = GsonUtils.json2bean(msg.getData().getString("json"),
						BaseEntity.class);

				// Result 1: the aes field is the encrypted inner reply, decrypted with the stored
				// key, trimmed and passed through AESFive.filter before parsing.
				if (baseEntity!=null&&baseEntity.getResult() == 1) {
					String json =	baseEntity.getAes();
					try {
						//解密
			    		byte[] jsonByte = AESFive.decrypt( Base64.decode(json),  SharedUtil.getString(context, "careteAesKey"));
			    		//字符串空格过滤-并解析内容
			    		contentEntity = GsonUtils.json2bean(AESFive.filter(new String(jsonByte, "UTF-8").trim()), IsLoginedEntity.class);
			    		
			    		 if (contentEntity != null) {
			    			 
								//缓存token
							 	SharedUtil.setString(context, "token", contentEntity.getCookie().getName());
							 	SharedUtil.setString(context, "tokenValues", contentEntity.getCookie().getToken());
								// The token pair above is saved before this check, so a rejected
								// code still refreshes it; only inner result 1 shows the success
								// toast and closes the screen.
								if (contentEntity.getResult() == 1) {
									
									ToastUtil.showMessages(context, "提交成功，请通知您的好友领取奖励");
									finish();
								} else {
									ToastUtil.showMessages(context, contentEntity.getMsg());
								}
			    		 }
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (baseEntity != null && baseEntity.getResult() == 0) {// 失败
					// Result 0 shows the server's message and keeps the screen open.
					NetWorkUtils.showMessage(context, baseEntity.getMsg());
				} else if (baseEntity != null && baseEntity.getResult() == -10) {//解密秘钥错误
					//判断缓存的秘钥是否为空
					if (TextUtils.isEmpty(careteAesKey)) {
						// Only runs while the field careteAesKey is empty, and fills it here with
						// a UUID, so one activity instance asks for a key only once; the loop runs
						// for i = 0..3, making four getKey calls with the same UUID. Nothing
						// resends the code afterwards.
						careteAesKey = RSAUtils.getUUID();
						//重复请求秘钥
						for (int i = 0; i <= 3; i++) {
							GetKetUtils.getKey(InvateActivity.this, careteAesKey);
						}
					}
				}

			} else {
				// A non-JSON reply gets a fixed error toast.
				ToastUtil.showMessages(context, "数据错误，兑邀请码失败");
			}
			
			break;
		// Reply to GetKetUtils.getKey; it is decrypted with the in-memory UUID from the -10
		// branch, not with the stored preference.
		case TagConfig.TAG_MY_KEY:
			/** 获取秘钥-返回*/
			AesEntity aEntity = GsonUtils.json2bean(msg.getData().getString("json"),
					AesEntity.class);
			try {
				if (aEntity!=null&&aEntity.getResult() == 1) {
				// 用aes解密，秘钥careteAesKey
		    		String json =	aEntity.getAes();
					//解密
		    		byte[] jsonByte = AESFive.decrypt( Base64.decode(json), careteAesKey);
		    		//转实体类
		    		AesTokenEntity atEntity = GsonUtils.json2bean(new String(jsonByte, "UTF-8").trim(), AesTokenEntity.class);
		    		// An inner result other than 1 shows the message and still stores the token
		    		// pair; only result 1 also persists careteAesKey, which submitInvate then
		    		// reads for encryption.
		    		if(atEntity!=null&&atEntity.getResult() != 1){
		    			NetWorkUtils.showMessage(context, atEntity.getMsg());
		    			//这里存储相关值没有为空
		    			SharedUtil.setString(context, "token", atEntity.cookie.name);
						SharedUtil.setString(context, "tokenValues", atEntity.cookie.token);
		    		}else if(atEntity!=null){
		    			SharedUtil.setString(context, "token", atEntity.cookie.name);
						SharedUtil.setString(context, "tokenValues", atEntity.cookie.token);
						// 存储key
						SharedUtil.setString(context, "careteAesKey", careteAesKey);
		    		}
					
				
				} else if (aEntity != null && aEntity.getResult() == 0) {// 失败
					NetWorkUtils.showMessage(context, aEntity.getMsg());
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		}
	}
	

	@Override
	protected void setView() {
		setContentView(R.layout.activity_invate);
		context = this;
	}

	@Override
	protected void setDate() {
		// Null when the extra is missing; init treats null the same as "".
		content = getIntent().getStringExtra("phone");
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		txt_bind_phone = (TextView) findViewById(R.id.txt_bind_phone);
		
		//返回按钮
		img_invate_back = (ImageView) findViewById(R.id.img_invate_back);
		img_invate_back.setOnClickListener(this);
		// 邀请码编辑框
		edt_invate = (EditText) findViewById(R.id.edt_invate);
		// 提交
		txt_invate_sure = (TextView) findViewById(R.id.txt_invate_sure);
		txt_invate_sure.setOnClickListener(this);
		
		
		//判断是否为空
		if (TextUtils.equals("", content)||null==content) {
			//显示提交按钮
			txt_invate_sure.setVisibility(View.VISIBLE);
			//手机号隐藏
			txt_bind_phone.setVisibility(View.GONE);
		} else {
			//不为空后
			edt_invate.setHint(content);
			//不能获取焦点
			edt_invate.setFocusable(false);
			//不能编辑
			edt_invate.setEnabled(false);
			//不显示提交按钮
			txt_invate_sure.setVisibility(View.GONE);
			//显示手机号
			txt_bind_phone.setVisibility(View.VISIBLE);
		}
	

	}





	/**
	 * 设置相关值
	 */
	@Override
	protected void setOperation() {

	}
	/**
	 * 绑定邀请点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_invate_back:
			finish();
			
			break;
			// 绑定邀请点击事件
		case R.id.txt_invate_sure:
			
			//防止重复点击
			if (!ButtonUtils.isFastDoubleClick(R.id.my_img_head)) {
				// 邀请码参数
				 content = edt_invate.getText().toString().trim();
				
				 // trim() never returns null, so this check always passes and an empty code is
				 // still submitted.
				 if (null != content) {
					submitInvate();
				}
			}
			
			break;

		default:
			break;
		}
	}

	
	/**
	 * 绑定邀请码
	 */
	private void submitInvate() {
		// Closed in handleMsg case 628, or below on an encryption error or when there is no
		// network.
		ProgressDialogUtil.showProgressDialogWithStatus(context,"正在提交");
		/**连网*/
		if(NetWorkUtils.isNetworkAvailable(context)){
			/** 绑定邀请码 */
			String urlLogin = this.getResources().getString(R.string.biandi_getVoucher_url);
			// 获取当前日期
			String timeDate = TimeUtils.TimeData();
			// Payload is {"content": code, "time": current date}, serialised with fastjson.
			Map<String, String> map = new HashMap<String, String>();
			map.put("content", content);
			map.put("time", timeDate);

			try {
				// 用aes加密，秘钥careteAesKey
				byte[] encryUser = AESFive.encrypt(JSONObject.toJSONString(map), SharedUtil.getString(context, "careteAesKey"));

				aesPostData = Base64.encode(encryUser);

				// If AESFive yields a null or empty Base64 string, the same JSON is encrypted
				// again with AESUtil using the same stored key.
				if (aesPostData == null || "".equals(aesPostData)) {
					byte[] encryUserFallback = AESUtil.encrypt(JSONObject.toJSONString(map).getBytes(), SharedUtil.getString(context, "careteAesKey"));
					aesPostData = Base64.encode(encryUserFallback);
				}
				TCParameters param = new TCParameters();
				param.add("aes", aesPostData);
				param.add("verApp", "1.0");
				param.add("app", "com.solvenex.worker");
				param.add("platform", "Android");
				//token
				param.add(SharedUtil.getString(context, "token"), SharedUtil.getString(context, "tokenValues"));

				// The token is sent as a parameter whose name is the stored "token" value and
				// whose value is "tokenValues", both saved by handleMsg.
				getData(628, urlLogin, param, "POST");


			} catch (Exception e) {
				// Any encryption or request-building error closes the dialog and sends nothing.
				e.printStackTrace();
				ProgressDialogUtil.dissmissProgressDialog();
			}
		}else{
			// Offline: nothing is sent and the user is asked to connect.
			ProgressDialogUtil.dissmissProgressDialog();
			ToastUtil.showMessages(context, "请连接网络");
		}
	}
	
	
}
