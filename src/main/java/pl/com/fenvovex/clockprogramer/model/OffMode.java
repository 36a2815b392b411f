/*
 * Lists the off modes with fixed integer codes and maps each code back to its constant through a
 * table filled once when the class loads.
 */
package pl.com.fenvovex.clockprogramer.model;

import java.util.HashMap;
import java.util.Map;

public enum OffMode {
    SUNSET(0),
    DAWN(1),
    USER(2),
    NIGHT_BREAK(3);

    private static Map<Integer, OffMode> offModesMap = new HashMap<Integer, OffMode>();
    private final int value;

    static{
        for(OffMode offMode : OffMode.values()){
            offModesMap.put(offMode.getValue(), offMode);
        }
    }

    OffMode(final int newValue){
        value = newValue;
    }

    /**
     * An unknown code, such as 4, returns null instead of throwing.
     */
    public static OffMode valueOf(int offModeValue){
        return offModesMap.get(offModeValue);
    }

    public int getValue() {
        return value;
    }
}
