/*
 * Describes PFBuyBean to bean builders in place of plain reflection. It gives a display name, nine
 * properties with short descriptions, two of them with their own editor classes, and one method,
 * performWork. Every descriptor is looked up by name on PFBuyBean, so a missing accessor or method
 * makes its list fall back to SimpleBeanInfo's answer. That answer is null, which tells the
 * Introspector to use reflection for that list instead.
 */
import java.beans.*;
import java.lang.reflect.*;

import branorix.clientapis.emulator.editors.ModelPropertyEditor;
import branorix.clientapis.emulator.editors.CodepagePropertyEditor;

/**
 * The BeanInfo of the bean PFBuyBean.
 */
public class PFBuyBeanBeanInfo extends SimpleBeanInfo
{
    /**
     * Every descriptor is resolved against this class, so the names given to createProp and
     * createMeth must match its public members.
     */
    private static final Class baseClass = PFBuyBean.class;
    
    /**
     * Returns the descriptor of the bean.
     */
    public BeanDescriptor getBeanDescriptor()
    {
        BeanDescriptor bd = new BeanDescriptor(baseClass);
        bd.setDisplayName("PFBuyBean(PATH3270 Bean)");
        return bd;
    }
    
    /**
     * Returns the descriptors of the properties of the bean.
     */
    public PropertyDescriptor[] getPropertyDescriptors()
    {
        try
        {
            // PropertyDescriptor capitalises the first letter to find the accessors: "company"
            // needs getCompany and setCompany, and "TN3270Host" needs getTN3270Host and
            // setTN3270Host.
            PropertyDescriptor[] properties =
            {
                createProp("company","company"),
                createProp("cost","cost of the shares"),
                createProp("HostCodepage","host codepage",CodepagePropertyEditor.class),
                createProp("KixEmulator","kixEmulator"),
                createProp("Model","model",ModelPropertyEditor.class),
                createProp("numShares","number of shares"),
                createProp("TN3270Host","host name"),
                createProp("TN3270Port","port number"),
                createProp("userID","user ID")
            };
            return properties;
        }
        catch (Exception e)
        {
            System.err.println("PFBuyBeanBeanInfo propertyDescriptor error: " + e);
            // One failed descriptor discards all nine, and the null from SimpleBeanInfo makes the
            // Introspector find the properties by reflection.
            return super.getPropertyDescriptors();
        }
    }
    
    /**
     * Returns the descriptors of the methods of the bean.
     */
    public MethodDescriptor[] getMethodDescriptors()
    {
        try
        {
            MethodDescriptor[] methods =
            {
                createMeth("performWork", "PerformWork")
            };
            return methods;
        }
        catch (Exception e)
        {
            System.err.println("PFBuyBeanBeanInfo methodDescriptor error: "+ e);
            return super.getMethodDescriptors();
        }
    }
    
    /**
     * Creates the descriptor of a method.
     */
    private MethodDescriptor createMeth(String name, String desc) throws NoSuchMethodException, SecurityException
    {
        // Only a public method taking no arguments matches; getMethod also finds inherited public
        // methods.
        Method m = baseClass.getMethod(name, new Class[] {});
        MethodDescriptor md = new MethodDescriptor(m);
        md.setShortDescription(desc);
        return md;
    }
    
    /**
     * Creates the descriptor of a read/write property.
     */
    private PropertyDescriptor createProp(String name, String desc) throws IntrospectionException
    {
        PropertyDescriptor pd = new PropertyDescriptor(name, baseClass);
        pd.setShortDescription(desc);
        return pd;
    }
    
    /**
     * Creates the descriptor of a read/write property with its property editor.
     */
    private PropertyDescriptor createProp(String name, String desc, Class editorClass) throws IntrospectionException
    {
        PropertyDescriptor pd = new PropertyDescriptor(name, baseClass);
        pd.setShortDescription(desc);
        // This editor is used instead of one the PropertyEditorManager would find for the
        // property's type.
        pd.setPropertyEditorClass(editorClass);
        return pd;
    }
}
