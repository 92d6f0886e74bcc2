/*
 * Robolectric tests for the background location work: uploading fixes, caching them while offline,
 * one-shot fixes driven by an alarm while no screen is visible, completing orders by geofence, and
 * reporting restarting after a boot. Helpers simulate a location fix, send intents straight to the
 * upload service, switch mobile data on or off, and restart the process. Each helper runs started
 * services afterwards, so their effects reach the stub server before the test checks it. The stub
 * server's recorded points, in order, are compared by latitude.
 */
package com.elrovo.express;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;

import com.elrovo.express.database.Locations;
import com.elrovo.express.database.Orders;
import com.elrovo.express.receiver.ConnectivityReceiver;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;
import host.AndroidHost;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** GPS reporting, completion by geofence, reporting after boot. */
public class BackgroundJobsTest extends JobTestBase {

    private MainActivity loginWithLocation() {
        // Location permission must be granted before login so the reporting services can request
        // updates.
        shadowOf(AndroidHost.app()).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        MainActivity main = login(PHONE, PASSWORD);
        AndroidHost.runServices();
        return main;
    }

    /** Three minutes later, a fix from the device's location hardware; then what the app starts for it. */
    static void fix(double lat, double lng) {
        // Each fix is three minutes after the previous one on the simulated clock.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(3));
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        // Both wall-clock time and elapsed realtime are set on the fix.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) AndroidHost.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        AndroidHost.runServices();
    }

    static Location at(double lat, double lng, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(time);
        return location;
    }

    /** What GpsReporterService and PassiveLocationReceiver hand RocketService. */
    static void rocket(String action, Location location) {
        // The action is given without its package prefix; setPackage limits delivery to this app.
        // A null location sends no fix.
        AndroidHost.app().startService(new Intent("com.elrovo.express." + action).setPackage(AndroidHost.app().getPackageName())
                .putExtra("com.elrovo.express.action_upload_gps_data.extra_gps_data", location));
        AndroidHost.runServices();
    }

    static void network(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) AndroidHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        // With the network down, there is no active network at all.
        shadowOf(cm).setActiveNetworkInfo(up ? mobile : null);
        // The connectivity broadcast makes the app react to the change, and running services then
        // uploads anything cached.
        AndroidHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AndroidHost.runServices();
    }

    private void assertPoints(double... latitudes) {
        StubServer.Account account = server.account(PHONE);
        assertEquals(latitudes.length, account.points.size());
        for (int i = 0; i < latitudes.length; i++) {
            // Points are compared by latitude only, within 1e-9.
            assertEquals(latitudes[i], account.points.get(i)[0], 1e-9);
        }
    }

    /** Robolectric delivers to a disabled manifest receiver too, so its switch is read here. */
    private static int connectivityReceiverState() {
        // Enabled or disabled state of ConnectivityReceiver as set through the package manager.
        return AndroidHost.app().getPackageManager().getComponentEnabledSetting(
                new ComponentName(AndroidHost.app(), ConnectivityReceiver.class));
    }

    @Test
    public void fixesReachTheServerAndWaitInTheCacheWhileOffline() {
        loginWithLocation();
        fix(30.2779, 120.1262);
        assertPoints(30.2779);

        // While offline, both fixes are kept as not uploaded, and the connectivity receiver is
        // switched on to wait for the network.
        network(false);
        fix(30.2790, 120.1270);
        fix(30.2801, 120.1280);
        assertPoints(30.2779);
        assertEquals(2, Locations.queryPointNotUploaded().size());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, connectivityReceiverState());

        // When the network returns, the cached fixes are sent in their original order and the
        // receiver is switched off again.
        network(true);
        assertPoints(30.2779, 30.2790, 30.2801);
        assertEquals(0, Locations.queryPointNotUploaded().size());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, connectivityReceiverState());
    }

    @Test
    public void outOfViewTheAlarmAsksForOneShotFixes() {
        MainActivity main = loginWithLocation();
        // Home: every screen goes out of view; only one-shot fixes are asked for from now on.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Each resumed screen is paused and stopped, as pressing Home would do.
        for (Activity screen : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            instrumentation.callActivityOnPause(screen);
            instrumentation.callActivityOnStop(screen);
        }
        AndroidHost.runServices();
        fix(30.2779, 120.1262);
        fix(30.2790, 120.1270);
        // Out of view, the second fix three minutes later is not uploaded.
        assertPoints(30.2779);

        // Five minutes on, the alarm asks for the next one.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        // Firing the next scheduled alarm requests one more fix, which is then uploaded.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        AndroidHost.runServices();
        fix(30.2801, 120.1280);
        assertPoints(30.2779, 30.2801);

        instrumentation.callActivityOnStart(main);
        AndroidHost.runServices();
        // Once a screen is started again, no alarm remains scheduled and every fix is reported.
        assertEquals(0, alarms.getScheduledAlarms().size());
        fix(30.2812, 120.1290);
        assertPoints(30.2779, 30.2801, 30.2812);
    }

    @Test
    public void aFixInsideTheFenceOfANearbyUndoneOrderCompletesIt() {
        MainActivity main = loginWithLocation();
        main.findViewById(R.id.user_info_entry).performClick();
        Activity userInfo = AndroidHost.next();
        // Turns on automatic order completion before the fixes arrive.
        userInfo.findViewById(R.id.pref_auto_complete_order).performClick();
        userInfo.onBackPressed();

        main.findViewById(R.id.tasks_entry).performClick();
        TaskListActivity list = (TaskListActivity) AndroidHost.next();
        RecyclerView cards = (RecyclerView) list.findViewById(R.id.task_cards);
        AndroidHost.waitFor(() -> cards.getAdapter().getItemCount() == 4);
        list.findViewById(R.id.finished_tasks).performClick();
        // The list shows four cards, and the finished tab shows one.
        AndroidHost.waitFor(() -> cards.getAdapter().getItemCount() == 1);

        // 380 m from the order at 30.2566, 120.1655: its fence is built; then 50 m from it.
        fix(30.2600, 120.1655);
        // The far fix leaves the order at 30.2566 undone.
        assertEquals(30.2566, Orders.loadUndoneOrder().get(0).lat, 1e-9);
        fix(30.2570, 120.1650);
        assertTrue(Orders.loadUndoneOrder().isEmpty());
        int finished = 0;
        // The order at 30.2566 is now finished, so the server holds two finished orders in all.
        for (StubServer.Order order : server.orders) {
            finished += "finished".equals(order.status) ? 1 : 0;
            if (order.lat == 30.2566) {
                assertEquals("finished", order.status);
            }
        }
        assertEquals(2, finished);
    }

    /** The process dies and the device restarts: the app's registrations go, a fresh server runs. */
    private void reboot() throws Exception {
        LocationManager lm = (LocationManager) AndroidHost.app().getSystemService(Context.LOCATION_SERVICE);
        // Removing the old process's listeners keeps them from receiving fixes after the restart.
        for (LocationListener listener : shadowOf(lm).getLocationUpdateListeners()) {
            lm.removeUpdates(listener);
        }
        // Cleared so the later check sees only services started after the boot broadcast.
        shadowOf(AndroidHost.app()).clearStartedServices();
        AndroidHost.killProcess();
        server.stop();
        newProcess();
        AndroidHost.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AndroidHost.idle();
    }

    @Test
    public void afterBootReportingResumesWithTheCachedAccountButNotAfterLogout() throws Exception {
        loginWithLocation();
        reboot();
        AndroidHost.runServices();
        fix(30.2779, 120.1262);
        assertPoints(30.2779);
        // After boot, a fix is uploaded, and the cached account has logged in again.
        assertEquals(1, server.tokens.size());

        AndroidHost.launch();
        Activity login = AndroidHost.next();
        type(login, R.id.password, PASSWORD);
        login.findViewById(R.id.login_btn).performClick();
        AndroidHost.waitFor(login::isFinishing);
        AndroidHost.next().findViewById(R.id.user_info_entry).performClick();
        AndroidHost.next().findViewById(R.id.logout_btn).performClick();
        reboot();
        // After a logout, the second boot starts no service.
        assertNull(shadowOf(AndroidHost.app()).peekNextStartedService());
    }

    @Test
    public void rocketDropsMockZeroAndRepeatedFixes() {
        login(PHONE, PASSWORD);
        rocket("action_upload_gps_data", at(30.25, 120.15, 1000));
        Location mock = at(30.26, 120.16, 2000);
        mock.setMock(true);
        rocket("action_upload_gps_data", mock);
        rocket("action_upload_gps_data", at(0, 120.16, 3000));
        rocket("action_upload_gps_data", at(30.26, 0, 4000));
        rocket("action_upload_gps_data", at(30.26, 30.26, 5000));
        rocket("action_upload_gps_data", at(30.27, 120.17, 1000)); // the time of the last kept fix
        rocket("action_upload_gps_data", at(30.28, 120.18, 6000));
        // Dropped: the mock fix, zero latitude, zero longitude, latitude equal to longitude, and a
        // fix whose time equals that of the last kept one. Only 30.25 and 30.28 reach the server.
        assertPoints(30.25, 30.28);
        assertEquals(0, Locations.queryPointNotUploaded().size());
    }

    @Test
    public void aRejectedFixWaitsUntilTheCachedAccountHasLoggedInAgain() {
        login(PHONE, PASSWORD);
        AndroidHost.runServices();
        // Clearing the tokens makes the server reject the next upload.
        server.tokens.clear();
        rocket("action_upload_gps_data", at(30.25, 120.15, 1000));
        assertPoints();
        rocket("action_upload_cache_data", null);
        // The first cache upload only logs the cached account in again; the second sends the held
        // fix.
        assertEquals(1, server.tokens.size());
        assertPoints();
        rocket("action_upload_cache_data", null);
        assertPoints(30.25);
    }
}
