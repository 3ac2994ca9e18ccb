/*
 * Builds an Excel drawing list (图样目录) from the BOM in the structure editor and attaches it to the
 * top item revision as an MSExcel dataset. run() checks that the user owns the top revision and
 * that it is a 零部件, asks for an edition through the modal OutputSelect dialog, and validates the
 * whole structure with check_val. processBomLine and groupItem then walk the BOM and gather one
 * row per qualifying item id into tabtable, which regroup sorts into four categories with heading
 * rows. cover1 writes up to 30 rows on the first sheet and contens writes each further 31-row page
 * onto a second sheet; the file is saved to the temp directory, pasted as a dataset and deleted.
 * All steps share the instance fields, and cleanMemery empties the row tables on the normal end
 * and on the failure paths that call it.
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

/**
 * Per-run state is kept in instance fields rather than locals; run() resets tops, line_C and
 * val_check at its start, while tabtable and tbls start empty only because cleanMemery cleared
 * them at the end of the previous run.
 */
public class reprtTuyang extends AbstractAIFAction
{
	private PSEApplication pseApplication;
	private IMANSession    session;
	/**
	 * Report rows, each a Vector. groupItem adds [item id, object name, category "0" to "3"];
	 * regroup then rebuilds the list with title and heading rows ["", text], blank rows ["", ""]
	 * and the sorted item rows. cover1 and contens read only elements 0 and 1.
	 */
	private Vector tabtable = new Vector();
	/**
	 * When true, run, regroup, groupItem, contens and fillOutVector print trace lines to standard
	 * output.
	 */
	private boolean DEBUG = true;              //Debug
	
	
	private  int tops;
	private InterfaceAIFComponent[] interAIFCom = null;//选中的组件
	private WaitDialog wdlg = null;                    //提示框
	private int line_C = 0;
	/**
	 * Set from check_val in run(); a value of 1 or 2 stops the report before any traversal.
	 */
	private int val_check = 0; //0无异常;1,包含非法的物料类型;2,找不到有效版本;

	private String top_itemid;
	/**
	 * check_val and check_val_Alt write here the item id of the line whose bl_config_string
	 * reports no configured revision; run() shows it when val_check is 2.
	 */
	private String Er_string = ""; //错误提示
	/**
	 * Paste target for the new dataset when okToModify() allows it; otherwise the user's new-stuff
	 * folder receives it.
	 */
	private IMANComponentItemRevision top_rev = null;
	private IMANComponentBOMLine      selBOMLine = null;   //记录顶层的BOMLine

	/**
	 * Model value lbj_xh from the top line's master form; groupItem compares each part's model
	 * with it case-insensitively. Top_Xh holds the same value with its first hyphen removed and is
	 * what the sheet titles show.
	 */
	private String Top_Xinghao = "";
    private IMANComponentDataset  newDataset;
    /**
     * Edition text from OutputSelect; it is "" after Cancel or closing the window, and run()
     * treats null or "" as a cancelled report.
     */
    private String BanciName = "";
    /**
     * Dialog widgets are created and wired by OutputSelect, which stores them on this action so
     * the entered text can be read back.
     */
    private JLabel nameLabel;
    private JTextField nameText;
    private String Top_Xh = "";

    private JButton okButton;
    private JButton cancelButton;
	
	/**
	 * Fonts and styles are created anew in run() for every workbook, because HSSF fonts and styles
	 * belong to the workbook that made them; cover1 and contens read them from these fields.
	 */
	HSSFFont font;     //字体样式
	HSSFFont font2;     //字体样式
	HSSFFont font3;     //字体样式
	HSSFFont font4;     //字体样式

	/**
	 * The first digit names the band a style is used for: 1 for header rows 0 to 2, 2 for record
	 * rows, 3 for the bottom rows. Medium borders on the outer sides draw the frame; style24 and
	 * style25 are bold underlined and replace the name cell of heading rows.
	 */
	HSSFCellStyle style11; //封面1
	HSSFCellStyle style12; //封面2
	HSSFCellStyle style13; //封面3
	HSSFCellStyle style14; //封面4
	HSSFCellStyle style15; //封面5
	HSSFCellStyle style21; //封面6
	HSSFCellStyle style22; //封面7
	HSSFCellStyle style23; //封面8
	HSSFCellStyle style24; //封面9
	HSSFCellStyle style25; //封面10
	HSSFCellStyle style31; //封面11
	HSSFCellStyle style32; //封面12
	HSSFCellStyle style33; //封面13
	
	String item_type = ""; //组件类别
	
	
    /**
     * One bucket per category "0" to "3", filled by regroup from element 2 of each row; count is
     * incremented alongside and only tested for being above zero.
     */
    private Vector    tbls[] = {new Vector(),new Vector(),new Vector(),new Vector()};
    private int count[]  = {0,0,0,0};   //统计项目个数
    /**
     * Total pages including the cover, computed in run() before any layout and printed as 共N页 on
     * every page.
     */
    private int page_count  =0; //纪录页数
    /**
     * Sixteen cover columns; each unit becomes 128 of POI's 1/256-character width units, so a
     * value of 8 gives a column four characters wide.
     */
    private int cols_w[] = {8, 7, 15, 10, 12, 15, 15, 22, 15, 6, 10, 7, 3, 12, 6,17}; //封面列宽
    /**
     * Multiplied by 56.5 and passed to setHeight, which takes 1/20 point, so 8 becomes 452, about
     * 22.6 points. The cover puts the title in rows 0 and 1, headings in row 2, records in rows 3
     * to 32 and the sign-off block in rows 33 to 35.
     */
    private int rows_h[] = {12, 6, 11, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 6, 6, 6}; //封面行高
    /**
     * Fifteen continuation columns, on the same 128-per-unit scale as the cover.
     */
    private int cols_cont_w[] = {8, 4, 24, 17, 7, 12, 24, 24, 5, 7, 3, 10, 11, 7,17}; //续页列宽
    /**
     * Heights of one continuation page; its length is also the number of sheet rows each page
     * takes, so contens places page n at (n-1) times this length. Records fill rows 3 to 33 and
     * the change block rows 34 and 35.
     */
    private double rows_cont_h[] = {10, 6, 11, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 6, 6}; //续页行高
	/**
	 * 构造函数
	 */
	public reprtTuyang( PSEApplication pseApplication, String actionName )
	{
		super( pseApplication, actionName );
		
		this.pseApplication = pseApplication;
		// The session is cast once here and later used for the current user and for the MSExcel
		// dataset type.
		this.session        = (IMANSession) pseApplication.getSession(); 
		
	}
	
	/**
	 * Runs the whole report in order: permission and type checks, edition dialog, structure check,
	 * traversal, regrouping, workbook layout, save, dataset creation and cleanup. A failing check
	 * shows a message and returns.
	 */
	public void run() 
	{
		
		IMANComponentBOMLine topBOMLine = null;
		Frame frame = null;
			
		String path ="";
		String namestr = "";

        tops=0;
		AIFDesktop desktop = pseApplication.getDesktop();
		interAIFCom  = pseApplication.getTargetComponents();
		wdlg = new WaitDialog( desktop, "正在生成报表", false  );

		line_C=0;
		val_check=0;		
		// Only a null selection is rejected; the selected components are not used further, because
		// the report always starts from the BOM window's top line.
		if( interAIFCom == null) 	
		{
			MessageBox msgBox = new MessageBox("请选择一个BOMLine！","提示",1);
			msgBox.setModal(true);
			msgBox.setVisible(true);
			return;
		} 
		
    	try 
    	{
    		topBOMLine = pseApplication.getBOMPanel().getBOMWindow().getTopBOMLine();
    		IMANComponentUser user       = session.getUser();
			
    		String userid = "";			
    		String group = "";
    		String owner_user = "";
    		String owner = "";
    		String ter="";	
			
    		userid = user.getUserId();

    		//只有顶层的拥有者才能输出
    		owner = topBOMLine.getItemRevision().getProperty("owning_user");
    		
    		// owning_user is reduced to the bare user id: splitting on spaces and '(' keeps the
    		// last token, then splitting on ')' drops the closing bracket, so "Name (u01)" gives
    		// "u01)" and then "u01".
    		for (StringTokenizer st = new StringTokenizer(owner, " ("); st.hasMoreTokens();) 
			{
				owner_user = st.nextToken();				
			}
			
			for (StringTokenizer st1 = new StringTokenizer(owner_user,")"); st1.hasMoreTokens();) 
			{
				ter = st1.nextToken();
				owner_user=ter;
			}
			
	 		// Only the owner of the top revision may produce the report; the comparison is
	 		// case-sensitive.
	 		if(userid.equals(owner_user))
			{
			}else
			{
				MessageBox msgBox = new MessageBox("您没有权限进行数据的输出！","提示",1);
				msgBox.setModal(true);
				msgBox.setVisible(true);
				return;				
			}
			
			item_type = topBOMLine.getItem().getProperty("object_type");
			// The type test uses the exact string 零部件, so any other top item type stops here
			// before the dialog opens.
			if(item_type.equals("零部件")) {}
			else
			{
				MessageBox msgBox = new MessageBox("PSE窗口的最顶层必须是零部件","错误",200);
				msgBox.setModal(true);
				msgBox.setVisible(true);				
				return;				
			}		
		
			// OutputSelect is modal, so show() blocks until OK, Cancel or the window close box has
			// set BanciName.
			OutputSelect abDlg = new OutputSelect(this, pseApplication.getDesktop());
			abDlg.show();	
			
			if(DEBUG) System.out.println("版次:"+ BanciName);
			
			// An empty edition means the dialog was cancelled; the desktop is not locked yet, so
			// returning needs no cleanup.
			if(BanciName==null || BanciName.equals(""))
			{
				return;
			}
			
			// The desktop is locked before the structure check because check_val walks the whole
			// structure; the later failure paths call setIdleAndUnlock to release it.
			desktop.setBusyAndLock( "正在生成报表，请稍侯......" );
			wdlg.setVisible(true);

			//检测物料合法性
			val_check = check_val(topBOMLine);
		}catch (IMANException imanException) 
		{
			imanException.dump();
			return;
		}
		// check_val returns 1 for a disallowed item type or an exception during the check, and 2
		// for a line without a configured revision, whose message is then in Er_string.
		if(this.val_check==1) //包含非法的物料类型
		{
			MessageBox msgBox = new MessageBox("PSE窗口的包含非法的item类型,不能进行报表操作,","错误",200);
			msgBox.setModal(true);
			msgBox.setVisible(true);
			wdlg.setVisible(false);
			desktop.setIdleAndUnlock();
			return ;
		}else if(this.val_check==2) //找不到有效版本
		{
			MessageBox msgBox = new MessageBox(this.Er_string,"错误",200);
			msgBox.setModal(true);
			msgBox.setVisible(true);
			wdlg.setVisible(false);
			desktop.setIdleAndUnlock();
			return ;
		}
		
		Stack allExpanded = new Stack();
		Stack allTopLines = new Stack();		
		try
		{
			//-----------------------------------------------------------
			//    对物料类型再次检查----
			//-----------------------------------------------------------			
			if(topBOMLine.getItem().getProperty("object_type").equals("零部件")) {}
			else
			{
				MessageBox msgBox = new MessageBox("PSE窗口的最顶层必须是零部件","错误",200);
				msgBox.setModal(true);
				msgBox.setVisible(true);				
				return;				
			}				

			//-----------------------------------------------------------
			//    遍历查询BOMLine圖樣目錄
			//-----------------------------------------------------------
				
				top_itemid = topBOMLine.getItem().getProperty("item_id");
				top_rev = topBOMLine.getItemRevision();		
				// The file name is item id, "_", revision id and "ML.xls"; validate replaces every
				// character other than letters, digits and dots, so item "AB-12" at revision "A"
				// gives "AB_12_AML.xls" inside the temp directory.
				path = topBOMLine.getItem().getProperty("item_id") + "_" + topBOMLine.getItemRevision().getProperty("item_revision_id")+ "ML.xls";		
				path=validate(path);		
				path = getCurrentDir() + path; //生成xls文件的路径				
				// The dataset name joins id and revision with a slash; a name longer than 32
				// characters is cut to its first 31.
				namestr = topBOMLine.getItem().getProperty("item_id") + "/" +topBOMLine.getItemRevision().getProperty("item_revision_id") +"ML";
				if(namestr.length()>32)namestr = namestr.substring(0,31);//这里的获取的项目名称通过接口输入有可能大于32,所以我们需要对它进行截取
			
			desktop.setBusyAndLock( "正在生成报表，请稍侯......" );

			//------型号中如果有-就去掉-号
			Top_Xinghao = getFormFromBOMLine(topBOMLine).getFormIMANProperty("lbj_xh").getStringValue(); //型號
			// The model is required: it forms the sheet titles and groupItem matches every part's
			// model against it.
			if(Top_Xinghao.length()<1)
			{
				MessageBox msgBox = new MessageBox("PSE中的顶层中的首用型号不能为空,无法生成报表！","提示",1);
				msgBox.setModal(true);
				msgBox.setVisible(true);
				cleanMemery();
				wdlg.setVisible(false);
				desktop.setIdleAndUnlock();
				return;
				
			}
			String temp = "";    
			String Date_S = "";				
			int yy = 0;
			int mm = 0;

			int xh_length = 0;
			int xh_pos = 0;
			String xh_suff="";            //型号-后面的部分
			
			String get_xinghao = Top_Xinghao;
			xh_length=get_xinghao.length();				
			// Only the first hyphen is removed, and only when it is not the first character:
			// "ABC-12" gives "ABC12", "A-B-C" gives "AB-C", "-AB" stays as it is, and the trailing
			// hyphen of "ABC-" leaves "ABC".
			xh_pos= get_xinghao.indexOf("-");
			if(xh_pos>0) 
			{	
				Top_Xh = get_xinghao.substring(0,xh_pos);//这个应该没 有-号
				xh_suff="";
				
				if(xh_length>(xh_pos+1))
				{
					xh_suff = get_xinghao.substring(xh_pos+1,xh_length);
				}
				
				Top_Xh += xh_suff;       //型号格式
				
			}else
			{
				Top_Xh =  Top_Xinghao;
			}		
			
			//-----------------------------------------------------------
			//    遍历查询BOM
			//-----------------------------------------------------------
			selBOMLine    = topBOMLine;
			wdlg.setVisible( true );	
			// The traversal starts at level 0, so the top line and its alternates are the lines
			// that can receive category "0".
			processBomLine( selBOMLine, 0 );
			// regroup must follow the traversal: it moves the rows into tbls by category and
			// rebuilds tabtable with heading rows, which the page count and layout below depend
			// on.
			regroup();   //重新组合Tab表格中的数据
			
			fillOutVector( path );    //调试输出
			
		}catch(Exception aifException) 
		{
			aifException.printStackTrace();
			System.out.println("exception");
			MessageBox.post(aifException);	
			cleanMemery();
			wdlg.setVisible(false);
			desktop.setIdleAndUnlock();
			return;
		}
		
				
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet();
		
		// In POI, margin indexes 0 to 3 are left, right, top and bottom, given in inches: a 1 inch
		// left margin and 0.082 inch on the other three sides.
		sheet.setMargin((short)0,1);
		sheet.setMargin((short)1,0.082);
		sheet.setMargin((short)2,0.082);
		sheet.setMargin((short)3,0.082);
		HSSFPrintSetup ps = sheet.getPrintSetup();
		ps.setFooterMargin(0.082);
		ps.setHeaderMargin(0.082);
		ps.setPaperSize(ps.A4_PAPERSIZE);
		ps.setFitHeight((short)1);  //合并成一页
		sheet.setVerticallyCenter(true);

		// The third argument selects UTF-16 encoding so the Chinese sheet name is stored intact.
		wb.setSheetName(0,"图样目录首页",(short)1);
		
		
		font = wb.createFont();     //字体样式
		font.setFontHeightInPoints((short) 11);//字大小
		font.setFontName("宋体");
		
		font2 = wb.createFont();     //字体样式
		font2.setFontHeightInPoints((short) 8);//字大小
		font2.setFontName("宋体");		

		font3 = wb.createFont();     //字体样式
		font3.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		font3.setFontHeightInPoints((short) 20);//字大小
		
		font4 = wb.createFont();     //字体样式
		font4.setUnderline(HSSFFont.U_SINGLE);
		font4.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);//加粗
		font4.setFontHeightInPoints((short) 11);       //字大小
		font4.setFontName("宋体");

		// Title style: 20-point bold, wrapped and centred, with a medium frame on top, left and
		// bottom.
		style11  = wb.createCellStyle();
		style11.setBorderBottom(HSSFCellStyle.BORDER_MEDIUM);
		style11.setBorderLeft(HSSFCellStyle.BORDER_MEDIUM);
		style11.setBorderRight(HSSFCellStyle.BORDER_THIN);
		style11.setBorderTop(HSSFCellStyle.BORDER_MEDIUM);
		style11.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		style11.setFont(font3);
		style11.setWrapText(true);
		style11.setAlignment(HSSFCellStyle.ALIGN_CENTER);	
		
		style12  = wb.createCellStyle();
		style12.setBorderBottom(HSSFCellStyle.BORDER_THIN);
		style12.setBorderRight(HSSFCellStyle.BORDER_MEDIUM);
		style12.setBorderTop(HSSFCellStyle.BORDER_MEDIUM);
		style12.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		style12.setFont(font);
		style12.setWrapText(true);
		style12.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		
		style13  = wb.createCellStyle();
		style13.setBorderBottom(HSSFCellStyle.BORDER_MEDIUM);
		style13.setBorderLeft(HSSFCellStyle.BORDER_MEDIUM);
		style13.setBorderRight(HSSFCellStyle.BORDER_THIN);
		style13.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		style13.setFont(font);
		style13.setWrapText(true);
		style13.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		
		style14  = wb.createCellStyle();
		style14.setBorderBottom(HSSFCellStyle.BORDER_MEDIUM);
		style14.setBorderRight(HSSFCellStyle.BORDER_THIN);
		style14.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		style14.setFont(font);
		style14.setWrapText(true);
		style14.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		
		style15  = wb.createCellStyle();
		style15.setBorderBottom(HSSFCellStyle.BORDER_MEDIUM);
		style15.setBorderRight(HSSFCellStyle.BORDER_MEDIUM);
		style15.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		style15.setFont(font);
		style15.setWrapText(true);
		style15.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		
		style21  = wb.createCellStyle();
		style21.setBorderBottom(HSSFCellStyle.BORDER_THIN);
		style21.setBorderLeft(HSSFCellStyle.BORDER_MEDIUM);
		style21.setBorderRight(HSSFCellStyle.BORDER_THIN);
		style21.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		style21.setFont(font);
		setShrinkToFit(style21, true); //当不能打印了后我们需要对打印的格式进行缩放
		style21.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		
		style22  = wb.createCellStyle();
		style22.setBorderBottom(HSSFCellStyle.BORDER_THIN);
		style22.setBorderRight(HSSFCellStyle.BORDER_THIN);
		style22.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		style22.setFont(font);
		setShrinkToFit(style22, true); //当不能打印了后我们需要对打印的格式进行缩放
		style22.setAlignment(HSSFCellStyle.ALIGN_LEFT);
		
		style23  = wb.createCellStyle();
		style23.setBorderBottom(HSSFCellStyle.BORDER_THIN);
		style23.setBorderRight(HSSFCellStyle.BORDER_MEDIUM);
		style23.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		style23.setFont(font);
		setShrinkToFit(style23, true); //当不能打印了后我们需要对打印的格式进行缩放
		style23.setAlignment(HSSFCellStyle.ALIGN_LEFT);
		
		// Heading-row name cell: bold underlined 11 point. style25 adds a medium bottom border and
		// is used when a heading lands on a page's last record row, so the line above the bottom
		// block stays medium.
		style24  = wb.createCellStyle();
		style24.setBorderBottom(HSSFCellStyle.BORDER_THIN);
		style24.setBorderLeft(HSSFCellStyle.BORDER_THIN);
		style24.setBorderRight(HSSFCellStyle.BORDER_THIN);
		style24.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		style24.setFont(font4);
		setShrinkToFit(style24, true); //当不能打印了后我们需要对打印的格式进行缩放
		style24.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		
		style25  = wb.createCellStyle();
		style25.setBorderBottom(HSSFCellStyle.BORDER_MEDIUM);
		style25.setBorderLeft(HSSFCellStyle.BORDER_THIN);
		style25.setBorderRight(HSSFCellStyle.BORDER_THIN);
		style25.setBorderTop(HSSFCellStyle.BORDER_THIN);
		style25.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		style25.setFont(font4);
		setShrinkToFit(style25, true); //当不能打印了后我们需要对打印的格式进行缩放
		style25.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		
		// Bottom-band styles use the 8-point font with medium top and bottom borders around the
		// sign-off rows.
		style31  = wb.createCellStyle();
		style31.setBorderBottom(HSSFCellStyle.BORDER_MEDIUM);
		style31.setBorderLeft(HSSFCellStyle.BORDER_MEDIUM);
		style31.setBorderRight(HSSFCellStyle.BORDER_THIN);
		style31.setBorderTop(HSSFCellStyle.BORDER_MEDIUM);
		style31.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		style31.setFont(font2);
		style31.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		
		style32  = wb.createCellStyle();
		style32.setBorderBottom(HSSFCellStyle.BORDER_MEDIUM);
		style32.setBorderRight(HSSFCellStyle.BORDER_THIN);
		style32.setBorderTop(HSSFCellStyle.BORDER_MEDIUM);
		style32.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		style32.setFont(font2);
		style32.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		
		style33  = wb.createCellStyle();
		style33.setBorderBottom(HSSFCellStyle.BORDER_MEDIUM);
		style33.setBorderRight(HSSFCellStyle.BORDER_MEDIUM);
		style33.setBorderTop(HSSFCellStyle.BORDER_MEDIUM);
		style33.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		style33.setFont(font2);
		style33.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		
		//填写封面
        int rec_count =0;
        int check=0;
        rec_count = tabtable.size();   //获取总行数
    	
        // After regroup, tabtable is empty only when no item qualified, because any qualifying
        // item brings eight fixed title and blank rows with it.
        if(rec_count<1)
        {
			MessageBox msgBox = new MessageBox("没有满足报表的数据,无法生成报表！","提示",1);
			msgBox.setModal(true);
			msgBox.setVisible(true);
			cleanMemery();
			wdlg.setVisible(false);
			desktop.setIdleAndUnlock();
			return;
        }
        rec_count=0;		
        //计算页数
        if(tabtable.size()>30)
        {
        	rec_count=tabtable.size()-30;
        	if(rec_count%31==0)
        	{
        		page_count=rec_count/31+1;
        	}else
        	{
        		page_count=rec_count/31+2;
        	}
        }else
        {
        	page_count=1;
        }

        // One page needs only the cover; otherwise the continuation pages are stacked one below
        // another on a second sheet.
        if(page_count==1) //一页的时候就制作一页
        {
            cover1(wb,sheet);
        }else
        {
            //先填写封面再制作续页
           //填写封面
            cover1(wb,sheet);
           //填写续页
            rec_count=0;
        	// The second sheet repeats the first sheet's margins, paper size and fit settings.
        	HSSFSheet sheet2 = wb.createSheet();
    		sheet2.setMargin((short)0,1);
    		sheet2.setMargin((short)1,0.082);
    		sheet2.setMargin((short)2,0.082);
    		sheet2.setMargin((short)3,0.082);
    		HSSFPrintSetup ps2 = sheet2.getPrintSetup();
    		ps2.setFooterMargin(0.082);
    		ps2.setHeaderMargin(0.082);
    		ps2.setPaperSize(ps2.A4_PAPERSIZE);
    		ps2.setFitHeight((short)1);  //合并成一页
    		sheet2.setVerticallyCenter(true);
    		wb.setSheetName(1,"图样目录正文",(short)1);
           //填写续页
            for(int j=1;j<page_count;j++)
            {
            	// contens gets page numbers 1 to page_count-1; page n shows tabtable rows
            	// (n-1)*31+30 up to n*31+29.
            	contens(wb, sheet2, j);
            }
         	
        }
        
        try
        { 
        	// The inner finally closes the stream even when write fails; the failure is then
        	// reported by the outer catch.
        	FileOutputStream out = new FileOutputStream(path);
            //生成Excel文件
            try
            {
        	wb.write(out);            
            }finally
            {
            out.close();
            }
        }catch(Exception aifException) 
		{
			aifException.printStackTrace();
			System.out.println("exception");
			MessageBox.post(aifException);	
			cleanMemery();
			wdlg.setVisible(false);
			desktop.setIdleAndUnlock();
			return;
		}
		String files[]  = {path};       //generate the array of file paths
        String filetype[] = {"excel"};     //generate the array of file types
		try
       {
            IMANComponentDatasetType  excelType = null; //generate a type object for excel

                // The dataset is created from the MSExcel type with namestr as its name and the
                // xls attached as an "excel" file.
                excelType = (IMANComponentDatasetType) session.getTypeComponent("MSExcel");
              //create a the new dataset with form properties
                newDataset = excelType.create(namestr,"图样目录", "MSExcel");//这里面指定数据集的类型
                newDataset.setFiles( files, filetype );

	           //paste the newdataset to one revision

				//create a paste command
	           InterfaceAIFComponent targets[]    = new InterfaceAIFComponent[1];

	           // When the top revision cannot be modified, the dataset is pasted into the user's
	           // new-stuff folder instead.
	           if(top_rev.okToModify()) 
	           {
                targets[0] = top_rev;
                }else
                {
                    IMANComponentUser user = session.getUser();
                    targets[0] = user.getNewStuffFolder();
                }
                
	            // The paste command receives a null frame, since frame is never assigned in run().
	            PasteCommand paste = new PasteCommand(new IMANComponent[] { newDataset }, targets , frame);
	            paste.executeModal();

        }catch(Exception  aifException)
        {
            aifException.printStackTrace();
			System.out.println("exception");
			MessageBox.post(aifException);	            
        }
		
        //删除文件
		File file=new File(path);
		if(file.exists()) //文件存在的时候删除文件
		{
			file.delete();
		}		
		//数据清理
		cleanMemery();
		wdlg.setVisible(false);
		desktop.setIdleAndUnlock();
	}
	
    /**
     * Splits tabtable by category into tbls, sorts each bucket by item id, and rebuilds tabtable:
     * the four fixed titles (封 面, 发 出 单, 目 录, 明 细 表), each followed by a blank row, then, for each
     * non-empty bucket, a heading row and its item rows.
     */
    void regroup()//对数组进行重新整理 
    {
    	Vector temp = new Vector();
    	String ssss = "";
    	int ss=0;
    	for(int i=0;i<tabtable.size();i++) //对每一条数据查找
		{
        	temp = (Vector) tabtable.get(i); //取出记录
    		ssss = "";
    		
    		// Element 2 is the category string from groupItem, which drops every row outside "0"
    		// to "3", so the parsed value indexes tbls directly.
    		ss = Integer.parseInt(temp.get(2).toString());
    		if(DEBUG) System.out.println("this is the ss number:"+ss);
     		tbls[ss].add(temp);
    		count[ss]++;
    		
		}
		//对各个项目按零件号排序
    	for(int i=0;i<4;i++)
		{
    		if(count[i]>0)
		    {   
    		    // Selection-style sort by item id with String.compareTo: each later row with a
    		    // smaller id swaps with row k, so row k ends with the smallest remaining id; ids
    		    // "B","A","C" become "A","B","C" during the first pass.
    		    for(int k=0;k<tbls[i].size();k++)
        		{ 
        			Vector tab_k = (Vector) tbls[i].get(k);
        			for (int h=k+1;h<tbls[i].size();h++)
        			{
        				Vector tab_h = (Vector) tbls[i].get(h);
        				int to=0;

        				Vector tmpval = new Vector();
        				
        				String ss1 = tab_h.get(0).toString();  //零件号比较
        				String ss2 = tab_k.get(0).toString();
        				String es1 = "";
        				
        				to=ss1.compareTo(ss2); //0,ss1和ss2字符串相等;>0,前者丈大;<0前者小
        				if(DEBUG) System.out.println("ss1:"+ss1);
        				if(DEBUG) System.out.println("ss2:"+ss2);
        				if(DEBUG) System.out.println("comps:"+to);
        				int xob=0;
        				// Rows are swapped by copying their values, not the Vector references, so
        				// tab_k still refers to position k after the swap; values are stored back
        				// as Strings through toString.
        				if(to<0)
        				{
        					//swap
        					for(int l=0;l<tab_k.size();l++)
        					{
        						es1 = tab_k.get(l).toString(); //取出
        						tmpval.add(es1);                //保存
        					}
        					for(int l=0;l<tab_h.size();l++)//交换
        					{
        						tab_k.set(l, tab_h.get(l).toString());
        					}
        					for(int l=0;l<tmpval.size();l++)//交换
        					{
        						tab_h.set(l, tmpval.get(l).toString());
        					}        					
        				}
        			    tmpval.removeAllElements();
        			}      			
				}	    			
		    }       		
		}
    	
    	// Indexes 0 to 3 are the fixed titles; 4 to 7 are the headings for categories "0" to "3"
    	// (外形图, 总图, 组件图, 零件图).
    	String text[] = {"封 面","发 出 单","目 录","明 细 表","外 形 图","总 图","组 件 图","零 件 图"};
    	
    	// 将按照项目分配好的向量tbls写入tabtable
    	tabtable.removeAllElements();    //清理之前数据
    	String cont_t = "";
    	Vector tmp_t = new Vector();
    	
    	int sum_c=0;
    	sum_c = tbls[0].size()+tbls[1].size() + tbls[2].size() + tbls[3].size();
    	
    	tabtable = new Vector();
    	
    	// The fixed titles appear only when some item qualified; each is followed by a blank row
    	// ["", ""], which is not styled as a heading.
    	if(sum_c>0) //先加入目录项,每项后空一行
    	{
    		for(int i=0;i<4;i++)
    		{
		    	tmp_t = new Vector();
		    	cont_t = "";
		   		tmp_t.add("");
		   		cont_t = text[i];
		   		tmp_t.add(cont_t);
		   		tabtable.add(tmp_t);					
    			tmp_t = new Vector();
    			tmp_t.add("");
    			tmp_t.add("");
    			tabtable.add(tmp_t);    				
    		}
    	}		
    	//再处理零件数据
		for(int i=0;i<4;i++)
		{
    		// Empty buckets get no heading row, so a report without sub-assemblies has no 组件图
    		// section.
    		if(tbls[i].size()>0)
    		{
	    		tmp_t = new Vector();
	    		tmp_t.add("");
		   		switch(i)
	    		{
	    			case 0:   //外形图
	    				cont_t = text[4];
	    				tmp_t.add(cont_t);
	    				tabtable.add(tmp_t);
	    				break;
	    				
	    			case 1:   //总图
	    				cont_t = text[5];
	    				tmp_t.add(cont_t);
	    				tabtable.add(tmp_t);
	    				break;
	    			case 2:   //组件图
	    				cont_t = text[6];
	    				tmp_t.add(cont_t);
	    				tabtable.add(tmp_t);
	    				break;
	    			case 3:   //零件图
	    				cont_t = text[7];
	    				tmp_t.add(cont_t);
	    				tabtable.add(tmp_t);
	    				break;    				
	    		}

    			for(int k=0; k<tbls[i].size(); k++)
    			{
    				tmp_t = (Vector) tbls[i].get(k);
    				tabtable.add(tmp_t);
    			}
    		}    			
		}    	
        
    }	

    /**
     * Lays out the first sheet: sets column widths, creates every row of rows_h with styled empty
     * cells, merges and fills the title, heading row, 30 numbered record rows and the sign-off
     * block, then writes the first 30 rows of tabtable. It relies on the style fields and on
     * page_count, Top_Xh and BanciName set by run().
     */
    public void cover1(HSSFWorkbook wb,HSSFSheet sheet)
    {
    	HSSFRow row;
    	HSSFCell cell;
    	// row0 and low are offsets added to every row and column index; both are 0, so the layout
    	// begins at the first cell.
    	int row0 = 0;//如果在第0行加上需要定义
    	int low = 0; //如果在第0列加上需要定义
    	
        // sbjW and safeW give the first and last row, sbjH and safeH the first and last column, of
        // each text block: the title spans rows 0 to 1 and columns 0 to 11, the edition sits in
        // row 0 columns 12 to 15, and row 2 holds 序号 (0), 代号 (1-3), 名称 (4-9), 页数 (10), 页次 (11-12),
        // 备注 (13-15).
        int[] sbjW = {0,0,1,1,2,2,2,2,2,2};  //行位置
        int[] safeW = {1,0,1,1,2,2,2,2,2,2};   //行合并
        String txt0[] = {"图  样  目  录","","共  页","第  页","序号","代  号","名    称","页数","页次","备  注"};
        
        // The label is model, "-ML 第", edition and "版": model "ABC12" with edition "2" gives
        // "ABC12-ML 第2版".
        txt0[1] = Top_Xh+"-ML 第"+BanciName+"版";
        txt0[2] = "共"+page_count+"页";
        txt0[3] = "第1页";
        int[] sbjH = {0,12,12,15,0,1,4,10,11,13};   //列位置
        int[] safeH = {11,15,14,15,0,3,9,10,12,15};   //列合并              
        
        // Column groups merged on each record row, matching the blocks of the heading row.
        int[] edtH = {0,1,4,10,11,13}; //填写列位置
        int[] edfH = {0,3,9,10,12,15}; //填写列合并	
        // Sign-off column pairs merged on rows 33 to 35: (0,1), (2,2), (3,4), (5,5), (6,6), (7,7),
        // (8,8), (9,11), (12,13), (14,15).
        int[] edzH = {0,2,3,5,6,7,8,9,12,14}; //标审栏位置
        int[] edzL = {1,2,4,5,6,7,8,11,13,15}; //标审栏合并		
        
        String txt_Z[] = {"更改标记","更改单号","签    名","更改标记","更改单号","签    名"}; //更改标记
        String txt_S[] = {"设  计","标  审","校  对","审  定","审  核",""};   //标审栏
     
        
        for(int i=0;i<cols_w.length;i++)//列宽               
        {
        	sheet.setColumnWidth((short)i,(short)(cols_w[i] * 128)); //设置列宽
        }

        for(int i=0;i<rows_h.length;i++) //行高
        {
            row=sheet.createRow((short)(i+row0));
        	row.setHeight((short) (rows_h[i] * 56.5));
           
        	for(int j = 0;j<cols_w.length;j++)
            {      	
            	cell = row.createCell((short)(j +low));
            	cell.setEncoding(HSSFCell.ENCODING_UTF_16);
            	// Every cell is created first, so the later getRow and getCell calls for merges
            	// and values always find an existing cell.
            	cell.setCellValue(""); //占位符
            	//---------------------------------------------------封面格式化
                //上边部分--------------------------------------------
                if(i==0)
                {
                	// Row 0 uses style11 across the title block and style12 for the edition block;
                	// rows 1 and 2 close the header with medium bottom borders, and the last three
                	// rows use the bottom band styles.
                	if(j<=11)
                	{
 						cell.setCellStyle(style11);
                	}
                	else
                	{
 						cell.setCellStyle(style12);
                	}
                }
                else if(i==1) //第2行
                {
                	if(j<=11) //前12列
                	{
                		cell.setCellStyle(style13);
                	}
                	else
                	{    
                		if(j==(cols_w.length-1)) //最后一列
                		{
                			cell.setCellStyle(style15);
                		}else
                		{
                			cell.setCellStyle(style14);
                		}
                	}
                }
                else if(i==2)
                {
                	if(j==0) //第1列
                	{
                		cell.setCellStyle(style13);
                	}
                	else
                	{ 
                		if(j==(cols_w.length-1)) //最后一列
                		{
                			cell.setCellStyle(style15);
                		}else
                		{
                			cell.setCellStyle(style14);
                		}
                	}
                }//底部的情况----------------------------------------------
                else if(i==rows_h.length-1||i==rows_h.length-2||i==rows_h.length-3)
                {
                	if(j==0) //第1列
                	{
                		cell.setCellStyle(style31);
                	}
                	else
                	{ 
                		if(j==(cols_w.length-1)) //最后一列
                		{
                			cell.setCellStyle(style33);
                		}else
                		{
                			cell.setCellStyle(style32);
                		}
                	}                	
                }
                else
                {
                	if((j+low)==0) //第1列
                	{
                		cell.setCellStyle(style21);
                	}
                	else
                	{ 
                		if(j==(cols_w.length-1)) //最后一列
                		{
                			cell.setCellStyle(style23);
                		}else
                		{
                			cell.setCellStyle(style22);
                		}
                	}                	
                }
        }
     }
        
      //填写格子
		for(int i=0;i<sbjW.length;i++)
		{
			// Merges and text are added after all cells exist; the text goes into the top-left
			// cell of each merged range.
			sheet.addMergedRegion( new Region((short)(sbjW[i]+row0), (short)(sbjH[i]+low),(short) (safeW[i]+row0), (short) (safeH[i]+low)) );
			sheet.getRow((short)(sbjW[i]+row0)).getCell((short)(sbjH[i]+low)).setCellValue(txt0[i] );
		}
		// Rows 3 to 32 each get the six column merges and a serial number 1 to 30 in column 0.
		for(int i=0;i<30;i++) //序列号
		{
			for(int j=0;j<edtH.length;j++)
			{
				sheet.addMergedRegion( new Region((short)(i+3+row0), (short)(edtH[j]+low), (short)(i+3+row0), (short)(edfH[j]+low)) );
			}	
			sheet.getRow((short)(i+3+row0)).getCell((short)(0)).setCellValue(i+1);
		}
		// Rows 33 to 35 get the same column merges; only row 35 receives the six change-record
		// labels, in columns 0, 2, 3, 5, 6 and 7.
		for(int i=0;i<3;i++) //更改标记
		{
			for(int j=0;j<edzH.length;j++)
			{
				sheet.addMergedRegion( new Region((short)(i+33+row0), (short)(edzH[j]+low), (short)(i+33+row0), (short)(edzL[j]+low)) );
				if(i==2&&j<edzH.length-4) //填写文字
				{
					sheet.getRow((short)(i+33+row0)).getCell((short)(edzH[j]+low)).setCellValue(txt_Z[j]);				
				}
			}
			
		}
		// Columns 8 and 12 (edzH[6] and edzH[8]) of rows 33 to 35 get the approval labels in
		// pairs: 设 计 and 标 审, 校 对 and 审 定, then 审 核 and an empty cell.
		for(int i=0;i<3;i++) //标审栏
		{				
			sheet.getRow((short)(i+33+row0)).getCell((short)(edzH[6]+low)).setCellValue(txt_S[i*2]);
			sheet.getRow((short)(i+33+row0)).getCell((short)(edzH[8]+low)).setCellValue(txt_S[i*2+1]);
		}    

		int rec_num=0;
        // The cover lists at most the first 30 rows; the remainder is left for contens.
        if(tabtable.size()>30) rec_num=30;//封面最多列出30条
        else rec_num=tabtable.size();   
        
		String test_str = "";
		String test_temp = "";
		
		int spliterNumb = 0;
		for(int i=0;i<rec_num;i++)//列出目录
		{
			   spliterNumb = 0;
		       test_temp = "";
				
				//--------------------当只零件号为空白,说明其为分割线
			   Vector tmv = (Vector) tabtable.get(i);
			   test_str = tmv.get(0).toString();
			   test_str.trim();
			   test_temp = tmv.get(1).toString();
			   test_temp.trim();
				// A row with an empty id and a non-empty name is a title or heading row from
				// regroup; its name cell gets the heading style, or the medium-bottom version on
				// record row 30 (i == 29).
				if(test_temp.length()>0&&test_str.length()==0)
				{
					spliterNumb = 1;
					if(i==29)
					{
						spliterNumb = 2;						
					}
				}			
			 row = sheet.getRow((short)(i+3+row0));
             // The id goes into column 1 (merged 1 to 3) and the name into column 4 (merged 4 to
             // 9); the page-count, page and remark columns stay empty.
             row.getCell((short)1).setCellValue(tmv.get(0).toString());
             row.getCell((short)4).setCellValue(tmv.get(1).toString());
			
             if(spliterNumb==1)
             {
                 row.getCell((short)edtH[2]).setCellStyle(style24);

             }
			 if(spliterNumb==2)
             {
                 row.getCell((short)edtH[2]).setCellStyle(style25);

             }			
			
		}
     
    }
    
    /**
     * Lays out continuation page num_page, where 1 is the second printed page, on the second
     * sheet: the same frame as the cover but with 15 columns, 31 record rows and a two-row change
     * block, placed num_page-1 page heights down and ended with a row break.
     */
    public void contens(HSSFWorkbook wb,HSSFSheet sheet,int num_page)
    {
    	if(DEBUG) System.out.println("conetens");
    	HSSFRow row;
    	HSSFCell cell;
    	int row0 = 0;//如果在第0行加上需要定义
    	int low = 0; //如果在第0列加上需要定义
    	
        int[] sbjW = {0,0,1,1,2,2,2,2,2,2};  //行位置
        int[] safeW = {1,0,1,1,2,2,2,2,2,2};   //行合并
        String txt0[] = {"图  样  目  录","","共  页","第  页","序号","代  号","名    称","页数","页次","备  注"};
        
        int page_no = num_page+1; //显示的页次,封面为第1页
        txt0[1] = Top_Xh+"-ML 第"+BanciName+"版";
        txt0[3] = "第"+page_no+"页";
        txt0[2] = "共"+page_count+"页";        
        // Text blocks here: title rows 0 to 1 over columns 0 to 10, edition in row 0 columns 11 to
        // 14, 共N页 in row 1 columns 11 to 13, 第N页 in column 14, and headings 序号 (0), 代号 (1-3), 名称
        // (4-8), 页数 (9-10), 页次 (11), 备注 (12-14).
        int[] sbjH = {0,11,11,14,0,1,4,9,11,12};   //列位置
        int[] safeH = {10,14,13,14,0,3,8,10,11,14};   //列合并
        
        int[] edtH = {0,1,4,9,11,12}; //填写列位置
        int[] edfH = {0,3,8,10,11,14}; //填写列合并	
        // Nine column pairs, (0,1), (2,2), (3,4), (5,5), (6,6), (7,7), (8,9), (10,12), (13,14),
        // one for each of the nine labels in txt_Z.
        int[] edzH = {0,2,3,5,6,7,8,10,13}; //更改栏位置
        int[] edzL = {1,2,4,5,6,7,9,12,14}; //更改栏合并		
        
        String txt_Z[] = {"更改标记","更改单号","签    名","更改标记","更改单号","签    名","更改标记","更改单号","签    名",}; //更改标记
     
        
        for(int i=0;i<cols_cont_w.length;i++)//列宽               
        {
        	// Column widths are set again on each call, always with the same values, since every
        	// page shares the sheet's columns.
        	sheet.setColumnWidth((short)i,(short)(cols_cont_w[i] * 128)); //设置列宽
        }

        for(int i=0;i<rows_cont_h.length;i++) //行高 填写格子
        {
            // The row index adds num_page-1 page heights, so num_page 1 starts at row 0 and
            // num_page 2 at row rows_cont_h.length.
            row=sheet.createRow((short)(i+row0+(num_page-1)*rows_cont_h.length));
        	row.setHeight((short) (rows_cont_h[i] * 56.5));
        	for(int j = 0;j<cols_cont_w.length;j++)
            {      	
            	cell = row.createCell((short)(j +low));
            	cell.setEncoding(HSSFCell.ENCODING_UTF_16);
            	cell.setCellValue(""); //占位符
            	//---------------------------------------------------续页格式化
                //上边部分--------------------------------------------
                if(i==0)
                {
                	// The title block ends at column 10 here instead of 11, because this sheet has
                	// one column fewer.
                	if(j<=10)
                	{
 						cell.setCellStyle(style11);
                	}
                	else
                	{
 						cell.setCellStyle(style12);
                	}
                }
                else if(i==1) //第2行
                {
                	if(j<=10) //前11列
                	{
                		cell.setCellStyle(style13);
                	}
                	else
                	{    
                		if(j==(cols_cont_w.length-1)) //最后一列
                		{
                			cell.setCellStyle(style15);
                		}else
                		{
                			cell.setCellStyle(style14);
                		}
                	}
                }
                else if(i==2)
                {
                	if(j==0) //第1列
                	{
                		cell.setCellStyle(style13);
                	}
                	else
                	{ 
                		if(j==(cols_cont_w.length-1)) //最后一列
                		{
                			cell.setCellStyle(style15);
                		}else
                		{
                			cell.setCellStyle(style14);
                		}
                	}
                }//底部的情况----------------------------------------------
                else if(i==rows_cont_h.length-1||i==rows_cont_h.length-2)
                {
                	if(j==0) //第1列
                	{
                		cell.setCellStyle(style31);
                	}
                	else
                	{ 
                		if(j==(cols_cont_w.length-1)) //最后一列
                		{
                			cell.setCellStyle(style33);
                		}else
                		{
                			cell.setCellStyle(style32);
                		}
                	}                	
                }
                else
                {
                	if((j+low)==0) //第1列
                	{
                		cell.setCellStyle(style21);
                	}
                	else
                	{ 
                		if(j==(cols_cont_w.length-1)) //最后一列
                		{
                			cell.setCellStyle(style23);
                		}else
                		{
                			cell.setCellStyle(style22);
                		}
                	}                	
                }
        } // end for j  
     } // end for i
                // The break after this page's last row, num_page times the page height minus one,
                // makes each continuation page print on its own sheet of paper.
                sheet.setRowBreak((short)(num_page*rows_cont_h.length-1));
        //填写格子
		for(int i=0;i<sbjW.length;i++)
		{
			sheet.addMergedRegion( new Region((short)(sbjW[i]+row0+(num_page-1)*rows_cont_h.length), (short)(sbjH[i]+low), (short)(safeW[i]+row0+(num_page-1)*rows_cont_h.length), (short) (safeH[i]+low)) );
			sheet.getRow((short)(sbjW[i]+row0+(num_page-1)*rows_cont_h.length)).getCell((short)(sbjH[i]+low)).setCellValue(txt0[i] );
		}
		// Serial numbers restart at 1 on each page and run from 1 to 31.
		for(int i=0;i<31;i++) //序列号
		{
			for(int j=0;j<edtH.length;j++)
			{
				sheet.addMergedRegion( new Region((short)(i+3+row0+(num_page-1)*rows_cont_h.length), (short)(edtH[j]+low), (short)(i+3+row0+(num_page-1)*rows_cont_h.length), (short)(edfH[j]+low)) );
			}	
			sheet.getRow((short)(i+3+row0+(num_page-1)*rows_cont_h.length)).getCell((short)(0)).setCellValue(i+1);
		}
		// Two change rows, 34 and 35 of the page, are merged; the labels go into row 35 only.
		for(int i=0;i<2;i++) //更改标记
		{
			for(int j=0;j<edzH.length;j++)
			{
				sheet.addMergedRegion( new Region((short)(i+34+row0+(num_page-1)*rows_cont_h.length), (short)(edzH[j]+low), (short)(i+34+row0+(num_page-1)*rows_cont_h.length), (short)(edzL[j]+low)) );
				if(i==1) //填写文字
				{
					sheet.getRow((short)(i+34+row0+(num_page-1)*rows_cont_h.length)).getCell((short)(edzH[j]+low)).setCellValue(txt_Z[j]);				
				}
			}
			
		}

		
		int rec_i=0;
		// num_page 1 shows tabtable rows 30 to 60 and num_page 2 rows 61 to 91; rec_2 is capped at
		// the table size, so the last page may end partly blank.
		int rec_1 = (num_page-1)*31+30;   //本页第一条记录,封面占30条,续页每页31条
		int rec_2 = num_page*31+30;      //本页最后一条记录之后
           
		if(tabtable.size()<=rec_2){ rec_2=tabtable.size();}
		
		String test_str = "";
		String test_temp = "";
		
		int spliterNumb = 0;
		
		for(rec_i=rec_1;rec_i<rec_2;rec_i++)//写目录数值
		{
			   spliterNumb = 0;
		       test_temp = "";
				
				//--------------------当只零件号为空白,说明其为分割线
			   Vector tmv = (Vector) tabtable.get(rec_i);
			   test_str = tmv.get(0).toString();
			   test_str.trim();
			   test_temp = tmv.get(1).toString();
			   test_temp.trim();
				if(test_temp.length()>0&&test_str.length()==0)
				{
					spliterNumb = 1;
					// rec_1+30 is the page's last record row, where a heading takes the style with
					// the medium bottom border.
					if(rec_i==(rec_1+30)) spliterNumb = 2;						
				}			
			 // The sheet row is the record's position on the page, plus the three header rows,
			 // plus the page offset.
			 row = sheet.getRow((short)(rec_i+3-rec_1+row0+(num_page-1)*rows_cont_h.length));
             row.getCell((short)1).setCellValue(tmv.get(0).toString());
             row.getCell((short)4).setCellValue(tmv.get(1).toString());
                          
             
             if(spliterNumb==1)
             {
                 row.getCell((short)edtH[2]).setCellStyle(style24);
             }
			 if(spliterNumb==2)
             {
                 row.getCell((short)edtH[2]).setCellStyle(style25);
             }		 
		}		    
    }    	
	
	/**
	 * Depth-first walk: records the line itself, then each alternate at the same level through
	 * processBomLine_Alt, then each child one level deeper. An IMANException stops the rest of
	 * that line's processing, while its siblings continue because each child call has its own
	 * catch.
	 */
	void processBomLine( IMANComponentBOMLine bomLine, int level ) 
	{
		try 
		{
			AIFComponentContext[] children = bomLine.getChildren();

			groupItem(bomLine, level);	  		
			// process any alternate BOM Lines
			if( bomLine.hasAlternates() ) 
			{								
				IMANComponentBOMLine[] line    = bomLine.listAlternates();
				for( int i = 0; i < line.length; i++ ) 
				{
					processBomLine_Alt( line[i], level );
				}
			}			
			// process zero children
			if( children == null )
			{
				return;
			}
			// process this BOM Lines children
			for( int i = 0; i < children.length; i++ ) 
			{
			    processBomLine( (IMANComponentBOMLine)children[i].getComponent(), level + 1 );
			}
		}catch (IMANException imanException) 
		{
			imanException.dump();
		}
	}
	
	/**
	 * Like processBomLine, except that the alternate's own alternates are not visited; its
	 * children go through processBomLine, so alternates below them are collected again.
	 */
	void processBomLine_Alt( IMANComponentBOMLine bomLine, int level ) //备选件不能嵌套
	{
		try 
		{
			AIFComponentContext[] children = bomLine.getChildren();

			groupItem(bomLine, level);	  		
			//=================备选件的备选件不再处理				
			if( children == null )
			{
				return;
			}
			// process this BOM Lines children
			for( int i = 0; i < children.length; i++ ) 
			{
			    processBomLine( (IMANComponentBOMLine)children[i].getComponent(), level + 1 );
			}
		}catch (IMANException imanException) 
		{
			imanException.dump();
		}
	}
	
	/**
	 * Decides one line's category and appends [id, name, category] to tabtable unless that id is
	 * already present. Only 零部件 items not classed 辅助材料 qualify: level 0 gives "0"; a level-1 line
	 * with children gives "1" only when its model matches the top model; any other line with a
	 * matching model gives "2" with children or "3" without. For example, a level-2 leaf with
	 * model "abc-12" under top model "ABC-12" gets "3".
	 */
	void groupItem( IMANComponentBOMLine bL, int level ) 
	{
		String itemID = "";
		String reserving = "";
		String researching = "";
		String hasChild = "";
		String catagoryString = "";
		String modelString = "";
		IMANComponentForm izForm = null;
		Vector alist = new Vector(); 
		boolean HaveIt = false;		
		String fid_r = "";
		int notfound = 1;
		try 
		{
			itemID = bL.getItem().getProperty("item_id");
			izForm = getFormFromBOMLine(bL);
			reserving = bL.getItem().getProperty("object_type");
			researching = bL.getItem().getProperty("object_name");			
			// bl_has_children is compared with "Y" to tell assemblies from leaves.
			hasChild = bL.getProperty("bl_has_children");

			if( reserving.equals("零部件") )
			{
				// Classification and model come from the revision's master form fields lbj_ljfl
				// and lbj_xh.
				String classString = izForm.getFormIMANProperty("lbj_ljfl").getStringValue(); //零件分类
				modelString = izForm.getFormIMANProperty("lbj_xh").getStringValue();//型号			
				
				if( classString.equals("辅助材料") ){
					catagoryString="";
				}                        
				else{
					if( level == 0 )
					{
					    catagoryString="0";
					}
					else if (level == 1 && hasChild.equals("Y"))
					{
					   // A level-1 assembly with a different model is dropped here instead of
					   // falling through to the "2"/"3" branch.
					   if (this.Top_Xinghao.equalsIgnoreCase(modelString))
					      catagoryString="1";
					   else 
					      catagoryString="";					
					}
					else if (this.Top_Xinghao.equalsIgnoreCase(modelString))
					{
						if (hasChild.equals("Y"))
						catagoryString="2";
						else 
						catagoryString="3";
					}
				}	
			} //end if (reserving.equals("零部件"))
			
			//先去除异常数据
			if(catagoryString.equals("0")||catagoryString.equals("1")||catagoryString.equals("2")||catagoryString.equals("3")) {}
			else return;
			
			alist.add(itemID);    //零件号itemid
			alist.add(researching); //名称
			alist.add(catagoryString); //区分
			
			//已存在的零件号不重复加入
			for(int i=0;i<tabtable.size();i++) //对每一条数据查找
			{
					
				Vector tempV = (Vector) tabtable.get(i); //取出记录
				fid_r = (String) tempV.get(0);
				if(fid_r.equals(alist.get(0)))
				{
					if(DEBUG) System.out.println("this is in the table:"+itemID);
					notfound=0;
				}//end if
			}//end for
			
			if(notfound==1)
			{
				tabtable.add(alist);
			}
			
		}catch (IMANException imanException) 
		{
			imanException.dump();
		}		
		
	}
	
	/**
	 * Returns the first component under the IMAN_master_form_rev relation, or null when the lookup
	 * throws an IMANException.
	 */
	IMANComponentForm getFormFromRev( IMANComponentItemRevision itemRev ) 
	{
		IMANComponentForm form = null;
		try 
		{
    		form = (IMANComponentForm) itemRev.getChildren( "IMAN_master_form_rev" )[0].getComponent();
		}catch (IMANException imanException) 
		{
			imanException.dump();
		}
		return form;
	}

	/**
	 * Resolves the line's revision, then its master form; the result is null when either step
	 * throws.
	 */
	IMANComponentForm getFormFromBOMLine( IMANComponentBOMLine bL ) 
    {
		IMANComponentItemRevision itemRevision = null;
		IMANComponentForm form = null;
		try 
		{
			itemRevision = bL.getItemRevision();
			form = getFormFromRev( itemRevision );			
		}catch (IMANException imanException) 
		{
			imanException.dump();
		}
		return form;
    }	

    /**
     * Recursive pre-check in the same order as the traversal: the line, its alternates through
     * check_val_Alt, then its children. It returns at the first problem: 1 for a type other than
     * 零部件, 成件 or 标准件, 2 when bl_config_string is "No Configured Revision", and 0 when every line
     * passes. The type test comes first, so a disallowed type wins over a missing revision on the
     * same line.
     */
    public int check_val( IMANComponentBOMLine bL ) 
    {
    	int errorer = 0; //0无异常;1,非法的物料类型;2,找不到有效版本
		try 
		{
			String objType = bL.getItem().getProperty("object_type");
			String scfro = "";
			scfro = (bL.getProperty("bl_config_string"));
			
			if(objType.equals("零部件")) {}
			else if(objType.equals("成件")) {}
			else if(objType.equals("标准件")){}
			else 
			{
				errorer = 1;				
			    return errorer;				
			}
			
			if(scfro.equalsIgnoreCase("No Configured Revision"))
			{            //如果没有找到版本就需要提示 写 Er_string 字段
				this.Er_string = "PSE中的零件"+bL.getItem().getProperty("item_id")+"没有合适的版本可以使用";
				errorer = 2;
				return errorer;
			}
			
			AIFComponentContext[] children = bL.getChildren();
			// process any alternate BOM Lines
			if( bL.hasAlternates() )           //检测备选件
			{								
				IMANComponentBOMLine[] line    = bL.listAlternates();
				for( int i = 0; i < line.length; i++ ) 
				{
					errorer = check_val_Alt(line[i]);
					if(errorer==1)
					{
						return errorer;
					}else if(errorer==2)
					{   //如果没有找到版本就需要提示 写 Er_string 字段 
						return errorer;						
					}
				}
			}			
			// process zero children 
			if( children == null )
			{
				return errorer;
			}
			IMANComponentBOMLine bei = null; //被检测的对象
			// process this BOM Lines children
			for( int i = 0; i < children.length; i++ ) 
			{
				bei=(IMANComponentBOMLine)children[i].getComponent();			    
				errorer=check_val(bei);
				if(errorer==0){}
				else 
				{
					// The failing line normally wrote Er_string itself; the message is filled here
					// only while it is still empty.
					if(errorer==2 && this.Er_string.equals(""))
					{//如果没有找到版本就需要提示 写 Er_string 字段
						this.Er_string = "PSE中的零件"+bei.getItem().getProperty("item_id")+"没有合适的版本可以使用";						
					}
				    return errorer;
				}
			}
		}catch (IMANException imanException) 
		{
			// An IMANException ends the check with 1, so no report is made from an unchecked
			// structure.
			imanException.dump();
			errorer = 1;
		}
		return errorer;		
		
    }
    
    /**
     * Same checks as check_val, applied to an alternate line; unlike processBomLine_Alt, it also
     * checks the alternate's own alternates recursively.
     */
    public int check_val_Alt( IMANComponentBOMLine bL )
    {
    	int errorer = 0; //0无异常;1,非法的物料类型;2,找不到有效版本
		try 
		{
			String objType = bL.getItem().getProperty("object_type");
			String scfro = "";
			scfro = (bL.getProperty("bl_config_string"));
			
			if(objType.equals("零部件")) {}
			else if(objType.equals("成件")) {}
			else if(objType.equals("标准件")){}
			else 
			{
				errorer = 1;				
			    return errorer;				
			}
			
			if(scfro.equalsIgnoreCase("No Configured Revision"))
			{            //如果没有找到版本就需要提示 写 Er_string 字段 
				this.Er_string = "PSE中的零件"+bL.getItem().getProperty("item_id")+"没有合适的版本可以使用";
				errorer = 2;
				return errorer;
			}
			
			AIFComponentContext[] children = bL.getChildren();
			// process any alternate BOM Lines
			if( bL.hasAlternates() )           //检测备选件
			{								
				IMANComponentBOMLine[] line    = bL.listAlternates();
				for( int i = 0; i < line.length; i++ ) 
				{
					errorer = check_val_Alt(line[i]);
					if(errorer==0){}
					else
					{   
						if(errorer==2 && this.Er_string.equals(""))
						{//如果没有找到版本就需要提示 写 Er_string 字段
							this.Er_string = "PSE中的零件"+line[i].getItem().getProperty("item_id")+"没有合适的版本可以使用";							
						}						
						return errorer;						
					}
				}
			}			
			// process zero children 
			if( children == null )
			{
				return errorer;
			}
			IMANComponentBOMLine bei = null; //被检测的对象
			// process this BOM Lines children
			for( int i = 0; i < children.length; i++ ) 
			{
				bei=(IMANComponentBOMLine)children[i].getComponent();			    
				errorer=check_val(bei);				
				if(errorer==0){}
				else 
				{
					if(errorer==2 && this.Er_string.equals(""))
					{//如果没有找到版本就需要提示 写 Er_string 字段
						this.Er_string = "PSE中的零件"+bei.getItem().getProperty("item_id")+"没有合适的版本可以使用";						
					}				
				    return errorer;
				}
			}
		}catch (IMANException imanException) 
		{
			imanException.dump();
			errorer = 1;
		}
		return errorer;		
    }

    /**
     * Temp directory with a separator appended, used as the prefix of the xls path.
     */
    public String getCurrentDir()
    {
        return new File(System.getProperty("java.io.tmpdir")) + File.separator; //获取临时目录
    }		

	
	
    //数据清理
    void cleanMemery()
    {
		//清空vector表
		tabtable.removeAllElements();	
		// The list and the four buckets are emptied and replaced, so the next run() starts with no
		// rows.
		tabtable = new Vector();
		
		for(int mx1=0;mx1<4;mx1++)
		{		
			tbls[mx1].removeAllElements();	
			tbls[mx1] = new Vector();
		}
    }
    
	void fillOutVector( String fullPath )
    {    	
		// Prints each row's id and name separated by '|' while DEBUG is on.
		for (int i = 0; i < tabtable.size(); i++) 
		{
			Vector tempV = (Vector) tabtable.get(i);	
			if(DEBUG) System.out.print(tempV.get(0)+"|");
			if(DEBUG) System.out.print(tempV.get(1)+"|");
			if(DEBUG) System.out.println();    //换行		
		}    	
    }
    
	/**
     *  Returns a string that is confirmed to be a valid filename.
     *  @param  String filename to be tested.
     *  @return String valid filename.
     */
    String validate( String unvalidated) 
    {
        // Character.isLetter accepts any Unicode letter, so Chinese ids are kept; everything
        // except letters, digits and '.' becomes '_', so "A B/1" becomes "A_B_1".
        char[] validated = unvalidated.toCharArray();

        for (int i = 0; i < validated.length; i++ ) {
            if( !( Character.isDigit(validated[i]) ||
                   Character.isLetter(validated[i]) ||
                   validated[i] == '.'  
                    ) ) 
            {
                validated[i] = '_';
            }
        }

        return new String(validated); 
    } 
    
    /**
     * Modal dialog asking for the edition (版次) and writing it into owner.BanciName: OK stores
     * non-empty text and closes, while Cancel or the close box store "" and close. run() reads
     * BanciName once show() returns.
     */
    public static class OutputSelect extends AbstractAIFDialog
    {
        private final reprtTuyang owner;

        //Construct the dialog
        public OutputSelect(reprtTuyang owner, JFrame frame)
        {
            super(frame,true);
            this.owner = owner;
            // Placeholder widgets keep the owner's fields set even if Init throws; Init replaces
            // them.
            owner.nameLabel = new JLabel();
            owner.nameText = new JTextField();
            try
            {
                Init();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        } //End constructor

        //Initialize the dialog
        private void Init() throws Exception
        {
            setTitle("输入数据");

            setSize(new Dimension(300, 200));
            // Centres the 300 by 200 dialog on the screen.
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            Dimension frameSize = this.getSize();

            this.setLocation(   (screenSize.width  - frameSize.width )/2,
                                (screenSize.height - frameSize.height)/2);

            JPanel plabel = new JPanel(new BorderLayout());
            JPanel buttonPanel = new JPanel(new ButtonLayout());
            JPanel mainPanel = new JPanel(new PropertyLayout());
            JPanel namePanel = new JPanel(new BorderLayout());

            owner.nameLabel = new JLabel     ("版次: "  ); 
            owner.nameText  = new JTextField (30);
            
            owner.okButton = new JButton("确定");
            owner.cancelButton = new JButton("取消");

            mainPanel.add("1.1.RIGHT.CENTER.PREFERRED.PREFERRED", owner.nameLabel);
            mainPanel.add("1.2.LEFT.CENTER.PREFERRED.PREFERRED", owner.nameText );

            buttonPanel.add(owner.okButton   );
            buttonPanel.add(owner.cancelButton);
            
            this.getContentPane().setLayout(new VerticalLayout(8, 10, 10, 5, 5));
           
            this.getContentPane().add("top",  plabel  );
            this.getContentPane().add("top",  mainPanel   );
            this.getContentPane().add("bottom", buttonPanel );
            this.getContentPane().add("bottom", new Separator() );
            // Pressing Enter triggers OK.
            this.getRootPane().setDefaultButton(owner.okButton);

            owner.okButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)  { okButton_actionPerformed(e); }
            });

            owner.cancelButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)  { cancelButton_actionPerformed(e); }
            });

        } //End Init()

        //Overridden so the dialog is disposed when the window is closed
        protected void processWindowEvent(WindowEvent e) 
        {
            super.processWindowEvent(e);
            // Closing the window clears BanciName and disposes the dialog.
            if (e.getID() == WindowEvent.WINDOW_CLOSING) 
            {
                owner.BanciName = "";
                dispose();
            }
        } // End processWindowEvent( )
        
        //Take the entered edition and close the dialog
        void okButton_actionPerformed(ActionEvent e)
        {
            owner.BanciName = owner.nameText.getText();
            // Empty input leaves the dialog open with a warning, so OK never hands back an empty
            // edition.
            if(owner.BanciName.equals(""))
            {
		        JOptionPane.showMessageDialog(null,"必须输入版次!","错误!",JOptionPane.INFORMATION_MESSAGE);
		        return; 
            }
            
            this.dispose();
        } // End okButton_actionPerformed( )

        //Close the dialog
        void cancelButton_actionPerformed(ActionEvent e)
        {
            // Clearing the edition tells run() to stop before anything is locked.
            owner.BanciName =""; //取消的情况
            this.dispose();
        } // End cancelButton_actionPerformed( )

    } // End class OutputSelect

}
