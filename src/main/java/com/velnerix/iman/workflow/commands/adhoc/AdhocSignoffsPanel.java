package com.velnerix.iman.workflow.commands.adhoc;

import com.velnerix.aif.AIFDesktop;
import com.velnerix.aif.AbstractAIFOperation;
import com.velnerix.aif.kernel.AIFComponentChangeEvent;
import com.velnerix.aif.kernel.AIFComponentEvent;
import com.velnerix.aif.kernel.InterfaceAIFComponent;
import com.velnerix.aif.kernel.InterfaceAIFComponentEventListener;
import com.velnerix.iman.kernel.IMANAttachmentScope;
import com.velnerix.iman.kernel.IMANComponent;
import com.velnerix.iman.kernel.IMANComponentGroupMemberType;
import com.velnerix.iman.kernel.IMANComponentTask;
import com.velnerix.iman.kernel.IMANComponentType;
import com.velnerix.iman.kernel.IMANException;
import com.velnerix.iman.kernel.IMANProperty;
import com.velnerix.iman.kernel.IMANSession;
import com.velnerix.iman.kernel.IMANTaskState;
import com.velnerix.iman.kernel.IMANTypeService;
import com.velnerix.util.ButtonLayout;
import com.velnerix.util.FilterDocument;
import com.velnerix.util.HorizontalLayout;
import com.velnerix.util.ImageUtilities;
import com.velnerix.util.InterfaceSignalOnClose;
import com.velnerix.util.MessageBox;
import com.velnerix.util.Registry;
import com.velnerix.util.Separator;
import com.velnerix.util.SplitPane;
import com.velnerix.util.VerticalLayout;
import com.velnerix.util.log.Debug;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

public class AdhocSignoffsPanel extends JPanel implements InterfaceAIFComponentEventListener, InterfaceSignalOnClose
{
    /**
     * The <code>IMANSession</code> this panel works in.
     */
    protected IMANSession session = null;

    /**
     * A reference to the <code>IMANComponentTask</code> being shown.
     */
    protected IMANComponentTask task = null;

    /**
     * The <code>Frame</code> parent of this class.
     */
    protected Frame parent = null;

    /**
     * The <code>tree</code> showing the task's signoffs.
     */
    protected SignoffTree signoffTree;

    /**
     * A <code>SplitPanel</code> to divide left and right child panels
     */
    protected SplitPane splitPane;

    /**
     * The adhoc done check box.  This widget is hidden if we're not configured
     * to use adhoc signoffs.
     */
    protected JCheckBox adhocDoneCheckBox;

    /**
     * The signoff quorum entry field.
     */
    JTextField quorumField;

    /**
     * The "Add New Signoff" button.
     */
    private JButton addButton;

    /**
     * The "Modify selected Signoff" button.
     */
    private JButton modifyButton;

    /**
     * The "Remove Selected Signoff" button.
     */
    private JButton removeButton;

    /**
     * The "apply" button.
     */
    JButton applyButton;

    /**
     * The "ok" button.
     */
    JButton okButton;

    /**
     * The "cancel" button.
     */
    private JButton cancelButton;

    /**
     * The signoff edit panel on the right side of the panel
     */
    SignoffEditPanel currentPanel;

    /**
     * The <code>TitleBorder</code> for the signoff members panel.
     */
    TitledBorder memberPanelTitleBorder;

    /**
     * The signoff members panel.
     */
    JPanel memberPanel;

    /**
     * The adhoc signoff quorum requirement panel
     */
    protected JPanel quorumPanel;

    /**
     * A "All" string, displayed on the UI when the quorum
     * value is -1
     */
    protected String quorumAllString;

    /**
     * The registry holding this panel's strings and icons.
     */
    protected Registry r;

    /**
     * The Registry key used when in the UI Command Registry to get the panel's
     * refresh the display string.
     */
    public static final String REFRESH_DISPLAY_REG_KEY = "refreshDisplayMessage";

    /**
     * Setup and show the <code>AdhocSignoffsPanel</code> within
     * the specified <code>Frame</code>.
     *
     * @param  session The <code>IMANSession</code> this panel works in.
     * @param  parent  The <code>Frame</code> that serves as the panel's parent.
     */
    public AdhocSignoffsPanel(IMANSession session, Frame parent)
    {
        this.session = session;
        this.parent = parent;

        // Widgets are built before the listener is registered, since event handling reads r and
        // the task fields.
        initializePanel();
        session.addAIFComponentEventListener(this);
    }

    /**
     * Setup and show the <code>AdhocSignoffsPanel</code> without a parent
     * <code>Frame</code>.
     *
     * @param  session The <code>IMANSession</code> this panel works in.
     */
    public AdhocSignoffsPanel(IMANSession session)
    {
        this(session, (Frame) null);
    }

    /**
     * Setup and show the <code>AdhocSignoffsPanel</code> within
     * the specified <code>Frame</code>.
     *
     * @param  parent  The <code>Frame</code> that serves as the panel's parent.
     * @param  task    A reference to the <code>IMANComponentTask</code> being worked with.
     */
    public AdhocSignoffsPanel(Frame parent, IMANComponentTask task)
    {
        // task must be set before initializePanel, because SignoffTree, SignoffEditPanel and
        // isTaskStarted all receive it there. It must also be non-null, since getSession() is
        // called on it.
        this.task = task;
        session = (IMANSession) task.getSession();
        this.parent = parent;

        initializePanel();
        // Runs after initializePanel because the queued load writes to the checkbox and quorum
        // field.
        loadTask(task);

        session.addAIFComponentEventListener(this);
    }

    /**
     * Setup and show the <code>AdhocSignoffsPanel</code> without a parent
     * <code>Frame</code>.
     *
     * @param  task             A reference to the <code>IMANComponentTask</code> being worked with.
     */
    public AdhocSignoffsPanel(IMANComponentTask task)
    {
        this((Frame) null, task);
    }

    /**
     * Creates an instance of the <code>AdhocSignoffsPanel</code> with a
     * reference to the <code>IMANComponentTask</code>.  The
     * <code>JPanel</code> argument is not used.
     *
     * @param  desktop      A reference to the owning <code>AIFDesktop</code>.
     * @param  discontinuedPanel  An unused <code>JPanel</code>.
     * @param  task         A reference to the <code>IMANComponentTask</code> being worked with.
     */
    public AdhocSignoffsPanel(AIFDesktop desktop, JPanel discontinuedPanel, IMANComponentTask task)
    {
        // The desktop serves as the parent Frame; the panel argument is ignored.
        this((Frame) desktop, task);
    }

    /**
     * Creates this panel's GUI components.
     */
    protected void initializePanel()
    {
        System.out.println("Adhoc Class add");
        // Must come first; every string and icon below is read from r.
        r = Registry.getRegistry(this);

        quorumAllString = r.getString("quorumAllString");
        setLayout(new VerticalLayout(7, 4, 4, 4, 4));

        /* Split Pane */
        splitPane = new SplitPane(0);

        /* Load required types */
        loadRequiredTypes();

        /* Set up the tree */
        signoffTree = new SignoffTree(parent, task)
        {
            @Override
            protected void afterTreeChangeAction()
            {
                // Validate buttons after any change happens on the tree
                validateButtons();
            }
        };

        JScrollPane sjp = new JScrollPane(signoffTree);
        signoffTree.setVisibleRowCount(15);

        // Selection changes are handled in a queued session operation, not directly in the
        // listener.
        signoffTree.addTreeSelectionListener(new TreeSelectionListener()
        {
            public void valueChanged(TreeSelectionEvent event)
            {
                session.queueOperation(new AbstractAIFOperation(r.getString("settingMemberData.MSG"))
                {
                    public void executeOperation() throws Exception
                    {
                        validatePanels();
                    }
                });
            }
        });

        JPanel treePanel = new JPanel(new VerticalLayout());
        // When this preference is not "ON", the done checkbox is hidden. A hidden checkbox counts
        // as done in validateButtons and performChangeTaskStatusAction. setAdhocCheckBox and
        // setAdhocDoneAttribute then do nothing.
        boolean showAdhoc = signoffTree.isPreferenceSettingTrue("EPM_adhoc_signoffs", "ON");

        // Set adhoc done checkbox at bottom of tree
        ImageIcon checkIcon = r.getUnionImageIcon("checked.ICON", "finish.ICON", getBackground());
        // Grayscale copies are used when the box is disabled, for example on a completed task.
        ImageIcon uncheckIcon = r.getUnionImageIcon("unChecked.ICON", "finish.ICON", getBackground());
        adhocDoneCheckBox = new JCheckBox(r.getString("adhocDone"), uncheckIcon);
        adhocDoneCheckBox.setSelectedIcon(checkIcon);
        adhocDoneCheckBox.setDisabledSelectedIcon(ImageUtilities.createGrayscaleImageIcon(checkIcon));
        adhocDoneCheckBox.setDisabledIcon(ImageUtilities.createGrayscaleImageIcon(uncheckIcon));
        adhocDoneCheckBox.setSelected(false);
        adhocDoneCheckBox.setVisible(showAdhoc);

        adhocDoneCheckBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                // The done attribute is written first, because validateButtons reads the checkbox
                // to enable OK/Apply.
                setAdhocDoneAttribute();
                validateButtons();
            }
        });

        // Add quorum entry panel to bottom of tree
        JLabel quorumLabel = new JLabel(r.getString("quorum"));
        quorumLabel.setToolTipText(r.getString("quorum.TIP"));

        // Only single characters are filtered, not whole strings. Text such as "1-2" can still be
        // typed, and parseInt then rejects it in performSetQuorumAction. Both cases of
        // quorumAllString are allowed because the match there ignores case.
        FilterDocument document = new FilterDocument("0123456789" + quorumAllString.toLowerCase()
            + quorumAllString.toUpperCase() + "-");
        // Lets "-1" be typed directly, as well as quorumAllString.
        document.setNegativeAccepted(true);

        quorumField = new JTextField(3)
        {
            // Shows -1 as quorumAllString, which means every signoff is required.
            // performSetQuorumAction maps that string back to -1, so the value round-trips. Other
            // text passes through unchanged.
            public void setText(String text)
            {
                if ((text != null) && text.equals("-1"))
                    text = quorumAllString;

                super.setText(text);
            }
        };

        quorumField.setDocument(document);

        quorumField.addFocusListener(new FocusListener()
        {
            public void focusGained(FocusEvent event)
            {
            }

            // The quorum is saved when focus leaves the field, not on each keystroke.
            public void focusLost(FocusEvent event)
            {
                performSetQuorumAction();
            }
        });

        quorumField.addKeyListener(new KeyAdapter()
        {
            public void keyTyped(KeyEvent event)
            {
            }

            public void keyPressed(KeyEvent event)
            {
                int keyCode = event.getKeyCode();
                // Moving focus to the tree makes the field lose focus, which triggers the save.
                if ((KeyEvent.VK_DOWN == keyCode) || (KeyEvent.VK_ENTER == keyCode) || (KeyEvent.VK_ESCAPE == keyCode))
                    signoffTree.requestFocus();
            }

            public void keyReleased(KeyEvent event)
            {
            }
        });

        quorumPanel = new JPanel(new HorizontalLayout(0, 2, 10, 2, 2));
        quorumPanel.add("left", quorumLabel);
        quorumPanel.add("left", quorumField);

        treePanel.add("bottom.bind.left", adhocDoneCheckBox);
        treePanel.add("bottom.bind.right", quorumPanel);
        // Added as unbound, the tree's scroll pane fills whatever space the bottom-bound checkbox
        // and quorum row leave.
        treePanel.add("unbound", sjp);

        // Set member panel at top of tree
        memberPanel = new JPanel(new VerticalLayout(2, 2, 10, 2, 2));
        memberPanelTitleBorder = new TitledBorder(BorderFactory.createEtchedBorder(), "");
        memberPanel.setBorder(memberPanelTitleBorder);

        /* Signoff edit panel */
        currentPanel = new SignoffEditPanel(session, task);
        // Hidden until the first selection. The edit buttons require this panel to be visible, so
        // they also stay hidden until then.
        currentPanel.setVisible(false);

        /* Button panel */
        JPanel buttonPanel = new JPanel(new ButtonLayout());

        addButton = new JButton(r.getImageIcon("add.ICON"));
        addButton.setVisible(false);

        addButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                if (currentPanel != null)
                {
                    IMANComponent newMember = currentPanel.getNewMember();
                    try
                    {
                        // Loads user and group/role properties for the new member in bulk before
                        // the tree adds it. Failures are ignored and the add still runs.
                        String[] userPropArray = { "user_name", "the_user" };
                        String[] imanPropObjectsArray = { "the_group", "the_role" };

                        ArrayList imanComponentList = new ArrayList();
                        imanComponentList.add(newMember);

                        IMANComponent[] newMembers = (IMANComponent[]) imanComponentList.toArray(new IMANComponent[imanComponentList.size()]);
                        // The list always holds exactly one entry here.
                        if ((newMembers != null) && (newMembers.length > 0))
                        {
                            // Get property user_name/the_user for selected new user
                            IMANComponentType.getPropertiesSet(newMembers, userPropArray);
                            // Get property the_group/the_role for selected new user
                            IMANComponentType.getIMANPropertiesSet(newMembers, imanPropObjectsArray);
                        }
                    }
                    catch (Exception e)
                    {
                        // Do nothing
                    }

                    // The selected node is the place where the new signoff is added.
                    signoffTree.performAddSignoff(signoffTree.getSelectedNode(), newMember);
                }
            }
        });

        modifyButton = new JButton(r.getImageIcon("modify.ICON"));
        modifyButton.setVisible(false);

        modifyButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                if (currentPanel != null)
                    signoffTree.performModifySignoff(signoffTree.getSelectedNode(), currentPanel.getNewMember());
            }
        });

        removeButton = new JButton(r.getImageIcon("remove.ICON"));
        removeButton.setVisible(false);
        removeButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                if (currentPanel != null)
                    signoffTree.performRemoveSignoff(signoffTree.getSelectedNode());
            }
        });

        buttonPanel.add(addButton);
        buttonPanel.add(removeButton);
        buttonPanel.add(modifyButton);

        memberPanel.add("bottom.nobind", buttonPanel);
        memberPanel.add("bottom.bind", new Separator());
        memberPanel.add("unbound.bind", currentPanel);

        splitPane.setLeftComponent(treePanel);
        splitPane.setRightComponent(memberPanel);
        splitPane.setDividerSize(2);
        splitPane.setDividerLocation(0.5);

        /* Actions Panel */
        buttonPanel = new JPanel(new ButtonLayout());

        applyButton = new JButton(r.getString("apply"));
        applyButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                // OK and Apply run the same status change; this class adds no closing step for OK.
                performChangeTaskStatusAction();
            }
        });

        okButton = new JButton(r.getString("ok"));
        okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                performChangeTaskStatusAction();
            }
        });

        // No listener is attached to this button in this class; callers reach it through
        // getCancelButton.
        cancelButton = new JButton(r.getString("close"));

        /* Add the required buttons */
        buttonPanel.add(okButton);
        buttonPanel.add(applyButton);
        buttonPanel.add(cancelButton);

        applyButton.setVisible(SignoffTree.isTaskStarted(task));
        okButton.setVisible(false);
        cancelButton.setVisible(false);

        // Both stay disabled until validateButtons finds the task ready to complete.
        okButton.setEnabled(false);
        applyButton.setEnabled(false);

        /* Fill main panel */
        add("unbound.bind", splitPane);
        add("bottom.bind", buttonPanel);

        setPreferredSize(new Dimension(500, 300));
    }

    /**
     * Preloads the type information this panel needs.
     */
    private void loadRequiredTypes()
    {
        Object nullObj = null;
        try
        {
            IMANTypeService service = session.getTypeService();
            // Preloads type information for these types. Failures are ignored and the panel is
            // still built.
            service.initTypeInfoByNames(new String[] { "EPMSelectSignoffTaskTemplate",
                    "EPMSignoffProfile", "Signoff", IMANComponentGroupMemberType.TYPE_NAME });
        }
        catch (Exception e)
        {
            // Do nothing
        }
    }

    /**
     * Sets the task and queues the loading of its signoff data.
     * @param newTask The new task.
     */
    public void loadTask(IMANComponentTask newTask)
    {
        // A null task is ignored and the current one is kept.
        if (newTask == null)
            return;

        task = newTask;
        session.queueOperation(new AbstractAIFOperation(r.getString("loadSignoffTree.MSG"))
        {
            public void executeOperation() throws Exception
            {
                if (session != null)
                    loadSignoffsData();
            }
        });
    }

    /**
     * Sets the divider location of the split pane.
     *
     * @param   loc  the divider location as a proportion
     */
    public void setSplitPanelDivider(double loc)
    {
        splitPane.setDividerLocation(loc);
    }

    /**
     * Loads the done flag and the signoff quorum from the task and
     * revalidates the buttons.
     */
    protected void loadSignoffsData()
    {
        setAdhocCheckBox();

        // If task is complete, disable checkbox and quorum field
        try
        {
            // validateButtons later decides the checkbox again, and keeps it disabled for a
            // COMPLETED task because that state is not editable. The quorum field is not touched
            // there.
            if (task.getState() == IMANTaskState.COMPLETED)
            {
                adhocDoneCheckBox.setEnabled(false);
                quorumField.setEnabled(false);
            }
        }
        catch (Exception e)
        {
            // Do nothing
        }

        try
        {
            IMANProperty qProp = task.getIMANProperty("signoff_quorum");
            // -1 is used when the task has no signoff_quorum property, so the field shows
            // quorumAllString.
            int quorum = -1;

            if (qProp != null)
            {
                quorum = qProp.getIntValue();

                if (Debug.isOn("signoff,epm,signoffquorum"))
                    Debug.println("Got [signoff_quorum] " + quorum + " for task " + task.getKey() + " [" + task.toString() + "]");
            }

            // Goes through the setText override, so -1 appears as quorumAllString.
            quorumField.setText("" + quorum);

        }
        catch (Exception queryE)
        {
            MessageBox.post(parent, queryE);
        }

        validateButtons();
    }

    /**
     * Sets the check box from the task's done attribute.
     */
    private void setAdhocCheckBox()
    {
        // Hidden means adhoc signoffs are off, so the done attribute is not read.
        if (adhocDoneCheckBox.isVisible())
        {
            try
            {
                boolean attrValue = false;
                IMANProperty property = task.getIMANProperty("done");
                attrValue = property.getLogicalValue();

                adhocDoneCheckBox.setSelected(attrValue);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the task's done attribute according to the state of the checkBox.
     */
    protected void setAdhocDoneAttribute()
    {
        if (adhocDoneCheckBox.isVisible())
        {
            try
            {
                boolean selected = adhocDoneCheckBox.isSelected();
                IMANProperty property = task.getIMANProperty("done");
                // The attribute is written as soon as the box is clicked, not on Apply.
                property.setLogicalValue(selected);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                adhocDoneCheckBox.setSelected(!adhocDoneCheckBox.isSelected());
                MessageBox.post(parent, e);
            }
        }
    }

    /**
     * Validate all buttons.
     */
    final void validateButtons()
    {
        // With no task these defaults leave editable false, so the checkbox and edit buttons are
        // disabled and OK/Apply stay off. enoughComplete stays true.
        IMANTaskState state = null;
        boolean enoughComplete = true;
        boolean validPerformer = false;

        try
        {
            if (task != null)
            {
                state = task.getState();
                validPerformer = task.isValidPerformer();

                IMANComponent[] allSignoffs = task.getAttachments(IMANAttachmentScope.LOCAL, 4);
                // enoughComplete compares the attached signoff count with task.getQuorum(); for
                // example, 3 attached with a quorum of 2 gives true. A null array gives false.
                if ((allSignoffs != null) && (allSignoffs.length >= task.getQuorum()))
                    enoughComplete = true;
                else
                    enoughComplete = false;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        TreePath selection = signoffTree.getSelectionPath();
        SignoffTreeNode item = null;
        // Editing needs a valid performer and a task that is STARTED or PENDING.
        boolean editable = validPerformer && ((state == IMANTaskState.STARTED) || (state == IMANTaskState.PENDING));
        if (selection != null)
        {
            item = (SignoffTreeNode) selection.getLastPathComponent();
            if (item != null)
            {
                // Buttons are shown only when the node allows it and the edit panel is visible.
                // They are enabled only when the node allows it and the task is editable.
                addButton.setVisible(item.isAddVisible() && currentPanel.isVisible());
                addButton.setEnabled(item.isAddEnabled() && editable);

                removeButton.setVisible(item.isRemoveVisible() && currentPanel.isVisible());
                removeButton.setEnabled(item.isRemoveEnabled() && editable);

                modifyButton.setVisible(item.isModifyVisible() && currentPanel.isVisible());
                modifyButton.setEnabled(item.isModifyEnabled() && editable);
            }
        }
        else
        {
            // With no selection all three edit buttons are hidden.
            addButton.setVisible(false);
            removeButton.setVisible(false);
            modifyButton.setVisible(false);
        }

        adhocDoneCheckBox.setEnabled(editable);
        // OK and Apply are enabled only when all hold: valid performer, task STARTED (PENDING is
        // not enough here), all profiles done, done box hidden or checked, and enough signoffs
        // attached.
        boolean enabled = (validPerformer && (state == IMANTaskState.STARTED) && signoffTree.isAllProfilesDone() && (!adhocDoneCheckBox.isVisible() || adhocDoneCheckBox.isSelected()) && enoughComplete);

        okButton.setEnabled(enabled);
        applyButton.setEnabled(enabled);
    }

    /**
     * Shows the member panel for the current tree selection.
     */
    final void validatePanels()
    {
        TreePath selection = signoffTree.getSelectionPath();
        SignoffTreeNode item = null;
        if (selection != null)
        {
            item = (SignoffTreeNode) selection.getLastPathComponent();
        }

        /* Show the edit panel for the selection */
        currentPanel.setVisible(true);
        // The member panel is shown only for a node below the root; selecting just the root hides
        // it.
        memberPanel.setVisible((selection != null) && (selection.getPathCount() > 1));

        // A path of length 2 is a direct child of the root and edits its signoff type. Deeper
        // nodes edit their own component.
        if ((item != null) && (selection.getPathCount() == 2))
        {
            currentPanel.setComponent(item.getSignoffType());
        }
        else if (item != null)
        {
            currentPanel.setComponent(item.getIMANComponent());
        }

        final SignoffTreeNode selectedNode = item;

        // Icon, title and button state are updated in a further queued operation, after
        // setComponent above.
        session.queueOperation(new AbstractAIFOperation()
        {
            public void executeOperation() throws Exception
            {
                if (selectedNode != null)
                {
                    currentPanel.setIcon(selectedNode.getIcon());
                    memberPanelTitleBorder.setTitle(selectedNode.getNodeFullName());
                }

                // Validate buttons
                validateButtons();

                // Force the UI to flush changes
                memberPanel.validate();
                memberPanel.repaint();
            }
        });
    }

    /**
     * Update the status change of the task.
     */
    private void performChangeTaskStatusAction()
    {
        session.queueOperation(new AbstractAIFOperation(r.getString("settingTaskStatus.MSG"))
        {
            public void executeOperation()
            {
                // A hidden check box means adhoc signoffs are not used,
                // so the task counts as done.
                boolean adhocDone = !adhocDoneCheckBox.isVisible() || adhocDoneCheckBox.isSelected();
                try
                {
                    IMANTaskState state;

                    // Try to complete the task if
                    // 1. the task's done flag is true and
                    // 2. the task's state is EPM_started
                    if (adhocDone)
                    {
                        // The state is read again when the operation runs, not taken from the last
                        // button check.
                        state = task.getState();
                        if (state == IMANTaskState.STARTED)
                        {
                            if (Debug.isOn("epm,signoff"))
                            {
                                Debug.println("Task " + task.getKey() + " [" + task.toString()
                                    + "]'s [done] flag is [true],state is [EPM_started], try to perform COMPLETE_ACTION");
                            }

                            // Completion is attempted only for a STARTED task. In any other state
                            // nothing happens and no message is shown.
                            triggerCompleteAction();

                            // Disable the controls once the complete action has been performed
                            adhocDoneCheckBox.setEnabled(false);
                            applyButton.setEnabled(false);
                            okButton.setEnabled(false);
                        }
                    }
                    else
                    {
                        if (Debug.isOn("epm,signoff"))
                        {
                            Debug.println("Task " + task.getKey() + " [" + task.toString()
                                + "]'s [done] flag is [false], do not try to complete the task");
                        }
                    }
                }
                catch (Exception exception)
                {
                    if (Debug.isOn("exception,imanexception,traceback,epm,signoff"))
                    {
                        Debug.println("Caught exception in performChangeTaskStatusAction()");
                        if (Debug.isOn("traceback"))
                        {
                            Debug.printStackTrace(exception);
                        }
                    }

                    MessageBox.post(parent, exception);
                }
            }
        });
    }

    /**
     * Perform the complete action.
     */
    protected void triggerCompleteAction() throws IMANException
    {
        // Protected so subclasses can change how completion is triggered.
        task.performAction(4, "");
    }

    /**
     * Reads the quorum field in a queued operation and saves it as the
     * task's signoff quorum.
     */
    private void performSetQuorumAction()
    {
        session.queueOperation(new AbstractAIFOperation(r.getString("savingQuorum.MSG"))
        {
            public void executeOperation()
            {
                // The text is read when the queued operation runs, not when focus was lost.
                String quorumString = quorumField.getText();

                if ((quorumString != null) && (task != null))
                {
                    try
                    {
                        int quorum = -1;

                        // The text is compared ignoring case. Anything else must parse as an int;
                        // an empty field throws and takes the error path below.
                        if (!quorumString.equalsIgnoreCase(quorumAllString))
                        {
                            quorum = Integer.parseInt(quorumString);
                        }

                        // Now set the quorum back on the UI
                        quorumField.setText("" + quorum);

                        IMANProperty quorumProp = task.getIMANProperty("signoff_quorum");
                        // If the task has no signoff_quorum property, nothing is saved and no
                        // message is shown.
                        if (quorumProp != null)
                        {
                            if (Debug.isOn("signoff,epm,signoffquorum"))
                            {
                                Debug.println("Set [signoff_quorum] to " + quorum + " for task " + task.getKey() + " ["
                                    + task.toString() + "]");
                            }

                            quorumProp.setIntValue(quorum);
                        }
                    }
                    catch (Exception e)
                    {
                        if (Debug.isOn("imanexception,exception,traceback,signoff,epm,signoffquorum"))
                        {
                            Debug.println("Caught exception in performSetQuorumAction() while setting signoff quorum");
                            if (Debug.isOn("traceback"))
                            {
                                Debug.printStackTrace(e);
                            }
                        }

                        // Every failure in the try gets this message, including a failure in
                        // setIntValue. The reload then puts the stored quorum back in the field.
                        MessageBox.post(parent, r.getString("notValidQuorum"), r.getString("error.TITLE"), 3);

                        loadSignoffsData();
                    }
                }
            }
        });
    }

    /**
     * Retrieval method for the ok button.
     * @return the ok button.
     */
    public JButton getOkButton()
    {
        return okButton;
    }

    /**
     * Access method for the apply button.
     * @return the <code>JButton</code> used to apply the changes.
     */
    public JButton getApplyButton()
    {
        return applyButton;
    }

    /**
     * Access method for the cancel button.
     * @return the <code>JButton</code> used to cancel changes.
     */
    public JButton getCancelButton()
    {
        return cancelButton;
    }

    /**
     * When signaled, queue an operation that handles the events.
     * @param componentEvents the events received
     */
    public void processComponentEvents(AIFComponentEvent[] componentEvents)
    {
        r.getString(REFRESH_DISPLAY_REG_KEY);
        final AIFComponentEvent[] events = componentEvents;

        session.setReadyStatus();
        // Events are handled in a queued operation, in order with the loads and saves above.
        session.queueOperation(new AbstractAIFOperation()
        {
            public void executeOperation() throws Exception
            {
                processComponentEventsRequest(events);
            }
        });
    }

    /**
     * Really do the work here to handle the property changed messages
     * @param componentEvents array of the events
     */
    final void processComponentEventsRequest(AIFComponentEvent[] componentEvents)
    {
        try
        {
            InterfaceAIFComponent component = null;

            if (task != null)
            {
                // One matching change event is enough. Reloading covers the rest, so the loop
                // returns at the first match.
                for (int itemIndex = 0; itemIndex < componentEvents.length; itemIndex++)
                {
                    component = componentEvents[itemIndex].getComponent();

                    // Check for affected
                    if ((component instanceof IMANComponentTask) && componentEvents[itemIndex] instanceof AIFComponentChangeEvent)
                    {
                        if (IMANComponent.equals((IMANComponent) component, task))
                        {
                            loadTask(task);
                            revalidate();
                            repaint();
                            return;
                        }

                    }
                }
            }
        }
        catch (Exception e)
        {
            MessageBox.post(e);
        }
    }

    /**
     * When the dialog is closing, make sure you detach all listeners so no
     * unwanted messages come in.
     */
    public void closeSignaled()
    {
        // The session keeps this panel as a listener until it is removed here.
        detachListeners();
    }

    /**
     * Detach all of the listeners so no change are broadcast when no one is listening!
     */
    protected void detachListeners()
    {
        session.removeAIFComponentEventListener(this);
    }
}
