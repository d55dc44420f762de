/*
 * Shows a message center with three tabs (family chat, alarm and event messages), reading each
 * tab's messages from the local TB_MESSAGE SQLite table in pages of 10, newest msgId first, and
 * lets the user send chat text to a REST endpoint. onCreateView builds the views, registers a
 * broadcast receiver, loads the cached family member list and the first page, and then polls every
 * 500 ms until SocketIoContext has a socket callback, which it observes. Each observer update
 * becomes an UPDATAMSG handler message, and callBack then pulls the changed row from the database
 * into the adapter if it belongs to the visible tab. Pull-to-refresh asks MessageDao to sync older
 * messages, and a REQUESTMSGSUCCESS message then loads the next local page. Shared state:
 * tagPostion names the current tab, pageIndex the page reached and isOver whether paging has run
 * out; a tab switch resets the last two.
 */
package com.huawei.netopen.main.fragment;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.activity.BaseHandler.BaseHandlerCallBack;
import com.huawei.netopen.common.adapter.MessageChatAdapter;
import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.dao.MessageDao;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.db.DatabaseManager;
import com.huawei.netopen.common.db.DbUtils;
import com.huawei.netopen.common.entity.AccountInfo;
import com.huawei.netopen.common.entity.MessageModel;
import com.huawei.netopen.common.http.HttpClient;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.utils.FileUtil;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.SecurityUtils;
import com.huawei.netopen.common.utils.StreamTool;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.view.XListView;
import com.huawei.netopen.common.view.XListView.IXListViewListener;
import com.huawei.netopen.common.websocket.SocketIOClientCallBack;
import com.huawei.netopen.common.websocket.SocketIoContext;
import com.huawei.netopen.login.SmartBindingActivity;
import com.huawei.netopen.message.MessageSearchActivity;
import com.huawei.netopen.ont.onlinedevice.BadgeView;
import com.huawei.netopen.sc.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息中心
 */
public class MessageCenterFragment extends Fragment
		implements OnClickListener, OnTouchListener, OnKeyListener, IXListViewListener, OnScrollListener,
		TextWatcher, Observer, BaseHandlerCallBack {

	/**
	 * Used both as the log tag and as the Volley request tag, so onPause can cancel every request
	 * this fragment queued with cancelAll(TAG).
	 */
	private final String TAG = MessageCenterFragment.class.getName();

	private XListView mXListView;

	private MessageChatAdapter mcAdapter;

	private InputMethodManager mgr;

	private Button btnSend;
	private Button btnSay;
	private EditText etSendmessage;

	private ImageView topDefaultLeftBtn;
	private TextView topDefaultTitle;
	private LinearLayout faceRoot;
	/**
	 * True while the face panel (faceRoot) is shown; the img_voip click toggles it, and a touch on
	 * the input, the back key and hideKeyBord clear it.
	 */
	private boolean isFaceShow;

	private ImageView topDefaultRightImg;

	private RequestQueue mRequestQueue;

	private ProgressBar topPro;

	private RelativeLayout rlBottom;
	private LinearLayout messageUnloginPage;
	private TextView btnLogin;

	/**
	 * Both are read from shared preferences in initData; familyID goes into the placeholder chat
	 * row and into outgoing chat models, and accountId becomes the sender of outgoing chat.
	 */
	private String accountId, familyID;

	/**
	 * Query direction codes; of these, only QUERY_DOWN is passed on here, to
	 * MessageDao.syncMessage in onRefresh.
	 */
	public static final int QUERY_UP = 0;
	public static final int QUERY_DOWN = 1;
	public static final int QUERY_NEW = 3;

	/**
	 * Together these form the SQL LIMIT in loadData: pageIndex 2 with pageSize 10 gives the offset
	 * and count "20,10".
	 */
	private int pageSize = 10; // 一次查询记录数
	private int pageIndex = 0; // 当前页面

	/**
	 * Tab identifiers; they are only compared with tagPostion and are never used as list positions
	 * or view ids.
	 */
	private final static int TAB_LEFT_IDX = 0x0B;
	private final static int TAB_RIGHT_IDX = 0x0C;
	private final static int TAB_CENTER_IDX = 0x0D;

	private RelativeLayout leftTab, rightTab, centerTab;
	private TextView tvAlarmMsg, tvFamilyMsg, tvSystemMsg;

	/**
	 * Set when a page load returns fewer than 5 rows; while it is set, pull-to-refresh shows a
	 * toast instead of syncing. Tab changes and onResume reset it.
	 */
	private Boolean isOver = false;
	/**
	 * Request parameters shared by getInfo and getOntName: getInfo fills in clientId, token and
	 * MAC, and getOntName adds the encoded Parameter before turning the whole map into the query
	 * JSON.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	/**
	 * The current tab. It starts on the family chat tab, which matches the selected background
	 * that initContentView sets.
	 */
	private int tagPostion = TAB_CENTER_IDX;

	/**
	 * Family members parsed by doResponse; they are passed to MessageSearchActivity only when the
	 * list is non-empty.
	 */
	private List<AccountInfo> accounts;
	private ImageView imgVoip;

	private BadgeView rightMessageTip;
	private BadgeView leftMessageTip;
	private BadgeView centerMessageTip;

	/**
	 * True between onResume and onPause; callBack refreshes the unread badges only while this flag
	 * and the user-visible hint are both true.
	 */
	public boolean isResume;

	/**
	 * msgType values stored in TB_MESSAGE; the same strings are compared against the NEW_MSG_TYPE
	 * preference in onResume.
	 */
	private static final String EVENT_MSG = "EVENT";
	private static final String ALARM_MSG = "ALARM";
	private static final String FAMILY_MSG = "CHAT";

	private BaseHandler<BaseHandlerCallBack> mHandle;
	/**
	 * Message codes handled in callBack: REQUESTMSGSUCCESS loads the next local page, and
	 * UPDATAMSG carries a map describing a changed row from the socket observer.
	 */
	protected static final int REQUESTMSGSUCCESS = 500;// 异步获取信息和刷新消息界面的标识
	private static final int UPDATAMSG = 1000;// 更新消息

	/**
	 * True while ListenIoCallBack is still waiting for a socket callback. onResume restarts the
	 * poll if it was stopped, and MsgReceiver restarts it only when no poll is running.
	 */
	private boolean isConnectting;
	private SocketIOClientCallBack ioCallBack;
	private MsgReceiver serviceReceiver;

	/**
	 * Builds the screen in order. The handler comes first because the adapter receives it. Then
	 * come the title, the receiver, the shared request queue and the content views. initData runs
	 * after initContentView because it loads the first page into the adapter and list created
	 * there. Polling for the socket callback starts 500 ms later.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		// 设置回调处理
		mHandle = new BaseHandler<BaseHandlerCallBack>(this);
		View rootView = inflater.inflate(R.layout.fragment_msgcenter, container, false);
		initTitleView(rootView);
		initMsgReceiver();
		mRequestQueue = HttpClient.getInstance().getRequestQueue();
		mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		initContentView(rootView);
		initData();
		mHandle.postDelayed(new ListenIoCallBack(), 500);
		
		return rootView;
	}

	/**
	 * Cancels every request tagged TAG and drops all pending handler runnables and messages, which
	 * also stops a running ListenIoCallBack poll. If that poll had already run once, isConnectting
	 * stays true, so onResume restarts it.
	 */
	@Override
	public void onPause() {
		super.onPause();
		isResume = false;
		BaseApplication.getInstance().setBackground(true);
		mRequestQueue.cancelAll(TAG);
		mHandle.removeCallbacksAndMessages(null);
	}

	/**
	 * Routes hide and show through the same pause and resume logic, so request cancelling, badge
	 * refresh and tab switching also follow visibility changes.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			onPause();
		} else {
			onResume();
		}
	}

	/**
	 * Restarts polling if it was stopped, and hides the input bar when both isBelarusVersion and
	 * local mode hold. When the fragment is user-visible, it refreshes family members, jumps to
	 * the tab named in NEW_MSG_TYPE and clears that preference, then recomputes the badges.
	 */
	@Override
	public void onResume() {
		super.onResume();
		isResume = true;
		if (isConnectting) {
			mHandle.postDelayed(new ListenIoCallBack(), 500);
		}
		if (Util.isBelarusVersion(getActivity()) && Util.isLocalMode(getActivity())) {
			rlBottom.setVisibility(View.GONE);
		}
		if (getUserVisibleHint()) {
			BaseApplication.getInstance().setBackground(false);
			getFamilyMemList();
			String newMsgType = BaseSharedPreferences.getString("NEW_MSG_TYPE");
			if (!StringUtils.isEmpty(newMsgType)) {
				// performClick runs the tab's full onClick logic (selection, loading its first
				// page, input bar visibility) as if the user had tapped it.
				if (FAMILY_MSG.equals(newMsgType)) {
					centerTab.performClick();
				} else if (EVENT_MSG.equals(newMsgType)) {
					rightTab.performClick();
				} else if (ALARM_MSG.equals(newMsgType)) {
					// With isBelarusVersion the left tab is hidden and alarms are listed on the
					// right tab, so an alarm notification opens that tab.
					if (Util.isBelarusVersion(getActivity())) {
						rightTab.performClick();
					} else {
						leftTab.performClick();
					}
				}
				// Emptied so the same notification type does not switch tabs again on the next
				// resume.
				BaseSharedPreferences.setString("NEW_MSG_TYPE", "");
			}
			isOver = false;
			showNotRead();
		}
	}

	/**
	 * Marks the current tab's message type as read in MessageDao, then counts unread messages per
	 * type and shows the counts on the other tabs' badges. All badges are made visible first, so
	 * only the current tab's badge and zero-count badges end up hidden. Example: 120 unread chats
	 * shows "99+", and 0 alarms hides the left badge.
	 */
	public void showNotRead() {
		centerMessageTip.setVisibility(View.VISIBLE);
		leftMessageTip.setVisibility(View.VISIBLE);
		rightMessageTip.setVisibility(View.VISIBLE);
		MessageDao dao = MessageDao.getInstance();
		if (TAB_CENTER_IDX == tagPostion) {
			dao.clearNotRead(FAMILY_MSG);
			centerMessageTip.setVisibility(View.GONE);
		} else if (TAB_LEFT_IDX == tagPostion) {
			dao.clearNotRead(ALARM_MSG);
			leftMessageTip.setVisibility(View.GONE);
		} else {
			dao.clearNotRead(EVENT_MSG);
			if (Util.isBelarusVersion(getActivity())) {
				// The right tab also lists alarms when isBelarusVersion is true, so opening it
				// clears both types.
				dao.clearNotRead(ALARM_MSG);
			}
			rightMessageTip.setVisibility(View.GONE);
		}
		int chatNotRead = dao.getNotReadCount(FAMILY_MSG);
		int alarmNotRead = dao.getNotReadCount(ALARM_MSG);
		int eventNotRead = dao.getNotReadCount(EVENT_MSG);

		// With isBelarusVersion the right tab holds both alarm and event messages, so its badge
		// shows their sum: 3 alarms and 4 events show "7".
		int rightNotRead = eventNotRead;
		if (Util.isBelarusVersion(getActivity())) {
			rightNotRead = alarmNotRead + eventNotRead;
		}

		centerMessageTip.setText(chatNotRead > 99 ? "99+" : chatNotRead + "");
		leftMessageTip.setText(alarmNotRead > 99 ? "99+" : alarmNotRead + "");
		rightMessageTip.setText(rightNotRead > 99 ? "99+" : rightNotRead + "");

		if (chatNotRead == 0) {
			centerMessageTip.setVisibility(View.GONE);
		}
		if (alarmNotRead == 0) {
			leftMessageTip.setVisibility(View.GONE);
		}
		if (rightNotRead == 0) {
			rightMessageTip.setVisibility(View.GONE);
		}
	}

	/**
	 * Tells the application it is in the background whenever this page is not visible to the user.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		BaseApplication.getInstance().setBackground(!isVisibleToUser);
	}

	/**
	 * Creates the list adapter with a JSON of clientId and token, and wires the list, input field
	 * and tab views to this fragment. The family tab starts selected, and input is capped at 500
	 * characters.
	 */
	private void initContentView(View rootView) {
		JSONObject jsonReq = new JSONObject();

		try {
			jsonReq.put("clientId", BaseSharedPreferences.getString("clientId"));
			jsonReq.put("token", BaseSharedPreferences.getString("token"));
		} catch (JSONException e) {
			Logger.error(TAG, "", e);
		}

		mXListView = (XListView) rootView.findViewById(R.id.message_list);
		// Load-more at the bottom stays off; older pages arrive through pull-to-refresh
		// (onRefresh) instead.
		mXListView.setPullLoadEnable(false);
		mcAdapter = new MessageChatAdapter(getActivity(), jsonReq, mHandle);
		mXListView.setAdapter(mcAdapter);
		mXListView.setXListViewListener(this);
		mXListView.setOnScrollListener(this);

		imgVoip = (ImageView) rootView.findViewById(R.id.img_voip);
		btnSend = (Button) rootView.findViewById(R.id.btn_send);
		btnSay = (Button) rootView.findViewById(R.id.btn_say);
		faceRoot = (LinearLayout) rootView.findViewById(R.id.face_root);
		tvAlarmMsg = (TextView) rootView.findViewById(R.id.tv_warn_msg);
		tvFamilyMsg = (TextView) rootView.findViewById(R.id.tv_family_msg);
		tvSystemMsg = (TextView) rootView.findViewById(R.id.tv_system_msg);
		rightTab = (RelativeLayout) rootView.findViewById(R.id.fl_right_message);
		leftTab = (RelativeLayout) rootView.findViewById(R.id.fl_left_message);
		centerTab = (RelativeLayout) rootView.findViewById(R.id.fl_center_message);
		centerTab.setBackgroundResource(R.drawable.tabbtn_center_select);
		tvFamilyMsg.setTextColor(getResources().getColor(R.color.white));
		rlBottom = (RelativeLayout) rootView.findViewById(R.id.rl_bottom);

		etSendmessage = (EditText) rootView.findViewById(R.id.et_sendmessage);
		etSendmessage.setFilters(new InputFilter[] { new InputFilter.LengthFilter(500) });
		etSendmessage.addTextChangedListener(this);
		etSendmessage.setOnKeyListener(this);
		etSendmessage.setOnTouchListener(this);

		imgVoip.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		btnSay.setOnClickListener(this);
		leftTab.setOnClickListener(this);
		centerTab.setOnClickListener(this);
		rightTab.setOnClickListener(this);

		rightMessageTip = (BadgeView) rootView.findViewById(R.id.iv_right_message_tip);
		leftMessageTip = (BadgeView) rootView.findViewById(R.id.iv_left_message_tip);
		centerMessageTip = (BadgeView) rootView.findViewById(R.id.iv_center_message_tip);

		// With isBelarusVersion only two tabs remain: the center tab takes the left-edge
		// background, and the right tab is relabelled with the warning string.
		if (Util.isBelarusVersion(getActivity())) {
			leftTab.setVisibility(View.GONE);
			centerTab.setBackgroundResource(R.drawable.tabbtn_left_select);
			tvSystemMsg.setText(R.string.warn_msg);
		}
	}

	/**
	 * Receives the MSGSERVICE broadcast only from senders holding the named permission, and runs
	 * onReceive on a Handler for the thread that registers it. onDestroyView unregisters it.
	 */
	private void initMsgReceiver() {
		serviceReceiver = new MsgReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.huawei.netopen.service.MSGSERVICE");
		getActivity().registerReceiver(serviceReceiver, filter, "com.huawei.netopen.permission.MSGSERVICE",
				new Handler());
	}

	/**
	 * Only userState 0 hides the not-logged-in page; in any other state the page keeps its layout
	 * visibility and offers a login button.
	 */
	private void initTitleView(View rootView) {
		View topDefaultView = rootView.findViewById(R.id.message_top);
		topDefaultLeftBtn = (ImageView) topDefaultView.findViewById(R.id.topdefault_leftbutton);
		topPro = (ProgressBar) topDefaultView.findViewById(R.id.top_progressBar);
		topDefaultLeftBtn.setVisibility(View.GONE);
		topDefaultTitle = (TextView) topDefaultView.findViewById(R.id.topdefault_centertitle);
		topDefaultTitle.setText(R.string.app_message);
		topDefaultRightImg = (ImageView) topDefaultView.findViewById(R.id.topdefault_rightbutton);
		topDefaultRightImg.setVisibility(View.VISIBLE);
		topDefaultRightImg.setImageResource(R.drawable.choose_search);
		topDefaultRightImg.setOnClickListener(this);

		messageUnloginPage = (LinearLayout) rootView.findViewById(R.id.message_unlogin_page);
		int userState = BaseApplication.getInstance().getUserState();
		if (userState == 0) {
			messageUnloginPage.setVisibility(View.GONE);
		}
		btnLogin = (TextView) messageUnloginPage.findViewById(R.id.btn_login);
		btnLogin.setOnClickListener(this);

	}

	/**
	 * Must run before getOntName, which builds its request from this shared map.
	 */
	private void getInfo() {
		map.put("clientId", BaseSharedPreferences.getString("clientId"));
		map.put("token", BaseSharedPreferences.getString("token"));
		map.put("MAC", BaseSharedPreferences.getString("mac"));
	}

	/**
	 * Returns a listener that consumes move events, which blocks scrolling on any view it is
	 * attached to while still letting taps through.
	 */
	public OnTouchListener noScroll() {
		return new MyOnTouchListener();
	}

	private static class MyOnTouchListener implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return (event.getAction() == MotionEvent.ACTION_MOVE);
		}
	}

	/**
	 * Order matters. The IDs are read first because loadDataFromDB writes familyID. The cached
	 * member list is loaded before the messages so names can show. getInfo must precede
	 * getOntName.
	 */
	private void initData() {
		accountId = BaseSharedPreferences.getString("accountID");
		familyID = BaseSharedPreferences.getString("familyID");
		loadFamilyMemCache();
		checkPos();
		getInfo();
		getOntName();
	}

	/**
	 * Loads page pageIndex of eventType into the adapter. If the chat tab is empty, it inserts a
	 * placeholder row (msgId 0, unread) into TB_MESSAGE and shows a matching model marked read.
	 * Pull-to-refresh is enabled only when at least 5 items are shown. The handle opened here
	 * serves the insert, while loadData opens and closes its own handle in between.
	 */
	private void loadDataFromDB(String eventType) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		List<MessageModel> msgList = loadData(eventType, pageIndex, pageSize);
		if (msgList.isEmpty() && FAMILY_MSG.equals(eventType)) {
			String date = String.valueOf(System.currentTimeMillis());
			ContentValues values = new ContentValues();
			values.put("familyId", familyID);
			values.put("msgType", eventType);
			values.put("familyMsgId", "0");

			values.put("msgId", 0);
			values.put("aysncFlag", "");
			values.put("msgSrcType", "SYSTYM");
			values.put("msgSrc", "");

			values.put("msgSrcName", "");
			values.put("msgTime", date);
			values.put("msgEvent", "CHAT_LEFT_TEXT");
			values.put("title", "");

			values.put("content", getString(R.string.newMessage));
			values.put("symbolicName", "");
			values.put("detailView", "");
			values.put("params", "");
			values.put("read", 0);

			db.insert("TB_MESSAGE", null, values);
			MessageModel msgModel = new MessageModel();
			msgModel.setFamilyId(familyID);
			msgModel.setMsgType(eventType);

			msgModel.setFamilyMsgId("0");
			msgModel.setMsgId("0");
			msgModel.setAysncFlag("");
			msgModel.setMsgSrcType("SYSTEM");
			msgModel.setMsgSrc("");
			msgModel.setMsgSrcName("");
			msgModel.setMsgTime(date);
			msgModel.setMsgEvent("CHAT_LEFT_TEXT");
			msgModel.setTitle("");
			msgModel.setContent(getString(R.string.newMessage));
			msgModel.setSymbolicName("");
			msgModel.setDetailView("");
			msgModel.setParams("");
			msgModel.setRead(1);
			mcAdapter.addModel(msgModel, true);
		} else {
			for (MessageModel msgModel : msgList) {
				mcAdapter.addModel(msgModel, true);
			}
		}
		// Fewer than 5 items means there is little to pull for, so pull-to-refresh is turned off;
		// the lone placeholder row gives a count of 1.
		if (mcAdapter.getCount() < 5) {
			mXListView.setPullRefreshEnable(false);
		} else {
			mXListView.setPullRefreshEnable(true);
		}
		mcAdapter.notifyDataSetChanged();
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Undoes the receiver registration from onCreateView and detaches from the socket callback, so
	 * updates no longer reach this view.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(serviceReceiver);
		if (ioCallBack != null) {
			ioCallBack.deleteObserver(this);
		}
	}

	/**
	 * Trims the input and ignores it if empty, leaving the field as it is. Otherwise the field is
	 * cleared. For a non-visitor with a stored family, a right-side chat model is shown at once
	 * and then sent; in visitor mode the text is dropped.
	 */
	private void send() {
		String inputTxt = etSendmessage.getText().toString().trim();
		if (inputTxt.isEmpty()) {
			return;
		} else {
			etSendmessage.setText("");
		}
		// 判断是否为游客模式
		boolean isVisitorMode = BaseApplication.getInstance().getUserState() == 1;
		// 判断是否创建家庭
		boolean hasCreateFamily = BaseSharedPreferences.getString("familyID").isEmpty();
		// hasCreateFamily is true when the stored familyID is empty, so the message goes out only
		// when the user is not a visitor (userState 1) and a family ID exists.
		if (!isVisitorMode && !hasCreateFamily) {
			MessageModel chatModel = new MessageModel();
			chatModel.setMsgEvent("CHAT_RIGHT_TEXT");
			chatModel.setContent(inputTxt);
			chatModel.setMsgTime(String.valueOf(System.currentTimeMillis()));
			chatModel.setFamilyId(familyID);
			chatModel.setMsgSrcType("FAMILY");
			chatModel.setMsgSrc(accountId);

			String msgSrcName = BaseSharedPreferences.getString("nickName");
			if (StringUtils.isEmpty(msgSrcName)) {
				msgSrcName = BaseSharedPreferences.getString("account");
			}
			chatModel.setMsgSrcName(msgSrcName);
			chatModel.setParams("");
			chatModel.setRead(1);
			// Captured before the add, so it is the index the new model takes at the end of the
			// list; sendMsg's listener later checks that this index still holds the same model.
			int msgPos = mcAdapter.getCount();
			mcAdapter.addModel(chatModel);
			mcAdapter.notifyDataSetChanged();
			sendMsg(msgPos, chatModel);
		}
	}

	/**
	 * Reads the single TB_MESSAGE row with this msgId and familyId and builds a model from it. The
	 * model is appended when isAdd is true and passed to replaceModel otherwise, after which the
	 * list scrolls to the end. Nothing changes if no row matches, and the database is closed after
	 * the lookup either way.
	 */
	private void addMessageItem(String msgId, String familyId, final boolean isAdd) {
		String selection = "msgId = ? and familyId = ? ";
		String[] selectArgs = { msgId, familyId };
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = db.query("TB_MESSAGE", null, selection, selectArgs, null, null, null, "1");
		if (cursor != null && cursor.moveToFirst()) {
			String msgType = DbUtils.getColumnString(cursor, "msgType", "");
			String familyMsgId = DbUtils.getColumnString(cursor, "familyMsgId", "");

			String aysncFlag = DbUtils.getColumnString(cursor, "aysncFlag", "");
			String msgSrcType = DbUtils.getColumnString(cursor, "msgSrcType", "");
			String msgSrc = DbUtils.getColumnString(cursor, "msgSrc", "");

			String msgSrcName = DbUtils.getColumnString(cursor, "msgSrcName", "");
			String msgTime = DbUtils.getColumnString(cursor, "msgTime", "");
			String msgEvent = DbUtils.getColumnString(cursor, "msgEvent", "");
			String title = DbUtils.getColumnString(cursor, "title", "");

			String content = DbUtils.getColumnString(cursor, "content", "");
			String symbolicName = DbUtils.getColumnString(cursor, "symbolicName", "");
			String detailView = DbUtils.getColumnString(cursor, "detailView", "");
			String appName = DbUtils.getColumnString(cursor, "appName", "");
			String params = DbUtils.getColumnString(cursor, "params", "");
			int readTmp = DbUtils.getColumnInt(cursor, "read", 0);

			MessageModel msgModel = new MessageModel();
			msgModel.setFamilyId(familyId);
			msgModel.setMsgType(msgType);

			msgModel.setFamilyMsgId(familyMsgId);
			msgModel.setMsgId(msgId);
			msgModel.setAysncFlag(aysncFlag);
			msgModel.setMsgSrcType(msgSrcType);
			msgModel.setMsgSrc(msgSrc);

			msgModel.setMsgSrcName(msgSrcName);
			msgModel.setMsgTime(msgTime);
			msgModel.setMsgEvent(msgEvent);
			msgModel.setTitle(title);

			msgModel.setContent(content);
			msgModel.setSymbolicName(symbolicName);
			msgModel.setDetailView(detailView);
			msgModel.setAppName(appName);
			msgModel.setParams(params);
			msgModel.setRead(readTmp);

			if (isAdd) {
				mcAdapter.addModel(msgModel);
			} else {
				mcAdapter.replaceModel(msgModel);
			}
			mcAdapter.notifyDataSetChanged();
			mXListView.setSelection(mcAdapter.getCount());
		}
		if (cursor != null) {
			cursor.close();
		}
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * 延时加载下一页消息
	 */
	public void refreshListViewInBackground() {
		// After 500 ms, advances pageIndex and appends the next local page of the current tab.
		// With isBelarusVersion the right tab reads ALARM, which loadData widens to alarm plus
		// event rows.
		mHandle.postDelayed(new Runnable() {
			@Override
			public void run() {
				pageIndex = pageIndex + 1;
				if (tagPostion == TAB_CENTER_IDX) {
					freshMsgItem(FAMILY_MSG);
				} else if (tagPostion == TAB_LEFT_IDX) {
					freshMsgItem(ALARM_MSG);
				} else if (tagPostion == TAB_RIGHT_IDX) {
					String msgType = EVENT_MSG;
					if (Util.isBelarusVersion(getActivity())) {
						msgType = ALARM_MSG;
					}
					freshMsgItem(msgType);
				}
			};
		}, 500);
	}

	/**
	 * Appends one page to the adapter and sets isOver when fewer than 5 rows came back. It then
	 * sets the adapter again and, if the adapter holds more than the page size, selects index
	 * msgList.size(): 10 rows loaded into 25 items selects item 10. Finally it stops the refresh
	 * header.
	 */
	private void freshMsgItem(String msgType) {
		List<MessageModel> msgList = loadData(msgType, pageIndex, pageSize);
		for (MessageModel msgModel : msgList) {
			mcAdapter.addModel(msgModel, true);
		}
		if (5 > msgList.size()) {
			isOver = true;
		}
		mXListView.setAdapter(mcAdapter);
		if (mcAdapter != null && mcAdapter.getCount() > msgList.size()) {
			mXListView.setSelection(msgList.size());
		}
		onLoad();
	}

	/**
	 * Stops the pull-to-refresh header; called after each page load and when isOver blocks a sync.
	 */
	private void onLoad() {
		mXListView.stopRefresh();
	}

	/**
	 * Sends the chat text as a GET to rest/notifyMsgToFamily, with the chat command JSON
	 * Base64-encoded in "parameter". On errorCode "0", the model takes the returned msgID and
	 * familyMsgID and is stored in TB_MESSAGE as read and sent. That familyMsgId is saved as both
	 * CHATMAXLOCAL and CHATMAXREADED, and the list row is refreshed. Failures are only logged, and
	 * the model's send state is left unchanged.
	 */
	private void sendMsg(final int msgPos, final MessageModel model) {
		JSONObject js = new JSONObject();
		JSONObject jso = new JSONObject();
		try {
			js.put("token", BaseSharedPreferences.getString("token"));
			js.put("familyID", BaseSharedPreferences.getString("familyID"));
			js.put("clientId", BaseSharedPreferences.getString("clientId"));
			js.put("IMEI", BaseSharedPreferences.getString("telIMEI"));
			jso.put("CmdType", "NOTIFY_CHAT_INFO");
			jso.put("chatInfo", model.getContent());
			jso.put("chatType", "0");
			js.put("parameter", SecurityUtils.encodeBase64(jso.toString()));
		} catch (JSONException e) {
			Logger.error(TAG, "JSONException", e);
		}
		JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET,
				RestUtil.getUrl("rest/notifyMsgToFamily?", js), null, new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						String errorCode = RestUtil.getErrorCode(response);
						if ("0".equals(errorCode)) {
							String msgId = JsonUtil.getParameter(response, "msgID");
							String familyMsgId = JsonUtil.getParameter(response, "familyMsgID");
							model.setMsgId(msgId);
							model.setFamilyMsgId(familyMsgId);
							model.setSendState(1);

							String familyId = model.getFamilyId();
							String aysncFlag = model.getAysncFlag();
							String msgSrcType = model.getMsgSrcType();
							String msgSrc = model.getMsgSrc();
							String msgSrcName = model.getMsgSrcName();
							String msgTime = model.getMsgTime();
							String msgEvent = model.getMsgEvent();
							String title = model.getTitle();
							String content = model.getContent();
							String symbolicName = model.getSymbolicName();
							String detailView = model.getDetailView();
							String params = model.getParams();
							ContentValues values = new ContentValues();
							values.put("familyId", familyId);
							values.put("msgType", FAMILY_MSG);
							values.put("familyMsgId", familyMsgId);

							// msgId is stored as an integer, matching loadData's integer read and
							// its numeric CAST ordering; a missing or non-numeric msgID makes
							// parseInt throw here.
							values.put("msgId", Integer.parseInt(msgId));
							values.put("aysncFlag", aysncFlag);
							values.put("msgSrcType", msgSrcType);
							values.put("msgSrc", msgSrc);

							values.put("msgSrcName", msgSrcName);
							values.put("msgTime", msgTime);
							values.put("msgEvent", msgEvent);
							values.put("title", title);

							values.put("content", content);
							values.put("symbolicName", symbolicName);
							values.put("detailView", detailView);
							values.put("params", params);
							values.put("read", 1);
							values.put("sendState", 1);

							SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
							db.insert("TB_MESSAGE", null, values);
							DatabaseManager.getInstance().closeDatabase();
							BaseSharedPreferences.setString("CHATMAXLOCAL", familyMsgId);
							BaseSharedPreferences.setString("CHATMAXREADED", familyMsgId);

							// The identity check (==) skips the update if a tab switch cleared or
							// changed the list while the request was pending.
							if (msgPos < mcAdapter.getCount() && mcAdapter.getItem(msgPos) == model) {
								mcAdapter.setModel(msgPos, model);
								mcAdapter.notifyDataSetChanged();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Logger.error(TAG, "sendMsg http timeout", error);
					}
				});
		jsonReq.setTag(TAG);
		mRequestQueue.add(jsonReq);
	}

	/**
	 * Requests the family account info and shows a loading indicator in the title. Success goes to
	 * doResponse; failure ends the indicator and falls back to the cached member file.
	 */
	private void getFamilyMemList() {
		RestUtil.dataLoading(topDefaultTitle, R.string.app_message, topPro, 1);
		JSONObject mJsonObject = new JSONObject();
		try {
			mJsonObject.put("token", BaseSharedPreferences.getString("token"));
			mJsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
			mJsonObject.put("familyID", BaseSharedPreferences.getString("familyID"));
			// The account list is sent as the string form of an empty JSON array, "[]".
			mJsonObject.put("accountList", new JSONArray().toString());
		} catch (JSONException e) {
			Logger.error(TAG, "", e);
		}
		JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET,
				RestUtil.getUrl("rest/getFamilyAccountInfo?", mJsonObject), null, new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						doResponse(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error != null && error instanceof TimeoutError) {
							Logger.debug("getFamilyMemList", "TimeoutError");
						}
						RestUtil.dataLoading(topDefaultTitle, R.string.app_message, topPro, 3);
						loadFamilyMemCache();
					}
				});
		jsonReq.setTag(TAG);
		mRequestQueue.add(jsonReq);
	}

	/**
	 * On errorCode "0", saves the raw response to the cache file, rebuilds accounts from nameList,
	 * and pushes them to the adapter only when isNeedFlush says so. Other codes show the mapped
	 * error as a toast. loadFamilyMemCache also calls this with cached JSON, and the same content
	 * is then written back to the file.
	 */
	private void doResponse(JSONObject response) {
		Logger.debug("getFamilyMemList=============>", "Begin deal data.");
		RestUtil.dataLoading(topDefaultTitle, R.string.app_message, topPro, 3);
		try {
			String errCode = RestUtil.getErrorCode(response);
			if ("0".equals(errCode)) {
				cacheFamilyMem(response);
				JSONArray mArray = response.getJSONArray("nameList");
				accounts = new ArrayList<AccountInfo>();
				for (int i = 0; i < mArray.length(); i++) {
					JSONObject mObject = mArray.getJSONObject(i);
					AccountInfo ai = new AccountInfo();
					ai.setPhotoMd5(JsonUtil.getParameter(mObject, "photoMD5"));
					// "nikeName" maps to the remark and "name" to the nickname; each key is read
					// exactly as spelled in the response.
					ai.setRemark(JsonUtil.getParameter(mObject, "nikeName"));
					ai.setNickname(JsonUtil.getParameter(mObject, "name"));
					ai.setAccount(JsonUtil.getParameter(mObject, "accountID"));
					ai.setPhoneNum(JsonUtil.getParameter(mObject, "photoNum"));
					ai.setEmail(JsonUtil.getParameter(mObject, "email"));
					ai.setUserAccount(JsonUtil.getParameter(mObject, "userAccout"));
					ai.setJonined("1".equals(JsonUtil.getParameter(mObject, "isJonined")));
					accounts.add(ai);
				}
				if (mcAdapter.isNeedFlush(accounts)) {
					mcAdapter.setAccounts(accounts);
					mcAdapter.notifyDataSetChanged();
				}
			} else {
				Logger.debug(TAG, "GetfamilyMemCache code:" + errCode);
				ToastUtil.show(getActivity(), ErrorCode.getErrorMsg(errCode));
			}
		} catch (JSONException e) {
			Logger.error(TAG, "", e);
		}
	}

	/**
	 * The file name is the stored familyName followed by "familyMemCache.txt". It goes to external
	 * cache when FileUtil reports the SD card available, and to internal cache otherwise;
	 * loadFamilyMemCache must pick the file the same way. The last argument false makes the write
	 * overwrite the file.
	 */
	private void cacheFamilyMem(JSONObject response) {
		String familyName = BaseSharedPreferences.getString("familyName");
		String fileName = familyName + "familyMemCache.txt";
		String familyMemCache = response.toString();
		File file = null;
		if (FileUtil.sdCardIsAvailable()) {
			file = new File(getActivity().getExternalCacheDir(), fileName);
		} else {
			file = new File(getActivity().getCacheDir(), fileName);
		}
		FileUtil.writeFile(file, familyMemCache.getBytes(Charset.forName("UTF-8")), false);
	}

	/**
	 * If the cache file exists, replays it through doResponse so the adapter has member names
	 * before the network reply. IO and JSON errors are only logged, and the stream is closed in
	 * finally.
	 */
	private void loadFamilyMemCache() {
		String familyName = BaseSharedPreferences.getString("familyName");
		String fileName = familyName + "familyMemCache.txt";
		FileInputStream fis = null;
		try {
			File file = null;
			if (FileUtil.sdCardIsAvailable()) {
				file = new File(getActivity().getExternalCacheDir(), fileName);
			} else {
				file = new File(getActivity().getCacheDir(), fileName);
			}
			if (file.exists()) {
				fis = new FileInputStream(file);
				String familyMemCache = new String(StreamTool.read(fis), Charset.forName("utf-8"));
				Logger.debug(TAG, "begin load familyMemCache");
				doResponse(new JSONObject(familyMemCache));
			}
		} catch (IOException e) {
			Logger.error(TAG, "IOException", e);
		} catch (JSONException e) {
			Logger.error(TAG, "json err", e);
		} finally {
			FileUtil.closeIoStream(fis);
		}
	}

	/**
	 * Handles the search button, the three tabs, the face panel toggle, send and login. A tab
	 * click reloads only when the tab actually changes; tapping the current tab just adjusts the
	 * keyboard and the input bar.
	 */
	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		switch (v.getId()) {
		case R.id.topdefault_rightbutton:
			Intent intent = new Intent(getActivity(), MessageSearchActivity.class);
			// putParcelableArrayListExtra needs an ArrayList, hence the instanceof check;
			// doResponse always builds one.
			if (accounts != null && !accounts.isEmpty() && (accounts instanceof ArrayList)) {
				intent.putParcelableArrayListExtra("accounts", (ArrayList<AccountInfo>) accounts);
			}
			startActivity(intent);
			break;
		case R.id.fl_left_message:
			imm.hideSoftInputFromWindow(getActivity().findViewById(R.id.tv_warn_msg).getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			if (TAB_LEFT_IDX != tagPostion) {
				tagPostion = TAB_LEFT_IDX;
				setTabSelection(TAB_LEFT_IDX);
			}
			hideKeyBord();
			// Only the chat tab has an input bar; the alarm and event tabs hide it.
			rlBottom.setVisibility(View.GONE);
			break;
		case R.id.fl_center_message:
			imm.hideSoftInputFromWindow(getActivity().findViewById(R.id.tv_family_msg).getWindowToken(), 0);
			if (TAB_CENTER_IDX != tagPostion) {
				tagPostion = TAB_CENTER_IDX;
				setTabSelection(TAB_CENTER_IDX);
			}
			// In local mode the chat input bar stays hidden even on the chat tab.
			if (Util.isLocalMode(getActivity())) {
				rlBottom.setVisibility(View.GONE);
			} else {
				rlBottom.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.fl_right_message:
			imm.hideSoftInputFromWindow(getActivity().findViewById(R.id.tv_system_msg).getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			if (TAB_RIGHT_IDX != tagPostion) {
				tagPostion = TAB_RIGHT_IDX;
				setTabSelection(TAB_RIGHT_IDX);
			}
			hideKeyBord();
			rlBottom.setVisibility(View.GONE);
			break;
		case R.id.img_voip:
			// Opening the panel hides the soft keyboard first, so the keyboard and the panel are
			// not shown together.
			if (!isFaceShow) {
				mgr.hideSoftInputFromWindow(etSendmessage.getWindowToken(), 0);
				faceRoot.setVisibility(View.VISIBLE);
				Animation inAni = AnimationUtils.loadAnimation(getActivity(), R.anim.face_layout_out);
				faceRoot.startAnimation(inAni);
				isFaceShow = true;
			} else {
				faceRoot.setVisibility(View.GONE);
				Animation inAni = AnimationUtils.loadAnimation(getActivity(), R.anim.face_layout_in);
				faceRoot.startAnimation(inAni);
				isFaceShow = false;
			}
			break;
		case R.id.btn_send:
			try {
				TimeUnit.MILLISECONDS.sleep(80);
			} catch (InterruptedException e) {
				Logger.error(TAG, "", e);
			}
			send();
			break;
		case R.id.btn_login:
			startActivity(new Intent(getActivity(), SmartBindingActivity.class));
			break;
		}
	}

	/**
	 * Sets every tab to its unselected look, then clears the adapter and resets pageIndex so the
	 * next tab starts from its first page. The left tab is restyled only without isBelarusVersion,
	 * since it is hidden otherwise.
	 */
	private void clearSelection() {
		if (Util.isBelarusVersion(getActivity())) {
			centerTab.setBackgroundResource(R.drawable.tabbtn_left_default);
		} else {
			centerTab.setBackgroundResource(R.drawable.tabbtn_center_default);
			tvAlarmMsg.setTextColor(getResources().getColor(R.color.linkhome_blue));
			leftTab.setBackgroundResource(R.drawable.tabbtn_left_default);
		}
		tvFamilyMsg.setTextColor(getResources().getColor(R.color.linkhome_blue));
		tvSystemMsg.setTextColor(getResources().getColor(R.color.linkhome_blue));
		rightTab.setBackgroundResource(R.drawable.tabbtn_right_default);
		pageIndex = 0;
		mcAdapter.clear();
		mcAdapter.notifyDataSetChanged();
	}

	/**
	 * Must call clearSelection first, because checkPos at the end appends the chosen tab's first
	 * page to the adapter. In between it highlights the chosen tab and, if that tab's badge was
	 * showing, hides it and clears its unread count.
	 */
	private void setTabSelection(int index) {
		clearSelection();
		if (TAB_LEFT_IDX == index) {
			isOver = false;
			tvAlarmMsg.setTextColor(getResources().getColor(R.color.white));
			leftTab.setBackgroundResource(R.drawable.tabbtn_left_select);
			if (leftMessageTip.getVisibility() == View.VISIBLE) {
				leftMessageTip.setVisibility(View.GONE);
				MessageDao.getInstance().clearNotRead(ALARM_MSG);
			}
		} else if (TAB_RIGHT_IDX == index) {
			isOver = false;
			tvSystemMsg.setTextColor(getResources().getColor(R.color.white));
			rightTab.setBackgroundResource(R.drawable.tabbtn_right_select);
			if (rightMessageTip.getVisibility() == View.VISIBLE) {
				rightMessageTip.setVisibility(View.GONE);
				MessageDao.getInstance().clearNotRead(EVENT_MSG);
				if (Util.isBelarusVersion(getActivity())) {
					MessageDao.getInstance().clearNotRead(ALARM_MSG);
				}
			}
		} else if (TAB_CENTER_IDX == index) {
			isOver = false;
			tvFamilyMsg.setTextColor(getResources().getColor(R.color.white));
			int resId = R.drawable.tabbtn_center_select;
			if (Util.isBelarusVersion(getActivity())) {
				resId = R.drawable.tabbtn_left_select;
			}
			centerTab.setBackgroundResource(resId);
			if (centerMessageTip.getVisibility() == View.VISIBLE) {
				centerMessageTip.setVisibility(View.GONE);
				MessageDao.getInstance().clearNotRead(FAMILY_MSG);
			}

		}
		checkPos();
	}

	/**
	 * Touching the input shows the keyboard and hides the face panel; returning false lets the
	 * EditText still handle the touch itself.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		mgr.showSoftInput(etSendmessage, 0);
		faceRoot.setVisibility(View.GONE);
		isFaceShow = false;
		return false;
	}

	/**
	 * The back key closes the face panel and consumes the event when the panel is shown or the
	 * window's soft input mode is SOFT_INPUT_STATE_VISIBLE; otherwise the key passes on.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean returnVal = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (isFaceShow || getActivity().getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)) {
			faceRoot.setVisibility(View.GONE);
			isFaceShow = false;
			returnVal = true;
		}
		return returnVal;
	}

	/**
	 * 隐藏软件盘
	 */
	public void hideKeyBord() {
		// With no focused view the method returns early, so the face panel is left as it is.
		if (getActivity().getCurrentFocus() == null) {
			return;
		}
		if (getActivity().getCurrentFocus().getWindowToken() != null) {
			mgr.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		if (faceRoot.getVisibility() == View.VISIBLE) {
			faceRoot.setVisibility(View.GONE);
			isFaceShow = false;
		}
	}

	/**
	 * Sends a GET_ONT_NAME command, Base64-encoded as Parameter, through rest/TransmissionOnt.
	 * When errorCode is "0" and return_Parameter is non-empty, it decodes the reply JSON and
	 * stores Name as ontName if Status is "0". Errors are only logged.
	 */
	private void getOntName() {
		JSONObject paramJson = new JSONObject();
		try {
			paramJson.put("SequenceId", SecurityUtils.getSequenceId());
			paramJson.put("CmdType", "GET_ONT_NAME");
		} catch (JSONException e) {
			Logger.error(TAG, "", e);
		}

		// Adds the command to the shared map, so the request also carries the clientId, token and
		// MAC that getInfo put there.
		map.put("Parameter", SecurityUtils.encodeBase64(paramJson.toString(), Charset.forName("utf-8")));
		JSONObject jsonObject = new JSONObject(map);
		JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET,
				RestUtil.getUrl("rest/TransmissionOnt?", jsonObject), null, new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							String errCode = RestUtil.getErrorCode(response);
							if ("0".equals(errCode) && !"".equals(response.getString("return_Parameter"))) {
								String deCodeStr = SecurityUtils.decodeBase64(
										response.getString("return_Parameter"),
										Charset.forName("utf-8"));
								JSONObject mObject = new JSONObject(deCodeStr);
								if ("0".equals(mObject.getString("Status"))) {
									String ontName = JsonUtil.getParameter(mObject, "Name");
									BaseSharedPreferences.setString("ontName", ontName);
								}
							}
						} catch (Resources.NotFoundException e) {
							Logger.error(TAG, "", e);
						} catch (JSONException e) {
							Logger.error(TAG, "", e);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Logger.error(TAG, "getOntName", error);
					}
				});
		jsonReq.setTag(TAG);
		mRequestQueue.add(jsonReq);
	}

	/**
	 * After 500 ms, asks MessageDao to sync the current tab's message type with QUERY_DOWN,
	 * starting from the smallest familyMsgId in the adapter. mHandle is passed so results can come
	 * back as handler messages. When isOver is set, it shows a toast and stops the refresh header
	 * instead.
	 */
	@Override
	public void onRefresh() {
		mHandle.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isOver) {
					String currentMinFamilyMsgId = mcAdapter.getCurrentMinFamilyMsgId();
					String msgType = FAMILY_MSG;
					if (tagPostion == TAB_CENTER_IDX) {
						msgType = FAMILY_MSG;
					} else if (tagPostion == TAB_LEFT_IDX) {
						msgType = ALARM_MSG;
					} else {
						msgType = EVENT_MSG;
						if (Util.isBelarusVersion(getActivity())) {
							msgType = ALARM_MSG;
						}
					}
					// With isBelarusVersion the right tab syncs ALARM, matching what checkPos and
					// refreshListViewInBackground load for it.
					MessageDao.getInstance().syncMessage(QUERY_DOWN, msgType, currentMinFamilyMsgId, mHandle);
				} else {
					ToastUtil.show(getActivity(), R.string.no_message_load);
					onLoad();
				}
			}
		}, 500);
	}

	/**
	 * 分页读取数据
	 * 
	 * @param eventType
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	public List<MessageModel> loadData(String eventType, int pageIndex, int pageSize) {
		// Returns at most pageSize rows of this family and type, newest msgId first, and an empty
		// list if nothing matches. Capture messages still awaiting their media are queued for
		// async fetching as a side effect.
		List<MessageModel> msgList = new ArrayList<MessageModel>();
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		String selection;
		String[] selectArgs;
		Logger.info(TAG, "loadData pageIndex = " + pageIndex);
		// With isBelarusVersion an ALARM query also matches EVENT rows, because that variant lists
		// both on one tab.
		if (Util.isBelarusVersion(getActivity()) && ALARM_MSG.equals(eventType)) {
			selection = "familyId = ? and ( msgType = ? or msgType = ? ) ";
			selectArgs = new String[] { BaseSharedPreferences.getString("familyID"), eventType, EVENT_MSG };
		} else {
			selection = "familyId = ? and msgType = ? ";
			selectArgs = new String[] { BaseSharedPreferences.getString("familyID"), eventType };
		}
		// The cast makes the ordering numeric; compared as text, "9" would sort above "10".
		String orderBy = " CAST ( msgId AS INTEGER ) desc ";
		// The LIMIT takes offset then count: pageIndex 0 with size 10 gives "0,10" (rows 1 to 10),
		// and pageIndex 1 gives "10,10".
		String limit = (pageSize * pageIndex) + "," + pageSize;
		Cursor cursor = db.query("TB_MESSAGE", null, selection, selectArgs, null, null, orderBy,
				limit);
		if (cursor != null && cursor.getCount() > 0) {
			List<String> snList = new ArrayList<String>();
			while (cursor.moveToNext()) {
				String familyId = DbUtils.getColumnString(cursor, "familyId", "");
				String msgType = DbUtils.getColumnString(cursor, "msgType", "");
				String familyMsgId = DbUtils.getColumnString(cursor, "familyMsgId", "");

				int msgId = DbUtils.getColumnInt(cursor, "msgId", 0);
				String aysncFlag = DbUtils.getColumnString(cursor, "aysncFlag", "");
				String msgSrcType = DbUtils.getColumnString(cursor, "msgSrcType", "");
				String msgSrc = DbUtils.getColumnString(cursor, "msgSrc", "");

				String msgSrcName = DbUtils.getColumnString(cursor, "msgSrcName", "");
				String msgTime = DbUtils.getColumnString(cursor, "msgTime", "");
				String msgEvent = DbUtils.getColumnString(cursor, "msgEvent", "");
				String title = DbUtils.getColumnString(cursor, "title", "");

				String content = DbUtils.getColumnString(cursor, "content", "");
				String symbolicName = DbUtils.getColumnString(cursor, "symbolicName", "");
				String detailView = DbUtils.getColumnString(cursor, "detailView", "");
				String appName = DbUtils.getColumnString(cursor, "appName", "");
				String params = DbUtils.getColumnString(cursor, "params", "");
				int readTmp = DbUtils.getColumnInt(cursor, "read", 0);

				// sendState defaults to 1 when the column yields no value.
				int sendState = DbUtils.getColumnInt(cursor, "sendState", 1);

				MessageModel msgModel = new MessageModel();
				msgModel.setFamilyId(familyId);
				msgModel.setMsgType(msgType);

				msgModel.setFamilyMsgId(familyMsgId);
				msgModel.setMsgId(String.valueOf(msgId));
				msgModel.setAysncFlag(aysncFlag);
				msgModel.setMsgSrcType(msgSrcType);
				msgModel.setMsgSrc(msgSrc);

				msgModel.setMsgSrcName(msgSrcName);
				msgModel.setMsgTime(msgTime);
				msgModel.setMsgEvent(msgEvent);
				msgModel.setTitle(title);

				msgModel.setContent(content);
				msgModel.setSymbolicName(symbolicName);
				msgModel.setDetailView(detailView);
				msgModel.setAppName(appName);
				msgModel.setParams(params);
				msgModel.setRead(readTmp);

				msgModel.setSendState(sendState);

				msgList.add(msgModel);
				// Image and video capture messages whose aysncFlag is not "completed" are
				// collected by familyMsgId and handed to MessageDao.asyncMessage in one batch
				// after the loop.
				if (("IMAGE_CAPTURE_DOOROPEN".equals(msgEvent)
						|| "IMAGE_CAPTURE_MOTION".equals(msgEvent)
						|| "VIDEO_RECORD_DOOROPEN".equals(msgEvent) || "VIDEO_RECORD_MOTION"
							.equals(msgEvent)) && !"completed".equals(aysncFlag)) {
					snList.add(familyMsgId);
				}
			}
			if (!snList.isEmpty()) {
				MessageDao.getInstance().asyncMessage(eventType, snList);
			}
		}

		if (cursor != null) {
			cursor.close();
		}
		DatabaseManager.getInstance().closeDatabase();
		return msgList;
	}

	/**
	 * Load-more is disabled in initContentView, so this listener callback has nothing to do.
	 */
	@Override
	public void onLoadMore() {
	}

	/**
	 * Starting a finger scroll hides the keyboard and the face panel.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
			hideKeyBord();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	/**
	 * Styles the send button as active when the input is non-empty and greys it out otherwise; it
	 * stays clickable, and send ignores blank input.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (s.length() > 0) {
			btnSend.setBackgroundResource(R.drawable.bg_loginbtn);
			btnSend.setTextColor(getResources().getColor(R.color.white));
		} else {
			btnSend.setBackgroundResource(R.drawable.message_btn_bg);
			btnSend.setTextColor(getResources().getColor(R.color.black50));
		}
	}

	/**
	 * Loads page pageIndex of the current tab's type into the adapter. With isBelarusVersion the
	 * right tab uses ALARM, which loadData widens to include events.
	 */
	private void checkPos() {
		switch (tagPostion) {
		case TAB_LEFT_IDX:
			loadDataFromDB(ALARM_MSG);
			break;
		case TAB_RIGHT_IDX:
			String msgType = EVENT_MSG;
			if (Util.isBelarusVersion(getActivity())) {
				msgType = ALARM_MSG;
			}
			loadDataFromDB(msgType);
			break;
		case TAB_CENTER_IDX:
			loadDataFromDB(FAMILY_MSG);
			break;
		default:
			break;
		}
	}

	/**
	 * Handles the messages delivered through mHandle, from the adapter, MessageDao and update.
	 */
	@Override
	public void callBack(Message msg) {
		switch (msg.what) {
		case REQUESTMSGSUCCESS:
			refreshListViewInBackground();
			break;
		case UPDATAMSG:
			Object data = msg.obj;
			// The map holds msgId, msgType, familyId and operateType; "add" appends the row and
			// any other value replaces it. A row is fetched only if its type belongs to the
			// visible tab, and badges refresh first while the screen is shown and resumed.
			if (data instanceof Map<?, ?>) {
				@SuppressWarnings("unchecked")
				Map<String, String> map = (Map<String, String>) data;
				String msgId = map.get("msgId");
				String msgType = map.get("msgType");
				String familyId = map.get("familyId");
				boolean isAdd = "add".equals(map.get("operateType"));
				if (!StringUtils.isEmpty(msgId)) {
					if (getUserVisibleHint() && isResume) {
						showNotRead();
					}
					if (FAMILY_MSG.equalsIgnoreCase(msgType)) {
						if (tagPostion == TAB_CENTER_IDX) {
							addMessageItem(msgId, familyId, isAdd);
						}
					} else if (ALARM_MSG.equalsIgnoreCase(msgType)) {
						if (Util.isBelarusVersion(getActivity())) {
							if (tagPostion == TAB_RIGHT_IDX) {
								addMessageItem(msgId, familyId, isAdd);
							}
						} else {
							if (tagPostion == TAB_LEFT_IDX) {
								addMessageItem(msgId, familyId, isAdd);
							}
						}
					} else if (EVENT_MSG.equalsIgnoreCase(msgType)) {
						if (tagPostion == TAB_RIGHT_IDX) {
							addMessageItem(msgId, familyId, isAdd);
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Observer callback from the socket callback; it passes the data to mHandle so all view work
	 * happens in callBack on the handler's thread.
	 */
	@Override
	public void update(Observable observable, Object data) {
		mHandle.obtainMessage(UPDATAMSG, data).sendToTarget();
	}

	/**
	 * Polls every 500 ms until SocketIoContext provides a callback, then registers this fragment
	 * as its observer. isConnectting stays true while the poll is running.
	 */
	private class ListenIoCallBack implements Runnable {
		@Override
		public void run() {
			isConnectting = true;
			ioCallBack = (SocketIOClientCallBack) SocketIoContext.getInstance().getIoCallback();
			if (ioCallBack == null) {
				mHandle.postDelayed(this, 500);
			} else {
				isConnectting = false;
				ioCallBack.addObserver(MessageCenterFragment.this);
			}
		}
	}

	/**
	 * On a broadcast with setConn true, and only when no poll is running, detaches from the
	 * current callback and starts polling again after 500 ms, so the fragment observes whatever
	 * callback SocketIoContext then holds.
	 */
	public class MsgReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			boolean setConn = intent.getBooleanExtra("setConn", false);
			if (!isConnectting && setConn) {
				if (ioCallBack != null) {
					ioCallBack.deleteObserver(MessageCenterFragment.this);
				}
				mHandle.postDelayed(new ListenIoCallBack(), 500);
			}
		}
	}

}
