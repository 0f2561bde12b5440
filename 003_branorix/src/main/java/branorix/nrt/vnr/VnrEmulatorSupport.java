package branorix.nrt.vnr;

import branorix.clientapis.emulator._Na78;
import branorix.nrt.basic._Na129;

/**
 *  Wrapper for an emulator.
 *  @see        branorix.clientapis.emulator._Na78
 */


public class VnrEmulatorSupport extends _Na129 {


    /**
     *  Constructor for the VnrEmulatorSupport object
     * @param e  the wrapped emulator
     */
    public VnrEmulatorSupport(_Na78 e) {
        super(e);
    }


      
}
