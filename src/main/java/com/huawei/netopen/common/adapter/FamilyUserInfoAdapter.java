/*
 * Shows family member accounts as rows, each with a round photo and a display name. getView reuses
 * a recycled row through its holder tag and picks either the remark or the nickname as the label.
 * It then either sets a default picture or asks an AsyncBitmapLoader to fetch the photo from a
 * REST URL built from the shared JSON parameters. The adapter serves as the loader's handler
 * callback, so a message with what 999 triggers notifyDataSetChanged and the rows redraw.
 */
package com.huawei.netopen.common.adapter;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.entity.AccountInfo;
import com.huawei.netopen.common.entity.parameter.DisplayImageParameter;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.AsyncBitmapLoader;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.view.CircleImageView;
import com.huawei.netopen.sc.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilyUserInfoAdapter extends BaseAdapter implements BaseHandler.BaseHandlerCallBack
{
    private LayoutInflater layoutInflater;
    
    private List<AccountInfo> list;
    
    private Context context;
    
    private AsyncBitmapLoader asyncLoader;
    
    /**
     * The caller's JSON parameter object, reused for every photo request. getView overwrites its
     * accountList key before building each URL, so the caller's object changes as well.
     */
    private JSONObject jsonPara;
    
    private static final String TAG = FamilyUserInfoAdapter.class.getName();
    
    private static final int GET_PHOTO_SUCCESS = 999;
    
    public FamilyUserInfoAdapter(Context context, List<AccountInfo> list, JSONObject jsonObject)
    {
        // The handler is kept only inside the loader, and it routes messages back to callBack
        // below.
        BaseHandler<BaseHandler.BaseHandlerCallBack> mHandler =
            new BaseHandler<BaseHandler.BaseHandlerCallBack>(this);
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.list = list;
        asyncLoader = new AsyncBitmapLoader(context, mHandler);
        this.jsonPara = jsonObject;
    }
    
    public int getCount()
    {
        // A null list counts as empty, but getItem and getView still need a non-null list.
        return list == null ? 0 : list.size();
    }
    
    public Object getItem(int position)
    {
        return list.get(position);
    }
    
    public long getItemId(int position)
    {
        return position;
    }
    
    public View getView(int position, View view, ViewGroup parent)
    {
        ViewHolder acHolder = new ViewHolder();
        AccountInfo aInfo = list.get(position);
        String account = aInfo.getAccount();
        String photoMd5 = aInfo.getPhotoMd5();
        String name = aInfo.getNickname();
        String remark = aInfo.getRemark();
        // Child lookups and border styling run only when a new row is inflated; a recycled row
        // gets its holder back from the tag.
        if (view == null)
        {
            view = layoutInflater.inflate(R.layout.item_accountinfo, null);
            acHolder.accountPhoto = (CircleImageView) view.findViewById(R.id.item_account_photo);
            acHolder.accountPhoto.setBorderWidth(Util.dip2px(context, 3));
            acHolder.accountPhoto.setBorderColor(context.getResources().getColor(R.color.white10));
            acHolder.accountPhoto.setSecondBorderWidth(Util.dip2px(context, 3));
            acHolder.accountPhoto.setSecondBorderColor(context.getResources().getColor(R.color.white5));
            acHolder.textView = (TextView) view.findViewById(R.id.item_account_name);
            view.setTag(acHolder);
        }
        else
        {
            acHolder = (ViewHolder) view.getTag();
        }
        // The remark is used as the label unless it is empty or equals the literal below; in those
        // cases the nickname shows. The remark must be non-null, since isEmpty is called on it.
        if (remark.isEmpty())
        {
            acHolder.textView.setText(name);
        }
        else if ("我的".equals(remark))
        {
            acHolder.textView.setText(name);
        }
        else
        {
            acHolder.textView.setText(remark);
        }
        // An empty md5, a null md5 or the text "null" all mean there is no photo, so the bundled
        // default image is shown.
        if ("".equals(photoMd5) || photoMd5 == null || "null".equals(photoMd5))
        {
            acHolder.accountPhoto
                .setImageDrawable(context.getResources().getDrawable(R.drawable.user_photo));
        }
        else
        {
            try
            {
                // The account goes in as a one-element JSON array, stored as its string form under
                // accountList. The whole parameter object is then passed to RestUtil.getUrl along
                // with the path.
                JSONArray array = new JSONArray();
                array.put(account);
                jsonPara.put("accountList", array.toString());
                String url = RestUtil
                    .getUrl(
                        "rest/getUserPhoto?",
                        jsonPara);
                DisplayImageParameter disImg = new DisplayImageParameter();
                disImg.setImageView(acHolder.accountPhoto);
                disImg.setUrl(url);
                disImg.setUrlMethod(0);
                disImg.setGetType(1);
                // Hands the md5 and the parameter bundle, which names the target view and the URL,
                // to the loader.
                asyncLoader.displayImage(photoMd5, disImg);
            }
            catch (JSONException e)
            {
                // A JSON failure is only logged, and the row keeps whatever image it already had.
                Logger.error(TAG, "", e);
            }
        }
        return view;
    }
    
    public static class ViewHolder
    {
        public CircleImageView accountPhoto;
        
        public TextView textView;
    }
    
    /**
     * Only GET_PHOTO_SUCCESS causes a redraw; all other message codes are ignored.
     */
    @Override
    public void callBack(Message msg)
    {
        switch (msg.what)
        {
            case GET_PHOTO_SUCCESS:
                notifyDataSetChanged();
                break;
            default:
                break;
        }
    }
    
}
