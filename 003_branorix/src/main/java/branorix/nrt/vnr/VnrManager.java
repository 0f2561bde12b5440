/*
 * Coordinates the recording editor, its frame, the list of recorded navigation entries and the
 * performWork code generator built over that list. The constructor registers this object as
 * Registry.cursor, so the frame's store, assert and type-variable actions call back here. Each of
 * those reads the editor's current selection, may ask the user for a variable, appends entries to
 * the shared list and updates the namespace. The editor records into the same list that the
 * generator renders. The namespace, workspace and wizard manager must be set before open, which
 * creates the frame on its first call and clears the recording and namespace on every call.
 */
package branorix.nrt.vnr;

import java.awt.Container;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import branorix.clientapis.emulator.KixEmulator;
import branorix.nrt.codegen.CodeSource;
import branorix.nrt.glue.Registry;
import branorix.nrt.glue.CursorActions;
import branorix.nrt.namespace.NameSpaceVariableString;
import branorix.nrt.namespace.NameSpaceVariableStringVector;
import branorix.nrt.namespace.NameSpace;
import branorix.nrt.namespace.NameSpaceClassFilter;
import branorix.nrt.namespace.NameSpaceVariable;
import branorix.nrt.navstore.NavStoreEntryTypeStringVariable;
import branorix.nrt.navstore.NavStoreEntryList;
import branorix.nrt.navstore.NavStoreEntryAssert;
import branorix.nrt.navstore.NavStoreEntrySetVariableValue;
import branorix.nrt.navstore.NavStoreEntrySetVectorVariable;
import branorix.nrt.wizardmanager.WizardManager;
import branorix.nrt.workspace.WorkspaceWindow;

/**
 * Top level of the VnR editor components. This object tracks the
 * components of the VnR editor so that they can be correctly integrated
 * into the application.
 */
public class VnrManager 
    implements CursorActions
{
    //----------------------------------------------------------------------
    //---------------------- Instance Vars ---------------------------------
    //----------------------------------------------------------------------

    private VnrEmulatorSupport editor;
    /**
     * Created on the first call to open and reused on later calls.
     */
    private VnrFrame frame;
    private PerformWorkCode codeGen;
    /**
     * A single list shared by the editor, which records into it, the code generator, which renders
     * it, and this class, which appends entries directly.
     */
    private NavStoreEntryList navStore;
    private NameSpace nameSpace;
    private WorkspaceWindow workspace;
    private WizardManager wizardManager;
    
    private static final String NAME = "vnr"; 
    
    //----------------------------------------------------------------------
    //---------------------- Constructors & Init ---------------------------
    //----------------------------------------------------------------------
    public VnrManager(KixEmulator emu)
    {
        // Registers this manager for the frame's actions. The most recently constructed manager is
        // the one they reach.
        Registry.cursor = this;
        editor = new VnrEmulatorSupport(emu);

        navStore = new NavStoreEntryList();
        // The editor records into the same list that the code generator is built on below.
        editor.setRecorder(navStore);
        
        codeGen = new PerformWorkCode(navStore);
        codeGen.setTerminal(emu);
    }
    
    //----------------------------------------------------------------------
    //---------------------- Public Methods --------------------------------
    //----------------------------------------------------------------------
    public CodeSource getPerformWorkCode()
    {
        return codeGen;
    }

    public void setNameSpace(NameSpace theNameSpace)
    {
        nameSpace = theNameSpace;
    }

    public void setWorkspace(WorkspaceWindow theWorkspace)
    {
        workspace = theWorkspace;
    }

    public void setWizardManager(WizardManager theManager)
    {
        wizardManager = theManager;
    }
    
    /**
     * Each call clears the editor's highlights, the recorded entries and the namespace. Only the
     * first call builds the frame and adds it to the workspace.
     */
    public void open()
    {
        editor.clearHighlights();
        if (frame == null)
        {
            frame = new VnrFrame();
            // The wizard manager has to be set before attachEditor, because attachEditor reads the
            // wizard names.
            frame.setWizardManager(wizardManager);
            frame.attachEditor(editor);
            workspace.addPanel(frame);
            frame.pack();
        }
        navStore.clear();
        nameSpace.clear();
    }

    public void startRecording()
    {
        editor.startRecording();
    }

    public void stopRecording()
    {
        // Stopping goes through setRecording(false), which is the same path the frame's Stop item
        // uses.
        editor.setRecording(false);
    }
    
    public void storeSelection()
    {
        // Store the highlighted text in some sort of string variable
        int start = editor.getSelectionStart();
        int end = editor.getSelectionEnd();
        
        // A start of -1 means nothing is selected. Only the start is checked.
        if (start == -1)
        {
            System.err.println("Internal Logic Error: Nothing selected!");
            return;
        }
        
        Container theParent = 
            SwingUtilities.getAncestorOfClass(frameClass == null ? 
                                              (frameClass =
                                               loadClass("javax.swing.JFrame")) : 
                                              frameClass, frame);
        
        SelectVariableDialog dialog;
        NameSpaceClassFilter filter;
        
        // Selection type 2 offers plain string variables. Any other type offers string-vector
        // variables. The class objects are loaded once and cached.
        if (editor.getSelectionType() == 2)
        {
            filter = new NameSpaceClassFilter(stringVarClass == null ? 
                                              (stringVarClass =
                                               loadClass("branorix.nrt.namespace.NameSpaceVariableString")) : 
                                              stringVarClass);
        }
        else
        {
            // Flow Mode
            filter = new NameSpaceClassFilter(stringVectorClass == null ? 
                                              (stringVectorClass =
                                               loadClass("branorix.nrt.namespace.NameSpaceVariableStringVector")) : 
                                              stringVectorClass);
        }
            
        dialog = new SelectVariableDialog((JFrame) theParent,
                              "Select variable to store into",
                              nameSpace,
                              filter);
        dialog.setVisible(true);
        
        // A result of 1 means the user chose a variable. Any other result stores nothing. The
        // dialog is disposed either way.
        if (dialog.getResult() == 1)
        {
            NameSpaceVariable var = dialog.getSelection();
            storeIntoVariable(var,start,end);
        }
        
        dialog.dispose();     
    }
    
    private void storeIntoVariable(NameSpaceVariable var, int startIndex, int endIndex)
    {
        
        // The end offset is inclusive, so a start of 10 and an end of 14 copy 5 characters.
        int toCopy = endIndex-startIndex +1;
        
        if (var instanceof NameSpaceVariableString)
        {
            // Selection Action
            NameSpaceVariableString dest = (NameSpaceVariableString) var;
            
            String newValue = editor.getReadableString(startIndex,
                                                   toCopy);
            
            // Records the screen offset and length for the variable, then stores the text as it is
            // now and tells the namespace that the variable changed.
            navStore.addEntry(new NavStoreEntrySetVariableValue(dest,
                                                  startIndex,
                                                  toCopy));
            dest.setValue(newValue);
            
            nameSpace.variableChanged(var);
        }
        else if (var instanceof NameSpaceVariableStringVector)
        {
            NameSpaceVariableStringVector dest = 
                (NameSpaceVariableStringVector) var;

            // Need to store things into vector now, so get key line numbers
            int startColumn, startLine, endColumn,endLine;
            // The offsets become row and column pairs so that the selection can be read as a
            // rectangle, one slice per row.
            startColumn = editor.columnFromOffset(startIndex);
            endColumn = editor.columnFromOffset(endIndex);
            startLine = editor.rowFromOffset(startIndex);
            endLine= editor.rowFromOffset(endIndex);
            
            // Swaps are needed because the selection may run in any direction. For example, a
            // start at row 3, column 20 and an end at row 5, column 8 become rows 3 to 5 and
            // columns 8 to 20.
            if (startColumn > endColumn)
            {
                int temp = startColumn;
                startColumn = endColumn;
                endColumn = temp;
            }
            
            if (startLine > endLine)
            {
                int temp = startLine;
                startLine = endLine;
                endLine = temp;
            }

            String newValue;
            // Appends one value and one entry per row, each endColumn - startColumn + 1 wide. In
            // the example above, that gives 3 rows of 13 characters.
            for (int i = startLine; i <= endLine; i++)
            {
                // The startIndex parameter is reused to hold each row's starting offset.
                startIndex = editor.offsetFromRowColumn(i,startColumn);
                newValue = editor.getReadableString(startIndex,1 +
                                                endColumn-startColumn);
                dest.addValue(newValue);
                navStore.addEntry(new NavStoreEntrySetVectorVariable(dest,
                                                     startIndex,
                                                     1 + (endColumn - startColumn)));
            }
            
            // The namespace is notified once, after every row has been added.
            nameSpace.variableChanged(var);
        }
    }
    
    /**
     * Records assertions that the highlighted screen text equals the text shown now. No variable
     * is involved.
     */
    public void assertSelection()
    {
        // Record an assertion on the highlighted text.
        int startIndex = editor.getSelectionStart();
        int endIndex = editor.getSelectionEnd();
        int toCopy = endIndex-startIndex +1;
        int startColumn,startLine,endColumn,endLine;
        String newValue;
        
        // As in storeSelection, -1 means no selection. The length computed above is not used on
        // that path.
        if (startIndex == -1)
        {
            System.err.println("Internal Logic Error: Nothing selected!");
            return;
        }

        
        // Type 1 asserts one run of toCopy characters. Any other type asserts one rectangle slice
        // per row, using the same swapping and widths as storeIntoVariable.
        if (editor.getSelectionType() == 1)
        {
            // Selection Action
            newValue = editor.getReadableString(startIndex,
                                                 toCopy);
            navStore.addEntry(new NavStoreEntryAssert(newValue,
                                                    startIndex,
                                                    toCopy));
        }
        else
        {
            // Need to store things into vector now, so get key line numbers
            startColumn = editor.columnFromOffset(startIndex);
            endColumn = editor.columnFromOffset(endIndex);
            startLine = editor.rowFromOffset(startIndex);
            endLine= editor.rowFromOffset(endIndex);

            if (startColumn > endColumn)
            {
                int temp = startColumn;
                startColumn = endColumn;
                endColumn = temp;
            }
            
            if (startLine > endLine)
            {
                int temp = startLine;
                startLine = endLine;
                endLine = temp;
            }

            for (int i = startLine; i <= endLine; i++)
            {
                startIndex = editor.offsetFromRowColumn(i,startColumn);
                newValue = editor.getReadableString(startIndex,1 +
                                                  endColumn-startColumn);
                // Each row adds its own assert entry at that row's start offset.
                navStore.addEntry(new NavStoreEntryAssert(newValue,
                                                        startIndex,
                                                        1 + (endColumn - startColumn)));
            }
        }
    }
    
    /**
     * Lets the user pick a string-vector variable. Its value is then typed into the editor one
     * character at a time, and a single entry records the typing.
     */
    public void typeVariable()
    {
        NameSpaceVariable var = null;

        Container theParent = 
            SwingUtilities.getAncestorOfClass(frameClass == null ? 
                                              (frameClass =
                                               loadClass("javax.swing.JFrame")) : 
                                              frameClass, frame);
        
        SelectVariableDialog dialog;
        dialog = new SelectVariableDialog((JFrame) theParent,
                              "Select variable to 'type'",
                              nameSpace,
                              new NameSpaceClassFilter(stringVectorClass == null ? 
                                                         (stringVectorClass =
                                                          loadClass("branorix.nrt.namespace.NameSpaceVariableStringVector")) : 
                                                         stringVectorClass));
        dialog.setVisible(true);
        // A result of 1 means a variable was chosen. Otherwise var stays null and nothing is
        // typed.
        if (dialog.getResult() == 1)
        {
            var = dialog.getSelection();
        }
        
        dialog.dispose();
        
        if (var != null)
        {
            boolean interactiveRecord = editor.isRecording();

            // Recording is switched off so that the individual keystrokes are not recorded. The
            // whole typing is recorded as one entry below.
            editor.setRecording(false);
            // Type the variable's text into the editor.
            String theText = ((NameSpaceVariableString)var).getValue();
            try
            {
                for (int i = 0; i < theText.length(); i++)
                {
                    editor.typeChar(theText.charAt(i));
                }
                // The entry is added only after every character has been typed without an
                // exception.
                navStore.addEntry(new NavStoreEntryTypeStringVariable((NameSpaceVariableString) var));
            }
            catch (IllegalStateException ise)
            {
                // Typing was refused; explain why to the user.
                String expl;
                // typeChar refuses with IllegalStateException. The message chosen depends on
                // whether the emulator is disconnected or the cursor is in an area that cannot be
                // typed into.
                if (editor.isDisconnected())
                {
                    expl = Registry.kixRuntime.getString("vnr.typevarerror.emudisc");
                }
                else
                {
                    expl = Registry.kixRuntime.getString("vnr.typevarerror.illegalarea");
                }
            
                    JOptionPane.showMessageDialog(theParent,expl,
                                                  Registry.kixRuntime.getString("vnr.typevarerror.title"),
                                                  JOptionPane.ERROR_MESSAGE);
            }
            // Recording is turned back on only if it was on before, whether or not typing
            // succeeded.
            if (interactiveRecord)
            {
                editor.setRecording(true);
            }
        }
    }
    
    /**
     * Undo is handled entirely by the entry list.
     */
    public void rollback()
    {
        navStore.rollback();
    }
    
    //----------------------------------------------------------------------
    //---------------------- Static Methods --------------------------------
    //----------------------------------------------------------------------
    /**
     * Loads a class by name, turning a missing class into an Error.
     * @param name Name of the class to load.
     * @return The class "name" if it can be loaded.
     */
    static Class loadClass(String name)
    {
        // Turns ClassNotFoundException into an Error, as VnrFrame.loadClass does. This class keeps
        // its own caches below, separate from the frame's frameClass.
        try
        {
            return Class.forName(name);
        }
        catch (ClassNotFoundException ex)
        {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    // Classes cached on first use by loadClass.
    static Class frameClass;
    static Class stringVarClass;
    static Class stringVectorClass;
    
}
