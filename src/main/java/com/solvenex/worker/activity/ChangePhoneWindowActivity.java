/*
 * A title-less window that shows the phone number saved under "phone". Its confirm button opens
 * ChangePhoneActivity without a transition animation and closes this window, so going back does
 * not return here.
 */
package com.solvenex.worker.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.solvenex.worker.R;
import com.solvenex.worker.base.BaseWindowActivity;
import com.solvenex.worker.utils.SharedUtil;

public class ChangePhoneWindowActivity extends BaseWindowActivity implements View.OnClickListener{
	private Context context;
	private TextView txt_phone,txt_check_phone_sure;

	@Override
	public void handleMsg(Message msg) {

	}

	@Override
	protected void setView() {
		// This call must come before setContentView, because Android rejects window features
		// requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_change_phone_window);
		context = this;
	}

	@Override
	protected void setDate() {

	}

	@Override
	protected void init(Bundle savedInstanceState) {
		txt_phone = (TextView) findViewById(R.id.txt_phone);
		// Shows the stored number as read-only text. handleMsg stays empty because this window
		// sends no requests.
		txt_phone.setText(SharedUtil.getString(context, "phone"));
		txt_check_phone_sure = (TextView) findViewById(R.id.txt_check_phone_sure);
		txt_check_phone_sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, ChangePhoneActivity.class));
				overridePendingTransition(0, 0);
				finish();
			}
		});
	}

	@Override
	protected void setOperation() {

	}

	@Override
	public void onClick(View v) {
		
	}

	
}
