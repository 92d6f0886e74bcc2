/*
 * Covers push handling, the in-app update and the version rules. push() sends the broadcast the
 * push SDK would send, limited to the app's package, and then runs the started services so the
 * push is handled before the next assertion; dialog() waits for the newest alert with a given
 * title. The first test steps through pushes for a cancelled order, a clicked order, an unknown
 * order, a new order and an identity verdict, each checked on the screen it changes. The second
 * accepts the update offer and follows it to the install intent, and the third calls
 * ThreeFieldVersionStrategy directly.
 */
package com.elrovo.express;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;

import com.elrovo.express.update.version.ThreeFieldVersionStrategy;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

import host.AndroidHost;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pushes and the app update, and the version rules. */
public class PushAndUpdateTest extends JobTestBase {

    /** What the push SDK broadcasts when a notification of the server's arrives or is clicked. */
    private static void push(String action, String customContent) {
        // The action is the fixed prefix plus ARRIVED or CLICKED; custom_content carries the JSON
        // holding the action and order id that each test passes in.
        AndroidHost.app().sendBroadcast(new Intent("com.baidu.android.pushservice.action." + action)
                .setPackage(AndroidHost.app().getPackageName()).putExtra("title", "通知")
                .putExtra("description", "").putExtra("custom_content", customContent));
        AndroidHost.runServices();
    }

    /** Waits until the newest dialog has this title. */
    private static AlertDialog dialog(String title) {
        // The title is checked, not just whether any dialog exists, because an earlier dialog can
        // still be the latest one.
        AndroidHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private StubServer.Order orderWithStatus(String status) {
        for (StubServer.Order order : server.orders) {
            if (status.equals(order.status)) {
                return order;
            }
        }
        // Fails with the status itself as the message when the server holds no order with that
        // status.
        throw new AssertionError(status);
    }

    @Test
    public void pushesShowCancelsOpenOrdersAndRefreshScreens() {
        MainActivity main = login(PHONE, PASSWORD);
        // Login brings up the new-version offer; dismissing it lets the push dialogs below be
        // found by title.
        dialog(main.getString(R.string.main_title_new_version)).dismiss();

        StubServer.Order cancelled = orderWithStatus("cancelled");
        // With action 3 the arrived push brings up a dialog titled 取消订单 whose message is the
        // order's address.
        push("NOTIFICATION_ARRIVED", "{\"action\":3,\"order_id\":\"" + cancelled.id + "\"}");
        assertEquals(cancelled.address, shadowOf(dialog("取消订单")).getMessage().toString());

        StubServer.Order order = orderWithStatus("unfinished");
        // A clicked push with only an order id opens that order's detail, which then fills in its
        // address.
        push("NOTIFICATION_CLICKED", "{\"order_id\":\"" + order.id + "\"}");
        Activity detail = AndroidHost.next();
        AndroidHost.waitFor(() -> order.address.equals(text(detail, R.id.task_address)));
        // An id the server does not know still starts a screen, and that screen finishes itself.
        push("NOTIFICATION_CLICKED", "{\"order_id\":\"unknown\"}");
        Activity unknown = AndroidHost.next();
        AndroidHost.waitFor(unknown::isFinishing);

        main.findViewById(R.id.tasks_entry).performClick();
        Activity list = AndroidHost.next();
        RecyclerView cards = (RecyclerView) list.findViewById(R.id.task_cards);
        AndroidHost.waitFor(() -> cards.getAdapter().getItemCount() == 4);
        StubServer.Order incoming = new StubServer.Order();
        synchronized (server) {
            incoming.id = "N1";
            incoming.owner = order.owner;
            incoming.address = "杭州市西湖区教工路 1 号";
            incoming.phone = "13712345607";
            incoming.other = "";
            incoming.lat = 30.28;
            incoming.lng = 120.14;
            incoming.endDate = order.endDate;
            incoming.status = "unfinished";
            server.orders.add(incoming);
        }
        // N1 is on the server before the push arrives, so the refresh the push triggers finds it
        // and the card count goes from 4 to 5.
        push("NOTIFICATION_ARRIVED", "{\"action\":1,\"order_id\":\"N1\"}");
        AndroidHost.waitFor(() -> cards.getAdapter().getItemCount() == 5);

        main.findViewById(R.id.user_info_entry).performClick();
        Activity info = AndroidHost.next();
        AndroidHost.waitFor(() -> main.getString(R.string.label_identity).equals(text(info, R.id.hint_result)));
        // The verdict has to show on the open info screen at once, with the verify button
        // disabled.
        push("NOTIFICATION_ARRIVED", "{\"action\":2,\"verify_status\":2}");
        assertEquals(main.getString(R.string.hint_identity_verify_success), text(info, R.id.hint_result));
        assertFalse(info.findViewById(R.id.identity_verify).isEnabled());
    }

    @Test
    public void anAcceptedUpdateIsDownloadedWithProgressAndOpenedForInstall() throws Exception {
        // External storage is marked as mounted before the download starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AlertDialog ask = dialog(login(PHONE, PASSWORD).getString(R.string.main_title_new_version));
        assertTrue(shadowOf(ask).isCancelable());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle() runs the main looper so the progress dialog is up before it is fetched.
        AndroidHost.idle();

        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        AndroidHost.waitFor(() -> !progress.isShowing());
        // Max and progress both end at 14, the byte length of the downloaded text checked below:
        // "express 1.1.0" is 13 characters plus the newline.
        assertEquals(14, progress.getMax());
        assertEquals(14, progress.getProgress());
        // The install is an ACTION_VIEW intent with the package-archive MIME type, and its data
        // path points at the downloaded file, which is read back in full.
        Intent install = shadowOf(AndroidHost.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("express 1.1.0\n", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), "UTF-8"));
    }

    @Test
    public void aNewerVersionIsFoundFieldByFieldAndOnlyANewMajorOrFormatIsAMust() {
        ThreeFieldVersionStrategy strategy = new ThreeFieldVersionStrategy();
        // Fields are compared as numbers, so 1.9.9 to 1.10.0 counts as newer; 1.0 to 1.0.0 is
        // newer too, while equal, lower and non-numeric (1.x.0) versions are not.
        assertTrue(strategy.isNewVersion("1.0.0", "1.0.1"));
        assertTrue(strategy.isNewVersion("1.9.9", "1.10.0"));
        assertTrue(strategy.isNewVersion("1.0", "1.0.0"));
        assertFalse(strategy.isNewVersion("1.0.0", "1.0.0"));
        assertFalse(strategy.isNewVersion("2.0.0", "1.9.9"));
        assertFalse(strategy.isNewVersion("1.2.0", "1.1.9"));
        assertFalse(strategy.isNewVersion("1.0.0", "1.x.0"));

        // A higher major field, or a change in the number of fields as in 1.0 to 1.0.1, makes the
        // update a must; a minor bump or a downgrade does not.
        assertTrue(strategy.isUpdateMust("1.9.9", "2.0.0"));
        assertTrue(strategy.isUpdateMust("1.0", "1.0.1"));
        assertFalse(strategy.isUpdateMust("1.0.0", "1.9.0"));
        assertFalse(strategy.isUpdateMust("2.0.0", "1.0.0"));
    }
}
