package branorix.nrt.namespace;

import java.util.Enumeration;

import branorix.nrt.codegen._Na222;
import branorix.nrt.codegen._Na61;
import branorix.nrt.codegen._Na68;
import branorix.nrt.glue._Na159;

public class NameSpaceJavaGenerator extends _Na61 implements NameSpaceChangeListener {

	private NameSpace	nameSpace;

	private _Na68		writer;
	
	public NameSpaceJavaGenerator(NameSpace ns) {
		nameSpace = ns;
		nameSpace.addListener(this);
	}
	public String _729() {
		return "not applicable";
	}	
	public int _728(_Na222 ap) {
		ap._1280(writer);
		return 0;
	}
	public void _724(int type) {
		writer = new _Na68(type);
		generateSource();
	}
	public void generateSource() {

		writer._309();

		// Insertion sort of the variables by name.
		int				n = nameSpace.getVariableCount();
		NameSpaceVariable v[] = new NameSpaceVariable[n];
		Enumeration		e = nameSpace.getVariables();
		int				i = 0;
		int				j = 0;
		int				k = 0;
		while(e.hasMoreElements()) {
			NameSpaceVariable nsv = (NameSpaceVariable)e.nextElement();
			for(i=0;i<k;i++) {
				if ((nsv.getName().compareTo(v[i].getName())<0)) {
					break;
				}
			}
			for(j=k-1;j>=i;j--) {
				v[j+1] = v[j];
			}
			v[i] = nsv;
			k++;
		}
		
		// Variable Declarations
		for(i=0;i<n;i++) {
			NameSpaceVariable nsv = (NameSpaceVariable)v[i];
			StringBuffer sb = new StringBuffer();
			sb.append("private ");
			if (nsv instanceof NameSpaceVariableString) {
				NameSpaceVariableString nsvs = (NameSpaceVariableString)nsv;
				sb.append("String      ");
				sb.append(nsvs.getName());
				sb.append(" =  \"");
				sb.append(nsvs.getDefaultValue());
				sb.append("\";");
			}
			else
			if (nsv instanceof NameSpaceVariableStringVector) {
				sb.append("Vector      ");
				sb.append(nsv.getName());
				sb.append(" =  new Vector();");
			}
			writer._319(sb.toString());			
		}
		writer._315();

		// Variable Getter/Setter Methods
		for(i=0;i<n;i++) {
			NameSpaceVariable nsv = (NameSpaceVariable)v[i];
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
			char chars[] = nsv.getName().toCharArray();
			chars[0] = Character.toUpperCase(chars[0]);
			String nsvname = new String(chars);	

			String vars[] = new String[1];
			vars[0] = nsv.getName();

			if (nsv.hasSetter()) {
				writer._313(_Na159._1093._767("code.setmethod.desc",vars));
				writer._319("public void set"+nsvname+"("+type+" "+nsv.getName()+") {");
				writer._319("this."+nsv.getName()+" = "+nsv.getName()+";");
				writer._319("}");			
				writer._315();
			}
			if (nsv.hasGetter()) {
				writer._313(_Na159._1093._767("code.getmethod.desc",vars));
				writer._319("public "+type+" get"+nsvname+"() {");
				writer._319("return "+nsv.getName()+";");
				writer._319("}");			
				writer._315();
			}
		}
	}
	public void onCleared(NameSpaceEvent e) {
	}
	public void onChanged(NameSpaceEvent e) {
		generateSource();
		_260();
	}
	public void onAdded(NameSpaceEvent e) {
		generateSource();
		_260();			
	}
	public void onRemoved(NameSpaceEvent e) {
		generateSource();
		_260();		
	}
}
