package com.velnerix.iman.workflow.commands.adhoc;

import com.velnerix.aif.AbstractAIFOperation;
import com.velnerix.iman.commands.addresslist.AddressMember;
import com.velnerix.iman.commands.addresslist.MemberListRenderer;
import com.velnerix.iman.kernel.IMANAttachmentScope;
import com.velnerix.iman.kernel.IMANComponent;
import com.velnerix.iman.kernel.IMANComponentAliasList;
import com.velnerix.iman.kernel.IMANComponentAliasListType;
import com.velnerix.iman.kernel.IMANComponentGroup;
import com.velnerix.iman.kernel.IMANComponentGroupMember;
import com.velnerix.iman.kernel.IMANComponentGroupMemberType;
import com.velnerix.iman.kernel.IMANComponentGroupType;
import com.velnerix.iman.kernel.IMANComponentProfile;
import com.velnerix.iman.kernel.IMANComponentProject;
import com.velnerix.iman.kernel.IMANComponentProjectType;
import com.velnerix.iman.kernel.IMANComponentResourcePool;
import com.velnerix.iman.kernel.IMANComponentResourcePoolType;
import com.velnerix.iman.kernel.IMANComponentRole;
import com.velnerix.iman.kernel.IMANComponentSignoff;
import com.velnerix.iman.kernel.IMANComponentTask;
import com.velnerix.iman.kernel.IMANComponentUser;
import com.velnerix.iman.kernel.IMANComponentUserType;
import com.velnerix.iman.kernel.IMANException;
import com.velnerix.iman.kernel.IMANSession;
import com.velnerix.iman.kernel.IMANSignoffOriginType;
import com.velnerix.util.ArraySorter;
import com.velnerix.util.HorizontalLayout;
import com.velnerix.util.Registry;
import com.velnerix.util.Separator;
import com.velnerix.util.VerticalLayout;
import com.velnerix.util.scombobox.SearchableComboBox;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

public class SignoffEditPanel extends JPanel
{

    /**
     * The task associated with the review tree
     */
     IMANComponentTask task;
    /**
     * @uml.property  name="component"
     */
    protected Object component;
    /**
     * @uml.property  name="session"
     */
    protected IMANSession session;
    /**
     * @uml.property  name="userType"
     */
    protected IMANComponentUserType userType;
    /**
     * @uml.property  name="groupType"
     */
    protected IMANComponentGroupType groupType;
    /**
     * @uml.property  name="groupMemberType"
     */
    protected IMANComponentGroupMemberType groupMemberType;
    /**
     * @uml.property  name="resourcePoolType"
     */
    protected IMANComponentResourcePoolType resourcePoolType;
    /**
     * @uml.property  name="aliasType"
     */
    protected IMANComponentAliasListType aliasType;
    /**
     * @uml.property  name="orgPanel"
     */
    protected CustomOrgComboPanel orgPanel;
    /**
     * @uml.property  name="memberList"
     */
    protected JList memberList;
    /**
     * @uml.property  name="addressListCombo"
     */
    protected SearchableComboBox addressListCombo;
    /**
     * @uml.property  name="addressListField"
     */
    protected JLabel addressListField;
    /**
     * @uml.property  name="addressListPanel"
     */
    protected JPanel addressListPanel;
    /**
     * @uml.property  name="iconLabel"
     */
    protected JLabel iconLabel;
    /**
     * @uml.property  name="r"
     */
    protected Registry r;

    protected JList actionList = null;
    private JLabel actionLabel = null;
    JScrollPane listScroller = null;
    DefaultListModel actionListModel = null;
    protected IMANComponentUser currentUser;
   /**
    * Renderer for Actions in the Signoff Edit panel
    */
   public static class ActionListRenderer extends DefaultListCellRenderer
   {
       private final SignoffEditPanel owner;
       /**
        * This is the only method defined by ListCellRenderer. We just
        * reconfigure the Jlabel each time we're called
        * 
        *
        */
       public Component getListCellRendererComponent(
               JList list,              // the list
               Object value,            // value to display
               int index,               // cell index
               boolean iss,             // is the cell selected
               boolean chf)             // the list and the cell have the focus
       {
           // The DefaultListCellRenderer class will take care of
           // the JLabels colors

           super.getListCellRendererComponent(list, value, index, iss, chf);

           // We additionally set the label's text.
           
           Integer actionType = (Integer)value;
          if (actionType == ACTION_PERFORM) {
              setText("Perform");
          } else if (actionType == ACTION_REVIEW) {
              setText("Review");
          } else if (actionType == ACTION_NOTIFY) {
              setText("Notify");
          }else {
        	  	setText("Acknow");
          }

           return this;
       }
       /**
        * Construct renderer
        * @param owner the panel that owns this renderer
        */
       public ActionListRenderer(SignoffEditPanel owner)
       {
          this.owner = owner; 
       }
   }

   /**
	   * Constructor for signoff edit panel
	   * 
	   * @param session -
	   *                the session for interaction with Teamcenter
	   * @param relateComp -
	   *                relation for organization structure info
	   */
	   public SignoffEditPanel(IMANSession session, IMANComponentTask relateComp){
		   this(session);
	 		
		   if(relateComp==null){System.out.println("not related to task");}
		   task = relateComp;
		   
		   try {
			updateOrgMemPanel();
		} catch (IMANException e) {
			e.printStackTrace();
		}
	 }
    /**
     * Constructor
     * 
     */
    public SignoffEditPanel(IMANSession session)
    {
        // Attach to our registry
        r = Registry.getRegistry(this);

        // Save session for later lookups
        this.session = session;

        // Get type components that we require
        try
        {
            // These type lookups must run before getPanel below, which reads aliasType. If the
            // session call throws, the later types and currentUser stay null; getMemberType then
            // returns 3 for every name, and the org panel starts from a null user.
            userType = (IMANComponentUserType)
                    session.getTypeComponent( "User" );
            groupType = (IMANComponentGroupType)
                    session.getTypeComponent( "Group" );
            aliasType = (IMANComponentAliasListType)
                    session.getTypeComponent( "ImanAliasList" );

            groupMemberType = (IMANComponentGroupMemberType)
                    session.getTypeComponent( "GroupMember" );
            resourcePoolType = (IMANComponentResourcePoolType)
                    session.getTypeComponent( "ResourcePool" );
            currentUser = session.getUser();
        }
        catch (IMANException e)
        {
            e.printStackTrace();
        }
        // Create org panel
        orgPanel = new CustomOrgComboPanel(session);
//      set up the list of actions
        actionListModel = new DefaultListModel();
        actionList = new JList(actionListModel);
        actionList.setCellRenderer(new ActionListRenderer(this));
        actionList.setCellRenderer(new ActionListRenderer(this));
        actionList.setVisibleRowCount(4);
        // Width is pinned to 160. Height comes from the list's preferred size now, while the model
        // is still empty. setPreferredSize keeps both fixed even as actions are added later.
        Dimension dim = new Dimension( actionList.getPreferredSize());
        dim.width = 160;
        actionList.setPreferredSize( dim );

        // Add the JList to a JScrollPane
        listScroller = new JScrollPane(actionList);
        listScroller.setCursor(
            Cursor.getPredefinedCursor(
                Cursor.DEFAULT_CURSOR));

        listScroller.validate();
        listScroller.repaint();

        actionLabel = new JLabel(r.getString("action"));

        // The action label and list are added to the org panel but stay hidden. Only
        // setNewComponent makes them visible, and getActionType depends on that visibility.
        orgPanel.add( "5.1.right.center.preferred.preferred", actionLabel);
        orgPanel.add( "5.2.left.center.preferred.preferred", listScroller);
        actionLabel.setVisible(false);
        actionList.setVisible(false);
        listScroller.setVisible(false);
        
        // Create sub panel to store icon and editor
        setLayout( new VerticalLayout() );
        iconLabel = new JLabel("", SwingConstants.CENTER);
        add( "top.nobind.left", iconLabel );
        add( "top.bind", new Separator() );

        // Add editor
        JPanel panel = getPanel();
        if (panel != null)
        {
            add( "unbound.bind", panel );
        }
    }

    /**
     * Set the component into this panel
     */
    public void setComponent(Object component)
    {
        // Save for later reference
        this.component = component;

        // Set visibility for org or address panel
        boolean isAliasList = component instanceof IMANComponentAliasList ||
                component == IMANSignoffOriginType.ALIASLIST;
        // The org panel shows only for a non-null component that is neither an alias list nor the
        // PROFILE origin type. The address panel shows exactly for alias lists.
        orgPanel.setVisible( !isAliasList && component != null &&
                component != IMANSignoffOriginType.PROFILE );
        addressListPanel.setVisible( isAliasList );
        orgPanel.setPanelEnability(true);
        
        
        // Set component for editor
        if ( component instanceof IMANComponentAliasList )
        {
            // The cast selects the IMANComponentAliasList overload, so this is not a recursive
            // call into this method.
            setComponent( (IMANComponentAliasList)component );
        }
        else
        {
            if ( component != null )
            {
                // Calculate inital values for Org Panel settings
                IMANComponentUser user = currentUser;
                IMANComponentGroup comp = null;
                IMANComponentRole role = null;
                IMANComponentGroup pfGroup = null;
                IMANComponentRole pfRole = null;
                boolean allowSubGroupChanges = false;
                try
                {
                    if ( component instanceof IMANComponentSignoff )
                    {
                        IMANComponentSignoff signoff = (IMANComponentSignoff)component;
                        IMANComponent memberComp = signoff.getMember();
                        if ( memberComp instanceof IMANComponentGroupMember )
                        {
                            //get the Org Data from the signoff
                            IMANComponentGroupMember member =
                                    (IMANComponentGroupMember)memberComp;
                            comp = member.getGroup();
                            role = member.getRole();
                            user = member.getUser();
                        }
                        else if ( memberComp instanceof IMANComponentResourcePool )
                        {
                            // Resource pool: group and role only, no user
                            IMANComponentResourcePool pool =
                                    (IMANComponentResourcePool)memberComp;
                            comp = pool.getGroup();
                            role = pool.getRole();
                            // A resource pool has no user, so the user selection is cleared rather
                            // than left at the current user.
                            user = null;
                        }
                        IMANSignoffOriginType optype =
                            signoff.getOriginType();
                        // Signoffs that come from a profile or alias list pass their group and
                        // role as profile constraints. Alias list origin also locks the panel, and
                        // profile origin leaves it editable.
                        if ( optype == IMANSignoffOriginType.PROFILE ||
                                optype == IMANSignoffOriginType.ALIASLIST )
                        {
                            pfGroup = comp;
                            pfRole = role;
                            orgPanel.setPanelEnability(optype != IMANSignoffOriginType.ALIASLIST);
                        }
                    }
                    else if ( component instanceof IMANComponentProfile )
                    {
                        // Update the values for the profile
                        IMANComponentProfile author = (IMANComponentProfile)component;
                        comp = author.getGroup();
                        role = author.getRole();
                        pfGroup = comp;
                        pfRole = role;
                        allowSubGroupChanges = author.isSubgroupAllowed();
                    }

                    // Set panel values (this does deferred loading for org chart mode)
                    setOrgPanelSelection( comp, role, user,
                            pfGroup, pfRole, allowSubGroupChanges, true, true );
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Set the alias list in this panel
     */
    public void setComponent(IMANComponentAliasList component)
    {
        // Clean the list
        DefaultListModel model = (DefaultListModel)memberList.getModel();
        model.removeAllElements();

        // Handle null case
        if (component == null)
        {
            return;
        }

        // Get the attached member properties
        addressListField.setText( component.toString() );
        try
        {
            // The list is rebuilt from the "listOfMembers" string array. A null or empty array
            // leaves the list empty, with only the label updated.
            String[] array = component.getIMANProperty(
                "listOfMembers").getStringValueArray();

            // Handle 0 length
            if (array == null)
            {
                return;
            }
            int size = array.length;
            if (size <= 0)
            {
                return;
            }

            // Order is by type, then by name
            // Each member is inserted at its sorted position
            for ( int i=size-1; i >= 0 ; i--)
            {
                AddressMember member = new AddressMember(array[i],
                        getMemberType(array[i]));
                addMemberToList(member);
            }
            memberList.validate();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Set the organization combo to the passed component settings (non
     * contiguous organization)
     */
    public void setNewComponent( IMANComponent comp,
            IMANComponentProfile profile, Vector actionVector, boolean allowRoleChanges, boolean allowGroupChanges )
    {
        // Set visibility : show org panel, hide address panel
        addressListPanel.setVisible( false );
        orgPanel.setVisible( true );
        orgPanel.setPanelEnability(true);
        actionLabel .setVisible(true);
        actionList.setVisible(true);
        listScroller.setVisible(true);
       
        // The model is emptied before being refilled, so actions from an earlier call never
        // remain. actionVector must be non-null and hold Integer action codes, because the
        // renderer and getActionType cast to Integer.
        actionListModel.removeAllElements();
        actionListModel = (DefaultListModel)actionList.getModel();
         for ( int i=0; i<actionVector.size(); i++)
        {
             
             actionListModel.addElement(actionVector.get(i) );
        }
         if(actionVector.size() > 0)
         actionList.setSelectedIndex(0);
         
        // Check for special case : no contiguous valid org
        IMANComponentGroup pfGroup = null;
        IMANComponentRole pfRole = null;
        // A null comp shows the panel and actions but leaves the org combos as they were.
        if ( comp == null )
        {
        }
        else if ( comp instanceof IMANComponentUser )
        {
            IMANComponentUser user = (IMANComponentUser)comp;
            // A bare user sets only the user, with subgroup changes allowed and no group, role or
            // profile constraint.
            setOrgPanelSelection( null, null, user,
                    null, null, true, allowRoleChanges, allowGroupChanges );
        }
        else
        {
            // Calculate inital values for Org Panel settings
            IMANComponentUser user = currentUser;
            IMANComponentGroup group = null;
            IMANComponentRole role = null;
            boolean allowSubGroupChanges = false;
            try
            {
                if ( comp instanceof IMANComponentGroupMember )
                {
                    //get the Org Data from the signoff
                    IMANComponentGroupMember member =
                            (IMANComponentGroupMember)comp;
                    group = member.getGroup();
                    role = member.getRole();
                    user = member.getUser();

                    // Use the profile settings when a profile is given
                    if ( profile != null ) {
		                        pfGroup = group;
		                        pfRole = role;
		                        allowSubGroupChanges = profile.isSubgroupAllowed();
		                    }
                }
                else if ( comp instanceof IMANComponentResourcePool )
                {
                    // Resource pool: group and role only, no user
                    IMANComponentResourcePool pool =
                            (IMANComponentResourcePool)comp;
                    group = pool.getGroup();
                    role = pool.getRole();
                    user = null;

                    // Use the profile settings when a profile is given
                    if ( profile != null )
                    {
                        pfGroup = group;
                        pfRole = role;
                        allowSubGroupChanges = profile.isSubgroupAllowed();
                    }
                }
                else if ( comp instanceof IMANComponentProfile )
                {
                    // Update the values for the profile
                    IMANComponentProfile author = (IMANComponentProfile)comp;
                    group = author.getGroup();
                    role = author.getRole();
                    pfGroup = group;
                    pfRole = role;
                    allowSubGroupChanges = author.isSubgroupAllowed();
                }

                // Set panel values (this does deferred loading for org chart mode)
                setOrgPanelSelection( group, role, user,
                        pfGroup, pfRole, allowSubGroupChanges, allowRoleChanges, allowGroupChanges );
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    /**
     * Reset the panel to its initial (invalid) state
     */
    public void resetComponentPanel()
    {
        // Hide org and address panes
        addressListPanel.setVisible( false );
        orgPanel.setVisible( false );
        orgPanel.setPanelEnability(false);
    }


//  **************************************************************
//  **************************************************************
//  **************************************************************

    /**
     * Not editable (noop)
     */
    public void setReadOnly(boolean bool)
    {
    }

    /**
     * Set an icon for this panel
     */
    public void setIcon(Icon icon)
    {
        iconLabel.setIcon(icon);
    }

//  **************************************************************
//  **************************************************************
//  **************************************************************

    /**
     * Return the view component within a panel
     */
    protected JPanel getPanel()
    {
        // Create address list panel : combo / editor to select and show alias list
        addressListPanel = new JPanel( new VerticalLayout() );
        JPanel addrPanel = new JPanel( new HorizontalLayout() );
        IMANComponent[] addrLists = null;

        // Load combo
        try
        {
            if (aliasType != null)
            {
                addrLists = aliasType.extent();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Handle 0 length aliaslist since some systems might not have them
        if ( addrLists == null || addrLists.length < 1 )
        {
            addressListCombo = new SearchableComboBox();
        }
        else
        {
            // Lists are sorted before loading, so index 0 below is the first alias list in sorted
            // order. The listener is attached only when at least one list exists.
            ArraySorter.sort(addrLists);
            addressListCombo = new SearchableComboBox(addrLists);
            addressListCombo.addActionListener(
                new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        Object obj = addressListCombo.getSelectedItem();
                        if (obj instanceof IMANComponentAliasList)
                        {
                            setComponent((IMANComponentAliasList)obj);
                        }
                    }
                }
            );
        }

        // Buid member list
        addressListField = new JLabel();
        addrPanel.add( "left.nobind",
                new JLabel( r.getString("addressList")+":" ));
        addrPanel.add( "unbound.bind", addressListCombo );


        DefaultListModel memberListModel = new DefaultListModel();
        memberList = new JList(memberListModel);
        memberList.setCellRenderer(new MemberListRenderer());
        JScrollPane memberListScrollPane = new JScrollPane(memberList);
        memberList.setVisibleRowCount(15);
       

        addressListPanel.add( "top.bind", addrPanel );
        addressListPanel.add( "unbound.bind", memberListScrollPane );

        // Create panel to wrap org panel
        JPanel wrapPanel = new JPanel( new VerticalLayout() );
        wrapPanel.add("unbound.bind", addressListPanel );
        wrapPanel.add("unbound.bind", orgPanel );
        orgPanel.setVisible(false);

        // The combo starts on its first entry when it has any. Otherwise it stays empty, for
        // systems without alias lists.
        if ( addressListCombo.getItemCount() > 0 )
        {
            addressListCombo.setSelectedIndex(0);
        }

        return wrapPanel;
    }

    /**
     * Set organization value for the given settings
     * @param group the default value
     * @param role the default value
     * @param user the default value
     * @param profileGroup the group for the default profile
     * @param profileRole the role for the default profile
     * @param allowSubGroupChanges true or false to allow subroup changes for
     *        the profile
     */
    protected void setOrgPanelSelection( IMANComponentGroup group,
            IMANComponentRole role, IMANComponentUser user,
            IMANComponentGroup profileGroup, IMANComponentRole profileRole,
            boolean allowSubGroupChanges, final boolean allowRoleChange, final boolean allowGroupChange )
    {
        // Final copies are needed because the anonymous operation below captures these values.
        final IMANComponentGroup agroup = group;
        final IMANComponentRole arole = role;
        final IMANComponentUser auser = user;
        final IMANComponentGroup apfgroup = profileGroup;
        final IMANComponentRole aprole = profileRole;
        final boolean asubs = allowSubGroupChanges;

        if ( orgPanel != null ) {
		        // The combo update runs as an operation queued on the session, not within this
		        // call. The org panel may still show old values right after this method returns.
		        session.queueOperation(new AbstractAIFOperation()
		        {
		            public void executeOperation() throws Exception
		            {
		                orgPanel.updateCombos( agroup, arole, auser, apfgroup, aprole, asubs);
		                orgPanel.setRoleEnabled(allowRoleChange);
		                orgPanel.setGroupEnabled(allowGroupChange);
		            }
		        });
        }
    }

    /**
     * Add specified member to list (final sorted position)
     */
    private void addMemberToList( AddressMember member )
    {
        DefaultListModel model = (DefaultListModel)memberList.getModel();
        int size = model.getSize();
        int type = member.getType();
        String memberString = member.toString();

        int i=0;
        // The member goes before the first entry with a higher type, or the same type and a name
        // that is equal or greater. Example: with [amy(0), eng(1)], inserting bob(0) stops at eng
        // and gives [amy, bob, eng].
        for ( ; i<size; i++ )
        {
            AddressMember am = (AddressMember)model.getElementAt(i);
            int atype = am.getType();
            String astring = am.toString();
            if ( type < atype )
            {
                break;
            }
            else if ( type == atype &&
                    memberString.compareTo(astring) <= 0 )
            {
                break;
            }
        }
        model.insertElementAt(member, i);
    }

    /**
     * Get the member type : 0 = user; 1 = group; 2 = aliasList; 3 = unknown
     */
    private int getMemberType(String name)
    {
       try
        {
            // Check order decides ties: a name found as both user and group counts as a user (0).
            // Any exception, including one from a type that failed to load, ends the checks and
            // yields 3.
            Object obj = userType.find(name);
            if (obj != null)
            {
                return 0;
            }
            obj = groupType.find(name);
            if (obj != null)
            {
                return 1;
            }
            obj = aliasType.find(name);
            if (obj != null)
            {
                return 2;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
         }

        // Default return : unknown
        return 3;
    }

    /**
     * Return member currently selected by combo/panels
     */
    public IMANComponent getNewMember()
    {
        Object obj = null;

        // Compare against original component
        IMANComponent current = null;
        try 
        {
            // current holds the signoff's existing member. A selection equal to it means no
            // change, and this method returns null for that case.
            if ( component instanceof IMANComponentSignoff )
            {
                current = ((IMANComponentSignoff)component).getMember();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Test address list panel for values
        if ( addressListPanel.isVisible() )
        {
            Object selected = addressListCombo.getSelectedItem();
            // An alias list is returned only when it differs from the component this panel was
            // given.
            if ( selected instanceof IMANComponentAliasList &&
                    selected != component )
            {
                obj = selected;
            }
        }

        // Otherwise test org panel for values
        else
        {
            IMANComponentGroup group = orgPanel.getSelectedGroup();
            IMANComponentRole role = orgPanel.getSelectedRole();
            IMANComponentUser user = orgPanel.getSelectedUser();

            try
            {
                // With no user selected, the group and role name a resource pool instead of a
                // group member.
                if (user == null)
                {
                    IMANComponentResourcePool pool =
                        resourcePoolType.get(
                                group, role, false);
                    if (current != pool)
                    {
                        obj = pool;
                    }
                }
                else
                {
                    IMANComponentGroupMember[] members =
                        groupMemberType.getGroupMembers(
                                user, group, role);
                    // The first matching group member is taken. Any lookup error is swallowed and
                    // yields null, the same as no change.
                    if ( members != null &&
                            members[0] != current )
                    {
                        obj = members[0];
                    }
                }
            }
            catch (Exception e)
            {
                // Ignore errors
            }
        }

        return (IMANComponent)obj;
    }
    /**
     * Codes 0 to 3 are the values placed in the action list. The renderer has no own branch for
     * ACTION_ACKNOWLEDGE, so 2 and any other code show as "Acknow".
     */
    static final int ACTION_PERFORM = 0;
    static final int ACTION_REVIEW = 1;
    static final int ACTION_ACKNOWLEDGE = 2;
    static final int ACTION_NOTIFY = 3;
    /**
     * Return the selected action type, or ACTION_PERFORM when the action list is hidden
     */
    public int getActionType()
    {
        // While the list is hidden, which holds until setNewComponent runs, the action is always
        // ACTION_PERFORM.
        int myValue = ACTION_PERFORM;
        if(actionList.isVisible()) {
        	Integer actFlag = (Integer)actionList.getSelectedValue();
        	if (actFlag != null) myValue = actFlag.intValue();
        }
          return myValue;
    }
    
    /**
     * Load the active projects into the org panel
     */
    public void updateOrgMemPanel() throws IMANException{
    			if (task != null) task.getRoot().getAttachments(IMANAttachmentScope.GLOBAL, 1 );
    			System.out.println("To get project List");
    			IMANComponentProjectType projectType = (IMANComponentProjectType) session.getTypeComponent("TC_Project");
    			
    			// Every TC_Project instance is fetched, and only those whose "is_active" property
    			// is true are kept.
    			IMANComponent[] projectList = projectType.extent();
    			System.out.println("P Count: "+projectList.length);
    			
    			Vector allActiveProjects = new Vector();
    			for (int i=0; i<projectList.length; i++) {
    				if(projectList[i] instanceof IMANComponentProject) {
    					IMANComponentProject cpro = (IMANComponentProject) projectList[i];
    					boolean active = cpro.getIMANProperty("is_active").getLogicalValue();
    					if(active) allActiveProjects.add(cpro);
    				}
    			}
    			
    			// The active projects are copied into a typed array, because setRelateProject
    			// takes IMANComponentProject[]. No active projects gives an empty array.
    			IMANComponentProject[] activeProjectList = new IMANComponentProject[allActiveProjects.size()];
    			for (int i=0; i<allActiveProjects.size(); i++) 
    				activeProjectList[i] = (IMANComponentProject) allActiveProjects.get(i);
    			
    			orgPanel.setRelateProject(activeProjectList);
 }
}
