package com.dramevik.iman.util;

import java.lang.reflect.Field;

import org.apache.poi.hssf.record.ExtendedFormatRecord;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;

/**
 * Cell style settings that the reports use but HSSFCellStyle of POI 3.0.2 has no setter for. The
 * flag lives on the style's ExtendedFormatRecord.
 */
public class CellStyles {

	/** Shrinks long text to fit the cell instead of running over. */
	public static void setShrinkToFit(HSSFCellStyle style, boolean shrinkToFit) {
		try {
			Field format = HSSFCellStyle.class.getDeclaredField("format");
			format.setAccessible(true);
			((ExtendedFormatRecord) format.get(style)).setShrinkToFit(shrinkToFit);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
