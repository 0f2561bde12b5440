/*
 * Compiles the generated class and BeanInfo sources into a temporary directory under the target,
 * then packs the two class files plus the manifest stub into <class>.jar beside the sources. build
 * starts run on a background thread and then blocks in the modal progress dialog. run reports
 * through that dialog and hides it on failure, or lets the dialog's own timer close it after
 * progress hits 100. targetDir passes input from build to run; built and jarPath carry the result
 * back.
 */
package branorix.nrt.codewriter;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

import branorix.nrt.glue.Registry;

/**
 *	ソースを書き込んだ後にその
 *	ソースのコンパイルからJarの作成までを行うクラス
 */
class JarBuilder implements Runnable {
	private JFrame frame;
	private ProgressDialog progressDialog;
	private String targetDir;
	private String jarPath;
	private boolean built;
	private Compiler compiler;

	private static final String PREFIX = "codewriter";

	public JarBuilder(JFrame frame) {
		this.frame = frame;
		compiler = CompilerFactory.createCompiler();
	}

	/**
	 *	ディレクトリ dir にソースファイルがあると想定して
	 *	Jar ファイルの書き込みを行う。完了後、jarファイルの
	 *	パスもしくはnullを返す。
	 */
	public String build(String dir) {
		// Must be set before the thread starts, since run reads it.
		targetDir = dir;
		String header = "Creating " + Registry.properties.get("class.name") + ".jar";
		progressDialog = new ProgressDialog(frame, header);
		progressDialog.setProgress(0, Registry.kixRuntime.getString(PREFIX + ".buildprocess.start"));
		Thread t = new Thread(this);
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
		progressDialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// Blocks here until the dialog is hidden, either by run on an error or by the dialog's
		// timer once progress reaches 100.
		progressDialog.setVisible(true);
		progressDialog.dispose();
		progressDialog.setCursor(Cursor.getDefaultCursor());
		frame.setCursor(Cursor.getDefaultCursor());
		String result = null;
		// jarPath may already be set when zipping failed, so only built decides the result.
		if (built) {
			result = jarPath;
		}
		return result;
	}

	/**
	 *	実際に処理を実行するメソッド
	 */
	public void run() {
		// Reset so a later failed build does not return an earlier jar path.
		built = false;
		String rawDir = targetDir;
		String tempDir = targetDir + File.separator + "kixpftmp";
		File tempFile = new File(tempDir);
		if (!tempFile.exists()) {
			tempFile.mkdir();
		}
		String packageName = (String)Registry.properties.get("package.name");
		String srcDir = tempDir;
		// Class files are looked for under the package path: package "a.b" gives
		// "<dir>/kixpftmp/a/b/", and a null or empty package gives "<dir>/kixpftmp/".
		if (packageName != null && packageName.length() > 0) {
			srcDir += File.separator
				+ packageName.replace('.', File.separatorChar);
		}
		srcDir += File.separator;
		String className = (String)Registry.properties.get("class.name");
		StringBuffer sb = new StringBuffer(targetDir);
		sb.append(File.separator);
		sb.append(className);
		String javaFile = sb.toString() + "BeanInfo.java";
		String javaFile2 = sb.toString() + ".java";
		// The class source is compiled before its BeanInfo, both with the temporary directory as
		// the second argument.
		try {
			progressDialog.setProgress(10, Registry.kixRuntime.getString(PREFIX + ".buildprocess.compiling")
					+ javaFile2);
			compiler.compile(javaFile2, tempDir);
			progressDialog.setProgress(40, Registry.kixRuntime.getString(PREFIX + ".buildprocess.compiling")
					+ javaFile);
			compiler.compile(javaFile, tempDir);
		} catch (CompileException ex) {
			String doneMsg = Registry.kixRuntime.getMessage(PREFIX + ".compilefaileddlg.erroroccurred",
						new String[] { ex.getMessage() });
			JTextArea txtCompileErrors = new JTextArea(ex.getOutput());
			txtCompileErrors.setColumns(80);
			Font defFont = frame.getFont();
			txtCompileErrors.setFont(new Font("Monospaced", defFont.getStyle(), defFont.getSize()));
			txtCompileErrors.setEditable(false);
			txtCompileErrors.setOpaque(false);
			// Shows at most 10 rows: 25 output lines give 10 rows and a scroll bar, while 3 lines
			// give 3 rows.
			txtCompileErrors.setRows(Math.min(txtCompileErrors.getLineCount(), 10));
			JScrollPane scrollPane = new JScrollPane(txtCompileErrors);
			JComponent label = new JLabel(doneMsg);
			label.setBorder(new EmptyBorder(10, 0, 10, 0));
			Container dialogPanel = new JPanel();
			dialogPanel.setLayout(new BorderLayout());
			dialogPanel.add("North", label);
			dialogPanel.add("Center", scrollPane);
			JOptionPane.showMessageDialog(frame, dialogPanel,
				Registry.kixRuntime.getString(PREFIX + ".compilefaileddlg.title"), JOptionPane.ERROR_MESSAGE);
			// Hiding the dialog releases build, which then returns null because built is still
			// false.
			progressDialog.setVisible(false);
			return;
		}
		// The jar goes straight into the target directory, e.g. "/out/Foo.jar". An existing one is
		// overwritten; only the progress message differs.
		jarPath =
			rawDir + File.separator +
			className + ".jar";
		File jarFile = new File(jarPath);
		if (jarFile.exists()) {
			progressDialog.setProgress(70, Registry.kixRuntime.getString(PREFIX + ".buildprocess.replacing")
				+ jarPath);
		} else {
			progressDialog.setProgress(70, Registry.kixRuntime.getString(PREFIX + ".buildprocess.creating")
				+ jarPath);
		}
		try {
			// Pauses one second with the 70% message shown; an interruption just ends the pause.
			Thread.currentThread().sleep(1000);
		} catch (InterruptedException e) { }
		try {
			ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(jarFile));
			DataOutputStream out = new DataOutputStream(zipOut);
			String baseEntryName;
			if (packageName != null && packageName.length() > 0) {
				baseEntryName = packageName.replace('.', '/') + '/' + className;
			} else {
				baseEntryName = className;
			}
			ZipEntry zipEntry = new ZipEntry(baseEntryName + ".class");
			// Using a fixed time instead of the current one gives every entry the same timestamp
			// on each build.
			zipEntry.setTime(0);
			zipOut.putNextEntry(zipEntry);
			// copyFile writes through the DataOutputStream that wraps zipOut, so the bytes land in
			// the entry just opened.
			copyFile(srcDir + className + ".class", out);
			zipOut.closeEntry();
			zipEntry = new ZipEntry(baseEntryName + "BeanInfo.class");
			zipEntry.setTime(0);
			zipOut.putNextEntry(zipEntry);
			copyFile(srcDir + className + "BeanInfo.class", out);
			zipOut.closeEntry();
			zipEntry = new ZipEntry("META-INF/MANIFEST.MF");
			zipEntry.setTime(0);
			zipOut.putNextEntry(zipEntry);
			// The manifest stub is read from the target directory, not the temporary one.
			copyFile(targetDir + File.separator + className
					+ ".ManifestStub", out);
			zipOut.closeEntry();
			// Closing zipOut finishes the archive. The DataOutputStream around it keeps no buffer
			// of its own, so it needs no separate close.
			zipOut.close();
		} catch (IOException e) {
			deleteRecursively(tempFile);
			String message = Registry.kixRuntime.getMessage(PREFIX + ".makejarfaileddlg.erroroccurred",
					new String[] { jarPath });
			String[] errMsgs = new String[3];
			errMsgs[0] = message;
			errMsgs[1] = "";
			errMsgs[2] = e.toString();
			JOptionPane.showMessageDialog(frame, errMsgs,
				Registry.kixRuntime.getString(PREFIX + ".makejarfaileddlg.title"), JOptionPane.ERROR_MESSAGE);
			progressDialog.setVisible(false);
			return;
		}
		// built is set before the final 100 so that, when the timer hides the dialog, build
		// already sees success.
		progressDialog.setProgress(95, Registry.kixRuntime.getString(PREFIX + ".buildprocess.cleaning"));
		deleteRecursively(tempFile);
		built = true;
		progressDialog.setProgress(100, Registry.kixRuntime.getString(PREFIX + ".buildcomplete"));
	}

	/**
	 * Copies in 4096-byte chunks until read reports the end of the file.
	 */
	private static void copyFile(String filename, DataOutputStream out)
			throws IOException {
		DataInputStream in =
			new DataInputStream(new BufferedInputStream(
				new FileInputStream(filename)));
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) > 0) {
			out.write(buffer, 0, len);
		}
		in.close();
	}

	/**
	 * Children are removed before their directory because File.delete fails on a non-empty one.
	 * Names starting with '.' are skipped, so a directory holding them stays.
	 */
	private static final void deleteRecursively(File file) {
		if (file.isDirectory()) {
			String[] list = file.list();
			for (int i = 0; i < list.length; ++i) {
				if (list[i].startsWith(".")) {
					continue;
				}
				deleteRecursively(new File(file, list[i]));
			}
		}
		file.delete();
	}

	/**
	 *	使用しているコンパイラを返す
	 */
	public Compiler getCompiler() {
		return compiler;
	}

}
