import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import branorix.stub.Tn3270Host;

/**
 * PFBuyBean, the bean kixpf generated for the BUY transaction, run against
 * the TN3270 host stand-in: the cost it returns is the price of the price
 * file times the number of shares bought.
 */
public class PFBuyBeanTest
{
    @Rule
    public Timeout timeout = Timeout.seconds(60);

    private Tn3270Host host;

    @Before
    public void startHost() throws IOException
    {
        // Port 0 is passed, and the bean is later pointed at host.getPort() rather than a fixed
        // number.
        host = new Tn3270Host(0);
        host.start();
    }

    @After
    public void stopHost()
    {
        host.stop();
    }

    @Test
    public void oneShareOfComp1ForFredCostsItsPrice() throws IOException
    {
        String cost = buy("fred", "comp1", "1");

        // The expected cost comes from the price file, so this assertion follows the file.
        assertEquals(cost(price("comp1"), 1), cost.trim());
        // This one pins the text: the file's comp1 price times 1, rounded to two places, must read
        // 12.50.
        assertEquals("12.50", cost.trim());
    }

    /** Runs the bean as PFBuySample does, on the stand-in's port. */
    private String buy(String user, String company, String shares)
    {
        PFBuyBean bean = new PFBuyBean();
        bean.setTN3270Port(host.getPort());
        bean.setUserID(user);
        bean.setCompany(company);
        bean.setNumShares(shares);
        try {
            bean.performWork();
            return bean.getCost();
        } finally {
            // In finally so a failing performWork leaves no session open before the host stops;
            // disconnects only when connected.
            if (bean.getKixEmulator().isConnected()) {
                bean.getKixEmulator().disconnect();
                bean.getKixEmulator().waitUntilDisconnected();
            }
        }
    }

    /** The price per share of a company, from the stand-in's price file. */
    private static BigDecimal price(String company) throws IOException
    {
        // Read relative to the working directory, from stubs/prices.txt.
        for (String line : Files.readAllLines(new File("stubs", "prices.txt").toPath(),
                StandardCharsets.UTF_8)) {
            // Fields are split on whitespace: company, then price; lines with fewer than two
            // fields are skipped.
            String[] p = line.trim().split("\\s+");
            // Only the file side is lower-cased, so the company passed in must already be lower
            // case.
            if (p.length >= 2 && p[0].toLowerCase(Locale.ROOT).equals(company)) {
                return new BigDecimal(p[1]);
            }
        }
        throw new IllegalArgumentException("no price for " + company);
    }

    private static String cost(BigDecimal price, int shares)
    {
        // For example, price 12.5 and 3 shares give 37.50; toPlainString never uses an exponent.
        return price.multiply(new BigDecimal(shares)).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
