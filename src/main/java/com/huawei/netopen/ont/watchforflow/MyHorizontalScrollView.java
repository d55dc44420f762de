/*
 * Scroll container that ties its horizontal scroll offset to the highlighted point of a
 * StudyGraphView child. When the window gains focus it looks up the graph and caches its margins,
 * point list and width. Each scroll then maps the offset onto the plotted width and marks the
 * nearest point as current, or the last point at the right end. scrollToCurrentTime and
 * scrollToIndex go the other way, from a point index to a scroll offset. The scroll callbacks rely
 * on the state gathered at focus.
 */
package com.huawei.netopen.ont.watchforflow;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.sc.R;

import java.util.ArrayList;
import java.util.List;

public class MyHorizontalScrollView extends HorizontalScrollView {
    private StudyGraphView studyGraphView;
    
    private float marginRight;
    
    private float marginLeft;
    
    private Context context;
    
    private int scrollScreenWidth;
    
    private int studyGraphWidth;
    
    private List<PointF> graphPoints = new ArrayList<PointF>();
    
    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Used as the visible width, so the scroll range is studyGraphWidth minus this.
        scrollScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            // The lookup runs here because getWidth is 0 until layout. graphPoints keeps the list
            // held at this moment, and setData builds a new list, so new data is not seen until
            // focus returns.
            studyGraphView = (StudyGraphView) findViewById(R.id.study_graph);
            marginRight = Util.dip2px(context, StudyGraphView.COORDINATE_MARGIN_RIGHT_DP);
            marginLeft = Util.dip2px(context, StudyGraphView.COORDINATE_MARGIN_LEFT_DP);
            graphPoints = studyGraphView.getDownloadSpeed();
            studyGraphWidth = studyGraphView.getWidth();
            Logger.debug("studygrapjwidth", "" + studyGraphWidth);
            Logger.debug("scrollScreenWidth", "" + scrollScreenWidth);
            Logger.debug("scrollScreenWidth", "" + getScrollX());
        }
    }
    
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The offset maps proportionally onto the width between the margins. For example, with a
        // graph of 1000, a screen of 400 and margins of 60, l=300 gives rate 300/600=0.5 and
        // scroll 0.5*880=440.
        float topLineWidth = studyGraphWidth - marginLeft - marginRight;
        float rate = (float) l / (studyGraphWidth - scrollScreenWidth);
        float scroll = rate * topLineWidth;
        // 如果已经到最大处了，实现跳转到当前时刻显示
        if (l == studyGraphWidth - scrollScreenWidth) {
            studyGraphView.setCurrentIndex(graphPoints.size() - 1);
            studyGraphView.invalidate();
        }
        else {
            // 判断scroll处在哪两个点的之间
            for (int i = 0; i < graphPoints.size() - 1; i++) {
                // Point x values include the left margin, so it is subtracted before comparing
                // with scroll. The nearer of the two neighbours is chosen, and a tie goes to the
                // left one.
                if (scroll >= graphPoints.get(i).x - marginLeft && scroll <= graphPoints.get(i + 1).x - marginLeft) {
                    int currentindex;
                    if ((scroll - (graphPoints.get(i).x - marginLeft)) <= (graphPoints.get(i + 1).x - marginLeft - scroll)) {
                        currentindex = i;
                    }
                    else {
                        currentindex = i + 1;
                    }
                    studyGraphView.setCurrentIndex(currentindex);
                    studyGraphView.invalidate();
                    break;
                }
            }
            
        }
    }
    
    public void scrollToCurrentTime() {
        List<StudyGraphItem> graphItems = studyGraphView.getDownstreamGreen();
        int currentTimePosotion = 0;
        // 定位到第一个没有数据（-1）的位置
        while (currentTimePosotion < graphItems.size() && graphItems.get(currentTimePosotion).value != -1) {
            currentTimePosotion++;
        }
        scrollToIndex(currentTimePosotion);
    }
    
    public void scrollToIndex(int indexTime) {
        // The index is read as a fraction of 288 of the scroll range. For example, index 144 with
        // a range of 600 gives 300.
        float scroll = (float) indexTime / 288 * (studyGraphWidth - scrollScreenWidth);
        scrollTo((int) scroll, 0);
    }
}
