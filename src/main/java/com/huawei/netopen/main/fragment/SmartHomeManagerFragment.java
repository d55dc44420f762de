/*
 * Shows the user's smart-home devices grouped by type and by room, plus a list of scenes, and
 * switches between the three panes with a radio group and a full-screen popup menu. onStart fills
 * the device lists from DeviceCache, and each visible onResume clears them and queries the device
 * list again, either through ServicManager when Util.isNear holds or through HttpProxy. Both paths
 * cache the deviceList JSON in SmartHomeCacheManager and pass it to handleDeviceListData, which
 * parses it on myHandler and then sends REQUEST_FRESH_UI to callBack to refresh the adapters and
 * red points. The scene query is chained after the device response and runs at most once per
 * resume, guarded by two flags. Results returned from scene activities patch scencelist in place.
 */
package com.huawei.netopen.main.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.adapter.DeviceListAdapter;
import com.huawei.netopen.common.adapter.SmartSceneAdapter;
import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.DeviceInfo;
import com.huawei.netopen.common.entity.DeviceListItem;
import com.huawei.netopen.common.entity.NewScenceList;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.plugin.Plugin;
import com.huawei.netopen.common.plugin.PluginManager;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.SecurityUtils;
import com.huawei.netopen.common.utils.SmartHomeCacheManager;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.device.DeviceCache;
import com.huawei.netopen.interfaces.ServicManager;
import com.huawei.netopen.interfaces.ServiceAdapter;
import com.huawei.netopen.interfaces.pojo.RequestResult;
import com.huawei.netopen.interfaces.pojo.ResponseLocal;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.smarthome.smartdevice.AddDeviceManufacturerListActivity;
import com.huawei.netopen.smarthome.smartdevice.MyWebViewClient;
import com.huawei.netopen.smarthome.smartdevice.ShoppingCartActivity;
import com.huawei.netopen.smarthome.smartdevice.SmartDeviceDataHandler;
import com.huawei.netopen.smarthome.smartdevice.SmartDeviceInfoActivity;
import com.huawei.netopen.smarthome.smartdevice.SmartHomePreFindDeviceActivity;
import com.huawei.netopen.smarthome.smartdevice.SmartHomeRoomManageActivity;
import com.huawei.netopen.smarthome.smartdevice.SmartSceneActivity;
import com.huawei.netopen.smarthome.smartscence.SmartScenceEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements BaseHandlerCallBack so that every message sent to myHandler, whether from this class
 * or from the two DeviceListAdapter instances that receive it, is handled in callBack.
 */
@SuppressLint("SetJavaScriptEnabled")
public class SmartHomeManagerFragment extends Fragment implements BaseHandler.BaseHandlerCallBack {
    /**
     * Used as the log tag and also as the request tag passed to HttpProxy for the remote device
     * query.
     */
    private static final String TAG = SmartHomeManagerFragment.class.getName();
    private View topDefault;
    private RadioButton typeTab;
    private RadioButton roomTab;
    private RadioButton sceneTab;
    private View scenePage;
    private TextView topCenterTitle;
    private ProgressBar proBar;
    private ImageView topRightBtn;
    private ImageView topLeftImage;
    private ImageView topRightRedPoint;
    private PopupWindow menuPopWindow;
    private View menuView;
    private ImageView memuRedPoint;
    private ImageView roomArrow;
    private ImageView typeArrow;
    /**
     * Message codes handled in callBack. DEVICE_ACTION expects a "sn" string in the message data,
     * and REQUEST_FRESH_UI is sent after each parse of device JSON; both are public and myHandler
     * is handed to the device adapters.
     */
    public static final int DEVICE_ACTION = 1000;
    public static final int REQUEST_FRESH_UI = 1001;
    /**
     * False by default, so the back arrow stays hidden until setGoBack(true) is called.
     */
    private boolean showGoBackImgFlag = false;
    /**
     * Copied from hasPreAddDevice after every device parse. It decides which activity "add device"
     * opens and whether the two red points show.
     */
    private boolean preAddflag = false;
    private ListView roomDeviceLv;
    private ListView typeDeviceLv;
    /**
     * Indices accepted by setWVSelected. Any other value, such as the -1 sent by the radio group's
     * default branch, goes to the default case, which hides both device lists and the scene page.
     */
    private static final int MENU_TYPE = 0;
    private static final int MENU_ROOM = 1;
    private static final int MENU_SCENE = 2;
    /**
     * Request code that onActivityResult treats the same as request code 2: both reload devices
     * from the cached JSON.
     */
    private static final int ROOM_EDIT = 999;
    /**
     * Message code posted after onStart has rebuilt the device lists from DeviceCache; callBack
     * only notifies both adapters.
     */
    private static final int INIT_DATA = 444;
    private ListView scenesLv;
    private DeviceListAdapter roomDeviceListAdapter;
    private DeviceListAdapter typeDeviceListAdapter;
    private SmartDeviceDataHandler smartDeviceDataHandler;
    private ImageView sceneArrow;
    /**
     * Collects every SN passed to findDevices. Nothing in this class removes entries, so each
     * request asks for all SNs collected so far.
     */
    private Set<String> deviceSnSet = new HashSet<>();
    private List<Plugin> pluginList;
    /**
     * Created in onCreateView before initView, because both device adapters are built with it.
     */
    private BaseHandler<BaseHandler.BaseHandlerCallBack> myHandler;
    private SmartSceneAdapter sceneAdapter;
    /**
     * The same list instance is given to sceneAdapter, so every change is made in place (clear,
     * add, remove), followed by notifyDataSetChanged. Assigning a new list here would leave the
     * adapter showing the old one.
     */
    private List<NewScenceList> scencelist;
    private Button btnAddNewScene;
    /**
     * Decides whether the scene tab, its arrow and the add-scene button are shown, and whether
     * scene queries run. It is set in onCreateView and can be changed later through setHasSense.
     */
    private boolean hasSense = false;
    private LinearLayout sceneArrowTab;
    private View noSence;
    /**
     * Set to true only when a scene query returns no scenes while the scene tab is selected.
     * onResume resets it, and it controls the noSence view.
     */
    private boolean isNoSence = false;
    /**
     * True only while the scene radio button is checked. querySmartScence updates the noSence view
     * directly only in that state.
     */
    private boolean isMenuSence = false;
    private RadioGroup typeContainer;
    /**
     * isQueryingScence blocks a second request while one is in flight. hasQueryedScence limits
     * scene queries to one per onResume and is set before the in-flight check.
     */
    private boolean isQueryingScence = false;
    private boolean hasQueryedScence = false;
    /**
     * Request code used for SmartSceneActivity, both from a scene list click and from the
     * add-scene menu button. onActivityResult reads the scene extras under it.
     */
    private static final int SMARTSCENCEFLAG = 3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_smart_home_manager, container, false);
        // Must be set before initView and initMenu, because both hide the scene tab, its arrow and
        // the add-scene button when it is false.
        hasSense = !Util.isScWoVersion(BaseApplication.getInstance());
        myHandler = new BaseHandler<>(this);
        // Created before initView because the room and type adapters are bound to the lists this
        // handler returns.
        smartDeviceDataHandler = new SmartDeviceDataHandler();

        initView(rootView);
        initMenu();
        // Matches the typeTab.setChecked(true) in initView. That check happens before the radio
        // group listener is attached, so the initial pane has to be applied explicitly here.
        setWVSelected(MENU_TYPE);
        // Fetched after the views are built. It is only read later, when device JSON is parsed.
        pluginList = PluginManager.getInstance().getPluginList();
        return rootView;
    }

    /**
     * Applies the new flag to the scene tab, the scene arrow container and the add-scene button.
     * It needs onCreateView to have run, because those views are dereferenced without null checks.
     * It does not change which pane is selected.
     */
    public void setHasSense(boolean hasSense) {
        this.hasSense = hasSense;
        sceneArrowTab.setVisibility(hasSense ? View.VISIBLE : View.GONE);
        sceneTab.setVisibility(hasSense ? View.VISIBLE : View.GONE);
        btnAddNewScene.setVisibility(hasSense ? View.VISIBLE : View.GONE);
    }

    @SuppressLint("InflateParams")
    private void initMenu() {
        // The menu view is inflated once, and the single PopupWindow created below shows and hides
        // it for the fragment's whole life.
        menuView = LayoutInflater.from(getActivity()).inflate(R.layout.popupwindow_smarthome, null);

        Button btnAddDevice = (Button) menuView.findViewById(R.id.btn_add_device);
        // menuOnclickListener is a field initialised when the fragment is constructed, so it is
        // already non-null when the menu buttons are wired here.
        btnAddDevice.setOnClickListener(menuOnclickListener);
        // Second red point inside the menu. showRedPoint keeps it in step with the one on the
        // title bar.
        memuRedPoint = (ImageView) menuView.findViewById(R.id.right_redpoint);

        btnAddNewScene = (Button) menuView.findViewById(R.id.btn_add_new_scene);
        btnAddNewScene.setOnClickListener(menuOnclickListener);
        // Hides the add-scene entry up front. setHasSense can show it again later.
        if (!hasSense) {
            btnAddNewScene.setVisibility(View.GONE);
        }

        Button btnRoomManege = (Button) menuView.findViewById(R.id.btn_room_manage);
        btnRoomManege.setOnClickListener(menuOnclickListener);

        Button btnClear = (Button) menuView.findViewById(R.id.btn_declear);

        btnClear.setOnClickListener(menuOnclickListener);

        menuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Closes the menu when a touch is released at a y coordinate below the top of
                // llayout_menu, and only while the popup is showing. For example, with top 900 a
                // release at y 950 closes it and a release at y 400 does not. The listener returns
                // true, so it consumes every touch on the full-screen view.
                int top = menuView.findViewById(R.id.llayout_menu).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP && y > top && null != menuPopWindow
                        && menuPopWindow.isShowing()) {
                    popMenu();
                }
                return true;
            }
        });

        // The popup fills the window and is focusable, so it receives key and touch input while
        // shown. popMenu dims the activity window behind it.
        menuPopWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        menuPopWindow.setFocusable(true);
        menuPopWindow.update();
        menuPopWindow.setAnimationStyle(R.style.pop_anim);
    }

    /* menu end */

    @SuppressLint("NewApi")
    private void setWebView(WebView wv) {

        wv.setBackgroundColor(0);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setAllowFileAccessFromFileURLs(true);
        wv.getSettings().setAllowUniversalAccessFromFileURLs(true);
        wv.setWebViewClient(new MyWebViewClient());
        wv.setWebChromeClient(new WebChromeClient());
    }

    public void popMenu() {
        // Toggles the popup. When it is showing, the window alpha goes back to 1 and the popup is
        // dismissed; otherwise the window is dimmed to 0.7 and the menu is shown at bottom centre.
        // getActivity() is dereferenced, so this must only run while the fragment is attached.
        if (null != menuPopWindow && menuPopWindow.isShowing()) {

            WindowManager.LayoutParams params;
            params = getActivity().getWindow().getAttributes();
            params.alpha = 1f;
            getActivity().getWindow().setAttributes(params);
            menuPopWindow.dismiss();
        } else if (null != menuPopWindow) {

            WindowManager.LayoutParams params;
            params = getActivity().getWindow().getAttributes();
            params.alpha = 0.7f;
            getActivity().getWindow().setAttributes(params);
            menuPopWindow.showAtLocation(menuView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    public void setWVSelected(int sel) {

        // Each of the three named branches selects one tab, shows its arrow and makes exactly one
        // pane visible: the type list, the room list, or the scene list together with the scene
        // page.
        switch (sel) {
            case MENU_TYPE:
                typeTab.setSelected(true);
                roomTab.setSelected(false);
                sceneTab.setSelected(false);
                typeArrow.setVisibility(View.VISIBLE);
                roomArrow.setVisibility(View.GONE);
                sceneArrow.setVisibility(View.GONE);
                scenesLv.setVisibility(View.GONE);
                noSence.setVisibility(View.GONE);
                typeDeviceLv.setVisibility(View.VISIBLE);
                roomDeviceLv.setVisibility(View.GONE);
                scenePage.setVisibility(View.GONE);
                break;
            case MENU_ROOM:
                typeTab.setSelected(false);
                roomTab.setSelected(true);
                sceneTab.setSelected(false);
                typeArrow.setVisibility(View.GONE);
                roomArrow.setVisibility(View.VISIBLE);
                sceneArrow.setVisibility(View.GONE);
                scenesLv.setVisibility(View.GONE);
                noSence.setVisibility(View.GONE);
                typeDeviceLv.setVisibility(View.GONE);
                roomDeviceLv.setVisibility(View.VISIBLE);
                scenePage.setVisibility(View.GONE);
                break;
            case MENU_SCENE:
                // querySmartScence returns at once if a query has already run since the last
                // onResume, so switching to the scene tab again sends no new request.
                if (hasSense) {
                    querySmartScence();
                }
                typeTab.setSelected(false);
                roomTab.setSelected(false);
                sceneTab.setSelected(true);
                typeArrow.setVisibility(View.GONE);
                roomArrow.setVisibility(View.GONE);
                sceneArrow.setVisibility(View.VISIBLE);
                scenesLv.setVisibility(View.VISIBLE);
                // The empty-scenes hint uses the result of the last query. It is shown only if
                // that query found no scenes while this tab was selected.
                noSence.setVisibility(isNoSence ? View.VISIBLE : View.GONE);
                typeDeviceLv.setVisibility(View.GONE);
                roomDeviceLv.setVisibility(View.GONE);
                scenePage.setVisibility(View.VISIBLE);
                break;
            default:
                sceneTab.setSelected(false);
                roomTab.setSelected(false);
                sceneArrow.setVisibility(View.GONE);
                roomArrow.setVisibility(View.GONE);
                noSence.setVisibility(View.GONE);
                typeDeviceLv.setVisibility(View.GONE);
                roomDeviceLv.setVisibility(View.GONE);
                scenePage.setVisibility(View.GONE);
                break;
        }
    }

    @SuppressLint("ResourceAsColor")
    private void initView(View rootView) {
        topDefault = rootView.findViewById(R.id.top_smart_home);
        topLeftImage = (ImageView) topDefault.findViewById(R.id.topdefault_leftbutton);
        // Applies showGoBackImgFlag as soon as topLeftImage exists. If setGoBack was called before
        // the view was created, it only stored the flag, and this call makes it take effect.
        showGoBackImgWithFlag();

        topCenterTitle = (TextView) topDefault.findViewById(R.id.topdefault_centertitle);
        topCenterTitle.setText(R.string.my_scence_smart_advice);
        proBar = (ProgressBar) topDefault.findViewById(R.id.top_progressBar);

        topRightBtn = (ImageView) topDefault.findViewById(R.id.topdefault_rightbutton);
        topRightBtn.setImageResource(R.drawable.more);
        // The right title button toggles the popup menu through ViewOnClickFun.
        topRightBtn.setOnClickListener(new ViewOnClickFun());

        topRightRedPoint = (ImageView) topDefault.findViewById(R.id.topdefault_right_redpoint);
        topRightRedPoint.setImageResource(R.drawable.message_tip);

        typeTab = (RadioButton) rootView.findViewById(R.id.smart_home_type);
        // Checked before the radio group listener is registered below, so this does not trigger
        // setWVSelected.
        typeTab.setChecked(true);
        roomTab = (RadioButton) rootView.findViewById(R.id.smart_home_room);
        sceneTab = (RadioButton) rootView.findViewById(R.id.smart_home_scene);
        sceneArrowTab = (LinearLayout) rootView.findViewById(R.id.scene_arrow_tab);
        if (!hasSense) {
            sceneArrowTab.setVisibility(View.GONE);
            sceneTab.setVisibility(View.GONE);
        }

        sceneArrow = (ImageView) rootView.findViewById(R.id.scene_arrow);
        roomArrow = (ImageView) rootView.findViewById(R.id.room_arrow);
        typeArrow = (ImageView) rootView.findViewById(R.id.type_arrow);
        typeDeviceLv = (ListView) rootView.findViewById(R.id.type_device_list);
        roomDeviceLv = (ListView) rootView.findViewById(R.id.room_device_list);

        scenePage = rootView.findViewById(R.id.fragment_smart_home_scenes_page);

        typeContainer = (RadioGroup) rootView.findViewById(R.id.smart_home_type_container);
        noSence = rootView.findViewById(R.id.ll_no_sence);

        scenesLv = (ListView) rootView.findViewById(R.id.myscene);

        // The scene list is created here, empty, and bound to the adapter. Later queries and
        // activity results fill it in place.
        scencelist = new ArrayList<>();
        sceneAdapter = new SmartSceneAdapter(getActivity(), scencelist);
        scenesLv.setAdapter(sceneAdapter);

        scenesLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Default scenes do not open. Any other scene is sent to SmartSceneActivity as a
                // Parcelable "newScenceInfo" inside a bundle under "param", and the result comes
                // back under SMARTSCENCEFLAG.
                if (!scencelist.get(position).isDefault()) {
                    final Intent intent = new Intent();
                    intent.setClass(getActivity(), SmartSceneActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("newScenceInfo", scencelist.get(position));
                    intent.putExtra("param", bundle);
                    Logger.info("newScenceInfo", "position=" + position);
                    startActivityForResult(intent, SMARTSCENCEFLAG);
                }
            }
        });

        typeContainer.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
            }
        });

        // Maps the checked radio id to a pane. isMenuSence is set before setWVSelected, so a scene
        // query started from the scene branch sees the correct value when its response arrives.
        typeContainer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.smart_home_type:
                        isMenuSence = false;
                        setWVSelected(MENU_TYPE);
                        break;
                    case R.id.smart_home_room:
                        isMenuSence = false;
                        setWVSelected(MENU_ROOM);
                        break;
                    case R.id.smart_home_scene:
                        isMenuSence = true;
                        setWVSelected(MENU_SCENE);
                        break;
                    default:
                        isMenuSence = false;
                        setWVSelected(-1);
                        break;
                }

            }
        });

        // The adapters hold whatever lists getRoomDeviceList and getTypeDeviceList return at this
        // point. Later changes made through smartDeviceDataHandler only appear on screen after
        // notifyDataSetChanged.
        roomDeviceListAdapter = new DeviceListAdapter(getActivity(), smartDeviceDataHandler.getRoomDeviceList(),
                myHandler);
        roomDeviceLv.setAdapter(roomDeviceListAdapter);
        // Each listener receives its own adapter, so a tapped position is resolved against the
        // list that is actually shown.
        roomDeviceLv.setOnItemClickListener(new DeviceListItemClickListener(roomDeviceListAdapter));

        typeDeviceListAdapter = new DeviceListAdapter(getActivity(), smartDeviceDataHandler.getTypeDeviceList(),
                myHandler);
        typeDeviceLv.setAdapter(typeDeviceListAdapter);
        typeDeviceLv.setOnItemClickListener(new DeviceListItemClickListener(typeDeviceListAdapter));
    }

    /* menu*/
    private android.view.View.OnClickListener menuOnclickListener = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Every menu button first calls popMenu. The menu is showing when a button is tapped,
            // so this dismisses it and restores the window alpha before any navigation.
            popMenu();
            switch (v.getId()) {

                case R.id.btn_add_new_scene:

                    Intent intent = new Intent(getActivity(), SmartSceneActivity.class);
                    if (scencelist != null) {
                        // Passes the current number of scenes when the list exists.
                        intent.putExtra("sceneNum", scencelist.size());
                    }
                    startActivityForResult(intent, SMARTSCENCEFLAG);
                    break;
                case R.id.btn_room_manage:
                    Intent intentMangerRoom = new Intent(getActivity(), SmartHomeRoomManageActivity.class);
                    startActivity(intentMangerRoom);
                    break;
                case R.id.btn_add_device:
                    // When the last device parse found a pre-added device, the pre-find screen
                    // opens; otherwise the manufacturer list opens.
                    if(preAddflag){
                        startActivity(new Intent(getActivity(), SmartHomePreFindDeviceActivity.class));
                    }else{
                        startActivity(new Intent(getActivity(), AddDeviceManufacturerListActivity.class));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        Logger.error("onActivity", "onActivity");
        // Results other than RESULT_OK are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {

                case ROOM_EDIT:
                case 2:
                    // Rebuilds the device lists from the cached JSON string rather than querying
                    // again.
                    showCatcheData();
                    break;
                case SMARTSCENCEFLAG:
                    if (data != null) {
                        // The extras are checked in order: "result" adds a scene, "deleteResult"
                        // removes one, and "editResult" replaces one. Only the first extra present
                        // is applied.
                        if (data.hasExtra("result")) {
                            Bundle bundle = data.getBundleExtra("result");
                            if (bundle != null) {
                                NewScenceList sceneList = bundle.getParcelable("scenceList");
                                // The add is skipped when contains reports that the returned scene
                                // is already in the list.
                                if (!scencelist.contains(sceneList)) {
                                    scencelist.add(sceneList);
                                    sceneAdapter.notifyDataSetChanged();
                                }
                            }
                        } else if (data.hasExtra("deleteResult")) {
                            Bundle bundle = data.getBundleExtra("deleteResult");
                            if (bundle != null) {
                                NewScenceList sceneList = bundle.getParcelable("scenceList");
                                if (sceneList != null) {
                                    String scenceName = sceneList.getScenceName();
                                    // Removes the first scene whose name matches the returned one.
                                    // The break right after the remove stops the for-each loop,
                                    // which would otherwise throw ConcurrentModificationException
                                    // on its next step.
                                    for (NewScenceList temp : scencelist) {
                                        if (temp.getScenceName().equals(scenceName)) {
                                            scencelist.remove(temp);
                                            sceneAdapter.notifyDataSetChanged();
                                            break;
                                        }
                                    }
                                }
                            }
                        } else if (data.hasExtra("editResult")) {
                            Bundle bundle = data.getBundleExtra("editResult");
                            if (bundle != null) {
                                NewScenceList sceneList = bundle.getParcelable("scenceList");
                                if (sceneList != null) {
                                    String newName = bundle.getString("newName");
                                    String scenceName = sceneList.getScenceName();
                                    // Looks up the scene by its old name and puts the returned
                                    // object at the same index, so the list keeps its order; then
                                    // the new name is applied. For example, [A,B,C] with B renamed
                                    // to D becomes [A,D,C].
                                    for (int i = 0; i < scencelist.size(); i++) {
                                        NewScenceList temp = scencelist.get(i);
                                        if (temp.getScenceName().equals(scenceName)) {
                                            scencelist.remove(temp);
                                            scencelist.add(i, sceneList);
                                            sceneList.setScenceName(newName);
                                            sceneAdapter.notifyDataSetChanged();
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                    } else {

                        Logger.debug(TAG, "here else");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /* menu end */

    @Override
    public void onStart() {
        super.onStart();
        // The device lists are built from DeviceCache on the main thread, like every other change
        // to the lists the adapters show. INIT_DATA is posted only after distributeListData
        // finishes, so the adapters are notified with complete data.
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                // Clears the handler's lists before rebuilding them, so devices from an earlier
                // pass are not added twice.
                smartDeviceDataHandler.clearHistroyData();
                List<DeviceInfo> smartAllList = new ArrayList<>();
                // Smart devices come first, then the double devices, joined in one list that is
                // handed to distributeListData.
                smartAllList.addAll(DeviceCache.getSmartDevice());
                smartAllList.addAll(DeviceCache.getDoubleDevice());
                smartDeviceDataHandler.distributeListData(smartAllList);
                myHandler.sendEmptyMessage(INIT_DATA);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.error(TAG, "onResume");
        // Runs only while the fragment is visible to the user. onHiddenChanged also calls this
        // method when the fragment is shown again.
        if (getUserVisibleHint()) {
            if (menuPopWindow != null && menuPopWindow.isShowing()) {

                menuPopWindow.dismiss();
            }
            // Resets the scene flags, so the next querySmartScence call sends a new request and
            // the empty-scenes hint starts hidden.
            isNoSence = false;
            noSence.setVisibility(View.GONE);
            hasQueryedScence = false;

            // Empties the device lists and notifies both adapters, so stale devices disappear
            // before the new query returns.
            if (smartDeviceDataHandler != null && roomDeviceListAdapter != null && typeDeviceListAdapter != null) {
                smartDeviceDataHandler.clearHistroyData();
                roomDeviceListAdapter.notifyDataSetChanged();
                typeDeviceListAdapter.notifyDataSetChanged();
            }
            // Starts the device query only. The scene query is chained from the device response
            // callbacks.
            refreshWebView();
        }
    }

    private void refreshWebView() {
        querySmartDeviceList();
    }

    public void showCatcheData() {
            // Does nothing when the cache is empty. Otherwise it clears the lists, parses the
            // cached deviceList JSON string and hands it to handleDeviceListData; a malformed
            // cache is only logged.
            if (!SmartHomeCacheManager.getSmartDeviceCatche().isEmpty()) {
                if (smartDeviceDataHandler != null) {
                    smartDeviceDataHandler.clearHistroyData();
                    roomDeviceListAdapter.notifyDataSetChanged();
                    typeDeviceListAdapter.notifyDataSetChanged();
                }
                String smartDeviceCatche = SmartHomeCacheManager.getSmartDeviceCatche();
                Logger.error("smartDeviceCatche", smartDeviceCatche);
                JSONArray deviceList;
                try {
                    deviceList = new JSONArray(smartDeviceCatche);
                    handleDeviceListData(deviceList, pluginList);
                } catch (JSONException e) {
                    Logger.error(TAG, "show CatcheData jsonerr ", e);
                }
            }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.info(TAG, "onpause");
    }

    private void showGoBackImgWithFlag() {
        if (topLeftImage != null) {
            // When the flag is false the back arrow is hidden and not clickable. When it is true,
            // tapping it finishes the host activity.
            if (!showGoBackImgFlag) {
                topLeftImage.setClickable(false);
                topLeftImage.setVisibility(View.GONE);
            } else {
                topLeftImage.setVisibility(View.VISIBLE);
                topLeftImage.setClickable(true);
                topLeftImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        getActivity().finish();
                    }
                });
            }
        }
    }

    public void setGoBack(boolean flag) {
        // Stores the flag and applies it right away if the arrow view already exists.
        showGoBackImgFlag = flag;
        showGoBackImgWithFlag();
    }

    /*scene*/
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Treats a hide as a pause and a show as a resume, so showing the fragment again refreshes
        // devices and resets the scene flags like a real resume.
        if (hidden) {
            this.onPause();
        } else {
            this.onResume();
        }
    }

    public void querySmartScence() {

        // hasQueryedScence is set before the in-flight check. A call made while a request is
        // running still marks the scenes as queried and returns. For example, a tab switch during
        // a request does not queue a second one.
        if (hasQueryedScence) {
            return;
        }

        hasQueryedScence = true;
        if (isQueryingScence) {
            return;
        }
        isQueryingScence = true;
        // Paired with the call that uses 3 in the response callback, around the scene request.
        RestUtil.dataLoading(topCenterTitle, R.string.my_scence_smart_advice, proBar, 2);
        ServicManager<JSONObject> serviceManager = new ServicManager<>();
        ServiceAdapter<JSONObject> serviceAdapter = serviceManager.getService(getActivity(),
                new ResponseLocal.Listener<JSONObject>() {
            @Override
            public void onResponse(RequestResult<JSONObject> response) {
                RestUtil.dataLoading(topCenterTitle, R.string.my_scence_smart_advice, proBar, 3);
                // Cleared whenever any response arrives, whatever its result, so a later resume
                // can query again.
                isQueryingScence = false;
                if (response.getResult() != null) {
                    JSONObject returnObj;
                    // Result "0" is parsed. Any other non-null result shows the matching ErrorCode
                    // message, and a null result is ignored.
                    if ("0".equals(response.getResult())) {
                        returnObj = response.getData();
                        if (returnObj == null) {
                            Logger.debug(TAG, "get screne data null");
                        } else {
                            Logger.error("response.getData() ", returnObj.toString());
                            try {

                                String status = JsonUtil.getParameter(returnObj, "Status");
                                // The data's own Status must also be "0". Otherwise the existing
                                // scene list is left unchanged.
                                if ("0".equals(status)) {
                                    JSONArray sceneArray = returnObj.getJSONArray("sceneList");
                                    // Cleared before refilling, so the list reflects only this
                                    // response.
                                    scencelist.clear();
                                    if (sceneArray != null && sceneArray.length() > 0) {
                                        for (int i = 0; i < sceneArray.length(); i++) {
                                            NewScenceList newScence = new NewScenceList();
                                            JSONObject sceneJson = sceneArray.getJSONObject(i);
                                            String type = JsonUtil.getParameter(sceneJson, "type");
                                            newScence.setSceneType(type);
                                            newScence.setScenceId(JsonUtil.getParameter(sceneJson, "id"));
                                            // Scene names arrive hex-encoded and are decoded with
                                            // Util.hexDecode.
                                            newScence.setScenceName(Util.hexDecode(JsonUtil.getParameter(sceneJson,
                                                    "name")));
                                            String enableValue = JsonUtil.getParameter(sceneJson, "enable");
                                            // Enabled only when the value is exactly the string
                                            // "true".
                                            newScence.setEnable("true".equals(enableValue));

                                            JSONArray eventArray = JsonUtil.getArrayParameter(sceneJson, "eventList");
                                            List<SmartScenceEvent> conditionList = new ArrayList<>();
                                            // scenes without any event are skipped
                                            if (eventArray.length() == 0) {
                                                continue;
                                            }

                                            for (int j = 0; j < eventArray.length(); j++) {
                                                SmartScenceEvent event = new SmartScenceEvent();
                                                JSONObject eventJson = eventArray.getJSONObject(j);
                                                try {
                                                    // getString throws when "description" is missing. In
                                                    // that case the fallback reads it with getParameter,
                                                    // and the event name is not set here, though it may
                                                    // be filled from propertyName below.
                                                    event.setDescription(Util.hexDecode(eventJson.getString("description")));
                                                    event.setName(JsonUtil.getParameter(eventJson, "name"));
                                                } catch (JSONException e) {
                                                    event.setDescription(JsonUtil.getParameter(eventJson, "description"));
                                                }

                                                // getJSONArray throws if "deviceList" is missing.
                                                // That aborts the whole parse in the outer catch and
                                                // leaves scencelist holding only the scenes added so
                                                // far.
                                                JSONArray deviceArray = eventJson.getJSONArray("deviceList");
                                                // Only the first device entry is used. The flag
                                                // becomes 0 when there is no entry, 1 when the entry
                                                // is "TIMER" (which is also stored as the SN), and 2
                                                // for any other SN.
                                                if (deviceArray.length() == 0) {
                                                    event.setEventFlag(0);
                                                } else {
                                                    if ("TIMER".equals(deviceArray.getString(0))) {
                                                        event.setEventFlag(1);
                                                        event.setDeviceSN(deviceArray.getString(0));
                                                    } else {
                                                        event.setEventFlag(2);
                                                        event.setDeviceSN(deviceArray.getString(0));
                                                    }
                                                }
                                                event.setEventJson(JsonUtil.getJobParam(eventJson, "parameter").toString());
                                                // Copies operator, threshold, propertyType and
                                                // propertyValue from the parameter object. The event
                                                // name falls back to propertyName when it is still
                                                // empty.
                                                JSONObject parameterJson = JsonUtil.getJobParam(eventJson, "parameter");
                                                if (parameterJson != null) {
                                                    event.setOperator(JsonUtil.getParameter(parameterJson, "operator"));
                                                    event.setThreshold(JsonUtil.getParameter(parameterJson, "threshold"));
                                                    event.setPropertyType(JsonUtil.getParameter(parameterJson, "propertyType"));
                                                    event.setPropertyValue(JsonUtil.getParameter(parameterJson,
                                                            "propertyValue"));

                                                    if (Util.isEmpty(event.getName())) {
                                                        event.setName(JsonUtil.getParameter(parameterJson, "propertyName"));
                                                    }

                                                }
                                                conditionList.add(event);
                                            }

                                            newScence.setStartCondition(conditionList);

                                            JSONArray actionArray = JsonUtil.getArrayParameter(sceneJson, "actionList");
                                            List<SmartScenceEvent> actionList = new ArrayList<>();
                                            for (int j = 0; j < actionArray.length(); j++) {
                                                SmartScenceEvent action = new SmartScenceEvent();
                                                JSONObject actionJson = actionArray.getJSONObject(j);
                                                Logger.error("actionJson", actionJson.toString());
                                                // Each action keeps the target device SN and the
                                                // device class.
                                                action.setDeviceSN(JsonUtil.getParameter(actionJson, "device"));
                                                action.setDeviceClass(JsonUtil.getParameter(actionJson, "deviceClass"));
                                                try {
                                                    // An empty parameter is stored as "{}". A parameter
                                                    // that is an array makes getJSONObject throw, and
                                                    // the catch stores the array text instead; for
                                                    // example, [1,2] is stored as "[1,2]".
                                                    String parameter = JsonUtil.getParameter(actionJson, "parameter");
                                                    action.setEventJson(Util.isEmpty(parameter) ? new JSONObject().toString()
                                                            : actionJson.getJSONObject("parameter").toString());
                                                } catch (JSONException e) {
                                                    action.setEventJson(JsonUtil.getArrayParameter(actionJson,
                                                            "parameter").toString());
                                                }
                                                action.setName(JsonUtil.getParameter(actionJson, "name"));
                                                try {
                                                    // The description is hex-decoded. If the key is
                                                    // missing, the error is logged and the raw
                                                    // getParameter value is stored.
                                                    action.setDescription(Util.hexDecode(actionJson.getString("description")));
                                                } catch (JSONException e) {
                                                    Logger.error(TAG, "scren description has err", e);
                                                    action.setDescription(JsonUtil.getParameter(actionJson,
                                                            "description"));
                                                }
                                                actionList.add(action);
                                            }
                                            newScence.setExcuteAction(actionList);
                                            List<String> msgTypeList = new ArrayList<>();
                                            // The message types are copied as strings in array
                                            // order.
                                            JSONArray msgArray = JsonUtil.getArrayParameter(sceneJson, "messageType");

                                            if (msgArray.length() > 0) {
                                                for (int index = 0; index < msgArray.length(); ++index) {
                                                    msgTypeList.add(msgArray.getString(index));
                                                }
                                            }
                                            newScence.setMessageType(msgTypeList);
                                            scencelist.add(newScence);
                                        }
                                    }
                                    // isNoSence is only ever set to true here, and only when the
                                    // scene tab is selected and nothing was parsed. onResume
                                    // resets it.
                                    if (sceneTab.isSelected()) {
                                        if (scencelist.isEmpty()) {
                                            isNoSence = true;
                                        }
                                    }

                                    sceneAdapter.notifyDataSetChanged();
                                    // The hint is updated directly only while the scene radio is
                                    // checked. Otherwise setWVSelected applies isNoSence when the
                                    // scene tab is next chosen.
                                    if (isMenuSence) {
                                        noSence.setVisibility(isNoSence ? View.VISIBLE : View.GONE);
                                    }

                                }
                            } catch (JSONException e) {
                                Logger.error(TAG, "querySmartScence getSceneList errJson", e);
                            }
                        }
                    } else {
                        ToastUtil.show(getActivity(), ErrorCode.getErrorMsg(response.getResult()));
                    }
                }
            }
        });
        // The request goes out after the response listener has been attached.
        serviceAdapter.getSceneList();
    }

    /* scene end */
    @Override
    public void callBack(Message msg) {
        Logger.info(TAG, "--1737: " + msg.what);
        // Dispatches on msg.what. Codes other than the three known ones are only logged.
        if (DEVICE_ACTION == msg.what) {
            String sn = msg.getData().getString("sn");
            // Sends the tapped device's SN to clickActionBut. The adapters are refreshed only when
            // the update reports success.
            smartDeviceDataHandler.clickActionBut(sn, new SmartDeviceDataHandler.DeviceListUpdateHandler() {
                @Override
                public void update(boolean ifSuccess) {
                    if (ifSuccess) {
                        typeDeviceListAdapter.notifyDataSetChanged();
                        roomDeviceListAdapter.notifyDataSetChanged();
                    }
                }
            });
        } else if (REQUEST_FRESH_UI == msg.what) {
            // Runs after handleDeviceListData has set preAddflag, so the red points match the
            // newly parsed list.
            showRedPoint(preAddflag);
            roomDeviceListAdapter.notifyDataSetChanged();
            typeDeviceListAdapter.notifyDataSetChanged();
        } else if (INIT_DATA == msg.what) {
            roomDeviceListAdapter.notifyDataSetChanged();
            typeDeviceListAdapter.notifyDataSetChanged();
        } else {
            Logger.error(TAG, "Cloud NOT handleMessage, msg.what = " + msg.what);
        }
    }

    private void querySmartDeviceList() {
        // When Util.isNear is true, the device list is read through the local service; otherwise
        // it is requested over REST.
        if (Util.isNear(BaseApplication.getInstance())) {
            querySmartDeviceListEx();
        } else {
            Logger.error(" start querySmartDeviceList", Util.getTime());
            JSONObject js = new JSONObject();
            JSONObject jsop;
            try {
                // Token, MAC and clientId come from BaseSharedPreferences. The inner command
                // object is serialised and Base64-encoded into "Parameter".
                js.put("token", BaseSharedPreferences.getString("token"));
                js.put("MAC", BaseSharedPreferences.getString("mac"));
                js.put("clientId", BaseSharedPreferences.getString("clientId"));
                js.put("RpcMethod", "SetPlug-inParameterValues");
                js.put("Plugin_Name", "com.huawei.smarthome.kernel.driver");
                jsop = new JSONObject();
                jsop.put("CmdType", "deviceManager.getDeviceList");
                jsop.put("SequenceId", SecurityUtils.getSequenceId());
                // An empty filter array is sent in the command.
                jsop.put("filter", new JSONArray());
                js.put("Parameter", SecurityUtils.encodeBase64(jsop.toString()));

            } catch (JSONException e) {
                // If building the JSON fails, the error is logged and the request is still sent
                // with the fields added before the failure.
                Logger.error(TAG, "", e);
            }
            // The response goes to the listener field, which decodes the result and chains the
            // scene query.
            HttpProxy.getInstance().get(null, TAG, "rest/deviceChannel?", js, null, listener);
        }
    }

    private void querySmartDeviceListEx() {
        Logger.error(" start querySmartDeviceList", Util.getTime());
        // Paired with the call that uses 3 in the response, around the local device request.
        RestUtil.dataLoading(topCenterTitle, R.string.my_scence_smart_advice, proBar, 2);
        ServicManager<JSONObject> serviceManager = new ServicManager<>();
        serviceManager.getService(getActivity(), new ResponseLocal.Listener<JSONObject>() {
            @Override
            public void onResponse(RequestResult<JSONObject> response) {
                RestUtil.dataLoading(topCenterTitle, R.string.my_scence_smart_advice, proBar, 3);
                Logger.error(" end querySmartDeviceList", Util.getTime());
                // The scene query is chained before the result is checked, so it runs after every
                // response that reaches this callback.
                if (hasSense) {
                    querySmartScence();
                }
                if (response.getResult() != null) {
                    if ("0".equals(response.getResult())) {
                        Logger.error("response.getData() ", response.getData().toString());
                        try {
                            // getJSONArray throws when "deviceList" is missing, and the catch logs
                            // it. When present, the array is cached as a string so showCatcheData
                            // can rebuild from it later, and then it is parsed.
                            if (response.getData().getJSONArray("deviceList") != null) {
                                SmartHomeCacheManager.setSmartDeviceCatche(response.getData().getJSONArray("deviceList")
                                        .toString());
                                handleDeviceListData(response.getData().optJSONArray("deviceList"), pluginList);
                            }
                        } catch (JSONException e) {
                            Logger.error(TAG, "query family device list jsonerr", e);
                        }
                    } else {
                        ToastUtil.show(getActivity(), ErrorCode.getErrorMsg(response.getResult()));
                    }
                }
            }
        }).getSmartDeviceList(null);
    }

    private void handleDeviceListData(final JSONArray jsonArray, final List<Plugin> pList) {

        // Parsing runs on the main thread, because it rebuilds the lists the adapters show. The UI
        // refresh is sent through myHandler instead of touching views here.
        myHandler.post(new Runnable() {

            @Override
            public void run() {
                if (smartDeviceDataHandler == null) {
                    smartDeviceDataHandler = new SmartDeviceDataHandler();
                }
                // The parsed pList lets the handler use the plugin list fetched in onCreateView.
                smartDeviceDataHandler.parseDeviceListData(jsonArray, pList, true);

                // preAddflag is written here. It is read after REQUEST_FRESH_UI reaches the
                // handler, where it drives the red points, and again when "add device"
                // picks which activity to open.
                preAddflag = smartDeviceDataHandler.hasPreAddDevice();
                myHandler.sendEmptyMessage(REQUEST_FRESH_UI);
            }
        });
    }

    private void showRedPoint(boolean ifShow) {
        // Both red points are shown or hidden together. Each one is null-checked, since either
        // view may not be built yet.
        if (ifShow) {
            if (null != topRightRedPoint) {
                topRightRedPoint.setVisibility(View.VISIBLE);
            }
            if (null != memuRedPoint) {
                memuRedPoint.setVisibility(View.VISIBLE);
                memuRedPoint.setImageResource(R.drawable.message_tip);
            }
        } else {
            if (null != topRightRedPoint) {
                topRightRedPoint.setVisibility(View.GONE);

            }
            if (null != memuRedPoint) {
                memuRedPoint.setVisibility(View.GONE);
            }
        }
    }

    private class ViewOnClickFun implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Dispatches by view id. The right title button toggles the menu, and the right-first
            // button id opens ShoppingCartActivity.
            switch (v.getId()) {
                case R.id.topdefault_rightfirstbutton:
                    Intent intent = new Intent(getActivity(), ShoppingCartActivity.class);
                    startActivity(intent);
                    break;
                case R.id.topdefault_rightbutton:
                    popMenu();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handles the remote device query. The network-error branch does not chain the scene query,
     * but a later switch to the scene tab still queries because hasQueryedScence was reset on
     * resume.
     */
    IHWHttp.HttpResponse<JSONObject> listener = new IHWHttp.HttpResponse<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            RestUtil.dataLoading(topCenterTitle, R.string.my_scence_smart_advice, proBar, 3);
            Logger.error(" end querySmartDeviceList", Util.getTime());
            if (hasSense) {
                querySmartScence();
            }
            if (response.toString() != null) {
                // RestUtil.getErrorCode reads the result code. "0" means success; any other value
                // shows the matching ErrorCode message.
                String errorCode = RestUtil.getErrorCode(response);
                if ("0".equals(errorCode)) {
                    // return_Parameter holds Base64 text. Decoded, it is a JSON object whose
                    // deviceList is cached and parsed the same way as on the local path. An empty
                    // value skips all of this.
                    String strResponse = JsonUtil.getParameter(response, "return_Parameter");
                    if (!strResponse.isEmpty()) {
                        strResponse = SecurityUtils.decodeBase64(strResponse);
                        JSONObject obj;
                        try {
                            obj = new JSONObject(strResponse);

                            if (obj.getJSONArray("deviceList") != null) {
                                SmartHomeCacheManager.setSmartDeviceCatche(obj.getJSONArray("deviceList").toString());
                                handleDeviceListData(obj.optJSONArray("deviceList"), pluginList);
                            }
                        } catch (JSONException e) {
                            Logger.error(TAG, "JSONException", e);
                        }
                    }
                } else {
                    ToastUtil.show(getActivity(), ErrorCode.getErrorMsg(errorCode));
                }
            }
        }

        @Override
        public void onErrorResponse(Exception error) {
            // Network failures are logged and shown as a generic network error.
            Logger.error("querySmartDeviceListEx", "", error);
            ToastUtil.show(getActivity(), R.string.error_network_err);
        }
    };

    public void findDevices(String deviceSN, WebView webView, String frameName, String successCallBack,
            String failCallback) {
        Logger.info("findDevices", "findDevices");
        ServicManager<JSONObject> serviceManager = new ServicManager<>();
        ServiceAdapter<JSONObject> serviceAdapter = serviceManager.getService(getActivity(),
                new ResponseLocal.Listener<JSONObject>() {
            @Override
            public void onResponse(RequestResult<JSONObject> response) {
                RestUtil.dataLoading(topCenterTitle, R.string.my_scence_smart_advice, proBar, 3);
                JSONArray respJsonArray = new JSONArray();
                if (null != response && null != response.getData()) {
                    respJsonArray = JsonUtil.getArrayParameter(response.getData(), "deviceList");
                }
            }
        });
        RestUtil.dataLoading(topCenterTitle, R.string.my_scence_smart_advice, proBar, 2);
        // Adds the SN to the set, so a repeated SN changes nothing, and then requests every
        // collected SN. For example, calls with A, then B, then A request [A], then A and B, then
        // A and B again; HashSet sets the order.
        deviceSnSet.add(deviceSN);
        List<String> deviceSnList = new ArrayList<>(deviceSnSet);
        serviceAdapter.getSmartDeviceList(deviceSnList);
    }

    /**
     * Opens the detail screen for a tapped device. It looks up the item by position in its own
     * adapter and asks smartDeviceDataHandler for that SN's bundle, and starts
     * SmartDeviceInfoActivity only when a bundle is returned.
     */
    class DeviceListItemClickListener implements AdapterView.OnItemClickListener {
        private DeviceListAdapter deviceListAdapter;

        public DeviceListItemClickListener(DeviceListAdapter deviceListAdapter) {
            this.deviceListAdapter = deviceListAdapter;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            DeviceListItem deivceListItem = deviceListAdapter.getItem(position);
            Bundle entryBundle = smartDeviceDataHandler.getDeviceBundle(deivceListItem.getDeviceSn());
            if (entryBundle != null) {
                Intent intent = new Intent(getActivity(), SmartDeviceInfoActivity.class);
                intent.putExtras(entryBundle);
                startActivity(intent);
            }
        }
    }

}
