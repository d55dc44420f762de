/*
 * Supplies the shared screen for storage-browsing activities. It binds the top bar, a bottom menu
 * (classify, upload, new folder, search, sort), a folder path indicator, a list view and a
 * multi-select header and footer, and routes their clicks through one onClick switch. Most actions
 * end in empty protected hooks such as createFolder, downLoad, delete or classifyGotoActivity,
 * which subclasses override, while this class owns the popups and dialogs around them. The folder
 * path is held in indicatorNameList, which feeds both the indicator labels and the horizontal path
 * adapter. Opening the upload menu also sends a disc query, and an empty disc list ends the
 * activity through a dialog.
 */
package com.huawei.netopen.storage;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.util.Base64;
import com.huawei.netopen.common.utils.Constants;
import com.huawei.netopen.common.utils.DismissDialog;
import com.huawei.netopen.common.utils.SendLocalMSG;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.utils.VerificationUtil;
import com.huawei.netopen.common.view.AppBasicDialog;
import com.huawei.netopen.common.view.HorizontalListView;
import com.huawei.netopen.common.view.XListView;
import com.huawei.netopen.sc.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 存储界面的父类，封装了多选、底部menu、header菜单、IndTop多级目录布局等 公共的方法
 */
public class BaseStorageActivity extends UIActivity implements OnClickListener {
    /**
     * Log tag passed to Logger when disc replies or request building throw.
     */
    private static final String TAG = BaseStorageActivity.class.getSimpleName();

    /**
     * Request type that getDiskInfo passes to sendMessage and that MyHandler compares msg.what
     * against; the two places must agree on this value.
     */
    private static final int DETECT_DISC = 2;

    /**
     * Bottom menu row; protected so subclasses can hide or rearrange its entries.
     */
    protected LinearLayout layoutMenu;

    protected View lineMenuLayout;

    private LinearLayout layoutClassify;

    private ImageView imgVClassify;

    private TextView tvClassify;

    private LinearLayout layoutUpload;

    private LinearLayout layoutCreateFolder;

    protected LinearLayout layoutSearch;

    protected LinearLayout layoutSequence;

    private ImageView imgVUpload;

    private TextView tvUpload;

    private ImageView imgVCreateFolder;

    private TextView tvCreateFolder;

    /**
     * Row holding tvFloder0 to tvFloder3; findAllView hides it, and only subclasses can show it
     * again through this protected field.
     */
    protected LinearLayout layoutIndicator;

    /**
     * Fixed first label of the indicator; refreshIndicatorLayout never changes its text, and a
     * click on it sends position 0 to onIndicatorClick.
     */
    protected TextView tvFloder0;

    private TextView tvFloder1;

    private TextView tvFloder2;

    private TextView tvFloder3;

    /**
     * List of folder contents; findAllView turns off its pull-to-refresh and load-more modes.
     */
    protected XListView storageListView;

    protected LinearLayout footerLinearLayout;

    /**
     * Horizontal path strip whose items come from filePathAdapter, one per entry in
     * indicatorNameList.
     */
    protected HorizontalListView horizontalListView;

    /**
     * Folder names below the fixed first label, outermost first. refreshIndicatorLayout,
     * filePathAdapter, onIndicatorClick and backToUpFolder all read it, and onBackPressed steps up
     * a level only while it is not empty.
     */
    protected List<String> indicatorNameList = new ArrayList<String>();

    /**
     * Top-right icon; a click on it opens TaskListActivity.
     */
    protected ImageView topRightImage;

    private ImageView topLeftImgV;

    protected TextView topCenterTitle;

    protected TextView topRightTV;

    // 多选时的头部pop（全选、取消）
    protected PopupWindow popWindowHeader;

    /**
     * Select-all button in the header; refreshHeaderFooterPopView sets its text from
     * isAllSelected.
     */
    protected TextView tvSelectAll;

    /**
     * Shows the number returned by getSelectCount, written by refreshHeaderFooterPopView.
     */
    protected TextView tvHaveSelectNum;

    /**
     * Footer rename entry, visible only when getSelectCount returns exactly 1.
     */
    protected LinearLayout renameLinearLayout;

    /**
     * Last dialog built by onClickCreateFolderLayout or reNameDialog; each call replaces it.
     */
    private AppBasicDialog dialog;

    /**
     * Shared by the new-folder and rename dialogs; their confirm listeners read the typed text
     * from this field, so it must still hold the builder of the dialog being confirmed.
     */
    private AppBasicDialog.Builder dialogBuilder;

    private PopupWindow popupWindowClassify;

    private PopupWindow popupWindowUpload;

    private LinearLayout download;

    private LinearLayout copy;

    private LinearLayout move;

    /**
     * Builder for the no-disc dialog, rebuilt on each showCannotFindDiscDiaolg call.
     */
    private AppBasicDialog.Builder noDiscDialogBuilder;

    /**
     * Made visible by onIndicatorClick and backToUpFolder before any folder navigation starts.
     */
    protected ProgressBar topProgressBar;

    // 是否全选，默认没有全选
    protected boolean isAllSelected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent onCreate runs first; setContentView must come before findAllView and
        // initFooterPopupWindow, because both look up views in this layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storage_base);

        findAllView();
        // initClassifyPopupWindow calls the overridable oprateClassifyView, so a subclass override
        // runs inside this onCreate, before any code the subclass places after its super.onCreate
        // call.
        initClassifyPopupWindow();
        initUploadPopupWindow();
        initHeaderPopupWindow();
        initFooterPopupWindow();
    }

    /**
     * Looks up the views of activity_storage_base and makes this activity the click listener for
     * the top bar, the five menu entries and the four indicator labels, so all of them arrive in
     * onClick.
     */
    private void findAllView() {
        topLeftImgV = (ImageView) findViewById(R.id.topdefault_leftbutton);
        topLeftImgV.setOnClickListener(this);
        topCenterTitle = (TextView) findViewById(R.id.topdefault_centertitle);
        topProgressBar = (ProgressBar) findViewById(R.id.top_progressBar);
        topRightTV = (TextView) findViewById(R.id.topdefault_righttext);
        topRightTV.setOnClickListener(this);

        layoutMenu = (LinearLayout) findViewById(R.id.menu_layout);
        lineMenuLayout = findViewById(R.id.line_menu_layout);

        layoutClassify = (LinearLayout) findViewById(R.id.layout_classify);
        layoutClassify.setOnClickListener(this);
        layoutUpload = (LinearLayout) findViewById(R.id.layout_upload);
        layoutUpload.setOnClickListener(this);
        layoutCreateFolder = (LinearLayout) findViewById(R.id.layout_creat_folder);
        layoutCreateFolder.setOnClickListener(this);
        layoutSearch = (LinearLayout) findViewById(R.id.layout_search);
        layoutSearch.setOnClickListener(this);
        layoutSequence = (LinearLayout) findViewById(R.id.layout_sequence);
        layoutSequence.setOnClickListener(this);

        imgVClassify = (ImageView) findViewById(R.id.img_classify);
        imgVUpload = (ImageView) findViewById(R.id.img_upload);
        imgVCreateFolder = (ImageView) findViewById(R.id.img_create_folder);

        tvClassify = (TextView) findViewById(R.id.tv_classify);
        tvUpload = (TextView) findViewById(R.id.tv_upload);
        tvCreateFolder = (TextView) findViewById(R.id.tv_create_folder);

        layoutIndicator = (LinearLayout) findViewById(R.id.indicator_layout);
        // The indicator row starts hidden; subclasses turn it on through layoutIndicator.
        layoutIndicator.setVisibility(View.GONE);

        tvFloder0 = (TextView) findViewById(R.id.tv_folder_0);
        tvFloder0.setOnClickListener(this);
        tvFloder1 = (TextView) findViewById(R.id.tv_folder_1);
        tvFloder1.setOnClickListener(this);
        tvFloder2 = (TextView) findViewById(R.id.tv_folder_2);
        tvFloder2.setOnClickListener(this);
        tvFloder3 = (TextView) findViewById(R.id.tv_folder_3);
        tvFloder3.setOnClickListener(this);

        storageListView = (XListView) findViewById(R.id.storage_list_view);
        // 关闭上下拉刷新、加载更多功能
        storageListView.setPullRefreshEnable(false);
        storageListView.setPullLoadEnable(false);

        topRightImage = (ImageView) findViewById(R.id.topdefault_rightbutton);
        // The right icon is forced visible with the list drawable; its click is handled in
        // onClick.
        topRightImage.setVisibility(View.VISIBLE);
        topRightImage.setOnClickListener(this);
        topRightImage.setImageResource(R.drawable.list);

        horizontalListView = (HorizontalListView) this.findViewById(R.id.lv_storage_local_path);
        // filePathAdapter is a field initializer, so it already exists when onCreate runs; the
        // strip only redraws when the adapter is told that indicatorNameList changed.
        horizontalListView.setAdapter(filePathAdapter);
    }

    /**
     * Builds the multi-select header with cancel, select all and the selected count. The popup is
     * not focusable, so key presses go to the activity and back is handled by onBackPressed while
     * it shows. The menu entries check its isShowing state and do nothing while it is up.
     */
    private void initHeaderPopupWindow() {
        View popupViewHeader = LayoutInflater.from(this).inflate(R.layout.popupwindow_selectheader, null);
        popupViewHeader.findViewById(R.id.select_cancle).setOnClickListener(this);
        tvSelectAll = (TextView) popupViewHeader.findViewById(R.id.select_all);
        tvSelectAll.setOnClickListener(this);
        tvHaveSelectNum = (TextView) popupViewHeader.findViewById(R.id.selected_num);
        popWindowHeader = new PopupWindow(popupViewHeader, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        popWindowHeader.setFocusable(false);
        popWindowHeader.setOutsideTouchable(false);
        popWindowHeader.update();
        popWindowHeader.setTouchInterceptor(null);
        popWindowHeader.setBackgroundDrawable(new PaintDrawable());
        popupViewHeader.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returns false even after dismissing, so the key event is not consumed here.
                if (KeyEvent.KEYCODE_BACK == keyCode) {
                    popWindowHeader.dismiss();
                }
                return false;
            }
        });
    }

    /**
     * The footer is a plain layout inside the activity, not a popup, so its visibility is switched
     * by hand next to each header dismiss. Download, copy and move are kept in fields because
     * refreshHeaderFooterPopView hides them; delete stays always visible and so needs no field.
     */
    private void initFooterPopupWindow() {
        footerLinearLayout = (LinearLayout) findViewById(R.id.footer_pop_layout);
        download = (LinearLayout) footerLinearLayout.findViewById(R.id.foot_download);
        download.setClickable(true);
        download.setOnClickListener(this);
        copy = (LinearLayout) footerLinearLayout.findViewById(R.id.foot_copy);
        copy.setClickable(true);
        copy.setOnClickListener(this);
        move = (LinearLayout) footerLinearLayout.findViewById(R.id.foot_move);
        move.setClickable(true);
        move.setOnClickListener(this);
        renameLinearLayout = (LinearLayout) footerLinearLayout.findViewById(R.id.foot_rename);
        renameLinearLayout.setClickable(true);
        renameLinearLayout.setOnClickListener(this);
        LinearLayout delete = (LinearLayout) footerLinearLayout
                .findViewById(R.id.foot_delete);
        delete.setClickable(true);
        delete.setOnClickListener(this);
    }

    /**
     * 分类popupWindow显示时，按下返回键是否应关闭
     */
    private boolean canClassifyDismiss(int keyCode, KeyEvent event) {
        // Matching only ACTION_DOWN means one back press closes the popup once, not once for its
        // down event and again for its up event.
        return popupWindowClassify.isShowing()
                && KeyEvent.KEYCODE_BACK == keyCode
                && event.getAction() == KeyEvent.ACTION_DOWN;
    }

    /**
     * 分类popupWindow，布局 res/layout/popupwindow_select_gongneng.xml
     */
    private void initClassifyPopupWindow() {
        // 分类PopupWindow
        View popViewClassify = LayoutInflater.from(this).inflate(R.layout.popupwindow_select_gongneng, null);
        // 子类添加或移除 图片，文档等分类布局
        oprateClassifyView(popViewClassify);
        // The root spans the full-screen popup, so taps that miss the four option items land here
        // and close it.
        popViewClassify.findViewById(R.id.fenlei_root_view).setOnClickListener(classifyPopClickListener);
        // 实现布局中图片，文档等点击监听
        findClassifyView(popViewClassify);
        popViewClassify.setFocusable(true);
        popViewClassify.setFocusableInTouchMode(true);
        popViewClassify.setOnKeyListener(onClssifyKeyListener);
        // 设置弹出窗体的宽和高
        popupWindowClassify = new PopupWindow(popViewClassify, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        popupWindowClassify.setFocusable(true);
        popupWindowClassify.setOutsideTouchable(true);
        // Any dismiss, whether by back, tap, option click or onBackPressed, resets the highlight
        // that onClickClassifyLayout set.
        popupWindowClassify.setOnDismissListener(classifyPopDismissListener);
        popupWindowClassify.update();
    }

    // 分类按键事件触发
    private OnClickListener classifyPopClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            popupWindowClassify.dismiss();
        }
    };

    // 分类popupWindow关闭监听
    private OnDismissListener classifyPopDismissListener = new OnDismissListener() {
        @Override
        public void onDismiss() {
            // Restores the default icon and text color; onClickClassifyLayout swaps in the blue
            // pair when the popup opens.
            imgVClassify.setImageResource(R.drawable.save_fenlei);
            tvClassify.setTextColor(getResources().getColor(R.color.content_default));
        }
    };

    // 分类弹出框按键事件处理
    private OnKeyListener onClssifyKeyListener = new OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Returning true consumes the back press, so the activity does not also handle it and
            // step up a folder.
            boolean flag = false;
            if (canClassifyDismiss(keyCode, event)) {
                flag = true;
                popupWindowClassify.dismiss();

            }
            return flag;
        }
    };

    /**
     * 子类添加或移除 图片，文档等分类按钮
     */
    protected void oprateClassifyView(View popViewClassify) {

    }

    /**
     * Makes the photo, video, audio and file entries clickable. onClick maps each id to a
     * CLASSIFY_TYPE, calls classifyGotoActivity, and then closes the popup.
     */
    private void findClassifyView(View popViewClassify) {
        // 图片
        View photo = (LinearLayout) popViewClassify.findViewById(R.id.photo);
        photo.setClickable(true);
        photo.setOnClickListener(this);
        // 视频
        View vedio = (LinearLayout) popViewClassify.findViewById(R.id.vedio);
        vedio.setClickable(true);
        vedio.setOnClickListener(this);
        // 音频
        View audio = (LinearLayout) popViewClassify.findViewById(R.id.classify_audio);
        audio.setClickable(true);
        audio.setOnClickListener(this);
        // 文件
        View file = (LinearLayout) popViewClassify.findViewById(R.id.classify_file);
        file.setClickable(true);
        file.setOnClickListener(this);
    }

    private boolean canUploadDismiss(int keyCode, KeyEvent event) {
        // Same rule as canClassifyDismiss, applied to the upload popup.
        return popupWindowUpload.isShowing()
                && KeyEvent.KEYCODE_BACK == keyCode
                && event.getAction() == KeyEvent.ACTION_DOWN;
    }

    // 上传按键事件触发
    private OnClickListener uploadPopClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Bound to the full-screen pop_window view, so a tap away from the four upload options
            // closes the menu.
            popupWindowUpload.dismiss();
        }
    };

    // 上传popupWindow关闭监听
    private OnDismissListener uploadPopDismissListener = new OnDismissListener() {
        @Override
        public void onDismiss() {
            // Puts back the default upload icon and color whenever the popup closes, matching the
            // blue state set in onClickUploadLayout.
            imgVUpload.setImageResource(R.drawable.save_upload);
            tvUpload.setTextColor(getResources().getColor(R.color.content_default));
        }
    };

    // 上传弹出框按键事件处理
    private OnKeyListener onKeyListener = new OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Returns true only when the back press closed the upload popup, so that press stops
            // here.
            boolean flag = false;
            if (canUploadDismiss(keyCode, event)) {
                flag = true;
                popupWindowUpload.dismiss();

            }
            return flag;
        }
    };

    /**
     * 上传popupWindow，布局 res/layout/popupwindow_select_data_update.xml
     */
    private void initUploadPopupWindow() {
        // 上传PopupWindow
        View popViewUpload = LayoutInflater.from(this).inflate(R.layout.popupwindow_select_data_update, null);
        popViewUpload.findViewById(R.id.pop_window).setOnClickListener(uploadPopClickListener);
        // 实现布局中图片，文档等点击监听
        findUploadView(popViewUpload);
        popViewUpload.setFocusable(true);
        popViewUpload.setFocusableInTouchMode(true);
        popViewUpload.setOnKeyListener(onKeyListener);
        // 设置弹出窗体的宽和高
        popupWindowUpload = new PopupWindow(popViewUpload, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        popupWindowUpload.setFocusable(true);
        popupWindowUpload.setOutsideTouchable(true);
        popupWindowUpload.setOnDismissListener(uploadPopDismissListener);
        popupWindowUpload.update();
    }

    /**
     * Each upload entry routes to onClick, which calls uploadGotoActivity with the matching
     * CLASSIFY_TYPE and then closes this popup.
     */
    private void findUploadView(View popViewUpload) {
        // 图片
        View photo = (LinearLayout) popViewUpload.findViewById(R.id.upload_photo);
        photo.setClickable(true);
        photo.setOnClickListener(this);
        // 视频
        View vedio = (LinearLayout) popViewUpload.findViewById(R.id.upload_vedio);
        vedio.setClickable(true);
        vedio.setOnClickListener(this);
        // 音频
        View audio = (LinearLayout) popViewUpload.findViewById(R.id.upload_audio);
        audio.setClickable(true);
        audio.setOnClickListener(this);
        // 文件
        View file = (LinearLayout) popViewUpload.findViewById(R.id.upload_file);
        file.setClickable(true);
        file.setOnClickListener(this);
    }

    /**
     * 点击分类按钮
     */
    private void onClickClassifyLayout() {
        // Opens only, never toggles, and is blocked while the multi-select header shows; closing
        // is left to the popup's own tap, back and option handlers.
        if (!popWindowHeader.isShowing() && !popupWindowClassify.isShowing()) {
            popupWindowClassify.showAtLocation(getWindow().getDecorView(),
                    Gravity.CENTER, 0, 0);
            imgVClassify.setImageResource(R.drawable.save_fenlei_blue);
            tvClassify.setTextColor(getResources().getColor(R.color.linkhome_blue));
        }
    }

    /**
     * 点击上传按钮
     */
    private void onClickUploadLayout() {
        // Unlike classify, a second click on the upload entry closes the popup if it is already
        // showing. Both actions are skipped in multi-select mode.
        if (!popWindowHeader.isShowing()) {
            if (!popupWindowUpload.isShowing()) {
                popupWindowUpload.showAtLocation(getWindow().getDecorView(), Gravity.CENTER,
                        0, 0);
                imgVUpload.setImageResource(R.drawable.save_upload_blue);
                tvUpload.setTextColor(getResources().getColor(R.color.linkhome_blue));
            } else {
                popupWindowUpload.dismiss();
            }
        }
    }

    /**
     * 点击创建文件夹按钮
     */
    private void onClickCreateFolderLayout() {
        // The new-folder dialog is offered only outside multi-select mode; the builder is stored
        // in the shared dialogBuilder field, which the confirm listener reads.
        if (!popWindowHeader.isShowing()) {
            dialogBuilder = new AppBasicDialog.Builder(this, true);
            dialogBuilder.setTitle(R.string.new_folder);
            dialogBuilder.setMessage(R.string.input_new_folder);
            // Passes 32 as the builder's edit text length for the folder name.
            dialogBuilder.setEdtTextLength(32);
            DismissDialog negativeButtonListener = new DismissDialog();
            dialogBuilder.setNegativeButton(getString(R.string.cancel), negativeButtonListener);
            dialogBuilder.setPositiveButton(getString(R.string.topRightConfirm),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The dialog closes before validation, so a rejected name shows a
                            // toast and the user has to open the dialog again.
                            dialog.dismiss();
                            String inputFolderName = dialogBuilder.getEditValue();
                            // A true result from checkName rejects the name; it is checked before
                            // emptiness. createFolder only receives a name that passes checkName
                            // and is not empty.
                            if (VerificationUtil.checkName(inputFolderName)) {
                                ToastUtil.show(BaseStorageActivity.this, R.string.contains_illegal_characters_tip);
                            } else if (inputFolderName.length() == 0) {
                                ToastUtil.show(BaseStorageActivity.this, R.string.input_new_folder_name);
                            } else {
                                createFolder(inputFolderName);
                            }
                        }
                    });
            dialog = dialogBuilder.create();
            // Restores the default folder icon and color on any close, matching the blue state set
            // just after show.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    imgVCreateFolder.setImageResource(R.drawable.save_add_folder);
                    tvCreateFolder.setTextColor(getResources().getColor(R.color.content_default));
                }
            });
            dialog.show();
            tvCreateFolder.setTextColor(getResources().getColor(R.color.linkhome_blue));
            imgVCreateFolder.setImageResource(R.drawable.save_add_folder_blue);
        }
    }

    /**
     * Search and sort are both ignored during multi-select and otherwise just call the overridable
     * hooks.
     */
    private void onClickSearchLayout() {
        if (!popWindowHeader.isShowing()) {
            searchFile();
        }
    }

    private void onClickSequenceLayout() {
        if (!popWindowHeader.isShowing()) {
            sequenceFile();
        }
    }

    /**
     * The position is the label index from 0 to 3, not a list index; onIndicatorClick does the
     * conversion.
     */
    private void onClickIndicatorLayout(int page) {
        if (!popWindowHeader.isShowing()) {
            onIndicatorClick(page);
        }
    }

    /**
     * Each back press undoes the topmost layer in a fixed order: the classify popup, then the
     * upload popup, then multi-select, then one folder level, and only then the default behaviour
     * that leaves the activity.
     */
    @Override
    public void onBackPressed() {
        if (popupWindowClassify.isShowing()) {
            popupWindowClassify.dismiss();
        } else if (popupWindowUpload.isShowing()) {
            popupWindowUpload.dismiss();
        } else if (popWindowHeader.isShowing()) {
            // The footer is hidden by hand because it is an ordinary layout and does not close
            // with the header popup.
            footerLinearLayout.setVisibility(View.GONE);
            popWindowHeader.dismiss();
        } else if (!indicatorNameList.isEmpty()) {
            // Reached only with a non-empty path, so backToUpFolder never takes its empty-list
            // branch from here.
            backToUpFolder();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Single dispatch point for every view that registered this activity as its listener,
        // including items inside the popups.
        switch (v.getId()) {
            // 多级目录点击监听
            case R.id.tv_folder_0:
                onClickIndicatorLayout(0);
                break;
            case R.id.tv_folder_1:
                onClickIndicatorLayout(1);
                break;
            case R.id.tv_folder_2:
                onClickIndicatorLayout(2);
                break;
            case R.id.tv_folder_3:
                onClickIndicatorLayout(3);
                break;
            // 分类按钮点击
            case R.id.layout_classify:
                onClickClassifyLayout();
                break;
            // 上传按钮点击
            case R.id.layout_upload:

                // The disk query and the popup toggle are both started from this click. When the
                // reply lists no disc, MyHandler shows the no-disc dialog.
                getDiskInfo(new MyHandler());
                onClickUploadLayout();

                break;
            // 创建文件夹按钮点击
            case R.id.layout_creat_folder:
                onClickCreateFolderLayout();
                break;
            // 排序按钮点击
            case R.id.layout_sequence:
                onClickSequenceLayout();
                break;
            // 搜索按钮点击
            case R.id.layout_search:
                onClickSearchLayout();
                break;
            // 返回按钮点击
            case R.id.topdefault_leftbutton:
                onBackPressed();
                break;
            // 任务管理按钮点击
            case R.id.topdefault_rightbutton:
                // Opens the task list activity with the application context.
                Intent intent = new Intent(getApplicationContext(), TaskListActivity.class);
                startActivity(intent);
                break;

            case R.id.foot_download:
                // 下载
                downLoad();
                break;
            case R.id.foot_copy:
                // 复制
                copy();
                break;
            case R.id.foot_move:
                // 移动
                move();
                break;
            case R.id.foot_rename:
                // 重命名
                reNameDialog();
                break;
            case R.id.foot_delete:
                // 删除
                delete();
                break;

            // Each upload option calls the hook first and then dismisses, which also runs
            // uploadPopDismissListener to reset the highlight.
            case R.id.upload_photo:
                uploadGotoActivity(StorageConstants.CLASSIFY_TYPE.PICTURE);
                popupWindowUpload.dismiss();
                break;
            case R.id.upload_vedio:
                uploadGotoActivity(StorageConstants.CLASSIFY_TYPE.VEDIO);
                popupWindowUpload.dismiss();
                break;
            case R.id.upload_audio:
                uploadGotoActivity(StorageConstants.CLASSIFY_TYPE.AUDIO);
                popupWindowUpload.dismiss();
                break;
            case R.id.upload_file:
                uploadGotoActivity(StorageConstants.CLASSIFY_TYPE.FILE);
                popupWindowUpload.dismiss();
                break;
            // Classify options follow the same order: hook first, then dismiss, which resets the
            // classify highlight.
            case R.id.photo:
                classifyGotoActivity(StorageConstants.CLASSIFY_TYPE.PICTURE);
                popupWindowClassify.dismiss();
                break;
            case R.id.vedio:
                classifyGotoActivity(StorageConstants.CLASSIFY_TYPE.VEDIO);
                popupWindowClassify.dismiss();
                break;
            case R.id.classify_audio:
                classifyGotoActivity(StorageConstants.CLASSIFY_TYPE.AUDIO);
                popupWindowClassify.dismiss();
                break;
            case R.id.classify_file:
                classifyGotoActivity(StorageConstants.CLASSIFY_TYPE.FILE);
                popupWindowClassify.dismiss();
                break;
            case R.id.select_cancle:
                // Only calls the hook; this branch does not dismiss the header or footer itself.
                cancleSelect();

                break;
            case R.id.select_all:
                // 全选
                selectAll();
                break;
            default:
                break;
        }
    }

    /**
     * 进入跳转到上传的界面，子类去实现
     */
    protected void uploadGotoActivity(int classifyType) {
    }

    /**
     * 进入跳转到分类的activity界面，子类去实现
     */
    protected void classifyGotoActivity(int classifyType) {
    }

    /**
     * 创建文件夹，子类去实现
     */
    protected void createFolder(String folderName) {
    }

    /**
     * 多选界面下载监听，子类实现
     */
    protected void downLoad() {
    }

    /**
     * 复制监听 继承此类的子类实现复制监听
     */
    protected void copy() {
    }

    /**
     * 移动监听 继承此类的子类实现移动监听
     */
    protected void move() {
    }

    /**
     * 重命名 继承此类的子类实现重命名
     */
    protected void reName(String newName) {
    }

    /**
     * 多选界面删除监听，子类实现
     */
    protected void delete() {
    }

    /**
     * 跳转到搜索，由子类去重写
     */
    protected void searchFile() {
    }

    /**
     * 跳转到设置排序，由子类去重写
     */
    protected void sequenceFile() {

    }

    /**
     * 刷新多级目录导航，只显示最后三级目录
     */
    protected void refreshIndicatorLayout() {
        // Fills labels 1 to 3 from the end of the path, hiding unused ones as INVISIBLE so they
        // keep their space. For example, with five entries [a,b,c,d,e], the default branch shows
        // c, d, e from indices 2, 3 and 4. tvFloder0 is never changed here.
        switch (indicatorNameList.size()) {
            case 0:
                tvFloder1.setVisibility(View.INVISIBLE);
                tvFloder2.setVisibility(View.INVISIBLE);
                tvFloder3.setVisibility(View.INVISIBLE);
                break;
            case 1:
                tvFloder1.setText(indicatorNameList.get(0));
                tvFloder1.setVisibility(View.VISIBLE);
                tvFloder2.setVisibility(View.INVISIBLE);
                tvFloder3.setVisibility(View.INVISIBLE);
                break;
            case 2:
                tvFloder1.setText(indicatorNameList.get(0));
                tvFloder1.setVisibility(View.VISIBLE);
                tvFloder2.setText(indicatorNameList.get(1));
                tvFloder2.setVisibility(View.VISIBLE);
                tvFloder3.setVisibility(View.INVISIBLE);
                break;
            case 3:
                tvFloder1.setText(indicatorNameList.get(0));
                tvFloder1.setVisibility(View.VISIBLE);
                tvFloder2.setText(indicatorNameList.get(1));
                tvFloder2.setVisibility(View.VISIBLE);
                tvFloder3.setText(indicatorNameList.get(2));
                tvFloder3.setVisibility(View.VISIBLE);
                break;
            default:
                int listSize = indicatorNameList.size();

                tvFloder1.setText(indicatorNameList.get(listSize - 3));
                tvFloder1.setVisibility(View.VISIBLE);
                tvFloder2.setText(indicatorNameList.get(listSize - 2));
                tvFloder2.setVisibility(View.VISIBLE);
                tvFloder3.setText(indicatorNameList.get(listSize - 1));
                tvFloder3.setVisibility(View.VISIBLE);

                break;
        }
    }

    /**
     * 当底部头部目录子选项被点击的时候，由子类去重写
     *
     * @param position 被选点，0 - 3 之间
     */
    protected void onIndicatorClick(int position) {
        // Converts a label position to a path index. offset is the number of entries hidden before
        // the three shown labels. With five entries, offset is 2, and a click on label 1 (showing
        // index 2) passes index 3, the entry just after the clicked folder. Position 0 always
        // passes 0.
        int offset = 0;
        if (indicatorNameList.size() >= 4) {
            offset = indicatorNameList.size() - 3;
        }
        switch (position) {
            case 0:
                topProgressBar.setVisibility(View.VISIBLE);
                Util.deleteList(indicatorNameList, 0);
                break;
            case 1:
                topProgressBar.setVisibility(View.VISIBLE);
                Util.deleteList(indicatorNameList, offset + 1);
                break;
            case 2:
                topProgressBar.setVisibility(View.VISIBLE);
                Util.deleteList(indicatorNameList, offset + 2);
                break;
            case 3:
                topProgressBar.setVisibility(View.VISIBLE);
                Util.deleteList(indicatorNameList, offset + 3);
                break;

            default:
                break;
        }
    }

    /**
     * 点击返回时，接口调用
     */
    protected void backToUpFolder() {
        // The index passed to onIndicatorClick is always size - 1, the last path entry. With 2
        // entries, position 1 gives offset 0 + 1 = 1; with 5 entries, position 2 gives offset 2 +
        // 2 = 4. The empty case calls onBackPressed, which then goes to the default behaviour
        // because the list is empty.
        switch (indicatorNameList.size()) {
            case 0:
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
     * 获取已选中的数量
     */
    protected int getSelectCount() {
        // The base returns 0, so without an override the header count shows 0 and rename stays
        // hidden.
        return 0;
    }

    /**
     * 刷新多选头部和底部菜单，只选中一项时显示重命名，选中项含文件夹时隐藏下载、移动、复制
     */
    protected void refreshHeaderFooterPopView() {
        // Updates the count, the select-all label and the footer entries from the current
        // selection; subclasses call it after the selection changes.
        tvHaveSelectNum.setText("" + getSelectCount());
        if (isAllSelected) {
            tvSelectAll.setText(R.string.all_not_choose);
        } else {
            tvSelectAll.setText(R.string.all_choose);
        }
        // Rename is offered only for exactly one selected item.
        if (getSelectCount() == 1) {
            renameLinearLayout.setVisibility(View.VISIBLE);
        } else {
            renameLinearLayout.setVisibility(View.GONE);
        }

        // The folder check applies only for this device type; for other types, download, move and
        // copy keep whatever visibility they already have.
        if (Constants.DAOTYPE == Constants.DEVICE.WOY) {
            if (isHasFloader()) {
                // 选中项包含文件夹时隐藏
                download.setVisibility(View.GONE);
                move.setVisibility(View.GONE);
                copy.setVisibility(View.GONE);
            } else {
                download.setVisibility(View.VISIBLE);
                move.setVisibility(View.VISIBLE);
                copy.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Base answer is false, so the folder check never hides entries unless a subclass overrides
     * it.
     */
    protected boolean isHasFloader() {
        return false;
    }

    /**
     * 关闭多选头部和底部菜单，返回是否进行了关闭
     */
    protected boolean dimissHeaderFooterPop() {
        // The return value tells the caller whether multi-select was actually closed, so it can
        // decide whether the event was handled.
        if (popWindowHeader.isShowing()) {
            popWindowHeader.dismiss();
            footerLinearLayout.setVisibility(View.GONE);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 选中复位
     */
    protected void disSelectAll() {
        // Only clears the flag; the select-all text changes on the next
        // refreshHeaderFooterPopView.
        isAllSelected = false;
    }

    /**
     * 选中全部
     */
    protected void selectAll() {
        // Sets the flag read by refreshHeaderFooterPopView; subclasses override it to mark their
        // items.
        isAllSelected = true;
    }

    /**
     * 点击全选时的取消,由子类去重写
     */
    protected void cancleSelect() {
    }

    /**
     * 显示重命名对话框
     */
    private void reNameDialog() {
        // Builds a rename dialog in the shared dialogBuilder; the confirm listener reads the new
        // name back from that field.
        dialogBuilder = new AppBasicDialog.Builder(this, true);
        dialogBuilder.setTitle(R.string.cloud_rename);
        dialogBuilder.setMessage(R.string.cloud_rename);
        dialogBuilder.setPositiveButton(getResources()
                        .getString(R.string.topRightConfirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        String newName = dialogBuilder.getEditValue();
                        // Same character and empty-name checks as for new folders. reName is
                        // called only when checkName returns false and the name is not empty.
                        if (VerificationUtil.checkName(newName)) {
                            ToastUtil.show(BaseStorageActivity.this, R.string.contains_illegal_characters_tip);
                        } else if (newName.length() == 0) {
                            ToastUtil.show(BaseStorageActivity.this, R.string.input_new_folder_name);
                        } else {
                            reName(newName);
                        }

                    }
                }
        );
        DismissDialog negativeButtListener = new DismissDialog();
        dialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), negativeButtListener);

        dialog = dialogBuilder.create();
        dialog.show();
    }

    private void showCannotFindDiscDiaolg() {
        // The false argument builds the builder in a different mode from the edit dialogs, which
        // pass true.
        noDiscDialogBuilder = new AppBasicDialog.Builder(this, false);
        noDiscDialogBuilder.setMessage(R.string.connect_no_install);
        noDiscDialogBuilder.setTitle(R.string.speedup_dialog_title);
        noDiscDialogBuilder.setPositiveButton(getString(R.string.topRightConfirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Confirming also finishes the activity, so after this dialog the user
                        // leaves the storage screen.
                        finish();
                    }
                });
        Dialog dialog = noDiscDialogBuilder.create();
        // Taps outside are ignored, so confirm is the way out of this dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Created with the no-argument Handler constructor in onClick, which runs on the UI thread, so
     * handleMessage also runs there and can show dialogs.
     */
    class MyHandler extends Handler {
        public void handleMessage(Message msg) {
            // 检测到获取网关内磁盘指令返回
            if (msg.what == DETECT_DISC) {
                // msg.obj is expected to be the reply as a JSON string.
                String discStr = (String) msg.obj;
                try {
                    // If DiscList is missing or is not an array, getJSONArray throws
                    // JSONException, which is logged and leaves the dialog unshown.
                    JSONArray diskInfoArray = new JSONObject(discStr)
                            .getJSONArray("DiscList");
                    // Only an empty disc list triggers the dialog that finishes the activity.
                    if (null == diskInfoArray || 0 == diskInfoArray.length()) {
                        showCannotFindDiscDiaolg();
                    }
                } catch (JSONException e) {
                    Logger.error(TAG, "JSONException", e);
                }
            }
        }
    }

    /**
     * 获取磁盘消息
     */
    public void getDiskInfo(Handler handler) {
        // Builds the disc query: the command JSON is serialized and Base64-encoded as the
        // Parameter of a separate head object, and both objects are then passed to sendMessage.
        JSONObject josnRequest = new JSONObject();
        JSONObject head = new JSONObject();
        try {
            josnRequest.put("CmdType", "GET_DISC_INF");
            josnRequest.put("SequenceId", Util.createSequenceID());

            head.put("RPCMethod", "Post1");
            head.put("ID", Util.createID());
            head.put("Plugin_Name", "com.huawei.smartgateway.nas");
            head.put("Version", "1.0");
            // The request is turned into UTF-8 bytes before encoding; getBytes declares
            // UnsupportedEncodingException, which is why the second catch exists.
            String parameter = Base64.encode(josnRequest.toString().getBytes("UTF-8"));
            head.put("Parameter", parameter);

        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        } catch (UnsupportedEncodingException e) {
            Logger.error(TAG, "", e);
        }
        sendMessage(handler, josnRequest, head, null, DETECT_DISC);
    }

    /**
     * Makes a new SendLocalMSG for each call, bound to the given handler and this activity, and
     * hands it the request, head and type.
     */
    public void sendMessage(Handler handler, JSONObject josnRequest, JSONObject head, String param, int type) {
        Logger.info(TAG, "sendMessage");
        SendLocalMSG sendMessage = new SendLocalMSG(handler, this);
        sendMessage.sendMessageSync(josnRequest, head, type);
    }

    /**
     * Adapter for horizontalListView; it renders one row per path entry straight from
     * indicatorNameList.
     */
    protected BaseAdapter filePathAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // A null list counts as empty.
            return indicatorNameList == null ? 0
                    : indicatorNameList.size();
        }

        @Override
        public Object getItem(int position) {
            // Items and ids are not exposed; only getView and getCount carry data.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call using the parent's context, and sets the row's text
            // to the path name at that position.
            View retval = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewitem, null);
            TextView title = (TextView) retval.findViewById(R.id.current_content_txt);
            title.setText(indicatorNameList.get(position));
            return retval;
        }
    };
}
