/*
 * Edits astronomical turn-on and turn-off settings per day for one of two channels, keeping one
 * Power per day in the app's shared device model. The two power containers show and read the form,
 * and the day selector decides which day is shown. On each day change the form is first saved
 * under the previous day, then refilled from the model for the selected day. Switching channels
 * likewise saves the current day under the old channel before rebinding, so edits reach the model
 * only when the day or channel changes or updateDeviceModel is called.
 */
package pl.com.fenvovex.clockprogramer.views.pcz527;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.HashMap;

import pl.com.fenvovex.clockprogramer.PczConfiguratorApp;
import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.model.DeviceModel;
import pl.com.fenvovex.clockprogramer.model.Power;
import pl.com.fenvovex.clockprogramer.views.AstronomyChangingPowerView;
import pl.com.fenvovex.clockprogramer.views.DaysCheckView;

public class AstroDataDaysView extends ConstraintLayout {
    private final String TAG = AstroDataDaysView.class.getSimpleName();

    //Views
    private AstronomyChangingPowerView mTurnOnContainer, mTurnOffContainer;
    private DaysCheckView mDaysCheckView;

    private boolean isChannel1 = true;
    /**
     * Day whose values the form currently holds; it starts at 1, but bindData replaces it with the
     * selector's day before the change listener is set.
     */
    private int prevDay = 1;

    // Saves the previously shown day before showing the newly selected one
    private final DaysCheckView.OnChangeDayInterface onChangeDayInterface = day -> {
        updateDeviceModel(prevDay);
        bindDataByChannel();
        // Must come after the save: if prevDay were updated first, the form would be stored under
        // the new day and overwrite that day's saved values.
        prevDay = day;
    };

    public AstroDataDaysView(Context context) {
        super(context);
        init();
    }

    public AstroDataDaysView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AstroDataDaysView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public AstroDataDaysView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    protected void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_astro_data_days, this, true);

        initControls();

        bindData();

        initEvents();
    }

    private void initControls() {
        mTurnOnContainer = findViewById(R.id.astronomyTurnOn);
        mTurnOffContainer = findViewById(R.id.astronomyTurnOff);

        mDaysCheckView = findViewById(R.id.llDays);
    }

    private void initEvents() {
        mDaysCheckView.setOnChangeDayInterface(onChangeDayInterface);
    }

    private void bindData() {
        prevDay = mDaysCheckView.getDay();
        bindDataByChannel();
    }

    public void updateDeviceModel() {
        updateDeviceModel(mDaysCheckView.getDay());
    }

    public void updateDeviceModel(int day) {
        Power power = new Power();
        // Each container fills its own part of the same Power and returns it; a missing container
        // leaves that part at the new Power's defaults, and put replaces any earlier entry for the
        // day.
        if (mTurnOnContainer != null) power = mTurnOnContainer.getPowerOn(power);
        if (mTurnOffContainer != null) power = mTurnOffContainer.getPowerOff(power);

        if (isChannel1)
            PczConfiguratorApp.getInstance().getDeviceModel().getDaysPower().put(day, power);
        else
            PczConfiguratorApp.getInstance().getDeviceModel().getDaysPowerSecond().put(day, power);
    }


    public void updateChannel(boolean isChannel1) {
        // Saves the form under the channel still selected, then shows the same day's values for
        // the new channel.
        updateDeviceModel();
        this.isChannel1 = isChannel1;
        bindDataByChannel();
    }

    private void bindDataByChannel() {
        DeviceModel deviceModel = PczConfiguratorApp.getInstance().getDeviceModel();

        if (isChannel1) {
            mTurnOnContainer.bindData(getPowerPerDay(), PczConfiguratorApp.Channel.ONE, deviceModel.getDeviceId());
            mTurnOffContainer.bindData(getPowerPerDay(), PczConfiguratorApp.Channel.ONE, deviceModel.getDeviceId());
        } else {
            mTurnOnContainer.bindData(getPowerPerDay(), PczConfiguratorApp.Channel.TWO, deviceModel.getDeviceId());
            mTurnOffContainer.bindData(getPowerPerDay(), PczConfiguratorApp.Channel.TWO, deviceModel.getDeviceId());
        }
    }

    private Power getPowerPerDay() {
        int day = mDaysCheckView.getDay();
        HashMap<Integer, Power> daysPower;
        if (isChannel1)
            daysPower = PczConfiguratorApp.getInstance().getDeviceModel().getDaysPower();
        else
            daysPower = PczConfiguratorApp.getInstance().getDeviceModel().getDaysPowerSecond();

        // A day with no entry gets a fresh Power that is shown but not stored until the form is
        // saved.
        if (daysPower.containsKey(day))
            return daysPower.get(day);

        return new Power();
    }
}
