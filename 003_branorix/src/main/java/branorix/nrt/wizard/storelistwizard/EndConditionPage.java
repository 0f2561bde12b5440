package branorix.nrt.wizard.storelistwizard;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import branorix.nrt.glue.Registry;

/**
 * The page that allows the user to choose what will be the actual criteria
 * for getting the end of the list.
 */
class EndConditionPage extends WizardPage
  implements ActionListener {

    // the context
    private WizardContext context;
    // VERY important - what is going to help us determine if the list has
    // scrolled off the screen
    private JRadioButton disappearButton,
      appearButton, matchButton;
    // keep selection tracker for locking
    private SelectionTracker selectionTracker;
    // holds the options
    private JPanel panel;
    // the name of the page
    private final static String NAME = "selectendcondition";

    // the prefix of the page
    private final static String PREFIX = "storelistwizard.pages.selectendcondition.";

    /**
     * No radio button starts selected, so isComplete is false until the user picks one.
     */
    public EndConditionPage( WizardContext context ) {
        super( context.getHeader() );
        // remember the context for later
        this.context = context;
        // keep the selection tracker, so selection can be switched off on this page
        selectionTracker = context.getHeader().getTracker();
        // outline type of boxes
        disappearButton = new JRadioButton( Registry.kixRuntime.getString(
                new StringBuffer( PREFIX ).append( "disappearoption" ).toString() ) );
        disappearButton.setHorizontalAlignment( SwingConstants.LEFT );
        // outline type of boxes
        appearButton = new JRadioButton( Registry.kixRuntime.getString(
                new StringBuffer( PREFIX ).append( "appearoption" ).toString() ) );
        appearButton.setHorizontalAlignment( SwingConstants.LEFT );
        // and this criteria
        matchButton = new JRadioButton( Registry.kixRuntime.getString(
                new StringBuffer( PREFIX ).append( "matchoption" ).toString() ) );
        matchButton.setHorizontalAlignment( SwingConstants.LEFT );
        // select one at a time
        ButtonGroup buttonGroup = new ButtonGroup();
        // The group allows at most one selection, so applyEndCondition can test the buttons in any
        // order and still store exactly one value.
        buttonGroup.add( disappearButton );
        buttonGroup.add( appearButton );
        buttonGroup.add( matchButton );
        // for putting the selection controls into the top panel
        panel = new JPanel();
        panel.setLayout( new BorderLayout() );
        panel.setBorder( new TitledBorder( Registry.kixRuntime.getString(
                new StringBuffer( PREFIX ).append( "mainborderlabel" ).toString() ) ) );
        // this has the radio buttons in it
        JPanel innerWestPanel = new JPanel();
        // One option per row, in the same order they are tested in applyEndCondition.
        innerWestPanel.setLayout( new GridLayout( 3, 1 ) );
        innerWestPanel.add( disappearButton );
        innerWestPanel.add( appearButton );
        innerWestPanel.add( matchButton );
        // box this up - glue on each side so its in the center
        JPanel outerWestPanel = new JPanel();
        outerWestPanel.setLayout( new BoxLayout( outerWestPanel, BoxLayout.X_AXIS ) );
        // Glue on both sides of the grid centres it horizontally within the titled border.
        outerWestPanel.add( Box.createHorizontalGlue() );
        outerWestPanel.add( innerWestPanel );
        outerWestPanel.add( Box.createHorizontalGlue() );
        // then put in the outer panel
        panel.add( "North", outerWestPanel );
        add( "Center", panel );
    }

    /**
     * Determine what option was selected and change the context accordingly.
     */
    private void applyEndCondition() {
        // the text disappears
        if ( disappearButton.isSelected() ) {
            // The values stored are 1 for disappear, 3 for appear and 5 for match. updatePageNames
            // runs after each store so it sees the new condition. With no option selected, nothing
            // is stored and navigation is left as it was.
            context.getState().setEndCondition( 1 );
            context.updatePageNames( this );
            //next button should be enabled
            context.setNavigationEnabled( true );
        } else if ( appearButton.isSelected() ) {
            // the text appears
            context.getState().setEndCondition( 3 );
            context.updatePageNames( this );
            // next button should be enabled
            context.setNavigationEnabled( true );
        } else if ( matchButton.isSelected() ) {
            // the text matches
            context.getState().setEndCondition( 5 );
            context.updatePageNames( this );
            // next button should be enabled
            context.setNavigationEnabled( true );
        }
    }

    /**
     * The page can be left once an option has been chosen.
     */
    @Override
    public boolean isComplete() {
        // these radio buttons allow progression
        if ( !disappearButton.isSelected() &&
                !appearButton.isSelected() &&
                !matchButton.isSelected() ) {
            // nothing chosen yet
            return false;
        }
        // might as well
        return true;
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
        // monitor the button
        super.onEnter();
        // make sure the end type follows the choice
        applyEndCondition();
        // if we are here, there is no possible way that we can select anything on screen
        selectionTracker.setEnabled( false );
        // switch the emulator's selection off
        context.getHeader().disableSelection();
        // unlock the selection tracker and turn its selection off
        selectionTracker.setLocked( false );
        // This is the same select mode the tracker is given in its constructor. RangePage and
        // SelectListAreaPage set their own modes on entry.
        selectionTracker.setSelectMode( 0 );
        // listen to the criteria options
        disappearButton.addActionListener( this );
        // and this function
        appearButton.addActionListener( this );
        // and this function
        matchButton.addActionListener( this );
    }

    /**
     * Remove the property listeners.
     */
    @Override
    public void onExit() {
        // Selection is switched back on here, but the select mode stays 0 until the next page sets
        // its own.
        super.onExit();
        // turn selection back on
        selectionTracker.setEnabled( true );
        // switch the emulator's selection back on
        context.getHeader().enableSelection();
        // no longer listen to the field
        disappearButton.removeActionListener( this );
        // no longer listen to the field
        appearButton.removeActionListener( this );
        // and this function
        matchButton.removeActionListener( this );
    }

    /**
     * An option has been selected.
     */
    public void actionPerformed( ActionEvent e ) {
        // Navigation is enabled before the choice is stored. Events from any other source are
        // ignored.
        if ( ( e.getSource() == disappearButton ) ||
                ( e.getSource() == appearButton ) ||
                ( e.getSource() == matchButton ) ) {
            // the page has changed, so this should be an option
            context.setNavigationEnabled( true );
            // change the end condition as we page over
            applyEndCondition();
        }
    }
}
