/*
 * Passes bytes to the wrapped stream one at a time, dropping BEL; inherited array writes also go
 * through write(int).
 */
package branorix.nrt.codewriter;

import java.io.IOException;
import java.io.OutputStream;

/**
 *	BEL 文字を取り除いて書き出すだけの出力ストリーム
 */
public class FilteringOutputStream extends OutputStream {

	private OutputStream out;

	public FilteringOutputStream(OutputStream out) {
		this.out = out;
	}

	public void write(int i) throws IOException {
		switch (i) {
		case 7: // BEL は捨てる
			break;
		default:
			out.write(i);
		}
	}

}
