/*
 * Modal dialog that offers the process types read from a configuration XML file and lets the user
 * pick a CSV data file. Each top-level element of that file with a name attribute becomes a combo
 * box entry and is kept in map under that name. OK succeeds only when a type is selected and a
 * path entered; ImportMEProcessAction then reads action(), selectType() and importFilePath() after
 * setVisible returns.
 */
package com.dramevik.iman.imp;

import com.velnerix.aif.AbstractAIFDialog;
import com.velnerix.iman.kernel.IMANException;
import com.velnerix.iman.kernel.IMANSession;
import com.velnerix.util.MessageBox;
import com.velnerix.util.PropertyLayout;
import com.velnerix.util.iTextField;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * SelectMEPTypeDialog
 * 基于配置文件动态加载可导入的工艺类型，允许用户选择，并选择需要导入的数据文件
 * 供ImportMEProcessAction调用
 */
public class SelectMEPTypeDialog extends AbstractAIFDialog {
	IMANSession session;
	JComboBox selectTypeCom;
	iTextField filePath;
	/**
	 * Maps each offered type name to its configuration element, for selectType.
	 */
	Map map;

	public static final int OK_ACTION = 1; // 点击确定
	/**
	 * Stays -1 unless OK passes checkInputArguments, so Cancel and closing the window both read as
	 * not OK.
	 */
	private int returnAction = -1;

	public SelectMEPTypeDialog(IMANSession session, String title) {
		super(session.getCurrentDestkop(), title, true);
		this.session = session;
		this.map = new Hashtable();
		initializeUI();
	}

	private void initializeUI() {
		JPanel panel = new JPanel(new PropertyLayout(20, 20, 20, 20, 20, 20));
		JPanel panel1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		selectTypeCom = new JComboBox();

		// The combo box is filled before it is added to the panel; with no configuration file it
		// stays empty.
		loadMEPRocessTypes();

		panel1.add(selectTypeCom);

		JPanel panel2 = new JPanel(new FlowLayout());
		panel2.setBorder(new TitledBorder(new EtchedBorder(), "选择导入的文件"));

		filePath = new iTextField(30);
		JButton fileChooserBtn = new JButton("...");
		fileChooserBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				filePathChooseAction();
			}
		});

		panel2.add(filePath);
		panel2.add(fileChooserBtn);

		panel.add("1.1.left.center.preferred.preferred", panel1);
		panel.add("2.1.left.center.preferred.preferred", panel2);

		JPanel panel5 = new JPanel(new FlowLayout());
		JButton okBtn = new JButton("确定");
		okBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				if (!checkInputArguments()) {
					return;
				}
				returnAction = OK_ACTION;
				closeDialog();
			}
		});
		JButton cancelBtn = new JButton("取消");
		cancelBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				closeDialog();
			}
		});

		panel5.add(okBtn);
		panel5.add(cancelBtn);

		Container c = getContentPane();
		c.setLayout(new BorderLayout());
		c.add("Center", panel);
		c.add("South", panel5);

		pack();
		centerToScreen();
	}

	// 通过自定义的xml来初始化选择框(YD_ImportMEProcessDefination.xml)
	private void loadMEPRocessTypes() {
		selectTypeCom.removeAllItems();

		try {
			File file = getConfigureFile(); // 文件是否存在
			Element root = null;

			if (file != null)
				root = parseXmlFile(file); // 解析
			// A missing file or an empty root leaves the list empty, and checkInputArguments then
			// refuses OK since nothing is selected.
			if (root == null || root.getChildNodes().getLength() < 1)
				return;

			NodeList children = root.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {

				System.out.println(children.item(i).getClass().toString());
				if (children.item(i) instanceof Element) {

					Element element = (Element) children.item(i);
					Attr nameAttr = element.getAttributeNode("name");
					// Elements without a name attribute are skipped. Duplicate names add a second
					// combo entry but replace the map entry, so both entries return the later
					// element.
					if (nameAttr == null)
						continue;
					String type = nameAttr.getValue();
					map.put(type, element);
					selectTypeCom.addItem(type);
				}
			}
		} catch (IMANException imane) {
			// Any failure is only printed, leaving the list as filled so far.
			imane.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Element parseXmlFile(File file) throws SAXException,
			ParserConfigurationException, IOException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setValidating(false);
		// 不解析外部实体和外部DTD
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setExpandEntityReferences(false);
		DocumentBuilder docBuilder = factory.newDocumentBuilder();
		FileInputStream in = new FileInputStream(file);
		System.out.println("in :" + in);
		Document doc;
		try {
			// The stream is closed in finally whether or not parsing succeeds.
			doc = docBuilder.parse(in);
		} finally {
			in.close();
		}
		System.out.println("parse successfull");
		Element root = doc.getDocumentElement();
		return root;
	}

	// 获取配置文件
	public File getConfigureFile() throws IMANException {
		String[] serverConfigInfo = session.getServerConfigInfo();
		// Index 2 of the server configuration info is taken as the directory holding the
		// configuration file; null is returned when the file is absent.
		String imandata_dir = serverConfigInfo[2];
		File file = new File(imandata_dir, "YD_ImportMEProcessDefination.xml");
		if (file.exists()) {
			System.out.println("YD_ImportMEProcessDefination.xml is Exist");
			return file;
		}
		return null;
	}

	private boolean checkInputArguments() {
		if (selectTypeCom.getSelectedItem() == null) {
			MessageBox.post("请选择导入的工艺类型", "消息", 1);
			return false;
		}

		// Only checks that the text is not blank; a path to a missing file is accepted and fails
		// later when the import opens it.
		if (filePath.getText().trim().length() < 1) {
			MessageBox.post("请选择数据导入文件", "消息", 1);
			return false;
		}

		return true;
	}

	private void filePathChooseAction() {
		JFileChooser fc = new JFileChooser();
		File file = null;

		// The filter keeps directories visible for navigation and shows only names ending in
		// lower-case .csv; cancelling leaves the current text unchanged.
		fc.setFileFilter(new ImportFileFilter(".csv", "csv 文件"));
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		int userOption = fc.showOpenDialog(session.getCurrentDestkop());
		try {
			if (userOption == JFileChooser.APPROVE_OPTION) {
				file = fc.getSelectedFile();
				filePath.setText(file.getCanonicalPath());
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	private void closeDialog() {
		// Hiding the modal dialog is what lets run continue past setVisible.
		setVisible(false);
	}

	public int action() {
		return returnAction;
	}

	public String importFilePath() {
		return filePath.getText().trim();
	}

	public Element selectType() {
		String type = (String) selectTypeCom.getSelectedItem();
		// Null when nothing is selected, which checkInputArguments prevents on OK.
		return type == null ? null : (Element) map.get(type);
	}
}
