package com.solvenex.worker.base;

import android.support.v4.app.Fragment;

/**
 * A fragment of one level in BaseLevelFragmentACT: it names its root id, the fragment that back
 * returns to, and how it refreshes when asked to replace itself.
 */
public abstract class AbstractLevelFragment extends Fragment {

    /**
     * 获取根id
     */
    public abstract int getRootId();

    /**
     * The fragment back returns to, or null to finish the activity.
     */
    public abstract AbstractLevelFragment getPrevious();

    /**
     * 刷新
     */
    public abstract void onRefresh();
}
