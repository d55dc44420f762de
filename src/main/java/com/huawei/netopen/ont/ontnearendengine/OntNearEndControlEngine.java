package com.huawei.netopen.ont.ontnearendengine;

import android.content.Context;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.dao.OntSyncConnector;
import com.huawei.netopen.common.log.Logger;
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
    private OntSyncConnector conn;
    
    private ExecutorService defaultExecutorService;
    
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
        // Query results come back on this executor's thread and reach the UI only through
        // mHandler.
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
        // The connector call runs on the executor thread, and the result is posted to mHandler.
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
        // All commands run inside one task, so a later command is sent only after the earlier one
        // has finished.
        defaultExecutorService.execute(new Runnable()
        {
            @Override
            public void run()
            {
                for (int i = 0; i < commands.length; i++)
                {
                    try
                    {
                        // Request code 340 sets the template first. The real command with flag is
                        // sent only when that reply's "Status" is "0".
                        String setTemplate = conn.simpleControlONT(commands[i], 340);
                        // If the template reply is not JSON or has no "Status", the command is
                        // reported with an empty response and the loop goes on.
                        if ("0".equals(new JSONObject(setTemplate).getString("Status")))
                        {
                            String responseStr = conn.simpleControlONT(commands[i], flag);
                            handleResponse(commands[i], flag, responseStr);
                        }
                        else
                        {
                            // A failed template step is still reported with an empty response, so
                            // each command yields one message.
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
    
    private void handleResponse(String command, int flag, String responseStr)
    {
        // Flags in the first group post a map holding the response and the command. This lets the
        // receiver tell which command a reply belongs to. Flags in the second group post only the
        // response. Any other flag, including 340, posts nothing.
        switch (flag)
        {
            case 300:
            case 302:
            case 310:
            case 317:
            case 329:
            case 336:
            case 342:
            {
                // 同时回传响应和原始指令
                HashMap<String, String> map = new HashMap<>();
                map.put("param0", responseStr);
                map.put("param1", command);
                // With no handler, results are silently dropped.
                if (null != mHandler)
                {
                    mHandler.obtainMessage(flag, map).sendToTarget();
                }
                break;
            }
            case 301:
            case 303:
            case 304:
            case 305:
            case 306:
            case 307:
            case 308:
            case 309:
            case 311:
            case 312:
            case 313:
            case 314:
            case 315:
            case 316:
            case 318:
            case 319:
            case 320:
            case 321:
            case 322:
            case 323:
            case 324:
            case 325:
            case 326:
            case 327:
            case 328:
            case 330:
            case 331:
            case 332:
            case 333:
            case 334:
            case 335:
            case 337:
            case 338:
            case 339:
            case 341:
            case 343:
            case 344:
            case 345:
            case 352:
            case 353:
                if (null != mHandler)
                {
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
        // Arguments are joined with commas: ("a", "b", "c") gives "a,b,c". One argument gives it
        // unchanged, and none gives "". Commas inside an argument are not escaped.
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
