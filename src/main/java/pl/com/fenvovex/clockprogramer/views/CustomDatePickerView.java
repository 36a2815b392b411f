/*
 * Lets the user pick a day and a month on two cyclic spinner wheels, starting from today's date,
 * and reports changes as 1-based day and month numbers. The day wheel's adapter is kept in a field
 * so that a month change can set its range to that month's length; February takes 28 or 29
 * depending on the flag set by setLeapYear. After the range changes, the clamped day is reported.
 * bindData detaches both wheel listeners while it moves the wheels to a given date, then attaches
 * them again. Nothing is reported until bindData supplies a DateChangeListener.
 */
package pl.com.fenvovex.clockprogramer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;
import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;

import pl.com.fenvovex.clockprogramer.R;

public class CustomDatePickerView extends LinearLayout {

    private final String TAG = CustomDatePickerView.class.getSimpleName();

    private AbstractWheel mDays;
    /**
     * Kept so the day range can be changed after a month or leap-year change; its values run from
     * 1 to the current maximum, shown at wheel indices 0 to maximum minus 1.
     */
    private NumericWheelAdapter mDaysAdapter;
    private AbstractWheel mMonth;
    /**
     * Read when February is chosen or setLeapYear is called; false gives February 28 days.
     */
    private boolean isLeapYear = false;

    private DateChangeListener mDateChangeListener;

    public CustomDatePickerView(Context context) {
        super(context);
        init();
    }

    public CustomDatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    protected void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_custom_date_picker, this, true);
        initControls();
        initEvents();
    }

    private void initControls() {
        mDays = this.findViewById(R.id.day);

        // Starts at 31 so any current day can be shown before a month change narrows the range.
        mDaysAdapter = new NumericWheelAdapter(getContext(), 1, 31);
        mDays.setViewAdapter(mDaysAdapter);
        mDays.setCyclic(true);
        mDays.addChangingListener(onDaysChangedListener);

        mMonth = this.findViewById(R.id.month);
        mMonth.setViewAdapter(new MonthAdapter(getContext()));
        mMonth.setCyclic(true);
        mMonth.addChangingListener(onMonthChangedListener);

        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is 0-based like the month wheel's index, while the day is lowered by one
        // because day index 0 shows 1; for example, 15 March gives month index 2 and day index 14.
        mMonth.setCurrentItem(calendar.get(Calendar.MONTH));
        mDays.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
    }

    /**
     * Reports both values 1-based after any day or month change. It does nothing until bindData
     * supplies a listener.
     */
    OnWheelChangedListener onDaysChangedListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
            if (mDateChangeListener != null) {
                mDateChangeListener.onDateChangeListener(mDays.getCurrentItem() + 1, mMonth.getCurrentItem() + 1);
            }
        }
    };

    OnWheelChangedListener onMonthChangedListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
            Log.d(TAG, "new value " + newValue);
            // The default of 30 serves the months no case names; for example, newValue 3 is April
            // (3 + 1 = 4), matches no case and keeps 30.
            int daysInMonth = 30;

            // newValue is the 0-based wheel index, so one is added to compare it with calendar
            // month numbers.
            switch (newValue + 1) {
                case 1:
                case 3:
                case 5:
                case 7:
                case 8:
                case 10:
                case 12:
                    daysInMonth = 31;
                    break;

                case 2:
                    daysInMonth = isLeapYear ? 29 : 28;
                    break;
            }

            // The selected index is read before the range changes and set again afterwards, at
            // most the month's last day, so day 31 becomes 30 and not a wrapped-round day 1.
            int day = mDays.getCurrentItem();
            mDaysAdapter.setMaxValue(daysInMonth);
            mDays.setCurrentItem(Math.min(day, daysInMonth - 1));
            // The date has changed with the month, so it is reported as after a day change.
            onDaysChangedListener.onChanged(mDays, day, mDays.getCurrentItem());
        }
    };

    /**
     * Widens the range to 29 only when the month wheel is at index 1 (February) and leapYear is
     * true; clearing the flag changes no range here. For other months the flag takes effect at the
     * next month change, which reads isLeapYear.
     */
    public void setLeapYear(boolean leapYear) {
        this.isLeapYear = leapYear;
        if (mMonth.getCurrentItem() == 1 && leapYear) {
            mDaysAdapter.setMaxValue(29);
        }
    }

    /**
     * Expects a 1-based day and month. Both listeners are removed first and added back last, so
     * moving the wheels here reports nothing. The day range is set to 31 before the day is
     * selected, so any day from 1 to 31 can be chosen whatever the month; for example, day 29 and
     * month 2 select month index 1 and day index 28.
     */
    public void bindData(int day, int month, DateChangeListener dateChangeListener) {
        mDateChangeListener = dateChangeListener;

        mDays.removeChangingListener(onDaysChangedListener);
        mMonth.removeChangingListener(onMonthChangedListener);

        Log.d(TAG, "day " + day + " month " + month);

        mMonth.setCurrentItem(month - 1);
        mDaysAdapter.setMaxValue(31);
        mDays.setCurrentItem(day - 1);
        mDays.getCurrentItem();

        mDays.addChangingListener(onDaysChangedListener);
        mMonth.addChangingListener(onMonthChangedListener);
    }

    /**
     * Wheel index plus one, so January is 1; getDayOfMonth converts the same way.
     */
    public int getMonth() {
        return mMonth.getCurrentItem() + 1;
    }

    public int getDayOfMonth() {
        return mDays.getCurrentItem() + 1;
    }

    private void initEvents() {
    }

    /**
     * Receives both values 1-based.
     */
    public interface DateChangeListener {
        void onDateChangeListener(int day, int month);
    }

    private class MonthAdapter extends AbstractWheelTextAdapter {

        private String[] months = new String[0];

        /**
         * Constructor
         */
        protected MonthAdapter(Context context) {
            // The month name is written into tvMonthName inside each row layout. The list comes
            // from the default locale, in the order of Calendar.MONTH; only the first twelve are
            // kept, since the list ends with an empty thirteenth month.
            super(context, R.layout.row_month_item, NO_RESOURCE);
            setItemTextResource(R.id.tvMonthName);

            DateFormatSymbols symbols = new DateFormatSymbols();
            months = Arrays.copyOf(symbols.getMonths(), 12);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            return super.getItem(index, cachedView, parent);
        }

        @Override
        public int getItemsCount() {
            // Twelve after construction, which sets how many rows the month wheel has.
            return months.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return months[index];
        }
    }

}
