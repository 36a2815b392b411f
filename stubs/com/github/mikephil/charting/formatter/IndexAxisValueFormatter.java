// Stand-in for MPAndroidChart's IndexAxisValueFormatter (not served here): labels by index; without labels every value gets "".
package com.github.mikephil.charting.formatter;

public class IndexAxisValueFormatter extends ValueFormatter {
    @Override
    public String getFormattedValue(float value) {
        return "";
    }
}
