package branorix.nrt.codewriter;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

/**
 *	生成したソースのコンパイルに用いるコンパイラを選ぶクラス。
 *	実行中の JDK が Java コンパイラを備えていればそれを、
 *	なければ NoCompiler を返す。
 */
class CompilerFactory {

	private CompilerFactory() {
	}

	public static Compiler createCompiler() {
		// Null when the running Java has no compiler. NoCompiler is returned in that case.
		JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
		if (javac == null) {
			return new NoCompiler();
		}
		return new JdkCompiler(javac);
	}

}
