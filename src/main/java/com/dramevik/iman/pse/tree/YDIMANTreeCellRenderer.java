/*
 * Draws each tree row: it sets the font, colours, text and main icon, and can add up to two extra
 * icons read from named properties after the label. getTreeCellRendererComponent sets per-row
 * state (selected, hasFocus, cursorIn, secondaryIcon, thirdIcon) that paint and getPreferredSize
 * then read. It must therefore run for a row before that row is measured or painted. The fonts,
 * the extra-icon property names, cursorIn and cursorInNode are static, so every instance shares
 * them. Task nodes get bold text when unviewed, and red or green text for late or dated tasks.
 * Inbox rows can show a new-task count.
 */
package com.dramevik.iman.pse.tree;

import com.velnerix.aif.common.AIFTree;
import com.velnerix.aif.common.AIFTreeNode;
import com.velnerix.aif.kernel.InterfaceAIFComponent;
import com.velnerix.iman.common.IMANTreeNode;
import com.velnerix.iman.common.IMANTypeRenderer;
import com.velnerix.iman.common.PropertyValueRenderer;
import com.velnerix.iman.kernel.IMANComponent;
import com.velnerix.iman.kernel.IMANComponentTask;
import com.velnerix.iman.kernel.IMANComponentTaskInBox;
import com.velnerix.iman.kernel.IMANException;
import com.velnerix.iman.kernel.IMANProperty;
import com.velnerix.util.CompoundIcon;
import com.velnerix.util.ExpressPreferenceCheck;
import com.velnerix.util.Registry;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.util.Date;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;

public class YDIMANTreeCellRenderer extends DefaultTreeCellRenderer {
    /** set treeRenderer type */
    protected boolean bInboxTree = false;

    /** remember to turn me off if you change any assumptions */
    protected boolean useSecondaryIcon = false;

    /** remember to turn me off if you change any assumptions */
    protected boolean useThirdIcon = false;

    /** Name of property that specifies the secondary icon */
    protected static String secondaryIconPropertyName = null;

    /** Cached secondary icon */
    protected transient ImageIcon secondaryIcon = null;

    /** Name of property that specifies the third icon */
    protected static String thirdIconPropertyName = null;

    /** Cached third icon */
    protected transient ImageIcon thirdIcon = null;

    /**
     * When true, selected rows keep the normal text colour on a light gray background instead of
     * the look-and-feel selection colours.
     */
    protected boolean passiveSelection = false;
    /**
     * Static and reset on every render. It is true only while a hyperlinked node equal to
     * cursorInNode is rendered, and paint reads it to draw an underline.
     */
    protected static boolean cursorIn = false;
    /**
     * Shared by every renderer instance, so setting it on one instance affects hyperlink
     * underlining for all of them.
     */
    protected static AIFTreeNode cursorInNode = null;

    //目录树所使用的字体
    protected static Font defaultFont = null;
    /**
     * Derived once from the font of the first tree rendered, then reused for every tree and
     * instance.
     */
    protected static Font boldFont = null;

    //INBOX显示替代任务的图标。
    protected Icon surrogateTaskIcon = null;

    /**
     * Determine whether or not I use the secondary icon
     *
     * @param usage
     *            true if I use it
     */
    public void setSecondaryIconUsage(boolean usage) {
        useSecondaryIcon = usage;
    }

    public void setThirdIconUsage(boolean usage) {
        useThirdIcon = usage;
    }

    public boolean getSecondaryIconUsage() {
        return useSecondaryIcon;
    }

    public boolean getThirdIconUsage() {
        return useThirdIcon;
    }

    /**
     * Register with the string representing the property name use this as an
     * icon
     *
     * @param propertyName
     *            the property name of the secondary icon
     */
    public void registerSecondaryIcon(String propertyName) {
        // A null name is ignored and the usage flag is left as it was. The name is static, so
        // registering on one instance changes it for all of them.
        if (propertyName != null) {
            setSecondaryIconUsage(true);
            secondaryIconPropertyName = propertyName;
        }
    }

    /**
     * Register with the string representing the property name use this as an
     * icon
     *
     * @param propertyName
     *            the property name of the third icon
     */
    public void registerThirdIcon(String propertyName) {
        // Same rules as registerSecondaryIcon, applied to the third icon's static property name.
        if (propertyName != null) {
            setThirdIconUsage(true);
            thirdIconPropertyName = propertyName;
        }
    }

    /**
     * Returns the secondary icon
     *
     */
    public ImageIcon getSecondaryIcon() {
        return secondaryIcon;
    }

    /**
     * Returns the third icon
     *
     */
    public ImageIcon getThirdIcon() {
        return thirdIcon;
    }

    public void setInboxTree(boolean flag) {
        bInboxTree = flag;
    }

    /**
     * Finds the component either from an AIFTreeNode or from a DefaultMutableTreeNode's user
     * object. Inbox trees label tasks with toString2, and every other case uses the node's
     * toString. Any exception falls back to toString, and a null node returns null.
     */
    protected String getNodeText(TreeNode node) {
        String text = null;

        if (node != null) {
            InterfaceAIFComponent comp = null;
            if (node instanceof AIFTreeNode) // Inbox Tree Nodes
                comp = ((AIFTreeNode) node).getComponent();
            else if (node instanceof DefaultMutableTreeNode
                    && ((DefaultMutableTreeNode) node).getUserObject() instanceof InterfaceAIFComponent) // DefaultMutableTreeNode
                // with user object - AIF
                // Components
                comp = (InterfaceAIFComponent) ((DefaultMutableTreeNode) node).getUserObject();

            try {
                if (bInboxTree && comp instanceof IMANComponentTask) {
                    text = ((IMANComponentTask) comp).toString2();
                } else {
                    text = node.toString();
                }
            } catch (Exception e) {
                text = node.toString();
            }
        }

        return text;
    }

    protected Icon getNodeIcon(TreeNode node, boolean leaf, boolean expanded) {
        Icon nodeIcon = null;

        // Only AIFTreeNode supplies an icon here; for other nodes the caller tries further
        // fallbacks.
        if (node instanceof AIFTreeNode) // Inbox Tree Nodes
            nodeIcon = ((AIFTreeNode) node).getNodeIcon();

        return nodeIcon;
    }

    public void setInboxTreeIcon(Icon aIcon) {
        surrogateTaskIcon = aIcon;
    }

    /**
     * Test if the supplied node should be enabled. A null implementations
     * simply returns the tree.isEnabled() value.
     *
     * @param tree
     *            Tree reference to enclosing tree
     * @param value
     *            Value to inspect
     * @return True if node should be selectable, otherwise false
     */
    protected boolean isNodeEnabled(JTree tree, Object value) {
        // With no tree, the node is treated as enabled.
        return tree != null ? tree.isEnabled() : true;
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value,
                                                  boolean selected, boolean expanded, boolean leaf, int row,
                                                  boolean hasFocus) {

        // Fonts are fixed by whichever tree is rendered first, because the fields are static and
        // set only once.
        if (defaultFont == null) {
            defaultFont = tree.getFont();
            boldFont = defaultFont.deriveFont(Font.BOLD);
        }
        setFont(defaultFont);

        Icon icon = null;
        // The inherited selected field drives the base class's painting of the selection
        // background.
        this.selected = selected;
        // Cleared first so the underline state of a previous row cannot carry over.
        cursorIn = false;

        // Three cases: an active selection uses the standard selection colours, a passive
        // selection uses normal text on light gray, and unselected rows use normal text.
        if (selected && !isPassiveSelection()) {
            setForeground(getTextSelectionColor());
            setBackgroundSelectionColor(UIManager
                    .getColor("Tree.selectionBackground"));
        } else if (selected) {
            // Display normal colour rather than system standard colour
            setForeground(getTextNonSelectionColor());
            setBackgroundSelectionColor(Color.lightGray);
        } else {                            // restore colour back
            setForeground(getTextNonSelectionColor());
        }

        Object userObject = null;
        // The user object is the node's component, or its user object when there is no component.
        // For a plain DefaultMutableTreeNode it is the user object, and for any other non-null
        // value it is its string.
        if (value instanceof AIFTreeNode) {
            AIFTreeNode node = (AIFTreeNode) value;
            userObject = ((AIFTreeNode) value).getComponent();
            if (userObject == null) {
                userObject = ((AIFTreeNode) value).getUserObject();
            }

            if (node.getHyperLinked() != null) {
                // Only hyperlinked nodes can set cursorIn, and only when the node is exactly the
                // recorded cursorInNode.
                cursorIn = node == cursorInNode;
            }
        } else if (value instanceof DefaultMutableTreeNode) {
            userObject = ((DefaultMutableTreeNode) value).getUserObject();
        } else if (value != null) {
            userObject = value.toString();
        }

        Icon nodeIcon = null;
        if (value instanceof TreeNode) {
            nodeIcon = getNodeIcon((TreeNode) value, leaf, expanded);

            setText(getNodeText((TreeNode) value));

            if (value instanceof AIFTreeNode) {
                AIFTreeNode node = (AIFTreeNode) value;
                if (node.getHyperLinked() != null) {
                    // A hyperlinked node's icon is replaced by the "more" type icon whatever
                    // getNodeIcon returned.
                    nodeIcon = IMANTypeRenderer.getTypeIcon("more", null);
                }
            }
        } else {
            setText(value != null ? value.toString() : "");
        }

        // Icon precedence goes node icon, then the AIFTree's own tree icon, then the type icon for
        // the user object, then the default leaf, open or closed icon.
        if (nodeIcon == null && tree instanceof AIFTree) {
            nodeIcon = ((AIFTree) tree).getTreeIcon();
        }

        IMANComponent imc = null;
        if (userObject instanceof IMANComponent) {
            imc = (IMANComponent) userObject;
        }

        //优先使用nodeIcon，如果为空再使用IMANICON
        icon = nodeIcon != null ? nodeIcon : IMANTypeRenderer.getIcon(
                userObject, expanded);
        // Leaf rows get leafIcon; other rows get openIcon or closedIcon depending on whether they
        // are expanded.
        if (icon == null) {
            icon = leaf ? leafIcon : (expanded ? openIcon : closedIcon);
        }

        /**
         * Display a compound icon (task icon + the surrogate icon) to
         * indicate tasks delegated to others.
         */
        if (bInboxTree && imc instanceof IMANComponentTask) {
            // A task with has_surrogate true gets a compound of its icon plus the surrogate icon.
            // A failed property read is printed and the icon is left as it was.
            try {
                boolean tmpBool = imc.getIMANProperty(
                        "has_surrogate").getLogicalValue();
                if (tmpBool) {
                    CompoundIcon compoundIcon = new CompoundIcon();
                    if (icon != null)
                        compoundIcon.add(icon);
                    compoundIcon.add(surrogateTaskIcon);
                    icon = compoundIcon;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Reset on every call so one row's extra icons are not painted or measured for the next
        // row.
        secondaryIcon = null;
        thirdIcon = null;

        // Property-based styling runs only for loaded components whose type is not TC_Project. Any
        // IMANException inside is swallowed, and the rest of the styling for that row is skipped.
        try {
            // Project values cannot be loaded.
            if (imc != null && imc.isLoaded() &&
                    !imc.getType().equals("TC_Project")) {

                /** Display the number of new inbox tasks next to the inbox name. */
                if (imc instanceof IMANComponentTaskInBox
                        && ((InterfaceAIFComponent) imc).getType().compareTo(
                        "TaskInbox") == 0) {
                    // When the inbox reports new tasks, the label gets the count and bold text.
                    // For example, object_name "Inbox" with new_tasks_count 3 becomes "Inbox (3)".
                    // A count of 0 gives bold text without the suffix.
                    String propNames[] = { "object_name", "new_tasks_count",
                            "new_tasks_flag" };
                    IMANProperty props[] = ((IMANComponentTaskInBox) imc)
                            .getIMANProperties(propNames);
                    String labelName = props[0].getStringValue();
                    int newTask = props[1].getIntValue();
                    if (((IMANComponentTaskInBox) imc).isNewTasks()) {
                        if (newTask > 0)
                            labelName += " (" + newTask + ")";
                        setText(labelName);
                        setFont(boldFont);
                    }
                }


                // A remote workflow link is bold while its unviewed task count is above zero.
                if (imc.getType().compareTo(
                        "ProxyLinkRemoteWkf") == 0
                        && imc.getIMANProperty(
                        "unviewed_task_count").getIntValue() > 0) {
                    setFont(boldFont);
                }

                // A task that has not been viewed yet is shown in bold.
                if (imc instanceof IMANComponentTask) {
                    // Tasks the current user has not viewed are bold, in addition to any inbox or
                    // link styling above.
                    if (!((IMANComponentTask) imc).isViewedByMe()) {
                        setFont(boldFont);
                    }
                }

                // Color control to reflect late task
                if (imc instanceof IMANComponentTask) {
                    // A late task's text is red, and otherwise any task with a due date is green.
                    // Either colour overrides the selection foreground set earlier.
                    boolean isLateFlag = false;
                    Date dueDate = null;
                    isLateFlag = ((IMANComponentTask) imc).getLateFlag();
                    if (isLateFlag) {
                        Color newcolor = Color.red;
                        setForeground(newcolor);
                    } else {
                        dueDate = ((IMANComponentTask) imc).getDueDate();
                        if (dueDate != null) {
                            Color newcolor = Color.green;
                            setForeground(newcolor);
                        }
                    }
                }

                // getSecondaryIcon stuff
                if (getSecondaryIconUsage()) {
                    // The secondary icon is looked up from the property's current value, and only
                    // a non-empty value produces one.
                    String propVal = imc
                            .getProperty(secondaryIconPropertyName);
                    if (propVal != null && propVal.length() > 0) {
                        secondaryIcon = PropertyValueRenderer.getIcon(
                                secondaryIconPropertyName, propVal);
                    }

                    if (ExpressPreferenceCheck.getInstance().isExpressUser()) {
                        if (value instanceof IMANTreeNode) {
                            if (propVal != null && propVal.length() > 0) {
                                Registry regView = Registry.getRegistry(this);
                                IMANTreeNode node = (IMANTreeNode) value;
                                if (propVal.equals("10")
                                        || propVal.equals("20")
                                        || propVal.equals("60")) {

                                    String propDisp = regView
                                            .getString(secondaryIconPropertyName
                                                    + "." + propVal + ".TIP");
                                }
                            }
                        }
                    }
                }
                // end of getSecondaryIcon stuff

                // getThirdIcon stuff
                if (getThirdIconUsage()) {
                    // Unlike the secondary icon, no null check comes before length(), so a null
                    // value ends the property styling through the exception path.
                    String propVal = imc
                            .getProperty(thirdIconPropertyName);
                    if (propVal.length() > 0) {
                        thirdIcon = PropertyValueRenderer.getIcon(
                                thirdIconPropertyName, propVal);
                    }
                }
                // end of getThirdIcon stuff
            }
        } catch (IMANException e) {
        }

        // The icon computed above, including any compound or hyperlink icon, is replaced by the
        // registry's ItemRevision.ICON for every row.
        Registry registry = Registry.getRegistry("com.velnerix.iman.common.common");
        setIcon(registry.getImageIcon("ItemRevision.ICON"));

        // Enablement follows isNodeEnabled, which subclasses can override per node.
        setEnabled(isNodeEnabled(tree, value));
        // The inherited hasFocus field controls whether the base class draws a focus border.
        this.hasFocus = hasFocus;
        return this;
    }

    /**
     * Fills the label background, lets the base class draw icon and text, then draws the extra
     * icons after the label. They are placed using super.getPreferredSize, which is the label
     * width without the extra icons.
     */
    public void paint(Graphics g) {
        ImageIcon icon1 = getSecondaryIcon();
        ImageIcon icon2 = getThirdIcon();
        Dimension size1 = super.getPreferredSize();
        Dimension size = getSize();
        Color bColor = null;
        int xpos = -1;
        int ypos = -1;
        int iconGap = getIconTextGap();

        // The background starts after the main icon and gap (getLabelStart) and is narrowed by the
        // main icon and any extra icon widths.
        if ((bColor = getBackground()) != null) {
            Icon icon = getIcon();
            int offset = getLabelStart();
            int tmpWidth = getWidth();
            if (icon != null) {
                tmpWidth -= icon.getIconWidth();
            }

            if (icon1 != null && icon2 != null) {
                tmpWidth -= icon1.getIconWidth()
                        + icon2.getIconWidth();
            } else if (icon1 == null && icon2 != null) {
                tmpWidth -= icon2.getIconWidth();
            } else if (icon1 != null && icon2 == null) {
                tmpWidth -= icon1.getIconWidth();
            }

            g.setColor(bColor);
            g.fillRect(offset, 0, tmpWidth, getHeight());
        }

        super.paint(g);

        if (icon1 != null && icon2 == null) {
            // The extra icon starts 5 gaps past the label and is centred vertically. For example,
            // with a label width of 120, a gap of 4, a height of 18 and a 16-pixel icon, it is
            // drawn at (140, 1).
            xpos = (int) (size1.width + (5 * iconGap));
            ypos = (int) ((size.height - icon1.getIconHeight()) / 2);
            g.drawImage(icon1.getImage(), xpos, ypos, this);
        } else if (icon1 == null && icon2 != null) {
            xpos = (int) (size1.width + (5 * iconGap));
            ypos = (int) ((size.height - icon2.getIconHeight()) / 2);
            g.drawImage(icon2.getImage(), xpos, ypos, this);
        } else if (icon1 != null && icon2 != null) {
            xpos = (int) (size1.width + (5 * iconGap));
            ypos = (int) ((size.height - icon1.getIconHeight()) / 2);
            g.drawImage(icon1.getImage(), xpos, ypos, this);
            // The third icon starts a further 5 gaps to the right of where the secondary icon
            // starts. In the example above that is x = 160.
            xpos += iconGap * 5;
            ypos = (int) ((size.height - icon2.getIconHeight()) / 2);
            g.drawImage(icon2.getImage(), xpos, ypos, this);
        }

        // If a hyperlink, then draw the line under it.
        if (cursorIn) {
            Icon icon = getIcon();
            g.drawLine(icon.getIconWidth() + 1, (size.height - 1), size.width,
                    (size.height - 1));
        }
    }

    public void setCursorInNode(AIFTreeNode node) {
        cursorInNode = node;
    }

    public AIFTreeNode getCursorInNode() {
        return cursorInNode;
    }

    /**
     * Adds 5 gaps plus each extra icon's width to the label size. With base width 100, gap 4 and
     * 16-pixel icons, this gives 136 for one icon and 172 for both. The height is unchanged.
     */
    public Dimension getPreferredSize() {
        Dimension dim = super.getPreferredSize();
        int iconGap = getIconTextGap();
        if (dim != null) {
            if (secondaryIcon != null && thirdIcon == null) {
                dim = new Dimension((dim.width + (5 * iconGap)
                        + secondaryIcon.getIconWidth()
                        ), dim.height);
            } else if (secondaryIcon != null && thirdIcon != null) {
                dim = new Dimension(dim.width + (5 * iconGap)
                        + secondaryIcon.getIconWidth() + (5 * iconGap)
                        + thirdIcon.getIconWidth(), dim.height);
            } else if (secondaryIcon == null && thirdIcon != null) {
                dim = new Dimension((dim.width + (5 * iconGap) + thirdIcon
                        .getIconWidth()), dim.height);
            } else {
                // Returns a new copy even when no extra icon is present.
                dim = new Dimension(dim.width, dim.height);
            }
        }
        return dim;
    }

    protected void setSecondaryIcon(ImageIcon icon2) {
        secondaryIcon = icon2;
    }

    protected void setThirdIcon(ImageIcon icon2) {
        thirdIcon = icon2;
    }

    /**
     * This is the x offset where the text begins: the icon width plus the gap less one, never less
     * than zero. A 16-pixel icon with gap 4 gives 19. Without an icon or text it is 0.
     */
    protected int getLabelStart() {
        Icon currentIcon = getIcon();

        if (currentIcon != null && getText() != null) {
            return currentIcon.getIconWidth()
                    + Math.max(0, getIconTextGap() - 1);
        }
        return 0;
    }

    /**
     * Test is selection decorations should be drawn
     *
     * @return true if passive painting is desired, otherwise false
     */
    public boolean isPassiveSelection() {
        // paint and getTreeCellRendererComponent read this flag on every row, so changing it
        // affects the next repaint.
        return passiveSelection;
    }

    /**
     * Set selection rendering mode. A passive selection will NOT use standard
     * selection decorations; otherwise it will. By default passive
     * selection is false.
     *
     * @param value true if passive rendering is desired, otherwise false
     */
    public void setPassiveSelection(boolean value) {
        passiveSelection = value;
    }

}
