/*
 * Contract for running a wizard: the host hands it an emulator and a name space, runs it with
 * invoke against a parent component, then takes its code source and required methods and disposes
 * of it.
 */
package branorix.nrt.wizard;

import java.awt.Component;
import java.util.Vector;

import branorix.clientapis.emulator.KixEmulator;
import branorix.nrt.codegen.CodeSource;
import branorix.nrt.namespace.NameSpace;

public interface NrtWizardInterface {
    public abstract void setKixEmulator(KixEmulator keCore);

    public abstract void setNameSpace(NameSpace nameSpace);

    public abstract boolean invoke(Component parent);

    public abstract CodeSource getCodeGenerator();

    public abstract Vector getRequiredMethods();

    public abstract void dispose();
}
