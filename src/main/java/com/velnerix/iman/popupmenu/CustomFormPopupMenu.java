/*
 * Adds a report entry to the popup menu of a single selected form. The entry is always shown but
 * enabled only when the form's type equals a fixed literal. Clicking it calls assistantMatReport
 * with that form.
 */
package com.velnerix.iman.popupmenu;

import com.velnerix.aif.kernel.AIFComponentContext;
import com.velnerix.iman.kernel.IMANComponentForm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class CustomFormPopupMenu extends IMANComponentFormPopupMenu 
{
    
    public void setComponents(AIFComponentContext[] contexts) {
        super.setComponents(contexts);
        // Zero or several selections return before the cast. There is no try here, so a failing
        // cast or type lookup leaves setComponents with the exception.
        if(contexts == null || contexts.length != 1) return;

        final IMANComponentForm form = (IMANComponentForm)contexts[0].getComponent();
        addUserMenuItem(form);
    }

    /**
     * 添加菜单
     */
    private void addUserMenuItem(final IMANComponentForm form)
    {
        add(new JPopupMenu.Separator());
        JMenuItem reportMI = new JMenuItem("生成辅助材料定额报表");
        reportMI.setEnabled(false);

        if(form.getType().equals("辅助材料定额表"))
        {
            reportMI.setEnabled(true);
        }

        reportMI.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                assistantMatReport(form);
            }
        });
        add(reportMI);
    }


    private void assistantMatReport(IMANComponentForm form)
    {

    }
}
