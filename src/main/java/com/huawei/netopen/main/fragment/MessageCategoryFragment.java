package com.huawei.netopen.main.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.huawei.netopen.common.dao.MessageDao;
import com.huawei.netopen.common.entity.MessageCategoryModel;
import com.huawei.netopen.common.fragment.BaseFragment;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.utils.ThreadUtils;
import com.huawei.netopen.message.MessageCategoryActivity;
import com.huawei.netopen.message.MessageSearchActivity;
import com.huawei.netopen.ont.presenter.ui.MessageCategoryUI;
import com.huawei.netopen.sc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 简述: 主界面消息页签<br>
 * 功能详细描述: 列出本地数据库中当前家庭的消息分类（最新一条消息与未读数），消息同步完成（MessageDao.REFRESH_ACTION）后刷新，
 * 点击分类进入MessageCategoryActivity，标题栏右侧按钮进入消息搜索MessageSearchActivity
 */
public class MessageCategoryFragment extends BaseFragment implements MessageCategoryUI {
    private final List<MessageCategoryModel> categories = new ArrayList<MessageCategoryModel>();

    private final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private SimpleAdapter adapter;

    private View topProgress;

    private Dialog loadingDialog;

    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            dismissTopLoading();
            loadCategories();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_message_category, container, false);
        View top = rootView.findViewById(R.id.message_category_top);
        top.findViewById(R.id.topdefault_leftbutton).setVisibility(View.GONE);
        ImageView search = (ImageView) top.findViewById(R.id.topdefault_rightbutton);
        search.setImageResource(R.drawable.icon_search);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MessageSearchActivity.class));
            }
        });
        ((TextView) top.findViewById(R.id.topdefault_centertitle)).setText(R.string.app_message);
        topProgress = top.findViewById(R.id.top_progressBar);

        ListView listView = (ListView) rootView.findViewById(R.id.lv_message_category);
        adapter = new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
            new String[] {"name", "content"}, new int[] {android.R.id.text1, android.R.id.text2});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), MessageCategoryActivity.class);
                intent.putExtra("model", categories.get(position));
                startActivity(intent);
            }
        });

        getActivity().registerReceiver(refreshReceiver, new IntentFilter(MessageDao.REFRESH_ACTION));
        if (MessageDao.getInstance().isSyncMsging()) {
            showTopLoading();
        }
        loadCategories();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(refreshReceiver);
        dismissLoading();
        super.onDestroyView();
    }

    private void loadCategories() {
        showLoading();
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                final List<MessageCategoryModel> list = MessageDao.getInstance().findCategorys();
                for (MessageCategoryModel model : list) {
                    MessageDao.getInstance().fixCategoryInfo(model);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        if (adapter != null) {
                            notifyDataChanged(list);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void notifyDataChanged(List<MessageCategoryModel> list) {
        categories.clear();
        categories.addAll(list);
        rows.clear();
        for (MessageCategoryModel model : list) {
            Map<String, String> row = new HashMap<String, String>();
            String name = categoryName(model);
            row.put("name", model.getCount() > 0 ? name + " (" + model.getCount() + ")" : name);
            row.put("content", model.getLastContent());
            rows.add(row);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 分类名称，与MessageCategoryActivity的标题一致
     */
    private String categoryName(MessageCategoryModel model) {
        switch (model.getCategoryType()) {
            case "SMARTSCENE":
                return getString(R.string.app_scence);
            case "SMARTDEVICE":
                return getString(R.string.app_device);
            case "FAMILYMESSAGE":
                return getString(R.string.app_family_message);
            case "HOMENETWORK":
                return getString(R.string.my_family_network);
            case "HOMESTORAGE":
                return getString(R.string.app_familysave);
            case "APP":
                return model.getCategoryName();
            default:
                return getString(R.string.app_catname);
        }
    }

    @Override
    public void showTopLoading() {
        topProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void dismissTopLoading() {
        topProgress.setVisibility(View.GONE);
    }

    @Override
    public void showLoading() {
        if (loadingDialog == null && getActivity() != null) {
            loadingDialog = RestUtil.createLoadingDialog(getActivity(), getString(R.string.loading));
            loadingDialog.show();
        }
    }

    @Override
    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
