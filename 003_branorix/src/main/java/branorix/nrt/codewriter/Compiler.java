package branorix.nrt.codewriter;

/**
 *	コンパイラ共通のインターフェース
 */
interface Compiler {

	/**
	 *	このコンパイラが使用可能な状態であるならば true、
	 *	そうでなければ false を返す
	 */
	public boolean isAvailable();

	/**
	 * Class files must end up under currentDirectory by package path, because JarBuilder reads
	 * them from there.
	 */
	public void compile(String file, String currentDirectory) throws CompileException;

}
