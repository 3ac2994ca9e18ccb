/*
 * Forwards every action event it receives to okButton_actionPerformed on the OutputSelect given to
 * its constructor, so the handling stays there.
 */
package com.velnerix.iman.pse.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OutputSelectOkListener implements ActionListener {
    private final reportMXAction.OutputSelect outputSelect;

    OutputSelectOkListener(reportMXAction.OutputSelect outputSelect) {
        this.outputSelect = outputSelect;
    }

    public void actionPerformed(ActionEvent event) {
        outputSelect.okButton_actionPerformed(event);
    }
}
