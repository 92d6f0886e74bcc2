/*
 * Launches the app from its entry activity and checks the first-run guide and login against the
 * stub server. The guide shows on the first launch only: its exit button leads to login, and a
 * second launch finishes at once and goes straight to login. A correct password reaches the main
 * screen and leaves one token on the server, a wrong one shows the matching error as a toast, and
 * a login intent carrying an account fills it in.
 */
package com.elrovo.express;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import host.AndroidHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The first launch's guide, then login. */
public class StartAndLoginTest extends JobTestBase {

    @Test
    public void firstLaunchShowsTheGuideOnceThenLogin() {
        Activity splash = AndroidHost.launch();
        // The guide's pager holds five pages.
        assertEquals(5, ((android.support.v4.view.ViewPager) splash.findViewById(R.id.guidePages)).getAdapter().getCount());
        splash.findViewById(R.id.exit).performClick();
        assertTrue(AndroidHost.next() instanceof LoginActivity);

        Activity second = AndroidHost.launch();
        // The second launch finishes immediately instead of showing the guide again, so the first
        // launch has been remembered.
        assertTrue(second.isFinishing());
        assertTrue(AndroidHost.next() instanceof LoginActivity);
    }

    @Test
    public void loginOpensTheMainScreen() {
        MainActivity main = login(PHONE, PASSWORD);
        assertNotNull(main);
        // Exactly one token was issued on the server for this login.
        assertEquals(1, server.tokens.size());
    }

    @Test
    public void wrongPasswordShowsTheServersError() {
        AndroidHost.launch().findViewById(R.id.exit).performClick();
        Activity login = AndroidHost.next();
        type(login, R.id.account, PHONE);
        type(login, R.id.password, "654321");
        login.findViewById(R.id.login_btn).performClick();
        AndroidHost.waitFor(() -> ShadowToast.getLatestToast() != null);
        // The toast shows the app's invalid-password string, and the login screen stays open for
        // another try.
        assertEquals(login.getString(R.string.error_login_invalid_password), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void loginWithAccountFillsThePhone() {
        Intent intent = new Intent("action_go_to_login_with_account").setPackage(AndroidHost.app().getPackageName())
                .setClass(AndroidHost.app(), LoginActivity.class)
                .putExtra("action_go_to_login_with_account.extra_account", "13900000002");
        Activity login = AndroidHost.start(intent);
        assertEquals("13900000002", text(login, R.id.account));
    }
}
