package host;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.Socket;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host: the replacement server (unless one already answers on its port),
 * then the manifest's MAIN/LAUNCHER activity under Robolectric, following each activity that the
 * app starts and printing every screen it reaches. The system property "steps" plays a user:
 * "click:ID" taps a view, "type:ID=TEXT" types into a field, separated by ";".
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void run() throws Exception {
        StubServer server = serverRunning() ? null : StubServer.start(StubServer.DEFAULT_PORT);
        try {
            Activity screen = AndroidHost.launch();
            System.out.println(AndroidHost.describe(screen));
            for (String step : System.getProperty("steps", "").split(";")) {
                if (step.isEmpty()) {
                    continue;
                }
                String[] parts = step.split(":", 2)[1].split("=", 2);
                View view = screen.findViewById(screen.getResources().getIdentifier(parts[0], "id", screen.getPackageName()));
                if (step.startsWith("type:")) {
                    ((TextView) view).setText(parts[1]);
                    continue;
                }
                view.performClick();
                long end = System.currentTimeMillis() + 5000;
                while (shadowOf(AndroidHost.app()).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
                    AndroidHost.idle();
                    Thread.sleep(50);
                }
                AndroidHost.runServices();
                if (ShadowToast.getLatestToast() != null) {
                    System.out.println("(toast) " + ShadowToast.getTextOfLatestToast());
                    ShadowToast.reset();
                }
                Activity next = AndroidHost.next();
                if (next != null) {
                    screen = next;
                    System.out.println(AndroidHost.describe(screen));
                }
            }
        } finally {
            if (server != null) {
                server.stop();
            }
        }
    }

    private static boolean serverRunning() {
        try (Socket ignored = new Socket("127.0.0.1", StubServer.DEFAULT_PORT)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
