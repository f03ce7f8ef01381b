/*
 * Shows the worker's score, grade and service rating. Each onResume opens a progress dialog and
 * posts an encrypted request holding only the time (310). handleMsg closes the dialog, checks the
 * JSON, decrypts the aes field with the stored key and fills the four labels. Each of three rows
 * opens its detail screen, and the back image finishes this one.
 */
package com.solvenex.worker.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solvenex.worker.R;
import com.solvenex.worker.base.BaseActivity;
import com.solvenex.worker.base.BaseEntity;
import com.solvenex.worker.entity.DengjiEntity;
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
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * Description：<等级><br/>
 *
 * 名称：MyDdengjiActivity.java <br/>
 */
public class MyDdengjiActivity extends BaseActivity implements View.OnClickListener {

	private Context context;

	private String yajin = "0.00";

	private DengjiEntity dengjientity;

	private String aesPostData;

	/**
	 * Key of a pending key exchange. A key is generated only while this is empty.
	 */
	private String careteAesKey;

	/**
	 * The four labels are filled by ViewUtils.inject in setView, so they exist before any reply
	 * arrives.
	 */
	@ViewInject(R.id.tv_fenshu)
	private TextView tv_fenshu;

	@ViewInject(R.id.tv_dengji)
	private TextView tv_dengji;

	@ViewInject(R.id.tv_fuwu)
	private TextView tv_fuwu;

	@ViewInject(R.id.tv_da_dengji)
	private TextView tv_da_dengji;

	/**
	 * The three rows are bound by findViewById in init, not by injection.
	 */
	private AutoRelativeLayout ll_fenshu;

	private AutoRelativeLayout ll_dengji;

	private AutoRelativeLayout ll_fuwu;

	@Override
	public void handleMsg(Message msg) {
		String json;
		byte[] jsonByte;
		switch (msg.what) {
		// 等级解密
		case 310:
			ProgressDialogUtil.dissmissProgressDialog();
			Log.i("BaseActivity", "等级解密*****************msg.getData().getString(\"json\"))====" + msg.getData().getString("json"));
			// Invalid JSON shows a message and stops without parsing.
			if (!JsonUtils.isGoodJson(msg.getData().getString("json"))) {
				ToastUtil.showMessages(context, "数据异常");
			} else {
				BaseEntity dengjiBaseEntity = GsonUtils.json2bean(msg.getData().getString("json"), BaseEntity.class);
				Log.i("BaseActivity", msg.getData().getString("json"));
				if (dengjiBaseEntity.getResult() == 1 && dengjiBaseEntity != null) {
					json = dengjiBaseEntity.getAes();
					try {
						// Decrypted with the key stored in preferences by an earlier key exchange.
						jsonByte = AESFive.decrypt(Base64.decode(json), SharedUtil.getString(context, "careteAesKey"));
						Log.i("BaseActivity", "等级解密后*****************new String(jsonByte, \"UTF-8\").trim()====" + new String(jsonByte, "UTF-8").trim());
						dengjientity = GsonUtils.json2bean(AESFive.filter(new String(jsonByte, "UTF-8").trim()), DengjiEntity.class);
						if (dengjientity != null) {
							if (dengjientity.getResult() == 1) {
								// For example, a score of 85 shows "85分  >". The arrow marks the
								// row as tappable.
								tv_fenshu.setText(dengjientity.getScore() + "分  >");
								tv_dengji.setText(dengjientity.getGrade() + "  >");
								tv_fuwu.setText(dengjientity.getRate() + "  >");
								// The large grade label gets the grade without the arrow.
								tv_da_dengji.setText(dengjientity.getGrade());
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (dengjiBaseEntity.getResult() == 0) {
					ToastUtil.showMessages(context, dengjiBaseEntity.getMsg());
				} else if (dengjiBaseEntity.getResult() == -10) {
					if (TextUtils.isEmpty(careteAesKey)) {
						careteAesKey = RSAUtils.getUUID();
						for (int i = 0; i <= 3; i++) {
							// 获取Key
							GetKetUtils.getKey(this, careteAesKey);
						}
					}
				}
			}
			break;
		}
	}

	@Override
	protected void setView() {
		setContentView(R.layout.activity_dengji);
		context = this;
		// Must follow setContentView so the injected ids resolve against the inflated layout.
		ViewUtils.inject(this);
	}

	@Override
	protected void setDate() {
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		ll_fenshu = (AutoRelativeLayout) findViewById(R.id.ll_fenshu);
		ll_fenshu.setOnClickListener(this);
		ll_dengji = (AutoRelativeLayout) findViewById(R.id.ll_dengji);
		ll_dengji.setOnClickListener(this);
		ll_fuwu = (AutoRelativeLayout) findViewById(R.id.ll_fuwu);
		ll_fuwu.setOnClickListener(this);
	}

	/**
	 * Bound by ViewUtils.inject through this id. It closes the screen.
	 */
	@OnClick(R.id.img_dengji_back)
	private void img_dengji_back(View view) {
		finish();
	}

	@Override
	protected void setOperation() {
	}

	@Override
	protected void onPause() {
		// Suppresses the transition animation when leaving, matching the zero animations used on
		// start.
		overridePendingTransition(0, 0); // 取消动画效果
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_fenshu:
			startActivity(new Intent(context, MyDengjiFenshuActivity.class));
			overridePendingTransition(0, 0); // 取消动画效果
			break;
		case R.id.ll_dengji:
			startActivity(new Intent(context, MyDengjidengjiActivity.class));
			overridePendingTransition(0, 0); // 取消动画效果
			break;
		case R.id.ll_fuwu:
			startActivity(new Intent(context, MyDengjifuwuActivity.class));
			overridePendingTransition(0, 0); // 取消动画效果
			break;

		}
	}

	@Override
	protected void onResume() {
		// Reloads on every resume, including the return from a detail screen.
		super.onResume();
		getData();
	}

	/**
	 * Description：<获取等级数据><br/>
	 * 
	 */
	private void getData() {
		// The 310 reply closes the dialog. With no network or an encryption exception, no request
		// is sent and the dialog is closed here.
		ProgressDialogUtil.showProgressDialogWithStatus(context, "正在加载");
		if (NetWorkUtils.isNetworkAvailable(context)) {
			String urlLogin = getResources().getString(R.string.biandi_dengji_url);// 网络请求路径
			String timeDate = TimeUtils.TimeData();
			Map<String, String> map = new HashMap<String, String>();
			map.put("time", timeDate);
			try {
				// The body holds only the time, encrypted with the stored key. Any token travels
				// as a separate parameter.
				byte[] encryUser = AESFive.encrypt(JSONObject.toJSONString(map), SharedUtil.getString(context, "careteAesKey"));
				aesPostData = Base64.encode(encryUser);
				if (aesPostData == null || "".equals(aesPostData)) {
					byte[] encryUser1 = AESUtil.encrypt(JSONObject.toJSONString(map).getBytes(), SharedUtil.getString(context, "careteAesKey"));
					aesPostData = Base64.encode(encryUser1);
				}
				TCParameters param = new TCParameters();
				param.add("aes", aesPostData);
				param.add("verApp", "1.0");
				param.add("platform", "Android");
				param.add("app", "com.solvenex.worker");
				param.add(SharedUtil.getString(context, "token"), SharedUtil.getString(context, "tokenValues"));
				// Tag 310 routes the reply to handleMsg, which closes the dialog.
				getData(310, urlLogin, param, "POST");

			} catch (Exception e) {
				e.printStackTrace();
				ProgressDialogUtil.dissmissProgressDialog();
			}
		} else {
			ToastUtil.showMessages(context, "请连接网络");
			ProgressDialogUtil.dissmissProgressDialog();
		}
	}

}
