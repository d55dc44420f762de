/*
 * Provides the shared screen for picking a remote folder to copy into, move into or upload to, and
 * leaves those three actions to subclasses as abstract methods. indicatorNameList holds the folder
 * names from the root downward. refreshIndicatorLayout shows the last three names in indicator
 * slots 1 to 3, while slot 0 keeps the root label. Indicator clicks, the back key and the top-left
 * button all go through onIndicatorClick, which passes Util.deleteList an index one past the
 * chosen name. The confirm button dispatches on chooseFolderType, so a subclass must set it before
 * confirm is pressed.
 */
package com.huawei.netopen.storage;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.sc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择文件夹页面的基类：复制、移动、选择上传路径
 * 
 */
public abstract class BaseChooseFolderActivity extends UIActivity implements View.OnClickListener
{
    
    /**
     * Protected so that subclasses can attach their own adapter and item listener; the base class
     * only looks the view up.
     */
    protected ListView listviewFolder;
    
    private Button btnCancel, btnConfirm;
    
    private ImageView topLeftImgV;
    
    protected TextView topCenterTitle;
    
    protected ProgressBar topProgressBar;
    
    protected TextView topRightTV;
    
    /**
     * Slot 0 is protected and keeps the root label set in findAllView; slots 1 to 3 are shown,
     * filled or hidden only by refreshIndicatorLayout.
     */
    protected TextView indexFloder0;
    
    private TextView indexFloder1, indexFloder2, indexFloder3;
    
    /**
     * 1:复制     2：移动    3： 选择上传空间
     */
    protected int chooseFolderType = 0;
    
    /**
     * 完整的文件夹列表的名称
     */
    protected List<String> indicatorNameList = new ArrayList<String>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_remote_save_path);
        
        // The views are bound here, so a subclass that calls super.onCreate first can then use the
        // protected views and call refreshIndicatorLayout.
        findAllView();
    }
    
    private void findAllView()
    {
        topLeftImgV = (ImageView) findViewById(R.id.topdefault_leftbutton);
        topLeftImgV.setOnClickListener(this);
        
        topCenterTitle = (TextView) findViewById(R.id.topdefault_centertitle);
        
        topProgressBar = (ProgressBar) findViewById(R.id.top_progressBar);
        
        topRightTV = (TextView) findViewById(R.id.topdefault_righttext);
        // The right text reuses an existing string resource, and clicking it leaves the screen
        // through super.onBackPressed.
        topRightTV.setText(getString(R.string.healthmodel_wifitimerend));
        topRightTV.setVisibility(View.VISIBLE);
        topRightTV.setOnClickListener(this);
        
        indexFloder0 = (TextView) findViewById(R.id.tv_folder_0);
        indexFloder0.setOnClickListener(this);
        indexFloder0.setText(getResources().getString(R.string.family_ecloud_save));
        
        indexFloder1 = (TextView) findViewById(R.id.tv_folder_1);
        indexFloder1.setOnClickListener(this);
        
        indexFloder2 = (TextView) findViewById(R.id.tv_folder_2);
        indexFloder2.setOnClickListener(this);
        
        indexFloder3 = (TextView) findViewById(R.id.tv_folder_3);
        indexFloder3.setOnClickListener(this);
        
        listviewFolder = (ListView) findViewById(R.id.listview_folder);
        
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);
        
        btnConfirm = (Button) findViewById(R.id.btn_folder_confirm);
        btnConfirm.setOnClickListener(this);
        
    }
    
    /**
     * <一句话功能简述> 刷新文件夹的位置指示器布局
     */
    protected void refreshIndicatorLayout()
    {
        // 只展示后3个文件路径
        
        switch (indicatorNameList.size())
        {
            // With an empty list only the root label in slot 0 stays visible. INVISIBLE rather
            // than GONE keeps the slot positions fixed.
            case 0:
                indexFloder1.setVisibility(View.INVISIBLE);
                indexFloder2.setVisibility(View.INVISIBLE);
                indexFloder3.setVisibility(View.INVISIBLE);
                break;
            case 1:
                indexFloder1.setText(indicatorNameList.get(0));
                indexFloder1.setVisibility(View.VISIBLE);
                indexFloder2.setVisibility(View.INVISIBLE);
                indexFloder3.setVisibility(View.INVISIBLE);
                break;
            case 2:
                indexFloder1.setText(indicatorNameList.get(0));
                indexFloder1.setVisibility(View.VISIBLE);
                
                indexFloder2.setText(indicatorNameList.get(1));
                indexFloder2.setVisibility(View.VISIBLE);
                indexFloder3.setVisibility(View.INVISIBLE);
                break;
            case 3:
                indexFloder1.setText(indicatorNameList.get(0));
                indexFloder1.setVisibility(View.VISIBLE);
                
                indexFloder2.setText(indicatorNameList.get(1));
                indexFloder2.setVisibility(View.VISIBLE);
                
                indexFloder3.setText(indicatorNameList.get(2));
                indexFloder3.setVisibility(View.VISIBLE);
                break;
            
            // With more than three names, the last three fill the slots. For example, size 5 shows
            // indices 2, 3 and 4, so the deepest folder is always in slot 3.
            default:
                int listSize = indicatorNameList.size();
                indexFloder1.setText(indicatorNameList.get(listSize - 3));
                indexFloder1.setVisibility(View.VISIBLE);
                
                indexFloder2.setText(indicatorNameList.get(listSize - 2));
                indexFloder2.setVisibility(View.VISIBLE);
                
                indexFloder3.setText(indicatorNameList.get(listSize - 1));
                indexFloder3.setVisibility(View.VISIBLE);
                break;
        }
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tv_folder_0:
                onIndicatorClick(0);
                break;
            
            case R.id.tv_folder_1:
                onIndicatorClick(1);
                break;
            
            case R.id.tv_folder_2:
                onIndicatorClick(2);
                break;
            
            case R.id.tv_folder_3:
                onIndicatorClick(3);
                break;
            
            case R.id.btn_cancel:
                finish();
                break;
            
            // Which action runs depends on chooseFolderType; see confirm.
            case R.id.btn_folder_confirm:
                confirm();
                break;
            
            // This goes through the overridden onBackPressed, so the top-left button climbs one
            // folder level before it ever leaves the screen.
            case R.id.topdefault_leftbutton:
                onBackPressed();
                break;
            
            // This calls the superclass directly and skips the level-by-level back handling, so it
            // leaves the screen at any depth.
            case R.id.topdefault_righttext:
                super.onBackPressed();
                break;
            default:
                break;
        }
    }
    
    @Override
    public void onBackPressed()
    {
        // A non-empty name list means the user is inside a folder, so back climbs one level
        // instead of closing.
        if (!indicatorNameList.isEmpty())
        {
            backToUpFolder();
        }
        else
        {
            super.onBackPressed();
        }
    }
    
    /**
     * <一句话功能简述>点击上级文件
     * 
     * @param position
     */
    protected void onIndicatorClick(int position)
    {
        // offset maps a visible slot to its list position when only the last three names are
        // shown. Slot k shows index offset + k - 1, and offset + k is passed on, one past that
        // name. Example: size 6 gives offset 3, slot 1 shows index 3, and 4 is passed.
        int offset = 0;
        if (indicatorNameList.size() >= 4)
        {
            offset = indicatorNameList.size() - 3;
        }
        
        switch (position)
        {
        // 点击根目录
            case 0:
                topProgressBar.setVisibility(View.VISIBLE);
                // The root slot passes 0, the index before any name.
                Util.deleteList(indicatorNameList, 0);
                break;
            
            case 1:
            case 2:
            case 3:
                topProgressBar.setVisibility(View.VISIBLE);
                Util.deleteList(indicatorNameList, offset + position);
                break;
            default:
                break;
        }
    }
    
    /**
     * <一句话功能简述> 返回上级文件夹
     */
    protected void backToUpFolder()
    {
        // Each nonzero case ends with size - 1 passed to Util.deleteList, which is one past the
        // parent's name. Sizes 1 to 3 pick slot size - 1 with no offset. Larger sizes pick slot 2
        // with offset size - 3; for example, size 5 gives 2 + 2 = 4.
        switch (indicatorNameList.size())
        {
            case 0:
                // Calling onBackPressed on an empty list reaches the superclass back handling,
                // since onBackPressed finds the list empty.
                onBackPressed();
                break;
            
            case 1:
            case 2:
            case 3:
                onIndicatorClick(indicatorNameList.size() - 1);
                break;
            
            default:
                topProgressBar.setVisibility(View.VISIBLE);
                onIndicatorClick(2);
                break;
        }
    }
    
    /**
     * <一句话功能简述> 创建文件夹
     */
    protected void createFolder(String newFolderName)
    {
        
    }
    
    /**
     * <一句话功能简述> 确定复制、移动、选择上传路径
     */
    private void confirm()
    {
        // A chooseFolderType that equals none of the three constants makes confirm do nothing.
        if (chooseFolderType == StorageConstants.CHOOSE_FOLDER_TYPE.COPY)
        {
            copy();
        }
        else if (chooseFolderType == StorageConstants.CHOOSE_FOLDER_TYPE.MOVE)
        {
            move();
        }
        else if (chooseFolderType == StorageConstants.CHOOSE_FOLDER_TYPE.CHOOSE_UPLOAD_POSITION)
        {
            chooseUploadPosition();
        }
    }
    
    /**
     * 移动
     */
    protected abstract void move();
    
    /**
     * 复制
     */
    protected abstract void copy();
    
    /**
     * 选择上传路径
     */
    protected abstract void chooseUploadPosition();
    
}
