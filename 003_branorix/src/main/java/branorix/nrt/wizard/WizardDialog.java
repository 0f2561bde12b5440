/*
 * Modal wizard frame built on a CardLayout. Subclasses add named cards and report the current,
 * next and previous card names, and the dialog wires the Back, Next/Finish and Cancel buttons to
 * move between them. When the next card is named "End", Next turns into Finish, and when the
 * previous card is "Start", Back is disabled. Finish sets a flag that isFinished reads after the
 * dialog closes, while Cancel only hides the dialog. An optional title row has a More/Less toggle
 * that shows or hides an HTML description below the cards, and the dialog is repacked each time.
 */
package branorix.nrt.wizard;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import branorix.nrt.resources.ActionToolbarButton;
import branorix.nrt.resources.NrtAction;

public abstract class WizardDialog extends JDialog {
    public static Font TITLE_FONT = new Font("Dialog", Font.BOLD, 16);

    private NrtAction forwardAction,backwardAction,cancelAction,finishAction;
    protected ActionToolbarButton nextButton;
    private JLabel iconLabel;
    private JPanel cardPanel;
    private CardLayout cardLayout;

    /**
     * Outer 5-pixel margin, then a lowered bevel, then 5 pixels of inner padding around the card
     * area.
     */
    private static final Border PANEL_BORDER = BorderFactory.createCompoundBorder(
        BorderFactory.createEmptyBorder(5,5,5,5),
        BorderFactory.createCompoundBorder(
            BorderFactory.createLoweredBevelBorder(),
            BorderFactory.createEmptyBorder(5,5,5,5)
        )
    );

    /**
     * Set only by FinishAction or setFinished, so it stays false when the user cancels.
     */
    private boolean finished = false;
    private JLabel titleLabel;
    private JEditorPane descriptionPane;
    private Frame ownerFrame;
    private ActionToolbarButton moreLessButton;
    private NrtAction moreAction,lessAction;
    private JPanel extendedPanel;
    private JPanel southPanel;

    public WizardDialog(Component owner,String title) {
        // The dialog is modal and owned by the nearest Frame ancestor of owner, which is null if
        // there is none; frameClass is resolved once and cached.
        super((Frame)SwingUtilities.getAncestorOfClass(
            frameClass != null ? frameClass
                : (frameClass = loadClass("java.awt.Frame")),owner),title,true);

        // Kept separately so setVisible and centerOnOwner can centre the dialog over that same
        // frame.
        ownerFrame = (Frame)SwingUtilities.getAncestorOfClass(
            frameClass != null ? frameClass
                : (frameClass = loadClass("java.awt.Frame")),owner);
        JPanel navPanel = new JPanel();
        navPanel.setBorder(BorderFactory.createEtchedBorder());

        forwardAction = new ForwardAction();
        backwardAction = new BackwardAction();
        cancelAction = new CancelAction();
        finishAction = new FinishAction();
        nextButton = new ActionToolbarButton(forwardAction);
        ActionToolbarButton previousButton = new ActionToolbarButton(backwardAction);
        ActionToolbarButton cancelButton = new ActionToolbarButton(cancelAction);

        // Sets up Next/Finish and Back from the card names, so the abstract card-name methods are
        // already called during construction.
        updateButtons();

        // Cancel sits on the east edge, with Back and Next together in the centre.
        navPanel.setLayout(new BorderLayout());
        JComponent c = new JPanel();
        c.add(cancelButton);
        navPanel.add("East",c);
        c = new JPanel();
        c.add(previousButton);
        c.add(nextButton);
        navPanel.add("Center",c);

        // The left column shows the icon given to setIcon.
        iconLabel = new JLabel();
        getContentPane().add("West",iconLabel);

        cardPanel = new JPanel();
        cardPanel.setBorder(PANEL_BORDER);
        cardLayout = new CardLayout();
        cardPanel.setLayout(cardLayout);

        c = new JPanel();
        c.setLayout(new BorderLayout());

        // southPanel later receives the title row and, when expanded, the extended description.
        southPanel = new JPanel();
        southPanel.setLayout(new BorderLayout());
        c.add("Center",cardPanel);
        c.add("South",southPanel);

        getContentPane().add("Center",c);
        getContentPane().add("South",navPanel);
    }

    protected void setTitleAndDescription(String title,String description) {
        // The first call builds the title row and the collapsible description panel; later calls
        // only replace the two texts.
        if (titleLabel == null) {
            titleLabel = new JLabel();
            titleLabel.setHorizontalAlignment(JLabel.LEFT);
            titleLabel.setVerticalAlignment(JLabel.CENTER);
            titleLabel.setFont(TITLE_FONT);
            extendedPanel = new JPanel();
            extendedPanel.setLayout(new BorderLayout());
            descriptionPane = new JEditorPane();
            descriptionPane.setEditable(false);
            // The description is rendered as HTML, not as plain text.
            descriptionPane.setContentType("text/html");
            extendedPanel.setBorder(new TitledBorder("Extended Description"));
            JComponent c = new JScrollPane(descriptionPane);
            // A width of 10 leaves the width to the layout, and the height keeps about 100 pixels
            // of description visible.
            c.setPreferredSize(new Dimension(10,100));
            extendedPanel.add("Center",c);

            moreAction = new MoreAction();
            lessAction = new LessAction();

            // Starts collapsed: the button offers More, and extendedPanel is not added until
            // MoreAction runs.
            moreLessButton = new ActionToolbarButton(moreAction);

            JPanel topPanel = new JPanel();
            GridBagLayout gbl = new GridBagLayout();
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridwidth = 1; gbc.gridheight = 1;
            // The title takes all spare width (weight 1), while the button keeps its preferred
            // size (weight 0).
            gbc.weightx = 1D;
            gbc.fill = GridBagConstraints.BOTH;
            gbl.setConstraints(titleLabel,gbc);
            topPanel.add(titleLabel);
            gbc.gridwidth = 1; gbc.gridheight = 1;
            gbc.weightx = 0D; gbc.fill = GridBagConstraints.BOTH;
            gbl.setConstraints(moreLessButton,gbc);
            topPanel.add(moreLessButton);
            topPanel.setBorder(new EmptyBorder(5,8,8,5));
            topPanel.setLayout(gbl);
            southPanel.add("North",topPanel);
        }

        titleLabel.setText(title);
        descriptionPane.setText(description);
    }

    protected void setIcon(ImageIcon icon) {
        iconLabel.setIcon(icon);
    }

    /**
     * name is the key later passed to showCard and returned by the card-name methods.
     */
    protected void addCard(Component c,String name) {
        cardPanel.add(name,c);
    }

    /**
     * Back and Cancel stay enabled; this only controls moving forward and finishing.
     */
    public void setNavigationEnabled(boolean b) {
        forwardAction.setEnabled(b);
        finishAction.setEnabled(b);
    }

    private void updateButtons() {
        // Example: when getNextCard returns "End", the same button runs FinishAction instead of
        // ForwardAction.
        if("End".equals(getNextCard()))
            nextButton.replaceAction(finishAction);
        else
            nextButton.replaceAction(forwardAction);
        // Back is disabled only when the previous card is named "Start".
        if("Start".equals(getPreviousCard()))
            backwardAction.setEnabled(false);
        else
            backwardAction.setEnabled(true);
    }

    public boolean isFinished() {
        return finished;
    }

    public void showCard(String name) {
        // onCardChange runs before the card is shown and before updateButtons reads the card names
        // again.
        onCardChange(name);
        cardLayout.show(cardPanel,name);
        updateButtons();
        // Moves the description caret to the start so the pane scrolls back to the top;
        // descriptionPane exists only after setTitleAndDescription has been called.
        descriptionPane.getCaret().setDot(0);
    }

    public abstract String getCurrentCard();
    public abstract String getNextCard();
    public abstract String getPreviousCard();
    public abstract void onCardChange(String name);

    public void setVisible(boolean b) {
        // Packs and centres only when the dialog first becomes visible, so re-showing an already
        // visible dialog keeps its size and place.
        if(b && !isShowing()) {
            pack();
            setLocationRelativeTo(ownerFrame);
            super.setVisible(b);
        } else
            super.setVisible(b);
    }

    public void centerOnOwner() {
        setLocationRelativeTo(ownerFrame);
    }

    public void pack() {
        // A non-resizable dialog is made resizable just for the pack and locked again afterwards.
        if(!isResizable()) {
            setResizable(true);
            super.pack();
            setResizable(false);
        } else
            super.pack();
    }

    private class ForwardAction extends NrtAction {
        ForwardAction() {
            super("wizard","forward");
        }

        public void actionPerformed(ActionEvent e) {
            // Moves to whichever card the subclass names as next.
            showCard(getNextCard());
            updateButtons();
        }
    }

    private class BackwardAction extends NrtAction {
        BackwardAction() {
            super("wizard","backward");
        }

        public void actionPerformed(ActionEvent e) {
            showCard(getPreviousCard());
            updateButtons();
        }
    }

    private class CancelAction extends NrtAction {
        CancelAction() {
            super("wizard","cancel");
        }

        public void actionPerformed(ActionEvent e) {
            // Clears the Next button's action before hiding; finished is not touched, so
            // isFinished stays false unless it was set before.
            nextButton.replaceAction(null);
            setVisible(false);
        }
    }

    private class FinishAction extends NrtAction {
        FinishAction() {
            super("wizard","finish");
        }

        public void actionPerformed(ActionEvent e) {
            nextButton.replaceAction(null);
            // The flag is set before hiding, so code that waits on the modal dialog sees
            // isFinished as true.
            finished = true;
            setVisible(false);
        }
    }

    private class MoreAction extends NrtAction {
        MoreAction() {
            super("wizard","more");
        }

        public void actionPerformed(ActionEvent e) {
            // Adds the description below the title row and swaps the button to Less; pack then
            // grows the dialog to fit.
            southPanel.add("South",extendedPanel);
            moreLessButton.replaceAction(lessAction);
            pack();
        }
    }

    private class LessAction extends NrtAction {
        LessAction() {
            super("wizard","less");
        }

        public void actionPerformed(ActionEvent e) {
            // Removes the description, swaps the button back to More, and shrinks the dialog with
            // pack.
            southPanel.remove(extendedPanel);
            moreLessButton.replaceAction(moreAction);
            pack();
        }
    }

    /**
     * Cached java.awt.Frame class, filled in by the constructor on first use.
     */
    static Class frameClass;

    /**
     * Turns a ClassNotFoundException into a NoClassDefFoundError, so callers need no checked
     * exception handling.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * These static accessors let other classes in this package read and set the private state of a
     * given dialog.
     */
    static void updateButtons(WizardDialog x) {
        x.updateButtons();
    }

    static boolean isFinished(WizardDialog x) {
        return x.finished;
    }

    static void setFinished(WizardDialog x,boolean arg) {
        x.finished = arg;
    }

    static JPanel getSouthPanel(WizardDialog x) {
        return x.southPanel;
    }

    static JPanel getExtendedPanel(WizardDialog x) {
        return x.extendedPanel;
    }

    static ActionToolbarButton getMoreLessButton(WizardDialog x) {
        return x.moreLessButton;
    }

    static NrtAction getLessAction(WizardDialog x) {
        return x.lessAction;
    }

    static NrtAction getMoreAction(WizardDialog x) {
        return x.moreAction;
    }

}
