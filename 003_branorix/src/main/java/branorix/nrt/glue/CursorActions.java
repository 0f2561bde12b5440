package branorix.nrt.glue;

public interface CursorActions {
    public void up();
    public void down();
    public void left();
    public void right();
    public void home();
    public void end();
}
