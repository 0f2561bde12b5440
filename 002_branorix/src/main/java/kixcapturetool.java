/*
 * Command-line entry point that hands its arguments to Launcher in capture-tool mode.
 */
import branorix.emu.Launcher;

public  class kixcapturetool
{
  private
  kixcapturetool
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
    . launch( Launcher.MODE_CAPTURE_TOOL, argv );
  }
}
