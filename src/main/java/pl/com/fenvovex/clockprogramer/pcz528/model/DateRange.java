/*
 * Holds a serializable day-and-month span and builds a numbered list title from it. Ranges compare
 * equal by all four fields, so lists can detect duplicates.
 */
package pl.com.fenvovex.clockprogramer.pcz528.model;

import java.io.Serializable;
import java.text.DateFormatSymbols;
import java.util.Arrays;

public class DateRange implements Serializable {

    public int startMonth;
    public int startDay;

    public int endMonth;
    public int endDay;

    public DateRange(int startMonth, int startDay, int endMonth, int endDay) {
        this.startMonth = startMonth;
        this.startDay = startDay;
        this.endMonth = endMonth;
        this.endDay = endDay;
    }

    /**
     * pos is zero-based, so pos 0 with 5 March to 10 April gives "1. 5.March -> 10.April" when the
     * default locale names months in English.
     */
    public String getTitle(int pos) {
        String title = (pos + 1) + ". ";
        title += startDay + "." + getMonth(startMonth);
        title += " -> ";
        title += endDay + "." + getMonth(endMonth);
        return title;
    }

    /**
     * Month is one-based: values below 1 are raised to 1, and the full month name is then read
     * from the default locale at month minus one.
     */
    public String getMonth(int month) {
        if (month < 1) {
            month = 1;
        }
        DateFormatSymbols dfs = new DateFormatSymbols();
        String months[] = dfs.getMonths();
        return months[--month];
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DateRange)) return false;
        DateRange dateRange = (DateRange) o;
        return startMonth == dateRange.startMonth &&
                startDay == dateRange.startDay &&
                endMonth == dateRange.endMonth &&
                endDay == dateRange.endDay;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{startMonth, startDay, endMonth, endDay});
    }
}
