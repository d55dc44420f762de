/*
 * Lets the user choose a scene's start condition on one of three tabs: a manual click start, a
 * timer (time, weekdays and a loop flag) or a device event. onCreate builds the views, restores
 * the condition passed in the "result" extra and starts a background poll for the device list JSON
 * held by SmartSceneActivity. The parsed rooms come back through a handler to refreshListData,
 * which fills a flat row list of room headers and device rows, with a parallel list of each row's
 * candidate events. Tapping a device row opens SelectSceneConditionActivity, and its result marks
 * the row and records the picked event. Save packs the current tab's condition under "obj" in a
 * "result" bundle and finishes.
 */
package com.huawei.netopen.smarthome.smartdevice;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.adapter.MasterControlRepeatAdapter;
import com.huawei.netopen.common.adapter.SelectStartConditionSimpleAdapter;
import com.huawei.netopen.common.entity.RepeatWeekInfo;
import com.huawei.netopen.common.entity.parameter.TimePickerParameter;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.plugin.PluginManager;
import com.huawei.netopen.common.plugin.model.Alarm;
import com.huawei.netopen.common.plugin.model.DeviceClass;
import com.huawei.netopen.common.plugin.model.EntryView;
import com.huawei.netopen.common.plugin.model.IftttInfo;
import com.huawei.netopen.mobile.sdk.plugin.model.Property;
import com.huawei.netopen.common.plugin.model.product.Product;
import com.huawei.netopen.common.plugin.model.product.Products;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.utils.ThreadUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.ont.mastercontrol.NewTimePicker;
import com.huawei.netopen.ont.mastercontrol.NewTimePickerDialog;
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

/**
 * Handles clicks for the title bar's back button and save text and for the three tabs; the device
 * list and weekday list get their own item listeners in initView and initWeek.
 */
public class SelectExecuteConditionActivity extends UIActivity implements
        View.OnClickListener {

  private final static String TAG = SelectExecuteConditionActivity.class.getName();


  private TextView tabBanner;

  /**
   * Request code for the condition picker; onActivityResult only acts on results with this code.
   */
  private final static int SELECT_CONDITION_RESULT = 1604;
  
  private ListView listview;
  
  private SelectStartConditionSimpleAdapter adapter = null;
  
  /**
   * Rows shown by the adapter: a header row per room, which has a room name set, followed by one
   * row per device that offers at least one event.
   */
  private List<SmartScenceEvent> list = new ArrayList<SmartScenceEvent>();
  
  private RelativeLayout tabFirst, tabSecond, tabThird;
  
  private ImageView selectFirst, selectSecond, selectThird;
  
  private ImageView tabFirstImg, tabSecondImg, tabThirdImg;
  
  private TextView tabFirstTxt, tabSecondTxt, tabThirdTxt;
  
  /**
   * Current tab, set only by tblSelect: 0 is click start, 1 is timer, 2 is device event; onClick's
   * save branch chooses what to return from it.
   */
  private int tblIndex = 0;
  
  private LinearLayout timeSetPart, timeSet;
  
  private TextView timtSetTxt;
  
  /**
   * The only id passed to showDialog; onCreateDialog and onPrepareDialog ignore the id and always
   * build or refresh the time picker.
   */
  private static final int STARTTIME_DIALOG_ID = 1;
  
  private ListView weekdayLv;
  
  private MasterControlRepeatAdapter repeatAdapter;
  
  /**
   * Device events picked on the device tab; save on tab 2 returns this list, and freshListState
   * may replace it with the caller's existing device conditions.
   */
  private List<SmartScenceEvent> eventList = new ArrayList<SmartScenceEvent>();
  
  /**
   * Seven weekday entries, Sunday first, so an entry's index is the number written into the
   * timer's "weekDays" value.
   */
  private List<RepeatWeekInfo> listWeek = new ArrayList<RepeatWeekInfo>();
  
  private View topDefault;
  
  private TextView topdefaultCentertitle;
  
  private ImageView topdefaultRightButton;
  
  private TextView topdefaultRighttext;
  
  private ImageView topdefaultLeftbutton;
  
  /**
   * Receives the polling thread's success or failure message and passes it to
   * GetDeviceListCallBack.
   */
  private BaseHandler<BaseHandler.BaseHandlerCallBack> getDeviceListHandler = null;
  
  private static final int GET_DEVICE_LIST_FAILED=2;
  
  private static final int GET_DEVICE_LIST_SUCCESS=3;
  
  /**
   * Set in onDestroy so the polling thread in queryDevice stops waiting and does not post a
   * result.
   */
  private boolean breakFlag=false;
  
  /** 开始时间的小时 **/
  private int mHour;

  /** 开始时间的分钟 **/
  private int mMinute;
  

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.select_execute_condition);
    initView();
    // The handler must exist before queryDevice starts the thread that sends messages to it;
    // initView runs first because it restores the tab and timer state that the list later builds
    // on.
    getDeviceListHandler=new BaseHandler<BaseHandler.BaseHandlerCallBack>(new GetDeviceListCallBack());
    queryDevice();
  }

  /**
   * 初始化界面
   */
  private void initView() {
    // Shows the loading state in the tip area; refreshListData or the failure callback later ends
    // it with loadSucceed or loadErrorRetry.
    startLoad(R.id.execute_content_tip_info, null);
    
    topDefault=findViewById(R.id.execute_topdefault_include);
    topdefaultCentertitle=(TextView)topDefault.findViewById(R.id.topdefault_centertitle);
    topdefaultCentertitle.setText(R.string.execute_condition);
    topdefaultRightButton=(ImageView)topDefault.findViewById(R.id.topdefault_rightbutton);
    // The title bar's image button is hidden and its text slot shows "save" instead, so saving
    // goes through onClick's righttext case.
    topdefaultRightButton.setVisibility(View.GONE);
    topdefaultRighttext=(TextView)topDefault.findViewById(R.id.topdefault_righttext);
    topdefaultRighttext.setText(R.string.save);
    topdefaultRighttext.setVisibility(View.VISIBLE);
    topdefaultRighttext.setOnClickListener(this);
    topdefaultLeftbutton=(ImageView)findViewById(R.id.topdefault_leftbutton);
    topdefaultLeftbutton.setOnClickListener(this);
    
    
    tabFirst = (RelativeLayout) findViewById(R.id.tabFirst);
    tabSecond = (RelativeLayout) findViewById(R.id.tabSecond);
    tabThird = (RelativeLayout) findViewById(R.id.tabThird);

    tabFirstImg = (ImageView) findViewById(R.id.tabFirstImg);
    tabSecondImg = (ImageView) findViewById(R.id.tabSecondImg);
    tabThirdImg = (ImageView) findViewById(R.id.tabThirdImg);

    selectFirst = (ImageView) findViewById(R.id.tabFirstTriangle);
    selectSecond = (ImageView) findViewById(R.id.tabSecondTriangle);
    selectThird = (ImageView) findViewById(R.id.tabThirdTriangle);

    tabFirstTxt = (TextView) findViewById(R.id.tabFirstTxt);
    tabSecondTxt = (TextView) findViewById(R.id.tabSecondTxt);
    tabThirdTxt = (TextView) findViewById(R.id.tabThirdTxt);

    tabFirst.setOnClickListener(this);
    tabSecond.setOnClickListener(this);
    tabThird.setOnClickListener(this);
    
    tabBanner = (TextView)findViewById(R.id.tab_banner);

	
	listview = (ListView) findViewById(R.id.select_item_listview);
	adapter = new SelectStartConditionSimpleAdapter(this,list,true,true);
	listview.setAdapter(adapter);
	listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Room header rows only label a group and cannot be picked.
			if (list.get(position).getRoomName() != null) {
				return;
			}
			// A selected row is unpicked in place; an unselected one opens the picker with that
			// row's candidate events.
			if (list.get(position).isSelected()) {
				list.get(position).setSelected(false);
				// The event picked for this row leaves the conditions that save returns.
				eventList.removeAll(tempList.get(position));
				adapter.notifyDataSetChanged();
			} else {
				Intent conditionIntent = new Intent(
						SelectExecuteConditionActivity.this,
						SelectSceneConditionActivity.class);
				Bundle bundle = new Bundle();
				// tempList uses the same index as list, since refreshListData adds entries to both
				// in step, so position finds this row's candidates.
				if (tempList.get(position) != null) {
					bundle.putSerializable("obj",
							(Serializable) tempList.get(position));
				}
				// Forwards the caller's own "result" bundle to the picker as "fBundle" when there
				// is one.
				if (getIntent() != null) {
					Bundle fBundle = getIntent().getBundleExtra("result");
					if (fBundle != null)
						conditionIntent.putExtra("fBundle", fBundle);
				}
				conditionIntent.putExtra("result", bundle);
				// The row index is sent along so the picker can hand it back and onActivityResult
				// knows which row to update.
				conditionIntent.putExtra("position", position);
				startActivityForResult(conditionIntent, SELECT_CONDITION_RESULT);
			}

		}
	});

    timeSetPart = (LinearLayout)findViewById(R.id.time_set_part);
    timeSet = (LinearLayout)findViewById(R.id.time_set);
    timtSetTxt = (TextView)findViewById(R.id.time_set_txt);
    timeSet.setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
        // Uses the Activity's managed dialogs: onCreateDialog builds the picker once and
        // onPrepareDialog loads the shown time into it on every showing.
        showDialog(STARTTIME_DIALOG_ID);
      }
    });
    
    // Must run after the tab views, the device list view and the time text are found, because
    // initDateData calls tblSelect and may write the time text.
    initWeek();
    
  }

  /**
   * Builds the weekday list, checking a day when its index appears in the weekdays saved in the
   * passed-in condition.
   */
  private void initWeek() {
    List<String> list = initDateData();
    weekdayLv = (ListView) findViewById(R.id.lv_weekday_list);
    
    String[] week={getString(R.string.sunday),getString(R.string.monday),getString(R.string.tuesday),getString(R.string.wednesday),
    		getString(R.string.thursday),getString(R.string.friday),getString(R.string.saturday)};
    String[] weekShort={getString(R.string.sun),getString(R.string.mon),getString(R.string.tue),getString(R.string.wed),
    		getString(R.string.thu),getString(R.string.fri),getString(R.string.sat)};
    // Fixed English day names, independent of the locale used for the displayed names.
    String[] cycleTimeArray={"Sunday","Monday","Tuesday","Wednesday","Thursday","Friday","Saturday"};

    listWeek = new ArrayList<RepeatWeekInfo>();
    for (int i = 0; i < week.length; i++) {
      RepeatWeekInfo weekInfo = new RepeatWeekInfo(week[i], weekShort[i], cycleTimeArray[i],
          false);
      // Matches the index as a string against the split values, so they must be bare digits: "1,3"
      // checks Monday and Wednesday, but "1, 3" checks only Monday because the second value is "
      // 3".
      weekInfo.setSelectedState(list.contains("" + i));
      listWeek.add(weekInfo);
    }

    repeatAdapter = new MasterControlRepeatAdapter(this, listWeek);
    weekdayLv.setAdapter(repeatAdapter);
    repeatAdapter.notifyDataSetChanged();

    AdapterView.OnItemClickListener onItemClickListener = new WeekdayOnItemClickListener();
    weekdayLv.setOnItemClickListener(onItemClickListener);
    
  }

  /**
   * Toggles the selection state of a weekday item.
   */
  private static class WeekdayOnItemClickListener implements AdapterView.OnItemClickListener {

    /**
     * Flips both the row's checkbox and the model flag; the flag is what selectCycleTime and
     * selectWeek read on save. The listener class is static, so it holds no reference to the
     * activity.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      MasterControlRepeatAdapter adapter = (MasterControlRepeatAdapter) parent.getAdapter();
      RepeatWeekInfo weekInfo = adapter.getItem(position);
      CheckBox ivRadiobutSelected = (CheckBox) view.findViewById(R.id.iv_radiobtn_selected_img);
      ivRadiobutSelected.setChecked(!weekInfo.isSelected());
      weekInfo.setSelectedState(!weekInfo.isSelected());
      adapter.notifyDataSetChanged();
    }

  }

  /**
   * @return the selected weekday indexes of the passed-in start condition
   */
  private List<String> initDateData() {
    List<String> list = new ArrayList<String>();
    
    // Without a "result" bundle nothing is restored, the tab stays at its initial index and no
    // weekday is checked.
    if(getIntent()!=null&&getIntent().hasExtra("result")){
    Bundle bundle = getIntent().getBundleExtra("result");
    if(bundle!=null){
    // Falls back to RestUtil.Params.DEVICE_SCREN_TYPE when the bundle holds no tab index, and
    // switches the tabs at once.
    int tblIndx = bundle.getInt(RestUtil.Params.SCREN_TYPE_INDEX, RestUtil.Params.DEVICE_SCREN_TYPE);
    tblSelect(tblIndx);
    
    List<SmartScenceEvent> startConditionList = (List<SmartScenceEvent>)bundle.getSerializable("startCondition");
    if(startConditionList != null && !startConditionList.isEmpty()){
    	// Only the first passed-in condition is read for timer settings; its event JSON carries
    	// the same keys that save writes.
    	String evntStr = startConditionList.get(0).getEventJson();
			if (!Util.isEmpty(evntStr)) {
				try {
					JSONObject envJsb = new JSONObject(evntStr);
    	String weekDays = JsonUtil.getParameter(envJsb, "weekDays");
      if (!Util.isEmpty(weekDays)) {
        // Example: weekDays "0,6" adds "0" and "6", which later check Sunday and Saturday.
        String[] weekArr = weekDays.split(","); 
        for(String str: weekArr){
        	list.add(str);
        }
      }
      // A missing time shows "00:00" through setTime; otherwise the stored text is shown
      // unchanged.
      if(Util.isEmpty(JsonUtil.getParameter(envJsb, "time"))){
    	  setTime(0, 0);
      }else{
    	  timtSetTxt.setText(JsonUtil.getParameter(envJsb, "time"));
      }

      ((CheckBox)findViewById(R.id.dialog_checkBox)).setChecked(JsonUtil.getParameter(envJsb, "isLoop")
          .equals("true"));
				} catch (JSONException e) {
					Logger.error(TAG, "initDateData json err", e);
				}
    }
    }
    }
    }
    return list;
  }

  /**
   * Restyles the three tabs so that only the chosen one is highlighted, sets the banner text and
   * shows the list or the time panel for that tab. An index other than 0, 1 or 2 only hides the
   * tip view.
   */
  public void tblSelect(int index) {

	  // Hidden for the click and timer tabs; the device case shows it again.
	  findViewById(R.id.execute_content_tip_info).setVisibility(View.GONE);
	  switch (index) {
		case 0:
		  tblIndex = 0;
		  tabFirstImg.setBackgroundResource(R.drawable.tab_start_select);
		  tabFirstTxt.setTextColor(getResources().getColor(
					R.color.scren_text_selected));
		  selectFirst.setVisibility(View.VISIBLE);
		  tabSecondImg.setBackgroundResource(R.drawable.tab_time);
		  tabSecondTxt.setTextColor(getResources().getColor(
					R.color.scren_text_unselected));
			selectSecond.setVisibility(View.INVISIBLE);
			tabThirdImg.setBackgroundResource(R.drawable.tab_device_default);
			tabThirdTxt.setTextColor(getResources().getColor(
					R.color.scren_text_unselected));
			selectThird.setVisibility(View.INVISIBLE);
			tabBanner.setText(R.string.my_scence_click_start);
			// The click tab needs no input, so both the device list and the time panel are hidden.
			listview.setVisibility(View.INVISIBLE);
			timeSetPart.setVisibility(View.GONE);
			break;
		case 1:
			tblIndex = 1;
			tabFirstImg.setBackgroundResource(R.drawable.tab_start_);
			tabFirstTxt.setTextColor(getResources().getColor(
					R.color.scren_text_unselected));
			selectFirst.setVisibility(View.INVISIBLE);
			tabSecondImg.setBackgroundResource(R.drawable.tbl_time_select);
			tabSecondTxt.setTextColor(getResources().getColor(
					R.color.scren_text_selected));
			selectSecond.setVisibility(View.VISIBLE);
			tabThirdImg.setBackgroundResource(R.drawable.tab_device_default);
			tabThirdTxt.setTextColor(getResources().getColor(
					R.color.scren_text_unselected));
			selectThird.setVisibility(View.INVISIBLE);
			tabBanner.setText(R.string.my_scence_time_start);
			listview.setVisibility(View.INVISIBLE);
			// Only the timer tab shows the time and weekday panel.
			timeSetPart.setVisibility(View.VISIBLE);
			break;
		case 2:
			tblIndex = 2;
			tabFirstImg.setBackgroundResource(R.drawable.tab_start_);
			tabFirstTxt.setTextColor(getResources().getColor(
					R.color.scren_text_unselected));
			selectFirst.setVisibility(View.INVISIBLE);
			tabSecondImg.setBackgroundResource(R.drawable.tab_time);
			tabSecondTxt.setTextColor(getResources().getColor(
					R.color.scren_text_unselected));
			selectSecond.setVisibility(View.INVISIBLE);
			tabThirdImg.setBackgroundResource(R.drawable.tab_smart_device);
			tabThirdTxt.setTextColor(getResources().getColor(
					R.color.scren_text_selected));
			selectThird.setVisibility(View.VISIBLE);
			tabBanner.setText(R.string.my_scence_smart_advice);
			listview.setVisibility(View.VISIBLE);
			timeSetPart.setVisibility(View.GONE);
			findViewById(R.id.execute_content_tip_info).setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
  

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.topdefault_leftbutton:
      finish();
      break;
    case R.id.topdefault_righttext:
      Intent intent = new Intent();
      Bundle bundle = new Bundle();
      // Each branch builds a list of events with an event flag, 2 for device, 1 for timer and 0
      // for click, and stores it under "obj".
      if (tblIndex == 2) {
		// On the device tab at least one event must be picked; otherwise a toast is shown and the
		// screen stays open.
		if (eventList == null || eventList.isEmpty()) {
			Toast.makeText(this, getString(R.string.execute_condition), Toast.LENGTH_LONG).show();
			break;
		} else {
			for (SmartScenceEvent event : eventList) {
				event.setEventFlag(2);
			}
			bundle.putSerializable("obj", (Serializable) eventList);
		}
	} else if(tblIndex == 1) {
		 String date = selectCycleTime();
		  // With no weekday checked the date string is empty, so saving is refused with a toast.
		  if(Util.isEmpty(date)) {
			  ToastUtil.show(this, R.string.selectdevice);
			  break;
			}
		  List<SmartScenceEvent> tmpConditionList = new ArrayList<SmartScenceEvent>();
		  SmartScenceEvent info = new SmartScenceEvent();
		  // The "TIMER" serial marks a timer condition; freshListState uses it to tell timer
		  // conditions from device ones.
		  info.setDeviceSN("TIMER");
		  info.setImageResId(R.drawable.smart_scence_clock);
		  String time = (String) timtSetTxt.getText();
		  info.setEventFlag(1);
		  JSONObject json = new JSONObject();
			try
			  {
			    // Writes the keys that initDateData reads back. Example: Monday and Friday at
			    // 07:30, looped, gives {"time":"07:30","weekDays":"1,5","isLoop":"true"}.
			    json.put("time", time);
			    json.put("weekDays", date);
			    
			    json.put("isLoop", ((CheckBox)findViewById(R.id.dialog_checkBox)).isChecked()?"true":"false");
			  }
			  catch (JSONException e)
			  {
			    Logger.error(TAG, "", e);
			  }
		  info.setEventJson(json.toString());
		  info.setDescription(time);
		  // Human-readable days, the short names of the checked days joined by single spaces.
		  info.setWeekDiscription(selectWeek());
		  tmpConditionList.add(info);
		  bundle.putSerializable("obj", (Serializable) tmpConditionList);
	  } else {
		  // Reached for the click tab: a single event with flag 0 and the click-start text, and no
		  // event JSON.
		  List<SmartScenceEvent> tmpConditionList = new ArrayList<SmartScenceEvent>();
		  SmartScenceEvent info = new SmartScenceEvent();
		  info.setEventFlag(0);
		  info.setImageResId(R.drawable.smart_scence_click);
		  info.setDescription(getString(R.string.my_scence_click_start));
		  tmpConditionList.add(info);
		  bundle.putSerializable("obj", (Serializable) tmpConditionList);
      }
      intent.putExtra("result", bundle);
      // The caller reads the condition list from the "result" extra under the key "obj".
      setResult(RESULT_OK, intent);
      finish();
      break;
      
    case R.id.tabFirst:
    	tblSelect(0);
    	break;
    case R.id.tabSecond:
    	tblSelect(1);
    	break;
    case R.id.tabThird:
    	tblSelect(2);
    	break;
    default:
      break;
    }

  }
  
  /**
   * Formats the time as zero-padded hours and minutes: (7, 5) gives "07:05" and (12, 30) gives
   * "12:30". The label is the only place the chosen time is kept.
   */
  private void setTime(int hourOfDay, int minute) {
	  String time = "";
	  if (hourOfDay < 10) {
		time = "0" + hourOfDay + ":";
	} else {
		time = time + hourOfDay + ":";
	}
	  if(minute < 10) {
		  time = time + "0" + minute;
	  } else {
		  time = time + minute;
	  }
	  timtSetTxt.setText(time);
  }
  
  /**
   * Writes the picked time to the label, which save and onPrepareDialog then read.
   */
  private NewTimePickerDialog.OnTimeSetListener mTimeSetListener = new NewTimePickerDialog.OnTimeSetListener() {

    @Override
    public void onTimeSet(NewTimePicker view,int hourOfDay, int minute) {
      setTime(hourOfDay, minute);
    }
  };
  
  @Override
  protected Dialog onCreateDialog(int id) {
    TimePickerParameter tPickerParam = new TimePickerParameter();
    // mHour and mMinute are not assigned anywhere in this class, so the picker is created at 0:00
    // and gets the real time from onPrepareDialog.
    tPickerParam.setHourOfDay(mHour);
    tPickerParam.setMinute(mMinute);
    tPickerParam.setIs24HourView(true);
    return new NewTimePickerDialog(this, mTimeSetListener, tPickerParam);
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
   
	  // Parses the label back into numbers: "07:05" gives hour 7 and minute 5. A label without a
	  // colon leaves 0:00.
	  String[] times = timtSetTxt.getText().toString().split(":");
	  int hour = 0;
	  int minute = 0;
	  if (times.length > 1) {
			try {
				// If the hour parses but the minute does not, as in "07:xx", the picker opens at
				// 7:00; a bad hour leaves 0:00.
				hour = Integer.parseInt(times[0], 10);
				minute = Integer.parseInt(times[1], 10);
			} catch (NumberFormatException e) {
				Logger.error(TAG, "time format err");
			}
	  }
    ((NewTimePickerDialog) dialog).updateTime(hour, minute);
  }

  /**
   * Runs on a ThreadUtils thread and checks every 200 ms until SmartSceneActivity holds a device
   * list string or the activity is destroyed.
   */
  private void queryDevice()
  {
    ThreadUtils.execute(new Runnable()
    {
      
      @Override
      public void run()
      {
        while (!breakFlag && SmartSceneActivity.getSmartDeviceListStr() == null)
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
        // The flag is checked again after the loop, so a destroy that ends the wait sends no
        // message.
        if(!breakFlag)
        {
          // The literal "error" means the list could not be fetched and is reported as a failure;
          // any other string is parsed as a JSON array, and a parse error is only logged.
          if(!"error".equals(SmartSceneActivity.getSmartDeviceListStr()))
          {
            try
            {
              JSONArray deviceList=new JSONArray(SmartSceneActivity.getSmartDeviceListStr());
              List<RoomInfo> roomList=parseDeviceList(deviceList);
              Message msg=new Message();
              msg.what=GET_DEVICE_LIST_SUCCESS;
              msg.obj=roomList;
              getDeviceListHandler.sendMessage(msg);
            }
            catch (JSONException e)
            {
              Logger.error(TAG, "", e);
            }
            
          }
          else
          {
            Message msg=new Message();
            msg.what=GET_DEVICE_LIST_FAILED;
            getDeviceListHandler.sendMessage(msg);
          }
        }
      }
    });
  }
  
  /**
   * Merges rooms with the same name into one room holding all their devices. Example: A{d1},
   * B{d2}, A{d3} gives A{d1,d3} and B{d2}, in HashMap order rather than input order.
   */
  private List<RoomInfo> parseRoomList(List<RoomInfo> rList){

	  List<RoomInfo> tmpRoomList = new ArrayList<RoomInfo>();
	  Map<String, List<FindDeviceInfo>> tmpMap = new HashMap<String, List<FindDeviceInfo>>();

	  for(RoomInfo room: rList) {
		  String roomName = room.getRoomName();
		  if(tmpMap.containsKey(roomName)){
			  tmpMap.get(roomName).addAll(room.getDevices());
		  } else {
			  // Keeps the first room's own device list object, which later same-named rooms are
			  // appended into.
			  tmpMap.put(roomName, room.getDevices());
		  }
	  }

	  for(Map.Entry<String, List<FindDeviceInfo>> entry: tmpMap.entrySet()){
		  RoomInfo room = new RoomInfo(entry.getKey());
		  room.setDevices(entry.getValue());
		  tmpRoomList.add(room);
	  }

	  return tmpRoomList;
  }
  
  /**
   * Turns each array element's "basic" object into a device wrapped in its own single-device room;
   * parseRoomList later groups these rooms by name. A null array gives null.
   */
  private List<RoomInfo> parseDeviceList(JSONArray deviceList){
    // 区域列表
    if (deviceList == null) {
      return null;
    }
    List<RoomInfo> roomList = null;
    try {
      // The list is created before the loop, so a JSON error partway through returns the rooms
      // parsed before it.
      roomList = new ArrayList<RoomInfo>();
      List<Products> pluginLists = PluginManager.getInstance().getSmartHomeProducts();

      for (int i = 0; i < deviceList.length(); i++) {

        JSONObject jso = deviceList.getJSONObject(i);
        JSONObject device = JsonUtil.getJobParam(jso, "basic");

        // An empty "basic" object or a missing room name skips that element.
        if (device.length() == 0) {
          Logger.info(TAG, "dev info is null" + i);
          continue;
        }
        String roomName = JsonUtil.getParameter(device, "roomName");
        if (Util.isEmpty(roomName)) {
          Logger.info(TAG, "room name is null");
          continue;
        }
        FindDeviceInfo dev = new FindDeviceInfo();
        dev.setName(JsonUtil.getParameter(device, "name"));
        dev.setSn(JsonUtil.getParameter(device, "sn"));
        dev.setBrand(JsonUtil.getParameter(device, "brand"));
        dev.setTypeName(JsonUtil.getParameter(device, "productName"));
        dev.setStatus(JsonUtil.getParameter(device, "status"));
        dev.setManufacturer(JsonUtil.getParameter(device, "manufacturer"));
        RoomInfo room = new RoomInfo(roomName);

        // Keeps the device only if a plugin product of the same brand, ignoring case, has a
        // product under its product name; the first such match supplies the icon and the control
        // and status entries.
        for (Products item : pluginLists) {
          String strBrand = item.getBrand();
          if (!JsonUtil.getParameter(device, "brand").equalsIgnoreCase(strBrand)) {
            continue;
          }
          Product product = item.getProducts().get(JsonUtil.getParameter(device, "productName"));
          if (product == null) {
            continue;
          }
          EntryView entryView = product.getDefaultClass().getView();
          if (entryView != null) {
            dev.setIcon(entryView.getIcon());
            dev.setControlEntry(entryView.getDeviceControlEntry());
            dev.setStatusEntry(entryView.getDeviceStatusEntry());
          }
          dev.setProduct(product);
          room.getDevices().add(dev);
          break;
        }
        // A device with no matching product is not added, which leaves its room empty, and it is
        // skipped.
        if (room.getDevices().isEmpty()) {
          Logger.info(TAG, "room device is null");
          continue;
        }
        // 存储各区域列表
        roomList.add(room);
      }
	} catch (JSONException e) {
		Logger.error(TAG, "", e);
	}
	return roomList;
} 

	/**
	 * Candidate events for each row of list, index for index: an empty list for a header, and the
	 * device's events for a device row.
	 */
	private List<List<SmartScenceEvent>> tempList = new ArrayList<List<SmartScenceEvent>>();

	@SuppressWarnings("unchecked")
	public void refreshListData(List<RoomInfo> roomList) {
		if (roomList != null && !roomList.isEmpty()) {// 读取当前设备列表状态
			// Clears only the candidate lists; rows are appended to list.
			tempList.clear();
			// Groups the single-device rooms from parseDeviceList by room name.
			roomList = parseRoomList(roomList);
			for (RoomInfo room : roomList) {
				List<FindDeviceInfo> listDevice = room.getDevices();
				if (listDevice == null || listDevice.isEmpty()) {
					continue;
				}
				String roomName = room.getRoomName();

				//生活类别
				SmartScenceEvent tmpEvent = new SmartScenceEvent();
				tmpEvent.setRoomName(roomName);
				list.add(tmpEvent);
				// The header row gets an empty candidate list so that both lists keep the same
				// indexes.
				tempList.add(new ArrayList<SmartScenceEvent>());
				// Size after the header is added; if it has not grown by the end of the room, no
				// device added a row.
				int listSize = list.size();
				//查询所有设备
				for (FindDeviceInfo dev : listDevice) {
					// 查询状态协议
					if (dev.getProduct() == null) {
						continue;
					}
					// Uses the device's own icon, or else the first non-null icon found among its
					// device classes.
					String iconPath = Util.isEmpty(dev.getIcon()) ? "" : dev.getIcon();
					Map<String, DeviceClass> deviceClassMap = dev.getProduct().getDeviceClasses();
					if (StringUtils.isEmpty(iconPath) && deviceClassMap != null && deviceClassMap.values() != null) {
						for (DeviceClass entry : deviceClassMap.values()) {
							EntryView entryView = entry.getView();
							if (entryView != null && entryView.getIcon() != null) {
								iconPath = entryView.getIcon();
								break;
							}
						}
					}
					List<SmartScenceEvent> tmpList = new ArrayList<SmartScenceEvent>();
					// 默认协议
					DeviceClass defaultDeviceClass = dev.getProduct().getDefaultClass();
					// Alarm keys of the default class; alarms and properties with these keys in
					// other classes are skipped, so the default class's version wins. Example:
					// "doorOpen" in both gives a single event.
					Set<String> alarmNameSet = new HashSet<String>();
					if (defaultDeviceClass != null && defaultDeviceClass.getIftttInfo() != null
							&& defaultDeviceClass.getIftttInfo().getTriggers() != null
							&& defaultDeviceClass.getIftttInfo().getTriggers().getAlarms() != null) {
						Map<String, Alarm> alarmMap = defaultDeviceClass.getIftttInfo().getTriggers().getAlarms();
						// 消息触发类
						for (Map.Entry<String, Alarm> entry : alarmMap.entrySet()) {
							alarmNameSet.add(entry.getKey());
							Alarm defaultAlarm = entry.getValue();
							if (defaultAlarm != null) {
								SmartScenceEvent tmp = new SmartScenceEvent();
								tmp.setDescription(defaultAlarm.getTitle());
								tmp.setEventJson("{}");
								tmp.setName(defaultAlarm.getName());
								tmp.setDeviceName(dev.getName());
								tmp.setDeviceType(dev.getTypeName());
								tmp.setDeviceClass(defaultDeviceClass.getName());
								tmp.setDeviceSN(dev.getSn());
								tmp.setIconPath(iconPath);
	  							// Only events from the default class's alarms get this fixed
	  							// image.
	  							tmp.setImageResId(R.drawable.icon_ilovefamilyb);
								tmp.setPluginFlag(1);
								// Only the device's first event becomes a visible row; every event
								// goes into tmpList, which the picker receives as the row's
								// choices.
								if(tmpList.isEmpty()) {
									list.add(tmp);
								}
								tmpList.add(tmp);
							}
						}
					}

					// 其他协议
					if (deviceClassMap != null) {
						for (Map.Entry<String, DeviceClass> devEntry : deviceClassMap.entrySet()) {
							DeviceClass devClas = devEntry.getValue();
							IftttInfo iftttInfo = devClas.getIftttInfo();
							if (iftttInfo == null || iftttInfo.getTriggers() == null) {
								continue;
							}
							String clasType = devEntry.getKey();
							// 触发类事件
							if (iftttInfo.getTriggers().getAlarms() != null && !iftttInfo.getTriggers().getAlarms().isEmpty()) {
								// 消息触发类
								Map<String, Alarm> alarmMap = iftttInfo.getTriggers().getAlarms();
								for (Map.Entry<String, Alarm> entry : alarmMap.entrySet()) {
								if(alarmNameSet.contains(entry.getKey())){
									continue;
								}
								Alarm alarm = entry.getValue();
								SmartScenceEvent tmp = new SmartScenceEvent();
								tmp.setDescription(alarm.getTitle());
								tmp.setName(alarm.getName());
								tmp.setEventJson("{}");
								tmp.setDeviceSN(dev.getSn());
								tmp.setDeviceName(dev.getName());
								tmp.setDeviceClass(clasType);
								tmp.setPluginFlag(1);
								tmp.setIconPath(iconPath);
								tmp.setDeviceType(dev.getTypeName());
								if(tmpList.isEmpty()) {
									list.add(tmp);
								}
								tmpList.add(tmp);
							}
							}
							// 属性类事件
							if (iftttInfo.getTriggers().getProperty() != null
									&& !iftttInfo.getTriggers().getProperty().isEmpty()) {
								Map<String, Property> propertyMap = iftttInfo
										.getTriggers().getProperty();

								for (Map.Entry<String, Property> entry : propertyMap
										.entrySet()) {
									Property property = entry.getValue();
									if (property == null || alarmNameSet.contains(entry.getKey())) {
										continue;
									}
									SmartScenceEvent tmp = new SmartScenceEvent();
									tmp.setDescription(property.getTitle());
									tmp.setName(property.getName());
									tmp.setEventJson("{}");
									tmp.setDeviceSN(dev.getSn());
									tmp.setDeviceName(dev.getName());
									tmp.setDeviceClass(clasType);
									tmp.setPluginFlag(1);
									tmp.setIconPath(iconPath);
									tmp.setDeviceType(dev.getTypeName());
									tmp.setPropertyType(property.getType());
									tmp.setMin(property.getMin());
									tmp.setMax(property.getMax());
									tmp.setUnit(property.getUnit());
									// Precision comes from the property's extend map under
									// "default", cast to String.
									tmp.setPrecision((String) property.getExtend().get("default"));
									tmp.setProperty(property);
									if (tmpList.isEmpty()) {
										list.add(tmp);
									}
									tmpList.add(tmp);
								}
							}
						}

					}
					// Added only when the device produced a row, which keeps the candidate lists
					// aligned with list.
					if (!tmpList.isEmpty()) {
						tempList.add(tmpList);
					}
				}
				// no device of this room produced an event: drop the room header again
				if (listSize == list.size()) {
					// Removes the header and its placeholder, which are the last entries of both
					// lists.
					tempList.remove(tempList.size() - 1);
					list.remove(listSize - 1);
				}
			}
			// Runs after the rows are built, since freshListState does nothing while list is
			// empty.
			freshListState();
			loadSucceed();
			if (list == null || list.isEmpty())
				return;
			adapter.notifyDataSetChanged();
		} else {
			// A null or empty room list shows the no-device tip with a retry.
			loadErrorRetry(null, R.string.no_condition_devide_tip);
			Logger.debug(TAG, " refreshListData roomList is null");
		}
	}

  /**
   * Takes over the caller's existing conditions as eventList when the first one has a device
   * serial other than the timer's "TIMER". Saving on the device tab can then return them unchanged.
   */
  private void freshListState(){
    Intent bindIntent = getIntent();
    // Nothing is taken over when no device rows were built.
    if(bindIntent == null || list.isEmpty()){
      return;
    }
    Bundle bundle = bindIntent.getBundleExtra("result");
    if(bundle == null){
      return;
    }
    if(bundle.getSerializable("startCondition") == null){
      return;
    }
    List<SmartScenceEvent> conditionList = (List<SmartScenceEvent>) bundle.getSerializable("startCondition");
    if(conditionList == null || conditionList.isEmpty()){
      return;
    }
    SmartScenceEvent firstCondition = conditionList.get(0);
    if(!StringUtils.isEmpty(StringUtils.getValue(firstCondition.getDeviceSN())) && !"TIMER".equals(firstCondition.getDeviceSN())){
      eventList = conditionList;
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    
    // Only a RESULT_OK result from the condition picker whose "result" bundle holds a non-empty
    // "list" changes anything.
    if (RESULT_OK != resultCode) {
      Logger.debug(TAG, "onActivityResult resultCode= " + resultCode);
      return;
    }
    
    if (data == null) {
      Logger.debug(TAG, "onActivityResult data is null");
      return;
    }
    Bundle bundle = data.getBundleExtra("result");
    if (bundle == null) {
      Logger.debug(TAG, "onActivityResult bundle is null");
      return;
    }
    if (SELECT_CONDITION_RESULT == requestCode) {
      if(bundle.getSerializable("list") == null) {
    	  return;
      }
      List<SmartScenceEvent> newScenceInfoList = (List<SmartScenceEvent>)bundle.getSerializable("list");
      if(newScenceInfoList == null || newScenceInfoList.isEmpty()){
        return;
      }
      if(!list.isEmpty()){
        Logger.debug(TAG, "newScenceInfoList is not null");
        // The row index sent with the request; it defaults to 0 when missing.
        int position = data.getIntExtra("position", 0);
        // The first event flagged as selected is added to eventList and its description, plus its
        // threshold settings when it has a property type, is copied onto the row; later selected
        // events are ignored.
        for(SmartScenceEvent sse : newScenceInfoList){
          if(!sse.isSelected()){
            continue;
          }
          eventList.add(sse);
          SmartScenceEvent selectSse = list.get(position);
          selectSse.setDescription(sse.getDescription());
          if (!Util.isEmpty(sse.getPropertyType())) {
        	  selectSse.setPropertyType(StringUtils.getValue(sse.getPropertyType()));
        	  selectSse.setOperator(sse.getOperator());
        	  selectSse.setThreshold(StringUtils.getValue(sse.getThreshold()));
        	  selectSse.setMax(StringUtils.getValue(sse.getMax()));
        	  selectSse.setMin(StringUtils.getValue(sse.getMin()));
        	  selectSse.setUnit(StringUtils.getValue(sse.getUnit()));
        	  // The previous value is cleared so that only the operator and threshold describe the
        	  // condition.
        	  selectSse.setPropertyValue("");
			}
          break;
        }
        // The row is marked selected whether or not any returned event was flagged.
        list.get(position).setSelected(true);
        if(position > -1 && tempList.size() > position){
          // The returned list replaces the row's candidates; it holds the event just added to
          // eventList, so unpicking the row later removes it through removeAll.
          tempList.set(position, newScenceInfoList);
        }
        adapter.notifyDataSetChanged();
      }else{
        Logger.debug(TAG, "onActivityResult newScenceInfoList is empty");
      }
    }
  }
  
  /**
   * Joins the indexes of the checked days with commas: Sunday and Saturday give "0,6". With no day
   * checked it returns "", which save rejects.
   */
  private String  selectCycleTime(){
	    StringBuffer str = new StringBuffer("");
	    // Reads the adapter's list, where the click listener keeps the check state.
	    listWeek = repeatAdapter.getWeekList();
	    if(listWeek.isEmpty()){
	      return "";
	    }

	    for (int i = 0; i < listWeek.size(); i++) {
	      if (listWeek.get(i).isSelected()) {
	        if (str.length() > 0) {
	        str.append(',');
	        }
	        str.append(i);
	      }
	    }
	    return str.toString().trim();
	  }
  
  /**
   * Joins the short names of the checked days with single spaces; the trim drops the leading space
   * added before the first name.
   */
  private String selectWeek() {
	    StringBuffer str = new StringBuffer("");
	    listWeek = repeatAdapter.getWeekList();
	    if(listWeek.isEmpty()){
	      return "";
	    }

	    for (int i = 0; i < listWeek.size(); i++) {
	      if (listWeek.get(i).isSelected()) {
	        str.append(' ');
	        str.append(listWeek.get(i).getShortName());
	      }
	    }
	    return str.toString().trim();
	  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    // Ends the polling loop in queryDevice and makes it skip posting if it has not yet reached
    // that check.
    breakFlag=true;
  }
  

  /**
   * Maps the polling thread's message codes to the failure tip or to building the list.
   */
  private  class GetDeviceListCallBack implements  BaseHandler.BaseHandlerCallBack{

    @Override
    public void callBack(Message msg)
    {
      switch(msg.what)
      {
        case GET_DEVICE_LIST_FAILED:
          // Reached when the shared device list string is "error".
          loadErrorRetry(null, R.string.no_condition_devide_tip);
          break;
        case GET_DEVICE_LIST_SUCCESS:
          // The list is null when parseDeviceList got no array. refreshListData then shows the no-device tip.
          List<RoomInfo> roomList=(List<RoomInfo>)msg.obj;
          refreshListData(roomList);
          break;
        default:
          break;
      }
    }
  }
  
}
