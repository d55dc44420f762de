/*
 * Feedback form where the user enters a description and an email, can attach screenshots and can
 * tick a box to also upload logs. Submitting validates both fields, sends them as query parameters
 * to rest/saveFeedbackInfo, and on a returned feedbackId starts background uploads for the images
 * and, if ticked, the logs, then closes. Selected image paths live in the shared
 * FeedbackImageCache singleton: GridAdapter shows them plus an add cell, and its loader thread
 * saves a compressed copy of each new path into the screenshot directory, moving the cache's max
 * index forward. The cache and the screenshot directory are emptied when the form opens and when
 * it is left through either back control.
 */
package com.huawei.netopen.morefind.systemsetting;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.log.UploadLog;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.utils.FeedbackImageCache;
import com.huawei.netopen.common.utils.FileUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.sc.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedBackActivity extends UIActivity implements View.OnClickListener, View.OnFocusChangeListener {
    /**
     * Type tags handed to UploadAsyncNetworkTask to pick which upload its background step
     * performs.
     */
    private static final String UPLOAD_IMAGES = "UPLOAD_IMAGES";

    private static final String UPLOAD_LOG = "UPLOAD_LOG";

    private static final String TAG = FeedBackActivity.class.getName();

    private Button btnSubmit;

    private EditText etEmail;

    private EditText etIdea;

    private GridAdapter adapter;

    private View topdefaultInclud;

    private ImageView topleftButton;

    private ImageView toprightButton;

    private TextView topcenterTitle;

    private GridView noScrollgridview;

    private Dialog mDialog;

    private CheckBox uploadLogCheckBox;

    private LinearLayout llUploadLog;

    /**
     * initGridView runs before the text fields are set up and removes screenshots left over from
     * an earlier visit.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        topdefaultInclud = findViewById(R.id.feedback_default_includ);
        topleftButton = (ImageView) topdefaultInclud.findViewById(R.id.topdefault_leftbutton);
        toprightButton = (ImageView) topdefaultInclud.findViewById(R.id.topdefault_rightbutton);
        topcenterTitle = (TextView) topdefaultInclud.findViewById(R.id.topdefault_centertitle);
        topcenterTitle.setText(R.string.feedback);

        toprightButton.setVisibility(View.GONE);
        // The header back button discards the selected images and their compressed copies before
        // closing, the same as the hardware back key in onKeyDown.
        topleftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileUtil.deleteDir();
                FeedbackImageCache.getInstance().cleanBimp();
                finish();
            }
        });

        initGridView();
        Intent intent = getIntent();
        etIdea = (EditText) findViewById(R.id.feedback);
        // Feedback text is capped at 512 characters, including any prefilled text.
        etIdea.setFilters(new InputFilter[] { new InputFilter.LengthFilter(512) });
        // The else-if chain runs only when the "from" extra is "bind": type "0" to "3" picks a
        // prefilled description, and any other type leaves the field empty.
        if ("bind".equals(intent.getStringExtra("from")))
            if ("0".equals(intent.getStringExtra("type"))) {
                etIdea.setText(R.string.feedback_mac_not_found);
            } else if ("1".equals(intent.getStringExtra("type"))) {
                etIdea.setText(R.string.feedback_ont_not_registetr);
            } else if ("2".equals(intent.getStringExtra("type"))) {
                etIdea.setText(R.string.feedback_ont_register_fail);
            } else if ("3".equals(intent.getStringExtra("type"))) {
                etIdea.setText(R.string.feedback_message);
            }
        etEmail = (EditText) findViewById(R.id.et_fb_email_);

        // Restores the email stored by an earlier submit attempt that passed validation.
        String emailStr = BaseSharedPreferences.getString("feedBackEmail");

        if (!StringUtils.isEmpty(emailStr)) {
            etEmail.setText(emailStr);
        }

        btnSubmit = (Button) findViewById(R.id.btn_submit);
        llUploadLog = (LinearLayout) findViewById(R.id.ll_upload_log);
        uploadLogCheckBox = (CheckBox) findViewById(R.id.cb_upload_log);
        // Tapping anywhere on the row toggles the checkbox, not only the box itself.
        llUploadLog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean checked = uploadLogCheckBox.isChecked();
                uploadLogCheckBox.setChecked(!checked);
            }
        });
        btnSubmit.setOnClickListener(this);
        etIdea.setOnFocusChangeListener(this);

        etEmail.setOnFocusChangeListener(this);

        toprightButton.setOnClickListener(this);
        TextView goForumTextView = (TextView) findViewById(R.id.tv_go_forum);
        goForumTextView.setOnClickListener(this);

    }

    /**
     * Rejects empty text, and text equal to the R.string.idea placeholder once both are trimmed,
     * with the idea_rule toast; anything else goes to submitOpinions as trimmed text.
     */
    private void save() {

        String attitute = etIdea.getText().toString().trim();
        String singleEmail = etEmail.getText().toString().trim();

        if (StringUtils.isEmpty(attitute)) {
            ToastUtil.show(getApplicationContext(), R.string.idea_rule);

        } else if (getString(R.string.idea).trim().equals(attitute.trim())) {
            ToastUtil.show(getApplicationContext(), R.string.idea_rule);
        } else {
            submitOpinions(attitute, singleEmail);
        }
    }

    private void submitOpinions(String idea, String email) {
        if (StringUtils.isEmpty(email)) {
            ToastUtil.show(this, R.string.feedback_email);
            return;
        }

        if (!StringUtils.isEmpty(email) && !email.matches("(\\w-*\\.*)+@(\\w-?)+(\\.\\w{2,})+")) {
            ToastUtil.show(this, R.string.email_rule);
        } else {
            showWaitingScreen();
            // The email is cached as soon as it passes validation, before the server answers, so
            // it is restored next time even if the submit fails.
            BaseSharedPreferences.setString("feedBackEmail", email);

            final JSONObject submitJsonData = new JSONObject();
            try {
                submitJsonData.put("account", BaseSharedPreferences.getString("account"));
                submitJsonData.put("token", BaseSharedPreferences.getString("token"));
                submitJsonData.put("clientId", BaseSharedPreferences.getString("clientId"));
                if (!StringUtils.isEmpty(email)) {
                    submitJsonData.put("emailAddr", email);
                }
                submitJsonData.put("feedbackContent", idea);
            } catch (JSONException e) {
                Logger.error(TAG, "submitOpinions -JSONException", e);
            }

            // All fields, including the token, go into the query string of a GET request built by
            // RestUtil.getUrl.
            final String urlStr = RestUtil.getUrl("rest/saveFeedbackInfo?", submitJsonData);
            HttpProxy.getInstance().get(new SoftReference<Context>(this), TAG, urlStr, null, new IHWHttp.HttpResponse<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    dismissWaitingScreen();
                    // An empty JSON object is treated as a failed fetch, not as an error code.
                    if (response.length() == 0) {
                        ToastUtil.show(FeedBackActivity.this, R.string.getdatafailed);
                    } else {
                        String errCode = RestUtil.getErrorCode(response);
                        if ("0".equals(errCode)) {
                            // Uploads start and the form closes only when a non-empty feedbackId
                            // comes back; without one the form stays open with the loading dialog
                            // dismissed and no toast.
                            String feedbackId = response.optString("feedbackId", "");
                            if (StringUtils.isEmpty(feedbackId)) {
                                Logger.debug(TAG, "feedbackId is null");
                            } else {
                                uploadImages(feedbackId);
                                // The activity finishes right after starting the tasks; each task
                                // still runs and calls finish again from onPostExecute.
                                if (uploadLogCheckBox.isChecked()) {
                                    uploadLog(feedbackId);
                                    ToastUtil.show(FeedBackActivity.this, R.string.commit_log_files_to_cloud_platform);
                                }
                                finish();

                            }
                        } else {

                            ToastUtil.show(FeedBackActivity.this, ErrorCode.getErrorMsg(errCode));

                        }
                    }
                }

                @Override
                public void onErrorResponse(Exception error) {
                    dismissWaitingScreen();
                    ToastUtil.show(FeedBackActivity.this, R.string.upgrading_timeout);
                    Logger.error(TAG, "submitOpinions respnse error", error);
                }
            });
        }
    }

    /**
     * The loading dialog is created on first use and reused after that; the isShowing check keeps
     * a visible dialog from being shown again.
     */
    private void showWaitingScreen() {
        if (mDialog == null) {
            mDialog = RestUtil.createLoadingDialog(this, this.getString(R.string.loading));
            mDialog.show();
        } else {
            if (!mDialog.isShowing()) {
                mDialog.show();
            }
        }
    }

    private void dismissWaitingScreen() {
        if (mDialog == null || !mDialog.isShowing()) {
            return;
        }
        mDialog.dismiss();
    }

    /**
     * Starts the log upload in the background; the result is shown as a toast in onPostExecute.
     */
    private void uploadLog(String feedbackId) {

        UploadAsyncNetworkTask upTask = new UploadAsyncNetworkTask(feedbackId, UPLOAD_LOG);
        upTask.execute();

    }

    /**
     * 调用图片上传
     */
    private void uploadImages(String feedbackId) {
        // Maps each cached path to its compressed copy: the file name without directory or
        // extension, plus ".JPEG", in the screenshot directory, e.g. "/x/p1.jpg" becomes
        // screenshotPath + "p1.JPEG". The list only decides whether to upload, because the task
        // receives just the feedbackId and the type.
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < FeedbackImageCache.getInstance().getDrr().size(); i++) {
            String imageNamestr = FeedbackImageCache.getInstance().getDrr().get(i)
                    .substring(FeedbackImageCache.getInstance().getDrr().get(i).lastIndexOf("/") + 1, FeedbackImageCache.getInstance().getDrr().get(i).lastIndexOf("."));
            list.add(FileUtil.getScreenshotPath() + imageNamestr + ".JPEG");
        }
        if (!list.isEmpty()) {
            UploadAsyncNetworkTask upTask = new UploadAsyncNetworkTask(feedbackId, UPLOAD_IMAGES);
            upTask.execute();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                save();
                break;
            // Opens the forum page; control then reaches default, which does nothing more.
            case R.id.tv_go_forum:
                goForum();
            default:
                break;
        }

    }

    /**
     * Opens the fixed forum address in a browser with an ACTION_VIEW intent, leaving this form on
     * the back stack.
     */
    private void goForum() {
        String strUtr = "http://forum.example/forum.php?mod=forumdisplay&fid=269";
        Uri uri = Uri.parse(strUtr);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }

    /**
     * Clears the image cache and the screenshot directory first, so every visit starts with no
     * images. Tapping the cell whose index equals the image count (the add cell) opens
     * PicListActivity; any other cell opens PhotoActivity with its index as "ID".
     */
    public void initGridView() {
        FileUtil.deleteDir();
        FeedbackImageCache.getInstance().cleanBimp();
        noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
        noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new GridAdapter(this);
        adapter.update();
        noScrollgridview.setAdapter(adapter);
        noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == FeedbackImageCache.getInstance().getDrr().size()) {
                    Intent intent = new Intent(FeedBackActivity.this, PicListActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(FeedBackActivity.this, PhotoActivity.class);
                    intent.putExtra("ID", position);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Runs when returning from the picker or the preview: update starts the loader for newly added
     * paths and refreshes the grid.
     */
    @Override
    protected void onRestart() {
        adapter.update();
        super.onRestart();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back discards the selected images the same way the header button does, and consumes the
        // key.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            FileUtil.deleteDir();
            FeedbackImageCache.getInstance().cleanBimp();
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Grid of the selected image thumbnails followed by one add cell, which is why getCount
     * returns the image count plus one.
     */
    @SuppressLint("HandlerLeak")
    public class GridAdapter extends BaseAdapter {
        private boolean shape;

        public boolean isShape() {
            return shape;
        }

        public void setShape(boolean shape) {
            this.shape = shape;
        }

        private LayoutInflater inflater; // 视图容器

        private int selectedPosition = -1;// 选中的位置

        public GridAdapter(Context cxt) {
            inflater = LayoutInflater.from(cxt);
        }

        public void update() {
            loading();
        }

        @Override
        public int getCount() {
            return (FeedbackImageCache.getInstance().getDrr().size() + 1);
        }

        @Override
        public Object getItem(int position) {

            return null;
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);

                holder.ivDeleteItem = (ImageView) convertView.findViewById(R.id.iv_deleteItem);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.image.setVisibility(View.VISIBLE);
            // The cell after the last image is the add cell without a delete icon; when five
            // images are present, position 5, its icon is hidden.
            if (position == FeedbackImageCache.getInstance().getDrr().size()) {
                holder.image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_focused));
                holder.ivDeleteItem.setVisibility(View.GONE);
                if (position == 5) {
                    holder.image.setVisibility(View.GONE);
                }
            } else {
                // Each bind decodes a resized bitmap from the original path on the UI thread.
                holder.image.setImageBitmap(FeedbackImageCache.revitionImageSize(FeedbackImageCache.getInstance().getDrr().get(position)));
                holder.ivDeleteItem.setVisibility(View.VISIBLE);
                holder.ivDeleteItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Deleting removes the compressed .JPEG copy first. Then, under the cache
                        // lock, it removes the path and sets max to the new list size, which marks
                        // every remaining entry as already processed for the loader.
                        String drrString = FeedbackImageCache.getInstance().getDrr().get(position);
                        String newStr = drrString.substring(drrString.lastIndexOf("/") + 1, drrString.lastIndexOf("."));
                        FileUtil.deleteFile(FileUtil.getScreenshotPath() + newStr + ".JPEG");

                        synchronized (FeedbackImageCache.getInstance()) {
                            FeedbackImageCache.getInstance().getDrr().remove(position);
                            FeedbackImageCache.getInstance().setMax(FeedbackImageCache.getInstance().getDrr().size());
                        }
                        notifyDataSetChanged();

                    }
                });
            }

            return convertView;
        }

        public class ViewHolder {
            public ImageView image;

            public ImageView ivDeleteItem;

        }

        /**
         * Background loop starting at getMax(): it reads the path at max under the cache lock,
         * compresses and saves it outside the lock, and then advances max only if max and the list
         * did not change in the meantime. For example, with three paths and max 1 it processes
         * indexes 1 and 2 and stops at 3. Each step, and the final stop, posts message 1 to
         * refresh the grid.
         */
        public void loading() {
            new Thread(new Runnable() {
                public void run() {
                    while (true) {
                        String path = null;
                        int index;
                        synchronized (FeedbackImageCache.getInstance()) {
                            index = FeedbackImageCache.getInstance().getMax();
                            if (index < FeedbackImageCache.getInstance().getDrr().size()) {
                                path = FeedbackImageCache.getInstance().getDrr().get(index);
                            }
                        }
                        if (path != null) {
                            Bitmap bm = FeedbackImageCache.revitionImageSize(path);
                            String newStr = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
                            if (bm != null) {
                                // The copy is saved under the bare file name; if decoding returns
                                // null nothing is saved, but max still advances, so that path is
                                // not retried.
                                FileUtil.saveBitmap(bm, "" + newStr);
                            }

                            synchronized (FeedbackImageCache.getInstance()) {
                                if (FeedbackImageCache.getInstance().getMax() == index
                                        && index < FeedbackImageCache.getInstance().getDrr().size()) {
                                    FeedbackImageCache.getInstance().setMax(index + 1);
                                }
                            }
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                        } else {
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                            break;
                        }
                    }
                }
            }).start();
        }

        /**
         * Created when the adapter is built in onCreate, so the refresh messages from the loader
         * thread are handled on the UI thread; they refresh the activity's adapter field.
         */
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    adapter.notifyDataSetChanged();
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Performs one UploadLog call off the UI thread; any arguments given to execute are ignored.
     */
    public class UploadAsyncNetworkTask extends AsyncTask<String, String, String> {

        private String feedbackId;

        private String updateType;

        public UploadAsyncNetworkTask(String feedbackId, String updateType) {
            this.feedbackId = feedbackId;
            this.updateType = updateType;

        }

        @Override
        protected String doInBackground(String... params) {
            UploadLog upload = new UploadLog(FeedBackActivity.this);

            // UPLOAD_LOG is compared by reference, which matches because uploadLog passes this
            // same constant; UPLOAD_IMAGES is compared with equals, and any other type returns "",
            // which counts as a failure.
            return UPLOAD_LOG == updateType ? upload.doUpload(feedbackId) : UPLOAD_IMAGES.equals(updateType) ? upload.doUploadImags(feedbackId) : "";
        }

        /**
         * Result "0" shows the success toast and anything else the failure toast; either way the
         * dialog is dismissed and the activity finishes.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dismissWaitingScreen();
            if ("0".equals(result)) {
                ToastUtil.show(getApplicationContext(), R.string.upload_successful);
            } else {
                ToastUtil.show(getApplicationContext(), R.string.upload_failure_or_timeout);
            }
            finish();
        }
    }
}
