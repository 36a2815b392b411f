package pl.com.fenvovex.clockprogramer.listeners;

/**
 * Why writing to a tag failed.
 */
public enum WriteErrorStatus {
    WRONG_PASSWORD,
    WRONG_PIN,
    WRONG_DEVICE,
    ERROR_WHILE_SAVING_SETTINGS,
    ERROR_WHILE_WRITING_RECORDS
}
