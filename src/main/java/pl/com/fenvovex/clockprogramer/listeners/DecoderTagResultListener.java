package pl.com.fenvovex.clockprogramer.listeners;

import java.util.List;

import pl.com.fenvovex.clockprogramer.model.DeviceModel;

/**
 * Interface for receiving info about reading tag.
 */
public interface DecoderTagResultListener {

    /**
     * Called when tag device is decoded.
     * @param device - tag device that can be used after.
     */
    void onResult(final DeviceModel device);

    /**
     * Called when tag read progress change.
     * @param currentProgress - actual read progress.
     */
    void onTagReadProgressChange(final int currentProgress);

    /**
     * Called when tag decode change.
     * @param currentProgress - actual decode progress.
     */
    void onTagDecodeProgressChange(final int currentProgress);

    /**
     * Called when a pin is required for the device.
     * @param device - device that has set of pins.
     * @param pins - set of pins.
     */
    void onPinRequired(final DeviceModel device, final List<byte[]> pins);

    /**
     * Called when some error occurred.
     * @param status - status code of error.
     */
    void onError(final DecodeErrorStatus status);

}
