/*
 * Holds a serializable day and month for one holiday and builds a numbered title from it. Holidays
 * compare equal by both fields.
 */
package pl.com.fenvovex.clockprogramer.pcz528.model;

import java.io.Serializable;
import java.text.DateFormatSymbols;
import java.util.Arrays;

public class HolidayDate implements Serializable {

    public int month;
    public int day;

    public HolidayDate(int month, int day) {
        this.month = month;
        this.day = day;
    }

    /**
     * pos 0 with day 24 and month 12 gives "1. 24.December" when the default locale is English.
     */
    public String getTitle(int pos) {
        String title = (pos + 1) + ". ";
        title += day + "." + getMonth(month);
        return title;
    }

    /**
     * Months below 1 are treated as 1, and the name comes from the default locale at index month
     * minus one.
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
        if (!(o instanceof HolidayDate)) return false;
        HolidayDate that = (HolidayDate) o;
        return month == that.month &&
                day == that.day;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{month, day});
    }
}
