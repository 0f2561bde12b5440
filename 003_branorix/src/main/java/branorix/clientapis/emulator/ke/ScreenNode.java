package branorix.clientapis.emulator.ke;

import branorix.util._Na155;

public class ScreenNode {

    protected _Na203 buffer;
    private short position;

    private ScreenNode next;
    private ScreenNode previous;

    private boolean flag;

    private static final short SYMBOL_CODE_A = 28;
    private static final short SYMBOL_CODE_B = 30;

    protected ScreenNode(_Na203 buffer, short position) {
        this.position = position;
        this.next = null;
        this.previous = null;
        this.buffer = buffer;
    }

    public short getPosition() {
        return position;
    }

    public ScreenNode next() {
        return next;
    }

    protected void setNext(ScreenNode newNext) {
        next = newNext;
    }

    protected void setPrevious(ScreenNode newPrevious) {
        previous = newPrevious;
    }

    public ScreenNode previous() {
        return previous;
    }

    private void unlink() {
        next.previous = previous;
        previous.next = next;
        next = null;
        previous = null;
    }

    public boolean isSentinel() {
        return false;
    }

    public short nextPosition() {
        if (position == (short)(buffer._1108() - 1)) {
            return 0;
        }
        return (short)(position + 1);
    }

    public short previousPosition() {
        short nextPosition;
        if (next.isSentinel()) {
            nextPosition = next.next.position;
        } else {
            nextPosition = next.position;
        }
        if (nextPosition == 0) {
            return (short)(buffer._1108() - 1);
        }
        return (short)(nextPosition - 1);
    }

    public short length() {
        short allSize = buffer._1108();
        return (short)((previousPosition() - nextPosition() + allSize + 1) % allSize);
    }

    protected ScreenNode findPreviousField() {
        char[] attrs = buffer._1077();
        ScreenNode p = next;
        while (p.position != position) {
            if (!p.isSentinel() &&
                    !p.isAutoSkip() && p.length() != 0) {
                return p;
            }
            p = p.next;
        }
        if (isAutoSkip()) return null;
        return p;
    }

    protected ScreenNode findNextField() {
        char[] attrs = buffer._1077();
        ScreenNode p = previous;
        while (p.position != position) {
            if (!p.isSentinel() &&
                    !p.isAutoSkip() && p.length() != 0) {
                return p;
            }
            p = p.previous;
        }
        if (isAutoSkip()) return null;
        return p;
    }

    public boolean isProtected() {
        if ((buffer._1077()[position] & 0xc) != 12) {
            return false;
        }
        return true;
    }

    public boolean isIntensified() {
        if ((buffer._1077()[position] & 0xc) != 8) {
            return false;
        }
        return true;
    }

    public boolean isAutoSkip() {
        if ((buffer._1077()[position] & 0x20) != 0x20) {
            return false;
        }
        return true;
    }

    public boolean isNumeric() {
        if ((buffer._1077()[position] & 0x10) != 0x10) {
            return false;
        }
        return true;
    }

    public boolean isDisplayable() {
        int flag = buffer._1077()[position] & 0xc;
        if (flag != 8 && flag != 4) {
            return false;
        }
        return true;
    }

    protected boolean matchesAt(short index, char c) {
        char[] chars = buffer._1143();
        if (getPosition() == index) return false;
        if (chars[index] != c) {
            if (chars[index] != '\u0000' || chars[getPosition()] != c)
                return false;
        }
        return true;
    }

    public boolean isF2(short index) {
        return matchesAt(index, '\u00f2');
    }

    public boolean isF4(short index) {
        return matchesAt(index, '\u00f4');
    }

    public boolean isF1(short index) {
        return matchesAt(index, '\u00f1');
    }

    public _Na203 getBuffer() {
        return buffer;
    }

    public boolean acceptsChar(char c) {
        if (isAutoSkip()) return false;

        if (isNumeric()) {
            _Na155 format = buffer._1133();
            if (Character.isDigit(c) || c == ',' || c == '.' || c == '-' ||
                    c == format._886(SYMBOL_CODE_B) || c == format._886(SYMBOL_CODE_A))
                return true;
            if (!buffer._1166()) return true;
            return false;
        }
        return true;
    }

    protected short findNthNull(short skip, int n) {
        short start = previousPosition();
        char[] attrChars = buffer._1077();
        int nullNum = 0;

        if (start < skip) {
            start += buffer._1108();
        }
        boolean open = false;
        int something = buffer._1043(skip);
        if (isFlag() && (something == 1 || something == 2)) {
            open = true;
        }
        for (short index = skip; index <= start; index++) {
            short i = (short)(index % buffer._1108());
            // 0x0e / 0x0f are shift-out / shift-in
            if (attrChars[i] == '\u000e') {
                open = true;
            } else if (attrChars[i] == '\u000f') {
                open = false;
            } else if (!open && attrChars[i] == '\u0000') {
                nullNum++;
                if (nullNum == n) {
                    return i;
                }
            }
        }
        return (short)-1;
    }

    protected void setFlag(boolean b) {
        flag = b;
    }

    public boolean isFlag() {
        return flag;
    }

    public short attr() {
        return attrOrOwn(position);
    }

    protected void setMarked() {
        buffer._1077()[position] |= 0x01;
    }

    protected void clearMarked() {
        buffer._1077()[position] &= ~0x01;
    }

    public boolean isMarked() {
        if ((buffer._1077()[position] & 0x01) != 0x01) {
            return false;
        }
        return true;
    }

    protected short charOrOwn(short index) {
        short c;
        if ((c = (short)buffer._1143()[index]) == 0) {
            c = (short)buffer._1143()[position];
        }
        return c;
    }

    protected short valueOrOwn(short index) {
        short v;
        if ((v = (short)buffer._1190()[index]) == 0) {
            v = (short)buffer._1190()[position];
        }
        return v;
    }

    public short ownValue() {
        return (short)buffer._1190()[position];
    }

    protected short attrOrOwn(short index) {
        short[] attrs = buffer._1178();
        short a;
        if ((a = attrs[index]) == 0) {
            a = attrs[position];
        }
        return a;
    }

    public boolean containsPosition(short index) {
        short begin = getPosition();
        short end = previousPosition();
        if (end >= begin) {
            if (end >= index && begin <= index) return true;
            return false;
        }
        if (begin > index && end < index) {
            return false;
        }
        return true;
    }
}
