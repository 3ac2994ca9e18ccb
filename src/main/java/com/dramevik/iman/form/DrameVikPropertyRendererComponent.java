/*
 * Builds and manages one Swing editor for a single IMANProperty of an IMANComponent, choosing the
 * widget from the property's type, LOV, array flag, enabled state and maximum string length. A
 * constructor resolves the property, calls buildPropertyRenderer once, and then registers the
 * object as a session component-event listener, so later events on the same component refresh the
 * widget through setUIFValue. Callers read the edited value with getEditableValue, which can
 * return null when nothing changed, and write it back with saveValueData or saveValue; both
 * dispatch on the widget's class and on the cached propType. The nested LogicalPanel,
 * ReferenceLink and LongTextPanel classes are widgets this builder creates, and each keeps a back
 * reference to its owner.
 */
package com.dramevik.iman.form;

import com.velnerix.aif.AIFClipboard;
import com.velnerix.aif.AIFPortal;
import com.velnerix.aif.AbstractAIFOperation;
import com.velnerix.aif.kernel.AIFComponentChangeEvent;
import com.velnerix.aif.kernel.AIFComponentEvent;
import com.velnerix.aif.kernel.AIFComponentPropertyChangeEvent;
import com.velnerix.aif.kernel.AIFInputEvent;
import com.velnerix.aif.kernel.AbstractAIFSession;
import com.velnerix.aif.kernel.InterfaceAIFComponentEventListener;
import com.velnerix.iman.commands.properties.PropertiesCommand;
import com.velnerix.iman.common.lov.LOVUIComponent;
import com.velnerix.iman.common.lov.MultiColumnLOVPopupButton;
import com.velnerix.iman.common.propertyrenderer.ArrayPropertyRendererComponent;
import com.velnerix.iman.common.propertyrenderer.LongTextDialog;
import com.velnerix.iman.kernel.IMANComponent;
import com.velnerix.iman.kernel.IMANComponentListOfValues;
import com.velnerix.iman.kernel.IMANComponentReleaseStatus;
import com.velnerix.iman.kernel.IMANDateFormat;
import com.velnerix.iman.kernel.IMANException;
import com.velnerix.iman.kernel.IMANFormProperty;
import com.velnerix.iman.kernel.IMANProperty;
import com.velnerix.iman.kernel.IMANSession;
import com.velnerix.iman.kernel.MultiColInfo;
import com.velnerix.util.DateButton;
import com.velnerix.util.FilterDocument;
import com.velnerix.util.HorizontalLayout;
import com.velnerix.util.HyperLink;
import com.velnerix.util.MessageBox;
import com.velnerix.util.Registry;
import com.velnerix.util.Utilities;
import com.velnerix.util.iPopupMenu;
import com.velnerix.util.iTextArea;
import com.velnerix.util.iTextField;
import com.velnerix.util.log.Debug;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Cursor;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

/**
	 * Purpose:  An editable component that represents a variety of property types. This
	 component can handle single valued and multi-valued properties, property type
	 string, integers, doubles floats, chars and strings that have LOV's. 
	 Also handles hyperlinks for reference properties and Browse for long string
	 values.<br>
*/
public class DrameVikPropertyRendererComponent  implements InterfaceAIFComponentEventListener
{
    /**
     * The current IMANProperty object that this panel represents.
     */
    protected IMANProperty property = null;

    /**
     * The required attribute for the current property. If true, the property must be set.
     */
    boolean required = false;

    /**
     * True if the property is enabled.
     */
    boolean enabled = true;

    /**
     * The Physical swing JComponent that represents the property, such as JTextField, JScrollPane,
     *  JPanel, etc.
     */
    protected JComponent propertyRenderer = null;

    /**
     *  A link to the referenced object, shown beside an LOV renderer.
     */
    protected JComponent additionalPropertyRenderer = null;

    /**
     * The IMANComponent that represents the object that owns the property.
     */
    protected IMANComponent component = null;

    /**
     * The property type of the current property.
     */
    protected int propType = -1;

    /**
     * The IMANComponent that this object references.
     */
    protected IMANComponent referenceObject = null;

    /**
     * The operation session.
     */
    protected AbstractAIFSession session;

    /**
     * Largest maximum length, inclusive, for which an editable string or note property gets a
     * single-line iTextField; a larger limit gets a wrapped iTextArea.
     */
    public static final int threshHold = 60;
    /**
     * Length used for string properties whose descriptor reports a maximum of zero or less, and
     * for the filter and field of any type that falls to the default switch branch.
     */
    public static final int DEFAULT_MAX_LENGTH = 32;
    /**
     * Length used for type 12 properties whose descriptor reports no positive maximum; since 1950
     * exceeds threshHold, such notes get a text area.
     */
    public static final int DEFAULT_MAX_PROP_NOTE_LENGTH = 1950;
    /**
     * Above this maximum length an editable string property is wrapped in a LongTextPanel with a
     * browse button, and a read-only property of any non-array type is shown in a non-editable
     * LongTextPanel.
     */
    public static final int LONG_TEXT_THRESHOLD = 2500;
    /**
     * Lazily filled cache of the Vector class; it is set on the first paste in a ReferenceLink and
     * used to build the clipboard DataFlavor.
     */
    static Class vectorClass;

    /** Construct a  DrameVikPropertyRendererComponent object.
     * @param prop The property for which the  DrameVikPropertyRendererComponent is constructed.
     */
    public DrameVikPropertyRendererComponent(IMANProperty prop)
    {
        // Not required and enabled; the property's own enabled flag is still checked while the
        // widget is built.
        this(prop, false, true);
    }

    /** Construct a DrameVikPropertyRendererComponent object.
     * @param prop The property for which the  DrameVikPropertyRendererComponent is
     constructed.
     * @param required The  required attribute for the property.
     * @param enabled The enabled attribute for the property.
     */
    public DrameVikPropertyRendererComponent(IMANProperty prop, boolean required, boolean enabled)
    {
        // The owning component and its session both come from the property, so prop must not be
        // null here. The renderer is built before the listener is registered, so any event that
        // arrives afterwards finds propertyRenderer already set.
        property    	 = prop;
        component    = property.getIMANComponent();
        session        = component.getSession();
        this.required  = required;
        this.enabled   = enabled;
        buildPropertyRenderer(required, enabled);
        session.addAIFComponentEventListener(this);
    }

    /**  Construct a DrameVikPropertyRendererComponent object.
     * @param com The object for which the DrameVikPropertyRendererComponent is constructed.
     * @param propertyName The name of the property to create a
     property renderer component.
     */
    public DrameVikPropertyRendererComponent(IMANComponent com, String propertyName)
    {
        // Not required and enabled, the same defaults as the single-property constructor.
        this(com, propertyName, false, true);
    }

    /**  Construct a PropertyRendererComponent object.
     * @param com The object for which the PropertyRenderer is constructed.
     * @param propertyName The name of the property to create a property renderer
     component.
     * @param required The  required attribute for the property.
     * @param enabled The  enabled attribute for the property.
     */
    public DrameVikPropertyRendererComponent(IMANComponent com, String propertyName, boolean required, boolean enabled)
    {
        component  = com;
        this.required = required;
        this.enabled = enabled;
        session = component.getSession();
        // If getIMANProperty throws, the exception is only printed. No renderer is built and no
        // listener is registered, so propertyRenderer stays null, and getEditableValue,
        // saveValueData, saveValue and setUIFValue all return early.
        try
        {
            property = com.getIMANProperty(propertyName);
            buildPropertyRenderer(required, enabled);
            session.addAIFComponentEventListener(this);
        }
        catch (IMANException imanValueException)
        {
            System.out.println(imanValueException.toString());
        }
    }

    /**   Builds the UI component that represents the property. Depending on the property
     * type it will create the appropriate UI component. It will check to see if it has a LOV
     * defined for it. If it has a LOV it will create a LOV component.
     */
    protected void buildPropertyRenderer(boolean required, boolean enabled)
    {
        // Holds the descriptor's limit for string and note types and for the read-only long-text
        // check; it stays 0 on the other branches.
        int maxStringLength = 0;

        // Without a property nothing can be queried, so a red "?" label becomes the renderer and
        // propType stays -1.
        if (property == null)
        {
            propertyRenderer = new JLabel("?");
            propertyRenderer.setForeground(Color.red);
            return;
        }
        String uifValue = property.getUIFValue();
        propType = property.getPropertyType();
        try
        {
            // Only a single-valued reference property can yield referenceObject. A failing lookup
            // is ignored and leaves it null, which later sends the property to the type switch or
            // to an empty ReferenceLink instead of a filled one.
            if ( (property != null) && property.isNotArray() && property.isReferenceType())
            {
                referenceObject = property.getReferenceValue();
            }
        }
        catch (IMANException e)
        {
        }

        IMANComponentListOfValues lov = null;
        try
        {
            // Any exception from getLOV is swallowed, so a failing lookup is treated the same as
            // having no LOV.
            lov = property.getLOV();
        }
        catch (Exception _ex)
        {
        }

        // Debug output appears only when the "propertyrender" debug key is on and does not affect
        // which widget is built.
        if (Debug.isOn("propertyrender"))
            System.out.println("Name=" + property.getPropertyName() + " Value=" + uifValue + " isEnabled=" +
                property.isEnabled() + "  referenceObject=" + referenceObject + "  Lov=" + lov);

        // Owning-group and owning-user references of non-form properties are always shown as a
        // ReferenceLink without the modify button, with a group or user icon. This check runs
        // before the array, LOV and enabled checks, so these two properties never get an editing
        // widget here.
        if (referenceObject != null && !(property instanceof IMANFormProperty) &&
            (property.getPropertyName().equals("owning_group") || property.getPropertyName().equals("owning_user")))
        {
            propertyRenderer = new ReferenceLink(this, referenceObject, false);
            Registry registry = Registry.getRegistry("com.velnerix.iman.common.propertyrenderer.propertyrenderer");
            if (property.getPropertyName().equals("owning_group"))
                ((ReferenceLink) propertyRenderer).setIcon(registry.getImageIcon("Group.ICON"));
            else
                ((ReferenceLink) propertyRenderer).setIcon(registry.getImageIcon("User.ICON"));
            ((ReferenceLink) propertyRenderer).setToolTipText(registry.getString("owningGroupUser.TIP"));
            return;
        }

        // Array properties are handed entirely to ArrayPropertyRendererComponent, which receives
        // the property's own enabled flag rather than the constructor's enabled argument.
        if(property.getPropertyDescriptor().isArray())
        {
            propertyRenderer = new ArrayPropertyRendererComponent(property, required, property.isEnabled());
            return;
        }

        // a property of a release status component is treated the same way as a disabled property
        if (enabled && property.isEnabled() && !(component instanceof IMANComponentReleaseStatus))
        {
            // An LOV takes precedence over the type switch. A multi-column LOV becomes a popup
            // button showing the UIF text, and any other LOV becomes an LOVUIComponent. When the
            // property also references an object, a link without the modify button is kept in
            // additionalPropertyRenderer for callers to place beside it.
            if (lov != null)
            {
                if (representsMultiColumnLOV(lov))
		        {
		            String displayName =  property.getPropertyDisplayName();
		            propertyRenderer   =  new MultiColumnLOVPopupButton(lov, displayName);
		            ((MultiColumnLOVPopupButton)propertyRenderer).setText(uifValue);
		        }
		        else
		        {
		            propertyRenderer = new LOVUIComponent(lov, uifValue, -1, required);
		        }
                if(!enabled)
	                propertyRenderer.setEnabled(enabled);
	            if(referenceObject != null)
	            {
	                additionalPropertyRenderer = new ReferenceLink(this,referenceObject, false);
	            }
                return;
            }
            // The cases dispatch on the numeric property type. The save methods map the same
            // numbers to char (1), date (2), double and float (3, 4), int (5), logical (6), short
            // (7), string (8), note (12) and reference setters (9, 10, 11, 13, 14).
            switch (propType)
            {
            case 1:
                // The char filter is built with 1 in the position where the string cases pass
                // their maximum length, together with the server encoding of the component's
                // session.
                FilterDocument filter = new FilterDocument(1, IMANSession.getServerEncodingName(component.getIMANSession()));
                propertyRenderer = new iTextField(filter, uifValue, 5, 1, required, null);
                break;
            case 2:
                // The date format is tied to the property's session. If reading the date throws, a
                // plain DateButton without that format replaces the first one and date stays null,
                // so the button ends up showing the raw UIF text.
                IMANDateFormat dateFormat = new IMANDateFormat( (IMANSession) property.getIMANComponent().getSession());
                propertyRenderer = new DateButton(dateFormat);
                Date date = null;
                try
                {
                    date = property.getDateValue();
                }
                catch (IMANException e)
                {
                    propertyRenderer = new DateButton();
                    ((DateButton) propertyRenderer).setText(uifValue);
                }
                // setDate runs even with a null date; the check after it then puts the UIF text on
                // the button, so an unset or unreadable date still shows the server's display
                // text.
                if (required == true)
                {
                    ((DateButton) propertyRenderer).setMandatory(true);
                }
                ((DateButton) propertyRenderer).setDate(date);
                if (date == null)
                {
                    ((DateButton) propertyRenderer).setText(uifValue);
                }
                break;
            case 3:
            case 4:
                // Double and float share one filter that accepts digits, '.', 'e', 'E' and a
                // negative sign, so "-1.5e3" can be typed. The text is parsed only when saved,
                // where bad input raises NumberFormatException.
                filter = new FilterDocument(-1, IMANSession.getServerEncodingName(component.getIMANSession()));
                filter.setAcceptedChars("0123456789.eE");
                filter.setNegativeAccepted(true);
                propertyRenderer = new iTextField(filter, uifValue, 20, -1, required, null);
                break;
            case 6:
                // The radio panel starts on true; if getLogicalValue throws, the value falls back
                // to false before setValue runs.
                propertyRenderer = new LogicalPanel(this);
                boolean logicalValue = false;
                try
                {
                    logicalValue = property.getLogicalValue();
                    
                }
                catch (IMANException e)
                {
                }
                ((LogicalPanel) propertyRenderer).setValue(logicalValue);
                break;
            case 9:
            case 10:
            case 11:
            case 13:
            case 14:
                // Editable reference types get a ReferenceLink with the modify button, whose popup
                // can paste or clear the reference. referenceObject may be null here, in which
                // case the link shows the registry's no-value text.
                propertyRenderer = new ReferenceLink(this, referenceObject,true);
                break;
            case 5:
            case 7:
                filter = new FilterDocument(-1, IMANSession.getServerEncodingName(component.getIMANSession()));
                // Both filters accept only the ten digits and, unlike the double/float filter, do
                // not enable the negative sign.
                filter.setAcceptedChars(propType == 5 ? "9876543210" : "1023456789");
                propertyRenderer = new iTextField(filter, uifValue, 20, -1, required, null);
                break;
            case 8:
                // Example: a limit of 0 becomes 32 and yields a single-line field; 128 yields a
                // wrapped three-row text area; 4000 exceeds LONG_TEXT_THRESHOLD, so the same area
                // is wrapped in a LongTextPanel with a browse button.
                maxStringLength = property.getDescriptor().getMaxStringLength();
                if(maxStringLength <= 0)
                    maxStringLength = DEFAULT_MAX_LENGTH;
                filter = new FilterDocument(maxStringLength, IMANSession.getServerEncodingName(component.getIMANSession()));
                if (maxStringLength <= threshHold)
                {
                    propertyRenderer = new iTextField(filter, uifValue, 20, maxStringLength, required, null);
                }
                else
                {
                    iTextArea textArea = new iTextArea(filter, uifValue, 3, 30, maxStringLength, required, null);
                    textArea.setLineWrap(true);
                    textArea.setWrapStyleWord(true);
                    textArea.setBorder(new EtchedBorder());
                    if(maxStringLength <= LONG_TEXT_THRESHOLD)
                    {
                        propertyRenderer = textArea;
                    }
                    else
                    {
                        propertyRenderer = new LongTextPanel(this, textArea);
                    }
                }
                break;
            case 12:
                // Notes follow the same length rule as strings but with a default of 1950, and
                // they never get a LongTextPanel, so a note limit of 4000 still yields a plain
                // text area.
                maxStringLength = property.getDescriptor().getMaxStringLength();
                if(maxStringLength <=0)
                     maxStringLength = DEFAULT_MAX_PROP_NOTE_LENGTH;
                 else
                 {
                    if (Debug.isOn("PROP_note"))
                        Debug.println("Max PROP_note length is " + maxStringLength);
                 }
                 filter = new FilterDocument(maxStringLength, IMANSession.getServerEncodingName(component.getIMANSession()));
                if (maxStringLength <= threshHold)
                {
                    propertyRenderer = new iTextField(filter, uifValue, 20, maxStringLength, required, null);
                }
                else
                {
                    propertyRenderer = new iTextArea(filter, uifValue, 3, 30, maxStringLength, required, null);
                    ((iTextArea) propertyRenderer).setLineWrap(true);
                    ((iTextArea) propertyRenderer).setWrapStyleWord(true);
                    ((iTextArea) propertyRenderer).setBorder(new EtchedBorder());
                }
                break;
            default:
                // Any type the switch does not list gets a 32-character text field.
                filter = new FilterDocument(DEFAULT_MAX_LENGTH, IMANSession.getServerEncodingName(component.getIMANSession()));
                propertyRenderer = new iTextField(filter, uifValue, 20, DEFAULT_MAX_LENGTH, required, null);
                break;
            }
            if(!enabled)
                propertyRenderer.setEnabled(enabled);
            return;
        }
        // From here on the property is not editable. A known referenced object gets a link without
        // the modify button, and a single-valued reference with no value gets an empty link
        // showing the no-value text.
        if(referenceObject != null)
        {
            propertyRenderer = new ReferenceLink(this, referenceObject, false);
            return;
        }
        else if ((property != null) && property.isNotArray() && property.isReferenceType())
        {
            propertyRenderer = new ReferenceLink(this, null, false);
            return;
        }

        // reaching here, the property is not editable

        if (uifValue == null || (uifValue != null && uifValue.length() == 0))
        {
            // Change the UIF to 15 spaces if there is none and property is disabled
            uifValue = "               ";
        }

        // The long-text check applies to any read-only type whose descriptor limit exceeds 2500.
        // The area is set non-editable, but its browse button still opens the LongTextDialog,
        // which receives the owner's enabled flag.
        maxStringLength = property.getDescriptor().getMaxStringLength();
        if(maxStringLength > LONG_TEXT_THRESHOLD)
        {
            FilterDocument filter = new FilterDocument(maxStringLength, IMANSession.getServerEncodingName(component.getIMANSession()));
            iTextArea textArea = new iTextArea(filter, uifValue, 3, 30, maxStringLength, required, null);
            textArea.setLineWrap(true);
            textArea.setWrapStyleWord(true);
            textArea.setBorder(new EtchedBorder());
            textArea.setEditable(false);
            propertyRenderer = new LongTextPanel(this, textArea);
            return;
        }

        // Read-only logicals are shown as a label. Only a UIF value of exactly "Y" is kept;
        // anything else, including the padded blank, shows "N".
        if (property.getPropertyType() == 6)
        {
            if (!uifValue.equals("Y"))
            {
                propertyRenderer = new JLabel("N");
            }
            else
            {
                propertyRenderer = new JLabel(uifValue);
            }
            return;
        }
        else if (uifValue == null || uifValue.length() < 1)
        {
            propertyRenderer = new iTextField(maxStringLength);
            propertyRenderer.setEnabled(enabled);
            propertyRenderer.setOpaque(false);
        }
        else if (required)
        {
            // Each read-only field is drawn non-opaque, and its enabled state follows the enabled
            // argument. Only the required branch also calls setRequestFocusEnabled(true).
            propertyRenderer = new iTextField(uifValue);
            propertyRenderer.setRequestFocusEnabled(true);
            propertyRenderer.setEnabled(enabled);
            propertyRenderer.setOpaque(false);
        }
        else
        {
            propertyRenderer = new iTextField(uifValue);
            propertyRenderer.setEnabled(enabled);
            propertyRenderer.setOpaque(false);
        }
    }

    /** Set the property renderer component for this property.
     */
    public void setPropertyRenderer(JComponent component)
    {
        // Replaces the widget without rebuilding anything. getEditableValue, saveValueData,
        // saveValue and setUIFValue then dispatch on the new widget's class, while propType still
        // comes from the original property.
        propertyRenderer = component;
    }

    /** Get the UI component that renders this property.
     */
    public JComponent getPropertyRenderer()
    {
        // Callers place this widget in their own layout; it is null only when the name-based
        // constructor could not resolve the property.
        return propertyRenderer;
    }

    /**
     * Get the localized display name of the property.
     */
    public String getPropertyDisplayName()
    {
        // Looks up "<component type>.<property name>.DISPLAYNAME" in this class's registry, with
        // "Null" as the default for a missing key; for type Item and property object_name the key
        // is "Item.object_name.DISPLAYNAME". When that lookup yields "Null", the server's display
        // name is returned instead.
        Registry registry = Registry.getRegistry(this);
        String keyname =  property.getIMANComponent().getType() + "." + property.getPropertyName() + ".DISPLAYNAME";
        if("Null".equals(registry.getString(keyname,"Null")))
            return property.getPropertyDisplayName();
        else
            return registry.getString(keyname);
    }

    /** A link to the referenced object, shown beside an LOV renderer.
     */
    public JComponent getAdditionalPropertyRenderer()
    {
        // Non-null only for an editable LOV property that also references an object; otherwise
        // null.
        return additionalPropertyRenderer;
    }

    public Frame getParentFrame(JComponent component)
    {
        // Walks up the AWT parent chain and returns the first Frame ancestor, or null when the
        // chain ends without one. The result parents message boxes and the properties command.
        Frame parentFrame = null;
        Object debugObject = component;
        while (debugObject != null && !(debugObject instanceof Frame))
        {
            debugObject = ( (Component) debugObject).getParent();
            if (debugObject instanceof Frame)
                parentFrame = (Frame) debugObject;
        }

        return parentFrame;
    }
    /**    Get the component that represents this property.
     */
    public IMANComponent getIMANComponent()
    {
        return component;
    }

    /** Get the property that this renderer represents.
     */
    public IMANProperty getIMANProperty()
    {
        return property;
    }

    /**
     Get the value of the physical UI component. Return the value in the form an object, string or boolean depending on what kind of UI component
     it is. Also checks to see if the current value of the component is equal to the value previously stored
       in the property. This will facilite in determing whether or not the value has been modified.
      */
    public Object getEditableValue(boolean b)
    {
        // b chooses the mode. With false the widget's raw value is returned. With true the value
        // is compared with the stored property value and null is returned when it is unchanged, so
        // a null result means there is nothing to save.
        if(Debug.isOn("propertyrender"))
            System.out.print("---getEditableValue() for " + property.getPropertyName() + ": ");
        if (propertyRenderer == null)
            return null;
        Object objValue = null;
        // Text fields, text areas and long-text panels yield plain strings and fall through to the
        // common comparison at the end.
        if (propertyRenderer instanceof JTextField)
        {
            objValue = ((JTextField) propertyRenderer).getText();
            if(Debug.isOn("propertyrender"))
                System.out.println("(JTextField) ^^^" + objValue + "^^^");
        }
        else if (propertyRenderer instanceof JTextArea)
        {
            objValue = ((JTextArea) propertyRenderer).getText();
            if(Debug.isOn("propertyrender"))
                System.out.println("(JTextArea) ^^^" + objValue + "^^^");
        }
        else if (propertyRenderer instanceof LongTextPanel)
        {
            objValue = ((LongTextPanel) propertyRenderer).getValue();
            if(Debug.isOn("propertyrender"))
                System.out.println("(LongTextPanel) ^^^" + objValue + "^^^");
        }
        else if (propertyRenderer instanceof DateButton)
        {
            // Dates return before the common check. With b true, both null gives null, an equal
            // Date gives null, a different Date is returned, and a cleared button over a stored
            // date gives "", which the save methods turn into setNullVerdict(true).
            objValue = ((DateButton) propertyRenderer).getDate();
            if(Debug.isOn("propertyrender"))
                System.out.println("(DateButton) ^^^" + objValue + "^^^");
            if (b)
            {
                Date originalDate = null;
                try
                {
                    originalDate = property.getDateValue();
                }
                catch (IMANException e)
                {
                }
                if (objValue == null && originalDate == null)
                    return null;
                if (objValue != null)
                {
                    if (objValue.equals(originalDate))
                        return null;
                    else
                    {
                        return objValue;
                    }
                }
                else
                    objValue = "";
            }
            return objValue;
        }
        else if(propertyRenderer instanceof LOVUIComponent)
        {
            // When the LOV has no selected value, its typed text is used instead, so free text
            // still reaches the comparison.
            objValue = ((LOVUIComponent) propertyRenderer).getValue();
            if(Debug.isOn("propertyrender"))
            System.out.println("(LOVUIComponent) ^^^" + objValue + "^^^");
            if(objValue == null)
            {
                objValue = ((LOVUIComponent)(propertyRenderer)).getText();
            }
        }
        else if (propertyRenderer instanceof ArrayPropertyRendererComponent)
        {
            // Arrays never return their elements here. With b true and pending modifications the
            // result is Boolean.TRUE, otherwise null; the array widget saves its own values in
            // saveValueData and saveValue.
            if (b)
            {
                boolean modified = ((ArrayPropertyRendererComponent)propertyRenderer).isValueModified();
                if(modified)
                {

                    objValue = modified;
                }
                else
                    objValue = null;
            }
            else
                objValue = null;

            if(Debug.isOn("propertyrender"))
                System.out.println("(ArrayPropertyRendererComponent) ^^^" + objValue + "^^^");
            return objValue;
            
        }
        else if (propertyRenderer instanceof LogicalPanel)
        {
            // With b true, the Boolean is compared with the stored logical value, which counts as
            // false if it cannot be read; equal values give null.
            objValue = ((LogicalPanel) propertyRenderer).getValue();
            if(Debug.isOn("propertyrender"))
                System.out.println("(LogicalPanel) ^^^" + objValue + "^^^");
            if (b)
            {
                boolean orgValue = false;
                try
                {
                    orgValue = property.getLogicalValue();

                }
                catch (IMANException e)
                {
                }
                if ( ( (Boolean) objValue).booleanValue() == orgValue)
                {
                    if(Debug.isOn("propertyrender"))
                        System.out.println("   getEditableValue(): no changes, return null");
                    return null;
                }
            }
            return objValue;
        }
        else if (propertyRenderer instanceof ReferenceLink)
        {
            // An empty reference becomes "" so that the save methods clear it. A set reference is
            // compared further down with IMANComponent.equals against the stored reference.
            objValue = ((ReferenceLink) propertyRenderer).getRefComp();
	         if(Debug.isOn("propertyrender"))
                System.out.println("(ReferenceLink) ^^^" + objValue + "^^^");
            if(objValue == null)
                objValue = "";
        }
        else if (propertyRenderer instanceof MultiColumnLOVPopupButton)
        {
            objValue = ((MultiColumnLOVPopupButton) propertyRenderer).getValue();
        }
        else if (propertyRenderer instanceof JCheckBox)
        {
            // Check boxes and combo boxes return at once, so even with b true they are never
            // compared with the stored value and always count as changed.
            objValue = new Boolean(((JCheckBox)propertyRenderer).isSelected());
            return objValue;
        }
        else  if(propertyRenderer instanceof JComboBox)
        {
            objValue = ((JComboBox)propertyRenderer).getSelectedItem();
            return objValue;
        }       
        // Common comparison. Non-reference values are compared as strings with the UIF value:
        // field text "12" against UIF "12" gives null, while "13" returns "13". An IMANComponent
        // is compared with the stored reference, and a null value always gives null.
        if (b)
        {
            String originalValue = property.getUIFValue();
            IMANComponent originalRefComp = null;
            if (objValue instanceof IMANComponent && property.isReferenceType())
            {
                try
                {
                    originalRefComp = property.getReferenceValue();
                }
                catch (IMANException e)
                {
                }
                if (originalRefComp != null)
                {
                    originalValue = originalRefComp.toString();
                }
            }

            if (objValue != null)
            {
                if(objValue instanceof IMANComponent && property.isReferenceType())
                {
                    if(!IMANComponent.equals(((IMANComponent)objValue),originalRefComp))
                    {
                        return objValue;
                    }
                }
                else if(!objValue.toString().equals(originalValue))
                {
                    return objValue;
                }
            }
            if(Debug.isOn("propertyrender"))
                System.out.println("   getEditableValue(): no changes, return null");
            return null;
        }
        return objValue;
    }

    /** Set the new value as property data.
     */
    public void saveValueData(Object value) throws Exception
    {
        // Writes a value through the *ValueData setters, in most branches on a fresh
        // property.copy() that then replaces the field. value is expected to come from
        // getEditableValue; the widget's class decides whether value or the widget's own state is
        // used.
        if (propertyRenderer == null)
        {
            return;
        }

        // Array widgets get a copied property and save from their own state, ignoring value.
        if(propertyRenderer instanceof ArrayPropertyRendererComponent)
        {
            property = property.copy();
            ((ArrayPropertyRendererComponent)propertyRenderer).setIMANProperty(property);
            ((ArrayPropertyRendererComponent)propertyRenderer).saveValueData();
        }
        else if (propertyRenderer instanceof JCheckBox)
        {
            // The check-box and combo-box branches read the widget, ignore value and write to the
            // current property without copying it.
            boolean val = ((JCheckBox) propertyRenderer).isSelected();
            property.setLogicalValueData(val);
            return;
	}
        else if(propertyRenderer instanceof JComboBox)
        {
            Object val = ((JComboBox)propertyRenderer).getSelectedItem();
            // A component selected in a combo box is stored as a reference only for types 2, 9, 10
            // and 11. Type 8 stores the item's text, and any other type is left unchanged.
            if(val instanceof IMANComponent && (property.getPropertyType() == 2 ||
                        property.getPropertyType() == 11 ||
                        property.getPropertyType() == 9 ||
                        property.getPropertyType() == 10))
                property.setReferenceValueData((IMANComponent)val);
            else if(property.getPropertyType() == 8)
                property.setStringValueData(val.toString());
	}
        else
        {
            if(Debug.isOn("propertyrender"))
                System.out.println("(PropertyRendererComponent) ^^^" + value + "^^^");
            // Any empty value except a logical sets setNullVerdict(true) on the current property
            // before any copy is made. value must not be null in this branch.
            if(value.toString().length() == 0 && propType != 6)
            {
                property.setNullVerdict(true);
                return;
            }
            // The copy replaces the field before any setter runs, so new data lands on the copy,
            // and the field stays replaced even when the parse below fails.
            property = property.copy();
            try
            {
                switch (propType)
                {
                case 1:
                    if(value.toString().length() == 0)
                    {
                        property.setNullVerdict(true);
                    }
                    else
                    {
                        // Only the first character of the text is kept; "xyz" stores 'x'.
                        char charVal = value.toString().charAt(0);
                        property.setCharValueData(charVal);
                    }
                    break;
                case 3:
                    if(value.toString().length() == 0)
                    {
                        property.setNullVerdict(true);
                    }
                    else
                    {
                        // Parsing uses the wrapper constructors, so text such as "1,5" or "abc"
                        // throws NumberFormatException. It is caught below and reported in a
                        // message box instead of propagating.
                        Double doubleVal = new Double(value.toString());
                        property.setDoubleValueData(doubleVal);
                    }
                    break;
                case 4:
                    if(value.toString().length() == 0)
                    {
                        property.setNullVerdict(true);
                    }
                    else
                    {
                        Float floatVal = new Float(value.toString());
                        property.setFloatValueData(floatVal);
                    }
                    break;
                case 7:
                    if(value.toString().length() == 0)
                    {
                        property.setNullVerdict(true);
                    }
                    else
                    {
                        // A short only holds -32768 to 32767, so "40000" throws
                        // NumberFormatException and reaches the same message box.
                        Short shortVal = new Short(value.toString());
                        property.setShortValueData(shortVal);
                    }
                    break;
                case 6:
                    {
                        // Logicals need a Boolean, as LogicalPanel and getEditableValue produce.
                        // Any other class throws ClassCastException, which this method does not
                        // catch.
                        property.setLogicalValueData(((Boolean) value).booleanValue());
                    }
                    break;
                case 5:
                    if(value.toString().length() == 0)
                    {
                        property.setNullVerdict(true);
                    }
                    else
                    {
                        Integer integerVal = new Integer(value.toString());
                        property.setIntValueData(integerVal);
                    }
                    break;
                case 8:
                    property.setStringValueData(value.toString());
                    break;
                case 12:
                    property.setNoteValueData(value.toString());
                    break;
                case 2:
                    if(value.toString().length() == 0)
                    {
                        property.setNullVerdict(true);
                    }
                    else
                    {
                        property.setDateValueData((Date) value);
                    }
                    break;
                case 9:
                case 10:
                case 11:
                case 13:
                case 14:
                    // References are written only for LOV and link widgets: an IMANComponent is
                    // stored, "" clears the reference, and any other value is ignored.
                    if (propertyRenderer instanceof LOVUIComponent || propertyRenderer instanceof ReferenceLink)
                    {
                        if (value instanceof IMANComponent)
                        {
                            property.setReferenceValueData((IMANComponent) value);
                        }
                        else if (value.toString().length() == 0)
                        {
                            value = null;
                            property.setReferenceValueData((IMANComponent) value);
                        }
                    }
                }
            }
            catch (NumberFormatException numberformatexception)
            {
                // Only number-parsing errors are caught. The user sees the registry's
                // cannotConvert text under the error title, parented on the renderer's frame, and
                // every other exception propagates to the caller.
                Registry registry = Registry.getRegistry(this);
                MessageBox.post(getParentFrame(propertyRenderer),registry.getString("cannotConvert"),null,
		                        registry.getString("error"),2);
                if (Debug.isOn("propertyrender"))
                    Debug.printStackTrace(numberformatexception);
            }
        }
    }

    /**
     * Required properties are never nulled. For an optional property whose widget is empty and
     * whose stored UIF value is also empty, setNullVerdict(true) is called and true is returned.
     * An empty field with UIF "" gives true; an empty field over UIF "abc" gives false.
     */
    public boolean setNulls()
    {
        if(required)
            return false;

        // Raw mode reads the widget without comparing it, so only a null or empty string counts as
        // empty.
        Object value = getEditableValue(false);
        if(value != null)
        {
            if(value.toString().length() > 0)
                return false;
        }

        String uifValue  = property.getUIFValue();
        if(uifValue == null || uifValue.length() == 0)
        {
            property.setNullVerdict(true);
            return true;
        }

        return false;
    }

    /** Save the new value of the physical UI component in the property.
     */
    public void saveValue(Object value) throws Exception
    {
        // Counterpart of saveValueData that calls the set*Value setters on the current property
        // without copying it. A null value, which getEditableValue returns for an unchanged value,
        // makes the call do nothing.
        if (propertyRenderer == null)
            return;

        if (value == null)
        {
            return;
        }
        // Array widgets save their own state, so value only needs to be non-null, as the
        // Boolean.TRUE from getEditableValue is.
        if(propertyRenderer instanceof ArrayPropertyRendererComponent)
        {
            ((ArrayPropertyRendererComponent)propertyRenderer).saveValue();
            return;
        }
        try
        {
            switch (propType)
            {
            // Empty text sets setNullVerdict(true) for the char, double, float, short, int and
            // date types. Types 8 and 12 store the empty string instead, and logicals require a
            // Boolean.
            case 1:
                if(value.toString().length() == 0)
                {
                    property.setNullVerdict(true);
                }
                else
                {
                    char charVal = value.toString().charAt(0);
                    property.setCharValue(charVal);
                }
                break;
            case 3:
                if(value.toString().length() == 0)
                {
                    property.setNullVerdict(true);
                }
                else
                {
                    Double doubleVal = new Double(value.toString());
                    property.setDoubleValue(doubleVal);
                }
                break;
            case 4:
                if(value.toString().length() == 0)
                {
                    property.setNullVerdict(true);
                }
                else
                {
                    Float floatVal = new Float(value.toString());
                    property.setFloatValue(floatVal);
                }
                break;
            case 7:
                if(value.toString().length() == 0)
                {
                    property.setNullVerdict(true);
                }
                else
                {
                    Short shortVal = new Short(value.toString());
                    property.setShortValue(shortVal);
                }
                break;
            case 6:
                // Same rule as in saveValueData: any class other than Boolean throws
                // ClassCastException, which is not caught here.
                property.setLogicalValue(((Boolean) value).booleanValue());
                break;
            case 5:
                if(value.toString().length() == 0)
                {
                    property.setNullVerdict(true);
                }
                else
                {
                    Integer integerVal = new Integer(value.toString());
                    property.setIntValue(integerVal);
                }
                break;
            case 8:
                property.setStringValue(value.toString());
                break;
            case 12:
                property.setNoteValue(value.toString());
                break;
            case 2:
                if(value.toString().length() == 0)
                {
                    property.setNullVerdict(true);
                }
                else
                {
                    property.setDateValue( (Date) value);
                }
                break;
            case 9:
            case 10:
            case 11:
            case 13:
            case 14:
                // The order of the checks differs from saveValueData: the empty check comes first,
                // then the IMANComponent check, and values of any other class are ignored.
                if (propertyRenderer instanceof LOVUIComponent || propertyRenderer instanceof ReferenceLink)
                {
                    if (value.toString().length() == 0)
                    {
                        value = null;
                        property.setReferenceValue((IMANComponent) value);
                    }
                    else if (value instanceof IMANComponent)
                    {
                        property.setReferenceValue((IMANComponent) value);
                    }
                }
                break;
            }
        }
        catch (NumberFormatException numberformatexception)
        {
            // Parse errors are reported the same way as in saveValueData; other exceptions reach
            // the caller.
            Registry registry = Registry.getRegistry(this);
            MessageBox.post(getParentFrame(propertyRenderer),registry.getString("cannotConvert"),null,
	                        registry.getString("error"),2);
            if (Debug.isOn("propertyrender"))
                Debug.printStackTrace(numberformatexception);
        }
    }

    public boolean isPropertyModifiable()
    {
        // Asks the property itself, independent of the enabled flag this renderer was built with.
        return property.isModifiable();
    }

    public boolean isPropertyRequired()
    {
        // Returns the flag given at construction or by setRequired, not a value read from the
        // property.
        return required;
    }

    public boolean isPropertyEnabled()
    {
        return enabled;
    }

	/** Set the value of the property renderer and update the UI
	*/
    public void setUIFValue(Object value)
    {
        // Sets an LOV's text rather than selecting an entry.
        setUIFValue(value, true);
    }

	/** Set the value of the property renderer and update the UI
     * @param value
     * @param aiFordi true sets an LOV value as text, false selects it
     */
    public void setUIFValue(Object value, boolean aiFordi)
    {
        // A null value and a missing widget are ignored, so a null UIF value never clears the
        // display. Widgets that match no branch, and a ReferenceLink given something other than an
        // IMANComponent (such as a UIF string), are left unchanged.
        if (propertyRenderer == null)
        {
            return;
        }
        if (value == null)
        {
            return;
        }
        if (propertyRenderer instanceof JTextField)
        {
            ((JTextField) propertyRenderer).setText(value.toString());
        }
        else if (propertyRenderer instanceof JTextArea)
        {
            ((JTextArea) propertyRenderer).setText(value.toString());
        }
        else if (propertyRenderer instanceof LongTextPanel)
        {
            ((LongTextPanel) propertyRenderer).setValue(value.toString());
        }
        else if(propertyRenderer instanceof LOVUIComponent)
        {
            // Event input values arrive with aiFordi false and are selected, so the LOV's own
            // value follows; UIF strings arrive with true and are set as text.
            if(aiFordi)
            {
                ((LOVUIComponent) propertyRenderer).setText(value.toString());
            }
            else
            {
                ((LOVUIComponent) propertyRenderer).setSelectedValue(value);
            }
        }
        else if (propertyRenderer instanceof DateButton)
        {
            // Date buttons accept only a String or a Date; any other class leaves them unchanged.
            if (value instanceof String)
            {
                ((DateButton) propertyRenderer).setDate( (String) value);
            }
            else if (value instanceof Date)
            {
                ((DateButton) propertyRenderer).setDate( (Date) value);
            }
        }
        else if (propertyRenderer instanceof LogicalPanel)
        {
            // "true", "y" and "1", in any case, select true; everything else, including "N" or
            // "false", selects false.
            if (value.toString().equalsIgnoreCase("true") || value.toString().equalsIgnoreCase("y") || value.toString().equalsIgnoreCase("1"))
            {
                ((LogicalPanel) propertyRenderer).setValue(true);
            }
            else
            {
                ((LogicalPanel) propertyRenderer).setValue(false);
            }
        }
        else if (propertyRenderer instanceof JLabel)
        {
            ((JLabel) propertyRenderer).setText(value.toString());
        }
        else if( propertyRenderer instanceof ArrayPropertyRendererComponent)
        {
            ((ArrayPropertyRendererComponent)propertyRenderer).setUIFValue(value);
        }
        else if( propertyRenderer instanceof MultiColumnLOVPopupButton)
        {
            ((MultiColumnLOVPopupButton)propertyRenderer).setText(value.toString());
        }
        else if (propertyRenderer instanceof JComboBox)
        {
            ((JComboBox)propertyRenderer).setSelectedItem(value);
        }
        else if(propertyRenderer instanceof JCheckBox)
        {
            // Check boxes use the same rule: "true", "y" or "1" in any case select them, and any
            // other text clears them.
            if (value.toString().equalsIgnoreCase("true") || value.toString().equalsIgnoreCase("y") || value.toString().equalsIgnoreCase("1"))
            {
                    ((JCheckBox)propertyRenderer).setSelected(true);
            }
            else
            {
                    ((JCheckBox)propertyRenderer).setSelected(false);
            }
        }
        else if(propertyRenderer instanceof ReferenceLink && value instanceof IMANComponent)
            ((ReferenceLink)propertyRenderer).setRefComp((IMANComponent)value);
    }

    /**
     * The session calls this with a batch of events. Only events whose component is the very
     * object this renderer edits count. An input event for this property name selects the input
     * value. A property change naming this property, or any component change, reloads the property
     * from the component, shows its fresh UIF value and returns, so later events are skipped.
     */
    public void processComponentEvents(AIFComponentEvent aeventcomponent[])
    {
        boolean flag = false;
        IMANProperty property1 = null;
        String s = getIMANProperty().getPropertyName();
        // Sorting reorders the caller's array in place and requires the event objects to be
        // mutually comparable.
        Arrays.sort(aeventcomponent);
        for (int i = 0; i < aeventcomponent.length; i++)
        {
            // The cast assumes that each event's component is an IMANComponent.
            IMANComponent comp = (IMANComponent) aeventcomponent[i].getComponent();
            if (comp == getIMANComponent())
            {
                if (aeventcomponent[i] instanceof AIFInputEvent)
                {
                    AIFInputEvent aifinputevent = (AIFInputEvent) aeventcomponent[i];
                    if (aifinputevent.getProperty().equals(s))
                        setUIFValue(aifinputevent.getInputValue(), false);
                }
                else if (aeventcomponent[i] instanceof AIFComponentPropertyChangeEvent)
                {
                    AIFComponentPropertyChangeEvent aifcomponentpropertychangeevent =
                        (AIFComponentPropertyChangeEvent) aeventcomponent[i];
                    String as[] = aifcomponentpropertychangeevent.getChangedProperties();
                    for (int j = 0; as != null && j < as.length; j++)
                        if (as[j].equals(s) && aifcomponentpropertychangeevent.isChangedProperty(as[j]))
                        {
                            flag = true;
                            break;
                        }

                }
                else if (aeventcomponent[i] instanceof AIFComponentChangeEvent)
                    flag = true;
                if (flag)
                {
                    IMANProperty property2 = property;
                    try
                    {
                        // If the reload fails, the previous property object is kept and its UIF
                        // value is shown again.
                        property = getIMANComponent().getIMANProperty(s);
                    }
                    catch (IMANException imanexception)
                    {
                        property = property2;
                    }
                    // The default LOV text mode applies. A ReferenceLink ignores the String UIF
                    // value, and the widget class is not rebuilt even if the reloaded property
                    // would call for another one.
                    setUIFValue(property.getUIFValue());
                    return;
                }
            }
        }

    }

    /**
     Get the localized display name associated with this property renderer, used to display to the user.
     */
    public String toString()
    {
        // Empty when there is no property, for example after a failed name lookup; the internal
        // property name is used when the display name is blank.
        String name = "";
        if (property != null)
        {
            name = property.getPropertyDisplayName();
            if (name == null || name.trim().length() <= 0)
            {
                name = property.getPropertyName();
            }
        }
        return name;
    }

    /**
     * Checks whether the LOV defined on the property actually represents multi-column LOV
     */
    public boolean representsMultiColumnLOV(IMANComponentListOfValues lov)
    {
        // An LOV counts as multi-column only if getMappedAttrnamesandQuery yields info with at
        // least one column name. A null LOV, null info, null or empty column names, or any
        // exception gives false.
        boolean isMLOV = false;

        try
        {
            if( lov != null )
            {
                MultiColInfo multiColInfo = lov.getMappedAttrnamesandQuery();

                if(multiColInfo != null )
                {
                    String [] columnHeaders = multiColInfo.getColumnNames();
                    isMLOV = columnHeaders != null && columnHeaders.length != 0;
                }
            }
        }
        catch(Exception e)
        {
            isMLOV = false;
        }
        return isMLOV;
    }

    /** Set the required feature for this property renderer.
     */
    public void setRequired(boolean b)
    {
        // Only the flag changes. Widgets that are already built keep the required state they got
        // at construction; isPropertyRequired, setNulls and the long-text dialog read the new
        // value.
        required = b;
    }

    static Class classForName(String s)
    {
        try
        {
            // A missing class is rethrown as NoClassDefFoundError, which is unchecked, so callers
            // such as the paste action need no checked handler.
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    /************************** INNER CLASS****************************************
     * LogicalPanel: Controls the two enabled Radio buttons for "True" and "False".
     **************************************************************************/
    public static class LogicalPanel extends JPanel
    {
        /**
         * Both buttons share a ButtonGroup, so selecting one clears the other; getValue reads only
         * trueButton.
         */
        private JRadioButton trueButton;
        private JRadioButton falseButton;
        private final DrameVikPropertyRendererComponent owner;

        /**
         * Selecting the matching button deselects the other through the group, so the panel always
         * holds exactly one choice.
         */
        public void setValue(boolean val)
        {
            if (val == true)
                trueButton.setSelected(true);
            else
                falseButton.setSelected(true);
        }

        public boolean getValue()
        {
            return trueButton.isSelected();
        }

        /**
         * val goes straight to setEnabled on both buttons: true enables them, false disables them.
         */
        public void setRestricted(boolean val)
        {
            trueButton.setEnabled(val);
            falseButton.setEnabled(val);
        }

        public LogicalPanel(DrameVikPropertyRendererComponent owner)
        {
            this.owner = owner;
            setLayout(new HorizontalLayout());
            setOpaque(false);
            // The labels come from Boolean.toString, "true" and "false", and the true button
            // starts selected. The constraint strings are interpreted by HorizontalLayout.
            trueButton = new JRadioButton(Boolean.TRUE.toString(), true);
            trueButton.setOpaque(false);
            falseButton = new JRadioButton(Boolean.FALSE.toString(), false);
            falseButton.setOpaque(false);
            ButtonGroup buttonGroup = new ButtonGroup();
            buttonGroup.add(trueButton);
            buttonGroup.add(falseButton);
            add("left.nobind.left.top", trueButton);
            add("left.nobind.left.top", falseButton);
        }

        /**
         * Changes only the labels; getValue still reports the state of the first button.
         */
        public void setButtonText(String trueText, String falseText)
        {
            trueButton.setText(trueText);
            falseButton.setText(falseText);
        }

    }
 /************************** INNER CLASS ****************************************
 * ReferenceLink:  Displays a link to this reference (IMANComponent).
 **************************************************************************/
protected static class ReferenceLink extends JPanel
{
   /**
    * Shows the reference's text and opens that reference's properties when clicked.
    */
   private HyperLink refLink;
   JButton modifyButton;
   /**
    * The current reference. The constructor, setRefComp and the paste and clear menu items change
    * it, and getEditableValue reads it for saving.
    */
   private IMANComponent refComp;
   iPopupMenu popupMenu;
   final DrameVikPropertyRendererComponent owner;

   /** Returns reference component. */
   public IMANComponent getRefComp()
   {
      return refComp;
   }
   /** Used to set refCompReference. */
   public void setRefComp(IMANComponent refComp)
   {
      // The link text follows the reference: its toString, or the registry's noValue text for
      // null. This changes only the widget; the property changes when the owner saves.
      this.refComp = refComp;
      if(this.refComp == null){
        Registry registry  =  Registry.getRegistry("com.velnerix.iman.common.propertyrenderer.propertyrenderer");
        refLink.setText(registry.getString("noValue"));
      }
      else
      refLink.setText(this.refComp.toString());
   }
   /** method to set icons */
   public void setIcon(Icon  icon)
   {
        refLink.setIcon(icon);
   }
   /** method to set tooltip */
   public void setToolTipText(String tooltip)
   {
       refLink.setToolTipText(tooltip);
   }

   /** Construct a reference  */
   public ReferenceLink(DrameVikPropertyRendererComponent owner,IMANComponent refComp, boolean edit)
   {
      this.owner = owner;
      Registry registry  =  Registry.getRegistry("com.velnerix.iman.common.propertyrenderer.propertyrenderer");
      // refLink must exist before setRefComp writes its text a few lines further down.
      refLink = new HyperLink("");
      modifyButton = new JButton(registry.getImageIcon("downButton.ICON"));
      modifyButton.setMargin(new Insets(0,0,0,0));
      modifyButton.setBorderPainted(false);

        setLayout(new HorizontalLayout());
      setRefComp(refComp);
       setOpaque(false);
        add("left.bind",refLink);
      // Only editable links get the button that opens the paste and clear menu.
      if(edit)
      add("right.nobind",modifyButton);

      popupMenu = new iPopupMenu();
      JMenuItem clearRef = new JMenuItem(registry.getString("clear.TEXT"),registry.getImageIcon("clear.ICON"));
      clearRef.addActionListener(new ActionListener(){
         public void actionPerformed(ActionEvent actionEvent)
         {
            setRefComp(null);
         }

      });
      JMenuItem pasteRef = new JMenuItem(registry.getString("paste.TEXT"),registry.getImageIcon("paste.ICON"));
      pasteRef.addActionListener(new ActionListener(){
         public void actionPerformed(ActionEvent actionEvent)
         {
            AIFClipboard clipboard = AIFPortal.getClipboard();
            // Reads the portal clipboard as a Vector under the "AIF Vector" flavor and takes its
            // first element. An empty clipboard leaves the reference unchanged, and any failure,
            // including a first element that is not an IMANComponent, is swallowed.
            Transferable cnts = clipboard.getContents(this);
            if ( cnts != null)
            {
               try
               {
                  Vector ims = (Vector)
                   cnts.getTransferData(new DataFlavor(DrameVikPropertyRendererComponent.vectorClass==null? (DrameVikPropertyRendererComponent.vectorClass =  DrameVikPropertyRendererComponent.classForName("java.util.Vector")): DrameVikPropertyRendererComponent.vectorClass,"AIF Vector"));
                  if((ims != null) && (ims.size() > 0)){
                     setRefComp( (IMANComponent) ims.elementAt(0));
                  }
               }
               catch (Exception exception)
               {
               }
            }

         }

      });
      popupMenu.add(pasteRef);
      popupMenu.add(clearRef);
      modifyButton.addMouseListener(new MouseAdapter()
      {
         public void mousePressed(MouseEvent mouseevent)
         {
            // The menu opens just under the button, in the coordinates of the button's parent: the
            // button's x, and its y plus its height.
            Dimension dimension = modifyButton.getSize();
             Point p = modifyButton.getLocation();
             int x = p.x;
             int y = p.y + dimension.height;
            popupMenu.show(modifyButton.getParent(), x , y);
         }

      }
      );
      refLink.addActionListener(new ActionListener(){
         public void actionPerformed(ActionEvent actionevent)
         {  
            // Clicking an empty link does nothing.
            if(getRefComp() == null)
            return;
            // The properties command runs as a queued session operation and is created through the
            // registry key "propertiesCommand" from the reference and the owner's frame. The wait
            // cursor is set on this panel and restored afterwards, failures are shown in a message
            // box, and the session is set ready at the end.
            owner.session.queueOperation(new AbstractAIFOperation()
            {
                  public void executeOperation()
                  {
                     ReferenceLink.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                     try
                     {
		                 PropertiesCommand properties = (PropertiesCommand)registry.newInstanceForEx("propertiesCommand",new Object[]{getRefComp(), owner.getParentFrame(owner.propertyRenderer)});
                        properties.executeModeless();
                     }
                     catch(Exception exception)
                     {
                        MessageBox.post(exception);
                     }
                     ReferenceLink.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                     owner.session.setReadyStatus();
                  }

            }
            );

         }

      }
      );

   }
}

/************************** INNER CLASS****************************************
 * LongTextPanel: Try and fit the string data type into the users view at all cost. 
 * If the string is longer than 2500 characters, make the string() viewable through a  dialog.
 **************************************************************************/
protected static class LongTextPanel extends JPanel
{
   /**
    * The wrapped area; getValue and setValue read and write it directly, and the dialog receives
    * the same instance.
    */
   iTextArea textArea;
   private JScrollPane scrollPane;
   private JButton extraButton;
   final DrameVikPropertyRendererComponent owner;

   public String getValue()
   {
      return textArea.getText();
   }

   public void setValue(String val)
   {
      textArea.setText(val);
   }

   public LongTextPanel(DrameVikPropertyRendererComponent owner,iTextArea textA)
   {
      this.owner = owner;
      textArea = textA;
      // The area scrolls and binds to the available width, while the browse button stays at the
      // right, aligned to the bottom.
      scrollPane = new JScrollPane(textArea);
      Registry registry = Registry.getRegistry("com.velnerix.iman.common.propertyrenderer.propertyrenderer");
      extraButton = new JButton(registry.getImageIcon("browse.ICON"));
      extraButton.setMargin(new Insets(0,0,0,0));
      // Clicking the browse button does not move the focus to it.
      extraButton.setRequestFocusEnabled(false);
      setLayout(new HorizontalLayout(0,0,0,0,0));
      setOpaque(false);
      add("unbound.bind.left.top",scrollPane);
      add("right.nobind.left.bottom",extraButton);
      extraButton.addActionListener(new ActionListener(){
         public void actionPerformed(ActionEvent e)
         {
            // The dialog is parented on the current window when that window is a Frame or a
            // Dialog; for any other window, or none, the click does nothing. It receives the
            // owner's property, its required and enabled flags, and this panel's text area.
            Window frame = Utilities.getCurrentWindow();
            LongTextDialog dialog = null;
            if(frame instanceof Frame)
                 dialog = new LongTextDialog((Frame)frame,owner.property,owner.required,owner.enabled,textArea);
            else if(frame instanceof Dialog)
                dialog = new LongTextDialog((Dialog)frame,owner.property,owner.required,owner.enabled,textArea);

           if(dialog != null)
           dialog.setVisible(true);
         }

      });
   }
}
}
