/*
 * Lets the user choose files and folders, recursively collects every ".csv" file under them, and
 * turns each data row of each file into a classification class. A class is made by loading the
 * class "ICM", saving a copy under the row's ID, then setting its name and abstract flag. Two
 * writers in the temp directory are shared by all methods: pw collects exceptions and pw2 gets one
 * result line per row. The noError flag is cleared by any failure and picks the final message, so
 * run must open both writers before getAllCSVFile and processFile write to them.
 */
package com.velnerix.iman.explorer;

import com.velnerix.aif.common.actions.AbstractAIFAction;
import com.velnerix.iman.classification.ics.ICSAdminClass;
import com.velnerix.iman.common.AbstractIMANApplication;
import com.velnerix.iman.kernel.IMANClassificationService;
import com.velnerix.iman.kernel.IMANComponentFolder;
import com.velnerix.iman.kernel.IMANComponentFolderType;
import com.velnerix.iman.kernel.IMANSession;
import com.velnerix.util.MessageBox;
import com.velnerix.util.Registry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import javax.swing.JFileChooser;

public class ImportClassAction extends AbstractAIFAction {

    protected static Registry registry = Registry.getRegistry("com.velnerix.iman.common.common");
    private AbstractIMANApplication app;
    private IMANSession session;

    /**
     * Both files are created in run, in the temp directory, with the same timestamp in their
     * names.
     */
    private File logFile = null;
    private File errorLog = null;

    /*
     * Printwriter is to report the status of the import or any error that occur
     * during the process of import.
     */
    PrintWriter pw;
    /**
     * pw2 writes to logFile and receives per-row results; pw writes to errorLog.
     */
    PrintWriter pw2;

    /**
     * Starts true and is set false by any failure in any method; run reads it after all files are
     * processed.
     */
    private boolean noError = true;

    public ImportClassAction(AbstractIMANApplication app, String label) {
        super(app, label);
        this.app = app;
        this.session = (IMANSession) app.getSession();
    }

    @Override
	public void run() {
        try {
            System.out.println(System.getProperty("java.io.tmpdir"));
            Date now = new Date();
            // The name is "ImportClass" followed by year (getYear counts from 1900, hence the
            // +1900), month (zero-based, hence the +1), day, hour, minute and second, joined
            // without padding.
            errorLog = new File(
                    System.getProperty("java.io.tmpdir") + File.separator + "ImportClass"
                            + (1900 + now.getYear()) + (1 + now.getMonth())
                            + now.getDate() + now.getHours() + now.getMinutes() + now.getSeconds() + ".errlog");
            System.out.println("errorLog:" + errorLog);
            errorLog.createNewFile();
            // Uses the same timestamp as the error log and differs only in its ".log" extension.
            logFile = new File(System.getProperty("java.io.tmpdir")
                    + File.separator + "ImportClass" + (1900 + now.getYear())
                    + (1 + now.getMonth()) + now.getDate() + now.getHours() + now.getMinutes() + now.getSeconds() + ".log");
            System.out.println("logFile:" + logFile);
            logFile.createNewFile();

            /*
             * Initialize Printwriter to write to error log.
             */
            pw = new PrintWriter(new FileOutputStream(errorLog));

            pw2 = new PrintWriter(new FileOutputStream(logFile));

            app.getDesktop();
            String fileName = "message";

            JFileChooser fileChooser = new JFileChooser();

            // Folders may be picked as well as files; getAllCSVFile expands them later.
            fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            fileChooser.setMultiSelectionEnabled(true);

            int returnVal = fileChooser.showOpenDialog(null);

            // On cancel both writers are closed and nothing is imported.
            if (returnVal != JFileChooser.APPROVE_OPTION) {
                System.out.println("cancel");
                pw.close();
                pw2.close();
                return;
            }
            File[] pathDirs = fileChooser.getSelectedFiles();
            if (pathDirs == null) {
                System.out.println("none file choosed");
                return;
            }
            ArrayList<File> fileArr = new ArrayList<File>();
            for (int i = 0; i < pathDirs.length; i++) {
                this.getAllCSVFile(pathDirs[i], fileArr);
            }

            IMANComponentFolder folder = session.getUser().getNewStuffFolder();

            IMANComponentFolderType folderType = (IMANComponentFolderType) this.session
                    .getTypeComponent("Folder");

            IMANComponentFolder newFolder = new IMANComponentFolder();

            
            // Files are processed one after another; a failure in one file is caught inside
            // processFile, so the remaining files still run.
            for (int i = 0; i < fileArr.size(); i++) {
                File tempFile = fileArr.get(i);
                System.out.println("before process");
                processFile(tempFile);
            }

            // The logs are closed and the result posted once, after every file.
            pw.close();
            pw2.close();
            if (this.noError) {
                MessageBox.post("\u5bfc\u5165\u6210\u529f,\u8bf7\u67e5\u770b\u65e5\u5fd7:" + logFile.getPath(), "\u63d0\u793a",
                        1);
            } else {
                MessageBox.post("\u5bfc\u5165\u7ed3\u675f,\u65e5\u5fd7:" + logFile.getPath() + " \u9519\u8bef\u65e5\u5fd7:"
                        + errorLog.getPath(), "\u63d0\u793a", 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.noError = false;
            if (pw != null) {
                pw.println(e);
                pw.close();
            }
            if (pw2 != null) {
                pw2.close();
            }
            MessageBox.post(e.toString(), "\u63d0\u793a", 2);
        }

    }

    /**
     * 得到所有的csv文件
     */
    public void getAllCSVFile(File dirObj, ArrayList fileArr) {
        // Walks the tree depth-first, adding plain files whose names end in ".csv". The check is
        // case-sensitive, so "data.CSV" is skipped.
        if (dirObj.isDirectory()) {
            File[] fileArr1 = dirObj.listFiles();
            // listFiles returns null when the folder cannot be read; the folder is then recorded
            // as an error and skipped.
            if (fileArr1 == null) {
                this.noError = false;
                pw.println("cannot list directory: " + dirObj.getPath());
                return;
            }
            int len = fileArr1.length;
            for (int i = 0; i < len; i++) {
                this.getAllCSVFile(fileArr1[i], fileArr);
            }
        } else {
            if (dirObj.getName().endsWith(".csv")) {
                fileArr.add(dirObj);
            }
        }
    }

    /**
     * 处理文件
     * 
     * @param file
     */
    private void processFile(File file) {
        try {
            int line = 0;
            boolean isNeedTable = true;
            // Splits on commas with the parser's default quote character; a missing or unreadable
            // file throws here and ends up in the outer catch.
            FileParserFlex fpf = new FileParserFlex(file, ',');
            Vector datas = fpf.parseLine();
            // parseLine returns null at end of file or on a read error, which ends the loop.
            while (datas != null) {
                if (isNeedTable) {
                    isNeedTable = false;
                    /*
                     * csv文件解析正式从下一行开始，跳过表头
                     */
                } else {
                    // A row must have exactly four columns. Other sizes are written to pw2 only
                    // and do not clear noError.
                    if (datas == null || datas.size() != 4) {
                        System.out.println("size:" + datas.size());
                        pw2.println("line:[" + (line + 2) + "] " + " Error size:" + (null == datas ? 0 : datas.size()));
                        line++;
                    } else {
                        Object[] objs = datas.toArray();
                        String[] line_str = new String[objs.length];
                        for (int i = 0; i < objs.length; i++) {
                            line_str[i] = (String) objs[i];
                        }
                        // Rows whose ID column is empty are skipped without any log line, but they
                        // still advance line.
                        if (!"".equals(line_str[1])) {
                            /*
                             * 添加ICM分类 记录日志
                             */
                            try {
                                IMANClassificationService classiService = this.session
                                        .getClassificationService();
                                ICSAdminClass adminClass = classiService
                                        .newICSAdminClass();
                                // The class "ICM" is loaded, edited and saved, then saveAs stores
                                // a copy under column 1. Column 0 is passed as saveAs's second
                                // argument and defaults to "ICM" when empty. The copy is then
                                // edited again for its name, abstract flag and group flag, and
                                // saved.
                                adminClass.load("ICM");
                                adminClass.edit();

                                adminClass.save();
                                if ("".equals(line_str[0])) {
                                    adminClass.saveAs(line_str[1], "ICM");
                                } else {
                                    adminClass.saveAs(line_str[1], line_str[0]);
                                }
                                adminClass.edit();
                                adminClass.setName(line_str[2]);
                                // 是否为抽象类
                                if ("".equals(line_str[3])
                                        || "N".equals(line_str[3])
                                        || "F".equals(line_str[3])) {
                                    adminClass.setAbstract(false);
                                } else {
                                    adminClass.setAbstract(true);
                                }
                                adminClass.setGroup(false);
                                adminClass.save();
                                System.out.println("ID:" + adminClass.getId());
                                pw2.println("line:[" + (line + 2) + "] "
                                        + line_str[1] + " Success");
                            } catch (Exception e) {
                                e.printStackTrace();
                                this.noError = false;
                                pw.println(e);
                                pw2.println("line:[" + (line + 2) + "] "
                                        + line_str[1] + " Error");
                            }
                        }
                        line++;
                    }
                }
                datas = fpf.parseLine();
            }
            fpf.close();
        } catch (Exception e) {
            e.printStackTrace();
            this.noError = false;
            e.printStackTrace(pw);
        }
    }

}
