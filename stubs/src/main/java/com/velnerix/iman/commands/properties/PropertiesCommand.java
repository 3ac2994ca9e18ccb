/*
 * Stand-in for the host client's PropertiesCommand: shows an object's main properties (type,
 * name, description, owner, dates) in a window that does not block.
 */
package com.velnerix.iman.commands.properties;

import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import com.velnerix.iman.kernel.IMANComponent;
import com.velnerix.iman.kernel.IMANException;

public class PropertiesCommand
{
    private static final String[] NAMES = { "object_type", "object_name", "description", "owning_user", "creation_date", "last_mod_date" };

    private final IMANComponent component;
    private final Frame frame;

    public PropertiesCommand(IMANComponent component, Frame frame)
    {
        this.component = component;
        this.frame = frame;
    }

    public void executeModeless() throws IMANException
    {
        String[][] rows = new String[NAMES.length][];
        for (int i = 0; i < NAMES.length; i++)
            rows[i] = new String[] { NAMES[i], component.getProperty(NAMES[i]) };
        final JDialog dialog = new JDialog(frame, component.toString(), false);
        dialog.getContentPane().add(new JScrollPane(new JTable(rows, new String[] { "属性", "值" })));
        dialog.pack();
        dialog.setLocationRelativeTo(frame);
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                dialog.setVisible(true);
            }
        });
    }
}
