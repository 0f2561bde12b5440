package branorix.nrt.wizard;

import java.awt.Component;
import java.util.Vector;

import branorix.clientapis.emulator._Na78;
import branorix.nrt.codegen._Na119;
import branorix.nrt.codegen._Na219;
import branorix.nrt.codegen._Na222;
import branorix.nrt.namespace._Na218;

public abstract class AbstractNrtWizard implements NrtWizardInterface,_Na119 {
    protected _Na218 nameSpace;
    protected _Na78 emulator;
    protected Vector items;

    public void setNameSpace(_Na218 ns) {
        nameSpace = ns;
        items = new Vector();
    }

    public void setKixEmulator(_Na78 e) {
        emulator = e;
    }

    public _Na119 getCodeGenerator() {
        return this;
    }

    public void _725(_Na219 n) {
        items.addElement(n);
    }

    public void _727(_Na219 n) {
        items.removeElement(n);
    }

    public abstract boolean invoke(Component owner);

    public abstract Vector getRequiredMethods();

    public abstract void dispose();

    public abstract String _729();

    public abstract void _724(int sourceOffset);

    public abstract int _728(_Na222 target);

    public abstract int _726();
}
