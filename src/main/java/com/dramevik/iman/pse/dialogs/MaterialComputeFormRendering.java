/*
 * Builds a Swing panel that shows an item's identity labels and four form properties, and writes
 * edits back to the form on Save. loadRendering decides who may edit from four inputs: whether the
 * current user owns the form, the form's edit1 value, the release status of the first item
 * revision that references the form, and whether the form is in a workflow job. It then builds two
 * equivalent property panels that differ only in editability. The first panel shows at start;
 * toggling the checkbox rewrites edit1, saves the form and swaps in the second panel, whose
 * renderers then become the list that saveRendering walks.
 */
package com.dramevik.iman.pse.dialogs;

import com.velnerix.aif.kernel.AIFComponentContext;
import com.velnerix.iman.common.lov.LOVUIComponent;
import com.velnerix.iman.kernel.IMANComponent;
import com.velnerix.iman.kernel.IMANComponentForm;
import com.velnerix.iman.kernel.IMANComponentItemRevision;
import com.velnerix.iman.kernel.IMANComponentProcess;
import com.velnerix.iman.kernel.IMANComponentUser;
import com.velnerix.iman.kernel.IMANException;
import com.velnerix.iman.kernel.IMANProperty;
import com.velnerix.iman.kernel.IMANSession;
import com.velnerix.util.MessageBox;
import com.velnerix.util.PropertyLayout;
import com.velnerix.util.Registry;
import com.velnerix.util.iTextField;
import com.dramevik.iman.form.DrameVikPropertyRendererComponent;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class MaterialComputeFormRendering extends JPanel 
{
  IMANComponentForm form;
  /**
   * Feeds only the three identity labels, which stay blank when it is null; release status is read
   * from the revision found through whereReferenced instead.
   */
  IMANComponentItemRevision rev; // item_revision
  String qty;
  Hashtable counter;
  /**
   * Assigned in loadRendering after the checkbox listener that refers to it. The listener runs
   * only on a click, by which time the field is set.
   */
  JButton saveBtn;
  
  /**
   * Outer container: panel1 or panel2 sits in its centre and bottomPanel in its south.
   */
  JPanel panel;
  JPanel panel1;
  JPanel panel2;
  JPanel bottomPanel;
  
  //状态1
  Vector propertyRendererComponents;
  //状态2
  Vector propertyRendererComponents2;
  
  //发布状态
  boolean isReleased;
  

  public MaterialComputeFormRendering(IMANComponentForm form){
    this(form, null, null);
  }

  public MaterialComputeFormRendering(IMANComponentForm form, Hashtable counter){
    this(form, null, counter);
  }

  public MaterialComputeFormRendering(IMANComponentForm form, IMANComponentItemRevision rev){
    this(form, rev, null);
  }

  public MaterialComputeFormRendering(IMANComponentForm form, IMANComponentItemRevision rev, Hashtable counter) {
    this.form = form;
    this.rev = rev;
    this.counter = counter;
    
    // Both vectors must exist before loadRendering, which appends five renderers to each.
    propertyRendererComponents = new Vector();
    propertyRendererComponents2 = new Vector();
    
    // A failure while building is printed and posted to the user; the panel may be left partly
    // built or empty.
    try {
      loadRendering();
    } catch (IMANException imane) {
      imane.printStackTrace();
      MessageBox.post(imane);
    }
  }

  /**
   * Only the first whereReferenced context is examined. The result is null when there is none or
   * when it is not an item revision, and loadRendering then treats the form as unreleased.
   */
  private IMANComponentItemRevision getReferenceItemRevision() throws IMANException {
    IMANComponentItemRevision itemRev = null;
    
    // 查询 whereReferenced 中是否存在 需要的 零件
    AIFComponentContext contexts[] = form.whereReferenced();
    if (contexts.length > 0) {
      if (contexts[0].getComponent() instanceof IMANComponentItemRevision) {
        // 找到依赖的 Item Revision
        itemRev = (IMANComponentItemRevision)contexts[0].getComponent();
      }
    }
    
    return itemRev;
  }
  
  
  /**
   * Looks up the registry key made of the form type, the name and ".DISPLAYNAME". For name item_id
   * the key ends in ".item_id.DISPLAYNAME"; when the key is absent, the raw name is returned.
   */
  private String getDisplayName(String name){
    Registry registry = Registry.getRegistry(this);
    String keyname = form.getType() + "."+ name +".DISPLAYNAME";
    // "Null" is the default that marks a missing key, so a registry entry whose value is literally
    // "Null" also falls back to the raw name.
    if("Null".equals(registry.getString(keyname, "Null"))){
    	return name;
    }else{
    	return registry.getString(keyname);
    }
  }

   /**
    * Worked case: the owner opens a form whose edit1 is "N", which is neither released nor in a
    * job. isEditable is false, so isModify is false and newisModify is true. panel1 shows
    * read-only fields, the checkbox starts checked and enabled, and Save is disabled. Unchecking
    * it writes "Y", shows panel2 with editable fields and enables Save.
    */
   public void loadRendering() throws IMANException {
    /*
    * 标志位Owner：判断当前用户是否为创建者
    * 标志位edit：判断是否已修改过表单属性，即是否锁定编辑
    * 
    * "已编辑或非创建者"的状态：不允许修改
    * "未编辑且为创建者"的状态下，通过checkbox判断是否赞成继续修改/is_released=true时不允许修改
    * 
    * */      	  
	 
	 
	boolean isOwner;
	boolean isEditable;
	boolean isModify = false; //允许修改  
	boolean newisModify ; //允许修改   
	isOwner = isOwningUser();//当前用户是否为表单创建用户
	isEditable = isEditable();//是否允许修改表单
	
	// panel2's editability starts from ownership alone and ignores edit1, so panel2 can be
	// editable where panel1 is not.
	newisModify = isOwner;
	isReleased = false;
	
	if(isOwner && isEditable){
		isModify = true;
	}
    // 显示信息
    JLabel itemId = new JLabel("       ");
    JLabel itemName = new JLabel("       ");
    JLabel itemRevision = new JLabel("       ");
    
    // 显示信息2
    JLabel itemId1 = new JLabel("       ");
    JLabel itemName1 = new JLabel("       ");
    JLabel itemRevision1 = new JLabel("       ");
    
    // Two label sets are filled because a Swing component can have only one parent, and panel1 and
    // panel2 each need their own.
    if (rev != null) {

      itemId.setText(rev.getProperty("item_id"));
      itemName.setText(rev.getProperty("object_name"));
      itemRevision.setText(rev.getProperty("item_revision_id"));
      
      itemId1.setText(rev.getProperty("item_id"));
      itemName1.setText(rev.getProperty("object_name"));
      itemRevision1.setText(rev.getProperty("item_revision_id"));
      
    }
    
    //当前form是否正在流程中
    boolean inProcess = false;
    IMANComponentItemRevision mepRev = getReferenceItemRevision();
    IMANComponentProcess job = null;
    // Any failure here is only printed, and the form is then handled as not in a workflow job.
    try {
      job = form.getCurrentJob();
    } catch (Exception e) {
      e.printStackTrace();
    }
    if(job != null) { //在流程中
      inProcess = true;
      System.out.println((mepRev != null ? mepRev.getProperty("item_id") : "")+"Form在流程中");
    }else{
        System.out.println((mepRev != null ? mepRev.getProperty("item_id") : "")+"Form不在流程中");
    };
    
    
    //零件状态
    if(mepRev!=null){ //存在发布状态则视为已发布
        // Any entry in the release status list counts as released, whatever the status is.
        IMANComponent[] releaseList = mepRev.getRelatedComponents("release_status_list");
        if(releaseList != null && releaseList.length>0) {
          isReleased = true;
        }
        System.out.println("releaseStatus:="+isReleased);
      };

    
    if(isOwner){
        System.out.println("当前用户为创建者");
    }else{
        System.out.println("当前用户不是创建者");
    };

    if(!isEditable){
        System.out.println("限制编辑");
    }else{
        System.out.println("不限制编辑");
    };
  
    if(isReleased){ //零件发布
        isModify = false; //面板1的状态
        newisModify = false; //面板2的状态
        // mepRev cannot be null here, since isReleased is set only inside the mepRev != null
        // branch.
        System.out.println(mepRev.getProperty("item_id")+"状态：已发布");
    }else{
        System.out.println((mepRev != null ? mepRev.getProperty("item_id") : "")+"状态：未发布");
    };
    
    // Released or in-process forms lock both panels, even for the owner.
    if(inProcess){ //在流程中
        isModify = false;
        newisModify = false;         
    };


    //面板1：输出面板 
    panel1 = new JPanel(new PropertyLayout(8, 8, 5, 5, 10, 5));

    IMANProperty shapeMaxSize_p = form.getFormIMANProperty("ShapeMaxSize");
    // The third argument carries the computed editability; panel1's four property renderers all
    // use isModify.
    DrameVikPropertyRendererComponent shapeMaxSize = new DrameVikPropertyRendererComponent(shapeMaxSize_p, false, isModify);

    IMANProperty specSize_p = form.getFormIMANProperty("SpecSize");
    DrameVikPropertyRendererComponent specSize = new DrameVikPropertyRendererComponent(specSize_p, false, isModify);

    IMANProperty supplyStatus_p = form.getFormIMANProperty("SupplyStatus1");
    DrameVikPropertyRendererComponent supplyStatus = new DrameVikPropertyRendererComponent(supplyStatus_p, false, isModify);

    IMANProperty remark_p = form.getFormIMANProperty("Remark1");
    DrameVikPropertyRendererComponent remark = new DrameVikPropertyRendererComponent(remark_p, false, isModify);
    
    IMANProperty editable1_p = form.getFormIMANProperty("edit1");
    // The edit1 renderer is always built with true, whatever the computed flags, and is placed on
    // no panel, yet it sits in the list that saveRendering walks.
    DrameVikPropertyRendererComponent editable1 = new DrameVikPropertyRendererComponent(editable1_p, false, true);
    //edit1值为空时默认设置为Y
    JComponent jcomponent1 = editable1.getPropertyRenderer();
    // Read once at build time and captured by the checkbox listener, which writes it back when the
    // box is rechecked.
    final String editValue = editable1.getIMANProperty().getStringValue();
    // An empty edit1 value is shown as "Y" in the field only. It reaches the form only when Save is
    // pressed.
    if (editValue == null || editValue.trim().length() < 1) {
        if(jcomponent1 instanceof iTextField) {
            ((iTextField)jcomponent1).setText("Y");
        } else if(jcomponent1 instanceof LOVUIComponent) {
            ((LOVUIComponent)jcomponent1).setText("Y");
        } 
    }

    panel1.add("1.1.right.center.preferred.preferred", new JLabel(getDisplayName("item_id")));
    panel1.add("1.2.left.center.preferred.preferred", itemId);
    panel1.add("2.1.right.center.preferred.preferred", new JLabel(getDisplayName("object_name")));
    panel1.add("2.2.left.center.preferred.preferred", itemName);
    panel1.add("3.1.right.center.preferred.preferred", new JLabel(getDisplayName("item_revision_id")));
    panel1.add("3.2.left.center.preferred.preferred", itemRevision);

    panel1.add("4.1.right.center.preferred.preferred", new JLabel(shapeMaxSize.getPropertyDisplayName()));
    panel1.add("4.2.left.center.preferred.preferred", shapeMaxSize.getPropertyRenderer());

    panel1.add("5.1.right.center.preferred.preferred", new JLabel(specSize.getPropertyDisplayName()));
    panel1.add("5.2.left.center.preferred.preferred", specSize.getPropertyRenderer());

    panel1.add("6.1.right.center.preferred.preferred", new JLabel(supplyStatus.getPropertyDisplayName()));
    panel1.add("6.2.left.center.preferred.preferred", supplyStatus.getPropertyRenderer());

    panel1.add("7.1.right.center.preferred.preferred", new JLabel(remark.getPropertyDisplayName()));
    panel1.add("7.2.left.center.preferred.preferred", remark.getPropertyRenderer());
    
    // 保存到list
    propertyRendererComponents.add(shapeMaxSize);
    propertyRendererComponents.add(specSize);
    propertyRendererComponents.add(supplyStatus);
    propertyRendererComponents.add(remark);
    propertyRendererComponents.add(editable1);
    
    //面板2：可修改之后显示的模板
    panel2 = new JPanel(new PropertyLayout(8, 8, 5, 5, 10, 5));
    IMANProperty shapeMaxSize2_p = form.getFormIMANProperty("ShapeMaxSize");
    DrameVikPropertyRendererComponent shapeMaxSize2 = new DrameVikPropertyRendererComponent(shapeMaxSize2_p, false, newisModify);

    IMANProperty specSize2_p = form.getFormIMANProperty("SpecSize");
    DrameVikPropertyRendererComponent specSize2 = new DrameVikPropertyRendererComponent(specSize2_p, false, newisModify);

    IMANProperty supplyStatus2_p = form.getFormIMANProperty("SupplyStatus1");
    DrameVikPropertyRendererComponent supplyStatus2 = new DrameVikPropertyRendererComponent(supplyStatus2_p, false, newisModify);

    IMANProperty remark2_p = form.getFormIMANProperty("Remark1");
    DrameVikPropertyRendererComponent remark2 = new DrameVikPropertyRendererComponent(remark2_p, false, newisModify);

    IMANProperty editable2_p = form.getFormIMANProperty("edit1");
    DrameVikPropertyRendererComponent editable2 = new DrameVikPropertyRendererComponent(editable2_p, false, true);

    panel2.add("1.1.right.center.preferred.preferred", new JLabel(getDisplayName("item_id")));
    panel2.add("1.2.left.center.preferred.preferred", itemId1);
    panel2.add("2.1.right.center.preferred.preferred", new JLabel(getDisplayName("object_name")));
    panel2.add("2.2.left.center.preferred.preferred", itemName1);
    panel2.add("3.1.right.center.preferred.preferred", new JLabel(getDisplayName("item_revision_id")));
    panel2.add("3.2.left.center.preferred.preferred", itemRevision1);
    
    panel2.add("4.1.right.center.preferred.preferred", new JLabel(shapeMaxSize2.getPropertyDisplayName()));
    panel2.add("4.2.left.center.preferred.preferred", shapeMaxSize2.getPropertyRenderer());

    panel2.add("5.1.right.center.preferred.preferred", new JLabel(specSize2.getPropertyDisplayName()));
    panel2.add("5.2.left.center.preferred.preferred", specSize2.getPropertyRenderer());

    panel2.add("6.1.right.center.preferred.preferred", new JLabel(supplyStatus2.getPropertyDisplayName()));
    panel2.add("6.2.left.center.preferred.preferred", supplyStatus2.getPropertyRenderer());

    panel2.add("7.1.right.center.preferred.preferred", new JLabel(remark2.getPropertyDisplayName()));
    panel2.add("7.2.left.center.preferred.preferred", remark2.getPropertyRenderer());
    
    
    // 保存到list
    propertyRendererComponents2.add(shapeMaxSize2);
    propertyRendererComponents2.add(specSize2);
    propertyRendererComponents2.add(supplyStatus2);
    propertyRendererComponents2.add(remark2);
    propertyRendererComponents2.add(editable2);

    // panel1 is the default view; panel2 appears only after a successful checkbox toggle.
    this.panel = new JPanel(new BorderLayout());
    //默认输出面板1
    this.panel.add("Center",panel1);
    
    final JCheckBox editableBox = new JCheckBox("限制编辑");
    // The listener writes edit1 directly to the form and saves it, independently of the Save
    // button.
    editableBox.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent e) {
          JCheckBox box = (JCheckBox)e.getSource();
          // Save is enabled exactly when the box is unchecked, so editing and restricting are
          // mutually exclusive.
          saveBtn.setEnabled(!box.isSelected());  
          try {
            // The form is locked before the property write; the finally block unlocks it on
            // success, on failure and on the early return alike.
            form.lock();
            IMANProperty editable_p = form.getFormIMANProperty("edit1");
            System.out.println("限制编辑时edit1的值:"+editable_p.getStringValue());
            // Unchecking writes "Y", which isEditable treats as editable. Checking restores the
            // edit1 value read when the panel was built; if that value was "N", rechecking writes
            // "N" again.
            editable_p.setStringValue(box.isSelected() ? editValue : "Y");
            System.out.println("取消限制编辑后edit1的值:"+editable_p.getStringValue());
            form.save();
          } catch(IMANException imane) {
            imane.printStackTrace();
            MessageBox.post(imane);
            // On failure the checkbox and Save button are put back as they were, and the panel is
            // not swapped.
            box.setSelected(!box.isSelected());
            saveBtn.setEnabled(!box.isSelected());
            return;
          } finally {
            try {
              form.unlock();
            } catch (IMANException e1) {
              e1.printStackTrace();
            }
          }
          
          // 显示可修改的模板面板2 
          panel.removeAll();
          // Copying panel2's renderers into the list makes later saves read panel2's fields;
          // panel1's renderers are no longer saved.
          propertyRendererComponents.clear();
          for(int i=0; i<propertyRendererComponents2.size(); i++) {
            propertyRendererComponents.add(propertyRendererComponents2.get(i));
          }
          panel.add("Center", panel2);
          panel.add("South", bottomPanel);
          panel.validate();
          panel.updateUI();
          MessageBox.post("需要重新输出工艺路线报表", "消息", 1);
          
          MaterialComputeFormRendering.this.repaint();
        }
      });
    saveBtn = new JButton("保存");
    saveBtn.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        saveRendering();
      }
    });

    // The checkbox can only be enabled for an owner of an unreleased form that is not in a job,
    // and only while edit1 restricts editing. Otherwise Save follows isEditable, or both controls
    // stay disabled.
    if(isOwner && !isReleased && !inProcess){ 
    	// Restricted case: the checked, enabled box is the only way to lift the restriction.
    	if(!isEditable){ 
    		System.out.println("--------不允许保存");
            editableBox.setSelected(true);
            editableBox.setEnabled(true);
            saveBtn.setEnabled(false);
        }
    	if(isEditable){
    		editableBox.setSelected(false);
            editableBox.setEnabled(false);
            saveBtn.setEnabled(true);
        }
    }else{
    	// Non-owners, released forms and in-process forms get a read-only view with no controls.
    	editableBox.setEnabled(false);
    	saveBtn.setEnabled(false);
    };
 

      // 底部显示面板
    this.bottomPanel = new JPanel(new FlowLayout());
    this.bottomPanel.add(editableBox);
    this.bottomPanel.add(saveBtn);

      this.panel.add("South", bottomPanel);

      this.setLayout(new BorderLayout());
      this.add("Center", new JScrollPane(this.panel));

    }

   /**
    * Ownership compares the user_id of the session user with the user_id of the form's owning_user
    * reference, as case-sensitive strings.
    */
   public boolean isOwningUser() throws IMANException{    
       IMANSession session = form.getIMANSession();
       IMANComponentUser owner = (IMANComponentUser)form.getIMANProperty("owning_user").getReferenceValue();    
       String currentUser = session.getUser().getProperty("user_id");
       System.out.println("Current User: " + currentUser);
       String owningUser = owner.getProperty("user_id");
       System.out.println("Owner User: " + owningUser);
       return currentUser.equals(owningUser);
    }
   
    // 判断是否已修改过表单属性，即是否锁定编辑
   public boolean isEditable() throws IMANException{
       // Rule: null, empty or blank-only values and exactly "Y" allow editing; any other value,
       // including "y" or " Y ", restricts editing.
       IMANProperty isEditable = form.getFormIMANProperty("edit1");
       String s = isEditable.getStringValue();
       
       System.out.println("edit value: " + s);
       // edit1 为空或为 Y 时允许修改
       if(s == null || s.trim().length() < 1) {
    	   return true;
       }
       if(s.equals("Y")){
    	   return true;   
       }
       return false;
    }
   
   /**
    * Walks whichever renderer list is current, pushes each modifiable renderer's value into its
    * property, gathers those properties and sends them in one setIMANProperties call before
    * form.save.
    */
   public void saveRendering() { 
   try { 
   form.lock(); 

   Vector editableProperties = new Vector(); 
   // 将所有的需要保存信息的属性搜集到一个组中，通过form.setIMANProperties方法一次调用就保存，减少通信次数 
   for(int i=0; i<propertyRendererComponents.size(); i++) { 
   DrameVikPropertyRendererComponent rendererCom = (DrameVikPropertyRendererComponent)
   propertyRendererComponents.get(i); 

   // The value is read before the checks but stored only for renderers that are both enabled and
   // modifiable.
   Object obj = rendererCom.getEditableValue(true);

   if(rendererCom.isPropertyEnabled() && rendererCom.isPropertyModifiable()) { 

   // A blank required value stops the save. The finally block still unlocks the form, but
   // setIMANProperties and save are never reached.
   if(rendererCom.isPropertyRequired()) { 
   Object object = rendererCom.getEditableValue(false); 
   if(object==null || object.toString().trim().length()<1) { 
   MessageBox.post(rendererCom.getIMANProperty().getPropertyDisplayName()+" 不能为空", "消息", 1); 
   return; 
   } 
   } 

   if(obj!=null) { 
   rendererCom.saveValueData(obj); 
   } 

   // The property is collected even when obj is null, so it is still passed to setIMANProperties.
   editableProperties.add(rendererCom.getIMANProperty()); 
   }// end if 
   }// end for 

   IMANProperty saveProperties[] = new IMANProperty[editableProperties.size()]; 
   for(int k=0; k<saveProperties.length; k++) { 
   saveProperties[k] = (IMANProperty)editableProperties.get(k); 
   } 
   form.setIMANProperties(saveProperties); 
   form.save(); 

   } catch (Exception e) { 
   e.printStackTrace(); 

   MessageBox.post(e); 

   } finally { 
   try { 
   form.unlock(); 
   } catch(IMANException imane) { 
   imane.printStackTrace(); 
   } 
   } 
   }  
   
}
