package branorix.clientapis.emulator.ke;

/**
 * Listener for data and connection events from the network layer
 */
public interface ConnectionListener
{
    /**
     * NetworkReader passes CODE_0 for an IOException and CODE_1 for a SecurityException while
     * connecting.
     */
    public static final int CODE_0 = 0;
    public static final int CODE_1 = 1;

    void dataReceived(int mode, short[] data, int start, int end);
    void connectionLost(int reasonCode);
    void connectFailed(int reasonCode);
}
