/*
 * Shows several array properties of one object side by side in a Swing table and turns the edited
 * cells back into typed arrays. The constructor fills a DefaultTableModel from each property's
 * string array. The row commands and saveIMANProperties first call stopEditing, so the model holds
 * whatever is being typed. Saving then keeps only rows with some text, builds one text array per
 * column in row order and hands it to stage, which parses it by the property's type code.
 */
package com.dramevik.iman.form.table;

import com.velnerix.iman.kernel.IMANDateFormat;
import com.velnerix.iman.kernel.IMANException;
import com.velnerix.iman.kernel.IMANProperty;
import com.velnerix.iman.kernel.IMANSession;

import java.util.Date;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Edits parallel array properties of one object as a table: one column per property, headed by
 * its display name, and one row per index. saveIMANProperties stages the columns back on copies
 * of the properties, each value read as its property's type, and returns them for
 * setIMANProperties.
 */
public class ArrayPropertyTable extends JTable {

    /**
     * Read only by stage, which builds an IMANDateFormat from it for type 2 columns.
     */
    private IMANSession session;

    /**
     * Index i is model column i everywhere in this class, so view column indices must go through
     * convertColumnIndexToModel first, as getProperty does.
     */
    private IMANProperty[] properties;

    public ArrayPropertyTable(IMANSession session, IMANProperty[] properties) {
        this.session = session;
        this.properties = properties;
        Vector names = new Vector();
        for (int i = 0; i < properties.length; i++) {
            names.add(properties[i].getPropertyDisplayName());
        }
        DefaultTableModel model = new DefaultTableModel(names, 0) {
            public boolean isCellEditable(int row, int column) {
                // Reference and unmodifiable columns stay read-only in the table, and
                // saveIMANProperties also passes reference columns over.
                return ArrayPropertyTable.this.properties[column].isModifiable()
                        && !ArrayPropertyTable.this.properties[column].isReferenceType();
            }
        };
        // The row count is the longest array. For example, arrays of 3 and 5 values give 5 rows,
        // and rows 4 and 5 of the shorter column show empty strings.
        int rows = 0;
        String[][] columns = new String[properties.length][];
        for (int i = 0; i < properties.length; i++) {
            columns[i] = properties[i].getStringValueArray();
            rows = Math.max(rows, columns[i].length);
        }
        for (int row = 0; row < rows; row++) {
            Vector values = new Vector();
            for (int i = 0; i < properties.length; i++) {
                values.add(row < columns[i].length ? columns[i][row] : "");
            }
            model.addRow(values);
        }
        setModel(model);
        setRowHeight(22);
    }

    /** The property that the column edits. */
    public IMANProperty getProperty(int column) {
        // Columns can be dragged into another order, so the view index is mapped back to the model
        // index before indexing properties.
        return properties[convertColumnIndexToModel(column)];
    }

    private DefaultTableModel model() {
        return (DefaultTableModel) getModel();
    }

    /**
     * Asks the open editor to commit its text into the model. Without this, a cell still being
     * typed in could be missed by a save or left behind when rows move or are removed.
     */
    private void stopEditing() {
        if (isEditing()) {
            getCellEditor().stopCellEditing();
        }
    }

    /** Appends an empty row and selects it. */
    public void addRow() {
        stopEditing();
        // An empty Vector gives a row of nulls sized to the column count, so each cell is set to
        // "" to match the padding the constructor uses.
        model().addRow(new Vector());
        for (int i = 0; i < properties.length; i++) {
            model().setValueAt("", getRowCount() - 1, i);
        }
        setRowSelectionInterval(getRowCount() - 1, getRowCount() - 1);
    }

    public void removeSelectedRows() {
        stopEditing();
        int[] rows = getSelectedRows();
        // Rows are removed from the highest index down so that each removal leaves the lower
        // indices still to be removed unchanged. For selected rows 1 and 3, removing 1 first would
        // shift the old row 3 to index 2.
        for (int i = rows.length - 1; i >= 0; i--) {
            model().removeRow(rows[i]);
        }
    }

    /** Moves each selected row one up, unless the first selected row is already the top one. */
    public void moveSelectedRowsUp() {
        stopEditing();
        int[] rows = getSelectedRows();
        if (rows.length == 0 || rows[0] == 0) {
            return;
        }
        // The selection is cleared and rebuilt row by row, so the moved rows stay selected at
        // their new places.
        clearSelection();
        for (int i = 0; i < rows.length; i++) {
            // Working upward in ascending order, each row drops into the slot the row above it
            // vacates. For selected rows 2 and 3, row 2 goes to 1 and row 3 goes to 2.
            model().moveRow(rows[i], rows[i], rows[i] - 1);
            addRowSelectionInterval(rows[i] - 1, rows[i] - 1);
        }
    }

    /** Moves each selected row one down, unless the last selected row is already the bottom one. */
    public void moveSelectedRowsDown() {
        stopEditing();
        int[] rows = getSelectedRows();
        if (rows.length == 0 || rows[rows.length - 1] == getRowCount() - 1) {
            return;
        }
        clearSelection();
        // Moving down runs in descending order for the same reason, so selected rows 2 and 3 end
        // at 3 and 4.
        for (int i = rows.length - 1; i >= 0; i--) {
            model().moveRow(rows[i], rows[i], rows[i] + 1);
            addRowSelectionInterval(rows[i] + 1, rows[i] + 1);
        }
    }

    /**
     * Stages each column on a copy of its property, rows that are blank in every column left out,
     * and returns the copies. A blank number counts as 0 and a blank date as none. Reference
     * columns are returned as they are.
     */
    public IMANProperty[] saveIMANProperties() throws IMANException {
        stopEditing();
        Vector rows = new Vector();
        for (int row = 0; row < getRowCount(); row++) {
            boolean blank = true;
            for (int i = 0; i < properties.length; i++) {
                // A row counts as blank only if the trimmed text is empty in every column,
                // reference columns included.
                blank = blank && text(row, i).length() == 0;
            }
            if (!blank) {
                rows.add(Integer.valueOf(row));
            }
        }
        IMANProperty[] saved = new IMANProperty[properties.length];
        for (int i = 0; i < properties.length; i++) {
            // Reference columns return the original property object, not a staged copy.
            saved[i] = properties[i];
            if (properties[i].isReferenceType()) {
                continue;
            }
            String[] texts = new String[rows.size()];
            for (int k = 0; k < texts.length; k++) {
                texts[k] = text(((Integer) rows.get(k)).intValue(), i);
            }
            // The values are staged on a copy, so the table's own properties keep their values
            // until the caller applies the returned array.
            saved[i] = properties[i].copy();
            stage(saved[i], texts);
        }
        return saved;
    }

    private String text(int row, int column) {
        Object value = model().getValueAt(row, column);
        // Null cells read as "" and all text is trimmed, so whitespace-only cells count as blank
        // and parse cleanly.
        return value == null ? "" : value.toString().trim();
    }

    private void stage(IMANProperty property, String[] texts) throws IMANException {
        try {
            // Blank text becomes null for type 2 and 0 for types 3, 4, 5 and 7. For type 6, only
            // "true" or "Y" in any case gives true, so blank or any other text gives false. Any
            // other type stores the trimmed texts unchanged.
            switch (property.getPropertyType()) {
            case 2:
                Date[] dates = new Date[texts.length];
                for (int k = 0; k < texts.length; k++) {
                    dates[k] = texts[k].length() == 0 ? null : new IMANDateFormat(session).parse(texts[k]);
                }
                property.setDateValueArrayData(dates);
                break;
            case 3:
                double[] doubles = new double[texts.length];
                for (int k = 0; k < texts.length; k++) {
                    doubles[k] = texts[k].length() == 0 ? 0 : Double.parseDouble(texts[k]);
                }
                property.setDoubleValueArrayData(doubles);
                break;
            case 4:
                float[] floats = new float[texts.length];
                for (int k = 0; k < texts.length; k++) {
                    floats[k] = texts[k].length() == 0 ? 0 : Float.parseFloat(texts[k]);
                }
                property.setFloatValueArrayData(floats);
                break;
            case 5:
            case 7:
                int[] ints = new int[texts.length];
                for (int k = 0; k < texts.length; k++) {
                    ints[k] = texts[k].length() == 0 ? 0 : Integer.parseInt(texts[k]);
                }
                property.setIntValueArrayData(ints);
                break;
            case 6:
                boolean[] logicals = new boolean[texts.length];
                for (int k = 0; k < texts.length; k++) {
                    logicals[k] = texts[k].equalsIgnoreCase("true") || texts[k].equalsIgnoreCase("Y");
                }
                property.setLogicalValueArrayData(logicals);
                break;
            default:
                property.setStringValueArrayData(texts);
            }
        } catch (Exception e) {
            // Any parse or staging failure is rethrown as an IMANException whose message starts
            // with the column's display name, so the user can tell which column holds the bad
            // value.
            throw new IMANException(property.getPropertyDisplayName() + ": " + e.getMessage());
        }
    }
}
