package pl.com.fenvovex.clockprogramer.pcz528.page;

import pl.com.fenvovex.clockprogramer.model.DeviceModel;

/**
 * Host of the PCZ-528 pages: gives them the edited model.
 */
public interface PageInterface {

    DeviceModel getDeviceModel();
}
