/*
 * Shows the device's picture folders in a grid as the first step of picking pictures. A background
 * task lists the folders, tapping one opens SelectPicsActivity for that folder, and a picked list
 * that comes back is handed on unchanged to whoever started this activity. picList is filled off
 * the UI thread and then read on it by both the adapter and the click listener, which index it by
 * the same grid position.
 */
package com.huawei.netopen.storage;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.adapter.SelectFileAdapter;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.utils.getsystempicsource.FileTraversal;
import com.huawei.netopen.common.utils.getsystempicsource.GetSystemPicsUtil;
import com.huawei.netopen.sc.R;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DcimActivity extends UIActivity implements View.OnClickListener {
    private final static String TAG = DcimActivity.class.getName();

    private final static int REQUESTCODE_TO_UPLOAD_CHOOSE_PIC_ACTIVITY = 1;

    private GridView gridViewChooseFolder;

    private Dialog mDialog;

    private Button btnUploadPicFloder;

    private TextView tvUploadPath;

    private TextView tvTopCenterTitle;

    private int widthPixels;

    /**
     * Replaced as a whole by the background task; until then it is empty, so the grid offers
     * nothing to tap.
     */
    private List<FileTraversal> picList = new ArrayList<FileTraversal>();

    /**
     * Only its size is read, once, when initView builds the button label, so the label shows 0 at
     * setup.
     */
    private Set<String> choosedFolderHashSet = new HashSet<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_choose_pic_folder);
        widthPixels = this.getResources().getDisplayMetrics().widthPixels;
        // Created before initDcim because the task's onPreExecute shows this dialog straight away.
        mDialog = RestUtil.createLoadingDialog(this, getString(R.string.loading));
        initView();
        initDcim();
    }

    private void initView() {
        findViewById(R.id.topdefault_leftbutton).setOnClickListener(this);

        findViewById(R.id.select_upload_pic_folder_bottom).setVisibility(View.GONE);
        tvUploadPath = (TextView) findViewById(R.id.select_upload_pic_text);
        tvUploadPath.setOnClickListener(this);
        tvTopCenterTitle = (TextView) findViewById(R.id.topdefault_centertitle);
        tvTopCenterTitle.setText(getString(R.string.select_upload_from_gallery));
        gridViewChooseFolder = (GridView) findViewById(R.id.gridview_select_folder);
        gridViewChooseFolder.setOnItemClickListener(onGridViewItemClickListener);
        btnUploadPicFloder = (Button) findViewById(R.id.btn_upload_pic_folder);
        btnUploadPicFloder.setOnClickListener(this);
        btnUploadPicFloder.setText(getString(R.string.upload) + getString(R.string.havechoose)
                + " "
                + choosedFolderHashSet.size()
                + " "
                + getString(R.string.select_auto_selected_dcim_num));
    }

    private void initDcim() {
        // onPreExecute shows the dialog, doInBackground builds the placeholder bitmap and the
        // folder list, and onPostExecute dismisses the dialog and binds the grid.
        AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {
            private Bitmap defaultBitmap;

            @Override
            protected void onPreExecute() {
                mDialog.show();
            }

            @Override
            protected String doInBackground(String... params) {
                GetSystemPicsUtil picUtil = new GetSystemPicsUtil(DcimActivity.this, 0);
                try {
                    // The placeholder size is a quarter of the screen width less 100 pixels, by
                    // integer division: a 1080-pixel-wide screen gives (1080 - 100) / 4 = 245.
                    defaultBitmap = picUtil.getPathBitmap3(
                            BitmapFactory.decodeResource(getResources(), R.drawable.null_bg),
                            (widthPixels - 100) / 4);
                } catch (FileNotFoundException e) {
                    // Here defaultBitmap stays null and the folder list is still read, but
                    // onPostExecute then sets no adapter, so the grid stays empty.
                    Logger.error(TAG, "FileNotFoundException");
                }
                picList = picUtil.imgFileList();
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                mDialog.dismiss();
                if (defaultBitmap != null) {
                    SelectFileAdapter gridViewAdapter = new SelectFileAdapter(DcimActivity.this,
                            picList, widthPixels, defaultBitmap, gridViewChooseFolder);
                    gridViewChooseFolder.setAdapter(gridViewAdapter);
                }
            }
        };
        task.execute();
    }

    private AdapterView.OnItemClickListener onGridViewItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(DcimActivity.this, SelectPicsActivity.class);
            // The folder's checked flag becomes the starting check state of every picture on the
            // next screen.
            intent.putExtra("isFolderChecked", picList.get(position).isChecked());
            // The folder entry is Parcelable; it is read back with getParcelableExtra("folder").
            intent.putExtra("folder", picList.get(position));
            intent.putExtra("position", position);
            // Comparing against the literal copes with a missing extra: null gives false, and
            // neither extra is forwarded, so the next screen uses its plain layout with no cap.
            if ("starageSkipType".equals(getIntent().getStringExtra("starageSkipType"))) {
                intent.putExtra("starageSkipType", "starageSkipType");
                intent.putExtra("maxFile", getIntent().getStringExtra("maxFile"));
            }
            startActivityForResult(intent, REQUESTCODE_TO_UPLOAD_CHOOSE_PIC_ACTIVITY);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUESTCODE_TO_UPLOAD_CHOOSE_PIC_ACTIVITY:
                // Only the presence of "selectPicList" decides; resultCode is not read, and a
                // reply without the extra leaves this screen open.
                if (data != null && data.hasExtra("selectPicList")) {
                    // A local list that shadows the field; it is only logged.
                    ArrayList<String> picList = data.getStringArrayListExtra("selectPicList");
                    if (picList != null) {
                        Logger.error("picList", picList.toString());
                    }
                    else {
                        Logger.error("picList", "picList is null");
                    }
                    // The reply intent is passed up as it came, so the caller reads the same
                    // "selectPicList" paths.
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the top-left button acts here, and finishing this way sets no result.
        if (R.id.topdefault_leftbutton == v.getId()) {
            finish();
        }
    }
}
