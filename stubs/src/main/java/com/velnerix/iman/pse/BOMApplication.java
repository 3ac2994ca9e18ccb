/*
 * Stand-in base of the host client's PSE and MPP applications: the structure of a chosen
 * revision in a BOM panel (see BOMPanel), whose selected lines are the application's targets.
 */
package com.velnerix.iman.pse;

import javax.swing.JComponent;

import com.velnerix.aif.AIFDesktop;
import com.velnerix.aif.kernel.InterfaceAIFComponent;
import com.velnerix.iman.common.AbstractIMANApplication;
import com.velnerix.iman.kernel.IMANComponentBOMLine;

public abstract class BOMApplication extends AbstractIMANApplication
{
    private final BOMPanel panel;

    protected BOMApplication(AIFDesktop desktop, String windowType)
    {
        super(desktop);
        panel = new BOMPanel(getSession(), windowType);
    }

    protected JComponent createView()
    {
        return panel;
    }

    public BOMPanel getBOMPanel()
    {
        return panel;
    }

    public IMANComponentBOMLine[] getSelectedBOMLines()
    {
        return panel.getSelectedBOMLines();
    }

    public IMANComponentBOMLine getTopBOMLine()
    {
        return panel.getTreeTable().getRoot();
    }

    public InterfaceAIFComponent[] getTargetComponents()
    {
        IMANComponentBOMLine[] lines = panel.getSelectedBOMLines();
        return lines.length == 0 ? null : lines;
    }
}
