/*
 * Opens one picture from FeedbackImageCache's list at the index given in the intent extra and
 * shows it through revitionImageSize. Delete removes the matching JPEG under the screenshot path
 * and the list entry, then sets the cache's max to the new list size before closing.
 */
package com.huawei.netopen.morefind.systemsetting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.utils.FeedbackImageCache;
import com.huawei.netopen.common.utils.FileUtil;
import com.huawei.netopen.sc.R;

/**
 * One feedback picture ("ID" indexes FeedbackImageCache's list), full size, with delete.
 */
public class PhotoActivity extends UIActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        // Defaults to 0 when the extra is missing, and the bounds check below still guards that
        // value.
        final int index = getIntent().getIntExtra("ID", 0);

        View top = findViewById(R.id.activity_photo_includ);
        ((TextView) top.findViewById(R.id.topdefault_centertitle)).setText(R.string.feedback);
        top.findViewById(R.id.topdefault_rightbutton).setVisibility(View.GONE);
        top.findViewById(R.id.topdefault_leftbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Closes at once on a stale index, for example index 3 when only 3 pictures remain,
        // because get would throw.
        if (index < 0 || index >= FeedbackImageCache.getInstance().getDrr().size()) {
            finish();
            return;
        }
        // Read once here, while the delete handler later removes the entry by index, not by this
        // path.
        final String path = FeedbackImageCache.getInstance().getDrr().get(index);
        ((ImageView) findViewById(R.id.iv_photo)).setImageBitmap(FeedbackImageCache.revitionImageSize(path));

        findViewById(R.id.bt_photo_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the delete mark in FeedBackActivity's grid: drop the saved JPEG too.
                String name = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
                // Example: path "/x/abc.jpg" gives name "abc", so the file deleted is the
                // screenshot path plus "abc.JPEG". A path with no '.' after its last '/' makes
                // substring throw.
                FileUtil.deleteFile(FileUtil.getScreenshotPath() + name + ".JPEG");
                // Locks on the cache singleton so the removal and the size-based setMax happen
                // together for any code that synchronizes on the same object.
                synchronized (FeedbackImageCache.getInstance()) {
                    // index is an int, so remove(int) removes by position, not by value.
                    FeedbackImageCache.getInstance().getDrr().remove(index);
                    FeedbackImageCache.getInstance().setMax(FeedbackImageCache.getInstance().getDrr().size());
                }
                finish();
            }
        });
    }
}
