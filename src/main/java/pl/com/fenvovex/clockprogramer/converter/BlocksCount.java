package pl.com.fenvovex.clockprogramer.converter;

/**
 * Number of record blocks per channel, as written to and read from block 9.
 */
public class BlocksCount {

    private int channel1;
    private int channel2;

    public BlocksCount() {
    }

    public int getChannel1() {
        return channel1;
    }

    public void setChannel1(int channel1) {
        this.channel1 = channel1;
    }

    public int getChannel2() {
        return channel2;
    }

    public void setChannel2(int channel2) {
        this.channel2 = channel2;
    }
}
