package branorix.nrt.navstore;

import java.util.Enumeration;
import java.util.Vector;

import branorix.clientapis.emulator.KixEmulator;
import branorix.nrt.codegen.CodeSource;
import branorix.nrt.codegen.CodeLines;
import branorix.nrt.codegen.CodeSourceBase;
import branorix.nrt.codegen.CodeBuffer;
import branorix.nrt.glue.Registry;
import branorix.nrt.wizard.NrtWizardInterface;

/**
 * This class is used to create source code snippets that replay the given set
 * of recorded entries.  It is designed to accept incremental changes and rollbacks.
 */
public class NavStoreCodeGenerator extends CodeSourceBase 
implements NavStoreListener {

	private NavStoreEntryList entries;
	private KixEmulator terminal;
	private Vector generators, childGenerators;
	private int level;
	private int requiredLength;

	private boolean forwardToChildren = true;

	// If true, then strings entered will be grouped together, otherwise each key
	// stroke is typed individually.
	private boolean stringTyping = true;

	// The current generator to use
	private CodeBuffer current;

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
		if (nsEvent.getEntry() instanceof NavStoreEntryWizardInvoked) {
			NavStoreEntryWizardInvoked li = (NavStoreEntryWizardInvoked) nsEvent.getEntry();
			// An embedded wizard entry never regenerates this generator's buffers. It only raises
			// the shared indent hint when the child's generator needs more than the current value.
			if (li.getWizard().getCodeGenerator().getOffset() > Registry.hints.getIndentSizeValue()) {
				Registry.hints.setIndentSizeValue(
						li.getWizard().getCodeGenerator().getOffset());
			}
			Registry.view.clear();
			return;
		}

		// The list moves its mark only after a datastream run or a wizard entry. An unchanged mark
		// means the new entry belongs to the group already being built, so that buffer is rebuilt
		// in place rather than a new one being appended.
		int mark = entries.getMark();
		if (mark == lastMark) {
			// Same point, extend previous generator
			current.clear();
			generateFrom(entries.getMark(), entries.getEntries());
		} else {
			// New point, create a new generator
			lastMark = mark;
			// A new mark starts a new group, and its buffer is appended after every earlier group
			// so output keeps the recording order.
			current = new CodeBuffer(level);
			generateFrom(entries.getMark(), entries.getEntries());
			generators.addElement(current);
		}

		// When the longest wait grew past the indent hint, the hint is raised and this returns
		// without calling fireChanged.
		if (requiredLength > Registry.hints.getIndentSizeValue()) {
			Registry.hints.setIndentSizeValue(requiredLength);
			return;
		}

		fireChanged();
	}

	/**
	 * Called whenever the list changes as a whole.
	 */
	public void listChanged(NavStoreEvent nsEvent) {
		// Marks are never negative, so -1 forces the next entryAdded to start a new buffer instead
		// of extending a stale one.
		lastMark = -1;
		Registry.hints.setIndentSizeValue(-1);
	}

	/**
	 * Prints all of the code fragments this generator has to the given writer.
	 */
	@Override
	public int render(CodeLines writer) {
		for (int i = 0; i < generators.size(); i++) {
			writer.addBuffer((CodeBuffer) generators.elementAt(i));
		}
		return 0;
	}

	/**
	 * Regenerates all code fragments from the current list of entries at the given level.
	 */
	@Override
	public void setOffset(int level) {
		this.level = level;
		generators.removeAllElements();
		childGenerators.removeAllElements();

		Vector entries = this.entries.getEntries();
		int i = 0;

		// Special case for empty entry list will produce at least one generator
		if (entries.size() == 0) {
			current = new CodeBuffer(level);
			generators.addElement(current);
		}

		while (i < entries.size()) {
			current = new CodeBuffer(level);
			// generateFrom always consumes at least one entry, because prev is null on its first
			// pass, so this loop ends.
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

		// All pending state is cleared per group, so no typed text, cursor delta or wait carries
		// over from the previous group.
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
				// A group ends at the first non-datastream entry after a datastream run, and that
				// entry starts the next group. This matches where NavStoreEntryList.addEntry sets
				// its mark, so groups built here line up with the marks seen by entryAdded.
				break;
			}
			prev = entry;

			// Pending output is flushed before the entry is handled, so emitted calls keep the
			// recorded order.
			flushBefore(entry); // flushes entered text and cursor movement

			if (entry instanceof NavStoreEntryPressedChar) {
				appendTyped(entry);
			} else if (entry instanceof NavStoreEntryDatastreamReceived) {
				countDatastream(entry);
			} else if (entry instanceof NavStoreEntryPressedAid) {
				generateFunction(entry);
			} else if (entry instanceof NavStoreEntryPressedDeletion) {
				generateDeletion(entry);
			} else if (entry instanceof NavStoreEntryPressedMovement) {
				generateMovement(entry);
			} else if (entry instanceof NavStoreEntryPressedSpecial) {
				generateSpecial(entry);
			} else if (entry instanceof NavStoreEntryWizardInvoked) {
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
				current.addLine(fragment);
			} else if (entry instanceof NavStoreEntrySetVectorVariable) {
				NavStoreEntrySetVectorVariable v = (NavStoreEntrySetVectorVariable) entry;
				String fragment =
						v.getVectorName() +
				".addElement(ke.getReadableString(" +
				v.getOffset() +
				", " +
				v.getLength() +
				"));";
				current.addLine(fragment);
			} else if (entry instanceof NavStoreEntryAssert) {
				NavStoreEntryAssert a = (NavStoreEntryAssert) entry;
				String fragment =
						"assertText(" +
						CodeBuffer.quote(a.getText()) + 
						", " +
						a.getRow() +
				");";
				current.addLine(fragment);
				current.addKey("assertText,String,int");
			} else if (entry instanceof NavStoreEntryTypeStringVariable) {
				NavStoreEntryTypeStringVariable v = (NavStoreEntryTypeStringVariable) entry;
				String fragment = "" +
						"ke.typeString(" +
						v.getVariable().getName() +
						");";
				current.addLine(fragment);
			} else if (entry instanceof NavStoreEntryTypeVectorVariable) {
				NavStoreEntryTypeVectorVariable v = (NavStoreEntryTypeVectorVariable) entry;
				String fragment = 
						"ke.typeString((String) " +
						v.getVector().getName() +
						".elementAt(0));";
				current.addLine(fragment);
			} else if (entry instanceof NavStoreEntryDisconnected) {
				current.addLine("ke.waitUntilDisconnected();");
			}
		}

		// null matches no entry type, so everything still pending is flushed.
		flushBefore(null);

		return scan;
	}

	/**
	 * Has each child generator print its code fragments to the given writer.
	 */
	public void writeChildCode(CodeLines writer) {
		if (forwardToChildren == true) {
			Enumeration en = childGenerators.elements();
			while (en.hasMoreElements()) {
				CodeSource li =
						(CodeSource) en.nextElement();
				li.render(writer);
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
				CodeSource li = (CodeSource) children.nextElement();
				li.setOffset(level);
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
		// A count of zero means no datastream was seen since the last flush, and no wait is
		// emitted.
		if (datastreamCount != 0) {
			// A whole datastream run becomes one wait for its longest elapsed time since the last
			// reset. For elapsed 120, 300, reset, 80 the wait is 80.
			current.addWait((int) datastreamWait);
			current.addBlankLine();
			// requiredLength keeps the largest wait emitted so far.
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
		// A reset also discards this entry's own elapsed time, even when it was just taken as the
		// longest.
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
		// Empty text emits nothing. A quote or backslash gets a leading backslash so the emitted
		// char literal is valid, e.g. a typed quote becomes ke.typeChar('\'').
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
				current.addLine(fragment);
			}
		} else {
			String fragment =
					"ke.typeString(" +
					CodeBuffer.quote(typedText.toString()) +
					");";
			current.addLine(fragment);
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
		if (Registry.hints.isAbsCursorMovement() == true &&
				targetOffset > -1) {
			String fragment = 
					"ke.moveCursorToOffset(" + 
					targetOffset + 
					");";
			current.addLine(fragment);
			cursorRowDelta = 0;
			cursorColumnDelta = 0;
			targetOffset = -1;
			return;
		}

		// Adjust columns and rows to remove invalid values...
		while (cursorColumnDelta >= terminal.getColumns()) {
			cursorColumnDelta -= terminal.getColumns();
			cursorRowDelta++;
		}
		while (cursorColumnDelta <= -terminal.getColumns()) {
			cursorColumnDelta += terminal.getColumns();
			cursorRowDelta--;
		}

		while (cursorRowDelta >= terminal.getRows()) {
			cursorRowDelta -= terminal.getRows();
		}
		while (cursorRowDelta <= -terminal.getRows()) {
			cursorRowDelta += terminal.getRows();
		}

		// The sign picks the direction. A magnitude above 1 is emitted as a loop of single moves.
		String command = "ke.cursorLeft();";
		if (cursorColumnDelta > 0) {
			command = "ke.cursorRight();";
		}
		if (cursorColumnDelta != 0) {
			if (Math.abs(cursorColumnDelta) > 1) {
				current.addLine("for (int i = 0; i < " + Math.abs(cursorColumnDelta) + "; i++) {");
				current.addLine(command);
				current.addLine("}");
			} else {
				current.addLine(command);
			}
		}

		command = "ke.cursorUp();";
		if (cursorRowDelta > 0) {
			command = "ke.cursorDown();";
		}
		if (cursorRowDelta != 0) {
			if (Math.abs(cursorRowDelta) > 1) {
				current.addLine("for (int i = 0; i < " + Math.abs(cursorRowDelta) + "; i++) {");
				current.addLine(command);
				current.addLine("}");
			} else {
				current.addLine(command);
			}
		}

		// Deltas restart at zero, so later moves count from the position just emitted.
		cursorRowDelta = 0;
		cursorColumnDelta = 0;
		targetOffset = -1;
	}

	private void generateSpecial(NavStoreEntry entry) {
		NavStoreEntryPressedSpecial special =
				(NavStoreEntryPressedSpecial) entry;
		switch (special.getKey()) {
		case NavStoreEntryPressedSpecial.TOGGLE_INSERT:
			current.addLine("ke.setInserting(!ke.isInserting());");
			break;
		case NavStoreEntryPressedSpecial.ERASE_EOF:
			current.addLine("ke.eraseEndOfField();");
			break;
		case NavStoreEntryPressedSpecial.FIELD_MARK:
			current.addLine("ke.pressFieldMark();");
			break;
		case NavStoreEntryPressedSpecial.DUP:
			current.addLine("ke.pressDUP();");
			break;
		case NavStoreEntryPressedSpecial.RESET:
			current.addLine("ke.pressReset();");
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
		if (Registry.hints.isAbsCursorMovement() == true) {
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
			// Pending deltas are dropped rather than emitted, and later moves count from home.
			resetCursor();
			current.addLine("ke.home();");
			break;
		case NavStoreEntryPressedMovement.TAB:
			// Pending moves are emitted first, since a tab starts from the cursor position.
			moveCursor();
			current.addLine("ke.tab();");
			break;
		case NavStoreEntryPressedMovement.BACKTAB:
			moveCursor();
			current.addLine("ke.backtab();");
			break;
		}
	}

	/**
	 * Based on the entry specified, this flushes any pending items it needs to flush.  It decides
	 * this by the type of the entry.
	 */
	private void flushBefore(NavStoreEntry entry) {

		// Consecutive movements accumulate. Any other entry first emits the pending cursor moves.
		if (!(entry instanceof NavStoreEntryPressedMovement)) {
			moveCursor();
		}
		// Consecutive datastream entries accumulate into one wait.
		if (!(entry instanceof NavStoreEntryDatastreamReceived)) {
			flushDatastream();
		}
		// With buffering, characters and backspaces leave the text buffer open, so a backspace can
		// trim it.
		if (bufferTyping == true &&
				!(entry instanceof NavStoreEntryPressedChar) &&
				!(entry instanceof NavStoreEntryPressedDeletion &&
						((NavStoreEntryPressedDeletion) entry).getKind() == 
							NavStoreEntryPressedDeletion.BACKSPACE)) {
			flushTyped();
		}
		// Without buffering, every non-character entry flushes the typed text.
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
		int functionKey = ((NavStoreEntryPressedAid) entry).getAid();

		switch (functionKey) {
		case NavStoreEntryPressedAid.AID_ENTER:
			fragment = "ke.pressEnter();";
			break;
		case NavStoreEntryPressedAid.AID_PA1:
		case NavStoreEntryPressedAid.AID_PA2:
		case NavStoreEntryPressedAid.AID_PA3:
			// PA keys are numbered from 1 by their distance from AID_PA1, which assumes PA1 to PA3
			// are consecutive constants. Any aid without its own case is emitted as its value
			// passed to pressPF.
			fragment =
					"ke.pressPA(" +
					((functionKey - NavStoreEntryPressedAid.AID_PA1) + 1) +
					");";
			break;
		case NavStoreEntryPressedAid.AID_CLEAR:
			fragment = "ke.pressClear();";
			break;
		default:
			fragment =
					"ke.pressPF(" +
					functionKey +
					");";
		}

		current.addLine(fragment);
	}

	/**
	 * Outputs a deletion call, or on backspace drops the last buffered character if any.
	 */
	private void generateDeletion(NavStoreEntry entry) {
		NavStoreEntryPressedDeletion deletion = 
				(NavStoreEntryPressedDeletion) entry;
		switch (deletion.getKind()) {
		case NavStoreEntryPressedDeletion.DELETE:
			current.addLine("ke.delete();");
			break;
		case NavStoreEntryPressedDeletion.BACKSPACE:
			// A backspace removes the last buffered character. A call is emitted only when nothing
			// is buffered or buffering is off.
			if (bufferTyping == true &&
					typedText.length() > 0) {
				typedText.setLength(typedText.length()-1);
			} else {
				current.addLine("ke.backspace();");
			}
			break;
		default:
			current.addLine("Internal Logic Error");
		}
	}

	public int getOffset() {

		// Recomputed from scratch as the longest wait of any datastream run (a reset restarts a
		// run's maximum) or any embedded wizard's offset. This overwrites the running value kept
		// by flushDatastream.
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
				// The inner loop stops on the first non-datastream entry. The wizard check
				// inspects that entry before the outer increment steps past it.
				i++;
			}
			if (longest > requiredLength) {
				requiredLength = longest;
			}
			// Include the length required by an embedded wizard's generator
			if (i < entries.size() && entries.elementAt(i) instanceof NavStoreEntryWizardInvoked) {
				NavStoreEntryWizardInvoked child = (NavStoreEntryWizardInvoked) entries.elementAt(i);
				requiredLength = Math.max(requiredLength, child.getWizard().getCodeGenerator().getOffset());
			}
		}

		return requiredLength;
	}

	public void setTerminal(KixEmulator terminal) {
		this.terminal = terminal;
	}

	/**
	 * Does nothing.
	 */
	private void noop() {
	}


	private void addChildGenerator(NavStoreEntry entry) {
		CodeSource child = 
				((NavStoreEntryWizardInvoked) entry).getWizard().getCodeGenerator();
		// The child's name is the single line written for it. Its own code is written by
		// writeChildCode.
		current.addLine(child.getName());
		current.addBlankLine();
		childGenerators.addElement(child);
	}

	@Override
	public String getName() {
		return "NSCG - Dummy!!!";
	}
}
