package branorix.nrt.wizard;

import java.awt.Component;
import java.util.Vector;

import branorix.clientapis.emulator._Na78;
import branorix.nrt.codegen._Na119;
import branorix.nrt.namespace._Na218;

public interface NrtWizardInterface {
    public abstract void setKixEmulator(_Na78 keCore);

    public abstract void setNameSpace(_Na218 nameSpace);

    public abstract boolean invoke(Component parent);

    public abstract _Na119 getCodeGenerator();

    public abstract Vector getRequiredMethods();

    public abstract void dispose();
}
