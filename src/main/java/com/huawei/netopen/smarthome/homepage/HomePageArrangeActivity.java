/*
 * Lets the user reorder and toggle home page cards, then hands the result back to the screen that
 * launched it. initData splits the incoming widgetsData list: the card named MIAN_FAMILY_NETWORK
 * is kept aside, and the order and enabled flags of the other cards are recorded. onCreate passes
 * the remaining cards to a drag list adapter. Leaving through the top left button or the back key
 * runs isOrderChanged. Only when it reports a change is RESULT_OK set, with the family card first
 * and the adapter's current order after it.
 */
package com.huawei.netopen.smarthome.homepage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.adapter.DragListAdapter;
import com.huawei.netopen.mobile.sdk.plugin.model.app.CardWidgest;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.view.DragListView;
import com.huawei.netopen.sc.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 首页卡片排序<br>
 */
public class HomePageArrangeActivity extends UIActivity {

	public static final List<String> GROUP_KEY = new ArrayList<String>();

	private View topDefault;

	private TextView topCenterTitle;

	// 左上角的按钮
	private ImageView topLeftBtn;

	/**
	 * Cards shown in the drag list; this same list instance is handed to the adapter in onCreate.
	 */
	private List<CardWidgest> cardWidgestList = null;
	
	/**
	 * Holds the same card references as loaded, so it keeps the original order while enabled
	 * changes made on those cards show up in it too.
	 */
	private List<CardWidgest> tempCardWidgestList = null;
	/**
	 * Enabled flags copied as plain booleans at load, indexed in the original order, so toggles
	 * stay detectable after the cards change.
	 */
	private List<Boolean> enableList = null;
	/**
	 * The family network card, kept out of sorting; null when the input has none.
	 */
	private CardWidgest tmpCardWidgest;

	private DragListAdapter adapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homepage_arrange_activity);
		// initData must run before the adapter is built, because the adapter receives
		// cardWidgestList.
		initData();
		DragListView dragListView = (DragListView) findViewById(R.id.drag_list);
		adapter = new DragListAdapter(this, cardWidgestList);
		dragListView.setAdapter(adapter);
		topDefault = findViewById(R.id.top_homepage_arrange);
		topCenterTitle = (TextView) topDefault
				.findViewById(R.id.topdefault_centertitle);
		topCenterTitle.setText(R.string.card_maneger);
		topLeftBtn = (ImageView) topDefault
				.findViewById(R.id.topdefault_leftbutton);
		topLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no change, no result is set, so the caller gets the default canceled
				// result.
				if (isOrderChanged()) {
					Intent intent = new Intent();
					List<CardWidgest> returnList = new ArrayList<CardWidgest>();
					if (tmpCardWidgest != null) {
						returnList.add(tmpCardWidgest);
					}
					returnList.addAll(adapter.getList());
					intent.putExtra("widgetsData",
							(Serializable) returnList);
					setResult(RESULT_OK, intent);
				}
				finish();
			}
		});
	}
	

	/**
	 * 初始化数据
	 */
	public void initData() {
		Intent intent = getIntent();
		if (cardWidgestList == null) {
			cardWidgestList = new ArrayList<CardWidgest>();
		}
		if (intent.hasExtra("widgetsData")) {
			ArrayList<CardWidgest> tempList = (ArrayList<CardWidgest>) intent
					.getSerializableExtra("widgetsData");
			if (tempList != null) {
				Iterator<CardWidgest> iterator = tempList.iterator();
				// 家庭网络卡片不参与排序，单独保存
				while (iterator.hasNext()) {
					CardWidgest tmpWidgest = iterator.next();
					if (!StringUtils.isEmpty(tmpWidgest.getName())) {
						if ("MIAN_FAMILY_NETWORK".equals(tmpWidgest.getName())) {
							tmpCardWidgest = tmpWidgest;
							tempList.remove(tmpWidgest);
							// The break right after the removal ends the loop, so only the first
							// matching card is set aside.
							break;
						}
						
					}
				}
				cardWidgestList.addAll(tempList);
				if (tempCardWidgestList == null) {
					tempCardWidgestList = new ArrayList<CardWidgest>();
				} else {
					tempCardWidgestList.clear();
				}
				tempCardWidgestList.addAll(tempList);
				
				
				if (enableList == null) {
					enableList = new ArrayList<Boolean>();
				} else {
					enableList.clear();
				}
				
				iterator = tempCardWidgestList.iterator();
				while (iterator.hasNext()) {
					CardWidgest bean = iterator.next();
					enableList.add(bean.isEnabled());
				}
				
				
			}
		}

	}

	/**
	 * 监听回退按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isConsumed = false;
		// Only the first event of a held back key is handled here; repeats and other keys go to
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// 监听到返回时监听出参给首页
			if (isOrderChanged()) {
				Intent intent = new Intent();
				List<CardWidgest> returnList = new ArrayList<CardWidgest>();
				if (tmpCardWidgest != null) {
					returnList.add(tmpCardWidgest);
				}
				returnList.addAll(adapter.getList());
				intent.putExtra("widgetsData",
						(Serializable) returnList);
				setResult(Activity.RESULT_OK, intent);
			}
			finish();
			isConsumed = true;
		} else {
			isConsumed = super.onKeyDown(keyCode, event);
		}

		return isConsumed;
	}

	/**
	 * 判断卡片顺序或启用状态是否有变化
	 */
	private boolean isOrderChanged() {
		boolean isChange = false;
		// If any list is missing or empty, nothing can be compared, so the state counts as
		// unchanged.
		if (tempCardWidgestList == null || tempCardWidgestList.isEmpty()
				|| adapter == null || adapter.getList() == null
				|| adapter.getList().isEmpty() || enableList == null
				|| enableList.isEmpty()) {
			return isChange;
		}
		
		for (int i = 0; i < cardWidgestList.size(); i++) {
			CardWidgest tempCardWidgest = tempCardWidgestList.get(i);
			CardWidgest currentCardWidgest = adapter.getList().get(i);
			if (tempCardWidgest == null || currentCardWidgest == null) {
				continue;
			}
			// For example, a card enabled at load (recorded true) and now disabled gives false ^
			// true = true, which is a change even though every position still holds equal cards.
			if (!tempCardWidgest.equals(currentCardWidgest)
					|| tempCardWidgest.isEnabled() ^ enableList.get(i)) {
				isChange = true;
				break;
			}
		}
		
		return isChange;
	}
}
