/*
 * Holds the app's error codes as string constants and turns any code into user-facing text. Codes
 * are kept as strings, so leading zeros such as "005" and non-numeric codes such as "undefined"
 * are part of the value. getErrorMsg builds a resource name from "error_" plus the code and looks
 * it up by name at run time. When no such resource exists, it falls back to the generic error_999
 * text with the raw code appended.
 */
package com.huawei.netopen.common.utils;

import com.huawei.netopen.common.util.StringUtils;
import android.content.Context;
import android.content.res.Resources;

import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.sc.R;

/**
 * 公共错误码
 */

public final class ErrorCode
{
    
    /** 结果成功 */
    public static final String ERROR_OK = "0";
    
    /** 用户已存在 */
    public static final String ERROR_USEREXIST = "001";
    
    /** 进入测试模式2次密码不一致 */
    public static final String ERROR_TWOPASSWORD = "002";
    
    /** 用户名不合法 */
    public static final String ERROR_USERNAME = "003";
    
    /** 邮箱地址不合法 */
    public static final String ERROR_EMAILADDRESS = "004";
    
    /** 权限认证未通过 */
    public static final String ERROR_005 = "005";
    
    /** 权限认证未通过，包括认证失败、attemptTime次数超过限制、认证错误引起已锁定。 */
    public static final String ERROR_006 = "006";
    
    /** 权限认证未通过 */
    public static final String ERROR_007 = "007";
    
    /** 权限认证未通过，认证错误引起已锁定 */
    public static final String ERROR_008 = "008";
    
    /** 权限认证未通过，8次内输错密码 */
    public static final String ERROR_009 = "009";
    
    /** 权限认证未通过，8-16次内输错密码 */
    public static final String ERROR_010 = "010";
    
    /** 权限认证未通过，>16次输错密码 */
    public static final String ERROR_011 = "011";
    
    /** 无效token */
    public static final String ERROR_INEFFECTUAL_TOKEN = "012";
    
    /** 权限认证未通过，还剩n次可试 */
    public static final String ERROR_013 = "013";
    
    /** 权限认证未通过，已锁定 */
    public static final String ERROR_014 = "014";
    
    /** 设备数量达到上限 */
    public static final String ERROR_015 = "015";
    
    /** MAC地址不合法 */
    public static final String ERROR_INEFFECTUAL_MAC = "016";
    
    /** 无效用户名 */
    public static final String ERROR_017 = "017";
    
    /** 无效密码 */
    public static final String ERROR_018 = "018";
    
    /** 登陆失败，用户被锁定 */
    public static final String ERROR_019 = "019";
    
    /** APP版本不匹配 */
    public static final String ERROR_021 = "021";
    
    /** APP版本不存在 */
    public static final String ERROR_022 = "022";
    
    /** app版本不是有效数字 */
    public static final String ERROR_023 = "023";
    
    /** app版本不是3-5位 */
    public static final String ERROR_024 = "024";
    
    /** 无升级包 */
    public static final String ERROR_025 = "025";
    
    /** 无新版本 */
    public static final String ERROR_026 = "026";
    
    /** 该用户没有权限执行更改密码操作 */
    public static final String ERROR_027 = "027";
    
    /** 密码中含有不支持的特殊字符 */
    public static final String ERROR_028 = "028";
    
    /** 密码已存在 */
    public static final String ERROR_029 = "029";
    
    /** 密码不复杂3种及以上 */
    public static final String ERROR_030 = "030";
    
    /** 请求操作xml格式错误 */
    public static final String ERROR_032 = "032";
    
    /** 锁用户失败 */
    public static final String ERROR_033 = "033";
    
    /** 用户未锁定 */
    public static final String ERROR_034 = "034";
    
    /** 无此设备 */
    public static final String ERROR_035 = "035";
    
    /** 已经在解锁中 */
    public static final String ERROR_036 = "036";
    
    /** 无此设备，或者归属该账号 */
    public static final String ERROR_037 = "037";
    
    /** 账号已经绑定zzz个设备,已达到上限 */
    public static final String ERROR_038 = "038";
    
    /** 设备已添加 */
    public static final String ERROR_039 = "039";
    
    /** 设备不在线 */
    public static final String ERROR_040 = "040";
    
    /** 非法设备 */
    public static final String ERROR_041 = "041";
    
    /** 设备未配网或者非管理账户绑定 */
    public static final String ERROR_042 = "042";
    
    /** 设备无token */
    public static final String ERROR_043 = "043";
    
    /** 用户未知 */
    public static final String ERROR_044 = "044";
    
    /** 无此设备或无权限 */
    public static final String ERROR_045 = "045";
    
    /** 该设备只允许单点登录 */
    public static final String ERROR_046 = "046";
    
    /** 用户未绑定设备 */
    public static final String ERROR_047 = "047";
    
    /** 设备不在线或未配网 */
    public static final String ERROR_048 = "048";
    
    /** 获取路由器URL错误 */
    public static final String ERROR_049 = "049";
    
    /** 重置http连接池错误 */
    public static final String ERROR_050 = "050";
    
    /** 设备不在线，无法Telnet登陆 */
    public static final String ERROR_051 = "051";
    
    /** 该设备已经配网成功 */
    public static final String ERROR_052 = "052";
    
    /** 该用户已经配网 */
    public static final String ERROR_053 = "053";
    
    /** 该设备未配网 */
    public static final String ERROR_054 = "054";
    
    /** 该產品未配置 */
    public static final String ERROR_055 = "055";
    
    /** 其他用户已经在进行配网 */
    public static final String ERROR_7 = "7";
    
    /** 用户名或密码错误 */
    public static final String ERROR_167 = "167";
    
    /** 未知错误 */
    public static final String ERROR_FAILED = "999";
    
    // 家庭网关相关错误码定义
    
    /** 1表示路由器未配置 */
    public static final String ERROR_NOT_CONFIGURED = "1";
    
    /** 实例不存在 */
    public static final String ERROR_UNDEFINED = "undefined";
    
    /**
     * A non-numeric value, so getErrorMsg looks for a resource named error_network_err.
     */
    public static final String NETWORK_ERR = "network_err";
    
    /** 设备不在线 */
    public static final String ERROR_DEVICE_OFFLINE = "020";
    
    /** 试著訪問路由器時，代理未連接至路由器 */
    public static final String ERROR_DEVICE_OFFLINE_30000118 = "30000118";
    
    /** 用户已存在 */
    public static final String ACCOUNT_EXSITS = "131";
    
    /**
     * Looked up as error_066. The leading zero is kept, so a resource named error_66 would not
     * match.
     */
    public static final String INVALID_ACCOUNT_TYPE_ERROR = "066";
    
    /** 密码为空 */
    public static final String PWD_NULL_ERROR = "067";
    
    /** 密码确认为空 */
    public static final String REPWD_NULL_ERROR = "068";
    
    /** 家庭名字不能为空 */
    public static final String FAMILYNAME_NULL_ERROR = "069";
    
    /** pppoe账号为空错误 */
    public static final String PPPOEACCOUNT_ERROR = "070";
    
    /** 智能组网StrategyMode错误 */
    public static final String INTELLISENSEONT_ERROR = "071";
    
    /** 天翼帐号为空 */
    public static final String TYACCOUNT_NULL_ERROR = "072";
    
    /** 天翼帐号类型错误 */
    public static final String INVALID_TYACCOUNT_TYPE_ERROR = "073";
    
    /** 用户和家庭帐号或者用户和天翼帐号已同时存在 */
    public static final String USER_EXSIT_FAMILIYACCOUNT_ERROR = "074";
    
    /** 用户和天翼帐号已同时存在 */
    public static final String USER_EXSIT_TYACCOUNT_ERROR = "075";
    
    /** 用户和天翼帐号不存在 */
    public static final String USER_NOTEXSIT_TYACCOUNT_ERROR = "076";
    
    /** pppoe账号不存在 */
    public static final String PPPOE_ACCOUNT_NULL = "077";
    
    /** 该MAC地址未在网关上注册 */
    public static final String MAC_UNREGISTER_ERROR = "078";
    
    /** 无效家庭id */
    public static final String INVALID_FAMILY_ID = "079";
    
    /** 不存在绑定关系 */
    public static final String BIND_RELATION_NOT_EXIST = "081";
    
    /** 无此家庭 */
    public static final String FAMILY_NULL_ERROR = "083";
    
    /** 用户不在家庭中 */
    public static final String ACCOUNT_IS_NOT_IN_FAMILY = "084";
    
    /** 创建家庭参数中手机号为空 */
    public static final String NULL_FAMILY_ERROR = "080";
    
    /** 错误绑定类型 */
    public static final String INVALID_BIND_TYPE = "089";
    
    /**
     * getErrorMsg resolves this code through a resource named error_090, zero-padded like the
     * other three-digit codes.
     */
    public static final String INVALID_CREATEFAMILY_TYPE = "090";
    
    /** 解绑定关系 */
    public static final String INVALID_UNBIND_TYPE = "091";
    
    /**
     * Its message comes from error_092; changing the value here means renaming that string
     * resource too, or the generic fallback text appears.
     */
    public static final String OVER_MAX_FAMILY_MEMBER_NUM = "092";
    
    /** 用户未配置pppoe账号 */
    public static final String CHECK_PPPOE_IS_NULL = "093";
    
    /** 超过创建家庭上限 */
    public static final String EXCEED_MAX_CREATE_FAMILY_NUM = "094";
    
    /** 超过删除家庭上限 */
    public static final String EXCEED_MAX_DELETE_FAMILY_NUM = "095";
    
    /** 移除跟家庭成员，不能够移除继续 */
    public static final String DELETE_FAMILY_MEMBER_LIST_NULL = "096";
    
    /** 带宽较大时，输入的PPPOE账号可能不可用 */
    public static final String PPPOE_CHECK_UNAVILABLE = "097";
    
    /** 用户不存在 */
    public static final String ACCOUNT_NO_EXIST_ERROR = "082";
    
    /** 起地名字已经存在 */
    public static final String PLACE_NAME_EXIST = "099";
    
    /** 帐号或密码错误 */
    public static final String ERROR_CHECK_FAILED = "check failed";
    
    /** 登录已经置为永久锁定 */
    public static final String USER_IS_LOCKED = "105";
    
    /** 超过重试次数限制 */
    public static final String ACCOUNT_REATCH_MAX = "107";
    
    /** 密码复杂度低 */
    public static final String PASSWORD_COMPLEX_INVALID = "108";
    
    /** 超出限制 */
    public static final String OUT_OF_ROOM_MAX_NUM = "80013001";
    
    /**
     * Sits next to codes 239 and 240 in value; its text is read from error_241.
     */
    public static final String ACCOUNT_BIND_PHONE_AND_EMAIL = "241";
    
    /** 设备已存在 */
    public static final String DEVICE_EXISTED = "2004";
    
    /** 无此设备 */
    public static final String DEVICE_NOT_FOUND = "2003";
    
    /** 房间不存在 */
    public static final String ROOM_NOT_FOUND = "2002";
    
    /** 服务未定购 */
    public static final String NO_PURCHASE_APP = "251";
    
    /**
     * This and PASS_IS_EXPRIRES are the adjacent codes 103 and 104, looked up as error_103 and
     * error_104.
     */
    public static final String PASS_WILL_EXPRIRES = "103";
    
    public static final String PASS_IS_EXPRIRES = "104";
    
    /** 与oldpassword相等则提示输入新密码 */
    public static final String OLD_PASSWORD_ERROR = "116";
    
    /** 设备使用HTTPS 返回ssl 失败 */
    public static final String ONT_SSL_FAILED = "911";
    
    /** 1.手机号已绑定两个账号，无法继续新增绑定。 2.邮箱已绑定两个账号，无法继续新增绑定。 */
    public static final String PHONE_BIND_MUCH_ACCOUNT = "239";
    
    /**
     * The email case of the comment above code 239; its message is read from error_240.
     */
    public static final String EMAIL_BIND_MUCH_ACCOUT = "240";
    
    /** 与当前版本相符，不需要升级 */
    public static final String ONT_VERSION_NOT_NEED_UPDATE = "140";
    
    /** 最新版本 */
    public static final String ONT_VERSION_IS_NEWLY = "141";
    
    /**
     * Private constructor; the class offers only constants and static lookups.
     */
    private ErrorCode()
    {
        
    }
    
    /**
     * 默认上下文缺省提取error字符串
     */
    public static String getErrorMsg(String errCode)
    {
        // Uses the application instance as the Context, so this works where no activity is at hand
        // and reads app-level resources.
        Context context = BaseApplication.getInstance();
        return getErrorMsg(context, errCode);
    }
    
    /**
     * Needs a non-null context. The result is the code's own message or the generic one, both read
     * from resources.
     */
    public static String getErrorMsg(Context context, String errCode)
    {
        // Keeps the caller's code unchanged for the fallback text, so the user sees the real code,
        // such as "(-5)", not the rewritten one.
        String tempErrCode = errCode;
        
        // Resource names cannot contain '-', so a code starting with a minus is rewritten. The
        // empty check also keeps a null code away from startsWith.
        if (!StringUtils.isEmpty(tempErrCode) && tempErrCode.startsWith("-"))
        {
            // replace changes every hyphen, not only the first; for example "-5" becomes "_5" and
            // the lookup key becomes "error__5".
            tempErrCode = tempErrCode.replace("-", "_");
        }
        
        Resources res = context.getResources();
        // getIdentifier searches by name at run time and returns 0 when nothing matches, so a new
        // code needs only a string resource named error_ plus the code. A null code is
        // concatenated as "null", giving the key error_null.
        int resId = res.getIdentifier("error_" + tempErrCode, "string", context.getPackageName());
        
        // For example, "035" with a resource error_035 returns that text, while "12345" with no
        // resource returns the error_999 text followed by "(12345)".
        return resId == 0 ? (res.getString(R.string.error_999) + "(" + errCode + ")") : res.getString(resId);
    }
}
