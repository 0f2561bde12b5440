/*
 * Decides which variables a NameSpace reports or enumerates when it is passed one.
 */
package branorix.nrt.namespace;

public interface NameSpaceFilter {
	public boolean accepts(NameSpaceVariable v);
	public Class getFilterClass();
}
