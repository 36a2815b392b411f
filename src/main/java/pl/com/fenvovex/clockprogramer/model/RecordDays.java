/*
 * Weekday and date selection of one record, with value equality built on its text form.
 */
package pl.com.fenvovex.clockprogramer.model;

import java.io.Serializable;

/**
 * Serializable, so it travels inside serialized records; the fixed serialVersionUID below keeps
 * earlier serialized data readable.
 */
public class RecordDays implements Serializable {

    private static final long serialVersionUID = 4518336930375617412L;

    /**
     * All false in a new object, which isCheckedSomeDays reports as an empty slot.
     */
    private boolean monday, tuesday, wednesday, thursday, friday, saturday, sunday;
    /**
     * Day of month and month (1-12) of dated records (PCZ-529, PCZ-527 exceptions); 0 when unset.
     */
    private int day, month;

    /**
     * True when any weekday is set, or when the record carries a date (day and month both above
     * 0). An empty slot holds neither.
     */
    public boolean isCheckedSomeDays() {
        // A date counts only when both parts are set: day 15 with month 0 and no weekday gives
        // false, while day 15 with month 3 gives true.
        return monday || tuesday || wednesday || thursday || friday || saturday || sunday
                || (day > 0 && month > 0);
    }

    public boolean isMonday() {
        return monday;
    }

    public void setMonday(boolean monday) {
        this.monday = monday;
    }

    public boolean isTuesday() {
        return tuesday;
    }

    public void setTuesday(boolean tuesday) {
        this.tuesday = tuesday;
    }

    public boolean isWednesday() {
        return wednesday;
    }

    public void setWednesday(boolean wednesday) {
        this.wednesday = wednesday;
    }

    public boolean isThursday() {
        return thursday;
    }

    public void setThursday(boolean thursday) {
        this.thursday = thursday;
    }

    public boolean isFriday() {
        return friday;
    }

    public void setFriday(boolean friday) {
        this.friday = friday;
    }

    public boolean isSaturday() {
        return saturday;
    }

    public void setSaturday(boolean saturday) {
        this.saturday = saturday;
    }

    public boolean isSunday() {
        return sunday;
    }

    public void setSunday(boolean sunday) {
        this.sunday = sunday;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    /**
     * Days compare by value: Program.equals and hashCode go through them.
     */
    @Override
    public boolean equals(Object o) {
        // Equal exactly when toString matches, that is, when all seven flags, the day and the
        // month are the same; a subclass object with the same fields also counts as equal.
        return o instanceof RecordDays && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        // Uses the same string as equals, so equal objects always share a hash code.
        return toString().hashCode();
    }

    @Override
    public String toString() {
        // Also the key for equals and hashCode: a new field left out of this string makes records
        // that differ only in that field compare equal.
        return "RecordDays{" +
                "monday=" + monday +
                ", tuesday=" + tuesday +
                ", wednesday=" + wednesday +
                ", thursday=" + thursday +
                ", friday=" + friday +
                ", saturday=" + saturday +
                ", sunday=" + sunday +
                ", day=" + day +
                ", month=" + month +
                '}';
    }
}
