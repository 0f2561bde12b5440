package branorix.mri;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JMenu;

/**
 * The texts of the navigation recorder: window titles, menus, actions,
 * dialogs and messages, read from the resource bundle
 * <code>branorix/mri/kixpf.properties</code>.
 */
public class MessageCatalog {

    /** The base name of the resource bundle. */
    public static final String BUNDLE_NAME = "branorix.mri.kixpf";

    private ResourceBundle bundle;

    public MessageCatalog() {
        // Uses the default locale. Throws MissingResourceException if no bundle with this base
        // name is found.
        this(ResourceBundle.getBundle(BUNDLE_NAME));
    }

    public MessageCatalog(ResourceBundle bundle) {
        this.bundle = bundle;
    }

    /**
     * Returns the text for the key.
     *
     * @throws MissingResourceException if there is no text for the key
     */
    public String getString(String key) {
        return bundle.getString(key);
    }

    /**
     * Returns the text for the key with its {0}, {1} ... placeholders
     * replaced by the arguments.
     */
    public String getMessage(String key, Object[] args) {
        // MessageFormat treats single quotes as escapes, so a literal apostrophe in the bundle
        // text must be written twice.
        return MessageFormat.format(getString(key), args);
    }

    /**
     * Returns an empty menu labelled with the text for the key.
     */
    public JMenu createMenu(String key) {
        return new JMenu(getString(key));
    }

    /**
     * Returns the error message with the given number.
     */
    public String getErrorMessage(int number) {
        // Number 12 reads the key "error.12". A missing key throws, as in getString.
        return getString("error." + number);
    }
}
