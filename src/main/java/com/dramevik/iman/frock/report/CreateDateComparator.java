/*
 * Orders IMAN components by their "creation_date" property, oldest first. An object whose date
 * cannot be read, or that is not an IMANComponent, sorts before any dated one, and two undated
 * objects compare as equal.
 */
package com.dramevik.iman.frock.report;

import com.velnerix.iman.kernel.IMANComponent;
import com.velnerix.iman.kernel.IMANException;

import java.util.Comparator;
import java.util.Date;

public class CreateDateComparator implements Comparator {

	public int compare(Object o1, Object o2) {
		Date c1 = null;
		Date c2 = null;
		try {
			if(o1 instanceof IMANComponent){
				IMANComponent com = (IMANComponent)o1;
				c1 = com.getIMANProperty("creation_date").getDateValue();
			}
		} catch (IMANException e) {
			e.printStackTrace();
		}
		try {
			if(o2 instanceof IMANComponent){
				IMANComponent com = (IMANComponent)o2;
				c2 = com.getIMANProperty("creation_date").getDateValue();
			}
		} catch (IMANException e) {
			e.printStackTrace();
		}
		if((c1 != null)&&(c2 != null)){
			return c1.compareTo(c2);
		}else if((c1 != null)&&(c2 == null)){
			return 1;
		}else if((c1 == null)&&(c2 != null)){
			return -1;
		}
		return 0;
	}

}
