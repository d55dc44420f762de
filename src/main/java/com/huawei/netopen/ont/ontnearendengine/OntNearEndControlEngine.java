/*
 * Sends commands to the ONT through an OntSyncConnector and posts each reply to a BaseHandler as a
 * message whose what is the request flag. Every request runs as a task on an executor from
 * ThreadUtils, so the public methods return before any reply arrives. simpleControlONT sends one
 * command. excuteCommadList sends each command of an array, first with the template request code
 * and then, if that step succeeds, with the caller's flag. Both pass their replies to
 * handleResponse, which picks the message payload by flag. createNearEndParam builds the
 * comma-joined command strings that callers pass in.
 */
package com.huawei.netopen.ont.ontnearendengine;

import android.content.Context;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.dao.OntSyncConnector;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.utils.ThreadUtils;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ONT近端指令控制
 */
public class OntNearEndControlEngine
{
    /**
     * Built once in the constructor and used from executor tasks for every blocking request.
     */
    private OntSyncConnector conn;
    
    /**
     * All requests run on this executor, so callers never wait for a reply.
     */
    private ExecutorService defaultExecutorService;
    
    /**
     * May be null. Requests are still sent, but their replies are never posted.
     */
    private BaseHandler<BaseHandler.BaseHandlerCallBack> mHandler;
    
    /**
     * 构造函数
     * 
     * @param context 上下文
     * @param mHandler BaseHandler对象
     */
    public OntNearEndControlEngine(Context context, BaseHandler<BaseHandler.BaseHandlerCallBack> mHandler)
    {
        this.mHandler = mHandler;
        conn = new OntSyncConnector(context);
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
        // The blocking call runs inside the task. The caller learns the outcome only through the
        // message that handleResponse posts.
        defaultExecutorService.execute(new Runnable()
        {
            @Override
            public void run()
            {
                String responseStr = conn.simpleControlONT(command, flag);
                handleResponse(command, flag, responseStr);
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
                // All commands run one after another inside one task, so each command's template
                // step and send finish before the next command starts. A failing command does not
                // stop the rest. An empty array posts nothing.
                for (int i = 0; i < commands.length; i++)
                {
                    try
                    {
                        // Request code SETTEMPALTE sets the template first. The real command with flag is
                        // sent only when that reply's "Status" is "0".
                        String setTemplate = conn.simpleControlONT(commands[i], RestUtil.Params.SETTEMPALTE);
                        // If the template reply is not JSON or has no "Status", the command is
                        // reported with an empty response and the loop goes on.
                        if ("0".equals(new JSONObject(setTemplate).getString("Status")))
                        {
                            String responseStr = conn.simpleControlONT(commands[i], flag);
                            handleResponse(commands[i], flag, responseStr);
                        }
                        else
                        {
                            handleResponse(commands[i], flag, "");
                        }
                    }
                    catch (JSONException e)
                    {
                        Logger.error("OntNearEndControlEngine", "", e);
                        handleResponse(commands[i], flag, "");
                    }
                }
            }
        });
    }
    
    /**
     * Runs on the executor thread. sendToTarget hands the message to mHandler's thread.
     */
    private void handleResponse(String command, int flag, String responseStr)
    {
        // Flags in the first group post a map holding the response and the command. This lets the
        // receiver tell which command a reply belongs to. Flags in the second group post only the
        // response. Any other flag, including SETTEMPALTE, posts nothing.
        switch (flag)
        {
            case RestUtil.Params.ONTLEDHANDLER:
            case RestUtil.Params.ONTBLACKHANDLER:
            case RestUtil.Params.GETTRAFFICHANDLER:
            case RestUtil.Params.SETWIFIINFOHANDLER:
            case RestUtil.Params.SETDEVICENAMEHANDLER:
            case RestUtil.Params.SETUSERAGENTSTATE:
            case RestUtil.Params.SETBINDWIDTH:
            {
                // 同时回传响应和原始指令
                HashMap<String, String> map = new HashMap<>();
                map.put("param0", responseStr);
                map.put("param1", command);
                if (null != mHandler)
                {
                    // The message's obj is the map, so the receiver reads keys "param0" and
                    // "param1".
                    mHandler.obtainMessage(flag, map).sendToTarget();
                }
                break;
            }
            case RestUtil.Params.SETONTWIFILEVELHANDLER:
            case RestUtil.Params.ONTPARENTCONTROLHANDLER:
            case RestUtil.Params.ONTWIFITIMERHANDLER:
            case RestUtil.Params.GETWIFIANDLEDSTATUEHANDLER:
            case RestUtil.Params.GETWIFISLEEPSTATUEHANDLER:
            case RestUtil.Params.GETONTWIFILEVELHANDLER:
            case RestUtil.Params.GETONTAPINFOHANDLER:
            case RestUtil.Params.GETWIFIOPENSTATUEHANDLER:
            case RestUtil.Params.GETDEVICECHANDLER:
            case RestUtil.Params.GETBLACKLISTHANDLER:
            case RestUtil.Params.GETDEVICEINFOHANDLER:
            case RestUtil.Params.GETDEVICENAMEHANDLER:
            case RestUtil.Params.GETSSIDHANDLER:
            case RestUtil.Params.SETGUESTSSIDHANDLER:
            case RestUtil.Params.GETWIFIINFOHANDLER:
            case RestUtil.Params.GETDEVICETYPEHANDLER:
            case RestUtil.Params.GETCATMANAGERHANDLER:
            case RestUtil.Params.FINDDEVICEHANDLER:
            case RestUtil.Params.DELETEDEVICETEMPLATE:
            case RestUtil.Params.GETCONTROLDEVICELIST:
            case RestUtil.Params.GETALLTEMPLATE:
            case RestUtil.Params.GETDEVICETIMEINFO:
            case RestUtil.Params.TURNOFFDEVICECONTROL:
            case 327:
            case RestUtil.Params.GETTOTALBANDWIDTH:
            case RestUtil.Params.QUERYCPUHANDLER:
            case RestUtil.Params.QUERYMEMHANDLER:
            case RestUtil.Params.QUERYSYSHANDLER:
            case RestUtil.Params.GETTIMEDURATIONHANDLER:
            case RestUtil.Params.GETONTNAMEHANDLER:
            case RestUtil.Params.GETUSERAGENTSTATE:
            case RestUtil.Params.REBOOTONT:
            case RestUtil.Params.SETONTNAMEHANDLER:
            case RestUtil.Params.QUERYCOREPLUGIN:
            case RestUtil.Params.GETBINDWIDTH:
            case RestUtil.Params.GETWIFIHIDEINFOHANDLER:
            case RestUtil.Params.SETWIFIHIDEINFOHANDLER:
            case RestUtil.Params.SETLANDEVSTATSSTATUS:
            case RestUtil.Params.GETSYNCWIFISWITCHTOEXTAP:
            case RestUtil.Params.SETSYNCWIFISWITCHTOEXTAP:
                if (null != mHandler)
                {
                    // The message's obj is the reply string itself, with no command attached.
                    mHandler.obtainMessage(flag, responseStr).sendToTarget();
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * 近端指令参数生成，参数之间以逗号分隔
     * 
     * @param args 传入的参数的数组
     * @return 组包之后的商业指令数据
     */
    public String createNearEndParam(String... args)
    {
        // Example: ("a", "b", "c") gives "a,b,c". One argument gives "a" with no comma, and no
        // arguments give "". Commas inside an argument are not escaped, and a null argument is
        // appended as "null".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < args.length; i++)
        {
            sb.append(args[i]);
            if (i < args.length - 1)
            {
                sb.append(',');
            }
        }
        return sb.toString();
    }
}
