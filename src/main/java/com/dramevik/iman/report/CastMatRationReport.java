/*
 * Builds a two-sheet Excel report of cast-alloy and material ration data for the product structure
 * loaded in the PSE application, then attaches the file to a document revision. run drives the
 * sequence. It resets shared state, then walks the BOM recursively through processBOMLine, which
 * accumulates total quantities in counter and files per-part form rows into eight TreeMaps by
 * category. orderOuputData then flattens those maps into dataList1 and dataList2 with section
 * separator rows, and fillSingleCount writes the totals into each row. editDataFile writes a
 * VBScript that fills an exported Excel template, startPrint runs it with Wscript and waits, and
 * run stores the produced file in a dataset. The form lookups depend on loadValidFormList,
 * readSingleBackupCount and root being set before the traversal.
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
 * An action whose report state lives in fields: run recreates or clears the counters, lists and
 * buckets before each report, so one instance can be reused across invocations, and treeMap is
 * cleared at the end of run on both the success and failure paths.
 */
public class CastMatRationReport extends AbstractAIFAction
{
	PSEApplication pseApp;
	Registry registry;
	/**
	 * Fixed header values for both sheets (product model, name, numbers, document revision id),
	 * filled in run and handed to AddDataReportScript.
	 */
	Map titleInfo;
	/**
	 * Final ordered rows for the two sheets; orderOuputData adds Map entries, and after
	 * fillSingleCount the lists hold bare String[] records instead.
	 */
	List dataList1;
	List dataList2;

	/**
	 * Per-category row buckets for sheet 1 (suffix 1) and sheet 2 (suffix 2); the id-keyed ones
	 * sort rows by item id, while jyList1 and jyList2 are keyed by the row map itself and ordered
	 * by JYPartComparator.
	 */
	TreeMap zyList1;// make 专用件
	TreeMap jyList1;// make 借用件
	TreeMap cjList1;// make 成件
	TreeMap bzList1;// make 标准件
	TreeMap	zyList2;// make 专用件
	TreeMap	jyList2;// make 借用件
	TreeMap cjList2;// make 成件
	TreeMap bzList2;// make 标准件
	
	/**
	 * Form type names read from the LOV in loadValidFormList; acceptForm reads this array, so it
	 * must be loaded before any form is checked.
	 */
	private String[] validFormType;
	/**
	 * Item id to Double total quantity across the whole BOM, accumulated in processBOMLine and
	 * copied into the single-set column by fillSingleCount.
	 */
	protected Hashtable counter;
	/**
	 * Values are strings; only the root's process revision is read into it, by
	 * readSingleBackupCount.
	 */
	protected Hashtable singBackupCounter;// Key:物料ID Value:备件个数
	
	IMANSession session;
	/**
	 * Top BOM line of the loaded structure, set at the start of run; productXH reads its model, so
	 * every part classification depends on it.
	 */
	IMANComponentBOMLine root;
	private static final String reportType = "CastMatRationReport1"; 
	
	/**
	 * Used as a visited set of item ids and ME component ids, so form rows for a part are gathered
	 * only once per run even when the part appears under several parents.
	 */
	private TreeMap treeMap = new TreeMap();
	Registry customReg = Registry.getRegistry("com.dramevik.iman.report.report_configuration");

	/**
	 * Keeps the application and its session; no report data is built until run.
	 */
	public CastMatRationReport(PSEApplication app, String actionName)
	{
		super(app, actionName);
		pseApp = app;
		session = (IMANSession)app.getSession();
	}

	//按类型归入表1的分类列表
	private void doRecord1(String type, String id, Map record)
	{
		// Types other than the four listed are dropped silently. In the id-keyed maps a second
		// record with the same id replaces the first; 借用件 records are keyed by the record map, so
		// their ordering and deduplication come from the comparator given to jyList1 in run.
		if (type.equals("专用件"))
		{
			zyList1.put(id, record);
		}
		else if (type.equals("借用件"))
		{
			jyList1.put(record, record);
		}
		else if (type.equals("标准件"))
		{
			bzList1.put(id, record);
		}
		else if (type.equals("成件"))
		{
			cjList1.put(id, record);
		}	
	}
	
	/**
	 * Same routing as doRecord1 but into the sheet-2 buckets; getZCColValue feeds it 18-column
	 * records whose layout differs from sheet 1.
	 */
	private void doRecord2(String type, String id, Map record)
	{
		if (type.equals("专用件"))
		{
			zyList2.put(id, record);
		}
		else if (type.equals("借用件"))
		{
			jyList2.put(record, record);
		}
		else if (type.equals("标准件"))
		{
			bzList2.put(id, record);
		}
		else if (type.equals("成件"))
		{
			cjList2.put(id, record);
		}	
	}

	/**
	 * Builds sheet-1 rows, one per form stored under CustForm in map, and files them by category.
	 * Values read once per part (id, name, backup count, net weight) are shared by all its rows,
	 * while the material fields come from each form. Column 5 is left blank here and filled later
	 * by fillSingleCount from counter. The revision must have a master form attached, since
	 * element 0 is taken without a check.
	 */
	private void getZJColValue(IMANComponentItemRevision rev, Map map)throws Exception
	{
		String itemId = "";
		String itemName = "";
		String materialName = "";
		String materialMark = "";
		String techCondition = "";
		String dantai = "";
		String dantaibeijian = "";
		String chengtaobeijian = "";
		String zongshu = "";
		String lingjianjingzhong = "";
		String wujiaomaokouzhujian = "";
		String daijiaomaokouzhujian = "";
		String meltNum = "";
		String metalWeight = "";
		String unbackScale = "";
		String unbackWeight = "";
		String alloyUseRation = "";
		String alloy_SW = "";
		String workshop = "";
		String remark = "";
		
		IMANComponentForm revMasterForm = (IMANComponentForm)((rev.getChildren("IMAN_master_form_rev")[0])).getComponent();
		try
		{
			String partXh = "";
			String itemType = rev.getItem().getType();
			itemId = rev.getItem().getProperty("item_id");
			itemName = rev.getProperty("object_name");
			
			materialName = "";
			// Parts of type 零部件 are split by model: a match with the root's lbj_xh after trimming
			// makes them 专用件, anything else 借用件; other types keep their item type as the category.
			// Example: part model ' A1' and product model 'A1' give 专用件.
			if(itemType.equals("零部件"))
			{
				partXh = CustomizeUtilities.getFormPropertyStringValue( revMasterForm,"lbj_xh");
				String productXh = productXH();
				if( partXh.trim().equals(productXh.trim()) )
				{					
					itemType = "专用件";
				}
				else
				{	
					itemType = "借用件";
				}
			}
			
			dantai = "";
			dantaibeijian = "";
			// The backup count comes from the root's backup form; parts not listed there get a
			// single space rather than an empty cell.
			if ( singBackupCounter.containsKey(itemId) )
			{
				dantaibeijian = ( String )singBackupCounter.get(itemId);				
			}
			else
			{
				dantaibeijian = " ";
			}
			
			// Net weight is read from lbj_zl as a double for 零部件 and from cj_zl as a float for 成件
			// and 标准件; any other type leaves it empty.
			if (rev.getItem().getType().equals("零部件"))
			{
				lingjianjingzhong = Double.toString(CustomizeUtilities.getFormPropertyDoubleValue(revMasterForm,"lbj_zl"));
			}
			else if (itemType.equals("成件"))
			{
				lingjianjingzhong = Float.toString(CustomizeUtilities.getFormPropertyFloatValue(revMasterForm,"cj_zl"));
			}
			else if (itemType.equals("标准件"))
			{
				lingjianjingzhong = Float.toString(CustomizeUtilities.getFormPropertyFloatValue(revMasterForm,"cj_zl"));
			}
			
			// Without a CustForm entry no sheet-1 row is produced for this part.
			if (map.containsKey("CustForm"))
			{
				Vector vector = (Vector)map.get("CustForm");				
				for (int k = 0; k < vector.size(); k++)
				{
					Map formmap = (Map)vector.get(k);
					IMANComponentForm custForm = (IMANComponentForm)formmap.get("Form");
					
					materialMark = CustomizeUtilities.getFormPropertyStringValue(custForm, "MatMark");
					techCondition = CustomizeUtilities.getFormPropertyStringValue(custForm, "MatTech");	
					materialName = CustomizeUtilities.getFormPropertyStringValue(custForm, "MatName");					
					meltNum = Float.toString(CustomizeUtilities.getFormPropertyFloatValue(custForm, "MeltNum"));
					metalWeight = CustomizeUtilities.getFormPropertyStringValue(custForm, "MetalWeight");
					unbackScale = CustomizeUtilities.getFormPropertyStringValue(custForm, "UnbackScale");
					unbackWeight = CustomizeUtilities.getFormPropertyStringValue(custForm, "UnbackWeight");
					alloyUseRation = Float.toString( CustomizeUtilities.getFormPropertyFloatValue(custForm, "AlloyUseRation") );
					alloy_SW = Float.toString( CustomizeUtilities.getFormPropertyFloatValue(custForm, "Alloy_SW") );
					remark = CustomizeUtilities.getFormPropertyStringValue(custForm, "Remark");											
					wujiaomaokouzhujian = Float.toString( CustomizeUtilities.getFormPropertyFloatValue( custForm, "Cast_NW" ) ) ;
					daijiaomaokouzhujian = Float.toString( CustomizeUtilities.getFormPropertyFloatValue( custForm, "Cast_GW" ) );
					
					// Sheet-1 column layout: 0 id, 1 name, 2-4 material name, mark and tech
					// condition, 5 single-set quantity, 6 backup count, 7 net weight, 8-9 the
					// Cast_NW and Cast_GW values, 10-15 melt and alloy values, 16 fixed text, 17
					// remark.
					String[] record = new String[18];
					record[0] = itemId;
					record[1] = itemName;
					record[2] = materialName;
					record[3] = materialMark;
					record[4] = techCondition;
					record[5] = dantai;
					record[6] = dantaibeijian;
					record[7] = lingjianjingzhong;
					record[8] = wujiaomaokouzhujian;
					record[9] = daijiaomaokouzhujian;
					record[10] = meltNum;
					record[11] = metalWeight;
					record[12] = unbackScale;
					record[13] = unbackWeight;
					record[14] = alloyUseRation;
					record[15] = alloy_SW;
					record[16] = "7Z";
					record[17] = remark;
					   
					// XingHao carries the part model so orderOuputData can put 借用件 rows under a
					// header per model.
					Map map1 = new Hashtable();
					map1.put("ID", itemId);
					map1.put("Record", record);
					map1.put("XingHao", partXh);
					doRecord1(itemType, itemId, map1);
				}
			}
					
		}
		catch (IMANException e)
		{
			// The exception is logged and rethrown, so run's handler reports it and the traversal
			// stops.
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Builds sheet-2 rows, one per form stored under MatForm in map, taking process data from the
	 * newest 总工艺 Revision process revision that references rev. The part is classified by the same
	 * model comparison as in getZJColValue, and rows go to the sheet-2 buckets through doRecord2.
	 */
	private void getZCColValue(IMANComponentItemRevision rev, Map map)throws Exception
	{
		String type = rev.getItem().getType();
		String partXh = "";
		IMANComponentForm revMasterForm = (IMANComponentForm)((rev.getChildren("IMAN_master_form_rev")[0])).getComponent();
		if( type.equals("零部件") )
		{
			partXh = CustomizeUtilities.getFormPropertyStringValue( revMasterForm,"lbj_xh");
			String productXh = productXH();			
			if( partXh.trim().equals(productXh.trim()) )
			{				
				type = "专用件";
			}
			else
			{				
				type = "借用件";
			}
		}
		
		IMANComponentMEProcessRevision mepRev = (IMANComponentMEProcessRevision)(CustomizeUtilities.getWhereReferencedNewestComponent(rev, IMANComponentMEProcessRevision.class, "总工艺 Revision"));
		// Returning before any form is read means parts without a process revision get no sheet-2
		// rows at all.
		if( mepRev == null )
		{
			return;
		}
		IMANComponentForm mepRevForm = (IMANComponentForm)(mepRev.getChildren("IMAN_master_form_rev")[0]).getComponent();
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
		String XHdanTai = "";
		String XHdanTaiBackup = "";
		String XHtotal = "";
		String partWeight = "";
		String useRate = "";
		String workUnit = "";
		try
		{
			itemId = rev.getItem().getProperty("item_id");
			itemName = rev.getProperty("object_name");
			danTaiBackup = "";
			supplyStatus = CustomizeUtilities.getFormPropertyStringValue(mepRevForm, "SupplyStatus1"); 
			shapeMaxSize = CustomizeUtilities.getFormPropertyStringValue(mepRevForm, "ShapeMaxSize");
			// Part weight here is read through the form property API directly rather than through
			// CustomizeUtilities.
			if(rev.getItem().getType().equals("零部件"))
			{
				partWeight = Double.toString( revMasterForm.getFormIMANProperty("lbj_zl").getDoubleValue() );
			}
			else if(rev.getItem().getType().equals("成件"))
			{
				partWeight = Float.toString( revMasterForm.getFormIMANProperty("cj_zl").getFloatValue() );
			}
			else if (rev.getItem().getType().equals("标准件"))
			{
				partWeight = Float.toString( revMasterForm.getFormIMANProperty("cj_zl").getFloatValue() );
			}
			// Placeholder; fillSingleCount overwrites column 3 with the total from counter, or
			// with 1 when the id is missing.
			dantai = "1";
			danTaiBackup = "";
			// Unlike sheet 1, a part without a backup entry gets an empty string here.
			if ( singBackupCounter.containsKey(itemId) )
			{
				danTaiBackup = ( String )singBackupCounter.get(itemId);
			}
			else
			{
				danTaiBackup = "";
			}
			
			if (map.containsKey("MatForm"))
			{
				Vector vector = (Vector)map.get("MatForm");
				for (int k = 0; k < vector.size(); k++)
				{
					Map formmap = (Map)vector.get(k);
					IMANComponentForm matForm = (IMANComponentForm)formmap.get("Form");					
					// Each MatForm entry also carries the process revision it was found on, whose
					// master form supplies the work unit; with several process lines the unit can
					// differ from row to row.
					IMANComponentItemRevision mepRevision = (IMANComponentItemRevision)formmap.get("MEP");
					
					matName = matForm.getFormIMANProperty("MatName").getStringValue();
					matMark = matForm.getFormIMANProperty("MatMark").getStringValue();
					matTechCondition = matForm.getFormIMANProperty("MatTech").getStringValue();
					
					IMANComponentForm mepMasterForm2 = (IMANComponentForm)((mepRevision.getChildren("IMAN_master_form_rev")[0])).getComponent();
					// A null unit is turned into an empty string before cutWritten is called.
					workUnit = CustomizeUtilities.getValidFormPropertyStringValue(mepMasterForm2, "MainUnit");
					if(workUnit==null) workUnit="";
					workUnit = CustomizeUtilities.cutWritten(workUnit,"(");     
					
					// Sheet-2 layout: 0 sequence number, 1 id, 2 name, 3 single-set quantity, 4
					// backup, 5 shape size, 6-8 material, 9 supply status, 15 part weight, 17 work
					// unit; columns 10-14 and 16 stay empty strings.
					String[] record = new String[18];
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
					record[11] = XHdanJian;
					record[12] = XHdanTai;
					record[13] = XHdanTaiBackup;
					record[14] = XHtotal;
					record[15] = partWeight;
					record[16] = useRate;
					record[17] = workUnit;
					   
					Map map2 = new Hashtable();
					map2.put("ID", itemId);
					map2.put("Record", record);
					map2.put("XingHao", partXh);
					doRecord2(type, itemId, map2);
				}
			}
			
		}
		catch(IMANException e)
		{
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Depth-first walk of the BOM that multiplies quantities down the tree and collects form rows.
	 * pqty is the parent's accumulated quantity; this line's own quantity multiplies it, and the
	 * product is both added to counter and passed to the children. Example: root 1, child quantity
	 * 2, grandchild quantity 3 give the grandchild a sum of 6.0; if the same grandchild also sits
	 * under another parent with sum 4.0, counter ends at 10.0.
	 */
	private void processBOMLine(Map lineInfo, double pqty) throws IMANException, Exception
	{
		IMANComponentBOMLine line = (IMANComponentBOMLine)lineInfo.get("BOMLine");
		IMANComponentItemRevision rev = line.getItemRevision();

		// A missing or blank quantity counts as 1; a non-numeric one makes Double.parseDouble
		// throw and ends the report.
		String qty = (String)lineInfo.get("Quantity");
		if( qty == null || qty.trim().length() < 1 )
		{
			qty = "1";
		}
		
		double sum = NumericCalculator.mulD(pqty, Double.parseDouble(qty));
		String id = line.getItem().getProperty("item_id");
		// Totals accumulate over every occurrence of the item, including occurrences skipped below
		// as already visited.
		if ( counter.containsKey(id) )
		{
			double existing = ((Double)counter.get(id)).doubleValue();
			double sumll = NumericCalculator.addD(sum, existing);
			counter.put(id, new Double(sumll));
		}
		else
		{
			counter.put(id, new Double(sum));
		}

		// Only these three types contribute rows; lines of other types still add to counter and
		// are still descended.
		if ( rev.getItem().getType().equals("零部件") || rev.getItem().getType().equals("成件") || rev.getItem().getType().equals("标准件"))
		{
			String ItemID = rev.getItem().getProperty("item_id");
			System.out.println("Item : "+ ItemID);
			Map map = collectMatRationForm(rev);//收集该零部件的工艺版本下的表单
			// The visited check comes after collectMatRationForm, so forms are read again on
			// repeat occurrences but no duplicate rows are produced.
			if ( !treeMap.containsKey(ItemID) )//没遍历通过该零部件
			{
				treeMap.put(ItemID,ItemID);
				getZJColValue(rev, map);
				getZCColValue(rev, map);
			}	
		}
		
		IMANComponentItemRevision meRev = null;
		String[] meChildIds = null;
		// A process revision may point to an ME component through MEComponentID and
		// MEComponentRevID; both must be non-blank for the link to be followed.
		IMANComponent	com1 = CustomizeUtilities.getWhereReferencedNewestComponent(
										line.getItemRevision(), IMANComponentMEProcessRevision.class, "总工艺 Revision");
		if ( com1 != null )
		{			
			IMANComponentForm masterForm = (IMANComponentForm)(com1.getChildren("IMAN_master_form_rev")[0]).getComponent();
			//取工位组件的ID
			String meId = masterForm.getFormIMANProperty("MEComponentID").getStringValue();					 
			String meRevId = masterForm.getFormIMANProperty("MEComponentRevID").getStringValue();
			if(meId!=null && meId.trim().length()>0 && meRevId!=null && meRevId.trim().length()>0)
			{
				IMANComponentItemRevisionType itemRevType = (IMANComponentItemRevisionType)session.getTypeComponent("ItemRevision");
				meRev = (IMANComponentItemRevision)itemRevType.findRevision(meId, meRevId);
				// A referenced ME component that cannot be found aborts the whole report.
				if (meRev==null)
				{
					throw new Exception("工艺组件["+meId+"/"+meRevId+"] 不存在");
				}
				IMANComponentForm memeMasterForm = (IMANComponentForm)(meRev.getChildren("IMAN_master_form_rev")[0]).getComponent();
				//取工位组件的子零部件
				if (meRev.getItem().getType().equals("工艺组件"))
				{
					meChildIds = memeMasterForm.getFormIMANProperty("MEChildren").getStringValueArray();
				}
					
				Map map = collectMatRationForm(meRev);//收集该工位工艺版本下面的表单记录			
				// Keyed by the ME component id, so the forms of one component are emitted once
				// even if several parts share it; the rows are recorded under the current line's
				// revision id and name.
				if ( !treeMap.containsKey(meId) )//没遍历通过包含该工位的零部件
				{
					treeMap.put(meId,meId);
					getZJColValue(rev, map);
					getZCColValue(rev, map);
				}			
			}
		}
		
		Vector children = CustomizeUtilities.getChildLines(line);
		Vector v1 = new Vector();//不在工位里面的子件
		Vector v2 = new Vector();//处于工位里面的子件
		
		// Children are split by exact item id match against meChildIds.
		for (int i = 0; i < children.size(); i++)
		{
			Map childLineInfo = (Map)children.get(i);
			IMANComponentBOMLine childLine = (IMANComponentBOMLine)childLineInfo.get("BOMLine");
			String childId = childLine.getItem().getProperty("item_id");
			
			boolean isInMe = false;
			if(meChildIds!=null && meChildIds.length>0)
			{	
				for(int k=0;k<meChildIds.length; k++)
				{
					if(childId.equals(meChildIds[k]))
					{
						isInMe = true;
						break;
					}					
				}
			}
			if(isInMe && meRev!=null && meRev.getItem().getType().equals("工艺组件"))//处于工位里面的子件
			{
				v2.add(childLineInfo);
			}
			else//不在工位里面的子件
			{
				v1.add(childLineInfo);
			}
		}
		
		// Children listed in the ME component are walked before the rest, and both groups receive
		// this line's sum as their parent quantity; the order decides which child marks a shared
		// id as visited in treeMap first.
		for( int k=0; k<v2.size(); k++ )
		{
			processBOMLine((Map)v2.get(k), sum);
		}
		
		for( int k=0; k<v1.size(); k++ )
		{
			processBOMLine((Map)v1.get(k), sum);
		}
	}
	
	/**
	 * Writes a VBScript Sub named addContent plus type, taking Row and one argument per column,
	 * that assigns each argument to the sheet1 cell in that row at the column configured as
	 * type.COL.n. Example: ColumnCount 2 with COL.1=A and COL.2=C gives Sub
	 * addContentX(Row,s0,s1), with lines setting sheet1.Cells(Row, A).Value =s0 and
	 * sheet1.Cells(Row, C).Value =s1.
	 */
	private void addSub(FileWriter fw, String type, Registry reg) throws IOException, Exception
	{
		StringBuffer sbuf = new StringBuffer();
		
		String colCount = reg.getString(type+".ColumnCount","NULL");
		System.out.println("ColumnCount1 ="+colCount);
		// A missing ColumnCount key is caught through the NULL default; a non-numeric value makes
		// parseInt throw instead.
		if (colCount.equals("NULL"))
		{
			throw new Exception("column count has not set in the property file");
		}
		int c = Integer.parseInt(colCount);		
		if( c < 1)
		{
			throw new Exception("column count less than 1？");
		}
		
		sbuf.append("Sub addContent"+type+"(Row");
		for (int i = 0; i < c; i++)
		{
			sbuf.append(",s"+i);
		}
		sbuf.append(")\n");
		// Columns are numbered from 1 in the registry but arguments from s0.
		for (int i = 0; i < c; i++)
		{
			sbuf.append("\tsheet1.Cells(Row, ");
			String colNo = reg.getString(type+".COL."+(i+1));
			sbuf.append(colNo + ").Value =");
			sbuf.append("s"+i + "\n");
		}
		sbuf.append("End Sub\n");
		fw.write(sbuf.toString());
	}
	
	/**
	 * Runs the generated script with Wscript and blocks until it exits. Failures are only printed,
	 * so run checks for the output file afterwards to notice a script that did not produce it.
	 */
	public void startPrint()
	{
		try
		{
			String cpath = getTempDir();
			if(!cpath.endsWith(File.separator))
			{
				cpath = cpath + File.separator;
			}
					
			// The script name must match the one editCmdFile creates in the same temp directory.
			String[] cmds = {"Wscript.exe", cpath+"CastMatRationReport1"+"_main.vbs"};
			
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
	 * Recreates the script file in the temp directory and fills it; saveFile is either an output
	 * path or the word print, and templateFile is the Excel workbook the script opens.
	 */
	public File editCmdFile(String saveFile, String templateFile) throws IMANException, IOException, Exception
	{
		File file = null;
		String cpath = getTempDir();
		if (!cpath.endsWith(File.separator))
		{
			cpath = cpath + File.separator;
		}
		System.out.println("cpath = " + cpath);
	
		file = new File(cpath, "CastMatRationReport1_main.vbs");
		createNewFile(file);
		editDataFile(file, saveFile, templateFile);
		
		return file;
	}
	
	/**
	 * Deletes any existing file first so the script starts empty.
	 */
	private void createNewFile(File f) throws IOException
	{
		if (f.exists())
		{
			f.delete();
		}
		f.createNewFile();
	}
	
	/**
	 * Returns the JVM temp directory with a trailing separator.
	 */
	public String getTempDir()
	{
		String filepath = System.getProperty("java.io.tmpdir");
		return filepath.endsWith(File.separator) ? filepath : filepath + File.separator;
	}

	/**
	 * Writes the VBScript that builds the report. The two Sub definitions from addSub reach the
	 * file before the Excel setup lines, because addSub writes to fw directly while those lines
	 * wait in sbuf. Sheet-1 rows go to sheet 铸件合金 and sheet-2 rows to sheet 材料定额, with
	 * AddDataReportScript writing the row calls for each list. A total page count is written when
	 * configured, then the script either previews or saves, and quits Excel.
	 */
	private void editDataFile(File file, String filePath, String filePath2) throws IOException, Exception
	{
		String tp = getTempDir();

		Registry reg = Registry.getRegistry("com.dramevik.iman.report.report_configuration");
		FileWriter fw = new FileWriter(file);		
		try
		{
		if( !tp.endsWith("\\") )
		{
			tp = tp + "\\";
		}
		
		String excelDir = filePath2;		
		StringBuffer sbuf = new StringBuffer();
		sbuf.append("Dim objXL\n");
		sbuf.append("Set objXL = WScript.CreateObject(\"Excel.Application\")\n");
		sbuf.append("objXL.Visible = FLASE\n");
		sbuf.append("Set eb = objXL.Workbooks.Add(\"" + excelDir + "\")\n");
		
		addSub(fw, "CastMatRationReport1", reg);//report::从registery文件中获得该内容
		addSub(fw, "CastMatRationReport2", reg);
		sbuf.append("Dim i, k \n");
		sbuf.append("Set sheet1 = eb.Worksheets(\"铸件合金\")\n");
		sbuf.append("sheet1.Activate \n");
		
    	fw.write(sbuf.toString());	
    	System.out.println("DataList1 Size: " + dataList1.size());
    	System.out.println("DataList2 Size: " + dataList2.size());
    	
    	// script1 must finish writing before its pageCount is read; that count is passed to
    	// script2 and added to script2's count for the total.
    	AddDataReportScript script1 = new AddDataReportScript( 
    													fw, reg, "CastMatRationReport1", 
    													dataList1, titleInfo, 18, 1, 0 );
    	fw.write("Set sheet1 = eb.Worksheets(\"材料定额\")\n");
		fw.write("sheet1.Activate \n");
    	System.out.println("Sheet1.PageCount:" + script1.pageCount());
    	
    	AddDataReportScript script2 = new AddDataReportScript(
    													fw, reg, "CastMatRationReport2",
    													dataList2, titleInfo, 18, 0, script1.pageCount() );
    	
    	int pagecount = script1.pageCount() + script2.pageCount();
    	
		// The first sheet is reactivated so the page total and the final preview or save act on
		// it.
		fw.write("Set sheet1 = eb.Worksheets(\"铸件合金\")\n");
		fw.write("sheet1.Activate \n");
		
		StringBuffer sbuf3 = new StringBuffer();
		// Example: ROW 3 and COL E with 5 pages write the text 共 5 页 into cell E3; without the ROW
		// key nothing is written.
		String pageCR = reg.getString("CastMatRationReport1.PageCount1.ROW", "NULL");
		if( !pageCR.equals("NULL") )
		{
			int pageCountRow = Integer.parseInt(pageCR);
			String pageCountCol = reg.getString("CastMatRationReport1.PageCount1.COL");
			sbuf3.append("objXL.Range(\"" + pageCountCol + pageCountRow + "\").Select \n");
			sbuf3.append("objXL.ActiveCell.FormulaR1C1=\"共 " + pagecount + " 页\" \n");
		}
		fw.write(sbuf3.toString());
    	
		
		StringBuffer sbuf1 = new StringBuffer();		
		// The literal print selects preview mode, which makes Excel visible; any other value is
		// used as the SaveAs path.
		if (filePath.equals("print"))
		{
			sbuf1.append("objXL.Visible = TRUE\n");
			sbuf1.append("sheet1.PrintPreview\n");
		}
		else
		{
			System.err.println("File Path: " + filePath);
    		sbuf1.append("sheet1.SaveAs(\"" + filePath + "\")\n");
		}
		
		// Alerts are disabled before Quit so Excel closes without prompting.
		sbuf1.append("objXL.DisplayAlerts = False\n");
		sbuf1.append("objXL.Quit\n");
		sbuf1.append("set objXL = nothing\n");
		fw.write(sbuf1.toString());
		fw.flush();
		
		}
		finally
		{
			// The writer is flushed and closed even when building the script throws.
			try
			{
				fw.flush();
				fw.close();
			}
			catch( Exception ex )
			{
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Reads the 备件属性表 form of the newest process revision referencing the line, pairing BJ_Id with
	 * BJ_No by index. The loop runs to the longer array; a missing quantity defaults to 1 and a
	 * missing or blank id is skipped. Example: ids [A, B] and quantities [2] give A to "2" and B
	 * to "1". run calls it only for the root.
	 */
	private void readSingleBackupCount(IMANComponentBOMLine line) throws IMANException
	{
		IMANComponent comp = CustomizeUtilities.getWhereReferencedNewestComponent(
										line.getItemRevision(),
										IMANComponentMEProcessRevision.class, "总工艺 Revision");
		if(comp!=null)
		{
			IMANComponentItemRevision mepRev = (IMANComponentItemRevision)comp;
			
			IMANComponent formComp = CustomizeUtilities.getRelatedComponent(mepRev, IMANComponentForm.class, "备件属性表", "IMAN_specification");
			if(formComp!=null)
			{
				IMANComponentForm form = (IMANComponentForm)formComp;
				
				String[] bj_Ids= form.getFormIMANProperty("BJ_Id").getStringValueArray();
				int[] qtys = form.getFormIMANProperty("BJ_No").getIntValueArray();
				
				// Starting from 1 forces one pass even with two empty arrays; that pass finds no
				// id and adds nothing.
				int row = 1;
				row = bj_Ids.length>row?bj_Ids.length:row;
				row = qtys.length>row?qtys.length:row;
				for(int k=0; k<row; k++)
				{
					String id = (k>=bj_Ids.length?"":bj_Ids[k]);
					int qty = (k>=qtys.length?1:qtys[k]);
					if(id!=null && id.trim().length()>0)
					{
						singBackupCounter.put(id, Integer.toString(qty));
					}
				}
			}
		}
	}

	/**
	 * 按类型分组整理表1和表2的输出数据
	 */
	public void orderOuputData()
	{
		//专用件部分
		if (zyList1.size() > 0)
		{
			// Each section starts with a separator entry whose ID is Space--Row, which
			// fillSingleCount passes through without a count; rows follow in the map's key order.
			String[] spaceRow = createSpaceRow1("专用件");
		   	Map map = new Hashtable();
		  	map.put("ID", "Space--Row");
		   	map.put("Record", spaceRow);
		   	dataList1.add(map);
		   	
			Object[] keys1 = zyList1.keySet().toArray();
			for (int i = 0; i < keys1.length; i++)
		    {
		    	dataList1.add(zyList1.get(keys1[i]));
		    }
		}
	 	
		// 借用件 rows are walked in comparator order, and a new header naming the model is inserted
		// whenever the trimmed model differs from the previous row's. Example: models X, X, Y give
		// header X, two rows, header Y, one row.
		if (jyList1.size() > 0)
		{
			String preXingHao = null;
			Object[] keys1 = jyList1.keySet().toArray();
			for (int i = 0; i < keys1.length; i++)
			{
				Map temp = (Map)jyList1.get(keys1[i]);
				String xh = (String)temp.get("XingHao");
				if( preXingHao==null || !preXingHao.equals(xh.trim()) )
				{
					String[] spaceRow = createSpaceRow1("借用件("+xh+")");
				   	Map map = new Hashtable();
				  	map.put("ID", "Space--Row");
				   	map.put("Record", spaceRow);
				   	dataList1.add(map);
				   	
				   	preXingHao = xh.trim();
				}
				dataList1.add(jyList1.get(keys1[i]));
			}
		}

		//成件部分
		if(cjList1.size() > 0)
		{
			String[] spaceRow = createSpaceRow1("成件");
			Map map = new Hashtable();
			map.put("ID", "Space--Row");
			map.put("Record", spaceRow);
			dataList1.add(map);

			Object[] keys2 = cjList1.keySet().toArray();
			for (int i = 0; i < keys2.length; i++)
			{
				dataList1.add(cjList1.get(keys2[i]));
			}
		}
		//标准件部分
		if(bzList1.size() > 0)
		{
			String[] spaceRow = createSpaceRow1("标准件");
			Map map = new Hashtable();
			map.put("ID", "Space--Row");
			map.put("Record", spaceRow);
			dataList1.add(map);

			Object[] keys3 = bzList1.keySet().toArray();
			for (int i = 0; i < keys3.length; i++)
			{
				dataList1.add(bzList1.get(keys3[i]));
			}
		}
		
		
		//表2的数据
		if (zyList2.size() > 0)
		{
			// Sheet 2 uses the same section order, built with createSpaceRow2 so the label lands
			// in the name column.
			String[] spaceRow = createSpaceRow2("专用件");
		   	Map map = new Hashtable();
		  	map.put("ID", "Space--Row");
		   	map.put("Record", spaceRow);
		   	dataList2.add(map);
			Object[] keys1 = zyList2.keySet().toArray();
			for (int i = 0; i < keys1.length; i++)
		    {
		    	dataList2.add(zyList2.get(keys1[i]));
		    }
		}
	 	if (jyList2.size() > 0)
		{
			String preXingHao = null;
			Object[] keys1 = jyList2.keySet().toArray();
			for (int i = 0; i < keys1.length; i++)
			{
				Map temp = (Map)jyList2.get(keys1[i]);
				String xh = (String)temp.get("XingHao");
				if( preXingHao==null || !preXingHao.equals(xh.trim()) )
				{
					String[] spaceRow = createSpaceRow2("借用件("+xh+")");
				   	Map map = new Hashtable();
				  	map.put("ID", "Space--Row");
				   	map.put("Record", spaceRow);
				   	dataList2.add(map);
				   	
				   	preXingHao = xh.trim();
				}
				dataList2.add(jyList2.get(keys1[i]));
			}
		}
		if(cjList2.size() > 0)
		{
			String[] spaceRow = createSpaceRow2("成件");
			Map map = new Hashtable();
			map.put("ID", "Space--Row");
			map.put("Record", spaceRow);
			dataList2.add(map);
			Object[] keys2 = cjList2.keySet().toArray();
			for (int i = 0; i < keys2.length; i++)
			{
				dataList2.add(cjList2.get(keys2[i]));
			}
		}
		if(bzList2.size() > 0)
		{
			String[] spaceRow = createSpaceRow2("标准件");
			Map map = new Hashtable();
			map.put("ID", "Space--Row");
			map.put("Record", spaceRow);
			dataList2.add(map);
			Object[] keys3 = bzList2.keySet().toArray();
			for (int i = 0; i < keys3.length; i++)
			{
				dataList2.add(bzList2.get(keys3[i]));
			}
		}
	}
	
	/**
	 * 建立表1的分隔行.
	 */
	public String[] createSpaceRow1(String s)
	{
		// The label goes in column 0, the id column of sheet 1; the other cells are empty strings
		// rather than null.
		String ss[] = new String[18];
		for (int i = 0; i < ss.length; i++)
		{
			ss[i] ="";
		}
		ss[0] = s;
		return ss;
	}
	/**
	 * 建立表2的分隔行.
	 */
	public String[] createSpaceRow2(String s)
	{
		// The label goes in column 1 because column 0 of sheet 2 is the sequence number column.
		String ss[] = new String[18];
		for (int i = 0; i < ss.length; i++)
		{
			ss[i] ="";
		}
		ss[1] = s;
		return ss;
	}

	/**
	 * Reads the model from the root's master form on every call; root must already be set by run.
	 */
	public String productXH() throws IMANException
	{
		IMANComponentItemRevision rev = root.getItemRevision();
		IMANComponentForm master = (IMANComponentForm)(rev.getChildren("IMAN_master_form_rev")[0]).getComponent();
		return CustomizeUtilities.getFormPropertyStringValue(master, "lbj_xh");
	}

	/**
	 * Rewrites both lists from Map entries to bare String[] records, writing the total from
	 * counter into column 5 of sheet 1 and column 3 of sheet 2. Totals go through Double.toString,
	 * so 6 appears as 6.0; ids missing from counter get 1. The records are edited in place, so the
	 * bucket maps see the same changed arrays. It expects Map entries, so it must follow
	 * orderOuputData and run once.
	 */
	public void fillSingleCount()
	{
		Vector vector = new Vector();
		for (int i = 0; i < dataList1.size(); i++)
		{
			Map map = (Map)dataList1.get(i);
			String key = (String)map.get("ID");
			String[] temp = (String[])map.get("Record");
			if( key.equals("Space--Row") )
			{
				vector.add(temp);
			}
			else
			{
				if(counter.containsKey(key))
				{
					Double num = (Double)counter.get(key);				
					temp[5] = num.toString();
				}
				else
				{
					temp[5] = "1";
				}
				vector.add(temp);
			}
			
		}
		
		dataList1.clear();
		for (int k = 0; k < vector.size(); k++)
		{
			dataList1.add(vector.get(k));
		}
	
		vector.clear();
		for (int i = 0; i < dataList2.size(); i++)
		{
			Map map = (Map)dataList2.get(i);
			String key = (String)map.get("ID");		
			String[] temp = (String[])map.get("Record");
			if( key.equals("Space--Row") )
			{
				vector.add(temp);
			}
			else
			{
				if(counter.containsKey(key))
				{
					Double num = (Double)counter.get(key);				
					temp[3] = num.toString();
				}
				else
				{
					temp[3] = "1";
				}
				vector.add(temp);
			}
			
		}
		
		dataList2.clear();
		for (int k = 0; k < vector.size(); k++)
		{
			dataList2.add(vector.get(k));
		}
	}

	/**
	 * Gathers forms from the newest process revision that references rev and from its direct child
	 * lines, using a temporary BOM window opened on that revision. The returned map holds up to
	 * two Vector entries, MatForm and CustForm, each a list of maps with the form and the process
	 * revision it came from; it is empty when no process revision exists. Only one level of
	 * children is read.
	 */
	private Map collectMatRationForm(IMANComponentItemRevision rev)throws Exception
	{		
		Map map = new Hashtable();
		
		IMANComponentMEProcessRevision mepRev = (IMANComponentMEProcessRevision)(CustomizeUtilities.getWhereReferencedNewestComponent(rev, IMANComponentMEProcessRevision.class, "总工艺 Revision"));
		if( mepRev==null )
		{
			return map;
		}
		IMANComponentBOMWindow bomWin = createBOMWindow();
		IMANComponentBOMLine line = bomWin.setWindowTopLine(null, mepRev, null, null);
		addValidForm(line, map);
		AIFComponentContext[] context = line.getChildren();
		if (context != null && context.length > 0)
		{
			for ( int i=0; i<context.length; i++ )
			{
				IMANComponentBOMLine child = ( IMANComponentBOMLine )context[i].getComponent();
				addValidForm(child, map);
			}
		}
		
		if (bomWin != null) 
		{
			bomWin.close();
			bomWin = null;
		}
		
		return map;		
	}
	
	/**
	 * Creates a new BOM window on each call; the caller closes it, as collectMatRationForm does.
	 */
	public IMANComponentBOMWindow createBOMWindow() throws IMANException
	{
		IMANComponentBOMWindowType bomWinType = (IMANComponentBOMWindowType)session.getTypeComponent("BOMWindow");
		IMANComponentBOMWindow bomWin = (IMANComponentBOMWindow)bomWinType.create(null);
		return bomWin;
	}
	
	/**
	 * Only lines whose revision is a process revision are scanned. A form goes under MatForm when
	 * its type appears in validFormType and under CustForm when its type is 铸件合金材料定额表; one form
	 * can land in both lists.
	 */
	private void addValidForm(IMANComponentBOMLine line, Map map) throws IMANException
	{
		IMANComponentItemRevision rev = line.getItemRevision();
		if( rev instanceof IMANComponentMEProcessRevision )
		{
			IMANComponent[] comps = CustomizeUtilities.getRelatedComponents(rev, IMANComponentForm.class, null, "IMAN_specification");
			if (comps == null)
			{
				return;
			}
			for (int k = 0; k < comps.length; k++)
			{
				if ( acceptForm((IMANComponentForm)comps[k]) )
				{
					if ( map.containsKey("MatForm") )
					{
						Vector vector = (Vector)map.get("MatForm");
						Map formmap = new Hashtable();
						formmap.put("Form",(IMANComponentForm)(comps[k]));
						formmap.put("MEP", rev);
						vector.add(formmap);
					}
					else
					{
						Vector vector = new Vector();
						Map formmap = new Hashtable();
						formmap.put("Form",(IMANComponentForm)(comps[k]));
						formmap.put("MEP",rev);
						vector.add(formmap);
						map.put("MatForm", vector);
					}
				}
				if (comps[k].getType().equals("铸件合金材料定额表"))//铸件合金材料定额表
				{
					if ( map.containsKey("CustForm") )
					{
						Vector vector = (Vector)map.get("CustForm");
						Map formmap = new Hashtable();
						formmap.put("Form",(IMANComponentForm)(comps[k]));
						formmap.put("MEP", rev);
						vector.add(formmap);
					}
					else
					{
						Vector vector = new Vector();
						Map formmap = new Hashtable();
						formmap.put("Form",(IMANComponentForm)(comps[k]));
						formmap.put("MEP",rev);
						vector.add(formmap);
						map.put("CustForm", vector);
					}
				}
			}
		}
	}
	
	/**
	 * Exact, case-sensitive match against the LOV entries; validFormType must be loaded by
	 * loadValidFormList before any call.
	 */
	public boolean acceptForm(IMANComponentForm form)
	{
		String formType = form.getType();
		for (int i = 0; i < validFormType.length; i++)
		{
			if (validFormType[i].equals(formType))
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Fails the report when the LOV 主要材料定额列表 does not exist; each value is cast to String.
	 */
	private void loadValidFormList() throws IMANException, Exception
	{
		IMANComponentListOfValues lov = (IMANComponentListOfValues)IMANComponentListOfValuesType.findLOVByName(session, "主要材料定额列表");	
		if( lov == null)
		{
			throw new Exception("未定义值列表'主要材料定额列表!");
		}
		Object[] object = lov.getListOfValues().getListOfValues();
		validFormType = new String[object.length];	
		for (int i = 0; i < object.length; i++)
		{
			validFormType[i] = (String)object[i];
		}	
	}

	//通过以上各方法的调用,获取单个表单的数值放在map里,将map的数值放在Vector里
	public void run()
	{
		// The root is read from the BOM panel's tree table; nothing is reset until the root checks
		// pass, so an early return leaves the previous run's data in place.
		root = pseApp.getBOMPanel().getTreeTable().getRoot();
		if (root == null)
		{
			MessageBox.post("请载入产品结构对象", "消息", 1);
			return;
		}
		
		try
		{
			//对于不是零部件类型的物料不能生成报表.
			if(!root.getItem().getType().equals("零部件"))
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

		// Counters are recreated, while the lists and buckets are created once and cleared on
		// later runs, so rows from an earlier report never mix in.
		counter = new Hashtable();
		singBackupCounter = new Hashtable();
		WaittingDialog wdlg = null;
		AIFDesktop desktop = session.getCurrentApplication().getDesktop();

		//取固定内容的列表
		titleInfo = new Hashtable();
		
		if (dataList1 == null)
		{
			dataList1 = new ArrayList();
		}
		dataList1.clear();
		if (dataList2 == null)
		{
			dataList2 = new ArrayList();
		}
		dataList2.clear();
		if (zyList1 == null)
		{
			zyList1 = new TreeMap();
		}
		zyList1.clear();
		if (jyList1 == null)
		{
			// The 借用件 buckets need JYPartComparator because their keys are the record maps
			// themselves, which have no natural order.
			jyList1 = new TreeMap(new JYPartComparator());
		}
		jyList1.clear();
		if (bzList1 == null)
		{
			bzList1 = new TreeMap();
		}
		bzList1.clear();
		if (cjList1 == null)
		{
			cjList1 = new TreeMap();
		}
		cjList1.clear();
		if (zyList2 == null)
		{
			zyList2 = new TreeMap();
		}
		zyList2.clear();
		if (jyList2 == null)
		{
			jyList2 = new TreeMap(new JYPartComparator());
		}
		jyList2.clear();
		if (bzList2 == null)
		{
			bzList2 = new TreeMap();
		}
		bzList2.clear();
		if (cjList2 == null)
		{
			cjList2 = new TreeMap();
		}
		cjList2.clear();

		try
		{
			InputDialog input = new InputDialog( session,"填写工艺Document的Item信息"); 
		 	 
			input.setVisible(true);
			// Any dialog result other than 1 ends the action before the desktop is locked.
			if( input.action() != 1	)//1 not cancel return
			{
				return;
			}
			String itemId = input.itemid();
			String itemRev = input.itemrev();
			String objectName = input.name();	
			String bianHao = input.bianHao();
			
			IMANComponentItemType itemType = (IMANComponentItemType)session.getTypeComponent("Item");
			IMANComponentItemRevisionType revType = (IMANComponentItemRevisionType)session.getTypeComponent("ItemRevision");
			IMANComponentItemRevision docRev = null;
			// A new id creates the document item with the given revision and places it in the
			// user's new-stuff folder; an existing item gets the requested revision, created by
			// revising when it does not exist yet.
			IMANComponentItem item = (IMANComponentItem)itemType.find(itemId);
			if( item == null )
			{
				item = (IMANComponentItem)itemType.create(itemId, itemRev, "工艺Document", objectName, "", null);
				docRev = (IMANComponentItemRevision)item.getLatestItemRevision();
				session.getUser().getNewStuffFolder().add("contents", item);
			}
			else
			{
				docRev = (IMANComponentItemRevision)(revType.findRevision(itemId,itemRev));
				if(docRev==null)
				{
					docRev = (IMANComponentItemRevision)item.revise(itemRev, objectName, "");
				}
			}
						
			// From here the desktop is locked; the finally block unlocks it and hides the wait
			// dialog on every exit path.
			desktop.setBusyAndLock("waitting for report");
			desktop.setEnabled(false);

			// Must run before processBOMLine because addValidForm calls acceptForm.
			loadValidFormList();
			wdlg = new WaittingDialog(desktop, "等待", "  正在生成铸件合金材料定额报表 ......");
			wdlg.setVisible(true);

			//Product Properties
			IMANComponentForm form = (IMANComponentForm)(root.getItemRevision().getChildren("IMAN_master_form_rev")[0]).getComponent();
			String productXH = form.getFormIMANProperty("lbj_xh").getStringValue();
			if(productXH == null)
			{
				productXH = ""; 
			}
			titleInfo.put("ProductType1", productXH);
			titleInfo.put("ProductType", productXH);
			titleInfo.put("ProductName1", root.getItemRevision().getProperty("object_name"));
			titleInfo.put("BianHao", bianHao);
			titleInfo.put("BianHao1", bianHao);
			titleInfo.put("RevId", docRev.getProperty("item_revision_id"));
			titleInfo.put("YiBiao", "艺表314");

			// Backup counts must be loaded before the traversal, since getZJColValue and
			// getZCColValue read singBackupCounter.
			readSingleBackupCount( root );
		
			// The root enters the walk as a line of quantity 1 under a parent quantity of 1, so
			// its own total is 1.0.
			Map map = new Hashtable();
			map.put("ID", root.getItem().getProperty("item_id"));
			map.put("Quantity", "1");
			map.put("BOMLine", root);
			processBOMLine(map, 1);
			// orderOuputData reads the buckets filled by the walk, and fillSingleCount converts
			// its output, so this order is required.
			orderOuputData();
			fillSingleCount();
			
			DatasetFinder df = new DatasetFinder(session);
			IMANComponentDataset dataset = df.FindDatasetByName("CustMatRationTemplate");
			// The Excel template is exported from the CustMatRationTemplate dataset into the temp
			// directory; a stale cast.xls is deleted so that its presence after the script shows a
			// new file was written.
			File templateFile = df.ExpertFileToDir(dataset, "excel", "CustMatRationTemplate.xls", getTempDir());
			
			String outfilePath = getTempDir() + "cast.xls";
						
			if (!outfilePath.endsWith(".xls"))
			{
				outfilePath = outfilePath + ".xls";
			}
			File outfile = new File(outfilePath);
			if (outfile.exists() && !outfile.delete())
			{
				throw new IOException("Cannot delete " + outfilePath);
			}
			// editCmdFile writes the script and startPrint runs it synchronously; the existence
			// check catches a script that failed without an exception.
			editCmdFile(outfilePath, templateFile.getCanonicalPath());
			startPrint();
			if (!outfile.exists())
			{
				throw new Exception("报表文件未生成: " + outfilePath);
			}
					
			String[] filePathNames = new String[1];
			filePathNames[0] = outfilePath;
			String[] namedRefs = new String[1];
			namedRefs[0] = "excel";

			// An existing dataset named 铸件合金材料定额报表 under IMAN_specification is reused with its
			// excel files removed; with several matches each has its files removed and the last
			// one is kept. Otherwise a new MSExcel dataset is created and attached.
			IMANComponent[] comps = docRev.getRelatedComponents("IMAN_specification");
			IMANComponentDataset ds = null;
			if( comps!=null && comps.length>0 )
			{
				for( int i=0; i<comps.length; i++ )
				{
					if( comps[i] instanceof IMANComponentDataset )
					{
						if( comps[i].getIMANProperty("object_name").getStringValue().equals("铸件合金材料定额报表") )
						{
							ds = (IMANComponentDataset)comps[i];
							ds.removeFiles("excel");
						}
					}
				}
			}
			if( ds==null )
			{
				IMANComponentDatasetType datasetType = (IMANComponentDatasetType)session.getTypeComponent("Dataset");
				ds = (IMANComponentDataset)datasetType.create("铸件合金材料定额报表","","MSExcel");
				docRev.add("IMAN_specification", ds);
			}
			
			if(ds!=null)
			{
				ds.setFiles(filePathNames, namedRefs);
				// The dataset is locked only around save and unlocked even when save throws.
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
			// Any failure is shown to the user; the finally block still runs after this return.
			ex.printStackTrace();
			MessageBox.post(ex.toString(), "错误", 1);
			desktop.setEnabled(true);
			treeMap.clear();
			return;
		}
		finally
		{
			desktop.setIdleAndUnlock();
			desktop.setEnabled(true);
			treeMap.clear();
			if (wdlg != null) 
			{
				wdlg.setVisible(false);
			}
		}
	}
	
	/**
	 * Turns text into a VBScript string literal: trims it, wraps it in quotes, doubles embedded
	 * quotes and splices line breaks in as Chr(10) and Chr(13) concatenations. Null becomes an
	 * empty literal. Example: a"b becomes "a""b", and x, a line feed, y becomes "x" & Chr(10) &
	 * "y".
	 */
	public static String addComma(String s)
	{
		if( s == null )
		{
			return "\"\"";
		}
		String temp = s.trim();
		StringBuffer buff = new StringBuffer();
		buff.append("\"");
		for (int i = 0; i < temp.length(); i++)
		{
		  char c = temp.charAt(i);
		  if ((c == '\n') && (i < (temp.length() - 1)))
		  {
			buff.append("\"");
			buff.append(" & Chr(10) & ");
			buff.append("\"");
		  }
		  else if (c == '\r')
		  {
			buff.append("\"");
			buff.append(" & Chr(13) & ");
			buff.append("\"");
		  }
		  else if (c == '"')
		  {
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
