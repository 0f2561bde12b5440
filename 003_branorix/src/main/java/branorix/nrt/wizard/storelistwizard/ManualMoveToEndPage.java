package branorix.nrt.wizard.storelistwizard;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import branorix.nrt.glue.Registry;

/**
 * A screen that allows for stuff to be gathered as we move through.
 */
class ManualMoveToEndPage extends StoreListPage
  implements ActionListener {

    // the advance button
    private JButton advanceButton;
    // the name of the page
    private final static String NAME = "manualmovetoendoflist";

    // the prefix of the page
    private final static String PREFIX = "storelistwizard.pages.manualmovetoendoflist.";

    /**
     * This page only advances one page per click and never checks for the end of the list.
     */
    public ManualMoveToEndPage( WizardContext context ) {
        super( context );
        // to add components to
        JPanel contentPanel = new JPanel(),
                buttonsPanel = new JPanel();

        contentPanel.setLayout( new BorderLayout() );
        // at the top, buttons side by side
        buttonsPanel.setLayout( new FlowLayout() );
        // just have an advance button
        advanceButton = new JButton( Registry.kixRuntime.getString(
                new StringBuffer().append( PREFIX ).append( "advance1pagebutton" ).toString() ) );

        buttonsPanel.add( advanceButton );
        // now load the buttons into the border
        buttonsPanel.setBorder( new TitledBorder( Registry.kixRuntime.getString(
                new StringBuffer().append( PREFIX ).append( "bordertitle" ).toString() ) ) );
        contentPanel.add( "Center", buttonsPanel );
        add( "Center", contentPanel );
    }

    /**
     * The list can continue at any stage.
     */
    @Override
    public boolean isComplete() {
        // Always true, so the user may leave at any point without reaching the end.
        return true;
    }

    /**
     * Check if anything has been pressed.
     */
    public void actionPerformed( ActionEvent evt ) {
        // the target of the event
        Object source = evt.getSource();

        // Each click applies the events for one page. No end condition is checked here.
        if ( source == advanceButton ) {
            // advance one page
            applyEvents();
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
        // lock the selection tracker
        getController().setLocked( true );
        // listen for the button being hit
        advanceButton.addActionListener( this );
    }

    /**
     * Remove the property listeners.
     */
    @Override
    public void onExit() {
        // The lock set on entry is not released here. AutoMoveToEndPage and RangePage set the lock
        // themselves on entry.
        super.onExit();
        // This pairs with the add in onEnter, so re-entering does not register the listener twice.
        advanceButton.removeActionListener( this );
    }

}
