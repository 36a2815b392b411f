/*
 * Holds serializable counters that start at -1 and a list of twelve monthly values that start at
 * 0. Equality, hashing and text output cover all five fields.
 */
package pl.com.fenvovex.clockprogramer.pcz528.model;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class Statistic implements Serializable {

    public int day = -1;
    public int all = -1;
    public int user = -1;
    public int remainingTime = -1;

    /**
     * Each instance gets its own fixed-size list: set replaces an entry, but add or remove throws
     * UnsupportedOperationException.
     */
    public List<Integer> months = Arrays.asList(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Statistic)) return false;
        Statistic statistic = (Statistic) o;
        return day == statistic.day &&
                all == statistic.all &&
                user == statistic.user &&
                remainingTime == statistic.remainingTime &&
                Objects.equals(months, statistic.months);
    }

    @Override
    public int hashCode() {
        // The list's hash depends on its contents, so lists with equal contents hash alike.
        return Arrays.hashCode(new Object[]{day, all, user, remainingTime, months});
    }

    @Override
    public String toString() {
        return "Statistic{" +
                "day=" + day +
                ", all=" + all +
                ", user=" + user +
                ", remainingTime=" + remainingTime +
                ", months=" + months +
                '}';
    }
}
