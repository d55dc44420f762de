/*
 * Wraps one JSON reply from the device. The constructor hands the raw string to setRespJsonStr,
 * which parses it and passes the object to setRespJson. setRespJson clears every parsed field and
 * then copies out the reply's values. CmdType, SequenceId and Status must be present; if one is
 * missing or the text does not parse, hasErrorFlag is set and errorCode becomes "JSONException"
 * instead of an exception being thrown, so callers check hasError() before reading fields. Which
 * optional fields get filled depends on whether Status is the string "0".
 */
package com.huawei.netopen.common.network;

import com.huawei.netopen.common.log.Logger;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class OntResponse implements Serializable
{
    private static final long serialVersionUID = 7417287274624592658L;
    
    private static final String TAG = OntResponse.class.getName();
    
    /**
     * Set on any parse failure and not cleared by reset, so once true it stays true for the life
     * of this object.
     */
    private boolean hasErrorFlag = false;
    
    private String errorCode = null;
    
    
    private String respJsonStr;  //the string of response
    
    private String rtnParaJsonStr;
    
    private String cmdType; // the value of "CmdType" in rtnPara. e.g. "7"
    
    private String sequenceId; // the value of "SequenceId" in rtnPara
    
    private String status; // the Status. e.g. -3007
    
    private String mac; // the value of "MAC" in rtnPara. e.g. "AA-BB-CC-DD-EE-FF"
    
    private String vendor; // the value of "Vendor" in rtnPara
    
    private String model; // the value of "Model" in rtnPara
    
    private String sn; // the value of "SN" in rtnPara
    
    private String challengeCode; // the challengeCode value
    
    private String phoneAppURL; // the phoneAppURL value
    
    
    private String failReason; // the fail reason
    
    public OntResponse(String jsonStr)
    {
        setRespJsonStr(jsonStr);
    }
    
    public String getRespJsonStr()
    {
        return respJsonStr;
    }
    
    public JSONObject getRespJson()
        throws JSONException
    {
        return new JSONObject(respJsonStr);
    }
    
    /**
     * respJsonStr is assigned before the required getString calls, so if one of them throws,
     * getRespJson and toString still return the received text while the later fields stay null.
     */
    public void setRespJson(JSONObject rtnParaJson)
    {
        reset();
        try
        {
            this.respJsonStr = rtnParaJson.toString();
            this.rtnParaJsonStr = this.respJsonStr;
            this.cmdType = rtnParaJson.getString("CmdType");
            this.sequenceId = rtnParaJson.getString("SequenceId");
            this.status = rtnParaJson.getString("Status");
            // A "0" status fills the challenge code and device identity fields; optString yields
            // "" rather than null for an absent key, so none of these is null after this branch.
            if ("0".equals(this.status))
            {
                this.challengeCode = rtnParaJson.optString("ChallengeCode");
                this.mac = rtnParaJson.optString("MAC"); // 注意！！！，非强制字段，值也可能包含空字符""
                this.vendor = rtnParaJson.optString("Vendor");
                this.model = rtnParaJson.optString("Model");
                this.sn = rtnParaJson.optString("SN");
                this.phoneAppURL = rtnParaJson.optString("PhoneAppURL");
            }
            else
            {
                // On any other status only one of FailReason or ChallengeCode is read, and the
                // identity fields stay null.
                if(rtnParaJson.has("FailReason"))
                {
                    this.failReason = rtnParaJson.getString("FailReason");
                }
                else
                {
                    this.challengeCode = rtnParaJson.optString("ChallengeCode");
                }
                
            }
            
        }
        catch (JSONException e)
        {
            this.hasErrorFlag = true;
            this.errorCode = "JSONException";
            Logger.error(TAG, "", e);
        }
    }
    
    /**
     * If the text does not parse, setRespJson is never reached and fields keep their prior values,
     * which are all null when called from the constructor.
     */
    public void setRespJsonStr(String respJsonStr)
    {
        try
        {
            setRespJson(new JSONObject(respJsonStr));
        }
        catch (JSONException e)
        {
            this.hasErrorFlag = true;
            this.errorCode = "JSONException";
            Logger.error(TAG, "", e);
        }
    }
    
    public String getRtnParaJsonStr()
    {
        return rtnParaJsonStr;
    }
    
    public JSONObject getRtnParaJson()
        throws JSONException
    {
        return new JSONObject(this.rtnParaJsonStr);
    }
    
    public String getCmdType()
    {
        return cmdType;
    }
    
    public String getSequenceId()
    {
        return sequenceId;
    }
    
    public String getStatus()
    {
        return status;
    }
    
    public String getMAC()
    {
        return mac;
    }
    
    public String getVendor()
    {
        return vendor;
    }
    
    public String getModel()
    {
        return model;
    }
    
    public String getSn()
    {
        return sn;
    }
    
    /**
     * 获取挑战码
     */
    public String getChallengeCode()
    {
        return challengeCode;
    }
    
    public String getPhoneAppURL()
    {
        return phoneAppURL;
    }
    
    public String getFailReason()
    {
        return failReason;
    }
    
    public boolean hasError()
    {
        return hasErrorFlag;
    }
    
    public String getErrorCode()
    {
        return errorCode;
    }
    
    @Override
    public String toString()
    {
        // String.valueOf turns a null respJsonStr into the text "null" instead of failing.
        StringBuffer output = new StringBuffer(String.valueOf(this.getRespJsonStr()));
        return output.toString();
    }
    
    /**
     * 重置私有变量
     */
    private void reset()
    {
        // hasErrorFlag and errorCode are not touched here, only the parsed values.
        respJsonStr = null;
        rtnParaJsonStr = null;
        cmdType = null;
        sequenceId = null;
        status = null;
        mac = null;
        vendor = null;
        model = null;
        sn = null;
        challengeCode = null;
        phoneAppURL = null;
        failReason = null;
    }
}
