/*
 * Builds a scrollable Swing panel for editing one form with fifteen properties, from MatNo through
 * Remark, each shown as a label in column 1 and an editor in column 2. The constructor accepts
 * only form components, stores the form and calls loadRendering, which wraps each property in a
 * DrameVikPropertyRendererComponent and keeps the wrappers in a vector in row order. saveRendering
 * walks that vector with the form locked and stops on the first empty required field. Otherwise it
 * writes edited values into their properties, passes the collected properties to the form and
 * saves it, unlocking afterwards in every case.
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

public class RoughRevMaster extends AbstractRendering{


	/*装载重<表单>需要使用到的组件*/
	private IMANComponentForm   form;

	/*每个属性的RendererComponent装载到vector中*/
	private Vector propertyRendererComponents = new Vector();

	/**
	 * Cache for the IMANComponentForm Class object, filled on first use through class$ and then
	 * shared by all instances of this rendering.
	 */
	static Class class$com$velnerix$iman$kernel$IMANComponentForm;


	//构造函数
	public RoughRevMaster( IMANComponent component ) throws Exception{
		super(component);
		// The form class is looked up by name only while the cached field is still null, then
		// reused; the isInstance test decides whether this rendering can work with the component
		// at all.
		if ((class$com$velnerix$iman$kernel$IMANComponentForm == null ? (class$com$velnerix$iman$kernel$IMANComponentForm = RoughRevMaster.class$("com.velnerix.iman.kernel.IMANComponentForm")) : class$com$velnerix$iman$kernel$IMANComponentForm).isInstance(component)){
		    form = (IMANComponentForm)component;
		    // Must run after form is assigned, because loadRendering reads every property through
		    // form.
		    loadRendering();
		}
		else{
			// Non-form components get an error box and no panel; form stays null, and
			// saveRendering checks for that before touching it.
			MessageBox.post("Construct function failed to load rendering !","错误",3);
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
        // name "PartNo" give "T.PartNo.DISPLAYNAME".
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

        // All fifteen label and editor pairs go into this single grid panel, which is later
        // wrapped in a scroll pane.
        JPanel panel = new JPanel(new PropertyLayout(5,5,5,5,5,5));

		// Each property gets its own wrapper that supplies its label text and editor widget. The
		// first five, MatNo through PartName, are built with the first flag true and the remaining
		// ten with it false.
		IMANProperty MatNo_p = form.getFormIMANProperty("MatNo");
	    DrameVikPropertyRendererComponent MatNo =  new DrameVikPropertyRendererComponent( MatNo_p , true , true);

	    IMANProperty RoughNo_p = form.getFormIMANProperty("RoughNo");
	    DrameVikPropertyRendererComponent RoughNo =  new DrameVikPropertyRendererComponent( RoughNo_p , true , true);

	    IMANProperty RoughType_p = form.getFormIMANProperty("RoughType");
	    DrameVikPropertyRendererComponent RoughType =  new DrameVikPropertyRendererComponent( RoughType_p , true , true);

        IMANProperty PartNo_p = form.getFormIMANProperty("PartNo");
	    DrameVikPropertyRendererComponent PartNo =  new DrameVikPropertyRendererComponent( PartNo_p , true , true);

        IMANProperty PartName_p = form.getFormIMANProperty("PartName");
	    DrameVikPropertyRendererComponent PartName =  new DrameVikPropertyRendererComponent( PartName_p , true , true);


		// From here on every wrapper is built with both flags set as false, true.
		IMANProperty TechCondition_p = form.getFormIMANProperty("TechCondition");
		DrameVikPropertyRendererComponent TechCondition =  new DrameVikPropertyRendererComponent( TechCondition_p , false , true);

		IMANProperty MatMark_p = form.getFormIMANProperty("MatMark");
        DrameVikPropertyRendererComponent MatMark =  new DrameVikPropertyRendererComponent( MatMark_p , false , true);


		IMANProperty HT_Status_p = form.getFormIMANProperty("HT_Status");
        DrameVikPropertyRendererComponent HT_Status =  new DrameVikPropertyRendererComponent( HT_Status_p , false , true);

		IMANProperty FT_Status_p = form.getFormIMANProperty("FT_Status");
        DrameVikPropertyRendererComponent FT_Status =  new DrameVikPropertyRendererComponent( FT_Status_p , false , true);

		IMANProperty SizeStandard_p = form.getFormIMANProperty("SizeStandard");
        DrameVikPropertyRendererComponent SizeStandard =  new DrameVikPropertyRendererComponent( SizeStandard_p , false , true);


		IMANProperty MachNorm_p = form.getFormIMANProperty("MachNorm");
        DrameVikPropertyRendererComponent MachNorm =  new DrameVikPropertyRendererComponent( MachNorm_p , false , true);

		IMANProperty RoughWeight_p = form.getFormIMANProperty("RoughWeight");
        DrameVikPropertyRendererComponent RoughWeight =  new DrameVikPropertyRendererComponent( RoughWeight_p , false , true);

		IMANProperty WeightUnit_p = form.getFormIMANProperty("WeightUnit");
        DrameVikPropertyRendererComponent WeightUnit =  new DrameVikPropertyRendererComponent( WeightUnit_p , false , true);

		IMANProperty ProduceMethod_p = form.getFormIMANProperty("ProduceMethod");
        DrameVikPropertyRendererComponent ProduceMethod =  new DrameVikPropertyRendererComponent( ProduceMethod_p , false , true);

		IMANProperty Remark_p = form.getFormIMANProperty("Remark");
        DrameVikPropertyRendererComponent Remark =  new DrameVikPropertyRendererComponent( Remark_p , false , true);
		
		// In each constraint the first number is the row and the second the column. Rows run from
		// 1 to 15 in the same order as the wrappers are stored below, with the right-aligned label
		// in column 1 and the left-aligned editor in column 2.
		panel.add("1.1.right.center.preferred.preferred" , new JLabel(MatNo.getPropertyDisplayName()));
		panel.add("1.2.left.center.preferred.preferred" , MatNo.getPropertyRenderer());

		panel.add("2.1.right.center.preferred.preferred" , new JLabel(RoughNo.getPropertyDisplayName()));
		panel.add("2.2.left.center.preferred.preferred" , RoughNo.getPropertyRenderer());

		panel.add("3.1.right.center.preferred.preferred" , new JLabel(RoughType.getPropertyDisplayName()));
		panel.add("3.2.left.center.preferred.preferred", RoughType.getPropertyRenderer());

        panel.add("4.1.right.center.preferred.preferred", new JLabel(PartNo.getPropertyDisplayName()));
        panel.add("4.2.left.center.preferred.preferred", PartNo.getPropertyRenderer());
        
        panel.add("5.1.right.center.preferred.preferred", new JLabel(PartName.getPropertyDisplayName()));
        panel.add("5.2.left.center.preferred.preferred", PartName.getPropertyRenderer());

        panel.add("6.1.right.center.preferred.preferred", new JLabel(TechCondition.getPropertyDisplayName()));
        panel.add("6.2.left.center.preferred.preferred", TechCondition.getPropertyRenderer());

        panel.add("7.1.right.center.preferred.preferred", new JLabel(MatMark.getPropertyDisplayName()));
        panel.add("7.2.left.center.preferred.preferred", MatMark.getPropertyRenderer());

		panel.add("8.1.right.center.preferred.preferred", new JLabel(HT_Status.getPropertyDisplayName()));
        panel.add("8.2.left.center.preferred.preferred", HT_Status.getPropertyRenderer());

       		panel.add("9.1.right.center.preferred.preferred", new JLabel(FT_Status.getPropertyDisplayName()));
        panel.add("9.2.left.center.preferred.preferred", FT_Status.getPropertyRenderer());

        	panel.add("10.1.right.center.preferred.preferred", new JLabel(SizeStandard.getPropertyDisplayName()));
        panel.add("10.2.left.center.preferred.preferred", SizeStandard.getPropertyRenderer());
        
        	panel.add("11.1.right.center.preferred.preferred", new JLabel(MachNorm.getPropertyDisplayName()));
        panel.add("11.2.left.center.preferred.preferred", MachNorm.getPropertyRenderer());

		panel.add("12.1.right.center.preferred.preferred", new JLabel(RoughWeight.getPropertyDisplayName()));
        panel.add("12.2.left.center.preferred.preferred", RoughWeight.getPropertyRenderer());
        
        	panel.add("13.1.right.center.preferred.preferred", new JLabel(WeightUnit.getPropertyDisplayName()));
        panel.add("13.2.left.center.preferred.preferred", WeightUnit.getPropertyRenderer());

		panel.add("14.1.right.center.preferred.preferred", new JLabel(ProduceMethod.getPropertyDisplayName()));
        panel.add("14.2.left.center.preferred.preferred", ProduceMethod.getPropertyRenderer());

		panel.add("15.1.right.center.preferred.preferred", new JLabel(Remark.getPropertyDisplayName()));
        panel.add("15.2.left.center.preferred.preferred", Remark.getPropertyRenderer());


        // The stored order matches the row order and sets the order in which saveRendering checks
        // fields, so when several required fields are empty, the message names the one listed
        // first.
        this.propertyRendererComponents.add(MatNo);
		this.propertyRendererComponents.add(RoughNo);
        this.propertyRendererComponents.add(RoughType);
        this.propertyRendererComponents.add(PartNo);
        this.propertyRendererComponents.add(PartName);

		this.propertyRendererComponents.add(TechCondition);
		
		this.propertyRendererComponents.add(MatMark);
        this.propertyRendererComponents.add(HT_Status);
        this.propertyRendererComponents.add(FT_Status);

		this.propertyRendererComponents.add(SizeStandard);
		this.propertyRendererComponents.add(MachNorm);
		this.propertyRendererComponents.add(RoughWeight);

		this.propertyRendererComponents.add(WeightUnit);
		this.propertyRendererComponents.add(ProduceMethod);
		this.propertyRendererComponents.add(Remark);


		// The grid is placed in a scroll pane filling the centre, so all fifteen rows stay
		// reachable when the rendering is shorter than the panel.
		this.setLayout( new BorderLayout() );
		this.add("Center" , new JScrollPane(panel) );


	}


	//重写抽象类:AbstractRendering中保存表单的方法
    public void saveRendering(){
        // Returns without locking when the constructor rejected the component, so the finally
        // block below is only reached with a non-null form.
        if (form == null) return;

        try{
            // Locking comes first; every exit below, including the early return for an empty
            // required field, goes through the finally block that unlocks.
            form.lock();   //表单LOCK
            Vector editableProperties = new Vector();

            for(int i = 0 ;i < this.propertyRendererComponents.size(); i++ ){

                    DrameVikPropertyRendererComponent rendererCom = (DrameVikPropertyRendererComponent)this.propertyRendererComponents.get(i);
                    // Read for every wrapper, even disabled or read-only ones, but used only for
                    // wrappers that pass the next check.
                    Object obj = rendererCom.getEditableValue(true);
                    // Only properties that are both enabled and modifiable are validated, written
                    // and collected for saving; the rest are left as they are.
                    if(rendererCom.isPropertyEnabled() && rendererCom.isPropertyModifiable()){

                        if (rendererCom.isPropertyRequired()) {
                            Object object = rendererCom.getEditableValue(false);
                            // A null value, or one that is empty after trimming, counts as
                            // missing, e.g. "  " is rejected while "0" passes.
                            if (object == null || (object.toString()).trim().length() < 1) {
                                // The message uses the wrapper's own display name; the return
                                // skips setIMANProperties and save, but the finally block still
                                // unlocks the form.
                                MessageBox.post(rendererCom.getPropertyDisplayName() + " 不能为空", "消息", 1);
                                return;
                            }
                        }
                        // A null edited value is not written, yet the property is still added to
                        // the list passed to setIMANProperties.
                        if(obj != null) {
                            rendererCom.saveValueData(obj);
                        }
                        editableProperties.add(rendererCom.getIMANProperty());
                    }
            }

            // Copies the collected properties into an array in the same order as the wrappers,
            // e.g. three editable wrappers give an array of length three.
            IMANProperty[] saveProperties = new IMANProperty[editableProperties.size()];
            for( int k = 0; k < saveProperties.length; k ++ ){
                saveProperties[k] = (IMANProperty)editableProperties.get(k);
            }
            // save runs only after every collected property has been set on the form.
            form.setIMANProperties(saveProperties);
            form.save(); //最新的表单
 }catch(Exception e){

         // Any failure while locking, setting or saving is printed and shown to the user; the
         // unlock below still runs.
         e.printStackTrace();
         com.velnerix.util.MessageBox.post(e);
 }finally{
        try {
            // Printed before every unlock attempt, whether the save succeeded, failed or stopped
            // on a required field.
            System.out.println("form unlock");
            form.unlock();   //表单解锁
             }
         catch (IMANException imane) {
            // A failed unlock is only printed; it is not shown to the user and not passed to the
            // caller.
            imane.printStackTrace();
            }
     }
     }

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
