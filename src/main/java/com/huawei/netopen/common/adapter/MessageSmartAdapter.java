/*
 * Binds MessageModel items to message list rows and turns taps on those rows into navigation.
 * getView fills each row's icon, sender name, date, text and media thumbnails, and in edit mode
 * shows per-row check boxes whose checked count is reported through an optional
 * MsgOperateListener. Edit mode, check-all and the items' checked flags are shared state: setEdit
 * and setCheckAll reset or set every item's flag, and getView clears an item's flag whenever it
 * renders that item outside edit mode. Row listeners hold the bound model; the detail listener
 * marks the message viewed and routes by its click type to the network page, a smart-device page,
 * a scene page built by lookSence, or a plugin web page built by lookAppOrWidget.
 */
package com.huawei.netopen.common.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.dao.MessageDao;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.AccountInfo;
import com.huawei.netopen.common.entity.MessageClickType;
import com.huawei.netopen.common.entity.MessageModel;
import com.huawei.netopen.common.entity.NewScenceList;
import com.huawei.netopen.common.entity.parameter.DisplayImageParameter;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.plugin.Plugin;
import com.huawei.netopen.common.plugin.PluginManager;
import com.huawei.netopen.mobile.sdk.plugin.model.app.App;
import com.huawei.netopen.common.plugin.model.app.Apps;
import com.huawei.netopen.mobile.sdk.plugin.model.app.CardWidgest;
import com.huawei.netopen.common.utils.AsyncBitmapLoader;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.SecurityUtils;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.login.WebViewActivity;
import com.huawei.netopen.message.ManyMediaActivity;
import com.huawei.netopen.message.MessageCategoryActivity;
import com.huawei.netopen.message.MessageSearchActivity;
import com.huawei.netopen.message.MessageVideoEditActivity;
import com.huawei.netopen.message.MsgOperateListener;
import com.huawei.netopen.ont.onlinedevice.MyFamilyNetWorkActivity;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.smarthome.smartdevice.SmartSceneActivity;
import com.huawei.netopen.smarthome.smartscence.SmartScenceEvent;
import com.huawei.netopen.smarthome.util.SmartUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息适配器类
 * 
 */
public class MessageSmartAdapter extends BaseListAdapter<MessageModel> {

    private static final String TAG = MessageSmartAdapter.class.getName();

    /**
     * Activity context used to resolve colors and to start the detail, media and scene activities;
     * media grid clicks only launch when it is a MessageCategoryActivity or MessageSearchActivity.
     */
    private Context context;

    /**
     * Last value passed to setCheckAll; setEdit resets it to false, and single-row toggles in
     * getView do not update it.
     */
    private boolean isCheckAll;

    /**
     * Edit mode flag read by getView to decide whether each row shows its check block.
     */
    private boolean ifEdit;

    /**
     * Optional receiver of the checked-item count; every caller checks it for null before use.
     */
    private MsgOperateListener listener;

    /**
     * One loader per adapter, built on the application context, used for the family members'
     * avatar downloads in getView.
     */
    private AsyncBitmapLoader asyncLoader;

    public MessageSmartAdapter(Context context) {
        this.context = context;
        asyncLoader = new AsyncBitmapLoader(BaseApplication.getInstance());
    }

    public void setMsgOperateListener(MsgOperateListener listener) {
        this.listener = listener;
    }

    public List<MessageModel> getData() {
        return data;
    }

    /**
     * Sets every item to the same checked state and reports either the full list size or zero, so
     * a list of 7 items reports 7 on check-all and 0 on clear without recounting.
     */
    public void setCheckAll(boolean isCheckAll) {
        for (MessageModel messageModel : data) {
            messageModel.setChecked(isCheckAll);
        }
        this.isCheckAll = isCheckAll;
        if (listener != null) {
            listener.onCheckedNum(isCheckAll ? data.size() : 0);
        }
    }

    public boolean isCheckAll() {
        return isCheckAll;
    }

    /**
     * Counts the items whose checked flag is set by walking the whole inherited data list; an
     * empty list yields 0. The row toggle in getView calls it after each click to report the new
     * total.
     */
    public int compute() {
        int num = 0;
        for (MessageModel messageModel : data) {
            if (messageModel.isChecked()) {
                num++;
            }
        }
        return num;
    }

    /**
     * Leaving or entering edit mode clears the check-all flag and every item's checked flag.
     */
    public void setEdit(boolean ifEdit) {
        if (data != null) {
            for (MessageModel messageModel : data) {
                messageModel.setChecked(false);
            }
        }
        this.isCheckAll = false;
        this.ifEdit = ifEdit;
    }

    public boolean isEdit() {
        return ifEdit;
    }

    /**
     * 按消息ID替换对应的项
     */
    public void replaceModel(MessageModel model) {
        // A null model, a model without an ID, or an empty list leaves the data untouched.
        if (model == null) {
            return;
        }
        String id = model.getMsgId();
        if (StringUtils.isEmpty(id) || data == null || data.isEmpty()) {
            return;
        }
        // The first item whose ID matches wins; -1 stays in num when no item matches and is passed
        // on to setModel as is.
        int num = -1;
        for (int i = 0; i < data.size(); i++) {
            if (id.equals(data.get(i).getMsgId())) {
                num = i;
                break;
            }
        }
        setModel(num, model);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The model is fetched before the view is reused so the listeners created below capture
        // this row's item, not the one a recycled view showed before.
        final MessageModel model = data.get(position);
        // Child views are looked up only when a new row is inflated; recycled rows read them back
        // from the ViewHolder stored as the view's tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(BaseApplication.getInstance()).inflate(R.layout.item_click_message, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_click_msg_icon);
            holder.name = (TextView) convertView.findViewById(R.id.tv_click_msg_src);
            holder.date = (TextView) convertView.findViewById(R.id.tv_click_msg_date);
            holder.content = (TextView) convertView.findViewById(R.id.tv_click_msg_content);
            holder.videoDetail = (RelativeLayout) convertView.findViewById(R.id.rl_click_msg_video);
            holder.gvMsgImg = (GridView) convertView.findViewById(R.id.gv_click_msg);
            holder.aysncflag = (ImageView) convertView.findViewById(R.id.iv_aysncflag_click_msg);
            holder.viewDetail = convertView.findViewById(R.id.fl_msg_view_detail);
            holder.tvDetail = (TextView) convertView.findViewById(R.id.tv_view_detail);
            holder.line = convertView.findViewById(R.id.line_view_detail);
            holder.checkBlock = convertView.findViewById(R.id.fl_click_msg_check_block);
            holder.cb = (CheckBox) convertView.findViewById(R.id.cb_click_msg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (ifEdit) {
            holder.checkBlock.setVisibility(View.VISIBLE);
            holder.cb.setChecked(model.isChecked());
            // A final copy of the holder lets the anonymous click listener below update this row's
            // check box.
            final ViewHolder rowHolder = holder;
            // The listener is replaced on each bind because a recycled row may now show a
            // different item; a tap flips the model's flag, mirrors it on the box and reports the
            // fresh total from compute().
            holder.checkBlock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    model.setChecked(!model.isChecked());
                    rowHolder.cb.setChecked(model.isChecked());
                    if (listener != null) {
                        listener.onCheckedNum(compute());
                    }
                }
            });
        } else {
            // Outside edit mode the check block is hidden and its listeners are cleared, and the
            // item's checked flag is reset so a later switch into edit mode starts unchecked.
            holder.checkBlock.setVisibility(View.GONE);
            holder.checkBlock.setOnClickListener(null);
            holder.cb.setOnCheckedChangeListener(null);
            model.setChecked(false);
        }
        // 查看详情
        if (StringUtils.isEmpty(model.getDetailView())) {
            // INVISIBLE rather than GONE keeps the detail area's space in the row layout when
            // there is no detail link.
            holder.viewDetail.setVisibility(View.INVISIBLE);
        } else {
            holder.viewDetail.setVisibility(View.VISIBLE);
            // A message state of 1 is the value the detail click sets, so viewed messages draw the
            // link and its underline in the divider grey while unviewed ones use the blue accent.
            holder.tvDetail.setTextColor(1 == model.getMsgState() ? context.getResources().getColor(R.color.horizontal_divider_line) : context.getResources().getColor(R.color.linkhome_blue));
            holder.line.setBackgroundColor(1 == model.getMsgState() ? context.getResources().getColor(R.color.horizontal_divider_line) : context.getResources().getColor(R.color.linkhome_blue));
            holder.viewDetail.setOnClickListener(new MessageChatOnClickListener(holder, model));
        }

        String content = model.getContent();
        // Only contents carrying image or video tags get the media block; all other rows hide it
        // and show the content text unchanged.
        if (content.contains("<image") || content.contains("<video")) {
            MessageDao dao = MessageDao.getInstance();
            List<String> thumbList = dao.getImgUrls(content, 100);
            if (thumbList.isEmpty()) {
                holder.videoDetail.setVisibility(View.GONE);
            } else {
                String flag = model.getAysncFlag();
                holder.videoDetail.setVisibility(View.VISIBLE);
                // Only the flag value "completed" shows the thumbnail grid; any other value,
                // including null, shows the sync marker that opens the media viewer instead.
                if ("completed".equals(flag)) {
                    holder.videoDetail.setBackgroundColor(Color.TRANSPARENT);
                    holder.aysncflag.setVisibility(View.GONE);
                    holder.gvMsgImg.setVisibility(View.VISIBLE);

                    GridMessageAdapter adaptergv = new GridMessageAdapter(model);
                    // The grid is at most three columns wide: 2 thumbnails give 2 columns, 5
                    // thumbnails give 3 columns over two rows.
                    holder.gvMsgImg.setNumColumns(thumbList.size() > 3 ? 3 : thumbList.size());
                    holder.gvMsgImg.setAdapter(adaptergv);

                    // Listeners of the hidden branch are cleared so a recycled row cannot fire
                    // handlers bound to a previously shown item.
                    holder.aysncflag.setOnClickListener(null);
                    holder.gvMsgImg.setOnItemClickListener(new GvItemClickListener(model, position));
                } else {
                    holder.aysncflag.setVisibility(View.VISIBLE);
                    holder.gvMsgImg.setVisibility(View.GONE);
                    holder.aysncflag.setOnClickListener(new AsyncOnClickListener(model));
                    holder.gvMsgImg.setOnItemClickListener(null);
                    holder.videoDetail.setBackgroundColor(BaseApplication.getInstance().getResources().getColor(R.color.message_thumbimg_bg));
                }
            }
            // The text shown for media messages is the DAO's handled form of the content rather
            // than the raw string that contained the tags.
            content = dao.handleMsgContent(content);
        } else {
            holder.videoDetail.setVisibility(View.GONE);
        }
        holder.content.setText(content);
        holder.date.setText(MessageDao.getInstance().getMsgTime(model.getMsgTime()));
        // The category sets a default icon and sender name; the source-type switch below runs
        // afterwards and may replace either, so with category SYSTEM and source GATEWAY the
        // gateway icon is what ends up shown.
        switch (model.getCategoryType()) {
        case "SYSTEM":
            holder.icon.setImageResource(R.drawable.msg_system);
            holder.name.setText(R.string.message_send);
            break;
        case "HOMESTORAGE":
            holder.icon.setImageResource(R.drawable.msg_storage);
            holder.name.setText(R.string.app_familysave);
            break;
        case "HOMENETWORK":
            holder.icon.setImageResource(R.drawable.msg_network);
            holder.name.setText(R.string.my_family_network);
            break;
        case "APP":
            holder.name.setText(model.getCategoryName());
            break;
        case "SMARTDEVICE":
            holder.name.setText(model.getMsgSrcName());
            break;
        default:
            break;
        }
        // A null source type is mapped to the empty string because switching on a null String
        // throws a NullPointerException; the empty string falls to the default icon.
        switch (model.getMsgSrcType() == null ? "" : model.getMsgSrcType()) {
        case "FAMILY":
            // A generic user photo is set first so the row shows something while the account's own
            // avatar is fetched, or when the account has none.
            holder.icon.setImageResource(R.drawable.user_photo);
            AccountInfo accountInfo = MessageDao.getInstance().getAccountInfo(model.getMsgSrc());
            String name = model.getMsgSrcName();
            if (accountInfo != null) {
                String remark = accountInfo.getRemark();
                String nickName = accountInfo.getNickname();
                String userAccount = accountInfo.getUserAccount();
                // 设置用户名称 备注名称 nickName userAccount 优先级减低
                name = !StringUtils.isEmpty(remark) ? remark : !StringUtils.isEmpty(nickName) ? nickName : userAccount;
                // 设置用户头像
                if (!StringUtils.isStringEmpty(accountInfo.getPhotoMd5())) {
                    try {
                        // The request carries the stored token and client ID, and the account list
                        // is serialized as a JSON array string holding this one account.
                        JSONArray accountList = new JSONArray();
                        JSONObject para = new JSONObject();
                        para.put("token", BaseSharedPreferences.getString("token"));
                        para.put("clientId", BaseSharedPreferences.getString("clientId"));
                        accountList.put(accountInfo.getAccount());
                        para.put("accountList", accountList.toString());
                        // 设置 下载路径
                        String downPath = RestUtil.getUrl("rest/getUserPhoto?", para);

                        DisplayImageParameter displayParam = new DisplayImageParameter();
                        displayParam.setImageView(holder.icon);
                        displayParam.setUrl(downPath);
                        displayParam.setUrlMethod(0);
                        displayParam.setGetType(0);

                        // The photo MD5 is passed to the loader alongside the parameters naming
                        // the target view and the download URL built above.
                        asyncLoader.displayImage(accountInfo.getPhotoMd5(), displayParam);
                    } catch (JSONException e) {
                        Logger.error(TAG, "", e);
                    }
                }
            }
            holder.name.setText(name);
            break;
        case "APP":
            // APP and PLUGIN sources both resolve their icon through the DAO from the category
            // name ID and the source.
            MessageDao.getInstance().displayAppImg(holder.icon, model.getCategoryNameID(), model.getMsgSrc());
            break;
        case "PLUGIN":
            MessageDao.getInstance().displayAppImg(holder.icon, model.getCategoryNameID(), model.getMsgSrc());
            break;
        case "SMARTDEVICE":
            holder.name.setText(model.getMsgSrcName());
            MessageDao.getInstance().displaySmartDevImg(holder.icon, model.getMsgSrc());
            break;
        case "SYSTEM":
            break;
        case "SMARTSCENE":
            holder.name.setText(model.getMsgSrcName());
            try {
                JSONObject smartScenceJosnObject = new JSONObject(model.getParams());
                JSONObject eventJson = JsonUtil.getJobParam(smartScenceJosnObject, "event");
                JSONArray deviceList = JsonUtil.getArrayParameter(eventJson, "deviceList");
                // sn、deviceList都为[]：快捷场景 设备sn为timer：定时场景 其他：场景触发
                if (deviceList.length() == 0) {
                    holder.icon.setImageResource(R.drawable.msg_sence_click);
                } else if ("TIMER".equals(deviceList.getString(0))) {
                    holder.icon.setImageResource(R.drawable.msg_sence_time);
                } else {
                    holder.icon.setImageResource(R.drawable.msg_sence_switch);
                }
            } catch (JSONException e) {
                Logger.error(TAG, "", e);
                holder.icon.setImageResource(R.drawable.msg_sence);
            }
            break;
        case "GATEWAY":
            holder.icon.setImageResource(R.drawable.msg_gateway);
            break;
        default:
            holder.icon.setImageResource(R.drawable.dandan_head_photo);
            break;
        }

        return convertView;
    }

    /**
     * 点击item，查看全屏多媒体详情
     * 
     *
     */
    private class GvItemClickListener implements AdapterView.OnItemClickListener {
        /**
         * Model and row index are captured at bind time and sent with the intent so the opened
         * screen receives the exact message.
         */
        private MessageModel model;

        private int msgPosition;

        public GvItemClickListener(MessageModel model, int msgPosition) {
            this.model = model;
            this.msgPosition = msgPosition;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            Intent intent;
            // 8为视频视图的下标
            if (8 == position) {
                intent = new Intent(context, MessageVideoEditActivity.class);
            } else {
                // Image taps open the media viewer at the tapped grid index; the video cell opens
                // the video editor, which gets no index.
                intent = new Intent(context, ManyMediaActivity.class);
                intent.putExtra("position", position);
            }
            intent.putExtra("msgPosition", msgPosition);
            intent.putExtra("model", model);
            // The activity is started for a result only from the two message screens; from any
            // other context the tap does nothing.
            if (context instanceof MessageCategoryActivity || context instanceof MessageSearchActivity) {
                ((Activity) context).startActivityForResult(intent, 0);
            }

        }
    }

    /**
     * 查看消息的点击事件
     * 
     *
     */
    private class MessageChatOnClickListener implements View.OnClickListener {
        private MessageModel model;

        private ViewHolder viewHolder;

        /**
         * The click type is derived once from the model's detail view when the listener is
         * created, so the switch in onClick does not recompute it.
         */
        private int msgtype;

        public MessageChatOnClickListener(ViewHolder viewHolder, MessageModel model) {
            this.msgtype = MessageClickType.getType(model.getDetailView());
            this.model = model;
            this.viewHolder = viewHolder;
        }

        @Override
        public void onClick(View v) {
            // Taps that Util.isFastClick reports as too quick are ignored, so a double tap does
            // not open two screens.
            if (!Util.isFastClick()) {
                // The row is greyed and the model set to state 1 right away, matching the colors
                // getView uses for viewed messages, before the DAO is told the message was viewed.
                viewHolder.tvDetail.setTextColor(context.getResources().getColor(R.color.horizontal_divider_line));
                viewHolder.line.setBackgroundColor(context.getResources().getColor(R.color.horizontal_divider_line));
                model.setMsgState(1);
                MessageDao.getInstance().viewDetailMsg(model.getMsgId());
                switch (msgtype) {
                // 查看家庭网络
                case MessageClickType.HOME_NETWOEK:
                    Intent intent = new Intent(context, MyFamilyNetWorkActivity.class);
                    context.startActivity(intent);
                    break;
                // 点击 查看插件
                case MessageClickType.WIDGET:
                    lookAppOrWidget(model, false);
                    break;
                // 查看智能终端
                case MessageClickType.DEVICE_LIST:
                    String event = model.getMsgEvent();
                    // 智能场景消息
                    if ("SMARTSCENE".equals(model.getCategoryType())) {
                        try {
                            lookSence(model.getParams());
                        } catch (JSONException e) {
                            Logger.error(TAG, "JSONException");
                        }
                        break;
                    }
                    // 智能终端添加消息
                    if ("NEW_SMARTDEVICE_ACCESS".equalsIgnoreCase(event)) {
                        try {
                            JSONObject paraObj = new JSONObject(model.getParams());
                            String sn = JsonUtil.getParameter(paraObj, "sn");
                            String brand = JsonUtil.getParameter(paraObj, "brand");
                            String deviceClass = JsonUtil.getParameter(paraObj, "productName");

                            SmartUtil smartUtil = new SmartUtil();
                            smartUtil.openPreAddPage(context, sn, deviceClass, brand);
                        } catch (JSONException e) {
                            Logger.error(TAG, "JSONException");
                        }
                    } else {
                        try {
                            JSONObject paraObj = new JSONObject(model.getParams());
                            String connectInterface = JsonUtil.getParameter(paraObj, "connectInterface");
                            // The SSID flag is true only when the connection interface is
                            // non-empty and contains "SSID", e.g. "SSID1"; an empty or wired
                            // interface gives false.
                            boolean isSSID = !StringUtils.isEmpty(connectInterface) && connectInterface.contains("SSID") ? true : false;
                            SmartUtil smartUtil = new SmartUtil(true, isSSID);
                            // getString throws when the params lack DEVICE_SN, and the catch then
                            // only logs, so no page opens.
                            smartUtil.openSmartDeviceInfoBySn(context, paraObj.getString("DEVICE_SN"));
                        } catch (JSONException e) {
                            Logger.error(TAG, "JSONException");
                        }
                    }
                    break;
                // 点击 启动插件全屏
                case MessageClickType.APP:
                    lookAppOrWidget(model, true);
                    break;
                // 查看默认情况
                default:
                    break;
                }
            }
        }
    }

    /**
     * View references cached per inflated row and stored as its tag so rebinding avoids repeated
     * findViewById calls.
     */
    private static class ViewHolder {
        ImageView icon;

        TextView name;

        TextView date;

        TextView content;

        GridView gvMsgImg;

        RelativeLayout videoDetail;

        ImageView aysncflag;

        View viewDetail;

        TextView tvDetail;

        View line;

        View checkBlock;

        CheckBox cb;
    }

    /**
     * item多媒体异步加载
     * 
     *
     */
    private class AsyncOnClickListener implements View.OnClickListener {
        private MessageModel model;

        public AsyncOnClickListener(MessageModel model) {
            this.model = model;
        }

        @Override
        public void onClick(View v) {
            // Opens the media viewer at the first item with a plain startActivity, unlike grid
            // taps, which start for a result.
            Intent intent = new Intent(context, ManyMediaActivity.class);
            intent.putExtra("model", model);
            intent.putExtra("position", 0);
            context.startActivity(intent);
        }
    }

    /**
     * Rebuilds the scene from the message params into a NewScenceList holding one start condition
     * and the action list, then opens the scene page flagged as coming from a message. Parse
     * errors propagate to the caller, which logs them.
     */
    private void lookSence(String json) throws JSONException {
        NewScenceList info = new NewScenceList();
        JSONObject smartScenceJosnObject = new JSONObject(json);
        String scenceName = JsonUtil.getParameter(smartScenceJosnObject, "name");
        // An empty scene name is replaced with the localized default leave-home or go-home name by
        // scene type; any other type keeps the empty name.
        if (StringUtils.isEmpty(scenceName)) {
            String scenceType = JsonUtil.getParameter(smartScenceJosnObject, "type");
            if ("DEFAULT_LEAVE_HOME".equals(scenceType)) {
                scenceName = BaseApplication.getInstance().getResources().getString(R.string.default_away_scene);
            } else if ("DEFAULT_GO_HOME".equals(scenceType)) {
                scenceName = BaseApplication.getInstance().getResources().getString(R.string.default_home_scene);
            }
        }
        info.setScenceName(scenceName);
        SmartScenceEvent event = new SmartScenceEvent();
        JSONObject eventJson = JsonUtil.getJobParam(smartScenceJosnObject, "event");
        event.setDescription(Util.hexDecode(JsonUtil.getParameter(eventJson, "description")));
        JSONArray deviceList = JsonUtil.getArrayParameter(eventJson, "deviceList");
        // sn、deviceList都为[]：快捷场景 设备sn为timer：定时场景 其他：场景触发
        if (deviceList.length() == 0) {
            event.setEventFlag(0);
        } else if ("TIMER".equals(deviceList.getString(0))) {
            event.setEventFlag(1);
            event.setDeviceSN(deviceList.getString(0));
        } else {
            event.setEventFlag(2);
            event.setDeviceSN(deviceList.getString(0));
        }

        event.setName(JsonUtil.getParameter(eventJson, "name"));
        JSONObject paramobject = JsonUtil.getJobParam(eventJson, "parameter");
        event.setEventJson(paramobject.toString());
        event.setOperator(JsonUtil.getParameter(paramobject, "operator"));
        event.setThreshold(JsonUtil.getParameter(paramobject, "threshold"));// 阈值
        event.setPropertyType(JsonUtil.getParameter(paramobject, "propertyType"));
        event.setPropertyValue(JsonUtil.getParameter(paramobject, "propertyValue"));
        // When the event has no name of its own, the property name from its parameter object is
        // used instead.
        if (StringUtils.isEmpty(event.getName())) {
            event.setName(JsonUtil.getParameter(paramobject, "propertyName"));
        }

        List<SmartScenceEvent> senceList = new ArrayList<SmartScenceEvent>();
        senceList.add(event);
        info.setStartCondition(senceList);

        // getJSONArray throws when actionList is absent, so such a scene never reaches the scene
        // page.
        JSONArray actionList = smartScenceJosnObject.getJSONArray("actionList");
        ArrayList<SmartScenceEvent> actionInfoList = new ArrayList<SmartScenceEvent>();
        // Each action keeps its device, name, error code, return path and action, raw parameter
        // JSON, hex-decoded description and device class, in list order.
        for (int i = 0; i < actionList.length(); i++) {
            SmartScenceEvent actionEvent = new SmartScenceEvent();
            JSONObject actionObject = actionList.getJSONObject(i);
            JSONObject returnParameterObjct = JsonUtil.getJobParam(actionObject, "returnParameter");

            actionEvent.setDeviceSN(JsonUtil.getParameter(actionObject, "device"));
            actionEvent.setName(JsonUtil.getParameter(actionObject, "name"));
            actionEvent.setErroCode(JsonUtil.getParameter(actionObject, "erroCode"));
            actionEvent.setPath(JsonUtil.getParameter(returnParameterObjct, "path"));
            actionEvent.setAction(JsonUtil.getParameter(returnParameterObjct, "action"));
            actionEvent.setEventJson(JsonUtil.getJobParam(actionObject, "parameter").toString());
            actionEvent.setDescription((Util.hexDecode(JsonUtil.getParameter(actionObject, "description"))));
            actionEvent.setDeviceClass(JsonUtil.getParameter(actionObject, "deviceClass"));
            actionInfoList.add(actionEvent);
        }
        info.setExcuteAction(actionInfoList);

        Intent intent = new Intent();
        intent.setClass(context, SmartSceneActivity.class);
        Bundle bundle = new Bundle();
        // The scene travels inside a nested bundle under "param" rather than as direct intent
        // extras.
        bundle.putBoolean("isFromMessage", true);
        bundle.putParcelable("newScenceInfo", info);
        intent.putExtra("param", bundle);
        context.startActivity(intent);

    }

    /**
     * Finds the first installed plugin whose symbolic name matches the message, picks an app or
     * widget entry from it, and opens that entry in the web view with the message event and Base64
     * params in the query. Without a plugin, a match, or a non-empty path, nothing opens.
     */
    public void lookAppOrWidget(MessageModel model, boolean isApp) {
        String appName = model.getAppName();
        String symbolicName = model.getSymbolicName();
        String path = "";
        String title = "";
        if (!StringUtils.isEmpty(symbolicName)) {
            Apps apps = null;
            List<Plugin> pluginList = PluginManager.getInstance().getPluginList();
            for (Plugin plugin : pluginList) {
                if (symbolicName.equals(plugin.getSymbolicName())) {
                    apps = plugin.getApps();
                    break;
                }
            }
            if (apps != null) {
                if (isApp) {
                    List<App> appList = apps.getAppList();
                    if (appList != null && !appList.isEmpty()) {
                        // The first entry is the default and is overridden only by a name match:
                        // for apps [A, B] with appName "B", B's entry and title are used; with
                        // appName "C", A's are kept.
                        path = appList.get(0).getEntry();
                        title = appList.get(0).getTitle();
                        for (App app : appList) {
                            if (appName.equals(app.getName())) {
                                path = app.getEntry();
                                title = app.getTitle();
                                break;
                            }
                        }
                    }

                } else {
                    // Widgets follow the same rule as apps: first widget by default, replaced by
                    // the one whose name equals the message's app name.
                    List<CardWidgest> widgetList = apps.getWidgets();
                    if (widgetList != null && !widgetList.isEmpty()) {
                        path = widgetList.get(0).getWidgestPath();
                        title = widgetList.get(0).getTitle();

                        for (CardWidgest cardWidget : widgetList) {
                            if (appName.equals(cardWidget.getName())) {
                                path = cardWidget.getWidgestPath();
                                title = cardWidget.getTitle();
                                break;
                            }
                        }
                    }
                }

            }
        }
        // 当path不为空时才能跳转
        if (!StringUtils.isEmpty(path)) {
            Intent intent = new Intent(context, WebViewActivity.class);
            Bundle bundle = new Bundle();
            // The page is loaded from a local file path, with the event name passed as is and the
            // params Base64-encoded so their characters stay inside the query value.
            bundle.putString("entry", "file://" + path + "?eventName=" + model.getMsgEvent() + "&params=" + SecurityUtils.encodeBase64(model.getParams()));
            bundle.putString("title", title);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }
}
