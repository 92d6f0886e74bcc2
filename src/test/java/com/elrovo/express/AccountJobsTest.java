/*
 * Robolectric tests that drive the account screens the way a user would: guide, then login, then
 * register or forgot-password. They type into fields, click buttons and check both the screen and
 * the stub server's records of accounts, SMS codes and tokens. Replies arrive asynchronously, so
 * each step that waits on the server uses AndroidHost.waitFor on a visible sign, such as a dialog
 * closing, a button re-enabling, a screen finishing or a new toast. The helpers at the end open a
 * screen, fill the three organisation spinners, fetch a code and capture the toast a click
 * produces.
 */
package com.elrovo.express;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.Spinner;

import com.elrovo.express.data.Agency;
import com.elrovo.express.data.Company;
import com.elrovo.express.data.Zone;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.AndroidHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Register, activate a known account, reset a forgotten password. */
public class AccountJobsTest extends JobTestBase {
    /**
     * The login screen reached by open(); it stays alive under the screen it opened, so a test can
     * go back and type into it.
     */
    private Activity login;

    @Test
    public void registerLogsInAndOffersVerificationThatCanBeSkipped() {
        Activity reg = open(R.id.register_entry);
        type(reg, R.id.id_card, "330106199505051238");
        // Typing the ID card triggers a dialog while the screen checks it; nothing further is
        // typed until that dialog has closed.
        AndroidHost.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        type(reg, R.id.user_name, "赵六");
        choose(reg, "330106", "YD-330106", "YD-330106-01");
        fetchCode(reg, "13900000009");
        type(reg, R.id.password, "abc123");
        type(reg, R.id.repeat_password, "abc123");
        reg.findViewById(R.id.register_btn).performClick();
        // The register screen finishes only once the server has accepted the registration.
        AndroidHost.waitFor(reg::isFinishing);

        Activity verify = AndroidHost.next();
        assertTrue(verify instanceof VerifiedActivity);
        assertEquals("赵六", text(verify, R.id.user_name));
        assertEquals("330106199505051238", text(verify, R.id.id_card));
        // After registering, the verification screen offers a visible skip button that leads
        // straight to MainActivity.
        assertEquals(View.VISIBLE, verify.findViewById(R.id.skip).getVisibility());
        verify.findViewById(R.id.skip).performClick();
        assertTrue(AndroidHost.next() instanceof MainActivity);

        stubserver.StubServer.Account a = server.account("13900000009");
        assertEquals("赵六", a.name);
        assertEquals("YD-330106", a.company);
        assertEquals("YD-330106-01", a.agency);
        assertEquals("abc123", a.password);
        // The single token the server has issued belongs to the new account, which proves
        // registration also logged the user in.
        assertEquals(a, server.tokens.values().iterator().next());
    }

    @Test
    public void idCardOfAKnownAccountActivatesIt() {
        Activity reg = open(R.id.register_entry);
        type(reg, R.id.id_card, "33010219880505234X");
        AndroidHost.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // An ID card the server already knows switches the screen to activation mode: the title
        // changes, the stored name and organisation are filled in, the organisation chooser is
        // hidden, and the phone field is disabled.
        assertEquals(reg.getString(R.string.action_activate), text(reg, R.id.title));
        assertEquals("李娜", text(reg, R.id.user_name));
        assertEquals("顺丰速运", text(reg, R.id.user_company_name));
        assertEquals("湖滨营业点", text(reg, R.id.company_branch_name));
        assertEquals(View.GONE, reg.findViewById(R.id.organization_chooser).getVisibility());
        assertFalse(reg.findViewById(R.id.phone).isEnabled());

        type(reg, R.id.password, "lina88");
        // A code typed before any code was requested is refused on screen with
        // error_verified_required.
        type(reg, R.id.register_verified_code, "123");
        reg.findViewById(R.id.register_btn).performClick();
        assertEquals(reg.getString(R.string.error_verified_required), error(reg, R.id.register_verified_code));
        fetchCode(reg, "13900000002");
        reg.findViewById(R.id.register_btn).performClick();
        AndroidHost.waitFor(reg::isFinishing);

        assertTrue(AndroidHost.next() instanceof VerifiedActivity);
        // Activation sets the password on the existing account and logs it in under that phone.
        assertEquals("lina88", server.account("13900000002").password);
        assertEquals("13900000002", server.tokens.values().iterator().next().phone);
    }

    @Test
    public void resetPasswordReturnsToLoginWithThePhoneAndTheNewPasswordWorks() {
        Activity forgot = open(R.id.forgot_password_entry);
        assertTrue(forgot instanceof ForgotPasswordActivity);
        type(forgot, R.id.phone, PHONE);
        forgot.findViewById(R.id.get_code_btn).performClick();
        // The get-code button is enabled again once the request has been answered, so the code
        // sent by the stub can then be read.
        AndroidHost.waitFor(() -> forgot.findViewById(R.id.get_code_btn).isEnabled());
        type(forgot, R.id.verified_code, server.lastCode(PHONE));
        type(forgot, R.id.password, "newpass");
        type(forgot, R.id.repeat_password, "newpass");
        forgot.findViewById(R.id.register_btn).performClick();
        AndroidHost.waitFor(forgot::isFinishing);

        Activity login = AndroidHost.next();
        assertTrue(login instanceof LoginActivity);
        // After a reset, the login screen is pre-filled with the phone, and the new password logs
        // in.
        assertEquals(PHONE, text(login, R.id.account));
        type(login, R.id.password, "newpass");
        login.findViewById(R.id.login_btn).performClick();
        AndroidHost.waitFor(login::isFinishing);
        assertTrue(AndroidHost.next() instanceof MainActivity);
    }

    /**
     * The checks run in a fixed order, one error per click: company (as a toast), ID card,
     * password, password length ("abc12" with 5 characters fails, "abc123" with 6 passes),
     * repeated password, match (as a toast), phone and verification code.
     */
    @Test
    public void registerFormChecksItsFieldsBeforeSending() {
        Activity reg = open(R.id.register_entry);
        View submit = reg.findViewById(R.id.register_btn);
        submit.performClick();
        assertEquals(reg.getString(R.string.error_company_is_needed), ShadowToast.getTextOfLatestToast());

        choose(reg, "330102", "SF-330102", null);
        submit.performClick();
        assertEquals(reg.getString(R.string.error_field_required), error(reg, R.id.id_card));
        type(reg, R.id.id_card, "330102");
        submit.performClick();
        assertEquals(reg.getString(R.string.error_field_required), error(reg, R.id.password));
        type(reg, R.id.password, "abc12");
        submit.performClick();
        assertEquals(reg.getString(R.string.error_too_short_password), error(reg, R.id.password));
        type(reg, R.id.password, "abc123");
        submit.performClick();
        assertEquals(reg.getString(R.string.error_field_required), error(reg, R.id.repeat_password));
        type(reg, R.id.repeat_password, "abc124");
        submit.performClick();
        assertEquals(reg.getString(R.string.error_password_do_not_match), ShadowToast.getTextOfLatestToast());
        type(reg, R.id.repeat_password, "abc123");
        submit.performClick();
        assertEquals(reg.getString(R.string.error_field_required), error(reg, R.id.phone));
        type(reg, R.id.phone, "13900000009");
        submit.performClick();
        assertEquals(reg.getString(R.string.error_field_required), error(reg, R.id.register_verified_code));

        View getCode = reg.findViewById(R.id.get_code_btn);
        // The get-code button checks the phone on its own: empty gives field-required, and ten
        // digits give a length error.
        type(reg, R.id.phone, "");
        getCode.performClick();
        assertEquals(reg.getString(R.string.error_field_required), error(reg, R.id.phone));
        type(reg, R.id.phone, "1390000000");
        getCode.performClick();
        assertEquals(reg.getString(R.string.error_phone_length), error(reg, R.id.phone));
        assertTrue(getCode.isEnabled());
        // None of the refused clicks sent a code request or created an account.
        assertTrue(server.codes.isEmpty());
        assertEquals(3, server.accounts.size());
    }

    @Test
    public void serverResultsBecomeTheMessagesShown() {
        Activity reg = open(R.id.register_entry);
        type(reg, R.id.id_card, "330106199505051238");
        AndroidHost.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        type(reg, R.id.user_name, "赵六");
        choose(reg, "330106", "ZT-330106", null);
        type(reg, R.id.phone, "13900000009");
        // "0000" is a code the server never sent, and the reply is shown as the code-expired hint.
        type(reg, R.id.register_verified_code, "0000");
        type(reg, R.id.password, "abc123");
        type(reg, R.id.repeat_password, "abc123");
        assertEquals(reg.getString(R.string.hint_register_verified_code_expired), submit(reg, R.id.register_btn));
        type(reg, R.id.phone, PHONE);
        assertEquals(reg.getString(R.string.hint_register_account_exist), submit(reg, R.id.register_btn));
        type(reg, R.id.phone, "1390000000");
        // A ten-digit phone makes the server reject the registration as invalid information.
        assertEquals(reg.getString(R.string.hint_register_info_invalid), submit(reg, R.id.register_btn));
        assertEquals(3, server.accounts.size());

        type(login, R.id.account, "13900000002");
        type(login, R.id.password, PASSWORD);
        // The phone belongs to a not-yet-activated account, and login reports it as not existing.
        assertEquals(login.getString(R.string.error_login_account_not_exist), submit(login, R.id.login_btn));
        type(login, R.id.account, PHONE);
        type(login, R.id.password, "12345");
        assertEquals(login.getString(R.string.error_password_format_is_wrong), submit(login, R.id.login_btn));

        login.findViewById(R.id.forgot_password_entry).performClick();
        Activity forgot = AndroidHost.next();
        type(forgot, R.id.phone, "13900000077");
        type(forgot, R.id.verified_code, "1234");
        type(forgot, R.id.password, "newpass");
        type(forgot, R.id.repeat_password, "newpass");
        assertEquals(forgot.getString(R.string.error_account_is_not_registered), submit(forgot, R.id.register_btn));
        type(forgot, R.id.phone, PHONE);
        assertEquals(forgot.getString(R.string.error_verified_code_is_wrong), submit(forgot, R.id.register_btn));
        type(forgot, R.id.phone, "13900000002");
        // Resetting the password of an account that is not activated is refused with
        // error_no_activate.
        assertEquals(forgot.getString(R.string.error_no_activate), submit(forgot, R.id.register_btn));
        // None of the refused requests changed a password or issued a token.
        assertEquals(PASSWORD, server.account(PHONE).password);
        assertTrue(server.tokens.isEmpty());
    }

    /** Leaves the guide, then taps the given entry of the login screen. */
    private Activity open(int entry) {
        // Clicking exit on the guide leads to the login screen.
        AndroidHost.launch().findViewById(R.id.exit).performClick();
        login = AndroidHost.next();
        login.findViewById(entry).performClick();
        return AndroidHost.next();
    }

    /** Touches the zone chooser, which loads the zones, then picks zone, company and agency. */
    private static void choose(Activity reg, String zone, String company, String agency) {
        Spinner zones = (Spinner) reg.findViewById(R.id.zone_chooser);
        long now = SystemClock.uptimeMillis();
        // A touch at (1,1) on the zone spinner makes the screen load the zone list.
        zones.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        pick(zones, zone);
        pick((Spinner) reg.findViewById(R.id.company_chooser), company);
        if (agency != null) {
            pick((Spinner) reg.findViewById(R.id.agency_chooser), agency);
        }
    }

    /** Waits for the spinner's list, then selects the entry with the code. */
    private static void pick(Spinner spinner, String code) {
        // The spinner counts as loaded once it is enabled and holds more than one entry.
        AndroidHost.waitFor(() -> spinner.isEnabled() && spinner.getAdapter().getCount() > 1);
        Adapter adapter = spinner.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // The adapter can hold zones, companies or agencies; each is matched by its own code
            // field.
            String c = item instanceof Zone ? ((Zone) item).code
                    : item instanceof Company ? ((Company) item).companyCode : ((Agency) item).agencyCode;
            if (c.equals(code)) {
                spinner.setSelection(i);
                // Idling lets the selection listener run, which fills the next spinner before it
                // is picked.
                AndroidHost.idle();
                return;
            }
        }
        // Fails the test when no entry has the requested code.
        throw new AssertionError("no " + code);
    }

    /** Asks for the SMS code for the phone and types the one the server sent. */
    private void fetchCode(Activity reg, String phone) {
        type(reg, R.id.phone, phone);
        View button = reg.findViewById(R.id.get_code_btn);
        button.performClick();
        // The button is enabled again once the reply arrived; the code is then read from the stub
        // server.
        AndroidHost.waitFor(button::isEnabled);
        type(reg, R.id.register_verified_code, server.lastCode(phone));
    }

    /** Clicks the button and returns the toast that the reply brings. */
    private static String submit(Activity activity, int button) {
        // Counting the toasts first ensures only a toast shown after this click is returned.
        int shown = ShadowToast.shownToastCount();
        activity.findViewById(button).performClick();
        AndroidHost.waitFor(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    private static String error(Activity activity, int id) {
        CharSequence e = ((android.widget.TextView) activity.findViewById(id)).getError();
        // Null when the field shows no error.
        return e == null ? null : e.toString();
    }
}
