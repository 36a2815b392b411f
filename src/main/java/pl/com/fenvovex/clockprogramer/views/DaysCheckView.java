/*
 * Shows seven day-of-week labels as a single-choice selector: the chosen label is tinted light
 * blue, the others light grey, and a RecordDays instance records which day is set. On creation it
 * selects today's day in the default time zone and keeps that day as mAcctualDay. After that, each
 * label click replaces the RecordDays with a new one that has that day set, and passes the day
 * number to the OnChangeDayInterface. The click can be a direct tap, or come from nextDay or
 * prevDay through performClick. Days are numbered 1 for Monday to 7 for Sunday, unlike Calendar's
 * Sunday-first numbering.
 */
package pl.com.fenvovex.clockprogramer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import java.util.Calendar;
import java.util.TimeZone;

import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.model.RecordDays;

public class DaysCheckView extends LinearLayout {

    private final String TAG = DaysCheckView.class.getSimpleName();
    /**
     * Each assignment in this class is a new RecordDays followed by setting one day to true;
     * getDay scans from Monday and returns the first day that is set.
     */
    private RecordDays mDays;
    /**
     * Today's day, in the 1 = Monday to 7 = Sunday numbering, fixed at creation; clicks change
     * mDays but not this value, so acctualDay keeps returning the day the view was created on.
     */
    private int mAcctualDay = 1;

    private CustomTextView mCbPn;
    private CustomTextView mCbWt;
    private CustomTextView mCbSr;
    private CustomTextView mCbCzw;
    private CustomTextView mCbPt;
    private CustomTextView mCbSo;
    private CustomTextView mCbNd;
    /**
     * Null until setOnChangeDayInterface is called.
     */
    private OnChangeDayInterface mOnChangeDayInterface;

    public DaysCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DaysCheckView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    protected void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_days_check, this, true);
        initControls();
        initEvents();

        // Created after the labels are found, so the switch below can both tint a label and set
        // the matching day.
        mDays = new RecordDays();

        // Calendar.DAY_OF_WEEK runs from 1 = Sunday to 7 = Saturday, so it is mapped case by case
        // rather than used as a number; Calendar.SUNDAY becomes 7 and Calendar.MONDAY becomes 1.
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        switch (day) {

            case Calendar.MONDAY:
                mCbPn.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_blue_light));
                mDays.setMonday(true);
                mAcctualDay = 1;
                break;

            case Calendar.TUESDAY:
                mCbWt.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_blue_light));
                mDays.setTuesday(true);
                mAcctualDay = 2;
                break;

            case Calendar.WEDNESDAY:
                mCbSr.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_blue_light));
                mDays.setWednesday(true);
                mAcctualDay = 3;
                break;

            case Calendar.THURSDAY:
                mCbCzw.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_blue_light));
                mDays.setThursday(true);
                mAcctualDay = 4;
                break;

            case Calendar.FRIDAY:
                mCbPt.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_blue_light));
                mDays.setFriday(true);
                mAcctualDay = 5;
                break;

            case Calendar.SATURDAY:
                mCbSo.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_blue_light));
                mDays.setSaturday(true);
                mAcctualDay = 6;
                break;

            case Calendar.SUNDAY:
                mCbNd.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_blue_light));
                mDays.setSunday(true);
                mAcctualDay = 7;
                break;
        }

        if (mOnChangeDayInterface != null) {
            mOnChangeDayInterface.onChangeDay(getDay());
        }
    }

    /**
     * Calls the new listener at once with the current day, so it learns the selection without a
     * click; a null argument throws at that call.
     */
    public void setOnChangeDayInterface(OnChangeDayInterface mOnChangeDayInterface) {
        this.mOnChangeDayInterface = mOnChangeDayInterface;
        this.mOnChangeDayInterface.onChangeDay(getDay());
    }

    private void initControls() {
        mCbPn = findViewById(R.id.tvPn);
        mCbWt = findViewById(R.id.tvWt);
        mCbSr = findViewById(R.id.tvSr);
        mCbCzw = findViewById(R.id.tvCzw);
        mCbPt = findViewById(R.id.tvPt);
        mCbSo = findViewById(R.id.tvSo);
        mCbNd = findViewById(R.id.tvNd);
    }

    private void initEvents() {
        mCbPn.setOnClickListener(onClickListener);
        mCbWt.setOnClickListener(onClickListener);
        mCbSr.setOnClickListener(onClickListener);
        mCbCzw.setOnClickListener(onClickListener);
        mCbPt.setOnClickListener(onClickListener);
        mCbSo.setOnClickListener(onClickListener);
        mCbNd.setOnClickListener(onClickListener);
    }

    /**
     * Falls back to 1 when no day is set, so an empty RecordDays reads as Monday.
     */
    public int getDay() {
        if (mDays.isMonday()) {
            return 1;
        } else if (mDays.isTuesday()) {
            return 2;
        } else if (mDays.isWednesday()) {
            return 3;
        } else if (mDays.isThursday()) {
            return 4;
        } else if (mDays.isFriday()) {
            return 5;
        } else if (mDays.isSaturday()) {
            return 6;
        } else if (mDays.isSunday()) {
            return 7;
        }
        return 1;
    }

    /**
     * Shared by all seven labels. It greys every label, then tints the clicked one and records
     * only that day, so exactly one label looks selected afterwards. Clicking the label that is
     * already chosen selects it again and reports it again.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            mDays = new RecordDays();

            mCbPn.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_grey_light));
            mCbWt.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_grey_light));
            mCbSr.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_grey_light));
            mCbCzw.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_grey_light));
            mCbPt.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_grey_light));
            mCbSo.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_grey_light));
            mCbNd.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_grey_light));

            mDays = new RecordDays();

            switch (v.getId()) {

                case R.id.tvPn:
                    mCbPn.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_blue_light));
                    mDays.setMonday(true);
                    break;

                case R.id.tvWt:
                    mCbWt.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_blue_light));
                    mDays.setTuesday(true);
                    break;

                case R.id.tvSr:
                    mCbSr.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_blue_light));
                    mDays.setWednesday(true);
                    break;

                case R.id.tvCzw:
                    mCbCzw.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_blue_light));
                    mDays.setThursday(true);
                    break;

                case R.id.tvPt:
                    mCbPt.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_blue_light));
                    mDays.setFriday(true);
                    break;

                case R.id.tvSo:
                    mCbSo.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_blue_light));
                    mDays.setSaturday(true);
                    break;

                case R.id.tvNd:
                    mCbNd.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_blue_light));
                    mDays.setSunday(true);
                    break;
            }

            // Reported after mDays is replaced, so getDay returns the clicked day.
            if (mOnChangeDayInterface != null) {
                mOnChangeDayInterface.onChangeDay(getDay());
            }
        }
    };

    public interface OnChangeDayInterface {
        void onChangeDay(int day);
    }

    public int acctualDay() {
        return mAcctualDay;
    }

    /**
     * Wraps Sunday round to Monday: getDay 7 gives 8, which becomes 1, and setDay then clicks the
     * Monday label.
     */
    public void nextDay() {
        int day = getDay() + 1;
        if (day == 8) {
            day = 1;
        }
        setDay(day);
    }

    /**
     * Wraps Monday back to Sunday: 1 - 1 = 0 becomes 7.
     */
    public void prevDay() {
        int day = getDay() - 1;
        if (day == 0) {
            day = 7;
        }
        setDay(day);
    }

    /**
     * Goes through performClick so the shared click handler does the tinting, recording and
     * notifying; values outside 1 to 7 do nothing.
     */
    private void setDay(int day) {
        switch (day) {

            case 1:
                mCbPn.performClick();
                break;

            case 2:
                mCbWt.performClick();
                break;

            case 3:
                mCbSr.performClick();
                break;

            case 4:
                mCbCzw.performClick();
                break;

            case 5:
                mCbPt.performClick();
                break;

            case 6:
                mCbSo.performClick();
                break;

            case 7:
                mCbNd.performClick();
                break;
        }
    }
}
