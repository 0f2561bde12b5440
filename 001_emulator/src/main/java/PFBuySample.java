/****************************************************************
 * PFBuySample is a driver for the purpose of automating
 * the running the service program.
 ***************************************************************/
public class PFBuySample {

    public static void main(String [] args) {
        PFBuyBean pFBuyBean = new PFBuyBean();
    
        pFBuyBean.setUserID("fred");
        pFBuyBean.setCompany("comp1");
        // The share count goes in as a string, and all three inputs are set before performWork
        // runs.
        pFBuyBean.setNumShares("1");
        
        pFBuyBean.performWork();
        // Print the returned cost 
        System.out.println("Bought Shares. Cost was " + pFBuyBean.getCost());
        
    }
    

}
