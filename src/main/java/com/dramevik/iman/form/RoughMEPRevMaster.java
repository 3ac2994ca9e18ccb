/*
 * Builds a Swing panel for viewing and editing one form with the UseUnit, MachUnit, MEP_Type,
 * CR_No and MEP_Kind properties. Above them it shows read-only id, name and revision labels taken
 * from the item revision that references the form. The constructor checks that the component is a
 * form, stores it and calls loadRendering, which wraps each property in a
 * DrameVikPropertyRendererComponent, lays the labels and editors out in a grid and keeps the
 * wrappers in a vector. saveRendering later walks that vector with the form locked, checks
 * required values, writes edited values and saves the form, unlocking in a finally block.
 */
package com.dramevik.iman.form;

import com.velnerix.aif.kernel.AIFComponentContext;
import com.velnerix.iman.kernel.IMANComponent;
import com.velnerix.iman.kernel.IMANComponentForm;
import com.velnerix.iman.kernel.IMANComponentItemRevision;
import com.velnerix.iman.kernel.IMANException;
import com.velnerix.iman.kernel.IMANProperty;
import com.velnerix.iman.stylesheet.AbstractRendering;
import com.velnerix.util.MessageBox;
import com.velnerix.util.PropertyLayout;
import com.velnerix.util.Registry;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class RoughMEPRevMaster extends AbstractRendering{


	/*装载重<表单>需要使用到的组件*/
	private IMANComponentForm   form;

	/*每个属性的RendererComponent装载到vector中*/
	private Vector propertyRendererComponents = new Vector();

	/**
	 * Cache for the IMANComponentForm Class object, filled on first use through class$ and then
	 * shared by all instances.
	 */
	static Class class$com$velnerix$iman$kernel$IMANComponentForm;


	//构造函数
	public RoughMEPRevMaster( IMANComponent component ) throws Exception{
		super(component);
		// The class is looked up by name only while the cached field is still null, and is reused
		// after that; a component of any other type leaves form null and shows an error instead of
		// building the panel.
		if ((class$com$velnerix$iman$kernel$IMANComponentForm == null ? (class$com$velnerix$iman$kernel$IMANComponentForm = RoughMEPRevMaster.class$("com.velnerix.iman.kernel.IMANComponentForm")) : class$com$velnerix$iman$kernel$IMANComponentForm).isInstance(component)){
		    form = (IMANComponentForm)component;
		    // Must run after form is assigned, since loadRendering and the helpers it calls all
		    // read form.
		    loadRendering();
		}
		else{
			MessageBox.post("Construct function failed to load rendering !","Error",3);
		}
	}

    /**
    * 得到表单所在的ItemRevision
    */
    private IMANComponentItemRevision getReferenceItemRevision( ) throws IMANException{

	    // Stays null when nothing references the form or when the first referencing component is
	    // not an item revision; only the first context is examined, even if later ones are
	    // revisions.
	    IMANComponentItemRevision itemRev = null;
        AIFComponentContext[]     contexts = form.whereReferenced();
        if( contexts.length > 0 && contexts[0].getComponent() instanceof IMANComponentItemRevision){
            itemRev = (IMANComponentItemRevision)contexts[0].getComponent();
        }
        return itemRev;
    }

    /**
    * 得到对应Item,或者ItemRevision的属性的界面显示NAME
    * @param name : 字段名
    */
    private String getDisplayName(String name){

        Registry registry = Registry.getRegistry(this);
        // The key joins the form type, the property name and DISPLAYNAME, e.g. form type "T" and
        // name "item_id" give "T.item_id.DISPLAYNAME".
        String keyname = new StringBuffer().append(form.getType()).append(".").append(name).append(".DISPLAYNAME").toString();
        // "Null" is the default for a missing key, so a missing key, or one whose value is
        // literally "Null", falls back to the raw property name.
        if ("Null".equals(registry.getString(keyname,"Null")))
        {
            return name;
        }
        else
        {
            return registry.getString(keyname);
        }
    }

	//重写抽象类:AbstractRendering.java中方法,初始化界面
	public void loadRendering() throws IMANException{

		IMANComponentItemRevision itemRev = getReferenceItemRevision();   //得到表单所在的ItemRevision

		// Blank text gives the three labels some width even when no referencing item revision is
		// found and they are never filled.
		JLabel itemId = new JLabel("       ");
		JLabel itemName = new JLabel("       ");
		JLabel itemRevision = new JLabel("       ");

		if(itemRev != null){
			itemId.setText(itemRev.getProperty("item_id"));
			itemName.setText(itemRev.getProperty("object_name"));
			itemRevision.setText(itemRev.getProperty("item_revision_id"));
		}

		JPanel panel = new JPanel(new PropertyLayout(8,8,5,5,10,5));
		panel.setBorder(new TitledBorder(new EtchedBorder()));

        // Each form property is wrapped in a renderer component that supplies both its label text
        // and its editor widget; only MEP_Type and MEP_Kind are built with the first flag set to
        // true.
        IMANProperty shiyongdanwei_p = form.getFormIMANProperty("UseUnit");
        DrameVikPropertyRendererComponent shiyongdanwei =  new DrameVikPropertyRendererComponent( shiyongdanwei_p , false , true);

        IMANProperty jiagongdanwei_p = form.getFormIMANProperty("MachUnit");
        DrameVikPropertyRendererComponent jiagongdanwei =  new DrameVikPropertyRendererComponent( jiagongdanwei_p , false , true);

        IMANProperty gongyileixing_p = form.getFormIMANProperty("MEP_Type");
        DrameVikPropertyRendererComponent gongyileixing =  new DrameVikPropertyRendererComponent( gongyileixing_p , true , true);

        IMANProperty genggaidanhao_p = form.getFormIMANProperty("CR_No");
        DrameVikPropertyRendererComponent genggaidanhao =  new DrameVikPropertyRendererComponent( genggaidanhao_p , false , true);

		IMANProperty gongyixingzhi_p = form.getFormIMANProperty("MEP_Kind");
        DrameVikPropertyRendererComponent gongyixingzhi =  new DrameVikPropertyRendererComponent( gongyixingzhi_p , true , true);


		// In each constraint the first number is the row and the second the column: column 1 holds
		// the right-aligned label and column 2 the left-aligned value.
		panel.add("1.1.right.center.preferred.preferred" , new JLabel(getDisplayName("item_id")));
		panel.add("1.2.left.center.preferred.preferred" , itemId);

		panel.add("2.1.right.center.preferred.preferred" , new JLabel(getDisplayName("object_name")));
		panel.add("2.2.left.center.preferred.preferred" , itemName);

		panel.add("3.1.right.center.preferred.preferred" , new JLabel(getDisplayName("item_revision_id")));
		panel.add("3.2.left.center.preferred.preferred", itemRevision);

        panel.add("4.1.right.center.preferred.preferred", new JLabel(shiyongdanwei.getPropertyDisplayName()));
        panel.add("4.2.left.center.preferred.preferred", shiyongdanwei.getPropertyRenderer());
        
        panel.add("5.1.right.center.preferred.preferred", new JLabel(jiagongdanwei.getPropertyDisplayName()));
        panel.add("5.2.left.center.preferred.preferred", jiagongdanwei.getPropertyRenderer());

        panel.add("6.1.right.center.preferred.preferred", new JLabel(gongyileixing.getPropertyDisplayName()));
        panel.add("6.2.left.center.preferred.preferred", gongyileixing.getPropertyRenderer());

        // CR_No is given row 8 and MEP_Kind, added after it, row 7, so the constraint strings set
        // the row numbers, not the order of these calls.
        panel.add("8.1.right.center.preferred.preferred", new JLabel(genggaidanhao.getPropertyDisplayName()));
        panel.add("8.2.left.center.preferred.preferred", genggaidanhao.getPropertyRenderer());

		panel.add("7.1.right.center.preferred.preferred", new JLabel(gongyixingzhi.getPropertyDisplayName()));
        panel.add("7.2.left.center.preferred.preferred", gongyixingzhi.getPropertyRenderer());


		// Only these five wrappers are stored, so saveRendering never writes the item id, name or
		// revision labels.
		this.propertyRendererComponents.add(shiyongdanwei);
		this.propertyRendererComponents.add(jiagongdanwei);
        this.propertyRendererComponents.add(gongyileixing);
        this.propertyRendererComponents.add(genggaidanhao);
        this.propertyRendererComponents.add(gongyixingzhi);

		// The grid panel sits inside a scroll pane that fills the centre of this rendering.
		this.setLayout( new BorderLayout() );
		this.add("Center" , new JScrollPane(panel) );


	}


	//重写抽象类:AbstractRendering中保存表单的方法
    public void saveRendering(){

        try{
            // Locking comes first; every exit below, including the early return for an empty
            // required field, passes through the finally block that unlocks.
            form.lock();   //表单LOCK
            Vector editableProperties = new Vector();

            for(int i = 0 ;i < this.propertyRendererComponents.size(); i++ ){

                    DrameVikPropertyRendererComponent rendererCom = (DrameVikPropertyRendererComponent)this.propertyRendererComponents.get(i);
                    // Read for every wrapper, even disabled or read-only ones, but used only for
                    // those that pass the next check.
                    Object obj = rendererCom.getEditableValue(true);
                    // Only properties that are both enabled and modifiable are validated, written
                    // and collected for saving.
                    if(rendererCom.isPropertyEnabled() && rendererCom.isPropertyModifiable()){

                        if (rendererCom.isPropertyRequired()) {
                            Object object = rendererCom.getEditableValue(false);
                            // A null value, or one that is empty after trimming, counts as
                            // missing, e.g. "   " is rejected. The first such field shows a
                            // message and ends the whole save before setIMANProperties and save
                            // run.
                            if (object == null || (object.toString()).trim().length() < 1) {
                                MessageBox.post(rendererCom.getIMANProperty().getPropertyDisplayName() + "不能为空", "消息", 1);
                                return;
                            }
                        }
                        // A null edited value is not written, but the property is still added to
                        // the list passed to setIMANProperties.
                        if(obj != null) {
                            rendererCom.saveValueData(obj);
                        }
                        editableProperties.add(rendererCom.getIMANProperty());
                    }
            }

            // Copies the collected properties into an array in the same order as the wrappers were
            // stored.
            IMANProperty[] saveProperties = new IMANProperty[editableProperties.size()];
            for( int k = 0; k < saveProperties.length; k ++ ){
                saveProperties[k] = (IMANProperty)editableProperties.get(k);
            }
            form.setIMANProperties(saveProperties);
            // Runs only after every collected property has been set on the form.
            form.save(); //最新的表单
 }catch(Exception e){

         // Any failure while locking, setting or saving is printed and shown to the user; the
         // unlock below still runs.
         e.printStackTrace();
         com.velnerix.util.MessageBox.post(e);
 }finally{
        try {
            // The null check keeps unlock from being called on a form that was never assigned.
            if (form != null) {
                form.unlock();   //表单解锁
            }
             }
         catch (IMANException imane) {
            imane.printStackTrace();
            }
     }}

    /**
     * Loads a class by name and turns a missing class into NoClassDefFoundError, so the cached
     * lookup in the constructor needs no checked-exception handling.
     */
    static Class class$(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

}
