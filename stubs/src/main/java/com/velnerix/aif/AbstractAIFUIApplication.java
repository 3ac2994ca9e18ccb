/*
 * Stand-in for the host client's AbstractAIFUIApplication: an application of the desktop, with
 * the menu bar that its registry names under "menubar" and a view.
 */
package com.velnerix.aif;

import java.lang.reflect.Constructor;

import javax.swing.JComponent;
import javax.swing.JMenuBar;
import javax.swing.JPanel;

import com.velnerix.util.Registry;

public abstract class AbstractAIFUIApplication extends AbstractAIFApplication
{
    private JMenuBar menuBar;
    private JComponent view;

    protected AbstractAIFUIApplication(AIFDesktop desktop)
    {
        super(desktop);
    }

    /** Built once, by the constructor of the registry's menu bar class that takes this application. */
    public JMenuBar getMenuBar() throws Exception
    {
        if (menuBar == null)
        {
            Class<?> menuBarClass = Class.forName(Registry.getRegistry(this).getString("menubar", null));
            for (Constructor<?> constructor : menuBarClass.getConstructors())
            {
                Class<?>[] parameters = constructor.getParameterTypes();
                if (parameters.length == 1 && parameters[0].isInstance(this))
                    menuBar = (JMenuBar) constructor.newInstance(this);
            }
        }
        return menuBar;
    }

    public JComponent getView()
    {
        if (view == null)
            view = createView();
        return view;
    }

    protected JComponent createView()
    {
        return new JPanel();
    }
}
