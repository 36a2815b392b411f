/*
 * Holds the settings of one serializable program entry. Equality, hashing and text output all
 * cover the same nine fields, so two programs with equal settings count as duplicates in lists.
 */
package pl.com.fenvovex.clockprogramer.pcz528.model;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

import pl.com.fenvovex.clockprogramer.model.RecordDays;

public class Program implements Serializable {

    /**
     * Each instance starts with its own RecordDays object, and equals compares it with
     * Objects.equals.
     */
    public RecordDays days = new RecordDays();

    public int timeCorrect;
    public int timePoint;
    public int pos;
    public boolean stateOn;
    public boolean typeTimeOfExecution;
    public boolean freeDay;
    public int timeMinutes = 0;
    /**
     * Defaults to -1, which is not a valid list index.
     */
    public int rangeDatePos = -1;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Program)) return false;
        Program program = (Program) o;
        return stateOn == program.stateOn &&
                pos == program.pos &&
                typeTimeOfExecution == program.typeTimeOfExecution &&
                timeMinutes == program.timeMinutes &&
                timeCorrect == program.timeCorrect &&
                timePoint == program.timePoint &&
                rangeDatePos == program.rangeDatePos &&
                freeDay == program.freeDay &&
                Objects.equals(days, program.days);
    }

    @Override
    public int hashCode() {
        // The hash covers the same fields as equals, so equal programs hash alike; the boolean and
        // int values are boxed into the array.
        return Arrays.hashCode(new Object[]{stateOn, days, pos, typeTimeOfExecution, timeMinutes, timeCorrect, timePoint, rangeDatePos, freeDay});
    }

    @Override
    public String toString() {
        // timePoint is printed under the label timeMode.
        return "Program{" +
                "stateOn=" + stateOn +
                ", days=" + days +
                ", pos=" + pos +
                ", typeTimeOfExecution=" + typeTimeOfExecution +
                ", timeMinutes=" + timeMinutes +
                ", timeCorrect=" + timeCorrect +
                ", timeMode=" + timePoint +
                ", rangeDatePos=" + rangeDatePos +
                ", freeDay=" + freeDay +
                '}';
    }
}
