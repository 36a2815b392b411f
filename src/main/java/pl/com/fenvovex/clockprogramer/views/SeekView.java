/*
 * Wraps a RangeSeekBar with min and max labels that follow its thumbs. The labels show values
 * shifted back by an offset, optionally as hours and minutes. setValue places the thumb at value
 * plus offset. The bar's listener stores the selected range and forwards it to an
 * OnDataSeekChange. drawTextTime rewrites and repositions both labels, and it is also run on every
 * measure pass, because the label positions depend on the layout's width. setSingleSeekBar
 * switches the bar to single mode and hides the max label.
 */
package pl.com.fenvovex.clockprogramer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import pl.com.fenvovex.clockprogramer.R;

public class SeekView extends LinearLayout {
    private final String TAG = SeekView.class.getSimpleName();

    private RangeSeekBar<Integer> mSeekBar;
    private LinearLayout mLayout;
    private CustomTextView mTvMin, mTvMax;
    private int mMinValue = 0;
    private int mMaxValue;
    private boolean isTimeFormat = false;

    /**
     * Offset added to values before they reach the bar and subtracted again for display; it is 0
     * unless setValue(int, int) sets it.
     */
    private int mDiffValue;
    private OnDataSeekChange mOnDataSeekChange;

    public interface OnDataSeekChange{
        void onChangeValue(int minValue, int maxValue);
    }

    public SeekView(Context context) {
        super(context);
        init();
    }

    public SeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    // init controlls
    protected void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.view_seek, this, true);
        initControls();
        initEvents();
    }

    private void initControls() {
            // The bar starts with an absolute range of 0 to 6 until setMaxValue changes the
            // maximum. It is added to llMain in code, not inflated.
            mSeekBar = new RangeSeekBar<>(0, 6, getContext(), false);
        mLayout = findViewById(R.id.llMain);
        mLayout.addView(mSeekBar);

        mTvMin = findViewById(R.id.txtMin);
        mTvMax = findViewById(R.id.txtMax);
    }

    public void setSingleSeekBar(){
        mSeekBar.setIsSingle(true);
        mTvMax.setVisibility(GONE);
    }

    public void setTimeFormat(){
        isTimeFormat = true;
    }

    public void setOnDataSeekChange(OnDataSeekChange mOnDataSeekChange) {
        this.mOnDataSeekChange = mOnDataSeekChange;
    }

    /**
     * Labels are redrawn as 0 and max. mMinValue and the offset are left as they were.
     */
    public void setMaxValue(Integer maxValue){
        mMaxValue = maxValue;
        mSeekBar.setAbsoluteMaxValue(maxValue);
        drawTextTime(0, maxValue);
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Redrawn after measuring because getXPosition uses the layout width, which is 0 before
        // the first layout.
        drawTextTime(mSeekBar.getSelectedMinValue(), mSeekBar.getSelectedMaxValue());
    }

    /**
     * Clamps value to between -diff and diff, then moves the thumb to value plus diff, so the
     * bar's 0 stands for -diff. E.g. diff 60, value 90: value becomes 60 and the thumb goes to
     * 120.
     */
    public void setValue(int value, int diff){
        if(value > diff){
            value = diff;
        }
        else if(value<diff*-1){
            value = diff*-1;
        }

        Log.d(TAG, "value " + value);
        mDiffValue = diff;
        mMinValue = value + diff;
        mSeekBar.setSelectedMinValue(mMinValue);

        drawTextTime(mDiffValue+value, mSeekBar.getAbsoluteMaxValue());
        // Replaces the formatted min label with the raw value until drawTextTime runs again, for
        // example on the next measure.
        mTvMin.setText(String.valueOf(value));
    }

    public void setValue(int value){
        Log.d(TAG, "value " + value);
        mDiffValue = 0;
        mMinValue = value + mDiffValue;
        mSeekBar.setSelectedMinValue(mMinValue);

        drawTextTime(mDiffValue+value, mSeekBar.getAbsoluteMaxValue());
        mTvMin.setText(String.valueOf(value));
    }


    /**
     * Returns the bar value including the offset, not the value passed to setValue; callers
     * subtract the offset themselves.
     */
    public int getMinValue() {
        return mMinValue;
    }

    /**
     * Holds the absolute maximum after setMaxValue, but the selected maximum after the user moves
     * the bar.
     */
    public int getMaxValue() {
        return mMaxValue;
    }

    /**
     * Init main events
     */
    private void initEvents() {
        mSeekBar.setOnRangeSeekBarChangeListener(seekBarChangeListener);

    }


    RangeSeekBar.OnRangeSeekBarChangeListener<Integer> seekBarChangeListener = new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
        @Override
        public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
            // handle changed range values
            Log.e("IMP", "User selected new range values: MIN=" + minValue + ", MAX=" + maxValue);
            mMinValue = minValue;
            mMaxValue = maxValue;
            drawTextTime(minValue, maxValue);
            if(mOnDataSeekChange!=null){
                mOnDataSeekChange.onChangeValue(minValue, maxValue);
            }
        }

        @Override
        public void onChanges(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
            drawTextTime(minValue, maxValue);

        }
    };

    private void drawTextTime(int min, int max){
        mTvMax.setText(getTimeFromInt(max));
        mTvMin.setText(getTimeFromInt(min));
        mTvMax.setX(getXPosition(max));
        mTvMin.setX(getXPosition(min));
    }

    private int getXPosition(int value) {
        // Scales value linearly across the layout width, then clamps it to between 0 and width
        // minus 100 so the label stays inside. E.g. width 600, max 120: value 60 gives 300, and
        // value 120 gives 600, clamped to 500.
        int xPos  = (int) (value*  ((float)mLayout.getWidth() / (float)mSeekBar.getAbsoluteMaxValue()));

        if( xPos >= mLayout.getWidth() -100){
            xPos = mLayout.getWidth() - 100;
        }
        if(xPos < 0 ){
            xPos =0;
        }
        return xPos;
    }

    private String getTimeFromInt(int value) {
        if(isTimeFormat){
            String timeToReturn = "";

            // Removes the offset before formatting. With a bar maximum above 10, this is shown as
            // hours:minutes with a sign; e.g. -75 gives hours 1 and minutes 15, shown as "-1:15".
            // Otherwise it is shown as a plain number.
            int valToCalculate = value - mDiffValue;
            if(mSeekBar.getAbsoluteMaxValue() > 10) {
                int hours = Math.abs((valToCalculate) / 60);
                int minutes = Math.abs((valToCalculate) % 60);

                timeToReturn += valToCalculate < 0 ? "-" : "";
                timeToReturn += hours + ":";
                timeToReturn += minutes < 10 ? "0" + minutes : minutes;
            }else{
                timeToReturn = String.valueOf(valToCalculate);
            }
            return timeToReturn;
        }
        else{
            return String.valueOf(value - mDiffValue);
        }
    }
}
