package kz.bravatro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import Utils.DataBaseHelper;
import Utils.HttpRequest;
import dataserver.DataServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the app as its launcher icon would, against the data server stand-in on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected DataServer server;

    @Before
    public void startServer() throws Exception {
        server = new DataServer(0);
        HttpRequest.SERVER_URL = "http://127.0.0.1:" + server.getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds; fails after 20 seconds. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Advancing the clock lets the frame callbacks, such as layout, run too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Starts LauncherActivity with the given intent and waits until its sync has closed it. */
    public static LauncherActivity launch(Intent intent) {
        final LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
        idleUntil(launcher::isFinishing);
        return launcher;
    }

    /** Launches the app and follows it into MainActivity. */
    public static MainActivity startApp() {
        return follow(launch(new Intent(Intent.ACTION_MAIN)), MainActivity.class);
    }

    /** Taps each tab in turn, as a user does, and lets its fragment come up. */
    public static void selectTabs(MainActivity main, int... tabs) {
        for (int tab : tabs) {
            main.actionBar.getTabAt(tab).select();
            main.getFragmentManager().executePendingTransactions();
        }
    }

    /** Builds and shows the activity that from started last, which must be of the given class. */
    public static <T extends Activity> T follow(Activity from, Class<T> activityClass) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(activityClass.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    public static SQLiteDatabase database() {
        return new DataBaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    /** The titles (txvTitle) of the list's rows, headers left out. */
    public static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView title = row.findViewById(R.id.txvTitle);
            titles.add((title != null ? title : (TextView) row.findViewById(android.R.id.text1)).getText().toString());
        }
        return titles;
    }

    /** Taps the list's row at position, headers counted. */
    public static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static View content(Activity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }
}
