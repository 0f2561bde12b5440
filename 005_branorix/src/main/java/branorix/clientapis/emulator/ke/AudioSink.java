/*
 * Declares a per-channel audio output that takes short sample buffers and can be started and
 * stopped.
 */
package branorix.clientapis.emulator.ke;

public interface AudioSink {

  public static final int MODE_OFF = 0;
  public static final int MODE_ON = 1;

  public void write(int channelId, short[] buf, int offset, int length);

  public void stop(int channelId);

  public void start(int channelId);

}
