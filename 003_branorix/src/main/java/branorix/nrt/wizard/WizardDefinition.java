/*
 * Describes an available wizard by its class, display name, description and icon.
 */
package branorix.nrt.wizard;

import javax.swing.ImageIcon;

public interface WizardDefinition {
    public Class getWizardClass();
    public String getName();
    public String getDescription();
    public ImageIcon getIcon();
}
