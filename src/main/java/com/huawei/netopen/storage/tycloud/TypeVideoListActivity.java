/*
 * Reuses Typepic's recursive cloud listing, changing only the title and a filter that keeps the
 * names Util.isVideo accepts.
 */
package com.huawei.netopen.storage.tycloud;

import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.sc.R;

/**
 * 天翼云分类：云上全部视频
 */
public class TypeVideoListActivity extends Typepic
{
    @Override
    protected int getTitleId()
    {
        return R.string.cloud_vedio;
    }

    @Override
    protected boolean accept(String fileName)
    {
        return Util.isVideo(fileName);
    }
}
