/*
 * Declares the SDK's user account operations: registration and verification codes, passwords,
 * profile details, gateway binding and sharing, admin transfer and sub-accounts. Every method
 * returns void and hands its outcome to a Callback typed with the matching result, so callers must
 * read results in the callback rather than from the call. Many methods take a gatewayId first to
 * choose the gateway the action applies to. Two methods are marked deprecated.
 */
package com.huawei.netopen.mobile.sdk.service.user;

import android.graphics.Bitmap;

import com.huawei.netopen.mobile.sdk.Callback;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.UnbindGatewayResult;
import com.huawei.netopen.mobile.sdk.service.user.pojo.BalanceInfo;
import com.huawei.netopen.mobile.sdk.service.user.pojo.BindGatewayParam;
import com.huawei.netopen.mobile.sdk.service.user.pojo.BindGatewayResult;
import com.huawei.netopen.mobile.sdk.service.user.pojo.BindUserInfoParam;
import com.huawei.netopen.mobile.sdk.service.user.pojo.BindUserInfoResult;
import com.huawei.netopen.mobile.sdk.service.user.pojo.CreateSubAccountParam;
import com.huawei.netopen.mobile.sdk.service.user.pojo.CreateSubAccountResult;
import com.huawei.netopen.mobile.sdk.service.user.pojo.FindPasswordResult;
import com.huawei.netopen.mobile.sdk.service.user.pojo.FindPwdParam;
import com.huawei.netopen.mobile.sdk.service.user.pojo.GetVerifyCodeParam;
import com.huawei.netopen.mobile.sdk.service.user.pojo.MemberInfo;
import com.huawei.netopen.mobile.sdk.service.user.pojo.ModifyPasswordParam;
import com.huawei.netopen.mobile.sdk.service.user.pojo.ModifyPasswordResult;
import com.huawei.netopen.mobile.sdk.service.user.pojo.ModifyPasswordWithoutLoginResult;
import com.huawei.netopen.mobile.sdk.service.user.pojo.ModifySubAccountPwdParam;
import com.huawei.netopen.mobile.sdk.service.user.pojo.ModifySubAccountPwdResult;
import com.huawei.netopen.mobile.sdk.service.user.pojo.QuitShareGatewayResult;
import com.huawei.netopen.mobile.sdk.service.user.pojo.RegisterParam;
import com.huawei.netopen.mobile.sdk.service.user.pojo.RegisterResult;
import com.huawei.netopen.mobile.sdk.service.user.pojo.ReplaceGatewayParam;
import com.huawei.netopen.mobile.sdk.service.user.pojo.ReplaceGatewayResult;
import com.huawei.netopen.mobile.sdk.service.user.pojo.SearchedUserGateway;
import com.huawei.netopen.mobile.sdk.service.user.pojo.SetGatewayNicknameResult;
import com.huawei.netopen.mobile.sdk.service.user.pojo.SetUserAccountResult;
import com.huawei.netopen.mobile.sdk.service.user.pojo.SetUserCommentParam;
import com.huawei.netopen.mobile.sdk.service.user.pojo.SetUserCommentResult;
import com.huawei.netopen.mobile.sdk.service.user.pojo.SetUserHeadPortraitResult;
import com.huawei.netopen.mobile.sdk.service.user.pojo.SetUserNicknameResult;
import com.huawei.netopen.mobile.sdk.service.user.pojo.ShareGatewayParam;
import com.huawei.netopen.mobile.sdk.service.user.pojo.ShareGatewayResult;
import com.huawei.netopen.mobile.sdk.service.user.pojo.TransferAdminRightsParam;
import com.huawei.netopen.mobile.sdk.service.user.pojo.TransferAdminRightsResult;
import com.huawei.netopen.mobile.sdk.service.user.pojo.UnshareGatewayParam;
import com.huawei.netopen.mobile.sdk.service.user.pojo.UnshareGatewayResult;
import com.huawei.netopen.mobile.sdk.service.user.pojo.UserAnonymousBindInfo;
import com.huawei.netopen.mobile.sdk.service.user.pojo.UserBindedGateway;
import com.huawei.netopen.mobile.sdk.service.user.pojo.UserHeadPortraitInfo;
import com.huawei.netopen.mobile.sdk.service.user.pojo.UserInfo;
import com.huawei.netopen.mobile.sdk.service.user.pojo.VerifyCode;
import com.huawei.netopen.mobile.sdk.service.user.pojo.VerifyCodeForBindParam;
import com.huawei.netopen.mobile.sdk.service.user.pojo.VerifyCodeForFindpwdParam;
import com.huawei.netopen.mobile.sdk.service.user.pojo.VerifyCodeInfo;

import java.util.List;

public interface IUserService {

    /**
     * Takes its inputs in a BindGatewayParam and reports a BindGatewayResult; unbindGateway is the
     * opposite call and takes only the gateway ID.
     */
    void bindGateway(BindGatewayParam param, Callback<BindGatewayResult> callback);

    void bindUserInfo(BindUserInfoParam param, Callback<BindUserInfoResult> callback);

    /**
     * Acts on the gateway named by gatewayId; modifySubAccountPwd takes the same ID with its own
     * param type.
     */
    void createSubAccount(String gatewayId, CreateSubAccountParam param, Callback<CreateSubAccountResult> callback);

    void findPassword(FindPwdParam param, Callback<FindPasswordResult> callback);

    /**
     * Keyed by an account string passed in, unlike getUserInfo, which takes only a callback.
     */
    void getBalanceInfo(String account, Callback<BalanceInfo> callback);

    /**
     * Deprecated; getUserInfo delivers the same UserInfo type through its callback.
     */
    @Deprecated
    void getBindUserInfo(Callback<UserInfo> callback);

    void getUserAnonymousBindInfoByAccount(String account, Callback<UserAnonymousBindInfo> callback);

    /**
     * Takes nothing but the callback; getUserHeadPortraitList fetches portraits for several
     * accounts in one call.
     */
    void getUserHeadPortrait(Callback<UserHeadPortraitInfo> callback);

    /**
     * Delivers a List of UserHeadPortraitInfo for the given account list on one gateway.
     */
    void getUserHeadPortraitList(String gatewayId, List<String> accountList, Callback<List<UserHeadPortraitInfo>> callback);

    /**
     * 查找用户信息 {@link UserInfo}
     *
     * @param callback 回调，成功返回UserInfo.
     */
    void getUserInfo(Callback<UserInfo> callback);

    /**
     * Delivers a list of MemberInfo, not UserInfo, for the given gateway.
     */
    void getUserInfoListByGateway(String gatewayId, Callback<List<MemberInfo>> callback);

    /**
     * The verification code calls differ by purpose: the bind and register calls deliver
     * VerifyCode, while getVerifyCodeForFindpwd delivers VerifyCodeInfo.
     */
    void getVerifyCodeForBind(VerifyCodeForBindParam param, Callback<VerifyCode> callback);

    void getVerifyCodeForFindpwd(VerifyCodeForFindpwdParam param, Callback<VerifyCodeInfo> callback);

    void getVerifyCodeForRegister(GetVerifyCodeParam param, Callback<VerifyCode> callback);

    /**
     * Takes only the gateway ID, unlike the other verification code calls, which each take a param
     * object.
     */
    void getVerifyCodeForTransferAdminRights(String gatewayId, Callback<VerifyCode> callback);

    /**
     * modifyPassword and modifyPasswordWithoutLogin share ModifyPasswordParam but report different
     * result types.
     */
    void modifyPassword(ModifyPasswordParam param, Callback<ModifyPasswordResult> callback);

    void modifyPasswordWithoutLogin(ModifyPasswordParam param, Callback<ModifyPasswordWithoutLoginResult> callback);

    void modifySubAccountPwd(String gatewayId, ModifySubAccountPwdParam param, Callback<ModifySubAccountPwdResult> callback);

    /**
     * queryUserBindGateway and searchGateway both take only a callback and deliver lists, of
     * UserBindedGateway and SearchedUserGateway respectively.
     */
    void queryUserBindGateway(Callback<List<UserBindedGateway>> callback);

    /**
     * quitShareGateway takes only the gateway ID, while unshareGateway also takes an
     * UnshareGatewayParam.
     */
    void quitShareGateway(String gatewayId, Callback<QuitShareGatewayResult> callback);

    /**
     * 用户账号注册 {@link RegisterParam}
     *
     * @param registerParam registerParam
     * @param callback      回调
     */
    void register(RegisterParam registerParam, Callback<RegisterResult> callback);

    /**
     * Takes a gatewayId together with a ReplaceGatewayParam.
     */
    void replaceGateway(String gatewayId, ReplaceGatewayParam param, Callback<ReplaceGatewayResult> callback);

    void searchGateway(Callback<List<SearchedUserGateway>> callback);

    /**
     * The nickname is passed as a plain string, as in setUserNickname.
     */
    void setGatewayNickname(String gatewayId, String nickname, Callback<SetGatewayNicknameResult> callback);

    /**
     * Deprecated; the account is passed as a plain string.
     */
    @Deprecated
    void setUserAccount(String account, Callback<SetUserAccountResult> callback);

    void setUserComment(String gatewayId, SetUserCommentParam param, Callback<SetUserCommentResult> callback);

    /**
     * Takes an Android Bitmap directly, while getUserHeadPortrait reads the portrait back as
     * UserHeadPortraitInfo.
     */
    void setUserHeadPortrait(Bitmap headPortrait, Callback<SetUserHeadPortraitResult> callback);

    void setUserNickname(String nickname, Callback<SetUserNicknameResult> callback);

    /**
     * shareGateway and unshareGateway both take a gatewayId plus their own param object.
     */
    void shareGateway(String gatewayId, ShareGatewayParam param, Callback<ShareGatewayResult> callback);

    void transferAdminRights(String gatewayId, TransferAdminRightsParam param, Callback<TransferAdminRightsResult> callback);

    /**
     * Its result type UnbindGatewayResult comes from the smarthome pojo package, unlike the other
     * results here, which come from the user pojo package.
     */
    void unbindGateway(String gatewayId, Callback<UnbindGatewayResult> callback);

    void unshareGateway(String gatewayId, UnshareGatewayParam param, Callback<UnshareGatewayResult> callback);
}
