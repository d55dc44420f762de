/*
 * Shows the media items embedded in a message's content as swipeable pages and lets the user view,
 * play or delete them. onCreate reads the message and its positions from the Intent, and loadData
 * pulls two lists out of the content: thumbnail URLs and full-file URLs, both indexed by page.
 * MsgPagerAdapter creates one SmartImageView per page and caches it in pagerMap. The page listener
 * then picks a thumbnail or full URL for the view and sets which controls are visible, based on
 * Wi-Fi and the isAllowView flag. A delete goes through either a WoConnector or the cloud storage
 * service, and both paths end in deleteSucess or deleteFail. beforeQuite hands the changed model
 * back to the caller.
 */
package com.huawei.netopen.message;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.activity.BaseHandler.BaseHandlerCallBack;
import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.dao.ConnectorFactory;
import com.huawei.netopen.common.dao.MessageDao;
import com.huawei.netopen.common.dao.WoConnector;
import com.huawei.netopen.common.entity.MessageModel;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.FileCache;
import com.huawei.netopen.common.utils.NetworkUtils;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.utils.SmartHomeCacheManager;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.view.AppBasicDialog;
import com.huawei.netopen.common.view.SmartImageView;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.smarthome.interfaces.storage.IStorageService;
import com.huawei.netopen.smarthome.interfaces.storage.IStorageService.StorageType;
import com.huawei.netopen.smarthome.interfaces.storage.StorageResponse;
import com.huawei.netopen.smarthome.interfaces.storage.impl.StorageServiceManager;
import com.huawei.netopen.smarthome.interfaces.storage.pojo.CloudStoragePojo;
import com.huawei.netopen.smarthome.securitymonitoring.WebcamReplayActivity;
import com.huawei.netopen.smarthome.smartdevice.FindDeviceInfo;
import com.huawei.netopen.smarthome.smartdevice.SmartHomeDeviceControlEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 多媒体显示
 * 
 */
public class ManyMediaActivity extends UIActivity implements OnClickListener, BaseHandlerCallBack {
    private static final String TAG = ManyMediaActivity.class.getName();
    
    /**
     * Request code for MessageVideoEditActivity; a returned Intent makes onActivityResult reload
     * the model and rebuild the pages.
     */
    private static final int GO_TO_DETAIL = 0;
    
    /**
     * Request code for the replay screen; on return the current page shows its tip and the play
     * icon is hidden.
     */
    private static final int GO_TO_VIDEO = 100;

    /**
     * When true, the detail button closes this screen instead of opening the editor again.
     */
    private boolean isFromEdit;

    /**
     * Routes messages to callBack; WoConnector gets it so its delete outcome arrives as message 9
     * or 10.
     */
    private BaseHandler<BaseHandlerCallBack> mHandle;

    private TextView delete;

    private TextView totalPager;

    private TextView currentPager;

    private ImageView ivPlay;

    private MsgPagerAdapter mAdapter;

    /**
     * Page index to view cache filled by instantiateItem, so onPageSelected and the buttons can
     * reach the view of the current page; views stay cached and are reused by index after a
     * rebuild.
     */
    private Map<Integer, SmartImageView> pagerMap;

    private MessageModel model;

    private ViewPager viewPager;

    /**
     * Current page, used as the shared index into thumbUrls and fileUrls; onPageSelected updates
     * it and refreshUI clamps it after a delete.
     */
    private int position;

    /**
     * Kept in step with fileUrls: deleteSucess removes the same index from both, and getCount uses
     * this list's size.
     */
    private List<String> thumbUrls;

    private List<String> fileUrls;

    /**
     * Loading dialog, created on first use in showLoading and reused for later deletes.
     */
    private Dialog mDialog;

    /**
     * Set after a successful delete or an editor result; only then does beforeQuite return the
     * model to the caller.
     */
    private boolean hasDelete;

    private boolean isVideo;

    private LinearLayout viewVideo;

    private TextView viewImg;

    /**
     * Set once the user taps continue-play or view-image off Wi-Fi; from then on every page loads
     * full images and may show delete.
     */
    private boolean isAllowView;

    /**
     * Index of the message in the caller's list, -1 when absent; a negative value keeps delete
     * hidden and makes goToVideo close this screen.
     */
    private int msgPosition;

    private ImageView detail;

    private View pagerTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_many_media);
        mHandle = new BaseHandler<BaseHandlerCallBack>(this);
        // initData must run first, because initView reads the list sizes and the adapter needs
        // pagerMap.
        initData();
        initView();
    }

    private void initData() {
        Intent intent = getIntent();
        // Lists start empty, so initView and the adapter still work when there is no Intent.
        thumbUrls = new ArrayList<String>();
        fileUrls = new ArrayList<String>();
        if (intent != null) {
            model = (MessageModel) intent.getParcelableExtra("model");
            msgPosition = intent.getIntExtra("msgPosition", -1);
            position = intent.getIntExtra("position", 0);
            isFromEdit = intent.getBooleanExtra("isFromEdit", false);
            loadData();
        }
        // Created before initView attaches the adapter, whose instantiateItem writes into it.
        pagerMap = new HashMap<Integer, SmartImageView>();
    }

    private void loadData() {
        String content = model.getContent();
        // Only content with "<image" and no "<video" counts as pictures; content with both tags,
        // or neither, is treated as video.
        if (content.contains("<image") && !content.contains("<video")) {
            isVideo = false;
        } else {
            isVideo = true;
        }
        MessageDao dao = MessageDao.getInstance();
        thumbUrls = dao.getImgUrls(content, 100);
        fileUrls = dao.getImgUrls(content, 200);
    }

    private void initView() {
        detail = (ImageView) findViewById(R.id.iv_view_edit);
        detail.setOnClickListener(this);
        
        pagerTip = findViewById(R.id.ll_current_pager);
        currentPager = (TextView) findViewById(R.id.tv_current_pager);
        totalPager = (TextView) findViewById(R.id.tv_total_pager);
        // Shows the total count; onPageSelected fills currentPager with the "n/" part in front of
        // it.
        totalPager.setText(thumbUrls.size() + "");
        ivPlay = (ImageView) findViewById(R.id.iv_many_media_play);
        viewVideo = (LinearLayout) findViewById(R.id.ll_view_video);
        TextView continuePlay = (TextView) findViewById(R.id.tv_continue_play);
        viewImg = (TextView) findViewById(R.id.tv_view_img);
        delete = (TextView) findViewById(R.id.tv_many_media_delete);
        ivPlay.setOnClickListener(this);
        continuePlay.setOnClickListener(this);
        viewImg.setOnClickListener(this);
        delete.setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.vp_many_media);
        // The adapter is attached before setCurrentItem, so the requested page exists.
        addPageListener();
        viewPager.setCurrentItem(position);
        // The listener is called by hand after 200 ms for the first page, giving the pager time to
        // create its views so pagerMap holds the view to load.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onPageSelected(position);
            }
        }, 200);
        // The page counter and the detail button appear only when there is more than one item.
        pagerTip.setVisibility(thumbUrls.size() > 1 ? View.VISIBLE : View.GONE);
        detail.setVisibility(thumbUrls.size() > 1 ? View.VISIBLE : View.GONE);
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        // The pager is a click target too; tapping it leaves with any pending result.
        case R.id.vp_many_media:
            beforeQuite();
            finish();
            break;
        case R.id.iv_view_edit:
            if (isFromEdit) {
                beforeQuite();
                finish();
            } else {
                Intent intent = new Intent(this, MessageVideoEditActivity.class);
                intent.putExtra("msgPosition", msgPosition);
                intent.putExtra("model", model);
                startActivityForResult(intent, GO_TO_DETAIL);
            }
            break;
        case R.id.iv_many_media_play:
            // Bounds check, since fileUrls can be shorter than thumbUrls.
            if (fileUrls.size() > position) {
                goToVideo(fileUrls.get(position));
            }
            break;
        case R.id.tv_continue_play:
            // Grants viewing for the rest of this screen, hides the prompt and launches the
            // current item at once.
            isAllowView = true;
            viewVideo.setVisibility(View.GONE);
            ivPlay.setVisibility(View.VISIBLE);
            if (fileUrls.size() > position) {
                goToVideo(fileUrls.get(position));
            }
            if (msgPosition >= 0) {
                delete.setVisibility(View.VISIBLE);
            }
            break;
        case R.id.tv_view_img:
            isAllowView = true;
            viewImg.setVisibility(View.GONE);
            if (msgPosition >= 0) {
                delete.setVisibility(View.VISIBLE);
            }
            // Swaps the cached thumbnail view for the full file; isThumb false marks it as the
            // full image.
            SmartImageView view = pagerMap.get(position);
            if (view != null) {
                
                if (fileUrls.size() > position) {
                    view.setUrl(fileUrls.get(position), false);
                }
            }
            break;
        case R.id.tv_many_media_delete:
            showDeleteDialog();
            break;
        default:
            break;
        }
    }
    
    /**
     * Only the first video page selected with viewing allowed starts the player by itself; later
     * pages wait for the play icon.
     */
    private boolean isFirstAutoPlay = true;

    private void addPageListener() {
        mAdapter = new MsgPagerAdapter();
        viewPager.setAdapter(mAdapter);
        viewPager.setOnPageChangeListener(listener);
        viewPager.setOnClickListener(this);
    }

    private OnPageChangeListener listener = new OnPageChangeListener() {
        
        // View of the most recently selected page, looked up from pagerMap.
        private SmartImageView smartImageView;

        // A full image is loaded only on Wi-Fi or once the user has allowed viewing;
        // videos always show the thumbnail. The delete button appears only under the same
        // condition and only for a message with a valid msgPosition.
        @Override
        public void onPageSelected(int position) {
            boolean isWifi = NetworkUtils.getNetworkState(BaseApplication.getInstance()) == NetworkUtils.WIFI;
            ManyMediaActivity.this.position = position;
            smartImageView = pagerMap.get(position);
            if (null != smartImageView) {
                String url = "";
                boolean isThumb = false;
                // Example: off Wi-Fi, before any tap and showing pictures, page 1 loads
                // thumbUrls[1] as a thumbnail; after view-image is tapped it loads fileUrls[1].
                if ((isWifi || isAllowView) && !isVideo) {
                    if (fileUrls.size() > position) {
                        url = fileUrls.get(position);
                    }
                } else {
                    isThumb = true;
                    if (thumbUrls.size() > position) {
                        url = thumbUrls.get(position);
                    }
                }
                smartImageView.setUrl(url, isThumb);
            }
            // For page index 0 this shows "1/", which sits in front of the total count set
            // elsewhere.
            currentPager.setText((position + 1) + "/");
            ivPlay.setVisibility(View.GONE);
            if (isWifi || isAllowView) {
                if (isVideo) {
                    ivPlay.setVisibility(View.VISIBLE);
                    viewVideo.setVisibility(View.GONE);
                    // The flag is cleared before launching, so returning from the player does not
                    // trigger another launch.
                    if (isFirstAutoPlay) {
                        isFirstAutoPlay = false;
                        if (fileUrls.size() > position) {
                            goToVideo(fileUrls.get(position));
                        }
                    }
                } else {
                    viewImg.setVisibility(View.GONE);
                }
                if (msgPosition >= 0) {
                    delete.setVisibility(View.VISIBLE);
                }
            } else {
                delete.setVisibility(View.GONE);
                if (isVideo) {
                    viewVideo.setVisibility(View.VISIBLE);
                } else {
                    viewImg.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        
        }

        @Override
        public void onPageScrollStateChanged(int state) {
           
        }
    };

    /**
     * Page count follows thumbUrls; a click on any page leaves the screen the same way as Back.
     */
    private class MsgPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return thumbUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // Each page's key object is its view, as instantiateItem returns it.
            return view == obj;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Reuses the cached view for this index, so one SmartImageView serves a position
            // across rebuilds.
            SmartImageView view = pagerMap.get(position);
            if (view == null) {
                view = new SmartImageView(ManyMediaActivity.this);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        beforeQuite();
                        finish();
                    }
                });
                pagerMap.put(position, view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detached from the pager but kept in pagerMap for reuse.
            container.removeView((View) object);
        }

    }

    private void goToVideo(String path) {
        // Example: a path ending in ".mp4" goes to the replay screen, with every backslash
        // stripped, so "a\/b.mp4" becomes "a/b.mp4".
        if (path.indexOf(".mp4") > -1 || path.indexOf(".flv") > -1) {
            Intent videoIntent = new Intent(this, WebcamReplayActivity.class);
            String replayUri = path.replaceAll("\\\\", "");
            Bundle bundle = new Bundle();
            bundle.putBoolean("isFromVideoMsg", true);
            bundle.putString("replayUri", replayUri);
            videoIntent.putExtras(bundle);
            startActivityForResult(videoIntent, GO_TO_VIDEO);
        }
        else{
        	// Any other path is used as a key into the device cache; without a cached device
        	// nothing opens and the screen stays.
        	FindDeviceInfo warningDevice = SmartHomeCacheManager.getDeviceFromCatche(path);
        	if(warningDevice==null){
        		Logger.info(TAG, "device info is null");
        		return;
        	}
            Intent alartIntent = new Intent(this, SmartHomeDeviceControlEntry.class);
            Bundle tempBundle = new Bundle();
            String controlEntry=warningDevice.getControlEntry();
            tempBundle.putString("deviceControlEntry", "file://"+controlEntry);
            tempBundle.putString("status", warningDevice.getStatus());
            tempBundle.putString("sn", warningDevice.getSn());
            tempBundle.putString("name", warningDevice.getName());
            tempBundle.putString("roomId", warningDevice.getRoomName());
            tempBundle.putString("typeName", warningDevice.getTypeName());        
            tempBundle.putString("brand", warningDevice.getBrand());
            alartIntent.putExtras(tempBundle);                                   
            startActivity(alartIntent);
            
        	
        }
        // With no message index there is nothing to manage here, so this screen closes behind the
        // launched one.
        if (msgPosition < 0) {
            finish();
        }

    }

    private void showDeleteDialog() {
        // The dialog cannot be cancelled, so only confirm or cancel closes it, and only confirm
        // starts the delete.
        AppBasicDialog.Builder builder = new AppBasicDialog.Builder(this, false);
        builder.setTitle(R.string.speedup_dialog_title);
        builder.setMessage(R.string.confirm_delete_message);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteVideoRes();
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

    private void deleteVideoRes() {
        // The loading dialog stays until deleteSucess or deleteFail dismisses it.
        showLoading();
        
        // Two back ends: this one reports through mHandle and callBack, the other through the
        // listener below; both delete fileUrls[position].
        if (Util.isScWoVersion(this)) {
            List<String> fileNames = new ArrayList<String>();
            fileNames.add(fileUrls.get(position));
            
            WoConnector connector = (WoConnector) ConnectorFactory.createConnector(5003);
            connector.deleteByFileName(mHandle, BaseApplication.getInstance(), fileNames);
            
        } else {
            StorageServiceManager storageServiceManager = new StorageServiceManager();        
            IStorageService iStorageService = storageServiceManager.getStorageService(this,
                    StorageType.CLOUD_APP, new StorageResponse.Listener<CloudStoragePojo>() {

                        @Override
                        public void onResponse(CloudStoragePojo response) {
                            if (response != null) {
                                // Only error code "0" counts as success; any other code, or a null
                                // response, fails.
                                if ("0".equals(response.getErrorCode())) {
                                    deleteSucess();
                                } else {
                                    deleteFail();
                                }
                            } else {
                                deleteFail();
                            }
                        }
                    });
            iStorageService.deleteFile(fileUrls.get(position));
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back sets any pending result before finishing; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            beforeQuite();
            finish();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private void beforeQuite() {
        // Without a change no result is set, so the caller receives the default cancelled result.
        if (hasDelete) {
            Intent intent = new Intent();
            intent.putExtra("model", model);
            intent.putExtra("msgPosition", msgPosition);
            setResult(RESULT_OK, intent);
        }

    }

    private void showLoading() {
        // Built once; later calls only show it again.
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

    @Override
    public void callBack(Message msg) {
        switch (msg.what) {
        // 9 and 10 are the success and failure messages from the WoConnector delete.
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
    
    private void deleteSucess() {
        FileCache fileCache = new FileCache(BaseApplication.getInstance());
        String filePath = fileUrls.get(position);
        
        // In that build the full file is cached under its URL plus "full", so that key is looked
        // up.
        if (Util.isScWoVersion(BaseApplication.getInstance())) {
            filePath += "full";
        }
        File file = fileCache.getFile(filePath);
        // Only cached files that exist and are non-empty are removed.
        if (file.exists() && file.length() > 0) {
            file.delete();
        }
        File thumbFile = fileCache.getFile(thumbUrls.get(position));
        if (thumbFile.exists() && thumbFile.length() > 0) {
            thumbFile.delete();
        }
        // The first occurrence of the full and thumbnail URL is cut from the content, which is
        // then saved to the database.
        String content = model.getContent();
        // URLs are matched literally, not as regular expressions
        content = content.replaceFirst(Pattern.quote(fileUrls.get(position)), "");
        content = content.replaceFirst(Pattern.quote(thumbUrls.get(position)), "");
        model.setContent(content);
        MessageDao.getInstance().updateMsgByModel(model);
        // Both lists drop the same index after every use of position, which keeps them in step.
        thumbUrls.remove(position);
        fileUrls.remove(position);
        // Setting the adapter again makes the pager re-read the shorter count and rebuild its
        // pages.
        viewPager.setAdapter(mAdapter);
        hasDelete = true;
        ToastUtil.show(BaseApplication.getInstance(), getString(R.string.delete_success));
        dismissLoading();
        refreshUI();
    }

    /**
     * Nothing is removed, so the model, lists and pages stay as they were.
     */
    private void deleteFail() {
        ToastUtil.show(BaseApplication.getInstance(), getString(R.string.delete_failed));
        dismissLoading();
       
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without data are ignored, so a cancelled editor leaves the pages unchanged.
        if (data != null) {
            if (requestCode == GO_TO_DETAIL) {
                // The editor may have changed the message, so the returned model is reloaded and
                // reported to the caller on exit.
                hasDelete = true;
                model = data.getParcelableExtra("model");
                loadData();
                viewPager.setAdapter(mAdapter);
                refreshUI();
            } else if (GO_TO_VIDEO == requestCode) {
                // The view may be missing if its page was never created.
                SmartImageView view = pagerMap.get(position);
                if (view != null)
                    view.showTip();
                ivPlay.setVisibility(View.GONE);
            }
        }

    }

    private void refreshUI() {
        // When the last item is gone the screen closes and returns the model.
        if (thumbUrls.isEmpty()) {
            beforeQuite();
            finish();
        }else{
            // Example: with 3 items on page index 2, deleting it leaves 2 items and position
            // becomes 1.
            if(position>=thumbUrls.size()){
                position = thumbUrls.size()-1;
            }
            viewPager.setCurrentItem(position);
            totalPager.setText(thumbUrls.size() + "");
            pagerTip.setVisibility(thumbUrls.size() > 1 ? View.VISIBLE : View.GONE);
            detail.setVisibility(thumbUrls.size() > 1 ? View.VISIBLE : View.GONE);
            // As in initView, the listener runs by hand after 200 ms so the now-current page loads
            // its URL and controls.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.onPageSelected(position);
                }
            }, 200);
        }
    }
}
