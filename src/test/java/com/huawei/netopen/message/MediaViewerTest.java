/*
 * Follows a message's pictures from the system category list into the viewer and then into the
 * edit grid. Four one-byte objects are uploaded by HTTP PUT to the local S3-style store, and the
 * message's content names each one by an image tag with src and thumb-url. In the editor two cells
 * are ticked and deleted, and their delete tasks are captured, then run on another thread in
 * reverse order. The edit result is then handed back to the viewer, whose page total must drop to
 * two.
 */
package com.huawei.netopen.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.netopen.common.dao.MessageDao;
import com.huawei.netopen.common.entity.MessageModel;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.start.Screens;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.S3Store;
import standin.StorageMethods;

/** A message's pictures open from the category list in the media viewer, and from there in the edit grid, which deletes the ticked ones (ManyMediaActivity, MessageVideoEditActivity). */
public class MediaViewerTest extends MessageCase {
    @Test
    public void aMessagesPicturesOpenInTheViewerAndTheEditGridDeletesTheTickedOnes() throws Exception {
        // four pictures in the family's S3-style cloud, each kept under its message's src
        StorageMethods.CLOUD_TYPES.put(home.id, "oceanstor_s3");
        // Starts the store and allows the key "ak" plus the family id, the same key each PUT signs
        // with.
        StorageMethods.S3.start().allow("ak" + home.id);
        StringBuilder pictures = new StringBuilder("Door opened");
        for (String name : new String[] {"a", "b", "c", "d"}) {
            // Each PUT stores one byte at BUCKET/door/<name>.jpg and must answer 200 before its
            // tag is appended, so the content names only stored objects.
            HttpURLConnection put = (HttpURLConnection) new URL("http://127.0.0.1:" + S3Store.PORT + "/"
                + StorageMethods.BUCKET + "/door/" + name + ".jpg").openConnection();
            put.setRequestMethod("PUT");
            put.setRequestProperty("Authorization", "AWS ak" + home.id + ":signature");
            put.setDoOutput(true);
            put.getOutputStream().write(new byte[] {1});
            assertEquals(200, put.getResponseCode());
            // src is the stored object's key; thumb-url names a _t key that is never uploaded.
            pictures.append("<image src=\"door/").append(name).append(".jpg\" thumb-url=\"door/").append(name).append("_t.jpg\"/>");
        }
        state.addMessage(home, new JSONObject().put("categoryType", MessageDao.CATEGORY_SYSTEM).put("msgSrcType", "SYSTEM")
            .put("msgSrcName", "Platform").put("aysncFlag", "completed").put("msgContent", new JSONObject()
            .put("title", "Camera").put("content", pictures.toString()).toString()), System.currentTimeMillis() - 1000);
        sync();
        Activity category = Screens.open(category(MessageDao.CATEGORY_SYSTEM));
        ListView list = (ListView) category.findViewById(R.id.lv_msg_category);
        waitFor(list, 1);
        // The row is built straight from the adapter, so its picture grid can be read without a
        // layout pass.
        View row = rows(list).getView(0, null, list);
        GridView grid = (GridView) row.findViewById(R.id.gv_click_msg);
        assertEquals(4, grid.getAdapter().getCount());
        // Position 1 opens the viewer on the second picture, b.
        grid.performItemClick(null, 1, 1);
        Activity viewer = Screens.next(2000);
        assertEquals(ManyMediaActivity.class, viewer.getClass());
        assertEquals("4", ((TextView) viewer.findViewById(R.id.tv_total_pager)).getText().toString());
        Screens.run(500);
        assertEquals("no video prompt on pictures", View.GONE, viewer.findViewById(R.id.ll_view_video).getVisibility());
        viewer.findViewById(R.id.iv_view_edit).performClick();
        Activity edit = Screens.next(2000);
        assertEquals(MessageVideoEditActivity.class, edit.getClass());
        grid = (GridView) edit.findViewById(R.id.gv_msg_video_edit);
        assertEquals(4, grid.getAdapter().getCount());

        // tick b and d and delete them; the store answers the last one first
        edit.findViewById(R.id.topdefault_righttext).performClick();
        // Cells 1 and 3 are b and d, ticked after the title bar's right text has been clicked.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.fl_msg_gv_message_check_block).performClick();
        grid.getAdapter().getView(3, null, grid).findViewById(R.id.fl_msg_gv_message_check_block).performClick();
        edit.findViewById(R.id.tv_msg_video_edit_delete).performClick();
        List<Runnable> deletes = new ArrayList<Runnable>();
        // While overridden, each AsyncTask's runnable is collected instead of run, so confirming
        // the dialog queues exactly the two delete tasks.
        ShadowPausedAsyncTask.overrideExecutor(deletes::add);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        ShadowPausedAsyncTask.overrideExecutor(null);
        assertEquals(2, deletes.size());
        // Runs d's task before b's, off the main thread, while the test keeps the main looper
        // turning until both end.
        Thread store = new Thread(() -> {
            deletes.get(1).run();
            deletes.get(0).run();
        });
        store.start();
        while (store.isAlive()) {
            Screens.run(100);
        }
        Screens.run(500);
        // Both deletions took effect in the grid although the replies arrived in reverse order.
        assertEquals(2, grid.getAdapter().getCount());
        // Reads the stored system message back from the database; its content must still name a
        // and c, so neither deletion overwrote the other.
        MessageModel stored = MessageDao.getInstance().findByCategory(MessageDao.CATEGORY_SYSTEM, "", String.valueOf(Integer.MAX_VALUE), false).get(0);
        // getImgUrls yields the src keys, not the thumb-url keys.
        assertEquals(List.of("door/a.jpg", "door/c.jpg"), MessageDao.getInstance().getImgUrls(stored.getContent(), 200));

        // back in the viewer, which pages through the two pictures left
        edit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(viewer).receiveResult(shadowOf(viewer).getNextStartedActivityForResult().intent,
            shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        Screens.run(500);
        // The viewer now pages through two pictures.
        assertEquals("2", ((TextView) viewer.findViewById(R.id.tv_total_pager)).getText().toString());
    }
}
