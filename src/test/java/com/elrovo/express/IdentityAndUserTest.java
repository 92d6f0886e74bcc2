/*
 * Drives identity verification, the user info screen, logout and forced logout through the app's
 * own screens, and checks widgets, toasts, the files the upload writes under the app's files
 * directory, and the account state the test server keeps. Each test logs in through the base
 * class, then moves between screens with AndroidHost.next, which hands over the activity the
 * previous step started. openUserInfo and shoot wrap the repeated steps, and shoot only reaches
 * the camera after grantCamera has run. The last two tests call HttpManager directly to pin down
 * which error code ends the session.
 */
package com.elrovo.express;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.Switch;

import com.elrovo.express.data.User;
import com.elrovo.express.network.HttpManager;
import com.elrovo.express.receiver.BootCompletedReceiver;
import com.elrovo.express.service.GpsReporterService;
import com.elrovo.express.utils.PrefsUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import androidx.test.platform.app.InstrumentationRegistry;
import host.AndroidHost;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Identity verification, the user info screen with logout, forced logout. */
public class IdentityAndUserTest extends JobTestBase {
    /**
     * ID number the server's account is expected to hold for the test courier; the verification
     * screen must show it, and the uploaded photos are expected under
     * idcard/<number>_foreground.jpg and idcard/<number>_background.jpg.
     */
    static final String ID_CARD = "330106199001011234";

    /** Opens the user info screen from the main screen and waits until it shows the hint. */
    private UserInfoActivity openUserInfo(MainActivity main, int hint) {
        main.findViewById(R.id.user_info_entry).performClick();
        UserInfoActivity info = (UserInfoActivity) AndroidHost.next();
        // The wait also needs an approve status other than 0, so the screen is checked only once
        // the user data carries the server's status, not merely when the hint text happens to
        // match.
        AndroidHost.waitFor(() -> User.getCurrentUser().getApproveStatus() != 0
                && text(info, R.id.hint_result).equals(info.getString(hint)));
        return info;
    }

    /** Taps an add-photo button, shoots in the camera screen and hands its result back. */
    private void shoot(Activity verified, int button) {
        verified.findViewById(button).performClick();
        // Peeked rather than taken, so the queued request is left for AndroidHost.next; the copy
        // is needed to hand the camera's result back as the answer to this same request.
        Intent asked = shadowOf(AndroidHost.app()).peekNextStartedActivity();
        Activity camera = AndroidHost.next();
        assertTrue(camera instanceof CameraOnMainLoopActivity);
        camera.findViewById(R.id.shoot_btn).performClick();
        // The shot must finish the camera screen, and its result code and data are then passed by
        // hand to the verification screen with receiveResult.
        assertTrue(camera.isFinishing());
        shadowOf(verified).receiveResult(asked, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
    }

    private void grantCamera() {
        // Without these grants the add-photo button shows a dialog and opens no camera, as
        // verifyChecksItsFieldsAndPhotosBeforeSending checks.
        shadowOf(AndroidHost.app()).grantPermissions("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    @Test
    public void identityVerificationUploadsBothPhotosAndShowsTheProgress() {
        MainActivity main = login(PHONE, PASSWORD);
        UserInfoActivity info = openUserInfo(main, R.string.label_identity);

        info.findViewById(R.id.identity_verify).performClick();
        // Kept so the verification screen's result can be returned to the user info screen at the
        // end.
        Intent asked = shadowOf(AndroidHost.app()).peekNextStartedActivity();
        Activity verified = AndroidHost.next();
        assertEquals("王小明", text(verified, R.id.user_name));
        assertEquals(ID_CARD, text(verified, R.id.id_card));
        grantCamera();
        shoot(verified, R.id.add_foreground_btn);
        shoot(verified, R.id.add_background_btn);
        verified.findViewById(R.id.send_btn).performClick();
        // Sending runs asynchronously, so the test waits for the screen to finish, then checks
        // that the success toast was shown and the failure toast never was.
        AndroidHost.waitFor(verified::isFinishing);
        assertEquals(verified.getString(R.string.hint_data_upload_success), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowToast.showedToast(verified.getString(R.string.hint_data_upload_failed)));

        // Uploads land under files/oss/<bucket name>, so both files existing proves each photo was
        // stored under a key built from the ID number.
        File bucket = new File(AndroidHost.app().getFilesDir(), "oss/" + verified.getString(R.string.ossbucketname));
        assertTrue(new File(bucket, "idcard/" + ID_CARD + "_foreground.jpg").isFile());
        assertTrue(new File(bucket, "idcard/" + ID_CARD + "_background.jpg").isFile());
        // The server must have recorded the same two keys and moved the account to in_progress.
        StubServer.Account account = server.account(PHONE);
        assertEquals("idcard/" + ID_CARD + "_foreground.jpg", account.frontImage);
        assertEquals("idcard/" + ID_CARD + "_background.jpg", account.backImage);
        assertEquals("in_progress", account.verifyStatus);

        shadowOf(info).receiveResult(asked, shadowOf(verified).getResultCode(), shadowOf(verified).getResultIntent());
        assertEquals("王小明", text(info, R.id.user_name));
        info.onBackPressed();
        // Each reopen fetches the profile again: the fetch right after the request must report in
        // progress and the next one success, with the verify button disabled both times.
        info = openUserInfo(main, R.string.hint_verify_in_progress);
        assertFalse(info.findViewById(R.id.identity_verify).isEnabled());
        info.onBackPressed();
        info = openUserInfo(main, R.string.hint_identity_verify_success);
        assertFalse(info.findViewById(R.id.identity_verify).isEnabled());
    }

    @Test
    public void verifyChecksItsFieldsAndPhotosBeforeSending() {
        // Started directly with an empty name and a 17-digit ID number, so each field check fails
        // in turn.
        Intent intent = new Intent(AndroidHost.app(), VerifiedActivity.class).setAction("action_verify_account")
                .putExtra("action_verify_account.extra_account_name", "")
                .putExtra("action_verify_account.extra_account_id_card", "33010619900101123");
        Activity verified = AndroidHost.start(intent);

        // Without the camera permission the user is asked first, and no camera opens.
        verified.findViewById(R.id.add_foreground_btn).performClick();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(AndroidHost.app()).getNextStartedActivity());

        // Checks stop at the first failure: the empty name gets a field error, then, once a name
        // is typed, the short ID number, then the missing photos as a toast.
        verified.findViewById(R.id.send_btn).performClick();
        assertEquals(verified.getString(R.string.error_field_required), ((EditText) verified.findViewById(R.id.user_name)).getError().toString());
        type(verified, R.id.user_name, "王小明");
        verified.findViewById(R.id.send_btn).performClick();
        assertEquals(verified.getString(R.string.error_id_no_is_invalid), ((EditText) verified.findViewById(R.id.id_card)).getError().toString());
        type(verified, R.id.id_card, ID_CARD);
        verified.findViewById(R.id.send_btn).performClick();
        assertEquals(verified.getString(R.string.error_img_is_needed), ShadowToast.getTextOfLatestToast());

        // One photo is not enough, and a cancelled shot drops the photo it replaces.
        grantCamera();
        shoot(verified, R.id.add_foreground_btn);
        // Reset so the assertion after this send can only see a toast raised by it, not the
        // earlier one with the same text.
        ShadowToast.reset();
        verified.findViewById(R.id.send_btn).performClick();
        assertEquals(verified.getString(R.string.error_img_is_needed), ShadowToast.getTextOfLatestToast());
        shoot(verified, R.id.add_background_btn);
        // Retaking the front photo and backing out of the camera returns no photo, which drops the
        // front photo taken earlier, so sending is refused again though both sides had been shot.
        verified.findViewById(R.id.add_foreground_btn).performClick();
        Intent asked = shadowOf(AndroidHost.app()).peekNextStartedActivity();
        Activity camera = AndroidHost.next();
        camera.onBackPressed();
        shadowOf(verified).receiveResult(asked, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        ShadowToast.reset();
        verified.findViewById(R.id.send_btn).performClick();
        assertEquals(verified.getString(R.string.error_img_is_needed), ShadowToast.getTextOfLatestToast());
        assertFalse(verified.isFinishing());
        // No oss directory means no refused send uploaded anything.
        assertFalse(new File(AndroidHost.app().getFilesDir(), "oss").exists());
    }

    /** Both photos are up, and the screen goes (turned, say) before the server answers: the answer is dropped. */
    @Test
    public void aVerifyAnswerAfterTheScreenIsGoneIsDropped() {
        login(PHONE, PASSWORD);
        Activity verified = AndroidHost.start(new Intent(AndroidHost.app(), VerifiedActivity.class).setAction("action_verify_account")
                .putExtra("action_verify_account.extra_account_name", "王小明")
                .putExtra("action_verify_account.extra_account_id_card", ID_CARD));
        grantCamera();
        shoot(verified, R.id.add_foreground_btn);
        shoot(verified, R.id.add_background_btn);
        // Counts action_upload_file broadcasts, one per photo, so the test knows when both uploads
        // are done.
        AtomicInteger uploads = new AtomicInteger();
        LocalBroadcastManager.getInstance(verified).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                uploads.incrementAndGet();
            }
        }, new IntentFilter("action_upload_file"));
        // The send, the wait for both uploads and the destroy all run while the test holds the
        // server object's lock, so the screen is gone before the verify answer can reach it.
        synchronized (server) {
            verified.findViewById(R.id.send_btn).performClick();
            AndroidHost.waitFor(() -> uploads.get() == 2);
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(verified);
        }
        // Once the lock is released, waitForTasks lets the late answer be handled; the account
        // still reads in_progress.
        waitForTasks();
        assertEquals("in_progress", server.account(PHONE).verifyStatus);
    }

    @Test
    public void userInfoShowsTheProfileKeepsTheSwitchAndLogsOut() {
        MainActivity main = login(PHONE, PASSWORD);
        UserInfoActivity info = openUserInfo(main, R.string.label_identity);
        assertEquals("王小明", text(info, R.id.user_name));
        assertEquals(ID_CARD, text(info, R.id.id_card));
        assertEquals(PHONE, text(info, R.id.phone));
        assertEquals("中通快递", text(info, R.id.company));
        assertEquals("文三路网点", text(info, R.id.agency));
        assertTrue(info.findViewById(R.id.identity_verify).isEnabled());

        // Starts off; after clicking it and reopening the screen it reads on, so the choice
        // outlives the screen that made it.
        Switch autoComplete = (Switch) info.findViewById(R.id.pref_auto_complete_order);
        assertFalse(autoComplete.isChecked());
        autoComplete.performClick();
        info.onBackPressed();
        info = openUserInfo(main, R.string.label_identity);
        assertTrue(((Switch) info.findViewById(R.id.pref_auto_complete_order)).isChecked());

        info.findViewById(R.id.logout_btn).performClick();
        assertTrue(AndroidHost.next() instanceof LoginActivity);
        assertTrue(info.isFinishing());
        assertTrue(main.isFinishing());
        // Read with a default of true, so false means logout wrote the flag explicitly.
        assertFalse(PrefsUtils.getInstance().readPref("pref_keep_login_state", true));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, AndroidHost.app().getPackageManager()
                .getComponentEnabledSetting(new ComponentName(AndroidHost.app(), BootCompletedReceiver.class)));
        Intent stopped = shadowOf(AndroidHost.app()).getNextStoppedService();
        assertEquals(GpsReporterService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void anExpiredLoginEndsOnTheLoginScreen() {
        MainActivity main = login(PHONE, PASSWORD);
        // With every token dropped, the request made on opening user info fails as expired, which
        // must close both screens, open login and show the expired toast.
        server.tokens.clear();
        main.findViewById(R.id.user_info_entry).performClick();
        Activity info = AndroidHost.next();
        AndroidHost.waitFor(info::isFinishing);
        assertTrue(main.isFinishing());
        assertTrue(AndroidHost.next() instanceof LoginActivity);
        assertEquals(info.getString(R.string.error_login_status_is_expired), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlyTheExpiredCodeLogsOutAndNeverFromTheLoginScreen() {
        Activity login = AndroidHost.start(new Intent(AndroidHost.app(), LoginActivity.class));
        HttpManager http = HttpManager.getInstance();
        // The expired code while only the login screen is up must neither finish it nor start
        // another screen.
        http.analyzeRequestError(HttpManager.ERROR_LOGIN_STATUS_IS_EXPIRED);
        // Lets any reaction posted to the main thread run before the checks.
        AndroidHost.idle();
        assertFalse(login.isFinishing());
        assertNull(shadowOf(AndroidHost.app()).getNextStartedActivity());

        type(login, R.id.account, PHONE);
        type(login, R.id.password, PASSWORD);
        login.findViewById(R.id.login_btn).performClick();
        AndroidHost.waitFor(login::isFinishing);
        Activity main = AndroidHost.next();
        // Code 1 maps to the remote-server message and leaves access and the main screen alone;
        // only the expired code afterwards drops access and returns to login.
        assertEquals(main.getString(R.string.error_remote_server_failed), http.analyzeRequestError(1));
        AndroidHost.idle();
        assertTrue(http.isAccessGranted());
        assertFalse(main.isFinishing());
        assertEquals(main.getString(R.string.error_login_status_is_expired),
                http.analyzeRequestError(HttpManager.ERROR_LOGIN_STATUS_IS_EXPIRED));
        AndroidHost.idle();
        assertFalse(http.isAccessGranted());
        assertTrue(main.isFinishing());
        assertTrue(AndroidHost.next() instanceof LoginActivity);
    }
}
