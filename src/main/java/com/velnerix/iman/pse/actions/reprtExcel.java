/*
 * Builds a two-sheet Excel workbook with Apache POI HSSF and writes it to a fixed path. The first
 * sheet is a single bordered cover form and the second stacks ten identical bordered body pages.
 * run() sets up the workbook and page layout, then calls cover1 once for the first sheet and
 * contens once per page number for the second, and finally writes the file. Both builders follow
 * the same order: set column widths, create every cell of the grid with a border style picked by
 * position, then merge regions and write labels into the top-left cell of each region. All layout
 * comes from parallel int and String tables that must stay the same length as each other.
 */
package com.velnerix.iman.pse.actions;

import com.velnerix.aif.common.actions.AbstractAIFAction;
import com.velnerix.iman.kernel.IMANSession;
import com.velnerix.iman.pse.PSEApplication;
import com.velnerix.util.MessageBox;

import java.io.FileOutputStream;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFPrintSetup;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.hssf.util.Region;

/**
 * Menu action. All table layouts live in the four dimension fields below and in local arrays
 * inside cover1 and contens, so no sheet content depends on the session.
 */
public class reprtExcel extends AbstractAIFAction {

	private PSEApplication pseApplication;

	private IMANSession session;

	/**
	 * Cover column widths in half-character units: cover1 multiplies each by 128 (POI widths are
	 * 1/256 of a character), so 20 becomes 2560, which is 10 characters. The length, 36, also sets
	 * how many cells each cover row gets and which index is the right edge (35).
	 */
	private int[] cols_w={8,7,20,15,3,9,1,14,20,6,9,12,15,4,10,6,4,11,4,8,7,13,25,5,19,15,40,10,5,5,5,5,17,3,14,16};

	/**
	 * Cover row heights: cover1 multiplies each by 60 twips, so 8 becomes 480 twips (24 pt) and 5
	 * becomes 300 twips (15 pt). The 38 rows are split as follows: rows 0–1 are the header, rows
	 * 2–31 are items, and rows 32–37 are the change and signature block.
	 */
	private int[] rows_h={8,7,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,5,5,5,5,5,5};

	/**
	 * Body page column widths, in the same half-character units as cols_w. There are 33 columns,
	 * so index 32 is the thick right edge of each page.
	 */
	private int[] cols_cont_w={8,7,20,15,3,9,1,14,20,6,9,12,15,4,10,6,4,11,4,8,7,8,20,11,4,12,22,38,2,50,3,13,14};

	/**
	 * Body row heights, multiplied by 60 and truncated to int, so 8.5 becomes 510 twips (25.5 pt).
	 * The length, 37, is also the row stride between consecutive pages on the body sheet.
	 */
	private double[] rows_cont_h={8.5,8.5,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,5,5,5};

	public reprtExcel(PSEApplication pseApplication, String s) {

		super(pseApplication, s);
		this.pseApplication = pseApplication;
		// The cast requires the application's session to be an IMANSession; otherwise construction
		// fails with ClassCastException.
		session = (IMANSession) pseApplication.getSession();


	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.velnerix.aif.common.actions.AbstractAIFAction#run()
	 */
	public void run() {

		// The whole workbook is built in memory, and nothing touches the disk until the write at
		// the end of run.
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet=wb.createSheet();
		// HSSF margins are in inches: the left margin is 1 inch and the other sides 0.082 inch.
		sheet.setMargin(HSSFSheet.LeftMargin,1.0);
		sheet.setMargin(HSSFSheet.RightMargin,0.082);
		sheet.setMargin(HSSFSheet.TopMargin,0.082);
		sheet.setMargin(HSSFSheet.BottomMargin,0.082);
		HSSFPrintSetup printSheet=sheet.getPrintSetup();
		printSheet.setFooterMargin(0.082);
		printSheet.setHeaderMargin(0.082);
		// A3 paper
		printSheet.setPaperSize((short) 8);
		printSheet.setLandscape(true);
		// Each sheet carries its own margins and print setup, so the cover's settings are repeated
		// here for the body sheet.
		HSSFSheet sheet_cont=wb.createSheet();
		sheet_cont.setMargin(HSSFSheet.LeftMargin,1.0);
		sheet_cont.setMargin(HSSFSheet.RightMargin,0.082);
		sheet_cont.setMargin(HSSFSheet.TopMargin,0.082);
		sheet_cont.setMargin(HSSFSheet.BottomMargin,0.082);
		HSSFPrintSetup printSheet_cont=sheet_cont.getPrintSetup();
		printSheet_cont.setFooterMargin(0.082);
		printSheet_cont.setHeaderMargin(0.082);
		printSheet_cont.setPaperSize((short) 8);
		printSheet_cont.setLandscape(true);
		// Indexes 0 and 1 follow the createSheet order, so the cover is sheet 0 and the body is
		// sheet 1. UTF-16 encoding is needed because the names are Chinese.
		wb.setSheetName(0 ,"明细表首页", HSSFWorkbook.ENCODING_UTF_16);
		wb.setSheetName(1 ,"明细表正文", HSSFWorkbook.ENCODING_UTF_16);
		HSSFCellStyle cs=wb.createCellStyle();
		cs.setBorderBottom(HSSFCellStyle.BORDER_THIN);
		cs.setBottomBorderColor(HSSFColor.BLACK.index);
		cs.setBorderLeft(HSSFCellStyle.BORDER_THIN);
		cs.setLeftBorderColor(HSSFColor.BLACK.index);
		cs.setBorderRight(HSSFCellStyle.BORDER_THIN);
		cs.setRightBorderColor(HSSFColor.BLACK.index);
		cs.setBorderTop(HSSFCellStyle.BORDER_THIN);
		cs.setTopBorderColor(HSSFColor.BLACK.index);
		cs.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		HSSFFont f=wb.createFont();
		f.setFontHeightInPoints((short) 10);
		f.setFontName("宋体");
		cs.setFont(f);
		cs.setWrapText(true);
		cs.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		HSSFCellStyle cs_cont=wb.createCellStyle();
		cs_cont.setBorderBottom(HSSFCellStyle.BORDER_THIN);
		cs_cont.setBottomBorderColor(HSSFColor.BLACK.index);
		cs_cont.setBorderLeft(HSSFCellStyle.BORDER_THIN);
		cs_cont.setLeftBorderColor(HSSFColor.BLACK.index);
		cs_cont.setBorderRight(HSSFCellStyle.BORDER_THIN);
		cs_cont.setRightBorderColor(HSSFColor.BLACK.index);
		cs_cont.setBorderTop(HSSFCellStyle.BORDER_THIN);
		cs_cont.setTopBorderColor(HSSFColor.BLACK.index);
		cs_cont.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		HSSFFont f2=wb.createFont();
		f2.setFontHeightInPoints((short)12 );
		f2.setFontName("宋体");
		cs_cont.setFont(f2);
		cs_cont.setWrapText(true);
		cs_cont.setAlignment(HSSFCellStyle.ALIGN_CENTER);
 // The cover goes on sheet 0 once. Then the body pages are built for count 1 through 10; each call
 // starts 37 rows further down, so the ten pages fill rows 0–369.
 cover1(wb,sheet);
 for (int i=1;i<11;i++)
 {
	contens(wb,sheet_cont,i);
 }
		try {
			// On Windows the path is unchanged. On a system whose separator is '/', it becomes
			// "c:/temp/mingxi.xls", which is resolved relative to the working directory.
			FileOutputStream fileOut = new FileOutputStream("c:\\temp\\mingxi.xls".replace('\\', java.io.File.separatorChar));
			try {
				// If write throws, the finally still closes the stream, and the exception then
				// propagates to the outer catch.
				wb.write(fileOut);
			} finally {
				fileOut.close();
			}

		} catch ( Exception ex) {
			// Any failure, including being unable to open the file, is printed to the console and
			// shown in a dialog. The workbook is then discarded without a retry.
			ex.printStackTrace();
			System.out.println("exception");
			MessageBox.post(ex);
		}



	}

	/**
	 * Fills the cover sheet as one 38-by-36 form: thick outer frame, two header rows, 30 numbered
	 * item rows, then a change block on the left and a title/signature block on the right. It must
	 * run on a sheet with no rows yet, because it creates rows 0–37 itself.
	 */
	public void cover1(HSSFWorkbook wb,HSSFSheet sheet)
	{
		int x=0;
		int y=0;
		// Parallel header tables. Entry i merges rows merged_row1[i]–merged_row2[i] and columns
		// merged_col1[i]–merged_col2[i], then writes merged_data[i] into the region's top-left
		// cell. For example, entry 6 spans row 0, columns 10–14, and its two sub-headings sit in
		// row 1 at columns 10–13 (entry 4) and column 14 (entry 5).
		int[] merged_row1= {0,0,0,0,1,1,0,0,1,1,0,1,1,1,0,0,0};
		int[] merged_row2= {1,1,1,1,1,1,0,1,1,1,0,1,1,1,0,1,1};
		String[] merged_data={"序号","代  号","特性标记","名    称","代  号","数量","所 属 装 配 图","单套数量","单件","总量","质量(克)","牌  号","性能技术条件","品种技术条件","材    料","代 用 材 料","备  注"};
		int[] merged_col1={0,1,5,7,10,14,10,15,17,19,17,21,23,26,21,27,34};
		int[] merged_col2={0,4,6,9,13,14,14,16,18,20,20,22,25,26,26,33,35};
		// The 14 column groups used to merge each item row. They are the same splits as the lowest
		// header level, so every item cell lines up under its heading: 0, 1–4, 5–6, 7–9, 10–13,
		// 14, 15–16, 17–18, 19–20, 21–22, 23–25, 26, 27–33 and 34–35.
		int[] merged_col3={0,1,5,7,10,14,15,17,19,21,23,26,27,34};
		int[] merged_col4={0,4,6,9,13,14,16,18,20,22,25,26,33,35};
		// Fifteen column groups covering columns 0–24 of each change/signature row. change_data
		// holds one label per group; the last three labels are empty strings.
		int[] change_col1={0,2,3,4,6,8,9,11,12,13,16,18,20,22,24};
		int[] change_col2={1,2,3,5,7,8,10,11,12,15,17,19,21,23,24};
		String[] change_data={"更改标记","更改单号", "签 名","日期","更改标记","更改单号", "签 名","日期","更改标记","更改单号", "签 名","日期","","",""};
		String[] sign_data={"设计","校对","审核","标审","审定",""};
		// Title-block regions. Rows are relative to 31, so relative row 1 is sheet row 32. For
		// example, entry 2 merges rows 35–37 across columns 25–27.
		int[] merged_sign_row1={1,1,4,1,1,4,4,4,4,5,5,5,5,5,5,5};
		int[] merged_sign_row2={3,3,6,3,3,4,4,4,4,6,6,6,6,6,6,6};
		int[] merged_sign_col1={25,26,25,28,32,28,32,33,35,28,29,30,31,32,33,35};
		int[] merged_sign_col2={25,27,27,31,35,31,32,34,35,28,29,30,31,32,34,35};
		String[] footer_data={"产品\n名称"," ","产 品 明 细 表","明细表\n代号"," ","标  记","共   页","第  页","第  版"," "," "," "," "," "," "," "," "};
		for (int i=0;i<cols_w.length;i++)
		{
			// Column index i gets width cols_w[i]*128. The largest value, 40, gives 5120, which is
			// well inside the short range.
			sheet.setColumnWidth((short)i,(short) (cols_w[i]*128));
		}
		// Nine border styles share one 11 pt font. Each name tells which edge is thick; cs_buttom
		// is the one with the thick top, as the existing comment says. All of them wrap text, so
		// the "\n" in footer labels shows as two lines.
		HSSFCellStyle cs=wb.createCellStyle();
		cs.setBorderBottom(HSSFCellStyle.BORDER_THIN);
		cs.setBorderLeft(HSSFCellStyle.BORDER_THIN);
		cs.setBorderRight(HSSFCellStyle.BORDER_THIN);
		cs.setBorderTop(HSSFCellStyle.BORDER_THIN);
		cs.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		HSSFFont f=wb.createFont();
		f.setFontHeightInPoints((short) 11);
		f.setFontName("宋体");
		cs.setFont(f);
		cs.setWrapText(true);
		cs.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		HSSFCellStyle cs_left=wb.createCellStyle();
		cs_left.setBorderBottom(HSSFCellStyle.BORDER_THIN);
		cs_left.setBorderLeft(HSSFCellStyle.BORDER_THICK);
		cs_left.setBorderRight(HSSFCellStyle.BORDER_THIN);
		cs_left.setBorderTop(HSSFCellStyle.BORDER_THIN);
		cs_left.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		cs_left.setFont(f);
		cs_left.setWrapText(true);
		cs_left.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		HSSFCellStyle cs_right=wb.createCellStyle();
		cs_right.setBorderBottom(HSSFCellStyle.BORDER_THIN);
		cs_right.setBorderLeft(HSSFCellStyle.BORDER_THIN);
		cs_right.setBorderRight(HSSFCellStyle.BORDER_THICK);
		cs_right.setBorderTop(HSSFCellStyle.BORDER_THIN);
		cs_right.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		cs_right.setFont(f);
		cs_right.setWrapText(true);
		cs_right.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		// thick top border
		HSSFCellStyle cs_buttom=wb.createCellStyle();
		cs_buttom.setBorderBottom(HSSFCellStyle.BORDER_THIN);
		cs_buttom.setBorderLeft(HSSFCellStyle.BORDER_THIN);
		cs_buttom.setBorderRight(HSSFCellStyle.BORDER_THIN);
		cs_buttom.setBorderTop(HSSFCellStyle.BORDER_THICK);
		cs_buttom.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		cs_buttom.setFont(f);
		cs_buttom.setWrapText(true);
		cs_buttom.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		HSSFCellStyle cs_bottom_center=wb.createCellStyle();
		cs_bottom_center.setBorderBottom(HSSFCellStyle.BORDER_THICK);
		cs_bottom_center.setBorderLeft(HSSFCellStyle.BORDER_THIN);
		cs_bottom_center.setBorderRight(HSSFCellStyle.BORDER_THIN);
		cs_bottom_center.setBorderTop(HSSFCellStyle.BORDER_THIN);
		cs_bottom_center.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		cs_bottom_center.setFont(f);
		cs_bottom_center.setWrapText(true);
		cs_bottom_center.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		HSSFCellStyle cs_top_left=wb.createCellStyle();
		cs_top_left.setBorderBottom(HSSFCellStyle.BORDER_THIN);
		cs_top_left.setBorderLeft(HSSFCellStyle.BORDER_THICK);
		cs_top_left.setBorderRight(HSSFCellStyle.BORDER_THIN);
		cs_top_left.setBorderTop(HSSFCellStyle.BORDER_THICK);
		cs_top_left.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		cs_top_left.setFont(f);
		cs_top_left.setWrapText(true);
		cs_top_left.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		HSSFCellStyle cs_top_right=wb.createCellStyle();
		cs_top_right.setBorderBottom(HSSFCellStyle.BORDER_THIN);
		cs_top_right.setBorderLeft(HSSFCellStyle.BORDER_THIN);
		cs_top_right.setBorderRight(HSSFCellStyle.BORDER_THICK);
		cs_top_right.setBorderTop(HSSFCellStyle.BORDER_THICK);
		cs_top_right.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		cs_top_right.setFont(f);
		cs_top_right.setWrapText(true);
		cs_top_right.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		HSSFCellStyle cs_bottom_left=wb.createCellStyle();
		cs_bottom_left.setBorderBottom(HSSFCellStyle.BORDER_THICK);
		cs_bottom_left.setBorderLeft(HSSFCellStyle.BORDER_THICK);
		cs_bottom_left.setBorderRight(HSSFCellStyle.BORDER_THIN);
		cs_bottom_left.setBorderTop(HSSFCellStyle.BORDER_THIN);
		cs_bottom_left.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		cs_bottom_left.setFont(f);
		cs_bottom_left.setWrapText(true);
		cs_bottom_left.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		HSSFCellStyle cs_bottom_right=wb.createCellStyle();
		cs_bottom_right.setBorderBottom(HSSFCellStyle.BORDER_THICK);
		cs_bottom_right.setBorderLeft(HSSFCellStyle.BORDER_THIN);
		cs_bottom_right.setBorderRight(HSSFCellStyle.BORDER_THICK);
		cs_bottom_right.setBorderTop(HSSFCellStyle.BORDER_THIN);
		cs_bottom_right.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		cs_bottom_right.setFont(f);
		cs_bottom_right.setWrapText(true);
		cs_bottom_right.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		for (int i=0;i<rows_h.length;i++)
		{
			HSSFRow row=null;
			HSSFCell cell=null;
			// Every cell of the grid is created here with an empty string before any merge. The
			// later getRow(...).getCell(...) calls rely on this and would throw
			// NullPointerException on a row or cell that was never created.
			row=sheet.createRow((short)i);
			row.setHeight((short)(rows_h[i]*60));
			for(int j=0;j<cols_w.length;j++)
			{
				cell=row.createCell((short)j);
				// UTF-16 encoding is set on every cell so that the Chinese labels written later
				// are stored intact.
				cell.setEncoding(HSSFCell.ENCODING_UTF_16);
				cell.setCellValue("");
				// The style is picked by position. Row 0 gets a thick top, row 37 and row 31 get a
				// thick bottom, column 0 gets a thick left, and selected columns get a thick
				// right. Corner cells combine two of these.
				if (i==0)
				{
				  if (j==0)
				  {
					cell.setCellStyle(cs_top_left);
				  }
				  else
				  {
					if (j==cols_w.length-1)
					{
						cell.setCellStyle(cs_top_right);
					}
					else
					{
						cell.setCellStyle(cs_buttom);
					}
				  }
				}
				else
				{
					if (i==rows_h.length-1)
					{
						if (j==0)
						{
							cell.setCellStyle(cs_bottom_left);
						}
						else
						{
							// The thick-right columns work out to 35, 27, 24, 23, 21, 19, 11 and
							// 5, because cols_w has length 36. Changing the number of columns
							// moves all of them.
							if ((j==cols_w.length-1)||(j==cols_w.length-9)||(j==cols_w.length-12) ||(j==cols_w.length-13)||(j==cols_w.length-15)||(j==cols_w.length-17)||(j==cols_w.length-25)||(j==cols_w.length-31) )
							{
								cell.setCellStyle(cs_bottom_right);
							}
							else
							{
								cell.setCellStyle(cs_bottom_center);
							}
						}
					}
					else
					{
						// last row of the item table, above the change/sign block
						if (i==rows_h.length-7)
						{
							if (j==0)
							{
								cell.setCellStyle(cs_bottom_left);
							}
							else
							{
								// On the row that closes the item table, only the outer right
								// column gets the thick right edge, so the inner thick lines stop
								// above the change block.
								if (j==cols_w.length-1)
								{
									cell.setCellStyle(cs_bottom_right);
								}
								else
								{
									cell.setCellStyle(cs_bottom_center);
								}
							}
						}
						else
						{
							if (j==0)
							{
								cell.setCellStyle(cs_left);
							}
							else
							{
								if ((j==cols_w.length-1)||(j==cols_w.length-9)||(j==cols_w.length-12) ||(j==cols_w.length-13)||(j==cols_w.length-15)||(j==cols_w.length-17)||(j==cols_w.length-25)||(j==cols_w.length-31))
								{
									cell.setCellStyle(cs_right);
								}
								else
								{
									cell.setCellStyle(cs);
								}
							}
						}
					}
				}
			}
		}
		// Header merges run after the grid exists, because each label is written into a cell the
		// grid loop created.
		for(int i=0;i<merged_row1.length;i++)
		{
			sheet.addMergedRegion(new Region((short)merged_row1[i],(short)merged_col1[i],(short)merged_row2[i], (short)merged_col2[i]));
			sheet.getRow((short)merged_row1[i]).getCell((short)merged_col1[i]).setCellValue(merged_data[i]);
		}
		// Item rows are sheet rows 2–31. Each gets the 14 merges, and column 0 gets the number
		// i+1, stored as a numeric cell (1–30).
		for (int i=0;i<30;i++)
		{
			for (int j=0;j<merged_col3.length;j++)
			{
				sheet.addMergedRegion(new Region((short)(2+i),(short)merged_col3[j],(short)(2+i),(short)merged_col4[j]));
			}
			sheet.getRow((short)(2+i)).getCell((short)0).setCellValue(i+1);

		}
		// The change block covers rows 32–37 with the same 15 merges on every row. Labels are
		// written only on the last row (i == 5, sheet row 37).
		for (int i=0;i<6;i++)
		{
			for (int j=0;j<change_col1.length;j++)
			{
				sheet.addMergedRegion(new Region((short)(32+i),(short)change_col1[j],(short)(32+i),(short)change_col2[j]));
				if (i==5)
				{
					sheet.getRow((short)(32+i)).getCell((short)(change_col1[j])).setCellValue(change_data[j]);
				}
			}
		}
		for (int i=0;i<6;i++)
		{
			// Writes the six sign_data labels into column 20 of rows 32–37. Column 20 is the first
			// cell of the merged group 20–21, so each label fills that region; the sixth label is
			// empty.
			sheet.getRow((short)(32+i)).getCell((short)20).setCellValue(sign_data[i]);
		}
		// Runs over the 16 region entries, so only footer_data[0..15] are written.
		for (int i=0;i<merged_sign_row1.length;i++)
		{
			sheet.addMergedRegion(new Region((short)(31+merged_sign_row1[i]),(short)merged_sign_col1[i],(short)(31+merged_sign_row2[i]), (short)merged_sign_col2[i]));
			HSSFRow r;
			HSSFCell c;
			r=sheet.getRow((short)(31+merged_sign_row1[i]));
			// Creates the row or cell only if it is missing, giving a new cell the cs style. Rows
			// 32–37 and columns 0–35 already exist from the grid loop.
			if (r==null)
			{
				r=sheet.createRow((short)(31+merged_sign_row1[i]));
			}
			c=r.getCell((short)merged_sign_col1[i]);
			if (c==null)
			{
				c=r.createCell((short)merged_sign_col1[i]);
				c.setEncoding(HSSFCell.ENCODING_UTF_16);
				c.setCellStyle(cs);
			}
			c.setCellValue(footer_data[i]);
		}


	}
	/**
	 * Draws one body page on the given sheet. count is a page number starting at 1; every row
	 * index is shifted by (count-1)*37, so pages stack without gaps. count 0 or below would give
	 * negative row indexes. Each call creates nine more cell styles and one more font in the
	 * workbook, so ten pages add ninety styles.
	 */
	public void contens(HSSFWorkbook wb,HSSFSheet sheet,int count) {
		System.out.println("conetens");
		int x=0;
		int y=0;
		int[] merged_row1= {0,0,0,0,1,1,0,0,1,1,0,1,1,1,0,0,0};
		int[] merged_row2= {1,1,1,1,1,1,0,1,1,1,0,1,1,1,0,1,1};
		String[] merged_data={"序号","代  号","特性标记","名    称","代  号","数量","所 属 装 配 图","单套数量","单件","总量","质量(克)","牌  号","性能技术条件","品种技术条件","材    料","代 用 材 料","备  注"};
		// The header labels are the same as on the cover, but the column spans fit the narrower
		// 33-column body. For example, the last label spans columns 30–32 instead of 34–35.
		int[] merged_col1={0,1,5,7,10,14,10,15,17,19,17,21,24,27,21,29,30};
		int[] merged_col2={0,4,6,9,13,14,14,16,18,20,20,23,26,28,28,29,32};
		int[] merged_col3={0,1,5,7,10,14,15,17,19,21,24,27,29,30};
		int[] merged_col4={0,4,6,9,13,14,16,18,20,23,26,28,29,32};
		// Sixteen change groups over columns 0–25. All sixteen labels are filled, as four repeats
		// of the same four headings.
		int[] change_col1={0,2,3,4,6,8,9,11,12,13,16,18,20,22,23,25};
		int[] change_col2={1,2,3,5,7,8,10,11,12,15,17,19,21,22,24,25};
		String[] change_data={"更改标记","更改单号", "签 名","日期","更改标记","更改单号", "签 名","日期","更改标记","更改单号", "签 名","日期","更改标记","更改单号", "签 名","日期"};
		// Title-block regions relative to row 33 of the page, so the first entry merges page rows
		// 34–36 across columns 26–27.
		int[] merged_sign_row1={1,1,2,1,3,3};
		int[] merged_sign_row2={3,1,3,2,3,3};
		int[] merged_sign_col1={26,28,28,31,31,32};
		int[] merged_sign_col2={27,30,30,32,31,32};
		String[] footer_data={"产 品 明 细 表","明 细 表 代 号"," ","第  版","共  页","第  页"};
		// Widths are per column, not per row, so repeating this on every call leaves the same
		// widths in place.
		for (int i=0;i<cols_cont_w.length;i++)
		{
			sheet.setColumnWidth((short)i,(short) (cols_cont_w[i]*128));
		}
		HSSFCellStyle cs=wb.createCellStyle();
		cs.setBorderBottom(HSSFCellStyle.BORDER_THIN);
		cs.setBorderLeft(HSSFCellStyle.BORDER_THIN);
		cs.setBorderRight(HSSFCellStyle.BORDER_THIN);
		cs.setBorderTop(HSSFCellStyle.BORDER_THIN);
		cs.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		HSSFFont f=wb.createFont();
		f.setFontHeightInPoints((short) 11);
		f.setFontName("宋体");
		cs.setFont(f);
		cs.setWrapText(true);
		cs.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		HSSFCellStyle cs_left=wb.createCellStyle();
		cs_left.setBorderBottom(HSSFCellStyle.BORDER_THIN);
		cs_left.setBorderLeft(HSSFCellStyle.BORDER_THICK);
		cs_left.setBorderRight(HSSFCellStyle.BORDER_THIN);
		cs_left.setBorderTop(HSSFCellStyle.BORDER_THIN);
		cs_left.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		cs_left.setFont(f);
		cs_left.setWrapText(true);
		cs_left.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		HSSFCellStyle cs_right=wb.createCellStyle();
		cs_right.setBorderBottom(HSSFCellStyle.BORDER_THIN);
		cs_right.setBorderLeft(HSSFCellStyle.BORDER_THIN);
		cs_right.setBorderRight(HSSFCellStyle.BORDER_THICK);
		cs_right.setBorderTop(HSSFCellStyle.BORDER_THIN);
		cs_right.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		cs_right.setFont(f);
		cs_right.setWrapText(true);
		cs_right.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		// thick top border
		HSSFCellStyle cs_buttom=wb.createCellStyle();
		cs_buttom.setBorderBottom(HSSFCellStyle.BORDER_THIN);
		cs_buttom.setBorderLeft(HSSFCellStyle.BORDER_THIN);
		cs_buttom.setBorderRight(HSSFCellStyle.BORDER_THIN);
		cs_buttom.setBorderTop(HSSFCellStyle.BORDER_THICK);
		cs_buttom.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		cs_buttom.setFont(f);
		cs_buttom.setWrapText(true);
		cs_buttom.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		HSSFCellStyle cs_bottom_center=wb.createCellStyle();
		cs_bottom_center.setBorderBottom(HSSFCellStyle.BORDER_THICK);
		cs_bottom_center.setBorderLeft(HSSFCellStyle.BORDER_THIN);
		cs_bottom_center.setBorderRight(HSSFCellStyle.BORDER_THIN);
		cs_bottom_center.setBorderTop(HSSFCellStyle.BORDER_THIN);
		cs_bottom_center.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		cs_bottom_center.setFont(f);
		cs_bottom_center.setWrapText(true);
		cs_bottom_center.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		HSSFCellStyle cs_top_left=wb.createCellStyle();
		cs_top_left.setBorderBottom(HSSFCellStyle.BORDER_THIN);
		cs_top_left.setBorderLeft(HSSFCellStyle.BORDER_THICK);
		cs_top_left.setBorderRight(HSSFCellStyle.BORDER_THIN);
		cs_top_left.setBorderTop(HSSFCellStyle.BORDER_THICK);
		cs_top_left.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		cs_top_left.setFont(f);
		cs_top_left.setWrapText(true);
		cs_top_left.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		HSSFCellStyle cs_top_right=wb.createCellStyle();
		cs_top_right.setBorderBottom(HSSFCellStyle.BORDER_THIN);
		cs_top_right.setBorderLeft(HSSFCellStyle.BORDER_THIN);
		cs_top_right.setBorderRight(HSSFCellStyle.BORDER_THICK);
		cs_top_right.setBorderTop(HSSFCellStyle.BORDER_THICK);
		cs_top_right.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		cs_top_right.setFont(f);
		cs_top_right.setWrapText(true);
		cs_top_right.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		HSSFCellStyle cs_bottom_left=wb.createCellStyle();
		cs_bottom_left.setBorderBottom(HSSFCellStyle.BORDER_THICK);
		cs_bottom_left.setBorderLeft(HSSFCellStyle.BORDER_THICK);
		cs_bottom_left.setBorderRight(HSSFCellStyle.BORDER_THIN);
		cs_bottom_left.setBorderTop(HSSFCellStyle.BORDER_THIN);
		cs_bottom_left.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		cs_bottom_left.setFont(f);
		cs_bottom_left.setWrapText(true);
		cs_bottom_left.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		HSSFCellStyle cs_bottom_right=wb.createCellStyle();
		cs_bottom_right.setBorderBottom(HSSFCellStyle.BORDER_THICK);
		cs_bottom_right.setBorderLeft(HSSFCellStyle.BORDER_THIN);
		cs_bottom_right.setBorderRight(HSSFCellStyle.BORDER_THICK);
		cs_bottom_right.setBorderTop(HSSFCellStyle.BORDER_THIN);
		cs_bottom_right.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		cs_bottom_right.setFont(f);
		cs_bottom_right.setWrapText(true);
		cs_bottom_right.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		// each page occupies rows_cont_h.length rows, page number count starts at 1
		for (int i=0;i<rows_cont_h.length;i++)
		{
			HSSFRow row=null;
			HSSFCell cell=null;
			// Page offset example: for count 3 the offset is 2*37 = 74, so this page uses sheet
			// rows 74–110. The short cast holds row indexes up to 32767, which is enough for count
			// up to 885.
			row=sheet.createRow((short)(i+(count-1)*rows_cont_h.length));
			row.setHeight((short)(int)(rows_cont_h[i]*60));
			for(int j=0;j<cols_cont_w.length;j++)
			{
				cell=row.createCell((short)j);
				cell.setEncoding(HSSFCell.ENCODING_UTF_16);
				cell.setCellValue("");
				if (i==0)
				{
				  if (j==0)
				  {
					cell.setCellStyle(cs_top_left);
				  }
				  else
				  {
					if (j==cols_cont_w.length-1)
					{
						cell.setCellStyle(cs_top_right);
					}
					else
					{
						cell.setCellStyle(cs_buttom);
					}
				  }
				}
				else
				{
					if (i==rows_cont_h.length-1)
					{
						if (j==0)
						{
							cell.setCellStyle(cs_bottom_left);
						}
						else
						{
							// With 33 columns, the thick-right columns work out to 32, 31, 30, 27,
							// 25, 19, 11 and 5.
							if ((j==cols_cont_w.length-1)||(j==cols_cont_w.length-2)||(j==cols_cont_w.length-3) ||(j==cols_cont_w.length-6)||(j==cols_cont_w.length-8)||(j==cols_cont_w.length-14)||(j==cols_cont_w.length-22)||(j==cols_cont_w.length-28))
							{
								cell.setCellStyle(cs_bottom_right);
							}
							else
							{
								cell.setCellStyle(cs_bottom_center);
							}
						}
					}
					else
					{
						// last row of the item table, above the change/sign block
						if (i==rows_cont_h.length-4)
						{
							if (j==0)
							{
								cell.setCellStyle(cs_bottom_left);
							}
							else
							{
								if (j==cols_cont_w.length-1)
								{
									cell.setCellStyle(cs_bottom_right);
								}
								else
								{
									cell.setCellStyle(cs_bottom_center);
								}
							}
						}
						else
						{
							if (j==0)
							{
								cell.setCellStyle(cs_left);
							}
							else
							{
								if ((j==cols_cont_w.length-1)||(j==cols_cont_w.length-2)||(j==cols_cont_w.length-3) ||(j==cols_cont_w.length-6)||(j==cols_cont_w.length-8)||(j==cols_cont_w.length-14)||(j==cols_cont_w.length-22)||(j==cols_cont_w.length-28))
								{
									cell.setCellStyle(cs_right);
								}
								else
								{
									cell.setCellStyle(cs);
								}
							}
						}
					}
				}
			}
		}
		for(int i=0;i<merged_row1.length;i++)
		{
			// Header regions use the same page offset as the grid rows, so each label lands in a
			// cell this call just created.
			sheet.addMergedRegion(new Region((short)(merged_row1[i]+(count-1)*rows_cont_h.length),(short)merged_col1[i],
					(short)(merged_row2[i]+(count-1)*rows_cont_h.length), (short)merged_col2[i]));
			sheet.getRow((short)(merged_row1[i]+(count-1)*rows_cont_h.length)).getCell((short)merged_col1[i]).setCellValue(merged_data[i]);
		}
		// There are 32 item rows per page (page rows 2–33), and the numbering restarts at 1 on
		// every page instead of continuing across pages.
		for (int i=0;i<32;i++)
		{
			for (int j=0;j<merged_col3.length;j++)
			{
				sheet.addMergedRegion(new Region((short)(2+i+(count-1)*rows_cont_h.length),(short)merged_col3[j],
						(short)(2+i+(count-1)*rows_cont_h.length),(short)merged_col4[j]));
			}
			sheet.getRow((short)(2+i+(count-1)*rows_cont_h.length)).getCell((short)0).setCellValue(i+1);

		}
		// The change block fills page rows 34–36 with the same 16 merges on each row. Labels go
		// only on page row 36 (i == 2).
		for (int i=0;i<3;i++)
		{
			for (int j=0;j<change_col1.length;j++)
			{
				sheet.addMergedRegion(new Region((short)(34+i+(count-1)*rows_cont_h.length),(short)change_col1[j],
						(short)(34+i+(count-1)*rows_cont_h.length),(short)change_col2[j]));
				if (i==2)
				{
					sheet.getRow((short)(34+i+(count-1)*rows_cont_h.length)).getCell((short)(change_col1[j])).setCellValue(change_data[j]);
				}
			}
		}
		for (int i=0;i<merged_sign_row1.length;i++)
		{
			sheet.addMergedRegion(new Region((short)(33+merged_sign_row1[i]+(count-1)*rows_cont_h.length),
					(short)merged_sign_col1[i],(short)(33+merged_sign_row2[i]+(count-1)*rows_cont_h.length), (short)merged_sign_col2[i]));
			// Each footer label goes into the top-left cell of its region. The grid loop already
			// created these rows and cells, so no null check is needed.
			sheet.getRow((short)(33+merged_sign_row1[i]+(count-1)*rows_cont_h.length)).getCell((short)merged_sign_col1[i]).setCellValue(footer_data[i]);
		}
	}

}
