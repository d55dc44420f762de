/*
 * Hosts the app's home screen: a bottom navigation bar whose tabs swap fragments between a pager
 * container and a frame container, and a left sliding menu that lists the user's bound families.
 * onCreate reads the stored token and client id. For a bound user outside local mode it then
 * starts message sync, family loading, the websocket and file services, and a polling task that
 * subscribes this activity to the socket callback; in local mode it starts the heartbeat service
 * instead. Two fragment lists, built in initView and patched by reflectWithUserState and onResume,
 * decide what each tab shows, and switchContent_keep performs each tab swap while tracking
 * mContent. Picking another family in the menu rewrites the stored family settings and then
 * restarts this activity or opens the upgrade check screen.
 */
package com.huawei.netopen.main;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.adapter.HomeFragmentPagerAdapter;
import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.cache.MobileSDKInitalCache;
import com.huawei.netopen.common.dao.MessageDao;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.parameter.ShowDialogParameter;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.service.CameraP2pRemoteService;
import com.huawei.netopen.common.service.HeartBeatService;
import com.huawei.netopen.common.service.UploadPicService;
import com.huawei.netopen.common.service.ServiceManager;
import com.huawei.netopen.common.service.UpDownLoadFileService;
import com.huawei.netopen.common.utils.ThreadUtils;
import com.huawei.netopen.common.utils.DismissDialog;
import com.huawei.netopen.common.utils.FamilyManager;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.NetworkUtils;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.view.AppBasicDialog;
import com.huawei.netopen.common.view.MainViewPager;
import com.huawei.netopen.common.view.SlidingMenu;
import com.huawei.netopen.common.websocket.SocketIOClientCallBack;
import com.huawei.netopen.common.websocket.SocketIoContext;
import com.huawei.netopen.device.DeviceCache;
import com.huawei.netopen.login.BindingActivity;
import com.huawei.netopen.main.fragment.AbnormalFragment;
import com.huawei.netopen.main.fragment.MessageCategoryFragment;
import com.huawei.netopen.main.fragment.MorefindFragment;
import com.huawei.netopen.main.fragment.PluginAppsFragment;
import com.huawei.netopen.main.fragment.SmartHomeFragment;
import com.huawei.netopen.main.fragment.SmartHomeManagerFragment;
import com.huawei.netopen.main.fragment.SmartHomeScenesFragment;
import com.huawei.netopen.main.fragment.TelecomMarketFragment_new;
import com.huawei.netopen.message.BadgeUtil;
import com.huawei.netopen.ont.onlinedevice.BadgeView;
import com.huawei.netopen.sc.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * App首页，提供五个底部导航栏,并且提供viewPager切换
 */
public class MainActivity extends UIActivity implements Observer, BaseHandler.BaseHandlerCallBack {
    private static final String TAG = MainActivity.class.getName();
    public static boolean cameraCloseFlag = true;
    JSONObject jsonObject = new JSONObject();
    JSONObject bindSearchJson = null;
    
    private HomeFragmentPagerAdapter homeFragmentAdapter;
    
    /**
     * Fragment currently on screen. switchContent_keep hides it on the next swap and then stores
     * the target here, so it must match what is really shown.
     */
    private Fragment mContent; 
    private ImageView imgMain;
    public ImageView iV_ilovefamily;
    private ImageView telecomMarketImv;
    private ImageView imgMorefind;
    private ImageView imgFamilysave;
    private ImageView imgMessage; 
    
    private TextView textMain;
    private TextView telecomMarketTv;
    private TextView textMorefind;
    private TextView textFamilysave;
    private TextView textMessage;
    
    private LinearLayout layMain;
    public LinearLayout laytelecomMarket;
    private LinearLayout layMorefind;
    public LinearLayout layFamilysave;
    private FrameLayout layMessage;
    
    private SlidingMenu mSlidingMenu;
    
    private FrameLayout frame_lyt;
    private MainViewPager vpager;
    private BadgeView messageTip;
    private BadgeView view_newversion_tip;

    /**
     * Filled lazily from the APPTYPE string resource by isSecuityApp.
     */
    private String appType = null;
    
    /**
     * Fragments for the pager container. Index 0 is the home fragment, or abnormalFragment after
     * setAbnormallogin, and it is the only entry the code here adds.
     */
    private List<Fragment> viewPaperFragmentslist;
    /**
     * Tab fragments shown in the frame container. Index 0 is the message tab (or
     * abnormalFragment), 1 the family-save tab, 2 the more-find tab and 3 the market or device
     * tab, matching the indexes NavClick reads.
     */
    private List<Fragment> fragmentsList;
    String token ;
    String clientId ;
    private OntUpgradeReceiver ontReceiver;
    SmartHomeFragment smartHomeFragment;
    /**
     * Connection used to bind CameraP2pRemoteService in reflectWithUserState. It is kept so
     * onDestroy can unbind it, and it is null when no bind was made.
     */
    private ServiceConnection mConnection = null;
    private AbnormalFragment abnormalFragment;
    /**
     * Set once the initial-configuration prompt is on screen, so later onResume calls do not open
     * it again. It is cleared when the user cancels or confirms the success dialog.
     */
    private boolean isInitOnt = false;
    /**
     * True while the message tab is selected. NavClick uses it to refresh the unread badge once
     * when the user moves to another tab.
     */
    private boolean isMessageCenter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Dropping the saved state before super.onCreate keeps the fragment manager from restoring
        // old fragments, so the lists below are always rebuilt from scratch. It also makes the
        // check after initView always take the first pager fragment.
        if(savedInstanceState != null){
            Logger.error(TAG, "MainActivity recreate");
            savedInstanceState = null;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        // ontReceiver is always null on a new instance, so the upgrade receiver is registered here
        // once and unregistered in onDestroy.
        if(ontReceiver == null){
            registOntReceiver();
        }
        // mReceiver is created with its field, so here it is registered for connectivity changes;
        // onDestroy unregisters it.
        if(mReceiver != null){
            IntentFilter mFilter = new IntentFilter();
            mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            this.registerReceiver(mReceiver, mFilter); 
        }
       
        initConnetType();
        
        // The handler has to exist before initMsgData and ListenIoCallBack post to it.
        mHandler = new BaseHandler<BaseHandler.BaseHandlerCallBack>(this);
        
        getWindow().setBackgroundDrawableResource(R.color.bg_activity_gray);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Token and client id are read before getAllBindFamily, which sends these two fields with
        // its request.
        token = BaseSharedPreferences.getString("token");
        clientId = BaseSharedPreferences.getString("clientId");
        
        // For user state 0 outside local mode, this loads messages and families and starts the
        // websocket and file services. After 500 ms it begins polling for the socket callback so
        // this activity can observe pushed messages.
        if (getUserState() == 0 && !Util.isLocalMode(this)) {
            initMsgData();
            getAllBindFamily();
            //启动websocket服务
            ServiceManager.startServiceByAction(this, "com.huawei.netopen.common.service.WEBSOCKETSERVICE");
            startService(new Intent(this, UpDownLoadFileService.class));
            // 照片自动备份到网关：未开启自动备份时服务不做任何事
            startService(new Intent(this, UploadPicService.class));
            mHandler.postDelayed(new ListenIoCallBack(),500);
        }
        // Local mode starts only the heartbeat service; the remote sync above is skipped.
        if(Util.isLocalMode(this)){
            Intent uploadService = new Intent(this,HeartBeatService.class);
            startService(uploadService);
        }        
        
        // initView builds the fragment lists, so mContent can only be taken from them afterwards.
        initView();
        if(savedInstanceState == null){
            mContent = viewPaperFragmentslist.get(0);
        }
        /* 初始化MobileSDK */
        MobileSDKInitalCache.getInstance().setPort(Integer.valueOf(RestUtil.PORT));
        MobileSDKInitalCache.getInstance().setNetopenServer(BaseSharedPreferences.getString("SERVERIP"));
    }

    /**
     * Local mode is switched on only when the phone is connected to the current family's gateway
     * and the local switch is enabled; both results are logged.
     */
    private void initConnetType() {
        boolean isConectFamilyOnt = Util.isConectCurtenFamilyOnt(this);
        Util.setConnectType(this,isConectFamilyOnt && Util.isLocalSwitchOpen(this));
        Logger.info(TAG, "is local mode = " + Util.isLocalMode(this));
        Logger.info(TAG, "is near = " + Util.isNear(this));
    }
    
    /**
     * Finds the views, highlights the default tab for the current style and wires the tab
     * listeners. It then attaches the sliding menu and builds both fragment lists before it gives
     * the pager its adapter.
     */
    private void initView(){
        vpager = (MainViewPager) findViewById(R.id.mViewPager);     
        frame_lyt = (FrameLayout) findViewById(R.id.mframe_lay);
        frame_lyt.setVisibility(View.GONE);
        imgMain = (ImageView) findViewById(R.id.iv_main);
        telecomMarketImv = (ImageView) findViewById(R.id.iv_market);
        imgMorefind = (ImageView) findViewById(R.id.img_morefind);
        imgFamilysave = (ImageView) findViewById(R.id.img_familysave);
        imgMessage = (ImageView) findViewById(R.id.img_message);
        textMain = (TextView) findViewById(R.id.tv_main);
        telecomMarketTv = (TextView) findViewById(R.id.text_ilovefamily);
        textMorefind = (TextView) findViewById(R.id.text_morefind);
        textFamilysave = (TextView) findViewById(R.id.text_familysave);
        textMessage = (TextView) findViewById(R.id.text_message);
        layMain = (LinearLayout) findViewById(R.id.ll_main);
        laytelecomMarket = (LinearLayout) findViewById(R.id.lay_market);
        layMorefind = (LinearLayout) findViewById(R.id.lay_morefind);
        layFamilysave = (LinearLayout) findViewById(R.id.lay_familysave);
        layMessage = (FrameLayout) findViewById(R.id.lay_message);
        messageTip = (BadgeView) findViewById(R.id.iv_main_message_tip);
        messageTip.hide(true);
        
        iV_ilovefamily = (ImageView) findViewById(R.id.img_ilovefamily);
        
        // Main style starts with the home tab (index 5) highlighted; the other style highlights
        // the center image (index 2).
        if(Util.isMainStyle(this)){
            //首页样式
            defaultNav(5);
        }else{
            //聆听样式
            defaultNav(2);
        }
        laytelecomMarket.setOnClickListener(new NavClick());
        layMorefind.setOnClickListener(new NavClick());
        layFamilysave.setOnClickListener(new NavClick());
        layMessage.setOnClickListener(new NavClick());
        // Only one home entry is clickable: the home tab in main style, otherwise the center
        // image.
        if(Util.isMainStyle(this)){
            layMain.setOnClickListener(new NavClick());
        }else{
            iV_ilovefamily.setOnClickListener(new NavClick());
        }
        
        //初始化侧边栏
        mSlidingMenu = new SlidingMenu(this);
        mSlidingMenu.setMode(SlidingMenu.LEFT);
        // TOUCHMODE_NONE disables swiping, so in this file the menu opens only through openMenu
        // and closes through toggle in onKeyDown.
        mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        int menuWidth = (int) getResources().getDimension(R.dimen.left_menu_listview_width);
        // The behind offset is the screen width minus the menu width, so exactly the menu width
        // stays visible. For example, a 1080 px screen with an 800 px menu gives an offset of 280
        // px.
        int width = getResources().getDisplayMetrics().widthPixels - menuWidth;
        mSlidingMenu.setBehindOffset(width);
        mSlidingMenu.setMenu(R.layout.sliding_menu);
        mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        
        //init ViewPager and fragmentList
        viewPaperFragmentslist = new ArrayList<Fragment>();
        fragmentsList = new ArrayList<Fragment>();
        
        Fragment morefindFragment = new MorefindFragment();
        Fragment marketFragment = new TelecomMarketFragment_new();
        Fragment messageCategoryFragment = new MessageCategoryFragment();
        
        // Both branches put a SmartHomeFragment at pager index 0. The tab order differs so that
        // NavClick's fixed indexes reach the scenes and device pages in the smart-home app, and
        // the plugin-apps or manager page and the market page otherwise.
        if (isSecuityApp()) {
            
             viewPaperFragmentslist.add(new SmartHomeFragment());
             fragmentsList.add(messageCategoryFragment);
             fragmentsList.add(new SmartHomeScenesFragment());
             fragmentsList.add(morefindFragment);
             fragmentsList.add(new SmartHomeManagerFragment());
        } else {
            viewPaperFragmentslist.add(new SmartHomeFragment());
            fragmentsList.add(messageCategoryFragment);
           
            if (Util.isMainStyle(this)) {
                fragmentsList.add(new PluginAppsFragment());    
            } else {
                fragmentsList.add(new SmartHomeManagerFragment());
            }
            fragmentsList.add(morefindFragment);
            fragmentsList.add(marketFragment);
            
        }
        
        // reflectWithUserState must run after both lists exist, because setAbnormallogin
        // overwrites index 0 of each. It must also run before the adapter is built, so the pager
        // gets the corrected list.
        abnormalFragment = new AbnormalFragment();
        reflectWithUserState();
        
        // 适配器
        homeFragmentAdapter = new HomeFragmentPagerAdapter(getSupportFragmentManager(), viewPaperFragmentslist);
        vpager.setAdapter(homeFragmentAdapter);
        
        family_list = (ListView) findViewById(R.id.family_list);
        createNewFamily = (Button) findViewById(R.id.create_new_family);
        // The create-family button is hidden in the Belarus build.
        createNewFamily.setVisibility(Util.isBelarusVersion(this) ? View.GONE : View.VISIBLE);
        createNewFamily.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Only network state 1 is acted on; any other state makes the click do nothing.
                // User state 1 gets a toast instead of the bind flow.
                if (NetworkUtils.getNetworkState(MainActivity.this) == 1) {
                    if (BaseApplication.getInstance().getUserState() != 1) {
                        MainActivity.this.ontBindOrPPPoE();
                    }else {
                        ToastUtil.show(MainActivity.this,R.string.confirm_goback_login_content);
                    } 
                }
            }
        }); 
       
        // The gateway upgrade tip starts hidden; OntUpgradeReceiver shows or hides it later.
        view_newversion_tip = (BadgeView) findViewById(R.id.bv_version_tip);
        view_newversion_tip.hide(true);
    }
    /**
     * 是否使用为智慧家庭APP
     * 
     * @return boolean
     */
    public boolean isSecuityApp() {
        // appType is read from resources on the first call and reused afterwards; only the exact
        // value SMART_HOME returns true.
        if (appType == null)
            appType = getString(R.string.APPTYPE);
        return null != appType && "SMART_HOME".equals(appType);
    }
    /**
     * 根据不用的状态用户使用不用的FRAGMENT
     */
    
    public void reflectWithUserState(){
        // State 0 with an active family binds CameraP2pRemoteService. State 0 with any other
        // family state, and states 1 to 3, swap in the abnormal page; other values leave the lists
        // unchanged.
        int userstate = getUserState();
        switch(userstate){
            case 0:
                if(!"active".equals(BaseSharedPreferences.getString("familyState"))){
                    setAbnormallogin();
                }else{
                    mConnection = new ServiceConnection() {
                        
                        @Override
                        public void onServiceConnected(ComponentName name, IBinder service) {
                            Logger.debug(TAG, "CameraP2pRemoteService was connected");
                        }
                        
                        @Override
                        public void onServiceDisconnected(ComponentName name) {
                            Logger.debug(TAG, "CameraP2pRemoteService disconnected");
                        }
                    };
                    Intent intent = new Intent(this, CameraP2pRemoteService.class);
                    // BIND_AUTO_CREATE creates the service when needed; mConnection keeps the
                    // binding so onDestroy can release it.
                    bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
                }
                
                break;
            case 1:
            case 2:
            case 3:
                Logger.debug(TAG, "Bind state code:"+userstate);
                setAbnormallogin();
                 break;
            default:
                break;
        }
    }
    /**
     * 绑定失败页面处理
     */
    public void setAbnormallogin(){
        // The same abnormalFragment instance goes into index 0 of both lists, so the message tab
        // and the home page show that one page. Both lists must already have an index 0.
        fragmentsList.remove(0);
        fragmentsList.add(0, abnormalFragment);
        viewPaperFragmentslist.remove(0);
        viewPaperFragmentslist.add(0, abnormalFragment);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Once the family is active for a bound user, any abnormal page that setAbnormallogin left
        // at index 0 is replaced with new message and home fragments, so the tabs work again
        // without a restart.
        if(getUserState()  == 0 && "active".equals(BaseSharedPreferences.getString("familyState"))){
            if(!(fragmentsList.get(0) instanceof MessageCategoryFragment)){
                fragmentsList.remove(0);
                fragmentsList.add(0, new MessageCategoryFragment());
            }
            if(!(viewPaperFragmentslist.get(0) instanceof SmartHomeFragment)){
                viewPaperFragmentslist.remove(0);
                viewPaperFragmentslist.add(0, new SmartHomeFragment());
            }
            // The reset prompt appears only when initialConfig is YES and no prompt is already
            // showing. The dialogs set initialConfig to -- so that it does not come back.
            if(!isInitOnt && "YES".equals(BaseSharedPreferences.getString("initialConfig"))){
               showResetDialog(R.string.initialalert,R.string.confirm);
               isInitOnt = true;
            }
            // Refresh the unread badge each time the screen returns.
            mHandler.sendEmptyMessage(REFRESHMSGCOUNT);
        }
    }
    //初始化dialog
    private void showResetDialog(int msgResID ,int buttonResId) {
        AppBasicDialog.Builder builder = new AppBasicDialog.Builder(MainActivity.this, false);
        builder.setTitle(R.string.speedup_dialog_title);
        builder.setMessage(getApplicationContext().getResources().getString(msgResID));
        builder.setPositiveButton(buttonResId, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                sendInitialConfig();
                dialog.dismiss();
                // The loading dialog is kept in mDialog so the request callbacks can dismiss it.
                mDialog = RestUtil.createLoadingDialog(
                        MainActivity.this, getString(R.string.loading));
                 mDialog.setCanceledOnTouchOutside(false);
                 mDialog.show();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                  public void onClick(DialogInterface dialog, int which) {
                      dialog.dismiss();
                      isInitOnt = false;
                      // Any value other than YES stops onResume from prompting again.
                      BaseSharedPreferences.setString("initialConfig", "--");
                  }
         });

        AppBasicDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
        
    }

    /**
     * Posts the token, client id and stored MAC to the gateway initialization endpoint. Error code
     * 0 shows the success dialog, which clears the prompt state. Any other code, or a transport
     * error, reopens the reset dialog with a retry button and keeps isInitOnt true, so onResume
     * does not stack a second prompt.
     */
    private void sendInitialConfig() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("token", BaseSharedPreferences.getString("token"));
            jsonObj.put("clientId", BaseSharedPreferences.getString("clientId"));
            jsonObj.put("MAC", BaseSharedPreferences.getString("mac"));
        } catch (JSONException e) {
            // A failed put is only logged; the request is still sent with whatever fields were
            // added before it.
            Logger.error(TAG, "", e);
        }
        String urlStr = RestUtil.getPath() + "rest/app/1.0/smartgateway/initialization";
        HttpProxy.getInstance().post(new SoftReference<Context>(this),TAG, urlStr,jsonObj,null,new IHWHttp.HttpResponse<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // The loading dialog from the positive button is closed before the result dialog
                // opens.
                if (null != mDialog){
                    mDialog.dismiss();
                 }
                String errorCode = RestUtil.getErrorCode(response);
                if ("0".equals(errorCode)) {
                    showBelarusLoginMessage(R.string.blresetsuccess);
                } else {
                    Logger.error(TAG, "initialization code:"+errorCode);
                    showResetDialog(R.string.blresetfail,R.string.try_agin);
                }
            }

            @Override
            public void onErrorResponse(Exception error) {
                if (null != mDialog){
                    mDialog.dismiss();
                }
                ToastUtil.show(MainActivity.this, R.string.error_undefind);
                showResetDialog(R.string.blresetfail,R.string.try_agin);
            }
        });

        
    }

    /**
     * Shows the final result of initialization. Confirming resets isInitOnt and sets initialConfig
     * to --, which ends the prompt cycle.
     */
    private void showBelarusLoginMessage(int resId){
        AppBasicDialog.Builder builder = new AppBasicDialog.Builder(MainActivity.this, false);
        builder.setTitle(R.string.speedup_dialog_title);
        builder.setMessage(getApplicationContext().getResources().getString(resId));
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                isInitOnt = false;
                BaseSharedPreferences.setString("initialConfig", "--");
            }
        });
        
        AppBasicDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
}
    /**
     *  中间按钮交互.
     * @param imm
     *            InputMethodManager
     */
    private void clickCenterBtn(InputMethodManager imm) {
        imm.hideSoftInputFromWindow(findViewById(R.id.img_ilovefamily).getWindowToken(), 0);
        if (findViewById(R.id.edt_input) != null) {
            findViewById(R.id.edt_input).clearFocus();
        }
        defaultNav(2);
        switchContent_keep(mContent, viewPaperFragmentslist.get(0),0,0);

    }
    
    /**
     * 当前界面切换到传入界面
     * @param from 目前展示的fragment
     * @param to 要切换到的fragment
     * @param viewType 
     *     0,切换到viewPaper所在的fragment.
     *     非0，切换到framelayout所在的fragment.
     * @param pageIndex 如果切到viewPaper界面，是要显示的第几页.
     */
    public void switchContent_keep(Fragment from, Fragment to,int viewType,int pageIndex) {
    	// A null from is treated as the home pager fragment.
    	if(from == null){
    		from = viewPaperFragmentslist.get(0);
    	}
        // Selecting the fragment already shown does nothing, and mContent stays as it is.
        if (from != to){
        	final FragmentTransaction transaction = getSupportFragmentManager()
                     .beginTransaction();
            // If another fragment is already registered under the target's class name, replace is
            // used instead of add. Replace first removes the fragments in that container, which
            // avoids two fragments sharing one tag.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(to.getClass().getName());
            
            boolean replaceFlag = false;
            
            if(fragment != null){
                replaceFlag = true;
            }
            // mContent is updated before the transaction so the next swap hides this target.
            mContent = to;
            // viewType 0 shows the pager container and uses pageIndex. Any other value shows the
            // frame container and ignores pageIndex, which callers pass as -1.
            if(viewType == 0){
            	vpager.setVisibility(View.VISIBLE);
            	frame_lyt.setVisibility(View.GONE);
            	if (!to.isAdded()) { // 先判断是否被add过  
                    // The page index is applied only the first time the target is added; later
                    // swaps to the pager keep its current page.
                    vpager.setCurrentItem(pageIndex);
                    if(replaceFlag){
                        transaction.hide(from).replace(R.id.mViewPager, to, to.getClass().getName()).commit();
                    }else{
                        transaction.hide(from).add(R.id.mViewPager, to, to.getClass().getName()).commit();  
                    }
                    
                    // hide and show do not change the user-visible hint, so it is set by hand on
                    // both fragments.
                    from.setUserVisibleHint(false);
                    to.setUserVisibleHint(true);
                }
            	else { 
                    transaction.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个  
                    from.setUserVisibleHint(false);
                    to.setUserVisibleHint(true);
                }
            	
            }else{
            	if (!to.isAdded()) { // 先判断是否被add过  
                    if(replaceFlag){
                        transaction.hide(from).replace(R.id.mframe_lay, to, to.getClass().getName()).commit();
                    }else{
                        transaction.hide(from).add(R.id.mframe_lay, to, to.getClass().getName()).commit();  
                    }
                    
                    from.setUserVisibleHint(false);
                    to.setUserVisibleHint(true);
                }
            	else { 
                    transaction.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个  
                    from.setUserVisibleHint(false);
                    to.setUserVisibleHint(true);
                }
            	vpager.setVisibility(View.GONE);
                frame_lyt.setVisibility(View.VISIBLE);
            }
            
         }
    }
    
    /**
    * 设置底部导航栏的选中状态
    * 
    * @param index
    *            index
    */
    public void defaultNav(int index) {
        // Each tab is first reset to its default icon and colour, and then the case for index
        // lights one tab: 0 message, 1 family-save, 2 center image, 3 market or device, 4
        // more-find, 5 home. Any other index leaves all tabs unselected. Only the home widgets of
        // the active style are reset: imgMain and textMain in main style, the center image
        // otherwise.
        imgMessage.setBackgroundResource(R.drawable.icon_message);
        textMessage.setTextColor(getResources().getColor(R.color.navtext_default));
        imgMorefind.setBackgroundResource(R.drawable.icon_myfamily);
        textMorefind.setTextColor(getResources().getColor(R.color.navtext_default));
        textFamilysave.setTextColor(getResources().getColor(R.color.navtext_default));
        if(Util.isMainStyle(this)){
            imgMain.setBackgroundResource(R.drawable.icon_main);
            textMain.setTextColor(getResources().getColor(R.color.navtext_default));
        }else{
            iV_ilovefamily.setImageResource(R.drawable.icon_ilovefamily);
        }
        // The smart-home app relabels the market tab as devices and the family-save tab as scenes,
        // with matching icons.
        if(isSecuityApp()){
            telecomMarketImv.setBackgroundResource(R.drawable.icon_device);
            telecomMarketTv.setTextColor(getResources().getColor(R.color.navtext_default));
            telecomMarketTv.setText(R.string.app_device);
            imgFamilysave.setBackgroundResource(R.drawable.icon_scence);
            textFamilysave.setTextColor(getResources().getColor(R.color.navtext_default));
            textFamilysave.setText(R.string.app_scence);
            switch (index) {
                case 0:
                    imgMessage.setBackgroundResource(R.drawable.icon_messageb);
                    textMessage.setTextColor(getResources().getColor(R.color.linkhome_blue));
                    break;
                case 1:
                    imgFamilysave.setBackgroundResource(R.drawable.icon_scenceb);
                    textFamilysave.setTextColor(getResources().getColor(R.color.linkhome_blue));
                    break;
                case 2:
                    iV_ilovefamily.setImageResource(R.drawable.icon_ilovefamilyselected);
                    break;
                case 3:
                    telecomMarketImv.setBackgroundResource(R.drawable.icon_deviceb);
                    telecomMarketTv.setTextColor(getResources().getColor(R.color.linkhome_blue));
                    break;
                case 4:
                    imgMorefind.setBackgroundResource(R.drawable.icon_myfamilyb);
                    textMorefind.setTextColor(getResources().getColor(R.color.linkhome_blue));
                    break;
                case 5:
                    imgMain.setBackgroundResource(R.drawable.icon_mainb);
                    textMain.setTextColor(getResources().getColor(R.color.linkhome_blue));
            default:
                break;
            }
        }else{
            telecomMarketImv.setBackgroundResource(R.drawable.icon_market);
            telecomMarketTv.setTextColor(getResources().getColor(R.color.navtext_default));
            // The Belarus build labels the family-save tab as devices and uses the smart-home
            // icons for it.
            if(Util.isBelarusVersion(BaseApplication.getInstance())){
                textFamilysave.setText(R.string.app_device);
                imgFamilysave.setBackgroundResource(R.drawable.smart_home_unselected);
            }else{
                imgFamilysave.setBackgroundResource(R.drawable.icon_morefind);
            }
            
            textFamilysave.setTextColor(getResources().getColor(R.color.navtext_default));
            switch (index) {

                case 0:
                    imgMessage.setBackgroundResource(R.drawable.icon_messageb);
                    textMessage.setTextColor(getResources().getColor(R.color.linkhome_blue));
                    break;
                case 1:
                    // The selected icon must follow the same Belarus choice made above, or the tab
                    // would switch to the wrong icon set.
                    if(Util.isBelarusVersion(BaseApplication.getInstance())){
                        imgFamilysave.setBackgroundResource(R.drawable.smart_home_selected);
                    }else{
                        imgFamilysave.setBackgroundResource(R.drawable.icon_morefindb);
                    }
                    textFamilysave.setTextColor(getResources().getColor(R.color.linkhome_blue));
                    break;
                case 2:
                    iV_ilovefamily.setImageResource(R.drawable.icon_ilovefamilyselected);
                    break;
                case 3:
                    telecomMarketImv.setBackgroundResource(R.drawable.icon_marketb);
                    telecomMarketTv.setTextColor(getResources().getColor(R.color.linkhome_blue));
                    break;
                case 4:
                    imgMorefind.setBackgroundResource(R.drawable.icon_myfamilyb);
                    textMorefind.setTextColor(getResources().getColor(R.color.linkhome_blue));
                    break;
                case 5:
                    imgMain.setBackgroundResource(R.drawable.icon_mainb);
                    textMain.setTextColor(getResources().getColor(R.color.linkhome_blue));
            default:
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The observer is removed first so socket updates stop reaching this activity while it is
        // torn down.
        if(ioCallBack != null){
            ioCallBack.deleteObserver(this);
        }
        Logger.error(TAG, "destroy");
        super.onDestroy();
        if(ontReceiver != null){
            unregisterReceiver(ontReceiver);
        }
        if(mReceiver != null){
            unregisterReceiver(mReceiver);
        }
        // serviceReceiver is registered only by initMsgData, so it stays null when onCreate
        // skipped the remote sync.
        if(serviceReceiver != null){
            unregisterReceiver(serviceReceiver);
        }
        // Unbind only when reflectWithUserState bound the camera service; clearing the field
        // prevents a second unbind.
        if(mConnection != null){
            unbindService(mConnection);
            mConnection = null;
        }
    }
   
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // An open menu consumes any key and closes. Otherwise back moves the whole task to the
        // background instead of finishing this activity, and other keys get the default handling.
        if (null != mSlidingMenu && mSlidingMenu.isMenuShowing()) {
            mSlidingMenu.toggle();
            result = true;
        } else if (KeyEvent.KEYCODE_BACK == keyCode) {
            boolean moveTaskToBack = this.moveTaskToBack(true);
            Logger.error(TAG, "moveTaskToBack(true) = " + moveTaskToBack);
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Both branches open BindingActivity. When the network state is not 1, the intent adds
     * FLAG_ACTIVITY_CLEAR_TOP, which clears activities above an existing BindingActivity in the
     * task.
     */
    private void bindSearch(){
        if(NetworkUtils.getNetworkState(this)==1){//判断网络是否正常
                Intent intent = new Intent(MainActivity.this, BindingActivity.class);
                startActivity(intent);
        }else{
                Intent createFamilyActivity = new Intent(MainActivity.this, BindingActivity.class);
                createFamilyActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(createFamilyActivity);
        }
    }
    /**
     * Gateway state 0 goes through bindSearch, state 1 opens BindingActivity directly, and any
     * other state does nothing.
     */
    private void ontBindOrPPPoE(){
            if (BaseApplication.getInstance().getOntState() == 0) {
                    bindSearch();
            } else if (1 == BaseApplication.getInstance().getOntState()) {
                    Intent mIntent = new Intent(MainActivity.this, BindingActivity.class);
                    MainActivity.this.startActivity(mIntent);           	
            }
    }
    
    /**
     * Builds the dialog on the given context with the parameter's title, message and yes label;
     * the DismissDialog listener handles the button click.
     */
    public void showCloseWifiDialog(String operationType, Context context,ShowDialogParameter dialogParam) {
        AppBasicDialog.Builder builder = new AppBasicDialog.Builder(context ,false);
        builder.setMessage(dialogParam.getMsg());
        builder.setTitle(dialogParam.getTitle());
        DismissDialog positiveButtonListener = new DismissDialog();
        builder.setPositiveButton(dialogParam.getStrYes(), positiveButtonListener);
        builder.create().show();
    }
    
    /**
     * Adapter for the family list in the sliding menu. checkMap maps row positions, as strings, to
     * Y or N. A row is Y when its familyID matches the stored familyID, or when the user has just
     * picked it.
     */
    class SwitchFamilyAdapter extends BaseAdapter {
        private static final String FAMILY_STATE_CHECKED = "Y";
        private static final String FAMILY_STATE_UNCHECKED = "N";

        private List<Map<String, String>> familysInfo = new ArrayList<Map<String, String>>();
        private Map<String, String>      checkMap   = new HashMap<String, String>();


        public SwitchFamilyAdapter(List<Map<String, String>> memsInfo) {
            familysInfo = memsInfo;
            
            // Marks the current family. For example, stored familyID F2 with rows F1, F2, F3 gives
            // {0=N, 1=Y, 2=N}.
            String cashFamilyId = BaseSharedPreferences.getString("familyID");
            for (int i = 0; i < memsInfo.size(); i++) {
                String familyId = memsInfo.get(i).get("familyID");
                boolean isCurrten = cashFamilyId.equals(familyId);
                checkMap.put(String.valueOf(i), isCurrten ? FAMILY_STATE_CHECKED : FAMILY_STATE_UNCHECKED);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return familysInfo.size();
        }

        @Override
        public Object getItem(int position) {
            return familysInfo.get(position);
        }

        public List<Map<String, String>> getFamilyInfo() {
            return familysInfo;
        }

        /**
         * All rows are cleared first, so the check below always finds N and marks pos as Y. The
         * result is one checked row, redrawn by notifyDataSetChanged.
         */
        public void flushCheckStatus(int pos) {
            for (int i = 0; i < familysInfo.size(); i++) {
                checkMap.put(String.valueOf(i), FAMILY_STATE_UNCHECKED);
            }
            if (FAMILY_STATE_CHECKED.equals(checkMap.get(String.valueOf(pos)))) {
                checkMap.put(String.valueOf(pos), FAMILY_STATE_UNCHECKED);
            } else {
                checkMap.put(String.valueOf(pos), FAMILY_STATE_CHECKED);
            }
            notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Map<String, String> map = familysInfo.get(position);
            ViewHolder mViewHolder;
            // Rows are recycled through the ViewHolder tag. The click listener is attached once
            // per inflated view and reads the position from the tag, which is rewritten on every
            // bind, so a reused view switches to the family it now shows.
            if (convertView == null) {
                mViewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getApplicationContext()).inflate(
                        R.layout.item_switchfamily_list, null);
                mViewHolder.mRadioButton = (RadioButton) convertView.findViewById(R.id.myRadioButton);
                mViewHolder.familyName = (TextView) convertView.findViewById(R.id.family_name);
                mViewHolder.locationIv = (ImageView) convertView.findViewById(R.id.location);
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        final int position = ((ViewHolder) v.getTag()).position;
                        final Map<String, String> map = familysInfo.get(position);
                        // Clicking the checked row, or a row whose familyID equals the stored one,
                        // does nothing.
                        if (!FAMILY_STATE_CHECKED.equals(checkMap.get(String.valueOf(position)))) {
                            String newFamilyID = map.get("familyID");
                            String newFamilyName = map.get("familyName");
                            String oldFamilyId = BaseSharedPreferences.getString("familyID");
                            if (!newFamilyID.equals(oldFamilyId)) {
                                // The previous id is kept as oldFamilyId. The loading dialog stays
                                // until changeFamily or doSwitchFamily dismisses it.
                                BaseSharedPreferences.setString("oldFamilyId", oldFamilyId);
                                mDialog = RestUtil.createLoadingDialog(
                                        MainActivity.this, getString(R.string.loading));
                                mDialog.setCanceledOnTouchOutside(false);
                                mDialog.show();
                                String adminAccountId = map.get("adminAccountId");
                                BaseSharedPreferences.setString("new_switch_account_id", adminAccountId);
                                BaseSharedPreferences.setString("familyName", newFamilyName);
                                BaseSharedPreferences.setString("familyID", newFamilyID);
                                // A row without a state key stores an empty family state;
                                // reflectWithUserState then treats the family as not active.
                                BaseSharedPreferences.setString("familyState", map.containsKey("state") ? map.get("state") : "");
                                // The selection is updated before the switch; changeFamily reads
                                // the bind lists that getAllBindFamily stored.
                                flushCheckStatus(position);
                                changeFamily(newFamilyID);
                            }
                        }
                    }
                });
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            mViewHolder.position = position;
            mViewHolder.familyName.setText(map.get("familyName"));
            mViewHolder.setCheckStatus(position);
            return convertView;
        }

        final class ViewHolder {
            public RadioButton mRadioButton;
            public TextView    familyName;
            public ImageView       locationIv;
            public int             position;

            /**
             * An N row gets an unchecked radio, a hidden location icon and the default title size
             * and colour. A Y row, or one missing from checkMap, gets the checked radio, the
             * visible icon and the highlighted title style.
             */
            public void setCheckStatus(int pos) {
                if (FAMILY_STATE_UNCHECKED.equals(checkMap.get(String.valueOf(pos)))) {
                    if (mRadioButton != null) {
                        mRadioButton.setChecked(false);
                    }

                    if (locationIv != null) {
                        locationIv.setVisibility(View.INVISIBLE);
                    }

                    if (familyName != null) {
                        familyName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
                                R.dimen.app_title_textsize));
                        familyName.setTextColor(getResources().getColorStateList(R.color.left_menu_item_text_color));
                    }
                } else {
                    if (familyName != null) {
                        familyName.setTextColor(getResources().getColorStateList(R.color.wy_top_color));
                        familyName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
                                R.dimen.app_btn_textsize));
                    }
                    if (mRadioButton != null) {
                        mRadioButton.setChecked(true);
                    }
                    if (locationIv != null) {
                        locationIv.setVisibility(View.VISIBLE);
                    }

                }
            }
        }
    }

    
    /**
     * Requests family info with the stored token and client id and an empty familyIDList, sent as
     * the text []. On error code 0 it saves the bind family, gateway and PPPoE lists in
     * preferences for hasBindPppoeAndOntList, and fills the sliding-menu list with a new
     * SwitchFamilyAdapter. Other codes are only logged.
     */
    public void getAllBindFamily() {
        JSONObject usertemPara = new JSONObject();
        try {
            JSONArray familyIDArray = new JSONArray();
            usertemPara.put("setType", "GET_FAMILY_INFO");
            usertemPara.put("familyIDList", familyIDArray.toString());
           } catch (JSONException e) {
                    Logger.error(TAG, "JSONException", e);
        }
        
        Map<String, String> params = new HashMap<String, String>();
        params.put("clientId", clientId);
        params.put("token", token);
        params.put("systemPara", usertemPara.toString());
        
        HttpProxy.getInstance().post(new SoftReference<Context>(this),TAG, RestUtil.getPath() + "rest/systemSettingAPP?",params,null, new IHWHttp.HttpResponse<String>(){

            @Override
            public void onResponse(String response) {
                // The response also closes any loading dialog held in mDialog.
                if (null != mDialog){
                    mDialog.dismiss();
                }
                JSONObject responeseJson = null;
                try {
                    responeseJson = new JSONObject(response);
                } catch (JSONException e) {
                    Logger.error(TAG, "", e);
                }
                
                // A body that is not JSON leaves responeseJson null, so nothing is saved and the
                // list is not refreshed.
                if(responeseJson != null){
                    String errorCode = RestUtil.getErrorCode(responeseJson);
                    if ("0".equals(errorCode)) {
                        String bindFamliyList = JsonUtil.getParameter(responeseJson, "bindFamilyList");
                        List<Map<String, String>> famInfos = FamilyManager.getBindFamilyList(bindFamliyList);
                        BaseSharedPreferences.setString("bindFamilyList",bindFamliyList);
                        BaseSharedPreferences.setString("bindONTList",JsonUtil.getParameter(responeseJson, "bindONTList"));
                        BaseSharedPreferences.setString("bindPPPoEList",JsonUtil.getParameter(responeseJson, "bindPPPoEList"));
                         
                         SwitchFamilyAdapter mAdapter =  new SwitchFamilyAdapter(famInfos);
                         family_list.setAdapter(mAdapter);
                    } else {
                        Logger.debug(TAG, "GetFamilyInfo code:"+errorCode);
                    }
                }
                
            }

            @Override
            public void onErrorResponse(Exception error) {
                Logger.debug(TAG,"1240: VolleyError error");
                // Transport errors close the loading dialog and show a generic toast; the family
                // list keeps its previous adapter.
                if (null != mDialog){
                    mDialog.dismiss();
                }
                ToastUtil.show(MainActivity.this, R.string.error_undefind);
                
            }
            
        });
    }

    @Override
    protected void onStop() {
        Logger.debug(TAG, "stop");
        super.onStop();
        // Leaving the screen writes the current unread count to the launcher badge.
        BadgeUtil.setBadgeCount(this, MessageDao.getInstance().getNotReadCount());
    }
    /**
     * 打开侧滑菜单 .
     * 
     */
    public void openMenu(){
        mSlidingMenu.showMenu();
    }
    
    /**
     * Delivers REFRESHMSGCOUNT to callBack. Worker tasks, receivers and the socket observer post
     * to it, and callBack updates the badge.
     */
    private BaseHandler<BaseHandler.BaseHandlerCallBack> mHandler;
    /**
     * Reconnect receiver; non-null only after initMsgData.
     */
    private MainActivity.MsgReceiver serviceReceiver;
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Connectivity changes trigger a resync only when no sync is already running and the
            // active network is available. The sync runs on a worker thread and then refreshes the
            // badge.
            if(!MessageDao.getInstance().isSyncMsging() && intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
                ConnectivityManager connectivityManager = (ConnectivityManager)MainActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                if(info != null && info.isAvailable()){
                    
                    ThreadUtils.execute(new Runnable(){
    
                        @Override
                        public void run() {
                            MessageDao.getInstance().syncMessage();
                            mHandler.sendEmptyMessage(REFRESHMSGCOUNT);
                        }
    
                    });
                }
            }
            
        } 
        
    };

    
    /**
     * A family with a bound gateway reloads the family cache, clears devices and leaves through
     * doSwitchFamily. Otherwise the user becomes state 0 with bind state 2 if the family has
     * broadband, or state 2 with mac and PPPoE account cleared if it has neither. In both of these
     * cases the cached switch data is then cleared and this activity restarts.
     */
    private void changeFamily(String familyId){
        boolean ontBind = hasBindPppoeAndOntList("bindONTList", familyId);
        // 如果当前家庭绑定了ONT
        
        if(ontBind){
            FamilyManager.refreshFamilyCache(familyId);
            DeviceCache.cleanAllDev();
            doSwitchFamily();
        }else{
            // 如果当前家庭绑定了宽带，则用户身份设置为已绑定宽带用户，
            boolean broadBind = hasBindPppoeAndOntList("bindPPPoEList", familyId);
            if(broadBind){
                setUserState(0);
                setBindState(2);
                FamilyManager.refreshBindPPPoECache(BaseSharedPreferences.getString("bindPPPoEList"),familyId);
            } else {
                setUserState(2);
                BaseSharedPreferences.setString("mac",""); // 切换后的家庭mac为""
                BaseSharedPreferences.setString("PPPoEAccount",""); // 清空
            } 
            
            // The success toast shows only when a loading dialog exists, as it does when the
            // switch starts from the family list.
            if(mDialog != null){
                mDialog.dismiss();
                ToastUtil.show(this, R.string.switchover_family_success);
            }
            // 清除切换家庭缓存的数据
            BaseSharedPreferences.setString("switch_account_id", BaseSharedPreferences.getString("new_switch_account_id"));
            BaseSharedPreferences.clearTyInfo();
            BaseSharedPreferences.clearChangeFamilyInfo();
            DeviceCache.cleanAllDev();
            // finish followed by startActivity gives a new MainActivity, whose onCreate rebuilds
            // the tabs from the new user state.
            finish();
            startActivity(new Intent(this,MainActivity.class));
        }
    }
    
    /**
     * Socket callback this activity observes. ListenIoCallBack sets it, and it is detached in
     * onDestroy or when a reconnect is signalled.
     */
    private SocketIOClientCallBack ioCallBack;
    /**
     * True while ListenIoCallBack is still polling; MsgReceiver ignores reconnect broadcasts
     * during that time.
     */
    private boolean isConnectting;
    
    /**
     * Polls SocketIoContext every 500 ms until a callback exists, then registers this activity as
     * its observer so update runs on pushed messages.
     */
    private class ListenIoCallBack implements Runnable{

        @Override
        public void run() {
            isConnectting = true;
            ioCallBack = (SocketIOClientCallBack) SocketIoContext.getInstance().getIoCallback();
            // 未获取到回调时延时重试
            if(ioCallBack == null){
                mHandler.postDelayed(this, 500);
                return;
            }else{
                isConnectting = false;
                ioCallBack.addObserver(MainActivity.this);
                
            }
        }
        
    }

    /**
     * Shared loading dialog. The reset prompt and the family list show it, and the request
     * callbacks and family-switch paths dismiss it.
     */
    private Dialog mDialog;
    private Button createNewFamily;
    /**
     * Message code that callBack handles by refreshing the unread badge.
     */
    protected static final int REFRESHMSGCOUNT = 888;
    private ListView family_list;
    
    /**
     * 从PPPoE列表或者ONT列表，根据指定的身份和家庭id，判段是否绑定了PPPoE或者ONT
     * @param type 
     * @param famliyId
     * @return
     * boolean 是否绑定了宽带或者ONT
     */
    private boolean hasBindPppoeAndOntList(String type,String famliyId){
        boolean found = false;
        // Only bindPPPoEList and bindONTList select a stored list; any other type leaves the empty
        // string and returns false.
        String bindList = "";
        if("bindPPPoEList".equals(type)){
            bindList = BaseSharedPreferences.getString("bindPPPoEList");
        } else if("bindONTList".equals(type)){
            bindList = BaseSharedPreferences.getString("bindONTList");
        }
        if(StringUtils.isEmpty(bindList)){
            return false;
        }
        // Example: a bindONTList holding entries for F1 and F3 gives true for F3 and false for F2.
        List<Map<String, String>> list = "bindONTList".equals(type) ? FamilyManager.getBindOntList(bindList)
                : FamilyManager.getBindPPPoEList(bindList);
        if (!(list.size() > 0)) {
            return false;
        }
        for (Map<String, String> map : list) {
            String existfamliyId = map.get("familyID");
            // famliyId is the receiver of equals, so an entry without familyID simply does not
            // match.
            if (famliyId.equals(existfamliyId)) {
                found = true;
                break;
            } else
                continue;
        }
        return found;
    }
    
    /**
     * Handles MessageDao.RECON_ACTION. While polling is under way the broadcast is ignored. With
     * setConn true the observer is detached and polling restarts after 500 ms; with setConn false
     * nothing happens.
     */
    private  class MsgReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug(TAG, "need reAddObserver");
            boolean setConn = intent.getBooleanExtra("setConn", false);
            if(isConnectting){
                return;
            }else if(setConn){
                if(ioCallBack != null){
                    ioCallBack.deleteObserver(MainActivity.this);
                }
                MainActivity.this.mHandler.postDelayed(new ListenIoCallBack(),500);
                return;
            }
           
        }
        
    }
    
    /**
     * Reads isNeedUpgrade from the extras. The exact value true shows the version tip and stores
     * true in isOntNeedUpdate; any other value, or a missing key, hides the tip and stores false.
     * An intent without extras changes nothing.
     */
    private class OntUpgradeReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if(bundle != null){
                String upgrade = bundle.getString("isNeedUpgrade", "false");
                if("true".equals(upgrade)){
                    view_newversion_tip.setVisibility(View.VISIBLE);
                    BaseSharedPreferences.setString("isOntNeedUpdate", "true");
                }else{
                    view_newversion_tip.setVisibility(View.GONE);
                    BaseSharedPreferences.setString("isOntNeedUpdate", "false");
                }
            }
        }
        
    }
    
    /**
     * On a repeat call the existing receiver is unregistered first, so this method never registers
     * the same instance twice; the first call creates it.
     */
    private void registOntReceiver(){
        if(ontReceiver != null){
            unregisterReceiver(ontReceiver);
        }else{
            ontReceiver = new OntUpgradeReceiver();
        }
        IntentFilter receiverFilter = new IntentFilter();
        receiverFilter.addAction("ont.version.plugin.upgrade.complete");
        this.registerReceiver(ontReceiver, receiverFilter);
    }
    
    /**
     * An active family goes through CheckUpgradeActivity with isSwtichFamily set and CLEAR_TOP;
     * any other state restarts MainActivity directly. This activity finishes in both cases.
     */
    private void doSwitchFamily() {
        if (null != mDialog){
            mDialog.dismiss();
        }
        if("active".equals(BaseSharedPreferences.getString("familyState"))){
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(this, CheckUpgradeActivity.class);
            intent.putExtra("isSwtichFamily", true);
            startActivity(intent);
            finish();
        }else{
            finish();
            startActivity(new Intent(this,MainActivity.class));
        }
    } 
    

	
	/**
	 * Called by the socket callback. Non-null data refreshes the badge through mHandler and
	 * broadcasts REFRESH_ACTION; null data is ignored.
	 */
	@Override
	public void update(Observable observable, Object data) {
		if(data != null){
		    mHandler.sendEmptyMessage(REFRESHMSGCOUNT);
		    // the message tab reloads the stored messages
		    sendBroadcast(new Intent(MessageDao.REFRESH_ACTION));
		}
	}

	@Override
	public void callBack(Message msg) {
		// Example: 0 unread hides the badge, 7 shows 7, and 150 shows 99+.
		switch(msg.what){
		case REFRESHMSGCOUNT:
			int count = MessageDao.getInstance().getNotReadCount();	    	
			messageTip.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
			messageTip.setText(count > 99?"99+":""+count);
		break;
		}
	}
	
	/*
	 * 用户每次进入app时同步数据
	 */
	private void initMsgData(){
	    // The unread count starts at zero and is filled by the sync. On the worker thread the
	    // category insert runs before syncMessage.
	    MessageDao.getInstance().setNotReadCount(0);
	    // MsgReceiver is registered here and unregistered in onDestroy.
	    serviceReceiver = new MainActivity.MsgReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(MessageDao.RECON_ACTION);
        registerReceiver(serviceReceiver, filter);
        // If a sync is already running, this one is skipped along with its badge refresh.
        if(!MessageDao.getInstance().isSyncMsging()){
            ThreadUtils.execute(new Runnable(){

            	@Override
            	public void run() {
            	    MessageDao.getInstance().insertCategory("FAMILYMESSAGE","","");
            		MessageDao.getInstance().syncMessage();
	                mHandler.sendEmptyMessage(REFRESHMSGCOUNT);
            	}
            });
        }
	}
	
	/**
	 * Tab clicks work only for user state 0 with an active family; otherwise they are logged and
	 * ignored. Message opens fragmentsList index 0, family-save index 1, more-find index 2 and
	 * market or device index 3 in the frame container. Home and the center image return to pager
	 * page 0.
	 */
	public class NavClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
		    String familyState = BaseSharedPreferences.getString("familyState");
			if ("active".equals(familyState) && getUserState() == 0) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Any click made after the message tab was selected refreshes the badge once and
				// clears the flag; clicking the message tab sets it again.
				if(isMessageCenter){
				    isMessageCenter = false;
				    mHandler.sendEmptyMessage(REFRESHMSGCOUNT);
				}
				switch (v.getId()) {
				case R.id.img_ilovefamily:
					clickCenterBtn(imm);
					break;
				case R.id.ll_main:
					defaultNav(5);
					// Home marks the home tab and returns to pager page 0.
					switchContent_keep(mContent, viewPaperFragmentslist.get(0),0,0);
					break;
				case R.id.lay_message:
					imm.hideSoftInputFromWindow(findViewById(R.id.lay_message).getWindowToken(), 0);
					defaultNav(0);
					// The message tab uses the frame container, so pageIndex -1 is ignored there.
					switchContent_keep(mContent, fragmentsList.get(0),1,-1);
					isMessageCenter = true;
					break;
				case R.id.lay_familysave:
					imm.hideSoftInputFromWindow(findViewById(R.id.lay_familysave).getWindowToken(), 0);
					if (findViewById(R.id.edt_input) != null) {
						findViewById(R.id.edt_input).clearFocus();
					}
					defaultNav(1);
					// The viewType values 2, 3 and 4 all select the frame container; only 0
					// selects the pager.
					switchContent_keep(mContent, fragmentsList.get(1),2,-1);
					break;
				case R.id.lay_market:
					imm.hideSoftInputFromWindow(findViewById(R.id.lay_market).getWindowToken(), 0);
					if (findViewById(R.id.edt_input) != null) {
						findViewById(R.id.edt_input).clearFocus();
					}
					defaultNav(3);
					switchContent_keep(mContent, fragmentsList.get(3),3,-1);
					break;
				case R.id.lay_morefind:
					imm.hideSoftInputFromWindow(findViewById(R.id.lay_morefind).getWindowToken(), 0);
					if (findViewById(R.id.edt_input) != null) {
						findViewById(R.id.edt_input).clearFocus();
					}
					defaultNav(4);
					switchContent_keep(mContent, fragmentsList.get(2),4,-1);
					break;
				}
			} else {
				Logger.debug(TAG, "Return. Package state is " + familyState);
			}
		}
	}
}
