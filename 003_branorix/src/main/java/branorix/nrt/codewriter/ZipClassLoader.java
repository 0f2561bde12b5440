/*
 * Defines classes from the entries of one zip or jar file, which is opened in the constructor and
 * kept open, and caches each class it defines by name. Names with no matching entry go to the
 * system class loader. getResource builds jar: URLs for entries that exist.
 */
package branorix.nrt.codewriter;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 *	Jar(Zip) ファイルからクラスを読み込むクラスローダ。
 */
public class ZipClassLoader extends ClassLoader {

	private File jarFile;
	private ZipFile zipFile;
	/**
	 * Keeps defineClass from running twice for one name, which the JVM rejects with a
	 * LinkageError.
	 */
	private Hashtable loadedClasses;

	/**
	 *	コンストラクタはJar(Zip) ファイルを指定する。
	 *	パスの存在やファイルの読み込みに関わる例外は
	 *	java.io.IOException で発生させる。
	 *
	 *	@param jarFile Jar ファイルのパス
	 */
	public ZipClassLoader(File jarFile) throws IOException {
		if (!jarFile.exists()) {
			throw new FileNotFoundException(jarFile.getAbsolutePath());
		}
		this.jarFile = jarFile;
		zipFile = new ZipFile(jarFile);
		loadedClasses = new Hashtable();
	}

	/**
	 *	jar: で始まり、!/ という固定のセパレータを持つ URL を返す。
	 *	エントリが存在しなければ null を返す。
	 */
	public URL getResource(String name) {
		String resName = name;
		// name is the entry path as stored: "a/b/x.gif" gives "jar:file:<absolute jar
		// path>!/a/b/x.gif".
		if (zipFile.getEntry(resName) == null) {
			return null;
		} else {
			URL url = null;
			try {
				url = new URL("jar:file:" + jarFile.getAbsolutePath() + "!/" + resName);
			} catch (MalformedURLException e) {
				return null;
			}
			return url;
		}
	}

	/**
	 *	実際のローディングを実行するメソッド。
	 *
	 *	@param name Jar内パッケージを含んだ Bean クラス名(ドット表記)
	 */
	public Class loadClass(String name, boolean resolve)
			throws ClassNotFoundException {

		Class matchedClass = (Class)loadedClasses.get(name);
		if (matchedClass != null) {
			return matchedClass;
		}

		// "a.b.Foo" maps to the entry "a/b/Foo.class". An archive entry is used before any other
		// loader is asked.
		String classEntryName = name.replace('.', '/') + ".class";
		ZipEntry entry = zipFile.getEntry(classEntryName);
		if (entry == null) {
			matchedClass = findSystemClass(name);
			if (matchedClass != null && resolve) {
				resolveClass(matchedClass);
			}
			return matchedClass;
		}

		try {
			DataInputStream in =
				new DataInputStream(zipFile.getInputStream(entry));
			// The buffer is sized from the entry's recorded size, and readFully fills it exactly.
			byte[] buffer = new byte[(int)entry.getSize()];
			in.readFully(buffer);
			matchedClass = defineClass(name, buffer, 0, buffer.length);
			loadedClasses.put(name, matchedClass);
			if (matchedClass != null && resolve) {
				resolveClass(matchedClass);
			}
			return matchedClass;
		} catch (IOException e) {
			throw new ClassNotFoundException(name);
		}
	}

}
