/*
 * Shows smart-home devices that are ready to be added, in a list backed by devList. The list holds
 * either the single device passed in the "dev" extra or, when none is passed, entries that
 * findDevices builds from the remote device list. findDevices keeps only entries that are not
 * offline, have no roomName, pass the optional "deviceType" filter and match an installed non-hub
 * plugin product. A link at the end of the tip text opens the manufacturer list instead.
 * onActivityResult removes an entry when a child screen returns RESULT_OK with a "newDevice"
 * extra.
 */
package com.huawei.netopen.smarthome.smartdevice;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.plugin.PluginManager;
import com.huawei.netopen.common.plugin.model.DeviceClass;
import com.huawei.netopen.common.plugin.model.EntryView;
import com.huawei.netopen.common.plugin.model.product.Product;
import com.huawei.netopen.common.plugin.model.product.Products;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.utils.SmartHomeCacheManager;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.interfaces.ServicManager;
import com.huawei.netopen.interfaces.ServiceAdapter;
import com.huawei.netopen.interfaces.pojo.RequestResult;
import com.huawei.netopen.interfaces.pojo.ResponseLocal;
import com.huawei.netopen.sc.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmartHomePreFindDeviceActivity extends UIActivity {
	
	 private static final String TAG = SmartHomePreFindDeviceActivity.class.getName();
	 
	 
	    private View topDefault;
	    
	    private TextView topCenterTitle;
	    
	    private ImageView topLeftBtn;
	    
	    private ProgressBar proBar;
	    
	    private ListView preAddListView;
	    
	    private SmartHomeDeviceFindFromGuideAdapter defaultModeAdapter;
	    
	    /**
	     * The adapter gets this list object in onCreate, so findDevices clears and refills it in
	     * place and the adapter keeps seeing the same list.
	     */
	    private List<FindDeviceInfo> devList = null;
	    
	    /**
	     * Optional product-name filter taken from the "deviceType" extra; null lets every product
	     * through.
	     */
	    private String deviceType = null;
	    
	    private TextView preAddTips;
	    
	    /**
	     * Plugin products, loaded from PluginManager when the first device reaches the plugin
	     * search and reused for every later device.
	     */
	    private List<Products> pluginList = null;
	    
	    /**
	     * Clickable span for the R.string.normal_add link text. It removes the underline and, when
	     * tapped, opens AddDeviceManufacturerListActivity and closes this screen.
	     */
	    class MyClickText extends ClickableSpan {
	        @Override
	        public void updateDrawState(TextPaint ds) {
	            super.updateDrawState(ds);
	            ds.setUnderlineText(false);
	        }
	        @Override
	        public void onClick(View widget) {
	            startActivity(new Intent(
	                    SmartHomePreFindDeviceActivity.this,
	                    AddDeviceManufacturerListActivity.class));
	            finish();
	        }
	    };
	    
	    @Override
	    protected void onCreate(Bundle savedInstanceState) 
	    {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.smart_home_pre_find_device);
	        topDefault = this.findViewById(R.id.top_addnewdevice);
	        topCenterTitle = (TextView) topDefault.findViewById(R.id.topdefault_centertitle);
	        topCenterTitle.setText(R.string.smart_home_menu_add_device);            
	        topLeftBtn = (ImageView) topDefault.findViewById(R.id.topdefault_leftbutton);    
	        topLeftBtn.setOnClickListener(listener);
	        preAddTips = (TextView)findViewById(R.id.pre_add_tips);
	        String tipStr = getString(R.string.pre_add_tips);
	        String normalAddStr = getString(R.string.normal_add);
	        // The link text goes after two spaces. With a 10-character tip and a 4-character link,
	        // tmpStr has 16 characters: the clickable span and blue colour cover 12 to 16, black70
	        // covers 0 to 10, and the two spaces get neither colour.
	        String tmpStr = tipStr + "  " + normalAddStr;
	        SpannableString spannableStr = new SpannableString(tmpStr);
	        spannableStr.setSpan(new MyClickText(),
	                tmpStr.length() - normalAddStr.length(),
	                tmpStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        spannableStr.setSpan(new ForegroundColorSpan(getResources()
	                .getColor(R.color.linkhome_blue)),
	                tmpStr.length() - getString(R.string.normal_add).length(), tmpStr.length(),
	                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	        spannableStr.setSpan(
	                new ForegroundColorSpan(getResources().getColor(
	                        R.color.black70)), 0, tipStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	        preAddTips.setText(spannableStr);
	        // LinkMovementMethod is what lets the ClickableSpan respond to taps in a plain
	        // TextView.
	        preAddTips.setMovementMethod(LinkMovementMethod.getInstance());
	        proBar = (ProgressBar) topDefault.findViewById(R.id.top_progressBar);
	        preAddListView = (ListView)findViewById(R.id.newFindDeviceList);
	        devList = new ArrayList<FindDeviceInfo>();
	        defaultModeAdapter = new SmartHomeDeviceFindFromGuideAdapter(this, devList, false);
	        preAddListView.setAdapter(defaultModeAdapter);
	        
	        Intent intent = getIntent();
	        if (intent != null && intent.getExtras() != null) {
	            Bundle intentBundle = intent.getExtras();
	            // A device handed in by the caller is shown on its own, and its presence keeps
	            // findDevices from running below.
	            if (intentBundle.containsKey("dev")) {
	                FindDeviceInfo dev = intentBundle.getParcelable("dev");
	                if (dev != null) {
	                    devList.add(dev);
	                    defaultModeAdapter.notifyDataSetChanged();
	                }
	            }
	            if (intentBundle.containsKey("deviceType")) {
	                deviceType = intentBundle.getString("deviceType");
	            }
	        }
	        // The list is fetched only when no device came in the intent, since findDevices clears
	        // devList before filling it.
	        if (devList.isEmpty()) {
	            findDevices();
	        }
	    }
	    
	    @Override
	    public void onActivityResult(int requestCode, int resultCode, Intent data)
	    {
	        super.onActivityResult(requestCode, resultCode, data);
	        
	        // Only a successful result that carries a "newDevice" extra removes anything.
	        if ((RESULT_OK == resultCode) && (null != data) && (data.hasExtra("newDevice"))) {
	            if (null != devList) {
	                FindDeviceInfo dev = data.getParcelableExtra("newDevice");
	                // The first entry with the same getSn() value is removed. Returning right
	                // after the remove also keeps the for-each loop from advancing over the
	                // changed list, which would throw ConcurrentModificationException.
	                for(FindDeviceInfo temp : devList){
	                    if (temp.getSn().equals(dev.getSn())) {
	                        devList.remove(temp);
	                        defaultModeAdapter.notifyDataSetChanged();
	                        return;
	                    }
	                }
	                
	                // When no entry matches by getSn(), the fallback uses the index from the
	                // adapter's getPosition(), but only if it is not -1 and still inside the list.
	                if (null != defaultModeAdapter && -1 != defaultModeAdapter.getPosition()) {
	                    if(devList.size() > defaultModeAdapter.getPosition()){
	                        devList.remove(defaultModeAdapter.getPosition());
	                        defaultModeAdapter.notifyDataSetChanged();
	                    }
	                }
	            }
	        }
	    }
	    
	    /**
	     * Requests the full smart device list and rebuilds devList from the response. The handler
	     * updates the loading indicator and stores the raw deviceList array in
	     * SmartHomeCacheManager when it is not empty. It then turns each entry into a
	     * FindDeviceInfo only if it passes every filter below, and the adapter is notified after
	     * each device is added.
	     */
	    private void findDevices() {
	        ServicManager<JSONObject> serviceManager = new ServicManager<JSONObject>();
	        ServiceAdapter<JSONObject> serviceAdapter = serviceManager.getService(getApplicationContext(), 
	        		new ResponseLocal.Listener<JSONObject>() {
                @Override
                public void onResponse(RequestResult<JSONObject> response) {
                    RestUtil.dataLoading(topCenterTitle, R.string.smart_home, 
                    		proBar, 4);
                    JSONObject jso = null;
                    // Any result other than "0", or a null payload, leaves devList as it was.
                    if (response.getResult() != null) {
                        if("0".equals(response.getResult())) {
                            if (response.getData() != null) {
                                jso = response.getData();
                                try {
                                    JSONArray jsa = jso.getJSONArray("deviceList");
                                    if (jsa != null) {
                                        if (jsa.length() > 0) {
                                            SmartHomeCacheManager.setSmartDeviceCatche(jsa.toString());
                                        }
                                        if (null != devList) {
                                            devList.clear();
                                        } else {
                                            devList = new ArrayList<FindDeviceInfo>();
                                        }
                                        for (int i = 0; i < jsa.length(); i++) {
                                        	
                                            JSONObject jsonObj = jsa.getJSONObject(i);
                                            JSONObject obj = JsonUtil.getJobParam(jsonObj, "basic");
                                            // Entries with an empty basic object are skipped, and
                                            // so are entries whose roomName is not empty.
                                            if (!(obj.length() == 0)) {
                                            	String roomName = JsonUtil.getParameter(obj, "roomName");
                                            	if (StringUtils.isEmpty(roomName)){
                                            		String sn = JsonUtil.getParameter(obj, "sn");
                                                    String name = JsonUtil.getParameter(obj, "productName");
                                                    String manufacturer = JsonUtil.getParameter(obj, "manufacturer");
                                                    String tmpbrand = JsonUtil.getParameter(obj, "brand");
                                                    // productName serves both as the type compared with
                                                    // the deviceType filter and as the key looked up in
                                                    // each plugin's product map.
                                                    String tmpdeviceType = name;
                                                    String status = JsonUtil.getParameter(obj, "status");
                                                    
                                                    // Status "Offline" is excluded in any letter case;
                                                    // any other status passes.
                                                    if(!"Offline".equalsIgnoreCase(status)){
                                                    	if(deviceType == null || deviceType.equalsIgnoreCase(tmpdeviceType)){
                                                            FindDeviceInfo dev = new FindDeviceInfo();
                                                            dev.setBrand(tmpbrand);
                                                            dev.setName(name);
                                                            dev.setManufacturer(manufacturer);
                                                            dev.setTypeName(name);
                                                            dev.setSn(sn);
                                                            dev.setStatus(status);
                                                            // The ipCamera value is read from the entry itself,
                                                            // not from basic, and stored as capabilities only
                                                            // when it is not empty.
                                                            if(!JsonUtil.getParameter(jsonObj, "ipCamera").isEmpty()){
                                                                dev.setCapabilities(JsonUtil.getParameter(jsonObj, "ipCamera"));
                                                            }
                                                            boolean foundPlugin = false;
                                                            boolean isDongle = false;
                                                            if(pluginList == null){
                                                                pluginList = PluginManager.getInstance().getSmartHomeProducts();
                                                            }
                                                            // The loop ends at the first Products whose map has
                                                            // this type name and whose brand is null or equals
                                                            // the device brand, ignoring case. If that product
                                                            // declares a hub device class, the device is
                                                            // dropped. Otherwise its title replaces the name,
                                                            // and its brand resource, product and view entries
                                                            // are copied in.
                                                            for(Products products : pluginList){
                                                                Product product = products.getProducts().get(dev.getTypeName());
                                                                if(product != null){
                                                                    String strBrand = products.getBrand();
                                                                    if(strBrand == null || dev.getBrand().equalsIgnoreCase(strBrand)){
                                                                        isDongle = isDongleDev(product.getDeviceClasses());
                                                                        if(!isDongle){
                                                                            foundPlugin = true;
                                                                            EntryView entryView = product.getDefaultClass().getView();
                                                                            dev.setDisplayName(product.getTitle());
                                                                            dev.setName(product.getTitle());
            
                                                                            dev.setDisplayBrand(products.getBrandResource());
                                                                            // A null view leaves the icon and the control and
                                                                            // status entries unset, but the device is still
                                                                            // added.
                                                                            if(entryView != null){
                                                                                dev.setIcon(entryView.getIcon());
                                                                                dev.setControlEntry(entryView.getDeviceControlEntry());
                                                                                dev.setStatusEntry(entryView.getDeviceStatusEntry());
                                                                            }
                                                                            dev.setProduct(product);
                                                                        }
                                                                        break;
                                                                    }
                                                                }
                                                            }
                                                            // Example: a device whose first matching product
                                                            // lists a zigbeeHub class ends with isDongle true
                                                            // and foundPlugin false, so it is not added. A
                                                            // device with no matching product at all leaves
                                                            // foundPlugin false and is not added either.
                                                            if(!isDongle && foundPlugin){
                                                                devList.add(dev);
                                                                defaultModeAdapter.notifyDataSetChanged();
                                                            }
                                                        }
                                                    }
                                            	}
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                	// A JSONException stops the loop; devices added before it stay
                                	// in the list, and the error is only logged.
                                	Logger.error(TAG, "", e);
                                }
                            }
                        }
                    }
                }
            });
            // The loading indicator is set before the request goes out; the response handler sets
            // it again.
            RestUtil.dataLoading(topCenterTitle, R.string.smart_home, 
            		proBar, 2);
            serviceAdapter.getSmartDeviceList(null);
	    }

	    /**
	     * 
	     * [Description]
	     * <p>判断插件中是否有Hub设备</p>
	     * @param deviceClasses 插件设备类型
	     * @return true 存在Hub设备，false 不存在Hub设备
	     */
	    private boolean isDongleDev(Map<String, DeviceClass> deviceClasses){
	        // A null map counts as no hub. Keys are compared ignoring case, so "ZigbeeHub" or
	        // "ZWAVEHUB" also return true.
	        if(deviceClasses != null){
	            for(Map.Entry<String, DeviceClass> clsEntry : deviceClasses.entrySet()){
	                String key = clsEntry.getKey();
	                if("zigbeeHub".equalsIgnoreCase(key)
	                        || "zwaveHub".equalsIgnoreCase(key)){
	                    return true;
	                }
	            }
	        }
	        return false;
	    }
	    
	    /**
	     * 作用：按钮点击事件
	     */
	    private View.OnClickListener listener = new View.OnClickListener()
	    {
	        @Override
	        public void onClick(View v)
	        {
	            // Only the top-left button uses this listener, so any other id is ignored.
	            switch (v.getId())
	            {
	            case R.id.topdefault_leftbutton:
	                finish();
	                break;
	            default:
	                break;
	            }
	        }
	    };
	    
	    /**
	     * 作用：监听back事件
	     */
	    public boolean onKeyDown(int keyCode, KeyEvent event)
	    {
	        // Back sets RESULT_OK before closing, and the key event is still passed to super
	        // afterwards.
	        if (KeyEvent.KEYCODE_BACK == keyCode)
	        {
	            setResult(RESULT_OK);
	            finish();
	        }
	        return super.onKeyDown(keyCode, event);
	    }
}
