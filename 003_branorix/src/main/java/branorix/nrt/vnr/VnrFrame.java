/*
 * Internal editor window that wraps the recording editor with a menu bar and a toolbar, and keeps
 * their enabled and selected states in step with the editor. attachEditor builds the whole
 * interface. It reads wizard names from the wizard manager, so setWizardManager must be called
 * first. Clicks arrive in actionPerformed, which turns them into editor calls. The editor's
 * property events ("font", "recording", "selection", "keyboardLockState") come back through
 * propertyChange, which enables or disables the actions and menus. The store, assert and
 * type-variable actions forward to Registry.cursor, and the wizard actions run a wizard and record
 * its invocation on the editor's recorder.
 */
package branorix.nrt.vnr;

import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import branorix.nrt.glue.Registry;
import branorix.nrt.navstore.NavStoreEntryWizardInvoked;
import branorix.nrt.resources.NavToolbarToggleButton;
import branorix.nrt.resources.NrtAction;
import branorix.nrt.wizard.NrtWizardInterface;
import branorix.nrt.wizardmanager.WizardManager;
import branorix.util.ContainerEnabler;

/**
 * The VnR editor frame itself.
 */
public class VnrFrame extends JInternalFrame implements ActionListener, 
                                                        PropertyChangeListener
{
    //----------------------------------------------------------------------
    //---------------------- Constants -------------------------------------
    //----------------------------------------------------------------------

    /** Place to look for resources */
    private static final String RESOURCE_PATH = "/branorix/nrt/vnr/";

    /**
     * Anchor class used to resolve the icon resources below against RESOURCE_PATH.
     */
    private static final Class toolkitClass = 
        VnrFrame.class;

    /**
     * Icons are loaded once, when the class is initialised, and shared by every frame.
     */
    private static final ImageIcon tapeIcon = new ImageIcon(
        toolkitClass.getResource(RESOURCE_PATH + "tape1.gif"));

    private static final ImageIcon flowIcon = new ImageIcon(
        toolkitClass.getResource(RESOURCE_PATH + "flow.gif"));
    
    private static final ImageIcon blockIcon = new ImageIcon(
        toolkitClass.getResource(RESOURCE_PATH + "block.gif"));
    
    private static final ImageIcon storeHighlightedAreaIcon = 
        new ImageIcon(
            toolkitClass.getResource(RESOURCE_PATH + "storeHighlightedArea.gif"));

    private static final ImageIcon assertGifIcon = 
        new ImageIcon(
            toolkitClass.getResource(RESOURCE_PATH+ "assert.gif"));
    
    private static final ImageIcon typeVariableIcon = 
        new ImageIcon(
            toolkitClass.getResource(RESOURCE_PATH+ "typeVariable.gif"));
    //----------------------------------------------------------------------
    //---------------------- Instance Vars ---------------------------------
    //----------------------------------------------------------------------
    private VnrEmulatorSupport editor;

    /** We keep our own references to these because we manage their state */
    private JMenuItem startRecItem;
    private JMenuItem stopRecItem;
    private JMenuItem keysHelpItem;
    private JRadioButtonMenuItem flowModeItem;
    private JRadioButtonMenuItem blockModeItem;
    private JToolBar toolBar;
    private JToggleButton recToggle;
    private JToggleButton blockToggle;
    private JToggleButton flowToggle;
    /**
     * Must be set before attachEditor, which asks it for the wizard names, titles and icons.
     */
    private WizardManager wizardManager;
    private JMenu actionsMenu;
    private JMenu selectionMenu;

    private NrtAction storeAction;
    private NrtAction assertAction;
    private NrtAction typeVarAction;
    
    /**
     * One action per wizard name, in the order the manager returns them. Each is enabled and
     * disabled together with typeVarAction.
     */
    private NrtAction[] namedAreaActions;
    
    //----------------------------------------------------------------------
    //---------------------- Public Methods --------------------------------
    //----------------------------------------------------------------------
    public VnrFrame()
    {
        // The title comes from the runtime string resources. The component name matches
        // getModuleName().
        super(Registry.kixRuntime.getString("vnr.title"));
        setName("vnr");
    }

    public void setWizardManager(WizardManager manager)
    {
        wizardManager = manager;
    }

    /**
     * Builds the menus, toolbar and actions and lays out the editor. On a second call, the
     * property listener is moved from the previous editor to the new one before the rest is
     * rebuilt.
     */
    public void attachEditor(VnrEmulatorSupport ed)
    {
        if (editor != null)
        {
            editor.removePropertyChangeListener(this);
        }
        
        editor = ed;
        editor.addPropertyChangeListener(this);
        
        storeAction = new StoreHighlightAction();
        assertAction = new AssertAction();
        typeVarAction = new TypeVarAction();
        // All recording actions start disabled. propertyChange enables them once the editor
        // reports that recording has started.
        storeAction.setEnabled(false);
        assertAction.setEnabled(false);
        typeVarAction.setEnabled(false);

        // A wizard manager with no wizards gives an empty array, so no wizard menu items or
        // toolbar buttons are made.
        String[] wizardNames = wizardManager.getWizardNames();
        namedAreaActions = new NrtAction[wizardNames.length];
        for (int i = 0; i < wizardNames.length; i++)
        {
            namedAreaActions[i] = new NamedWizardAction(wizardNames[i]);
            namedAreaActions[i].setEnabled(false);
        }
        
        // Make the menu
        JMenuBar menuBar = new JMenuBar();
        setJMenuBar(menuBar);

        JMenu recordingMenu = Registry.kixRuntime.createMenu("vnr.recording");
        menuBar.add(recordingMenu);

        startRecItem = new JMenuItem(Registry.kixRuntime.getString("actions.vnr.startrec.name"));
        startRecItem.setActionCommand("startR");
        recordingMenu.add(startRecItem);
        startRecItem.addActionListener(this);

        stopRecItem = new JMenuItem(Registry.kixRuntime.getString("actions.vnr.stoprec.name"));
        
        actionsMenu = Registry.kixRuntime.createMenu("vnr.actions");
        stopRecItem.setActionCommand("stopR");
        recordingMenu.add(stopRecItem);
        stopRecItem.addActionListener(this);

        // Grouping makes Start and Stop mutually exclusive, with Start selected at first. Their
        // enabled states are swapped later in propertyChange.
        ButtonGroup bg = new ButtonGroup();
        bg.add(startRecItem);
        bg.add(stopRecItem);
        bg.setSelected(startRecItem.getModel(),true);

        // Make the actions menu

        actionsMenu = Registry.kixRuntime.createMenu("vnr.actions");
        menuBar.add(actionsMenu);

        // JMenu.add(Action) builds the item from the action. Because the same action object also
        // backs the toolbar button, a single setEnabled call changes both.
        JMenuItem menuItem = actionsMenu.add(storeAction);
        storeAction.applyTo(menuItem);

        JMenuItem typeVarItem = actionsMenu.add(typeVarAction);
        typeVarAction.applyTo(typeVarItem);
        
        JMenuItem assertItem = actionsMenu.add(assertAction);
        assertAction.applyTo(assertItem);

        for(int i = 0; i < namedAreaActions.length; i++)
        {
            JMenuItem namedItem = actionsMenu.add(namedAreaActions[i]);
            namedAreaActions[i].applyTo(namedItem);
        }
        
        // Selection Menu
        selectionMenu = Registry.kixRuntime.createMenu("vnr.selection");
        menuBar.add(selectionMenu);

        blockModeItem = new JRadioButtonMenuItem(Registry.kixRuntime.getString("actions.vnr.blocksel.name"),
                                                 blockIcon);
        blockModeItem.setActionCommand("blockMode");

        flowModeItem = new JRadioButtonMenuItem(Registry.kixRuntime.getString("actions.vnr.flowsel.name"),
                                                flowIcon);
        flowModeItem.setActionCommand("flowMode");

        selectionMenu.add(blockModeItem);
        selectionMenu.add(flowModeItem);

        // Flow is selected at first in the menu, matching flowToggle, which is selected below.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(blockModeItem);
        buttonGroup.add(flowModeItem);
        buttonGroup.setSelected(flowModeItem.getModel(),true);

        blockModeItem.addActionListener(this);
        flowModeItem.addActionListener(this);

        // Settings Menu
        JMenu settingsMenu = Registry.kixRuntime.createMenu("vnr.settings");
        
        // The font action is supplied by the editor, and the Settings menu item is built from it.
        NrtAction action = editor.getFontAction();
        action.applyTo(settingsMenu.add(action));

        menuBar.add(settingsMenu);

        // Help menu

        JMenu helpMenu = Registry.kixRuntime.createMenu("vnr.help");

        keysHelpItem = new JMenuItem(Registry.kixRuntime.getString("vnr.keyshelp.name"));
        keysHelpItem.setToolTipText(Registry.kixRuntime.getString("vnr.keyshelp.desc"));
        keysHelpItem.setActionCommand("keysHelp");
        keysHelpItem.addActionListener(this);

        helpMenu.add(keysHelpItem);

        menuBar.add(helpMenu);

        // Set up dimensions of the frame.
        setResizable(true);
        setIconifiable(true);
        
        //Place the editor.
        getContentPane().add("Center", editor);

        // We make an internal tool bar here.
        toolBar = new JToolBar();
        toolBar.setFloatable(false);
        // The toggle starts with the start-recording label and tooltip. propertyChange swaps the
        // tooltip when recording turns on or off.
        recToggle = new NavToolbarToggleButton(Registry.kixRuntime.getString("actions.vnr.startrec.name"),
                           Registry.kixRuntime.getString("actions.vnr.startrec.desc"),
                           tapeIcon);
        recToggle.addActionListener(this);
        // This command is separate from "startR" and "stopR" because the toggle's own selected
        // state decides the direction.
        recToggle.setActionCommand("toolbarRecButton");
        
        toolBar.add(recToggle);

        toolBar.addSeparator();
        
        JButton tmp = toolBar.add(storeAction);
        storeAction.applyTo(tmp);

        tmp = toolBar.add(typeVarAction);
        typeVarAction.applyTo(tmp);
        
        tmp = toolBar.add(assertAction);
        assertAction.applyTo(tmp);

        toolBar.addSeparator();
        
        // The trailing separator is added only when at least one wizard button exists, so two
        // separators never sit next to each other.
        if (namedAreaActions.length > 0)
        {
            for(int i = 0; i < namedAreaActions.length; i++)
            {
                tmp = toolBar.add(namedAreaActions[i]);
                namedAreaActions[i].applyTo(tmp);
            }
            
            toolBar.addSeparator();
        }
        
        flowToggle = new NavToolbarToggleButton(Registry.kixRuntime.getString("actions.vnr.flowsel.name"),
                            Registry.kixRuntime.getString("actions.vnr.flowsel.desc"),
                            flowIcon);
        flowToggle.addActionListener(this);
        // The toggle shares the "flowMode" command with the menu item, so actionPerformed handles
        // both in one branch. The same applies to "blockMode" below.
        flowToggle.setActionCommand("flowMode");
        flowToggle.setSelected(true);
        
        blockToggle = new NavToolbarToggleButton(Registry.kixRuntime.getString("actions.vnr.blocksel.name"),
                             Registry.kixRuntime.getString("actions.vnr.blocksel.desc"),
                             blockIcon);
        blockToggle.addActionListener(this);
        blockToggle.setActionCommand("blockMode");
        blockToggle.setSelected(false);

        // Selection mode buttons stay disabled until recording starts.
        blockToggle.setEnabled(false);
        flowToggle.setEnabled(false);
        
        // Mode 0 is used while not recording. propertyChange switches to 1 (flow) or 2 (block)
        // when recording starts.
        editor.setSelectMode(0);

        // A separate group from the menu radio items. actionPerformed sets both groups explicitly
        // to keep them matching.
        bg = new ButtonGroup();
        bg.add(blockToggle);
        bg.add(flowToggle);
        toolBar.add(blockToggle);
        toolBar.add(flowToggle);
        
        
        getContentPane().add("North", toolBar);

        // The initial states assume that the editor is not recording.
        startRecItem.setEnabled(true);
        stopRecItem.setEnabled(false);

        // Disables every item inside the menus until recording starts.
        ContainerEnabler.setEnabled(actionsMenu,false);
        ContainerEnabler.setEnabled(selectionMenu,false);
        
        // The saved font is stored under the module name "vnr". A null result leaves the editor's
        // own font in place.
        Font f = Registry.properties.getFont(getModuleName());
        if (f != null)
        {
            // We set the default font for this module, or user setting
            editor.setFont(f);
        }

        // The frame is sized to the editor's preferred size. propertyChange calls pack when the
        // font changes.
        setSize(editor.getPreferredSize());
        setVisible(true);
    }
    
    //----------------------------------------------------------------------
    //---------------------- Overrides and Handlers --------------------
    //----------------------------------------------------------------------

    /**
     * Handles events coming from the menus and the internal tool bar.
     * @param event The event that just got fired
     */
    public void actionPerformed(ActionEvent event)
    {
        // Dispatches on the action command strings set in attachEditor. An unknown command does
        // nothing.
        String command = event.getActionCommand();

        if (command.equals("toolbarRecButton"))
        {
            // Swing updates the toggle's selected state before firing, so isSelected already holds
            // the state the user asked for. This branch only calls the editor; the other buttons
            // change in propertyChange when the "recording" event arrives.
            if (recToggle.isSelected())
            {
                editor.setRecording(true);
            }
            else
            {
                editor.setRecording(false);
            }
        }
        else if (command.equals("startR"))
        {
            editor.setRecording(true);
        }
        else if (command.equals("stopR"))
        {
            editor.setRecording(false);
        }
        else if (command.equals("blockMode"))
        {
            // Mode 2 means block selection. The command can come from either the menu or the
            // toolbar, so both the menu items and the toggles are set directly rather than relying
            // on either ButtonGroup.
            editor.setSelectMode(2);

            // Make sure the state of both the toolbar and the menu get
            // set consistently.
            flowModeItem.setSelected(false);
            flowToggle.setSelected(false);
            blockModeItem.setSelected(true);
            blockToggle.setSelected(true);
        }
        else if (command.equals("flowMode"))
        {
            // Mode 1 means flow selection, and the widgets are mirrored the same way as in the
            // block branch.
            editor.setSelectMode(1);
            flowModeItem.setSelected(true);
            flowToggle.setSelected(true);
            blockModeItem.setSelected(false);
            blockToggle.setSelected(false);
        }
        else if (command.equals("keysHelp"))
        {
            // Finds the enclosing JFrame to parent the help dialog. The JFrame class is loaded
            // once and cached in frameClass.
            Container theParent = 
                SwingUtilities.getAncestorOfClass(
                                                  (frameClass == null ? 
                                                   (frameClass =
                                                    loadClass("javax.swing.JFrame")) : 
                                                   frameClass), 
                                                                this);
            HelpKeysDialog dialog = new HelpKeysDialog( (JFrame) theParent);
            dialog.setVisible(true);
        }
    }

    /**
     * Handle all property changes fired by editor. Since we must manage
     * the state of some GUI elements in the frame, this state is 
     * driven by property changes. 
     * 
     * @param event The event that caused the notification to be fired.
     */
    public void propertyChange(PropertyChangeEvent event)
    {
        // Handle incoming font change 
        if (event.getPropertyName().equalsIgnoreCase("font"))
        {
            // Saves the new font under the module name so that the next attachEditor restores it,
            // then repacks so the frame fits the new text size.
            Registry.properties.putFont(getModuleName(),(Font) event.getNewValue());
            pack();
        }

        // Handle incoming recording change
        else if (event.getPropertyName().equalsIgnoreCase("recording"))
        {
            // The "recording" event carries a Boolean. Everything below follows it: true enables
            // the recording controls, and false disables them.
            boolean value = ((Boolean) event.getNewValue()).booleanValue();
            recToggle.setSelected(value);

            if (value)
            {
                recToggle.setToolTipText(Registry.kixRuntime.getString("actions.vnr.stoprec.desc"));
            }
            else
            {
                recToggle.setToolTipText(Registry.kixRuntime.getString("actions.vnr.startrec.desc"));
            }
            
            // Start is enabled only while stopped, and Stop only while recording.
            startRecItem.setEnabled(!value);
            stopRecItem.setEnabled(value);
            ContainerEnabler.setEnabled(actionsMenu,value);
            ContainerEnabler.setEnabled(selectionMenu,value);

            // Enable/disable radio buttons
            blockToggle.setEnabled(value);
            flowToggle.setEnabled(value);

            // When recording starts, the editor's mode is taken from the toolbar toggle: block
            // gives 2 and anything else gives 1. When it stops, the mode returns to 0.
            if (value)
            {
                if (blockToggle.isSelected())
                {
                    editor.setSelectMode(2);
                }
                else
                {
                    editor.setSelectMode(1);
                }
            }
            else
            {
                editor.setSelectMode(0);
            }
            
            // The type-variable and wizard actions change here only while the keyboard is
            // unlocked. While it is locked, they wait for a "keyboardLockState" event.
            if (!editor.isKeyboardLocked())
            {
                typeVarAction.setEnabled(value);
                for (int i = 0; i < namedAreaActions.length; i++)
                {
                    namedAreaActions[i].setEnabled(value);
                }
            }
            // Store and assert follow the recording state only when something is highlighted.
            if (editor.hasSelection())
            {
                setStoreEnabled(value);
            }
            
        }

        // Handle new selection
        else if (event.getPropertyName().equalsIgnoreCase("selection"))
        {
            // Enable the store button only when I really have
            // something highlighted, otherwise disable it.
            if (editor.isRecording())
            {
                // The new value says whether a selection now exists. The event is ignored while
                // not recording, so store stays as it was.
                setStoreEnabled(((Boolean) event.getNewValue()).booleanValue());
            }
        }

        // Handle incoming keyboard lock state changes
        else if (event.getPropertyName().equalsIgnoreCase("keyboardLockState"))
        {
            if (editor.isRecording())
            {
                // We're recording, and the keyboard state changed.
                boolean newState = !editor.isKeyboardLocked();
                typeVarAction.setEnabled(newState);
                for (int i = 0; i < namedAreaActions.length; i++)
                {
                    namedAreaActions[i].setEnabled(newState);
                }
            }
        }
    }

    //----------------------------------------------------------------------
    //---------------------- Protected & Private Methods -------------------
    //----------------------------------------------------------------------

    /** 
     * Enables or disables the store action, and the assert action when
     * the editor allows it.
     *
     * @param value Whether to enable/disable the "store region" options.
     */
    private void setStoreEnabled(boolean value)
    {
        storeAction.setEnabled(value);
        // Assert follows value only while the editor is connected. Otherwise it keeps its previous
        // state, while store still changes.
        if (editor.isConnected())
        {
            assertAction.setEnabled(value);
        }
    }

    /**
     * Runs a wizard with the editor disabled and recording off. When the wizard returns a result,
     * its invocation is recorded as a single entry. The previous recording state is restored
     * afterwards.
     */
    private void runWizard(String name)
    {
        boolean restoreState = editor.isRecording();
        editor.setEnabled(false);
        editor.setRecording(false);
        
        NrtWizardInterface iface = wizardManager.createWizard(this,name);
        if (iface != null)
        {
            // The entry goes straight onto the recorder, which still works while interactive
            // recording is off. A null wizard records nothing.
            editor.getRecorder().addEntry(new NavStoreEntryWizardInvoked(iface));
        }
        // Restores recording before re-enabling the editor. The "recording" event this fires
        // refreshes the frame's controls.
        editor.setRecording(restoreState);
        editor.setEnabled(true);
    }
    
    /**
     * Wizard action whose name is used both as the action key and for the manager's title and icon
     * lookups.
     */
    private class NamedWizardAction extends NrtAction
    {
        private String wizardName;
        public NamedWizardAction(String name)
        {
            wizardName = name;
            // The name is kept in wizardName so that actionPerformed can pass it to runWizard.
            initAction(name,wizardManager.getWizardTitle(name),
                          wizardManager.getWizardIcon(name));
        }

        public void actionPerformed(ActionEvent ae)
        {
            runWizard(wizardName);
        }
    }
    
    /**
     * The store, assert and type-variable actions each call the matching method on
     * Registry.cursor, which the VnR manager sets to itself when it is constructed.
     */
    private class StoreHighlightAction extends NrtAction
    {
        public StoreHighlightAction()
        {
            // The module name and base name "storeha" are passed to NrtAction together with the
            // icon. The other two actions below follow the same pattern.
            super(VnrFrame.getModuleName(), /* Module Name */
                  "storeha", /* Base Name */
                  VnrFrame.getStoreHighlightIcon() /* Icon */
                  );
        }
        
        public void actionPerformed(ActionEvent event)
        {
            Registry.cursor.storeSelection();
        }
    }

    private class AssertAction extends NrtAction
    {
        public AssertAction()
        {
            super(VnrFrame.getModuleName(), /* Module Name */
                  "assert", /* Base Name */
                  VnrFrame.getAssertIcon() /* Icon */
                  );
        }
        
        public void actionPerformed(ActionEvent event)
        {
            Registry.cursor.assertSelection();
        }
    }
    
    private class TypeVarAction extends NrtAction
    {
        public TypeVarAction()
        {
            super(VnrFrame.getModuleName(), /* Module Name */
                  "typevar", /* Base Name */
                  VnrFrame.getTypeVarIcon() /* Icon */
                  );
        }
        
        public void actionPerformed(ActionEvent event)
        {
            Registry.cursor.typeVariable();
        }
    }
    
    //----------------------------------------------------------------------
    //---------------------- Static Methods --------------------------------
    //----------------------------------------------------------------------
    static ImageIcon getStoreHighlightIcon()
    {
        return storeHighlightedAreaIcon;
    }

    static ImageIcon getAssertIcon()
    {
        return assertGifIcon;
    }

    static ImageIcon getTypeVarIcon()
    {
        return typeVariableIcon;
    }
    /**
     * Turns ClassNotFoundException into an Error, so callers do not need to catch a checked
     * exception.
     */
    static Class loadClass(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch (ClassNotFoundException ex)
        {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
        
    /**
     * Shared key for the saved font and for the actions' resource lookups.
     */
    static String getModuleName()
    {
        return "vnr";
    }

    // Cached JFrame class, loaded on first use by loadClass.
    static Class frameClass;
}
