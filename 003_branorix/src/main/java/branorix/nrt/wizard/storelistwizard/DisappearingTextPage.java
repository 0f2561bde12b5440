package branorix.nrt.wizard.storelistwizard;

/**
 * Allows the user to enter the expected disappearing text to
 * demarcate the end of the list.
 */

class DisappearingTextPage extends _Na197 {

  private static final String PAGE_NAME = "selectdisappearingtext";


  public DisappearingTextPage(StoreListWizard wizardRef ) {
    super( wizardRef);
    }

  /**
   * Return the proper name for the page.
   */
  public String getName() {
    return PAGE_NAME;
  }
  // ************************************************************
  // set the state with the apppropriate value

   protected void _1026(){

     (_1028()).getState().setEndCondition( 2 ) ;
   }
// set the state with the apppropriate value

   protected void _1029()  {
     (_1028()).getState().setEndCondition( 1 ) ;
   }

  // ************************************************************

  }
