/*
 * Builds an Excel report that pairs application forms with the order forms referring to them, and
 * stores it in a new document item. readFolder gathers the latest revision per item_id of the
 * order item type whose master form FormType is the application value; these are sorted with
 * CreateDateComparator. For each one, exportRelatedData runs the saved query Frock_Related_Query
 * through findRelatedFrock to find order revisions with the same ApplyNo, writing one row per
 * match or a single row when none match. The rows then follow the same path as in
 * FrockModifyAssembly: a generated VBScript fills an exported template via Wscript.exe, and the
 * workbook is attached as an MSExcel dataset to a new item. Unlike that class, a query failure
 * here aborts the whole operation.
 */
package com.dramevik.iman.frock.report;

import com.velnerix.aif.AbstractAIFOperation;
import com.velnerix.iman.kernel.IMANComponent;
import com.velnerix.iman.kernel.IMANComponentDataset;
import com.velnerix.iman.kernel.IMANComponentDatasetType;
import com.velnerix.iman.kernel.IMANComponentFolder;
import com.velnerix.iman.kernel.IMANComponentForm;
import com.velnerix.iman.kernel.IMANComponentItem;
import com.velnerix.iman.kernel.IMANComponentItemRevision;
import com.velnerix.iman.kernel.IMANComponentItemType;
import com.velnerix.iman.kernel.IMANComponentQuery;
import com.velnerix.iman.kernel.IMANComponentQueryType;
import com.velnerix.iman.kernel.IMANException;
import com.velnerix.iman.kernel.IMANProperty;
import com.velnerix.iman.kernel.IMANQueryClause;
import com.velnerix.iman.kernel.IMANSession;
import com.velnerix.iman.pse.actions.DataSetFinder;
import com.velnerix.util.MessageBox;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 工装订货单与申请单关联汇总
 */
public class FrockRelatedAssembly extends AbstractAIFOperation {

	/**
	 * Used for the query and template lookups, the type lookups and the user's new-stuff folder.
	 */
	IMANSession session;
	IMANComponentFolder folder;

	public FrockRelatedAssembly(IMANSession session, IMANComponentFolder folder) {
		this.folder = folder;
		this.session = session;
	}

	public void executeOperation() throws Exception {

		Vector frockForms = new Vector();
		Map idMap = new Hashtable();
		// Fills frockForms with application revisions only; idMap keeps each item_id to a single
		// visit.
		readFolder(folder, frockForms, idMap);

		if (frockForms.size() < 1) {
			MessageBox.post("没有可输出的数据", "消息", 1);
			return;
		}

		IMANComponentItemRevision[] revisions = new IMANComponentItemRevision[frockForms
				.size()];
		frockForms.toArray(revisions);

		// The sort fixes the order in which applications, and therefore their rows and running
		// numbers, appear.
		Arrays.sort(revisions, new CreateDateComparator());

		// 控制文件临时路径
		String tempdir = System.getProperty("java.io.tmpdir");
		if (!tempdir.endsWith(File.separator))
			tempdir = tempdir + File.separator;
		// excel数据文件，临时文件
		File tempFile = new File(tempdir, "reportdata.dat");
		if (tempFile.exists()) {
			tempFile.delete();
		} else {
			tempFile.createNewFile();
		}

		// 数据
		List data = new ArrayList();
		// 报表类型
		String reportType = "FrockRelatedAssembly";
		// 导出数据
		exportRelatedData(revisions, data);
		System.out.println("Data Size: " + data.size());

		// 取得模板并拷贝到主目录
		String templateName = "FrockRelatedAssemblyTemplate.xls";
		DataSetFinder datasetFinder = new DataSetFinder(session);
		IMANComponentDataset LGDataSet = datasetFinder
				.FindDatasetByName("FrockRelatedAssemblyTemplate");
		// Puts the template at tempdir + templateName, the path given to the script.
		datasetFinder.ExpertFileToDir(LGDataSet, "excel", templateName, tempdir);

		// excel 输出文件 （模板格式）
		File outputFile = new File(tempdir + "工装订货单与申请单关联汇总" + ".xls");
		// Removing an old workbook first lets the exists() check below reflect only this run.
		if (outputFile.exists() && !outputFile.delete())
			throw new IOException("Cannot delete " + outputFile.getPath());

		// 其它参数
		Map info = new Hashtable();
		// 生成执行脚本
		File vbs = new File(tempdir, reportType + "_main.vbs");
		// The script file is recreated empty for buildWScript to fill.
		createNewFile(vbs);

		// 初始化执行脚本
		ReporterFactury.buildWScript(vbs.getCanonicalPath(), tempdir + templateName,
				outputFile.getCanonicalPath(), reportType, data, info);

		// 执行生成excel　
		if (vbs.exists()) {
			String[] cmds = { "Wscript.exe", vbs.getCanonicalPath() };
			Runtime rt = Runtime.getRuntime();
			Process proc = rt.exec(cmds);
			// Waits for the script so the workbook is finished before it is imported; the exit
			// code is ignored.
			proc.waitFor();
		}

		// 导入到positive
		if (outputFile.exists()) {
			IMANComponentItemType frockDocumentType = (IMANComponentItemType) session
					.getTypeComponent("工装Document");
			// The new document's id and revision id come from its item type.
			String doumentId = frockDocumentType.getNewID();
			String documentRevId = frockDocumentType.getNewRev(null);
			IMANComponentItem frockDocument = frockDocumentType
					.create(doumentId, documentRevId, "工装Document",
							"工装订货单与申请单关联汇总", "", null);
			IMANComponentItemRevision docRev = frockDocument
					.getLatestItemRevision();

			// 发送到新建对象目录
			session.getUser().getNewStuffFolder().add("contents", frockDocument);

			// 对象加文件
			String[] filePathNames = new String[1];
			filePathNames[0] = outputFile.getCanonicalPath();

			String[] namedRefs = new String[1];
			namedRefs[0] = "excel";// Dataset namedReferenced

			IMANComponentDatasetType datasetType = (IMANComponentDatasetType) session
					.getTypeComponent("Dataset");
			// Created and attached under IMAN_specification before the file is set.
			IMANComponentDataset dataset = datasetType.create("工装订货单与申请单关联汇总",
					"", "MSExcel");
			docRev.add("IMAN_specification", dataset);

			if (dataset != null) {
				// The file is bound under the "excel" named reference; unlock runs in finally even
				// if save fails.
				dataset.setFiles(filePathNames, namedRefs);
				dataset.lock();
				try {
					dataset.save();
				} finally {
					dataset.unlock();
				}
			}
		}

	}

	/**
	 * Same traversal as in FrockModifyAssembly, with one more filter on the master form's
	 * FormType. The id goes into idMap before that check, so an item whose form type does not
	 * match is also never reconsidered through another folder entry.
	 */
	private void readFolder(IMANComponentFolder folder, Vector frockForms, Map idMap)
			throws IMANException {

		IMANComponent[] relatedComp = folder.getRelatedComponents();
		for (int i = 0; i < relatedComp.length; i++) {

			IMANComponentItemRevision revision = null;
			if (relatedComp[i] instanceof IMANComponentItem) {
				IMANComponentItem item = (IMANComponentItem) relatedComp[i];
				revision = item.getLatestItemRevision();
			} else if (relatedComp[i] instanceof IMANComponentItemRevision) {
				revision = (IMANComponentItemRevision) relatedComp[i];
			} else if (relatedComp[i] instanceof IMANComponentFolder) {
				readFolder((IMANComponentFolder) relatedComp[i], frockForms, idMap);
				continue;
			}
			if (revision != null) {
				String type = revision.getItem().getType();
				if (type.equals("工装订单")) {
					String id = revision.getItem().getProperty("item_id");
					if (!idMap.containsKey(id)) {
						idMap.put(id, id);
						// 取得 master form... 看是否为“申请单”
						IMANComponent formObject = revision
								.getRelatedComponent("IMAN_master_form_rev");
						if (formObject != null) {
							IMANComponentForm masterForm = (IMANComponentForm) formObject;
							IMANProperty formTypeProperty = masterForm
									.getFormIMANProperty("FormType");
							String formTypeValue = formTypeProperty.getStringValue();
							// A missing FormType value excludes the revision instead of failing.
							if (formTypeValue != null && formTypeValue.equals("申请单")) {
								frockForms.add(revision);
							}
						}
					}
				}
			}

		}// end for
	}

	/**
	 * 查询 Frock_Related_Query
	 * 
	 * @throws IMANException
	 */
	public IMANComponentQuery findFrockRelatedQuery() throws IMANException {
		// Looks up the saved query by name; a null result makes exportRelatedData produce no rows.
		IMANComponentQueryType queryType = (IMANComponentQueryType) session
				.getTypeComponent("ImanQuery");
		IMANComponentQuery findGYDocument = null;
		findGYDocument = (IMANComponentQuery) queryType.find("Frock_Related_Query");
		return findGYDocument;
	}

	/**
	 * 根据申请单，查询关联的订单信息
	 * 
	 * @param query
	 * @param applyNo
	 * @throws IMANException
	 */
	public IMANComponent[] findRelatedFrock(IMANComponentQuery query, String applyNo)
			throws IMANException {
		// Maps each needed attribute to the entry name this query displays, so slots 0 to 2 line
		// up with values below; if the query lacks one of these clauses, its slot stays null.
		String[] displayNames = new String[3];
		IMANQueryClause[] clause = query.describe();
		for (int i = 0; i < clause.length; i++) {
			if (clause[i].getAttributeName().equals("object_type"))
				displayNames[0] = clause[i].getUserEntryNameDisplay();
			else if (clause[i].getAttributeName().equals(
					"Form:IMAN_master_form_rev.YD_FrockForm_IRM:data_file.FormType"))
				displayNames[1] = clause[i].getUserEntryNameDisplay();
			else if (clause[i].getAttributeName().equals(
					"Form:IMAN_master_form_rev.YD_FrockForm_IRM:data_file.ApplyNo"))
				displayNames[2] = clause[i].getUserEntryNameDisplay();
		}

		String[] values = null;
		// Looks for order revisions whose form type is the order value and whose ApplyNo equals
		// the application's.
		values = new String[] { "工装订单 Revision", "订货单", applyNo };

		IMANComponent[] comps = query.execute(displayNames, values);

		return comps;
	}

	private void exportRelatedData(IMANComponentItemRevision[] revisions, List data)
			throws IMANException {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// With no usable query, data stays empty, but the script is still built and run.
		IMANComponentQuery query = findFrockRelatedQuery();
		if (query == null || (!query.isValid()))
			return;
		for (int i = 0; i < revisions.length; i++) {
			try {
				IMANComponentItemRevision rev = revisions[i];

				IMANComponent formObject = rev
						.getRelatedComponent("IMAN_master_form_rev");
				// An application without a master form contributes no row.
				if (formObject != null) {
					IMANComponentForm masterForm = (IMANComponentForm) formObject;
					IMANProperty applyNoProperty = masterForm
							.getFormIMANProperty("ApplyNo");
					String applyNoValue = applyNoProperty.getStringValue();
					// 提交查询 Frock_Related_Query
					IMANComponent[] relatedComps = findRelatedFrock(query, applyNoValue);
					if (relatedComps != null && relatedComps.length > 0) {
						for (int k = 0; k < relatedComps.length; k++) {
							// The cast relies on the query returning item revisions.
							IMANComponentItemRevision relatedRev = (IMANComponentItemRevision) relatedComps[k];
							String relatedId = relatedRev.getItem().getProperty("item_id");
							String[] arrays = new String[6];
							arrays[0] = "";
							arrays[1] = "";
							arrays[2] = "";
							arrays[3] = "";
							arrays[4] = "";
							arrays[5] = "";
							IMANProperty property = relatedRev
									.getIMANProperty("creation_date");
							Date date = property.getDateValue();
							// Column 0 is a running row number across all applications: if the
							// first application has two matches, they get "1" and "2", and the
							// next application's first row gets "3".
							int d = data.size();
							arrays[0] = (d + 1) + "";
							if (date != null)
								arrays[1] = format.format(date);
							arrays[2] = applyNoValue;
							// Row layout: 0 number, 1 order creation date, 2 ApplyNo, 3 release
							// date, 4 order item id, 5 release status name.
							arrays[4] = relatedId;

							// 取得发布状态，可能很多，现只取第一个
							IMANComponent[] releaseList = relatedRev
									.getRelatedComponents("release_status_list");
							// Release date and status are filled only when at least one status
							// exists, and only the first status's name is used.
							if (releaseList != null && releaseList.length > 0) {
								IMANProperty releaseDateProperty = relatedRev
										.getIMANProperty("date_released");
								Date release_date = releaseDateProperty.getDateValue();
								String statusName = releaseList[0].getProperty("name");
								if (release_date != null)
									arrays[3] = format.format(release_date);
								arrays[5] = statusName;
							}

							data.add(arrays);
						}// end for

					} else {// 无关联的订单,还是要显示 “申请单”
						// With no matching order, the application still gets one row: its number,
						// its own creation date and its ApplyNo, with columns 3 to 5 empty.
						String[] arrays = new String[6];
						arrays[0] = "";
						arrays[1] = "";
						arrays[2] = "";
						arrays[3] = "";
						arrays[4] = "";
						arrays[5] = "";
						IMANProperty property = rev.getIMANProperty("creation_date");
						Date date = property.getDateValue();
						int d = data.size();
						arrays[0] = (d + 1) + "";
						if (date != null)
							arrays[1] = format.format(date);
						arrays[2] = applyNoValue;

						data.add(arrays);
					}

				}

			} catch (IMANException imane) {
				imane.printStackTrace();
				// Rethrowing stops the export at the first failing application, and
				// executeOperation passes the exception on before any file is written.
				throw imane;
			}
		}// end for
	}

	/**
	 * Replaces any existing file with a new empty one.
	 */
	private void createNewFile(File f) throws IOException {
		if (f.exists())
			f.delete();
		f.createNewFile();
	}

}
