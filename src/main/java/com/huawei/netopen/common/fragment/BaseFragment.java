/*
 * Fragment base class whose getContext falls back to the application instance when no activity has
 * been captured.
 */
package com.huawei.netopen.common.fragment;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.huawei.netopen.common.application.BaseApplication;

/**
 * 简述: fragment基类，做一些fragment 中通用的操作<br>
 * 功能详细描述: <br>
 * 所有的fragment均需要继承这个类
 */
public class BaseFragment extends Fragment {

    private Activity activity;

    /**
     * 简述: <br>
     * 功能详细描述:获取context <br>
     */
    public Context getContext() {
        // activity is set only in onAttach, so before the first attach this returns the
        // application object.
        return activity == null ? BaseApplication.getInstance() : activity;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = getActivity();
    }

}
