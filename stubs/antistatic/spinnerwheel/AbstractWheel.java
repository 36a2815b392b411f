// Stand-in for android-spinnerwheel's AbstractWheel (not served here): shows three rows with the
// current item in the middle; a tap above the middle steps back, below it steps forward.
package antistatic.spinnerwheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import antistatic.spinnerwheel.adapters.WheelViewAdapter;

/**
 * Shows a fixed three rows: the current item in the middle, its neighbours faded above and below,
 * and lines between the rows. Each tap moves exactly one item, back when released above the middle
 * and forward when released below. The library's wheel instead scrolls by dragging and flinging,
 * with animation. Data changes in this stub only trigger a redraw, and its height is three times
 * the middle item's height.
 */
public abstract class AbstractWheel extends View {
    private static final int VISIBLE_ITEMS = 3;

    private WheelViewAdapter mViewAdapter;
    private int mCurrentItemIdx;
    private boolean mIsCyclic;
    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<>();
    private final View[] mItemViews = new View[VISIBLE_ITEMS];
    private final Paint mPaint = new Paint();
    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            invalidate();
        }
    };

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0xFF808080);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        if (mViewAdapter != null) {
            mViewAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mViewAdapter = viewAdapter;
        if (mViewAdapter != null) {
            mViewAdapter.registerDataSetObserver(mDataObserver);
        }
        Arrays.fill(mItemViews, null);
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean isCyclic) {
        mIsCyclic = isCyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrentItemIdx;
    }

    // An index outside the items wraps round on a cyclic wheel and is ignored otherwise.
    public void setCurrentItem(int index) {
        int count = mViewAdapter == null ? 0 : mViewAdapter.getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!mIsCyclic) {
                return;
            }
            index = (index % count + count) % count;
        }
        if (index != mCurrentItemIdx) {
            int old = mCurrentItemIdx;
            mCurrentItemIdx = index;
            for (OnWheelChangedListener listener : mChangingListeners) {
                listener.onChanged(this, old, index);
            }
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.remove(listener);
    }

    private View itemView(int row, int index) {
        int count = mViewAdapter == null ? 0 : mViewAdapter.getItemsCount();
        if (count == 0) {
            return null;
        }
        if (mIsCyclic) {
            index = (index % count + count) % count;
        }
        View view = mViewAdapter.getItem(index, mItemViews[row], null);
        if (view != null) {
            if (view.getLayoutParams() == null) {
                // A TextView needs layout params once laid out, as a parent would give it.
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            mItemViews[row] = view;
        }
        return view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int rowHeight = 0;
        View view = itemView(VISIBLE_ITEMS / 2, mCurrentItemIdx);
        if (view != null) {
            view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            rowHeight = view.getMeasuredHeight();
        }
        setMeasuredDimension(width, resolveSize(VISIBLE_ITEMS * rowHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int rowHeight = getHeight() / VISIBLE_ITEMS;
        for (int row = 0; row < VISIBLE_ITEMS; row++) {
            View view = itemView(row, mCurrentItemIdx + row - VISIBLE_ITEMS / 2);
            if (view == null) {
                continue;
            }
            view.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY));
            view.layout(0, 0, getWidth(), rowHeight);
            int save = row == VISIBLE_ITEMS / 2 ? canvas.save() : canvas.saveLayerAlpha(0, 0, getWidth(), getHeight(), 0x60);
            canvas.translate(0, row * rowHeight);
            view.draw(canvas);
            canvas.restoreToCount(save);
        }
        canvas.drawLine(0, rowHeight, getWidth(), rowHeight, mPaint);
        canvas.drawLine(0, 2 * rowHeight, getWidth(), 2 * rowHeight, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            setCurrentItem(mCurrentItemIdx + (event.getY() < getHeight() / 2f ? -1 : 1));
        }
        return true;
    }
}
