/*
 * Lets the user invite people into the stored family, either by ticking rows from the device's
 * phone contacts or by typing one number on a second tab. Contacts are read on a worker thread and
 * turned into SortModel rows, each with a section letter and spelling tokens. The rows are sorted
 * and given to ContactsSortAdapter, whose number-to-"Y"/"N" map records which rows are ticked; the
 * search box and the SideBar filter or jump within that list. Both invite paths build a JSON
 * account array and pass it to addFamilyUsers, which calls the addFamilyUsers REST endpoint with
 * the stored token, client ID and family ID. When sending by WeChat, the server's okList is turned
 * into one text message and sent through the WeChat API, whose callbacks arrive at onReq and
 * onResp.
 */
package com.huawei.netopen.morefind.invitefamilymembers;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.Loading;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.DismissDialog;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.SecurityUtils;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ThreadUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.utils.VerificationUtil;
import com.huawei.netopen.common.view.AppBasicDialog;
import com.huawei.netopen.common.view.EditTextWithClear;
import com.huawei.netopen.common.view.SideBar;
import com.huawei.netopen.sc.R;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.ShowMessageFromWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvitefamilyActivcity extends UIActivity implements IWXAPIEventHandler
{
    /**
     * Separator used when goToShowMsg builds its multi-line text.
     */
    private static final String NEWLINE = "\n";
    

	/**
     * 左边Tab，idx
     */
    private static final int TAB_LEFT_IDX = 0;
    
    /**
     * 右边Tab，idx
     */
    private static final int TAB_RIGHT_IDX = 1;
    
    /**
     * Adapter created in onCreate before loadContacts runs; the loader's UI-thread callback calls
     * updateListView on it, so it must exist by then.
     */
    private ContactsSortAdapter adapter;
    
    
    private ImageView topdefaultLeftbutton;
    private ImageView topdefaultRightbutton;
    private TextView rightText;
    private TextView topdefaultCentertitle;
    private ListView chooseFamilyList;

    private ImageView chooseSearchBtn;
    private RelativeLayout chooseFamilyTop;
    private Button welcomeFamilyBtn;
    private Button welcomeFamilyBtnByweixin;
    /**
     * Where the screen was opened from, read from the "skipType" extra and defaulted to "" in
     * onCreate. It decides whether the top-right home link is shown and whether back finishes at
     * once or asks first.
     */
    private String skipType;
    private Loading loadingPage;
    /**
     * WeChat API handle created and registered in onCreate and unregistered in onDestroy. It is
     * used both to send invite texts and to route incoming intents to onReq and onResp.
     */
    private IWXAPI api;
    private SideBar sideBar;
    private TextView dialogTxt;
    private EditTextWithClear txtFilterEdit;
    /**
     * Full, sorted contact list. It is replaced on the UI thread once loadContacts finishes, and
     * both search and ContactsSortAdapter.getNumbers read it, so selections made while filtered
     * are still found.
     */
    private List<SortModel> mAllContactsList;
    /**
     * addFamilyUsers reads only index TAB_LEFT_IDX, so acct_type is always sent as "1".
     */
    private static final String[] ACTION_TYPES = { "1", "2", "3", "4" };
    public static final String TAG = InvitefamilyActivcity.class.getName();
    /**
     * Currently shown tab. Being static, it outlives this activity instance, so a reopened screen
     * starts on the last chosen tab through setTabSelection(tagPostion) in onCreate.
     */
    private static int tagPostion = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_family);

        Intent intent = this.getIntent();
        if (null != intent)
        {
            // A missing extra becomes "", so the equals checks on skipType below never see null.
            skipType = intent.getStringExtra("skipType") == null ? "" : intent.getStringExtra("skipType");
        }
        chooseFamilyTop = (RelativeLayout)findViewById(R.id.choose_family_top);
        topdefaultLeftbutton = (ImageView)chooseFamilyTop.findViewById(R.id.topdefault_leftbutton);
        topdefaultRightbutton= (ImageView)chooseFamilyTop.findViewById(R.id.topdefault_rightbutton);
        topdefaultRightbutton.setVisibility(View.GONE);
        topdefaultCentertitle= (TextView)chooseFamilyTop.findViewById(R.id.topdefault_centertitle);
        topdefaultCentertitle.setText(R.string.choosefamily_title);
        
        rightText= (TextView)chooseFamilyTop.findViewById(R.id.topdefault_righttext);
        rightText.setText(R.string.go_homepage);
        // When opened from the main screen or the family letter flow, the "go homepage" text keeps
        // its layout default. Every other origin shows it and wires it to Util.gotoMainActivity.
        if ("mainActivity".equals(skipType) 
                || "familyletter".equals(skipType))
        {
            
        }
        else
        {
            rightText.setVisibility(View.VISIBLE);
            rightText.setOnClickListener(new MyClickListener());
        }
        
        topdefaultLeftbutton.setOnClickListener(new MyClickListener());
        topdefaultCentertitle.setOnClickListener(new MyClickListener());
        
        chooseFamilyList = (ListView)findViewById(R.id.choose_family_list);
        chooseSearchBtn = (ImageView)findViewById(R.id.choose_search_btn);
        chooseFamilyList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        
        welcomeFamilyBtn = (Button)findViewById(R.id.welcome_familyBtn);
        welcomeFamilyBtnByweixin = (Button)findViewById(R.id.welcome_familyBtn_byweixin);
        
        // The WeChat invite button and its spacer are shown only when Util.isMainVersion is true.
        if(Util.isMainVersion(this))
        {
            findViewById(R.id.tv_btn_interval).setVisibility(View.VISIBLE);
            welcomeFamilyBtnByweixin.setVisibility(View.VISIBLE);
        }
        
        welcomeFamilyBtn.setOnClickListener(new MyClickListener());
        welcomeFamilyBtnByweixin.setOnClickListener(new MyClickListener());
        
        loadingPage = new Loading(this);
        
        // Creating, registering and then handling the launch intent, in that order, lets a
        // WeChat-originated start reach onReq or onResp.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
        
        sideBar = (SideBar) findViewById(R.id.sild_bar);
        txtFilterEdit = (EditTextWithClear) findViewById(R.id.txt_filter_edit);
        txtFilterEdit.setHint(R.string.input_verykey_or_phone);
        dialogTxt = (TextView) findViewById(R.id.txt_dialog);
        sideBar.setmTextDialog(dialogTxt);
        // SideBar reports a letter; the adapter matches it by character code against each row's
        // sortLetters. -1 means no row has that letter, so the list does not move.
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener()
        {
            @Override
            public void onTouchingLetterChanged(String s)
            {
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1)
                {
                    chooseFamilyList.setSelection(position);
                }
            }
        });
        // Starts with an empty list so the adapter has data before the asynchronous contact load
        // replaces it.
        mAllContactsList = new ArrayList<SortModel>();
        comparator = new PinyinComparator();
        Collections.sort(mAllContactsList, comparator);
        adapter = new ContactsSortAdapter(mAllContactsList);
        chooseFamilyList.setAdapter(adapter);
        
        chooseSearchBtn.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                txtFilterEdit.getEdtInput().requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Focuses the filter field and toggles the soft keyboard, so a second tap on the
                // search icon can hide it again.
                imm.toggleSoftInputFromWindow(chooseSearchBtn.getWindowToken(), 0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        
        txtFilterEdit.getEdtInput().addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count)
            {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after)
            {
            }
            
            // Every edit re-filters from the full list rather than the current view, so deleting
            // characters widens results again. An empty box restores the whole list, and the list
            // scrolls back to the top each time.
            @Override
            public void afterTextChanged(Editable s)
            {
                String content = txtFilterEdit.getText();
                // 根据输入框输入值的改变来过滤搜索
                if (content.length() > 0)
                {
                	// search always builds an ArrayList, so this cast holds.
                	ArrayList<SortModel> fileterList =  (ArrayList<SortModel>) search(content);
                    adapter.updateListView(fileterList);
                }
                else
                {
                    adapter.updateListView(mAllContactsList);
                }
                chooseFamilyList.setSelection(0);
            }
        });
        // Reads contacts asynchronously; the list stays empty until the worker posts the sorted
        // results.
        loadContacts();
        chooseFamilyList.setOnScrollListener(new MyScrollListener());
        // sendInvite, phoneInvite and contactsInvite must be bound before setTabSelection, which
        // changes their backgrounds and visibility.
        sendInvite = findViewById(R.id.bt_send_invite);
        sendInvite.setOnClickListener(new MyClickListener());
        phoneInvite = (TextView)findViewById(R.id.tv_phone_invite_tab);
        contactsInvite = (TextView)findViewById(R.id.tv_contacts_invite_tab);
        phoneInvite.setOnClickListener(new MyClickListener());
        contactsInvite.setOnClickListener(new MyClickListener());
        setTabSelection(tagPostion);
    }
    
    @Override
    protected void onNewIntent(Intent intent) 
    {
        // setIntent makes later getIntent calls see the new intent, and handleIntent routes any
        // WeChat callback carried by it to onReq or onResp.
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }
    
    /**
     * Strips every character in the bracketed class (ASCII and full-width punctuation, including
     * '-' and '+') and all spaces, while keeping one leading '+'. Example: "+86 138-0000" is split
     * into "+" and "86 138-0000", the '-' is removed, and trim plus space removal gives
     * "+861380000". The input must be non-empty, because substring(0,1) throws on ""; loadContacts
     * checks for this before calling.
     */
    public static String stringFilter(String str)throws PatternSyntaxException
    {
    	    // 清除掉所有特殊字符
    	    String firstStr = "";
    	    String lastStr =str;
    	    // The '+' is split off first because the class below would otherwise delete it.
    	    if("+".equals(str.substring(0,1))){
    	    	firstStr = "+";
    	    	lastStr = str.substring(1,str.length()); 
    	    }
    	    
            String regEx="[`~!@#$%^&*()=|{}':;',\\[\\].<>/?~\uff01@#\uffe5%\u2026\u2026&*\uff08\uff09\u2014\u2014+|{}\u3010\u3011\u2018\uff1b\uff1a\u201d\u201c\u2019\u3002\uff0c\u3001\uff1f-]";  
            Pattern p = Pattern.compile(regEx);  
            Matcher m = p.matcher(lastStr);  
            return firstStr+m.replaceAll("").trim().replace(" ", "");
        }
    
    // Tab，点击切换，Index其实位置
    private void setTabSelection(int index)
    {
        // Both tabs are reset to their unselected look first, so each branch below only has to
        // style the chosen tab.
        phoneInvite.setBackgroundResource(R.drawable.tabbtn_right_default);
        contactsInvite.setBackgroundResource(R.drawable.tabbtn_left_default);
        contactsInvite.setTextColor(this.getResources().getColor(R.color.linkhome_blue));
        phoneInvite.setTextColor(this.getResources().getColor(R.color.linkhome_blue));
        
        // Contacts tab: shows the side letter bar, search bar and contact invite buttons, and
        // hides the single-number form.
        if (TAB_LEFT_IDX == index)
        {
            contactsInvite.setTextColor(this.getResources().getColor(R.color.white));
            phoneInvite.setTextColor(this.getResources().getColor(R.color.content_small));
            
            phoneInvite.setBackgroundResource(R.drawable.tabbtn_right_default);
            contactsInvite.setBackgroundResource(R.drawable.tabbtn_left_select);
            
            findViewById(R.id.contacter_layout_right).setVisibility(View.VISIBLE);
            findViewById(R.id.contacter_layout_search).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_invite_by_phone).setVisibility(View.GONE);
            findViewById(R.id.ll_old_invite_click).setVisibility(View.VISIBLE);

            
        }
        
        // Phone tab: restricts the number field to digits, shows the number form and its send
        // button, and hides the contact list tools. The area-code view appears only when
        // Util.isBelarusVersion is true.
        if (TAB_RIGHT_IDX == index)
        {
            ((EditTextWithClear)findViewById(R.id.invite_etw_phone)).getEdtInput().setInputType(InputType.TYPE_CLASS_NUMBER);
            phoneInvite.setTextColor(this.getResources().getColor(R.color.white));
            contactsInvite.setTextColor(this.getResources().getColor(R.color.content_small));
            contactsInvite.setBackgroundResource(R.drawable.tabbtn_left_default);
            phoneInvite.setBackgroundResource(R.drawable.tabbtn_right_select);
            
            findViewById(R.id.contacter_layout_right).setVisibility(View.GONE);
            findViewById(R.id.contacter_layout_search).setVisibility(View.GONE);
            findViewById(R.id.layout_invite_by_phone).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_old_invite_click).setVisibility(View.GONE);
            sendInvite.setVisibility(View.VISIBLE);
            if (Util.isBelarusVersion(this))
            {
                findViewById(R.id.invite_area_code).setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * 发送请求
     * 
     * @param isWeiXin 是否通过微信发送
     * @param mJsonArr 待邀请的账号列表
     * @throws JSONException
     */
    public void addFamilyUsers(final boolean isWeiXin, JSONArray mJsonArr) throws JSONException
    {
        // Token, client ID and family ID come from BaseSharedPreferences. accountList is sent as
        // the string form of the array, not as a nested JSON array.
        JSONObject mJsonObject = new JSONObject();
        mJsonObject.put("token", BaseSharedPreferences.getString("token"));
        mJsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
        mJsonObject.put("familyID", BaseSharedPreferences.getString("familyID"));
        mJsonObject.put("acct_type", ACTION_TYPES[TAB_LEFT_IDX]);
        mJsonObject.put("accountList", mJsonArr.toString());
        mJsonObject.put("sendType", isWeiXin?"1":"0"); // “0”代表站内消息，“1”代表微信通知
        HttpProxy.getInstance().get(null, TAG, "rest/addFamilyUsers?", mJsonObject, null, new IHWHttp.HttpResponse<JSONObject>() {

            @Override
            public void onResponse(JSONObject response)
            {
                try
                {
                    // The loading overlay shown by the caller is hidden before the reply is
                    // parsed, so it also closes when parsing throws.
                    loadingPage.setLoadingPage(false);
                    // Error code "0" means the request was accepted. okList and failedList are
                    // then read as JSON array strings and may be empty or "[]".
                    if ("0".equals(RestUtil.getErrorCode(response)))
                    {
                        String okList = JsonUtil.getParameter(response, "okList");
                        String failedList = JsonUtil.getParameter(response, "failedList");
                        if (isWeiXin)
                        {
                        	// Builds one message covering every accepted account. An okList of
                        	// "[]" parses to no entries, leaves msgText empty, and so sends
                        	// nothing.
                        	if (!okList.isEmpty()) {
								JSONArray jsa = new JSONArray(okList);
								StringBuffer msgText = new StringBuffer();
								for (int i = 0, len = jsa.length(); i < len; i++) {
									JSONObject jso = (JSONObject) jsa.get(i);
									String account = JsonUtil.getParameter(jso,
											"account");
									String userPassword = JsonUtil
											.getParameter(jso, "userPassword");
									String appDownloadUrl = JsonUtil
											.getParameter(jso, "appDownloadUrl");

									// Without isEverLogin, or with "N", the account gets the
									// first-time text: invite_msg_0, account, invite_msg_1,
									// decrypted password, invite_msg_2, download URL,
									// invite_msg_3.
									if (!jso.has("isEverLogin")) {
										msgText.append(getString(R.string.invite_msg_0));
										msgText.append(account);
										msgText.append(getString(R.string.invite_msg_1));
										msgText.append(SecurityUtils
												.decryptAESKey(userPassword));
										msgText.append(getString(R.string.invite_msg_2));
										msgText.append(appDownloadUrl);
										msgText.append(getString(R.string.invite_msg_3));
									}
									else {
										String isEverLogin = JsonUtil.getParameter(jso, "isEverLogin");
										if (isEverLogin.equals("N")) { //N表示未登录过
											msgText.append(getString(R.string.invite_msg_0));
											msgText.append(account);
											msgText.append(getString(R.string.invite_msg_1));
											msgText.append(SecurityUtils
													.decryptAESKey(userPassword));
											msgText.append(getString(R.string.invite_msg_2));
											msgText.append(appDownloadUrl);
											msgText.append(getString(R.string.invite_msg_3));
										} else { //Y表示登录过
											// For an account that has logged in before, an empty
											// userPassword gives the shorter text: invite_msg_4,
											// account, invite_msg_5, URL, invite_msg_3. No
											// password is decrypted in this case.
											if (userPassword.isEmpty()) { //空表示不修改密码
												msgText.append(getString(R.string.invite_msg_4));
												msgText.append(account);
												msgText.append(getString(R.string.invite_msg_5));
												msgText.append(appDownloadUrl);
												msgText.append(getString(R.string.invite_msg_3));
											}
											else { //带更新密码
												// A returning account that also has a password gets
												// invite_msg_4 and the account, then invite_msg_6
												// followed by the same credentials block as a
												// first-time invite.
												msgText.append(getString(R.string.invite_msg_4));
												msgText.append(account);
												msgText.append(getString(R.string.invite_msg_6));
												msgText.append(account);
												msgText.append(getString(R.string.invite_msg_1));
												msgText.append(SecurityUtils
														.decryptAESKey(userPassword));
												msgText.append(getString(R.string.invite_msg_2));
												msgText.append(appDownloadUrl);
												msgText.append(getString(R.string.invite_msg_3));
											}
										}
									}					
								}
								// 发送好友消息
								if(!msgText.toString().isEmpty())
									sendToMsg(msgText.toString());

								
							}

                            
                            // 提示信息
                            if (!failedList.isEmpty() && !failedList.equals("[]")) {

								// Only the first failed entry is checked, and only reason "101"
								// (already in the family) produces a toast on this path.
								JSONArray failedjsa = new JSONArray(failedList);
								JSONObject jso = (JSONObject)failedjsa.get(0);
								String failreason = JsonUtil.getParameter(jso,
										"failedReason");
								if (failreason.equals("101")) {
									ToastUtil.show(getApplicationContext(),
											R.string.already_join_family);
								} 
							}

                        }
                        else
                        {
                        	// Plain invite: failure is reported only when nothing succeeded and
                        	// something failed. Any accepted account counts as success, shows the
                        	// success toast and closes the screen.
                        	if ((okList.isEmpty() || "[]".equals(okList)) && !failedList.isEmpty() && !"[]".equals(failedList)){
								JSONArray failedjsa = new JSONArray(failedList);
								JSONObject jso = (JSONObject)failedjsa.get(0);
								String failreason = JsonUtil.getParameter(jso,
										"failedReason");
								if ("101".equals(failreason)) {
									ToastUtil.show(getApplicationContext(),
											R.string.already_join_family);
								}
								else
									ToastUtil.show(InvitefamilyActivcity.this, R.string.welcome_family_failure);
                        	}

							else {
								ToastUtil.show(InvitefamilyActivcity.this, R.string.welcome_family_success);
								finish();
							}

                            // Runs on a ThreadUtils worker, so this one-second sleep does not
                            // block the UI thread.
                            ThreadUtils.execute(new Runnable(){

                                @Override
                                public void run()
                                {
                                    try
                                    {
                                        TimeUnit.MILLISECONDS.sleep(1000L);
                                    }
                                    catch (InterruptedException e)
                                    {
                                        Logger.error(TAG, "", e);
                                    }
                                }
                                
                            });
                        }                  
                    }
                    else
                    {
                        // Any non-zero code is turned into a message by ErrorCode.getErrorMsg and
                        // shown as a short toast.
                        String errCode = RestUtil.getErrorCode(response);
                        Toast.makeText(getApplicationContext(), ErrorCode.getErrorMsg(errCode), Toast.LENGTH_SHORT).show();
                    }
                }catch(Resources.NotFoundException e)
                {
                    Logger.error(TAG, "", e);
                }
                catch (JSONException e)
                {
                    Logger.error(TAG, "", e);
                } 
            }
            
            @Override
            public void onErrorResponse(Exception error)
            {
                // A transport failure only logs and hides the loading overlay; the user gets no
                // toast.
                Logger.error(TAG, "addFamilyUsers", error);
                loadingPage.setLoadingPage(false);
            }
        });
    }
    
    /**
     * 将联系人数组放入JSON数组中
     * @param lMaps 联系人列表，每项含电话和姓名
     * @return 返回JSONArray数组对象
     */
    private JSONArray putDataIntoJSArr(List<Map<String, String>> lMaps)
    {
        // Map equality is by content, so two entries with the same phone and name collapse into
        // one. Iterating the HashSet does not keep the original order.
        Set <Map<String, String>>set = new HashSet<Map<String, String>>();
        List<Map<String, String>>returnValue = new ArrayList<Map<String, String>>();
        JSONArray mJsonArr = new JSONArray();
        JSONObject mJsonObject;
        try
        {
            for (int i = 0; i < lMaps.size(); i++)
            {
                Map<String, String> map = lMaps.get(i);
                set.add(map);
            }
            for (Map<String, String> map : set)
            {
                returnValue.add(map);
            } 
            for (int j = 0; j < returnValue.size(); j++)
            {
                mJsonObject = new JSONObject();
                Map<String, String> map = returnValue.get(j);
                String phone = map.get("phone");
                // Entries without a phone are skipped silently.
                if(StringUtils.isEmpty(phone)){
                	continue;
                }              
               
                // In the Belarus build the number is normalised by handlePhone. A number it
                // rejects becomes "", which shows the notBelarusPhone toast once per such entry
                // and leaves that entry out of the array.
                if(Util.isBelarusVersion(this)){
                	phone=handlePhone(phone);
                }
                if(!StringUtils.isEmpty(phone)){
                	// Each account is sent as bindingParam (the number) and nikeName (the contact
                	// name).
                	mJsonObject.put("bindingParam", phone);
                    mJsonObject.put("nikeName", map.get("name"));
                    mJsonArr.put(mJsonObject);
                }else{
                	ToastUtil.show(this, R.string.notBelarusPhone);
                }
                
            }
            
        }
        catch (JSONException e)
        {
            // On a JSONException the array built so far is still returned.
            Logger.error(TAG, "", e);
        }
        return mJsonArr;
    }
    
    /**
     * Normalises a number to the +375 form or returns "" to reject it. Examples: "00375291234567"
     * becomes "+375291234567"; "0044…" becomes ""; "+44…" becomes ""; "291234567" becomes
     * "+375291234567". Any other input without a leading "00" or "+" simply gets "+375" prepended.
     */
    private String handlePhone(String str){
    	if(str.startsWith("00")){
    		
    		if(str.startsWith("00375")){
    			str= str.replaceFirst("00", "+");
    		}else{
    			str="";
    		}
		}else if(str.startsWith("+")){
			if(!str.startsWith("+375")){
    			str="";
    		}
		}else{
			str="+375"+str;
		}
    	return str;    		
    }
    
    /**
     * Wraps one typed number as a single-element account array, using the number as the nickname
     * as well, since there is no contact name.
     */
    private JSONArray putJsonObject(String num){
    	JSONArray array = new JSONArray();
    	JSONObject object = new JSONObject();
        try
        {
        	object.put("bindingParam", num);
        	object.put("nikeName", num);
        	array.put(object);
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        return array;
    }
    
    /**
     * 提示
     */
    private void isBackPrompt()
    {
        // Confirm leaves for the main screen through Util.gotoMainActivity; cancel only closes the
        // dialog.
        AppBasicDialog.Builder builder = new AppBasicDialog.Builder(this, false);
        builder.setMessage(R.string.you_current_not_complete);
        builder.setTitle(R.string.logo_alert);
        builder.setPositiveButton(R.string.confirm, new android.content.DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int which) 
            {
                dialog.dismiss();
                Util.gotoMainActivity(InvitefamilyActivcity.this);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DismissDialog());
        builder.create().show();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back behaves like the top-left button: known origins finish directly, and any other
        // origin asks for confirmation first.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if ("mainActivity".equals(skipType))
            {
                finish();
            }
            else if ("moreFind".equals(skipType))
            {
                finish();
            }
            else if ("familyletter".equals(skipType))
            {
                finish();
            }
            else
            {
                isBackPrompt();
            }
        }
        return false;
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Pairs with registerApp in onCreate.
        api.unregisterApp();
    }
  
    
    /**
     * 发送好友信息
     */

    private void sendToMsg(String msgText) 
    {

        // The same text is used as both the text object content and the message description.
        WXTextObject textObj = new WXTextObject();
        textObj.text = msgText;
        
        //用 WXTextObject 对象初始化一个 WXMediaMessage 对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = msgText;
        //构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // buildTransaction receives the current time as its prefix and appends the time again. For
        // example, prefix "123" and clock "456" give "123456".
        req.transaction = buildTransaction(String.valueOf(System.currentTimeMillis())); //transaction字段用于唯一标识一个请求
        req.message = msg;
        //调用api接口发送数据到微信
        boolean sent = api.sendReq(req);
        // When sendReq reports that nothing was sent, the WX_not_installed toast is shown.
        if (!sent) {
        	ToastUtil.show(getApplicationContext(),
					R.string.WX_not_installed);
		}
        
    }
    
    /**
     * A null type yields only the current millisecond count. Otherwise the count is appended to
     * the given type.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
    
    @Override
    public void onReq(BaseReq req) {
        // Type 3 asks this app to supply content and only closes the screen. Type 4 asks it to
        // show a message.
        switch (req.getType()) {
        case 3://微信向第三方请求发送消息
            goToGetMsg();
            break;
        case 4://微信向第三方发送显示消息的请求
            goToShowMsg((ShowMessageFromWX.Req) req);
            break;
        default:
            break;
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        int result = 0;

        // Every result from WeChat is shown as a long toast. Codes other than OK, cancel and
        // auth-denied all map to errcode_unknown.
        switch (resp.errCode) {
        case BaseResp.ErrCode.ERR_OK:
            result = R.string.errcode_success;
            break;
        case BaseResp.ErrCode.ERR_USER_CANCEL:
            result = R.string.errcode_cancel;
            break;
        case BaseResp.ErrCode.ERR_AUTH_DENIED:
            result = R.string.errcode_deny;
            break;
        default:
            result = R.string.errcode_unknown;
            break;
        }

        Toast.makeText(this, result, Toast.LENGTH_LONG).show();
    }
    
    private void goToGetMsg() 
    {
        finish();
    }
    
    private void goToShowMsg(ShowMessageFromWX.Req showReq) {
        WXMediaMessage wxMsg = showReq.message;       
        // The cast requires the shown message to carry a WXAppExtendObject; any other media type
        // throws ClassCastException here.
        WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;
        
        StringBuffer msg = new StringBuffer(); // 组织一个待显示的消息内容
        msg.append("description: ");
        msg.append(wxMsg.description);
        msg.append(NEWLINE);
        msg.append("extInfo: ");
        msg.append(obj.extInfo);
        msg.append(NEWLINE);
        msg.append("filePath: ");
        msg.append(obj.filePath);

        finish();
    }
    
    /**
     * Comparator used to sort contact lists; onCreate assigns a fresh one before the first sort.
     */
    private PinyinComparator comparator = new PinyinComparator();
    
	/**
	 * 得到手机通讯录联系人信息
	 **/
	private void loadContacts() {
		// Query and row parsing run on a ThreadUtils worker; only the final sort and list swap are
		// posted to the UI thread.
		ThreadUtils.execute(new Runnable() {
			public void run() {
				try {
					ContentResolver resolver = getApplicationContext()
							.getContentResolver();
					// Reads one row per phone number, so a contact with two numbers appears twice.
					// Rows are ordered by the primary sort key using the device's locale
					// collation.
					Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,
							new String[] { Phone.DISPLAY_NAME,
									Phone.NUMBER, Phone.SORT_KEY_PRIMARY },
							null, null, Phone.SORT_KEY_PRIMARY
									+ " COLLATE LOCALIZED ASC");
					// With no cursor or no rows, the method returns and the list stays empty.
					if (null == phoneCursor || phoneCursor.getCount() == 0) {
						if (phoneCursor!=null)
							phoneCursor.close();
						return;
					}

					int phonesNumberIndex = phoneCursor.getColumnIndex(Phone.NUMBER);
					int phonesDsplayNameIndex = phoneCursor.getColumnIndex(Phone.DISPLAY_NAME);
					
					int sortKeyIndex = phoneCursor.getColumnIndex(Phone.SORT_KEY_PRIMARY);
					
					final List<SortModel> loadedList = new ArrayList<SortModel>();
					if (phoneCursor.getCount() > 0) {
						while (phoneCursor.moveToNext()) {
							String phoneNumber = phoneCursor.getString(phonesNumberIndex);
							// Numbers are cleaned by stringFilter only when non-empty, because
							// stringFilter throws on "". A number that is empty after cleaning
							// (for example, one made only of punctuation) is dropped.
							phoneNumber = TextUtils.isEmpty(phoneNumber) ? phoneNumber : stringFilter(phoneNumber);
							if (TextUtils.isEmpty(phoneNumber)) {
								continue;
							}

							String contactName = phoneCursor.getString(phonesDsplayNameIndex);
							String sortKey = phoneCursor.getString(sortKeyIndex);
							SortModel sortModel = new SortModel(contactName, phoneNumber, sortKey);
							// The section letter comes from the sort key first. The name is used
							// only when the key is null or blank.
							String sortLetters = getSortLetterBySortKey(sortKey);
							if (sortLetters == null) {
								sortLetters = getSortLetter(contactName);
							}
							sortModel.sortLetters = sortLetters;
							sortModel.sortToken = parseSortKey(sortKey);

							loadedList.add(sortModel);
						}
					}
					phoneCursor.close();
					// Sorting, assigning mAllContactsList and updating the adapter all happen on
					// the UI thread, so search and the adapter never see a half-built list.
					runOnUiThread(new Runnable() {
						public void run() {
							Collections.sort(loadedList, comparator);
							mAllContactsList = loadedList;
							adapter.updateListView(mAllContactsList);
						}
					});

				} catch (Exception e) {
					// Any failure during load is only logged, and the list keeps its previous
					// contents.
					Logger.error(TAG, "", e);
				}
			}
		});
	}
    
    /**
     * 根据联系人姓名获得Sort Key
     * 
     * @param name
     *            联系人姓名
     * @return Sort Key
     */
    private String getSortLetter(String name) {
        // Returns the upper-cased first letter of the spelling CharacterParser produces for the
        // name, or "#" when that character is not A–Z. A null name also gives "#".
        String letter = "#";
        if (name == null) {
            return letter;
        }
        // 汉字转换成拼音
        String pinyin = CharacterParser.getInstance().getSelling(name);
        String Fpinyin = pinyin.substring(0, 1).toUpperCase(Locale.CHINESE);

        // 正则表达式，判断首字母是否是英文字母
        if (Fpinyin.matches("[A-Z]")) {
            letter = Fpinyin.toUpperCase(Locale.CHINESE);
        }
        return letter;
    }
    
	/**
	 * 根据联系人姓名的sortKey获得Sort Key
	 * 
	 * @param sortKey
	 *            联系人姓名的sortKey
	 * @return Sort Key
	 */
	private String getSortLetterBySortKey(String sortKey) {
		// Returning null for a null or blank key tells loadContacts to fall back to getSortLetter.
		// Examples: " zhang san" gives "Z" and "123" gives "#".
		if (sortKey == null || "".equals(sortKey.trim())) {
			return null;
		} else {
			String letter = "#";
			String firstCh = sortKey.trim().substring(0, 1).toUpperCase(Locale.CHINESE);
			if (firstCh.matches("[A-Z]")) {
				letter = firstCh.toUpperCase(Locale.CHINESE);
			}
			return letter;
		}
	}
    
	 /**
     * 根据拼音来搜索
     * @param key
     * @return
     */
	private List<SortModel> search(String key) {
		List<SortModel> filterList = new ArrayList<SortModel>();
		
		// Input starting with a digit, '/' or '+' is treated as a number. Hyphens and whitespace
		// are stripped before matching against simpleNumber, so "138-00" looks for "13800"; the
		// name is still matched against the raw key.
		if (key.matches("^([0-9]|[/+]).*")) { // 按数字、拨号搜索
			String simpleStr = key.replaceAll("\\-|\\s", "");
			for (SortModel contact : mAllContactsList) {
				if (contact.number == null || contact.name == null) {
					continue;
				}

				// A contact is included when its simpleNumber contains the stripped key or its
				// name contains the raw key.
				if (contact.simpleNumber.contains(simpleStr) || contact.name.contains(key)) {
					if (!filterList.contains(contact)) {
						filterList.add(contact);
					}
				}
			}
		} else {// 按字符查询
			// Text search is case-insensitive containment against the name, the sort key with
			// spaces removed, and the initials and full spelling from parseSortKey.
			for (SortModel contact : mAllContactsList) {
				if (contact.number == null || contact.name == null) {
					continue;
				}

				if (contact.name.toLowerCase(Locale.CHINESE).
				        contains(key.toLowerCase(Locale.CHINESE))
						|| contact.sortKey.toLowerCase(Locale.CHINESE)
								.replace(" ", "")
								.contains(key.toLowerCase(Locale.CHINESE))
						|| contact.sortToken.simpleSpell.toLowerCase(Locale.CHINESE).
						        contains(key.toLowerCase(Locale.CHINESE))
						|| contact.sortToken.wholeSpell.toLowerCase(Locale.CHINESE).
						        contains(key.toLowerCase(Locale.CHINESE))) {
					// The contains check stops the same contact from being added twice.
					if (!filterList.contains(contact)) {
						filterList.add(contact);
					}
				}
			}
		}
		return filterList;
	}
    
	/**
	 * Matches runs of one or more CJK unified ideographs in the range U+4E00–U+9FA5, used as split
	 * points in parseSortKey.
	 */
	String chReg = "[\\u4E00-\\u9FA5]+";
	/**
	 * 解析sortKey
	 * @param sortKeyString
	 * @return
	 */
	public SortToken parseSortKey(String sortKeyString) {
		SortToken token = new SortToken();
		// Null or empty keys return a token whose spellings are left as SortToken creates them.
		if (sortKeyString != null && sortKeyString.length() > 0) {

			// 去掉空格后按汉字拆分出拼音部分
			String[] enStrs = sortKeyString.replace(" ", "").split(chReg);
			for (String enStr : enStrs) {
				if (enStr.length() > 0) {
					// 取简拼
					token.simpleSpell += enStr.charAt(0);
					// 取全拼
					token.wholeSpell += enStr;
				}
			}
		}
		return token;
	}
    
	/**
	 * Displays the current (possibly filtered) contact rows with letter headers and tracks ticks
	 * by phone number, independent of which filter is showing.
	 */
	public class ContactsSortAdapter extends BaseAdapter implements
			SectionIndexer
	{
		/**
		 * Refers to the list passed to the constructor; updateListView does not change it.
		 */
		private List<SortModel> mSelectedList;

		/**
		 * Rows currently displayed. It is swapped by updateListView and shadows the activity's
		 * field of the same name.
		 */
		private List<SortModel> mAllContactsList;
		
		/**
		 * Tick state keyed by phone number: "Y" is ticked, and "N" or a missing key is not. Rows
		 * sharing a number share one state.
		 */
		private Map<String, String> map = new HashMap<String, String>();
		
		/**
		 * Reused result list that getNumbers clears and refills on each call.
		 */
		private List<Map<String,String>> mapData = new ArrayList<Map<String,String>>();
		
		
		/**
		 * Number of ticks, updated on each toggle. It drives the invite button's "(n)" label and
		 * whether the WeChat button is enabled.
		 */
		private int isCheckNumber = 0;
		
		public ContactsSortAdapter(List<SortModel> allContactsList) {
			mSelectedList = allContactsList;
			mAllContactsList = allContactsList;
			// Only rows present at construction are pre-set to "N"; contacts loaded later have no
			// key, which the "Y" checks treat the same as unticked.
			for(int i=0;i<getCount();i++){			
				map.put(allContactsList.get(i).getNumber() , "N");
			}
		}

		/**
		 * A null list becomes an empty one, so getCount never sees null.
		 */
		public void updateListView(List<SortModel> list) {
			if (list == null) {
				mAllContactsList = new ArrayList<SortModel>();
			} else {
				mAllContactsList = list;
			}
			notifyDataSetChanged();
		}
		

		public int getCount() {
			return mAllContactsList.size();
		}

		public Object getItem(int position) {
			return mAllContactsList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
		

		
		public List<Map<String, String>> getMapData() {
			return mapData;
		}

		public void setMapData(List<Map<String, String>> mapData) {
			this.mapData = mapData;
		}

		/**
		 * Scans the activity's full contact list, not the filtered rows, so contacts ticked before
		 * a search are still included. It returns one phone/name map per ticked row.
		 */
		public List<Map<String, String>> getNumbers() {
		
			mapData.clear();
			Logger.error(TAG, "mSelectedList.size()="+mSelectedList.size());
			Logger.error(TAG, "mAllContactsList.size()="+mAllContactsList.size());
			List<SortModel> allList = InvitefamilyActivcity.this.mAllContactsList;
			for (int j = 0; j < allList.size(); j++) {
				Map<String, String> tmpMap = null;

				String phoneNumber = allList.get(j).getNumber();
				if ("Y".equals(map.get(phoneNumber))) {
					tmpMap = new HashMap<String, String>();
					tmpMap.put("phone", phoneNumber);
					tmpMap.put("name", allList.get(j).getName());
					mapData.add(tmpMap);
					
				}
			}

			return mapData;
		}

		public View getView(final int position, View convertView,ViewGroup parent)
		{
			final SortModel mContent = mAllContactsList.get(position);
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(
						getApplicationContext()).inflate(
						R.layout.choose_family_item, null);
				viewHolder.personNumber = (TextView) convertView
						.findViewById(R.id.person_number);
				viewHolder.personName = (TextView) convertView
						.findViewById(R.id.person_name);
				viewHolder.mRadioButton = (RadioButton) convertView
						.findViewById(R.id.myRadioButton);
				viewHolder.tvLetter = (TextView) convertView
						.findViewById(R.id.txt_catalog);
				viewHolder.familyItemLine = convertView.findViewById(R.id.family_item_line);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Shows the letter header only on the first row of its section. For rows lettered A,
			// A, B: row 2 has section 'B' and is the first 'B', so it shows "B"; row 1's section
			// 'A' first appears at 0, so it shows the divider line instead.
			int section = getSectionForPosition(position);

			if (position == getPositionForSection(section)) {

				viewHolder.tvLetter.setVisibility(View.VISIBLE);
				viewHolder.tvLetter.setText(mContent.sortLetters);
				viewHolder.familyItemLine.setVisibility(View.GONE);
			} else {
				viewHolder.tvLetter.setVisibility(View.GONE);
				viewHolder.familyItemLine.setVisibility(View.VISIBLE);
			}
			

			// Sets the radio button from the number's state, because a recycled view may still
			// show another row's tick.
			viewHolder.setPosition(mContent.getNumber());
			viewHolder.personName.setText(mContent.getName());
			viewHolder.personNumber.setText(mContent.getNumber());
			convertView.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v) {
					// The holder comes from the clicked row's tag so its radio button is toggled
					// directly, without rebinding the list.
					ViewHolder holder = (ViewHolder) v.getTag();
					RadioButton mButton = holder.mRadioButton;
					String check_state = map.get(mContent.getNumber());
					Logger.error(TAG, "check_state="+check_state);
					if ("Y".equals(check_state)) {
						mButton.setChecked(false);

						map.put(mAllContactsList.get(position).number, "N");
						isCheckNumber--;
					} else {

						mButton.setChecked(true);
						map.put(mAllContactsList.get(position).number, "Y");
						isCheckNumber++;
					}
					// With no ticks the button shows its plain label. With one tick the WeChat
					// button stays enabled; with two or more it is disabled, since one WeChat
					// message is sent per invite. For example, three ticks give the label
					// welcome_family + "(3)".
					if(isCheckNumber==0){
						welcomeFamilyBtn.setText(getString(R.string.welcome_family));
						welcomeFamilyBtnByweixin.setEnabled(true);
						welcomeFamilyBtnByweixin.setBackgroundResource(R.drawable.bg_loginbtn);
					}else{
						if (isCheckNumber>1) {
							welcomeFamilyBtnByweixin.setEnabled(false);
							welcomeFamilyBtnByweixin.setBackgroundResource(R.drawable.btn_default_bg);
						}else {
							welcomeFamilyBtnByweixin.setEnabled(true);
							welcomeFamilyBtnByweixin.setBackgroundResource(R.drawable.bg_loginbtn);
						}
						welcomeFamilyBtn.setText(getString(R.string.welcome_family) + "("+ isCheckNumber + ")");
						
					}
					
				}
			});

			return convertView;
		}

		public class ViewHolder 
		{
			public TextView personName, personNumber;
			public RadioButton mRadioButton;

			public TextView tvLetter;
			public View familyItemLine;

			/**
			 * Despite its name this takes a phone number and checks the radio button only when
			 * that number's state is "Y".
			 */
			public void setPosition(String phone) {
				if ("Y".equals(map.get(phone))) {
					mRadioButton.setChecked(true);
				} else {
					mRadioButton.setChecked(false);
				}
			}
		}

		
		/**
		 * Sections are identified by the character code of the row's sort letter, not by an index
		 * into getSections.
		 */
		public int getSectionForPosition(int position) {
			return mAllContactsList.get(position).sortLetters.charAt(0);
		}

		
		/**
		 * No section array is supplied; callers pass letter codes straight to
		 * getPositionForSection.
		 */
		public Object[] getSections() {
			return new Object[0];
		}

		private boolean isSelected(SortModel mSortModel) {
			return mSelectedList.contains(mSortModel);
		}

		/**
		 * Adds the displayed row at position to mSelectedList unless it is already present.
		 */
		private void setSelected(int position) {
			if (!mSelectedList.contains(mAllContactsList.get(position))) {
				mSelectedList.add(mAllContactsList.get(position));
			}
		}

		/**
		 * Removes the displayed row at position from mSelectedList if present.
		 */
		private void removeSelected(int position) {
			if (mSelectedList.contains(mAllContactsList.get(position))) {
				mSelectedList.remove(mAllContactsList.get(position));
			}
		}

		
		/**
		 * Linear scan for the first row whose upper-cased sort letter equals the given character
		 * code. Returns -1 when no row has it, which the SideBar listener treats as "do not move".
		 */
		public int getPositionForSection(int sectionIndex) {
			for (int i = 0; i < getCount(); i++) {
				String sortStr = mAllContactsList.get(i).sortLetters;
				char firstChar = sortStr.toUpperCase(Locale.CHINESE).charAt(0);
				if (firstChar == sectionIndex) {
					return i;
				}
			}
			return -1;
		}

		public List<SortModel> getSelectedList() {
			return mSelectedList;
		}
	}
    
    class MyClickListener implements View.OnClickListener
    {
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.tv_contacts_invite_tab:
                {
                
                    // Re-selecting the current tab does nothing; otherwise the static tab index is
                    // updated before restyling.
                    if (tagPostion != TAB_LEFT_IDX)
                    {
                    	tagPostion = TAB_LEFT_IDX;
                        setTabSelection(TAB_LEFT_IDX);
                    }
                    
                    break;
                }
                case R.id.tv_phone_invite_tab:
                {
        
                    if(TAB_RIGHT_IDX!=tagPostion)
                    {
                    	tagPostion = TAB_RIGHT_IDX;
                        setTabSelection(TAB_RIGHT_IDX);
                    }
                    
                    break;
                }
                case R.id.bt_send_invite:
                {
                	// The send button only acts while the phone tab is active.
                	if (TAB_RIGHT_IDX == tagPostion) 
                	{
                		String phone =  ((EditTextWithClear)findViewById(R.id.invite_etw_phone)).getText();
                		inviteByPhone(phone);
                	}
                	break;
                }
                case R.id.welcome_familyBtn:
                {
                	// The first button sends an in-app notice (sendType "0"); the second sends
                	// through WeChat (sendType "1").
                	inviteByPhoneContacts(false);
                    break;
                }
                case R.id.welcome_familyBtn_byweixin:
                {
                	inviteByPhoneContacts(true);
                    break;
                }
                case R.id.topdefault_leftbutton:
                {
                    // Same exit rule as onKeyDown: known origins finish, and anything else asks
                    // for confirmation first.
                    if ("mainActivity".equals(skipType))
                    {
                        finish();
                    }
                    else if ("moreFind".equals(skipType))
                    {
                        finish();
                    }
                    else if ("familyletter".equals(skipType))
                    {
                        finish();
                    }
                    else
                    {
                        isBackPrompt();
                    }
                    break;
                }
                case R.id.topdefault_righttext:
                    Util.gotoMainActivity(InvitefamilyActivcity.this);
                    break;
                    
                default:
                    break;
            }
        }
        
        private void inviteByPhone(String phoneNumber){
        	
        	 // Reached only from the send button while the phone tab is active, so the rule read
        	 // from the checkphonematchs string replaces this inline pattern. The Belarus build
        	 // uses VerificationUtil instead.
        	 String rule = "(^(\\+|00)[1-9]\\d{7,13})|(^0[1-9]\\d{5,9})|(^[1-9]\\d{6,10})";
        	 if(TAB_RIGHT_IDX == tagPostion){
                 rule = getString(R.string.checkphonematchs);
             }
             boolean isPhone=false;
             if(Util.isBelarusVersion(InvitefamilyActivcity.this)){
             	isPhone = VerificationUtil.checkBelarusPhoneNum(phoneNumber);             	
             }else{
             	isPhone = phoneNumber.matches(rule);
             }
         	String  phone ="";
         	if(Util.isBelarusVersion(InvitefamilyActivcity.this)){
         		phone = handlePhone(phoneNumber);
         	}else{
         		phone = phoneNumber;
         	}            	
             // An empty result (no input, or a Belarus number rejected by handlePhone) gives the
             // hintloadID prompt before any format error is shown.
             if(phone.isEmpty()){
             	 ToastUtil.show(InvitefamilyActivcity.this, R.string.hintloadID);
             }else if(!isPhone){
            	 ToastUtil.show(InvitefamilyActivcity.this, R.string.inputphonerror);
             }else{
            	 JSONArray mJsonArr;
 				try {
 					mJsonArr = putJsonObject(phone);
 					// The loading overlay is shown here and hidden by addFamilyUsers' callbacks.
 					loadingPage.setLoadingPage(true);
 					addFamilyUsers(false, mJsonArr);
 				} catch (JSONException e) {
 					Logger.error(TAG, "", e);
 				}
            	 
             }
        
        }
        
        private void inviteByPhoneContacts(boolean isWeiXin){
        	ContactsSortAdapter mAdapter = (ContactsSortAdapter) chooseFamilyList.getAdapter();
            // Collects ticked rows from the full list. Nothing ticked shows choosefamily_null, and
            // an array left empty after cleaning sends no request.
            List < Map < String, String >> phoneList = mAdapter.getNumbers();
            if (phoneList.isEmpty() )
            {
                ToastUtil.show(InvitefamilyActivcity.this, R.string.choosefamily_null);
            }
            else
            {               
               JSONArray mJsonArrFromadapter = putDataIntoJSArr(phoneList);                                
               if (mJsonArrFromadapter.length() != 0)
               {
                   try
                   {
                       loadingPage.setLoadingPage(true);
                       addFamilyUsers(isWeiXin, mJsonArrFromadapter);
                   }
                   catch (JSONException e)
                   {
                       Logger.error(TAG, "", e);
                   }
               }                          
           } 
        }
     
    }
    
    // 滚动
    private static class MyScrollListener implements AbsListView.OnScrollListener
    {

		@Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
        }
        
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount)
        {
        }
    }
    
    /**
     * Send button for the single-number tab, shown by setTabSelection on the phone tab.
     */
    private View sendInvite;
    
    /**
     * Right-hand tab for inviting by a typed number.
     */
    private TextView phoneInvite;
    
    /**
     * Left-hand tab for inviting from contacts.
     */
    private TextView contactsInvite;
    

}
