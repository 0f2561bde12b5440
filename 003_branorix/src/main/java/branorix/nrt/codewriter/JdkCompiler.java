/*
 * Compiles a generated source file with the in-process javax.tools compiler. Its messages pass
 * through a filtering stream into a buffer, which becomes the CompileException text when
 * compilation fails.
 */
package branorix.nrt.codewriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import javax.tools.JavaCompiler;

import branorix.nrt.glue.Registry;

/**
 *	実行中の JDK の Java コンパイラ (javax.tools) でコンパイルするクラス。
 */
class JdkCompiler extends CompilerBase {

	private JavaCompiler javac;

	public JdkCompiler(JavaCompiler javac) {
		this.javac = javac;
	}

	public boolean isAvailable() {
		// CompilerFactory creates this class only when a system compiler exists, so it is always
		// available.
		return true;
	}

	/**
	 *	file をコンパイルし、クラスファイルを currentDirectory 以下に置く。
	 *	currentDirectory はクラスパスにも加えるので、先にコンパイルした
	 *	クラスを参照できる。
	 */
	public void compile(String file, String currentDirectory)
			throws CompileException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		PrintStream out = new PrintStream(new FilteringOutputStream(buffer), true);
		// A null input stream makes javac use System.in. Output and errors share the buffer, and a
		// non-zero result means failure.
		int result = javac.run(null, out, out,
			"-nowarn",
			"-d", currentDirectory,
			"-classpath", currentDirectory + File.pathSeparator + classPath(),
			file);
		out.flush();
		if (result != 0) {
			throw new CompileException(file, buffer.toString());
		}
	}

	public String toString() {
		return Registry.kixRuntime.getMessage("codewriter.compiler.jdk",
			new Object[] { System.getProperty("java.version"),
				System.getProperty("java.home") });
	}

}
