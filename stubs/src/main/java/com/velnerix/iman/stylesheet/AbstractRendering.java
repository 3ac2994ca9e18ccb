/*
 * Stand-in for the host client's AbstractRendering: the base of a form's rendering, a panel
 * built for one object. The subclass lays itself out in loadRendering() (its constructor calls
 * it) and writes the edited values back in saveRendering(), which the form viewer's Save button
 * calls (RenderingViewer).
 */
package com.velnerix.iman.stylesheet;

import javax.swing.JPanel;

import com.velnerix.iman.kernel.IMANComponent;
import com.velnerix.iman.kernel.IMANException;

public abstract class AbstractRendering extends JPanel
{
    /** The object rendered. */
    protected IMANComponent component;

    public AbstractRendering(IMANComponent component) throws Exception
    {
        this.component = component;
    }

    public abstract void loadRendering() throws IMANException;

    public abstract void saveRendering();
}
