/*
 * Stands in when no compiler is found: it reports itself unavailable, and every compile call
 * throws a CompileException whose message is the file name.
 */
package branorix.nrt.codewriter;

import branorix.nrt.glue.Registry;

/**
 *	コンパイラが存在しない場合に用いられるクラス。
 *	たんに使用不能を返すだけ。
 */
class NoCompiler implements Compiler {

	public NoCompiler() {
	}

	public boolean isAvailable() {
		return false;
	}

	public void compile(String file, String currentDirectory)
			throws CompileException {
		throw new CompileException(file, "No valid compiler could be found.");
	}

	public String toString() {
		return Registry.kixRuntime.getString("codewriter.compiler.none");
	}

}
