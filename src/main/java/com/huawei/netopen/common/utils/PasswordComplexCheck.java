/*
 * Maps a candidate password to an Android string resource id naming the first rule it breaks, or 0
 * when the error key is not one of those mapped. The one-argument method builds a rule list from
 * length bounds read from BaseSharedPreferences, bans on whitespace and three control characters,
 * and a character-class rule whose required count depends on Util.isSupportedPwdComplex(). It runs
 * PWValidator and translates the first error key through a switch. The two-argument method first
 * rejects a password equal to the user name or its reverse, then delegates to the one-argument
 * method.
 */
package com.huawei.netopen.common.utils;

import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.cbb.pwvt.PWValidator;
import com.huawei.netopen.cbb.pwvt.Result;
import com.huawei.netopen.cbb.pwvt.rule.CharacterRule;
import com.huawei.netopen.cbb.pwvt.rule.IllegalCharRule;
import com.huawei.netopen.cbb.pwvt.rule.LengthRule;
import com.huawei.netopen.cbb.pwvt.rule.LowercaseCharRule;
import com.huawei.netopen.cbb.pwvt.rule.NonAlphaNumerRule;
import com.huawei.netopen.cbb.pwvt.rule.NonWhitespaceRule;
import com.huawei.netopen.cbb.pwvt.rule.NumberCharRule;
import com.huawei.netopen.cbb.pwvt.rule.Rule;
import com.huawei.netopen.cbb.pwvt.rule.UppercaseCharRule;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.sc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 密码校验工具类
 * 
 */
public abstract class PasswordComplexCheck
{
    /**
     * Required count given to the character-class rule when Util.isSupportedPwdComplex() returns
     * false; it pairs with the checked_pwd_two_rule hint in the switch below.
     */
    private static final int PWD_COMPLEX_RULE_TWO = 2;
    
    /**
     * Required count used when Util.isSupportedPwdComplex() returns true; it pairs with the
     * checked_pwd_three_rule hint.
     */
    private static final int PWD_COMPLEX_RULE_THREE = 3;
    
    
    /**
     * 校验密码复杂度提示语的获取
     * 
     * @param inputPassword 被校验的密码
     * @return 提示语资源id，无匹配错误时返回0
     */
    public static int checkPassComplexValid(String inputPassword) {
        String pwdLengthMin;
        String pwdLengthMax;
        //返回提示语资源id
        int messageRes;
        // Empty input is answered before any preference is read or rule is built, so the validator
        // never sees it.
        if (StringUtils.isEmpty(inputPassword)) {
            messageRes = R.string.checked_pwd_null;
        } else {
            // A missing preference becomes the empty string, which the ternaries below read as
            // "use the default", giving a minimum of 6 and a maximum of 32. A stored "8" gives a
            // minimum of 8, while a stored non-numeric value makes Integer.parseInt throw
            // NumberFormatException out of this method.
            if (BaseSharedPreferences.getString ("pwdLengthMin") == null){
                pwdLengthMin = "";
            } else {
                pwdLengthMin = BaseSharedPreferences.getString ("pwdLengthMin");
            }
            if (BaseSharedPreferences.getString ("pwdLengthMax") == null){
                pwdLengthMax = "";
            } else {
                pwdLengthMax = BaseSharedPreferences.getString ("pwdLengthMax");
            }
            // 密码最小长度规则
            Integer minPasswordLength = "".equals(pwdLengthMin) ? 6 :  Integer.parseInt(pwdLengthMin);
            // 密码最大长度规则
            Integer maxPasswordLength = "".equals(pwdLengthMax) ? 32 : Integer.parseInt(pwdLengthMax);
            //初始化非法字符对象
            IllegalCharRule illegalCharacterRule = new IllegalCharRule(new char[]{'\t', '\r', '\n'});
            //初始化字符认证器
            CharacterRule charRule = new CharacterRule();
            //数字、特殊字符、大写字母、小写字母各至少1个
            charRule.addRule(new NumberCharRule(1));
            charRule.addRule(new NonAlphaNumerRule(1));
            charRule.addRule(new UppercaseCharRule(1));
            charRule.addRule(new LowercaseCharRule(1));
            //初始化规则列表
            List<Rule> ruleList = new ArrayList<>();
            //密码规则：长度范围，非空白字符，非法字符，字符种类（数字，特殊字符，大写字母，小写字母）
            ruleList.add(new LengthRule(minPasswordLength, maxPasswordLength));
            ruleList.add(new NonWhitespaceRule());
            ruleList.add(illegalCharacterRule);
            //判断是否支持密码复杂度三规则
            if (Util.isSupportedPwdComplex()) {
                charRule.setRequiredRule(PWD_COMPLEX_RULE_THREE);
                ruleList.add(charRule);
            } else {
                charRule.setRequiredRule(PWD_COMPLEX_RULE_TWO);
                ruleList.add(charRule);
            }
            /**
             * 初始化密码验证类
             */
            PWValidator passwordValidator = new PWValidator(ruleList);
            /**
             * 开始验证密码
             */
            Result result = passwordValidator.validate(inputPassword);
            /**
             * 根据第一个错误规则的ErrKey，返回对应提示语的资源id
             */
            String errorMsg = result.getFirstErrDesc().getErrKey();
            // Keys not listed in the cases fall through to 0, the same value returned when no
            // mapped error is found.
            switch (errorMsg) {
                // TOO_SHORT and TOO_LONG share one hint, so the caller cannot tell which bound was
                // crossed.
                case "TOO_SHORT":
                    // 密码长度不符合规则
                    messageRes = R.string.checked_pwd_length;
                    break;
                case "TOO_LONG":
                    // 密码长度不符合规则
                    messageRes = R.string.checked_pwd_length;
                    break;
                case "ILLEGAL_CHAR":
                    // 密码包含非法字符
                    messageRes = R.string.pwd_rule_zz;
                    break;
                // Both insufficiency keys resolve to the hint for the complexity mode chosen when
                // the rules were built.
                case "INSUFFICIENT_CHARACTERS":
                    // 不同规则下提示语不同
                    messageRes = Util.isSupportedPwdComplex() ? R.string.checked_pwd_three_rule : R.string.checked_pwd_two_rule;
                    break;
                case "INSUFFICIENT_CHARACTERISTICS":
                    // 不同规则下提示语不同
                    messageRes = Util.isSupportedPwdComplex() ? R.string.checked_pwd_three_rule : R.string.checked_pwd_two_rule;
                    break;
                case "ILLEGAL_MATCH":
                    // 密码包含非法内容
                    messageRes = R.string.pwd_rule_zz;
                    break;
                case "ILLEGAL_SEQUENCE":
                    // 密码包含非法序列
                    messageRes = R.string.pwd_rule_zz;
                    break;
                case "ILLEGAL_WHITESPACE":
                    // 不能包含空格、分隔符
                    messageRes = R.string.checked_pwd_spaces;
                    break;
                // ALLOWED_CHAR is reported with the length hint rather than the illegal-character
                // hint.
                case "ALLOWED_CHAR":
                    // 密码不符合规则
                    messageRes = R.string.checked_pwd_length;
                    break;
                default:
                    messageRes = 0;
                    break;
            }
        }
        return messageRes;
    }

    /**
     * 校验密码复杂度提示语的获取
     *
     * @param userName 当前用户名
     * @param inputPwd 被校验的密码
     * @return 提示语资源id，无匹配错误时返回0
     */
    public static int checkPassComplexValid(String userName, String inputPwd) {
        int messageRes;
        // Emptiness is checked before the user-name comparison, so an empty password yields
        // checked_pwd_null even when a user name is given.
        if (StringUtils.isEmpty(inputPwd)) {
            messageRes = R.string.checked_pwd_null;
        } else if (!StringUtils.isEmpty(userName) && (inputPwd.equals(userName) || inputPwd.equals(new StringBuffer(userName).reverse().toString()))){
            // 密码不能与用户名或其倒序相同
            messageRes = R.string.pwd_contains_account;
        } else {
            // The comparison above is exact and case-sensitive: for the user "admin", the
            // passwords "admin" and "nimda" are rejected there, but "Admin" reaches this full rule
            // check.
            messageRes = checkPassComplexValid(inputPwd);
        }
        return messageRes;
    }
}
