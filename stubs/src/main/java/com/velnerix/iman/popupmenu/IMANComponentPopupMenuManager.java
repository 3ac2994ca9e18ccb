/*
 * Stand-in for the host client's popup menu manager. The class for a selection comes from the
 * registry com.velnerix.iman.popupmenu.popupmenu: the key "Multiple" for several objects, else
 * the object's type name, then its kind (Folder, Item, ...: the IMANComponent<Kind> classes from
 * its own up). A plain popup serves where no built class is registered.
 */
package com.velnerix.iman.popupmenu;

import java.awt.Component;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import com.velnerix.aif.kernel.AIFComponentContext;
import com.velnerix.iman.kernel.IMANComponent;
import com.velnerix.util.Registry;

public class IMANComponentPopupMenuManager
{
    public static void post(Component invoker, Point point, AIFComponentContext[] contexts)
    {
        if (contexts == null || contexts.length == 0)
            return;
        IMANComponentPopupMenu menu = createMenu(contexts);
        menu.setComponents(contexts);
        menu.show(invoker, point.x, point.y);
    }

    private static IMANComponentPopupMenu createMenu(AIFComponentContext[] contexts)
    {
        List<String> keys = new ArrayList<String>();
        IMANComponent component = contexts[0].getComponent();
        if (contexts.length > 1)
            keys.add("Multiple");
        else
        {
            keys.add(component.getType());
            for (Class<?> kind = component.getClass(); kind != IMANComponent.class; kind = kind.getSuperclass())
                keys.add(kind.getSimpleName().substring("IMANComponent".length()));
        }
        Registry registry = Registry.getRegistry("com.velnerix.iman.popupmenu.popupmenu");
        for (String key : keys)
        {
            String className = registry.getString(key, null);
            try
            {
                if (className != null)
                    return (IMANComponentPopupMenu) Class.forName(className).newInstance();
            }
            catch (ReflectiveOperationException e)
            {
                // not built yet: the next key serves
            }
        }
        return new IMANComponentPopupMenu();
    }
}
