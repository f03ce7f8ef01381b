/*
 * Static detail screen opened from the score row. It shows its layout and closes when the back
 * control is tapped, with no transition animation. It sends no requests and handles no messages,
 * and tapping txt_content does nothing.
 */
package com.solvenex.worker.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.solvenex.worker.R;
import com.solvenex.worker.base.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * Description：<等级><br/>
 *
 * 名称：MyDengjiFenshuActivity.java <br/>
 */
public class MyDengjiFenshuActivity extends BaseActivity implements View.OnClickListener {

	private Context context;

	private TextView txt_content;

	@Override
	public void handleMsg(Message msg) {
		// There are no cases, so every message is ignored.
		switch (msg.what) {
		}
	}

	@Override
	protected void setView() {
		setContentView(R.layout.activity_dengji_fenshu);
		context = this;
		// Must follow setContentView so the @OnClick back handler binds to an existing view.
		ViewUtils.inject(this);
	}

	@OnClick(R.id.activity_title_backs)
	private void activity_title_backs(View view) {
		finish();
	}

	@Override
	protected void setDate() {
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		txt_content = (TextView) findViewById(R.id.txt_content);
		// Clicks reach onClick, whose only case returns without action.
		txt_content.setOnClickListener(this);
	}

	@Override
	protected void setOperation() {
	}

	@Override
	protected void onPause() {
		// Drops the exit animation, matching how the parent screen opens this one.
		overridePendingTransition(0, 0); // 取消动画效果
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_content:
			break;
		}
	}


}
