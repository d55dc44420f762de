/*
 * Base class for the message tests. Before each test it empties the local message table, builds a
 * new CloudState with two accounts in one family, starts CloudPlatform over that state and signs
 * the app in as alice. After each test it stops the platform. Subclasses add messages through
 * state and chat, pull them into the app with sync, and poll list views with waitFor, reading rows
 * through rows so header wrappers are skipped.
 */
package com.huawei.netopen.message;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.huawei.netopen.common.dao.MessageDao;
import com.huawei.netopen.common.db.DatabaseManager;
import com.huawei.netopen.common.entity.MessageCategoryModel;
import com.huawei.netopen.start.Screens;
import com.huawei.netopen.start.SignIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CloudPlatform;
import standin.CloudState;

/** The message tests' family on the cloud stand-in, and the app's sync of its messages. */
@RunWith(RobolectricTestRunner.class)
public abstract class MessageCase {
    /**
     * The fields are package-private so that test classes in this package read them directly.
     */
    CloudState state;
    private CloudPlatform cloud;
    CloudState.Account alice;
    CloudState.Account bob;
    CloudState.Family home;

    @Before
    public void setUp() throws Exception {
        // the app keeps its database across tests (its first Application): each test starts with no messages
        DatabaseManager.getInstance().openDatabase().delete("TB_MESSAGE", null, null);
        DatabaseManager.getInstance().closeDatabase();
        state = new CloudState();
        alice = state.addAccount("alice", "Alice@123");
        bob = state.addAccount("bob", "Bob@1234");
        home = state.addFamily("Home", alice);
        // alice creates the family; bob is added as a member so his chats belong to home.
        home.members.add(bob.id);
        // The platform is kept so that tearDown can stop it.
        cloud = SignIn.cloud(state);
        SignIn.as(state, alice, home);
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /**
     * Adds a family message from the given account; msgContent is itself a JSON string carrying
     * msgEvent CHAT_LEFT_TEXT and the text, and time is in milliseconds.
     */
    void chat(CloudState.Account from, String text, long time) throws Exception {
        state.addMessage(home, new JSONObject().put("categoryType", MessageDao.CATEGORY_FAMILYMESSAGE)
            .put("msgSrcType", "FAMILY").put("msgSrc", from.id).put("msgSrcName", from.nickName)
            .put("msgContent", new JSONObject().put("msgEvent", "CHAT_LEFT_TEXT").put("content", text).toString()), time);
    }

    /** Fetches the family's messages as the app does after login (MessageDao.syncMessage, off the main thread). */
    static void sync() throws InterruptedException {
        // The sync runs on its own thread while the test thread turns the main looper in steps of
        // 100, so anything the sync posts to the main thread can run; a plain join would block
        // those posts.
        Thread t = new Thread(() -> MessageDao.getInstance().syncMessage());
        t.start();
        while (t.isAlive()) {
            Screens.run(100);
        }
    }

    static ListAdapter rows(ListView list) {
        ListAdapter a = list.getAdapter();
        // A ListView with headers or footers wraps its adapter in HeaderViewListAdapter;
        // unwrapping keeps counts and positions to the data rows alone.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    static void waitFor(ListView list, int count) {
        // Polls up to 100 rounds of Screens.run(100) until an adapter exists and shows exactly
        // count rows, so a list with more rows also keeps waiting; the final assert reports the
        // last count on a timeout.
        for (int i = 0; i < 100 && (list.getAdapter() == null || rows(list).getCount() != count); i++) {
            Screens.run(100);
        }
        assertEquals(count, rows(list).getCount());
    }

    static Intent category(String type) {
        // Builds the model MessageCategoryActivity reads from its "model" extra, with only the
        // category type and an empty name id set.
        MessageCategoryModel model = new MessageCategoryModel();
        model.setCategoryType(type);
        model.setCategoryNameID("");
        return new Intent(RuntimeEnvironment.getApplication(), MessageCategoryActivity.class).putExtra("model", model);
    }
}
