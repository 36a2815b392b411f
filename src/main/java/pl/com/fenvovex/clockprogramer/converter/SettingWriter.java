/*
 * Declares one write operation: save puts a DeviceModel onto an NFC Tag using a model-to-binary
 * converter and a write-status listener, and returns a boolean result.
 */
package pl.com.fenvovex.clockprogramer.converter;

import android.nfc.Tag;

import pl.com.fenvovex.clockprogramer.converter.utils.ModelToBinaryDecoder;
import pl.com.fenvovex.clockprogramer.listeners.WriteStatusChangeListener;
import pl.com.fenvovex.clockprogramer.model.DeviceModel;

public interface SettingWriter {

    public boolean save(final DeviceModel model, final Tag tag, final ModelToBinaryDecoder converter, final WriteStatusChangeListener listener);

}
