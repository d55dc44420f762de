/*
 * Screen where the user enters a broadband (PPPoE) account and password, and optionally a family
 * name, to bind that account either to the family already stored in preferences or to a newly
 * created family. onCreate picks the labels from two intent extras and whether a stored family ID
 * exists. The button click copies the inputs and the login values into fields, and
 * wrapParamsAndBindOnt passes them on to pppoeBindAccountToOnt, which sends rest/bindNew. On
 * success the reply's ONT or PPPoE lists are written to shared preferences before moving to the
 * next screen. If the server says the account is already bound elsewhere, a dialog can unbind it
 * and then rerun the bind from those same fields.
 */
package com.huawei.netopen.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.parameter.PPPoEBindingParameter;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.DismissDialog;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.utils.VerificationUtil;
import com.huawei.netopen.common.utils.ViewHelper;
import com.huawei.netopen.common.view.AppBasicDialog;
import com.huawei.netopen.common.view.EditTextWithClear;
import com.huawei.netopen.main.MainActivity;
import com.huawei.netopen.sc.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields below hold state shared by the click handler, the bind request and both unbind
 * retries, so they must be filled by a click before any network call starts.
 */
public class PPOEBindingActivity extends UIActivity
{
    /**
     * Family name input limit for languages other than English, applied through setLength in
     * onCreate.
     */
    private static final int FAMILY_NAME_LENGTH_MIN=15;

    /**
     * Family name input limit when the stored language type matches the English resource string.
     */
    private static final int FAMILY_NAME_LENGTH_MAX=21;

    /**
     * ppoe account input.
     */
    private EditTextWithClear etwPPPoEAccount;
    
    /**
     * ppoe password input.
     */
    private EditTextWithClear pppoePassword ;
    
    /**
     * Its label, the page title and ppoeTopText are set together in onCreate, depending on whether
     * a family already exists.
     */
    private Button pppoeButtonBanding;
    
    /**
     * ppoe family name input.
     */
    private EditTextWithClear pppoeFamilyName;
    
    /**
     * Row around the family name input, hidden when joining an existing family because that family
     * is then sent by ID, not by name.
     */
    private View familyNameLine;
    
    /**
     * Account text taken when the button is clicked; the PPPoE unbind retry reuses it instead of
     * reading the input again.
     */
    protected String pppoeAccount;
    
    /**
     * Password text taken at click time and reused by both rebind paths after an unbind.
     */
    protected String pppoePppoePassword;
    
    /**
     * Family name text taken at click time; it is sent only when a new family is created.
     */
    protected String ppoeFamilyNameStr;
    
    /**
     * Read from shared preferences on each click, so every request carries the token stored at
     * that moment.
     */
    protected String token;
    
    protected String clientId;
    
    /**
     * Empty means the bind creates a new family; otherwise it is the stored family ID that the
     * bind joins. Set once in onCreate and read by wrapParamsAndBindOnt and the success
     * navigation.
     */
    String sfFamilyID = "";
    
    /**
     * Intent extra; "true" forces the create-family path even when a family ID is stored. It can
     * become null after onCreate, which is harmless because every comparison calls equals on the
     * literal.
     */
    private String isCreateNewFamily="";

    /**
     * Intent extra that chooses the title texts and whether the back arrow or the right-hand text
     * link is shown.
     */
    private String skipType="";

    /**
     * 提示语句
     */
    private TextView ppoeTopText;
    
    private TextView topDefaultRightText;
    
    private final static String TAG = PPOEBindingActivity.class.getName();
    
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Android requires window features to be requested before setContentView, so this order
        // must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pppoe_binding);
        
        // The title bar is an included layout, so its three controls are found inside it rather
        // than from the activity root.
        bindPageTopDefault = findViewById(R.id.ppoe_bingding_title);
        
        bindPageTopDefaultCenterTxt = (TextView)bindPageTopDefault.findViewById(R.id.topdefault_centertitle);
        bindPageTopDefaultLeftBut = (ImageView)bindPageTopDefault.findViewById(R.id.topdefault_leftbutton);
        topDefaultRightButton = (ImageView)bindPageTopDefault.findViewById(R.id.topdefault_rightbutton);
        familyNameLine = findViewById(R.id.family_name_line);
        ppoeTopText = (TextView)findViewById(R.id.ppoe_top_text);
        // Looked up from the activity root, unlike the title bar controls above.
        topDefaultRightText = (TextView)findViewById(R.id.topdefault_righttext);
        
        Intent intent = this.getIntent();
        if (intent != null)
        {
            // getStringExtra returns null for a missing key, replacing the empty default.
            isCreateNewFamily = intent.getStringExtra("isCreateNewFamily");
            skipType = intent.getStringExtra("skipType");
        }

        bindPageTopDefaultLeftBut.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        
        etwPPPoEAccount = (EditTextWithClear)findViewById(R.id.pppoe_account);
        etwPPPoEAccount.setHint(R.string.ppoe_account_not_null);
        pppoePassword = (EditTextWithClear)findViewById(R.id.pppoe_password);
        pppoePassword.setHint(R.string.ppoe_password_not_null);
        // The two constants are separate bits, so adding them gives the same value as OR-ing them:
        // a text field with password masking.
        pppoePassword.setInputType(EditorInfo.TYPE_TEXT_VARIATION_PASSWORD + EditorInfo.TYPE_CLASS_TEXT);
        ViewHelper.applySecurityEditText(pppoePassword.getEdtInput());
        pppoeFamilyName = (EditTextWithClear)findViewById(R.id.ppoe_familyName);
        pppoeFamilyName.setHint(R.string.please_input_familyname);

        // The stored language type is compared with the localized english string; a match allows
        // 21 characters, anything else 15.
        if(getResources().getString(R.string.english).equals(BaseSharedPreferences.getString("LanguageType"))){
            pppoeFamilyName.setLength(FAMILY_NAME_LENGTH_MAX);
        }else{
            pppoeFamilyName.setLength(FAMILY_NAME_LENGTH_MIN);
        }
        
        pppoeButtonBanding = (Button)findViewById(R.id.pppoe_button_banding);
        
        // Used only to prefill the name field with the nickname followed by the de_family suffix;
        // it is called with isEmpty, so the stored value must not be null.
        String nickName= BaseSharedPreferences.getString("nickName");
        
        // Creating a new family clears the ID, so every later check sees the create-family case
        // and the request sends isNeedCreateNewFamily "1".
        if("true".equals(isCreateNewFamily)){
            sfFamilyID = "";
        }else {
            if(!nickName.isEmpty()){
                pppoeFamilyName.setText(nickName+ getResources().getString(R.string.de_family));
            }
            sfFamilyID = BaseSharedPreferences.getString("familyID");
        }
        // A stored family ID means the name is not needed, so the name row is hidden.
        if(!sfFamilyID.isEmpty()){
            familyNameLine.setVisibility(View.GONE);
        }
        
        // The moreFind and mainActivity entries differ only in the strings used for an existing
        // family; both show create-family texts when no family ID is set.
        if("moreFind".equals(skipType)){
            if(!sfFamilyID.isEmpty()){
                bindPageTopDefaultCenterTxt.setText(R.string.pppoe_myhome_bind);
                pppoeButtonBanding.setText(R.string.pppoe_bind);
                ppoeTopText.setText(R.string.ppoe_top_no_bind);
            }else{
                bindPageTopDefaultCenterTxt.setText(R.string.create_family);
                pppoeButtonBanding.setText(R.string.btn_create_family);
                ppoeTopText.setText(R.string.ppoe_top_no_family);
            }
        }else if("mainActivity".equals(skipType)){
            if(!sfFamilyID.isEmpty()){
                bindPageTopDefaultCenterTxt.setText(R.string.smart_myhome_bind);
                pppoeButtonBanding.setText(R.string.bindingpage_title);
                ppoeTopText.setText(R.string.ppoe_top_no_bind);
            }else{
                bindPageTopDefaultCenterTxt.setText(R.string.create_family);
                pppoeButtonBanding.setText(R.string.btn_create_family);
                ppoeTopText.setText(R.string.ppoe_top_no_family);
            }
        }else{
            // Any other skipType, including null, swaps the back arrow for the right-hand text,
            // which asks for confirmation before leaving.
            topDefaultRightButton.setVisibility(View.GONE);
            bindPageTopDefaultLeftBut.setVisibility(View.GONE);
            topDefaultRightText.setVisibility(View.VISIBLE);
            topDefaultRightText.setOnClickListener(new View.OnClickListener()
            {
                
                @Override
                public void onClick(View v)
                {
                    // Opens the leave-without-finishing dialog instead of closing the screen
                    // directly.
                    isBackPrompt();
                }
            });
            if(!sfFamilyID.isEmpty()){
                bindPageTopDefaultCenterTxt.setText(R.string.pppoe_myhome_bind);
                pppoeButtonBanding.setText(R.string.pppoe_bind);
                ppoeTopText.setText(R.string.ppoe_top_no_bind);
            }else{
                bindPageTopDefaultCenterTxt.setText(R.string.create_family);
                pppoeButtonBanding.setText(R.string.btn_create_family);
                ppoeTopText.setText(R.string.ppoe_top_no_family);
            }

        }
        
        // Each tap reads fresh inputs and login values into the fields before starting the bind,
        // so a retry after an unbind sends what was entered on the last tap.
        pppoeButtonBanding.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                token =  BaseSharedPreferences.getString("token");
                clientId = BaseSharedPreferences.getString("clientId");
                pppoeAccount = etwPPPoEAccount.getText();
                pppoePppoePassword = pppoePassword.getText();
                ppoeFamilyNameStr = pppoeFamilyName.getText();

                wrapParamsAndBindOnt();
            }
        });
    }
    
    /**
     * bind the ont with the parameter of 'pppoeBindingParameter'
     *
     * @param pppoeBindingParameter
     *            pppoeBindingParameter
     * @throws JSONException
     *             throw exception
     */
    private void pppoeBindAccountToOnt(PPPoEBindingParameter pppoeBindingParameter) throws JSONException
    {
        
        // Values come from the parameter object, not from the fields, so callers choose the join
        // or create case through the flag and the name slot.
        final String token = pppoeBindingParameter.getToken();
        final String clientId = pppoeBindingParameter.getClientId();
        final String pppoe_account = pppoeBindingParameter.getPppoeAccount();
        final String password = pppoeBindingParameter.getPassword();
        final String ppoe_familyName = pppoeBindingParameter.getPppoeFamilyName();
        // An existing family's ID travels in the name slot (see wrapParamsAndBindOnt).
        final String familyID = pppoeBindingParameter.getPppoeFamilyName();
        // "0" means join the family whose ID is in the name slot; any other value, including null,
        // creates a family with that name.
        final String isNeedCreateNewFamily = pppoeBindingParameter.getIsNeedCreateNewFamily();
        
        // The name slot is checked whenever it is not null, so in the join case the family ID
        // itself must also be non-empty and pass checkName; each failure shows a toast and sends
        // nothing.
        if(null != ppoe_familyName){
            if (ppoe_familyName.isEmpty())
            {
                ToastUtil.show(this, R.string.please_input_familyname);
                return;
            }else if(VerificationUtil.checkName(ppoe_familyName)){
                ToastUtil.show(this, R.string.contains_illegal_characters_tip);
                return;
            }
        }
        
        // Account, password, token and clientId have isEmpty called on them, so none may be null;
        // the first empty one shows its toast and no request is made.
        if (pppoe_account.isEmpty())
        {
            ToastUtil.show(this,R.string.ppoe_account_not_null);
        }
        else if (password.isEmpty())
        {
            ToastUtil.show(this,R.string.ppoe_password_not_null);
        }
        else if(token.isEmpty()||clientId.isEmpty()){
            ToastUtil.show(this,R.string.data_not_get_relogin);
        }
        else
        {

            if (clientId.isEmpty())
            {
                Toast.makeText(getApplicationContext(), R.string.data_not_get_relogin, Toast.LENGTH_SHORT).show();
            }
            else
            {
                JSONObject jsonObj = new JSONObject();
                // The two request shapes share token, clientId and bindType "1"; joining adds
                // familyID with flag "0", creating adds familyName, flag "1" and isNeedBindPhone
                // true.
                if((null!=isNeedCreateNewFamily && "0".equals(isNeedCreateNewFamily)))
                {
                    
                    jsonObj.put("token", token);
                    jsonObj.put("clientId", clientId);
                    jsonObj.put("bindType", "1");
                    try {
                       
                        // URLDecoder turns %xx sequences into characters and "+" into a space, so
                        // "a%40b+c" is sent as "a@b c"; if decoding throws, the PPPoEAccount key
                        // is left out and the request still goes out.
                        jsonObj.put("PPPoEAccount", URLDecoder.decode(pppoe_account,"utf-8"));
                    
                     } catch (UnsupportedEncodingException e) {
                       Logger.error(TAG, "", e);
                     }
                    jsonObj.put("password", password);
                    jsonObj.put("isNeedCreateNewFamily", "0");
                    jsonObj.put("familyID", familyID);
                }
                else
                {
                    jsonObj.put("token", token);
                    jsonObj.put("clientId", clientId);
                    jsonObj.put("bindType", "1");
                    try
                    {
                        jsonObj.put("PPPoEAccount", URLDecoder.decode(pppoe_account, "utf-8"));
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        Logger.error(TAG, "", e);
                    }
                    jsonObj.put("password", password);
                    jsonObj.put("familyName", ppoe_familyName);
                    jsonObj.put("isNeedCreateNewFamily", "1");
                    jsonObj.put("isNeedBindPhone", true);
                }
                // The JSON object supplies the request parameters; the reply is handled only
                // through the two callbacks below.
                HttpProxy.getInstance().get(null, TAG, "rest/bindNew?",
                        jsonObj, null, new IHWHttp.HttpResponse<JSONObject>()
                        {
                            
                            @Override
                            public void onResponse(JSONObject response)
                            {
                                
                                // The error code is tested by a series of separate ifs; since it
                                // is a single string, at most one branch runs.
                                String errorCode = RestUtil.getErrorCode(response);
                                if ("0".equals(errorCode))
                                {
                                    // When the reply has no createFamilyID, the stored family ID
                                    // is used instead, which is the family that was joined.
                                    String createFamilyID = JsonUtil.getParameter(response, "createFamilyID");
                                    if (createFamilyID.isEmpty())
                                    {
                                        createFamilyID = BaseSharedPreferences.getString("familyID");
                                    }
                                    // The family name is stored only for the create case, matching
                                    // the name sent in the request.
                                    if(isNeedCreateNewFamily == null||!"0".equals(isNeedCreateNewFamily)){
                                        BaseSharedPreferences.setString("familyName", ppoe_familyName);

                                    }

                                    String bindONTList = JsonUtil.getParameter(response, "bindONTList");
                                    String ppoeList = JsonUtil.getParameter(response, "bindPPPoEList");

                                    // Both raw lists are stored before parsing, so they stay saved
                                    // even if parsing below fails.
                                    BaseSharedPreferences.setString("bindONTList", bindONTList);
                                    BaseSharedPreferences.setString("bindPPPoEList", ppoeList);
                                    try
                                    {
                                        // A length above 2 treats "[]" as empty: "[]" skips this
                                        // branch and "[{...}]" is parsed. A non-empty ONT list
                                        // takes priority over the PPPoE list.
                                        if (bindONTList.length() > 2)
                                        {
                                            boolean bindFlag = false;
                                            setUserState(0);
                                            JSONArray bindOntArray = new JSONArray(bindONTList);
                                            // Every entry is scanned and matched on familyID; if
                                            // several match, the last one decides mac,
                                            // PPPoEAccount and the bind state.
                                            for (int i = 0; i < bindOntArray.length(); i++)
                                            {
                                                JSONObject bindObject = (JSONObject)bindOntArray.get(i);
                                                String bind_familyId = JsonUtil.getParameter(bindObject, "familyID");
                                                if (createFamilyID.equals(bind_familyId))
                                                {
                                                    BaseSharedPreferences.setString("mac",
                                                            JsonUtil.getParameter(bindObject, "mac"));
                                                    BaseSharedPreferences.setString("PPPoEAccount",
                                                            JsonUtil.getParameter(bindObject, "PPPoEAccount"));
                                                    String platformID = JsonUtil.getParameter(bindObject, "isIntellONT");
                                                    // isIntellONT "1" stores bind state 0, any other
                                                    // value 1; when nothing matches, the else branch
                                                    // below stores 2 and clears mac.
                                                    if ("1".equals(platformID))
                                                    {
                                                        setBindState(0);
                                                    }
                                                    else
                                                    {
                                                        setBindState(1);
                                                    }
                                                    bindFlag = true;
                                                }
                                            }
                                            // A match always leads to the family guide screen,
                                            // with any activities above it finished when it is
                                            // already in the task.
                                            if (bindFlag)
                                            {
                                                BaseSharedPreferences.setString("familyID", createFamilyID);
                                                BaseSharedPreferences.setString("beforeFamilyID",createFamilyID);
                                                Toast.makeText(getApplicationContext(),R.string.huawei_ont_binding_sucess,Toast.LENGTH_SHORT).show();
                                                Intent guideIntent = new Intent(getApplicationContext(),
                                                        ChooseFamilyGuideActivity.class);
                                                guideIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(guideIntent);
                                            }
                                            else
                                            {
                                                // 当前家庭绑定的时PPPOE
                                                setBindState(2);
                                                // Clearing mac keeps a MAC from an earlier binding
                                                // out of the preferences when this family has no ONT
                                                // entry.
                                                BaseSharedPreferences.setString("mac", "");
                                                BaseSharedPreferences.setString("familyID", createFamilyID);
                                                BaseSharedPreferences.setString("beforeFamilyID",createFamilyID);
                                                Toast.makeText(getApplicationContext(),R.string.huawei_ont_binding_sucess,Toast.LENGTH_SHORT).show();
                                                // With no ONT match, an existing family goes to the
                                                // main screen and a newly created one goes to the
                                                // guide screen.
                                                if(!sfFamilyID.isEmpty()){
                                                    Util.gotoMainActivity(PPOEBindingActivity.this);
                                                }else{
                                                    Intent intent = new Intent(getApplicationContext(),ChooseFamilyGuideActivity.class);
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    startActivity(intent);
                                                }
                                                // 当前家庭没有绑定，其他的家庭绑定的是ONT
                                            }
                                        }
                                        else if (ppoeList.length() > 2)
                                        {
                                            boolean ppoeFlag = false;
                                            setUserState(0);
                                            setBindState(2);
                                            JSONArray ppoeListArray = new JSONArray(ppoeList);
                                            for (int i = 0; i < ppoeListArray.length(); i++)
                                            {
                                                JSONObject ppoeObject = (JSONObject)ppoeListArray.get(i);
                                                String ppoe_familyId = JsonUtil.getParameter(ppoeObject, "familyID");
                                                if (createFamilyID.equals(ppoe_familyId))
                                                {
                                                    BaseSharedPreferences.setString("PPPoEAccount",
                                                            JsonUtil.getParameter(ppoeObject, "PPPoEAccount"));
                                                    BaseSharedPreferences.setString("mac", "");
                                                    ppoeFlag = true;
                                                }
                                            }
                                            // When no PPPoE entry matches the family, only an
                                            // error toast is shown and the user stays on this
                                            // screen.
                                            if (ppoeFlag)
                                            {
                                                BaseSharedPreferences.setString("familyID", createFamilyID);
                                                BaseSharedPreferences.setString("beforeFamilyID",createFamilyID);
                                                Toast.makeText(getApplicationContext(),R.string.huawei_ont_binding_sucess,Toast.LENGTH_SHORT).show();
                                                if(!sfFamilyID.isEmpty()){
                                                    Intent mainActivity = new Intent(getApplicationContext(),
                                                            MainActivity.class);
                                                    startActivity(mainActivity);
                                                }else{

                                                    Intent guideIntent = new Intent(getApplicationContext(),
                                                            ChooseFamilyGuideActivity.class);
                                                    guideIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    startActivity(guideIntent);
                                                }

                                            }else{
                                                Toast.makeText(getApplicationContext(), R.string.huawei_ont_create_family_error,
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
                                    catch (JSONException e)
                                    {
                                        Logger.error(TAG, "", e);
                                    }
                                }

                                if ("030".equals(errorCode))
                                {// ONT设备已经被绑定
                                    Toast.makeText(getApplicationContext(),R.string.ont_bind_by_this_account,Toast.LENGTH_SHORT).show();
                                }

                                // The reply lists the families already holding this account; only
                                // the first one is named in the dialog and used as the family to
                                // unbind.
                                if ("015".equals(errorCode))// 该宽带账号已绑定
                                {
                                    String familyList;
                                    try
                                    {
                                        familyList = JsonUtil.getParameter(response, "bindFamilyList");
                                        // optString gives an empty string when the key is missing,
                                        // so the length test below works without a null check.
                                        final String bindONTList = response.optString("bindONTList");
                                        // With no family entries, nothing is shown for this code.
                                        if (familyList.length() > 2)
                                        {
                                            JSONArray familyArray = new JSONArray(familyList);
                                            JSONObject familyObject = (JSONObject)familyArray.get(0);
                                            final String familyName = JsonUtil.getParameter(familyObject, "familyName");
                                            final String BindfamilyID = JsonUtil.getParameter(familyObject, "familyID");
                                            AppBasicDialog.Builder builder = new AppBasicDialog.Builder(
                                                    PPOEBindingActivity.this, false);
                                            builder.setMessage(getResources().getString(
                                                    R.string.checked_result_pppoe_isbing)
                                                    + familyName
                                                    + getResources().getString(
                                                            R.string.checked_result_pppoe_isbing_end));
                                            builder.setTitle(R.string.logo_alert);
                                            builder.setPositiveButton(R.string.operate_continue,
                                                    new DialogInterface.OnClickListener()
                                                    {
                                                        public void onClick(DialogInterface dialog, int which)
                                                        {
                                                            try
                                                            {
                                                                dialog.dismiss();
                                                                // A non-empty ONT list means the first ONT is
                                                                // unbound by MAC; otherwise the PPPoE account itself
                                                                // is unbound. Either success starts the bind again.
                                                                if(bindONTList.length() > 2){
                                                                    JSONArray bindONT = new  JSONArray(bindONTList);
                                                                    String mac =JsonUtil.getParameter((JSONObject)bindONT.get(0),"mac");
                                                                    unBindSmartOnt(token, clientId, mac,
                                                                            BindfamilyID);
                                                                }else{
                                                                    ppoeUnBindSmartOnt(token, clientId,pppoe_account,BindfamilyID);
                                                                }
                                                            }
                                                            catch (JSONException e)
                                                            {
                                                                Logger.error(TAG, "", e);
                                                            }
                                                        }
                                                    });
                                            // Cancelling opens the main screen without finishing
                                            // this one.
                                            builder.setNegativeButton(R.string.cancel,
                                                    new DialogInterface.OnClickListener()
                                                    {
                                                        public void onClick(final DialogInterface dialog, final int which)
                                                        {
                                                            dialog.dismiss();
                                                            Intent mainActivity = new Intent(PPOEBindingActivity.this,
                                                                    MainActivity.class);
                                                            startActivity(mainActivity);
                                                            
                                                        }
                                                    });
                                            builder.create().show();
                                        }
                                    }
                                    catch (JSONException e)
                                    {
                                        Logger.error(TAG, "", e);
                                    }
                                }
                                
                                if ("014".equals(errorCode))
                                {// 该家庭已经绑定ONT设备
                                    Toast.makeText(getApplicationContext(),R.string.family_already_bind_ont,Toast.LENGTH_SHORT).show();
                                }
                                if ("070".equals(errorCode))
                                {// 该宽带的密码无效(PPPoE账号无效)
                                    Toast.makeText(getApplicationContext(),R.string.pppoe_acount_error,Toast.LENGTH_SHORT).show();
                                }
                                if ("079".equals(errorCode))
                                {// 无效家庭id
                                    Toast.makeText(getApplicationContext(),R.string.invalid_family_id,Toast.LENGTH_SHORT).show();
                                }
                                if ("080".equals(errorCode))
                                {// 该家庭不存在（无此家庭id）
                                    Toast.makeText(getApplicationContext(),R.string.error_null_family,Toast.LENGTH_SHORT).show();
                                }
                                if ("094".equals(errorCode))
                                {// 创建的家庭达到上限
                                    // Shows a dialog that must be acknowledged, rather than a
                                    // toast.
                                    isMaxFamilyCount();
                                }
                                if("097".equals(errorCode)){//该账号暂时无法绑定
                                    Toast.makeText(getApplicationContext(),R.string.pppoe_check_unavilable,Toast.LENGTH_SHORT).show();

                                }

                                
                                
                            }
                            
                            @Override
                            public void onErrorResponse(Exception e)
                            {
                                // Any transport failure shows the same timeout toast; nothing is
                                // retried.
                                Toast.makeText(getApplicationContext(),R.string.error_timeout_info,Toast.LENGTH_SHORT).show();
                            }
                        });
                
            }
        }
        
    }
    
    /**
     * Confirming leaves for the main screen through Util.gotoMainActivity; cancelling only closes
     * the dialog.
     */
    private void isBackPrompt()
    {
        AppBasicDialog.Builder builder = new AppBasicDialog.Builder(PPOEBindingActivity.this, false);
        builder.setMessage(R.string.you_current_not_complete);
        builder.setTitle(R.string.logo_alert);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                Util.gotoMainActivity(PPOEBindingActivity.this);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DismissDialog());
        builder.create().show();
    }

    /**
     * Title bar controls declared here but assigned at the start of onCreate, before any listener
     * uses them.
     */
    private TextView bindPageTopDefaultCenterTxt;
    
    private ImageView bindPageTopDefaultLeftBut;

    private ImageView topDefaultRightButton;
    
    private View bindPageTopDefault;


    /**
     * The back key closes the screen at once, without the confirmation that the right-hand text
     * shows.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK){
            finish();
        }
        return false;
    }

    /**
     * 解绑定该PPPOE账号ONT设备
     *
     */
    private void ppoeUnBindSmartOnt(String token,String clientId,String PPPoEAccount ,String familyID)throws JSONException {
        // Each empty login value shows the relogin toast and stops before any request.
        if(token.isEmpty()){
            Toast.makeText(getApplicationContext(),R.string.data_not_get_relogin,Toast.LENGTH_SHORT).show();
            return;
        }

        if(clientId.isEmpty()){
            Toast.makeText(getApplicationContext(),R.string.data_not_get_relogin,Toast.LENGTH_SHORT).show();
            return;
        }

        // unbindType "1" unbinds by PPPoE account; the MAC variant below uses "0".
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("token",token);
        jsonObj.put("clientId",clientId);
        jsonObj.put("unbindType","1");
        jsonObj.put("PPPoEAccount",PPPoEAccount);
        jsonObj.put("familyID", familyID);

        // Same endpoint as the MAC unbind; only a "0" code continues to rebind, the listed codes
        // show toasts and any other code does nothing.
        HttpProxy.getInstance().get(null, TAG, "rest/unbindONTNew?", jsonObj,
                null, new IHWHttp.HttpResponse<JSONObject>()
                {
                    @Override
                    public void onErrorResponse(Exception e) {
                        Toast.makeText(getApplicationContext(),R.string.error_timeout_info,Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        String errorCode = RestUtil.getErrorCode(response);
                        if ("0".equals(errorCode)) {
                            // This local shadows the sfFamilyID field: unless the page was opened
                            // to create a new family, the retry decides between joining and
                            // creating from the family ID stored now, not the one seen in onCreate.
                            String sfFamilyID = "true".equals(isCreateNewFamily) ? ""
                                    : BaseSharedPreferences.getString("familyID");
                            // Account and password come from the click-time fields; only token and
                            // clientId come from this method's arguments.
                            try{
                                PPPoEBindingParameter pppoeBindingParameter = new PPPoEBindingParameter();
                                pppoeBindingParameter.setToken(token);
                                pppoeBindingParameter.setClientId(clientId);
                                pppoeBindingParameter.setPppoeAccount(pppoeAccount);
                                pppoeBindingParameter.setPassword(pppoePppoePassword);
                                // A non-empty stored ID rebinds into that family by ID; otherwise
                                // a family is created from the typed name.
                                if(!sfFamilyID.isEmpty()){
                                    pppoeBindingParameter.setPppoeFamilyName(sfFamilyID);
                                    pppoeBindingParameter.setIsNeedCreateNewFamily("0");
                                    pppoeBindAccountToOnt(pppoeBindingParameter);
                                }else{
                                    pppoeBindingParameter.setPppoeFamilyName(ppoeFamilyNameStr);
                                    pppoeBindingParameter.setIsNeedCreateNewFamily("1");
                                    pppoeBindAccountToOnt(pppoeBindingParameter);
                                }
                            }catch (JSONException e){
                                Logger.error(TAG, "", e);
                            }

                        }

                        if ("030".equals(errorCode)) {// ONT设备已经被绑定
                            Toast.makeText(getApplicationContext(), R.string.ont_bind_by_this_account, Toast.LENGTH_SHORT)
                                    .show();
                        }

                        if ("070".equals(errorCode)) {// 该宽带的密码无效(PPPoE账号无效)
                            Toast.makeText(getApplicationContext(), R.string.pppoe_acount_error, Toast.LENGTH_SHORT)
                                    .show();
                        }
                        if ("079".equals(errorCode)) {// 无效家庭id
                            Toast.makeText(getApplicationContext(), R.string.invalid_family_id, Toast.LENGTH_SHORT)
                                    .show();
                        }
                        if ("080".equals(errorCode)) {// 该家庭不存在（无此家庭id）
                            Toast.makeText(getApplicationContext(), R.string.error_null_family, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                });
    }

    /**
     * Unbinds the ONT with this MAC from the given family and, on success, reruns the same bind
     * the button started.
     */
    private void unBindSmartOnt(String token,String clientId,String mac ,String familyID)throws JSONException {
        if(token.isEmpty()){
            Toast.makeText(getBaseContext(),R.string.data_not_get_relogin,Toast.LENGTH_SHORT).show();
            return;
        }

        if(clientId.isEmpty()){
            Toast.makeText(getBaseContext(),R.string.data_not_get_relogin,Toast.LENGTH_SHORT).show();
            return;
        }

        // unbindType "0" selects unbinding by MAC.
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("MAC",mac);
        jsonObj.put("token",token);
        jsonObj.put("clientId",clientId);
        jsonObj.put("unbindType","0");
        jsonObj.put("familyID",familyID);
        HttpProxy.getInstance().get(null, TAG, "rest/unbindONTNew?", jsonObj
                , null, new IHWHttp.HttpResponse<JSONObject>()
                {
                    @Override
                    public void onErrorResponse(Exception e) {
                        Toast.makeText(getApplicationContext(),R.string.error_timeout_info,Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        String errorCode = RestUtil.getErrorCode(response);
                        if ("0".equals(errorCode)) {//成功
                            // Unlike the PPPoE unbind path, this rebind uses the sfFamilyID field
                            // set in onCreate, not a freshly read ID.
                            wrapParamsAndBindOnt();
                        }
                        if ("030".equals(errorCode)) {// ONT设备已经被绑定
                            Toast.makeText(getApplicationContext(), R.string.ont_bind_by_this_account, Toast.LENGTH_SHORT)
                                    .show();
                        }
                        if ("014".equals(errorCode)){//该家庭已经绑定ONT设备
                            Toast.makeText(getApplicationContext(), R.string.family_already_bind_ont, Toast.LENGTH_SHORT)
                                    .show();
                        }
                        if ("070".equals(errorCode)) {// 该宽带的密码无效(PPPoE账号无效)
                            Toast.makeText(getApplicationContext(), R.string.pppoe_acount_error, Toast.LENGTH_SHORT)
                                    .show();
                        }
                        if ("079".equals(errorCode)) {// 无效家庭id
                            Toast.makeText(getApplicationContext(), R.string.invalid_family_id, Toast.LENGTH_SHORT)
                                    .show();
                        }
                        if ("080".equals(errorCode)) {// 该家庭不存在（无此家庭id）
                            Toast.makeText(getApplicationContext(), R.string.error_null_family, Toast.LENGTH_SHORT)
                                    .show();
                        }
                        // This code is handled only by the MAC unbind.
                        if("016".equals(errorCode)){//MAC需要与PPPoE账号匹配
                            Toast.makeText(getApplicationContext(),R.string.mac_nomatch_pppoe_account,Toast.LENGTH_SHORT).show();
                        }

                    }
                });
    }

    /**
     * Used by the button and after a MAC unbind; it builds the request parameters from the
     * click-time fields.
     */
    private void wrapParamsAndBindOnt(){
        try{
            PPPoEBindingParameter pppoeBindingParameter = new PPPoEBindingParameter();
            pppoeBindingParameter.setClientId(clientId);
            pppoeBindingParameter.setToken(token);
            pppoeBindingParameter.setPassword(pppoePppoePassword);
            pppoeBindingParameter.setPppoeAccount(pppoeAccount);
            // An empty family ID creates a family named by the input; otherwise the ID travels in
            // the name slot with flag "0".
            if(sfFamilyID.isEmpty()){
                pppoeBindingParameter.setPppoeFamilyName(ppoeFamilyNameStr);
                pppoeBindingParameter.setIsNeedCreateNewFamily("1");
                pppoeBindAccountToOnt(pppoeBindingParameter);
            }else{
                pppoeBindingParameter.setPppoeFamilyName(sfFamilyID);
                pppoeBindingParameter.setIsNeedCreateNewFamily("0");
                pppoeBindAccountToOnt(pppoeBindingParameter);
            }

        }catch (JSONException e){
            Logger.error(TAG, "", e);
        }
    }

    /**
     *  弹窗当前创建或加入的家庭已经达到上限
     */
    private void isMaxFamilyCount(){
        // Single-button dialog; dismissing it leaves the screen as it is, with the inputs kept.
        AppBasicDialog.Builder builder = new AppBasicDialog.Builder(this, false);
        builder.setMessage(R.string.user_create_family_count_is_max);
        builder.setTitle(R.string.logo_alert);
        builder.setPositiveButton(R.string.i_know,new DismissDialog());
        builder.create().show();
    }

}
