/*
 * Stand-in for the host client's form viewer: opening a form in the Explorer shows, in a window
 * of its own, the rendering class that the registry com/velnerix/iman/stylesheet/stylesheet
 * names for the form's type ("<form type>.RENDERING"), built by its constructor that takes the
 * form, with a 保存 button that calls saveRendering() and a 关闭 button.
 */
package com.velnerix.iman.stylesheet;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import com.velnerix.iman.kernel.IMANComponent;
import com.velnerix.iman.kernel.IMANComponentForm;
import com.velnerix.util.MessageBox;
import com.velnerix.util.Registry;

public class RenderingViewer extends JDialog
{
    private final AbstractRendering rendering;

    private RenderingViewer(Frame owner, IMANComponentForm form, AbstractRendering rendering)
    {
        super(owner, form + " (" + form.getType() + ")", false);
        this.rendering = rendering;
        JButton save = new JButton("保存");
        save.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                RenderingViewer.this.rendering.saveRendering();
            }
        });
        JButton close = new JButton("关闭");
        close.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                dispose();
            }
        });
        JPanel buttons = new JPanel();
        buttons.add(save);
        buttons.add(close);
        getContentPane().add(rendering, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        setSize(Math.min(getWidth(), 1000), Math.min(getHeight(), 700));
        setLocationRelativeTo(owner);
    }

    /** Shows the form in the rendering registered for its type; tells when there is none. */
    public static void open(Frame owner, IMANComponentForm form)
    {
        String className = Registry.getRegistry("com.velnerix.iman.stylesheet.stylesheet").getString(form.getType() + ".RENDERING");
        if (className == null)
        {
            MessageBox.post(owner, "表单类型 " + form.getType() + " 没有注册显示样式", "消息", 1);
            return;
        }
        try
        {
            AbstractRendering rendering = (AbstractRendering) Class.forName(className.trim()).getConstructor(IMANComponent.class)
                    .newInstance(form);
            new RenderingViewer(owner, form, rendering).setVisible(true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            MessageBox.post(owner, e.getCause() != null ? e.getCause() : e);
        }
    }
}
