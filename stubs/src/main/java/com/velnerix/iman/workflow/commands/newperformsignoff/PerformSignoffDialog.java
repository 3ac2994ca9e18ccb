/*
 * Stand-in for the host client's perform-signoff dialog: the user picks a signoff of the task
 * (their own first), a decision and comments (and the password of a secure task); OK queues the
 * project's SignoffDecisionOperation.
 */
package com.velnerix.iman.workflow.commands.newperformsignoff;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import com.velnerix.aif.AIFDesktop;
import com.velnerix.aif.AbstractAIFDialog;
import com.velnerix.iman.kernel.IMANCRDecision;
import com.velnerix.iman.kernel.IMANComponentGroupMember;
import com.velnerix.iman.kernel.IMANComponentSignoff;
import com.velnerix.iman.kernel.IMANComponentTask;
import com.velnerix.iman.kernel.IMANException;
import com.velnerix.iman.kernel.IMANSession;
import com.velnerix.util.ButtonLayout;
import com.velnerix.util.PropertyLayout;
import com.velnerix.util.Registry;

public class PerformSignoffDialog extends AbstractAIFDialog
{
    private static final Registry REGISTRY = Registry.getRegistry("com.velnerix.iman.workflow.commands.newperformsignoff.newperformsignoff");
    private static final IMANCRDecision[] DECISIONS = { IMANCRDecision.APPROVE, IMANCRDecision.REJECT, IMANCRDecision.NO_DECISION };

    private final JComboBox signoffs;
    private final JRadioButton[] decisions = new JRadioButton[DECISIONS.length];
    private final JTextArea comments = new JTextArea(5, 30);
    private JPasswordField password;

    public PerformSignoffDialog(final AIFDesktop desktop, final IMANComponentTask task) throws IMANException
    {
        super(desktop, REGISTRY.getString("dialog.TITLE") + " - " + task, false);
        final IMANSession session = task.getSession();
        IMANComponentSignoff[] valid = task.getValidSignoffs();
        if (valid.length == 0)
            throw new IMANException(REGISTRY.getString("noSignoff"));
        signoffs = new JComboBox(valid);
        for (IMANComponentSignoff signoff : valid)
            if (signoff.getMember() instanceof IMANComponentGroupMember
                    && ((IMANComponentGroupMember) signoff.getMember()).getUser() == session.getUser())
            {
                signoffs.setSelectedItem(signoff);
                break;
            }
        JPanel decisionPanel = new JPanel(new GridLayout(1, 0));
        ButtonGroup group = new ButtonGroup();
        for (int i = 0; i < DECISIONS.length; i++)
        {
            decisions[i] = new JRadioButton(DECISIONS[i].toString());
            group.add(decisions[i]);
            decisionPanel.add(decisions[i]);
        }
        signoffs.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                showSignoff();
            }
        });
        showSignoff();

        JPanel fields = new JPanel(new PropertyLayout());
        fields.add("1.1.right.top.preferred.preferred", new JLabel(REGISTRY.getString("signoffLabel")));
        fields.add("1.2.left.center.preferred.preferred", signoffs);
        fields.add("2.1.right.top.preferred.preferred", new JLabel(REGISTRY.getString("decisionLabel")));
        fields.add("2.2.left.center.preferred.preferred", decisionPanel);
        fields.add("3.1.right.top.preferred.preferred", new JLabel(REGISTRY.getString("commentsLabel")));
        fields.add("3.2.left.center.resizable.resizable", new JScrollPane(comments));
        if (task.isSecureTask())
        {
            password = new JPasswordField(20);
            fields.add("4.1.right.top.preferred.preferred", new JLabel(REGISTRY.getString("passwordLabel")));
            fields.add("4.2.left.center.preferred.preferred", password);
        }

        JButton ok = new JButton(REGISTRY.getString("ok"));
        ok.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                IMANCRDecision decision = IMANCRDecision.NO_DECISION;
                for (int i = 0; i < DECISIONS.length; i++)
                    if (decisions[i].isSelected())
                        decision = DECISIONS[i];
                IMANComponentSignoff signoff = (IMANComponentSignoff) signoffs.getSelectedItem();
                session.queueOperation(password == null
                        ? new SignoffDecisionOperation(session, desktop, task, signoff, decision, comments.getText())
                        : new SignoffDecisionOperation(session, desktop, task, signoff, decision, comments.getText(),
                                new String(password.getPassword())));
                disposeDialog();
            }
        });
        JButton cancel = new JButton(REGISTRY.getString("cancel"));
        cancel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                disposeDialog();
            }
        });
        JPanel buttons = new JPanel(new ButtonLayout());
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(fields, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        centerToScreen();
    }

    /** Shows the chosen signoff's decision and comments. */
    private void showSignoff()
    {
        try
        {
            IMANComponentSignoff signoff = (IMANComponentSignoff) signoffs.getSelectedItem();
            for (int i = 0; i < DECISIONS.length; i++)
                decisions[i].setSelected(DECISIONS[i] == signoff.getDecision());
            comments.setText(signoff.getComments());
        }
        catch (IMANException e)
        {
            comments.setText("");
        }
    }
}
