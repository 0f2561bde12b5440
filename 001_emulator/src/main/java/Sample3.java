import java.util.Vector;

import branorix.clientapis.emulator.KixEmulator;
import branorix.clientapis.emulator.KixField;

//---------------------------------------------------------------------
// Sample3 creates a KixEmulator instance and uses it to automate
// extraction of data from a host session.  It connects to the
// server supplied on the command line and lists all accounts
// matching the passed search string.
//---------------------------------------------------------------------

public class Sample3 {

    public static void main(String [] args) {

        // Display a usage message if the user did not supply 
        // command-line arguments.
        if ((args.length != 3) || (args[2].length() > 12)) {
            System.out.println("Usage: java Sample3 <host> <port> <searchstring>");
            System.out.println("  Where the search string has a max length of 12 characters");
            System.exit(0);
        }

        System.out.println("------------------------------------------------");

        //
        //  Retrieve the matching account numbers from the host
        //
        Vector matchingAccounts = getAccountNumbers(args);
        
        // Run through the vector of account numbers, printing
        // them to the screen.
        if (!matchingAccounts.isEmpty()) {
            for (int i=0; i < matchingAccounts.size(); i++) {
                System.out.println(" Account number: " + matchingAccounts.elementAt(i));
            }
        } else {
            // No accounts matched the query
            System.out.println("Sorry, no matches for " + args[2]);
        }

        System.out.println("------------------------------------------------");
        System.exit(0);
    }


    private static Vector getAccountNumbers(String [] args) {
        // First, create a KixEmulator
        KixEmulator emulator = new KixEmulator();
        Vector matchingAccounts = new Vector();
        // Each screen is read for at most six account rows, from row 17 through row 22 at column
        // 2.
        int numAccts = 6;

        emulator.setTN3270Host(args[0]);
        emulator.setTN3270Port(Integer.parseInt(args[1]));

        String searchString = args[2];
        
        // Connect to the TN3270 server 
        emulator.connect();

        // Wait until the connection has been established.
        emulator.waitUntilConnected();
        
        // Wait until the Emulator keyboard is unlocked (available).
        emulator.waitUntilKeyboardUnlocked();
        
        // Every key press is followed by a wait for the keyboard to unlock, because typing while
        // it is locked would race the host.
        emulator.pressClear();
        
        emulator.waitUntilKeyboardUnlocked();
        
        emulator.typeString("ACCT");
        
        // The Enter key is pressed by calling the pressEnter method
        // of the KixEmulator interface.
        emulator.pressEnter();
        
        // Wait until the Emulator keyboard is unlocked (available).
        emulator.waitUntilKeyboardUnlocked();
        
        //  Enter the search string on the acct screen
        emulator.typeString(searchString);

        // The Enter key is pressed by calling the pressEnter method
        // of the KixEmulator interface.
        emulator.pressEnter();
        
        // Wait until the Emulator keyboard is unlocked (available).
        emulator.waitUntilKeyboardUnlocked();
        
        boolean moreScreens = true;
        
        // Loop through all the screens
        while (moreScreens) {

            int i = 0;

            for (i=0; i < numAccts; i++) {
                // Row is 17+i, so i=0 reads row 17 and i=5 reads row 22.
                KixField f = emulator.findField(emulator.offsetFromRowColumn(17+i,2));
                try {
                    // Only the first five characters are kept. A shorter field throws
                    // IndexOutOfBoundsException, which ends the scan of this screen.
                    matchingAccounts.addElement(f.getText().substring(0,5));
                } catch (IndexOutOfBoundsException e) {
                    // No more matches on this page
                    i=7;
                }
            }

            // Does the host indicate there is another screen to display?
            StringBuffer message = new StringBuffer(new String(emulator.getDisplayBuffer(), 
                                           emulator.offsetFromRowColumn(24,39), 3));

            // The three characters at row 24, column 39 decide paging: "PA2" means another screen
            // follows, anything else ends the loop.
            if (message.toString().equals("PA2")) {
                // There are more: press PA2
                emulator.pressPA(2);

                emulator.waitUntilKeyboardUnlocked();
            } else {
                moreScreens = false;
            }
        }

        //  If there were no matches, the screen is sitting at a crummy
        //  place.  Bring it back to the top so we go back to the home screen.
        if (matchingAccounts.isEmpty()) {
            // The extra clear runs only when nothing matched, before the usual clear for logoff.
            emulator.pressClear();
            
            emulator.waitUntilKeyboardUnlocked();
        }

        // Now log off
        emulator.pressClear();
        
        emulator.waitUntilKeyboardUnlocked();
        
        emulator.typeString("CSSF LOGOFF");
        
        emulator.pressEnter();

        // Blocks until the session is disconnected after CSSF LOGOFF, so the vector is returned
        // only once logoff completes.
        emulator.waitUntilDisconnected();
        
        // Return the vector of matching accounts
        return matchingAccounts;
    }
    
}
