/*
 * Draws a horizontal row of bar icons, centered vertically in the view. Icons whose left edge
 * falls within the progress fraction of the width are blue, and the rest are gray. setProgress
 * stores the fraction and invalidates the view so that onDraw repaints.
 */
package com.huawei.netopen.ont.wifichannel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.netopen.sc.R;

/**
 * 
 * Custom view: Speed Level View
 * 
 */
public class ChannelSpeedLevelView extends View {
	private int top;
	private Paint paint = new Paint();
	/**
	 * Both bitmaps are decoded once per view instance, when the fields are initialized after the
	 * View constructor has run.
	 */
	private Bitmap blueBitmap = BitmapFactory.decodeResource(getResources(),
			R.drawable.wifi_channel_blue);
	private Bitmap grayBitmap = BitmapFactory.decodeResource(getResources(),
			R.drawable.wifi_channel_gray);

	private float progress = 0.4f;

	public float getProgress() {
		return progress;
	}

	public void setProgress(float progress) {
		this.progress = progress;
		invalidate();
	}

	public ChannelSpeedLevelView(Context context) {
		this(context, null);
	}

	public ChannelSpeedLevelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ChannelSpeedLevelView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		top = (getHeight() - blueBitmap.getHeight()) / 2;
		int width = getWidth();
		int i = 0;
		// An icon is drawn only if it starts before width minus one icon width, so every drawn
		// icon fits inside the view.
		while (i < width - blueBitmap.getWidth()) {

			Rect source = new Rect(0, 0, blueBitmap.getWidth(),
					blueBitmap.getHeight());
			Rect dest = new Rect(i, top, (blueBitmap.getWidth() + i), top
					+ (blueBitmap.getHeight()));
			// The left edge is compared as a fraction of the width. With width 400 and progress
			// 0.4, icons starting before x = 160 are drawn blue.
			if ((float) i / width < progress) {
				canvas.drawBitmap(blueBitmap, source, dest, paint);
			} else {
				canvas.drawBitmap(grayBitmap, source, dest, paint);

			}
			// The step is one icon width plus a gap of three quarters of it; a 20 px icon advances
			// 20 + 15 = 35 px.
			i = i + blueBitmap.getWidth() + blueBitmap.getWidth() * 3 / 4;
		}

	}

}
