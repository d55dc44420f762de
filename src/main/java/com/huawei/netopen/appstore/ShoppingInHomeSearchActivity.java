/*
 * Search screen with a title bar whose back button closes the activity and whose right button is
 * hidden. The search box always shows a magnifier icon on the left, and a clear icon on the right
 * only while it holds text. A text watcher swaps the drawables when the box changes between empty
 * and non-empty. A touch listener empties the box when a finger is lifted inside the rightmost 38
 * pixels while text is present.
 */
package com.huawei.netopen.appstore;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.sc.R;

public class ShoppingInHomeSearchActivity extends UIActivity {

	private View topdefaultInclud;

	private ImageView topleftButton;

	private ImageView toprightButton;

	private TextView topcenterTitle;// 顶部栏居中的View

	private Drawable searchDefaultIcon;

	private Drawable searchClearIcon;

	private EditText searchEdittext;

	private TextWatcher sEditTextchanged = new TextWatcher() {

		// Mirrors which icon set is shown; it starts true to match the magnifier-only setup in
		// onCreate, so drawables are reset only on empty/non-empty transitions, not on every
		// keystroke.
		private boolean isnull = true;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (TextUtils.isEmpty(s)) {
				// Typing a first character sets both icons; deleting the last one returns to the
				// magnifier alone.
				if (!isnull) {
					searchEdittext.setCompoundDrawablesWithIntrinsicBounds(
							searchDefaultIcon, null, null, null);
					isnull = true;
				}
			} else {
				if (isnull) {
					searchEdittext.setCompoundDrawablesWithIntrinsicBounds(
							searchDefaultIcon, null, searchClearIcon, null);
					isnull = false;
				}
			}

		}
	};

	private View.OnTouchListener sEditOntouched = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (MotionEvent.ACTION_UP == event.getAction()) {
				// Only ACTION_UP is handled, so a press that starts on the icon but lifts
				// elsewhere does not clear.
				int curX = (int) event.getX();
				// 获取EditText控件，右边图标是第3个。
				// 减38 是要根据实际xml文件中查看padding值。

				if (curX > v.getWidth() - 38) {
					// Clear
					if (!TextUtils.isEmpty(searchEdittext.getText())) {

						// Emptying the text also fires afterTextChanged, which removes the clear
						// icon.
						searchEdittext.setText("");

						// Passing the event on while input type is TYPE_NULL lets the EditText
						// process the touch without opening the soft keyboard; restoring
						// afterwards keeps normal typing.
						int cacheInputType = searchEdittext.getInputType();// backup
																			// the
																			// input
																			// type
						searchEdittext.setInputType(InputType.TYPE_NULL); // disable
																			// soft
																			// input
						searchEdittext.onTouchEvent(event); // call native
															// handler
						searchEdittext.setInputType(cacheInputType); // restore
																		// input
																		// type
						return true; // consume touch event
					}
				}
			}
			// Taps elsewhere, or on the icon area of an empty box, fall through to the EditText's
			// own handling.
			return false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopping_inhome_search);

		topdefaultInclud = findViewById(R.id.topdefault_includ);
		topleftButton = (ImageView) topdefaultInclud
				.findViewById(R.id.topdefault_leftbutton);
		toprightButton = (ImageView) topdefaultInclud
				.findViewById(R.id.topdefault_rightbutton);
		topcenterTitle = (TextView) topdefaultInclud
				.findViewById(R.id.topdefault_centertitle);
		topcenterTitle.setText(R.string.SearchText);
		// 隐藏右侧按钮
		toprightButton.setVisibility(View.GONE);
		// 搜索框的事件处理
		Resources res = getResources();
		// Both drawables are loaded once here and reused by the watcher, which only swaps
		// references.
		searchDefaultIcon = res.getDrawable(R.drawable.icon_search);
		searchClearIcon = res.getDrawable(R.drawable.imgbuttonclear);
		searchEdittext = (EditText) findViewById(R.id.search_edittext);
		// 一开始设置输入框的显示搜素放大镜
		searchEdittext.setCompoundDrawablesWithIntrinsicBounds(
				searchDefaultIcon, null, null, null);
		// Registered after the initial icons are set, so the watcher's isnull flag starts in
		// agreement with the view.
		searchEdittext.addTextChangedListener(sEditTextchanged);
		searchEdittext.setOnTouchListener(sEditOntouched);
		topleftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

}
