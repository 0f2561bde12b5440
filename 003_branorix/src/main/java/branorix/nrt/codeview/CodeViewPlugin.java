package branorix.nrt.codeview;

import branorix.nrt.codegen.CodeSource;
import branorix.nrt.glue.Context;
import branorix.nrt.glue.Plugin;
import branorix.nrt.workspace.Desktop;

public class CodeViewPlugin implements Plugin
{
    private CodeViewFrame view;


    public CodeViewPlugin(CodeSource source, CodeSource beans, Desktop desktop)
    {

        view = new CodeViewFrame(source, beans);
        desktop.addFrame(view);

        Context.codeView = this;
    }


    public void refresh()
    {

        view.updateTitle();
    }
}
