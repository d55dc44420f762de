/*
 * Runs a two-minute search for smart-home devices and lists the newly found ones that a local
 * plugin can handle. onCreateView starts a HandlerThread whose loop calls findDevices every 5
 * seconds while mRunning is true. Tapping the radar view, or the autoSearchFlag extra, starts or
 * stops the countdown. Starting also asks the service to open network joining, and the reply to
 * that request sets mRunning. Each poll rebuilds deviceList, skipping cached devices that already
 * have a room, offline devices, devices that don't match the intent's deviceType and brand, and
 * devices without a non-hub plugin; onActivityResult removes a device after binding.
 */
package com.huawei.netopen.smarthome.smartdevice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.plugin.PluginManager;
import com.huawei.netopen.common.plugin.model.DeviceClass;
import com.huawei.netopen.common.plugin.model.EntryView;
import com.huawei.netopen.common.plugin.model.product.Product;
import com.huawei.netopen.common.plugin.model.product.Products;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.SmartHomeCacheManager;
import com.huawei.netopen.interfaces.ServicManager;
import com.huawei.netopen.interfaces.ServiceAdapter;
import com.huawei.netopen.interfaces.pojo.RequestResult;
import com.huawei.netopen.interfaces.pojo.ResponseLocal;
import com.huawei.netopen.sc.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述: 添加设备界面
 */

public class SmartHomeDeviceFindFromGuideFragment extends Fragment
{
    private static final String TAG = SmartHomeDeviceFindFromGuideFragment.class.getName();
    
    /**
     * The findDevices response builds the list only while this is false, and every radar click
     * resets it to false.
     */
    Boolean thirdPartyFlag = false;
    
    private TextView radarEffectViewTitle;
    
    private RadarEffectView radarEffectView;
    
    private TextView radarEffectViewHint;
    
    private TextView newFindDeviceHint;
    
    private SmartHomeDeviceFindFromGuideAdapter defaultModeAdapter;
    
    /**
     * The adapter's backing list, passed to it by reference, so each change here must be followed
     * by notifyDataSetChanged to reach the ListView.
     */
    private List<FindDeviceInfo> deviceList;
    
    /**
     * Loaded once in initView and searched in order for each found device until the first plugin
     * whose product name and brand match.
     */
    private List<Products> pluginList;
    
    private MyCountDownTimer myCountDownTimer;
    
    private View llSearchFailed;
    
    private String deviceType;

    private String brand;
    
    private String manufacture;
    
    private Handler mHandler;

    /**
     * Volatile because the background loop reads it while the UI thread and the switch-response
     * callback write it; true means the loop polls the device list.
     */
    private volatile boolean mRunning = false;
    
    /**
     * Condition of the background loop; onDestroy clears it so the loop exits after its current
     * sleep.
     */
    private volatile boolean threadFlag = true;
    
    /**
     * Taken from the intent extras; when true, initView clicks the radar view so the search starts
     * without user input.
     */
    private boolean autoSearchFlag = false;
    
    /**
     * In seconds: 120 gives the timer 120 * 1000 = 120000 ms, and the same 120 is sent as the
     * duration to openNetWorkSwitch.
     */
    private int countDownDuration = 60 * 2;
    
    /**
     * Milliseconds between timer ticks, also the factor that turns countDownDuration into
     * milliseconds.
     */
    private int countDownInterval = 1000;
    
    /**
     * Posted once to the HandlerThread and loops inside run(), so it occupies that thread until
     * threadFlag turns false.
     */
    Runnable mBackgroundRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // The loop keeps spinning while idle and only checks mRunning, so the first poll after
            // a start can come up to 5 seconds late.
            while (threadFlag)
            {
                Logger.debug(TAG, "thread running!");
                if (mRunning == true)
                {
                    Logger.debug("running", "queryExistedDevice");
                    findDevices();
                }
                
                try
                {
                    // An interrupt during the sleep is only logged, and the loop goes on to check
                    // threadFlag again.
                    TimeUnit.MILLISECONDS.sleep(5000);
                }
                catch (InterruptedException e)
                {
                    Logger.error(TAG, "", e);
                }
            }
        }
    };
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.smart_home_device_find_default_mode_fragment, container, false);
        // The guard keeps one background thread per fragment instance if the view is created
        // again.
        if (mHandler == null)
        {
            HandlerThread thread = new HandlerThread("MyHandlerThread");
            thread.start();
            mHandler = new Handler(thread.getLooper());
        }

		// Must be created before initView, because autoSearchFlag can click the radar there, and
		// the start path calls myCountDownTimer.start().
		myCountDownTimer = new MyCountDownTimer(countDownDuration * countDownInterval, countDownInterval);
		initView(rootView);
		// Fills the device cache early, so the first poll can skip devices that are already added.
		queryExistedDevice();
		mHandler.post(mBackgroundRunnable);
        return rootView;
    }
    
    private void initView(View rootView)
    {
        radarEffectView = (RadarEffectView)rootView.findViewById(R.id.radarEffectView);
        // This is the inner OnClickListener class below, which switches on the view id.
        radarEffectView.setOnClickListener(new OnClickListener());
        
        radarEffectViewTitle = (TextView)rootView.findViewById(R.id.radarEffectViewTitle);
        radarEffectViewHint = (TextView)rootView.findViewById(R.id.radarEffectViewHint);
        newFindDeviceHint = (TextView)rootView.findViewById(R.id.newFindDeviceHint);
        newFindDeviceHint.setText(getResources().getString(R.string.smart_home_device_find_result));
        llSearchFailed = rootView.findViewById(R.id.ll_search_failed);
        
        pluginList = PluginManager.getInstance().getSmartHomeProducts();
        
        ListView newFindDeviceList = (ListView)rootView.findViewById(R.id.newFindDeviceList);
        deviceList = new ArrayList<FindDeviceInfo>();
        defaultModeAdapter = new SmartHomeDeviceFindFromGuideAdapter(getActivity(), deviceList, true);
        newFindDeviceList.setAdapter(defaultModeAdapter);
        // 获取第三方插件的设备型号
        Intent intent = getActivity().getIntent();
        Bundle bundle = intent.getExtras();
        // Without extras, deviceType and brand stay null and findDevices applies no type filter.
        if (bundle != null)
        {
        	deviceType = bundle.getString("deviceType");
            brand = bundle.getString("brand");
            manufacture = bundle.getString("manufacturer");
            // The key check keeps the default false when the extra is absent.
            if(bundle.containsKey("autoSearchFlag")){
            	autoSearchFlag = bundle.getBoolean("autoSearchFlag");
            }
            if(autoSearchFlag){
            	// Goes through the start branch of OnClickListener, which needs the views,
            	// deviceList and adapter set up above.
            	radarEffectView.performClick();
            }            
        }
        View viewReturn = rootView.findViewById(R.id.search_result_return);
		viewReturn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Returns RESULT_OK with an empty intent to the caller before closing.
				getActivity().setResult(Activity.RESULT_OK, new Intent());
				getActivity().finish();
			}
		});
    }
    
    private class OnClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.radarEffectView:
                    // 修改扫描的文案提示
                    thirdPartyFlag = false;
                    // isStart() true means a search is running, so this click stops it and resets
                    // the texts.
                    if (radarEffectView.isStart())
                    {
                        radarEffectViewTitle.setText(getResources().getString(R.string.smart_home_device_find_start));
                        radarEffectViewHint.setText(getResources().getString(R.string.smart_home_device_find_hint_start));
                        radarEffectView.stopAnimator();
                        stopFindDevice(true);
                    }
                    else
                    {
                        // Earlier results and the failure panel are cleared before each new
                        // search.
                        deviceList.clear();
                        defaultModeAdapter.notifyDataSetChanged();
                        llSearchFailed.setVisibility(View.GONE);
                        newFindDeviceHint.setText(getResources().getString(R.string.smart_home_device_find_result));
                        radarEffectViewTitle.setText(getResources().getString(R.string.smart_home_device_find_finding));
                        radarEffectViewHint.setText(getResources().getString(R.string.smart_home_device_find_hint_stop));
                        // Replaces the title set two lines above with the full 120 seconds, shown
                        // until the first onTick.
                        radarEffectViewTitle.setText("02:00");
                        radarEffectView.startAnimator();
                        stopFindDevice(false);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    
    /**
     * isStop true stops polling and the timer; false opens network joining and starts the timer,
     * but polling waits for the switch response to set mRunning.
     */
    private void stopFindDevice(boolean isStop)
    {
        if (isStop)
        {
        	mRunning = false;
            myCountDownTimer.cancel();
        }
        else
        {
            openNetWorkSwitch();
            myCountDownTimer.start();
        }
    }
    
    /**
     * Sends brand, manufacture and countDownDuration (120) to the service; brand and manufacture
     * are null when the intent had no extras.
     */
    public void openNetWorkSwitch(){
    	ServicManager<JSONObject> serviceManager = new ServicManager<JSONObject>();
        ServiceAdapter<JSONObject> serviceAdapter = serviceManager.getService(getActivity(), new ResponseLocal.Listener<JSONObject>()
		{
			@Override
			public void onResponse(RequestResult<JSONObject> response)
			{
				if("0".equals(response.getResult())){
					if(response.getData() != null){
						String status = JsonUtil.getParameter(response.getData(), "Status");
		        		if("0".equals(status)){
		        			Logger.debug("mRunning", "can run");
		        			mRunning = true;
		        		}
					}					
				}
				// Runs for every response, so polling starts whatever the result or Status; the
				// Status check above only adds a log line.
				mRunning = true;
			}
		});
        serviceAdapter.openNetWorkSwitch(brand, manufacture, countDownDuration);
    }
    
    /**
     * Static listener that stores the raw deviceList array string in SmartHomeCacheManager; a
     * non-"0" result, null data or an empty string leaves the cache as it was.
     */
    private static ResponseLocal.Listener<JSONObject> queryExistedDeviceList = new ResponseLocal.Listener<JSONObject>()
    {
        @Override
        public void onResponse(RequestResult<JSONObject> response)
        {
        	if(response.getResult() != null){
        		if ("0".equals(response.getResult()))
        		{
        			if(response.getData() != null){
        				JSONObject data = response.getData();
                		String strResponse = JsonUtil.getParameter(data, "deviceList");
                		try
                		{
                			if (!strResponse.isEmpty())
                			{
                				JSONArray oResponse = new JSONArray(strResponse);
                				SmartHomeCacheManager.setSmartDeviceCatche(oResponse.toString());
                			}
                		}
                		catch (JSONException e)
                		{
                			Logger.error(TAG, "", e);
                		}
        			}            		
        		}
        	}        	
        }
    };
    
    /**
     * 查询已有设备SN
     */
    private void queryExistedDevice()
    {
        Logger.error(TAG, "queryExistedDevice");
        ServicManager<JSONObject> serviceManager = new ServicManager<JSONObject>();
        ServiceAdapter<JSONObject> serviceAdapter = serviceManager
                .getService(getActivity(), queryExistedDeviceList);
        // Its reply goes to queryExistedDeviceList, which only updates the cache and not the
        // on-screen list.
        serviceAdapter.getSmartDeviceList(null);
    }
    
    /**
     * Returns the SNs of entries whose basic.roomName is non-empty, e.g.
     * [{basic:{sn:"A",roomName:"R1"}},{basic:{sn:"B",roomName:""}}] gives {"A"}; an empty string
     * gives an empty set, and an exception returns the SNs gathered before it.
     */
    private Set<String> parseExistedDeviceData(String strResponse){
    	Set<String> existedDeviceSN = new HashSet<String>();
    	try
		{
			if (!strResponse.isEmpty())
			{
				JSONArray oResponse = new JSONArray(strResponse);
                for (int i = 0; i< oResponse.length(); i++) {
                	// getJSONObject and getString throw when "basic" or "sn" is missing. That
                	// ends the whole parse, not just this entry.
                	JSONObject jso = oResponse.getJSONObject(i).getJSONObject("basic");
                	// optString returns "" for a missing roomName, so such a device counts as not
                	// yet added.
                	String roomName = jso.optString("roomName");
                	if(null != roomName && !roomName.isEmpty()){
                		String sn = jso.getString("sn");
                    	existedDeviceSN.add(sn);
                	}                	
                }
			}
		}
		catch (JSONException e)
		{
			Logger.error(TAG, "", e);
		}
    	return existedDeviceSN;
    }
    

    /**
     * Called from the background loop; the response listener rebuilds deviceList from the returned
     * array each time.
     */
    private void findDevices()
    {
    	ServicManager<JSONObject> serviceManager = new ServicManager<JSONObject>();
        ServiceAdapter<JSONObject> serviceAdapter = serviceManager.getService(getActivity(),
                new ResponseLocal.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(RequestResult<JSONObject> response)
                    {
                    	if(response.getResult() != null){
                    		if ("0".equals(response.getResult()))
                    		{
                    			if(response.getData() != null){
                    				JSONObject jso = response.getData();
    	                    		Logger.debug(TAG, "getDeviceList:" + jso.toString());
    	                    		try
    	                    		{
    	                    			if (!thirdPartyFlag)
    	                    			{
    	                    				// 返回设备列表
    	                    				JSONArray jsa = jso.getJSONArray("deviceList");
    	                    				if (null != jsa)
    	                    				{
    	                    					if (jsa.length() > 0)
    	                    					{
    	                    						// Only a non-empty array replaces the cache, so an
    	                    						// empty reply keeps the previous cached list.
    	                    						SmartHomeCacheManager.setSmartDeviceCatche(jsa.toString());
    	                    					}
    	                    					
    	                    					// The list is rebuilt from scratch on each poll, so
    	                    					// a device missing from the latest reply drops off
    	                    					// the screen.
    	                    					deviceList.clear();
    	                    					// Reads the cache just written, so any device in
    	                    					// this reply that already has a room name is skipped
    	                    					// below.
    	                    					Set<String> existedDeviceSN = parseExistedDeviceData(SmartHomeCacheManager.getSmartDeviceCatche());
    	                    					for (int i = 0; i < jsa.length(); i++)
    	                    					{
    	                    						
    	                    						JSONObject jsonObj = jsa.getJSONObject(i);
    	                    						JSONObject obj = JsonUtil.getJobParam(jsonObj, "basic");
    	                    						
    	                    						// An entry with an empty basic object carries no SN
    	                    						// or product data and is skipped.
    	                    						if (obj.length() == 0)
    	                    						{
    	                    							continue;
    	                    						}
    	                    						
    	                    						String sn = JsonUtil.getParameter(obj, "sn");
    	                    						
    	                    						// 设备已经被添加，无需再绑定，跳过此设备
    	                    						if (existedDeviceSN.contains(sn))
    	                    						{
    	                    							continue;
    	                    						}
    	                    						String name = JsonUtil.getParameter(obj, "productName");
    	                    						String manufacturer = JsonUtil.getParameter(obj, "manufacturer");
    	                    						String tmpbrand = JsonUtil.getParameter(obj, "brand");
    	                    						// The type filter below compares the intent's
    	                    						// deviceType with productName, not with a separate
    	                    						// type field.
    	                    						String tmpdeviceType = name;
    	                    						String status = JsonUtil.getParameter(obj, "status");

    	                    						// Case-insensitive, so "offline" and "OFFLINE" are
    	                    						// skipped too.
    	                    						if ("Offline".equalsIgnoreCase(status))
    	                    						{
    	                    							continue;
    	                    						}

    	                    						// 对设备型号进行过滤
    	                    						if (null != deviceType && null != brand)
    	                    						{
    	                    							if (!(deviceType.equalsIgnoreCase(tmpdeviceType) && brand
    	                    									.equalsIgnoreCase(tmpbrand)))
    	                    							{
    	                    								continue;
    	                    							}
    	                    						}

    	                    						FindDeviceInfo dev = new FindDeviceInfo();
    	                    						dev.setBrand(tmpbrand);
    	                    						dev.setName(name);
    	                    						dev.setManufacturer(manufacturer);
    	                    						dev.setTypeName(name);
    	                    						dev.setSn(sn);
    	                    						dev.setStatus(status);
    	                    						// The camera capability string is copied only when
    	                    						// the ipCamera field is non-empty.
    	                    						if(!JsonUtil.getParameter(jsonObj, "ipCamera").isEmpty()){
    	                    							String capabilities = JsonUtil.getParameter(jsonObj, "ipCamera");
        	                    						dev.setCapabilities(capabilities);
    	                    						}
    	                    						boolean foundPlugin = false;
    	                    						boolean isDongle = false;
    	                    						// 遍历本地插件
    	                    						for (Products products : pluginList)
    	                    						{
    	                    							// 根据设备名称查找本地插件
    	                    							Product product = products.getProducts().get(dev.getTypeName());
    	                    							// Plugins are looked up by productName, which was
    	                    							// stored as typeName.
    	                    							if (null == product)
    	                    							{
    	                    								continue;
    	                    							}

    	                    							// 有设备品牌且品牌不匹配，跳过此插件
    	                    							String strBrand = products.getBrand();
    	                    							// A plugin with no brand matches devices of any
    	                    							// brand.
    	                    							if (null != strBrand && !dev.getBrand().equalsIgnoreCase(strBrand))
    	                    							{
    	                    								continue;
    	                    							}
    	                    							
    	                    							// The first plugin that matches name and brand ends
    	                    							// the search through the break below; if it is a
    	                    							// hub, the device is dropped even if a later plugin
    	                    							// would fit.
    	                    							isDongle = isDongleDev(product.getDeviceClasses());
    	                    							if(!isDongle){
    	                    								foundPlugin = true;

        	                    							EntryView entryView = product.getDefaultClass().getView();
        	                    							dev.setDisplayName(product.getTitle());
        	                    							// The display name comes from the plugin title,
        	                    							// while typeName keeps the raw productName.
        	                    							dev.setName(product.getTitle());
        	                    							dev.setDisplayBrand(products.getBrandResource());
        	                    							if(entryView != null){
        	                    							    dev.setIcon(entryView.getIcon());
        	                    							    dev.setControlEntry(entryView.getDeviceControlEntry());
        	                    							    dev.setStatusEntry(entryView.getDeviceStatusEntry());
        	                    							}
        	                    							dev.setProduct(product);
    	                    							}
    	                    							break;
    	                    						}
    	                    						
    	                    						// Only devices with a matching non-hub plugin reach
    	                    						// the list, and the adapter is refreshed after each
    	                    						// add.
    	                    						if (!isDongle && foundPlugin)
    	                    						{
    	                    							deviceList.add(dev);
    	                    							defaultModeAdapter.notifyDataSetChanged();
    	                    						}
    	                    					}
    	                    				}
    	                    			}
    	                    		}
    	                    		catch (JSONException e)
    	                    		{
    	                    			Logger.error(TAG, "", e);
    	                    		}
                    			}    	                    		
                    		}
                    	}                                                
                    }
                });
        serviceAdapter.getSmartDeviceList(null);
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Clearing the flag ends the loop. quit() does not interrupt a running message, so the
        // loop finishes its current sleep before the thread stops.
        threadFlag = false;
        mHandler.removeCallbacks(mBackgroundRunnable);
        mHandler.getLooper().quit();
        // Cancelling keeps onFinish from touching the views after the fragment is destroyed.
        myCountDownTimer.cancel();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        /**
         * 绑定成功后，更新数据
         */
        if (Activity.RESULT_OK != resultCode || null == data)
        {
            // Only an OK result with a data intent goes on.
            return;
        }
        // The bound device must come back under the "newDevice" extra.
        if (!data.hasExtra("newDevice"))
        {
            return;
        }
        if (deviceList == null)
        {
            return;
        }
        // The first device with the same SN is removed, and the method returns at once, so the
        // for-each loop never continues over the changed list.
        FindDeviceInfo dev = (FindDeviceInfo) data.getParcelableExtra("newDevice");
        for (FindDeviceInfo temp : deviceList)
        {
            if (temp.getSn().equals(dev.getSn()))
            {
                deviceList.remove(temp);
                defaultModeAdapter.notifyDataSetChanged();
                return;
            }
        }
        // If no SN matched, the row at the position the adapter reports is removed instead; -1
        // means none, and the size check keeps the index in range.
        if (defaultModeAdapter != null && defaultModeAdapter.getPosition() != -1 && deviceList.size() > defaultModeAdapter.getPosition())
        {
            deviceList.remove(defaultModeAdapter.getPosition());
            defaultModeAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * True when any device-class key is "zigbeeHub" or "zwaveHub", ignoring case, e.g. keys
     * {"light","ZigbeeHub"} give true; a null map gives false.
     */
    private boolean isDongleDev(Map<String, DeviceClass> deviceClasses){
		boolean result = false;
		if(deviceClasses != null){
			Iterator<Map.Entry<String, DeviceClass>> iterator=deviceClasses.entrySet().iterator();
			while(iterator.hasNext()){
				 Map.Entry<String, DeviceClass> clsEntry = iterator.next();
				 String key = clsEntry.getKey();
				 if("zigbeeHub".equalsIgnoreCase(key) || "zwaveHub".equalsIgnoreCase(key)){
					 result = true;
					 break;
				 }
			}
		}
		
		return result;
	}
    
    /**
     * 倒计时2分钟
     */
    private class MyCountDownTimer extends CountDownTimer
    {
        
        public MyCountDownTimer(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);
        }
        
        @Override
        public void onTick(long millisUntilFinished)
        {
            // The remaining milliseconds are formatted as a UTC date so the time zone adds no
            // offset, e.g. 119000 ms gives "01:59"; this works for spans under an hour, such as
            // 120 s.
            Date date = new Date(millisUntilFinished);
            SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            String str = sdf.format(date);
            radarEffectViewTitle.setText(str);
        }
        
        @Override
        public void onFinish()
        {
        	// The failure panel and text appear only when no device was listed by the end of the
        	// countdown.
        	if(null != deviceList && 1 > deviceList.size()){
        		llSearchFailed.setVisibility(View.VISIBLE);
                newFindDeviceHint.setText(getResources().getString(R.string.smart_home_device_find_faied));
        	}
            radarEffectViewTitle.setText(getResources().getString(R.string.smart_home_device_find_start));
            radarEffectViewHint.setText(getResources().getString(R.string.smart_home_device_find_hint_start));
            radarEffectView.stopAnimator();
            // Stops polling; cancelling an already finished timer has no effect.
            stopFindDevice(true);
        }
    }
}
