/*
 * Shows a dialog that lists the leaf item revisions of a whole BOM structure and, when one is
 * clicked, renders a form for it. The constructor climbs from the given line to the top line, then
 * getAllRevision and visitBOMLine walk the tree depth first and collect revisions, keeping each
 * item id once. initializeUI places them in a list on the left with a viewer panel on the right. A
 * click goes through mouseClickListItem, which ignores a repeat of the last selection, into
 * loadView. loadView finds the newest process revision that references the item, takes its master
 * form and shows it, or shows a message panel otherwise.
 */
package com.dramevik.iman.pse.dialogs;

import com.velnerix.aif.AbstractAIFDialog;
import com.velnerix.aif.kernel.AIFComponentContext;
import com.velnerix.iman.kernel.IMANComponent;
import com.velnerix.iman.kernel.IMANComponentBOMLine;
import com.velnerix.iman.kernel.IMANComponentForm;
import com.velnerix.iman.kernel.IMANComponentItemRevision;
import com.velnerix.iman.kernel.IMANException;
import com.velnerix.iman.kernel.IMANProperty;
import com.velnerix.iman.kernel.IMANSession;
import com.velnerix.util.MessageBox;
import com.velnerix.util.Registry;
import com.dramevik.iman.util.CustomizeUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListCellRenderer;

public class MaterialComputeEditor extends AbstractAIFDialog
{
	IMANSession session;
	protected JList listComponent;
	protected JPanel viewer;
	/**
	 * Last component loaded into the viewer; it lets a second click on the same entry skip
	 * rebuilding the view.
	 */
	protected IMANComponent preComponent;

	/**
	 * Shared by all instances; getPropertyPrompt reads display-name overrides from it.
	 */
	private static Registry registry = Registry.getRegistry("com.velnerix.iman.pse.dialogs.dialogs");
	private DefaultShowPanel defaultShowPanel;

	// cached class object for the process revision type
	static Class mEProcessRevisionClass;

	/**
	 * Whatever line is passed, the list covers the entire structure, because collection starts
	 * from the top line and not from this one.
	 */
	public MaterialComputeEditor(IMANSession session, String title, IMANComponentBOMLine line)
			throws IMANException
	{
		super(session.getCurrentDestkop(), title, true);
		this.session = session;

		// climb up to the top BOM line
		IMANComponentBOMLine root;
		// The loop body is empty; the loop stops at the first line whose parent() is null, so a
		// line without a parent is its own root.
		for (root = line; root.parent() != null; root = (IMANComponentBOMLine) root.parent())
			;

		IMANComponentItemRevision[] revs = getAllRevision(root);
		initializeUI(revs);
	}

	/**
	 * Builds a key such as "Item.object_name.DISPNAME" from the component type and property name
	 * and looks it up in the registry, with the property's display name as the default.
	 */
	public String getPropertyPrompt(IMANProperty property)
	{
		StringBuffer keyBuffer = new StringBuffer().append(property.getIMANComponent().getType()).append(".");

		keyBuffer.append(property.getPropertyName()).append(".DISPNAME");
		String name = keyBuffer.toString();
		name = registry.getString(name, property.getPropertyDisplayName());

		// Only when the registry lookup yields null does the descriptor's display name serve as a
		// last fallback.
		if (name == null) {
			name = property.getPropertyDescriptor().getDisplayName();
		}
		return name;
	}

	private void initializeUI(IMANComponentItemRevision[] revs)
	{
		JPanel panel = new JPanel(new BorderLayout());

		this.listComponent = new JList(revs);
		this.listComponent.setCellRenderer(new ItemRevisionListCellRenderer());
		this.listComponent.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent evt)
			{
				MaterialComputeEditor.this.mouseClickListItem(evt);
			}
		});
		// The value 1 is the Swing horizontal split, so the list and the viewer sit side by side.
		JSplitPane splitPane = new JSplitPane(1);

		splitPane.add("left", new JScrollPane(this.listComponent));
		this.viewer = new JPanel(new BorderLayout());
		splitPane.add("right", new JScrollPane(this.viewer));
		splitPane.setDividerLocation(200);
		splitPane.setPreferredSize(new Dimension(660, 550));
		panel.add("Center", splitPane);

		JPanel buttonPanel = new JPanel(new FlowLayout());
		// The button only hides the dialog; it does not dispose it.
		JButton closeButton = new JButton("关闭");
		closeButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				MaterialComputeEditor.this.setVisible(false);
			}
		});
		buttonPanel.add(closeButton);
		panel.add("South", buttonPanel);

		Container contentPane = getContentPane();

		contentPane.setLayout(new BorderLayout());
		contentPane.add("Center", panel);
		pack();
		centerToScreen();
	}

	public IMANComponentItemRevision[] getAllRevision(IMANComponentBOMLine line)
			throws IMANException
	{
		// The table serves only as a set of item ids already seen; the list keeps the revisions in
		// depth-first visit order.
		Hashtable map = new Hashtable();
		ArrayList array = new ArrayList();
		visitBOMLine(line, map, array);
		IMANComponentItemRevision[] revs = new IMANComponentItemRevision[array.size()];
		for (int i = 0; i < array.size(); i++) {
			revs[i] = ((IMANComponentItemRevision) array.get(i));
		}
		return revs;
	}

	// collects the revisions of leaf lines, each item id only once
	public void visitBOMLine(IMANComponentBOMLine line, Map map, List array)
			throws IMANException
	{
		IMANComponentItemRevision rev = line.getItemRevision();

		if (rev != null)
		{
			String id = rev.getItem().getProperty("item_id");

			// An id is recorded even when its line has children, so an item first met as an
			// assembly is never added later when it appears as a leaf.
			if (!map.containsKey(id))
			{
				// Only lines with no children contribute revisions, so assemblies never appear in
				// the list.
				if ((line.getChildren() == null) || (line.getChildren().length <= 0)) {
					array.add(rev);
				}
				map.put(id, id);
			}
		}

		// Children are visited even when the id was already seen, so every line in the tree is
		// walked.
		AIFComponentContext[] contexts = line.getChildren();

		if ((contexts == null) || (contexts.length <= 0)) {
			return;
		}
		for (int i = 0; i < contexts.length; i++)
			visitBOMLine((IMANComponentBOMLine) contexts[i].getComponent(), map, array);
	}

	public void mouseClickListItem(MouseEvent evt)
	{
		// With several entries selected, only the first one drives the view.
		Object[] selects = this.listComponent.getSelectedValues();

		if ((selects == null) || (selects.length < 1)) {
			return;
		}
		IMANComponent selectedComponent = (IMANComponent) selects[0];

		if ((this.preComponent != null) && (this.preComponent.equals(selectedComponent))) {
			return;
		}
		this.preComponent = selectedComponent;

		loadView(selectedComponent);
	}

	public void loadView(IMANComponent component)
	{
		// The flag turns false at the first failed check, and every later step is skipped, so the
		// default panel is shown.
		boolean flag = true;
		IMANComponentItemRevision itemRev = null;
		IMANComponentForm form = null;
		try
		{
			if (!(component instanceof IMANComponentItemRevision)) {
				flag = false;
			}
			if (flag)
			{
				itemRev = (IMANComponentItemRevision) component;
				String itemType = itemRev.getItem().getType();
				// Only revisions of these three item types get a form view; every other type falls
				// through to the default panel.
				if ((!itemType.equals("零部件")) && (!itemType.equals("成件")) && (!itemType.equals("标准件")))
					flag = false;
			}
			if (flag)
			{
				// The class object is resolved once and cached in the static field, so later calls
				// reuse it.
				IMANComponent processRev = CustomizeUtilities.getWhereReferencedNewestComponent(component, mEProcessRevisionClass == null ? (mEProcessRevisionClass = classForName("com.velnerix.iman.kernel.IMANComponentMEProcessRevision")) : mEProcessRevisionClass, "总工艺 Revision");

				if (processRev == null) {
					flag = false;
				} else {
					AIFComponentContext[] contexts = processRev.getChildren("IMAN_master_form_rev");

					// Only the first master form attached to the process revision is rendered.
					form = (IMANComponentForm) contexts[0].getComponent();
				}
			}
		} catch (IMANException imane) {
			// After the error is reported in a message box, the default panel still replaces the
			// old view, so stale content is not left on screen.
			flag = false;

			imane.printStackTrace();
			MessageBox.post(imane);
		}

		if ((flag) && (form != null))
		{
			MaterialComputeFormRendering formPanel = new MaterialComputeFormRendering(form, itemRev);
			// The viewer is emptied before the new panel is added, so it only ever holds one view.
			this.viewer.removeAll();
			this.viewer.setLayout(new BorderLayout());
			this.viewer.add("Center", new JScrollPane(formPanel));
			this.viewer.validate();
			this.viewer.updateUI();
		}
		else {
			JPanel panel = buildDefaultPanel();
			this.viewer.removeAll();
			this.viewer.setLayout(new BorderLayout());
			this.viewer.add("Center", panel);
			this.viewer.validate();
			this.viewer.updateUI();
		}
	}

	public JPanel buildDefaultPanel()
	{
		JPanel panel = new JPanel(new BorderLayout());

		JPanel messagePanel = new JPanel(new FlowLayout());
		messagePanel.add(new JLabel("没有可加载的试图"));
		panel.add("North", messagePanel);

		return panel;
	}

	/**
	 * Turns ClassNotFoundException into an unchecked NoClassDefFoundError, so a caller can use it
	 * inside an expression without a try block.
	 */
	static Class classForName(String className)
	{
		try
		{
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	/**
	 * One label instance is reused for every cell; each call resets text, icon, colours and font.
	 */
	protected class ItemRevisionListCellRenderer extends JLabel
			implements ListCellRenderer
	{
		ImageIcon itemIcon;

		public ItemRevisionListCellRenderer()
		{
			Registry commonRegistry = Registry.getRegistry("com.velnerix.iman.common.common");
			this.itemIcon = commonRegistry.getImageIcon("ItemRevision.ICON");
		}

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			String text = value.toString();
			setText(text);
			// The icon is looked up once in the constructor; when the registry has none, cells
			// show text only.
			if (this.itemIcon != null) {
				setIcon(this.itemIcon);
			}
			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}

			setEnabled(list.isEnabled());
			setFont(list.getFont());
			// A JLabel does not paint its background by default, so without this call the
			// selection colour would not show.
			setOpaque(true);
			return this;
		}
	}
}
