/*
 * Labels a chart axis value with the upper-cased short month name of the default locale.
 */
package pl.com.fenvovex.clockprogramer.pcz528.formatters;

import android.text.format.DateFormat;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.Date;

public class MonthAxisValueFormatter extends ValueFormatter {

    public MonthAxisValueFormatter() {
    }

    @Override
    public String getFormattedValue(float value) {


        // Date months start at 0, so value 1 gives January and value 12 gives December.
        CharSequence date = DateFormat.format("MMM", new Date(2000, (int)(value-1), 1));


        return date.toString().toUpperCase();
    }

}
