/*
 * Exercises the category message screen and the sync. Covered are sending in the family chat,
 * deleting every system notice in edit mode, a cancelled selection not carrying into the next
 * edit, and a message without msgContent being skipped while the sync goes on. Also covered are a
 * DEVICE_OFFLINE notice without a category being filed under its device, and chats pushed through
 * WebSocketService showing in the open chat and in the message tab. Chats meant to arrive by push
 * are added while the test holds state's lock, and PushServer.next waits for named frames.
 */
package com.huawei.netopen.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.huawei.netopen.common.adapter.MessageSmartAdapter;
import com.huawei.netopen.common.dao.MessageDao;
import com.huawei.netopen.common.service.WebSocketService;
import com.huawei.netopen.common.entity.MessageModel;
import com.huawei.netopen.main.MainActivity;
import com.huawei.netopen.ont.HomeNetwork;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.start.Screens;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.PushServer;

/** Messages of a category: the family chat sends and receives by push, other categories delete (MessageCategoryActivity). */
public class MessagesTest extends MessageCase {
    @Test
    public void familyChatSendsAndSystemMessagesAreDeleted() throws Exception {
        long now = System.currentTimeMillis();
        chat(bob, "Home at six", now - 120000);
        chat(bob, "Bring bread", now - 60000);
        // Two chats and two notices put four messages on the cloud, so the sent one becomes index
        // 4.
        notices(2, now);
        sync();
        Activity chat = Screens.open(category(MessageDao.CATEGORY_FAMILYMESSAGE));
        ListView list = (ListView) chat.findViewById(R.id.lv_msg_category);
        waitFor(list, 2);
        ((EditText) chat.findViewById(R.id.et_category_sendmessage)).setText("Dinner at seven");
        // the screen ignores a click within 500 ms (real time) of the one before, the previous test's included
        Screens.run(1200);
        chat.findViewById(R.id.btn_category_send).performClick();
        // Polls until the cloud holds a fifth message.
        Screens.until(() -> home.messages.size() >= 5, 600);
        JSONObject sent = home.messages.get(4);
        assertEquals(alice.id, sent.getString("msgSrc"));
        assertEquals("Dinner at seven", new JSONObject(sent.getString("msgContent")).getString("content"));
        // The list then grows to three once the app shows the sent chat.
        waitFor(list, 3);

        Activity system = Screens.open(category(MessageDao.CATEGORY_SYSTEM));
        list = (ListView) system.findViewById(R.id.lv_msg_category);
        waitFor(list, 2);
        // the screen ignores a click within 500 ms (real time) of the one before (here the send); enter edit mode
        // and select all again if a click was dropped or a reload cleared the selection
        for (int i = 0; i < 10 && ShadowDialog.getLatestDialog() == null; i++) {
            if (!((MessageSmartAdapter) rows(list)).isEdit()) {
                Screens.run(1200);
                system.findViewById(R.id.topdefault_righttext).performClick();
                Screens.run(1200);
            }
            if (((MessageSmartAdapter) rows(list)).compute() == 0) {
                system.findViewById(R.id.topdefault_lefttext).performClick();
                Screens.run(1200);
            }
            system.findViewById(R.id.tv_msg_category_delete).performClick();
            Screens.run(1200);
        }
        // Confirming deletes the selected notices; the list must empty and the database must hold
        // none of the category.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        Screens.run(1500);
        waitFor(list, 0);
        assertTrue(MessageDao.getInstance().findByCategory(MessageDao.CATEGORY_SYSTEM, "", String.valueOf(Integer.MAX_VALUE), false).isEmpty());
    }

    @Test
    public void aSelectionCancelledBeforeIsNotDeletedInTheNextEdit() throws Exception {
        long now = System.currentTimeMillis();
        // Twelve notices make more rows than the list shows at once.
        notices(12, now);
        sync();
        Activity system = Screens.open(category(MessageDao.CATEGORY_SYSTEM));
        ListView list = (ListView) system.findViewById(R.id.lv_msg_category);
        waitFor(list, 12);
        // edit, select all, cancel, edit again: nothing is selected now, rows off the screen included
        for (int id : new int[] {R.id.topdefault_righttext, R.id.topdefault_lefttext, R.id.topdefault_righttext,
            R.id.topdefault_righttext}) {
            // Each click waits Screens.run(1200) first, beyond the screen's 500 ms guard.
            Screens.run(1200);
            system.findViewById(id).performClick();
        }
        Screens.run(1200);
        // Reset so the toast read is the one this delete raises.
        ShadowToast.reset();
        system.findViewById(R.id.tv_msg_category_delete).performClick();
        // With nothing selected, delete shows only the prompt to pick messages.
        assertEquals(system.getString(R.string.please_check_need_delete_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMessageWithoutContentIsSkippedAndTheSyncGoesOn() throws Exception {
        long now = System.currentTimeMillis();
        chat(bob, "Home at six", now - 120000);
        // This message has no msgContent.
        state.addMessage(home, new JSONObject().put("categoryType", MessageDao.CATEGORY_FAMILYMESSAGE)
            .put("msgSrcType", "FAMILY").put("msgSrc", bob.id).put("msgSrcName", bob.nickName), now - 90000);
        chat(bob, "Bring bread", now - 60000);
        sync();
        // The sync has ended and cleared its flag despite the skipped message, and only the two
        // chats are stored.
        assertFalse(MessageDao.getInstance().isSyncMsging());
        assertEquals(2, MessageDao.getInstance().findByCategory(MessageDao.CATEGORY_FAMILYMESSAGE, "",
            String.valueOf(Integer.MAX_VALUE), false).size());
    }

    @Test
    public void aDeviceOfflineNoticeWithoutCategoryIsFiledUnderItsSmartDevice() throws Exception {
        // No categoryType is given; msgSrc is the device serial, later the source argument of
        // findByCategory.
        state.addMessage(home, new JSONObject().put("msgSrcType", "SMARTDEVICE").put("msgSrc", "SN-DOOR-1")
            .put("msgSrcName", "Front door").put("msgContent", new JSONObject().put("msgEvent", "DEVICE_OFFLINE")
            .put("content", "Front door is offline").toString()), System.currentTimeMillis() - 30000);
        sync();
        List<MessageModel> door = MessageDao.getInstance().findByCategory(MessageDao.CATEGORY_SMARTDEVICE, "SN-DOOR-1",
            String.valueOf(Integer.MAX_VALUE), false);
        assertEquals(1, door.size());
        assertEquals("Front door is offline", door.get(0).getContent());
        // The notice must not also be filed as a system message.
        assertTrue(MessageDao.getInstance().findByCategory(MessageDao.CATEGORY_SYSTEM, "", String.valueOf(Integer.MAX_VALUE),
            false).isEmpty());
    }

    @Test
    public void aChatFromAnotherMemberArrivesByPushAndShowsInTheOpenChat() throws Exception {
        chat(bob, "Home at six", System.currentTimeMillis() - 60000);
        sync();
        // the push service, as MainActivity starts it
        Robolectric.buildService(WebSocketService.class).create();
        // Waits up to 10000 for the service's iAccountRegister frame.
        assertNotNull(PushServer.next("iAccountRegister", 10000));
        Activity chat = Screens.open(category(MessageDao.CATEGORY_FAMILYMESSAGE));
        ListView list = (ListView) chat.findViewById(R.id.lv_msg_category);
        Screens.run(2000);
        // the app's database outlives a test: count what the chat shows now
        int shown = rows(list).getCount();
        synchronized (state) {
            chat(bob, "Bring bread", System.currentTimeMillis());
        }
        // The pushed chat is appended, so it sits at index shown.
        waitFor(list, shown + 1);
        assertEquals("Bring bread", ((MessageModel) rows(list).getItem(shown)).getContent());
        // The app answers the refresh with a refreshMsgBack frame.
        assertNotNull(PushServer.next("refreshMsgBack", 5000));
    }

    @Test
    public void aPushedMessageShowsInTheOpenMessageTab() throws Exception {
        chat(bob, "Home at six", System.currentTimeMillis() - 60000);
        // The push service starts before the main screen opens.
        Robolectric.buildService(WebSocketService.class).create();
        assertNotNull(PushServer.next("iAccountRegister", 10000));
        Activity main = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.lay_message).performClick();
        // HomeNetwork.until polls until the screen's text shows the synced chat.
        assertTrue(HomeNetwork.until(() -> Screens.texts(main).contains("Home at six")));
        // the main screen observes the push half a second after it starts
        Screens.run(1000);
        synchronized (state) {
            chat(bob, "Bring bread", System.currentTimeMillis());
        }
        assertTrue(HomeNetwork.until(() -> Screens.texts(main).contains("Bring bread")));
    }

    /** The platform's system notices "Notice 0" .. "Notice n-1", a millisecond apart, half a minute before now. */
    private void notices(int n, long now) throws Exception {
        // Worked example: n = 2 gives "Notice 0" at now - 30000 and "Notice 1" at now - 29999.
        for (int i = 0; i < n; i++) {
            state.addMessage(home, new JSONObject().put("categoryType", MessageDao.CATEGORY_SYSTEM).put("msgSrcType", "SYSTEM")
                .put("msgSrcName", "Platform").put("msgContent", new JSONObject().put("title", "Notice")
                .put("content", "Notice " + i).toString()), now - 30000 + i);
        }
    }
}
