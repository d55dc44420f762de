/*
 * Lists the gateways passed in the launching intent as a single-choice list and, on confirmation,
 * stores the chosen row's MAC as the current gateway. onCreate reads the stored MAC first, then
 * parses the intent's JSON array into listItems and marks the matching row. The adapter turns that
 * mark into its states map and records the checked index in location. position keeps the stored
 * row's index, and the confirm button compares the two to choose between a no-change toast and the
 * confirmation dialog. callBack can rebuild the list from a JSONArray carried in a message.
 */
package com.huawei.netopen.ont.networkvisitor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.view.AppBasicDialog;
import com.huawei.netopen.sc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class SwitchONTActivity extends UIActivity implements View.OnClickListener, BaseHandler.BaseHandlerCallBack {
	private final static String TAG = SwitchONTActivity.class.getName();
	private View topDefaultInclud;
	private ImageView topleftButton, toprightButton;
	private TextView topcenterTitle;
	private List<Map<String, String>> listItems;
	private ListView lvOnt;
	private SwitchOntAdapter sontAdapter;

	private Button confirmSwitch;
	private String mac;
	/**
	 * location is the index of the row last bound as checked, or of the stored row when the adapter
	 * is set up; it stays -1 if neither exists.
	 */
	private int location = -1;
	/**
	 * Index in listItems of the row whose MAC equals the stored one; it stays -1 if no row
	 * matches. With no match and nothing selected, location is also -1, so confirming only shows
	 * the not_switch toast.
	 */
	private int position = -1;
	/**
	 * Counts the rows kept over every getListData call; callBack closes the screen when it is 1 or
	 * less.
	 */
	private int account = 0;

	private AppBasicDialog.Builder dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ont_switch);

		topDefaultInclud = findViewById(R.id.ont_switch_default_includ);
		topleftButton = (ImageView) topDefaultInclud.findViewById(R.id.topdefault_leftbutton);
		toprightButton = (ImageView) topDefaultInclud.findViewById(R.id.topdefault_rightbutton);
		topcenterTitle = (TextView) topDefaultInclud.findViewById(R.id.topdefault_centertitle);

		topcenterTitle.setText(R.string.switch_ont);
		toprightButton.setVisibility(View.GONE);

		topleftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SwitchONTActivity.this.finish();
			}
		});

		confirmSwitch = (Button) findViewById(R.id.switch_confirm);
		confirmSwitch.setOnClickListener(this);
		lvOnt = (ListView) findViewById(R.id.list_ont);

		// Must run before loadOntlist, because getListData compares each row's MAC with the mac
		// field set here.
		getMacDataFromSF();
		loadOntlist();
	}

	private String getDataFromIntent() {
		return getIntent().getExtras().getString("ontlist");
	}

	private void init() {
		sontAdapter = new SwitchOntAdapter(SwitchONTActivity.this, listItems);
		lvOnt.setAdapter(sontAdapter);
	}

	private void loadOntlist() {
		try {
			JSONArray json = new JSONArray(getDataFromIntent());
			getListData(json);
		}
		catch (JSONException e) {
			Logger.error(TAG, "", e);
		}
		// init runs after the try, so a JSON error inside getListData still builds the adapter
		// from the rows added before the error.
		init();
	}
	
	private void getListData(JSONArray mJsonArray){
		Logger.debug("getListData", "enter");
		listItems = new ArrayList<Map<String, String>>();
		try {
			for (int i = 0; i < mJsonArray.length(); i++) {
				// 名称和MAC同时为空的网关不显示
				if(!(mJsonArray.getJSONObject(i).getString("ontName").equals("") && mJsonArray.getJSONObject(i).getString("mac").equals(""))){
					account++;
					String title = mJsonArray.getJSONObject(i).getString("ontName");
					// The literal text "null" also counts as a missing name, e.g. {ontName:"null",
					// mac:"AA"} is listed as Huawei_ONT. A row with an empty name but a MAC passes
					// the filter above.
					if("null".equals(title) || "".equals(title)){
						title= "Huawei_ONT";
					}
					String mac = mJsonArray.getJSONObject(i).getString("mac");
					Map<String, String> map = new HashMap<String, String>();
					map.put("title", title);
					map.put("mac", mac);
					if(this.mac.equals(mac)){
						map.put("check", "on");
						// Set before the add, so size() is the index this map is about to take; if
						// two rows match, the later one wins.
						position = listItems.size();
					}
					else{
						map.put("check", "off");
					}
				listItems.add(map);
				}	
			}
			
		}
		catch (JSONException e) {
			Logger.error(TAG, "", e);
		}
	
	}

	private String getMacDataFromSF() {
		mac = BaseSharedPreferences.getString("mac");
		return mac;
	}

	public class SwitchOntAdapter extends BaseAdapter {
		private Context context;
		private List<Map<String, String>> userList;
		/**
		 * Checked flag per row, keyed by the row index as a string. A radio click sets every entry
		 * to false and then sets only the clicked row.
		 */
		Map<String, Boolean> states = new HashMap<String, Boolean>();
		public SwitchOntAdapter(Context context, List<Map<String, String>> userList) {
			this.context = context;
			this.userList = userList;
			// Moves each "on" mark into states and resets the row to "off", so the mark seeds the
			// selection only once. location ends at the last marked index.
			for (int i = 0; i < userList.size(); i++) {
				if ("on".equals(userList.get(i).get("check"))) {
					states.put(String.valueOf(i), true);
					location = i;
					userList.get(i).put("check", "off");
				}
			}
		}

		@Override
		public int getCount() {
			return userList.size();
		}

		@Override
		public Object getItem(int position) {
			return userList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final RadioButton radio;
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.list_item_ont_switch, null);
				viewHolder = new ViewHolder();
				viewHolder.userName = (TextView) convertView.findViewById(R.id.ont_name);
				convertView.setTag(viewHolder);
			}
			else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Looked up on every bind rather than stored once, and this final local is what the
			// click listener reads.
			radio = (RadioButton) convertView.findViewById(R.id.ont_selected);
			viewHolder.rdBtn = radio;
			// 初始选中项只生效一次
			if ("on".equals(userList.get(position).get("check"))) {
				states.put(String.valueOf(position), true);
				userList.get(position).remove("check");
				userList.get(position).put("check", "off");
			}

			viewHolder.userName.setText(userList.get(position).get("title"));
			final int item = position;
			// 单选：点击时清除其他项的选中状态
			viewHolder.rdBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Example: rows 0 to 2 with row 1 stored. Tapping row 2 leaves {0:false,
					// 1:false, 2:true}, and notifyDataSetChanged rebinds the rows so getView sets
					// location to 2.
					for (String key : states.keySet()) {
						states.put(key, false);
					}
					// Read after the tap has already checked the button, so this is normally true.
					states.put(String.valueOf(item), radio.isChecked());
					notifyDataSetChanged();

				}
			});
			boolean res = false;
			// A missing entry is stored as false so that every bound row has a key the next click
			// can clear. Only a true entry checks the radio and moves location.
			if (states.get(String.valueOf(position)) == null || states.get(String.valueOf(position)) == false) {
				res = false;
				states.put(String.valueOf(position), false);
			}
			else {
				res = true;
				location = position;
			}
			viewHolder.rdBtn.setChecked(res);

			return convertView;
		}

		class ViewHolder {
			TextView userName;
			RadioButton rdBtn;
		}
	}

	/**
	 * The parameter shadows the location field and is captured as final, so the dialog acts on the
	 * row chosen when it was opened.
	 */
	public void confirmSwitchONT(final int location) {
		dialog = new AppBasicDialog.Builder(this,Boolean.valueOf(false));
		dialog.setTitle(getResources().getString(R.string.notice));
		dialog.setMessage(R.string.confirm_switch);
		dialog.setPositiveButton(getString(R.string.dialog_OK),
				new DialogInterface.OnClickListener() {
			               @Override
		     		public void onClick(DialogInterface dialog, int which) {
			                dialog.dismiss();
			                
			                switchONT(location);
			                Toast.makeText(SwitchONTActivity.this, getResources().getString(R.string.switch_success), Toast.LENGTH_LONG).show();
			                Intent intent = new Intent();
							// Result code 1 with an empty intent reports a completed switch.
							// Cancel only dismisses and leaves the stored MAC unchanged.
							setResult(1,intent);
							SwitchONTActivity.this.finish();
		            }
		            });
		android.content.DialogInterface.OnClickListener cancleListener = new NegativeButtonOnClickListener();
		dialog.setNegativeButton(getResources().getString(R.string.dialog_Cancle), cancleListener);
		dialog.create().show();
	}

	private void switchONT(int position) {
		// Only persists the row's MAC under the "mac" key, which getMacDataFromSF reads.
		BaseSharedPreferences.setString("mac", listItems.get(position).get("mac"));
	}

	private static class NegativeButtonOnClickListener implements android.content.DialogInterface.OnClickListener {
	
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.switch_confirm:
				// Equal indices mean the selection is still the stored gateway, or that nothing is
				// selected and no row matched (both -1).
				if(position == location){
					Toast.makeText(SwitchONTActivity.this, getString(R.string.not_switch),
							Toast.LENGTH_SHORT).show();
				}else{
					Logger.debug("confirmSwitchONT", "enter---------->>>>>>");
					confirmSwitchONT(location);
				}
				break;

			default:
				break;
		}

	}

	@Override
	public void callBack(Message msg) {
		// When account is 1 or less there is nothing to switch to, so the screen closes. Otherwise
		// msg.obj must be a JSONArray, whose rows replace listItems, add to account, and get a new
		// adapter.
		if (1 == msg.what) {
			if(account<=1){
				Toast.makeText(SwitchONTActivity.this, getString(R.string.switch_no_ont),
						Toast.LENGTH_SHORT).show();
				finish();
			}else{
				Logger.debug("---MyHandler---", "--enter---Handler--");
				JSONArray mJsonArray = (JSONArray) msg.obj;
				getListData(mJsonArray);
				init();
			}
		}
	}
	
	
}
