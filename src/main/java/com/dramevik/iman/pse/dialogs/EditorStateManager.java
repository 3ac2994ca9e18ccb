/*
 * Decides whether a process document of a given type may be edited, answering with COMPLETE,
 * WORKIN or FORBIDDEN. getState reads the revision rule and a "WorkFlow_def_<type>" preference,
 * then walks where-used links up to the top revisions. For each distinct top item it runs the
 * FindGYDocument saved query and keeps only documents whose revision id matches that top revision.
 * documentStateInProcess classifies each of these documents by the workflows that reference it.
 * getState returns the most restrictive result found, with FORBIDDEN over WORKIN over COMPLETE.
 */
package com.dramevik.iman.pse.dialogs;

import com.velnerix.iman.kernel.IMANComponent;
import com.velnerix.iman.kernel.IMANComponentItemRevision;
import com.velnerix.iman.kernel.IMANComponentMEProcessRevision;
import com.velnerix.iman.kernel.IMANComponentProcess;
import com.velnerix.iman.kernel.IMANComponentQuery;
import com.velnerix.iman.kernel.IMANComponentQueryType;
import com.velnerix.iman.kernel.IMANComponentRevisionRule;
import com.velnerix.iman.kernel.IMANComponentTask;
import com.velnerix.iman.kernel.IMANException;
import com.velnerix.iman.kernel.IMANPreferenceService;
import com.velnerix.iman.kernel.IMANQueryClause;
import com.velnerix.iman.kernel.IMANSession;
import com.velnerix.iman.kernel.IMANTaskState;
import com.dramevik.iman.util.CustomizeUtilities;

import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public class EditorStateManager {

	/**
	 * Result codes; the numeric values carry no ordering, since callers choose the priority
	 * explicitly.
	 */
	public static final int COMPLETE = 1;
	public static final int WORKIN = 2;
	public static final int FORBIDDEN = 3;
	
	IMANSession session;
	
	public EditorStateManager(IMANSession session) {
		this.session = session;
	}
	
	public int getState(IMANComponentItemRevision rev, String type) throws IMANException, Exception {
		
		
		IMANPreferenceService pre = session.getPreferenceService();
		String currentRevisionRui = pre.getString(4, "IMAN_config_rule_name");
		
		// findRevisionRule returns null when no rule has this name, and that null is passed on to
		// the where-used search.
		IMANComponentRevisionRule revisionRule =  findRevisionRule(currentRevisionRui);
		
		
		Vector comps = new Vector();
		getWhereUsedTopRevision(comps, rev, revisionRule);
		IMANComponentQuery gyDocumentQuery = findGYDocumentQuery();
		
		Map temp = new Hashtable();
		boolean isforbidden = false;
		boolean isworkin = false;
		// The preference must hold "processName:taskName", so "RouteFlow:Edit" gives the process
		// "RouteFlow" and the editing task "Edit". Values such as "RouteFlow:" or "a:b:c" do not
		// split into two parts and throw.
		String processDef = pre.getString(4, "WorkFlow_def_" + type);	
		
		if(processDef == null || processDef.trim().length() < 1) {
			throw new Exception("未配置或定义不完整选项'WorkFlow_def_" + type + "'");
		}
		
		String[] infos = processDef.split(":");
		if(infos.length != 2) {
			throw new Exception("'WorkFlow_def_" + type + "'配置有误");
		}
		String processName = new String(infos[0]);
		String editorTaskName = new String(infos[1]);
		System.out.println(infos[0] + "---------" + infos[1]);
		for(int i= 0; i < comps.size(); i++) {
			
			System.out.println("装配 Id: " + ((IMANComponentItemRevision)comps.get(i)).getItem().getProperty("item_id"));
			String id = ((IMANComponentItemRevision)comps.get(i)).getItem().getProperty("item_id");
			String revId = ((IMANComponentItemRevision)comps.get(i)).getProperty("item_revision_id");
			// Revisions are de-duplicated by item id, so only the first revision met for each top
			// item is checked.
			if(temp.containsKey(id)) {
				continue;
			}
			
			temp.put(id, id);
			
			IMANComponent[] docs = findRelatedGYDocument(gyDocumentQuery, type, id);
			System.out.println("关联工艺文档数: " + docs.length);
			if(docs != null && docs.length > 0){
				
				
				for(int k = 0; k < docs.length; k++) {
					IMANComponentItemRevision gyRevion = (IMANComponentItemRevision) docs[k];
					String gyRevId = gyRevion.getProperty("item_revision_id");
					// Only documents with the same revision id as the top revision count, so top
					// revision "B" is judged by documents at revision "B" alone.
					if(! revId.equals(gyRevId)) {
						continue;
					}
					int docState = documentStateInProcess(((IMANComponentItemRevision)docs[k]), processName, editorTaskName);
					if(docState == FORBIDDEN) {
						isforbidden = true;
					} if(docState == WORKIN) {
						isworkin = true;
					}
				}
			}
			
		}
		
		// Any FORBIDDEN document wins over any WORKIN one; with neither, the answer is COMPLETE,
		// including when no documents were found.
		if(isforbidden) {
			return FORBIDDEN;
		} else if(isworkin) {
			return WORKIN;
		}
		
		return COMPLETE;
	}
	
	
	/**
	 * Scans every revision rule by object_name, so the last match wins and null is returned when
	 * none matches.
	 */
	public IMANComponentRevisionRule findRevisionRule(String ruleName) throws IMANException{
		IMANComponentRevisionRule revisionRule = null;
		IMANComponent[] revisionRules = IMANComponentRevisionRule.listAllRules(session);
		for(int i=0; i < revisionRules.length; i++) {
			String name = revisionRules[i].getProperty("object_name");
			if(ruleName.equals(name)) {
				revisionRule = (IMANComponentRevisionRule)revisionRules[i];
			}
		}
		return revisionRule;
	}
	
	/**
	 * Recurses up the where-used links until it reaches revisions with no users, and collects
	 * those top revisions. For example, if A is used in B and B is used in C and D, the result
	 * gains C and D. Only ItemRevision parents are followed, and an IMANException on one branch is
	 * printed and that branch is skipped.
	 */
	public void getWhereUsedTopRevision(Vector vector, IMANComponentItemRevision comp, IMANComponentRevisionRule revisionRule) throws IMANException {
		IMANComponent[] whereUseComps = comp.whereUsed((short)2, revisionRule);
    	
    	if(whereUseComps == null || whereUseComps.length < 1){
    		boolean isFind = true;
    		for(int k = 0; k < vector.size(); k++) {
    			IMANComponent c = (IMANComponent)vector.elementAt(k);
    			// Compares object identity, not equality, so a different object for the same
    			// revision can be added again; getState's item id check absorbs such duplicates.
    			if(comp == c) {
    				isFind = false;
    			}
    		}
    		
    		// MEProcess revisions are never collected as top revisions.
    		if(comp instanceof IMANComponentMEProcessRevision) {
    			isFind = false;
    		}
    		
    		if(isFind) {
    			vector.add(comp);
    		}
    	} else {
    		for(int i = 0; i < whereUseComps.length; i++) {
    			try{
	    			if(whereUseComps[i] instanceof IMANComponentItemRevision) {
	    				getWhereUsedTopRevision(vector, (IMANComponentItemRevision) whereUseComps[i], revisionRule);
	    			}
    			} catch(IMANException e) {
    				e.printStackTrace();
    			}
    		}
    	}
	}
	
	public IMANComponentQuery findGYDocumentQuery() throws IMANException{
    	IMANComponentQueryType queryType = (IMANComponentQueryType) session.getTypeComponent("ImanQuery");
    	IMANComponentQuery findGYDocument = null;
    	findGYDocument = (IMANComponentQuery)queryType.find("FindGYDocument");
    	return findGYDocument;
	}
	
	public IMANComponent[] findRelatedGYDocument(IMANComponentQuery query, String type, String itemId) throws IMANException {
		
		String[] entryNames = new String[3];
    	IMANQueryClause[] clause = query.describe();
    	// Maps three query attributes to their user entry display names, which execute needs as
    	// keys. An attribute missing from the query leaves its slot null.
    	for (int i = 0; i < clause.length; i++) {
    		if(clause[i].getAttributeName().equals("object_type"))
    		{
    		//查询项显示名
    			entryNames[0] = clause[i].getUserEntryNameDisplay();
    		}
    		else if(clause[i].getAttributeName().equals("Form:IMAN_master_form_rev.YD_GY_DocRevMaster:data_file.DocType"))
    		{
    			entryNames[1] = clause[i].getUserEntryNameDisplay();
    		}
    		else if(clause[i].getAttributeName().equals("Form:IMAN_master_form_rev.YD_GY_DocRevMaster:data_file.RelPartID")) 
    		{
    			entryNames[2] = clause[i].getUserEntryNameDisplay();
    		}
		}
    	
    	String[] values = null;
    	// The values line up with entryNames by position. Type "MEPRoute" searches for "工艺路线"
    	// documents, and every other type searches for "材料估算定额".
    	if(type.equals("MEPRoute")) {
        	values = new String[]{"工艺Document Revision","工艺路线",itemId};
    	} else {
        	values = new String[]{"工艺Document Revision","材料估算定额",itemId};
    	}
    	
    	IMANComponent[] comps = query.execute(entryNames, values);
		return comps;
	}
	
	
	/**
	 * Returns true only when the revision has a current job whose root task is not COMPLETED.
	 */
	public boolean isDocumentInProcess(IMANComponentItemRevision rev) throws IMANException, Exception{
		IMANComponentProcess job = rev.getCurrentJob();
		if(job != null) {
			if(! job.getRootTask().getTaskState().equals(IMANTaskState.COMPLETED)) {
				return true;
			} 
			
			return false;
		}
		
		return false;
	}
	
	/**
	 * Looked up once by name and cached for later calls; classForName turns ClassNotFoundException
	 * into NoClassDefFoundError.
	 */
	static Class processClass;
	/**
	 * Only processes whose definition name equals predefName affect the result. An unfinished one
	 * gives WORKIN and also FORBIDDEN unless a started subtask is named editorTasName. A completed
	 * one also gives WORKIN. With no matching process the document is COMPLETE.
	 */
	public int documentStateInProcess(IMANComponentItemRevision rev, String predefName,String editorTasName) throws IMANException, Exception{
		
		System.out.println("工艺文档 ID :  " + rev.getProperty("item_id"));
		IMANComponent[]		processReferences;
        if (processClass == null) {
            processClass = classForName("com.velnerix.iman.kernel.IMANComponentProcess");
        }
		processReferences = CustomizeUtilities.getWhereReferencedComponents(rev, processClass, null);
		System.out.println("关联流程数 :  " + processReferences.length);
		boolean isforbidden = false;
		boolean isworkin = false;
		
		if(processReferences != null) {
			for(int i = 0; i < processReferences.length; i++) {
				
				IMANComponentProcess process = (IMANComponentProcess)processReferences[i];

				if(process.getRootTask().getProcessDefinition().getName().equals(predefName)) {
					System.out.println("found process");
					IMANComponentTask rootTask =  process.getRootTask();		
			
					if(! rootTask.getTaskState().equals(IMANTaskState.COMPLETED)) {
						System.out.println("流程状态 --- 进行中");
						IMANComponentTask[] subTasks = rootTask.getSubtasks();
						isworkin = true;
						boolean foundConfigTask = false;
						for(int h=0; h < subTasks.length; h++) {
							
							// Stops at the first started subtask whose name is the configured
							// editing task, which lets editing go on during that step.
							if(subTasks[h].getState().equals(IMANTaskState.STARTED)) {
								System.out.println("当前开始流程节点 --- " + subTasks[h].getName());
								
								if(subTasks[h].getName().equals(editorTasName)) {
									System.out.println("当前开始流程节点为配置的流程节点");
									foundConfigTask = true;									
									break;
								}
								
							} 
						}
						
						if(! foundConfigTask) {
							isforbidden = true;
						} 
					} else {
						System.out.println("流程状态 --- 完成");
						// A completed matching process still marks the document as WORKIN, not
						// COMPLETE.
						isworkin = true;
					}
				}
			}
		}
		
		if(isforbidden) {
			System.out.println("Forbidden State");
			return FORBIDDEN;
		} 
		
		if(isworkin) {
			System.out.println("Workin State, In Process");
			return WORKIN;
		}
		
		System.out.println("Complete State, Read and Write");
		return COMPLETE;
		
	}
	
	
    private static Class classForName(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

}
