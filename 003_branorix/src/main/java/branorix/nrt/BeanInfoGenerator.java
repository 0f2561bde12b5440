package branorix.nrt;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Vector;

import branorix.nrt.codegen._Na222;
import branorix.nrt.codegen._Na61;
import branorix.nrt.codegen._Na68;
import branorix.nrt.glue._Na159;
import branorix.nrt.namespace.NameSpaceVariableString;
import branorix.nrt.namespace._Na218;
import branorix.nrt.namespace._Na27;
import branorix.nrt.namespace._Na36;
import branorix.nrt.namespace._Na71;

/**
  * This is a class that 
  * writes out the java code for the BeanInfo.
  * @see _Na68
  */
public class BeanInfoGenerator extends _Na61
                               implements PropertyChangeListener, _Na27 {
    // the namespace.
    private _Na218 namespace;
    private boolean hasReadWrite = false;
    private boolean hasReadOnly = false;
    private boolean hasWriteOnly = false;
    private int indent;

    private static final String BEANINFO = "beaninfo";



    private _Na68 headerSection;
    private _Na68 propertiesSection;
    private _Na68 methodsSection;
    private _Na68 createPropSection;
    private _Na68 createPropEditorSection;
    private _Na68 roPropSection;
    private _Na68 woPropSection;
    private _Na68 footerSection;

    /**
      * Construct a code generation object for the specified namespace.
      * @param namespace the namespace
      */
    public BeanInfoGenerator(_Na218 namespace) {
        this.namespace = namespace;
    }

    /**
      * Not applicable
      */
    public String _729() {
        return "not applicable";
    }

    /**
      * write the template code  to a stream.
      * @param w the stream writer to write to
      */
    public int _728(_Na222 w) {

        w._1280(headerSection);
        w._1280(propertiesSection);
        w._1280(methodsSection);

        w._1280(createPropSection);
        w._1280(createPropEditorSection);

        if (hasReadOnly)
            w._1280(roPropSection);

        if (hasWriteOnly)
            w._1280(woPropSection);

        w._1280(footerSection);

        return 0;
    }

    /**
      * Generate the Java code.
      * @param i indentation level
      */
    public void _724(int i) {
        indent = i;
        writeHeader();
        writeProperties();
        writeMethods();
        writeFooter();
    }

    /**
      * Do when a property is changed.
      */
    public void propertyChange(PropertyChangeEvent evt) {
        _724(0);
        _260();
    }

    /**
      * Regenerate the Java code.
      */
    public void _601() {
        _724(0);
        _260();
    }

    private void writeHeader() {

        headerSection = new _Na68(indent);

        String pkgName = (String) _Na159._1099.get("package.name");
        if (! pkgName.equals("")) {
            headerSection._319("package " + pkgName + ";");
            headerSection._315();
        }

        headerSection._319("import java.beans.*;");
        headerSection._319("import java.lang.reflect.*;");

        headerSection._315();

        // import the property editors
            headerSection._319("import branorix.clientapis.emulator.editors.ModelPropertyEditor;");
            headerSection._319("import branorix.clientapis.emulator.editors.CodepagePropertyEditor;");

        headerSection._315();

        String clsName = (String) _Na159._1099.get("class.name");
        headerSection._313(_Na159._1093._767("beaninfo.class.desc", 
            new String[] { clsName }));

        headerSection._319("public class " + clsName + "BeanInfo" + 
            " extends SimpleBeanInfo {");

        headerSection._319( "private static final Class baseClass = " +
            clsName + ".class;");

        headerSection._315();

        headerSection._313(_Na159._1093._768("beaninfo.getbeandesc.desc"));

        headerSection._319("public BeanDescriptor getBeanDescriptor() {");

        headerSection._319("BeanDescriptor bd = " +
                "new BeanDescriptor(baseClass);");

        headerSection._319("bd.setDisplayName(" + _Na68._318(clsName + 
            "(PATH3270 Bean)") + ");");

        headerSection._319("return bd;");
        headerSection._319("}");

        headerSection._315();

    }

    /**
      * Write out a footer.
      */
    private void writeFooter() {

        footerSection = new _Na68(indent + 1);

        footerSection._319("}");

    }

    private void writeProperties() {

        propertiesSection = new _Na68(indent + 1);
 
        propertiesSection._313(_Na159._1093._768("beaninfo.getpropdesc.desc"));

        propertiesSection._319("public PropertyDescriptor[] " + 
            "getPropertyDescriptors() {");

        propertiesSection._319("try {");

        propertiesSection._319("PropertyDescriptor[] properties = {");

        hasReadWrite = false;
        hasReadOnly = false;
        hasWriteOnly = false;

        _Na36 viewKixEmulator = 
            new NameSpaceVariableString("KixEmulator",
                                        "kixEmulator");

        viewKixEmulator._188(true);
        viewKixEmulator._189(true);

        _Na36 viewTN3270Host = 
            new NameSpaceVariableString("TN3270Host",
                                        "host name");

        viewTN3270Host._188(true);
        viewTN3270Host._189(true);

        _Na36 viewTN3270Port = 
            new NameSpaceVariableString("TN3270Port",
                                        "port number");

        viewTN3270Port._188(true);
        viewTN3270Port._189(true);

        // model property editor

        _Na36 viewModel = 
            new NameSpaceVariableString("Model",
                                        "model", 
                                        modelEditorClass != null 
                                            ? modelEditorClass
                                            : (modelEditorClass 
                                               = loadClass(
                                   "branorix.clientapis.emulator.editors.ModelPropertyEditor")));

        viewModel._188(true);
        viewModel._189(true);


        // codepage property editor

        _Na36 viewHostCodepage = 
            new NameSpaceVariableString("HostCodepage",
                                        "host codepage", 
                                        codepageEditorClass != null 
                                            ? codepageEditorClass
                                            : (codepageEditorClass 
                                               = loadClass(
                                   "branorix.clientapis.emulator.editors.CodepagePropertyEditor")));

        viewHostCodepage._188(true);
        viewHostCodepage._189(true);

        Vector collection = new Vector();

        // sort the properties for write out in Insertion Sort order
        collection.addElement(viewHostCodepage);
        collection.addElement(viewKixEmulator);
        collection.addElement(viewModel);
        collection.addElement(viewTN3270Host);
        collection.addElement(viewTN3270Port);

        Enumeration e = namespace._1266();
        while (e.hasMoreElements()) {
            _Na36 view = 
                (_Na36) e.nextElement();

            int i;

            for (i = 0; i < collection.size(); i++) {
                _Na36 sortView = 
                    (_Na36) collection.elementAt(i);

                if (sortView._178().toUpperCase().compareTo(
                    view._178().toUpperCase()) > 0)
                    break;
            }

            collection.insertElementAt(view, i);
        }


        
        // enumerate property names
        int j = 0;
        int size = collection.size();
        
        e = collection.elements();
        while (e.hasMoreElements()) {
            _Na36 view = 
                (_Na36) e.nextElement();
            
            j++;

            if ((! view._176()) && (! view._177()))
                continue;

            String method = null;

            if (view._176() && view._177()) {
                method = "createProp";
                hasReadWrite = true;
            } else if ((! view._176()) && view._177()) {
                method = "createWOProp";
                hasWriteOnly = true;
            } else {
            	method = "createROProp";
            	hasReadOnly = true;
            }

            StringBuffer buf = new StringBuffer(method);
            buf.append('(');
            buf.append(_Na68._318(view._178()));
            buf.append(',');
            buf.append(_Na68._318(view._184()));
            if (view._190() != null) {
                buf.append(',');
                buf.append(simpleName(view._190().getName()));
                buf.append(".class");
            }
            buf.append(')');

            if (j != size)
                buf.append(',');

            propertiesSection._319(buf.toString());
        }

        propertiesSection._319("};");
    
        propertiesSection._319("return properties;");

        propertiesSection._319("}");

        propertiesSection._319("catch (Exception e) {");

        String clsName = (String) _Na159._1099.get("class.name");
        propertiesSection._319("System.err.println(" + 
            _Na68._318(clsName + "BeanInfo propertyDescriptor error: ") + 
            " + e);");
        propertiesSection._319("return super.getPropertyDescriptors();");
        propertiesSection._319("}");

        propertiesSection._319("}");

        propertiesSection._315();

        // write property descriptors helper.
        writeCreateProp();
        writeCreatePropWithEditor();

        if (hasReadOnly)
        	writeROProp();

        if (hasWriteOnly)
        	writeWOProp();

    }

    private void writeMethods() {

        methodsSection = new _Na68(indent + 1);
 
        methodsSection._313(_Na159._1093._768("beaninfo.getmethdesc.desc"));

        methodsSection._319("public MethodDescriptor[] " + 
            "getMethodDescriptors() {");

        methodsSection._319("try {");

        methodsSection._319("MethodDescriptor[] methods = {");

        methodsSection._319("createMeth(" + _Na68._318("performWork") + 
            ", " + _Na68._318("PerformWork") + ")");

        methodsSection._319("};");
    
        methodsSection._319("return methods;");

        methodsSection._319("}");

        methodsSection._319("catch (Exception e) {");

        String clsName = (String) _Na159._1099.get("class.name");
        methodsSection._319("System.err.println(" + 
            _Na68._318(clsName + "BeanInfo methodDescriptor error: ") + 
            "+ e);");
        methodsSection._319("return super.getMethodDescriptors();");
        methodsSection._319("}");

        methodsSection._319("}");

        methodsSection._315();

        methodsSection._313(_Na159._1093._768("beaninfo.meth.desc"));

        methodsSection._319("private MethodDescriptor createMeth(" + 
            "String name, String desc) throws NoSuchMethodException, SecurityException {");

        methodsSection._319("Method m = baseClass.getMethod(name, " + 
            "new Class[] {});");

        methodsSection._319("MethodDescriptor md = new MethodDescriptor(m);");

        methodsSection._319("md.setShortDescription(desc);");

        methodsSection._319("return md;");

        methodsSection._319("}");

    }

    /**
      * Helper method that constructs
      * the actual createProp(String, String) method.
      */
    private void writeCreateProp() {

        createPropSection = new _Na68(indent + 1);

        createPropSection._315();

        createPropSection._313(_Na159._1093._768("beaninfo.prop.desc"));

        createPropSection._319("private PropertyDescriptor createProp(" + 
            "String name, String desc) throws IntrospectionException {");

        createPropSection._319(
            "PropertyDescriptor pd = new PropertyDescriptor(name, baseClass);");

        createPropSection._319("pd.setShortDescription(desc);");

        createPropSection._319("return pd;");


        createPropSection._319("}");

    }

    /**
      * Helper method that constructs
      * the actual createProp(String, String, Class) method.
      */
    private void writeCreatePropWithEditor() {

        createPropEditorSection = new _Na68(indent + 1);

        createPropEditorSection._315();

        createPropEditorSection._313(_Na159._1093._768("beaninfo.propwe.desc"));

        createPropEditorSection._319("private PropertyDescriptor createProp(" + 
            "String name, String desc, Class editorClass) throws IntrospectionException {");

        createPropEditorSection._319(
            "PropertyDescriptor pd = new PropertyDescriptor(name, baseClass);");

        createPropEditorSection._319("pd.setShortDescription(desc);");

        createPropEditorSection._319("pd.setPropertyEditorClass(editorClass);");

        createPropEditorSection._319("return pd;");

        createPropEditorSection._319("}");

    }

    /**
      * Helper method that constructs
      * the actual method which creates a property
      * with only a read method.
      */
    private void writeROProp() {

        roPropSection = new _Na68(indent + 1);

        roPropSection._315();

        roPropSection._313(_Na159._1093._768("beaninfo.roprop.desc"));

        roPropSection._319("private PropertyDescriptor createROProp(" + 
            "String name, String desc) throws IntrospectionException, NoSuchMethodException {");

        roPropSection._319("Method getter = baseClass.getMethod(" + 
            _Na68._318("get") + " + " + 
            "(name.substring(0, 1).toUpperCase() + name.substring(1)), null);");

        roPropSection._319(
            "PropertyDescriptor pd = new PropertyDescriptor(name, getter, null);");

        roPropSection._319("pd.setShortDescription(desc);");

        roPropSection._319("return pd;");


        roPropSection._319("}");

    }

    /**
      * Helper method that constructs
      * the actual method which creates a property
      * with only a write method.
      */
    private void writeWOProp() {

        woPropSection = new _Na68(indent + 1);

        woPropSection._315();

        woPropSection._313(_Na159._1093._768("beaninfo.woprop.desc"));

        woPropSection._319("private PropertyDescriptor createWOProp(" + 
            "String name, String desc) throws IntrospectionException, NoSuchMethodException {");

        woPropSection._319("Method setter = baseClass.getMethod(" + 
            _Na68._318("set") + " + " + 
            "(name.substring(0, 1).toUpperCase() + name.substring(1)), null);");

        woPropSection._319(
            "PropertyDescriptor pd = new PropertyDescriptor(name, null, setter);");

        woPropSection._319("pd.setShortDescription(desc);");

        woPropSection._319("return pd;");


        woPropSection._319("}");

    }

    /**
      * Do when the namespace changes.
      */
    public void _156(_Na71 evt) {
        writeProperties();
        _260();
    }

    /**
      * Do when the namespace changes.
      */
    public void _159(_Na71 evt) {
        writeProperties();
        _260();
    }

    /**
      * Do when the namespace changes.
      */
    public void _157(_Na71 evt) {
        writeProperties();
        _260();
    }

    /**
      * Do when the namespace changes.
      */
    public void _158(_Na71 evt) {
        writeProperties();
        _260();
    }

    private static String simpleName(String fullName) {
        final int idx = fullName.lastIndexOf('.');

        if (idx < 0)
            return fullName;
        return fullName.substring(idx + 1);
    }

    static Class modelEditorClass;	// property editor for Model property
    static Class codepageEditorClass;	// property editor for HostCodepage

    /**
    	Load the specified class
    	@param name class name
     */
    static Class loadClass(String name) {
        Class ret = null;
        
        try {
            ret = Class.forName(name);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
        
        return ret;
    }

}
