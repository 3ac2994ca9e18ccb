/*
 * Shows repository components as a tree, adding a "more" placeholder child under plain items that
 * have hidden revisions, and raising open events for components whose type matches a registered
 * open rule. Every constructor funnels into the six-argument one, which stores the behaviour flags
 * and then calls initialize to install drag and drop, the cell renderer and editor, and the mouse
 * listeners. getChildren fetches children through the expansion rule and asks addDummyNode whether
 * to append the placeholder; createNode then turns that placeholder string into a special node.
 * Double clicks reach processOpen, which filters through isOpenable and hands events to
 * fireOpenEvent. Property names for bulk prefetching live in cachingProperties, which is built
 * lazily and read by cacheProperties.
 */
package com.dramevik.iman.pse.tree;

import com.velnerix.aif.common.AIFTree;
import com.velnerix.aif.common.AIFTreeNode;
import com.velnerix.aif.kernel.AIFComponentContext;
import com.velnerix.aif.kernel.AIFComponentPropertyChangeEvent;
import com.velnerix.aif.kernel.AbstractAIFSession;
import com.velnerix.aif.kernel.InterfaceAIFComponent;
import com.velnerix.iman.common.ExpansionRule;
import com.velnerix.iman.common.HiddenRevsPopupMenu;
import com.velnerix.iman.common.IMANDnDAdapter;
import com.velnerix.iman.common.IMANTreeCellRenderer;
import com.velnerix.iman.common.IMANTreeOpenEvent;
import com.velnerix.iman.common.IMANTreeOpenListener;
import com.velnerix.iman.common.InterfaceIMANDnD;
import com.velnerix.iman.kernel.IMANClass;
import com.velnerix.iman.kernel.IMANComponent;
import com.velnerix.iman.kernel.IMANComponentDataset;
import com.velnerix.iman.kernel.IMANComponentGroup;
import com.velnerix.iman.kernel.IMANComponentItem;
import com.velnerix.iman.kernel.IMANComponentPerson;
import com.velnerix.iman.kernel.IMANComponentRole;
import com.velnerix.iman.kernel.IMANComponentType;
import com.velnerix.iman.kernel.IMANComponentUser;
import com.velnerix.iman.kernel.IMANException;
import com.velnerix.iman.kernel.IMANProperty;
import com.velnerix.iman.kernel.IMANPropertyDescriptor;
import com.velnerix.iman.kernel.IMANSession;
import com.velnerix.iman.popupmenu.IMANComponentPopupMenuManager;
import com.velnerix.util.Registry;
import com.velnerix.util.Utilities;
import com.velnerix.util.log.Debug;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

public class YDIMANTree extends AIFTree implements InterfaceIMANDnD {
    protected static final String DOUBLE_CLICK_TO_OPEN_DATASET = "Double_Click_To_Open_Dataset";
    /**
     * Names passed to cacheIMANPropertiesSet on every cacheProperties call;
     * setCachingIMANProperties adds to this array through Utilities.combineArray.
     */
    protected String[] cachingIMANProperties = { "is_vi", "has_variant_module" };

    /**
     * Read on each mouse press, so changing it through setDoubleClickToOpen takes effect at once.
     */
    protected boolean doubleClickToOpen = false;
    protected boolean popupMenuEnabled = false;
    /**
     * Read only in initialize, so it must hold its final value before initialize runs in the
     * constructor.
     */
    protected boolean DnDEnabled = true;

    /**
     * Set from the inboxTree constructor argument and read once in initialize to decide whether
     * the hover listener is added.
     */
    protected boolean mouseMotionEnabled = true;

    /**
     * Created empty in initialize; getChildren uses it when non-null, otherwise it falls back to
     * the component's own children.
     */
    private ExpansionRule rules;

    /**
     * Type names that make a component openable; empty after initialize, so processOpen opens
     * nothing until addOpenRule is called.
     */
    private Vector openRules;

    /**
     * Registered open listeners, kept free of duplicates by the synchronized add and remove
     * methods.
     */
    private Vector listeners;

    protected String secondIconProperty;

    protected String thirdIconProperty;

    /**
     * Stays null until cacheProperties, setCachingProperties or addCachingProperties first builds
     * it with the defaults "view_type" and "bom_view".
     */
    protected HashSet cachingProperties = null;

    public YDIMANTree() {
        this((AbstractAIFSession) null);
    }

    public YDIMANTree(boolean doubleClickToOpen, boolean popupMenuEnabled) {
        this((AbstractAIFSession) null, doubleClickToOpen, popupMenuEnabled);
    }

    public YDIMANTree(AbstractAIFSession session) {
        this(null, session);
    }

    public YDIMANTree(AbstractAIFSession session, boolean doubleClickToOpen, boolean popupMenuEnabled) {
        this(null, session, doubleClickToOpen, popupMenuEnabled);
    }

    public YDIMANTree(Object root) {
        this(root, (AbstractAIFSession) null);
    }

    public YDIMANTree(Object root, boolean doubleClickToOpen, boolean popupMenuEnabled) {
        this(root, null, doubleClickToOpen, popupMenuEnabled);
    }

    public YDIMANTree(Object root, AbstractAIFSession session) {
        this(root, session, false, false);
    }

    public YDIMANTree(Object root, AbstractAIFSession session, boolean doubleClickToOpen, boolean popupMenuEnabled) {
        this(root, session, doubleClickToOpen, popupMenuEnabled, true);

    }

    public YDIMANTree(Object root, AbstractAIFSession session, boolean doubleClickToOpen, boolean popupMenuEnabled,
            boolean DnDEnabled) {
        this(root, session, doubleClickToOpen, popupMenuEnabled, DnDEnabled, true);
    }

    /**
     * Field initializers run after super returns, so the assignments below overwrite the defaults
     * before initialize reads them; moving initialize above them would make it use the defaults of
     * true.
     */
    public YDIMANTree(Object root, AbstractAIFSession session, boolean doubleClickToOpen, boolean popupMenuEnabled,
            boolean DnDEnabled, boolean inboxTree) {
        super(root, session);
        this.doubleClickToOpen = doubleClickToOpen;
        this.popupMenuEnabled = popupMenuEnabled;
        this.DnDEnabled = DnDEnabled;
        this.mouseMotionEnabled = inboxTree;

        initialize();
    }

    /**
     * Works only because this() ends in initialize, which has already created rules before
     * setRules is called.
     */
    public YDIMANTree(String[] ruleTypes, String[] ruleProperties) {
        this();

        rules.setRules(ruleTypes, ruleProperties);
    }

    public YDIMANTree(AIFComponentContext root, String[] ruleTypes, String[] ruleProperties) {
        this(root);

        rules.setRules(ruleTypes, ruleProperties);
    }

    public ExpansionRule getExpansionRule() {
        return rules;
    }

    public void setExpansionRule(ExpansionRule rules) {
        this.rules = rules;
    }

    /**
     * Duplicates are not checked, so adding a type twice stores it twice; removeOpenRule then
     * removes only one copy.
     */
    public void addOpenRule(String type) {
        openRules.addElement(type);
    }

    public void removeOpenRule(String type) {
        openRules.removeElement(type);
    }

    /**
     * Blank or null names are ignored. The cast assumes the installed renderer is an
     * IMANTreeCellRenderer, as the one set in initialize is; a different renderer set later would
     * make it throw. If the caching set already exists the trimmed name joins it, otherwise it is
     * picked up when the set is first built.
     */
    public void registerSecondaryIconProperty(String property) {
        if (property != null && property.trim().length() > 0) {
            IMANTreeCellRenderer cr = (IMANTreeCellRenderer) getCellRenderer();
            cr.registerSecondaryIcon(property);
            secondIconProperty = property;
            if (cachingProperties != null)
                cachingProperties.add(property.trim());
        }
    }

    /**
     * Follows the same steps as registerSecondaryIconProperty, for the third icon slot.
     */
    public void registerThirdIconProperty(String property) {
        if (property != null && property.trim().length() > 0) {
            IMANTreeCellRenderer cr = (IMANTreeCellRenderer) getCellRenderer();
            cr.registerThirdIcon(property);
            thirdIconProperty = property;
            if (cachingProperties != null)
                cachingProperties.add(property.trim());
        }
    }

    /**
     * Prefetches property values for a batch of components in two bulk calls. The first time
     * through, the set is seeded with the two defaults and any registered icon properties. An
     * empty set skips the first bulk call, and a null cachingIMANProperties skips the second.
     */
    protected void cacheProperties(Object[] components) {
        if (cachingProperties == null) {
            cachingProperties = new HashSet();
            cachingProperties.add("view_type");
            cachingProperties.add("bom_view");
            if (secondIconProperty != null)
                cachingProperties.add(secondIconProperty);
            if (thirdIconProperty != null)
                cachingProperties.add(thirdIconProperty);
        }

        if (cachingProperties != null && !cachingProperties.isEmpty()) {
            String[] properties = (String[]) cachingProperties.toArray(new String[cachingProperties.size()]);
            IMANComponentType.cachePropertiesSet(components, properties);
        }

        if (cachingIMANProperties != null) {
            IMANComponentType.cacheIMANPropertiesSet(components, cachingIMANProperties, false);
        }
    }

    /**
     * Replaces any earlier set: it starts again from the defaults and icon properties, then adds
     * each non-blank name trimmed. For example [" owner ", "owner", ""] adds "owner" once, since
     * the blank entry is skipped and the HashSet drops the duplicate.
     */
    public void setCachingProperties(String[] properties) {
        cachingProperties = new HashSet();
        cachingProperties.add("view_type");
        cachingProperties.add("bom_view");
        if (secondIconProperty != null)
            cachingProperties.add(secondIconProperty);
        if (thirdIconProperty != null)
            cachingProperties.add(thirdIconProperty);
        if (properties != null) {
            for (int i = 0; i < properties.length; i++) {
                if (properties[i] != null && properties[i].trim().length() > 0)
                    cachingProperties.add(properties[i].trim());
            }
        }
    }

    public void setCachingIMANProperties(String[] properties) {
        cachingIMANProperties = (String[]) Utilities.combineArray(cachingIMANProperties, properties);
    }

    /**
     * Unlike setCachingProperties, names already in the set are kept and the new ones are added to
     * them; the defaults are seeded only when the set does not exist yet.
     */
    public void addCachingProperties(String[] properties) {
        if (cachingProperties == null) {
            cachingProperties = new HashSet();
            cachingProperties.add("view_type");
            cachingProperties.add("bom_view");
            if (secondIconProperty != null)
                cachingProperties.add(secondIconProperty);
            if (thirdIconProperty != null)
                cachingProperties.add(thirdIconProperty);
        }
        if (properties != null) {
            for (int i = 0; i < properties.length; i++) {
                if (properties[i] != null && properties[i].trim().length() > 0)
                    cachingProperties.add(properties[i].trim());
            }
        }
    }

    /**
     * Accepts either a component or a context wrapping one and returns null for anything else. A
     * failed child lookup is logged and treated as no children, so the placeholder can still be
     * returned alone. For example, three children plus hidden revisions give an array of four
     * whose last entry is the "more" string.
     */
    public Object[] getChildren(Object component, Object relation) {
        if (component == null) {
            return null;
        }
        IMANComponent comp = null;
        if (component instanceof IMANComponent) {
            comp = (IMANComponent) component;
        } else if (component instanceof AIFComponentContext) {
            comp = (IMANComponent) ((AIFComponentContext) component).getComponent();
        }
        if (comp == null) {
            return null;
        }
        AIFComponentContext[] childrens = null;
        try {
            if (rules != null) {
                childrens = rules.getChildren(comp);
            } else {
                childrens = comp.getChildren();
            }
        } catch (Exception e) {
            Debug.printStackTrace("IMANTree", e);
            Debug.println("*****IMANTree.getChildren: exception ignored.");
        }

        // Add dummy node if this item has more revisions than are being displayed.
        if (addDummyNode(comp)) {
            Object[] list = null;
            if (childrens == null || childrens.length == 0) {
                list = new Object[1];
            } else {
                list = new Object[childrens.length + 1];
                System.arraycopy(childrens, 0, list, 0, childrens.length);
            }
            list[list.length - 1] = r.getString("more");
            return list;
        } else {
            return childrens;
        }
    }

    /**
     * Fills r on first use when it is still null. A user object equal to the "more" string gets a
     * node built with Boolean.TRUE; every other object gets a plain node.
     */
    public AIFTreeNode createNode(Object userObject, Object relation) {
        if (r == null) {
            r = Registry.getRegistry(this);
        }
        if (r != null && userObject.equals(r.getString("more"))) {
            return (new YDIMANTreeNode(userObject, relation, Boolean.TRUE) {
            });
        } else {
            return new YDIMANTreeNode(userObject, relation);
        }
    }

    /**
     * Runs on a double click when doubleClickToOpen is set. It acts on the selected node, not the
     * clicked point, and only for components passing isOpenable. Any exception, including a failed
     * cast of a non-component node, is logged and the open is dropped.
     */
    protected void processOpen() {
        TreePath path = getSelectionPath();
        if (path == null) {
            return;
        }
        try {
            YDIMANTreeNode n = (YDIMANTreeNode) path.getLastPathComponent();
            IMANComponent component = (IMANComponent) n.getComponent();
            if (isOpenable(component)) {
                if (component instanceof IMANComponentDataset) {
                    // When the tree has no session of its own, the component's session is stored
                    // in the session field so the preference lookup below has one.
                    if (getIMANSession() == null) {
                        session = component.getIMANSession();
                    }
                    // When the preference is off, a dataset with children is not opened; only a
                    // dataset with no children raises an open event.
                    if (getIMANSession().getPreferenceService().isTrue(1, DOUBLE_CLICK_TO_OPEN_DATASET)) {
                        // open as usual
                        fireOpenCommand(this, component);
                    } else {
                        // If no children load open component, else expand/collapse
                        Object[] childs = getChildren(n);
                        if (childs == null || childs.length < 1) {
                            fireOpenCommand(this, component);
                        }
                    }
                } else {
                    fireOpenCommand(this, component);
                }
            }
        } catch (Exception e) {
            // Ignore
            Debug.printStackTrace("IMANTree", e);
        }
    }

    /**
     * Synchronized with removeTreeOpenListener; contains uses equals, so a listener equal to one
     * already held is not added again.
     */
    public synchronized void addTreeOpenListener(IMANTreeOpenListener l) {
        if (!listeners.contains(l)) {
            listeners.addElement(l);
        }
    }

    public synchronized void removeTreeOpenListener(IMANTreeOpenListener l) {
        if (listeners.contains(l)) {
            listeners.removeElement(l);
        }
    }

    public void fireOpenCommand(YDIMANTree tree, IMANComponent o) {
        IMANTreeOpenEvent event = new IMANTreeOpenEvent(tree, o);
        fireOpenEvent(event);
    }

    public void setDoubleClickToOpen(boolean doubleClickToOpen) {
        this.doubleClickToOpen = doubleClickToOpen;
    }

    public void setPopupMenuEnabled(boolean popupMenuEnabled) {
        this.popupMenuEnabled = popupMenuEnabled;
    }

    /**
     * Returns null when the point is not over a row.
     */
    public IMANComponent getComponentForLocation(Point location) {
        TreePath path = getPathForLocation(location.x, location.y);
        InterfaceAIFComponent comp = null;
        YDIMANTreeNode node = path != null ? (YDIMANTreeNode) path.getLastPathComponent() : null;
        if (node != null) {
            comp = node.getComponent();
        }
        return (IMANComponent) comp;
    }

    /**
     * This and the four getters after it return null when nothing is selected and otherwise
     * delegate to the selected node.
     */
    public IMANClass getSelectedClass() {
        YDIMANTreeNode node = (YDIMANTreeNode) getSelectedNode();
        return node != null ? node.getIMANClass() : null;
    }

    public IMANComponent getSelectedIMANComponent() {
        YDIMANTreeNode node = (YDIMANTreeNode) getSelectedNode();
        return node != null ? node.getIMANComponent() : null;
    }

    public IMANComponent getSelectedTypeComponent() {
        YDIMANTreeNode node = (YDIMANTreeNode) getSelectedNode();
        return node != null ? node.getTypeComponent() : null;
    }

    public IMANPropertyDescriptor getSelectedDescriptor() {
        YDIMANTreeNode node = (YDIMANTreeNode) getSelectedNode();
        return node != null ? node.getPropertyDescriptor() : null;
    }

    public IMANProperty getSelectedProperty() {
        YDIMANTreeNode node = (YDIMANTreeNode) getSelectedNode();
        return node != null ? node.getProperty() : null;
    }

    /**
     * Reset the current selection to the path at the drag location, if any.
     *
     * @param location The dragged-from location.
     */
    public void resetDragSelection(Point location) {
        TreePath path = getPathForLocation(location.x, location.y);
        if (path != null) {
            setSelectionPath(path);
        }
    }

    /**
     * Identify what properties require the (old) existing value along with the
     * (new) updated value in order to handle property change events.
     *
     * @param evt The property change event.
     * @return The old value of the changed property, or null.
     */
    public Object needOldValueForPropChange(AIFComponentPropertyChangeEvent evt) {
        InterfaceAIFComponent comp = evt.getComponent();
        if (comp instanceof IMANComponentGroup && evt.isChangedProperty("name")) {
            return evt.getFromValue("name");
        }
        if (comp instanceof IMANComponentGroup && evt.isChangedProperty("parent")) {
            return evt.getFromValue("parent");
        }
        if (comp instanceof IMANComponentRole && evt.isChangedProperty("role_name")) {
            return evt.getFromValue("role_name");
        }
        if (comp instanceof IMANComponentPerson && evt.isChangedProperty("user_name")) {
            return evt.getFromValue("user_name");
        }
        if (comp instanceof IMANComponentUser && evt.isChangedProperty("user_id")) {
            return evt.getFromValue("user_id");
        }
        if (comp instanceof IMANComponentUser && evt.isChangedProperty("person")) {
            return evt.getFromValue("person");
        }
        return null;
    }

    /**
     * Only objects whose class is exactly IMANComponentItem qualify. The preference key is built
     * from the item type, so type "Item" reads "Item_DefaultChildProperties". The result is true
     * only when that list contains "displayable_revisions" and the item has at least one
     * "more_revisions" component. An IMANException is logged and yields false. getChildren calls
     * this on every child lookup, so each expansion repeats the preference and relation queries.
     */
    protected boolean addDummyNode(IMANComponent n1) {
        // Add dummy node if this item has more revisions than are being displayed.
        boolean addDummyNode = false;
        try {
            if (n1 instanceof IMANComponentItem &&
                    n1.getClass().getName().equals("com.velnerix.iman.kernel.IMANComponentItem")) {
                // Only plain items, not subclasses, are checked.
                // Find the list of children being shown.
                String propName = ((IMANComponent) n1).getType() + "_DefaultChildProperties";
                String[] a = n1.getIMANSession().getPreferenceService().getStringArray(0, propName);
                if (a != null && a.length > 0) {
                    Vector defaults = Utilities.convertArrayToVector(a);
                    if (defaults.contains("displayable_revisions")) {
                        IMANComponent[] otherChildren = null;
                        otherChildren = ((IMANComponent) n1).getRelatedComponents("more_revisions");
                        if (otherChildren != null && otherChildren.length > 0) {
                            // There are more revisions besides what are being displayed.
                            addDummyNode = true;
                        }
                    }
                }
            }
        } catch (IMANException e) {
            Debug.printStackTrace("IMANTree", e);
        }
        return addDummyNode;
    }

    /**
     * Iterates over a clone so a listener can add or remove listeners during dispatch without
     * disturbing the loop. Listeners are called in registration order, and an exception from one
     * stops the rest; from processOpen it ends up logged there.
     */
    private void fireOpenEvent(IMANTreeOpenEvent event) {
        Object[] list = null;

        Vector v = (Vector) listeners.clone();

        for (int i = 0; i < v.size(); i++) {

            IMANTreeOpenListener l = (IMANTreeOpenListener) v.elementAt(i);
            l.openTreeNode(event);
        }
    }

    /**
     * The loop ends at the first matching type. An exception from isTypeOf is logged and counts as
     * no match, so the next rule is still tried.
     */
    private boolean isOpenable(IMANComponent component) {
        boolean openable = false;

        for (int i = 0; !openable && i < openRules.size(); i++) {
            String type = (String) openRules.elementAt(i);
            try {
                if (component.isTypeOf(type)) {
                    openable = true;
                }
            } catch (Exception e) {
                Debug.printStackTrace("IMANTree", e);
            }
        }
        return openable;
    }

    public IMANSession getIMANSession() {
        return (IMANSession) getSession();
    }

    /**
     * Return an indicator to denote whether the last selected node in a tree is
     * the "more" dummy node (placeholder for hidden revisions).
     *
     * @return
     *    True if the selected node is a dummy placeholder node; otherwise False.
     */
    final boolean isLastSelectedDummyNode() {
        int count = getSelectionCount();
        boolean rc = false;
        if (count > 0) {
            TreePath path = getLeadSelectionPath();
            if (path.getLastPathComponent() instanceof YDIMANTreeNode) {
                YDIMANTreeNode node = (YDIMANTreeNode) path.getLastPathComponent();
                if (node.getUserObject() instanceof String
                        && node.toString().equalsIgnoreCase(r.getString("more"))) {
                    // This is a hidden folder that was clicked.
                    rc = true;
                }
            }
        }
        return rc;
    }

    /**
     * Does nothing when the current renderer is not an IMANTreeCellRenderer; setInboxTreeIcon
     * below follows the same rule.
     */
    public void setInboxTreeOnly(boolean isInboxTree) {
        TreeCellRenderer baseRenderer = getCellRenderer();
        if (baseRenderer instanceof IMANTreeCellRenderer) {
            IMANTreeCellRenderer renderer = (IMANTreeCellRenderer) baseRenderer;
            renderer.setInboxTree(isInboxTree);
        }
    }

    public void setInboxTreeIcon(Icon icon) {
        TreeCellRenderer baseRenderer = getCellRenderer();
        if (baseRenderer instanceof IMANTreeCellRenderer) {
            IMANTreeCellRenderer renderer = (IMANTreeCellRenderer) baseRenderer;
            renderer.setInboxTreeIcon(icon);
        }
    }

    /**
     * Runs once per tree, from the constructor. The order matters: rules and listeners must exist
     * before the rule constructors and the listener methods use them, and the flags must already
     * be set.
     */
    private void initialize() {
        if (DnDEnabled) {
            IMANDnDAdapter.addDragListener(this);
            IMANDnDAdapter.addDropListener(this);
        }

        rules = new ExpansionRule();

        openRules = new Vector();

        YDIMANTreeCellRenderer cellRenderer = new YDIMANTreeCellRenderer();

        // Only the renderer gets these two names; secondIconProperty and thirdIconProperty stay
        // null, so they are not added to the caching set by default.
        cellRenderer.registerSecondaryIcon("release_status_list");
        cellRenderer.registerThirdIcon("process_stage_list");

        setCellRenderer(cellRenderer);

        // The editor shares the display renderer, so edited cells are drawn the same way as shown
        // cells.
        DefaultTreeCellEditor cellEditor = new DefaultTreeCellEditor(this, cellRenderer);

        setCellEditor(cellEditor);

        listeners = new Vector();

        r = Registry.getRegistry(this);

        if (mouseMotionEnabled) {
            // Tracks the hovered node in the renderer. Before changing the cursor it notes the
            // bounds of the last hovered node if that node had a hyperlink. That old area and the
            // new row are repainted so the renderer can redraw both.
            addMouseMotionListener(new MouseMotionAdapter() {

                public void mouseMoved(MouseEvent e) {

                    int mouseX = e.getX();
                    int mouseY = e.getY();

                    TreePath path = getPathForLocation(mouseX, mouseY);
                    AIFTreeNode node = cellRenderer.getCursorInNode();

                    java.awt.Rectangle rect = null;
                    TreePath subPath = null;
                    if (node != null && node.getHyperLinked() != null) {
                        subPath = node.getTreePath();
                    }
                    if (subPath != null) {
                        rect = getPathBounds(subPath);
                    }

                    // Off any row: the hand cursor is reset, the hover is cleared, and only the
                    // old area is repainted.
                    if (path == null) {
                        if (getCursor().getType() == java.awt.Cursor.HAND_CURSOR) {
                            setCursor(java.awt.Cursor.getDefaultCursor());
                        }
                        cellRenderer.setCursorInNode(null);
                        if (rect != null)
                            repaint(rect);
                        return;
                    }

                    node = (AIFTreeNode) path.getLastPathComponent();

                    // Only nodes with String user objects, such as the "more" placeholder, can
                    // carry a hyperlink and show the hand cursor.
                    if (node.getUserObject() instanceof String) {
                        Object linkObject = ((AIFTreeNode) node).getHyperLinked();

                        cellRenderer.setCursorInNode((AIFTreeNode) node);
                        if (linkObject != null)
                            setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));
                        else if (getCursor().getType() == java.awt.Cursor.HAND_CURSOR)
                            setCursor(java.awt.Cursor.getDefaultCursor());
                    } else {

                        if (getCursor().getType() == java.awt.Cursor.HAND_CURSOR) {
                            setCursor(java.awt.Cursor.getDefaultCursor());
                        }
                        cellRenderer.setCursorInNode((AIFTreeNode) node);
                    }

                    Rectangle newRect = getPathBounds(path);
                    if (rect != null)
                        repaint(rect);

                    repaint(newRect);
                }
            });
        }

        addMouseListener(new MouseAdapter() {

            // A double click opens when enabled. A single left click on the placeholder shows a
            // menu of the parent item's hidden revisions. The popup-menu branch runs after either
            // case.
            public void mousePressed(MouseEvent e) {
                if (doubleClickToOpen && e.getClickCount() == 2) {
                    processOpen();
                } else if (e.getClickCount() == 1 && SwingUtilities.isLeftMouseButton(e)) {
                    // If this is a click on the "more" node, then popup a menu of the hidden revisions.
                    YDIMANTree tree = (YDIMANTree) e.getSource();
                    TreePath path = tree.getPathForLocation(e.getX(), e.getY());
                    // This return, like the one on a failed revision lookup, also skips the
                    // popup-menu code below.
                    if (path == null) {
                        return; // click on empty tree space.
                    }

                    // The test reads the selection rather than the clicked path, so it relies on
                    // the selection already pointing at the clicked node.
                    if (tree.isLastSelectedDummyNode()) {
                        // The "more" node was clicked; look up its parent component.
                        TreePath parentPath = path.getParentPath();
                        if (parentPath != null) {
                            YDIMANTreeNode node = (YDIMANTreeNode) parentPath.getLastPathComponent();
                            IMANComponent parentComp = node.getIMANComponent();
                            IMANComponent[] hiddenChildren = null;
                            try {
                                hiddenChildren = parentComp.getRelatedComponents("more_revisions");
                            } catch (IMANException ex) {
                                Debug.printStackTrace("IMANTree", ex);
                                return;
                            }
                            HiddenRevsPopupMenu menu = new HiddenRevsPopupMenu(hiddenChildren);
                            menu.show((java.awt.Component) e.getSource(), e.getX(), e.getY());
                        }
                    }
                }

                int modifiers = e.getModifiers();
                // only when neither the left nor the middle button is involved
                if (popupMenuEnabled && modifiers <= 6) {
                    YDIMANTree tree = (YDIMANTree) e.getSource();
                    AIFComponentContext[] targets = tree.getSelectedContexts();
                    // With no selection or a single selection, a single click moves the selection
                    // to the row under the cursor, and a click on empty space clears it. A
                    // multiple selection is kept so the menu acts on all selected objects.
                    if (targets == null || targets.length == 1) {
                        int row = tree.getRowForLocation(e.getX(), e.getY());
                        if (row != -1) {
                            if (e.getClickCount() == 1) {
                                tree.clearSelection();
                                tree.addSelectionRow(row);
                            }
                        } else {
                            tree.clearSelection();
                        }
                    }
                    targets = tree.getSelectedContexts();
                    Point point = new Point(e.getX(), e.getY());
                    IMANComponentPopupMenuManager.post((java.awt.Component) e.getSource(), point, targets);
                }
            }
        });
    }

    /**
     * Only the field is set; drag and drop listeners were added or skipped once, in initialize
     * during construction.
     */
    public void setDndEnabled(boolean newValue) {
        DnDEnabled = newValue;
    }
}
