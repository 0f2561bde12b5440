/*
 * Exposes the product name, version and fixed text through static getters backed by one current
 * instance. Each instance reads a properties resource when it is built and falls back to
 * "_UNKNOWN_" defaults. The class starts with the resource for an empty config prefix, and load
 * swaps in another.
 */
package branorix.util;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Properties;

public class ProductInfo
{
    private static final String  COPYRIGHT = "Copyright (c) 2001 Example Corp. All Rights Reserved.";
    /**
     * Built during class initialisation, so /branorix/product/product.properties is read before
     * any getter runs. load("x/") would instead read /branorix/product/x/product.properties.
     */
    private static ProductInfo   INSTANCE = new ProductInfo("");
    private        Properties    properties;
    public  static final int     STATUS_NONE = 0;
    public  static final int     STATUS_ACTIVE = 1;
    public  static final int     STATUS_EXPIRED = 2;
    private static      Calendar expiry = null;
    private static      String   notice = null;

    /*
     * load the Product Info (once)
     */
    private
    ProductInfo(String config)
    {
        Properties defaults = new Properties();

        defaults.put("product.name",    "_UNKNOWN_");
        defaults.put("product.version", "_UNKNOWN_");

        // The defaults sit behind the loaded values, so a key missing from the file, or a missing
        // file, still yields "_UNKNOWN_".
        properties = new Properties(defaults);

        try
        {
            InputStream in = getClass().getResourceAsStream("/branorix/product/" + 
                        config + "product.properties");
            if (in == null)
            {
                return;
            }

            properties.load(in);
            in.close();
        }
        catch (IOException ioe)
        {
            return;
        }
    }

    private String
    getProductName()
    {
        return properties.getProperty("product.name");
    }

    private String
    getProductVersion()
    {
        return properties.getProperty("product.version");
    }

    static void
    load(String config)
    {
        // Replaces the whole instance, so values from the previous config are dropped rather than
        // merged.
        ProductInfo.INSTANCE = new ProductInfo(config);
    }

    public static String
    getName()
    {
        return ProductInfo.INSTANCE.getProductName();
    }

    public static String
    getVersion()
    {
        return ProductInfo.INSTANCE.getProductVersion();
    }


    public static String
    getCopyright()
    {
        return COPYRIGHT;
    }

    public static String
    getBuildDate()
    {
        return new String("20020327");
    }

    public static boolean
    isValid()
    {
        expiry = null;

        if (expiry == null)
        {
            return true;
        }
        else
        {
            if (Calendar.getInstance().after(expiry))
            {
                return false;
            }
            else
            {
                return true;
            }
        }
    }


    public static String
    getExpiryDate()
    {
        String retval;

        // No expiry means no date. Otherwise the date is formatted in the default locale's long
        // style.
        if (expiry == null)
        {
            retval = null;
        }
        else
        {
            DateFormat df = DateFormat.getDateInstance(DateFormat.LONG);

            retval = df.format(expiry.getTime());
        }

        return retval;
    }

    public static String
    getNotice()
    {
        return notice;
    }
}
