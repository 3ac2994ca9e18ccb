/*
 * Builds an Excel report of the parts flagged in their master form as key or important under the
 * PSE window's top BOM line, then stores it as an MSExcel dataset. run first checks the selection,
 * the ownership and the top item type. It asks for a version string through the modal OutputSelect
 * dialog, which writes BanciName back into this object. check_val then validates the whole tree,
 * processBomLine and groupItem collect rows into tabtable, and regroup sorts them into groups with
 * header rows. cover1 fills the first sheet and contens fills one continuation page per call on
 * the second sheet; cleanMemery empties tabtable and tbls before run returns.
 */
package com.velnerix.iman.pse.actions;

import static com.dramevik.iman.util.CellStyles.setShrinkToFit;
import com.velnerix.aif.AIFDesktop;
import com.velnerix.aif.AbstractAIFDialog;
import com.velnerix.aif.common.actions.AbstractAIFAction;
import com.velnerix.aif.kernel.AIFComponentContext;
import com.velnerix.aif.kernel.InterfaceAIFComponent;
import com.velnerix.iman.commands.paste.PasteCommand;
import com.velnerix.iman.kernel.IMANComponent;
import com.velnerix.iman.kernel.IMANComponentBOMLine;
import com.velnerix.iman.kernel.IMANComponentDataset;
import com.velnerix.iman.kernel.IMANComponentDatasetType;
import com.velnerix.iman.kernel.IMANComponentForm;
import com.velnerix.iman.kernel.IMANComponentItemRevision;
import com.velnerix.iman.kernel.IMANComponentUser;
import com.velnerix.iman.kernel.IMANException;
import com.velnerix.iman.kernel.IMANSession;
import com.velnerix.iman.pse.PSEApplication;
import com.velnerix.iman.pse.dialogs.WaitDialog;
import com.velnerix.util.ButtonLayout;
import com.velnerix.util.MessageBox;
import com.velnerix.util.PropertyLayout;
import com.velnerix.util.Separator;
import com.velnerix.util.VerticalLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFPrintSetup;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.Region;

public class reportGZ extends AbstractAIFAction {

	/**
	 * Source of the desktop, the target components and the BOM window that run reads the top line
	 * from.
	 */
	private PSEApplication pseApplication;
	private IMANSession session;
	/**
	 * Rows of the report. groupItem adds three-element rows (item id, object name, group "0" or
	 * "1"); after regroup, two-element header rows ("", group name) sit in front of each group.
	 */
	private Vector tabtable;
	private boolean DEBUG;
	private int tops;
	private InterfaceAIFComponent interAIFCom[];
	private WaitDialog wdlg;
	/**
	 * val_check holds check_val's result for the current run: 0 to go on, 1 or 2 to stop with a
	 * message.
	 */
	private int line_C;
	private int val_check;
	private String top_itemid;
	private IMANComponentItemRevision top_rev;
	private IMANComponentBOMLine selBOMLine;
	private String Top_Xinghao;
	/**
	 * Message text set by check_val and check_val_Alt for the line that has no configured
	 * revision; run shows it when val_check is 2.
	 */
	private String Er_string;
	private IMANComponentDataset newDataset;
	private JLabel nameLabel;
	private JTextField nameText;
	/**
	 * Version text typed into OutputSelect; run treats an empty value as cancelled and stops
	 * before locking the desktop.
	 */
	private String BanciName;
    /**
     * Top_Xinghao with its first dash removed; cover1 and contens put it into the title cell of
     * every page.
     */
    private String Top_Xh;
	private JButton okButton;
	private JButton cancelButton;
	/**
	 * Fonts are rebuilt by run for each new workbook, because HSSF fonts and styles belong to the
	 * workbook that created them: font is 11 pt, font2 8 pt, font3 bold 20 pt, font4 bold
	 * underlined 11 pt.
	 */
	HSSFFont font;
	HSSFFont font2;
	HSSFFont font3;
	HSSFFont font4;
	/**
	 * Styles by band: style1x for header rows 0 to 2, style2x for body rows (21 left column, 22
	 * inner, 23 right column, 24 and 25 group-header names), style3x for footer rows (31 left, 32
	 * inner, 33 right); medium borders draw the outer frame of each page.
	 */
	HSSFCellStyle style11;
	HSSFCellStyle style12;
	HSSFCellStyle style13;
	HSSFCellStyle style14;
	HSSFCellStyle style15;
	HSSFCellStyle style21;
	HSSFCellStyle style22;
	HSSFCellStyle style23;
	HSSFCellStyle style24;
	HSSFCellStyle style25;
	HSSFCellStyle style31;
	HSSFCellStyle style32;
	HSSFCellStyle style33;
	String item_type;
	/**
	 * Buckets of tabtable rows indexed by the group number in element 2; regroup fills them, but
	 * it sorts and prints only buckets 0 and 1.
	 */
	private Vector tbls[] = {
		new Vector(), new Vector(), new Vector(), new Vector()
	};
	private int count[] = {
		0, 0, 0, 0
	};
	/**
	 * Total page count, cover page included; run sets it before cover1 and contens read it for the
	 * page-count title cell.
	 */
	private int page_count;
	/**
	 * Cover column widths, in half characters: setColumnWidth counts 1/256 of a character, so 8 *
	 * 128 = 1024 gives four characters.
	 */
	private int cols_w[] = {
		8, 7, 15, 10, 12, 15, 15, 22, 15, 6, 
		10, 7, 3, 12, 6, 17
	};
	/**
	 * The 36 cover rows: 0 to 2 header, 3 to 32 the 30 body rows, 33 to 35 footer; setHeight
	 * counts twips, so 12 * 57 = 684 twips, about 34 pt.
	 */
	private int rows_h[] = {
		12, 6, 11, 8, 8, 8, 8, 8, 8, 8, 
		8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 
		8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 
		8, 8, 8, 6, 6, 6
	};
	/**
	 * Column widths for continuation pages, which have 15 columns instead of the cover's 16.
	 */
	private int cols_cont_w[] = {
		8, 4, 24, 17, 7, 12, 24, 24, 5, 7, 
		3, 10, 11, 7, 17
	};
	/**
	 * The 36 rows of one continuation page: 0 to 2 header, 3 to 33 the 31 body rows, 34 and 35
	 * footer; contens stacks pages by this length.
	 */
	private double rows_cont_h[] = {
		10D, 6D, 11D, 8D, 8D, 8D, 8D, 8D, 8D, 8D, 
		8D, 8D, 8D, 8D, 8D, 8D, 8D, 8D, 8D, 8D, 
		8D, 8D, 8D, 8D, 8D, 8D, 8D, 8D, 8D, 8D, 
		8D, 8D, 8D, 8D, 6D, 6D
	};

	public reportGZ(PSEApplication application, String actionName) {
		super(application, actionName);
		tabtable = new Vector();
		DEBUG = true;
		line_C = 0;
		val_check = 0;
		top_rev = null;
		selBOMLine = null;
		Top_Xinghao = "";
		Er_string = "";
        Top_Xh = "";
		item_type = "";
		BanciName = "";

		pseApplication = application;
		// The session is taken once here and later used for the user check, the dataset type
		// lookup and the target folder.
		session = (IMANSession) application.getSession();
	}

	public void run() {
		Object unusedObject = null;
		Object unusedObject1 = null;
		String datasetName = "";
		String fileName = "";
		tops = 0;
		Frame frame = null;
		AIFDesktop aifdesktop = pseApplication.getDesktop();
		// A null result means nothing is selected; the BOM line that is actually processed is the
		// window's top line, not the selection.
		interAIFCom = pseApplication.getTargetComponents();
		// The wait dialog is created here but shown only after the version has been entered.
		wdlg = new WaitDialog(aifdesktop, "\u6B63\u5728\u751F\u6210\u62A5\u8868", false);
		line_C = 0;
		val_check = 0;
		if (interAIFCom == null) {
			MessageBox messagebox = new MessageBox("\u8BF7\u9009\u62E9\u4E00\u4E2ABOMLine\uFF01", "\u63D0\u793A", 1);
			messagebox.setModal(true);
			messagebox.setVisible(true);
			return;
		}
        com.velnerix.iman.kernel.IMANComponentBOMLine imancomponentbomline;
		try {
			imancomponentbomline = pseApplication.getBOMPanel().getBOMWindow().getTopBOMLine();
			IMANComponentUser imancomponentuser = session.getUser();
			String unusedText = "";
			String unusedText1 = "";
			String ownerId = "";
			String userId = imancomponentuser.getUserId();
			// owning_user has the form "name (id)"; the two tokenizer loops below keep only the
			// id.
			String owningUser = imancomponentbomline.getItemRevision().getProperty("owning_user");
			// the owner id is the last token of "name (id)"
			StringTokenizer stringtokenizer = new StringTokenizer(owningUser, " (");
			// Each loop keeps the last token: "Name (u01)" splits on space and "(" into "Name" and
			// "u01)", and the second loop splits "u01)" on ")" to leave "u01".
			for (; stringtokenizer.hasMoreTokens(); ownerId = stringtokenizer.nextToken());
			stringtokenizer = new StringTokenizer(ownerId, ")");
			for (; stringtokenizer.hasMoreTokens(); ownerId = stringtokenizer.nextToken());
			// Only the owner of the top revision may export; other users get a message and nothing
			// is locked.
			if (!userId.equals(ownerId)) {
				MessageBox messagebox = new MessageBox("\u60A8\u6CA1\u6709\u6743\u9650\u8FDB\u884C\u6570\u636E\u7684\u8F93\u51FA\uFF01", "\u63D0\u793A", 1);
				messagebox.setModal(true);
				messagebox.setVisible(true);
				return;
			}
			item_type = imancomponentbomline.getItem().getProperty("object_type");
			if (!item_type.equals("\u96F6\u90E8\u4EF6")) {
				MessageBox messagebox = new MessageBox("PSE\u7A97\u53E3\u7684\u6700\u9876\u5C42\u5FC5\u987B\u662F\u96F6\u90E8\u4EF6", "\u9519\u8BEF", 200);
				messagebox.setModal(true);
				messagebox.setVisible(true);
				return;
			}
			// OutputSelect is modal, so show() blocks until the dialog is disposed; BanciName is
			// cleared first so that closing the window reads as a cancel.
			OutputSelect outputselect = new OutputSelect(this, pseApplication.getDesktop());
			BanciName = "";
			outputselect.show();
			if (DEBUG) {
				System.out.println((new StringBuffer("\u7248\u6B21:")).append(BanciName).toString());
			}
			if (BanciName == null || BanciName.equals("")) {
				return;
			}
			// From this point every exit path must call setIdleAndUnlock and hide wdlg, or the
			// desktop stays locked.
			aifdesktop.setBusyAndLock("\u6B63\u5728\u751F\u6210\u62A5\u8868\uFF0C\u8BF7\u7A0D\u4FAF......");
			wdlg.setVisible(true);
			// check_val walks the whole tree before any row is collected, so a single bad line
			// stops the report.
			val_check = check_val(imancomponentbomline);
		} catch (IMANException imanexception) {
			imanexception.dump();
			return;
		}
		// Result 1 covers a line of a type that is not accepted and any read error during the
		// check.
		if (val_check == 1) {
			MessageBox messagebox = new MessageBox("PSE\u7A97\u53E3\u7684\u5305\u542B\u975E\u6CD5\u7684item\u7C7B\u578B,\u4E0D\u80FD\u8FDB\u884C\u62A5\u8868\u64CD\u4F5C,", "\u9519\u8BEF", 200);
			messagebox.setModal(true);
			messagebox.setVisible(true);
			wdlg.setVisible(false);
			aifdesktop.setIdleAndUnlock();
			return;
		}
		if (val_check == 2) {
			MessageBox messagebox = new MessageBox(Er_string, "\u9519\u8BEF", 200);
			messagebox.setModal(true);
			messagebox.setVisible(true);
			wdlg.setVisible(false);
			aifdesktop.setIdleAndUnlock();
			return;
		}
		new Stack();
		new Stack();
		try {
			// The top line is read again after validation; this check repeats the one at the start
			// of run.
			item_type = imancomponentbomline.getItem().getProperty("object_type");
			if (!item_type.equals("\u96F6\u90E8\u4EF6")) {
				MessageBox messagebox = new MessageBox("PSE\u7A97\u53E3\u7684\u6700\u9876\u5C42\u5FC5\u987B\u662F\u96F6\u90E8\u4EF6", "\u9519\u8BEF", 200);
				messagebox.setModal(true);
				messagebox.setVisible(true);
				return;
			}
			top_itemid = imancomponentbomline.getItem().getProperty("item_id");
			top_rev = imancomponentbomline.getItemRevision();
			// Worked example: item "100-2", revision "A" gives "100-2_AGZ.xls", which validate
			// turns into "100_2_AGZ.xls". The result is then prefixed with java.io.tmpdir and a
			// separator (getCurrentDir).
			fileName = (new StringBuffer(String.valueOf(String.valueOf(imancomponentbomline.getItem().getProperty("item_id"))))).append("_").toString();
			fileName = (new StringBuffer(String.valueOf(String.valueOf(fileName)))).append(imancomponentbomline.getItemRevision().getProperty("item_revision_id")).toString();
			fileName = (new StringBuffer(String.valueOf(fileName))).append("GZ.xls").toString();
			fileName = validate(fileName);
			fileName = (new StringBuffer(String.valueOf(getCurrentDir()))).append(fileName).toString();
			// The dataset name uses "/" and keeps all characters: item "100-2", revision "A" gives
			// "100-2/AGZ".
			datasetName = (new StringBuffer(String.valueOf(String.valueOf(imancomponentbomline.getItem().getProperty("item_id"))))).append("/").toString();
			datasetName = (new StringBuffer(String.valueOf(String.valueOf(datasetName)))).append(imancomponentbomline.getItemRevision().getProperty("item_revision_id")).toString();
			datasetName = (new StringBuffer(String.valueOf(datasetName))).append("GZ").toString();
			// A name longer than 32 characters is cut to its first 31 characters.
			if (datasetName.length() > 32) {
				datasetName = datasetName.substring(0, 31);
			}
			aifdesktop.setBusyAndLock("\u6B63\u5728\u751F\u6210\u62A5\u8868\uFF0C\u8BF7\u7A0D\u4FAF......");
			// The model number comes from the lbj_xh property of the top revision's master form;
			// an empty value stops the report.
			Top_Xinghao = getFormFromBOMLine(imancomponentbomline).getFormIMANProperty("lbj_xh").getStringValue();
			if (Top_Xinghao.length() < 1) {
				MessageBox messagebox = new MessageBox("PSE\u4E2D\u7684\u9876\u5C42\u4E2D\u7684\u9996\u7528\u578B\u53F7\u4E0D\u80FD\u4E3A\u7A7A,\u65E0\u6CD5\u751F\u6210\u62A5\u8868\uFF01", "\u63D0\u793A", 1);
				messagebox.setModal(true);
				messagebox.setVisible(true);
				cleanMemery();
				wdlg.setVisible(false);
				aifdesktop.setIdleAndUnlock();
				return;
			}
			String xinghao = "";
			String unusedText = "";
			int length = 0;
			int dashIndex = 0;
			xinghao = Top_Xinghao;
			length = xinghao.length();
			// Worked example: "AB-12-3" has its dash at index 2, so prefix "AB" and suffix "12-3"
			// give "AB12-3"; "AB-" gives "AB"; with no dash, or a dash at index 0, the value is
			// kept as it is.
			dashIndex = xinghao.indexOf("-");
			// drop the first dash from the model number
			if (dashIndex > 0) {
				String prefix = xinghao.substring(0, dashIndex);
				String suffix = "";
				if (length > dashIndex + 1) {
					suffix = xinghao.substring(dashIndex + 1, length);
				}
				Top_Xh = (new StringBuffer(String.valueOf(String.valueOf(prefix)))).append(suffix).toString();
			} else {
				Top_Xh = Top_Xinghao;
			}
			selBOMLine = imancomponentbomline;
			wdlg.setVisible(true);
			// processBomLine fills tabtable, and regroup must run next because cover1 and contens
			// expect the grouped order with header rows.
			processBomLine(selBOMLine, 0);
			regroup();
			fillOutVector(fileName);
		} catch (Exception exception) {
			exception.printStackTrace();
			System.out.println("exception");
			MessageBox.post(exception);
			cleanMemery();
			wdlg.setVisible(false);
			aifdesktop.setIdleAndUnlock();
			return;
		}
		HSSFWorkbook hssfworkbook = new HSSFWorkbook();
		HSSFSheet hssfsheet = hssfworkbook.createSheet();
		// Margin indices 0 to 3 are left, right, top and bottom in HSSFSheet, so the left margin
		// is one inch and the other three are narrow.
		hssfsheet.setMargin((short) 0, 1.0D);
		hssfsheet.setMargin((short) 1, 0.082D);
		hssfsheet.setMargin((short) 2, 0.082D);
		hssfsheet.setMargin((short) 3, 0.082D);
		HSSFPrintSetup hssfprintsetup = hssfsheet.getPrintSetup();
		hssfprintsetup.setFooterMargin(0.082D);
		hssfprintsetup.setHeaderMargin(0.082D);
		// Paper size 9 is A4 in HSSFPrintSetup, and a fit height of 1 asks the printer to scale
		// each sheet to one page high.
		hssfprintsetup.setPaperSize((short) 9);
		hssfprintsetup.setFitHeight((short) 1);
		hssfsheet.setVerticallyCenter(true);
		// The encoding argument 1 stores the sheet name as UTF-16, which a non-Latin name needs.
		hssfworkbook.setSheetName(0, "\u5173\u952E\u4EF6\u3001\u91CD\u8981\u4EF6\u9996\u9875", (short) 1);
		font = hssfworkbook.createFont();
		font.setFontHeightInPoints((short) 11);
		font.setFontName("\u5B8B\u4F53");
		font2 = hssfworkbook.createFont();
		font2.setFontHeightInPoints((short) 8);
		font2.setFontName("\u5B8B\u4F53");
		font3 = hssfworkbook.createFont();
		font3.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		font3.setFontHeightInPoints((short) 20);
		font4 = hssfworkbook.createFont();
		font4.setUnderline((byte) 1);
		font4.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		font4.setFontHeightInPoints((short) 11);
		font4.setFontName("\u5B8B\u4F53");
		style11 = hssfworkbook.createCellStyle();
		style11.setBorderBottom(HSSFCellStyle.BORDER_MEDIUM);
		style11.setBorderLeft(HSSFCellStyle.BORDER_MEDIUM);
		style11.setBorderRight(HSSFCellStyle.BORDER_THIN);
		style11.setBorderTop(HSSFCellStyle.BORDER_MEDIUM);
		style11.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		style11.setFont(font3);
		style11.setWrapText(true);
		style11.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		style12 = hssfworkbook.createCellStyle();
		style12.setBorderBottom(HSSFCellStyle.BORDER_THIN);
		style12.setBorderRight(HSSFCellStyle.BORDER_MEDIUM);
		style12.setBorderTop(HSSFCellStyle.BORDER_MEDIUM);
		style12.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		style12.setFont(font);
		style12.setWrapText(true);
		style12.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		style13 = hssfworkbook.createCellStyle();
		style13.setBorderBottom(HSSFCellStyle.BORDER_MEDIUM);
		style13.setBorderLeft(HSSFCellStyle.BORDER_MEDIUM);
		style13.setBorderRight(HSSFCellStyle.BORDER_THIN);
		style13.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		style13.setFont(font);
		style13.setWrapText(true);
		style13.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		style14 = hssfworkbook.createCellStyle();

		style14.setBorderBottom(HSSFCellStyle.BORDER_MEDIUM);
		style14.setBorderRight(HSSFCellStyle.BORDER_THIN);
		style14.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		style14.setFont(font);
		style14.setWrapText(true);
		style14.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		style15 = hssfworkbook.createCellStyle();
		style15.setBorderBottom(HSSFCellStyle.BORDER_MEDIUM);
		style15.setBorderRight(HSSFCellStyle.BORDER_MEDIUM);
		style15.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		style15.setFont(font);
		style15.setWrapText(true);
		style15.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		style21 = hssfworkbook.createCellStyle();
		style21.setBorderBottom(HSSFCellStyle.BORDER_THIN);
		style21.setBorderLeft(HSSFCellStyle.BORDER_MEDIUM);
		style21.setBorderRight(HSSFCellStyle.BORDER_THIN);
		style21.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		style21.setFont(font);
		setShrinkToFit(style21, true);
		style21.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		style22 = hssfworkbook.createCellStyle();
		style22.setBorderBottom(HSSFCellStyle.BORDER_THIN);
		style22.setBorderRight(HSSFCellStyle.BORDER_THIN);
		style22.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		style22.setFont(font);
		setShrinkToFit(style22, true);
		style22.setAlignment(HSSFCellStyle.ALIGN_LEFT);
		style23 = hssfworkbook.createCellStyle();
		style23.setBorderBottom(HSSFCellStyle.BORDER_THIN);
		style23.setBorderRight(HSSFCellStyle.BORDER_MEDIUM);
		style23.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		style23.setFont(font);
		setShrinkToFit(style23, true);
		style23.setAlignment(HSSFCellStyle.ALIGN_LEFT);
		style24 = hssfworkbook.createCellStyle();
		style24.setBorderBottom(HSSFCellStyle.BORDER_THIN);
		style24.setBorderLeft(HSSFCellStyle.BORDER_THIN);
		style24.setBorderRight(HSSFCellStyle.BORDER_THIN);
		style24.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		style24.setFont(font4);
		setShrinkToFit(style24, true);
		style24.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		style25 = hssfworkbook.createCellStyle();
		style25.setBorderBottom(HSSFCellStyle.BORDER_MEDIUM);
		style25.setBorderLeft(HSSFCellStyle.BORDER_THIN);
		style25.setBorderRight(HSSFCellStyle.BORDER_THIN);
		style25.setBorderTop(HSSFCellStyle.BORDER_THIN);
		style25.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		style25.setFont(font4);
		setShrinkToFit(style25, true);
		style25.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		style31 = hssfworkbook.createCellStyle();
		style31.setBorderBottom(HSSFCellStyle.BORDER_MEDIUM);
		style31.setBorderLeft(HSSFCellStyle.BORDER_MEDIUM);
		style31.setBorderRight(HSSFCellStyle.BORDER_THIN);
		style31.setBorderTop(HSSFCellStyle.BORDER_MEDIUM);
		style31.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		style31.setFont(font2);
		style31.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		style32 = hssfworkbook.createCellStyle();
		style32.setBorderBottom(HSSFCellStyle.BORDER_MEDIUM);
		style32.setBorderRight(HSSFCellStyle.BORDER_THIN);
		style32.setBorderTop(HSSFCellStyle.BORDER_MEDIUM);
		style32.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		style32.setFont(font2);
		style32.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		style33 = hssfworkbook.createCellStyle();
		style33.setBorderBottom(HSSFCellStyle.BORDER_MEDIUM);
		style33.setBorderRight(HSSFCellStyle.BORDER_MEDIUM);
		style33.setBorderTop(HSSFCellStyle.BORDER_MEDIUM);
		style33.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		style33.setFont(font2);
		style33.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		// rowCount includes the group header rows added by regroup, so each header takes a
		// numbered line in the report.
		int rowCount = tabtable.size();
		if (rowCount < 1) {
			MessageBox messagebox = new MessageBox("\u6CA1\u6709\u6EE1\u8DB3\u62A5\u8868\u7684\u6570\u636E,\u65E0\u6CD5\u751F\u6210\u62A5\u8868\uFF01", "\u63D0\u793A", 1);
			messagebox.setModal(true);
			messagebox.setVisible(true);
			cleanMemery();
			wdlg.setVisible(false);
			aifdesktop.setIdleAndUnlock();
			return;
		}
		int remaining = 0;
		int unusedCount = 0;
		// the cover page holds 30 rows, every following page 31
		if (tabtable.size() > 30) {
			remaining = rowCount - 30;
			if (remaining % 31 == 0) {
				page_count = remaining / 31 + 1;
			} else {
				page_count = remaining / 31 + 2;
			}
		} else {
			page_count = 1;
		}
		// With more than one page, all continuation pages go into a single second sheet, one below
		// the other, and contens is called with page numbers 1 up to page_count - 1.
		if (page_count == 1) {
			cover1(hssfworkbook, hssfsheet);
		} else {
			cover1(hssfworkbook, hssfsheet);
			HSSFSheet hssfsheet1 = hssfworkbook.createSheet();
			hssfsheet1.setMargin((short) 0, 1.0D);
			hssfsheet1.setMargin((short) 1, 0.082D);
			hssfsheet1.setMargin((short) 2, 0.082D);
			hssfsheet1.setMargin((short) 3, 0.082D);
			HSSFPrintSetup hssfprintsetup1 = hssfsheet1.getPrintSetup();
			hssfprintsetup1.setFooterMargin(0.082D);
			hssfprintsetup1.setHeaderMargin(0.082D);
			hssfprintsetup1.setPaperSize((short) 9);
			hssfprintsetup1.setFitHeight((short) 1);
			hssfsheet1.setVerticallyCenter(true);
			hssfworkbook.setSheetName(1, "\u5173\u952E\u4EF6\u3001\u91CD\u8981\u4EF6\u6B63\u6587", (short) 1);
			for (int page = 1; page < page_count; page++) {
				contens(hssfworkbook, hssfsheet1, page);
			}

		}
		try {
			// The stream is closed in the finally block even if write fails, and the catch deletes
			// the partial file.
			FileOutputStream fileoutputstream = new FileOutputStream(fileName);
			try {
				hssfworkbook.write(fileoutputstream);
			} finally {
				fileoutputstream.close();
			}
		} catch (Exception exception1) {
			exception1.printStackTrace();
			System.out.println("exception");
			MessageBox.post(exception1);
			new File(fileName).delete();
			cleanMemery();
			wdlg.setVisible(false);
			aifdesktop.setIdleAndUnlock();
			return;
		}
		String files[] = {
			fileName
		};
		String fileTypes[] = {
			"excel"
		};
		try {
			// The dataset is created through the MSExcel type component and the temp file is
			// attached with the reference "excel".
			newDataset = (IMANComponentDataset) ((IMANComponentDatasetType) session.getTypeComponent("MSExcel")).create(datasetName, "\u5173\u952E\u4EF6/\u91CD\u8981\u4EF6\u660E\u7EC6\u8868", "MSExcel");
			newDataset.setFiles(files, fileTypes);
			InterfaceAIFComponent targets[] = null;
			// The dataset is pasted onto the top revision when the user may modify it, otherwise
			// into the user's folder returned by getNewStuffFolder.
			if (top_rev.okToModify()) {
				targets = (new InterfaceAIFComponent[] {
					top_rev
				});
			} else {
				targets = (new InterfaceAIFComponent[] {
					session.getUser().getNewStuffFolder()
				});
			}
			IMANComponent datasets[] = {
				newDataset
			};
			PasteCommand pastecommand = new PasteCommand(datasets, targets, frame);
			pastecommand.executeModal();
		} catch (Exception exception2) {
			exception2.printStackTrace();
			System.out.println("exception");
			MessageBox.post(exception2);
		}
		// The temp file is deleted after the paste whether or not the dataset step succeeded.
		File file = new File(fileName);
		if (file.exists()) {
			file.delete();
		}
		cleanMemery();
		wdlg.setVisible(false);
		aifdesktop.setIdleAndUnlock();
	}

	void regroup() {
		// Each row goes into the bucket named by its element 2; regroup must run after groupItem,
		// which only writes "0" or "1" there.
		for (int i = 0; i < tabtable.size(); i++) {
			Vector vector = (Vector) tabtable.get(i);
			String unusedText = "";
			int group = Integer.parseInt(vector.get(2).toString());
			if (DEBUG) {
				System.out.println((new StringBuffer("this is the ss number:")).append(group).toString());
			}
			tbls[group].add(vector);
			count[group]++;
		}

		// sort each group by item id, swapping the row contents
		for (int g = 0; g < 2; g++) {
			if (count[g] > 0) {
				for (int first = 0; first < tbls[g].size(); first++) {
					Vector firstRow = (Vector) tbls[g].get(first);
					for (int second = first + 1; second < tbls[g].size(); second++) {
						Vector secondRow = (Vector) tbls[g].get(second);
						Vector swap = new Vector();
						String secondId = secondRow.get(0).toString();
						String firstId = firstRow.get(0).toString();
						String unusedText = "";
						int order = 0;
						order = secondId.compareTo(firstId);
						if (order < 0) {
							for (int n = 0; n < firstRow.size(); n++) {
								swap.add(firstRow.get(n).toString());
							}

							for (int n = 0; n < secondRow.size(); n++) {
								firstRow.set(n, secondRow.get(n).toString());
							}

							for (int n = 0; n < swap.size(); n++) {
								secondRow.set(n, swap.get(n).toString());
							}

						}
						swap.removeAllElements();
					}

				}

			}
		}

		// Header labels indexed by group number; group 0 is emitted before group 1.
		String groupNames[] = {
			"\u91CD\u8981\u4EF6", "\u5173\u952E\u4EF6"
		};
		tabtable.removeAllElements();
		tabtable = new Vector();
		new Vector();
		int total = tbls[0].size() + tbls[1].size();
		// Worked example: rows (B,x,1), (A,y,0), (C,z,1) become header 0, A, header 1, B, C; a
		// group with no rows gets no header.
		for (int g = 0; g < 2; g++) {
			if (tbls[g].size() > 0) {
				Vector header = new Vector();
				header.add("");
				header.add(groupNames[g]);
				tabtable.add(header);
				for (int n = 0; n < tbls[g].size(); n++) {
					Vector row = (Vector) tbls[g].get(n);
					tabtable.add(row);
				}

			}
		}

	}


	public void cover1(HSSFWorkbook hssfworkbook, HSSFSheet hssfsheet) {
		// Lays out the cover sheet: a fixed 36 by 16 grid of styled empty cells, merged title
		// cells, sequence numbers 1 to 30 and footer labels, then the first 30 or fewer tabtable
		// rows.
		int unused = 0;
		int unused1 = 0;
		// The four arrays are parallel: region n spans rows startRows[n] to endRows[n] and columns
		// startCols[n] to endCols[n], and titles[n] goes into its top-left cell; region 0, for
		// example, is rows 0 and 1 by columns 0 to 11.
		int startRows[] = {
			0, 0, 1, 1, 2, 2, 2, 2, 2, 2
		};
		int endRows[] = {
			1, 0, 1, 1, 2, 2, 2, 2, 2, 2
		};
		String titles[] = {
			"\u5173\u952E\u4EF6/\u91CD\u8981\u4EF6\u76EE\u5F55", "", "\u5171  \u9875", "\u7B2C  \u9875", "\u5E8F\u53F7", "\u4EE3  \u53F7", "\u540D    \u79F0", "\u9875\u6570", "\u9875\u6B21", "\u5907  \u6CE8"
		};
		// The version title joins Top_Xh, a "-GZ" tag and BanciName; the cover always shows itself
		// as page 1.
		titles[1] = (new StringBuffer(String.valueOf(String.valueOf(Top_Xh)))).append("-GZ \u7B2C").append(BanciName).append("\u7248").toString();
		titles[2] = (new StringBuffer("\u5171")).append(page_count).append("\u9875").toString();
		titles[3] = "\u7B2C1\u9875";
		int startCols[] = {
			0, 12, 12, 15, 0, 1, 4, 10, 11, 13
		};
		int endCols[] = {
			11, 15, 14, 15, 0, 3, 9, 10, 12, 15
		};
		// Column spans merged on every body row, lined up with the six column headings in row 2:
		// 0, 1 to 3, 4 to 9, 10, 11 and 12, 13 to 15.
		int bodyStartCols[] = {
			0, 1, 4, 10, 11, 13
		};
		int bodyEndCols[] = {
			0, 3, 9, 10, 12, 15
		};
		int footStartCols[] = {
			0, 2, 3, 5, 6, 7, 8, 9, 12, 14
		};
		int footEndCols[] = {
			1, 2, 4, 5, 6, 7, 8, 11, 13, 15
		};
		String changeLabels[] = {
			"\u66F4\u6539\u6807\u8BB0", "\u66F4\u6539\u5355\u53F7", "\u7B7E    \u540D", "\u66F4\u6539\u6807\u8BB0", "\u66F4\u6539\u5355\u53F7", "\u7B7E    \u540D"
		};
		String signLabels[] = {
			"\u8BBE  \u8BA1", "\u6807  \u5BA1", "\u6821  \u5BF9", "\u5BA1  \u5B9A", "\u5BA1  \u6838", ""
		};
		for (int col = 0; col < cols_w.length; col++) {
			hssfsheet.setColumnWidth((short) col, (short) (cols_w[col] * 128));
		}

		for (int row = 0; row < rows_h.length; row++) {
			HSSFRow hssfrow = hssfsheet.createRow((short) row);
			hssfrow.setHeight((short) (rows_h[row] * 57));
			// Every cell is created first with an empty value, so the getRow and getCell calls
			// further down never return null within this grid.
			for (int col = 0; col < cols_w.length; col++) {
				HSSFCell hssfcell = hssfrow.createCell((short) col);
				hssfcell.setEncoding((short) 1);
				hssfcell.setCellValue("");
				// Style is chosen by band: rows 0 and 1 split at column 11 to match the title
				// merge, row 2 is the column-heading row, the last three rows are the footer and
				// all other rows are body.
				if (row == 0) {
					if (col <= 11) {
						hssfcell.setCellStyle(style11);
					} else {
						hssfcell.setCellStyle(style12);
					}
				} else
				if (row == 1) {
					if (col <= 11) {
						hssfcell.setCellStyle(style13);
					} else
					if (col == cols_w.length - 1) {
						hssfcell.setCellStyle(style15);
					} else {
						hssfcell.setCellStyle(style14);
					}
				} else
				if (row == 2) {
					if (col == 0) {
						hssfcell.setCellStyle(style13);
					} else
					if (col == cols_w.length - 1) {
						hssfcell.setCellStyle(style15);
					} else {
						hssfcell.setCellStyle(style14);
					}
				} else
				if (row == rows_h.length - 1 || row == rows_h.length - 2 || row == rows_h.length - 3) {
					if (col == 0) {
						hssfcell.setCellStyle(style31);
					} else
					if (col == cols_w.length - 1) {
						hssfcell.setCellStyle(style33);
					} else {
						hssfcell.setCellStyle(style32);
					}
				} else
				if (col == 0) {
					hssfcell.setCellStyle(style21);
				} else
				if (col == cols_w.length - 1) {
					hssfcell.setCellStyle(style23);
				} else {
					hssfcell.setCellStyle(style22);
				}
			}

		}

		for (int n = 0; n < startRows.length; n++) {
			hssfsheet.addMergedRegion(new Region((short) startRows[n], (short) startCols[n], (short) endRows[n], (short) endCols[n]));
			hssfsheet.getRow((short) startRows[n]).getCell((short) startCols[n]).setCellValue(titles[n]);
		}

		// Body rows are sheet rows 3 to 32, and column 0 gets the numbers 1 to 30 even where no
		// data row is written.
		for (int row = 0; row < 30; row++) {
			for (int n = 0; n < bodyStartCols.length; n++) {
				hssfsheet.addMergedRegion(new Region((short) (row + 3), (short) bodyStartCols[n], (short) (row + 3), (short) bodyEndCols[n]));
			}

			hssfsheet.getRow((short) (row + 3)).getCell((short) 0).setCellValue(row + 1);
		}

		for (int row = 0; row < 3; row++) {
			for (int n = 0; n < footStartCols.length; n++) {
				hssfsheet.addMergedRegion(new Region((short) (row + 33), (short) footStartCols[n], (short) (row + 33), (short) footEndCols[n]));
				// Only the bottom footer row gets change-record labels, in its first six spans (10
				// spans minus 4).
				if (row == 2 && n < footStartCols.length - 4) {
					hssfsheet.getRow((short) (row + 33)).getCell((short) footStartCols[n]).setCellValue(changeLabels[n]);
				}

			}

		}

		for (int row = 0; row < 3; row++) {
			// For footer row r, the span starting at column 8 gets signLabels[2r] and the span at
			// column 12 gets signLabels[2r + 1]; the last entry is empty, leaving column 12 of row
			// 35 blank.
			hssfsheet.getRow((short) (row + 33)).getCell((short) footStartCols[6]).setCellValue(signLabels[row * 2]);
			hssfsheet.getRow((short) (row + 33)).getCell((short) footStartCols[8]).setCellValue(signLabels[row * 2 + 1]);
		}

		int unused2 = 0;
		int rowCount = 0;
		if (tabtable.size() > 30) {
			rowCount = 30;
		} else {
			rowCount = tabtable.size();
		}
		String unusedText = "";
		String unusedText1 = "";
		int unused3 = 0;

		hssfsheet.getRow(0);
		for (int n = 0; n < rowCount; n++) {
			int mark = 0;
			Vector vector = (Vector) tabtable.get(n);
			String code = vector.get(0).toString();
			code.trim();
			String name = vector.get(1).toString();
			name.trim();
			// group header rows have a name but no item id
			if (name.length() > 0 && code.length() == 0) {
				mark = 1;
				// A header that falls on the last body row (index 29) uses style25, which has a
				// medium bottom border where style24 has a thin one, so the page frame stays
				// closed.
				if (n == 29) {
					mark = 2;
				}
			}
			HSSFRow hssfrow = hssfsheet.getRow((short) (n + 3));
			// Id and name go into the first cell of the 1 to 3 and 4 to 9 merged spans, where the
			// merged region shows them.
			hssfrow.getCell((short) 1).setCellValue(vector.get(0).toString());
			hssfrow.getCell((short) 4).setCellValue(vector.get(1).toString());
			if (mark == 1) {
				hssfrow.getCell((short) bodyStartCols[2]).setCellStyle(style24);
			}
			if (mark == 2) {
				hssfrow.getCell((short) bodyStartCols[2]).setCellStyle(style25);
			}
		}

	}

	public void contens(HSSFWorkbook hssfworkbook, HSSFSheet hssfsheet, int page) {
		// Lays out continuation page number page (1-based) on the second sheet at row offset (page
		// - 1) * 36, with 15 columns, 31 body rows and two footer rows.
		if (DEBUG) {
			System.out.println("conetens");
		}
		int unused = 0;
		int unused1 = 0;
		int startRows[] = {
			0, 0, 1, 1, 2, 2, 2, 2, 2, 2
		};
		int endRows[] = {
			1, 0, 1, 1, 2, 2, 2, 2, 2, 2
		};
		String titles[] = {
			"\u5173\u952E\u4EF6/\u91CD\u8981\u4EF6\u76EE\u5F55", "", "\u5171  \u9875", "\u7B2C  \u9875", "\u5E8F\u53F7", "\u4EE3  \u53F7", "\u540D    \u79F0", "\u9875\u6570", "\u9875\u6B21", "\u5907  \u6CE8"
		};
		titles[1] = (new StringBuffer(String.valueOf(String.valueOf(Top_Xh)))).append("-GZ \u7B2C").append(BanciName).append("\u7248").toString();
		// The cover is page 1, so content page 1 is shown as page 2.
		titles[3] = (new StringBuffer("\u7B2C")).append(page + 1).append("\u9875").toString();
		titles[2] = (new StringBuffer("\u5171")).append(page_count).append("\u9875").toString();
        // Spans for the narrower 15-column grid; the title merge ends at column 10 instead of 11.
        int startCols[] = {
			0, 11, 11, 14, 0, 1, 4, 9, 11, 12
        };
        int endCols[] = {
			10, 14, 13, 14, 0, 3, 8, 10, 11, 14
        };
		int bodyStartCols[] = {
			0, 1, 4, 9, 11, 12
		};
		int bodyEndCols[] = {
			0, 3, 8, 10, 11, 14
		};
		int footStartCols[] = {
			0, 2, 3, 5, 6, 7, 8, 10, 13
		};
		int footEndCols[] = {
			1, 2, 4, 5, 6, 7, 9, 12, 14
		};
		String changeLabels[] = {
			"\u66F4\u6539\u6807\u8BB0", "\u66F4\u6539\u5355\u53F7", "\u7B7E    \u540D", "\u66F4\u6539\u6807\u8BB0", "\u66F4\u6539\u5355\u53F7", "\u7B7E    \u540D", "\u66F4\u6539\u6807\u8BB0", "\u66F4\u6539\u5355\u53F7", "\u7B7E    \u540D"
		};
		for (int col = 0; col < cols_cont_w.length; col++) {
			hssfsheet.setColumnWidth((short) col, (short) (cols_cont_w[col] * 128));
		}

		// each content page occupies rows_cont_h.length rows of the sheet
		for (int row = 0; row < rows_cont_h.length; row++) {
			// Worked example: page 2 creates sheet rows 36 to 71.
			HSSFRow hssfrow = hssfsheet.createRow((short) (row + (page - 1) * rows_cont_h.length));
			hssfrow.setHeight((short) (rows_cont_h[row] * 57D));
			for (int col = 0; col < cols_cont_w.length; col++) {
				HSSFCell hssfcell = hssfrow.createCell((short) col);
				hssfcell.setEncoding((short) 1);
				hssfcell.setCellValue("");
				if (row == 0) {
					if (col <= 10) {
						hssfcell.setCellStyle(style11);
					} else {
						hssfcell.setCellStyle(style12);
					}
				} else
				if (row == 1) {
					if (col <= 10) {
						hssfcell.setCellStyle(style13);
					} else
					if (col == cols_cont_w.length - 1) {
						hssfcell.setCellStyle(style15);
					} else {
						hssfcell.setCellStyle(style14);
					}
				} else
				if (row == 2) {
					if (col == 0) {
						hssfcell.setCellStyle(style13);
					} else
					if (col == cols_cont_w.length - 1) {
						hssfcell.setCellStyle(style15);
					} else {
						hssfcell.setCellStyle(style14);
					}
				} else
				if (row == rows_cont_h.length - 1 || row == rows_cont_h.length - 2) {
					if (col == 0) {
						hssfcell.setCellStyle(style31);
					} else
					if (col == cols_cont_w.length - 1) {
						hssfcell.setCellStyle(style33);
					} else {
						hssfcell.setCellStyle(style32);
					}
				} else
				if (col == 0) {
					hssfcell.setCellStyle(style21);
				} else
				if (col == cols_cont_w.length - 1) {
					hssfcell.setCellStyle(style23);
				} else {
					hssfcell.setCellStyle(style22);
				}
			}

		}

		// The break goes after the page's last row, so page 2 breaks after row 2 * 36 - 1 = 71.
		hssfsheet.setRowBreak((short) (page * rows_cont_h.length - 1));
		for (int n = 0; n < startRows.length; n++) {
			hssfsheet.addMergedRegion(new Region((short) (startRows[n] + (page - 1) * rows_cont_h.length), (short) startCols[n], (short) (endRows[n] + (page - 1) * rows_cont_h.length), (short) endCols[n]));
			hssfsheet.getRow((short) (startRows[n] + (page - 1) * rows_cont_h.length)).getCell((short) startCols[n]).setCellValue(titles[n]);
		}

		// Sequence numbers start again at 1 on each page and run to 31.
		for (int row = 0; row < 31; row++) {
			for (int n = 0; n < bodyStartCols.length; n++) {
				hssfsheet.addMergedRegion(new Region((short) (row + 3 + (page - 1) * rows_cont_h.length), (short) bodyStartCols[n], (short) (row + 3 + (page - 1) * rows_cont_h.length), (short) bodyEndCols[n]));
			}

			hssfsheet.getRow((short) (row + 3 + (page - 1) * rows_cont_h.length)).getCell((short) 0).setCellValue(row + 1);
		}

		// Footer rows are local rows 34 and 35; all nine spans of the bottom row get a
		// change-record label.
		for (int row = 0; row < 2; row++) {
			for (int n = 0; n < footStartCols.length; n++) {
				hssfsheet.addMergedRegion(new Region((short) (row + 34 + (page - 1) * rows_cont_h.length), (short) footStartCols[n], (short) (row + 34 + (page - 1) * rows_cont_h.length), (short) footEndCols[n]));
				if (row == 1) {
					hssfsheet.getRow((short) (row + 34 + (page - 1) * rows_cont_h.length)).getCell((short) footStartCols[n]).setCellValue(changeLabels[n]);
				}
			}

		}

		int unused2 = 0;
		// The cover took tabtable rows 0 to 29, so page 1 shows rows 30 to 60 and page 2 rows 61
		// to 91; last is clipped to the table size on the final page.
		int first = (page - 1) * 31 + 30;
		int last = page * 31 + 30;
		if (tabtable.size() <= last) {
			last = tabtable.size();
		}
		String unusedText = "";
		String unusedText1 = "";
		int unused3 = 0;

		for (int n = first; n < last; n++) {
			int mark = 0;
			Vector vector = (Vector) tabtable.get(n);
			vector.get(0).toString();
	        String code = vector.get(0).toString();
			code.trim();
			String name = vector.get(1).toString();
			name.trim();
			// group header rows have a name but no item id
			if (name.length() > 0 && code.length() == 0) {
				mark = 1;
				// first + 30 is the last body row of this page; as on the cover, a header there
				// gets the style with the medium bottom border.
				if (n == first + 30) {
					mark = 2;
				}
			}
			// Row n maps to local body row (n - first) + 3, plus the offset of this page.
			HSSFRow hssfrow = hssfsheet.getRow((short) ((n - first) + 3 + (page - 1) * rows_cont_h.length));
			hssfrow.getCell((short) 1).setCellValue(vector.get(0).toString());
			hssfrow.getCell((short) 4).setCellValue(vector.get(1).toString());
			if (mark == 1) {
				hssfrow.getCell((short) bodyStartCols[2]).setCellStyle(style24);
			}
			if (mark == 2) {
				hssfrow.getCell((short) bodyStartCols[2]).setCellStyle(style25);
			}
		}

	}

	void processBomLine(IMANComponentBOMLine imancomponentbomline, int level) {
		// A pre-order walk: the line itself is grouped first, then its alternates, then each child
		// at level + 1; an IMANException is dumped and the rest of that subtree is skipped.
		try {
			AIFComponentContext children[] = imancomponentbomline.getChildren();
			groupItem(imancomponentbomline, level);
			if (imancomponentbomline.hasAlternates()) {
				IMANComponentBOMLine alternates[] = imancomponentbomline.listAlternates();
				for (int n = 0; n < alternates.length; n++) {
					processBomLine_Alt(alternates[n], level);
				}

			}
			if (children == null) {
				return;
			}
			for (int n = 0; n < children.length; n++) {
				IMANComponentBOMLine child = (IMANComponentBOMLine) children[n].getComponent();
				processBomLine(child, level + 1);
			}

		} catch (IMANException imanexception) {
			imanexception.dump();
		}
	}

	void processBomLine_Alt(IMANComponentBOMLine imancomponentbomline, int level) {
		try {
			// Same as processBomLine except that alternates are not looked up; children go back
			// through processBomLine, so their alternates are still visited.
			AIFComponentContext children[] = imancomponentbomline.getChildren();
			groupItem(imancomponentbomline, level);
			if (children == null) {
				return;
			}
			for (int n = 0; n < children.length; n++) {
				IMANComponentBOMLine child = (IMANComponentBOMLine) children[n].getComponent();
				processBomLine(child, level + 1);
			}

		} catch (IMANException imanexception) {
			imanexception.dump();
		}
	}

	void groupItem(IMANComponentBOMLine imancomponentbomline, int level) {
		String objectName = "";
		String objectType = "";
		String group = "";
		String itemId = "";
		String unusedText = "";
		String unusedText1 = "";
		Object unusedObject = null;
		Vector vector = new Vector();
		int found = 0;
		String unusedText2 = "";
		String unusedText3 = "";
		try {
			// The master form is read for every line, but only lines of the single accepted
			// object_type use it.
			itemId = imancomponentbomline.getItem().getProperty("item_id");
			IMANComponentForm imancomponentform = getFormFromBOMLine(imancomponentbomline);
			objectType = imancomponentbomline.getItem().getProperty("object_type");
			objectName = imancomponentbomline.getItem().getProperty("object_name");
			imancomponentbomline.getProperty("bl_has_children");
			// "0" = important part, "1" = key part
			if (objectType.equals("\u96F6\u90E8\u4EF6")) {
				String txbs = imancomponentform.getFormIMANProperty("lbj_txbs").getStringValue();
				// The lbj_txbs value is compared without regard to case, so "z" and "Z" both give
				// group 0.
				if (txbs.equalsIgnoreCase("Z") || txbs.equalsIgnoreCase("\u91CD\u8981\u4EF6")) {
					group = "0";
				} else
				if (txbs.equalsIgnoreCase("G") || txbs.equalsIgnoreCase("\u5173\u952E\u4EF6")) {
					group = "1";
				} else {
					group = "";
				}
			}
			if (group.equals("0") || group.equals("1")) {
				vector.add(itemId);
				vector.add(objectName);
				vector.add(group);
				// Rows are deduplicated by item id with a linear scan, so an item reached through
				// several BOM paths appears once, with the data from the first visit.
				for (int n = 0; n < tabtable.size(); n++) {
					Vector row = (Vector) tabtable.get(n);
					if (row.get(0).equals(vector.get(0))) {
						found = 1;
						break;
					}
				}

				if (found == 0) {
					tabtable.add(vector);
				}
			}
		} catch (IMANException imanexception) {
			imanexception.dump();
		}
	}

	IMANComponentForm getFormFromRev(IMANComponentItemRevision imancomponentitemrevision) {
		AIFComponentContext children[] = null;
		try {
			// Returns the first object under the IMAN_master_form_rev relation, or null if reading
			// throws; callers then use the form without a null check.
			children = imancomponentitemrevision.getChildren("IMAN_master_form_rev");
			return (IMANComponentForm) children[0].getComponent();
		} catch (IMANException imanexception) {
			imanexception.dump();
		}
		return null;
	}

	IMANComponentForm getFormFromBOMLine(IMANComponentBOMLine imancomponentbomline) {
		Object unusedObject = null;
		try {
			// Gets the form through the line's revision; an exception from getItemRevision is
			// dumped and null is returned.
			return getFormFromRev(imancomponentbomline.getItemRevision());
		} catch (IMANException imanexception) {
			imanexception.dump();
		}
		return null;
	}

	// 0 = valid, 1 = illegal item type or read error, 2 = no configured revision (see Er_string)
	public int check_val(IMANComponentBOMLine imancomponentbomline) {
		// Order of checks: the line's own object_type (one of three accepted values), then its
		// configured revision, then its alternates through check_val_Alt, then its children; the
		// first nonzero result ends the walk.
		int result = 0;
		try {
			String objectType = imancomponentbomline.getItem().getProperty("object_type");
			String configString = imancomponentbomline.getProperty("bl_config_string");
			if (objectType.equals("\u96F6\u90E8\u4EF6") || objectType.equals("\u6210\u4EF6") || objectType.equals("\u6807\u51C6\u4EF6")) {
				// The bl_config_string is compared without regard to case against the text shown
				// for a line with no configured revision.
				if (configString.equalsIgnoreCase("No Configured Revision")) {
					Er_string = (new StringBuffer("PSE\u4E2D\u7684\u96F6\u4EF6")).append(imancomponentbomline.getItem().getProperty("item_id")).append("\u6CA1\u6709\u5408\u9002\u7684\u7248\u672C\u53EF\u4EE5\u4F7F\u7528").toString();
					return 2;
				}
				AIFComponentContext children[] = imancomponentbomline.getChildren();
				if (imancomponentbomline.hasAlternates()) {
					IMANComponentBOMLine alternates[] = imancomponentbomline.listAlternates();
					for (int n = 0; n < alternates.length; n++) {
						result = check_val_Alt(alternates[n]);
						if (result == 1) {
							return 1;
						}
						if (result == 2) {
							return 2;
						}
					}

				}
				if (children == null) {
					return 0;
				}
				for (int n = 0; n < children.length; n++) {
					IMANComponentBOMLine child = (IMANComponentBOMLine) children[n].getComponent();
					result = check_val(child);
					// Er_string keeps the id of the line that has no configured revision.
					if (result != 0) {
						if (result == 2 && Er_string.equals("")) {
							Er_string = (new StringBuffer("PSE\u4E2D\u7684\u96F6\u4EF6")).append(child.getItem().getProperty("item_id")).append("\u6CA1\u6709\u5408\u9002\u7684\u7248\u672C\u53EF\u4EE5\u4F7F\u7528").toString();
						}
						return result;
					}
				}

			} else {
				return 1;
			}
		} catch (IMANException imanexception) {
			imanexception.dump();
			return 1;
		}
		return result;
	}

	public int check_val_Alt(IMANComponentBOMLine imancomponentbomline) {
		// The same check for an alternate line: alternates of alternates recurse here, while
		// children go through check_val.
		int result = 0;
		try {
			String objectType = imancomponentbomline.getItem().getProperty("object_type");
			String configString = imancomponentbomline.getProperty("bl_config_string");
			if (objectType.equals("\u96F6\u90E8\u4EF6") || objectType.equals("\u6210\u4EF6") || objectType.equals("\u6807\u51C6\u4EF6")) {
				if (configString.equalsIgnoreCase("No Configured Revision")) {
					Er_string = (new StringBuffer("PSE\u4E2D\u7684\u96F6\u4EF6")).append(imancomponentbomline.getItem().getProperty("item_id")).append("\u6CA1\u6709\u5408\u9002\u7684\u7248\u672C\u53EF\u4EE5\u4F7F\u7528").toString();
					return 2;
				}
				AIFComponentContext children[] = imancomponentbomline.getChildren();
				if (imancomponentbomline.hasAlternates()) {
					IMANComponentBOMLine alternates[] = imancomponentbomline.listAlternates();
					for (int n = 0; n < alternates.length; n++) {
						result = check_val_Alt(alternates[n]);
						if (result != 0) {
							if (result == 2 && Er_string.equals("")) {
								Er_string = (new StringBuffer("PSE\u4E2D\u7684\u96F6\u4EF6")).append(alternates[n].getItem().getProperty("item_id")).append("\u6CA1\u6709\u5408\u9002\u7684\u7248\u672C\u53EF\u4EE5\u4F7F\u7528").toString();
							}
							return result;
						}
					}

				}
				if (children == null) {
					return 0;
				}
				for (int n = 0; n < children.length; n++) {
					IMANComponentBOMLine child = (IMANComponentBOMLine) children[n].getComponent();
					result = check_val(child);
					if (result != 0) {
						if (result == 2 && Er_string.equals("")) {
							Er_string = (new StringBuffer("PSE\u4E2D\u7684\u96F6\u4EF6")).append(child.getItem().getProperty("item_id")).append("\u6CA1\u6709\u5408\u9002\u7684\u7248\u672C\u53EF\u4EE5\u4F7F\u7528").toString();
						}
						return result;
					}
				}
				return result;
			} else {
				return 1;
			}
		} catch (IMANException imanexception) {
			imanexception.dump();
			result = 1;
		}
		return result;
	}

	public String getCurrentDir() {
		// new File drops a trailing separator from the property, so the result ends with exactly
		// one, for example "/tmp" or "/tmp/" both give "/tmp/".
		return new File(System.getProperty("java.io.tmpdir")) + File.separator;
	}

	void cleanMemery() {
		// Empties tabtable and all four tbls buckets and replaces them with new vectors, so the
		// next run collects from scratch; run calls it on every exit after collection begins.
		tabtable.removeAllElements();
		tabtable = new Vector();
		for (int i = 0; i < 4; i++) {
			tbls[i].removeAllElements();
			tbls[i] = new Vector();
		}

	}

	void fillOutVector(String fileName) {
		// Writes nothing to the file; with DEBUG on it prints each row as "id|name|" on standard
		// output.
		for (int i = 0; i < tabtable.size(); i++) {
			Vector vector = (Vector) tabtable.get(i);
			if (DEBUG) {
				System.out.print((new StringBuffer(String.valueOf(String.valueOf(vector.get(0))))).append("|").toString());
			}
			if (DEBUG) {
				System.out.print((new StringBuffer(String.valueOf(String.valueOf(vector.get(1))))).append("|").toString());
			}
			if (DEBUG) {
				System.out.println();
			}
		}

	}

	// replaces every character other than letters, digits and '.' with '_'
	String validate(String s) {
		char chars[] = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			// Character.isLetter also accepts non-Latin letters, so those stay in the file name
			// while dashes, spaces and slashes become '_'.
			if (!Character.isDigit(chars[i]) && !Character.isLetter(chars[i]) && chars[i] != '.') {
				chars[i] = '_';
			}
		}

		return new String(chars);
	}

	/**
	 * Modal dialog that reads the version text; it keeps its widgets in the owner's fields and
	 * writes the result into owner.BanciName.
	 */
	public static class OutputSelect extends AbstractAIFDialog {

		private void Init()
			throws Exception {
			setTitle("\u8F93\u5165\u6570\u636E");
			// Fixed 300 by 200 size, centred: on a 1920 by 1080 screen the corner lands at (810,
			// 440).
			setSize(new Dimension(300, 200));
			Toolkit toolkit = Toolkit.getDefaultToolkit();
			Dimension screenSize = toolkit.getScreenSize();
			Dimension size = getSize();
			setLocation((screenSize.width - size.width) / 2, (screenSize.height - size.height) / 2);
			JPanel topPanel = new JPanel(new BorderLayout());
			JPanel buttonPanel = new JPanel(new ButtonLayout());
			JPanel fieldPanel = new JPanel(new PropertyLayout());
			new JPanel(new BorderLayout());
			// The widgets are created here again and replace the placeholders set in the
			// constructor.
			owner.nameLabel = new JLabel("\u7248\u6B21: ");
			owner.nameText = new JTextField(30);
			owner.okButton = new JButton("\u786E\u5B9A");
			owner.cancelButton = new JButton("\u53D6\u6D88");
			fieldPanel.add("1.1.RIGHT.CENTER.PREFERRED.PREFERRED", owner.nameLabel);
			fieldPanel.add("1.2.LEFT.CENTER.PREFERRED.PREFERRED", owner.nameText);
			buttonPanel.add(owner.okButton);
			buttonPanel.add(owner.cancelButton);
			getContentPane().setLayout(new VerticalLayout(8, 10, 10, 5, 5));
			getContentPane().add("top", topPanel);
			getContentPane().add("top", fieldPanel);
			getContentPane().add("bottom", buttonPanel);
			getContentPane().add("bottom", new Separator());
			// Enter triggers the OK button as the default button.
			getRootPane().setDefaultButton(owner.okButton);
			owner.okButton.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent actionevent) {
					okButton_actionPerformed(actionevent);
				}
			});
			owner.cancelButton.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent actionevent) {
					cancelButton_actionPerformed(actionevent);
				}
			});
		}

		protected void processWindowEvent(WindowEvent windowevent) {
			// The super call runs first so the usual window handling happens before the dialog is
			// disposed.
			super.processWindowEvent(windowevent);
			// Closing disposes the dialog without changing BanciName.
			if (windowevent.getID() == WindowEvent.WINDOW_CLOSING) {
				dispose();
			}
		}

		void okButton_actionPerformed(ActionEvent actionevent) {
			// Empty text keeps the dialog open with a message; otherwise dispose ends the modal
			// show() in run, which then reads BanciName.
			owner.BanciName = owner.nameText.getText();
			if (owner.BanciName.equals("")) {
				JOptionPane.showMessageDialog(null, "\u5FC5\u987B\u8F93\u5165\u7248\u6B21!", "\u9519\u8BEF!", 1);
				return;
			} else {
				dispose();
				return;
			}
		}

		void cancelButton_actionPerformed(ActionEvent actionevent) {
			// Clearing BanciName is what makes run stop after the dialog closes.
			owner.BanciName = "";
			dispose();
		}

		/**
		 * The report action whose fields this dialog reads and writes.
		 */
		private final reportGZ owner;

		public OutputSelect(reportGZ report, JFrame frame) {
			// Modal, so show() in run blocks; if Init throws, the trace is printed and the dialog
			// may open without some of its widgets.
			super(frame, true);
			owner = report;
			owner.nameLabel = new JLabel();
			owner.nameText = new JTextField();
			try {
				Init();
			}
			catch (Exception exception) {
				exception.printStackTrace();
			}
		}
	}

}
