package pl.com.fenvovex.clockprogramer.listeners;

/**
 * Interface for receiving record read progress.
 */
public interface ReadRecordStatusListener {

    /**
     * Called before each record block is decoded.
     * @param block - index of the block being read.
     * @param maxBlocks - index after the last block to read.
     */
    void onRead(int block, int maxBlocks);
}
