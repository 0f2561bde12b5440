package branorix.nrt.wizard.storelistwizard;

import java.awt.Component;
import java.util.Vector;

import branorix.clientapis.emulator._Na78;
import branorix.nrt.codegen._Na222;
import branorix.nrt.codegen._Na68;
import branorix.nrt.glue._Na159;
import branorix.nrt.namespace._Na218;
import branorix.nrt.wizard.AbstractNrtWizard;

public class StoreListWizard extends AbstractNrtWizard {
    /* Discriminator for the actual method that stops the data collection. */
    public static final int STOP_DIS = 1;
    public static final int STOP_ITEM_DIS = 2;
    public static final int STOP_APP = 3;
    public static final int STOP_ITEM_APP = 4;
    public static final int STOP_MATCH = 5;

    private static int wizardCount = 0;

    private _Na78 emulator;
    private _Na218 nameSpace;
    private _Na68 code;
    private _Na138 listSettings;
    private int number;

    private static final char QUOTE = '"';

    public boolean invoke(Component owner) {
        _Na121 sw =
            new _Na121(owner,emulator,nameSpace);

        sw.setVisible(true);

        listSettings = sw._742();

        boolean b = sw.isFinished();

        if(!b) {
            /* Remove all items used in the wizard. */
            if(listSettings != null) {
                listSettings._835();
                listSettings = null;
            }
        } else {
            /* Wizard completed, increase counter and get number. */
            number = wizardCount;
            wizardCount++;
        }

        sw.dispose();
        return b;
    }

    public Vector getRequiredMethods() {
        return new Vector();
    }

    public void setKixEmulator(_Na78 e) {
        emulator = e;
    }

    public void setNameSpace(_Na218 ns) {
        nameSpace = ns;
    }

    public String _729() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("storeListWizard_");
        buffer.append(number);
        buffer.append("();");
        return new String(buffer);
    }

    public int _728(_Na222 dw) {
        if(code != null)
            dw._1280(code);
        return 0;
    }

    public void _724(int offset) {
        code = new _Na68(offset);

        /* Discriminate the kind of action. */
        int v = listSettings._846();
        if(v == STOP_ITEM_APP || v == STOP_ITEM_DIS) { /*------------------------*/
            writeHeader(code);
            writeRowLoop(code,listSettings);

            int l = 1 + listSettings._836() - listSettings._820();
            int col = emulator._410(listSettings._820());

            code._319("int endCondOff = ke.offsetFromRowColumn(row, "+col+");");
            if(v == STOP_ITEM_DIS)
                code._319("if (!ke.getReadableString(endCondOff, "+l+").equals(terminationString)) {");
            else /* STOP_ITEM_APP */
                code._319("if (ke.getReadableString(endCondOff, "+l+").equals(confirmationString)) {");

            writeBreak(code);
            writeReadField(code,listSettings);
            writeClose(code);
            writeActions(code,listSettings);
        } else if(v == STOP_DIS || v == STOP_APP) { /*-----------------------------*/
            if(listSettings._841()) { /* Check the last emulator screen used */
                writeHeader(code);
                writeRowLoop(code,listSettings);
                writeReadField(code,listSettings);
                writeClose(code);

                int l = 1 + listSettings._836() - listSettings._820();
                if(v == STOP_DIS)
                    code._319("if (!(ke.getReadableString("+listSettings._820()+", "+l+")" +
                        ".equals(terminationString))) {");
                else /* STOP_APP */
                    code._319("if (ke.getReadableString("+listSettings._820()+", "+l+")" +
                        ".equals(confirmationString)) {");

                writeBreak(code);
                writeActions(code,listSettings);
            } else {
                writeHeader(code);

                int l = 1 + listSettings._836() - listSettings._820();
                if(v == STOP_DIS)
                    code._319("if (!(ke.getReadableString("+listSettings._820()+", "+l+")" +
                        ".equals(terminationString))) {");
                else /* STOP_APP */
                    code._319("if (ke.getReadableString("+listSettings._820()+", "+l+")" +
                        ".equals(confirmationString)) {");

                writeBreak(code);
                writeRowLoop(code,listSettings);
                writeReadField(code,listSettings);
                writeClose(code);
                writeActions(code,listSettings);
            }
        } else if(v == STOP_MATCH) { /*--------------------------------------------*/
            writeHeader(code);
            writeRowLoop(code,listSettings);
            writeReadField(code,listSettings);
            writeClose(code);

            StringBuffer buf = new StringBuffer();

            buf.append("if (ke.getReadableString(");
            buf.append(listSettings._847());
            buf.append(", ");
            buf.append(listSettings._837());
            buf.append(").equals(ke.getReadableString(");
            buf.append(listSettings._848());
            buf.append(", ");
            buf.append(listSettings._838());
            buf.append("))) {");

            code._319(new String(buf));

            writeBreak(code);
            writeActions(code,listSettings);
        }

        code._319("}");
        code._319("}");

        code._315();
    }

    private void writeHeader(_Na68 code) {
        String[] str = new String[2];
        int v = listSettings._846();

        /* Generate a description of the method. */
        switch(v) {
            case STOP_DIS: {
                String[] arg = new String[3];

                arg[0] = new
                    StringBuffer().append(QUOTE).append(listSettings._823()).append(QUOTE).toString();
                arg[1] = Integer.toString(emulator._394(listSettings._820()));
                arg[2] = Integer.toString(emulator._410(listSettings._820()));
                str[0] = _Na159._1093._767("code.slw.stopdis",arg);
                break;
            }
            case STOP_ITEM_DIS: {
                String[] arg = new String[1];

                arg[0] = new
                    StringBuffer().append(QUOTE).append(listSettings._823()).append(QUOTE).toString();
                str[0] = _Na159._1093._767("code.slw.stopitemdis",arg);
                break;
            }
            case STOP_MATCH: {
                String[] arg = new String[5];

                arg[0] = Integer.toString(listSettings._837());
                arg[1] = Integer.toString(emulator._394(listSettings._847()));
                arg[2] = Integer.toString(emulator._410(listSettings._847()));
                arg[3] = Integer.toString(emulator._394(listSettings._848()));
                arg[4] = Integer.toString(emulator._410(listSettings._848()));
                str[0] = _Na159._1093._767("code.slw.stopmatch",arg);
                break;
            }
            case STOP_APP: {
                String[] arg = new String[3];

                arg[0] = new
                    StringBuffer().append(QUOTE).append(listSettings._823()).append(QUOTE).toString();
                arg[1] = Integer.toString(emulator._394(listSettings._820()));
                arg[2] = Integer.toString(emulator._410(listSettings._820()));
                str[0] = _Na159._1093._767("code.slw.stopapp",arg);
                break;
            }
            case STOP_ITEM_APP: {
                String[] arg = new String[1];

                arg[0] = new
                    StringBuffer().append(QUOTE).append(listSettings._823()).append(QUOTE).toString();
                str[0] = _Na159._1093._767("code.slw.stopitemapp",arg);
                break;
            }
        }

        /* Note whether the last emulator screen is used */
        String message = (listSettings._841()
        		? _Na159._1093._768("code.slw.lastemuscreenused")
        		: _Na159._1093._768("code.slw.lastemuscreennotused"));
        str[1] = listSettings._839()._178();
        code._313(_Na159._1093._767("code.slw.desc",str)+"\n"+message);

        code._319("private void storeListWizard_"+number+"() {");
        if(v == STOP_DIS || v == STOP_ITEM_DIS) {
            code._319("String terminationString = "+_Na68._318(listSettings._823())+";");
            code._315();
        } else if(v == STOP_APP || v == STOP_ITEM_APP) {
            code._319("String confirmationString = "+_Na68._318(listSettings._823())+";");
            code._315();
        }
        code._319("while(true) {");
    }

    private void writeRowLoop(_Na68 code,_Na138 ls) {
        code._319("for (int row = "+ls._829()+"; row <= "+ls._827()+"; row++) {");
    }

    private void writeBreak(_Na68 code) {
        code._319("break;");
        code._319("}");
    }

    private void writeReadField(_Na68 code,_Na138 ls) {
        code._319("int pos = ke.offsetFromRowColumn(row, "+ls._822()+");");

        int s = ls._821()-ls._822()+1;
        code._319("String tempString = ke.getReadableString(pos, "+s+");");

        code._319("this."+ls._839()._178()+".addElement(tempString);");
    }

    private void writeClose(_Na68 code) {
        code._319("}");
        code._315();
    }

    private void writeActions(_Na68 code,_Na138 ls) {
        _Na177 x = new _Na177(ls._852());
        x._149(emulator);
        x._724(0);

        _Na222 bufferedWriter = new _Na222();
        x._728(bufferedWriter);

        int count = bufferedWriter._1283();
        bufferedWriter._1281();

        for(int i = 0; i < count; i++) {
            String ln = bufferedWriter._1276();
            code._319(ln);
        }

        code._317(ls._826());
    }

    public void dispose() {
        if(listSettings != null) {
            listSettings._835();
            listSettings = null;
        }
    }

    public int _726() {
        return listSettings._826();
    }

    public static void resetCount() {
        wizardCount = 0;
    }
}
