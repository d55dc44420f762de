/*
 * Checks one password against an ordered list of rules and reports the first rule that fails. One
 * parser is built per call and shared by every rule. getMessage turns a failed Result into text
 * through the MessageHelper chosen at construction.
 */
package com.huawei.netopen.cbb.pwvt;

import com.huawei.netopen.cbb.pwvt.rule.Rule;

import java.util.List;
import java.util.Properties;

/**
 * 口令安全验证器<br>
 * 调用validate方法进行验证<br>
 * 当配制过ErrMsg相关配项才需要调用getMessage方法获取错误消息
 **/
public final class PWValidator {
    private List<Rule> rules;

    private MessageHelper msgHelper = null;

    /**
     * 创建指定规则的验证器，其中ErrMsg的配项以默认为准<br>
     * @param rules 验证规则
     */
    public PWValidator(List<Rule> rules) {
        this.rules = rules;
        // Loads the default messages file right away, so a read error surfaces from this
        // constructor.
        this.msgHelper = new MessageHelper();
    }

    /**
     * 创建指定规则的验证器，其中ErrMsg的配项以properties为准<br>
     * @param properties 资源文件
     * @param rules 验证规则
     */
    public PWValidator(Properties properties, List<Rule> rules) {
        this.rules = rules;
        this.msgHelper = new MessageHelper(properties);
    }

    /**
     * 通过规则对口令信息进行合法性验证<br>
     * @param pw 口令信息
     * @return 一个验证结果,包含验证成功或失败标记,包含错误信息(当规则拦截的时候).
     */
    public Result validate(String pw) {
        Result result;
        // Built once per call so each rule reads the same precomputed counts.
        PWParser paser = new PWParser(pw);

        // Rules run in list order and later rules are skipped after a failure; an empty list
        // always yields a valid Result.
        for (Rule rule : rules) {
            result = rule.validate(paser);
            if (!result.isValid()) {
                return result;
            }
        }

        return new Result(true);
    }

    /**
     * 获取Result中的错误信息<br>
     * @param result Result对象
     * @return 错误消息
     */
    public String getMessage(Result result) {
        // For a Result with no recorded error, the message comes from a new empty ErrorDesc.
        return msgHelper.getErrMsg(result.getFirstErrDesc());
    }
}
