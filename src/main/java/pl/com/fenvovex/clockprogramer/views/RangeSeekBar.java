/*
 * Draws a track with one or two circular thumbs and maps touches to values. Positions and values
 * convert through toX and fromX, both inset by one thumb radius at each end. Touch handling picks
 * a thumb on down, moves it on each move through moveThumb, and reports the final values on up or
 * cancel.
 */
package pl.com.fenvovex.clockprogramer.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import pl.com.fenvovex.clockprogramer.R;

/**
 * Seek bar over [absolute min, absolute max] with two thumbs, or one (the min thumb) when single.
 * Values snap to the type of the bounds, e.g. whole numbers for Integer.
 */
public class RangeSeekBar<T extends Number> extends View {

    public interface OnRangeSeekBarChangeListener<T> {
        /** Called when the user lets go of a thumb. */
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);

        /** Called while a thumb is dragged. */
        void onChanges(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Thumb radius in pixels, 12 dp; it also sets the line width, the default width and the
     * height.
     */
    private final float mRadius;
    private T mAbsoluteMin, mAbsoluteMax;
    /**
     * Selected values kept as doubles; toValue converts them back to T when they are read.
     */
    private double mMin, mMax;
    private boolean mIsSingle;
    private boolean mDragging, mDraggingMin;
    private OnRangeSeekBarChangeListener<T> mListener;

    public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context, boolean isSingle) {
        super(context);
        mAbsoluteMin = absoluteMinValue;
        mAbsoluteMax = absoluteMaxValue;
        mMin = absoluteMinValue.doubleValue();
        mMax = absoluteMaxValue.doubleValue();
        mIsSingle = isSingle;
        // On a display of density 2 this gives 24 px.
        mRadius = 12 * getResources().getDisplayMetrics().density;
    }

    public void setIsSingle(boolean isSingle) {
        mIsSingle = isSingle;
        invalidate();
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        mListener = listener;
    }

    public T getAbsoluteMaxValue() {
        return mAbsoluteMax;
    }

    /**
     * The selected range then reaches the new maximum.
     */
    public void setAbsoluteMaxValue(T absoluteMaxValue) {
        mAbsoluteMax = absoluteMaxValue;
        mMax = absoluteMaxValue.doubleValue();
        // Keeps mMin no greater than mMax: with a selected min of 40 and a new max of 30, both
        // become 30.
        mMin = Math.min(mMin, mMax);
        invalidate();
    }

    public T getSelectedMinValue() {
        return toValue(mMin);
    }

    public T getSelectedMaxValue() {
        return toValue(mMax);
    }

    public void setSelectedMinValue(T value) {
        // Clamped between the absolute minimum and mMax: with bounds 0 and mMax 50, a value of 70
        // gives 50 and -5 gives 0.
        mMin = Math.max(mAbsoluteMin.doubleValue(), Math.min(value.doubleValue(), mMax));
        invalidate();
    }

    @SuppressWarnings("unchecked")
    private T toValue(double value) {
        // Integer bounds round to the nearest whole number, so 12.5 gives 13; any other type comes
        // back as a Double.
        if (mAbsoluteMin instanceof Integer) return (T) Integer.valueOf((int) Math.round(value));
        return (T) Double.valueOf(value);
    }

    private float toX(double value) {
        double range = mAbsoluteMax.doubleValue() - mAbsoluteMin.doubleValue();
        // A zero-width range puts every value at the left end instead of dividing by zero.
        double part = range > 0 ? (value - mAbsoluteMin.doubleValue()) / range : 0;
        return (float) (mRadius + part * (getWidth() - 2 * mRadius));
    }

    private double fromX(float x) {
        // Fraction of the usable width, clamped to 0..1, so touches beyond either end select the
        // bound.
        double part = Math.max(0, Math.min(1, (x - mRadius) / (getWidth() - 2 * mRadius)));
        double min = mAbsoluteMin.doubleValue();
        // Passing through toValue snaps a drag on an Integer bar to whole numbers. For example,
        // with bounds 0 and 100, width 224 and radius 12, x = 112 gives 50.
        return toValue(min + part * (mAbsoluteMax.doubleValue() - min)).doubleValue();
    }

    /**
     * With an unspecified width the bar asks for 16 radii.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The bar takes all the width it is offered.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) (mRadius * 16) : MeasureSpec.getSize(widthMeasureSpec);
        // The height wanted is three radii, unless the parent fixes it.
        setMeasuredDimension(width, resolveSize((int) (mRadius * 3), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() / 2f;
        float minX = toX(mMin);
        float maxX = toX(mMax);
        mPaint.setStrokeWidth(mRadius / 3);
        mPaint.setColor(Color.LTGRAY);
        canvas.drawLine(mRadius, y, getWidth() - mRadius, y, mPaint);
        mPaint.setColor(ContextCompat.getColor(getContext(), R.color.color_orange_dark));
        // Single: filled up to the thumb; range: filled between the thumbs.
        canvas.drawLine(mIsSingle ? mRadius : minX, y, mIsSingle ? minX : maxX, y, mPaint);
        // The min thumb is always drawn; the max thumb only in range mode.
        canvas.drawCircle(minX, y, mRadius, mPaint);
        if (!mIsSingle) {
            canvas.drawCircle(maxX, y, mRadius, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // Converted before the action is known, so every branch works with the same snapped value.
        double value = fromX(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb follows the finger. Stacked thumbs split by the touch side.
                mDraggingMin = mIsSingle || (mMin == mMax ? value <= mMin
                        : Math.abs(value - mMin) <= Math.abs(value - mMax));
                mDragging = true;
                setPressed(true);
                // Keeps a pager or scroll view from taking the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                moveThumb(value);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragging) {
                    moveThumb(value);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        // On cancel the thumb stays where the last move left it; only a real lift
                        // applies the final position.
                        moveThumb(value);
                    }
                    mDragging = false;
                    setPressed(false);
                    getParent().requestDisallowInterceptTouchEvent(false);
                    if (mListener != null) {
                        // Reported once per gesture, after the onChanges calls made while
                        // dragging.
                        mListener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
                    }
                }
                break;
        }
        // Consumes every event while enabled, so the rest of the gesture keeps arriving here.
        return true;
    }

    private void moveThumb(double value) {
        if (mDraggingMin) {
            // Neither thumb can pass the other: with max at 60, dragging min to 80 stops it at 60.
            mMin = Math.min(value, mMax);
        } else {
            mMax = Math.max(value, mMin);
        }
        invalidate();
        if (mListener != null) {
            mListener.onChanges(this, getSelectedMinValue(), getSelectedMaxValue());
        }
    }
}
