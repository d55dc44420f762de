/*
 * Lists family members from FamilyMemAdapterItem entries, showing a name, an admin marker and a
 * photo for each row. Photos with a stored MD5 are requested through AsyncBitmapLoader, which is
 * built with this adapter's own handler. When a message with what 999 arrives on that handler, the
 * list refreshes at once if the user is not scrolling; otherwise the refresh waits until scrolling
 * stops. The adapter is also the scroll listener that tracks that idle state. The shared jsonPara
 * object is modified on each photo request.
 */
package com.huawei.netopen.common.adapter;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.AccountInfo;
import com.huawei.netopen.common.entity.parameter.DisplayImageParameter;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.AsyncBitmapLoader;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.sc.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilyMemAdapter extends BaseAdapter implements AbsListView.OnScrollListener,BaseHandler.BaseHandlerCallBack
{
    private static final String TAG = FamilyMemAdapter.class.getName();

    private static final int GET_PHOTO_SUCCESS = 999;

    /**
     * Set when a photo arrives during scrolling, and cleared once the deferred refresh runs.
     */
    private boolean isNeedRefersh = false;

    // 家庭成员计数
    private int currentCount = 0;

    /**
     * Starts true, so a photo that arrives before any scroll event triggers an immediate refresh.
     */
    private boolean bIdle = true;

    // 家庭成员的相关信息
    private List<FamilyMemAdapterItem> memsInfo;

    // 图片异步加载
    private AsyncBitmapLoader asyncLoader;

    private LayoutInflater inflater;

    private JSONObject jsonPara;

    /**
     * Built with this adapter as its callback, so messages sent to it reach callBack below.
     */
    private BaseHandler<BaseHandler.BaseHandlerCallBack> mHandler = new BaseHandler<BaseHandler.BaseHandlerCallBack>(this);

    public FamilyMemAdapter(Context context, List<FamilyMemAdapterItem> memsInfo, JSONObject jsonObject)
    {
        this.memsInfo = memsInfo;

        this.jsonPara = jsonObject;

        asyncLoader = new AsyncBitmapLoader(context, mHandler);

        inflater = LayoutInflater.from(context);
    }

    public int getCount()
    {
        if (null == memsInfo)
        {
            return 0;
        }
        else
        {
            return memsInfo.size();
        }
    }

    @Override
    public Object getItem(int position)
    {
        return memsInfo.get(position);
    }

    public long getItemId(int position)
    {
        return position;
    }

    public void setInitialCount(int current)
    {
        this.currentCount = current;
    }

    /**
     * Grows the count in steps of 10: after setInitialCount(0), two calls give 20.
     */
    public void addCount()
    {
        currentCount += 10;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        AccountInfo ai = this.memsInfo.get(position).info;
        String photoMd5 = ai.getPhotoMd5();
        String account = ai.getAccount();
        String phone = ai.getPhoneNum();
        String email = ai.getEmail();
        Boolean isAdmin = ai.isbAdmin();

        View newView = convertView;
        ViewHolder mViewHolder;
        if (newView == null)
        {
            newView = inflater.inflate(R.layout.item_my_family, null);

            mViewHolder = new ViewHolder();

            mViewHolder.memPhoto = (ImageView) newView.findViewById(R.id.family_photo);

            mViewHolder.memName = (TextView) newView.findViewById(R.id.family_name);
            
            mViewHolder.manager = (TextView) newView.findViewById(R.id.isAdmin);

            newView.setTag(mViewHolder);
        }
        else
        {
            mViewHolder = (ViewHolder) newView.getTag();
        }
        mViewHolder.manager.setVisibility(isAdmin?View.VISIBLE:View.GONE);
        // The logged-in account, matched by phone or email against the stored "account" value,
        // shows its nickname. Other members show the first non-empty value of remark, nickname and
        // user account.
        if(phone.equals(BaseSharedPreferences.getString("account"))
            ||email.equals(BaseSharedPreferences.getString("account")))
        {
            mViewHolder.memName.setText(ai.getNickname());
        }
        else
        {
            if (null != ai.getRemark() && !ai.getRemark().isEmpty())
            {
                mViewHolder.memName.setText(ai.getRemark());
            }
            else if (null != ai.getNickname() && !ai.getNickname().isEmpty())
            {
                mViewHolder.memName.setText(ai.getNickname());
            }
            else
            {
                mViewHolder.memName.setText(ai.getUserAccount());
            }
        }

        if (!StringUtils.isEmpty(photoMd5))
        {
            try
            {
                JSONArray array = new JSONArray();
                array.put(account);
                // Each bound row overwrites "accountList" in the caller's JSON object, so the URL
                // carries only the current member's account, alongside whatever else jsonPara
                // holds.
                jsonPara.put("accountList", array.toString());
                String url = RestUtil.getUrl("rest/getUserPhoto?", jsonPara);

                DisplayImageParameter disImg = new DisplayImageParameter();
                disImg.setImageView(mViewHolder.memPhoto);
                disImg.setUrl(url);
                disImg.setUrlMethod(0);
                disImg.setGetType(1);
                asyncLoader.displayImage(photoMd5, disImg);
            }
            catch (JSONException e)
            {
                Logger.error(TAG, "", e);
            }
        }
        else
        {
            // Rows without a photo MD5 get the default picture, which also replaces any photo left
            // over from a recycled row.
            mViewHolder.memPhoto.setImageResource(R.drawable.user_photo);
        }
        return newView;

    }

    /**
     * The row type comes from each item's own type field.
     */
    public int getItemViewType(int position)
    {
        return memsInfo.get(position).getType();
    }

    public static final class ViewHolder
    {
        // 成员头像
        public ImageView memPhoto;
        // 成员名称
        public TextView memName;
        //管理员
        public TextView manager;
    }

    public boolean isbIdle()
    {
        return bIdle;
    }

    /**
     * Leaving the idle state marks scrolling. Returning to idle runs any deferred refresh, so rows
     * are rebuilt once rather than for every photo that arrived during a fling.
     */
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {

        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
        {
            if (isNeedRefersh)
            {
                notifyDataSetChanged();
                isNeedRefersh = false;
            }
            this.bIdle = true;
        }
        else
        {
            this.bIdle = false;
        }
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
    }

    /**
     * Messages with any value of what other than 999 are ignored.
     */
    @Override
    public void callBack(Message msg)
    {
        if (msg.what == GET_PHOTO_SUCCESS)
        {
            if (isbIdle())
            {
                notifyDataSetChanged();
            }
            else
            {
                isNeedRefersh = true;
            }
        }
    }
}
