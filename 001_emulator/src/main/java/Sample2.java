import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;

import branorix.clientapis.emulator.KixEmulator;

//---------------------------------------------------------------------
// Sample2 creates a KixEmulator instance and registers listeners
// for PropertyChange and HostChangedScreen events.
//---------------------------------------------------------------------

public class Sample2 {

    public final static void main(String args[]) {
        
        // Display a usage message if the user did not supply 
        // command-line arguments.
        if (args.length != 2) {
            System.out.println("Usage: java Sample2 <host> <port>");
            System.exit(0);
        }

        // Create a window frame. 
        // Note that the "update" method is overridden so that it
        // invokes "paint" directly, without clearing the background first.
        Frame frame = new Frame("Sample 2")
            {
                // Calls paint directly, as in Sample1, so the background is not cleared before
                // each repaint.
                public void update(Graphics g)
                    {
                        paint(g);  
                    } 
                
            };
        
        // Create the KixEmulator client, and add it to the window frame.
        KixEmulator emulator = new KixEmulator();
        
        emulator.setTN3270Host(args[0]);
        // A non-numeric port throws NumberFormatException before the frame is shown.
        emulator.setTN3270Port(Integer.parseInt(args[1]));
        emulator.setModel(1);
        emulator.setFont(new Font("Monospaced", Font.PLAIN, 12));

        // Create an event listener so that this class can listen for
        // KixEmulator property changes, and KixEmulator screen changes
        // initiated by the host.  The listener registers itself with
        // the emulator.
        new Sample2EventListener(emulator);

        frame.add(emulator);
        
        // Size and show the window frame.
        frame.pack();
        frame.setVisible(true);
        
        // Connect to the TN3270 server. 
        emulator.connect();
    }

}
