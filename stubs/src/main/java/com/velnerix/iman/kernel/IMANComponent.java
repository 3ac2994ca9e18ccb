/*
 * Stand-in for the host client's IMANComponent: an object of the in-memory server, with a type
 * name, properties (IMANProperty by name) and relations (name to an ordered list of objects).
 * getProperty gives the display text, "" when unset. whereReferenced() is the reverse of every
 * relation. Reference properties (owning_user, release_status_list, ...) are relations.
 */
package com.velnerix.iman.kernel;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.velnerix.aif.kernel.AIFComponentContext;
import com.velnerix.aif.kernel.InterfaceAIFComponent;

public class IMANComponent implements InterfaceAIFComponent
{
    private static final String[] DATE_PROPERTIES = { "creation_date", "last_mod_date", "date_released" };
    private static final String[] REFERENCE_PROPERTIES = { "owning_user", "owning_group", "release_status_list" };

    IMANSession session;
    String uid;
    private String type;
    final Map<String, IMANProperty> properties = new LinkedHashMap<String, IMANProperty>();
    final Map<String, List<IMANComponent>> relations = new LinkedHashMap<String, List<IMANComponent>>();

    /** Makes the object a member of the session, with the properties its type defines. */
    void init(IMANSession session, String uid, String type)
    {
        this.session = session;
        this.uid = uid;
        this.type = type;
        for (IMANPropertyDescriptor descriptor : session.schema.properties(type).values())
            properties.put(descriptor.name, newProperty(descriptor));
    }

    IMANProperty newProperty(IMANPropertyDescriptor descriptor)
    {
        return new IMANProperty(this, descriptor);
    }

    /** The stored property of the name, made on first use with the type the name implies. */
    IMANProperty storedProperty(String name)
    {
        IMANProperty property = properties.get(name);
        if (property == null)
        {
            IMANPropertyDescriptor descriptor = IMANPropertyDescriptor.string(name);
            for (String date : DATE_PROPERTIES)
                if (date.equals(name))
                    descriptor = new IMANPropertyDescriptor(name, name, IMANPropertyDescriptor.DATE, false, null, 0, true);
            for (String reference : REFERENCE_PROPERTIES)
                if (reference.equals(name))
                    descriptor = IMANPropertyDescriptor.relation(name);
            if (relations.containsKey(name))
                descriptor = IMANPropertyDescriptor.relation(name);
            property = newProperty(descriptor);
            properties.put(name, property);
        }
        return property;
    }

    public String getUid()
    {
        return uid;
    }

    public String getType()
    {
        return type;
    }

    public IMANSession getSession()
    {
        return session;
    }

    public IMANSession getIMANSession()
    {
        return session;
    }

    public IMANComponentType getTypeComponent() throws IMANException
    {
        return session.getTypeComponent(type);
    }

    public boolean isTypeOf(String typeName)
    {
        return type.equals(typeName);
    }

    public boolean isLoaded()
    {
        return true;
    }

    /** The display text of a property: object_type is the type name, a relation lists its objects. */
    public String getProperty(String name) throws IMANException
    {
        if (name.equals("object_type"))
            return type;
        if (name.equals("object_string"))
            return toString();
        return storedProperty(name).getUIFValue();
    }

    public IMANProperty getIMANProperty(String name) throws IMANException
    {
        return storedProperty(name);
    }

    public Date getDateProperty(String name) throws IMANException
    {
        return storedProperty(name).getDateValue();
    }

    /** The objects of every relation but the owner's, in the relations' order, each with the relation's name. */
    public AIFComponentContext[] getChildren() throws IMANException
    {
        List<AIFComponentContext> children = new ArrayList<AIFComponentContext>();
        for (Map.Entry<String, List<IMANComponent>> relation : relations.entrySet())
            if (!relation.getKey().startsWith("owning_"))
                for (IMANComponent child : relation.getValue())
                children.add(new AIFComponentContext(this, child, relation.getKey()));
        return children.toArray(new AIFComponentContext[children.size()]);
    }

    public AIFComponentContext[] getChildren(String relation) throws IMANException
    {
        IMANComponent[] related = getRelatedComponents(relation);
        AIFComponentContext[] children = new AIFComponentContext[related.length];
        for (int i = 0; i < related.length; i++)
            children[i] = new AIFComponentContext(this, related[i], relation);
        return children;
    }

    public IMANComponent[] getRelatedComponents(String relation) throws IMANException
    {
        List<IMANComponent> related = relations.get(relation);
        return related == null ? new IMANComponent[0] : related.toArray(new IMANComponent[related.size()]);
    }

    public IMANComponentList getChildrenList(String relation) throws IMANException
    {
        return new IMANComponentList(getRelatedComponents(relation));
    }

    public IMANComponent getRelatedComponent(String relation) throws IMANException
    {
        IMANComponent[] related = getRelatedComponents(relation);
        return related.length == 0 ? null : related[0];
    }

    /** Every object that holds this one in a relation (each context's component); a master-form relation comes first. */
    public AIFComponentContext[] whereReferenced() throws IMANException
    {
        List<AIFComponentContext> owners = new ArrayList<AIFComponentContext>();
        List<AIFComponentContext> others = new ArrayList<AIFComponentContext>();
        for (IMANComponent component : session.components.values())
            for (Map.Entry<String, List<IMANComponent>> relation : component.relations.entrySet())
                if (relation.getValue().contains(this))
                    (relation.getKey().startsWith("IMAN_master_form") ? owners : others)
                            .add(new AIFComponentContext(this, component, relation.getKey()));
        owners.addAll(others);
        return owners.toArray(new AIFComponentContext[owners.size()]);
    }

    public void add(String relation, IMANComponent component) throws IMANException
    {
        IMANProperty property = properties.get(relation);
        if (property != null && !property.isReferenceKind())
            properties.remove(relation);
        List<IMANComponent> related = relations.get(relation);
        if (related == null)
            relations.put(relation, related = new ArrayList<IMANComponent>());
        if (!related.contains(component))
            related.add(component);
        modified(new String[] { relation });
    }

    public void remove(String relation, IMANComponent component) throws IMANException
    {
        List<IMANComponent> related = relations.get(relation);
        if (related != null && related.remove(component))
            modified(new String[] { relation });
    }

    /** Commits the values that the properties stage (set*ValueData, setNullVerdict). */
    public void setIMANProperties(IMANProperty[] changed) throws IMANException
    {
        List<String> names = new ArrayList<String>();
        for (IMANProperty property : changed)
            if (property != null)
            {
                property.commit();
                names.add(property.getPropertyName());
            }
        modified(names.toArray(new String[names.size()]));
    }

    /** Modifiable by its owner (or anyone, when it has none) while it has no release status. */
    public boolean okToModify() throws IMANException
    {
        List<IMANComponent> owner = relations.get("owning_user");
        List<IMANComponent> status = relations.get("release_status_list");
        return (owner == null || owner.isEmpty() || owner.get(0) == session.getUser()) && (status == null || status.isEmpty());
    }

    /** Locking serves no other session here: there is only one. */
    public void lock() throws IMANException
    {
    }

    public void unlock() throws IMANException
    {
    }

    public void save() throws IMANException
    {
        storedProperty("last_mod_date").value = new Date();
        session.fireComponentChangeEvent(this);
    }

    public void refresh() throws IMANException
    {
    }

    /** The workflow process this object is a target of while that process runs, or null. */
    public IMANComponentProcess getCurrentJob() throws IMANException
    {
        for (AIFComponentContext reference : whereReferenced())
            if (reference.getComponent() instanceof IMANComponentProcess
                    && !((IMANComponentProcess) reference.getComponent()).isCompleted())
                return (IMANComponentProcess) reference.getComponent();
        return null;
    }

    public void fireComponentChangeEvent()
    {
        session.fireComponentChangeEvent(this);
    }

    void modified(String[] names)
    {
        session.firePropertyChangeEvent(this, names);
    }

    public static boolean equals(IMANComponent one, IMANComponent other)
    {
        return one == other;
    }

    public String toString()
    {
        IMANProperty name = properties.get("object_name");
        return name != null && name.value != null ? name.getUIFValue() : type;
    }

    public IMANProperty[] getIMANProperties(String[] names) throws IMANException
    {
        IMANProperty[] found = new IMANProperty[names.length];
        for (int i = 0; i < names.length; i++)
            found[i] = getIMANProperty(names[i]);
        return found;
    }
}
