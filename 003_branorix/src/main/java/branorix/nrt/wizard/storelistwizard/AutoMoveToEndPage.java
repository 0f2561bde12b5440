package branorix.nrt.wizard.storelistwizard;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.border.TitledBorder;

import branorix.nrt.glue.Registry;

/**
 * A screen that allows for the list to be read with automatic paging over.
 */
class AutoMoveToEndPage extends StoreListPage
  implements ActionListener {

    // shows when the end of the list is reached
    private JLabel atEndLabel;
    // the advance button
    private JButton advanceButton;
    // allows for auto advancing
    private JToggleButton autoAdvanceButton;
    // does the automatic advancing
    private ListEndAdvancer autoAdvanceTimer;
    // to grab the last page
    private RecordLastPagePanel recordLastPage;
    // check if the record last page option is needed
    private boolean recordLastPageAdded = false;

    // the name of the page
    private final static String NAME = "automovetoendoflist";

    // the prefix of the page
    private final static String PREFIX = "storelistwizard.pages.automovetoendoflist.";

    /**
     * Buttons are built here, but their listeners are attached only in onEnter, so clicks before
     * the page is entered do nothing. The record last page panel is created here and added only
     * once the end of the list is reached.
     */
    public AutoMoveToEndPage( WizardContext context ) {
        super( context );
        // the buttons need to be accessed
        advanceButton = new JButton( Registry.kixRuntime.getString(
                new StringBuffer().append( PREFIX ).append( "advance1pagebutton" ).toString() ) );

        // The toggle's text switches between the start and stop keys in actionPerformed, and
        // onEnter resets it to the start text.
        autoAdvanceButton = new JToggleButton( Registry.kixRuntime.getString(
                new StringBuffer().append( PREFIX ).append( "autoadvancestarttext" ).toString() ) );
        // the buttons side by side
        JPanel butt = new JPanel();
        butt.setLayout( new FlowLayout() );
        butt.add( advanceButton );
        butt.add( autoAdvanceButton );
        // holds the label below the buttons
        JPanel labelPanel = new JPanel();
        labelPanel.setLayout( new FlowLayout() );
        // this is filled in when the end of the list is reached.
        atEndLabel = new JLabel( "" );
        labelPanel.add( atEndLabel );
        // it is actually a panel...
        JPanel northPanel = new JPanel();
        // the label is below this
        northPanel.setLayout( new BorderLayout() );
        northPanel.setBorder( new TitledBorder( Registry.kixRuntime.getString(
                new StringBuffer().append( PREFIX ).append( "bordertitle" ).toString() ) ) );
        // which is below the buttons
        northPanel.add( "North", butt );
        northPanel.add( "Center", labelPanel );
        // The page content goes in Center, which leaves South free for the record last page panel
        // that updateState adds and removes.
        add( "Center", northPanel );
        // provides a record last page option
        recordLastPage = new RecordLastPagePanel( "storelistwizard.pages." );
    }

    /**
     * The list can continue when finished
     */
    @Override
    public boolean isComplete() {
        // Unlike ManualMoveToEndPage, this page can be left only once conditionHolds() reports the
        // end of the list.
        return conditionHolds();
    }

    /**
     * Check if anything has been pressed.
     */
    public void actionPerformed( ActionEvent evt ) {
        // the target of the event
        Object source = evt.getSource();

        // Only this page's two buttons are handled. A manual advance applies the events for one
        // page.
        if ( source == advanceButton ) {
            // advance one page
            applyEvents();
            // check if we are now at the end
            conditionHolds();
        }       // the auto move to the end of the screen is required
        else if ( source == autoAdvanceButton ) {
            // check if the button is down
            if ( autoAdvanceButton.isSelected() ) {
                // change the text on the button
                autoAdvanceButton.setText( Registry.kixRuntime.getString(
                        new StringBuffer().append( PREFIX ).
                        append( "autoadvancestoptext" ).toString() ) );
                // disable the advance button
                advanceButton.setEnabled( false );
                // create the automovedowntimer
                autoAdvanceTimer = new ListEndAdvancer( this );
                // enable it
                autoAdvanceTimer.start();
            } // the button is not selected - amend text
            else {
                // allow next page to be clicked
                advanceButton.setEnabled( true );
                // stop the automatic advancing
                autoAdvanceTimer.stop();
                // change the text
                autoAdvanceButton.setText( Registry.kixRuntime.getString(
                        new StringBuffer().append( PREFIX ).
                        append( "autoadvancestarttext" ).toString() ) );
            }
        }
    }

    /**
     * Set the state of the auto advance button
     */
    public void setAutoAdvanceSelected( boolean set ) {
        // JToggleButton.setSelected fires no ActionEvent, so this changes neither the button text
        // nor the timer. Only a user click on the toggle does that.
        autoAdvanceButton.setSelected( set );
    }

    /**
     * Sets the controls on the screen to enabled if not at the end or disabled
     * 
     * @param set whether the controls are enabled
     */
    private void setControlsEnabled( boolean set ) {
        // set whatever is there
        advanceButton.setEnabled( set );
        // Both buttons follow the same flag. updateState may then turn the advance button off
        // again while auto advancing or when the keyboard is locked.
        autoAdvanceButton.setEnabled( set );
        // The label shows the end text only while the controls are off. Enabling clears it back to
        // an empty string.
        if ( set ) {
            // clear the label
            atEndLabel.setText( "" );
        } // we are at the end - say so
        else {
            atEndLabel.setText( Registry.kixRuntime.getString( new StringBuffer().
                    append( PREFIX ).append( "atendlabel" ).toString() ) );
        }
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
        // unlock the selection tracker
        getController().setLocked( false );
        // listen for the button being hit
        advanceButton.addActionListener( this );
        // listen to auto move down
        autoAdvanceButton.addActionListener( this );
        // set to the default text
        autoAdvanceButton.setText( Registry.kixRuntime.getString(
                new StringBuffer().append( PREFIX ).append( "autoadvancestarttext" ).toString() ) );

        // ensure it is above board
        updateState();
        // restore the record last page choice
        recordLastPage.setChecked( getContext().getState().isCommitOnClose() );
    }

    /**
     * Remove the property listeners.
     */
    @Override
    public void onExit() {
        // onEnter adds the action listeners on every entry, so they must be removed on every exit,
        // or a second visit would deliver each click twice.
        super.onExit();
        // stop listening for the button being hit
        advanceButton.removeActionListener( this );
        // and for the auto advance button
        autoAdvanceButton.removeActionListener( this );
        // no longer auto moving
        autoAdvanceButton.setSelected( false );
        // store the record last page choice
        getContext().getState().setCommitOnClose(
                recordLastPage.isChecked() );
        // stop the timer - shouldn't pose a problem
        if ( autoAdvanceTimer != null ) {
            // stop it
            autoAdvanceTimer.stop();
        }
    }

    /**
     * This is allow to be called, when we have finished with all the page stuff.
     *
     */
    @Override
    protected void notifyIfValid() {
        super.notifyIfValid();
        //if this has been called when autoadvance is selected then it will mess up the button
        //so only check if autoadvance is not selected
        if ( autoAdvanceButton.isSelected() == false ) {
            // plot the changes
            updateState();
        }
    }


    /**
     * The state of the screen can be checked
     */
    public void refreshState() {
        // Unlike notifyIfValid, this runs updateState even while auto advance is selected.
        updateState();
    }

    /**
     * Updates the controls depending on whether the end of the list is reached.
     *
     */
    private void updateState() {
        // the controls must check if we are at and of whether they can carry on
        setControlsEnabled( !conditionHolds() );
        // go through and get and set stuff
        if ( conditionHolds() ) {
            // add the last page stuff
            if ( ( recordLastPageAdded == false ) && ( getContext().getState().getEndCondition() != 5 ) ) {
                // we have finished, so allow the last page to be recorded, unless the end condition is a text match
                add( "South", recordLastPage );
                // this records which page has been set
                recordLastPageAdded = true;
            }
            // don't keep going if we are at the end of the list
            autoAdvanceButton.setSelected( false );
            // the controls cease to be useful, because the list is finished
            advanceButton.setEnabled( false );
            // At the end of the list both controls stay off. They come back only through the else
            // branch, once conditionHolds() turns false again.
            autoAdvanceButton.setEnabled( false );
        } else {
            // need to remember?
            if ( recordLastPageAdded ) {
                // this is no longer required
                remove( recordLastPage );
                // The flag keeps add and remove paired, so the panel is never added twice and can
                // be added again if the end is reached later. End condition 5, the value
                // EndConditionPage stores for the match option, never adds it.
                recordLastPageAdded = false;
            }
            // not at the end, so re-enable
            autoAdvanceButton.setEnabled( true );
            // the advance button is off while auto advancing, otherwise it
            // follows the selection tracker
            if ( autoAdvanceButton.isSelected() ) {
                // Manual advancing stays off while the toggle is down, matching what
                // actionPerformed does when auto advance starts.
                advanceButton.setEnabled( false );
            } else {
                // With auto advance off, the advance button follows the controller's keyboard lock
                // instead of being simply re-enabled.
                advanceButton.setEnabled( !getController().isKeyboardLocked() );
            }
        }
    }

}
