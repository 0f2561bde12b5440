package branorix.nrt.vnr;

import branorix.clientapis.emulator.KixEmulator;
import branorix.nrt.basic.SelectableTerminal;

/**
 *  Wrapper for an emulator.
 *  @see        branorix.clientapis.emulator.KixEmulator
 */


public class VnrEmulatorSupport extends SelectableTerminal {


    /**
     *  Constructor for the VnrEmulatorSupport object
     * @param e  the wrapped emulator
     */
    public VnrEmulatorSupport(KixEmulator e) {
        // All behavior comes from SelectableTerminal. This class only fixes which emulator is
        // wrapped.
        super(e);
    }


      
}
