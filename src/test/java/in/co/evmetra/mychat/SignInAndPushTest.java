/*
 * Tests signing in, the list of stored students, the home screen and its drawer, push-token
 * registration and incoming push messages under Robolectric. The sign-in tests drive addStudent
 * against the fake portal and check toasts, the row stored by DBHelper, and the preferences set
 * when a student is opened. The push tests build message data with the data helper, feed it to
 * MyGcmListenerService, and read back the posted notifications, the scheduled alarms, and the rows
 * saved by Noti_save and DBPtm. The fields hold the application context and its notification and
 * alarm managers, which the tests and helpers share.
 */
package in.co.evmetra.mychat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

/** Signing in, stored students, home screen and drawer, push token, push messages, reminders and notices. */
public class SignInAndPushTest extends AppTestBase {
    /**
     * JUnit builds a fresh instance for each test, so these fields are fetched from that test's
     * application.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    // ---- sign in, stored students ----

    @Test
    public void signInAddsTheStudentToTheList() {
        // School index 1 with a valid username and password.
        addStudent screen = signIn(1, "DS1001", "asha123");
        waitForReply(screen);
        assertEquals("Student Added Successfully", toast());
        ListView list = screen.findViewById(R.id.student_list);
        assertEquals("Regn. Number  : DS1001\nStudent Name  : Asha Verma\nStudent Code  : DEMOSB", list.getAdapter().getItem(0));
        // The password is posted to the logon call under "pass".
        assertEquals("asha123", portal.lastPost("logon").get("pass"));
        // The first two columns of the stored row are the registration number and the name.
        assertEquals(Arrays.asList("DS1001", "Asha Verma"), new DBHelper(app).getAllCotactsnew("DS1001", "DEMOSB").subList(0, 2));
        // The username field is cleared after a successful add.
        assertEquals("", ((TextView) screen.findViewById(R.id.uname)).getText().toString());
        // the first student added to an empty list opens its home screen when tapped
        shadowOf(list).performItemClick(0);
        // The tap starts the home screen and finishes the add screen.
        nextpage home = openStarted(nextStarted(screen), nextpage.class);
        assertTrue(screen.isFinishing());
        // The home title ends with the student's name in parentheses.
        assertTrue(home.getTitle().toString().endsWith("(Asha Verma)"));
    }

    @Test
    public void signInRefusals() {
        // Each case is: school index, username, password, expected toast. The school is checked
        // first, then the username, then the password.
        String[][] local = {{"0", "DS1001", "asha123", "Please Select School"}, {"1", "", "asha123", "Please Enter Username"},
                {"1", "DS1001", "", "Please Enter Password"}};
        for (String[] c : local) {
            signIn(Integer.parseInt(c[0]), c[1], c[2]);
            assertEquals(c[3], toast());
        }
        // None of the local refusals reaches the portal.
        assertNull(portal.lastPost("logon"));
        // A wrong password is refused by the portal itself.
        waitForReply(signIn(1, "DS1001", "wrong"));
        assertEquals("Username and password doesn't match", toast());
        errorPage();
        waitForReply(signIn(1, "DS1001", "asha123"));
        assertEquals("Connection Error !", toast());
        // With the portal stopped, the screen reports that no connection is available.
        portal.stop();
        waitForReply(signIn(1, "DS1001", "asha123"));
        assertEquals("Internet Connection Not Available ! \n Can not Add Student !", toast());
        // None of the failed attempts stored a student.
        assertEquals(0, new DBHelper(app).numberOfRows());
        // A student already stored is refused at once, with no wait for a reply, and no second row
        // is added.
        store("DS1001", "Asha Verma", "DEMOSB");
        signIn(1, "DS1001", "asha123");
        assertEquals("This Student Already Added !", toast());
        assertEquals(1, new DBHelper(app).numberOfRows());
    }

    @Test
    public void storedStudentsAreListedAndOpened() {
        store("DS1001", "Asha Verma", "DEMOSB");
        store("JB101", "Neha Gupta", "DEMOJB");
        addStudent again = open(addStudent.class);
        ListView list = again.findViewById(R.id.student_list);
        // Rows listed from the store label the code "School Code", while the row added after
        // sign-in says "Student Code".
        assertEquals("Regn. Number  : JB101\nStudent Name  : Neha Gupta\nSchool Code  : DEMOJB", list.getAdapter().getItem(1));
        shadowOf(list).performItemClick(0);
        // A tap stores the student's registration number, name and school code in preferences
        // before starting the home screen.
        assertEquals(Arrays.asList("DS1001", "Asha Verma", "DEMOSB"), Arrays.asList(pref("UNAME"), pref("SNAME"), pref("SCODE")));
        assertEquals(nextpage.class.getName(), nextStarted(again).getComponent().getClassName());
        // showStudent lists the same students; a tap sets the registration number and opens the home screen
        showStudent show = open(showStudent.class);
        ListView rows = show.findViewById(R.id.holi_list);
        // This screen lists the same two stored students. Tapping row 1 switches UNAME to that
        // student.
        assertEquals(2, rows.getCount());
        shadowOf(rows).performItemClick(1);
        assertEquals("JB101", pref("UNAME"));
        assertEquals(nextpage.class.getName(), nextStarted(show).getComponent().getClassName());
    }

    // ---- home screen and drawer ----

    @Test
    public void homeScreenShowsTheStudentAndStartsItsScreens() {
        nextpage home = openStudent(1, "DS1001", "asha123");
        View header = ((NavigationView) home.findViewById(R.id.nv)).getHeaderView(0);
        assertEquals("Asha Verma", ((TextView) header.findViewById(R.id.sname)).getText().toString());
        assertEquals("DS1001", ((TextView) header.findViewById(R.id.sregno)).getText().toString());
        assertEquals("VII - A", ((TextView) header.findViewById(R.id.sclass)).getText().toString());
        // The header photo is requested from the school site by registration number.
        assertEquals(schoolSite("DEMOSB") + "images/students/DS1001.jpg", lastPicture());
        // not registered for pushes yet
        assertEquals(GooglePlayServicesActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        // The expected order is the profile screen first, then these screens in the order of the
        // buttons in the layout.
        Class<?>[] screens = {communications_main.class, photogallery.class, classmates.class, School_Calendar.class,
                sbuslocation.class, svehicle.class, ssubject.class, AcademicsMain.class, mycal.class, sachievement.class,
                scomplaint.class, schoolDetails.class, self_care_main.class, hwork.class, addStudent.class,
                class_discussion.class, connectmain.class, feesmain.class};
        // The buttons are the siblings of imageButton. Only children whose click is handled
        // (performClick returns true) are counted, so other children of the container are skipped.
        ViewGroup buttons = (ViewGroup) home.findViewById(R.id.imageButton).getParent();
        List<String> started = new ArrayList<>();
        List<String> expected = new ArrayList<>();
        expected.add(profile.class.getName());
        for (Class<?> c : screens) expected.add(c.getName());
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (buttons.getChildAt(i).performClick()) started.add(nextStarted(home).getComponent().getClassName());
        }
        assertEquals(expected, started);
    }

    @Test
    public void drawerItemsOpenTheirScreensHomeAndExit() {
        nextpage home = openStudent(1, "DS1001", "asha123");
        // The play-services start is taken off first, so that each later start belongs to a drawer
        // item.
        nextStarted(home);
        NavigationView nv = home.findViewById(R.id.nv);
        Object[][] items = {{R.id.academic, AcademicsMain.class}, {R.id.acal, School_Calendar.class},
                {R.id.achieve, sachievement.class}, {R.id.attn, mycal.class}, {R.id.buslo, sbuslocation.class},
                {R.id.cdesc, class_discussion.class}, {R.id.classmate, classmates.class},
                {R.id.communication, communications_main.class}, {R.id.comps, scomplaint.class},
                {R.id.connect, connectmain.class}, {R.id.feedetail, feesmain.class}, {R.id.homework, hwork.class},
                {R.id.pgal, photogallery.class}, {R.id.profile, profile.class}, {R.id.selfservice, self_care_main.class},
                {R.id.transd, svehicle.class}, {R.id.uchange, addStudent.class}};
        for (Object[] item : items) {
            // performIdentifierAction returns true only if the item is handled. Every item must
            // start its screen in turn.
            assertTrue(nv.getMenu().performIdentifierAction((Integer) item[0], 0));
            assertEquals(((Class<?>) item[1]).getName(), nextStarted(home).getComponent().getClassName());
        }
        // The home screen is finishing once the drawer items have been used.
        assertTrue(home.isFinishing());
        nextpage other = open(nextpage.class);
        // A fresh home screen queues the play-services start again, so it is taken off before
        // pressing the footer's home button.
        nextStarted(other);
        footer(other).findViewById(R.id.homebtn).performClick();
        assertEquals(nextpage.class.getName(), nextStarted(other).getComponent().getClassName());
        nextpage last = open(nextpage.class);
        // The footer's exit button finishes the home screen.
        footer(last).findViewById(R.id.exitbtn).performClick();
        assertTrue(last.isFinishing());
    }

    // ---- push token ----

    @Test
    public void pushTokenIsRegisteredAndTheHomeScreenStopsAskingForIt() {
        nextpage home = openStudent(1, "DS1001", "asha123");
        assertEquals(GooglePlayServicesActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        // A new token is stored in preferences under TAG.
        Robolectric.setupService(MyGcmListenerService.class).onNewToken("tok-1");
        assertEquals("tok-1", pref("TAG"));
        // With no network, registration records "Server Not Success" and the student's
        // registration status stays 0.
        noNetwork();
        Robolectric.buildIntentService(RegistrationIntentService.class).create().handleIntent();
        assertEquals("Server Not Success", pref("Token"));
        assertEquals(0, new DBHelper(app).getregstatus("DS1001", "DEMOSB"));
        // The static url_name sends the next registration to the fake portal.
        QuickstartPreferences.url_name = portal.urlName();
        Robolectric.buildIntentService(RegistrationIntentService.class).create().handleIntent();
        // The token is posted with the registration number. Success sets the status to 1, after
        // which the home screen no longer starts the play-services activity.
        assertEquals("DS1001", portal.lastPost("cloudtoken").get("rno"));
        assertEquals("tok-1", portal.lastPost("cloudtoken").get("gtoken"));
        assertEquals("Server Success", pref("Token"));
        assertEquals(1, new DBHelper(app).getregstatus("DS1001", "DEMOSB"));
        assertNull(nextStarted(open(nextpage.class)));
    }

    @Test
    public void withoutPlayServicesTheirErrorDialogIsShown() {
        GooglePlayServicesActivity gps = open(GooglePlayServicesActivity.class);
        // Play services are reported as unavailable, so an error dialog is shown, no registration
        // service is started and the activity stays open.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(gps).getNextStartedService());
        assertFalse(gps.isFinishing());
    }

    // ---- push messages, reminder ----

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // decodes resources as a device does: snoti must be a bitmap
    public void noticesAreSavedAndNotified() {
        store("DS1001", "Asha Verma", "DEMOSB");   // pushes come for a stored student (DBHelper makes the tables)
        // Each message type maps to the title prefix of its notification.
        String[][] kinds = {{"N", "School Notice "}, {"H", "School Homework "}, {"C", "School Circular "},
                {"V", "School Voice Notice "}};
        for (String[] k : kinds) {
            // Notifications are cleared so that exactly one, from this kind, is found.
            nm.cancelAll();
            push(k[0], "0");
            Notification n = onlyNotification();
            assertNotNull(n.getLargeIcon());
            assertEquals(k[1] + "Sports day", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            assertEquals("Wear whites", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            // Tapping the notification opens the notices screen.
            assertEquals(Push_Notc.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        }
        List<String> saved = new Noti_save(app).getAllnotice("DEMOSB");
        // Four pushes of four saved fields each make 16 entries. The first notice stores its
        // message joined with the class and section, then the title, the file and the ticker text.
        assertEquals(16, saved.size());
        assertEquals(Arrays.asList("Sports day\nFor VII A", "Notice", "files/a.pdf", "Wear whites"), saved.subList(0, 4));
        // None of these types schedules a reminder.
        assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
    }

    @Test
    public void ptmPushSetsAReminderInTheFutureOnly() {
        store("DS1001", "Asha Verma", "DEMOSB");
        long when = System.currentTimeMillis() + 3600000;
        push("P", String.valueOf(when));
        ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
        // The reminder fires at exactly the meeting time as an RTC_WAKEUP alarm. Its "name" extra
        // joins the message, the class and section, and the school name.
        assertEquals(when, alarm.getTriggerAtMs());
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals("PTM Reminder\nFor VII A\nRegards, Demo Senior Branch",
                shadowOf(alarm.operation).getSavedIntent().getStringExtra("name"));
        // DBPtm keeps one alarm row: time, message with class, school code and school name.
        assertEquals(Arrays.asList(String.valueOf(when), "PTM Reminder\nFor VII A", "DEMOSB", "Demo Senior Branch"), alarms());
        assertEquals("School PTM Notice Sports day", onlyNotification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        push("P", String.valueOf(System.currentTimeMillis() - 1000));   // a meeting already past: saved, no reminder
        // The past meeting adds no alarm and no alarm row, but its notice is still saved, making 8
        // fields for two notices.
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());
        assertEquals(4, alarms().size());
        assertEquals(8, new Noti_save(app).getAllnotice("DEMOSB").size());
    }

    @Test
    public void reminderAlarmPostsItsText() throws Exception {
        store("DS1001", "Asha Verma", "DEMOSB");
        push("P", String.valueOf(System.currentTimeMillis() + 3600000));
        nm.cancelAll();
        // The scheduled pending intent is fired and the main looper idled, so its receiver runs
        // and posts the reminder.
        shadowOf(am).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification n = onlyNotification();
        assertEquals("Reminder", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("PTM Reminder\nFor VII A\nRegards, Demo Senior Branch", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void liveClassOpensTheClassAndRemovalDeletesTheStudent() {
        store("JB101", "Neha Gupta", "DEMOJB");
        store("DS1001", "Asha Verma", "DEMOSB");
        // A live-class push opens zoom_class when tapped.
        push("L", "0");
        assertEquals(zoom_class.class.getName(), shadowOf(onlyNotification().contentIntent).getSavedIntent().getComponent().getClassName());
        nm.cancelAll();
        Map<String, String> data = new HashMap<>();
        // Type R is a removal: message holds the registration number and scode the school. Only
        // the matching student is deleted.
        data.put("mtype", "R");
        data.put("message", "DS1001");
        data.put("scode", "DEMOSB");
        Robolectric.setupService(MyGcmListenerService.class).onMessageReceived(new RemoteMessage.Builder("x").setData(data).build());
        assertEquals(0, new DBHelper(app).search("DS1001", "DEMOSB"));
        assertEquals(1, new DBHelper(app).search("JB101", "DEMOJB"));
        // The removal posts no notification and saves nothing. The 4 saved fields are the earlier
        // live-class notice.
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        assertEquals(4, new Noti_save(app).getAllnotice("DEMOSB").size());
    }

    // ---- notices screen ----

    @Test
    public void noticesScreenListsTheSchoolsNotices() {
        store("DS1001", "Asha Verma", "DEMOSB");
        Noti_save saved = new Noti_save(app);
        // Notices are kept per school code, so the screen for this student's school lists 2 of the
        // 3 notices.
        saved.insertnotice("Fee due", "Fees", "", "Pay by Friday", "DEMOSB");
        saved.insertnotice("Picnic", "Trip", "", "Zoo visit", "DEMOJB");
        saved.insertnotice("Exam", "Exams", "files/dates.pdf", "From Monday", "DEMOSB");
        Push_Notc screen = open(Push_Notc.class);
        ListView list = screen.findViewById(R.id.custom_list);
        assertEquals(2, list.getCount());
        // Row 1 is the second matching notice inserted. The file path appears as its own field.
        assertEquals("Exam|Exams|files/dates.pdf|From Monday", notices(list).get(1));   // the file shown
    }

    @Test
    public void noticesScreenSavesTheNoticeItWasOpenedWith() {
        store("DS1001", "Asha Verma", "DEMOSB");
        long when = System.currentTimeMillis() + 3600000;
        Intent intent = new Intent(app, Push_Notc.class);
        // The push data is copied into the extras. Opening with type P saves the notice and
        // schedules the reminder just as the push service does.
        for (Map.Entry<String, String> e : data("P", String.valueOf(when)).entrySet()) intent.putExtra(e.getKey(), e.getValue());
        Push_Notc screen = open(Push_Notc.class, intent);
        ListView list = screen.findViewById(R.id.custom_list);
        assertEquals("Sports day\nFor VII A|Notice|files/a.pdf|Wear whites", notices(list).get(0));
        ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        assertEquals(when, alarm.getTriggerAtMs());
        assertEquals("PTM Reminder\nFor VII A\nRegards, Demo Senior Branch",
                shadowOf(alarm.operation).getSavedIntent().getStringExtra("name"));
        assertEquals(String.valueOf(when), alarms().get(0));
    }

    // ---- helpers ----

    private static View footer(Activity screen) {
        // The footer buttons live in the action view of the nav_footers menu item.
        return ((NavigationView) screen.findViewById(R.id.nv)).getMenu().findItem(R.id.nav_footers).getActionView();
    }

    private static Map<String, String> data(String mtype, String time) {
        Map<String, String> m = new HashMap<>();
        // The keys and values alternate in one flat array. time is given as epoch milliseconds in
        // string form.
        String[] kv = {"mtype", mtype, "message", "Sports day", "title", "Notice", "subtitle", "files/a.pdf",
                "tickerText", "Wear whites", "scode", "DEMOSB", "sclass", "VII", "ssection", "A", "time", time,
                "schoolname", "Demo Senior Branch", "webpath", "https://DEMOSB.portal.example/"};
        // The index steps by 2, taking each key together with the value after it.
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    private void push(String mtype, String time) {
        // Each push goes through a freshly set up service, sent from a placeholder sender.
        Robolectric.setupService(MyGcmListenerService.class)
                .onMessageReceived(new RemoteMessage.Builder("x").setData(data(mtype, time)).build());
    }

    private Notification onlyNotification() {
        List<Notification> all = shadowOf(nm).getAllNotifications();
        // The test fails unless exactly one notification is posted.
        assertEquals(1, all.size());
        return all.get(0);
    }

    private List<String> alarms() {
        List<String> out = new ArrayList<>();
        Cursor c = new DBPtm(app).getReadableDatabase().rawQuery("select * from alarms", null);
        while (c.moveToNext()) for (String col : new String[]{"time", "mess", "schoolcode", "schoolname"}) out.add(c.getString(c.getColumnIndex(col)));
        c.close();
        return out;
    }

    private static List<String> notices(ListView list) {
        // A notice row is read as subject|date|file|text.
        return rows(list, R.id.cl_subject, R.id.cl_date, R.id.cl_file, R.id.cl_text);
    }
}
