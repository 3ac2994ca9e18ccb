/*
 * Builds a material-estimate report for the product structure loaded in the structure editor and
 * attaches the result as an Excel dataset to a document revision. run validates the root line,
 * finds or creates the document revision, then walks the BOM recursively with processBOMLine. That
 * walk multiplies quantities into counter and, through getColValue, sorts each leaf part into one
 * of four TreeMaps by part kind. orderOuputData and fillSingleCount then flatten those maps into
 * dataList as String[] rows. editDataFile writes a VBScript that fills an Excel template, and
 * startPrint runs it with Wscript.exe.
 */
package com.dramevik.iman.report;

import com.velnerix.aif.AIFDesktop;
import com.velnerix.aif.common.actions.AbstractAIFAction;
import com.velnerix.iman.kernel.IMANComponent;
import com.velnerix.iman.kernel.IMANComponentBOMLine;
import com.velnerix.iman.kernel.IMANComponentDataset;
import com.velnerix.iman.kernel.IMANComponentDatasetType;
import com.velnerix.iman.kernel.IMANComponentForm;
import com.velnerix.iman.kernel.IMANComponentItem;
import com.velnerix.iman.kernel.IMANComponentItemRevision;
import com.velnerix.iman.kernel.IMANComponentItemRevisionType;
import com.velnerix.iman.kernel.IMANComponentItemType;
import com.velnerix.iman.kernel.IMANComponentProcess;
import com.velnerix.iman.kernel.IMANComponentUser;
import com.velnerix.iman.kernel.IMANException;
import com.velnerix.iman.kernel.IMANProperty;
import com.velnerix.iman.kernel.IMANSession;
import com.velnerix.iman.pse.PSEApplication;
import com.velnerix.util.MessageBox;
import com.velnerix.util.Registry;
import com.dramevik.iman.util.CustomizeUtilities;
import com.dramevik.iman.util.DatasetFinder;
import com.dramevik.iman.util.NumericCalculator;
import com.dramevik.iman.util.WaittingDialog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Runs as an action in the structure-editor application; all report state lives in instance fields
 * that run resets at the start of each invocation.
 */
public class MaterialComputeReport extends AbstractAIFAction
{
	PSEApplication pseApp;
	IMANComponentBOMLine root;
	Registry registry;
	/**
	 * Values for header cells, keyed by the names listed in the report_configuration registry
	 * under Cells-Setting and Cells-Setting1.
	 */
	Map titleInfo;
	/**
	 * Holds record maps after orderOuputData and String[] rows after fillSingleCount; editDataFile
	 * depends on the second form.
	 */
	List dataList;
	/**
	 * The part-kind buckets, filled by doRecord. zyList, cjList and bzList are keyed by item id,
	 * so their sections print in id order.
	 */
	TreeMap zyList;
	TreeMap jyList;
	TreeMap cjList;
	TreeMap bzList;
	TreeMap fzList;
	IMANSession session;

	/**
	 * Total quantity of each item id across the whole structure, as a Double, summed over every
	 * path from the root.
	 */
	protected Hashtable counter;

	/**
	 * Spare-part quantities from the process form, item id to an integer in string form; filled by
	 * readSingleBackupCount.
	 */
	protected Hashtable singBackupCounter;
	private static final String reportType = "MaterialComputeReport";
	/**
	 * Item ids already handled by processBOMLine, so getColValue runs at most once per id in a
	 * run.
	 */
	private TreeMap treeMap = new TreeMap();

	Registry customReg = Registry.getRegistry("com.dramevik.iman.report.report_configuration");

	/**
	 * Set in run to the session user's user_id; getColValue edits a process form only when that
	 * user owns it.
	 */
	private String currentUser = "";

	// Class objects looked up by name on first use and cached
	static Class meProcessRevisionClass;

	static Class formClass;

	public MaterialComputeReport(PSEApplication application, String actionName)
	{
		super(application, actionName);
		pseApp = application;
		session = (IMANSession) application.getSession();
	}

	private void doRecord(Map list, String id, Map rec2)
	{
		list.put(id, rec2);
	}

	/**
	 * Routes a record into the bucket for its kind. Any type string other than the four listed
	 * matches no branch, so that record is not kept.
	 */
	private void doRecord(String type, String id, Map rec2)
	{

		if (type.equals("专用件"))
		{
			zyList.put(id, rec2);
		}
		else if (type.equals("借用件"))
		{
			// The record map itself is the key here, so the order of borrowed parts comes from the
			// comparator that run gives jyList.
			jyList.put(rec2, rec2);
		}
		else if (type.equals("标准件"))
		{
			bzList.put(id, rec2);
		}
		else if (type.equals("通用件"))
		{
			cjList.put(id, rec2);
		}
	}

	/**
	 * Works out the part kind, reads material columns from the part's master form and process
	 * columns from the newest referencing "总工艺 Revision", then stores a 10-column record. It may
	 * also set the process form's edit1 flag to "N".
	 */
	private void getColValue(IMANComponentItemRevision rev) throws Exception
	{

		String itemId = "";
		String itemName = "";
		String singleCount = "";
		String matName = "";
		String matMark = "";
		String MatTech = "";
		String matStatus = "";

		String maxSize = "";
		String specSize = "";
		String remark = "";
		String type = rev.getItem().getType();

		itemId = rev.getItem().getProperty("item_id");
		itemName = rev.getProperty("object_name");
		String partXh = "";

		IMANComponentForm revMasterForm =
		(IMANComponentForm) rev.getChildren("IMAN_master_form_rev")[0].getComponent();

		// Items whose type is not "零部件" are reclassified by their id. An all-digit id becomes
		// "通用件", and a GB/QB/HB/1D prefix becomes "标准件", which overrides the digit test.
		if (!type.equals("零部件"))
		{
			boolean mark = true;

			// An empty id never enters the loop, so mark stays true and the part is classed "通用件".
			for (int i = 0; i < itemId.length(); i++)
			{
				if (itemId == "" || itemId.charAt(i) < '0' || itemId.charAt(i) > '9')
				{
					mark = false;
					break;
				}
			}

			if (mark == true)
			{
				type = "通用件";
			}

			if (itemId.startsWith("GB") || itemId.startsWith("QB") || itemId.startsWith("HB") || itemId.startsWith("1D"))
			{
				type = "标准件";
			}
		}

		// Only "零部件" parts carry material fields. Whether they count as dedicated or borrowed
		// depends on whether their lbj_xh matches the root's after trimming.
		if (type.equals("零部件"))
		{
			matName =
			CustomizeUtilities.getFormPropertyStringValue(
				revMasterForm,
				"lbj_cl");
			matMark =
			CustomizeUtilities.getFormPropertyStringValue(
				revMasterForm,
				"lbj_clph");
			MatTech =
			CustomizeUtilities.getFormPropertyStringValue(
				revMasterForm,
				"lbj_clbz");
			matStatus =
			CustomizeUtilities.getFormPropertyStringValue(
				revMasterForm,
				"lbj_clzt");
			partXh = CustomizeUtilities.getFormPropertyStringValue(revMasterForm, "lbj_xh");
			String p1 = productXH();
			if (partXh.trim().equals(p1.trim()))
			{
				type = "专用件";
			}
			else
			{
				type = "借用件";
			}
		}

		// The class is resolved once by name and cached in the static field; later calls reuse it.
		IMANComponent com1 = CustomizeUtilities.getWhereReferencedNewestComponent(rev, meProcessRevisionClass == null
		? (meProcessRevisionClass = classForName("com.velnerix.iman.kernel.IMANComponentMEProcessRevision")) : meProcessRevisionClass, "总工艺 Revision");
		// A part with no referencing process revision is never recorded, so it has no row in the
		// report even though its quantity is counted.
		if (com1 == null)
		{
			return;
		}
		IMANComponentItemRevision mepRev = (IMANComponentItemRevision) com1;
		IMANComponentForm mepRevMasterForm =
		(IMANComponentForm) com1.getChildren("IMAN_master_form_rev")[0].getComponent();
		String produceType = "";
		String supplyStatus = "";
		String beizhu = "";
		
		try
		{
			maxSize = CustomizeUtilities.getFormPropertyStringValue(mepRevMasterForm, "ShapeMaxSize");
			specSize = CustomizeUtilities.getFormPropertyStringValue(mepRevMasterForm, "SpecSize");
			supplyStatus = CustomizeUtilities.getFormPropertyStringValue(mepRevMasterForm, "SupplyStatus1");
			produceType = CustomizeUtilities.getFormPropertyStringValue(mepRevMasterForm, "ProduceType");
			beizhu = CustomizeUtilities.getFormPropertyStringValue(mepRevMasterForm, "Remark1");

			// For the two bought-in production types, the remark column shows the production type;
			// otherwise it shows the process form's Remark1.
			if (produceType.equals("外购") || produceType.equals("毛坯外购"))
			{
				remark = produceType;
			}
			else
			{
				remark = beizhu;
			}

			// Column 2, the single-product quantity, stays empty here; fillSingleCount fills it
			// later from counter.
			String[] record = new String[10];
			record[0] = itemId;
			record[1] = itemName;
			record[2] = singleCount;
			record[3] = matName;
			record[4] = matMark;
			record[5] = MatTech;
			record[6] = supplyStatus;
			record[7] = maxSize;
			record[8] = specSize;
			record[9] = remark;

			Map rec2 = new Hashtable();
			rec2.put("ID", itemId);
			rec2.put("XingHao", partXh);
			rec2.put("Record", record);
			doRecord(type, itemId, rec2);

			{
				// After the record is stored, the process form may be marked non-editable.
				// Failures in this part are printed and do not remove the record.
				boolean isReleased = false;
				IMANComponent[] releaseList = mepRev.getRelatedComponents("release_status_list");
				if (releaseList != null && releaseList.length > 0)
					isReleased = true;

				System.out.println("releaseStatus:=" + isReleased);

				if (isReleased)
					System.out.println(mepRev.getProperty("item_id") + "工艺已经归档");
				else
					System.out.println(mepRev.getProperty("item_id") + "工艺未发布");

				boolean inProcess = false;
				IMANComponentProcess job = mepRevMasterForm.getCurrentJob();
				if (job != null)
				{
					inProcess = true;
					System.out.println(mepRev.getProperty("item_id") + "Form在流程中");
				}
				else
					System.out.println(mepRev.getProperty("item_id") + "Form不在流程中");

				// The three guards below must all pass before edit1 is touched: the current user
				// owns the form, there is no release status, and there is no current job.
				IMANComponentUser owner = (IMANComponentUser) mepRevMasterForm.getIMANProperty("owning_user").getReferenceValue();

				String owningUser = owner.getProperty("user_id");

				//执行总工艺的后处理的条件为:未发布,未流程处理,总工艺为编辑状态.
				if (!currentUser.equals(owningUser))
					return;

				if (isReleased || inProcess)
					return;

				IMANProperty editable_p = mepRevMasterForm.getFormIMANProperty("edit1");
				String editValue = editable_p.getStringValue();

				System.out.println("edit1 value :=" + editValue);

				// An empty, null or "Y" edit1 is treated as editable and switched to "N"; any
				// other value is left alone.
				if (editValue == null || editValue.trim().length() < 1 || editValue.equals("Y"))
				{
					System.out.println("更改总工艺" + mepRev.getProperty("item_id") + "的edit1");

					// The form is locked before the property is set and saved, and unlocked in
					// finally even when the save throws.
					mepRevMasterForm.lock();
					try
					{
						editable_p.setStringValue("N");
						mepRevMasterForm.save();

						System.out.println("成功更改总工艺" + mepRev.getProperty("item_id") + "的edit1");
					}
					catch (IMANException imane)
					{
						imane.printStackTrace();
					}
					finally
					{
						mepRevMasterForm.unlock();
					}
				}
			}
		}
		catch (IMANException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Depth-first walk over the BOM. pqty is the parent's accumulated quantity, and this line's
	 * quantity multiplies it before it is added to counter and passed on to the children.
	 */
	private void processBOMLine(Map lineInfo, double pqty) throws IMANException, Exception
	{
		IMANComponentBOMLine line = (IMANComponentBOMLine) lineInfo.get("BOMLine");
		IMANComponentItemRevision rev = line.getItemRevision();
		String qty = (String) lineInfo.get("Quantity");
		// A missing or blank quantity counts as 1.
		if (qty == null || qty.trim().length() < 1)
			qty = "1";
		// For example, a parent total of 2 and a line quantity of "3" give 6; if the same id was
		// reached elsewhere with 4, counter becomes 10.0.
		double sum = NumericCalculator.mulD(pqty, Double.parseDouble(qty));

		String id = line.getItem().getProperty("item_id");
		if (counter.containsKey(id))
		{
			double d1 = ((Double) counter.get(id)).doubleValue();
			double sumll = NumericCalculator.addD(sum, d1);
			counter.put(id, new Double(sumll));
		}
		else
			counter.put(id, new Double(sum));

		if (rev.getItem().getType().equals("零部件")
			|| rev.getItem().getType().equals("成件")
			|| rev.getItem().getType().equals("标准件"))
		{
			String itemID = rev.getItem().getProperty("item_id");
			// The id is marked seen on its first visit even when that line has children. A later
			// leaf occurrence of the same id therefore does not call getColValue.
			if (!treeMap.containsKey(itemID))
			{
				treeMap.put(itemID, itemID);
				// Only lines without children produce a record.
				if (line.getChildren() == null || line.getChildren().length < 1)
				{
					getColValue(rev);
				}
			}
		}

		// Every child is walked whatever this line's type, so quantities propagate through
		// assemblies of any type.
		Vector children = CustomizeUtilities.getChildLines(line);

		for (int i = 0; i < children.size(); i++)
		{
			Map map = (Map) children.get(i);
			processBOMLine(map, sum);
		}
	}

	/**
	 * Writes a VBScript Sub that puts its arguments into one sheet row, using column numbers read
	 * from the registry keys MaterialComputeReport.COL.1 to COL.n.
	 */
	private void addSub(FileWriter fw, Registry reg) throws IOException, Exception
	{
		StringBuffer sbuf = new StringBuffer();

		String colCount = reg.getString(reportType + ".ColumnCount", "NULL");
		if (colCount.equals("NULL"))
			throw new Exception("column count has not set in the property file");

		int c = Integer.parseInt(colCount);
		if (c < 1)
			throw new Exception("column count less than 1？");

		// With a ColumnCount of 3 this emits "Sub addContent(Row,s0,s1,s2)". VBScript names ignore
		// case, so the later "Call AddContent" lines reach this Sub.
		sbuf.append("Sub addContent(Row");
		for (int i = 0; i < c; i++)
		{
			sbuf.append(",s" + i);
		}
		sbuf.append(")\n");
		for (int i = 0; i < c; i++)
		{
			sbuf.append("\tsheet1.Cells(Row, ");
			String colNo = reg.getString("MaterialComputeReport.COL." + (i + 1));
			sbuf.append(colNo + ").Value =");
			sbuf.append("s" + i + "\n");
		}
		sbuf.append("End Sub\n");
		fw.write(sbuf.toString());

	}

	/**
	 * Emits VBScript that first copies the template's content block once for each extra page. It
	 * then calls AddContent for each data row and writes the header cells and page labels per
	 * page, followed by cells that appear only on the first sheet. StartRow, ContentRowCount and
	 * PageRowCount must be integer strings, and ContentRowCount must not be zero.
	 */
	private void addPageSetting(FileWriter fw, int rowCount, Registry reg, String[][] ss)
		throws IOException, Exception
	{
		String startRow = reg.getString(reportType + ".StartRow", "Null"); //内容插件的开始行
		String contentRowCount = reg.getString(reportType + ".ContentRowCount", "NULL"); //预留内容插件的数目
		String pageRowCount = reg.getString(reportType + ".PageRowCount", "NULL");//一页预留总的内容插件的数目
		String startPageRow = reg.getString(reportType + ".StartPageRow", "NULL");//一页开始预留内容行
		// True when HEADON is configured as "False". That branch copies only the content rows; the
		// other branch copies PageRowCount rows from StartPageRow and adds a page break.
		boolean headOnForNextPage = (reg.getString(reportType + ".HEADON", "NULL").equalsIgnoreCase("False"));

		int crc = Integer.parseInt(contentRowCount);
		int sr = Integer.parseInt(startRow);
		int pc = 1;
		int prc = Integer.parseInt(pageRowCount);
		if (headOnForNextPage)
		{
			// This is a rounding-up division: 25 rows with 10 per page give pc = 3, and 0 rows
			// give pc = 0, so no page loop runs.
			if (rowCount % crc != 0)
				pc = (rowCount / crc) + 1;
			else
				pc = (rowCount / crc);

			StringBuffer sbuf = new StringBuffer();
			sbuf.append("Dim i, k \n");
			sbuf.append("If " + pc + "> 1 Then \n");
			sbuf.append(" For i = 1 to " + (pc - 1) + "\n");
			// The VBScript loop pastes block i at row i*crc+sr. With sr 5 and crc 10, the copies
			// land at rows 15 and 25.
			sbuf.append(" k = i*" + crc + " + " + sr + "\n");
			sbuf.append(" objXL.Rows(\"" + sr + ":" + (sr + crc - 1) + "\").Select \n");
			sbuf.append(" objXL.Selection.Copy \n");
			sbuf.append(" objXL.Rows(k & \":\" & k ).select \n");
			sbuf.append(" sheet1.Paste \n");
			sbuf.append(" Next \n");
			sbuf.append("End If \n");
			fw.write(sbuf.toString());

		}
		else
		{
			if (rowCount % crc != 0)
				pc = (rowCount / crc) + 1;
			else
				pc = (rowCount / crc);

			int spr = Integer.parseInt(startPageRow);
			StringBuffer sbuf = new StringBuffer();
			sbuf.append("Dim i, k \n");
			sbuf.append("If " + pc + "> 1 Then \n");
			sbuf.append(" For i = 1 to " + (pc - 1) + "\n");
			sbuf.append(" k = i*" + prc + "+" + spr + "\n");
			sbuf.append(" objXL.Rows(\"" + spr + ":" + (spr + prc - 1) + "\").Select \n");
			sbuf.append(" objXL.Selection.Copy \n");
			sbuf.append(" objXL.Rows(k & \":\" & k ).select \n");
			sbuf.append(" sheet1.Paste \n");
			sbuf.append(" sheet1.Rows(k).PageBreak = 1 \n");
			sbuf.append(" Next \n");
			sbuf.append("End If \n");
			fw.write(sbuf.toString());

		}

		int colCount = Integer.parseInt(reg.getString(reportType + ".ColumnCount"));
		// Page i takes data rows i*crc to i*crc+crc-1, stopping at rowCount, and places them
		// starting at row i*prc+sr.
		for (int i = 0; i < pc; i++)
		{
			StringBuffer sbuf1 = new StringBuffer();
			int row_p = i * prc + sr;
			int row_c = i * crc;

			for (int k = 0; k < crc && row_c + k < rowCount; k++)
			{
				// Each data row takes two sheet rows. With prc 30 and sr 5 on page 1, row_p is 35
				// and the third row (k=2) goes to sheet row 39.
				sbuf1.append(" Call AddContent(" + (row_p + k * 2));

				for (int t = 0; t < colCount; t++)
				{
					sbuf1.append("," + addComma(ss[row_c + k][t]));
				}
				sbuf1.append(")\n");
			}
			if (i == 0)
			{ //初始化对象的纪录，要在填入数据之后进行，否则，会因为换页
				//被封闭表身而导致插入数据时，把这些值都看成是表身的一部分而无法区分。			
				String[] cells = reg.getStringArray(reportType + ".Cells-Setting");
				if (cells != null && cells.length > 0)
				{
					for (int z = 0; z < cells.length; z++)
					{
						// Configured rows are relative to the first page and shifted by row_p-sr.
						// Each name in Cells-Setting must be a key of titleInfo, because a missing
						// key makes toString throw.
						int cellRow = Integer.parseInt(reg.getString(reportType + "." + cells[z] + ".ROW"));
						String cellCOL = reg.getString(reportType + "." + cells[z] + ".COL");
						sbuf1.append(
							"objXL.Range(\""
								+ cellCOL
								+ (cellRow + row_p - sr)
								+ "\").Select \n");
						sbuf1.append(
							"objXL.ActiveCell.FormulaR1C1=\"" + escapeVbText((titleInfo.get(cells[z])).toString()) + "\" \n");
					}
				}

			}
			else if (!headOnForNextPage)
			{
				String[] cells = reg.getStringArray(reportType + ".Cells-Setting");
				if (cells != null && cells.length > 0)
				{
					for (int z = 0; z < cells.length; z++)
					{
						int cellRow = Integer.parseInt(reg.getString(reportType + "." + cells[z] + ".ROW"));
						String cellCOL = reg.getString(reportType + "." + cells[z] + ".COL");
						sbuf1.append(
							"objXL.Range(\""
								+ cellCOL
								+ (cellRow + row_p - sr)
								+ "\").Select \n");
						sbuf1.append(
							"objXL.ActiveCell.FormulaR1C1=\"" + escapeVbText((titleInfo.get(cells[z])).toString()) + "\" \n");
					}
				}
			}
			String pageNR = reg.getString(reportType + ".PageNo.ROW", "NULL");
			if (!pageNR.equals("NULL"))
			{
				int pageNoRow = Integer.parseInt(pageNR);
				String pageNoCol = reg.getString(reportType + ".PageNo.COL");
				sbuf1.append(
					"objXL.Range(\""
						+ pageNoCol
						+ (pageNoRow + row_p - sr)
						+ "\").Select \n");
				// The page label for loop page i reads i+2 and the total reads pc+1. For pc = 3
				// they are "第 2 页" to "第 4 页" and "共 4 页".
				sbuf1.append("objXL.ActiveCell.FormulaR1C1=\"" + "第 " + (i + 2) + " 页" + "\" \n");
			}

			String pageCR = reg.getString(reportType + ".PageCount.ROW", "NULL");
			if (!pageCR.equals("NULL"))
			{
				int pageCountRow = Integer.parseInt(pageCR);
				String pageCountCol = reg.getString(reportType + ".PageCount.COL");
				sbuf1.append(
					"objXL.Range(\""
						+ pageCountCol
						+ (pageCountRow + row_p - sr)
						+ "\").Select \n");
				sbuf1.append("objXL.ActiveCell.FormulaR1C1=\"" + "共 " + (pc + 1) + " 页" + "\" \n");
			}

			fw.write(sbuf1.toString());
		}

		// Cells-Setting1, PageCount1 and PageNo1 use their configured rows unshifted and always
		// write the page number 1.
		StringBuffer sbuf2 = new StringBuffer();

		String[] cells = reg.getStringArray(reportType + ".Cells-Setting1");
		if (cells != null && cells.length > 0)
		{
			for (int z = 0; z < cells.length; z++)
			{
				int cellRow = Integer.parseInt(reg.getString(reportType + "." + cells[z] + ".ROW"));
				String cellCOL = reg.getString(reportType + "." + cells[z] + ".COL");
				sbuf2.append("objXL.Range(\"" + cellCOL + (cellRow) + "\").Select \n");
				sbuf2.append("objXL.ActiveCell.FormulaR1C1=\"" + escapeVbText((titleInfo.get(cells[z])).toString()) + "\" \n");
			}
		}
		String pageCR1 = reg.getString(reportType + ".PageCount1.ROW", "NULL");
		if (!pageCR1.equals("NULL"))
		{
			int pageCountRow = Integer.parseInt(pageCR1);
			String pageCountCol = reg.getString(reportType + ".PageCount1.COL");
			sbuf2.append("objXL.Range(\"" + pageCountCol + (pageCountRow) + "\").Select \n");

			sbuf2.append("objXL.ActiveCell.FormulaR1C1=\"" + "共 " + (pc + 1) + " 页" + "\" \n");
		}

		String pageNo1 = reg.getString(reportType + ".PageNo1.ROW", "NULL");
		if (!pageNo1.equals("NULL"))
		{
			int pageCountRow = Integer.parseInt(pageNo1);
			String pageCountCol = reg.getString(reportType + ".PageNo1.COL");

			sbuf2.append("objXL.Range(\"" + pageCountCol + (pageCountRow) + "\").Select \n");

			sbuf2.append("objXL.ActiveCell.FormulaR1C1=\"" + "第 " + 1 + " 页" + "\" \n");
		}
		fw.write(sbuf2.toString());
	}

	/**
	 * Runs the generated script and blocks until Wscript.exe exits. Errors are only printed, so
	 * run checks afterwards whether the output file exists.
	 */
	public void startPrint()
	{
		try
		{
			String cpath = getTempDir();

			if (!cpath.endsWith(File.separator))
				cpath += File.separator;

			String[] cmds = new String[2];
			cmds[0] = "Wscript.exe";
			cmds[1] = cpath + reportType + "_main.vbs";
			Runtime rt = Runtime.getRuntime();

			Process proc = rt.exec(cmds);
			proc.waitFor();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Recreates the script file in the temp directory and writes it; the caller then passes it to
	 * startPrint under the same fixed name.
	 */
	public File editCmdFile(String saveFile, String templateFile) throws IMANException, IOException, Exception
	{
		File file = null;
		String cpath = getTempDir();

		if (!cpath.endsWith(File.separator))
			cpath += File.separator;

		System.out.println("cpath = " + cpath);

		file = new File(cpath, reportType + "_main.vbs");

		createNewFile(file);
		editDataFile(file, saveFile, templateFile);
		return file;
	}

	/**
	 * Deletes any existing file first, so the script never keeps content from an earlier run.
	 */
	private void createNewFile(File f) throws IOException
	{
		if (f.exists())
			f.delete();
		f.createNewFile();
	}

	/**
	 * Always returns the path with a trailing separator, which callers rely on when they append
	 * file names.
	 */
	public String getTempDir()
	{
		String filepath = System.getProperty("java.io.tmpdir");
		return filepath.endsWith(File.separator) ? filepath : filepath + File.separator;
	}

	/**
	 * Writes the whole script: Excel setup, then the addContent Sub, then the data and page calls,
	 * then either print preview or SaveAs, then quit. The writer is closed in finally even if a
	 * step throws.
	 */
	private void editDataFile(File file, String saveFile, String templateFile) throws IOException, Exception
	{
		int rc = 0;
		String tp = getTempDir();
		Registry reg =
			Registry.getRegistry("com.dramevik.iman.report.report_configuration");
		FileWriter fw = new FileWriter(file);
		try
		{
		rc = dataList.size();

		if (!tp.endsWith("\\"))
			tp += "\\";

		// Each dataList element must already be a String[] with at least 10 entries, which
		// fillSingleCount guarantees.
		String[][] ss = new String[rc][10];
		for (int i = 0; i < rc; i++)
		{
			String[] row = (String[]) dataList.get(i);
			for (int j = 0; j < 10; j++)
				ss[i][j] = row[j];
		}
		String excelDir = templateFile;
		StringBuffer sbuf = new StringBuffer();
		sbuf.append("Dim objXL\n");
		sbuf.append("Set objXL = WScript.CreateObject(\"Excel.Application\")\n");
		sbuf.append("objXL.Visible = FLASE\n");
		// Workbooks.Add with a file path creates a new workbook based on that template, so the
		// template file itself is not overwritten.
		sbuf.append("Set eb = objXL.Workbooks.Add(\"" + excelDir + "\")\n");
		sbuf.append("Set sheet1 = eb.Worksheets(1)\n");
		fw.write(sbuf.toString());
		addSub(fw, reg);
		addPageSetting(fw, rc, reg, ss); //插入数据
		StringBuffer sbuf1 = new StringBuffer();
		// The literal "print" selects an interactive preview; any other value is used as the
		// SaveAs path.
		if (saveFile.equals("print"))
		{
			sbuf1.append("objXL.Visible = TRUE\n");
			sbuf1.append("sheet1.PrintPreview\n");

		}
		else
		{
			System.err.println("File Path: " + saveFile);
			sbuf1.append("sheet1.SaveAs(\"" + saveFile + "\")\n");
		}
		sbuf1.append("objXL.DisplayAlerts = False\n");
		sbuf1.append("objXL.Quit\n");
		sbuf1.append("set objXL = nothing\n");
		fw.write(sbuf1.toString());
		fw.flush();
		}
		finally
		{
		// flush and close errors are printed rather than thrown, so they do not hide an exception
		// from the try block.
		try
		{
			fw.flush();
			fw.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		}

	}

	/**
	 *   阅读总工艺上的备件信息
	 */
	private void readSingleBackupCount(IMANComponentBOMLine line) throws IMANException
	{
		// Looks only at the newest referencing process revision and its "备件属性表" form under
		// IMAN_specification; if either is missing, nothing is recorded.
		IMANComponent comp =
		CustomizeUtilities.getWhereReferencedNewestComponent(
			line.getItemRevision(),
			meProcessRevisionClass == null ? (meProcessRevisionClass = classForName("com.velnerix.iman.kernel.IMANComponentMEProcessRevision")) : meProcessRevisionClass,
			"总工艺 Revision");
		if (comp != null)
		{
			IMANComponentItemRevision mepRev = (IMANComponentItemRevision) comp;
			IMANComponent formComp =
			CustomizeUtilities.getRelatedComponent(
				mepRev,
				formClass == null ? (formClass = classForName("com.velnerix.iman.kernel.IMANComponentForm")) : formClass,
				"备件属性表",
				"IMAN_specification");
			if (formComp != null)
			{
				IMANComponentForm form = (IMANComponentForm) formComp;
				String[] bj_Ids = form.getFormIMANProperty("BJ_Id").getStringValueArray();
				int[] qtys = form.getFormIMANProperty("BJ_No").getIntValueArray();

				// The arrays may differ in length. With 3 ids and 2 quantities the loop runs 3
				// times and the third id gets quantity 1.
				int row = 1;
				row = bj_Ids.length > row ? bj_Ids.length : row;
				row = qtys.length > row ? qtys.length : row;

				for (int k = 0; k < row; k++)
				{
					String id = k >= bj_Ids.length ? "" : bj_Ids[k];
					int qty = k >= qtys.length ? 1 : qtys[k];
					// Blank or null ids are skipped; a repeated id keeps the last quantity.
					if (id != null && id.trim().length() > 0)
						singBackupCounter.put(id, Integer.toString(qty));
				}
			}
		}
	}

	/**
	 * Appends the buckets to dataList in a fixed order: dedicated, borrowed, common, standard.
	 * Each section starts with a label row whose ID is "Space--Row", and an empty bucket gets no
	 * label row.
	 */
	public void orderOuputData()
	{
		if (zyList.size() > 0)
		{

			String[] spaceRow = createSpaceRow("专用件");
			Map map = new Hashtable();
			map.put("ID", "Space--Row");
			map.put("Record", spaceRow);

			dataList.add(map);
			Object[] keys1 = zyList.keySet().toArray();

			for (int i = 0; i < keys1.length; i++)
			{
				dataList.add(zyList.get(keys1[i]));
			}
		}

		if (jyList.size() > 0)
		{
			String preXingHao = null;
			Object[] keys1 = jyList.keySet().toArray();

			for (int i = 0; i < keys1.length; i++)
			{
				Map temp = (Map) jyList.get(keys1[i]);
				String xh = (String) temp.get("XingHao");

				// Borrowed parts get a new label row whenever the trimmed XingHao changes from the
				// previous entry, so parts sharing a model print under one label.
				if (preXingHao == null || !preXingHao.equals(xh.trim()))
				{
					String[] spaceRow = createSpaceRow("借用件(" + xh + ")");
					Map map = new Hashtable();
					map.put("ID", "Space--Row");
					map.put("Record", spaceRow);

					dataList.add(map);
					preXingHao = xh.trim();
				}
				dataList.add(jyList.get(keys1[i]));
			}

		}

		if (cjList.size() > 0)
		{

			String[] spaceRow = createSpaceRow("通用件");
			Map map = new Hashtable();
			map.put("ID", "Space--Row");
			map.put("Record", spaceRow);

			dataList.add(map);
			Object[] keys2 = cjList.keySet().toArray();

			for (int i = 0; i < keys2.length; i++)
			{
				dataList.add(cjList.get(keys2[i]));
			}
		}

		if (bzList.size() > 0)
		{

			String[] spaceRow = createSpaceRow("标准件");
			Map map = new Hashtable();
			map.put("ID", "Space--Row");
			map.put("Record", spaceRow);

			dataList.add(map);
			Object[] keys3 = bzList.keySet().toArray();

			for (int i = 0; i < keys3.length; i++)
			{
				dataList.add(bzList.get(keys3[i]));
			}
		}

	}

	/**
	 * Replaces each record map in dataList with its String[] row and writes the total quantity
	 * into column 2. It must run exactly once after orderOuputData, because a second call would
	 * find String[] elements.
	 */
	public void fillSingleCount()
	{
		Vector vector = new Vector();
		for (int i = 0; i < dataList.size(); i++)
		{
			Map map = (Map) dataList.get(i);
			String key = (String) map.get("ID");

			String[] temp = (String[]) map.get("Record");
			// Label rows keep their blank quantity column.
			if (key.equals("Space--Row") || key.equals("Assist--Mat"))
			{
				vector.add(temp);
				continue;
			}
			if (counter.containsKey(key))
			{
				Double num = (Double) counter.get(key);
				// Double.toString formats the quantity, so a total of 6 is shown as "6.0"; ids
				// missing from counter get "1".
				temp[2] = num.toString();
			}
			else
			{
				temp[2] = "1";
			}
			vector.add(temp);
		}
		// The list object is refilled rather than replaced, so the field keeps the same list
		// instance.
		dataList.clear();
		for (int i = 0; i < vector.size(); i++)
		{
			dataList.add(vector.get(i));
		}
	}

	/**
	 * Main entry point. It checks the loaded root, asks for the document item details, and
	 * prepares the document revision. It then gathers and orders the data, builds and runs the
	 * Excel script, and stores the result on that revision.
	 */
	public void run()
	{
		root = pseApp.getBOMPanel().getTreeTable().getRoot();
		if (root == null)
		{
			MessageBox.post("请载入产品结构对象", "消息", 1);
			return;
		}
		try
		{
			// The root must be a "零部件" item; any other root type stops the action with a message.
			if (!root.getItem().getType().equals("零部件"))
			{
				MessageBox.post("载入产品顶层类型非零部件", "消息", 1);
				return;
			}
		}
		catch (IMANException imane)
		{
			MessageBox.post(imane.toString(), "消息", 1);
			return;
		}

		// Buckets and lists are created on first use and cleared on every run, so results from an
		// earlier run never carry over.
		counter = new Hashtable();
		singBackupCounter = new Hashtable();
		WaittingDialog wdlg = null;
		AIFDesktop desktop = session.getCurrentApplication().getDesktop();
		titleInfo = new Hashtable();
		if (dataList == null)
			dataList = new ArrayList();
		dataList.clear();
		treeMap.clear();

		if (zyList == null)
			zyList = new TreeMap();
		zyList.clear();
		if (jyList == null)
			jyList = new TreeMap(new JYPartComparator());
		jyList.clear();
		if (cjList == null)
			cjList = new TreeMap();
		cjList.clear();
		if (bzList == null)
			bzList = new TreeMap();
		bzList.clear();

		IMANComponentBOMLine firstLine = root;

		try
		{

			currentUser = session.getUser().getProperty("user_id");
			// The action continues only when the dialog reports 1; any other result returns, and
			// the finally block still restores the desktop.
			InputDialog input = new InputDialog(session, "填写工艺Document的Item信息");
			input.setVisible(true);
			if (input.action() != 1)
				return;

			String itemId = input.itemid();
			String itemRev = input.itemrev();
			String objectName = input.name();
			String bianHao = input.bianHao();

			IMANComponentItemType itemType =
			(IMANComponentItemType) session.getTypeComponent("Item");
			IMANComponentItemRevisionType revType =
			(IMANComponentItemRevisionType) session.getTypeComponent("ItemRevision");

			IMANComponentItemRevision docRev = null;
			// Reuses the item and revision when they exist. Otherwise it creates the item in the
			// user's Newstuff folder, or revises an existing item to the requested revision id.
			IMANComponentItem item = itemType.find(itemId);
			if (item == null)
			{
				item = itemType.create(itemId, itemRev, "工艺Document", objectName, "", null);
				docRev = item.getLatestItemRevision();
				session.getUser().getNewStuffFolder().add("contents", item);
			}
			else
			{
				docRev = revType.findRevision(itemId, itemRev);
				if (docRev == null)
				{
					docRev = item.revise(itemRev, objectName, "");
				}
			}

			IMANComponentForm docForm =
			(IMANComponentForm) docRev.getChildren("IMAN_master_form_rev")[0].getComponent();

			IMANProperty docType_p = docForm.getFormIMANProperty("DocType");
			IMANProperty relPartID_p = docForm.getFormIMANProperty("RelPartID");

			String partID = root.getItemRevision().getProperty("item_id");

			docType_p.setStringValueData("材料估算定额");
			relPartID_p.setStringValueData(partID);

			// The new values are applied to the form and saved while it is locked; the unlock in
			// finally runs even if the save fails.
			docForm.setIMANProperties(new IMANProperty[] { docType_p, relPartID_p });
			docForm.lock();
			try
			{
				docForm.save();
			}
			finally
			{
				docForm.unlock();
			}

			desktop.setBusyAndLock("waitting for report");
			desktop.setEnabled(false);
			wdlg =
				new WaittingDialog(
					desktop,
					"等待",
					"  正在生成产品材料估算定额报表 ......");
			wdlg.setVisible(true);

			// The root's model, name and the entered number fill titleInfo, whose keys must match
			// the Cells-Setting names in the registry.
			IMANComponentForm form =
			(IMANComponentForm) root.getItemRevision().getChildren("IMAN_master_form_rev")[0].getComponent();

			String productXH = form.getFormIMANProperty("lbj_xh").getStringValue();

			if (productXH == null)
				productXH = "";

			titleInfo.put("ProductType1", productXH);
			titleInfo.put("ProductType", productXH);

			titleInfo.put(
				"ProductName1",
				root.getItemRevision().getProperty("object_name"));

			titleInfo.put("RevId", docRev.getProperty("item_revision_id"));
			titleInfo.put("BianHao", bianHao);
			titleInfo.put("BianHao1", bianHao);
			titleInfo.put("YiBiao", "艺表312B");

			readSingleBackupCount(firstLine);
			Map map = new Hashtable();
			map.put("ID", firstLine.getItem().getProperty("item_id"));
			map.put("Quantity", "1");
			map.put("BOMLine", firstLine);
			// The root is walked with quantity "1" and a parent quantity of 1.0, so every counter
			// value is the product of the quantities along each path, summed over all paths.
			processBOMLine(map, 1.0);

			// orderOuputData must run before fillSingleCount, which must run before the script is
			// generated.
			orderOuputData();

			fillSingleCount();

			System.out.println("Data Size: " + dataList.size());

			DatasetFinder df = new DatasetFinder(session);
			IMANComponentDataset dataset = df.FindDatasetByName("MaterialComputeTemplate");
			// The template dataset is exported to the temp directory, and its canonical path is
			// embedded in the script.
			File templateFile = df.ExpertFileToDir(dataset, "excel", "MaterialComputeTemplate.xls", getTempDir());

			String outfilePath = getTempDir() + "material.xls";
			if (!outfilePath.endsWith(".xls"))
			{
				outfilePath += ".xls";
			}

			File outfile = new File(outfilePath);
			// An old output file is deleted first, so the existence check after startPrint shows
			// whether this run produced the file.
			if (outfile.exists() && !outfile.delete())
				throw new IOException("Cannot delete " + outfilePath);
			editCmdFile(outfilePath, templateFile.getCanonicalPath());
			startPrint();
			if (!outfile.exists())
				throw new Exception("material.xls was not created");

			String[] filePathNames = new String[] { outfilePath };
			String[] namedRefs = new String[] { "excel" };
			IMANComponent[] comps = docRev.getRelatedComponents("IMAN_specification");
			IMANComponentDataset ds = null;

			// Every related dataset named "产品材料定额估算表" has its excel files removed; ds keeps the
			// last one found.
			if (comps != null && comps.length > 0)
			{
				for (int i = 0; i < comps.length; i++)
				{
					if (!(comps[i] instanceof IMANComponentDataset))
						continue;

					if (comps[i].getIMANProperty("object_name").getStringValue().equals("产品材料定额估算表"))
					{
						ds = (IMANComponentDataset) comps[i];
						ds.removeFiles("excel");
					}
				}
			}

			// When no such dataset exists, a new MSExcel dataset is created and attached under
			// IMAN_specification.
			if (ds == null)
			{
				IMANComponentDatasetType datasetType =
				(IMANComponentDatasetType) session.getTypeComponent("Dataset");
				ds = datasetType.create("产品材料定额估算表", "", "MSExcel");
				docRev.add("IMAN_specification", ds);
			}

			if (ds != null)
			{
				ds.setFiles(filePathNames, namedRefs);
				ds.lock();
				try
				{
					ds.save();
				}
				finally
				{
					ds.unlock();
				}
			}
			desktop.setEnabled(true);
			treeMap.clear();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			MessageBox.post(ex.toString(), "错误", 1);
			desktop.setEnabled(true);
			treeMap.clear();
		}
		finally
		{
			// The desktop is always unlocked, re-enabled and freed of the wait dialog, including
			// after the early return and after errors.
			desktop.setIdleAndUnlock();
			desktop.setEnabled(true);
			treeMap.clear();

			if (wdlg != null)
				wdlg.setVisible(false);
		}
	}

	/**
	 * Produces a 10-column row with the label in column 0, used as a section heading in the sheet.
	 */
	public String[] createSpaceRow(String label)
	{
		String[] ss = new String[10];
		for (int i = 0; i < ss.length; i++)
		{
			ss[i] = "";
		}
		ss[0] = label;
		return ss;
	}

	/**
	 * Reads the root's lbj_xh each time it is called; getColValue calls it once for every "零部件"
	 * part it processes.
	 */
	public String productXH() throws IMANException
	{
		IMANComponentItemRevision rev = root.getItemRevision();
		IMANComponentForm master = (IMANComponentForm) rev.getChildren("IMAN_master_form_rev")[0].getComponent();
		return CustomizeUtilities.getFormPropertyStringValue(master, "lbj_xh");
	}

	/**
	 * Reads MatNumGenerate from the newest process revision that references the root; it needs
	 * such a revision to exist.
	 */
	public String bianHao() throws IMANException
	{
		IMANComponentItemRevision rev = root.getItemRevision();
		IMANComponent comp =
		CustomizeUtilities.getWhereReferencedNewestComponent(
			rev,
			meProcessRevisionClass == null ? (meProcessRevisionClass = classForName("com.velnerix.iman.kernel.IMANComponentMEProcessRevision")) : meProcessRevisionClass,
			"总工艺 Revision");
		IMANComponentForm form =
		(IMANComponentForm) comp.getChildren("IMAN_master_form_rev")[0].getComponent();
		return form.getFormIMANProperty("MatNumGenerate").getStringValue();
	}

	/**
	 * Uses the same ProduceType test as getColValue's remark choice.
	 */
	public static boolean isOutPart(IMANComponentItemRevision mepRev) throws IMANException
	{
		IMANComponentForm master = (IMANComponentForm) mepRev.getChildren("IMAN_master_form_rev")[0].getComponent();

		String produceType = CustomizeUtilities.getFormPropertyStringValue(master, "ProduceType");

		if (produceType.equals("外购") || produceType.equals("毛坯外购"))
			return true;

		return false;
	}

	/**
	 * Turns a value into a quoted VBScript string literal after trimming it: a"b becomes "a""b".
	 * CR and LF become Chr(13) and Chr(10) joined by &, and null gives an empty string with no
	 * quotes.
	 */
	public static String addComma(String s)
	{
		if (s == null)
			return "";

		String temp = s.trim();
		StringBuffer buff = new StringBuffer();
		buff.append("\"");
		for (int i = 0; i < temp.length(); i++)
		{
			char c = temp.charAt(i);
			if (c == '\n' && i < temp.length() - 1)
			{
				buff.append("\"");
				buff.append(" & Chr(10) & ");
				buff.append("\"");
			}
			else if (c == '"')
			{
				// VBScript escapes a quote inside a string literal by doubling it
				buff.append("\"\"");
			}
			else if (c == '\r')
			{
				buff.append("\"");
				buff.append(" & Chr(13) & ");
				buff.append("\"");
			}
			else
			{
				buff.append(c);
			}
		}

		buff.append("\"");
		return buff.toString();
	}

	/**
	 * Escapes like addComma but without trimming or surrounding quotes, because the callers
	 * already write the quotes around the value. The input must not be null.
	 */
	private static String escapeVbText(String s)
	{
		StringBuffer buff = new StringBuffer();
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (c == '"')
				buff.append("\"\"");
			else if (c == '\n')
				buff.append("\" & Chr(10) & \"");
			else if (c == '\r')
				buff.append("\" & Chr(13) & \"");
			else
				buff.append(c);
		}
		return buff.toString();
	}

	/**
	 * Turns the checked ClassNotFoundException into an unchecked error, so the cached class
	 * lookups can be used inside expressions.
	 */
	static Class classForName(String s)
	{
		try
		{
			return Class.forName(s);
		}
		catch (ClassNotFoundException classnotfoundexception)
		{
			throw new NoClassDefFoundError(classnotfoundexception.getMessage());
		}
	}

}
