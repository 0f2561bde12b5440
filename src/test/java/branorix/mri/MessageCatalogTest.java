package branorix.mri;

import static org.junit.Assert.assertEquals;

import java.util.MissingResourceException;

import org.junit.Test;

public class MessageCatalogTest {

    private final MessageCatalog catalog = new MessageCatalog();

    @Test
    public void aKeyGivesItsText() {
        assertEquals("Variables", catalog.getString("namespaceview.title"));
        assertEquals("File", catalog.createMenu("workspace.file").getText());
    }

    @Test
    public void aMessageIsFormattedWithItsArguments() {
        assertEquals("Do you really want to delete the variable total?",
            catalog.getMessage("namespaceview.deleteconfirm", new Object[] { "total" }));
        assertEquals("3 elements",
            catalog.getMessage("namespaceview.model.vectsize", new Object[] { "3" }));
    }

    @Test
    public void errorsAreNumbered() {
        assertEquals("Error: the settings file could not be written.", catalog.getErrorMessage(5));
    }

    @Test(expected = MissingResourceException.class)
    public void anUnknownKeyIsMissing() {
        catalog.getString("no.such.key");
    }
}
