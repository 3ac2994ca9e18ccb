/*
 * Looks up datasets by name through a saved query and exports a named file of a dataset into a
 * directory. The constructor finds the query once. FindDatasetByName fills a shared one-element
 * value array and runs that query, and ExpertFileToDir works on the dataset it returns.
 */
package com.velnerix.iman.pse.actions;

import com.velnerix.iman.kernel.IMANComponent;
import com.velnerix.iman.kernel.IMANComponentDataset;
import com.velnerix.iman.kernel.IMANComponentDatasetType;
import com.velnerix.iman.kernel.IMANComponentQuery;
import com.velnerix.iman.kernel.IMANComponentQueryType;
import com.velnerix.iman.kernel.IMANException;
import com.velnerix.iman.kernel.IMANSession;
import com.velnerix.util.MessageBox;

import java.io.File;

public class DataSetFinder {
	private IMANSession session; // 会话
	private IMANComponentQueryType queryType = null;// 查询类型
	private IMANComponentDatasetType datasetType = null; // 文档类型
	private IMANComponentQuery datasetQuery = null; // 文档查询
	/**
	 * Entry names and values are parallel one-element arrays passed together to execute, so index
	 * 0 of each belongs to the same query entry.
	 */
	private String [] f_dataset_name = {"Name"}; 
	private String [] f_dataset_name_value = new String[1]; 
	
	
	
	public DataSetFinder(IMANSession session){
		try{
			this.session = session;
			queryType = (IMANComponentQueryType) session.getTypeComponent("ImanQuery");
			datasetQuery = (IMANComponentQuery) queryType.find( "Dataset...");
			
			// When the English query is missing or invalid, the Chinese query is used and the
			// entry name is switched to match it.
			if (datasetQuery==null||!datasetQuery.isValid()) {
				datasetQuery = (IMANComponentQuery) queryType.find( "数据集...");
				f_dataset_name[0] = "名称";
			} 
		}catch(IMANException imane) {
			// On failure the error is only printed, so datasetQuery can remain null.
			imane.printStackTrace();
			imane.dump();
		}
		
	}
	
	/**
	 * Only the first match is used and its latest revision returned; null when nothing matches, or
	 * after a message when the query throws.
	 */
	public IMANComponentDataset FindDatasetByName(String datasetname) {
		try{
			// Overwrites the shared value array, so each call replaces the previous search value.
			f_dataset_name_value[0] = datasetname;
			System.err.println("f_dataset_name_value[0]:"+f_dataset_name_value[0]);
			IMANComponent [] com_dataset = datasetQuery.execute(f_dataset_name, f_dataset_name_value);
			if (com_dataset==null||com_dataset.length==0) {
				System.err.println("datasetQuery find nothing");
				return null;
				
			}
			IMANComponentDataset dataset0 = (IMANComponentDataset) com_dataset[0];
			IMANComponentDataset dataset = dataset0.latest();
			return dataset;

			
		}catch (IMANException imane) {
			imane.printStackTrace();
			imane.dump();
			MessageBox.post("Option failed，dataset query error: " + imane.getMessage(), "Message", 1);
		}
		return null;
	}
	public File ExpertFileToDir(IMANComponentDataset dataset,String nameRef,String filename,String dir) {
		try{
			String workdir = dir;
			File tFile = new File(workdir,filename);
			// Any file of the same name already in the directory is deleted before export; any
			// exception makes the method return null.
			if (tFile.exists()) {
				tFile.delete();
			}
	        File expertFile = dataset.getFile(nameRef,filename,workdir);
	        return expertFile;
	        
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
		
	}
	
}
