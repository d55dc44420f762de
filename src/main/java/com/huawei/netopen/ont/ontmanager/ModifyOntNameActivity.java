/*
 * Lets the user rename the ONT and sends the new name to it, through OntNearEndControlEngine when
 * Util.isNear holds or through the rest/TransmissionOnt HTTP endpoint otherwise. The save button
 * validates the text, records it in ontNameStr and sends a SET_ONT_NAME command. Both reply paths
 * end in setOntNameResult: the HTTP path from onResponse and the near path from callBack via the
 * handler. On success the name is stored in BaseSharedPreferences and, after a one-second delay,
 * the screen returns to OntManageActivity. The engine field is set only in near mode, and a null
 * engine is what selects the HTTP path.
 */
package com.huawei.netopen.ont.ontmanager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.SecurityUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.utils.VerificationUtil;
import com.huawei.netopen.common.view.EditTextWithClear;
import com.huawei.netopen.ont.ontnearendengine.OntNearEndControlEngine;
import com.huawei.netopen.sc.R;

import java.lang.ref.SoftReference;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改ont管理名称
 *
 */
public class ModifyOntNameActivity extends UIActivity implements BaseHandler.BaseHandlerCallBack
{
    
    private static final String TAG = ModifyOntNameActivity.class.getName();
    
    private String ontNameStr = "";
    
    private EditTextWithClear etwOntName;
    
    private Button btnSaveOntName;
    
    private ProgressBar topProgressBar;
    
    private View topdefaultInclud;
    
    private ImageView topleftButton;
    
    private ImageView toprightButton;
    
    private TextView topcenterTitle;
    
    private OntNearEndControlEngine engine;
    
    private BaseHandler<BaseHandler.BaseHandlerCallBack> handler;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.morefind_modifycatname);
        // The handler must exist before the engine, which is given it and whose replies reach
        // callBack.
        handler = new BaseHandler<BaseHandler.BaseHandlerCallBack>(this);
        if (Util.isNear(this))
        {
            // Set only in near mode; when it stays null, the save is sent over HTTP instead.
            engine = new OntNearEndControlEngine(this, handler);
        }
        
        topdefaultInclud = findViewById(R.id.catmanagertopdefault_includ);
        topleftButton = (ImageView) topdefaultInclud.findViewById(R.id.topdefault_leftbutton);
        toprightButton = (ImageView) topdefaultInclud.findViewById(R.id.topdefault_rightbutton);
        topcenterTitle = (TextView) topdefaultInclud.findViewById(R.id.topdefault_centertitle);
        topcenterTitle.setText(R.string.morefind_modifi_title);
        etwOntName = (EditTextWithClear) findViewById(R.id.etw_ontname);
        etwOntName.setHint(R.string.modifi_ontname_maxlength);
        // Prefills from the catManager/catName entry, which is a different entry from the ontName
        // one written after a successful save.
        etwOntName.setText(BaseSharedPreferences.getString("catManager", "catName"));
        etwOntName.getEdtInput().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        
        toprightButton.setVisibility(View.GONE);
        topProgressBar = (ProgressBar) findViewById(R.id.top_progressBar);
        
        // 返回
        topleftButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        
        // 保存修改名称
        btnSaveOntName = (Button) findViewById(R.id.btn_save_ontname);
        btnSaveOntName.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Kept in a field rather than a local because setOntNameResult saves this value
                // when the reply arrives; a second click before then replaces it.
                ontNameStr = etwOntName.getText();
                // Checks run in this order and stop at the first failure: blank after trimming,
                // then more than 16 characters counted untrimmed (so 15 letters plus two trailing
                // spaces make 17 and are rejected), then VerificationUtil.checkName returning
                // true, which is treated here as illegal characters.
                if (ontNameStr.trim().isEmpty())
                {
                    ToastUtil.show(ModifyOntNameActivity.this, R.string.modifi_inputvalidName);
                }
                else if(ontNameStr.length()>16)
                {
                    ToastUtil.show(ModifyOntNameActivity.this, R.string.modifi_ontname_maxlength);
                }
                else if (VerificationUtil.checkName(ontNameStr))
                {
                    ToastUtil.show(ModifyOntNameActivity.this, R.string.contains_illegal_characters_tip);
                }
                else
                {
                    // Called with 1 before sending, and every reply path below calls it again with
                    // 3; a JSONException while building the request is only logged, with no second
                    // call.
                    RestUtil.dataLoading(topcenterTitle, R.string.morefind_modifi_title, topProgressBar, 1);
                    JSONObject mJsonObject = new JSONObject();
                    JSONObject paramObject = new JSONObject();
                    try
                    {
                        // The inner command holds CmdType, a fresh sequence id and the new name.
                        paramObject.put("CmdType", "SET_ONT_NAME");
                        paramObject.put("SequenceId", SecurityUtils.getSequenceId());
                        paramObject.put("Name", ontNameStr);
                        
                        mJsonObject.put("token", BaseSharedPreferences.getString("token"));
                        mJsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
                        mJsonObject.put("MAC", BaseSharedPreferences.getString("mac"));
                        // The command is Base64-encoded as UTF-8 text inside an envelope that
                        // carries the cached token, clientId and MAC; only the HTTP branch sends
                        // this envelope.
                        mJsonObject.put("Parameter", SecurityUtils.encodeBase64(paramObject.toString(), Charset.forName("utf-8")));
                        if (engine != null)
                        {
                            // In near mode the plain JSON command goes to the engine. Its reply
                            // arrives in callBack with msg.what SETONTNAMEHANDLER, which must
                            // match this value.
                            engine.simpleControlONT(paramObject.toString(), RestUtil.Params.SETONTNAMEHANDLER);
                        }
                        else
                        {
                            HttpProxy.getInstance().get(new SoftReference<Context>(ModifyOntNameActivity.this),
                                    TAG,
                                    "rest/TransmissionOnt?",
                                    mJsonObject,
                                    null,
                                    new IHWHttp.HttpResponse<JSONObject>()
                                    {
                                        @Override
                                        public void onResponse(JSONObject response)
                                        {
                                            RestUtil.dataLoading(topcenterTitle, R.string.morefind_modifi_title, topProgressBar, 3);
                                            JSONObject mJObject;
                                            try
                                            {
                                                // Success needs error code 0 and a non-empty
                                                // return_Parameter; if return_Parameter is absent,
                                                // getString throws and the catch below only logs it,
                                                // so no toast is shown.
                                                if ("0".equals(RestUtil.getErrorCode(response)) && !"".equals(response.getString("return_Parameter")))
                                                {
                                                    // return_Parameter is decoded the same way the
                                                    // request was encoded (Base64, UTF-8) and must hold
                                                    // a JSON object with a Status field.
                                                    mJObject = new JSONObject(
                                                            SecurityUtils.decodeBase64(response.getString("return_Parameter"),
                                                                    Charset.forName("utf-8")));
                                                    setOntNameResult(mJObject);
                                                }
                                                else
                                                {
                                                    
                                                    String errCode = RestUtil.getErrorCode(response);
                                                    // Shows the message that ErrorCode maps from the
                                                    // response's error code.
                                                    Toast.makeText(getApplicationContext(), ErrorCode.getErrorMsg(errCode), Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                            catch (JSONException e)
                                            {
                                                Logger.error(TAG, "", e);
                                            }
                                        }
                                        
                                        @Override
                                        public void onErrorResponse(Exception error)
                                        {
                                            // A transport failure only ends the loading state; no
                                            // message is shown and the user can press save again.
                                            RestUtil.dataLoading(topcenterTitle, R.string.morefind_modifi_title, topProgressBar, 3);
                                        }
                                    });
                        }
                        
                    }
                    catch (JSONException e)
                    {
                        Logger.error(TAG, "", e);
                    }
                }
            }
        });
    }
    
    /**
     * 设置ont终端的管理名称结果
     */
    private void setOntNameResult(JSONObject mJObject) throws JSONException
    {
        // getString throws JSONException when Status is missing; both callers catch the exception
        // and log it.
        String status = mJObject.getString("Status");
        if ("0".equals(status))
        {
            ToastUtil.show(this, R.string.modifi_setOntNamesuccess);
            // Saves the name captured at click time under the ontName entry.
            BaseSharedPreferences.setString("ontName", ontNameStr);
            // The 1000 ms delay runs on the activity's handler after the success toast is shown.
            // FLAG_ACTIVITY_CLEAR_TOP brings an existing OntManageActivity in the task forward and
            // removes the activities above it, including this one.
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    Intent mIntent = new Intent();
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mIntent.setClass(getApplicationContext(), OntManageActivity.class);
                    startActivity(mIntent);
                    finish();
                }
            }, 1000);
            
        }
        else
        {
            // Any Status other than 0 shows a generic failure toast and keeps the screen open.
            Toast.makeText(getApplicationContext(), R.string.appinfo_handlefail, Toast.LENGTH_SHORT).show();
        }
    }
    
    @Override
    public void callBack(Message msg)
    {
        // SETONTNAMEHANDLER matches the code passed to simpleControlONT when saving. Other message
        // codes are ignored.
        if (RestUtil.Params.SETONTNAMEHANDLER == msg.what)
        {
            RestUtil.dataLoading(topcenterTitle, R.string.morefind_modifi_title, topProgressBar, 3);
            // msg.obj must be the reply JSON text; any other type makes this cast throw
            // ClassCastException, and nothing here catches it.
            String setONTName = (String) msg.obj;
            try
            {
                setOntNameResult(new JSONObject(setONTName));
            }
            catch (JSONException e)
            {
                Logger.error(TAG, "", e);
            }
        }
    }
    
}
