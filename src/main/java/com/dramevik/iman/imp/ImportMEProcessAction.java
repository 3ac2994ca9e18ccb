/*
 * Imports process items from a comma-separated text file. run shows the modal type-and-file
 * dialog; importOperation indexes the chosen type's property elements by their col attribute,
 * reads the file line by line, skips the first line and passes each split row to readImport.
 * readImport finds or creates the process and the row's revision, fills the master form via
 * setFormValues, then attaches a CXP or PDF dataset via appendFile. An exception from any row ends
 * the whole import and is reported in run.
 */
package com.dramevik.iman.imp;

import com.velnerix.aif.common.actions.AbstractAIFAction;
import com.velnerix.iman.explorer.ExplorerApplication;
import com.velnerix.iman.kernel.IMANComponentDataset;
import com.velnerix.iman.kernel.IMANComponentDatasetType;
import com.velnerix.iman.kernel.IMANComponentForm;
import com.velnerix.iman.kernel.IMANComponentItem;
import com.velnerix.iman.kernel.IMANComponentItemRevision;
import com.velnerix.iman.kernel.IMANComponentMEProcess;
import com.velnerix.iman.kernel.IMANComponentMEProcessRevision;
import com.velnerix.iman.kernel.IMANComponentMEProcessRevisionType;
import com.velnerix.iman.kernel.IMANComponentMEProcessType;
import com.velnerix.iman.kernel.IMANException;
import com.velnerix.iman.kernel.IMANProperty;
import com.velnerix.iman.kernel.IMANSession;
import com.velnerix.util.MessageBox;
import com.dramevik.iman.util.WaittingDialog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 从CSV文本文件读取工艺ID、名称、版本、文件类型、文件名称、文件路径及属性信息，
 * 创建或修订工艺
 * 
 * 每行数据以逗号进行分隔，首行为表头，不导入
 * 每行前六个数据固定为：ID、名称、版本、文件类型(CXP或PDF)、带后缀名的文件名、文件路径
 * 后面为对应属性的值，对应列由配置文件中各属性项的col属性指定(从1开始计数，大于6)
 *      例如：                   
 *          <property col='9' name='dramevik_version' type='String'>  
 *          表示第9列为String类型的yuandong_version属性值
 * 
 */
public class ImportMEProcessAction extends AbstractAIFAction {
	ExplorerApplication app;
	IMANSession session;

	// 定义工艺类型
	public static final String MEP_TYPE = "MEProcess";
	public static final String MEPRev_TYPE = "MEProcessRevision";

	/**
	 * Looked up once in the constructor; if that lookup throws they stay null and readImport then
	 * skips every row without error.
	 */
	IMANComponentMEProcessType meprocesstype = null;
	IMANComponentMEProcessRevisionType meprevtype = null;

	/**
	 * 构造方法，主要对类的属性进行初始化
	 */
	public ImportMEProcessAction(ExplorerApplication app, String name) {
		super(app, name);
		this.app = app;
		session = (IMANSession) app.getSession();

		try {
			meprocesstype = (IMANComponentMEProcessType) session
					.getTypeComponent(MEP_TYPE);
			meprevtype = (IMANComponentMEProcessRevisionType) session
					.getTypeComponent(MEPRev_TYPE);
		} catch (IMANException imane) {
			imane.printStackTrace();
		}
	}

	/**
	 * 该执行方法主要启动选择工艺类型窗口。在选择了要导入的工艺类型和需要导入的数据文件之后
	 * 将这些信息传入导入数据方法，执行导入操作。
	 */
	public void run() {
		// The dialog is modal, so setVisible blocks until it closes; action() is OK_ACTION only
		// when OK passed its input checks.
		SelectMEPTypeDialog selectTypeDialog = new SelectMEPTypeDialog(session,
				"导入工艺信息");
		selectTypeDialog.setVisible(true);

		if (selectTypeDialog.action() != SelectMEPTypeDialog.OK_ACTION) {
			System.out.println("======= import option canceled ==========");
			return;
		}
		System.out.println("SelectType: " + selectTypeDialog.selectType());
		System.out.println("FilePath: " + selectTypeDialog.importFilePath());

		WaittingDialog wdlg = new WaittingDialog(session.getCurrentDestkop(),
				"等待", "   正在导入数据 ......");
		wdlg.setVisible(true);

		try {
			importOperation(selectTypeDialog.selectType(), selectTypeDialog
					.importFilePath());

		} catch (IMANException imane) {
			// Errors are shown to the user and the waiting dialog is hidden in finally; rows
			// handled before the failing one are not undone.
			imane.printStackTrace();
			imane.dump();
			MessageBox.post(imane);
		} catch (Exception e) {
			e.printStackTrace();
			MessageBox.post(e);
		} finally {
			wdlg.setVisible(false);
		}
	}

	/**
	 * 
	 * @param type
	 *            ，由名称、类型和列序号的属性项的子项组成
	 * @param file
	 * @throws IMANException
	 * @throws Exception
	 * 
	 */
	public void importOperation(Element type, String file)
			throws IMANException, Exception {

		// Keys are col attribute text such as "9", values the property elements; setFormValues
		// looks columns up by these strings.
		Map propertyMapping = new Hashtable();
		NodeList children = type.getChildNodes();
		if (children != null || children.getLength() > 0) {
			for (int i = 0, l = children.getLength(); i < l; i++) {
				if (children.item(i) instanceof Element) {
					Element child = (Element) children.item(i);
					Attr attr = child.getAttributeNode("col");
					propertyMapping.put(attr.getValue(), child);
				}
			}
		}

		File f = new File(file); // 要导入的文件

		String importType = type.getAttributeNode("name").getValue();
		
		RandomAccessFile raf = new RandomAccessFile(f, "r");

		try {
			int k = 0;
			long filelen = raf.length(); // 得到该数据文件字节数

			// Looping on the file pointer ends exactly at end of file; k counts lines so the
			// header line is split but never imported.
			while (raf.getFilePointer() < filelen) {
				// readLine maps each byte to one char without decoding, which divideSByComma later
				// undoes.
				String linestr = raf.readLine(); // 读一行文本
				k++;
				String[] ss = divideSByComma(linestr); // 将一行转换成字符串数组
				if (k > 1) {
					readImport(importType, ss, propertyMapping);
				}
			}
		} finally {
			raf.close();
		}
	}

	/**
	 * @param type
	 *            工艺类型
	 * @param content
	 *            具体内容的字符串数组
	 * @param map
	 *            列序号到属性项的对应关系
	 * @throws IMANException
	 * @throws Exception
	 */
	public void readImport(String type, String[] content, Map map)
			throws IMANException, Exception {
		// Counts mapped properties, not their positions: with three mapped properties a row needs
		// at least 6 + 3 = 9 fields.
		int propertyCount = map.size();

		if (content.length < 6 + propertyCount) { // 列数少于固定的6列加属性列数，则报错
			throw new Exception("导入文件列数不满足最小列数，请检查文件是否与导入类型相匹配");
		}

		// 读取固定的前6列
		String id = content[0];
		String name = content[1];
		String revid = content[2];
		String fileType = content[3];
		String filename = content[4];
		String path = content[5];

		IMANComponentMEProcessRevision mepRevision = null; // 工艺Revision

		if (meprocesstype != null && meprevtype != null) {
			IMANComponentItem meProcessComponent = meprocesstype.find(id);

			// Creation uses the row's revision ID, the chosen type name and an empty description.
			if (meProcessComponent == null) { // 如果不存在该ID，则创建新工艺
				IMANComponentMEProcess newMEProcess = meprocesstype
						.createProcess(id, revid, type, name, "");
				mepRevision = (IMANComponentMEProcessRevision) newMEProcess
						.getLatestItemRevision();
			} else { // 存在相同ID号的工艺
				// An ID already held by an item of another type stops the import.
				if (!meProcessComponent.getType().equals(type))
					throw new Exception("ID被不同类型的对象占用");

				// 查找与读入版本号相同的版本，不存在则修订出该版本
				IMANComponentItemRevision revision = meprevtype.findRevision(
						id, revid);

				// An existing revision is reused and its form values set again; otherwise revise
				// creates the revision named in the row.
				if (revision == null)
					revision = meProcessComponent.revise(revid, name, "");

				mepRevision = (IMANComponentMEProcessRevision) revision;
			}

			if (mepRevision != null) {
				// 设置属性值
				IMANComponentForm form = (IMANComponentForm) mepRevision
						.getChildren("IMAN_master_form_rev")[0].getComponent();
				// Expects at least one IMAN_master_form_rev child and uses the first; form values
				// are saved before the file is attached.
				setFormValues(form, content, map);

				// 导入附加文件
				appendFile(mepRevision, fileType, filename, path);
			}
		}
	}

	// 附加导入的文件
	public void appendFile(IMANComponentItemRevision revision, String fileType,
			String filename, String path) throws IMANException, IOException {
		// Each failed check only prints a message and returns, so the row still counts as
		// imported, just without a dataset.
		if (fileType == null || fileType.trim().length() < 1) {
			System.out.println("不存在文件类型");
			return;
		}
		if (filename == null || filename.trim().length() < 1) {
			System.out.println("不存在文件名");
			return;
		}
		if (path == null || path.trim().length() < 1) {
			System.out.println("不存在文件路径");
			return;
		}

		if (!(fileType.equalsIgnoreCase("CXP") || fileType
				.equalsIgnoreCase("PDF"))) {
			System.out.println("文件类型非'CXP'、'PDF'");
			return;
		}

		File file = new File(path, filename);

		if (!file.exists()) {
			System.out.println("文件不存在");
			return;
		}

		if (fileType.equalsIgnoreCase("CXP")) {

			// Type matching ignores case but the suffix check does not: type "cxp" with "a.CXP" is
			// skipped.
			if (!filename.endsWith(".cxp")) {
				System.out.println("CXP数据集类型只导入(.cxp)的文件");
				return;
			}
			addDatasetToRevision(revision, file, "CXP", "cxp");

		} else {

			if (!filename.endsWith(".pdf")) {
				System.out.println("PDF数据集类型只导入(.pdf)的文件");
				return;
			}
			addDatasetToRevision(revision, file, "PDF", "pdf");
		}
	}

	public void addDatasetToRevision(IMANComponentItemRevision revision,
			File file, String datasetType, String refName) throws IMANException,
			IOException {
		String id = revision.getItem().getProperty("item_id");
		IMANComponentDatasetType dsType = (IMANComponentDatasetType) session
				.getTypeComponent("Dataset");

		// The dataset is named by the item ID; create is called on each call, with no search for
		// an existing dataset.
		IMANComponentDataset dataset = dsType.create(id, "", datasetType);
		if (dataset != null) {
			String[] filePath = { file.getCanonicalPath() };
			String[] nameRef = { refName };
			dataset.setFiles(filePath, nameRef);

			// Unlock sits in finally so a failed save does not leave the dataset locked.
			dataset.lock();
			try {
				dataset.save();
			} finally {
				dataset.unlock();
			}

			revision.add("IMAN_specification", dataset);
		}
		// Runs even when create returned null; a failure here is only printed and does not stop
		// the row.
		try {
			session.getUser().getNewStuffFolder().add("contents",
					revision.getItem());
		} catch (IMANException imane) {
			imane.printStackTrace();
		}
	}

	// 设置相应的值;将每条数据中对应属性名称字段的特有项目挑出来，组成map
	public void setFormValues(IMANComponentForm form, String[] content, Map map)
			throws IMANException {
		Map temp = new Hashtable();
		// Row index k (0-based) is looked up as key k+1 to match the 1-based col: content[8]
		// matches col='9'; mapped columns past the row's end are left out.
		for (int k = 6; k < content.length; k++) { // 将各字段描述信息对应的具体值放到temp中去
			String key = Integer.toString(k + 1);
			if (map.containsKey(key)) {
				temp.put(map.get(key), content[k]);
			}
		}

		Object[] keys = temp.keySet().toArray();// 利用keys获取每一项属性的名称、类型

		IMANProperty[] properties = new IMANProperty[temp.size()];

		for (int i = 0; i < keys.length; i++) {
			Element element = (Element) keys[i];

			String name = element.getAttributeNode("name").getValue();
			String type = element.getAttributeNode("type").getValue();
			String value = temp.get(keys[i]).toString();

			IMANProperty property = form.getFormIMANProperty(name);
			// Empty numeric fields become zero; a non-numeric value throws before the form is
			// locked, so nothing is saved for that row; boolean is true only for "Y" in any case.
			if (type.equalsIgnoreCase("String")) {
				property.setStringValueData(value);
			} else if (type.equalsIgnoreCase("int")) {
				if (value.trim().length() < 1) {
					value = "0";
				}

				property.setIntValueData(Integer.parseInt(value));
			} else if (type.equalsIgnoreCase("float")) {
				if (value.trim().length() < 1) {
					value = "0.0";
				}

				property.setFloatValueData(Float.parseFloat(value));
			} else if (type.equalsIgnoreCase("double")) {
				if (value.trim().length() < 1) {
					value = "0.00";
				}

				property.setDoubleValueData(Double.parseDouble(value));
			} else if (type.equalsIgnoreCase("boolean")) {
				if (value.equalsIgnoreCase("Y")) {
					property.setLogicalValueData(true);
				} else {
					property.setLogicalValueData(false);
				}
			}
			// Filled for every key, including an unrecognised type whose property is fetched but
			// not set.
			properties[i] = property;
		}

		// All properties are written and saved under one lock, released in finally.
		form.lock();
		try {
			form.setIMANProperties(properties);
			form.save();
		} finally {
			form.unlock();
		}
	}

	/**
	 * Splits on every comma, without quote handling or trimming: "a,,b" gives [a, , b], "a," gives
	 * [a, ] and an empty line one empty field, since tempBuff is recreated after each comma and
	 * after the loop.
	 */
	public static String[] divideSByComma(String s) throws Exception {
		Vector ss = new Vector();
		StringBuffer tempBuff = null;

		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (tempBuff == null) {
				tempBuff = new StringBuffer();
			}
			if (c == ',') {
				ss.add(tempBuff.toString());
				tempBuff = null;
			} else {
				tempBuff.append(c);
			}
		}

		if(tempBuff == null) {
			tempBuff = new StringBuffer("");
		}
		
		ss.add(tempBuff.toString());

		String[] ssArray = new String[ss.size()];
		for (int k = 0; k < ssArray.length; k++) {
			// Re-encoding as ISO8859-1 recovers the line's raw bytes, which are then decoded as
			// GB2312.
			ssArray[k] = new String(ss.get(k).toString().getBytes("ISO8859-1"),
					"gb2312");
		}
		return ssArray;
	}
}
