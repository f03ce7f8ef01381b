/*
 * Shows a static screen listing the five service tiers and their platform fees, with a back
 * button; init chooses one of two fee texts from the stored "state" preference, and no messages or
 * network data are handled.
 */
package com.solvenex.worker.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.solvenex.worker.R;
import com.solvenex.worker.base.BaseActivity;
import com.solvenex.worker.utils.SharedUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 我的 --- 等级服务
 */
public class MyDengjifuwuActivity extends BaseActivity implements View.OnClickListener {

    private TextView txt_content;//内容
    private Context context;

    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {

        }
    }

    @Override
    protected void setView() {
        setContentView(R.layout.activity_dengji_fuwu);
        context = this;
        ViewUtils.inject(this);
    }

    /**
     * Bound through ViewUtils.inject in setView, which runs after setContentView, so the back
     * image can be found in the inflated layout.
     */
    @OnClick(R.id.img_help_back)//点击返回
    private void img_help_back(View view) {
        finish();
    }

    @Override
    protected void setDate() {

    }

    @Override
    protected void init(Bundle savedInstanceState) {
        txt_content = (TextView) findViewById(R.id.txt_content);
        txt_content.setOnClickListener(this);
        // A stored "state" of exactly "0" shows fixed per-order fees, falling from 1.0 to 0.6 yuan
        // across the five tiers; any other value shows percentage fees, falling from 10% to 6%.
        if (SharedUtil.getString(getApplicationContext(), "state").equals("0")) {
            txt_content.setText("1.雏鸟（收1.0元/单平台服务费）\n" +
                    "2.小鸟（收0.9元/单平台服务费）\n" +
                    "3.中鸟（收0.8元/单平台服务费）\n" +
                    "4.大鸟（收0.7元/单平台服务费）\n" +
                    "5.老鸟（收0.6元/单平台服务费）");
        } else {
            txt_content.setText("1.雏鸟（收10%/单平台服务费）\n" +
                    "2.小鸟（收9%/单平台服务费）\n" +
                    "3.中鸟（收8%/单平台服务费）\n" +
                    "4.大鸟（收7%/单平台服务费）\n" +
                    "5.老鸟（收6%/单平台服务费）");
        }
    }

    @Override
    protected void setOperation() {

    }

    @Override
    protected void onPause() {
        // Setting both animations to 0 before the pause suppresses the transition animation when
        // this screen is left.
        overridePendingTransition(0, 0);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
