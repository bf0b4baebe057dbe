/*
 * Runs the app's screens in Robolectric against a real local HTTP server, ExamBoardServer. setUp
 * starts it through StartApp.serve and tearDown stops it, so each test gets a fresh server and
 * freshly pointed JsonApi URLs. Requests really travel over sockets on background threads, so the
 * helpers poll with waitFor, which sleeps real time and advances the main looper until an outcome
 * appears. search and open build activities the way a user reaches them, while alert, toast and
 * nextScreen wait for and return what the app showed or started. Tests that check the same kind of
 * dialog or toast twice reset the matching shadow in between.
 */
package com.torrenia.tsbieexamcenterlocator2018;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sun.net.httpserver.HttpServer;
import com.torrenia.tsbieexamcenterlocator2018.Webservices.JsonApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import cz.msebera.android.httpclient.Header;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's jobs, against the stand-in exam board of stubs/. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // JsonApi.BASE_URL and HALL_TICKET_URL are static, so reassigning them here also removes
        // the /missing suffix that searchFailsWithToastOnHttpErrorAndAlertsOffline appends.
        server = StartApp.serve();
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server without waiting for open exchanges to finish.
        server.stop(0);
    }

    /** Runs the main looper in steps of 20 ms until done holds, for 10 s at most. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of 20 ms give the 10 s limit. The real sleep lets HTTP threads make progress,
        // while idleFor runs the main-looper work that falls due within 20 ms of virtual time,
        // which is where results get posted.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // The condition is checked once more after the loop, so a timeout fails with an assertion
        // instead of returning quietly.
        assertTrue(done.getAsBoolean());
    }

    private static boolean alertShown() {
        // ProgressDialog extends AlertDialog, so without this check a loading dialog would be
        // taken for the app's message alert.
        return ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
    }

    private static String alert() throws InterruptedException {
        waitFor(AppTest::alertShown);
        // This reads the message of the newest dialog, so a stale alert from earlier in the same
        // test is returned unless ShadowAlertDialog was reset.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static String toast() throws InterruptedException {
        // Any toast satisfies the wait, including an older one, so callers that need the toast
        // from one click reset ShadowToast first.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static Intent nextScreen(Activity activity) throws InterruptedException {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // peek leaves the intent queued while waiting, and get then removes it, so a later peek on
        // the same activity sees only intents started afterwards.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void offline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, Utils.checkInternetConnection gets null and returns false,
        // so the app takes its offline path.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    private static MainActivity search(boolean centreCode, String value) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The radio button is clicked before typing because centre-code mode hides the hall ticket
        // field, as centreCodeSearchOpensCentreInformation checks.
        if (centreCode) {
            activity.findViewById(R.id.rdbtn_centerCode).performClick();
        }
        ((EditText) activity.findViewById(centreCode ? R.id.edt_centerCode : R.id.edt_hallTicketNumber)).setText(value);
        // Returns right after the click; the request's results arrive later, and the caller waits
        // for them.
        activity.findViewById(R.id.btn_show).performClick();
        return activity;
    }

    private static <T extends Activity> T open(Class<T> screen, String extra, String value) throws InterruptedException {
        T activity = Robolectric.buildActivity(screen, new Intent().putExtra(extra, value)).setup().get();
        // Returns once the centre code is shown or a message alert appears, so callers get the
        // screen after the lookup has either succeeded or failed.
        waitFor(() -> text(activity, R.id.txt_college_id).length() > 0 || alertShown());
        return activity;
    }

    private static CenterDetailsAcivity student(String hallTicketNumber) throws InterruptedException {
        return open(CenterDetailsAcivity.class, "hallTicketNumber", hallTicketNumber);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void splashOpensSearchAfterThreeSecondsOnlyWhenOnline() throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // After 2900 ms of virtual time the splash has started nothing. 100 ms more reaches 3000
        // ms, when MainActivity must start and the splash must finish.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Leaving with back and destroying the splash before the 3000 ms pass must cancel the
        // pending start.
        ActivityController<SplashScreenActivity> left = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(left.get()).peekNextStartedActivity());

        offline();
        SplashScreenActivity offlineSplash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        // The splash's wording differs from MainActivity's offline alert (two spaces and WiFi,
        // against Wifi), and each is matched exactly; offline, the splash also stays open.
        assertEquals("Please Check Your  Internet/WiFi Connection", alert());
        assertNull(shadowOf(offlineSplash).peekNextStartedActivity());
        assertFalse(offlineSplash.isFinishing());
    }

    @Test
    public void hallTicketSearchOpensStudentDetails() throws Exception {
        // A known 10-digit number must open CenterDetailsAcivity with the number in the
        // hallTicketNumber extra.
        Intent next = nextScreen(search(false, "1812345678"));
        assertEquals(CenterDetailsAcivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1812345678", next.getStringExtra("hallTicketNumber"));
    }

    @Test
    public void centreCodeSearchOpensCentreInformation() throws Exception {
        // Centre-code mode hides the hall ticket field and shows the centre code field. A known
        // code opens CenterInformationActivity with that code in the centercode extra.
        MainActivity activity = search(true, "10001");
        assertEquals(View.GONE, activity.findViewById(R.id.edt_hallTicketNumber).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edt_centerCode).getVisibility());
        Intent next = nextScreen(activity);
        assertEquals(CenterInformationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("10001", next.getStringExtra("centercode"));
    }

    @Test
    public void searchRejectsEmptyAndShortInput() {
        // Rows 0 and 1 use hall ticket mode and rows 2 and 3 use centre-code mode. Nine digits is
        // one short of the 10 a hall ticket needs, and 4 digits is rejected where 5-digit codes
        // such as 10001 are accepted.
        String[][] cases = {{"", "Please Enter Hall Ticket Number"}, {"123456789", "Please Enter Your 10 Digit Hall Ticket Number"},
                {"", "Please Enter Center Code"}, {"1234", "Please Enter Your Correct Center Code"}};
        for (int i = 0; i < cases.length; i++) {
            boolean centreCode = i >= 2;
            MainActivity activity = search(centreCode, cases[i][0]);
            EditText field = activity.findViewById(centreCode ? R.id.edt_centerCode : R.id.edt_hallTicketNumber);
            // String.valueOf turns a missing error into the text null, so the comparison fails
            // with a message instead of a NullPointerException.
            assertEquals(cases[i][1], String.valueOf(field.getError()));
        }
    }

    @Test
    public void unknownNumberOrCodeAlerts() throws Exception {
        // ExamBoardServer answers an unknown value with a non-empty errormessage, which the app
        // shows as an alert.
        search(false, "1800000000");
        assertEquals("Please Check Hall Ticket Number", alert());
        // Cleared so that alert() waits for the centre-code alert instead of returning the hall
        // ticket one.
        ShadowAlertDialog.reset();
        search(true, "99999");
        assertEquals("Please Check Center Code", alert());
    }

    @Test
    public void searchFailsWithToastOnHttpErrorAndAlertsOffline() throws Exception {
        // The changed path ends in /missing rather than /GetHallTicketOrCenter, so ExamBoardServer
        // answers 404 and the app shows a toast instead of an alert.
        JsonApi.BASE_URL += "/missing";
        search(false, "1812345678");
        assertEquals("Unable To Get Data", toast());

        // Offline, the search stops before any request is made: the result is an alert and no new
        // screen.
        offline();
        MainActivity activity = search(false, "1812345678");
        assertEquals("Please Check Your Internet/Wifi Connection", alert());
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void clearEmptiesAndEnablesBothFields() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int id : new int[]{R.id.edt_hallTicketNumber, R.id.edt_centerCode}) {
            ((EditText) activity.findViewById(id)).setText("1812345678");
            activity.findViewById(id).setEnabled(false);
        }
        activity.findViewById(R.id.btn_clear).performClick();
        for (int id : new int[]{R.id.edt_hallTicketNumber, R.id.edt_centerCode}) {
            assertEquals("", text(activity, id));
            assertTrue(activity.findViewById(id).isEnabled());
        }
    }

    @Test
    public void contactOpensMailChooserAndDialer() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.text_mail).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The email link opens a chooser wrapping an ACTION_SENDTO mailto intent whose address
        // equals the displayed text.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getScheme());
        assertEquals(text(activity, R.id.text_mail), mail.getData().getSchemeSpecificPart());

        activity.findViewById(R.id.txt_contact_number).performClick();
        // The phone number opens the dialer rather than placing a call, with tel: followed by the
        // displayed number.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + text(activity, R.id.txt_contact_number), dial.getDataString());
    }

    @Test
    public void backExitsOnlyWhenPressedTwiceWithinTwoSeconds() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Trace: press 1 shows the toast. After 2000 ms the window has passed, so press 2 only
        // opens a new window and does not finish. Press 3 falls inside that window and finishes.
        activity.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void detailsShowStudentAndCentreThenGoBackUp() throws Exception {
        CenterDetailsAcivity activity = student("1812345678");
        // Ids and expected values line up index by index; student 1812345678 sits at centre 10001.
        int[] ids = {R.id.txt_college_id, R.id.txt_college_name, R.id.txt_college_address, R.id.txt_student_name,
                R.id.txt_father_name, R.id.txt_hall_ticket_number, R.id.txt_district, R.id.txt_mandal};
        String[] shown = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            shown[i] = text(activity, ids[i]);
        }
        assertArrayEquals(new String[]{"10001", "Government Junior College", "Station Road", "Ravi Kumar", "Srinivas Rao",
                "1812345678", "Hyderabad", "Nampally"}, shown);
        ImageView photo = activity.findViewById(R.id.imageView);
        // The centre photo loads asynchronously, and Picasso's own drawable appearing in the
        // ImageView marks a finished load.
        waitFor(() -> photo.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));

        // The home item is handled as up navigation: the method returns true and the screen
        // finishes.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void centreInformationShowsCentre() throws Exception {
        CenterInformationActivity activity = open(CenterInformationActivity.class, "centercode", "20002");
        assertEquals("20002", text(activity, R.id.txt_college_id));
        assertEquals("Kakatiya Junior College", text(activity, R.id.txt_college_name));
        assertEquals("Main Road, Hanamkonda", text(activity, R.id.txt_college_address));
        assertEquals("Warangal", text(activity, R.id.txt_district));
        assertEquals("Hanamkonda", text(activity, R.id.txt_mandal));
        ImageView photo = activity.findViewById(R.id.imageView);
        waitFor(() -> photo.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
    }

    @Test
    public void locateOnMapOpensMapsAtTheCentre() throws Exception {
        Activity details = student("1812345678");
        Activity information = open(CenterInformationActivity.class, "centercode", "10001");
        // Row 0 holds the two map buttons of the details screen and row 1 the single button of the
        // information screen, so buttons[s] goes with screens[s].
        int[][] buttons = {{R.id.btn_locate_on_map, R.id.btn_locate_on_map_1}, {R.id.btn_locate_on_map}};
        Activity[] screens = {details, information};
        for (int s = 0; s < screens.length; s++) {
            for (int id : buttons[s]) {
                screens[s].findViewById(id).performClick();
                // getNextStartedActivity removes each intent, so every click is checked against
                // its own intent.
                Intent map = shadowOf(screens[s]).getNextStartedActivity();
                assertEquals(Intent.ACTION_VIEW, map.getAction());
                assertEquals("com.google.android.apps.maps", map.getComponent().getPackageName());
                // Both screens show centre 10001, so every intent must end with its
                // latitude,longitude(name) in that form.
                assertTrue(map.getDataString().endsWith(":17.3924,78.4679(Government Junior College)"));
            }
        }
    }

    @Test
    public void blankFieldsShowNotAvailableAndNoLocation() throws Exception {
        // Student 1855555555 and centre 30003 are expected to lack a mandal and coordinates, and a
        // blank mandal shows as Not Available.
        Activity details = student("1855555555");
        Activity information = open(CenterInformationActivity.class, "centercode", "30003");
        for (Activity screen : new Activity[]{details, information}) {
            assertEquals("Not Available", text(screen, R.id.txt_mandal));
            // Reset for each screen, or the details screen's alert would already satisfy alert()
            // for the information screen.
            ShadowAlertDialog.reset();
            screen.findViewById(R.id.btn_locate_on_map).performClick();
            assertEquals("Location Is Not Available", alert());
            assertNull(shadowOf(screen).peekNextStartedActivity());
        }
    }

    @Test
    public void downloadSavesTheHallTicketPdf() throws Exception {
        // Both storage permissions are granted and external storage is marked mounted, so the
        // download goes ahead instead of asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CenterDetailsAcivity activity = student("1812345678");
        for (int id : new int[]{R.id.btn_download_pdf, R.id.btn_download_pdf_1}) {
            // Reset for each button so toast() waits for this download's message, not the previous
            // one.
            ShadowToast.reset();
            activity.findViewById(id).performClick();
            String message = toast();
            assertTrue(message, message.startsWith("Hall Ticket Downloaded To "));
            // The saved path is cut from the toast text after its fixed prefix.
            File pdf = new File(message.substring("Hall Ticket Downloaded To ".length()));
            assertEquals("1812345678.pdf", pdf.getName());
            // ISO-8859-1 maps each byte to one char, so the %PDF header and the student's name in
            // the page text can be found in binary content.
            String content = new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1");
            assertTrue(content.startsWith("%PDF") && content.contains("Ravi Kumar"));
            // The delete must succeed, which proves the file existed, and the next button then
            // writes it anew.
            assertTrue(pdf.delete());
        }
    }

    @Test
    public void downloadToastsNoDataOrAsksForPermission() throws Exception {
        // An unknown number leaves the details screen without data, and download then shows the No
        // Data Found toast.
        CenterDetailsAcivity unknown = student("1800000000");
        unknown.findViewById(R.id.btn_download_pdf).performClick();
        assertEquals("No Data Found", toast());

        CenterDetailsAcivity activity = student("1812345678");
        // Pending main-looper work for 2 s runs and old toasts are cleared, so the final assertion
        // sees only what the click caused.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        ShadowToast.reset();
        activity.findViewById(R.id.btn_download_pdf).performClick();
        // No permission is granted in this test, so the click must request storage permission,
        // leaving no progress dialog showing and no toast.
        waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null);
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertFalse(activity.mProgressDialog.isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveDataPostsParamsToTheService() throws Exception {
        RequestParams params = new RequestParams();
        // type 1 with value 10001 asks for a centre by its code.
        params.put("type", 1);
        params.put("value", "10001");
        // A one-slot array lets the anonymous handler pass its result out, and waitFor pumps the
        // main looper so the callback can run.
        String[] reply = new String[1];
        JsonApi.doSaveData("", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                reply[0] = "failed: " + statusCode;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                reply[0] = responseString;
            }
        });
        waitFor(() -> reply[0] != null);
        assertTrue(reply[0], reply[0].contains("\"centrename\":\"Government Junior College\""));
    }
}
