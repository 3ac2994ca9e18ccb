package com.dramevik.iman.operation;

import com.velnerix.aif.HeadCheck;
import com.velnerix.iman.kernel.IMANComponent;
import com.velnerix.iman.kernel.IMANComponentDataset;
import com.velnerix.iman.kernel.IMANComponentDatasetType;
import com.velnerix.iman.kernel.IMANComponentItemRevision;
import com.velnerix.iman.kernel.IMANException;
import com.velnerix.iman.kernel.IMANSession;
import com.velnerix.util.InterfaceShellListener;
import com.velnerix.util.MessageBox;
import com.velnerix.util.log.Debug;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 启动shell命令来执行数据集转换
 */

public class ConvertShell extends Thread {

	IMANSession	session; 
        IMANComponentItemRevision	revision;
        String    output;
        
	/**
	 * The command to execute.
	 */
	private String[] command = null;

	/**
	 * Flag for printing the output.
	 */
	private boolean printOutput = true;

	private InterfaceShellListener listener = null;

    /**
     * Drains one output stream of the child process on its own thread, echoing each line to
     * standard error while the owning shell has printOutput set.
     */
    public static class FlushInputStream extends Thread
    {

        public void run()
        {
            BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(in));
            do
            {
                // The loop ends when another thread clears stillRunning, at end of stream, or on
                // a read error.
                if(!stillRunning)
                    break;
                try
                {
                    String s = bufferedreader.readLine();
                    if(s == null)
                        break;
                    // printOutput is read from the parent on every line, so changing it on the
                    // shell takes effect while the reader runs.
                    if(owner.printOutput)
                        System.err.println(s);
                }
                catch(Exception exception)
                {
                    System.err.println(exception);
                    break;
                }
            } while(true);
            try
            {
                bufferedreader.close();
            }
            catch(IOException ioexception)
            {
            }
        }

        public FlushInputStream(ConvertShell parent, InputStream inputstream)
        {
            owner = parent;
            stillRunning = true;
            in = null;
            in = inputstream;
        }

        public volatile boolean stillRunning;
        private InputStream in;
        private final ConvertShell owner;
    }


	/**
	 * Creates an object with a single command string to be executed.
	 * @param command 
	 */
	public ConvertShell(String command) {
		// The whole string becomes one element for Runtime.exec(String[]), so it is taken as the
		// program name and is not split into arguments.
		this.command = new String[1];
		this.command[0] = command;
		
	}

	/**
	 * Creates an object with a String array storing the command to be executed.
	 * @param command 
	 */
	public ConvertShell(String[] command) {
		this.command = command; 
	}

	/**
	 * Creates an object with a String array storing the command to be executed.
	 * @param command 
	 * @param printStdOutput 
	 */
	public ConvertShell(String[] command, boolean printStdOutput) {
		this(command);
		printOutput = printStdOutput;
	}

	/**
	 * Creates an object with a String array storing the command to be executed.
	 * @param parent 
	 * @param revision 
	 * @param output 
	 * @param command 
	 */
	public ConvertShell(IMANSession	parent,
						IMANComponentItemRevision revision, 
						String output,
						String[] command) {
		// This constructor keeps printOutput at true and registers no listener. It is the only one
		// that sets session, revision and output, which addToRevision needs.
		this.command = command;		
		this.session = parent;
                this.revision = revision;
                this.output = output;                
	}

	/**
	 * Register a <code>InterfaceShellListener</code> listener for this process.
	 * @param shellListener A instance of <code>InterfaceShellListener</code>.
	 */
	public void registerListener(InterfaceShellListener shellListener) {
		listener = shellListener;
	}

	/**
	 * Sets the command string that is to be run as a process..
	 * @param command 
	 */
	public void setCommand(String command[]) {
		this.command = command;
	}

	/**
	 * Returns the the command string that is to be run as a process.
	 * @return
	 */
	public String[] getCommand() {
		return command;
	}

	/**
	 * Executes the command as a process. If a
	 * listener is registered with this object it will be notified for various
	 * events in this process.
	 */
	public void run() {
		if (Debug.isOn("Runner,dataset"))
			for (int i = 0; i < command.length; i++)
				Debug.println(command[i]);

		Runtime runtime = Runtime.getRuntime();
		Process process = null;
		FlushInputStream out = null;
		FlushInputStream err = null;
		int exit_code = 0;

		try {
			
			// The stream readers start before this blocks until the child exits, so its output is
			// drained while it runs.
			process = runtime.exec(command);
			out = new FlushInputStream(this, process.getInputStream());
			err = new FlushInputStream(this, process.getErrorStream());
			out.start();
			err.start();
			process.waitFor();
                            
                        // 检查输出的pdf文件是否存在
                        File f = null;
                        // This only logs when the output file exists. A missing file is silent,
                        // and the listener learns nothing beyond the exit code.
                        if (output != null)
                        {
                            f = new File(this.output);
                            
                            if (f.exists())
                            {
                                System.out.println("file is exist");
                            }
                            
                        }
                        
		}
		catch (IOException e) {
			exit_code = -1;
			if (Debug.isOn("exception,dataset,Runner")) {
				Debug.println("***Error in running command");
				for (int i = 0; i < command.length; i++)
					Debug.println("    " + command[i]);
				Debug.printStackTrace(e);
			}
			else {
				System.err.println("Error in running command:");
				for (int i = 0; i < command.length; i++)
					System.err.println(command[i]);
				System.err.println(e);
			}
		} catch (InterruptedException ex) {
                    ex.printStackTrace();
                }

		// process stays null when exec threw. Then no readers start, exit_code is -1, and the
		// listener below is told -1.
		if (process != null) {
			try {
				if (Debug.isOn("dataset,Runner"))
					Debug.println("==> Created process " + process);
				process.waitFor();
				// Joining the readers lets them drain the child's output before the listener is
				// notified.
				out.join();
				err.join();
				out.stillRunning = false;
				err.stillRunning = false;
				exit_code = process.exitValue();
				if (Debug.isOn("dataset,Runner"))
					Debug.println("==> exit spawned process " + process + ", exit_code " + exit_code);
			}
			catch (InterruptedException e) {
				System.err.println(e);
				if (Debug.isOn("exception,dataset,Runner")) {
					Debug.println("***Interrupted process");
					Debug.printStackTrace(e);
				}
			}
			finally {
				try {
					process.getOutputStream().close();
				}
				catch (IOException e) {
				}
			}
		}

		if (listener != null) {
			try {
				if (Debug.isOn("dataset,Runner")) {
					Debug.println("Notify listener " + listener.getClass().getName());
					Debug.println("Calling " + listener.getClass().getName() + ".shellCompleted(" + exit_code + ")");
				}
				// Listener exceptions are caught so they never escape the thread. They go to
				// standard error when headless, otherwise to a message box.
				listener.shellCompleted(exit_code);
				if (Debug.isOn("dataset,Runner"))
					Debug.println("Finished " + listener.getClass().getName() + ".shellCompleted(" + exit_code + ")");
			}
			catch (Exception e) {
				if (Debug.isOn("exception,dataset,Runner")) {
					Debug.println("FAILED: " + listener.getClass().getName() + ".shellCompleted(" + exit_code + ")");
					Debug.printStackTrace(e);
				}
                                if (HeadCheck.isHeadless())
                            System.err.println(e);
                                else                        
                                    MessageBox.post(e);
			}
		}
        
	}
        
    // 将生成的pdf文件保存到图像数据集
    public void addToRevision(File f) throws IMANException, IOException {
            
            // Reuses the "Image" dataset named "汇总PDF" under IMAN_specification after clearing its
            // "Image" files, or creates and attaches one, then stores f as its file.
            IMANComponent[] datasets = revision.
                    getRelatedComponents("IMAN_specification");
            IMANComponentDataset ds = null;

            if (datasets != null && datasets.length > 0) {

                for (int i = 0; i < datasets.length; i++) {
                    if (!(datasets[i] instanceof IMANComponentDataset)) {
                        continue;
                    }
                    IMANComponentDataset dset =
                            (IMANComponentDataset) datasets[i];
                    if (dset.getIMANProperty("object_name").getStringValue().equals("汇总PDF") && dset.getType().equals(
                            "Image")) {
                        // When several datasets match, each one has its files removed and the last
                        // one is kept.
                        ds = dset;
                        
                        ds.removeFiles("Image"); 
                    }
                }


            }
            if (ds == null) {
                IMANComponentDatasetType dstype =
                        (IMANComponentDatasetType) session.getTypeComponent(
                        "Dataset");
                ds = dstype.create("汇总PDF", "", "Image");


                revision.add("IMAN_specification", ds);

            }

            if (ds != null) {

                ds.setFiles(new String[]{f.getCanonicalPath()}, new String[]{"Image"});

                // The lock, save and unlock come after setFiles so that the new file reference is
                // persisted.
                ds.lock();
                try {
                    ds.save();
                } finally {
                    ds.unlock();
                }

            }
            
            MessageBox.post("生成PDF文件完成", "消息", 1);
            
    }
        
}
