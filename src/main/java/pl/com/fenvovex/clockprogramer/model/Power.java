/*
 * Serializable holder of one channel's switching settings, read and written only through plain
 * getters and setters that check no values.
 */
package pl.com.fenvovex.clockprogramer.model;

import java.io.Serializable;

/**
 * On/off settings of one channel (or one weekday): modes, their units and values, and the P1/P2
 * times. Enum fields stay null until set; the decoders fall back to USER and MINUTES.
 */
public class Power implements Serializable {

    /**
     * Fixed so that serialized Power objects keep deserializing while the field layout stays
     * compatible; changing it makes earlier serialized data unreadable.
     */
    private static final long serialVersionUID = -2795624508135216437L;

    /**
     * P1 and P2 on and off times, stored as given; no range or order between on and off is
     * enforced here.
     */
    private int p1On, p1Off, p2On, p2Off;
    /**
     * Numbers that go with onModeUnit and offModeUnit; they default to 0 like the times.
     */
    private int onValue, offValue;
    private OnMode onMode;
    private OffMode offMode;
    /**
     * Both units are null in a fresh object, like onMode and offMode, so readers must handle null.
     */
    private OnOffModeUnit onModeUnit, offModeUnit;

    public int getP1On() {
        return p1On;
    }

    public void setP1On(int p1On) {
        this.p1On = p1On;
    }

    public int getP1Off() {
        return p1Off;
    }

    public void setP1Off(int p1Off) {
        this.p1Off = p1Off;
    }

    public int getP2On() {
        return p2On;
    }

    public void setP2On(int p2On) {
        this.p2On = p2On;
    }

    public int getP2Off() {
        return p2Off;
    }

    public void setP2Off(int p2Off) {
        this.p2Off = p2Off;
    }

    public int getOnValue() {
        return onValue;
    }

    public void setOnValue(int onValue) {
        this.onValue = onValue;
    }

    public int getOffValue() {
        return offValue;
    }

    public void setOffValue(int offValue) {
        this.offValue = offValue;
    }

    public OnMode getOnMode() {
        return onMode;
    }

    public void setOnMode(OnMode onMode) {
        this.onMode = onMode;
    }

    public OffMode getOffMode() {
        return offMode;
    }

    public void setOffMode(OffMode offMode) {
        this.offMode = offMode;
    }

    public OnOffModeUnit getOnModeUnit() {
        return onModeUnit;
    }

    public void setOnModeUnit(OnOffModeUnit onModeUnit) {
        this.onModeUnit = onModeUnit;
    }

    public OnOffModeUnit getOffModeUnit() {
        return offModeUnit;
    }

    public void setOffModeUnit(OnOffModeUnit offModeUnit) {
        this.offModeUnit = offModeUnit;
    }

    /**
     * Lists all ten fields; an unset enum prints as "null" through string concatenation.
     */
    @Override
    public String toString() {
        return "Power{" +
                "p1On=" + p1On +
                ", p1Off=" + p1Off +
                ", p2On=" + p2On +
                ", p2Off=" + p2Off +
                ", onValue=" + onValue +
                ", offValue=" + offValue +
                ", onMode=" + onMode +
                ", offMode=" + offMode +
                ", onModeUnit=" + onModeUnit +
                ", offModeUnit=" + offModeUnit +
                '}';
    }
}
