/*
 * Shows and edits the link between a process revision, reached through a BOM line, and a component
 * item revision whose ID and revision ID are stored on the process revision's master form. load
 * either offers a checkbox to create that component, when no component revision is given, or
 * builds a split view with an info panel on top and a route form below. Creating a component goes
 * through createMEItem, which may also create or revise a matching process item and relate it,
 * writes the IDs to the form and calls load again. The nested info panel saves both master forms
 * and, when the link changed, calls reload, which re-reads the IDs and rebuilds the view from the
 * fields load stored.
 */
package com.dramevik.iman.pse.dialogs;

import com.velnerix.aif.kernel.AIFComponentContext;
import com.velnerix.iman.kernel.IMANComponent;
import com.velnerix.iman.kernel.IMANComponentBOMLine;
import com.velnerix.iman.kernel.IMANComponentForm;
import com.velnerix.iman.kernel.IMANComponentItem;
import com.velnerix.iman.kernel.IMANComponentItemRevision;
import com.velnerix.iman.kernel.IMANComponentItemRevisionType;
import com.velnerix.iman.kernel.IMANComponentItemType;
import com.velnerix.iman.kernel.IMANComponentMEProcess;
import com.velnerix.iman.kernel.IMANComponentMEProcessRevision;
import com.velnerix.iman.kernel.IMANComponentMEProcessType;
import com.velnerix.iman.kernel.IMANException;
import com.velnerix.iman.kernel.IMANProperty;
import com.velnerix.iman.kernel.IMANSession;
import com.velnerix.util.ConfirmationDialog;
import com.velnerix.util.MessageBox;
import com.velnerix.util.PropertyLayout;
import com.velnerix.util.iTextField;
import com.dramevik.iman.util.CustomizeUtilities;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class MEComponentView extends JPanel
{
    /**
     * Session used for type lookups, as the source of the desktop that parents the dialogs, and
     * for the user's new-stuff folder.
     */
    IMANSession session;
    /**
     * Last BOM line passed to load; its children supply the component rows, and reload only clears
     * the panel while it is null.
     */
    IMANComponentBOMLine bomline;
    /**
     * Process revision whose master form stores MEComponentID and MEComponentRevID.
     */
    IMANComponentItemRevision meprocessRev;
    /**
     * Component revision currently shown; null selects the create-checkbox layout in load.
     */
    IMANComponentItemRevision meItemRev;
    /**
     * Class objects resolved by classForName on first use and then reused by every instance, as
     * the type filter for the where-referenced and related-component lookups.
     */
    static Class meProcessRevisionClass;
    static Class itemRevisionClass;
    
    /**
     * Builds an empty panel; nothing is shown until load is called.
     */
    public MEComponentView(IMANSession session)
    {
        this.session = session;
    }
    /**
     * Stores the three arguments in fields before building anything, so reload and the nested
     * listeners see the same values, then replaces the panel's whole content. A null rev2 gives
     * the checkbox path; otherwise the component's master form is read and the layout depends on
     * whether a process revision references the component under the named relation.
     */
    public void load(IMANComponentBOMLine line,IMANComponentItemRevision rev1,
                    IMANComponentItemRevision rev2) throws IMANException
    {
        
        bomline = line;
        meprocessRev = rev1;
        meItemRev    = rev2;
        if (meItemRev == null)
        {
            // Checkbox-only layout: ticking it asks for confirmation and, if confirmed, tries to
            // create the component.
            JPanel panel = new JPanel(new FlowLayout());
            JCheckBox check = new JCheckBox("是否有工艺组件");
            panel.add(check);
            check.addActionListener(new ActionListener()
            {
               public void actionPerformed(ActionEvent evt)
               {
                   if(((JCheckBox)evt.getSource()).isSelected())
                   {
                       // Only a return value of 2 goes on to creation; any other result unticks
                       // the box again.
                       int todo = ConfirmationDialog.post(session.getCurrentApplication().getDesktop(),
                	                               "确认","是否创建工艺组件");
                	   if(todo == 2)
                	   {
                	       try{
                		        // On success, createMEItem calls load() again, which replaces this
                		        // checkbox panel. If it throws, the error is shown and the box
                		        // is unchecked.
                		        if(!createMEItem(bomline,meprocessRev))
                	                 ((JCheckBox)evt.getSource()).setSelected(false);
                	            }
                	        catch(Exception imane)
                	            {
                	                imane.printStackTrace();
                	                ((JCheckBox)evt.getSource()).setSelected(false);
                	                MessageBox.post(imane.toString(), "消息", 1);
                	            }
                        }
                	  else
                	      ((JCheckBox)evt.getSource()).setSelected(false);
            	  }
                  
               }
            });
            
            // removeAll before adding means each call to load replaces the previous layout rather
            // than stacking panels; validate and updateUI then refresh the display.
            removeAll();
            setLayout(new BorderLayout());
            add("Center",panel);
            validate();
            updateUI();
            
        }
        else
        {
            JPanel panel = new JPanel(new BorderLayout());
            JSplitPane splitPanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
            // Looks for a process revision that references the component under the named relation;
            // the Class is stored in the static field on the first call and reused afterwards.
            IMANComponent memepRev = CustomizeUtilities.getWhereReferencedComponent(meItemRev,
                                                                                    meProcessRevisionClass != null ? meProcessRevisionClass : (meProcessRevisionClass = classForName("com.velnerix.iman.kernel.IMANComponentMEProcessRevision")),
                                                                                     "总工艺 Revision");
            // Takes the first child under the master-form relation, so at least one is expected;
            // an empty array would throw here. The same holds for the other master-form reads in
            // this class.
            IMANComponentForm meItemForm = (IMANComponentForm)meItemRev.getChildren("IMAN_master_form_rev")[0].getComponent();
            IMANComponentForm form = null;
            // With no referencing process revision, form stays null, so only the read-only summary
            // is shown and the route form below is skipped.
            if (memepRev != null)
            {
                form = (IMANComponentForm)memepRev.getChildren("IMAN_master_form_rev")[0].getComponent();
            }
            else
            {
                JPanel message = new JPanel(new PropertyLayout());
                message.setBorder(new TitledBorder(new EtchedBorder(), "工艺组件信息"));
                // Summary built from the component's item ID, revision ID and object name; in this
                // case the split pane gets only a top part.
                JLabel label1 = new JLabel("名称: "+ meItemRev.getItem().getProperty("item_id"));
                JLabel label2 = new JLabel("版本: " + meItemRev.getProperty("item_revision_id"));
                JLabel label3 = new JLabel("名称: " + meItemRev.getProperty("object_name"));
                message.add("1.1.left.center.preferred.preferred", label1);
                message.add("2.1.left.center.preferred.preferred", label2);
                message.add("3.1.left.center.preferred.preferred", label3);
                splitPanel.add("top", new JScrollPane(message));
                splitPanel.setDividerLocation(200);
                // The message box is posted while load is still running, before the new layout
                // replaces the old one.
                MessageBox.post("指定的工艺组件没有工艺关联", "消息", 1);
            }
            if (null != form)
            {
                // The info panel gets the process revision's form, which holds the link IDs, the
                // component's form, which holds MEChildren, and the BOM line's children as the
                // candidate rows.
                IMANComponentForm mepRevForm = (IMANComponentForm)meprocessRev.getChildren("IMAN_master_form_rev")[0].getComponent();

                MEComponentInfo panel2 = new MEComponentInfo(this, meItemRev.getItem().getType(), mepRevForm, meItemForm, line.getChildren());
                panel2.setBorder(new TitledBorder(new EtchedBorder(), "工艺组件信息"));
                splitPanel.add("top", new JScrollPane(panel2));
                splitPanel.setDividerLocation(200);

                // The route form is built from the referencing process revision's form, not from
                // the one belonging to meprocessRev.
                RouteFormRendering formPanel = new RouteFormRendering(form, meItemRev, (IMANComponentItemRevision)memepRev, null);
                formPanel.setBorder(new TitledBorder(new EtchedBorder(), "工艺组件分工"));
                splitPanel.add("bottom", new JScrollPane(formPanel));
            }
            panel.add("Center",splitPanel);
    
            removeAll();
            setLayout(new BorderLayout());
            add("Center",panel);
            validate();
            updateUI();
        }   
    }
    /**
     * Clears the content but keeps the current layout; a later load sets its own BorderLayout
     * again.
     */
    public void blankPanel()
    {
        removeAll();
        validate();
        updateUI();
    }
    /**
     * Returns false only when the ID prompt is cancelled or left blank. Otherwise it finds or
     * creates the item, makes sure a related process revision exists, writes the ID and revision
     * ID into mepRev's master form, reloads the view and returns true. Server failures propagate
     * to the checkbox listener.
     */
    private boolean createMEItem(IMANComponentBOMLine line,IMANComponentItemRevision mepRev) 
                          throws IMANException,Exception
    {
            IMANComponentItemType itemType = (IMANComponentItemType)session.getTypeComponent("Item");
            String newItemType = "工艺组件";
            
            // A BOM line with no children gets the second item type name instead of the first, so
            // a leaf line creates the other kind of item.
            AIFComponentContext[] contexts = line.getChildren();
            if(contexts == null || contexts.length < 1)
                newItemType = "毛坯";
            
            String id = JOptionPane.showInputDialog(session.getCurrentApplication().getDesktop(),
                                                    "请输入工艺组件的ID");
            if(id == null || id.trim().length() < 1)
                return false;
            String revid ="";
            // An existing item with the entered ID is reused as it is; only a missing one is
            // created, with a new revision ID and mepRev's object name, and put into the user's
            // new-stuff folder.
            IMANComponentItem item = itemType.find(id);
           
            if(item == null)
            {
                String name = mepRev.getProperty("object_name");
                revid = itemType.getNewRev(null);
                item = itemType.create(id,revid,newItemType,name," ",null);
                session.getUser().getNewStuffFolder().add("contents",item);
            }
            IMANComponentItemRevision meItemRev = item.getLatestItemRevision();
            // revid is re-read from the latest revision, so for a reused item the form records
            // that revision's ID rather than a fresh one.
            revid    = meItemRev.getProperty("item_revision_id");
            IMANComponentItemRevision memepRev = (IMANComponentItemRevision)CustomizeUtilities.getWhereReferencedComponent(meItemRev,itemRevisionClass != null ? itemRevisionClass : (itemRevisionClass = classForName("com.velnerix.iman.kernel.IMANComponentItemRevision")),
                                                                                  "总工艺 Revision");
            // createAndRelateMEProcess runs only when no item revision references the component
            // under the named relation.
            if(memepRev == null)
                  createAndRelateMEProcess(meItemRev);
            IMANComponentForm form = (IMANComponentForm)mepRev.getChildren("IMAN_master_form_rev")[0].getComponent();
            IMANProperty meComponentId = form.getFormIMANProperty("MEComponentID");
            IMANProperty meComponentRevId = form.getFormIMANProperty("MEComponentRevID");
            meComponentId.setStringValue(id);
            meComponentRevId.setStringValue(revid);
            form.setIMANProperties(new IMANProperty[] {meComponentId,meComponentRevId});
            // The form is locked for the save and unlocked in finally, so a failing save still
            // releases the lock before the exception propagates.
            form.lock();
            try{form.save();}
            finally{form.unlock();}
      
            // Reloading with the latest revision switches this panel from the checkbox layout to
            // the split view.
            load(line,mepRev,item.getLatestItemRevision());
          
            return true;
    }
    
    /**
     * Derives the process item ID by prefixing the component's item ID, so component "A100" gives
     * "P-A100". If that item exists with the process type name, a new revision is saved from its
     * latest one. If it exists with any other type, an exception ends the method. If it is absent,
     * a new process is created. In each successful case the resulting revision ends up with rev as
     * its METarget.
     */
    private void createAndRelateMEProcess(IMANComponentItemRevision rev) throws IMANException,Exception
    {
	
        //copy revision of MEProcess base on MEComponent
        String id = rev.getItem().getProperty("item_id");
        String name = rev.getProperty("object_name");
        IMANComponentMEProcessType mepType = (IMANComponentMEProcessType)rev.getIMANSession().getTypeComponent("MEProcess");
        String pid = "P-" + id;
        
        boolean mepExist = false;
        IMANComponentItem item = mepType.find(pid);
        if (item != null)
        {
            // An item with that ID but a different type counts as a clash, and nothing is created.
            if(!item.getType().equals("总工艺"))
                 throw new Exception("Item(" + pid + ")已经存在");
        
            else
                mepExist = true;    
        }
        // getNewRev receives the existing item or null, so the revision ID follows that item's
        // revisions when it exists.
        String revid = mepType.getNewRev(item);
    
        IMANComponentMEProcessRevision mepRev = null;
        if (mepExist && item != null)
        {
            IMANComponentMEProcessRevision mepRevitem = (IMANComponentMEProcessRevision)item.getLatestItemRevision();
            // saveAs copies the latest revision, so the new revision can carry over METarget
            // relations that the loop below then filters.
            mepRev = (IMANComponentMEProcessRevision)mepRevitem.saveAs(revid);
        }
        else
        {
            IMANComponentMEProcess process = mepType.createProcess(pid,revid,"总工艺",name," ");
            if (process == null)
                throw new Exception("创建总工艺失败");
            rev.getIMANSession().getUser().getNewStuffFolder().add("contents",process);     
            mepRev = (IMANComponentMEProcessRevision)process.getLatestItemRevision();
        }
        
        // Any METarget revision whose item ID equals the component's is removed before rev is
        // added. A copied link to another revision of the same component, such as an older
        // revision of A100, is therefore replaced rather than kept alongside the new one, while
        // targets belonging to other items stay.
        IMANComponent[] relateComponents = CustomizeUtilities.getRelatedComponents(mepRev,
                                                                                   itemRevisionClass != null ? itemRevisionClass : (itemRevisionClass = classForName("com.velnerix.iman.kernel.IMANComponentItemRevision")),
                                                                                   null, "IMAN_METarget");
        if (relateComponents != null && relateComponents.length > 0 )
        {   
        	for (int k = 0; k < relateComponents.length; k++)
            {
                if (((IMANComponentItemRevision)relateComponents[k]).getItem().getProperty("item_id").equals(id))
                {
                    mepRev.remove("IMAN_METarget", relateComponents[k]);
                }
            }
        }
        mepRev.add("IMAN_METarget",rev);
    }
    /**
     * Rebuilds from the IDs stored on the process revision's form. A blank ID, or a revision that
     * cannot be found, passes null to load, which then shows the checkbox layout. Without a BOM
     * line or a process revision the panel is only cleared.
     */
    public void reload() throws IMANException
    {
        if(bomline==null || meprocessRev==null){
        	
        	blankPanel();
        	return;
        }
        IMANComponent meRev=null;
        IMANComponentForm mepRevForm = (IMANComponentForm)meprocessRev.getChildren("IMAN_master_form_rev")[0].getComponent();
        String meId = mepRevForm.getFormIMANProperty("MEComponentID").getStringValue();
        String meRevId = mepRevForm.getFormIMANProperty("MEComponentRevID").getStringValue();
        if ((null != meId) && (meId.trim().length() > 0))
        {
            IMANComponentItemRevisionType itemRevType = (IMANComponentItemRevisionType)meprocessRev.getIMANSession().getTypeComponent("ItemRevision");
            IMANComponentItemRevision itemRev = itemRevType.findRevision(meId, meRevId);
            if (itemRev != null)
                meRev = itemRev;
        }
        load(bomline,meprocessRev,(IMANComponentItemRevision)meRev); 
    }
    /**
     * Wraps the checked ClassNotFoundException in the unchecked NoClassDefFoundError, so callers
     * can use this inline inside a conditional expression without a try block.
     */
    static Class classForName(String className)
    {
        try{return Class.forName(className);}
        catch (ClassNotFoundException e)	{throw new NoClassDefFoundError(e.getMessage());}
    }
    ///////////Inner Class///////////////
    protected static class MEComponentInfo extends JPanel
    {
        /**
         * form1 is the process revision's master form holding the component ID and revision ID;
         * form2 is the component's master form holding MEChildren.
         */
        IMANComponentForm form1;
        IMANComponentForm form2;
        /**
         * One Map per BOM child row, with keys Index, ID and Component; save and setSelectItems
         * read ID and Component from it.
         */
        Vector allChild;
        /**
         * Child IDs read from MEChildren; they decide which rows start ticked, and while this
         * stays null initPanel builds no rows.
         */
        String[] values;
        /**
         * Values shown when the panel was built; save compares the text fields against them and
         * puts them back on cancel.
         */
        String originalId;
        String originalRevId;
        iTextField meIdComponent;
        iTextField meRevIdComponent;
        JButton saveBtn;
        private final MEComponentView view;
        /**
         * Any IMANException during setup is printed and shown in a message box. originalId and
         * originalRevId can then stay null.
         */
        public MEComponentInfo(MEComponentView view, String type, IMANComponentForm mepForm ,
                               IMANComponentForm meForm,AIFComponentContext[] contexts)
        {
            this.view = view;
            allChild = new Vector();
            values = null;
            form1 = mepForm;
            form2 = meForm;
        
            try{
                System.out.println("Form Type: " + form2.getType());
	        // Only this item type reads MEChildren; for any other type values stays null, so the
	        // panel shows no child rows.
	        if(type.equals("工艺组件"))
                   values = form2.getFormIMANProperty("MEChildren").getStringValueArray();
                 initPanel(type,contexts);
                 // Read after initPanel, because the text fields exist only once it has run.
                 originalId = meIdComponent.getText();
                 originalRevId = meRevIdComponent.getText();
                }
	   catch(IMANException imane)
              {imane.printStackTrace();
               MessageBox.post(imane);}
       }
       
       /**
        * Builds one row per BOM child in the given order, then a top strip with the type label,
        * the two ID fields and a save button.
        */
       private void initPanel(String type,AIFComponentContext[] contexts) throws IMANException
       {
            JPanel panel = new JPanel(new PropertyLayout(2,2,2,2,2,2));
        
            if (values != null && contexts != null && contexts.length > 0)
            {
                for(int i=0;i < contexts.length;i++)
                {
                    IMANComponentBOMLine child  = (IMANComponentBOMLine)contexts[i].getComponent();
             
                    Map map = new Hashtable();
                    // Rows are editable checkboxes only when form2 may be modified; otherwise they
                    // are labels.
                    JComponent comp = buildComponent(child,form2.okToModify());
             
                    // For i = 0 the constraint starts with "1.1", so each child gets its own row
                    // i+1 in column 1.
                    panel.add((i+1) + ".1.left.center.preferred.preferred",comp);
                    map.put("Index",new Integer(i+1));
                    map.put("ID",child.getItem().getProperty("item_id"));
                    map.put("Component",comp);
                    allChild.add(map);  
                }
            }
             
            IMANProperty meId = form1.getFormIMANProperty("MEComponentID");
            IMANProperty meRevId = form1.getFormIMANProperty("MEComponentRevID");
        
            meIdComponent = new iTextField(15);
            meRevIdComponent = new iTextField(8);
        
            meIdComponent.setText(meId.getStringValue());
            meRevIdComponent.setText(meRevId.getStringValue());
            originalRevId = meRevId.getStringValue();
        
            JPanel topPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            topPanel.add(new JLabel("类型:" + type));
            topPanel.add(new JLabel("代号"));
            topPanel.add(meIdComponent);
            topPanel.add(new JLabel("版本"));
            topPanel.add(meRevIdComponent);
            saveBtn = new JButton("保存");
            saveBtn.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent evt)
                {
                    try{save();}
                    catch(IMANException imane){MessageBox.post(imane);}
                }
            });
            topPanel.add(saveBtn);
            
            
            setLayout(new BorderLayout());
            add("North",topPanel);
            add("Center",panel);
        }
        /**
         * Marks each row whose ID equals any entry: labels get the check-mark prefix and
         * checkboxes are ticked. Rows are never cleared, and null or empty input changes nothing.
         */
        public void setSelectItems(String[] values)
        {
            if(values == null || values.length < 1)
                return;
            for(int i=0;i<allChild.size();i++)
            {
                Map map = (Map)allChild.get(i);
                String optionId = map.get("ID").toString();
                JComponent component = (JComponent)map.get("Component");
                for(int k=0;k<values.length;k++)
                {
                    if(optionId.equals(values[k]))
                    {
                       if(component instanceof JLabel)   
                         ((JLabel)component).setText("√   " + optionId);
                       else if(component instanceof JCheckBox)
                           ((JCheckBox)component).setSelected(true);
                    }
                }
            }
        }
        /**
         * flag picks the widget. False gives a label prefixed with a check mark when the ID is in
         * values, or with spaces when it is not; true gives a checkbox ticked the same way, with
         * zero margins.
         */
        private JComponent buildComponent(IMANComponentBOMLine line,boolean flag) throws IMANException
        {
            JComponent component = null;
            String id = line.getItem().getProperty("item_id");
            boolean selected = contain(id);
            if (!flag)
            {
                component = new JLabel();
                if(selected)
                    ((JLabel)component).setText("√   " + id);
                else
                    ((JLabel)component).setText("       " + id);
            }
            else
            {
               JCheckBox checkBox = null;
               checkBox = new JCheckBox(id);
               checkBox.setSelected(selected);
               checkBox.setMargin(new Insets(0,0,0,0));
               component = checkBox;
               
            }
            return component;
        }
        /**
         * Compares trimmed entries of values with s exactly; s itself is not trimmed.
         */
        private boolean contain(String s) throws IMANException
        {
            for(int i =0;i<values.length;i++)
            {
                if(values[i].trim().equals(s))
                    return true;
            }
            return false;
        }
        /**
         * Picks an option from the text fields: 1 when the ID was cleared and this is confirmed, 2
         * when a different ID resolves to an existing revision, 3 when only the revision changed
         * and resolves, and -1 when neither changed. Each cancel or failed lookup restores the
         * field and returns without saving. MEChildren is then set from the ticked checkboxes,
         * options 1 and 2 empty it again, both forms are saved, and only a positive option reloads
         * the view.
         */
        public void save() throws IMANException
        {
	   int option = -1;
           IMANProperty meId = form1.getFormIMANProperty("MEComponentID");
           IMANProperty meRevId = form1.getFormIMANProperty("MEComponentRevID");
           if(meIdComponent.getText().trim().length() < 1 )
           {
              int op = ConfirmationDialog.post(view.session.getCurrentApplication().getDesktop(),
                                               "消息","取消工艺组件对象？",true);
              // A dialog result of 1 is handled as a cancel, here and in the checks below.
              if(op == 1)
              {
                 meIdComponent.setText(originalId);
                 return;
              }
              option = 1;
           }
           else
           {
              // The trimmed field is compared with originalId; for example, original "A100" and
              // field "A200" lead to a lookup of A200 with the revision field.
              if(!meIdComponent.getText().trim().equals(originalId))
              {
                 int op = ConfirmationDialog.post(view.session.getCurrentApplication().getDesktop(),
                                                  "消息","变更工艺组件？",true);
                 if(op == 1)
                 {
                      meIdComponent.setText(originalId);
                      return;
                  }
                //check revision
                 if(meRevIdComponent.getText().trim().length() < 1)
                 {
                      MessageBox.post(view.session.getCurrentApplication().getDesktop(),
                                      "工艺组件版本不能为空","消息",1);
                      return;
                 }
                 IMANComponentItemRevisionType itemRevType = (IMANComponentItemRevisionType)view.session.getTypeComponent("ItemRevision");
                 IMANComponentItemRevision rev = itemRevType.findRevision(meIdComponent.getText().trim(),
                                                                          meRevIdComponent.getText().trim());
                 if (rev == null)
                 {
                       MessageBox.post(view.session.getCurrentApplication().getDesktop(),
                                       "指定的工艺组件不存在","消息",1);
		       // A failed lookup of a new ID restores both fields, since the revision may have
		       // been edited along with the ID.
		       meIdComponent.setText(originalId);
                       meRevIdComponent.setText(originalRevId);
                       return;
                 }
                 option = 2;
               }
               else
               {
                   if(meRevIdComponent.getText().trim().length() < 1)
                   {
                      MessageBox.post(view.session.getCurrentApplication().getDesktop(),
                            	                      "工艺组件版本不能为空","消息",1);
                      return;
                   }
                   else if(!meRevIdComponent.getText().trim().equals(originalRevId))
                    {
                       int op = ConfirmationDialog.post((Frame)null,"消息","变更工艺组件版本?",true);
		       if(op == 1)
		       {
                           meRevIdComponent.setText(originalRevId);
                           return;
                       }
                       IMANComponentItemRevisionType itemRevType = (IMANComponentItemRevisionType)view.session.getTypeComponent("ItemRevision");
                       IMANComponentItemRevision rev = itemRevType.findRevision(meIdComponent.getText().trim(),
                                                                                    meRevIdComponent.getText().trim());
                       if (rev == null)
                       {
                           MessageBox.post(view.session.getCurrentApplication().getDesktop(),
                          	                              "指定版本的工艺组件不存在","消息",1);
                           meRevIdComponent.setText(originalRevId);
                           return;
                        }	
                        option = 3;
                     }
                 }
            }
	    // Form2's MEChildren
            Vector newValues = new Vector();
            for(int i=0;i<allChild.size();i++)
            {
                Map map = (Map)allChild.get(i);
                String id = (String)map.get("ID");
                JComponent comp = (JComponent)map.get("Component");
                // Label rows add nothing to the list; only ticked checkboxes are written.
                if(comp instanceof JCheckBox && ((JCheckBox)comp).isSelected())
                   newValues.add(id);
            }
            String[] temp = new String[newValues.size()];
            newValues.toArray(temp);
	    IMANProperty property = form2.getFormIMANProperty("MEChildren");
            property.setStringValueArrayData(temp);
            // For option 3 the ID stays as read and MEChildren keeps the ticked IDs; for -1 both
            // link IDs stay as read.
            switch (option)
            {
	        case 1:
                    meId.setStringValueData("");
                    meRevId.setStringValueData("");
                    property.setStringValueArrayData(new String[0]);
		    break;
		 case 2:
		    meId.setStringValueData(meIdComponent.getText().trim());
		    meRevId.setStringValueData(meRevIdComponent.getText().trim());
		    property.setStringValueArrayData(new String[0]);
		    break;
		 case 3:
		    meRevId.setStringValueData(meRevIdComponent.getText().trim());
		    break;
		 default:
		      break;
            }
	    // form1 is written even for option -1, carrying the property values unchanged.
	    form1.setIMANProperties(new IMANProperty[] {meId, meRevId});
	    form1.lock();
	    try{form1.save();}
	    finally{form1.unlock();}

	    form2.setIMANProperties(new IMANProperty[] {property});
	    form2.lock();
	    try{form2.save();}
	    finally{form2.unlock();}
	
            	// reload re-reads form1's IDs and rebuilds the outer view, which replaces this
            	// panel.
            	if(option > 0)
                  view.reload(); 
        }
    }
}
