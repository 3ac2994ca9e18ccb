/*
 * Builds and saves a Swing editing panel for a form component. The constructor accepts only an
 * IMANComponentForm, keeps it in form and calls loadRendering. loadRendering fills three label
 * rows from the ItemRevision found through the form's whereReferenced list. It then adds 31 rows,
 * each pairing a form property's display name with its renderer, inside a scroll pane, and records
 * every renderer in propertyRendererComponents. saveRendering depends on that vector: it locks the
 * form, validates required fields, writes values back, saves the form and unlocks it in a finally
 * block.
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

public class MatRationMEOPRevMaster extends AbstractRendering {
	/**
	 * Set only when the constructor receives an IMANComponentForm; otherwise it stays null, and
	 * saveRendering uses that null to do nothing.
	 */
	private IMANComponentForm form;
	/**
	 * Raw Vector of DrameVikPropertyRendererComponent, filled by loadRendering and walked in the
	 * same order by saveRendering. loadRendering appends without clearing, so each further call
	 * adds another 31 entries.
	 */
	private Vector propertyRendererComponents;
	
	/**
	 * Any exception from super or from loadRendering, such as an IMANException while reading
	 * properties, propagates to the caller of this constructor.
	 */
	public MatRationMEOPRevMaster(IMANComponent component) throws Exception {
		super(component);
		
		// Must be created before loadRendering runs, because loadRendering adds every renderer to
		// it.
		propertyRendererComponents = new Vector();// 用以存放属性的中间变量
		
		// A component of any other type only gets an error message box; no panel is built and form
		// remains null.
		if (component instanceof IMANComponentForm) {// 判断当前构件是否是IMANComponentForm的子类
			form = (IMANComponentForm) component;
			loadRendering();// 构造界面
		}else{
			MessageBox.post("Construct function failed to load rendering !","Error",3);
		}
	}
	
	/**
	 * 返回此Form所关联的ItemRevision
	 * @return ItemRevision or null
	 * @throws IMANException
	 */
	private IMANComponentItemRevision getReferenceItemRevision() throws IMANException{
		// Only the first referencing context is examined. If that context is not an ItemRevision,
		// null is returned even when a later context is one.
		IMANComponentItemRevision itemRev = null;
		// An empty array (the form is referenced by nothing) skips the cast and yields null.
		AIFComponentContext[] contexts = form.whereReferenced();
		if(contexts.length > 0 &&
				contexts[0].getComponent() instanceof IMANComponentItemRevision){
			itemRev = (IMANComponentItemRevision)contexts[0].getComponent();
		}
		return itemRev;
	}
	
	/**
	 * Builds a registry key from the form's type and the property name. For example, a form type T
	 * and the name item_id give the key T.item_id.DISPLAYNAME, and the registry text for that key
	 * is used as the label.
	 */
	private String getDisplayName(String name){
		Registry registry = Registry.getRegistry(this);
		String keyname = new StringBuffer()
			.append(form.getType())
			.append(".")
			.append(name)
			.append(".DISPLAYNAME").toString();
		// The lookup passes Null as a default, so a missing key returns Null and the raw property
		// name is shown instead. An entry whose text is exactly Null is treated the same as a
		// missing one.
		if("Null".equals(registry.getString(keyname, "Null"))){
			return name;
		}else{
			return registry.getString(keyname);
		}		
	}

	/**
	 * Suppresses unchecked warnings from adding to the raw Vector. Reads the referencing
	 * ItemRevision and each form property by its internal name, lays them out one per row, and
	 * registers every renderer for saving. It throws IMANException when a property read fails,
	 * leaving the panel partly built and unattached.
	 */
	@SuppressWarnings("unchecked")
	public void loadRendering() throws IMANException {

		// 显示关联的ItemRevision的基本信息
		IMANComponentItemRevision itemRev = this.getReferenceItemRevision();
		// Blank placeholder text keeps the three item labels visible with a width when there is no
		// referencing ItemRevision or a value is empty.
		JLabel itemId = new JLabel("       ");
		JLabel itemName = new JLabel("       ");
		JLabel itemRevision = new JLabel("       ");
		// With no referencing ItemRevision the three labels keep their blanks, but their registry
		// labels in rows 1 to 3 are still shown.
		if(itemRev != null){
			itemId.setText(itemRev.getProperty("item_id"));
			itemName.setText(itemRev.getProperty("object_name"));
			itemRevision.setText(itemRev.getProperty("item_revision_id"));
		}
		
		JPanel panel = new JPanel(new PropertyLayout(8, 8, 5, 5, 10, 5));
		
		// 创建显示属性的YuanDongPropertyRendererComponent
		IMANProperty gongxuhao_p = form.getFormIMANProperty("OpNo");
		// The first five properties created (OpNo, OpChargeMan, OfferUnit, OpCode, IsKeyOp) pass
		// true as the second constructor argument and the other 26 pass false. The third argument
		// is true for all of them, so a new property should copy the flags of a comparable
		// existing one.
		DrameVikPropertyRendererComponent gongxuhao = new DrameVikPropertyRendererComponent(gongxuhao_p, true, true);
		
		IMANProperty gongxu_zhuguan_gongyiyuan_p = form.getFormIMANProperty("OpChargeMan");
		DrameVikPropertyRendererComponent gongxu_zhuguan_gongyiyuan = new DrameVikPropertyRendererComponent(gongxu_zhuguan_gongyiyuan_p, true, true);
		
		IMANProperty chengzhidanwei_p = form.getFormIMANProperty("OfferUnit");
		DrameVikPropertyRendererComponent chengzhidanwei = new DrameVikPropertyRendererComponent(chengzhidanwei_p, true, true);
		
		IMANProperty gongxucaozuoma_p = form.getFormIMANProperty("OpCode");
		DrameVikPropertyRendererComponent gongxucaozuoma = new DrameVikPropertyRendererComponent(gongxucaozuoma_p, true, true);
		
		IMANProperty shifouguanjiangongxu_p = form.getFormIMANProperty("IsKeyOp");
		DrameVikPropertyRendererComponent shifouguanjiangongxu = new DrameVikPropertyRendererComponent(shifouguanjiangongxu_p, true, true);
		
		IMANProperty kongzhixiangmu_p = form.getFormIMANProperty("ControlProj");
		DrameVikPropertyRendererComponent kongzhixiangmu = new DrameVikPropertyRendererComponent(kongzhixiangmu_p, false, true);
		
		IMANProperty yuancailiaodaima_p = form.getFormIMANProperty("MatCode");
		DrameVikPropertyRendererComponent yuancailiaodaima = new DrameVikPropertyRendererComponent(yuancailiaodaima_p, false, true);
		
		IMANProperty cailiaofenlei_p = form.getFormIMANProperty("MatType");
		DrameVikPropertyRendererComponent cailiaofenlei = new DrameVikPropertyRendererComponent(cailiaofenlei_p, false, true);
		
		IMANProperty cailiaomingcheng_p = form.getFormIMANProperty("MatName");
		DrameVikPropertyRendererComponent cailiaomingcheng = new DrameVikPropertyRendererComponent(cailiaomingcheng_p, false, true);
		
		IMANProperty cailiaopaihao_p = form.getFormIMANProperty("MatMark");
		DrameVikPropertyRendererComponent cailiaopaihao = new DrameVikPropertyRendererComponent(cailiaopaihao_p, false, true);
		
		IMANProperty cailiaobiaozhun_p = form.getFormIMANProperty("MatStandard");
		DrameVikPropertyRendererComponent cailiaobiaozhun = new DrameVikPropertyRendererComponent(cailiaobiaozhun_p, false, true);
		
		IMANProperty cailiaoguige_p = form.getFormIMANProperty("MatSpec");
		DrameVikPropertyRendererComponent cailiaoguige = new DrameVikPropertyRendererComponent(cailiaoguige_p, false, true);
		
		IMANProperty cailiaoguigebiaozhun_p = form.getFormIMANProperty("MatSpecStandard");
		DrameVikPropertyRendererComponent cailiaoguigebiaozhun = new DrameVikPropertyRendererComponent(cailiaoguigebiaozhun_p, false, true);
		
		IMANProperty cailiaozhuangtai_p = form.getFormIMANProperty("MatStatus");
		DrameVikPropertyRendererComponent cailiaozhuangtai = new DrameVikPropertyRendererComponent(cailiaozhuangtai_p, false, true);
		
		IMANProperty dinggouchicun_p = form.getFormIMANProperty("OrderSize");
		DrameVikPropertyRendererComponent dinggouchicun = new DrameVikPropertyRendererComponent(dinggouchicun_p, false, true);
		
		IMANProperty maopichicun_p = form.getFormIMANProperty("RoughSize");
		DrameVikPropertyRendererComponent maopichicun = new DrameVikPropertyRendererComponent(maopichicun_p, false, true);
		
		IMANProperty dangelingjianchicun_p = form.getFormIMANProperty("SinglePartSize");
		DrameVikPropertyRendererComponent dangelingjianchicun = new DrameVikPropertyRendererComponent(dangelingjianchicun_p, false, true);
		
		IMANProperty bangliaozhi_maopishu_p = form.getFormIMANProperty("SR_Qty");
		DrameVikPropertyRendererComponent bangliaozhi_maopishu = new DrameVikPropertyRendererComponent(bangliaozhi_maopishu_p, false, true);
		
		IMANProperty bangliaozhi_lingjianliang_p = form.getFormIMANProperty("SP_Qty");
		DrameVikPropertyRendererComponent bangliaozhi_lingjianliang = new DrameVikPropertyRendererComponent(bangliaozhi_lingjianliang_p, false, true);
		
		IMANProperty banliaozhi_bantiao_p = form.getFormIMANProperty("BoardQty");
		DrameVikPropertyRendererComponent banliaozhi_bantiao = new DrameVikPropertyRendererComponent(banliaozhi_bantiao_p, false, true);
		
		IMANProperty banliaozhi_lingjianshu_p = form.getFormIMANProperty("BP_Qty");
		DrameVikPropertyRendererComponent banliaozhi_lingjianshu = new DrameVikPropertyRendererComponent(banliaozhi_lingjianshu_p, false, true);
		
		IMANProperty yuancailiao_lingjianshu_p = form.getFormIMANProperty("MP_Qty");
		DrameVikPropertyRendererComponent yuancailiao_lingjianshu = new DrameVikPropertyRendererComponent(yuancailiao_lingjianshu_p, false, true);
		
		IMANProperty danjianlingjian_jingzhong_p = form.getFormIMANProperty("SP_Weight");
		DrameVikPropertyRendererComponent danjianlingjian_jingzhong = new DrameVikPropertyRendererComponent(danjianlingjian_jingzhong_p, false, true);
		
		IMANProperty dantailingjian_jingzhong_p = form.getFormIMANProperty("ST_Weight");
		DrameVikPropertyRendererComponent dantailingjian_jingzhong = new DrameVikPropertyRendererComponent(dantailingjian_jingzhong_p, false, true);
		
		IMANProperty danjiancailiaodinge_p = form.getFormIMANProperty("SP_MatRation");
		DrameVikPropertyRendererComponent danjiancailiaodinge = new DrameVikPropertyRendererComponent(danjiancailiaodinge_p, false, true);
		
		IMANProperty dantaicailiaodinge_p = form.getFormIMANProperty("ST_MatRation");
		DrameVikPropertyRendererComponent dantaicailiaodinge = new DrameVikPropertyRendererComponent(dantaicailiaodinge_p, false, true);
		
		IMANProperty cailiaoliyonglv_p = form.getFormIMANProperty("MatUseRate");
		DrameVikPropertyRendererComponent cailiaoliyonglv = new DrameVikPropertyRendererComponent(cailiaoliyonglv_p, false, true);
		
		IMANProperty shijianyongliaochicun_p = form.getFormIMANProperty("TestMatSize");
		DrameVikPropertyRendererComponent shijianyongliaochicun = new DrameVikPropertyRendererComponent(shijianyongliaochicun_p, false, true);
		
		IMANProperty shijianyongliaoshuliang_p = form.getFormIMANProperty("TestMatQty");
		DrameVikPropertyRendererComponent shijianyongliaoshuliang = new DrameVikPropertyRendererComponent(shijianyongliaoshuliang_p, false, true);
		
		IMANProperty beizhu_p = form.getFormIMANProperty("Remark");
		DrameVikPropertyRendererComponent beizhu = new DrameVikPropertyRendererComponent(beizhu_p, false, true);
		
		IMANProperty genggaidanhao_p = form.getFormIMANProperty("CR_No");
		DrameVikPropertyRendererComponent genggaidanhao = new DrameVikPropertyRendererComponent(genggaidanhao_p, false, true);
		
		// 每行左侧放标签，右侧放属性的显示构件
		panel.add("1.1.right.center.preferred.preferred",new JLabel(this.getDisplayName("item_id")));
		// Constraint strings read row.column followed by alignment and sizing. Rows 1 to 3 show
		// the item revision and rows 4 to 34 show form properties. A new row needs the next free
		// row number, or it overlaps an existing one.
		panel.add("1.2.left.center.preferred.preferred",itemId);
		// Rows 1 to 3 take their labels from getDisplayName and the registry. Form-property rows
		// take theirs from the renderer's getPropertyDisplayName.
		panel.add("2.1.right.center.preferred.preferred",new JLabel(this.getDisplayName("object_name")));
		panel.add("2.2.left.center.preferred.preferred", itemName);
		panel.add("3.1.right.center.preferred.preferred",new JLabel(this.getDisplayName("item_revision_id")));
		panel.add("3.2.left.center.preferred.preferred",itemRevision);
		// Display order differs from creation order. OpCode is row 4, OfferUnit row 5 and IsKeyOp
		// row 6, while OpNo and OpChargeMan, created first, appear at rows 33 and 34.
		panel.add("4.1.right.center.preferred.preferred",new JLabel(gongxucaozuoma.getPropertyDisplayName()));
		panel.add("4.2.left.center.preferred.preferred", gongxucaozuoma.getPropertyRenderer());
		panel.add("5.1.right.center.preferred.preferred",new JLabel(chengzhidanwei.getPropertyDisplayName()));
		panel.add("5.2.left.center.preferred.preferred", chengzhidanwei.getPropertyRenderer());
		panel.add("6.1.right.center.preferred.preferred",new JLabel(shifouguanjiangongxu.getPropertyDisplayName()));
		panel.add("6.2.left.center.preferred.preferred", shifouguanjiangongxu.getPropertyRenderer());
		panel.add("7.1.right.center.preferred.preferred",new JLabel(kongzhixiangmu.getPropertyDisplayName()));
		panel.add("7.2.left.center.preferred.preferred", kongzhixiangmu.getPropertyRenderer());
		panel.add("8.1.right.center.preferred.preferred",new JLabel(yuancailiaodaima.getPropertyDisplayName()));
		panel.add("8.2.left.center.preferred.preferred", yuancailiaodaima.getPropertyRenderer());
		panel.add("9.1.right.center.preferred.preferred",new JLabel(cailiaofenlei.getPropertyDisplayName()));
		panel.add("9.2.left.center.preferred.preferred", cailiaofenlei.getPropertyRenderer());
		panel.add("10.1.right.center.preferred.preferred",new JLabel(cailiaomingcheng.getPropertyDisplayName()));
		panel.add("10.2.left.center.preferred.preferred", cailiaomingcheng.getPropertyRenderer());
		panel.add("11.1.right.center.preferred.preferred",new JLabel(cailiaopaihao.getPropertyDisplayName()));
		panel.add("11.2.left.center.preferred.preferred", cailiaopaihao.getPropertyRenderer());
		panel.add("12.1.right.center.preferred.preferred",new JLabel(cailiaobiaozhun.getPropertyDisplayName()));
		panel.add("12.2.left.center.preferred.preferred", cailiaobiaozhun.getPropertyRenderer());
		panel.add("13.1.right.center.preferred.preferred",new JLabel(cailiaoguige.getPropertyDisplayName()));
		panel.add("13.2.left.center.preferred.preferred", cailiaoguige.getPropertyRenderer());
		panel.add("14.1.right.center.preferred.preferred",new JLabel(cailiaoguigebiaozhun.getPropertyDisplayName()));
		panel.add("14.2.left.center.preferred.preferred", cailiaoguigebiaozhun.getPropertyRenderer());
		panel.add("15.1.right.center.preferred.preferred",new JLabel(cailiaozhuangtai.getPropertyDisplayName()));
		panel.add("15.2.left.center.preferred.preferred", cailiaozhuangtai.getPropertyRenderer());
		panel.add("16.1.right.center.preferred.preferred",new JLabel(dinggouchicun.getPropertyDisplayName()));
		panel.add("16.2.left.center.preferred.preferred", dinggouchicun.getPropertyRenderer());
		panel.add("17.1.right.center.preferred.preferred",new JLabel(maopichicun.getPropertyDisplayName()));
		panel.add("17.2.left.center.preferred.preferred", maopichicun.getPropertyRenderer());
		panel.add("18.1.right.center.preferred.preferred",new JLabel(dangelingjianchicun.getPropertyDisplayName()));
		panel.add("18.2.left.center.preferred.preferred", dangelingjianchicun.getPropertyRenderer());
		panel.add("19.1.right.center.preferred.preferred",new JLabel(bangliaozhi_maopishu.getPropertyDisplayName()));
		panel.add("19.2.left.center.preferred.preferred", bangliaozhi_maopishu.getPropertyRenderer());
		panel.add("20.1.right.center.preferred.preferred",new JLabel(bangliaozhi_lingjianliang.getPropertyDisplayName()));
		panel.add("20.2.left.center.preferred.preferred", bangliaozhi_lingjianliang.getPropertyRenderer());
		panel.add("21.1.right.center.preferred.preferred",new JLabel(banliaozhi_bantiao.getPropertyDisplayName()));
		panel.add("21.2.left.center.preferred.preferred", banliaozhi_bantiao.getPropertyRenderer());
		panel.add("22.1.right.center.preferred.preferred",new JLabel(banliaozhi_lingjianshu.getPropertyDisplayName()));
		panel.add("22.2.left.center.preferred.preferred", banliaozhi_lingjianshu.getPropertyRenderer());
		panel.add("23.1.right.center.preferred.preferred",new JLabel(yuancailiao_lingjianshu.getPropertyDisplayName()));
		panel.add("23.2.left.center.preferred.preferred", yuancailiao_lingjianshu.getPropertyRenderer());
		panel.add("24.1.right.center.preferred.preferred",new JLabel(danjianlingjian_jingzhong.getPropertyDisplayName()));
		panel.add("24.2.left.center.preferred.preferred", danjianlingjian_jingzhong.getPropertyRenderer());
		panel.add("25.1.right.center.preferred.preferred",new JLabel(dantailingjian_jingzhong.getPropertyDisplayName()));
		panel.add("25.2.left.center.preferred.preferred", dantailingjian_jingzhong.getPropertyRenderer());
		panel.add("26.1.right.center.preferred.preferred",new JLabel(danjiancailiaodinge.getPropertyDisplayName()));
		panel.add("26.2.left.center.preferred.preferred", danjiancailiaodinge.getPropertyRenderer());
		panel.add("27.1.right.center.preferred.preferred",new JLabel(dantaicailiaodinge.getPropertyDisplayName()));
		panel.add("27.2.left.center.preferred.preferred", dantaicailiaodinge.getPropertyRenderer());
		panel.add("28.1.right.center.preferred.preferred",new JLabel(cailiaoliyonglv.getPropertyDisplayName()));
		panel.add("28.2.left.center.preferred.preferred", cailiaoliyonglv.getPropertyRenderer());
		panel.add("29.1.right.center.preferred.preferred",new JLabel(shijianyongliaochicun.getPropertyDisplayName()));
		panel.add("29.2.left.center.preferred.preferred", shijianyongliaochicun.getPropertyRenderer());
		panel.add("30.1.right.center.preferred.preferred",new JLabel(shijianyongliaoshuliang.getPropertyDisplayName()));
		panel.add("30.2.left.center.preferred.preferred", shijianyongliaoshuliang.getPropertyRenderer());
		panel.add("31.1.right.center.preferred.preferred",new JLabel(beizhu.getPropertyDisplayName()));
		panel.add("31.2.left.center.preferred.preferred", beizhu.getPropertyRenderer());
		
		// Rows 32 to 34 continue the sequence; the following row is 35.
		panel.add("32.1.right.center.preferred.preferred",new JLabel(genggaidanhao.getPropertyDisplayName()));
		panel.add("32.2.left.center.preferred.preferred", genggaidanhao.getPropertyRenderer());
		panel.add("33.1.right.center.preferred.preferred",new JLabel(gongxuhao.getPropertyDisplayName()));
		panel.add("33.2.left.center.preferred.preferred", gongxuhao.getPropertyRenderer());
		panel.add("34.1.right.center.preferred.preferred",new JLabel(gongxu_zhuguan_gongyiyuan.getPropertyDisplayName()));
		panel.add("34.2.left.center.preferred.preferred", gongxu_zhuguan_gongyiyuan.getPropertyRenderer());
		
		
		// 加入到Vector中，便于统一处理
		propertyRendererComponents.add(gongxuhao);
		// Vector order, not row order, decides the validation order in saveRendering. OpNo and
		// OpChargeMan are checked first, so an empty required OpNo is reported before any other
		// empty field. A renderer shown on the panel but left out of this vector is displayed but
		// never saved.
		propertyRendererComponents.add(gongxu_zhuguan_gongyiyuan);
		propertyRendererComponents.add(gongxucaozuoma);
		propertyRendererComponents.add(chengzhidanwei);
		propertyRendererComponents.add(shifouguanjiangongxu);
		propertyRendererComponents.add(kongzhixiangmu);
		propertyRendererComponents.add(yuancailiaodaima);
		propertyRendererComponents.add(cailiaofenlei);
		propertyRendererComponents.add(cailiaomingcheng);
		propertyRendererComponents.add(cailiaopaihao);
		propertyRendererComponents.add(cailiaobiaozhun);
		propertyRendererComponents.add(cailiaoguige);
		propertyRendererComponents.add(cailiaoguigebiaozhun);
		propertyRendererComponents.add(cailiaozhuangtai);
		propertyRendererComponents.add(dinggouchicun);
		propertyRendererComponents.add(maopichicun);
		propertyRendererComponents.add(dangelingjianchicun);
		propertyRendererComponents.add(bangliaozhi_maopishu);
		propertyRendererComponents.add(bangliaozhi_lingjianliang);
		propertyRendererComponents.add(banliaozhi_bantiao);
		propertyRendererComponents.add(banliaozhi_lingjianshu);
		propertyRendererComponents.add(yuancailiao_lingjianshu);
		propertyRendererComponents.add(danjianlingjian_jingzhong);
		propertyRendererComponents.add(dantailingjian_jingzhong);
		propertyRendererComponents.add(danjiancailiaodinge);
		propertyRendererComponents.add(dantaicailiaodinge);
		propertyRendererComponents.add(cailiaoliyonglv);
		propertyRendererComponents.add(shijianyongliaochicun);
		propertyRendererComponents.add(shijianyongliaoshuliang);
		propertyRendererComponents.add(beizhu);
		
		// The vector now holds the same 31 renderers placed in rows 4 to 34.
		propertyRendererComponents.add(genggaidanhao);
		
		
		// 设置面板
		this.setLayout(new BorderLayout());
		// The constraint string Center puts the scroll pane in the centre of the BorderLayout, so
		// the 34 rows scroll when they are taller than the visible area.
		this.add("Center", new JScrollPane(panel));// 加入一个JScrollPane
	}
	
	/**
	 * Suppresses unchecked warnings from the raw Vector. Saving works only after loadRendering has
	 * filled propertyRendererComponents. With an empty vector, an empty property array is set and
	 * the form is still saved.
	 */
	@SuppressWarnings("unchecked")
	public void saveRendering() {
		// Covers the case where the constructor received a non-form component. Without this check,
		// form.lock and the finally block's form.unlock would throw NullPointerException.
		if (form == null) return;
		try {
			// Locking happens before any value is written. The finally block unlocks even on the
			// early return for a missing required value and when lock itself throws.
			form.lock();// 锁定Form
			// 存放IMANProperty的中间变量，只保存可用且可修改的属性
			Vector editableProperties = new Vector();
			for (int i = 0; i < propertyRendererComponents.size(); i++) {
				// 逐个处理
				DrameVikPropertyRendererComponent rendererCom = (DrameVikPropertyRendererComponent) propertyRendererComponents
						.get(i);
				// The value is read for every renderer, including disabled or read-only ones, but
				// it is used only when the property passes the check below.
				Object obj = rendererCom.getEditableValue(true);

				// Only properties that are both enabled and modifiable are written and passed to
				// setIMANProperties; all others are left untouched.
				if (rendererCom.isPropertyEnabled() && rendererCom.isPropertyModifiable()) {
					// A required value counts as empty when it is null or only whitespace. For
					// example, three spaces trim to length 0, so the message is shown and the
					// method returns. Renderers earlier in the loop have already had saveValueData
					// called, but setIMANProperties and save are skipped.
					if(rendererCom.isPropertyRequired()) {
						Object object = rendererCom.getEditableValue(false);
						if(object == null || object.toString().trim().length() < 1){
							MessageBox.post(rendererCom.getIMANProperty().getPropertyDisplayName() + "不能为空", "消息", 1);
							return;
						}
					}
					// A null editable value skips saveValueData, but the property is still added
					// to the list below and passed to setIMANProperties.
					if (obj != null) {
						rendererCom.saveValueData(obj);// 执行保存
					}
					editableProperties.add(rendererCom.getIMANProperty());// 加入到Vector中
				}
			}
			// Copies the raw Vector into a typed array in the same order, because
			// setIMANProperties takes an IMANProperty array.
			IMANProperty[] saveProperties = new IMANProperty[editableProperties.size()];
			for (int k = 0; k < saveProperties.length; k++) {
				saveProperties[k] = (IMANProperty) editableProperties.get(k);
			}
			// Properties are set on the form before save, so save writes the values the loop
			// stored through saveValueData.
			form.setIMANProperties(saveProperties);
			form.save();
		} catch (Exception e) {
			e.printStackTrace();
			MessageBox.post(e);
		} finally {
			// Unlock has its own try block, so an unlock failure is only printed and does not
			// replace an exception already reported above.
			try {
				form.unlock();// 解锁Form
			} catch (IMANException localIMANException) {
				localIMANException.printStackTrace();
			}
		}

	}
}
