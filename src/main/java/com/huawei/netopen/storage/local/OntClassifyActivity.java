/*
 * Shows ONT storage limited to one category (picture, video, audio or document) or to a file-name
 * search. It reuses the listing screen of FamilyStorageLocalActivity2 with the menu, indicator and
 * top-right icons hidden. For a category, getOntRootPath supplies a fixed logical path and
 * queryDataFromOnt starts the file-count request for it. For search, queryDataFromOnt swaps the
 * title bar for a search header. Submitting a pattern starts searchFileNumAsync, and handlMessage
 * turns its SEARCH_FILE_NUM reply into a searchFileListAsync request for that many results.
 */
package com.huawei.netopen.storage.local;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.huawei.netopen.common.dao.ConnectorFactory;
import com.huawei.netopen.common.utils.Constants;
import com.huawei.netopen.common.view.EditTextWithClear;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.storage.StorageConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class OntClassifyActivity extends FamilyStorageLocalActivity2
{
    private EditTextWithClear editTextWithClear;
    
    private RelativeLayout topLayout;
    
    /**
     * Pattern of the last search, already wrapped in asterisks. handlMessage reuses it for the
     * result request, so it must stay set between the two calls.
     */
    private String searchValue;
    
    /**
     * Category or search mode from the intent extra "classifyType"; 0 when the extra is absent.
     */
    private int classifyType = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Read before super.onCreate, so the value is already in place if the base setup calls the
        // overridden getOntRootPath or queryDataFromOnt.
        classifyType = getIntent().getIntExtra("classifyType", 0);
        super.onCreate(savedInstanceState);
        
        layoutMenu.setVisibility(View.GONE);
        lineMenuLayout.setVisibility(View.GONE);
        layoutIndicator.setVisibility(View.GONE);
        topRightImgV.setVisibility(View.GONE);
        topRightImage.setVisibility(View.GONE);
        
        showTitle(classifyType);
        
    }
    
    /**
     * Sets the title for the four categories; search and unknown types leave the title unchanged.
     */
    private void showTitle(int classifyType)
    {
        switch (classifyType)
        {
            case StorageConstants.CLASSIFY_TYPE.PICTURE:
                topCenterTitle.setText(getResources().getString(R.string.cloud_picture));
                break;
            case StorageConstants.CLASSIFY_TYPE.VEDIO:
                topCenterTitle.setText(getResources().getString(R.string.cloud_vedio));
                break;
            case StorageConstants.CLASSIFY_TYPE.AUDIO:
                topCenterTitle.setText(getResources().getString(R.string.cloud_music));
                break;
            case StorageConstants.CLASSIFY_TYPE.FILE:
                topCenterTitle.setText(getResources().getString(R.string.cloud_doc));
                break;
            
            default:
                break;
        }
    }
    
    @Override
    protected void queryDataFromOnt()
    {
        // Category types load at once from the path that getOntRootPath assigns. Search mode loads
        // nothing until a pattern is submitted, and other types do nothing here.
        if (classifyType == StorageConstants.CLASSIFY_TYPE.PICTURE
            || classifyType == StorageConstants.CLASSIFY_TYPE.VEDIO
            || classifyType == StorageConstants.CLASSIFY_TYPE.AUDIO
            || classifyType == StorageConstants.CLASSIFY_TYPE.FILE)
        {
            topProgressBar.setVisibility(View.VISIBLE);
            
            ConnectorFactory.createConnector(Constants.DEVICE.ONT).getFileNumAsync(handler, OntClassifyActivity.this,
                currentONTPath);
        }
        else if (classifyType == StorageConstants.CLASSIFY_TYPE.SEARCH)
        {
            // search mode: replace the title bar with the search header
            topLayout = (RelativeLayout)findViewById(R.id.top_layout);
            // The existing title views are removed, so the inflated search header fills the bar,
            // centred vertically.
            topLayout.removeAllViewsInLayout();
            View searchView = LayoutInflater.from(this).inflate(R.layout.search_header, null);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            topLayout.addView(searchView, lp);
            searchView.findViewById(R.id.img_search_goback).setOnClickListener(this);
            
            searchView.findViewById(R.id.img_search).setOnClickListener(this);
            editTextWithClear = (EditTextWithClear)searchView.findViewById(R.id.edt_search_content);
            // Row taps are switched off in search mode.
            storageListView.setOnItemClickListener(null);
            
        }
        
    }
    
    /**
     * Maps the category to a fixed logical folder name on the device. It also stores that name in
     * currentONTPath, so the method both returns and sets the path. Search and unknown types give
     * an empty path.
     */
    @Override
    protected String getOntRootPath()
    {
        
        if (classifyType == StorageConstants.CLASSIFY_TYPE.PICTURE)
        {
            currentONTPath = "_CT_Logic_picture_";
            
        }
        else if (classifyType == StorageConstants.CLASSIFY_TYPE.VEDIO)
        {
            currentONTPath = "_CT_Logic_video_";
            
        }
        else if (classifyType == StorageConstants.CLASSIFY_TYPE.AUDIO)
        {
            currentONTPath = "_CT_Logic_audio_";
            
        }
        else if (classifyType == StorageConstants.CLASSIFY_TYPE.FILE)
        {
            currentONTPath = "_CT_Logic_file_";
            
        }
        else
        {
            currentONTPath = "";
        }
        return currentONTPath;
    }
    
    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.img_search_goback:
                finish();
                break;
            case R.id.img_search:
                
                // A null or empty entry only shows a toast and sends no request.
                searchValue = editTextWithClear.getText();
                if (searchValue == null || searchValue.isEmpty())
                {
                    Toast.makeText(this, R.string.DoNotSearchNull, Toast.LENGTH_SHORT)
                        .show();
                    return;
                }
                else
                {
                    // Wraps the text in asterisks, e.g. "cat" becomes "*cat*", and the result is
                    // kept for the follow-up list request.
                    searchValue = "*" + searchValue + "*";
                    topProgressBar.setVisibility(View.VISIBLE);
                    ConnectorFactory.createConnector(Constants.DEVICE.ONT).searchFileNumAsync(handler, OntClassifyActivity.this,
                        searchValue);
                }
                
                break;
            default:
                break;
        }
    }
    
    @Override
    protected void handlMessage(Message msg)
    {
        // Only the SEARCH_FILE_NUM reply is handled. Status "0" requests FileNum results for
        // searchValue. Another status clears the list and shows a toast. A parse error shows the
        // toast but leaves the list unchanged.
        if (msg.what == Constants.ONT_COMMAND.SEARCH_FILE_NUM)
        {
            String numResponse = (String)msg.obj;
            try
            {
                JSONObject jsonObj = new JSONObject(numResponse);
                if (jsonObj.getString("Status").equals("0"))
                {
                    int fileNum = jsonObj.getInt("FileNum");
                    ConnectorFactory.createConnector(Constants.DEVICE.ONT).searchFileListAsync(handler, OntClassifyActivity.this,
                        searchValue,
                        fileNum);
                    
                }
                else
                {
                    clearDataList();
                    Toast.makeText(this, R.string.GetOntFileListFailedly, Toast.LENGTH_SHORT)
                        .show();
                }
            }
            catch (JSONException e)
            {
                Toast.makeText(this, R.string.GetOntFileListFailedly, Toast.LENGTH_SHORT)
                    .show();
                
            }
        }
    }
    
}
