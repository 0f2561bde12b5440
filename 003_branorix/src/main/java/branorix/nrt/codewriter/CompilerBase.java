/*
 * Base for compiler implementations. Its static classPath helper supplies the class path, taken
 * from the "classpath" property or else from the JVM's own class path.
 */
package branorix.nrt.codewriter;

import java.io.File;
import java.util.Vector;

import branorix.nrt.glue.Registry;

/**
 *	すべてのコンパイラで共通化できそうなメソッドをまとめた抽象クラス。
 */
abstract class CompilerBase implements Compiler {

	/**
	 *	クラスパスを調べる。
	 *	classpath が設定されていればそれを返し、なければ
	 *	java.class.path を基にしたパスを返す。
	 */
	protected static String classPath() {
		// A set property is returned unchanged, with no kixpf.jar replacement.
		String prop = (String)Registry.properties.get("classpath");
		if (prop != null) {
			return prop;
		}
		prop = System.getProperty("java.class.path");
		Vector classPaths = new Vector();
		StringBuffer sb = new StringBuffer();
		// Splits on the path separator. A trailing empty segment is dropped, but an empty one
		// between two separators is kept.
		for (char c : prop.toCharArray()) {
			if (c == File.pathSeparatorChar) {
				classPaths.addElement(sb.toString());
				sb.setLength(0);
			} else {
				sb.append(c);
			}
		}
		if (sb.length() > 0) {
			classPaths.addElement(sb.toString());
		}
		sb.setLength(0);
		/**
		 *	分割しておいたパスのうち kixpf.jar を
		 *	同じディレクトリの kixemuapi.jar に置き換える。
		 */
		for (int i=0; i<classPaths.size(); i++) {
			String cp = (String)classPaths.elementAt(i);
			if (cp.endsWith("kixpf.jar")) {
				int lastSlash = cp.lastIndexOf(File.separatorChar);
				// A bare "kixpf.jar" with no directory part becomes just "kixemuapi.jar".
				if (lastSlash >= 0) {
					sb.append(cp.substring(0, lastSlash + 1));
				}
				sb.append("kixemuapi.jar");
			} else {
				sb.append(cp);
			}
			// Every entry, the last included, is followed by a separator, so
			// "a.jar:/lib/kixpf.jar" on Unix yields "a.jar:/lib/kixemuapi.jar:".
			sb.append(File.pathSeparator);
		}
		return sb.toString();
	}


	/**
	 *	このコンパイラが使用可能な状態であるならば true、
	 *	そうでなければ false を返す
	 */
	public abstract boolean isAvailable();

	/**
	 *	ファイルをコンパイルするメソッド
	 */
	public abstract void compile(String file, String currentDirectory)
			throws CompileException;

}
