/*
 * Maps a numeric device ID to the SettingWriter that encodes settings for that clock model,
 * building a new writer object on every call.
 */
package pl.com.fenvovex.clockprogramer.converter.utils;

import pl.com.fenvovex.clockprogramer.converter.DefaultSettingWriter;
import pl.com.fenvovex.clockprogramer.converter.PCZ524SettingWriter;
import pl.com.fenvovex.clockprogramer.converter.PCZ525SettingWriter;
import pl.com.fenvovex.clockprogramer.converter.PCZ526SettingWriter;
import pl.com.fenvovex.clockprogramer.converter.PCZ527SettingWriter;
import pl.com.fenvovex.clockprogramer.converter.PCZ528SettingWriter;
import pl.com.fenvovex.clockprogramer.converter.SettingWriter;
import pl.com.fenvovex.clockprogramer.utils.CommonUtils;

public class SettingsWriterFactory {

    /**
     * PCZ_521, PCZ_522 and PCZ_529 share DefaultSettingWriter, while PCZ_524 to PCZ_528 each get
     * their own writer class. The checks run in order, so the first matching constant decides.
     */
    public static SettingWriter getSettingsWritter(int deviceId) {
        if (deviceId == CommonUtils.PCZ_521_ID || deviceId == CommonUtils.PCZ_522_ID || deviceId == CommonUtils.PCZ_529_ID) {
            return new DefaultSettingWriter();
        } else if (deviceId == CommonUtils.PCZ_524_ID) {
            return new PCZ524SettingWriter();
        } else if (deviceId == CommonUtils.PCZ_525_ID) {
            return new PCZ525SettingWriter();
        } else if (deviceId == CommonUtils.PCZ_526_ID) {
            return new PCZ526SettingWriter();
        } else if (deviceId == CommonUtils.PCZ_527_ID) {
            return new PCZ527SettingWriter();
        } else if (deviceId == CommonUtils.PCZ_528_ID) {
            return new PCZ528SettingWriter();
        } else {
            // Any ID not listed above ends here with an IllegalArgumentException, so callers must
            // pass a supported ID or catch it.
            throw new IllegalArgumentException("Device not suported");
        }
    }

}
