/*
 * Renders chat-style message rows from the inherited data list. A message goes in the right-hand
 * layout when its source equals the stored "accountID", and in the left-hand layout otherwise.
 * Each row shows the time, the content, and a sender name and avatar looked up through MessageDao;
 * the avatar is fetched asynchronously when the sender has a photo MD5. A recycled view is reused
 * only if it was built for the same side, checked through the viewType stored in its ViewHolder.
 * Long-pressing the content reports the row position to the registered MsgOperateListener.
 */
package com.huawei.netopen.common.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.dao.MessageDao;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.AccountInfo;
import com.huawei.netopen.common.entity.MessageModel;
import com.huawei.netopen.common.entity.parameter.DisplayImageParameter;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.AsyncBitmapLoader;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.message.MsgOperateListener;
import com.huawei.netopen.sc.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilyMessageAdapter extends BaseListAdapter<MessageModel>
{
    protected static final String TAG = FamilyMessageAdapter.class.getName();
    
    private AsyncBitmapLoader asyncLoader = new AsyncBitmapLoader(BaseApplication.getInstance());

    /**
     * Holds the child views of one row plus the layout side it was inflated for, which canMultiUse
     * compares against.
     */
    private static class ViewHolder
    {
        ImageView ivIcon;
        TextView tvSrc;
        TextView readClickTime;
        TextView readClickCont;
        
        ProgressBar mBar;
        
        /**
         * Holds either LIST_ITEM_LEFT_TEXT or LIST_ITEM_RIGHT_TEXT.
         */
        int viewType;
    }

    private static final int LIST_ITEM_LEFT_TEXT = 0;

    private static final int LIST_ITEM_RIGHT_TEXT = 1;

    private MsgOperateListener listener;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        MessageModel model = data.get(position);
        
        String msgSrc = model.getMsgSrc();
        String accountId = BaseSharedPreferences.getString("accountID");
        
        int modelViewType = LIST_ITEM_LEFT_TEXT;
        
        // accountId is the receiver of equals, so a null msgSrc simply yields the left layout.
        if(accountId.equals(msgSrc)){
            modelViewType = LIST_ITEM_RIGHT_TEXT;
        }
        
        ViewHolder viewHolder;
        if (canMultiUse(convertView, modelViewType))
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        else
        {
        	viewHolder = new ViewHolder();
            // Only the right-hand layout looks up the progress bar, so mBar stays null on left
            // rows.
            if (LIST_ITEM_RIGHT_TEXT == modelViewType)
            {
                convertView = LayoutInflater.from(BaseApplication.getInstance()).inflate(R.layout.list_item_right_text, null);
                viewHolder.readClickTime = (TextView) convertView.findViewById(R.id.only_read_time);
                viewHolder.readClickCont = (TextView) convertView.findViewById(R.id.only_read_cont);
                viewHolder.tvSrc = (TextView) convertView.findViewById(R.id.tv_src);
                viewHolder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
                viewHolder.mBar = (ProgressBar) convertView.findViewById(R.id.message_left_pro);
                
                viewHolder.viewType = LIST_ITEM_RIGHT_TEXT;
            }else if(LIST_ITEM_LEFT_TEXT == modelViewType){
                convertView = LayoutInflater.from(BaseApplication.getInstance()).inflate(R.layout.list_item_left_text, null);
                viewHolder.readClickTime = (TextView) convertView.findViewById(R.id.only_read_time);
                viewHolder.readClickCont = (TextView) convertView.findViewById(R.id.only_read_cont);
                viewHolder.tvSrc = (TextView) convertView.findViewById(R.id.tv_src);
                viewHolder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
                
                viewHolder.viewType = LIST_ITEM_LEFT_TEXT;
            }
            convertView.setTag(viewHolder);
        }
        viewHolder.readClickTime.setText(MessageDao.getInstance().getMsgTime(model.getMsgTime()));
        //进度条
        if(viewHolder.mBar != null){
            // Hidden when the send state is 1 and visible for any other value, such as 0 or 2.
            viewHolder.mBar.setVisibility(1 == model.getSendState() ? View.GONE:View.VISIBLE);
        }
        //显示头像
        //从数据库查询发送方的信息
        
        AccountInfo accountInfo = MessageDao.getInstance().getAccountInfo(model.getMsgSrc());
        // The avatar is reset to the default first, so a recycled row never keeps another sender's
        // picture, either while the async load runs or when no photo exists.
        viewHolder.ivIcon.setImageResource(R.drawable.user_photo);
        String name = model.getMsgSrcName();
        // If a local record exists, its remark, nickname or user account replaces the name carried
        // on the message, in that order of preference. If there is no record, the message's own
        // sender name stays.
        if (accountInfo != null){
        	String remark = accountInfo.getRemark();
            String nickName = accountInfo.getNickname();
            String account = accountInfo.getUserAccount();
            if (!StringUtils.isEmpty(remark)) {
                name = remark;
            } else if (!StringUtils.isEmpty(nickName)) {
                name = nickName;
            } else {
                name = account;
            }
            if (!StringUtils.isStringEmpty(accountInfo.getPhotoMd5())) {
                try {
                    JSONArray array = new JSONArray();
                    array.put(accountInfo.getAccount());
                    // A new parameter object is built for each row from the stored token and
                    // clientId, so no JSON state is shared between rows.
                    JSONObject jsonPara = new JSONObject();
                    jsonPara.put("token", BaseSharedPreferences.getString("token"));
                    jsonPara.put("clientId", BaseSharedPreferences.getString("clientId"));
                    jsonPara.put("accountList", array.toString());
                    String url = RestUtil.getUrl("rest/getUserPhoto?", jsonPara);
                    DisplayImageParameter disImg = new DisplayImageParameter();
                    disImg.setImageView(viewHolder.ivIcon);
                    disImg.setUrl(url);
                    disImg.setUrlMethod(0);
                    disImg.setGetType(0);
                    asyncLoader.displayImage(accountInfo.getPhotoMd5(), disImg);
                } catch (JSONException e) {
                    Logger.error(TAG, "", e);
                }

            }

        }
        
        // An empty resulting name is shown as the app's name with a separate head photo, which
        // overrides the avatar set above.
        if(StringUtils.isEmpty(name)){
        	viewHolder.tvSrc.setText(R.string.app_catname);
        	viewHolder.ivIcon.setImageResource(R.drawable.dandan_head_photo);
        }else {
        	viewHolder.tvSrc.setText(name);
        }

        viewHolder.readClickCont.setText(model.getContent());
        // Returning true consumes the long press; with no listener set, it is still consumed but
        // nothing else happens.
        viewHolder.readClickCont.setOnLongClickListener(new View.OnLongClickListener()
        {
            public boolean onLongClick(View v)
            {
                if (listener != null)
                {
                    listener.onLongClick(position);
                }
                return true;
            }
            
        });
        return convertView;
    }

    /**
     * Returns false for a null view and true only when the tagged holder was built for the same
     * side, so left and right layouts are never mixed.
     */
    private boolean canMultiUse(View convertView, int modelViewType)
    {
        boolean result = false;
        if(convertView != null)
        {
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            int viewShowType = viewHolder.viewType;
            if(modelViewType == viewShowType)
            {
                result = true;
            }
        }
        return result;
    }

    /**
     * Replaces any earlier listener; passing null turns off long-press reporting.
     */
    public void setMsgOperateListener(MsgOperateListener listener)
    {
        this.listener = listener;
    }
}
