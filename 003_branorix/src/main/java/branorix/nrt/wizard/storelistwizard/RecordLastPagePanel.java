package branorix.nrt.wizard.storelistwizard;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import branorix.nrt.glue.Registry;

/**
 * Used by a wizard page to determine whether the final page of a list will be included
 * in the text capture.
 */
class RecordLastPagePanel extends JPanel {

    private JCheckBox checkBox;
    private String keyPrefix;

    /**
     * Keys are built as parentPrefix + "recordlastpagepanel." + key. For example,
     * "storelistwizard.pages." gives "storelistwizard.pages.recordlastpagepanel.checkboxlabel".
     * The box starts checked.
     */
    public RecordLastPagePanel( String parentPrefix ) {
        // the keys prefix
        keyPrefix = new StringBuffer( parentPrefix ).
                append( "recordlastpagepanel" ).append( "." ).toString();
        // show the label for the checkbox
        checkBox = new JCheckBox( Registry.kixRuntime.getString(
                new StringBuffer( keyPrefix ).append( "checkboxlabel" ).toString() ),
                true );
        checkBox.setHorizontalAlignment( SwingConstants.CENTER );
        // add it to the panel
        add( checkBox );
    }

    public void setChecked( boolean set ) {
        checkBox.setSelected( set );
    }

    public boolean isChecked() {
        return checkBox.isSelected();
    }

    /**
     * Disabling the box does not clear it, so isChecked still returns the last value.
     */
    public void setCheckEnabled( boolean set ) {
        checkBox.setEnabled( set );
    }

    public boolean isCheckEnabled() {
        return checkBox.isEnabled();
    }
}
