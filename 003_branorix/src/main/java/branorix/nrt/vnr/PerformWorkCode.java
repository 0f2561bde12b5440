package branorix.nrt.vnr;

import branorix.clientapis.emulator._Na78;
import branorix.nrt.codegen._Na173;
import branorix.nrt.codegen._Na219;
import branorix.nrt.codegen._Na222;
import branorix.nrt.codegen._Na61;
import branorix.nrt.codegen._Na68;
import branorix.nrt.glue._Na159;
import branorix.nrt.navstore._Na165;
import branorix.nrt.navstore._Na24;

/**
 * Generates code to perform all of the work that has been recorded thus
 * far onto the NavList.
 */
public class PerformWorkCode 
    extends _Na61
    implements _Na219
{
    
    private _Na68 header;
    private _Na68 footer;
    private _Na24 delegate;
    
    protected PerformWorkCode(_Na165 plStore)
    {
        delegate = new _Na24(plStore);
        delegate._725(this);
    }
    
    public int _728(_Na222 genEnv)
    {
        // Push out the header
        genEnv._1280(header);
        int beginLine = genEnv._1283();
        delegate._728(genEnv);
        if (genEnv._1283() != beginLine)
        {
            genEnv._1274();
        }
        genEnv._1280(footer);
        delegate._139(genEnv);
        return 0;
    }
    
    public void _724(int startLine)
    {
        header = new _Na68(startLine);
        header._313(_Na159._1093._768("code.performWork.desc"));
        header._319("public void performWork() {");
        header._319("init();");
        header._315();

        delegate._724(header._314());
        
        footer = 
            new _Na68(header._314());
        footer._319("}");
        footer._315();
        
        delegate._147(startLine);
    }
    
    public String _729()
    {
        return "performWork();";
    }
    
    public void _614(_Na78 emulator)
    {
        delegate._149(emulator);
    }

    //----------------------------------------------------------------------
    //---------------------------- INTERFACE EXPORTS -------------------------
    //----------------------------------------------------------------------
    /**
     * Receives the generate event and passes the change on.
     *
     * @param e The generate event fired (to indicate source)
     */
    public void _1271(_Na173 e)
    {
        _260();
    }
    
    public int _726()
    {
        return delegate._726();
    }
}
