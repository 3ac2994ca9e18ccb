/*
 * Static helpers for moving through the IMAN object graph, with no shared state between them. One
 * group lists a component's related or where-referenced components, keeping those of a given Java
 * class and, optionally, of a given type name. Two methods pick the newest referencing revision,
 * one by creation date and one by last-modified date. getAllMEProcessRevChild lists a process
 * revision's process children through a temporary BOM window. getChildLines merges child BOM lines
 * by item id, using indexOfVector to find an existing entry, and the remaining methods read form
 * properties with fallback defaults or clip and parse strings.
 */
package com.dramevik.iman.util;

import com.velnerix.aif.kernel.AIFComponentContext;
import com.velnerix.aif.kernel.InterfaceAIFComponent;
import com.velnerix.iman.kernel.IMANComponent;
import com.velnerix.iman.kernel.IMANComponentBOMLine;
import com.velnerix.iman.kernel.IMANComponentBOMWindow;
import com.velnerix.iman.kernel.IMANComponentBOMWindowType;
import com.velnerix.iman.kernel.IMANComponentForm;
import com.velnerix.iman.kernel.IMANComponentItemRevision;
import com.velnerix.iman.kernel.IMANComponentMEProcess;
import com.velnerix.iman.kernel.IMANComponentMEProcessRevision;
import com.velnerix.iman.kernel.IMANException;
import com.velnerix.iman.kernel.IMANFormProperty;
import com.velnerix.iman.kernel.IMANProperty;
import com.velnerix.iman.kernel.IMANSession;

import java.util.Date;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public class CustomizeUtilities {
	/**
	 * 1:获得参与的成员,有条件的
	 * @param comp Component
	 * @param compClass Class
	 * @param compType String
	 * @param relation String
	 * @return IMANComponent
	 */
	public static IMANComponent getRelatedComponent(IMANComponent comp,
			Class compClass, String compType, String relation) {
		IMANComponent[] comps;
		try {
			if (comp == null) {
				return null;
			}
			// A null or empty result for this relation returns null, the same value as "no match"
			// or "failure", so callers cannot tell these cases apart.
			comps = comp.getRelatedComponents(relation);
			if (comps == null || comps.length == 0) {
				return null;
			}
			// Scans in the order the server returns and stops at the first component that passes
			// both filters.
			for (int i = 0; i < comps.length; i++) {
				if (compClass.isInstance(comps[i])) {
					// A null compType means only the class filter applies.
					if (compType == null) {
						return comps[i];
					}
					if (comps[i].getType().equals(compType)) {
						return comps[i];
					}
				}
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 
	 * @param comp Component
	 * @param compClass Class
	 * @param compType String
	 * @param relation String
	 * @return IMANComponent[]
	 */

	public static IMANComponent[] getRelatedComponents(IMANComponent comp,
			Class compClass, String compType, String relation) {
		Vector components = new Vector();
		try {
			// Null input or no related components gives null, but no match or an exception gives
			// an empty array, so callers must handle both.
			if (comp == null) {
				return null;
			}
			IMANComponent[] comps = comp.getRelatedComponents(relation);
			if ((comps == null) || (comps.length == 0)) {
				return null;
			}
			for (int i = 0; i < comps.length; i++) {
				if (compClass.isInstance(comps[i])) {
					if (compType == null) {
						components.add(comps[i]);
					} else {
						if (comps[i].getType().equals(compType)) {
							components.add(comps[i]);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		IMANComponent[] cs = new IMANComponent[components.size()];
		components.toArray(cs);
		return cs;
	}

	/**
	 * 当前组件被其他哪个组件引用过　
	 *
	 * @param comp IMANComponent
	 * @param requiredClass Class
	 * @param imanComponentType String
	 * @throws IMANException
	 * @return IMANComponent
	 */
	public static IMANComponent getWhereReferencedComponent(IMANComponent comp,
			Class requiredClass, String imanComponentType) throws IMANException {
		AIFComponentContext[] context;
		try {
			// comp must be non-null; unlike the related-component helpers, there is no null guard
			// here.
			context = comp.whereReferenced();
			if (context != null && context.length > 0) {
				for (int i = 0; i < context.length; i++) {
					InterfaceAIFComponent interfaceComp = context[i]
							.getComponent();
					if (requiredClass.isInstance(interfaceComp)) {
						if (imanComponentType == null) {
							return (IMANComponent) interfaceComp;
						}
						if (interfaceComp.getType().equals(imanComponentType)) {
							return (IMANComponent) interfaceComp;
						}
					}
				}
			}
		} catch (IMANException imane) {
			imane.printStackTrace();
			throw imane;
		}
		return null;
	}

	/**
	   * 当前组件版本被其他最新的总工艺版本引用过
	   *
	   * @param comp IMANComponent
	   * @param requiredClass Class
	   * @param imanComponentType String
	   * @throws IMANException
	   * @return IMANComponent
	   */
	  public static IMANComponent getWhereReferencedNewestComponent(IMANComponent
	      comp, Class requiredClass, String imanComponentType) throws
	      IMANException {
	    AIFComponentContext[] context;
	    try {
	      Vector comps = new Vector();
	      context = comp.whereReferenced();

	      // comp must be an item revision; any other component fails this cast, and that exception
	      // is not caught by the handler below.
	      IMANComponentItemRevision itemRev = (IMANComponentItemRevision) comp;
	      String revId = itemRev.getProperty("item_revision_id");
	      String itemId = itemRev.getProperty("item_id");

	      if (context != null && context.length > 0) {
	        for (int i = 0; i < context.length; i++) {
	          InterfaceAIFComponent interfaceComp = context[i].getComponent();
	          if (requiredClass.isInstance(interfaceComp)) {
	            // With a null type, the first class match is returned at once and the
	            // newest-version selection below never runs.
	            if (imanComponentType == null) {
	              return (IMANComponent) interfaceComp;
	            }
	            if (interfaceComp.getType().equals(imanComponentType)) {
	              // Only item revisions are collected, because the selection below reads their
	              // creation dates.
	              if (interfaceComp instanceof IMANComponentItemRevision) {
	                comps.add(interfaceComp);
	              }

	            }
	          }
	        }
	      }
	      System.out.println(itemId + "-" + revId + "关联的总工艺版本数量：=" +
	                         comps.size());
	      if (comps.size() > 0) {
	        if (comps.size() == 1) {
	          return (IMANComponent) comps.get(0);
	        }
	        else if (comps.size() > 1) {
	          // 如果多于一个总工艺：取出最新的版本
	          IMANComponentItemRevision mepRev = (IMANComponentItemRevision)
	              comps.get(0);
	          // Keeps the revision with the latest creation date, e.g. creation times 10, 30, 20
	          // select the second; the comparison uses after(), so on equal times the earlier list
	          // entry wins.
	          Date last_mode_time = mepRev.getDateProperty("creation_date");
	          for (int k = 1; k < comps.size(); k++) { // 循环比较时间大小
	            IMANComponentItemRevision mep = (IMANComponentItemRevision)
	                comps.get(k);
	            Date time = mep.getDateProperty("creation_date");
	            if (time.after(last_mode_time)) {
	              mepRev = mep;
	              last_mode_time = time;
	            }
	          }
	          System.out.println(itemId + "-" + revId + "关联的总工艺最新版本:" +
	                             mepRev.getProperty("item_revision_id"));

	          return (IMANComponent) mepRev;
	        }
	      }
	    }
	    catch (IMANException imane) {
	      imane.printStackTrace();
	      throw imane;
	    }
	    return null;
	  }
	/**
	 * 当前所选的component是否已经为其他的组件引用过
	 * 
	 * @param comp IMANComponent
	 * @param requiredClass Class
	 * @param imanComponentType String
	 * @throws IMANException
	 * @return IMANComponent
	 */
	public static IMANComponent[] getWhereReferencedComponents(
			IMANComponent comp, Class requiredClass, String imanComponentType)
			throws IMANException {
		AIFComponentContext[] context;
		Vector targets = new Vector();
		IMANComponent[] findComponents;
		try {
			// Always returns an array, empty when nothing matches, never null.
			context = comp.whereReferenced();
			if (context != null && context.length > 0) {
				for (int i = 0; i < context.length; i++) {
					InterfaceAIFComponent interfaceComp = context[i]
							.getComponent();
					if (requiredClass.isInstance(interfaceComp)) {
						if (imanComponentType == null) {
							targets.add(interfaceComp);
						} else {
							if (interfaceComp.getType().equals(
									imanComponentType)) {
								targets.add(interfaceComp);
							}
						}
					}
				}
			}
		} catch (IMANException imane) {
			imane.printStackTrace();
			throw imane;
		}
		findComponents = new IMANComponent[targets.size()];
		targets.toArray(findComponents);
		return findComponents;
	}

	/**
	 * 依据MEProcess来找到它的所有子MEProcess
	 * 
	 * @param session IMANSession
	 * @param rev IMANComponentMEProcessRevision 需要查找的MEProcess
	 * @return IMANComponentMEProcessRevision[] MPP列表
	 * @throws IMANException
	 */
	public static IMANComponentMEProcessRevision[] getAllMEProcessRevChild(IMANSession session, IMANComponentMEProcessRevision rev) throws
	    IMANException {
	  Vector children = new Vector();
	  IMANComponentBOMWindowType bomWinType = (IMANComponentBOMWindowType)
	      session.getTypeComponent("BOMWindow");
	  // A temporary BOM window is needed to expand the revision's structure; it is closed in the
	  // finally block even if expansion fails.
	  IMANComponentBOMWindow bomWin = bomWinType.create(null);
	  try {
	  IMANComponentBOMLine root = bomWin.setWindowTopLine(null, rev, null, null);
	  // Only direct children of the top line are read; deeper levels are not visited.
	  AIFComponentContext[] context = root.getChildren();
	  if (context != null && context.length > 0) {
	      for (int i = 0; i < context.length; i++) {
	          IMANComponentBOMLine line = (IMANComponentBOMLine)
	                                      context[i].getComponent();
	          // A line is kept when its item is a process, and its revision is cast to a process
	          // revision.
	          if (line.getItem() instanceof IMANComponentMEProcess ) {	  		        
	            children.add( (IMANComponentMEProcessRevision)line.getItemRevision());
	        }
	    }
  }
  } finally {
  if (bomWin != null) {
  bomWin.close();
	}
  }
  IMANComponentMEProcessRevision[] revs = new IMANComponentMEProcessRevision[children.size()];
  children.toArray(revs);
  return revs;
	}
  /**
   *
   * @param vector Vector
   * @param id String
   * @return int
   */

  public static int indexOfVector(Vector vector, String id) {
    // Linear scan of a list of Maps keyed by "ID"; null entries are skipped, and -1 means not
    // found. id must be non-null because equals is called on it.
    for (int i = 0; i < vector.size(); i++) {
      Object object = vector.get(i);
      if (object == null) {
        continue;
      }
      Map map = (Map) object;
      String chidlId = (String) map.get("ID");
      if (id.equals(chidlId)) {
        return i;
      }
    }
    return -1;
  }

  /**
   *取得组件的下一级子 BOMLine 将相同的零件的数量相加
   *
   * @param parent IMANComponentBOMLine
   * @throws IMANException
   * @return Vector
   */
  public static Vector getChildLines(IMANComponentBOMLine parent) throws
      IMANException {
    Vector children = new Vector();
    AIFComponentContext[] context = parent.getChildren();
    if (context != null && context.length > 0) {
      for (int i = 0; i < context.length; i++) {
        IMANComponentBOMLine child = (IMANComponentBOMLine) context[i].
            getComponent();
        // Children are merged by item id in first-seen order, each entry being a Map holding ID,
        // Quantity (as text) and the first BOMLine seen for that id.
        String childId = "";
        String qty = "";
        childId = child.getItem().getProperty("item_id");
        qty = child.getProperty("bl_quantity");
        // An empty or missing quantity counts as one unit.
        if (qty == null || qty.length() < 1) {
          qty = "1";
        }
        int index = indexOfVector(children, childId);
        if (index < 0) {
          Map map = new Hashtable();
          map.put("ID", childId);
          map.put("Quantity", qty);
          map.put("BOMLine", child);
          children.add(map);
        }
        else {
          // Repeated item: both quantities are parsed and combined with NumericCalculator.addD,
          // and the result is stored through Double.toString, so a result of 5 is stored as "5.0".
          // A single-line entry keeps its original text. Non-numeric quantity text throws
          // NumberFormatException here.
          Map map = (Map) children.get(index);
          String quantity = (String) map.get("Quantity");
          double d1 = Double.parseDouble(qty);
          double d2 = Double.parseDouble(quantity);
          map.put("Quantity", Double.toString(NumericCalculator.addD(d1, d2)));
        }
      }
    }
    return children;
  }

  /**
   * 根据输入ItemRev获取最新的总工艺关系对象MEProcessRevision
   * @param itemRev IMANComponentItemRevision
   * @return IMANComponentMEProcessRevision
   * @throws Exception
   */
  public static IMANComponentMEProcessRevision getLatestWorkingMPPRevFromItemRev(
      IMANComponentItemRevision itemRev) throws Exception {
    if (itemRev == null) {
      return null;
    }

    AIFComponentContext[] whereRefs = null;
    try {
      // A lookup failure is printed and swallowed, leaving whereRefs null so the method returns
      // null.
      whereRefs = itemRev.whereReferenced();
    }
    catch (IMANException e) {
      e.printStackTrace();
    }
    if (whereRefs == null || (whereRefs != null && whereRefs.length == 0)) {
      return null;
    }

    IMANComponentMEProcessRevision latestModMPPRev = null;
    Date latestModifyDate = null;
    for (int i = 0; i < whereRefs.length; i++) {
      // Only process revisions among the referencers are considered; if none is found, the result
      // stays null.
      if (whereRefs[i].getComponent() instanceof IMANComponentMEProcessRevision) {
        IMANComponentMEProcessRevision mppRev = (
            IMANComponentMEProcessRevision)
            whereRefs[i].getComponent();

        // 版本时间
        Date lastModDate = mppRev.getIMANProperty("last_mod_date").
            getDateValue();
        if (latestModifyDate == null) {
          latestModifyDate = lastModDate;
          latestModMPPRev = mppRev;
        }
        else {
          // The later last_mod_date replaces the current choice; because the comparison is strict,
          // the first of equal dates is kept.
          if (latestModifyDate.compareTo(lastModDate) < 0) {
            latestModifyDate = lastModDate;
            latestModMPPRev = mppRev;
          }
        }
      }
    }

    return latestModMPPRev;
  }

  /**
   * Returns the string value of the first property with this name whose type code is 8, and null
   * otherwise, unlike the other getters, which fall back to "".
   */
  public static String getValidFormPropertyStringValue(IMANComponentForm form,
      String propertyName) throws IMANException {
    IMANFormProperty[] properties = form.getAllFormProperties();
    for (int i = 0; i < properties.length; i++) {
      if (properties[i].getPropertyName().equals(propertyName)) {
        if (properties[i].getPropertyType() == 8) {
          return properties[i].getStringValue();
        }
      }
    }
    return null;
  }

  public static String getMasterFormPropertyStringValue(IMANComponentItemRevision
      rev, String propertyName) throws IMANException {
    // Uses the first object under the master-form relation; a revision with none makes this index
    // fail.
    IMANComponentForm form = (IMANComponentForm) rev.getChildren(
        "IMAN_master_form_rev")[0].getComponent();
    IMANProperty property = form.getFormIMANProperty(propertyName);
    return property == null ? "" : property.getStringValue();
  }

  public static String getMasterFormPropertyDoubleValue(
      IMANComponentItemRevision
      rev, String propertyName) throws IMANException {
    IMANComponentForm form = (IMANComponentForm) rev.getChildren(
        "IMAN_master_form_rev")[0].getComponent();
    IMANProperty property = form.getFormIMANProperty(propertyName);
    // The double is returned as text, and a missing property gives "" rather than "0.0".
    return property == null ? "" : Double.toString(property.getDoubleValue());
  }

  /**
   *
   * @param form IMANComponentForm
   * @param propertyName String
   * @throws IMANException
   * @return String
   */
  public static String getFormPropertyStringValue(IMANComponentForm form,
                                                  String propertyName) throws
      IMANException {
    IMANProperty property = form.getFormIMANProperty(propertyName);
    return property == null ? "" : property.getStringValue();
  }

  public static double getFormPropertyDoubleValue(IMANComponentForm form,
                                                  String propertyName) throws
      IMANException {
    IMANProperty property = form.getFormIMANProperty(propertyName);
    // A missing property yields a zero default, which cannot be told apart from a stored zero.
    return property == null ? 0.0 : property.getDoubleValue();
  }

  public static int getFormPropertyIntValue(IMANComponentForm form,
                                            String propertyName) throws
      IMANException {
    IMANProperty property = form.getFormIMANProperty(propertyName);
    return property == null ? 0 : property.getIntValue();
  }

  public static float getFormPropertyFloatValue(IMANComponentForm form,
                                                String propertyName) throws
      IMANException {
    IMANProperty property = form.getFormIMANProperty(propertyName);
    return property == null ? 0.0f : property.getFloatValue();
  }

  /**
   * 截取 token 首次出现位置之前的部分，并去除首尾空格
   *
   * @param s String
   * @param token String
   * @return String
   */
  public static String cutWritten(String s, String token) {
    // Keeps the text before the first token and trims it, e.g. s = " AB-12 " with token "-" gives
    // "AB"; without the token, the whole string is trimmed. s must be non-null.
    String news = s;
    int index = s.indexOf(token);
    if (index >= 0) {
      news = s.substring(0, index);
    }
    return news.trim();
  }

 public static int changeToInt(String s){
  // No trimming is done, so surrounding spaces or non-integer text throw NumberFormatException.
  int intString =  Integer.parseInt(s);
  return intString;
 }
}
