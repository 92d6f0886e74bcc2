/*
 * Drives the notices screen under Robolectric against the stub server. openNotices logs in with
 * fine location granted, feeds the app a current position so the weather header can fill, and
 * opens the notices from the main screen. find and click work on the ListView by position, and
 * addOrder changes the server's order list under its lock. The tests check what the first poll
 * shows, how a later poll rewrites stored entries and read states, and that polling stops while
 * the activity is paused and comes back when it resumes.
 */
package com.elrovo.express;

import android.Manifest;
import android.app.Instrumentation;
import android.content.Context;
import android.location.Location;
import android.os.Looper;
import android.widget.ListView;

import com.elrovo.express.data.ExpressOrder;
import com.elrovo.express.data.Noticeable;
import com.elrovo.express.data.SMessage;

import org.junit.Test;

import java.time.Duration;

import androidx.test.platform.app.InstrumentationRegistry;
import host.AndroidHost;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The notices, and how the database keeps them. */
public class NoticeJobsTest extends JobTestBase {

    /** Logs in with a known position (for the weather) and opens the notices from the main screen. */
    private NotificationActivity openNotices() {
        // Fine location is granted before login, so the position simulated below is not refused
        // for lack of permission.
        shadowOf(AndroidHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = login(PHONE, PASSWORD);
        AndroidHost.runServices();
        Location here = new Location("network");
        here.setLatitude(30.26);
        here.setLongitude(120.13);
        // A current fix time keeps the position fresh; a Location's time is 0 unless it is set.
        here.setTime(System.currentTimeMillis());
        shadowOf((android.location.LocationManager) AndroidHost.app().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(here);
        main.findViewById(R.id.notices_entry).performClick();
        // The click starts the notices screen, which next() hands back; the cast fails if any
        // other activity was started.
        return (NotificationActivity) AndroidHost.next();
    }

    private static ListView list(NotificationActivity notices) {
        return (ListView) notices.findViewById(R.id.list_view);
    }

    /** The position (after the weather header) of the notice with this title and address. */
    private static int find(NotificationActivity notices, String title, String address) {
        ListView list = list(notices);
        // Starts at 1 because position 0 is the weather header, not a Noticeable; -1 means no row
        // matched.
        for (int i = 1; i < list.getCount(); i++) {
            Noticeable n = (Noticeable) list.getItemAtPosition(i);
            // Both must match because one order can show under several titles, and a message's
            // address field repeats its title, which is why the safety message is looked up with
            // the same string twice.
            if (n.getTitle().equals(title) && n.getAddresses().equals(address)) {
                return i;
            }
        }
        return -1;
    }

    /** A new order for the courier on the server, due in an hour. */
    private StubServer.Order addOrder() {
        StubServer.Order added = new StubServer.Order();
        // Filled in and added while holding the server's lock, as every change to server state in
        // these tests is.
        synchronized (server) {
            added.id = "X1";
            added.owner = server.account(PHONE).userId;
            added.address = "杭州市西湖区教工路 1 号";
            added.phone = "13712345607";
            added.other = "";
            // 3,600,000 ms is one hour from now.
            added.endDate = System.currentTimeMillis() + 3600000;
            added.status = "unfinished";
            server.orders.add(added);
        }
        return added;
    }

    private static void click(NotificationActivity notices, int position) {
        ListView list = list(notices);
        // performItemClick needs a row view, so the adapter builds a fresh one for the position;
        // the position is also passed as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void noticesPollReplyShowWeatherAndOpenOrdersAndMessages() {
        NotificationActivity notices = openNotices();
        // Waits for all three together: the server has n1 as the acknowledged token, the list
        // holds 8 rows (the header plus 7 notices), and the temperature line is no longer empty.
        AndroidHost.waitFor(() -> "n1".equals(server.account(PHONE).ackedToken) && list(notices).getCount() == 8
                && text(notices, R.id.min_max_temperature).length() > 0);
        assertEquals("最低气温:22ºC 最高气温:30ºC", text(notices, R.id.min_max_temperature));
        assertEquals("晴", text(notices, R.id.weather_description));
        // Position 1, right after the header, holds the safety message.
        assertEquals("安全提醒", ((Noticeable) list(notices).getItemAtPosition(1)).getTitle());
        assertTrue(find(notices, "新订单", server.order("E2").address) > 0);
        assertTrue(find(notices, "过期订单", server.order("E1").address) > 0);
        assertTrue(find(notices, "取消订单", server.order("E5").address) > 0);

        // Clicking an order notice opens that order's detail, and the phone it shows comes from
        // the server's copy of the order.
        click(notices, find(notices, "新订单", server.order("E3").address));
        TaskDetailActivity detail = (TaskDetailActivity) AndroidHost.next();
        assertEquals(server.order("E3").phone, text(detail, R.id.task_phone));

        click(notices, find(notices, "安全提醒", "安全提醒"));
        MessageActivity message = (MessageActivity) AndroidHost.next();
        assertEquals("安全提醒", text(message, R.id.message_title));
        assertEquals("雨天路滑，派送途中请注意交通安全。", text(message, R.id.message_content));
    }

    /**
     * A later notice that cancels an order already listed as new updates that order's own entry,
     * beside a new order in the same notice; what was opened stays read, and unread messages
     * come before read ones.
     */
    @Test
    public void laterNoticesUpdateTheStoredOrdersAndReadStates() {
        NotificationActivity notices = openNotices();
        AndroidHost.waitFor(() -> "n1".equals(server.account(PHONE).ackedToken) && list(notices).getCount() == 8);
        // E2's new-order entry is opened first, so it is already read when the server cancels E2
        // below.
        StubServer.Order e2 = server.order("E2");
        click(notices, find(notices, "新订单", e2.address));
        click(notices, find(notices, "安全提醒", "安全提醒"));

        synchronized (server) {
            // Cancelling E2 and adding X1 on the server gives the next poll one cancelled order
            // and one new order.
            e2.status = "cancelled";
        }
        StubServer.Order added = addOrder();
        // A minute passes between polls (as often as needed until the reply to the first is in).
        AndroidHost.waitFor(() -> {
            // Each round moves the main looper on by one fetch interval so the timed poll can
            // fire; rounds repeat until the server holds n2 and the list has grown from 8 to 9,
            // one row for X1 only.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(NotificationActivity.DEFAULT_FETCH_INTERVAL));
            return "n2".equals(server.account(PHONE).ackedToken) && list(notices).getCount() == 9;
        });

        int cancelled = find(notices, "取消订单", e2.address);
        assertTrue(cancelled > 0);
        // No new-order row is left for E2: the cancellation replaced that entry instead of adding
        // a second one.
        assertEquals(-1, find(notices, "新订单", e2.address));
        // The read state set by clicking E2's new-order entry carries over to its cancelled entry.
        assertTrue(((ExpressOrder) list(notices).getItemAtPosition(cancelled)).isRead());
        assertTrue(find(notices, "新订单", added.address) > 0);
        // The unread schedule message now leads, ahead of the safety message that was read
        // earlier.
        SMessage first = (SMessage) list(notices).getItemAtPosition(1);
        SMessage second = (SMessage) list(notices).getItemAtPosition(2);
        assertEquals("排班通知", first.title);
        assertTrue(!first.isRead() && second.isRead());
    }

    /** A poll still out when the screen leaves view is the last one until the screen returns. */
    @Test
    public void noPollsWhileTheNoticesAreOutOfView() {
        NotificationActivity notices = openNotices();
        AndroidHost.waitFor(() -> "n1".equals(server.account(PHONE).ackedToken));
        waitForTasks();
        waitForTasks();
        // One fetch interval passes while the screen is in view, so a poll is out when the pause
        // below comes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(NotificationActivity.DEFAULT_FETCH_INTERVAL));
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Instrumentation runs onPause the way the system would when the screen leaves view.
        instrumentation.callActivityOnPause(notices);
        waitForTasks();
        waitForTasks();

        // The new order would make a poll fetch and acknowledge n2; after a full interval the
        // server still has n1, so no poll ran while paused.
        addOrder();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(NotificationActivity.DEFAULT_FETCH_INTERVAL));
        waitForTasks();
        waitForTasks();
        assertEquals("n1", server.account(PHONE).ackedToken);

        // On resume polling starts again, and the next reply's token, n2, is acknowledged.
        instrumentation.callActivityOnResume(notices);
        AndroidHost.waitFor(() -> "n2".equals(server.account(PHONE).ackedToken));
    }
}
