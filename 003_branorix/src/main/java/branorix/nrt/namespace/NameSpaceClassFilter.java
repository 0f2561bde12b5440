package branorix.nrt.namespace;

/**
 * Matches only on the exact runtime class.
 */
public class NameSpaceClassFilter implements NameSpaceFilter {

	private Class filterClass;

	public NameSpaceClassFilter(Class filterClass) {
		this.filterClass = filterClass;
	}
	// Accepts every variable whose class is not the filter class.
	public boolean accepts(NameSpaceVariable v) {
		// A subclass of filterClass is not equal to it, so it is accepted.
		if (v.getClass().equals(filterClass)) {
			return false;
		}
		return true;
	}
	public Class getFilterClass() {
		return filterClass;
	}
}
