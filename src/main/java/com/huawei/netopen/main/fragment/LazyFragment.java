/*
 * Calls lazyLoad every time setUserVisibleHint reports the fragment visible, not only the first
 * time, and stores the hint in isVisible beforehand so lazyLoad sees true.
 */
package com.huawei.netopen.main.fragment;

import com.huawei.netopen.common.fragment.BaseFragment;

/**
 * 简述: 懒加载fragment基类<br>
 * 功能详细描述: 页面对用户可见时才加载数据，子类在lazyLoad中加载
 */
public abstract class LazyFragment extends BaseFragment {

    /**
     * 当前是否对用户可见
     */
    protected boolean isVisible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        if (isVisibleToUser) {
            lazyLoad();
        }
    }

    /**
     * 可见时加载数据
     */
    protected abstract void lazyLoad();
}
