/*
 * Builds a prompt screen from the fragment_unlogin layout with one action button and a fixed
 * app_message title, and hides the top-left button. The notice and button text come from the
 * application's user state, and the click handler reads the button's label to choose between
 * opening LoginActivity and running AsyncNetworkTask on the ThreadUtils executor.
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
import com.huawei.netopen.login.LoginActivity;
import com.huawei.netopen.sc.R;

/**
 *  未登录页面
 * 
 */
public class UnLoginFragment extends Fragment {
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
        topCenterTitle.setText(R.string.app_message);
        
        this.btnLogin = (TextView) rootView.findViewById(R.id.btn_login);
        this.tvNotice = (TextView) rootView.findViewById(R.id.tv_notice);
        // User states 3 and 2 set identical texts; for any other state the layout defaults stay,
        // and clicks then go to the login screen unless that default text equals the to_binding
        // string.
        if(BaseApplication.getInstance().getUserState() == 3){
            tvNotice.setText(R.string.more_find_no_family);
            btnLogin.setText(R.string.to_binding);
        }else if(BaseApplication.getInstance().getUserState() == 2){
            tvNotice.setText(R.string.more_find_no_family);
            btnLogin.setText(R.string.to_binding);
        }
        btnLogin.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Compares the displayed text with the current locale's to_binding string, so the
                // text chosen in onCreateView decides the branch.
                if(!getString(R.string.to_binding).equals(btnLogin.getText().toString()))
                {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                getActivity().startActivity(intent);
                }else
                {
                    // Starts AsyncNetworkTask with an empty Intent and no arguments on the
                    // ThreadUtils executor instead of AsyncTask's default one.
                    Intent intent = new Intent();
                    AsyncNetworkTask task = new AsyncNetworkTask(getActivity(), intent);
                    task.executeOnExecutor(ThreadUtils.getSingleExecutorservice(), new String[0]);
                }
                
            }
        });
        return rootView;
    }

}
