package pl.com.fenvovex.clockprogramer.listeners;

import pl.com.fenvovex.clockprogramer.model.DeviceModel;

/**
 * Actions requested by the views of the main screen.
 */
public interface MainViewListener {

    void onNewConfigurationClick();

    /**
     * @param model - device id of the new empty configuration.
     */
    void onNewClearConf(int model);

    void onReadFromPcz();

    void onWriteToPcz(DeviceModel deviceModel);

    boolean checkStoragePermission();
}
