package branorix.nrt.wizard.storelistwizard;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.border.TitledBorder;

import branorix.nrt.glue.Registry;

/**
 * Lets the user select two text areas of equal length that do not
 * overlap.
 */
class MatchTwoAreasPage extends WizardPage
                        implements PropertyChangeListener, ActionListener {

    private SelectionTracker editor;

    private WizardContext wizard;

    private JLabel location1Status, location2Status;

    private JLabel statusLabel;

    private JToggleButton location1Button, location2Button;

    /**
     * A start of -1 means nothing is selected in that slot. The paired length has meaning only
     * when start is not -1.
     */
    private int start1 = -1;

    private int length1; 

    private int start2 = -1;

    private int length2; 

    private static final Color LOCATION1_COLOR = Color.red.darker();

    private static final Color LOCATION2_COLOR = Color.red.brighter();

    
    private static final String PAGE_NAME = "match2textareas";

    private static final String PAGE_PREFIX =
        "storelistwizard.pages." + PAGE_NAME + ".";
    
    /**
     * Creates the page
     * 
     * @param aWizard
     *            the wizard this page belongs to
     */
    public MatchTwoAreasPage(WizardContext aWizard) {

        super(aWizard.getHeader());

        wizard = aWizard;
        // The tracker belongs to the shared header, so the selection settings made here also
        // affect the other pages that use it.
        editor = wizard.getHeader().getTracker();

        statusLabel = new JLabel();
        statusLabel.setHorizontalAlignment(JLabel.CENTER);

        // Button for selecting location 1 and its status label
        location1Button = new JToggleButton();
        location1Button.setText(Registry.kixRuntime
                .
                getString(PAGE_PREFIX
                                + "location1label"));
        location1Button.setIcon(new ColorIcon(LOCATION1_COLOR));
        location1Status = new JLabel();
        location1Status.setText(Registry.kixRuntime.
                getString(PAGE_PREFIX
                                + "nothingselected"));

        
        // Button for selecting location 2 and its status label

        location2Button = new JToggleButton();

        location2Button.setText(Registry.kixRuntime.
                getString(PAGE_PREFIX
                                + "location2label"));
        location2Button.setIcon(new ColorIcon(LOCATION2_COLOR));
        location2Status = new JLabel();
        location2Status.setText(Registry.kixRuntime.
                getString(PAGE_PREFIX
                                + "nothingselected"));

        
        // Selection-radio buttons
        ButtonGroup locationButtonGroup = new ButtonGroup();
        // The group makes the two toggles exclusive. Selecting location 1 first matches the slot 1
        // that onEnter falls back to.
        locationButtonGroup.add(location1Button);
        locationButtonGroup.add(location2Button);
        location1Button.setSelected(true);

        // Layout
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints con = new GridBagConstraints();

        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());

        JPanel grid = new JPanel();
        grid.setLayout(layout);
        grid.setBorder(new TitledBorder(""));

        // The insets are 5/4 on the first row and 4/5 on the second, giving 8 px between the rows
        // and 5 px at the outer edges.
        con.insets = new Insets(5, 5, 4, 5);

        con.gridwidth = 1;
        con.gridheight = 1;
        con.weightx = 0.0;
        con.fill = GridBagConstraints.BOTH;
        layout.setConstraints(location1Button, con);
        grid.add(location1Button);

        // REMAINDER ends the row, so the next button starts a new one. A weightx of 1.0 gives all
        // extra width to the status label.
        con.gridwidth = GridBagConstraints.REMAINDER;
        con.gridheight = 1;
        con.weightx = 1.0;
        con.fill = GridBagConstraints.BOTH;
        layout.setConstraints(location1Status, con);
        grid.add(location1Status);

        con.insets = new Insets(4, 5, 5, 5);

        con.gridwidth = 1;
        con.gridheight = 1;
        con.weightx = 0.0;
        con.fill = GridBagConstraints.BOTH;
        layout.setConstraints(location2Button, con);
        grid.add(location2Button);

        con.gridwidth = GridBagConstraints.REMAINDER;
        con.gridheight = 1;
        con.weightx = 1.0;
        con.fill = GridBagConstraints.BOTH;
        layout.setConstraints(location2Status, con);
        grid.add(location2Status);

        panel.setBorder(new TitledBorder(Registry.kixRuntime.
                getString(PAGE_PREFIX + "paneltitle")));

        panel.add(BorderLayout.NORTH, grid);
        panel.add(BorderLayout.CENTER, statusLabel);

        add(BorderLayout.CENTER, panel);

    }

    /**
     * Returns the page's validation status
     * 
     * @return true if the page is valid, false otherwise
     */
    public boolean isComplete() {

        // The checks run in order: missing selections, then overlap, then unequal length. Each one
        // sets the status text as a side effect, so callers update the label just by asking.
        if (start1 == -1 && start2 == -1) {
            statusLabel.setText(Registry.kixRuntime.
                    getString(PAGE_PREFIX + "statustext1"));
            return false;
        } else if (start1 == -1) {
            statusLabel.setText(Registry.kixRuntime.
                    getString(PAGE_PREFIX + "statustext2"));
            return false;
        } else if (start2 == -1) {
            statusLabel.setText(Registry.kixRuntime.
                    getString(PAGE_PREFIX + "statustext3"));
            return false;
        } else if (start1 < (start2 + length2) && start1 + length1 > start2) {
            statusLabel.setText(Registry.kixRuntime.
                    getString(PAGE_PREFIX + "statustext4"));
            return false;
        } else if (length1 != length2) {
            statusLabel.setText(Registry.kixRuntime.
                    getString(PAGE_PREFIX + "statustext5"));
            return false;
        } else {
            statusLabel.setText(Registry.kixRuntime.
                    getString(PAGE_PREFIX + "statustext6"));
            return true;
        }

    }

    /**
     * Returns the name of the page
     * 
     * @return the pagename
     */
    public String getName() {
        return PAGE_NAME;
    }

    /**
     * Executed when the page is brought up
     */
    public void onEnter() {

        super.onEnter();

        editor.setLocked(false);
        editor.setSelectMode(3);

        // Add ourselves as selection listener to the editor
        editor.addPropertyChangeListener(this);

        // The listeners exist only while the page is shown. onExit removes them, so a hidden page
        // ignores button clicks.
        location1Button.addActionListener(this);
        location2Button.addActionListener(this);

        // Restore previous selections if any
        if (start1 != -1) {
            editor.setActiveSlot(1);
            editor.setSelection(start1, start1 + length1 - 1);
        }

        if (start2 != -1) {
            editor.setActiveSlot(2);
            editor.setSelection(start2, start2 + length2 - 1);
        }

        // Place editor in the state corresponding to the selected toggle button
        if (location1Button.isSelected())
            editor.setActiveSlot(1);
        else
            editor.setActiveSlot(2);

    }

    /**
     * Called back when the page is dismissed; removes ourselves from the
     * listener list etc.
     */
    public void onExit() {

        super.onExit();

        // Remove ourselves from the editor's listener list

        editor.removePropertyChangeListener(this);

        // Only the tracker is reset here. start1 and start2 keep their values, which is what lets
        // onEnter restore the selections.
        editor.setActiveSlot(1);
        editor.clearSelection();

        location1Button.removeActionListener(this);
        location2Button.removeActionListener(this);

    }

    /**
     * Callback for selection change.
     */
    public void propertyChange(PropertyChangeEvent event) {

        String name = event.getPropertyName();

        // Any property other than "selection" is ignored.
        if (!name.equals("selection")) {
            return;
        }

        //Save location selection state
        int sel = editor.getActiveSlot();

        //Handle "location 1"
        editor.setActiveSlot(1);
        int s = editor.getSelectionStart();
        int e = editor.getSelectionEnd();
        start1 = s;
        // The end is inclusive, so s=5 and e=7 give a length of 3.
        length1 = e - s + 1;

        // The state is overwritten on every event, including with -1 when the slot is empty.
        wizard.getState().setStart1(start1);
        wizard.getState().setLength1(length1);

        if (start1 != -1) {

            String[] args = new String[3];
            args[0] = Integer.toString(start1);
            args[1] = Integer.toString(length1);
            args[2] = editor.getReadableString(start1, length1);

            location1Status.setText(Registry.kixRuntime.
                    getMessage(PAGE_PREFIX
                                    + "selectedtext", args));

        } else {
            location1Status.setText(Registry.kixRuntime.
                    getString(PAGE_PREFIX + "nothingselected"));
        }

        //Handle "location 2"
        editor.setActiveSlot(2);
        s = editor.getSelectionStart();
        e = editor.getSelectionEnd();
        start2 = s;
        length2 = e - s + 1;

        wizard.getState().setStart2(start2);
        wizard.getState().setLength2(length2);

        if (start2 != -1) {
            String[] args = new String[3];
            args[0] = Integer.toString(start2);
            args[1] = Integer.toString(length2);
            args[2] = editor.getReadableString(start2, length2);
            location2Status.setText(Registry.kixRuntime.
                    getMessage(PAGE_PREFIX
                                    + "selectedtext", args));

        } else {
            location2Status.setText(Registry.kixRuntime.
                    getString(PAGE_PREFIX + "nothingselected"));
        }

        // Restore location selection state
        editor.setActiveSlot(sel);

        // Update the page status
        wizard.setNavigationEnabled(isComplete());

    }

    /**
     * Callback for location button change
     */
    public void actionPerformed(ActionEvent event) {

        Object source = event.getSource();

        if (source == location1Button) {
            // Switch the editor to location 1
            editor.setActiveSlot(1);
            return;
        }

        if (source == location2Button) {
            // Switch the editor to location 2
            editor.setActiveSlot(2);
        }

    }

    /**
     * Colored rectangular icon that is used as the button icons for
     * the color button pairs
     */
    private class ColorIcon implements Icon {

        private int size;

        private Color color;

        /**
         * Creates the icon of the specified size with the specified background
         * color size in pixels
         */
        ColorIcon(Color aColor, int aSize) {
            size = aSize;
            color = aColor;
        }

        /**
         * Creates the icon of 10x10 dimensions with the specified color
         */

        ColorIcon(Color aColor) {
            // The default icon is a 10-pixel square.
            this(aColor, 10);
        }

        /**
         * Returns the width of the icon
         * 
         * @return the width of the icon
         */
        public int getIconWidth() {
            return size;
        }

        /**
         * Returns the height of the icon
         * 
         * @return the height of the icon
         */
        public int getIconHeight() {
            return size;
        }

        /**
         * Paints the icon
         */
        public void paintIcon(Component c, Graphics g, int x, int y) {
            g.setColor(color);
            g.fillRect(x, y, size, size);
        }
    }

} // end MatchTwoAreasPage
