package com.obvovik.yunjiapei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obvovik.yunjiapei.base.CDTApp;
import com.obvovik.yunjiapei.ui.MainActivity;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowToast;

import appserver.AppServer;

/**
 * Runs the app against the backend replacement: the server starts fresh for each test, and
 * screens are opened as the app opens them, by following the intents they start.
 */
@RunWith(AppTest.Runner.class)
public abstract class AppTest {

    /**
     * Robolectric with org.apache.http taken whole from httpclient: android-all's few classes of
     * it are older ones, and its SSLSocketFactory fails httpclient's https scheme.
     */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> test) throws InitializationError {
            super(test);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            // The trailing dot matches by prefix, so subpackages are covered too.
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("org.apache.http.").build();
        }
    }

    protected AppServer server;

    @Before
    public void startServer() {
        // A new server per test, so state left by one test cannot reach the next.
        server = AppServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Idles the main looper until the condition holds; replies arrive on request threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 500 rounds with 20 ms sleeps, about 10 s plus idle time, before failing.
        for (int i = 0; i < 500; i++) {
            // Idle before each check so replies already posted to the main looper run first.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            Thread.sleep(20);
        }
        throw new AssertionError("condition not reached");
    }

    /** Moves the main looper's clock on, running what falls due. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static CDTApp app() {
        return (CDTApp) RuntimeEnvironment.getApplication();
    }

    /** The launcher as the manifest declares it, followed to MainActivity with its subjects. */
    public static MainActivity launch() throws Exception {
        // The package name must match the manifest. With no launcher, launch is null and the next
        // line throws.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("www.yunjiapei.com");
        Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent()
                .getClassName()).asSubclass(Activity.class), launch).setup().get();
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so it is stored as soon as it is
        // found.
        waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        MainActivity main = (MainActivity) open(next[0]);
        // Return only once the subjects have been loaded from the server.
        waitFor(() -> app().DataCenter().getSubject("科目一") != null);
        return main;
    }

    /** Creates and resumes the activity that an intent names. */
    public static Activity open(Intent intent) throws Exception {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                intent);
        return controller.setup().get();
    }

    /** Opens the activity that the given one started last, checking its class. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
        // This consumes the started intent, so a second call for the same start finds none.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return expected.cast(open(intent));
    }

    /** Logs in from the home card's login button, as a student does. */
    public static void login(MainActivity main, String card, String password) throws Exception {
        click(main, www.yunjiapei.com.R.id.btn_Call_Login);
        Activity login = next(main, com.obvovik.yunjiapei.ui.user.LoginActivity.class);
        text(login, www.yunjiapei.com.R.id.edt_userName, card);
        text(login, www.yunjiapei.com.R.id.edt_userPwd, password);
        click(login, www.yunjiapei.com.R.id.btn_login);
        // LoginActivity finishes itself on success. Progress data follows separately, so both are
        // awaited.
        waitFor(() -> login.isFinishing());
        waitFor(() -> app().DataCenter().getProgress() != null
                && app().DataCenter().getSubjectProgress() != null);
    }

    public static void click(Activity activity, int id) {
        View v = activity.findViewById(id);
        assertNotNull("no view " + id, v);
        // performClick is true only when a click listener ran, so a view without one fails here.
        assertTrue(v.performClick());
        // Runs whatever the click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Checks a tab's radio button: its group, not a click listener, switches the tab. */
    public static void tab(Activity main, int id) {
        // The result is not asserted: a radio button with no click listener returns false.
        main.findViewById(id).performClick();
        advance(10);
    }

    /**
     * The view must be a TextView; an EditText is one.
     */
    public static void text(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String shown(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
