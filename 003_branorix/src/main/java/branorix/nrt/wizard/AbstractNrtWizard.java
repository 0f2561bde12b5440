/*
 * Base for code-generating wizards. It stores the name space and emulator that the host hands in,
 * and keeps a list of code listeners. It also returns itself as the code source. Subclasses supply
 * the dialog, the name, the offset and the rendered code.
 */
package branorix.nrt.wizard;

import java.awt.Component;
import java.util.Vector;

import branorix.clientapis.emulator.KixEmulator;
import branorix.nrt.codegen.CodeLines;
import branorix.nrt.codegen.CodeListener;
import branorix.nrt.codegen.CodeSource;
import branorix.nrt.namespace.NameSpace;

public abstract class AbstractNrtWizard implements NrtWizardInterface,CodeSource {
    protected NameSpace nameSpace;
    protected KixEmulator emulator;
    protected Vector items;

    public void setNameSpace(NameSpace ns) {
        nameSpace = ns;
        // Every call to setNameSpace replaces the listener list, so listeners added before it are
        // dropped; add them afterwards.
        items = new Vector();
    }

    public void setKixEmulator(KixEmulator e) {
        emulator = e;
    }

    public CodeSource getCodeGenerator() {
        return this;
    }

    public void addListener(CodeListener n) {
        items.addElement(n);
    }

    public void removeListener(CodeListener n) {
        items.removeElement(n);
    }

    public abstract boolean invoke(Component owner);

    public abstract Vector getRequiredMethods();

    public abstract void dispose();

    public abstract String getName();

    public abstract void setOffset(int sourceOffset);

    public abstract int render(CodeLines target);

    public abstract int getOffset();
}
