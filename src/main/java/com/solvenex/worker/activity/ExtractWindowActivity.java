/*
 * Shows the window opened after a successful withdrawal. Tapping its cancel layout starts
 * WorkActivity and finishes this window. No messages are handled.
 */
package com.solvenex.worker.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.solvenex.worker.R;
import com.solvenex.worker.base.BaseWindowActivity;
import com.zhy.autolayout.AutoLinearLayout;

public class ExtractWindowActivity extends BaseWindowActivity {
    private Context context;
    private AutoLinearLayout ll_extract_cancle;
    @Override
    public void handleMsg(Message msg) {

    }

    @Override
    protected void setView() {
        setContentView(R.layout.activity_extract_window);
        context = this;
    }

    @Override
    protected void setDate() {

    }

    @Override
    protected void init(Bundle savedInstanceState) {
        ll_extract_cancle = (AutoLinearLayout) findViewById(R.id.ll_extract_cancle);
        ll_extract_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing after the start keeps this window off the back stack above
                // WorkActivity.
                startActivity(new Intent(context,WorkActivity.class));
                finish();
            }
        });
    }

    @Override
    protected void setOperation() {

    }
}
