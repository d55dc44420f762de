/*
 * Shows the notice settings for each event type of one device and lets the user edit them. The
 * device serial number arrives as the "sn" intent extra. A notice-type query for that device fills
 * two lists that are sorted by event name so they share indexes. One holds the beans passed to the
 * selection screen; the other holds the (display name, summary) pairs shown in the list view.
 * Tapping a row opens the selection screen with the row index as request code, and its result
 * replaces the entry at that index in both lists.
 */
package com.huawei.netopen.message;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.adapter.MessageNoticeTypeAdapter;
import com.huawei.netopen.common.dao.MessageDao;
import com.huawei.netopen.common.entity.MessageNoticeTypeBean;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.interfaces.ServicManager;
import com.huawei.netopen.interfaces.ServiceAdapter;
import com.huawei.netopen.interfaces.pojo.RequestResult;
import com.huawei.netopen.interfaces.pojo.ResponseLocal;
import com.huawei.netopen.sc.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息管理界面 
 */
public class DeviceMsgNoticeConfigActivity extends UIActivity
{
    protected static final String TAG = DeviceMsgNoticeConfigActivity.class.getName(); 
    
    /**
     * Serial number of the device, replaced in initConfigItem by the "sn" intent extra and sent
     * both with the query and to the selection screen.
     */
    private String sn = "";
    
    private TextView titleCenter;
    private ProgressBar topPro;
    private ListView lvMessage;
    
    /**
     * Event name to display name for this device, from the local store; it also decides which
     * events are shown at all.
     */
    private Map<String, String> map;
    private MessageNoticeTypeAdapter adapter;
    /**
     * One bean per shown event, in event-name order; it is handed whole to the selection screen.
     */
    private List<MessageNoticeTypeBean> list;
    /**
     * Rows of (display name, notice summary) for the adapter, kept at the same indexes as list.
     */
    private List<Pair<String, String>> listShow;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_manage);
        
        init();
    }

    private void init()
    {
        initTitle();
        initConfigItem();
        // Runs last because it uses the title views set by initTitle and the sn set by
        // initConfigItem.
        initData();
    }
    
    private void initTitle()
    {
        View defaultTop = findViewById(R.id.ap_top_title);
        titleCenter = (TextView)defaultTop.findViewById(R.id.topdefault_centertitle);
        titleCenter.setText(R.string.message_notice); //消息管理
        topPro = (ProgressBar)defaultTop.findViewById(R.id.top_progressBar);
        ImageView ivBack = (ImageView)defaultTop.findViewById(R.id.topdefault_leftbutton);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    
    private void initConfigItem()
    {
        sn = this.getIntent().getStringExtra("sn");
        lvMessage = (ListView)findViewById(R.id.lv_notice_type_show);
        lvMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent = new Intent(DeviceMsgNoticeConfigActivity.this, NoticeTypeSelectActivity.class);
                // Before the data has loaded, the selection screen is started without a list.
                if (list != null &&!list.isEmpty() && list instanceof ArrayList) {
                    intent.putParcelableArrayListExtra("list", (ArrayList<? extends Parcelable>) list);
                }
                intent.putExtra("sn", sn);
                intent.putExtra("position", position);
                // The row index serves both as request code and as the "position" extra that
                // onActivityResult reads back.
                startActivityForResult(intent, position);
            }
        }
        );
    }
    
    private void initData()
    {
        RestUtil.dataLoading(titleCenter, R.string.message_notice, topPro, 1);
        
        ServicManager<JSONObject> serviceManager = new ServicManager<JSONObject>();
        ServiceAdapter<JSONObject> serviceAdapter = serviceManager.getService(DeviceMsgNoticeConfigActivity.this, new ResponseLocal.Listener<JSONObject>()
        {
            @Override
            public void onResponse(RequestResult<JSONObject> response)
            {
                // The loading state set before the query is changed first, so it is left on every
                // outcome, including failure.
                RestUtil.dataLoading(titleCenter, R.string.message_notice, topPro, 3);
                
                if (null != response.getResult() && "0".equals(response.getResult())) {//获取数据成功
                    try {
                        if (null != response.getData()) {
                            
                            JSONObject returnObj = response.getData();
                            String status = JsonUtil.getParameter(returnObj, "Status");
                            Logger.debug("status", status);
                            // Only a result of "0" together with a Status of "0" counts as
                            // success. An empty eventList then returns with no toast and no
                            // adapter, and every other path falls through to the error toast.
                            if(null != status && "0".equals(status))
                            {
                                JSONArray jsa = returnObj.getJSONArray("eventList");
                                if(null != jsa && jsa.length() > 0)
                                {
                                    doQueryNoticeTypeResult(jsa);
                                }
                                return;
                            }
                        }
                    } catch (JSONException e) {
                        Logger.error(TAG, "initData", e);
                    }
                }
                ToastUtil.show(DeviceMsgNoticeConfigActivity.this, getString(R.string.error_failed));
            }
        });
        
        // The reply is handled by the listener above.
        serviceAdapter.queryNoticeType(sn);
    }
    
    
    protected void doQueryNoticeTypeResult(JSONArray jsa) {
        map = MessageDao.getInstance().getDeviceAlarmStrListBySn(sn);
        list = new ArrayList<>();
        listShow = new ArrayList<>();
        try {
            for (int i = 0; i < jsa.length(); i++) {
                JSONObject jsonObj = jsa.getJSONObject(i);
                String name = JsonUtil.getParameter(jsonObj, "name");
                String msgOpen = JsonUtil.getParameter(jsonObj, "switch");
                JSONArray array = JsonUtil.getArrayParameter(jsonObj, "type");
                String notictType = "";
                // For "OPEN" events the summary is built from the type array's text; any other
                // switch value shows the closed text.
                if ("OPEN".equals(msgOpen)) {
                    notictType = MessageDao.getInstance().getNoticeString(array.toString(), Util.isSupportedEmail(this));
                } else {
                    notictType = getResources().getString(R.string.camera_close);
                }
                // Events with no display name for this device are dropped from both lists.
                if (map.containsKey(name)) {
                    listShow.add(Pair.create(name, notictType));
                    list.add(new MessageNoticeTypeBean(name, msgOpen, array.toString()));
                }
            }
            // Both lists are sorted by the same raw event name so their indexes match: events "b"
            // then "a" end up as "a" at 0 and "b" at 1 in each.
            Collections.sort(listShow, new Comparator<Pair<String, String>>() {
                @Override
                public int compare(Pair<String, String> o1, Pair<String, String> o2) {
                    return o1.first.compareTo(o2.first);
                }
            });
            // 排序后把事件名称替换为显示名称
            for (int i = 0; i < listShow.size(); i++) {
                // This runs after the sort, so rows are ordered by event name, not by the display
                // name the user sees.
                Pair<String, String> p = listShow.get(i);
                listShow.set(i, Pair.create(map.get(p.first), p.second));
            }

            // 元数据排序
            Collections.sort(list, new Comparator<MessageNoticeTypeBean>() {
                @Override
                public int compare(MessageNoticeTypeBean o1, MessageNoticeTypeBean o2) {
                    return o1.getName().compareTo(o2.getName());
                }
            });

        } catch (JSONException e) {
            Logger.error(TAG, "JSONException", e);
        }
        // With no matching events no adapter is set, so onActivityResult skips the refresh.
        if (!listShow.isEmpty()) {
            adapter = new MessageNoticeTypeAdapter(this, listShow);
            lvMessage.setAdapter(adapter);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)  {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // A missing extra defaults to 0, so such a result updates the first row.
            int position = data.getIntExtra("position", 0);

            if (position >= 0) {
                String name = data.getStringExtra("name");
                String msgOpen = data.getStringExtra("msgOpen");
                String noticetType = data.getStringExtra("noticetType");

                // The bean is replaced in place so its index stays aligned with listShow and the
                // adapter rows.
                list.remove(position);
                list.add(position, new MessageNoticeTypeBean(name, msgOpen, noticetType));
                String noticeTypeTip = "";
                if ("OPEN".equals(msgOpen)) {
                    noticeTypeTip = MessageDao.getInstance().getNoticeString(noticetType, Util.isSupportedEmail(this));
                } else {
                    noticeTypeTip = getResources().getString(R.string.camera_close);
                }
                // The row is rewritten only when the returned name still has a display name, which
                // is again taken from map.
                if (map.containsKey(name) && listShow != null) {
                    listShow.remove(position);
                    listShow.add(position, Pair.create(map.get(name), noticeTypeTip));
                }
                if (adapter != null) {
                    adapter.setList(listShow);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
