package com.velnerix.iman.workflow.commands.adhoc;

import com.velnerix.aif.AbstractAIFOperation;
import com.velnerix.iman.kernel.IMANComponent;
import com.velnerix.iman.kernel.IMANComponentGroup;
import com.velnerix.iman.kernel.IMANComponentGroupMember;
import com.velnerix.iman.kernel.IMANComponentGroupType;
import com.velnerix.iman.kernel.IMANComponentProject;
import com.velnerix.iman.kernel.IMANComponentRole;
import com.velnerix.iman.kernel.IMANComponentRoleType;
import com.velnerix.iman.kernel.IMANComponentUser;
import com.velnerix.iman.kernel.IMANComponentUserType;
import com.velnerix.iman.kernel.IMANException;
import com.velnerix.iman.kernel.IMANSession;
import com.velnerix.iman.kernel.UserList;
import com.velnerix.util.MessageBox;
import com.velnerix.util.PropertyLayout;
import com.velnerix.util.Registry;
import com.velnerix.util.combobox.iComboBox;
import com.velnerix.util.log.Debug;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

//Is an extension of JPanel and serves as a container for the project combo box,
//the iman component group and role combo boxes and the iman component user combo box.

public class CustomOrgComboPanel extends JPanel
{
    private IMANComponentProject[] projects;
    private IMANComponentProject   curSelectedProject;
    private JComboBox              projectInfo;
    private IMANComponentGroup[]   projectGroups;
    private int PREFERED_COMBO_WIDTH    = 160;
    
    // Registry keys for the label texts

    private static final String GROUP_LABEL_REG_KEY = "orgGroupLabel";
    private static final String ROLE_LABEL_REG_KEY  = "orgRoleLabel";
    private static final String USER_LABEL_REG_KEY  = "orgUserLabel";        

    protected IMANSession  session                      = null;
    protected Registry     appReg                       = null;
    
    IMANComponentGroupType groupType                    = null;
    IMANComponentRoleType  roleType                     = null;
    IMANComponentUserType  userType                     = null;

    /**
     * These hold the cached extents. They are filled on first use and never reset.
     */
    IMANComponent[]        allGroups                    = null;
    IMANComponent[]        allRoles                     = null;
    
    /**
     * This holds the result of the last user query.
     */
    UserList               userList                     = null;

    private JLabel groupLabel;
    private JLabel roleLabel;
    private JLabel userLabel;
    private JLabel projectLabel;
    
    /** Class variable storing reference to group combo box. */
    protected iComboBox groupCombo = null;

    /** Class variable storing reference to role combo box. */
    protected iComboBox roleCombo = null;

    /** Class variable storing reference to user combo box. */
    protected iComboBox userCombo = null;

    /** Group combo box action listener. */
    private ActionListener groupComboListener = null;

    /** Role combo box action listener. */
    private ActionListener roleComboListener = null;

    /** User combo box action listener. */
    private ActionListener userComboListener = null;
    
    /** Flag indicates that star belongs to group combo box. */
    private boolean groupHasStar = false;

    /** Flag indicates that star belongs to role combo box. */
    private boolean roleHasStar = false;

    /** Flag indicates that star belongs to user combo box. */
    private boolean userHasStar = false;

    /** Variable to indicate something has changed. */
    private boolean changeFlag = false;

    /** Currently selected group. */
    private IMANComponentGroup currentGroup         = null;

    /** Previously selected group. */
    private IMANComponentGroup previousGroup        = null;

    /** Currently selected role. */
    private IMANComponentRole currentRole           = null;

    /** Previously selected role. */
    private IMANComponentRole previousRole          = null;

    /** Currently selected user. */
    private IMANComponentUser currentUser           = null;

    /** Previously selected user. */
    private IMANComponentUser previousUser          = null;

    /**
     * Null filters give the group and role combos a "*" entry and the full lists. previousUser is
     * set after the combos are filled and overrides the value left there by the user reload.
     */
    public CustomOrgComboPanel(IMANSession imanSession, IMANComponentGroup group, IMANComponentRole role, IMANComponentUser user,IMANComponentGroup groupFiler,IMANComponentRole roleFiler )
    {
	super( true );

	// Save reference to session
	session = imanSession;

	// Build the panel components
        initializePanel();

	// Update the combos based on input objects
        updateCombos( group, role, user ,groupFiler,roleFiler,false);

	// Update previously values
	previousUser = user;

    }    
    
    public CustomOrgComboPanel(IMANSession imanSession, IMANComponentGroup group, IMANComponentRole role, IMANComponentUser user)
    {
	super( true );
	
	
	// Save reference to session
	session = imanSession;

	// Build the panel components
	initializePanel();

	// Update the combos based on input objects
	updateCombos( group, role, user , null,null,false);

	// Update previously values
	previousUser = user;

    }
    
   /**
    * This constructor leaves the combos empty; updateCombos has to be called before they show any
    * items.
    */
   public CustomOrgComboPanel( IMANSession imanSession )
   {
       super( true );

        // Save reference to session
       session = imanSession;

       // Build the panel components
       initializePanel();
   }
     
    /**
     * Initializes the panels value for subsequent paints into the dialog.
     * This method must be called for the object to work.
     */
    private void initializePanel()
    {
	// Generate reference to registry
	appReg = Registry.getRegistry( this );

	// Get information from session
	try
	{
	    // Element 0 of the session information is the group and element 1 the role. They become
	    // the defaults selected when no group or role is passed in.
	    Vector info = session.getUserSessionInformation();
	    currentGroup    = ((IMANComponentGroup)    info.elementAt( 0 ));
	    currentRole     = ((IMANComponentRole)     info.elementAt( 1 ));
	    currentUser     = session.getUser();
	}
	catch( IMANException e )
	{
	    MessageBox box = new MessageBox( e );
	    box.setVisible(true);
	}

	//Set the layout for this panel.
	this.setLayout( new PropertyLayout(10, 10, 5, 5, 5, 5));

	//
	// Create the combo components
	//

	// set group label
	groupLabel = new JLabel( appReg.getString( GROUP_LABEL_REG_KEY ));

	// set role label
	roleLabel = new JLabel( appReg.getString( ROLE_LABEL_REG_KEY ));

	// set user label
	userLabel = new JLabel( appReg.getString( USER_LABEL_REG_KEY ));
        
        //添加项目选择框

        this.projectInfo = new JComboBox();
        // The leading null entry stands for no project. While it is selected,
        // isProjectPrivilegedUser lets every user through.
        projectInfo.addItem(null);
        projectInfo.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                IMANComponentProject p = (IMANComponentProject) CustomOrgComboPanel.this.projectInfo.getSelectedItem();
                // itemStateChanged fires for both the deselected and the newly selected item.
                // Comparing with curSelectedProject makes one project change cause a single user
                // reload.
                if (curSelectedProject == null && p == null) {
                    return;
                }
                if (curSelectedProject != null) {
                    if (p == null || !curSelectedProject.equals(p)) {

                        curSelectedProject = p;
                        IMANComponentGroup gp = getSelectedGroup();
                        IMANComponentRole rl = getSelectedRole();
                        // A null user makes setUserSelection fall back to the session user.
                        updateUserCombo(gp, rl, null);
                    }
                } else if (p != null) {

                    curSelectedProject = p;
                    IMANComponentGroup gp = getSelectedGroup();
                    IMANComponentRole rl = getSelectedRole();
                    updateUserCombo(gp, rl, null);
                }
            }
        });
        
	// instantiate combo
	groupCombo = new iComboBox();
	roleCombo  = new iComboBox();
	userCombo  = new iComboBox();

	// change the dimensions of the combo boxes here
	Dimension dimension = new Dimension( groupCombo.getPreferredSize() );
	// Only the width is overridden. The height comes from the group combo's own preferred size.
	dimension.width = PREFERED_COMBO_WIDTH;

	groupCombo.setPreferredSize( dimension );
	roleCombo.setPreferredSize( dimension );
	userCombo.setPreferredSize( dimension );

	// user combo box has asterisk 
	userHasStar = true;

	// Add component to pane  
        projectLabel = new JLabel("所属项目");
        this.add( "1.1.right.center.preferred.preferred", projectLabel );
        this.add("1.2.left.center.preferred.preferred", projectInfo);
	this.add( "2.1.right.center.preferred.preferred", groupLabel );
	this.add( "2.2.left.center.preferred.preferred", groupCombo );
	this.add( "3.1.right.center.preferred.preferred", roleLabel );
	this.add( "3.2.left.center.preferred.preferred", roleCombo );
	this.add( "4.1.right.center.preferred.preferred", userLabel );
	// processUpdateUserComboRequest adds the user combo back with this same constraint string, so
	// the two must stay equal.
	this.add( "4.2.left.center.preferred.preferred", userCombo );

	//
	// Create action on group combo box     
	//
	groupComboListener = new ActionListener()
	    {
		public void actionPerformed(ActionEvent actionevent)
		{
		    // get group loaded
		    IMANComponentGroup group = getSelectedGroup();
		    // This is an identity check. Choosing the same group again does nothing.
		    if( previousGroup == group )
			return;
		    previousGroup = group;

		    // Roles are reloaded for the new group only when no role filter is fixed.
		    if( roleHasStar )
			updateRoleCombo( group );
		    // The role is read after the role list was rebuilt, since the rebuild may have changed
		    // the selection.
		    IMANComponentRole role = getSelectedRole();
		    previousRole = role;

		    //
		    // Need to update list of users that are related with the role
		    // already selected
		    //
		    updateUserCombo( group, role,  null );
		    // set flag on
		    changeFlag = true;

		    // action on for update to occur
		    revalidate();
		    repaint();
		}
	    };

	// Create listener for role combo here
	roleComboListener = new ActionListener()
	    {
		public void actionPerformed(ActionEvent actionevent)
		{
		    IMANComponentRole role = getSelectedRole();
		    if( previousRole == role )
			return;
		    previousRole = role;

		    // get group
		    IMANComponentGroup group = getSelectedGroup();

		    // Update the combo with this data
		    updateUserCombo( group, role, null );
		    // set change flag 
		    changeFlag = true;

		    // refresh
		    revalidate();
		    repaint();
		}
	    };

	// Create listener for change for user combo box here
	userComboListener = new ActionListener()
	    {
		public void actionPerformed(ActionEvent actionevent)
		{
		    // Update box to display new data
		    IMANComponentUser user = getSelectedUser();
		    if( previousUser == user )
			return;
		    previousUser = user;

		    // set change flag
		    changeFlag = true;

		    // Business rules for user change
		    processUserChanges();

		}
	    };

	// add listeners to corresponding combo box
	groupCombo.addActionListener( groupComboListener );
	roleCombo.addActionListener( roleComboListener );
	userCombo.addActionListener( userComboListener );

    }
    
   /**
    * This method can be used to set the filters for the role and group combo.
    *
    * @param     groupHasStar : if this is true then the group combo will have
    *                           a '*' as a filter for search.
    * @param     roleHasStar : if this is true then the role combo will have
    *                           a '*' as a filter for search.
    */
   private void setFilters( boolean groupHasStar, boolean roleHasStar )
   {
      // set the instance variables
      this.groupHasStar = groupHasStar;
      this.roleHasStar  = roleHasStar;
   }
   
   /** ***********************************************************************************************
    * This method is useful for updating the information present in all three combo boxes
    *
    * - group
    * - role
    * - user
    *
    * combos will be loaded with the corresponding values according to the input arguments passed.
    * A '*' filter is added to the group or role combo when the matching filter argument is null.
    *
    * ** ************************************************************************************************
    */
   public void updateCombos( IMANComponentGroup group, IMANComponentRole role, IMANComponentUser user, IMANComponentGroup groupFilter,IMANComponentRole roleFiler,boolean isGroup)
   {
      // Generate [*] filters for the group and role combos if no filter is given.
      boolean filterGroups = false;
      // A null filter turns on the "*" entry for that combo. A given filter keeps it off and
      // limits the list to that filter.
      boolean filterRoles  = false;
      
      if ( groupFilter == null ){
	filterGroups = true;
      }
      
      if (roleFiler == null ){
	filterRoles = true;
      }
      
      
      // Set filters
      setFilters( filterGroups, filterRoles );

      // Grab previous values
      IMANComponentGroup prevGroup = previousGroup;  
      // These are captured before initGroupCombo and initRoleCombo run, because both methods
      // overwrite previousGroup and previousRole with the newly loaded selection.
      IMANComponentRole prevRole   = previousRole;

      // Initialize group combo.
      initGroupCombo( group, role,groupFilter,roleFiler,isGroup );
      // The group is read again because initGroupCombo may have picked something other than the
      // argument: the session group, the first item, or "*", which reads as null.
      group = getSelectedGroup();
      
      //
      // Initialize role combo
      //
      initRoleCombo( role, group ,roleFiler,groupFilter );
      role = getSelectedRole();

      // if group and role are the same as before then only update the users
      if( prevGroup == group && prevRole == role)
      {
	 // Only set the user selection
	 setUserSelection( user );
      }
      else
      {
	 // Reload the user list
	 processUpdateUserComboRequest( group, role, user );
      }

      // set change flag
      changeFlag = true;
   }
   
   /** *******************************************************************
    * This method gets all the groups that exist in the database, unless a
    * group or role filter is given.
    * If flag groupHasStar is true then a '*' is added as an item to the list.
    *
    * ** ********************************************************************
    */
   private void initGroupCombo( IMANComponentGroup group, IMANComponentRole role,IMANComponentGroup groupFilter,IMANComponentRole RoleFilter,boolean isFilter)
   {
      try
      {
	 // Remove action listener on group box
	 groupCombo.removeActionListener( groupComboListener );

	 // Remove all items from the group combo.
	 groupCombo.removeAllItems();

	 // Array to hold retrieved groups
	 IMANComponentGroup[] groups = null;
         IMANComponentGroup[] groupsFilter = null;
         if (groupFilter != null)
         {
             // With isFilter true, the groups returned by groupFilter.getGroups() are listed after
             // the filter. With false, the filter is the only group in the combo.
             if (isFilter == true)
             {
                 try
                 {
                     groups = groupFilter.getGroups();
                     
                 }
                 catch (IMANException ex)
                 {
                     MessageBox mb = new MessageBox(ex);
                     mb.setVisible(true);
                 }
             }
             groupCombo.addItem(groupFilter);
              
             if (groups != null)
             {
                 for (int i = 0; i < groups.length; i++)
                 {
                     IMANComponentRole[] roles = groups[i].getRoles();
                     if (roles != null)
                     {
                         for (int k = 0; k < roles.length; k++)
                         {
                             // A group is listed when it holds the role filter, compared by
                             // reference, or when it has any role and no role filter is given. The
                             // break keeps a group from being added more than once. A group whose
                             // getRoles gives null or an empty array is never listed.
                             if (RoleFilter == null || roles[k] == RoleFilter)
                             {
                               groupCombo.addItem(groups[i]);
                               break;
                             }
                         }
 
                     }
                 }
             }
             // The filter stays selected even when more groups were added after it.
             groupCombo.setSelectedItem(groupFilter);
         }
         else
         {
             if (RoleFilter != null)
             {
                 // With a role filter but no group filter, only the groups that hold that role are
                 // offered.
                 groupsFilter = RoleFilter.getAllGroups();
                 
             }
             else
             {
              // Get all groups that exist in the database
              if( groupType == null )
              {
	         // The type component and its extent are cached in fields, so the full group list is
	         // read once per panel and not refreshed afterwards.
	         groupType = (IMANComponentGroupType) session.getTypeComponent("Group");
              }
                 
              if( allGroups == null )
	         allGroups = groupType.extent();
              if( allGroups != null && allGroups.length > 0 )
              {
	         groupsFilter = new IMANComponentGroup[ allGroups.length ];
	         for( int i = 0; i < groupsFilter.length; i++ )	
	            groupsFilter[i] = (IMANComponentGroup) allGroups[i];
              }
             }
           if( groupsFilter != null && groupsFilter.length > 0 )
	   {
	      // Iterate through all of the groups and add them to combo
	      for( int i = 0; i < groupsFilter.length; i++ )
	         groupCombo.addItem( groupsFilter[i] );
         
	      // Specify a group for the defined value
	      if( group != null )
	         groupCombo.setSelectedObject(group);
	      else
	         groupCombo.setSelectedObject(currentGroup);

	      // Make sure there is something set
	      if( groupCombo.getSelectedObject() == null )
	         groupCombo.setSelectedIndex( 0 );
	   }
	 
	   // Add star to combo box
	   if (groupHasStar)
	   {
	       groupCombo.addItem("*");
	       // "*" is appended last and is selected only when it is the sole entry, that is, when no
	       // group was found. getSelectedGroup then returns null.
	       if( groupCombo.getItemCount() == 1 )
                  groupCombo.setSelectedItem( "*" );
	   }
        }
	 // get group value
	 previousGroup = getSelectedGroup();

	 // add action listeners again
	 groupCombo.addActionListener( groupComboListener );
      }
      catch( IMANException e )
      {
	 // add action listeners again
	 groupCombo.addActionListener( groupComboListener );

	 MessageBox box = new MessageBox(e);
	 box.setVisible(true);
      }
   }
   
   /*****************************************************************************************
    * This method gets all the roles that exist in the database, unless a role filter,
    * a group filter or a group is given.
    * If flag roleHasStar is true then a '*' is added as an item to the list.
    *
    * ****************************************************************************************
    */
   private  void initRoleCombo(IMANComponentRole role, IMANComponentGroup group,IMANComponentRole roleFilter,IMANComponentGroup groupFilter )
   { 

      try
      {
	 // Remove action listener on the role combo
	 roleCombo.removeActionListener( roleComboListener );

	 // Remove all of the items from combo here
	 roleCombo.removeAllItems();

	 // array holding role data
	 IMANComponentRole[] roles = null;
	 if(roleFilter != null){
	   roleCombo.addItem(roleFilter);
	   roleCombo.setSelectedItem(roleFilter);
	 } 
	 else 
	 {
          // The group filter takes precedence over the selected group when roles are listed.
          if (groupFilter != null ){
	    roles = groupFilter.getRoles();
	    
	  }
	  else if( group != null )
	  {
	    // Get all roles from group selected
	    roles = group.getRoles();
	  }
	  else
	  {
	    // Generate an array of all roles
	    if( roleType == null )
	      roleType = (IMANComponentRoleType) session.getTypeComponent("Role");
	    if( allRoles == null )
	      allRoles = roleType.extent();
	    if( allRoles != null && allRoles.length > 0 )
	    {
	      roles = new IMANComponentRole[ allRoles.length ];
	      for( int i = 0; i < roles.length; i++ )
		roles[i] = (IMANComponentRole) allRoles[i];
	    }
	  }

	  // If there are roles in the array then add them to role combo
	  if( roles != null && roles.length > 0 )
	  {
	    for( int i = 0; i < roles.length; i++ )
	      roleCombo.addItem( roles[i] );
    
	    // Specify a role for the defined value
	    if( role != null )
	      roleCombo.setSelectedObject(role);
	    else
	      roleCombo.setSelectedObject(currentRole);
    
	    // Make sure there is something set
	    if( roleCombo.getSelectedObject() == null )
	      roleCombo.setSelectedIndex( 0 );
	  }
	  // Add star to combo box
	  if( roleHasStar )
	  {
	      roleCombo.addItem( "*" );
	      // As with the group combo, "*" is selected only when no role was loaded.
	      if( roleCombo.getItemCount() == 1 )
                 roleCombo.setSelectedItem( "*" );
	  }
	}
	// get role value
	previousRole = getSelectedRole();
	// add action listeners
	roleCombo.addActionListener( roleComboListener );
      }
      catch( IMANException e )
      {
	 // add action listeners
	 roleCombo.addActionListener( roleComboListener );

	 MessageBox box = new MessageBox(e);
	 box.setVisible(true);
      }
   }   
   
   /** ******************************************************************************************
    * This method gets all the roles that exist for the group. If the group
    * argument is null then all the roles that exist in the database are 
    * listed. Only done when flag roleHasStar is true; a '*' is then added as an item to the list.
    *
    * @param group : group associated with the roles found
    *
    * ** *********************************************************************************************
    */
   private void updateRoleCombo( IMANComponentGroup group )
   {
      // Nothing happens while a role filter is in force, so the fixed role list is kept.
      if( roleHasStar )
      {
	 try
	 {
	    // Remove action listener on the role combo
	    roleCombo.removeActionListener( roleComboListener );

	    // Remove all of the items from combo here
	    roleCombo.removeAllItems();

	    // array holding role data
	    IMANComponentRole[] roles = null;
	    if( group != null )
	    {
	       // Get all roles from group selected
	       roles = group.getRoles();
	    }
	    else
	    {
	       // Generate an array of all roles
	       if( roleType == null )
		  roleType = (IMANComponentRoleType) session.getTypeComponent("Role");
	       if( allRoles == null )
		  allRoles = roleType.extent();
	       if( allRoles != null && allRoles.length > 0 )
	       {
		  roles = new IMANComponentRole[ allRoles.length ];
		  for( int i = 0; i < roles.length; i++ )
		     roles[i] = (IMANComponentRole) allRoles[i];
	       }
	    }

	    // If there are roles in the array then add them to role combo
	    if( roles != null && roles.length > 0 )
	    {
	       for( int i = 0; i < roles.length; i++ )
		  roleCombo.addItem( roles[i] );

	       // Select the current role
	       roleCombo.setSelectedObject(currentRole);

	       // Make sure there is something set
	       if( roleCombo.getSelectedObject() == null )
		  roleCombo.setSelectedIndex( 0 );
	    }

	    // Add star to combo box
	    roleCombo.addItem( "*" );
	    if( roleCombo.getItemCount() == 1 )
	       roleCombo.setSelectedItem( "*" );

	    // get role value
	    previousRole = getSelectedRole();

	    // add action listeners
	    roleCombo.addActionListener( roleComboListener );
	 }
	 catch( IMANException e )
	 {
	    // add action listeners
	    roleCombo.addActionListener( roleComboListener );

	    MessageBox box = new MessageBox(e);
	    box.setVisible(true);
	 }
      }
   }

   /** ******************************************************************************************
    * This method queues an operation that reloads the users that exist for the group and role
    * passed in. A null group or role matches all groups or roles. The users are limited to the
    * team of the selected project, if any.
    * If flag userHasStar is true then a '*' is added as an item to the list.
    *
    * @param group : group associated with the users found
    * @param role  : role associated with the users found
    * @param user  : user to select after loading
    * ** *********************************************************************************************
    */
   private void updateUserCombo( IMANComponentGroup group, IMANComponentRole role, IMANComponentUser user )
   {
       final IMANComponentGroup  group1 = group;
       final IMANComponentRole   role1  = role;
       final  IMANComponentUser user1   = user;
       // The reload runs later as a session operation, so this method returns before the user list
       // is rebuilt. The final copies let the anonymous class capture the arguments.
       session.queueOperation( new AbstractAIFOperation()
           { 
		public void executeOperation() throws Exception
		{
		    processUpdateUserComboRequest( group1, role1, user1 );
		}      
           });
   }
   
   final void processUpdateUserComboRequest(  IMANComponentGroup group, IMANComponentRole role, IMANComponentUser user )
   {
   // Grab user  selection
   previousUser = getSelectedUser();

   // Remove action listener
   userCombo.removeActionListener( userComboListener );
   // Clear items
   userCombo.removeAllItems();

   // remove components from panel
	boolean userComboVisible = userCombo.isVisible();
	boolean userComboEnabled = userCombo.isEnabled();
	remove(userCombo);
   


   // "*" matches any value. The user part is always "*", and group and role stay "*" when they are
   // null.
   String user_query ="*";
   String group_query="*";
   String role_query ="*";
   
   try {		
	//
	// Define strings for each value that will be used in
	// querying the database for users. 
	// 
	      
	if( userType == null )
	{
	 // get the user data type
	 userType = (IMANComponentUserType) session.getTypeComponent("User");
	 // if it is null then get out
	 if(userType == null)
	 {
	     return;
	 }
	}
     
	// get role string
	if ( role != null)
	    role_query = role.toString();
		
	// get group
	if ( group != null)
	    group_query = group.toString();
	 
	
	// 对相应的数据结构查询并且列出用户
	userList = userType.getUserList( user_query, group_query, role_query);
	// 获取用户信息
	if( userList != null )
	{
	    String[] userData = userList.getFormattedList();
	    // Keep only the users of the selected project
	    Vector userV = new Vector();
            
            IMANComponentProject project = null;
            // Users are filtered by project only after setRelateProject supplied at least one
            // project. Otherwise project stays null and every user passes.
            if (projects != null && projects.length > 0) {
                project = (IMANComponentProject) projectInfo.getSelectedItem();
            }
            for (int i = 0; i < userData.length; i++) {
                // Entries of the formatted list are matched against team members as strings; see
                // the String overload of isProjectPrivilegedUser.
                if (isProjectPrivilegedUser(project, userData[i])) {
                    userV.add(userData[i]);
                }
            }
            userData = new String[userV.size()];
            userV.toArray(userData);
			// 添加用户信息到combo box
           if (userData.length>0) 
            userCombo = new iComboBox(userData);
            
	}
	else
	{
	    // Just create empty combo box
	    userCombo = new iComboBox();
	}

	// 添加一个星号到用户组合框
	if( userHasStar )
	    userCombo.addItem( "*" );

	// 设置当前用户选择
	setUserSelection( user );
		
	 }catch (IMANException e) {
		Debug.println("exception", "OrgComboPanel.updateUserCombo: caught exception.");	  	
		MessageBox box = new MessageBox(e);
	      	box.setVisible(true);	
     }

  userCombo.setVisible( userComboVisible );
  userCombo.setEnabled( userComboEnabled );

  // 添加用户监听到ComboBox
  userCombo.addActionListener( userComboListener );

  // 添加用户ComboBox到面板
  add("4.2.left.center.preferred.preferred" , userCombo);

  // 重新生效
  revalidate();
  repaint();

}
   
   /**
    * The user combo holds name strings, so users are matched by their toString. With no match, "*"
    * is chosen if present, otherwise the first item.
    */
   private void setUserSelection( IMANComponentUser user )
   {
      // Only select when the combo has items
      if( userCombo.getItemCount() > 0 )
      {
	 // Specify a user for the defined value
	 if( user != null )
	     userCombo.setSelectedObject( user.toString() );
	 else
	     userCombo.setSelectedObject( currentUser.toString() );

	 // Make sure there is something set
	 if( userCombo.getSelectedObject() == null )
	 {
	     if( userHasStar )
		 userCombo.setSelectedItem( "*" );
	     else
		 userCombo.setSelectedIndex( 0 );
	 }
      }
   }
   
   
   /**
    * This method sets the panel to be visible or not depending on the 
    * boolean value passed.
    * @param visible : if this is true then this panel is set to be visible
    *                  else it is not visible
    */
   public void setPanelVisibility( boolean visible )
   {
      // visibility of labels
      groupLabel.setVisible( visible );
      roleLabel.setVisible( visible );
      userLabel.setVisible( visible );
      // visibility of combos
      groupCombo.setVisible( visible );
      roleCombo.setVisible( visible );
      userCombo.setVisible( visible );
      projectLabel.setVisible( visible );
      projectInfo.setVisible( visible );
   }
   
   /**
    * This method sets the panel to be enabled or not depending on the 
    * boolean value passed.
    * @param enabled : if this is true then this panel is set to be enabled
    *                  else it is not enabled
    */
   public void setPanelEnability( boolean enabled )
   {
      // enabling of labels
      groupLabel.setEnabled( enabled );
      roleLabel.setEnabled( enabled );
      userLabel.setEnabled( enabled );

      // enabling of combos
      groupCombo.setEnabled( enabled );
      roleCombo.setEnabled( enabled );
      userCombo.setEnabled( enabled );
      projectLabel.setEnabled( enabled );
      projectInfo.setEnabled( enabled );
   }

   
   /**
    * Accessor method to set the text that will be displayed in the group label
    * @param 'text' : this is the text that the group label will be set to
    */
    public void setGroupLabel(String text)
    {groupLabel.setText( text );}
    
    /**
    * Accessor method to set the text that will be displayed in the role label
    * @param 'text' : this is the text that the role label will be set to
    */
    public void setRoleLabel(String text)
    { roleLabel.setText( text );}
    
    /**
    * Accessor method to set the text that will be displayed in the user label
    * @param 'text' : this is the text that the user label will be set to
    */
    public void setUserLabel(String text)
    { userLabel.setText( text );}
    
    /**
     * Accessor method to set the size of the three combos in the panel. This default
     * value is set to be 160
     * @param width : this is the new width of the combo.
     */
    public void setComboSize( int width )
    {
	// change the dimensions of the combo boxes here
	Dimension dimension = new Dimension( groupCombo.getPreferredSize() );
	dimension.width = width;

	groupCombo.setPreferredSize( dimension );
	roleCombo.setPreferredSize( dimension );
	userCombo.setPreferredSize( dimension );
    }
    
    /**
     * Method to set the change flag to the input value.
     * @param changed : this is the new value for the change flag.
     */
    public void setChangeFlag(boolean changed )
    { changeFlag = changed;}    
   
   
   /**
    * Return the currently selected group for the combo box.
    */
   public IMANComponentGroup getSelectedGroup()
   {
      IMANComponentGroup group = null;
      int count = groupCombo.getComponentCount();
      if (count > 0)
      {
         Object obj = groupCombo.getSelectedItem();
	 // "*" and null are not groups, so they read as no group.
	 if( obj instanceof IMANComponentGroup )
	     group = (IMANComponentGroup) obj;
      }  
      return group;
   }
   
   /**
    * Return the currently selected role for the combo box.
    */
    public IMANComponentRole getSelectedRole()
    {
	IMANComponentRole role = null;
	int count = roleCombo.getComponentCount();
	if( count > 0 )
	{
	    Object obj = roleCombo.getSelectedItem();
	    if( obj instanceof IMANComponentRole	 )
		role = (IMANComponentRole) obj;
	} 
	return role;
    }
    
    /**
    * Return the currently selected  user for the combo box.
    */
    public IMANComponentUser getSelectedUser()
    {
   IMANComponentUser user = null;
   
   // Items are strings from the formatted user list. "*" means no specific user and yields null.
   String userName = (String) userCombo.getSelectedItem();
    
   if ( userName != null ){

     // this is the case for when the string is a *
	if( userHasStar && userName.equals("*"))
	  return user;
	  
     // use static getUser
    try {
	 // The displayed string is resolved back to a user component.
	 user = UserList.getUser( userName );
    }
    catch(IMANException e)
    {
	 Debug.println("exception", "OrgComboPanel.getSelectedUser: caught exception");
         e.printStackTrace();
	    
	 MessageBox box = new MessageBox(e);
	 box.setVisible(true);
    }
   }
   return user;
    }   
    
    /**
     * Method returns true if the value of the three combo boxes in this panel have
     * changed.
     */
    public boolean isChanged()
    {return changeFlag;}    
   
    /**
     * Hook called after the selected user has changed; does nothing by default.
     */
    public void processUserChanges( ) {}
    
    
    
   /**
    * Method to set enabled property of the group combo box.
    */
   public void setGroupEnabled( boolean enabled )
   {groupCombo.getTextField().setEnabled( enabled ); }
   
   
   /**
    * Method to set enabled property of the role combo box.
    */
   public void setRoleEnabled( boolean enabled )
   { roleCombo.getTextField().setEnabled( enabled );}   
    
   //有关权限验证
   public IMANComponentRole[] filterRole(IMANComponentProject project, IMANComponentGroup gp, IMANComponentRole[] curRole) throws IMANException {
        // Without a project the given roles come back unchanged. The name of gp is read first, so
        // gp must not be null even then.
        Vector roles = null;
        String gpname = gp.getProperty("name");
        if (project == null) {
            return curRole;
        }
        Vector team = project.getTeam();
        roles = new Vector();
        // Element 0 of the team holds both whole groups and group members. Both kinds are compared
        // with gp by their "name" property.
        IMANComponent[] groups = (IMANComponent[]) team.get(0);
        for (int i = 0; i < groups.length; i++) {
            if (groups[i] instanceof IMANComponentGroup) {
                String agpname = groups[i].getProperty("name");
                // If the whole group is on the team, every role is allowed, even when member
                // entries for that group appeared earlier in the array.
                if (gpname.equals(agpname)) {
                    return curRole;
                }
            }
            if (groups[i] instanceof IMANComponentGroupMember) {
                IMANComponentGroupMember member = (IMANComponentGroupMember) groups[i];
                IMANComponentGroup grp = member.getGroup();
                String temp = grp.getProperty("name");
                if (gpname.equals(temp)) {
                    // Otherwise only the roles of members in that group are kept, each once.
                    // Example: members (Eng, Designer), (Eng, Designer) and (Eng, Reviewer) give
                    // [Designer, Reviewer].
                    if (!roles.contains(member.getRole())) {
                        roles.add(member.getRole());
                    }
                }
            }
        }
        IMANComponentRole[] filterRole = new IMANComponentRole[roles.size()];
        roles.toArray(filterRole);
        return filterRole;
    }

    public IMANComponentGroup[] acceptProjectGroups(IMANComponentProject project) throws IMANException {
        Vector team = project.getTeam();
        Vector groups = new Vector();
        // This is the same element 0 as in filterRole. A group appears once, whether it is listed
        // directly or reached through several members.
        IMANComponent[] teamGroups = (IMANComponent[]) team.get(0);
        if (teamGroups != null && teamGroups.length > 0) {
            for (int i = 0; i < teamGroups.length; i++) {
                if (teamGroups[i] instanceof IMANComponentGroup) {
                    if (!groups.contains(teamGroups[i])) {
                        groups.add(teamGroups[i]);
                    }
                }
                if (teamGroups[i] instanceof IMANComponentGroupMember) {
                    IMANComponentGroupMember groupMember = (IMANComponentGroupMember) teamGroups[i];
                    IMANComponentGroup gp = groupMember.getGroup();
                    if (!groups.contains(gp)) {
                        groups.add(gp);
                    }
                }
            }
        }
        IMANComponentGroup[] accptGroup = new IMANComponentGroup[groups.size()];
        groups.toArray(accptGroup);
        return accptGroup;
    }
    
    public boolean isProjectPrivilegedUser(IMANComponentProject pj, IMANComponentUser userx) throws IMANException {

        if (pj == null) {
            return true;
        }
        Vector pjMember = pj.getTeam();
        // Element 2 of the team holds the member users, which are matched by user id.
        IMANComponentUser[] members = (IMANComponentUser[]) pjMember.get(2);
        for (int i = 0; i < members.length; i++) {

            if (members[i].getUserId().equals(userx.getUserId())) {
                return true;
            }
        }
        return false;
    }

    public boolean isProjectPrivilegedUser(IMANComponentProject pj, String uid) throws IMANException {

        if (pj == null) {
            return true;
        }
        Vector pjMember = pj.getTeam();
        IMANComponentUser[] members = (IMANComponentUser[]) pjMember.get(2);
        for (int i = 0; i < members.length; i++) {

            // A match uses the string form of the member, which has to equal the entry taken from
            // the formatted user list.
            if (uid.equals(members[i].toString())) {
                return true;
            }
        }
        return false;
    }
 
    public boolean isAcceptGroup(IMANComponentGroup group) throws IMANException {
        // With no project groups, every group is accepted. Otherwise groups are compared by their
        // "name" property.
        if (this.projectGroups == null || this.projectGroups.length < 1) {
            return true;
        }
        for (int i = 0; i < this.projectGroups.length; i++) {

            String cGp = group.getProperty("name");
            String pGp = this.projectGroups[i].getProperty("name");
            if (cGp.equals(pGp)) {
                return true;
            }
        }
        return false;
    }
   
    public void setRelateProject(IMANComponentProject[] pjs) throws IMANException {
        this.projects = pjs;
        // Projects are appended after the null entry and are never removed, so a second call lists
        // them twice.
        if (this.projects != null && this.projects.length > 0) {
            for (int i = 0; i < this.projects.length; i++) {
                this.projectInfo.addItem(this.projects[i]);

            }
        }
    }

}
