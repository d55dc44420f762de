/*
 * Shows a screen offering to invite family members now or later. onCreate inflates the layout,
 * hides both header buttons, sets the title and wires the two text links: "invite immediately"
 * starts InvitefamilyActivcity, and "invite later" calls Util.gotoMainActivity. The back key opens
 * a confirmation dialog through isBackPrompt, and its confirm button leads to that same
 * Util.gotoMainActivity call.
 */
package com.huawei.netopen.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.utils.DismissDialog;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.view.AppBasicDialog;
import com.huawei.netopen.morefind.invitefamilymembers.InvitefamilyActivcity;
import com.huawei.netopen.sc.R;

/**
 * choose family guide
 */
public class ChooseFamilyGuideActivity extends UIActivity{

	/**
     * group layout.
     */
    private RelativeLayout inviteFamilyGuideView;
    /**
     * back img.
     */
    private ImageView ivBackButton;
    /**
     * title text.
     */
    private TextView tvPageTitle;
    /**
     * right img.
     */
    private ImageView ivRightButton;
    /**
     * invite immediate .
     */
    private TextView tvInviteImmediately;
    /**
     * invite later .
     */
    private TextView tvInviteLater;
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choosefamily_guide);
        inviteFamilyGuideView = (RelativeLayout) findViewById(R.id.invite_family_guide_view);
        // The header controls are looked up inside the group layout, so these ids resolve to that
        // header's instance of the shared top bar.
        ivBackButton = (ImageView) inviteFamilyGuideView.findViewById(R.id.topdefault_leftbutton);
        ivRightButton = (ImageView) inviteFamilyGuideView.findViewById(R.id.topdefault_rightbutton);
        // With the back image hidden, the hardware back key handled in onKeyDown is the remaining
        // way to leave besides the two links.
        ivBackButton.setVisibility(View.GONE);
        ivRightButton.setVisibility(View.GONE);
        tvPageTitle = (TextView) inviteFamilyGuideView.findViewById(R.id.topdefault_centertitle);
        tvPageTitle.setText(R.string.choosefamily_title);
        tvInviteLater = (TextView) findViewById(R.id.tv_invite_later);
        tvInviteImmediately = (TextView) findViewById(R.id.tv_invite_immediately);
        tvInviteImmediately.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // This activity is not finished here, so it stays on the stack beneath the invite
                // screen.
                Intent mIntent = new Intent(getApplicationContext(), InvitefamilyActivcity.class);
                startActivity(mIntent);
            }
        });
        tvInviteLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
            	Util.gotoMainActivity(ChooseFamilyGuideActivity.this);
            }
        });
    }

    /**
     * messagePrompt
     */
    private void isBackPrompt() {
        // The confirm button dismisses the dialog before navigating; cancel only closes it,
        // leaving the user on this screen.
        AppBasicDialog.Builder builder = new AppBasicDialog.Builder(this, false);
        builder.setMessage(R.string.you_current_not_complete);
        builder.setTitle(R.string.logo_alert);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
                Util.gotoMainActivity(ChooseFamilyGuideActivity.this);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DismissDialog());
        builder.create().show();
    }
    
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Only the back key opens the prompt; every other key is ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isBackPrompt();
        }
        // False is returned for every key and super.onKeyDown is never called, so the back key
        // does nothing beyond showing the dialog.
        return false;
    }
	
}
