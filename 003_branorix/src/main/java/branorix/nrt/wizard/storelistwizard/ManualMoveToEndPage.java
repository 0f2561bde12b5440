package branorix.nrt.wizard.storelistwizard;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import branorix.nrt.glue._Na159;

/**
 * A screen that allows for stuff to be gathered as we move through.
 */
class ManualMoveToEndPage extends _Na84
  implements ActionListener {

    // the advance button
    private JButton advanceButton;
    // the name of the page
    private final static String NAME = "manualmovetoendoflist";

    // the prefix of the page
    private final static String PREFIX = "storelistwizard.pages.manualmovetoendoflist.";

    public ManualMoveToEndPage( _Na121 context ) {
        super( context );
        // to add components to
        JPanel contentPanel = new JPanel(),
                buttonsPanel = new JPanel();

        contentPanel.setLayout( new BorderLayout() );
        // at the top, buttons side by side
        buttonsPanel.setLayout( new FlowLayout() );
        // just have an advance button
        advanceButton = new JButton( _Na159._1093._768(
                new StringBuffer().append( PREFIX ).append( "advance1pagebutton" ).toString() ) );

        buttonsPanel.add( advanceButton );
        // now load the buttons into the border
        buttonsPanel.setBorder( new TitledBorder( _Na159._1093._768(
                new StringBuffer().append( PREFIX ).append( "bordertitle" ).toString() ) ) );
        contentPanel.add( "Center", buttonsPanel );
        add( "Center", contentPanel );
    }

    /**
     * The list can continue at any stage.
     */
    @Override
    public boolean _608() {
        return true;
    }

    /**
     * Check if anything has been pressed.
     */
    public void actionPerformed( ActionEvent evt ) {
        // the target of the event
        Object source = evt.getSource();

        if ( source == advanceButton ) {
            // advance one page
            _581();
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
    public void _606() {
        // register the page
        super._606();
        // lock the selection tracker
        _582().setLocked( true );
        // listen for the button being hit
        advanceButton.addActionListener( this );
    }

    /**
     * Remove the property listeners.
     */
    @Override
    public void _607() {
        super._607();
        advanceButton.removeActionListener( this );
    }

}
