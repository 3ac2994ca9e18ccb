/*
 * Builds a process-route Excel report from the product structure loaded in the PSE application and
 * stores it as a dataset on a document revision. run checks the root, finds or creates the
 * document item, then walks the BOM with processBOMLine, which calls getColValue to add one
 * 14-column record per matching part and per linked process component to dataList. fillSingleCount
 * swaps column 8 for the totals gathered in counter, and editCmdFile writes a VBScript that fills
 * a workbook built from the exported template, which startPrint runs through Wscript. The shared
 * fields are reset by run and filled in that order, so each step relies on what the one before
 * left behind.
 */
package com.dramevik.iman.report;

import com.velnerix.aif.AIFDesktop;
import com.velnerix.aif.common.actions.AbstractAIFAction;
import com.velnerix.iman.kernel.IMANComponent;
import com.velnerix.iman.kernel.IMANComponentBOMLine;
import com.velnerix.iman.kernel.IMANComponentDataset;
import com.velnerix.iman.kernel.IMANComponentDatasetType;
import com.velnerix.iman.kernel.IMANComponentForm;
import com.velnerix.iman.kernel.IMANComponentItem;
import com.velnerix.iman.kernel.IMANComponentItemRevision;
import com.velnerix.iman.kernel.IMANComponentItemRevisionType;
import com.velnerix.iman.kernel.IMANComponentItemType;
import com.velnerix.iman.kernel.IMANComponentProcess;
import com.velnerix.iman.kernel.IMANComponentUser;
import com.velnerix.iman.kernel.IMANException;
import com.velnerix.iman.kernel.IMANProperty;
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
 * A desktop action whose run method does all the work. The other public methods rely on fields
 * that run sets, so they are only meaningful after run has begun.
 */
public class MEProcessRouteReport extends AbstractAIFAction{
	
	PSEApplication pseApp;
	Registry registry ;
	/**
	 * Keys are the cell names listed in the registry "Cells-Setting" and "Cells-Setting1" arrays.
	 * addPageSetting calls toString on each lookup, so every configured name must be put here by
	 * run.
	 */
	Map titleInfo;
	/**
	 * During traversal each entry is a Map with "ID" and "Record". fillSingleCount then replaces
	 * them with the bare String[] records, and that is the form editDataFile casts to.
	 */
	List dataList;
	IMANSession session;
	/**
	 * Keyed by item_id. Each value is a Double: the sum, over every occurrence, of the line
	 * quantity multiplied by all ancestor quantities.
	 */
	protected Hashtable counter;// 零件在产品中使用次数
	/**
	 * Keyed by spare-part item_id with the count stored as a String. It is filled only from the
	 * root's spare form, in readSingleBackupCount.
	 */
	protected Hashtable singBackupCounter;//零件对应的备件数
	IMANComponentBOMLine root;
	
	private static final String reportType = "MEProcessRouteReport";
	private TreeMap treeMap = new TreeMap();
	Registry customReg = Registry.getRegistry("com.dramevik.iman.report.report_configuration");
	
	/**
	 * Set from the session user in run. getColValue compares it with a process form's owning user.
	 */
	private String currentUser="";
	/**
	 * Loaded lazily on first use through loadClass. Because it is static, every instance shares
	 * the cached value.
	 */
	static Class mepRevisionClass ;
	static Class formClass ;
	
	public MEProcessRouteReport(PSEApplication aif, String String) {
		super(aif, String);
		pseApp = aif;
		session = (IMANSession) aif.getSession();
	}
	

	
	/**
	 * Builds one report record for rev and appends it to dataList. If a process revision
	 * references rev, it also sets that process form's "edit" flag. level picks which of the seven
	 * ID columns holds the item_id. With isMe set, the record is keyed by the parent's ID so
	 * fillSingleCount assigns it the parent's quantity.
	 */
	private void getColValue(IMANComponentItemRevision rev,
						IMANComponentItemRevision parent,
						int level,
						boolean isMe,
						String assemblyQty) throws Exception{
		String levelID1="";
		String levelID2="";
		String levelID3="";
		String levelID4="";
		String levelID5="";
		String levelID6="";
		String levelID7="";
		String itemName="";//  str[7]
		String dantai=""; //单台用量  str[8]
		String dantaibeijian="";  //单台备件数量  str[9]
		String mainUnit="";  //主供货单位  str[10]
		String ruKu="";   //入库    str[12]
		String remark="";   // 备注  str[13]
		String coopInfo="";
		
		try {
			String itemId = rev.getItem().getProperty("item_id");
			// Level n puts the ID in record[n-1]. For example, level 3 goes to record[2]. A level
			// above 7 leaves all seven ID columns blank.
			switch(level){
			case 1:
				levelID1=itemId;
				break;
			case 2:
				levelID2=itemId;
				break;
			case 3:
				levelID3=itemId;
				break;
			case 4:
				levelID4=itemId;
				break;
			case 5:
				levelID5=itemId;
				break;
			case 6:
				levelID6=itemId;
				break;
			case 7:
				levelID7=itemId;
				break;
			default :
				break;
			}
			itemName = rev.getProperty("object_name");
			dantai="1";
			// Spare counts come only from the root's spare form. A part missing from it gets a
			// blank spare column.
			if(singBackupCounter.containsKey(itemId)){
				dantaibeijian = (String)singBackupCounter.get(itemId);
			}else{
				dantaibeijian = "";
			}
			String partType = rev.getItem().getType();
			String partXh="";
			// Expects at least one master form child. An empty result makes the [0] index throw,
			// which is not an IMANException, so it propagates out of the traversal.
			IMANComponentForm revMasterForm=(IMANComponentForm)rev.getChildren("IMAN_master_form_rev")[0].getComponent();
			System.out.println("零件的ID号："+rev.getProperty("item_id"));
			// Finds the newest revision of type "总工艺 Revision" that references rev. Supplier,
			// store and remark columns stay blank when there is none.
			IMANComponent mepComponent = CustomizeUtilities.
				getWhereReferencedNewestComponent(rev,mepRevisionClass!=null?mepRevisionClass:(mepRevisionClass=loadClass("com.velnerix.iman.kernel.IMANComponentMEProcessRevision")),"总工艺 Revision");
			if(mepComponent != null){
				IMANComponentItemRevision mepRev = (IMANComponentItemRevision)mepComponent;
				System.out.println("零件关联的总工艺版本："+mepRev.getProperty("item_revision_id"));
				IMANComponentForm mepRevForm=(IMANComponentForm)mepRev.getChildren("IMAN_master_form_rev")[0].getComponent();
				
				mainUnit=CustomizeUtilities.getFormPropertyStringValue(mepRevForm,"OfferUnit");
				// Only non-blank values go through CustomizeUtilities.cutWritten with "(". Blank
				// values are kept as they are.
				if(mainUnit!=null && mainUnit.trim().length()>0){
					mainUnit=CustomizeUtilities.cutWritten(mainUnit, "(");
				}
				ruKu=CustomizeUtilities.getFormPropertyStringValue(mepRevForm, "InStore");
				if(ruKu !=null && ruKu.trim().length()>0){
					ruKu=CustomizeUtilities.cutWritten(ruKu, "(");
				}
				remark=CustomizeUtilities.getFormPropertyStringValue(mepRevForm, "Remark");
				
				//coop info  1-6
				Vector coopVec = new Vector();
				String coopUnit1=CustomizeUtilities.getFormPropertyStringValue(mepRevForm, "CoopUnit1");
				String coopCode1=CustomizeUtilities.getFormPropertyStringValue(mepRevForm, "CoopCode1");
				if( (coopUnit1!=null && coopUnit1.trim().length()>0) 
					|| (coopCode1!=null && coopCode1.trim().length()>0))
					coopVec.add(CustomizeUtilities.cutWritten(coopUnit1, "(")+CustomizeUtilities.cutWritten(coopCode1, "("));
				String coopUnit2=CustomizeUtilities.getFormPropertyStringValue(mepRevForm, "CoopUnit2");
				String coopCode2=CustomizeUtilities.getFormPropertyStringValue(mepRevForm, "CoopCode2");
				if( (coopUnit2!=null && coopUnit2.trim().length()>0) 
						|| (coopCode2!=null && coopCode2.trim().length()>0))
						coopVec.add(CustomizeUtilities.cutWritten(coopUnit2, "(")+CustomizeUtilities.cutWritten(coopCode2, "("));
				String coopUnit3=CustomizeUtilities.getFormPropertyStringValue(mepRevForm, "CoopUnit3");
				String coopCode3=CustomizeUtilities.getFormPropertyStringValue(mepRevForm, "CoopCode3");
				if( (coopUnit3!=null && coopUnit3.trim().length()>0) 
						|| (coopCode3!=null && coopCode3.trim().length()>0))
						coopVec.add(CustomizeUtilities.cutWritten(coopUnit3, "(")+CustomizeUtilities.cutWritten(coopCode3, "("));
				String coopUnit4=CustomizeUtilities.getFormPropertyStringValue(mepRevForm, "CoopUnit4");
				String coopCode4=CustomizeUtilities.getFormPropertyStringValue(mepRevForm, "CoopCode4");
				if( (coopUnit4!=null && coopUnit4.trim().length()>0) 
						|| (coopCode4!=null && coopCode4.trim().length()>0))
						coopVec.add(CustomizeUtilities.cutWritten(coopUnit4, "(")+CustomizeUtilities.cutWritten(coopCode4, "("));
				String coopUnit5=CustomizeUtilities.getFormPropertyStringValue(mepRevForm, "CoopUnit5");
				String coopCode5=CustomizeUtilities.getFormPropertyStringValue(mepRevForm, "CoopCode5");
				if( (coopUnit5!=null && coopUnit5.trim().length()>0) 
						|| (coopCode5!=null && coopCode5.trim().length()>0))
						coopVec.add(CustomizeUtilities.cutWritten(coopUnit5, "(")+CustomizeUtilities.cutWritten(coopCode5, "("));
				String coopUnit6=CustomizeUtilities.getFormPropertyStringValue(mepRevForm, "CoopUnit6");
				String coopCode6=CustomizeUtilities.getFormPropertyStringValue(mepRevForm, "CoopCode6");
				if( (coopUnit6!=null && coopUnit6.trim().length()>0) 
						|| (coopCode6!=null && coopCode6.trim().length()>0))
						coopVec.add(CustomizeUtilities.cutWritten(coopUnit6, "(")+CustomizeUtilities.cutWritten(coopCode6, "("));
				// Joins the collected pairs with commas and no trailing comma. For example, pairs
				// "A1" and "B2" give "A1,B2". No pairs leave coopInfo empty.
				for(int k=0;k<coopVec.size();k++){
					if(k==0){
						coopInfo = coopVec.get(k).toString();
					}else{
						coopInfo=coopInfo+","+coopVec.get(k).toString();
					}
				}
				
				
				
			}
			//入库为"库"时取上层零件总工艺的供货单位
			if(parent!=null && ruKu.equals("库")){
				IMANComponent parCom = CustomizeUtilities.
					getWhereReferencedNewestComponent(parent,mepRevisionClass!=null?mepRevisionClass:(mepRevisionClass=loadClass("com.velnerix.iman.kernel.IMANComponentMEProcessRevision")),"总工艺 Revision");
				if(parCom != null){
					IMANComponentItemRevision parMepRev = (IMANComponentItemRevision)parCom;
					IMANComponentForm parMepRevForm=(IMANComponentForm)parMepRev.getChildren("IMAN_master_form_rev")[0].getComponent();
					ruKu=CustomizeUtilities.getFormPropertyStringValue(parMepRevForm,"OfferUnit");
				}
			}
			// Cuts again because a value taken from the parent's OfferUnit is still raw.
			if(ruKu !=null && ruKu.trim().length()>0){
				ruKu=CustomizeUtilities.cutWritten(ruKu, "(");
			}
			// Columns 0-6 hold level IDs, then name, quantity, spares, main supplier, cooperation
			// info, store and remark. Column 8 holds the line's own quantity until fillSingleCount
			// overwrites it.
			String[] record=new String[14];
			record[0]=levelID1;
			record[1]=levelID2;
			record[2]=levelID3;
			record[3]=levelID4;
			record[4]=levelID5;
			record[5]=levelID6;
			record[6]=levelID7;
			record[7]=itemName;
			record[8]=assemblyQty;
			record[9]=dantaibeijian;
			record[10]=mainUnit;
			record[11] = coopInfo;
			record[12]=ruKu;
			record[13]=remark;
			Map map = new Hashtable();
			// The ID key only chooses which counter total fillSingleCount writes into column 8.
			// The record content is not affected.
			if(isMe && parent!=null){
				map.put("ID", parent.getItem().getProperty("item_id"));
			}else{
				map.put("ID", itemId);
			}
			map.put("Record", record);
			dataList.add(map);
			
			// Runs after the record is added, so a failure here still leaves the row in the
			// report.
			if(mepComponent != null){
				IMANComponentItemRevision mepRevision = (IMANComponentItemRevision)mepComponent;
				IMANComponentForm mepRevisionForm=(IMANComponentForm)mepRevision.getChildren("IMAN_master_form_rev")[0].getComponent();
				
				boolean isReleased = false;
				//set if is released
				IMANComponent[] releaseList = mepRevision.getRelatedComponents("release_status_list");
				// A revision counts as released when it has any release status.
				if (releaseList != null && releaseList.length > 0) {
					isReleased = true;				
				}
				System.out.println("releaseStatus:="+isReleased);
				if(isReleased){
					System.out.println(mepRevision.getProperty("item_id")+"工艺已经归档");
				}else{
					System.out.println(mepRevision.getProperty("item_id")+"工艺未发布");
				}
				boolean inProcess = false;
				IMANComponentProcess job = mepRevisionForm.getCurrentJob();
				if (job != null){
					inProcess = true;
					System.out.println(mepRevision.getProperty("item_id")+"Form在流程中");
				}else{
					System.out.println(mepRevision.getProperty("item_id")+"Form不在流程中");
				}
				// set if is current user
				IMANComponentUser owner = (IMANComponentUser) mepRevisionForm.getIMANProperty("owning_user").getReferenceValue();
				String owningUser = owner.getProperty("user_id");
				System.out.println("owningUser:="+owningUser);
				System.out.println("currentUser:="+currentUser);
				// The flag is changed only when the current user owns the form, the revision is
				// unreleased, and the form is not in a workflow job.
				if(currentUser.equals(owningUser) && !isReleased && !inProcess){
					IMANProperty editable_p = mepRevisionForm.getFormIMANProperty("edit");
					String editValue = editable_p.getStringValue();
					System.out.println("edit value :="+editValue);
					//edit为空或为Y时改为N
					if(editValue == null || editValue.trim().length()<1 || editValue.equals("Y")){
						System.out.println("更改总工艺"+mepRevision.getProperty("item_id")+"的edit");
						mepRevisionForm.lock();
						try{
							editable_p.setStringValue("N");
							mepRevisionForm.save();
							System.out.println("成功更改总工艺"+mepRevision.getProperty("item_id")+"的edit");
						}catch(IMANException imane){
							imane.printStackTrace();
						}finally{
							mepRevisionForm.unlock();
						}
					}
				}
			}
		} catch (IMANException e) {
			e.printStackTrace();
		}
		return;
	}

	//  parent是上层的版本
	private void processBOMLine(Map lineInfo,IMANComponentItemRevision parent, int l, double pqty) throws IMANException,Exception {
		IMANComponentBOMLine line =(IMANComponentBOMLine)lineInfo.get("BOMLine");
		IMANComponentItemRevision rev = line.getItemRevision();
		String qty = (String)lineInfo.get("Quantity");
		// A missing or blank quantity counts as 1. Non-numeric text makes parseDouble throw, which
		// aborts the whole report.
		if(qty == null || qty.trim().length()<1) qty = "1";
		// The cumulative quantity handed down to children. For example, pqty 2 and a line quantity
		// of 3 give 6.
		double sum = NumericCalculator.mulD(pqty, Double.parseDouble(qty));;
		String id = line.getItem().getProperty("item_id");
		// Repeated occurrences add up. A part reached with 6 in one branch and 4 in another ends
		// at 10.0.
		if (counter.containsKey(id)) {
			double d1 = ((Double) counter.get(id));
			double sumll = NumericCalculator.addD((double) sum, d1);
			counter.put(id, new Double(sumll));
		} else {
			counter.put(id, new Double(sum));
		}
		
		IMANComponent mepComponent = CustomizeUtilities.
			getWhereReferencedNewestComponent(rev,mepRevisionClass!=null?mepRevisionClass:(mepRevisionClass=loadClass("com.velnerix.iman.kernel.IMANComponentMEProcessRevision")),"总工艺 Revision");
		//qty传输进去是本层数量
		if(rev.getItem().getType().equals("零部件")
				|| rev.getItem().getType().equals("成件")
				|| rev.getItem().getType().equals("标准件")){
			//mepComponent是被关联的工艺
			getColValue(rev,parent,l,false,qty);
		}
		
		IMANComponentItemRevision meRev=null;
		String[] meChildIds=null;
		// The process form's MEComponentID and MEComponentRevID point to a component revision.
		// Both must be non-blank for the lookup to happen.
		if(mepComponent != null){
			IMANComponentForm masterForm=(IMANComponentForm)mepComponent.getRelatedComponent("IMAN_master_form_rev");
			String meId = masterForm.getFormIMANProperty("MEComponentID").getStringValue();
			String meRevId = masterForm.getFormIMANProperty("MEComponentRevID").getStringValue();
			if(meId !=null && meId.trim().length() >0 &&
					meRevId !=null && meRevId.trim().length() >0){
				IMANComponentItemRevisionType itemRevType=(IMANComponentItemRevisionType)session.getTypeComponent("ItemRevision");
				meRev = itemRevType.findRevision(meId, meRevId);
				
				if(meRev==null){
					System.out.println("工艺组件["+meId+"/"+meRevId+"] 不存在");
				}else{
					IMANComponentForm memeMasterForm=(IMANComponentForm) meRev.getChildren("IMAN_master_form_rev")[0].getComponent();
					
					// Only a component of type "工艺组件" supplies an MEChildren list. Other types
					// still get a row, but their children are not regrouped.
					if(meRev.getItem().getType().equals("工艺组件")){
						meChildIds=memeMasterForm.getFormIMANProperty("MEChildren").getStringValueArray();
					}
						
					// The component row sits one level below the part and is keyed by the part's
					// ID. l is restored right after so later steps see the original level.
					l++;
					//add me line
					getColValue(meRev,line.getItemRevision(),l,true,"1");
					l--;
				}
			}
		}
		
		Vector children = CustomizeUtilities
		.getChildLines(line);
		Vector v1 = new Vector();
		Vector v2 = new Vector();
		// Splits the children: those whose item_id appears in MEChildren go to v2, all others to
		// v1.
		for (int i = 0; i < children.size(); i++) {
			Map childLineInfo = (Map)children.get(i);
			IMANComponentBOMLine childLine = (IMANComponentBOMLine)childLineInfo.get("BOMLine");
			String childId=childLine.getItem().getProperty("item_id");
			
			boolean isInMe=false;
			if(meChildIds!=null&&meChildIds.length>0){
				for(int k=0;k<meChildIds.length;k++){
					if(childId.equals(meChildIds[k])){
						isInMe = true;
						break;
					}
				}
			}
			
			if(isInMe && meRev != null && meRev.getItem().getType().equals("工艺组件")){
				v2.add(childLineInfo);
			}else{
				v1.add(childLineInfo);
			}
		}
		//v2 是在me 里面的东西
		for(int k=0;k<v2.size();k++){
			l+=2;
			processBOMLine((Map)v2.get(k),meRev,l, sum);
			l-=2;
		}
		// The rest go one level down with this line's revision as parent. l is restored after each
		// call so all siblings share a level.
		for(int k=0;k<v1.size();k++){
			l++;
			processBOMLine((Map)v1.get(k),line.getItemRevision(),l, sum);
			l--;
		}

	}

	/**
	 * Writes a VBScript Sub addContent(Row, s0..s(c-1)) that sets sheet1.Cells(Row, COL.i+1) to
	 * s(i) for each column. VBScript names are case-insensitive, so the later "Call AddContent"
	 * reaches it. It throws when ColumnCount is unset or below 1.
	 */
	private void addSub(FileWriter fw, Registry reg) throws IOException,
			Exception {
		StringBuffer sbuf = new StringBuffer();
		String colCount = reg.getString("MEProcessRouteReport.ColumnCount",
				"NULL");
		if (colCount.equals("NULL")) {
			throw new Exception("column count has not set in the property file");
		}
		int c = Integer.parseInt(colCount);
		if (c < 1) {
			throw new Exception("column count less than 1？");
		}
		sbuf.append("Sub addContent(Row");
		for (int i = 0; i < c; i++)	sbuf.append(",s" + i);
		sbuf.append(")\n");
		for (int i = 0; i < c; i++) {
			sbuf.append("\tsheet1.Cells(Row, ");
			String colNo = reg.getString(
					"MEProcessRouteReport.COL." + (i + 1));
			sbuf.append(colNo + ").Value =");
			sbuf.append("s" + i + "\n");
		}
		sbuf.append("End Sub\n");
		fw.write(sbuf.toString());
	}

	/**
	 * Writes the script part that copies page layouts, fills records page by page, and places
	 * title, page-number and page-count cells. pc is the ceiling of rowCount divided by
	 * ContentRowCount. For example, 25 rows at 10 per page give 3 pages, and 0 rows give 0 pages.
	 */
	private void addPageSetting(FileWriter fw, int rowCount, Registry reg,
			String[][] ss) throws IOException, Exception {
		String startRow = reg.getString("MEProcessRouteReport.StartRow", "Null");
		String contentRowCount = reg.getString(
				"MEProcessRouteReport.ContentRowCount", "NULL");
		String pageRowCount = reg.getString(
				"MEProcessRouteReport.PageRowCount", "NULL");
		String startPageRow = reg.getString(
				"MEProcessRouteReport.StartPageRow", "NULL");
		// True only when HEADON equals "False", ignoring case. A missing key yields "NULL" and so
		// false.
		boolean headOnForNextPage = reg.getString(
				"MEProcessRouteReport.HEADON", "NULL").equalsIgnoreCase("False");
		int crc = Integer.parseInt(contentRowCount);
		int sr = Integer.parseInt(startRow);
		int pc = 1;
		int prc = Integer.parseInt(pageRowCount);
		// Copies only the content block (rows sr to sr+crc-1) for each extra page. The copy for
		// page i starts at i*crc+sr.
		if (headOnForNextPage) {
			if (rowCount % crc != 0)
				pc = (rowCount / crc) + 1;
			else
				pc = (rowCount / crc);
			StringBuffer sbuf = new StringBuffer();
			sbuf.append("Dim i, k \n");
			sbuf.append("If " + pc + "> 1 Then \n");
			sbuf.append(" For i = 1 to " + (pc - 1) + "\n");
			sbuf.append(" k = i*" + crc + " + " + sr + "\n");
			sbuf.append(" objXL.Rows(\"" + sr + ":" + (sr + crc - 1) + "\").Select \n");
			sbuf.append(" objXL.Selection.Copy \n");
			sbuf.append(" objXL.Rows(k & \":\" & k ).select \n");
			sbuf.append(" sheet1.Paste \n");
			sbuf.append(" Next \n");
			sbuf.append("End If \n");
			fw.write(sbuf.toString());
		} else {
			if (rowCount % crc != 0)
				pc = (rowCount / crc) + 1;
			else
				pc = (rowCount / crc);
			int spr = Integer.parseInt(startPageRow);
			StringBuffer sbuf = new StringBuffer();
			sbuf.append("Dim i, k \n");
			sbuf.append("If " + pc + "> 1 Then \n");
			sbuf.append(" For i = 1 to " + (pc - 1) + "\n");
			sbuf.append(" k = i*" + prc + "+" + spr + "\n");
			sbuf.append(" objXL.Rows(\"" + spr + ":" + (spr + prc - 1) + "\").Select \n");
			sbuf.append(" objXL.Selection.Copy \n");
			sbuf.append(" objXL.Rows(k & \":\" & k ).select \n");
			sbuf.append(" sheet1.Paste \n");
			sbuf.append(" sheet1.Rows(k).PageBreak = 1 \n");
			sbuf.append(" Next \n");
			sbuf.append("End If \n");
			fw.write(sbuf.toString());
		}
		int colCount = Integer.parseInt(reg
				.getString("MEProcessRouteReport.ColumnCount"));
		for (int i = 0; i < pc; i++) {
			StringBuffer sbuf1 = new StringBuffer();
			// 当前页起始行
			int row_p = i*prc + sr;
			int row_c = i*crc;
			for (int k=0; k<crc && (row_c+k) < rowCount; k++) {
				// Each record takes two sheet rows. For example, with prc 30 and sr 5, record k=2
				// on page i=1 goes to row 35+4=39. The loop stops at rowCount, so the last page
				// may be short.
				sbuf1.append(" Call AddContent(" + (row_p+k*2));
				for (int t=0; t<colCount; t++) {
					// ColumnCount must not exceed 14, the width of each ss row.
					sbuf1.append("," + addComma(ss[row_c+k][t]));
				}
				sbuf1.append(")\n");
			}
			
			// Registry ROW values are given for the first page and shifted by row_p-sr onto page
			// i. Page 0 always gets the title cells.
			if (i==0) {					                                                
				// 添加页头，处理信息
				// 添加工艺方案信息，只在第一个页面插入
				String[] cells = reg.getStringArray("MEProcessRouteReport.Cells-Setting");
				// titleInfo的key值与Cell对应
				if (cells != null && cells.length>0) {
					for (int z=0; z<cells.length; z++) {
						int cellRow = Integer.parseInt(reg.
								getString("MEProcessRouteReport." + cells[z] + ".ROW"));
						String cellCOL = reg.getString("MEProcessRouteReport." + cells[z] + ".COL");
						sbuf1.append("objXL.Range(\""+ cellCOL + (cellRow+row_p-sr) + "\").Select \n");
						sbuf1.append("objXL.ActiveCell.FormulaR1C1=\"" + vbsString(titleInfo.get(cells[z]).toString()) + "\" \n");
					}
				}
			}else {
				// Later pages get title cells only in the branch that copied the full page
				// template.
				if (!headOnForNextPage) { // 除了第一页后面的也要添加标题信息
					String[] cells = reg.getStringArray("MEProcessRouteReport.Cells-Setting");
					// titleInfo的key值与Cell对应
					if (cells != null && cells.length>0) {
						for (int z=0; z<cells.length; z++) {
							int cellRow = Integer.parseInt(reg.
									getString("MEProcessRouteReport." + cells[z] + ".ROW"));
							String cellCOL = reg.getString("MEProcessRouteReport." + cells[z] + ".COL");
							sbuf1.append("objXL.Range(\""+ cellCOL + (cellRow+row_p-sr) + "\").Select \n");
							sbuf1.append("objXL.ActiveCell.FormulaR1C1=\"" + vbsString(titleInfo.get(cells[z]).toString()) + "\" \n");
						}
					}
				}	
			}
			
			// 添加页脚
			String pageNR = reg.getString("MEProcessRouteReport.PageNo.ROW", "NULL");
			if (!pageNR.equals("NULL")) {
					int pageNoRow = Integer.parseInt(pageNR);
					String pageNoCol = reg.getString("MEProcessRouteReport.PageNo.COL");
					sbuf1.append("objXL.Range(\""+ pageNoCol + (pageNoRow+row_p-sr) + "\").Select \n");
					sbuf1.append("objXL.ActiveCell.FormulaR1C1=\"第 " + (i+3) + " 页\" \n");
			}	
			fw.write(sbuf1.toString());
		}
		// These cells use absolute rows with no page offset, so they land once, relative to the
		// sheet.
		StringBuffer sbuf2 = new StringBuffer();
		String[] cells = reg.getStringArray("MEProcessRouteReport.Cells-Setting1");
		// titleInfo的key值与Cell对应
		if (cells != null && cells.length>0) {
			for (int z=0; z<cells.length; z++) {
				int cellRow = Integer.parseInt(reg.
						getString("MEProcessRouteReport." + cells[z] + ".ROW"));
				String cellCOL = reg.getString("MEProcessRouteReport." + cells[z] + ".COL");
				sbuf2.append("objXL.Range(\""+ cellCOL + cellRow + "\").Select \n");
				sbuf2.append("objXL.ActiveCell.FormulaR1C1=\"" + vbsString(titleInfo.get(cells[z]).toString()) + "\" \n");
			}
		}
		
		String pageCR = reg.getString("MEProcessRouteReport.PageCount.ROW", "NULL");
		if (!pageCR.equals("NULL")) {
			int pageCountRow = Integer.parseInt(pageCR);
			String pageCountCol = reg.getString("MEProcessRouteReport.PageCount.COL");
			sbuf2.append("objXL.Range(\""+ pageCountCol + pageCountRow + "\").Select \n");
			// The total counts the pc data pages plus the two separately numbered pages. For
			// example, 3 data pages give 5.
			sbuf2.append("objXL.ActiveCell.FormulaR1C1=\"共 " + (pc+2) + " 页\" \n");
		}	
		// 第一页
		String pageNo1 = reg.getString("MEProcessRouteReport.PageNo1.ROW", "NULL");
		if (!pageNo1.equals("NULL")) {
				int pageCountRow = Integer.parseInt(pageNo1);
				String pageCountCol = reg.getString("MEProcessRouteReport.PageNo1.COL");
				sbuf2.append("objXL.Range(\""+ pageCountCol + pageCountRow + "\").Select \n");
				sbuf2.append("objXL.ActiveCell.FormulaR1C1=\"第 1 页\" \n");
		}	
		// 第二页
		String pageNo2 = reg.getString("MEProcessRouteReport.PageNo2.ROW", "NULL");
		if (!pageNo2.equals("NULL")) {
				int pageCountRow = Integer.parseInt(pageNo2);
				String pageCountCol = reg.getString("MEProcessRouteReport.PageNo2.COL");
				sbuf2.append("objXL.Range(\""+ pageCountCol + pageCountRow + "\").Select \n");
				sbuf2.append("objXL.ActiveCell.FormulaR1C1=\"第 2 页\" \n");
		}	
		
		fw.write(sbuf2.toString());
	}
	
	
	/**
	 * Runs the generated script with Wscript and blocks until it exits. Any failure is only
	 * printed, so run checks for the output file afterwards.
	 */
	public void startPrint() {
		try {						
			String cpath = getTempDir();
			if (!cpath.endsWith(File.separator)){
				cpath += File.separator;
			}
			String[] cmds = new String[] {
					"Wscript.exe",
					cpath + reportType	+ "_main.vbs"
			};

			Runtime rt = Runtime.getRuntime();
			Process proc = rt.exec(cmds);
			proc.waitFor();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Recreates the script file in the temp directory and fills it. saveFile is either an output
	 * path or the sentinel "print".
	 */
	public File editCmdFile(String saveFile,String templateFile) throws IMANException, IOException, Exception {
		
		File file = null;
		String cpath = getTempDir();
		if (!cpath.endsWith(File.separator)){
			cpath += File.separator;
		}
		System.out.println("cpath = "+cpath);
		file = new File(cpath,reportType+"_main.vbs");
		createNewFile(file);
		editDataFile(file,saveFile,templateFile);
		
		return file;
		
	}
	
	/**
	 * Deletes any previous file first, so the FileWriter opened later starts from an empty file.
	 */
	private void createNewFile(File f) throws IOException {
		if (f.exists()){
			f.delete();
		}
		f.createNewFile();
	}
	/**
	 * Returns java.io.tmpdir with a trailing separator. Callers still append one when it is
	 * missing.
	 */
	public String getTempDir() {
		String filepath = (String) System
				.getProperty("java.io.tmpdir");
		return filepath.endsWith(File.separator) ? filepath : filepath + File.separator;
	}
	
	/**
	 * Writes the complete script: open Excel, add a workbook from the template at filePath2,
	 * define addContent, fill pages, then save or preview and quit. dataList must already hold
	 * String[] records of at least 14 entries, which is true only after fillSingleCount.
	 */
	private void editDataFile(File file, String filePath,String filePath2) throws IOException,Exception {

		int rc = 0;
		String tp = getTempDir();
		
		Registry reg = Registry.getRegistry(
		"com.dramevik.iman.report.report_configuration");
		FileWriter fw = new FileWriter(file);
		try {
		rc = dataList.size();

		if (!tp.endsWith("\\")){
			tp += "\\";
		}
		// Copies the records into a rectangular matrix so addPageSetting can index them by row and
		// column.
		String[][] ss = new String[rc][14];
		for (int i=0; i<rc; i++) {
			String[] s = (String[])dataList.get(i);
			for (int j=0; j<14; j++) {
				ss[i][j] = s[j];
			}
		}
		String excelDir = filePath2;
		StringBuffer sbuf = new StringBuffer();
		sbuf.append("Dim objXL\n");
		sbuf.append("Set objXL = WScript.CreateObject(\"Excel.Application\")\n");
		sbuf.append("objXL.Visible = FLASE\n");
		// Workbooks.Add with a path creates a new workbook based on that file, so the template
		// itself is never modified.
		sbuf.append("Set eb = objXL.Workbooks.Add(\"" + vbsString(excelDir) + "\")\n");
		sbuf.append("Set sheet1 = eb.Worksheets(1)\n");
		fw.write(sbuf.toString());
		// addSub must come before addPageSetting because the page code calls addContent.
		addSub(fw, reg);
		addPageSetting(fw, rc, reg, ss);
		StringBuffer sbuf1 = new StringBuffer();
		// "print" is a sentinel that shows a print preview instead of saving.
		if (filePath.equals("print")) {
			sbuf1.append("objXL.Visible = TRUE\n");
			sbuf1.append("sheet1.PrintPreview\n");
		} else {
			System.err.println("File Path: " + filePath);
			sbuf1.append("sheet1.SaveAs(\"" + vbsString(filePath) + "\")\n");
		}
		
		// Turning alerts off before Quit stops Excel from asking whether to save.
		sbuf1.append("objXL.DisplayAlerts = False\n");
		sbuf1.append("objXL.Quit\n");
		sbuf1.append("set objXL = nothing\n");
		fw.write(sbuf1.toString());
		fw.flush();
		} finally {
		try {
			fw.flush();
			fw.close();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		}

	}
	
	/**
	 * Reads the spare form "备件属性表" under IMAN_specification of the process revision that
	 * references line's revision. BJ_Id and BJ_No are parallel arrays, and the loop runs over the
	 * longer one, at least once. A missing count defaults to 1, blank IDs are skipped, and a
	 * repeated ID keeps the later count. For example, IDs [A,B] with counts [2] give A=2 and B=1.
	 */
	private void readSingleBackupCount(IMANComponentBOMLine line) throws IMANException {
		IMANComponent comp = CustomizeUtilities
				.getWhereReferencedNewestComponent(line
						.getItemRevision(),mepRevisionClass!=null?mepRevisionClass:(mepRevisionClass=loadClass("com.velnerix.iman.kernel.IMANComponentMEProcessRevision")),"总工艺 Revision");
		if (comp != null) {
			IMANComponentItemRevision mepRev = (IMANComponentItemRevision) comp;
			IMANComponent formComp = CustomizeUtilities.getRelatedComponent(
					mepRev,formClass!=null?formClass:(formClass=loadClass("com.velnerix.iman.kernel.IMANComponentForm")), "备件属性表", "IMAN_specification");

			if (formComp != null) {
				IMANComponentForm form = (IMANComponentForm) formComp;
				String[] bj_Ids = form.getFormIMANProperty("BJ_Id")
						.getStringValueArray();
				int[] qtys = form.getFormIMANProperty("BJ_No")
						.getIntValueArray();
				int row = 1;
				row = bj_Ids.length > row ? bj_Ids.length : row;
				row = qtys.length > row ? qtys.length : row;
				for (int k = 0; k < row; k++) {
					String id = (k >= bj_Ids.length)?"":bj_Ids[k];
					int qty = (k >= qtys.length)?1:qtys[k];
					if( id != null && id.trim().length()>0 )
							singBackupCounter.put(id, Integer.toString(qty));
				}
			}
		}

	}
	
	/**
	 * 填充单台用量 数据
	 * 因为单台用量要遍历整个dataList 才能获得 所以最后才填充
	 *
	 */
	public void fillSingleCount(){
		// Writes counter's total for each record's ID into column 8 as Double.toString, so 6
		// becomes "6.0". IDs with no total get "1". It then replaces every Map with its bare
		// record, so it can run only once per traversal.
		Vector vector = new Vector();
		for (int i = 0; i < dataList.size(); i++) {
			Map map = (Map) dataList.get(i);
			String key = (String)map.get("ID");
			String[] temp = (String[]) map.get("Record");
			if (counter.containsKey(key)) {
				Double num = (Double) counter.get(key);				
				temp[8] = num.toString();
			} else {
				temp[8] = "1";
			}
			vector.add(temp);
		}
		dataList.clear();		
		for(int k=0;k<vector.size();k++){
			dataList.add(vector.get(k));
		}
	}
	
	public void run(){
		root = pseApp.getBOMPanel().getTreeTable().getRoot();
		// Nothing is loaded in the structure editor.
		if (root == null){
			MessageBox.post("请载入产品结构对象","消息",1);
			return;
		}
		try{
			// The root item must have type "零部件". Otherwise the report stops before any state is
			// touched.
			if(!(root.getItem().getType().equals("零部件"))){
				MessageBox.post("载入产品顶层类型非零部件","消息",1);
				return;
			}
		}catch(IMANException imane){
			MessageBox.post(imane.toString(), "消息", 1);
			return;
		}
		
		
		// All traversal state is reset so a second run does not reuse totals, spare counts or
		// rows.
		counter = new Hashtable(); 
		singBackupCounter = new Hashtable();
		WaittingDialog wdlg = null;
		AIFDesktop desktop = session.getCurrentApplication().getDesktop();
		titleInfo = new Hashtable();
		if (dataList == null) dataList = new ArrayList();
		dataList.clear();

		try {
			currentUser = (String)session.getUser().getProperty("user_id");
			InputDialog input = new InputDialog(session, "填写工艺Document的Item信息");
			input.setVisible(true);
			// Cancelling the dialog leaves before any item is created or changed.
			if (input.action() != 1) return;

			String itemId = input.itemid();
			String itemRev = input.itemrev();
			String objectName = input.name();
			String bianHao = input.bianHao();
			IMANComponentItemType itemType = (IMANComponentItemType)session.getTypeComponent("Item");
			IMANComponentItemRevisionType revType = (IMANComponentItemRevisionType)session.getTypeComponent("ItemRevision");
			
			IMANComponentItemRevision docRev = null;
			// Find or create: a new item is created and added to the user's new-stuff folder. An
			// existing item without the requested revision is revised.
			IMANComponentItem item = itemType.find(itemId);
			if (item == null) {
				item = itemType.create(itemId, itemRev, "工艺Document", objectName, "", null);
				docRev = item.getLatestItemRevision();
				session.getUser().getNewStuffFolder().add("contents", item);
			} else {
				docRev = revType.findRevision(itemId, itemRev);
				if (docRev == null) docRev = item.revise(itemRev, objectName, "");
			}
			
			IMANComponentForm docForm = (IMANComponentForm)docRev.getChildren("IMAN_master_form_rev")[0].getComponent();
			IMANProperty docType_p = docForm.getFormIMANProperty("DocType");
			IMANProperty relPartID_p = docForm.getFormIMANProperty("RelPartID");
			String partID = root.getItemRevision().getProperty("item_id");
			docType_p.setStringValueData("工艺路线");
			relPartID_p.setStringValueData(partID);
			// The document's master form records the type "工艺路线" and the root's item_id, and is
			// saved under a lock that finally releases.
			docForm.setIMANProperties(new IMANProperty[]{docType_p, relPartID_p});
			docForm.lock();
			try {
				docForm.save();
			} finally {
				docForm.unlock();
			}
			
			desktop.setBusyAndLock("waitting for report");
			desktop.setEnabled(false);
			wdlg = new WaittingDialog(desktop, "等待",
					"  正在生成工艺路线报表 ......");
			wdlg.setVisible(true);

			IMANComponentForm form=(IMANComponentForm) root.getItemRevision().getChildren("IMAN_master_form_rev")[0].getComponent();
			String productXH = form.getFormIMANProperty("lbj_xh").getStringValue();
			if(productXH==null)	productXH="";
			titleInfo.put("ProductXH",productXH);
			titleInfo.put("ProductXH1",productXH);
			titleInfo.put("YiBiao", "艺表302");
			titleInfo.put("BianHao1",bianHao);
			titleInfo.put("RevId", docRev.getProperty("item_revision_id"));
			// get singal Backup
			readSingleBackupCount(root);
			//处理层次关系
			Map map = new Hashtable();
			map.put("ID", root.getItem().getProperty("item_id"));
			map.put("Quantity", "1");
			map.put("BOMLine", root);
			// The root starts at level 1 with quantity 1 and no parent.
			processBOMLine(map,null, 1, 1);
			//填充单台用量 数据
			fillSingleCount();
					
			DatasetFinder df = new DatasetFinder(session);
			IMANComponentDataset dataset = df.FindDatasetByName("MEProcessRouteTemplate");
			// The template dataset's "excel" file is exported into the temp directory for
			// Workbooks.Add to use.
			File templateFile = df.ExpertFileToDir(dataset, "excel", "MEProcessRouteTemplate.xls", getTempDir());
			
			String outfilePath = getTempDir()+"meprocess.xls";
			if (!outfilePath.endsWith(".xls")) outfilePath += ".xls";
			File outfile = new File(outfilePath);
			// Removes the previous output so the existence check below only passes if this run's
			// script created the file.
			if (outfile.exists() && !outfile.delete()) throw new IOException("Cannot delete " + outfilePath);
			editCmdFile(outfilePath, templateFile.getCanonicalPath());
			startPrint();
			if (!outfile.exists()) throw new Exception("meprocess.xls was not created");
			
			String[] filePathNames={outfilePath};
			String[] namedRefs ={"excel"};
			IMANComponent[] comps = docRev.getRelatedComponents("IMAN_specification");
			IMANComponentDataset ds = null;
			// Reuses a dataset named "工艺路线报表" under IMAN_specification and clears its "excel"
			// files. With several matches, each is cleared and the last one receives the new file.
			if (comps != null && comps.length > 0) { // reuse existing report dataset
				for (int i = 0; i < comps.length; i++) {
					if (comps[i] instanceof IMANComponentDataset 
							&& comps[i].getIMANProperty("object_name").getStringValue().equals("工艺路线报表")) {
						ds = (IMANComponentDataset)comps[i];
						ds.removeFiles("excel");
					}
				}
			}
			if (ds == null) { // create new if not exists
				IMANComponentDatasetType datasetType = 
					(IMANComponentDatasetType)session.getTypeComponent("Dataset");
				// Otherwise a new MSExcel dataset with that name is created and attached to the
				// document revision.
				ds = datasetType.create("工艺路线报表", "", "MSExcel");
				docRev.add("IMAN_specification", ds);
			}
			if (ds != null) {
				ds.setFiles(filePathNames, namedRefs);
				ds.lock();
				try {
					ds.save();
				} finally {
					ds.unlock();
				}
			}
			
			desktop.setEnabled(true);
			treeMap.clear();
		} catch (Exception ex) {
			ex.printStackTrace();
			MessageBox.post(ex.toString(), "错误", 1);
			desktop.setEnabled(true);
			// empty treemap
			treeMap.clear();
		}finally {
			desktop.setIdleAndUnlock();
			desktop.setEnabled(true);
			treeMap.clear();
			if (wdlg != null)
				wdlg.setVisible(false);
		}
	}
	
	/**
	 * Needs root to have been set by run. It reads the same lbj_xh value that run puts into
	 * titleInfo.
	 */
	public String productXH() throws IMANException {
		IMANComponentItemRevision rev = root.getItemRevision();
		IMANComponentForm master = (IMANComponentForm)
				rev.getChildren("IMAN_master_form_rev")[0].getComponent();
		return CustomizeUtilities.getFormPropertyStringValue(master,"lbj_xh");
	}
	
	/**
	 * Turns a cell value into a quoted VBScript literal: it trims, doubles each quote, and splits
	 * line breaks into Chr concatenations. For example, a"b gives "a""b", and x, newline, y gives
	 * "x" & Chr(10) & "y". null gives an empty string, which leaves an empty argument in the
	 * generated call.
	 */
	public static String addComma(String s) {
		if(s == null) return "";
		String temp = s.trim();
		StringBuffer buff = new StringBuffer();
		buff.append("\"");
		for (int i=0; i<temp.length(); i++) {
			char c = temp.charAt(i);
			if (c == '"') {
				buff.append("\"\"");
			} else if (c == '\n' && i<temp.length()-1) {
				buff.append("\"");
				buff.append(" & Chr(10) & ");
				buff.append("\"");
			} else if (c == '\r') {
				buff.append("\"");
				buff.append(" & Chr(13) & ");
				buff.append("\"");
			} else {
				buff.append(c);
			}
		}
		buff.append("\"");
		return buff.toString();
	}
	
	/**
	 * Escapes like addComma but does not trim or add outer quotes, because callers embed the
	 * result inside their own quotes. null gives "".
	 */
	private static String vbsString(String s) {
		if (s == null) return "";
		StringBuffer buff = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"') {
				buff.append("\"\"");
			} else if (c == '\n') {
				buff.append("\" & Chr(10) & \"");
			} else if (c == '\r') {
				buff.append("\" & Chr(13) & \"");
			} else {
				buff.append(c);
			}
		}
		return buff.toString();
	}
	
	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so the lazy
	 * class caches can be filled inline inside expressions.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
