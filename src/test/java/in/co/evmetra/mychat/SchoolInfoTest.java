package in.co.evmetra.mychat;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Gallery and viewers, school calendar, attendance, bus and map, vehicle, subjects, achievements, complaints, school details. */
public class SchoolInfoTest extends AppTestBase {
    // ---- jobs ----

    @Test
    public void galleryListsAlbumsAndOpensTheViewerOnTheTappedAlbumsPhotos() {
        // The gallery is reached through the home screen, so a signed-in student comes first. The
        // album list stays empty until the portal's reply has been handled.
        photogallery gallery = openStarted(press(openStudent(1, "DS1001", "asha123"), "Photo Gallery"), photogallery.class);
        waitForReply(gallery);
        ListView albums = gallery.findViewById(R.id.matelist);
        // Row 1 is the second album. Its second line joins the creation date and the photo count,
        // and rendering the row requests the album cover as the school site base plus the cover's
        // relative path.
        assertEquals(2, albums.getAdapter().getCount());
        View row = albums.getAdapter().getView(1, null, albums);
        assertEquals("Sports Meet", text(row, R.id.label));
        assertEquals("Created on : 20-01-2025\nPhotos : 2", text(row, R.id.label1));
        assertEquals(schoolSite("DEMOSB") + "gallery/sports/cover.jpg", lastPicture());

        // Tapping an album sends a second request for that album's photos, so another wait is
        // needed before the viewer intent exists. The viewer receives relative paths in the "list"
        // extra.
        shadowOf(albums).performItemClick(0);
        waitForReply(gallery);
        Intent viewer = nextStarted(gallery);
        assertEquals(asList("gallery/annual/1.jpg", "gallery/annual/2.jpg", "gallery/annual/3.jpg"),
                viewer.getStringArrayListExtra("list"));
        // On opening, the viewer loads the first path of the list, prefixed with the school's
        // site.
        openStarted(viewer, showGallery.class);
        assertEquals(schoolSite("DEMOSB") + "gallery/annual/1.jpg", lastPicture());
    }

    @Test
    public void viewerMovesRoundThePhotosZoomsOnAPinchAndShares() {
        // The viewer is opened directly rather than through sign-in, so the school code it builds
        // URLs from is written to default preferences by hand. commit writes synchronously, so the
        // value is there before the activity reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("SCODE", "DEMOSB").commit();
        showGallery viewer = open(showGallery.class, new Intent(RuntimeEnvironment.getApplication(), showGallery.class)
                .putStringArrayListExtra("list", new ArrayList<>(asList("a/1.jpg", "a/2.jpg", "a/3.jpg"))));
        View next = viewer.findViewById(R.id.play), previous = viewer.findViewById(R.id.stop);
        List<String> seen = new ArrayList<>();
        // Next, next, next, then previous gives 2, 3, a wrap forward to 1, then a wrap back to 3,
        // so both ends of the list are shown to wrap.
        for (View button : asList(next, next, next, previous)) {
            button.performClick();
            seen.add(lastPicture());
        }
        String site = schoolSite("DEMOSB");
        assertEquals(asList(site + "a/2.jpg", site + "a/3.jpg", site + "a/1.jpg", site + "a/3.jpg"), seen);

        ZoomImage image = viewer.findViewById(R.id.IMAGEID);
        // The pending Picasso load is cancelled so that it cannot replace the bitmap set next. A
        // fixed 40x40 bitmap gives a known fitted scale to compare against.
        picasso.cancelRequest(image);
        image.setImageBitmap(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        float fitted = scale(image);
        // Spreading the fingers from 200 to 400 px must more than 1.5x the scale, and pinching
        // back from 400 to 200 must cut it by the same margin, so zooming in both directions is
        // checked.
        pinch(image, 200, 400);
        float zoomed = scale(image);
        assertTrue(zoomed > 1.5f * fitted);
        pinch(image, 400, 200);
        assertTrue(scale(image) < zoomed / 1.5f);

        shadowOf(viewer).clickMenuItem(R.id.dload);
        Intent chooser = nextStarted(viewer);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().matches(".*/DCIM/Camera/image\\d+\\.jpg"));
    }

    @Test
    public void flipperGalleryShowsOnePictureAndFlipsByButtonsAndSwipes() {
        // This viewer is opened with no extras, so its three picture URLs come from the screen
        // itself.
        showGallery1 flip = open(showGallery1.class);
        ViewFlipper flipper = flip.findViewById(R.id.viewFlipper);
        // The flipper holds a single ImageView that is reused for every picture, so a step is
        // observed through the last requested picture and not through the child count.
        assertEquals(1, flipper.getChildCount());
        assertEquals(ImageView.ScaleType.CENTER_INSIDE, ((ImageView) flipper.getChildAt(0)).getScaleType());
        String first = "https://gallery.example/App/images/22-01-2016-1453460422.jpg";
        String second = "https://gallery.example/App/images/22-01-2016-1453460306.png";
        String third = "https://gallery.example/App/images/22-01-2016-1453459979.png";
        assertEquals(first, lastPicture());
        flip.findViewById(R.id.play).performClick();
        assertEquals(second, lastPicture());
        assertNotNull(flipper.getInAnimation());
        // From the second picture, two presses of stop step back to the first and then wrap round
        // to the third.
        flip.findViewById(R.id.stop).performClick();
        flip.findViewById(R.id.stop).performClick();
        assertEquals(third, lastPicture());
        // A leftward swipe (x 300 to 50) moves forward from the third picture, wrapping to the
        // first. The rightward swipe then moves back to the third.
        swipe(flipper, 300, 50);
        assertEquals(first, lastPicture());
        swipe(flipper, 50, 300);
        assertEquals(third, lastPicture());
    }

    @Test
    public void schoolCalendarListsHolidaysTimingsAndImportantDays() {
        // The calendar screen is a menu of three sub-screens, each opened by its button label.
        School_Calendar cal = openStarted(press(openStudent(1, "DS1001", "asha123"), "School Calendar"), School_Calendar.class);
        assertEquals(asList("Independence Day|15-08-2025| ", "Diwali Break|From : 20-10-2025|           Upto : 24-10-2025",
                "Christmas|25-12-2025| "), rows(openStarted(press(cal, "Holidays"), holidays.class)));
        assertEquals(asList("Applicable from Date : 01-04-2025|Entry Open Time  : 07:30 AM\nEntry Close Time : 08:00 AM|"
                        + "\n\nExit Open Time     : 01:30 PM\nExit Close Time    : 02:00 PM"),
                rows(openStarted(press(cal, "School Timings"), stime.class)));
        assertEquals(asList("Annual Day|12-12-2025| ", "Sports Meet|From : 10-01-2026|           Upto : 11-01-2026"),
                rows(openStarted(press(cal, "Important Days"), impdays.class)));
    }

    @Test
    public void attendanceMarksAbsentDaysAndHolidaysMovesMonthsAndNamesALongPressedDay() {
        mycal screen = openStarted(press(openStudent(1, "DS1001", "asha123"), "Attendance"), mycal.class);
        waitForReply(screen);
        TextView month = screen.findViewById(R.id.calendar_date_display);
        GridView grid = screen.findViewById(R.id.calendar_grid);
        // The month label is compared with today formatted the same way in the default locale, so
        // the test holds in any month.
        String now = new SimpleDateFormat("MMMM yyyy").format(new Date());
        Map<Integer, Integer> marks = marks(grid);
        // Days 3, 10 and 17 share one colour and days 7 and 21 share another, different colour.
        // Every other day of the month is black and so is left out of marks.
        assertEquals(new HashSet<>(asList(3, 7, 10, 17, 21)), marks.keySet());
        assertEquals(marks.get(3), marks.get(10));
        assertEquals(marks.get(3), marks.get(17));
        assertEquals(marks.get(7), marks.get(21));
        assertNotEquals(marks.get(3), marks.get(7));
        assertEquals(now, month.getText().toString());
        // Handling the attendance reply also stores the student's date of birth under stdob.
        assertEquals("14-03-2012", pref("stdob"));

        // The next month shows no marks, and going back restores exactly the same map. The marks
        // are therefore drawn again for the shown month and are not lost on leaving it.
        screen.findViewById(R.id.calendar_next_button).performClick();
        assertNotEquals(now, month.getText().toString());
        assertTrue(marks(grid).isEmpty());
        screen.findViewById(R.id.calendar_prev_button).performClick();
        assertEquals(now, month.getText().toString());
        assertEquals(marks, marks(grid));

        // A long press on grid position 20 toasts that cell's date in the default date format.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 20, 20);
        assertEquals(java.text.DateFormat.getDateInstance().format((Date) grid.getItemAtPosition(20)), toast());
    }

    @Test
    public void busLocationListsTheBusAndShowsItOnTheMap() {
        sbuslocation bus = openStarted(press(openStudent(1, "DS1001", "asha123"), "Bus Location"), sbuslocation.class);
        Button map = bus.findViewById(R.id.button2);
        assertEquals(asList("Time - 07:45 AM|Park Street,\nNorth Colony,\nNear City Library|"), rows(bus));
        assertTrue(map.isEnabled());
        map.performClick();
        Intent shown = nextStarted(bus);
        // The map intent carries the coordinates, compared to within 1e-9, together with the
        // vehicle number, time and address taken from the reply.
        assertEquals(28.6139, shown.getDoubleExtra("lati", 0), 1e-9);
        assertEquals(77.2090, shown.getDoubleExtra("longi", 0), 1e-9);
        assertEquals("DL01AB1234", shown.getStringExtra("vno"));
        assertEquals("07:45 AM", shown.getStringExtra("vtime"));
        assertEquals("Park Street,\nNorth Colony,\nNear City Library", shown.getStringExtra("vaddress"));
        // The maps screen must attach its map fragment under R.id.map.
        MapsActivity maps = openStarted(shown, MapsActivity.class);
        assertNotNull(maps.getSupportFragmentManager().findFragmentById(R.id.map));
    }

    @Test
    public void vehicleShowsDriverConductorAndVehicle() {
        assertEquals(asList("Vehicle  : School Bus 3\n\nVehicle Number : DL01AB1234"
                        + "|Driver Name            : Suresh Yadav\nDriver Contact No. : 9810011111"
                        + "|\n\nConductor Name            : Mohan Lal\nConductor Contact No. : 9810022222"),
                rows(openStarted(press(openStudent(1, "DS1001", "asha123"), "Transport Details"), svehicle.class)));
    }

    @Test
    public void subjectsListTheClassesSubjectsAndTimeTable() {
        ssubject subjects = openStarted(press(openStudent(1, "DS1001", "asha123"), "Subjects"), ssubject.class);
        assertEquals(asList("Applicable Subjects|\nFor Class : VII - A\n\n|"
                + "\tEnglish\n\tHindi\n\tMathematics\n\tScience\n\tSocial Science\n\tComputer Science\n"), rows(subjects));
        // The timetable link lies outside the list, so it is found from the decor view. It shows a
        // label followed by the relative file path.
        assertEquals("For Time Table Click Here \nfiles/timetable_vii_a.pdf", text(subjects.getWindow().getDecorView(), R.id.timetable));
    }

    @Test
    public void achievementsListTheStudentsOwn() {
        assertEquals(asList("First prize in the inter-school quiz.|@ 10-01-2025|", "Gold medal in the 100 m race.|@ 20-01-2025|"),
                rows(openStarted(press(openStudent(1, "DS1001", "asha123"), "Achievements"), sachievement.class)));
    }

    @Test
    public void complaintsListTheStudentsOwn() {
        // This signs in a different student, so only that student's complaint is listed.
        assertEquals(asList("Came late three days this week.|@ 12-02-2025|"),
                rows(openStarted(press(openStudent(2, "JB102", "arjun123"), "Complaints"), scomplaint.class)));
    }

    @Test
    public void schoolDetailsAreFetchedOnceAndShownFromTheStoreAfter() {
        nextpage home = openStudent(1, "DS1001", "asha123");
        List<String> details = asList("Demo Senior Branch|12 North Colony Road\nNorth Colony\n|0120-5550101\noffice@demosb.example");
        assertEquals(details, rows(openStarted(press(home, "School Details"), schoolDetails.class)));
        // With the portal stopped, the second opening can only show the details saved from the
        // first fetch.
        portal.stop();
        assertEquals(details, rows(openStarted(press(home, "School Details"), schoolDetails.class)));
    }

    // ---- rules and branches ----

    @Test
    public void noDataRepliesShowEachScreensOwnMessage() {
        // a stored student of a school whose portal has published nothing (the portal answers NO to everything)
        store("DV1", "Dev Rao", "DEMOVB");
        // The shared no-data row. The important-days screen omits the space after "Currently |",
        // so it is checked on its own.
        String none = "Please Try Again|Currently | No Data Available";
        for (Class<? extends Activity> screen : asList(holidays.class, stime.class, svehicle.class, ssubject.class,
                sachievement.class, scomplaint.class))
            assertEquals(screen.getSimpleName(), asList(none), rows(open(screen)));
        assertEquals(asList("Please Try Again|Currently |No Data Available"), rows(open(impdays.class)));
        sbuslocation bus = open(sbuslocation.class);
        assertEquals(asList(none), rows(bus));
        // With no bus data, the map button is disabled.
        assertFalse(bus.findViewById(R.id.button2).isEnabled());
        // The gallery and attendance screens have no list row for this case, so they report no
        // data by toast once the reply arrives.
        waitForReply(open(photogallery.class));
        assertEquals("No Data Available !", toast());
        waitForReply(open(mycal.class));
        assertEquals("Currently No Data Available !", toast());
    }

    @Test
    public void errorPagesAndNoNetworkShowEachScreensMessage() {
        // The student is signed in while the portal is healthy. Each loop pass then switches the
        // portal's state before opening the screen.
        openStudent(1, "DS1001", "asha123");
        for (Class<? extends Activity> screen : asList(holidays.class, stime.class, impdays.class, svehicle.class,
                ssubject.class, sachievement.class, scomplaint.class, sbuslocation.class, schoolDetails.class)) {
            // The regex allows for the optional spaces around "Error" that differ between screens.
            errorPage();
            List<String> shown = rows(open(screen));
            assertEquals(screen.getSimpleName(), 1, shown.size());
            assertTrue(shown.get(0), shown.get(0).matches("Please Try Again\\|Error ?\\| ?Connecting to Server"));
            noNetwork();
            // Old toasts are cleared so that the toast read next belongs to this screen. With no
            // network the screen shows no rows at all.
            ShadowToast.reset();
            assertEquals(0, rows(open(screen)).size());
            assertTrue(screen.getSimpleName(), toast().startsWith("Internet Connection Not Available ! \n Can not Fetch"));
        }
        for (Class<? extends Activity> screen : asList(photogallery.class, mycal.class)) {
            errorPage();
            // Reset before each open so the checked toast comes from this opening and not the
            // previous one.
            ShadowToast.reset();
            waitForReply(open(screen));
            assertEquals("Error Connecting Server !", toast());
            noNetwork();
            ShadowToast.reset();
            waitForReply(open(screen));
            assertTrue(toast().startsWith("Internet Connection Not Available ! \n Can not Fetch"));
        }
    }

    // ---- helpers ----

    /** Waits for the screen's reply (if it asked), then its list's rows as heading|line 1|line 2. */
    private static List<String> rows(Activity screen) {
        // The helper waits only if the screen actually sent a request. A screen that refused to
        // fetch, as with no network, is read at once.
        if (requestOf(screen) != null) waitForReply(screen);
        // Every screen read here uses the same list id and the same three row text ids.
        return rows(screen.findViewById(R.id.holi_list), R.id.cal_head, R.id.cal_line1, R.id.cal_line2);
    }

    private static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    /** Text colours of the days of the shown month that are not plain black. */
    private static Map<Integer, Integer> marks(GridView grid) {
        Calendar day = Calendar.getInstance();
        // Position 15 is taken as the reference for the shown month.
        day.setTime((Date) grid.getItemAtPosition(15));
        int month = day.get(Calendar.MONTH);
        Map<Integer, Integer> out = new LinkedHashMap<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            day.setTime((Date) grid.getItemAtPosition(i));
            int colour = ((TextView) grid.getAdapter().getView(i, null, grid)).getCurrentTextColor();
            // Cells from the adjoining months are skipped, and black counts as unmarked. Each kept
            // day maps its day of month to its text colour, in grid order.
            if (day.get(Calendar.MONTH) == month && colour != Color.BLACK) out.put(day.get(Calendar.DAY_OF_MONTH), colour);
        }
        return out;
    }

    private static float scale(ImageView image) {
        float[] v = new float[9];
        // The x scale of the view's image matrix is used as the zoom level.
        new Matrix(image.getImageMatrix()).getValues(v);
        return v[Matrix.MSCALE_X];
    }

    /** Two fingers on a line through the middle, moving from one distance apart to another. */
    private static void pinch(View view, float from, float to) {
        long t = SystemClock.uptimeMillis();
        // Both fingers stay on a line centred at x 200, and y is always 200, so only the span
        // between them changes.
        float c = 200;
        view.dispatchTouchEvent(event(t, MotionEvent.ACTION_DOWN, c - from / 2));
        // The second finger goes down as pointer index 1, which is shifted into the action's index
        // bits. The first event carries one finger and this one carries two.
        view.dispatchTouchEvent(event(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), c - from / 2, c + from / 2));
        for (int i = 1; i <= 4; i++) {
            // The span moves in four equal steps, 10 ms apart; for example, 200 to 400 gives 250,
            // 300, 350 and 400.
            float span = from + (to - from) * i / 4;
            view.dispatchTouchEvent(event(t + 10 * i, MotionEvent.ACTION_MOVE, c - span / 2, c + span / 2));
        }
        // Finger index 1 is lifted first, then the last finger with ACTION_UP.
        view.dispatchTouchEvent(event(t + 50, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), c - to / 2, c + to / 2));
        view.dispatchTouchEvent(event(t + 60, MotionEvent.ACTION_UP, c - to / 2));
    }

    private static MotionEvent event(long time, int action, float... xs) {
        // Each x becomes one pointer whose id equals its index, so the pointer-index bits in the
        // action refer to the right finger.
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 200;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Down time equals event time. Precision is 1, and meta state, button state, device, edge
        // flags, source and flags are all 0.
        return MotionEvent.obtain(time, time, action, xs.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** One finger swiped across a view, quickly. */
    private static void swipe(View view, float fromX, float toX) {
        // The middle move gives the gesture a velocity sample. The whole stroke lasts 40 ms, so
        // the motion is fast.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(event(t, MotionEvent.ACTION_DOWN, fromX));
        view.dispatchTouchEvent(event(t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2));
        view.dispatchTouchEvent(event(t + 40, MotionEvent.ACTION_UP, toX));
    }
}
