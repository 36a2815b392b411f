/*
 * Shows a cyclic number wheel for picking a signed offset in degrees or minutes, and hands the
 * chosen value to a callback. setUnit builds the value range and attaches it to the wheel. It must
 * run before bindData, which preselects a value, and before add is tapped, because both read the
 * adapter. Tapping add reports the wheel's current value through the interface when one is set,
 * and either button then dismisses the dialog.
 */
package pl.com.fenvovex.clockprogramer.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import androidx.core.content.ContextCompat;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.model.OnOffModeUnit;
import pl.com.fenvovex.clockprogramer.views.CustomTextView;

public class ChooseValueDialog extends Dialog {

    /**
     * Callback that receives the selected value itself, not its wheel index.
     */
    public interface ChooseValueDialogInterface {
        void onChooseValueListener(int value);
    }

    private CustomTextView mTvTitle;
    private CustomTextView mTvUnit;
    private CustomTextView mCancel;
    private CustomTextView mAdd;

    private ValuesAdapter mValueAdapter;
    private AbstractWheel mValueWheel;

    private ChooseValueDialogInterface mChooseValueDialogInterface;

    public ChooseValueDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_choose_value);
        initControls();
        initEvents();
    }

    private void initControls() {
        mCancel = findViewById(R.id.tvCancel);
        mAdd = findViewById(R.id.tvAdd);
        mTvTitle = findViewById(R.id.dialogValueTitle);
        mTvUnit = findViewById(R.id.dialogValueUnit);
        mValueWheel = findViewById(R.id.valuePicker);
    }

    private void initEvents() {
        mCancel.setOnClickListener(onClickListener);
        mAdd.setOnClickListener(onClickListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Only tvAdd reports a value; any other clicked view, such as tvCancel, falls through
            // to dismiss.
            switch (v.getId()) {
                case R.id.tvAdd:
                    if (mChooseValueDialogInterface != null)
                        mChooseValueDialogInterface.onChooseValueListener(mValueAdapter.getValueForIndex(mValueWheel.getCurrentItem()));
                    break;
            }

            dismiss();
        }
    };

    public void setTitle(int string) {
        mTvTitle.setText(string);
    }

    public void setUnit(OnOffModeUnit onOffModeUnit) {

        // Degrees give 31 items from -15 to 15 and minutes give 361 items from -180 to 180, since
        // the upper bound is exclusive. Any other unit leaves the adapter as it was.
        switch (onOffModeUnit) {
            case DEGREES:
                mValueAdapter = new ValuesAdapter(getContext(), -15, 16, 1);
                mTvUnit.setText(R.string.astronomy_main_info_unit_deg);
                break;
            case MINUTES:
                mValueAdapter = new ValuesAdapter(getContext(), -180, 181, 1);
                mTvUnit.setText(R.string.astronomy_main_info_unit_min);
                break;
            default:
                break;
        }
        mValueWheel.setViewAdapter(mValueAdapter);
        mValueWheel.setCyclic(true);

        mValueAdapter.setTextColor(ContextCompat.getColor(getContext(),R.color.color_blue_dark));
    }

    public void bindData(int value) {
        int index = mValueAdapter.getIndexForValue(value);
        mValueWheel.setCurrentItem(index);
    }

    private final class ValuesAdapter extends AbstractWheelTextAdapter {

        private int mMinValue;
        private int mMaxValue;
        private int mStep;

        public ValuesAdapter(Context context, int minValue, int maxValue, int step) {
            super(context);
            mMinValue = minValue;
            mMaxValue = maxValue;
            mStep = step;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return Integer.toString(getValueForIndex(index));
        }

        @Override
        public int getItemsCount() {
            // Counts the values from mMinValue up to but not including mMaxValue; integer division
            // drops a trailing partial step.
            return (mMaxValue - mMinValue) / mStep;
        }

        public int getValueForIndex(int index) {
            // Index 0 maps to mMinValue; in the degree range, index 15 gives -15 + 15 = 0.
            return mMinValue + index * mStep;
        }

        // May be negative; the cyclic wheel wraps it onto the matching item
        public int getIndexForValue(int value) {
            // In the degree range, value 5 gives 5 + (-15) - 1 = -11. Adding the 31-item count
            // gives 20, and getValueForIndex(20) = -15 + 20 = 5.
            return value / mStep + mMinValue - 1;
        }
    }

    public void setChooseValueDialogInterface(ChooseValueDialogInterface chooseValueDialogInterface) {
        mChooseValueDialogInterface = chooseValueDialogInterface;
    }
}
