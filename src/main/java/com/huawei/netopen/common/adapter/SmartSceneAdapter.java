/*
 * Shows a list of smart scenes as rows and turns taps on a row into scene requests. getView picks
 * an icon, a description and a control for each scene. The choice depends on whether the scene is
 * a default one and on the device SN of its first start condition. Manual and default scenes get a
 * start button that calls clickStart. Automatic ones get a switch that, after the timer checks,
 * reaches editScence through scenceSwitch. Both requests go through a new ServiceAdapter and
 * report through toasts; the edit response also settles the scene's enable flag and redraws the
 * list.
 */
package com.huawei.netopen.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.netopen.common.entity.NewScenceList;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.view.SlipSwitchView;
import com.huawei.netopen.interfaces.ServicManager;
import com.huawei.netopen.interfaces.ServiceAdapter;
import com.huawei.netopen.interfaces.pojo.RequestResult;
import com.huawei.netopen.interfaces.pojo.ResponseLocal;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.smarthome.smartscence.SmartScenceEvent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartSceneAdapter extends BaseAdapter
{
    
    private static final String TAG = SmartSceneAdapter.class.getName();
    
    /**
     * Holder of the row being bound; getView reassigns it on every call, so between calls it
     * refers to the last row bound.
     */
    ViewHolder viewholder = null;
    
    Context context;
    
    LayoutInflater inflater;
    
    /**
     * The list passed in is kept as is, not copied, so rows and count follow the caller's changes
     * once the list is redrawn.
     */
    private List<NewScenceList> data;
    
    public SmartSceneAdapter(Context context, List<NewScenceList> data)
    {
        this.context = context;
        this.data = data;
        this.inflater = LayoutInflater.from(context);
    }
    
    @Override
    public int getCount()
    {
        return data.size();
    }
    
    @Override
    public Object getItem(int position)
    {
        return data.get(position);
    }
    
    @Override
    public long getItemId(int position)
    {
        // The row position doubles as the item id.
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        
        // A new row view is inflated and its child views are looked up once, then the holder is
        // stored as the tag so recycled views skip the lookups.
        if (convertView == null)
        {
            viewholder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_smart_scene, null);
            
            viewholder.mySceneLeft = (ImageView) convertView.findViewById(R.id.mySceneLeft);
            viewholder.mySceneTittle = (TextView) convertView.findViewById(R.id.mySceneTittle);
            viewholder.mySceneDescription = (TextView) convertView.findViewById(R.id.mySceneDescription);
            viewholder.mySceneRight = (TextView) convertView.findViewById(R.id.mySceneRight);
            viewholder.myScenceRightSwitch = (SlipSwitchView) convertView.findViewById(R.id.mySceneRight1);
            
            convertView.setTag(viewholder);
        }
        else
        {
            viewholder = (ViewHolder) convertView.getTag();
        }
        
        // Final so that the button and switch listeners below act on this row's scene even though
        // they run later.
        final NewScenceList scence = data.get(position);
        
        viewholder.mySceneTittle.setText(scence.getScenceName());
        // Only the first start condition decides the kind of scene; it stays null when the scene
        // has no start conditions, which leads to the manual layout.
        SmartScenceEvent fisrtCondition = null;
        if (!scence.getStartCondition().isEmpty())
        {
            fisrtCondition = scence.getStartCondition().get(0);
        }
        
        if (scence.isDefault()) // 判断默认场景
        {
            
            // A default scene's name is treated as the name of a string resource in this package,
            // so the localized text replaces the raw name set above.
            viewholder.mySceneTittle.setText(context.getString(context.getResources().getIdentifier(scence.getScenceName(),
                    "string",
                    context.getPackageName())));
            viewholder.mySceneLeft.setImageResource(R.drawable.smart_scence_click);
            viewholder.myScenceRightSwitch.setVisibility(View.GONE);
            viewholder.mySceneRight.setVisibility(View.VISIBLE);
            viewholder.mySceneDescription.setText(R.string.click_to_start_scene);
            
        }
        else if (fisrtCondition != null && fisrtCondition.getDeviceSN() != null && !"".equalsIgnoreCase(fisrtCondition.getDeviceSN()))
        {
            
            // A non-empty device SN marks an automatic scene: the SN "TIMER", in any letter case,
            // marks a timed scene and any other SN a device-started one, and both show the on/off
            // switch in place of the start button.
            if (fisrtCondition.getDeviceSN() != null && "TIMER".equalsIgnoreCase(fisrtCondition.getDeviceSN()))
            {
                
                // 定时
                viewholder.mySceneLeft.setImageResource(R.drawable.smart_scence_clock);
                viewholder.myScenceRightSwitch.setChecked(scence.isEnable());
                viewholder.myScenceRightSwitch.setVisibility(View.VISIBLE);
                viewholder.mySceneRight.setVisibility(View.GONE);
                viewholder.mySceneDescription.setText(R.string.clock_to_start_scene);
            }
            else
            {
                viewholder.mySceneLeft.setImageResource(R.drawable.smart_scence_device);// 单机自动场景
                viewholder.myScenceRightSwitch.setChecked(scence.isEnable());
                viewholder.myScenceRightSwitch.setVisibility(View.VISIBLE);
                viewholder.mySceneRight.setVisibility(View.GONE);
                viewholder.mySceneDescription.setText(R.string.device_cascade_start_scene);
            }
        }
        else
        {
            // Reached when there is no first condition or its SN is null or empty, for example a
            // scene with an empty start-condition list; it is shown as manual, with the start
            // button.
            viewholder.mySceneLeft.setImageResource(R.drawable.smart_scence_click);// 手动场景
            viewholder.myScenceRightSwitch.setVisibility(View.GONE);
            viewholder.mySceneRight.setVisibility(View.VISIBLE);
            viewholder.mySceneDescription.setText(R.string.click_to_start_scene);
        }
        
        // Runs after the kind-specific setup, so for a scene with the empty-default flag the "no
        // actions" text replaces the description set above and the start button is greyed out.
        if (scence.isEmptyDefaultFlag())
        {
            viewholder.mySceneDescription.setText(R.string.scene_no_actions);
            viewholder.mySceneRight.setBackgroundResource(R.drawable.tabbtn_solid_gray);
            viewholder.mySceneRight.setTextColor(context.getResources().getColorStateList(R.color.black10));
            viewholder.mySceneRight.setClickable(false);
        }
        else
        {
            viewholder.mySceneRight.setBackgroundResource(R.drawable.tabbtn_solid_white);
            viewholder.mySceneRight.setTextColor(context.getResources().getColorStateList(R.color.linkhome_blue));
            viewholder.mySceneRight.setClickable(true);
        }
        // Checked last, so a non-empty description of the scene's own wins over both texts set
        // above; e.g. a timed scene with description "Wake up" shows "Wake up" instead of the
        // clock text.
        if (!StringUtils.isEmpty(scence.getSceneDescription()))
        {
            viewholder.mySceneDescription.setText(scence.getSceneDescription());
        }
        viewholder.mySceneRight.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // The start request is sent only for scenes without the empty-default flag.
                if (!scence.isEmptyDefaultFlag())
                {
                    clickStart(scence.getScenceId());
                }
                
            }
        });
        
        viewholder.myScenceRightSwitch.setOnChangedListener(new SlipSwitchView.OnChangedListener()
        {
            
            @Override
            public void onChanged(SlipSwitchView slipSwitch, boolean checkState)
            {
                // The switch is only made visible for scenes whose first start condition has a
                // non-empty device SN, and that same condition is read here.
                SmartScenceEvent startCondition = scence.getStartCondition().get(0);
                
                // A timed scene needs event JSON with a non-empty "weekDays" value; when the JSON
                // is empty, unparsable or lacks the days, a hint is shown and no request is sent.
                if (startCondition != null && !Util.isEmpty(startCondition.getDeviceSN())
                        && "TIMER".equalsIgnoreCase(startCondition.getDeviceSN()))
                {
                    String evntStr = startCondition.getEventJson();
                    if (Util.isEmpty(evntStr))
                    {
                        ToastUtil.show(context, R.string.scren_time_set_tip);
                        return;
                    }
                    else
                    {
                        JSONObject parmams;
                        try
                        {
                            parmams = new JSONObject(evntStr);
                            if (Util.isEmpty(JsonUtil.getParameter(parmams, "weekDays")))
                            {
                                ToastUtil.show(context, R.string.scren_time_set_tip);
                                return;
                            }
                        }
                        catch (JSONException e)
                        {
                            ToastUtil.show(context, R.string.scren_time_set_tip);
                            return;
                        }
                    }
                }
                
                // The enable or disable text is filled with the scene name and shown before the
                // request is sent, so it appears whatever the request's outcome.
                ToastUtil.show(context, StringUtils.getI18nString(context.getString(checkState ? R.string.enable
                        : R.string.disable), new String[] {scence.getScenceName()}));
                scenceSwitch(checkState, scence);
            }
        });
        
        return convertView;
    }
    
    /**
     * Child views of one row, kept as the row view's tag.
     */
    public static class ViewHolder
    {
        ImageView mySceneLeft;
        
        TextView mySceneTittle;
        
        TextView mySceneDescription;
        
        TextView mySceneRight;
        
        SlipSwitchView myScenceRightSwitch;
    }
    
    /**
     * Asks the service to run the scene with the given id. Success needs both a request result of
     * "0" and a "Status" of "0" in the returned data. A different Status is turned into a message
     * by ErrorCode, and any other failure shows the generic error.
     */
    public void clickStart(String sceneId)
    {
        ServicManager<JSONObject> serviceManager = new ServicManager<JSONObject>();
        ServiceAdapter<JSONObject> serviceAdapter = serviceManager.getService(context,
                new ResponseLocal.Listener<JSONObject>()
        {
            @Override
            public void onResponse(RequestResult<JSONObject> response)
            {
                if (response.getResult() == null || !"0".equals(response.getResult()))
                {
                    ToastUtil.show(context, R.string.error_failed);
                    return;
                }
                Logger.debug(TAG, "click start button resp is normal.");
                
                if (response.getData() != null)
                {
                    String status = JsonUtil.getParameter(response.getData(), "Status");
                    if ("0".equals(status))
                    {
                        ToastUtil.show(context, R.string.operate_sucess);
                    }
                    else
                    {
                        ToastUtil.show(context, ErrorCode.getErrorMsg(status));
                    }
                }
                else
                {
                    ToastUtil.show(context, R.string.error_failed);
                }
            }
        });
        serviceAdapter.executeScene(sceneId);
        
    }
    
    /**
     * Sends the changed enable flag. The flag is set on the scene before the request, and the
     * response handler restores the previous flag and sets it again only when Status is "0".
     */
    public void editScence(final NewScenceList scenceInfo, final boolean enable)
    {
        
        final boolean previous = scenceInfo.isEnable();
        scenceInfo.setEnable(enable);
        
        ServicManager<JSONObject> serviceManager = new ServicManager<JSONObject>();
        ServiceAdapter<JSONObject> serviceAdapter = serviceManager.getService(context,
                new ResponseLocal.Listener<JSONObject>()
        {
            @Override
            public void onResponse(RequestResult<JSONObject> response)
            {
                scenceInfo.setEnable(previous);
                // When the result is "0" but no data comes back, no toast is shown and the flag
                // stays at its previous value.
                if ("0".equals(response.getResult()))
                {
                    if (response.getData() != null)
                    {
                        JSONObject returnObj = response.getData();
                        String status = JsonUtil.getParameter(returnObj, "Status");
                        String failReaston = JsonUtil.getParameter(returnObj, "FailReason");
                        if ("0".equals(status))
                        {
                            scenceInfo.setEnable(enable);
                        }
                        else if ("NameAlreadyExists".equals(failReaston))
                        {
                            // FailReason is only looked at when Status is not "0".
                            ToastUtil.show(context, R.string.scene_name_alread_exists);
                        }
                        else
                        {
                            Logger.debug(TAG, "editScence status:" + status);
                            ToastUtil.show(context, ErrorCode.getErrorMsg(status));
                        }
                    }
                }
                else
                {
                    ToastUtil.show(context, R.string.error_failed);
                }
                
                // Runs after every response, so the row's switch is redrawn from the flag as it
                // ends up and turns back when the change was not accepted.
                notifyDataSetChanged();
            }
        });
        // The scene object, whose enable flag was just set, is sent together with its current
        // name.
        serviceAdapter.modifyScene(scenceInfo, scenceInfo.getScenceName());
        
    }
    
    /**
     * Called by each row's switch; it only forwards to editScence with the arguments in the other
     * order.
     */
    public void scenceSwitch(boolean enable, final NewScenceList newScenceList)
    {
        editScence(newScenceList, enable);
        
    }
    
}
