/*
 * Builds a panel with an ArrayPropertyTable for the given properties in a scroll pane at the
 * center and a vertical stack of four icon buttons on the east side. The add, remove, up and down
 * buttons each call a private helper that hands the work to the matching table method, so the
 * table makes every row change itself. The constructor sets the layout and then runs initUI.
 * Subclasses can reach the table and buttons through the protected fields, and other callers
 * through getTable.
 */
package com.dramevik.iman.form.table;

import com.velnerix.iman.kernel.IMANProperty;
import com.velnerix.iman.kernel.IMANSession;
import com.velnerix.util.Registry;
import com.velnerix.util.VerticalLayout;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class ArrayPropertyTableCommonPanel extends JPanel {

    /**
     * Created in initUI, so it stays null until the constructor has called initUI.
     */
    protected ArrayPropertyTable table;

    private IMANSession session;

    protected JButton addButton, removeButton, upButton, downButton;

    /**
     * Static and shared by all instances; it is used only to look up the four button icons by key.
     */
    private static Registry registry = Registry.getRegistry("com.velnerix.iman.common.common");

    /**
     * The session is stored before initUI runs because initUI passes it to both the table and its
     * cell editor.
     */
    public ArrayPropertyTableCommonPanel(IMANSession session, IMANProperty[] objects) {
        this.session = session;
        setLayout(new BorderLayout());
        initUI(objects);
    }

    protected void initUI(IMANProperty[] props) {
        table = new ArrayPropertyTable(this.session, props);
        // Columns keep their own widths and the scroll pane scrolls sideways when they exceed the
        // view.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.setDefaultEditor(objectClass == null ? (objectClass = classForName("java.lang.Object")) : objectClass,
                new ArrayPropertyTableCellEditor(session, table));
        add("Center", new JScrollPane(table));
        JPanel buttonPanel = new JPanel(new VerticalLayout(1));
        addButton = new JButton(registry.getImageIcon("addButton.ICON"));
        // With no focus ring and zero margins, each button is only as large as its icon.
        addButton.setFocusPainted(false);
        addButton.setMargin(new Insets(0, 0, 0, 0));
        removeButton = new JButton(registry.getImageIcon("removeButton.ICON"));
        removeButton.setFocusPainted(false);
        removeButton.setMargin(new Insets(0, 0, 0, 0));
        upButton = new JButton(registry.getImageIcon("upButton.ICON"));
        upButton.setFocusPainted(false);
        upButton.setMargin(new Insets(0, 0, 0, 0));
        downButton = new JButton(registry.getImageIcon("downButton.ICON"));
        downButton.setFocusPainted(false);
        downButton.setMargin(new Insets(0, 0, 0, 0));
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addRow();
            }
        });
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                removeSelectedRows();
            }
        });
        upButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                moveSelectedRowsUp();
            }
        });
        downButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                moveSelectedRowsDown();
            }
        });
        buttonPanel.add("top", addButton);
        buttonPanel.add("top.bind", removeButton);
        buttonPanel.add("top.bind", upButton);
        buttonPanel.add("top.bind", downButton);
        add("East", buttonPanel);
    }

    private void addRow() {
        table.addRow();
    }

    private void removeSelectedRows() {
        table.removeSelectedRows();
    }

    private void moveSelectedRowsUp() {
        table.moveSelectedRowsUp();
    }

    private void moveSelectedRowsDown() {
        table.moveSelectedRowsDown();
    }

    public ArrayPropertyTable getTable() {
        return this.table;
    }

    /**
     * Cached Class for java.lang.Object, filled by the first initUI call and reused after that.
     */
    static Class objectClass;

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError with the
     * same message, so the inline lookup in initUI needs no try block.
     */
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }
}
