/*
 * Exercises the parental-control admin password against a cloud holding one account, alice, with
 * one family. After signing in, the test drives the set, modify and find screens in turn. Each
 * step relies on the password left by the one before: the find step must replace "Guard#2468", and
 * the last modify accepts only "Guard#9753" as the old one. Every outcome is read from the toast
 * that the cloud's answer brings. The cloud is stopped in finally, even when a check fails.
 */
package com.huawei.netopen.ont.mastercontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.view.EditTextWithClear;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.start.Screens;
import com.huawei.netopen.start.SignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.CloudPlatform;
import standin.CloudState;
import standin.LoginMethods;

/** Parental control's admin password at the cloud: set, changed with the current one, found again by a code. */
@RunWith(RobolectricTestRunner.class)
public class ControlPasswordTest {

    @Test
    public void theAdminPasswordIsSetChangedAndFoundAgain() throws Exception {
        CloudState state = new CloudState();
        CloudState.Account alice = state.addAccount("alice", "Alice@123");
        // The phone is needed because the find step sends its code to the member's phone, and
        // sentCode looks the code up by this number.
        alice.phone = "13800000001";
        CloudState.Family home = state.addFamily("Home", alice);
        CloudPlatform cloud = SignIn.cloud(state);
        SignIn.as(state, alice, home);
        try {
            // The set step must come first, since both modify and find act on an existing
            // password.
            Activity set = open(SetControlPwdActivity.class);
            type(set, R.id.setcontrol_newpwd, "Guard#2468");
            type(set, R.id.setcontrol_renewpwd, "Guard#2468");
            set.findViewById(R.id.setcontrol_complete).performClick();
            // until asserts, so the test fails here if the set screen never closes.
            until(set::isFinishing);
            assertEquals(set.getString(R.string.set_ok), ShadowToast.getTextOfLatestToast());

            // a change needs the current password
            Activity modify = open(ControlModifyPwdActivity.class);
            type(modify, R.id.etw_new_pwd, "Guard#1357");
            type(modify, R.id.etw_confirm_newpsd, "Guard#1357");
            // A wrong current password is refused with the message for error code "116", and the
            // password stays "Guard#2468".
            type(modify, R.id.etw_old_pwd, "Guard#0000");
            assertEquals(ErrorCode.getErrorMsg("116"), toastAfterClick(modify, R.id.userpwd_save));
            // Only the old-password field is typed again; the new and confirm fields still hold
            // "Guard#1357".
            type(modify, R.id.etw_old_pwd, "Guard#2468");
            assertEquals(modify.getString(R.string.modi_success), toastAfterClick(modify, R.id.userpwd_save));

            // a forgotten one is set again with the code sent to the member's phone
            Activity find = open(ControlFindPwdActivity.class);
            // The toast for the code request is not checked, but waiting for it means the code has
            // been sent before sentCode reads it.
            toastAfterClick(find, R.id.control_getverifycode);
            String code = LoginMethods.sentCode(state, alice.phone);
            type(find, R.id.control_newpwd, "Guard#9753");
            type(find, R.id.control_confirmnewpwd, "Guard#9753");
            type(find, R.id.control_verifycode, code);
            assertEquals(find.getString(R.string.forget_password_succed), toastAfterClick(find, R.id.control_find));

            // the found password is the current one now
            modify = open(ControlModifyPwdActivity.class);
            type(modify, R.id.etw_new_pwd, "Guard#8642");
            type(modify, R.id.etw_confirm_newpsd, "Guard#8642");
            // "Guard#9753" being accepted as the old password proves that the find step replaced
            // it.
            type(modify, R.id.etw_old_pwd, "Guard#9753");
            assertEquals(modify.getString(R.string.modi_success), toastAfterClick(modify, R.id.userpwd_save));
        } finally {
            cloud.stop();
        }
    }

    private static Activity open(Class<? extends Activity> screen) {
        return Screens.open(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    private static void type(Activity screen, int field, String text) {
        ((EditTextWithClear) screen.findViewById(field)).getEdtInput().setText(text);
    }

    /** Taps the button and waits up to 10 s for the toast that the cloud's answer brings. */
    private static String toastAfterClick(Activity screen, int button) {
        // Clearing first means a toast from an earlier step cannot satisfy this wait.
        ShadowToast.reset();
        screen.findViewById(button).performClick();
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static void until(java.util.function.BooleanSupplier condition) {
        Screens.until(condition);
        // The condition is checked again after the wait, so a wait that timed out fails the test
        // at once instead of letting later steps run on a wrong state.
        assertTrue(condition.getAsBoolean());
    }
}
