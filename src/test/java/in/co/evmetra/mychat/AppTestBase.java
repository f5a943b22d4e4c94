package in.co.evmetra.mychat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import portal.SchoolPortal;

/** Starts the portal stand-in for each test and drives the app's own screens the way a parent does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected SchoolPortal portal;

    @Before
    public void startPortal() throws Exception {
        forgetReceivers();
        portal = SchoolPortal.start();
        QuickstartPreferences.url_name = portal.urlName();
        QuickstartPreferences.attach_url_name = portal.urlName();
    }

    @After
    public void stopPortal() throws Exception {
        portal.stop();
        forgetReceivers();
    }

    /** The screens a test leaves open keep their receivers in LocalBroadcastManager's process-wide instance: drop it. */
    private static void forgetReceivers() throws Exception {
        java.lang.reflect.Field f = androidx.localbroadcastmanager.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Runs the main looper until the condition holds (requests run on real background threads). */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** Waits until the screen's request has come back and its receiver has run. */
    protected static void waitForReply(Activity activity) {
        waitUntil(() -> {
            try {
                Class<?> c = activity.getClass();
                while (!java.util.Arrays.stream(c.getDeclaredFields()).anyMatch(f -> f.getName().equals("mysign"))) c = c.getSuperclass();
                java.lang.reflect.Field f = c.getDeclaredField("mysign");
                f.setAccessible(true);
                SigninActivity sign = (SigninActivity) f.get(activity);
                return sign != null && !sign.webresult.equals("") && sign.getStatus() == android.os.AsyncTask.Status.FINISHED;
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    private final java.util.List<ActivityController<?>> resumed = new java.util.ArrayList<>();

    /** Opens a screen as the device does: the screens opened before are paused and stopped first. */
    protected <T extends Activity> T open(Class<T> screen, Intent intent) {
        for (ActivityController<?> shown : resumed) shown.pause().stop();
        resumed.clear();
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        resumed.add(controller);
        return controller.get();
    }

    protected <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** Signs a student in on addStudent: school branch position, registration number, password. */
    protected addStudent signIn(int branch, String regno, String password) {
        addStudent screen = open(addStudent.class);
        ((Spinner) screen.findViewById(R.id.spinner)).setSelection(branch);
        EditText uname = screen.findViewById(R.id.uname);
        uname.setText(regno);
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        shadowOf(screen).setCurrentFocus(uname);
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.button).performClick();
        return screen;
    }

    /** Signs a student in and opens it from the list, as a parent does: returns to the home screen (nextpage) opened. */
    protected nextpage openStudent(int branch, String regno, String password) {
        addStudent screen = signIn(branch, regno, password);
        waitForReply(screen);
        ListView list = screen.findViewById(R.id.student_list);
        shadowOf(list).performItemClick(list.getCount() - 1);
        return open(nextpage.class, nextStarted(screen));
    }

    /** Presses the visible button showing that text; returns the screen it started, if any. */
    protected static Intent press(Activity screen, String label) {
        while (nextStarted(screen) != null) { }
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v instanceof android.widget.Button && ((android.widget.Button) v).getText().toString().equals(label)) {
                v.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return nextStarted(screen);
            }
        }
        throw new AssertionError("no button " + label);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String pref(String key) {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(key, "");
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static View view(Activity activity, int id) {
        return activity.findViewById(id);
    }
}
