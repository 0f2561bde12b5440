/*
 * Builds a dialog of AWT components for picking a font and, once OK is pressed, creates the Font
 * from the three selections. The constructor fills the family list from the local graphics
 * environment and fills the style and size choices from fixed lists. It preselects the given font,
 * then lays out the family list above a row of choices and a row of buttons. actionPerformed and
 * the window closer both dispose the dialog; for a modal dialog, show returns at that point and
 * the caller reads getSelectedFont.
 */
package branorix.util;

import java.awt.*;
import java.awt.event.*;

/**
 * Modal dialog that lets the user choose a font: family, style and size.
 * getSelectedFont() gives the chosen font, or null when cancelled.
 */
public class FontDialog extends Dialog implements ActionListener
{
    /**
     * The order matters: indexes 0 to 3 match Font.PLAIN, BOLD, ITALIC and BOLD|ITALIC, so the
     * constructor selects by style value and actionPerformed passes the selected index on as the
     * style.
     */
    private static final String[] STYLES = { "Plain", "Bold", "Italic", "Bold Italic" };
    private static final String[] SIZES = { "8", "9", "10", "11", "12", "14", "16", "18", "20", "24" };

    private List families = new List(10);
    private Choice style = new Choice();
    private Choice size = new Choice();
    private Button ok = new Button("OK");
    private Button cancel = new Button("Cancel");
    private Font selectedFont;

    public FontDialog(Frame parent, String title, Font current)
    {
        this(parent, title, true, current);
    }

    public FontDialog(Frame parent, String title, boolean modal, Font current)
    {
        super(parent, title, modal);
        String[] names = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        for (int i = 0; i < names.length; i++)
            families.add(names[i]);
        for (int i = 0; i < STYLES.length; i++)
            style.add(STYLES[i]);
        for (int i = 0; i < SIZES.length; i++)
            size.add(SIZES[i]);
        if (current != null)
        {
            // Families are matched ignoring case through indexOf, so a font whose family is
            // "dialog" selects "Dialog".
            families.select(indexOf(names, current.getFamily()));
            style.select(current.getStyle());
            // Sizes are selected by their text, so a 12-point font selects the item "12".
            size.select(String.valueOf(current.getSize()));
        }
        Panel choices = new Panel(new FlowLayout());
        choices.add(style);
        choices.add(size);
        Panel buttons = new Panel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        Panel south = new Panel(new BorderLayout());
        south.add("North", choices);
        south.add("South", buttons);
        add("Center", families);
        add("South", south);
        ok.addActionListener(this);
        cancel.addActionListener(this);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) { dispose(); }
        });
        pack();
        if (parent != null)
            setLocationRelativeTo(parent);
    }

    private static int indexOf(String[] names, String name)
    {
        for (int i = 0; i < names.length; i++)
            if (names[i].equalsIgnoreCase(name))
                return i;
        return -1;
    }

    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == ok && families.getSelectedItem() != null)
        {
            // Picking "Bold Italic" gives index 3, which is Font.BOLD|Font.ITALIC; the size item
            // is one of SIZES, so parseInt gets a plain number.
            selectedFont = new Font(families.getSelectedItem(), style.getSelectedIndex(),
                    Integer.parseInt(size.getSelectedItem()));
        }
        dispose();
    }

    /**
     * @return the font chosen, or null if the dialog was cancelled.
     */
    public Font getSelectedFont()
    {
        return selectedFont;
    }
}
