package branorix.nrt.wizard.storelistwizard;

import java.awt.BorderLayout;
import java.awt.Dimension;

abstract class WizardPage extends _Na90 {
  
  /**
   * Prefix of property labels
   */
  protected static final String PAGE_PREFIX = "storelistwizard.pages.";

  private _Na4 header;

  private Dimension basePreferredSize;

  public WizardPage(_Na4 header) {
    this.header = header;
    setLayout(new BorderLayout());
  }

  public void _606() {
    add("North", header);
  }

  public void _607() {
    remove(header);
  }

  public Dimension getPreferredSize() {
    if (basePreferredSize == null) {
      remove(header);
      basePreferredSize = super.getPreferredSize();
    }
    Dimension headerPrefSize = header.getPreferredSize();
    return new Dimension(Math.max(basePreferredSize.width, headerPrefSize.width),
			 basePreferredSize.height + headerPrefSize.height);
  }
}
