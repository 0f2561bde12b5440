/*
 * Builds a splash panel that shows the splash image from the class path in the centre, if the
 * image is found, with a strip along the bottom. The strip shows the full version on the left and
 * the build date on the right, in white on a blue-grey background. Both texts come from
 * ProductInfo and are built once, when the class loads. The class object used to find the image is
 * looked up once through classForName and then kept in the static classCache.
 */
package branorix.nrt.workspace;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import branorix.util.ProductInfo;

public class SplashPanel
    extends JPanel
{
    private static final Font LABEL_FONT = new Font("TimesRoman", Font.PLAIN, 12);
    private static final Color LABEL_COLOR = Color.white;
    private static final Color BACKGROUND_COLOR = new Color(102, 102, 152);
    /**
     * Built once per class load, so a change in ProductInfo afterwards is not reflected in new
     * panels.
     */
    private static final String BUILD_TEXT = new StringBuffer("Build ").append(ProductInfo.getBuildDate()).toString();
    private static final String FULL_VERSION_TEXT = new StringBuffer("Full version ").append(ProductInfo.getVersion()).toString();
    private static final Border LABEL_BORDER = new EmptyBorder(5,5,5,5);

    public SplashPanel(boolean drawBorder)
    {
        // turn off incremental drawing of images
        System.getProperties().put("awt.image.incrementaldraw", "NO");

        // the splash image is looked up on the class path of this class
        URL url = (classCache != null ? classCache : (classCache = classForName("branorix.nrt.workspace.SplashPanel"))).getResource("/branorix/images/Splash.jpg");

        // The panel paints no background of its own, so only the image, the border and the bottom
        // strip are drawn.
        setOpaque(false);

        // The border is a raised bevel, a 3-pixel gap, then a lowered bevel inside it.
        if (drawBorder)
            setBorder(new CompoundBorder(new BevelBorder(BevelBorder.RAISED), new CompoundBorder(new EmptyBorder(3,3,3,3), new BevelBorder(BevelBorder.LOWERED))));

        JLabel buildLabel = new JLabel(BUILD_TEXT);

        buildLabel.setFont(LABEL_FONT);
        buildLabel.setForeground(LABEL_COLOR);
        buildLabel.setOpaque(true);
        buildLabel.setBackground(BACKGROUND_COLOR);
        buildLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        buildLabel.setBorder(LABEL_BORDER);

        JLabel fullVersionLabel = new JLabel(FULL_VERSION_TEXT);

        fullVersionLabel.setFont(LABEL_FONT);
        fullVersionLabel.setForeground(LABEL_COLOR);
        fullVersionLabel.setOpaque(true);
        fullVersionLabel.setBackground(BACKGROUND_COLOR);
        fullVersionLabel.setHorizontalAlignment(SwingConstants.LEFT);
        fullVersionLabel.setBorder(LABEL_BORDER);

        JPanel bottomLabelPanel = new JPanel();

        bottomLabelPanel.setLayout(new BorderLayout());
        bottomLabelPanel.add(BorderLayout.WEST, fullVersionLabel);
        bottomLabelPanel.add(BorderLayout.EAST, buildLabel);
        bottomLabelPanel.setBackground(BACKGROUND_COLOR);

        setLayout(new BorderLayout());

        // With no image the centre stays empty and only the bottom strip is laid out.
        if (url != null)
            add(BorderLayout.CENTER, new JLabel(new ImageIcon(url)));

        add(BorderLayout.SOUTH, bottomLabelPanel);
    }

    /**
     * Converts the checked ClassNotFoundException into the unchecked NoClassDefFoundError, so
     * callers need no try/catch.
     */
    static Class classForName(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Null until the first panel is built, then reused by every later construction.
     */
    static Class classCache;
}
