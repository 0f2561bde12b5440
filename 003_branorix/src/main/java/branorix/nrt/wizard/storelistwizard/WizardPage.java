/*
 * Base for pages that share the single SelectionHeader. Each page adds the header to its north
 * region on enter and removes it on exit, since a component has only one parent.
 */
package branorix.nrt.wizard.storelistwizard;

import java.awt.BorderLayout;
import java.awt.Dimension;

abstract class WizardPage extends StoreListPanel {
  
  /**
   * Prefix of property labels
   */
  protected static final String PAGE_PREFIX = "storelistwizard.pages.";

  private SelectionHeader header;

  private Dimension basePreferredSize;

  public WizardPage(SelectionHeader header) {
    this.header = header;
    setLayout(new BorderLayout());
  }

  public void onEnter() {
    add("North", header);
  }

  public void onExit() {
    remove(header);
  }

  /**
   * Example: a 400x300 body and a 500x100 header give 500x400.
   */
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
