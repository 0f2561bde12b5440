package branorix.nrt.wizard.storelistwizard;

/**
 * Allows the user to enter the expected disappearing text to
 * demarcate the end of the list.
 */

class DisappearingTextPage extends RangePage {

  private static final String PAGE_NAME = "selectdisappearingtext";


  /**
   * The page writes end condition 2 when the data area is selected and 1 for the fixed area. Only
   * the last choice stays in the state.
   */
  public DisappearingTextPage(WizardContext wizardRef ) {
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

   protected void onDataAreaSelected(){

     (getContext()).getState().setEndCondition( 2 ) ;
   }
// set the state with the apppropriate value

   protected void onFixedAreaSelected()  {
     (getContext()).getState().setEndCondition( 1 ) ;
   }

  // ************************************************************

  }
