/*
 * Builds the generated performWork() method around the navigation steps recorded so far. setOffset
 * prepares a header buffer (doc comment, method opening, init() call) and a closing-brace footer
 * at the given start line, and hands the indentation level to the delegate. render then writes the
 * header, the delegate's steps and the footer, followed by any child code the delegate produces.
 * setOffset must run before render, because render writes the header and footer that setOffset
 * builds. Change events from the delegate are passed on to this source's own listeners.
 */
package branorix.nrt.vnr;

import branorix.clientapis.emulator.KixEmulator;
import branorix.nrt.codegen.CodeEvent;
import branorix.nrt.codegen.CodeListener;
import branorix.nrt.codegen.CodeLines;
import branorix.nrt.codegen.CodeSourceBase;
import branorix.nrt.codegen.CodeBuffer;
import branorix.nrt.glue.Registry;
import branorix.nrt.navstore.NavStoreEntryList;
import branorix.nrt.navstore.NavStoreCodeGenerator;

/**
 * Generates code to perform all of the work that has been recorded thus
 * far onto the NavList.
 */
public class PerformWorkCode 
    extends CodeSourceBase
    implements CodeListener
{
    
    private CodeBuffer header;
    private CodeBuffer footer;
    /**
     * Renders the recorded entry list. This object listens to it so that changes in the list reach
     * this source's listeners.
     */
    private NavStoreCodeGenerator delegate;
    
    protected PerformWorkCode(NavStoreEntryList plStore)
    {
        delegate = new NavStoreCodeGenerator(plStore);
        // Registering makes stateChanged run whenever the delegate fires, which re-fires the event
        // through fireChanged.
        delegate.addListener(this);
    }
    
    public int render(CodeLines genEnv)
    {
        // Push out the header
        genEnv.addBuffer(header);
        // The count is taken after the header is written, so the comparison below detects only
        // lines the delegate emitted.
        int beginLine = genEnv.totalLines();
        delegate.render(genEnv);
        // Marks only when the delegate wrote at least one line. An empty recording leaves no mark.
        if (genEnv.totalLines() != beginLine)
        {
            genEnv.mark();
        }
        genEnv.addBuffer(footer);
        // Child code is written after the footer, so it lands outside the performWork() body.
        delegate.writeChildCode(genEnv);
        return 0;
    }
    
    public void setOffset(int startLine)
    {
        // The header starts at startLine; the footer below takes its level from the header after
        // the opening brace has been added.
        header = new CodeBuffer(startLine);
        header.addDocComment(Registry.kixRuntime.getString("code.performWork.desc"));
        header.addLine("public void performWork() {");
        header.addLine("init();");
        header.addBlankLine();

        // The delegate's steps are placed at the header's level, inside the method body.
        delegate.setOffset(header.getLevel());
        
        footer = 
            new CodeBuffer(header.getLevel());
        footer.addLine("}");
        footer.addBlankLine();
        
        // Children are initialised from the original startLine, not from the header's level.
        delegate.initializeChildren(startLine);
    }
    
    public String getName()
    {
        return "performWork();";
    }
    
    public void setTerminal(KixEmulator emulator)
    {
        delegate.setTerminal(emulator);
    }

    //----------------------------------------------------------------------
    //---------------------------- INTERFACE EXPORTS -------------------------
    //----------------------------------------------------------------------
    /**
     * Receives the generate event and passes the change on.
     *
     * @param e The generate event fired (to indicate source)
     */
    public void stateChanged(CodeEvent e)
    {
        fireChanged();
    }
    
    public int getOffset()
    {
        return delegate.getOffset();
    }
}
