/*
 * Backs a chat-style message list: it keeps up to 20 MessageModel entries in memory and builds a
 * row for each one in one of three layouts. The layouts are a plain left text row, a right text
 * row for the signed-in family account's own messages, and a clickable left row with an optional
 * image or video grid. getView picks the layout through getModelViewType, reuses recycled rows
 * only when their stored type matches, and fills sender name, avatar, time and text with emoticon
 * images. Clicks open a network page, a plugin page in a web view, a smart device or scene, or a
 * media viewer, based on the message's detail view and event. setAccounts must be called with the
 * family accounts before rendering, or family senders fall back to the message's own source name.
 */
package com.huawei.netopen.common.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.dao.MessageDao;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.AccountInfo;
import com.huawei.netopen.mobile.sdk.plugin.model.app.CardWidgest;
import com.huawei.netopen.common.entity.MessageClickType;
import com.huawei.netopen.common.entity.MessageModel;
import com.huawei.netopen.common.entity.NewScenceList;
import com.huawei.netopen.common.entity.parameter.DisplayImageParameter;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.plugin.Plugin;
import com.huawei.netopen.common.plugin.PluginManager;
import com.huawei.netopen.mobile.sdk.plugin.model.app.App;
import com.huawei.netopen.common.plugin.model.app.Apps;
import com.huawei.netopen.common.utils.AsyncBitmapLoader;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.SecurityUtils;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.view.CircleImageView;
import com.huawei.netopen.login.WebViewActivity;
import com.huawei.netopen.message.FaceUtils;
import com.huawei.netopen.message.ManyMediaActivity;
import com.huawei.netopen.ont.onlinedevice.MyFamilyNetWorkActivity;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.smarthome.smartdevice.SmartSceneActivity;
import com.huawei.netopen.smarthome.smartscence.SmartScenceEvent;
import com.huawei.netopen.smarthome.util.SmartUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息面板adapter
 * 
 */
public class MessageChatAdapter extends BaseAdapter {
    /**
     * Row-type codes stored in ViewHolder.viewType and compared by canMultiUse to decide whether a
     * recycled row can be reused.
     */
    private static final int LIST_ITEM_LEFT_TEXT = 0;

    private static final int LIST_ITEM_RIGHT_TEXT = 1;

    private static final int LIST_ITEM_LEFT_CLICK = 2;

    /**
     * Log tag, the fully qualified class name.
     */
    private static final String TAG = MessageChatAdapter.class.getName();

    private Context context;

    /**
     * Loads avatar bitmaps in the background; built once in the constructor with the same context
     * and handler.
     */
    private AsyncBitmapLoader asyncLoader;

    /**
     * Messages in display order; index 0 is the top row and the first element read by
     * getCurrentMinFamilyMsgId.
     */
    private List<MessageModel> listViewData;

    /**
     * Starts as an empty list so getAccountInfo can run before setAccounts is called; setAccounts
     * replaces the list reference rather than copying it.
     */
    private List<AccountInfo> accounts = new ArrayList<AccountInfo>();

    /**
     * Request parameters shared by every avatar URL; getView writes an "accountList" entry into
     * this same object for each family row before building the URL.
     */
    private JSONObject jsonPara;

    private BaseHandler<BaseHandler.BaseHandlerCallBack> mHandler;

    /**
     * The handler is passed only to the bitmap loader; the adapter starts with an empty message
     * list.
     */
    public MessageChatAdapter(Context context, JSONObject jsonObj, BaseHandler<BaseHandler.BaseHandlerCallBack> handle) {
        this.context = context;
        this.listViewData = new ArrayList<MessageModel>();
        this.jsonPara = jsonObj;
        this.mHandler = handle;

        this.asyncLoader = new AsyncBitmapLoader(context, mHandler);
    }

    /**
     * Appends at the bottom with no size limit, unlike addModelLimit.
     */
    public void addModel(MessageModel model) {
        this.listViewData.add(model);
    }

    /**
     * Looks up the first message with the same msgId and overwrites it in place. If no match is
     * found, num stays -1 and setModel ignores it, so unknown ids are silently dropped. Null
     * models and empty ids also return without change.
     */
    public void replaceModel(MessageModel model) {
        if (model == null) {
            return;
        }
        String msgId = model.getMsgId();
        int num = -1;
        if (StringUtils.isEmpty(msgId) || listViewData == null || listViewData.isEmpty()) {
            return;
        }

        for (int i = 0; i < this.listViewData.size(); i++) {
            if (msgId.equals(this.listViewData.get(i).getMsgId())) {
                num = i;
                break;
            }
        }

        setModel(num, model);
    }

    /**
     * With isRefresh the model goes to index 0, above all current rows; otherwise it is appended
     * at the bottom.
     */
    public void addModel(MessageModel model, boolean isRefresh) {
        if (isRefresh) {
            listViewData.add(0, model);
        } else {
            listViewData.add(model);
        }
    }

    /**
     * Adds a batch while keeping at most 20 messages. On refresh each model is inserted at index
     * i, so the batch keeps its own order above the old rows, and any overflow is trimmed from the
     * bottom. Otherwise models are appended and overflow is trimmed from the top. Example: 20
     * rows, refresh with 2 models: insert at 0 gives 21 and the last row is removed, then insert
     * at 1 gives 21 and the last row is removed again, leaving 20.
     */
    public void addModelLimit(List<MessageModel> modelList, boolean isRefresh) {
        for (int i = 0; i < modelList.size(); i++) {
            MessageModel model = modelList.get(i);
            if (isRefresh) {
                listViewData.add(i, model);
            } else {
                listViewData.add(model);
            }
            if (listViewData.size() > 20) {
                listViewData.remove(isRefresh ? (listViewData.size() - 1) : 0);
            }
        }
    }

    /**
     * Range-checked lookup that returns null for any position outside 0..size-1, unlike getItem.
     */
    public MessageModel getModel(int pos) {
        return pos >= 0 && pos <= (listViewData.size() - 1) ? listViewData.get(pos) : null;
    }

    /**
     * Family message id of the top row, or an empty string when the list holds no messages.
     */
    public String getCurrentMinFamilyMsgId() {
        return listViewData.isEmpty() ? "" : listViewData.get(0).getFamilyMsgId();
    }

    public void clear() {
        listViewData.clear();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return null !=listViewData? listViewData.size() :0;
    }

    /**
     * Out-of-range positions, including the -1 from replaceModel, are ignored.
     */
    public void setModel(int pos, MessageModel model) {
        if (pos >= 0 && pos <= (listViewData.size() - 1)) {
            listViewData.set(pos, model);
        }
    }

    @Override
    public Object getItem(int position) {
        // No range check, so a bad position throws IndexOutOfBoundsException.
        return listViewData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row type is decided per message on every call, so recycled views of another type are
        // discarded and a fresh layout is inflated.
        MessageModel msgModel = listViewData.get(position);
        ViewHolder holder;

        int currentViewType = getModelViewType(msgModel);
        if (!canMultiUse(convertView, currentViewType)) {
            // Each layout fills only the holder fields it contains; mBar exists only in the right
            // text layout and the grid, video and detail views only in the click layout. Later
            // code null-checks mBar or checks the row type before using the others.
            holder = new ViewHolder();
            if (LIST_ITEM_LEFT_CLICK == currentViewType) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_push_click_message, null);
                holder.readClickTime = (TextView) convertView.findViewById(R.id.read_click_time);
                holder.readClickCont = (TextView) convertView.findViewById(R.id.read_click_cont);
                holder.tvSrc = (TextView) convertView.findViewById(R.id.tv_src);
                holder.ivIcon = (CircleImageView) convertView.findViewById(R.id.iv_icon);
                holder.viewDetail = (LinearLayout) convertView.findViewById(R.id.ll_view_detail);
                holder.rlVideo = (RelativeLayout) convertView.findViewById(R.id.rl_video);
                holder.gvMsgImg = (GridView) convertView.findViewById(R.id.gv_message_img);
                holder.aysncflag = (ImageView) convertView.findViewById(R.id.iv_aysncflag);
                holder.viewType = LIST_ITEM_LEFT_CLICK;
            } else if (LIST_ITEM_RIGHT_TEXT == currentViewType) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_right_text, null);
                holder.readClickTime = (TextView) convertView.findViewById(R.id.only_read_time);
                holder.readClickCont = (TextView) convertView.findViewById(R.id.only_read_cont);
                holder.tvSrc = (TextView) convertView.findViewById(R.id.tv_src);
                holder.ivIcon = (CircleImageView) convertView.findViewById(R.id.iv_icon);
                holder.mBar = (ProgressBar) convertView.findViewById(R.id.message_left_pro);
                holder.viewType = LIST_ITEM_RIGHT_TEXT;
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_left_text, null);
                holder.readClickTime = (TextView) convertView.findViewById(R.id.only_read_time);
                holder.readClickCont = (TextView) convertView.findViewById(R.id.only_read_cont);
                holder.tvSrc = (TextView) convertView.findViewById(R.id.tv_src);
                holder.ivIcon = (CircleImageView) convertView.findViewById(R.id.iv_icon);
                holder.viewType = LIST_ITEM_LEFT_TEXT;
            }

            // The holder is stored as the tag so canMultiUse and later calls can read its viewType
            // and views.
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 年月日 转换
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // msgTime must be a decimal epoch-millisecond string; a non-numeric value makes
        // Long.parseLong throw NumberFormatException.
        String dateString = simpleDateFormat.format(new Date(Long.parseLong(msgModel.getMsgTime())));
        holder.readClickTime.setText(dateString);

        // The progress bar appears only on the user's own rows and is hidden once sendState is 1;
        // any other state keeps it visible.
        if (null != holder.mBar) {
            holder.mBar.setVisibility(1 == msgModel.getSendState() ? View.GONE
                    : View.VISIBLE);
        }

        // Non-family messages show their source name, or the app category name when it is empty,
        // always with the fixed default avatar.
        if (!"FAMILY".equals(msgModel.getMsgSrcType())) {

            if (!StringUtils.isEmpty(msgModel.getMsgSrcName())) {
                holder.tvSrc.setText(msgModel.getMsgSrcName());
            } else {
                holder.tvSrc.setText(R.string.app_catname);
            }
            holder.ivIcon.setImageResource(R.drawable.dandan_head_photo);
        } else {
            // 获取名称 优先顺序 remark nickName account
            AccountInfo accountInfo = getAccountInfo(msgModel.getMsgSrc());

            if (accountInfo != null) {
                String remark = accountInfo.getRemark();
                String name = accountInfo.getNickname();
                String account = accountInfo.getUserAccount();

                if (!StringUtils.isEmpty(remark)) {
                    holder.tvSrc.setText(remark);
                } else if (!StringUtils.isEmpty(name)) {
                    holder.tvSrc.setText(name);
                } else {
                    holder.tvSrc.setText(account);
                }

                // With a photo MD5 the avatar is fetched from rest/getUserPhoto with a one-element
                // accountList holding this sender's account; otherwise the default user photo is
                // shown. A JSON failure is logged and leaves the avatar as it was.
                if (!StringUtils.isStringEmpty(accountInfo.getPhotoMd5())) {
                    try {
                        JSONArray accountList = new JSONArray();
                        accountList.put(accountInfo.getAccount());
                        jsonPara.put("accountList", accountList.toString());
                        String url = RestUtil.getUrl("rest/getUserPhoto?", jsonPara);
                        DisplayImageParameter disImg = new DisplayImageParameter();
                        disImg.setImageView(holder.ivIcon);
                        disImg.setUrl(url);
                        disImg.setUrlMethod(0);
                        disImg.setGetType(0);
                        asyncLoader.displayImage(accountInfo.getPhotoMd5(), disImg);
                    } catch (JSONException e) {
                        Logger.error(TAG, "", e);
                    }
                } else {
                    holder.ivIcon.setImageResource(R.drawable.user_photo);
                }

            } else {
                // Unknown family senders fall back to the name carried on the message and the
                // default photo.
                holder.tvSrc.setText(msgModel.getMsgSrcName());
                holder.ivIcon.setImageResource(R.drawable.user_photo);
            }
        }

        String msgContent = msgModel.getContent();

        // Only click rows show media; the other layouts have no grid or video views in their
        // holder.
        if (LIST_ITEM_LEFT_CLICK == currentViewType) {
            if (msgContent.contains("<image") || msgContent.contains("<video")) {
                MessageDao dao = MessageDao.getInstance();
                List<String> imgUrls = dao.getImgUrls(msgContent, 100);
                String aysncFlag = msgModel.getAysncFlag();
                holder.rlVideo.setVisibility(View.VISIBLE);
                // isVideo is false only when the content has an image tag and no video tag; any
                // content with a video tag counts as video.
                boolean isVideo = msgContent.contains("<image") && !msgContent.contains("<video") ? false : true;
                // When the async flag is "completed" the thumbnails show in a grid of at most 3
                // columns, for example 5 URLs give 3 columns and 2 give 2. Otherwise a placeholder
                // with a tinted background opens the media viewer at position 0.
                if ("completed".equals(aysncFlag)) {
                    holder.aysncflag.setVisibility(View.GONE);
                    holder.gvMsgImg.setVisibility(View.VISIBLE);
                    GridMessageAdapter adapter = new GridMessageAdapter(imgUrls, isVideo);
                    holder.gvMsgImg.setNumColumns(imgUrls.size() > 3 ? 3 : imgUrls.size());
                    holder.gvMsgImg.setAdapter(adapter);
                    holder.rlVideo.setBackgroundColor(Color.TRANSPARENT);
                    // Each branch clears the other branch's listener so a recycled row does not
                    // keep a listener bound to the message it showed before.
                    holder.aysncflag.setOnClickListener(null);
                    holder.gvMsgImg.setOnItemClickListener(new GvItemClickListener(msgModel, isVideo));
                } else {
                    holder.gvMsgImg.setVisibility(View.GONE);
                    holder.aysncflag.setVisibility(View.VISIBLE);
                    holder.rlVideo.setBackgroundColor(BaseApplication.getInstance().getResources()
                            .getColor(R.color.message_thumbimg_bg));
                    holder.aysncflag.setOnClickListener(new AsyncOnClickListener(msgModel, isVideo));
                    holder.gvMsgImg.setOnItemClickListener(null);
                }
                // Image URLs come from the raw content, and the click listeners hand on the message
                // model. Only the displayed text is replaced after that.
                msgContent = dao.handleMsgContent(msgContent);
            } else {
                holder.rlVideo.setVisibility(View.GONE);
            }
            // The detail-area listener is rebuilt for every bind so it always refers to the
            // current message.
            holder.viewDetail.setOnClickListener(new MessageChatOnClickListener(msgModel));
        }

        // Full-size emoticons are used in the list rows.
        holder.readClickCont.setText(convertNormalStringToSpannableString(msgContent, false));

        return convertView;
    }

    /**
     * Non-empty detail view always wins and gives the click layout. Otherwise a row goes on the
     * right only when it is a FAMILY message whose source equals the stored "accountID", that is
     * the signed-in user's own message; every other message uses the left text layout.
     */
    private int getModelViewType(MessageModel msgModel) {
        String viewDetail = msgModel.getDetailView();
        int currentViewType;
        if (!StringUtils.isEmpty(viewDetail)) {
            currentViewType = LIST_ITEM_LEFT_CLICK;
        } else if (!"FAMILY".equals(msgModel.getMsgSrcType())
                || !BaseSharedPreferences.getString("accountID").equals(msgModel.getMsgSrc())) {
            currentViewType = LIST_ITEM_LEFT_TEXT;
        } else {
            currentViewType = LIST_ITEM_RIGHT_TEXT;
        }
        return currentViewType;
    }

    /**
     * A null convertView or a recycled row of another type forces a new inflate; the tag is
     * assumed to be a ViewHolder set by getView.
     */
    private boolean canMultiUse(View convertView, int currentViewType) {
        if (convertView == null) {
            return false;
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        int viewShowType = holder.viewType;

        return currentViewType == viewShowType;
    }

    public static class ViewHolder {
        TextView readClickCont;

        TextView readClickTime;

        TextView tvSrc;

        CircleImageView ivIcon;

        LinearLayout viewDetail;

        RelativeLayout rlVideo;

        GridView gvMsgImg;

        ImageView aysncflag;

        int viewType;

        ProgressBar mBar;
    }

    /**
     * Linear search by account, returning the first match or null when none matches.
     */
    public AccountInfo getAccountInfo(String accountId) {
        AccountInfo accountInfo = null;
        for (int i = 0; i < accounts.size(); i++) {
            accountInfo = accounts.get(i);
            if (accountInfo.getAccount().equals(accountId)) {
                return accountInfo;
            }
        }
        return null;
    }

    /**
     * The list is held by reference, so later changes to the caller's list show up here.
     */
    public void setAccounts(List<AccountInfo> accounts) {
        this.accounts = accounts;
    }

    /**
     * Compares the old and new lists by their toString output, so the result depends on
     * AccountInfo.toString covering the fields that matter for display. A null current list always
     * asks for a refresh.
     */
    public boolean isNeedFlush(List<AccountInfo> newAccounts) {
        return null == accounts || !this.accounts.toString().equals(newAccounts.toString());
    }

    /**
     * 正则
     */
    private final Pattern EMOTION_URL = Pattern.compile("\\[(\\S+?)\\]");

    /**
     * Turns bracketed emoticon tokens into inline image spans and leaves other text unchanged. A
     * new FaceUtils map is built on every call. When the whole text starts with "[" and ends with
     * "]", a trailing space is appended so the text does not end exactly where the last token span
     * ends.
     */
    public CharSequence convertNormalStringToSpannableString(String txt, boolean isSmall) {
        String hackTxt;
        FaceUtils mFaceUtils = new FaceUtils(context);
        mFaceUtils.initFaceMap();

        if (txt.startsWith("[") && txt.endsWith("]")) {
            hackTxt = txt + " ";
        } else {
            hackTxt = txt;
        }
        SpannableString value = SpannableString.valueOf(hackTxt);

        Matcher matcher = EMOTION_URL.matcher(value);
        while (matcher.find()) {
            String token = matcher.group(0);
            int start = matcher.start();
            int end = matcher.end();
            // Only tokens under 8 characters including brackets are looked up; "[smile]" (7) is
            // checked, "[laughing]" (10) is skipped.
            if (end - start < 8) {
                if (mFaceUtils.getFaceMap().containsKey(token)) {
                    int face = mFaceUtils.getFaceMap().get(token);
                    // A resource that fails to decode yields null and the token stays as plain
                    // text.
                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), face);
                    if (bitmap != null) {
                        // In small mode the bitmap is scaled to 40x40 px with separate width and
                        // height factors; an 80x60 face gives widthScale 0.5 and heightScale about
                        // 0.667.
                        if (isSmall) {
                            int rawHeigh = bitmap.getHeight();
                            int rawWidth = bitmap.getWidth();
                            int newHeight = 40;
                            int newWidth = 40;
                            // 计算缩放因子
                            float heightScale = ((float) newHeight) / rawHeigh;
                            float widthScale = ((float) newWidth) / rawWidth;
                            // 新建立矩阵
                            Matrix matrix = new Matrix();
                            matrix.postScale(widthScale, heightScale);
                            // 生成新图片
                            Bitmap newBitMap = Bitmap.createBitmap(bitmap, 0, 0, rawWidth, rawHeigh, matrix, true);
                            ImageSpan imageSpan = new ImageSpan(context, newBitMap, ImageSpan.ALIGN_BASELINE);
                            value.setSpan(imageSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            ImageSpan imageSpan = new ImageSpan(context, bitmap, ImageSpan.ALIGN_BASELINE);
                            value.setSpan(imageSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
            }
        }
        return value;
    }

    /**
     * Dispatches detail-area clicks by the click type derived from the message's detail view. The
     * type is computed once at construction, so a later change to the model's detail view is not
     * seen.
     */
    private class MessageChatOnClickListener implements View.OnClickListener {

        private int msgtype;

        private MessageModel model;

        public MessageChatOnClickListener(MessageModel model) {
            this.msgtype = MessageClickType.getType(model.getDetailView());
            this.model = model;
        }

        @Override
        public void onClick(View v) {

            switch (msgtype) {
            // Opens the home network page with no extras.
            case MessageClickType.HOME_NETWOEK:
                // 打开我的网络详情界面
                Intent intent = new Intent(context, MyFamilyNetWorkActivity.class);
                context.startActivity(intent);
                break;
            // APP and WIDGET share lookAppOrWidget; the boolean chooses the plugin's app list or
            // widget list.
            case MessageClickType.APP:
                lookAppOrWidget(model, true);
                break;
            case MessageClickType.WIDGET:
                lookAppOrWidget(model, false);
                break;
            // Device messages branch on the event name, compared without case: a triggered scene
            // opens the scene page, a new device opens the pre-add page, and any other event opens
            // the device found by serial number.
            case MessageClickType.DEVICE_LIST:
                String deviceMsgEvent = model.getMsgEvent();
                if ("SCENE_TRIGGERRED".equalsIgnoreCase(deviceMsgEvent)) {
                    try {
                        lookSence(model.getParams());
                    } catch (JSONException e) {
                        Logger.error(TAG, "JSONException");
                    }
                } else if ("NEW_SMARTDEVICE_ACCESS".equalsIgnoreCase(deviceMsgEvent)) {
                    try {
                        JSONObject deviceJson = new JSONObject(model.getParams());
                        // Logs the raw params at error level under the tag "model.getParams()".
                        Logger.error("model.getParams()", model.getParams());
                        String deviceSn = JsonUtil.getParameter(deviceJson, "sn");
                        String brand = JsonUtil.getParameter(deviceJson, "brand");
                        String productName = JsonUtil.getParameter(deviceJson, "productName");
                        SmartUtil smartUtil = new SmartUtil();
                        // Arguments are passed as serial number, product name, then brand, in that
                        // order.
                        smartUtil.openPreAddPage(context, deviceSn, productName, brand);
                    } catch (JSONException e) {
                        Logger.error(TAG, "JSONException");
                    }
                } else {
                    // 根据智能设备SN前往设备
                    try {
                        // Params must be JSON with a "DEVICE_SN" string; a missing key or bad JSON
                        // throws JSONException, which is only logged, so the click does nothing.
                        JSONObject deviceJson = new JSONObject(model.getParams());
                        String connectInterface = JsonUtil.getParameter(deviceJson, "connectInterface");
                        // The SSID flag is set only when connectInterface is present and contains
                        // "SSID".
                        boolean ssidFlag = !StringUtils.isEmpty(connectInterface) && connectInterface.contains("SSID");
                        SmartUtil su = new SmartUtil(true, ssidFlag);
                        su.openSmartDeviceInfoBySn(context, deviceJson.getString("DEVICE_SN"));
                    } catch (JSONException e) {
                        Logger.error(TAG, "JSONException");
                    }
                }
                break;
            default:

                break;
            }
        }
    }

    /**
     * Rebuilds a scene from the message params JSON and opens SmartSceneActivity with it in a
     * bundle stored under the "param" extra. Any JSONException, such as a missing "actionList",
     * goes to the caller, which logs it and opens nothing.
     */
    private void lookSence(String params) throws JSONException {
        NewScenceList newScence = new NewScenceList();
        JSONObject sceneJson = new JSONObject(params);
        newScence.setScenceName(JsonUtil.getParameter(sceneJson, "name"));
        // 设置描述属性 begin
        SmartScenceEvent event = new SmartScenceEvent();
        JSONObject eventJob = JsonUtil.getJobParam(sceneJson, "event");
        // The description text is hex-decoded before it is stored.
        event.setDescription(Util.hexDecode(JsonUtil.getParameter(eventJob, "description")));
        JSONArray deviceSNs = JsonUtil.getArrayParameter(eventJob, "deviceList");

        // 设置描述属性 end
        if (deviceSNs.length() == 0) {
            event.setEventFlag(0);
        } else if ("TIMER".equals(deviceSNs.getString(0))) {
            // 定时规则
            event.setEventFlag(1);
            event.setDeviceSN(deviceSNs.getString(0));
        } else {
            // 情景联动
            event.setEventFlag(2);
            event.setDeviceSN(deviceSNs.getString(0));
        }
        event.setName(JsonUtil.getParameter(eventJob, "name"));
        JSONObject paraJob = JsonUtil.getJobParam(eventJob, "parameter");
        // The whole parameter object is kept as JSON text, and its operator, threshold and
        // property fields are also copied out one by one.
        event.setEventJson(paraJob.toString());

        // 下面的都是独有的属性
        event.setOperator(JsonUtil.getParameter(paraJob, "operator"));
        event.setThreshold(JsonUtil.getParameter(paraJob, "threshold"));
        event.setPropertyType(JsonUtil.getParameter(paraJob, "propertyType"));
        event.setPropertyValue(JsonUtil.getParameter(paraJob, "propertyValue"));

        // An empty event name falls back to the parameter's propertyName.
        if (Util.isEmpty(event.getName())) {
            event.setName(JsonUtil.getParameter(paraJob, "propertyName"));
        }

        newScence.setStartCondition(event);

        // 填充触发条件 begin
        JSONArray actionsJsonArray = sceneJson.getJSONArray("actionList");
        ArrayList<SmartScenceEvent> actionList = new ArrayList<SmartScenceEvent>();
        SmartScenceEvent smartEvent = null;
        // Each action becomes one SmartScenceEvent in array order; path and action come from its
        // nested returnParameter, and its description is hex-decoded like the trigger's.
        for (int j = 0; j < actionsJsonArray.length(); j++) {
            smartEvent = new SmartScenceEvent();
            JSONObject actionJob = actionsJsonArray.getJSONObject(j);
            JSONObject returnParameter = JsonUtil.getJobParam(actionJob, "returnParameter");
            smartEvent.setDeviceSN(JsonUtil.getParameter(actionJob, "device"));

            smartEvent.setName(JsonUtil.getParameter(actionJob, "name"));
            smartEvent.setErroCode(JsonUtil.getParameter(actionJob, "erroCode"));
            smartEvent.setPath(JsonUtil.getParameter(returnParameter, "path"));
            smartEvent.setAction(JsonUtil.getParameter(returnParameter, "action"));

            smartEvent.setEventJson(JsonUtil.getJobParam(actionJob, "parameter").toString());
            smartEvent.setDescription(Util.hexDecode(JsonUtil.getParameter(actionJob, "description")));
            smartEvent.setDeviceClass(JsonUtil.getParameter(actionJob, "deviceClass"));

            actionList.add(smartEvent);
        }
        newScence.setExcuteAction(actionList);
        Intent intent = new Intent();
        intent.setClass(context, SmartSceneActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFromMessage", true);
        bundle.putParcelable("newScenceInfo", newScence);
        intent.putExtra("param", bundle);
        context.startActivity(intent);
    }

    /**
     * Finds the plugin whose symbolic name matches the message and opens its first app entry, or
     * its first widget when app is false, in WebViewActivity. Without a symbolic name, a matching
     * plugin, or a non-empty list, entry stays empty and nothing opens.
     */
    public void lookAppOrWidget(MessageModel model, boolean app) {
        // app的话，先搜出appname,然后搜app,
        // 若没有一样的，扔第一个, 若没有，不跳转
        String appName = "";
        String symbolicName = model.getSymbolicName();
        String entry = "";
        String title = "";
        if (!StringUtils.isEmpty(symbolicName)) {
            Apps apps = null;
            List<Plugin> pluginList = PluginManager.getInstance().getPluginList();

            // Only the first plugin with a matching symbolic name is used.
            for (Plugin plugin : pluginList) {
                if (symbolicName.equals(plugin.getSymbolicName())) {
                    apps = plugin.getApps();
                    break;
                }
            }

            if (apps != null) {
                if (app) {
                    List<App> appList = apps.getAppList();
                    if (appList != null && !appList.isEmpty()) {
                        // 默认第一个
                        entry = appList.get(0).getEntry();
                        title = appList.get(0).getTitle();
                        for (App item : appList) {
                            if (appName.equals(item.getName())) {
                                entry = item.getEntry();
                                title = item.getTitle();
                                break;
                            }
                        }
                    }
                } else {
                    List<CardWidgest> widgets = apps.getWidgets();
                    if (widgets != null && !widgets.isEmpty()) {
                        entry = widgets.get(0).getWidgestPath();
                        title = widgets.get(0).getTitle();
                        for (CardWidgest widgest : widgets) {
                            if (appName.equals(widgest.getName())) {
                                entry = widgest.getWidgestPath();
                                title = widgest.getTitle();
                                break;
                            }
                        }
                    }
                }
            }
        }
        if (!StringUtils.isEmpty(entry)) {
            Intent intent = new Intent(context, WebViewActivity.class);
            Bundle b = new Bundle();
            b.putString("entry", "file://" + entry + "?" + "eventName=" + model.getMsgEvent() + "&params="
                    + SecurityUtils.encodeBase64(model.getParams()));
            b.putString("title", title);
            intent.putExtras(b);
            context.startActivity(intent);
        }
    }

    /**
     * 
     * gridview 单击打开详情页面
     */
    private class GvItemClickListener implements AdapterView.OnItemClickListener {

        private MessageModel model;

        private boolean isVideo;

        public GvItemClickListener(MessageModel model, boolean isVideo) {
            this.model = model;
            this.isVideo = isVideo;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(context, ManyMediaActivity.class);
            intent.putExtra("model", model);
            intent.putExtra("position", position);
            intent.putExtra("isVideo", isVideo);
            context.startActivity(intent);
        }
    }

    /**
     * 
     * 若未下载的异步打开详情页面
     */
    private class AsyncOnClickListener implements View.OnClickListener {

        private MessageModel model;

        private boolean isVideo;

        public AsyncOnClickListener(MessageModel model, boolean isVideo) {
            this.model = model;
            this.isVideo = isVideo;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, ManyMediaActivity.class);
            intent.putExtra("model", model);
            intent.putExtra("position", 0);
            intent.putExtra("isVideo", isVideo);
            context.startActivity(intent);
        }
    }

}
