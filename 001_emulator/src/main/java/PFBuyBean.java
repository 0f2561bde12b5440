import java.util.Vector;

import branorix.clientapis.emulator.KixEmulator;

/**
 * The bean PFBuyBean: it replays a navigation through host screens recorded with kixpf.
 */
public class PFBuyBean
{
    private KixEmulator ke;
    private int waitOverride = 2000;
    
    /**
     * Creates the bean and its terminal emulator.
     */
    public PFBuyBean()
    {
        // These are only defaults. Host and port can still be changed through the setters until
        // performWork first connects.
        ke = new KixEmulator();
        ke.setTN3270Host("127.0.0.1");
        ke.setTN3270Port(3270);
    }
    
    /**
     * Returns the value of KixEmulator.
     */
    public KixEmulator getKixEmulator()
    {
        return ke;
    }
    
    /**
     * Sets the value of KixEmulator.
     */
    public void setKixEmulator(KixEmulator value)
    {
        // The host, port, model and codepage accessors all delegate to this object, so after a
        // swap they read and write the new emulator's settings.
        ke = value;
    }
    
    /**
     * Returns the value of TN3270Host.
     */
    public String getTN3270Host()
    {
        return ke.getTN3270Host();
    }
    
    /**
     * Sets the value of TN3270Host.
     */
    public void setTN3270Host(String value)
    {
        ke.setTN3270Host(value);
    }
    
    /**
     * Returns the value of TN3270Port.
     */
    public int getTN3270Port()
    {
        return ke.getTN3270Port();
    }
    
    /**
     * Sets the value of TN3270Port.
     */
    public void setTN3270Port(int value)
    {
        ke.setTN3270Port(value);
    }
    
    /**
     * Returns the value of Model.
     */
    public int getModel()
    {
        return ke.getModel();
    }
    
    /**
     * Sets the value of Model.
     */
    public void setModel(int value)
    {
        ke.setModel(value);
    }
    
    /**
     * Returns the value of HostCodepage.
     */
    public String getHostCodepage()
    {
        return ke.getHostCodepage();
    }
    
    /**
     * Sets the value of HostCodepage.
     */
    public void setHostCodepage(String value)
    {
        ke.setHostCodepage(value);
    }
    
    /**
     * Connects to the host, if not connected yet, and waits until the keyboard is unlocked.
     */
    private void init()
    {
        // Connects only once. Later calls reuse the open session. Waiting for the keyboard unlock
        // means the first keys of performWork follow the host's first screen.
        if (!ke.isConnected())
        {
            ke.connect();
            ke.waitUntilConnected();
            ke.waitUntilKeyboardUnlocked();
        }
    }
    
    /**
     * Company, numShares and userID are typed into the host screens, and cost receives the result.
     * All start empty rather than null.
     */
    private String      company =  "";
    private String      cost =  "";
    private String      numShares =  "";
    private String      userID =  "";
    
    /**
     * Sets the value of company.
     */
    public void setCompany(String company)
    {
        this.company = company;
    }
    
    /**
     * Returns the value of company.
     */
    public String getCompany()
    {
        return company;
    }
    
    /**
     * Sets the value of cost.
     */
    public void setCost(String cost)
    {
        this.cost = cost;
    }
    
    /**
     * Returns the value of cost.
     */
    public String getCost()
    {
        return cost;
    }
    
    /**
     * Sets the value of numShares.
     */
    public void setNumShares(String numShares)
    {
        this.numShares = numShares;
    }
    
    /**
     * Returns the value of numShares.
     */
    public String getNumShares()
    {
        return numShares;
    }
    
    /**
     * Sets the value of userID.
     */
    public void setUserID(String userID)
    {
        this.userID = userID;
    }
    
    /**
     * Returns the value of userID.
     */
    public String getUserID()
    {
        return userID;
    }
    
    /**
     * Performs the recorded navigation through the host screens.
     */
    public void performWork()
    {
        // Every key that sends to the host is followed by a wait for the keyboard unlock, so the
        // next keys go to the host's reply screen.
        init();
        
        ke.pressClear();
        ke.waitUntilKeyboardUnlocked();
        
        ke.typeString("BUY");
        ke.pressEnter();
        ke.waitUntilKeyboardUnlocked();
        
        // Tab moves to the next input field, so the host must show the fields in the order userID,
        // company, numShares.
        ke.typeString(userID);
        ke.tab();
        ke.typeString(company);
        ke.tab();
        ke.typeString(numShares);
        ke.pressEnter();
        ke.waitUntilKeyboardUnlocked();
        
        // Overwrites any value set through setCost with 10 characters read from the final screen.
        cost = ke.getReadableString(1527, 10);
    }
    
}
