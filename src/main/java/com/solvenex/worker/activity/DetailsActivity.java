/*
 * Hosts the order detail screen. It tints the status bar on KitKat and later, reads the order id
 * from the "orderid" extra, and places the youji fragment in R.id.content. Both fragment
 * instances, the PostDetailsEntity list and the order id are exposed through getters, so code
 * holding this activity can reach them. Only the youji fragment is shown here. Activity results
 * for request codes 1102, 1103 and 1104 are forwarded to that fragment.
 */
package com.solvenex.worker.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.solvenex.worker.R;
import com.solvenex.worker.entity.PostDetailsEntity;
import com.solvenex.worker.fragment.Fragment_details_list;
import com.solvenex.worker.fragment.Fragment_details_youji;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 详情页面
 */
public class DetailsActivity extends FragmentActivity {
    private Fragment_details_youji fragment_details_youji = new Fragment_details_youji();
    private Fragment_details_list fragment_details_list = new Fragment_details_list();
    /**
     * The transaction is begun when the activity is constructed and committed once in
     * initFragment. A FragmentTransaction cannot be committed twice, so initFragment must run only
     * once per instance.
     */
    private FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    private ImageView img_details_back;
    private Context context;
    /**
     * Starts empty. getEntityList hands out this same instance, so a change made through one
     * caller is seen by every other.
     */
    private List<PostDetailsEntity> list = new ArrayList<>();
    private String orderId = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        context = this;

        // The translucent-status flag lets content draw under the status bar, and
        // SystemBarTintManager then paints a view behind the bar in R.color.mis_password.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window win = getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            winParams.flags |= bits;
            win.setAttributes(winParams);
            SystemBarTintManager tintManager = new SystemBarTintManager(DetailsActivity.this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setTintColor(ContextCompat.getColor(context, R.color.mis_password));
        }

        // getStringExtra returns null when the extra is absent, and that null replaces the ""
        // default.
        orderId = getIntent().getStringExtra("orderid");
        initView();
        initFragment();
    }

    private void initView() {
        img_details_back = (ImageView) findViewById(R.id.img_details_back);
        img_details_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DetailsActivity.this.finish();
            }
        });

    }

    /**
     * 初始化fragment
     */
    private void initFragment() {
        transaction.replace(R.id.content, fragment_details_youji);
        transaction.commit();
    }

    /**
     * Returns the instance created with the activity; this activity never adds it to a container.
     */
    public Fragment_details_list getFragmentList() {
        return fragment_details_list;
    }

    public Fragment_details_youji getFragmentYouji() {
        return fragment_details_youji;
    }

    public List<PostDetailsEntity> getEntityList() {
        return list;
    }

    public String getOrderId() {
        return orderId;
    }

    /**
     * The form starts the gallery and the camera through this activity: hand their results on.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // These codes match gallery pick (1102), crop (1103) and camera (1104) as
        // DetailsDaiquActivity handles them; any other code stops at the superclass.
        if (requestCode == 1102 || requestCode == 1103 || requestCode == 1104) {
            fragment_details_youji.onActivityResult(requestCode, resultCode, data);
        }
    }


}
