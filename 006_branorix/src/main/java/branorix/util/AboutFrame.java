/*
 * Builds and immediately shows a window with an optional image in the centre and a strip at the
 * bottom, with the full version on the left and the build date on the right. Everything happens in
 * the constructor: it sets the icon and title, attaches the close handler, lays out the
 * components, packs, centres the frame on the screen, shows it and requests focus. The labels and
 * the strip share one static font and colour pair.
 */
package branorix.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Frame showing information about the application.
 *
 */
public class AboutFrame extends Frame {
   private static final Font labelFont;
   private static final Color textColor;
   private static final Color backColor;

   /**
    * Holds the enclosing frame so that the window-closing event can hide it and then dispose it,
    * releasing its native resources.
    */
   private final class WindowCloser extends WindowAdapter {
      private final AboutFrame frame;
      WindowCloser() {
         frame = AboutFrame.this;
      }

      public void windowClosing(WindowEvent e) {
         frame.setVisible(false);
         frame.dispose();
      }
   }

   static {
      labelFont = new Font("TimesRoman", Font.PLAIN, 12);
      textColor = Color.white;
      backColor = new Color(102, 102, 152);
   }
   
   /**
    * Construct the frame containing information about the application.
    *
    * @param  theImage an image to display in the frame - may be null
    * @param  myIcon an image as icon for the frame
    */
   public AboutFrame(Image theImage, Image myIcon) {
      setIconImage(myIcon);
      String title = "About " + ProductInfo.getName();
      String version = ProductInfo.getVersion();
      setTitle(title);
      addWindowListener(new WindowCloser());

      setLayout(new BorderLayout());
      Label buildLabel = new Label("Build " + ProductInfo.getBuildDate(), Label.RIGHT);
      buildLabel.setFont(labelFont);
      buildLabel.setForeground(textColor);
      buildLabel.setBackground(backColor);
      Label versionLabel = new Label("Full version " + version, Label.LEFT);
      versionLabel.setFont(labelFont);
      versionLabel.setForeground(textColor);
      versionLabel.setBackground(backColor);
      Panel bottom = new Panel();
      bottom.setBackground(backColor);
      bottom.setLayout(new BorderLayout());
      bottom.add("West", versionLabel);
      bottom.add("East", buildLabel);

      // With a null image nothing is added at Center, so the packed size comes from the bottom
      // strip alone.
      if (theImage != null) {
         ImageCanvas imagePanel = new ImageCanvas(theImage);
         add("Center", imagePanel);
      }
      add("South", bottom);
      pack();

      // Center the frame on the screen.
      Toolkit toolKit = Toolkit.getDefaultToolkit();
      Dimension screen = toolKit.getScreenSize();
      Dimension size = getSize();
      // Centring needs the packed size, so it must follow pack(). For example, a 1920x1080 screen
      // and a 400x300 frame give a location of (760, 390).
      int xPost = (screen.width - size.width) / 2;
      int yPost = (screen.height - size.height) / 2;
      setLocation(xPost, yPost);
      pack();
      setVisible(true);
      requestFocus();
   }
}
