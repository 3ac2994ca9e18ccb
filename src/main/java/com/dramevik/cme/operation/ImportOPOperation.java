/*
 * Imports process operations from a chosen .xls file into the structure under a given BOM line.
 * executeOperation asks for the file and has an external Windows script export the sheet to a
 * temporary text file. store then parses that file into three parallel vectors held in datamap.
 * The line's existing children are cut when the line may be modified, and one operation is created
 * under the line for each parsed row whose type resolves. read must run before importMEOperation,
 * because the latter reads the vectors that store put into datamap.
 */
package com.dramevik.cme.operation;

import com.velnerix.aif.AbstractAIFOperation;
import com.velnerix.aif.kernel.AIFComponentContext;
import com.velnerix.iman.kernel.IMANComponentBOMLine;
import com.velnerix.iman.kernel.IMANComponentForm;
import com.velnerix.iman.kernel.IMANComponentMEOP;
import com.velnerix.iman.kernel.IMANComponentMEOPRevision;
import com.velnerix.iman.kernel.IMANComponentMEOPType;
import com.velnerix.iman.kernel.IMANException;
import com.velnerix.iman.kernel.IMANProperty;
import com.velnerix.iman.kernel.IMANSession;
import com.velnerix.util.MessageBox;
import com.dramevik.iman.util.WaittingDialog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JFileChooser;

/*
 * 导入工序
 * 
 */
public class ImportOPOperation extends AbstractAIFOperation {

	private IMANSession session;
	private IMANComponentBOMLine line; // 父级
	private File sourcefile;
	/**
	 * Holds the keys OPId, OPName and OPType, each mapped to a Vector with one entry per text-file
	 * row; entries at the same index belong to the same row.
	 */
	private Map datamap;

	public ImportOPOperation(IMANSession session, IMANComponentBOMLine line) {
		this.session = session;
		this.line = line;
	}

	public void executeOperation() throws Exception {
		sourcefile = SelectFile(".xls", "excel 文件");
		// A cancelled chooser returns null, so the method returns before any dialog is shown or
		// any data is changed.
		if (sourcefile == null) {
			System.err.println("===================文件选择取消===============");
			return;
		}
		// 执行等待进度条
		WaittingDialog wdlg = new WaittingDialog(session.getCurrentDestkop(), "等待", "   正在执行导入工序......");
		wdlg.setVisible(true);

		// The same file name in the system temp directory is reused on every run; deleting it
		// first ensures store never reads rows left by an earlier import.
		File textfile = new File(getTempDir(), "readtempfile.txt");
		if (textfile.exists()) {
			textfile.delete();
		}
		try {
			if (!textfile.createNewFile())
				throw new IOException("Cannot delete " + textfile.getPath());
			// datamap must exist before read is called, because store puts the parsed vectors into
			// it.
			datamap = new HashMap();
			read(sourcefile, textfile);
			// Children are cut only when the line can be modified; the import below runs either
			// way, so kept children stay next to the new rows.
			if (line.okToModify()) {
				// 移除原先工序
				cutlineChildren();
			}
			// 执行导入操作
			importMEOperation();

		} catch (Exception e) {
			// Any failure, including a malformed row rejected by store, ends the import here and
			// is shown to the user; operations created before the failure stay in the structure.
			e.printStackTrace();
			MessageBox.post(e);
		}finally{
			wdlg.setVisible(false);
		}
	}

	// 移除原先下面的工序结构
	private void cutlineChildren() throws IMANException {
		// 存在子集
		if (line.hasChildren()) {
			// Each child is cut in turn, and the cast expects every child component to be a BOM
			// line.
			AIFComponentContext[] context = line.getChildren();
			for (int i = 0; i < context.length; i++) {
				IMANComponentBOMLine cline = (IMANComponentBOMLine) context[i].getComponent();
				cline.cut();
			}
		}

	}

	/**
	 * Walks the three vectors by index, taking the row count from the OPId vector, and calls
	 * importOpLine once per row in file order; for example, two rows give two calls.
	 */
	private void importMEOperation() throws IOException, IMANException {
		Vector opIdVec = (Vector) datamap.get("OPId");
		Vector opNameVec = (Vector) datamap.get("OPName");
		Vector opTypeVec = (Vector) datamap.get("OPType");
		Map componentTypeMap = new HashMap();
		System.err.println("Data Line Count: " + opIdVec.size());
		Vector itemVec = new Vector();
		for (int i = 0; i < opIdVec.size(); i++) {
			String opId = opIdVec.get(i).toString().trim();
			String opName = opNameVec.get(i).toString().trim();

			String opType = opTypeVec.get(i).toString().trim();
			// When this lookup yields null, importOpLine skips the row without any message.
			IMANComponentMEOPType opComponentType = getMEOPTypeComponent(componentTypeMap, opType);

			importOpLine(opComponentType, opId, opName);
		}

		// Posted after the loop, so it also appears when some rows were skipped.
		MessageBox.post("导入工序执行完毕", "提示", 1);
	}

	private IMANComponentMEOPType getMEOPTypeComponent(Map map, String opType) throws IMANException {
		// Rewrites 材料工序 to 材料定额工序, so both spellings resolve to the same type; the passed map is
		// consulted before the session.
		if (opType.equals("材料工序")) {
			opType = "材料定额工序";
		}
		IMANComponentMEOPType opComponentType = null;
		if (map.containsKey(opType)) {
			opComponentType = (IMANComponentMEOPType) map.get(opType);
		} else {
			// 从服务器获取
			opComponentType = (IMANComponentMEOPType) session.getTypeComponent(opType);
		}
		return opComponentType;
	}

	/**
	 * Creates an operation item with an ID and revision generated by its type and attaches the
	 * latest revision under the parent line. It then writes the row's number and name into that
	 * revision's master form.
	 */
	private void importOpLine(IMANComponentMEOPType typeComponent, String opId, String opName) throws IMANException {
		if (typeComponent == null) {
			return;
		}
		String newId = typeComponent.getNewID();
		String newRevId = typeComponent.getNewRev(null);
		IMANComponentMEOP newOp = typeComponent.createProcessOperation(newId, newRevId, typeComponent.getTypeName(),
				opName, "");
		IMANComponentMEOPRevision opRevision = (IMANComponentMEOPRevision) newOp.getLatestItemRevision();
		// The operation joins the structure before the form is edited, so it remains there even if
		// the form update below fails.
		line.add(newOp, opRevision, null, false);

		// When the revision is not modifiable, OpNo and OpName are left unset on the form.
		if (opRevision.okToModify()) {
			// Takes the first related master form, so at least one must exist.
			IMANComponentForm form = (IMANComponentForm) opRevision.getRelatedComponents("IMAN_master_form_rev")[0];
			// The lock is released in finally whatever happens; an IMANException while setting or
			// saving is only printed, and the import goes on with the next row.
			form.lock();
			try {
				IMANProperty opIdProperty = form.getFormIMANProperty("OpNo");
				opIdProperty.setStringValue(opId);
				IMANProperty opNameProperty = form.getFormIMANProperty("OpName");
				opNameProperty.setStringValue(opName);
				form.setIMANProperties(new IMANProperty[] { opIdProperty, opNameProperty });
				form.save();
			} catch (IMANException imane) {
				imane.printStackTrace();
			} finally {
				form.unlock();
			}
		}
	}

	/**
	 * Starts in the directory remembered by SourceFileFilter and lists only names ending in
	 * extension; an approved choice updates that directory, and a cancel returns null.
	 */
	private File SelectFile(String extension, String title) {
		JFileChooser fc;
		String path = SourceFileFilter.getSelectPath();
		if (path == null)
			fc = new JFileChooser();
		else
			fc = new JFileChooser(path);
		File file = null;

		SourceFileFilter filter = new SourceFileFilter(extension, title);

		fc.setFileFilter(filter);
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);

		int userOption = fc.showOpenDialog(session.getCurrentDestkop());
		if (userOption == JFileChooser.APPROVE_OPTION) {
			file = fc.getSelectedFile();
			SourceFileFilter.setSelectPath(file.getParent());
		}
		return file;
	}

	private void read(File excelFile, File textFile) throws IOException, Exception {
		// 调用服务器 bin 目录下的脚本将 Excel 数据导出为文本文件
		String scriptName = "ReadImportData.wsf";
		String scriptPath = "";
		String imanRoot = session.getServerConfigInfo()[3];
		// Adds bin with exactly one backslash: R\ gives R\bin, and R also gives R\bin.
		if (imanRoot.endsWith("\\")) {
			scriptPath = imanRoot + "bin";
		} else {
			scriptPath = imanRoot + "\\bin";
		}
		File scriptfile = new File(scriptPath, scriptName);

		String excelfile = excelFile.getCanonicalPath();
		String textfile = textFile.getCanonicalPath();

		String[] otherArg = { "2", "4", "6" };
		// The option 8 and the extras 2, 4 and 6 are passed to the script unchanged, in this
		// order.
		String[] cmd = getCommands(scriptfile.getCanonicalPath(), excelfile, textfile, "8", otherArg);

		Runtime rt = Runtime.getRuntime();
		try {
			Process proc = rt.exec(cmd);
			// waitFor blocks until the script exits, so store reads the text file only after the
			// script is done; after an interruption, store still runs.
			proc.waitFor();
		} catch (InterruptedException ie) {
			MessageBox.post(ie);
			ie.printStackTrace();
		}

		store(textFile);

	}

	/**
	 * Reads the text file line by line, splits each line on | into ID, name and type, and puts the
	 * three vectors into datamap.
	 */
	private void store(File file) throws Exception {
		Vector opIdVec = new Vector();
		Vector opNameVec = new Vector();
		Vector opTypeVec = new Vector();
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(file, "rw");
			int lineNo = 0;
			long filelen = raf.length();
			while (raf.getFilePointer() < filelen) {
				String linestr = raf.readLine();
				lineNo++;
				// RandomAccessFile.readLine turns each byte into one char, so re-encoding as
				// ISO-8859-1 recovers the raw bytes, which new String then decodes with the
				// platform default charset; multibyte text written in that charset reads
				// correctly.
				linestr = new String(linestr.getBytes("iso-8859-1"));

				String[] parts = linestr.split("\\|");
				// split drops trailing empty fields, so 10|Turn|Type gives three parts, while
				// 10|Turn| gives two and aborts the whole import.
				if (parts.length != 3) {
					System.err.println("Read Line " + (lineNo + 1));
					throw new Exception("Non Excepted Read Error,第[" + (lineNo + 1)
							+ "]行数据项中可能存在回车符或换行符");
				}
				opIdVec.add(parts[0].trim());
				opNameVec.add(parts[1].trim());
				opTypeVec.add(parts[2].trim());
			}
		} catch (java.io.IOException ioe) {
			// Only the trace is printed here; rows read before the error are still put into
			// datamap below.
			ioe.printStackTrace();
		} finally {
			if (raf != null) {
				raf.close();
			}
		}

		datamap.put("OPId", opIdVec);
		datamap.put("OPName", opNameVec);
		datamap.put("OPType", opTypeVec);
	}

	public static String[] getCommands(String scriptPath, String excelPath, String textPath, String option,
			String[] extras) {
		// Lays out WScript.exe, the script, the Excel path, the text path and the option, followed
		// by the extras; with three extras the array has 8 entries, and the extras sit at indices
		// 5 to 7.
		String[] cmd = new String[extras.length + 5];
		cmd[0] = "WScript.exe";
		cmd[1] = scriptPath;
		cmd[2] = excelPath;
		cmd[3] = textPath;
		cmd[4] = option;
		for (int i = 0; i < extras.length; i++) {
			cmd[i + 5] = extras[i];
		}
		return cmd;
	}

	public static String getTempDir() {
		String filepath = System.getProperty("java.io.tmpdir");// 获取系统Tem目录
		return filepath;
	}

}
