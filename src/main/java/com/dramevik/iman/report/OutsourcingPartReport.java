/*
 * Builds a report of bought-out parts from the BOM tree loaded in the PSE application and saves it
 * as an Excel dataset. run drives the whole sequence. It asks for the target document item, fills
 * titleInfo, and walks the tree with processBOMLine, which collects rows into idList through
 * getColValue. orderOutputData then flattens those rows into dataList. editCmdFile and
 * editDataFile turn dataList into a VBScript that fills an Excel template, startPrint runs that
 * script with Wscript.exe, and run attaches the resulting workbook to the document revision. The
 * fields root, titleInfo, idList and dataList are set or cleared at the start of run, and every
 * later helper reads them, so those helpers depend on run having prepared that state.
 */
package com.dramevik.iman.report;

import com.velnerix.aif.AIFDesktop;
import com.velnerix.aif.common.actions.AbstractAIFAction;
import com.velnerix.aif.kernel.AIFComponentContext;
import com.velnerix.iman.kernel.IMANComponent;
import com.velnerix.iman.kernel.IMANComponentBOMLine;
import com.velnerix.iman.kernel.IMANComponentDataset;
import com.velnerix.iman.kernel.IMANComponentDatasetType;
import com.velnerix.iman.kernel.IMANComponentForm;
import com.velnerix.iman.kernel.IMANComponentItem;
import com.velnerix.iman.kernel.IMANComponentItemRevision;
import com.velnerix.iman.kernel.IMANComponentItemRevisionType;
import com.velnerix.iman.kernel.IMANComponentItemType;
import com.velnerix.iman.kernel.IMANComponentMEProcessRevision;
import com.velnerix.iman.kernel.IMANException;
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

public class OutsourcingPartReport extends AbstractAIFAction {

	/**
	 * Set by the constructor; run reads the BOM panel's root line from it.
	 */
	PSEApplication pseApp;

	Registry registry;

	/**
	 * Keys are the cell names listed under Cells-Setting and Cells-Setting1 in the registry.
	 * addPageSetting calls toString on each looked-up value, so every configured name must be
	 * present here.
	 */
	Map titleInfo; //title information

	/**
	 * Keyed by item id; each value is a Vector of String[7] rows, one per distinct using unit.
	 * Because it is a TreeMap, orderOutputData emits the groups in ascending string order of item
	 * id.
	 */
	TreeMap idList; // data to be reported

	/**
	 * Flat list of String[7] rows, including blank padding rows, in the exact order editDataFile
	 * writes them to the sheet.
	 */
	List dataList; //content data to be reported

	IMANSession session;

	/**
	 * Assigned in run; productXH reads the product model from this root's master form.
	 */
	IMANComponentBOMLine root; // root of the BOMLine structure

	/**
	 * Used as the prefix of the script name (OutsourcingPartReport_main.vbs), so editCmdFile and
	 * startPrint both refer to the same file in the temp directory.
	 */
	private static final String reportType = "OutsourcingPartReport";

	private TreeMap treeMap = new TreeMap();

	Registry customReg = Registry
			.getRegistry("com.dramevik.iman.report.report_configuration");

	/**
	 * Constructor
	 * 
	 * @param arg0
	 * @param arg1
	 */
	public OutsourcingPartReport(PSEApplication arg0, String arg1) {
		super(arg0, arg1);
		pseApp = arg0;
		// The session is kept for type lookups, dialogs and the desktop in run.
		session = (IMANSession) arg0.getSession();
	}

	/**
	 * 获取指定BOMLine的相关属性值
	 * 
	 * @param line
	 *            BOMLine
	 * @param qty
	 *            BOMLine 对应的总数量
	 * @throws Exception
	 */
	private void getColValue(IMANComponentBOMLine line, String qty)
			throws Exception {

		// 定义数据列的相关BOMView Revision的属性
		String no = "";//序号
		// Every record has seven columns in this order. Index 4 (quantity) and index 5 (using
		// unit) drive merging; no and remark stay empty in every branch.
		String name = "";//物料名称
		String lbjId = "";//物料代号
		String techCondition = "";//技术要求
		String dantai = "";//单台数量
		String useUnit = "";//使用单位
		String remark = "";//备注

		IMANComponentItemRevision rev = (IMANComponentItemRevision) line
				.getItemRevision();
		// The parent is null when the root line itself is processed, because run starts the
		// recursion at root.
		IMANComponentBOMLine parent = (IMANComponentBOMLine) line.parent();

		String type = rev.getItem().getType();

		String partXh = "";

		//计算零部件==>取总工艺masterForm外购信息属性，用于生成数据列的相关属性
		if (type.equals("零部件")) {
			// The ternary loads the process revision class on first use and caches it in the
			// static mepRevisionClass, so later calls reuse it. This branch uses the Newest
			// lookup, while the other two types use getWhereReferencedComponent.
			IMANComponent com1 = CustomizeUtilities
					.getWhereReferencedNewestComponent(rev,
							mepRevisionClass == null ? mepRevisionClass = classForName("com.velnerix.iman.kernel.IMANComponentMEProcessRevision")
									: mepRevisionClass, "总工艺 Revision");
			// A part with no referencing process revision produces no row.
			if (com1 == null) // 如果没有总工艺结构则不进行进一步处理

				return;

			IMANComponentMEProcessRevision mepRev = (IMANComponentMEProcessRevision) com1;
			// Takes the first related master form, so the process revision must have at least one;
			// an empty array throws here and aborts the whole report.
			IMANComponentForm mepRevMasterForm = (IMANComponentForm) mepRev
					.getChildren("IMAN_master_form_rev")[0].getComponent();

			String offerUnit = CustomizeUtilities.getFormPropertyStringValue(
					mepRevMasterForm, "OfferUnit");
			String CoopUnit1 = CustomizeUtilities.getFormPropertyStringValue(
					mepRevMasterForm, "CoopUnit1");
			String CoopUnit2 = CustomizeUtilities.getFormPropertyStringValue(
					mepRevMasterForm, "CoopUnit2");
			String CoopUnit3 = CustomizeUtilities.getFormPropertyStringValue(
					mepRevMasterForm, "CoopUnit3");
			String CoopUnit4 = CustomizeUtilities.getFormPropertyStringValue(
					mepRevMasterForm, "CoopUnit4");
			String CoopUnit5 = CustomizeUtilities.getFormPropertyStringValue(
					mepRevMasterForm, "CoopUnit5");
			String CoopUnit6 = CustomizeUtilities.getFormPropertyStringValue(
					mepRevMasterForm, "CoopUnit6");

			// 判断总工艺的外购信息属性是否满足生成条件
			if (!offerUnit.equals("外购")
					&& !CoopUnit1.equals("毛坯外购")
					&& !CoopUnit2.equals("毛坯外购")
					&& !CoopUnit3.equals("毛坯外购")
					&& !CoopUnit4.equals("毛坯外购")
					&& !CoopUnit5.equals("毛坯外购")
					&& !CoopUnit6.equals("毛坯外购"))
				return;

			// 取相关属性值，设置数据列属性
			IMANComponentForm revMasterForm = (IMANComponentForm) rev
					.getChildren("IMAN_master_form_rev")[0]
					.getComponent();
			// Reaching this point means OfferUnit equals "外购" or at least one CoopUnit equals
			// "毛坯外购". For example, OfferUnit blank with CoopUnit3 "毛坯外购" still yields a row.
			name = rev.getProperty("object_name");
			lbjId = rev.getProperty("item_id");
			// Only this branch fills the technical-requirement column; 成件 and 标准件 rows leave it
			// empty.
			techCondition = CustomizeUtilities.getFormPropertyStringValue(
					revMasterForm, "lbj_jsyq");
			// qty is the cumulative quantity string computed by processBOMLine, such as "6.0".
			dantai = qty;

			// The using unit is the parent's process OfferUnit. It stays empty for the root line
			// or when the parent has no process revision, and empty units merge with each other.
			if (parent != null) {
				IMANComponent pcom = CustomizeUtilities
						.getWhereReferencedNewestComponent(
								parent.getItemRevision(),mepRevisionClass == null? 
										mepRevisionClass = classForName("com.velnerix.iman.kernel.IMANComponentMEProcessRevision")
										:mepRevisionClass, "总工艺 Revision");
				if (pcom != null) {
					IMANComponentForm parMepRevMasterForm = (IMANComponentForm) pcom
							.getChildren("IMAN_master_form_rev")[0].getComponent();

					useUnit = CustomizeUtilities.getFormPropertyStringValue(
							parMepRevMasterForm, "OfferUnit");
				}
			}

			partXh = CustomizeUtilities.getFormPropertyStringValue(
					revMasterForm, "lbj_xh");

			// 设置零部件的类型属性：专用件、借用件、如果零构件的型号等于产品型号，则为专用件，否则为借用件
			String p1 = productXH();
			// Both model strings are trimmed before comparing, so surrounding spaces do not change
			// the outcome.
			if (partXh.trim().equals(p1.trim())) {
				type = "专用件";

			} else {
				type = "借用件";
			}

		}
		//计算成件==>取总工艺MasterForm外购信息属性用于生成成件的相关数据列属性
		else if (type.equals("成件")) {
			// Same filter as the 零部件 branch, but this one looks up a referencing process revision
			// without the Newest variant and reads no technical requirement or model.
			IMANComponent com1 = CustomizeUtilities
					.getWhereReferencedComponent(rev,mepRevisionClass == null? 
							mepRevisionClass = classForName("com.velnerix.iman.kernel.IMANComponentMEProcessRevision")
							:mepRevisionClass, "总工艺 Revision");
			if (com1 == null) //如果没有总工艺结构则不进行进一步处理
				return;

			IMANComponentMEProcessRevision mepRev = (IMANComponentMEProcessRevision) com1;
			IMANComponentForm mepRevMasterForm = (IMANComponentForm) mepRev
					.getChildren("IMAN_master_form_rev")[0].getComponent();
			String produceType = CustomizeUtilities
					.getFormPropertyStringValue(mepRevMasterForm, "ProduceType");
			String offerUnit = CustomizeUtilities.getFormPropertyStringValue(
					mepRevMasterForm, "OfferUnit");
			String CoopUnit1 = CustomizeUtilities.getFormPropertyStringValue(
					mepRevMasterForm, "CoopUnit1");
			String CoopUnit2 = CustomizeUtilities.getFormPropertyStringValue(
					mepRevMasterForm, "CoopUnit2");
			String CoopUnit3 = CustomizeUtilities.getFormPropertyStringValue(
					mepRevMasterForm, "CoopUnit3");
			String CoopUnit4 = CustomizeUtilities.getFormPropertyStringValue(
					mepRevMasterForm, "CoopUnit4");
			String CoopUnit5 = CustomizeUtilities.getFormPropertyStringValue(
					mepRevMasterForm, "CoopUnit5");
			String CoopUnit6 = CustomizeUtilities.getFormPropertyStringValue(
					mepRevMasterForm, "CoopUnit6");

			//判断总工艺MasterForm外购信息属性是否满足生成条件
			if (!offerUnit.equals("外购")
					&& !CoopUnit1.equals("毛坯外购")
					&& !CoopUnit2.equals("毛坯外购")
					&& !CoopUnit3.equals("毛坯外购")
					&& !CoopUnit4.equals("毛坯外购")
					&& !CoopUnit5.equals("毛坯外购")
					&& !CoopUnit6.equals("毛坯外购"))
				return;

			// The using unit comes from the parent's process OfferUnit, exactly as for 零部件.
			if (parent != null) {
				IMANComponent pcom = CustomizeUtilities
						.getWhereReferencedComponent(parent.getItemRevision(),
								mepRevisionClass == null ? mepRevisionClass = classForName("com.velnerix.iman.kernel.IMANComponentMEProcessRevision")
										:mepRevisionClass	, "总工艺 Revision");
				if (pcom != null) {
					IMANComponentForm parMepRevMasterForm = (IMANComponentForm) pcom
							.getChildren("IMAN_master_form_rev")[0].getComponent();

					useUnit = CustomizeUtilities.getFormPropertyStringValue(
							parMepRevMasterForm, "OfferUnit");
				}
			}
			name = rev.getProperty("object_name");
			lbjId = rev.getProperty("item_id");
			dantai = qty;
		}
		// 计算标准件==>取总工艺MasterForm外购信息属性用于生成成件的相关数据列属性
		else if (type.equals("标准件")) {
			// Same steps as the 成件 branch, applied to 标准件.
			IMANComponent com1 = CustomizeUtilities
					.getWhereReferencedComponent(rev,mepRevisionClass == null? 
							mepRevisionClass = classForName("com.velnerix.iman.kernel.IMANComponentMEProcessRevision")
							:mepRevisionClass, "总工艺 Revision");
			if (com1 == null) //如果没有总工艺结构则不进行进一步处理
				return;

			IMANComponentMEProcessRevision mepRev = (IMANComponentMEProcessRevision) com1;
			IMANComponentForm mepRevMasterForm = (IMANComponentForm) mepRev
					.getChildren("IMAN_master_form_rev")[0].getComponent();
			String produceType = CustomizeUtilities
					.getFormPropertyStringValue(mepRevMasterForm, "ProduceType");
			String offerUnit = CustomizeUtilities.getFormPropertyStringValue(
					mepRevMasterForm, "OfferUnit");
			String CoopUnit1 = CustomizeUtilities.getFormPropertyStringValue(
					mepRevMasterForm, "CoopUnit1");
			String CoopUnit2 = CustomizeUtilities.getFormPropertyStringValue(
					mepRevMasterForm, "CoopUnit2");
			String CoopUnit3 = CustomizeUtilities.getFormPropertyStringValue(
					mepRevMasterForm, "CoopUnit3");
			String CoopUnit4 = CustomizeUtilities.getFormPropertyStringValue(
					mepRevMasterForm, "CoopUnit4");
			String CoopUnit5 = CustomizeUtilities.getFormPropertyStringValue(
					mepRevMasterForm, "CoopUnit5");
			String CoopUnit6 = CustomizeUtilities.getFormPropertyStringValue(
					mepRevMasterForm, "CoopUnit6");

			//判断总工艺MasterForm外购属性是否满足生成条件
			if (!offerUnit.equals("外购")
					&& !CoopUnit1.equals("毛坯外购")
					&& !CoopUnit2.equals("毛坯外购")
					&& !CoopUnit3.equals("毛坯外购")
					&& !CoopUnit4.equals("毛坯外购")
					&& !CoopUnit5.equals("毛坯外购")
					&& !CoopUnit6.equals("毛坯外购"))
				return;

			if (parent != null) {
				IMANComponent pcom = CustomizeUtilities
						.getWhereReferencedComponent(parent.getItemRevision(),
								mepRevisionClass == null ? mepRevisionClass = classForName("com.velnerix.iman.kernel.IMANComponentMEProcessRevision")
										:mepRevisionClass, "总工艺 Revision");
				if (pcom != null) {
					IMANComponentForm parMepRevMasterForm = (IMANComponentForm) pcom
							.getChildren("IMAN_master_form_rev")[0].getComponent();

					useUnit = CustomizeUtilities.getFormPropertyStringValue(
							parMepRevMasterForm, "OfferUnit");
				}
			}
			name = rev.getProperty("object_name");
			lbjId = rev.getProperty("item_id");
			dantai = qty;
		} else {
			// Any other item type yields no row. processBOMLine already filters on the same three
			// types before calling here.
			return;
		}

		// Grouping uses the item id rather than the revision, so different revisions of one item
		// land in the same group.
		String itemId = rev.getItem().getProperty("item_id");

		Vector v = new Vector();
		// Only a non-blank unit is passed through cutWritten with "("; a null or blank value is
		// stored unchanged.
		if (useUnit != null && useUnit.trim().length() > 0)
			useUnit = CustomizeUtilities.cutWritten(useUnit, "(");
		v.add(no);
		v.add(name);
		v.add(lbjId);
		v.add(techCondition);
		v.add(dantai);
		v.add(useUnit);
		v.add(remark);

		String[] record = new String[7];
		v.toArray(record);

		// Rows merge when they share the item id and the trimmed using unit. For example, item A
		// under two parents whose unit is X, with totals "2.0" and "3.0", ends as one row with
		// "5.0". A different unit appends a second row to the same group.
		if (idList.containsKey(itemId)) { //内存中已存在与当前零构件属性相同的数据,不需要再添加的到idList
			Vector temp = (Vector) idList.get(itemId);
			boolean isMerge = false;
			for (int k = 0; k < temp.size(); k++) {
				String[] ss = (String[]) temp.get(k);
				if (ss[5].trim().equals(record[5].trim())) { //合并相同数据
					isMerge = true;
					// 数量由Double.toString生成，按double解析
					double d1 = Double.parseDouble(ss[4]);
					double d2 = Double.parseDouble(record[4]);

					ss[4] = Double.toString(d1 + d2);
				}
			}

			if (!isMerge)
				temp.add(record);
		} else {
			Vector temp = new Vector();
			temp.add(record);
			idList.put(itemId, temp);
		}
	}

	/**
	 * 对每一个BOMLine进行处理，将其相关属性数据添加到此报表的数据列中
	 * 
	 * @param line
	 *            要计算的BOMLine
	 * @param pqty
	 *            其父BOMLine的总数量
	 */
	private void processBOMLine(IMANComponentBOMLine line, double pqty)
			throws IMANException, Exception {
		// The revision supplies the item type used for filtering below.
		IMANComponentItemRevision rev = (IMANComponentItemRevision) line
				.getItemRevision();

		// 取其相关BOMView Revision的属性值，用于设置数据列属性
		String qty = line.getProperty("bl_quantity");
		// A blank or missing quantity counts as 1. The total multiplies down the path: with pqty 2
		// and bl_quantity "3", sum is 6.0, which is reported for this line and passed as pqty to
		// its children. run starts with 1, so the root's own quantity also multiplies.
		if (qty == null || qty.trim().length() < 1)
			qty = "1";

		// 取BOMLine的相关数量属性=pqty * qty
		double sum = NumericCalculator.mulD(pqty, Double.parseDouble(qty));
		String bomLineId = line.getItem().getProperty("item_id");

		// Only these three item types are passed to getColValue, which applies the purchase
		// filter.
		if (rev.getItem().getType().equals("零部件")
				|| rev.getItem().getType().equals("成件")
				|| rev.getItem().getType().equals("标准件")) {
			getColValue(line, Double.toString(sum)); //将满足条件的BOMLine 相关数据添加到要输出到报表的数据列中
		}

		// Recursion covers every child whether or not the current line produced a row, depth-first
		// in child order.
		AIFComponentContext[] childLines = line.getChildren();

		if (childLines != null && childLines.length > 0) {
			for (int i = 0; i < childLines.length; i++) {
				processBOMLine(((IMANComponentBOMLine) childLines[i]
						.getComponent()), sum);
			}
		}

	}

	/**
	 * 在vbs命令文件中添加VBScript副程式
	 * 
	 * @param fw
	 * @param reg
	 * @throws IOException
	 * @throws Exception
	 */
	private void addSub(FileWriter fw, Registry reg) throws IOException,
			Exception {

		StringBuffer sbuf = new StringBuffer();
		// ColumnCount must be configured and at least 1; otherwise the report aborts with an
		// exception.
		String colCount = reg.getString("OutsourcingPartReport.ColumnCount",
				"NULL");

		if (colCount.equals("NULL"))
			throw new Exception("column count has not set in the property file");

		int c = Integer.parseInt(colCount);
		if (c < 1)
			throw new Exception("column count less than 1？");
		// With a count of 3 this emits "Sub addContent(Row,s0,s1,s2)" and one assignment per
		// column. Registry keys COL.1 to COL.3 give the column for s0 to s2. The calls generated
		// later spell it AddContent, which matches because VBScript names are case-insensitive.
		sbuf.append("Sub addContent(Row");
		for (int i = 0; i < c; i++) {
			sbuf.append(new StringBuffer().append(",s").append(i).toString());
		}
		sbuf.append(")\n");

		for (int i = 0; i < c; i++) {
			sbuf.append("\tsheet1.Cells(Row, ");
			String colNo = reg
					.getString(new StringBuffer().append(
							"OutsourcingPartReport.COL.").append(i + 1)
							.toString());
			sbuf.append(new StringBuffer().append(colNo).append(").Value =")
					.toString());
			sbuf.append(new StringBuffer().append("s").append(i).append("\n")
					.toString());
		}

		sbuf.append("End Sub\n");

		fw.write(sbuf.toString());
	}

	/**
	 * 在vbs文件中添加相应的数据页设置信息及页码/页号
	 * 
	 * @param fw
	 * @param rowCount
	 * @param reg
	 * @param ss
	 * @throws IOException
	 * @throws Exception
	 * 
	 * */
	private void addPageSetting(FileWriter fw, int rowCount, Registry reg,
			String[][] ss) throws IOException, Exception {
		// Each of these values (except StartPageRow in the first branch) is parsed with
		// Integer.parseInt below, so a missing key aborts the report with a NumberFormatException.
		String startRow = reg.getString("OutsourcingPartReport.StartRow",
				"Null");
		String contentRowCount = reg.getString(
				"OutsourcingPartReport.ContentRowCount", "NULL");
		String pageRowCount = reg.getString(
				"OutsourcingPartReport.PageRowCount", "NULL");
		String startPageRow = reg.getString(
				"OutsourcingPartReport.StartPageRow", "NULL");

		// Becomes true only when HEADON equals "False" ignoring case; any other value, or a
		// missing key, selects the second branch.
		boolean headOnForNextPage = reg.getString(
				"OutsourcingPartReport.HEADON", "NULL")
				.equalsIgnoreCase("False");

		int crc = Integer.parseInt(contentRowCount);
		int sr = Integer.parseInt(startRow);
		int pc = 1;
		int prc = Integer.parseInt(pageRowCount);

		// 确定页数
		if (headOnForNextPage) // 确定每页的表头固定时:
		{
			// Page count is the ceiling of rowCount / crc. For example, 25 rows at 10 per page
			// gives 3, 20 rows gives 2, and 0 rows gives 0, so no pages are written.
			if (rowCount % crc != 0)
				pc = rowCount / crc + 1;
			else
				pc = rowCount / crc;

			//添加复制页设置信息
			StringBuffer sbuf = new StringBuffer();
			// The generated script copies the template content rows sr to sr+crc-1 to row i*crc+sr
			// for each extra page. With crc 10, sr 5 and pc 3, rows 5:14 are pasted at rows 15 and
			// 25.
			sbuf.append("Dim i, k \n");
			sbuf.append(new StringBuffer().append("If ").append(pc).append(
					"> 1 Then \n").toString());
			sbuf.append(new StringBuffer()
					.append(" For i = 1 to ").append(pc-1).append("\n")
					.toString());
			sbuf.append(new StringBuffer().append(" k = i*").append(crc).
					append(" + ").append(sr).append("\n")
					.toString());

			sbuf.append(new StringBuffer().append(" objXL.Rows(\"").append(sr).
					append(":").append(sr + crc - 1).append("\").Select \n")
					.toString());

			sbuf.append(" objXL.Selection.Copy \n");
			sbuf
					.append(" objXL.Rows(k & \":\" & k ).select \n");

			sbuf.append(" sheet1.Paste \n");
			sbuf.append(" Next \n");
			sbuf.append("End If \n");
			
			fw.write(sbuf.toString());
		} else // 确定每页表头不固定时:
		{
			if (rowCount % crc != 0)
				pc = rowCount / crc + 1;
			else
				pc = rowCount / crc;

			// This branch copies a whole page block of prc rows starting at StartPageRow and sets
			// a page break at each pasted copy. With prc 30 and spr 1, rows 1:30 are pasted at
			// rows 31 and 61.
			int spr = Integer.parseInt(startPageRow);
			//添加复制页设置信息
			StringBuffer sbuf = new StringBuffer();
			sbuf.append("Dim i, k \n");
			sbuf.append(new StringBuffer().append("If ").append(pc).append(
					"> 1 Then \n").toString());
			sbuf.append(new StringBuffer().append(" For i = 1 to ").append(pc-1)
					.append("\n").toString());
			sbuf.append(new StringBuffer().append(" k = i*").append(prc).
					append("+").append(spr).append("\n").toString());

			sbuf.append(new StringBuffer().append(" objXL.Rows(\"").append(spr).
					append(":").append(spr + prc - 1).append("\").Select \n")
					.toString());

			sbuf.append(" objXL.Selection.Copy \n");
			sbuf.append(" objXL.Rows(k & \":\" & k ).select \n");
			sbuf.append(" sheet1.Paste \n");
			sbuf.append(" sheet1.Rows(k).PageBreak = 1 \n");
			sbuf.append(" Next \n");
			sbuf.append("End If \n");
			fw.write(sbuf.toString());
		}

		// ss has seven columns, so ColumnCount must not exceed 7 or the column loop below indexes
		// past the end of a row.
		int colCount = Integer.parseInt(reg
				.getString("OutsourcingPartReport.ColumnCount"));

		for (int i = 0; i < pc; i++) {
			StringBuffer sbuf1 = new StringBuffer();
			// Page i writes ss rows i*crc onward, starting at sheet row i*prc+sr. With prc 30, sr
			// 5 and crc 20, page 1 puts ss[20..39] into rows 35..54.
			int row_p = i * prc + sr; // 根据pageRowCount获取需要更新的数据项的行号
			int row_c = i * crc; // 根据currentRowCount获取ss中当前需要填充的数据项下标

			// The rowCount bound lets the last page stop part-way; each call passes the sheet row
			// and then the column values quoted by addComma.
			for (int k = 0; k < crc && row_c + k < rowCount; k++) {
				sbuf1.append(new StringBuffer()
						.append(" Call AddContent(").append(row_p + k)
						.toString());

				for (int t = 0; t < colCount; t++)
					sbuf1.append(new StringBuffer().append(",").append(
							addComma(ss[row_c + k][t])).toString());

				sbuf1.append(")\n");
			}

			// Title cells sit at their configured row shifted by row_p - sr, that is i*prc, so a
			// title at row 2 lands at row 2+i*prc. Embedded double quotes are doubled to keep the
			// VBScript string literal intact.
			if (i == 0) //第一页总是设置标题信息
			{
				String[] cells = reg
						.getStringArray("OutsourcingPartReport.Cells-Setting");
				if (cells != null && cells.length > 0) {
					for (int z = 0; z < cells.length; z++) {
						int cellRow = Integer
								.parseInt(reg
										.getString(new StringBuffer()
												.append("OutsourcingPartReport.")
												.append(cells[z]).append(
														".ROW").toString()));
						String cellCOL = reg.getString(new StringBuffer()
								.append("OutsourcingPartReport.").append(
										cells[z]).append(".COL").toString());
						sbuf1.append(new StringBuffer().append("objXL.Range(\"")
								.append(cellCOL).append(
										cellRow + row_p - sr).append("\").Select \n").toString());
						
						sbuf1.append(new StringBuffer().append("objXL.ActiveCell.FormulaR1C1=\"").append(
								titleInfo.get(cells[z]).toString().replace("\"", "\"\"")).append("\" \n").toString());
					}
				}
			} else {
				// Titles are repeated on later pages only in the branch where headOnForNextPage is
				// false.
				if (!headOnForNextPage) {
					String[] cells = reg
							.getStringArray("OutsourcingPartReport.Cells-Setting");
					if (cells != null && cells.length > 0) {
						for (int z = 0; z < cells.length; z++) {
							int cellRow = Integer
									.parseInt(reg
											.getString(new StringBuffer()
													.append("OutsourcingPartReport.")
													.append(cells[z]).append(
															".ROW").toString()));
							String cellCOL = reg.getString(new StringBuffer()
									.append("OutsourcingPartReport.").append(
											cells[z]).append(".COL").toString());

							sbuf1.append(new StringBuffer().append("objXL.Range(\"")
									.append(cellCOL).append(
											cellRow + row_p - sr).append("\").Select \n").toString());
							
							sbuf1.append(new StringBuffer().append("objXL.ActiveCell.FormulaR1C1=\"").append(
									titleInfo.get(cells[z]).toString().replace("\"", "\"\"")).append("\" \n").toString());

						}
					}
				}
			}

			//添加页号信息
			String pageNR = reg.getString("OutsourcingPartReport.PageNo.ROW",
					"NULL");

			// Both page labels are optional: a missing ROW key skips them. The numbering counts
			// the block written after this loop as page 1, so with pc 2 the data pages read 第 2 页
			// and 第 3 页, each with 共 3 页.
			if (!pageNR.equals("NULL")) {
				int pageNoRow = Integer.parseInt(pageNR);
				String pageNoCol = reg
						.getString("OutsourcingPartReport.PageNo.COL");
				sbuf1.append(new StringBuffer().append("objXL.Range(\"").append(
						pageNoCol).append(pageNoRow + row_p - sr).append("\").Select \n")
						.toString());
				sbuf1.append(new StringBuffer().append("objXL.ActiveCell.FormulaR1C1=\"第 ")
						.append(i + 2).append(" 页\" \n").toString());
			}

			//添加页码信息
			String pageCR = reg.getString(
					"OutsourcingPartReport.PageCount.ROW", "NULL");

			if (!pageCR.equals("NULL")) {
				int pageCountRow = Integer.parseInt(pageCR);
				String pageCountCol = reg
						.getString("OutsourcingPartReport.PageCount.COL");
				sbuf1.append(new StringBuffer().append("objXL.Range(\"").append(
						pageCountCol).append(pageCountRow + row_p - sr).append(
						"\").Select \n").toString());
				sbuf1.append(new StringBuffer().append("objXL.ActiveCell.FormulaR1C1=\"共 ")
						.append(pc + 1).append(" 页\" \n").toString());
			}

			fw.write(sbuf1.toString());
		}

		//首页打印设置信息
		StringBuffer sbuf2 = new StringBuffer();

		// These cells are written at their configured absolute rows, with no page offset.
		String[] cells = reg
				.getStringArray("OutsourcingPartReport.Cells-Setting1");
		if (cells != null && cells.length > 0) {
			for (int z = 0; z < cells.length; z++) {
				int cellRow = Integer
						.parseInt(reg
								.getString(new StringBuffer().append(
										"OutsourcingPartReport.").append(
										cells[z]).append(".ROW").toString()));

				String cellCOL = reg.getString(new StringBuffer().append(
						"OutsourcingPartReport.").append(cells[z]).append(
						".COL").toString());

				sbuf2
						.append(new StringBuffer().append("objXL.Range(\"").append(cellCOL)
								.append(cellRow).append("\").Select \n").toString());
				
				sbuf2
						.append(new StringBuffer().append("objXL.ActiveCell.FormulaR1C1=\"").append(
								titleInfo.get(cells[z]).toString().replace("\"", "\"\"")).append("\" \n").toString());
			}
		}

		//添加复共页信息
		String pageCR = reg.getString("OutsourcingPartReport.PageCount1.ROW",
				"NULL");

		// Uses the same total, pc+1, as the per-page labels.
		if (!pageCR.equals("NULL")) {
			int pageCountRow = Integer.parseInt(pageCR);
			String pageCountCol = reg
					.getString("OutsourcingPartReport.PageCount1.COL");
			sbuf2.append(new StringBuffer().append("objXL.Range(\"").append(
					pageCountCol).append(pageCountRow).append("\").Select \n")
					.toString());
			sbuf2.append(new StringBuffer().append("objXL.ActiveCell.FormulaR1C1=\"共 ")
					.append(pc + 1).append(" 页\" \n").toString());
		}

		String pageNo = reg.getString("OutsourcingPartReport.PageNo1.ROW",
				"NULL");

		if (!pageNo.equals("NULL")) {
			int pageCountRow = Integer.parseInt(pageNo);
			String pageCountCol = reg
					.getString("OutsourcingPartReport.PageNo1.COL");
			sbuf2.append(new StringBuffer().append("objXL.Range(\"").append(
					pageCountCol).append(pageCountRow).append("\").Select \n")
					.toString());
			sbuf2.append("objXL.ActiveCell.FormulaR1C1=\"第 1 页\" \n");
		}

		// This block is written after all page blocks, so its cell selections come last in the
		// script.
		fw.write(sbuf2.toString());

	}

	/**
	 * 运行vbs脚本文件
	 */
	public void startPrint() {
		try {
			// The script path must match the one editCmdFile wrote, which comes from the same temp
			// dir and reportType.
			String cpath = getTempDir();
			if (!cpath.endsWith(File.separator))
				cpath = new StringBuffer().append(cpath).append(File.separator)
						.toString();

			// Passing a two-element array runs Wscript.exe directly with the script path as a
			// single argument.
			String[] cmds = new String[2];
			cmds[0] = "Wscript.exe";
			cmds[1] = new StringBuffer().append(cpath).append(reportType)
					.append("_main.vbs").toString();
			Runtime rt = Runtime.getRuntime();
			Process proc = rt.exec(cmds);
			// Blocks until the script ends, so run can check afterwards whether the workbook was
			// saved. Any failure is only printed; run then detects it through the missing output
			// file.
			proc.waitFor();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 编辑VBS文件，用于使用Excel生成Report
	 * 
	 * @param saveFile
	 * @param templateFile
	 * @return
	 * @throws IMANException
	 * @throws IOException
	 * @throws Exception
	 */
	public File editCmdFile(String saveFile, String templateFile)
			throws IMANException, IOException, Exception {
		File file = null;
		String cpath = getTempDir();
		if (!cpath.endsWith(File.separator))
			cpath = new StringBuffer().append(cpath).append(File.separator).toString();
		System.out.println(new StringBuffer().append("cpath = ").append(cpath)
				.toString());
		// The script always has the fixed name OutsourcingPartReport_main.vbs in the temp
		// directory.
		file = new File(cpath, reportType + "_main.vbs");
		// The script must be recreated before editDataFile fills it.
		createNewFile(file);
		editDataFile(file, saveFile, templateFile);
		return file;

	}

	/**
	 * Create the file with the given file. If the file exists, delete it then
	 * creating the new one.
	 * 
	 * @param f
	 *            java.io.File
	 * @exception java.io.IOException
	 */
	private void createNewFile(File f) throws IOException {
		// Any script left from an earlier run is removed before the empty file is created.
		if (f.exists()) {
			f.delete();
		}
		f.createNewFile();
	}

	/**
	 * 获取当前临时路径
	 * 
	 * @return
	 */
	public String getTempDir() {
		// Reads the JVM temp directory property and always returns it with a trailing separator.
		String filepath = System.getProperty("java.io.tmpdir");
		return filepath.endsWith(File.separator) ? filepath : filepath + File.separator;
	}

	/**
	 * 编辑report中的VBScript脚本，用于生成Excel
	 * 
	 * @param file
	 * @param filePath
	 * @param filePath2
	 * @throws IOException
	 * @throws Exception
	 */
	private void editDataFile(File file, String filePath, String filePath2)
			throws IOException, Exception {
		int rc = 0;

		String tp = getTempDir();
		Registry reg = Registry
				.getRegistry("com.dramevik.iman.report.report_configuration");

		FileWriter fw = new FileWriter(file);
		try {
		// rc is the number of rows, including blank padding, and becomes the rowCount used for
		// paging.
		rc = dataList.size(); //取数据列的总数
		if (!tp.endsWith("\\"))
			tp = new StringBuffer().append(tp).append("\\").toString();

		// Copies the first seven entries of each record into a rectangular array for
		// addPageSetting.
		String[][] ss = new String[rc][7];
		for (int i = 0; i < rc; i++) {
			String[] s = (String[]) dataList.get(i);
			for (int j = 0; j < 7; j++) {
				ss[i][j] = s[j];
			}
		}

		String excelDir = filePath2;

		//vbs脚本插入初始脚本
		StringBuffer sbuf = new StringBuffer();
		// Script preamble: starts Excel through COM, opens a new workbook based on the template
		// path, and binds sheet1 to its first worksheet, which addContent writes to.
		sbuf.append("Dim objXL\n");
		sbuf
				.append("Set objXL = WScript.CreateObject(\"Excel.Application\")\n");
		sbuf.append("objXL.Visible = FLASE\n");
		sbuf.append(new StringBuffer().append("Set eb = objXL.Workbooks.Add(\"")
				.append(excelDir).append("\")\n").toString());
		sbuf.append("Set sheet1 = eb.Worksheets(1)\n");
		fw.write(sbuf.toString());

		// Order matters in the output file: the addContent definition, then the page copies and
		// cell calls, then the save or preview.
		addSub(fw, reg); //vbs中添加副程式addContent
		addPageSetting(fw, rc, reg, ss); //vbs中添加页面编辑

		StringBuffer sbuf1 = new StringBuffer();
		// The literal value "print" opens a print preview instead of saving; run always passes a
		// real .xls path.
		if (filePath.equals("print")) //printview 打印时，只需将其显示出来即可，无需将其保存到某一文件目录
		{
			sbuf1.append("objXL.Visible = TRUE\n");
			sbuf1.append("sheet1.PrintPreview\n");
		} else //否则就直接将其保存到指定目录
		{
			System.err.println(new StringBuffer().append("File Path: ").append(filePath).
					toString());
			sbuf1.append(new StringBuffer().append("sheet1.SaveAs(\"").append(filePath).
					append("\")\n").toString());
		}
		// Turning alerts off before Quit stops Excel from prompting about the unsaved or replaced
		// workbook.
		sbuf1.append("objXL.DisplayAlerts = False\n");
		sbuf1.append("objXL.Quit\n");
		sbuf1.append("set objXL = nothing\n");

		fw.write(sbuf1.toString());
		fw.flush();
		} finally {
		// The writer is closed even when writing fails, so the script file is not left open.
		try {
			fw.flush();
			fw.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		}

	}

	/**
	 * 在数据列表中添加空记录，即插入Report中的空格行
	 * 
	 * @param rc
	 *            数据文件中相应的插入指定空行的间隔
	 */
	public void addBlankRecord(int rc) {
		// Adds one blank separator row unless the list length is already a multiple of rc. With rc
		// 20, a length of 7 becomes 8, while a length of 20 gets no blank row because the group
		// ended exactly at a page boundary.
		if (dataList.size() % rc == 0)
			return;

		String[] blankRecord = new String[7];

		for (int i = 0; i < blankRecord.length; i++)
			blankRecord[i] = "";

		dataList.add(blankRecord);
	}

	/**
	 * 排序并输出数据到dataList
	 */
	public void orderOutputData() {
		Registry reg = Registry
				.getRegistry("com.dramevik.iman.report.report_configuration");
		String contentRowCount = reg.getString(
				"OutsourcingPartReport.ContentRowCount", "NULL");
		// The registry value must be numeric and non-zero, because addBlankRecord takes the
		// modulus by it.
		int rowCount = Integer.parseInt(contentRowCount);

		if (idList.size() > 0) {
			// Key order follows the TreeMap, so groups come out sorted by item id.
			Object[] keys1 = idList.keySet().toArray();
			for (int i = 0; i < keys1.length; i++) {
				Vector temp = (Vector) idList.get(keys1[i]);

				for (int j = 0; j < temp.size(); j++) {
					String[] ss = (String[]) temp.get(j);
					// Continuation rows of a group keep only quantity and using unit. This changes
					// the arrays stored in idList, which are the same objects added to dataList.
					if (j > 0) { // 除了第一行外，其他行不打印物料名称、物料代号、技术要求和备注
						ss[1] = "";
						ss[2] = "";
						ss[3] = "";
						ss[6] = "";
					}
					dataList.add(ss);
				}
				// Separates groups with a blank row, subject to the page-boundary rule in
				// addBlankRecord.
				addBlankRecord(rowCount); //根据设置插入空行
			}
		}
	}

	//action 启动方法
	public void run() {
		// The report needs a loaded structure whose top item is of type 零部件; otherwise it stops
		// with a message.
		root = pseApp.getBOMPanel().getTreeTable().getRoot();

		if (root == null) {
			MessageBox.post("请载入产品结构对象", "消息", 1);
			return;
		}

		try {
			if (!root.getItem().getType().equals("零部件")) {
				MessageBox.post("载入产品顶层类型非零部件", "消息",
						1);
				return;
			}
		} catch (IMANException imane) {
			MessageBox.post(imane.toString(), "消息", 1);
			return;
		}

		WaittingDialog wdlg = null;

		AIFDesktop desktop = session.getCurrentApplication().getDesktop();
		// State is reset on every run so that repeated invocations do not accumulate rows from
		// earlier reports.
		titleInfo = new Hashtable();
		if (dataList == null)
			dataList = new ArrayList();
		dataList.clear();
		if (idList == null)
			idList = new TreeMap();
		idList.clear();

		try {
			InputDialog input = new InputDialog(session, "填写工艺Document的Item信息"); //获取report文件在teamcenter中的item信息，用于查找和填写文件信息
			input.setVisible(true);
			// Any action other than 1 cancels the report. The finally block still runs and
			// restores the desktop.
			if (input.action() != 1)
				return;

			String itemId = input.itemid();
			String itemRev = input.itemrev();
			String objectName = input.name();
			String bianHao = input.bianHao();

			IMANComponentItemType itemType = (IMANComponentItemType) session
					.getTypeComponent("Item");
			IMANComponentItemRevisionType revType = (IMANComponentItemRevisionType) session
					.getTypeComponent("ItemRevision");

			IMANComponentItemRevision docRev = null;
			// Finds or creates the document item. If the item exists but the requested revision
			// does not, the item is revised to that id.
			IMANComponentItem item = itemType.find(itemId);
			if (item == null) {
				item = itemType.create(itemId, itemRev, "工艺Document",
						objectName, "", null);
				docRev = item.getLatestItemRevision();
				// A newly created item is placed in the user's Newstuff folder.
				session.getUser().getNewStuffFolder().add("contents", item);
			} else {
				docRev = (IMANComponentItemRevision) revType.findRevision(
						itemId, itemRev);
				if (docRev == null)
					docRev = (IMANComponentItemRevision) item.revise(itemRev,
							objectName, "");
			}

			// The desktop stays locked until the finally block restores it.
			desktop.setBusyAndLock("waitting for report");
			desktop.setEnabled(false); // 设置当前用户界面为busy
			wdlg = new WaittingDialog(session.getCurrentDestkop(), "等待",
					"  正在生成外购件目录表 ......");
			wdlg.setVisible(true);

			// 设置titleInfo的信息
			IMANComponentForm form = (IMANComponentForm) root.getItemRevision()
					.getChildren("IMAN_master_form_rev")[0]
					.getComponent();
			String productXH = form.getFormIMANProperty("lbj_xh")
					.getStringValue();
			if (productXH == null)
				productXH = "";
			titleInfo.put("ProductType1", productXH);
			titleInfo.put("ProductType", productXH);
			titleInfo.put("ProductName1", root.getItemRevision().getProperty("object_name"));
			titleInfo.put("BianHao", bianHao);
			titleInfo.put("BianHao1", bianHao);
			titleInfo.put("RevId", docRev.getProperty("item_revision_id"));

			// A starting quantity of 1 makes each reported quantity the product of bl_quantity
			// values from the root down.
			processBOMLine(root, 1); //调用递归处理方法，处理此BOMLine树

			orderOutputData(); //将要写入到VBS中的数据排序

			//获取模版资料
			DatasetFinder df = new DatasetFinder(session);
			// The template dataset is looked up by this exact name and its excel reference is
			// exported into the temp directory.
			IMANComponentDataset dataset = (IMANComponentDataset) df
					.FindDatasetByName("OutxsourcingPartTemplate");
			File templateFile = df.ExpertFileToDir(dataset, "excel",
					"OutsourcingPartTemplate.xls", getTempDir());

			String outfilePath = new StringBuffer().append(getTempDir()).append(
					"outsource.xls").toString();
			if (!outfilePath.endsWith(".xls"))
				outfilePath = new StringBuffer().append(outfilePath).append(
						".xls").toString();
			File outfile = new File(outfilePath);
			// An old output is removed first, so the existence check after the script proves that
			// this run produced the file.
			if (outfile.exists() && !outfile.delete())
				throw new IOException("Cannot delete " + outfilePath);

			//编辑VBS脚本并自动执行VBS生成Excel报表
			editCmdFile(outfilePath, templateFile.getCanonicalPath());
			startPrint(); //运行vbs
			if (!outfile.exists())
				throw new Exception("outsource.xls was not created");

			//将生成的Excel文件保存到teamcenter中	
			String[] filePathNames = new String[1];
			filePathNames[0] = outfilePath;

			//添加Dataset到docRev；
			String[] namedRefs = new String[1];
			namedRefs[0] = "excel";

			// An existing dataset named 外购件目录 is reused, with its excel files removed; if several
			// match, the last one is used.
			IMANComponent[] comps = docRev
					.getRelatedComponents("IMAN_specification");
			IMANComponentDataset ds = null;
			if (comps != null && comps.length > 0) {
				for (int i = 0; i < comps.length; i++) {
					if (comps[i] instanceof IMANComponentDataset
							&& comps[i].getIMANProperty("object_name")
									.getStringValue().equals("外购件目录")) {
						ds = (IMANComponentDataset) comps[i];
						ds.removeFiles("excel");
					}
				}
			}

			// Otherwise a new MSExcel dataset is created and attached under IMAN_specification.
			if (ds == null) {
				IMANComponentDatasetType datasetType = (IMANComponentDatasetType) session
						.getTypeComponent("Dataset");
				ds = (IMANComponentDataset) datasetType.create("外购件目录", "",
						"MSExcel");
				docRev.add("IMAN_specification", ds);
			}

			if (ds != null) {
				ds.setFiles(filePathNames, namedRefs);
				// Saving happens under a lock, and the unlock runs even if the save throws.
				ds.lock();
				try {
					ds.save();
				} finally {
					ds.unlock();
				}
			}

			// 恢复当前用户界面
			desktop.setEnabled(true);
			treeMap.clear();

		} catch (Exception ex) {
			ex.printStackTrace();
			MessageBox.post(ex.toString(), "错误", 1);
			desktop.setEnabled(true);
			treeMap.clear();
		} finally {
			// Runs on success, failure and cancel: unlocks the desktop and hides the waiting
			// dialog if it was shown.
			desktop.setIdleAndUnlock();
			desktop.setEnabled(true);
			treeMap.clear();
			if (wdlg != null)
				wdlg.setVisible(false);
		}
	}

	/**
	 * 将字符串加上双引号作为VB脚本中的字符串常量，换行符转为Chr(10)，双引号转义，以防在vbs打印时出现异常
	 * 
	 * @param s
	 *            要处理的字符串
	 * @return
	 */
	public static String addComma(String s) {
		// A null value becomes an empty VBScript string literal.
		if (s == null)
			return "\"\"";

		String temp = s.trim();
		StringBuffer buff = new StringBuffer();

		buff.append("\"");

		for (int i = 0; i < temp.length(); i++) {
			char c = temp.charAt(i);

			// After trimming, each newline becomes a Chr(10) concatenation and each double quote
			// is doubled. For example, A"B, newline, C becomes "A""B" & Chr(10) & "C".
			if (c == '\n' && i < (temp.length() - 1)) {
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

	/**
	 * 返回自身产品型号
	 * 
	 * @return 产品型号
	 * @throws IMANException
	 */
	public String productXH() throws IMANException {
		// Reads the root's own model each time it is called, once for every 零部件 line that passes
		// the filter.
		IMANComponentItemRevision rev = (IMANComponentItemRevision) root
				.getItemRevision();
		IMANComponentForm master = (IMANComponentForm) rev
				.getChildren("IMAN_master_form_rev")[0]
				.getComponent();
		return CustomizeUtilities.getFormPropertyStringValue(master, "lbj_xh");

	}

	/**
	 * Lazily filled by the ternaries in getColValue and then shared by all instances.
	 */
	static Class mepRevisionClass;    
    
    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError, so the inline ternary
     * call sites need no try block.
     */
    static Class classForName(String className)
    {
        try{
            return Class.forName(className);
        }
        catch(ClassNotFoundException _ex)
        {
            throw new NoClassDefFoundError(_ex.getMessage());
        }
    }
}
