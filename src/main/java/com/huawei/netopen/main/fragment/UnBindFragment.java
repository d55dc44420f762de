/*
 * Builds a prompt screen from the fragment_unlogin layout with a single action button. The
 * top-left button is hidden, the title depends on Util.isBelarusVersion, and the notice and button
 * text depend on the application's user state. The button's click handler reads its own label to
 * choose between opening LoginActivity and running AsyncNetworkTask on the ThreadUtils executor.
 */
package com.huawei.netopen.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.utils.AsyncNetworkTask;
import com.huawei.netopen.common.utils.ThreadUtils;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.login.LoginActivity;
import com.huawei.netopen.sc.R;

/**
 *  未绑定页面
 * 
 */
public class UnBindFragment extends Fragment {
    private View topdefault;

    private ImageView topleftBtn;

    private TextView topCenterTitle;

    private TextView btnLogin;

    private TextView tvNotice;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_unlogin, container, false);
        
        topdefault = rootView.findViewById(R.id.top_unlogin);
        topleftBtn = (ImageView) topdefault.findViewById(R.id.topdefault_leftbutton);
        topleftBtn.setVisibility(View.GONE);
        topCenterTitle = (TextView) topdefault.findViewById(R.id.topdefault_centertitle);
        if ( Util.isBelarusVersion(getActivity()))
        {
            topCenterTitle.setText(R.string.speedup_dialog_title);
        }
        else
        {
            topCenterTitle.setText(R.string.create_join_family);
        }
        this.btnLogin = (TextView) rootView.findViewById(R.id.btn_login);
        this.tvNotice = (TextView) rootView.findViewById(R.id.tv_notice);
        // States 3 and 2 get the same notice and the binding label; any other state keeps the
        // layout's default texts.
        if(BaseApplication.getInstance().getUserState() == 3){
            tvNotice.setText(R.string.more_find_no_family);
            this.btnLogin.setText(R.string.to_binding);
        }else if(BaseApplication.getInstance().getUserState() == 2){
            tvNotice.setText(R.string.more_find_no_family);
            this.btnLogin.setText(R.string.to_binding);
        }
        btnLogin.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The label set in onCreateView doubles as the mode flag: any text other than the
                // to_binding string opens the login screen.
                if(!getString(R.string.to_binding).equals(btnLogin.getText().toString()))
                {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    getActivity().startActivity(intent);
                }else
                {
                    // An empty Intent is passed, and the task starts with no arguments on the
                    // executor from ThreadUtils.getSingleExecutorservice rather than on
                    // AsyncTask's default one.
                    Intent intent = new Intent();
                    AsyncNetworkTask task = new AsyncNetworkTask(getActivity(), intent);
                    task.executeOnExecutor(ThreadUtils.getSingleExecutorservice(), new String[0]);
                }
                
            }
        });
        return rootView;
    }

}
