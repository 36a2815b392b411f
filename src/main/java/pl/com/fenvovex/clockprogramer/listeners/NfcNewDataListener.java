package pl.com.fenvovex.clockprogramer.listeners;

import pl.com.fenvovex.clockprogramer.model.DeviceModel;

/**
 * Interface for receiving the results of tag reads and writes.
 */
public interface NfcNewDataListener {

    /**
     * Called when a tag was read and decoded.
     */
    void onNfcNewDataListener(DeviceModel deviceModel);

    /**
     * Called when writing to a tag ended.
     */
    void onNfcNewWriteListener(boolean succeed);

    void onError();
}
