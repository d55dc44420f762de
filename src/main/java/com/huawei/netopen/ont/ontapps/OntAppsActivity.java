/*
 * Shows a grid of apps whose first cell is a fixed entry with a bundled icon and label, followed
 * by the plugins returned by PluginManagement for "smarthome". onCreate sets the layout and calls
 * initView, which wires the title bar and grid and then calls initData to build pluginList and the
 * adapter. Grid positions map one-to-one onto pluginList, so onItemClick uses the tapped position
 * to pick either the fixed entry or a plugin. getListItems is a separate step that turns a JSON
 * plugin array into PluginListItem objects and refills hasBuyPlugin as it goes.
 */
package com.huawei.netopen.ont.ontapps;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.entity.PluginItem;
import com.huawei.netopen.common.entity.PluginListItem;
import com.huawei.netopen.common.entity.PluginManagement;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.FileCache;
import com.huawei.netopen.login.WebViewActivity;
import com.huawei.netopen.sc.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OntAppsActivity extends UIActivity
  implements AdapterView.OnItemClickListener
{
  private static final String TAG = OntAppsActivity.class.getName();
  private OntAppsAdapter mAdapter;
  private GridView ontappsGridView;
  /**
   * Grid position i is pluginList index i, because the adapter is built on this same list and
   * onItemClick reads it by position.
   */
  private List<PluginItem> pluginList;
  private TextView topDefaultCenterTitle;
  private ImageView topDefaultLeftButton;
  private View topOntApps;
  /**
   * Refilled by each getListItems call with a non-null array, and holds only items marked charged
   * and not free.
   */
  public List<PluginListItem> hasBuyPlugin = new ArrayList();

  private void initData() {
    this.pluginList = new ArrayList();
    // The first grid entry is always the fixed download app
    PluginItem xunlei = new PluginItem();
    xunlei.setIcon(BitmapFactory.decodeResource(getResources(), R.drawable.myfamily_download));
    xunlei.setName(getString(R.string.myfamilydownload));
    this.pluginList.add(xunlei);

    // The fixed entry is added first, so the plugin at index i of this list lands at grid position
    // i + 1.
    List<PluginItem> list = PluginManagement.getInstance().findPlugins("smarthome");

    for (PluginItem item : list)
    {
      this.pluginList.add(item);
    }
    // The adapter keeps this list reference as given, so the grid and onItemClick read the same
    // entries.
    this.mAdapter = new OntAppsAdapter(getApplicationContext(), this.pluginList);
    this.ontappsGridView.setAdapter(this.mAdapter);
  }
  /**
   * Must run after setContentView; initData is called last because it needs ontappsGridView to be
   * assigned.
   */
  private void initView() {
    this.topOntApps = findViewById(R.id.top_ontapps);
    this.topDefaultLeftButton = ((ImageView)this.topOntApps.findViewById(R.id.topdefault_leftbutton));
    this.topDefaultCenterTitle = ((TextView)this.topOntApps.findViewById(R.id.topdefault_centertitle));
    this.topDefaultCenterTitle.setText(R.string.telecom_pluginListTxt);
    this.topDefaultLeftButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        OntAppsActivity.this.finish();
      }
    });
    this.ontappsGridView = ((GridView)findViewById(R.id.ontapps_gv));
    this.ontappsGridView.setOnItemClickListener(this);
    initData();
  }

  /**
   * Returns null for a null array; otherwise returns a list without pluginType "3" entries. A
   * record missing any key read here throws JSONException, which is logged, and the record is
   * skipped.
   */
  public List<PluginListItem> getListItems(JSONArray pluginArray)
  {
    ArrayList<PluginListItem> mList = null;
    if (pluginArray == null)
    {
      mList = null;
    } else {
      mList = new ArrayList();
      // Only a non-null array clears the previous purchases; a null call leaves hasBuyPlugin
      // unchanged.
      if (!hasBuyPlugin.isEmpty()) {
        hasBuyPlugin.clear();
      }

      for (int i = 0; i < pluginArray.length(); i++) {
        try
        {
          JSONObject record = pluginArray.getJSONObject(i);
          String isCharged = record.getString("isCharged");
          String ifFree = record.getString("ifFree");
          String sbName = record.getString("symbolicName");
          String pluginName = record.getString("pluginName");

          Integer pluginState = Integer.valueOf(0);
          Integer isInstall = Integer.valueOf(0);

          // Examples: isCharged "N" and ifFree "N" give state 4 and isFree 0. isCharged "Y" and
          // ifFree "N" give state 0 and isFree 0, and that item also goes into hasBuyPlugin. Any
          // ifFree "Y" gives isFree 1.
          Integer isFree = Integer.valueOf("Y".equals(ifFree) ? 1 : 0);
          if (("N".equals(isCharged)) && ("N".equals(ifFree))) {
            pluginState = Integer.valueOf(4);
            isInstall = Integer.valueOf(0);
          }

          String downloadUrl = pluginArray.getJSONObject(i).getString("downLoadUrl");
          String pluginType = pluginArray.getJSONObject(i).getString("pluginType");
          if (!pluginType.equals("3")) {
            PluginListItem myItem = new PluginListItem();
            myItem.setPluginName(pluginName);
            myItem.setSymbolicName(sbName);
            myItem.setIsInstalled(isInstall);
            myItem.setInstallState(pluginState);
            myItem.setIsFree(isFree);
            myItem.setDownloadURL(downloadUrl);
            myItem.setIsPlugin(Integer.valueOf(0));

            if (("Y".equals(isCharged)) && (isFree.intValue() == 0)) {
              hasBuyPlugin.add(myItem);
            }
            mList.add(myItem);
          }
        } catch (JSONException e) {
          Logger.error(TAG, "", e);
        }
      }
    }

    return mList;
  }
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Position 0 is the fixed entry; it launches another installed package, and if that package
    // has no launch intent the tap does nothing.
    if (position == 0) {
      Intent intent = getPackageManager().getLaunchIntentForPackage("com.xunlei.tvassistant");
      if (intent != null)
        startActivity(intent);
    }
    else {
      // The WebViewActivity receives the plugin's path and config in its extras bundle.
      PluginItem item = this.pluginList.get(position);
      Intent intent = new Intent(this, WebViewActivity.class);
      Bundle bundle = new Bundle();
      bundle.putString("path", item.getPath());
      bundle.putParcelable("plugin", item.getConfig());
      intent.putExtras(bundle);
      startActivity(intent);
    }
  }

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_ontapps);
    initView();
  }

  private class OntAppsAdapter extends BaseAdapter
  {
    private List<PluginItem> mList;
    private FileCache mCache;

    public OntAppsAdapter(Context context, List<PluginItem> aList)
    {
      this.mList = aList;
      this.mCache = new FileCache(context);
    }

    public void setData(List<PluginItem> list)
    {
      this.mList = list;
    }

    public int getCount()
    {
      return this.mList.size();
    }

    public Object getItem(int position)
    {
      return this.mList.get(position);
    }

    /**
     * Every row reports id 0, so the id argument in onItemClick carries no information.
     */
    public long getItemId(int position)
    {
      return 0L;
    }

    /**
     * Checks only for a file with this name directly inside the FileCache directory.
     */
    public boolean isFileExists(String fileName) {
      File file = new File(this.mCache.getCacheDirPath() + File.separator + fileName);
      return file.exists();
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
      // A fresh row is inflated on every call; convertView is never reused.
      View view = View.inflate(OntAppsActivity.this.getApplicationContext(), R.layout.ontapps_item, null);

      ImageView mIcon = (ImageView)view.findViewById(R.id.item_iv);
      TextView mAppName = (TextView)view.findViewById(R.id.item_tv);

      int height = parent.getHeight();
      // Each row gets a third of the grid height after 500 px is taken off; for example, a 1400 px
      // grid gives (1400 - 500) / 3 = 300 px rows.
      int childHeight = (height - 500) * 1 / 3;

      PluginItem item = this.mList.get(position);
      mIcon.setImageBitmap(item.getIcon());
      mAppName.setText(item.getName());

      AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, childHeight);

      view.setLayoutParams(lp);

      return view;
    }
  }
}
