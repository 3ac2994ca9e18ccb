/*
 * Builds a fresh editor component each time a cell of an ArrayPropertyTable starts editing. It
 * chooses the kind of component from the column's IMANProperty and keeps it in the editor field,
 * where getCellEditorValue reads the result back. A combo box is used for a list of values or for
 * type 6. Otherwise a FilterDocument-backed text field limits typing by type code.
 */
package com.dramevik.iman.form.table;

import com.velnerix.iman.kernel.IMANComponentListOfValues;
import com.velnerix.iman.kernel.IMANProperty;
import com.velnerix.iman.kernel.IMANSession;
import com.velnerix.util.FilterDocument;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

/**
 * Edits a cell of an ArrayPropertyTable as its column's property allows: a combo box of the
 * list of values (true/false for a logical property), else a text field that takes only what the
 * property's type can hold (digits for whole numbers, decimal numbers, at most the string length).
 */
public class ArrayPropertyTableCellEditor extends AbstractCellEditor implements TableCellEditor {

    private IMANSession session;

    private ArrayPropertyTable table;

    /**
     * Holds only the component of the cell currently being edited, and each call to
     * getTableCellEditorComponent replaces it.
     */
    private JComponent editor;

    public ArrayPropertyTableCellEditor(IMANSession session, ArrayPropertyTable table) {
        this.session = session;
        this.table = table;
    }

    public Component getTableCellEditorComponent(JTable jtable, Object value, boolean isSelected, int row, int column) {
        // getProperty maps the view column to the model column, so the right property is found
        // even after columns are reordered.
        IMANProperty property = table.getProperty(column);
        String text = value == null ? "" : value.toString();
        IMANComponentListOfValues lov = property.getLOV();
        if (lov != null || property.getPropertyType() == 6) {
            JComboBox combo = new JComboBox();
            try {
                // If reading the list of values fails, the error is printed and the combo box
                // stays empty.
                Object[] values = lov != null ? lov.getListOfValues().getListOfValues() : new Object[] { "True", "False" };
                for (int i = 0; i < values.length; i++) {
                    combo.addItem(values[i]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only list-of-values combos accept free text. The True/False combo only allows one of
            // its two items.
            combo.setEditable(lov != null);
            combo.setSelectedItem(text);
            editor = combo;
        } else {
            int type = property.getPropertyType();
            // Only types 8 and 12 get a length limit from the property descriptor. Other types
            // pass -1.
            int maxLength = type == 8 || type == 12 ? property.getDescriptor().getMaxStringLength() : -1;
            FilterDocument document = new FilterDocument(maxLength, IMANSession.getServerEncodingName(session));
            if (type == 3 || type == 4) {
                document.setAcceptedChars("0123456789.eE");
                document.setNegativeAccepted(true);
            } else if (type == 5 || type == 7) {
                document.setAcceptedChars("0123456789");
                document.setNegativeAccepted(true);
            }
            editor = new JTextField(document, text, 10);
        }
        return editor;
    }

    public Object getCellEditorValue() {
        if (editor instanceof JComboBox) {
            JComboBox combo = (JComboBox) editor;
            // An editable combo is read through its editor item, because typed text is not yet the
            // selected item when editing stops.
            return combo.isEditable() ? combo.getEditor().getItem() : combo.getSelectedItem();
        }
        return ((JTextField) editor).getText();
    }
}
