import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import branorix.clientapis.emulator.KixEmulator;
import branorix.clientapis.emulator.KixEmulatorEvent;
import branorix.clientapis.emulator.KixEmulatorListener;

//---------------------------------------------------------------------
// Sample2EventListener is an event listener that registers and 
// handles events from a KixEmulator client.  It is used by 
// Sample2.java to listens for PropertyChange and HostChangedScreen
// events,displaying their contents to the user.
//---------------------------------------------------------------------

public class Sample2EventListener  
    implements PropertyChangeListener, KixEmulatorListener {
        
    /**
     * Registers itself for both event types, so constructing this object is all a caller needs to
     * do.
     */
    public Sample2EventListener(KixEmulator emulator)
    {
        // 
        // Add this listener to list of those interested in PropertyChange
        // messages from the KixEmulator client.
        //
        emulator.addPropertyChangeListener(this);

        //
        // Add this listener to list of those interested in 
        // HostChangedScreen events from the KixEmulator client.
        //
        emulator.addKixEmulatorListener(this);
    }

    public void propertyChange(PropertyChangeEvent pce)
    {
        System.out.println("propertyChange: " + pce.getPropertyName());

        // connectionState and terminalMode values are cast to Integer, so another value type
        // throws ClassCastException, and a null value throws NullPointerException.
        if (pce.getPropertyName().equals("connectionState")) {
            System.out.println("  Old Value: " 
                               + getStringFromConnectionState(((Integer) pce.getOldValue()).intValue()));
            System.out.println("  New Value: " 
                               + getStringFromConnectionState(((Integer) pce.getNewValue()).intValue()));
        } else if (pce.getPropertyName().equals("terminalMode")) {
            System.out.println("  Old Value: " 
                               + getStringFromTerminalMode(((Integer) pce.getOldValue()).intValue()));
            System.out.println("  New Value: " 
                               + getStringFromTerminalMode(((Integer) pce.getNewValue()).intValue()));
        } else {
            // Other properties are printed as they are, with null shown as "null".
            System.out.println("  Old Value: " + pce.getOldValue());
            System.out.println("  New Value: " + pce.getNewValue());
        }
    }

    public void hostChangedScreen(KixEmulatorEvent kee)
    {
        System.out.println("hostChangedScreen:");
        // Reports only whether the host unlocked the keyboard, not the screen contents.
        System.out.println("  hostUnlockedKeyboard: " + kee.hostUnlockedKeyboard());
    }

    //
    // Private methods to translate the integer constants used
    // by the KixEmulator emulator client into readable strings.
    //
    private static String getStringFromConnectionState(int cs)
    {
        String ret_val = null;

        // A code outside 0 to 3 matches no case and returns null, which prints as "null".
        switch (cs) {
        case 0:
            ret_val = "CONNECTION_STATE_DISCONNECTED";
            break;
        case 1:
            ret_val = "CONNECTION_STATE_DISCONNECTING";
            break;
        case 2:
            ret_val = "CONNECTION_STATE_CONNECTING";
            break;
        case 3:
            ret_val = "CONNECTION_STATE_CONNECTED";
            break;
        }
        
        return ret_val;
    }

    private static String getStringFromTerminalMode(int tm)
    {
        String ret_val = null;
        
        // The codes are not in ascending order and 72 maps to TERMINAL_MODE_NONE, so keep each
        // case paired with its own label; an unlisted code returns null.
        switch (tm) {
        case 72:
            ret_val = "TERMINAL_MODE_NONE";
            break;
        case 0:
            ret_val = "TERMINAL_MODE_3270_NORMAL";
            break;
        case 2:
            ret_val = "TERMINAL_MODE_3270_SUSPEND";
            break;
        case 1:
            ret_val = "TERMINAL_MODE_NVT";
            break;
        }

        return ret_val;
    }

}
