/*
 * Shows the signed-in user's profile (nickname, account, phone, optional email and avatar) and
 * saves changes to a nickname or avatar through the systemSettingAPP REST endpoint. onCreate loads
 * clientId, token and phone from shared preferences, then initView fills the screen from intent
 * extras and the local image caches and asks the server for the current photo MD5, downloading the
 * image if it changed. An avatar change goes from the popup to the camera or gallery, then the
 * crop activity, then setSavePhoto, which compresses and Base64-encodes the image for a
 * SET_USER_PHOTO post. A nickname comes back from ModifyNickNameActivity and is saved by the
 * confirm button as SET_USER_INFO. The userinfo intent collects "newphotoMD5" and "newname" for
 * the caller, returned on back, on the top-left button or after a successful nickname save.
 */
package com.huawei.netopen.morefind.familyinfo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.parameter.DisplayImageParameter;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.AsyncBitmapLoader;
import com.huawei.netopen.common.util.Base64;
import com.huawei.netopen.common.utils.BitmapUtil;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.utils.FileCache;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.MemoryCache;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.utils.VerificationUtil;
import com.huawei.netopen.common.view.CircleImageView;
import com.huawei.netopen.morefind.systemsetting.ModifyNickNameActivity;
import com.huawei.netopen.sc.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：用户信息
 * 
 */
public class UserInfoActivity extends UIActivity implements View.OnClickListener
{
    
    /**
     * Logging tag, also passed as the second argument of the GET_USER_INFO post.
     */
    private static final String TAG = UserInfoActivity.class.getName();
    
    /**
     * The four request codes tell apart the results handled in onActivityResult, so their values
     * must stay distinct.
     */
    private static final int REQUEST_CODE_CAMERA = 1;
    
    private static final int REQUEST_CODE_PHOTO = 2;
    
    private static final int REQUEST_CODE_CLIPIMAGE = 3;
    
    private static final int REQUEST_NICK_NAME = 4;
    
    /**
     * MIME type set on the crop intent along with the image Uri.
     */
    private static final String IMAGE_URI = "image/*";
    
    /**
     * Action string for the system crop activity started in startPhotoZoom; if no activity handles
     * it, startActivityForResult throws ActivityNotFoundException.
     */
    private static final String CLIP_PHOTO = "com.android.camera.action.CROP";
    
    // 这个特征代表着“比例”，在裁减的时候会输出比例
    private static final int ASPECT_X = 1;
    
    /**
     * Equal aspect values make the crop frame square.
     */
    private static final int ASPECT_Y = 1;
    
    // 这个特征代表着“大小”，在裁减的时候会输出大小
    private static final int OUTPUT_X = 150;
    
    /**
     * The cropped output is 150 by 150 pixels.
     */
    private static final int OUTPUT_Y = OUTPUT_X;
    
    /**
     * Extras key under which the crop activity returns its bitmap, because return-data is set to
     * true.
     */
    private static final String DATA = "data";
    
    // 缓存到本地的临时图片文件名
    private static final String PHPTO_TEMP_NAME = "temp_photo.jpg";
    
    private LinearLayout loadImg;
    
    private CircleImageView photoImg;
    
    private TextView name;
    
    private TextView account;
    
    private TextView phoneNum;
    
    /**
     * Read once in getDataByShare and sent with every request this screen makes.
     */
    private String clientId;
    
    private String phone;
    
    private String token;
    
    private Button confirm;
    
    /**
     * Filled in getDataByShare, but each request below builds its own parameter map.
     */
    private Map<String, String> map = new HashMap<String, String>();
    
    private View topdefaultInclud;
    
    private ImageView topleftButton;
    
    private ImageView toprightButton;
    
    private TextView topcenterTitle;
    
    private TextView setImg;
    
    private LinearLayout lleditnickname;
    
    /**
     * Assigned only on the camera path when storage exists; onActivityResult crops from it and
     * deletes it after the crop returns.
     */
    private File tempFile;
    
    /**
     * Result intent that gathers extras across the screen's lifetime and is handed to setResult.
     */
    private Intent userinfo;
    
    private AsyncBitmapLoader asyncLoader;
    
    private MemoryCache memoryCache;
    
    private FileCache fileCache;
    
    /**
     * Loading dialog for the nickname save; mDialogImage below is the non-cancelable one for the
     * photo upload, and both are dismissed in the shared response callbacks.
     */
    private Dialog mDialog;
    
    private Dialog mDialogImage;
    
    /**
     * MD5 of the avatar the caller already shows, or an empty string; compared against the
     * server's value to decide whether to download.
     */
    private String oldPhotoMD5;
    
    /**
     * Latest photo MD5 known from the server; when it is non-empty, leaving the screen reports it
     * to the caller.
     */
    private String newPhotoMD5;
    
    /**
     * Bottom sheet with take-photo, pick-photo and cancel buttons, created once in popWindow and
     * toggled by showPopupWindow.
     */
    private PopupWindow popupWindow;
    
    
    private View mPopwindow;
    
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info);
        // The caches and the loader must exist before initView, which reads them to show the
        // avatar.
        memoryCache = MemoryCache.getInstance(this);
        fileCache = new FileCache(this);
        asyncLoader = new AsyncBitmapLoader(this);
        // Credentials must be loaded before initView, because getUserPhotoMD5 sends them.
        getDataByShare();
        
        topdefaultInclud = findViewById(R.id.set_family_info_default_includ);
        topleftButton = (ImageView) topdefaultInclud.findViewById(R.id.topdefault_leftbutton);
        toprightButton = (ImageView) topdefaultInclud.findViewById(R.id.topdefault_rightbutton);
        topcenterTitle = (TextView) topdefaultInclud.findViewById(R.id.topdefault_centertitle);
        lleditnickname = (LinearLayout) findViewById(R.id.ll_editnickname);
        topcenterTitle.setText(R.string.family_info);
        toprightButton.setVisibility(View.GONE);
        initView();
    }
    
    private void initView()
    {
        // The email row and its divider appear only when Util.isBelarusVersion returns true,
        // filled from the stored "email" preference.
        if(Util.isBelarusVersion(UserInfoActivity.this)){
            findViewById(R.id.view_horiz_line).setVisibility(View.VISIBLE);
            ((LinearLayout)findViewById(R.id.ll_bindemail)).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.userinfo_email)).setText(BaseSharedPreferences.getString("email"));
        }
        confirm = (Button) findViewById(R.id.set_user_info_confirm);
        confirm.setOnClickListener(this);
        name = (TextView) findViewById(R.id.tv_nickname);
        name.setHint(R.string.input_new_name);
        account = (TextView) findViewById(R.id.userinfo_account);
        phoneNum = (TextView) findViewById(R.id.userinfo_phoneNum);
        setImg = (TextView) findViewById(R.id.click_set_img);
        setImg.setClickable(true);
        setImg.setOnClickListener(this);
        photoImg = (CircleImageView) findViewById(R.id.set_img);
        userinfo = new Intent();
        Intent intent = getIntent();
        // Avatar lookup order is the memory cache keyed by MD5, then the cached file of that MD5;
        // if both miss, the view keeps its default until getUserPhotoMD5 may fetch the image.
        if (intent.hasExtra("photoMD5"))
        {
            oldPhotoMD5 = intent.getStringExtra("photoMD5");
            Bitmap bitmap = memoryCache.get(oldPhotoMD5);
            if (bitmap != null)
            {
                photoImg.setImageBitmap(bitmap);
            }
            else
            {
                File file = fileCache.getFile(oldPhotoMD5);
                if (file.exists())
                {
                    String pathName = file.getAbsolutePath();
                    // Decodes the file at its own stored width and height.
                    Bitmap fileBitmap = BitmapUtil.getBitmap(pathName,
                            BitmapUtil.getBitMapSize(pathName).getWidth(),
                            BitmapUtil.getBitMapSize(pathName).getHeight());
                    if (fileBitmap != null)
                    {
                        photoImg.setImageBitmap(fileBitmap);
                    }
                }
            }
        }
        else
        {
            // An empty string rather than null lets getUserPhotoMD5 call equals safely, and makes
            // any non-empty server MD5 count as changed.
            oldPhotoMD5 = "";
        }
        if (intent.hasExtra("name"))
        {
            name.setText(intent.getStringExtra("name"));
        }
        if (intent.hasExtra("account"))
        {
            account.setText(intent.getStringExtra("account"));
        }
        // The phone number comes from shared preferences, not from the intent.
        phoneNum.setText(phone);
        topleftButton.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // Same result handling as the back key: add the photo MD5 when one is known,
                // always add the current name text, return RESULT_OK and close.
                if (!StringUtils.isEmpty(getNewPhotoMD5()))
                {
                    userinfo.putExtra("newphotoMD5", getNewPhotoMD5());
                    setResult(Activity.RESULT_OK, userinfo);
                }
                userinfo.putExtra("newname", name.getText().toString());
                setResult(Activity.RESULT_OK, userinfo);
                finish();
            }
        });
        lleditnickname.setOnClickListener(this);
        photoImg.setOnClickListener(this);
        loadImg = (LinearLayout) findViewById(R.id.img_set);
        loadImg.setClickable(true);
        loadImg.setOnClickListener(this);
        // Runs asynchronously; its callback may call getUserImage once the server answers.
        getUserPhotoMD5();
        // The popup must be built here, because onClick and showPopupWindow use popupWindow
        // without a null check.
        popWindow();
    }
    
    private void getDataByShare()
    {
        token = BaseSharedPreferences.getString("token");
        clientId = BaseSharedPreferences.getString("clientId");
        phone = BaseSharedPreferences.getString("phone");
        map.put("clientId", clientId);
        map.put("token", token);
    }
    
    /**
     * One listener serves both the activity's views and the popup's buttons, dispatched by view
     * id.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        // 取消
            case R.id.btn_declear:
            {
                popupWindow.dismiss();
                break;
            }
            // 拍照选取图片
            case R.id.btn_photo:
            {
                // The popup is dismissed before the camera opens, so it is not still showing when
                // the user returns.
                popupWindow.dismiss();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // 判断存储卡是否可以用，可用进行存储
                if (Util.isSdcardExist())
                {
                    // Only when storage exists does the camera get EXTRA_OUTPUT; tempFile then
                    // holds the full capture for the crop step, and otherwise tempFile is left
                    // unchanged.
                    tempFile = new File(Environment.getExternalStorageDirectory(), PHPTO_TEMP_NAME);
                    Uri uri = Uri.fromFile(tempFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                }
                startActivityForResult(intent, REQUEST_CODE_CAMERA);
                break;
            }
            // 本地选择图片
            case R.id.btn_camera:
            {
                popupWindow.dismiss();
                // Gallery pick; the Uri it returns goes straight to startPhotoZoom.
                Intent photo = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(photo, REQUEST_CODE_PHOTO);
                break;
            }
            
            // Tapping the avatar or the "set image" text opens the same popup.
            case R.id.set_img:
            {
                showPopupWindow();
                break;
            }
            case R.id.set_user_info_confirm:
            {
                // The dialog is shown first; setFamilyInfo dismisses it on a failed check or on
                // either response.
                mDialog = RestUtil.createLoadingDialog(this, getString(R.string.loading));
                mDialog.show();
                String inputname = name.getText().toString();
                // No photo is sent for a nickname save.
                setFamilyInfo(null, inputname, "SET_USER_INFO");
                break;
            }
            case R.id.click_set_img:
            {
                showPopupWindow();
                Logger.debug(TAG, "click_set_img");
                break;
            }
            case R.id.ll_editnickname:
            {
                // Editing happens in another screen; the new name comes back as REQUEST_NICK_NAME
                // and only reaches the server when confirm is pressed.
                Intent intentToEditNiceName = new Intent(this, ModifyNickNameActivity.class);
                intentToEditNiceName.putExtra("nicknameOld", name.getText().toString());
                startActivityForResult(intentToEditNiceName, REQUEST_NICK_NAME);
                break;
            }
            default:
                break;
        }
    }
    
    /**
     * The saveType value chooses both the request body and the success handling. For example,
     * nickname "Tom" sends systemPara {"setType":"SET_USER_INFO","name":"Tom"}, while a photo save
     * sends setType SET_USER_PHOTO plus the Base64 photo. Both go with clientId and token to the
     * same endpoint.
     */
    private void setFamilyInfo(final String photo, final String userNick, final String saveType)
    {
        JSONObject usertemPara = new JSONObject();
        try
        {
            if ("SET_USER_PHOTO".equals(saveType)) // 设置用户头像
            {
                usertemPara.put("setType", "SET_USER_PHOTO");
                usertemPara.put("photo", photo);
            }
            else if ("SET_USER_INFO".equals(saveType)) // 设置用户信息
            {
                // userNick must be non-null here; an empty name stops before any request, after
                // closing the dialog and showing a toast.
                if (userNick.isEmpty())
                {
                    if (mDialog != null)
                    {
                        mDialog.dismiss();
                    }
                    ToastUtil.show(this, R.string.set_nickname);
                    return;
                }
                
                // A true result from checkName means the name is rejected with the
                // illegal-characters toast.
                if (VerificationUtil.checkName(userNick))
                {
                    if (mDialog != null)
                    {
                        mDialog.dismiss();
                    }
                    ToastUtil.show(this, R.string.contains_illegal_characters_tip);
                    return;
                }
                usertemPara.put("setType", "SET_USER_INFO");
                usertemPara.put("name", userNick);
            }
        }
        catch (Resources.NotFoundException e)
        {
            // These exceptions are only logged; the request still goes out with whatever fields
            // were already put.
            Logger.error(TAG, "", e);
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        
        Map<String, String> params = new HashMap<String, String>();
        params.put("clientId", clientId);
        params.put("token", token);
        params.put("systemPara", usertemPara.toString());
        // The nickname itself is passed as the second argument of the post.
        HttpProxy.getInstance()
            .post(new SoftReference<Context>(UserInfoActivity.this),
                userNick,
                RestUtil.getPath() + "rest/systemSettingAPP?",
                params,
                null,
                new IHWHttp.HttpResponse<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        // The callback is shared by both save types, so both dialogs are dismissed
                        // whichever one is open.
                        if (mDialog != null)
                        {
                            mDialog.dismiss();
                        }
                        if (mDialogImage != null)
                        {
                            mDialogImage.dismiss();
                        }
                        
                        JSONObject responeseJson = null;
                        try
                        {
                            responeseJson = new JSONObject(response);
                        }
                        catch (JSONException e)
                        {
                            Logger.error(TAG, "", e);
                        }
                        
                        // A response that is not valid JSON leaves the screen unchanged, with no
                        // toast.
                        if (responeseJson == null)
                        {
                            return;
                        }
                        
                        // An error code of "0" means success; any other code is shown through
                        // ErrorCode.getErrorMsg.
                        String errorCode = RestUtil.getErrorCode(responeseJson);
                        if ("0".equals(errorCode))
                        {
                            if ("SET_USER_PHOTO".equals(saveType))
                            {
                                try
                                {
                                    // systemParaResult is itself a JSON string, parsed again to
                                    // get the new photo MD5, which becomes the cache key.
                                    String phMD5 = new JSONObject(responeseJson.getString("systemParaResult")).getString("photoMD5");
                                    userinfo.putExtra("newphotoMD5", phMD5);
                                    setNewPhotoMD5(phMD5);
                                    setResult(Activity.RESULT_OK, userinfo);
                                    // Storing the MD5 in preferences lets getUserImage treat it as
                                    // current later and skip the download when a cache holds it.
                                    BaseSharedPreferences.setString("photoMD5", phMD5);
                                    // The uploaded Base64 data is decoded again locally, scaled to
                                    // photoImg's current size, instead of downloading the image
                                    // back.
                                    ByteArrayInputStream stream = new ByteArrayInputStream(Base64.decode(photo));
                                    Bitmap bitmap = BitmapUtil.decodeStream(stream, photoImg.getWidth(), photoImg.getHeight());
                                    bitmap = BitmapUtil.compressBitmap(bitmap);
                                    if (bitmap == null)
                                    {
                                        Logger.debug(TAG, "bitmap is null");
                                    }
                                    else
                                    {
                                        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                                        // The file cache gets a PNG at quality 100 and the memory
                                        // cache gets the bitmap, both keyed by the new MD5,
                                        // matching the lookup order in initView.
                                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                                        ByteArrayInputStream inStream = new ByteArrayInputStream(outStream.toByteArray());
                                        File file = fileCache.getFile(phMD5);
                                        fileCache.writeToFile(inStream, file);
                                        memoryCache.put(phMD5, bitmap);
                                        photoImg.setImageBitmap(bitmap);
                                    }
                                    
                                }
                                catch (JSONException e)
                                {
                                    Logger.error(TAG, "", e);
                                }
                                catch (IOException e)
                                {
                                    Logger.error(TAG, "", e);
                                }
                            }
                            else if ("SET_USER_INFO".equals(saveType))
                            {
                                // A saved nickname updates the "nickName" preference, returns
                                // "newname" and closes the screen.
                                ToastUtil.show(UserInfoActivity.this, R.string.set_userinfo_success);
                                userinfo.putExtra("newname", userNick);
                                BaseSharedPreferences.setString("nickName", userNick);
                                setResult(Activity.RESULT_OK, userinfo);
                                finish();
                            }
                        }
                        else
                        {
                            if (mDialog != null)
                            {
                                mDialog.dismiss();
                            }
                            if (mDialogImage != null)
                            {
                                mDialogImage.dismiss();
                            }
                            ToastUtil.show(getApplicationContext(), ErrorCode.getErrorMsg(errorCode));
                        }
                    }
                    
                    @Override
                    public void onErrorResponse(Exception error)
                    {
                        if (mDialog != null)
                        {
                            mDialog.dismiss();
                        }
                        if (mDialogImage != null)
                        {
                            mDialogImage.dismiss();
                        }
                        Logger.error(TAG, "setFamilyInfo", error);
                        // The failure toast text depends on which save was attempted.
                        if ("SET_USER_PHOTO".equals(saveType))
                        {
                            Toast.makeText(getApplicationContext(), R.string.set_userinfo_image_faild, Toast.LENGTH_SHORT)
                                .show();
                        }
                        else
                        {
                            Toast.makeText(getApplicationContext(), R.string.set_userinfo_faild, Toast.LENGTH_SHORT)
                                .show();
                        }
                    }
                });
    }
    
    /**
     * Inflates the popup layout and routes its three buttons to this activity's onClick.
     */
    private void initPopwindowView()
    {
        mPopwindow = LayoutInflater.from(this).inflate(R.layout.popupwindow_photo, null);
        // 获取层里面的控件
        Button btnTakePhoto = (Button) mPopwindow.findViewById(R.id.btn_photo);
        btnTakePhoto.setOnClickListener(this);
        Button btnPickPhoto = (Button) mPopwindow.findViewById(R.id.btn_camera);
        btnPickPhoto.setOnClickListener(this);
        Button btnCancel = (Button) mPopwindow.findViewById(R.id.btn_declear);
        btnCancel.setOnClickListener(this);
        
    }
    
    private void popWindow()
    {
        // 初始化控件
        initPopwindowView();
        // 新建一个PopuWidow的时候，拿到一个自己定义的View
        popupWindow = new PopupWindow(mPopwindow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // 用于PopupWindow的View里面的EditText的单击事件，因为PopupWindow里面默认单击是获取焦点，单击其他屏幕会消失
        popupWindow.setFocusable(true);
        //点击空白区返回
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        // 再创建对象的时候设置popwindow的背景颜色,必须要设置(先创建背景对象，在设置给popwindow)
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        //如果输入框被遮盖，可将SOFT_INPUT_ADJUST_RESIZE改为SOFT_INPUT_ADJUST_PAN
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Tapping the area above the buttons calls showPopupWindow, which dismisses the popup
        // because it is showing.
        mPopwindow.findViewById(R.id.view_top).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showPopupWindow();
            }
        });
    }
    
    /**
     * Toggles the popup: shows it anchored to the bottom of the window with no offset, or
     * dismisses it if it is already visible.
     */
    private void showPopupWindow()
    {
        if (!popupWindow.isShowing())
        {
            popupWindow.showAtLocation(mPopwindow, Gravity.BOTTOM, 0, 0);
        }
        else
        {
            popupWindow.dismiss();
        }
    }
    
    // 处理返回数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // After a capture, cropping starts from tempFile only on RESULT_OK and only when storage
        // exists, which is the same condition under which tempFile was set.
        if (requestCode == REQUEST_CODE_CAMERA) // 拍照完成回调
        {
            if (resultCode == Activity.RESULT_OK)
            {
                // 判断存储卡是否可以用，可用进行存储
                if (Util.isSdcardExist())
                {
                    // 将保存在本地的图片取出进行裁剪
                    startPhotoZoom(Uri.fromFile(tempFile));
                }
            }
            
        }
        else if (requestCode == REQUEST_CODE_PHOTO) // 访问相册完成回调
        {
            // A gallery result needs RESULT_OK and a non-null intent carrying the picked Uri.
            if (resultCode == Activity.RESULT_OK && data != null)
            {
                Uri uri = data.getData();
                startPhotoZoom(uri);
            }
            
        }
        else if (requestCode == REQUEST_CODE_CLIPIMAGE) // 访问剪切头像回调显示在界面
        {
            // The crop result is used whenever it carries an intent, whatever resultCode is.
            if (data != null)
            {
                setSavePhoto(data);
            }
            // This also runs after gallery crops, when tempFile may be null or point at an older
            // or already deleted capture; delete then just returns false, which is logged.
            if (tempFile != null)
            {
                boolean isDeleted = tempFile.delete();
                Logger.debug(TAG, "tempFile.delete()=" + isDeleted);
            }
            
        }
        else if (requestCode == REQUEST_NICK_NAME && resultCode == Activity.RESULT_OK && data != null)
        {
            // Only updates the displayed name; saving still needs the confirm button.
            name.setText(data.getStringExtra("newname"));
        }
    }
    
    /**
     * 功能： 1.根据返回的Uri裁剪图片 参数： Uri 返回：无
     */
    public void startPhotoZoom(Uri uri)
    {
        // Asks the crop activity for a square 150 by 150 JPEG, scaled up if needed, with the
        // bitmap returned in the result extras under "data" rather than written to a file.
        Intent intent = new Intent(CLIP_PHOTO);
        // 这步很重要，根据URI及数据类型(图片类型)显示原图片
        intent.setDataAndType(uri, IMAGE_URI);
        intent.putExtra("crop", true);
        // 宽高的截取比例
        intent.putExtra("aspectX", ASPECT_X);
        intent.putExtra("aspectY", ASPECT_Y);
        // 宽高的截取大小
        intent.putExtra("outputX", OUTPUT_X);
        intent.putExtra("outputY", OUTPUT_Y);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("return-data", true);
        startActivityForResult(intent, REQUEST_CODE_CLIPIMAGE);
    }
    
    public void setSavePhoto(Intent picdata)
    {
        Bundle extras = picdata.getExtras();
        // Reads the cropped bitmap stored under the "data" key.
        Bitmap bitmap = extras.getParcelable(DATA);
        if (bitmap != null)
        {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            int options = 100;
            // Integer division means compression continues while the data is at least 205824 bytes
            // (201 KB). A 350 KB result is re-encoded at quality 100, 90, 80 and so on until it
            // drops to 200 KB or less; after the quality-10 pass, options reaches 0 and the loop
            // stops.
            while (bos.toByteArray().length / 1024 > 200)
            { // 循环判断如果压缩后图片是否大于200kb,大于继续压缩
                bos.reset();// 重置baos即清空baos
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, bos);// 这里压缩options%，把压缩后的数据存放到baos中
                options -= 10;
                if (options <= 0)
                {
                    break;
                }
            }
            byte[] userInfoByte = bos.toByteArray();
            // The final JPEG bytes travel as a Base64 string in the photo field of systemPara.
            String inputphotoDate = Base64.encode(userInfoByte);
            mDialogImage = RestUtil.createLoadingDialog(this, getString(R.string.loading));
            // Non-cancelable, so the user cannot dismiss it while the upload is in progress; the
            // response callbacks close it.
            mDialogImage.setCancelable(false);
            mDialogImage.show();
            setFamilyInfo(inputphotoDate, "", "SET_USER_PHOTO");
        }
    }
    
    /**
     * Sends GET_USER_INFO and reads the photo MD5 from systemParaResult in the response.
     */
    private void getUserPhotoMD5()
    {
        JSONObject obj = new JSONObject();
        try
        {
            obj.put("setType", "GET_USER_INFO");
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("clientId", clientId);
        params.put("token", token);
        params.put("systemPara", obj.toString());
        HttpProxy.getInstance()
            .post(new SoftReference<Context>(UserInfoActivity.this),
                TAG,
                RestUtil.getPath() + "rest/systemSettingAPP?",
                params,
                null,
                new IHWHttp.HttpResponse<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        try
                        {
                            // An empty response is ignored without a toast.
                            if (response.length() == 0)
                            {
                                return;
                            }
                            JSONObject json = new JSONObject(response);
                            String errCode = RestUtil.getErrorCode(json);
                            String systemParaResult = JsonUtil.getParameter(json, "systemParaResult");
                            if ("0".equals(errCode))
                            {
                                // The MD5 is stored even when it matches the old one, so leaving
                                // the screen still reports it to the caller.
                                setNewPhotoMD5(JsonUtil.getParameter(new JSONObject(systemParaResult), "photoMD5"));
                                String newPicMD5 = getNewPhotoMD5();
                                // A download is only considered when the server's MD5 differs from
                                // the one the caller passed, for example "" versus any real value.
                                if (!oldPhotoMD5.equals(newPicMD5))
                                {
                                    getUserImage(newPicMD5);
                                }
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
                        ToastUtil.show(UserInfoActivity.this.getApplicationContext(), R.string.error_timeout_info);
                    }
                });
    }
    
    /**
     * Loads the avatar through asyncLoader, keyed by MD5, with a GET_USER_PHOTO request; an empty
     * MD5 does nothing.
     */
    private void getUserImage(String phoheMD5)
    {
        if (!StringUtils.isEmpty(phoheMD5))
        {
            String url = RestUtil.getPath() + "rest/systemSettingAPP?";
            Map<String, String> params = new HashMap<String, String>();
            params.put("clientId", clientId);
            params.put("token", token);
            JSONObject obj = new JSONObject();
            try
            {
                obj.put("setType", "GET_USER_PHOTO");
            }
            catch (JSONException e)
            {
                Logger.error(TAG, "", e);
            }
            params.put("systemPara", obj.toString());
            // If the preference MD5 differs from the server's (say "a1" stored and "b2" received),
            // the preference becomes "b2" and the image always loads. If they match, it loads only
            // when neither the memory cache nor the file cache holds it.
            if (!BaseSharedPreferences.getString("photoMD5").equals(phoheMD5))
            {
                BaseSharedPreferences.setString("photoMD5", phoheMD5);
                DisplayImageParameter disImg = new DisplayImageParameter();
                disImg.setImageView(photoImg);
                disImg.setUrl(url);
                disImg.setUrlMethod(1);
                disImg.setGetType(0);
                disImg.setParams(params);
                asyncLoader.displayImage(phoheMD5, disImg);
            }
            else
            {
                if (memoryCache.get(phoheMD5) == null && !fileCache.getFile(phoheMD5).exists())
                {
                    DisplayImageParameter disImg = new DisplayImageParameter();
                    disImg.setImageView(photoImg);
                    disImg.setUrl(url);
                    disImg.setUrlMethod(1);
                    disImg.setGetType(0);
                    disImg.setParams(params);
                    asyncLoader.displayImage(phoheMD5, disImg);
                }
            }
        }
    }
    
    private String getNewPhotoMD5()
    {
        return newPhotoMD5;
    }
    
    private void setNewPhotoMD5(String newPhotoMD5)
    {
        this.newPhotoMD5 = newPhotoMD5;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key returns the same result as the top-left button.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (!StringUtils.isEmpty(getNewPhotoMD5()))
            {
                userinfo.putExtra("newphotoMD5", getNewPhotoMD5());
                setResult(Activity.RESULT_OK, userinfo);
            }
            userinfo.putExtra("newname", name.getText().toString());
            setResult(Activity.RESULT_OK, userinfo);
            finish();
            // Returning false without calling super means the default back handling does not run;
            // finish already closes the screen.
            return false;
        }
        else
        {
            // All other keys keep the default behaviour.
            return super.onKeyDown(keyCode, event);
        }
    }
}
