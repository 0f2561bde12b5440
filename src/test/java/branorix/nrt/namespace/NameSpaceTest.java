/*
 * Checks NameSpace's rules for adding, duplicate names, filters, reference counts and removal
 * through the events it sends. Recorder is registered as a listener and notes each callback's kind
 * and variable in two parallel lists. A test compares the event sequence as a string and the
 * variables by index.
 */
package branorix.nrt.namespace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class NameSpaceTest {

    /** Records the events the name space sends. */
    static class Recorder implements NameSpaceChangeListener {
        final List<String> events = new ArrayList<String>();
        final List<NameSpaceVariable> variables = new ArrayList<NameSpaceVariable>();

        public void onCleared(NameSpaceEvent e) { record("cleared", e); }
        public void onChanged(NameSpaceEvent e) { record("changed", e); }
        public void onAdded(NameSpaceEvent e) { record("added", e); }
        public void onRemoved(NameSpaceEvent e) { record("removed", e); }

        /**
         * Entry i of events and entry i of variables belong to the same callback.
         */
        private void record(String what, NameSpaceEvent e) {
            events.add(what);
            variables.add(e.getVariable());
        }
    }

    @Test
    public void addingAVariableTellsEveryListener() {
        NameSpace ns = new NameSpace();
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        ns.addListener(first);
        ns.addListener(second);

        NameSpaceVariableString account = new NameSpaceVariableString("account", "account number");
        // One add reaches both listeners, each with the same variable object.
        ns.addVariable(account);

        assertEquals("[added]", first.events.toString());
        assertSame(account, first.variables.get(0));
        assertEquals("[added]", second.events.toString());
        assertSame(account, ns.getVariable("account"));
    }

    @Test
    public void aDuplicateNameIsNotAdded() {
        NameSpace ns = new NameSpace();
        Recorder rec = new Recorder();
        ns.addListener(rec);
        NameSpaceVariableString first = new NameSpaceVariableString("name", "first");
        ns.addVariable(first);

        // Same name but a different variable type: the add is dropped and no second event is sent.
        ns.addVariable(new NameSpaceVariableStringVector("name", "second"));

        assertEquals(1, ns.getVariableCount());
        assertSame(first, ns.getVariable("name"));
        assertEquals("[added]", rec.events.toString());
    }

    @Test
    public void aFilteredAddIsStoredButOnlyAcceptedVariablesAreAnnounced() {
        NameSpace ns = new NameSpace();
        Recorder rec = new Recorder();
        ns.addListener(rec);
        // Built with the String variable class; as the assertions show, a String variable added
        // with this filter is stored but not announced, while the vector variable is announced.
        NameSpaceFilter noStrings = new NameSpaceClassFilter(NameSpaceVariableString.class);

        ns.addVariable(new NameSpaceVariableString("s", ""), noStrings);
        ns.addVariable(new NameSpaceVariableStringVector("v", ""), noStrings);

        // Both variables are stored, but only v produced an added event.
        assertEquals(2, ns.getVariableCount());
        assertEquals("[added]", rec.events.toString());
        assertEquals("v", rec.variables.get(0).getName());
    }

    @Test
    public void retainingAndReleasingAVariableIsAChangeOfTheNameSpace() {
        NameSpace ns = new NameSpace();
        NameSpaceVariableStringVector list = new NameSpaceVariableStringVector("list", "");
        ns.addVariable(list);
        Recorder rec = new Recorder();
        // The listener joins after the add, so no added event is recorded.
        ns.addListener(rec);

        // retain raises the count from 0 to 1 and release brings it back to 0; each one sends a
        // changed event from the name space.
        list.retain();
        assertEquals(1, list.getRefCount());
        list.release();

        assertEquals(0, list.getRefCount());
        assertEquals("[changed, changed]", rec.events.toString());
    }

    @Test
    public void removingAVariableTellsTheListenersAndStopsItsEvents() {
        NameSpace ns = new NameSpace();
        NameSpaceVariableString v = new NameSpaceVariableString("v", "");
        ns.addVariable(v);
        Recorder rec = new Recorder();
        ns.addListener(rec);

        // After removal the variable no longer reports to this name space, so the later retain
        // adds no event.
        ns.removeVariable(v);
        v.retain();

        assertEquals(0, ns.getVariableCount());
        assertEquals("[removed]", rec.events.toString());
    }
}
