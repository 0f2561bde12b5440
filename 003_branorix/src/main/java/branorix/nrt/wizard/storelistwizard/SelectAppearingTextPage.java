package branorix.nrt.wizard.storelistwizard;

/**
 * The page that allows selection of the area of the screen that is going to be
 * the end condition when appearing text is chosen by the user.
 */
class SelectAppearingTextPage extends RangePage {

    // the name of the page
    private static final String NAME = "selectappearingtext";

    // provides the select last page option
    private RecordLastPagePanel recordLastPage = new RecordLastPagePanel( "storelistwizard.pages." );

    public SelectAppearingTextPage( WizardContext context, SelectionHeader firstPage ) {
        // Hooks called from RangePage use recordLastPage, which is assigned only after this super
        // call returns. RangePage therefore must not call them from its constructor.
        super( context );
        // the record last page option sits at the bottom
        add( "South", recordLastPage );
    }

    /**
     * @return the name of the page:
     */
    @Override
    public String getName() {
        return NAME;
    }

    /**
     * Add the property listeners. This won't change any of the field contents if
     * they have already been assigned properly (if we have paged back and forth).
     */
    @Override
    public void onEnter() {
        // register the page
        super.onEnter();
        // get the recording
        recordLastPage.setChecked( getContext().getState().isCommitOnClose() );
    }

    /**
     * Remove the property listeners.
     */
    @Override
    public void onExit() {
        // The choice is saved even while the box is disabled for the data area. Data area
        // selection stores end condition 4 and fixed area stores 3, replacing EndConditionPage's
        // value.
        super.onExit();
        getContext().getState().setCommitOnClose( recordLastPage.isChecked() );
    }

    /**
     * The data area was chosen as the end condition.
     */
    @Override
    protected void onDataAreaSelected() {
        // set the end condition for the data area
        getContext().getState().setEndCondition( 4 );
        // the record last page option is not available
        recordLastPage.setCheckEnabled( false );
    }

    /**
     * The fixed area was chosen as the end condition.
     */
    @Override
    protected void onFixedAreaSelected() {
        // set the end condition for the fixed area
        getContext().getState().setEndCondition( 3 );
        // enable recording the last page
        recordLastPage.setCheckEnabled( true );
    }

}
