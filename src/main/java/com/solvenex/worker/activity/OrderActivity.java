/*
 * Hosts the two order tabs in a ViewPager, with an underline that slides beneath the tab titles,
 * plus bottom navigation to the delivery and profile screens. onCreate tints the status bar on
 * KitKat and later, then calls initView, initFragment, initListener and initTabLineWidth in that
 * order, because the views must be found and the fragment list built before the adapter is
 * created. The pager is shown only when the stored login flag is true, verify is "3" and the
 * stored price is neither empty nor "0.00"; otherwise a full-screen placeholder replaces it. The
 * back key and the navigation taps finish this screen after starting another.
 */
package com.solvenex.worker.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvenex.worker.R;
import com.solvenex.worker.adapter.FragmentAdapter;
import com.solvenex.worker.fragment.Fragment_details_no;
import com.solvenex.worker.fragment.Fragment_details_yes;
import com.solvenex.worker.utils.SharedUtil;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单
 */
public class OrderActivity extends FragmentActivity implements View.OnClickListener {

    private Context context;
    private AutoRelativeLayout ll_order_work, ll_order_my;
    private AutoLinearLayout ll_order_no_verify;//未认证时显示的布局占满屏幕
    private ViewPager order_viewPager;
    private List<Fragment> fragments;
    private ImageView img_order_title_line, order_to_be_youji, order_to_be_daiqu;//下面的按钮
    private TextView txt_order_no, txt_order_yes;//标题title
    private Fragment_details_no fragment_details_no;
    private Fragment_details_yes fragment_details_yes;
    private FragmentAdapter mFragmentAdapter;
    /**
     * Page last settled on, updated in onPageSelected; onPageScrolled uses it to choose between
     * the forward and backward formulas.
     */
    private int currentIndex;
    /**
     * Zero until initTabLineWidth reads the display width.
     */
    private int screenWidth; // 屏幕宽度

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        context = this;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            /**高版本沉浸式状态栏**/
            Window win = getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            // ORs the translucent-status flag into the existing window flags rather than replacing
            // them.
            winParams.flags |= bits;
            win.setAttributes(winParams);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setTintColor(ContextCompat.getColor(context, R.color.mis_password));
        }

        initView();
        initFragment();
        initListener();
        initTabLineWidth();
    }

    private void initListener() {
        mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), fragments);
        order_viewPager.setAdapter(mFragmentAdapter);
        // Starts on the first tab, matching currentIndex's initial value of 0.
        order_viewPager.setCurrentItem(0);

        order_viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) img_order_title_line.getLayoutParams();
                // With two pages, a swipe always reports position 0, so currentIndex tells the
                // direction. Example on a 1080-pixel screen, halfway from tab 0: 0.5*540 + 0 +
                // 1080*4/33 ≈ 130.9 gives 400; at rest the margin is 130 on tab 0 and 670 on tab
                // 1, half a screen apart.
                if (currentIndex == 0 && position == 0) { // 0->1
                    lp.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / 2) + currentIndex * (screenWidth / 2) + screenWidth * 4.0 / 33);
                } else if (currentIndex == 1 && position == 0) { // 1->0
                    // Going back, the offset falls from 1 to 0, so (1 - offset) half-screens are
                    // taken from tab 1's resting spot; halfway on the same screen this gives -270
                    // + 540 + 130.9, stored as 400.
                    lp.leftMargin = (int) (-(1 - positionOffset) * (screenWidth * 1.0 / 2) + currentIndex * (screenWidth / 2) + screenWidth * 4.0 / 33);
                }
                img_order_title_line.setLayoutParams(lp);
            }


            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
            }
        });
    }

    @Override
    protected void onPause() {
        overridePendingTransition(0, 0);
        super.onPause();
    }

    private void initView() {
        //点击事件
        ll_order_work = (AutoRelativeLayout) findViewById(R.id.ll_order_work);
        ll_order_work.setOnClickListener(this);
        ll_order_my = (AutoRelativeLayout) findViewById(R.id.ll_order_my);
        ll_order_my.setOnClickListener(this);

        ll_order_no_verify = (AutoLinearLayout) findViewById(R.id.ll_order_no_verify);
        img_order_title_line = (ImageView) findViewById(R.id.img_order_title_line);

        txt_order_no = (TextView) findViewById(R.id.txt_order_no);
        txt_order_no.setOnClickListener(this);
        txt_order_yes = (TextView) findViewById(R.id.txt_order_yes);
        txt_order_yes.setOnClickListener(this);

        order_viewPager = (ViewPager) findViewById(R.id.order_viewPager);

        if (SharedUtil.getBoolean(context, "islogined", false) && "3".equals(SharedUtil.getString(context, "verify"))) {
            if (TextUtils.equals("", SharedUtil.getString(context, "price")) || SharedUtil.getString(context, "price") == null || TextUtils.equals("0.00", SharedUtil.getString(context, "price"))) {
                // The underline is hidden together with the pager whenever the placeholder shows,
                // so no tab marker appears over it.
                ll_order_no_verify.setVisibility(View.VISIBLE);
                order_viewPager.setVisibility(View.GONE);
                img_order_title_line.setVisibility(View.GONE);
            } else {
                ll_order_no_verify.setVisibility(View.GONE);
                img_order_title_line.setVisibility(View.VISIBLE);
                order_viewPager.setVisibility(View.VISIBLE);
            }
        } else {
            ll_order_no_verify.setVisibility(View.VISIBLE);
            order_viewPager.setVisibility(View.GONE);
            img_order_title_line.setVisibility(View.GONE);
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_order_no:
                order_viewPager.setCurrentItem(0);
                break;
            case R.id.txt_order_yes:
                order_viewPager.setCurrentItem(1);
                break;
            case R.id.ll_order_work://配送
                // The target starts with no animation and this activity finishes, so the
                // bottom-bar screens replace each other instead of stacking.
                startActivity(new Intent(context, WorkActivity.class));
                overridePendingTransition(0, 0);
                finish();
                break;
            case R.id.ll_order_my://我的
                startActivity(new Intent(context, MyActivity.class));
                overridePendingTransition(0, 0);
                finish();
                break;
            default:
                break;
        }
    }

    private void initFragment() {
        fragments = new ArrayList<>();

        fragment_details_no = new Fragment_details_no();
        fragment_details_yes = new Fragment_details_yes();

        fragments.add(fragment_details_no);
        fragments.add(fragment_details_yes);

    }

    /**
     * The margin arithmetic in onPageScrolled uses the screenWidth stored here, so the underline
     * width and its positions share one measurement.
     */
    private void initTabLineWidth() {
        // 获取屏幕的宽度
        DisplayMetrics dpMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dpMetrics);
        screenWidth = dpMetrics.widthPixels;// 屏幕宽度

        // 设置TabLineWidth的宽度为屏幕的1/4
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) img_order_title_line
                .getLayoutParams();
        lp.width = screenWidth / 4;
        img_order_title_line.setLayoutParams(lp);
    }

    /**
     * 重写物理返回键，返回配送页
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always goes to WorkActivity and consumes the event; every other key keeps its
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(context, WorkActivity.class));
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
