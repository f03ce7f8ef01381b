/*
 * Inflates activity_help in setView and then calls finish in init, so the screen closes as soon as
 * it has started; the other BaseActivity hooks do nothing.
 */
package com.solvenex.worker.activity;

import android.os.Bundle;
import android.os.Message;

import com.solvenex.worker.R;
import com.solvenex.worker.base.BaseActivity;

/**
 * 帮助界面，打开后立即关闭
 * 
 */
public class HelpActivity extends BaseActivity{

	
	
	/**处理信息*/
	@Override
	public void handleMsg(Message msg) {
		switch (msg.what) {
		

		}
	}
	

	@Override
	protected void setView() {
		setContentView(R.layout.activity_help);
	

	}

	@Override
	protected void setDate() {
		
	

	}

	@Override
	protected void init(Bundle savedInstanceState) {

		finish();
		
	


	}





	/**
	 * 设置相关值
	 */
	@Override
	protected void setOperation() {

	}

	
	
	
}
