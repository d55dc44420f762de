/*
 * Shows a scene-action picker: smart-home devices grouped under room header rows, each device
 * shown as one row carrying its first plugin action. A worker thread polls SmartSceneActivity's
 * device-list string until it is ready or the screen is destroyed, then parses it into rooms
 * matched against plugin products and posts the result to getDeviceListHandler. On success
 * refreshListData merges same-named rooms and rebuilds list and rowEvents, which stay
 * index-aligned: a header row gets an empty rowEvents entry and a device row gets the list of all
 * its actions. Tapping an unselected device row opens SelectSceneConditionActivity, and its result
 * replaces that row and its rowEvents entry. Save returns only the selected rows to the caller.
 */
package com.huawei.netopen.smarthome.smartdevice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.adapter.SelectStartConditionSimpleAdapter;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.plugin.PluginManager;
import com.huawei.netopen.common.plugin.model.Action;
import com.huawei.netopen.common.plugin.model.DeviceClass;
import com.huawei.netopen.common.plugin.model.EntryView;
import com.huawei.netopen.common.plugin.model.Parameter;
import com.huawei.netopen.common.plugin.model.product.Product;
import com.huawei.netopen.common.plugin.model.product.Products;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ThreadUtils;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.smarthome.smartscence.SmartScenceEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectSceneActionActivity extends UIActivity implements View.OnClickListener{
    private static final String TAG = SelectSceneActionActivity.class.getName();
    
    private TextView topDefaultCenterTitle;
    private TextView topdefaultRighttext;
    private ImageView topDefaultLeftButton;
    private TextView roomBanner;
    /**
     * Built in initView over list; every later change to list is followed by notifyDataSetChanged
     * on this adapter.
     */
    private SelectStartConditionSimpleAdapter adapter = null;
    /**
     * Rows shown on screen: room headers, which have a room name, and device rows, which are
     * SmartScenceEvent actions.
     */
    private List<SmartScenceEvent> list = new ArrayList<SmartScenceEvent>();
    /**
     * Kept the same size as list, so rowEvents.get(i) holds all the actions for the device shown
     * at list index i. It is an empty list for a header row.
     */
    private List<List<SmartScenceEvent>> rowEvents = new ArrayList<List<SmartScenceEvent>>();
    private ListView choiceIntelligentEquipmentLv;
    /**
     * Request code that onActivityResult checks before applying the detail screen's result.
     */
    private static final int SELECT_CONDITION_RESULT = 1603;
    /**
     * Set in onDestroy and read by the polling thread in queryDevice, which then stops without
     * posting a message.
     */
    private boolean breakFlag = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_scene_action);
        initView();
        // The handler is created before queryDevice starts the worker, because the worker calls
        // sendMessage on this field.
        getDeviceListHandler = new BaseHandler<BaseHandler.BaseHandlerCallBack>(new GetDeviceListCallBack());
        queryDevice();
    }
    private void initView(){
        startLoad(R.id.selectScene_topdefault_include,null);
        
        topDefaultCenterTitle = (TextView) findViewById(R.id.topdefault_centertitle);
        topDefaultCenterTitle.setText(R.string.scene_action);
        
        topdefaultRighttext = (TextView) findViewById(R.id.topdefault_righttext);
        topdefaultRighttext.setText(R.string.save);
        topdefaultRighttext.setVisibility(View.VISIBLE);
        topdefaultRighttext.setOnClickListener(this);

        topDefaultLeftButton = (ImageView)findViewById(R.id.topdefault_leftbutton);
        topDefaultLeftButton.setOnClickListener(this);
        
        roomBanner = (TextView) findViewById(R.id.room_banner);
        choiceIntelligentEquipmentLv = (ListView) findViewById(R.id.select_item_listview);
        
        // This instance is the one handed to the adapter. After this, code changes it in place
        // with clear, add, set and remove, and never assigns a new list, so the adapter keeps
        // seeing the current rows.
        list = new ArrayList<SmartScenceEvent>();
        adapter = new SelectStartConditionSimpleAdapter(this, list, true,true);
        choiceIntelligentEquipmentLv.setAdapter(adapter);
        
        //列表项选中监听
        choiceIntelligentEquipmentLv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            //点击后调整界面，如果当前为选中则设置为未选中
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Header rows carry a room name, so only rows without one react to a tap.
                if (null == list.get(position).getRoomName())
                {
                    // A second tap on a selected row clears it here, without opening the detail
                    // screen.
                    if (list.get(position).isSelected())
                    {
                        list.get(position).setSelected(false);
                        adapter.notifyDataSetChanged();
                    }else
                    {
                        // The detail screen gets the tapped device's action list, the caller's own
                        // "result" bundle as "fBundle", and the row position. onActivityResult
                        // later reads "position" from the returned data to find the row.
                        Intent conditionIntent = new Intent(SelectSceneActionActivity.this, SelectSceneConditionActivity.class);
                        Bundle bundle = new Bundle();
                        // Passes all actions of the tapped device, found at the same index in
                        // rowEvents.
                        if(null != rowEvents.get(position)){
                            bundle.putSerializable("obj", (Serializable) rowEvents.get(position));
                        }
                        if(null != getIntent()){
                            Bundle fBundle = getIntent().getBundleExtra("result");
                            if(null != fBundle){
                                conditionIntent.putExtra("fBundle", fBundle);
                            }
                        }
                        
                        conditionIntent.putExtra("result", bundle);
                        conditionIntent.putExtra("position", position);
                        startActivityForResult(conditionIntent, SELECT_CONDITION_RESULT);
                    }
                }
                
            }
        });
        
    }
    @Override
    public void onClick(View v){
        // The left button closes with no result. The right "save" text returns the selected rows
        // with RESULT_OK.
        switch(v.getId()){
            case R.id.topdefault_leftbutton:
                this.finish();
                break;
            case R.id.topdefault_righttext:
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // Only selected rows are returned, and header rows are never selected.
                List<SmartScenceEvent> selectedEvents = new ArrayList<SmartScenceEvent>();
                for(SmartScenceEvent info : list){
                    if(info.isSelected())
                        selectedEvents.add(info);
                }
                bundle.putSerializable("list", (Serializable) selectedEvents);
                intent.putExtra("result", bundle);
                // Passes back the "position" the caller supplied, or -1 when the launching intent
                // had none.
                intent.putExtra("position", getIntent().getIntExtra("position", -1));
                setResult(Activity.RESULT_OK, intent);
                this.finish();
                break;
            default:
                break;
        }
    }
    
    /**
     * msg.what values sent from queryDevice's worker to GetDeviceListCallBack.
     */
    private static final int GET_DEVICE_LIST_FAILED = 2;
    
    private static final int GET_DEVICE_LIST_SUCCESS = 3;
    
    /**
     * Assigned in onCreate before queryDevice runs.
     */
    private BaseHandler<BaseHandler.BaseHandlerCallBack> getDeviceListHandler = null;
    
    /**
     * Runs on a ThreadUtils worker. A null device-list string means the list is not loaded yet,
     * "error" means loading failed, and anything else is parsed as a JSON array.
     */
    private void queryDevice()
    {
        ThreadUtils.execute(new Runnable(){
            @Override
            public void run()
            {
                // Checks every 200 ms. An interrupt is logged and polling goes on, so the loop
                // ends only when the string appears or breakFlag is set.
                while(!breakFlag && null == SmartSceneActivity.getSmartDeviceListStr())
                {
                    try
                    {
                        TimeUnit.MILLISECONDS.sleep(200);
                    }
                    catch (InterruptedException e)
                    {
                        Logger.error(TAG, "", e);
                    }
                }
                
                // The screen was destroyed while waiting, so nothing is posted to its handler.
                if(breakFlag)
                {
                    return;
                }

                if(!"error".equals(SmartSceneActivity.getSmartDeviceListStr())){
                    try
                    {
                        // Parsing runs on the worker thread, and only the finished room list goes
                        // to the UI through the handler. If the string is not a valid array, the
                        // error is logged and no message is sent, so the screen gets no result at
                        // all.
                        List<RoomInfo> roomList = parseDeviceList(new JSONArray(SmartSceneActivity.getSmartDeviceListStr()));
                        
                        Message msg = new Message();
                        msg.what = GET_DEVICE_LIST_SUCCESS;
                        msg.obj = roomList;
                        getDeviceListHandler.sendMessage(msg);
                    
                    }
                    catch (JSONException e)
                    {
                        Logger.error(TAG, "" ,e);
                    }
                }else{
                    Message msg = new Message();
                    msg.what = GET_DEVICE_LIST_FAILED;
                    
                    getDeviceListHandler.sendMessage(msg);
                }
            }
        });
    }
    
    /**
     * 解析设备列表，获取房间到设备列表映射，及房间，设备信息列表
     * @param devArray
     */
    private List<RoomInfo> parseDeviceList(JSONArray devArray){
        List<RoomInfo> roomList = null;
        if(null == devArray)
        {
            return null;
        }
        try
        {
            roomList = new ArrayList<RoomInfo>();
            
            List<Products> pluginLists = PluginManager.getInstance().getSmartHomeProducts();
            
            for(int i = 0 ; i < devArray.length() ;i++){
                JSONObject jso = devArray.getJSONObject(i);
                JSONObject device = JsonUtil.getJobParam(jso, "basic" );
                if(device.length() == 0){
                    Logger.info(TAG,"dev info is null" + i) ;
                     continue;
                }
                String roomName = JsonUtil.getParameter(device, "roomName");
                if(Util.isEmpty(roomName)){
                    Logger.info(TAG,"room name is null");
                    continue;
                }
                RoomInfo room = new RoomInfo(roomName);
                FindDeviceInfo dev = new FindDeviceInfo();
                dev.setName(JsonUtil.getParameter(device, "name"));
                dev.setSn(JsonUtil.getParameter(device, "sn"));
                dev.setBrand(JsonUtil.getParameter(device, "brand"));
                dev.setTypeName(JsonUtil.getParameter(device, "productName"));
                dev.setStatus(JsonUtil.getParameter(device, "status"));
                dev.setManufacturer(JsonUtil.getParameter(device, "manufacturer"));
                // The first plugin list whose brand matches, ignoring case, and whose product map
                // has the exact productName supplies the product. The loop then stops, so a device
                // is added at most once.
                for (Products item : pluginLists) {
                    String strBrand = item.getBrand();
                    if (!JsonUtil.getParameter(device, "brand").equalsIgnoreCase(strBrand)){
                        continue;
                    }
                    Product product = item.getProducts().get(JsonUtil.getParameter(device, "productName"));
                    if (null == product){
                        continue;
                    }
                    DeviceClass defaultClass = product.getDefaultClass();
                    EntryView entryView = null == defaultClass ? null : defaultClass.getView();
                    // Icon and control/status entries come only from the default class's view.
                    // freshProductDev looks at other classes' views when this icon is empty.
                    if (null != entryView) {
                        dev.setIcon(entryView.getIcon());
                        dev.setControlEntry(entryView.getDeviceControlEntry());
                        dev.setStatusEntry(entryView.getDeviceStatusEntry());
                    }
                    dev.setProduct(product);
                    
                    room.getDevices().add(dev);
                    break;
                }
                
                // A device with no matching product leaves the room empty, and that entry is
                // dropped.
                if(room.getDevices().isEmpty()){
                    Logger.info(TAG, "room device is null");
                    continue;
                }
                roomList.add(room);
            }
           
            
            
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "" ,e);
        }
        
        return roomList;
    }
    
    /**
     * Merges rooms by name, so [Living(A), Kitchen(B), Living(C)] becomes Living(A, C) and
     * Kitchen(B). The first room's own device list is reused and appended to. The output order
     * follows HashMap iteration, not input order.
     */
    private List<RoomInfo> parseRoomList(List<RoomInfo> rList){
        List<RoomInfo> mergedRooms = new ArrayList<RoomInfo>();
        Map<String, List<FindDeviceInfo>> devicesByRoom = new HashMap<String, List<FindDeviceInfo>>();
        
        for(RoomInfo room : rList){
            String roomName = room.getRoomName();
            if(devicesByRoom.containsKey(roomName)){
                devicesByRoom.get(roomName).addAll(room.getDevices());
            }else{
                devicesByRoom.put(roomName, room.getDevices());
            }
        }
        
        for(Map.Entry<String, List<FindDeviceInfo>> entry : devicesByRoom.entrySet()){
            RoomInfo room = new RoomInfo(entry.getKey());
            room.setDevices(entry.getValue());
            mergedRooms.add(room);
        }
        
        return mergedRooms;
    }
    
    /**
     * Rebuilds list and rowEvents from scratch. A null or empty room list shows the no-device tip
     * and leaves the current rows untouched.
     */
    public void refreshListData(List<RoomInfo> roomList){
        String roomName;
        List<FindDeviceInfo> listDevice;
        if(null == roomList || roomList.isEmpty()){
            loadErrorRetry(null, R.string.no_execute_devide_tip);
            Logger.debug(TAG, " refreshListData roomList is null");
            return;
        }
        // Both lists are cleared together so their indices stay aligned while being rebuilt.
        rowEvents.clear();
        list.clear();
        roomList = parseRoomList(roomList);
        for (RoomInfo room : roomList)
        {
            listDevice = room.getDevices();
            if (null != listDevice && !listDevice.isEmpty())
            {
                roomName = room.getRoomName() ;
                // Set for each room in turn, so the banner ends up showing the name of the last
                // room that had devices.
                roomBanner.setText(roomName);
                SmartScenceEvent roomHeader = new SmartScenceEvent();
                roomHeader.setRoomName(roomName);
                list.add(roomHeader);
                rowEvents.add(new ArrayList<SmartScenceEvent>());
                // Size just after adding the header. If no device adds a row, the header and its
                // empty rowEvents entry are removed again, so rooms without usable actions are not
                // shown.
                int listSize = list.size();
                for (FindDeviceInfo dev : listDevice)
                {
                    // Only devices with a product produce rows. parseDeviceList sets a product on
                    // every device it keeps.
                    if(null != dev.getProduct()){
                        freshProductDev(dev);
                    }
                }
                if(listSize == list.size()){
                    rowEvents.remove(rowEvents.size()-1);
                    list.remove(listSize -1);
                }
                
            }
        }
        
        // Reads the caller's "obj" list from the launching intent. Nothing else on screen depends
        // on it.
        freshListState();
        if(!list.isEmpty()){
            loadSucceed();
            adapter.notifyDataSetChanged();
        }else{
            // All rooms were dropped because none of their devices had actions.
            loadErrorRetry(null, R.string.no_execute_devide_tip);
        }
    }
    
    private void freshListState(){
        if(!list.isEmpty()){
            Intent bindIntent = getIntent();
            if(null != bindIntent){
                Bundle bundle = bindIntent.getBundleExtra("result");
                if(null != bundle){

                    if(null != bundle.getSerializable("obj")){
                        List<SmartScenceEvent> scenceList = (List<SmartScenceEvent>)bundle.getSerializable("obj");
                        if(null != scenceList && scenceList.isEmpty()){
                            
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Adds at most one row for the device, its first action, to list. If the device has any
     * action, all of them are added as one entry to rowEvents, so both lists grow by exactly one,
     * or both by zero.
     */
    private void freshProductDev(FindDeviceInfo dev){
        String iconPath = "";
        // Uses the device's own icon if set. Otherwise it takes the first icon found among the
        // product's device-class views, in the map's iteration order.
        if(Util.isEmpty(dev.getIcon()))
        {
            iconPath = "";
        }else{
            iconPath = dev.getIcon();
        }
        
        Map<String,DeviceClass> deviceClassMap = dev.getProduct().getDeviceClasses();
        if(StringUtils.isEmpty(iconPath) && null != deviceClassMap && null != deviceClassMap.values())
        {
            for(DeviceClass devCla : deviceClassMap.values())
            {
                EntryView entryView = devCla.getView();
                if(null != entryView && null != entryView.getIcon()){
                    iconPath = entryView.getIcon();
                    break;
                }
            }
        }
        DeviceClass defaultDeviceClass = dev.getProduct().getDefaultClass();
        // 首先处理默认类型
        List<SmartScenceEvent> deviceEvents = new ArrayList<SmartScenceEvent>();
        // Names of the default class's actions. The second pass skips entries whose map key is in
        // this set.
        Set<String> actionNameSet = new HashSet<String>();
        if (null != defaultDeviceClass &&  null != defaultDeviceClass.getIftttInfo() && 
            null != defaultDeviceClass.getIftttInfo().getActions() ) {
            Map<String, Action> actionMap = defaultDeviceClass.getIftttInfo().getActions();
            for (Action action : actionMap.values()) {
                if (action == null) {
                    continue;
                }
                SmartScenceEvent event = new SmartScenceEvent();
                // Each parameter becomes a key/value pair in the event JSON. For example, a
                // parameter "level" whose value is 50 gives {"level":50}.
                event.setDescription(action.getTitle());
                Map<String, Parameter> parameters = action.getParameters();
                JSONObject parameter = new JSONObject();
                for (Map.Entry<String, Parameter> paraEntry : parameters.entrySet()) {
                    try {
                        parameter.put(paraEntry.getKey(), paraEntry.getValue().getValue());
                    }
                    catch (org.json.JSONException e) {
                        Logger.error(TAG, "", e);
                    }

                }
                event.setEventJson(parameter.toString());
                event.setName(action.getName());
                actionNameSet.add(action.getName());
                // Default-class events record the class's getName() and an image resource. Events
                // from other classes, built below, use the map key as the class and set no image
                // resource.
                event.setDeviceClass(defaultDeviceClass.getName());
                event.setDeviceName(dev.getName());
                event.setDeviceType(dev.getTypeName());
                event.setDeviceSN(dev.getSn());
                event.setIconPath(iconPath);
                event.setImageResId(R.drawable.icon_ilovefamilyb);
                event.setPluginFlag(1);
                // Only the device's first action is shown as a row. The rest are reachable only
                // through rowEvents.
                if (deviceEvents.isEmpty()) {
                    list.add(event);
                }
                deviceEvents.add(event);
            }
        }

        if (null != deviceClassMap) {
            // 遍历其他设备类型，跳过默认类型中已有的动作
            for (Map.Entry<String, DeviceClass> devEntery : deviceClassMap.entrySet()) {
                DeviceClass devclass = devEntery.getValue();
                if (null == devclass.getIftttInfo() || null == devclass.getIftttInfo().getActions()
                    || devclass.getIftttInfo().getActions().isEmpty()) {
                    continue;
                }

                Map<String, Action> actionMap = devclass.getIftttInfo().getActions();
                for (Map.Entry<String, Action> actionEnt : actionMap.entrySet()) {
                    if (actionNameSet.contains(actionEnt.getKey())) {
                        continue;
                    }

                    Action action = actionEnt.getValue();
                    SmartScenceEvent event = new SmartScenceEvent();
                    event.setDeviceClass(devEntery.getKey());
                    event.setDescription(action.getTitle());
                    Map<String, Parameter> parameters = action.getParameters();
                    JSONObject parameter = new JSONObject();
                    for (Map.Entry<String, Parameter> paramEnt : parameters.entrySet()) {
                        try {
                            parameter.put(paramEnt.getKey(), paramEnt.getValue().getValue());
                        }
                        catch (org.json.JSONException e) {
                            Logger.error(TAG, "refreshListData JSONException deviceClassName= " + devEntery.getKey(), e);
                        }
                    }
                    event.setEventJson(parameter.toString());
                    event.setName(action.getName());
                    event.setDeviceSN(dev.getSn());
                    event.setDeviceName(dev.getName());
                    event.setIconPath(iconPath);
                    event.setPluginFlag(1);
                    event.setDeviceType(dev.getTypeName());
                    // If the default class gave no actions, the first action found here becomes
                    // the device's visible row.
                    if (deviceEvents.isEmpty()) {
                        list.add(event);
                    }
                    deviceEvents.add(event);
                }// end actionMap
            }// end deviceClassMap
        }
        // Added only when at least one row was added to list for this device, which keeps
        // rowEvents aligned with list.
        if (!deviceEvents.isEmpty()) {
            rowEvents.add(deviceEvents);
        }
    } 
    
    /**
     * Applies the detail screen's result. The first selected event replaces the row at the
     * returned position, and the whole returned list replaces that position's rowEvents entry. An
     * empty or missing list changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        if(Activity.RESULT_OK != resultCode){
            Logger.debug(TAG, "onActivityResult resultCode= " + resultCode);
            return;
        }

        if(null == data){
            Logger.debug(TAG, "onActivityResult data is null");
            return;
        }

        Bundle bundle = data.getBundleExtra("result");

        if(null == bundle){
            Logger.debug(TAG, "onActivityResult bundle is null");
            return;
        }

        if(SELECT_CONDITION_RESULT == requestCode){
            // "list" holds the detail screen's full action list for the device. Its selected
            // entries mark the chosen actions.
            List<SmartScenceEvent> newScenceInfoList = (List<SmartScenceEvent>) bundle.getSerializable("list");
            if(null != newScenceInfoList && !newScenceInfoList.isEmpty()){
                Logger.debug("onActivityResult--246","newScenceInfoList is not null.");
                // The position is the one sent when the detail screen was opened, as returned in
                // the result. The default is -1.
                int postion = data.getIntExtra("position", -1);
                // If no event is selected, the row keeps its previous action, but the rowEvents
                // entry below is still replaced.
                for(SmartScenceEvent sse : newScenceInfoList){
                    if(sse.isSelected()){
                        list.set(postion, sse);
                        break;
                    }
                }
                
                // Replaces the entry only for a position inside rowEvents, so its size and
                // alignment with list are unchanged.
                if(-1 < postion && rowEvents.size() > postion){
                    rowEvents.set(postion, newScenceInfoList);
                }
                
                adapter.notifyDataSetChanged();
            }else{
                return;
            }
            
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The polling thread sees this at its next check, within about 200 ms, and returns without
        // posting.
        breakFlag = true;
    }
    
    /**
     * Runs on the handler's thread with what the worker posted. Failure shows the no-condition
     * tip. Success hands the room list to refreshListData, which shows the no-execute tip when the
     * list is null, empty or has no usable devices.
     */
    private class GetDeviceListCallBack implements BaseHandler.BaseHandlerCallBack{
        @Override
        public void callBack(Message msg){
            switch(msg.what){
                case GET_DEVICE_LIST_FAILED:
                    loadErrorRetry(null, R.string.no_condition_devide_tip);
                    break;
                case GET_DEVICE_LIST_SUCCESS:
                    List<RoomInfo> roomList = (List<RoomInfo>)msg.obj;
                    refreshListData(roomList);
                    break;
                default:
                    break;
            }
        }
    }
}
