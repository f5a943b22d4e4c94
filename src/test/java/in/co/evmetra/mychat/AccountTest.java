/*
 * Robolectric tests that sign in a student, press buttons by their labels and check only what can
 * be seen from outside. They check the URL each WebView last loaded, the screen and who extra each
 * button starts, toasts, which panels become visible, the fields in the portal's last post to each
 * script, and alarms through the AlarmManager shadow. The self-service tests walk the OTP flow:
 * get an OTP, send a wrong one, then the right one, and reopen the screen to see the pending
 * state. Other tests cut the network, fail a page or use a student the portal does not know, to
 * reach each failure toast.
 */
package in.co.evmetra.mychat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Academics and fees pages, profile, and self care (contact details, photos, documents with OTP). */
public class AccountTest extends AppTestBase {
    /**
     * The Robolectric application, used for intents, system services and the shared preferences
     * that the screens read.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void academicsMenuLoadsEachPageOfTheStudent() {
        // Each Academics button must open a screen whose WebView loads that entry's school page
        // with the student's regno as the query.
        Activity menu = openStarted(press(openStudent(1, "DS1002", "ravi123"), "Academics"));
        String[][] pages = {{"Time Table", "get_mytimetable"}, {"Next Test", "get_nextclasstest"},
                {"Test Results", "get_classtestresult"}, {"Wall of Fame", "get_studentwalloffame"},
                {"Live Class", "get_zoom_class"}};
        for (String[] p : pages)
            assertEquals(schoolSite("DEMOSB") + p[1] + ".php?regno=DS1002", loaded(openStarted(press(menu, p[0])), R.id.webView));
    }

    @Test
    public void pageScreensSayWhenThereIsNoNetwork() {
        openStudent(1, "DS1001", "asha123");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is the no-network case that each screen must detect before loading
        // anything.
        shadowOf(cm).setActiveNetworkInfo(null);
        Class<?>[] screens = {MyTimeTable.class, NextTest.class, TestResults.class, WallofFame.class,
                zoom_class.class, feedetails.class};
        for (Class<?> screen : screens) {
            // The toast count is taken before each screen, so the assert proves exactly one toast
            // per screen.
            int toasts = ShadowToast.shownToastCount();
            assertNull(loaded(openStarted(new Intent(app, screen).putExtra("phpfile", "app_getstudentfee.php")), R.id.webView));
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertEquals("Internet Connection Not Available ! \n Can not Fetch Data !", toast());
        }
        // Second case: a network object exists but is DISCONNECTED, and this must also stop the
        // load.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertNull(loaded(open(MyTimeTable.class), R.id.webView));
    }

    @Test
    public void feesMenuOpensEachFeePage() {
        Activity fees = openStarted(press(openStudent(1, "DS1001", "asha123"), "Fee Details"));
        // The third column is the expected title; the fee history for transport shares the
        // Transport Fee title.
        String[][] pages = {{"School Fee", "app_getstudentfee", "School Fee"},
                {"Transport Fee", "app_getstudenttfee", "Transport Fee"}, {"Fee History", "app_getpayhistory", "Fee History"},
                {"Transport Fee History", "app_gettpayhistory", "Transport Fee"}};
        for (String[] p : pages) {
            Activity page = openStarted(press(fees, p[0]));
            // The title carries the student's name in brackets.
            assertEquals(p[2] + " (Asha Verma)", page.getTitle().toString());
            assertEquals(schoolSite("DEMOSB") + p[1] + ".php?regno=DS1001", loaded(page, R.id.webView));
        }
    }

    @Test
    public void profileRefreshesDetailsPhotosBirthdayAndHealthChart() {
        nextpage home = openStudent(1, "DS1001", "asha123");
        // Writes a stale name locally, so the list checks below show that the profile took the
        // portal's details.
        new DBHelper(app).updateContact("DS1001", "Old", "", "", "", "", "", "", "1", "", "", "", "", "", "DEMOSB");
        // Drains the intents already started from home, so the next one read is the profile opened
        // by the image button.
        while (nextStarted(home) != null) { }
        home.findViewById(R.id.imageButton).performClick();
        Activity profile = openStarted(nextStarted(home));
        waitForReply(profile);
        ListView list = profile.findViewById(R.id.pro_list);
        // The list has 11 rows, with the name at index 1 and the first contact number at index 8.
        assertEquals(11, list.getAdapter().getCount());
        assertEquals("Student Name  : Asha Verma", list.getAdapter().getItem(1));
        assertEquals("Contact No. 1 : 9810000001", list.getAdapter().getItem(8));
        // Index 11 of the stored contact holds the photo path that the portal returned.
        assertEquals("images/students/DS1001.jpg", new DBHelper(app).getAllCotacts1("DS1001", "DEMOSB").get(11));
        for (int id : new int[]{R.id.imageView, R.id.imageView1, R.id.imageView2}) {
            ImageView iv = profile.findViewById(id);
            // Images load asynchronously, so each view is polled until it holds a bitmap, and that
            // bitmap must then be 48 pixels wide.
            waitUntil(() -> iv.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) iv.getDrawable()).getBitmap() != null);
            assertEquals(48, ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth());
        }
        // The birthday reminder: the next alarm must be in the future, on 14 March, and must fire
        // AlarmReceiver with the name extra set to Happy Birthday.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
        assertEquals(14, at.get(Calendar.DAY_OF_MONTH));
        assertEquals(Calendar.MARCH, at.get(Calendar.MONTH));
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
        assertEquals("Happy Birthday", fired.getStringExtra("name"));
        assertEquals(schoolSite("DEMOSB") + "app_graph_health.php?regno=DS1001", loaded(profile, R.id.hchart));
        // The profile is opened again a minute later, and the alarm count must stay at 1, so the
        // reminder is not added twice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        waitForReply(open(profile.class));   // opened again a minute later: still the one birthday alarm
        assertEquals(1, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
    }

    @Test
    public void profileSaysSoWithoutNetworkOrForAnUnknownStudent() {
        openStudent(1, "DS1001", "asha123");
        // With the network cut, opening the profile must show the no-network toast.
        noNetwork();
        Activity profile = open(profile.class);
        waitForReply(profile);
        assertEquals("Internet Connection Not Available ! \n Can not Show Profile !", toast());
        // url_name is set to the portal's name again before the unknown-student case.
        QuickstartPreferences.url_name = portal.urlName();
        store("DS9999", "Gone", "DEMOSB");   // still stored on the device, no longer known to the portal
        profile = open(profile.class);
        // The login failure toast is shown, and neither the health chart nor a birthday alarm is
        // set.
        waitForReply(profile);
        assertEquals("Username and password doesn't match", toast());
        assertNull(loaded(profile, R.id.hchart));
        assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    @Test
    public void selfCareOpensEachUploadAndRemovesOtherDevices() {
        Activity care = openStarted(press(openStudent(1, "DS1001", "asha123"), "Self Service"));
        // The device token stored under TAG must be posted along with regno when removing the
        // student from other devices.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("TAG", "token-1").commit();
        press(care, "Remove from Other Devices");
        waitForReply(care);
        assertEquals("DS1001", portal.lastPost("selfcare_push_remove_me").get("regno"));
        assertEquals("token-1", portal.lastPost("selfcare_push_remove_me").get("token"));
        assertEquals("Removed from Other Devices Success !", toast());
        // Each self-service button must start its screen with the expected who code.
        assertStarts(press(care, "Update Contact Details"), upload_contact_details.class, "uc");
        assertStarts(press(care, "Student Photo"), uploadPhoto.class, "s");
        assertStarts(press(care, "Father Photo"), uploadPhoto.class, "f");
        assertStarts(press(care, "Mother Photo"), uploadPhoto.class, "m");
        Activity docs = openStarted(press(care, "Upload Documents"));
        // Document labels paired with their who codes; every one of them opens upload_documents.
        String[][] kinds = {{"Mother ID", "mi"}, {"Father ID", "fi"}, {"Mother Aadhaar", "ma"}, {"Father Aadhaar", "fa"},
                {"Student Aadhaar", "sa"}, {"Income Certificate", "ic"}, {"Domicile Certificate", "dc"},
                {"Caste Certificate", "cc"}, {"Birth Certificate", "bc"}, {"Transfer Certificate", "tc"}};
        for (String[] k : kinds) assertStarts(press(docs, k[0]), upload_documents.class, k[1]);
    }

    @Test
    public void contactDetailsUploadWithOtpAndShowAsPending() {
        Activity care = openStarted(press(openStudent(1, "DS1001", "asha123"), "Self Service"));
        Activity contact = openStarted(press(care, "Update Contact Details"));
        waitForReply(contact);
        // The portal's current details fill the form, and with nothing pending the upload panel is
        // shown.
        assertEquals("12, Park Street, North Colony", text(contact, R.id.address));
        assertEquals("9810000001", text(contact, R.id.con1));
        assertEquals(View.VISIBLE, view(contact, R.id.uploadview).getVisibility());
        fill(contact, R.id.con1, "9810000099");
        press(contact, "Get OTP");
        waitForReply(contact);
        assertEquals(View.VISIBLE, view(contact, R.id.otpview).getVisibility());
        // The OTP text shows the masked primary number, ending in its last four digits.
        assertTrue(text(contact, R.id.otptext).contains("XXXXXX0001"));
        // A wrong code is sent first and must be refused; then the real code must succeed.
        upload(contact, wrong(portal.lastOtp()));
        assertEquals("Invalid or Expired OTP !", toast());
        upload(contact, portal.lastOtp());
        assertEquals("Details Added / Updated Successfully !", toast());
        // A successful upload closes the screen.
        assertTrue(contact.isFinishing());

        contact = openStarted(press(care, "Update Contact Details"));
        waitForReply(contact);
        // When reopened, the pending panel shows the new number next to the unchanged address.
        assertEquals(View.VISIBLE, view(contact, R.id.pendingview).getVisibility());
        assertEquals("9810000099", text(contact, R.id.con11));
        assertEquals("12, Park Street, North Colony", text(contact, R.id.address1));
    }

    @Test
    public void contactScreenRefusesBadDetailsAndMissingOtpBeforeAnyRequest() {
        openStudent(1, "DS1001", "asha123");
        Activity contact = open(upload_contact_details.class, new Intent(app, upload_contact_details.class).putExtra("who", "uc"));
        waitForReply(contact);
        // Pin and second number are blanked, and the Get OTP press that follows still posts, so
        // these two fields may be empty.
        fill(contact, R.id.pin, "");
        fill(contact, R.id.con2, "");
        press(contact, "Get OTP");
        waitForReply(contact);
        String uid = portal.lastPost("selfcare_gen_otp").get("uid");
        // Each row holds a field id name, a bad value and the expected toast; for example, a
        // five-digit pin and a nine-digit primary number are refused.
        String[][] bad = {{"address", "Short road", "Invalid Address !"}, {"city", "Pune", "Invalid City !"},
                {"pin", "11000", "Invalid Pincode !"}, {"con1", "981000000", "Invalid Primary Number !"},
                {"con2", "12345", "Invalid Secondary Number !"}};
        // Each bad value must be refused by both Get OTP and Upload, and the good value is
        // restored before the next row.
        for (String[] b : bad) {
            int id = contact.getResources().getIdentifier(b[0], "id", contact.getPackageName());
            String good = text(contact, id);
            fill(contact, id, b[1]);
            press(contact, "Get OTP");
            assertEquals(b[2], toast());
            // Cleared so that the Upload toast is checked on its own.
            ShadowToast.reset();
            fill(contact, R.id.otp, "123456");
            press(contact, "Upload");
            assertEquals(b[2], toast());
            fill(contact, id, good);
        }
        fill(contact, R.id.otp, "");
        press(contact, "Upload");
        assertEquals("Please Enter OTP !", toast());
        // The unchanged uid and the absence of any upload post show that none of the refused
        // presses reached the portal.
        assertEquals(uid, portal.lastPost("selfcare_gen_otp").get("uid"));
        assertNull(portal.lastPost("selfcare_st_photo"));
    }

    @Test
    public void photoUploadsWithOtpAndShowsAsPending() {
        Activity care = openStarted(press(openStudent(1, "DS1001", "asha123"), "Self Service"));
        Activity photo = openStarted(press(care, "Father Photo"));
        waitForReply(photo);
        assertEquals(View.VISIBLE, view(photo, R.id.uploadview).getVisibility());
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // The Camera result carries the bitmap in the data extra, as a camera returns it, and
        // imageView must then show that same bitmap.
        shadowOf(photo).receiveResult(press(photo, "Camera"), Activity.RESULT_OK, new Intent().putExtra("data", picture));
        assertEquals(picture, ((BitmapDrawable) ((ImageView) view(photo, R.id.imageView)).getDrawable()).getBitmap());
        press(photo, "Get OTP");
        waitForReply(photo);
        assertEquals(View.VISIBLE, view(photo, R.id.otpview).getVisibility());
        upload(photo, wrong(portal.lastOtp()));
        assertEquals("Invalid or Expired OTP !", toast());
        upload(photo, portal.lastOtp());
        assertEquals("Uploaded Successfully ! \n Pending for Approval !", toast());
        assertTrue(photo.isFinishing());
        // The posted image is Base64 JPEG, so its first two bytes must be the FF D8 start-of-image
        // marker.
        byte[] jpeg = Base64.decode(portal.lastPost("selfcare_st_photo").get("image"), Base64.DEFAULT);
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);

        photo = openStarted(press(care, "Father Photo"));
        waitForReply(photo);
        // When reopened after the upload, the pending panel is shown.
        assertEquals(View.VISIBLE, view(photo, R.id.pendingview).getVisibility());
    }

    @Test
    public void photoUploadRefusesNoPictureOrOtpBeforeAnyRequest() {
        openStudent(1, "DS1001", "asha123");
        uploadPhoto photo = open(uploadPhoto.class, new Intent(app, uploadPhoto.class).putExtra("who", "s"));
        waitForReply(photo);
        // A cancelled camera result with null data leaves no picture, so Get OTP is refused and
        // nothing is posted.
        shadowOf(photo).receiveResult(press(photo, "Camera"), Activity.RESULT_CANCELED, null);
        press(photo, "Get OTP");
        assertEquals("Please Take or Choose a Picture !", toast());
        assertNull(portal.lastPost("selfcare_gen_otp"));
        takePicture(photo);
        press(photo, "Get OTP");
        waitForReply(photo);
        // Upload with an empty OTP field is refused before any post is made.
        press(photo, "Upload");
        assertEquals("Please Enter OTP !", toast());
        assertNull(portal.lastPost("selfcare_st_photo"));
    }

    @Test
    public void photoUploadSaysNoDataErrorOrNoNetwork() {
        openStudent(1, "DS1001", "asha123");
        Activity photo = photoWithOtp();
        // After errorPage the upload shows the connection error toast, and after noNetwork it
        // shows the no-network toast. Neither one closes the screen.
        errorPage();
        upload(photo, "123456");
        assertEquals("Internet Connection Error ! \n Can not Fetch Data !", toast());
        noNetwork();
        upload(photo, "123456");
        assertEquals("Internet Connection Not Available ! \n Can not Fetch Data !", toast());
        assertFalse(photo.isFinishing());
        QuickstartPreferences.url_name = portal.urlName();
        store("DS9999", "Gone", "DEMOSB");   // still stored on the device, no longer known to the portal
        // An upload by the unknown student must show the Data Not Available toast.
        upload(photoWithOtp(), "123456");
        assertEquals("Data Not Available ! \n Please Try Later !", toast());
    }

    /**
     * Opens a student photo screen, takes a 4 by 4 picture and requests an OTP, leaving the screen
     * ready for upload.
     */
    private Activity photoWithOtp() {
        Activity photo = open(uploadPhoto.class, new Intent(app, uploadPhoto.class).putExtra("who", "s"));
        waitForReply(photo);
        takePicture(photo);
        press(photo, "Get OTP");
        waitForReply(photo);
        return photo;
    }

    @Test
    public void documentUploadPostsItsKindFromTheGallery() {
        Activity care = openStarted(press(openStudent(1, "DS1001", "asha123"), "Self Service"));
        Activity doc = openStarted(press(openStarted(press(care, "Upload Documents")), "Income Certificate"));
        waitForReply(doc);
        // The document screen posts qtype document in its status check and titles itself with
        // Upload Document of and the student's name.
        assertEquals("document", portal.lastPost("app_check_selfcare").get("qtype"));
        assertEquals("Upload Document of Asha Verma", text(doc, R.id.photofor));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real PNG is served at a content URI, so the Gallery path decodes it through the
        // content resolver.
        Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/1");
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(doc).receiveResult(press(doc, "Gallery"), Activity.RESULT_OK, new Intent().setData(uri));
        press(doc, "Get OTP");
        waitForReply(doc);
        upload(doc, portal.lastOtp());
        assertEquals("Uploaded Successfully ! \n Pending for Approval !", toast());
        // The upload must post the chosen kind, ic, as who.
        assertEquals("ic", portal.lastPost("selfcare_st_photo").get("who"));
    }

    // ---- helpers ----
    private static void assertStarts(Intent intent, Class<?> screen, String who) {
        // Checks both the class the intent starts and its who extra.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(who, intent.getStringExtra("who"));
    }

    private static String loaded(Activity screen, int id) {
        // Returns null when the WebView never loaded a URL, which the no-network asserts rely on.
        return shadowOf((WebView) screen.findViewById(id)).getLastLoadedUrl();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void fill(Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    /**
     * Types the OTP, presses Upload and waits for the reply.
     */
    private static void upload(Activity screen, String otp) {
        fill(screen, R.id.otp, otp);
        press(screen, "Upload");
        waitForReply(screen);
    }

    private static void takePicture(Activity screen) {
        shadowOf(screen).receiveResult(press(screen, "Camera"), Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
    }

    private static String wrong(String otp) {
        // Always returns a six-digit code that differs from the real one: 000000, or 111111 when
        // the real code is 000000.
        return otp.equals("000000") ? "111111" : "000000";
    }
}
