/*
 * Posts a message and stops unless the MPP application has a top BOM line whose item type equals
 * one fixed type string. Otherwise it passes that top line and the currently selected BOM lines to
 * createView. The constructor keeps the application and casts its session for later use.
 */
package com.velnerix.cme.actions;

import com.velnerix.aif.common.actions.AbstractAIFAction;
import com.velnerix.cme.mpp.MPPApplication;
import com.velnerix.iman.kernel.IMANComponentBOMLine;
import com.velnerix.iman.kernel.IMANException;
import com.velnerix.iman.kernel.IMANSession;
import com.velnerix.util.MessageBox;

public class MESDataTransferAction extends AbstractAIFAction {

	MPPApplication mpp;

	IMANSession session;

	public MESDataTransferAction(MPPApplication app, String label) {
		super(app, label);
		mpp = app;
		session = (IMANSession) app.getSession();
	}

	public void run() {
		// The selection is read before the checks, so createView receives whatever was selected
		// when the action started.
		IMANComponentBOMLine[] bomlines = mpp.getSelectedBOMLines();
		IMANComponentBOMLine root = mpp.getTopBOMLine();
		if (root == null) {
			MessageBox.post("\u8bf7\u9009\u62e9\u5de5\u827a\u89c4\u7a0b\u5bf9\u8c61", "\u6d88\u606f", 1);
			return;
		}

		try {
			// getType can throw IMANException; the catch shows its text in a message box and stops
			// the action without calling createView.
			if (!root.getItem().getType().equals("\u603b\u5de5\u827a")) {
				MessageBox.post("\u8f7d\u5165\u7684\u9876\u5c42\u975e\u603b\u5de5\u827a", "\u6d88\u606f", 1);
				return;
			}
		} catch (IMANException e) {
			MessageBox.post(e.toString(), "\u6d88\u606f", 1);
			return;
		}
		createView(root, bomlines);
	}

	public void createView(IMANComponentBOMLine root, IMANComponentBOMLine[] selectedNodes) {

	}
}
