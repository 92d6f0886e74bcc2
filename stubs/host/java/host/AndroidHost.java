package host;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stands in for the part of the Android host that Robolectric leaves to its caller: the launcher
 * starting the MAIN/LAUNCHER activity, the activity manager starting the activities and services
 * that the app asks for, and the waiting for the app's background threads. The app itself runs as
 * it is.
 */
public final class AndroidHost {
    private AndroidHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** What the launcher does when the app's icon is tapped. */
    public static Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        return start(main);
    }

    /** Creates, starts and resumes the activity that the intent resolves to. */
    public static Activity start(Intent intent) {
        ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            throw new IllegalStateException("no activity for " + intent);
        }
        try {
            Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            Intent explicit = new Intent(intent).setClassName(app(), info.activityInfo.name);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, explicit).setup();
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the next activity that the app asked for, or returns null when it asked for none. */
    public static Activity next() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        return intent == null ? null : start(intent);
    }

    /** Started services other than IntentServices: Android keeps one of each until it is stopped. */
    private static final Map<String, ServiceController<? extends Service>> sRunning = new HashMap<>();
    private static Application sRunningFor;

    /** The app's process dies: its running services go without onDestroy. */
    public static void killProcess() {
        sRunning.clear();
    }

    /**
     * Runs the services that the app started, in order, until none is left: an IntentService
     * handles its intent on this thread, another service gets onStartCommand on its running
     * instance. A service stopped by the app or by itself is destroyed first.
     */
    public static void runServices() {
        if (sRunningFor != app()) {
            sRunningFor = app();
            killProcess();
        }
        for (int i = 0; i < 100; i++) {
            idle();
            for (Intent stop; (stop = shadowOf(app()).getNextStoppedService()) != null; ) {
                ServiceController<? extends Service> c = sRunning.remove(stop.getComponent().getClassName());
                if (c != null) {
                    c.destroy();
                }
            }
            for (String name : new ArrayList<>(sRunning.keySet())) {
                if (shadowOf(sRunning.get(name).get()).isStoppedBySelf()) {
                    sRunning.remove(name).destroy();
                }
            }
            Intent intent = shadowOf(app()).getNextStartedService();
            if (intent == null) {
                return;
            }
            ResolveInfo info = app().getPackageManager().resolveService(intent, 0);
            if (info == null) {
                throw new IllegalStateException("no service for " + intent);
            }
            try {
                Class<? extends Service> cls = Class.forName(info.serviceInfo.name).asSubclass(Service.class);
                Intent explicit = new Intent(intent).setComponent(new ComponentName(app(), cls));
                if (IntentService.class.isAssignableFrom(cls)) {
                    IntentServiceController<? extends IntentService> c =
                            Robolectric.buildIntentService(cls.asSubclass(IntentService.class), explicit).create();
                    Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                    handle.setAccessible(true);
                    handle.invoke(c.get(), explicit);
                } else {
                    ServiceController<? extends Service> c = sRunning.get(cls.getName());
                    if (c == null) {
                        c = Robolectric.buildService(cls, explicit).create();
                        sRunning.put(cls.getName(), c);
                    }
                    c.withIntent(explicit).startCommand(0, i + 1);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Lets the app's background threads finish, running the main looper, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** The screen as a person sees it: the class, then each visible text. */
    public static String describe(Activity activity) {
        StringBuilder sb = new StringBuilder("[" + activity.getClass().getSimpleName() + "]");
        texts(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void texts(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0) {
                text = ((TextView) view).getHint();
            }
            if (text != null && text.length() > 0) {
                sb.append(" | ").append(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), sb);
            }
        }
    }
}
