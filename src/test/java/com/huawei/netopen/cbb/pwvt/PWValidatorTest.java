package com.huawei.netopen.cbb.pwvt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.huawei.netopen.cbb.pwvt.rule.CharacterRule;
import com.huawei.netopen.cbb.pwvt.rule.IllegalCharRule;
import com.huawei.netopen.cbb.pwvt.rule.LengthRule;
import com.huawei.netopen.cbb.pwvt.rule.LowercaseCharRule;
import com.huawei.netopen.cbb.pwvt.rule.NonAlphaNumerRule;
import com.huawei.netopen.cbb.pwvt.rule.NonWhitespaceRule;
import com.huawei.netopen.cbb.pwvt.rule.NumberCharRule;
import com.huawei.netopen.cbb.pwvt.rule.Rule;
import com.huawei.netopen.cbb.pwvt.rule.UppercaseCharRule;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The password rules as PasswordComplexCheck composes them: length 6-32, no blanks, three of four kinds. */
public class PWValidatorTest {

    private static PWValidator validator() {
        CharacterRule charRule = new CharacterRule();
        charRule.addRule(new NumberCharRule(1));
        charRule.addRule(new NonAlphaNumerRule(1));
        charRule.addRule(new UppercaseCharRule(1));
        charRule.addRule(new LowercaseCharRule(1));
        charRule.setRequiredRule(3);
        List<Rule> rules = new ArrayList<>();
        rules.add(new LengthRule(6, 32));
        rules.add(new NonWhitespaceRule());
        rules.add(new IllegalCharRule(new char[]{'\t', '\r', '\n'}));
        rules.add(charRule);
        return new PWValidator(rules);
    }

    @Test
    public void acceptsAPasswordOfThreeKindsAndReportsTheFirstBrokenRule() {
        PWValidator validator = validator();
        Result ok = validator.validate("Abcdef12");
        assertTrue(ok.isValid());
        assertEquals("", ok.getFirstErrDesc().getErrKey());

        Result shortOne = validator.validate("Ab1");
        assertFalse(shortOne.isValid());
        assertEquals("TOO_SHORT", shortOne.getFirstErrDesc().getErrKey());
        assertEquals("The password must be 6 to 32 characters long.", validator.getMessage(shortOne));

        assertEquals("ILLEGAL_WHITESPACE", validator.validate("Abc def12").getFirstErrDesc().getErrKey());

        Result twoKinds = validator.validate("abcdef12");
        assertEquals("INSUFFICIENT_CHARACTERISTICS", twoKinds.getFirstErrDesc().getErrKey());
        assertEquals("The password matches 2 of 3 required character types (of 4).", validator.getMessage(twoKinds));
    }
}
