/*
 * Shows the pictures of one folder, received as the Parcelable "folder" extra, lets the user check
 * them one by one or all at once, and returns the checked paths. onCreate reads the extras before
 * initPics runs, because the background task reads folderTraversal and isFolderChecked to build
 * picFilelist. selectedCount mirrors the number of checked entries, so the top-right text can
 * switch between select-all and deselect-all without rescanning. A positive maxFileNum, set only
 * in storage mode, caps how many may be checked. The checked paths go back as "selectPicList" with
 * RESULT_OK.
 */
package com.huawei.netopen.storage;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.adapter.SelectUploadPicSimpleAdapter;
import com.huawei.netopen.common.entity.FileInfo;
import com.huawei.netopen.common.utils.FileSizeUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.utils.getsystempicsource.FileTraversal;
import com.huawei.netopen.sc.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelectPicsActivity extends UIActivity implements View.OnClickListener {

    private LinearLayout selectUploadPicBottom;

    private LinearLayout selectPicEnterBottom;

    private GridView gridView;

    private TextView tvUploadPath;

    private TextView tvTopCenterTitle;

    private TextView topRightTv;

    private Button enterBut;

    /**
     * Starting check state for every picture, taken from the folder's flag on the previous screen.
     */
    private boolean isFolderChecked = false;

    private SelectUploadPicSimpleAdapter gridViewAdapter;

    private int widthPixels;

    private FileTraversal folderTraversal;

    /**
     * Holds only paths whose file existed at load time, so it can be shorter than the folder's
     * content list; grid positions index into it.
     */
    private List<FileInfo> picFilelist = new ArrayList<FileInfo>();

    /**
     * Kept in step with the checked entries by the load task, the item listener and the select-all
     * toggle.
     */
    private int selectedCount = 0;

    /**
     * Zero means no cap; only values above zero are enforced.
     */
    private int maxFileNum = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing or empty "starageSkipType" selects the plain layout and leaves maxFileNum at
        // 0; any other value selects the storage layout and parses "maxFile" as the cap.
        if(Util.isEmpty(getIntent().getStringExtra("starageSkipType"))){
            setContentView(R.layout.activity_upload_choose_pic_in_folder);
        }
        else{
            setContentView(R.layout.activity_storage_upload_choose_pic_in_folder);
            maxFileNum = Integer.valueOf(getIntent().getStringExtra("maxFile"));
        }
        widthPixels = this.getResources().getDisplayMetrics().widthPixels;
        initView();
        // Read after initView but before initPics, whose task walks this folder's paths.
        folderTraversal = getIntent().getParcelableExtra("folder");
        isFolderChecked = getIntent().getBooleanExtra("isFolderChecked", false);
        initPics();
    }

    private void initView() {
        tvTopCenterTitle = (TextView) findViewById(R.id.topdefault_centertitle);
        tvTopCenterTitle.setText(getString(R.string.select_upload_picture));
        topRightTv = (TextView) findViewById(R.id.topdefault_righttext);
        topRightTv.setText(getString(R.string.all_choose));
        topRightTv.setOnClickListener(this);
        tvUploadPath = (TextView) findViewById(R.id.select_upload_pic_text);
        tvUploadPath.setOnClickListener(this);
        selectUploadPicBottom = (LinearLayout) findViewById(R.id.select_upload_pic_bottom);
        selectPicEnterBottom = (LinearLayout) findViewById(R.id.select_enter_bottom);
        selectUploadPicBottom.setVisibility(View.GONE);
        selectPicEnterBottom.setVisibility(View.VISIBLE);

        enterBut = (Button) findViewById(R.id.enter_button);
        enterBut.setOnClickListener(this);

        gridView = (GridView) findViewById(R.id.select_upload_pic_gridview);
        gridView.setOnItemClickListener(onGridViewItemClickListener);
        findViewById(R.id.topdefault_leftbutton).setOnClickListener(this);
        findViewById(R.id.btn_choose_upload).setOnClickListener(this);
        findViewById(R.id.btn_choose_quick_upload).setOnClickListener(this);
        findViewById(R.id.select_upload_pic_text).setOnClickListener(this);

    }

    private void initPics() {
        AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {
            // Made in onPreExecute on the UI thread, so onPostExecute dismisses the dialog of this
            // same run.
            Dialog mDialog;

            @Override
            protected void onPreExecute() {
                mDialog = RestUtil.createLoadingDialog(SelectPicsActivity.this, getString(R.string.loading));
                mDialog.show();
            }

            @Override
            protected String doInBackground(String... params) {
                int listCount = folderTraversal.getFilecontent().size();
                for (int i = 0; i < listCount; i++) {
                    String path = folderTraversal.getFilecontent().get(i);// 记录文件的全路径
                    // The name keeps the leading slash: "/sdcard/DCIM/a.jpg" gives "/a.jpg".
                    String picName = path.substring(folderTraversal.getFilecontent().get(i).lastIndexOf("/"));// 记录文件名
                    File file = new File(path);
                    // A path whose file no longer exists is skipped, so list positions follow only
                    // the existing files.
                    if (file.exists()) {
                        FileInfo picInfo = new FileInfo(picName, path, isFolderChecked);
                        picFilelist.add(picInfo);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                gridViewAdapter = new SelectUploadPicSimpleAdapter(SelectPicsActivity.this, picFilelist, widthPixels,
                        null, gridView);
                gridView.setAdapter(gridViewAdapter);
                // Matches the count to the starting state: a checked folder checked every entry,
                // so all are counted and the toggle offers deselect-all.
                if (isFolderChecked) {
                    selectedCount = picFilelist.size();
                    topRightTv.setText(getString(R.string.all_not_choose));
                }
                else {
                    selectedCount = 0;
                    topRightTv.setText(getString(R.string.all_choose));
                }
                topRightTv.setVisibility(View.VISIBLE);
                gridView.setAdapter(gridViewAdapter);

            }
        };
        task.execute();
    }

    private AdapterView.OnItemClickListener onGridViewItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            boolean isChecked = picFilelist.get(position).isChecked();
            if (isChecked) {
                picFilelist.get(position).setChecked(false);
                selectedCount--;
            }
            else {
                // With maxFileNum 9 and 9 already checked, a tenth tap only shows the cap message;
                // the early return leaves the label and grid untouched. Unchecking is never
                // limited.
                if (maxFileNum > 0 && selectedCount >= maxFileNum) {
                    ToastUtil.show(
                            SelectPicsActivity.this,
                            StringUtils.getI18nString(
                                    getResources().getString(R.string.select_max_num),
                                    new String[] {String.valueOf(maxFileNum)}));
                    return;
                }
                picFilelist.get(position).setChecked(true);
                selectedCount++;
            }
            // When every entry is checked the toggle offers deselect-all, otherwise select-all.
            if (selectedCount == picFilelist.size()) {
                topRightTv.setText(getString(R.string.all_not_choose));
            }
            else {
                topRightTv.setText(getString(R.string.all_choose));
            }

            gridViewAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topdefault_leftbutton:
                finish();
                break;
            case R.id.enter_button:
                // The path list only tells whether anything is checked; the FileSizeUtil sizes are
                // summed for the confirmation dialog.
                ArrayList<String> selectFileList = null;
                long size = 0;
                for (FileInfo info : picFilelist) {
                    if (info.isChecked()) {
                        if (selectFileList == null) {
                            selectFileList = new ArrayList<String>();
                        }
                        size += FileSizeUtil.getFileSize(info.getPath());
                        selectFileList.add(info.getPath());
                    }
                }
                // Nothing checked, or checked files totalling 0 bytes, shows the select-file
                // prompt instead of the dialog.
                if (selectFileList == null || size == 0) {
                    ToastUtil.show(this, R.string.select_file);
                }
                else {
                    showConfimDlg(this, size, true);

                }
                break;

            case R.id.topdefault_righttext:
                // With every entry checked this clears them all; an empty list also lands here,
                // since 0 equals 0.
                if (selectedCount == picFilelist.size()) {
                    for (FileInfo info : picFilelist) {
                        info.setChecked(false);
                    }
                    topRightTv.setText(getString(R.string.all_choose));
                    selectedCount = 0;
                }
                else {
                    // Select-all is refused as a whole when the folder holds more pictures than
                    // the cap: 12 pictures with maxFileNum 9 shows the message and checks none.
                    if (maxFileNum > 0 && picFilelist.size() > maxFileNum) {
                        ToastUtil.show(
                                this,
                                StringUtils.getI18nString(
                                        getResources().getString(R.string.select_max_num),
                                        new String[] {String.valueOf(maxFileNum)}));
                        return;
                    }
                    for (FileInfo info : picFilelist) {
                        info.setChecked(true);
                    }
                    selectedCount = picFilelist.size();
                    topRightTv.setText(getString(R.string.all_not_choose));
                }
                gridViewAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    protected void upLoadConfClick() {
        ArrayList<String> selectFileList = null;
        for (FileInfo info : picFilelist) {
            if (info.isChecked()) {
                if (selectFileList == null) {
                    selectFileList = new ArrayList<String>();
                }
                selectFileList.add(info.getPath());
            }
        }
        // With nothing checked the screen stays open and shows the prompt.
        if (selectFileList == null) {
            ToastUtil.show(this, R.string.select_file);
        }
        else {
            Intent intent = new Intent();
            intent.putStringArrayListExtra("selectPicList", selectFileList);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void finish() {
        // 图片加载完成前退出时适配器尚未创建
        if (gridViewAdapter != null) {
            // Both calls to finish in this class, from the back button and after returning a
            // result, pass through here, so the adapter's cancel runs first.
            gridViewAdapter.cancel();
        }
        super.finish();
    }
}
