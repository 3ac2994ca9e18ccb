/*
 * Finds a dataset by name through a saved query, then can export one of its named files to a
 * directory. The constructor looks the query up once and, if it is missing or invalid, falls back
 * to a second query name with its own field label. FindDatasetByName reuses that query and two
 * one-element arrays held in fields, overwriting their contents on every call. ExpertFileToDir
 * works on any dataset it is given and does not touch the query state.
 */
package com.dramevik.iman.util;

import com.velnerix.iman.kernel.IMANComponent;
import com.velnerix.iman.kernel.IMANComponentDataset;
import com.velnerix.iman.kernel.IMANComponentDatasetType;
import com.velnerix.iman.kernel.IMANComponentQuery;
import com.velnerix.iman.kernel.IMANComponentQueryType;
import com.velnerix.iman.kernel.IMANException;
import com.velnerix.iman.kernel.IMANQueryClause;
import com.velnerix.iman.kernel.IMANSession;
import com.velnerix.util.MessageBox;

import java.io.File;

public class DatasetFinder {
	private IMANSession session;
	private IMANComponentQueryType queryType = null;
	private IMANComponentDatasetType datasetType = null;
	private IMANComponentQuery datasetQuery = null;
	/**
	 * The field-name array passed to execute; its single entry is replaced by the fallback label
	 * or by the query's own entry name.
	 */
	private String[] f_dataset_name = {"Name"};
	private String[] f_dataset_name_value = new String[1];
	public DatasetFinder(IMANSession session)
	{
		try {
			this.session = session;
			queryType = (IMANComponentQueryType) session
					.getTypeComponent("ImanQuery");
			datasetQuery = (IMANComponentQuery) queryType
					.find("Dataset...");
			if(datasetQuery == null || !datasetQuery.isValid())
			{
				datasetQuery = (IMANComponentQuery) queryType
				.find("数据集...");
				f_dataset_name[0]="名称";
			}

		} catch (IMANException imane) {
			imane.printStackTrace();
			imane.dump();
		}
	}

	public IMANComponentDataset FindDatasetByName(String datasetname) {
		try {
			f_dataset_name_value[0]=datasetname;
			System.err.println("f_dataset_name_value[0]:"+f_dataset_name_value[0]);
			if(datasetQuery == null || !datasetQuery.isValid())
		    {
				MessageBox.post("Option failed，not find Query object", "Message", 1);
				return null;
			}
			// The entry name is read from the query's clause for object_name, so the label matches
			// the query's current display and overrides the one set in the constructor.
			IMANQueryClause[] clause = datasetQuery.describe();//获取值
			for(int i=0;i<clause.length;i++)
			{
				if(clause[i].getAttributeName().equals("object_name")){
					f_dataset_name[0] = clause[i].getUserEntryNameDisplay();
				}
			}
			IMANComponent[] com_dataset = datasetQuery.execute(f_dataset_name,
			f_dataset_name_value);
			if(com_dataset == null || com_dataset.length == 0)
			{
				System.err.println("datasetQuery find nothing");
				return null;
			}
			// Only the first hit is used, and latest() takes the newest version of that dataset.
			IMANComponentDataset dataset0 = (IMANComponentDataset)com_dataset[0];
			IMANComponentDataset dataset = dataset0.latest();
			return dataset;
		} catch (IMANException imane) {
			  imane.printStackTrace();
			  imane.dump();
			  MessageBox.post("Option failed，dataset query error: " + imane.getMessage(), "Message", 1);
			  return null;
		}
	}

	public File ExpertFileToDir(IMANComponentDataset dataset,
			String nameRef, String filename, String dir) {
		try {
			String workdir=dir;
			File tFile = new File(workdir, filename);
			// An existing file of that name is deleted first so getFile writes a fresh copy; the
			// delete result is not checked.
			if (tFile.exists()) {
				tFile.delete();
			}
			File expertFile = dataset.getFile(nameRef, filename, workdir);
			return expertFile;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
