package com.huawei.netopen.common.utils;

import static org.junit.Assert.assertEquals;

import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.sc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The password rules of registration and the password screens, as PasswordComplexCheck applies them: not the
 * account or its reverse, 6 to 32 characters (or the platform's limits), no blanks, two kinds of four, three
 * once the platform switches complex passwords on; the first broken rule gives the message.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordComplexCheckTest {

    @Test
    public void aPasswordGetsTheMessageOfTheFirstRuleItBreaks() {
        assertEquals(0, PasswordComplexCheck.checkPassComplexValid("alice", "Abcdef12"));
        assertEquals(R.string.checked_pwd_null, PasswordComplexCheck.checkPassComplexValid("alice", ""));
        assertEquals(R.string.pwd_contains_account, PasswordComplexCheck.checkPassComplexValid("alice12", "21ecila"));
        assertEquals(R.string.checked_pwd_length, PasswordComplexCheck.checkPassComplexValid("alice", "Ab1"));
        assertEquals(R.string.checked_pwd_length, PasswordComplexCheck.checkPassComplexValid("alice", "Abcdef12345678901234567890123456x"));
        assertEquals(R.string.checked_pwd_spaces, PasswordComplexCheck.checkPassComplexValid("alice", "Abc def12"));
        assertEquals(0, PasswordComplexCheck.checkPassComplexValid("alice", "abcdef12"));
        assertEquals(R.string.checked_pwd_two_rule, PasswordComplexCheck.checkPassComplexValid("alice", "abcdefgh"));

        BaseSharedPreferences.setString("pwdCompSwitch", "1");
        assertEquals(R.string.checked_pwd_three_rule, PasswordComplexCheck.checkPassComplexValid("alice", "abcdef12"));
        BaseSharedPreferences.setString("pwdLengthMin", "10");
        assertEquals(R.string.checked_pwd_length, PasswordComplexCheck.checkPassComplexValid("alice", "Abcdef12"));
    }
}
