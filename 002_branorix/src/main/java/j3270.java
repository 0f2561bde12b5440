/*
 * Command-line entry that passes its arguments to Launcher in J3270 mode.
 */
import branorix.emu.Launcher;

public  class j3270
{
  private
  j3270
   ( )    { };

  public
  static
  final
  void
  main
    (
    String[] argv
    )
  { Launcher
    . launch( Launcher.MODE_J3270, argv );
  }
}
