/*
 * Labels a chart axis only where the value is a multiple of 60, and shows the quotient there: 120
 * gives "2", and 90 gives an empty label.
 */
package pl.com.fenvovex.clockprogramer.pcz528.formatters;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class ValueAxisValueFormatter extends ValueFormatter {

    public ValueAxisValueFormatter() {
    }

    @Override
    public String getFormattedValue(float value) {

        if (value % 60 == 0) {
            return String.valueOf((int) (value / 60));
        }
        return "";
    }
}
