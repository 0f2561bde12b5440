package branorix.nrt.vnr;

import java.awt.Container;
import java.awt.Font;
import java.awt.Toolkit;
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

import branorix.nrt.glue._Na159;
import branorix.nrt.navstore._Na85;
import branorix.nrt.resources._Na144;
import branorix.nrt.resources._Na207;
import branorix.nrt.wizard.NrtWizardInterface;
import branorix.nrt.wizardmanager._Na64;
import branorix.util._Na13;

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

    private static final Class toolkitClass = 
        Toolkit.getDefaultToolkit().getClass();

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
    private _Na168 editor;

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
    private _Na64 wizardManager;
    private JMenu actionsMenu;
    private JMenu selectionMenu;

    private _Na207 storeAction;
    private _Na207 assertAction;
    private _Na207 typeVarAction;
    
    private _Na207[] namedAreaActions;
    
    //----------------------------------------------------------------------
    //---------------------- Public Methods --------------------------------
    //----------------------------------------------------------------------
    public VnrFrame()
    {
        super(_Na159._1093._768("vnr.title"));
        setName("vnr");
    }

    public void setWizardManager(_Na64 manager)
    {
        wizardManager = manager;
    }

    public void attachEditor(_Na168 ed)
    {
        if (editor != null)
        {
            editor._364(this);
        }
        
        editor = ed;
        editor._392(this);
        
        storeAction = new StoreHighlightAction();
        assertAction = new AssertAction();
        typeVarAction = new TypeVarAction();
        storeAction.setEnabled(false);
        assertAction.setEnabled(false);
        typeVarAction.setEnabled(false);

        String[] wizardNames = wizardManager._274();
        namedAreaActions = new _Na207[wizardNames.length];
        for (int i = 0; i < wizardNames.length; i++)
        {
            namedAreaActions[i] = new NamedWizardAction(wizardNames[i]);
            namedAreaActions[i].setEnabled(false);
        }
        
        // Make the menu
        JMenuBar menuBar = new JMenuBar();
        setJMenuBar(menuBar);

        JMenu recordingMenu = _Na159._1093._766("vnr.recording");
        menuBar.add(recordingMenu);

        startRecItem = new JMenuItem(_Na159._1093._768("actions.vnr.startrec.name"));
        startRecItem.setActionCommand("startR");
        recordingMenu.add(startRecItem);
        startRecItem.addActionListener(this);

        stopRecItem = new JMenuItem(_Na159._1093._768("actions.vnr.stoprec.name"));
        
        actionsMenu = _Na159._1093._766("vnr.actions");
        stopRecItem.setActionCommand("stopR");
        recordingMenu.add(stopRecItem);
        stopRecItem.addActionListener(this);

        ButtonGroup bg = new ButtonGroup();
        bg.add(startRecItem);
        bg.add(stopRecItem);
        bg.setSelected(startRecItem.getModel(),true);

        // Make the actions menu

        actionsMenu = _Na159._1093._766("vnr.actions");
        menuBar.add(actionsMenu);

        JMenuItem menuItem = actionsMenu.add(storeAction);
        storeAction._1235(menuItem);

        JMenuItem typeVarItem = actionsMenu.add(typeVarAction);
        typeVarAction._1235(typeVarItem);
        
        JMenuItem assertItem = actionsMenu.add(assertAction);
        assertAction._1235(assertItem);

        for(int i = 0; i < namedAreaActions.length; i++)
        {
            JMenuItem namedItem = actionsMenu.add(namedAreaActions[i]);
            namedAreaActions[i]._1235(namedItem);
        }
        
        // Selection Menu
        selectionMenu = _Na159._1093._766("vnr.selection");
        menuBar.add(selectionMenu);

        blockModeItem = new JRadioButtonMenuItem(_Na159._1093._768("actions.vnr.blocksel.name"),
                                                 blockIcon);
        blockModeItem.setActionCommand("blockMode");

        flowModeItem = new JRadioButtonMenuItem(_Na159._1093._768("actions.vnr.flowsel.name"),
                                                flowIcon);
        flowModeItem.setActionCommand("flowMode");

        selectionMenu.add(blockModeItem);
        selectionMenu.add(flowModeItem);

        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(blockModeItem);
        buttonGroup.add(flowModeItem);
        buttonGroup.setSelected(flowModeItem.getModel(),true);

        blockModeItem.addActionListener(this);
        flowModeItem.addActionListener(this);

        // Settings Menu
        JMenu settingsMenu = _Na159._1093._766("vnr.settings");
        
        _Na207 action = editor._775();
        action._1235(settingsMenu.add(action));

        menuBar.add(settingsMenu);

        // Help menu

        JMenu helpMenu = _Na159._1093._766("vnr.help");

        keysHelpItem = new JMenuItem(_Na159._1093._768("vnr.keyshelp.name"));
        keysHelpItem.setToolTipText(_Na159._1093._768("vnr.keyshelp.desc"));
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
        recToggle = new _Na144(_Na159._1093._768("actions.vnr.startrec.name"),
                           _Na159._1093._768("actions.vnr.startrec.desc"),
                           tapeIcon);
        recToggle.addActionListener(this);
        recToggle.setActionCommand("toolbarRecButton");
        
        toolBar.add(recToggle);

        toolBar.addSeparator();
        
        JButton tmp = toolBar.add(storeAction);
        storeAction._1235(tmp);

        tmp = toolBar.add(typeVarAction);
        typeVarAction._1235(tmp);
        
        tmp = toolBar.add(assertAction);
        assertAction._1235(tmp);

        toolBar.addSeparator();
        
        if (namedAreaActions.length > 0)
        {
            for(int i = 0; i < namedAreaActions.length; i++)
            {
                tmp = toolBar.add(namedAreaActions[i]);
                namedAreaActions[i]._1235(tmp);
            }
            
            toolBar.addSeparator();
        }
        
        flowToggle = new _Na144(_Na159._1093._768("actions.vnr.flowsel.name"),
                            _Na159._1093._768("actions.vnr.flowsel.desc"),
                            flowIcon);
        flowToggle.addActionListener(this);
        flowToggle.setActionCommand("flowMode");
        flowToggle.setSelected(true);
        
        blockToggle = new _Na144(_Na159._1093._768("actions.vnr.blocksel.name"),
                             _Na159._1093._768("actions.vnr.blocksel.desc"),
                             blockIcon);
        blockToggle.addActionListener(this);
        blockToggle.setActionCommand("blockMode");
        blockToggle.setSelected(false);

        // Selection mode buttons stay disabled until recording starts.
        blockToggle.setEnabled(false);
        flowToggle.setEnabled(false);
        
        editor._790(0);

        bg = new ButtonGroup();
        bg.add(blockToggle);
        bg.add(flowToggle);
        toolBar.add(blockToggle);
        toolBar.add(flowToggle);
        
        
        getContentPane().add("North", toolBar);

        startRecItem.setEnabled(true);
        stopRecItem.setEnabled(false);

        _Na13._42(actionsMenu,false);
        _Na13._42(selectionMenu,false);
        
        Font f = _Na159._1099._543(getModuleName());
        if (f != null)
        {
            // We set the default font for this module, or user setting
            editor.setFont(f);
        }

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
        String command = event.getActionCommand();

        if (command.equals("toolbarRecButton"))
        {
            if (recToggle.isSelected())
            {
                editor._795(true);
            }
            else
            {
                editor._795(false);
            }
        }
        else if (command.equals("startR"))
        {
            editor._795(true);
        }
        else if (command.equals("stopR"))
        {
            editor._795(false);
        }
        else if (command.equals("blockMode"))
        {
            editor._790(2);

            // Make sure the state of both the toolbar and the menu get
            // set consistently.
            flowModeItem.setSelected(false);
            flowToggle.setSelected(false);
            blockModeItem.setSelected(true);
            blockToggle.setSelected(true);
        }
        else if (command.equals("flowMode"))
        {
            editor._790(1);
            flowModeItem.setSelected(true);
            flowToggle.setSelected(true);
            blockModeItem.setSelected(false);
            blockToggle.setSelected(false);
        }
        else if (command.equals("keysHelp"))
        {
            Container theParent = 
                SwingUtilities.getAncestorOfClass(
                                                  (frameClass == null ? 
                                                   (frameClass =
                                                    loadClass("javax.swing.JFrame")) : 
                                                   frameClass), 
                                                                this);
            _Na187 dialog = new _Na187( (JFrame) theParent);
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
            _Na159._1099._540(getModuleName(),(Font) event.getNewValue());
            pack();
        }

        // Handle incoming recording change
        else if (event.getPropertyName().equalsIgnoreCase("recording"))
        {
            boolean value = ((Boolean) event.getNewValue()).booleanValue();
            recToggle.setSelected(value);

            if (value)
            {
                recToggle.setToolTipText(_Na159._1093._768("actions.vnr.stoprec.desc"));
            }
            else
            {
                recToggle.setToolTipText(_Na159._1093._768("actions.vnr.startrec.desc"));
            }
            
            startRecItem.setEnabled(!value);
            stopRecItem.setEnabled(value);
            _Na13._42(actionsMenu,value);
            _Na13._42(selectionMenu,value);

            // Enable/disable radio buttons
            blockToggle.setEnabled(value);
            flowToggle.setEnabled(value);

            if (value)
            {
                if (blockToggle.isSelected())
                {
                    editor._790(2);
                }
                else
                {
                    editor._790(1);
                }
            }
            else
            {
                editor._790(0);
            }
            
            if (!editor._528())
            {
                typeVarAction.setEnabled(value);
                for (int i = 0; i < namedAreaActions.length; i++)
                {
                    namedAreaActions[i].setEnabled(value);
                }
            }
            if (editor._798())
            {
                setStoreEnabled(value);
            }
            
        }

        // Handle new selection
        else if (event.getPropertyName().equalsIgnoreCase("selection"))
        {
            // Enable the store button only when I really have
            // something highlighted, otherwise disable it.
            if (editor._792())
            {
                setStoreEnabled(((Boolean) event.getNewValue()).booleanValue());
            }
        }

        // Handle incoming keyboard lock state changes
        else if (event.getPropertyName().equalsIgnoreCase("keyboardLockState"))
        {
            if (editor._792())
            {
                // We're recording, and the keyboard state changed.
                boolean newState = !editor._528();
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
        if (editor._446())
        {
            assertAction.setEnabled(value);
        }
    }

    private void runWizard(String name)
    {
        boolean restoreState = editor._792();
        editor.setEnabled(false);
        editor._795(false);
        
        NrtWizardInterface iface = wizardManager._272(this,name);
        if (iface != null)
        {
            editor._774()._928(new _Na85(iface));
        }
        editor._795(restoreState);
        editor.setEnabled(true);
    }
    
    private class NamedWizardAction extends _Na207
    {
        private String wizardName;
        public NamedWizardAction(String name)
        {
            wizardName = name;
            _1236(name,wizardManager._273(name),
                          wizardManager._271(name));
        }

        public void actionPerformed(ActionEvent ae)
        {
            runWizard(wizardName);
        }
    }
    
    private class StoreHighlightAction extends _Na207
    {
        public StoreHighlightAction()
        {
            super(VnrFrame.getModuleName(), /* Module Name */
                  "storeha", /* Base Name */
                  VnrFrame.getStoreHighlightIcon() /* Icon */
                  );
        }
        
        public void actionPerformed(ActionEvent event)
        {
            _Na159._1098._166();
        }
    }

    private class AssertAction extends _Na207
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
            _Na159._1098._167();
        }
    }
    
    private class TypeVarAction extends _Na207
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
            _Na159._1098._163();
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
        
    static String getModuleName()
    {
        return "vnr";
    }

    // Cached JFrame class, loaded on first use by loadClass.
    static Class frameClass;
}
