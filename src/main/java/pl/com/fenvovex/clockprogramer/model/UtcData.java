package pl.com.fenvovex.clockprogramer.model;

public class UtcData {
    // Standard offset from UTC in seconds, without daylight saving; absent unless status is "OK".
    private Double rawOffset;

    public Double getRawOffset() {
        return rawOffset;
    }
}
