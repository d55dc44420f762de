/*
 * Combines other rules into an "at least N of M" check. Sub-rules are added with addRule, and
 * validate runs them in insertion order against the same parser, counting passes and returning
 * success as soon as the count reaches requiredRule. If the list runs out first, it returns a
 * single INSUFFICIENT_CHARACTERISTICS error built from the pass count, the threshold and the rule
 * count, and the sub-rules' own error descriptions are dropped.
 */
package com.huawei.netopen.cbb.pwvt.rule;

import com.huawei.netopen.cbb.pwvt.ErrorDesc;
import com.huawei.netopen.cbb.pwvt.PWParser;
import com.huawei.netopen.cbb.pwvt.Result;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 组合规则类，通过addRule添加子规则，子规则中至少有requiredRule条校验通过时整体校验通过。
 */
public class CharacterRule implements Rule {
    private static final String ERROR_CODE = "INSUFFICIENT_CHARACTERISTICS";

    /** 子规则列表 */
    private List<Rule> rules = new ArrayList<>();

    /** 至少需要通过的子规则数 */
    private int requiredRule = 1;

    public CharacterRule() {
    }

    public CharacterRule(int requiredRule) {
        this.requiredRule = requiredRule;
    }

    public void addRule(Rule rule) {
        rules.add(rule);
    }

    /**
     * set requiredRule
     * 
     * @param requiredRule
     *            requiredRule
     */
    public void setRequiredRule(int requiredRule) {
        this.requiredRule = requiredRule;
    }

    /**
     * validate function
     */
    public Result validate(PWParser parser) {
        // Rules after the one that reaches the threshold are never run. For example, with
        // requiredRule 2 and results fail, pass, pass, all three run and success is returned on
        // the third. With requiredRule of 0 or less, the first sub-rule returns success whatever
        // it decided. With no sub-rules the loop never runs, so the result is a failure with
        // successCount 0.
        int successCount = 0;
        for (Rule rule : rules) {
            Result result = rule.validate(parser);
            if (result.isValid()) {
                successCount++;
            }

            if (successCount >= requiredRule) {
                return new Result(true);
            }
        }

        return new Result(false, new ErrorDesc(ERROR_CODE, getDeatilParameters(successCount)));
    }

    private Map<String, ?> getDeatilParameters(int success) {
        // LinkedHashMap keeps the keys in insertion order. If only one of three rules passes
        // against a threshold of 2, the map is successCount 1, minRequired 2, ruleCount 3.
        Map<String, Object> parameter = new LinkedHashMap<>();
        parameter.put("successCount", success);
        parameter.put("minRequired", requiredRule);
        parameter.put("ruleCount", rules.size());
        return parameter;
    }
}
