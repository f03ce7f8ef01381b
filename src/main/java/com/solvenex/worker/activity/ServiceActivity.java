/*
 * Shows the service screen, with entries for a help page, CoupleActivity and a direct phone call.
 * setDate picks the help-page address from the stored "state" value, and onClick opens that
 * address in WebViewActivity. Calling needs CALL_PHONE, so testCall asks for the permission when
 * it is missing. After the user answers, onRequestPermissionsResult places no call, so the user
 * has to tap again once the permission is granted.
 */
package com.solvenex.worker.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.solvenex.worker.R;
import com.solvenex.worker.base.BaseActivity;
import com.solvenex.worker.utils.SharedUtil;
import com.zhy.autolayout.AutoLinearLayout;

public class ServiceActivity extends BaseActivity implements View.OnClickListener {

	private ImageView img_service_back;
	private Context context;
	private AutoLinearLayout rl_web,rl_couple,ll_call_phone;
	private String url;
	
	/**
	 * 处理回调消息
	 */
	@Override
	public void handleMsg(Message msg) {

	}

	/**
	 * 设置布局
	 */
	@Override
	protected void setView() {
		setContentView(R.layout.activity_service);
		context = ServiceActivity.this;
	}

	/**
	 * 根据状态选择帮助中心地址
	 */
	@Override
	protected void setDate() {
		// "0" selects the first address, and any other value, null included, selects the second.
		if ("0".equals(SharedUtil.getString(context, "state"))) {
			url = "http://s.service.example/work/bpost/dqx";
		}else {
			url = "http://s.service.example/work/bpost/yjb";
		}
	}

	/**
	 * 初始化
	 */
	@Override
	protected void init(Bundle savedInstanceState) {
		img_service_back = (ImageView) findViewById(R.id.img_service_back);
		img_service_back.setOnClickListener(this);
		rl_web=(AutoLinearLayout) findViewById(R.id.rl_web);
		rl_web.setOnClickListener(this);
		rl_couple=(AutoLinearLayout) findViewById(R.id.rl_couple);
		rl_couple.setOnClickListener(this);
		ll_call_phone=(AutoLinearLayout) findViewById(R.id.ll_call_phone);
		ll_call_phone.setOnClickListener(this);
	}

	@Override
	protected void setOperation() {

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_service_back:
			finish();
			break;
		case R.id.rl_web:
			Intent intents = new Intent(context, WebViewActivity.class);
			intents.putExtra("url", url);
			intents.putExtra("title", "帮助中心");
			startActivity(intents);
			break;
		case R.id.rl_couple:
			Intent intent = new Intent(context,CoupleActivity.class);
			startActivity(intent);
			// Passing 0, 0 turns off the transition animation for this switch.
			overridePendingTransition(0, 0);
			break;
		case R.id.ll_call_phone: 
			testCall(v);
			break;
		}
	}
	
	/**
	 * 打电话
	 * @param v
	 */
	public void testCall(View v) {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
			//申请权限
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1);
		} else {
			// ACTION_CALL dials at once instead of opening the dialer, which is why the permission
			// must already be granted here.
			Intent intent=new Intent(Intent.ACTION_CALL);
			Uri data=Uri.parse("tel:"+"4000000000");
			intent.setData(data);
			startActivity(intent);
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	    if (requestCode == 1) {
	        // An empty grantResults array, as from a cancelled request, shows nothing. A grant
	        // also shows nothing and places no call.
	        if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
	            Toast.makeText(this, "请到应用中心开启权限", Toast.LENGTH_SHORT).show();
	        }
	        return;
	    }
	    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}


}
