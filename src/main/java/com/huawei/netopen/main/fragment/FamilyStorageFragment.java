/*
 * Shows family storage as one list of rows: a cloud section (a header plus one cloud entry), then
 * a section for the gateway's discs. onCreate picks a static cloud type from the saved cloud
 * settings. onCreateView builds the views, may start a cloud space request and binds the adapter
 * to listItem. refreshListView runs on resume, on becoming visible, after a rename and after a
 * changed disc browser result; it rebuilds listItem from the cached sections and starts new
 * requests. Replies reach callBack through myHandler, which rebuilds the cloud section
 * (cloudStorageListItem, static and shared) or the disc section (usbStorageListItem) and notifies
 * the adapter, while taps route by each row's storage flag.
 */
package com.huawei.netopen.main.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.adapter.FamilyStorageSimpleAdapter;
import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.dao.ConnectorFactory;
import com.huawei.netopen.common.dao.HwyConnector;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.FamilyStorageBean;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.util.Base64;
import com.huawei.netopen.common.utils.Constants;
import com.huawei.netopen.common.utils.FormatSize;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.utils.SendLocalMSG;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.utils.ViewHelper;
import com.huawei.netopen.common.view.AppBasicDialog;
import com.huawei.netopen.common.view.EditTextWithClear;
import com.huawei.netopen.login.BindingActivity;
import com.huawei.netopen.login.LoginActivity;
import com.huawei.netopen.login.OntPwdService;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.smarthome.interfaces.storage.ICloudService;
import com.huawei.netopen.smarthome.interfaces.storage.pojo.CloudParam;
import com.huawei.netopen.storage.local.FamilyStorageLocalActivity2;
import com.huawei.netopen.storage.local.LocalStorageOperate;
import com.huawei.netopen.storage.StorageConstants;
import com.huawei.netopen.storage.local.RegisterTYActivity;
import com.huawei.netopen.storage.wocloud.FamilyStorageWoCloudActivity;
import com.huawei.netopen.storage.wocloud.WoConstants;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilyStorageFragment extends Fragment implements BaseHandler.BaseHandlerCallBack {
    private static final String TAG = "FamilyStorageFragment";

    private FrameLayout bottomShowDetailScale;

    private TextView bottomWholeStorageDescription;

    private ProgressBar bottomProgressBar;

    private TextView topTitle;
    
    private ProgressBar topProgressBar;
    
    /**
     * Rows given to the adapter, in order: cloud section rows, then disc section rows. It is
     * cleared and refilled in place, and each change is followed by notifyDataSetChanged.
     */
    private List<FamilyStorageBean> listItem;
    
    private ListView listView;
    
    private FamilyStorageSimpleAdapter adapter;
    
    /**
     * Created with this fragment as its callback and handed to the connectors, SendLocalMSG,
     * OntPwdService and sendMsgToHandler, so the messages they post are handled in callBack.
     */
    private BaseHandler<BaseHandler.BaseHandlerCallBack> myHandler;

    /**
     * Activity the default page button opens; starts as LoginActivity and is replaced by
     * changeTxtAndClick.
     */
    private Class<?> cls = LoginActivity.class;
    
    private View defaultPage;
    
    private Button defaultFirstPageButton;
    
    private TextView defaultFirstPageShowTxt;
    
    private AppBasicDialog spDialog;

    private ImageView topLeftImage;
    
    /**
     * Cached cloud section, static so it outlives a single fragment view; onCreateView replaces it
     * with a new empty list. Index 0 is the header row and index 1, when present, is the cloud
     * entry that freashCloud inspects.
     */
    private static List<FamilyStorageBean> cloudStorageListItem;
    
    /**
     * Disc section rows; rebuilt whole by getDiscInfo and localErrBack and appended after the
     * cloud section whenever that section is rebuilt.
     */
    private List<FamilyStorageBean> usbStorageListItem;

    private List<FamilyStorageBean> localItemList;

    /**
     * Request code for the disc browser; onActivityResult matches it.
     */
    private static final int CODE_REQ_ONT_STORAGE = 201;
    
    private LocalStorageOperate localStorageOperate = null;
    
    /**
     * False until onCreateView finishes, so refreshListView, which setUserVisibleHint may call
     * early, does nothing before the views and lists exist. callBack also sets it to true.
     */
    private boolean isPrepared = false;

    /**
     * Intent extra "storage": "0" selects the cloud view, any other value or none the local view,
     * which also loads the disc section. With "1", callBack ignores token failures.
     */
    private String storageType = "";

    /**
     * This is static and set in onCreate from the stored cloud settings: WOCLOUD for the wo cloud,
     * OCEANCLOUD for oceanstor_s3, and UNKNOW for anything else or no settings. Item clicks and the connector choice
     * both branch on it.
     */
    private static int cloudeType;
    
    
    /**
     * Gson returns null for a missing settings string, so no saved settings falls to UNKNOW. The
     * wo and oceanstor_s3 branches also set the global DAOTYPE and root folder id; UNKNOW leaves
     * both as they were.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String cloudFamilyData = BaseSharedPreferences.getString("CLOUD_FAMILY_DATA");
        CloudParam cloudParam = new Gson().fromJson(cloudFamilyData, CloudParam.class);
        if (null != cloudParam) {
            String cloundType = cloudParam.getCloudType();
            // The type string is compared exactly with the enum names, so any other spelling falls
            // to UNKNOW.
            if (ICloudService.CloudType.wo.toString().equals(cloundType)) {
                cloudeType = StorageConstants.CLOUD_TYPE.WOCLOUD;
                Constants.DAOTYPE = Constants.DEVICE.WOY;
                WoConstants.WO_ROOT_FOLDER_ID = "-1";
            } else if (ICloudService.CloudType.oceanstor_s3.toString().equals(cloundType)) {
                cloudeType = StorageConstants.CLOUD_TYPE.OCEANCLOUD;
                Constants.DAOTYPE = Constants.DEVICE.HWY;
                WoConstants.WO_ROOT_FOLDER_ID = "/";
                // The raw settings JSON, not the parsed CloudParam, is handed to the connector.
                HwyConnector.getInstance().initMetaData(cloudFamilyData);
            } else {
                cloudeType = StorageConstants.CLOUD_TYPE.UNKNOW;
            }
        } else {
            cloudeType = StorageConstants.CLOUD_TYPE.UNKNOW;
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_famliy_storage, container, false);
        View topDefault = rootView.findViewById(R.id.fragment_family_storage_top);
        bottomWholeStorageDescription = (TextView) rootView.findViewById(R.id.family_storage_whole_detail);
        bottomShowDetailScale = (FrameLayout) rootView.findViewById(R.id.fragment_family_storage_bottom);
        bottomShowDetailScale.setVisibility(View.GONE);
        bottomProgressBar = (ProgressBar) rootView.findViewById(R.id.family_storage_whole_progressbar);
        topTitle = (TextView) topDefault.findViewById(R.id.topdefault_centertitle);
        // Extras come from the hosting activity's intent, so how that activity was started decides
        // whether this fragment shows cloud or local storage.
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            storageType = getActivity().getIntent().getExtras().getString("storage");
        }
        String title = "";
        if ("0".equals(storageType)) {
            title = getActivity().getResources().getString(R.string.wo_storage_item);
        } else {
            title = getActivity().getResources().getString(R.string.local_storage_item);
        }
        
        topTitle.setText(title);
        topProgressBar = (ProgressBar) topDefault.findViewById(R.id.top_progressBar);
        bottomProgressBar.setProgress(0);

        topLeftImage = (ImageView) topDefault.findViewById(R.id.topdefault_leftbutton);
        topLeftImage.setVisibility(View.VISIBLE);
        topLeftImage.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        
        listView = (ListView) rootView.findViewById(R.id.family_storage_listview);
        listView.setDividerHeight(0);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                cloudStorageClick(position);
            }
        });
        
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                boolean flag = true;
                // Only disc rows (storage flag 2) can be renamed. Returning false leaves the long
                // press unconsumed for every other row.
                if (listItem.get(position).getStorageFlag() == 2) {
                    showModifyNameDlg(position);
                    flag = true;
                } else {
                    Logger.debug("FamilyStorageFragment--214", "NOT click ONT disk, NO action response");
                    flag = false;
                }
                
                return flag;
            }
        });
        
        // Must exist before setViewWithUserState, which can call sendRequestToCloud and pass
        // myHandler to the connector.
        myHandler = new BaseHandler<BaseHandler.BaseHandlerCallBack>(this);
        initDefaultPage(rootView);
        setViewWithUserState();
        // The lists and adapter are created after the user state check, so a cloud request started
        // there is answered later through callBack.
        listItem = new ArrayList<>();
        setCloudStorageListItem(new ArrayList<>());
        usbStorageListItem = new ArrayList<>();
        adapter = new FamilyStorageSimpleAdapter(getActivity(), listItem);
        listView.setAdapter(adapter);
        // Set last so refreshListView runs only once every list and view above is in place.
        isPrepared = true;
        Logger.debug("FamilyStorageFragment--259", "isPrepared = " + isPrepared);
        return rootView;
    }
    
    /**
     * Opens an editable dialog preset to the row's current name. The OK handler gets the builder,
     * so it can read the edited text when pressed, plus the mount path and old name that identify
     * the disc.
     */
    private void showModifyNameDlg(int position) {
        AppBasicDialog.Builder mdialog = new AppBasicDialog.Builder(getActivity(), Boolean.valueOf(true));
        mdialog.setTitle(R.string.ChangeOntDiskName);
        mdialog.setMessage(R.string.InputDiskNewName);
        
        // A null name becomes "", so the edit box and the later comparison in RihgtclickListener
        // never see null.
        String diskName = Util.defaultString(listItem.get(position).getName(),"");
        mdialog.setEditValue(diskName);
        mdialog.setNegativeButton(R.string.dialog_Cancle, dlgClickLst);

        String diskMount = Util.defaultString(listItem.get(position).getMountPath(),"");
        mdialog.setPositiveButton(R.string.dialog_OK, new RihgtclickListener(mdialog, diskMount, diskName));
        
        mdialog.create().show();
    }

    private void cloudStorageClick(int position) {
        if (listItem.get(position).getStorageFlag() == 1) {
            // A cloud row (storage flag 1): for WOCLOUD the row's connect state chooses the activity
            // to open; for OCEANCLOUD only CONNECTED opens the browser, and other states do nothing.
            // A disc row (storage flag 2) opens the USB browser below.
            if (StorageConstants.CLOUD_TYPE.WOCLOUD == cloudeType && listItem.get(position).connectState == Constants.STORAGE_CONNECT_STATE.LOGIN_FAMILY_NO_REGIST) {
                Intent intent = new Intent(getActivity(), RegisterTYActivity.class);
                intent.putExtra("cloude_type", cloudeType);
                startActivity(intent);
            } else if (StorageConstants.CLOUD_TYPE.WOCLOUD == cloudeType && listItem.get(position).connectState == Constants.STORAGE_CONNECT_STATE.LOGIN_NO_FAMILY) {
                Intent intent = new Intent(getActivity(), BindingActivity.class);
                startActivity(intent);
            } else if (StorageConstants.CLOUD_TYPE.WOCLOUD == cloudeType && listItem.get(position).connectState == Constants.STORAGE_CONNECT_STATE.NO_LOGIN) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            } else if (StorageConstants.CLOUD_TYPE.WOCLOUD == cloudeType && listItem.get(position).connectState == Constants.STORAGE_CONNECT_STATE.CONNECTED) {
                Intent intent = new Intent(getActivity(), FamilyStorageWoCloudActivity.class);
                startActivity(intent);
            } else if (StorageConstants.CLOUD_TYPE.OCEANCLOUD == cloudeType && listItem.get(position).connectState == Constants.STORAGE_CONNECT_STATE.CONNECTED) {
                Intent intent = new Intent(getActivity(), FamilyStorageWoCloudActivity.class);
                startActivity(intent);
            }
        } else if (listItem.get(position).getStorageFlag() == 2) {
            Intent intent = new Intent(getActivity(), FamilyStorageLocalActivity2.class);
            intent.putExtra(Constants.STORAGE_BEAN, listItem.get(position));
            // Started for a result under code 201, so onActivityResult can reload the list when
            // the browser reports RESPONSE_AMOUNT_CHANGED.
            startActivityForResult(intent, CODE_REQ_ONT_STORAGE);
        }
    }

    /**
     * Setter for the static cache; onCreateView calls it so each new view starts with an empty
     * cloud section.
     */
    private static void setCloudStorageListItem(List<FamilyStorageBean> items) {
        cloudStorageListItem = items;
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }
    
    /**
     * Appends the cached cloud section to listItem. An empty cache is first seeded with the header
     * row alone, so after this call the cache holds at least one row. Example: a cache of [header,
     * entry] adds both rows; an empty cache becomes [header], and listItem gets that header at its
     * front.
     */
    void addCloudListItem() {
        if (!cloudStorageListItem.isEmpty()) {
            listItem.addAll(cloudStorageListItem);
        } else {
            listItem.removeAll(cloudStorageListItem);
            cloudStorageListItem.clear();
            FamilyStorageBean cloudBeanHeader = new FamilyStorageBean();
            cloudBeanHeader.connectState = Constants.STORAGE_CONNECT_STATE.NO_NEED_CONNECT;
            cloudBeanHeader.beanType = Constants.STORAGE_BEAN_TYPE.CLOUND_STORAGE;
            cloudBeanHeader.setStorageFlag(1);
            cloudStorageListItem.add(0, cloudBeanHeader);
            // Inserting at index i rather than appending puts the cloud rows ahead of any rows
            // listItem already holds.
            for (int i = 0; i < cloudStorageListItem.size(); i++) {
                listItem.add(i, cloudStorageListItem.get(i));
            }
        }
        
    }

    /**
     * Asks the gateway's nas plugin for its disc list. The command object (CmdType, SequenceId) is
     * turned into UTF-8 JSON text, Base64 encoded and placed as Parameter in the RPC envelope.
     */
    public void getDiskInfo(BaseHandler<BaseHandler.BaseHandlerCallBack> handler) {
        JSONObject obj = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            obj.put("CmdType", "GET_DISC_INF");
            obj.put("SequenceId", Util.createSequenceID());
            jsonObject.put("RPCMethod", "Post1");
            jsonObject.put("ID", Util.createID());
            jsonObject.put("Plugin_Name", "com.huawei.smartgateway.nas");
            jsonObject.put("Version", "1.0");
            jsonObject.put("Parameter", Base64
                    .encode(obj.toString().getBytes("UTF-8")));

        } catch (JSONException e) {
            // A JSON or encoding error is only logged, and the partly built objects are still sent
            // below.
            Logger.error("FamilyStorageFragment","",e);
        } catch (UnsupportedEncodingException e) {
            Logger.error("FamilyStorageFragment","",e);
        }
        // Sent with what code 2; callBack handles code 2 in localErrBack, which parses the
        // DiscList reply.
        sendMessage(handler, obj, jsonObject, null, 2);
    }
    
    /**
     * Hands the request, the envelope and the what code to a new SendLocalMSG bound to the given
     * handler and this fragment's activity.
     */
    public void sendMessage(BaseHandler<BaseHandler.BaseHandlerCallBack> handler, JSONObject josnRequest,
            JSONObject head, String param, int what) {
        Logger.debug("sendMessage", "sendMessage");
        SendLocalMSG sender = new SendLocalMSG(handler, getActivity());
        sender.sendMessageSync(josnRequest, head, what);
    }
    
    public void bindSearch(BaseHandler<BaseHandler.BaseHandlerCallBack> handler, Context context) {
    }
    
    /**
     * Fetches the LocalStorageOperate singleton on first use and forwards the token request with
     * the given handler.
     */
    public void getToken(String handlePass, String changeCode, BaseHandler<BaseHandler.BaseHandlerCallBack> handler,
            Context context) {
        if (localStorageOperate == null) {
            localStorageOperate = LocalStorageOperate.getInstance();
        }
        localStorageOperate.getToken(handlePass, changeCode, handler);
    }

    /**
     * Wires the default page shown when no storage can be listed. The button starts hidden and is
     * shown by setViewWithUserState or changeTxtAndClick.
     */
    public void initDefaultPage(View v) {
        defaultPage = v.findViewById(R.id.sava_default_page);
        defaultFirstPageButton = (Button) defaultPage.findViewById(R.id.goto_register);
        defaultFirstPageShowTxt = (TextView) defaultPage.findViewById(R.id.family_expect_txt);

        defaultFirstPageButton.setVisibility(View.GONE);
        defaultFirstPageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), cls);
                // Only RegisterTYActivity is started for a result, with code 10; onActivityResult
                // reacts to code 201 alone, so this result does not reload the list.
                if (cls == RegisterTYActivity.class) {
                    startActivityForResult(intent, 10);
                    
                } else {
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Shows the default page button with the given message and makes the button open cls.
     */
    public void changeTxtAndClick(int rId, Class<?> cls) {
        defaultFirstPageButton.setVisibility(View.VISIBLE);
        defaultFirstPageShowTxt.setText(rId);
        this.cls = cls;
    }

    /**
     * Chooses the default page prompt from the application's user state. Only a user whose state
     * is neither 1 nor 3 and who has a saved familyID starts the cloud space request. Example:
     * state 1 shows the login prompt and sends nothing.
     */
    public void setViewWithUserState() {
        int state = BaseApplication.getInstance().getUserState();
        Logger.debug("state",state+"");
        switch (state) {
            case 1:
                changeTxtAndClick(R.string.familycloud_to_login, LoginActivity.class);
                break;
            // Unlike case 1, cls is left unchanged, so the button opens whatever target it already
            // had, LoginActivity by default.
            case 3:
                defaultFirstPageButton.setVisibility(View.VISIBLE);
                defaultFirstPageShowTxt.setText(R.string.familycloud_to_create_family);
                break;
            default:
                // Every other state depends on the stored familyID; an empty one gives the same
                // prompt as case 3.
                if (BaseSharedPreferences.getString("familyID").isEmpty()) {
                    defaultFirstPageButton.setVisibility(View.VISIBLE);
                    defaultFirstPageShowTxt.setText(R.string.familycloud_to_create_family);
                } else {
                    sendRequestToCloud();
                }
                break;
        }
    }

    private void sendRequestToCloud() {
        // Pick the connector type matching the configured cloud
        int daoType;
        if (StorageConstants.CLOUD_TYPE.WOCLOUD == cloudeType) {
            daoType = Constants.DEVICE.WOY;
        } else if (StorageConstants.CLOUD_TYPE.OCEANCLOUD == cloudeType) {
            daoType = Constants.DEVICE.HWY;
        } else {
            daoType = Constants.DEVICE.UNKNOWN;
        }
        // The connector gets myHandler, so its reply is handled in callBack.
        ConnectorFactory.createConnector(daoType).getUserSpace(myHandler, getActivity());
    }

   
    /**
     * Prompts for the gateway password, and also a gateway user name when Util.isOntSupportSSL is
     * true, then checks them through OntPwdService. callBack opens this dialog for code 1550.
     */
    private void showInputPwdDialog() {
        final LayoutInflater factory = LayoutInflater.from(getActivity());
        spDialog = new AppBasicDialog(getActivity(), R.style.appBasicDialog);
        
        View view = factory.inflate(R.layout.dialog_enterpassword, null);
        final EditTextWithClear enterPassward = (EditTextWithClear) view.findViewById(R.id.enter_inputontpwd);
        final EditTextWithClear ontUserName = (EditTextWithClear) view.findViewById(R.id.enter_inputontusername);
        // The user name row and its divider are made visible only in SSL mode, which matches the
        // extra user name check in the OK handler.
        if (Util.isOntSupportSSL()) {
            View viewLine = view.findViewById(R.id.view_line_ont);
            viewLine.setVisibility(View.VISIBLE);
            LinearLayout lytOntUserName = (LinearLayout) view.findViewById(R.id.lyt_ontusername);
            lytOntUserName.setVisibility(View.VISIBLE);
            ontUserName.setHint(R.string.createfamily_notice_inputontusername);
        }
        enterPassward.setHint(R.string.createfamily_notice_inputontpwd);
        enterPassward.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        
        ViewHelper.applySecurityEditText(enterPassward.getEdtInput());
        
        spDialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // The tip icon opens a second dialog with help content whose only button closes it.
        ImageView iv = (ImageView) view.findViewById(R.id.iv_usb_tip);
        iv.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                final AppBasicDialog IVDialog = new AppBasicDialog(getActivity(), R.style.appBasicDialog);
                View viewTogetPassword = factory.inflate(R.layout.dialog_toget_password, null);
                IVDialog.addContentView(viewTogetPassword, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                
                Button btnQuit = (Button) viewTogetPassword.findViewById(R.id.positive_btn);
                btnQuit.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View view) {
                        IVDialog.dismiss();
                    }
                });
                IVDialog.show();
                
            }
        });
        
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.dialog_checkBox);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking the box shows a tip dialog with a single dismiss button; checking it
                // does nothing here.
                if (!isChecked) {
                    final AppBasicDialog.Builder checkDialog = new AppBasicDialog.Builder(getActivity(), Boolean.valueOf(false));
                    checkDialog.setTitle(R.string.storage_tip);
                    checkDialog.setMessage(R.string.storage_tip_content);
                    checkDialog.setNegativeButton(R.string.storage_i_know, new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    checkDialog.setPositiveButton(null, null);
                    checkDialog.create().show();
                }
            }
        });
        
        ((Button) view.findViewById(R.id.positive_btn)).setText(R.string.dialog_OK);
        ((Button) view.findViewById(R.id.negative_btn)).setText(R.string.dialog_Cancle);

        ((Button) view.findViewById(R.id.positive_btn)).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // An empty trimmed password returns without closing the dialog, so the user can
                // retry.
                String ontPwd = enterPassward.getText().trim();
                if (0 == ontPwd.length()) {
                    return;
                }
                
                String ontUser = "";
                // The user name is required only in SSL mode; otherwise an empty user name is
                // sent.
                if (Util.isOntSupportSSL()) {
                    ontUser = ontUserName.getText().trim();
                    if (0 == ontUser.length()) {
                        return;
                    }
                }
                
                // The dialog closes before the check starts; OntPwdService gets myHandler, so its
                // result is handled in callBack.
                spDialog.dismiss();
                OntPwdService ontPwdService = new OntPwdService(getActivity(), myHandler);
                ontPwdService.checkOntPwd(ontUser, ontPwd);
            }
        });
        
        ((Button) view.findViewById(R.id.negative_btn)).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                spDialog.dismiss();
            }
        });
        spDialog.show();
    }

    public void sendRequestToTYYEcloud() {
    }
    
    /**
     * Rebuilds listItem from scratch: a new header, a cloud entry named by the family_ecloud_save
     * string with the given state, then the current disc rows. The default page is hidden because
     * there is now something to list. Used for failed space requests, timeouts and token failures.
     */
    private void refreshCloudStorageListItem(int connectState) {
        listItem.clear();
        cloudStorageListItem.clear();
        FamilyStorageBean cloundBeanHeader = new FamilyStorageBean();
        cloundBeanHeader.beanType = Constants.STORAGE_BEAN_TYPE.CLOUND_STORAGE;
        cloundBeanHeader.connectState = Constants.STORAGE_CONNECT_STATE.NO_NEED_CONNECT;
        cloundBeanHeader.setStorageFlag(1);
        cloudStorageListItem.add(0, cloundBeanHeader);
        
        FamilyStorageBean warStoragebean = new FamilyStorageBean();
        warStoragebean.setStorageFlag(1);
        warStoragebean.setName(getActivity().getResources().getString(R.string.family_ecloud_save));
        warStoragebean.connectState = connectState;
        cloudStorageListItem.add(1, warStoragebean);
        
        listItem.addAll(cloudStorageListItem);
        
        listItem.addAll(usbStorageListItem);
        defaultPage.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }

    /**
     * Posts a message to myHandler after dropping any queued message with the same what, so only
     * the latest message of each kind is pending.
     */
    public void sendMsgToHandler(int what, Object obj) {
        
        myHandler.removeMessages(what);
        Message msg = myHandler.obtainMessage();
        msg.what = what;
        msg.obj = obj;
        myHandler.sendMessage(msg);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug("onResume", "onResume");
        refreshListView();
    }

    /**
     * Reloads the list from the caches and starts new requests. The cloud view lists only the
     * cloud section; the local view also requests the disc list with getDiskInfo.
     */
    public void refreshListView() {
        if (!isPrepared) {
            Logger.debug("FamilyStorageFragment--860", "FamilyStorageFragment is not prepared! no fresh");
            return;
        } else {
            Logger.debug("FamilyStorageFragment", "start refreshListView");
            boolean isCloudStorage = "0".equals(storageType);
            int loadTipId = isCloudStorage ? R.string.wo_storage_item : R.string.local_storage_item;
            RestUtil.dataLoading(topTitle, loadTipId, topProgressBar, 3);
            topProgressBar.setVisibility(View.VISIBLE);
            // listItem is emptied first and addCloudListItem puts the cached cloud rows back, so
            // disc rows stay out until a later reply rebuilds the list.
            listItem.clear();
            if (isCloudStorage) {
                addCloudListItem();
                freashCloud();
                
            } else {
                // Replaces the loading title set above with the wo_storage text while the requests
                // run.
                RestUtil.dataLoading(topTitle, R.string.wo_storage, topProgressBar, 3);
                topProgressBar.setVisibility(View.VISIBLE);
                listItem.clear();
                addCloudListItem();
                adapter.notifyDataSetChanged();
                freashCloud();
                // The disc reply is handled in callBack under what code 2; until then listItem
                // holds only the cloud rows.
                getDiskInfo(myHandler);
            }
            
            adapter.notifyDataSetChanged();
        }
    }

    private void freashCloud() {
        // A request is sent only when there is no cache, or when the cached cloud entry at index 1
        // is in state CONNECTING. The size check keeps get(1) in range.
        if (!cloudStorageListItem.isEmpty()) {
            if (cloudStorageListItem.size() >= 2 && (cloudStorageListItem.get(1)
            .connectState == Constants.STORAGE_CONNECT_STATE.CONNECTING)) {
                sendRequestToCloud();
            }
        } else {
            sendRequestToCloud();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 201 with result RESPONSE_AMOUNT_CHANGED triggers a reload.
        if (requestCode == CODE_REQ_ONT_STORAGE && resultCode == Constants.INTCODE.RESPONSE_AMOUNT_CHANGED) {
            refreshListView();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Refreshes each time the fragment is marked visible; before onCreateView finishes,
        // refreshListView returns at once.
        if (isVisibleToUser) {
            Logger.debug("FamilyStorageFragment--893", "familystoragefragment.setUserVisibleHint(true) ...");
            refreshListView();
        } else {
            Logger.debug("FamilyStorageFragment--898", "familystoragefragment.setUserVisibleHint(false) ...");

        }
    }
    
    /**
     * Shared cancel listener that only closes the dialog.
     */
    private static DialogInterface.OnClickListener dlgClickLst = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };
    
    /**
     * OK handler of the rename dialog. It keeps the builder to read the typed name at click time,
     * along with the mount path and old name captured when the dialog opened.
     */
    private class RihgtclickListener implements DialogInterface.OnClickListener {
        AppBasicDialog.Builder mBuilder;
        String diskMount = "";
        String oldName = "";
        public RihgtclickListener(AppBasicDialog.Builder mBuilder, String diskMount, String oldName) {
            this.mBuilder = mBuilder;
            this.diskMount = diskMount;
            this.oldName = oldName;
        }
        @Override
        public void onClick(DialogInterface dialog, int which) {
            String niuName = mBuilder.getEditValue();
            // An empty name, null, or the literal text "null" in any letter case is refused with a
            // toast, and the method returns before dismiss.
            if (niuName == null || niuName.isEmpty() || niuName.equalsIgnoreCase("null")) {
                ToastUtil.show(getActivity(), R.string.DiskNameIsNotNull);
                return;
            }
            
            // The comparison is case sensitive: renaming "Disk1" to "disk1" sends a request, while
            // an unchanged name only closes the dialog.
            if (!niuName.equals(oldName)) {
                // Connector type ONT carries the disc rename; the mount path and old name
                // identify the disc.
                ConnectorFactory.createConnector(Constants.DEVICE.ONT)
                        .changeDiscName(myHandler, getActivity(), diskMount, oldName, niuName);
            }
            dialog.dismiss();
        }

    }
    
    private void setLocalItemList(List<FamilyStorageBean> localItemList) {
        this.localItemList = localItemList;
    }
    
    /**
     * Dispatches each handler message by its what code. Cloud codes rebuild the cloud section,
     * disc codes rebuild the disc section, and the password codes stop the loading bar; other
     * codes are ignored.
     */
    @Override
    public void callBack(Message msg) {
        isPrepared = true;
        // Messages that arrive while the fragment is not added are dropped, since getActivity,
        // getResources and getString need an attached fragment.
        if (isAdded()) {
            switch (msg.what) {
                case Constants.ONT_COMMAND.GET_DISC_INF:
                    getDiscInfo(msg);
                    break;
                case Constants.ONT_COMMAND.RENAME_DISC:
                    reNameDisc(msg);
                    break;
                // Code 2 is the what code getDiskInfo sends with, so this is the DiscList reply.
                case 2:
                    localErrBack(msg);
                    break;
                case 101:
                    ToastUtil.showToastByApplication(getResources().getString(R.string.nd_networktomeout));
                    // The cloud section is rebuilt with the entry in the timeout state, as for
                    // GET_STORAGE_SPACE_FAILED.
                    refreshCloudStorageListItem(Constants.STORAGE_CONNECT_STATE.UNCONNECTED);
                    break;
                case StorageConstants.WO_CLOUD.GET_TOKEN_FAILED:
                    // In the view opened with storage "1", a token failure leaves the list as it
                    // is.
                    if(!"1".equals(storageType)){
                        woTokenFailBack(msg);
                    }
                    break;
                case StorageConstants.WO_CLOUD.GET_STORAGE_SPACE_SUCESS:
                    // Rebuilds the cloud section around the received bean, then appends the disc
                    // rows after it.
                    listItem.clear();
                    cloudStorageListItem.clear();
                    FamilyStorageBean cloundBeanHeader = new FamilyStorageBean();
                    cloundBeanHeader.beanType = Constants.STORAGE_BEAN_TYPE.CLOUND_STORAGE;
                    cloundBeanHeader.connectState = Constants.STORAGE_CONNECT_STATE.NO_NEED_CONNECT;
                    cloundBeanHeader.setStorageFlag(1);
                    cloudStorageListItem.add(0, cloundBeanHeader);
                    
                    // msg.obj must be a FamilyStorageBean here. The bean is reused as the cloud
                    // entry and overwritten with state CONNECTED and storage flag 1.
                    FamilyStorageBean warStoragebean = (FamilyStorageBean) msg.obj;
                    warStoragebean.connectState = Constants.STORAGE_CONNECT_STATE.CONNECTED;
                    warStoragebean.setStorageFlag(1);
                    cloudStorageListItem.add(1, warStoragebean);
                    listItem.addAll(cloudStorageListItem);
                    
                    listItem.addAll(usbStorageListItem);
                    defaultPage.setVisibility(View.GONE);
                    // Shows the free size, the percent_available text and the total size, each
                    // formatted by FormatSize.
                    bottomWholeStorageDescription.setText(FormatSize.formatStorageSize(warStoragebean.getFreeSize()) + 
                            getString(R.string.percent_available) + FormatSize.formatStorageSize(warStoragebean.getTotalSize()));
                    // Percent used in long arithmetic, with 0 for a zero total. Example: used 30
                    // and total 120 give 3000 / 120 = 25; the 100L keeps the product out of int
                    // range.
                    bottomProgressBar.setProgress(warStoragebean.getTotalSize() == 0L ? 0 : (int)
                            (warStoragebean.getUsedSize() * 100L / warStoragebean.getTotalSize()));
                    adapter.notifyDataSetChanged();
                    break;
                case StorageConstants.WO_CLOUD.GET_STORAGE_SPACE_FAILED:
                    refreshCloudStorageListItem(Constants.STORAGE_CONNECT_STATE.UNCONNECTED);
                    break;
                // Hides the loading bar and asks for the gateway password again through
                // showInputPwdDialog.
                case 1550:
                    Logger.debug("FamilyStorageFragment", "cash ont pwd is error");
                    topProgressBar.setVisibility(View.GONE);
                    showInputPwdDialog();
                    break;
                // Only hides the loading bar; the list stays as it is.
                case 1551:
                    Logger.debug("FamilyStorageFragment", "NO ChallengeCode");
                    topProgressBar.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    private void woTokenFailBack(Message msg) {
        // Code "017" sets state LOGIN_FAMILY_NO_REGIST. With cloudeType WOCLOUD, tapping a row in
        // that state opens RegisterTYActivity. Any other code sets UNCONNECTED.
        if (msg.obj.toString().equals("017")) {
            refreshCloudStorageListItem(Constants.STORAGE_CONNECT_STATE.LOGIN_FAMILY_NO_REGIST);
        } else {
            refreshCloudStorageListItem(Constants.STORAGE_CONNECT_STATE.UNCONNECTED);
        }
    }
    /**
     * Reads the rename reply as a JSON string. Status "0" shows success and reloads the list so
     * the new name appears; any other Status shows a failure toast. A reply without Status does
     * nothing, and unparsable text is only logged.
     */
    private void reNameDisc(Message msg) {
        String response = (String) msg.obj;
        try {
            JSONObject jsonObj = new JSONObject(response);
            if(jsonObj.has("Status")){
                String status = jsonObj.getString("Status");
                if("0".equals(status)){
                    Logger.debug("FamilyStorageFragment--617", "The success of ONT modified partition name");
                    ToastUtil.show(getActivity(), R.string.rename_success);
                    
                    refreshListView();
                }else{
                    ToastUtil.show(getActivity(), R.string.ChangeNameFailedly);
                }
            }
        }catch (JSONException e) {
            Logger.debug("FamilyStorageFragment--641", "handle the returned message of RENAME_DISC has exception",e);
        }
    }
    
    /**
     * Parses the DiscList reply from getDiskInfo into disc rows with storage flag 2 and state
     * CONNECTED, the flag that allows the rename long press and opens the disc browser on tap.
     */
    private void localErrBack(Message msg){
        String string = (String) msg.obj;
        JSONObject josn;
        JSONArray diskInfoArray;
        try {
            josn = new JSONObject(string);
            // Read before the old rows are removed, so a reply without DiscList throws, is logged,
            // and leaves the current disc rows in place.
            diskInfoArray = josn.getJSONArray("DiscList");
            listItem.removeAll(usbStorageListItem);
            usbStorageListItem.clear();
            // An empty DiscList clears the disc section and adds nothing, not even the header.
            if (diskInfoArray != null && diskInfoArray.length() > 0) {
                if (diskInfoArray.length() > 0) {
                    FamilyStorageBean ontBeanHeader = new FamilyStorageBean();
                    ontBeanHeader.beanType = Constants.STORAGE_BEAN_TYPE.ONT_STORAGE;
                    ontBeanHeader.connectState = Constants.STORAGE_CONNECT_STATE.NO_NEED_CONNECT;
                    // These rows are kept in usbStorageListItem, so a rebuild of the cloud section
                    // keeps them.
                    usbStorageListItem.add(ontBeanHeader);
                }

                for (int i = 0; i < diskInfoArray.length(); i++) {
                    // Each disc is parsed on its own: one missing a field is logged and skipped
                    // while the others are still added. Example: three entries where the second
                    // lacks MountPath give a header plus two disc rows.
                    try {
                        JSONObject json = diskInfoArray.getJSONObject(i);
                        String name = json.getString("DiscName");
                        String mountPath = json.getString("MountPath");
                        long totalSize = json.getLong("TotalSize");
                        long freeSize = json.getLong("FreeSize");
                        long usedSize = json.getLong("UsedSize");
                        FamilyStorageBean fsb = new FamilyStorageBean();
                        fsb.setName(name);
                        fsb.setTotalSize(totalSize);
                        fsb.setFreeSize(freeSize);
                        fsb.setUsedSize(usedSize);
                        fsb.setStorageFlag(2);
                        fsb.setMountPath(mountPath);
                        fsb.connectState = Constants.STORAGE_CONNECT_STATE.CONNECTED;
                        usbStorageListItem.add(fsb);
                    } catch (JSONException e) {
                        Logger.error("FamilyStorageFragment","",e);
                    }
                }
                listItem.addAll(usbStorageListItem);
            }
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            Logger.error("FamilyStorageFragment", "JSONException", e);
        }
    }

    /**
     * Handles GET_DISC_INF, whose payload is either a list of beans or something else.
     */
    private void getDiscInfo(Message msg){
        topProgressBar.setVisibility(View.GONE);
        // A list reply marks every disc with state CONNECTED and copies the rows into the
        // ONTStoragteItem singleton. An empty list adds a placeholder row in state UN_INSTALL. Any
        // other payload adds a placeholder in state UNCONNECTED.
        if (msg.obj != null && msg.obj instanceof ArrayList) {
            @SuppressWarnings("unchecked")
            List<FamilyStorageBean> localItemList = (ArrayList<FamilyStorageBean>) msg.obj;
            setLocalItemList(localItemList);
            // Removing the old disc rows before clearing the cache leaves the cloud rows in
            // listItem untouched.
            listItem.removeAll(usbStorageListItem);
            usbStorageListItem.clear();
            if (!localItemList.isEmpty()) {
                // The singleton list is cleared and refilled only for a non-empty reply; the
                // placeholder branches leave it as it was.
                ONTStoragteItem.getInstance().ONT_STORAGE_LIST_ITEM.clear();
                FamilyStorageBean ontBeanHeader = new FamilyStorageBean();
                ontBeanHeader.beanType = Constants.STORAGE_BEAN_TYPE.ONT_STORAGE;
                ontBeanHeader.connectState = Constants.STORAGE_CONNECT_STATE.NO_NEED_CONNECT;
                usbStorageListItem.add(ontBeanHeader);
                ONTStoragteItem.getInstance().ONT_STORAGE_LIST_ITEM.add(ontBeanHeader);
                for (FamilyStorageBean bean : localItemList) {
                    bean.connectState = Constants.STORAGE_CONNECT_STATE.CONNECTED;
                }
                usbStorageListItem.addAll(localItemList);
                ONTStoragteItem.getInstance().ONT_STORAGE_LIST_ITEM.addAll(localItemList);
            } else {
                listItem.removeAll(usbStorageListItem);
                usbStorageListItem.clear();
                FamilyStorageBean ontLableHeader = new FamilyStorageBean();
                ontLableHeader.beanType = Constants.STORAGE_BEAN_TYPE.ONT_STORAGE;
                ontLableHeader.connectState = Constants.STORAGE_CONNECT_STATE.NO_NEED_CONNECT;
                usbStorageListItem.add(ontLableHeader);
                
                FamilyStorageBean ontBeanHeader = new FamilyStorageBean();
                ontBeanHeader.setName(getString(R.string.famlily_storage));
                ontBeanHeader.beanType = Constants.STORAGE_BEAN_TYPE.REAL_STORAGE;
                ontBeanHeader.connectState = Constants.STORAGE_CONNECT_STATE.UN_INSTALL;
                usbStorageListItem.add(ontBeanHeader);
            }
            // Disc rows go after whatever cloud rows listItem already holds.
            listItem.addAll(usbStorageListItem);
            adapter.notifyDataSetChanged();
            
        } else {
            listItem.removeAll(usbStorageListItem);
            usbStorageListItem.clear();
            FamilyStorageBean ontLableHeader = new FamilyStorageBean();
            ontLableHeader.connectState = Constants.STORAGE_CONNECT_STATE.NO_NEED_CONNECT;
            ontLableHeader.beanType = Constants.STORAGE_BEAN_TYPE.ONT_STORAGE;
            usbStorageListItem.add(ontLableHeader);
            
            FamilyStorageBean ontBeanHeader = new FamilyStorageBean();
            ontBeanHeader.setName(getString(R.string.famlily_storage));
            ontBeanHeader.beanType = Constants.STORAGE_BEAN_TYPE.REAL_STORAGE;
            ontBeanHeader.connectState = Constants.STORAGE_CONNECT_STATE.UNCONNECTED;
            usbStorageListItem.add(ontBeanHeader);

            listItem.addAll(usbStorageListItem);
            adapter.notifyDataSetChanged();
        }
    }
}
