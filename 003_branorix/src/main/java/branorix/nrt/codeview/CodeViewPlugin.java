/*
 * Creates the code view frame for the main and BeanInfo sources and adds it to the desktop. It
 * then publishes itself as Registry.refreshable and the frame as Registry.view, so that refresh()
 * updates the frame's title.
 */
package branorix.nrt.codeview;

import branorix.nrt.codegen.CodeSource;
import branorix.nrt.glue.Refreshable;
import branorix.nrt.glue.Registry;
import branorix.nrt.workspace.WorkspaceWindow;

public class CodeViewPlugin implements Refreshable
{
    private CodeViewFrame view;


    public CodeViewPlugin(CodeSource source, CodeSource beans, WorkspaceWindow desktop)
    {

        view = new CodeViewFrame(source, beans);
        desktop.addPanel(view);

        Registry.refreshable = this;
        Registry.view = view;
    }


    public void refresh()
    {

        view.updateTitle();
    }
}
