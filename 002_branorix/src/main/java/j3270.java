import branorix.emu._Pt44;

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
  { _Pt44
    . _659( 1, argv );
  }
}
