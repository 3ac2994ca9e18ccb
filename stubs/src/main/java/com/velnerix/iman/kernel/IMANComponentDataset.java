/*
 * Stand-in for the host client's IMANComponentDataset: a dataset whose named references hold
 * files. setFiles copies files into the session's volume folder; getFiles and getFile copy them
 * out again.
 */
package com.velnerix.iman.kernel;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IMANComponentDataset extends IMANComponent
{
    /** Named reference to the files it holds (in the volume), in the order they came in. */
    final Map<String, List<File>> files = new LinkedHashMap<String, List<File>>();

    /** Copies each file into the volume under its named reference. */
    public void setFiles(String[] paths, String[] references) throws IMANException
    {
        for (int i = 0; i < paths.length; i++)
            importFile(new File(paths[i]), references[i]);
        modified(references);
    }

    void importFile(File source, String reference) throws IMANException
    {
        File folder = new File(session.volume(), uid + File.separator + reference);
        folder.mkdirs();
        File stored = new File(folder, source.getName());
        try
        {
            Files.copy(source.toPath(), stored.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        catch (IOException e)
        {
            throw new IMANException("无法导入文件 " + source + ": " + e.getMessage());
        }
        List<File> list = files.get(reference);
        if (list == null)
            files.put(reference, list = new ArrayList<File>());
        list.remove(stored);
        list.add(stored);
    }

    public void removeFiles(String reference) throws IMANException
    {
        List<File> removed = files.remove(reference);
        if (removed != null)
            for (File file : removed)
                file.delete();
    }

    /** Removes the files of the given names (paths are reduced to their names) from their references. */
    public void removeFiles(String[] names, String[] references) throws IMANException
    {
        for (int i = 0; i < names.length; i++)
        {
            List<File> list = files.get(references[i]);
            String name = new File(names[i]).getName();
            for (int j = list == null ? -1 : list.size() - 1; j >= 0; j--)
                if (list.get(j).getName().equals(name))
                    list.remove(j).delete();
        }
    }

    /** Copies the reference's files into a new temporary folder. */
    public File[] getFiles(String reference) throws IMANException
    {
        try
        {
            return getFiles(reference, Files.createTempDirectory("export").toString());
        }
        catch (IOException e)
        {
            throw new IMANException(e.getMessage());
        }
    }

    /** Copies the reference's files into the folder, under their own names. */
    public File[] getFiles(String reference, String folder) throws IMANException
    {
        List<File> list = files.get(reference);
        if (list == null)
            return new File[0];
        File[] exported = new File[list.size()];
        for (int i = 0; i < exported.length; i++)
            exported[i] = export(list.get(i), new File(folder, list.get(i).getName()));
        return exported;
    }

    /** Copies the reference's file of that name (else its first file) into the folder under that name. */
    public File getFile(String reference, String fileName, String folder) throws IMANException
    {
        List<File> list = files.get(reference);
        if (list == null || list.isEmpty())
            throw new IMANException("数据集 " + this + " 没有命名的引用 " + reference);
        File source = list.get(0);
        for (File file : list)
            if (file.getName().equals(fileName))
                source = file;
        return export(source, new File(folder, fileName));
    }

    private static File export(File source, File target) throws IMANException
    {
        try
        {
            target.getParentFile().mkdirs();
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return target;
        }
        catch (IOException e)
        {
            throw new IMANException("无法导出文件 " + source.getName() + ": " + e.getMessage());
        }
    }

    /** Datasets keep no versions here: each is its own latest. */
    public IMANComponentDataset latest() throws IMANException
    {
        return this;
    }

    /** A copy under another name, holding copies of the files. */
    public IMANComponentDataset saveAs(String name) throws IMANException
    {
        IMANComponentDataset copy = ((IMANComponentDatasetType) session.getTypeComponent("Dataset")).create(name,
                getProperty("description"), getType());
        for (Map.Entry<String, List<File>> reference : files.entrySet())
            for (File file : reference.getValue())
                copy.importFile(file, reference.getKey());
        return copy;
    }

    public IMANComponentDatasetDefinition getDatasetDefinitionComponent() throws IMANException
    {
        return new IMANComponentDatasetDefinition(session.schema.references(getType()));
    }
}
