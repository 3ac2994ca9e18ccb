/*
 * Applies a requested decision and comments to a task's signoff, and performs the approve or
 * reject action on the task when the decision changes. executeOperation refuses an already
 * completed task, reads the stored decision and runs a signer step for approvals. It compares old
 * and new values, so an unchanged decision with unchanged comments writes nothing. It then
 * refreshes the signoff and the task and fires change events so clients see the new state, while
 * tolerating certain error codes raised as the task completes. When system monitoring is enabled
 * for the id used here, a monitor session brackets the work and is stopped with an error metric on
 * each handled failure path, or with zeros at the end.
 */
package com.velnerix.iman.workflow.commands.newperformsignoff;

import com.velnerix.aif.AIFDesktop;
import com.velnerix.aif.AbstractAIFOperation;
import com.velnerix.iman.kernel.IMANCRDecision;
import com.velnerix.iman.kernel.IMANComponentSignoff;
import com.velnerix.iman.kernel.IMANComponentTask;
import com.velnerix.iman.kernel.IMANException;
import com.velnerix.iman.kernel.IMANSession;
import com.velnerix.iman.kernel.IMANSystemMonitorService;
import com.velnerix.iman.kernel.IMANTaskState;
import com.velnerix.iman.kernel.SystemMonitorInfo;
import com.velnerix.util.MessageBox;
import com.velnerix.util.Registry;
import com.velnerix.util.log.Debug;

/**
 * This command sets the signoff decision on the disposition
 */
public class SignoffDecisionOperation extends AbstractAIFOperation
{
    
    private IMANComponentSignoff signoffObj = null;
    /**
     * The decision to apply; it is compared by int value with the one stored on signoffObj.
     */
    private IMANCRDecision decision;
    private IMANComponentTask performSignoffTask = null;
    private String commentsString;
    /**
     * Set only by the seven-argument constructor; null is replaced by an empty string just before
     * updateDecision.
     */
    private String passwordString;
    private IMANSession session;
    
    /**
     * When null, messages go to standard error instead of a dialog.
     */
    private AIFDesktop desktop = null;
    
    /**
     * The action codes are passed to performAction, and the decision codes are compared with
     * decision.getIntValue().
     */
    static final int EPM_APPROVE_ACTION = 104;
    static final int EPM_REJECT_ACTION = 105;
    static final int EPM_COMPLETE_ACTION = 4;
    static final int APPROVE_DECISION = 89;
    static final int REJECT_DECISION = 78;
    static final int NO_DECISION = 0;
    
    public SignoffDecisionOperation(IMANSession session,
                              AIFDesktop desktop,
                              IMANComponentTask task,
                              IMANComponentSignoff signoff,
                              IMANCRDecision decision,
                              String comments )
    {
        this.session = session;
        performSignoffTask = task;
        signoffObj = signoff;
        this.decision = decision;
        commentsString = comments;
        this.desktop = desktop;
    }
    
    public SignoffDecisionOperation(IMANSession session, AIFDesktop desktop,
            IMANComponentTask task, IMANComponentSignoff signoff, IMANCRDecision decision,
            String comments, String passwordString){
        this(session, desktop, task, signoff, decision, comments);
        this.passwordString = passwordString;
    }

    public void executeOperation() throws Exception
    {
        Registry registry = Registry.getRegistry(this);
        // The monitor id shared by is_enabled, start and every stop call below.
        byte id = 47;
        boolean startedMonitor = false;
        SystemMonitorInfo smInfo = new SystemMonitorInfo();
        IMANSystemMonitorService smService = new IMANSystemMonitorService();
        IMANCRDecision currentDecision, decisionFromDBase;
        try
        {
        	smService = session.getIMANSystemMonitorService();
			startedMonitor = smService.is_enabled(id);
			// startedMonitor gates every stop call, so no stop is issued for a session that was
			// never started.
			if (startedMonitor)
			{
				smInfo = smService.start(id);
			}
            session.setStatus(registry.getString("setSignoffDecision") +
                                                        " " + "..." );
           
            
            // Get components containing the signoff objects on the task
            // from database
            if( Debug.isOn( "PERFORMSIGNOFFUI" ) )
            {
                Debug.println( "------------------------------------------------" );
                Debug.println( "====> Before modifying  Signoff component..." );
                Debug.println( "    decision -> [" + decision.toString() + "]" );
                Debug.println( "    comments -> [" + commentsString + "]" );
                Debug.println( "------------------------------------------------" );
            }
            // A completed task cannot take a new signoff: the user is told, the monitor is stopped
            // and an IMANException is thrown.
            if( performSignoffTask.getState() == IMANTaskState.COMPLETED )
            {
                String message = registry.getString("performSignoffTaskCompleted");
                if (desktop != null)
                {
                    MessageBox mb = new MessageBox(desktop, message,
                                null, registry.getString("error.TITLE"), 2, true);
                    mb.setVisible(true);
                }
                else
                {
                    System.err.println(message);
                }
                if (startedMonitor)
                {
                	smInfo.getMetricvalues()[0].numericid32(registry.getString("performSignoffTaskCompleted").hashCode());
                    smInfo.getString32().string_value(performSignoffTask.getName().getBytes());
					smService.stop(id, smInfo.getHandle(), 1, smInfo.getInfosize(),
							smInfo.getMetriccount(), smInfo.getMetrictypes(), 
							smInfo.getString32(), smInfo.getMetricvalues());
					// Cleared because the catch below also receives this exception; that catch
					// must not stop the monitor a second time, but it still shows its own failure
					// message and rethrows.
					startedMonitor = false;
                }
                throw new IMANException(registry.getString("performSignoffTaskCompleted"));
            }
            // Read before any change, so the code can later tell whether the decision really
            // changed.
            currentDecision = signoffObj.getDecision();
            decisionFromDBase = currentDecision;

            if (Debug.isOn("PERFORMSIGNOFFUI") == true)
            {
                Debug.println("====> signoff decision from database..." );
                Debug.println("    decision -> [" + decisionFromDBase.toString() + "]" );
            }
        }
        catch( IMANException imanEx )
        {
            // Reached both for the completed-task case above and for errors while reading the
            // signoff; it shows the failure, stops the monitor if it is still running, and
            // rethrows.
            String errorMessage = registry.getString("failToSetDecision") + " " +
                                 " - " + imanEx.toString();           
            if (desktop != null)
            {
                MessageBox mb = new MessageBox(desktop, errorMessage,
                            null, registry.getString("error.TITLE"), 3, true);
                mb.setVisible(true);
            }
            else
            {
                System.err.println(errorMessage);
            }
            Debug.printStackTrace("PERFORMSIGNOFFUI",imanEx);
            if (startedMonitor)
            {
                smInfo.getMetricvalues()[0].numericid32(imanEx.hashCode());
                smInfo.getString32().string_value(performSignoffTask.getName().getBytes());
                smService.stop(id, smInfo.getHandle(), 1, smInfo.getInfosize(),
                        smInfo.getMetriccount(), smInfo.getMetrictypes(), 
                        smInfo.getString32(), smInfo.getMetricvalues()); 
            }
            throw imanEx;
        }

        String oldComments;
        try
        {
        // Do assignedsignerrule related operations
        if( decision.getIntValue() == APPROVE_DECISION )
        {
             // Runs only for an approval, before the old comments are read; any exception here or
             // from getComments stops the monitor and is rethrown.
             String actionName = "ReviewTask";
             SignerUtilFunctions.imansignerOperation( performSignoffTask, actionName );
        }

        //handle SignoffObject properties
        oldComments = signoffObj.getComments();
        }
        catch( Exception ex )
        {
            if (startedMonitor)
            {
                smInfo.getMetricvalues()[0].numericid32(ex.hashCode());
                smInfo.getString32().string_value(performSignoffTask.getName().getBytes());
                smService.stop(id, smInfo.getHandle(), 1, smInfo.getInfosize(),
                        smInfo.getMetriccount(), smInfo.getMetrictypes(), 
                        smInfo.getString32(), smInfo.getMetricvalues()); 
            }
            throw ex;
        }

        Debug.println("PERFORMSIGNOFFUI", "Old signoff comments [" + oldComments + "]" );
        Debug.println("PERFORMSIGNOFFUI", "New signoff comments [" + commentsString + "]" );

        boolean decisionEqual = (decisionFromDBase.getIntValue() == decision.getIntValue()) ? true : false;
        // A null new comment never counts as equal, so it always leads to an update call.
        boolean commentsEqual = (commentsString!=null)&&(commentsString.equals(oldComments)) ? true : false;

        // For example, a stored APPROVE_DECISION with a new APPROVE_DECISION and comments ok
        // versus ok writes nothing; the same decision with different comments writes them but
        // performs no task action.
        if( decisionEqual && commentsEqual )
        {
            Debug.println("PERFORMSIGNOFFUI", "No change to Signoff decision and comments, Do nothing" );
        }
        else
        {
            Debug.println("PERFORMSIGNOFFUI", "Setting Signoff decision and comments" );
            try
            {
                // No password given: pass an empty one
                if(passwordString == null)
                	passwordString = "";
                // Decision and comments are written together even when only the comments differ.
                signoffObj.updateDecision(decision, commentsString, passwordString);

                // If the decision changed, perform the matching task action.
                if( !decisionEqual )
                {
                    // Only a change to REJECT_DECISION or APPROVE_DECISION triggers a task action;
                    // any other new value only updates the signoff.
                    if( decision.getIntValue() == REJECT_DECISION )
                    {
                        performSignoffTask.performAction( EPM_REJECT_ACTION, commentsString);
                        
                        if( Debug.isOn( "PERFORMSIGNOFFUI" ) )
                            Debug.println( "====> After perform REJECT action..." );
                    }
                    else if( decision.getIntValue() == APPROVE_DECISION )
                    {
                        performSignoffTask.performAction(EPM_APPROVE_ACTION, commentsString);
                        
                        if( Debug.isOn( "PERFORMSIGNOFFUI" ) )
                            Debug.println( "====> After perform APPROVE action..." );
                    }
                }
            }
            catch( IMANException imanEx )
            {
                // Always show the error; rethrow it unless the error code is 33086
                MessageBox mb = new MessageBox(imanEx);
                mb.setVisible(true);
                mb.setModal(true);
                
                int[]  errCodeArray = imanEx.getErrorCodes();
                // A null or empty code array yields 0, which is rethrown like any code other than
                // 33086.
                int errCodeNum = (errCodeArray != null && errCodeArray.length > 0) ? errCodeArray[0] : 0;
                // After 33086 the method falls through to the refresh and the final monitor stop
                // with zeros.
                if(errCodeNum!=33086)
                {
                    Debug.printStackTrace("PERFORMSIGNOFFUI",imanEx);
                    if (startedMonitor)
                    {
                        smInfo.getMetricvalues()[0].numericid32(imanEx.hashCode());
                        smInfo.getString32().string_value(performSignoffTask.getName().getBytes());
                        smService.stop(id, smInfo.getHandle(), 1, smInfo.getInfosize(),
                                smInfo.getMetriccount(), smInfo.getMetrictypes(), 
                                smInfo.getString32(), smInfo.getMetricvalues()); 
                    }
                	throw imanEx;
                }
            }
        }
        
        // Refresh both objects - task and signoff
        // - Refresh signoff so that new decision and comments are seen on client
        // - Refresh task to get new state and see response when task is completed
    
        try
        {
            // Runs both after an update and when nothing changed, so the client copies are
            // reloaded in either case.
            signoffObj.refresh();

            // Secondly, refresh the Task and broadcast new status
            performSignoffTask.refresh();

            // Events fire only after both refreshes succeed, so listeners read the reloaded state.
            signoffObj.fireComponentChangeEvent();

            performSignoffTask.fireComponentChangeEvent();
            
            if( Debug.isOn( "PERFORMSIGNOFFUI" ) )
                Debug.println( "====> After COMPLETE action..." );
        }              
        catch( IMANException tEx )
        {
            boolean errorCaseEquals = false;
            int errCodeNum = 0;
            // errCodeNum stays 0 when either array is null, so such an error is never tolerated
            // and is rethrown.
            int[]    errCodes = tEx.getErrorCodes();
            String[] errStack = tEx.getErrorStack();

            // Some errors raised while the task completes are silently accepted
            if ((errCodes != null) && (errStack != null))
            {
                boolean completeCheckError = false;
                // A first stack entry containing both Complete and check-signoff is tolerated
                // whatever its code.
                if ((errStack[0].indexOf("Complete") != -1) && (errStack[0].indexOf("check-signoff") != -1))
                    completeCheckError = true;
                errCodeNum = errCodes[0];
                // 33087 is tolerated only for a requested rejection; for example, 33087 after an
                // approval is shown and rethrown.
                if (errCodeNum == 33027 || errCodeNum == 33024 ||
                    (errCodeNum == 33087 && decision.getIntValue() == REJECT_DECISION) || completeCheckError)
                {
                    errorCaseEquals = true;
                }
            }
            if( !errorCaseEquals )
            {
                // Popup a message dialog

                MessageBox mb = new MessageBox(tEx);
                mb.setVisible(true);
                mb.setModal(true);

                // Even among errors that are not tolerated, a first code of 33086 is only shown
                // and not rethrown.
                if(errCodeNum!=33086)
                {
                    Debug.printStackTrace("PERFORMSIGNOFFUI",tEx);
                    if (startedMonitor)
                    {
                        smInfo.getMetricvalues()[0].numericid32(tEx.hashCode());
                        smInfo.getString32().string_value(performSignoffTask.getName().getBytes());
                        smService.stop(id, smInfo.getHandle(), 1, smInfo.getInfosize(),
                                smInfo.getMetriccount(), smInfo.getMetrictypes(), 
                                smInfo.getString32(), smInfo.getMetricvalues()); 
                    }
                    throw tEx;
                }
            }
        }
	// Normal completion, including the tolerated cases, stops the monitor with metric 0 and status
	// argument 0, where the error paths pass the exception hash and 1.
	if (startedMonitor)
        {
            smInfo.getMetricvalues()[0].numericid32(0);
            smInfo.getString32().string_value(performSignoffTask.getName().getBytes());
            smService.stop(id, smInfo.getHandle(), 0, smInfo.getInfosize(),
                            smInfo.getMetriccount(), smInfo.getMetrictypes(), 
                            smInfo.getString32(), smInfo.getMetricvalues());
        }
    }
}
