/*
 * Shows the user's families as rows with a radio button and lets one be chosen as the current
 * family. checkMap holds a "Y" or "N" flag per row position. It is seeded in the constructor from
 * the familyID saved in BaseSharedPreferences, rewritten by flushCheckStatus, and read when each
 * row is bound. Tapping another family's button saves that family, removes the stored token values
 * and moves the check. Tapping the row's content opens that family's details.
 */
package com.huawei.netopen.common.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.morefind.familyinfo.FamilyDetailsActivity;
import com.huawei.netopen.sc.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SwitchFamilyAdapter extends BaseAdapter {
    private List<Map<String,String>> memsInfo;

    private Context context;

    /**
     * Keys are row positions as strings, so the flags follow positions, not family ids.
     */
    private Map<String,String> checkMap = new HashMap<String, String>();
    
    
    public SwitchFamilyAdapter(Context context,List<Map<String, String>> memsInfo) {
        super();
        this.memsInfo = memsInfo;
        // Each map must hold a "familyID" value, since equals is called on it; the row whose id
        // matches the saved one is marked "Y", all others "N".
        for(int i=0; i< memsInfo.size(); i++){
            String familyId = memsInfo.get(i).get("familyID");
            if(familyId.equals(BaseSharedPreferences.getString("familyID"))){
                checkMap.put(String.valueOf(i), "Y");
                continue;
            }
            checkMap.put(String.valueOf(i), "N");
        }
        this.context = context;  
    }

    @Override
    public int getCount() {
        return memsInfo.size();
    }

    @Override
    public Object getItem(int position) {
        return memsInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * After the loop sets every row to "N", the lookup below finds "N", or nothing for a position
     * past the end, so the given position always ends up "Y"; e.g. pos 2 of 4 rows gives N, N, Y,
     * N.
     */
    public void flushCheckStatus(int pos){
        for(int i = 0; i< memsInfo.size();i++){
            checkMap.put(String.valueOf(i), "N");
        }
        if("Y".equals(checkMap.get(String.valueOf(pos)))){
            checkMap.put(String.valueOf(pos), "N");
        }else{
            checkMap.put(String.valueOf(pos), "Y");
        }
        notifyDataSetChanged();
    }
    

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final Map<String,String> map = memsInfo.get(position);
        
        final ViewHolder mViewHolder;
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_family_manage, null);
            // The shared row layout's location view is hidden in this list.
            convertView.findViewById(R.id.location).setVisibility(View.GONE);
            mViewHolder.mRadioButton = (RadioButton) convertView.findViewById(R.id.myRadioButton);
            mViewHolder.familyName = (TextView) convertView.findViewById(R.id.family_name);
            mViewHolder.contently = (LinearLayout) convertView.findViewById(R.id.family_content_ly);

            
            // Listeners are attached only when a row view is created, so they read the row through
            // mViewHolder.position, which getView updates on each bind, rather than capturing the
            // first position.
            mViewHolder.mRadioButton.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Map<String,String> item = memsInfo.get(mViewHolder.position);
                    String familyId = item.get("familyID");
                    String familyName = item.get("familyName");
                    
                    // Tapping the family that is already current does nothing.
                    if(!familyId.equals(BaseSharedPreferences.getString("familyID"))){
                        final Dialog mDialog = RestUtil.createLoadingDialog(context,
                                context.getString(R.string.loading));
                        mDialog.show();
                        
                        // The chosen family becomes the saved one, and the stored token, account,
                        // secret and session values are removed; the loading dialog is shown and
                        // dismissed within this same call.
                        BaseSharedPreferences.setString("beforeFamilyID", familyId);
                        // 修改安全存储里的familyName 为即将要跳入的家庭名称
                        BaseSharedPreferences.setString("familyName", familyName);
                        BaseSharedPreferences.setString("familyID",familyId);
                        // 清空存储的访问令牌
                        BaseSharedPreferences.remove("accessToken");
                        BaseSharedPreferences.remove("tyAccount");
                        BaseSharedPreferences.remove("appSecret");
                        BaseSharedPreferences.remove("sessionAlive");
                       
                        
                        // 改变标识存储
                        flushCheckStatus(mViewHolder.position);
                        mDialog.dismiss();
                        
                    }
                }
            });
            
            mViewHolder.contently.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent(context, FamilyDetailsActivity.class);
                    Map<String,String> item = memsInfo.get(mViewHolder.position);
                    mIntent.putExtra("familyID", item.get("familyID"));
                    mIntent.putExtra("familyName", item.get("familyName"));
                    context.startActivity(mIntent);
                }
            });

            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        // Set on every bind, including for recycled views, so the listeners above act on the row
        // now shown.
        mViewHolder.position = position;
        
        mViewHolder.familyName.setText(map.get("familyName"));
        
        mViewHolder.setCheckStatus(position);
        

        
        return convertView;
        
    }

    final class ViewHolder {
        public RadioButton mRadioButton;

        public TextView familyName;

        public LinearLayout contently;

        public int position;
        
        public void setCheckStatus(int pos){
            if (mRadioButton != null) {
                // Only an explicit "N" unchecks the button; "Y" or a missing entry checks it.
                if ("N".equals(checkMap.get(String.valueOf(pos)))) {
                    mRadioButton.setChecked(false);
                } else {
                    mRadioButton.setChecked(true);
                }
            }
        }   
    }
};
