/*
 * Shows the current account's notification settings for chat, event and alarm messages, each with
 * an on/off switch and a sound switch. Each type's state is an int from MessageDao.getMsgState: a
 * quotient of 1 when divided by 2 means the message switch is on, and an odd value means its sound
 * switch is on. Every toggle goes to changeMessagePlush, which writes 1 or 0 into the "action" or
 * "sound" column of that account's TB_MESSAGEACTION row for the type. A sound row is visible only
 * while its message switch is on.
 */
package com.huawei.netopen.morefind.systemsetting;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.dao.MessageDao;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.db.DatabaseManager;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.view.SlipSwitchView;
import com.huawei.netopen.sc.R;

/**
 * 消息通知
 * 
 */
public class MoreFindMsgNotifyActivity extends UIActivity{

	private static final String CHAT_MSG = "CHAT";
	private static final String EVENT_MSG = "EVENT";
	private static final String ALARM_MSG = "ALARM";

	/**
	 * Set in init before any listener is registered, so every changeMessagePlush call has it as
	 * the row key.
	 */
	private String accountId;

	// 初始化
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_notify);
		init();
	}

	// 获取消息通知内容
	private void init() {
		accountId = BaseSharedPreferences.getString("accountID");
		MessageDao dao = MessageDao.getInstance();
		// Runs before any getMsgState read below.
		dao.setDefaultMessageAction(accountId);
		View title = findViewById(R.id.notifytopdefault_includ);
		((TextView) title.findViewById(R.id.topdefault_centertitle)).setText(R.string.newmessagenotify);
		title.findViewById(R.id.topdefault_leftbutton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		final SlipSwitchView checkfamilymessage = (SlipSwitchView) findViewById(R.id.checkfamilymessage);
		SlipSwitchView checksystemmessage = (SlipSwitchView) findViewById(R.id.checksystemmessage);
		final View familySoundSwitch = findViewById(R.id.ll_family_sound_switch);
		final View systemSoundSwitch = findViewById(R.id.ll_system_sound_switch);
		int chatState = dao.getMsgState(accountId, CHAT_MSG);
		int eventState = dao.getMsgState(accountId, EVENT_MSG);
		// Worked example: a state of 3 gives 3/2 = 1, so the switch is on, and 3%2 = 1, so sound
		// is on. A state of 1 gives 0 (off) with sound on. Only 2 or 3 count as on; 4 or more
		// gives 4/2 = 2, which reads as off.
		boolean isChatOpen = (1 == chatState / 2) ? true : false;
		boolean isEventOpen = (1 == eventState / 2) ? true : false;
		checkfamilymessage.setChecked(isChatOpen);
		// The sound row follows the message switch, both here and in the listener, so sound can
		// only be changed while notifications are on.
		familySoundSwitch.setVisibility(isChatOpen ? View.VISIBLE : View.GONE);
		checksystemmessage.setChecked(isEventOpen);
		systemSoundSwitch.setVisibility(isEventOpen ? View.VISIBLE : View.GONE);

		checkfamilymessage.setOnChangedListener(new SlipSwitchView.OnChangedListener() {
			@Override
			public void onChanged(SlipSwitchView SlipSwitch, boolean checkState) {
				// Writes only the "action" column, so the stored sound value is kept when
				// notifications are switched off.
				changeMessagePlush(CHAT_MSG, checkState, "action");
				familySoundSwitch.setVisibility(checkState ? View.VISIBLE : View.GONE);
			}
		});
		checksystemmessage.setOnChangedListener(new SlipSwitchView.OnChangedListener() {
			@Override
			public void onChanged(SlipSwitchView SlipSwitch, boolean checkState) {
				changeMessagePlush(EVENT_MSG, checkState, "action");
				systemSoundSwitch.setVisibility(checkState ? View.VISIBLE : View.GONE);
			}
		});
		SlipSwitchView checkfamilysound = (SlipSwitchView) findViewById(R.id.checkfamilysound);
		SlipSwitchView checksystemsound = (SlipSwitchView) findViewById(R.id.checksystemsound);
		checkfamilysound.setChecked(1 == chatState % 2 ? true : false);
		checksystemsound.setChecked(1 == eventState % 2 ? true : false);
		checkfamilysound.setOnChangedListener(new SlipSwitchView.OnChangedListener() {
			@Override
			public void onChanged(SlipSwitchView SlipSwitch, boolean checkState) {
				changeMessagePlush(CHAT_MSG, checkState, "sound");
			}
		});
		checksystemsound.setOnChangedListener(new SlipSwitchView.OnChangedListener() {
			@Override
			public void onChanged(SlipSwitchView SlipSwitch, boolean checkState) {
				changeMessagePlush(EVENT_MSG, checkState, "sound");
			}
		});
		// The alarm section stays hidden unless isScWoVersion is false; alarmState is read only
		// inside this branch.
		if (!Util.isScWoVersion(this)) {
			findViewById(R.id.ll_handle_messagealarm).setVisibility(View.VISIBLE);
			// For the Belarus version the system message row is hidden, and the alarm listeners
			// below also write EVENT with the same value, so event settings follow the alarm
			// switches.
			if (Util.isBelarusVersion(this)) {
				findViewById(R.id.ll_handle_systemmsg).setVisibility(View.GONE);
			}
			SlipSwitchView checkalertmessage = (SlipSwitchView) findViewById(R.id.checkalertmessage);
			final View alertSoundSwitch = findViewById(R.id.ll_alert_sound_switch);
			int alarmState = dao.getMsgState(accountId, ALARM_MSG);
			boolean isAlarmOpen = (1 == alarmState / 2) ? true : false;
			checkalertmessage.setChecked(isAlarmOpen);
			alertSoundSwitch.setVisibility(isAlarmOpen ? View.VISIBLE : View.GONE);
			checkalertmessage.setOnChangedListener(new SlipSwitchView.OnChangedListener() {
				@Override
				public void onChanged(SlipSwitchView SlipSwitch, boolean checkState) {
					changeMessagePlush(ALARM_MSG, checkState, "action");
					if (Util.isBelarusVersion(MoreFindMsgNotifyActivity.this)) {
						changeMessagePlush(EVENT_MSG, checkState, "action");
					}
					alertSoundSwitch.setVisibility(checkState ? View.VISIBLE : View.GONE);
				}
			});
			SlipSwitchView checkalertsound = (SlipSwitchView) findViewById(R.id.checkalertsound);
			checkalertsound.setChecked(1 == alarmState % 2 ? true : false);
			checkalertsound.setOnChangedListener(new SlipSwitchView.OnChangedListener() {
				@Override
				public void onChanged(SlipSwitchView SlipSwitch, boolean checkState) {
					changeMessagePlush(ALARM_MSG, checkState, "sound");
					if (Util.isBelarusVersion(MoreFindMsgNotifyActivity.this)) {
						changeMessagePlush(EVENT_MSG, checkState, "sound");
					}
				}
			});
		}
	}

	/**
	 * hanleType is used directly as the column name and is always "action" or "sound" here. The
	 * query, limited to one row, only tests whether a row exists. A null or empty cursor leads to
	 * an insert that also sets account and eventType; otherwise only that column is updated for
	 * every row matching account and type.
	 */
	private void changeMessagePlush(String eventType, boolean checkState, String hanleType) {
		String[] columns = new String[] { hanleType };
		String selection = "account = ? and eventType=?";
		String[] selectionArgs = new String[] { accountId, eventType };
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = db.query("TB_MESSAGEACTION", columns, selection, selectionArgs, null, null, null, "1");
		ContentValues value = new ContentValues();
		value.put(hanleType, checkState ? 1 : 0);
		if (null == cursor || 0 == cursor.getCount()) {
			value.put("account", accountId);
			value.put("eventType", eventType);
			db.insert("TB_MESSAGEACTION", null, value);
		} else {
			db.update("TB_MESSAGEACTION", value, selection, selectionArgs);
		}
		// The cursor is closed before closeDatabase, which pairs with the openDatabase call above
		// on every path through this method.
		if (null != cursor) {
			cursor.close();
		}
		DatabaseManager.getInstance().closeDatabase();
	}
}
