/*
 * Supplies JavaBeans introspection metadata for the KixEmulator class, so builder tools see a
 * chosen set of methods, properties, event sets, a display name and icons rather than only what
 * plain reflection finds. Each getter builds its descriptors by reflecting on emulatorClass, which
 * is resolved once when this class initializes. Other Class objects are looked up lazily through
 * classForName and kept in package-level static fields. Private helpers turn a name and a short
 * description into a MethodDescriptor or one of several PropertyDescriptor variants. When a caught
 * exception occurs, a getter prints it to standard error and returns the inherited SimpleBeanInfo
 * result instead of a partial array.
 */
package branorix.clientapis.emulator;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.EventSetDescriptor;
import java.beans.IndexedPropertyDescriptor;
import java.beans.IntrospectionException;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.lang.reflect.Method;

import branorix.util.SmallImageCache;
import branorix.util.ImageCache;

/**
 * Extends SimpleBeanInfo, so any getter not overridden here, and every fallback after a failed
 * lookup, returns the inherited result. That result is null, which tells the Introspector to use
 * its own reflection for that kind of descriptor.
 */
public class KixEmulatorBeanInfo extends SimpleBeanInfo
{
    /**
     * Static initializers run in textual order, and emulatorClassCache is declared further down
     * without an initializer, so it is still null here. The conditional therefore takes the lookup
     * branch, which also fills the cache. If the emulator class cannot be found, classForName
     * throws NoClassDefFoundError and loading this BeanInfo fails.
     */
    private static final Class emulatorClass = 
	(KixEmulatorBeanInfo.emulatorClassCache != null ?
	 KixEmulatorBeanInfo.emulatorClassCache : 
	 (emulatorClassCache = KixEmulatorBeanInfo.classForName("branorix.clientapis.emulator.KixEmulator")));
    
    /* Class lookups, cached on first use */
    
    static Class emulatorClassCache;
    /**
     * These fields stay null until the first getter that needs them assigns them, through the
     * pattern "field != null ? field : (field = classForName(...))". They are unsynchronized. Two
     * threads racing on the same field can each call classForName and store the result.
     */
    static Class stringClass;
    static Class pointClass;
    static Class colorClass;
    static Class intArrayClass;
    static Class colorArrayClass;
    
    /**
     * Property editor classes are named by string and loaded only when getPropertyDescriptors
     * runs, so this BeanInfo does not refer to the editors package at compile time.
     */
    static Class modelEditorClass;
    static Class codepageEditorClass;
    static Class printStyleEditorClass;
    static Class cursorStyleEditorClass;
    
    /**
     * Listener interface classes for the event sets built in getEventSetDescriptors. They are
     * filled lazily, like the other caches.
     */
    static Class mouseListenerClass;
    static Class keyListenerClass;
    static Class componentListenerClass;
    static Class focusListenerClass;
    static Class mouseMotionListenerClass;
    static Class propertyChangeListenerClass;
    static Class kixEmulatorListenerClass;
    

    /**
     * A new descriptor is built on every call. Only its display name is changed from the default,
     * so builder tools show that label instead of the class name.
     */
    public BeanDescriptor getBeanDescriptor()
    {
	BeanDescriptor bd = new BeanDescriptor(emulatorClass);
	bd.setDisplayName("Sun 3270 Terminal");
	return(bd);
    }
    
    /**
     * Class.getMethod matches only public methods, including inherited ones, with exactly these
     * parameter types. An overload that is absent throws NoSuchMethodException. The caller turns
     * that into a fallback for the whole list.
     */
    private MethodDescriptor methodDescriptor(String name, String desc, Class parms[]) 
        throws NoSuchMethodException,
               SecurityException
    {
        Method m = emulatorClass.getMethod(name, parms);
        MethodDescriptor md = new MethodDescriptor(m);
        md.setShortDescription(desc);
        return(md);
    }

    /**
     * Overload for no-argument methods. It passes an empty parameter array, so for example
     * "connect" resolves only to connect().
     */
    private MethodDescriptor methodDescriptor(String name, String desc)
        throws NoSuchMethodException,
               SecurityException
    {
      return(methodDescriptor(name, desc, new Class[]{}));
    }
    
    /**
     * Overloads are listed separately and told apart by their parameter arrays. For example,
     * disconnect() and disconnect(String) become two descriptors, and isCharUnderlined appears
     * once with (int) and once with (int, int). "[I" and "[Ljava.awt.Color;" are the JVM class
     * names for int[] and Color[]. If any single lookup fails, no descriptors from this list are
     * returned.
     */
    public MethodDescriptor[] getMethodDescriptors()
    {
	try {
            return(new MethodDescriptor[] {
                methodDescriptor("connect",            "Start the emulation"),
                methodDescriptor("disconnect",         "Stop the emulation"),
                methodDescriptor("disconnect",         "Stop the emulation with specified message", new Class[] { stringClass != null ? stringClass : (stringClass = KixEmulatorBeanInfo.classForName("java.lang.String")) }),

                methodDescriptor("isCharUnderlined",   "Is the character underlined",                       new Class[] { Integer.TYPE }),
                methodDescriptor("isCharUnderlined",   "Is the character underlined",                       new Class[] { Integer.TYPE, Integer.TYPE }),
                methodDescriptor("isCharReversed",     "Is the character reversed",                         new Class[] { Integer.TYPE }),
                methodDescriptor("isCharReversed",     "Is the character reversed",                         new Class[] { Integer.TYPE, Integer.TYPE }),
                methodDescriptor("isCharFlashing",     "Is the character flashing",                         new Class[] { Integer.TYPE }),
                methodDescriptor("isCharFlashing",     "Is the character flashing",                         new Class[] { Integer.TYPE, Integer.TYPE }),

                methodDescriptor("cursorLeft",         "Move the cursor Left"),
                methodDescriptor("cursorRight",        "Move the cursor Right"),
                methodDescriptor("cursorUp",           "Move the cursor Up"),
                methodDescriptor("cursorDown",         "Move the cursor Down"),
                methodDescriptor("tab",                "Press the tab key"),
                methodDescriptor("backtab",            "Press the backtab key"),
                methodDescriptor("home",               "Press the home key"),
                methodDescriptor("typeChar",           "Type the character specified", new Class[] { Character.TYPE }),
                methodDescriptor("typeCharNVT",        "Type the character specified", new Class[] { Character.TYPE }),
                methodDescriptor("typeString",         "Type the string specified", new Class[] { stringClass != null ? stringClass : (stringClass = KixEmulatorBeanInfo.classForName("java.lang.String")) }),
                methodDescriptor("eraseEndOfField",    "Erase to the end of the field"),
                methodDescriptor("eraseInput",         "Press the erase input key"),
                methodDescriptor("delete",             "Press the delete key"),
                methodDescriptor("backspace",          "Press the backspace key"),
                methodDescriptor("pressEnter",         "Press the enter key"),
                methodDescriptor("newline",            "Press the newline key"),
                methodDescriptor("pressPF",            "Press PF Key",                              new Class[] { Integer.TYPE }),
                methodDescriptor("pressPA",            "Press PA Key",                              new Class[] { Integer.TYPE }),
                methodDescriptor("pressClear",         "Press the clear key"),
                methodDescriptor("pressDUP",           "Press the DUP Key"),
                methodDescriptor("pressFieldMark",     "Press the FieldMark Key"),
                methodDescriptor("pressReset",         "Press the Reset Key"),
                methodDescriptor("pressATTN",          "Press the ATTN Key"),
                methodDescriptor("pressSysreq",        "Press the Sysreq Key"),
                methodDescriptor("pressCursorSelect",  "Press the CursorSelect Key"),
                methodDescriptor("getFields",          "Returns the fields on the screen as a Vector"),
                methodDescriptor("findField",          "Find the field, given the offset",                new Class[] { Integer.TYPE }),
                methodDescriptor("offsetFromRowColumn","Return the offset given the row,column",          new Class[] { Integer.TYPE, Integer.TYPE }),
                methodDescriptor("rowFromOffset",      "Return the row given the offset",                 new Class[] { Integer.TYPE}),
                methodDescriptor("columnFromOffset",   "Return the column given the offset",              new Class[] { Integer.TYPE}),
                methodDescriptor("offsetFromPoint",    "Return the offset given a row, column",           new Class[] { Integer.TYPE, Integer.TYPE }),
                methodDescriptor("offsetFromPoint",    "Return the offset given a point",           new Class[] { pointClass != null ? pointClass : (pointClass = KixEmulatorBeanInfo.classForName("java.awt.Point"))}),
                methodDescriptor("moveCursorToOffset", "Move the cursor to the offset",                   new Class[] { Integer.TYPE }),
                methodDescriptor("moveCursorToRowColumn","Move the cursor to the row and column",         new Class[] { Integer.TYPE, Integer.TYPE}),
                methodDescriptor("addHighlightArea",   "Highlights the specified area on the emulator", new Class[] { Integer.TYPE, Integer.TYPE, colorClass != null ? colorClass : (colorClass = KixEmulatorBeanInfo.classForName("java.awt.Color")) }),
                methodDescriptor("addHighlightAreas",  "Highlights the specified areas on the emulator", new Class[] { 
                    intArrayClass != null ? intArrayClass : (intArrayClass = KixEmulatorBeanInfo.classForName("[I")),
                    intArrayClass != null ? intArrayClass : (intArrayClass = KixEmulatorBeanInfo.classForName("[I")),
                    colorArrayClass != null ? colorArrayClass : (colorArrayClass = KixEmulatorBeanInfo.classForName("[Ljava.awt.Color;"))}),
                methodDescriptor("removeAllHighlightAreas", "Removes all of the highlighted areas"),
                methodDescriptor("dispose",            "Disposes the emulator"),
                methodDescriptor("getReadableString",  "Gets the readable string", new Class[] { Integer.TYPE, Integer.TYPE }),
                methodDescriptor("getBoundary",        "Gets the boundary"),
                methodDescriptor("waitHeuristic",      "Wait for a response from the host in a heuristic manner", new Class[] { Integer.TYPE }),
                methodDescriptor("waitUntilConnected", "Wait until the emulator is connected"),
                methodDescriptor("waitUntilDisconnected","Wait until the emulator is disconnected"),
                methodDescriptor("waitUntilKeyboardUnlocked", "Wait until the emulator keyboard is unlocked")
            });
        } catch(Exception e) {
            // Catching Exception covers NoSuchMethodException and SecurityException from the
            // helpers. NoClassDefFoundError from classForName is an Error, so it is not caught
            // here and propagates to the caller.
            System.err.println("md error => " + e);
        }
        // Reached only after a failure. The full descriptor array is discarded and the inherited
        // default is returned, so builder tools see reflected methods rather than this curated
        // list.
        return(super.getMethodDescriptors());
    }

    /**
     * Same as propertyDescriptor, but it also attaches a custom editor class. Passing null, as
     * forceEWA does, keeps the standard editor lookup for that property's type.
     */
    private PropertyDescriptor editorPropertyDescriptor(String name, String desc, Class ped) 
        throws IntrospectionException
    {
        PropertyDescriptor pd = propertyDescriptor(name, desc);
        pd.setPropertyEditorClass(ped);
        return(pd);
    }

    private PropertyDescriptor propertyDescriptor(String name, String desc) 
        throws IntrospectionException
    {
        // This constructor capitalizes the first letter and requires both a reader and a writer.
        // For example, "model" needs isModel or getModel plus setModel, and "TN3270Host" needs
        // getTN3270Host plus setTN3270Host. If either is missing, it throws
        // IntrospectionException.
        PropertyDescriptor pd = new PropertyDescriptor(name, emulatorClass);
        pd.setShortDescription(desc);
        return(pd);
    }

    /**
     * Builds a read-only descriptor from a single getter, trying the boolean "is" form before the
     * "get" form. No setter is looked up, so the property can be read but not written.
     */
    private PropertyDescriptor getterPropertyDescriptor(String name, String desc)
        throws IntrospectionException
    {
        // Capitalizes by hand to build method names. For example, "cursorRow" becomes "CursorRow",
        // so the lookup tries isCursorRow() and then getCursorRow(). An empty name makes
        // substring(0,1) throw StringIndexOutOfBoundsException.
        String initial = name.substring(0,1).toUpperCase();
        String rest    = name.substring(1);
        String capName = new StringBuffer(initial).append(rest).toString();
        Method m = null;
        try {
            try {
                // A null parameter array is treated by getMethod as an empty one, so this matches
                // only the no-argument form.
                m = emulatorClass.getMethod("is" + capName, null);
            } catch(NoSuchMethodException e) {
                m = emulatorClass.getMethod("get" + capName, null);
            }
        } catch(NoSuchMethodException e) {
            // Reached only when neither the "is" nor the "get" form exists. The message names only
            // the "get" form.
            throw new IntrospectionException("method get" + capName + "() not found");
        }
        // Passing null as the write method marks the property read-only.
        PropertyDescriptor pd = new PropertyDescriptor(name, m, null);
        pd.setShortDescription(desc);
        return(pd);
    }

    /**
     * Takes explicit getter and setter names instead of deriving them, because names such as
     * isKeyboardLocked do not follow from the property name. A null setMethod gives a read-only
     * property. isBound tells tools whether the bean fires PropertyChange events for this
     * property.
     */
    private PropertyDescriptor boundPropertyDescriptor(
            String name, 
            String desc,
            String getMethod,
            String setMethod,
            boolean isBound) 
        throws IntrospectionException
    {
        PropertyDescriptor pd = new PropertyDescriptor(name, emulatorClass, getMethod, setMethod);
        pd.setShortDescription(desc);
        pd.setBound(isBound);
        return(pd);
    }

    /**
     * Resolves four methods for an indexed property. The plain getter and setter use getParms and
     * setParms, and the indexed pair uses igetParms and isetParms. Each getter lookup tries "is"
     * before "get". Any missing method throws IntrospectionException with a message that says
     * which of the four was not found.
     */
    private IndexedPropertyDescriptor indexedPropertyDescriptor(
            String name, String desc, 
            Class getParms[],  Class setParms[], 
            Class igetParms[], Class isetParms[]) 
        throws IntrospectionException
    {
        String initial = name.substring(0,1).toUpperCase();
        String rest    = name.substring(1);
        String capName = new StringBuffer(initial).append(rest).toString();
        Method m, im, sm, ism;
        try {
            try {
                // For extendedColors, getParms is null, which getMethod treats as no parameters.
                // The whole-array getter is therefore isExtendedColors() or getExtendedColors().
                m = emulatorClass.getMethod("is" + capName, getParms);
            } catch(NoSuchMethodException e) {
                m = emulatorClass.getMethod("get" + capName, getParms);
            }
        } catch(NoSuchMethodException e) {
            throw new IntrospectionException("method get" + capName + "() not found" );
        }
        try {
            try {
                im = emulatorClass.getMethod("is" + capName, igetParms);
            } catch(NoSuchMethodException e) {
                im = emulatorClass.getMethod("get" + capName, igetParms);
            }
        } catch(NoSuchMethodException e) {
            throw new IntrospectionException("indexed method get" + capName + "() not found" );
        }
        try {
            // Setters have no "is" form, so there is only one lookup. For extendedColors, this one
            // expects setExtendedColors(Color[]).
            sm = emulatorClass.getMethod("set" + capName, setParms);
        } catch(NoSuchMethodException e) {
            throw new IntrospectionException("method set" + capName + "() not found");
        }
        try {
            ism = emulatorClass.getMethod("set" + capName, isetParms);
        } catch(NoSuchMethodException e) {
            throw new IntrospectionException("indexed method set" + capName + "() not found");
        }

        // The argument order is read, write, indexed read, indexed write. This differs from the
        // order in which the methods were looked up above.
        IndexedPropertyDescriptor ipd = new IndexedPropertyDescriptor(name, m, sm, im, ism);
        ipd.setShortDescription(desc);
        ipd.setPropertyEditorClass(null);
        // Hidden properties are left out of property sheets in builder tools. The descriptor is
        // still visible through introspection.
        ipd.setHidden(true);
        return(ipd);
    }

    /**
     * Each entry uses the helper that matches how its accessors are shaped. Fully read/write
     * properties use propertyDescriptor, getter-only ones use getterPropertyDescriptor, properties
     * with a custom editor use editorPropertyDescriptor, and properties with nonstandard accessor
     * names or bound flags use boundPropertyDescriptor.
     */
    public PropertyDescriptor[] getPropertyDescriptors() 
    {
	try {
            // Parameter lists for the extendedColors indexed property. The whole-array setter
            // takes Color[], the indexed getter takes an int, and the indexed setter takes an int
            // and a Color. They are built before the array because its indexedPropertyDescriptor
            // entry needs them.
            Class setParmsI[]   = new Class[] { colorArrayClass != null ? colorArrayClass : (colorArrayClass = KixEmulatorBeanInfo.classForName("[Ljava.awt.Color;"))};
            Class igetParmsI[]  = new Class[] { Integer.TYPE };
            Class isetParmsI[]  = new Class[] { Integer.TYPE, colorClass != null ? colorClass : (colorClass = KixEmulatorBeanInfo.classForName("java.awt.Color"))};

            // The array is built in a single expression, so the first IntrospectionException
            // abandons every descriptor, not only the faulty one. The same editor class can serve
            // two properties: cursorStyleEditorClass is looked up for overtypeCursorStyle and then
            // reused from the cache for insertCursorStyle.
            return(new PropertyDescriptor[] {
                /* Property, Description */
                propertyDescriptor("TN3270Host",        "TN3270 host"),
                propertyDescriptor("TN3270Port",        "TN3270 port"),
                editorPropertyDescriptor("model",       "Terminal model",        modelEditorClass != null ? modelEditorClass : (modelEditorClass = KixEmulatorBeanInfo.classForName("branorix.clientapis.emulator.editors.ModelPropertyEditor"))),
                editorPropertyDescriptor("hostCodepage","Host codepage",         codepageEditorClass != null ? codepageEditorClass : (codepageEditorClass = KixEmulatorBeanInfo.classForName("branorix.clientapis.emulator.editors.CodepagePropertyEditor"))),
                propertyDescriptor("networkInactivityTimeout",  "Network Inactivity Timeout"),
                getterPropertyDescriptor("maximumRows", "The maximum Number of Rows"),
                getterPropertyDescriptor("maximumColumns", "The maximum Number of Columns"),
                getterPropertyDescriptor("maximumDisplaySize", "The maximum Display Size"),
                getterPropertyDescriptor("rows", "The number of Rows"),
                getterPropertyDescriptor("columns", "The number of Columns"),
                getterPropertyDescriptor("displaySize", "The Display Size"),
                getterPropertyDescriptor("identifierString", "Bean Version and Build ID"),
                getterPropertyDescriptor("copyrightString",  "Sun Copyright String"),
                getterPropertyDescriptor("lastDisconnectionReason",   "LastDisconnectionReason"),
                getterPropertyDescriptor("cursorRow",   "The row containing the cursor"),
                getterPropertyDescriptor("cursorColumn","The column containing the cursor"),
                getterPropertyDescriptor("cursorOffset","The Cursor Offset"),
                getterPropertyDescriptor("formatted",   "The formatted value of the display"),
                getterPropertyDescriptor("displayBuffer","A Copy of the display buffer"),
                getterPropertyDescriptor("extendedAttributeBuffer","A Copy of the Extended Attribute buffer"),
                getterPropertyDescriptor("colorBuffer", "A Copy of the color buffer"),
                getterPropertyDescriptor("charSetBuffer", "A Copy of the char set buffer"),
                getterPropertyDescriptor("columnWidth",  "The column width in pixels"),
                getterPropertyDescriptor("rowHeight",    "The row height in pixels"),
                getterPropertyDescriptor("terminalMode", "The mode of operation of this terminal"),
                propertyDescriptor("preferredNetname", "The preferred 3270 Netname"),
                propertyDescriptor("font",     "Font"),
                propertyDescriptor("background", "The Background Color"),
                propertyDescriptor("unprotectedNormalColor", "The Unprotected Normal Color"),
                propertyDescriptor("protectedNormalColor",   "The Protected Normal Color"),
                propertyDescriptor("unprotectedIntenseColor","The unprotected Intense Color"),
                propertyDescriptor("protectedIntenseColor",  "The Protected Intense Color"),
                propertyDescriptor("statusBarBackground",    "The Status Bar Background"),
                propertyDescriptor("statusBarForeground",    "The Status Bar Foreground"),
                indexedPropertyDescriptor("extendedColors", "The Extended Colors", null, setParmsI, igetParmsI, isetParmsI),
                editorPropertyDescriptor("printStyle", "The Print Style", printStyleEditorClass != null ? printStyleEditorClass : (printStyleEditorClass = KixEmulatorBeanInfo.classForName("branorix.clientapis.emulator.editors.PrintStylePropertyEditor"))),
                propertyDescriptor("statusBarShowing", "Is the status Bar showing"),
                editorPropertyDescriptor("overtypeCursorStyle", "The Overtype Cursor Style", cursorStyleEditorClass != null ? cursorStyleEditorClass : (cursorStyleEditorClass = KixEmulatorBeanInfo.classForName("branorix.clientapis.emulator.editors.CursorStylePropertyEditor"))),
                propertyDescriptor("overtypeCursorColor", "The Overtype Cursor Color"),
                propertyDescriptor("overtypeCursorFlashing", "The Overtype Cursor Blink"),
                editorPropertyDescriptor("insertCursorStyle", "The Insert Cursor Style", cursorStyleEditorClass != null ? cursorStyleEditorClass : (cursorStyleEditorClass = KixEmulatorBeanInfo.classForName("branorix.clientapis.emulator.editors.CursorStylePropertyEditor"))),
                propertyDescriptor("insertCursorColor", "The Insert Cursor Color"),
                propertyDescriptor("insertCursorFlashing", "The Insert Cursor Blink"),
                propertyDescriptor("keyHandling", "Key Handling"),
                editorPropertyDescriptor("forceEWA",             "Force EWA", null),
                propertyDescriptor("TN3270EAllowed",       "TN3270EAllowed"),
                propertyDescriptor("numericInputValidation", "Numeric input validation"),
                propertyDescriptor("enabled",              "Enabled"),
                propertyDescriptor("keyboardInitiallyUnlocked",    "Keyboard Initially Unlocked"),
                boundPropertyDescriptor("netname", "The 3270 Netname", "getNetname", null, true),
                boundPropertyDescriptor("keyboardLockState", "keyboard lock state", "isKeyboardLocked", null, true),
                boundPropertyDescriptor("connectionState",   "connection state",    "getConnectionState",    null, true),
                boundPropertyDescriptor("inserting",     "insert mode",         "isInserting",           "setInserting", true),
                boundPropertyDescriptor("disconnected",  "disconnected property", "isDisconnected", null,  true),
                boundPropertyDescriptor("connecting",    "connecting property",   "isConnecting", null,    true),
                boundPropertyDescriptor("connected",     "connected property",   "isConnected",   null, true),
                boundPropertyDescriptor("disconnecting", "disconnecting property", "isDisconnecting", null, true),
                boundPropertyDescriptor("sysreqAllowed","sysreq allowed property", "isSysreqAllowed", null, true),
                boundPropertyDescriptor("capturingData","Capturing Data property", "isCapturingData", "setCapturingData", false)  
            });
        } catch(IntrospectionException e) {
                // Only IntrospectionException is caught. A NoClassDefFoundError from loading an
                // editor class, or a runtime exception from a helper, propagates instead of
                // reaching the fallback below.
                System.err.println("pd error => " + e);
        }
        // Reached only after a caught failure, and it returns the inherited default in place of
        // the curated list.
        return(super.getPropertyDescriptors());

    }

    /**
     * Each event set pairs a listener interface with the names of its listener methods and the
     * add/remove registration methods on emulatorClass. The local strings hold those listener
     * method names so each array literal below lists them by variable.
     */
    public EventSetDescriptor[] getEventSetDescriptors()
    {
        String mouseClickedMethodName = "mouseClicked";
        String mouseEnteredMethodName = "mouseEntered";
        String mouseExitedMethodName = "mouseExited";
        String mousePressedMethodName = "mousePressed";
        String mouseReleasedMethodName = "mouseReleased";

        String keyPressedMethodName = "keyPressed";
        String keyTypedMethodName = "keyTyped";
        String keyReleasedMethodName = "keyReleased";

        String componentHiddenMethodName = "componentHidden";
        String componentMovedMethodName = "componentMoved";
        String componentResizedMethodName = "componentResized";
        String componentShownMethodName = "componentShown";

        String focusGainedMethodName = "focusGained";
        String focusLostMethodName = "focusLost";

        String mouseDraggedMethodName = "mouseDragged";
        String mouseMovedMethodName = "mouseMoved";

        String propertyChangeMethodName = "propertyChange";

        String hostChangedScreenMethodName = "hostChangedScreen";

        try {
	    // Each EventSetDescriptor constructor checks that the listener interface declares every
	    // named method and that emulatorClass has the add and remove methods. A failure throws
	    // IntrospectionException, which the catch below turns into the fallback.
	    EventSetDescriptor esd[] = new EventSetDescriptor[] {
                new EventSetDescriptor(
		                emulatorClass,"mouse",  
                                mouseListenerClass != null ? mouseListenerClass : (mouseListenerClass = KixEmulatorBeanInfo.classForName("java.awt.event.MouseListener")),
		                new String[] { mouseClickedMethodName,
                                               mouseEnteredMethodName,
                                               mouseExitedMethodName,
                                               mousePressedMethodName,
                                               mouseReleasedMethodName},
		                "addMouseListener",
                                "removeMouseListener"),

                new EventSetDescriptor(
                                emulatorClass,"key",
                                keyListenerClass != null ? keyListenerClass : (keyListenerClass = KixEmulatorBeanInfo.classForName("java.awt.event.KeyListener")),
                                new String[] { keyPressedMethodName,
                                               keyTypedMethodName,
                                               keyReleasedMethodName},
                                "addKeyListener",
                                "removeKeyListener"),
                
                new EventSetDescriptor(
                                emulatorClass,"component",
                                componentListenerClass != null ? componentListenerClass : (componentListenerClass = KixEmulatorBeanInfo.classForName("java.awt.event.ComponentListener")),
                                new String[] { componentHiddenMethodName,
                                               componentMovedMethodName,
                                               componentResizedMethodName,
                                               componentShownMethodName},
                                "addComponentListener",
                                "removeComponentListener"),
                
                new EventSetDescriptor(
                                emulatorClass,"focus",
                                focusListenerClass != null ? focusListenerClass : (focusListenerClass = KixEmulatorBeanInfo.classForName("java.awt.event.FocusListener")),
                                new String[] { focusGainedMethodName,
                                               focusLostMethodName},
                                "addFocusListener",
                                "removeFocusListener"),
                
                new EventSetDescriptor(
                                emulatorClass,"mouseMotion",
                                mouseMotionListenerClass != null ? mouseMotionListenerClass : (mouseMotionListenerClass = KixEmulatorBeanInfo.classForName("java.awt.event.MouseMotionListener")),
                                new String[] { mouseDraggedMethodName,
                                               mouseMovedMethodName},
                                "addMouseMotionListener",
                                "removeMouseMotionListener"),
                
                new EventSetDescriptor(
                                emulatorClass,"propertyChange",
                                propertyChangeListenerClass != null ? propertyChangeListenerClass : (propertyChangeListenerClass = KixEmulatorBeanInfo.classForName("java.beans.PropertyChangeListener")),
                                new String[] { propertyChangeMethodName },
                                "addPropertyChangeListener",
                                "removePropertyChangeListener")  ,
                
                new EventSetDescriptor(
                                emulatorClass,"kixEmulator",
                                kixEmulatorListenerClass != null ? kixEmulatorListenerClass : (kixEmulatorListenerClass = KixEmulatorBeanInfo.classForName("branorix.clientapis.emulator.KixEmulatorListener")),
                                new String[] { hostChangedScreenMethodName },
                                "addKixEmulatorListener",
                                "removeKixEmulatorListener")  
            };

            // Display names are set by array position, so the order here follows the order in
            // which the descriptors were created above. Inserting or reordering an entry changes
            // which descriptor each index refers to.
            esd[0].setDisplayName("mouse");
            esd[1].setDisplayName("key");
            esd[2].setDisplayName("component");
            esd[3].setDisplayName("component");
            esd[4].setDisplayName("mouseMotion");
            esd[5].setDisplayName("Property Changes");
            esd[6].setDisplayName("KixEmulator Events");

            return(esd);
        } catch (Exception e) {
            // Caught exceptions are printed with the class and method name. NoClassDefFoundError
            // from a listener class lookup is an Error and passes through this catch.
            System.err.println("Exception :");
            System.err.println("KixEmulatorBeanInfo.getEventSetDescriptors(): " + e);
        }
        // Reached only after a caught failure, so tools fall back to discovering event sets by
        // reflection.
        return(super.getEventSetDescriptors());
    }

    /**
     * Only the 32x32 colour kind gets the image from ImageCache. Every other kind, including 16x16
     * colour and both monochrome sizes, falls through to the image from SmallImageCache.
     */
    public Image getIcon(int iconKind)
    {
	switch(iconKind) {
          case ICON_COLOR_32x32 :
             return(ImageCache.getImage(0));
	}
	return(SmallImageCache.getImage(0));
    }

    
    /**
     * Used by every lazy cache lookup in this class. It turns the checked ClassNotFoundException
     * into an unchecked NoClassDefFoundError, so lookups can sit inside field initializers and
     * array literals without try blocks.
     */
    static Class classForName(String name)
    { 
        try {
	    return(Class.forName(name));
        } catch(ClassNotFoundException e) {
	    // Only the message of the original exception is kept, and the exception itself is not
	    // attached as a cause.
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }

}
