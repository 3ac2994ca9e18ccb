/*
 * Exports the contents of one selected folder to an Excel workbook and stores the workbook back in
 * the session as an MSExcel dataset. run checks that the first target component is a folder, then
 * builds 16-column rows. Each item revision among the folder's children gets one row, plus one row
 * per attached object under its specification, manifestation and altrep relations. Datasets and
 * forms among the children get a row of their own. Rows are paged into sheets that start with the
 * same header, ensureSheetSlot grows the sheet array, and validate turns the folder name into the
 * temp file name before the dataset is created.
 */
package com.velnerix.iman.explorer;

import com.dramevik.iman.util.CellStyles;
import com.velnerix.aif.AIFDesktop;
import com.velnerix.aif.AbstractAIFApplication;
import com.velnerix.aif.AbstractAIFUIApplication;
import com.velnerix.aif.common.actions.AbstractAIFAction;
import com.velnerix.aif.kernel.AIFComponentContext;
import com.velnerix.aif.kernel.InterfaceAIFComponent;
import com.velnerix.iman.commands.paste.PasteCommand;
import com.velnerix.iman.common.AbstractIMANApplication;
import com.velnerix.iman.explorer.dialogs.WaitDialog;
import com.velnerix.iman.kernel.IMANComponent;
import com.velnerix.iman.kernel.IMANComponentDataset;
import com.velnerix.iman.kernel.IMANComponentDatasetType;
import com.velnerix.iman.kernel.IMANComponentFolder;
import com.velnerix.iman.kernel.IMANComponentForm;
import com.velnerix.iman.kernel.IMANComponentItem;
import com.velnerix.iman.kernel.IMANComponentItemRevision;
import com.velnerix.iman.kernel.IMANComponentItemType;
import com.velnerix.iman.kernel.IMANFormProperty;
import com.velnerix.iman.kernel.IMANSession;
import com.velnerix.util.MessageBox;
import com.velnerix.util.Registry;

import java.awt.Frame;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFPrintSetup;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * An AIF action whose work is all done in run on the thread that calls it. The constructors only
 * capture the session, the application and the registry, and run keeps nearly all of its working
 * state in local variables, so one run does not depend on values left by an earlier run.
 */
public class XkImportSJ6Action extends AbstractAIFAction {

	private IMANComponentDataset newDataset;

	private IMANComponentItemRevision top_rev = null;
	
	File partfile = null;

    /**
     * Cast from the application's session in both constructors. run uses it after the workbook is
     * written, to look up the MSExcel dataset type and the current user's newstuff folder.
     */
    private IMANSession session;

    /**
     * The same application object passed to the constructor, cast to the IMAN type. run asks it
     * for the selected target components, which decide the folder that is exported.
     */
    private AbstractIMANApplication app;
    private IMANFormProperty [] formProperties;        
    private IMANComponentForm form;
    private IMANComponentItem item;
    private IMANComponentItemRevision itemrev;
    private IMANComponentItemRevision [] itemrev0;
    private IMANComponentItemRevision    itemrev1;
    private IMANComponentItemRevision    itemrev2;
    private IMANComponentItemType        itemtype;
    private PrintWriter                  pw = null;
    /**
     * Registry bound to this class. run reads the "line_p_page" entry from it to decide how many
     * data rows go on one sheet.
     */
    private Registry                    reg;


    /**
     * Both constructors cast the application and its session to the IMAN types. Any other
     * application class therefore fails here with a ClassCastException, before run can be reached.
     */
    public XkImportSJ6Action(AbstractAIFApplication abstractaifapplication, Frame frame, String s)
    {
        super(abstractaifapplication, frame, s);

        session = (IMANSession)abstractaifapplication.getSession();       
        app = (AbstractIMANApplication)abstractaifapplication;
        reg = Registry.getRegistry(this);
    }

    /**
     * Same setup as the frame-taking constructor; only the superclass call differs, and the
     * registry is fetched last.
     */
    public XkImportSJ6Action (AbstractAIFUIApplication abstractaifapplication, String s)
    {
        super(abstractaifapplication, s);

        session = (IMANSession)abstractaifapplication.getSession();
        app = (AbstractIMANApplication)abstractaifapplication;

        reg = Registry.getRegistry(this);
    }


	/**
	 * Runs the whole export in one pass on the calling thread: selection checks, the file name,
	 * building every sheet, writing the file, creating and pasting the dataset, then cleanup. The
	 * desktop is locked only after the selection checks succeed, and each return path after the
	 * lock calls setIdleAndUnlock. A failure while the file or dataset is being made also removes
	 * the temp file.
	 */
	public void run()
	{
		String itemid = "";
		String revid = "";
		String itemname = "";
		String itemtypename = "";
		String description = "";
		String strusername = "";
		String adyposputcom = "";
		String ownerName = "";
		String birth = "";
		int adyposition = 0;
		int calper = 0;

		// componentList gathers each distinct child visited by the main loop, and both lists are
		// emptied before the loop and again on success or in the outer catch. No row content is
		// taken from them.
		Vector objectList = new Vector();
		Vector componentList = new Vector();

		String strElement = "";
		String strElementType = "";
		String strRevID = "";
		String strElementQty = "";
		String strElementUnit = "";
		String strElementDesc = "";
		String strdate="";
		String strdesc = "";
		
		String s_itemListFileName = "item_list.txt";
		String s_mapExportFileName = "map_exp.txt";
		String s_mapImportFileName = "map_imp.txt";
		String s_dataListBatName = "data_list.bat";
		String s_importRefBatName = "imp_ref.bat";
		String s_mapExportBatName = "map_exp.bat";
		String s_mapImportBatName = "map_imp.bat";
		String s_dataListBatName2 = "data_list.bat";

		Frame frame = null;

		InterfaceAIFComponent[] components = null;

		// Row cursor within the current sheet. The header is written at row i while i is still 0,
		// and each data row first increments i, so data sits in rows 1 to lineperpageMax of every
		// sheet.
		int i = 0;

		String strTempDir = "";

		String str_objectname = "";

		String str_fileNameNewWithPath = "";

		// One width per report column, in units of half a character: each entry is multiplied by
		// 128 and POI widths count 1/256 of a character. For example, 70 becomes 8960, or 35
		// characters. The loops index festr with cwidth.length, so this array must stay exactly as
		// long as festr.
		int[] cwidth = { 70, 16, 50, 30, 50, 30, 20, 30, 30, 30, 40, 40, 30, 60, 40, 30 };
		// Row height factor: 8 × 56 gives 448 twips, and at 20 twips to the point every header and
		// data row is 22.4 points tall.
		int[] cheight = { 8};

		String scheduo = "";
		String scheduo2 = "";
		//零部件/工装表单数据
		String strdwh="";//型号
		String strgg="";//图纸幅面
		String strlbjnum="";//图纸张数
		String strlbj="";//更改单号
		String strlbjgg="";//更改单幅面
		String strggsl="";//更改单数量

		// Reusable buffer for the 16 cell texts of the row being written. Every row path assigns
		// all 16 entries before the cells are created, so no value leaks from one row into the
		// next.
		String [] festr= {" "," "," "," "," "," "," "," "," "," "," "," "," "," "," "," "};

		final AIFDesktop desktop = session.getCurrentDestkop();

		String wendang = System.getProperty("java.io.tmpdir");
        File Soutput1 = new File(new StringBuilder().append(wendang).append(
                "\\testexcel.xls").toString());

		// 每页最多行数，至少3行
		int toplineperMax=Integer.parseInt(reg.getString("line_p_page"));
		// The line_p_page value is parsed before any try block. A value that is not a number makes
		// Integer.parseInt throw out of run before any dialog or lock.
		int lineperpageMax = 0;
		// Values below 3, including zero and negatives, are raised to 3. For example, 2 gives
		// three data rows per sheet and 25 gives twenty-five.
		if(toplineperMax<3)
			lineperpageMax=3;
		else 
			lineperpageMax=toplineperMax;

		Locale logLocal = null;
		logLocal = new Locale("en", "US");
		SimpleDateFormat spdf;
		// Output pattern for every date cell: year-month-day with numeric month. Both formats use
		// the en-US locale so parsing does not vary with the user's default locale.
		spdf = new SimpleDateFormat("yyyy-MM-dd", logLocal);
		
		// Input pattern for date_released. Only the first whitespace-separated token of the
		// property is parsed with this pattern and then reformatted with spdf. Since
		// SimpleDateFormat is lenient by default, out-of-range day or month numbers roll over
		// instead of failing.
		SimpleDateFormat spdf2 = new SimpleDateFormat("dd-MM-yyyy", logLocal);
		Date vData = null;
		int getingdate = 34;
		
		// Only components[0] is examined below; any further selected components are ignored.
		components = app.getTargetComponents();
		
		// An empty or missing selection shows the choose-a-folder message and returns before the
		// wait dialog or the desktop lock exist, so nothing needs undoing.
		if (components == null || components.length < 1)
		{
			MessageBox msgBox0 = new MessageBox("请选择一个文件夹！", "提示", 1);
			msgBox0.setModal(true);
			msgBox0.setVisible(true);
			
			return;
		}

		// A first selection that is not a folder gets the same message and return, again before
		// any lock is taken.
		if (components[0] instanceof IMANComponentFolder == false) {
			IMANComponent selectComp = (IMANComponent)components[0];
			MessageBox msgBox2 = new MessageBox("请选择一个文件夹！", "提示", 1);
			msgBox2.setModal(true);
			msgBox2.setVisible(true);			
			return;
		}

		// Reading the folder name is guarded separately. A failure is printed and posted, and run
		// returns before the wait dialog is shown.
		try 
		{
	    	// 0:获取文件夹的类型和名字
	    	components[0].getProperty("object_type");
			// The raw folder name is kept for the first sheet's name, the dataset name and the
			// final message. Only the file name uses the sanitised form.
			str_objectname = components[0].getProperty("object_name");

			// validate replaces every character that is not a digit, a letter or a dot, so the
			// name can be used as a file name in the temp directory.
			strElementDesc = validate(str_objectname);

			strTempDir = System.getProperty("java.io.tmpdir");

			// The path is joined with the file separator; for example, a folder named "A-1 v2"
			// gives A_1_v2.xls in the temp directory.
			str_fileNameNewWithPath = strTempDir + File.separator + strElementDesc
					+ ".xls";
		}
		catch (Exception e)
		{
			e.printStackTrace();
			MessageBox.post(e);
			return;
		}

		// Created before the try so that the inner and outer catch blocks can hide it. It is shown
		// inside the try, together with the desktop lock.
		WaitDialog progress = new WaitDialog(desktop, "正在生成报表", false);
		try
		{
			progress.setVisible(true);
			// From here on the desktop stays busy and locked until one of the exit paths below
			// calls setIdleAndUnlock.
			desktop.setBusyAndLock("正在生成报表，请稍侯......");

            // 1:获取当前文件夹，获取下级节点对象。
	    	AIFComponentContext[] fileContexts= components[0].getChildren();
	    	// The lists are cleared before the walk, so componentList only reflects the children
	    	// visited in this run.
	    	objectList.removeAllElements();
	    	componentList.removeAllElements();

	    	// 建立工作簿
	        HSSFWorkbook wb = new HSSFWorkbook();
	           
	        // There are eighty slots at first, one per sheet, and k indexes the current one. The
	        // array is enlarged when a report needs more sheets.
	        HSSFSheet[] s = new HSSFSheet[]{null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
	        		                        null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
	        		                        null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
	        		                        null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null};

            // Index of the sheet being filled. It starts at the first slot and grows by one at
            // each page break, and it also sets the number in the later sheet names.
            int k = 0;

            // 创建sheet
            s[k] = wb.createSheet();
            // Page setup for the first sheet: the first margin slot gets 1 and the other three get
            // 0.082, followed by header and footer margins, paper size, landscape, fit height and
            // vertical centring. Every page-break block repeats this setup, so a change here must
            // be copied into each of them.
            s[k].setMargin((short) 0, 1);
            s[k].setMargin((short) 1, 0.082);
            s[k].setMargin((short) 2, 0.082);
            s[k].setMargin((short) 3, 0.082);
            HSSFPrintSetup hps=s[k].getPrintSetup();
            hps.setFooterMargin(0.082);
            hps.setHeaderMargin(0.082);

            hps.setPaperSize((short) 8);// 设置打印尺寸

            hps.setLandscape(true);// 横向打印
            hps.setFitHeight((short) 1);

            s[k].setVerticallyCenter(true);

            // 设置页名
            wb.setSheetName(k, str_objectname, (short) 1);

            // create the font
            HSSFFont arial = wb.createFont();
            // Four fonts are built once per workbook and shared by all styles: 11-point 宋体 for
            // header and body cells, 9-point 宋体, a 20-point bold font, and an 11-point bold
            // underlined 宋体.
            arial.setFontHeightInPoints((short) 11);
            arial.setFontName("宋体");

            HSSFFont arialNo7 = wb.createFont();
            arialNo7.setFontHeightInPoints((short) 9);
            arialNo7.setFontName("宋体");

            HSSFFont arialBold20 = wb.createFont();
            arialBold20.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
            arialBold20.setFontHeightInPoints((short) 20);

            HSSFFont arialBold11 = wb.createFont();
            arialBold11.setUnderline((byte) 1);
            arialBold11.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
            arialBold11.setFontHeightInPoints((short) 11);
            arialBold11.setFontName("宋体");

            // Header styles A, B and C give the header row a medium top border. A also has a
            // medium left edge for the first column, C a medium right edge for the last column,
            // and B has thin sides for the columns between. All three wrap and centre the text.
            HSSFCellStyle cellStyleTitleA = wb.createCellStyle();
            cellStyleTitleA.setBorderBottom(HSSFCellStyle.BORDER_THIN);
            cellStyleTitleA.setBorderLeft(HSSFCellStyle.BORDER_MEDIUM);
            cellStyleTitleA.setBorderRight(HSSFCellStyle.BORDER_THIN);
            cellStyleTitleA.setBorderTop(HSSFCellStyle.BORDER_MEDIUM);
            cellStyleTitleA.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
            cellStyleTitleA.setFont(arial);// title font
            cellStyleTitleA.setWrapText(true);
            cellStyleTitleA.setAlignment(HSSFCellStyle.ALIGN_CENTER);

            HSSFCellStyle cellStyleTitleB = wb.createCellStyle();
            cellStyleTitleB.setBorderBottom(HSSFCellStyle.BORDER_THIN);
            cellStyleTitleB.setBorderLeft(HSSFCellStyle.BORDER_THIN);
            cellStyleTitleB.setBorderRight(HSSFCellStyle.BORDER_THIN);
            cellStyleTitleB.setBorderTop(HSSFCellStyle.BORDER_MEDIUM);
            cellStyleTitleB.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
            cellStyleTitleB.setFont(arial);// title font
            cellStyleTitleB.setWrapText(true);
            cellStyleTitleB.setAlignment(HSSFCellStyle.ALIGN_CENTER);

            HSSFCellStyle cellStyleTitleC = wb.createCellStyle();
            cellStyleTitleC.setBorderBottom(HSSFCellStyle.BORDER_THIN);
            cellStyleTitleC.setBorderLeft(HSSFCellStyle.BORDER_THIN);
            cellStyleTitleC.setBorderRight(HSSFCellStyle.BORDER_MEDIUM);
            cellStyleTitleC.setBorderTop(HSSFCellStyle.BORDER_MEDIUM);
            cellStyleTitleC.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
            cellStyleTitleC.setFont(arial);// title font
            cellStyleTitleC.setWrapText(true);
            cellStyleTitleC.setAlignment(HSSFCellStyle.ALIGN_CENTER);

            HSSFCellStyle cellStyleBodyA = wb.createCellStyle();
            cellStyleBodyA.setBorderBottom(HSSFCellStyle.BORDER_THIN);
            cellStyleBodyA.setBorderLeft(HSSFCellStyle.BORDER_MEDIUM);
            cellStyleBodyA.setBorderRight(HSSFCellStyle.BORDER_THIN);
            cellStyleBodyA.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
            cellStyleBodyA.setFont(arial);
            cellStyleBodyA.setWrapText(true);
            cellStyleBodyA.setAlignment(HSSFCellStyle.ALIGN_CENTER);

            HSSFCellStyle cellStyleBodyB = wb.createCellStyle();
            cellStyleBodyB.setBorderBottom(HSSFCellStyle.BORDER_THIN);
            cellStyleBodyB.setBorderRight(HSSFCellStyle.BORDER_THIN);
            cellStyleBodyB.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
            cellStyleBodyB.setFont(arial);
            cellStyleBodyB.setWrapText(true);
            cellStyleBodyB.setAlignment(HSSFCellStyle.ALIGN_CENTER);

            HSSFCellStyle cellStyleBodyC = wb.createCellStyle();
            cellStyleBodyC.setBorderBottom(HSSFCellStyle.BORDER_THIN);
            cellStyleBodyC.setBorderRight(HSSFCellStyle.BORDER_MEDIUM);
            cellStyleBodyC.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
            cellStyleBodyC.setFont(arial);
            cellStyleBodyC.setWrapText(true);
            cellStyleBodyC.setAlignment(HSSFCellStyle.ALIGN_CENTER);

            // Body styles D, E and F are the ones the row loops give to data cells. D is for the
            // first column, with a medium left edge and left alignment. E is for the inner columns
            // and F for the last column with a medium right edge; both have shrink-to-fit set
            // through CellStyles.
            HSSFCellStyle cellStyleBodyD = wb.createCellStyle();
            cellStyleBodyD.setBorderBottom(HSSFCellStyle.BORDER_THIN);
            cellStyleBodyD.setBorderLeft(HSSFCellStyle.BORDER_MEDIUM);
            cellStyleBodyD.setBorderRight(HSSFCellStyle.BORDER_THIN);
            cellStyleBodyD.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
            cellStyleBodyD.setFont(arial);
            cellStyleBodyD.setAlignment(HSSFCellStyle.ALIGN_LEFT);

            HSSFCellStyle cellStyleBodyE = wb.createCellStyle();
            cellStyleBodyE.setBorderBottom(HSSFCellStyle.BORDER_THIN);
            cellStyleBodyE.setBorderRight(HSSFCellStyle.BORDER_THIN);
            cellStyleBodyE.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
            cellStyleBodyE.setFont(arial);
            CellStyles.setShrinkToFit(cellStyleBodyE, true);
            cellStyleBodyE.setAlignment(HSSFCellStyle.ALIGN_LEFT);

            HSSFCellStyle cellStyleBodyF = wb.createCellStyle();
            cellStyleBodyF.setBorderBottom(HSSFCellStyle.BORDER_THIN);
            cellStyleBodyF.setBorderRight(HSSFCellStyle.BORDER_MEDIUM);
            cellStyleBodyF.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
            cellStyleBodyF.setFont(arial);
            CellStyles.setShrinkToFit(cellStyleBodyF, true);
            cellStyleBodyF.setAlignment(HSSFCellStyle.ALIGN_LEFT);

            HSSFCellStyle cellStyleBodyG = wb.createCellStyle();
            cellStyleBodyG.setBorderBottom(HSSFCellStyle.BORDER_THIN);
            cellStyleBodyG.setBorderLeft(HSSFCellStyle.BORDER_THIN);
            cellStyleBodyG.setBorderRight(HSSFCellStyle.BORDER_THIN);
            cellStyleBodyG.setBorderTop(HSSFCellStyle.BORDER_THIN);
            cellStyleBodyG.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
            cellStyleBodyG.setFont(arialBold11);
            CellStyles.setShrinkToFit(cellStyleBodyG, true);
            cellStyleBodyG.setAlignment(HSSFCellStyle.ALIGN_CENTER);

            HSSFCellStyle cellStyleBodyH = wb.createCellStyle();
            cellStyleBodyH.setBorderBottom(HSSFCellStyle.BORDER_MEDIUM);
            cellStyleBodyH.setBorderLeft(HSSFCellStyle.BORDER_THIN);
            cellStyleBodyH.setBorderRight(HSSFCellStyle.BORDER_THIN);
            cellStyleBodyH.setBorderTop(HSSFCellStyle.BORDER_THIN);
            cellStyleBodyH.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
            cellStyleBodyH.setFont(arialBold11);
            CellStyles.setShrinkToFit(cellStyleBodyH, true);
            cellStyleBodyH.setAlignment(HSSFCellStyle.ALIGN_CENTER);

            HSSFCellStyle cellStyleBodyI = wb.createCellStyle();
            cellStyleBodyI.setBorderBottom(HSSFCellStyle.BORDER_THIN);
            cellStyleBodyI.setBorderRight(HSSFCellStyle.BORDER_THIN);
            cellStyleBodyI.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
            cellStyleBodyI.setFont(arial);
            CellStyles.setShrinkToFit(cellStyleBodyI, true);
            cellStyleBodyI.setAlignment(HSSFCellStyle.ALIGN_CENTER);

            HSSFCellStyle cellStyleBodyJ = wb.createCellStyle();
            cellStyleBodyJ.setBorderBottom(HSSFCellStyle.BORDER_THIN);
            cellStyleBodyJ.setBorderLeft(HSSFCellStyle.BORDER_MEDIUM);
            cellStyleBodyJ.setBorderRight(HSSFCellStyle.BORDER_THIN);
            cellStyleBodyJ.setBorderTop(HSSFCellStyle.BORDER_MEDIUM);
            cellStyleBodyJ.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
            cellStyleBodyJ.setFont(arialNo7);
            cellStyleBodyJ.setAlignment(HSSFCellStyle.ALIGN_CENTER);

            HSSFCellStyle cellStyleBodyK = wb.createCellStyle();
            cellStyleBodyK.setBorderRight(HSSFCellStyle.BORDER_THIN);
            cellStyleBodyK.setBorderTop(HSSFCellStyle.BORDER_MEDIUM);
            cellStyleBodyK.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
            cellStyleBodyK.setFont(arialNo7);
            cellStyleBodyK.setAlignment(HSSFCellStyle.ALIGN_CENTER);

            HSSFCellStyle cellStyleBodyL = wb.createCellStyle();
            cellStyleBodyL.setBorderBottom(HSSFCellStyle.BORDER_THIN);
            cellStyleBodyL.setBorderLeft(HSSFCellStyle.BORDER_THIN);
            cellStyleBodyL.setBorderRight(HSSFCellStyle.BORDER_MEDIUM);
            cellStyleBodyL.setBorderTop(HSSFCellStyle.BORDER_MEDIUM);
            cellStyleBodyL.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
            cellStyleBodyL.setFont(arialNo7);
            cellStyleBodyL.setAlignment(HSSFCellStyle.ALIGN_CENTER);

            HSSFCellStyle cellStyleBodyM = wb.createCellStyle();
            cellStyleBodyM.setBorderBottom(HSSFCellStyle.BORDER_THIN);
            cellStyleBodyM.setBorderLeft(HSSFCellStyle.BORDER_MEDIUM);
            cellStyleBodyM.setBorderRight(HSSFCellStyle.BORDER_THIN);
            cellStyleBodyM.setBorderTop(HSSFCellStyle.BORDER_THIN);
            cellStyleBodyM.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
            cellStyleBodyM.setFont(arialNo7);
            cellStyleBodyM.setAlignment(HSSFCellStyle.ALIGN_CENTER);

            HSSFCellStyle cellStyleBodyN = wb.createCellStyle();
            cellStyleBodyN.setBorderBottom(HSSFCellStyle.BORDER_THIN);
            cellStyleBodyN.setBorderRight(HSSFCellStyle.BORDER_THIN);
            cellStyleBodyN.setBorderTop(HSSFCellStyle.BORDER_THIN);
            cellStyleBodyN.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
            cellStyleBodyN.setFont(arialNo7);
            cellStyleBodyN.setAlignment(HSSFCellStyle.ALIGN_CENTER);

            HSSFCellStyle cellStyleBodyO = wb.createCellStyle();
            cellStyleBodyO.setBorderBottom(HSSFCellStyle.BORDER_THIN);
            cellStyleBodyO.setBorderRight(HSSFCellStyle.BORDER_MEDIUM);
            cellStyleBodyO.setBorderTop(HSSFCellStyle.BORDER_THIN);
            cellStyleBodyO.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
            cellStyleBodyO.setFont(arialNo7);
            cellStyleBodyO.setAlignment(HSSFCellStyle.ALIGN_CENTER);

            HSSFCellStyle cellStyleBodyP = wb.createCellStyle();
            cellStyleBodyP.setBorderBottom(HSSFCellStyle.BORDER_MEDIUM);
            cellStyleBodyP.setBorderLeft(HSSFCellStyle.BORDER_MEDIUM);
            cellStyleBodyP.setBorderRight(HSSFCellStyle.BORDER_THIN);
            cellStyleBodyP.setBorderTop(HSSFCellStyle.BORDER_THIN);
            cellStyleBodyP.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
            cellStyleBodyP.setFont(arialNo7);
            cellStyleBodyP.setAlignment(HSSFCellStyle.ALIGN_CENTER);

            HSSFCellStyle cellStyleBodyQ = wb.createCellStyle();
            cellStyleBodyQ.setBorderBottom(HSSFCellStyle.BORDER_MEDIUM);
            cellStyleBodyQ.setBorderRight(HSSFCellStyle.BORDER_THIN);
            cellStyleBodyQ.setBorderTop(HSSFCellStyle.BORDER_THIN);
            cellStyleBodyQ.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
            cellStyleBodyQ.setFont(arialNo7);
            cellStyleBodyQ.setAlignment(HSSFCellStyle.ALIGN_CENTER);

            HSSFCellStyle cellStyleBodyR = wb.createCellStyle();
            cellStyleBodyR.setBorderBottom(HSSFCellStyle.BORDER_MEDIUM);
            cellStyleBodyR.setBorderRight(HSSFCellStyle.BORDER_MEDIUM);
            cellStyleBodyR.setBorderTop(HSSFCellStyle.BORDER_THIN);
            cellStyleBodyR.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
            cellStyleBodyR.setFont(arialNo7);
            cellStyleBodyR.setAlignment(HSSFCellStyle.ALIGN_LEFT);

            HSSFCellStyle cellStyleBodyS = wb.createCellStyle();
            cellStyleBodyS.setBorderBottom(HSSFCellStyle.BORDER_THIN);
            cellStyleBodyS.setBorderRight(HSSFCellStyle.BORDER_MEDIUM);
            cellStyleBodyS.setBorderTop(HSSFCellStyle.BORDER_MEDIUM);
            cellStyleBodyS.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
            cellStyleBodyS.setFont(arialBold20);
            cellStyleBodyS.setWrapText(true);
            cellStyleBodyS.setAlignment(HSSFCellStyle.ALIGN_CENTER);

            HSSFCellStyle cellStyleBodyT = wb.createCellStyle();
            cellStyleBodyT.setBorderBottom(HSSFCellStyle.BORDER_THIN);
            cellStyleBodyT.setBorderRight(HSSFCellStyle.BORDER_MEDIUM);
            cellStyleBodyT.setBorderTop(HSSFCellStyle.BORDER_MEDIUM);
            cellStyleBodyT.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
            cellStyleBodyT.setFont(arialBold20);
            cellStyleBodyT.setWrapText(true);
            cellStyleBodyT.setAlignment(HSSFCellStyle.ALIGN_CENTER);

            HSSFCellStyle cellStyleBodyU = wb.createCellStyle();
            cellStyleBodyU.setBorderBottom(HSSFCellStyle.BORDER_MEDIUM);
            cellStyleBodyU.setBorderRight(HSSFCellStyle.BORDER_MEDIUM);
            cellStyleBodyU.setBorderTop(HSSFCellStyle.BORDER_MEDIUM);
            cellStyleBodyU.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
            cellStyleBodyU.setFont(arialBold20);
            cellStyleBodyU.setWrapText(true);
            cellStyleBodyU.setAlignment(HSSFCellStyle.ALIGN_CENTER);
            
            HSSFCellStyle cellStyleBodyV = wb.createCellStyle();
            cellStyleBodyV.setBorderBottom(HSSFCellStyle.BORDER_MEDIUM);
            cellStyleBodyV.setBorderRight(HSSFCellStyle.BORDER_MEDIUM);
            cellStyleBodyV.setBorderTop(HSSFCellStyle.BORDER_MEDIUM);
            cellStyleBodyV.setBorderLeft(HSSFCellStyle.BORDER_MEDIUM);
            cellStyleBodyV.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
            cellStyleBodyV.setFont(arialBold20);
            cellStyleBodyV.setWrapText(true);
            cellStyleBodyV.setAlignment(HSSFCellStyle.ALIGN_CENTER);

            HSSFCellStyle cellStyleBodyW = wb.createCellStyle();
            cellStyleBodyW.setBorderLeft(HSSFCellStyle.BORDER_MEDIUM);
            cellStyleBodyW.setBorderBottom(HSSFCellStyle.BORDER_MEDIUM);
            cellStyleBodyW.setBorderRight(HSSFCellStyle.BORDER_MEDIUM);
            cellStyleBodyW.setBorderTop(HSSFCellStyle.BORDER_THIN);
            cellStyleBodyW.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
            cellStyleBodyW.setFont(arialBold20);
            cellStyleBodyW.setWrapText(true);
            cellStyleBodyW.setAlignment(HSSFCellStyle.ALIGN_CENTER);
            
            HSSFCellStyle cellStyleBodyX = wb.createCellStyle();
            cellStyleBodyX.setBorderBottom(HSSFCellStyle.BORDER_MEDIUM);
            cellStyleBodyX.setBorderRight(HSSFCellStyle.BORDER_THIN);
            cellStyleBodyX.setBorderTop(HSSFCellStyle.BORDER_THIN);
            cellStyleBodyX.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
            cellStyleBodyX.setFont(arial);
            cellStyleBodyX.setWrapText(true);
            cellStyleBodyX.setAlignment(HSSFCellStyle.ALIGN_LEFT);
            
            HSSFCellStyle cellStyleBodyY = wb.createCellStyle();
            cellStyleBodyY.setBorderBottom(HSSFCellStyle.BORDER_MEDIUM);
            cellStyleBodyY.setBorderRight(HSSFCellStyle.BORDER_THIN);
            cellStyleBodyY.setBorderTop(HSSFCellStyle.BORDER_MEDIUM);
            cellStyleBodyY.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
            cellStyleBodyY.setFont(arial);
            cellStyleBodyY.setWrapText(true);
            cellStyleBodyY.setAlignment(HSSFCellStyle.ALIGN_CENTER);
            
            HSSFCellStyle cellStyleBodyZ = wb.createCellStyle();
            cellStyleBodyZ.setBorderBottom(HSSFCellStyle.BORDER_THIN);
            cellStyleBodyZ.setBorderRight(HSSFCellStyle.BORDER_THIN);
            cellStyleBodyZ.setBorderTop(HSSFCellStyle.BORDER_MEDIUM);
            cellStyleBodyZ.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
            cellStyleBodyZ.setFont(arial);
            cellStyleBodyZ.setWrapText(true);
            cellStyleBodyZ.setAlignment(HSSFCellStyle.ALIGN_CENTER);
            
            HSSFCellStyle cellStyleBodyAA = wb.createCellStyle();
            cellStyleBodyAA.setBorderBottom(HSSFCellStyle.BORDER_THIN);
            cellStyleBodyAA.setBorderRight(HSSFCellStyle.BORDER_THIN);
            cellStyleBodyAA.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
            cellStyleBodyAA.setFont(arial);
            cellStyleBodyAA.setWrapText(true);
            cellStyleBodyAA.setAlignment(HSSFCellStyle.ALIGN_CENTER);

            HSSFCellStyle cellStyleBodyAB = wb.createCellStyle();
            cellStyleBodyAB.setBorderBottom(HSSFCellStyle.BORDER_THIN);
            cellStyleBodyAB.setBorderRight(HSSFCellStyle.BORDER_MEDIUM);
            cellStyleBodyAB.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
            cellStyleBodyAB.setFont(arial);
            cellStyleBodyAB.setWrapText(true);
            cellStyleBodyAB.setAlignment(HSSFCellStyle.ALIGN_CENTER);
           
            HSSFCellStyle cellStyleBodyAC = wb.createCellStyle();
            cellStyleBodyAC.setBorderBottom(HSSFCellStyle.BORDER_MEDIUM);
            cellStyleBodyAC.setBorderRight(HSSFCellStyle.BORDER_THIN);
            cellStyleBodyAC.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
            cellStyleBodyAC.setFont(arial);
            cellStyleBodyAC.setWrapText(true);
            cellStyleBodyAC.setAlignment(HSSFCellStyle.ALIGN_CENTER);

            HSSFCellStyle cellStyleBodyAD = wb.createCellStyle();
            cellStyleBodyAD.setBorderBottom(HSSFCellStyle.BORDER_MEDIUM);
            cellStyleBodyAD.setBorderRight(HSSFCellStyle.BORDER_MEDIUM);
            cellStyleBodyAD.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
            cellStyleBodyAD.setFont(arial);
            cellStyleBodyAD.setWrapText(true);
            cellStyleBodyAD.setAlignment(HSSFCellStyle.ALIGN_CENTER);
            
            HSSFCellStyle cellStyleBodyAE = wb.createCellStyle();
            cellStyleBodyAE.setBorderBottom(HSSFCellStyle.BORDER_THIN);
            cellStyleBodyAE.setBorderRight(HSSFCellStyle.BORDER_MEDIUM);
            cellStyleBodyAE.setBorderTop(HSSFCellStyle.BORDER_MEDIUM);
            cellStyleBodyAE.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
            cellStyleBodyAE.setFont(arial);
            cellStyleBodyAE.setWrapText(true);
            cellStyleBodyAE.setAlignment(HSSFCellStyle.ALIGN_CENTER);

            // Column widths are set per sheet, so every new page sheet repeats this loop. For
            // example, the width 16 in the second slot becomes 2048 units, eight characters.
            for (int iii = 0; iii < cwidth.length; iii++) {
            	s[k].setColumnWidth((short) iii,
                        (short) (cwidth[iii] * 128));
            }
            // 设置表的标题
            for (int jjj = 0; jjj < 16; jjj++) {
                festr[jjj] = " ";
            }

            festr[0] = "图号";
			festr[1] = "版本";
			festr[2] = "零部件名称";
			festr[3] = "零部件类型";
			festr[4] = "型号";
			festr[5] = "图纸幅面";
			festr[6] = "图纸张数";
			festr[7] = "更改单号";
			festr[8] = "更改单幅面";
			festr[9] = "更改单数量";
			festr[10] = "与零部件的关系 ";
			festr[11] = "名称";
			festr[12] = "类型";
			festr[13] = "描述";
			festr[14] = "作者";
			festr[15] = "完成审批日期";

            // create the first row and cell in the current sheet,this is
            // title
            HSSFRow rows = s[k].createRow((short) i);
            // Each row height is set in twips: 8 × 56 = 448, the 22.4 points used for every row.
            rows.setHeight((short) (cheight[0] * 56));
            for (int ii = 0; ii < cwidth.length; ii++) {
                HSSFCell cell = rows.createCell((short) ii);
                // Encoding 1 is the UTF-16 setting of this HSSF cell API. It is set before the
                // value so the Chinese header and data text is stored as 16-bit characters.
                cell.setEncoding((short) 1);
                cell.setCellValue(festr[ii]);

                // Only the header branch matters here because i is 0. For data rows i has already
                // been incremented to at least 1, so those rows take body styles D, E and F
                // instead.
                if (i == 0) {
                    if (ii == 0) {
                        cell.setCellStyle(cellStyleTitleA);
                    } else if (ii == cwidth.length - 1) {
                        cell.setCellStyle(cellStyleTitleC);
                    } else {
                        cell.setCellStyle(cellStyleTitleB);
                    }
                } else {
                    if (ii == 0) {
                        cell.setCellStyle(cellStyleBodyD);
                    } else if (ii == cwidth.length - 1) {
                        cell.setCellStyle(cellStyleBodyF);
                    } else {
                        cell.setCellStyle(cellStyleBodyE);
                    }
                }
            }

			// Main walk over the folder's children in the order getChildren returns them. Each
			// child is read first, then dispatched by class to the revision, dataset or form
			// branch.
			for (int i1 = 0; i1 < fileContexts.length ; i1++) {
				// The buffer is reset at the top of each child so header text from a page break is
				// never carried into this child's row.
				for (int jn = 0; jn < 16; jn++) {
				    festr[jn] = " ";
				}

			    InterfaceAIFComponent selectedcomp = fileContexts[i1].getComponent();

            	itemname = (String)selectedcomp.getProperty("object_type");
            	itemname = selectedcomp.getProperty("object_name");

				// The release date stays an empty string when unset, and scheduo2 is also reset to
				// empty. Revision, dataset and form rows all print scheduo2, so a missing or
				// unparsable date leaves an empty cell there.
				scheduo = selectedcomp.getProperty("date_released");
				scheduo2 = "";
				
	        	if(!scheduo.equals("")){
	        		 try {
	        			// Only the first space-separated token is parsed as day-month-year and
	        			// reformatted as year-month-day, so a time part after the date is dropped.
	        			// On a ParseException the error is printed and scheduo2 keeps its empty
	        			// value.
	        			vData = spdf2.parse((scheduo.split("\\s"))[0]);
	        			scheduo2 = spdf.format(vData);
	                 } catch (ParseException e) {
	                    System.out.println(e);
	                    e.printStackTrace();
	                 }
	        	} 
	        	
	        	// The child's own description. Dataset and form rows print it as it is; the
	        	// revision branch replaces it with the revision's description.
	        	description = selectedcomp.getProperty("description");
	        	
	        	strusername = selectedcomp.getProperty("owning_user");
	        	// Tokens are split on spaces and opening parentheses, and the first token is kept
	        	// as the owner. For example, "user1 (user1)" gives "user1".
	        	StringTokenizer sti = new StringTokenizer(strusername, " (");
	                	
            	// A value made only of delimiters, or an empty one, has no tokens, so the owner
            	// cell falls back to the full property text.
            	if(sti.countTokens()>0)
            	{
        			//the token of name
        			String str_temp1=sti.nextToken();
        			ownerName = str_temp1;
            	}
            	else
            	{
            	 	ownerName = strusername;
            	}
            	 
            	// Containment is checked with equals, so a child listed twice in the folder is
            	// recorded once here, even though each occurrence still produces its own row.
            	if (!componentList.contains(selectedcomp)) {
		        	componentList.addElement(selectedcomp);
			    }

	        	// Item revisions write one row for the revision and then one row for each attached
	        	// object that is not skipped. Those rows share the first four columns so every
	        	// line names its item even after a page break.
	        	if (selectedcomp instanceof IMANComponentItemRevision) {
	        	    IMANComponentItemRevision itemrev = (IMANComponentItemRevision) selectedcomp;

					// All three relation lists are fetched before any row is written. The rows
					// appear in a fixed order whatever order the lists come in: specification
					// objects, then manifestation objects, then altrep objects.
					IMANComponent[] rel_comps = itemrev.getChildrenList("IMAN_specification").toIMANComponentArray();
					IMANComponent[] gxx_comps = itemrev.getChildrenList("IMAN_UG_altrep").toIMANComponentArray();
					IMANComponent[] tuzhigeshi_comps = itemrev.getChildrenList("IMAN_manifestation").toIMANComponentArray(); 
					
					// Item id, type and name come from the revision's item. The type also selects
					// which form properties fill columns 4 to 9 below.
					itemid = itemrev.getItem().getProperty("item_id");
					itemtypename = itemrev.getItem().getProperty("object_type");
					itemname = itemrev.getItem().getProperty("object_name");
							
					description = (String)itemrev.getItem().getProperty("description");
					
					revid = (String)itemrev.getProperty("item_revision_id");
					// The revision's description replaces the item description read just above,
					// and it is what the revision row prints in column 13.
					description = (String)itemrev.getProperty("description");
					
					// The owner is worked out again with the same first-token rule, from the same
					// child component as at the top of the loop.
					strusername = selectedcomp.getProperty("owning_user");
			        StringTokenizer st = new StringTokenizer(strusername, " (");
			                	
                	if(st.countTokens()>0)
                	{
            			//the token of name
            			String str_temp1=st.nextToken();
            			ownerName = str_temp1;
                	}
                	else
                	{
                	 	ownerName = strusername;
                	}

				 	// Only the item types 零部件 and 工装 fill columns 4 to 9, each from its own
				 	// property names on the first IMAN_master_form_rev form. When no such form
				 	// exists, or for any other type, the six values are empty strings.
				 	strdwh = strgg = strlbjnum = strlbj = strlbjgg = strggsl = "";
				 	if (itemtypename.equalsIgnoreCase("零部件")) {
						IMANComponent[] comps00 = itemrev.getChildrenList("IMAN_master_form_rev").toIMANComponentArray();
						if (comps00.length > 0) {
							form= (IMANComponentForm) comps00[0];    
						
							strdwh =form.getFormIMANProperty("lbj_xh").getStringValue();
							strgg =form.getFormIMANProperty("lbj_fm").getStringValue();
							//图纸
							int temp =form.getFormIMANProperty("lbj_tzsl").getIntValue();
							// A sheet count of 0 is shown as a single space and any other count as
							// its decimal text. For example, 0 gives " " and 4 gives "4", while a
							// type with no master form leaves an empty string.
							if(temp==0)
								strlbjnum =" ";
							else
								strlbjnum =Integer.toString(temp);
							//更改单
							strlbj =form.getFormIMANProperty("lbj_ggdh").getStringValue();   
							strlbjgg =form.getFormIMANProperty("lbj_ggfm").getStringValue();   
							temp =form.getFormIMANProperty("lbj_ggdsl").getIntValue();
							if(temp==0)
								strggsl =" ";
							else
								strggsl =Integer.toString(temp);
						}
						else{
							strdwh ="";
						  	strgg ="";
						  	strlbjnum ="";
						  	strlbj ="";
						  	strlbjgg ="";
						  	strggsl ="";
						}
					} 
					else if (itemtypename.equalsIgnoreCase("工装")) 
					{// 工装
						IMANComponent[] comps02 = itemrev.getChildrenList("IMAN_master_form_rev").toIMANComponentArray();
						if (comps02.length > 0) {
							// Only the first form under IMAN_master_form_rev is read, and the cast
							// assumes that entry is a form. The 工装 property names differ from the
							// 零部件 ones, but the six results land in the same columns.
							form= (IMANComponentForm) comps02[0];    
							strdwh =form.getFormIMANProperty("gz_Cpxh").getStringValue();
							strgg =form.getFormIMANProperty("gz_Tzfm").getStringValue();
							//图纸
							int temp =form.getFormIMANProperty("gz_Tzzs").getIntValue();
							if(temp==0)
								strlbjnum =" ";
							else
								strlbjnum =Integer.toString(temp);
							//更改单
							strlbj =form.getFormIMANProperty("gz_Ggdh").getStringValue();   
							strlbjgg =form.getFormIMANProperty("gz_Ggdfm").getStringValue();  
							temp =form.getFormIMANProperty("gz_Ggdys").getIntValue();
							if(temp==0)
								strggsl =" ";
							else
								strggsl =Integer.toString(temp);
						}
						else{
						  	strdwh ="";
						  	strgg ="";
						  	strlbjnum ="";
						  	strlbj ="";
						  	strlbjgg ="";
						  	strggsl ="";
						}
					}

					//换页
 					if(i>=lineperpageMax)
           			{
           				// Page break, checked before each row is written. With lineperpageMax 3,
           				// rows 1 to 3 fill the current sheet; the fourth row resets i, moves k to
           				// 1, starts a sheet named 第1页 with its header at row 0, and then lands in
           				// row 1.
           				i=0;
           				++k;
           				// The slot must exist before the new sheet is stored at s[k]. Without this
           				// call the 81st sheet would index past the end of the starting array.
           				s = ensureSheetSlot(s, k);
           				// 创建sheet
           				s[k] = wb.createSheet();
       	                for (int iii = 0; iii < cwidth.length; iii++) {
           	                s[k].setColumnWidth((short) iii,(short) (cwidth[iii] * 128));
           	            }
           				s[k].setMargin((short) 0, 1);
       	                s[k].setMargin((short) 1, 0.082);
       	                s[k].setMargin((short) 2, 0.082);
       	                s[k].setMargin((short) 3, 0.082);
       	                hps=s[k].getPrintSetup();
       	                hps.setFooterMargin(0.082);
       	                hps.setHeaderMargin(0.082);

       	                hps.setPaperSize((short) 8);// 设置打印尺寸

       	                hps.setLandscape(true);// 横向打印
       	                
       	                hps.setFitHeight((short) 1);
   	                
       	                s[k].setVerticallyCenter(true);
       				
       			        // 设置页名
       	                wb.setSheetName(k, "第"+k+"页", (short)1);
 	       
 	                    for (int j4 = 0; j4 < 16; j4++) {
 	                    	festr[j4] = " ";
 	                    }

      	     	        festr[0] = "图号";
				 		festr[1] = "版本";
				 		festr[2] = "零部件名称";
				 		festr[3] = "零部件类型";
				 		festr[4] = "型号";
				 		festr[5] = "图纸幅面";
				 		festr[6] = "图纸张数";
				 		festr[7] = "更改单号";
				 		festr[8] = "更改单幅面";
				 		festr[9] = "更改单数量";
				 		festr[10] = "与零部件的关系 ";
				 		festr[11] = "名称";
				 		festr[12] = "类型";
				 		festr[13] = "描述";
				 		festr[14] = "作者";
				 		festr[15] = "完成审批日期";

 	                    //增加表头
 	                    rows = s[k].createRow((short) i);
 	                    // The header is written while i is still 0, so it always takes the header
 	                    // styles and occupies the top row of the new sheet.
 	                    rows.setHeight((short) (cheight[0] * 56));
 	                    for (int ii = 0; ii < cwidth.length; ii++) {
 	                        HSSFCell cell = rows.createCell((short) ii);
 	                        cell.setEncoding((short) 1);
 	                        cell.setCellValue(festr[ii]);

 	                        if (i == 0) {
 	                            if (ii == 0) {
 	                                cell.setCellStyle(cellStyleTitleA);
 	                            } else if (ii == cwidth.length - 1) {
 	                                cell.setCellStyle(cellStyleTitleC);
 	                            } else {
 	                                cell.setCellStyle(cellStyleTitleB);
 	                            }
 	                        } else {
 	                            if (ii == 0) {
 	                                cell.setCellStyle(cellStyleBodyD);
 	                            } else if (ii == cwidth.length - 1) {
 	                                cell.setCellStyle(cellStyleBodyF);
 	                            } else {
 	                                cell.setCellStyle(cellStyleBodyE);
 	                            }
 	                        }
 	                    }
           			}
           			// Incrementing first puts the revision row directly under the header or the
           			// previous data row, never over row 0.
           			i++;

           			for (int jn = 0; jn < 16; jn++) {
     				    festr[jn] = " ";
     				}
           			//图号
           			festr[0] = itemid;
           			//版本
           			festr[1] = revid;
           			//零部件名称
           			festr[2] = itemname;
           			//零部件类型
           			festr[3] = itemtypename;
           			//型号
           			festr[4] =strdwh ;
           			//图纸幅面
           			festr[5] =strgg ;
           			//图纸张数
           			festr[6] =strlbjnum ;
           			//更改单号
           			festr[7] =strlbj ;
           			//更改单幅面
           			festr[8] =strlbjgg ;
           			//更改单数量
           			festr[9] =strggsl ;
           			// Columns 10 to 12 hold the relation, name and type of attached objects, so on
           			// the revision's own row they are single spaces.
           			festr[10] =" ";
           			festr[11] = " ";
           			festr[12] = " ";
           			//描述
           			festr[13] = description;
           			//作者
           			festr[14] = ownerName;
           			//完成审批日期
           			festr[15] = scheduo2;
           			// 增加行cells
           			rows = s[k].createRow((short) i);
           			rows.setHeight((short) (cheight[0] * 56));
           			for (int j4 = 0; j4 < cwidth.length; j4++) {
           				HSSFCell cell = rows.createCell((short) j4);
           				cell.setEncoding((short) 1);
           				cell.setCellValue(festr[j4]);
           				
           				// Here i is at least 1, so the cells get body styles D, E and F, with D in
           				// the first column and F in the last.
           				if (i == 0) {
           					if (j4 == 0) {
           						cell.setCellStyle(cellStyleTitleA);
           					} else if (j4 == cwidth.length - 1) {
           						cell.setCellStyle(cellStyleTitleC);
           					} else {
           						cell.setCellStyle(cellStyleTitleB);
           					}
           				} else {
           					if (j4 == 0) {
           						cell.setCellStyle(cellStyleBodyD);
           					} else if (j4 == cwidth.length - 1) {
           						cell.setCellStyle(cellStyleBodyF);
           					} else {
           						cell.setCellStyle(cellStyleBodyE);
           					}
           				}
   			    	}
           			int k2 = 0;
    				selectedcomp.getChildren();

    				// 规格：IMAN_specification 下的对象
					if(rel_comps.length>0)
					for (int i2 = 0; i2 < rel_comps.length; i2++) {
						// For each specification object the type, name, release date, owner and
						// description are read before the type filter below, so the reads happen
						// even for objects that end up skipped.
						String s112 = rel_comps[i2].getProperty("object_type");
						String s222 = rel_comps[i2].getProperty("object_name");  
						strdate = rel_comps[i2].getProperty("date_released");
						// 作者	
						strusername = rel_comps[i2].getProperty("owning_user");
						strdesc = rel_comps[i2].getProperty("description");

						// Same date conversion as for the child, but if parsing fails strdate
						// keeps the raw property text, so the cell shows the unconverted value
						// instead of an empty one.
						if (!strdate.equals("") ) { 
							try {
								vData = spdf2.parse((strdate.split("\\s"))[0]);
								strdate = spdf.format(vData);
				             } catch (ParseException e) {
				                System.out.println(e);
				                e.printStackTrace();
				             }
						}

						StringTokenizer st0 = new StringTokenizer(strusername, " (");
						String user_name = strusername;   

						// The loop takes at most one token: the first one, if there is any. With
						// no tokens user_name stays the full owner text.
						while (st0.hasMoreTokens()) {
							user_name = st0.nextToken();
							break;
						}

						// 跳过CAD图纸类型的数据集
						if (s112.equalsIgnoreCase("ACADDWG")
								|| s112.equalsIgnoreCase("CAXA") || s112.equalsIgnoreCase("DirectModel")
								|| s112.startsWith("UG")) {
							// Objects whose type equals ACADDWG, CAXA or DirectModel in any case,
							// or starts with upper-case UG, are skipped. continue moves on to the
							// next specification object without writing a row or moving i. For
							// example, "UGMASTER" is skipped but "ugpart" is kept.
							continue;
						}
						//换页
	 					if(i>=lineperpageMax)
               			{
               				// Same page break as for the revision row. An item's attachment rows
               				// can therefore continue on the next sheet under a fresh header.
               				i=0;
               				++k;
               				s = ensureSheetSlot(s, k);
               				// 创建sheet
               				s[k] = wb.createSheet();
           	                for (int iii = 0; iii < cwidth.length; iii++) {
               	                s[k].setColumnWidth((short) iii,(short) (cwidth[iii] * 128));
               	            }
               				s[k].setMargin((short) 0, 1);
           	                s[k].setMargin((short) 1, 0.082);
           	                s[k].setMargin((short) 2, 0.082);
           	                s[k].setMargin((short) 3, 0.082);
           	                hps=s[k].getPrintSetup();
           	                hps.setFooterMargin(0.082);
           	                hps.setHeaderMargin(0.082);

           	                hps.setPaperSize((short) 8);// 设置打印尺寸

           	                hps.setLandscape(true);// 横向打印
           	                
           	                hps.setFitHeight((short) 1);
       	                
           	                s[k].setVerticallyCenter(true);
           				
           			        // 设置页名
           	                wb.setSheetName(k, "第"+k+"页", (short)1);
     	       
     	                    for (int j4 = 0; j4 < 16; j4++) {
     	                    	festr[j4] = " ";
     	                    }

     	                    festr[0] = "图号";
					 		festr[1] = "版本";
					 		festr[2] = "零部件名称";
					 		festr[3] = "零部件类型";
					 		festr[4] = "型号";
					 		festr[5] = "图纸幅面";
					 		festr[6] = "图纸张数";
					 		festr[7] = "更改单号";
					 		festr[8] = "更改单幅面";
					 		festr[9] = "更改单数量";
					 		festr[10] = "与零部件的关系 ";
					 		festr[11] = "名称";
					 		festr[12] = "类型";
					 		festr[13] = "描述";
					 		festr[14] = "作者";
					 		festr[15] = "完成审批日期";
     	                    
     	                    //增加表头
     	                    rows = s[k].createRow((short) i);
     	                    rows.setHeight((short) (cheight[0] * 56));
     	                    for (int ii = 0; ii < cwidth.length; ii++) {
     	                        HSSFCell cell = rows.createCell((short) ii);
     	                        cell.setEncoding((short) 1);
     	                        cell.setCellValue(festr[ii]);

     	                        if (i == 0) {
     	                            if (ii == 0) {
     	                                cell.setCellStyle(cellStyleTitleA);
     	                            } else if (ii == cwidth.length - 1) {
     	                                cell.setCellStyle(cellStyleTitleC);
     	                            } else {
     	                                cell.setCellStyle(cellStyleTitleB);
     	                            }
     	                        } else {
     	                            if (ii == 0) {
     	                                cell.setCellStyle(cellStyleBodyD);
     	                            } else if (ii == cwidth.length - 1) {
     	                                cell.setCellStyle(cellStyleBodyF);
     	                            } else {
     	                                cell.setCellStyle(cellStyleBodyE);
     	                            }
     	                        }
     	                    }
               			}
               			// The row index is incremented only after the skip and page checks, so
               			// skipped objects leave no blank rows.
               			i++;
               			
               			//图号
               			festr[0] = itemid;
               			//版本
               			festr[1] = revid;
               			//零部件名称
               			festr[2] = itemname;
               			//零部件类型
               			festr[3] = itemtypename;
               			// Columns 4 to 9 are form data shown only on the revision's own row, so
               			// attachment rows blank them with single spaces.
               			festr[4] =" " ;
               			festr[5] =" " ;
               			festr[6] =" ";
               			festr[7] =" " ;
               			festr[8] =" " ;
               			festr[9] =" " ;
               			//与零部件的关系
               			festr[10] ="规格";
               			// Columns 11 to 15 describe the attached object itself, and column 10
               			// carries the relation label, 规格 for specification objects.
               			festr[11] = s222;
               			festr[12] = s112;
               			festr[13] = strdesc;
               			festr[14] = user_name;
               			festr[15] = strdate;
               			// 增加行cells
               			rows = s[k].createRow((short) i);
               			rows.setHeight((short) (cheight[0] * 56));
               			for (int j4 = 0; j4 < cwidth.length; j4++) {
               				HSSFCell cell = rows.createCell((short) j4);
               				cell.setEncoding((short) 1);
               				cell.setCellValue(festr[j4]);
               				
               				if (i == 0) {
               					if (j4 == 0) {
               						cell.setCellStyle(cellStyleTitleA);
               					} else if (j4 == cwidth.length - 1) {
               						cell.setCellStyle(cellStyleTitleC);
               					} else {
               						cell.setCellStyle(cellStyleTitleB);
               					}
               				} else {
               					if (j4 == 0) {
               						cell.setCellStyle(cellStyleBodyD);
               					} else if (j4 == cwidth.length - 1) {
               						cell.setCellStyle(cellStyleBodyF);
               					} else {
               						cell.setCellStyle(cellStyleBodyE);
               					}
               				}
       			    	}
					}

                    // 表示：IMAN_manifestation 下的对象
                    if(tuzhigeshi_comps.length>0)
					for (int i2 = 0; i2 < tuzhigeshi_comps.length; i2++) {
						// Manifestation objects are handled the same way as specification objects,
						// including the date fallback, the first-token owner and the type skip.
						String s114 = tuzhigeshi_comps[i2].getProperty("object_type");
						String s224 = tuzhigeshi_comps[i2].getProperty("object_name");
						strdate = tuzhigeshi_comps[i2].getProperty("date_released");
						strdesc = tuzhigeshi_comps[i2].getProperty("description");
						// 作者	
						strusername = tuzhigeshi_comps[i2].getProperty("owning_user");

						if (!strdate.equals("") ) { 
							try {
								vData = spdf2.parse((strdate.split("\\s"))[0]);
								strdate = spdf.format(vData);
				             } catch (ParseException e) {
				                System.out.println(e);
				                e.printStackTrace();
				             }
						}

						StringTokenizer sti2 = new StringTokenizer(strusername, " (");
						String user_name = strusername;   

						while (sti2.hasMoreTokens()) {
							user_name = sti2.nextToken();
							break;
						}

						if (s114.equalsIgnoreCase("ACADDWG")
								|| s114.equalsIgnoreCase("CAXA") || s114.equalsIgnoreCase("DirectModel")
								|| s114.startsWith("UG")) {
							// The skip here only moves to the next manifestation object; the
							// remaining relations of the same revision are still processed.
							continue;
						}
						//换页
	 					if(i>=lineperpageMax)
             			{
             				i=0;
             				++k;
             				s = ensureSheetSlot(s, k);
             				// 创建sheet
             				s[k] = wb.createSheet();
         	                for (int iii = 0; iii < cwidth.length; iii++) {
             	                s[k].setColumnWidth((short) iii,(short) (cwidth[iii] * 128));
             	            }
             				s[k].setMargin((short) 0, 1);
         	                s[k].setMargin((short) 1, 0.082);
         	                s[k].setMargin((short) 2, 0.082);
         	                s[k].setMargin((short) 3, 0.082);
         	                hps=s[k].getPrintSetup();
         	                hps.setFooterMargin(0.082);
         	                hps.setHeaderMargin(0.082);

         	                hps.setPaperSize((short) 8);// 设置打印尺寸

         	                hps.setLandscape(true);// 横向打印
         	                
         	                hps.setFitHeight((short) 1);
     	                
         	                s[k].setVerticallyCenter(true);
         				
         			        // 设置页名
         	                wb.setSheetName(k, "第"+k+"页", (short)1);
         	       
     	                    for (int j4 = 0; j4 < 16; j4++) {
     	                    	festr[j4] = " ";
     	                    }

     	                    festr[0] = "图号";
					 		festr[1] = "版本";
					 		festr[2] = "零部件名称";
					 		festr[3] = "零部件类型";
					 		festr[4] = "型号";
					 		festr[5] = "图纸幅面";
					 		festr[6] = "图纸张数";
					 		festr[7] = "更改单号";
					 		festr[8] = "更改单幅面";
					 		festr[9] = "更改单数量";
					 		festr[10] = "与零部件的关系 ";
					 		festr[11] = "名称";
					 		festr[12] = "类型";
					 		festr[13] = "描述";
					 		festr[14] = "作者";
					 		festr[15] = "完成审批日期";
         	                    
     	                    //增加表头
     	                    rows = s[k].createRow((short) i);
     	                    rows.setHeight((short) (cheight[0] * 56));
     	                    for (int ii = 0; ii < cwidth.length; ii++) {
     	                        HSSFCell cell = rows.createCell((short) ii);
     	                        cell.setEncoding((short) 1);
     	                        cell.setCellValue(festr[ii]);

     	                        if (i == 0) {
     	                            if (ii == 0) {
     	                                cell.setCellStyle(cellStyleTitleA);
     	                            } else if (ii == cwidth.length - 1) {
     	                                cell.setCellStyle(cellStyleTitleC);
     	                            } else {
     	                                cell.setCellStyle(cellStyleTitleB);
     	                            }
     	                        } else {
     	                            if (ii == 0) {
     	                                cell.setCellStyle(cellStyleBodyD);
     	                            } else if (ii == cwidth.length - 1) {
     	                                cell.setCellStyle(cellStyleBodyF);
     	                            } else {
     	                                cell.setCellStyle(cellStyleBodyE);
     	                            }
     	                        }
     	                    }
             			}
             			i++;
             			
             			//图号
             			festr[0] = itemid;
             			//版本
             			festr[1] = revid;
             			//零部件名称
             			festr[2] = itemname;
             			//零部件类型
             			festr[3] = itemtypename;
             			festr[4] =" " ;
             			festr[5] =" " ;
             			festr[6] =" ";
             			festr[7] =" " ;
             			festr[8] =" " ;
             			festr[9] =" " ;
             			//与零部件的关系
             			festr[10] ="表示";
             			// Manifestation rows use the same layout as specification rows; only the
             			// relation label in column 10 is 表示.
             			festr[11] = s224;
             			festr[12] = s114;
             			festr[13] =strdesc;
             			festr[14] = user_name;
             			festr[15] = strdate;
             			// 增加行cells
             			rows = s[k].createRow((short) i);
             			rows.setHeight((short) (cheight[0] * 56));
             			for (int j4 = 0; j4 < cwidth.length; j4++) {
             				HSSFCell cell = rows.createCell((short) j4);
             				cell.setEncoding((short) 1);
             				cell.setCellValue(festr[j4]);
             				
             				if (i == 0) {
             					if (j4 == 0) {
             						cell.setCellStyle(cellStyleTitleA);
             					} else if (j4 == cwidth.length - 1) {
             						cell.setCellStyle(cellStyleTitleC);
             					} else {
             						cell.setCellStyle(cellStyleTitleB);
             					}
             				} else {
             					if (j4 == 0) {
             						cell.setCellStyle(cellStyleBodyD);
             					} else if (j4 == cwidth.length - 1) {
             						cell.setCellStyle(cellStyleBodyF);
             					} else {
             						cell.setCellStyle(cellStyleBodyE);
             					}
             				}
     			    	}
					}

                    // 变形：IMAN_UG_altrep 下的对象
                    if(gxx_comps.length>0)
					for (int i2 = 0; i2 < gxx_comps.length; i2++) {
						// Altrep objects come last for each revision. Name and type are read in
						// the opposite order to the other loops, which makes no difference to the
						// row.
						String s223 = gxx_comps[i2].getProperty("object_name");
						String s113 = gxx_comps[i2].getProperty("object_type");
						strdate = gxx_comps[i2].getProperty("date_released");
						strdesc = gxx_comps[i2].getProperty("description");
						// 作者	
						strusername = gxx_comps[i2].getProperty("owning_user");

						if (!strdate.equals("") ) { 
							try {
								vData = spdf2.parse((strdate.split("\\s"))[0]);
								strdate = spdf.format(vData);
				             } catch (ParseException e) {
				                System.out.println(e);
				                e.printStackTrace();
				             }
						}

						StringTokenizer sti0 = new StringTokenizer(strusername, " (");
						String user_name = strusername;   

						while (sti0.hasMoreTokens()) {
							user_name = sti0.nextToken();
							break;
						}
						
						if (s113.equalsIgnoreCase("ACADDWG")
								|| s113.equalsIgnoreCase("CAXA") || s113.equalsIgnoreCase("DirectModel")
								|| s113.startsWith("UG")) {
							// The same type filter applies to altrep objects, so an altrep whose
							// type starts with UG writes no row.
							continue;
						}
						//换页
	 					if(i>=lineperpageMax)
             			{
             				i=0;
             				++k;
             				s = ensureSheetSlot(s, k);
             				// 创建sheet
             				s[k] = wb.createSheet();
         	                for (int iii = 0; iii < cwidth.length; iii++) {
             	                s[k].setColumnWidth((short) iii,(short) (cwidth[iii] * 128));
             	            }
             				s[k].setMargin((short) 0, 1);
         	                s[k].setMargin((short) 1, 0.082);
         	                s[k].setMargin((short) 2, 0.082);
         	                s[k].setMargin((short) 3, 0.082);
         	                hps=s[k].getPrintSetup();
         	                hps.setFooterMargin(0.082);
         	                hps.setHeaderMargin(0.082);

         	                hps.setPaperSize((short) 8);// 设置打印尺寸

         	                hps.setLandscape(true);// 横向打印
         	                
         	                hps.setFitHeight((short) 1);
     	                
         	                s[k].setVerticallyCenter(true);
         				
         			        // 设置页名
         	                wb.setSheetName(k, "第"+k+"页", (short)1);
         	       
     	                    for (int j4 = 0; j4 < 16; j4++) {
     	                    	festr[j4] = " ";
     	                    }

     	                    festr[0] = "图号";
					 		festr[1] = "版本";
					 		festr[2] = "零部件名称";
					 		festr[3] = "零部件类型";
					 		festr[4] = "型号";
					 		festr[5] = "图纸幅面";
					 		festr[6] = "图纸张数";
					 		festr[7] = "更改单号";
					 		festr[8] = "更改单幅面";
					 		festr[9] = "更改单数量";
					 		festr[10] = "与零部件的关系 ";
					 		festr[11] = "名称";
					 		festr[12] = "类型";
					 		festr[13] = "描述";
					 		festr[14] = "作者";
					 		festr[15] = "完成审批日期";
         	                    
     	                    //增加表头
     	                    rows = s[k].createRow((short) i);
     	                    rows.setHeight((short) (cheight[0] * 56));
     	                    for (int ii = 0; ii < cwidth.length; ii++) {
     	                        HSSFCell cell = rows.createCell((short) ii);
     	                        cell.setEncoding((short) 1);
     	                        cell.setCellValue(festr[ii]);

     	                        if (i == 0) {
     	                            if (ii == 0) {
     	                                cell.setCellStyle(cellStyleTitleA);
     	                            } else if (ii == cwidth.length - 1) {
     	                                cell.setCellStyle(cellStyleTitleC);
     	                            } else {
     	                                cell.setCellStyle(cellStyleTitleB);
     	                            }
     	                        } else {
     	                            if (ii == 0) {
     	                                cell.setCellStyle(cellStyleBodyD);
     	                            } else if (ii == cwidth.length - 1) {
     	                                cell.setCellStyle(cellStyleBodyF);
     	                            } else {
     	                                cell.setCellStyle(cellStyleBodyE);
     	                            }
     	                        }
     	                    }
             			}
             			i++;
             			
             			//图号
             			festr[0] = itemid;
             			//版本
             			festr[1] = revid;
             			//零部件名称
             			festr[2] = itemname;
             			//零部件类型
             			festr[3] = itemtypename;
             			festr[4] =" " ;
             			festr[5] =" " ;
             			festr[6] =" ";
             			festr[7] =" " ;
             			festr[8] =" " ;
             			festr[9] =" " ;
             			//与零部件的关系
             			festr[10] ="变形";
             			// Altrep rows use the same layout as the other attachment rows, with 变形 as
             			// the relation label in column 10.
             			festr[11] = s223;
             			festr[12] = s113;
             			festr[13] =strdesc;
             			festr[14] = user_name;
             			festr[15] = strdate;
             			// 增加行cells
             			rows = s[k].createRow((short) i);
             			rows.setHeight((short) (cheight[0] * 56));
             			for (int j4 = 0; j4 < cwidth.length; j4++) {
             				HSSFCell cell = rows.createCell((short) j4);
             				cell.setEncoding((short) 1);
             				cell.setCellValue(festr[j4]);
             				
             				if (i == 0) {
             					if (j4 == 0) {
             						cell.setCellStyle(cellStyleTitleA);
             					} else if (j4 == cwidth.length - 1) {
             						cell.setCellStyle(cellStyleTitleC);
             					} else {
             						cell.setCellStyle(cellStyleTitleB);
             					}
             				} else {
             					if (j4 == 0) {
             						cell.setCellStyle(cellStyleBodyD);
             					} else if (j4 == cwidth.length - 1) {
             						cell.setCellStyle(cellStyleBodyF);
             					} else {
             						cell.setCellStyle(cellStyleBodyE);
             					}
             				}
     			    	}
					}
				}
				else if(selectedcomp instanceof IMANComponentDataset)
				{
					// A dataset child writes one row with only columns 11 to 15 filled. The
					// description, owner and date in those columns were read for this same child
					// at the top of the loop.
					String s111 = selectedcomp.getProperty("object_name");
					String s222 = selectedcomp.getProperty("object_type");
					
					if (s222.equalsIgnoreCase("ACADDWG")
							|| s222.equalsIgnoreCase("CAXA") || s222.equalsIgnoreCase("DirectModel")
							|| s222.startsWith("UG")) {
						// This continue is not inside an inner loop, so it moves to the next child
						// of the folder. The skipped dataset has still been added to
						// componentList.
						continue;
					}
					//换页
 					if(i>=lineperpageMax)
         			{
         				i=0;
         				++k;
         				s = ensureSheetSlot(s, k);
         				// 创建sheet
         				s[k] = wb.createSheet();
     	                for (int iii = 0; iii < cwidth.length; iii++) {
         	                s[k].setColumnWidth((short) iii,(short) (cwidth[iii] * 128));
         	            }
         				s[k].setMargin((short) 0, 1);
     	                s[k].setMargin((short) 1, 0.082);
     	                s[k].setMargin((short) 2, 0.082);
     	                s[k].setMargin((short) 3, 0.082);
     	                hps=s[k].getPrintSetup();
     	                hps.setFooterMargin(0.082);
     	                hps.setHeaderMargin(0.082);

     	                hps.setPaperSize((short) 8);// 设置打印尺寸

     	                hps.setLandscape(true);// 横向打印
     	                
     	                hps.setFitHeight((short) 1);
 	                
     	                s[k].setVerticallyCenter(true);
     				
     			        // 设置页名
     	                wb.setSheetName(k, "第"+k+"页", (short)1);
     	       
 	                    for (int j4 = 0; j4 < 16; j4++) {
 	                    	festr[j4] = " ";
 	                    }

 	                    festr[0] = "图号";
				 		festr[1] = "版本";
				 		festr[2] = "零部件名称";
				 		festr[3] = "零部件类型";
				 		festr[4] = "型号";
				 		festr[5] = "图纸幅面";
				 		festr[6] = "图纸张数";
				 		festr[7] = "更改单号";
				 		festr[8] = "更改单幅面";
				 		festr[9] = "更改单数量";
				 		festr[10] = "与零部件的关系 ";
				 		festr[11] = "名称";
				 		festr[12] = "类型";
				 		festr[13] = "描述";
				 		festr[14] = "作者";
				 		festr[15] = "完成审批日期";
     	                    
 	                    //增加表头
 	                    rows = s[k].createRow((short) i);
 	                    rows.setHeight((short) (cheight[0] * 56));
 	                    for (int ii = 0; ii < cwidth.length; ii++) {
 	                        HSSFCell cell = rows.createCell((short) ii);
 	                        cell.setEncoding((short) 1);
 	                        cell.setCellValue(festr[ii]);

 	                        if (i == 0) {
 	                            if (ii == 0) {
 	                                cell.setCellStyle(cellStyleTitleA);
 	                            } else if (ii == cwidth.length - 1) {
 	                                cell.setCellStyle(cellStyleTitleC);
 	                            } else {
 	                                cell.setCellStyle(cellStyleTitleB);
 	                            }
 	                        } else {
 	                            if (ii == 0) {
 	                                cell.setCellStyle(cellStyleBodyD);
 	                            } else if (ii == cwidth.length - 1) {
 	                                cell.setCellStyle(cellStyleBodyF);
 	                            } else {
 	                                cell.setCellStyle(cellStyleBodyE);
 	                            }
 	                        }
 	                    }
         			}
					// The row index rises only once the dataset passes the type filter, so skipped
					// datasets do not leave gaps in the sheet.
					i++;

					// Item columns 0 to 9 are single spaces while the relation column 10 is an
					// empty string, because a direct child has no relation to an item.
					festr[0] = " ";
					festr[1] = " ";
					festr[2] = " ";
					festr[3] = " ";
					festr[4] = " ";
					festr[5] = " ";
					festr[6] = " ";
					festr[7] = " ";
					festr[8] = " ";
					festr[9] = " ";
					festr[10] = "";
					festr[11] = s111;
					festr[12] = s222;
					festr[13] = description;
					festr[14] = ownerName;
					festr[15] = scheduo2;

					// 添加单元格
					rows = s[k].createRow((short) i);
					rows.setHeight((short) (cheight[0] * 56));
					for (int j4 = 0; j4 < cwidth.length; j4++) {
						HSSFCell cell = rows.createCell((short) j4);
						cell.setEncoding((short) 1);
						cell.setCellValue(festr[j4]);
						if (i == 0) {
							if (j4 == 0) {
								cell.setCellStyle(cellStyleTitleA);
							} else if (j4 == cwidth.length - 1) {
								cell.setCellStyle(cellStyleTitleC);
							} else {
								cell.setCellStyle(cellStyleTitleB);
							}
						} else {
							if (j4 == 0) {
								cell.setCellStyle(cellStyleBodyD);
							} else if (j4 == cwidth.length - 1) {
								cell.setCellStyle(cellStyleBodyF);
							} else {
								cell.setCellStyle(cellStyleBodyE);
							}
						}
					}

				} else if(selectedcomp instanceof IMANComponentForm)
				{
					// A form child gets the same row as a dataset. A child that is neither an item
					// revision, a dataset nor a form falls through all three branches and writes
					// no row.
					String s111 = selectedcomp.getProperty("object_name");
    				String s222 = selectedcomp.getProperty("object_type");
    				if (s222.equalsIgnoreCase("ACADDWG")
    						|| s222.equalsIgnoreCase("CAXA") || s222.equalsIgnoreCase("DirectModel")
    						|| s222.startsWith("UG")) {
    					// As in the dataset branch, this continue skips the whole form child, not
    					// just a row within a nested loop.
    					continue;
    				}
					//换页
 					if(i>=lineperpageMax)
         			{
         				i=0;
         				++k;
         				s = ensureSheetSlot(s, k);
         				// 创建sheet
         				s[k] = wb.createSheet();
     	                for (int iii = 0; iii < cwidth.length; iii++) {
         	                s[k].setColumnWidth((short) iii,(short) (cwidth[iii] * 128));
         	            }
         				s[k].setMargin((short) 0, 1);
     	                s[k].setMargin((short) 1, 0.082);
     	                s[k].setMargin((short) 2, 0.082);
     	                s[k].setMargin((short) 3, 0.082);
     	                hps=s[k].getPrintSetup();
     	                hps.setFooterMargin(0.082);
     	                hps.setHeaderMargin(0.082);

     	                hps.setPaperSize((short) 8);// 设置打印尺寸

     	                hps.setLandscape(true);// 横向打印
     	                
     	                hps.setFitHeight((short) 1);
 	                
     	                s[k].setVerticallyCenter(true);
     				
     			        // 设置页名
     	                wb.setSheetName(k, "第"+k+"页", (short)1);
     	       
 	                    for (int j4 = 0; j4 < 16; j4++) {
 	                    	festr[j4] = " ";
 	                    }

 	                    festr[0] = "图号";
				 		festr[1] = "版本";
				 		festr[2] = "零部件名称";
				 		festr[3] = "零部件类型";
				 		festr[4] = "型号";
				 		festr[5] = "图纸幅面";
				 		festr[6] = "图纸张数";
				 		festr[7] = "更改单号";
				 		festr[8] = "更改单幅面";
				 		festr[9] = "更改单数量";
				 		festr[10] = "与零部件的关系 ";
				 		festr[11] = "名称";
				 		festr[12] = "类型";
				 		festr[13] = "描述";
				 		festr[14] = "作者";
				 		festr[15] = "完成审批日期";
     	                    
 	                    //增加表头
 	                    rows = s[k].createRow((short) i);
 	                    rows.setHeight((short) (cheight[0] * 56));
 	                    for (int ii = 0; ii < cwidth.length; ii++) {
 	                        HSSFCell cell = rows.createCell((short) ii);
 	                        cell.setEncoding((short) 1);
 	                        cell.setCellValue(festr[ii]);

 	                        if (i == 0) {
 	                            if (ii == 0) {
 	                                cell.setCellStyle(cellStyleTitleA);
 	                            } else if (ii == cwidth.length - 1) {
 	                                cell.setCellStyle(cellStyleTitleC);
 	                            } else {
 	                                cell.setCellStyle(cellStyleTitleB);
 	                            }
 	                        } else {
 	                            if (ii == 0) {
 	                                cell.setCellStyle(cellStyleBodyD);
 	                            } else if (ii == cwidth.length - 1) {
 	                                cell.setCellStyle(cellStyleBodyF);
 	                            } else {
 	                                cell.setCellStyle(cellStyleBodyE);
 	                            }
 	                        }
 	                    }
         			}
					// The row index moves the same way as in the dataset branch, after the skip
					// and page checks.
					i++;

					festr[0] = " ";
					festr[1] = " ";
					festr[2] = " ";
					festr[3] = " ";
					festr[4] = " ";
					festr[5] = " ";
					festr[6] = " ";
					festr[7] = " ";
					festr[8] = " ";
					festr[9] = " ";
					festr[10] = "";
					festr[11] = s111;
					festr[12] = s222;
					festr[13] = description;
					festr[14] = ownerName;
					festr[15] = scheduo2;

					// 添加单元格
					rows = s[k].createRow((short) i);
					rows.setHeight((short) (cheight[0] * 56));
					for (int j4 = 0; j4 < cwidth.length; j4++) {
						HSSFCell cell = rows.createCell((short) j4);
						cell.setEncoding((short) 1);
						cell.setCellValue(festr[j4]);
						if (i == 0) {
							if (j4 == 0) {
								cell.setCellStyle(cellStyleTitleA);
							} else if (j4 == cwidth.length - 1) {
								cell.setCellStyle(cellStyleTitleC);
							} else {
								cell.setCellStyle(cellStyleTitleB);
							}
						} else {
							if (j4 == 0) {
								cell.setCellStyle(cellStyleBodyD);
							} else if (j4 == cwidth.length - 1) {
								cell.setCellStyle(cellStyleBodyF);
							} else {
								cell.setCellStyle(cellStyleBodyE);
							}
						}
					}
				}
			}

		    try
		    {
		      // FileOutputStream replaces any file already at this path. Two folders whose names
		      // sanitise to the same text therefore reuse one temp file name, one after the other.
		      FileOutputStream output = new FileOutputStream(str_fileNameNewWithPath);
		      try
		      {
		        wb.write(output);
		      }
		      finally
		      {
		        // The stream is closed in finally so the file handle is released even when writing
		        // fails, letting the catch below delete the partial file.
		        output.close();
		      }
		    }
		    catch (Exception e)
		    {
		      e.printStackTrace();
		      System.out.println("exception");
		      MessageBox.post(e);
		      // After a write failure the partial file is deleted, the dialog hidden, the desktop
		      // unlocked, and run returns without creating a dataset.
		      new File(str_fileNameNewWithPath).delete();
		      progress.setVisible(false);
		      desktop.setIdleAndUnlock();
		      return;
		    }
		    
		    // The path and format arrays are paired by index: the single workbook file is attached
		    // with the "excel" format.
		    String[] filepaths = { str_fileNameNewWithPath };
		    String[] fileformats = { "excel" };
		    
		    try
		    {
		      IMANComponentDatasetType ds_type = (IMANComponentDatasetType)this.session.getTypeComponent("MSExcel");
		      
		      // The dataset takes the folder's raw name, not the sanitised file name, along with
		      // the text 归档清单 and the MSExcel type.
		      IMANComponentDataset dataset = (IMANComponentDataset)ds_type.create(str_objectname, "归档清单", "MSExcel");
		      // setFiles is given the temp file's path, which is why the file is deleted only
		      // after this call, on success or in the catch below.
		      dataset.setFiles(filepaths, fileformats);
		      components = new InterfaceAIFComponent[1];
		      
		      // The selection array is reused to hold the paste target, the current user's
		      // newstuff folder. The folder read earlier is no longer needed at this point.
		      components[0] = this.session.getUser().getNewStuffFolder();
		      IMANComponent[] comps = { dataset };
		      // The frame passed here is the local variable set to null at the start of run, not a
		      // window from the desktop.
		      new PasteCommand(comps, components, frame).executeModal();
		    }
		    catch (Exception e)
		    {
		      e.printStackTrace();
		      System.out.println("exception");
		      MessageBox.post(e);
		      new File(str_fileNameNewWithPath).delete();
		      progress.setVisible(false);
		      desktop.setIdleAndUnlock();
		      return;
		    }
		    
		    // The local copy of the workbook is removed once the dataset has been created and
		    // pasted; the exists check avoids deleting when the file is already gone.
		    File tmpFile = new File(str_fileNameNewWithPath);
		    if (tmpFile.exists())
		    {
		      tmpFile.delete();
		    }
		    
		    // The dialog is hidden and the desktop unlocked before the modal confirmation, so the
		    // message appears with the desktop already idle.
		    progress.setVisible(false);
		    desktop.setIdleAndUnlock();

		    // The confirmation names the raw folder name, which is also the name given to the new
		    // dataset.
		    MessageBox msgBox = new MessageBox("您所选择的文件夹中的数据已经存放到" + 
		      "newStuff下的MSExcel数据集下,名称为" + str_objectname, 
		      "提示", 1);
		    msgBox.setModal(true);
		    msgBox.setVisible(true);

		    objectList.removeAllElements();
		    componentList.removeAllElements();
		}
		catch (Exception e)
		{
			// Any exception while building the report ends up here. The wait dialog is closed,
			// the desktop unlocked, the error posted and the lists emptied.
			e.printStackTrace();
			System.out.println("exception");
			progress.setVisible(false);
			desktop.setIdleAndUnlock();
			MessageBox.post(e);
			objectList.removeAllElements();
			componentList.removeAllElements();
			System.out.println("数据格式不符");
		}
	}

	/**
	 * Returns the same array while k fits, and otherwise a copy of double the length. Callers move
	 * k up by one at a time, so one doubling is enough. For example, the first overflow at k = 80
	 * gives a 160-slot array with the first 80 entries copied.
	 */
	private static HSSFSheet[] ensureSheetSlot(HSSFSheet[] sheets, int k) {
		if (k < sheets.length)
			return sheets;
		// The array passed in starts with 80 slots and is only replaced by results of this method,
		// so the doubled length is never zero.
		HSSFSheet[] grown = new HSSFSheet[sheets.length * 2];
		System.arraycopy(sheets, 0, grown, 0, sheets.length);
		return grown;
	}

	/**
	 * Maps each character that is not a digit, a letter or a dot to an underscore.
	 * Character.isDigit and isLetter accept Unicode, so Chinese names survive: "图纸 v1.0" becomes
	 * "图纸_v1.0". An empty name gives an empty string, so the file is just ".xls".
	 */
	String validate(String filename) {
		char[] arrayofchars = filename.toCharArray();
		
		for (int i5 = 0; i5 < arrayofchars.length; i5++) {
			if ((!Character.isDigit(arrayofchars[i5]))
					&& (!Character.isLetter(arrayofchars[i5]))
					&& (arrayofchars[i5] != '.'))
				arrayofchars[i5] = '_';
		}
		return new String(arrayofchars);
	}
}
