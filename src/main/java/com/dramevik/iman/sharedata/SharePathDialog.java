/*
 * Lets the user enter a product model and pick a folder from a tree of DOM elements, in a modal
 * dialog. readConfiguration parses the configuration file once, while the UI is built, and the
 * root element goes into ElementTreeModel. That model derives children on each call by walking the
 * element's child nodes. OK only sets returnAction once both inputs exist. The caller then reads
 * getProductModel and selectedTreePath from the hidden dialog.
 */
package com.dramevik.iman.sharedata;

import com.velnerix.aif.AbstractAIFDialog;
import com.velnerix.iman.kernel.IMANSession;
import com.velnerix.util.MessageBox;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * 共享数据目录选择对话框
 * 共享目录树取自 iman_data 下的 yd_ShareFolderConfiguration.xml：根元素为共享根目录，
 * 其下每一级元素的 name 属性为目录名。选中的路径（根以下各节点为这些元素）与产品型号
 * 一起组成共享路径 产品型号\目录\...\
 */
public class SharePathDialog extends AbstractAIFDialog {

	public static final String CONFIG_FILE = "yd_ShareFolderConfiguration.xml";

	public static final int OK_ACTION = 1;

	/**
	 * Stays -1 unless OK passes checkInputArguments.
	 */
	private int returnAction = -1;

	IMANSession session;
	JTextField productModelField;
	JTree folderTree;

	public SharePathDialog(IMANSession session, String title) {
		super(session.getCurrentDestkop(), title, true);
		this.session = session;
		initializeUI();
	}

	private void initializeUI() {
		productModelField = new JTextField(20);
		JPanel modelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		modelPanel.add(new JLabel("产品型号"));
		modelPanel.add(productModelField);

		// When the file cannot be read, the model's root is null and the tree shows nothing. No
		// path can then be selected, so OK keeps failing the check.
		folderTree = new JTree(new ElementTreeModel(readConfiguration())) {
			public String convertValueToText(Object value, boolean selected, boolean expanded, boolean leaf, int row,
					boolean hasFocus) {
				// Nodes are labelled by their name attribute. A DOM element without that attribute
				// gives "".
				return value instanceof Element ? ((Element) value).getAttribute("name") : "";
			}
		};
		JScrollPane treePane = new JScrollPane(folderTree);
		treePane.setPreferredSize(new Dimension(300, 300));

		JButton okButton = new JButton("确定");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!checkInputArguments()) {
					return;
				}
				returnAction = OK_ACTION;
				setVisible(false);
			}
		});
		JButton cancelButton = new JButton("取消");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		JPanel buttonPanel = new JPanel(new FlowLayout());
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(BorderLayout.NORTH, modelPanel);
		getContentPane().add(BorderLayout.CENTER, treePane);
		getContentPane().add(BorderLayout.SOUTH, buttonPanel);
		pack();
		centerToScreen();
	}

	/**
	 * 读取共享目录定义文件，返回根元素；文件不存在或不能解析时提示并返回 null
	 */
	private Element readConfiguration() {
		// The file is looked up in the directory named by the third entry of the session's server
		// configuration info.
		File file = new File(session.getServerConfigInfo()[2], CONFIG_FILE);
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
		} catch (Exception e) {
			e.printStackTrace();
			MessageBox.post("请确认共享目录定义文件 " + file.getPath() + " 正确存在", "提示", 1);
			return null;
		}
	}

	private boolean checkInputArguments() {
		if (productModelField.getText().trim().length() < 1) {
			MessageBox.post("请输入产品型号", "消息", 1);
			return false;
		}
		// Any selected node passes, the root included, so the path can be a single element.
		if (folderTree.getSelectionPath() == null) {
			MessageBox.post("请选择共享目录", "消息", 1);
			return false;
		}
		return true;
	}

	public int action() {
		return returnAction;
	}

	public String getProductModel() {
		return productModelField.getText().trim();
	}

	/**
	 * 选中的目录路径，各节点为定义文件中的元素，第一个为根元素
	 */
	public TreePath selectedTreePath() {
		// The path is null when nothing is selected. After OK it is always non-null.
		return folderTree.getSelectionPath();
	}

	/**
	 * 以元素为节点的目录树：子节点为元素的子元素
	 */
	static class ElementTreeModel implements TreeModel {
		private final Element root;

		ElementTreeModel(Element root) {
			this.root = root;
		}

		/**
		 * The list is rebuilt on every call and keeps only element nodes, skipping text such as
		 * the whitespace between elements. Index i therefore means the i-th child element, and
		 * getChild, getChildCount and getIndexOfChild all agree.
		 */
		private static Vector children(Object parent) {
			Vector children = new Vector();
			for (Node node = ((Element) parent).getFirstChild(); node != null; node = node.getNextSibling()) {
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					children.add(node);
				}
			}
			return children;
		}

		public Object getRoot() {
			return root;
		}

		public Object getChild(Object parent, int index) {
			return children(parent).get(index);
		}

		public int getChildCount(Object parent) {
			return children(parent).size();
		}

		public boolean isLeaf(Object node) {
			// An element without child elements is a leaf, even if it holds text.
			return getChildCount(node) == 0;
		}

		public int getIndexOfChild(Object parent, Object child) {
			return children(parent).indexOf(child);
		}

		/**
		 * The tree is read-only and never changes after construction, so edits are ignored and no
		 * listeners are kept.
		 */
		public void valueForPathChanged(TreePath path, Object newValue) {
		}

		public void addTreeModelListener(TreeModelListener l) {
		}

		public void removeTreeModelListener(TreeModelListener l) {
		}
	}
}
