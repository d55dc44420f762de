/*
 * Runs a speed-up screen where a three-stop seek bar chooses between no boost and two services
 * identified by SERVICE_CODE_50 and SERVICE_CODE_100. On creation it wires the views and asks for
 * a total bandwidth if none is saved. It then queries the server for both services. The reply
 * fills serviceList, starts the countdown and moves the bar for an enabled service. When the user
 * releases the bar, the position snaps to a stop, and speedup builds an enable/disable list:
 * addBroadband runs first for a service missing from serviceList, then operationService. A
 * successful operation re-runs the query so serviceList stays current for the next slide, while
 * rocket and background frame animations change speed with the stop.
 */
package com.huawei.netopen.speedup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.ServiceInfo;
import com.huawei.netopen.common.entity.parameter.ShowDialogParameter;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.utils.FileUtil;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.view.AppBasicDialog;
import com.huawei.netopen.sc.R;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OneKeySpeedActivity extends UIActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener
{
    private static final String TAG = OneKeySpeedActivity.class.getName();
    /**
     * Service codes sent in queries and operations and compared with serviceCode values in
     * replies; SERVICE_CODE_50 belongs to the middle stop of the bar (max / 2) and
     * SERVICE_CODE_100 to the far end (max).
     */
    private static final String SERVICE_CODE_50 = "100001";
    private static final String SERVICE_CODE_100 = "100002";
    /**
     * errCodes that operationService accepts alongside "0": all three show the success toast and
     * trigger a fresh query.
     */
    private static final String BUSINESS_USING_ALREADY = "10100602";
    private static final String BUSINESS_NOT_USING = "10100604";
    
    /**
     * Background frames decoded once in initView and shared by all three background animations,
     * which differ only in how long each frame stays up.
     */
    private Drawable drawableOne;
    private Drawable drawableTwo;
    private Drawable drawableThree;
    private TextView topcenterTitle;
    private ImageView topleftButton;
    private RushBuyCountDownTimerView timerView;
    private ImageView ivSpeedUpFifty;
    private ImageView ivSpeedUpHundred;
    private TextView paySpeedup;
    private TextView bandWidthDetail;
    private SeekBar seekBar;
    /**
     * Services from the last successful query, cleared and rebuilt on each errCode "0" reply;
     * speedup reads it through getService to decide what to disable, enable or add.
     */
    private List<ServiceInfo> serviceList = new ArrayList<ServiceInfo>();
    private ImageView ivRocket;
    /**
     * Each holds the drawable started by the matching startRocketAnim method so later code can
     * stop it; each stays null until its method first runs, hence the null checks before stop.
     */
    private AnimationDrawable frameAnimationSlow;
    private AnimationDrawable frameAnimationFast;
    private AnimationDrawable frameAnimationDefault;
    private AnimationDrawable frameAnimationBackgroundSlow;
    private AnimationDrawable frameAnimationBackgroundFast;
    private AnimationDrawable frameAnimationBackgroundDefault;
    private TextView tvSpeedUpFifty;
    private TextView tvSpeedUpHundred;
    private TextView tvSpeedUpDefault;
    private TextView tvSpeedUpUnit;
    private TextView tvSpeedUpFour;
    private TextView tvTips;
    /**
     * Last value from onProgressChanged, which fires for user drags and for setProgress calls from
     * code; onStopTrackingTouch overwrites it with the snapped stop.
     */
    private int progress;
    /**
     * Seek bar maximum, cached in initView; the three stops are 0, max / 2 and max, and snapping
     * uses max / 4 and max * 3 / 4.
     */
    private int max;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onekey_speedup);
        // initView must come first: the query reply touches seekBar, max, timerView, ivRocket and
        // the background drawables that initView sets up.
        initView();
        
        initData();
        
    }
    
    private void initView()
    {
        timerView = (RushBuyCountDownTimerView)findViewById(R.id.timerView);
        tvTips = (TextView)findViewById(R.id.tv_tips);
        
        paySpeedup = (TextView)findViewById(R.id.tv_tips_right);
        bandWidthDetail = (TextView)findViewById(R.id.tv_tips_left);
        tvSpeedUpFour = (TextView)findViewById(R.id.tv_speedUp_four);
        tvSpeedUpUnit = (TextView)findViewById(R.id.tv_speedUp_unit);
        tvSpeedUpFifty = (TextView)findViewById(R.id.tv_speedUp_fifty);
        tvSpeedUpHundred = (TextView)findViewById(R.id.tv_speedUp_hundred);
        
        // With no saved total bandwidth the user is asked for one through a dialog; otherwise the
        // saved text is shown next to its unit label.
        String broadbandDefault = BaseSharedPreferences.getString("broadbandDefault");
        if (TextUtils.isEmpty(broadbandDefault))
        {
            ShowDialogParameter dialogParam = new ShowDialogParameter();
            dialogParam.setMsg(getString(R.string.confirm_bandwidth_content));
            dialogParam.setTitle(getString(R.string.confirm_set_bandwidth));
            dialogParam.setStrYes(getString(R.string.dialog_OK));
            dialogParam.setStrNo(getString(R.string.dialog_Cancle));
            showSetToatalBandwidthDialog(this, dialogParam);
        }
        else
        {
            tvSpeedUpFour.setVisibility(View.VISIBLE);
            tvSpeedUpUnit.setVisibility(View.VISIBLE);
            tvSpeedUpFour.setText(broadbandDefault);
        }
        
        tvSpeedUpDefault = (TextView)findViewById(R.id.tv_speedUp_default);
        ivSpeedUpFifty = (ImageView)findViewById(R.id.iv_speedUp_fifty);
        ivSpeedUpHundred = (ImageView)findViewById(R.id.iv_speedUp_hundred);
        seekBar = (SeekBar)findViewById(R.id.speedUp_seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        // Read once here, so the stop values computed later all derive from this one number.
        max = seekBar.getMax();
        
        // When the countdown ends, the tips text takes the timer's place; showTime does the
        // reverse swap.
        timerView.setTimeOverListener(new RushBuyCountDownTimerView.TimeOverListener()
        {

            @Override
            public void timeOver()
            {
                timerView.setVisibility(View.GONE);
                tvTips.setVisibility(View.VISIBLE);
            }
        });
        topleftButton = (ImageView)findViewById(R.id.topdefault_leftbutton);
        topcenterTitle = (TextView)findViewById(R.id.topdefault_centertitle);
        topcenterTitle.setText(R.string.wo_speedup);
        topleftButton = (ImageView)findViewById(R.id.topdefault_leftbutton);
        topleftButton.setOnClickListener(this);
        bandWidthDetail.setOnClickListener(this);
        paySpeedup.setOnClickListener(this);
        
        ivRocket = (ImageView)findViewById(R.id.iv_rocket);
        // Decoded through readBitMap in RGB_565 and wrapped once; every background animation
        // reuses these three drawables rather than decoding again.
        Bitmap bmpone = readBitMap(this, R.drawable.speedup_bg);
        drawableOne = new BitmapDrawable(bmpone);
        Bitmap bmptwo = readBitMap(this, R.drawable.speedup_bg_two);
        drawableTwo = new BitmapDrawable(bmptwo);
        Bitmap bmpthree = readBitMap(this, R.drawable.speedup_bg_three);
        drawableThree = new BitmapDrawable(bmpthree);
    }
    
    /**
     * Cancel handler for the bandwidth dialog: it dismisses without saving anything, so the empty
     * preference makes the dialog appear again the next time initView runs.
     */
    private static class BtnOnClickLisener implements View.OnClickListener
    {
        private AppBasicDialog dialog;
        
        public BtnOnClickLisener(AppBasicDialog dialog)
        {
            this.dialog = dialog;
        }
        
        @Override
        public void onClick(View v)
        {
            if (null != dialog)
            {
                dialog.dismiss();
            }
            else
            {
                Logger.error(TAG, "no dialog");
            }          
        }
    }
    
    /**
     * Fills the dialog from dialogParam's message, title and button labels; the OK handler
     * validates and saves the entry, while Cancel only dismisses.
     */
    private void showSetToatalBandwidthDialog(final Context context, ShowDialogParameter dialogParam)
    {
        LayoutInflater factory = LayoutInflater.from(context);
        final AppBasicDialog dialog = new AppBasicDialog(context, R.style.appBasicDialog);
        
        final View view = factory.inflate(R.layout.dialog_bandwidth, null);
        
        dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
        
        TextView msgView = (TextView)view.findViewById(R.id.set_totalband_tips);
        msgView.setText(dialogParam.getMsg());
        
        // 设置对话框的title
        TextView titleView = (TextView)view.findViewById(R.id.dialog_title);
        titleView.setText(dialogParam.getTitle());
        
        String strOkBtnName = dialogParam.getStrYes();
        ((Button)view.findViewById(R.id.positive_btn)).setText(strOkBtnName);
        ((Button)(view.findViewById(R.id.positive_btn))).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String totalBand = ((EditText)view.findViewById(R.id.edit_bandwidth)).getText().toString();
                // Input made only of spaces counts as empty: "  " becomes "" after replace, so a
                // toast appears and the dialog stays open.
                if ("".equals(totalBand.replace(" ", "")))
                {
                    ToastUtil.show(getApplicationContext(), R.string.totalbandwidth_notnull);
                }
                else
                {
                    // Stored as typed under the key initView reads, so later launches skip the
                    // dialog and show this value directly.
                    BaseSharedPreferences.setString("broadbandDefault", totalBand);
                    tvSpeedUpFour.setVisibility(View.VISIBLE);
                    tvSpeedUpUnit.setVisibility(View.VISIBLE);
                    tvSpeedUpFour.setText(totalBand);
                    dialog.dismiss();
                }
                
            }

        });
        
        ((Button)view.findViewById(R.id.negative_btn)).setText(dialogParam.getStrNo());
        ((Button)(view.findViewById(R.id.negative_btn))).setOnClickListener(new BtnOnClickLisener(dialog));
        
        dialog.show();
    }
    
    /**
     * Only step after the views exist: the service query, whose reply positions the bar and starts
     * the timer.
     */
    private void initData()
    {
        queryBroadbandService();
    }
    
    /**
     * Starts the rocket's slow frame animation plus a looping background of the three shared
     * frames at 300 ms each; the default uses 400 ms and the fast one 200 ms, so one cycle lasts
     * 1200, 900 or 600 ms.
     */
    private void startRocketAnimSlow()
    {
        ivRocket.setImageResource(R.anim.rocket_actionslow_anim);
        frameAnimationSlow = (AnimationDrawable)ivRocket.getDrawable();
        frameAnimationSlow.start();
        
        AnimationDrawable animationDrawable = new AnimationDrawable();
        animationDrawable.addFrame(drawableOne, 300);
        animationDrawable.addFrame(drawableTwo, 300);
        animationDrawable.addFrame(drawableThree, 300);
        // Not one-shot, so the cycle repeats until stop is called on it.
        animationDrawable.setOneShot(false);
        
        RelativeLayout rll = (RelativeLayout)findViewById(R.id.rl_top);
        rll.setBackgroundDrawable(animationDrawable);
        
        // Read back from the layout so the field holds the drawable actually being drawn, which
        // onStopTrackingTouch later stops when the bar returns to zero.
        frameAnimationBackgroundSlow = (AnimationDrawable)rll.getBackground();
        frameAnimationBackgroundSlow.start();
    }
    
    /**
     * Same steps as the slow version with 200 ms frames; the results go into the Fast fields that
     * onStopTrackingTouch stops.
     */
    private void startRocketAnimFast()
    {
        ivRocket.setImageResource(R.anim.rocket_actionfast_anim);
        frameAnimationFast = (AnimationDrawable)ivRocket.getDrawable();
        frameAnimationFast.start();
        
        AnimationDrawable animationDrawable = new AnimationDrawable();
        animationDrawable.addFrame(drawableOne, 200);
        animationDrawable.addFrame(drawableTwo, 200);
        animationDrawable.addFrame(drawableThree, 200);
        animationDrawable.setOneShot(false);
        
        RelativeLayout rll = (RelativeLayout)findViewById(R.id.rl_top);
        rll.setBackgroundDrawable(animationDrawable);
        
        frameAnimationBackgroundFast = (AnimationDrawable)rll.getBackground();
        frameAnimationBackgroundFast.start();
    }
    
    private void startRocketAnimDefault()
    {
        // Unlike the other two start methods, this one looks ivRocket up again before setting the
        // default rocket animation.
        ivRocket = (ImageView)findViewById(R.id.iv_rocket);
        ivRocket.setImageResource(R.anim.rocket_actiondefault_anim);
        frameAnimationDefault = (AnimationDrawable)ivRocket.getDrawable();
        frameAnimationDefault.start();
        
        AnimationDrawable animationDrawable = new AnimationDrawable();
        animationDrawable.addFrame(drawableOne, 400);
        animationDrawable.addFrame(drawableTwo, 400);
        animationDrawable.addFrame(drawableThree, 400);
        animationDrawable.setOneShot(false);
        
        RelativeLayout rll = (RelativeLayout)findViewById(R.id.rl_top);
        rll.setBackgroundDrawable(animationDrawable);
        
        frameAnimationBackgroundDefault = (AnimationDrawable)rll.getBackground();
        frameAnimationBackgroundDefault.start();
    }
    
    /**
     * Sends the saved session values and both service codes; the code list goes as a JSON string
     * such as [{"serviceCode":"100001"},{"serviceCode":"100002"}], and RestUtil.getUrl turns
     * jsonObj into the request URL.
     */
    private void queryBroadbandService()
    {
        JSONObject jsonObj = new JSONObject();
        
        try
        {
            jsonObj.put("MAC", BaseSharedPreferences.getString("mac"));
            jsonObj.put("token", BaseSharedPreferences.getString("token"));
            jsonObj.put("clientId", BaseSharedPreferences.getString("clientId"));
            jsonObj.put("familyID", BaseSharedPreferences.getString("familyID"));
            
            JSONObject serviceCode;
            JSONArray datajsonArray = new JSONArray();
            
            serviceCode = new JSONObject();
            serviceCode.put("serviceCode", SERVICE_CODE_50);
            datajsonArray.put(serviceCode);
            serviceCode = new JSONObject();
            serviceCode.put("serviceCode", SERVICE_CODE_100);
            datajsonArray.put(serviceCode);
            jsonObj.put("serviceCodeList", datajsonArray.toString());
        }
        catch (JSONException e)
        {
            // A JSON error is only logged; the request still goes out with whatever fields were
            // put before the failure.
            Logger.error(TAG, "", e);
        }
        
        String urlStr = RestUtil.getUrl("rest/queryBroadband?", jsonObj);
        
        HttpProxy.getInstance().get(new SoftReference<Context>(this), TAG, urlStr, null, new IHWHttp.HttpResponse<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                // An empty reply object is treated as a failed fetch and leaves serviceList
                // untouched.
                if (0 == response.length())
                {
                    ToastUtil.show(getApplicationContext(), R.string.getdatafailed);
                }
                
                else
                {
                    String errCode = JsonUtil.getParameter(response, "errCode");
                    if ("0".equals(errCode))
                    {
                        // Cleared only after errCode "0", so a rejected query keeps the previous
                        // list for speedup to use.
                        serviceList.clear();
                        String service = JsonUtil.getParameter(response, "serviceList");
                        if (!StringUtils.isEmpty(service))
                        {
                            try
                            {
                                JSONArray jsonArray = new JSONArray(service);
                                
                                if (jsonArray.length() > 0)
                                {
                                    JSONObject jso;
                                    for (int i = 0, len = jsonArray.length(); i < len; i++)
                                    {
                                        jso = jsonArray.getJSONObject(i);
                                        String serviceCode = JsonUtil.getParameter(jso, "serviceCode");
                                        String remainingTime = JsonUtil.getParameter(jso, "remainingTime");
                                        String serviceState = JsonUtil.getParameter(jso, "serviceState");
                                        String orderStatus = JsonUtil.getParameter(jso, "orderStatus");
                                        
                                        ServiceInfo serviceInfo = new ServiceInfo();
                                        serviceInfo.setServiceCode(serviceCode);
                                        serviceInfo.setRemainingTime(remainingTime);
                                        serviceInfo.setOrderStatus(orderStatus);
                                        serviceInfo.setServiceState(serviceState);
                                        serviceList.add(serviceInfo);
                                        
                                        // Each entry is stored, but only an "enabled" one drives
                                        // the UI: it starts the countdown from remainingTime and
                                        // moves the bar to max / 2 or max. Setting progress from
                                        // code calls onProgressChanged but not
                                        // onStopTrackingTouch, so no operation request follows. If
                                        // both services come back enabled, the later entry's timer
                                        // and position win.
                                        if ("enabled".equals(serviceState))
                                        {
                                            showTime(remainingTime);
                                            if (SERVICE_CODE_50.equals(serviceCode))
                                            {
                                                seekBar.setProgress(max / 2);
                                                startRocketAnimSlow();
                                                frameAnimationSlow.start();
                                                
                                            }
                                            else if (SERVICE_CODE_100.equals(serviceCode))
                                            {
                                                seekBar.setProgress(max);
                                                startRocketAnimFast();
                                                frameAnimationFast.start();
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
                    else
                    {
                        ToastUtil.show(getApplicationContext(), ErrorCode.getErrorMsg(errCode));
                    }
                }
            }
            
            @Override
            public void onErrorResponse(Exception error)
            {
                // Transport errors are only logged; the screen keeps its last state.
                Logger.warn(TAG, error);
            }
        });
    }
    
    /**
     * Sends operateList, entries of serviceCode plus "enable" or "disable", as a JSON string to
     * rest/operate; on an accepted errCode it re-queries so serviceList and the bar match the
     * server again.
     */
    private void operationService(final JSONArray operateList)
    {
        JSONObject jsonObj = new JSONObject();
        
        try
        {
            jsonObj.put("MAC", BaseSharedPreferences.getString("mac"));
            jsonObj.put("token", BaseSharedPreferences.getString("token"));
            jsonObj.put("clientId", BaseSharedPreferences.getString("clientId"));
            jsonObj.put("familyID", BaseSharedPreferences.getString("familyID"));
            jsonObj.put("operationList", operateList.toString());
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        
        String urlStr = RestUtil.getUrl("rest/operate?", jsonObj);
        
        HttpProxy.getInstance().get(new SoftReference<Context>(this), TAG, urlStr, null, new IHWHttp.HttpResponse<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                // An empty reply stops here with a failure toast and no re-query.
                if (0 == response.length())
                {
                    ToastUtil.show(getApplicationContext(), R.string.getdatafailed);
                    return;
                }
                
                String errCode = JsonUtil.getParameter(response, "errCode");
                if ("0".equals(errCode) || BUSINESS_USING_ALREADY.equals(errCode) || BUSINESS_NOT_USING.equals(errCode))
                {
                    ToastUtil.show(getApplicationContext(), R.string.operate_sucess);
                    queryBroadbandService();
                }
                else
                {
                    ToastUtil.show(getApplicationContext(), ErrorCode.getErrorMsg(errCode));
                }
            }
            
            @Override
            public void onErrorResponse(Exception error)
            {
                Logger.warn(TAG, error);
            }
        });
    }
    
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Only records the value; all acting on it waits until the finger lifts.
        this.progress = progress;
    }
    
    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }
    
    /**
     * Snaps the released position to one of three stops by quarter boundaries and recolours the
     * labels and markers to match. With max 100: 24 goes to 0, 25 through 74 to 50, and 75 or more
     * to 100. With max 10, integer division gives the bounds 2 and 7, so 6 snaps to 5 and 7 snaps
     * to 10.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        if (progress < max / 4)
        {
            progress = 0;
            tvSpeedUpDefault.setTextColor(getResources().getColor(R.color.speedup_type));
            tvSpeedUpFour.setTextColor(getResources().getColor(R.color.speedup_type));
            tvSpeedUpUnit.setTextColor(getResources().getColor(R.color.speedup_type));
            
            tvSpeedUpFifty.setTextColor(getResources().getColor(R.color.speedup_type_default));
            tvSpeedUpHundred.setTextColor(getResources().getColor(R.color.speedup_type_default));
            ivSpeedUpFifty.setVisibility(View.INVISIBLE);
            ivSpeedUpHundred.setVisibility(View.INVISIBLE);
            
            // Each pair is stopped only when both of its fields are set, since they stay null
            // until their start method has run once.
            if (null != frameAnimationSlow && null != frameAnimationBackgroundSlow)
            {
                frameAnimationSlow.stop();
                frameAnimationBackgroundSlow.stop();
            }
            
            if (null != frameAnimationFast && null != frameAnimationBackgroundFast)
            {
                frameAnimationFast.stop();
                frameAnimationBackgroundFast.stop();
            }
            
            // Returning to zero also starts the default animation here, before speedup runs.
            startRocketAnimDefault();
            
        }
        else if (progress >= max / 4 && progress < max * 3 / 4)
        {
            progress = max / 2;
            tvSpeedUpDefault.setTextColor(getResources().getColor(R.color.speedup_type_default));
            tvSpeedUpFour.setTextColor(getResources().getColor(R.color.speedup_type_default));
            tvSpeedUpUnit.setTextColor(getResources().getColor(R.color.speedup_type_default));
            
            tvSpeedUpFifty.setTextColor(getResources().getColor(R.color.speedup_type));
            tvSpeedUpHundred.setTextColor(getResources().getColor(R.color.speedup_type_default));
            ivSpeedUpFifty.setVisibility(View.VISIBLE);
            ivSpeedUpHundred.setVisibility(View.INVISIBLE);
        }
        else
        {
            progress = max;
            tvSpeedUpDefault.setTextColor(getResources().getColor(R.color.speedup_type_default));
            tvSpeedUpFour.setTextColor(getResources().getColor(R.color.speedup_type_default));
            tvSpeedUpUnit.setTextColor(getResources().getColor(R.color.speedup_type_default));
            tvSpeedUpFifty.setTextColor(getResources().getColor(R.color.speedup_type_default));
            tvSpeedUpHundred.setTextColor(getResources().getColor(R.color.speedup_type));
            ivSpeedUpFifty.setVisibility(View.INVISIBLE);
            ivSpeedUpHundred.setVisibility(View.VISIBLE);
        }
        
        // The snapped value is written back to the bar and handed to speedup, which acts only on
        // exactly 0, max / 2 or max.
        seekBar.setProgress(progress);
        speedup(progress);
    }
    
    /**
     * Builds the operation list for the chosen stop. Any other service the last query marked
     * enabled gets a "disable" entry first, then the chosen one gets "enable". Example at max / 2
     * with SERVICE_CODE_100 enabled: the list becomes disable SERVICE_CODE_100, then enable
     * SERVICE_CODE_50.
     */
    private void speedup(int progress)
    {
        JSONArray dataArray;
        ServiceInfo service;
        JSONObject serviceCodeObject;
        try
        {
            if (progress == max / 2)
            { // 50M
              
                dataArray = new JSONArray();
                
                service = getService(SERVICE_CODE_100);
                if (null != service && "enabled".equals(service.getServiceState()))
                {
                    serviceCodeObject = new JSONObject();
                    serviceCodeObject.put("serviceCode", SERVICE_CODE_100);
                    serviceCodeObject.put("operation", "disable");
                    dataArray.put(serviceCodeObject);
                }
                
                serviceCodeObject = new JSONObject();
                serviceCodeObject.put("serviceCode", SERVICE_CODE_50);
                serviceCodeObject.put("operation", "enable");
                
                service = getService(SERVICE_CODE_50);
                
                // A service missing from serviceList gets created through addBroadband, which then
                // sends this same list to operationService. A listed service with remainingTime
                // "0" gets a toast and no request at all, though the animation below still
                // switches.
                if (null != service)
                {
                    String remainTime = service.getRemainingTime();
                    Logger.debug(TAG, "service50 remainTime:" + remainTime); 
                    
                    if ("0".equals(remainTime))
                    {
                        ToastUtil.show(getApplicationContext(), R.string.speedup_finished_fifity);
                    }
                    
                    else
                    {
                        dataArray.put(serviceCodeObject);
                        operationService(dataArray);
                    }
                }
                else
                {
                    dataArray.put(serviceCodeObject);
                    addBroadband(SERVICE_CODE_50, dataArray);
                }
                
                // The default animation is stopped before the slow one takes over the rocket image
                // and the layout background.
                if (null != frameAnimationDefault)
                {
                    frameAnimationDefault.stop();
                }
                
                startRocketAnimSlow();
                
            }
            else if (progress == max)
            { // 100M
                
                dataArray = new JSONArray();
                service = getService(SERVICE_CODE_50);
                if (null != service && "enabled".equals(service.getServiceState()))
                {
                    serviceCodeObject = new JSONObject();
                    serviceCodeObject.put("serviceCode", SERVICE_CODE_50);
                    serviceCodeObject.put("operation", "disable");
                    dataArray.put(serviceCodeObject);
                }
                
                serviceCodeObject = new JSONObject();
                serviceCodeObject.put("serviceCode", SERVICE_CODE_100);
                serviceCodeObject.put("operation", "enable");
                
                // Same branching as the middle stop: missing means add first, remaining time "0"
                // means toast only, anything else goes straight to operationService.
                service = getService(SERVICE_CODE_100);
                if (null != service)
                {
                    String remainTime = service.getRemainingTime();
                    Logger.debug(TAG, "service100 remainTime:" + remainTime); 
                    
                    if ("0".equals(remainTime))
                    {
                        ToastUtil.show(getApplicationContext(), R.string.speedup_finished_hundred);
                    }
                    else
                    {
                        dataArray.put(serviceCodeObject);
                        operationService(dataArray);
                    }
                }
                else
                {
                    dataArray.put(serviceCodeObject);
                    addBroadband(SERVICE_CODE_100, dataArray);
                }
                
                if (null != frameAnimationDefault)
                {
                    frameAnimationDefault.stop();
                }
                
                startRocketAnimFast();
                frameAnimationFast.start();
            }
            else if (progress == 0)
            {
                // Zero disables whichever services the last query marked enabled; when none were,
                // operationService still runs, with an empty list.
                dataArray = new JSONArray();
                service = getService(SERVICE_CODE_50);
                if (null != service && "enabled".equals(service.getServiceState()))
                {
                    serviceCodeObject = new JSONObject();
                    serviceCodeObject.put("serviceCode", SERVICE_CODE_50);
                    serviceCodeObject.put("operation", "disable");
                    dataArray.put(serviceCodeObject);
                }
                
                service = getService(SERVICE_CODE_100);
                if (null != service && "enabled".equals(service.getServiceState()))
                {
                    serviceCodeObject = new JSONObject();
                    serviceCodeObject.put("serviceCode", SERVICE_CODE_100);
                    serviceCodeObject.put("operation", "disable");
                    dataArray.put(serviceCodeObject);
                }
                
                startRocketAnimDefault();
                
                frameAnimationDefault.start();
                
                operationService(dataArray);
                
            }
            
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        
    }
    
    /**
     * Linear search returning the first entry whose code matches, or null when serviceList has
     * none, for example before any query reply has arrived.
     */
    private ServiceInfo getService(String serviceCode)
    {
        ServiceInfo serviceInfo = null;
        for (ServiceInfo info : serviceList)
        {
            if (info.getServiceCode().equals(serviceCode))
            {
                serviceInfo = info;
                break;
            }
        }
        
        return serviceInfo;
    }
    
    /**
     * Swaps the tips for the timer and starts the countdown from strMin: "--" or an empty string
     * gives setTime(0, 30, 0), while "45" gives setTime(0, 45, 0).
     */
    private void showTime(String strMin)
    {
        tvTips.setVisibility(View.GONE);
        timerView.setVisibility(View.VISIBLE);
        int iMin;
        if ("--".equals(strMin) || "".equals(strMin))
        {
            iMin = 30;
            timerView.setTime(0, iMin, 0);
        }
        else
        {
            iMin = Integer.parseInt(strMin);
            timerView.setTime(0, iMin, 0);
        }
        timerView.start();
    }
    
    @Override
    public void onClick(View v)
    {
        // Back closes the screen; the left and right tip labels open the details and payment
        // screens.
        switch (v.getId())
        {
            case R.id.topdefault_leftbutton:
                finish();
                break;
            case R.id.tv_tips_left:
                Intent intent = new Intent(getApplicationContext(), OneKeySpeedActivityDetails.class);
                startActivity(intent);
                break;
            case R.id.tv_tips_right:
                Intent payIntent = new Intent(getApplicationContext(), OneKeySpeedActivityPay.class);
                startActivity(payIntent);
                break;
            default:
                break;
        }
    }
    
    /**
     * 增值业务新增
     */
    private void addBroadband(String serviceCode, final JSONArray operateList)
    {
        // Requests creation of serviceCode; only errCode "0" goes on to operationService with
        // operateList, so a refused add sends no enable request. Unlike the other two requests, a
        // transport error here is shown to the user as a timeout toast.
        JSONObject jsonObj = new JSONObject();
        
        try
        {
            jsonObj.put("MAC", BaseSharedPreferences.getString("mac"));
            jsonObj.put("token", BaseSharedPreferences.getString("token"));
            jsonObj.put("clientId", BaseSharedPreferences.getString("clientId"));
            jsonObj.put("familyID", BaseSharedPreferences.getString("familyID"));
            jsonObj.put("serviceCode", serviceCode);
        }
        catch (JSONException e1)
        {
            Logger.error(TAG, "", e1);
        }
        
        String urlStr = RestUtil.getUrl("rest/addBroadband?", jsonObj);
        
        HttpProxy.getInstance().get(new SoftReference<Context>(this), TAG, urlStr, null, new IHWHttp.HttpResponse<JSONObject>()
        {
            
            @Override
            public void onResponse(JSONObject response)
            {
                
                if (0 == response.length())
                {
                    ToastUtil.show(getApplicationContext(), R.string.getdatafailed);
                    return;
                }
                String errCode = JsonUtil.getParameter(response, "errCode");
                if ("0".equals(errCode))
                {
                    operationService(operateList);
                }
                else
                {
                    ToastUtil.show(getApplicationContext(), ErrorCode.getErrorMsg(errCode));
                }
            }
            
            @Override
            public void onErrorResponse(Exception error)
            {
                ToastUtil.show(getApplicationContext(), R.string.nd_networktomeout);
            }
            
        });
        
    }
    
    /**
     * 以最省内存的方式读取本地资源的图片
     */
    public static Bitmap readBitMap(Context context, int resId)
    {
        // RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888 and drops alpha; a 1000 x
        // 500 image takes about 1 MB rather than 2 MB.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        // These flags let older Android releases free the pixel memory and decode again from the
        // shared input when needed; newer releases ignore them.
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        // 获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        try
        {
            return BitmapFactory.decodeStream(is, null, opt);
        }
        finally
        {
            // Closed in finally so the stream is released even when decoding throws; a null result
            // from decodeStream is returned unchanged.
            FileUtil.closeIoStream(is);
        }

    }
    
}
