package branorix.nrt.wizard.storelistwizard;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import branorix.nrt.glue._Na159;

/**
 * A wizard page that allows selection of a range of lines.  The work is handled
 * by subclasses that implement onDataAreaSelected and onFixedAreaSelected.
 */
abstract class RangePage extends _Na181 implements
                                        PropertyChangeListener,
                                        ActionListener {

    // if nothing is selected, change the text in here. If something is selected,
    // show what the region is
    private JLabel nothingSelectedLabel;
    // the names of the selection buttons
    private JRadioButton fixedAreaButton,
            dataAreaButton;
    // keep the selection regions
    private SelectionTracker selectionTracker;
    // the context
    private _Na121 context;
    // keep an index to the start of selection
    private int startIndex = -1,
            endIndex = -1;
    // allow to fine tune the text using the page name as a key
    private String pagePrefix;

    public RangePage( _Na121 context ) {
        super( context._744() );
        // remember the context
        this.context = context;
        // and the selectionTracker
        selectionTracker = context._744()._14();
        // this is in the center of the screen
        JPanel rightHandPanel = new JPanel();
        rightHandPanel.setLayout( new BorderLayout() );
        // the name of the widget panel contains a prefix
        pagePrefix = new StringBuffer( "storelistwizard.pages." ).
                append( getName() ).append( "." ).toString();
        nothingSelectedLabel = new JLabel( _Na159._1093._768(
                new StringBuffer( pagePrefix ).append( "nothingselectedtext" ).toString() ) );
        nothingSelectedLabel.setHorizontalAlignment( SwingConstants.CENTER );
        rightHandPanel.add( "North", nothingSelectedLabel );
        rightHandPanel.setBorder( new TitledBorder( _Na159._1093._768(
                new StringBuffer( pagePrefix ).append( "mainborderlabel" ).toString() ) ) );

        JPanel contentPanel = new JPanel();
        contentPanel.setLayout( new BorderLayout() );
        // two radio buttons. the text for these are a bit tricky because they
        // are updated as the page is displayed
        fixedAreaButton = new JRadioButton(
                _Na159._1093._768( new StringBuffer( pagePrefix ).append( "selectedrangefixedarea0" ).toString() ) );
        fixedAreaButton.setHorizontalAlignment( SwingConstants.LEFT );
        fixedAreaButton.setEnabled( false );

        dataAreaButton = new JRadioButton(
                _Na159._1093._768( new StringBuffer( pagePrefix ).append( "selectedrangedataarea0" ).toString() ) );
        dataAreaButton.setHorizontalAlignment( SwingConstants.LEFT );
        dataAreaButton.setEnabled( false );

        ButtonGroup controlGroup = new ButtonGroup();
        controlGroup.add( fixedAreaButton );
        controlGroup.add( dataAreaButton );
        // hold the radio buttons
        JPanel buttonsPanel = new JPanel();
        buttonsPanel.setLayout( new GridLayout( 2, 1 ) );
        buttonsPanel.add( fixedAreaButton );
        buttonsPanel.add( dataAreaButton );
        buttonsPanel.setBorder( new TitledBorder( _Na159._1093._768(
                new StringBuffer( pagePrefix ).append( "locationborderlabel" ).toString() ) ) );
        // place in the corner
        JPanel westPanel = new JPanel();
        westPanel.setLayout( new BorderLayout() );
        westPanel.add( "North", buttonsPanel );
        // and lay out with these
        contentPanel.add( "North", rightHandPanel );
        contentPanel.add( "Center", westPanel );
        add( "Center", contentPanel );
    }

    /**
     * @return the name of the page:
     */
    public abstract String getName();

    /**
     * Once the text has been gathered, you can move to the next page.
     */
    public boolean _608() {
        if ( startIndex == -1 ) {
            // the text hasn't been gathered if there is nothing selected
            return false;
        }
        // if there is something selected, we can continue
        return true;
    }

    /**
     * Called if there is a selection:
     */
    @Override
    public void propertyChange( PropertyChangeEvent evt ) {
        // if the selection has changed
        if ( evt.getPropertyName().equals( "selection" ) ) {
            // if the selection has changed
            if ( ( startIndex == selectionTracker._791() ) &&
                    ( endIndex == selectionTracker._787() ) ) {
                // return if the selection is the same
                return;
            }
            // get the start and end of the selection
            startIndex = selectionTracker._791();
            endIndex = selectionTracker._787();
            context._742()._828( startIndex );
            context._742()._840( endIndex );
            context._742()._831( selectionTracker.getSelectedText() );

            if ( startIndex != -1 ) {
                nothingSelectedLabel.setText( _Na159._1093._767(
                        new StringBuffer( pagePrefix ).append( "selectedtext" ).toString(),
                        new String[]{
                            selectionTracker.getSelectedText()
                        } ) );
                // sort out what can and can't be done
                updateButtonStates();
                // check to see if we have to trigger an action
                if ( dataAreaButton.isEnabled() ) {
                    dataAreaButton.setSelected( true );
                    onDataAreaSelected();
                } else {
                    fixedAreaButton.setSelected( true );
                    onFixedAreaSelected();
                }
            }

            fixedAreaButton.setEnabled( startIndex != -1 );
        }
    }


    /**
     * If something is selected
     */
    private void updateButtonStates() {
        // get the range widget
        int left = context._742()._829(),
                top = context._742()._822(),
                right = context._742()._827(),
                bottom = context._742()._821();

        int selectionLeft = selectionTracker._394( startIndex ),
                selectionTop = selectionTracker._410( startIndex ),
                selectionRight = selectionTracker._394( endIndex ),
                selectionBottom = selectionTracker._410( endIndex );

        // update the labels
        updateButtonTexts();
        // now show the selection based on this
        if ( ( selectionLeft == selectionRight ) &&
                ( selectionLeft >= left ) &&
                ( selectionRight <= right ) &&
                ( selectionTop >= top ) &&
                ( selectionBottom <= bottom ) ) {
            // this is all above board, so data area is allowed
            dataAreaButton.setEnabled( true );
        } else {
            // the selection lies outside the list area, so only the fixed area is possible
            fixedAreaButton.setSelected( true );
            dataAreaButton.setEnabled( false );
            dataAreaButton.setText( _Na159._1093._768(
                    new StringBuffer( pagePrefix ).append( "selectedrangedataarea0" ).toString() ) );
        }
        // next button depends on the state
        context._944( true );
    }

    /**
     * Change the text within the radio buttons.
     */
    private void updateButtonTexts() {
        // set the area labels
        dataAreaButton.setText( _Na159._1093._768(
                new StringBuffer( pagePrefix ).append( "selectedrangedataarea0" ).toString() ) +
                _Na159._1093._767( new StringBuffer( pagePrefix ).append( "selectedrangedataarea1" ).toString(),
                        new String[]{
                    Integer.toString( endIndex - startIndex + 1 ),
                    Integer.toString( selectionTracker._410( startIndex ) ),
                    Integer.toString( context._742()._829() ),
                    Integer.toString( context._742()._827() )
                } ) );

        fixedAreaButton.setText( _Na159._1093._768(
                new StringBuffer( pagePrefix ).append( "selectedrangefixedarea0" ).toString() ) +
                _Na159._1093._767( new StringBuffer( pagePrefix ).append( "selectedrangefixedarea1" ).toString(),
                        new String[]{
                    Integer.toString( endIndex - startIndex + 1 ),
                    Integer.toString( selectionTracker._394( startIndex ) ),
                    Integer.toString( selectionTracker._410( startIndex ) )
                } ) );
    }

    /**
     * The page will do different things depending on whether we have fixed area or dataarea
     * selected.
     */
    protected abstract void onDataAreaSelected();

    protected abstract void onFixedAreaSelected();

    /**
     * Add the property listeners. This won't change any of the field contents if
     * they have already been assigned properly (if we have paged back and forth).
     */
    @Override
    public void _606() {
        // register the page
        super._606();
        // this controls the radio buttons
        if ( startIndex != -1 ) {
            selectionTracker._799( startIndex, endIndex );
            updateButtonStates();
        } else {
            selectionTracker._799( -1, -1 );
        }

        // register for feedback
        selectionTracker._392( this );
        // enable this
        selectionTracker.setLocked( false );
        selectionTracker._790( 1 );
        // register for change in button state
        fixedAreaButton.addActionListener( this );
        dataAreaButton.addActionListener( this );
        /**
         * Something may not be selected yet when its our turn to paint the screen, so
         * set this anyway.
         */
        if ( dataAreaButton.isSelected() ) {
            onDataAreaSelected();
        } else {
            onFixedAreaSelected();
        }
    }

    /**
     * Remove the property listeners.
     */
    @Override
    public void _607() {
        super._607();
        // not listening anymore
        selectionTracker._364( this );
        // don't draw selection
        selectionTracker._773();
        // stop listening for change in button state
        fixedAreaButton.removeActionListener( this );
        dataAreaButton.removeActionListener( this );
    }

    /**
     * Called if the radio buttons change
     */
    public void actionPerformed( ActionEvent e ) {
        // get the source
        Object source = e.getSource();
        // check if the fixed area button was pressed
        if ( source == fixedAreaButton ) {
            fixedAreaButton.setSelected( true );
            // let the subpage do what it has to
            onFixedAreaSelected();
        } else if ( source == dataAreaButton ) {
            dataAreaButton.setSelected( true );
            // let the subpage do what it has to
            onDataAreaSelected();
        }
    }

    /**
     * @return the context
     */
    public _Na121 getContext() {
        return context;
    }
}
