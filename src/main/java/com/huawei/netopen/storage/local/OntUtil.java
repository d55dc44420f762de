/*
 * Maps a file entry to a list icon resource through one shared instance, so the adapter and the
 * folder screen choose icons by the same rule.
 */
package com.huawei.netopen.storage.local;

import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.sc.R;

public final class OntUtil
{
    private static final OntUtil INSTANCE = new OntUtil();
    
    public static OntUtil getInstance()
    {
        return INSTANCE;
    }
    
    private OntUtil()
    {
        
    }
    
    /**
     * Checks in a fixed order. A folder ("1") named exactly "linkhome-autobak" gets the
     * auto-backup icon, and any other folder the yellow one. A file gets the picture, video, music
     * or document icon, whichever Util test matches first.
     */
    public int getImgIdByFileInfo(String isFolder, String fileName)
    {
        
        if ("1".equals(isFolder))
        {
            if ("linkhome-autobak".equals(fileName))
            {
                return R.drawable.folder_autobak;
                
            }
            else
            {
                return R.drawable.folder_yellow;
            }
        }
        else if (Util.ifContainsPic(fileName))
        {
            return R.drawable.storage_photo;
        }
        else if (Util.isVideo(fileName))
        {
            return R.drawable.storage_vedio;
        }
        else
        {
            return Util.isMusic(fileName) ? R.drawable.storage_music : R.drawable.storage_document;
        }
    }
}
