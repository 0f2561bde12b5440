/*
 * Generates a Java method that copies a column range from a block of emulator rows into a named
 * list, screen after screen. invoke runs the settings dialog and, when it is finished, takes a
 * number from a static counter that all instances share. setOffset then writes the method into a
 * CodeBuffer from the saved settings, and render passes that buffer on. The end condition decides
 * where the stop test goes: per row, before or after reading each screen, or by comparing two
 * screen regions. Cancel or dispose releases the area that the settings hold.
 */
package branorix.nrt.wizard.storelistwizard;

import java.awt.Component;
import java.util.Vector;

import branorix.clientapis.emulator.KixEmulator;
import branorix.nrt.codegen.CodeBuffer;
import branorix.nrt.codegen.CodeLines;
import branorix.nrt.glue.Registry;
import branorix.nrt.namespace.NameSpace;
import branorix.nrt.wizard.AbstractNrtWizard;

public class StoreListWizard extends AbstractNrtWizard {
    /* Discriminator for the actual method that stops the data collection. */
    public static final int STOP_DIS = 1;
    public static final int STOP_ITEM_DIS = 2;
    public static final int STOP_APP = 3;
    public static final int STOP_ITEM_APP = 4;
    public static final int STOP_MATCH = 5;

    /**
     * Next number to hand out; shared by every instance and reset by resetCount.
     */
    private static int wizardCount = 0;

    private KixEmulator emulator;
    private NameSpace nameSpace;
    private CodeBuffer code;
    private StoreListState listSettings;
    /**
     * Taken from wizardCount when the wizard finishes; it names the generated method.
     */
    private int number;

    private static final char QUOTE = '"';

    public boolean invoke(Component owner) {
        WizardContext sw =
            new WizardContext(owner,emulator,nameSpace);

        sw.setVisible(true);

        // The state is read whatever the outcome; on cancel its area is released and it is
        // dropped, so setOffset and getOffset need a finished run.
        listSettings = sw.getState();

        boolean b = sw.isFinished();

        if(!b) {
            /* Remove all items used in the wizard. */
            if(listSettings != null) {
                listSettings.releaseArea();
                listSettings = null;
            }
        } else {
            /* Wizard completed, increase counter and get number. */
            number = wizardCount;
            // Example: with the counter at 2, this wizard gets number 2 and the next finished
            // wizard gets 3.
            wizardCount++;
        }

        sw.dispose();
        return b;
    }

    public Vector getRequiredMethods() {
        // The generated code needs no extra helper methods.
        return new Vector();
    }

    public void setKixEmulator(KixEmulator e) {
        // These set this class's own emulator and nameSpace fields, which hide the same-named
        // fields of AbstractNrtWizard.
        emulator = e;
    }

    public void setNameSpace(NameSpace ns) {
        nameSpace = ns;
    }

    public String getName() {
        // Returns a call statement, for example "storeListWizard_2();" for number 2, matching the
        // method header that writeHeader writes.
        StringBuffer buffer = new StringBuffer();
        buffer.append("storeListWizard_");
        buffer.append(number);
        buffer.append("();");
        return new String(buffer);
    }

    public int render(CodeLines dw) {
        // Nothing is added until setOffset has built the buffer, and the return value is always 0.
        if(code != null)
            dw.addBuffer(code);
        return 0;
    }

    public void setOffset(int offset) {
        // Builds a fresh buffer on each call and reads listSettings throughout, so it needs a
        // finished invoke.
        code = new CodeBuffer(offset);

        /* Discriminate the kind of action. */
        int v = listSettings.getEndCondition();
        // Per-row stop: the label is tested on every row, and the generated method returns,
        // leaving both loops, as soon as a row ends the list.
        if(v == STOP_ITEM_APP || v == STOP_ITEM_DIS) { /*------------------------*/
            writeHeader(code);
            writeRowLoop(code,listSettings);

            // Length of the label field: for example, getRowStart 100 and getRowEnd 109 give 10
            // characters.
            int l = 1 + listSettings.getRowEnd() - listSettings.getRowStart();
            int col = emulator.columnFromOffset(listSettings.getRowStart());

            // Only the column of the label's offset is used; the row comes from the generated loop
            // variable.
            code.addLine("int endCondOff = ke.offsetFromRowColumn(row, "+col+");");
            if(v == STOP_ITEM_DIS)
                code.addLine("if (!ke.getReadableString(endCondOff, "+l+").equals(terminationString)) {");
            else /* STOP_ITEM_APP */
                code.addLine("if (ke.getReadableString(endCondOff, "+l+").equals(confirmationString)) {");

            /* the end of the list leaves both loops */
            code.addLine("return;");
            code.addLine("}");
            writeReadField(code,listSettings);
            writeClose(code);
            writeActions(code,listSettings);
        } else if(v == STOP_DIS || v == STOP_APP) { /*-----------------------------*/
            // With commit on close, the current screen's rows are stored first and the screen test
            // follows; otherwise the test runs before any row of the screen is read.
            if(listSettings.isCommitOnClose()) { /* Check the last emulator screen used */
                writeHeader(code);
                writeRowLoop(code,listSettings);
                writeReadField(code,listSettings);
                writeClose(code);

                int l = 1 + listSettings.getRowEnd() - listSettings.getRowStart();
                // STOP_DIS leaves the while loop when the label text is absent at that offset, and
                // STOP_APP leaves it when the text is present.
                if(v == STOP_DIS)
                    code.addLine("if (!(ke.getReadableString("+listSettings.getRowStart()+", "+l+")" +
                        ".equals(terminationString))) {");
                else /* STOP_APP */
                    code.addLine("if (ke.getReadableString("+listSettings.getRowStart()+", "+l+")" +
                        ".equals(confirmationString)) {");

                // writeBreak closes the if, so the actions below run only when the loop goes on to
                // another screen.
                writeBreak(code);
                writeActions(code,listSettings);
            } else {
                writeHeader(code);

                int l = 1 + listSettings.getRowEnd() - listSettings.getRowStart();
                if(v == STOP_DIS)
                    code.addLine("if (!(ke.getReadableString("+listSettings.getRowStart()+", "+l+")" +
                        ".equals(terminationString))) {");
                else /* STOP_APP */
                    code.addLine("if (ke.getReadableString("+listSettings.getRowStart()+", "+l+")" +
                        ".equals(confirmationString)) {");

                writeBreak(code);
                writeRowLoop(code,listSettings);
                writeReadField(code,listSettings);
                writeClose(code);
                writeActions(code,listSettings);
            }
        } else if(v == STOP_MATCH) { /*--------------------------------------------*/
            // Reads the screen's rows, then stops once the two configured screen regions hold
            // equal text.
            writeHeader(code);
            writeRowLoop(code,listSettings);
            writeReadField(code,listSettings);
            writeClose(code);

            StringBuffer buf = new StringBuffer();

            buf.append("if (ke.getReadableString(");
            buf.append(listSettings.getStart1());
            buf.append(", ");
            buf.append(listSettings.getLength1());
            buf.append(").equals(ke.getReadableString(");
            buf.append(listSettings.getStart2());
            buf.append(", ");
            buf.append(listSettings.getLength2());
            buf.append("))) {");

            code.addLine(new String(buf));

            writeBreak(code);
            writeActions(code,listSettings);
        }

        // Closes the while loop and the method that writeHeader opened; each branch above leaves
        // exactly these two open.
        code.addLine("}");
        code.addLine("}");

        code.addBlankLine();
    }

    /**
     * Writes the doc comment, opens the method and declares the label string, then opens the
     * endless while loop that the stop tests leave.
     */
    private void writeHeader(CodeBuffer code) {
        String[] str = new String[2];
        int v = listSettings.getEndCondition();

        /* Generate a description of the method. */
        switch(v) {
            // Message arguments are the quoted label plus the row and column of the label's screen
            // offset.
            case STOP_DIS: {
                String[] arg = new String[3];

                arg[0] = new
                    StringBuffer().append(QUOTE).append(listSettings.getLabel()).append(QUOTE).toString();
                arg[1] = Integer.toString(emulator.rowFromOffset(listSettings.getRowStart()));
                arg[2] = Integer.toString(emulator.columnFromOffset(listSettings.getRowStart()));
                str[0] = Registry.kixRuntime.getMessage("code.slw.stopdis",arg);
                break;
            }
            case STOP_ITEM_DIS: {
                String[] arg = new String[1];

                arg[0] = new
                    StringBuffer().append(QUOTE).append(listSettings.getLabel()).append(QUOTE).toString();
                str[0] = Registry.kixRuntime.getMessage("code.slw.stopitemdis",arg);
                break;
            }
            // Message arguments are the region length, then the row and column where each region
            // starts.
            case STOP_MATCH: {
                String[] arg = new String[5];

                arg[0] = Integer.toString(listSettings.getLength1());
                arg[1] = Integer.toString(emulator.rowFromOffset(listSettings.getStart1()));
                arg[2] = Integer.toString(emulator.columnFromOffset(listSettings.getStart1()));
                arg[3] = Integer.toString(emulator.rowFromOffset(listSettings.getStart2()));
                arg[4] = Integer.toString(emulator.columnFromOffset(listSettings.getStart2()));
                str[0] = Registry.kixRuntime.getMessage("code.slw.stopmatch",arg);
                break;
            }
            case STOP_APP: {
                String[] arg = new String[3];

                arg[0] = new
                    StringBuffer().append(QUOTE).append(listSettings.getLabel()).append(QUOTE).toString();
                arg[1] = Integer.toString(emulator.rowFromOffset(listSettings.getRowStart()));
                arg[2] = Integer.toString(emulator.columnFromOffset(listSettings.getRowStart()));
                str[0] = Registry.kixRuntime.getMessage("code.slw.stopapp",arg);
                break;
            }
            case STOP_ITEM_APP: {
                String[] arg = new String[1];

                arg[0] = new
                    StringBuffer().append(QUOTE).append(listSettings.getLabel()).append(QUOTE).toString();
                str[0] = Registry.kixRuntime.getMessage("code.slw.stopitemapp",arg);
                break;
            }
        }

        /* Note whether the last emulator screen is used */
        String message = (listSettings.isCommitOnClose()
        		? Registry.kixRuntime.getString("code.slw.lastemuscreenused")
        		: Registry.kixRuntime.getString("code.slw.lastemuscreennotused"));
        // str[1] names the list field that the rows are stored into.
        str[1] = listSettings.getArea().getName();
        code.addDocComment(Registry.kixRuntime.getMessage("code.slw.desc",str)+"\n"+message);

        code.addLine("private void storeListWizard_"+number+"() {");
        // The label becomes a quoted Java literal, with a variable name that matches the sense of
        // the stop test.
        if(v == STOP_DIS || v == STOP_ITEM_DIS) {
            code.addLine("String terminationString = "+CodeBuffer.quote(listSettings.getLabel())+";");
            code.addBlankLine();
        } else if(v == STOP_APP || v == STOP_ITEM_APP) {
            code.addLine("String confirmationString = "+CodeBuffer.quote(listSettings.getLabel())+";");
            code.addBlankLine();
        }
        code.addLine("while(true) {");
    }

    private void writeRowLoop(CodeBuffer code,StoreListState ls) {
        code.addLine("for (int row = "+ls.getLineStart()+"; row <= "+ls.getLineEnd()+"; row++) {");
    }

    private void writeBreak(CodeBuffer code) {
        code.addLine("break;");
        code.addLine("}");
    }

    private void writeReadField(CodeBuffer code,StoreListState ls) {
        // The generated code computes the offset of the configured start column on the current
        // row.
        code.addLine("int pos = ke.offsetFromRowColumn(row, "+ls.getColumnStart()+");");

        // The column span is inclusive: columns 10 to 29 give 20 characters.
        int s = ls.getColumnEnd()-ls.getColumnStart()+1;
        code.addLine("String tempString = ke.getReadableString(pos, "+s+");");

        code.addLine("this."+ls.getArea().getName()+".addElement(tempString);");
    }

    private void writeClose(CodeBuffer code) {
        // Closes the row loop that writeRowLoop opened.
        code.addLine("}");
        code.addBlankLine();
    }

    private void writeActions(CodeBuffer code,StoreListState ls) {
        // Renders the stored advance actions into a scratch CodeLines at offset 0, copies each
        // line into this buffer, then adds a wait at the settings' position.
        AdvanceStore x = new AdvanceStore(ls.getStore());
        x.setTerminal(emulator);
        x.setOffset(0);

        CodeLines bufferedWriter = new CodeLines();
        x.render(bufferedWriter);

        int count = bufferedWriter.totalLines();
        bufferedWriter.rewind();

        for(int i = 0; i < count; i++) {
            String ln = bufferedWriter.nextLine();
            code.addLine(ln);
        }

        code.addWait(ls.getPosition());
    }

    public void dispose() {
        // Same release as on cancel; the null check makes repeated calls do nothing.
        if(listSettings != null) {
            listSettings.releaseArea();
            listSettings = null;
        }
    }

    public int getOffset() {
        // The same position used for the wait after the actions; it needs listSettings, so it is
        // valid only after a finished invoke.
        return listSettings.getPosition();
    }

    /**
     * Restarts numbering at 0 for all instances.
     */
    public static void resetCount() {
        wizardCount = 0;
    }
}
