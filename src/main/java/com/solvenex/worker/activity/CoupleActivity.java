/*
 * Lets the signed-in worker send a text feedback message. init fills a profile header from stored
 * preferences, the confirm button checks the text, and submitCouple posts it AES-encrypted with
 * the stored key and token. The reply arrives in handleMsg, which decrypts it with the stored key,
 * saves the refreshed token and clears the text box on success. A result of -10 starts a key
 * exchange whose TAG_MY_KEY reply stores the new key only on success. The careteAesKey field is
 * not cleared afterwards, so once it is set, no later -10 here starts another exchange.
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
import com.solvenex.worker.biz.CircleImageView;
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
import com.solvenex.worker.utils.TCParameters;
import com.solvenex.worker.utils.TimeUtils;
import com.solvenex.worker.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * 发送反馈
 */
public class CoupleActivity extends BaseActivity implements View.OnClickListener{
	private ImageView img_couple_back;
	private Context context;
	private CircleImageView img_couple_head;
	private TextView txt_couple_name,txt_couple_company,txt_couple_phone,txt_couple_sure;
	private EditText edt_couple_content;
	private String careteAesKey, aesPostData;
	private IsLoginedEntity contentEntity = null;
	/**
	 * Trimmed feedback text from the last confirm tap; submitCouple sends it under the key
	 * "context".
	 */
	private String content = null;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_couple_back:
			finish();
			break;
		case R.id.txt_couple_sure:
			if (!ButtonUtils.isFastDoubleClick(R.id.my_img_head)) {
				content = edt_couple_content.getText().toString().trim();
				// Trimmed text shorter than 6 characters is rejected. For "  hello " the trimmed
				// length is 5, so a toast asks for at least 6 characters and nothing is sent.
				if (content==null||content.length()<6) {
					ToastUtil.showMessages(context, "请至少输入6个字");
				}else{
					submitCouple();
					}
				}
			break;

		default:
			break;
		}
	}

	@Override
	public void handleMsg(Message msg) {
		switch (msg.what) {
		// Reply to submitCouple, tagged 620 there. Result 1 carries a body encrypted with the
		// stored key, 0 a message to show, and -10 starts a key exchange while the field is still
		// empty.
		case 620:
			// 定义成功返回JSON得到的对象
			BaseEntity baseEntity = GsonUtils.json2bean(msg.getData()
					.getString("json"), BaseEntity.class);
			Log.i("无奈22", msg.getData().getString("json"));
			// 判断是否获取成功
			if (baseEntity!=null&&baseEntity.getResult() == 1) {
				String json = baseEntity.getAes();
				byte[] jsonByte;
				try {
					jsonByte = AESFive.decrypt(Base64.decode(json),SharedUtil.getString(context, "careteAesKey"));
					contentEntity = GsonUtils.json2bean(AESFive.filter(new String(jsonByte, "UTF-8").trim()), IsLoginedEntity.class);
					if (contentEntity!=null) {
						// The cookie's token is saved before the inner result is checked. Only an
						// inner result of 1 confirms the submission and empties the text box.
						SharedUtil.setString(context, "token", contentEntity.getCookie().getName());
						SharedUtil.setString(context, "tokenValues", contentEntity.getCookie().getToken());
						if (contentEntity.getResult()==1) {
							ToastUtil.showMessages(context, "提交成功，感谢您的反馈");
							edt_couple_content.setText(null);
						}else {
							ToastUtil.showMessages(context, contentEntity.getMsg());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (baseEntity!=null&&baseEntity.getResult() == 0) {
				NetWorkUtils.showMessage(context, baseEntity.getMsg());
			} else if (baseEntity!=null&&baseEntity.getResult() == -10&&TextUtils.isEmpty(careteAesKey)){
				// The new UUID key stays in the field, and getKey is called four times with it (i
				// = 0 to 3).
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
					// Decrypted with the key held in the field, because the stored key has not
					// been replaced yet.
					byte[] jsonByte = AESFive.decrypt(Base64.decode(json),
							careteAesKey);
					AesTokenEntity atEntity = GsonUtils.json2bean(new String(jsonByte, "UTF-8").trim(), AesTokenEntity.class);
					if (atEntity!=null&&atEntity.getResult()==1) {
						SharedUtil.setString(context, "token", atEntity.cookie.name);
						SharedUtil.setString(context, "tokenValues", atEntity.cookie.token);
						// Only here does the new key become the stored one used by submitCouple
						// and case 620. On a refused exchange only the token changes.
						SharedUtil.setString(context, "careteAesKey", careteAesKey);
					}else if (atEntity!=null) {
						NetWorkUtils.showMessage(context, atEntity.getMsg());
						SharedUtil.setString(context, "token", atEntity.cookie.name);
						SharedUtil.setString(context, "tokenValues", atEntity.cookie.token);
					}
				}else if(aEntity!=null&&aEntity.getResult() == 0){
					NetWorkUtils.showMessage(context, aEntity.getMsg());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			break;

		default:
			break;
		}
	}

	@Override
	protected void setView() {
		setContentView(R.layout.activity_couple);
		context = this;
	}

	@Override
	protected void setDate() {

	}

	@Override
	protected void init(Bundle savedInstanceState) {
		img_couple_back = (ImageView) findViewById(R.id.img_couple_back);
		img_couple_back.setOnClickListener(this);
		img_couple_head = (CircleImageView) findViewById(R.id.img_couple_head);
		// 显示头像
		if (SharedUtil.getString(context, "head_photo")!=null&&!"".equals(SharedUtil.getString(context, "head_photo"))) {
			try {
				ImageLoader.getInstance().displayImage(SharedUtil.getString(context, "head_photo"), img_couple_head);
				Log.d("头像显示", "djfj");
				Log.d("头像地址", SharedUtil.getString(context, "head_photo"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		txt_couple_name = (TextView) findViewById(R.id.txt_couple_name);
		txt_couple_company = (TextView) findViewById(R.id.txt_couple_company);
		txt_couple_phone = (TextView) findViewById(R.id.txt_couple_phone);
		// Stored state "0" and "1" each pick their own role suffix and their own school or company
		// label. Any other value leaves both views as the layout set them.
		if ("0".equals(SharedUtil.getString(context, "state"))) {
			txt_couple_name.setText(SharedUtil.getString(context, "name")+"（代取员）");
			txt_couple_company.setText("学校："+SharedUtil.getString(context, "company"));
		}else if("1".equals(SharedUtil.getString(context, "state"))){
			txt_couple_name.setText(SharedUtil.getString(context, "name")+"（邮寄员）");
			txt_couple_company.setText("公司："+SharedUtil.getString(context, "company"));
		}
		txt_couple_phone.setText(SharedUtil.getString(context, "phone"));
		
		txt_couple_sure = (TextView) findViewById(R.id.txt_couple_sure);
		txt_couple_sure.setOnClickListener(this);
		edt_couple_content = (EditText) findViewById(R.id.edt_couple_content);
	}

	@Override
	protected void setOperation() {

	}
	private void submitCouple() {
		if (!NetWorkUtils.isNetworkAvailable(context)) {
			ToastUtil.showMessages(context, "请连接网络");
		} else {
			String urlLogin = getResources()
					.getString(R.string.biandi_feedback_url);
			String timeDate = TimeUtils.TimeData();
			final Map<String, String> map = new HashMap<String, String>();
			map.put("context", content);
			map.put("time", timeDate);
			try {
				byte[] encryUser = AESFive.encrypt(
						JSONObject.toJSONString(map), SharedUtil.getString(
								CoupleActivity.this, "careteAesKey"));
				aesPostData = Base64.encode(encryUser);
				if (aesPostData == null || "".equals(aesPostData)) {
					byte[] encryUser1 = AESUtil.encrypt(
							JSONObject.toJSONString(map).getBytes(),
							SharedUtil.getString(CoupleActivity.this,
									"careteAesKey"));
					aesPostData = Base64.encode(encryUser1);
				}
				TCParameters param = new TCParameters();
				param.add("aes", aesPostData);
				param.add("verApp", "1.0");
				param.add("app", "com.solvenex.worker");
				param.add("platform", "Android");
				// The stored token name and value go as one parameter pair, and the request is
				// tagged 620 for handleMsg.
				param.add(SharedUtil.getString(context, "token"),
						SharedUtil.getString(context, "tokenValues"));
				getData(620, urlLogin, param, "POST");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
