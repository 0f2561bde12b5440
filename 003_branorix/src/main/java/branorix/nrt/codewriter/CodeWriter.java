/*
 * Writes a generated bean's class source, BeanInfo source and manifest stub into one directory,
 * then asks JarBuilder to compile them and pack the jar. open keeps that order because the builder
 * reads all three files from the directory, and a failed write stops the run before the build.
 * Each written path goes into savedFiles, which showSummary lists at the end. isOpen and getPath
 * report on the builder's compiler.
 */
package branorix.nrt.codewriter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import branorix.nrt.codegen.CodeSource;
import branorix.nrt.codegen.CodeLines;
import branorix.nrt.codegen.CodeBuffer;
import branorix.nrt.glue.Registry;
import branorix.nrt.glue.FileHandle;

/**
 *
 *	ソースファイルの生成にあたって要求されるJavaBean要件として、
 *	パッケージ名が空でないこと、クラス名が英数字アンダースコア
 *	(正規表現で言うところの /\w/ に当てはまる文字)のみで構成され
 *	ることなどがあらかじめチェックされていること。
 *
 */
public class CodeWriter implements FileHandle {

	private CodeSource classSource;
	private CodeSource beanInfoSource;

	private FileWriter fileWriter;
	private BufferedWriter bufferedWriter;

	private JFrame frame;

	private JarBuilder jarBuilder;

	/**
	 *	成功裏に保存されたファイルの名前(パス)を保持するベクター
	 */
	private Vector savedFiles;

	/**
	 * Prefix of every Registry.kixRuntime message key used here, e.g.
	 * "codewriter.faileddlg.title".
	 */
	private static final String PREFIX = "codewriter";

	/**
	 *	このクラスは基本的にこのコンストラクタで構築し、
	 *	ファイルの書き出しは_324メソッドで行う。
	 *
	 *	@param classSrc			クラスソースのメタデータ表現
	 *	@param beanInfoSrc		BeanInfoソースのメタデータ表現
	 */
	public CodeWriter(CodeSource classSrc, CodeSource beanInfoSrc, JFrame frame) {
		this.classSource = classSrc;
		this.beanInfoSource = beanInfoSrc;
		this.frame = frame;
		// The builder picks its compiler when it is constructed, so isOpen and getPath report the
		// same compiler for this writer's whole life.
		jarBuilder = new JarBuilder(frame);
	}

	/**
	 *	渡されたディレクトリ名(パス)にソースをJavaBean
	 *	形式で書き出し、引数のdir以下にjarファイルも
	 *	生成する。
	 *
	 *	@param dir 保存先ディレクトリ名・パス
	 *	本メソッドの特性上、絶対パスが好ましい
	 *
	 *	@return jarファイルの生成まで正常に行われたら true
	 */
	public boolean open(String dir) {
		// A fresh list per call keeps the summary to files written in this run.
		savedFiles = new Vector();
		boolean done = true;
		try {
			writeClassSource(dir);
			writeBeanInfoSource(dir);
			writeManifestStub(dir);
			// Blocks until the build's progress dialog closes. A null result marks a compile or
			// jar failure, which makes the result false while the sources already written still
			// appear in the summary.
			String jarPath = jarBuilder.build(dir);
			if (jarPath != null) {
				savedFiles.addElement(jarPath);
			} else {
				done = false;
			}
		} catch (IOException e) {
			String[] errMsgs = new String[4];
			errMsgs[0] = Registry.kixRuntime.getString(PREFIX + ".faileddlg.erroroccurred");
			errMsgs[1] = e.getMessage();
			errMsgs[2] = Registry.kixRuntime.getString(PREFIX + ".faileddlg.syserr");
			errMsgs[3] = e.toString();
			JOptionPane.showMessageDialog(frame, errMsgs,
				Registry.kixRuntime.getString(PREFIX + ".faileddlg.title"), JOptionPane.ERROR_MESSAGE);
			done = false;
		}
		showSummary();
		return done;
	}

	/**
	 * Lists saved paths as a heading, a blank line, one indented line per path and a trailing
	 * blank. For example, 4 paths give 7 lines: [0] heading, [1] blank, [2..5] paths, [6] blank.
	 * No dialog appears when nothing was saved.
	 */
	private void showSummary() {
		int summarySize;
		if (savedFiles.size() == 0) {
			summarySize = 0;
		} else {
			summarySize = savedFiles.size() + 3;
		}
		String[] summaryMessage = new String[summarySize];
		String header = Registry.kixRuntime.getString(PREFIX + ".summarydlg.title");
		int i = 0;
		if (summarySize > 0) {
			summaryMessage[i++] = Registry.kixRuntime.getString(PREFIX + ".summarydlg.saved");
			summaryMessage[i++] = " ";
			for (i=0; i<savedFiles.size(); ++i) {
				summaryMessage[i+2] = "  " + (String)savedFiles.elementAt(i);
			}
			summaryMessage[summaryMessage.length-1] = " ";
		}
		if (summaryMessage.length > 0) {
			JOptionPane.showMessageDialog(frame, summaryMessage, header,
				JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * The target is dir + separator + class name + ".java"; e.g. "/out" and "Foo" give
	 * "/out/Foo.java".
	 */
	private void writeClassSource(String dir) throws IOException {
		StringBuffer sb = new StringBuffer();
		sb.append(dir);
		sb.append(File.separator);
		sb.append(Registry.properties.get("class.name"));
		sb.append(".java");
		String dest = sb.toString();
		File saveFile = new File(dest);
		boolean overWrite = false;
		// Any answer other than Yes, including closing the dialog, returns without writing or
		// recording the path. The existing file then stays, and it is what the builder later
		// compiles.
		if (saveFile.exists()) {
			String[] msg = new String[2];
			msg[0] = Registry.kixRuntime.getString(PREFIX + ".confirmdlg.text");
			msg[1] = dest;
			if (JOptionPane.showConfirmDialog(frame, msg,
				Registry.kixRuntime.getString(PREFIX + ".confirmdlg.title"),
				JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE
			) != JOptionPane.YES_OPTION) {
				return;
			}
			overWrite = true;
		}
		fileWriter = new FileWriter(dest);
		bufferedWriter = new BufferedWriter(fileWriter);

		CodeLines textSource = new CodeLines();
		classSource.render(textSource);
		textSource.rewind();
		for (int i=0; i<textSource.totalLines(); i++) {
			bufferedWriter.write(textSource.nextLine());
			bufferedWriter.newLine();
		}
		bufferedWriter.close();
		fileWriter.close();
		savedFiles.addElement(dest);
	}

	/**
	 * Same steps as writeClassSource, but the target is named <class>BeanInfo.java and is rendered
	 * from beanInfoSource.
	 */
	private void writeBeanInfoSource(String dir) throws IOException {
		StringBuffer sb = new StringBuffer();
		sb.append(dir);
		sb.append(File.separator);
		sb.append(Registry.properties.get("class.name"));
		sb.append("BeanInfo.java");
		String dest = sb.toString();
		File saveFile = new File(dest);
		boolean overWrite = false;
		if (saveFile.exists()) {
			String[] msg = new String[2];
			msg[0] = Registry.kixRuntime.getString(PREFIX + ".confirmdlg.text");
			msg[1] = dest;
			if (JOptionPane.showConfirmDialog(frame, msg,
				Registry.kixRuntime.getString(PREFIX + ".confirmdlg.title"),
				JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE
			) != JOptionPane.YES_OPTION) {
				return;
			}
			overWrite = true;
		}
		fileWriter = new FileWriter(dest);
		bufferedWriter = new BufferedWriter(fileWriter);

		CodeLines textSource = new CodeLines();
		beanInfoSource.render(textSource);
		textSource.rewind();
		for (int i=0; i<textSource.totalLines(); i++) {
			bufferedWriter.write(textSource.nextLine());
			bufferedWriter.newLine();
		}
		bufferedWriter.close();
		fileWriter.close();
		savedFiles.addElement(dest);
	}

	/**
	 * Writes the manifest text that JarBuilder copies into META-INF/MANIFEST.MF, naming the bean's
	 * class entry and marking it as a Java bean.
	 */
	private void writeManifestStub(String dir) throws IOException {
		StringBuffer sb = new StringBuffer();
		sb.append(dir);
		sb.append(File.separator);
		sb.append(Registry.properties.get("class.name"));
		sb.append(".ManifestStub");
		String dest = sb.toString();
		File saveFile = new File(dest);
		boolean overWrite = false;
		if (saveFile.exists()) {
			String[] msg = new String[2];
			msg[0] = Registry.kixRuntime.getString(PREFIX + ".confirmdlg.text");
			msg[1] = dest;
			if (JOptionPane.showConfirmDialog(frame, msg,
				Registry.kixRuntime.getString(PREFIX + ".confirmdlg.title"),
				JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE
			) != JOptionPane.YES_OPTION) {
				return;
			}
			overWrite = true;
		}
		fileWriter = new FileWriter(dest);
		bufferedWriter = new BufferedWriter(fileWriter);

		CodeBuffer textSource = new CodeBuffer(0);
		String pkgDir = "";
		String packageName = (String)Registry.properties.get("package.name");
		String className = (String)Registry.properties.get("class.name");
		// Needs package.name to be set, since equals is called on it. The Name value uses '/' on
		// every platform: package "a.b" with class "Foo" gives "a/b/Foo.class", and an empty
		// package gives "Foo.class".
		if (packageName.equals("")) {
			pkgDir = className + ".class";
		} else {
			pkgDir = packageName.replace('.', '/') +
				"/" + className + ".class";
		}
		textSource.addLine("Manifest-Version: 1.0");
		// Blank lines separate the main section from the per-entry section and end the manifest,
		// as the JAR manifest format requires.
		textSource.addBlankLine();
		textSource.addLine("Name: " + pkgDir);
		textSource.addLine("Java-Bean: True");
		textSource.addBlankLine();
		Enumeration e = textSource.lines().elements();
		while (e.hasMoreElements()) {
			String msg = (String)e.nextElement();
			bufferedWriter.write(msg);
			bufferedWriter.newLine();
		}
		bufferedWriter.close();
		fileWriter.close();
		savedFiles.addElement(dest);
	}

	/**
	 * True only when the builder's compiler is usable; NoCompiler makes it false.
	 */
	public boolean isOpen() {
		return jarBuilder.getCompiler().isAvailable();
	}

	public String getPath() {
		return jarBuilder.getCompiler().toString();
	}

}
