/*
 * Stand-in for the menu bar base of the host client's applications: a 文件 menu, then the items
 * that addMenuItem adds by key. <key>.ACTION in the application's registry names the action
 * class, <key>.NAME the label; a click builds the action with the application and the label
 * (constructor found by assignable types) and runs it. A key whose action class is missing or
 * not built shows disabled.
 */
package com.velnerix.aif;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Constructor;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import com.velnerix.util.MessageBox;
import com.velnerix.util.Registry;

public class AbstractAIFMenuBar extends JMenuBar
{
    private final AbstractAIFUIApplication application;
    private final Registry registry;

    public AbstractAIFMenuBar(final AbstractAIFUIApplication application)
    {
        this.application = application;
        this.registry = Registry.getRegistry(application);
        JMenu fileMenu = new JMenu("文件");
        JMenuItem exitItem = new JMenuItem("退出");
        exitItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                application.getDesktop().dispose();
            }
        });
        fileMenu.add(exitItem);
        add(fileMenu);
    }

    public void addMenuItem(JMenu menu, String key)
    {
        addMenuItem(menu, key, menu.getItemCount());
    }

    public void addMenuItem(JMenu menu, String key, int position)
    {
        final String label = registry.getString(key + ".NAME", key);
        JMenuItem item = new JMenuItem(label);
        final Constructor<?> constructor = findConstructor(registry.getString(key + ".ACTION", null), label);
        item.setEnabled(constructor != null);
        item.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                try
                {
                    ((Runnable) constructor.newInstance(application, label)).run();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    new MessageBox(e).setVisible(true);
                }
            }
        });
        menu.insert(item, position);
    }

    private Constructor<?> findConstructor(String className, String label)
    {
        if (className == null)
            return null;
        try
        {
            for (Constructor<?> constructor : Class.forName(className).getConstructors())
            {
                Class<?>[] parameters = constructor.getParameterTypes();
                if (parameters.length == 2 && parameters[0].isInstance(application) && parameters[1].isInstance(label))
                    return constructor;
            }
        }
        catch (ClassNotFoundException e)
        {
            // not built yet: the item stays disabled
        }
        return null;
    }
}
