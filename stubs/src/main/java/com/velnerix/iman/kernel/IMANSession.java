/*
 * Stand-in for the host client's IMANSession: holds every object of the "server" in memory, as
 * loaded from the data file by IMANDataLoader, logged in as the data's user. The server's
 * configuration folders (getServerConfigInfo()[2] iman_data, [3] iman_root) are the system
 * properties iman.data and iman.root; dataset files live in a temporary volume folder.
 */
package com.velnerix.iman.kernel;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import com.velnerix.aif.AIFDesktop;
import com.velnerix.aif.AbstractAIFUIApplication;
import com.velnerix.aif.kernel.AIFComponentChangeEvent;
import com.velnerix.aif.kernel.AIFComponentPropertyChangeEvent;
import com.velnerix.aif.kernel.AbstractAIFSession;

public class IMANSession extends AbstractAIFSession
{
    final Map<String, IMANComponent> components = new LinkedHashMap<String, IMANComponent>();
    final Map<String, List<String>> preferences = new HashMap<String, List<String>>();
    final IMANSchema schema;
    IMANComponentUser user;
    IMANComponentGroup group;
    private final Map<String, IMANComponentType> types = new HashMap<String, IMANComponentType>();
    private AIFDesktop desktop;
    private File volume;
    private int nextUid;
    private long lastCreation;

    public IMANSession(File dataFile) throws Exception
    {
        schema = new IMANSchema();
        IMANDataLoader.load(this, dataFile);
    }

    public IMANComponentUser getUser()
    {
        return user;
    }

    public IMANComponentGroup getGroup() throws IMANException
    {
        return group;
    }

    /** [0] the session's group, [1] the user's role in it (null when the user has no membership there). */
    public Vector getUserSessionInformation() throws IMANException
    {
        Vector information = new Vector();
        information.add(group);
        IMANComponentGroupMember[] members = ((IMANComponentGroupMemberType) getTypeComponent("GroupMember")).getGroupMembers(user,
                group, null);
        information.add(members.length == 0 ? null : members[0].getRole());
        return information;
    }

    public IMANTypeService getTypeService()
    {
        return new IMANTypeService(this);
    }

    public IMANSystemMonitorService getIMANSystemMonitorService()
    {
        return new IMANSystemMonitorService(getPreferenceService());
    }

    /** The stand-in's desktop shows no progress text for the session's work. */
    public void setStatus(String text)
    {
    }

    public AIFDesktop getCurrentDestkop()
    {
        return desktop;
    }

    public void setDesktop(AIFDesktop desktop)
    {
        this.desktop = desktop;
    }

    public AbstractAIFUIApplication getCurrentApplication()
    {
        return desktop.getCurrentApplication();
    }

    public IMANPreferenceService getPreferenceService()
    {
        return new IMANPreferenceService(preferences);
    }

    public IMANClassificationService getClassificationService()
    {
        return new IMANClassificationService(this);
    }

    /** [0] server host, [1] server name, [2] iman_data, [3] iman_root. */
    public String[] getServerConfigInfo()
    {
        return new String[] { "localhost", "IMANServer", System.getProperty("iman.data", ""), System.getProperty("iman.root", "") };
    }

    public static String getServerEncodingName(IMANSession session)
    {
        return "UTF-8";
    }

    /** The type object of the name (Item, Dataset, ImanQuery, 零部件, MSExcel, ...), or null when no type has it. */
    public synchronized IMANComponentType getTypeComponent(String name) throws IMANException
    {
        IMANComponentType type = types.get(name);
        if (type == null)
        {
            String kind = schema.kind(name);
            if (kind == null)
                return null;
            try
            {
                type = (IMANComponentType) typeClass(kind).newInstance();
            }
            catch (ReflectiveOperationException e)
            {
                throw new IllegalStateException(e);
            }
            type.session = this;
            type.typeName = name;
            types.put(name, type);
        }
        return type;
    }

    private static Class<?> typeClass(String kind)
    {
        try
        {
            return Class.forName(IMANComponent.class.getName() + kind + "Type");
        }
        catch (ClassNotFoundException e)
        {
            Class<?> objects = objectClass(kind);
            if (IMANComponentItemRevision.class.isAssignableFrom(objects))
                return IMANComponentItemRevisionType.class;
            return IMANComponentItem.class.isAssignableFrom(objects) ? IMANComponentItemType.class : IMANComponentType.class;
        }
    }

    /** The class of a kind's objects: IMANComponent<kind>, else the closest the kind names. */
    static Class<?> objectClass(String kind)
    {
        try
        {
            return Class.forName(IMANComponent.class.getName() + kind);
        }
        catch (ClassNotFoundException e)
        {
            return kind.endsWith("Revision") ? IMANComponentItemRevision.class : IMANComponent.class;
        }
    }

    synchronized IMANComponent newComponent(String kind, String uid, String type)
    {
        IMANComponent component;
        try
        {
            component = (IMANComponent) objectClass(kind).newInstance();
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException(e);
        }
        component.init(this, uid != null ? uid : "n" + ++nextUid, type);
        components.put(component.uid, component);
        return component;
    }

    /** A new object of the type, owned by the user, made now. */
    synchronized IMANComponent newObject(String type, String defaultKind, String name, String description) throws IMANException
    {
        String kind = schema.kind(type);
        IMANComponent component = newComponent(kind != null ? kind : defaultKind, null, type);
        component.storedProperty("object_name").value = name;
        component.storedProperty("description").value = description;
        lastCreation = Math.max(System.currentTimeMillis(), lastCreation + 1);
        component.storedProperty("creation_date").value = new Date(lastCreation);
        component.storedProperty("last_mod_date").value = new Date(lastCreation);
        component.add("owning_user", user);
        return component;
    }

    IMANComponentItem newItem(String itemId, String revisionId, String type, String name, String description) throws IMANException
    {
        if (((IMANComponentItemType) getTypeComponent("Item")).find(itemId) != null)
            throw new IMANException("Item " + itemId + " 已经存在");
        IMANComponentItem item = (IMANComponentItem) newObject(type, "Item", name, description);
        item.storedProperty("item_id").value = itemId;
        item.add("IMAN_master_form", newObject(type + " Master", "Form", itemId, ""));
        newRevision(item, revisionId, name, description);
        return item;
    }

    IMANComponentItemRevision newRevision(IMANComponentItem item, String revisionId, String name, String description)
            throws IMANException
    {
        String type = IMANSchema.revisionType(item.getType());
        IMANComponentItemRevision revision = (IMANComponentItemRevision) newObject(type, "ItemRevision", name, description);
        revision.item = item;
        revision.storedProperty("item_id").value = item.getProperty("item_id");
        revision.storedProperty("item_revision_id").value = revisionId;
        revision.add("IMAN_master_form_rev", newObject(type + " Master", "Form", item.getProperty("item_id") + "/" + revisionId, ""));
        item.add("revision_list", revision);
        return revision;
    }

    /** The session's objects of the class, in the order it holds them. */
    synchronized <T> List<T> objectsOf(Class<T> kind)
    {
        List<T> found = new ArrayList<T>();
        for (IMANComponent component : components.values())
            if (kind.isInstance(component))
                found.add(kind.cast(component));
        return found;
    }

    /** The folder that holds the datasets' files. */
    synchronized File volume() throws IMANException
    {
        if (volume == null)
            try
            {
                volume = Files.createTempDirectory("plm-volume").toFile();
            }
            catch (IOException e)
            {
                throw new IMANException(e.getMessage());
            }
        return volume;
    }

    void fireComponentChangeEvent(IMANComponent component)
    {
        fireEvent(new AIFComponentChangeEvent(component));
    }

    void firePropertyChangeEvent(IMANComponent component, String[] properties)
    {
        fireEvent(new AIFComponentPropertyChangeEvent(component, properties));
    }

    /** Logs in as the user of that user_id (the stand-in keeps no passwords), in the named group if there is one. */
    public void login(TcServiceGatewayCorbaConnection connection, String userId, String password, String groupName, String roleName)
            throws IMANException
    {
        IMANComponentUser found = null;
        for (IMANComponent component : components.values())
            if (component instanceof IMANComponentUser && component.getProperty("user_id").equals(userId))
                found = (IMANComponentUser) component;
        if (found == null)
            throw new IMANException("没有用户 " + userId);
        for (IMANComponent component : components.values())
            if (component instanceof IMANComponentGroup && component.getProperty("name").equals(groupName))
                group = (IMANComponentGroup) component;
        user = found;
    }

    public boolean isLoggedIn()
    {
        return user != null;
    }

    public void logout() throws IMANException
    {
        user = null;
    }
}
