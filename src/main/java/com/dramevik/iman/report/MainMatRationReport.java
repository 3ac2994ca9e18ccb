/*
 * Builds a main-material quota report for the product structure loaded in the PSE BOM panel and
 * attaches the resulting Excel workbook to a document revision. run checks the root line, asks for
 * the document item, reads spare counts, then walks the BOM through processBOMLine, which keeps
 * running quantities in counter and, for each part with a linked process revision, builds a record
 * in getColValue from the material operation that collectMatRationForm finds. Records go into four
 * category TreeMaps; orderOuputData flattens them into dataList with section rows, and
 * fillSingleCount turns them into String rows with quantities and totals. editDataFile writes a
 * VBScript that fills an Excel template, startPrint runs it with Wscript, and run stores the
 * output file in a dataset. Every collection is reset or cleared at the start of run, and these
 * steps only work in that order.
 */
package com.dramevik.iman.report;

import com.velnerix.aif.AIFDesktop;
import com.velnerix.aif.common.actions.AbstractAIFAction;
import com.velnerix.aif.kernel.AIFComponentContext;
import com.velnerix.iman.kernel.IMANComponent;
import com.velnerix.iman.kernel.IMANComponentBOMLine;
import com.velnerix.iman.kernel.IMANComponentBOMWindow;
import com.velnerix.iman.kernel.IMANComponentBOMWindowType;
import com.velnerix.iman.kernel.IMANComponentDataset;
import com.velnerix.iman.kernel.IMANComponentDatasetType;
import com.velnerix.iman.kernel.IMANComponentForm;
import com.velnerix.iman.kernel.IMANComponentItem;
import com.velnerix.iman.kernel.IMANComponentItemRevision;
import com.velnerix.iman.kernel.IMANComponentItemRevisionType;
import com.velnerix.iman.kernel.IMANComponentItemType;
import com.velnerix.iman.kernel.IMANComponentListOfValues;
import com.velnerix.iman.kernel.IMANComponentListOfValuesType;
import com.velnerix.iman.kernel.IMANComponentMEOPRevision;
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

/**
 * 
 * 主要材料定额报表
 */
public class MainMatRationReport extends AbstractAIFAction
{

	/**
	 * Application whose BOM panel supplies the root line in run; also the source of the session.
	 */
	PSEApplication pseApp;
	Registry registry;
	
	/**
	 * Header values keyed by the cell names listed in the Registry Cells-Setting keys; filled in
	 * run and looked up by name in addPageSetting.
	 */
	Map titleInfo;
	
	/**
	 * Category buckets filled by doRecord; being TreeMaps, each is read back in key order by
	 * orderOuputData.
	 */
	TreeMap zyList;
	/**
	 * Created in run with JYPartComparator and keyed by the record map itself, so its order comes
	 * from that comparator, not from the item id.
	 */
	TreeMap jyList;
	TreeMap cjList;
	TreeMap bzList;
	
	/**
	 * Holds record maps after orderOuputData and bare String[] rows after fillSingleCount;
	 * editDataFile casts each entry to String[], so fillSingleCount must run before it.
	 */
	List dataList;
	
	/**
	 * Item id to Double total quantity, summed over every place the item occurs in the BOM.
	 */
	protected Hashtable counter;
	
	/**
	 * Spare item id to its count as a String, filled by readSingleBackupCount before traversal and
	 * read by getColValue.
	 */
	protected Hashtable singBackupCounter;
	
	IMANSession session;
	IMANComponentBOMLine root;
	/**
	 * Form types from the value list read by loadValidFormList; acceptForm reads it, so that
	 * method must run first.
	 */
	private String[] validFormType;
	
	/**
	 * Prefix of the script name; editCmdFile and startPrint both build the same temp path from it,
	 * so the two must stay in step.
	 */
	private static final String reportType = "MainMatRationReport";
	
	/**
	 * Ids already turned into records during one run; keeps getColValue to one call per item even
	 * when the item occurs several times in the BOM. Cleared when run ends.
	 */
	private TreeMap treeMap = new TreeMap();

	Registry customReg = Registry
			.getRegistry("com.dramevik.iman.report.report_configuration");
	
	/**
	 * Cached lookups, filled on first use by the inline ternaries that call loadClass and reused
	 * on later calls.
	 */
	static Class mepProcessRevisionClass;
	static Class formClass;
	
	/**
	 * Keeps the application and casts its session to IMANSession for the type lookups used
	 * throughout.
	 */
	public MainMatRationReport(PSEApplication app, String name)
	{
		super(app, name);
		pseApp = app;
		session = (IMANSession) app.getSession();
	}
	
	/**
	 * Files a record under its category. 专用件, 标准件 and 成件 are keyed by item id, so a later record
	 * with the same id replaces the earlier one; any other category string is dropped without a
	 * record.
	 */
	private void doRecord(String type,String id,Map record)
	{
		if(type.equals("专用件"))
		{
				zyList.put(id, record);
		}
		else if(type.equals("借用件"))
		{
			jyList.put(record, record);
		}
		else if(type.equals("标准件"))
		{
				bzList.put(id, record);
		}
		else if(type.equals("成件"))
		{
				cjList.put(id, record);
		}
	}
	
	/**
	 * Builds one report record for a revision from the material operation found earlier and hands
	 * it to doRecord. Returns without a record when no process revision references the part or
	 * when map has no MatOP entry. A 零部件 item is split by model: if its lbj_xh, trimmed, equals
	 * the root product's lbj_xh, trimmed, it counts as 专用件, otherwise 借用件; e.g. "A1 " against "A1"
	 * gives 专用件.
	 */
	private void getColValue(IMANComponentItemRevision rev,Map map)throws Exception
	{
		
		String type = rev.getItem().getType();
		String partXh = "";
		IMANComponentForm revMasterForm = (IMANComponentForm)rev.getChildren(
        "IMAN_master_form_rev")[0].getComponent();
		
		if(type.equals("零部件"))
		{
			partXh = CustomizeUtilities.getFormPropertyStringValue(revMasterForm, "lbj_xh");
			// productXH reads the root's master form again on each call.
			String productXh = productXH();
			if(partXh.trim().equals(productXh.trim()))
			{
				// 专用件
				type = "专用件";
			}
			else
			{
				type = "借用件";
			}
		}
		
		// Looks up the newest process revision that references this part; mepProcessRevisionClass
		// is loaded once and then reused.
		IMANComponentMEProcessRevision mepRev = (IMANComponentMEProcessRevision)
                CustomizeUtilities.getWhereReferencedNewestComponent(
                rev,mepProcessRevisionClass == null?
                (mepProcessRevisionClass = loadClass("com.velnerix.iman.kernel.IMANComponentMEProcessRevision"))
                :mepProcessRevisionClass,"总工艺 Revision");
		
		if(mepRev == null)
		{
			System.out.println(rev.getProperty("item_id")+"关联的总工艺不存在");
			return;
		}
		
		System.out.println("-------place 3--------");
		IMANComponentForm mepRevForm = (IMANComponentForm)mepRev.getChildren(
        "IMAN_master_form_rev")[0].getComponent();
		
		String no = "";
		String itemId = "";
		String itemName = "";
		String dantai = "";
		String danTaiBackup = "";
		String shapeMaxSize = "";
		String matName = "";
		String matMark = "";
		String matTechCondition = "";
		String supplyStatus = "";
		String partMatSize = "";
		String XHdanJian = "";
		String XHdanTai ="";
		String XHdanTaiBackup = "";
		String XHtotal = "";
		String partWeight = "";
		String useRate = "";
		String workUnit = "";
		String unit = "";
		String beizhu="";
		String weight="";
		String weightUnit="";
		
		try
		{
			itemId = rev.getItem().getProperty("item_id");
			itemName = rev.getProperty("object_name");
			danTaiBackup = "";
			dantai = "1";
			danTaiBackup = "";
			
			// A spare count from the root's spare form goes into record column 4; items not on
			// that form get an empty string.
			if(singBackupCounter.containsKey(itemId))
			{
				danTaiBackup = (String)singBackupCounter.get(itemId);
			}
			else
			{
				danTaiBackup = "";
			}
			
			// MatOP is only present when collectMatRationForm found a material operation; without
			// it no record is built for this part.
			Object obj = map.get("MatOP");
			if(obj != null)
			{
				// 从材料工序取得相关信息
		        Map opmap = (Map)obj;
		        // OP is the material operation revision and MEP the sub-process revision above it,
		        // both stored by findMatMEOP.
		        IMANComponentMEOPRevision meopRev = (IMANComponentMEOPRevision)opmap.get("OP");
		        IMANComponentItemRevision mepItemRev = (IMANComponentItemRevision)opmap.get("MEP");
		        
		        IMANComponentForm meopMasterForm = (IMANComponentForm)meopRev.getChildren(
                "IMAN_master_form_rev")[0].getComponent();
		        if(meopMasterForm != null)
		        {
		        	// 材料牌号,材料标记,材料技术条件,供料状态
		            matName = meopMasterForm.getFormIMANProperty("MatName").getStringValue();
		            matMark = meopMasterForm.getFormIMANProperty("MatMark").getStringValue();
		            matTechCondition = meopMasterForm.getFormIMANProperty("MatTech").getStringValue();
		            supplyStatus = meopMasterForm.getFormIMANProperty("MatStatus").getStringValue();
                    
                    shapeMaxSize = meopMasterForm.getFormIMANProperty("MatSpec").getStringValue();
		            
		            String banOrBang = meopMasterForm.getFormIMANProperty("BanOrBang").getStringValue();
		            // The form keeps two sets of fields: 板料 reads the B_ fields, any other value
		            // reads the S_ fields. Float.toString turns, for example, 0.85f into "0.85".
		            if(banOrBang.equals("板料"))
		            {
		                // 零件定额尺寸
		                partMatSize = meopMasterForm.getFormIMANProperty("B_partRationSize").getStringValue();
		                // 材料利用率
		                useRate =  Float.toString(meopMasterForm.getFormIMANProperty("B_MatUseRate").getFloatValue());
		                // 单件定额
		                XHdanJian = Float.toString(meopMasterForm.getFormIMANProperty("B_SM_Ration").getFloatValue());
		                // 零件重量
		                partWeight = Float.toString(meopMasterForm.getFormIMANProperty("B_SingleWeight").getFloatValue());
		                // 单位
		                unit = meopMasterForm.getFormIMANProperty("B_unit").getStringValue();
		                // 备注
		                beizhu = meopMasterForm.getFormIMANProperty("B_Remark").getStringValue();
		            }
		            else
		            {
		                partMatSize = meopMasterForm.getFormIMANProperty("PartRationSize").getStringValue();
		                useRate =  Float.toString(meopMasterForm.getFormIMANProperty("S_MatUseRate").getFloatValue());
		                // 单件定额
		                XHdanJian = Float.toString(meopMasterForm.getFormIMANProperty("S_SM_Ration").getFloatValue());
		                // 零件重量
		                partWeight = Float.toString(meopMasterForm.getFormIMANProperty("S_SingleWeight").getFloatValue());
		                // 单位
		                unit = meopMasterForm.getFormIMANProperty("S_unit").getStringValue();
		                // 备注
		                beizhu = meopMasterForm.getFormIMANProperty("S_Remark").getStringValue();
		            }
		        }

		        if(danTaiBackup.trim().length() > 0) {}

		        // 从工艺表单取得主制单位，截去括号后的部分
		        IMANComponentForm mepMasterForm = (IMANComponentForm)mepItemRev.getChildren(
                "IMAN_master_form_rev")[0].getComponent();
		        workUnit = CustomizeUtilities.getValidFormPropertyStringValue(mepMasterForm, "MainUnit");
		        // The null check has to come before cutWritten, which is passed this string
		        // directly.
		        if(workUnit == null)
		            workUnit = "";
		        workUnit = CustomizeUtilities.cutWritten(workUnit, "(");
		        
		        
		        // 组装记录
		        String[] record = new String[19];
		        record[0] = no;
		        record[1] = itemId;
		        record[2] = itemName;
		        record[3] = dantai;
		        record[4] = danTaiBackup;
		        record[5] = shapeMaxSize;
		        record[6] = matName;
		        record[7] = matMark;
		        record[8] = matTechCondition;
		        record[9] = supplyStatus;
		        record[10] = partMatSize;
		        record[11] = unit;
		        record[12] = XHdanJian;
		        record[13] = XHdanTaiBackup;
		        record[14] = XHtotal;
		        record[15] = partWeight;
		        record[16] = useRate;    
		        record[17] = workUnit;
		        record[18] = beizhu;
		        
		        // ID lets fillSingleCount find the quantity in counter, and XingHao groups
		        // borrowed parts under a section row in orderOuputData.
		        Map recordMap = new Hashtable();
		        recordMap.put("ID", itemId);
		        recordMap.put("XingHao",partXh);
		        recordMap.put("Record", record);
		        doRecord(type, itemId, recordMap);
			}
		}
		catch(IMANException e)
		{
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Walks one BOM line and its subtree depth-first. pqty is the parent's running quantity; it is
	 * combined with this line's Quantity (blank or missing counts as "1") through
	 * NumericCalculator.mulD, and the result sum is both added to counter and passed down as the
	 * children's pqty.
	 */
	private void processBOMLine(Map lineInfo,double pqty) throws IMANException,Exception
	{
		
		IMANComponentBOMLine line = (IMANComponentBOMLine)
		                          lineInfo.get("BOMLine");
		
		
		IMANComponentItemRevision rev = line.getItemRevision();
		
		
		String qty = (String)lineInfo.get("Quantity");
		if(qty == null || qty.trim().length() < 1)
			qty = "1";
		double sum = NumericCalculator.mulD(pqty,Double.parseDouble(qty));
		String id = line.getItem().getProperty("item_id");
		// An item met again under another parent has the new sum combined with its stored total
		// through addD, so counter ends up with one figure per id covering all occurrences.
		if(counter.containsKey(id))
		{
			double previousSum = ((Double)counter.get(id)).doubleValue();
			double sumll = NumericCalculator.addD(sum,previousSum);
			
			counter.put(id,new Double(sumll));
		}
		else
		{
			counter.put(id,new Double(sum));
		}
        
		// Only these three item types get a record; other lines are still counted and still
		// recursed into.
		if(rev.getItem().getType().equals("零部件")
			|| rev.getItem().getType().equals("成件")
			|| rev.getItem().getType().equals("标准件")
			)
		{
			// 收集材料定额卡片
		    Map map = collectMatRationForm(rev);
		    String ItemID = rev.getItem().getProperty("item_id");
			// The check on the id makes the first visit build the record; later occurrences only
			// add to counter.
			if (!treeMap.containsKey(ItemID))
            {
                treeMap.put(ItemID, ItemID);
                getColValue(rev, map);
            }
		}
		
		// 总工艺关联的工艺组件
        IMANComponentItemRevision meRev = null;
        String[] meChildIds = null;

        // A process revision may name a process component through MEComponentID and
        // MEComponentRevID; that component also gets a record, and its child list decides the
        // processing order below.
        IMANComponent mepComp = CustomizeUtilities.getWhereReferencedNewestComponent(
                line.getItemRevision(),
                mepProcessRevisionClass == null? (mepProcessRevisionClass = loadClass("com.velnerix.iman.kernel.IMANComponentMEProcessRevision"))
                        : mepProcessRevisionClass, "总工艺 Revision");
        
		if (mepComp != null)
        {
            IMANComponentForm masterForm = (IMANComponentForm) mepComp.getChildren("IMAN_master_form_rev")[0].getComponent();

            String meId = masterForm.getFormIMANProperty("MEComponentID").getStringValue();
            String meRevId = masterForm.getFormIMANProperty("MEComponentRevID").getStringValue();

            // Both ids must be present and non-blank, otherwise the component step is skipped.
            if (meId != null && meId.trim().length() > 0
                    && meRevId != null && meRevId.trim().length() > 0)
            {
                // MEP的工艺组件
                IMANComponentItemRevisionType itemRevType = (IMANComponentItemRevisionType) session.getTypeComponent("ItemRevision");

                // An id pair that names no revision throws, which stops the whole report in run's
                // catch.
                meRev = itemRevType.findRevision(meId, meRevId);
                if (meRev == null)
                {
                    throw new Exception("工艺组件[" + meId + "/" + meRevId + "] 不存在");
                }
                
                IMANComponentForm memeMasterForm = (IMANComponentForm)meRev.getChildren("IMAN_master_form_rev")[0].getComponent();
                // 取得工艺组件下子件
                if(meRev.getItem().getType().equals("工艺组件"))
                {
                    // The child id list is read only when the component is of type 工艺组件; otherwise
                    // meChildIds stays null and every child counts as other.
                    meChildIds = memeMasterForm.getFormIMANProperty("MEChildren").getStringValueArray();
                }
                
                // 收集材料定额卡片
	            Map map = collectMatRationForm(meRev);
	            // Component records share treeMap with part records, keyed by the component id.
	            if (!treeMap.containsKey(meId))
	            {
	                treeMap.put(meId, meId);
	                getColValue(meRev, map);
	            }
            }
        }
		
		// 根据是否在工艺子件内重新排序子件
		Vector children = CustomizeUtilities.getChildLines(line);
		
		/* 子件分为两类：
		 * 属于工艺组件的子件与其它子件，
		 * 递归时先处理属于工艺组件的子件
		 */
		Vector otherChildren = new Vector();
		Vector meChildren = new Vector();
		
		// Splits children by whether their item id appears in the component's MEChildren list; the
		// match is exact string equality and stops at the first hit.
		for (int i = 0; i < children.size(); i++)
		{
		    Map childLineInfo = (Map)children.get(i);
		    
		    IMANComponentBOMLine childLine = (IMANComponentBOMLine) childLineInfo.get("BOMLine");
		    
		    String childId = childLine.getItem().getProperty("item_id");
		    
		    boolean isInMe = false;
		    if(meChildIds != null && meChildIds.length>0)
		    {
		        for(int k = 0; k<meChildIds.length; k++)
		        {
		            if(childId.equals(meChildIds[k]))
		            {
		                isInMe = true;
		                break;
		            }
		        }
		    }
		    
		    if(isInMe && meRev != null
		            && meRev.getItem().getType().equals("工艺组件"))
		    {
		        meChildren.add(childLineInfo);
		    }
		    else
		    {
		        otherChildren.add(childLineInfo);
		    }
		}
		
		// 先处理工艺组件内的子件:递归处理下层件
		for (int k = 0; k < meChildren.size(); k++)
		{
		    // Both groups are recursed with this line's sum, so a child's quantity includes every
		    // ancestor's.
		    processBOMLine((Map) meChildren.get(k), sum);
        }
		
		// 再处理其它子件
		for (int k = 0; k < otherChildren.size(); k++)
		{
		    processBOMLine((Map) otherChildren.get(k), sum);
        }
	}

	/**
	 * Opens a new BOM window each call; the caller owns it and must close it, as
	 * collectMatRationForm does.
	 */
	public IMANComponentBOMWindow createBOMWindow() throws IMANException
	{
		// 创建一个BOMWindow实例
		IMANComponentBOMWindowType bomWinType =
			(IMANComponentBOMWindowType) session
				.getTypeComponent("BOMWindow");
		IMANComponentBOMWindow bomWin = bomWinType.create(null);
		return bomWin;
	}

	/**
	 * Scans the direct children of one sub-process line for the first operation of type 材料定额工序 or
	 * 材料工序 and stores it, with the sub-process revision, under MatOP. Only the first match per
	 * call is kept, but a later call with the same map replaces MatOP.
	 */
	private void findMatMEOP(IMANComponentBOMLine line,Map map) throws IMANException
	{
		
		IMANComponentItemRevision rev = line.getItemRevision();
		
		System.out.println("子工艺版本："+rev);
		AIFComponentContext[] context = line.getChildren();
		System.out.println("子工艺下工序数量："+context.length);
		if(context != null && context.length > 0)
		{
			for(int i=0;i<context.length;i++)
			{
				IMANComponentBOMLine child = (IMANComponentBOMLine)context[i].getComponent();
				if(child.getItem().getType().equals("材料定额工序")
					|| child.getItem().getType().equals("材料工序"))
				{
					System.out.println("找到材料工序："+child.getItemRevision().getProperty("item_id"));
					
					// OP and MEP are the keys getColValue reads back.
					Map opmap = new Hashtable();
					opmap.put("OP",child.getItemRevision());
					opmap.put("MEP",line.getItemRevision());
					map.put("MatOP",opmap);
					return;
				}
			}
		}
	}
	
	// 收集主要材料定额表格
	private Map collectMatRationForm(IMANComponentItemRevision rev)throws Exception
	{
		Map map = new Hashtable();
		IMANComponentMEProcessRevision mepRev = (IMANComponentMEProcessRevision)
                CustomizeUtilities.getWhereReferencedNewestComponent(
                rev,mepProcessRevisionClass == null?
                (mepProcessRevisionClass = loadClass("com.velnerix.iman.kernel.IMANComponentMEProcessRevision"))
                :mepProcessRevisionClass,"总工艺 Revision");
		if(mepRev == null)
		{
			System.out.println(rev.getProperty("item_id")+"关联的总工艺不存在");
			return map;
		}
		System.out.println("------place 2---------");
		// 找出总工艺下材料定额工序
		IMANComponentBOMWindow bomWin = createBOMWindow();
		IMANComponentBOMLine line = bomWin.setWindowTopLine(null,mepRev,null,null);
		AIFComponentContext[] context = line.getChildren();
		System.out.println("------child num:"+context.length);
		if(context != null && context.length > 0)
		{
			for(int i=0;i<context.length;i++)
			{
				IMANComponentBOMLine child = (IMANComponentBOMLine)context[i].getComponent();
				findMatMEOP(child,map);
			}
		}
		// The window is closed once the search is done so each call leaves no open window behind.
		if(bomWin != null)
		{
			bomWin.close();
			bomWin = null;
		}
		return map;
	}

	/**
	 * Writes the VBScript Sub addContent(Row, s0 .. s{c-1}) that puts each parameter into the
	 * column named by MainMatRationReport.COL.n, with n starting at 1 while parameters start at
	 * s0. With ColumnCount 2 it writes "Sub addContent(Row,s0,s1)" and two Cells assignments. A
	 * missing ColumnCount or one below 1 throws.
	 */
	private void addSub(FileWriter fw,Registry reg)throws IOException,Exception
	{
		// 根据配置文件定制
		StringBuffer sbuf = new StringBuffer();
		String colCount = reg.getString("MainMatRationReport.ColumnCount","NULL");
		if(colCount.equals("NULL"))
		{
			throw new Exception("column count has not set in the property file");
		}
		int c = Integer.parseInt(colCount);
		if(c < 1)
			throw new Exception("column count less than 1？");
		// subs define
		sbuf.append("Sub addContent(Row");
		for(int i=0;i<c;i++)
		{
			sbuf.append(",s"+i);
		}
		sbuf.append(")\n");
		
		for(int i=0;i<c;i++)
		{
			sbuf.append("\tsheet1.Cells(Row, ");
			String colNo = reg.getString("MainMatRationReport.COL."+(i+1));
			sbuf.append(colNo+").Value =");
			sbuf.append("s"+i+"\n");
		}
		sbuf.append("End Sub\n");
		fw.write(sbuf.toString());
	}

	/**
	 * Writes the script that copies template blocks for extra pages, fills each page's rows
	 * through addContent and writes header cells and page numbers. The page count is rowCount
	 * divided by ContentRowCount, rounded up: 25 rows at 10 per page give pc = 3; 20 rows give 2.
	 */
	private void addPageSetting(FileWriter fw,int rowCount,
		Registry reg, String[][] ss) throws IOException,Exception
	{
		String startRow = reg.getString("MainMatRationReport.StartRow", "Null");
		String contentRowCount = reg.getString(
				"MainMatRationReport.ContentRowCount", "NULL");
		String pageRowCount = reg.getString("MainMatRationReport.PageRowCount",
				"NULL");
		String startPageRow = reg.getString(
				"MainMatRationReport.StartPageRow", "NULL");
		// headOnForNextPage is true only when HEADON reads False, in any case; a missing key or
		// any other value takes the second branch.
		boolean headOnForNextPage = reg.getString("MainMatRationReport.HEADON",
				"NULL").equalsIgnoreCase("False");

		int crc = Integer.parseInt(contentRowCount);
		int sr = Integer.parseInt(startRow);
		int pc = 1;
		int prc = Integer.parseInt(pageRowCount);

		// Copies the content block, rows sr to sr+crc-1, to k = i*crc + sr for each extra page.
		// With sr 5, crc 10 and pc 3, rows 5:14 are pasted at rows 15 and 25.
		if (headOnForNextPage)
		{
			if (rowCount % crc != 0)
			{
				pc = rowCount / crc + 1;
			}
			else
			{
				pc = rowCount / crc;
			}
			StringBuffer sbuf = new StringBuffer();
			sbuf.append("Dim i, k \n");
			sbuf.append("If " + pc + "> 1 Then \n");
			sbuf.append(" For i = 1 to " + (pc - 1) + "\n");
			sbuf.append(" k = i*" + crc + " + " + sr + "\n");
			sbuf.append(" objXL.Rows(\"" + sr + ":" + (sr + crc - 1)
					+ "\").Select \n");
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
			{
				pc = rowCount / crc + 1;
			}
			else
			{
				pc = rowCount / crc;
			}
			int spr = Integer.parseInt(startPageRow);
			StringBuffer sbuf = new StringBuffer();
			sbuf.append("Dim i, k \n");
			sbuf.append("If " + pc + "> 1 Then \n");
			sbuf.append(" For i = 1 to " + (pc - 1) + "\n");
			sbuf.append(" k = i*" + prc + "+" + spr + "\n");
			sbuf.append(" objXL.Rows(\"" + spr + ":" + (spr + prc - 1)
					+ "\").Select \n");
			sbuf.append(" objXL.Selection.Copy \n");
			sbuf.append(" objXL.Rows(k & \":\" & k ).select \n");
			sbuf.append(" sheet1.Paste \n");
			sbuf.append(" sheet1.Rows(k).PageBreak = 1 \n");
			sbuf.append(" Next \n");
			sbuf.append("End If \n");

			fw.write(sbuf.toString());
		}

		int colCount = Integer.parseInt(reg
				.getString("MainMatRationReport.ColumnCount"));
		int row_p;
		int row_c;
		
		// For page i, row_p is the first sheet row and row_c the first data index; data rows go to
		// every second sheet row. With prc 30, sr 5 and crc 10, page 1 starts at row 35 and takes
		// data rows 10 to 19 at rows 35, 37 and so on up to 53.
		for (int i = 0; i < pc; i++)
		{
			StringBuffer pageBuf = new StringBuffer();
			row_p = i * prc + sr;
			row_c = i * crc;
			for (int k = 0; k < crc && (row_c + k < rowCount); k++)
			{
				// VBScript names are not case-sensitive, so AddContent calls the addContent Sub
				// written by addSub.
				pageBuf.append(" Call AddContent(" + (row_p + k * 2));
				for (int t = 0; t < colCount; t++)
				{
					pageBuf.append("," + addComma(ss[row_c + k][t]));
				}
				pageBuf.append(")\n");
			}

			// the first page always gets the header cells
			if (i == 0)
			{
				String[] cells = reg
						.getStringArray("MainMatRationReport.Cells-Setting");

				if (cells != null && cells.length > 0)
				{
					for (int z = 0; z < cells.length; z++)
					{
						int cellRow = Integer.parseInt(reg.getString(
								"MainMatRationReport." + cells[z] + ".ROW"));
						String cellCOL = reg.getString("MainMatRationReport."
								+ cells[z] + ".COL");
						pageBuf.append("objXL.Range(\"" + cellCOL
								+ (cellRow + row_p - sr) + "\").Select \n");
						pageBuf.append("objXL.ActiveCell.FormulaR1C1="
								+ vbQuote(titleInfo.get(cells[z]).toString()) + " \n");
					}
				}

			}
			else if(!headOnForNextPage)
			{
				String[] cells = reg
						.getStringArray("MainMatRationReport.Cells-Setting");
				if (cells != null && cells.length > 0)
				{
					for (int z = 0; z < cells.length; z++)
					{
						int cellRow = Integer.parseInt(reg.getString(
								"MainMatRationReport." + cells[z] + ".ROW"));
						String cellCOL = reg.getString("MainMatRationReport."
								+ cells[z] + ".COL");
						pageBuf.append("objXL.Range(\"" + cellCOL
								+ (cellRow + row_p - sr) + "\").Select \n");
						pageBuf.append("objXL.ActiveCell.FormulaR1C1="
								+ vbQuote(titleInfo.get(cells[z]).toString()) + " \n");
					}
				}
				
			}
			// The trailer below counts one extra page in front of these: it writes page 1 and a
			// total of pc + 1, so data page i is numbered i + 2.
			String pageNR = reg.getString("MainMatRationReport.PageNo.ROW",
					"NULL");
			if (!pageNR.equals("NULL"))
			{
				int pageNoRow = Integer.parseInt(pageNR);
				String pageNoCol = reg.getString("MainMatRationReport.PageNo.COL");
				pageBuf.append("objXL.Range(\"" + pageNoCol
						+ (pageNoRow + row_p - sr) + "\").Select \n");
				pageBuf.append("objXL.ActiveCell.FormulaR1C1=\"第 " + (i + 2)
						+ " 页\" \n");
			}

			fw.write(pageBuf.toString());
		}

		// 首页的表头、总页数和页码
		StringBuffer trailerBuf = new StringBuffer();
		String[] cells = reg.getStringArray("MainMatRationReport.Cells-Setting1");
		if (cells != null && cells.length > 0)
		{
			for (int z = 0; z < cells.length; z++)
			{
				int cellRow = Integer.parseInt(reg.getString(
						"MainMatRationReport." + cells[z] + ".ROW"));
				String cellCOL = reg.getString("MainMatRationReport." + cells[z]
						+ ".COL");
				trailerBuf.append("objXL.Range(\"" + cellCOL + cellRow + "\").Select \n");
				trailerBuf.append("objXL.ActiveCell.FormulaR1C1="
						+ vbQuote(titleInfo.get(cells[z]).toString()) + " \n");
			}
		}

		String pageCR = reg.getString("MainMatRationReport.PageCount1.ROW",
				"NULL");
		if (!pageCR.equals("NULL"))
		{
			int pageCountRow = Integer.parseInt(pageCR);
			String pageCountCol = reg
					.getString("MainMatRationReport.PageCount1.COL");
			trailerBuf.append("objXL.Range(\"" + pageCountCol + pageCountRow
					+ "\").Select \n");
			trailerBuf.append("objXL.ActiveCell.FormulaR1C1=\"共 " + (pc + 1)
					+ " 页\" \n");
		}

		String pageNR = reg.getString("MainMatRationReport.PageNo1.ROW", "NULL");
		if (!pageNR.equals("NULL"))
		{
			int pageNoRow = Integer.parseInt(pageNR);
			String pageNoCol = reg.getString("MainMatRationReport.PageNo1.COL");
			trailerBuf.append("objXL.Range(\"" + pageNoCol + pageNoRow
					+ "\").Select \n");
			trailerBuf.append("objXL.ActiveCell.FormulaR1C1=\"第 1 页\" \n");
		}

		fw.write(trailerBuf.toString());
	}

	/**
	 * Runs the generated script with Wscript and blocks until it exits. Failures are only printed;
	 * run then checks whether the output workbook exists.
	 */
	public void startPrint()
	{
		try
		{
			String cpath = getTempDir();
			if (!cpath.endsWith(File.separator))
				cpath = cpath + File.separator;

			String[] cmds = new String[] {
					"Wscript.exe",
					cpath + reportType + "_"
							+ "main.vbs" };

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
	 * Recreates the script in the temp directory and fills it. saveFile is either a path for
	 * SaveAs or the word print, which opens a preview instead.
	 */
	public File editCmdFile(String saveFile,String templateFile) throws IMANException, IOException,Exception
	{

		File file = null;
		String cpath = getTempDir();
		if (!cpath.endsWith(File.separator))
			cpath = cpath + File.separator;
		System.out.println("cpath = " + cpath);
		
		file = new File(cpath, reportType + "_" +  "main.vbs");
		createNewFile(file);
		
		editDataFile(file,saveFile,templateFile);
		return file;
	}

	/**
	 * Removes any script left from an earlier run before creating the file again.
	 */
	private void createNewFile(File f) throws IOException
	{
		if (f.exists())
			f.delete();
		f.createNewFile();
	}

	/**
	 * Always returns the JVM temp directory ending with a separator.
	 */
	public String getTempDir()
	{
		String filepath = System.getProperty("java.io.tmpdir");

		return filepath.endsWith(File.separator) ? filepath : filepath + File.separator;
	}

	/**
	 * Writes the complete script: start Excel on the template, define addContent, lay out the
	 * pages, then save or preview and quit. Each row of dataList must have at least 18 entries;
	 * section rows have exactly 18, and only the first 18 of a 19-entry record are passed.
	 */
	private void editDataFile(File file,String filePath,String  filePath2) throws IOException,Exception
	{
		int rc = 0;
		String tp = getTempDir();
		
		Registry reg = Registry
				.getRegistry("com.dramevik.iman.report.report_configuration");
			
		FileWriter fw = new FileWriter(file);
		try
		{
		
		// 根据配置文件定制

		rc = dataList.size();

		if (!tp.endsWith("\\"))
			tp = tp + "\\";

		String[][] ss = new String[rc][18];

		for (int i = 0; i < rc; i++)
		{
			String[] s = (String[]) dataList.get(i);

			for (int j = 0; j < 18; j++)
			{
				ss[i][j] = s[j];
			}
		}
		
		String excelDir = filePath2;
		
		StringBuffer sbuf = new StringBuffer();
		sbuf.append("Dim objXL\n");
		// 启动Excel并自动打开预定的excel文档
		sbuf.append("Set objXL = WScript.CreateObject(\"Excel.Application\")\n");
		sbuf.append("objXL.Visible = FLASE\n");
		// Workbooks.Add with a file path opens a new workbook based on that file, so the exported
		// template is not written to.
		sbuf.append("Set eb = objXL.Workbooks.Add("+vbQuote(excelDir)+")\n");
		sbuf.append("Set sheet1 = eb.Worksheets(1)\n");
		
		fw.write(sbuf.toString());
		
		// 添加subs,ranage,title etc.
		addSub(fw, reg);
		addPageSetting(fw,rc,reg,ss);
		
		// 添加文件保存命令
		StringBuffer tailBuf = new StringBuffer();
		// print is a fixed word, not a file path; any other value is used as the SaveAs target.
		if(filePath.equals("print"))
		{
			tailBuf.append("objXL.Visible = TRUE\n");
			tailBuf.append("sheet1.PrintPreview\n");
		}
		else
		{
			System.err.println("File Path: "+filePath);
			tailBuf.append("sheet1.SaveAs("+vbQuote(filePath)+")\n");
		}
		// With alerts off, Quit does not stop to ask about saving the workbook.
		tailBuf.append("objXL.DisplayAlerts = False\n");
		tailBuf.append("objXL.Quit\n");
		tailBuf.append("set objXL = nothing\n");
		fw.write(tailBuf.toString());
		fw.flush();
		}
		finally
		{
		// Runs even when the script build throws, so the writer is always closed.
		try
		{
			fw.flush();
			fw.close();
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		}
	}
	// 从总工艺的备件属性表获取备件号和台数关系
	private void readSingleBackupCount(IMANComponentBOMLine line)
							throws IMANException
	{
		// 取得总工艺版本
		IMANComponent comp = CustomizeUtilities.getWhereReferencedNewestComponent(
        line.getItemRevision(), mepProcessRevisionClass == null
            ? (mepProcessRevisionClass = loadClass("com.velnerix.iman.kernel.IMANComponentMEProcessRevision"))
            : mepProcessRevisionClass, "总工艺 Revision");
        
        if (comp != null)
        {
        	System.out.println("------place 1---------");
            IMANComponentItemRevision mepRev = (IMANComponentItemRevision) comp;
            // 取得总工艺下备件
            IMANComponent formComp = CustomizeUtilities.getRelatedComponent(
                mepRev, formClass == null 
                    ? (formClass = loadClass("com.velnerix.iman.kernel.IMANComponentForm"))
                    : formClass, "备件属性表","IMAN_specification");
            
            if (formComp != null)
            {
                IMANComponentForm form = (IMANComponentForm) formComp;
                String[] bj_Ids = form.getFormIMANProperty("BJ_Id").getStringValueArray();
                int[] qtys =  form.getFormIMANProperty("BJ_No").getIntValueArray();
                // Starting row at 1 makes the loop run at least once; with both arrays empty, the
                // one pass finds id "" and stores nothing.
                int row = 1;
                row = bj_Ids.length > row ? bj_Ids.length :row;
                row = qtys.length > row ? qtys.length :row;
                for(int k=0;k<row;k++)
                {
                	String id = k>=bj_Ids.length ? "" : bj_Ids[k];
                	int qty = k>=qtys.length?1 : qtys[k];
                	if(id != null && id.trim().length() > 0)
                	{
                    	singBackupCounter.put(id,Integer.toString(qty));
                	}
                }
            }
        }
	}
	
	/**
	 * Flattens the buckets into dataList in the order 专用件, 借用件, 成件, 标准件, placing a section row
	 * with ID Space--Row before each non-empty group. fillSingleCount uses that ID to leave
	 * section rows unchanged.
	 */
	public void orderOuputData()
	{
		if(zyList.size() > 0)
		{   
			// 专用件
			String[] spaceRow = createSpaceRow("专用件");
			Map map = new Hashtable();
			map.put("ID", "Space--Row");
			map.put("Record", spaceRow);
			dataList.add(map);
			Object[] keys1 = zyList.keySet().toArray();
			for(int i=0;i<keys1.length;i++)
			{
				dataList.add(zyList.get(keys1[i]));
			}
		}
		if(jyList.size() > 0)
		{
            // 借用件
			String preXingHao=null;
			 
		    Object[] keys1 = jyList.keySet().toArray();
			if(keys1 != null && keys1.length>0)
			{
			    for(int i=0;i<keys1.length;i++)
			    {
			        Map temp = (Map)jyList.get(keys1[i]);
			        String xh = (String)temp.get("XingHao");
			        // Borrowed parts get a new section row whenever the trimmed model differs from
			        // the one before, so models X, X, Y give two section rows, one before the
			        // first X and one before Y.
			        if(!(preXingHao != null && preXingHao.equals(xh.trim())))
			        {
			            String[] spaceRow = createSpaceRow("借用件("+ xh +")");
			            Map map = new Hashtable();
					    map.put("ID", "Space--Row");
					    map.put("Record", spaceRow);
				        dataList.add(map);
				        preXingHao = xh.trim();
			        }
			        dataList.add(jyList.get(keys1[i]));
			    }
			}
		}
		if(cjList.size() > 0)
		{
            // 成件
			String[] spaceRow = createSpaceRow("成件");
			Map map = new Hashtable();
			map.put("ID", "Space--Row");
			map.put("Record", spaceRow);
			dataList.add(map);
			Object[] keys2 = cjList.keySet().toArray();
			for(int i=0;i<keys2.length;i++)
			{
				dataList.add(cjList.get(keys2[i]));
			}
		}
		if(bzList.size() > 0)
		{
            // 标准件
			String[] spaceRow = createSpaceRow("标准件");
			Map map = new Hashtable();
			map.put("ID", "Space--Row");
			map.put("Record", spaceRow);
			dataList.add(map);
			Object[] keys3 = bzList.keySet().toArray();
			for(int i=0;i<keys3.length;i++)
			{
				dataList.add(bzList.get(keys3[i]));
			}
		}
	}
	
	
	/**
	 * Adds a row of 18 empty strings, the same width as section rows.
	 */
	public void addBlankRow(List list)
	{
		String[] temp = new String[18];
		
		for(int i=0;i<temp.length;i++)
		{
			temp[i] = "";
		}
		list.add(temp);
	}
	
	/**
	 * Replaces each record map in dataList with its String[] row, filling the quantity from
	 * counter and the total quota. A record whose id is not in counter, such as a process
	 * component outside the BOM, gets quantity "1" and a total equal to its single quota. Column
	 * 14 is then set to column 13 or, when it already has a value, to the two added through
	 * NumericCalculator.add.
	 */
	public void fillSingleCount()
	{
		if(dataList.size() > 0)
		{
			Map[] maps = new Map[dataList.size()];
			dataList.toArray(maps);
			dataList.clear();
			for(int i=0;i<maps.length;i++)
			{
				Map map = maps[i];
				
				String key = (String)map.get("ID");
				
				String[] temp = (String[])map.get("Record");
				if(key.equals("Space--Row"))
				{
					dataList.add(temp);
					continue;
				}
				
				if(counter.containsKey(key))
				{
					Double num = (Double)counter.get(key);
					
					// The Double's toString form is stored, for example "6.0", and parsed back as
					// a float for the product.
					temp[3] = num.toString();
					System.out.println("----------------"+temp[3]);
					System.out.println("----------------"+temp[11]);
					
					// 总定额
					if(temp[12] != null && temp[12].length() > 1)
					{
						temp[13] = Float.toString(NumericCalculator.mul(Float.parseFloat(temp[12]),
								Float.parseFloat(num.toString())));
					}
				}
				else
				{
				    // 数量为1而非空
                    temp[3] = "1";
                    temp[13] = temp[12];      // 数量为1，总定额等于单件定额
                }
				
		        
		        // refresh the total number for the item which is backup number
		        if(temp[14].trim().length() > 0)
		            temp[14] = Float.toString(NumericCalculator.add(Float.parseFloat(temp[13]),
		                    Float.parseFloat(temp[14])));
		        else
		            temp[14] = temp[13];
				dataList.add(temp);
			}
		}	
	}
	
	
	/**
	 * Loads the value list 主要材料定额列表 into validFormType, casting each value to String; throws when
	 * the list is not defined.
	 */
	private void loadValidFormList()throws IMANException,Exception
	{
		IMANComponentListOfValues lov = IMANComponentListOfValuesType.findLOVByName(session,
		"主要材料定额列表");
		
		if(lov == null)
		{
			throw new Exception("未定义值列表'主要材料定额列表!");
		}
		Object[] object = (lov.getListOfValues()).getListOfValues();
		validFormType = new String[object.length];
		for(int i=0;i<object.length;i++)
		{
			validFormType[i] = (String)object[i];
		}
	}
	
	/**
	 * Runs the whole report on the root line of the BOM panel. It stops with a message when
	 * nothing is loaded or the root is not a 零部件, and returns without output if the input dialog
	 * is not confirmed.
	 */
	public void run()
	{
		root = pseApp.getBOMPanel().getTreeTable().getRoot();
		
		if(root == null)
		{
			MessageBox.post("请载入产品结构对象", "消息", 1);
			return;
		}
		
		try
		{
			if(!root.getItem().getType().equals("零部件"))
			{
				MessageBox.post("载入产品顶层类型非零部件", "消息", 1);
				return;
			}
		}
		catch(IMANException imane)
		{
			MessageBox.post(imane.toString(), "消息", 1);
			return;
		}
		
		counter = new Hashtable();
		
		singBackupCounter = new Hashtable();
		
		WaittingDialog wdlg = null;
		
		AIFDesktop desktop = session.getCurrentApplication().getDesktop();
		
		titleInfo = new Hashtable();
		
		// Collections are made on first use and cleared on each run, so nothing from an earlier
		// run is carried over.
		if(dataList == null)
			dataList = new ArrayList();
		dataList.clear();
		
		if(zyList == null)
			zyList = new TreeMap();
		zyList.clear();
		
		if(jyList == null)
			jyList = new TreeMap(new JYPartComparator());
		jyList.clear();
			
		if(bzList == null)
			bzList = new TreeMap();
		bzList.clear();
		
		if(cjList == null)
			cjList = new TreeMap();
		cjList.clear();
		
		
		try
		{
			InputDialog input = new InputDialog(session,"填写工艺Document的Item信息");
			input.setVisible(true);
			// Any result other than 1 is taken as cancel; the finally block still runs.
			if(input.action() != 1)
				return;
			
			// get document information
			String itemId = input.itemid();
			String itemRev = input.itemrev();
			String objectName = input.name();
			String bianHao = input.bianHao();
			
			
			IMANComponentItemType itemType = (IMANComponentItemType)session.getTypeComponent("Item");
			IMANComponentItemRevisionType revType = (IMANComponentItemRevisionType)session.getTypeComponent("ItemRevision");
			
			IMANComponentItemRevision docRev = null;
			// check the Item whether exist or not
			IMANComponentItem item = itemType.find(itemId);
			if(item == null)
			{
				item = itemType.create(itemId,itemRev,"工艺Document",objectName,"",null);
				docRev = item.getLatestItemRevision();
				session.getUser().getNewStuffFolder().add("contents",item);
			}
			else
			{
				docRev = revType.findRevision(itemId,itemRev);
				if(docRev == null)
					docRev = item.revise(itemRev, objectName, "");
			}
			// Locks the desktop while the report is built; the finally block releases it on every
			// path.
			desktop.setBusyAndLock("waitting for report");
			desktop.setEnabled(false);
			wdlg = new WaittingDialog(session.getCurrentDestkop(),"等待","  正在生成主要材料定额报表 ......");
			wdlg.setVisible(true);
			// read the product type
			
			IMANComponentForm form = (IMANComponentForm)root.getItemRevision().getChildren(
	                "IMAN_master_form_rev")[0].getComponent();
            String productXH = form.getFormIMANProperty("lbj_xh").getStringValue();
            if(productXH == null)
                productXH = "";
            
            titleInfo.put("ProductType1", productXH);
            titleInfo.put("ProductType", productXH);
            titleInfo.put("ProductName1",root.getItemRevision().getProperty("object_name"));
            titleInfo.put("BianHao", bianHao);
            titleInfo.put("BianHao1", bianHao);
            titleInfo.put("RevId", docRev.getProperty("item_revision_id"));
            titleInfo.put("YiBiao", "艺表313");
            
			// Spare counts must be loaded before traversal, since getColValue reads them.
			readSingleBackupCount(root);
            
			// The root is processed as a line of quantity "1" under a parent quantity of 1.
			Map map = new Hashtable();
			map.put("ID",root.getItem().getProperty("item_id"));
			map.put("Quantity","1");
			map.put("BOMLine",root);
			
			// process the bom line
			processBOMLine(map,1);
			
			// output the result
			orderOuputData();

			// 填充台数和单台定额
			fillSingleCount();
			DatasetFinder df = new DatasetFinder(session);
			
			// The Excel template is kept as a dataset and exported to the temp directory on each
			// run.
			IMANComponentDataset dataset = df.FindDatasetByName("MainMatRationTemplate");
			
			File templateFile = df.ExpertFileToDir(dataset, "excel", "MainMatRationTemplate.xls",getTempDir());
			// load the execl create vbs file
			String outfilePath = getTempDir() + "mainMat.xls";
			if(!outfilePath.endsWith(".xls"))
			{
				outfilePath = outfilePath+".xls";
			}

			File outfile = new File(outfilePath);
			// Removing any earlier output makes the existence check after startPrint reflect this
			// run only.
			if(outfile.exists() && !outfile.delete())
				throw new IOException("Cannot delete " + outfilePath);
			editCmdFile(outfilePath,templateFile.getCanonicalPath());
			startPrint();
			if(!outfile.exists())
				throw new Exception("mainMat.xls was not created");
			String[] filePathNames = {outfilePath};
			String[] namedRefs = {"excel"};
			
			// 替换已有报表数据集中的文件
			IMANComponent[] comps = docRev.getRelatedComponents("IMAN_specification");
			IMANComponentDataset ds = null;
			if(comps != null && comps.length>0)
			{
				for(int i=0;i<comps.length;i++)
				{
					if(comps[i] instanceof IMANComponentDataset
							&& comps[i].getIMANProperty("object_name").getStringValue().equals("主要材料定额报表"))
					{
						ds = (IMANComponentDataset)comps[i];
						ds.removeFiles("excel");
					}
				}
			}
			
			// With no match, a new MSExcel dataset is created and attached under
			// IMAN_specification.
			if(ds == null)
			{
				IMANComponentDatasetType datasetType = (IMANComponentDatasetType)session.getTypeComponent("Dataset");
				ds = datasetType.create("主要材料定额报表", "","MSExcel");
				docRev.add("IMAN_specification", ds);
			}

			if(ds != null)
			{
				ds.setFiles(filePathNames,namedRefs);
				// The dataset is locked only for the save; unlock sits in finally so a failed save
				// still releases it.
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
		}catch(Exception ex)
		{
			ex.printStackTrace();
			MessageBox.post(ex.toString(), "错误", 1);
			desktop.setEnabled(true);
			treeMap.clear();
		}finally
		{
			desktop.setIdleAndUnlock();
			desktop.setEnabled(true);
			treeMap.clear();
			if(wdlg != null)
				wdlg.setVisible(false);
		}
	}
	
	/**
	 * Makes an 18-cell row with the label in column 1, the item id column, and blank strings
	 * elsewhere.
	 */
	public String[] createSpaceRow(String s)
	{
		String[] ss = new String[18];
		
		for(int i=0;i<ss.length;i++)
			ss[i] = "";
		ss[1] = s;
		
		return ss;
	}

	/**
	 * Reads the product model, lbj_xh, from the root revision's master form.
	 */
	public String productXH()throws IMANException
	{
		IMANComponentItemRevision rev = root.getItemRevision();
		IMANComponentForm master = (IMANComponentForm)rev.getChildren(
                "IMAN_master_form_rev")[0].getComponent();
		return CustomizeUtilities.getFormPropertyStringValue(master,"lbj_xh");
	}

	
	/**
	 * Accepts a form whose type exactly matches an entry of validFormType.
	 */
	public boolean acceptForm(IMANComponentForm form)
	{
		String formType = form.getType();
		for(int i=0;i<validFormType.length;i++)
		{
			if(validFormType[i].equals(formType))
				return true;
		}
		return false;
	}
		
	/**
	 * Trims the value, wraps it in double quotes and escapes it for a VBScript argument: quotes
	 * are doubled, and CR and LF become Chr(13) and Chr(10) joined with &. For example, a\nb
	 * becomes "a" & Chr(10) & "b". null becomes an empty string with no quotes.
	 */
	public static String addComma(String s)
	{
		if(s == null)
			return "";
		else
		{
			String temp = s.trim();
			StringBuffer buff = new StringBuffer();
			buff.append("\"");
			for(int i=0;i<temp.length();i++)
			{
				char c = temp.charAt(i);
				if((c == '\n') && (i < temp.length()-1))
				{
					buff.append("\"");
					buff.append(" & Chr(10) & ");
					buff.append("\"");
				}
				else if(c == '\r')
				{
					buff.append("\"");
					buff.append(" & Chr(13) & ");
					buff.append("\"");
				}
				else if(c == '"')
				{
					// VBScript 字符串内的引号需要成对写出
					buff.append("\"\"");
				}
				else
				{
					buff.append(c);
				}
			}
			buff.append("\"");
			return buff.toString();
		}
	}
	
	/**
	 * Quotes a value as a VBScript string literal as addComma does, without trimming: 他说"好"
	 * becomes "他说""好""". s must not be null.
	 */
	private static String vbQuote(String s)
	{
		StringBuffer buff = new StringBuffer("\"");
		for(int i=0;i<s.length();i++)
		{
			char c = s.charAt(i);
			if(c == '"')
				buff.append("\"\"");
			else if(c == '\n')
				buff.append("\" & Chr(10) & \"");
			else if(c == '\r')
				buff.append("\" & Chr(13) & \"");
			else
				buff.append(c);
		}
		buff.append("\"");
		return buff.toString();
	}
	
	/**
	 * Turns a missing class into a NoClassDefFoundError, an unchecked error, so the inline
	 * ternaries that load classes need no catch.
	 */
	static Class loadClass(String className)
    {
    
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    

}
