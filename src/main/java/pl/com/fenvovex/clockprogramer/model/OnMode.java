/*
 * Lists the on modes with fixed integer codes; the static block fills a code-to-constant table
 * after all constants exist.
 */
package pl.com.fenvovex.clockprogramer.model;

import java.util.HashMap;
import java.util.Map;

public enum OnMode {

    SUNSET(0),
    TWILIGHT(1),
    USER(2),
    NIGHT_BREAK(3);

    private static Map<Integer, OnMode> onModesMap = new HashMap<Integer, OnMode>();
    private final int value;

    static{
        for(OnMode onMode : OnMode.values()){
            onModesMap.put(onMode.getValue(), onMode);
        }
    }

    OnMode(final int newValue){
        value = newValue;
    }

    /**
     * Returns null for a code with no constant, such as -1.
     */
    public static OnMode valueOf(int onModeValue){
        return onModesMap.get(onModeValue);
    }

    public int getValue() {
        return value;
    }
}
