/*
 * Declares scene management on the gateway named by sn. Create, modify, delete and execute each
 * take a SceneMeta and report a result type that extends BaseResult through a Callback.
 */
package com.huawei.netopen.mobile.sdk.service.smarthome;

import com.huawei.netopen.mobile.sdk.Callback;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.CreateSceneResult;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.DeleteSceneResult;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.ExecuteSceneResult;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.ModifySceneResult;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.SceneMeta;
import java.util.List;

public interface ISceneService {
    void createScene(String sn, SceneMeta sceneMeta, Callback<CreateSceneResult> callback);

    void modifyScene(String sn, SceneMeta sceneMeta, Callback<ModifySceneResult> callback);

    void deleteScene(String sn, SceneMeta sceneMeta, Callback<DeleteSceneResult> callback);

    void executeScene(String sn, SceneMeta sceneMeta, Callback<ExecuteSceneResult> callback);

    /**
     * Needs only sn and no SceneMeta, and delivers a list of SceneMeta.
     */
    void getSceneList(String sn, Callback<List<SceneMeta>> callback);
}

