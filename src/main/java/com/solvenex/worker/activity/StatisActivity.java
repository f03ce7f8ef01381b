/*
 * Shows statistics in three swipeable pages, held in a ViewPager through FragmentAdapter, with
 * three tab labels that jump to their page and an indicator line under the titles. onCreate tints
 * the status bar on KitKat and newer, then binds views, builds the fragment list, attaches the
 * adapter and page listener, and sizes the indicator. The adapter needs the view pager and the
 * fragment list, so initView and initFragment must run first. screenWidth is set last and is read
 * only once scrolling begins. While the pager scrolls, the indicator's left margin follows the
 * swipe offset, measured from currentIndex, the last selected page.
 */
package com.solvenex.worker.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvenex.worker.R;
import com.solvenex.worker.adapter.FragmentAdapter;
import com.solvenex.worker.fragment.Fragment_statis_all;
import com.solvenex.worker.fragment.Fragment_statis_day;
import com.solvenex.worker.fragment.Fragment_statis_month;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.List;

public class StatisActivity extends FragmentActivity implements View.OnClickListener{

    private Context context;
    private ImageView img_statis_back;
    private ImageView img_statis_title_line;
    private TextView txt_statis_day;
    private TextView txt_statis_month;
    private TextView txt_statis_all;
    private ViewPager statis_viewPager;

    private List<Fragment > fragments;
    private Fragment_statis_day fragment_statis_day;
    private Fragment_statis_month fragment_statis_month;
    private Fragment_statis_all fragment_statis_all;
    private FragmentAdapter mFragmentAdapter;
    /**
     * Page selected most recently; onPageScrolled treats it as the page a swipe started from.
     */
    private int currentIndex;
    /**
     * Display width in pixels, set by initTabLineWidth; the indicator is one twelfth of it and
     * each tab step one third.
     */
    private int screenWidth;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statis);

        context=this;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window  win = getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            // Lets content draw under a translucent status bar, which SystemBarTintManager then
            // colors.
            winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            win.setAttributes(winParams);

            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            // 设置状态栏的颜色
            tintManager.setTintColor(ContextCompat.getColor(context, R.color.mis_password));
        }
        initView();
        initFragment();
        initListener();
        initTabLineWidth();
    }
    /**
     * 设置适配器，并在页面滑动时移动标题下的指示线
     */
    private void initListener() {
        mFragmentAdapter=new FragmentAdapter(getSupportFragmentManager(),fragments);
        statis_viewPager.setAdapter(mFragmentAdapter);
        // Starts on page 0 before the page listener is attached, so currentIndex and the pager
        // agree at 0.
        statis_viewPager.setCurrentItem(0);

        statis_viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }
            // position viewpager当前页， positionOffset页面偏移百分比，positionOffsetPixels页面偏移像素
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) img_statis_title_line.getLayoutParams();

                // The indicator for page i sits at i*(screenWidth/3) plus an eighth of the width,
                // and the offset adds or removes part of one third as the swipe goes on. With
                // screenWidth 1080, a swipe from 0 to 1 at offset 0.5 gives 0.5*360+0+135 = 315,
                // and a swipe from 1 to 0 at offset 0.25 gives -0.75*360+360+135 = 225.
                if (currentIndex == 0 && position == 0) // 0->1
                {
                    lp.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / 3) + currentIndex
                            * (screenWidth / 3)+(screenWidth*1.0/8));

                } else if (currentIndex == 1 && position == 0) // 1->0
                {
                    lp.leftMargin = (int) (-(1 - positionOffset) * (screenWidth * 1.0 / 3) + currentIndex
                            * (screenWidth / 3)+(screenWidth*1.0/8));

                } else if (currentIndex == 1 && position == 1) // 1->2
                {
                    lp.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / 3) + currentIndex
                            * (screenWidth / 3)+(screenWidth*1.0/8));
                } else if (currentIndex == 2 && position == 1) // 2->1
                {
                    lp.leftMargin = (int) (-(1 - positionOffset) * (screenWidth * 1.0 / 3) + currentIndex
                            * (screenWidth / 3)+(screenWidth*1.0/8));
                }

                // Other pairs of currentIndex and position, such as position 1 while currentIndex
                // is still 0, leave the margin as it was before it is reapplied.
                img_statis_title_line.setLayoutParams(lp);
            }
            // Updating currentIndex here makes later onPageScrolled calls measure from the newly
            // selected page.
            @Override
            public void onPageSelected(int position) {
                // 页面选中事件
                currentIndex = position;
            }
        });
    }

    private void initView() {
        img_statis_back=(ImageView)findViewById(R.id.img_statis_back);
        img_statis_back.setOnClickListener(this);
        img_statis_title_line=(ImageView)findViewById(R.id.img_statis_title_line);
        txt_statis_day=(TextView)findViewById(R.id.txt_statis_day);
        txt_statis_day.setOnClickListener(this);
        txt_statis_month=(TextView)findViewById(R.id.txt_statis_month);
        txt_statis_month.setOnClickListener(this);
        txt_statis_all=(TextView)findViewById(R.id.txt_statis_all);
        txt_statis_all.setOnClickListener(this);
        statis_viewPager=(ViewPager) findViewById(R.id.statis_viewPager);
    }

    /**
     * Insertion order fixes the page order, so pages 0, 1 and 2 match the three tabs handled in
     * onClick.
     */
    private void initFragment(){
        fragments=new ArrayList<>();
        fragment_statis_day=new Fragment_statis_day();
        fragment_statis_month=new Fragment_statis_month();
        fragment_statis_all=new Fragment_statis_all();

        fragments.add(fragment_statis_day);
        fragments.add(fragment_statis_month);
        fragments.add(fragment_statis_all);
    }

    /**
     * Reads the display width and makes the indicator one twelfth of it, for example 90 pixels on
     * a 1080-pixel display.
     */
    private void initTabLineWidth() {
        DisplayMetrics dpMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dpMetrics);
        screenWidth = dpMetrics.widthPixels;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) img_statis_title_line.getLayoutParams();
        lp.width = screenWidth / 12;
        img_statis_title_line.setLayoutParams(lp);
    }

    @Override
    protected void onPause() {
        // Zero animation resources suppress the transition animation when this screen leaves.
        overridePendingTransition(0, 0);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // Tabs switch pages through setCurrentItem, so the indicator moves through the same
        // onPageScrolled path as a swipe.
        switch (v.getId()){
            case R.id.img_statis_back:
                finish();
                break;
            case R.id.txt_statis_day:
                statis_viewPager.setCurrentItem(0);
                break;
            case R.id.txt_statis_month:
                statis_viewPager.setCurrentItem(1);
                break;
            case R.id.txt_statis_all:
                statis_viewPager.setCurrentItem(2);
                break;
        }
    }
}
