/*
 * Reads the "工装订单" Excel dataset attached to an item revision, runs an external Windows Script
 * Host script that splits the workbook into three workbooks in the JVM temp directory, and turns
 * each workbook into an item carrying an MSExcel dataset. executeOperation finds the dataset
 * through getTableDatset and hands it to doSplitAction. doSplitAction exports the file, removes
 * old outputs, waits for the script, then calls createGZItem once per workbook with the id,
 * revision id and name sets taken from the dialog. Most outcomes are reported through MessageBox
 * posts; only IMANExceptions from the lookup and the file export propagate.
 */
package com.dramevik.iman.operation;

import com.velnerix.aif.AbstractAIFOperation;
import com.velnerix.iman.kernel.IMANComponent;
import com.velnerix.iman.kernel.IMANComponentDataset;
import com.velnerix.iman.kernel.IMANComponentDatasetType;
import com.velnerix.iman.kernel.IMANComponentItem;
import com.velnerix.iman.kernel.IMANComponentItemRevision;
import com.velnerix.iman.kernel.IMANComponentItemRevisionType;
import com.velnerix.iman.kernel.IMANComponentItemType;
import com.velnerix.iman.kernel.IMANException;
import com.velnerix.iman.kernel.IMANSession;
import com.velnerix.util.MessageBox;
import com.dramevik.iman.util.CustomizeUtilities;

import java.io.File;
import java.io.IOException;

public class SplitGZTableOperation extends AbstractAIFOperation {
    IMANSession session;
    IMANComponentItemRevision originalRevision;
    /**
     * Supplies the three id, revision id and name sets used by doSplitAction, one per output
     * workbook.
     */
    NewGZInfoDialog baseInfoDialog;

    public SplitGZTableOperation(IMANSession session, IMANComponentItemRevision rev, NewGZInfoDialog dialog) {
        this.session = session;
        this.originalRevision = rev;
        this.baseInfoDialog = dialog;
    }

    public void executeOperation() throws Exception {
        // A null result means no related dataset had the expected name, so the user is told and
        // nothing is split.
        IMANComponentDataset dataset = getTableDatset();

        if (dataset == null) {
            MessageBox.post("工装订单数据集不存在，生成工装订单跟踪操作失败", "消息", 1);
            return;
        } else {
            doSplitAction(dataset);
        }
    }

    /**
     * Returns the first MSExcel dataset related by IMAN_specification whose object_name equals
     * "工装订单" exactly, or null when the related list is null, empty or has no such name.
     */
    public IMANComponentDataset getTableDatset() throws IMANException {
        IMANComponentDataset dataset = null;
        // The dataset Class is loaded by name on first use and kept in the static datasetClass
        // field, so later calls reuse it.
        IMANComponent[] comps = CustomizeUtilities.getRelatedComponents(this.originalRevision, datasetClass == null ? (datasetClass = loadClass("com.velnerix.iman.kernel.IMANComponentDataset")) : datasetClass, "MSExcel", "IMAN_specification");

        if (comps != null) {
            for (int i = 0; i < comps.length; i++) {
                String dsname = ((IMANComponentDataset) comps[i]).getProperty("object_name");

                if (dsname.equals("工装订单")) {
                    dataset = (IMANComponentDataset) comps[i];

                    return dataset;
                }
            }

            return dataset;
        } else {
            return dataset;
        }
    }

    /**
     * Runs the external split script on the order file and creates one item per resulting
     * workbook (cutting tools, fixtures, gauges).
     */
    public void doSplitAction(IMANComponentDataset dataset) throws IMANException {
        // Exports the dataset's "excel" named references into the temp directory; only the first
        // returned file is used as the script input.
        File[] files = dataset.getFiles("excel", getTempDir());
        if ((files != null) && (files.length >= 1)) {
            try {
                // Old output workbooks are deleted first, so the existence check after the script
                // can only pass on files from this run. If a deletion fails, the IOException
                // reaches the catch below and the operation is reported as failed.
                File fileDao = new File(getTempDir(), "刀具.xls");
                if (fileDao.exists() && !fileDao.delete())
                    throw new IOException("Cannot delete " + fileDao.getPath());
                File fileJia = new File(getTempDir(), "夹具.xls");
                if (fileJia.exists() && !fileJia.delete())
                    throw new IOException("Cannot delete " + fileJia.getPath());
                File fileLiang = new File(getTempDir(), "量具.xls");
                if (fileLiang.exists() && !fileLiang.delete())
                    throw new IOException("Cannot delete " + fileLiang.getPath());

                File file = files[0];
                if (file.exists()) {
                    // Element 3 of the server config array is used as the directory that holds
                    // bin\SplitGZTable.wsf.
                    String imanRoot = session.getServerConfigInfo()[3];
                    // The script receives two quoted arguments: the canonical path of the exported
                    // workbook and the temp directory where it must write 刀具.xls, 夹具.xls and
                    // 量具.xls.
                    String cmd = "WScript.exe \"" + imanRoot + "\\bin\\SplitGZTable.wsf\" \"" + file.getCanonicalPath() + "\" \"" + getTempDir() + "\"";
                    Runtime rt = Runtime.getRuntime();
                    System.out.println("Command: " + cmd);
                    Process proc = rt.exec(cmd);
                    // Blocks until the script exits. Its exit code is not read, so success is
                    // judged only by the three output files existing.
                    proc.waitFor();
                    proc.getOutputStream().close();
                    proc.getInputStream().close();
                    proc.getErrorStream().close();
                }

                // The three items are created only when the script wrote all three workbooks. Dialog
                // set 1 goes with 刀具, set 2 with 夹具 and set 3 with 量具.
                if (fileDao.exists() && fileJia.exists() && fileLiang.exists()) {
                    // If one call throws, the remaining calls are skipped and the catch reports
                    // the error. Items created by earlier calls remain.
                    createGZItem(this.baseInfoDialog.getId1(), this.baseInfoDialog.getRevId1(), this.baseInfoDialog.getName1(), "刀具", fileDao);
                    createGZItem(this.baseInfoDialog.getId2(), this.baseInfoDialog.getRevId2(), this.baseInfoDialog.getName2(), "夹具", fileJia);
                    createGZItem(this.baseInfoDialog.getId3(), this.baseInfoDialog.getRevId3(), this.baseInfoDialog.getName3(), "量具", fileLiang);
                    // Posted only when the split and the three items succeeded.
                    MessageBox.post("生成工装跟踪单操作完成，拆分后的工装订单对象在NewStuff下", "消息", 1);
                } else {
                    MessageBox.post("工装订单拆分失败，生成工装订单跟踪操作失败", "消息", 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
                MessageBox.post("生成工装订单跟踪操作失败：" + e.getMessage(), "消息", 1);
            }
        } else {
            // Reached when the export returned null or no files.
            MessageBox.post("工装订单数据集中没有工装订单文件", "消息", 1);
        }
    }

    /**
     * Finds the item by id and creates it at revid when it is absent. When the item exists, the
     * code reuses revision revid or revises to it if that revision is missing. A new dataset named
     * after the tool type is then built, holding the workbook under the "excel" reference, and
     * attached to the revision by IMAN_specification. The item is added to the user's NewStuff
     * folder.
     */
    public void createGZItem(String id, String revid, String name, String type, File file) throws IMANException, IOException {
        IMANComponentItemType itemType = (IMANComponentItemType) this.session.getTypeComponent("Item");
        IMANComponentItemRevisionType itemRevisionType = (IMANComponentItemRevisionType) this.session.getTypeComponent("ItemRevision");
        IMANComponentItem item = null;
        IMANComponentItemRevision rev = null;
        item = itemType.find(id);
        if (item == null) {
            item = itemType.create(id, revid, "工装订单", name, "", null);
            rev = item.getLatestItemRevision();
        } else {
            rev = itemRevisionType.findRevision(id, revid);
            if (rev == null) {
                rev = item.revise(revid, name, "");
            }
        }
        IMANComponentDatasetType datasetType = (IMANComponentDatasetType) this.session.getTypeComponent("Dataset");
        // A new dataset is created on every call, even when the revision being reused already has
        // one.
        IMANComponentDataset dataset = datasetType.create(type, "", "MSExcel");

        if (dataset != null) {
            String[] filePath = { file.getCanonicalPath() };
            String[] nameRef = { "excel" };
            dataset.setFiles(filePath, nameRef);
            // The lock is released in finally, so a failed save does not leave the dataset locked.
            dataset.lock();
            try {
                dataset.save();
            } finally {
                dataset.unlock();
            }

            rev.add("IMAN_specification", dataset);
        }
        // Runs whether or not dataset creation returned null.
        this.session.getUser().getNewStuffFolder().add("contents", item);
    }

    /**
     * Every temp path in this class comes from java.io.tmpdir, so the script output and the files
     * checked afterwards are in the same place.
     */
    public String getTempDir() {
        String filepath = System.getProperty("java.io.tmpdir");
        return filepath;
    }

    static Class datasetClass;

    /**
     * Converts a missing class into NoClassDefFoundError, so lookup failures surface as errors
     * rather than checked exceptions.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
