/*
 * Plots a list of StudyGraphItem values as a line graph with one highlighted point. setData must
 * come first: it keeps the list, scales y to the largest value, sets the content width from the
 * item count, builds one PointF per item and decodes the bitmaps. onMeasure and onDraw use that
 * state. onDraw draws the axis, three guide lines, the segments, the tick markers and the date
 * labels. For currentIndex it also draws a vertical line, a dot and a stretched bubble showing the
 * value. currentIndex is set from outside, and the caller must invalidate.
 */
package com.huawei.netopen.ont.watchforflow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.sc.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("DrawAllocation")
public class StudyGraphView extends View {
    /**
     * 下载
     */
    private List<PointF> downloadSpeed;
    
    private List<PointF> upSpeed;
    
    /**
     * The same list passed to setData, not a copy. Its items supply values, -1 gaps and labels,
     * index-aligned with downloadSpeed.
     */
    private List<StudyGraphItem> downstreamGreen;
    
    /**
     * Returns the list built by the latest setData; each setData call replaces it.
     */
    public List<PointF> getDownloadSpeed() {
        return downloadSpeed;
    }
    
    /**
     * onDraw indexes this list and downstreamGreen together, so unequal lengths throw
     * IndexOutOfBoundsException.
     */
    public void setDownloadSpeed(List<PointF> downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
    }
    
    /**
     * Number of point spacings that fit across the screen width less the left margin.
     */
    public static final int SHOW_NUM = 80;
    
    public float getSpacingOfX() {
        return spacingOfX;
    
    }
    
    public List<PointF> getUpSpeed() {
        return upSpeed;
    }
    
    public void setUpSpeed(List<PointF> upSpeed) {
        this.upSpeed = upSpeed;
    }
    
    public List<StudyGraphItem> getDownstreamGreen() {
        return downstreamGreen;
    }
    
    public void setDownstreamGreen(List<StudyGraphItem> downstreamGreen) {
        this.downstreamGreen = downstreamGreen;
    }
    
    /**
     * Horizontal pixel gap between adjacent points, fixed in initParam.
     */
    private float spacingOfX;
    
    /**
     * Pixels per unit of value. It is 0 when no value is positive, which puts every point on the x
     * axis.
     */
    private float spacingOfY;
    
    public static final float Y_TEXT_MARGINLEFT_DP = 30;
    
    public static final float COORDINATE_MARGIN_TOP_DP = 30;
    
    public static final float COORDINATE_MARGIN_LEFT_DP = 30;
    
    public static final float COORDINATE_MARGIN_RIGHT_DP = 30;
    
    public static final float COORDINATE_MARGIN_BOTTOM_DP = 30;
    
    public static final float TOTAL_Y_DP = 170;
    
    private static final float HEIGHT_BETWEEN_LINE = 5;
    
    private static final float ICON_OF_LINE = 2;
    
    private static final float MESSAGE_OF_LINE = 5;
    
    private Context mContext;
    
    private float mTotalHeight;
    
    private float mTotalWidth;
    
    private float coordinateMarginTop;
    
    private float coordinateMarginLeft;
    
    private float coordinateMarginRight;
    
    private float coordinateMarginBottom;
    
    /**
     * Item with the largest value, found by findMaxPowers in setData.
     */
    private StudyGraphItem maxEnergy;
    
    private Bitmap mPointImageWhite;
    
    private Bitmap mPointXImageWhite;
    
    private Bitmap whiteMessage;
    
    /**
     * If no item has index 288, nothing is highlighted until setCurrentIndex picks a valid index.
     */
    private int currentIndex = 288;
    
    public StudyGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initParam();
    }
    
    private void initParam() {
        mTotalHeight = Util.dip2px(mContext, TOTAL_Y_DP);
        coordinateMarginTop = Util.dip2px(mContext, COORDINATE_MARGIN_TOP_DP);
        coordinateMarginLeft = Util.dip2px(mContext, COORDINATE_MARGIN_LEFT_DP);
        coordinateMarginRight = Util.dip2px(mContext, COORDINATE_MARGIN_RIGHT_DP);
        coordinateMarginBottom = Util.dip2px(mContext, COORDINATE_MARGIN_BOTTOM_DP);
        // For example, a 1080 px screen with a 90 px left margin leaves 990 px, so spacingOfX is
        // 990/80=12.375.
        float mScreenWidth = getResources().getDisplayMetrics().widthPixels - coordinateMarginLeft;
        spacingOfX = mScreenWidth / StudyGraphView.SHOW_NUM;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.xy_gray_line));
        paint.setAntiAlias(true);
        paint.setStrokeWidth(2);
        paint.setTextSize(Util.sp2px(mContext, 13));
        // x
        canvas.drawLine(0, mTotalHeight + coordinateMarginTop,
                mTotalWidth + coordinateMarginLeft + coordinateMarginRight, mTotalHeight + coordinateMarginTop, paint);
        // 第一条基线
        paint.setColor(getResources().getColor(R.color.xy_gray_line));
        // Alpha 40 makes the guide lines faint. They sit at the top, a third and two thirds of the
        // plot height.
        paint.setAlpha(40);
        canvas.drawLine(0, coordinateMarginTop, mTotalWidth + coordinateMarginLeft + coordinateMarginRight,
                coordinateMarginTop, paint);
        // 第二条基线
        canvas.drawLine(0, mTotalHeight / 3 + coordinateMarginTop,
                mTotalWidth + coordinateMarginLeft + coordinateMarginRight, mTotalHeight / 3 + coordinateMarginTop,
                paint);
        // 第三条基线
        canvas.drawLine(0, 2 * mTotalHeight / 3 + coordinateMarginTop,
                mTotalWidth + coordinateMarginLeft + coordinateMarginRight, 2 * mTotalHeight / 3 + coordinateMarginTop,
                paint);
        
        // 点和线
        if (mPointImageWhite != null) {
            // The bitmaps are decoded only in setData, so this loop runs only after data has been
            // set.
            for (int i = 0; i < downloadSpeed.size(); i++) {
                paint.setStrokeWidth(2);
                paint.setColor(getResources().getColor(R.color.xy_gray_line));
                PointF startPoint = downloadSpeed.get(i);
                // 画线
                if (i < downloadSpeed.size() - 1) {
                    // The segment is skipped when its end item is -1, leaving a gap before each
                    // missing slot. The point itself still sits at value 0.
                    PointF endPoint = downloadSpeed.get(i + 1);
                    // 如果是-1，就不画这条线
                    if (downstreamGreen.get(i + 1).value == -1.0) {
                        
                    }
                    else {
                        canvas.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, paint);
                    }
                }
                // 画x轴坐标点
                if (i % 12 == 0) {
                    // Every 12th point, starting at index 0, gets a marker centred on the x axis.
                    canvas.drawBitmap(mPointXImageWhite, startPoint.x - mPointXImageWhite.getWidth() / 2.0F, mTotalHeight
                            + coordinateMarginTop - mPointXImageWhite.getHeight() / 2.0F, paint);
                }
            }
        }
        // 流量大小
        Logger.debug("View", "current size = " + currentIndex);
        if (downstreamGreen != null) {
            for (int i = 0; i < downstreamGreen.size(); i++) {
                StudyGraphItem energy = downstreamGreen.get(i);
                // Assumes setData built one point per item.
                PointF textPoint = downloadSpeed.get(i);
                if (i == currentIndex) {
                    paint.setStrokeWidth(2);
                    paint.setColor(getResources().getColor(R.color.xy_gray_line));
                    // Vertical guide from the x axis up to the current point.
                    canvas.drawLine(textPoint.x, mTotalHeight + coordinateMarginTop, textPoint.x, textPoint.y, paint);
                }
                String condition;
                if (i == currentIndex) {
                	if (downstreamGreen.get(i).value != -1){
                	
                		 // A value whose /1024 reaches 0.5 is shown in MB with two decimals: 1536
                		 // gives 1.5. Below that, the raw float is shown with the KB string, so
                		 // 300 gives 300.0.
                		 if (downstreamGreen.get(i).value / 1024 >= 0.5) {
                             condition = Math
                                     .round(downstreamGreen.get(i).value / 1024.0F * 100.0F)
                                     / 100.0F
                                     + getResources().getString(R.string.flow_speed_MB);
                         }
                         else {
                             condition = downstreamGreen.get(i).value
                                     + getResources().getString(R.string.flow_speed_KB);
                         }
                		
                	}
                   else{
                	   condition = "  N/A";
                   }
                	   
                    // The text width including two leading spaces. It is used both to stretch the
                    // bubble and to place the text.
                    float length = paint.measureText("  " + condition);
               
                    float bitMapWidth = whiteMessage.getWidth();
                    // 中间的点
                    if (mPointImageWhite != null) {
                        canvas.drawBitmap(mPointImageWhite, textPoint.x - mPointImageWhite.getWidth() / 2.0F, textPoint.y
                                - mPointImageWhite.getHeight() / 2.0F, paint);
                    }                    
                  
                    // 提示框按文字宽度横向拉伸
                    Matrix matrix = new Matrix();
                    // The bubble is stretched horizontally to the text width, then moved to sit
                    // centred above the point, MESSAGE_OF_LINE dp above it.
                    matrix.preScale(length / bitMapWidth, 1);
                    matrix.postTranslate(textPoint.x - Util.dip2px(mContext, HEIGHT_BETWEEN_LINE) / 2.0F - length / 2,
                            textPoint.y - whiteMessage.getHeight() - Util.dip2px(mContext, MESSAGE_OF_LINE));
                    // The bubble is drawn translucent, then alpha is restored to 255 for the text.
                    paint.setAlpha(150);
                    canvas.drawBitmap(whiteMessage, matrix, paint);
                    paint.setAlpha(255);
                    paint.setStrokeWidth(1);
                    paint.setTextAlign(Paint.Align.LEFT);
                    paint.setColor(getResources().getColor(R.color.xy_gray_line));
                    // The baseline sits 15 sp below the bubble's top edge.
                    canvas.drawText(condition, textPoint.x - Util.dip2px(mContext, ICON_OF_LINE) / 2.0F - length / 2,
                            textPoint.y - whiteMessage.getHeight() - Util.dip2px(mContext, MESSAGE_OF_LINE)
                                    + Util.sp2px(mContext, 15), paint);
                }
                // Stroke and colour are reset on every item because the highlight branch changes
                // them.
                paint.setStrokeWidth(1);
                paint.setColor(getResources().getColor(R.color.xy_gray_line));
                
                // x轴
                canvas.drawText(energy.date, textPoint.x - Util.sp2px(mContext, 10), mTotalHeight + coordinateMarginTop
                        + Util.sp2px(mContext, 18), paint);
            }
            
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored. Before setData, mTotalWidth is 0, so the view is only as
        // wide as its two margins.
        setMeasuredDimension((int) (mTotalWidth + coordinateMarginLeft + coordinateMarginRight), (int) (mTotalHeight
                + coordinateMarginTop + coordinateMarginBottom));
    }
    
    public void setData(List<StudyGraphItem> energys) {
        // The list is stored without copying; the copy serves only the max search.
        downstreamGreen = energys;
        List<StudyGraphItem> energysCopy = new ArrayList<StudyGraphItem>();
        if (energys != null) {
            energysCopy.addAll(energys);
            maxEnergy = findMaxPowers(energysCopy);
            // For example, 10 items with a spacing of 12 give a content width of 108.
            mTotalWidth = (float) ((energys.size() - 1) * spacingOfX);
            // For example, a max of 2048 and a height of 510 px give about 0.249 px per unit.
            spacingOfY = maxEnergy.value > 0 ? (float) (mTotalHeight / (float) maxEnergy.value) : 0;
            
        }
        downloadSpeed = new ArrayList<PointF>();
        if (downstreamGreen != null) {
            
            for (int index = 0; index < energys.size(); index++) {
                float x;
                float y;
                float animation = 0;
                // 点的位置
                if (energys.get(index).value > -1.0) {
                    animation = energys.get(index).value;
                }
                else {
                    animation = 0;
                }
                // y grows downward, so larger values sit higher. With the figures above and a top
                // margin of 90, the value 1024 gives 510+90-255=345.
                y = (float) (mTotalHeight + coordinateMarginTop - spacingOfY * animation);
                x = (float) (index * spacingOfX + coordinateMarginLeft);
                PointF point = new PointF(x, y);
                downloadSpeed.add(point);
            }
        }
        // The bitmaps are decoded again on every setData call.
        mPointImageWhite = BitmapFactory.decodeResource(getResources(), R.drawable.watchforflow_whitepoint);
        mPointXImageWhite = BitmapFactory.decodeResource(getResources(), R.drawable.watchforflow_xwhitepoint);
        whiteMessage = BitmapFactory.decodeResource(getResources(), R.drawable.white_message);
    }
    
    /***
     * 保留1位小数
     */
    public static float saveOnedecimals(float value) {
        // Rounding acts on the float's exact binary value. For example, 2.25f is exact and becomes
        // 2.3.
        BigDecimal bg = new BigDecimal(value);
        return bg.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
    }
    
    public int getCurrentIndex() {
        return currentIndex;
    }
    
    /**
     * Does not redraw; callers invalidate afterwards.
     */
    public void setCurrentIndex(int currentindex) {
        this.currentIndex = currentindex;
    }
    
    /**
     * Returns the first item holding the largest value above 0. If there is none, it returns a new
     * item with value 0 and a null date, which makes spacingOfY 0.
     */
    private static StudyGraphItem findMaxPowers(List<StudyGraphItem> energys) {
        StudyGraphItem maxEnergy = new StudyGraphItem();
        maxEnergy.value = 0;
        float temp = maxEnergy.value;
        for (int i = 0; i < energys.size(); i++) {
            if (energys.get(i).value > temp) {
                temp = energys.get(i).value;
                maxEnergy = energys.get(i);
            }
        }
        return maxEnergy;
    }
    
}
