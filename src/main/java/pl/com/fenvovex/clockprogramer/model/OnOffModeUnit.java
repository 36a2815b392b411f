/*
 * Names the two units for on and off values, minutes as 0 and degrees as 1, with a table that maps
 * each code back to its constant.
 */
package pl.com.fenvovex.clockprogramer.model;

import java.util.HashMap;
import java.util.Map;

public enum OnOffModeUnit {
    MINUTES(0),
    DEGREES(1);

    private static Map<Integer, OnOffModeUnit> onModesUnitsMap = new HashMap<Integer, OnOffModeUnit>();
    private final int value;

    static{
        for(OnOffModeUnit onOffModeUnit : OnOffModeUnit.values()){
            onModesUnitsMap.put(onOffModeUnit.getValue(), onOffModeUnit);
        }
    }

    OnOffModeUnit(final int newValue){
        value = newValue;
    }

    /**
     * Any code other than 0 or 1 gives null, which callers must check.
     */
    public static OnOffModeUnit valueOf(int onModeUnitValue){
        return onModesUnitsMap.get(onModeUnitValue);
    }

    public int getValue() {
        return value;
    }
}
