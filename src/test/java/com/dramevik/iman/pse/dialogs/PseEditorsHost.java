/*
 * Opens the PSE editors' fixture and gives their tests shared helpers. The constructor loads
 * pse-editors.xml, opens PSE and, for a non-null id, types it into the BOM panel and presses 打开 on
 * the event thread. item(), masterForm() and value() read an item's latest revision and master
 * form properties through the session. The static helpers drive Swing on the event thread:
 * clickList() and clickTree() select and click an entry, type() and enabled() set text and read
 * state, and waitUntil() and answerInput() poll every 100 ms for up to 100 tries.
 */
package com.dramevik.iman.pse.dialogs;

import java.awt.event.MouseEvent;
import java.util.concurrent.Callable;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import com.dramevik.iman.form.DrameVikPropertyRendererComponent;
import com.dramevik.iman.pse.tree.YDIMANTreeNode;
import com.velnerix.aif.kernel.InterfaceAIFComponent;
import com.velnerix.host.HostFixture;
import com.velnerix.iman.kernel.IMANComponentBOMLine;
import com.velnerix.iman.kernel.IMANComponentForm;
import com.velnerix.iman.kernel.IMANComponentItem;
import com.velnerix.iman.kernel.IMANComponentItemType;
import com.velnerix.iman.kernel.IMANSession;
import com.velnerix.iman.pse.PSEApplication;

/** The PSE editors' fixture opened as the start does, PSE showing a product's structure. */
class PseEditorsHost
{
    /**
     * Package-private so the tests call its menus and close it directly.
     */
    final HostFixture host;
    final IMANSession session;

    /** topId: the item whose structure PSE opens (typed and 打开), or null for none. */
    PseEditorsHost(final String topId) throws Exception
    {
        host = new HostFixture("pse-editors.xml");
        session = host.desktop.getSession();
        host.openApplication("PSE");
        if (topId != null)
            HostFixture.onEdt(() -> {
                PSEApplication pse = (PSEApplication) host.desktop.getCurrentApplication();
                HostFixture.find(pse.getBOMPanel(), JTextField.class).get(0).setText(topId);
                HostFixture.button(pse.getBOMPanel(), "打开").doClick();
                return null;
            });
    }

    IMANComponentItem item(String itemId) throws Exception
    {
        return ((IMANComponentItemType) session.getTypeComponent("Item")).find(itemId);
    }

    /** The master form of the item's latest revision (for a part: "P-" + its id is its 总工艺). */
    IMANComponentForm masterForm(String itemId) throws Exception
    {
        return (IMANComponentForm) item(itemId).getLatestItemRevision().getRelatedComponent("IMAN_master_form_rev");
    }

    String value(String itemId, String property) throws Exception
    {
        // Returns the master form property's string value; other value types are read by the tests
        // through masterForm().
        return masterForm(itemId).getFormIMANProperty(property).getStringValue();
    }

    /** Selects the list's entry whose text starts with the item id and clicks it. */
    static void clickList(final JList list, final String itemId) throws Exception
    {
        HostFixture.onEdt(() -> {
            for (int i = 0; i < list.getModel().getSize(); i++)
                if (list.getModel().getElementAt(i).toString().startsWith(itemId + "/"))
                {
                    list.setSelectedIndex(i);
                    // setSelectedIndex fires no mouse listeners, so a single MOUSE_CLICKED at
                    // (0,0) is dispatched as well for the code reacting to clicks.
                    list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
                    return null;
                }
            // Reached only when no entry matches, which fails the caller's test.
            throw new AssertionError("no " + itemId + " in the list");
        });
    }

    /** Selects the tree's line of the item (expanding on the way) and clicks it. */
    static void clickTree(final JTree tree, final String itemId) throws Exception
    {
        HostFixture.onEdt(() -> {
            // Searches depth-first from the model's root, going by the model's children rather
            // than the visible rows.
            TreePath path = find(tree.getModel(), new TreePath(tree.getModel().getRoot()), itemId);
            if (path == null)
                throw new AssertionError("no line " + itemId);
            tree.setSelectionPath(path);
            tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
            return null;
        });
    }

    private static TreePath find(TreeModel model, TreePath path, String itemId) throws Exception
    {
        // Every node is cast to YDIMANTreeNode to get its component.
        InterfaceAIFComponent line = ((YDIMANTreeNode) path.getLastPathComponent()).getComponent();
        // Only BOM lines are compared, by their item's item_id; any other node is searched through
        // its children.
        if (line instanceof IMANComponentBOMLine && ((IMANComponentBOMLine) line).getItem().getProperty("item_id").equals(itemId))
            return path;
        for (int i = 0; i < model.getChildCount(path.getLastPathComponent()); i++)
        {
            // The first match in pre-order is returned, so a part used twice resolves to its upper
            // occurrence.
            TreePath found = find(model, path.pathByAddingChild(model.getChild(path.getLastPathComponent(), i)), itemId);
            if (found != null)
                return found;
        }
        return null;
    }

    static void type(final DrameVikPropertyRendererComponent field, final String text) throws Exception
    {
        HostFixture.onEdt(() -> {
            ((JTextComponent) field.getPropertyRenderer()).setText(text);
            return null;
        });
    }

    static boolean enabled(final JComponent component) throws Exception
    {
        // isEnabled is read on the event thread, after any pending updates queued before it.
        return HostFixture.onEdt(() -> component.isEnabled());
    }

    /** Waits until the condition holds (up to 10 s). */
    static void waitUntil(Callable<Boolean> condition) throws Exception
    {
        // Checks up to 100 times with 100 ms sleeps; the check after the loop catches a condition
        // that became true during the last sleep.
        for (int tries = 0; tries < 100 && !HostFixture.onEdt(condition); tries++)
            Thread.sleep(100);
        if (!HostFixture.onEdt(condition))
            throw new AssertionError("condition not met");
    }

    /** Answers the shown input dialog (JOptionPane.showInputDialog) with the text. */
    static void answerInput(String message, final String text) throws Exception
    {
        for (int tries = 0; tries < 100; tries++)
        {
            for (java.awt.Window window : java.awt.Window.getWindows())
                if (window instanceof JDialog && window.isShowing())
                    for (final JOptionPane pane : HostFixture.find(((JDialog) window).getContentPane(), JOptionPane.class))
                        if (message.equals(pane.getMessage()))
                        {
                            HostFixture.onEdt(() -> {
                                // Fills the pane's first text field and presses its first button.
                                HostFixture.find(pane, JTextField.class).get(0).setText(text);
                                HostFixture.find(pane, javax.swing.JButton.class).get(0).doClick();
                                return null;
                            });
                            return;
                        }
            Thread.sleep(100);
        }
        // Fails after 100 rounds with no matching dialog showing.
        throw new AssertionError("no input dialog " + message);
    }
}
