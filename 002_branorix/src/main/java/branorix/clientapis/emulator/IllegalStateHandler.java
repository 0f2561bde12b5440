package branorix.clientapis.emulator;

/**
 * Used to implement event handling for attempts to interact with the
 * emulator when in an invalid state.
 */
interface IllegalStateHandler
{ /**
   * Called when an IllegalStateException has occurred.
   */
  public
  void
  onIllegalState
    ( );
}
