package branorix.nrt.vnr;

import java.awt.Container;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import branorix.clientapis.emulator._Na78;
import branorix.nrt.codegen._Na119;
import branorix.nrt.glue._Na159;
import branorix.nrt.glue._Na30;
import branorix.nrt.namespace.NameSpaceVariableString;
import branorix.nrt.namespace.NameSpaceVariableStringVector;
import branorix.nrt.namespace._Na218;
import branorix.nrt.namespace._Na32;
import branorix.nrt.namespace._Na36;
import branorix.nrt.navstore._Na152;
import branorix.nrt.navstore._Na165;
import branorix.nrt.navstore._Na179;
import branorix.nrt.navstore._Na185;
import branorix.nrt.navstore._Na2;
import branorix.nrt.wizardmanager._Na64;
import branorix.nrt.workspace._Na145;

/**
 * Top level of the VnR editor components. This object tracks the
 * components of the VnR editor so that they can be correctly integrated
 * into the application.
 */
public class VnrManager 
    implements _Na30
{
    //----------------------------------------------------------------------
    //---------------------- Instance Vars ---------------------------------
    //----------------------------------------------------------------------

    private _Na168 editor;
    private VnrFrame frame;
    private PerformWorkCode codeGen;
    private _Na165 navStore;
    private _Na218 nameSpace;
    private _Na145 workspace;
    private _Na64 wizardManager;
    
    private static final String NAME = "vnr"; 
    
    //----------------------------------------------------------------------
    //---------------------- Constructors & Init ---------------------------
    //----------------------------------------------------------------------
    public VnrManager(_Na78 emu)
    {
        _Na159._1098 = this;
        editor = new _Na168(emu);

        navStore = new _Na165();
        editor._786(navStore);
        
        codeGen = new PerformWorkCode(navStore);
        codeGen._614(emu);
    }
    
    //----------------------------------------------------------------------
    //---------------------- Public Methods --------------------------------
    //----------------------------------------------------------------------
    public _Na119 _623()
    {
        return codeGen;
    }

    public void _628(_Na218 theNameSpace)
    {
        nameSpace = theNameSpace;
    }

    public void _626(_Na145 theWorkspace)
    {
        workspace = theWorkspace;
    }

    public void _627(_Na64 theManager)
    {
        wizardManager = theManager;
    }
    
    public void _624()
    {
        editor._802();
        if (frame == null)
        {
            frame = new VnrFrame();
            frame.setWizardManager(wizardManager);
            frame.attachEditor(editor);
            workspace._870(frame);
            frame.pack();
        }
        navStore._918();
    }

    public void _165()
    {
        editor._784();
    }

    public void _164()
    {
        editor._795(false);
    }
    
    public void _166()
    {
        // Store the highlighted text in some sort of string variable
        int start = editor._791();
        int end = editor._787();
        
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
        
        _Na33 dialog;
        _Na32 filter;
        
        if (editor._793() == 2)
        {
            filter = new _Na32(stringVarClass == null ? 
                                              (stringVarClass =
                                               loadClass("branorix.nrt.namespace.NameSpaceVariableString")) : 
                                              stringVarClass);
        }
        else
        {
            // Flow Mode
            filter = new _Na32(stringVectorClass == null ? 
                                              (stringVectorClass =
                                               loadClass("branorix.nrt.namespace.NameSpaceVariableStringVector")) : 
                                              stringVectorClass);
        }
            
        dialog = new _Na33((JFrame) theParent,
                              "Select variable to store into",
                              nameSpace,
                              filter);
        dialog.setVisible(true);
        
        if (dialog._168() == 1)
        {
            _Na36 var = dialog._169();
            storeIntoVariable(var,start,end);
        }
        
        dialog.dispose();     
    }
    
    private void storeIntoVariable(_Na36 var, int startIndex, int endIndex)
    {
        
        int toCopy = endIndex-startIndex +1;
        
        if (var instanceof NameSpaceVariableString)
        {
            // Selection Action
            NameSpaceVariableString dest = (NameSpaceVariableString) var;
            
            String newValue = editor._356(startIndex,
                                                   toCopy);
            
            navStore._928(new _Na185(dest,
                                                  startIndex,
                                                  toCopy));
            dest._1246(newValue);
            
            nameSpace._1264(var);
        }
        else if (var instanceof NameSpaceVariableStringVector)
        {
            NameSpaceVariableStringVector dest = 
                (NameSpaceVariableStringVector) var;

            // Need to store things into vector now, so get key line numbers
            int startLine, startColumn, endLine,endColumn;
            startLine = editor._410(startIndex);
            endLine = editor._410(endIndex);
            startColumn = editor._394(startIndex);
            endColumn= editor._394(endIndex);
            
            if (startLine > endLine)
            {
                int temp = startLine;
                startLine = endLine;
                endLine = temp;
            }
            
            if (startColumn > endColumn)
            {
                int temp = startColumn;
                startColumn = endColumn;
                endColumn = temp;
            }

            String newValue;
            for (int i = startColumn; i <= endColumn; i++)
            {
                startIndex = editor._360(i,startLine);
                newValue = editor._356(startIndex,1 +
                                                endLine-startLine);
                dest._1290(newValue);
                navStore._928(new _Na2(dest,
                                                     startIndex,
                                                     1 + (endLine - startLine)));
            }
            
            nameSpace._1264(var);
        }
    }
    
    public void _167()
    {
        // Record an assertion on the highlighted text.
        int startIndex = editor._791();
        int endIndex = editor._787();
        int toCopy = endIndex-startIndex +1;
        int startLine,startColumn,endLine,endColumn;
        String newValue;
        
        if (startIndex == -1)
        {
            System.err.println("Internal Logic Error: Nothing selected!");
            return;
        }

        
        if (editor._793() == 1)
        {
            // Selection Action
            newValue = editor._356(startIndex,
                                                 toCopy);
            navStore._928(new _Na179(newValue,
                                                    startIndex,
                                                    toCopy));
        }
        else
        {
            // Need to store things into vector now, so get key line numbers
            startLine = editor._410(startIndex);
            endLine = editor._410(endIndex);
            startColumn = editor._394(startIndex);
            endColumn= editor._394(endIndex);

            if (startLine > endLine)
            {
                int temp = startLine;
                startLine = endLine;
                endLine = temp;
            }
            
            if (startColumn > endColumn)
            {
                int temp = startColumn;
                startColumn = endColumn;
                endColumn = temp;
            }

            for (int i = startColumn; i <= endColumn; i++)
            {
                startIndex = editor._360(i,startLine);
                newValue = editor._356(startIndex,1 +
                                                  endLine-startLine);
                navStore._928(new _Na179(newValue,
                                                        startIndex,
                                                        1 + (endLine - startLine)));
            }
        }
    }
    
    public void _163()
    {
        _Na36 var = null;

        Container theParent = 
            SwingUtilities.getAncestorOfClass(frameClass == null ? 
                                              (frameClass =
                                               loadClass("javax.swing.JFrame")) : 
                                              frameClass, frame);
        
        _Na33 dialog;
        dialog = new _Na33((JFrame) theParent,
                              "Select variable to 'type'",
                              nameSpace,
                              new _Na32(stringVectorClass == null ? 
                                                         (stringVectorClass =
                                                          loadClass("branorix.nrt.namespace.NameSpaceVariableStringVector")) : 
                                                         stringVectorClass));
        dialog.setVisible(true);
        if (dialog._168() == 1)
        {
            var = dialog._169();
        }
        
        dialog.dispose();
        
        if (var != null)
        {
            boolean interactiveRecord = editor._792();

            editor._795(false);
            // Type the variable's text into the editor.
            String theText = ((NameSpaceVariableString)var)._1245();
            try
            {
                for (int i = 0; i < theText.length(); i++)
                {
                    editor._463(theText.charAt(i));
                }
                navStore._928(new _Na152((NameSpaceVariableString) var));
            }
            catch (IllegalStateException ise)
            {
                // Typing was refused; explain why to the user.
                String expl;
                if (editor._433())
                {
                    expl = _Na159._1093._768("vnr.typevarerror.emudisc");
                }
                else
                {
                    expl = _Na159._1093._768("vnr.typevarerror.illegalarea");
                }
            
                    JOptionPane.showMessageDialog(theParent,expl,
                                                  _Na159._1093._768("vnr.typevarerror.title"),
                                                  JOptionPane.ERROR_MESSAGE);
            }
            if (interactiveRecord)
            {
                editor._795(true);
            }
        }
    }
    
    public void _162()
    {
        navStore._922();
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
