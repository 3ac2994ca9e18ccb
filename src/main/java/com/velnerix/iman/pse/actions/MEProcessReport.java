/*
 * An action tied to the PSE application whose run only prints a line. The constructor caches the
 * application, its session and the current desktop. Field initializers read a template file name
 * from the registry bound to this class, using the key QADItemReport.templateFile.
 */
package com.velnerix.iman.pse.actions;

import com.velnerix.aif.AIFDesktop;
import com.velnerix.aif.common.actions.AbstractAIFAction;
import com.velnerix.iman.kernel.IMANSession;
import com.velnerix.iman.pse.PSEApplication;
import com.velnerix.util.Registry;

import java.io.File;
import java.util.List;
import java.util.TreeMap;

/*
 * 生产工艺报表
 */
public class MEProcessReport extends AbstractAIFAction {

    private PSEApplication app;
    private IMANSession session;
    private AIFDesktop desktop;
    private TreeMap treeMap = new TreeMap();
    private File saveFile;
    Registry customReg = Registry.getRegistry(this);
    List dataList;
    String doctemplatefile = customReg.getString("QADItemReport.templateFile");
    private int rowTolal = 0;

    public MEProcessReport(PSEApplication pseapplication, String s) {
        super(pseapplication, s);
        app = pseapplication;
        session = (IMANSession) app.getSession();
        desktop = app.getAIFPortal().getDesktopManager().getCurrentDesktop();
    }

    @Override
    public void run() {
        System.out.println("test run");
    }
}
