/*
 * Shows and changes the device's Wi-Fi transmit power level through a seek bar that snaps to four
 * steps, and repaints the page in one of four colour bands. onCreate builds a near-end engine only
 * when Util.isNear returns true. getWifiPower and setWifiPower then either send the request
 * through that engine, whose replies come back through callBack, or call the rest/TransmissionOnt
 * endpoint over HTTP with a Base64-encoded command. Both read paths end in getCommonWifiPower,
 * which moves the seek bar to the matching step and repaints through changePager. Releasing the
 * seek bar snaps it to a step, stores the level string in powerLevel and sends it with
 * setWifiPower.
 */
package com.huawei.netopen.ont.wifistrength;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.SecurityUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.ont.ontnearendengine.OntNearEndControlEngine;
import com.huawei.netopen.sc.R;

import java.lang.ref.SoftReference;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 能效管理类
 */
public class WifiIntensityActivity extends UIActivity implements BaseHandler.BaseHandlerCallBack
{
    

    private static final String TAG = WifiIntensityActivity.class.getName();
    
    private ImageView topdefaultLeftbutton;
    
    private TextView topdefaultCentertitle;
    
    private ProgressBar proBar;
    
    private WifiRadarEffectView wifiEffectView;
    
    private View topDefaultBottomline;
    
    private View topWifiSleep;
    
    /**
     * Seek bar positions the four levels snap to: Weakest 0, Weak 33, Medium 66 and Strong 100.
     * Each lands inside one band of changePager (0–17, 18–50, 51–83, 84–100).
     */
    private static final int STRONG = 100;
    
    private static final int MEDIUM = 66;
    
    private static final int WEAK = 33;
    
    private static final int WEAKEST = 0;
    
    /**
     * Release thresholds used by onStopTrackingTouch: below 17 is Weakest, 17 to 49 is Weak, 50 to
     * 80 is Medium and above 80 is Strong.
     */
    private static final int WEAKEST_POWER_LEVEL = 17;
    
    private static final int MEDIUM_POWER_LEVEL = 80;
    
    private static final int WEAK_POWER_LEVEL = 50;
    
    private TextView radarEffectViewTitle;
    
    private TextView wifiContent;
    
    private SeekBar wifiSeekbar;
    
    private LinearLayout rlWifiEffectView;
    
    private View topDefaultContainer;
    
    /**
     * Last progress seen by the seek bar listener; onStopTrackingTouch overwrites it with the
     * snapped position.
     */
    private int newProgress = 0;
    
    private TextView tvWifiSleep;
    
    private ImageView dropWifiSleep;
    
    private TextView tvWifiEnergy;
    
    private ImageView dropWifiEnergy;
    
    private TextView tvWifiStandard;
    
    private ImageView dropWifiStandard;
    
    private TextView tvWifiNoclip;
    
    private ImageView dropWifiNoclip;
    
    //模式参数 Weakest,Weak,Medium,Strong
    public String powerLevel;
    
    /**
     * Null unless Util.isNear returned true in onCreate; getWifiPower and setWifiPower choose the
     * near-end or HTTP path by testing it.
     */
    private OntNearEndControlEngine engine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because Android rejects a window feature request once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_intensity_main);
		startLoad(R.id.top_wifi_sleep, null);
        
        //非本地的不走近场逻辑
        if (Util.isNear(this)) {
        	// This handler delivers near-end replies back to callBack on this activity.
        	BaseHandler<BaseHandler.BaseHandlerCallBack> timeHandler = new BaseHandler<BaseHandler.BaseHandlerCallBack>(this);
    		// Created before getWifiPower runs, so the very first query already takes the near-end
    		// path.
    		engine = new OntNearEndControlEngine(this, timeHandler);
        }
		// Views must be bound before getWifiPower, because its replies update the title, progress
		// bar and seek bar.
		initView();
		getWifiPower();
	}
	
	@SuppressLint("NewApi")
    private void initView()
    {
        topWifiSleep = findViewById(R.id.top_wifi_sleep);
        
        topdefaultLeftbutton = (ImageView) topWifiSleep.findViewById(R.id.topdefault_leftbutton);
        topDefaultBottomline = topWifiSleep.findViewById(R.id.top_default_bottomline);
        topdefaultCentertitle = (TextView) topWifiSleep.findViewById(R.id.topdefault_centertitle);
        topdefaultCentertitle.setText(R.string.wifi_power_mode);
        
        proBar = (ProgressBar) topWifiSleep.findViewById(R.id.top_progressBar);
        
        topdefaultLeftbutton.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        
        topDefaultContainer = findViewById(R.id.top_default_container);
        
        wifiEffectView = (WifiRadarEffectView)findViewById(R.id.wifiEffectView);
        
        wifiEffectView.startAnimator();
        
        rlWifiEffectView = (LinearLayout)findViewById(R.id.rl_wifiEffectView);
        
        radarEffectViewTitle = (TextView)findViewById(R.id.radarEffectViewTitle);
        
        wifiContent = (TextView)findViewById(R.id.wifi_content);
        
        wifiSeekbar = (SeekBar)findViewById(R.id.wifi_seekbar);

        tvWifiSleep = (TextView)findViewById(R.id.tv_wifi_sleep);
        dropWifiSleep = (ImageView)findViewById(R.id.drop_wifi_sleep);
        
        tvWifiEnergy = (TextView)findViewById(R.id.tv_wifi_energy);
        dropWifiEnergy = (ImageView)findViewById(R.id.drop_wifi_energy);
        
        tvWifiStandard = (TextView)findViewById(R.id.tv_wifi_standard);
        dropWifiStandard = (ImageView)findViewById(R.id.drop_wifi_standard);
        
        tvWifiNoclip = (TextView)findViewById(R.id.tv_wifi_noclip);
        dropWifiNoclip = (ImageView)findViewById(R.id.drop_wifi_noclip);

        // Hidden until a successful read in getCommonWifiPower shows it, so no level can be picked
        // before the current one is known.
        wifiSeekbar.setVisibility(View.GONE);
        
        wifiSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser)
            {
                // Fires for drags and for setProgress calls that change the value. Each change
                // repaints the page for the band the value falls in, so the colours follow the
                // thumb while dragging.
                newProgress = progress;
                changePager(newProgress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                    // Snaps the released value to one of four positions. The checks run in order
                    // on the updated newProgress, but each snapped value fails every later test:
                    // e.g. 10 becomes 0, and then 0 >= 17, 0 >= 50 and 0 > 80 are all false. A
                    // release at 45 gives Weak (33), at 80 Medium (66) and at 81 Strong (100).
                    if (newProgress < WEAKEST_POWER_LEVEL)
                    {
                        newProgress = WEAKEST;
                        powerLevel = "Weakest";
                    }
                    if (newProgress < WEAK_POWER_LEVEL && newProgress >= WEAKEST_POWER_LEVEL)
                    {
                        newProgress = WEAK;
                        powerLevel = "Weak";
                    }
                    if (newProgress >= WEAK_POWER_LEVEL && newProgress <= MEDIUM_POWER_LEVEL)
                    {
                        newProgress = MEDIUM;
                        powerLevel = "Medium";
                    }
                    if (newProgress > MEDIUM_POWER_LEVEL)
                    {
                        newProgress = STRONG;
                        powerLevel = "Strong";
                    }
                    // Moving the thumb to the snapped value calls onProgressChanged again when the
                    // value differs, repainting for the snapped band. E.g. a release at 82 shows
                    // the standard band while held and the cross-wall band once snapped to 100.
                    seekBar.setProgress(newProgress);
                    // Sends the level just stored in powerLevel. The title shows the loading text
                    // until a reply calls dataLoading with the page title again.
                    setWifiPower();
                    RestUtil.dataLoading(topdefaultCentertitle, R.string.loading, proBar, 1);
            }
            
        });
    }
	
    private void changePager(int newProgress)
    {
        // Each call first resets the header to its coloured-page style and clears the highlight
        // from all four labels. For progress from 0 to 100 exactly one band below then matches;
        // outside that range all labels stay grey and the backgrounds are left unchanged.
        topdefaultLeftbutton.setBackgroundResource(R.drawable.top_back_network);
        topDefaultBottomline.setVisibility(View.GONE);
        topdefaultCentertitle.setTextColor(getResources().getColor(R.color.white));
        
        tvWifiSleep.setTextColor(getResources().getColor(R.color.black50));
        tvWifiEnergy.setTextColor(getResources().getColor(R.color.black50));
        tvWifiStandard.setTextColor(getResources().getColor(R.color.black50));
        tvWifiNoclip.setTextColor(getResources().getColor(R.color.black50));
        
        tvWifiSleep.setVisibility(View.VISIBLE);
        dropWifiSleep.setVisibility(View.INVISIBLE);
        dropWifiEnergy.setVisibility(View.INVISIBLE);
        dropWifiStandard.setVisibility(View.INVISIBLE);
        dropWifiNoclip.setVisibility(View.INVISIBLE);
        
        // The four bands cover 0 to 100 without gaps or overlap. The snapped positions 0, 33, 66
        // and 100 fall in the sleep, save-power, standard and cross-wall bands respectively.
        if (0 <= newProgress && newProgress <= 17)
        {
            rlWifiEffectView.setBackgroundResource(R.color.wifi_sleep);
            topDefaultContainer.setBackgroundResource(R.color.wifi_sleep);
            radarEffectViewTitle.setText(R.string.wifi_model_sleep);
            radarEffectViewTitle.setTextColor(getResources().getColor(R.color.wifi_sleep));
            wifiContent.setText(R.string.sleep_mode);
            
            tvWifiSleep.setTextColor(getResources().getColor(R.color.linkhome_btn_solid));
            dropWifiSleep.setVisibility(View.VISIBLE);
            topWifiSleep.setBackgroundResource(R.color.wifi_sleep);
        }
        
        if (18 <= newProgress && newProgress <= 50)
        {
            rlWifiEffectView.setBackgroundResource(R.color.wifi_save_power);
            topDefaultContainer.setBackgroundResource(R.color.wifi_save_power);
            radarEffectViewTitle.setText(R.string.wifi_model_savepower);
            radarEffectViewTitle.setTextColor(getResources().getColor(R.color.wifi_save_power));
            wifiContent.setText(R.string.save_power_mode);
            
            tvWifiEnergy.setTextColor(getResources().getColor(R.color.linkhome_btn_solid));
            dropWifiEnergy.setVisibility(View.VISIBLE);
            topWifiSleep.setBackgroundResource(R.color.wifi_save_power);
        }
        
        if (51 <= newProgress && newProgress <= 83)
        {
            rlWifiEffectView.setBackgroundResource(R.color.wifi_standard);
            topDefaultContainer.setBackgroundResource(R.color.wifi_standard);
            radarEffectViewTitle.setText(R.string.wifi_model_standard);
            radarEffectViewTitle.setTextColor(getResources().getColor(R.color.wifi_standard));
            wifiContent.setText(R.string.standard_mode);
            
            tvWifiStandard.setTextColor(getResources().getColor(R.color.linkhome_btn_solid));
            dropWifiStandard.setVisibility(View.VISIBLE);
            topWifiSleep.setBackgroundResource(R.color.wifi_standard);
        }

        if (84 <= newProgress && newProgress <= 100)
        {
            rlWifiEffectView.setBackgroundResource(R.color.wifi_cross_wall);
            topDefaultContainer.setBackgroundResource(R.color.wifi_cross_wall);
            radarEffectViewTitle.setText(R.string.wifi_model_crossTheWall);
            radarEffectViewTitle.setTextColor(getResources().getColor(R.color.wifi_cross_wall));
            wifiContent.setText(R.string.cross_wall_mode);
            
            tvWifiNoclip.setTextColor(getResources().getColor(R.color.linkhome_btn_solid));
            dropWifiNoclip.setVisibility(View.VISIBLE);
            topWifiSleep.setBackgroundResource(R.color.wifi_cross_wall);
        }
        
        Logger.debug(TAG, "topWifiSleep BackgroundResource="+topWifiSleep.getBackground().toString());
    }
	
	/**
	 * Reads the current level. On an error reply or a transport failure it shows an error screen
	 * whose retry calls this method again.
	 */
	private void getWifiPower(){
		
		// The near-end reply arrives asynchronously in callBack as GETONTWIFILEVELHANDLER.
		if (engine != null) {
    		engine.simpleControlONT(null, RestUtil.Params.GETONTWIFILEVELHANDLER);
		}else {
		
    		JSONObject parameters = new JSONObject();
    		JSONObject encryParam = new JSONObject();
    		try
    		{
    			// The command travels Base64-encoded as UTF-8 JSON in the Parameter field,
    			// alongside clientId, token and MAC read from shared preferences.
    			encryParam.put("CmdType", "GET_WIFI_TRANSMITPOWER_LEVEL");
    			encryParam.put("SequenceId", SecurityUtils.getSequenceId());
    			parameters.put("clientId", BaseSharedPreferences.getString("clientId"));
    			parameters.put("token", BaseSharedPreferences.getString("token"));
    			parameters.put("MAC", BaseSharedPreferences.getString("mac"));
    			parameters.put("Parameter", SecurityUtils.encodeBase64(encryParam.toString(), Charset.forName("utf-8")));
    		}
    		catch (JSONException e)
    		{
    			// A JSON failure is only logged; the request is still sent with whatever fields
    			// were put before it.
    			Logger.error(TAG, "", e);
    		}
    
    		HttpProxy.getInstance().get(new SoftReference<Context>(this), TAG,
    				"rest/TransmissionOnt?", parameters, null,
    				new IHWHttp.HttpResponse<JSONObject>() {
    					@Override
    					public void onResponse(JSONObject response) {
    						// Each reply first puts the page title string back in the header
    						// before the result is checked.
    						RestUtil.dataLoading(topdefaultCentertitle,
    								R.string.wifi_power_mode, proBar, 3);
    						// The payload arrives Base64-encoded in return_Parameter and is
    						// decoded before the empty and error-code checks.
    						String strResponse = JsonUtil.getParameter(response, "return_Parameter");
    						strResponse = SecurityUtils.decodeBase64(strResponse);
    
    						// An empty object only gets a short toast; no error screen or retry is
    						// offered.
    						if (response.length() == 0)
    						{
    							Toast.makeText(getApplicationContext(), R.string.getdatafailed, Toast.LENGTH_SHORT).show();
    						}
    						else if ("0".equals(RestUtil.getErrorCode(response)))

    						{
    							try
    							{
    								// The decoded inner JSON carries Status and
    								// TransmitPowerLevel, which getCommonWifiPower reads.
    								JSONObject json = new JSONObject(strResponse);
    								getCommonWifiPower(json);
    							}
    							catch (JSONException e)
    							{
    								Logger.error(TAG, "", e);
    							}
    						}
    						else
    						{
    							// A non-zero error code becomes an error screen with the matching
    							// message and a retry.
    							String errCode = RestUtil.getErrorCode(response);
    							loadError(ErrorCode.getErrorMsg(errCode));
    							RestUtil.dataLoading(topdefaultCentertitle,
    									R.string.wifi_power_mode, proBar, 3);
    
    						}
    					}
    
    					@Override
    					public void onErrorResponse(Exception error) {
    						RestUtil.dataLoading(topdefaultCentertitle,
    								R.string.wifi_power_mode, proBar, 3);
    						// Transport failures, such as a timeout, also lead to the retry
    						// screen.
    						loadError(getString(R.string.error_timeout_info));
    					}
    				});
		}
	}
	
	/**
	 * This is shared by the HTTP reply and the near-end reply (what == GETONTWIFILEVELHANDLER), so
	 * both paths render the same way.
	 */
	private void getCommonWifiPower(JSONObject json){
		// Only Status "0" reveals the seek bar and content; any other value shows the network
		// error screen with a retry.
		if ("0".equals(JsonUtil.getParameter(json, "Status")))
		{
			loadSucceed();
			// The bar is sized before being shown, from the laid-out left edge of the sleep label.
			fixWifiSeekbar();
			wifiSeekbar.setVisibility(View.VISIBLE);
			wifiContent.setVisibility(View.VISIBLE);
			// This local shadows the powerLevel field, so a read never changes what setWifiPower
			// will send; only a release of the seek bar does.
			String powerLevel = JsonUtil.getParameter(json, "TransmitPowerLevel");  //Weakest,Weak,Medium,Strong
			// A level outside the four known strings leaves the bar at its previous progress, and
			// this call does not repaint the page.
			if ("Weakest".equals(powerLevel))
			{
				// setProgress repaints through the listener only when the value changes.
				// changePager is also called directly, so the page is painted even when the bar
				// already sits at this value, e.g. Weakest at 0.
				wifiSeekbar.setProgress(WEAKEST);
				changePager(WEAKEST);
			}
			if ("Weak".equals(powerLevel))
			{
				wifiSeekbar.setProgress(WEAK);
				changePager(WEAK);
			}
			if ("Medium".equals(powerLevel))
			{
				wifiSeekbar.setProgress(MEDIUM);
				changePager(MEDIUM);
			}
			if ("Strong".equals(powerLevel))
			{
				wifiSeekbar.setProgress(STRONG);
				changePager(STRONG);
			}

		}else {
			RestUtil.dataLoading(topdefaultCentertitle,
					R.string.wifi_power_mode, proBar, 3);
			loadError(getString(R.string.networkerror));
		}
		
	}
	
	/**
	 * Widens the seek bar to the screen width, minus twice the sleep label's left offset, plus 34
	 * dp, and centres it. E.g. a 1080 px screen, a left offset of 60 px and density 3 give 1080 -
	 * 120 + 102 = 1062 px.
	 */
	private void fixWifiSeekbar(){
		int leftPadding = tvWifiSleep.getLeft();
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		float density = getResources().getDisplayMetrics().density;
		int seekbarWidth = (int) (screenWidth - leftPadding * 2 + 17*2*density);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(seekbarWidth,LinearLayout.LayoutParams.MATCH_PARENT); 
		layoutParams.gravity = android.view.Gravity.CENTER;
		wifiSeekbar.setLayoutParams(layoutParams);
	}
	
	/**
	 * Each error screen's retry re-reads the level with getWifiPower, including after a failed
	 * set.
	 */
	private void loadError(String msg)
	{
		loadErrorRetry(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getWifiPower();

			}
		}, msg);
	}
	
	/**
	 * Sends powerLevel, so the field must be set first; onStopTrackingTouch does that just before
	 * calling here.
	 */
	private void setWifiPower(){
		
		if (engine != null) {
    		// The near-end reply arrives in callBack as SETONTWIFILEVELHANDLER.
    		engine.simpleControlONT(powerLevel, RestUtil.Params.SETONTWIFILEVELHANDLER);
		}else {
		
    		JSONObject parameters = new JSONObject();
    		JSONObject encryParam = new JSONObject();
    		try
    		{
    			// Same envelope as the read, plus TransmitPowerLevel holding the chosen string.
    			encryParam.put("CmdType", "SET_WIFI_TRANSMITPOWER_LEVEL");
    			encryParam.put("SequenceId", SecurityUtils.getSequenceId());
    			encryParam.put("TransmitPowerLevel", powerLevel);
    			parameters.put("clientId", BaseSharedPreferences.getString("clientId"));
    			parameters.put("token", BaseSharedPreferences.getString("token"));
    			parameters.put("MAC", BaseSharedPreferences.getString("mac"));
    			parameters.put("Parameter", SecurityUtils.encodeBase64(encryParam.toString(), Charset.forName("utf-8")));
    		}
    		catch (JSONException e)
    		{
    			Logger.error(TAG, "", e);
    		}
    
    		HttpProxy.getInstance().get(new SoftReference<Context>(this), TAG,
    				"rest/TransmissionOnt?", parameters, null,
    				new IHWHttp.HttpResponse<JSONObject>() {
    					@Override
    					public void onResponse(JSONObject response) {

    						// An empty or non-zero reply only shows a toast, and the seek bar
    						// keeps the snapped position either way.
    						if (response.length() == 0)

    						{
    							Toast.makeText(getApplicationContext(), R.string.getdatafailed, Toast.LENGTH_SHORT).show();
    						}
    						else if ("0".equals(RestUtil.getErrorCode(response)))

    						{
    							RestUtil.dataLoading(topdefaultCentertitle,
    									R.string.wifi_power_mode, proBar, 3);
    							ToastUtil.show(getApplicationContext(), R.string.set_ok);
    						}
    						else
    						{
    							String errCode = RestUtil.getErrorCode(response);
    							ToastUtil.show(getApplicationContext(),
    									ErrorCode.getErrorMsg(errCode));
    							RestUtil.dataLoading(topdefaultCentertitle,
    									R.string.wifi_power_mode, proBar, 3);
    
    						}
    					}
    
    					@Override
    					public void onErrorResponse(Exception error) {
    						RestUtil.dataLoading(topdefaultCentertitle,
    								R.string.wifi_power_mode, proBar, 3);
    						// A transport failure shows the error screen, and its retry performs a
    						// read rather than resending the set.
    						loadError(getString(R.string.error_timeout_info));
    					}
    				});
		}
	}

	/**
	 * Receives near-end replies through the BaseHandler; message.obj is taken to be a JSON string.
	 */
	@Override
	public void callBack(Message message)
	{
		switch (message.what)
		{
			case RestUtil.Params.GETONTWIFILEVELHANDLER:
			{
				String wifiStatue = (String)message.obj;
				try
				{
					// Parsed directly, with no Base64 step, so the near-end reply must carry
					// Status and TransmitPowerLevel at its top level.
					JSONObject json = new JSONObject(wifiStatue);
					getCommonWifiPower(json);
				}
				catch (JSONException e)
				{
					// Unparsable text is only logged, and the page stays as it was.
					Logger.error(TAG, "", e);
				}
				break;
			}
			case RestUtil.Params.SETONTWIFILEVELHANDLER:
			{
				String setResponse = (String)message.obj;
				try
				{
					JSONObject json = new JSONObject(setResponse);
					// Status "0" gives a success toast and anything else a failure toast. In both
					// cases the header then returns to the page title.
					if ("0".equals(JsonUtil.getParameter(json, "Status")))
					{
						ToastUtil.show(getApplicationContext(), R.string.set_ok);
					}
					else
					{
						ToastUtil.show(getApplicationContext(), R.string.appinfo_handlefail);
						
					}
					RestUtil.dataLoading(topdefaultCentertitle,
							R.string.wifi_power_mode, proBar, 3);
				}
				catch (JSONException e)
				{
					Logger.error(TAG, "", e);
				}
				break;
			}
			default:
				break;
		}
		
	}
}
