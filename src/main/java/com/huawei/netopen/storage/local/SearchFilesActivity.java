/*
 * Activity that runs a file search from the text box, shows the results in a list through the
 * inner SaveAdapter, and lets the user select rows to download, move, rename or delete them.
 * Selection lives in two places: the adapter's posTags ("N"/"Y" per position, driving the row
 * check boxes) and the activity's dataMap (position to Boolean, read by the action methods), while
 * selectItem counts selected rows and switches rows between browse and select mode. Tapping a
 * row's small button builds and opens a header popup (count, cancel, select all) and a footer
 * popup (move, rename, delete, download), whose clicks route through onClick. Handler messages
 * arrive in callBack, which reports the outcome and reruns the search. initData must have
 * installed a result list and adapter before any selection action, because those methods walk
 * listItem and unbox dataMap entries.
 */
package com.huawei.netopen.storage.local;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.PaintDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.entity.OntFileItem;
import com.huawei.netopen.common.entity.task.ECloudFileInfo;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.DismissDialog;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.utils.FileUtil;
import com.huawei.netopen.common.utils.ImageTools;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.utils.ThreadUtils;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.view.AppBasicDialog;
import com.huawei.netopen.common.view.EditTextWithClear;
import com.huawei.netopen.sc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@SuppressLint("DefaultLocale")
public class SearchFilesActivity extends UIActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
    BaseHandler.BaseHandlerCallBack {
    private static final String TAG = SearchFilesActivity.class.getName();

    /**
     * Created in onCreate with this activity as its callback target, which is the role
     * callBack(Message) fills.
     */
    private BaseHandler<BaseHandler.BaseHandlerCallBack> mhandler;

    private EditTextWithClear edit;

    private ImageView searchFile;

    private ListView searchDataList;

    private SaveAdapter mAdapter;

    /**
     * Current search results; null until initData assigns it, so the footer actions and
     * onItemClick rely on a result list having been loaded first.
     */
    private List<OntFileItem> listItem;

    private PopupWindow headerPop;

    private PopupWindow footPop;

    private View headerPopview;

    private View footPopview;

    private TextView headerCancle;

    private TextView headerSelectAll;

    private TextView headSelectNum;

    private LinearLayout moveBtn;

	private LinearLayout renameBtn;

    private LinearLayout downloadBtn;

    private LinearLayout deleteBtn;

    private ImageView renameImage;

    private ImageView goback;

    /**
     * Count of selected rows, shared with SaveAdapter. Zero means browse mode, where rows show
     * smallRadioBtn. Above zero, rows show chooseRadioBtn, and above one the rename button is
     * hidden.
     */
    private int selectItem = 0;

    /**
     * Raised by callBack case 3 right after holderOn opens the loading dialog, so that initData
     * knows it must dismiss mDialog.
     */
    private boolean holderOnState = false;

    /**
     * Selection flags by list position. The SaveAdapter constructor seeds one false entry per row,
     * and the action loops unbox dataMap.get(i), so every position below listItem.size() needs an
     * entry before they run.
     */
    private Map<Integer, Boolean> dataMap;

    private boolean responseFlag = true;

    /**
     * Loading dialog shared by downLoadConfClick, holderOn and initData; callBack case 0 dismisses
     * it.
     */
    private Dialog mDialog;

    /**
     * Kept as a field so the positive-button listener in modify can read the entered name through
     * mdialog.getEditValue().
     */
    private AppBasicDialog.Builder mdialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_files);
        mhandler = new BaseHandler<>(this);
        init();
    }

    @SuppressLint("UseSparseArrays")
    private void init() {
        edit = (EditTextWithClear) findViewById(R.id.search_content);
        goback = (ImageView) findViewById(R.id.search_goback);
        goback.setOnClickListener(this);
        searchFile = (ImageView) findViewById(R.id.search_search);
        searchFile.setOnClickListener(this);
        searchDataList = (ListView) findViewById(R.id.search_list);
        startThread();
        dataMap = new HashMap<Integer, Boolean>();
    }

	public void startThread() {

	}

	private void getDataFromTYY(final String name) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
            }
        });
	}

    /**
     * Builds one ECloudFileInfo per selected row. A row with a fileId is a file and carries its
     * id, name and, when the size string is non-empty, its total size; any other row is taken as a
     * folder and gets only its folder id through the one-argument constructor.
     */
    public void downnLoadOntFile() {
        List<ECloudFileInfo> eCloudFileList = new ArrayList<ECloudFileInfo>();
        for (int i = 0; i < listItem.size(); i++) {
            if (dataMap.get(i)) {
                if (listItem.get(i).getFileId() != null) {
                    long filenum = 0L;
                    ECloudFileInfo fileobj = new ECloudFileInfo(filenum, null, filenum, null);
                    fileobj.setFileId(Long.valueOf(listItem.get(i)
                        .getFileId()));
                    fileobj.setBitmapPath(null);
                    fileobj.setFileName(listItem.get(i).getInfo());
                    // An empty size string leaves the total size at the 0 passed to the
                    // constructor.
                    if (!Util.isEmpty(listItem.get(i).getFileSize())) {
                        fileobj.setFileTotalSize(Long.valueOf(listItem.get(i).getFileSize()));
                    }
                    eCloudFileList.add(fileobj);
                } else {
                    ECloudFileInfo fileobj = new ECloudFileInfo(
                        Long.valueOf(listItem.get(i).getFolderId()).longValue());
                    eCloudFileList.add(fileobj);
                }
            }
        }
        new HashSet<String>().add("download");
        // An empty directory path is treated as a missing SD card; downLoadConfClick repeats the
        // same check to decide whether to show the loading dialog.
        String downloadForlder = FileUtil.createSDCardDir("linkhomeDownload");
        if (Util.isEmpty(downloadForlder)) {
            Toast.makeText(SearchFilesActivity.this,
                R.string.sd_card_no_exist, Toast.LENGTH_SHORT).show();
        }
    }

    public void move(final Long id) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Splits the selected rows by folderId presence (the download path tests fileId instead) and
     * then issues at most two batch calls, folders first with state true, then files with state
     * false. A batch is sent only when its list is non-empty.
     */
    public void delete() {
        List<Long> fileIds = new ArrayList<Long>();
        List<Long> folderIds = new ArrayList<Long>();
        boolean fileState = false;
        boolean folderState = false;
        for (int i = 0; i < listItem.size(); i++) {
            if (dataMap.get(i)) {
                if (listItem.get(i).getFolderId() != null) {
                    folderIds.add(Long.valueOf(listItem.get(i)
                        .getFolderId()));
                    folderState = true;
                } else {
                    fileIds.add(Long.valueOf(listItem.get(i).getFileId()));
                    fileState = true;
                }
            }
        }
        if (folderState) {
            delete(folderIds, true);
        }
        if (fileState) {
            delete(fileIds, false);
        }
    }

    /**
     * state selects the batch kind: true for folder ids, false for file ids, as passed by
     * delete().
     */
    public void delete(final List<Long> list, final boolean state) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Single dispatcher for the search bar, the header popup and the footer popup; footer actions
     * call quitPop first, which resets posTags and selectItem but leaves dataMap, so the selection
     * is still readable below.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Sums the sizes of selected rows that have a fileId. Folders, empty sizes and unparsable
        // sizes add nothing. Example: selected files sized "100" and "abc" give 100 and open the
        // confirm dialog; only folders selected gives 0 and shows the select-file toast.
        case R.id.foot_download:
            quitPop();
            long size = 0;
            for (int i = 0; i < listItem.size(); i++) {
                if (dataMap.get(i)) {
                    String fileSize = listItem.get(i).getFileSize();
                    if (listItem.get(i).getFileId() != null) {
                        if (!Util.isEmpty(fileSize)) {
                            try {
                                size += Long.valueOf(fileSize);
                            } catch (NumberFormatException nfe) {
                                Logger.error(TAG, "fomat file size err");
                            }
                        }
                    }
                }
            }
            if (size == 0L) {
                Toast.makeText(SearchFilesActivity.this,
                    getString(R.string.select_file), Toast.LENGTH_SHORT).show();
            } else {
                showConfimDlg(SearchFilesActivity.this, size,
                    false);
            }
            break;
        case R.id.foot_move:
            quitPop();
            // The destination picker is opened for a result under request code 2, with a null
            // title in the bundle and the move-space string as its heading.
            Intent intent = new Intent();
            intent.setClass(SearchFilesActivity.this,
                NewFileActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("title", null);
            intent.putExtra("info", bundle);
            intent.putExtra("titleName",
                getResources().getString(R.string.select_move_space));
            startActivityForResult(intent, 2);
            break;
        case R.id.foot_rename:
            quitPop();
            rename();
            break;
        case R.id.foot_delete:
            quitPop();
            delete();
            break;
        // Clears both selection maps, sets the count back to 0 and hides both popups.
        case R.id.select_cancle:
            cancelAll();
            headerPop.dismiss();
            footPop.dismiss();
            break;
        case R.id.select_all:
            selectAll();
            break;
        case R.id.search_goback:
            finish();
            break;
        case R.id.search_search:
            searchFiles();
            break;
        default:
            break;
        }
    }

    @Override
    protected void downLoadConfClick() {
        downnLoadOntFile();
        if (Util.isEmpty(FileUtil.createSDCardDir("linkhomeDownload"))) {
            return;
        }
        mDialog = RestUtil.createLoadingDialog(this, getString(R.string.loading));
        mDialog.show();
        mDialog.setCanceledOnTouchOutside(false);
    }

    private void searchFiles() {
        String name = edit.getText();
        // responseFlag blocks a new search while one is in progress. initData sets it back to true
        // when the response arrives.
        if (responseFlag) {
            responseFlag = false;
            getDataFromTYY(name);
        }
    }

    /**
     * Replaces listItem with the query result, closes the loading dialog if callBack case 3 opened
     * it, and installs a fresh SaveAdapter, whose constructor resets selectItem and seeds dataMap
     * false for the new positions. Both branches end the same way; an empty result also shows the
     * not-found toast.
     */
    private void initData() {
        listItem = qurie();
        Logger.debug("search data length", "" + listItem.size());
        if (holderOnState) {
            holderOnState = false;
            mDialog.dismiss();
        }
        if (listItem.isEmpty()) {
            Toast.makeText(SearchFilesActivity.this, R.string.notfind,
                Toast.LENGTH_SHORT).show();
            mAdapter = new SaveAdapter(SearchFilesActivity.this, listItem);
            searchDataList.setAdapter(mAdapter);
            responseFlag = true;
        } else {
            mAdapter = new SaveAdapter(SearchFilesActivity.this, listItem);
            searchDataList.setAdapter(mAdapter);
            responseFlag = true;
        }
    }

    public List<OntFileItem> qurie() {
        return new ArrayList<OntFileItem>();
    }

    /**
     * Inflates the header popup content: cancel and select-all both route to onClick, and
     * selected_num shows selectItem.
     */
    public void initHeaderPopwindowView() {
        headerPopview = LayoutInflater.from(SearchFilesActivity.this).inflate(
            R.layout.popupwindow_selectheader, null);
        headerCancle = (TextView) headerPopview
            .findViewById(R.id.select_cancle);
        headerCancle.setOnClickListener(this);
        headerSelectAll = (TextView) headerPopview
            .findViewById(R.id.select_all);
        headerSelectAll.setOnClickListener(this);
        headSelectNum = (TextView) headerPopview.findViewById(R.id.selected_num);
    }

    /**
     * The popup is neither focusable nor outside-touchable, so taps outside it are not used to
     * dismiss it.
     */
    private void initHeaderPopwindow() {
        initHeaderPopwindowView();
        headerPop = new PopupWindow(headerPopview, ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        headerPop.setFocusable(false);
        headerPop.setOutsideTouchable(false);
        headerPop.update();
        headerPop.setTouchInterceptor(null);
        headerPop.setBackgroundDrawable(new PaintDrawable());
        headerPopview.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back closes both popups and clears dataMap; posTags and selectItem are left
                // unchanged. Returning false lets the key event continue to default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    headerPop.dismiss();
                    footPop.dismiss();
                    quitAll();
                }
                return false;
            }
        });
    }

    /**
     * Toggles the header popup; it is placed at the top, offset by the
     * familysave_headerpop_margint dimension in pixels. The row click only calls this when the
     * popup is hidden, so there it only opens.
     */
    private void showHeaderPopupWindow() {
        if (!headerPop.isShowing()) {
            headerPop.showAtLocation(headerPopview, Gravity.TOP, 0,
                dip(R.dimen.familysave_headerpop_margint));
        } else {
            headerPop.dismiss();
        }
    }

    private void showFooterPopupWindow() {
        if (!footPop.isShowing()) {
            footPop.showAtLocation(footPopview, Gravity.BOTTOM, 0, 0);

        } else {
            footPop.dismiss();
        }
    }

    /**
     * Inflates the footer popup content and routes move, rename, delete and download to onClick;
     * renameImage is kept so the row click can grey it when more than one row is selected.
     */
    public void initFooterPopwindowView() {
        footPopview = LayoutInflater.from(SearchFilesActivity.this).inflate(
            R.layout.popupwindow_data_operate, null);
        moveBtn = (LinearLayout) footPopview.findViewById(R.id.foot_move);
        moveBtn.setClickable(true);
        moveBtn.setOnClickListener(this);
        renameBtn = (LinearLayout) footPopview.findViewById(R.id.foot_rename);
        renameBtn.setClickable(true);
        renameBtn.setOnClickListener(this);
        deleteBtn = (LinearLayout) footPopview.findViewById(R.id.foot_delete);
        deleteBtn.setClickable(true);
        deleteBtn.setOnClickListener(this);
        downloadBtn = (LinearLayout) footPopview
            .findViewById(R.id.foot_download);
        downloadBtn.setClickable(true);
        downloadBtn.setOnClickListener(this);
        renameImage = (ImageView) footPopview.findViewById(R.id.rename_img);
    }

    /**
     * Reads headerPop, so initHeaderPopwindow must run first, which is the order the small-button
     * click in getView uses.
     */
    private void initFooterPopwindow() {
        initFooterPopwindowView();
        footPop = new PopupWindow(footPopview, ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        footPop.setFocusable(false);
        footPop.setOutsideTouchable(false);
        footPop.update();
        headerPop.setTouchInterceptor(null);
        footPop.setBackgroundDrawable(new PaintDrawable());
    }

    @SuppressLint("DefaultLocale")
    public boolean ifContainsVedio(String path) {
        String[] vidiopatten = {".rm", ".rmvb", ".mpeg1－4", ".mov", ".mtv", ".dat", ".wmv", ".avi",
            ".3gp", ".amv", ".dmv"};
        boolean contains = false;
        for (int i = 0; i < vidiopatten.length; i++) {
            if (path.toLowerCase(Locale.US).endsWith(vidiopatten[i])) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Video detection uses the row's display text from getInfo, and the id is parsed with
        // Long.valueOf, so a video row needs a numeric fileId.
        if (ifContainsVedio(listItem.get(position).getInfo())) {
            List<Long> vId = new ArrayList<Long>();
            vId.add(Long.valueOf(listItem.get(position).getFileId()));
        }
    }

    /**
     * Binds OntFileItem rows and keeps posTags keyed by String.valueOf(position). It writes the
     * outer dataMap and selectItem too, but the two maps are updated separately, so any caller
     * that changes one decides whether to change the other.
     */
    class SaveAdapter extends BaseAdapter {

        private Context context;

        private List<OntFileItem> fileList;

        private Map<String, String> posTags = new HashMap<String, String>();

        // "N" = not selected, "Y" = selected
        private String[] isChecked = {"N", "Y"};

        private LayoutInflater inflater;

        private Bitmap[] bitmaps;

        /**
         * Besides storing the list, this resets the activity's selectItem to 0 through
         * clearPosTags(true) and seeds dataMap false for positions 0 to list.size()-1; entries
         * from an earlier, longer list stay in dataMap.
         */
        public SaveAdapter(Context context, List<OntFileItem> list) {
            super();
            this.context = context;
            this.fileList = list;
            this.setBitmaps(new Bitmap[list.size()]);
            new ArrayList<ImageView>();
            inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            clearPosTags(true);

            for (int i = 0; i < list.size(); i++) {

                dataMap.put(i, false);
            }
        }

        public List<OntFileItem> getItemList() {
            return fileList;
        }

        public void setItemList(List<OntFileItem> itemList) {
            this.fileList = itemList;
        }

        /**
         * true marks every row "N" with a count of 0, false marks every row "Y" with a count of
         * getCount(). Example: with 5 rows, clearPosTags(false) gives selectItem 5. dataMap is not
         * touched here.
         */
        public void clearPosTags(boolean ifClear) {
            String state = "";
            if (ifClear) {
                state = isChecked[0];
            } else {
                state = isChecked[1];
            }
            selectItem = (ifClear ? 0 : getCount());
            for (int i = 0; i < fileList.size(); i++) {
                posTags.put(String.valueOf(i), state);
            }
        }

        @Override
        public int getCount() {
            return (fileList == null ? 0 : fileList.size());
        }

        @Override
        public Object getItem(int position) {
            return fileList.get(position);
        }

        /**
         * Leaves select mode when the last selection has been removed by hiding both popups, then
         * redraws so rows switch back to the small button.
         */
        public void flushList() {
            if (selectItem == 0) {
                headerPop.dismiss();
                footPop.dismiss();
            }
            notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, final View convertView,
                            ViewGroup parent) {
            final OntFileItem itemInfo;
            ViewHolder viewHolder = null;
            View rowView = null;
            int i = position;
            if (fileList != null) {
                final int pos = i;
                itemInfo = fileList.get(i);
                viewHolder = new ViewHolder();
                rowView = inflater.inflate(R.layout.list_item_tyy_save,
                    null);
                viewHolder.typeImg = (ImageView) rowView
                    .findViewById(R.id.save_img);
                viewHolder.name = (TextView) rowView
                    .findViewById(R.id.save_name);
                viewHolder.chooseRadioBtn = (RadioButton) rowView
                    .findViewById(R.id.save_selected);
                viewHolder.smallRadioBtn = (ImageView) rowView
                    .findViewById(R.id.small_radio_btn);
                final ImageView setImg = viewHolder.typeImg;
                rowView.setTag(viewHolder);
                setImg.setTag(itemInfo.getImgUrl());

                // The small button is visible only while selectItem is 0, so this click starts
                // select mode: it builds the header popup and then the footer popup (the footer
                // needs headerPop), shows them, marks this row in both maps and greys the rename
                // icon once more than one row is selected.
                viewHolder.smallRadioBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (headerPop == null) {
                            initHeaderPopwindow();
                        }
                        if (!headerPop.isShowing()) {
                            showHeaderPopupWindow();
                        }
                        if (footPop == null) {
                            initFooterPopwindow();
                        }
                        if (!footPop.isShowing()) {
                            showFooterPopupWindow();
                        }
                        posTags.put(String.valueOf(pos), isChecked[1]);
                        dataMap.put(pos, true);
                        selectItem += 1;
                        headSelectNum.setText(selectItem + "");
                        if (selectItem > 1) {
                            renameImage
                                .setImageResource(R.drawable.op_rename_false);
                        }
                        // Redrawing makes showDifferentView see selectItem above 0 and swap in
                        // chooseRadioBtn on every row.
                        notifyDataSetChanged();
                    }
                });
                // Toggles this row: "N" becomes "Y" with the count up by one, otherwise "Y"
                // becomes "N" with the count down by one. Example: two selected, one unchecked
                // gives 1, and the redraw shows rename again; unchecking the last one gives 0 and
                // flushList closes the popups.
                viewHolder.chooseRadioBtn
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (isChecked[0].equals(posTags.get(String
                                .valueOf(pos)))) {
                                posTags.put(String.valueOf(pos),
                                    isChecked[1]);
                                dataMap.put(pos, true);
                                selectItem += 1;
                            } else {
                                posTags.put(String.valueOf(pos),
                                    isChecked[0]);
                                dataMap.put(pos, false);
                                selectItem -= 1;
                            }
                            headSelectNum.setText(selectItem + "");
                            flushList();
                        }
                    });

                // Thumbnail source in order: bytes already cached on the item, otherwise a
                // background load from imgUrl, otherwise the item's drawable resource id.
                if (itemInfo.getBitmap() != null) {
                    viewHolder.typeImg.setImageBitmap(ImageTools
                        .byteToBitmap(itemInfo.getBitmap()));
                } else if (itemInfo.getImgUrl() != null) {
                    // load the thumbnail in the background and cache it on the item
                    new AsyncTask<OntFileItem, Integer, Bitmap>() {
                        // The item is captured in doInBackground so onPostExecute can cache the
                        // bitmap bytes on it; later getView calls for this item then take the
                        // first, cached branch.
                        private OntFileItem info = null;

                        @Override
                        protected Bitmap doInBackground(
                            OntFileItem... params) {
                            Bitmap bitmap = null;
                            info = params[0];
                            if (params[0] != null) {
                                bitmap = ImageTools.returnBitMap(params[0]
                                    .getImgUrl());
                            }
                            return bitmap;
                        }

                        @Override
                        protected void onPostExecute(Bitmap result) {
                            if (result != null) {
                                setImg.setImageBitmap(result);
                                info.setBitmap(ImageTools
                                    .bitmapToBytes(result));
                            }
                        }
                    }.execute(itemInfo);
                } else {
                    viewHolder.typeImg.setImageResource(itemInfo.getImgId());
                }
                viewHolder.name.setText(itemInfo.getInfo());

                viewHolder.showDifferentView(i);
            }
            return rowView;
        }

        class ViewHolder {
            public ImageView typeImg;
            public TextView name;
            public RadioButton chooseRadioBtn;
            public ImageView smallRadioBtn;

            /**
             * Chooses the row layout from the shared selectItem. renameBtn belongs to the footer
             * popup, which the small-button click builds before selectItem first rises above zero.
             */
            public void showDifferentView(int position) {
                if (selectItem == 0) {
                    if (smallRadioBtn != null) {
                        smallRadioBtn.setVisibility(View.VISIBLE);
                    }
                    chooseRadioBtn.setVisibility(View.GONE);
                } else {
                    if (selectItem > 1) {
                        renameBtn.setVisibility(View.GONE);
                    } else {
                        renameBtn.setVisibility(View.VISIBLE);
                    }
                    if (smallRadioBtn != null) {
                        smallRadioBtn.setVisibility(View.GONE);
                    }
                    chooseRadioBtn.setVisibility(View.VISIBLE);
                    setCheckStatus(position);
                }
            }

            /**
             * Only an "N" tag unchecks the button; "Y" or a missing key shows it checked.
             */
            public void setCheckStatus(int position) {
                if (isChecked[0].equals(posTags.get(String
                    .valueOf(position)))) {
                    chooseRadioBtn.setChecked(false);
                } else {
                    chooseRadioBtn.setChecked(true);
                }
            }
        }

        public Bitmap[] getBitmaps() {
            return bitmaps;
        }

        public void setBitmaps(Bitmap[] bitmaps) {
            this.bitmaps = bitmaps;
        }
    }

    /**
     * Marks every adapter row "Y", sets selectItem to the adapter's count and sets dataMap true
     * for each result. initData passes listItem itself to the adapter, so both loops cover the
     * same rows.
     */
    public void selectAll() {
        mAdapter.clearPosTags(false);
        for (int i = 0; i < listItem.size(); i++) {
            dataMap.put(i, true);
        }
        headSelectNum.setText(selectItem + "");
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Resets posTags and the count through the adapter, clears dataMap, shows 0 in the header and
     * hides both popups.
     */
    public void cancelAll() {
        mAdapter.clearPosTags(true);
        quitAll();
        headSelectNum.setText(selectItem + "");
        mAdapter.notifyDataSetChanged();
        headerPop.dismiss();
        footPop.dismiss();
    }

    /**
     * Clears keys 0 to size-1, which matches the contiguous keys the adapter seeds. Example: three
     * entries, keys 0, 1 and 2, all become false.
     */
    private void quitAll() {
        for (int i = 0; i < dataMap.size(); i++) {
            dataMap.put(i, false);
        }
    }

    /**
     * Uses the last selected row in list order; rename is shown only when one row is selected. The
     * boolean passed on is true for a file and false for a folder, the reverse of delete(list,
     * state).
     */
    public void rename() {
        OntFileItem info = null;
        for (int i = 0; i < listItem.size(); i++) {
            if (dataMap.get(i)) {
                info = listItem.get(i);
            }
        }
        if (info != null) {
            if (info.getFileId() == null) {
                modify(Long.valueOf(info.getFolderId()), false);
            } else {
                modify(Long.valueOf(info.getFileId()), true);
            }
        }
    }

    /**
     * Builds and shows the rename dialog with an edit field; the confirm button closes it and
     * reads the entered value, and the cancel button uses the shared DismissDialog listener.
     */
    public void modify(final long id, final boolean state) {
        Logger.debug("modify", "enter");
        StringBuffer sb = new StringBuffer();
        sb.append(getString(R.string.save_register));
        mdialog = new AppBasicDialog.Builder(SearchFilesActivity.this,
            Boolean.valueOf(true));
        mdialog.setTitle(R.string.cloud_rename);
        mdialog.setMessage(R.string.input_new_file_folder);

        mdialog.setPositiveButton(
            getResources().getString(R.string.topRightConfirm),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog,
                                    int which) {
                    dialog.dismiss();
                    mdialog.getEditValue();
                    ThreadUtils.execute(new Runnable() {

                        @Override
                        public void run() {
                        }
                    });
                }
            });
        DismissDialog dismissListener = new DismissDialog();
        mdialog.setNegativeButton(getResources().getString(R.string.cancel),
            dismissListener);
        mdialog.create().show();
    }

    /**
     * Run before each footer action: hides both popups and resets posTags and selectItem while
     * keeping dataMap, so the action that follows can still read which rows were selected.
     */
    private void quitPop() {
        headerPop.dismiss();
        footPop.dismiss();
        mAdapter.clearPosTags(true);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Opens the non-dismissable loading dialog; callBack case 3 pairs it with holderOnState so
     * initData closes it when results arrive.
     */
    private void holderOn() {
        mDialog = RestUtil.createLoadingDialog(SearchFilesActivity.this,
            getString(R.string.loading));
        mDialog.show();
        mDialog.setCanceledOnTouchOutside(false);
    }


    /**
     * Converts a dimension resource id to a whole pixel size for the current screen.
     */
    private int dip(int item) {
        return getResources().getDimensionPixelSize(item);
    }

	@Override
	public void callBack(Message msg) {
		switch (msg.what) {
		case 0:
		    Toast.makeText(SearchFilesActivity.this,
		        R.string.download_success, Toast.LENGTH_SHORT).show();
		    mDialog.dismiss();
			break;
        case 3:
            Toast.makeText(SearchFilesActivity.this, ErrorCode.getErrorMsg("0"),
                Toast.LENGTH_SHORT).show();
            quitAll();

            getDataFromTYY(null);
            holderOn();
            holderOnState = true;
            searchFiles();
            break;
        case 4:
            Toast.makeText(SearchFilesActivity.this, ErrorCode.getErrorMsg("0"),
                Toast.LENGTH_SHORT).show();
            quitAll();
            searchFiles();
            break;
        case 5:
            Toast.makeText(SearchFilesActivity.this,
                R.string.delete_successful, Toast.LENGTH_SHORT).show();
            quitAll();
            searchFiles();
            break;
		default:
			break;
		}
	}
}
