package com.huawei.netopen.message;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.netopen.common.dao.MessageDao;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.start.Screens;

import org.json.JSONObject;
import org.junit.Test;

/** A message's pictures open from the category list in the media viewer, and from there in the edit grid (ManyMediaActivity, MessageVideoEditActivity). */
public class MediaViewerTest extends MessageCase {
    static final String PICTURES = "Door opened<image src=\"http://127.0.0.1:9015/m/a.jpg\" thumb-url=\"http://127.0.0.1:9015/m/a_t.jpg\"/>"
        + "<image src=\"http://127.0.0.1:9015/m/b.jpg\" thumb-url=\"http://127.0.0.1:9015/m/b_t.jpg\"/>";

    @Test
    public void aMessagesPicturesOpenInTheViewerAndTheEditGrid() throws Exception {
        state.addMessage(home, new JSONObject().put("categoryType", MessageDao.CATEGORY_SYSTEM).put("msgSrcType", "SYSTEM")
            .put("msgSrcName", "Platform").put("aysncFlag", "completed").put("msgContent", new JSONObject()
            .put("title", "Camera").put("content", PICTURES).toString()), System.currentTimeMillis() - 1000);
        sync();
        Activity category = Screens.open(category(MessageDao.CATEGORY_SYSTEM));
        ListView list = (ListView) category.findViewById(R.id.lv_msg_category);
        waitFor(list, 1);
        View row = rows(list).getView(0, null, list);
        GridView grid = (GridView) row.findViewById(R.id.gv_click_msg);
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 1);
        Activity viewer = Screens.next(2000);
        assertEquals(ManyMediaActivity.class, viewer.getClass());
        assertEquals("2", ((TextView) viewer.findViewById(R.id.tv_total_pager)).getText().toString());
        Screens.run(500);
        assertEquals("no video prompt on pictures", View.GONE, viewer.findViewById(R.id.ll_view_video).getVisibility());
        viewer.findViewById(R.id.iv_view_edit).performClick();
        Activity edit = Screens.next(2000);
        assertEquals(MessageVideoEditActivity.class, edit.getClass());
        assertEquals(2, ((GridView) edit.findViewById(R.id.gv_msg_video_edit)).getAdapter().getCount());
    }
}
