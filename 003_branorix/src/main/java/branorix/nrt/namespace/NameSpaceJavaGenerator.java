package branorix.nrt.namespace;

import java.util.Enumeration;

import branorix.nrt.codegen.CodeLines;
import branorix.nrt.codegen.CodeSourceBase;
import branorix.nrt.codegen.CodeBuffer;
import branorix.nrt.glue.Registry;

/**
 * Emits Java field declarations and accessor methods for every namespace variable. The output is
 * rebuilt on each add, remove or change.
 */
public class NameSpaceJavaGenerator extends CodeSourceBase implements NameSpaceChangeListener {

	private NameSpace	nameSpace;

	private CodeBuffer		writer;
	
	public NameSpaceJavaGenerator(NameSpace ns) {
		nameSpace = ns;
		nameSpace.addListener(this);
	}
	public String getName() {
		return "not applicable";
	}	
	public int render(CodeLines ap) {
		ap.addBuffer(writer);
		return 0;
	}
	/**
	 * Until this creates the buffer, generateSource does nothing.
	 */
	public void setOffset(int type) {
		writer = new CodeBuffer(type);
		generateSource();
	}
	public void generateSource() {

		if (writer == null) {
			return;
		}
		writer.clear();

		// Insertion sort of the variables by name.
		int				n = nameSpace.getVariableCount();
		NameSpaceVariable v[] = new NameSpaceVariable[n];
		Enumeration		e = nameSpace.getVariables();
		int				i = 0;
		int				j = 0;
		int				k = 0;
		while(e.hasMoreElements()) {
			NameSpaceVariable nsv = (NameSpaceVariable)e.nextElement();
			// Finds the first slot whose name sorts after nsv, so equal names keep their arrival
			// order. Example: with [a, c] and b arriving, i is 1.
			for(i=0;i<k;i++) {
				if ((nsv.getName().compareTo(v[i].getName())<0)) {
					break;
				}
			}
			// Shifts from the end to open slot i; in the example c moves to index 2.
			for(j=k-1;j>=i;j--) {
				v[j+1] = v[j];
			}
			v[i] = nsv;
			k++;
		}
		
		// Variable Declarations
		for(i=0;i<n;i++) {
			NameSpaceVariable nsv = v[i];
			StringBuffer sb = new StringBuffer();
			sb.append("private ");
			if (nsv instanceof NameSpaceVariableString) {
				NameSpaceVariableString nsvs = (NameSpaceVariableString)nsv;
				sb.append("String      ");
				sb.append(nsvs.getName());
				sb.append(" =  ");
				// String.valueOf turns a null default into the text "null" before quoting.
				sb.append(CodeBuffer.quote(String.valueOf(nsvs.getDefaultValue())));
				sb.append(";");
			}
			else
			if (nsv instanceof NameSpaceVariableStringVector) {
				sb.append("Vector      ");
				sb.append(nsv.getName());
				sb.append(" =  new Vector();");
			}
			writer.addLine(sb.toString());			
		}
		writer.addBlankLine();

		// Variable Getter/Setter Methods
		for(i=0;i<n;i++) {
			NameSpaceVariable nsv = v[i];
			String type = null;
			if (nsv instanceof NameSpaceVariableString) {
				type = "String";
			}
			else
			if (nsv instanceof NameSpaceVariableStringVector) {
				type = "Vector";
			}
			else {
				type = "InternalLogicError";
			}
			// Capitalises the first letter for method names, e.g. count gives setCount. An empty
			// name throws here.
			char chars[] = nsv.getName().toCharArray();
			chars[0] = Character.toUpperCase(chars[0]);
			String nsvname = new String(chars);	

			// Message arguments; the variable name fills the doc comment text.
			String vars[] = new String[1];
			vars[0] = nsv.getName();

			if (nsv.hasSetter()) {
				writer.addDocComment(Registry.kixRuntime.getMessage("code.setmethod.desc",vars));
				writer.addLine("public void set"+nsvname+"("+type+" "+nsv.getName()+") {");
				writer.addLine("this."+nsv.getName()+" = "+nsv.getName()+";");
				writer.addLine("}");			
				writer.addBlankLine();
			}
			if (nsv.hasGetter()) {
				writer.addDocComment(Registry.kixRuntime.getMessage("code.getmethod.desc",vars));
				writer.addLine("public "+type+" get"+nsvname+"() {");
				writer.addLine("return "+nsv.getName()+";");
				writer.addLine("}");			
				writer.addBlankLine();
			}
		}
	}
	/**
	 * NameSpace.clear fires REMOVED per variable instead, so nothing is needed here.
	 */
	public void onCleared(NameSpaceEvent e) {
	}
	public void onChanged(NameSpaceEvent e) {
		// Regenerates before notifying, so listeners see the new source.
		generateSource();
		fireChanged();
	}
	public void onAdded(NameSpaceEvent e) {
		generateSource();
		fireChanged();			
	}
	public void onRemoved(NameSpaceEvent e) {
		generateSource();
		fireChanged();		
	}
}
