/*
 * Activity base that hosts AbstractLevelFragment instances in one container, registering each
 * under its getRootId() in states. onCreate reads the container id, sets the layout, which also
 * triggers initView, and calls initFragment only while states is still empty. add and replace
 * commit a fragment transaction, make the fragment current, register it and call the onChange
 * hook. Back presses replace the current fragment with its getPrevious() result, or finish the
 * activity when there is none.
 */
package com.solvenex.worker.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.View;

/**
 * Activity基类
 */
public abstract class BaseLevelFragmentACT extends FragmentActivity {

    /**
     * A later fragment with the same root id overwrites the earlier entry.
     */
    protected SparseArray<AbstractLevelFragment> states = new SparseArray<AbstractLevelFragment>();

    /**
     * Stays null until add or replace runs; back then finishes the activity directly.
     */
    protected AbstractLevelFragment currentFragment;

    /**
     * 获取根id
     *
     * @return
     */
    public abstract int getRootContentId();

    /**
     * 初始化Fagment
     */
    protected abstract void initFragment();

    /**
     * fragment的id及与fragment的对应
     *
     * @param fragment
     */
    public void putFragment(AbstractLevelFragment fragment) {
        // Registers without showing it, so replace(rootId) can later show it by id.
        states.put(fragment.getRootId(), fragment);
    }

    @Override
    public void onBackPressed() {
        AbstractLevelFragment fragment = null;
        if (currentFragment != null) {
            fragment = currentFragment.getPrevious();
        }
        if (fragment == null)
            finishActivity();
        else
            replace(fragment);
    }

    /**
     * activity的退出操作
     */
    protected void finishActivity() {
        finish();
    }

    public abstract int preContentView();

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        // Stored before setContentView because that call runs initView, which may already add or
        // replace fragments into this container.
        this.rootContentId = getRootContentId();
        setContentView(preContentView());
        // Skips initFragment if initView already registered fragments through putFragment, add or
        // replace.
        if (states.size() == 0) {
            initFragment();
        }
    }

    private int rootContentId;

    /**
     * 增加AbstractLevelFragment
     *
     * @param fragment
     */
    public void add(AbstractLevelFragment fragment) {
        //获取Fragment管理
        FragmentManager fm = getSupportFragmentManager();
        //开启事务
        FragmentTransaction ft = fm.beginTransaction();
        //添加Fragment
        ft.add(rootContentId, fragment);
        //提交
        ft.commit();
        //设置当前Fragment
        currentFragment = fragment;
        // Registration follows the transaction, so states and currentFragment always name the last
        // fragment passed in.
        states.put(fragment.getRootId(), fragment);
        onChange(fragment.getRootId());
    }

    /**
     * Empty hook called with the new root id after every add or replace.
     */
    public void onChange(int rootId) {

    }

    /**
     * 替换Fragment
     *
     * @param fragment
     */
    public void replace(AbstractLevelFragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(rootContentId, fragment);
        // Unlike commit, commitAllowingStateLoss does not throw after the activity has saved its
        // state, but the change may be lost if that state is restored.
        ft.commitAllowingStateLoss();
        currentFragment = fragment;
        states.put(fragment.getRootId(), fragment);
        onChange(fragment.getRootId());
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView(int) call runs initView right after the layout is set.
        initView();
    }

    protected abstract void initView();

    /**
     * 移除Fragment
     *
     * @param rootId
     */
    public void remove(int rootId) {
        // The entry stays in states and currentFragment is not changed, so replace(rootId) can
        // show the removed fragment again.
        if (states.get(rootId) != null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(states.get(rootId));
            ft.commit();
        }
    }

    /**
     * 替换Fragment
     *
     * @param rootId
     */
    public void replace(int rootId) {
        // Asking for the fragment already shown refreshes it instead of running a transaction; any
        // other rootId must already be registered in states.
        if (currentFragment != null && currentFragment.getRootId() == rootId) {
            currentFragment.onRefresh();
        } else {
            replace(states.get(rootId));
        }
    }

    /**
     * 退出程序
     */
    public void appExit() {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
    /**
     * 关闭
     */
    public void back(View v) {
        // Finishes right away, without walking back through getPrevious as onBackPressed does.
        finish();
    }
}
