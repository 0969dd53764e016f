/*
 * Base class for the app's Robolectric tests. Before each test it sends AsyncTask work to a paused
 * executor and starts a fresh ShopServer on ports 80 and 443, then closes the server after the
 * test. Screens open through start(), which sets up the activity and then calls drain(), so every
 * request the screen sends is answered before the test goes on. The other helpers click views,
 * read or type view text, and read preferences, toasts and the error dialog. loggedInAsSara()
 * writes a UserInfo record for user 7.
 */
package com.application.pid102697;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import shopstandin.ShopServer;

/** Runs each test against a fresh shop stand-in on the app's own host names (stubs/hosts). */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {
    protected ShopServer shop;
    private PausedExecutorService background;

    @Before
    public void startShop() throws Exception {
        // The paused executor holds every AsyncTask job until drain() calls runAll(), so requests
        // run only when a test chooses. The override must be in place before any activity starts.
        background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        // start() loads the data file again, so changes made by an earlier test are gone.
        shop = ShopServer.start(80, 443);
    }

    @After
    public void stopShop() {
        // close() waits for the accepting threads to stop, so the next test's start() can bind the
        // same ports.
        shop.close();
    }

    /** Runs every queued request and what its answer queues, with the main looper's delays. */
    protected void drain() {
        // A finished task can post to the main looper, and that post can queue another request, as
        // when one answer starts a second load. So the loop repeats until no task is left. Each
        // round also runs main-looper work due within one second.
        do {
            background.runAll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        } while (background.hasQueuedTasks());
    }

    protected <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start and resume. drain() then runs the
        // requests queued in those steps before the activity is returned.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        drain();
        return activity;
    }

    protected <T extends Activity> T start(Class<T> screen) {
        // The intent only names the screen class and has no extras.
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** The home screen, loaded: site info, shop settings, form fields and cities are saved. */
    protected MainActivity home() {
        return start(MainActivity.class);
    }

    /** Starts the screen the given one asked for last. */
    protected Activity follow(Activity from) {
        // getNextStartedActivity takes the intent off the shadow's queue, so it can't be followed
        // twice. If nothing was started, next is null and the next line throws
        // NullPointerException.
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * This reads the same queue as follow(), so calling one of them uses up the intent for the
     * other.
     */
    protected Intent nextStarted(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    protected static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    protected static void type(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    protected static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Text of the error dialog on top, or null when none is showing. */
    protected static String errorDialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog without a tv_error view also counts as no error dialog.
        if (dialog == null || !dialog.isShowing() || dialog.findViewById(R.id.tv_error) == null) return null;
        return ((TextView) dialog.findViewById(R.id.tv_error)).getText().toString();
    }

    /** Logs the seeded user 7 in the way LoginActivity leaves it. */
    protected static void loggedInAsSara() {
        // commit() writes before it returns, so the values are in place before the next screen
        // reads them.
        SharedPreferences.Editor user = prefs("UserInfo").edit();
        user.putString("id", "7").putString("fullname", "سارا").putString("idcode", "0012345678")
                .putString("email", "sara@mail.test").putString("email_verified", "1")
                .putString("mobile", "09121234567").putString("mobile_verified", "0")
                .putString("city_id", "101").putString("province_id", "1")
                .putString("address", "تهران، خیابان آزادی").putString("code_posti", "1234567890").commit();
    }
}
