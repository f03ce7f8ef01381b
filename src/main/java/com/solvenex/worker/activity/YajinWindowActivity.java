/*
 * Shows the activity_yajin_window layout that YajinActivity opens after a successful refund; it
 * ignores messages, and tapping ll_yajin_cancle finishes it.
 */
package com.solvenex.worker.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.solvenex.worker.R;
import com.solvenex.worker.base.BaseWindowActivity;
import com.zhy.autolayout.AutoLinearLayout;

public class YajinWindowActivity extends BaseWindowActivity {

	private Context context;
	private AutoLinearLayout ll_yajin_cancle;

	@Override
	public void handleMsg(Message msg) {
		
	}

	@Override
	protected void setView() {
		setContentView(R.layout.activity_yajin_window);
		context = this;
	    
	}

	@Override
	protected void setDate() {
		
	}

	@Override
	protected void init(Bundle savedInstanceState) 
	{
		ll_yajin_cancle = (AutoLinearLayout) findViewById(R.id.ll_yajin_cancle);
		// Closing this returns to the screen below it, because YajinActivity already finished
		// itself when it opened this one.
		ll_yajin_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();				
			}
		});
	}

	@Override
	protected void setOperation() {
		
	}

}
