/*
 * Lets a component expose a text label; ClickableImageButton returns null when it was built
 * without one.
 */
package branorix.webclient.util;

public interface Labeled {
	
	public String getLabel();

}
