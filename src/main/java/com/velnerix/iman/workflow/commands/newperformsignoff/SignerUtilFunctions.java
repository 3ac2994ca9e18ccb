/*
 * Batch-signs documents attached to a workflow once the process reaches its configured last
 * signing task. imansignerOperation is the entry point: it clears and reloads the static
 * configuration tables through readAndCheckInfo, checks that the root process is configured and
 * that the current task is its last signing task (and, for a review, that enough signoffs
 * approved), then gathers matching datasets with getDatasets. fillInfoToTempFile writes signer
 * names, dates and comments to one text file, and callVBA_and_ReimportFilesToDatasets runs a
 * per-type script through wscript.exe on each reference file and puts the results back into the
 * dataset. The static tables and scriptFilePath are only valid after readAndCheckInfo has run.
 */
package com.velnerix.iman.workflow.commands.newperformsignoff;

import com.velnerix.iman.kernel.IMANAttachmentScope;
import com.velnerix.iman.kernel.IMANCRDecision;
import com.velnerix.iman.kernel.IMANComponent;
import com.velnerix.iman.kernel.IMANComponentDataset;
import com.velnerix.iman.kernel.IMANComponentSignoff;
import com.velnerix.iman.kernel.IMANComponentTask;
import com.velnerix.iman.kernel.IMANComponentUser;
import com.velnerix.iman.kernel.IMANException;
import com.velnerix.iman.kernel.IMANPreferenceService;
import com.velnerix.iman.kernel.IMANSession;
import com.velnerix.util.MessageBox;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds only static members, so the configuration tables below are shared by every call in the
 * same JVM and keep their contents between calls.
 */
public class SignerUtilFunctions {
	
	/**
	 * Dataset type to named reference name, filled by readAndCheckInfo for each configured type
	 * except UGPART and UGMASTER.
	 */
	static Hashtable datasetInfoHT = new Hashtable();
	/**
	 * Process name, taken as the root task's name, to the name of its last signing task, parsed
	 * from "process:task" preference entries.
	 */
	static Hashtable processLastSignTaskInfoHT = new Hashtable();
	static Hashtable processDoTaskInfoHT = new Hashtable();
	/**
	 * Directory holding the .wsf scripts: the server root from the session's config info with
	 * "\bin" appended; null until readAndCheckInfo runs.
	 */
	static String scriptFilePath = null;
	
/**
 * Serves both a do task and a perform-signoffs task; taskType must be "DoTask" or "ReviewTask",
 * and any other value leaves task null and throws. Returns quietly whenever the process, task or
 * approvals do not qualify.
 */
public static void imansignerOperation(IMANComponentTask currentTask, String taskType) throws Exception{
		
		IMANComponentTask task = null;
		// The tables are static and readAndCheckInfo only adds to them, so they are cleared first
		// to drop entries left by an earlier call, including one that ended with an exception
		// before the final reset.
		resetInfo();
		if("DoTask".equals(taskType)){	
			task = currentTask;
		}
		else if("ReviewTask".equals(taskType)){
			// A review is entered from its perform-signoffs subtask, so the parent is the review
			// task whose name is matched against the configuration.
			task = currentTask.getParent();
		}
		
		if(task==null)
			throw new Exception("ERROR: performSignoffTask has no parent task!!!");
		
		IMANComponentTask root = task.getRoot();
		if(root==null)
			throw new Exception("ERROR: root task can't be found!!!");
		
		//先读取需要用到的一些环境变量数据,主要包括
		//1.需要进行批量签字处理的数据集类型和每种类型的引用名称
		//2.需要进行批量签字处理的process定义名和每种process模板中的最终需要签字的Task的name
		if(!readAndCheckInfo(task.getIMANSession())){
			throw new Exception("ERROR occurred when reading needed information!!!");
		}
		
		String rootName = root.getName();
		// A process whose root name has no "process:task" entry is not a signing process.
		if(!processLastSignTaskInfoHT.containsKey(rootName)){
			System.err.println("The current process:" + rootName + " needn't handle signing");
			return;
		}
		
		//如果currentTask是一个DoTask
		//要读取到当前正在执行的Task的名称,并与配置表中的最终需要签字的Task名称进行比对
		//看是否是可以进行批量签字处理的Task的节点
		if("DoTask".equals(taskType)){
			if(!isLastTaskToSign(task)){
				System.err.println("Current do task:" + task + " is NOT the last task to sign");
				return;
			}
			else{
				System.err.println("Current do task:" + task + " is the last task to sign");
			}
		}
		
		//如果是要执行签字的批量处理操作，即currentTask是一个ReviewTask
		//要读取到当前正在执行的Task的名称,并与配置表中的要最终批量处理的Task名称进行比对
		//看是否是一个可以进行批量签字处理的Task的节点
		if("ReviewTask".equals(taskType)){
			if(!isLastTaskToSign(task)){
				System.err.println("Current review task:" + task + " is NOT the last task to sign");
				return;
			}
			else{
				System.err.println("Current review task:" + task + " is the last task to sign");
			}
			
			//并且要判断是否会签已经通过，即
			//如果当前审批人数已经大于等于最终需要达到的签字数(传递过来的currentTask的quorum的值)-1，
			//则认为会签已经通过，否则认为会签是驳回状态，转入下面的流程
			if(!isAllSignoffApproved(currentTask)){
				System.err.println("NOT all signoffs approved");
				return;
			}
			else{
				System.err.println("All signoffs approved");
			}
		}
			
		System.err.println("IMAN Signer Operation starting ...");
			
		//如果有数据集，则取得各数据集的引用文件，调用VBS批量签字
		
		IMANComponentDataset[] datasets = getDatasets(root);
		// getDatasets returns null rather than an empty array when nothing matches, hence both
		// checks.
		if(datasets==null||datasets.length<1){
			System.err.println("INFO: No dataset needs signing!!!");
			return;
		}
		
		// Each dataset is added before the checks that follow; a missing reference name only posts
		// an error dialog here, and callVBA_and_ReimportFilesToDatasets repeats the lookup and
		// skips such datasets itself.
		Vector commonDatasets = new Vector();
		for(int i=0;i<datasets.length;i++){
			commonDatasets.add(datasets[i]);
			String referenceName = (String)datasetInfoHT.get(datasets[i].getType());
			if(referenceName==null || "".equals(referenceName)){
				MessageBox.post("数据集类型:"+datasets[i].getType()+" 的命名的引用名称在.iman_env中未配置!",
						"ERROR", 3);
				continue;
			}
			File[] files = datasets[i].getFiles(referenceName);
			if(files==null||files.length<1){
				continue;
			}			
		}
		
		if(commonDatasets.size()>0){
			//组织VBS所需的各签字人、签字日期、签字意见信息
			File tempFile = new File(System.getProperty("TEMP", System.getProperty("java.io.tmpdir")), "SignoffInfo.txt");
			if(tempFile.exists()){
				tempFile.delete();
			}
			tempFile.createNewFile();
			
			// fillInfoToTempFile returns false only when the root has no review, acknowledge or do
			// subtasks, which aborts the run with an exception.
			if(!fillInfoToTempFile(tempFile, root)){
				throw new Exception("ERROR occurred when filling information to temp file!!!");
			}

			IMANComponentDataset[] commonds = new IMANComponentDataset[commonDatasets.size()];
			commonDatasets.toArray(commonds);
			// The same info file path is passed to every script invocation for every dataset.
			callVBA_and_ReimportFilesToDatasets(commonds, tempFile);			
			System.err.println("Deleting temp files ...");
			System.err.println("Deletion done");
			
		}
		
		System.err.println("IMAN Signer Operation ended");
		// Clears the tables again on normal completion; the early returns above skip this and rely
		// on the reset at the start of the next call.
		resetInfo();
		
		
	}

/**
 * For each dataset, runs the type's script once per reference file and then swaps the dataset's
 * files for the processed ones. Needs datasetInfoHT and scriptFilePath filled by readAndCheckInfo.
 */
public static void callVBA_and_ReimportFilesToDatasets(IMANComponentDataset[] datasets, File tempFile) throws Exception{
	for(int i=0;i<datasets.length;i++){
		String referenceName = (String)datasetInfoHT.get(datasets[i].getType());
		if(referenceName==null || "".equals(referenceName)){
			MessageBox.post("数据集类型:"+datasets[i].getType()+" 的命名的引用名称在.iman_env中未配置!",
					"ERROR", 3);
			continue;
		}
		
		// Files are fetched by the type's reference name; a dataset with none is skipped.
		File[] allRefFiles = datasets[i].getFiles(referenceName);
		if(allRefFiles==null||allRefFiles.length<1){
			continue;
		}
		
		//过滤掉类似于~$1-A4.doc的临时文件
		ArrayList list = new ArrayList();
		for(int k=0;k<allRefFiles.length;k++){
			String fileName = allRefFiles[k].getName();
			// Names starting with "~$" are not processed but stay in allRefFileNames, so they are
			// removed from the dataset below and not added back: with a.doc and ~$a.doc, both
			// names are removed and only a.doc is set again.
			if(!fileName.startsWith("~$")){
				list.add(allRefFiles[k]);
			}
		}
		//如果没有文件，跳出
		if(list.size()<1){
			continue;
		}
		File[] stdfiles = new File[list.size()];
		list.toArray(stdfiles);
		
		// For type "DocType" and scriptFilePath "C:\root\bin", the command runs
		// "C:\root\bin\SubstMacros-DocType.wsf" with the quoted reference file path and the quoted
		// info file path.
		String scriptFileName = "SubstMacros-" + datasets[i].getType()+".wsf";
		//取出数据集中的所有引用文件
		String[] allRefFileNames = new String[allRefFiles.length];
		String[] stdRefFilePaths = new String[stdfiles.length];
		
		try{
			for(int k=0;k<allRefFiles.length;k++){
				allRefFileNames[k] = allRefFiles[k].getName();
			}
			for(int k=0;k<stdfiles.length;k++){
				stdRefFilePaths[k] = stdfiles[k].getCanonicalPath();
				String scriptFileWholePath = scriptFilePath;
				// A separator is added only when the directory does not already end with a
				// backslash, so no doubled backslash appears.
				if(scriptFileWholePath.endsWith("\\"))
					scriptFileWholePath += scriptFileName;
				else
					scriptFileWholePath = scriptFileWholePath + "\\" + scriptFileName;
				String cmd = "wscript.exe \"" + scriptFileWholePath + "\" " + "\"" + stdRefFilePaths[k] +"\""
										+ " \"" + tempFile.getCanonicalPath() + "\"";

				System.err.println("Starting VBA with command:"+cmd+" ...");
			
				Runtime rt = Runtime.getRuntime();
				Process process = rt.exec(cmd);
				// Blocks until the script exits so the file is finished before it is set back; the
				// exit code is not read.
				process.waitFor();
				System.err.println("VBA done\n");
			
				String reimportReferenceName = (String)datasetInfoHT.get(datasets[i].getType());
				if(reimportReferenceName==null || "".equals(reimportReferenceName)){
					MessageBox.post("数据集类型:"+datasets[i].getType()+" 的命名的引用名称在.iman_env中未配置，\n无法重新导入已签字完毕的引用文件!",
							"ERROR", 3);
					continue;
				}
			
			}

			datasets[i].refresh();
		
			// removeFiles and setFiles take a reference name per file, so these arrays just repeat
			// referenceName once for each file.
			String[] allRefNames = new String[allRefFiles.length];
			String[] stdRefNames = new String[stdRefFilePaths.length];
			for(int k=0;k<allRefNames.length;k++){
				allRefNames[k] = referenceName;
			}
			for(int k=0;k<stdRefNames.length;k++){
				stdRefNames[k] = referenceName;
			}
			//先移除该数据集中的所有引用文件
			datasets[i].removeFiles(allRefFileNames, allRefNames);
			//然后把处理好的引用文件作为该引用的实际文件添加到数据集中
			datasets[i].setFiles(stdRefFilePaths, stdRefNames);
			//刷新一下VCB
			datasets[i].refresh();
		}
		finally{
			// Runs even when a script call or reimport throws, deleting the processed local files
			// once they have been set back into the dataset.
			System.err.println("Deleting temp reference files ...");
			for(int k=0;k<stdfiles.length;k++){
				if(stdfiles[k].exists())
					stdfiles[k].delete();
			}
			System.err.println("Deletion done");
		}
	}
}

	
/**
 * 判断当前是否是最后一个需要签名的任务
 * @param task
 * @return 是最后一个需要签名的任务时返回true
 * @throws Exception 
 */
public static boolean isLastTaskToSign(IMANComponentTask task) throws Exception {
	// The configured last task is looked up by the root's name; a missing entry shows a dialog and
	// throws instead of returning false. The name match below is exact and case-sensitive.
	IMANComponentTask root = task.getRoot();
	String rootName = root.getName();
	String lastTaskName = (String)processLastSignTaskInfoHT.get(rootName);
	if(lastTaskName==null){
		MessageBox.post("当前流程模板的最后一个需要签字的Task节点名称在.iman_env中未配置!",
				"ERROR", 3);
		throw new Exception("当前流程模板的最后一个需要签字的Task节点名称在.iman_env中未配置!");
	}
	
	if(task.getName().equals(lastTaskName)){
		return true;
	}
	else
		return false;
}
	
/**
 * Checks the perform-signoffs task passed in, not its parent review, counting signoffs whose
 * decision int value is the character 'Y' against that task's quorum.
 */
public static boolean isAllSignoffApproved(IMANComponentTask currentPerformSignoffTask) 
														throws IMANException{
	IMANComponentSignoff[] validSignoffs = currentPerformSignoffTask.getValidSignoffs();
	if(validSignoffs!=null && validSignoffs.length>=1){
		int appCount = 0;
		for(int i=0;i<validSignoffs.length;i++){
			validSignoffs[i].getDecisionDate();
			IMANCRDecision decision = validSignoffs[i].getDecision();
			//只统计批准('Y')的签字
			if(decision!=null && 'Y'==decision.getIntValue()){
				appCount++;
			}
		}
		// Approved when the count reaches quorum minus one. With a quorum of 3, two approvals
		// return true; a quorum of -1 (all) counts every valid signoff. With no valid signoffs
		// the result is always false, whatever the quorum.
		if(appCount<(currentPerformSignoffTask.getQuorum()<0?validSignoffs.length:currentPerformSignoffTask.getQuorum())-1){
			return false;
		}
		else{
			return true;
		}
	}
	else{
		return false;
	}
}

/**
 * 读取需要用到的一些环境变量数据,主要包括
 * 1.VBS文件存放的目录+"\bin"即.iman_env中IMAN_ROOT目录值+"\bin"
 * 2.需要进行批量签字处理的数据集类型和每种类型的引用名称
 * 3.需要进行批量签字处理的process定义名和每种process模板中的最终需要签字的Task的name
 * 该方法如果返回false，则说明读取或检查数据出错，应该直接退出批量签字操作
 * @param session
 * @throws Exception 
 */
public static boolean readAndCheckInfo(IMANSession session) throws Exception{
	System.err.println("Reading and checking iman_env info ...");
	// Element 3 of the server config info is used as the root directory; scripts are then resolved
	// under its "\bin" subdirectory.
	scriptFilePath = session.getServerConfigInfo()[3];
	System.err.println("IMAN_ROOT:"+scriptFilePath);
	if(scriptFilePath.endsWith("\\"))
		scriptFilePath += "bin";
	else
		scriptFilePath += "\\bin";
	System.err.println("Script file path:"+scriptFilePath);
	
	IMANPreferenceService prefSvc = session.getPreferenceService();
	// A missing or empty type list, or a type without a reference name below, makes this return
	// false, which imansignerOperation turns into an exception.
	String[] datasetTypes = prefSvc.getStringArray(4, "IMANSigner_DatasetTypes");
	if(datasetTypes==null || datasetTypes.length<1){
		MessageBox.post(".iman_env配置错误: IMANSigner_DatasetTypes 缺少值!",
				"ERROR", 3);
		return false;
	}

	for(int i=0;i<datasetTypes.length;i++){
		//UGPART和UGMASTER类型不记录引用名称
		if("UGPART".equals(datasetTypes[i])||"UGMASTER".equals(datasetTypes[i])){
			// With no table entry, a later reference lookup for these types returns null and the
			// callers post a "not configured" dialog for them.
			continue;
		}
		String optionName = "IMANSigner_DatasetTypes_" + datasetTypes[i]
		                                                   + "_ReferenceName";
		String referenceName = prefSvc.getString(4, 
				optionName);
		if(referenceName==null || "".equals(referenceName)){
			MessageBox.post(".iman_env配置错误: " + optionName + " 缺少值!",
					"ERROR", 3);
			return false;
		}	
		System.err.println("Dataset type:"+datasetTypes[i] +"  Reference name:" + referenceName);
		datasetInfoHT.put(datasetTypes[i], referenceName);
	}
	
	// A missing list still returns true, but processLastSignTaskInfoHT then stays empty and
	// imansignerOperation returns early for every process.
	String[] processInfo = prefSvc.getStringArray(4, "IMANSigner_SigningProcessAndLastTaskToSign");
	if(processInfo==null || processInfo.length<1){
		System.err.println("processInfo null");
		return true;
	}
	
	for(int i=0;i<processInfo.length;i++){
		// Splits at the first colon, so "ECN:Approve:Final" maps "ECN" to "Approve:Final".
		// colonPos<1 rejects a missing colon (-1) and a leading one (0); a trailing colon is
		// rejected too, and bad entries are only logged and skipped.
		int colonPos = processInfo[i].indexOf(":");
		if(colonPos<1||colonPos==processInfo[i].length()-1){
			System.err.println(".iman_env配置错误: \n  IMANSigner_SigningProcessAndLastTaskToSign键值中:"
					+processInfo[i] + " 缺少冒号或冒号位置不对!");
			continue;
		}
			
		String processDefName = processInfo[i].substring(0,colonPos);
		String lastSignTaskName = processInfo[i].substring(colonPos+1);
		// A later entry with the same process name overwrites an earlier one.
		processLastSignTaskInfoHT.put(processDefName, lastSignTaskName);
	}
	
	return true;
}

/**
 * Clears only the two tables filled by readAndCheckInfo; scriptFilePath is overwritten on each
 * read.
 */
public static void resetInfo() {

	datasetInfoHT.clear();
	processLastSignTaskInfoHT.clear();
}

/**
 * 取出所有需要签字的数据集
 * @param root 流程的根任务
 * @return 需要签字的数据集数组，如果没有，则返回null
 * @throws Exception 
 */
public static IMANComponentDataset[] getDatasets(IMANComponentTask root) 
											throws Exception{
	// The type list is re-read from preferences rather than taken from datasetInfoHT, so UGPART
	// and UGMASTER datasets are included too.
	IMANComponent[] attachments = root.getAttachments(IMANAttachmentScope.GLOBAL, 1);
	IMANPreferenceService prefService = root.getIMANSession().getPreferenceService();
	String[] datasetTypes = prefService.getStringArray(4, "IMANSigner_DatasetTypes");
	if(datasetTypes==null || datasetTypes.length<1){
		System.err.println("Warning: iman_env配置中没有需要签字的数据集类型名列表！");
		return null;
	}
	HashSet hashset = new HashSet();
	for(int i=0;i<datasetTypes.length;i++){
		hashset.add(datasetTypes[i]);
	}
	ArrayList datasetsList = new ArrayList();
	if(attachments!=null){
		for(int i=0;i<attachments.length;i++){
			if(attachments[i] instanceof IMANComponentDataset 
					&& hashset.contains(attachments[i].getType())){
				datasetsList.add(attachments[i]);
			}
		}
	}
	
	// Returns null, not an empty array, when no attachment matches.
	if(datasetsList.size()<1){
		return null;
	}
	
	IMANComponentDataset[] datasets = new IMANComponentDataset[datasetsList.size()] ;
	datasetsList.toArray(datasets);
	return datasets;
}

/**
 * 组织VBS所需的各签字人、签字日期、签字意见信息
 * @param tempFile 写入信息的临时文件
 * @param root 流程的根任务
 * @return 没有可处理的任务时返回false
 * @throws Exception 
 */
public static boolean fillInfoToTempFile(File tempFile, IMANComponentTask root) throws Exception{
	
	// Every date in the info file is written as yyyyMMdd.
	SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyyMMdd");
	
	// Only direct subtasks of the root are examined; review and acknowledge tasks share one list
	// and are written alike.
	IMANComponentTask[] subTasks = root.getSubtasks();
	Vector reviewAndAcknowledgeTasksVec=new Vector();
	Vector doTasksVec=new Vector();
	if(subTasks!=null){
		for(int i=0;i<subTasks.length;i++){
			if("EPMReviewTask".equals(subTasks[i].getTaskType())){
			  reviewAndAcknowledgeTasksVec.add(subTasks[i]);
			}
			if("EPMDoTask".equals(subTasks[i].getTaskType())){
				doTasksVec.add(subTasks[i]);
			}
			if("EPMAcknowledgeTask".equals(subTasks[i].getTaskType())){
				reviewAndAcknowledgeTasksVec.add(subTasks[i]);
			}
		}
	}
	
	System.out.println("Review Task Count: "+reviewAndAcknowledgeTasksVec.size());
	
	if(reviewAndAcknowledgeTasksVec.size()<1&&doTasksVec.size()<1){
		return false;
	}
	
	// Opened only after the empty check, so a false return leaves the freshly created file empty;
	// the stream replaces any content.
	PrintWriter pw = new PrintWriter(new FileOutputStream(tempFile));
	try{
	
	System.out.println("Do Task Count: "+doTasksVec.size());
	//for doTask
	for(int i=0;i<doTasksVec.size();i++){
		IMANComponentTask doTask = (IMANComponentTask)doTasksVec.get(i);
		String taskName = doTask.getName();
		
		boolean done = doTask.getLogicalProperty("done");
		Date last_mod_date = doTask.getDateProperty("last_mod_date");
		
		//不论done状态如何，所有DoTask都写入
		done = true;
		// Writes "Name=user|Name.AppDate=yyyyMMdd|" using the responsible party, cast to a user,
		// and the task's last modification date.
		if(done){
		 String last_mod_date_str = simpledateformat.format(last_mod_date);
		 IMANComponentUser  respParty = (IMANComponentUser)doTask.getResponsibleParty();
	     String userName = respParty.getProperty("user_name");
	     pw.print(taskName+"="+userName+"|");
	     pw.print(taskName+".AppDate="+last_mod_date_str+"|");
		}
	}
	
	//for reviewTask
	for(int i=0;i<reviewAndAcknowledgeTasksVec.size();i++){
		
		IMANComponentTask reviewTask = (IMANComponentTask)reviewAndAcknowledgeTasksVec.get(i);
		// A review or acknowledge task without a "perform-signoffs" subtask aborts the whole fill
		// with an exception.
		IMANComponentTask performSignoffsSubTask = reviewTask.getSubtask("perform-signoffs");
		if(performSignoffsSubTask==null){
			throw new Exception("  Review task:" + reviewTask + " doesn\'t have subtask perform-signoffs !!!");
		}
		
		String taskName = reviewTask.getName();
		System.out.println("Task : "+taskName);
		IMANComponentSignoff[] validSignoffs = performSignoffsSubTask.getValidSignoffs();
		
		if(validSignoffs!=null&&validSignoffs.length>=1){
			Vector signoffNames = new Vector();
			Vector signoffDates = new Vector();
			Vector signoffComments = new Vector();
			Date finalDate = null;
			
			System.out.println("validSignoffs : "+validSignoffs.length);
			for(int j=0;j<validSignoffs.length;j++){
				
				// Signoffs with no decision are skipped; an approval records its signer, decision
				// date and filtered comment, while any other decision records the session's
				// current user, today's date and an empty comment.
				if(validSignoffs[j].getDecision()!=null){		
					
						System.out.println("decision value: "+validSignoffs[j].getDecision().getIntValue());
						
						boolean decisionNull = true;
						if('Y'==validSignoffs[j].getDecision().getIntValue()){
							decisionNull = false;
							//批准的签字：记录签字人、签字日期和签字意见
							String userName="";
							String dateStr="";
							
							userName = 		validSignoffs[j].getGroupMember().getUser().getProperty("user_name");
							signoffNames.add(userName);
							
							Date decisionDate = 	validSignoffs[j].getDecisionDate();
							// A null decision date leaves an empty date string; finalDate keeps
							// the latest non-null approval date.
							if(decisionDate!=null){
								dateStr = simpledateformat.format(decisionDate);
								if(finalDate==null){
									finalDate = decisionDate;
								}
								else{
									finalDate = finalDate.before(decisionDate)?decisionDate:finalDate;
								}
							}
							
							
							signoffDates.add(dateStr);
							String comment = 		validSignoffs[j].getComments();
							comment = filterComment(comment);
							signoffComments.add(comment);
						}  						
					if(decisionNull){
						//其他决定：记录当前用户和当前日期
						String userName="";
						String dateStr="";
						
						userName = 		performSignoffsSubTask.getIMANSession().getUser().getProperty("user_name");
						signoffNames.add(userName);
						
						Date curDate = new Date();
						dateStr = simpledateformat.format(curDate);
						signoffDates.add(dateStr);
						signoffComments.add("");						
					}

				}
			}
			
			
			
			// A single entry writes name, date and comment without .All or .FinalDate; with no
			// entries nothing is written for the task.
			if(signoffNames.size()==1){
				System.out.println(taskName+"="+signoffNames.get(0)+"|"+taskName+".AppDate="+signoffDates.get(0)+"|");
				
				pw.print(taskName+"="+signoffNames.get(0)+"|"+
						taskName+".AppDate="+signoffDates.get(0)+"|"+
						taskName+".Comment="+signoffComments.get(0)+"|");
			}
			else if(signoffNames.size()>1){
				// With signers u1 and u2 on task Rev this writes
				// "Rev=u1|Rev.AppDate=d1|Rev.Comment=c1|Rev(1)=u2|Rev(1).AppDate=d2|Rev(1).Comment=c2|Rev.All=u1,u2|",
				// then Rev.FinalDate if any approval had a date.
				String nameAll = "";
				int signoffCount = signoffNames.size();
				for(int k=0;k<signoffCount;k++){
					if(k==0){
						pw.print(taskName+"="+signoffNames.get(k)+"|");
						pw.print(taskName+".AppDate="+signoffDates.get(k)+"|");
						pw.print(taskName+".Comment="+signoffComments.get(k)+"|");
					}
					else{
						pw.print(taskName+"("+k+")"+"="+signoffNames.get(k)+"|");
						pw.print(taskName+"("+k+")" + ".AppDate=" + signoffDates.get(k)+"|");
						pw.print(taskName+"("+k+")" + ".Comment=" + signoffComments.get(k)+"|");
					}
					//组织各签字人名字到一个字符串,供在VBA方面对应人名为标签时使用
					if(nameAll.length()<1)
						nameAll = signoffNames.get(k).toString();
					else
						nameAll += "," + signoffNames.get(k).toString();
				}
				pw.print(taskName+".All=" + nameAll +"|");
				if(finalDate!=null){
					//会签模板最后审批通过的日期
					pw.print(taskName+".FinalDate="+simpledateformat.format(finalDate) +"|");
				}
			}
		}
	}
	
	// All pairs for all tasks end up on one line, ended by CRLF.
	pw.print("\r\n");
	}
	finally{
		// Closing in finally releases the file even when a property read throws midway.
		pw.close();
	}
	
	return true;
}

	/**
	 * Keeps comment text on the single info line: a null or blank comment becomes "", and each CR
	 * or LF becomes a space, so "ok\r\nfine" becomes "ok  fine".
	 */
	public static String filterComment(String comment){
		if(comment==null||comment.trim().length()<1){
			return "";
		}
		StringBuffer buff = new StringBuffer();
		for(int i=0;i<comment.length();i++){
			char c = comment.charAt(i);
			if(c=='\n'||c=='\r'){
				c = ' ';
			}
			buff.append(c);
		}
		return buff.toString();
	}
}
