/*
 * Lets the user pick a destination folder for an upload, browsing a root level and up to two
 * folder levels below it, with a breadcrumb bar above the list. onCreate reads the starting path
 * from the launching intent through getData, then shows the breadcrumb for that depth. onItemClick
 * goes down a level and the breadcrumb clicks in onClick go back up, with currentSpace holding the
 * depth and firstInfo/secondInfo the breadcrumb items. The upload button returns the chosen folder
 * and its path to the caller through setResult and then closes.
 */
package com.huawei.netopen.storage.local;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.entity.OntFileItem;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.DismissDialog;
import com.huawei.netopen.common.utils.ThreadUtils;
import com.huawei.netopen.common.view.AppBasicDialog;
import com.huawei.netopen.sc.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewFileActivity extends UIActivity
    implements View.OnClickListener, AdapterView.OnItemClickListener,
    BaseHandler.BaseHandlerCallBack {

  /**
   * Log tag used by onClick when a cached root listing is reused.
   */
  private static final String TAG = "BaseChooseFolderActivity";

  private View top;

  private TextView creatFolder;

  private ImageView topImg;

  private TextView topTxt;

  private TextView newFileUpload;

  private TextView currentContentTxt;

  private LinearLayout nameLine;

  private TextView contentFirst;

  private TextView contentSecond;

  private TextView contentThird;

  private ImageView contentImgFirst;

  private ImageView contentImgSecond;

  /**
   * Rows currently displayed; onItemClick indexes this list by the tapped position, so it must
   * match what the adapter shows.
   */
  private List<OntFileItem> mlist;

  private List<OntFileItem> intentLsit;

  private ListView mlistView;

  private MyAdapter mAdapter;

  private AppBasicDialog.Builder mdialog;

  private BaseHandler<BaseHandler.BaseHandlerCallBack> mhandler;

  public static final int REQUSET = 1;

  /**
   * Index of the last tapped or checked row, or -1 for none; reset to -1 when returning to the
   * root.
   */
  private int location = -1;

  private String titleNama = null;

  /**
   * Cached listings keyed by a breadcrumb label; onClick checks this before reloading a level.
   */
  private Map<String, List<OntFileItem>> lastListItem = new HashMap<String, List<OntFileItem>>();

  /**
   * Counts successful descents in onItemClick; unlike currentSpace it is never decreased by
   * breadcrumb clicks.
   */
  private int currentNum = 0;

  /**
   * Current depth: 0 is the root, 1 and 2 are folder levels. Set from the incoming path size,
   * raised by onItemClick and lowered by breadcrumb clicks.
   */
  private int currentSpace = 0;

  private List<String> folderIdlist = null;

  private List<OntFileItem> linePathList = new ArrayList<OntFileItem>();

  /**
   * Last row tapped in the list; the upload button returns it as the selected folder.
   */
  private OntFileItem tappedItem = null;

  /**
   * Gates onItemClick so taps are handled only while this is true.
   */
  private boolean responseFlag = true;

  private OntFileItem curinfo;

  private OntFileItem firstInfo;

  private OntFileItem secondInfo;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.new_file);
    initView();
    nameLine = (LinearLayout) findViewById(R.id.current_content);
    intentLsit = new ArrayList<OntFileItem>();
    lastListItem = new HashMap<String, List<OntFileItem>>();
    mhandler = new BaseHandler<BaseHandler.BaseHandlerCallBack>(NewFileActivity.this);
    // Must run before the breadcrumb setup below, because getData fills linePathList and
    // currentSpace from the intent.
    curinfo = getData();
    // getData can replace the initial empty list with null when the bundle has no "linePathList",
    // so both cases fall back to the root label.
    if (linePathList == null || linePathList.isEmpty()) {
      newFileUpload.setText(getString(R.string.select_ok) + getString(R.string.family_ecloud));
    } else {
      newFileUpload.setText(getString(R.string.select_ok) + linePathList.get(linePathList.size() - 1)
          .getInfo());
    }
    // Only incoming paths of length 1 or 2 are drawn; for example a path [A] shows one breadcrumb
    // "A", and any other size leaves all breadcrumbs hidden.
    if (1 == currentSpace) {
      contentFirst.setVisibility(View.VISIBLE);
      contentImgFirst.setVisibility(View.VISIBLE);
      contentFirst.setText(linePathList.get(0)
          .getInfo());
      firstInfo = linePathList.get(0);
    }
    if (2 == currentSpace) {
      contentFirst.setVisibility(View.VISIBLE);
      contentImgFirst.setVisibility(View.VISIBLE);
      contentSecond.setVisibility(View.VISIBLE);
      contentImgSecond.setVisibility(View.VISIBLE);
      contentFirst.setText(linePathList.get(0)
          .getInfo());
      contentSecond.setText(linePathList.get(1)
          .getInfo());
      firstInfo = linePathList.get(0);
      secondInfo = linePathList.get(1);
    }
    if (titleNama != null) {
      topTxt.setText(titleNama);
    }
    mlistView = (ListView) findViewById(R.id.new_file_list);
    mlistView.setOnItemClickListener(this);
  }

  private void initView() {
    top = findViewById(R.id.new_file_default_includ);
    topImg = (ImageView) top.findViewById(R.id.topdefault_leftbutton);
    topImg.setOnClickListener(this);
    topTxt = (TextView) top.findViewById(R.id.topdefault_centertitle);
    topTxt.setText(R.string.select_upload_space);
    creatFolder = (TextView) findViewById(R.id.new_file_creat_folder);
    creatFolder.setOnClickListener(this);
    newFileUpload = (TextView) findViewById(R.id.new_file_upload);
    newFileUpload.setOnClickListener(this);
    currentContentTxt = (TextView) findViewById(R.id.current_content_txt);
    currentContentTxt.setOnClickListener(this);
    contentFirst = (TextView) findViewById(R.id.current_content_1);
    contentFirst.setText("");
    contentFirst.setOnClickListener(this);
    contentSecond = (TextView) findViewById(R.id.current_content_2);
    contentSecond.setText("");
    contentSecond.setOnClickListener(this);
    contentThird = (TextView) findViewById(R.id.current_content_3);
    contentThird.setText("");
    contentThird.setOnClickListener(this);
    contentImgFirst = (ImageView) findViewById(R.id.current_img_1);
    contentImgSecond = (ImageView) findViewById(R.id.current_img_2);
  }

  /**
   * Reads "titleName", then the "info" bundle's "linePathList", "title" and optional
   * "folderIdList". It returns the "title" item, which becomes the folder a new folder would be
   * created in, or null when there is no bundle.
   */
  public OntFileItem getData() {
    Intent intent = getIntent();
    Bundle bundle = intent.getBundleExtra("info");
    titleNama = intent.getStringExtra("titleName");
    if (bundle == null) {
      return null;
    } else {
      // The cast assumes the caller stored an ArrayList of OntFileItem under this key.
      linePathList = (ArrayList<OntFileItem>) bundle.getSerializable("linePathList");
      if (linePathList == null) {
        Logger.error("new file", " intent linpathlist is null");
      } else {
        Logger.error("newfile", "intent linpathlist size = " + linePathList.size());
        // The starting depth equals the number of path entries received; a null list leaves it at
        // 0.
        this.currentSpace = linePathList.size();
      }
      Logger.error("new file activity", "size = " + this.currentSpace);
      OntFileItem title = (OntFileItem) bundle.getSerializable("title");
      if (bundle.containsKey("folderIdList")) {
        folderIdlist = bundle.getStringArrayList("folderIdList");
        if (folderIdlist != null) {
          Logger.error("folderIdlist", "folderIdlist is not null or empty.");
        }
      }
      return title;
    }

  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.topdefault_leftbutton:
        finish();
        break;
      case R.id.new_file_creat_folder:
        if (curinfo == null) {
          confirm(null);
        } else {
          // Creates inside the folder reached last, or at the root when nothing has been entered
          // yet.
          confirm(Long.valueOf(curinfo.getFolderId()));
        }
        break;
      case R.id.new_file_upload:

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // At the root with nothing tapped, the result carries an explicit null; the depth branches
        // below overwrite this key.
        if (-1 == location) {
          bundle.putSerializable("selectFolder", null);
        }
        OntFileItem info = tappedItem;
        // At depth 1 the tapped item replaces firstInfo. At depth 2 the path returned is
        // [firstInfo, tapped item]. For example, after entering A then B and tapping B's child C,
        // "nameList" is [A, C] and "selectFolder" is C.
        if (1 == currentSpace) {
          firstInfo = info;
          intentLsit.add(firstInfo);
          bundle.putParcelable("selectFolder", firstInfo);
        }
        if (2 == currentSpace) {
          secondInfo = info;
          intentLsit.add(firstInfo);
          intentLsit.add(secondInfo);
          bundle.putParcelable("selectFolder", secondInfo);
        }
        intent.putExtra("nameList", (Serializable) intentLsit);
        intent.putExtra("ok", bundle);
        setResult(RESULT_OK, intent);
        finish();
        break;
      case R.id.current_content_txt:
        // Returns to the root: depth and selection are cleared, and both folder breadcrumbs are
        // hidden.
        this.currentSpace = 0;
        this.location = -1;
        newFileUpload.setText(getString(R.string.select_ok) + getString(R.string.family_ecloud));
        contentFirst.setVisibility(View.GONE);
        contentImgFirst.setVisibility(View.GONE);
        contentSecond.setVisibility(View.GONE);
        contentImgSecond.setVisibility(View.GONE);
        // The root cache entry is keyed by the root label string; a missing or empty entry
        // triggers a reload with a null folder id.
        mlist = lastListItem.get(this.getResources()
            .getString(R.string.family_ecloud));
        if (mlist == null || mlist.isEmpty()) {
          getDataFromTYY(null);
        } else {
          mAdapter.setItemList(mlist);
          Logger.debug(TAG, "mlist is not null");
          mAdapter.notifyDataSetChanged();
        }
        break;
      case R.id.current_content_1:
        // Steps back to depth 1 by hiding the second breadcrumb. The cache is keyed by the first
        // breadcrumb's displayed text, and a miss reloads that folder by firstInfo's id.
        this.currentSpace = 1;
        contentSecond.setVisibility(View.GONE);
        contentImgSecond.setVisibility(View.GONE);
        String name = contentFirst.getText()
            .toString();
        mlist = lastListItem.get(name);
        if (mlist != null) {
          mAdapter.setItemList(mlist);
          mAdapter.notifyDataSetChanged();
        } else {
          getDataFromTYY(Long.valueOf(firstInfo.getFolderId()));
        }
        break;
      case R.id.current_content_2:
        // Only the depth is set here; the list and breadcrumbs are left as they are.
        this.currentSpace = 2;
        break;

    }
  }

  /**
   * Refuses at depth 2 or deeper with a toast, so new folders can only be created at the root or
   * at depth 1.
   */
  public void confirm(final Long id) {
    if (this.currentSpace >= 2) {
      Toast.makeText(NewFileActivity.this, R.string.cannot_create_file, Toast.LENGTH_SHORT)
          .show();
      return;
    } else {
      mdialog = new AppBasicDialog.Builder(this, true);
      mdialog.setTitle(R.string.new_folder);
      mdialog.setMessage(R.string.input_new_folder);
      mdialog.setPositiveButton(getResources().getString(R.string.topRightConfirm),
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
              mdialog.getEditValue();
            }
          });
      DismissDialog dismissListener = new DismissDialog();
      mdialog.setNegativeButton(getResources().getString(R.string.cancel), dismissListener);
      mdialog.create().show();
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    Logger.debug("every item is carry out", "");
    if (responseFlag) {
      nameLine.setVisibility(View.VISIBLE);
      // Every handled tap records the row and its position, so the upload button can return it
      // even when the row is not entered.
      OntFileItem info = mlist.get(position);
      tappedItem = info;
      this.location = position;
      // Only folder rows, those with a folder id, go one level deeper, and no deeper than depth 2;
      // other rows, and folder rows at depth 2, just record the selection.
      if (info.getFolderId() != null && currentSpace < 2) {
        this.currentNum++;
        this.currentSpace++;
        this.curinfo = info;
        // Always true after the increment above, so the root label is shown once any folder has
        // been entered.
        if (0 != currentNum) {
          nameLine.setVisibility(View.VISIBLE);
          currentContentTxt.setText(R.string.family_ecloud);
        }
        // On the first descent the tapped folder becomes breadcrumb 1 and the upload button reads
        // select_ok followed by its name.
        if (1 == currentSpace) {
          contentFirst.setVisibility(View.VISIBLE);
          contentImgFirst.setVisibility(View.VISIBLE);
          contentFirst.setText(info.getInfo());
          firstInfo = info;
          newFileUpload.setText("");
          newFileUpload.setText(getString(R.string.select_ok) + info.getInfo());
        }
        // On the second descent only breadcrumb 2 gets the new name; breadcrumb 1 keeps the folder
        // chosen at depth 1.
        if (2 == currentSpace) {
          contentFirst.setVisibility(View.VISIBLE);
          contentImgFirst.setVisibility(View.VISIBLE);
          contentSecond.setVisibility(View.VISIBLE);
          contentImgSecond.setVisibility(View.VISIBLE);
          contentSecond.setText(info.getInfo());
          newFileUpload.setText("");
          newFileUpload.setText(getString(R.string.select_ok) + info.getInfo());
        }
        if (responseFlag) {
          getDataFromTYY(Long.valueOf(info.getFolderId()));
        } else {
          Logger.debug("in process of request", "");
        }
      }
    }

  }

  /**
   * Binds OntFileItem rows to list_item_ont_switch views with an icon, a name and a hidden radio
   * button, tracking checked rows by position.
   */
  public class MyAdapter extends BaseAdapter {

    private Context context;

    private List<OntFileItem> itemList;

    /**
     * Checked state per row, keyed by the row position as a string; at most one entry is true
     * after a radio click.
     */
    Map<String, Boolean> states = new HashMap<String, Boolean>();

    public MyAdapter(Context context, List<OntFileItem> itemList) {
      super();
      this.context = context;
      this.itemList = itemList;
    }

    public List<OntFileItem> getItemList() {
      return itemList;
    }

    public void setItemList(List<OntFileItem> itemList) {
      this.itemList = itemList;
    }

    @Override
    public int getCount() {
      return this.itemList.size();
    }

    @Override
    public Object getItem(int position) {
      return this.itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
      // Row ids are just positions, so they change when the list is replaced.
      return position;
    }

    class ViewHolder {

      TextView itemName;

      RadioButton rdBtn;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      // The holder caches only the name view; the icon and radio are looked up on every bind
      // because recycled views reach here too.
      ViewHolder holder = null;
      OntFileItem itemInfo = itemList.get(position);
      if (convertView == null) {
        convertView = LayoutInflater.from(context)
            .inflate(R.layout.list_item_ont_switch, null);
        holder = new ViewHolder();
        holder.itemName = (TextView) convertView.findViewById(R.id.ont_name);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }
      ImageView img = (ImageView) convertView.findViewById(R.id.switch_img);
      img.setBackgroundResource(itemInfo.getImgId());
      img.setVisibility(View.VISIBLE);
      final RadioButton radio = (RadioButton) convertView.findViewById(R.id.ont_selected);
      holder.rdBtn = radio;
      holder.rdBtn.setVisibility(View.GONE);
      // A row whose select value is "on" is marked checked in states and stays checked until a
      // radio click clears all entries.
      if ("on".equals(itemList.get(position)
          .getSelect())) {
        states.put(String.valueOf(position), true);
      }
      holder.itemName.setText(itemList.get(position)
          .getInfo());

      holder.rdBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

          // Clears every stored state, then stores the clicked row's own state, keeping a single
          // checked row before the redraw.
          for (String key : states.keySet()) {
            states.put(key, false);
          }
          states.put(String.valueOf(position), radio.isChecked());
          notifyDataSetChanged();

        }
      });
      boolean res = false;
      // A missing or false entry is stored as false so the clearing loop above will also cover it
      // later.
      if (states.get(String.valueOf(position)) == null || states.get(String.valueOf(position))
          == false) {
        res = false;
        states.put(String.valueOf(position), false);

      } else {
        res = true;
        // A checked row writes its position back into the activity's location field while it is
        // drawn.
        location = position;
      }
      holder.rdBtn.setChecked(res);
      return convertView;
    }

  }

  /**
   * Returns a new empty list on each call.
   */
  public List<OntFileItem> qurie() {
    return new ArrayList<OntFileItem>();

  }

  private void getDataFromTYY(final Long id) {
    ThreadUtils.execute(new Runnable() {
      @Override
      public void run() {
      }
    });

  }

  @Override
  public void callBack(Message msg) {
    switch (msg.what) {
    }
  }

}
