/*
 * Shows the user's plugin apps in a four-column drag-and-drop grid and keeps their order per
 * account in shared preferences. Each time the fragment resumes or is shown, a worker thread
 * gathers the apps of every plugin, merges them with the saved order, and posts the list to
 * mHandler. callBack then installs that list as data and in the adapter. Dragging reorders data in
 * place and sets hasChange, and onPause writes the order back only when that flag is set. A tap
 * picks the target screen from the ending of the app's entry.
 */
package com.huawei.netopen.main.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.adapter.GridPluginAppsAdapter;
import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.plugin.Plugin;
import com.huawei.netopen.common.plugin.PluginManager;
import com.huawei.netopen.mobile.sdk.plugin.model.app.App;
import com.huawei.netopen.common.plugin.model.app.Apps;
import com.huawei.netopen.mobile.sdk.plugin.model.app.CardWidgest;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ThreadUtils;
import com.huawei.netopen.common.view.DragGridView;
import com.huawei.netopen.login.WebViewActivity;
import com.huawei.netopen.ont.onlinedevice.MyFamilyNetWorkActivity;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.smarthome.smartdevice.SmartDeviceIndexActivity;
import com.huawei.netopen.smarthome.smartdevice.SmartSceneIndexActivity;
import com.huawei.netopen.storage.FamilyStorageIndexActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginAppsFragment extends Fragment implements BaseHandler.BaseHandlerCallBack
{
    /**
     * LOG TAG
     */
    protected static final String TAG = PluginAppsFragment.class.getName();

    private Context mContext;

    private static final int GET_APPS_OK = 0;

    /**
     * Apps in display order. callBack replaces this list as a whole, drag moves change it in
     * place, and onPause writes it out. It stays null until the first load arrives, but the
     * adapter starts empty, so no click or drag can index it before then.
     */
    private List<App> data;

    private GridPluginAppsAdapter adapter;

    private BaseHandler<BaseHandler.BaseHandlerCallBack> mHandler;

    /**
     * True once an item has been dragged since the last onResume; onPause saves the order only
     * when this is set.
     */
    private boolean hasChange;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mHandler = new BaseHandler<BaseHandler.BaseHandlerCallBack>(this);
        View rootView = inflater.inflate(R.layout.fragment_pluginapps, container, false);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        // Fragments switched with show and hide get no pause or resume callbacks. Forwarding them
        // here lets hiding save a changed order and showing reload the list, as a real pause or
        // resume would.
        if (hidden)
        {
            onPause();
        }
        else
        {
            onResume();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reset before reloading so that a later pause saves only drags made after this load.
        hasChange = false;
        getPluginApps();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (hasChange)
        {
            saveData(data);
        }
    }

    private void initView(View rootView)
    {
        View topDefault = rootView.findViewById(R.id.pluginapps_top);
        topDefault.findViewById(R.id.topdefault_leftbutton).setVisibility(View.GONE);
        ((TextView) topDefault.findViewById(R.id.topdefault_centertitle)).setText(R.string.my_apps);
        DragGridView gvPluginApps = (DragGridView) rootView.findViewById(R.id.gv_pluginapps);
        adapter = new GridPluginAppsAdapter();
        // An empty list keeps the grid free of items until callBack supplies the loaded list.
        adapter.setData(new ArrayList<App>());
        gvPluginApps.setAdapter(adapter);
        gvPluginApps.setNumColumns(4);
        gvPluginApps.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent intent = null;
                // After callBack, data and the adapter hold the same list, so position indexes the
                // item that was tapped.
                App theApp = data.get(position);
                String entry = theApp.getEntry();
                // The first matching suffix wins. Entries ending in html open in WebViewActivity
                // with entry and title. The fixed suffixes open native screens: smartDeviceScene
                // opens the device screen with hasSence set, and homeStorage passes storage "0".
                if (entry.endsWith("html"))
                {
                    intent = new Intent(mContext, WebViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("entry", entry);
                    bundle.putString("title", theApp.getTitle());
                    intent.putExtras(bundle);
                }else if (entry.endsWith("homeNetwork")) {
                    intent = new Intent(mContext, MyFamilyNetWorkActivity.class);
                }else if (entry.endsWith("smartDevice")) {
                   intent = new Intent(mContext,SmartDeviceIndexActivity.class);
                }else if (entry.endsWith("smartScene")) {
                   intent = new Intent(mContext,SmartSceneIndexActivity.class);
                }else if (entry.endsWith("smartDeviceScene")) {
                   intent = new Intent(mContext,SmartDeviceIndexActivity.class);
                   intent.putExtra("hasSence", true);
                }else if (entry.endsWith("homeStorage")) {
                    intent = new Intent(mContext,FamilyStorageIndexActivity.class);
                    Bundle myFamilyStorageBundle = new Bundle();
                    myFamilyStorageBundle.putString("storage", "0");
                    intent.putExtras(myFamilyStorageBundle);
                }
                
                // entries without a known target open nothing
                if (intent != null)
                {
                    mContext.startActivity(intent);
                }
            }
        });
        gvPluginApps.setOnChangeListener(new DragGridView.OnChanageListener()
        {

            @Override
            public void onChange(int from, int to)
            {
                // Moves the item at from to to by adjacent swaps, shifting the items between by
                // one place. For example, moving from 1 to 3 on [A,B,C,D] gives [A,C,B,D] and then
                // [A,C,D,B]. The final set puts temp at to, where the swaps already left it. Equal
                // positions change nothing but still mark a change.
                hasChange = true;
                App temp = data.get(from);
                if (from < to)
                {
                    for (int i = from; i < to; i++)
                    {
                        Collections.swap(data, i, i + 1);
                    }

                }
                else if (from > to)
                {
                    for (int i = from; i > to; i--)
                    {
                        Collections.swap(data, i, i - 1);
                    }
                }
                data.set(to, temp);
                adapter.notifyDataSetChanged();

            }
        });
    }

    private void getPluginApps()
    {
        ThreadUtils.execute(new Runnable()
        {
            @Override
            public void run()
            {
                // This local list shadows the field, so the list the grid shows is not touched
                // from this worker; the field is swapped only in callBack.
                List<App> data = new ArrayList<App>();
                List<Plugin> tmpPluginList = PluginManager.getInstance().getPluginList();
                for (Plugin tmpPlugin : tmpPluginList)
                {
                    Apps apps =tmpPlugin.getApps();
                    if (apps != null) {
                        //photo entry
                        String cameraEntry = "";
                        // Finds the first widget whose title equals the app_camera string. Its
                        // path, if there is one, becomes the entry of every app in this plugin.
                        for(CardWidgest widget :  apps.getWidgets())
                        {
                            if(BaseApplication.getInstance().getResources().getString(R.string.app_camera).equals(widget.getTitle()))
                            {
                                cameraEntry = widget.getWidgestPath();
                                break;
                            }
                        }

                        for (App tempApp : apps.getAppList())
                        {
                            if (!StringUtils.isEmpty(cameraEntry))
                            {
                                tempApp.setEntry(cameraEntry);
                            }
                            // Apps that have an extendsPoint are left out of the grid.
                            if (StringUtils.isEmpty(tempApp.getExtendsPoint()))
                            {
                                data.add(tempApp);
                            }

                        }
                    }
                }

                // The saved order is kept per account, under MY_APPS_ARRAY followed by the stored
                // accountID.
                String arrayCache = BaseSharedPreferences
                        .getString("MY_APPS_ARRAY" + BaseSharedPreferences.getString("accountID"));
                List<App> cacheList = new ArrayList<App>();
                if (!StringUtils.isEmpty(arrayCache))
                {
                    try
                    {
                        // Rebuilds App objects from the fields that saveData wrote. A parse error
                        // is only logged and keeps the apps that were read before it.
                        JSONArray array = new JSONArray(arrayCache);
                        for (int i = 0; i < array.length(); i++)
                        {
                            JSONObject json = array.getJSONObject(i);
                            App app = new App();
                            app.setEntry(JsonUtil.getParameter(json, "entry"));
                            app.setIcon(JsonUtil.getParameter(json, "icon"));
                            app.setExtendsPoint(JsonUtil.getParameter(json, "extendsPoint"));
                            app.setName(JsonUtil.getParameter(json, "name"));
                            app.setTitle(JsonUtil.getParameter(json, "title"));
                            cacheList.add(app);
                        }
                    }
                    catch (JSONException e)
                    {
                        Logger.debug(TAG, "", e);
                    }
                }
                else
                {
                    // With no saved order, the default order is written. sortListData sorts data
                    // in place, so the list shown this time is in that order too.
                    saveData(sortListData(data));
                }
                // Reorders the fresh list to follow the saved one. Apps that match a saved item by
                // name and entry come first, in saved order, and apps not in the saved list follow
                // in plugin order. Saved items with no current app are dropped. For example, saved
                // [C,A] and fresh [A,B,C] give [C,A,B].
                if (!cacheList.isEmpty())
                {
                    List<App> tempList = new ArrayList<App>();
                    List<App> addList = new ArrayList<App>();
                    for (App cacheApp : cacheList)
                    {
                        for (App temp : data)
                        {
                            if (cacheApp.getName().equals(temp.getName()) && cacheApp.getEntry().equals(temp.getEntry()))
                            {
                                tempList.add(temp);
                                break;
                            }
                        }
                    }
                    for (App temp : data)
                    {
                        if (!tempList.contains(temp))
                        {
                            addList.add(temp);
                        }
                    }
                    tempList.addAll(addList);
                    data.clear();
                    data.addAll(tempList);
                }
                // Hands the list back through mHandler, so callBack updates the field and the
                // adapter instead of this worker.
                Message loaded = Message.obtain();
                loaded.what = GET_APPS_OK;
                loaded.obj = data;
                mHandler.sendMessage(loaded);
            }
        });

    }

    @Override
    public void callBack(Message msg)
    {
        if (msg.what == GET_APPS_OK)
        {
            // getPluginApps is the only sender of GET_APPS_OK and always puts a List<App> in obj.
            data = (List<App>) msg.obj;
            adapter.setData(data);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Stores each app's metadata JSON as an array in the order of dataSource, under the same
     * per-account key that getPluginApps reads.
     */
    private void saveData(List<App> dataSource)
    {
        JSONArray array = new JSONArray();
        for (App item : dataSource)
        {
            array.put(item.getMetadata());
        }
        BaseSharedPreferences.setString("MY_APPS_ARRAY" + BaseSharedPreferences.getString("accountID"),
                array.toString());
    }

    /**
     * Gives home network, storage, smart device and smart scene the fixed ranks 4 down to 1. Every
     * other app gets 0, -1, -2 and so on in list order, then the list is sorted by rank, highest
     * first. For example, [X, smartScene, Y, homeNetwork] ranks 0, 1, -1, 4 and becomes
     * [homeNetwork, smartScene, X, Y]. The same list is sorted and returned.
     */
    private List<App> sortListData(List<App> dataSource)
    {
        int i = 0;
        for (App app : dataSource)
        {
            String entry = app.getEntry();
            if (entry.endsWith("homeNetwork"))
            {
                app.setAppIndex(4);
                continue;
            }
            if (entry.endsWith("homeStorage"))
            {
                app.setAppIndex(3);
                continue;
            }

            if (entry.endsWith("smartDevice"))
            {
                app.setAppIndex(2);
                continue;
            }
            if (entry.endsWith("smartScene"))
            {
                app.setAppIndex(1);
                continue;
            }
            app.setAppIndex(i--);
        }
        Collections.sort(dataSource, new Comparator<App>()
        {
            @Override
            public int compare(App lhs, App rhs)
            {
                // Ranks stay close to zero, so the difference cannot overflow, and a higher rank
                // sorts first.
                return rhs.getAppIndex() - lhs.getAppIndex();
            }
        });
        return dataSource;
    }
}
