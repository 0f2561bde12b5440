/*
 * A JLabel subclass that declares no members of its own.
 */
package branorix.nrt.namespacegui;

import javax.swing.JLabel;

public class NameSpaceLabel extends JLabel {
}
