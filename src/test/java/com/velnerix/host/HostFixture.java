/*
 * Builds a session from a fixture file on the test classpath, shows the desktop frame on the event
 * thread, and gives tests helpers to drive its menus, trees, file choosers and dialogs. Clicks
 * that may open a modal dialog are posted with invokeLater, so the test thread stays free to
 * answer that dialog. Setup and reads go through onEdt, which blocks until the event thread has
 * run them. The waiting helpers poll the open windows every 100 ms. find walks the component tree
 * depth first, so the first match is the outermost, earliest one. Tests open an application before
 * using its menus and call close at the end.
 */
package com.velnerix.host;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import com.velnerix.aif.AIFDesktop;
import com.velnerix.aif.AbstractAIFOperation;
import com.velnerix.aif.kernel.AIFComponentContext;
import com.velnerix.iman.kernel.IMANComponent;
import com.velnerix.iman.kernel.IMANSession;
import com.velnerix.util.MessageBox;

/** Starts the desktop on a fixture as the start command does, and drives its windows. */
public class HostFixture
{
    /**
     * The frame shown by the constructor; the instance methods read its menu bar, content pane and
     * session from it.
     */
    public final AIFDesktop desktop;

    public HostFixture(final String fixture) throws Exception
    {
        // The fixture is looked up as a classpath resource under /fixtures and turned into a File,
        // so it has to sit in a directory and not inside a jar. An unknown name makes getResource
        // return null, and toURI then throws a NullPointerException.
        final IMANSession session = new IMANSession(new File(HostFixture.class.getResource("/fixtures/" + fixture).toURI()));
        // The frame is built and shown on the event dispatch thread, and the constructor returns
        // only once it exists.
        desktop = onEdt(new Callable<AIFDesktop>()
        {
            public AIFDesktop call()
            {
                AIFDesktop frame = new AIFDesktop(session);
                frame.setVisible(true);
                return frame;
            }
        });
    }

    /**
     * Opens the named application on the event thread and waits for that call to return; its
     * result is dropped.
     */
    public void openApplication(final String name) throws Exception
    {
        onEdt(new Callable<Object>()
        {
            public Object call() throws Exception
            {
                return desktop.openApplication(name);
            }
        });
    }

    /** Clicks menu > item of the current application's menu bar, without waiting for it. */
    public void clickMenu(String menu, String item) throws Exception
    {
        // The menu and then the item are matched by exact text, and the first matching item is
        // clicked. A menu whose text matches but has no such item is passed over and the search
        // goes on.
        JMenuBar bar = desktop.getJMenuBar();
        for (int i = 0; i < bar.getMenuCount(); i++)
        {
            JMenu candidate = bar.getMenu(i);
            if (candidate.getText().equals(menu))
                for (int j = 0; j < candidate.getItemCount(); j++)
                    if (candidate.getItem(j).getText().equals(item))
                    {
                        click(candidate.getItem(j));
                        return;
                    }
        }
        // Reached when no menu has that text or none of its items does.
        throw new AssertionError("no menu item " + menu + " > " + item);
    }

    /** Clicks the button on the event thread without waiting: it may open a modal dialog. */
    public static void click(final AbstractButton button)
    {
        // invokeLater and not invokeAndWait: doClick would hold the caller until a modal dialog it
        // opens closes, so the test could never answer that dialog.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                button.doClick();
            }
        });
    }

    /**
     * The FutureTask catches any exception thrown by the call, and get rethrows it wrapped in an
     * ExecutionException. invokeAndWait throws an Error when it is called from the event thread
     * itself.
     */
    public static <T> T onEdt(Callable<T> call) throws Exception
    {
        FutureTask<T> task = new FutureTask<T>(call);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }

    /** Waits for a shown window of the class (and title, where not null). */
    public static <T extends Window> T waitForWindow(Class<T> type, String title) throws Exception
    {
        // There are 100 tries with a 100 ms sleep between them, so the method gives up after about
        // ten seconds. The first matching window in Window.getWindows order is returned.
        for (int tries = 0; tries < 100; tries++)
        {
            for (Window window : Window.getWindows())
                if (type.isInstance(window) && window.isShowing()
                        && (title == null || title.equals(((java.awt.Dialog) window).getTitle())))
                    return type.cast(window);
            Thread.sleep(100);
        }
        throw new AssertionError("no window " + type.getSimpleName() + " " + title);
    }

    /**
     * The content pane is cast to the JOptionPane holding the message. String.valueOf turns a null
     * message into the text "null".
     */
    public static String waitForMessage() throws Exception
    {
        MessageBox box = waitForWindow(MessageBox.class, null);
        String message = String.valueOf(((JOptionPane) box.getContentPane()).getMessage());
        // Disposing the box keeps the same box from being returned by the next wait.
        box.dispose();
        return message;
    }

    /**
     * Each child is tested before its own children, so the list is in pre-order. The container
     * passed in is never matched itself; only its descendants are. Runs on whichever thread calls
     * it.
     */
    public static <T extends Component> List<T> find(Container container, Class<T> type)
    {
        List<T> found = new ArrayList<T>();
        for (Component child : container.getComponents())
        {
            if (type.isInstance(child))
                found.add(type.cast(child));
            if (child instanceof Container)
                found.addAll(find((Container) child, type));
        }
        return found;
    }

    /**
     * Returns the first button in find's order whose text equals the given text exactly. The text
     * must not be null, because equals is called on it.
     */
    public static AbstractButton button(Container container, String text)
    {
        for (AbstractButton button : find(container, AbstractButton.class))
            if (text.equals(button.getText()))
                return button;
        throw new AssertionError("no button " + text);
    }

    /** Selects the first row of the shown (Explorer's) tree with the label, expanding the rows above it. */
    public void selectInExplorer(final String label) throws Exception
    {
        onEdt(new Callable<Object>()
        {
            public Object call()
            {
                // The first tree in the content pane that is showing is taken, so a hidden tree of
                // another view is passed over.
                JTree tree = null;
                for (JTree shown : find(desktop.getContentPane(), JTree.class))
                    if (tree == null && shown.isShowing())
                        tree = shown;
                // getRowCount is read again on each pass because expanding row r inserts its
                // children right after it, so the loop goes down into each branch before reaching
                // the rows below. Example: with rows Home and Newstuff, a non-matching Home at row
                // 0 is expanded, and its children become rows 1 onward and are checked next.
                for (int row = 0; row < tree.getRowCount(); row++)
                {
                    if (tree.getPathForRow(row).getLastPathComponent().toString().equals(label))
                    {
                        tree.setSelectionRow(row);
                        return null;
                    }
                    tree.expandRow(row);
                }
                throw new AssertionError("no row " + label);
            }
        });
    }

    /** Waits for a shown file chooser and approves the files, or cancels it when none are given. */
    public static void chooseFiles(final File... files) throws Exception
    {
        // Uses the same ten-second polling as waitForWindow, but matches any showing JDialog whose
        // content holds a JFileChooser.
        for (int tries = 0; tries < 100; tries++)
        {
            for (Window window : Window.getWindows())
                if (window instanceof JDialog && window.isShowing()
                        && !find(((JDialog) window).getContentPane(), JFileChooser.class).isEmpty())
                {
                    final JFileChooser chooser = find(((JDialog) window).getContentPane(), JFileChooser.class).get(0);
                    // The selection and the approve or cancel run on the event thread, and this
                    // call waits for them. An empty files array means cancel.
                    onEdt(new Callable<Object>()
                    {
                        public Object call()
                        {
                            if (files.length == 0)
                                chooser.cancelSelection();
                            else
                            {
                                chooser.setSelectedFiles(files);
                                chooser.approveSelection();
                            }
                            return null;
                        }
                    });
                    return;
                }
            Thread.sleep(100);
        }
        throw new AssertionError("no file chooser");
    }

    /** Double-clicks the object's node in the Explorer's tree (found through the tree's own lazy children), without waiting. */
    public void openInExplorer(final IMANComponent component) throws Exception
    {
        // Takes the first tree in the content pane whether it is showing or not, unlike
        // selectInExplorer.
        final JTree tree = find(desktop.getContentPane(), JTree.class).get(0);
        final Rectangle bounds = onEdt(new Callable<Rectangle>()
        {
            public Rectangle call()
            {
                // This is a breadth-first search from the root over a growing list of paths: the
                // index walks the list while children are appended at its end. No rows are
                // expanded during the search. Each node's user object is cast to
                // AIFComponentContext, and the match is by identity (==) on its component.
                List<TreePath> paths = new ArrayList<TreePath>();
                paths.add(new TreePath(tree.getModel().getRoot()));
                for (int i = 0; i < paths.size(); i++)
                {
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths.get(i).getLastPathComponent();
                    if (((AIFComponentContext) node.getUserObject()).getComponent() == component)
                    {
                        // scrollPathToVisible expands the ancestors, so getPathBounds has a row to
                        // measure and does not return null.
                        tree.scrollPathToVisible(paths.get(i));
                        return tree.getPathBounds(paths.get(i));
                    }
                    for (int k = 0; k < node.getChildCount(); k++)
                        paths.add(paths.get(i).pathByAddingChild(node.getChildAt(k)));
                }
                throw new AssertionError("not in the Explorer: " + component);
            }
        });
        // The double click is posted and not awaited, because opening the object may show a modal
        // dialog. Example: bounds at x 40, y 60 with height 18 put the click at (45, 69), just
        // inside the row's left edge and halfway down. The click count of 2 makes it a double
        // click.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                        bounds.x + 5, bounds.y + bounds.height / 2, 2, false, MouseEvent.BUTTON1));
            }
        });
    }

    /** Waits until the session's queued operations, and those they queue in turn, have run. */
    public void waitForOperations() throws Exception
    {
        // Each of the four rounds queues a marker operation and waits for it, then lets the event
        // thread drain. This means work queued by an earlier operation or by an event handler is
        // caught by a later round. It relies on the session running queued operations in order,
        // and deeper chains than four rounds are not waited for.
        for (int round = 0; round < 4; round++)
        {
            final CountDownLatch done = new CountDownLatch(1);
            desktop.getSession().queueOperation(new AbstractAIFOperation()
            {
                public void executeOperation()
                {
                    done.countDown();
                }
            });
            // Fails if the marker has not run within 30 seconds.
            if (!done.await(30, TimeUnit.SECONDS))
                throw new AssertionError("the session's operations do not end");
            // The empty call returns only after the event thread has handled the events posted
            // before it.
            onEdt(new Callable<Object>()
            {
                public Object call()
                {
                    return null;
                }
            });
        }
    }

    /** Waits up to the seconds for a shown window of the class (and title, where not null). */
    public static <T extends Window> T waitForWindow(Class<T> type, String title, int seconds) throws Exception
    {
        // The sleep sits in the loop's update part, so it runs only after a pass finds nothing.
        // seconds * 1000L is computed as a long so that large values do not overflow an int.
        for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end; Thread.sleep(100))
            for (Window window : Window.getWindows())
                if (type.isInstance(window) && window.isShowing()
                        && (title == null || title.equals(((java.awt.Dialog) window).getTitle())))
                    return type.cast(window);
        throw new AssertionError("no window " + type.getSimpleName() + " " + title);
    }

    /** Waits up to the seconds for a message box, closes it and returns its message. */
    public static String waitForMessage(int seconds) throws Exception
    {
        // Closes the box like waitForMessage() does, but with the caller's time limit.
        MessageBox box = waitForWindow(MessageBox.class, null, seconds);
        String message = String.valueOf(((JOptionPane) box.getContentPane()).getMessage());
        box.dispose();
        return message;
    }

    /**
     * Selects the tree's rows showing these texts (expanding the rows before each as it looks for
     * it), right-clicks the last one and returns the popup menu that shows.
     */
    public static JPopupMenu rightClick(final JTree tree, final String... rows) throws Exception
    {
        onEdt(new Callable<Object>()
        {
            public Object call()
            {
                // Clearing first leaves only the listed rows selected.
                tree.clearSelection();
                int row = -1;
                for (String text : rows)
                {
                    // Each text is searched from row 0, and every non-matching row passed is
                    // expanded, which brings its children in right after it. Example: for ("Home",
                    // "Newstuff"), Home is found at row 0 and selected. The next search then
                    // expands Home at row 0 and finds Newstuff among its children.
                    row = 0;
                    while (row < tree.getRowCount() && !text.equals(tree.getPathForRow(row).getLastPathComponent().toString()))
                        tree.expandRow(row++);
                    // The while loop ends with row equal to the count only when no row matched.
                    if (row == tree.getRowCount())
                        throw new AssertionError("no row " + text);
                    tree.addSelectionRow(row);
                }
                // Uses the bounds of the last text's row. The press lands 2 pixels inside the
                // row's top-left corner.
                Rectangle bounds = tree.getRowBounds(row);
                // A MOUSE_PRESSED event with button 3 and the popup-trigger flag set is dispatched
                // straight to the tree, so the tree's mouse listeners see a right press without
                // moving the real mouse.
                tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                        InputEvent.BUTTON3_DOWN_MASK, bounds.x + 2, bounds.y + 2, 1, true, MouseEvent.BUTTON3));
                return null;
            }
        });
        // The search runs after onEdt has returned, so the popup opened by the press is already
        // shown. The first showing popup found across all windows is returned.
        for (Window window : Window.getWindows())
            for (JPopupMenu menu : find(window, JPopupMenu.class))
                if (menu.isShowing())
                    return menu;
        throw new AssertionError("no popup menu");
    }

    /** The popup menu's entry of that text. */
    public static JMenuItem menuItem(JPopupMenu menu, String text)
    {
        // The match is on exact text, first in find's order over the popup's descendants.
        for (JMenuItem item : find(menu, JMenuItem.class))
            if (text.equals(item.getText()))
                return item;
        throw new AssertionError("no menu entry " + text);
    }

    /**
     * Disposes every window that Window.getWindows lists, not only the desktop, so dialogs left
     * open by a test do not carry over into the next one.
     */
    public void close()
    {
        for (Window window : Window.getWindows())
            window.dispose();
    }
}
