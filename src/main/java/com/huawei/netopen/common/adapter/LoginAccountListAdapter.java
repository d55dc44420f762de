/*
 * Lists saved login accounts and reports taps back through a BaseHandler rather than a listener. A
 * row tap sends SELECTED_ITEM carrying the position in arg1. The delete button removes the account
 * from the database and from the list, then sends DELETE_ITEM. The adapter never notifies itself,
 * so whoever handles DELETE_ITEM must refresh the list.
 */
package com.huawei.netopen.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.dao.LoginAccountInfoDao;
import com.huawei.netopen.login.LoginActivity;
import com.huawei.netopen.sc.R;

import java.util.List;
import java.util.Map;

/**
 * Saved login accounts (map key "account"). A tap on a row sends SELECTED_ITEM with the position
 * in arg1; the delete button removes the account from the database and the list, then sends
 * DELETE_ITEM.
 */
public class LoginAccountListAdapter extends BaseListAdapter<Map<String, String>>
{
    private Context context;
    
    /**
     * Receives SELECTED_ITEM and DELETE_ITEM; the click listeners call it without a null check, so
     * it must be set.
     */
    private BaseHandler<?> handler;
    
    public LoginAccountListAdapter(Context context, List<Map<String, String>> accountList, BaseHandler<?> handler)
    {
        this.context = context;
        // The list is kept by reference, so a delete also removes the entry from the caller's
        // accountList; null becomes an empty list.
        setData(accountList);
        this.handler = handler;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_login_account, parent, false);
        }
        final String account = data.get(position).get("account");
        ((TextView) convertView.findViewById(R.id.tv_login_account)).setText(account);
        convertView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // arg1 is the row position and arg2 is always 0; the receiver reads the account
                // back from the list by that position.
                handler.sendMessage(handler.obtainMessage(LoginActivity.SELECTED_ITEM, position, 0));
            }
        });
        convertView.findViewById(R.id.iv_login_account_delete).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Order matters: the database row goes first, then the list entry, then the
                // message that lets the screen redraw with the shortened list.
                LoginAccountInfoDao.deleteAccount(account);
                data.remove(position);
                handler.sendEmptyMessage(LoginActivity.DELETE_ITEM);
            }
        });
        return convertView;
    }
}
