package branorix.util;

/**
 * A text field that only allows a bounded set of integer values to be input.
 */
public class IntRangeField extends SimpleTextField
{
	/**
	 * Starts at min.
	 */
	public IntRangeField(int min, int max)
	{
		this(min, max, min);
	}

	public IntRangeField(int min, int max, int initialValue)
	{
		this.min = min;
		this.max = max;

		setText(Integer.toString(initialValue));
	}

	/**
	 * Empty text passes so the field can be cleared. Anything else must parse as an int within
	 * min..max inclusive, so a lone "-" is rejected.
	 */
	protected boolean isValidText(String value)
	{
		// empty strings are ok
		if (value.length() == 0)
			return true;

		// ensure that the value represents an integer in the correct range
		try
		{
			int iValue = Integer.parseInt(value);

			if (iValue >= min && iValue <= max)
				return true;
			else
				return false;
		}
		catch (NumberFormatException oops)
		{
			return false;
		}
	}

	/**
	 * Empty text counts as min, matching getText.
	 */
	public int getIntValue()
	{
		String value = super.getText();

		// empty strings equate to the minimum value
		if(value.length() == 0)
			return min;
		else
			return Integer.parseInt(value);
	}

	public String getText()
	{
		String value = super.getText();

		// empty strings equate to the minimum value
		if(value.length() == 0)
			value = Integer.toString(min);

		return value;
	}

	/**
	 * The field is measured by the text of max, e.g. max 9999 is measured as "9999".
	 */
	protected String getDisplayedText()
	{
		// display the maximum value as the maximum column length
		return Integer.toString(max);
	}

	private int min;
	private int max;

}
