/*
 * Shows one switching time as a clickable label and lets the user change it with a 24-hour time
 * picker. bindData uses the PowerType to pick which of the four Power times to show and stores it
 * as minutes since midnight. A tap opens the picker seeded with that value, the chosen time is
 * written back to the label, and the owner reads it through getStartValue. The label's string
 * resource id is kept in mResID so that the picker title and the refreshed label use the same
 * text.
 */
package pl.com.fenvovex.clockprogramer.views;

import android.app.TimePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import pl.com.fenvovex.clockprogramer.PczConfiguratorApp;
import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.model.Power;

public class PowerBreakView extends LinearLayout {
    private final String TAG = PowerBreakView.class.getSimpleName();

    private CustomTextView mTvStart;
    private PczConfiguratorApp.Channel mChannel;
    private AstronomyChangingPowerView.PowerType mPowerType;
    /**
     * Minutes since midnight, e.g. 450 for 07:30; it stays 0 until bindData or the picker sets it.
     */
    private int mValueStart;
    private TimePickerDialog mTimePickerDialog;
    private int mResID;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showDialogValue(mValueStart, mResID);
        }
    };

    private TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(final TimePicker view, final int hourOfDay, final int minute) {
            // Converts the picked time back to minutes, e.g. 7:30 becomes 7 * 60 + 30 = 450.
            mValueStart = hourOfDay * 60 + minute;
            setOnTextView(mTvStart, mValueStart, mResID);
            mTimePickerDialog.dismiss();
        }
    };



    public PowerBreakView(Context context) {
        super(context);
        init(null);
    }

    public PowerBreakView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    protected void init(AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_power_break, this, true);
        setOrientation(LinearLayout.VERTICAL);

        initControls();
        initEvents();

        mValueStart = 0;
    }


    private void initControls() {
        mTvStart = findViewById(R.id.breakStart);
    }

    private void initEvents() {
        mTvStart.setOnClickListener(onClickListener);
    }

    public void bindData(AstronomyChangingPowerView.PowerType powerType, Power power, PczConfiguratorApp.Channel channel) {
        this.mChannel = channel;
        this.mPowerType = powerType;
        // Each type reads a different Power getter: ON uses P1On, BREAK_ON uses P1Off, BREAK_OFF
        // uses P2On and OFF uses P2Off. Any other type leaves the value and the label unchanged.
        switch (powerType) {
            case ON:
                mValueStart = power.getP1On();
                setOnTextView(mTvStart, mValueStart, R.string.break_start_on);
                break;
            case BREAK_ON:
                mValueStart = power.getP1Off();
                setOnTextView(mTvStart, mValueStart, R.string.break_stop_on);
                break;
            case BREAK_OFF:
                mValueStart = power.getP2On();
                setOnTextView(mTvStart, mValueStart, R.string.break_stop_off);
                break;
            case OFF:
                mValueStart = power.getP2Off();
                setOnTextView(mTvStart, mValueStart, R.string.break_start_off);
                break;
            default:
                break;
        }
    }



    private void setOnTextView(TextView textView, int value, int resID) {
        // Storing the resource here lets the click handler and the time-set callback reuse the
        // label text chosen in bindData.
        mResID = resID;
        // Splits the minutes into a zero-padded HH:MM string that fills the resource's
        // placeholder, e.g. 65 gives hour 1 and minute 5, shown as 01:05.
        int hour = value / 60;
        int min = value % 60;
        String txtHours = "";
        if (hour < 10) {
            txtHours = "0" + hour;
        }
        else {
            txtHours = String.valueOf(hour);
        }
        txtHours += ":";

        if (min < 10) {
            txtHours = txtHours + "0" + min;
        }
        else {
            txtHours = txtHours + String.valueOf(min);
        }
        String title = getContext().getString(resID);
        title = String.format(title, txtHours);
        textView.setText(title);
    }

    private void showDialogValue(int value, int resID) {
        int hour = value / 60;
        int min = value % 60;
        mTimePickerDialog = new TimePickerDialog(getContext(), onTimeSetListener, hour, min, true);
        String title = getResources().getString(resID);
        // Removes the %1$s placeholder so the dialog title is the label text without a time.
        title = title.replace("%1$s", "");
        mTimePickerDialog.setTitle(title);
        mTimePickerDialog.show();
    }

    public int getStartValue() {
        return mValueStart;
    }
}
