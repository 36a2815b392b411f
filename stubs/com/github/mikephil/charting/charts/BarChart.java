// Stand-in for MPAndroidChart's BarChart (not served here): a plain view that draws one bar per
// entry with the x labels under it, selects the bar under a tap and draws the marker over it.
// It has no shadows, value texts, grid, zoom or animation, so those settings change nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.MPPointF;

public class BarChart extends View {
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private BarData mData;
    private IMarker mMarker;
    private OnChartValueSelectedListener mListener;
    private BarEntry mSelected;
    private Highlight mHighlight;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setData(BarData data) {
        mData = data;
        mSelected = null;
        invalidate();
    }

    public BarData getData() {
        return mData;
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    public void animateX(int durationMillis) {
        invalidate();
    }

    public void setMarker(IMarker marker) {
        mMarker = marker;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        mListener = listener;
    }

    public void setDrawBarShadow(boolean enabled) {
    }

    public void setDrawValueAboveBar(boolean enabled) {
    }

    public void setMaxVisibleValueCount(int count) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    /**
     * Ignored here: pixelX always pads the x range by half a bar width on each side, which
     * MPAndroidChart's BarChart does only after setFitBars(true).
     */
    public void setFitBars(boolean enabled) {
    }

    private float labelHeight() {
        return 16 * getResources().getDisplayMetrics().density;
    }

    // Bars span x from xMin - width/2 to xMax + width/2 and y from min(0, yMin) to max(0, yMax).
    private float pixelX(float x) {
        float half = mData.getBarWidth() / 2;
        return getWidth() * (x - mData.getXMin() + half) / (mData.getXMax() - mData.getXMin() + 2 * half);
    }

    private float pixelY(float y) {
        float min = Math.min(0, mData.getYMin());
        float max = Math.max(0, mData.getYMax());
        float bottom = getHeight() - labelHeight();
        return max == min ? bottom : bottom - bottom * (y - min) / (max - min);
    }

    public void getBarBounds(BarEntry e, RectF outputRect) {
        float half = mData.getBarWidth() / 2;
        outputRect.set(pixelX(e.getX() - half), pixelY(Math.max(0, e.getY())),
                pixelX(e.getX() + half), pixelY(Math.min(0, e.getY())));
    }

    /**
     * The axis argument is ignored and one y range serves both sides, while MPAndroidChart maps
     * the point through the given axis.
     */
    public MPPointF getPosition(Entry e, YAxis.AxisDependency axis) {
        return MPPointF.getInstance(pixelX(e.getX()), pixelY(e.getY()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(labelHeight() * 0.7f);
        if (mData == null) {
            return;
        }
        ValueFormatter formatter = mXAxis.getValueFormatter();
        for (IBarDataSet set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                getBarBounds(e, mRect);
                mPaint.setColor(set.getColor());
                canvas.drawRect(mRect, mPaint);
                // With no formatter set, this stub draws no x labels, unlike MPAndroidChart, whose
                // axis falls back to a default formatter.
                if (formatter != null) {
                    mPaint.setColor(0xFF000000);
                    canvas.drawText(formatter.getFormattedValue(e.getX()), pixelX(e.getX()), getHeight() - labelHeight() * 0.25f, mPaint);
                }
            }
        }
        if (mSelected != null && mMarker != null) {
            MPPointF position = getPosition(mSelected, YAxis.AxisDependency.LEFT);
            mMarker.refreshContent(mSelected, mHighlight);
            mMarker.draw(canvas, position.x, position.y);
        }
    }

    // A tap selects the bar under it; a tap on the selected bar or beside the bars clears the selection.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP || mData == null) {
            return true;
        }
        BarEntry hit = null;
        int hitSet = 0;
        for (int s = 0; s < mData.getDataSets().size(); s++) {
            IBarDataSet set = mData.getDataSets().get(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                getBarBounds(set.getEntryForIndex(i), mRect);
                if (event.getX() >= mRect.left && event.getX() <= mRect.right) {
                    hit = set.getEntryForIndex(i);
                    hitSet = s;
                }
            }
        }
        mSelected = hit == mSelected ? null : hit;
        mHighlight = mSelected == null ? null : new Highlight(hit.getX(), hit.getY(), hitSet);
        if (mListener != null) {
            if (mSelected != null) {
                mListener.onValueSelected(mSelected, mHighlight);
            } else {
                mListener.onNothingSelected();
            }
        }
        invalidate();
        return true;
    }
}
