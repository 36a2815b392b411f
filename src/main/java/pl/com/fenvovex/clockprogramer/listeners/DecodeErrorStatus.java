package pl.com.fenvovex.clockprogramer.listeners;

/**
 * Why reading a tag failed.
 */
public enum DecodeErrorStatus {
    GENERAL,
    DEVICE_NOT_SUPPORTED
}
