/*
 * Generates the Java source text of a BeanInfo class for a generated bean, taking the class and
 * package names from Registry.properties. setOffset builds each section buffer in turn: the
 * header, the property descriptors with their helper methods, the method descriptors and the
 * footer. render later appends the stored buffers to a CodeLines in a fixed order, so setOffset,
 * regenerate or propertyChange must run before the first render. Property entries merge five fixed
 * properties with the namespace's variables in case-insensitive name order. Namespace events
 * rebuild only the property part and its helpers, keep the indent of the last setOffset call, and
 * then call fireChanged.
 */
package branorix.nrt;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Vector;

import branorix.nrt.codegen.CodeLines;
import branorix.nrt.codegen.CodeSourceBase;
import branorix.nrt.codegen.CodeBuffer;
import branorix.nrt.glue.Registry;
import branorix.nrt.namespace.NameSpaceVariableString;
import branorix.nrt.namespace.NameSpace;
import branorix.nrt.namespace.NameSpaceChangeListener;
import branorix.nrt.namespace.NameSpaceVariable;
import branorix.nrt.namespace.NameSpaceEvent;

/**
  * This is a class that 
  * writes out the java code for the BeanInfo.
  * @see CodeBuffer
  */
public class BeanInfoGenerator extends CodeSourceBase
                               implements PropertyChangeListener, NameSpaceChangeListener {
    // the namespace.
    private NameSpace namespace;
    /**
     * These flags are reset at the start of each writeProperties call and set as its entries are
     * emitted. hasReadOnly and hasWriteOnly decide whether the createROProp and createWOProp
     * helpers are generated and rendered, so those helpers appear only when some entry calls them.
     */
    private boolean hasReadWrite = false;
    private boolean hasReadOnly = false;
    private boolean hasWriteOnly = false;
    /**
     * Holds the indentation level from the last setOffset call; the header uses it as is and every
     * other section uses one level deeper.
     */
    private int indent;

    private static final String BEANINFO = "beaninfo";



    /**
     * Holds one buffer per part of the generated class, each replaced whole when its write method
     * runs; render emits them in the order declared here, skipping roPropSection and woPropSection
     * when their flags are false.
     */
    private CodeBuffer headerSection;
    private CodeBuffer propertiesSection;
    private CodeBuffer methodsSection;
    private CodeBuffer createPropSection;
    private CodeBuffer createPropEditorSection;
    private CodeBuffer roPropSection;
    private CodeBuffer woPropSection;
    private CodeBuffer footerSection;

    /**
      * Construct a code generation object for the specified namespace.
      * @param namespace the namespace
      */
    public BeanInfoGenerator(NameSpace namespace) {
        // The namespace supplies the variables that are merged into the property list on each
        // writeProperties call.
        this.namespace = namespace;
    }

    /**
      * Not applicable
      */
    public String getName() {
        return "not applicable";
    }

    /**
      * write the template code  to a stream.
      * @param w the stream writer to write to
      */
    public int render(CodeLines w) {

        // The order of these calls is the layout of the generated class: header with
        // getBeanDescriptor, then getPropertyDescriptors, then getMethodDescriptors with
        // createMeth, then the private helpers, then the closing brace; the method returns 0 in
        // every case.
        w.addBuffer(headerSection);
        w.addBuffer(propertiesSection);
        w.addBuffer(methodsSection);

        w.addBuffer(createPropSection);
        w.addBuffer(createPropEditorSection);

        // roPropSection and woPropSection can be left over from an earlier run, so the current
        // flags, not whether the buffers exist, decide whether they are emitted.
        if (hasReadOnly)
            w.addBuffer(roPropSection);

        if (hasWriteOnly)
            w.addBuffer(woPropSection);

        w.addBuffer(footerSection);

        return 0;
    }

    /**
      * Generate the Java code.
      * @param i indentation level
      */
    public void setOffset(int i) {
        // The indent is stored before the write methods run because each one sizes its new
        // CodeBuffer from it; all four sections are rebuilt, so this is the full regeneration
        // path.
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
        // Any bean property change triggers a full rebuild at indent 0, and the event contents are
        // not read.
        setOffset(0);
        fireChanged();
    }

    /**
      * Regenerate the Java code.
      */
    public void regenerate() {
        // Performs the same full rebuild at indent 0 as propertyChange, for callers that have no
        // event.
        setOffset(0);
        fireChanged();
    }

    private void writeHeader() {

        headerSection = new CodeBuffer(indent);

        // A package statement is written only when package.name is non-empty; otherwise the
        // generated class has no package declaration.
        String pkgName = (String) Registry.properties.get("package.name");
        if (! pkgName.equals("")) {
            headerSection.addLine("package " + pkgName + ";");
            headerSection.addBlankLine();
        }

        headerSection.addLine("import java.beans.*;");
        headerSection.addLine("import java.lang.reflect.*;");

        headerSection.addBlankLine();

        // import the property editors
            headerSection.addLine("import branorix.clientapis.emulator.editors.ModelPropertyEditor;");
            // Both editor imports are always written, because property entries refer to editor
            // classes by simple name, such as ModelPropertyEditor.class.
            headerSection.addLine("import branorix.clientapis.emulator.editors.CodepagePropertyEditor;");

        headerSection.addBlankLine();

        // With class.name "Foo", the generated class is FooBeanInfo extending SimpleBeanInfo, and
        // baseClass is Foo.class, the class every generated helper introspects.
        String clsName = (String) Registry.properties.get("class.name");
        headerSection.addDocComment(Registry.kixRuntime.getMessage("beaninfo.class.desc", 
            new String[] { clsName }));

        headerSection.addLine("public class " + clsName + "BeanInfo" + 
            " extends SimpleBeanInfo {");

        headerSection.addLine( "private static final Class baseClass = " +
            clsName + ".class;");

        headerSection.addBlankLine();

        headerSection.addDocComment(Registry.kixRuntime.getString("beaninfo.getbeandesc.desc"));

        headerSection.addLine("public BeanDescriptor getBeanDescriptor() {");

        headerSection.addLine("BeanDescriptor bd = " +
                "new BeanDescriptor(baseClass);");

        headerSection.addLine("bd.setDisplayName(" + CodeBuffer.quote(clsName + 
            "(PATH3270 Bean)") + ");");

        headerSection.addLine("return bd;");
        headerSection.addLine("}");

        headerSection.addBlankLine();

    }

    /**
      * Write out a footer.
      */
    private void writeFooter() {

        // The closing brace of the generated class is written at indent + 1, like the body
        // sections.
        footerSection = new CodeBuffer(indent + 1);

        footerSection.addLine("}");

    }

    private void writeProperties() {

        // This section is rebuilt by setOffset and by every namespace event, and the same call
        // also recreates the helper buffers below.
        propertiesSection = new CodeBuffer(indent + 1);
 
        propertiesSection.addDocComment(Registry.kixRuntime.getString("beaninfo.getpropdesc.desc"));

        propertiesSection.addLine("public PropertyDescriptor[] " + 
            "getPropertyDescriptors() {");

        propertiesSection.addLine("try {");

        propertiesSection.addLine("PropertyDescriptor[] properties = {");

        // The flags start false so they reflect only the entries emitted by this call; render
        // reads them afterwards.
        hasReadWrite = false;
        hasReadOnly = false;
        hasWriteOnly = false;

        // Five fixed properties are built, each with a getter and a setter, so each becomes a
        // createProp entry; Model and HostCodepage also carry a property editor class.
        NameSpaceVariable viewKixEmulator = 
            new NameSpaceVariableString("KixEmulator",
                                        "kixEmulator");

        viewKixEmulator.setGetter(true);
        viewKixEmulator.setSetter(true);

        NameSpaceVariable viewTN3270Host = 
            new NameSpaceVariableString("TN3270Host",
                                        "host name");

        viewTN3270Host.setGetter(true);
        viewTN3270Host.setSetter(true);

        NameSpaceVariable viewTN3270Port = 
            new NameSpaceVariableString("TN3270Port",
                                        "port number");

        viewTN3270Port.setGetter(true);
        viewTN3270Port.setSetter(true);

        // model property editor

        NameSpaceVariable viewModel = 
            new NameSpaceVariableString("Model",
                                        "model", 
                                        modelEditorClass != null 
                                            ? modelEditorClass
                                            : (modelEditorClass 
                                               = loadClass(
                                   "branorix.clientapis.emulator.editors.ModelPropertyEditor")));

        // The editor class above is loaded only on the first call and is then cached in the static
        // modelEditorClass for later calls and for all instances; HostCodepage uses
        // codepageEditorClass the same way.
        viewModel.setGetter(true);
        viewModel.setSetter(true);


        // codepage property editor

        NameSpaceVariable viewHostCodepage = 
            new NameSpaceVariableString("HostCodepage",
                                        "host codepage", 
                                        codepageEditorClass != null 
                                            ? codepageEditorClass
                                            : (codepageEditorClass 
                                               = loadClass(
                                   "branorix.clientapis.emulator.editors.CodepagePropertyEditor")));

        viewHostCodepage.setGetter(true);
        viewHostCodepage.setSetter(true);

        // The fixed entries are added already in ascending order of their uppercased names, which
        // the insertion loop below relies on to keep the whole list sorted.
        Vector collection = new Vector();

        // sort the properties for write out in Insertion Sort order
        collection.addElement(viewHostCodepage);
        collection.addElement(viewKixEmulator);
        collection.addElement(viewModel);
        collection.addElement(viewTN3270Host);
        collection.addElement(viewTN3270Port);

        // Each namespace variable is inserted before the first entry whose uppercased name
        // compares greater, so a name equal to an existing one lands after it. For example, "Port"
        // passes HOSTCODEPAGE, KIXEMULATOR and MODEL, stops at TN3270HOST, and is inserted at
        // index 3.
        Enumeration e = namespace.getVariables();
        while (e.hasMoreElements()) {
            NameSpaceVariable view = 
                (NameSpaceVariable) e.nextElement();

            int i;

            for (i = 0; i < collection.size(); i++) {
                NameSpaceVariable sortView = 
                    (NameSpaceVariable) collection.elementAt(i);

                if (sortView.getName().toUpperCase().compareTo(
                    view.getName().toUpperCase()) > 0)
                    break;
            }

            // When no entry compares greater, i equals the size and the variable is appended at
            // the end.
            collection.insertElementAt(view, i);
        }


        
        // enumerate property names
        int j = 0;
        // size counts every entry, including any skipped below for having neither getter nor
        // setter, and j counts every entry seen, so j == size only at the last element of the
        // collection.
        int size = collection.size();
        
        e = collection.elements();
        while (e.hasMoreElements()) {
            NameSpaceVariable view = 
                (NameSpaceVariable) e.nextElement();
            
            j++;

            // A variable with neither accessor gets no descriptor entry.
            if ((! view.hasGetter()) && (! view.hasSetter()))
                continue;

            String method = null;

            // The accessor pattern picks the generated helper: both accessors yield createProp, a
            // setter only yields createWOProp, and a getter only yields createROProp.
            if (view.hasGetter() && view.hasSetter()) {
                method = "createProp";
                hasReadWrite = true;
            } else if ((! view.hasGetter()) && view.hasSetter()) {
                method = "createWOProp";
                hasWriteOnly = true;
            } else {
            	method = "createROProp";
            	hasReadOnly = true;
            }

            StringBuffer buf = new StringBuffer(method);
            buf.append('(');
            buf.append(CodeBuffer.quote(view.getName()));
            buf.append(',');
            buf.append(CodeBuffer.quote(view.getDescription()));
            // Only read-write entries that have a variable class pass it, which selects the
            // three-argument createProp overload. For example,
            // branorix.clientapis.emulator.editors.ModelPropertyEditor is written as
            // ModelPropertyEditor.class and resolves through the import in the header.
            if (view.getVariableClass() != null && method.equals("createProp")) {
                buf.append(',');
                buf.append(simpleName(view.getVariableClass().getName()));
                buf.append(".class");
            }
            buf.append(')');

            // A comma separates the array initializer elements and is left off after the last
            // element of the collection.
            if (j != size)
                buf.append(',');

            propertiesSection.addLine(buf.toString());
        }

        propertiesSection.addLine("};");
    
        propertiesSection.addLine("return properties;");

        propertiesSection.addLine("}");

        // The generated catch prints the error and falls back to SimpleBeanInfo's own result, so a
        // failed descriptor lookup does not propagate out of getPropertyDescriptors.
        propertiesSection.addLine("catch (Exception e) {");

        String clsName = (String) Registry.properties.get("class.name");
        propertiesSection.addLine("System.err.println(" + 
            CodeBuffer.quote(clsName + "BeanInfo propertyDescriptor error: ") + 
            " + e);");
        propertiesSection.addLine("return super.getPropertyDescriptors();");
        propertiesSection.addLine("}");

        propertiesSection.addLine("}");

        propertiesSection.addBlankLine();

        // write property descriptors helper.
        writeCreateProp();
        writeCreatePropWithEditor();

        // The read-only and write-only helpers are regenerated only when an entry above calls
        // them, using the flags set in this pass.
        if (hasReadOnly)
        	writeROProp();

        if (hasWriteOnly)
        	writeWOProp();

    }

    private void writeMethods() {

        methodsSection = new CodeBuffer(indent + 1);
 
        methodsSection.addDocComment(Registry.kixRuntime.getString("beaninfo.getmethdesc.desc"));

        methodsSection.addLine("public MethodDescriptor[] " + 
            "getMethodDescriptors() {");

        methodsSection.addLine("try {");

        methodsSection.addLine("MethodDescriptor[] methods = {");

        // Only performWork is described, and createMeth looks up a public no-argument method. A
        // bean without a public performWork() therefore makes the generated getMethodDescriptors
        // fall back to the superclass result through the catch below.
        methodsSection.addLine("createMeth(" + CodeBuffer.quote("performWork") + 
            ", " + CodeBuffer.quote("PerformWork") + ")");

        methodsSection.addLine("};");
    
        methodsSection.addLine("return methods;");

        methodsSection.addLine("}");

        methodsSection.addLine("catch (Exception e) {");

        String clsName = (String) Registry.properties.get("class.name");
        methodsSection.addLine("System.err.println(" + 
            CodeBuffer.quote(clsName + "BeanInfo methodDescriptor error: ") + 
            "+ e);");
        methodsSection.addLine("return super.getMethodDescriptors();");
        methodsSection.addLine("}");

        methodsSection.addLine("}");

        methodsSection.addBlankLine();

        methodsSection.addDocComment(Registry.kixRuntime.getString("beaninfo.meth.desc"));

        methodsSection.addLine("private MethodDescriptor createMeth(" + 
            "String name, String desc) throws NoSuchMethodException, SecurityException {");

        // The empty Class array limits the lookup to a public method with no parameters.
        methodsSection.addLine("Method m = baseClass.getMethod(name, " + 
            "new Class[] {});");

        methodsSection.addLine("MethodDescriptor md = new MethodDescriptor(m);");

        methodsSection.addLine("md.setShortDescription(desc);");

        methodsSection.addLine("return md;");

        methodsSection.addLine("}");

    }

    /**
      * Helper method that constructs
      * the actual createProp(String, String) method.
      */
    private void writeCreateProp() {

        createPropSection = new CodeBuffer(indent + 1);

        createPropSection.addBlankLine();

        createPropSection.addDocComment(Registry.kixRuntime.getString("beaninfo.prop.desc"));

        // The two-argument createProp relies on PropertyDescriptor(name, baseClass), which by the
        // java.beans naming convention needs both a get or is reader and a set writer on the bean.
        createPropSection.addLine("private PropertyDescriptor createProp(" + 
            "String name, String desc) throws IntrospectionException {");

        createPropSection.addLine(
            "PropertyDescriptor pd = new PropertyDescriptor(name, baseClass);");

        createPropSection.addLine("pd.setShortDescription(desc);");

        createPropSection.addLine("return pd;");


        createPropSection.addLine("}");

    }

    /**
      * Helper method that constructs
      * the actual createProp(String, String, Class) method.
      */
    private void writeCreatePropWithEditor() {

        createPropEditorSection = new CodeBuffer(indent + 1);

        createPropEditorSection.addBlankLine();

        createPropEditorSection.addDocComment(Registry.kixRuntime.getString("beaninfo.propwe.desc"));

        // Entries that append an editor class choose this overload; it differs from the
        // two-argument helper only by setting the property editor class.
        createPropEditorSection.addLine("private PropertyDescriptor createProp(" + 
            "String name, String desc, Class editorClass) throws IntrospectionException {");

        createPropEditorSection.addLine(
            "PropertyDescriptor pd = new PropertyDescriptor(name, baseClass);");

        createPropEditorSection.addLine("pd.setShortDescription(desc);");

        createPropEditorSection.addLine("pd.setPropertyEditorClass(editorClass);");

        createPropEditorSection.addLine("return pd;");

        createPropEditorSection.addLine("}");

    }

    /**
      * Helper method that constructs
      * the actual method which creates a property
      * with only a read method.
      */
    private void writeROProp() {

        roPropSection = new CodeBuffer(indent + 1);

        roPropSection.addBlankLine();

        roPropSection.addDocComment(Registry.kixRuntime.getString("beaninfo.roprop.desc"));

        roPropSection.addLine("private PropertyDescriptor createROProp(" + 
            "String name, String desc) throws IntrospectionException, NoSuchMethodException {");

        // The generated getter name capitalises the first letter, so the name "host" looks up
        // getHost; the null write method passed next makes the descriptor read-only.
        roPropSection.addLine("Method getter = baseClass.getMethod(" + 
            CodeBuffer.quote("get") + " + " + 
            "(name.substring(0, 1).toUpperCase() + name.substring(1)), null);");

        roPropSection.addLine(
            "PropertyDescriptor pd = new PropertyDescriptor(name, getter, null);");

        roPropSection.addLine("pd.setShortDescription(desc);");

        roPropSection.addLine("return pd;");


        roPropSection.addLine("}");

    }

    /**
      * Helper method that constructs
      * the actual method which creates a property
      * with only a write method.
      */
    private void writeWOProp() {

        woPropSection = new CodeBuffer(indent + 1);

        woPropSection.addBlankLine();

        woPropSection.addDocComment(Registry.kixRuntime.getString("beaninfo.woprop.desc"));

        woPropSection.addLine("private PropertyDescriptor createWOProp(" + 
            "String name, String desc) throws IntrospectionException, NoSuchMethodException {");

        // The setter name follows the same rule, so the name "host" uses setHost, and the null
        // read method name makes the descriptor write-only.
        woPropSection.addLine(
            "PropertyDescriptor pd = new PropertyDescriptor(name, baseClass, null, " + 
            CodeBuffer.quote("set") + " + " + 
            "(name.substring(0, 1).toUpperCase() + name.substring(1)));");

        woPropSection.addLine("pd.setShortDescription(desc);");

        woPropSection.addLine("return pd;");


        woPropSection.addLine("}");

    }

    /**
      * Do when the namespace changes.
      */
    public void onAdded(NameSpaceEvent evt) {
        // A namespace change alters only the property list, so only writeProperties runs; the
        // header, methods and footer buffers are kept at the indent of the last setOffset call.
        writeProperties();
        fireChanged();
    }

    /**
      * Do when the namespace changes.
      */
    public void onRemoved(NameSpaceEvent evt) {
        // Removal triggers the same property-only rebuild as onAdded.
        writeProperties();
        fireChanged();
    }

    /**
      * Do when the namespace changes.
      */
    public void onChanged(NameSpaceEvent evt) {
        // A changed variable may switch accessors or class, so the entries and helper flags are
        // recomputed here as well.
        writeProperties();
        fireChanged();
    }

    /**
      * Do when the namespace changes.
      */
    public void onCleared(NameSpaceEvent evt) {
        // A cleared namespace still yields the five fixed properties, because they are added on
        // every rebuild.
        writeProperties();
        fireChanged();
    }

    private static String simpleName(String fullName) {
        // Strips the package part of the name: "java.lang.String" gives lastIndexOf 9 and returns
        // "String", and a name without a dot is returned unchanged.
        final int idx = fullName.lastIndexOf('.');

        if (idx < 0)
            return fullName;
        return fullName.substring(idx + 1);
    }

    /**
     * These static caches are shared by all generators and are filled lazily by writeProperties on
     * first use.
     */
    static Class modelEditorClass;	// property editor for Model property
    static Class codepageEditorClass;	// property editor for HostCodepage

    /**
    	Load the specified class
    	@param name class name
     */
    static Class loadClass(String name) {
        // A missing class is rethrown as NoClassDefFoundError, an Error, so it escapes
        // writeProperties and the event handlers instead of yielding a null editor class.
        Class ret = null;
        
        try {
            ret = Class.forName(name);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
        
        return ret;
    }

}
