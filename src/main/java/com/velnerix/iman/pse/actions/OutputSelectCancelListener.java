/*
 * Forwards every action event it receives to cancelButton_actionPerformed on the OutputSelect
 * given to its constructor, so the handling stays in that class.
 */
package com.velnerix.iman.pse.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OutputSelectCancelListener implements ActionListener {
    private final reportMXAction.OutputSelect outputSelect;

    OutputSelectCancelListener(reportMXAction.OutputSelect outputSelect) {
        this.outputSelect = outputSelect;
    }

    public void actionPerformed(ActionEvent event) {
        outputSelect.cancelButton_actionPerformed(event);
    }
}
