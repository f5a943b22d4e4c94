package in.co.evmetra.mychat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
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
    protected Picasso picasso;
    private final List<String> pictures = new ArrayList<>();   // every picture the screens ask Picasso for, in order

    @Before
    public void startPortal() throws Exception {
        // Screens left open by the previous test would otherwise still hold receivers and answer
        // this test's broadcasts.
        forgetReceivers();
        portal = SchoolPortal.start();
        // Both addresses point at the portal started for this test, so every request from the
        // screens reaches it.
        QuickstartPreferences.url_name = portal.urlName();
        QuickstartPreferences.attach_url_name = portal.urlName();
    }

    @After
    public void stopPortal() throws Exception {
        portal.stop();
        forgetReceivers();
    }

    /** Puts a Picasso that records each picture asked for in place of the app's singleton. */
    @Before
    public void recordPictures() throws Exception {
        // The transformer sees each request before it is loaded. It records the address and passes
        // the request on unchanged.
        picasso = new Picasso.Builder(RuntimeEnvironment.getApplication()).requestTransformer(r -> {
            pictures.add(r.uri.toString());
            return r;
        }).build();
        // The field is static, so the target is null. Screens that take Picasso's singleton get
        // this recording instance.
        picassoSingleton().set(null, picasso);
    }

    @After
    public void forgetPictures() throws Exception {
        // This must be cleared before shutdown, because Picasso refuses to shut down the instance
        // held as its singleton.
        picassoSingleton().set(null, null);
        picasso.shutdown();
    }

    private static Field picassoSingleton() throws Exception {
        Field f = Picasso.class.getDeclaredField("singleton");
        f.setAccessible(true);
        return f;
    }

    protected String lastPicture() {
        // The newest picture asked for. This throws when no picture has been asked for yet.
        return pictures.get(pictures.size() - 1);
    }

    /** The screens a test leaves open keep their receivers in LocalBroadcastManager's process-wide instance: drop it. */
    private static void forgetReceivers() throws Exception {
        Field f = androidx.localbroadcastmanager.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        f.setAccessible(true);
        // The next getInstance builds a fresh manager with no receivers.
        f.set(null, null);
    }

    /** Runs the main looper until the condition holds (requests run on real background threads). */
    protected static void waitUntil(BooleanSupplier condition) {
        // Each wait may take at most 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Replies come back on background threads, but their main-thread work, such as
            // onPostExecute, only runs when the paused main looper is idled.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // The condition is checked once more before the deadline fails the test.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Sleeping gives the background threads time to progress between polls.
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** Waits until the screen's request has come back and its receiver has run. */
    protected static void waitForReply(Activity activity) {
        waitUntil(() -> {
            SigninActivity sign = requestOf(activity);
            // AsyncTask is FINISHED only after onPostExecute has returned, and an empty webresult
            // means no reply has been stored yet.
            return sign != null && !sign.webresult.equals("") && sign.getStatus() == android.os.AsyncTask.Status.FINISHED;
        });
        // Broadcasts sent from onPostExecute are delivered through a posted message, so one more
        // idle lets the receiver run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen's last request (its SigninActivity mysign), null when it has asked nothing. */
    protected static SigninActivity requestOf(Activity screen) {
        try {
            Class<?> c = screen.getClass();
            while (!java.util.Arrays.stream(c.getDeclaredFields()).anyMatch(f -> f.getName().equals("mysign"))) c = c.getSuperclass();
            Field f = c.getDeclaredField("mysign");
            f.setAccessible(true);
            return (SigninActivity) f.get(screen);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private final List<ActivityController<?>> resumed = new ArrayList<>();

    /** Opens a screen as the device does: the screens opened before are paused and stopped first. */
    protected <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Only the last opened screen is kept as resumed. The rest are paused and stopped but
        // never destroyed.
        for (ActivityController<?> shown : resumed) shown.pause().stop();
        resumed.clear();
        // setup runs create, start, resume and makes the screen visible.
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
        // Lets the spinner's posted selection callback run before the click.
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.button).performClick();
        return screen;
    }

    /** Signs a student in and opens it from the list, as a parent does: returns to the home screen (nextpage) opened. */
    protected nextpage openStudent(int branch, String regno, String password) {
        addStudent screen = signIn(branch, regno, password);
        waitForReply(screen);
        ListView list = screen.findViewById(R.id.student_list);
        // The student just signed in is expected as the last row.
        shadowOf(list).performItemClick(list.getCount() - 1);
        return openStarted(nextStarted(screen), nextpage.class);
    }

    /** Opens the screen an intent starts (usually one a screen started), as the device does. */
    @SuppressWarnings("unchecked")
    protected Activity openStarted(Intent started) {
        assertNotNull("no screen started", started);
        try {
            // The screen class comes from the intent's component, and a missing class becomes an
            // unchecked exception.
            return open((Class<Activity>) Class.forName(started.getComponent().getClassName()), started);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** The same, checking that the screen started is this one. */
    protected <T extends Activity> T openStarted(Intent started, Class<T> screen) {
        assertNotNull("no screen started", started);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return open(screen, started);
    }

    /** Stores a student on the device (class VII A) and makes it the one shown, without signing in. */
    protected static void store(String regno, String name, String school) {
        new DBHelper(RuntimeEnvironment.getApplication()).insertContact(regno, name, "", "", "", "VII", "A", "", "", "", "", "", "", "", school);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("UNAME", regno)
                .putString("SNAME", name).putString("SCODE", school).apply();
    }

    /** The address of a school's portal pages, as the screens make it. */
    protected static String schoolSite(String school) {
        return "https://" + school + "." + QuickstartPreferences.url_name;
    }

    /** Points the app at a port where nothing listens: requests give "Nonet". */
    protected static void noNetwork() {
        // Port 1 refuses the connection.
        QuickstartPreferences.url_name = "portal.example:1/";
    }

    /** Points the app at a path the portal has not: requests get HTTP 404 and give "Error". */
    protected void errorPage() {
        QuickstartPreferences.url_name = portal.urlName() + "gone/";
    }

    /** Presses the visible button showing that text; returns the screen it started, if any. */
    protected static Intent press(Activity screen, String label) {
        // Drains the intents started earlier, so the one returned below was started by this press.
        while (nextStarted(screen) != null) { }
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches text that contains the label, ignoring case. That is why the
        // exact label is compared below.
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

    /** Each row of the list as its TextViews' texts (empty when not shown) joined by |; none without an adapter. */
    protected static List<String> rows(ListView list, int... ids) {
        List<String> out = new ArrayList<>();
        // Without an adapter, the list is empty. Each row is built fresh, with no view to reuse.
        for (int r = 0; list.getAdapter() != null && r < list.getAdapter().getCount(); r++) {
            View row = list.getAdapter().getView(r, null, list);
            List<String> texts = new ArrayList<>();
            for (int id : ids) {
                TextView t = row.findViewById(id);
                // Views that are INVISIBLE or GONE count as empty text.
                texts.add(t.getVisibility() == View.VISIBLE ? t.getText().toString() : "");
            }
            out.add(String.join("|", texts));
        }
        return out;
    }
}
