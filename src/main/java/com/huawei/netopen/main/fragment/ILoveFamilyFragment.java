/*
 * Shows a home grid of app categories, opens a choice dialog listing the entries of a tapped
 * category, and launches the entry's activity, an installed plugin app, a plugin download or an
 * HTML plugin page. Loading is lazy: onCreateView sets isPrepared, and lazyLoad runs initViews
 * only once the LazyFragment visibility flag is also set; onStart calls initViews too. initViews
 * builds a new list for each category, fills one MyAppItem per title through initAppItemList, and
 * hands them to the grid adapter. Each category's children are maps with keys such as name, image,
 * type, activity, plugin and storage, read back by dialogItemClicklistener. Users who are not
 * logged in get a login prompt, and unbound users are sent into the binding flow through
 * ontBindOrPPPoE.
 */
package com.huawei.netopen.main.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.netopen.common.adapter.FamilyUserInfoAdapter;
import com.huawei.netopen.common.adapter.HomeGridNewAdapter;
import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.AccountInfo;
import com.huawei.netopen.common.entity.MyAppItem;
import com.huawei.netopen.common.entity.PluginItem;
import com.huawei.netopen.common.entity.parameter.ShowDialogParameter;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.AsyncNetworkTask;
import com.huawei.netopen.common.utils.BitmapUtil;
import com.huawei.netopen.common.utils.DismissDialog;
import com.huawei.netopen.common.utils.NetworkUtils;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.utils.ThreadUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.view.AppBasicDialog;
import com.huawei.netopen.common.view.AppChoiceDialog;
import com.huawei.netopen.common.view.HorizontalListView;
import com.huawei.netopen.common.view.ScrollLayout;
import com.huawei.netopen.common.view.StayTunedActivity;
import com.huawei.netopen.login.BindingActivity;
import com.huawei.netopen.login.LoginActivity;
import com.huawei.netopen.login.WebViewActivity;
import com.huawei.netopen.main.MainActivity;
import com.huawei.netopen.ont.onlinedevice.MyFamilyNetWorkActivity;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.smarthome.smartdevice.SmartDeviceIndexActivity;
import com.huawei.netopen.smarthome.smartdevice.SmartSceneIndexActivity;
import com.huawei.netopen.storage.FamilyStorageIndexActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Fragment backing the "my apps" home page; many fields are assigned in onCreateView and read by
 * the click listeners.
 */
@SuppressLint("ResourceAsColor")
public class ILoveFamilyFragment extends LazyFragment {
    private static final String TAG = "ILoveFamilyFragment";

    /**
     * Static, so every instance shares it; loaded from R.array.homeOne in onCreateView. Its length
     * sets how many grid items are built, and indexes 0 to 4 pick the category setup in
     * initAppItemList.
     */
    private static String[] homeOneGridTitle;

    private AppChoiceDialog appChoiceDialog;

    private List<MyAppItem> apps;

    private FamilyUserInfoAdapter familyAdapter;

    private TextView familyTopDefaultCenterTitle;

    private TextView familyname;

    private ImageView homeico;

    private ImageView imgLocation;

    /**
     * Becomes true once the views exist; lazyLoad does nothing while it is false.
     */
    private boolean isPrepared;

    private JSONObject jsonPhoto;

    private List<AccountInfo> listAccountInfo;

    private ScrollLayout mScrollLayout;

    private TextView mainButton;

    private GridView myAppGridview;

    /**
     * Child entry lists, one per category; initViews replaces all of them with new lists on each
     * call, so entries are not added twice across repeated loads.
     */
    private List<Map<String, Object>> myNetApps;

    private List<Map<String, Object>> mySmartHomeApps;

    private List<Map<String, Object>> myStorageApps;

    private LinearLayout pageiconSelect;

    private List<Map<String, Object>> speedUpApps;

    private List<Map<String, Object>> asisApps;

    private ImageView btnAdd;

    private HorizontalListView viewAccountList;

    private TextView textTipNotin;

    private AccountInfo itemUserInfo = null;

    /**
     * Passed on to showDiffStastusAtTop together with the application-wide states.
     */
    private boolean isONTOnline = true;

    /**
     * Pixels per second, because the touch listener calls computeCurrentVelocity with 1000 ms
     * units; a fling of 800 px/s passes, one of 500 px/s does not.
     */
    private static final int SNAP_VELOCITY = 600;

    /**
     * Sent to the binding screens as the "skipType" extra: "mainActivity" when a grid tap finds
     * userState 2, an empty string when the main button starts binding.
     */
    private String skip;

    private Dialog mDialog;

    /**
     * Indexed by the same positions as homeOneGridTitle; only indexes 0 and 3 are read here.
     */
    private static int[] homeOneGridImg = {R.drawable.my_apps_net,
            R.drawable.myfamily_manager, R.drawable.my_apps_storage,
            R.drawable.my_apps_speedup, R.drawable.myfamily_phonetools};

    /**
     * Targets by grid position; it has four entries, index 1 is null, and only indexes 0, 2 and 3
     * are read here.
     */
    private Class<?>[] homeOneGridTarget = {MyFamilyNetWorkActivity.class,
            null, FamilyStorageIndexActivity.class, StayTunedActivity.class};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.ilovefamily, container, false);

        familyTopDefaultCenterTitle = (TextView) rootView
                .findViewById(R.id.topdefault_centertitle);
        familyTopDefaultCenterTitle.setText(R.string.my_apps);

        myAppGridview = (GridView) rootView.findViewById(R.id.my_app_gridview);

        homeico = (ImageView) rootView.findViewById(R.id.homeico);
        imgLocation = (ImageView) rootView.findViewById(R.id.img_location);

        imgLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host must be a MainActivity or the cast throws ClassCastException; the menu
                // is opened and the bound families are requested in one tap.
                MainActivity activity = ((MainActivity) getActivity());
                activity.openMenu();
                activity.getAllBindFamily();
            }
        });

        listAccountInfo = new ArrayList<AccountInfo>(); // 家庭成员信息
        btnAdd = (ImageView) rootView.findViewById(R.id.btn_add);
        btnAdd.setVisibility(View.GONE);
        familyname = (TextView) rootView.findViewById(R.id.family_name);
        familyname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes the family-name tap through the location icon so both share one handler.
                imgLocation.performClick();
            }
        });

        textTipNotin = (TextView) rootView.findViewById(R.id.text_notinfamily); // 没有家庭提示
        viewAccountList = (HorizontalListView) rootView
                .findViewById(R.id.account_list); // 家庭成员列表

        // Titles must be stored before initAppItemList runs, since it sizes its loop from them.
        setHomeOneGridTitle(getResources().getStringArray(R.array.homeOne));

        mScrollLayout = (ScrollLayout) rootView
                .findViewById(R.id.ScrollLayoutTest);
        pageiconSelect = (LinearLayout) rootView
                .findViewById(R.id.pageiconSelect);

        mainButton = (TextView) rootView.findViewById(R.id.main_button);
        mainButton.setOnClickListener(new MyClickListener());

        // The stored family name is shown only when it is non-empty; otherwise the layout's text
        // stays.
        if (!(BaseSharedPreferences.getString("familyName").isEmpty()))
            familyname.setText(BaseSharedPreferences.getString("familyName"));

        // Tracks the speed of each swipe and, when the finger lifts, highlights the page indicator
        // of the screen the fling heads to.
        mScrollLayout.setOnTouchListener(new View.OnTouchListener() {
            private VelocityTracker mVelocityTracker;

            public boolean onTouch(View v, MotionEvent event) {
                // The tracker is obtained on the first event of a gesture and released on
                // ACTION_UP, so each gesture starts with fresh samples.
                if (mVelocityTracker == null) {
                    mVelocityTracker = VelocityTracker.obtain();
                }
                mVelocityTracker.addMovement(event);
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    final VelocityTracker velocityTracker = mVelocityTracker;
                    velocityTracker.computeCurrentVelocity(1000);
                    int velocityX = (int) velocityTracker.getXVelocity();

                    // A rightward fling faster than SNAP_VELOCITY moves back one screen, if any;
                    // e.g. curScreen 2 and velocityX 750 highlights indicator child 1.
                    if (velocityX > SNAP_VELOCITY
                            && mScrollLayout.getCurScreen() > 0) {
                        // Guards getChildAt when the indicator row has no children.
                        if (pageiconSelect.getChildCount() != 0) {
                            pageiconSelect
                                    .getChildAt(mScrollLayout.getCurScreen() - 1)
                                    .setBackgroundResource(R.drawable.pageselect);
                        }
                    } else if (velocityX < -SNAP_VELOCITY
                            && (mScrollLayout.getChildCount() - 1) > mScrollLayout
                                    .getCurScreen()) {
                        // A leftward fling, velocity below -600, moves forward one screen if one
                        // exists; e.g. three screens, curScreen 1, velocityX -900 highlights
                        // indicator child 2.
                        if (pageiconSelect.getChildCount() != 0) {
                            pageiconSelect
                                    .getChildAt(mScrollLayout.getCurScreen() + 1)
                                    .setBackgroundResource(R.drawable.pageselect);
                        }
                    }
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;

                }
                // Returning false leaves the event unconsumed, so the ScrollLayout still does its
                // own scrolling.
                return false;
            }

        });

        Logger.debug(TAG, "onCreate");
        // Set before lazyLoad so that the first call can load at once if the fragment is already
        // visible.
        isPrepared = true;
        lazyLoad();
        return rootView;
    }

    public void onResume() {
        super.onResume();
        Logger.debug(TAG, "Main test onResume()");
        // Loads on resume only when the fragment is visible and the preparation flag is still
        // false.
        if (getUserVisibleHint() && !isPrepared) {
            Logger.debug("fragment resume and visible", "yes");
            isPrepared = true;
            lazyLoad();
        }
    }

    @Override
    protected void lazyLoad() {
        Logger.debug("isPrepared", String.valueOf(isPrepared));
        Logger.debug("isVisible", String.valueOf(isVisible));
        // Both flags are needed: isPrepared means the views exist, and isVisible comes from
        // LazyFragment.
        if (!isPrepared || !isVisible) {
            Logger.debug(TAG,
                    "not prepared/visible, so not lazyload... isPrepared="
                            + isPrepared + ", isVisible=" + isVisible);
            return;
        }
        // Builds the grid first, then passes the user, ONT and bind states held by BaseApplication
        // to the top-area method.
        initViews();
        Logger.debug("load data", "start");
        showDiffStastusAtTop(BaseApplication.getInstance().getUserState(),
                BaseApplication.getInstance().getOntState(),
                BaseApplication.getInstance().getBindState(), isONTOnline);

    }

    public void showDiffStastusAtTop(int userState, int ontState,
            int bindState, boolean isONTOnline) {

    }

    public void initViews() {
        new Intent(Intent.ACTION_MAIN, null).addCategory(Intent.CATEGORY_LAUNCHER);
        // Every call starts from new lists, so the adapter set below sees only this pass's
        // entries.
        apps = new ArrayList<MyAppItem>();
        speedUpApps = new ArrayList<Map<String, Object>>();
        asisApps = new ArrayList<Map<String, Object>>();
        mySmartHomeApps = new ArrayList<Map<String, Object>>();
        myStorageApps = new ArrayList<Map<String, Object>>();
        myNetApps = new ArrayList<Map<String, Object>>();
        initAppItemList();
        myAppGridview.setAdapter(new HomeGridNewAdapter(getActivity(), apps));
        // Grid taps go to the listener field, which checks login and bind state before opening a
        // category.
        myAppGridview.setOnItemClickListener(listener);
    }

    // 概括展示的父目录条目初始化
    private void initAppItemList() {
        // Index of the last title; with five titles the loop runs i = 0 to 4 and calls lastPlugin
        // once, on i = 4.
        int homeOneGridLastSize = homeOneGridTitle.length - 1;
        for (int i = 0; i <= homeOneGridLastSize; i++) {
            MyAppItem appItem = new MyAppItem();
            // Type 0 marks a category folder; the grid listener opens folders only when the type
            // is not 1.
            appItem.setType(0);
            appItem.setAppName(homeOneGridTitle[i]);
            switch (i) {
                case 0:
                    initMynetwork(appItem);
                    break;
                case 1:
                    initAppDevice(appItem);
                    break;
                case 2:
                    initStorage(appItem);
                    break;
                case 3:
                    initSpeedUp(appItem);
                    break;
                case 4:
                    // The fifth category gets asisApps, whose entries only come from lastPlugin.
                    appItem.setChildItems(asisApps);
                default:
                    break;
            }
            if (i == homeOneGridLastSize) {
                // Plugin entries go into the category lists during the last iteration, after every
                // built-in entry has been added.
                lastPlugin();
            }
            apps.add(appItem);
        }
    }

    private void initSpeedUp(MyAppItem appItem) {
        Map<String, Object> childItem = new HashMap<String, Object>();
        childItem.put("name", homeOneGridTitle[3]);
        childItem.put("image",
                BitmapUtil.readBitmap(getActivity(), homeOneGridImg[3]));
        childItem.put("type", "0");
        childItem.put("activity", homeOneGridTarget[3]);
        // The speed-up category shows speedUpApps, which lastPlugin fills with plugins whose
        // pluginBelongs is speedup.
        appItem.setChildItems(speedUpApps);
    }

    private void initStorage(MyAppItem appItem) {
        Map<String, Object> storageItem = new HashMap<String, Object>();
        storageItem.put("name", getString(R.string.wo_storage_item));
        storageItem.put("image", BitmapUtil.readBitmap(getActivity(),
                R.drawable.my_apps_storage_wo));
        storageItem.put("type", "0");
        // The "storage" value is passed on as an intent extra when this entry is tapped in the
        // dialog.
        storageItem.put("storage", "0");
        storageItem.put("activity", homeOneGridTarget[2]);
        myStorageApps.add(storageItem);
        appItem.setChildItems(myStorageApps);
    }

    /**
     * Adds two entries, device first and scene second, so they sit at dialog positions 0 and 1.
     */
    private void initAppDevice(MyAppItem appItem) {
        Map<String, Object> deviceItem = new HashMap<String, Object>();
        deviceItem.put("name", getString(R.string.app_device));
        deviceItem.put("image",
                BitmapUtil.readBitmap(getActivity(), R.drawable.my_apps_smartdevice));
        deviceItem.put("activity", SmartDeviceIndexActivity.class);
        deviceItem.put("type", "0");
        mySmartHomeApps.add(deviceItem);
        Map<String, Object> sceneItem = new HashMap<String, Object>();
        sceneItem.put("name", getString(R.string.wo_scene));
        sceneItem.put("image", BitmapUtil.readBitmap(getActivity(), R.drawable.my_apps_scene));
        sceneItem.put("activity", SmartSceneIndexActivity.class);
        sceneItem.put("type", "0");
        mySmartHomeApps.add(sceneItem);
        appItem.setChildItems(mySmartHomeApps);
    }

    /**
     * Adds the home network entry, target from homeOneGridTarget[0], then network diagnosis, which
     * opens StayTunedActivity.
     */
    private void initMynetwork(MyAppItem appItem) {
        Map<String, Object> childItem = new HashMap<String, Object>();
        childItem.put("name", getString(R.string.my_family_network));
        childItem.put("image",
                BitmapUtil.readBitmap(getActivity(), homeOneGridImg[0]));
        childItem.put("type", "0");
        childItem.put("activity", homeOneGridTarget[0]);
        myNetApps.add(childItem);
        Map<String, Object> diagnosisItem = new HashMap<String, Object>();
        diagnosisItem.put("name", getString(R.string.network_diagnosis));
        diagnosisItem.put("image",
                BitmapUtil.readBitmap(getActivity(), R.drawable.my_apps_fix_net));
        diagnosisItem.put("type", "0");
        diagnosisItem.put("activity", StayTunedActivity.class);
        myNetApps.add(diagnosisItem);
        appItem.setChildItems(myNetApps);
    }

    // 点击概括展示的item事件
    public AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // position indexes apps in the order initAppItemList built them.
            MyAppItem appItem = apps.get(position);
            int type = appItem.getType();
            int userState = BaseApplication.getInstance().getUserState();
            BaseApplication.getInstance().getBindState();

            // userState 1 prompts for login, 2 starts binding with skip "mainActivity", and any
            // other state opens the category unless its type is 1.
            if (userState == 1) {
                ShowDialogParameter dialogParam = new ShowDialogParameter();
                dialogParam
                        .setTitle(getString(R.string.confirm_goback_login));
                dialogParam
                        .setMsg(getString(R.string.confirm_goback_login_content));
                dialogParam.setStrYes(getString(R.string.dialog_OK));
                dialogParam.setStrNo(getString(R.string.dialog_Cancle));
                // The "ISCLIENTIDNULL" operation type makes the dialog's positive button open
                // LoginActivity.
                showNotLoginDialog("ISCLIENTIDNULL", getActivity(),
                        dialogParam);
            } else if (userState == 2) {
                skip = "mainActivity";
                ontBindOrPPPoE();
            } else if (type != 1) {
                openFolder(appItem);
            }
        }
    };

    // 打开父目录
    public void openFolder(MyAppItem item) {
        // A category with no child list gets an empty one, so the dialog opens with no entries.
        if (item.getChildItems() == null) {
            appChoiceDialog = new AppChoiceDialog(getActivity(), new ArrayList<Map<String, Object>>());
        } else {
            appChoiceDialog = new AppChoiceDialog(getActivity(),
                    item.getChildItems());
        }
        // The dialog is kept in a field so dialogItemClicklistener can look up the tapped entry in
        // it.
        appChoiceDialog.setTitle(item.getAppName());
        appChoiceDialog
                .setGridviewOnItemClickListener(dialogItemClicklistener);
        appChoiceDialog
                .setOnOKButtonListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The OK button only closes the dialog.
                        appChoiceDialog.dismiss();
                    }
                });
        appChoiceDialog.show();
    }

    // 父目录下item的点击事件监听器
    public AdapterView.OnItemClickListener dialogItemClicklistener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            Map<String, Object> mapItem = null;
            // The dialog is dismissed and the entry read at the tapped position; if no dialog
            // exists, mapItem stays null and the tap does nothing.
            if (appChoiceDialog != null) {
                appChoiceDialog.dismiss();
                mapItem = appChoiceDialog.getDialogListItem(position);
            }
            if (mapItem != null) {
                // Type "1" entries come from lastPlugin and carry a PluginItem; all others carry
                // an activity class.
                if ("1".equals(mapItem.get("type"))) {
                    PluginItem plugin = (PluginItem) mapItem.get("plugin");
                    // NATIVE plugins are separate apps: launch the installed package, or offer its
                    // download URL.
                    if ("NATIVE".equals(plugin.getType())) {
                        PackageManager pm = getActivity()
                                .getPackageManager();
                        Intent appIntent = pm
                                .getLaunchIntentForPackage(plugin.getConfig()
                                        .getAndroidEntryPackage());
                        // PackageManager returns no launch intent when the package is not
                        // installed or has no launcher activity.
                        if (appIntent != null) {
                            startActivity(appIntent);
                        } else {
                            // 下载并安装插件
                            downloadAPK(plugin.getName(), plugin.getConfig().getAppDownloadUrl());

                        }
                    } else if ("HTML".equals(plugin.getType())) {
                        // HTML plugins need an entry; without one only a toast is shown.
                        if (plugin.getConfig().getEntry() == null) {
                            ToastUtil.show(getActivity(), R.string.plugin_no_entry);
                        } else {
                            Intent intent = new Intent(getActivity(),
                                    WebViewActivity.class);
                            Bundle bundle = new Bundle();
                            // WebViewActivity gets the plugin path and config as the "path" and
                            // "plugin" extras, so the config must be Parcelable.
                            bundle.putString("path", plugin.getPath());
                            bundle.putParcelable("plugin", plugin.getConfig());
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                } else {
                    // Compares Class objects by identity; an entry pointing at MainActivity clicks
                    // the host's tab icon instead of starting a new activity.
                    if (mapItem.get("activity") == MainActivity.class) {
                        ((MainActivity) getActivity()).iV_ilovefamily
                                .performClick();
                    } else {
                        Intent intent = new Intent(getActivity(),
                                (Class<?>) mapItem.get("activity"));
                        // Only storage entries carry the "storage" key, so only they get the
                        // extra.
                        if (mapItem.get("storage") != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("storage",
                                    (String) mapItem.get("storage"));
                            intent.putExtras(bundle);
                        }
                        startActivity(intent);
                    }

                }
            }
        }

    };

    private void lastPlugin() { // 插件展示相关代码

        // Plugins listed here become dialog entries in the category named by their config.
        List<PluginItem> plugins = new ArrayList<PluginItem>();
        // 添加到末尾
        int item_length = plugins.size();
        for (int j = 0; j < item_length; j++) {
            PluginItem plugin = plugins.get(j);
            // A plugin is shown only if it has an icon or an entry; a missing icon falls back to
            // the default plugin drawable.
            if (plugin.getIcon() != null
                    || plugin.getConfig().getEntry() != null) {
                Map<String, Object> pluginEntry = new HashMap<String, Object>();
                pluginEntry.put("name", plugin.getName());
                if (plugin.getIcon() != null)
                    pluginEntry.put("image", plugin.getIcon());
                else
                    pluginEntry.put("image",
                            BitmapUtil.readBitmap(getActivity(),
                                    R.drawable.default_plugincion));
                // Type "1" plus the PluginItem under "plugin" is what dialogItemClicklistener
                // reads to launch it.
                pluginEntry.put("type", "1");
                pluginEntry.put("plugin", plugin);
                // pluginBelongs is matched ignoring case, so "MYNET" goes to myNetApps;
                // "assistant", an unknown value or null all go to asisApps.
                if (plugin.getConfig().getPluginBelongs() != null) {
                    if ("speedup"
                            .equalsIgnoreCase(plugin.getConfig()
                                    .getPluginBelongs())) {
                        speedUpApps.add(pluginEntry);
                    } else if ("myNet"
                            .equalsIgnoreCase(plugin.getConfig()
                                    .getPluginBelongs())) {
                        myNetApps.add(pluginEntry);
                    } else if ("mySmartHome"
                            .equalsIgnoreCase(plugin.getConfig()
                                    .getPluginBelongs())) {
                        mySmartHomeApps.add(pluginEntry);
                    } else if ("myStorage"
                            .equalsIgnoreCase(plugin.getConfig()
                                    .getPluginBelongs())) {
                        myStorageApps.add(pluginEntry);
                    } else if ("assistant"
                            .equalsIgnoreCase(plugin.getConfig()
                                    .getPluginBelongs())) {
                        asisApps.add(pluginEntry);
                    } else
                        asisApps.add(pluginEntry);
                } else {
                    asisApps.add(pluginEntry);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.debug(TAG, "Main test onStart()");
        // Rebuilds the grid on every start, in addition to the lazyLoad path.
        this.initViews();
    }

    class MyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // The action is chosen by the main button's tag string; a tag matching none of the
            // four does nothing.
            if ("goLogin".equals(v.getTag())) { // 🔒去登录
                Intent mIntent = new Intent(getActivity(), LoginActivity.class);
                startActivity(mIntent);

            } else if ("goConn".equals(v.getTag())) {// 🚫快连无线
                // Opens the system settings screen.
                startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));

            } else if ("createFAmily".equals(v.getTag())) {// 👪 创建家庭
                skip = "";
                // Creating a family and binding take the same path with an empty skipType.
                ontBindOrPPPoE();
            } else if ("goBind".equals(v.getTag())) {// 👪 去绑定
                skip = "";
                ontBindOrPPPoE();
            }
        }
    }

    private void bindSearch() {

        // On Wi-Fi the search runs as an AsyncNetworkTask on the single-thread executor, so
        // searches run one at a time. The loading dialog ignores touches outside it, and the
        // dialog is handed to the task. Any other state goes straight to BindingActivity with
        // CLEAR_TOP.
        if (NetworkUtils.getNetworkState(getActivity()) == NetworkUtils.WIFI) {
            mDialog = RestUtil.createLoadingDialog(getActivity(), getString(R.string.loading));
            mDialog.show();
            mDialog.setCanceledOnTouchOutside(false);
            Intent intent = new Intent();
            intent.putExtra("skipType", skip);
            AsyncNetworkTask task = new AsyncNetworkTask(getActivity(), intent, mDialog);
            task.executeOnExecutor(ThreadUtils.getSingleExecutorservice(), new String[0]);

        } else {

            final Intent createFamilyActivity = new Intent(getActivity(), BindingActivity.class);
            createFamilyActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            createFamilyActivity.putExtra("skipType", skip);
            startActivity(createFamilyActivity);
        }

    }

    private void ontBindOrPPPoE() {
        // ontState 0 runs bindSearch, 1 goes straight to BindingActivity, and any other value does
        // nothing.
        if (BaseApplication.getInstance().getOntState() == 0) {
            bindSearch();
        } else if (1 == BaseApplication.getInstance().getOntState()) {
            Intent mIntent = new Intent(getActivity(), BindingActivity.class);
            mIntent.putExtra("skipType", skip);
            startActivity(mIntent);
        }
    }

    /**
     * Static setter, so a value loaded by one instance is seen by all.
     */
    private static void setHomeOneGridTitle(String[] title) {
        homeOneGridTitle = title;
    }

    public void showNotLoginDialog(final String operationType, Context context,
            ShowDialogParameter dialogParam) {

        AppBasicDialog.Builder builder = new AppBasicDialog.Builder(context, false);
        builder.setMessage(dialogParam.getMsg());
        builder.setTitle(dialogParam.getTitle());
        builder.setPositiveButton(dialogParam.getStrYes(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Only the "ISCLIENTIDNULL" operation opens the login screen; for any
                        // other type the positive button only dismisses.
                        if (operationType.equals("ISCLIENTIDNULL")) {
                            final Intent intent = new Intent(getActivity(),
                                    LoginActivity.class);
                            startActivity(intent);
                        }
                    }
                });

        // The negative button only dismisses.
        builder.setNegativeButton(dialogParam.getStrNo(), new DismissDialog());
        builder.create().show();
    }

    public void showCloseWifiDialog(String operationType, Context context,
            ShowDialogParameter dialogParam) {
        AppBasicDialog.Builder builder = new AppBasicDialog.Builder(context, false);
        builder.setMessage(dialogParam.getMsg());
        builder.setTitle(dialogParam.getTitle());
        // A single button that only dismisses the dialog.
        builder.setPositiveButton(dialogParam.getStrYes(), new DismissDialog());
        builder.create().show();
    }

    /**
     * 下载APK
     * @param apkName(安装包名称)
     */
    private void downloadAPK(String apkName, final String apkURL) {
        AppBasicDialog.Builder builder = new AppBasicDialog.Builder(getActivity(), false);
        // The message is the plugin name between two resource strings.
        builder.setMessage(getString(R.string.apk_download_title1) + apkName + getString(R.string.apk_download_title2));
        builder.setTitle(R.string.logo_alert);
        // The positive slot carries the Cancel label and only dismisses; the negative slot carries
        // the OK label and starts the download.
        builder.setPositiveButton(R.string.dialog_Cancle, new DismissDialog());
        builder.setNegativeButton(R.string.dialog_OK,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        Uri uri = Uri.parse(apkURL);
                        // ACTION_VIEW on the download URL lets the system choose an app to handle
                        // it, such as a browser.
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                });
        builder.create().show();
    }
}
