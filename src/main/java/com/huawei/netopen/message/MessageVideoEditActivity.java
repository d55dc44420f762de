/*
 * Shows the videos of one message in a three-column grid and lets the user select and delete some
 * of them. Deletion goes one of two ways. When Util.isScWoVersion holds, one batch request goes
 * through WoConnector, and its outcome comes back through mHandle to callBack. Otherwise, one
 * cloud-storage delete is sent per file, each with its own listener. Both ways delete the cached
 * files, strip the deleted URLs from the model's content, save the model through MessageDao and
 * rebuild the adapter. On leaving, the updated model and msgPosition are returned to the caller,
 * but only if something was deleted.
 */
package com.huawei.netopen.message;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.adapter.GridMessageAdapter;
import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.dao.ConnectorFactory;
import com.huawei.netopen.common.dao.MessageDao;
import com.huawei.netopen.common.dao.WoConnector;
import com.huawei.netopen.common.entity.MessageModel;
import com.huawei.netopen.common.utils.FileCache;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.view.AppBasicDialog;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.smarthome.interfaces.storage.IStorageService;
import com.huawei.netopen.smarthome.interfaces.storage.StorageResponse;
import com.huawei.netopen.smarthome.interfaces.storage.impl.StorageServiceManager;
import com.huawei.netopen.smarthome.interfaces.storage.pojo.CloudStoragePojo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * <视频编辑界面>
 */
public class MessageVideoEditActivity extends UIActivity implements View.OnClickListener,
    BaseHandler.BaseHandlerCallBack, MsgOperateListener {
    
    /**
     * Built from the model. Item i of its data list must line up with index i of the URL lists
     * that deleteCheckedMsg reads from the model's content.
     */
    private GridMessageAdapter mAdapter;
    
    private TextView edit;
    
    private TextView delete;
    
    private TextView leftText;
    
    /**
     * Counts down on each successful per-file response. The success toast shows only when it
     * reaches zero, so if one of three deletes fails it stops at 1 and no success toast appears.
     */
    private int deleteCount;
    
    /**
     * Counts down on every per-file response, success or failure.
     */
    private int pendingCount;
    
    private MessageModel model;
    
    private BaseHandler<BaseHandler.BaseHandlerCallBack> mHandle;
    
    /**
     * Set by any deletion here or by a RESULT_OK return from ManyMediaActivity. beforeFinish
     * returns a result only when this is true.
     */
    private boolean hasDelete;
    
    private int msgPosition;
    
    /**
     * Filled by deleteCheckedMsg. Its entries pair index by index with thumebFileNames, and
     * deleteSucess reads both lists after the batch request answers.
     */
    private List<String> fileNames;
    
    private List<String> thumebFileNames;
    
    private View back;
    
    private Dialog mDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_video_edit);
        // Routes messages to callBack. It is handed to WoConnector so the batch delete can report
        // back.
        mHandle = new BaseHandler<BaseHandler.BaseHandlerCallBack>(this);
        initView();
    }
    
    private void initView() {
        View topDefault = findViewById(R.id.top_msg_video_edit);
        TextView title = (TextView) topDefault.findViewById(R.id.topdefault_centertitle);
        back = topDefault.findViewById(R.id.topdefault_leftbutton);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        leftText = (TextView) topDefault.findViewById(R.id.topdefault_lefttext);
        // The left text becomes the select-all toggle, which is visible only in edit mode.
        leftText.setText(R.string.all_choose);
        leftText.setVisibility(View.GONE);
        leftText.setOnClickListener(this);
        delete = (TextView) findViewById(R.id.tv_msg_video_edit_delete);
        // The label carries the selected count in parentheses, starting at zero. onCheckedNum
        // updates it.
        delete.setText(getResources().getString(R.string.delete_button_text) + "(0)");
        delete.setOnClickListener(this);
        edit = (TextView) topDefault.findViewById(R.id.topdefault_righttext);
        edit.setVisibility(View.VISIBLE);
        edit.setText(R.string.control_etidor);
        edit.setOnClickListener(this);
        Intent intent = getIntent();
        if (intent != null) {
            // Defaults to -1 when the caller sends no position. The value is only passed back to
            // the caller and to ManyMediaActivity.
            msgPosition = intent.getIntExtra("msgPosition", -1);
            model = (MessageModel) intent.getParcelableExtra("model");
            title.setText(model.getCategoryName());
            GridView videoLv = (GridView) findViewById(R.id.gv_msg_video_edit);
            videoLv.setNumColumns(3);
            mAdapter = new GridMessageAdapter(model);
            mAdapter.setHaveMore(false);
            mAdapter.setMsgOperateListener(this);
            videoLv.setAdapter(mAdapter);
            // The adapter must hold at least one item here, because the first item's URL supplies
            // the directory shown below the grid.
            String url = mAdapter.getData().get(0).getUrl();
            if (!StringUtils.isEmpty(url)) {
                TextView address = (TextView) findViewById(R.id.tv_msg_video_address);
                // Shows everything before the last slash. For example, "a/b/c.mp4" gives index 3
                // and shows "a/b". With no slash (index -1), or a slash only at position 0, just
                // the first character is shown.
                int index = url.lastIndexOf("/");
                address.setText(getResources().getString(R.string.msg_video_address_tip)
                    + url.substring(0, index > 0 ? index : 1));
            }
            // Tapping an item opens ManyMediaActivity with request code 0. Its result arrives in
            // onActivityResult.
            videoLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(MessageVideoEditActivity.this, ManyMediaActivity.class);
                    intent.putExtra("isFromEdit", true);
                    intent.putExtra("model", model);
                    intent.putExtra("position", position);
                    intent.putExtra("msgPosition", msgPosition);
                    startActivityForResult(intent, 0);
                }
            });
        }
        
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_msg_video_edit_delete:
                if (mAdapter == null) {
                    break;
                }
                // A non-positive count from compute() shows a toast and skips the confirmation
                // dialog.
                if (mAdapter.compute() <= 0) {
                    ToastUtil.show(BaseApplication.getInstance(), R.string.please_check_need_delete_msg);
                    break;
                }
                showDeleteDialog();
                break;
            case R.id.topdefault_leftbutton:
                // beforeFinish must run before finish so the result is set while the activity is
                // still open.
                beforeFinish();
                finish();
                break;
            case R.id.topdefault_righttext:
                if (mAdapter == null) {
                    break;
                }
                // Toggles edit mode. Every view below follows the new state: the back button is
                // hidden and the select-all text shown while editing, and the delete counter
                // resets to zero either way.
                mAdapter.setEdit(!mAdapter.isEdit());
                edit.setText(mAdapter.isEdit() ? R.string.cancel : R.string.control_etidor);
                delete.setText(getResources().getString(R.string.delete_button_text) + "(0)");
                delete.setVisibility(mAdapter.isEdit() ? View.VISIBLE : View.GONE);
                back.setVisibility(mAdapter.isEdit() ? View.GONE : View.VISIBLE);
                leftText.setVisibility(mAdapter.isEdit() ? View.VISIBLE : View.GONE);
                if (mAdapter.isEdit()) {
                    leftText.setText(R.string.all_choose);
                }
                break;
            case R.id.topdefault_lefttext:
                if (mAdapter == null) {
                    break;
                }
                // The label is chosen from the state before the toggle. If all items are checked,
                // the label returns to the select-all text and check-all is then turned off.
                leftText.setText(mAdapter.isCheckAll() ? R.string.all_choose : R.string.all_not_choose);
                mAdapter.setCheckAll(!mAdapter.isCheckAll());
                break;
            default:
                break;
        }
    }
    
    /**
     * Builds a non-cancelable confirmation dialog. Confirming passes the adapter's whole data list
     * to deleteCheckedMsg, which picks out the checked items itself.
     */
    private void showDeleteDialog() {
        AppBasicDialog.Builder builder = new AppBasicDialog.Builder(this, false);
        builder.setTitle(R.string.speedup_dialog_title);
        builder.setMessage(R.string.confirm_delete_message);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteCheckedMsg(mAdapter.getData());
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AppBasicDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }
    
    protected void deleteCheckedMsg(List<VideoMessageModel> data) {
        showLoading();
        // Both URL lists are taken from the model's content, the first called with 100 and the
        // second with 200. Each is indexed in step with the adapter data.
        List<String> thumbUrls = MessageDao.getInstance().getImgUrls(model.getContent(), 100);
        List<String> fileUrls = MessageDao.getInstance().getImgUrls(model.getContent(), 200);
        thumebFileNames = new ArrayList<String>();
        fileNames = new ArrayList<String>();
        // Keeps the URLs of the checked items only, preserving their order, so the two name lists
        // stay paired by index.
        for (int i = 0; i < data.size(); i++) {
            VideoMessageModel videoMessageModel = data.get(i);
            if (videoMessageModel.isChecked()) {
                thumebFileNames.add(thumbUrls.get(i));
                fileNames.add(fileUrls.get(i));
            }
        }
        // Sends one batch request for all selected files. Its success or failure arrives later as
        // message 9 or 10 in callBack.
        if (Util.isScWoVersion(this)) {
            ((WoConnector) ConnectorFactory.createConnector(5003)).deleteByFileName(mHandle,
                BaseApplication.getInstance(),
                fileNames);
        } else {
            // Each file gets its own delete request, so the counters start at the number of
            // selected files.
            deleteCount = fileNames.size();
            pendingCount = fileNames.size();
            for (int i = 0; i < fileNames.size(); i++) {
                final String url = fileNames.get(i);
                final String thumbName = thumebFileNames.get(i);
                // A new service and listener are created per file. Each listener captures its own
                // url and thumbName.
                StorageServiceManager storageServiceManager = new StorageServiceManager();
                IStorageService iStorageService = storageServiceManager.getStorageService(this,
                    IStorageService.StorageType.CLOUD_APP,
                    new StorageResponse.Listener<CloudStoragePojo>() {
                        
                        @Override
                        public void onResponse(CloudStoragePojo response) {
                            // Only an error code of "0" counts as success. A null response counts
                            // as failure.
                            if (response != null && "0".equals(response.getErrorCode())) {
                                FileCache fileCache = new FileCache(BaseApplication.getInstance());
                                String filePath = url;
                                // The cached full file is looked up by its URL, with "full"
                                // appended when isScWoVersion holds. Cached files are deleted only
                                // if they exist and are non-empty.
                                if (Util.isScWoVersion(BaseApplication.getInstance())) {
                                    filePath = filePath + "full";
                                }
                                File file = fileCache.getFile(filePath);
                                if (file.exists() && file.length() > 0) {
                                    file.delete();
                                }
                                File thumbFile = fileCache.getFile(thumbName);
                                if (thumbFile.exists() && thumbFile.length() > 0) {
                                    thumbFile.delete();
                                }
                                // Each successful response edits the model's current content, so
                                // removals build up across responses in whatever order they
                                // arrive.
                                String content = model.getContent();
                                // Strips the first occurrence of each URL from the content string
                                // so the adapter rebuilds without the deleted item. The URLs are
                                // matched literally, not as regular expressions.
                                content = content.replaceFirst(Pattern.quote(url), "");
                                content = content.replaceFirst(Pattern.quote(thumbName), "");
                                model.setContent(content);
                                // The model is saved and the grid rebuilt after each successful
                                // file, not once at the end.
                                MessageDao.getInstance().updateMsgByModel(model);
                                mAdapter.setData(model);
                                mAdapter.setHaveMore(false);
                                mAdapter.notifyDataSetChanged();
                                hasDelete = true;
                                deleteCount--;
                                if (deleteCount == 0) {
                                    ToastUtil.show(BaseApplication.getInstance(), getString(R.string.delete_success));
                                }
                            } else {
                                // Each failed file shows its own toast and leaves the model's
                                // content unchanged for that file.
                                ToastUtil.show(BaseApplication.getInstance(), getString(R.string.delete_failed));
                            }
                            // Wrap-up is triggered once every file has answered, whether
                            // it succeeded or not, not by deleteCount reaching zero. This is the
                            // only place the loading dialog is dismissed.
                            if (--pendingCount == 0) {
                                dismissLoading();
                                reset();
                            }
                        }
                    });
                // Starts the request. The listener above runs when the answer arrives.
                iStorageService.deleteFile(url);
            }
        }
        
    }
    
    /**
     * The loading dialog is created once and reused on later deletions.
     */
    private void showLoading() {
        if (mDialog == null) {
            mDialog = RestUtil.createLoadingDialog(this, getString(R.string.loading));
            mDialog.setCanceledOnTouchOutside(false);
        }
        mDialog.show();
    }
    
    private void dismissLoading() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
    
    /**
     * The request code is not checked. Any RESULT_OK that carries data replaces the model
     * wholesale, and if the new model has no items left, the activity closes and returns it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            if (data == null) {
                return;
            }
            hasDelete = true;
            model = (MessageModel) data.getParcelableExtra("model");
            mAdapter.setData(model);
            mAdapter.setHaveMore(false);
            mAdapter.notifyDataSetChanged();
            if (mAdapter.getData().isEmpty()) {
                beforeFinish();
                finish();
            }
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key behaves like the top-left button, so the result is set before
        // closing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            beforeFinish();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * When nothing was deleted, no result is set and the caller receives Android's default
     * RESULT_CANCELED.
     */
    private void beforeFinish() {
        if (hasDelete) {
            Intent intent = new Intent();
            intent.putExtra("model", model);
            intent.putExtra("msgPosition", msgPosition);
            setResult(RESULT_OK, intent);
        }
    }
    
    @Override
    public void callBack(Message msg) {
        // Only the batch delete path reports here. Message 9 leads to deleteSucess and message 10
        // to deleteFail.
        switch (msg.what) {
            case 9:
                deleteSucess();
                break;
            case 10:
                deleteFail();
                break;
            default:
                break;
        }
        
    }
    
    /**
     * Applies the whole batch at once, using the name lists deleteCheckedMsg built, so it must
     * only follow that call. It deletes each pair of cached files, strips both URLs from the
     * content, then saves and refreshes once.
     */
    private void deleteSucess() {
        FileCache fileCache = new FileCache(BaseApplication.getInstance());
        String content = model.getContent();
        for (int i = 0; i < fileNames.size(); i++) {
            String filePath = fileNames.get(i);
            if (Util.isScWoVersion(BaseApplication.getInstance())) {
                filePath = filePath + "full";
            }
            File file = fileCache.getFile(filePath);
            if (file.exists() && file.length() > 0) {
                file.delete();
            }
            File thumbFile = fileCache.getFile(thumebFileNames.get(i));
            if (thumbFile.exists() && thumbFile.length() > 0) {
                thumbFile.delete();
            }
            content = content.replaceFirst(Pattern.quote(fileNames.get(i)), "");
            content = content.replaceFirst(Pattern.quote(thumebFileNames.get(i)), "");
        }
        model.setContent(content);
        MessageDao.getInstance().updateMsgByModel(model);
        mAdapter.setData(model);
        mAdapter.setHaveMore(false);
        mAdapter.notifyDataSetChanged();
        hasDelete = true;
        ToastUtil.show(BaseApplication.getInstance(), getString(R.string.delete_success));
        dismissLoading();
        reset();
    }
    
    /**
     * Leaves the model and cached files untouched. It only reports the failure and leaves edit
     * mode.
     */
    private void deleteFail() {
        ToastUtil.show(BaseApplication.getInstance(), getString(R.string.delete_failed));
        dismissLoading();
        reset();
    }
    
    @Override
    public void onLongClick(int position) {
    }
    
    @Override
    public void onCheckedNum(int num) {
        // Called by the adapter with the number of checked items, which replaces the count in the
        // delete label.
        delete.setText(getResources().getString(R.string.delete_button_text) + "(" + num + ")");
    }
    
    /**
     * Returns the toolbar to its non-edit state. It is skipped if the adapter was never created.
     */
    private void reset() {
        if (mAdapter != null) {
            mAdapter.setEdit(false);
            edit.setText(R.string.control_etidor);
            delete.setText(getResources().getString(R.string.delete_button_text) + "(0)");
            delete.setVisibility(View.GONE);
            back.setVisibility(View.VISIBLE);
            leftText.setVisibility(View.GONE);
        }
        
    }
    
}
