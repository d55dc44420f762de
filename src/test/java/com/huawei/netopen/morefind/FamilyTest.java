/*
 * Drives the family screens against a CloudPlatform started by SignIn.cloud, over a CloudState in
 * which home has alice as admin and bob and carol as members. After each screen acts, the test
 * asserts on that state. SignIn.as puts the app in the given account's session. Screens opens
 * activities, runs the scheduler, and returns the next started activity or intent, or null when
 * none starts in time. The helpers wait for lists to fill, read the code the server records for a
 * phone, and press the confirmation's positive button.
 */
package com.huawei.netopen.morefind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.enums.user.UserManagerTpye;
import com.huawei.netopen.common.view.EditTextWithClear;
import com.huawei.netopen.main.CheckUpgradeActivity;
import com.huawei.netopen.main.MainActivity;
import com.huawei.netopen.morefind.familyinfo.FamilyDetailsActivity;
import com.huawei.netopen.morefind.invitefamilymembers.InvitefamilyActivcity;
import com.huawei.netopen.morefind.systemsetting.DissolveFamilyActivity;
import com.huawei.netopen.morefind.systemsetting.FamilyMembersActivity;
import com.huawei.netopen.morefind.systemsetting.ModifySubAccountPwdActivity;
import com.huawei.netopen.morefind.systemsetting.SwitchFamilyActivity;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.start.Screens;
import com.huawei.netopen.start.SignIn;
import com.huawei.netopen.storage.GalleryPickersTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.CloudPlatform;
import standin.CloudState;
import standin.LoginMethods;

/** The family jobs through their screens, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FamilyTest {
    private CloudState state;
    private CloudPlatform cloud;
    private CloudState.Account alice;
    private CloudState.Account bob;
    private CloudState.Account carol;
    private CloudState.Family home;

    /**
     * Fresh state for every test. alice and bob get phone numbers, which the code-confirmed
     * actions send to; no phone is set for carol, the member that admin actions target.
     */
    @Before
    public void setUp() throws Exception {
        state = new CloudState();
        alice = state.addAccount("alice", "Alice@123");
        alice.phone = "13800000001";
        bob = state.addAccount("bob", "Bob@1234");
        bob.phone = "13800000002";
        carol = state.addAccount("carol", "Carol@123");
        home = state.addFamily("Home", alice);
        home.members.add(bob.id);
        home.members.add(carol.id);
        // The server starts last, once the state it serves is filled.
        cloud = SignIn.cloud(state);
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void theAdminRemovesAMemberAndAMemberIsRefused() {
        SignIn.as(state, alice, home);
        Activity members = Screens.open(new Intent(RuntimeEnvironment.getApplication(), FamilyMembersActivity.class));
        // The admin opens carol's row, deletes and confirms; a next screen must start within 5 s,
        // and carol must be gone from home.
        Activity edit = openMember(members, carol);
        edit.findViewById(R.id.delete_family_member).performClick();
        confirm();
        assertNotNull(Screens.await(5000));
        assertFalse(home.members.contains(carol.id));

        // bob's app still holds the admin role it had before; the platform knows better
        home.members.add(carol.id);
        SignIn.as(state, bob, home);
        // With this flag the screen lets bob try the delete. No screen may start within 3 s and
        // carol must stay, because the server decides.
        BaseSharedPreferences.setString("isUserManger", UserManagerTpye.IS_SUPER.getValue());
        members = Screens.open(new Intent(RuntimeEnvironment.getApplication(), FamilyMembersActivity.class));
        edit = openMember(members, carol);
        edit.findViewById(R.id.delete_family_member).performClick();
        confirm();
        assertNull(Screens.await(3000));
        assertTrue(home.members.contains(carol.id));
    }

    @Test
    public void theAdminHandsOverAndTheNewAdminDissolves() {
        SignIn.as(state, alice, home);
        Intent transfer = new Intent(RuntimeEnvironment.getApplication(), DissolveFamilyActivity.class);
        // From editDamilyMember with an accountId makes the dissolve screen hand the admin role to
        // that account, confirmed by the code sent to alice's phone.
        transfer.putExtra("From", "editDamilyMember");
        transfer.putExtra("accountId", bob.id);
        Activity screen = Screens.open(transfer);
        enterCode(screen, alice.phone);
        assertNotNull(Screens.await(5000));
        assertEquals(bob.id, home.adminId);

        SignIn.as(state, bob, home);
        Intent dissolve = new Intent(RuntimeEnvironment.getApplication(), DissolveFamilyActivity.class);
        // From DissolveFamily makes the same screen dissolve the family. After bob's code, the app
        // must go to LoginActivity and the family must be gone from the state.
        dissolve.putExtra("From", "DissolveFamily");
        screen = Screens.open(dissolve);
        enterCode(screen, bob.phone);
        Intent login = Screens.await(5000);
        assertEquals("com.huawei.netopen.login.LoginActivity", login.getComponent().getClassName());
        assertFalse(state.families.containsKey(home.id));
    }

    @Test
    public void aDissolveThatMeetsNoNetworkFreesTheScreen() {
        SignIn.as(state, alice, home);
        Activity screen = Screens.open(new Intent(RuntimeEnvironment.getApplication(), DissolveFamilyActivity.class)
            .putExtra("From", "DissolveFamily"));
        // The code is typed while the server runs; then the server stops, so the dissolve request
        // fails. The loading dialog must close within about 10 s, in 100 rounds of 100 ms.
        typeCode(screen, alice.phone);
        cloud.stop();
        screen.findViewById(R.id.dissolveFamily).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 100 && loading.isShowing(); i++) {
            Screens.run(100);
        }
        assertFalse(loading.isShowing());
    }

    @Test
    public void aMemberSwitchesToAnotherFamilyAndQuitsItAndTheAdminRenamesHers() {
        CloudState.Family other = state.addFamily("Cottage", carol);
        ListView families = switchList(other);
        // The two families' row order is not fixed, so row is 0 if the first item is the other
        // family, and 1 otherwise.
        int row = ((java.util.Map<?, ?>) families.getAdapter().getItem(0)).get("familyID").equals(other.id) ? 0 : 1;
        // A click on the row's content area opens the other family's details; quitting and
        // confirming must remove alice from its members.
        families.getAdapter().getView(row, null, families).findViewById(R.id.family_content_ly).performClick();
        Activity details = Screens.next(2000);
        assertTrue(details instanceof FamilyDetailsActivity);
        assertEquals("Cottage", ((TextView) details.findViewById(R.id.tx_family_details_name)).getText().toString());
        details.findViewById(R.id.quit_family).performClick();
        confirm();
        assertNotNull(Screens.await(5000));
        assertFalse(other.members.contains(alice.id));

        // Back in home, where alice is admin, the family name row opens the edit screen; saving
        // Town house must rename home on the server.
        Activity members = Screens.open(new Intent(RuntimeEnvironment.getApplication(), FamilyMembersActivity.class));
        members.findViewById(R.id.layout_familyname).performClick();
        Activity rename = Screens.next(2000);
        ((EditTextWithClear) rename.findViewById(R.id.text_editinfo)).getEdtInput().setText("Town house");
        rename.findViewById(R.id.btn_editinfo).performClick();
        Screens.run(3000);
        assertEquals("Town house", home.name);
    }

    @Test
    public void aReusedRowSwitchesToTheFamilyItShows() {
        CloudState.Family other = state.addFamily("Cottage", carol);
        ListView families = switchList(other);
        int row = ((java.util.Map<?, ?>) families.getAdapter().getItem(0)).get("familyID").equals(other.id) ? 0 : 1;
        // the list binds the Cottage row into the view of the other row, as it does when scrolling
        View reused = families.getAdapter().getView(1 - row, null, families);
        families.getAdapter().getView(row, reused, families).findViewById(R.id.myRadioButton).performClick();
        assertEquals(other.id, BaseSharedPreferences.getString("familyID"));
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading == null || !loading.isShowing());
    }

    @Test
    public void theMenuSwitchesToAFamilyWithItsGateway() {
        CloudState.Family other = state.addFamily("Cottage", carol);
        ListView families = familyMenu(other);
        int row = ((java.util.Map<?, ?>) families.getAdapter().getItem(0)).get("familyID").equals(other.id) ? 0 : 1;
        // Clicking the cottage row must start CheckUpgradeActivity, store the cottage gateway's
        // MAC in preferences and set the user state to 0.
        families.getAdapter().getView(row, null, families).performClick();
        Intent next = Screens.await(3000);
        assertEquals(CheckUpgradeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("00E0FC000002", BaseSharedPreferences.getString("mac"));
        assertEquals(0, BaseApplication.getInstance().getUserState());
    }

    /** A menu row that the list reuses for another family switches to the family it shows now. */
    @Test
    public void aReusedMenuRowSwitchesToTheFamilyItShows() {
        CloudState.Family other = state.addFamily("Cottage", carol);
        ListView families = familyMenu(other);
        int row = ((Map<?, ?>) families.getAdapter().getItem(0)).get("familyID").equals(other.id) ? 0 : 1;
        // The home row's view is reused as convertView for the cottage row; the click must switch
        // to the family it now shows, not the one it was built for.
        View homeRow = families.getAdapter().getView(1 - row, null, families);
        families.getAdapter().getView(row, homeRow, families).performClick();
        Screens.await(3000);
        assertEquals(other.id, BaseSharedPreferences.getString("familyID"));
    }

    /** Alice in home and in the other family with its gateway: the main screen's family menu once it lists both. */
    private ListView familyMenu(CloudState.Family other) {
        // alice joins the other family and its gateway is bound before she signs in, so both are
        // already in her session when the main screen loads.
        other.members.add(alice.id);
        state.bindGateway("00E0FC000002", other);
        SignIn.as(state, alice, home);
        Activity main = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        ListView families = (ListView) main.findViewById(R.id.family_list);
        // The menu fills after a delay, so the loop runs the scheduler in 100 ms steps, up to 100
        // times, until an adapter exists with at least two rows.
        for (int i = 0; i < 100 && (families.getAdapter() == null || families.getAdapter().getCount() < 2); i++) {
            Screens.run(100);
        }
        return families;
    }

    @Test
    public void aMemberInvitesANewNumberAndOneAlreadyIn() {
        SignIn.as(state, bob, home);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InvitefamilyActivcity.class);
        intent.putExtra("skipType", "moreFind");
        Activity invite = Screens.open(intent);
        invite.findViewById(R.id.tv_phone_invite_tab).performClick();
        EditTextWithClear phone = (EditTextWithClear) invite.findViewById(R.id.invite_etw_phone);
        // alice's number belongs to an account already in home, so sending must show the
        // already_join_family toast and keep the screen open.
        phone.getEdtInput().setText(alice.phone);
        invite.findViewById(R.id.bt_send_invite).performClick();
        Screens.run(3000);
        assertEquals(invite.getString(R.string.already_join_family), ShadowToast.getTextOfLatestToast());
        assertFalse(invite.isFinishing());

        // A number with no account yet must close the screen and add a new account with that
        // number to home.
        phone.getEdtInput().setText("13800000009");
        invite.findViewById(R.id.bt_send_invite).performClick();
        Screens.run(3000);
        assertTrue(invite.isFinishing());
        assertTrue(home.members.contains(state.findAccount("13800000009").id));
    }

    @Test
    public void aContactInvitedFromThePhonesBookIsNamedByItsName() {
        // Invites the phone book's one contact; its number, written with spaces, is expected to be
        // stored as 13800000007.
        inviteGrandma(null);
        assertTrue(home.members.contains(state.findAccount("13800000007").id));

        // bob's list names the new member by the contact's name
        Activity members = Screens.open(new Intent(RuntimeEnvironment.getApplication(), FamilyMembersActivity.class));
        // home had three members before the invite, so exactly four rows are expected.
        ListView list = waitForRows(members, 4);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built with a null convertView, so its family_name text comes from that
            // row's own data.
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.family_name)).getText().toString());
        }
        assertTrue(names.toString(), names.contains("Grandma"));
    }

    @Test
    public void aContactPickedAndThenFilteredOutOfTheListIsStillInvited() {
        // Filtering by Zed hides the contact already picked; the invitation must still go out to
        // it.
        inviteGrandma("Zed");
        assertNotNull(state.findAccount("13800000007"));
    }

    /** Bob picks the phone book's one contact, filters the list by the given text if any, and invites. */
    private void inviteGrandma(String filter) {
        // The contacts authority must be served by ContactsOfThePhone before the invite screen
        // queries it.
        Robolectric.setupContentProvider(ContactsOfThePhone.class, ContactsContract.AUTHORITY);
        SignIn.as(state, bob, home);
        Activity invite = Screens.open(new Intent(RuntimeEnvironment.getApplication(), InvitefamilyActivcity.class)
            .putExtra("skipType", "moreFind"));
        invite.findViewById(R.id.tv_contacts_invite_tab).performClick();
        ListView contacts = (ListView) invite.findViewById(R.id.choose_family_list);
        // Waits up to about 10 s for the contact list to load, then clicks its first row to pick
        // the contact.
        for (int i = 0; i < 100 && contacts.getAdapter().getCount() == 0; i++) {
            Screens.run(100);
        }
        contacts.getAdapter().getView(0, null, contacts).performClick();
        if (filter != null) {
            ((EditTextWithClear) invite.findViewById(R.id.txt_filter_edit)).getEdtInput().setText(filter);
        }
        invite.findViewById(R.id.welcome_familyBtn).performClick();
        // Waits for the invite screen to finish, up to 100 rounds of 100 ms; callers then check
        // the result in the state.
        for (int i = 0; i < 100 && !invite.isFinishing(); i++) {
            Screens.run(100);
        }
    }

    /** The phone's contacts, as far as the invitation reads them: one contact. */
    public static final class ContactsOfThePhone extends GalleryPickersTest.PhoneMedia {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            Map<String, String> grandma = Map.of(Phone.DISPLAY_NAME, "Grandma", Phone.NUMBER, "138 0000 0007",
                Phone.SORT_KEY_PRIMARY, "Grandma");
            MatrixCursor cursor = new MatrixCursor(projection);
            // Cells follow the projection's order, so the columns match what the caller asked for;
            // a column the map lacks gets null.
            cursor.addRow(Arrays.stream(projection).map(grandma::get).toArray());
            return cursor;
        }
    }

    @Test
    public void onlyTheAdminSetsAMembersPassword() {
        // bob tries first, then alice. Only the admin's save may finish the screen and change
        // carol's password, so it is still Carol@123 after bob's try.
        for (CloudState.Account who : new CloudState.Account[] {bob, alice}) {
            SignIn.as(state, who, home);
            Activity screen = Screens.open(new Intent(RuntimeEnvironment.getApplication(), ModifySubAccountPwdActivity.class)
                .putExtra("accountID", carol.id));
            EditText pwd = ((EditTextWithClear) screen.findViewById(R.id.etw_reset_new_pwd)).getEdtInput();
            // The new password field is made the screen's focused view before text is typed into
            // it.
            shadowOf(screen).setCurrentFocus(pwd);
            pwd.setText("Fresh#1357");
            ((EditTextWithClear) screen.findViewById(R.id.etw_reset_confirm_newpwd)).getEdtInput().setText("Fresh#1357");
            screen.findViewById(R.id.btn_save_pwd).performClick();
            Screens.run(2000);
            assertEquals(who == alice, screen.isFinishing());
            assertEquals(who == alice ? "Fresh#1357" : "Carol@123", carol.password);
        }
    }

    /**
     * Clicks each row in turn and reads the account extra of the intent it starts. The first
     * matching row's intent is opened as that member's screen; if no row matches, an
     * AssertionError names the account.
     */
    private Activity openMember(Activity members, CloudState.Account who) {
        ListView list = waitForRows(members, home.members.size());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            list.performItemClick(row, i, i);
            // Each click is expected to start an intent within 500 ms; intents for other members
            // are read and then dropped, not opened.
            Intent started = Screens.await(500);
            if (who.id.equals(started.getStringExtra("account"))) {
                return Screens.open(started);
            }
        }
        throw new AssertionError("no row for " + who.account);
    }

    /** Alice in home and in the other family: the family switch list once it shows both. */
    private ListView switchList(CloudState.Family other) {
        // alice joins the other family before she signs in, so the switch list shows both.
        other.members.add(alice.id);
        SignIn.as(state, alice, home);
        return waitForRows(Screens.open(new Intent(RuntimeEnvironment.getApplication(), SwitchFamilyActivity.class)), 2);
    }

    /**
     * Polls up to 100 times, running the scheduler for 100 ms each time, until family_mem_list has
     * an adapter with that many rows. The count is then asserted exactly, so extra rows fail too.
     */
    private static ListView waitForRows(Activity screen, int rows) {
        ListView list = (ListView) screen.findViewById(R.id.family_mem_list);
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getCount() < rows); i++) {
            Screens.run(100);
        }
        assertEquals(rows, list.getAdapter().getCount());
        return list;
    }

    private void enterCode(Activity screen, String phone) {
        // The dissolveFamily button confirms both the handover and the dissolve.
        typeCode(screen, phone);
        screen.findViewById(R.id.dissolveFamily).performClick();
    }

    private void typeCode(Activity screen, String phone) {
        // Asks for a code, polls until the server has recorded one for the phone, runs the
        // scheduler another 300 ms, then types that code.
        screen.findViewById(R.id.getcodeBtn).performClick();
        for (int i = 0; i < 100 && LoginMethods.sentCode(state, phone) == null; i++) {
            Screens.run(100);
        }
        Screens.run(300);
        ((EditTextWithClear) screen.findViewById(R.id.verifycodeText)).getEdtInput().setText(LoginMethods.sentCode(state, phone));
    }

    /** Presses the positive button of the confirmation that the screen shows. */
    private static void confirm() {
        // Reads the most recent dialog, so it must run right after the action that shows the
        // confirmation.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.positive_btn).performClick();
    }
}
