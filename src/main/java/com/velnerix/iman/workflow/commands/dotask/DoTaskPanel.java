/*
 * Builds a Swing panel that shows a workflow task's name, instructions and a done checkbox, and
 * lets a valid performer of a started task queue a completion operation. The constructor loads
 * type info and lays out the widgets, then setState enables or hides the controls from the task's
 * state and performer check, and the panel registers as a session component-event listener. The OK
 * or Apply button calls startDoTaskOperation, which queues a CompleteOperation with this panel as
 * its listener: startOperation disables the buttons, and endOperation either closes the dialog or
 * refreshes the panel. Session change events are re-queued as an operation that refreshes the
 * panel when they concern this task, and closeSignaled detaches the listener.
 */
package com.velnerix.iman.workflow.commands.dotask;

import com.velnerix.aif.AIFDesktop;
import com.velnerix.aif.AbstractAIFDialog;
import com.velnerix.aif.AbstractAIFOperation;
import com.velnerix.aif.InterfaceAIFOperationListener;
import com.velnerix.aif.kernel.AIFComponentChangeEvent;
import com.velnerix.aif.kernel.AIFComponentEvent;
import com.velnerix.aif.kernel.InterfaceAIFComponent;
import com.velnerix.aif.kernel.InterfaceAIFComponentEventListener;
import com.velnerix.iman.kernel.IMANComponent;
import com.velnerix.iman.kernel.IMANComponentTask;
import com.velnerix.iman.kernel.IMANException;
import com.velnerix.iman.kernel.IMANSession;
import com.velnerix.iman.kernel.IMANTaskState;
import com.velnerix.iman.kernel.IMANTypeService;
import com.velnerix.iman.workflow.commands.complete.CompleteOperation;
import com.velnerix.iman.workflow.commands.newperformsignoff.SignerUtilFunctions;
import com.velnerix.util.ButtonLayout;
import com.velnerix.util.ImageUtilities;
import com.velnerix.util.InterfaceSignalOnClose;
import com.velnerix.util.MessageBox;
import com.velnerix.util.Painter;
import com.velnerix.util.PropertyLayout;
import com.velnerix.util.Registry;
import com.velnerix.util.Separator;
import com.velnerix.util.Utilities;
import com.velnerix.util.VerticalLayout;

import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Panel that shows a do-task and lets a valid performer mark it as done.
 */
public class DoTaskPanel
        extends JPanel
        implements
            InterfaceAIFOperationListener,
            InterfaceAIFComponentEventListener,
            InterfaceSignalOnClose {

    private JTextField taskName;
    private JTextArea taskInstructions;
    private JCheckBox doneBox;
    private JButton okButton;
    private JButton cancelButton;
    /**
     * Set only while a completion is queued or running; endOperation removes this panel as its
     * listener and clears it.
     */
    private CompleteOperation operation;
    private IMANComponentTask task;
    private IMANSession session;
    private Registry registry;
    /**
     * Desktop passed on to each CompleteOperation built in startDoTaskOperation.
     */
    private AIFDesktop desktop=null;
    /**
     * Set once in initPanel; every access to passwordTextField is guarded by this flag, because
     * the field exists only for secure tasks.
     */
    private boolean is_secure_task=false;

    /**
     * Owning dialog, or null for embedded mode: initPanel then creates Apply instead of OK and no
     * cancel button, and endOperation refreshes the panel instead of disposing a dialog.
     */
    protected AbstractAIFDialog parent;
    protected JLabel userPassword;
    protected JPasswordField passwordTextField;

    // Registry key identifiers
    public       static final String PERFORM_DO_TASK_ICON_REG_KEY="performDoTask.ICON";
    public       static final String TASK_NAME_LABEL_REG_KEY="taskNameLabel";
    public       static final String TASK_INSTRUCTIONS_LABEL_REG_KEY="taskInstructionsLabel";
    public       static final String DONE_BOX_LABEL_REG_KEY="doneLabel";
    public       static final String REFRESH_DISPLAY_REG_KEY="refreshDisplayMessage";

    /**
     * The JPanel argument is ignored and a null dialog is passed on, so a panel built this way
     * always runs in embedded mode.
     */
    public DoTaskPanel( AIFDesktop parent, JPanel dialog, IMANComponentTask task)
    {
        this(parent, (AbstractAIFDialog)null, task);
    }

    //------------------------------------------------------------

    public DoTaskPanel( AIFDesktop parent, AbstractAIFDialog dialog, IMANComponentTask task)
    {
        super( new VerticalLayout(5,2,2,2,2) );

        this.parent = dialog ;
        // task must be non-null and its session an IMANSession, otherwise this line throws before
        // any widget is built.
        this.session = (IMANSession)task.getSession();
        this.registry = Registry.getRegistry(this);
        this.task  = task;
        this.desktop = parent;

        // initPanel reads registry, session and task, so those fields must be assigned before this
        // call.
        initPanel();

        //add listener for session for component change events
        session.addAIFComponentEventListener(this);
    }

    //------------------------------------------------------------

    private void initPanel()
    {
        try
        {
            // Runs before any widget is built; its failures are swallowed, so the panel is still
            // built if type loading fails.
            loadRequiredTypes();

            JPanel labelPanel = new JPanel( new PropertyLayout() );
            JPanel buttonPanel = new JPanel( new ButtonLayout() );

            JLabel taskIconLabel = new JLabel( registry.getImageIcon( PERFORM_DO_TASK_ICON_REG_KEY ), SwingConstants.CENTER );

            JLabel taskLabel = new JLabel( registry.getString(TASK_NAME_LABEL_REG_KEY));
            String taskName = task.getName();

            this.taskName = new JTextField(taskName, 20);
            this.taskName.setEditable( false );

            JLabel instructionsLabel = new JLabel( registry.getString( TASK_INSTRUCTIONS_LABEL_REG_KEY ));
            this.taskInstructions = new JTextArea( task.getInstructions(), 6, 50);
            this.taskInstructions.setEditable( false );
            this.taskInstructions.setLineWrap( true );
            this.taskInstructions.setWrapStyleWord( true );

            JLabel doneLabel = new JLabel( registry.getString(DONE_BOX_LABEL_REG_KEY) );
            // Each state icon combines a checkbox image with the finish image, composed over this
            // panel's background colour.
            ImageIcon checked = registry.getUnionImageIcon( "checked.ICON", "finish.ICON", getBackground() );
            ImageIcon unchecked= registry.getUnionImageIcon( "unChecked.ICON", "finish.ICON", getBackground() );
            doneBox = new JCheckBox(unchecked);
            doneBox.setSelectedIcon(checked);
            // Grayscale variants keep a disabled box readable, so a completed task still shows a
            // greyed checked mark.
            doneBox.setDisabledSelectedIcon(ImageUtilities.createGrayscaleImageIcon(checked));
            doneBox.setDisabledIcon(ImageUtilities.createGrayscaleImageIcon(unchecked));
            doneBox.setSelected(false);

            //create Ok button if we are in Dialog mode, else create 'Apply' button
            if(parent!=null)
            {
                // Here parent is the dialog field, not the constructor's desktop argument, so the
                // button label follows dialog versus embedded mode.
                okButton = new JButton(registry.getString("ok"));
                // The mnemonic string must be non-empty: charAt(0) on an empty string throws, the
                // outer catch shows the error and the rest of the panel is never built.
                okButton.setMnemonic(registry.getString("ok.MNEMONIC").charAt(0));
            }
            else
            {
               okButton = new JButton(registry.getString("apply"));
               okButton.setMnemonic(registry.getString("apply.MNEMONIC").charAt(0));
            }
            okButton.addActionListener(new ActionListener()
                                       {
                                           public void actionPerformed( ActionEvent e)
                                           {
                                               startDoTaskOperation();
                                           }
                                       });

            // Starts disabled and hidden so nothing can be submitted before the task state is
            // checked.
            okButton.setEnabled(false);
            // hidden until setState() finds a valid performer
            okButton.setVisible(false);
            buttonPanel.add(okButton);

            // The cancel button exists only in dialog mode, which is why setFocus, setState and
            // startOperation check parent before touching it.
            if(parent!=null)
            {
            cancelButton = new JButton(registry.getString("cancel"));
            cancelButton.setMnemonic(registry.getString("cancel.MNEMONIC").charAt(0));
            cancelButton.addActionListener(new ActionListener()
                                           {
                                               public void actionPerformed( ActionEvent e)
                                               {
                                                   DoTaskPanel.this.parent.disposeDialog();
                                               }
                                           });
            cancelButton.setEnabled(true);
            cancelButton.setVisible(true);
            buttonPanel.add(cancelButton);
           }
            try
            {
                // If the secure check throws, the outer catch shows the error and the panel gets no
                // fields or OK button. Every use of passwordTextField is guarded by is_secure_task.
                is_secure_task = task.isSecureTask();
                if (is_secure_task)
                {
                    userPassword = new JLabel( registry.getString("passwordLabel") );
                    // Overrides paint to draw the required-field marker on top of the normal
                    // field.
                    passwordTextField = new JPasswordField(20)
                    {
                        public void paint( Graphics g )
                        {
                            super.paint(g);
                            Painter.paintIsRequired(this, g);
                        }
                    };
                }
            }
            catch (IMANException e)
            {
                throw e;
            }
            // Placement strings follow the PropertyLayout convention of row, column, alignment and
            // sizing, so rows 1 to 3 hold name, instructions and the done box.
            add( "top.nobind.left", taskIconLabel);
            add( "top.bind", new Separator());
            labelPanel.add( "1.1.right.top.preferred.preferred", taskLabel);
            labelPanel.add( "1.2.center.center.preferred.preferred", this.taskName);
            labelPanel.add( "2.1.right.top.preferred.preferred", instructionsLabel);
            labelPanel.add( "2.2.center.center.resizable.resizable", new JScrollPane(taskInstructions));
            labelPanel.add( "3.1.right.top.preferred.preferred", doneLabel );
            labelPanel.add( "3.2.center.center.preferred.preferred", doneBox );
            if(is_secure_task)
            {
                // The password row comes directly after the done-box row 3.
                int i =4;
                labelPanel.add( ""+i+".1.right.top.preferred.preferred", userPassword );
                labelPanel.add( ""+i+".2.center.center.preferred.preferred", passwordTextField );
            }
            add( "bottom.bind.center.top", buttonPanel);
            add( "bottom.bind", new Separator());
            add( "unbound.bind.center.top", labelPanel);
            // Called last because it touches doneBox, okButton and, for secure tasks,
            // passwordTextField, all of which must exist by now.
            setState();
        }
        catch (Exception e)
        {
            // Any failure during construction is shown in a modal box, and the panel stays as far
            // as it was built.
            displayEx(e);
        }
    }

    //------------------------------------------------------------

    public void displayEx (Exception e)
    {
        // The message box is owned by the dialog or by the current frame, and being modal it
        // blocks until the user closes it.
        MessageBox dialog = null;

        if (parent != null)
        {
            dialog = new MessageBox(parent, e);
            // make message box modal
            dialog.setModal( true );
        }
        else
        {
            dialog = new MessageBox(Utilities.getCurrentFrame(), e);
            // make message box modal
            dialog.setModal( true );
        }
        dialog.setVisible(true);
    }

    //------------------------------------------------------------

    public void setFocus()
    {
        // doneBox is enabled only when setState found a started task and a valid performer;
        // otherwise focus goes to cancel in dialog mode and stays put in embedded mode.
        if (this.doneBox.isEnabled())
        {
            this.doneBox.requestFocus();
        }
        else if(this.parent != null)
        {
            this.cancelButton.requestFocus();
        }
    }

    //------------------------------------------------------------

    public void setState()
    {
        try
        {
            // Three cases: STARTED with a valid performer enables the box, password and OK;
            // STARTED without one disables and hides them; any other state also disables and ticks
            // the box only when COMPLETED. For example, a COMPLETED task shows a disabled, ticked
            // box with the greyed checked icon and no OK button.
            IMANTaskState state = task.getState();

            if (state == IMANTaskState.STARTED)
            {
                // only a valid performer may mark a started task as done
                doneBox.setSelected( false );
                if (task.isValidPerformer())
                {
                    if (is_secure_task)
                        this.passwordTextField.setEnabled( true );
                    doneBox.setEnabled( true );
                    okButton.setEnabled(true);
                    okButton.setVisible(true);
                }
                else
                {
                    if (is_secure_task)
                        this.passwordTextField.setEnabled( false );

                    doneBox.setEnabled( false );
                    okButton.setVisible(false);
                }
            }
            else
            {
                if (is_secure_task)
                    this.passwordTextField.setEnabled( false );
                doneBox.setEnabled( false );
                okButton.setVisible(false);

                if( state == IMANTaskState.COMPLETED )
                {
                    doneBox.setSelected( true );
                }
                else
                {
                    doneBox.setSelected( false );
                }
            }

            // Re-enables cancel, which startOperation disables while a completion runs.
            if(this.parent != null)
            {
                cancelButton.setEnabled(true);
            }
        }
        catch( Exception e )
        {
            displayEx( e );
        }
    }

    //------------------------------------------------------------

    private void loadRequiredTypes()
    {
        Object types = null;

        try
        {
            // load object type info for the do-task template and handler types
            IMANTypeService service = session.getTypeService();
            // Requests type info for the do-task template and handler types in one call; any
            // exception is ignored.
            service.initTypeInfoByNames( new String[] { "EPMDoTaskTemplate", "EPMBRHandler" } );
        }
        catch( Exception e )
        {
            // do nothing
        }
    }

    //------------------------------------------------------------

    public void startOperation( String commandName )
    {
        // Operation-listener callback at the start of the queued completion; it disables OK and,
        // in dialog mode, cancel so the task cannot be submitted twice while it runs.
        if( parent != null )
        {
            cancelButton.setEnabled( false );
        }

        okButton.setEnabled(false);

        revalidate();
        repaint();
    }

    //------------------------------------------------------------

    public void endOperation()
    {
        // Detaches from the finished operation before clearing the reference so later operations
        // do not call back into this panel.
        if (operation != null)
        {
            operation.removeOperationListener( this );
            operation = null;
        }

        if( parent != null )
        {
            parent.disposeDialog();
        }
        else
        {
             // In embedded mode the panel reloads the task state, so a task that has just been
             // completed shows a disabled, ticked box.
             setState();
             setFocus();
             revalidate();
             repaint();
        }
    }

    //------------------------------------------------------------

    private void startDoTaskOperation()
    {
        // Only a ticked box submits the task; an unticked box acts as cancel in dialog mode and
        // does nothing in embedded mode.
        if( doneBox.isSelected() )
        {
            try
            {
                // Secure tasks pass the typed password along with the task; both variants pass an
                // empty string as the third argument.
                if (is_secure_task)
                    operation =  new CompleteOperation(desktop, new IMANComponentTask[] {task}, "", this.getPassword()) ;
                else 
                    operation =  new CompleteOperation(desktop, new IMANComponentTask[] {task}, "") ;

                // The listener is added before queuing so that startOperation and endOperation
                // receive the callbacks for this operation.
                operation.addOperationListener( this );
                session.queueOperation( operation );
                // Called after queuing, with the task and the literal "DoTask".
                SignerUtilFunctions.imansignerOperation(task, "DoTask");
            }
            catch( Exception e )
            {
                // Errors from building or queuing the operation are shown modally and the panel
                // state is left as it was.
                displayEx( e );
            }
        }
        else if( parent != null )
        {
            parent.disposeDialog();
        }
    }
    /**
     * Copies the password field's characters into a new String; the field exists only for secure
     * tasks, so callers check is_secure_task first.
     */
    public String getPassword(){
        return (new String (this.passwordTextField.getPassword()));
    }
    //--------------------------------------
    // InterfaceAIFComponentEventListener
    //--------------------------------------

    public void processComponentEvents( AIFComponentEvent[] componentEvents )
    {
        // Events are not handled inline: the refresh runs as a queued operation named by the
        // registry's refresh message.
        String requestName = registry.getString(REFRESH_DISPLAY_REG_KEY);

        this.session.setReadyStatus();
        this.session.queueOperation(new AbstractAIFOperation(requestName){

            public void executeOperation() throws Exception{
                // The events array is captured by the anonymous operation and scanned when the
                // operation runs.
                processComponentEventsRequest(componentEvents);
            }
        });
    } // End of processComponentEvents().

    //--------------------------------------

    final void processComponentEventsRequest( 
        AIFComponentEvent[] componentEvents )
    {
        try
        {
            IMANComponentTask changedTask=null;
            if(task!=null)
            {
                // Only change events whose component is a task equal to this panel's task count;
                // the first match refreshes and returns, so several matching events in one batch
                // cause one refresh.
                for( int i=0; i<componentEvents.length; i++ )
                {
                    InterfaceAIFComponent component = componentEvents[i].getComponent();
    
                    if( component instanceof IMANComponentTask  &&
                        componentEvents[i] instanceof AIFComponentChangeEvent &&
                        IMANComponent.equals((IMANComponent)component, task) )
                    {
                        setState();
                        revalidate();
                        repaint();
                        return;
                    }
                }
            }
        }
        catch( Exception e )
        {
            // Refresh errors are posted through MessageBox.post rather than displayEx, so they do
            // not depend on the dialog owner.
            MessageBox.post( e );
        }
    }

    //------------------------------------------------------------------------

    public void closeSignaled()
    {
        // Called when the surrounding window closes; it removes the session listener registered in
        // the constructor.
        detachListeners();
    }

    protected void detachListeners()
    {
        // The cast only picks the listener interface type; this is the same object added in the
        // constructor.
        session.removeAIFComponentEventListener( (InterfaceAIFComponentEventListener)this );
    }

}
