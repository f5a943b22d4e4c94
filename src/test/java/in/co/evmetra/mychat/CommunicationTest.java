package in.co.evmetra.mychat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Communication screens: circulars, SMS, homework, class discussion and answers, classmates, write to us, feedback. */
public class CommunicationTest extends AppTestBase {
    /**
     * Prefix of every no-network toast: each screen appends its own sentence, so the tests compare
     * against NONET plus that sentence.
     */
    private static final String NONET = "Internet Connection Not Available ! \n ";

    @Test
    public void circularsOfTheClassAreListedWithAttachmentAndOnlyNewerOnesAskedNextVisit() {
        // Branch position 1 and these credentials give the student DS1001 of class VII A at school
        // DEMOSB, as the later assertions on the site address and classes show.
        openStudent(1, "DS1001", "asha123");
        circular screen = open(circular.class);
        waitForReply(screen);
        ListView list = screen.findViewById(R.id.custom_list);
        // The subject cell holds the subject and, on a second line, the class and section it was
        // sent to, so a row reads subject, newline, target, then date and text joined by |.
        assertEquals(Arrays.asList("Parent Teacher Meeting\nFor VII A|02-06-2025 10:00|The PTM of class VII A is on Saturday at 10 am.",
                "Science Exhibition\nFor VII All Sections|05-06-2025 09:30|Class VII students may enter projects for the exhibition.",
                "Summer Uniform\nFor All Classes All Sections|08-06-2025 11:00|Summer uniform is compulsory from Monday."),
                rows(list, R.id.cl_subject, R.id.cl_date, R.id.cl_text));
        // getView with a null convertView builds a fresh row, so the click reaches that row's own
        // attachment view.
        View first = list.getAdapter().getView(0, null, list);
        first.findViewById(R.id.cl_file).performClick();
        // The first circular has an attachment: clicking it starts an intent whose data is the
        // school's site address followed by the stored file path.
        assertEquals(schoolSite("DEMOSB") + "files/ptm_vii_a.pdf", nextStarted(screen).getDataString());
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.cl_file).getVisibility());

        circular again = open(circular.class);
        // The three circulars kept on the device are already listed before the new request comes
        // back.
        assertEquals(3, count(again, R.id.custom_list));
        waitForReply(again);
        // The repeat visit sends cno 3, the highest circular number it holds, and the count
        // staying at 3 shows that nothing already held is added again.
        assertEquals("3", portal.lastPost("get_circular").get("cno"));
        assertEquals(3, count(again, R.id.custom_list));
    }

    @Test
    public void homeworkOfTheClassIsListedAndOnlyNewerAskedNextVisit() {
        openStudent(1, "DS1001", "asha123");
        hwork screen = open(hwork.class);
        waitForReply(screen);
        ListView list = screen.findViewById(R.id.custom_list);
        // rows gives an empty cell for both a hidden file view and an empty path, so the last two
        // homework items show no attachment.
        assertEquals(Arrays.asList("Mathematics\nFor VII A|files/maths_vii_a.pdf", "English\nFor VII All Sections|",
                "Reading\nFor All Classes All Sections|"), rows(list, R.id.cl_subject, R.id.cl_file));
        hwork again = open(hwork.class);
        waitForReply(again);
        assertEquals("3", portal.lastPost("get_hwork").get("cno"));
        assertEquals(3, count(again, R.id.custom_list));
    }

    /**
     * store makes DS1001 a class VII A student of DEMOSB. With cno values 1 to 6, only items aimed
     * at VII A, VII All Sections or All Classes All Sections of DEMOSB may show: c0, c2 and c5.
     */
    @Test
    public void storedCircularsAndHomeworkAreFilteredByClassSectionAndSchool() {
        Context app = RuntimeEnvironment.getApplication();
        store("DS1001", "Asha Verma", "DEMOSB");
        DBCircular circ = new DBCircular(app);
        DBHwork hw = new DBHwork(app);
        String[][] to = {{"VII", "A"}, {"VII", "B"}, {"VII", "All Sections"}, {"IX", "All Sections"}, {"IX", "A"},
                {"All Classes", "All Sections"}};
        for (int i = 0; i < to.length; i++) {
            // Each item gets cno i + 1, so c5, the last one that matches, carries 6.
            circ.insertnotice("c" + i, "d", "", "t", i + 1, to[i][0], to[i][1], "DEMOSB");
            hw.insertnotice("c" + i, "d", "", "t", i + 1, to[i][0], to[i][1], "DEMOSB");
        }
        // Same target as c5 but for another school, with the larger number 9, so it must be left
        // out of both the list and maxcno.
        circ.insertnotice("other", "d", "", "t", 9, "All Classes", "All Sections", "DEMOJB");
        hw.insertnotice("other", "d", "", "t", 9, "All Classes", "All Sections", "DEMOJB");
        // A second item titled c6, numbered 7 but for IX A: it must not raise maxcno above 6.
        circ.insertnotice("c6", "d", "", "t", 7, "IX", "A", "DEMOSB");
        hw.insertnotice("c6", "d", "", "t", 7, "IX", "A", "DEMOSB");
        List<String> shown = Arrays.asList("c0\nFor VII A", "c2\nFor VII All Sections", "c5\nFor All Classes All Sections");
        assertEquals(shown, subjects(circ.getAllnotice("DS1001", "DEMOSB")));
        assertEquals(shown, subjects(hw.getAllnotice("DS1001", "DEMOSB")));
        // the next fetch asks after the student's own newest item, not another class's
        assertEquals(6, circ.maxcno("DS1001", "DEMOSB"));
        assertEquals(6, hw.maxcno("DS1001", "DEMOSB"));
    }

    @Test
    public void smsListShowsTheSchoolsStoredMessagesInOrder() {
        // Signing in makes DEMOSB the current school, which decides which stored messages the
        // screen lists.
        openStudent(1, "DS1001", "asha123");
        // Opening the database creates the sms_mess table before the raw inserts. Only the two
        // DEMOSB rows should be listed, and in order of insertion; the DEMOJB row stays hidden.
        android.database.sqlite.SQLiteDatabase db = new DBSMS(RuntimeEnvironment.getApplication()).getWritableDatabase();
        db.execSQL("insert into sms_mess(time, mess, schoolcode) values ('01-06 09:00', 'School reopens on Monday.', 'DEMOSB')");
        db.execSQL("insert into sms_mess(time, mess, schoolcode) values ('01-06 10:00', 'Fees are due.', 'DEMOJB')");
        db.execSQL("insert into sms_mess(time, mess, schoolcode) values ('02-06 08:00', 'Bus is late today.', 'DEMOSB')");
        show_sms screen = open(show_sms.class);
        assertEquals(Arrays.asList("01-06 09:00|School reopens on Monday.", "02-06 08:00|Bus is late today."),
                rows(screen.findViewById(R.id.custom_list), R.id.date, R.id.reporter));
    }

    @Test
    public void topicIsPostedPendingThenShownApprovedOrRejectedNextVisit() {
        openStudent(1, "DS1001", "asha123");
        class_discussion screen = open(class_discussion.class);
        waitForReply(screen);
        // A new topic is listed at once as Started by Me, Pending for Approval, after the portal's
        // reply to the post.
        send(screen, "Can we have a music club?");
        assertEquals("Discussion Topic Sent Successfully !", toast());
        send(screen, "More sports periods?");
        ListView list = screen.findViewById(R.id.msgview);
        assertEquals(Arrays.asList("Started by : Ravi Kumar of VII - A|When is the science project due?|Approved",
                "Started by Me|Can we have a music club?|Pending for Approval",
                "Started by Me|More sports periods?|Pending for Approval"), rows(list, R.id.addedby, R.id.topic, R.id.anscount));
        // Each list item is a List<String>, and field 5 holds the topic's number on the portal,
        // which is how the test approves the first sent topic and rejects the second.
        portal.approveTopic("DEMOSB", Integer.parseInt(((List<String>) list.getItemAtPosition(1)).get(5)));
        portal.rejectTopic("DEMOSB", Integer.parseInt(((List<String>) list.getItemAtPosition(2)).get(5)));

        class_discussion again = open(class_discussion.class);
        waitForReply(again);
        // The next visit sends acno 1, and its reply turns the two pending topics into Approved
        // and Rejected.
        assertEquals("1", portal.lastPost("get_discu").get("acno"));
        assertEquals(Arrays.asList("Started by : Ravi Kumar of VII - A|When is the science project due?|Approved",
                "Started by Me|Can we have a music club?|Approved", "Started by Me|More sports periods?|Rejected"),
                rows(again.findViewById(R.id.msgview), R.id.addedby, R.id.topic, R.id.anscount));
    }

    @Test
    public void approvalAndRejectionRenumberOnlyTheStudentsPendingTopic() {
        // Drives DBClassDis alone: one approved topic, two pending DEMOSB topics with qno 1 and 2,
        // and one pending DEMOJB topic.
        DBClassDis db = new DBClassDis(RuntimeEnvironment.getApplication());
        new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        db.insertnoticeA("Seeded", "DS1001", 1, 0, "Started by : Ravi", "06-06-2025", "DEMOSB");
        db.insertnotice("Club?", "DS1001", 1, "DEMOSB");   // qno 1, same number as the approved topic 1
        db.insertnotice("Sports?", "DS1001", 2, "DEMOSB");
        db.insertnotice("Other school", "DS1001", 2, "DEMOJB");
        // Adding Club? as approved with number 2 replaces the pending topic with qno 1 rather than
        // adding a fourth DEMOSB row, as the size 18 confirms.
        db.insertnoticeA("Club?", "DS1001", 2, 1, "Started by Me", "07-06-2025", "DEMOSB");
        // Marks the pending topic with qno 2 (Sports?) as rejected and gives it number 3.
        db.setstatus("DS1001", 3, 2, "DEMOSB");
        db.setstatus("DS1001", 4, 1, "DEMOSB");          // no pending topic 1 left: nothing changes
        ArrayList<String> all = db.getAllnotice("DS1001", "DEMOSB");
        // getAllnotice lays out six fields per topic; fields 2, 4 and 5 of each block are the
        // text, the status letter and the number.
        assertEquals(Arrays.asList("Seeded|A|1", "Club?|A|2", "Sports?|R|3"), Arrays.asList(all.get(2) + "|" + all.get(4)
                + "|" + all.get(5), all.get(8) + "|" + all.get(10) + "|" + all.get(11), all.get(14) + "|" + all.get(16)
                + "|" + all.get(17)));
        // Three topics of six fields each: neither the seeded topic nor the other school's topic
        // is doubled or lost.
        assertEquals(18, all.size());
        // The numbers given by the approval and the rejection, 2 and 3, are what mincnoA and
        // mincnoR return.
        assertEquals(2, db.mincnoA("DS1001", "DEMOSB"));
        assertEquals(3, db.mincnoR("DS1001", "DEMOSB"));
        // The other school's pending topic keeps P, because setstatus works within one school code
        // only.
        assertEquals("P", db.getAllnotice("DS1001", "DEMOJB").get(4));
    }

    @Test
    public void answersOfAnApprovedTopicAreReadPostedAndKept() {
        openStudent(1, "DS1001", "asha123");
        class_discussion topics = open(class_discussion.class);
        waitForReply(topics);
        // Clicking the approved topic stores its number as APNO and starts the answer screen.
        shadowOf((ListView) topics.findViewById(R.id.msgview)).performItemClick(0);
        assertEquals("1", pref("APNO"));
        answer_discussion screen = openStarted(nextStarted(topics), answer_discussion.class);
        waitForReply(screen);
        send(screen, "Thank you.");
        assertEquals("Discussion Topic Sent Successfully !", toast());
        List<String> shown = Arrays.asList("Started by : Ravi Kumar of VII - A|When is the science project due?",
                "Answer by : Class Teacher (Admin) |The science project is due on 30 June.", "Answer by Me|Thank you.");
        assertEquals(shown, rows(screen.findViewById(R.id.msgview12), R.id.addedby, R.id.topic));
        // The answer is posted against topic 1, the number taken from APNO.
        assertEquals("1", portal.lastPost("put_answer").get("apno"));

        answer_discussion again = open(answer_discussion.class);
        // Reopening lists the topic, the teacher's answer and the parent's own answer from the
        // device before any reply.
        assertEquals(shown, rows(again.findViewById(R.id.msgview12), R.id.addedby, R.id.topic));
        waitForReply(again);
        // The repeat fetch asks with ano 2, and the count staying at 3 shows that no answer
        // already held is added again.
        assertEquals("2", portal.lastPost("get_disc_answer").get("ano"));
        assertEquals(3, count(again, R.id.msgview12));
    }

    @Test
    public void classmatesListsTheOtherStudentsOfTheClass() {
        openStudent(1, "DS1001", "asha123");
        classmates screen = open(classmates.class);
        waitForReply(screen);
        assertEquals(Arrays.asList("Ravi Kumar|Father : Anil Kumar\nBirth Day : 02-11-2011",
                "Meera Iyer|Father : Suresh Iyer\nBirth Day : 21-07-2012"),
                rows(screen.findViewById(R.id.matelist), R.id.label, R.id.label1));

        // the reply comes while the screen is paused (the portal answers only once it is): it shows on resuming
        ActivityController<classmates> paused;
        // Building, pausing and stopping the screen inside the portal's lock makes the reply
        // arrive only after the screen is stopped.
        synchronized (portal) {
            paused = Robolectric.buildActivity(classmates.class).setup().pause().stop();
        }
        waitForReply(paused.get());
        // Starting and resuming again, then idling, lets the screen show the reply it got while
        // stopped.
        paused.start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, rows(paused.get().findViewById(R.id.matelist), R.id.label).size());
    }

    @Test
    public void messageToSchoolGetsItsAnswerOnReopeningAndAsksFromTheOldestUnanswered() {
        openStudent(1, "DS1001", "asha123");
        write_to_us screen = open(write_to_us.class);
        send(screen, "Is the school open on Saturday?");
        assertEquals("Message Sent Successfully !", toast());
        send(screen, "Is there a bus on Saturday?");
        // Messages are numbered in the order sent, so the second one goes out with cno 2.
        assertEquals("2", portal.lastPost("put_message").get("cno"));
        ListView list = screen.findViewById(R.id.msgview);
        // An unanswered message keeps its answer view INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.ans).getVisibility());
        portal.answerMessage("DEMOSB", "DS1001", 1, "Yes, till noon.");

        write_to_us again = open(write_to_us.class);
        waitForReply(again);
        // The oldest unanswered message is 1, so the fetch asks from cno 1; the second message
        // stays unanswered with an empty cell.
        assertEquals("1", portal.lastPost("get_answer").get("cno"));
        assertEquals(Arrays.asList("Is the school open on Saturday?|Yes, till noon.", "Is there a bus on Saturday?|"),
                rows(again.findViewById(R.id.msgview), R.id.ques, R.id.ans));
        waitForReply(open(write_to_us.class));
        // After message 1 has its answer, the oldest unanswered one is 2, and the next visit asks
        // from there.
        assertEquals("2", portal.lastPost("get_answer").get("cno"));
    }

    @Test
    public void parentFeedbackIsPostedAndConfirmed() {
        openStudent(1, "DS1001", "asha123");
        parent_feedback screen = open(parent_feedback.class);
        ((EditText) screen.findViewById(R.id.study1)).setText("3");
        ((EditText) screen.findViewById(R.id.tv_1)).setText("1");
        ((EditText) screen.findViewById(R.id.games1)).setText("2");
        ((Spinner) screen.findViewById(R.id.eld1)).setSelection(1);
        // Idling lets the spinner's selection settle before Submit reads the fields.
        shadowOf(Looper.getMainLooper()).idle();
        press(screen, "Submit");
        waitForReply(screen);
        assertEquals("Response Submitted Successfully", toast());
        Map<String, String> post = portal.lastPost("app_p_feed_back");
        // Fields in order: registration number, the three hour counts typed in, then the two
        // choices. eld1 at position 1 sends Bad, and youb, left untouched, sends Good.
        assertEquals("DS1001|3|1|2|Good|Bad", String.join("|", post.get("rno"), post.get("stime"), post.get("ttime"),
                post.get("gtime"), post.get("youb"), post.get("eldb")));
    }

    @Test
    public void communicationMenusOpenTheirScreens() {
        openStudent(1, "DS1001", "asha123");
        // Each row holds the menu screen, the button label to press, and the screen that pressing
        // it must start.
        Object[][] menus = {{communications_main.class, "Notifications", Push_Notc.class},
                {communications_main.class, "Circulars", circular.class}, {communications_main.class, "SMS", show_sms.class},
                {connectmain.class, "Write to Us", write_to_us.class}, {connectmain.class, "Parent Feedback", parent_feedback.class}};
        for (Object[] m : menus) {
            @SuppressWarnings("unchecked")
            Activity menu = open((Class<Activity>) m[0]);
            assertEquals(((Class<?>) m[2]).getName(), press(menu, (String) m[1]).getComponent().getClassName());
        }
    }

    @Test
    public void noNetworkErrorPageAndNothingRepliesAreTold() {
        openStudent(1, "DS2001", "karan123");   // alone in IX B: the portal has no classmates ("NO")
        classmates alone = open(classmates.class);
        waitForReply(alone);
        // A classmates reply of NO is shown as a no-data toast, not as an error.
        assertEquals("No Data Available !", toast());
        errorPage();
        // With errorPage the feedback post gets HTTP 404 and the screen reports a connection
        // error.
        parent_feedback feedback = open(parent_feedback.class);
        press(feedback, "Submit");
        waitForReply(feedback);
        assertEquals("Connection Error !", toast());
        noNetwork();
        circular circulars = open(circular.class);
        waitForReply(circulars);
        // With noNetwork the circulars fetch fails and the toast adds the circular-specific
        // sentence to NONET.
        assertEquals(NONET + "Can not Fetch New Circulars !", toast());
    }

    @Test
    public void emptyOrFailedSendsAreRefusedAndNothingIsStored() {
        openStudent(1, "DS1001", "asha123");
        write_to_us write = open(write_to_us.class);
        shadowOf(write).setCurrentFocus(write.findViewById(R.id.msg));
        // Pressed directly rather than through send, because no request goes out and waitForReply
        // would run into its 20 s timeout and fail.
        press(write, "Send");
        assertEquals("Empty Message is not Allowed", toast());
        // lastPost returns null here, so no message was posted.
        assertNull(portal.lastPost("put_message"));
        noNetwork();
        send(write, "Hello?");
        assertEquals(NONET + "Can not Send Request !", toast());
        // A send that fails is not added to the list.
        assertEquals(0, count(write, R.id.msgview));
        errorPage();
        class_discussion discussion = open(class_discussion.class);
        waitForReply(discussion);
        send(discussion, "A topic");
        assertEquals("Discussion Topic not Sent ! Please Try Again After Some Time !", toast());
        // Under errorPage both the topic fetch and the send fail, and no topic is stored or
        // listed.
        assertEquals(0, count(discussion, R.id.msgview));
    }

    // ---- helpers ----
    private static void send(Activity screen, String text) {
        // Types the text into the screen's msg box, focuses it, presses the button labelled
        // exactly Send, and waits until that request has finished.
        EditText msg = screen.findViewById(R.id.msg);
        msg.setText(text);
        shadowOf(screen).setCurrentFocus(msg);
        press(screen, "Send");
        waitForReply(screen);
    }

    private static int count(Activity screen, int list) {
        // Expects the list to have an adapter set; unlike rows, it has no case for a list without
        // one.
        return ((ListView) screen.findViewById(list)).getAdapter().getCount();
    }

    private static List<String> subjects(ArrayList<String> items) {
        List<String> out = new ArrayList<>();
        // getAllnotice returns four fields per item, the first being the subject line, so every
        // fourth entry is taken.
        for (int i = 0; i < items.size(); i += 4) out.add(items.get(i));
        return out;
    }
}
