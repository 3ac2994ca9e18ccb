/*
 * Shows a modal window with the whole product structure tree on the left and two tabs on the
 * right. Clicking a BOM line asks a utility for a process revision that references the line's item
 * revision. If there is none, the first tab gets a default panel and the second is blanked.
 * Otherwise the first tab shows that revision's master form, and the second loads the component
 * whose ID and revision ID the form stores. The tree, the tabs and the default panel exist only
 * after initializeUI, and only the BOM-line constructor calls it.
 */
package com.dramevik.iman.pse.dialogs;

import com.velnerix.aif.AbstractAIFDialog;
import com.velnerix.iman.kernel.IMANComponent;
import com.velnerix.iman.kernel.IMANComponentBOMLine;
import com.velnerix.iman.kernel.IMANComponentForm;
import com.velnerix.iman.kernel.IMANComponentItemRevision;
import com.velnerix.iman.kernel.IMANComponentItemRevisionType;
import com.velnerix.iman.kernel.IMANComponentMEProcessRevision;
import com.velnerix.iman.kernel.IMANException;
import com.velnerix.iman.kernel.IMANProperty;
import com.velnerix.iman.kernel.IMANSession;
import com.velnerix.util.MessageBox;
import com.velnerix.util.Registry;
import com.dramevik.iman.pse.tree.YDIMANTree;
import com.dramevik.iman.pse.tree.YDIMANTreeNode;
import com.dramevik.iman.util.CustomizeUtilities;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

public class RouteEditor extends AbstractAIFDialog
{
    IMANSession session;

    protected IMANComponentBOMLine root;

    JTree tree;
    private IMANComponentForm form;
    private IMANComponentItemRevision rev;

    protected JPanel meRouteView;

    protected MEComponentView meItemRevRouteView;

    private static Registry registry = Registry.getRegistry("com.dramevik.iman.pse.dialogs.dialogs");

    private DefaultShowPanel defaultShowPanel;

    public RouteEditor(IMANSession mysession, String title, IMANComponentBOMLine myroot) throws IMANException {
        // The true argument makes the dialog modal, with the session's current desktop as owner.
        super(mysession.getCurrentDestkop(), title, true);

        session = mysession;
        // The loop below climbs parent() until it returns null, so the tree is built from the
        // topmost BOM line. rev still comes from the line that was passed in.
        root = myroot;
        while (root.parent() != null) root = root.parent();

        rev = myroot.getItemRevision();

        initializeUI();
    }

    /**
     * Stores only the session and revision; root, tree and the panels stay null here.
     */
    public RouteEditor(IMANSession mysession, String title, IMANComponentItemRevision Rev) {
        super(mysession.getCurrentDestkop(), title, true);
        session = mysession;
        rev = Rev;
    }

    public String getPropertyPrompt(IMANProperty property) {
        // Builds a registry key such as "ItemRevision.object_name.DISPNAME". The registry falls
        // back to the property's display name, and if that is null the descriptor's display name
        // is used.
        String disp_name_key = property.getIMANComponent().getType() + "." + property.getPropertyName() + ".DISPNAME";
        String display_name = registry.getString(disp_name_key, property.getPropertyDisplayName());
        if (display_name == null)
            display_name = (property.getPropertyDescriptor()).getDisplayName();

        return display_name;
    }

    //主界面生成代码
    private void initializeUI()
    {
        JPanel main = new JPanel(new BorderLayout());

        defaultShowPanel = new DefaultShowPanel(this);

        //产品结构树。
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        // The tree is null on the call from the constructor, so the tree and its scroll pane are
        // created once and placed as the split pane's left side.
        if (tree == null) {
            tree = new YDIMANTree(root, session);

            tree.addMouseListener(new MouseAdapter(){
                public void mouseClicked(MouseEvent me) {
                mouseClickTree(me);
                }
            }
            );

            splitPane.add("left", new JScrollPane(tree));
        }

        meRouteView = new JPanel(new BorderLayout());
        meItemRevRouteView = new MEComponentView(session);

        JTabbedPane viewPanel = new JTabbedPane();

        viewPanel.add("零部件工艺分工", new JScrollPane(meRouteView));
        viewPanel.add("工艺组件", new JScrollPane(meItemRevRouteView));

        splitPane.add("right", new JScrollPane(viewPanel));
        // With the preferred width of 960, the tree gets the first 400 pixels and the tabs get the
        // rest.
        splitPane.setDividerLocation(400);
        splitPane.setPreferredSize(new Dimension(960, 550));

        main.add("Center", splitPane);

        JPanel panel3 = new JPanel(new FlowLayout());

        JButton cancelBtn = new JButton("关闭");
        cancelBtn.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent arg0) {
                // Only hides the dialog; closing it does not change the tree or tab contents.
                setVisible(false);
            }
        });

        panel3.add(cancelBtn);

        main.add("South", panel3);

        Container c = getContentPane();
        c.setLayout(new BorderLayout());
        c.add("Center", main);

        pack();        
        centerToScreen();
    }

    //显示不同类型零件工艺的不同表单
    public void showDataView(IMANComponentForm form, IMANComponentBOMLine bomLine, IMANComponentMEProcessRevision mepRev) throws IMANException {
        // The form rendering replaces whatever the first tab held, and validate plus updateUI make
        // the swap visible at once.
        RouteFormRendering formPanel = new RouteFormRendering(form, bomLine.getItemRevision(), mepRev, null);

        meRouteView.removeAll();
        meRouteView.setLayout(new BorderLayout());
        meRouteView.add("Center", formPanel);
        meRouteView. validate();
        meRouteView.updateUI();

        IMANComponent meRev = null;
        // Takes the first entry of the master-form relation, so that relation must not be empty.
        // An empty array throws an unchecked exception, which the IMANException handler in
        // mouseClickTree does not catch.
        IMANComponentForm mepRevForm = (IMANComponentForm) (((IMANComponentMEProcessRevision)mepRev).getChildren("IMAN_master_form_rev")[0]).getComponent();
        String meId = mepRevForm.getFormIMANProperty("MEComponentID").getStringValue();
        String meRevId = mepRevForm.getFormIMANProperty("MEComponentRevID").getStringValue();
        // The lookup runs only when the stored component ID is non-blank. The revision ID is
        // passed on unchecked.
        if(meId != null && meId.trim().length()>0) {
            IMANComponentItemRevisionType itemRevType = (IMANComponentItemRevisionType)(mepRev.getIMANSession().getTypeComponent("ItemRevision"));
            IMANComponentItemRevision itemRev = itemRevType.findRevision(meId, meRevId);
            if(itemRev != null) {
                meRev = (IMANComponentItemRevision)itemRev;
            }
        }
        // meRev stays null when no revision is found, and the instanceof test then yields null for
        // the view.
        meItemRevRouteView.load(bomLine, mepRev, meRev instanceof IMANComponentItemRevision ? (IMANComponentItemRevision)meRev : null);
    }

    //Event listener
    public void mouseClickTree(MouseEvent me) {
        // Ignores clicks from any component other than this dialog's tree.
        if (me.getSource() != tree) return;

        // With several rows selected, only the first selection path is used.
        TreePath[] selPaths = tree.getSelectionPaths();
        if (selPaths != null) {
            try {
                YDIMANTreeNode node = (YDIMANTreeNode) selPaths[0].getLastPathComponent();
                if (node.getComponent() instanceof IMANComponentBOMLine) {
                    IMANComponentBOMLine bomline = (IMANComponentBOMLine) (node.getComponent());
                    rev = bomline.getItemRevision();
                    //开始更新右侧显示。
                    IMANComponentMEProcessRevision allMep = (IMANComponentMEProcessRevision) CustomizeUtilities.getWhereReferencedNewestComponent(rev, meProcessRevisionClass == null ? (meProcessRevisionClass = classForName("com.velnerix.iman.kernel.IMANComponentMEProcessRevision")) : meProcessRevisionClass, "总工艺 Revision");
                    // With no process revision found, the default panel is refreshed for the line
                    // and put in the first tab, and the second tab is cleared.
                    if (allMep == null) {
                        defaultShowPanel.updateShow(bomline, true);
                        meRouteView.removeAll();
                        meRouteView.setLayout(new BorderLayout());
                        meRouteView.add("Center", defaultShowPanel);
                        meRouteView.validate();
                        meRouteView.updateUI();
                        //装配组件工艺分工页面置空
                        meItemRevRouteView.blankPanel();
                    } else {
                        // Keeps the first master form of the process revision in the field before
                        // both tabs are filled from it.
                        form = (IMANComponentForm) ((IMANComponentMEProcessRevision) allMep).getChildren("IMAN_master_form_rev")[0].getComponent();

                        showDataView(form, bomline, allMep);

                    }
                }
            } catch (IMANException e) {
                // Errors from kernel calls are shown to the user and printed; the right side keeps
                // whatever it showed before.
                MessageBox.post(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Filled lazily by mouseClickTree and shared by all instances.
     */
    static Class meProcessRevisionClass;

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Turns the checked lookup failure into an error, so callers need no catch clause.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
