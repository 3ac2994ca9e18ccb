/*
 * Builds an operation-directory spreadsheet for a selected manufacturing process and attaches it
 * to the process revision. run checks the selection and its root, then collects header values from
 * the target part into titleInfo and one five-field record per operation child. rebuildDataModel
 * folds those records into ten-field rows that hold a left and a right column. editCmdFile writes
 * a VBScript file in the temp directory whose Sub, page-copy loop and cell writes are laid out by
 * keys prefixed with REPORT_TYPE in the report_configuration registry, and startPrint runs it with
 * Wscript so Excel fills the template and saves it. Last, the saved workbook replaces the files of
 * a dataset under the revision's IMAN_specification relation.
 */
package com.velnerix.cme.report;

import com.velnerix.aif.common.actions.AbstractAIFAction;
import com.velnerix.aif.kernel.AIFComponentContext;
import com.velnerix.cme.mpp.MPPApplication;
import com.velnerix.iman.kernel.IMANComponent;
import com.velnerix.iman.kernel.IMANComponentBOMLine;
import com.velnerix.iman.kernel.IMANComponentDataset;
import com.velnerix.iman.kernel.IMANComponentDatasetType;
import com.velnerix.iman.kernel.IMANComponentForm;
import com.velnerix.iman.kernel.IMANComponentItemRevision;
import com.velnerix.iman.kernel.IMANComponentMEOPRevision;
import com.velnerix.iman.kernel.IMANComponentMEProcess;
import com.velnerix.iman.kernel.IMANComponentMEWorkareaRevision;
import com.velnerix.iman.kernel.IMANException;
import com.velnerix.iman.kernel.IMANProperty;
import com.velnerix.iman.kernel.IMANSession;
import com.velnerix.util.MessageBox;
import com.velnerix.util.Registry;
import com.dramevik.iman.util.CustomizeUtilities;
import com.dramevik.iman.util.DatasetFinder;
import com.dramevik.iman.util.WaittingDialog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public class OperationAssembly extends AbstractAIFAction {

	/**
	 * Application passed to the constructor; it supplies the selected BOM lines in run and the
	 * session.
	 */
	MPPApplication mppApp;

	IMANSession session;

	/**
	 * Header values keyed by name. run replaces this with a new Hashtable each time, and
	 * addPageSetting looks up every name listed under Cells-Setting and Cells-Setting1, so each
	 * such name must be one of the keys run puts here.
	 */
	Map titleInfo;

	/**
	 * Prefix of every registry key this class reads and of the generated script name, which
	 * becomes OperationAssemblyReport_main.vbs.
	 */
	public static final String REPORT_TYPE = "OperationAssemblyReport";

	public OperationAssembly(MPPApplication app, String name) {
		super(app, name);
		mppApp = app;
		session = (IMANSession) mppApp.getSession();
	}

	/**
	 * Walks parent links until a line has none and returns that line; a line with no parent is its
	 * own root.
	 */
	public IMANComponentBOMLine getRoot(IMANComponentBOMLine line)
			throws IMANException {
		IMANComponentBOMLine root = line;
		while (line.parent() != null) {
			root = (IMANComponentBOMLine) line.parent();
			line = (IMANComponentBOMLine) line.parent();
		}
		return root;
	}

	/**
	 * Examines direct children only, and each child whose item revision is an operation revision
	 * adds one record through readOperation; deeper levels are not visited. The blank unit and
	 * characteristic passed on are defaults that readOperation may override from the operation
	 * form.
	 */
	public void assemblyOpartionFormMEProcess(IMANComponentBOMLine line, IMANComponentItemRevision rev,
			Vector vector) throws IMANException {
		String dept = "";
		String teXing = "";
		IMANComponentForm revForm = (IMANComponentForm) rev
				.getChildren("IMAN_master_form_rev")[0].getComponent();

		IMANComponentItemRevision mepRev = line.getItemRevision();
		IMANComponentForm mepForm = (IMANComponentForm) mepRev
				.getChildren("IMAN_master_form_rev")[0].getComponent();

		AIFComponentContext[] context = line.getChildren();

		for (int i = 0; i < context.length; i++) {

			IMANComponentBOMLine component = (IMANComponentBOMLine) context[i]
					.getComponent();

			if (component.getItemRevision() instanceof IMANComponentMEOPRevision) {
				readOperation(component, vector, dept, teXing);
			}
		}
	}

	/**
	 * Appends one String[5] to vector holding unit, key-operation mark, operation number,
	 * operation name and machine name, in that order; rebuildDataModel copies this same field
	 * order into each column half.
	 */
	public void readOperation(IMANComponentBOMLine line, Vector vector,
			String coopUnit, String texing) throws IMANException {
		IMANComponentMEOPRevision meOpRev = (IMANComponentMEOPRevision) line
				.getItemRevision();
		IMANComponentForm form = (IMANComponentForm) meOpRev
				.getChildren("IMAN_master_form_rev")[0].getComponent();
		String unit = coopUnit;
		String texing1 = "";
		String opNo = "";
		String opName = "";
		String machineNo = "";
		opName = meOpRev.getProperty("object_name");
		AIFComponentContext[] context = line.getChildren();
		// The machine name comes from the first child whose item type is MEStation; later stations
		// are ignored, and with none it stays empty.
		for (int i = 0; i < context.length; i++) {
			IMANComponentBOMLine component = (IMANComponentBOMLine) context[i]
					.getComponent();
			if ((component.getItem() != null)
					&& (component.getItem().getType().equals("MEStation"))) {
				IMANComponentMEWorkareaRevision workarea = (IMANComponentMEWorkareaRevision) (Object) component
						.getItemRevision();
				machineNo = workarea.getProperty("object_name");
				break;
			}
		}
		System.out.println("equip  " + machineNo);

		IMANProperty opNoProperty = form.getFormIMANProperty("OpNo");
		if (opNoProperty != null)
			opNo = opNoProperty.getStringValue();

		// A non-null OfferUnit form property replaces the coopUnit default even when its value is
		// empty.
		IMANProperty offerUnitProperty = form.getFormIMANProperty("OfferUnit");
		if (offerUnitProperty != null)
			unit = offerUnitProperty.getStringValue();

		String itemType = meOpRev.getItem().getType();
		// 材料类工序不标记关键工序
		if (!itemType.equals("材料定额工序") && !itemType.equals("材料工序")) {
			// The mark is set only when IsKeyOp0 equals GG ignoring case, so gg also counts;
			// otherwise the field stays empty.
			IMANProperty keyOpProperty = form.getFormIMANProperty("IsKeyOp0");
			if ((keyOpProperty != null)
					&& (keyOpProperty.getStringValue().equalsIgnoreCase("GG"))) {
				texing1 = "GG";
			}
		}

		String temp[] = new String[5];
		temp[0] = CustomizeUtilities.cutWritten(unit, "(");
		temp[1] = CustomizeUtilities.cutWritten(texing1, "(");
		temp[2] = opNo;
		temp[3] = opName;
		temp[4] = machineNo;
		vector.add(temp);
	}

	/**
	 * Writes a VBScript Sub that puts its arguments into one sheet row. With ColumnCount 2, COL.1
	 * = 3 and COL.2 = 5, it emits Sub addContent(Row,s0,s1), then sheet1.Cells(Row, 3).Value =s0
	 * and sheet1.Cells(Row, 5).Value =s1. A missing ColumnCount, or one below 1, throws before
	 * anything is written. addPageSetting calls it as AddContent, which VBScript matches without
	 * regard to case.
	 */
	private void addSub(FileWriter fw, Registry reg)
			throws IOException, Exception {
		StringBuffer sbuf = new StringBuffer();
		String colCount = reg.getString(REPORT_TYPE + ".ColumnCount", "NULL");
		if (colCount.equals("NULL")) {
			throw new Exception("column count has not set in the property file");
		}
		int c = Integer.parseInt(colCount);
		if (c < 1) {
			throw new Exception("column count less than 1？");
		}
		sbuf.append("Sub addContent(Row");
		for (int i = 0; i < c; i++) {
			sbuf.append(",s" + i);
		}
		sbuf.append(")\n");
		for (int i = 0; i < c; i++) {
			sbuf.append("\tsheet1.Cells(Row, ");
			// Column keys are 1-based, so argument s0 goes to COL.1.
			String colNo = reg.getString(REPORT_TYPE + ".COL." + (i + 1));
			sbuf.append(colNo + ").Value =");
			sbuf.append("s" + i + "\n");
		}
		sbuf.append("End Sub\n");

		fw.write(sbuf.toString());
	}

	/**
	 * Writes the script that makes page copies of the template block and then fills each page with
	 * data rows, header cells and page numbers. rowCount is the number of rebuilt rows, rows holds
	 * their ten fields, and crc rows go on each page. The page count is rowCount divided by crc,
	 * rounded up: 25 rows with crc 10 give 3 pages, and 20 rows give 2.
	 */
	private void addPageSetting(FileWriter fw, int rowCount, Registry reg, String[][] rows)
			throws IOException, Exception {
		String startRow = reg.getString(REPORT_TYPE + ".StartRow", "Null");
		String contentRowCount = reg.getString(REPORT_TYPE + ".ContentRowCount",
				"NULL");
		String pageRowCount = reg
				.getString(REPORT_TYPE + ".PageRowCount", "NULL");
		String startPageRow = reg.getString(REPORT_TYPE + ".StartPageRow",
				"NULL");
		// True only when HEADON is the text False in any case; a missing key gives the default,
		// which does not match, so the other branch runs.
		boolean headOnForNextPage = reg.getString(REPORT_TYPE + ".HEADON",
				"NULL").equalsIgnoreCase("False");
		int crc = Integer.parseInt(contentRowCount);
		int sr = Integer.parseInt(startRow);
		int pc = 1;
		int prc = Integer.parseInt(pageRowCount);
		// In this branch only the content rows sr to sr+crc-1 are copied, to rows starting at
		// i*crc+sr with no page break, and header cells are written on the first page only.
		if (headOnForNextPage) {
			if (rowCount % crc != 0) {
				pc = (rowCount / crc) + 1;
			} else {
				pc = rowCount / crc;
			}
			StringBuffer sbuf = new StringBuffer();
			sbuf.append("Dim i, k \n");
			sbuf.append("If " + pc + "> 1 Then \n");
			sbuf.append(" For i = 1 to " + (pc - 1) + "\n");// 少页减1开始计算
			sbuf.append(" k = i*" + crc + " + " + sr + "\n");// 计算粘贴页的开始行
			sbuf.append(" objXL.Rows(\"" + sr + ":" + (sr + crc - 1) + "\")"
					+ ".Select \n");// 选中要复制的粘贴的行
			sbuf.append(" objXL.Selection.Copy \n");// 复制新的行
			sbuf.append(" objXL.Rows(k & \":\" & k ).select \n");// 选中粘贴新的行
			sbuf.append(" sheet1.Paste \n");// 粘贴选中的行
			sbuf.append(" Next \n");
			sbuf.append("End If \n");
			fw.write(sbuf.toString());
		} else {
			if (rowCount % crc != 0) {
				pc = (rowCount / crc) + 1;
			} else {
				pc = rowCount / crc;
			}
			int spr = Integer.parseInt(startPageRow);
			StringBuffer sbuf = new StringBuffer();
			sbuf.append("Dim i, k \n");
			sbuf.append("If " + pc + "> 1 Then \n");
			sbuf.append(" For i = 1 to " + (pc - 1) + "\n");// 少页减1开始计算
			sbuf.append(" k = i*" + prc + "+" + spr + "\n");// 计算粘贴页的开始行
			sbuf.append(" objXL.Rows(\"" + spr + ":" + (spr + prc - 1)
					+ "\").Select \n");// 选中要复制的粘贴的行
			sbuf.append(" objXL.Selection.Copy \n");// 复制新的行
			sbuf.append(" objXL.Rows(k & \":\" & k ).select \n");// 选中粘贴新的行
			sbuf.append(" sheet1.Paste \n");// 粘贴选中的行
			sbuf.append(" sheet1.Rows(k).PageBreak = 1 \n");// 增加一个分页符
			sbuf.append(" Next \n");
			sbuf.append("End If \n");
			fw.write(sbuf.toString());
		}

		// Each data row must have at least ColumnCount fields; rebuilt rows hold ten, so a larger
		// count would index past them.
		int colCount = Integer
				.parseInt(reg.getString(REPORT_TYPE + ".ColumnCount"));

		for (int i = 0; i < pc; i++) {
			StringBuffer sbuf = new StringBuffer();
			// Page i's data starts at sheet row row_p = i*prc + sr and takes rebuilt rows from
			// index row_c = i*crc. With prc 40, sr 5 and crc 30, page 1 writes rows 45 onward from
			// rows[30]. The inner loop stops early on a last page that is only partly filled.
			int row_p = i * prc + sr;
			int row_c = i * crc;
			// 填充本页的数据行
			for (int k = 0; k < crc && (row_c + k) < rowCount; k++) {
				// 把数组中的各字段添加到sbuf中
				sbuf.append(" Call AddContent(" + (row_p + k));
				for(int t=0; t<colCount; t++){
					sbuf.append("," + addComma(rows[row_c+k][t]));
				}
				sbuf.append(")\n"); 
			}
			// 填充表头信息
			if (i == 0) {
				// Header cell rows are configured for the first page and moved down by row_p - sr,
				// which is i*prc, on later pages; double quotes in the value are doubled to stay
				// inside the VBScript string.
				String[] cells = reg.getStringArray(REPORT_TYPE
						+ ".Cells-Setting");
				if (cells != null && cells.length > 0) {
					for (int z = 0; z < cells.length; z++) {
						int cellRow = Integer
								.parseInt(reg.getString(REPORT_TYPE + "."
										+ cells[z] + ".ROW"));
						String cellCOL = reg.getString(REPORT_TYPE + "."
								+ cells[z] + ".COL");
						sbuf.append("objXL.Range(\"" + cellCOL + (cellRow + row_p - sr)
								+ "\").Select \n");
						sbuf.append("objXL.ActiveCell.FormulaR1C1=\""
								+ titleInfo.get(cells[z]).toString().replace("\"", "\"\"") + "\" \n");
					}
				}
			} else {
				if (!headOnForNextPage) {
					String[] cells = reg.getStringArray(REPORT_TYPE
							+ ".Cells-Setting");
					if (cells != null && cells.length > 0) {
						for (int z = 0; z < cells.length; z++) {
							int cellRow = Integer.parseInt(reg
									.getString(REPORT_TYPE + "."
											+ cells[z] + ".ROW"));
							String cellCOL = reg.getString(REPORT_TYPE + "."
									+ cells[z] + ".COL");
							sbuf.append("objXL.Range(\"" + cellCOL
									+ (cellRow + row_p - sr) + "\").Select \n");
							sbuf.append("objXL.ActiveCell.FormulaR1C1=\""
									+ titleInfo.get(cells[z]).toString().replace("\"", "\"\"")
									+ "\" \n");
						}
					}
				}
			}

			// 页号设置
			String pageNR = reg.getString(REPORT_TYPE + ".PageNo.ROW", "NULL");
			if (!pageNR.equals("NULL")) {
				// The page number and total cells are written only when their ROW key is present,
				// and they are shifted by page the same way as header cells.
				int pageNoRow = Integer.parseInt(pageNR);
				String pageNoCol = reg.getString(REPORT_TYPE + ".PageNo.COL");
				sbuf.append("objXL.Range(\"" + pageNoCol
						+ (pageNoRow + row_p - sr) + "\").Select \n");
				sbuf.append("objXL.ActiveCell.FormulaR1C1=\"第 " + (i + 1) + " 页\" \n");
			}

			// 总页设置
			String pageCR = reg.getString(REPORT_TYPE + ".PageCount.ROW",
					"NULL");
			if (!pageCR.equals("NULL")) {
				int pageCountRow = Integer.parseInt(pageCR);
				String pageCountCol = reg.getString(REPORT_TYPE
						+ ".PageCount.COL");
				sbuf.append("objXL.Range(\"" + pageCountCol
						+ (pageCountRow + row_p - sr) + "\").Select \n");
				sbuf.append("objXL.ActiveCell.FormulaR1C1=\"共 " + pc + " 页\" \n");
			}
			fw.write(sbuf.toString());
		}
		StringBuffer sbuf1 = new StringBuffer();
		// Cells-Setting1 entries are written once, at their configured rows with no page offset,
		// after all pages are filled.
		String[] cells = reg.getStringArray(REPORT_TYPE + ".Cells-Setting1");
		if (cells != null && cells.length > 0) {
			for (int z = 0; z < cells.length; z++) {
				int cellRow = Integer.parseInt(reg.getString(REPORT_TYPE
						+ "." + cells[z] + ".ROW"));
				String cellCOL = reg.getString(REPORT_TYPE + "." + cells[z]
						+ ".COL");
				sbuf1.append("objXL.Range(\"" + cellCOL + (cellRow)
						+ "\").Select \n");
				sbuf1.append("objXL.ActiveCell.FormulaR1C1=\""
						+ titleInfo.get(cells[z]).toString().replace("\"", "\"\"") + "\" \n");
			}
		}
		// 总页设置
		String pageCR = reg.getString(REPORT_TYPE + ".PageCount1.ROW", "NULL");
		// PageCount1 receives the page count plus one, so 3 pages write 4.
		if (!pageCR.equals("NULL")) {
			int pageCountRow = Integer.parseInt(pageCR);
			String pageCountCol = reg
					.getString(REPORT_TYPE + ".PageCount1.COL");
			sbuf1.append("objXL.Range(\"" + pageCountCol + (pageCountRow)
					+ "\").Select \n");
			sbuf1.append("objXL.ActiveCell.FormulaR1C1=\" " + (pc + 1) + " \" \n");
		}

		fw.write(sbuf1.toString());

	}

	/**
	 * Runs the script written by editCmdFile with Wscript.exe from the temp directory and waits
	 * for the process to end, so the workbook exists before run checks for it. Any failure is only
	 * printed, and run then finds no output file.
	 */
	public void startPrint() {
		try {
			String cpath = getTempDir();
			if (!cpath.endsWith(File.separator)) {
				cpath = cpath + File.separator;
			}
			String cmds[] = new String[2];
			cmds[0] = "Wscript.exe";
			cmds[1] = cpath + REPORT_TYPE + "_" + "main" + ".vbs";
			Runtime rt = Runtime.getRuntime();
			Process proc = rt.exec(cmds);
			proc.waitFor();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Recreates OperationAssemblyReport_main.vbs in the temp directory, fills it from data and
	 * returns it. saveFile is either the text print or a path to save to, and templateFile is the
	 * workbook the script opens.
	 */
	public File editCmdFile(String saveFile, String templateFile, Vector data)
			throws IMANException, IOException, Exception {
		File file = null;
		String cpath = getTempDir();
		if (!cpath.endsWith(File.separator)) {
			cpath = cpath + File.separator;
		}

		System.out.println("cpath = " + cpath);
		file = new File(cpath, REPORT_TYPE + "_" + "main" + ".vbs");

		createNewFile(file);
		editDataFile(file, saveFile, templateFile, data);
		return file;
	}

	/**
	 * Deletes any previous script before creating an empty one, so the writer starts from nothing.
	 */
	private void createNewFile(File file) throws IOException {
		if (file.exists()) {
			file.delete();
		}
		file.createNewFile();
	}

	/**
	 * Returns java.io.tmpdir with one trailing separator added when it is missing; callers repeat
	 * the same check, which then changes nothing.
	 */
	public String getTempDir() {
		String filepath = System.getProperty("java.io.tmpdir");
		return filepath.endsWith(File.separator) ? filepath : filepath + File.separator;
	}

	/**
	 * Writes the whole script in order: open Excel on the template, define the row Sub, lay out
	 * and fill the pages, then print-preview or save, and quit. The writer is closed in the
	 * finally block even when a step throws.
	 */
	private void editDataFile(File file, String saveFile, String templateFile,
			Vector data) throws IOException, Exception {
		int rc = 0;
		String tp = getTempDir();
		Registry reg = Registry.getRegistry("com.velnerix.cme.report.report_configuration");
		FileWriter fw = new FileWriter(file);
		try {
		rc = data.size();
		if (!tp.endsWith("\\")) {
			tp = tp + "\\";
		}

		// 每行数据为10列（左右两栏各5列）
		String[][] ss = new String[rc][10];
		// Every element of data must have at least ten fields, which holds once rebuildDataModel
		// has completed; the rows are copied into a plain array for addPageSetting.
		for (int i = 0; i < rc; i++) {
			String[] fields = (String[]) data.get(i);
			for (int j = 0; j < 10; j++) {
				ss[i][j] = fields[j];
			}
		}
		String excelDir = templateFile;
		StringBuffer sbuf = new StringBuffer();
		sbuf.append("Dim objXL\n");
		sbuf.append("Set objXL = WScript.CreateObject(\"Excel.Application\")\n");
		sbuf.append("objXL.Visible = FLASE\n");
		// Workbooks.Add opens a new workbook based on the template, so the template file itself is
		// not changed.
		sbuf.append("Set eb = objXL.Workbooks.Add(\"" + excelDir + "\")\n");
		sbuf.append("Set sheet1 = eb.Worksheets(1)\n");
		fw.write(sbuf.toString());
		addSub(fw, reg);
		addPageSetting(fw, rc, reg, ss);

		StringBuffer sbuf1 = new StringBuffer();
		// The literal print selects an on-screen preview; any other value is taken as the path for
		// SaveAs.
		if (saveFile.equals("print")) {
			sbuf1.append("objXL.Visible = TRUE\n");
			sbuf1.append("sheet1.PrintPreview\n");
		} else {
			System.err.println("File Path: " + saveFile);
			sbuf1.append("sheet1.SaveAs(\"" + saveFile + "\")\n");
		}
		// Alerts are turned off before Quit so Excel closes without a prompt.
		sbuf1.append("objXL.DisplayAlerts = False\n");
		sbuf1.append("objXL.Quit\n");
		sbuf1.append("set objXL = nothing\n");
		fw.write(sbuf1.toString());
		fw.flush();
		} finally {
		try {
			fw.flush();
			fw.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		}
	}

	/**
	 * Produces the report for the first selected BOM line and stores it on that line's revision.
	 * Each check that fails posts a message and returns before anything is locked. After the
	 * checks the desktop is locked and a waiting dialog is shown, and the finally block unlocks
	 * and re-enables the desktop and hides the dialog on every path.
	 */
	public void run() {
		IMANComponentBOMLine line = null;
		WaittingDialog wdlg = null;
		Object selected;
		IMANComponentBOMLine[] selectLines = mppApp.getSelectedBOMLines();
		// 未选中任何BOM行
		if ((selectLines == null) || (selectLines.length < 1)) {
			MessageBox.post(session.getCurrentApplication().getDesktop(),
					"没有选中工艺对象", "消息", 1);
			return;
		}
		line = selectLines[0];
		titleInfo = new Hashtable();

		try {
			selected = line.getItem();
			// The selected line's item must be a process, and its topmost ancestor must have the
			// required overall-process type, or the report stops here.
			if (!(selected instanceof IMANComponentMEProcess)) {
				MessageBox.post(session.getCurrentApplication().getDesktop(),
						"请选择工艺对象", "消息", 1);
				return;
			} 
			IMANComponentBOMLine root = getRoot(line);
			if (!root.getItem().getType().equals("总工艺")) {
				MessageBox
						.post(session.getCurrentApplication().getDesktop(),
								"请确认工艺结构是否完整", "消息", 1);
				return;
			}

			// The part comes from the root revision's IMAN_METarget relation, not from the
			// selected line.
			IMANComponent target = CustomizeUtilities.getRelatedComponent(
					root.getItemRevision(), IMANComponentItemRevision.class,
					null, "IMAN_METarget");
			if (target == null) {
				MessageBox.post(session.getCurrentApplication().getDesktop(),
						"工艺没有关联的零件", "消息", 1);
				return;
			}
			IMANComponentItemRevision partRev = (IMANComponentItemRevision) target;
			
			session.getCurrentApplication().getDesktop()
					.setBusyAndLock("waitting for report");
			session.getCurrentApplication().getDesktop().setEnabled(false);
			wdlg = new WaittingDialog(this.session.getCurrentDestkop(), "等待",
					"  正在生成工序目录表 ......");
			wdlg.setVisible(true);
			IMANComponentForm partMasterForm = (IMANComponentForm) partRev
					.getChildren("IMAN_master_form_rev")[0].getComponent();

			String matarial = "";
			String techCondition = "";
			String comType = "";
			String offerStatus = "";
			String matSize = "";
			String productXH = "";
			String teXing = "";
			String workArea = "";
			// Part form values are read only for items of the part type checked here; for other
			// types every header field taken from the form stays empty.
			if (partRev.getItem().getType().equals("零部件")) {
				matarial = partMasterForm.getFormIMANProperty("lbj_clph").getStringValue();
				if( matarial == null )
				{
					matarial = "";
				}
				
				techCondition = partMasterForm.getFormIMANProperty("lbj_jsyq").getStringValue();
				if( techCondition == null )
				{
					techCondition = "";
				}
				
				comType = partMasterForm.getFormIMANProperty("lbj_ljfl").getStringValue();
				if( comType == null )
				{
					comType = "";
				}
				
				// 产品型号
				productXH = partMasterForm.getFormIMANProperty("lbj_xh").getStringValue();
				if( productXH == null )
				{
					productXH = "";
				}
				
				// 零件特性，取括号内的部分
				teXing = partMasterForm.getFormIMANProperty("lbj_txbs").getStringValue();
				if( teXing == null )
				{
					teXing = "";
				}
				else
				{
					// Keeps only the text inside the first pair of parentheses, so A(B)C gives B.
					// Without an opening parenthesis, or without a closing one after it, the whole
					// value is kept.
					int openIdx = teXing.indexOf("(");
					if( openIdx >= 0 )
					{
						String tempString = teXing.substring(openIdx+1);
						int closeIdx = tempString.indexOf(")");
						if( closeIdx >= 0 )
						{
							teXing = tempString.substring(0, closeIdx);
						}
					}
				}
			
				
				offerStatus = partMasterForm.getFormIMANProperty("lbj_clzt").getStringValue();
				if( offerStatus == null )
				{
					offerStatus = "";
				}
				
				matSize = partMasterForm.getFormIMANProperty("lbj_wxcc").getStringValue();
				if( matSize == null )
				{
					matSize = "";
				}
			}

			IMANComponentItemRevision rev = line.getItemRevision();

			IMANComponent workareaRev = CustomizeUtilities.getRelatedComponent(
					rev, IMANComponentMEWorkareaRevision.class, null,
					"IMAN_MEWorkArea");
			// The work area name comes from the selected line's revision and is stored under the
			// OfferUnit header key; it stays empty if no work area is related.
			if (workareaRev != null)
				workArea = workareaRev.getProperty("object_name");

			// Several keys hold the same value so that a template can place it under either name;
			// the keys must match the cell names configured in the registry.
			titleInfo.put("ProductType", productXH);
			titleInfo.put("ProductType1", productXH);
			titleInfo.put("PartId", partRev.getItem().getProperty("item_id"));
			titleInfo.put("PropertyNo1", partRev.getItem().getProperty("item_id"));
			titleInfo.put("PartName", partRev.getProperty("object_name"));
			titleInfo.put("ProductName1", partRev.getProperty("object_name"));
			titleInfo.put("PartRevId", partRev.getProperty("item_revision_id"));
			titleInfo.put("PartTeXing", teXing);
			titleInfo.put("Material", matarial);
			titleInfo.put("TechCondition", techCondition);
			titleInfo.put("ComType", comType);
			titleInfo.put("OfferStatus", offerStatus);
			titleInfo.put("MatSize", matSize);
			titleInfo.put("OfferUnit", workArea);

			Vector dataList = new Vector();
			assemblyOpartionFormMEProcess(line, partRev, dataList);
			// An empty list stops the report before the template is fetched or a script is
			// written.
			if (dataList.size() < 1) {
				MessageBox.post(session.getCurrentApplication().getDesktop(),
						"没有可用的数据输出", "消息", 1);
				return;
			}
			// Reshapes the five-field records in place into ten-field rows before they reach the
			// script.
			this.rebuildDataModel(dataList);

			DatasetFinder df = new DatasetFinder(session);
			IMANComponentDataset dataset = df
					.FindDatasetByName("OperationDirectoryTemplate");
			// The template dataset's excel file is exported into the temp directory, and its full
			// path is embedded in the script.
			File templateFile = df.ExpertFileToDir(dataset, "excel",
					"OperationDirectoryTemplate.xls", getTempDir());
			String outfilePath = getTempDir() + "operate.xls";
			if (!outfilePath.endsWith(".xls"))
				outfilePath += ".xls";
			File outfile = new File(outfilePath);
			// An old output must be removed first, because the check after startPrint treats an
			// existing file as success.
			if (outfile.exists() && !outfile.delete()) {
				throw new IOException("Cannot delete " + outfilePath);
			}

			// 基于数据填写脚本文件
			editCmdFile(outfilePath, templateFile.getCanonicalPath(), dataList);
			// 运行脚本文件
			startPrint();
			if (!outfile.exists()) {
				MessageBox.post(session.getCurrentApplication().getDesktop(),
						"报表文件生成失败", "消息", 1);
				return;
			}

			String[] filePathNames = new String[1];
			filePathNames[0] = outfilePath;
			String[] namedRefs = new String[1];
			namedRefs[0] = "excel";
			IMANComponentItemRevision mepRev = (IMANComponentItemRevision) line
					.getItemRevision();
			IMANComponent[] comps = mepRev
					.getRelatedComponents("IMAN_specification");
			IMANComponentDataset ds = null;
			// Every related dataset with the checked name has its excel files removed, and the
			// last one found receives the new file. If there is none, a new MSExcel dataset with
			// that name is created and related to the revision.
			if (comps != null && comps.length > 0) {
				for (int i = 0; i < comps.length; i++) {
					if (comps[i] instanceof IMANComponentDataset
							&& comps[i]
									.getIMANProperty("object_name")
									.getStringValue().equals("工序目录")) {
						ds = (IMANComponentDataset) comps[i];
						// 删除原来数据集里的文件
						ds.removeFiles("excel");
					}
				}
			}
			if (ds == null) {
				IMANComponentDatasetType datasetType = (IMANComponentDatasetType) (Object) this.session
						.getTypeComponent("Dataset");
				ds = (IMANComponentDataset) datasetType.create("工序目录", "",
						"MSExcel");
				mepRev.add("IMAN_specification", ds);
			}

			if (ds != null) {
				ds.setFiles(filePathNames, namedRefs);
				// The dataset is locked for the save and unlocked in finally, even when saving
				// fails.
				ds.lock();
				try {
					ds.save();
				} finally {
					ds.unlock();
				}
			}
			session.getCurrentApplication().getDesktop().setEnabled(true);
		} catch (Exception ex) {
			ex.printStackTrace();
			MessageBox.post(session.getCurrentApplication().getDesktop(),
					ex.toString(), "错误", 1);
			session.getCurrentApplication().getDesktop().setEnabled(true);
		} finally {
			session.getCurrentApplication().getDesktop().setIdleAndUnlock();
			session.getCurrentApplication().getDesktop().setEnabled(true);
			if (wdlg != null) {
				wdlg.setVisible(false);
			}
		}
	}

	/**
	 * Reshapes five-field records in place into ten-field rows, laid out as two columns per page,
	 * using ContentRowCount as the number of rows per page. If that key is missing or not a
	 * number, a message is shown and the vector is left unchanged.
	 */
	public void rebuildDataModel(Vector vector) {
		Registry registry = Registry
				.getRegistry("com.velnerix.cme.report.report_configuration");
		String contentRowCount = registry.getString(
				REPORT_TYPE + ".ContentRowCount", "Null");
		if (contentRowCount.equals("Null")) {
			MessageBox.post(session.getCurrentApplication().getDesktop(),
					"未在properties文件中设定报表模板的数据行数", "消息", 1);
			return;
		}
		int rowCount = 0;
		try {
			rowCount = Integer.parseInt(contentRowCount);
		} catch (NumberFormatException nfe) {
			MessageBox.post(session.getCurrentApplication().getDesktop(),
					"在properties文件中设定报表模板的数据行数的值不符合要求", "消息", 1);
			nfe.printStackTrace();
			return;
		}
		boolean changePage = false;
		String[] data = null;
		int column = 1;
		Vector temp = new Vector();
		int index = 0;
		// 每页分左右两栏：前rowCount条记录放左栏，后rowCount条放右栏
		for (int i = 0; i < vector.size(); i++) {
			changePage = false;
			int pos = i + 1;
			// With rowCount 3, records 1 to 3 start rows 0 to 2 in the left half. Record 4 hits
			// pos % 3 == 1, so index falls back from 3 to 0 and records 4 to 6 fill the right half
			// of rows 0 to 2. Record 7 hits pos % 6 == 1 and starts row 3 on a new page. Seven
			// records thus give four rows.
			if (pos % (2 * rowCount) == 1) {
				changePage = true;
				column = 1;
			}
			if ((pos % rowCount) == 1) {
				if (!changePage) {
					column = 2;
					index -= rowCount;
				}
			}
			if (column == 1) {
				data = new String[10];
				String[] src = (String[]) vector.get(i);
				data[0] = src[0];
				data[1] = src[1];
				data[2] = src[2];
				data[3] = src[3];
				data[4] = src[4];

				// Right-half fields start empty, so a row with no right partner prints blanks.
				data[5] = "";
				data[6] = "";
				data[7] = "";
				data[8] = "";
				data[9] = "";
				temp.add(index, data);
			} else {
				data = (String[]) temp.get(index);
				String[] src = (String[]) vector.get(i);
				data[5] = src[0];
				data[6] = src[1];
				data[7] = src[2];
				data[8] = src[3];
				data[9] = src[4];
			}
			index++;
		}
		// The caller's vector is reused, so run sees the rebuilt rows without a return value.
		vector.clear();
		for (int k = 0; k < temp.size(); k++) {
			vector.add(temp.get(k));
		}
	}

	/**
	 * Turns a value into a VBScript string literal for an AddContent argument. The value is
	 * trimmed and wrapped in double quotes, inner double quotes are doubled, and a line feed
	 * becomes a break in the literal joined by Chr(10). For example, a"b, a line feed, then c
	 * becomes "a""b" & Chr(10) & "c". A null returns the empty string with no quotes, leaving that
	 * argument empty.
	 */
	public static String addComma(String s) {
		if (s == null) {
			return "";
		}
		String temp = s.trim();
		StringBuffer buff = new StringBuffer();
		buff.append("\"");
		for (int i = 0; i < temp.length(); i++) {
			char c = temp.charAt(i);
			// 10 is the char code for line feed
			if (c == 10 && (i < (temp.length() - 1))) {
				buff.append("\"");
				buff.append(" & Chr(10) & ");
				buff.append("\"");
			} else if (c == '"') {
				buff.append("\"\"");
			} else {
				buff.append(c);
			}
		}
		buff.append("\"");
		return buff.toString();
	}
}
