/*
 * Stand-in for the host client's desktop: the main window, logged in on a data file, with a
 * button for each application (Explorer, PSE, MPP, List of Values). Opening an application shows
 * its view and puts its menu bar on the window; opening PSE or MPP while a revision is selected
 * in the Explorer opens that revision's structure. setBusyAndLock shows its message in the status
 * line and the wait cursor until setIdleAndUnlock. main() is the program's start.
 */
package com.velnerix.aif;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import com.velnerix.aif.kernel.InterfaceAIFComponent;
import com.velnerix.cme.mpp.MPPApplication;
import com.velnerix.iman.explorer.ExplorerApplication;
import com.velnerix.iman.kernel.IMANComponentItem;
import com.velnerix.iman.kernel.IMANComponentItemRevision;
import com.velnerix.iman.kernel.IMANSession;
import com.velnerix.iman.listofvalues.ListOfValuesApplication;
import com.velnerix.iman.pse.BOMApplication;
import com.velnerix.iman.pse.PSEApplication;
import com.velnerix.util.MessageBox;

public class AIFDesktop extends JFrame
{
    public static final String[] APPLICATIONS = { "Explorer", "PSE", "MPP", "List of Values" };

    private final IMANSession session;
    private final Map<String, AbstractAIFUIApplication> applications = new HashMap<String, AbstractAIFUIApplication>();
    private final JPanel views = new JPanel(new CardLayout());
    private final JLabel status = new JLabel(" ");
    private AbstractAIFUIApplication currentApplication;

    public AIFDesktop(IMANSession session)
    {
        super("PLM - " + session.getUser());
        this.session = session;
        session.setDesktop(this);
        JToolBar toolBar = new JToolBar();
        for (final String name : APPLICATIONS)
        {
            JButton button = new JButton(name);
            button.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent event)
                {
                    try
                    {
                        openApplication(name);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        new MessageBox(e).setVisible(true);
                    }
                }
            });
            toolBar.add(button);
        }
        getContentPane().add(toolBar, BorderLayout.NORTH);
        getContentPane().add(views, BorderLayout.CENTER);
        getContentPane().add(status, BorderLayout.SOUTH);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setSize(900, 600);
    }

    public IMANSession getSession()
    {
        return session;
    }

    /** Shows the named application, building it on first use, and returns it. */
    public AbstractAIFUIApplication openApplication(String name) throws Exception
    {
        AbstractAIFUIApplication application = applications.get(name);
        if (application == null)
        {
            if (name.equals("Explorer"))
                application = new ExplorerApplication(this);
            else if (name.equals("PSE"))
                application = new PSEApplication(this);
            else if (name.equals("MPP"))
                application = new MPPApplication(this);
            else
                application = new ListOfValuesApplication(this);
            applications.put(name, application);
            views.add(application.getView(), name);
        }
        IMANComponentItemRevision selected = selectedRevision();
        if (selected != null && application instanceof BOMApplication)
            ((BOMApplication) application).getBOMPanel().open(selected);
        currentApplication = application;
        setJMenuBar(application.getMenuBar());
        ((CardLayout) views.getLayout()).show(views, name);
        setTitle("PLM - " + session.getUser() + " - " + name);
        validate();
        return application;
    }

    /** The revision (or the item's latest revision) selected alone in the Explorer, if any. */
    private IMANComponentItemRevision selectedRevision() throws Exception
    {
        ExplorerApplication explorer = (ExplorerApplication) applications.get("Explorer");
        InterfaceAIFComponent[] selection = explorer == null ? null : explorer.getTargetComponents();
        if (selection == null || selection.length != 1)
            return null;
        if (selection[0] instanceof IMANComponentItem)
            return ((IMANComponentItem) selection[0]).getLatestItemRevision();
        return selection[0] instanceof IMANComponentItemRevision ? (IMANComponentItemRevision) selection[0] : null;
    }

    public AbstractAIFUIApplication getCurrentApplication()
    {
        return currentApplication;
    }

    public void setBusyAndLock(String message)
    {
        status.setText(message);
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    public void setIdleAndUnlock()
    {
        status.setText(" ");
        setCursor(Cursor.getDefaultCursor());
    }

    public static void main(String[] args) throws Exception
    {
        final IMANSession session = new IMANSession(new File(args[0]));
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                new AIFDesktop(session).setVisible(true);
            }
        });
    }
}
