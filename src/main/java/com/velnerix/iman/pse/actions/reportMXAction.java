/*
 * Builds a product parts-list workbook from the top line of the structure window and attaches it
 * to that line's revision. run first checks that the current user owns the top revision and then
 * asks for an edition string through the modal OutputSelect dialog. It then checks that every line
 * has an allowed type and a configured revision; check_val does this and also totals each part's
 * quantity into grptable. GetItemVector walks the tree again into itemVector, and CreateTable,
 * helped by SetTabel, turns those entries into report rows in tabtable, which cover1 and contens
 * lay out with Apache POI on a cover sheet and a continuation sheet. The file is written to the
 * temp directory, pasted as an MSExcel dataset and deleted, and cleanMemery must empty grptable,
 * itemVector and tabtable between runs because both traversals add onto what is already stored
 * there.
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

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Hashtable;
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
 * 根据PSE顶层零部件生成产品明细表(Excel)，并作为数据集挂到顶层版本下。
 */
public class reportMXAction extends AbstractAIFAction
{
    private PSEApplication pseApplication;
    private IMANSession session;
    private InterfaceAIFComponent[] interAIFCom = null;
    private IMANComponentBOMLine selBOMLine = null;
    /**
     * Keys are the part key built in groupItem: the item id, plus " 甲单位" or " 乙单位" and the joined
     * alternate ids when the line has alternates. Values are Integer totals summed from
     * getQuantity. SetTabel looks rows up by the same key, so both methods must build it the same
     * way.
     */
    private Hashtable grptable = new Hashtable();//用于统计分组物料信息!
    private WaitDialog wdlg = null;
    /**
     * When true, the traversal and table steps print their keys, quantities and rows to standard
     * output; no other behaviour depends on it.
     */
    private boolean DEBUG = true;
    private String Top_Xinghao = "";//首用型号
    /**
     * Top_Xinghao with its first hyphen removed, computed in run; cover1 and contens print it
     * followed by "-MX" as the list code.
     */
    private String Top_Xh = "";
    private String itemID = "";
    private String itemName = "";
    private String mxbName = "";
    private String Top_name = "";
    /**
     * Message shown when check_val returns 2; check_val and check_val_Alt fill it with the id of
     * an item that has no usable revision.
     */
    private String Er_string = "";
    String rootID = "";
    /**
     * Both counters are reset at the start of each run; val_check holds the check_val result that
     * decides whether the report is built at all.
     */
    private int line_C = 0;
    private int val_check = 0;
    private int seqno = 1;
    /**
     * Number of printed pages, cover included. run computes it from the table size before cover1
     * and contens read it for their "共N页" label.
     */
    private int page_count = 0;
    private IMANComponentDataset newDataset;
    private IMANComponentItemRevision top_rev = null;
    /**
     * Edition text entered in OutputSelect; run stops when it is null or empty, and both sheets
     * print it in their "第…版" cell.
     */
    private String BanciName ="";
    private JLabel nameLabel;
    private JTextField nameText ;
    private JButton okButton;
    private JButton cancelButton;
    HSSFFont font;//普通宋体字体
    HSSFFont font2;//小号宋体字体
    HSSFFont font3;//大号粗体字体
    HSSFFont font4;//带下划线的粗体宋体字体
    HSSFCellStyle style11;//页头第一行
    HSSFCellStyle style12;//页头第一行
    HSSFCellStyle style13;//页头第一行
    HSSFCellStyle style14;//页头第二行
    HSSFCellStyle style15;//页头第二行
    HSSFCellStyle style16;//页头第二行
    HSSFCellStyle style21;//数据行
    HSSFCellStyle style22;//数据行
    HSSFCellStyle style23;//数据行
    HSSFCellStyle style24;//带下划线字体
    HSSFCellStyle style25;//带底线边框
    HSSFCellStyle style26;//数据行
    HSSFCellStyle style31;//签字部分
    HSSFCellStyle style32;//签字部分
    HSSFCellStyle style33;//签字部分
    HSSFCellStyle style34;//签字部分
    HSSFCellStyle style35;//签字部分
    HSSFCellStyle style36;//签字部分
    HSSFCellStyle style37;//签字部分
    HSSFCellStyle style38;//签字部分
    HSSFCellStyle style39;//签字部分
    HSSFCellStyle style51;//参考资料部分
    HSSFCellStyle style52;//参考资料部分
    HSSFCellStyle style53;//参考资料部分
    HSSFCellStyle style54;//参考资料部分
    HSSFCellStyle style55;//参考资料部分
    HSSFCellStyle style56;//参考资料部分
    HSSFCellStyle style57;//参考资料部分
    HSSFCellStyle style41;//设计部分
    HSSFCellStyle style42;//设计部分
    HSSFCellStyle style43;//设计部分
    HSSFCellStyle style44;//设计部分
    HSSFCellStyle style45;//设计部分
    HSSFCellStyle style46;//设计部分
    String[] tabtitle;
    String item_type = "";
    /**
     * Report rows built by SetTabel, regrouped and rebuilt by CreateTable, then read by index in
     * cover1 and contens. Data rows have 17 cells; the heading rows that CreateTable inserts have
     * 16.
     */
    private Vector tabtable = new Vector();  //导出数据表
    /**
     * Entries collected by GetItemVector, one per distinct parent and child-key pair; CreateTable
     * and SetTabel read their cells by position.
     */
    Vector itemVector= new Vector();
    /**
     * Widths of the 36 cover-sheet columns. cover1 scales each entry by 128 for setColumnWidth,
     * and the column numbers in its merge tables, 0 to 35, assume exactly this many columns.
     */
    private int[] cols_w = { 8, 7, 20, 15, 3, 9, 2, 14, 20, 6, 9, 12, 15, 4,
                                 10, 6, 4, 11, 4, 8, 7, 13, 25, 5, 19, 15, 40,
                                 10, 5, 5, 5, 5, 17, 3, 14,16};
    /**
     * Heights of the 38 cover-sheet rows: rows 0 and 1 are the header, 2 to 31 the 30 body rows,
     * and 32 to 37 the signature and reference block. cover1's style branches and merge offsets
     * use these row numbers.
     */
    private int[] rows_h = { 8, 7, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8,
                             8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 5, 5, 5,
                             5, 5,5};
    /**
     * Widths of the 33 continuation-sheet columns, 0 to 32, used by contens the way cover1 uses
     * cols_w.
     */
    private int[] cols_cont_w = { 8, 7, 20, 15, 3, 9, 2, 14, 20, 6, 9, 12, 15,
                                 4, 10, 6, 4, 11, 4, 8, 7, 8, 20, 11, 4, 12, 22,
                                 38, 2, 50, 3, 13, 14};
    /**
     * Heights of the 37 rows of one continuation page: two header rows, 32 body rows (2 to 33) and
     * three signature rows (34 to 36). Its length is the row offset between pages in contens, and
     * run's page breaks at i*37-1 assume this length.
     */
    private double[] rows_cont_h = { 8.5, 8.5, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8,
                                 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8,
                                 8, 8, 8, 8, 8, 8, 8, 5, 5, 5};

    /**
     * Keeps the application and its session, cast to IMANSession, for the later lookups of the
     * user and the dataset type.
     */
    public reportMXAction(PSEApplication pseApplication, String name)
    {
        super(pseApplication,name);
        this.pseApplication = pseApplication;
        session=(IMANSession)pseApplication.getSession();
    }

    /**
     * Entry point of the action. The steps must run in this order: check_val fills grptable before
     * GetItemVector and CreateTable, and page_count, fonts and styles must exist before cover1 and
     * contens use them. Early exits hide the wait dialog and unlock the desktop only once these
     * have been shown or locked.
     */
    public void run()
    {
    	Object obj = null;
    	Object bb =null;
    	Frame r = null;
        String ev_dsc = "";
    	String k = "";
        AIFDesktop desktop = pseApplication.getDesktop();
        this.interAIFCom = pseApplication.getTargetComponents();
        // A new wait dialog is created on each run but stays hidden until the edition has been
        // entered.
        wdlg = new WaitDialog(desktop,"正在生成报表",false);
        line_C = 0;
        val_check = 0;
        // Only a null target array is rejected; whatever is selected, the report always starts
        // from the window's top line.
        if(this.interAIFCom == null)
        {
            MessageBox msgbox = new MessageBox("请选择一个BOMLine！","提示",1);
            msgbox.setModal(true);
            msgbox.setVisible(true);
            return;
        }
        IMANComponentBOMLine topbomline =null;
        try {
            topbomline = pseApplication.getBOMPanel().getBOMWindow().getTopBOMLine();
            IMANComponentUser currentuser = (IMANComponentUser)session.getUser();
            	String owning_item_id = "";
            	String owning_rev_id = "";
            	String owning_user = "";
            	String current_userid = currentuser.getUserId();
            	// The owning_user display value is reduced to the text in its last parentheses.
            	// The code first splits on space and "(" and keeps the last token, then splits on
            	// ")" and keeps the last token. For "name (u01)" the first pass gives "u01)" and
            	// the second "u01", which is then compared with the current user id.
            	String top_owninguser = topbomline.getItemRevision().getProperty("owning_user");
                StringTokenizer arrToken =null;
                arrToken = new StringTokenizer(top_owninguser," (");
                while (arrToken.hasMoreTokens()) {
                             owning_user = arrToken.nextToken();
                }
                arrToken = new StringTokenizer(owning_user,")");
                while (arrToken.hasMoreTokens()) {
                             owning_user = arrToken.nextToken();
                }
                // Only the owner of the top revision may produce the report; any mismatch stops
                // here, including an owning_user value with no tokens, which leaves owning_user
                // empty.
                if(!current_userid.equals(owning_user)){
                	MessageBox msgbox = new MessageBox("您没有权限进行数据的输出！","提示",1);
                	msgbox.setModal(true);
                	msgbox.setVisible(true);
                	return;
                }
            item_type = topbomline.getItem().getProperty("object_type");
            if(!item_type.equals("零部件"))
            {
                MessageBox msgbox = new MessageBox("PSE窗口的最顶层必须是零部件","错误",200);
				msgbox.setModal(true);
				msgbox.setVisible(true);
				return;
            }

            // run reads BanciName right after show() returns, so the dialog has to block until it
            // is answered. OK stores the typed text, cancel stores an empty string, and closing
            // the window leaves BanciName as it was.
            OutputSelect one = new OutputSelect(this,pseApplication.getDesktop());
            one.show();
            if(DEBUG)System.out.println("版次:"+BanciName);
            if(BanciName==null||BanciName.equals(""))
            	return;
            desktop.setBusyAndLock("正在生成报表，请稍侯......");
        	wdlg.setVisible(true);
            String item_type = topbomline.getItem().getProperty("object_type");

            if(!item_type.equals("零部件"))
            {
                MessageBox msgbox = new MessageBox("PSE窗口的最顶层必须是零部件","错误",200);
				msgbox.setModal(true);
				msgbox.setVisible(true);
				wdlg.setVisible(false);
				desktop.setIdleAndUnlock();
				return;
            }
            // From here on the wait dialog is visible and the desktop locked, so every failure
            // path below hides the dialog and unlocks the desktop before returning.
            val_check = check_val(topbomline);
        }
        catch(IMANException imanexception)
        {
            imanexception.dump();
            wdlg.setVisible(false);
            desktop.setIdleAndUnlock();
            return;
        }
        catch(NumberFormatException numberformatexception)
        {
            // getQuantity parses bl_quantity with Integer.valueOf and catches only IMANException,
            // so a non-integer quantity reaches this handler through groupItem and check_val.
            wdlg.setVisible(false);
            desktop.setIdleAndUnlock();
            MessageBox.post(numberformatexception);
            return;
        }
        if(val_check==1)
        {
            MessageBox msgbox = new MessageBox("PSE窗口的包含非法的item类型,不能进行报表操作,","错误",200);
            msgbox.setModal(true);
            msgbox.setVisible(true);
            wdlg.setVisible(false);
            desktop.setIdleAndUnlock();
            return;
        }
        else if(val_check ==2)
        {
            // Er_string names the item that check_val found without a configured revision.
            MessageBox msgbox = new MessageBox(Er_string,"错误",200);
            msgbox.setModal(true);
            msgbox.setVisible(true);
            wdlg.setVisible(false);
            desktop.setIdleAndUnlock();
            return;
        }
        Stack bomWindowsStack = new Stack();
        Stack topMostLevelStack = new Stack();
        try
        {
            IMANComponentBOMLine bomline = null;
            top_rev = topbomline.getItemRevision();
            String MxName = "";
            // The file name joins item id and revision id with "/" and ends in "MX.xls". validate
            // then turns the "/" and any other character that is not a letter, digit or dot into
            // "_", so item "P100" revision "A" gives "P100_AMX.xls" in the temp directory.
            MxName = topbomline.getItem().getProperty("item_id")+"/"+topbomline.getItemRevision().getProperty("item_revision_id")+"MX.xls";
            MxName = validate(MxName);
            String file_name = getCurrentDir()+MxName;
            // The dataset name keeps the "/" form and has no extension, e.g. "P100/AMX".
            mxbName = topbomline.getItem().getProperty("item_id")+"/"+topbomline.getItemRevision().getProperty("item_revision_id")+"MX";
            Top_name = topbomline.getItem().getProperty("object_name");

            //dataset名称过长时截断为31个字符
            if(mxbName.length()>32){
            	// A name of exactly 32 characters is kept; 33 or more are cut to the first 31.
            	mxbName = mxbName.substring(0,31);
            }
            desktop.setBusyAndLock("正在生成报表，请稍侯......");
		    // lbj_xh is read from the top revision's master form. The category codes in
		    // GetItemVector and the printed list code both depend on it, so an empty value stops
		    // the run.
		    Top_Xinghao = getFormFromBOMLine(topbomline).getFormIMANProperty("lbj_xh").getStringValue();
            if(Top_Xinghao.length()<1){
            	MessageBox msgbox = new MessageBox("PSE中的顶层中的首用型号不能为空,无法生成报表！","提示",1);
					msgbox.setModal(true);
					msgbox.setVisible(true);
					wdlg.setVisible(false);
					desktop.setIdleAndUnlock();
					cleanMemery();
					return;
            }
            //将型号中第一个“-”去掉
		    String Top_Xinghao_temp="";
		    String Top_Xinghao_temp1="";
        	int Top_Xinghao_len=0;
       	    int indexof=0;
       	    // Only a hyphen after position 0 is removed, and only the first one: "AB-12-3" becomes
       	    // "AB12-3", while "-AB" and "AB" stay unchanged.
       	    Top_Xinghao_temp = Top_Xinghao;
       	    Top_Xinghao_len=Top_Xinghao_temp.length();
   	  	    indexof=Top_Xinghao_temp.indexOf("-");
   	  	    if(indexof>0){
   	  	    	Top_Xh = Top_Xinghao_temp.substring(0,indexof);
   	  	    	Top_Xinghao_temp1= "";
   	  	    	if(Top_Xinghao_len>(indexof+1)){
   	  	    		Top_Xinghao_temp1=Top_Xinghao_temp.substring(indexof+1,Top_Xinghao_len);
   	  	    	}
   	  	    	Top_Xh = Top_Xh + Top_Xinghao_temp1;
		    }else{
		    	Top_Xh = Top_Xinghao;
		    }


            wdlg.setVisible(true);
            selBOMLine = topbomline;
            // Starts the second traversal at the top line with no parent line, parent quantity
            // "1", line quantity "1" and depth 0; depth 0 is what gives the top line category code
            // "0" in GetItemVector.
            GetItemVector(bomline,topbomline,"1","1",0);
            // Converts itemVector into tabtable. Exceptions inside are posted there, so run
            // continues with whatever rows were built.
            CreateTable();
            HSSFWorkbook wb = new HSSFWorkbook();
            HSSFSheet sheet = wb.createSheet();
            //从左、右、上、下页边距（英寸）间设页边距
            sheet.setMargin((short)0,1d);
            sheet.setMargin((short)1,0.082d);
            sheet.setMargin((short)2,0.082d);
            sheet.setMargin((short)3,0.082d);
            //页面设置
            HSSFPrintSetup ps = sheet.getPrintSetup();
            //页脚距离
            ps.setFooterMargin(0.082d);
            ps.setHeaderMargin(0.082d);
            ps.setPaperSize((short) 8);
            ps.setLandscape(true);
            ps.setFitHeight((short)1);
            //垂直居中打印
            sheet.setVerticallyCenter(true);
            wb.setSheetName(0,"明细表首页",(short)1);
            // Fonts and styles are kept in fields because cover1 and contens apply them. They
            // belong to this workbook, so each run recreates them before either layout method is
            // called.
            font = wb.createFont();
            font.setFontHeightInPoints((short)11);
            font.setFontName("宋体");
            font2 = wb.createFont();
            font2.setFontHeightInPoints((short)9);
            font2.setFontName("宋体");
            font3 = wb.createFont();
            font3.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
            font3.setFontHeightInPoints((short)20);
            font4 = wb.createFont();
            font4.setUnderline((byte)1);
            font4.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
            font4.setFontHeightInPoints((short)11);
            font4.setFontName("宋体");
            //边框样式
            style11 = wb.createCellStyle();
            // Styles follow the sheet layout: the variant for the first column has a medium left
            // border, the one for the last column a medium right border, and the first or last row
            // of a block has a medium top or bottom edge. Together these draw a heavy frame around
            // each block. Numbers 1x are header cells, 2x body cells, 3x signature cells, and 4x
            // and 5x the title and reference cells.
            style11.setBorderBottom(HSSFCellStyle.BORDER_THIN);
            style11.setBorderLeft(HSSFCellStyle.BORDER_MEDIUM);
            style11.setBorderRight(HSSFCellStyle.BORDER_THIN);
            style11.setBorderTop(HSSFCellStyle.BORDER_MEDIUM);
            style11.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
            style11.setFont(font);
            style11.setWrapText(true);
            style11.setAlignment(HSSFCellStyle.ALIGN_CENTER);
            style12 = wb.createCellStyle();
            style12.setBorderBottom(HSSFCellStyle.BORDER_THIN);
            style12.setBorderLeft(HSSFCellStyle.BORDER_THIN);
            style12.setBorderRight(HSSFCellStyle.BORDER_THIN);
            style12.setBorderTop(HSSFCellStyle.BORDER_MEDIUM);
            style12.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
            style12.setFont(font);
            style12.setWrapText(true);
            style12.setAlignment(HSSFCellStyle.ALIGN_CENTER);
            style13 = wb.createCellStyle();
            style13.setBorderBottom(HSSFCellStyle.BORDER_THIN);
            style13.setBorderLeft(HSSFCellStyle.BORDER_THIN);
            style13.setBorderRight(HSSFCellStyle.BORDER_MEDIUM);
            style13.setBorderTop(HSSFCellStyle.BORDER_MEDIUM);
            style13.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
            style13.setFont(font);
            style13.setWrapText(true);
            style13.setAlignment(HSSFCellStyle.ALIGN_CENTER);
            style14 = wb.createCellStyle();
            style14.setBorderBottom(HSSFCellStyle.BORDER_THIN);
            style14.setBorderLeft(HSSFCellStyle.BORDER_MEDIUM);
            style14.setBorderRight(HSSFCellStyle.BORDER_THIN);
            style14.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
            style14.setFont(font);
            style14.setWrapText(true);
            style14.setAlignment(HSSFCellStyle.ALIGN_CENTER);
            style15 = wb.createCellStyle();
            style15.setBorderBottom(HSSFCellStyle.BORDER_THIN);
            style15.setBorderRight(HSSFCellStyle.BORDER_THIN);
            style15.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
            style15.setFont(font);
            style15.setWrapText(true);
            style15.setAlignment(HSSFCellStyle.ALIGN_CENTER);
            style16 = wb.createCellStyle();
            style16.setBorderBottom(HSSFCellStyle.BORDER_THIN);
            style16.setBorderRight(HSSFCellStyle.BORDER_MEDIUM);
            style16.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
            style16.setFont(font);
            style16.setWrapText(true);
            style16.setAlignment(HSSFCellStyle.ALIGN_CENTER);
            style21 = wb.createCellStyle();
            style21.setBorderBottom(HSSFCellStyle.BORDER_THIN);
            style21.setBorderLeft(HSSFCellStyle.BORDER_MEDIUM);
            style21.setBorderRight(HSSFCellStyle.BORDER_THIN);
            style21.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
            style21.setFont(font);
            style21.setAlignment(HSSFCellStyle.ALIGN_CENTER);
            style22 = wb.createCellStyle();
            style22.setBorderBottom(HSSFCellStyle.BORDER_THIN);
            style22.setBorderRight(HSSFCellStyle.BORDER_THIN);
            style22.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
            style22.setFont(font);
            // Body text cells shrink to fit instead of wrapping, so long codes stay within the
            // fixed row height; the header styles wrap instead.
            setShrinkToFit(style22, true);
            style22.setAlignment(HSSFCellStyle.ALIGN_LEFT);
            style23 = wb.createCellStyle();
            style23.setBorderBottom(HSSFCellStyle.BORDER_THIN);
            style23.setBorderRight(HSSFCellStyle.BORDER_MEDIUM);
            style23.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
            style23.setFont(font);
            setShrinkToFit(style23, true);
            style23.setAlignment(HSSFCellStyle.ALIGN_LEFT);
            style24 = wb.createCellStyle();
            style24.setBorderBottom(HSSFCellStyle.BORDER_THIN);
            style24.setBorderLeft(HSSFCellStyle.BORDER_THIN);
            style24.setBorderRight(HSSFCellStyle.BORDER_THIN);
            style24.setBorderTop(HSSFCellStyle.BORDER_THIN);
            style24.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
            style24.setFont(font4);
            setShrinkToFit(style24, true);
            style24.setAlignment(HSSFCellStyle.ALIGN_CENTER);
            style25 = wb.createCellStyle();
            style25.setBorderBottom(HSSFCellStyle.BORDER_MEDIUM);
            style25.setBorderLeft(HSSFCellStyle.BORDER_THIN);
            style25.setBorderRight(HSSFCellStyle.BORDER_THIN);
            style25.setBorderTop(HSSFCellStyle.BORDER_THIN);
            style25.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
            style25.setFont(font4);
            setShrinkToFit(style25, true);
            style25.setAlignment(HSSFCellStyle.ALIGN_CENTER);
            style26 = wb.createCellStyle();
            style26.setBorderBottom(HSSFCellStyle.BORDER_THIN);
            style26.setBorderRight(HSSFCellStyle.BORDER_THIN);
            style26.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
            style26.setFont(font);
            setShrinkToFit(style26, true);
            style26.setAlignment(HSSFCellStyle.ALIGN_CENTER);
            style31 = wb.createCellStyle();
            style31.setBorderBottom(HSSFCellStyle.BORDER_THIN);
            style31.setBorderLeft(HSSFCellStyle.BORDER_MEDIUM);
            style31.setBorderRight(HSSFCellStyle.BORDER_THIN);
            style31.setBorderTop(HSSFCellStyle.BORDER_MEDIUM);
            style31.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
            style31.setFont(font2);
            style31.setAlignment(HSSFCellStyle.ALIGN_CENTER);
            style32 = wb.createCellStyle();
            style32.setBorderRight(HSSFCellStyle.BORDER_THIN);
            style32.setBorderTop(HSSFCellStyle.BORDER_MEDIUM);
            style32.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
            style32.setFont(font2);
            style32.setAlignment(HSSFCellStyle.ALIGN_CENTER);
            style33 = wb.createCellStyle();
            style33.setBorderBottom(HSSFCellStyle.BORDER_THIN);
            style33.setBorderLeft(HSSFCellStyle.BORDER_THIN);
            style33.setBorderRight(HSSFCellStyle.BORDER_MEDIUM);
            style33.setBorderTop(HSSFCellStyle.BORDER_MEDIUM);
            style33.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
            style33.setFont(font2);
            style33.setAlignment(HSSFCellStyle.ALIGN_CENTER);
            style34 = wb.createCellStyle();
            style34.setBorderBottom(HSSFCellStyle.BORDER_THIN);
            style34.setBorderLeft(HSSFCellStyle.BORDER_MEDIUM);
            style34.setBorderRight(HSSFCellStyle.BORDER_THIN);
            style34.setBorderTop(HSSFCellStyle.BORDER_THIN);
            style34.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
            style34.setFont(font2);
            style34.setAlignment(HSSFCellStyle.ALIGN_CENTER);
            style35 = wb.createCellStyle();
            style35.setBorderBottom(HSSFCellStyle.BORDER_THIN);
            style35.setBorderRight(HSSFCellStyle.BORDER_THIN);
            style35.setBorderTop(HSSFCellStyle.BORDER_THIN);
            style35.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
            style35.setFont(font2);
            style35.setAlignment(HSSFCellStyle.ALIGN_CENTER);
            style36 = wb.createCellStyle();
            style36.setBorderBottom(HSSFCellStyle.BORDER_THIN);
            style36.setBorderRight(HSSFCellStyle.BORDER_MEDIUM);
            style36.setBorderTop(HSSFCellStyle.BORDER_THIN);
            style36.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
            style36.setFont(font2);
            style36.setAlignment(HSSFCellStyle.ALIGN_CENTER);
            style37 = wb.createCellStyle();
            style37.setBorderBottom(HSSFCellStyle.BORDER_MEDIUM);
            style37.setBorderLeft(HSSFCellStyle.BORDER_MEDIUM);
            style37.setBorderRight(HSSFCellStyle.BORDER_THIN);
            style37.setBorderTop(HSSFCellStyle.BORDER_THIN);
            style37.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
            style37.setFont(font2);
            style37.setAlignment(HSSFCellStyle.ALIGN_CENTER);
            style38 = wb.createCellStyle();
            style38.setBorderBottom(HSSFCellStyle.BORDER_MEDIUM);
            style38.setBorderRight(HSSFCellStyle.BORDER_THIN);
            style38.setBorderTop(HSSFCellStyle.BORDER_THIN);
            style38.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
            style38.setFont(font2);
            style38.setAlignment(HSSFCellStyle.ALIGN_CENTER);
            style39 = wb.createCellStyle();
            style39.setBorderBottom(HSSFCellStyle.BORDER_MEDIUM);
            style39.setBorderRight(HSSFCellStyle.BORDER_MEDIUM);
            style39.setBorderTop(HSSFCellStyle.BORDER_THIN);
            style39.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
            style39.setFont(font2);
            style39.setAlignment(HSSFCellStyle.ALIGN_LEFT);
            style41 = wb.createCellStyle();
            style41.setBorderBottom(HSSFCellStyle.BORDER_THIN);
            style41.setBorderRight(HSSFCellStyle.BORDER_MEDIUM);
            style41.setBorderTop(HSSFCellStyle.BORDER_MEDIUM);
            style41.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
            style41.setFont(font3);
            style41.setWrapText(true);
            style41.setAlignment(HSSFCellStyle.ALIGN_CENTER);
            style42 = wb.createCellStyle();
            style42.setBorderBottom(HSSFCellStyle.BORDER_THIN);
            style42.setBorderRight(HSSFCellStyle.BORDER_MEDIUM);
            style42.setBorderTop(HSSFCellStyle.BORDER_MEDIUM);
            style42.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
            style42.setFont(font3);
            style42.setWrapText(true);
            style42.setAlignment(HSSFCellStyle.ALIGN_CENTER);
            style43 = wb.createCellStyle();
            style43.setBorderBottom(HSSFCellStyle.BORDER_MEDIUM);
            style43.setBorderRight(HSSFCellStyle.BORDER_MEDIUM);
            style43.setBorderTop(HSSFCellStyle.BORDER_MEDIUM);
            style43.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
            style43.setFont(font3);
            style43.setWrapText(true);
            style43.setAlignment(HSSFCellStyle.ALIGN_CENTER);
            style44 = wb.createCellStyle();
            style44.setBorderBottom(HSSFCellStyle.BORDER_MEDIUM);
            style44.setBorderRight(HSSFCellStyle.BORDER_MEDIUM);
            style44.setBorderTop(HSSFCellStyle.BORDER_MEDIUM);
            style44.setBorderLeft(HSSFCellStyle.BORDER_MEDIUM);
            style44.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
            style44.setFont(font3);
            style44.setWrapText(true);
            style44.setAlignment(HSSFCellStyle.ALIGN_CENTER);
            style45 = wb.createCellStyle();
            style45.setBorderLeft(HSSFCellStyle.BORDER_MEDIUM);
            style45.setBorderBottom(HSSFCellStyle.BORDER_MEDIUM);
            style45.setBorderRight(HSSFCellStyle.BORDER_MEDIUM);
            style45.setBorderTop(HSSFCellStyle.BORDER_THIN);
            style45.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
            style45.setFont(font3);
            style45.setWrapText(true);
            style45.setAlignment(HSSFCellStyle.ALIGN_CENTER);
            style46 = wb.createCellStyle();
            style46.setBorderBottom(HSSFCellStyle.BORDER_MEDIUM);
            style46.setBorderRight(HSSFCellStyle.BORDER_THIN);
            style46.setBorderTop(HSSFCellStyle.BORDER_THIN);
            style46.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
            style46.setFont(font);
            style46.setWrapText(true);
            style46.setAlignment(HSSFCellStyle.ALIGN_LEFT);
            style51 = wb.createCellStyle();
            style51.setBorderBottom(HSSFCellStyle.BORDER_MEDIUM);
            style51.setBorderRight(HSSFCellStyle.BORDER_THIN);
            style51.setBorderTop(HSSFCellStyle.BORDER_MEDIUM);
            style51.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
            style51.setFont(font);
            style51.setWrapText(true);
            style51.setAlignment(HSSFCellStyle.ALIGN_CENTER);
            style52 = wb.createCellStyle();
            style52.setBorderBottom(HSSFCellStyle.BORDER_THIN);
            style52.setBorderRight(HSSFCellStyle.BORDER_THIN);
            style52.setBorderTop(HSSFCellStyle.BORDER_MEDIUM);
            style52.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
            style52.setFont(font);
            style52.setWrapText(true);
            style52.setAlignment(HSSFCellStyle.ALIGN_CENTER);
            style53 = wb.createCellStyle();
            style53.setBorderBottom(HSSFCellStyle.BORDER_THIN);
            style53.setBorderRight(HSSFCellStyle.BORDER_THIN);
            style53.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
            style53.setFont(font);
            style53.setWrapText(true);
            style53.setAlignment(HSSFCellStyle.ALIGN_CENTER);
            style54 = wb.createCellStyle();
            style54.setBorderBottom(HSSFCellStyle.BORDER_THIN);
            style54.setBorderRight(HSSFCellStyle.BORDER_MEDIUM);
            style54.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
            style54.setFont(font);
            style54.setWrapText(true);
            style54.setAlignment(HSSFCellStyle.ALIGN_CENTER);
            style55 = wb.createCellStyle();
            style55.setBorderBottom(HSSFCellStyle.BORDER_MEDIUM);
            style55.setBorderRight(HSSFCellStyle.BORDER_THIN);
            style55.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
            style55.setFont(font);
            style55.setWrapText(true);
            style55.setAlignment(HSSFCellStyle.ALIGN_CENTER);
            style56 = wb.createCellStyle();
            style56.setBorderBottom(HSSFCellStyle.BORDER_MEDIUM);
            style56.setBorderRight(HSSFCellStyle.BORDER_MEDIUM);
            style56.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
            style56.setFont(font);
            style56.setWrapText(true);
            style56.setAlignment(HSSFCellStyle.ALIGN_CENTER);
            style57 = wb.createCellStyle();
            style57.setBorderBottom(HSSFCellStyle.BORDER_THIN);
            style57.setBorderRight(HSSFCellStyle.BORDER_MEDIUM);
            style57.setBorderTop(HSSFCellStyle.BORDER_MEDIUM);
            style57.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
            style57.setFont(font);
            style57.setWrapText(true);
            style57.setAlignment(HSSFCellStyle.ALIGN_CENTER);
            int temp1 = 0;
            int temp2 = 0;
            temp1 = tabtable.size();
            if(temp1<1){
            	MessageBox msgbox = new MessageBox("没有满足报表的数据,无法生成报表！","提示",1);
				msgbox.setModal(true);
				msgbox.setVisible(true);
				wdlg.setVisible(false);
				desktop.setIdleAndUnlock();
				cleanMemery();
				return;
            } else{
            	// The cover holds 30 rows and each continuation page holds 32, so page_count is 1
            	// plus the pages needed for the rest. With 94 rows, 64 remain, exactly two pages,
            	// giving 3. With 95 rows, 65 remain, giving 65/32 + 2 = 4.
            	if (tabtable.size()>30){
            		temp2 =temp1-30;
            		if(temp2%32==0){
            			page_count=temp2/32+1;
            		}else{
               			page_count=temp2/32+2;
        			}
            	}else{
                    page_count=1;
            	}
            }

            // The cover is built on the first sheet in both cases; only tables longer than 30 rows
            // also get the continuation sheet.
            if (page_count==1)
            	cover1(wb,sheet);
            else{
            	cover1(wb,sheet);
            	// All continuation pages go onto this one second sheet, stacked as 37-row blocks,
            	// with the same margins and print setup as the cover.
            	HSSFSheet sheet2 = wb.createSheet();
            	sheet2.setMargin((short)0,1d);
            	sheet2.setMargin((short)1,0.082d);
            	sheet2.setMargin((short)2,0.082d);
            	sheet2.setMargin((short)3,0.082d);
            	//页面设置
            	HSSFPrintSetup ps2 = sheet2.getPrintSetup();
            	//页脚距离
            	ps2.setFooterMargin(0.082d);
            	ps2.setHeaderMargin(0.082d);
            	ps2.setPaperSize((short) 8);
            	ps2.setLandscape(true);
            	ps2.setFitHeight((short)1);
            	//垂直居中打印
            	sheet2.setVerticallyCenter(true);
            	wb.setSheetName(1,"明细表正文",(short)1);
            	// contens page kk, counted from 1, copies tabtable rows (kk-1)*32+30 up to
            	// kk*32+30 into block kk-1 of this sheet.
            	for (int i=1;i<page_count;i++)
            		contens(wb,sheet2,i);
                // A break after row i*37-1, the last row of block i, makes each block print as its
                // own page.
                for (int i=1;i<page_count;i++)
                	sheet2.setRowBreak((short)(i*37-1));
            }

            if(DEBUG)System.out.println(file_name);
            try {
            // The stream is closed in the finally block even when writing fails; any failure here
            // is posted and the run ends before a dataset is created.
            FileOutputStream fileOut = new FileOutputStream(file_name);
            try {
            wb.write(fileOut);
            } finally {
            fileOut.close();
            }
            } catch (Exception e) {
            e.printStackTrace();
            System.out.println("exception");
            MessageBox.post(e);
            cleanMemery();
            wdlg.setVisible(false);
            desktop.setIdleAndUnlock();
            return;
                }
            //将生成的EXCEL文件生成dataset加入到顶层版本或NewStuff文件夹中
            String[] names={file_name};
            String[] types={"excel"};
              try
         		{
         			// The dataset is created with the truncated mxbName and the file is attached
         			// under the "excel" reference. An exception in this block is posted, and the
         			// temp file is still deleted below.
         			newDataset = (IMANComponentDataset)(((IMANComponentDatasetType)session.getTypeComponent("MSExcel")).create(mxbName,"明细表","MSExcel"));
    				newDataset.setFiles(names,types);
    				InterfaceAIFComponent[] interaifcomponent = new InterfaceAIFComponent[1];
    				// The dataset goes under the top revision when the user may modify it,
    				// otherwise into the user's NewStuff folder.
    				if(top_rev.okToModify())
						interaifcomponent[0] = top_rev;
					else
						interaifcomponent[0] = session.getUser().getNewStuffFolder();
    				IMANComponent aimancomponent[] = new IMANComponent[1];
    				// r is still null here, so the paste command gets no parent frame;
    				// executeModal completes the paste before the file is deleted below.
    				aimancomponent[0] = newDataset;
    					// 创建粘贴命令
    				PasteCommand pastecommand =new PasteCommand(aimancomponent, interaifcomponent, r);
    					// 执行命令
    				pastecommand.executeModal();
         		}
         		catch (Exception e)
         		{
         			e.printStackTrace();
         			System.out.println("exception");
         			MessageBox.post(e);
         		}
   			 // The temp file is removed whether or not dataset creation succeeded.
   			 File f = new File(file_name);
             if (f.exists()) {
             	boolean success = f.delete();
             }
         	// Empties the shared collections so the next run of this action starts from nothing.
         	cleanMemery();
        	wdlg.setVisible(false);
    		desktop.setIdleAndUnlock();
        }
        catch (Exception e){
			// Any other exception from the report-building block ends here: the wait dialog is
			// hidden, the desktop unlocked and the exception posted.
			wdlg.setVisible(false);
			desktop.setIdleAndUnlock();
			e.printStackTrace();
    		System.out.println("exception");
    		MessageBox.post(e);
        }
    }
    /**
     * 检查零部件的合法性
     */
    public int check_val(IMANComponentBOMLine bomline){
    	// Returns 0 when the line and its whole subtree pass, 1 when some line is not 零部件/成件/标准件,
    	// and 2 when some line has no configured revision; on 2, Er_string names the item. As a
    	// side effect every counted line is added to grptable through groupItem. SetTabel reads
    	// grptable, so this check must run before CreateTable. An IMANException is dumped and 1
    	// is returned.
    	int val=0;
    	// Holds the as-needed marker for this line only. It is not passed down, so the children of
    	// an as-needed line are still counted.
    	String cpart_temp = "";
    	try{
    		String line_type = bomline.getItem().getProperty("object_type");
    		String bl_var = bomline.getProperty("bl_config_string");
    		if(line_type.equals("零部件")||line_type.equals("成件")||line_type.equals("标准件")){
    			//检查对应item是否没有可用的版本
    			if (bl_var.equalsIgnoreCase("No Configured Revision")){
    				// The revision check runs before any counting, so a line without a configured
    				// revision is never added to grptable.
    				Er_string = "PSE中的零件"+bomline.getItem().getProperty("item_id")+"没有合适的版本可以使用";
    				return 2;
    			}
	    		AIFComponentContext[] componentcontext = bomline.getChildren();
	    		// Any non-empty "数量不定" value marks the line as needed in an unspecified amount,
	    		// and such a line is left out of grptable.
	    		String cpart = bomline.getProperty("数量不定");
	    		if(cpart.length()>0){
	    			cpart_temp="按需";
	    		}
	    		if(!cpart_temp.equals("按需"))
	    			groupItem(bomline);
	    		if(bomline.hasAlternates())
				{
	    			IMANComponentBOMLine altbomlines[] = bomline.listAlternates();
	    			// Er_string is filled with this line's item id before its alternates are
	    			// checked; an alternate without a configured revision overwrites it with its
	    			// own id.
	    			Er_string = "PSE中的零件"+bomline.getItem().getProperty("item_id")+"没有合适的版本可以使用";
					// Each alternate is checked with check_val_Alt; the first non-zero result is
					// returned at once, and the remaining alternates and all children are skipped.
					for(int j=0;j<altbomlines.length;j++){
						val = check_val_Alt(altbomlines[j]);
						//如果检测到有替代件为异常,则将主件也设为异常
						if(val==1)
							return 1;
						else if(val==2){
	    					return 2;
	    				}
					}
				}
	    		if(componentcontext == null)
	    			return 0;
	    		// Children are checked depth first. The first failing child ends the walk, so
	    		// later siblings are neither checked nor added to grptable.
	    		for(int i=0;i<componentcontext.length;i++)
	    		{
	    			IMANComponentBOMLine bomlinechildren = (IMANComponentBOMLine)componentcontext[i].getComponent();
	    			val = check_val(bomlinechildren);
	    			if(val!=0){
	    				// A result of 2 from below keeps whatever Er_string already holds; this
	    				// line fills it only when it is still empty.
	    				if(val==2&&Er_string.equals(""))
	    					Er_string = "PSE中的零件"+bomlinechildren.getItem().getProperty("item_id")+"没有合适的版本可以使用";
	    				return val;
	    			}
	    		}
    		}
    		else{
    			return 1;
    		}
    	}
    	catch(IMANException imanexception)
    	{
    		imanexception.dump();
    		return 1;
    	}
	return val;
    }
    /**
     * 检查替代件的合法性
     */
    public int check_val_Alt(IMANComponentBOMLine bomline){
    	// Applies the same type and revision checks to an alternate line. The alternate itself is
    	// never added to grptable, and its "数量不定" value is not read. Its own alternates are
    	// checked recursively here, while its children go through check_val, where they are
    	// counted.
    	int val=0;
    	try{
    		String line_type = bomline.getItem().getProperty("object_type");
    		String bl_var = bomline.getProperty("bl_config_string");
    		if(line_type.equals("零部件")||line_type.equals("成件")||line_type.equals("标准件")){
    			//检查对应item是否没有可用的版本
    			if (bl_var.equalsIgnoreCase("No Configured Revision")){
    				Er_string = "PSE中的零件"+bomline.getItem().getProperty("item_id")+"没有合适的版本可以使用";
    				return 2;
    			}
	    		AIFComponentContext[] componentcontext = bomline.getChildren();
	    		if(bomline.hasAlternates())
				{
	    			IMANComponentBOMLine altbomlines[] = bomline.listAlternates();
					for(int j=0;j<altbomlines.length;j++){
						val = check_val_Alt(altbomlines[j]);
						if(val!=0){
							if(val==2&&Er_string.equals(""))
								Er_string = "PSE中的零件"+altbomlines[j].getItem().getProperty("item_id")+"没有合适的版本可以使用";
							return val;
						}
					}
				}
	    		if(componentcontext == null)
	    			return 0;
	    		for(int i=0;i<componentcontext.length;i++)
	    		{
	    			IMANComponentBOMLine bomlinechildren = (IMANComponentBOMLine)componentcontext[i].getComponent();
	    			val = check_val(bomlinechildren);
	    			if(val!=0){
	    				if(val==2&&Er_string.equals(""))
	    					Er_string = "PSE中的零件"+bomlinechildren.getItem().getProperty("item_id")+"没有合适的版本可以使用";
	    				return val;
	    			}
	    		}
    		}
    		else{
    			return 1;
    		}
    	}
    	catch(IMANException imanexception)
    	{
    		imanexception.dump();
    		return 1;
    	}
	return val;
    }
    public String getCurrentDir()
    {
        // Passing the property through File removes a trailing separator from it, so the appended
        // separator is not doubled.
        String currentdir = new File(System.getProperty("java.io.tmpdir")) + File.separator;
        return currentdir;
    }

    /**
     * Each run adds onto these collections: GetItemVector merges into matching itemVector entries,
     * groupItem adds to grptable totals, and SetTabel skips or places rows relative to rows
     * already in tabtable. They must therefore be emptied once a run that filled them ends.
     */
    void cleanMemery(){
    	grptable.clear();
    	tabtable.removeAllElements();
    	itemVector.removeAllElements();
    }
    /**
     * Returns the first object under the revision's "IMAN_master_form_rev" relation, cast to a
     * form. An IMANException gives null, while a revision with no such child raises an index
     * exception that reaches the caller.
     */
    IMANComponentForm getFormFromRev(IMANComponentItemRevision irev) {
		try {
			IMANComponentForm form = null;
			AIFComponentContext []children = irev.getChildren("IMAN_master_form_rev");
			form = (IMANComponentForm)(children[0].getComponent());
			return form;

		} catch (IMANException iex) {
			iex.dump();
			return null;
		}
	}

	/**
	 * Looks the form up through the line's revision; returns null when either lookup fails with an
	 * IMANException.
	 */
	IMANComponentForm getFormFromBOMLine(IMANComponentBOMLine bomline) {
		IMANComponentForm form = null;
		try {
			IMANComponentItemRevision irev = null;
			irev = bomline.getItemRevision();
			form = getFormFromRev(irev);
		} catch (IMANException iex) {
			iex.dump();
		}
		return form;
	}
    //取得部件列表
    private void GetItemVector(IMANComponentBOMLine bomline_p,IMANComponentBOMLine bomline,String str_p_cnum ,String number,int loop)
    {
    	// Records one entry per distinct parent and child-key pair in itemVector, then recurses
    	// into the line's merged children through GetBomviews. str_p_cnum is the parent's
    	// cumulative quantity and number the line's own quantity after sibling merging. Their
    	// product, from CountItemNum, is passed down as the next parent quantity, and loop is the
    	// depth, 0 for the top line.
    	String pitemstr = "";
    	String citemstr = "";
    	String itemname = "";
    	String iteminfo = "";
    	Vector itemVec = new Vector();
    	String Col_7 = "";
    	String l_level = "";
    	String created = "";
    	String ischild = "";
       	String T_prop = "";
    	String T_lbj = "";
    	String clbs = "";
    	String xh = "";
    	String alitemids="";
    	String groups="";
    	IMANComponentForm form_child = null;
        try{
        	IMANComponentItemRevision irev_p = null;
        	if(bomline_p==null);
        	else irev_p = bomline_p.getItemRevision();
        	IMANComponentItemRevision irev = bomline.getItemRevision();
        	// The alternate item ids go through a pairwise compare-and-swap pass and are joined
        	// with "||". groupItem, SetTabel and the block below run the same pass, so the same
        	// alternate list yields the same string everywhere.
        	if(bomline.hasAlternates())
        	{
        		Vector value = new Vector();
        		String value1 = "";
        		String value2 = "" ;
            	IMANComponentBOMLine alternates[] = bomline.listAlternates();
            	for(int k=0;k<alternates.length;k++){
            		value.add(alternates[k].getItem().getProperty("item_id"));
            	}
            	for(int i=0;i<value.size();i++){
            		String id1 = value.get(i).toString();
            		for(int j=i+1;j<value.size();j++){
            			String id2 = value.get(j).toString();
						if(id1.compareTo(id2)<0)
						{
							value.set(i,id2);
							value.set(j,id1);
						}
            		}
            	}
            	for(int i=0;i<value.size();i++){
					if(value2.length()>0)
						value2 += "||"+value.get(i).toString();
					else
						value2 = value.get(i).toString();
				}
            	alitemids = value2;
        	}
        	// A parent total of "2" and a line quantity of "3" give "6"; "按需" on either side makes
        	// the result "按需".
        	String firstsub = CountItemNum(str_p_cnum,number);
        	groups = bomline.getProperty("分组情况");
        	String ctnum = firstsub;
        	String tnum = ctnum;
        	if(DEBUG) System.out.println("this is the ctnum:"+ctnum);
        	if(DEBUG) System.out.println("this is the tnum:"+tnum);
        	try
        	{
        		if(bomline_p==null)
        			pitemstr = "";
        		else
        			pitemstr = bomline_p.getItem().getProperty("item_id");
        		citemstr = bomline.getItem().getProperty("item_id");
        		groups = bomline.getProperty("分组情况");
        		// With alternates, the child key gets " 甲单位" plus the joined ids when the line has
        		// a group value, otherwise " 乙单位" plus the ids; a line for P100 with one ungrouped
        		// alternate A1 gets the key "P100 乙单位A1".
        		if(bomline.hasAlternates()){
        			Vector value = new Vector();
        			String value1 = "";
        			String value2 = "" ;
        			IMANComponentBOMLine alternates[] = bomline.listAlternates();
        			for(int k=0;k<alternates.length;k++){
        				value.add(alternates[k].getItem().getProperty("item_id"));
        			}
        			for(int i=0;i<value.size();i++){
        				String id1 = value.get(i).toString();
        				for(int j=i+1;j<value.size();j++){
        					String id2 = value.get(j).toString();
        					if(id1.compareTo(id2)<0)
        					{
        						value.set(i,id2);
        						value.set(j,id1);
        					}
        				}
        			}
        			for(int i=0;i<value.size();i++){
        				if(value2.length()>0)
        					value2 += "||"+value.get(i).toString();
        				else
        					value2 = value.get(i).toString();
        			}
        			if(groups.length()>0){
        				citemstr+=" 甲单位"+value2;
        			}
        			else{
        				citemstr+=" 乙单位"+value2;
        			}
        		}
	        	form_child = getFormFromBOMLine(bomline);
	        	created = bomline.getItem().getProperty("object_type");
	        	ischild = bomline.getProperty("bl_has_children");
	        }catch(Exception e)
         	{
         		// A failure while reading these properties is posted and the method goes on with
         		// what it has; created may then be empty, and Col_7 stays empty.
         		e.printStackTrace();
         		System.out.println("exception");
         		MessageBox.post(e);
         	}	
	        // Category codes, which CreateTable uses as group numbers and print order: 7 成件, 6
	        // 标准件, and for 零部件: 8 for the 辅助材料 class, even on the top line, and 0 for the top
	        // line. Otherwise 1 is a first-level line with children of the top model, 2 a deeper
	        // line with children of the top model, 3 a childless line of the top model, and 4 and
	        // 5 lines with and without children of another model. "Top model" means lbj_xh equals
	        // Top_Xinghao ignoring case.
	        if(created.equals("成件")) Col_7 = "7";
        	else if(created.equals("标准件")) Col_7 = "6";
        	else if(created.equals("零部件"))
        	{
        		T_lbj = form_child.getFormIMANProperty("lbj_ljfl").getStringValue();//零部件分类
        		String value = "";
        		value = form_child.getFormIMANProperty("lbj_xh").getStringValue();
        		if(T_lbj.equals("辅助材料"))
        			Col_7="8";//辅助材料
        		else
        			if(loop==0)
        				Col_7 = "0";//总装标识
        			else if(loop==1&&ischild.equals("Y")&&Top_Xinghao.equalsIgnoreCase(value))
       					Col_7="1";
        			else if(Top_Xinghao.equalsIgnoreCase(value))
        				if(ischild.equals("Y"))
        					Col_7="2";	              
	        			else
	        				Col_7="3";
	        		else
	        			if(ischild.equals("Y"))
	        				Col_7="4";
	        			else
	        				Col_7="5";
        		if(Col_7.equals("0")||Col_7.equals("1")||Col_7.equals("2")||Col_7.equals("3")){
        			T_prop = form_child.getFormIMANProperty("lbj_cl").getStringValue();//材料
        			clbs = form_child.getFormIMANProperty("lbj_clph").getStringValue();//材料牌号
        			T_lbj = form_child.getFormIMANProperty("lbj_clbz").getStringValue();
        			T_lbj = form_child.getFormIMANProperty("lbj_pzjstj").getStringValue();//品种技术条件
        			T_lbj = form_child.getFormIMANProperty("lbj_clzt").getStringValue();//材料状态
        			T_lbj = form_child.getFormIMANProperty("lbj_xh").getStringValue();//型号
        			T_lbj = form_child.getFormIMANProperty("lbj_wldm").getStringValue();//物料代码
        			T_lbj = form_child.getFormIMANProperty("lbj_txbs").getStringValue();//特性标识
        			if(T_lbj.equals("关键件")) T_lbj = "G";//关键件
        			if(T_lbj.equals("重要件")) T_lbj="Z";//重要件
        		}
        	}
        	boolean findItem=true;
       		for(int i=0;i<itemVector.size();i++){
       			Vector itemVector1 = (Vector)itemVector.get(i);
       			double cnum=0;
       			//找到相同零件则累加数量
       			if(citemstr.equals(itemVector1.get(1).toString())&&alitemids.equals(itemVector1.get(7).toString())&&groups.equals(itemVector1.get(8).toString())){
       				// Every existing entry with the same child key, alternate ids and group text
       				// gets this occurrence's quantity added to its cell 5; X under A with 2, met
       				// again under A with 3, leaves one entry holding "5".
       				tnum = AddItemNum(ctnum,itemVector1.get(5).toString());
       				itemVector1.set(5,tnum);
       				// A new entry is appended only if no match has the same parent id. It then
       				// carries the last sum computed, or this occurrence's own quantity when
       				// nothing matched.
       				if(pitemstr.equals(itemVector1.get(0).toString()))findItem=false;
				}
       		}
       		if(findItem){
       			// Entry layout: 0 parent id, 1 child key, 2 parent line, 3 line, 4 line quantity,
       			// 5 cumulative quantity, 6 category code, 7 joined alternate ids, 8 group text.
       			itemVec.add(pitemstr);
       			if(DEBUG) System.out.println("pitemstr:"+pitemstr);
	       		itemVec.add(citemstr);
	       		if(DEBUG) System.out.println("citemstr:"+citemstr);
	       		itemVec.add(bomline_p);
	       		itemVec.add(bomline);
	       		itemVec.add(number);
	       		itemVec.add(tnum);
	       		itemVec.add(Col_7);
	       		itemVec.add(alitemids);
	       		itemVec.add(groups);
	       		itemVector.add(itemVec);
       		}

        	// Recursion continues even when the line merged into an existing entry, so a repeated
        	// assembly's subtree is visited once per occurrence.
        	GetBomviews(bomline,ctnum ,loop);
        }
        catch(Exception e)
        {
    		e.printStackTrace();
    		System.out.println("exception");
    		MessageBox.post(e);
        }
    }
    /**
     * Each child entry from GetBomLineChildren carries the line in cell 1 and the merged sibling
     * quantity in cell 2. The recursive call uses the current line as parent, its cumulative
     * quantity as str_p_cnum and the depth plus one.
     */
    private  void GetBomviews(IMANComponentBOMLine bomline,String str_p_cnum ,int loop){
    	Vector bomlineVec = GetBomLineChildren(bomline);
    	for(int i=0;i<bomlineVec.size();i++){
    		Vector value = (Vector)bomlineVec.get(i);
    		GetItemVector(bomline,(IMANComponentBOMLine)value.get(1),str_p_cnum,value.get(2).toString(),loop+1);
    	}
    }
    /**
     * "按需" on either side wins. An empty second value counts as 1, and otherwise both values must
     * be integer strings or Integer.parseInt throws NumberFormatException to the caller. "2" plus
     * "" gives "3".
     */
    private String AddItemNum(String old_value,String num_value){
    	if(DEBUG) System.out.println("old_value:"+old_value);
    	if(DEBUG) System.out.println("num_value:"+num_value);
		if(old_value.equalsIgnoreCase("按需")||num_value.equalsIgnoreCase("按需"))
			return "按需";
		if(num_value.equals(""))
			num_value = "1";
		int tnum = Integer.parseInt(old_value)+Integer.parseInt(num_value);
		return  String.valueOf(tnum);
	}
    /**
     * Multiplies with the same rules as AddItemNum: "4" and "" give "4", "2" and "3" give "6", and
     * "按需" on either side gives "按需".
     */
    private String CountItemNum(String p_num,String num){
    	if(p_num.equalsIgnoreCase("按需")||num.equalsIgnoreCase("按需"))
    		return "按需";
    	if(num.equals(""))
    		num = "1";
    	int ctnum = Integer.parseInt(p_num)*Integer.parseInt(num);
    	return String.valueOf(ctnum);
    }
    //取得bomline树中直接子零件
    private Vector GetBomLineChildren(IMANComponentBOMLine bomline)
    {
    	// Returns one Vector per distinct direct child, holding 0 the child key, 1 the first line
    	// seen, 2 the summed quantity, 3 the alternate ids in listAlternates order joined with
    	// "||", and 4 the group text. Siblings with the same key, group text and alternate string
    	// are merged, so two lines of the same item with quantities "2" and "" become one entry
    	// holding "3".
    	String num_value = "";
    	String old_value = "";
    	String str = " ";
    	Vector itemVec = new Vector();


    	try
        {
    		// A line without children yields an empty vector, which ends the recursion in
    		// GetBomviews.
    		if(bomline.hasChildren())
			{
				AIFComponentContext[] componentcontext = null;
				try
				{
					componentcontext = bomline.getChildren();
				}
				catch(IMANException imanexception) { }
				for(int i=0;i<componentcontext.length;i++)
				{
					String strtmp = "";
					Vector itemVec_tmp = new Vector();
					IMANComponentBOMLine bomlinechildren = null;
					bomlinechildren = (IMANComponentBOMLine)componentcontext[i].getComponent();
					String item_str = "";
            		// item_str keeps the raw alternate order and is compared as it is; the
            		// reordered join below goes only into the key.
            		if(bomlinechildren.hasAlternates())
        			{
        				IMANComponentBOMLine alternates[] = bomlinechildren.listAlternates();
        				for(int k=0;k<alternates.length;k++){
        					String value1 = alternates[k].getItem().getProperty("item_id");
            				if(item_str.length()>0)
								item_str = item_str+"||"+value1;
							else
								item_str = value1;
            			}
        	        }
            		String str_child = bomlinechildren.getItem().getProperty("item_id");
            		String groups = bomlinechildren.getProperty("分组情况");
            		if(bomlinechildren.hasAlternates())
        			{
        				Vector value = new Vector();
        				String value1 = "";
        				String value2 = "" ;
        				IMANComponentBOMLine alternates[] = bomlinechildren.listAlternates();
        				for(int k=0;k<alternates.length;k++){
        					String pitemstr = alternates[k].getItem().getProperty("item_id");
        					value.add(pitemstr);
        				}
        				for(int j=0;j<value.size();j++){
        					String pitemstr0 = value.get(j).toString();
            				for(int k=j+1;k<value.size();k++){
    							String pitemstr = value.get(k).toString();
    							if(pitemstr0.compareTo(pitemstr)<0)
    							{
    								value.set(j,pitemstr);
    								value.set(k,pitemstr0);
    							}
            				}
            			}
        				for(int j=0;j<value.size();j++){
    						if(value2.length()>0)
    							value2 += "||"+value.get(j).toString();
    						else
    							value2 = value.get(j).toString();
    					}
        				if(groups.length()>0){
        					str_child+=" 甲单位"+value2;
        				}
        				else{
        					str_child+=" 乙单位"+value2;
        				}
        	        }
        			String sub_num = "";
                	// Any "数量不定" value makes the quantity "按需", which then carries through every
                	// later sum and product.
                	if(bomlinechildren.getProperty("数量不定").length()>0)
    					sub_num = "按需";
    				else
    					sub_num = bomlinechildren.getProperty("bl_quantity");

    				groups = bomlinechildren.getProperty("分组情况");
    				// An empty or "0" bl_quantity counts as one piece.
    				if(sub_num.equals("")||sub_num.equals("0"))
    					sub_num = "1";

    				boolean isFind=false;
            		for(int j=0;j<itemVec.size();j++){
            			Vector cItemVec = (Vector)itemVec.get(j);
	    				if(cItemVec.get(4).toString().equalsIgnoreCase(groups)&&cItemVec.get(0).toString().equalsIgnoreCase(str_child)&&(cItemVec.get(3).toString().equalsIgnoreCase(item_str)||(cItemVec.get(3).toString().length()==0&&item_str.length()==0))){
	    					//合并
	    					isFind = true;
	    					String resultnum = AddItemNum(cItemVec.get(2).toString(),sub_num);
	    					if(DEBUG) System.out.println("合并:"+str_child);
	    					cItemVec.set(2,resultnum);
	    					break;
	    				}
            		}
	    			if(!isFind)//没有则增加
	    			{
	    				itemVec_tmp.add(str_child);
	    				itemVec_tmp.add(bomlinechildren);
	    				itemVec_tmp.add(sub_num);
	    				itemVec_tmp.add(item_str);
	    				itemVec_tmp.add(groups);

	    				itemVec.add(itemVec_tmp);
	    			}
				}
			}
        }
        catch(Exception e)
        {
			// A failure posts the exception and returns the entries built so far, dropping later
			// siblings; a non-integer quantity reaching AddItemNum ends here that way.
			e.printStackTrace();
    		System.out.println("exception");
    		MessageBox.post(e);
        }
        return itemVec;
    }

    /**
     * Builds tabtable from itemVector in stages. It makes one row per entry through SetTabel,
     * renumbers the rows, splits them into groups by category code (cell 14) and sorts each group
     * by item key. It then adds extra rows for surplus alternates, merges rows of the same item,
     * and concatenates the groups, putting a heading row before each group from code 2 on.
     * Exceptions are posted and leave tabtable as far as it got.
     */
    private void CreateTable()
    {
    	int iCol;
        int k_tabtable=0;
        int iRow=0;
        int total_quantity=0;
        String aa="";
        Object obj=null;
        try
    	{
        	//对itemVector中的元素列表取得属性信息,并生成数据
    		for(int i=0;i<itemVector.size();i++){
    			Vector itemVec = (Vector)itemVector.get(i);
    			IMANComponentBOMLine bomline_p = (IMANComponentBOMLine)itemVec.get(2);
    			IMANComponentBOMLine bomline = (IMANComponentBOMLine)itemVec.get(3);
    			if(bomline_p==null){
    				obj=null;
    			}
    			else
    				obj = bomline_p.getItemRevision();
    			IMANComponentItemRevision irev = bomline.getItemRevision();
    			// If the form cannot be read, SetTabel's property reads fail inside its own
    			// handler, which posts the error before any row is added for this entry.
    			IMANComponentForm form = getFormFromBOMLine(bomline);
	    		iRow++;
	    		// SetTabel may drop or insert rows, so positions in tabtable do not follow iRow.
	    		SetTabel(iRow,itemVec,bomline_p,bomline,form);
	    	}
    		//重新编号
    		for(int i=0;i<tabtable.size();i++){
				Vector itemtamp = (Vector)tabtable.get(i);
				if(itemtamp.get(0).equals("-1")){
					itemtamp.set(2,"");
				}
				// Cell 0 is rewritten with the 1-based table position; cover1 and contens rely on
				// it being non-empty to tell data rows from heading rows.
				itemtamp.set(0,String.valueOf(i+1));
				if(DEBUG) System.out.println(i+":");
				for(int j=0;j<itemtamp.size();j++){
					if(DEBUG) System.out.print("|"+itemtamp.get(j).toString());
				}
				if(DEBUG) System.out.println();
			}
    		//tabtable按类别分组
    		int group_size[] = {0,0,0,0,0,0,0,0,0,0};
    		for(int i=0;i<10;i++){
    			if(DEBUG) System.out.print(group_size[i]);
    		}
    		// One bucket per category code; a row with an empty code makes Integer.parseInt throw
    		// below.
    		Vector group[]={new Vector(), new Vector(), new Vector(), new Vector(), new Vector(), new Vector(), new Vector(), new Vector(), new Vector(), new Vector()};//总装、部装、零件...
    		for(int i=0;i<tabtable.size();i++){
    			Vector itemtamp = (Vector)tabtable.get(i);
    			String gno="";
    			int group_no = Integer.parseInt(itemtamp.get(14).toString());
    			if(group_size[group_no]==0)
    				group[group_no].add(itemtamp);
    			else{
    				group[group_no].add(group_size[group_no],itemtamp);
    			}
				group_size[group_no]+=1;
    		}
    		// Exchange sort, ascending on cell 1, within each group: whenever a later row has a
    		// smaller key, the two rows swap contents cell by cell, turning every cell into a
    		// String. Because c1 is re-read after each swap, each position ends up with the
    		// smallest remaining key.
    		for(int i=0;i<10;i++){
    			if(group_size[i]>0){
    				for(int j=0;j<group[i].size();j++){
    					Vector itemVec1 = (Vector)group[i].get(j);
    					String c1 = itemVec1.get(1).toString();
        				for(int k=j+1;k<group[i].size();k++){
        					Vector itemVec2 = (Vector)group[i].get(k);
        					c1 = itemVec1.get(1).toString();
        					String c2 = itemVec2.get(1).toString();
        					String temp_str="";
        			        int c = c2.compareTo(c1);
        			        int temp1=0;
        					if(c<0)
        			        {
        			        	for(int m=0;m<itemVec1.size();m++){
        			        		temp_str = itemVec2.get(m).toString();
        							itemVec2.set(m,itemVec1.get(m).toString());
        							itemVec1.set(m,temp_str);
        			        	}
        			        }
        				}
        			}
    			}
    		}
    		for(int i=0;i<10;i++){
    			if(DEBUG) System.out.println(i+":size"+group[i].size());
    		}
    		int length=0;
    		String count="";
    		String temp_str="";
    		String c1="";
    		Vector temp_group = new Vector();
    		// For each row with alternates, counts the following rows with the same key, stopping
    		// at a larger key or when the key equals the one handled just before. One copy marked
    		// "!" in cell 15 is then added for every alternate id beyond those rows. Example: a
    		// lone row whose cell 13 is "A1||A2" has size 2 and same_count 0, so it gets one copy.
    		for(int i=0;i<10;i++){
    			if(group_size[i]>0){
        			int same_count=0;
        			String temp_c2="";
    				Vector temp_item= new Vector();
    				for(int j=0;j<group[i].size();j++){
        				Vector temp_item1 = (Vector)group[i].get(j);
        				c1 = temp_item1.get(1).toString();
        				String alt_str = temp_item1.get(13).toString();
        				for(int k=j+1;k<group[i].size();k++){
        					temp_item= new Vector();
        					Vector itemVec2 = (Vector)group[i].get(k);
        					String c2 = itemVec2.get(1).toString();
        					String alt_str2 = temp_item1.get(13).toString();
        					if(c1.equals(temp_c2))
        						break;
        					int tempc = c2.compareTo(c1);
        					if(tempc==0&&alt_str.equals(alt_str2)&&alt_str.length()>0){
        						same_count++;
        					}else if(tempc>0){
        						break;
        					}
        				}
        				if(same_count>0){
    						for(int k=0;k<same_count;k++){
    							if(DEBUG) System.out.println("we have same items|"+c1+"|"+alt_str);
    						}
            			}
        				//考虑有替代件的情况
            			if(alt_str.length()>0){
            				temp_item= new Vector();
            	        	int size =0;
            	        	StringTokenizer arrToken =null;
            	        	// StringTokenizer treats each "|" as a delimiter and skips empty
            	        	// tokens, so "A1||A2" counts as 2.
            	        	arrToken = new StringTokenizer(alt_str,"||");
            	        	size = arrToken.countTokens();
           		    		if(DEBUG) System.out.println(alt_str+"[this is the count of the alts]"+size+"same items"+same_count);
            	        	if(size>same_count+1){
            	        		for (int k=0;k<temp_item1.size();k++){
            	        			temp_item.add(temp_item1.get(k).toString());
            	        		}
	            	        	if(DEBUG) System.out.println("this is the old value["+temp_item1.get(15).toString()+"]");
            	        		temp_item.set(15,"!");
            	        		for (int k=0;k<size-same_count-1;k++){
    			    				if(DEBUG) System.out.println("this is the added function!");
    			     				// The same temp_item object is added several times; each
    			     				// occurrence is copied into a fresh Vector when moved into the
    			     				// group, so the added rows do not share cells.
    			     				temp_group.add(temp_item);
            	        		}

            	        	}
            			}

            			// Skips the rows already counted as the same item.
            			j = j+same_count;
            			same_count=0;
        				temp_c2 =c1;
        	        	temp_item= new Vector();
            		}

    				// Copies are collected in temp_group and appended only after the scan, so the
    				// loop over group[i] never visits them.
    				if(temp_group.size()>0){
    					if(DEBUG) System.out.println(i+":this is the added size:"+temp_group.size());
    					for(int j=0;j<temp_group.size();j++){
    						Vector temp_item2 = (Vector)temp_group.get(j);
    						Vector temp_item3 = new Vector();
    						if(DEBUG) System.out.println(i+":this is the added content size:"+temp_item2.size());
    						for(int k=0;k<temp_item2.size();k++){
    							temp_item3.add(temp_item2.get(k).toString());
    						}
    						group[i].add(temp_item3);
    					}
    					temp_group.removeAllElements();
    				}
    			}
    		}
    		for(int i=0;i<10;i++){
    			if(DEBUG) System.out.println(i+":size"+group[i].size());
    		}
    		// The same ascending sort runs again, which moves each "!" copy next to the row it
    		// came from.
    		for(int i=0;i<10;i++){
    			if(group_size[i]>0){
    				for(int j=0;j<group[i].size();j++){
    					Vector itemVec1 = (Vector)group[i].get(j);
        				c1 = itemVec1.get(1).toString();
        				for(int k=j+1;k<group[i].size();k++){
        					Vector itemVec2 = (Vector)group[i].get(k);
        					c1 = itemVec2.get(1).toString();
        					String c2 = itemVec1.get(1).toString();
        			        int c = c1.compareTo(c2);
        			        int temp1=0;
        					if(c<0)
        			        {
        			        	for(int m=0;m<itemVec1.size();m++){
        			        		temp_str = itemVec2.get(m).toString();
        							itemVec2.set(m,itemVec1.get(m).toString());
        							itemVec1.set(m,temp_str);
        			        	}
        			        }
        				}
        			}
    				length = 0;
    				length = group[i].size();

    				if(length > 0){
    					int same_count=0;
    					String temp_c2="";
    		        	for(int j=0;j<length;j++){
    		        		Vector itemVec1 = (Vector)group[i].get(j);
    		        		c1 = itemVec1.get(1).toString();
    		        		String alt_str = itemVec1.get(13).toString();
    		        		String created_str = itemVec1.get(5).toString();
    		        		String qty_str = itemVec1.get(6).toString();
    		        		String user_str = itemVec1.get(7).toString();
    		        		String level_str = itemVec1.get(14).toString();
    		        		String plus_str = itemVec1.get(16).toString();
    		        		// For codes 0 to 3, cell 8 (printed under 总量) becomes cell 6 times
    		        		// cell 7, computed as floats and trimmed by remove_post: 6 times
    		        		// "12.5" gives "75.0", stored as "75".
    		        		if((level_str.equals("0")||level_str.equals("1")||level_str.equals("2")||level_str.equals("3"))&&qty_str.length()>0&&user_str.length()>0&&!user_str.equals("按需")){
    		        			itemVec1.set(8,remove_post(String.valueOf(Float.valueOf(qty_str).floatValue()*Float.valueOf(user_str).floatValue())));
    		        		}
    		        		if(DEBUG) System.out.println("S5:"+created_str);
    		        		if(DEBUG) System.out.println("S6:"+qty_str);
    		        		// The group text from cell 16 is appended to cells 5 and 6 of each row
    		        		// handled here; rows skipped as duplicates keep their cells as they
    		        		// were.
    		        		String created_new = created_str+plus_str;
    		        		if(DEBUG) System.out.println("S5 new:"+created_new);
        		    		itemVec1.set(5,created_new);
    		        		String qty_new = qty_str+plus_str;
    		        		if(DEBUG) System.out.println("S6 new:"+qty_new);
        		    		itemVec1.set(6,qty_new);
        		    		//字典排序后相同的项目不要重合显示
    		        		for(int k=j+1;k<length;k++){
    		        			// Counts the following rows with the same key, stopping at a
    		        			// larger key or when the key equals the one handled before.
    		        			Vector itemVec2 = (Vector)group[i].get(k);
    							String c2 = itemVec2.get(1).toString();
        				        int c = c2.compareTo(c1);
    		        			String alt_str2 = itemVec1.get(13).toString();
    		        			if(c1.equals(temp_c2))
    		        				break;
        					    if(c==0&&(alt_str.equals(alt_str2)||alt_str.length()==0&&alt_str2.length()==0))
        					 		same_count++;
        					    else if(c>0)
    		        				break;
        				    }

    		        		if(same_count>0){
    		        			//包含本行在内的相同项目行数
    		        			int total_count=same_count+1;
    		        			//考虑有替代件的合并情况
    		        			if(alt_str.length()>0){
    		        	        	// For rows with alternates, each token of cell 13 is written
    		        	        	// into cell 13 of one row of the run that starts here, so each
    		        	        	// alternate id gets its own line. Rows beyond the token count
    		        	        	// get an empty cell 13. A row and its "!" copy with "A1||A2"
    		        	        	// end up holding "A1" and "A2".
    		        	        	int size =0;
    		        	        	Vector temp_item= new Vector();
    		        	        	StringTokenizer arrToken =null;
    		        	        	arrToken = new StringTokenizer(alt_str,"||");
    		        	        	size = arrToken.countTokens();
   		        		    		if(DEBUG) System.out.println(alt_str+"[this is the count of the alts]"+size+"same items"+same_count);
    		        	        	int k = 0;
    		        		        while (arrToken.hasMoreTokens()) {
    		        		        		String value1 = arrToken.nextToken();
    		        		                Vector itemVec_1 = (Vector)group[i].get(j+k);
    		        		                itemVec_1.set(13,value1);
    		        		                k++;
    		        		                if(DEBUG) System.out.println(value1);
    		        		        }
    		        		        if(total_count>size){
   	    		        				for(int l = (j+size);l<(j+total_count);l++){
   	    		        					Vector itemVec_1 = (Vector)group[i].get(l);
   	    		        	                itemVec_1.set(13,"");
     	    		        				}
 	    		        			}

    		        			}
    		        			//合并物料需要置空
    		        			for(int k=j+1;k<=j+same_count;k++){
    		        				// Repeated rows keep only cells 0, 4, 5 and 13 to 16, so the
    		        				// item is printed once. "!" copies also lose cells 4 and 5,
    		        				// leaving just the alternate id.
    		        				Vector itemVec = (Vector)group[i].get(k);
    								itemVec.set(1,"");
    				        		itemVec.set(2,"");
    				        		itemVec.set(3,"");
									itemVec.set(6,"");
									itemVec.set(7,"");
									itemVec.set(8,"");
									itemVec.set(9,"");
									itemVec.set(10,"");
									itemVec.set(11,"");
									itemVec.set(12,"");
									if(itemVec.get(15).toString().equals("!"))
									{
    								  itemVec.set(4,"");
									  itemVec.set(5,"");
									}
	        					}

    		        		}
    		        		// Moves past the merged run so its rows are not processed again.
    		        		j = j+same_count;
    		        		same_count=0;
    		        		temp_c2 =c1;
    		        	}

    				}
    			}
    		}

    		//重新组合table
    		String[] group_str={"","","组    件","零    件","借用组件","借用零件","标 准 件","成  件","辅助材料"};
    		// tabtable is rebuilt from the groups in code order, 0 first.
    		tabtable.removeAllElements();
    		tabtable = new Vector();
    		Vector tabtable_itemVec =new Vector();
    		String s0,s1;
    		for(int i=0;i<10;i++){
    			if(group[i].size()>0){
        			// Codes 0 and 1 get no heading. From code 2 on, a 16-cell row with only cell 3
        			// set to the group label comes first, e.g. "零    件" before code 3.
        			if(i>1){
        				tabtable_itemVec = new Vector();
        				for(int j=0;j<16;j++){
        					tabtable_itemVec.add("");
        				}
        				tabtable_itemVec.set(3,group_str[i]);
        				tabtable.add(tabtable_itemVec);
        			}
        			for(int j=0;j<group[i].size();j++){
    					Vector itemVec1 = (Vector)group[i].get(j);
    					s0 = itemVec1.get(1).toString();
    					// Strips the " 甲单位" or " 乙单位" suffix so the printed code is the bare item
    					// id; a suffix at position 0 is not matched.
    					if(s0.indexOf(" 甲单位")>0||s0.indexOf(" 乙单位")>0)
						{
    						int po=0;
    						if(s0.indexOf(" 甲单位")>0)
    							s1 = s0.substring(0,s0.indexOf(" 甲单位"));
    						else
    							s1 = s0.substring(0,s0.indexOf(" 乙单位"));
							itemVec1.set(1,s1);
						}
    					s0 = itemVec1.get(5).toString();
    					String s2 = itemVec1.get(16).toString();
        				// Appends the group text to cell 5 again unless cell 5 is empty or has "组"
        				// after its first character.
        				if(s0.length()>0&&s0.indexOf("组")<=0)
						{
        					itemVec1.set(5,s0+s2);
						}
    					tabtable.add(itemVec1);
        			}
    			}
    		}

    		//输出调试信息
			if(tabtable.size()>0){
				for(int i=0;i<tabtable.size();i++){
				Vector itemtamp = (Vector)tabtable.get(i);
				if(DEBUG) System.out.println(i+":");
				for(int j=0;j<itemtamp.size();j++){
					if(DEBUG) System.out.print("|"+itemtamp.get(j).toString());
				}
				if(DEBUG) System.out.println();
				}
			}
    	}
    	catch(Exception e)
        {
    		e.printStackTrace();
    		System.out.println("exception");
    		MessageBox.post(e);
        }
    }
    /**
     * Builds one 17-cell report row for an itemVector entry and places it in tabtable. The cells
     * are: 0 row number, 1 item key, 2 G/Z mark, 3 name, 4 parent id, 5 line quantity, 6 grptable
     * total or "按需", 7 unit weight, converted to grams when the unit is 千克, 8 empty, 9 to 11
     * material fields, 12 empty, 13 alternate ids in listAlternates order, 14 category code, 15
     * empty, 16 group text.
     */
    private void SetTabel(int iRow, Vector itemVec,IMANComponentBOMLine pbomline,IMANComponentBOMLine bomline,IMANComponentForm form){
    	int iCol =0;
    	int k =0;
    	int level=0;
    	int quantity=0;
    	int quantity1=0;
    	String weight="";
    	String temp1="";
    	String itemname = "";
    	String iteminfo = "";
    	String level0= "";
    	String pitemid = "";
    	int total_quantity=0;
    	String ss3ab="";
    	Vector itemtamp = new Vector();
    	try
		{
    		itemtamp.add(String.valueOf(iRow));
    		String item_str = "";
    		if(bomline.hasAlternates())
			{
    			IMANComponentBOMLine alternates[] = bomline.listAlternates();
    			for(int j=0;j<alternates.length;j++){
    				String value1 = alternates[j].getItem().getProperty("item_id");
    				if(item_str.length()>0)
						item_str = item_str+"||"+value1;
					else
						item_str = value1;
    			}
	        }
    		level0 = itemVec.get(6).toString();
    		String created = bomline.getItem().getProperty("object_type");
    		String str_child = bomline.getItem().getProperty("item_id");
    		String groups = bomline.getProperty("分组情况");
    		if(bomline.hasAlternates())
			{
    			Vector value = new Vector();
    			String value1 = "";
    			String value2 = "" ;
    			IMANComponentBOMLine alternates[] = bomline.listAlternates();
    			for(int j=0;j<alternates.length;j++){
    				String pitemstr = alternates[j].getItem().getProperty("item_id");
    				value.add(pitemstr);
    			}
    			for(int j=0;j<value.size();j++){
    				String pitemstr0 = value.get(j).toString();
    				if(DEBUG) System.out.println("S01:"+pitemstr0);
    				for(int k1=j+1;k1<value.size();k1++){
    					String pitemstr = value.get(k1).toString();
    					if(DEBUG) System.out.println("S02:"+pitemstr);
    					if(pitemstr0.compareTo(pitemstr)<0)
    					{
    						value.set(j,pitemstr);
    						value.set(k1,pitemstr0);
    					}
    				}
    			}
    			String value3= "";
    			for(int j=0;j<value.size();j++){
    				if(value3.length()>0)
    					value3+= "||"+value.get(j).toString();
    				else
    					value3 = value.get(j).toString();
    			}
    			if(groups.length()>0){
    				str_child+=" 甲单位"+value3;
    			}
    			else{
    				str_child+=" 乙单位"+value3;
    			}
    			if(DEBUG) System.out.println("this is the new str:"+str_child);
	        }
    		String str = str_child;
    		itemtamp.add(str);
    		String leixing="";
    		if(created.equals("零部件")){
			    // Only 零部件 lines carry a 特性标识; 关键件 and 重要件 print as G and Z, and any other value
			    // is kept as it is.
			    leixing = form.getFormIMANProperty("lbj_txbs").getStringValue();//特性标识
				if(leixing.equals("关键件")) leixing = "G";//关键件
				if(leixing.equals("重要件")) leixing = "Z";//重要件
    		}
    		itemtamp.add(leixing);

    		String chinesename = bomline.getItem().getProperty("object_name");
    		itemtamp.add(chinesename);
    		if(pbomline==null)
    			itemtamp.add("");
    		else
    			itemtamp.add(pbomline.getItem().getProperty("item_id"));
    		itemtamp.add(itemVec.get(4));
    		level = 0;
    		// The total comes from grptable under the key groupItem built. A key that check_val
    		// never counted prints 0, while "按需" lines print "按需" instead.
    		if(grptable.containsKey(str)){
    			level = Integer.valueOf(grptable.get(str).toString()).intValue();
    			if(DEBUG) System.out.println(str+":数量:"+level);
    		}else{
    			if(DEBUG) System.out.println(str+"没有发现数据!");
    		}
    		temp1 = "";
            String s1 = "";
            if(bomline.getProperty("数量不定").length()>0)
				s1 = "按需";
            if(!s1.equals("按需"))
            	itemtamp.add(String.valueOf(level));
    		else
    			itemtamp.add(s1);
    		// Weight and unit come from the lbj_ fields for 零部件 and from the cj_ fields for other
    		// types; a failure reading the weight is posted and leaves it empty.
    		if(created.equals("零部件")){
    			iteminfo = form.getFormIMANProperty("lbj_zldw").getStringValue();  //重量单位
    			try{
    				temp1 += form.getFormIMANProperty("lbj_zl").getUIFValue();   // 重量
    			}catch(Exception e)
    	     	{
    	     		e.printStackTrace();
    	     		System.out.println("exception");
    	     		MessageBox.post(e);
    	     	}
    		}
    		else{
    			iteminfo = form.getFormIMANProperty("cj_zldw").getStringValue();  //重量单位
    			try{
    				temp1 += form.getFormIMANProperty("cj_zl").getUIFValue();   // 重量
    			}catch(Exception e)
    	     	{
    	     		e.printStackTrace();
    	     		System.out.println("exception");
    	     		MessageBox.post(e);
    	     	}
    		}
    		// A 千克 value is converted to grams: "0.25" gives 250.0, trimmed to "250". Other units
    		// are used as they are.
    		if(iteminfo.equals("千克")&&temp1.length()>0)
    			temp1 = String.valueOf(Float.valueOf(temp1).floatValue()*1000);
    		temp1 = remove_post(temp1);
    		float temp1_f = 0.0f;
    		if(temp1.length()>0)
    			temp1_f =  Float.valueOf(temp1);
    		// Weight is printed only when it is positive and the code is 0 to 3, that is, for the
    		// top line and lines of the top model.
    		if(temp1_f<=0.0)
    			itemtamp.add("");
    		else
    			if(level0.equalsIgnoreCase("0")||level0.equalsIgnoreCase("1")||level0.equalsIgnoreCase("2")||level0.equalsIgnoreCase("3"))
				    itemtamp.add(temp1);
				else
					itemtamp.add("");
    		itemtamp.add("");
            // Material cells 9 to 11 stay empty for codes other than 0 to 3. Otherwise cell 9 is
            // lbj_clph, cell 10 is lbj_cl and lbj_clbz joined by a space, and cell 11 is
            // lbj_pzjstj.
            if(!level0.equalsIgnoreCase("0")&&!level0.equalsIgnoreCase("1")&&!level0.equalsIgnoreCase("2")&&!level0.equalsIgnoreCase("3")){
    			itemtamp.add("");
				itemtamp.add("");
				itemtamp.add("");
            }
    		else{
    			itemtamp.add(form.getFormIMANProperty("lbj_clph").getStringValue());
    			String cl = form.getFormIMANProperty("lbj_cl").getStringValue();
    			String wlzt = form.getFormIMANProperty("lbj_clbz").getStringValue();
        		String Temp_1="";
    			itemtamp.add(cl+" "+wlzt);
    			itemtamp.add(form.getFormIMANProperty("lbj_pzjstj").getStringValue());
    		}
    		itemtamp.add("");
    		itemtamp.add(item_str);                                  //替代件信息
    		itemtamp.add(level0);
    		itemtamp.add("");
    		itemtamp.add(groups);                          //组信息
    		boolean findChid=false;
    		int add_loc =0;
    		for(int i=0; i<tabtable.size();i++){
    			Vector table_tp = (Vector)tabtable.get(i);
    			// When a row with the same group text, key and alternate string already exists, a
    			// new row with the same parent id is dropped. One with a different parent goes
    			// right after the first such row, so occurrences under different parents stay
    			// together.
    			if(table_tp.get(16).equals(itemtamp.get(16))&&table_tp.get(1).equals(itemtamp.get(1))&&table_tp.get(13).equals(itemtamp.get(13))){
					findChid = true;
					if(table_tp.get(4).equals(itemtamp.get(4))){
    				if(DEBUG) System.out.println(table_tp.get(1)+":"+table_tp.get(5));
	        			return;
        			}
	        		else{
	        			add_loc = i+1;
	        			break;
	        		}
				}
    		}
    		// add_loc is 0 only when nothing matched, since a match at index i gives i+1.
    		if(add_loc==0)
    			tabtable.add(itemtamp);
    		else{
    			tabtable.add(add_loc,itemtamp);
    		}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("exception");
			MessageBox.post(e);
		}
    }
    /**
     * 沿父链累乘计算BOMLINE所在的数量
     * @param aTc IMANComponentBOMLine
     * @return 累乘后的数量
     */
    int getQuantity(IMANComponentBOMLine aTc)
    {
        // Multiplies bl_quantity along the chain from this line up to the top, counting an empty
        // value as 1. A line of 2 under a line of 3 under a top line with an empty quantity gives
        // 6. Text such as "2.5" makes Integer.valueOf throw NumberFormatException, which is not
        // caught here.
        int quantity = 1;

        IMANComponentBOMLine topBomLine = aTc;
        IMANComponentBOMLine bomLine = null;

        try
        {
        	String a = aTc.getProperty("bl_quantity");
			if(a.equals(""))
				quantity = 1;
			else
                quantity = Integer.valueOf(a).intValue();
            bomLine = aTc.parent();
        }
        catch(IMANException imanexception)
        {
            imanexception.dump();
        }

        // The walk ends when parent() returns null at the top of the window.
        while(bomLine != null)
        {
            try
            {
                String a = bomLine.getProperty("bl_quantity");
				if(a.equals(""));
				else
                quantity *= Integer.valueOf(a).intValue();
                topBomLine = bomLine;
                bomLine = topBomLine.parent();
            }
            catch(IMANException imanexception)
            {
                imanexception.dump();
            }
        }
        return quantity;
    }
	/**
	 * Adds this occurrence's chained quantity from getQuantity to the grptable total under the
	 * line's key. A part used once as 2 under a parent of 3 and once as 4 under a parent of 1 ends
	 * with 6 + 4 = 10.
	 */
	void groupItem(IMANComponentBOMLine bomline)
    {
        try
        {
			String aAssyId = bomline.getItem().getProperty("item_id");
			String groups = bomline.getProperty("分组情况");
    		// The key is built exactly as in GetItemVector and SetTabel, so SetTabel finds this
    		// total again.
    		if(bomline.hasAlternates())
			{
				Vector value = new Vector();
				String value1 = "";
				String value2 = "" ;
				IMANComponentBOMLine alternates[] = bomline.listAlternates();
				for(int k=0;k<alternates.length;k++){
					value.add(alternates[k].getItem().getProperty("item_id"));
				}
				for(int i=0;i<value.size();i++){
    				String id1 = value.get(i).toString();
    				for(int j=i+1;j<value.size();j++){
    					String id2 = value.get(j).toString();
						if(id1.compareTo(id2)<0)
						{
							value.set(i,id2);
							value.set(j,id1);
						}
    				}
    			}
    			for(int i=0;i<value.size();i++){
					if(value2.length()>0)
						value2 += "||"+value.get(i).toString();
					else
						value2 = value.get(i).toString();
				}
				if(groups.length()>0)
					aAssyId = aAssyId+" 甲单位"+value2;
				else
					aAssyId = aAssyId+" 乙单位"+value2;
	        }
			int quantity = getQuantity(bomline);
			if(grptable.containsKey(aAssyId)){
				int a = Integer.valueOf(grptable.get(aAssyId).toString()).intValue();
				a += quantity;
				grptable.put(aAssyId,new Integer(a));
				if(DEBUG) System.out.println("this item is in the list!");
			}
			else{
				grptable.put(aAssyId,new Integer(quantity));
			}
        }
        catch(IMANException imanexception){
            imanexception.dump();
        }
    }
    //去掉小数末尾的0
    String remove_post(String value){
    	// Drops trailing zeros after the decimal point, and the point itself when nothing else
    	// remains: "12.50" becomes "12.5" and "250.0" becomes "250". Empty values and values
    	// without a point are returned unchanged. Each character after the point is parsed with
    	// Integer.valueOf, so a non-digit there, as in exponent notation, throws
    	// NumberFormatException.
    	String temp = "";
    	int l_temp=0;
    	int r_temp=0;
    	int temp_c=48;
    	String ch_str="";
    	if(value.length()>0){
	    	l_temp = value.indexOf(".");
	    	if(l_temp<0)
	    		return value;
	        for(int i=value.length()-1;i>l_temp;i--){
	        	ch_str = value.charAt(i)+"";
	        	temp_c = Integer.valueOf(ch_str).intValue();
	            if(temp_c>0){
	            	r_temp = i;
	            	break;
	            }
	        }
	        // r_temp stays 0 only when every digit after the point is zero, since any hit lies at
	        // an index past the point.
	        if(r_temp==0){
	        	value = value.substring(0,l_temp);
	        }else{
	        	value = value.substring(0,r_temp+1);
	        }
    	}
    	return value;
    }
    /**
     * Lays out the first sheet. It creates all 38 rows and 36 cells per row with their styles,
     * merges the header, body, signature and reference cells, writes labels, and fills up to 30
     * table rows into sheet rows 2 to 31. Rows and cells are created first because the merge and
     * fill steps fetch them with getRow and getCell.
     */
    public void cover1(HSSFWorkbook wb,HSSFSheet sheet){
			int i=0,j=0;
			int temp1;
			// Header merges: entry k spans rows highlevel1[k] to highlevel2[k] and columns low1[k]
			// to low2[k], with high1[k] as its text. "序号" covers rows 0 and 1 of column 0, and "所
			// 属 装 配 图" covers row 0 of columns 10 to 14, above "代  号" and "数量".
			int []highlevel1={0,0,0,0,1,1,0,0,1,1,0,1,1,1,0,0,0};
			int [] highlevel2={1,1,1,1,1,1,0,1,1,1,0,1,1,1,0,1,1};
			String[] high1={"序号","代  号","特性标记","名    称","代  号","数量","所 属 装 配 图","单套数量","单件","总量","质量(克)","牌  号","性能技术条件","品种技术条件",
							"材    料","代 用 材 料","备  注"};
			int[] low1 = {0,1,5,7,10,14,10,15,17,19,17,21,23,26,21,27,34};
			int[] low2 = {0,4,6,9,13,14,14,16,18,20,20,22,25,26,26,33,35};
			// Each body row merges columns low3[m] to low4[m]. The fill puts cell j of a report
			// row into column low3[j]: cell 1 goes to column 1 under 代号, cell 3 to column 7 under
			// 名称, cell 6 to column 15 under 单套数量, and cell 13 to column 34 under 备注.
			int[] low3 = {0,1,5,7,10,14,15,17,19,21,23,26,27,34};
			int[] low4 = {0,4,6,9,13,14,16,18,20,22,25,26,33,35};

			// Signature merges: on each of rows 32 to 37, columns high3[m] to high4[m] are joined;
			// the high5 labels go on row 37 only.
			int[] high3={0,2,3,4,6,8,9,11,12,13,16,18,20,22,24};
			int[] high4={1,2,3,5,7,8,10,11,12,15,17,19,21,23,24};
			String[] high5={"更改标记","更改单号","签 名","日 期","更改标记","更改单号","签 名","日 期","更改标记","更改单号","签 名","日 期",
							"","",""};

			String[] high6={"设  计","校  对","审  核","标  审","审  定",""};

			// Reference block: entry n spans rows low5[n]+31 to low6[n]+31 and columns high7[n] to
			// high8[n], holding high9[n]. Entry 4, for example, covers rows 32 to 34 and columns
			// 32 to 35 and holds the list code.
			int[] low5={1,1,4,1,1,4,4,4,4,5,5,5,5,5};
			int[] low6={3,3,6,3,3,4,4,4,4,6,6,6,6,6};
			int[] high7={25,26,25,28,32,28,32,33,35,28,29,30,31,32};
			int[] high8={25,27,27,31,35,31,32,34,35,28,29,30,31,35};
			String[] high9={"产品\n名称"," ","产 品 明 细 表","明细表\n代号"," ","标  记","共   页","第  页","第  版"," "," "," "," ","示例企业"

			};

    		// Fills the variable labels: total pages, page 1, the edition, and the list code built
    		// from Top_Xh.
    		high9[6] ="共"+page_count+"页";
    		high9[7] = "第1页";
    		high9[8] = "第"+BanciName+"版";
    		high9[4]=Top_Xh +"-MX";
    		// The product name is cut before "外形图" when that text appears after the first
    		// character: "ABC外形图" prints as "ABC".
    		int gkdx = Top_name.indexOf("外形图");
    		if(gkdx>0)
    			high9[1]=Top_name.substring(0,gkdx);
    		else
    			high9[1]=Top_name;

			//设置列宽
			for (i=0;i < cols_w.length; i++)
			{
				// Each cols_w entry is scaled by 128 to give the column width.
				sheet.setColumnWidth((short)i,(short)(128*cols_w[i]));
			}
			//生成行数
			for(i=0;i<rows_h.length;i++)
			{
				HSSFRow	row1 = sheet.createRow((short) i);
				// Each rows_h entry is scaled by 56 to give the row height.
				row1.setHeight((short)(56*rows_h[i]));
				for(j=0;j<cols_w.length;j++)
				{
						HSSFCell	cell1 = row1.createCell((short) j);
						cell1.setEncoding((short)1);

						// Every cell starts empty with a style chosen from its row and column, so
						// unfilled cells still show the grid borders.
						cell1.setCellValue("");
						//第一行
						if(i==0)
						{
							if (j==0)  cell1.setCellStyle(style11);
							else if(j == cols_w.length-1) cell1.setCellStyle(style13);
							else cell1.setCellStyle(style12);
						}
						else if(i == 1)//第二行
						{
							if (j==0)  cell1.setCellStyle(style14);
							else if(j == cols_w.length-1) cell1.setCellStyle(style16);
							else cell1.setCellStyle(style15);
						}
						else if(i<32)
						{//第三行到第三十二行

							// Columns 5 and 6 hold the centred 特性标记 cell; the other inner body
							// cells are left-aligned.
							if (j==0) cell1.setCellStyle(style21);
							else if(j == 5||j==6) cell1.setCellStyle(style26);
							else if(j == cols_w.length-1) cell1.setCellStyle(style23);
							else cell1.setCellStyle(style22);
						}
						else if(i==32)
						{//第三十三行
							if (j==0) cell1.setCellStyle(style31);
							else if(j < 5) cell1.setCellStyle(style32);
							else if(j == 5) cell1.setCellStyle(style33);
							else if(j < 11) cell1.setCellStyle(style32);
							else if(j == 11) cell1.setCellStyle(style33);
							else if(j < 19) cell1.setCellStyle(style32);
							else if(j == 19) cell1.setCellStyle(style33);
							else if(j <= 24) cell1.setCellStyle(style33);
							else if(j <= 25) cell1.setCellStyle(style51);
							else if(j <= 27) cell1.setCellStyle(style41);
							else if(j <= 31) cell1.setCellStyle(style52);
							else cell1.setCellStyle(style42);
						}
						else if(i<=34)
						{//第三十四和第三十五行
							if (j==0) cell1.setCellStyle(style34);
							else if(j < 5) cell1.setCellStyle(style35);
							else if(j == 5) cell1.setCellStyle(style36);
							else if(j < 11) cell1.setCellStyle(style35);
							else if(j == 11) cell1.setCellStyle(style36);
							else if(j < 19) cell1.setCellStyle(style35);
							else if(j == 19) cell1.setCellStyle(style36);
							else if(j <= 24) cell1.setCellStyle(style36);
							else if(j <= 25) cell1.setCellStyle(style51);
							else if(j <= 27) cell1.setCellStyle(style41);
							else if(j <= 31) cell1.setCellStyle(style52);
							else cell1.setCellStyle(style42);
						}
						else if(i<=36)
						{//第三十六和第三十七行
							if (j==0) cell1.setCellStyle(style34);
							else if(j < 5) cell1.setCellStyle(style35);
							else if(j == 5) cell1.setCellStyle(style36);
							else if(j < 11) cell1.setCellStyle(style35);
							else if(j == 11) cell1.setCellStyle(style36);
							else if(j < 19) cell1.setCellStyle(style35);
							else if(j == 19) cell1.setCellStyle(style36);
							else if(j <= 24) cell1.setCellStyle(style36);
							else if(j <= 27) cell1.setCellStyle(style41);
							else if(j <= 31) cell1.setCellStyle(style53);
							else if(j == cols_w.length-1) cell1.setCellStyle(style54);
							else cell1.setCellStyle(style53);
						}
						else{
							if (j==0) cell1.setCellStyle(style37);
							else if(j < 5) cell1.setCellStyle(style38);
							else if(j == 5) cell1.setCellStyle(style39);
							else if(j < 11) cell1.setCellStyle(style38);
							else if(j == 11) cell1.setCellStyle(style39);
							else if(j < 19) cell1.setCellStyle(style38);
							else if(j == 19) cell1.setCellStyle(style39);
							else if(j <= 24) cell1.setCellStyle(style39);

							else if(j <= 27) cell1.setCellStyle(style43);
							else if(j <= 34) cell1.setCellStyle(style55);
							else cell1.setCellStyle(style56);

						}

				}
			}
			//合并表头
			for(int k=0;k<highlevel1.length;k++)
			{
			    sheet.addMergedRegion(new Region(
			        (short) highlevel1[k], (short) low1[k], (short) highlevel2[k], (short) low2[k]
			        ));
				HSSFRow row = sheet.getRow((short)highlevel1[k]);
				HSSFCell cell = row.getCell((short)low1[k]);
				String cell_value = "";
				cell_value = high1[k];
				cell.setCellValue(cell_value);
			}
			//合并表身
			for(int n=0;n<30;n++)
			{
			    for(int m=0;m<low3.length;m++)
			    {
					sheet.addMergedRegion(new Region(
					                   (short) (n+2), (short) low3[m], (short) (n+2), (short) low4[m]
					                   ));
			    }
				HSSFRow row = sheet.getRow((short)(n+2));
				HSSFCell cell = row.getCell((short)(0));
				// Column 0 of each body row gets the sequence 1 to 30, however many table rows
				// there are.
				cell.setCellValue(n+1);
			}
			//合并签字部分
			for(int n=0;n<6;n++)
			{
			    for(int m=0;m<high3.length;m++)
			    {
					sheet.addMergedRegion(new Region(
					                   (short) (n+32), (short) high3[m], (short) (n+32), (short) high4[m]
					                   ));
					// The change-record labels are written only on the block's last row, row 37.
					if (n==5) {
					    HSSFRow row = sheet.getRow((short)(n+32));
						HSSFCell cell = null;
						cell = row.getCell((short)(high3[m]));
						String cell_value = "";
						cell_value = high5[m];
						cell.setCellValue(cell_value);
					}
			    }
			}
			//设计栏标题
			for(int n=0;n<6;n++)
			{
					// Labels of the 设计 column go in column 20 of rows 32 to 37.
					HSSFRow row = sheet.getRow((short)(n+32));
					HSSFCell cell = null;
					cell = row.getCell((short)20);
					String cell_value = "";
					cell_value = high6[n];
					cell.setCellValue(cell_value);
			}

			//合并参考资料
			for(int n=0;n<low5.length;n++)
			{
			    sheet.addMergedRegion(new Region(
			                   (short) (low5[n]+31), (short) high7[n], (short) (low6[n]+31), (short) high8[n]
			                   ));
				HSSFRow row = sheet.getRow((short)(low5[n]+31));
				if(row==null)row = sheet.createRow((short)(low5[n]+31));
				HSSFCell cell = row.getCell((short)(high7[n]));
				if(cell==null) {
					cell = row.createCell((short)(high7[n]));
					cell.setEncoding((short)1);
					cell.setCellStyle(style11);
				}
				String cell_value = "";
				cell_value = high9[n];
				cell.setCellValue(cell_value);
			}

    		//用数据填充
			if (tabtable.size()>30)
				temp1=30;//计算数据填充行数
			else
				temp1 = tabtable.size();
    			String aa="";
    			String aaa="";
    			int flagx=0;
				for(i=0;i<temp1;i++){
				Vector itemtamp = (Vector)tabtable.get(i);
				for(j=0;j<itemtamp.size();j++){
					// All cells of the table row are concatenated. Only heading rows from
					// CreateTable, whose cells other than 3 are all empty, equal their own cell 3,
					// since data rows carry a number in cell 0.
					aa = aa + itemtamp.get(j).toString();
    			}
				aa.trim();
				if(aa.equals(itemtamp.get(3).toString())) {
					flagx=1;
					// A heading on the last body row, index 29, gets style25 with a medium bottom
					// edge that matches the frame; other headings get the underlined style24.
					if (i==29) flagx=2;
				}
				HSSFRow row = sheet.getRow((short)(i+2));
				HSSFCell cell = null;
				// Cells 1 to 13 of the table row are written; cell 0 is not printed, because
				// column 0 already holds the sheet's own sequence number.
				for(j=1;j<low3.length;j++)
				{
					cell = row.getCell((short)(low3[j]));
					cell.setCellValue(itemtamp.get(j).toString());
				}
				if (flagx==1) row.getCell((short)(low3[3])).setCellStyle(style24);
				if (flagx==2) row.getCell((short)(low3[3])).setCellStyle(style25);
				aaa="";
				flagx=0;
				aa="";
			}

    }

    /**
     * Lays out continuation page kk, counted from 1, as the kk-th 37-row block of the second
     * sheet, offsetting every row index by (kk-1)*rows_cont_h.length. It uses the 33-column grid
     * of cols_cont_w, a 32-row body and a three-row signature and reference block, and fills table
     * rows (kk-1)*32+30 up to kk*32+30.
     */
    public void contens(HSSFWorkbook wb,HSSFSheet sheet,int kk){
		int i=0,j=0;
		if(DEBUG) System.out.println("conetens");
		int []highlevel1={0,0,0,0,1,1,0,0,1,1,0,1,1,1,0,0,0};
		int [] highlevel2={1,1,1,1,1,1,0,1,1,1,0,1,1,1,0,1,1};

		String[] high1={"序号","代  号","特性标记","名    称","代  号","数量","所 属 装 配 图","单套数量","单件","总量","质量(克)","牌  号",
		        		"性能技术条件","品种技术条件","材    料","代 用 材 料","备  注"};
		// Same header texts as cover1, with column spans fitted to the narrower grid; cell 13 of a
		// table row lands in column 30, under 备注.
		int[] low1 = {0,1,5,7,10,14,10,15,17,19,17,21,24,27,21,29,30};
		int[] low2 = {0,4,6,9,13,14,14,16,18,20,20,23,26,28,28,29,32};
		int[] low3 = {0,1,5,7,10,14,15,17,19,21,24,27,29,30};
		int[] low4 = {0,4,6,9,13,14,16,18,20,23,26,28,29,32};
		int[] high3={0,2,3,4,6,8,9,11,12,13,16,18,20,22,23,25};
		int[] high4={1,2,3,5,7,8,10,11,12,15,17,19,21,22,24,25};
		String[] high5={"更改标记","更改单号","签 名","日 期","更改标记","更改单号","签 名","日 期","更改标记","更改单号","签 名","日 期",
						"更改标记","更改单号","签 名","日 期"};

		// Reference entries start at row low5[n]+33 of the block: entry 0 covers rows 34 to 36 and
		// columns 26 to 27, and holds "产 品 明 细 表".
		int[] low5={1,1,2,1,3,3};
		int[] low6={3,1,3,2,3,3};
		int[] high7={26,28,28,31,31,32};
		int[] high8={27,30,30,32,31,32};
		String[] high9={"产 品 明 细 表","明 细 表 代 号","示例企业 ","第  版","共  页","第  页"};
		high9[4]="共"+page_count+"页";
		// The cover is page 1, so continuation page kk prints as page kk+1.
		high9[5]="第"+(kk+1)+"页";
		high9[3]="第"+BanciName+"版";
		high9[2]=Top_Xh +"-MX";

		//设置列宽
		for (i=0;i < cols_cont_w.length; i++)
		{
			sheet.setColumnWidth((short)i,(short)(128*cols_cont_w[i]));
		}
		//生成行数
		for(i=0;i<rows_cont_h.length;i++)
		{
			// Row i of page kk is sheet row i+(kk-1)*37, so page 2 starts at sheet row 37.
			HSSFRow	row1 = sheet.createRow((short) (i+(kk-1)*rows_cont_h.length));
			row1.setHeight((short)(56*rows_cont_h[i]));
			for(j=0;j<cols_cont_w.length;j++)
			{
					HSSFCell	cell1 = row1.createCell((short) j);
					cell1.setEncoding((short)1);
					cell1.setCellValue("");
					//第一行
					if(i==0)
					{
						if (j==0)  cell1.setCellStyle(style11);
						else if(j == cols_cont_w.length-1) cell1.setCellStyle(style13);
						else cell1.setCellStyle(style12);
					}
					else if(i == 1)//第二行
					{
						if (j==0)  cell1.setCellStyle(style14);
						else if(j == cols_cont_w.length-1) cell1.setCellStyle(style16);
						else cell1.setCellStyle(style15);
					}
					//第三行到第三十四行
					else if(i<34)
					{
						if (j==0) cell1.setCellStyle(style21);
						else if(j == cols_cont_w.length-1) cell1.setCellStyle(style23);
						else if(j == 5||j==6) cell1.setCellStyle(style26);
						else cell1.setCellStyle(style22);
					}
					else if(i==34)
					{//第三十五行
						if (j==0) cell1.setCellStyle(style31);
						else if(j < 5) cell1.setCellStyle(style32);
						else if(j == 5) cell1.setCellStyle(style33);
						else if(j < 11) cell1.setCellStyle(style32);
						else if(j == 11) cell1.setCellStyle(style33);
						else if(j < 19) cell1.setCellStyle(style32);
						else if(j == 19) cell1.setCellStyle(style33);
						else if(j <= 24) cell1.setCellStyle(style32);
						else if(j == 25) cell1.setCellStyle(style33);
						else if(j <= 27) cell1.setCellStyle(style44);
						else cell1.setCellStyle(style57);
					}
					else if(i == 35)
					{//第三十六行
						if (j==0) cell1.setCellStyle(style34);
						else if(j < 5) cell1.setCellStyle(style35);
						else if(j == 5) cell1.setCellStyle(style36);
						else if(j < 11) cell1.setCellStyle(style35);
						else if(j == 11) cell1.setCellStyle(style36);
						else if(j < 19) cell1.setCellStyle(style35);
						else if(j == 19) cell1.setCellStyle(style36);
						else if(j <= 24) cell1.setCellStyle(style35);
						else if(j == 25) cell1.setCellStyle(style36);
						else if(j <= 27) cell1.setCellStyle(style44);
						else if(j <= 30) cell1.setCellStyle(style45);
						else cell1.setCellStyle(style57);
					}
					else{
						if (j==0) cell1.setCellStyle(style37);
						else if(j < 5) cell1.setCellStyle(style38);
						else if(j == 5) cell1.setCellStyle(style39);
						else if(j < 11) cell1.setCellStyle(style38);
						else if(j == 11) cell1.setCellStyle(style39);
						else if(j < 19) cell1.setCellStyle(style38);
						else if(j == 19) cell1.setCellStyle(style39);
						else if(j <= 24) cell1.setCellStyle(style38);
						else if(j == 25) cell1.setCellStyle(style39);
						else if(j <= 27) cell1.setCellStyle(style44);
						else if(j <= 30) cell1.setCellStyle(style45);
						else cell1.setCellStyle(style56);
					}

			}
		}
		//合并表头
		for(int k=0;k<highlevel1.length;k++)
		{
		    sheet.addMergedRegion(new Region(
		        (short) (highlevel1[k]+(kk-1)*rows_cont_h.length), (short) low1[k], (short) (highlevel2[k]+(kk-1)*rows_cont_h.length), (short) low2[k]
		        ));
			HSSFRow row = sheet.getRow((short)(highlevel1[k]+(kk-1)*rows_cont_h.length));
			HSSFCell cell = row.getCell((short)low1[k]);
			String cell_value = "";
			cell_value = high1[k];
			cell.setCellValue(cell_value);
		}
		//合并表身
		for(int n=0;n<32;n++)
		{
		    for(int m=0;m<low3.length;m++)
		    {
				sheet.addMergedRegion(new Region(
				                   (short) (n+2+(kk-1)*rows_cont_h.length), (short) low3[m], (short) (n+2+(kk-1)*rows_cont_h.length), (short) low4[m]
				                   ));
		    }
			HSSFRow row = sheet.getRow((short)(0+n+2+(kk-1)*rows_cont_h.length));
			HSSFCell cell = row.getCell((short)(0));
			// The body sequence restarts at 1 on every page.
			cell.setCellValue(n+1);
		}
		//合并签字部分
		for(int n=0;n<3;n++)
		{
		    for(int m=0;m<high3.length;m++)
		    {
				sheet.addMergedRegion(new Region(
				                   (short) (n+34+(kk-1)*rows_cont_h.length), (short) high3[m], (short) (n+34+(kk-1)*rows_cont_h.length), (short) high4[m]
				                   ));
				if (n==2) {
					// 32+n+2 is the same row as n+34; with n equal to 2 the labels go on the
					// block's last row.
					HSSFRow row = sheet.getRow((short)(32+n+2+(kk-1)*rows_cont_h.length));
					HSSFCell cell = row.getCell((short)(high3[m]));
					cell.setCellValue(high5[m]);
				}
		    }
		}
		// 合并参考资料
		for(int n=0;n<low5.length;n++)
		{
		    sheet.addMergedRegion(new Region(
		                   (short) (low5[n]+33+(kk-1)*rows_cont_h.length), (short) high7[n], (short) (low6[n]+33+(kk-1)*rows_cont_h.length), (short) high8[n]
		                   ));
			HSSFRow row = sheet.getRow((short)(low5[n]+33+(kk-1)*rows_cont_h.length));
			HSSFCell	cell = row.getCell((short)(high7[n]));
			String cell_value = "";
			cell_value = high9[n];
			cell.setCellValue(cell_value);
		}

		//用数据填充
		int ta=(kk-1)*32+30;
		// For kk = 2 this covers table rows 62 to 93, or fewer when the table ends sooner.
		int tb=kk*32+30;
		if(tabtable.size()<=tb)
		    tb=tabtable.size();

		String aa="";
		String aaa="";
		int flagx=0;

		for(i=ta;i<tb;i++){
  			Vector itemtamp = (Vector)tabtable.get(i);
			for(j=0;j<itemtamp.size();j++){
				aa=aa+itemtamp.get(j).toString();
			}
			aa.trim();
			if(aa.equals(itemtamp.get(3).toString())) {
				flagx=1;
				// ta+31 is the last body row of this page, where a heading gets the medium bottom
				// edge.
				if(i==ta+31)flagx=2;
			}
			// Table row i goes to body row i-ta of the block, below the two header rows.
			HSSFRow row = sheet.getRow((short)(i-ta+2+(kk-1)*rows_cont_h.length));
			HSSFCell cell = null;
			for(j=1;j<low3.length;j++)
			{
				cell = row.getCell((short)(low3[j]));
				cell.setCellValue(itemtamp.get(j).toString());
			}
			if (flagx==1) row.getCell((short)(low3[3])).setCellStyle(style24);
			if (flagx==2) row.getCell((short)(low3[3])).setCellStyle(style25);
			aaa="";
			flagx=0;
			aa="";

		}

    }

	/**
	 * Replaces every character that is not a letter, digit or dot with "_", so "P100/AMX.xls"
	 * becomes "P100_AMX.xls". Character.isLetter also accepts non-Latin letters such as Chinese
	 * characters, which are kept.
	 */
	String validate(String s)
    {
        char ac[] = s.toCharArray();
        for(int i = 0; i < ac.length; i++)
            if(!Character.isDigit(ac[i]) && !Character.isLetter(ac[i]) && ac[i] != '.')
                ac[i] = '_';
        return new String(ac);
    }

    /**
     * 输入版次的对话框
     */
    public static class OutputSelect extends AbstractAIFDialog {
	/**
	 * The action whose BanciName and input widgets this dialog writes; run reads BanciName once
	 * show() returns.
	 */
	private final reportMXAction owner;

	/**
	 * Builds the layout, centres the dialog and wires the buttons. It replaces the owner's label,
	 * text field and buttons, so the widgets set in the constructor are superseded.
	 */
	private void Init() throws Exception {

	    this.setTitle("输入数据");
	    this.setSize(new Dimension(300, 200));

	    // center dialog
	    Dimension defaultSize = this.getSize();
	    Dimension screenSize = Toolkit.getDefaultToolkit()
		    .getScreenSize();
	    // Centres on the screen: on a 1920 by 1080 screen the 300 by 200 dialog is placed at 810,
	    // 440.
	    this.setLocation(
		    (screenSize.width - defaultSize.width) / 2,
		    (screenSize.height - defaultSize.height) / 2);

	    // create panels
	    JPanel butPanel = new JPanel( new ButtonLayout());
	    JPanel upPanel = new JPanel( new PropertyLayout());

  	    // create contents
	    owner.nameLabel = new JLabel("版次: ");
	    owner.nameText = new JTextField(30);
	    owner.okButton = new JButton("确定");
	    owner.cancelButton = new JButton("取消");

	    // add up panel contents
	    upPanel.add("1.1.RIGHT.CENTER.PREFERRED.PREFERRED", owner.nameLabel);
	    upPanel.add("1.2.LEFT.CENTER.PREFERRED.PREFERRED", owner.nameText);

	    // add button panel contents
	    butPanel.add(owner.okButton);
	    butPanel.add(owner.cancelButton);

	    // add panels to dialog
	    this.getContentPane().setLayout(new VerticalLayout(8, 10, 5, 5, 5));
	    this.getContentPane().add("top", upPanel);
	    this.getContentPane().add("bottom", butPanel);
	    this.getContentPane().add("bottom", new Separator());

	    // Pressing Enter in the text field triggers OK.
	    this.getRootPane().setDefaultButton(owner.okButton);

	    owner.okButton.addActionListener(new java.awt.event.ActionListener()
	    {

		public void actionPerformed(ActionEvent e)
		{
		    okButton_actionPerformed(e);
		}
	    });
	    owner.cancelButton.addActionListener(new java.awt.event.ActionListener()
	    {

		public void actionPerformed(ActionEvent e)
		{
		    cancelButton_actionPerformed(e);
		}
	    });
	}

	/**
	 * Closing the window only disposes the dialog; BanciName keeps whatever value it held.
	 */
	protected void processWindowEvent(WindowEvent e) {
	    super.processWindowEvent(e);
	    if (e.getID() == WindowEvent.WINDOW_CLOSING)
		this.dispose();
	}

	/**
	 * OK with empty text shows a warning and leaves the dialog open, so OK closes it only after a
	 * non-empty edition is typed; text of spaces alone is accepted.
	 */
	void okButton_actionPerformed(ActionEvent e) {
		owner.BanciName = owner.nameText.getText();
		if(owner.BanciName.equals("")){
			JOptionPane.showMessageDialog(null, "必须输入版次!", "错误!", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		this.dispose();
	}

	/**
	 * Cancel clears BanciName, which run treats as a request to stop.
	 */
	void cancelButton_actionPerformed(ActionEvent e) {
		owner.BanciName = "";
		this.dispose();
	}

	public OutputSelect(reportMXAction owner,JFrame parent) {
	    super( parent,true);
	    this.owner=owner;

	    // Gives the owner's fields a value before Init replaces them; a failure in Init is only
	    // printed, and the dialog is still built.
	    owner.nameLabel = new JLabel();
	    owner.nameText = new JTextField();

	    try {
		Init();
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
    }
}
