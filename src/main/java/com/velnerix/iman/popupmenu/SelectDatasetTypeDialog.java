/*
 * Dialog that lists dataset templates from a configuration element and lets the user pick one and
 * give it a name. It then copies the matching template dataset and attaches the copy to the given
 * item revision. The constructor reads the item and revision IDs, builds listItemData from
 * targetTemplates, then builds the UI and prefills the name; the list data must exist before
 * builddialogUI uses it. On OK, checkInputInvalid gates addTemplate, which finds the template by
 * name, type and owner ownerDef, saves it under the new name, renames its first file and relates
 * the copy to the revision. parseXmlFile and getConfigureFile locate and parse a template
 * configuration file in the data directory.
 */
package com.velnerix.iman.popupmenu;

import com.velnerix.aif.AbstractAIFDialog;
import com.velnerix.iman.kernel.IMANComponent;
import com.velnerix.iman.kernel.IMANComponentDataset;
import com.velnerix.iman.kernel.IMANComponentDatasetType;
import com.velnerix.iman.kernel.IMANComponentItemRevision;
import com.velnerix.iman.kernel.IMANComponentUser;
import com.velnerix.iman.kernel.IMANException;
import com.velnerix.iman.kernel.IMANSession;
import com.velnerix.util.MessageBox;
import com.velnerix.util.Painter;
import com.velnerix.util.Registry;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 *
 * @功能描述： 创建Dataset类型选择类（模板选择）
 */
public class SelectDatasetTypeDialog extends AbstractAIFDialog implements ListSelectionListener {
	private JList templateList;
	private IMANSession session;
	/**
	 * One map per template with keys Name and Type, filled by addListData.
	 */
	private Map[] listItemData;//客户使用的模板类型
	/**
	 * Draws the required-field marker over the field's normal rendering.
	 */
	private JTextField nameText = new JTextField(15) {
		public void paint(Graphics g) {
			super.paint(g);
			Painter.paintIsRequired(this, g);
		}
	};
	private IMANComponentItemRevision itemRev;
	String ownerDef;//模板数据集所有者的用户ID

	/**
	 * Parent element whose element children each describe one template.
	 */
	Element targetTemplates;
	String itemId;
	String itemRevId;

	public SelectDatasetTypeDialog(
		Frame parent,
		String title,
		boolean modal,
		IMANComponentItemRevision rev,
		String ownerDef,
		Element targetTemplates) {
		super(parent, title, modal);
		itemRev = rev;
		session = (IMANSession) itemRev.getSession();
		this.ownerDef = ownerDef;
		this.targetTemplates = targetTemplates;

		// If a property read throws, the list and UI are not built either and the error is shown.
		itemId = "";
		itemRevId = "";
		try {
			itemId = itemRev.getItem().getProperty("item_id");
			itemRevId = itemRev.getProperty("item_revision_id");

			// addListData must come first because builddialogUI creates the JList from
			// listItemData.
			addListData();
			builddialogUI();

			initValues();

		} catch (Exception e) {
			e.printStackTrace();
			MessageBox.post(e);
		}
	}

	/**
	 * 以"零组件ID/版本号"初始化名称
	 * @throws IMANException
	 */
	private void initValues() throws IMANException {
		// For example item 000123 with revision A gives 000123/A.
		String initName = itemId + "/" + itemRevId;
		nameText.setText(initName);
	}

	private void builddialogUI() throws Exception {
		JPanel panel = new JPanel(new BorderLayout());
		// The list holds the maps themselves; TemplateListCellRenderer turns each into its name
		// and an icon.
		templateList = new JList(listItemData);
		templateList.setBorder(BorderFactory.createTitledBorder("选择模板"));
		templateList.setCellRenderer(new TemplateListCellRenderer(this));
		templateList.addListSelectionListener(this);

		JPanel textPanel = new JPanel();
		JLabel nameLabel = new JLabel("名称");
		textPanel.add(nameLabel);
		textPanel.add(nameText);
		nameText.setEditable(true);

		JButton okBtn = new javax.swing.JButton();
		okBtn.setText("确定");
		okBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Invalid input keeps the dialog open; otherwise addTemplate runs and the dialog
				// closes even if addTemplate reported an error.
				boolean pass = checkInputInvalid();
				if (!pass) {
					return;
				}
				addTemplate();
				setVisible(false);
				dispose();
			}
		});
		JButton cancelBtn = new javax.swing.JButton();
		cancelBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
				dispose();
			}
		});

		JPanel buttonPanel = new JPanel();
		cancelBtn.setText("取消");

		buttonPanel.add(okBtn);
		buttonPanel.add(cancelBtn);

		panel.add(new JScrollPane(templateList), BorderLayout.CENTER);
		panel.add(textPanel, BorderLayout.SOUTH);

		JPanel allPanel = new JPanel(new BorderLayout());

		allPanel.add(panel, BorderLayout.CENTER);
		allPanel.add(buttonPanel, BorderLayout.SOUTH);

		allPanel.setPreferredSize(new Dimension(250, 350));

		Container c = this.getContentPane();
		c.setLayout(new BorderLayout());
		c.add(BorderLayout.CENTER, allPanel);

		this.pack();
		this.centerToScreen();

	}

	/**
	 * Selection changes need no handling; the choice is read when OK is pressed.
	 */
	@Override
	public void valueChanged(ListSelectionEvent e) {
	}

	/**
	 * Shows Map entries by their Name with an icon looked up by Type in the common registry, and
	 * any other value by its text with the Dataset icon.
	 */
	static class TemplateListCellRenderer extends JLabel implements ListCellRenderer {
		private final SelectDatasetTypeDialog dialog;

		TemplateListCellRenderer(SelectDatasetTypeDialog dialog) {
			this.dialog = dialog;
			// Opaque so the background colors set below are painted.
			this.setOpaque(true);
		}

		public Component getListCellRendererComponent(
			JList list,
			Object value,
			int index,
			boolean isSelected,
			boolean cellHasFocus) {
			if (value != null) {
				Registry registry = Registry.getRegistry("com.velnerix.iman.common.common");
				if (value instanceof Map) {
					Map map = (Map) value;
					String name = (String) map.get("Name");
					String type = (String) map.get("Type");
					this.setText(name);

					// "NULL" is the default the registry returns when no <type>.ICON key is set.
					// In that case the cell shows no icon.
					String regValue = registry.getString(type + ".ICON", "NULL");
					if (!regValue.equals("NULL")) {
						this.setIcon(registry.getImageIcon(type + ".ICON"));
					} else {
						this.setIcon(null);
					}
				} else {
					this.setText(value.toString());
					this.setIcon(registry.getImageIcon("Dataset.ICON"));
				}
			}
			// The same label is reused for every cell, so colors are reset on each call.
			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}
			return this;
		}
	}

	/**
	 * 检查输入的合法性
	 * @return 输入合法时为true
	 */
	private boolean checkInputInvalid() {
		// A JList allows multiple selection by default, so both zero and several selections are
		// rejected here.
		int[] indexes = templateList.getSelectedIndices();
		if (indexes.length <= 0) {
			MessageBox.post("未选中模板！", "提示", 1);
			return false;
		}
		if (indexes.length > 1) {
			MessageBox.post("请单选模板！", "提示", 1);
			return false;
		}

		String newDatasetName = "";
		newDatasetName = nameText.getText();
		// Only an empty name is rejected; text made of spaces passes.
		if (newDatasetName.equals("")) {
			MessageBox.post("请填入模板名称！", "提示", 1);
			return false;
		}
		return true;
	}

	/**
	 * 复制选中的模板数据集并添加到版本下
	 */
	private void addTemplate() {
		String fname = "";
		String newDatasetName = "";
		newDatasetName = nameText.getText();
		fname = newDatasetName;
		// fname is the file-name-safe form used for the file, while newDatasetName, unchanged,
		// names the dataset; 000123/A gives the file name 000123_A.
		fname = validateName(newDatasetName);

		Object selected = templateList.getSelectedValue();
		//默认类型
		String datasetTypeName = "MSWord";
		String datasetName = selected.toString();
		if (selected instanceof Map) {
			Map map = (Map) selected;
			datasetName = (String) map.get("Name");
			datasetTypeName = (String) map.get("Type");
		}
		try {
			IMANComponentDataset targetTemplateDataset = null;
			IMANComponentDatasetType datasetType = (IMANComponentDatasetType) session.getTypeComponent("Dataset");
			// All datasets with this name are searched; the first whose type matches and whose
			// owner's user_id equals ownerDef is taken.
			IMANComponent[] comps = datasetType.findAll(datasetName);
			for (int i = 0; i < comps.length; i++) {
				IMANComponentDataset dataset = (IMANComponentDataset) comps[i];
				String dtype = dataset.getType();
				//dataset type check
				if (!dtype.equals(datasetTypeName)) {
					continue;
				}
				//所有者检查
				IMANComponentUser owner =
					(IMANComponentUser) (dataset.getIMANProperty("owning_user").getReferenceValue());
				String ownerUser = owner.getProperty("user_id");
				if (ownerUser.equals(ownerDef)) {
					targetTemplateDataset = dataset;
					break;
				}
			}

			if (targetTemplateDataset == null) {
				MessageBox.post("没有 " + datasetName + " 数据集模版,请与系统管理员联系", "提示", 1);
				return;
			}

			// saveAs creates the copy under the unmodified name and leaves the template in place.
			IMANComponentDataset newDataset = targetTemplateDataset.saveAs(newDatasetName);

			//修改文件名称
			reviseDatasetFile(newDataset, fname);

			// The copy is attached under IMAN_specification only after its file has been renamed.
			itemRev.add("IMAN_specification", newDataset);
		} catch (Exception e) {
			e.printStackTrace();
			MessageBox.post(e);
		}
		// Reached after success or a caught error; the early return above skips it, and the OK
		// handler then disposes the dialog.
		dispose();
	}

	/**
	 * 修改Dateset的文件名称
	 * @param dataset
	 * @param name 新文件名（不含扩展名）
	 */
	private void reviseDatasetFile(IMANComponentDataset dataset, String name) throws IMANException, IOException {

		// Named references are tried in order and only the first that yields a file is handled; if
		// none does, the dataset is left unchanged.
		String[] nameRefs = dataset.getDatasetDefinitionComponent().getNamedReferences();
		if (nameRefs.length > 0) {
			File firstFile = null;
			String nameRefString = "";
			for (int i = 0; i < nameRefs.length; ++i) {
				// Files are exported into the temp directory.
				File[] files = dataset.getFiles(nameRefs[i], getTempDir());
				if (files != null && files.length >= 1) {
					firstFile = files[0];
					nameRefString = nameRefs[i];
					break;
				}
			}

			if (firstFile == null) {
				return;
			}
			// The file is detached before the rename and reattached below under the same named
			// reference.
			dataset.removeFiles(new String[] { firstFile.getCanonicalPath()}, new String[] { nameRefString });

			//重新命名
			String dir = firstFile.getParent();
			String filename = firstFile.getName();
			// The extension starts at the last dot: report.v2.doc keeps .doc, while a name with
			// only a leading dot such as .cfg gets no extension.
			int dot = filename.lastIndexOf(".");
			String postfix = "";
			if (dot > 0) {
				postfix = filename.substring(dot);
			}

			File newFile = new File(dir, name + postfix);
			// An existing file with the target name is deleted so the rename can succeed.
			if (newFile.exists() && !newFile.equals(firstFile)) {
				newFile.delete();
			}
			// If the rename fails, the original file is reattached under its old name.
			if (!firstFile.renameTo(newFile)) {
				newFile = firstFile;
			}
			dataset.setFiles(new String[] { newFile.getCanonicalPath()}, new String[] { nameRefString });
		}
	}

	/**
	 * 从模板配置节点读取列表数据
	 */
	private void addListData() {
		// Only element children are read, so whitespace text between them is skipped.
		Vector templates = new Vector();
		// 获得所有有效的模板
		for (Node template = targetTemplates.getFirstChild(); template != null; template = template.getNextSibling()) {
			if (template.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element element = (Element) template;

			// Each template element must have text content, used as the dataset name, and a type
			// attribute; without either this line or the next throws.
			String datasetName = element.getFirstChild().getNodeValue();
			String type = element.getAttributeNode("type").getValue();
			Map map = new HashMap();
			map.put("Name", datasetName);
			map.put("Type", type);
			templates.add(map);
		}
		listItemData = new Map[templates.size()];
		templates.toArray(listItemData);
	}

	public Element parseXmlFile(File file) throws SAXException, ParserConfigurationException, IOException {
		//get the factory
		FileInputStream in = new FileInputStream(file);
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			//Using factory get an instance of document builder
			factory.setValidating(false);
			//no external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);

			DocumentBuilder docBuilder = factory.newDocumentBuilder();

			//parse using builder to get DOM representation of the XML file
			System.out.println("in :" + in);
			Document doc = docBuilder.parse(in);

			System.out.println("parse successfull");
			Element root = doc.getDocumentElement();

			return root;
		} finally {
			in.close();
		}
	}

	public File getConfigureFile() throws IMANException {
		String[] serverConfigInfo = session.getServerConfigInfo();
		// Index 2 of the server configuration is the data directory; null is returned when the
		// file is absent.
		String imandata_dir = serverConfigInfo[2];
		File file = new File(imandata_dir, "yd_TemplateConfiguration.xml");
		if (file.exists()) {
			System.out.println("yd_TemplateConfiguration.xml is Exist");
			return file;
		} else {
			return null;
		}
	}

	/**
	 * 校验名称，将文件名中的非法字符替换为"_"
	 * @param s
	 * @return
	 */
	public static String validateName(String s) {

		// Each character not allowed in Windows file names becomes an underscore, e.g. a/b:c gives
		// a_b_c; a null argument throws.
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c == '/')
				|| (c == '\\')
				|| (c == ':')
				|| (c == '"')
				|| (c == '*')
				|| (c == '?')
				|| (c == '<')
				|| (c == '>')
				|| (c == '|')) {
				buffer.append("_");
			} else {
				buffer.append(c);
			}
		}
		return buffer.toString();
	}

	public static String getTempDir() {
		String tempDir = System.getProperty("java.io.tmpdir");
		return tempDir;
	}

}
