/*
 * Exports the product structure shown in the PSE window to four Excel workbooks and attaches each
 * one to the system as an MSExcel dataset. The four workbooks are an item list, a parent/child BOM
 * list, date effectivity and unit (lot) effectivity. run first checks three things: the current
 * user owns the top revision, the top item is a 零部件, and check_val finds only allowed types in the
 * tree. It then builds the three header sheets and walks the tree twice. processBomLine gathers
 * one line per distinct item_id into lineVec for fillOutVector, and ProcessBom sends every line to
 * output_BOM_Line_Info, which appends rows through the shared sheet fields and row counters. The
 * header methods must run before ProcessBom, because the row writers use the sheets and styles
 * they create.
 */
package com.velnerix.iman.pse.actions;

import com.velnerix.aif.AIFDesktop;
import com.velnerix.aif.common.actions.AbstractAIFAction;
import com.velnerix.aif.kernel.AIFComponentContext;
import com.velnerix.aif.kernel.InterfaceAIFComponent;
import com.velnerix.iman.commands.paste.PasteCommand;
import com.velnerix.iman.kernel.IMANComponent;
import com.velnerix.iman.kernel.IMANComponentBOMLine;
import com.velnerix.iman.kernel.IMANComponentDataset;
import com.velnerix.iman.kernel.IMANComponentDatasetType;
import com.velnerix.iman.kernel.IMANComponentFolder;
import com.velnerix.iman.kernel.IMANComponentForm;
import com.velnerix.iman.kernel.IMANComponentItemRevision;
import com.velnerix.iman.kernel.IMANComponentUser;
import com.velnerix.iman.kernel.IMANException;
import com.velnerix.iman.kernel.IMANProperty;
import com.velnerix.iman.kernel.IMANSession;
import com.velnerix.iman.pse.PSEApplication;
import com.velnerix.iman.pse.dialogs.WaitDialog;
import com.velnerix.util.MessageBox;

import java.awt.Frame;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;

public class reporttyexcelAction extends AbstractAIFAction
{
	/**
	 * Set of item_id values already registered by groupItem; the stored Integer is always 0 and
	 * only the keys are consulted.
	 */
	private Hashtable table = new Hashtable();
	String dataset_name = "";
	IMANComponentFolder stuff = null;
    private PSEApplication pseApplication;
    private InterfaceAIFComponent[] selectedComponent = null;
    private IMANSession session;
    private IMANComponentBOMLine selBOMLine = null;
    private int num = 0;
	/**
	 * Material code of the top line, captured when output_BOM_Line_Info handles the root; every
	 * later date and unit row repeats it in column 0.
	 */
	String Top_wuliao = "";
    
    private TreeMap partGroups = new TreeMap();
    /**
     * First BOM line met for each distinct item_id, in traversal order, so index 0 is the top
     * line; fillOutVector turns it into the item sheet.
     */
    private Vector lineVec = new Vector();
    private int tops = 0;
    
    private WaitDialog wdlg = null;
    
    private InterfaceAIFComponent[] interAIFCom = null;
    
    /**
     * item_id of the top line; output_BOM_Line_Info compares each line against it to decide
     * whether the line is the root (parent "ROOT").
     */
    private String top_itemid;

	/**
	 * Reused for each of the four datasets created in one run; it only holds the most recently
	 * created one.
	 */
	private IMANComponentDataset newDataset;
	private String BOM_dataset_name;
	private String BOM_s;
    /**
     * Row index of the last BOM row written; it is incremented before use, so data starts at row 1
     * under the header in row 0.
     */
    private int line_C = 0;

    private  HSSFWorkbook wb_BOM;
    private  HSSFSheet sheet_BOM;
    private  HSSFRow row_BOM;
    private  HSSFCell cell_BOM;
    private  HSSFCellStyle style_BOM;
    private  HSSFFont font_BOM;


    private  HSSFWorkbook wb_date;
    private  HSSFSheet sheet_date;
    private  HSSFRow row_date;
    private  HSSFCell cell_date;
    private  HSSFCellStyle style_date;
    private  HSSFFont font_date;
    /**
     * Last row used on the date sheet; incremented before each row and decremented again when a
     * range is skipped, so skipped ranges leave no gaps.
     */
    private  int line_date = 0;
    

    private  HSSFWorkbook wb_unit;
    private  HSSFSheet sheet_unit;
    private  HSSFRow row_unit;
    private  HSSFCell cell_unit;
    private  HSSFCellStyle style_unit;
    private  HSSFFont font_unit;
    /**
     * Last row used on the unit sheet, counted the same way as line_C, starting after the header
     * row 0.
     */
    private  int line_unit = 0;

    private String date_name = "";
    private String unit_name = "";
    /**
     * Dataset name for the date workbook, built from item id and revision and cut to 31 characters
     * when longer than 32.
     */
    private String date_name_data = "";
    private String unit_name_data = "";
    /**
     * Revision of the top line; each dataset is pasted onto it when okToModify allows, otherwise
     * into the user's Newstuff folder.
     */
    private IMANComponentItemRevision top_rev = null;
    /**
     * Result of check_val for the current run: 0 means every line has an allowed type, 1 stops the
     * export.
     */
    private int val_check = 0;
    String item_type = "";
    HSSFFont font2;
    HSSFFont font3;
    HSSFFont font4;
    HSSFCellStyle style11;
    HSSFCellStyle style12;
    HSSFCellStyle style13;
    HSSFCellStyle style14;
    HSSFCellStyle style15;
    HSSFCellStyle style16;
    HSSFCellStyle style21;
    HSSFCellStyle style22;
    HSSFCellStyle style23;
    HSSFCellStyle style24;
    HSSFCellStyle style25;
    HSSFCellStyle style31;
    HSSFCellStyle style32;
    HSSFCellStyle style33;
    HSSFCellStyle style34;
    HSSFCellStyle style35;
    HSSFCellStyle style36;
    HSSFCellStyle style37;
    HSSFCellStyle style38;
    HSSFCellStyle style39;
    HSSFCellStyle style51;
    HSSFCellStyle style52;
    HSSFCellStyle style53;
    HSSFCellStyle style54;
    HSSFCellStyle style55;
    HSSFCellStyle style56;
    HSSFCellStyle style57;
    HSSFCellStyle style41;
    HSSFCellStyle style42;
    HSSFCellStyle style43;
    HSSFCellStyle style44;
    HSSFCellStyle style45;
    HSSFCellStyle style46;
        
    
    /**
     * Keeps the application and its session; per-run state is reset at the start of run, so one
     * action instance can be run again.
     */
    public reporttyexcelAction(PSEApplication pseapplication, String actionName) {
        super(pseapplication, actionName);
        selectedComponent = null;
        num = 0;
        partGroups = new TreeMap();
        pseApplication = pseapplication;
        session = (IMANSession) pseapplication.getSession();
    }
    /**
     * Drives the whole export: it validates the selection, ownership and item types, derives file
     * and dataset names, builds the workbooks, writes them to the temp directory and creates one
     * dataset per file. Any early return after the busy lock first hides the wait dialog and
     * unlocks the desktop.
     */
    public void run() {
    	
		Object ob0 = null;
		Object ob1 = null;
        tops = 0;
        Frame frame = null;
        AIFDesktop desktop = pseApplication.getDesktop();
        interAIFCom = pseApplication.getTargetComponents();
        wdlg = new WaitDialog(desktop, "正在生成报表", false);
        // Counters are shared fields, so they are zeroed here; otherwise a second run would
        // continue numbering rows where the previous export stopped.
        line_C = 0;
        line_unit = 0;
        line_date = 0;
        val_check = 0;

        if (interAIFCom == null){
		MessageBox message = new MessageBox("请选择一个BOMLine！","提示", 1);
        message.setModal(true);
        message.setVisible(true);
		return;
		}
		 		
 		IMANComponentBOMLine topbom = null;
 		boolean locked = false;
 		try 
	    {	
 			// The top line of the open BOM window is exported, whatever line is selected; the
 			// selection is only checked for null above.
 			topbom = (IMANComponentBOMLine) pseApplication.getBOMPanel().getBOMWindow().getTopBOMLine();
            IMANComponentUser ifemet = session.getUser();
    		String ownGrouup = "";
    		String ownGroouup = "";
    		String owngrup = "";
    		String curuser_id = ifemet.getUserId();
    		// only the owning user of the top revision may export; the user id is the last "(...)" part
         	String inameProp = topbom.getItemRevision().getProperty("owning_user");		
    		// Splits on space and '(' and keeps the last token; for an owning_user text "Name
    		// (abc)" that token is "abc)", and the ")" split below reduces it to "abc".
    		StringTokenizer stoke = new StringTokenizer(inameProp, " (");
    		while(stoke.hasMoreTokens())
    		{
    	    	owngrup =  stoke.nextToken();
    		}
    		StringTokenizer skokename = new StringTokenizer(owngrup, ")");
    		while(skokename.hasMoreTokens())
    		{
    			owngrup = skokename.nextToken();
    		}
    		// The comparison is exact and case-sensitive against getUserId, so any user other than
    		// the parsed owner gets the refusal message and nothing is written.
    		if(!curuser_id.equals(owngrup)){
    			MessageBox message = new MessageBox("您没有权限进行数据的输出！","提示", 1);
                message.setModal(true);
                message.setVisible(true);
    	    	return;
    		}
    		desktop.setBusyAndLock("正在生成报表，请稍侯......"); 
    		wdlg.setVisible(true);
    		// Marks that the desktop is busy-locked, so the catch below only unlocks and hides the
    		// dialog when this point was reached.
    		locked = true;
			item_type = topbom.getItem().getProperty("object_type");
 			if(!item_type.equals("零部件"))
 			{
                MessageBox message = new MessageBox(
						"PSE窗口的最顶层必须是零部件", "错误", 200);
                message.setModal(true);
                message.setVisible(true);
                wdlg.setVisible(false);
                desktop.setIdleAndUnlock();
				return;
			}
			// Walks the whole tree, including alternates; a single disallowed type anywhere, or a
			// read failure, makes the result 1.
			val_check = check_val(topbom);

	    } catch (IMANException e) {
	        e.dump();
	        if (locked) {
	            wdlg.setVisible(false);
	            desktop.setIdleAndUnlock();
	        }
		return;
	    }
		if(val_check != 0)
		{
            MessageBox message = new MessageBox(
            		"PSE窗口的包含非法的item类型,不能进行报表操作,", "错误", 200);
            message.setModal(true);
            message.setVisible(true);		
            wdlg.setVisible(false);
            desktop.setIdleAndUnlock();
            return;
		}

 		
 		
        Stack stack = new Stack();
        Stack stack1 = new Stack();
        try {

			item_type = topbom.getItem().getProperty("object_type");
 			if(!item_type.equals("零部件"))
 			{
                MessageBox message = new MessageBox(
						"PSE窗口的最顶层必须是零部件", "错误", 200);
                message.setModal(true);
                message.setVisible(true);
				return;
			}

	        top_itemid = topbom.getItem().getProperty("item_id");        
	        top_rev = topbom.getItemRevision();
	        // Files go to java.io.tmpdir and are named item_id + "_" + revision + suffix; for item
	        // "A100" revision "B" this gives "<tmp>/A100_BERP_BOM.xls".
	        String filename_test = getCurrentDir() + "/" +	
										 topbom.getItem().getProperty("item_id")+"_" +		
										 topbom.getItemRevision().getProperty("item_revision_id")+"ERP_Item.xls";	
	        String filename = getCurrentDir() + "/" +	
			 topbom.getItem().getProperty("item_id")+"_" +		
			 topbom.getItemRevision().getProperty("item_revision_id")+"ERP_BOM.xls";	

	        date_name = getCurrentDir() + "/" +	
			 topbom.getItem().getProperty("item_id")+"_" +		
			 topbom.getItemRevision().getProperty("item_revision_id")+"ERP_Date.xls";
	        unit_name = getCurrentDir() + "/" +	
			 topbom.getItem().getProperty("item_id")+"_" +		
			 topbom.getItemRevision().getProperty("item_revision_id")+"ERP_Unit.xls";

	        // Dataset names use "/" between item id and revision, so the same example yields
	        // "A100/BERP_Item".
	        dataset_name = topbom.getItem().getProperty("item_id")+"/" +		
			 topbom.getItemRevision().getProperty("item_revision_id")+"ERP_Item";
	        BOM_dataset_name = topbom.getItem().getProperty("item_id")+"/" +		
			 topbom.getItemRevision().getProperty("item_revision_id")+"ERP_BOM";
	        date_name_data = topbom.getItem().getProperty("item_id")+"/" +		
			 topbom.getItemRevision().getProperty("item_revision_id")+"ERP_Date";
	        unit_name_data = topbom.getItem().getProperty("item_id")+"/" +		
			 topbom.getItemRevision().getProperty("item_revision_id")+"ERP_Unit";
	         
	        // A name longer than 32 characters is cut to its first 31; a name of exactly 32 is
	        // kept. For a 40-character name, characters 0 to 30 remain.
	        if(dataset_name.length() > 32)
	        {
		        dataset_name = dataset_name.substring(0,31);
	        }
	        if(BOM_dataset_name.length() > 32)
	        {
		        BOM_dataset_name = BOM_dataset_name.substring(0,31);
	        }
	        if(date_name_data.length() > 32)
	        {
		        date_name_data = date_name_data.substring(0,31);
	        }
	        if(unit_name_data.length() > 32)
	        {
		        unit_name_data = unit_name_data.substring(0,31);
	        }

			
	        desktop.setBusyAndLock("正在生成报表，请稍侯......"); 
	        this.selBOMLine = topbom;
			
	        wdlg.setVisible(true);
			// These three calls create fresh workbooks and header rows; they must come before
			// ProcessBom, because output_BOM_Line_Info writes into the sheets and styles they set.
			output_BOM_Head();
			output_Date_Head();
			output_Unit_Head();

	        // The first walk only fills lineVec and table; fillOutVector then writes the item
	        // workbook and creates its dataset on its own, before the second walk.
	        processBomLine(this.selBOMLine, 0);
	        fillOutVector(filename_test);
	 		// The second walk visits every line, including repeated items, and appends BOM, date
	 		// and unit rows.
	 		ProcessBom(this.selBOMLine, 0);
	        try 	
			{
    				// Each stream is closed in its finally block. A failure in any write posts the
    				// error and returns before any of the three datasets below is created.
    				FileOutputStream out =  new FileOutputStream(filename); 
    				try {
    					wb_BOM.write(out);
    				} finally {
    					out.close();
    				}
    				FileOutputStream fout =  new FileOutputStream(date_name); 
    				try {
    					wb_date.write(fout);
    				} finally {
    					fout.close();
    				}
    				FileOutputStream voutObj =  new FileOutputStream(unit_name); 
    				try {
    					wb_unit.write(voutObj);
    				} finally {
    					voutObj.close();
    				}
			} 
			catch(Exception  e) 
			{ 
				e.printStackTrace();
				System.out.println("exception");
				MessageBox.post(e);
				wdlg.setVisible(false);
				desktop.setIdleAndUnlock();
				return;
			}
	        String[] files_type = { "excel" };
	        String[] filepath = { filename };
	        try {
	    				// Creates an MSExcel dataset, attaches the written file and pastes it onto
	    				// the chosen parent. Each of the three datasets has its own catch, so a
	    				// failure on one still lets the next be tried.
	    				newDataset = (IMANComponentDataset) ((IMANComponentDatasetType) session.getTypeComponent("MSExcel"))
							.create(BOM_dataset_name, "ERP Interface BOM", "MSExcel");
	    				newDataset.setFiles(filepath, files_type);
	    		        InterfaceAIFComponent ainterfacecomponent[] = new InterfaceAIFComponent[1];

	    		        // The dataset is pasted onto the top revision when it can be modified;
	    		        // otherwise it goes to the current user's Newstuff folder.
	    		        if(top_rev.okToModify()) {
	    		            ainterfacecomponent[0] = top_rev; 
	    		        } else {
	    		            ainterfacecomponent[0] = session.getUser().getNewStuffFolder();
	    		        }
	    				IMANComponent aiMANComponent[] = new IMANComponent[1];
	    				aiMANComponent[0] = newDataset;
	    		        (new PasteCommand(aiMANComponent, ainterfacecomponent, frame)).executeModal();
	        			
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("exception");
				MessageBox.post(e);
			}
	        String[] files_type_1 = { "excel" };
	        String[] filepath_1 = { date_name };
	        try {
	    				newDataset = (IMANComponentDataset) ((IMANComponentDatasetType) session.getTypeComponent("MSExcel"))
							.create(date_name_data, "ERP Interface Date Effectivity", "MSExcel");
	    				newDataset.setFiles(filepath_1, files_type_1);
	    		        InterfaceAIFComponent ainterfacecomponent[] = new InterfaceAIFComponent[1];

	    		        if(top_rev.okToModify()) {
	    		            ainterfacecomponent[0] = top_rev; 
	    		        } else {
	    		            ainterfacecomponent[0] = session.getUser().getNewStuffFolder();
	    		        }
	    				IMANComponent aiMANComponent[] = new IMANComponent[1];
	    				aiMANComponent[0] = newDataset;
	    		        (new PasteCommand(aiMANComponent, ainterfacecomponent, frame)).executeModal();
	        			
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("exception");
				MessageBox.post(e);
			}
			
			
	        String[] files_type_2 = { "excel" };
	        String[] filepath_2 = { unit_name };
	        try {
	    				newDataset = (IMANComponentDataset) ((IMANComponentDatasetType) session.getTypeComponent("MSExcel"))
							.create(unit_name_data, "ERP Interface Unit Effectivity", "MSExcel");
	    				newDataset.setFiles(filepath_2, files_type_2);
	    		        InterfaceAIFComponent ainterfacecomponent[] = new InterfaceAIFComponent[1];

	    		        if(top_rev.okToModify()) {
	    		            ainterfacecomponent[0] = top_rev; 
	    		        } else {
	    		            ainterfacecomponent[0] = session.getUser().getNewStuffFolder();
	    		        }
	    				IMANComponent aiMANComponent[] = new IMANComponent[1];
	    				aiMANComponent[0] = newDataset;
	    		        (new PasteCommand(aiMANComponent, ainterfacecomponent, frame)).executeModal();
	        			
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("exception");
				MessageBox.post(e);
			}
			
			// Empties lineVec and table so a later run groups items from scratch instead of
			// skipping ids seen in this run.
			cleanMemery();
	        wdlg.setVisible(false);
	        desktop.setIdleAndUnlock();
		
	      } catch (Exception e) {
			  e.printStackTrace();
			  System.out.println("exception");
				MessageBox.post(e);
				cleanMemery();
				wdlg.setVisible(false);
				desktop.setIdleAndUnlock();
		    }
	        
    }
    /**
     * Returns 1 as soon as any line, alternate or descendant has an object_type other than "零部件",
     * "成件" or "标准件", and 0 otherwise. An IMANException is dumped and 1 is returned, so a
     * structure that could not be read is not exported.
     */
    public int check_val(IMANComponentBOMLine bomline)
    {
    	int value = 0;
        try
        {

    		String o_type = bomline.getItem().getProperty("object_type");
			if(!o_type.equals("零部件") && !o_type.equals("成件") && !o_type.equals("标准件"))
			{
				return 1;
			}
            // Children are read before the type test can return, but they are only used after the
            // line's own type and its alternates have passed.
            AIFComponentContext children[] = bomline.getChildren();

            // Alternates go through check_val_Alt, which applies the same type rule and then
            // checks the alternate's children.
            if(bomline.hasAlternates())
            {
                IMANComponentBOMLine altlines[] = (IMANComponentBOMLine[])bomline.listAlternates();
                for(int j = 0; j < altlines.length; j++)
                {
					value = check_val_Alt(altlines[j]);
					if (value == 1)
					{
						return 1;
					}
                }

            }
            // A line without children passes once its own type and all of its alternates have
            // passed.
            if(children == null)
            {
                return 0;
            }
            for(int i = 0; i < children.length; i++)
            {
				value = check_val((IMANComponentBOMLine)children[i].getComponent());
            	if (value == 1)
            	{
            		return 1;
            	}
            }

        }
        catch(IMANException iimanexception)
        {
            iimanexception.dump();
            return 1;
        }
        // Reached only when no branch returned 1, so the value here is 0.
        return value;
    }
    /**
     * Applies the same type rule as check_val to an alternate line and its own alternates, and
     * sends the alternate's children back to check_val; it returns 1 on the first disallowed type
     * or on an IMANException.
     */
    public int check_val_Alt(IMANComponentBOMLine bomline)
    {
    	int value = 0;
        try
        {

    		String o_type = bomline.getItem().getProperty("object_type");
			if(!o_type.equals("零部件") && !o_type.equals("成件") && !o_type.equals("标准件"))
			{
				return 1;
			}
            AIFComponentContext children[] = bomline.getChildren();

            if(bomline.hasAlternates())
            {
                IMANComponentBOMLine altlines[] = (IMANComponentBOMLine[])bomline.listAlternates();
                for(int j = 0; j < altlines.length; j++)
                {
					value = check_val_Alt(altlines[j]);
					if (value == 1)
					{
						return 1;
					}
                }
            }
            if(children == null)
            {
                return 0;
            }
            for(int i = 0; i < children.length; i++)
            {
				value = check_val((IMANComponentBOMLine)children[i].getComponent());
            	if (value == 1)
            	{
            		return 1;
            	}
            }

        }
        catch(IMANException iimanexception)
        {
            iimanexception.dump();
            return 1;
        }
        return value;
    }
    /**
     * Returns the JVM temp directory, which is the folder for all four exported files.
     */
    public String getCurrentDir() {
    	String dir = System.getProperty("java.io.tmpdir");
    	return dir;
	}
	
	/**
	 * Resets the grouping state shared between processBomLine and fillOutVector; the workbooks are
	 * replaced by the header methods at the next run.
	 */
	void cleanMemery()
	{
		lineVec.removeAllElements();
		table.clear();
	}

    /**
     * Builds a new BOM workbook with one sheet named "BOM" and one shared cell style: thin black
     * borders, a 12-point font, wrapping and centered text. It writes the ten-column header in row
     * 0; output_BOM_Line_Info later fills the same columns in rows 1 and up.
     */
    void output_BOM_Head()
    {
	 wb_BOM= new HSSFWorkbook();
	 sheet_BOM= wb_BOM.createSheet();
	  
	  wb_BOM.setSheetName(0,"BOM",HSSFWorkbook.ENCODING_UTF_16);
	  
	 style_BOM = wb_BOM.createCellStyle();
	 style_BOM.setBorderBottom(HSSFCellStyle.BORDER_THIN);
	 style_BOM.setBottomBorderColor(HSSFColor.BLACK.index);
	 style_BOM.setBorderLeft(HSSFCellStyle.BORDER_THIN);
	 style_BOM.setLeftBorderColor(HSSFColor.BLACK.index);
	 style_BOM.setBorderRight(HSSFCellStyle.BORDER_THIN);
	 style_BOM.setRightBorderColor(HSSFColor.BLACK.index);
	 style_BOM.setBorderTop(HSSFCellStyle.BORDER_THIN);
	 style_BOM.setTopBorderColor(HSSFColor.BLACK.index);
	 HSSFFont font = wb_BOM.createFont();
	 font.setFontHeightInPoints((short)12);
	 font.setFontName("宋体");
	 style_BOM.setFont(font);
	 style_BOM.setWrapText(true); 	  
     style_BOM.setAlignment(HSSFCellStyle.ALIGN_CENTER);
     style_BOM.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);

	 row_BOM = sheet_BOM.createRow((short) 0);
	 // POI row height is in twips (1/20 point), so 600 gives rows 30 points high; every data row
	 // uses the same height.
	 row_BOM.setHeight((short) 600);     

	 cell_BOM = row_BOM.createCell((short) 0);
	 cell_BOM.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
     cell_BOM.setCellValue("父件编码");
	 cell_BOM.setCellStyle(style_BOM);
		     
	 cell_BOM = row_BOM.createCell((short) 1);
	 cell_BOM.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
     cell_BOM.setCellValue("子件编码");
	 cell_BOM.setCellStyle(style_BOM);

	 cell_BOM = row_BOM.createCell((short) 2);
	 cell_BOM.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
     cell_BOM.setCellValue("每对数量");
	 cell_BOM.setCellStyle(style_BOM);

	 cell_BOM = row_BOM.createCell((short) 3);
	 cell_BOM.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
     cell_BOM.setCellValue("生效类型");
	 cell_BOM.setCellStyle(style_BOM);

	 cell_BOM = row_BOM.createCell((short) 4);
	 cell_BOM.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
     cell_BOM.setCellValue("随机备件数量");
	 cell_BOM.setCellStyle(style_BOM);

	 cell_BOM = row_BOM.createCell((short) 5);
	 cell_BOM.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
     cell_BOM.setCellValue("结构配置标示");
	 cell_BOM.setCellStyle(style_BOM);

	 cell_BOM = row_BOM.createCell((short) 6);
	 cell_BOM.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
     cell_BOM.setCellValue("父件图号");
	 cell_BOM.setCellStyle(style_BOM);

	 cell_BOM = row_BOM.createCell((short) 7);
	 cell_BOM.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
     cell_BOM.setCellValue("父件版本号");
	 cell_BOM.setCellStyle(style_BOM);

	 cell_BOM = row_BOM.createCell((short) 8);
	 cell_BOM.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
     cell_BOM.setCellValue("子件图号");
	 cell_BOM.setCellStyle(style_BOM);

	 cell_BOM = row_BOM.createCell((short) 9);
	 cell_BOM.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
     cell_BOM.setCellValue("子件版本号");
	 cell_BOM.setCellStyle(style_BOM);
	 
     // Column widths are in 1/256 of a character width, so 4000 is roughly 15 characters and 2000
     // roughly 7, for the two revision columns.
     sheet_BOM.setColumnWidth((short)0,(short)4000);
     sheet_BOM.setColumnWidth((short)1,(short)4000);
     sheet_BOM.setColumnWidth((short)2,(short)4000);
     sheet_BOM.setColumnWidth((short)3,(short)4000);
     sheet_BOM.setColumnWidth((short)4,(short)4000);
     sheet_BOM.setColumnWidth((short)5,(short)4000);
     sheet_BOM.setColumnWidth((short)6,(short)4000);
     sheet_BOM.setColumnWidth((short)7,(short)2000);
     sheet_BOM.setColumnWidth((short)8,(short)4000);
     sheet_BOM.setColumnWidth((short)9,(short)2000);

    }      

    /**
     * Builds the date effectivity workbook ("日期生效") the same way as the BOM head. Columns 3 and 4
     * hold the start and end dates, which output_BOM_Line_Info fills as yyyy/MM/dd text or as " "
     * for lines without effectivity.
     */
    void output_Date_Head()
    {
    	 wb_date= new HSSFWorkbook();
		 sheet_date= wb_date.createSheet();
		  
		  wb_date.setSheetName(0,"日期生效",HSSFWorkbook.ENCODING_UTF_16);
		  
		 style_date = wb_date.createCellStyle();
		 style_date.setBorderBottom(HSSFCellStyle.BORDER_THIN);
		 style_date.setBottomBorderColor(HSSFColor.BLACK.index);
		 style_date.setBorderLeft(HSSFCellStyle.BORDER_THIN);
		 style_date.setLeftBorderColor(HSSFColor.BLACK.index);
		 style_date.setBorderRight(HSSFCellStyle.BORDER_THIN);
		 style_date.setRightBorderColor(HSSFColor.BLACK.index);
		 style_date.setBorderTop(HSSFCellStyle.BORDER_THIN);
		 style_date.setTopBorderColor(HSSFColor.BLACK.index);
		 HSSFFont font = wb_date.createFont();
		 font.setFontHeightInPoints((short)12);
		 font.setFontName("宋体");
		 style_date.setFont(font);
		 style_date.setWrapText(true);   
		 style_date.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		 style_date.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);

		 row_date = sheet_date.createRow((short) 0);
		 row_date.setHeight((short) 600);     

		 cell_date = row_date.createCell((short) 0);
		 cell_date.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
	     cell_date.setCellValue("产品型号");
		 cell_date.setCellStyle(style_date);
			     
		 cell_date = row_date.createCell((short) 1);
		 cell_date.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
	     cell_date.setCellValue("父件编码");
		 cell_date.setCellStyle(style_date);

		 cell_date = row_date.createCell((short) 2);
		 cell_date.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
	     cell_date.setCellValue("子件编码");
		 cell_date.setCellStyle(style_date);

		 cell_date = row_date.createCell((short) 3);
		 cell_date.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
	     cell_date.setCellValue("生效日期");
		 cell_date.setCellStyle(style_date);

		 cell_date = row_date.createCell((short) 4);
		 cell_date.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
	     cell_date.setCellValue("失效日期");
		 cell_date.setCellStyle(style_date);

		 cell_date = row_date.createCell((short) 5);
		 cell_date.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
	     cell_date.setCellValue("每对数量");
		 cell_date.setCellStyle(style_date);

		 cell_date = row_date.createCell((short) 6);
		 cell_date.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
	     cell_date.setCellValue("父件图号");
		 cell_date.setCellStyle(style_date);

		 cell_date = row_date.createCell((short) 7);
		 cell_date.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
	     cell_date.setCellValue("父件版本号");
		 cell_date.setCellStyle(style_date);

		 cell_date = row_date.createCell((short) 8);
		 cell_date.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
	     cell_date.setCellValue("子件图号");
		 cell_date.setCellStyle(style_date);

		 cell_date = row_date.createCell((short) 9);
		 cell_date.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
	     cell_date.setCellValue("子件版本号");
		 cell_date.setCellStyle(style_date);
		 
	     sheet_date.setColumnWidth((short)0,(short)4000);
	     sheet_date.setColumnWidth((short)1,(short)4000);
	     sheet_date.setColumnWidth((short)2,(short)4000);
	     sheet_date.setColumnWidth((short)3,(short)4000);
	     sheet_date.setColumnWidth((short)4,(short)4000);
	     sheet_date.setColumnWidth((short)5,(short)4000);
	     sheet_date.setColumnWidth((short)6,(short)4000);
	     sheet_date.setColumnWidth((short)7,(short)2000);
	     sheet_date.setColumnWidth((short)8,(short)4000);
	     sheet_date.setColumnWidth((short)9,(short)2000);
    }      

    /**
     * Builds the unit effectivity workbook ("批次生效") with the same style. Columns 3 and 4 take the
     * first and last lot numbers; every column here is 4000 wide.
     */
    void output_Unit_Head()
    {
   	 wb_unit= new HSSFWorkbook();
		 sheet_unit= wb_unit.createSheet();
		  
		  wb_unit.setSheetName(0,"批次生效",HSSFWorkbook.ENCODING_UTF_16);
		  
		 style_unit = wb_unit.createCellStyle();
		 style_unit.setBorderBottom(HSSFCellStyle.BORDER_THIN);
		 style_unit.setBottomBorderColor(HSSFColor.BLACK.index);
		 style_unit.setBorderLeft(HSSFCellStyle.BORDER_THIN);
		 style_unit.setLeftBorderColor(HSSFColor.BLACK.index);
		 style_unit.setBorderRight(HSSFCellStyle.BORDER_THIN);
		 style_unit.setRightBorderColor(HSSFColor.BLACK.index);
		 style_unit.setBorderTop(HSSFCellStyle.BORDER_THIN);
		 style_unit.setTopBorderColor(HSSFColor.BLACK.index);
		 HSSFFont font = wb_unit.createFont();
		 font.setFontHeightInPoints((short)12);
		 font.setFontName("宋体");
		 style_unit.setFont(font);   
		 style_unit.setWrapText(true);
		 style_unit.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		 style_unit.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);

		 row_unit = sheet_unit.createRow((short) 0);
		 row_unit.setHeight((short) 600);     

		 cell_unit = row_unit.createCell((short) 0);
		 cell_unit.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
	     cell_unit.setCellValue("产品型号");
		 cell_unit.setCellStyle(style_unit);
			     
		 cell_unit = row_unit.createCell((short) 1);
		 cell_unit.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
	     cell_unit.setCellValue("父件编码");
		 cell_unit.setCellStyle(style_unit);

		 cell_unit = row_unit.createCell((short) 2);
		 cell_unit.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
	     cell_unit.setCellValue("子件编码");
		 cell_unit.setCellStyle(style_unit);

		 cell_unit = row_unit.createCell((short) 3);
		 cell_unit.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
	     cell_unit.setCellValue("生效批次");
		 cell_unit.setCellStyle(style_unit);

		 cell_unit = row_unit.createCell((short) 4);
		 cell_unit.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
	     cell_unit.setCellValue("失效批次");
		 cell_unit.setCellStyle(style_unit);

		 cell_unit = row_unit.createCell((short) 5);
		 cell_unit.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
	     cell_unit.setCellValue("每对数量");
		 cell_unit.setCellStyle(style_unit);

		 cell_unit = row_unit.createCell((short) 5);
		 cell_unit.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
	     cell_unit.setCellValue("每对数量");
		 cell_unit.setCellStyle(style_unit);

		 cell_unit = row_unit.createCell((short) 6);
		 cell_unit.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
	     cell_unit.setCellValue("父件图号");
		 cell_unit.setCellStyle(style_unit);

		 cell_unit = row_unit.createCell((short) 7);
		 cell_unit.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
	     cell_unit.setCellValue("父件版本号");
		 cell_unit.setCellStyle(style_unit);

		 cell_unit = row_unit.createCell((short) 8);
		 cell_unit.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
	     cell_unit.setCellValue("子件图号");
		 cell_unit.setCellStyle(style_unit);

		 cell_unit = row_unit.createCell((short) 9);
		 cell_unit.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
	     cell_unit.setCellValue("子件版本号");
		 cell_unit.setCellStyle(style_unit);
		 
	     sheet_unit.setColumnWidth((short)0,(short)4000);
	     sheet_unit.setColumnWidth((short)1,(short)4000);
	     sheet_unit.setColumnWidth((short)2,(short)4000);
	     sheet_unit.setColumnWidth((short)3,(short)4000);
	     sheet_unit.setColumnWidth((short)4,(short)4000);
	     sheet_unit.setColumnWidth((short)5,(short)4000);
	     sheet_unit.setColumnWidth((short)6,(short)4000);
	     sheet_unit.setColumnWidth((short)7,(short)4000);
	     sheet_unit.setColumnWidth((short)8,(short)4000);
	     sheet_unit.setColumnWidth((short)9,(short)4000);
    }      

    /**
     * Pre-order walk for the item sheet: it registers the line, then each of its alternates at the
     * same level, then the children at level + 1. Because groupItem keeps only first occurrences,
     * this order decides which line represents a repeated item.
     */
    void processBomLine(IMANComponentBOMLine bomline, int level)    {
        try
        {
            AIFComponentContext children[] = bomline.getChildren();
            groupItem(bomline);
            if(bomline.hasAlternates())
            {
                IMANComponentBOMLine altlines[] = (IMANComponentBOMLine[])bomline.listAlternates();
                for(int j = 0; j < altlines.length; j++)
                {
                    processBomLine_Alt(altlines[j], level);
                }

            }
            // getChildren may return null for a leaf; alternates have already been handled at this
            // point.
            if(children == null)
            {
                return;
            }
            for(int i = 0; i < children.length; i++)
            {
            	processBomLine((IMANComponentBOMLine)children[i].getComponent(), level + 1);

            }

        }
        catch(IMANException iimanexception)
        {
            // A read failure stops the walk below this line only; siblings are still visited by
            // the caller's loop.
            iimanexception.dump();
        }
    }        
    /**
     * Handles an alternate line: it registers it and walks its children through processBomLine.
     * Alternates of an alternate are not listed here.
     */
    void processBomLine_Alt(IMANComponentBOMLine bomline, int level)    {
        try
        {
            AIFComponentContext children[] = bomline.getChildren();
            groupItem(bomline);
            if(children == null)
            {
                return;
            }
            for(int i = 0; i < children.length; i++)
            {
            	processBomLine((IMANComponentBOMLine)children[i].getComponent(), level + 1);

            }

        }
        catch(IMANException iimanexception)
        {
            iimanexception.dump();
        }
    }                    

    /**
     * Second walk, in the same order as processBomLine, but with no de-duplication. Every line and
     * alternate produces a BOM row, so an item used under two parents appears twice in the BOM
     * sheet.
     */
    void ProcessBom(IMANComponentBOMLine bomline, int level)    {
        try
        {
        	
            AIFComponentContext children[] = bomline.getChildren();
           	output_BOM_Line_Info(bomline,level);

            if(bomline.hasAlternates())
            {
                IMANComponentBOMLine altlines[] = (IMANComponentBOMLine[])bomline.listAlternates();
                for(int j = 0; j < altlines.length; j++)
                {
                    ProcessBom_Alt(altlines[j], level);
                }

            }
            if(children == null)
            {
                return;
            }
            for(int i = 0; i < children.length; i++)
            {
            	ProcessBom((IMANComponentBOMLine)children[i].getComponent(), level + 1);

            }

        }
        catch(IMANException iimanexception)
        {
            iimanexception.dump();
        }
    }        
    /**
     * Writes the rows for an alternate line and continues into its children with ProcessBom; its
     * own alternates are not visited.
     */
    void ProcessBom_Alt(IMANComponentBOMLine bomline, int level)    {
        try
        {
            AIFComponentContext children[] = bomline.getChildren();
          
           	output_BOM_Line_Info(bomline,level);
            if(children == null)
            {
                return;
            }
            for(int i = 0; i < children.length; i++)
            {
            	ProcessBom((IMANComponentBOMLine)children[i].getComponent(), level + 1);

            }

        }
        catch(IMANException iimanexception)
        {
            iimanexception.dump();
        }
    }        

//To group objects...    
    void groupItem(IMANComponentBOMLine bomline)    {
        try
        {
            String item_id = bomline.getItem().getProperty("item_id");
            if(!table.containsKey(item_id))
            {
                table.put(item_id, new Integer(0));
			    lineVec.addElement(bomline);
            }
        }
        catch(IMANException iimanexception)
        {
            iimanexception.dump();
        }
    } //material master form  
    /**
     * Returns the component at index 0 of the revision's IMAN_master_form_rev children, which
     * holds the material fields read by the row writers. It returns null after dumping an
     * IMANException.
     */
    IMANComponentForm getFormFromRev(IMANComponentItemRevision rev)
    {
        try
        {
        	
        	IMANComponentForm form = null;
        	form = (IMANComponentForm)rev.getChildren("IMAN_master_form_rev")[0].getComponent();
            return form;
        }
        catch(IMANException _ex)
        {
            _ex.dump();
        }
        return null;
    }
    
    /**
     * Resolves the line's revision and delegates to getFormFromRev; it returns null when either
     * step fails.
     */
    IMANComponentForm getFormFromBOMLine(IMANComponentBOMLine bomLine)
    {
    	IMANComponentForm form = null;
        try
        {
        	IMANComponentItemRevision rev = null;
        	rev = bomLine.getItemRevision();
           	form = getFormFromRev(rev);
        }
        catch(IMANException _ex)
        {
            _ex.dump();
        }

    	return form;
    }

    
    /**
     * Builds and writes the rows for one BOM line. It reads the material codes of the line and its
     * parent, the quantity, flags and effectivity text, then writes zero or more date or unit rows
     * and one BOM row. Values that could not be read stay at their defaults below, because the
     * reads share one catch.
     */
    void output_BOM_Line_Info(IMANComponentBOMLine line, int level) {
    	line_C++;
    	String parent_wuliao = "";
    	String child_item = "";
    	String child_wuliao = "";
    	String child_type = "";
    	String parent_type = "";
        String simpleDate = "";
        String brand = "";
        String standard = "";
        String technical_conditions = "";
        String deliver_state = "";
        String key_feature = "";
        String remark = "";
        String mould = "";
        String coefficient = "";
        String color = "";
        String strength = "";
        String duration = "";
        // Defaults used for the root line and when reading fails: quantity 1, flag "0",
        // effectivity type "D".
        int quantity = 1;
        int loss = 0;
        String productno = "";
        String revision = "";
        String variable_qty = "0";
        String random_qty = "";
        String model_no = "";
        String date_begin = "D";
		String date_end = "D";
		String short_rev = "";
		String bom_type = "";
		String begin_lot = "";
		String aim_lot = "";		
		IMANComponentForm form = null;
		// Effectivity text of the first release status; left empty for the root and for lines
		// whose revision has no status or effectivity.
		String str = "";
        Locale locale = new Locale("en", "US");
		// Parses English month abbreviations and reformats them, so "05-Mar-2009" becomes
		// "2009/03/05".
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", locale); 
		SimpleDateFormat outsdf = new SimpleDateFormat("yyyy/MM/dd", locale); 
		Date date = null;

		try{

	    	IMANComponent component = null;
	    	short_rev = line.getItemRevision().getProperty("item_revision_id");
	    	child_item = line.getItem().getProperty("item_id");
       	   	// The root line skips the release-status lookup, so str stays empty and the root gets
       	   	// a single date row with blank dates.
       	   	if(!child_item.equals(top_itemid)) {
	            IMANProperty aim = line.getItemRevision().getIMANProperty("release_status_list");
	            IMANComponent[] date_r = aim.getReferenceValueArray();

	            // effectivity range text of the first release status
	            if (date_r.length > 0) {
	                IMANComponent relatedComponent = date_r[0];
	                IMANProperty aim_ref_lot = relatedComponent.getIMANProperty("effectivities"); 
	                IMANComponent[] effct_date_r = aim_ref_lot.getReferenceValueArray();
	                if (effct_date_r.length > 0) {
	                    	str = effct_date_r[0].getProperty("range_text");
	                }
	            }

		    }

    	 	// The object type chooses the form field for the material code: lbj_wldm for 零部件,
    	 	// cj_wldm for 成件 and 标准件.
    	 	String object_type = line.getItem().getProperty("object_type");
		    form = getFormFromBOMLine(line);
		    
		    if(object_type.equals("零部件"))
		    {
			    child_wuliao = (String)form.getFormIMANProperty("lbj_wldm").getStringValue();
			    // ProcessBom visits the root first, so Top_wuliao is set before any child row
			    // copies it into column 0.
			    if(child_item.equals(top_itemid))
			    {
				    Top_wuliao = child_wuliao;
			    }
			 
		    }
		    if(object_type.equals("成件") || object_type.equals("标准件"))
		    {
		    	child_wuliao = (String)form.getFormIMANProperty("cj_wldm").getStringValue();
			}
		    // The root has no parent, so its parent code is "ROOT", and productno, revision, flags
		    // and spare quantity keep their defaults.
		    if(child_item.equals(top_itemid)) {
		    parent_wuliao = "ROOT";
			} else {
				// Provisional effectivity type: "L" when the configuration string mentions "Unit
				// No.(", otherwise "D". A non-empty effectivity text overrides this later on.
				String zxxs = line.getProperty("bl_config_string");
				if(zxxs.indexOf("Unit No.(") == -1) {
					date_end = "D";
				} else{
					date_end = "L";
				}
		       	String isAlt   = line.getProperty("bl_has_alternates");
		       	String altQty = line.getProperty("bl_alternate");
		        IMANComponentBOMLine parent = (IMANComponentBOMLine)line.parent();
			    String productno_p = parent.getItem().getProperty("item_id");
		        IMANComponentForm form_p = getFormFromBOMLine(parent);
			    String revision_p = parent.getItemRevision().getProperty("item_revision_id");
			    String object_type_p = parent.getItem().getProperty("object_type");
				quantity = getQuantity(line);
 			     if(object_type_p.equals("零部件"))
			   	     parent_wuliao = (String)form_p.getFormIMANProperty("lbj_wldm").getStringValue();
			     if(object_type_p.equals("成件") || object_type_p.equals("标准件"))
			   	     parent_wuliao = (String)form_p.getFormIMANProperty("cj_wldm").getStringValue();
			     // The flag is worked out in order. A non-empty 数量不定 gives "3". Otherwise, if
			     // bl_alternate is set, "Preferred" gives "0" and any other value gives "2".
			     // Otherwise the flag is "0". For example, an empty 数量不定 with bl_alternate
			     // "Primary" gives "2".
			     variable_qty = line.getProperty("数量不定");
			     if(variable_qty.length() > 0) {
			     	variable_qty = "3";
			     }
       		     if(altQty.length() > 0 && variable_qty.length() < 1){
       		     	if(altQty.equals("Preferred")) {
       		     		variable_qty = "0";
       		     	} else {
       		     		variable_qty = "2";
       		     	}
			     } else if(variable_qty.length() < 1) {
			     	variable_qty = "0";
			     }
			     // A positive spare quantity is written as its number, and zero, a negative value
			     // or an empty value as " ". Non-numeric text throws NumberFormatException, which
			     // the catch below reports.
			     random_qty = line.getProperty("随机备件");
			     if(random_qty.length() > 0) {
			     	int qt = Integer.parseInt(random_qty);
			     	if(qt > 0){
			     		random_qty = Integer.toString(qt);
			     	} else {
			     		random_qty = " ";
			     	}
			     } else {
			     	random_qty = " ";
			     }
			     // Columns 6 and 7 of every sheet describe the parent: its item id and revision,
			     // not the line's own.
			     productno = productno_p;
			     revision = revision_p;
	    	}
	    } catch (Exception e) {
	    	e.printStackTrace();
	    	System.out.println("exception");
	    	MessageBox.post(e);
	    }

	    // Without effectivity text the line gets one date row with " " in both date columns, and
	    // no unit row.
	    if(str.length() < 1) {
	    	line_date++;
	    	row_date = sheet_date.createRow((short) line_date);
	    	row_date.setHeight((short) 600);
	    	cell_date = row_date.createCell((short) 0);
	    	cell_date.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
	    	cell_date.setCellValue(Top_wuliao);
	    	cell_date.setCellStyle(style_date);

	    	cell_date = row_date.createCell((short) 1);
	    	cell_date.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
	    	cell_date.setCellValue(parent_wuliao);
	    	cell_date.setCellStyle(style_date);

	    	cell_date = row_date.createCell((short) 2);
	    	cell_date.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
	    	cell_date.setCellValue(child_wuliao);
	    	cell_date.setCellStyle(style_date);

	    	cell_date = row_date.createCell((short) 3);
	    	cell_date.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
	    	cell_date.setCellValue(" ");
	    	cell_date.setCellStyle(style_date);

	    	cell_date = row_date.createCell((short) 4);
	    	cell_date.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
	    	cell_date.setCellValue(" ");
	    	cell_date.setCellStyle(style_date);

	    	cell_date = row_date.createCell((short) 5);
	    	cell_date.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
	    	cell_date.setCellValue(quantity);
	    	cell_date.setCellStyle(style_date);

	    	cell_date = row_date.createCell((short) 6);
	    	cell_date.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
	    	cell_date.setCellValue(productno);
	    	cell_date.setCellStyle(style_date);

	    	cell_date = row_date.createCell((short) 7);
	    	cell_date.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
	    	cell_date.setCellValue(revision);
	    	cell_date.setCellStyle(style_date);

	    	cell_date = row_date.createCell((short) 8);
	    	cell_date.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
	    	cell_date.setCellValue(child_item);
	    	cell_date.setCellStyle(style_date);

	    	cell_date = row_date.createCell((short) 9);
	    	cell_date.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
	    	cell_date.setCellValue(short_rev);
	    	cell_date.setCellStyle(style_date);
    	}
    	if(str.length() > 0){

			// A "to" after position 0 marks date effectivity. Text without it, such as "10-UP", is
			// treated as unit ranges in the else branch further down.
			int loc1 = str.indexOf("to"); 
			// Several date ranges are separated by ";", and each valid one becomes its own date
			// row.
			StringTokenizer stoke = new StringTokenizer(str, ";");
			while(loc1 > 0 && stoke.hasMoreTokens()) { 
				line_date++;
				String token = stoke.nextToken();
				// Only date text (with "to") gives date rows. Each range is split on the word "to":
				// the first part is the start date and the second is the end date. For example,
				// "01-Jan-2008 to 31-Dec-2010" splits into "01-Jan-2008 " and " 31-Dec-2010", and
				// trimming leaves the two dates.
				String[] token_date = token.split("to");
				// A range without a second part is skipped; the counter is stepped back so the
				// next row reuses this index.
				if(token_date.length < 2) {
					line_date--;
					continue;
				}
				String use_date =  token_date[0].trim();
				String cease_date =  token_date[1].trim();
				date = null;
				try {
					date = sdf.parse(use_date);  					
				} catch (ParseException e)  { 
					 System.out.println(e);
					 e.printStackTrace();
					}                 

				// An unparseable start date leaves date null and skips the range, again undoing
				// the row increment.
				if(date == null) {
					line_date--;
					continue;
				}
				String use_data_from = outsdf.format(date);
				String use_data_to = use_date;
				if(cease_date.equals("UP")) {
						// open-ended range: end date is 50 years after the start
						StringTokenizer pa = new StringTokenizer(use_data_from, "/");
						// The year is the first "/" part of the reformatted start date, so
						// "2008/01/01" becomes "2058/01/01"; month and day keep their zero
						// padding.
						String y = pa.nextToken().trim();
						int i = 0;
						i = Integer.parseInt(y);
						i= i+50;
						String m = pa.nextToken().trim();
						String d = pa.nextToken().trim();
						use_data_to = new StringBuffer().append(i).append("/")
						.append(m).append("/").append(d).toString();
				} else {
					date = null;
	                try { date = sdf.parse(cease_date); } catch (ParseException e) { 
					 System.out.println(e);
					 e.printStackTrace();
					}                 
					if(date == null) {
						line_date--;
						continue;
					}
					// A finite end date is reformatted like the start; an unparseable one skips
					// the whole range.
					use_data_to = outsdf.format(date);
				}
				row_date = sheet_date.createRow((short) line_date);
				row_date.setHeight((short) 600);
				cell_date = row_date.createCell((short) 0);
				cell_date.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
				cell_date.setCellValue(Top_wuliao);
				cell_date.setCellStyle(style_date);

				cell_date = row_date.createCell((short) 1);
				cell_date.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
				cell_date.setCellValue(parent_wuliao);
				cell_date.setCellStyle(style_date);

				cell_date = row_date.createCell((short) 2);
				cell_date.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
				cell_date.setCellValue(child_wuliao);
				cell_date.setCellStyle(style_date);

				cell_date = row_date.createCell((short) 3);
				cell_date.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
				cell_date.setCellValue(use_data_from);
				cell_date.setCellStyle(style_date);

				cell_date = row_date.createCell((short) 4);
				cell_date.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
				cell_date.setCellValue(use_data_to);
				cell_date.setCellStyle(style_date);

				cell_date = row_date.createCell((short) 5);
				cell_date.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
				cell_date.setCellValue(quantity);
				cell_date.setCellStyle(style_date);

				cell_date = row_date.createCell((short) 6);
				cell_date.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
				cell_date.setCellValue(productno);
				cell_date.setCellStyle(style_date);

				cell_date = row_date.createCell((short) 7);
				cell_date.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
				cell_date.setCellValue(revision);
				cell_date.setCellStyle(style_date);

				cell_date = row_date.createCell((short) 8);
				cell_date.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
				cell_date.setCellValue(child_item);
				cell_date.setCellStyle(style_date);

				cell_date = row_date.createCell((short) 9);
				cell_date.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
				cell_date.setCellValue(short_rev);
				cell_date.setCellStyle(style_date);
	       	}
	       	// The effectivity type in the BOM row follows the text: "D" for date ranges, "L" for
	       	// unit ranges.
	       	if(loc1 > 0) {
				date_end = "D";
	       	} else {
					date_end = "L";

				// Unit text is split on "," and each part on "-". "5-20" gives 5 to 20, and a
				// single "7" gives 7 to 7.
				StringTokenizer stoke_unit = new StringTokenizer(str, ",");
				while(stoke_unit.hasMoreTokens()) { 
					line_unit++;
					String token_u = stoke_unit.nextToken().trim();
					StringTokenizer token_unit = new StringTokenizer(token_u, "-") ;
					String use_lot_from =  "";
					String use_lot_to =  "";
					if(token_unit.hasMoreTokens()) { 
						use_lot_from =  token_unit.nextToken().trim();
				    	use_lot_to =  token_unit.hasMoreTokens() ? token_unit.nextToken().trim() : use_lot_from;
				   	} else {
				    	use_lot_from =  token_u.trim();
				    	use_lot_to = 	token_u.trim();
				   	}
					String use_from = use_lot_from;
					String use_to = use_lot_to;
						// An open end "UP" is replaced by the start plus 100, so "10-UP" gives 10
						// to 110. Integer.parseInt requires a numeric start here.
						if(use_lot_to.equals("UP")) {
				    	int no = Integer.parseInt(use_lot_from) + 100;
				    	use_to = Integer.toString(no);
					}
					row_unit = sheet_unit.createRow((short) line_unit);
					row_unit.setHeight((short) 600);
					cell_unit = row_unit.createCell((short) 0);
					cell_unit.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
					cell_unit.setCellValue(Top_wuliao);
					cell_unit.setCellStyle(style_unit);
	            
					cell_unit = row_unit.createCell((short) 1);
					cell_unit.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
					cell_unit.setCellValue(parent_wuliao);
					cell_unit.setCellStyle(style_unit);

					cell_unit = row_unit.createCell((short) 2);
					cell_unit.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
					cell_unit.setCellValue(child_wuliao);
					cell_unit.setCellStyle(style_unit);

					cell_unit = row_unit.createCell((short) 3);
					cell_unit.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
					cell_unit.setCellValue(use_from);
					cell_unit.setCellStyle(style_unit);

					cell_unit = row_unit.createCell((short) 4);
					cell_unit.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
					cell_unit.setCellValue(use_to);
					cell_unit.setCellStyle(style_unit);

					cell_unit = row_unit.createCell((short) 5);
					cell_unit.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
					cell_unit.setCellValue(quantity);
					cell_unit.setCellStyle(style_unit);

					cell_unit = row_unit.createCell((short) 6);
					cell_unit.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
					cell_unit.setCellValue(productno);
					cell_unit.setCellStyle(style_unit);

					cell_unit = row_unit.createCell((short) 7);
					cell_unit.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
					cell_unit.setCellValue(revision);
					cell_unit.setCellStyle(style_unit);

					cell_unit = row_unit.createCell((short) 8);
					cell_unit.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
					cell_unit.setCellValue(child_item);
					cell_unit.setCellStyle(style_unit);

					cell_unit = row_unit.createCell((short) 9);
					cell_unit.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
					cell_unit.setCellValue(short_rev);
					cell_unit.setCellStyle(style_unit);
				}
	       	}
		}
	    	 // The BOM row is written last, at line_C, which was incremented once at the start of
	    	 // this call whatever the effectivity branch did.
	    	 row_BOM = sheet_BOM.createRow((short) line_C);
	    	 row_BOM.setHeight((short) 600);     

	    	 cell_BOM = row_BOM.createCell((short) 0);
	    	 cell_BOM.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
	    	 cell_BOM.setCellValue(parent_wuliao);
	    	 cell_BOM.setCellStyle(style_BOM);
				     
	    	 cell_BOM = row_BOM.createCell((short) 1);
	    	 cell_BOM.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
	    	 cell_BOM.setCellValue(child_wuliao);
	    	 cell_BOM.setCellStyle(style_BOM);

	    	 cell_BOM = row_BOM.createCell((short) 2);
	    	 cell_BOM.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
	    	 cell_BOM.setCellValue(quantity);
	    	 cell_BOM.setCellStyle(style_BOM);

	    	 cell_BOM = row_BOM.createCell((short) 3);
	    	 cell_BOM.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
	    	 cell_BOM.setCellValue(date_end);
	    	 cell_BOM.setCellStyle(style_BOM);

	    	 cell_BOM = row_BOM.createCell((short) 4);
	    	 cell_BOM.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
	    	 cell_BOM.setCellValue(random_qty);
	    	 cell_BOM.setCellStyle(style_BOM);

	    	 cell_BOM = row_BOM.createCell((short) 5);
	    	 cell_BOM.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
	    	 cell_BOM.setCellValue(variable_qty);
	    	 cell_BOM.setCellStyle(style_BOM);

	    	 cell_BOM = row_BOM.createCell((short) 6);
	    	 cell_BOM.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
	    	 cell_BOM.setCellValue(productno);
	    	 cell_BOM.setCellStyle(style_BOM);

	    	 cell_BOM = row_BOM.createCell((short) 7);
	    	 cell_BOM.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
	    	 cell_BOM.setCellValue(revision);
	    	 cell_BOM.setCellStyle(style_BOM);

	    	 cell_BOM = row_BOM.createCell((short) 8);
	    	 cell_BOM.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
	    	 cell_BOM.setCellValue(child_item);
	    	 cell_BOM.setCellStyle(style_BOM);

	    	 cell_BOM = row_BOM.createCell((short) 9);
	    	 cell_BOM.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
	    	 cell_BOM.setCellValue(short_rev);
	    	 cell_BOM.setCellStyle(style_BOM);
	    }

     /**
      * Returns the BOM line's bl_quantity as an int, or 1 when the property is empty or an
      * IMANException occurs. A value such as "2" gives 2. Text that Integer cannot parse, such as
      * "1.5", throws NumberFormatException to the caller, and output_BOM_Line_Info then keeps its
      * default quantity of 1.
      */
     int getQuantity(IMANComponentBOMLine bomLine)
     {
    	 int a = 1;
    	 Object ob1 = null;
         IMANComponentBOMLine comp = bomLine;
         try {
         	String qq = bomLine.getProperty("bl_quantity");
         	if (qq.equals("")) { 
         	    	a = 1;
         	}
         	else {
         		a =(new Integer(qq)).intValue();
         	}
         } catch (IMANException e) {
             e.dump();
          }

         return a;
     }
     
    /**
     * Writes the item workbook from lineVec, one row per distinct item, to the given file, and
     * pastes it as the "ERP Interface Item" dataset. It must run after processBomLine has filled
     * lineVec. If writing the file fails, it returns without creating the dataset.
     */
    void fillOutVector(String file)
    {
      	 HSSFWorkbook wb= new HSSFWorkbook();
       	 HSSFSheet sheet= wb.createSheet();
    	  
    	  wb.setSheetName(0,"Item",HSSFWorkbook.ENCODING_UTF_16);
    	  
    	 HSSFCellStyle style = wb.createCellStyle();
    	 style.setBorderBottom(HSSFCellStyle.BORDER_THIN);
    	 style.setBottomBorderColor(HSSFColor.BLACK.index);
    	 style.setBorderLeft(HSSFCellStyle.BORDER_THIN);
    	 style.setLeftBorderColor(HSSFColor.BLACK.index);
    	 style.setBorderRight(HSSFCellStyle.BORDER_THIN);
    	 style.setRightBorderColor(HSSFColor.BLACK.index);
    	 style.setBorderTop(HSSFCellStyle.BORDER_THIN);
    	 style.setTopBorderColor(HSSFColor.BLACK.index);
    	 HSSFFont font= wb.createFont();
    	 font.setFontHeightInPoints((short)12);
    	 font.setFontName("宋体");
    	 style.setFont(font);
    	 style.setWrapText(true);   
 		 style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		 style.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);

    	 HSSFRow row = sheet.createRow((short) 0);
    	 row.setHeight((short) 600);     

    	 HSSFCell cell = row.createCell((short) 0);
    	 cell.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
    	 cell.setCellValue("物料编码");
    	 cell.setCellStyle(style);

    	 cell = row.createCell((short) 1);
    	 cell.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
    	 cell.setCellValue("图号");
    	 cell.setCellStyle(style);

    	 cell = row.createCell((short) 2);
    	 cell.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
    	 cell.setCellValue("物料类型");
    	 cell.setCellStyle(style);

    	 cell = row.createCell((short) 3);
    	 cell.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
    	 cell.setCellValue("零件名称");
    	 cell.setCellStyle(style);

    	 cell = row.createCell((short) 4);
    	 cell.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
    	 cell.setCellValue("规格");
    	 cell.setCellStyle(style);

    	 cell = row.createCell((short) 5);
    	 cell.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
    	 cell.setCellValue("牌号");
    	 cell.setCellStyle(style);

    	 cell = row.createCell((short) 6);
    	 cell.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
    	 cell.setCellValue("标准");
    	 cell.setCellStyle(style);

    	 cell = row.createCell((short) 7);
    	 cell.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
    	 cell.setCellValue("技术条件");
    	 cell.setCellStyle(style);

    	 cell = row.createCell((short) 8);
    	 cell.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
    	 cell.setCellValue("交货状态");
    	 cell.setCellStyle(style);

    	 cell = row.createCell((short) 9);
    	 cell.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
    	 cell.setCellValue("关键特性");
    	 cell.setCellStyle(style);

    	 cell = row.createCell((short) 10);
    	 cell.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
    	 cell.setCellValue("版次");
    	 cell.setCellStyle(style);

    	 cell = row.createCell((short) 11);
    	 cell.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
    	 cell.setCellValue("计量单位");
    	 cell.setCellStyle(style);

    	 cell = row.createCell((short) 12);
    	 cell.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
    	 cell.setCellValue("阶段标记");
    	 cell.setCellStyle(style);

    	 cell = row.createCell((short) 13);
    	 cell.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
    	 cell.setCellValue("型号");
    	 cell.setCellStyle(style);
    	 
    	 // Narrower 1500 columns (about 6 characters) hold the short fields: key feature,
    	 // revision, unit and stage mark.
    	 sheet.setColumnWidth((short)0,(short)3000);
         sheet.setColumnWidth((short)1,(short)3000);
         sheet.setColumnWidth((short)2,(short)3000);
         sheet.setColumnWidth((short)3,(short)3000);
         sheet.setColumnWidth((short)4,(short)3000);
         sheet.setColumnWidth((short)5,(short)3000);
         sheet.setColumnWidth((short)6,(short)3000);
         sheet.setColumnWidth((short)7,(short)3000);
         sheet.setColumnWidth((short)8,(short)3000);
         sheet.setColumnWidth((short)9,(short)1500);
         sheet.setColumnWidth((short)10,(short)1500);
         sheet.setColumnWidth((short)11,(short)1500);
         sheet.setColumnWidth((short)12,(short)1500);
         sheet.setColumnWidth((short)13,(short)3000);

         
    	       	 
 		TreeMap tree_map = new TreeMap();
 		for (int i = 0; i < lineVec.size(); i++) {
 			String use_data = "";
 			String mould = "";
 			String coefficient = "";
 			String color = "";
 			String brand = "";
 			String standard = "";
 			String technical_conditions = "";
 			String deliver_state = "";
 			String key_feature = "";
 			String revision = "";
 			String duration = "";
 			String remark = "";
 			try{
 				IMANComponentBOMLine bomline = (IMANComponentBOMLine)lineVec.elementAt(i);
 		    	IMANComponentForm form = getFormFromBOMLine(bomline);
				String productno = bomline.getItem().getProperty("item_id");
				String uom = bomline.getItem().getProperty("uom_tag");
				String object_type = bomline.getItem().getProperty("object_type");
				String is_top_b_line= bomline.getProperty("bl_has_children");
     		    String wl_type = "";
    		    String material_code = "";
                String model_no = "";
    			String standard_b = "";
			    // Material type: 成件 is "B". Any other line with children is "A". A childless 零部件
			    // is "R" when its lbj_ljfl is "辅助材料" and "M" otherwise, and any other childless
			    // line is "M". The top item is then forced to "P". For example, a childless 标准件 is
			    // "M".
			    if(object_type.equals("成件")){
			    	wl_type = "B";
			    } else {

        			if(is_top_b_line.equals("Y")){
        				wl_type = "A";
        			} else {
    					if(object_type.equals("零部件")){
						    Object pr_value = form.getFormIMANProperty("lbj_ljfl").getStringValue();
						    String form_type_E = (String)pr_value;
	          			if(form_type_E.equals("辅助材料")) {
	        					wl_type = "R";
	           				} else {
	           					wl_type = "M";
	           				}
        				} else {
			           			wl_type = "M";
		        		}
           			}

			    }
			    // Non-零部件 items take only the material code and model from cj_ fields; 零部件 fill
			    // the material columns from lbj_ fields, with lbj_xh reused as the model number.
			    if(!object_type.equals("零部件")) {
				    material_code = (String)form.getFormIMANProperty("cj_wldm").getStringValue();
				    model_no = (String)form.getFormIMANProperty("cj_xh").getStringValue();
			    } else {
			    	coefficient = form.getFormIMANProperty("lbj_cl").getStringValue();
				    brand = form.getFormIMANProperty("lbj_clph").getStringValue();
				    standard_b = form.getFormIMANProperty("lbj_clbz").getStringValue();
				    technical_conditions = form.getFormIMANProperty("lbj_pzjstj").getStringValue();
				    deliver_state = form.getFormIMANProperty("lbj_clzt").getStringValue();
				    revision = form.getFormIMANProperty("lbj_xh").getStringValue();
				    model_no = revision;
				    material_code = form.getFormIMANProperty("lbj_wldm").getStringValue();
				    key_feature = form.getFormIMANProperty("lbj_txbs").getStringValue();
			    }
			    if(productno.equals(top_itemid)) {
				    wl_type = "P";
			    }
			    String revision_m = bomline.getItemRevision().getProperty("item_revision_id");
			    String object_name = bomline.getItemRevision().getProperty("object_name");
			    String parent_item = "";
			    // The top line has no parent, so parent() may return null here and the parent id
			    // stays empty.
			    IMANComponentBOMLine bomLine = (IMANComponentBOMLine)bomline.parent();
			    if(bomLine != null) {
				    parent_item = bomLine.getItem().getProperty("item_id");
			    }
			    String ss = "";
			    if(bomLine != null) {
			    	ss = new StringBuffer().append("this item:").append(productno).append(":item rev:").append(revision_m)
					.append(":parent:").append(parent_item).toString();
			    } else { 
			    	ss = new StringBuffer().append("this item:").append(productno).append(":item rev:").append(revision_m).toString();
			    }
			    String itemkey = new StringBuffer().append(material_code).append("|").append(productno).append("|").append(wl_type)
				.append("|").append(object_name).append("|").append(coefficient).append("|").append(brand).append("|").append(standard_b)
			    .append("|").append(technical_conditions).append("|").append(deliver_state).append("|").append(key_feature)
			    .append("|").append(revision_m).append("|").append(revision_m.substring(0,1)).toString();
    	
		    	// The row index comes from the lineVec position, so lineVec index 0, the top line,
		    	// lands in row 1. An item that fails to read leaves its own row incomplete or
		    	// empty without shifting later rows.
		    	row = sheet.createRow((short) (i+1));
		    	row.setHeight((short) 600);
		    	cell = row.createCell((short) 0);
		    	cell.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
		    	cell.setCellValue(material_code);
		    	cell.setCellStyle(style);


		    	cell = row.createCell((short) 1);
		    	cell.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
		    	cell.setCellValue(productno);
		    	cell.setCellStyle(style);


		    	cell = row.createCell((short) 2);
		    	cell.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
		    	cell.setCellValue(wl_type);
		    	cell.setCellStyle(style);


		    	cell = row.createCell((short) 3);
		    	cell.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
		    	cell.setCellValue(object_name);
		    	cell.setCellStyle(style);


		    	cell = row.createCell((short) 4);
		    	cell.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
		    	cell.setCellValue(coefficient);
		    	cell.setCellStyle(style);


		    	cell = row.createCell((short) 5);
		    	cell.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
		    	cell.setCellValue(brand);
		    	cell.setCellStyle(style);


		    	cell = row.createCell((short) 6);
		    	cell.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
		    	cell.setCellValue(standard_b);
		    	cell.setCellStyle(style);


		    	cell = row.createCell((short) 7);
		    	cell.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
		    	cell.setCellValue(technical_conditions);
		    	cell.setCellStyle(style);


		    	cell = row.createCell((short) 8);
		    	cell.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
		    	cell.setCellValue(deliver_state);
		    	cell.setCellStyle(style);


		    	cell = row.createCell((short) 9);
		    	cell.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
		    	cell.setCellValue(key_feature);
		    	cell.setCellStyle(style);


		    	cell = row.createCell((short) 10);
		    	cell.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
		    	cell.setCellValue(revision_m);
		    	cell.setCellStyle(style);


		    	cell = row.createCell((short) 11);
		    	cell.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
		    	cell.setCellValue(uom);
		    	cell.setCellStyle(style);


		    	cell = row.createCell((short) 12);
		    	cell.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
		    	// The stage mark is the first character of the revision id; revision "B2" gives
		    	// "B".
		    	cell.setCellValue(revision_m.substring(0,1));
		    	cell.setCellStyle(style);


		    	cell = row.createCell((short) 13);
		    	cell.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
		    	cell.setCellValue(model_no);
		    	cell.setCellStyle(style);

}
 			catch (IMANException ex)
 			{
 				ex.dump();
 			}

  	 	}
 		try {
				// The item file is written before the dataset is created, because setFiles
				// attaches the file from this path.
				FileOutputStream out =  new FileOutputStream(file); 
				try {
					wb.write(out);
				} finally {
					out.close();
				}
		} 
		catch(Exception  e) { 
			e.printStackTrace();
			System.out.println("exception");
			MessageBox.post(e);
			return;
		}
        String[] files_type = { "excel" };
        String[] filepath = { file };
        try {
					newDataset = (IMANComponentDataset) ((IMANComponentDatasetType) session.getTypeComponent("MSExcel"))
							.create(dataset_name, "ERP Interface Item", "MSExcel");
					newDataset.setFiles(filepath, files_type);
			        InterfaceAIFComponent ainterfacecomponent[] = new InterfaceAIFComponent[1];
			        ainterfacecomponent[0] = session.getUser().getNewStuffFolder();
			        // Same target rule as in run: the top revision if modifiable, otherwise the
			        // user's Newstuff folder.
			        if(top_rev.okToModify()) {
			            ainterfacecomponent[0] = top_rev; 
			        } else {
			            ainterfacecomponent[0] = session.getUser().getNewStuffFolder();
			        }
					IMANComponent aiMANComponent[] = new IMANComponent[1];
					aiMANComponent[0] = newDataset;
			        (new PasteCommand(aiMANComponent, ainterfacecomponent, (Frame)null)).executeModal();      	   	 	
				
	    } catch (Exception e) {
			e.printStackTrace();
			System.out.println("exception");
			MessageBox.post(e);
	      } 
    }
}
