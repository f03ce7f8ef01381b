/*
 * Shows a dialog-style window after verification, and sets the "verify" flag in SharedUtil to "1"
 * as soon as its view is set up. Tapping the phone text places a call, asking for CALL_PHONE first
 * when it is missing. The cancel row returns to WorkActivity and closes this window.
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
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.solvenex.worker.R;
import com.solvenex.worker.base.BaseWindowActivity;
import com.solvenex.worker.utils.SharedUtil;
import com.zhy.autolayout.AutoLinearLayout;

public class VerifySuccessActivity extends BaseWindowActivity {

    private TextView txt_verify_phone;
    private Context context;
    private AutoLinearLayout ll_cancle;//取消按钮
    private AuthYoujiActivity youjiActivity = new AuthYoujiActivity();
    private AuthDaiquActivity daiquActivity = new AuthDaiquActivity();

    @Override
    protected void setView() {
        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_verify_success_window);
        context = VerifySuccessActivity.this;
        // The flag is stored when the window is built, before any button is tapped.
        SharedUtil.setString(context, "verify", "1");
    }

    @Override
    protected void setDate() {

    }

    @Override
    protected void init(Bundle savedInstanceState) {
        txt_verify_phone = (TextView) findViewById(R.id.txt_verify_phone);
        txt_verify_phone.setText("审核电话：400-0000-000");
        txt_verify_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testCall(v);//跳转页面到拨打电话
            }
        });

        ll_cancle = (AutoLinearLayout) findViewById(R.id.ll_cancle);
        ll_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel opens WorkActivity before this window closes; CLEAR_TOP closes the
                // running auth screen above the work screen that opened it.
                startActivity(new Intent(context, WorkActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                daiquActivity.finish();
                youjiActivity.finish();
                finish();
            }
        });
    }

    @Override
    protected void setOperation() {

    }

    public void testCall(View view) {
        // Without the permission, the request is made with code 1 and no call is placed; after
        // granting, the user has to tap again.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1);
        } else {
            // ACTION_CALL dials at once instead of opening the dialer, which is why CALL_PHONE is
            // checked first.
            Intent intent = new Intent(Intent.ACTION_CALL);
            Uri data = Uri.parse("tel:4000000000");
            intent.setData(data);
            startActivity(intent);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 1, the one testCall sends, is handled here: a denial shows a toast and a grant
        // does nothing more; other codes go to the superclass.
        if (requestCode == 1) {
            // The length check means an empty result, as when the request is interrupted, shows
            // nothing.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "请到应用中心开启权限", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * handleMsg does nothing, so any message delivered to this window is dropped.
     */
    @Override
    public void handleMsg(Message msg) {

    }
}
