/*
 * Prints what introspection reports for the KixEmulator bean. It prints the bean's display name,
 * then one line per property with its short description. Where a property has an editor class, the
 * line also shows that editor's tag choices. Last come the sizes of the bean's 16x16 and 32x32
 * colour icons.
 */
import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import javax.swing.ImageIcon;

import branorix.clientapis.emulator.KixEmulator;

/**
 * Lists what a bean builder shows for the KixEmulator bean: its properties
 * with their descriptions and editors, the editors' choices, and its icons.
 */
public class BeanInfoSample
{
    public static void main(String args[]) throws Exception
    {
        // The Introspector uses a KixEmulatorBeanInfo class if it finds one, and otherwise works
        // the descriptors out by reflection.
        BeanInfo info = Introspector.getBeanInfo(KixEmulator.class);
        System.out.println(info.getBeanDescriptor().getDisplayName());

        PropertyDescriptor[] props = info.getPropertyDescriptors();
        for (int i = 0; i < props.length; i++) {
            String line = props[i].getName() + " - " + props[i].getShortDescription();
            Class editorClass = props[i].getPropertyEditorClass();
            if (editorClass != null) {
                // newInstance needs a public no-argument constructor, and each property gets a
                // fresh editor.
                PropertyEditor editor = (PropertyEditor)editorClass.newInstance();
                String[] tags = editor.getTags();
                line += " [" + editorClass.getName() + ": " + String.join(", ", tags) + "]";
            }
            System.out.println(line);
        }

        int[] kinds = { BeanInfo.ICON_COLOR_16x16, BeanInfo.ICON_COLOR_32x32 };
        for (int i = 0; i < kinds.length; i++) {
            ImageIcon icon = new ImageIcon(info.getIcon(kinds[i]));
            // The number printed after "icon" is the value of the kind constant, not a size.
            System.out.println("icon " + kinds[i] + ": " + icon.getIconWidth() + "x" + icon.getIconHeight());
        }
    }
}
