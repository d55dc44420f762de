/*
 * Lists the names of the user's cloud files that pass accept, walking every folder from the root
 * on a worker thread. Subclasses override only getTitleId and accept. The session comes from
 * CommunicateONTAndEcloud, and without one the list stays empty with no message. Names are
 * gathered into a local list off the main thread and appended to the adapter's list in one step on
 * the UI thread.
 */
package com.huawei.netopen.storage.tycloud;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn21.sdk.ecloud.netapi.ECloudServiceFactory;
import com.cn21.sdk.ecloud.netapi.PlatformService;
import com.cn21.sdk.ecloud.netapi.Session;
import com.cn21.sdk.ecloud.netapi.bean.File;
import com.cn21.sdk.ecloud.netapi.bean.Folder;
import com.cn21.sdk.ecloud.netapi.bean.ListFiles;
import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.ThreadUtils;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.storage.local.CommunicateONTAndEcloud;

import java.util.ArrayList;
import java.util.List;

/**
 * 天翼云分类：云上全部照片（子类按类别换过滤）
 */
public class Typepic extends UIActivity implements View.OnClickListener
{
    private static final String TAG = Typepic.class.getName();

    /**
     * Backs the adapter, so it is changed only on the UI thread, followed by notifyDataSetChanged.
     */
    private final List<String> names = new ArrayList<String>();

    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.type_file_list);
        ((TextView) findViewById(R.id.topdefault_centertitle)).setText(getTitleId());
        findViewById(R.id.topdefault_leftbutton).setOnClickListener(this);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
        ((ListView) findViewById(R.id.save_list)).setAdapter(adapter);
        final Session session = new CommunicateONTAndEcloud(this, null).getSession();
        if (session == null)
        {
            // No session means nothing is listed and no toast is shown. The screen just stays
            // empty.
            return;
        }
        ThreadUtils.execute(new Runnable()
        {
            @Override
            public void run()
            {
                // A local list keeps the worker thread off the adapter's backing list.
                final List<String> found = new ArrayList<String>();
                try
                {
                    collect(ECloudServiceFactory.get().createPlatformService(session), null, found);
                }
                catch (Exception e)
                {
                    Logger.error(TAG, "list eCloud files", e);
                    // The toast does not end the thread. The update below still runs and shows
                    // whatever was collected before the failure.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Toast.makeText(Typepic.this, R.string.getdatafailed, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        names.addAll(found);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    private void collect(PlatformService platformService, Long folderId, List<String> found) throws Exception
    {
        // Lists one folder, starting from the root when folderId is null. An exception here ends
        // the whole walk and reaches the catch in run.
        ListFiles list = platformService.listFiles(folderId, 0, 1, 0, 0, "name", false, 1, Integer.MAX_VALUE);
        for (File file : list.fileList.fileList)
        {
            if (accept(file.name))
            {
                found.add(file.name);
            }
        }
        // A folder's own files are added before its subfolders' files, and subfolders are walked
        // depth first. The call depth therefore grows with folder nesting.
        for (Folder folder : list.fileList.folderList)
        {
            collect(platformService, folder.id, found);
        }
    }

    protected int getTitleId()
    {
        return R.string.cloud_picture;
    }

    protected boolean accept(String fileName)
    {
        // The default filter keeps picture names. TypeVideoListActivity swaps it for videos.
        return Util.ifContainsPic(fileName);
    }

    @Override
    public void onClick(View v)
    {
        // Only the back button uses this listener.
        finish();
    }
}
