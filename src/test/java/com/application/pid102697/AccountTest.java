/*
 * Robolectric tests drive the account screens against the shop server held in shop: sign-up with a
 * verification code, login, password reset, editing user details and logout. One test feeds status
 * lines straight into each screen's processAnswer to check whether it ends in a toast or the
 * server-error dialog. Tests type into fields, click, and drain after each step that waits on the
 * server. They then check toasts, which step views show, and the UserInfo preferences where the
 * logged-in user is kept.
 */
package com.application.pid102697;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.design.widget.NavigationView;
import android.view.View;

import com.application.pid102697.helpers.DBHelper;
import com.application.pid102697.helpers.Functions;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Sign up, log in, reset password, edit account, log out. */
public class AccountTest extends ShopTestBase {

    /**
     * Login, sign-up and detail edits all land in this preference file, so the tests read results
     * from it.
     */
    private static SharedPreferences user() {
        return prefs("UserInfo");
    }

    /**
     * findViewsWithText matches views whose text contains the string, and the first match in
     * view-tree order is clicked. An empty result throws IndexOutOfBoundsException.
     */
    private static void clickText(Activity a, int textId) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, str(textId), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /**
     * Each call opens a fresh LoginActivity, submits, drains, and returns it so the caller can
     * check isFinishing.
     */
    private LoginActivity login(String username, String pass) {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_username, username);
        type(login, R.id.et_pass, pass);
        click(login, R.id.btn_login);
        drain();
        return login;
    }

    /**
     * A mail-like username is refused, then a 5-character password is refused, and only then does
     * a phone number with a valid password reach the code step.
     */
    @Test
    public void signUpChecksInputAndVerifiesCode() {
        home();
        SignUpActivity s = start(SignUpActivity.class);
        type(s, R.id.et_username, "neda@mail");
        type(s, R.id.et_pass, "newpass1");
        click(s, R.id.btn_reg);
        assertEquals(str(R.string.username_is_not_valid), toast());
        type(s, R.id.et_username, "09187654321");
        type(s, R.id.et_pass, "12345");
        click(s, R.id.btn_reg);
        assertEquals(str(R.string.password_must_be_longer_than_six), toast());
        type(s, R.id.et_pass, "new+pass1");
        click(s, R.id.btn_reg);
        drain();
        assertTrue(shown(s, R.id.et_step3) && !shown(s, R.id.et_step1));
        assertEquals(str(R.string.verify), text(s, R.id.btn_reg));
        String code = shop.lastCode("09187654321");
        // The code minus its first character is refused with no drain before the toast, so this
        // check runs before any server round trip.
        type(s, R.id.et_verify, code.substring(1));
        click(s, R.id.btn_reg);
        assertEquals(str(R.string.verifycode_is_not_valid), toast());
        // The wrong code differs from the real one in every case: "22222" if the real code is
        // "11111", otherwise "11111". It is refused only after drain.
        type(s, R.id.et_verify, code.equals("11111") ? "22222" : "11111");
        click(s, R.id.btn_reg);
        drain();
        assertEquals(str(R.string.verifycode_is_not_valid), toast());
        type(s, R.id.et_verify, code);
        click(s, R.id.btn_reg);
        drain();
        assertEquals(str(R.string.account_signup_successfully), toast());
        assertTrue(s.isFinishing());

        // Registering the same number again is refused by the server with the registered-before
        // message.
        SignUpActivity again = start(SignUpActivity.class);
        type(again, R.id.et_username, "09187654321");
        type(again, R.id.et_pass, "other123");
        click(again, R.id.btn_reg);
        drain();
        assertEquals(str(R.string.this_username_is_registered_before), toast());
        login("09187654321", "new+pass1");
        // Logging in with the new account yields id 9, after the seeded ids 7 and 8 used by the
        // other tests.
        assertEquals("9", user().getString("id", ""));
    }

    @Test
    public void loginSavesUserWrongPasswordToasts() {
        home();
        // One character short of the right password: the id stays empty and the screen stays open.
        LoginActivity bad = login("sara@mail.test", "secret12");
        assertEquals(str(R.string.password_is_wrong), toast());
        assertEquals("", user().getString("id", ""));
        assertTrue(!bad.isFinishing());
        LoginActivity ok = login("sara@mail.test", "secret123");
        assertTrue(ok.isFinishing());
        assertEquals("7", user().getString("id", ""));
        assertEquals("سارا احمدی", user().getString("fullname", ""));
        assertEquals("101", user().getString("city_id", ""));
    }

    @Test
    public void resetPasswordWithCodeThenLogin() {
        home();
        PassRestActivity p = start(PassRestActivity.class);
        type(p, R.id.et_username, "09351112233");
        click(p, R.id.btn_rest);
        drain();
        assertTrue(shown(p, R.id.et_step4));
        type(p, R.id.et_verify, shop.lastCode("09351112233"));
        click(p, R.id.btn_rest);
        drain();
        // A correct code hides step 4 and shows both new-password fields, step 5 and step 6.
        assertTrue(shown(p, R.id.et_step5) && shown(p, R.id.et_step6) && !shown(p, R.id.et_step4));
        type(p, R.id.et_newpass, "fresh789");
        type(p, R.id.et_newpassdup, "fresh780");
        click(p, R.id.btn_rest);
        // The mismatch toast comes with no drain, so the two fields are compared on the device
        // before sending.
        assertEquals(str(R.string.newpass_and_duppass_not_equal), toast());
        type(p, R.id.et_newpassdup, "fresh789");
        click(p, R.id.btn_rest);
        drain();
        assertEquals(str(R.string.account_passwor_reset_successfully), toast());
        assertTrue(p.isFinishing());
        login("09351112233", "fresh789");
        assertEquals("8", user().getString("id", ""));
    }

    @Test
    public void editEmailWithCodeAndOtherDetails() {
        home();
        loggedInAsSara();
        UserDetailsActivity u = start(UserDetailsActivity.class);
        type(u, R.id.et_email, "sara.new@mail.test");
        // Changing the email first sends a code: the form switches to step 4 with the save
        // container shown.
        clickText(u, R.string.save_email);
        drain();
        assertTrue(shown(u, R.id.et_step4) && shown(u, R.id.ll_save_cont) && !shown(u, R.id.et_step1));
        type(u, R.id.et_verify, shop.lastCode("sara.new@mail.test"));
        click(u, R.id.btn_save);
        drain();
        assertEquals(str(R.string.info_saved), toast());
        assertEquals("sara.new@mail.test", user().getString("email", ""));
        // Verifying stores the new email with email_verified "1", keeps id 7, and moves on to
        // MainActivity.
        assertEquals("1", user().getString("email_verified", ""));
        assertEquals("7", user().getString("id", ""));
        assertEquals(MainActivity.class.getName(), nextStarted(u).getComponent().getClassName());

        // A fresh screen is prefilled from the stored email, and saving name and address leaves
        // city_id 101 untouched.
        UserDetailsActivity other = start(UserDetailsActivity.class);
        assertEquals("sara.new@mail.test", text(other, R.id.et_email));
        type(other, R.id.et_fullname, "سارا رضایی");
        type(other, R.id.et_address, "کرج، میدان نمونه");
        clickText(other, R.string.save);
        drain();
        assertEquals("سارا رضایی", user().getString("fullname", ""));
        assertEquals("کرج، میدان نمونه", user().getString("address", ""));
        assertEquals("101", user().getString("city_id", ""));

        UserDetailsActivity dup = start(UserDetailsActivity.class);
        type(dup, R.id.et_email, "reza@mail.test");
        clickText(dup, R.string.save_email);
        drain();
        // A duplicate email is refused, and the stored email keeps its last verified value.
        assertEquals(str(R.string.new_email_is_duplicate), toast());
        assertEquals("sara.new@mail.test", user().getString("email", ""));
    }

    @Test
    public void logoutClearsUserAndCart() {
        loggedInAsSara();
        MainActivity main = home();
        // One cart line is put in the local table so the logout can be seen to empty it.
        new DBHelper(main).addNewRecordToCart(6, "1", "", "", "", "", "", "", "کمربند چرمی", "forPost", 240000,
                "hasPrice", 0, 1, 0, 4, 300, 0, 0, 1, Functions.site_id, "p6.jpg");
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_id_logout, 0);
        assertNull(user().getString("id", null));
        assertNull(user().getString("email", null));
        assertEquals(0, new DBHelper(main).numberOfCartItems());
        Intent next = nextStarted(main);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The restart carries FLAG_ACTIVITY_CLEAR_TASK, so no earlier screen stays on the back
        // stack.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void answerErrorStatusesPerScreen() {
        home();
        loggedInAsSara();
        SignUpActivity s = start(SignUpActivity.class);
        // Answers have the form status#action@message plus a newline. The same message key can
        // give a toast or the server-error dialog depending on the status digit, and free text
        // after @ is shown as is.
        s.processAnswer("2#signup@error_duplicate\n");
        assertEquals(str(R.string.this_username_is_registered_before), toast());
        s.processAnswer("0#signup@حساب تعلیق شد\n");
        assertEquals("حساب تعلیق شد", toast());
        PassRestActivity p = start(PassRestActivity.class);
        p.processAnswer("0#resetPass@error_member\n");
        assertEquals(str(R.string.this_user_account_doesnt_exits), toast());
        // Status 0 with error_member gives only a toast, never the dialog.
        assertNull(errorDialogText());
        p.processAnswer("2#resetPass@error_member\n");
        assertEquals(str(R.string.cannot_find_server), errorDialogText());
        // Dismissed so the next check cannot be met by this still-open dialog.
        ShadowDialog.getLatestDialog().dismiss();
        // An answer with no @message part also ends in the server-error dialog.
        p.processAnswer("1#resetPassSendCode\n");
        assertEquals(str(R.string.cannot_find_server), errorDialogText());
        UserDetailsActivity u = start(UserDetailsActivity.class);
        u.processAnswer("0#editUserDetails@error_change\n");
        assertEquals(str(R.string.edit_or_change_not_valid), toast());
        u.processAnswer("3#editUserDetails@error_change\n");
        assertEquals(str(R.string.cannot_find_server), errorDialogText());
    }
}
