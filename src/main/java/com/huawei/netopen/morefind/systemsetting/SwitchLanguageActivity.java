/*
 * Lets the user choose the app language from the R.array.language entries and applies that choice.
 * onCreate turns each entry into a row map holding its display text and the key from
 * LanguageUtils.getLanguageKey. languageType holds the current choice and is shared with the
 * adapter, which marks the matching row. A row tap only changes languageType and redraws the list.
 * The change button compares the choice with the stored setting; if they differ, it applies the
 * language, clears cached plugins and opens the next screen, and in every case it finishes.
 */
package com.huawei.netopen.morefind.systemsetting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.plugin.PluginManager;
import com.huawei.netopen.common.utils.LanguageUtils;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.main.MainActivity;
import com.huawei.netopen.ont.onlinedevice.MyFamilyNetWorkActivity;
import com.huawei.netopen.sc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SwitchLanguageActivity extends UIActivity
{
    /**
     * LANGUAGE and LANGUAGEKEY are the two keys of each row map: the text shown, and the key
     * compared against languageType.
     */
    private static final String LANGUAGE = "language";
    
    private static final String LANGUAGEKEY = "languageKey";
    
    private ImageView topdefaultLeftbutton;
    
    private ImageView topdefaultRightbutton;
    
    private RelativeLayout switchLanguageTop;
    
    private TextView topdefaultCentertitle;
    
    private ListView languageList;
    
    /**
     * Holds the selected language key, which getView reads for each row; row taps overwrite it,
     * and nothing is saved until the change button is pressed.
     */
    private String languageType;
    
    /**
     * 创建
     * 
     * @param savedInstanceState 实例化对象
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.switch_language);
        switchLanguageTop = (RelativeLayout) findViewById(R.id.switch_language_top);
        topdefaultLeftbutton = (ImageView) switchLanguageTop.findViewById(R.id.topdefault_leftbutton);
        topdefaultCentertitle = (TextView) switchLanguageTop.findViewById(R.id.topdefault_centertitle);
        topdefaultCentertitle.setText(R.string.set_system_language);
        topdefaultRightbutton = (ImageView) switchLanguageTop.findViewById(R.id.topdefault_rightbutton);
        topdefaultRightbutton.setVisibility(View.GONE);
        // 返回按钮
        topdefaultLeftbutton.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                
                SwitchLanguageActivity.this.finish();
            }
        });
        languageList = (ListView) findViewById(R.id.language_list);
        // Declared final so the click listener can index it by position; row order follows the
        // resource array order.
        final List<HashMap<String, String>> lanMaps = new ArrayList<HashMap<String, String>>();
        String[] languageArr = getResources().getStringArray(R.array.language);
        for (String language : languageArr)
        {
            HashMap<String, String> lg = new HashMap<String, String>();
            lg.put(LANGUAGEKEY, LanguageUtils.getLanguageKey(language));
            lg.put(LANGUAGE, language);
            lanMaps.add(lg);
        }
        // The stored string is used as it is, and getView compares it directly with each row's key
        // until a row is tapped.
        languageType = BaseSharedPreferences.getString("LanguageType");
        final LauageAdapter adapter = new LauageAdapter(lanMaps);
        languageList.setAdapter(adapter);
        languageList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                HashMap<String, String> languageMap = lanMaps.get(position);
                languageType = languageMap.get(LANGUAGEKEY);
                // Redraws every row so getView moves the selected icon to the tapped entry.
                adapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.btn_change_lanuage).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String currentLauageType = BaseSharedPreferences.getString("LanguageType");
                
                // The stored value goes through getLanguageString before the comparison; if it
                // already equals the selection, nothing is applied and the page simply closes.
                if (!(LanguageUtils.getLanguageString(currentLauageType).equals(languageType)))
                {
                    LanguageUtils.setLanguage(languageType);
                    PluginManager.getInstance().clearCatchedPlugin();
                    Intent intent = new Intent(SwitchLanguageActivity.this, MainActivity.class);
                    // Only when both checks pass is MyFamilyNetWorkActivity opened, and NEW_TASK
                    // with CLEAR_TASK clears the existing task so it becomes the root; the
                    // MainActivity intent carries no flags.
                    if (Util.isNear(SwitchLanguageActivity.this) && Util.isLocalLogin(SwitchLanguageActivity.this))
                    {
                        intent = new Intent(SwitchLanguageActivity.this, MyFamilyNetWorkActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    }
                    startActivity(intent);
                }
                // Runs whether or not the language changed, so this screen never stays on the back
                // stack after the button is pressed.
                finish();
            }
        });
    }
    
    /**
     * Reads the outer languageType field directly, so any change made in onItemClick shows up on
     * the next redraw.
     */
    class LauageAdapter extends BaseAdapter
    {
        public List<HashMap<String, String>> dataList;
        
        /**
         * init
         * 
         * @param dataList 数据
         */
        public LauageAdapter(List<HashMap<String, String>> dataList)
        {
            this.dataList = dataList;
        }
        
        @Override
        public int getCount()
        {
            return dataList.size();
        }
        
        @Override
        public Object getItem(int position)
        {
            return dataList.get(position);
        }
        
        @Override
        public long getItemId(int position)
        {
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A new row view is inflated on every call, with convertView ignored and no parent
            // passed.
            View view = getLayoutInflater().inflate(R.layout.item_switlanguage_list, null);
            TextView lauage = (TextView) view.findViewById(R.id.tv_lauage);
            ImageView img = (ImageView) view.findViewById(R.id.img_current);
            lauage.setText(dataList.get(position).get(LANGUAGE));
            if (!StringUtils.isEmpty(languageType))
            {
                if (languageType.equals(dataList.get(position).get(LANGUAGEKEY)))
                {
                    img.setImageResource(R.drawable.selectroom_radiobut_selected);
                }
                else
                {
                    img.setImageResource(R.drawable.selectroom_radiobut_default);
                }
            }
            else if (position == 0)
            {
                img.setImageResource(R.drawable.selectroom_radiobut_selected);
            }
            else
            {
                img.setImageResource(R.drawable.selectroom_radiobut_default);
            }
            
            return view;
        }
        
    }
    
}
