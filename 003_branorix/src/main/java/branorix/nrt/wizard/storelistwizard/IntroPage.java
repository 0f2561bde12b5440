/*
 * Builds the wizard's first page, which shows HTML intro text from the runtime string resources in
 * a read-only scroll pane, with a logo to its left. It is always complete, and it does nothing on
 * enter or exit.
 */
package branorix.nrt.wizard.storelistwizard;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import branorix.nrt.glue.Registry;

/**
 * The introductory page of the wizard.
 */

class IntroPage extends StoreListPanel {
  private static final String RESOURCE_PATH =
    "/branorix/nrt/wizard/storelistwizard/";

  /**
   * classCache is still null when this initializer runs, so the class is looked up once and stored
   * there. The later declaration of classCache has no initializer, so it keeps that value. The
   * Class is used only to locate the logo resource.
   */
  private static final Class pageClass =
    (IntroPage.classCache != null? IntroPage.classCache
     : (IntroPage.classCache = classForName("branorix.nrt.wizard.storelistwizard.IntroPage")));

  private static final ImageIcon logo =
    new ImageIcon(pageClass.getResource(RESOURCE_PATH + "slwlogo.gif"));

  private static final String PAGE_NAME = "intro";
  private static final String PAGE_PREFIX =
    "storelistwizard.pages." + PAGE_NAME + ".";

  public IntroPage() {
    setLayout(new BorderLayout(5, 0));
    // the intro text is HTML
    String text = Registry.kixRuntime.getString(PAGE_PREFIX + "introtext");
    JEditorPane textArea = new JEditorPane("text/html", text);

    textArea.setOpaque(false);
    textArea.setEditable(false);
    JScrollPane scroller = new JScrollPane(textArea);
    // A 1x1 preferred size keeps long intro text from widening the dialog; the pane just fills
    // whatever space the center region gets.
    scroller.setPreferredSize(new Dimension(1,1));
    add("Center", scroller);
    JLabel logoLabel = new JLabel();
    logoLabel.setIcon(logo);
    add("West", logoLabel);
  }

  public boolean isComplete() {
    return true;
  }

  public String getName() {
    return PAGE_NAME;
  }

  public void onEnter() {
  }

  public void onExit() {
  }

  /**
   * ClassNotFoundException is turned into an Error because a checked exception cannot escape a
   * static field initializer.
   */
  static Class classForName(String s) {
    try {
      return Class.forName(s);
    } catch( ClassNotFoundException cnfe ) {
      throw new NoClassDefFoundError( cnfe.getMessage() );
    }
  }

  private static Class classCache;
}
