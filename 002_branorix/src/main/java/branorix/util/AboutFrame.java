/*
 * Builds and at once shows a window whose title is "About " followed by _Pt50._696(). The window
 * holds an optional _Pt51 made from the given image in the centre and a bottom strip with a
 * version label and a build label. The constructor does all the work: it lays out the parts, packs
 * the frame, centres it on the screen and makes it visible, and closing the window hides and
 * disposes it.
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

public class AboutFrame extends Frame
{
    private static final Font LABEL_FONT = new Font(
        "TimesRoman", Font.PLAIN, 12
    );
    private static final Color TEXT_COLOR = Color.white;
    private static final Color BACKGROUND_COLOR = new Color(102, 102, 152);
    /**
     * Hides and disposes the frame when the user closes the window; a plain AWT Frame does nothing
     * on its close box without such a listener.
     */
    private final class WindowCloser extends WindowAdapter
    {
        public void windowClosing(WindowEvent event)
        {
            setVisible(false);
            dispose();
        }
    }

    public AboutFrame(Image centerImage, Image iconImage)
    {
        setIconImage(iconImage);
        String title = new StringBuffer("About ").append(_Pt50._696()).toString();
        String version = _Pt50._692();
        setTitle(title);
        addWindowListener(new WindowCloser());
        setLayout(new BorderLayout());
        Label buildLabel = new Label(
            new StringBuffer("Build ").append(_Pt50._690()).toString(),
            Label.RIGHT
        );
        buildLabel.setFont(LABEL_FONT);
        buildLabel.setForeground(TEXT_COLOR);
        buildLabel.setBackground(BACKGROUND_COLOR);
        Label versionLabel = new Label(
            new StringBuffer("Full version ").append(version).toString(),
            Label.LEFT
        );
        versionLabel.setFont(LABEL_FONT);
        versionLabel.setForeground(TEXT_COLOR);
        versionLabel.setBackground(BACKGROUND_COLOR);
        Panel panel = new Panel();
        panel.setBackground(BACKGROUND_COLOR);
        panel.setLayout(new BorderLayout());
        panel.add("West", versionLabel);
        panel.add("East", buildLabel);
        // The centre area is filled only when an image is given; with null the frame shows just
        // the label strip.
        if (centerImage != null)
        {
            add("Center", new _Pt51(centerImage));
        }
        add("South", panel);
        pack();

        // Centres the frame using the size from the first pack; a 1024x768 screen and a 300x200
        // frame put the top-left corner at (362, 284).
        Toolkit kit = Toolkit.getDefaultToolkit();
        Dimension savedScreenSize = kit.getScreenSize();
        Dimension savedFrameSize = getSize();
        setLocation(
            (savedScreenSize.width - savedFrameSize.width) / 2,
            (savedScreenSize.height - savedFrameSize.height) / 2
        );
        pack();
        setVisible(true);
        requestFocus();
    }
}
