package com.huawei.netopen.ont.ontnearendengine;

import android.content.Context;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.dao.OntSyncConnector;
import com.huawei.netopen.common.entity.AppJSCallbackParam;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.utils.ThreadUtils;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * ONT近端指令控制
 * 
 */
public class OpenlifeOntNearEndControlEngine
{
    private OntSyncConnector conn;

    private ExecutorService defaultExecutorService;

    private BaseHandler<BaseHandler.BaseHandlerCallBack> mHandler;

    /**
     * The request's values (frame, callbacks, WAN name). Each response is posted with its own copy,
     * which carries that response's return object.
     */
    private AppJSCallbackParam callbackParam;

    /**
     * 
     * 构造函数
     * 
     * @param context 上下文
     * @param mHandler BaseHandler对象
     * @param callbackParam AppJSCallbackParam对象
     */
    public OpenlifeOntNearEndControlEngine(Context context, BaseHandler<BaseHandler.BaseHandlerCallBack> mHandler,
            AppJSCallbackParam callbackParam)
    {
        this.mHandler = mHandler;
        this.callbackParam = callbackParam;
        conn = new OntSyncConnector(context);
        // Results leave the executor thread only through mHandler.
        defaultExecutorService = ThreadUtils.getSingleExecutorservice();
    }

    /**
     * 下发单条指令
     * 
     * @param command 命令数据
     * @param flag 发送下行指令请求码
     */
    public void simpleControlONT(final String command, final int flag)
    {
        defaultExecutorService.execute(new Runnable()
        {
            @Override
            public void run()
            {
                String responseStr = conn.simpleControlONT(command, flag);
                handleResponse(command, flag, responseStr, callbackParam);
            }
        });
    }

    /**
     * 按数组先后顺序执行请求操作，每条指令先设置模板，成功后再下发
     * 
     * @param commands 商业指令数组
     * @param flag 发送下行指令请求码
     */
    public void excuteCommadList(final String[] commands, final int flag)
    {
        defaultExecutorService.execute(new Runnable()
        {
            @Override
            public void run()
            {
                for (int i = 0; i < commands.length; i++)
                {
                    try
                    {
                        // Request code SETTEMPALTE sets the template first. The real command is sent only
                        // when that reply's "Status" is "0".
                        String setTemplate = conn.simpleControlONT(commands[i], RestUtil.Params.SETTEMPALTE);
                        // A reply that is not JSON or lacks "Status" is reported as a failure of
                        // this command, and the loop goes on with the next one.
                        if ("0".equals(new JSONObject(setTemplate).getString("Status")))
                        {
                            String responseStr = conn.simpleControlONT(commands[i], flag);
                            handleResponse(commands[i], flag, responseStr, callbackParam);
                        }
                        else
                        {
                            // An empty response is passed on, so it fails to parse below and
                            // the posted copy gets an empty return object.
                            handleResponse(commands[i], flag, "", callbackParam);
                        }
                    }
                    catch (JSONException e)
                    {
                        Logger.error("OntNearEndControlEngine", "", e);
                        handleResponse(commands[i], flag, "", callbackParam);
                    }
                }
            }
        });
    }

    private void handleResponse(String command, int flag, String responseStr, AppJSCallbackParam callbackParam)
    {
        JSONObject returnObj = null;
        try
        {
            // An unparsable response is logged and replaced by an empty return object.
            returnObj = new JSONObject(responseStr);
        }
        catch (JSONException e)
        {
            Logger.error("", "", e);
            returnObj = new JSONObject();
        }
        // A new object per response, so a later response cannot replace the return object of a
        // message that the UI thread has not handled yet.
        AppJSCallbackParam param = new AppJSCallbackParam();
        param.setAccount(callbackParam.getAccount());
        param.setPassword(callbackParam.getPassword());
        param.setWanName(callbackParam.getWanName());
        param.setFrameName(callbackParam.getFrameName());
        param.setOnSuccess(callbackParam.getOnSuccess());
        param.setOnFail(callbackParam.getOnFail());
        if (null != returnObj)
        {
            param.setReturnObj(returnObj);
        }
        // SETBINDWIDTH posts the raw response with its command, and the WAN and PPPoE codes post
        // the copy. Other flags post nothing.
        switch (flag)
        {
            case RestUtil.Params.SETBINDWIDTH:
            {
                HashMap<String, String> map = new HashMap<>();
                map.put("param0", responseStr);
                map.put("param1", command);
                if (null != mHandler)
                {
                    mHandler.obtainMessage(flag, map).sendToTarget();
                }
                break;
            }
            case RestUtil.Params.QUERYWANNUM:
            case RestUtil.Params.QUERYWANINFO:
            case RestUtil.Params.PPPOEDIAGREQBYWAN:
            case RestUtil.Params.SETPPPOEACCOUNT:
            case RestUtil.Params.GETPPPOEACCOUNT:
            case RestUtil.Params.SETPPPOEACTION:
                if (null != mHandler)
                {
                    mHandler.obtainMessage(flag, param).sendToTarget();
                }
                break;
            default:
                break;
        }
    }
}
