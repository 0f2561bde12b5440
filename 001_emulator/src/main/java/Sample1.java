import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;

import branorix.clientapis.emulator.KixEmulator;

//---------------------------------------------------------------------
// Sample1 creates a KixEmulator instance and populates the terminal 
// screen.  It is a complete demonstration of how to create and use 
// the KixEmulator client component.
//---------------------------------------------------------------------

public class Sample1 {

    public final static void main(String args[]) {
        
        // Display a usage message if the user did not supply 
        // command-line arguments.
        if (args.length != 2) {
            System.out.println("Usage: java Sample1 <host> <port>");
            // Any argument count other than exactly two stops here, before a frame or emulator is
            // created.
            System.exit(0);
        }

        // Create a window frame. 
        // Note that the "update" method is overridden so that it
        // invokes "paint" directly, without clearing the background first.
        Frame frame = new Frame("Sample 1")
            {
                public void update(Graphics g)
                    {
                        // Calling paint without first clearing the background keeps the background
                        // from being wiped before every repaint.
                        paint(g);  
                    } 
                
            };
        
        // Create the KixEmulator client, and add it to the window frame.
        KixEmulator emulator = new KixEmulator();
        
        emulator.setTN3270Host(args[0]);
        // A non-numeric port throws NumberFormatException here, before any window appears.
        emulator.setTN3270Port(Integer.parseInt(args[1]));
        emulator.setModel(1);
        emulator.setFont(new Font("Monospaced", Font.PLAIN, 12));
        frame.add(emulator);
        
        // Size and show the window frame.
        frame.pack();
        frame.setVisible(true);
        
        // Connect to the TN3270 server. 
        emulator.connect();
    }

}
