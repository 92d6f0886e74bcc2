/*
 * Checks what logging in to the main screen sets off: GPS reporting requests to GpsReporterService
 * whose action depends on the location permission and on whether screens are visible, an enabled
 * boot receiver, a push channel and version report reaching the test server, the new-version
 * dialog, and the screen each entry opens. gpsReport scans the service start requests recorded on
 * the application for a matching component and action. The second test answers the location
 * permission request by hand to show that reporting starts only after a grant.
 */
package com.elrovo.express;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.elrovo.express.data.Const;
import com.elrovo.express.receiver.BootCompletedReceiver;
import com.elrovo.express.service.GpsReporterService;
import com.elrovo.express.utils.ActivityStackManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;
import host.AndroidHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen and what it starts. */
public class MainScreenTest extends JobTestBase {

    /** Whether the app asked for GpsReporterService with this action (and the host has not run it yet). */
    private static boolean gpsReport(String action) {
        for (Intent intent : shadowOf(AndroidHost.app()).getAllStartedServices()) {
            if (intent.getComponent() != null && GpsReporterService.class.getName().equals(intent.getComponent().getClassName())
                    && action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    private static String opened(Activity main, int entry) {
        main.findViewById(entry).performClick();
        // getNextStartedActivity takes the request off the queue, so each call sees only the
        // screen its own click asked for, and nothing is launched.
        return shadowOf(AndroidHost.app()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void mainScreenStartsTheBackgroundWorkAndOpensTheWorkScreens() throws Exception {
        // Granted before login so the main screen asks for normal reporting at once instead of
        // requesting the permission.
        shadowOf(AndroidHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = login(PHONE, PASSWORD);
        assertTrue(gpsReport("action_report_gps_normal"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, main.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(main, BootCompletedReceiver.class)));

        // Running the queued services lets push registration and the version report reach the
        // server: the channel id the app stored must equal the one on the account, and the report
        // list holds just this courier's phone.
        AndroidHost.runServices();
        String channel = main.getSharedPreferences("pushservice_stand_in", Context.MODE_PRIVATE).getString("channel_id", null);
        assertNotNull(channel);
        assertEquals(channel, server.account(PHONE).channelId);
        assertEquals(Collections.singletonList(PHONE), server.versionReports);

        String title = main.getString(R.string.main_title_new_version);
        // Matched by title, so another dialog showing first does not end the wait.
        AndroidHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        assertEquals(TaskListActivity.class.getName(), opened(main, R.id.tasks_entry));
        assertEquals(NotificationActivity.class.getName(), opened(main, R.id.notices_entry));
        assertEquals(ContrabandActivity.class.getName(), opened(main, R.id.contraband_entry));
        assertEquals(UserInfoActivity.class.getName(), opened(main, R.id.user_info_entry));

        // Home pressed: every screen of the app goes out of view; then the app comes back.
        Field stack = ActivityStackManager.class.getDeclaredField("mStack");
        stack.setAccessible(true);
        // Copied so the loop does not walk the manager's own list while the stop callbacks run.
        List<Activity> screens = new ArrayList<>((List<Activity>) stack.get(ActivityStackManager.getInstance()));
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        for (Activity screen : screens) {
            instrumentation.callActivityOnStop(screen);
        }
        // Once every screen is stopped and posted work has run, a foreground request must exist
        // and no background one; starting the main screen again then adds the background request.
        AndroidHost.idle();
        assertTrue(gpsReport("action_report_gps_foreground"));
        assertFalse(gpsReport("action_report_gps_background"));
        instrumentation.callActivityOnStart(main);
        assertTrue(gpsReport("action_report_gps_background"));
    }

    /** Without the location permission GPS reporting waits for the user's grant, and a refusal starts nothing. */
    @Test
    public void gpsReportingWaitsForTheLocationPermission() {
        MainActivity main = login(PHONE, PASSWORD);
        assertFalse(gpsReport("action_report_gps_normal"));
        // Without a grant, login ends in a permission request with the app's location request code
        // instead of a service start.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Const.REQUEST_PERMISSION_ABOUT_LOCATION, request.requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);

        // A denial leaves reporting unstarted; a later grant for the same request starts normal
        // reporting.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(gpsReport("action_report_gps_normal"));
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(gpsReport("action_report_gps_normal"));
    }
}
