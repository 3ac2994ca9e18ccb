/*
 * Swing file-chooser filter that accepts anything that is not a regular file, such as directories,
 * and only files whose names end with format.
 */
package com.dramevik.iman.imp;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * ImportFileFilter
 * 导入数据文件过滤器 
 */
public class ImportFileFilter extends FileFilter {
	String format;
	String description;

	public ImportFileFilter(String format, String description) {
		this.format = format;
		this.description = description;
	}

	public boolean accept(File file) {
		if (file.isFile()) {
			String file_name = file.getName();
			// Case-sensitive: with ".csv", "a.CSV" is hidden.
			if (file_name.endsWith(format))
				return true;
			else
				return false;
		}
		return true;
	}

	public String getDescription() {
		return description;
	}
}
