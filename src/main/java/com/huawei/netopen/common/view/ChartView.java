/*
 * Draws a two-series line chart with white axes, four horizontal grid lines and a legend, all at
 * pixel offsets from the screen size read at construction. Callers pass labels and the two data
 * lists through mSetInfo, then let the view redraw; onDraw plots the first series in blue and the
 * second in green between consecutive x positions, skipping points marked -999.
 */
package com.huawei.netopen.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.View;

import com.huawei.netopen.sc.R;

import java.util.List;

public class ChartView extends View {
	private int mXPoint = 85;
	private int mXScale = 60;
	private int mYScale = 100;
	private int screenWidth;
	private int screenHeight;
	private int mYPoint;
	private int mXLength;
	private int mYLength;
	public String mTitle;
	public List<String> mXlabel;
	public String[] mYLabel;
	private List<Integer> mData1;
	private List<Integer> mData2;
	public static final int COUNT = 0;

	public ChartView(Context context) {
		super(context);
		DisplayMetrics dm;
		dm = context.getApplicationContext().getResources()
				.getDisplayMetrics();
		// The origin sits a third of the way down the screen and the y axis spans 30% of its
		// height, so a 1080x1920 screen gives mYPoint 640, mXLength 995 and mYLength 576.
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		mYPoint = screenHeight / 3;
		mXLength = screenWidth - 85;
		mYLength = (int) (screenHeight * 0.3);
	}

	public void mSetInfo(List<String> mXlabel, String[] mYLabel,
			List<Integer> mData1, List<Integer> mData2, String mTitle) {
		this.mXlabel = mXlabel;
		if (mYLabel != null) {
			// The label array is cloned, so later changes the caller makes to it do not alter what
			// is drawn; a null array keeps the previous labels.
			this.mYLabel = mYLabel.clone();
		}
		this.mData1 = mData1;
		this.mData2 = mData2;
		this.mTitle = mTitle;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Paint axisPaint = new Paint();
		axisPaint.setStyle(Paint.Style.STROKE);
		axisPaint.setAntiAlias(true);
		axisPaint.setColor(Color.WHITE);
		axisPaint.setTextSize(22);

		Paint flowPaint = new Paint();
		flowPaint.setStrokeWidth(2.5f);
		flowPaint.setStyle(Paint.Style.STROKE);
		flowPaint.setAntiAlias(true);
		flowPaint.setColor(Color.rgb(0, 191, 255));
		flowPaint.setTextSize(20);

		Paint speedPaint = new Paint();
		speedPaint.setStyle(Paint.Style.STROKE);
		speedPaint.setAntiAlias(true);
		speedPaint.setStrokeWidth(2.5f);
		speedPaint.setColor(Color.rgb(0, 255, 0));
		speedPaint.setTextSize(20);

		// The second vertical line sits 4.5 steps to the right, which is 270 px past mXPoint with
		// the default 60 px step.
		float x = (float) (4.5 * mXScale);
		canvas.drawLine(mXPoint, mYPoint - 300, mXPoint, mYPoint, axisPaint);
		canvas.drawLine(mXPoint + x, mYPoint - 300, mXPoint + x, mYPoint, axisPaint);

		/* y label */
		if (mYLabel != null && mYLabel.length * mYScale < mYLength) {
			for (int i = 0; (mYScale * i) < mYLength && i < mYLabel.length; i++) {
				canvas.drawText(mYLabel[i], mXPoint - 60, mYPoint - mYScale
						* i + 5, axisPaint);
			}
		}
		// Grid lines are 100 px apart, matching mYScale, so the y label at index i lines up with
		// them.
		canvas.drawLine(mXPoint, mYPoint, mXPoint + mXLength, mYPoint, axisPaint);
		canvas.drawLine(mXPoint, mYPoint - 100, mXPoint + mXLength, mYPoint
				- 100, axisPaint);
		canvas.drawLine(mXPoint, mYPoint - 200, mXPoint + mXLength, mYPoint
				- 200, axisPaint);
		canvas.drawLine(mXPoint, mYPoint - 300, mXPoint + mXLength, mYPoint
				- 300, axisPaint);
		/* y label */

		/* x label */
		if (mXlabel != null && (mXlabel.size() * mXScale) < mXLength
				&& mData1 != null && (mData1.size() * mXScale) < mXLength
				&& mData2 != null && (mData2.size() * mXScale) < mXLength) {
			// Labels and curves are drawn only when all three lists fit within mXLength at mXScale
			// pixels each, so index i maps to x = mXPoint + 60*i.
			for (int i = 0; (mXScale * i) < mXLength && i < mXlabel.size(); i++) {
				canvas.drawLine(mXPoint + mXScale * i, mYPoint, mXPoint
						+ mXScale * i, mYPoint - 5, axisPaint);
				canvas.drawText(mXlabel.get(i),
						mXPoint + mXScale * i - 10 , mYPoint + 25,
						axisPaint);
				/* draw curve */

				if ((i > 0) && i < mData1.size() && i < mData2.size()
						&& mData1.get(i - 1) != -999
						&& mData1.get(i) != -999) {

					// A segment joins points i-1 and i. Its y is the data value plus 70% of
					// mYLength, so larger values sit lower on screen; a value of 0 with mYLength
					// 576 lands at 403.2.
					canvas.drawLine(mXPoint + (i - 1) * mXScale,
							(float) (mData1.get(i - 1) + (mYLength * 0.7)),
							mXPoint + mXScale * i,
							(float) (mData1.get(i) + (mYLength * 0.7)),
							flowPaint);

					canvas.drawCircle(
							mXPoint + mXScale * i,
							(float) (mData1.get(i) + (mYLength * 0.7)),
							2, flowPaint);

					// The second series is checked only inside the first series' check, so
					// wherever the first series has a -999 gap, the second is skipped as well.
					if (mData2.get(i - 1) != -999 && mData2.get(i) != -999) {
					canvas.drawLine(mXPoint + (i - 1) * mXScale,
							(float) (mData2.get(i - 1) + (mYLength * 0.7)),
							mXPoint + mXScale * i,
							(float) (mData2.get(i) + (mYLength * 0.7)),
							speedPaint);
					canvas.drawCircle(
							mXPoint + mXScale * i,
							(float) (mData2.get(i) + (mYLength * 0.7)),
							2, speedPaint);
					}

				}

				/* draw curve */
			}
		}
		/* x label */

		/* draw title */
		canvas.drawText(mTitle, mXPoint + mXScale * 3, mYPoint - mYLength + 10,
				axisPaint);

		/* draw title */

		/* draw flag */
		canvas.drawLine(mXPoint + mXScale * 2, mYPoint + 75, mXPoint + mXScale * 2 + 20,
				mYPoint + 75, speedPaint);
		canvas.drawCircle(mXPoint + mXScale * 2 + 10, mYPoint + 75, 2, speedPaint);
		canvas.drawText(getResources().getString(R.string.upload_flow_speed),
				mXPoint + mXScale * 2 + 25, mYPoint + 80, axisPaint);

		// The entry five steps to the right uses the flow paint of the first series; the entry at
		// two steps uses the speed paint of the second series.
		canvas.drawLine(mXPoint + mXScale * 5, mYPoint + 75, mXPoint + mXScale * 5 + 20,
				mYPoint + 75, flowPaint);
		canvas.drawCircle(mXPoint + mXScale * 5 + 10, mYPoint + 75, 2, flowPaint);
		canvas.drawText(getResources().getString(R.string.upload_flow),
				mXPoint + mXScale * 5 + 25, mYPoint + 80, axisPaint);
		/* draw flag */
	}

}
