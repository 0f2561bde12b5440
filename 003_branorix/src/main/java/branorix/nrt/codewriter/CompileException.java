/*
 * An IOException that also carries the compiler's output text, which JarBuilder shows in its error
 * dialog.
 */
package branorix.nrt.codewriter;

import java.io.IOException;

/**
 *	コンパイルの過程で生じたエラーなどを
 *	格納・提供するための例外クラス
 */
public class CompileException extends IOException {

	private String output;

	public CompileException(String message, String output) {
		super(message);
		this.output = output;
	}

	public String getOutput() {
		return output;
	}

}
