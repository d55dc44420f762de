/*
 * Shows a plug-in's find-entry page in a WebView and gives the page's JavaScript an AppJSBridge
 * object. The two-argument constructor supplies the plug-in item and the handler. When those
 * fields are null, onCreateView rebuilds them from the arguments. initView then configures the
 * WebView, binds the bridge and loads the page.
 */
package com.huawei.netopen.smarthome.smartdevice;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.entity.AppConfig;
import com.huawei.netopen.common.entity.AppJSBridge;
import com.huawei.netopen.common.entity.PluginItem;
import com.huawei.netopen.sc.R;

@SuppressLint("ValidFragment")
public class SmartHomeDeviceFindEntryFragment extends Fragment {

    public static final String AUTO_START_PARAM = "AUTO_START";

    private static final String PLUGIN_CONFIG = "pluginConfig";

    private static final String PLUGIN_PATH = "pluginPath";

    private PluginItem pluginItem;

    private BaseHandler<BaseHandler.BaseHandlerCallBack> mhandler;

    /**
     * For the system, which re-creates the fragment (after a rotation, say) from its arguments.
     */
    public SmartHomeDeviceFindEntryFragment() {
        super();
    }

    /**
     * The plug-in's config and path also go into the arguments, so that a re-created fragment
     * gets them back; its handler then passes the bridge's messages to the host activity.
     */
    public SmartHomeDeviceFindEntryFragment(PluginItem pluginItem, BaseHandler<BaseHandler.BaseHandlerCallBack> mhandler) {
        super();
        this.pluginItem = pluginItem;
        this.mhandler = mhandler;
        Bundle args = new Bundle();
        args.putParcelable(PLUGIN_CONFIG, pluginItem.getConfig());
        args.putString(PLUGIN_PATH, pluginItem.getPath());
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the fields are rebuilt here, the handler wraps the host activity. That activity
        // must implement BaseHandlerCallBack, or the cast throws ClassCastException.
        if (pluginItem == null) {
            pluginItem = new PluginItem();
            pluginItem.setConfig((AppConfig) getArguments().getParcelable(PLUGIN_CONFIG));
            pluginItem.setPath(getArguments().getString(PLUGIN_PATH));
            mhandler = new BaseHandler<BaseHandler.BaseHandlerCallBack>((BaseHandler.BaseHandlerCallBack) getActivity());
        }
        View rootView = inflater.inflate(R.layout.smart_home_device_find_entry, container, false);
        initView(rootView);
        return rootView;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView(View rootView) {
        WebView wView = (WebView) rootView.findViewById(R.id.deviceControlEntryView);

        WebSettings wSet = wView.getSettings();
        wSet.setJavaScriptEnabled(true);
        wSet.setDefaultTextEncodingName("UTF-8");

        // Color 0 is fully transparent, so the layout behind the page shows through.
        wView.setBackgroundColor(0);
        wSet.setAllowFileAccess(true);
        wSet.setPluginState(WebSettings.PluginState.ON);
        wSet.setSupportZoom(true);

        // 绑定数据接口
        AppJSBridge pBridge = new AppJSBridge(getActivity(), mhandler, pluginItem.getConfig(), wView);
        // Page scripts see the bridge as "AppJSBridge". It is added before loadUrl because an
        // interface takes effect only on the next page load.
        wView.addJavascriptInterface(pBridge, "AppJSBridge");

        wView.loadUrl("file://" + pluginItem.getPath() + pluginItem.getConfig().getFindEntry());

    }
}
