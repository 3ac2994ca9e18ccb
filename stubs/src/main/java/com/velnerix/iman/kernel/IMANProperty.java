/*
 * Stand-in for the host client's IMANProperty: one property of an object, with the value type of
 * its descriptor. set*Value writes at once; set*ValueData and setNullVerdict stage a value that
 * the owner's setIMANProperties commits (usually on a copy()). Reference properties are the
 * owner's relation of the same name.
 */
package com.velnerix.iman.kernel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class IMANProperty
{
    final IMANComponent component;
    final IMANPropertyDescriptor descriptor;
    /** A single value (String, Character, Date, Double, Float, Integer, Short, Boolean) or an Object[] for arrays. */
    Object value;
    private Object staged;
    private boolean isStaged;
    private boolean nullVerdict;

    IMANProperty(IMANComponent component, IMANPropertyDescriptor descriptor)
    {
        this.component = component;
        this.descriptor = descriptor;
    }

    boolean isReferenceKind()
    {
        return descriptor.type == IMANPropertyDescriptor.TYPED_REFERENCE || descriptor.type == IMANPropertyDescriptor.TYPED_RELATION;
    }

    /** Parses a value from its text in the data file (arrays are comma separated). */
    void parse(String text)
    {
        if (descriptor.array)
        {
            List<Object> values = new ArrayList<Object>();
            if (text.length() > 0)
                for (String part : text.split(",", -1))
                    values.add(parseOne(part));
            value = values.toArray();
        }
        else
            value = text.length() == 0 && descriptor.type != IMANPropertyDescriptor.STRING
                    && descriptor.type != IMANPropertyDescriptor.NOTE ? null : parseOne(text);
    }

    private Object parseOne(String text)
    {
        switch (descriptor.type)
        {
        case IMANPropertyDescriptor.CHAR:
            return text.length() == 0 ? null : Character.valueOf(text.charAt(0));
        case IMANPropertyDescriptor.DATE:
            return IMANDateFormat.parseData(text);
        case IMANPropertyDescriptor.DOUBLE:
            return text.length() == 0 ? null : Double.valueOf(text);
        case IMANPropertyDescriptor.FLOAT:
            return text.length() == 0 ? null : Float.valueOf(text);
        case IMANPropertyDescriptor.INT:
            return text.length() == 0 ? null : Integer.valueOf(text);
        case IMANPropertyDescriptor.SHORT:
            return text.length() == 0 ? null : Short.valueOf(text);
        case IMANPropertyDescriptor.LOGICAL:
            return text.length() == 0 ? null : Boolean.valueOf(text.equalsIgnoreCase("true") || text.equalsIgnoreCase("Y"));
        default:
            return text;
        }
    }

    public IMANComponent getIMANComponent()
    {
        return component;
    }

    public String getPropertyName()
    {
        return descriptor.name;
    }

    public String getPropertyDisplayName()
    {
        return descriptor.displayName;
    }

    public int getPropertyType()
    {
        return descriptor.type;
    }

    public IMANPropertyDescriptor getPropertyDescriptor()
    {
        return descriptor;
    }

    public IMANPropertyDescriptor getDescriptor()
    {
        return descriptor;
    }

    public boolean isNotArray()
    {
        return !descriptor.array;
    }

    public boolean isReferenceType()
    {
        return isReferenceKind();
    }

    public boolean isEnabled()
    {
        return true;
    }

    /** Modifiable when the definition allows it and the owner may be modified. */
    public boolean isModifiable()
    {
        try
        {
            return descriptor.modifiable && component.okToModify();
        }
        catch (IMANException e)
        {
            return false;
        }
    }

    public IMANComponentListOfValues getLOV()
    {
        return descriptor.lovName == null ? null : IMANComponentListOfValuesType.findLOVByName(component.session, descriptor.lovName);
    }

    /** The value as the user sees it: "" when unset, arrays joined by ",". */
    public String getUIFValue()
    {
        Object current = currentValue();
        if (current instanceof Object[])
        {
            StringBuilder text = new StringBuilder();
            for (Object one : (Object[]) current)
                text.append(text.length() > 0 ? "," : "").append(display(one));
            return text.toString();
        }
        return display(current);
    }

    private static String display(Object one)
    {
        if (one == null)
            return "";
        if (one instanceof Date)
            return IMANDateFormat.display((Date) one);
        if (one instanceof Boolean)
            return ((Boolean) one).booleanValue() ? "True" : "False";
        return one.toString();
    }

    private Object currentValue()
    {
        if (isReferenceKind())
        {
            List<IMANComponent> targets = component.relations.get(descriptor.name);
            IMANComponent[] array = targets == null ? new IMANComponent[0] : targets.toArray(new IMANComponent[targets.size()]);
            return descriptor.array ? array : array.length == 0 ? null : array[0];
        }
        return value;
    }

    public String getStringValue()
    {
        Object current = currentValue();
        return current instanceof String ? (String) current : getUIFValue();
    }


    public int getIntValue()
    {
        return (int) number(currentValue());
    }


    public float getFloatValue()
    {
        return (float) number(currentValue());
    }

    public double getDoubleValue()
    {
        return number(currentValue());
    }

    private static double number(Object one)
    {
        if (one instanceof Number)
            return ((Number) one).doubleValue();
        if (one instanceof String && ((String) one).trim().length() > 0)
            return Double.parseDouble(((String) one).trim());
        return 0;
    }

    public boolean getLogicalValue() throws IMANException
    {
        Object current = currentValue();
        return current instanceof Boolean ? ((Boolean) current).booleanValue() : "true".equalsIgnoreCase(String.valueOf(current));
    }


    public Date getDateValue() throws IMANException
    {
        Object current = currentValue();
        return current instanceof Date ? (Date) current : null;
    }

    public IMANComponent getReferenceValue() throws IMANException
    {
        Object current = currentValue();
        if (current instanceof IMANComponent[])
            return ((IMANComponent[]) current).length == 0 ? null : ((IMANComponent[]) current)[0];
        return (IMANComponent) current;
    }

    public IMANComponent[] getReferenceValueArray() throws IMANException
    {
        Object current = currentValue();
        if (current instanceof IMANComponent[])
            return (IMANComponent[]) current;
        return current == null ? new IMANComponent[0] : new IMANComponent[] { (IMANComponent) current };
    }

    private Object[] array()
    {
        Object current = currentValue();
        if (current instanceof Object[])
            return (Object[]) current;
        return current == null ? new Object[0] : new Object[] { current };
    }

    public String[] getStringValueArray()
    {
        Object[] values = array();
        String[] strings = new String[values.length];
        for (int i = 0; i < values.length; i++)
            strings[i] = display(values[i]);
        return strings;
    }

    public int[] getIntValueArray()
    {
        Object[] values = array();
        int[] ints = new int[values.length];
        for (int i = 0; i < values.length; i++)
            ints[i] = (int) number(values[i]);
        return ints;
    }


    /** A detached copy with the same owner, name and value, for staging changes. */
    public IMANProperty copy()
    {
        IMANProperty copy = component.newProperty(descriptor);
        copy.value = value instanceof Object[] ? ((Object[]) value).clone() : value;
        return copy;
    }

    // Staged changes, committed by the owner's setIMANProperties.

    private void stage(Object newValue)
    {
        staged = newValue;
        isStaged = true;
        nullVerdict = false;
    }

    public void setNullVerdict(boolean verdict)
    {
        nullVerdict = verdict;
        if (verdict)
            isStaged = false;
    }

    public void setStringValueData(String v)
    {
        stage(v);
    }

    public void setNoteValueData(String v)
    {
        stage(v);
    }

    public void setCharValueData(char v)
    {
        stage(Character.valueOf(v));
    }

    public void setDoubleValueData(double v)
    {
        stage(Double.valueOf(v));
    }

    public void setFloatValueData(float v)
    {
        stage(Float.valueOf(v));
    }

    public void setIntValueData(int v)
    {
        stage(Integer.valueOf(v));
    }

    public void setShortValueData(short v)
    {
        stage(Short.valueOf(v));
    }

    public void setLogicalValueData(boolean v)
    {
        stage(Boolean.valueOf(v));
    }

    public void setDateValueData(Date v)
    {
        stage(v);
    }

    public void setReferenceValueData(IMANComponent v)
    {
        stage(v);
    }

    public void setStringValueArrayData(String[] v)
    {
        stage(v.clone());
    }

    public void setIntValueArrayData(int[] v)
    {
        Object[] values = new Object[v.length];
        for (int i = 0; i < v.length; i++)
            values[i] = Integer.valueOf(v[i]);
        stage(values);
    }

    public void setDoubleValueArrayData(double[] v)
    {
        Object[] values = new Object[v.length];
        for (int i = 0; i < v.length; i++)
            values[i] = Double.valueOf(v[i]);
        stage(values);
    }

    public void setFloatValueArrayData(float[] v)
    {
        Object[] values = new Object[v.length];
        for (int i = 0; i < v.length; i++)
            values[i] = Float.valueOf(v[i]);
        stage(values);
    }

    public void setLogicalValueArrayData(boolean[] v)
    {
        Object[] values = new Object[v.length];
        for (int i = 0; i < v.length; i++)
            values[i] = Boolean.valueOf(v[i]);
        stage(values);
    }

    public void setDateValueArrayData(Date[] v)
    {
        stage(v.clone());
    }

    /** Commits what this property stages into the owner's stored property of the same name. */
    void commit() throws IMANException
    {
        if (!isStaged && !nullVerdict)
            return;
        IMANProperty stored = component.storedProperty(descriptor.name);
        stored.write(nullVerdict ? null : staged);
        isStaged = stored.isStaged = false;
        nullVerdict = stored.nullVerdict = false;
        staged = stored.staged = null;
    }

    /** Writes a value at once, into the stored property (and this copy). */
    private void write(Object newValue)
    {
        if (isReferenceKind())
        {
            List<IMANComponent> targets = new ArrayList<IMANComponent>();
            if (newValue instanceof Object[])
                for (Object one : (Object[]) newValue)
                    targets.add((IMANComponent) one);
            else if (newValue != null)
                targets.add((IMANComponent) newValue);
            component.relations.put(descriptor.name, targets);
            return;
        }
        if (descriptor.array && newValue != null && !(newValue instanceof Object[]))
            newValue = new Object[] { newValue };
        value = newValue;
        IMANProperty stored = component.storedProperty(descriptor.name);
        if (stored != this)
            stored.value = newValue instanceof Object[] ? ((Object[]) newValue).clone() : newValue;
    }

    private void writeNow(Object newValue)
    {
        write(newValue);
        component.modified(new String[] { descriptor.name });
    }

    public void setStringValue(String v)
    {
        writeNow(v);
    }

    public void setNoteValue(String v)
    {
        writeNow(v);
    }

    public void setCharValue(char v)
    {
        writeNow(Character.valueOf(v));
    }

    public void setDoubleValue(double v)
    {
        writeNow(Double.valueOf(v));
    }

    public void setFloatValue(float v)
    {
        writeNow(Float.valueOf(v));
    }

    public void setIntValue(int v)
    {
        writeNow(Integer.valueOf(v));
    }

    public void setShortValue(short v)
    {
        writeNow(Short.valueOf(v));
    }

    public void setLogicalValue(boolean v)
    {
        writeNow(Boolean.valueOf(v));
    }

    public void setDateValue(Date v)
    {
        writeNow(v);
    }

    public void setReferenceValue(IMANComponent v)
    {
        writeNow(v);
    }

    public String toString()
    {
        return getUIFValue();
    }
}
