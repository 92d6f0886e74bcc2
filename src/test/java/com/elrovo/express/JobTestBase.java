package com.elrovo.express;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import host.AndroidHost;
import stubserver.StubServer;

/**
 * Each test runs as a new process of the app against a fresh replacement server: the app's
 * singletons, which Robolectric keeps between tests, are dropped first.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
    /** A courier that the server's data file holds as activated. */
    static final String PHONE = "13900000001";
    static final String PASSWORD = "123456";

    protected StubServer server;

    @Before
    public void newProcess() throws Exception {
        for (String name : new String[]{"com.elrovo.express.database.Chemicals", "com.elrovo.express.database.DataBaseHelper",
                "com.elrovo.express.database.ContrabandData", "com.elrovo.express.update.UpdateManager",
                "com.elrovo.express.network.HttpManager", "com.elrovo.express.data.User",
                "com.elrovo.express.service.GpsReporterService", "com.elrovo.express.utils.PrefsUtils",
                "com.elrovo.express.utils.LocationManager", "com.elrovo.express.utils.NavigateUtil",
                "com.elrovo.ossfromalilibrary.OSSManager", "com.amap.api.location.LocationManagerProxy",
                "com.alibaba.sdk.android.oss.OSSServiceProvider", "android.support.v4.content.LocalBroadcastManager"}) {
            for (Field f : Class.forName(name).getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && !java.lang.reflect.Modifier.isFinal(f.getModifiers())
                        && !f.getType().isPrimitive() && f.getType() != Object.class) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        Constructor<?> stack = Class.forName("com.elrovo.express.utils.ActivityStackManager").getDeclaredConstructor();
        stack.setAccessible(true);
        Field instance = stack.getDeclaringClass().getDeclaredField("ourInstance");
        instance.setAccessible(true);
        instance.set(null, stack.newInstance());
        server = StubServer.start(StubServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Launches the app, leaves the guide and logs in as the given courier; returns the main screen. */
    protected MainActivity login(String phone, String password) {
        Activity splash = AndroidHost.launch();
        splash.findViewById(R.id.exit).performClick();
        Activity login = AndroidHost.next();
        type(login, R.id.account, phone);
        type(login, R.id.password, password);
        login.findViewById(R.id.login_btn).performClick();
        AndroidHost.waitFor(() -> login.isFinishing());
        return (MainActivity) AndroidHost.next();
    }

    /** Waits until each AsyncTask started so far has handed over its result: they run one after another. */
    static void waitForTasks() {
        AsyncTask<Void, Void, Void> marker = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... none) {
                return null;
            }
        }.execute();
        AndroidHost.waitFor(() -> marker.getStatus() == AsyncTask.Status.FINISHED);
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
