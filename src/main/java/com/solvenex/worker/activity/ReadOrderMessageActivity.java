/*
 * Shows the text passed in the starting Intent's "content" extra in one TextView. setDate reads
 * the extra and init writes it to the view, so setDate must run before init for the text to
 * appear; with no extra, content stays null and the view shows nothing.
 */
package com.solvenex.worker.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;

import com.solvenex.worker.R;
import com.solvenex.worker.base.BaseActivity;

/**
 * 阅读订单消息
 */
public class ReadOrderMessageActivity extends BaseActivity {

    private Context context;

    private TextView txt_order_content;

    private String content;


    @Override
    public void handleMsg(Message msg) {

    }

    @Override
    protected void setView() {
        setContentView(R.layout.activity_read_order_message);
        context = this;
    }

    @Override
    protected void setDate() {
        // Null when the Intent has no "content" extra.
        content = getIntent().getStringExtra("content");
    }

    @Override
    protected void init(Bundle savedInstanceState) {

        txt_order_content = (TextView) findViewById(R.id.txt_system_content);
        txt_order_content.setText(content);
    }

    @Override
    protected void setOperation() {

    }
}
