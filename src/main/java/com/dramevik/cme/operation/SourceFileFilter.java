/*
 * File chooser filter that shows directories and files ending in a suffix, and keeps the last
 * chosen directory in a static field.
 */
package com.dramevik.cme.operation;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/*
 * 文件过滤器
 * 
 */
public class SourceFileFilter  extends FileFilter {

	String format; //后缀
	String description; //描述
	
	//构造器
	public SourceFileFilter(String format, String description){
		this.format = format;
		this.description = description;
	}

	/**
	 * Non-files always pass so folders stay navigable; the suffix test is case-sensitive.
	 */
	public boolean accept(File file) {
		if(file.isFile()){
			String fileName = file.getName();
			if( fileName.endsWith(format))
				return true;
			else
				return false;
		}
		return true;
	}

	public String getDescription() {
		return description;
	}
	/**
	 * Static, so all choosers share it; null until the first selection.
	 */
	public static String path = null;
	/*
	 * @return 上次读取文件的路径
	 * */
	static public String getSelectPath() {
		return path;
	}
	/*
	 * for FileChooser
	 * @param selectPath 设置上次读取文件的路径
	 * */
	static public void setSelectPath(String selectPath) {
		SourceFileFilter.path = selectPath;
	}
}
