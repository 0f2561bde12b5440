package branorix.nrt.codewriter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import branorix.nrt.codegen._Na119;
import branorix.nrt.codegen._Na222;
import branorix.nrt.codegen._Na68;
import branorix.nrt.glue._Na159;
import branorix.nrt.glue._Na70;

/**
 *
 *	ソースファイルの生成にあたって要求されるJavaBean要件として、
 *	パッケージ名が空でないこと、クラス名が英数字アンダースコア
 *	(正規表現で言うところの /\w/ に当てはまる文字)のみで構成され
 *	ることなどがあらかじめチェックされていること。
 *
 */
public class CodeWriter implements _Na70 {

	private _Na119 classSource;
	private _Na119 beanInfoSource;

	private FileWriter fileWriter;
	private BufferedWriter bufferedWriter;

	private JFrame frame;

	private JarBuilder jarBuilder;

	/**
	 *	成功裏に保存されたファイルの名前(パス)を保持するベクター
	 */
	private Vector savedFiles;

	private static final String PREFIX = "codewriter";

	/**
	 *	このクラスは基本的にこのコンストラクタで構築し、
	 *	ファイルの書き出しは_324メソッドで行う。
	 *
	 *	@param classSrc			クラスソースのメタデータ表現
	 *	@param beanInfoSrc		BeanInfoソースのメタデータ表現
	 */
	public CodeWriter(_Na119 classSrc, _Na119 beanInfoSrc, JFrame frame) {
		this.classSource = classSrc;
		this.beanInfoSource = beanInfoSrc;
		this.frame = frame;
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
	public boolean _324(String dir) {
		savedFiles = new Vector();
		boolean done = true;
		try {
			writeClassSource(dir);
			writeBeanInfoSource(dir);
			writeManifestStub(dir);
			String jarPath = jarBuilder.build(dir);
			if (jarPath != null) {
				savedFiles.addElement(jarPath);
			} else {
				done = false;
			}
		} catch (IOException e) {
			String[] errMsgs = new String[4];
			errMsgs[0] = _Na159._1093._768(PREFIX + ".faileddlg.erroroccurred");
			errMsgs[1] = e.getMessage();
			errMsgs[2] = _Na159._1093._768(PREFIX + ".faileddlg.syserr");
			errMsgs[3] = e.toString();
			JOptionPane.showMessageDialog(frame, errMsgs,
				_Na159._1093._768(PREFIX + ".faileddlg.title"), JOptionPane.ERROR_MESSAGE);
			done = false;
		}
		showSummary();
		return done;
	}

	private void showSummary() {
		int summarySize;
		if (savedFiles.size() == 0) {
			summarySize = 0;
		} else {
			summarySize = savedFiles.size() + 3;
		}
		String[] summaryMessage = new String[summarySize];
		String header = _Na159._1093._768(PREFIX + ".summarydlg.title");
		int i = 0;
		if (summarySize > 0) {
			summaryMessage[i++] = _Na159._1093._768(PREFIX + ".summarydlg.saved");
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

	private void writeClassSource(String dir) throws IOException {
		StringBuffer sb = new StringBuffer();
		sb.append(dir);
		sb.append(File.separator);
		sb.append(_Na159._1099.get("class.name"));
		sb.append(".java");
		String dest = sb.toString();
		File saveFile = new File(dest);
		boolean overWrite = false;
		if (saveFile.exists()) {
			String[] msg = new String[2];
			msg[0] = _Na159._1093._768(PREFIX + ".confirmdlg.text");
			msg[1] = dest;
			if (JOptionPane.showConfirmDialog(frame, msg,
				_Na159._1093._768(PREFIX + ".confirmdlg.title"),
				JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE
			) != JOptionPane.YES_OPTION) {
				return;
			}
			overWrite = true;
		}
		fileWriter = new FileWriter(dest);
		bufferedWriter = new BufferedWriter(fileWriter);

		_Na222 textSource = new _Na222();
		classSource._728(textSource);
		textSource._1281();
		for (int i=0; i<textSource._1283(); i++) {
			bufferedWriter.write(textSource._1276());
			bufferedWriter.newLine();
		}
		bufferedWriter.close();
		fileWriter.close();
		savedFiles.addElement(dest);
	}

	private void writeBeanInfoSource(String dir) throws IOException {
		StringBuffer sb = new StringBuffer();
		sb.append(dir);
		sb.append(File.separator);
		sb.append(_Na159._1099.get("class.name"));
		sb.append("BeanInfo.java");
		String dest = sb.toString();
		File saveFile = new File(dest);
		boolean overWrite = false;
		if (saveFile.exists()) {
			String[] msg = new String[2];
			msg[0] = _Na159._1093._768(PREFIX + ".confirmdlg.text");
			msg[1] = dest;
			if (JOptionPane.showConfirmDialog(frame, msg,
				_Na159._1093._768(PREFIX + ".confirmdlg.title"),
				JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE
			) != JOptionPane.YES_OPTION) {
				return;
			}
			overWrite = true;
		}
		fileWriter = new FileWriter(dest);
		bufferedWriter = new BufferedWriter(fileWriter);

		_Na222 textSource = new _Na222();
		beanInfoSource._728(textSource);
		textSource._1281();
		for (int i=0; i<textSource._1283(); i++) {
			bufferedWriter.write(textSource._1276());
			bufferedWriter.newLine();
		}
		bufferedWriter.close();
		fileWriter.close();
		savedFiles.addElement(dest);
	}

	private void writeManifestStub(String dir) throws IOException {
		StringBuffer sb = new StringBuffer();
		sb.append(dir);
		sb.append(File.separator);
		sb.append(_Na159._1099.get("class.name"));
		sb.append(".ManifestStub");
		String dest = sb.toString();
		File saveFile = new File(dest);
		boolean overWrite = false;
		if (saveFile.exists()) {
			String[] msg = new String[2];
			msg[0] = _Na159._1093._768(PREFIX + ".confirmdlg.text");
			msg[1] = dest;
			if (JOptionPane.showConfirmDialog(frame, msg,
				_Na159._1093._768(PREFIX + ".confirmdlg.title"),
				JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE
			) != JOptionPane.YES_OPTION) {
				return;
			}
			overWrite = true;
		}
		fileWriter = new FileWriter(dest);
		bufferedWriter = new BufferedWriter(fileWriter);

		_Na68 textSource = new _Na68(0);
		String pkgDir = "";
		String packageName = (String)_Na159._1099.get("package.name");
		String className = (String)_Na159._1099.get("class.name");
		if (packageName.equals("")) {
			pkgDir = className + ".class";
		} else {
			pkgDir = packageName.replace('.', '/') +
				"/" + className + ".class";
		}
		textSource._319("Manifest-Version: 1.0");
		textSource._315();
		textSource._319("Name: " + pkgDir);
		textSource._319("Java-Bean: True");
		textSource._315();
		Enumeration e = textSource._311().elements();
		while (e.hasMoreElements()) {
			String msg = (String)e.nextElement();
			bufferedWriter.write(msg);
			bufferedWriter.newLine();
		}
		bufferedWriter.close();
		fileWriter.close();
		savedFiles.addElement(dest);
	}

	public boolean _323() {
		return jarBuilder.getCompiler().isAvailable();
	}

	public String _325() {
		return jarBuilder.getCompiler().toString();
	}

}
