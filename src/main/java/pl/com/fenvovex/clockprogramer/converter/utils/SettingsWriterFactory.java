package pl.com.fenvovex.clockprogramer.converter.utils;

import pl.com.fenvovex.clockprogramer.converter.DefaultSettingWriter;
import pl.com.fenvovex.clockprogramer.converter.PCZ524SettingWriter;
import pl.com.fenvovex.clockprogramer.converter.PCZ525SettingWriter;
import pl.com.fenvovex.clockprogramer.converter.PCZ526SettingWriter;
import pl.com.fenvovex.clockprogramer.converter.PCZ527SettingWriter;
import pl.com.fenvovex.clockprogramer.converter.PCZ528SettingWriter;
import pl.com.fenvovex.clockprogramer.converter.SettingWriter;

public class SettingsWriterFactory {

    /**
     * Ids 21, 22 and 29 share one writer. Any id not listed throws IllegalArgumentException, so
     * callers must only pass supported devices or catch the exception.
     */
    public static SettingWriter getSettingsWritter(int deviceId) {
        if (deviceId == 21 || deviceId == 22 || deviceId == 29) {
            return new DefaultSettingWriter();
        } else if (deviceId == 24) {
            return new PCZ524SettingWriter();
        } else if (deviceId == 25) {
            return new PCZ525SettingWriter();
        } else if (deviceId == 26) {
            return new PCZ526SettingWriter();
        } else if (deviceId == 27) {
            return new PCZ527SettingWriter();
        } else if (deviceId == 28) {
            return new PCZ528SettingWriter();
        } else {
            throw new IllegalArgumentException("Device not suported");
        }
    }

}
