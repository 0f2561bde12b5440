package branorix.util;

/**
 * assertions framework
 */
public class Asserts
{
	/**
	 * test a boolean expression
	 */
	public static void isTrue(boolean v) throws IllegalArgumentException
	{
		// All three checks signal failure with the unchecked IllegalArgumentException, so callers
		// need no throws clause.
		if(!v)
		   throw new IllegalArgumentException("assertion failed: expression false");
	}

	/**
	 * test an object for non-null
	 */
	public static void notNull(Object o) throws IllegalArgumentException
	{
		if(o == null)
			throw new IllegalArgumentException("assertion failed: null reference");
	}

	/**
	 * assertion of failure
	 */
	public static void fail() throws IllegalArgumentException
	{
		// Throws every time; call it only where control must never arrive.
		throw new IllegalArgumentException("assertion failed: always");
	}
}
