/*
 * Stand-in for the cn21 eCloud SDK (no registry serves it): the folder and file calls the app makes.
 * The cloud itself is kept in this process: one tree per account, in memory. Folder 0 is the root.
 */
package com.cn21.sdk.ecloud.netapi;

import com.cn21.sdk.ecloud.netapi.bean.File;
import com.cn21.sdk.ecloud.netapi.bean.Folder;
import com.cn21.sdk.ecloud.netapi.bean.ListFiles;
import com.cn21.sdk.ecloud.netapi.exception.ECloudResponseException;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PlatformService
{
    /** account -> (id -> folder or file) */
    private static final Map<String, Map<Long, Object>> CLOUDS = new HashMap<String, Map<Long, Object>>();

    private static long nextId = 1;

    private final Session session;

    PlatformService(Session session)
    {
        this.session = session;
    }

    private Map<Long, Object> cloud() throws ECloudResponseException
    {
        if (session == null || session.accessToken == null || session.accessToken.isEmpty())
        {
            throw new ECloudResponseException("InvalidSessionKey");
        }
        Map<Long, Object> cloud = CLOUDS.get(session.account);
        if (cloud == null)
        {
            cloud = new HashMap<Long, Object>();
            CLOUDS.put(session.account, cloud);
        }
        return cloud;
    }

    private static String now()
    {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static long parentOf(Object o)
    {
        return o instanceof Folder ? ((Folder) o).parentFolderId : ((File) o).parentFolderId;
    }

    private static String nameOf(Object o)
    {
        return o instanceof Folder ? ((Folder) o).name : ((File) o).name;
    }

    private void checkFolder(Map<Long, Object> cloud, long folderId) throws ECloudResponseException
    {
        if (folderId != 0 && !(cloud.get(folderId) instanceof Folder))
        {
            throw new ECloudResponseException("FolderNotFound");
        }
    }

    private void checkName(Map<Long, Object> cloud, long folderId, String name) throws ECloudResponseException
    {
        for (Object o : cloud.values())
        {
            if (parentOf(o) == folderId && nameOf(o).equals(name))
            {
                throw new ECloudResponseException("The name " + name + " already exist.");
            }
        }
    }

    private Object get(Map<Long, Object> cloud, long id, Class<?> type) throws ECloudResponseException
    {
        Object o = cloud.get(id);
        if (!type.isInstance(o))
        {
            throw new ECloudResponseException(type.getSimpleName() + "NotFound");
        }
        return o;
    }

    /**
     * 列出文件夹（null为根目录）下的文件夹和文件，文件夹在前，按orderBy（createDate或name）排序后取第pageNum页
     */
    public synchronized ListFiles listFiles(Long folderId, int fileType, int mediaType, int mediaAttr, int iconOption,
            String orderBy, boolean descending, int pageNum, int pageSize) throws ECloudResponseException, IOException
    {
        // fileType, mediaType, mediaAttr and iconOption are ignored in this stub, so files of
        // every kind are listed and none ever carries an icon; the eCloud SDK passes them on to
        // the service as listing filters.
        Map<Long, Object> cloud = cloud();
        final long parent = folderId == null ? 0 : folderId;
        checkFolder(cloud, parent);
        List<Object> items = new ArrayList<Object>();
        for (Map.Entry<Long, Object> e : new java.util.TreeMap<Long, Object>(cloud).entrySet())
        {
            if (parentOf(e.getValue()) == parent)
            {
                items.add(e.getValue());
            }
        }
        if ("name".equals(orderBy))
        {
            Collections.sort(items, new Comparator<Object>()
            {
                public int compare(Object a, Object b)
                {
                    return nameOf(a).compareTo(nameOf(b));
                }
            });
        }
        if (descending)
        {
            Collections.reverse(items);
        }
        ListFiles list = new ListFiles();
        int from = Math.max(0, (pageNum - 1) * pageSize);
        for (int i = from; i < items.size() && i < from + pageSize; i++)
        {
            Object o = items.get(i);
            if (o instanceof Folder)
            {
                list.fileList.folderList.add((Folder) o);
            }
            else
            {
                list.fileList.fileList.add((File) o);
            }
        }
        return list;
    }

    public synchronized Folder createFolder(Long parentFolderId, String name) throws ECloudResponseException, IOException
    {
        Map<Long, Object> cloud = cloud();
        long parent = parentFolderId == null ? 0 : parentFolderId;
        checkFolder(cloud, parent);
        checkName(cloud, parent, name);
        Folder folder = new Folder();
        folder.id = nextId++;
        folder.parentFolderId = parent;
        folder.name = name;
        folder.createDate = now();
        folder.lastOpTime = folder.createDate;
        cloud.put(folder.id, folder);
        return folder;
    }

    public synchronized void renameFile(long fileId, String name) throws ECloudResponseException, IOException
    {
        Map<Long, Object> cloud = cloud();
        File file = (File) get(cloud, fileId, File.class);
        checkName(cloud, file.parentFolderId, name);
        file.name = name;
        file.rev++;
        file.lastOpTime = now();
    }

    public synchronized void renameFolder(long folderId, String name) throws ECloudResponseException, IOException
    {
        Map<Long, Object> cloud = cloud();
        Folder folder = (Folder) get(cloud, folderId, Folder.class);
        checkName(cloud, folder.parentFolderId, name);
        folder.name = name;
        folder.rev++;
        folder.lastOpTime = now();
    }

    /**
     * 移到目标文件夹（0为根目录），newName为null时保留原名
     */
    public synchronized void moveFile(Long fileId, String newName, Long destFolderId) throws ECloudResponseException, IOException
    {
        Map<Long, Object> cloud = cloud();
        File file = (File) get(cloud, fileId, File.class);
        String name = newName == null ? file.name : newName;
        checkFolder(cloud, destFolderId);
        checkName(cloud, destFolderId, name);
        file.parentFolderId = destFolderId;
        file.name = name;
        file.lastOpTime = now();
    }

    public synchronized void moveFolder(Long folderId, String newName, Long destFolderId) throws ECloudResponseException, IOException
    {
        Map<Long, Object> cloud = cloud();
        Folder folder = (Folder) get(cloud, folderId, Folder.class);
        String name = newName == null ? folder.name : newName;
        checkFolder(cloud, destFolderId);
        for (long p = destFolderId; p != 0; p = ((Folder) cloud.get(p)).parentFolderId)
        {
            if (p == folderId)
            {
                throw new ECloudResponseException("CannotMoveIntoItself");
            }
        }
        checkName(cloud, destFolderId, name);
        folder.parentFolderId = destFolderId;
        folder.name = name;
        folder.lastOpTime = now();
    }

    public synchronized void deleteFile(Long fileId) throws ECloudResponseException, IOException
    {
        Map<Long, Object> cloud = cloud();
        get(cloud, fileId, File.class);
        cloud.remove(fileId);
    }

    public synchronized void deleteFolder(Long folderId) throws ECloudResponseException, IOException
    {
        Map<Long, Object> cloud = cloud();
        get(cloud, folderId, Folder.class);
        List<Long> children = new ArrayList<Long>();
        for (Map.Entry<Long, Object> e : cloud.entrySet())
        {
            if (parentOf(e.getValue()) == folderId)
            {
                children.add(e.getKey());
            }
        }
        for (Long child : children)
        {
            if (cloud.get(child) instanceof Folder)
            {
                deleteFolder(child);
            }
            else
            {
                cloud.remove(child);
            }
        }
        cloud.remove(folderId);
    }
}
