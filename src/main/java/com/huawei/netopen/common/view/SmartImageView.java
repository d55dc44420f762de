/*
 * A frame that inflates one layout holding an image, a progress bar and a failure tip, and shows a
 * picture loaded from a URL. setUrl passes the URL and this view to AsyncBitmapLoader. The public
 * show and dismiss methods switch the progress bar and the tip between visible and gone, and
 * setImageBitmap puts the bitmap into the image.
 */
package com.huawei.netopen.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.huawei.netopen.common.utils.AsyncBitmapLoader;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.sc.R;

/**
 * A frame holding an ImageView with a loading indicator and a load failure tip
 *
 */
public class SmartImageView extends FrameLayout {
    /**
     * The last URL passed on for loading; setUrl compares against it to avoid loading the same URL
     * twice.
     */
    private String url;

    private ImageView img;

    private ProgressBar pb;

    private View tip;

    public SmartImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public SmartImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartImageView(Context context) {
        this(context, null);
    }

    private void init() {
        // Attaches the inflated layout to this frame, so the child lookups below search this
        // view's own tree.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.smart_imageview, this, true);
        img = (ImageView) v.findViewById(R.id.iv_smart);
        pb = (ProgressBar) v.findViewById(R.id.pb_smart_img);
        tip = v.findViewById(R.id.tv_img_load_fail_tip);
    }

    public void setUrl(String url, boolean isThumb) {
        // Empty URLs and a repeat of the current URL are ignored, so calling setUrl again while
        // binding the same data starts no new load.
        if (!StringUtils.isEmpty(url) && !url.equals(this.url)) {
            this.url = url;
            AsyncBitmapLoader.loadSmartImage(url, this, isThumb);
        }
    }

    public void showTip() {
        tip.setVisibility(View.VISIBLE);
    }

    public void dissmissTip() {
        tip.setVisibility(View.GONE);
    }

    public void showLoading() {
        pb.setVisibility(View.VISIBLE);
    }

    public void dissmissLoading() {
        pb.setVisibility(View.GONE);
    }

    public void setImageBitmap(Bitmap bitmap) {
        img.setImageBitmap(bitmap);
    }
}
