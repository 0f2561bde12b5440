/*
 * Command-line entry point that hands its arguments to Launcher in MODE_KIXEMU mode.
 */
import branorix.emu.Launcher;

public  class kixemu
{
  private
  kixemu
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
    . launch( Launcher.MODE_KIXEMU, argv );
  }
}
