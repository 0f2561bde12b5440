package branorix.clientapis.emulator.ke;

/** This listens to the asynchronous events from the connection.
 */
public interface ConnectionListener {
    /** onData was passed a 3270 data stream. **/
    public static final int DATA_TYPE_0 = 0;

    /** onData was passed non-3270 data. **/
    public static final int DATA_TYPE_1 = 1;

    /** Data arrived at the connection. **/
    public void onData(int type, short[] data, int offset, int length);

    /** The connection was lost. **/
    public void onClosed(int reason);

    /** An error occurred trying to set up the connection.
     * @param reason 0 means failed to connect.  1 means SecurityException. **/
    public void onConnectError(int reason);
}
