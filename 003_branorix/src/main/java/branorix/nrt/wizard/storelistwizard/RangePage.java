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

import branorix.nrt.glue.Registry;

/**
 * A wizard page that allows selection of a range of lines.  The work is handled
 * by subclasses that implement onDataAreaSelected and onFixedAreaSelected.
 */
abstract class RangePage extends WizardPage implements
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
    private WizardContext context;
    // keep an index to the start of selection
    private int startIndex = -1,
            endIndex = -1;
    // allow to fine tune the text using the page name as a key
    private String pagePrefix;

    /**
     * getName() is called from this constructor before the subclass's own fields are set.
     * Subclasses must therefore return a value that does not depend on instance fields, such as a
     * static constant.
     */
    public RangePage( WizardContext context ) {
        super( context.getHeader() );
        // remember the context
        this.context = context;
        // and the selectionTracker
        selectionTracker = context.getHeader().getTracker();
        // this is in the center of the screen
        JPanel rightHandPanel = new JPanel();
        rightHandPanel.setLayout( new BorderLayout() );
        // the name of the widget panel contains a prefix
        pagePrefix = new StringBuffer( "storelistwizard.pages." ).
                append( getName() ).append( "." ).toString();
        nothingSelectedLabel = new JLabel( Registry.kixRuntime.getString(
                new StringBuffer( pagePrefix ).append( "nothingselectedtext" ).toString() ) );
        nothingSelectedLabel.setHorizontalAlignment( SwingConstants.CENTER );
        rightHandPanel.add( "North", nothingSelectedLabel );
        rightHandPanel.setBorder( new TitledBorder( Registry.kixRuntime.getString(
                new StringBuffer( pagePrefix ).append( "mainborderlabel" ).toString() ) ) );

        JPanel contentPanel = new JPanel();
        contentPanel.setLayout( new BorderLayout() );
        // two radio buttons. the text for these are a bit tricky because they
        // are updated as the page is displayed
        fixedAreaButton = new JRadioButton(
                Registry.kixRuntime.getString( new StringBuffer( pagePrefix ).append( "selectedrangefixedarea0" ).toString() ) );
        fixedAreaButton.setHorizontalAlignment( SwingConstants.LEFT );
        // Both location options stay disabled until a selection exists. propertyChange and
        // updateButtonStates enable them.
        fixedAreaButton.setEnabled( false );

        dataAreaButton = new JRadioButton(
                Registry.kixRuntime.getString( new StringBuffer( pagePrefix ).append( "selectedrangedataarea0" ).toString() ) );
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
        buttonsPanel.setBorder( new TitledBorder( Registry.kixRuntime.getString(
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
    public boolean isComplete() {
        // startIndex is -1 whenever nothing is selected. A selection restored on re-entry keeps
        // this true.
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
            if ( ( startIndex == selectionTracker.getSelectionStart() ) &&
                    ( endIndex == selectionTracker.getSelectionEnd() ) ) {
                // return if the selection is the same
                return;
            }
            // get the start and end of the selection
            startIndex = selectionTracker.getSelectionStart();
            // RowStart and RowEnd receive character offsets, not row numbers. captureListLines
            // turns them back into a column and a width.
            endIndex = selectionTracker.getSelectionEnd();
            context.getState().setRowStart( startIndex );
            context.getState().setRowEnd( endIndex );
            // With no selection the label becomes an empty string, as returned by getSelectedText.
            context.getState().setLabel( selectionTracker.getSelectedText() );

            if ( startIndex != -1 ) {
                nothingSelectedLabel.setText( Registry.kixRuntime.getMessage(
                        new StringBuffer( pagePrefix ).append( "selectedtext" ).toString(),
                        new String[]{
                            selectionTracker.getSelectedText()
                        } ) );
                // sort out what can and can't be done
                updateButtonStates();
                // check to see if we have to trigger an action
                if ( dataAreaButton.isEnabled() ) {
                    // The data area is preferred whenever updateButtonStates allows it. Otherwise
                    // the selection falls back to the fixed area.
                    dataAreaButton.setSelected( true );
                    onDataAreaSelected();
                } else {
                    fixedAreaButton.setSelected( true );
                    onFixedAreaSelected();
                }
            } else {
                nothingSelectedLabel.setText( Registry.kixRuntime.getString(
                        new StringBuffer( pagePrefix ).append( "nothingselectedtext" ).toString() ) );
                // Clearing the selection disables the data area and navigation, but leaves
                // whichever radio button was selected as it is.
                dataAreaButton.setEnabled( false );
                context.setNavigationEnabled( false );
            }

            // The fixed area is offered for any non-empty selection. The data area is offered only
            // for one inside the list area.
            fixedAreaButton.setEnabled( startIndex != -1 );
        }
    }


    /**
     * If something is selected
     */
    private void updateButtonStates() {
        // get the range widget
        int left = context.getState().getLineStart(),
                top = context.getState().getColumnStart(),
                right = context.getState().getLineEnd(),
                bottom = context.getState().getColumnEnd();

        // Both ends of the selection must fall on one row inside lines LineStart..LineEnd and
        // columns ColumnStart..ColumnEnd. For example, with list rows 4..20 and columns 2..70, row
        // 6 columns 10..15 allows the data area, while a selection spanning rows 6 and 7 does not.
        int selectionLeft = selectionTracker.rowFromOffset( startIndex ),
                selectionTop = selectionTracker.columnFromOffset( startIndex ),
                selectionRight = selectionTracker.rowFromOffset( endIndex ),
                selectionBottom = selectionTracker.columnFromOffset( endIndex );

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
            // The fixed area is selected before the data option is disabled, and the data label is
            // reset to its base text without the selection details.
            dataAreaButton.setEnabled( false );
            dataAreaButton.setText( Registry.kixRuntime.getString(
                    new StringBuffer( pagePrefix ).append( "selectedrangedataarea0" ).toString() ) );
        }
        // next button depends on the state
        context.setNavigationEnabled( true );
    }

    /**
     * Change the text within the radio buttons.
     */
    private void updateButtonTexts() {
        // set the area labels
        dataAreaButton.setText( Registry.kixRuntime.getString(
                new StringBuffer( pagePrefix ).append( "selectedrangedataarea0" ).toString() ) +
                Registry.kixRuntime.getMessage( new StringBuffer( pagePrefix ).append( "selectedrangedataarea1" ).toString(),
                        new String[]{
                    Integer.toString( endIndex - startIndex + 1 ),
                    Integer.toString( selectionTracker.columnFromOffset( startIndex ) ),
                    Integer.toString( context.getState().getLineStart() ),
                    Integer.toString( context.getState().getLineEnd() )
                } ) );

        // The count is endIndex - startIndex + 1, so offsets 170..174 give 5 characters. The data
        // label shows count, column and the list line range, while the fixed label shows count,
        // row and column.
        fixedAreaButton.setText( Registry.kixRuntime.getString(
                new StringBuffer( pagePrefix ).append( "selectedrangefixedarea0" ).toString() ) +
                Registry.kixRuntime.getMessage( new StringBuffer( pagePrefix ).append( "selectedrangefixedarea1" ).toString(),
                        new String[]{
                    Integer.toString( endIndex - startIndex + 1 ),
                    Integer.toString( selectionTracker.rowFromOffset( startIndex ) ),
                    Integer.toString( selectionTracker.columnFromOffset( startIndex ) )
                } ) );
    }

    /**
     * The page will do different things depending on whether we have fixed area or dataarea
     * selected.
     */
    protected abstract void onDataAreaSelected();

    /**
     * Both hooks run on every entry and on every selection change, so they must tolerate being
     * called repeatedly with the same choice.
     */
    protected abstract void onFixedAreaSelected();

    /**
     * Add the property listeners. This won't change any of the field contents if
     * they have already been assigned properly (if we have paged back and forth).
     */
    @Override
    public void onEnter() {
        // register the page
        super.onEnter();
        // this controls the radio buttons
        if ( startIndex != -1 ) {
            // The selection is restored before the listener is registered, so restoring it does
            // not run propertyChange again.
            selectionTracker.setSelection( startIndex, endIndex );
            updateButtonStates();
        } else {
            selectionTracker.setSelection( -1, -1 );
        }

        // register for feedback
        selectionTracker.addPropertyChangeListener( this );
        // enable this
        selectionTracker.setLocked( false );
        // This page uses select mode 1, set after the tracker is unlocked.
        selectionTracker.setSelectMode( 1 );
        // register for change in button state
        fixedAreaButton.addActionListener( this );
        dataAreaButton.addActionListener( this );
        /**
         * Something may not be selected yet when its our turn to paint the screen, so
         * set this anyway.
         */
        if ( dataAreaButton.isSelected() ) {
            // The hook runs on every entry, even when nothing is selected. With neither button
            // selected the fixed area hook runs.
            onDataAreaSelected();
        } else {
            onFixedAreaSelected();
        }
    }

    /**
     * Remove the property listeners.
     */
    @Override
    public void onExit() {
        // startIndex and endIndex survive exit, so onEnter can restore the same selection on
        // return.
        super.onExit();
        // not listening anymore
        selectionTracker.removePropertyChangeListener( this );
        // don't draw selection
        selectionTracker.clearSelection();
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
            // Each click reruns the matching subclass hook, even when that option was already
            // selected.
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
    public WizardContext getContext() {
        return context;
    }
}
