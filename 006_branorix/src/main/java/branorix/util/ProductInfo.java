/*
 * Reads the product name and version from a properties resource into one static instance, which
 * the static getters read. The instance starts with an empty product prefix, and load replaces it
 * with one built for the given product.
 */
package branorix.util;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Properties;

/**
 * Product information.
 */
public class ProductInfo
{
	/**
	 * This private constructor prevents users from creating instances.
	 */
	private ProductInfo (String product)
	{
		try
		{
			// These defaults back every lookup, so a missing resource or key yields _UNKNOWN_
			// rather than null.
			Properties defaults = new Properties();
			defaults.put("product.name", "_UNKNOWN_");
			defaults.put("product.version", "_UNKNOWN_");
			
			properties = new Properties(defaults);


			// Open the properties file as a resource
			InputStream propStream = getClass().getResourceAsStream("/branorix/product/" + product + "product.properties");
			// With no resource found, properties keeps only the defaults.
			if (propStream == null)
				return;

			// Load the property definitions
			properties.load(propStream);

			// Close the file stream
			propStream.close();
		}
		catch (IOException io)
		{
			// Ignore I/O errors
		}
	}

	private String readName()
	{
		return properties.getProperty("product.name");
	}

	private String readVersion()
	{
		return properties.getProperty("product.version");
	}

	public static String getProductName()
	{
		return instance.readName();
	}

	public static String getProductVersion()
	{
		return instance.readVersion();
	}

	static void load(String product)
	{
		// Replacing the shared instance makes later getter calls see the new product. For example,
		// product "x" reads /branorix/product/xproduct.properties.
		instance = new ProductInfo(product);
	}

	public static String getCopyright()
	{
		return ProductInfo.COPYRIGHT;
	}

	public static String getBuildDate()
	{
		return new String("20020327");
	}

	public static boolean isValid()
	{
		String date = (String) null;
		expiryDate = null;
		if(expiryDate == null)
			return true;
		if(Calendar.getInstance().after(expiryDate))
		{

			return false;
		} else
		{

			return true;
		}
	}

	public static String getExpiryText()
	{
		String text = (String) null;
		// Returns null while no expiry date is set; otherwise formats it with DateFormat style 1
		// (LONG).
		return expiryDate != null ? DateFormat.getDateInstance(1).format(expiryDate.getTime()) : null;
	}

	public static String getBuildId()
	{
		return buildId;
	}

	private static final String COPYRIGHT = "Copyright (c) 2001 Example Software Ltd. All Rights Reserved.";
	// Current product information
	private static ProductInfo instance = new ProductInfo("");

	// Properties object
	private Properties properties;
	public static final int VALUE_0 = 0;
	public static final int VALUE_1 = 1;
	public static final int VALUE_2 = 2;
	private static Calendar expiryDate = null;
	private static String buildId = null;

}
