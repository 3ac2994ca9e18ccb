/*
 * Writes Excel automation script text for one sheet to fw, driving objXL and sheet1, and records
 * how many pages the sheet used. First it writes a loop that copies the layout block once for each
 * extra page. Then, for each page, it writes one addContent call per record, the header cells and
 * the page number. Last it writes the front-page cells and front-page number. All row positions
 * come from integer registry keys that begin with type.
 */
package com.dramevik.iman.report;

import com.velnerix.util.Registry;

import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * 铸件合金材料定额报表的一张工作表的脚本部分：复制页、填写数据行、页头和页码，写到当前的 sheet1 上。
 * 布局取自注册表中 type 开头的键，与其它报表的 addPageSetting 相同；数据行由 Sub addContent+type 写入，
 * 每条记录占两行。flag 为 1 时该表前面有一页首页（Cells-Setting1、PageNo1），页号从 pageOffset 之后接续。
 * i、k 已由调用者 Dim。
 */
public class AddDataReportScript
{
	/**
	 * Set at the end of the constructor to the data pages plus flag, so callers can move
	 * pageOffset on for the next sheet.
	 */
	private int pageCount;

	public AddDataReportScript(FileWriter fw, Registry reg, String type, List dataList, Map titleInfo,
		int width, int flag, int pageOffset) throws IOException, Exception
	{
		int rowCount = dataList.size();
		// Only the first width entries of each record are copied, so every record array must hold
		// at least width values.
		String[][] ss = new String[rowCount][width];
		for (int i = 0; i < rowCount; i++)
		{
			String[] row = (String[]) dataList.get(i);
			for (int j = 0; j < width; j++)
				ss[i][j] = row[j];
		}

		String startRow = reg.getString(type + ".StartRow", "Null"); //内容插件的开始行
		String contentRowCount = reg.getString(type + ".ContentRowCount", "NULL"); //预留内容插件的数目
		String pageRowCount = reg.getString(type + ".PageRowCount", "NULL");//一页预留总的内容插件的数目
		String startPageRow = reg.getString(type + ".StartPageRow", "NULL");//一页开始预留内容行
		// The flag is true when HEADON is False. Then only the content rows StartRow to
		// StartRow+ContentRowCount-1 are copied. Otherwise the whole page block from StartPageRow
		// is copied, with a page break at each copy.
		boolean headOnForNextPage = (reg.getString(type + ".HEADON", "NULL").equalsIgnoreCase("False"));

		int crc = Integer.parseInt(contentRowCount);
		int sr = Integer.parseInt(startRow);
		int pc = 1;
		int prc = Integer.parseInt(pageRowCount);
		// The page count is rounded up. For example, 25 records with ContentRowCount 10 give 3
		// pages, 20 records give 2, and no records give 0.
		if (rowCount % crc != 0)
			pc = (rowCount / crc) + 1;
		else
			pc = (rowCount / crc);

		StringBuffer sbuf = new StringBuffer();
		sbuf.append("If " + pc + "> 1 Then \n");
		sbuf.append(" For i = 1 to " + (pc - 1) + "\n");
		if (headOnForNextPage)
		{
			// Copy i lands at i*crc+sr. For example, with crc 10 and sr 5, copy 1 starts at row 15
			// and copy 2 at row 25.
			sbuf.append(" k = i*" + crc + " + " + sr + "\n");
			sbuf.append(" objXL.Rows(\"" + sr + ":" + (sr + crc - 1) + "\").Select \n");
			sbuf.append(" objXL.Selection.Copy \n");
			sbuf.append(" objXL.Rows(k & \":\" & k ).select \n");
			sbuf.append(" sheet1.Paste \n");
		}
		else
		{
			int spr = Integer.parseInt(startPageRow);
			sbuf.append(" k = i*" + prc + "+" + spr + "\n");
			sbuf.append(" objXL.Rows(\"" + spr + ":" + (spr + prc - 1) + "\").Select \n");
			sbuf.append(" objXL.Selection.Copy \n");
			sbuf.append(" objXL.Rows(k & \":\" & k ).select \n");
			sbuf.append(" sheet1.Paste \n");
			sbuf.append(" sheet1.Rows(k).PageBreak = 1 \n");
		}
		sbuf.append(" Next \n");
		sbuf.append("End If \n");
		fw.write(sbuf.toString());

		int colCount = Integer.parseInt(reg.getString(type + ".ColumnCount"));
		String[] cells = reg.getStringArray(type + ".Cells-Setting");
		for (int i = 0; i < pc; i++)
		{
			StringBuffer sbuf1 = new StringBuffer();
			// A page's first content row steps by PageRowCount. Each record uses two sheet rows,
			// so with prc 40 and sr 5, record 3 of page 1 is written at row 45+6=51.
			int row_p = i * prc + sr;
			int row_c = i * crc;
			for (int k = 0; k < crc && row_c + k < rowCount; k++)
			{
				sbuf1.append(" Call addContent" + type + "(" + (row_p + k * 2));
				for (int t = 0; t < colCount; t++)
					sbuf1.append("," + CastMatRationReport.addComma(ss[row_c + k][t]));
				sbuf1.append(")\n");
			}
			// 页头在第一页总是填写，其后各页只在整页复制时填写
			if ((i == 0 || !headOnForNextPage) && cells != null)
			{
				for (int z = 0; z < cells.length; z++)
				{
					int cellRow = Integer.parseInt(reg.getString(type + "." + cells[z] + ".ROW"));
					String cellCOL = reg.getString(type + "." + cells[z] + ".COL");
					// Header rows in the registry refer to the first page, so they are shifted by
					// the offset of page i, row_p - sr.
					sbuf1.append("objXL.Range(\"" + cellCOL + (cellRow + row_p - sr) + "\").Select \n");
					sbuf1.append("objXL.ActiveCell.FormulaR1C1="
						+ CastMatRationReport.addComma(titleInfo.get(cells[z]).toString()) + " \n");
				}
			}
			String pageNR = reg.getString(type + ".PageNo.ROW", "NULL");
			if (!pageNR.equals("NULL"))
			{
				int pageNoRow = Integer.parseInt(pageNR);
				String pageNoCol = reg.getString(type + ".PageNo.COL");
				sbuf1.append("objXL.Range(\"" + pageNoCol + (pageNoRow + row_p - sr) + "\").Select \n");
				// For example, with pageOffset 4 and flag 1, the first data page prints 6, because
				// page 5 is the front page.
				sbuf1.append("objXL.ActiveCell.FormulaR1C1=\"第 " + (pageOffset + flag + i + 1) + " 页\" \n");
			}
			fw.write(sbuf1.toString());
		}

		StringBuffer sbuf2 = new StringBuffer();
		// Front-page cells use their registry rows as they are, with no page shift, and are
		// written once after all data pages.
		String[] cells1 = reg.getStringArray(type + ".Cells-Setting1");
		if (cells1 != null)
		{
			for (int z = 0; z < cells1.length; z++)
			{
				int cellRow = Integer.parseInt(reg.getString(type + "." + cells1[z] + ".ROW"));
				String cellCOL = reg.getString(type + "." + cells1[z] + ".COL");
				sbuf2.append("objXL.Range(\"" + cellCOL + cellRow + "\").Select \n");
				sbuf2.append("objXL.ActiveCell.FormulaR1C1="
					+ CastMatRationReport.addComma(titleInfo.get(cells1[z]).toString()) + " \n");
			}
		}
		String pageNo1 = reg.getString(type + ".PageNo1.ROW", "NULL");
		// The front-page number is written only when flag is 1, and it takes the page straight
		// after pageOffset.
		if (flag == 1 && !pageNo1.equals("NULL"))
		{
			int pageNoRow = Integer.parseInt(pageNo1);
			String pageNoCol = reg.getString(type + ".PageNo1.COL");
			sbuf2.append("objXL.Range(\"" + pageNoCol + pageNoRow + "\").Select \n");
			sbuf2.append("objXL.ActiveCell.FormulaR1C1=\"第 " + (pageOffset + 1) + " 页\" \n");
		}
		fw.write(sbuf2.toString());

		pageCount = pc + flag;
	}

	/** 本表的页数，含首页。 */
	public int pageCount()
	{
		return pageCount;
	}
}
