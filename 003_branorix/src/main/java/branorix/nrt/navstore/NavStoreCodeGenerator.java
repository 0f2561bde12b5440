package branorix.nrt.navstore;

import java.util.Enumeration;
import java.util.Vector;

import branorix.clientapis.emulator._Na78;
import branorix.nrt.codegen._Na119;
import branorix.nrt.codegen._Na222;
import branorix.nrt.codegen._Na61;
import branorix.nrt.codegen._Na68;
import branorix.nrt.glue._Na159;
import branorix.nrt.wizard.NrtWizardInterface;

/**
 * This class is used to create source code snippets that replay the given set
 * of recorded entries.  It is designed to accept incremental changes and rollbacks.
 */
public class NavStoreCodeGenerator extends _Na61 
implements NavStoreListener {

	private NavStoreEntryList entries;
	private _Na78 terminal;
	private Vector generators, childGenerators;
	private int level;
	private int requiredLength;

	private boolean forwardToChildren = true;

	// If true, then strings entered will be grouped together, otherwise each key
	// stroke is typed individually.
	private boolean stringTyping = true;

	// The current generator to use
	private _Na68 current;

	// Used to detect rollbacks
	private int lastMark;

	// If true, then typed characters will be buffered before being turned into
	// program elements - otherwise they will be typed character by character.
	private boolean bufferTyping = true;

	// The number of datastream entries currently encountered in a row
	private int datastreamCount;

	// Indicates if we found a datastream reset in the current group
	private boolean datastreamReset;

	// The longest wait required by the datastream currently encountered
	private long datastreamWait;

	// The wait recorded last
	private long datastreamTime;

	// The text currently entered
	private StringBuffer typedText;

	// The column offset of the cursor relative to its position when typedText was last flushed
	private int cursorColumnDelta;

	// The row offset of the cursor relative to its position when typedText was last flushed
	private int cursorRowDelta;

	// The target location of the cursor.  If this is set (above -1), then we are in
	// absolute cursoring mode, otherwise it's movement cursoring.
	private int targetOffset = -1;

	/**
	 * Creates a new code generator that displays its contents over the given list of
	 * navigation source entries.
	 */
	public NavStoreCodeGenerator(NavStoreEntryList entries) {
		this.entries = entries;
		entries.addListener(this);
		this.generators = new Vector();
		this.childGenerators = new Vector();
	}

	/**
	 * Called whenever the list adds an item.
	 */
	public void entryAdded(NavStoreEvent nsEvent) {

		// Embedded wizard entries only raise the required length to the child's
		if (nsEvent.getEntry() instanceof _Na85) {
			_Na85 li = (_Na85) nsEvent.getEntry();
			if (li._590().getCodeGenerator()._726() > _Na159._1097._712()) {
				_Na159._1097._705(
						li._590().getCodeGenerator()._726());
			}
			_Na159._1096._682();
			return;
		}

		int mark = entries.getMark();
		if (mark == lastMark) {
			// Same point, extend previous generator
			current._309();
			generateFrom(entries.getMark(), entries.getEntries());
		} else {
			// New point, create a new generator
			lastMark = mark;
			current = new _Na68(level);
			generateFrom(entries.getMark(), entries.getEntries());
			generators.addElement(current);
		}

		if (requiredLength > _Na159._1097._712()) {
			_Na159._1097._705(requiredLength);
			return;
		}

		_260();
	}

	/**
	 * Called whenever the list changes as a whole.
	 */
	public void listChanged(NavStoreEvent nsEvent) {
		lastMark = -1;
		_Na159._1097._705(-1);
	}

	/**
	 * Prints all of the code fragments this generator has to the given writer.
	 */
	@Override
	public int _728(_Na222 writer) {
		for (int i = 0; i < generators.size(); i++) {
			writer._1280((_Na68) generators.elementAt(i));
		}
		return 0;
	}

	/**
	 * Regenerates all code fragments from the current list of entries at the given level.
	 */
	@Override
	public void _724(int level) {
		this.level = level;
		generators.removeAllElements();
		childGenerators.removeAllElements();

		Vector entries = this.entries.getEntries();
		int i = 0;

		// Special case for empty entry list will produce at least one generator
		if (entries.size() == 0) {
			current = new _Na68(level);
			generators.addElement(current);
		}

		while (i < entries.size()) {
			current = new _Na68(level);
			i = generateFrom(i, entries);
			generators.addElement(current);
		}
	}

	/**
	 * This actually generates a single group of fragments starting at this index.  Fragments are separated
	 * and blocked together immediately after non-datastream receive fragments.
	 * This returns the index just after the current group.
	 */
	private int generateFrom(int index, Vector entries) {

		resetDatastream();
		resetTypedText();
		resetCursor();
		NavStoreEntry prev = null;

		int scan;

		for (scan = index; scan < entries.size(); scan++) {
			NavStoreEntry entry =
					(NavStoreEntry) entries.elementAt(scan);

			// Go to the next group if this entry is not datastream and the last one was
			// so that postponed datastream effects can occur and we return a generation group
			// that goes no further.
			if (!(entry instanceof NavStoreEntryDatastreamReceived) &&
					prev instanceof NavStoreEntryDatastreamReceived) {
				break;
			}
			prev = entry;

			flushBefore(entry); // flushes entered text and cursor movement

			if (entry instanceof NavStoreEntryPressedChar) {
				appendTyped(entry);
			} else if (entry instanceof NavStoreEntryDatastreamReceived) {
				countDatastream(entry);
			} else if (entry instanceof NavStoreEntryPressedFunctionKey) {
				generateFunction(entry);
			} else if (entry instanceof NavStoreEntryPressedDeletion) {
				generateDeletion(entry);
			} else if (entry instanceof NavStoreEntryPressedMovement) {
				generateMovement(entry);
			} else if (entry instanceof NavStoreEntryPressedSpecial) {
				generateSpecial(entry);
			} else if (entry instanceof _Na85) {
				addChildGenerator(entry);
				// Store a single call in the current generator
				scan++;
				break;
			} else if (entry instanceof NavStoreEntrySetVariableValue) {
				NavStoreEntrySetVariableValue v = (NavStoreEntrySetVariableValue) entry;
				String fragment =
						v.getVariableName() +
				" = ke.getReadableString(" +
				v.getOffset() +
				", " +
				v.getLength() +
				");";
				current._319(fragment);
			} else if (entry instanceof NavStoreEntrySetVectorVariable) {
				NavStoreEntrySetVectorVariable v = (NavStoreEntrySetVectorVariable) entry;
				String fragment =
						v.getVectorName() +
				".addElement(ke.getReadableString(" +
				v.getOffset() +
				", " +
				v.getLength() +
				"));";
				current._319(fragment);
			} else if (entry instanceof NavStoreEntryAssert) {
				NavStoreEntryAssert a = (NavStoreEntryAssert) entry;
				String fragment =
						"assert(" +
						_Na68._318(a.getText()) + 
						", " +
						a.getRow() +
				");";
				current._319(fragment);
				current._312("assert,String,int");
			} else if (entry instanceof NavStoreEntryTypeStringVariable) {
				NavStoreEntryTypeStringVariable v = (NavStoreEntryTypeStringVariable) entry;
				String fragment = "" +
						"ke.typeString(" +
						v.getVariable()._178() +
						");";
				current._319(fragment);
			} else if (entry instanceof _Na82) {
				_Na82 v = (_Na82) entry;
				String fragment = 
						"ke.typeString(" +
						v._546()._178() +
						".elementAt(0));";
				current._319(fragment);
			} else if (entry instanceof NavStoreEntryDisconnected) {
				current._319("ke.waitUntilDisconnected();");
			}
		}

		flushBefore(null);

		return scan;
	}

	/**
	 * Has each child generator print its code fragments to the given writer.
	 */
	public void writeChildCode(_Na222 writer) {
		if (forwardToChildren == true) {
			Enumeration en = childGenerators.elements();
			while (en.hasMoreElements()) {
				NrtWizardInterface li =
						(NrtWizardInterface) en.nextElement();
				li.getCodeGenerator()._728(writer);
			}
		}
	}

	/**
	 * Has each child generator regenerate its code fragments at the given level.
	 */
	public void initializeChildren(int level) {
		if (forwardToChildren == true) {
			Enumeration children = childGenerators.elements();
			while (children.hasMoreElements()) {
				NrtWizardInterface li = (NrtWizardInterface) children.nextElement();
				li.getCodeGenerator()._724(level);
			}
		}
	}

	/**
	 * Resets the datastream recording.
	 */
	private void resetDatastream() {
		datastreamCount = 0;
		datastreamReset = false;
		datastreamWait = 0;
		datastreamTime = 0;
	}

	/**
	 * Flushes all datastream records since the last groups and adds them as a single
	 * method invocation, and then resets them.
	 */
	private void flushDatastream() {
		if (datastreamCount != 0) {
			current._317((int) datastreamWait);
			current._315();
			if (datastreamWait > requiredLength) {
				requiredLength = (int) datastreamWait;
			}
			resetDatastream();
		}
	}

	/**
	 * Counts and remembers the length of time required for a given datastream object.
	 */
	private void countDatastream(NavStoreEntry entry) {
		NavStoreEntryDatastreamReceived datastream =
				(NavStoreEntryDatastreamReceived) entry;
		long elapsed = datastream.getElapsed();
		if (elapsed > datastreamWait) {
			datastreamWait = elapsed;
		}
		datastreamReset = datastream.isReset();
		if (datastreamReset == true) {
			datastreamWait = 0;
		}
		datastreamCount++;
	}


	/**
	 * Resets the typed character stream.
	 */
	private void resetTypedText() {
		typedText = new StringBuffer();
	}

	/**
	 * Outputs all of the textTyped as calls and then resets its state.  If stringTyping is set
	 * and more than one character was typed, then the text will be outputted as a single string,
	 * otherwise the text will be output as separate calls for each character struck using its
	 * escaped character literal.
	 */
	private void flushTyped() {
		if (stringTyping == false || typedText.length() <= 1) {
			for (int i = 0; i < typedText.length(); i++) {
				String prefix = "";
				if (typedText.charAt(i) == '\'') {
					prefix = "\\";
				} else if (typedText.charAt(i) == '\\') {
					prefix = "\\";
				}
				String fragment =
						"ke.typeChar('" + prefix + typedText.charAt(i) + "');";
				current._319(fragment);
			}
		} else {
			String fragment =
					"ke.typeString(" +
					_Na68._318(typedText.toString()) +
					");";
			current._319(fragment);
		}

		typedText.setLength(0);

	}

	private void appendTyped(NavStoreEntry entry) {
		NavStoreEntryPressedChar character =
				(NavStoreEntryPressedChar) entry;
		typedText.append(character.getCharacter());
	}

	/**
	 * Resets the cursor's delta offset to zero and clears the target offset.
	 */
	private void resetCursor() {
		cursorColumnDelta = 0;
		cursorRowDelta = 0;
		targetOffset = -1;
	}

	private void moveCursor() {

		// Absolute cursor positioning when that mode is enabled
		if (_Na159._1097._703() == true &&
				targetOffset > -1) {
			String fragment = 
					"ke.moveCursorToOffset(" + 
					targetOffset + 
					");";
			current._319(fragment);
			cursorRowDelta = 0;
			cursorColumnDelta = 0;
			targetOffset = -1;
			return;
		}

		// Adjust columns and rows to remove invalid values...
		while (cursorColumnDelta >= terminal._535()) {
			cursorColumnDelta -= terminal._535();
			cursorRowDelta++;
		}
		while (cursorColumnDelta <= -terminal._535()) {
			cursorColumnDelta += terminal._535();
			cursorRowDelta--;
		}

		while (cursorRowDelta >= terminal._369()) {
			cursorRowDelta -= terminal._369();
		}
		while (cursorRowDelta <= -terminal._369()) {
			cursorRowDelta += terminal._369();
		}

		String command = "ke.cursorLeft();";
		if (cursorColumnDelta > 0) {
			command = "ke.cursorRight();";
		}
		if (cursorColumnDelta != 0) {
			if (Math.abs(cursorColumnDelta) > 1) {
				current._319("for (int i = 0; i < " + Math.abs(cursorColumnDelta) + "; i++) {");
				current._319(command);
				current._319("}");
			} else {
				current._319(command);
			}
		}

		command = "ke.cursorUp();";
		if (cursorRowDelta > 0) {
			command = "ke.cursorDown();";
		}
		if (cursorRowDelta != 0) {
			if (Math.abs(cursorRowDelta) > 1) {
				current._319("for (int i = 0; i < " + Math.abs(cursorRowDelta) + "; i++) {");
				current._319(command);
				current._319("}");
			} else {
				current._319(command);
			}
		}

		cursorRowDelta = 0;
		cursorColumnDelta = 0;
		targetOffset = -1;
	}

	private void generateSpecial(NavStoreEntry entry) {
		NavStoreEntryPressedSpecial special =
				(NavStoreEntryPressedSpecial) entry;
		switch (special.getKey()) {
		case NavStoreEntryPressedSpecial.TOGGLE_INSERT:
			current._319("ke.setInserting(!ke.isInserting());");
			break;
		case NavStoreEntryPressedSpecial.ERASE_EOF:
			current._319("ke.eraseEndOfField();");
			break;
		case NavStoreEntryPressedSpecial.FIELD_MARK:
			current._319("ke.pressFieldMark();");
			break;
		case NavStoreEntryPressedSpecial.DUP:
			current._319("ke.pressDup();");
			break;
		case NavStoreEntryPressedSpecial.RESET:
			current._319("ke.reset();");
			break;
		}
	}

	/**
	 * Adds to a given movement to the cursor's current offset from the start of this
	 * code clip.  These can be adjusted to be greater than rows and columns and those
	 * adjustments will be resolved in the later moveCursor() call.
	 */
	public void generateMovement(NavStoreEntry entry) {

		// Absolute cursor positioning when that mode is enabled
		if (_Na159._1097._703() == true) {
			resetCursor();
			targetOffset = ((NavStoreEntryPressedMovement) entry).getOffset();
			return;
		}

		int movement = ((NavStoreEntryPressedMovement) entry).getMovement();
		switch (movement) {
		case NavStoreEntryPressedMovement.RIGHT:
			cursorColumnDelta++;
			break;
		case NavStoreEntryPressedMovement.LEFT:
			cursorColumnDelta--;
			break;
		case NavStoreEntryPressedMovement.UP:
			cursorRowDelta--;
			break;
		case NavStoreEntryPressedMovement.DOWN:
			cursorRowDelta++;
			break;
		case NavStoreEntryPressedMovement.HOME:
			resetCursor();
			current._319("ke.home();");
			break;
		case NavStoreEntryPressedMovement.TAB:
			moveCursor();
			current._319("ke.tab();");
			break;
		case NavStoreEntryPressedMovement.BACKTAB:
			moveCursor();
			current._319("ke.backtab();");
			break;
		}
	}

	/**
	 * Based on the entry specified, this flushes any pending items it needs to flush.  It decides
	 * this by the type of the entry.
	 */
	private void flushBefore(NavStoreEntry entry) {

		if (!(entry instanceof NavStoreEntryPressedMovement)) {
			moveCursor();
		}
		if (!(entry instanceof NavStoreEntryDatastreamReceived)) {
			flushDatastream();
		}
		if (bufferTyping == true &&
				!(entry instanceof NavStoreEntryPressedChar) &&
				!(entry instanceof NavStoreEntryPressedDeletion &&
						((NavStoreEntryPressedDeletion) entry).getKind() == 
							NavStoreEntryPressedDeletion.BACKSPACE)) {
			flushTyped();
		}
		if (bufferTyping == false &&
				!(entry instanceof NavStoreEntryPressedChar)) {
			flushTyped();
		}
	}

	/**
	 * Converts a function key into a code fragment.
	 */
	private void generateFunction(NavStoreEntry entry) {
		String fragment = "";
		int functionKey = ((NavStoreEntryPressedFunctionKey) entry).getKey();

		switch (functionKey) {
		case 0:
			fragment = "ke.pressEnter();";
			break;
		case 25:
		case 26:
		case 27:
			fragment =
					"ke.pressPA(" +
					((functionKey - 25) + 1) +
					");";
			break;
		case 28:
			fragment = "ke.pressClear();";
			break;
		default:
			fragment =
					"ke.pressPF(" +
					functionKey +
					");";
		}

		current._319(fragment);
	}

	/**
	 * Outputs a deletion call, or on backspace drops the last buffered character if any.
	 */
	private void generateDeletion(NavStoreEntry entry) {
		NavStoreEntryPressedDeletion deletion = 
				(NavStoreEntryPressedDeletion) entry;
		switch (deletion.getKind()) {
		case NavStoreEntryPressedDeletion.DELETE:
			current._319("ke.delete();");
			break;
		case NavStoreEntryPressedDeletion.BACKSPACE:
			if (bufferTyping == true &&
					typedText.length() > 0) {
				typedText.setLength(typedText.length()-1);
			} else {
				current._319("ke.backspace();");
			}
			break;
		default:
			current._319("Internal Logic Error");
		}
	}

	public int _726() {

		requiredLength = 0;
		Vector entries = this.entries.getEntries();
		for (int i = 0; i < entries.size(); i++) {
			int longest = 0;
			while (i < entries.size() &&
					(entries.elementAt(i) instanceof NavStoreEntryDatastreamReceived)) {
				NavStoreEntryDatastreamReceived d = (NavStoreEntryDatastreamReceived) entries.elementAt(i);
				if (d.isReset()) {
					longest = 0;
				} else if (d.getElapsed() > longest) {
					longest = (int) d.getElapsed();
				}
				i++;
			}
			if (longest > requiredLength) {
				requiredLength = longest;
			}
			// Include the length required by an embedded wizard's generator
			if (i < entries.size() && entries.elementAt(i) instanceof _Na85) {
				_Na85 child = (_Na85) entries.elementAt(i);
				requiredLength = Math.max(requiredLength, child._590().getCodeGenerator()._726());
			}
		}

		return requiredLength;
	}

	public void setTerminal(_Na78 terminal) {
		this.terminal = terminal;
	}

	/**
	 * Does nothing.
	 */
	private void noop() {
	}


	private void addChildGenerator(NavStoreEntry entry) {
		_Na119 child = 
				((_Na85) entry)._590().getCodeGenerator();
		current._319(child._729());
		current._315();
		childGenerators.addElement(child);
	}

	@Override
	public String _729() {
		return "NSCG - Dummy!!!";
	}
}
