// Stand-in for android-spinnerwheel's NumericWheelAdapter (not served here): the numbers from min to max.
package antistatic.spinnerwheel.adapters;

import android.content.Context;

/**
 * Items are always plain decimal text, from min to max, with no format string as the library's
 * adapter can take.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {
    private final int minValue;
    private int maxValue;

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        super(context);
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        notifyDataChangedEvent();
    }

    @Override
    protected CharSequence getItemText(int index) {
        return Integer.toString(minValue + index);
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }
}
