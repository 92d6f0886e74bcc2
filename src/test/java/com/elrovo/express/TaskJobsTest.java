/*
 * Exercises the courier's task list and task detail screens against the stub server's orders. The
 * helpers open the list from the main screen, wait for a set number of cards, fetch a row's view,
 * stand in for the swipe gesture, and add an order due at a chosen time to the server under its
 * lock. The tests cover the list's call, completion, map, tabs, refresh and date filter; the
 * detail's marker and map-app navigation; paging by 30 under the page token; late or empty replies
 * that are dropped; and how order JSON dates are read.
 */
package com.elrovo.express;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.sun.net.httpserver.HttpServer;
import com.elrovo.express.data.ExpressOrder;
import com.elrovo.express.network.GetTasksResponse;
import com.elrovo.express.utils.JSONHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.Calendar;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;
import host.AndroidHost;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The task list and the task detail, and the list's paging rules. */
public class TaskJobsTest extends JobTestBase {

    private TaskListActivity openTaskList() {
        MainActivity main = login(PHONE, PASSWORD);
        main.findViewById(R.id.tasks_entry).performClick();
        return (TaskListActivity) AndroidHost.next();
    }

    private static RecyclerView cards(TaskListActivity list) {
        return (RecyclerView) list.findViewById(R.id.task_cards);
    }

    private static void waitForRows(TaskListActivity list, int count) {
        AndroidHost.waitFor(() -> cards(list).getAdapter().getItemCount() == count);
    }

    private static View row(TaskListActivity list, int position) {
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so rows
        // are fetched only after waitForRows and near the top.
        return cards(list).findViewHolderForAdapterPosition(position).itemView;
    }

    /** What the swipe gesture does: the spinner shows and the listener is called; the reply stops it. */
    private static void pullToRefresh(TaskListActivity list) {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.findViewById(R.id.swipe_refresh);
        // setRefreshing(true) plus a direct onRefresh call is what the gesture does; isRefreshing
        // turning false shows the reply came back.
        swipe.setRefreshing(true);
        list.onRefresh();
        AndroidHost.waitFor(() -> !swipe.isRefreshing());
    }

    private StubServer.Order addOrder(String address, long endDate) {
        StubServer.Order o = new StubServer.Order();
        synchronized (server) {
            // The id is built from the list size, which grows with each add, so repeated calls
            // give distinct ids.
            o.id = "X" + server.orders.size();
            o.owner = server.account(PHONE).userId;
            o.address = address;
            o.lat = 30.27;
            o.lng = 120.13;
            o.phone = "13700000000";
            o.other = "";
            o.endDate = endDate;
            o.status = "unfinished";
            server.orders.add(o);
        }
        return o;
    }

    @Test
    public void taskListTabsDateRefreshCallCompleteAndMap() {
        TaskListActivity list = openTaskList();
        // The list opens with four cards, the first of them E1.
        waitForRows(list, 4);
        assertEquals("杭州市西湖区文三路 478 号华星时代广场 A 座 1203", text(row(list, 0).findViewById(R.id.task_address)));

        row(list, 0).findViewById(R.id.call_btn).performClick();
        Intent dial = shadowOf(AndroidHost.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The call button opens the dialer with the first order's phone rather than placing the
        // call.
        assertEquals("tel:13712345601", dial.getDataString());

        row(list, 0).findViewById(R.id.done_btn).performClick();
        // Completing the first card drops it from the unfinished list, marks E1 finished on the
        // server and shows the success toast.
        waitForRows(list, 3);
        assertEquals("finished", server.order("E1").status);
        assertEquals(list.getString(R.string.hint_accomplish_action_success), ShadowToast.getTextOfLatestToast());

        list.findViewById(R.id.show_on_map_btn).performClick();
        MapViewActivity map = (MapViewActivity) AndroidHost.next();
        List<Marker> markers = ((MapView) map.findViewById(R.id.map_view)).getMap().getMarkers();
        // The map has one marker per remaining card, three in all, the first at E2's position now
        // that E1 is done.
        assertEquals(3, markers.size());
        assertEquals(server.order("E2").lat, markers.get(0).getPosition().latitude, 1e-9);

        // The finished tab shows two orders, E1 among them; switching back shows the three open
        // ones again.
        list.findViewById(R.id.finished_tasks).performClick();
        waitForRows(list, 2);
        list.findViewById(R.id.unfinished_tasks).performClick();
        waitForRows(list, 3);

        // An order due now joins the list only after a pull to refresh, taking it from 3 to 4.
        addOrder("新地址", System.currentTimeMillis());
        pullToRefresh(list);
        waitForRows(list, 4);

        list.findViewById(R.id.date_chooser).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Picking yesterday leaves no cards, shows the empty background, and puts the chosen date
        // on the chooser as yyyy-MM-dd.
        picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        waitForRows(list, 0);
        assertEquals(View.VISIBLE, list.findViewById(R.id.task_bg).getVisibility());
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(yesterday.getTime()), text(list, R.id.date_chooser));
    }

    @Test
    public void taskDetailShowsTheOrderAndOwnPositionAndNavigates() {
        TaskListActivity list = openTaskList();
        waitForRows(list, 4);
        row(list, 1).performClick();
        TaskDetailActivity detail = (TaskDetailActivity) AndroidHost.next();
        StubServer.Order order = server.order("E2");
        assertEquals(order.address, text(detail, R.id.task_address));
        assertEquals(order.phone, text(detail, R.id.task_phone));
        AMap map = ((MapView) detail.findViewById(R.id.map_view)).getMap();
        assertEquals(order.lng, map.getMarkers().get(0).getPosition().longitude, 1e-9);

        // Registers the map app's package as installed, so the navigate button has an app to send
        // its intent to.
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        amap.versionName = "10.2.0";
        amap.applicationInfo = new ApplicationInfo();
        amap.applicationInfo.packageName = amap.packageName;
        shadowOf(AndroidHost.app().getPackageManager()).installPackage(amap);
        // No own position yet: the map app shows the destination alone.
        detail.findViewById(R.id.navi_btn).performClick();
        Intent show = shadowOf(AndroidHost.app()).getNextStartedActivity();
        // A viewMap link shows the destination on its own.
        assertTrue(show.getDataString(), show.getDataString().startsWith("androidamap://viewMap?"));

        Location here = new Location("network");
        here.setLatitude(30.25);
        here.setLongitude(120.15);
        here.setTime(System.currentTimeMillis());
        shadowOf((android.location.LocationManager) AndroidHost.app().getSystemService(android.content.Context.LOCATION_SERVICE))
                .simulateLocation(here);
        // idle() delivers the simulated fix, which then shows up as the map's own location.
        AndroidHost.idle();
        assertEquals(30.25, map.getMyLocation().getLatitude(), 1e-9);

        detail.findViewById(R.id.navi_btn).performClick();
        Intent navigate = shadowOf(AndroidHost.app()).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", navigate.getPackage());
        assertTrue(navigate.getDataString(), navigate.getDataString().startsWith("androidamap://route?"));
        // With a fix, the route runs from own position (30.25, 120.15) to the order's position and
        // is sent to the map app's package.
        assertTrue(navigate.getDataString().contains("slat=30.25&slon=120.15"));
        assertTrue(navigate.getDataString().contains("dlat=" + order.lat + "&dlon=" + order.lng));
    }

    /**
     * Pages of 30: scrolling to the end appends the next page while the server's page token stays;
     * a refresh starts over from page 0, and so does a changed token.
     */
    @Test
    public void pagingAppendsUntilTheServersListChanges() {
        // 33 orders due now plus the 4 already listed make 37: the first page holds 30, and
        // scrolling to the end brings in the other 7.
        long now = System.currentTimeMillis();
        for (int i = 0; i < 33; i++) {
            addOrder("地址 " + i, now);
        }
        TaskListActivity list = openTaskList();
        waitForRows(list, 30);
        // 100000 pixels is far past the last row, so the list reaches its end and asks for the
        // next page.
        cards(list).scrollBy(0, 100000);
        waitForRows(list, 37);

        // Pulled down from the top of the list.
        cards(list).scrollToPosition(0);
        // A refresh starts again at page 0, so the list drops back to 30, and the next scroll
        // brings it to 37 again.
        pullToRefresh(list);
        waitForRows(list, 30);
        cards(list).scrollBy(0, 100000);
        waitForRows(list, 37);

        // A new order changes the server's page token, so the next page request starts over from
        // page 0 and gives 30 rows rather than 38.
        addOrder("再来一单", now);
        cards(list).scrollBy(0, 100000);
        waitForRows(list, 30);
    }

    /**
     * A completion answered after the list is gone, a detail screen without an order, and a list
     * reply without its result: each is dropped and nothing crashes.
     */
    @Test
    public void lateAnswersMissingOrdersAndEmptyRepliesAreDropped() throws Exception {
        MainActivity main = login(PHONE, PASSWORD);
        main.findViewById(R.id.tasks_entry).performClick();
        TaskListActivity list = (TaskListActivity) AndroidHost.next();
        waitForRows(list, 4);
        row(list, 0).findViewById(R.id.done_btn).performClick();
        // The list is destroyed while completing E1 is still out, so the answer arrives with no
        // screen to update, yet the server still records E1 as finished.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(list);
        waitForTasks();
        assertEquals("finished", server.order("E1").status);

        // A detail screen started without an order in its intent; its navigate button then starts
        // nothing.
        Activity detail = AndroidHost.start(new Intent("com.elrovo.express.action_show_order_detail")
                .setClass(AndroidHost.app(), TaskDetailActivity.class));
        // Earlier started activities are cleared so the null check below sees only what the
        // navigate click starts.
        shadowOf(AndroidHost.app()).clearNextStartedActivities();
        detail.findViewById(R.id.navi_btn).performClick();
        assertNull(shadowOf(AndroidHost.app()).getNextStartedActivity());

        main.findViewById(R.id.tasks_entry).performClick();
        list = (TaskListActivity) AndroidHost.next();
        waitForRows(list, 3);
        server.stop();
        // The stub server is replaced on the same port by a bare server that answers every path
        // with ok and no result.
        HttpServer bare = HttpServer.create(new InetSocketAddress("127.0.0.1", StubServer.DEFAULT_PORT), 0);
        bare.createContext("/", exchange -> {
            byte[] reply = "{\"status\":\"ok\",\"error_code\":0}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        bare.start();
        try {
            pullToRefresh(list);
            // A reply without a result is shown as a busy server, and the three cards stay as they
            // were.
            assertEquals(list.getString(R.string.hint_remote_server_busy), ShadowToast.getTextOfLatestToast());
            assertEquals(3, cards(list).getAdapter().getItemCount());
        } finally {
            bare.stop(0);
            // The stub server is restarted in finally so later tests find it on its port even when
            // an assertion above fails.
            server = StubServer.start(StubServer.DEFAULT_PORT);
        }
    }

    /** The server's order JSON as HttpManager reads it: dates as numbers, strings, blanks or nulls. */
    @Test
    public void ordersReadDatesInEveryFormAndOnlyFinishedIsDone() {
        // Two orders in the server's form. A has creation_date as a number, end_date as a numeric
        // string, finish_date null and a nested extra object; B has a blank end_date, a null
        // creation_date and finish_date "5".
        GetTasksResponse reply = JSONHelper.getInstance().fromJson("{\"status\":\"ok\",\"error_code\":0,\"result\":"
                + "{\"page_token\":\"p1\",\"page\":0,\"orders\":[{\"id\":\"A\",\"creation_date\":1700000000000,"
                + "\"end_date\":\"1700000600000\",\"finish_date\":null,\"extra\":{\"k\":[1]},\"lat\":30.5,"
                + "\"status\":\"finished\",\"address\":\"addr\"},{\"id\":\"B\",\"end_date\":\" \",\"creation_date\":null,"
                + "\"finish_date\":\"5\",\"status\":\"unfinished\"}]}}", GetTasksResponse.class);
        List<ExpressOrder> orders = reply.result.orders;
        assertEquals("p1", reply.result.pageToken);
        ExpressOrder a = orders.get(0);
        // A number and a numeric string both become the same long, while null and blank become 0;
        // end_date lands in terminateDate and finish_date in doneDate.
        assertEquals(1700000000000L, a.creationDate);
        assertEquals(1700000600000L, a.terminateDate);
        assertEquals(0, a.doneDate);
        assertEquals(30.5, a.lat, 0);
        assertEquals("addr", a.address);
        // isDone is true for status finished and false for unfinished.
        assertTrue(a.isDone);
        ExpressOrder b = orders.get(1);
        assertEquals("B", b.orderId);
        assertEquals(0, b.terminateDate);
        assertEquals(0, b.creationDate);
        assertEquals(5, b.doneDate);
        assertFalse(b.isDone);
    }

    private static String text(View view) {
        // The cast fails with a ClassCastException for any view that is not a TextView.
        return ((android.widget.TextView) view).getText().toString();
    }
}
