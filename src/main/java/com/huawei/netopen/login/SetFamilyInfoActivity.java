/*
 * Lets the user set a family nickname and an avatar photo, sending each to the systemSettingAPP
 * REST endpoint as a separate request. onCreate reads the token and clientId from shared
 * preferences, wires the views and builds a bottom popup once, offering camera, gallery or cancel.
 * Both image sources lead to startPhotoZoom; the crop result is compressed to JPEG, Base64-encoded
 * and uploaded at once as SET_USER_PHOTO, while the confirm button uploads the name as
 * SET_USER_INFO. The loading dialog mDialog is shared between the confirm click and the response
 * callbacks.
 */
package com.huawei.netopen.login;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.enums.ActiveSkipTpye;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.AsyncNetworkTask;
import com.huawei.netopen.common.util.Base64;
import com.huawei.netopen.common.utils.DismissDialog;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.utils.NetworkUtils;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.utils.ThreadUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.utils.VerificationUtil;
import com.huawei.netopen.common.view.AppBasicDialog;
import com.huawei.netopen.common.view.EditTextWithClear;
import com.huawei.netopen.sc.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置家庭信息
 *
 */
public class SetFamilyInfoActivity extends UIActivity implements View.OnClickListener
{
    private static final String TAG = SetFamilyInfoActivity.class.getName();
    
    private ImageView ivLeftBackButton;
    
    private ImageView ivRightButton;
    
    private TextView tvTopTitle;
    
    private Button btnConfirm;
    
    private PopupWindow popupWindow;
    
    private EditTextWithClear etwNikeName;
    
    private Map<String, String> map = new HashMap<>();
    
    private String token;
    
    private String clientId;
    
    private View topdefaultInclud;
    
    private ImageView photoImg;
    
    /**
     * The camera writes its full-size image into this file in the external storage root, and the
     * crop step later reads it back through a file URI.
     */
    private static final String PHPTO_TEMP_NAME = "temp_photo.jpg";
    
    private static final String CLIP_PHOTO = "com.android.camera.action.CROP";
    
    private static final String DATA = "data";
    
    private static final String IMAGE_URI = "image/*";
    
    /**
     * The three request codes let onActivityResult tell camera, gallery and crop results apart.
     */
    private static final int REQUEST_CODE_CAMERA = 1;
    
    private static final int REQUEST_CODE_PHOTO = 2;
    
    private static final int REQUEST_CODE_CLIPIMAGE = 3;
    
    /**
     * Together these ask the cropper for a 1:1 selection scaled to a 150 by 150 bitmap.
     */
    private static final int ASPECT_X = 1;
    
    private static final int ASPECT_Y = 1;
    
    private static final int OUTPUT_X = 150;
    
    private static final int OUTPUT_Y = 150;
    
    /**
     * Assigned only when the camera is launched with storage present; the crop-result branch
     * deletes the file.
     */
    private File tempFile;
    
    private LinearLayout loadImg;
    
    private TextView tvSetImg;
    
    /**
     * JPEG bytes of the most recent cropped bitmap, at quality 100.
     */
    private byte[] userInfoByte;
    
    /**
     * Base64 form of userInfoByte, sent as the photo field of the request.
     */
    private String inputphotoDate = "";
    
    private View mPopwindow;
    
    /**
     * Created only by the confirm click, so the photo path can reach the callbacks while it is
     * still null, which is why they null-check it.
     */
    private Dialog mDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_family_info);
        // Runs before initView so that token and clientId are filled before any click can start a
        // request.
        getUserInfoData();
        this.topdefaultInclud = findViewById(R.id.set_family_info_default_includ);
        this.ivLeftBackButton = (ImageView) topdefaultInclud.findViewById(R.id.topdefault_leftbutton);
        this.ivRightButton = (ImageView) topdefaultInclud.findViewById(R.id.topdefault_rightbutton);
        this.tvTopTitle = (TextView) topdefaultInclud.findViewById(R.id.topdefault_centertitle);
        tvTopTitle.setText(R.string.family_info);
        // Both header buttons are hidden, so the back key, handled in onKeyDown, is the screen's
        // way out other than finishing the save.
        ivRightButton.setVisibility(View.GONE);
        ivLeftBackButton.setVisibility(View.GONE);
        initView();
        
    }
    
    private void initView()
    {
        btnConfirm = (Button) findViewById(R.id.set_user_info_confirm);
        btnConfirm.setOnClickListener(this);
        etwNikeName = (EditTextWithClear) findViewById(R.id.etw_nikename);
        etwNikeName.setHint(R.string.input_new_name);
        etwNikeName.setLength(12);
        // The field starts with the stored account value, so confirming without editing submits
        // that value as the nickname.
        etwNikeName.setText(BaseSharedPreferences.getString("account"));
        tvSetImg = (TextView) findViewById(R.id.click_set_img);
        tvSetImg.setClickable(true);
        tvSetImg.setOnClickListener(this);
        photoImg = (ImageView) findViewById(R.id.set_img);
        photoImg.setOnClickListener(this);
        loadImg = (LinearLayout) findViewById(R.id.img_set);
        loadImg.setClickable(true);
        loadImg.setOnClickListener(this);
        // The popup is built once here and reused by every later showPopupWindow call.
        popWindow();
    }
    
    private void getUserInfoData()
    {
        // Read once at creation; a token that changes in preferences later is not seen by this
        // screen's requests.
        token = BaseSharedPreferences.getString("token");
        clientId = BaseSharedPreferences.getString("clientId");
        map.put("clientId", clientId);
        map.put("token", token);
    }
    
    @Override
    public void onClick(View v)
    {
        
        // One listener serves both the screen views and the popup buttons, because
        // initPopwindowView also registers this activity on the popup's buttons.
        switch (v.getId())
        {
        
            // 点击进入相册
            case R.id.btn_camera:
                popupWindow.dismiss();
                // The picked image URI comes back under REQUEST_CODE_PHOTO and is passed to the
                // cropper.
                Intent carema = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(carema, REQUEST_CODE_PHOTO);
                break;
            
            // 点击拍照功能
            case R.id.btn_photo:
                popupWindow.dismiss();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                
                // 判断存储卡是否可以用， 可用进行存储
                if (Util.isSdcardExist())
                {
                    // Without storage no EXTRA_OUTPUT is set, and onActivityResult also requires
                    // storage for the camera case, so no crop follows in that case.
                    tempFile = new File(Environment.getExternalStorageDirectory(), PHPTO_TEMP_NAME);
                    Uri uri = Uri.fromFile(tempFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                }
                
                startActivityForResult(intent, REQUEST_CODE_CAMERA);
                
                break;
            case R.id.btn_declear:
                popupWindow.dismiss();
                break;
            case R.id.set_user_info_confirm:
                // The dialog is shown before validation; setFamilyInfo dismisses it itself when
                // the name is empty or rejected.
                mDialog = RestUtil.createLoadingDialog(this, getString(R.string.loading));
                mDialog.show();
                String nikeNameStr = etwNikeName.getText();
                // Photo is null because only the name is sent on this path.
                setFamilyInfo(null, nikeNameStr, "SET_USER_INFO");
                break;
            
            case R.id.click_set_img:
                etwNikeName.clearFocus();
                showPopupWindow();
                Logger.debug(TAG, "click_set_img");
                break;
            
            case R.id.set_img:
                etwNikeName.clearFocus();
                showPopupWindow();
                break;
            default:
                break;
        }
    }
    
    /**
     * Builds a systemPara JSON whose setType selects a photo or a name update, then posts it with
     * clientId and token. For SET_USER_INFO an empty name or one for which
     * VerificationUtil.checkName returns true ends the call before any request, dismissing
     * mDialog. Only the confirm click passes SET_USER_INFO, so mDialog exists there. Any other
     * saveType would send an empty object.
     */
    private void setFamilyInfo(String photo, final String name, final String saveType)
    {
        JSONObject usertemPara = new JSONObject();
        try
        {
            if ("SET_USER_PHOTO".equals(saveType))
            {
                usertemPara.put("setType", "SET_USER_PHOTO");
                usertemPara.put("photo", photo);
            }
            else if ("SET_USER_INFO".equals(saveType))
            {
                if (name.isEmpty())
                {
                    mDialog.dismiss();
                    ToastUtil.show(this, R.string.set_nickname);
                    return;
                }
                // A true result from checkName counts as invalid here and blocks the save.
                if (VerificationUtil.checkName(name))
                {
                    mDialog.dismiss();
                    ToastUtil.show(this, R.string.contains_illegal_characters_tip);
                    return;
                }
                usertemPara.put("setType", "SET_USER_INFO");
                usertemPara.put("name", name);
            }
        }
        catch (JSONException e)
        {
            // The error is only logged; the request below still goes out with whatever fields were
            // put before the failure.
            Logger.error(TAG, "Set user info json exception.", e);
        }
        
        Map<String, String> params = new HashMap<>();
        params.put("clientId", clientId);
        params.put("token", token);
        // The nested settings object travels as a JSON string inside the form parameters.
        params.put("systemPara", usertemPara.toString());
        
        // The context is wrapped in a SoftReference, so the HTTP layer does not hold this activity
        // strongly while the request runs.
        HttpProxy.getInstance().post(new SoftReference<Context>(this), TAG, RestUtil.getPath() + "rest/systemSettingAPP?",
                params, null, new IHWHttp.HttpResponse<String>()
                {
                    
                    @Override
                    public void onResponse(String response)
                    {
                        
                        JSONObject responeseJson = null;
                        try
                        {
                            responeseJson = new JSONObject(response);
                        }
                        catch (JSONException e)
                        {
                            Logger.error(TAG, "", e);
                            if (null != mDialog)
                            {
                                mDialog.dismiss();
                            }
                            ToastUtil.show(SetFamilyInfoActivity.this, R.string.set_userinfo_faild);
                        }
                        
                        // A reply that is not valid JSON is handled in the catch above, and no branch below runs.
                        if (null != responeseJson)
                        {
                            String errorCode = RestUtil.getErrorCode(responeseJson);
                            // An error code of "0" means success; a photo save that succeeds takes
                            // no further step, since its preview was already set.
                            if ("0".equals(errorCode))
                            {
                                if ("SET_USER_INFO".equals(saveType))
                                {
                                    BaseSharedPreferences.setString("nickName", name);
                                    // Only a network state of 1 runs AsyncNetworkTask with
                                    // skipType SETFAMILY, which is handed mDialog; any other state
                                    // closes the dialog here and goes to BindingActivity.
                                    if (NetworkUtils.getNetworkState(SetFamilyInfoActivity.this) == 1)
                                    {
                                        Intent intent = new Intent();
                                        intent.putExtra("skipType", ActiveSkipTpye.SETFAMILY.getValue());
                                        AsyncNetworkTask task =
                                            new AsyncNetworkTask(SetFamilyInfoActivity.this, intent, mDialog);
                                        task.executeOnExecutor(ThreadUtils.getSingleExecutorservice());
                                    }
                                    else
                                    {
                                        mDialog.dismiss();
                                        Intent bindingActivity = new Intent(SetFamilyInfoActivity.this, BindingActivity.class);
                                        // With CLEAR_TOP, an existing BindingActivity in the task
                                        // is brought forward and the activities above it are
                                        // closed.
                                        bindingActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(bindingActivity);
                                    }
                                }
                            }
                            else
                            {
                                if (null != mDialog)
                                {
                                    mDialog.dismiss();
                                }
                                // The server's error code is turned into a user message by
                                // ErrorCode.
                                ToastUtil.show(getApplicationContext(), ErrorCode.getErrorMsg(errorCode));
                            }
                        }
                        
                    }
                    
                    @Override
                    public void onErrorResponse(Exception error)
                    {
                        // Network or transport failures for both the name and the photo saves end
                        // here.
                        if (null != mDialog)
                        {
                            mDialog.dismiss();
                        }
                        ToastUtil.show(SetFamilyInfoActivity.this, R.string.set_userinfo_faild);
                    }
                });
    }
    
    /**
     * 初始化更换头像的视图
     */
    private void initPopwindowView()
    {
        // Inflated without a parent, since the PopupWindow supplies its own container.
        mPopwindow = LayoutInflater.from(this).inflate(R.layout.popupwindow_photo, null);
        Button btnTakePhoto = (Button) mPopwindow.findViewById(R.id.btn_photo);
        btnTakePhoto.setOnClickListener(this);
        Button btnPickPhoto = (Button) mPopwindow.findViewById(R.id.btn_camera);
        btnPickPhoto.setOnClickListener(this);
        Button btnCancel = (Button) mPopwindow.findViewById(R.id.btn_declear);
        btnCancel.setOnClickListener(this);
    }
    
    /**
     * 加载popwindow
     */
    private void popWindow()
    {
        initPopwindowView();
        
        // Full screen width, height sized to the three buttons.
        popupWindow = new PopupWindow(mPopwindow, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set so that, together with setOutsideTouchable, a tap outside
        // the popup can close it.
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
    }
    
    /**
     * 选择照片设置popwindow
     * 
     */
    private void showPopupWindow()
    {
        // Acts as a toggle: a second tap on the image or the label closes an open popup.
        if (!popupWindow.isShowing())
        {
            popupWindow.showAtLocation(mPopwindow, Gravity.BOTTOM, 0, 0);
        }
        else
        {
            popupWindow.dismiss();
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        
        switch (requestCode)
        {
            case REQUEST_CODE_CAMERA: // 调用相机拍照
                // The camera result is read from tempFile, not from data, so storage must still
                // exist for the crop to start.
                if (resultCode==RESULT_OK && Util.isSdcardExist())
                {
                    startPhotoZoom(Uri.fromFile(tempFile));
                }
                break;
            case REQUEST_CODE_PHOTO: // 调用相机相册
                // The gallery returns the chosen image as the intent's data URI.
                if (resultCode==RESULT_OK && data != null)
                {
                    Uri uri = data.getData();
                    startPhotoZoom(uri);
                }
                break;
            case REQUEST_CODE_CLIPIMAGE: // 截取图片
                // resultCode is not checked here; only a null data intent skips the save.
                if (data != null)
                {
                    setSavePhoto(data);
                }
                // The temp file is deleted after every crop result, including gallery crops where
                // tempFile may be left from an earlier camera use.
                if (this.tempFile != null)
                {
                    Logger.debug(TAG, "tempFile.delete()="+this.tempFile.delete());
                }
                break;
            default:
                break;
        }
        
    }
    
    /**
     * Confirm leaves through Util.gotoMainActivity without saving; cancel only closes the dialog
     * via DismissDialog.
     */
    private void isBackPrompt()
    {
        AppBasicDialog.Builder builder = new AppBasicDialog.Builder(this,false);
        builder.setMessage(R.string.you_current_not_complete);
        builder.setTitle(R.string.logo_alert);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
        {
            
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                Util.gotoMainActivity(SetFamilyInfoActivity.this);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DismissDialog());
        builder.create().show();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key opens the leave prompt instead of finishing the activity directly.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            isBackPrompt();
        }
        // Every key, back included, returns false without calling the superclass handler.
        return false;
    }
    
    /**
     * 保存裁剪之后的图片数据
     */
    public void setSavePhoto(Intent picdata)
    {
        // 拿到返回的裁剪之后的信息、将其转换成位图后设置给头像
        Bitmap bitmap = picdata.getExtras().getParcelable(DATA);
        // A crop result without an inline bitmap under "data" is ignored, with no upload.
        if (bitmap != null)
        {
            
            
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            
            Logger.error("bitmap info ", bitmap.getWidth()+" "+bitmap.getHeight());
            // The preview updates before the server answers, so a failed upload still leaves the
            // new image on screen.
            photoImg.setImageBitmap(bitmap);
            userInfoByte = bos.toByteArray();
            inputphotoDate = Base64.encode(userInfoByte);
            
            // The name argument is empty because the photo branch of setFamilyInfo reads only the
            // photo.
            setFamilyInfo(inputphotoDate, "", "SET_USER_PHOTO");
        }
    }
    
    /**
     * 裁剪图片
     */
    public void startPhotoZoom(Uri uri)
    {
        // Sends the image to a crop activity using the fixed extras below; return-data asks for
        // the bitmap inline in the result, which setSavePhoto reads under "data".
        Intent intent = new Intent(CLIP_PHOTO);
        intent.setDataAndType(uri, IMAGE_URI);
        intent.putExtra("crop", true);
        intent.putExtra("aspectX", ASPECT_X);
        intent.putExtra("aspectY", ASPECT_Y);
        intent.putExtra("outputX", OUTPUT_X);
        intent.putExtra("outputY", OUTPUT_Y);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("return-data", true);
        // The crop result returns under REQUEST_CODE_CLIPIMAGE, where it is saved and uploaded.
        startActivityForResult(intent, REQUEST_CODE_CLIPIMAGE);
    }
}
