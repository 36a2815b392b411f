package pl.com.fenvovex.clockprogramer.listeners;

/**
 * Interface for receiving status about write operation.
 */
public interface WriteStatusChangeListener {

    /**
     * Called when writing process is finished.
     */
    void onWriteFinished();

    /**
     * Called when progress of write operation change.
     * @param currentStep - actual write phase.
     */
    void onProgressChange(final int currentStep);

    /**
     * Called when some error occurred.
     *
     * @param status - status code of error.
     */
    void onError(final WriteErrorStatus status);

}
