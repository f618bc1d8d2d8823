/*
 * Each test logs in, or starts from loggedIn(), then works one job through the real screens and
 * checks the screen and the api records. Checks that depend on a server reply sit in waitUntil()
 * or follow clickAndAnswer(). Checks on purely local state, such as the queued-row count, follow a
 * plain click().
 */
package school.nanma.app.nwm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** One test a job, through Login, Menu_Master and the fragments as the app joins them. */
public class JobsTest extends StandInTest {
    /**
     * Today in MM/dd/yyyy, the form the tests expect in the api's date fields.
     */
    private static final String TODAY = new SimpleDateFormat("MM/dd/yyyy").format(new Date());

    /**
     * Fills both login fields and presses the login button, returning the Login activity so the
     * caller can check its field error, toast or next activity.
     */
    private Login login(String user, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.editText1)).setText(user);
        ((EditText) login.findViewById(R.id.editText2)).setText(password);
        click(login.getWindow().getDecorView(), R.id.button2);
        return login;
    }

    /**
     * The api's attendance record for user 7 dated today, or null while there is none.
     */
    private Map<String, String> today() {
        for (Map<String, String> a : api.attendance) {
            if (a.get("userid").equals("7") && a.get("date").equals(TODAY)) {
                return a;
            }
        }
        return null;
    }

    @Test
    public void loginOpensMenuMasterAndStoresTheUser() {
        Login empty = login("", "secret");
        // An empty user name is refused in the form, with an error on the field.
        assertEquals("User name", ((EditText) empty.findViewById(R.id.editText1)).getError().toString());

        Login wrong = login("teacher", "nope");
        // A wrong password must give the server's toast and start no activity.
        waitUntil(() -> "Invalid password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(wrong).getNextStartedActivity());

        Login login = login("teacher", "secret");
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(Menu_Master.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // A good login opens Menu_Master and stores "7" under "user_id", which live_report.save()
        // reads.
        assertEquals("7", app.getSharedPreferences("user_id", Context.MODE_PRIVATE).getString("user_id", null));
    }

    @Test
    public void homeShowsTodaysTimesAndTheLeaveStatusRow() {
        // A record for today with both times is put into the api before the menu opens.
        Map<String, String> day = new HashMap<>(Map.of("userid", "7", "date", TODAY, "start_time", "8:55:00 AM",
                "end_time", "3:50:00 PM", "location", ""));
        api.attendance.add(day);
        View home = shown(loggedIn()).getView();
        // textView10 must show the start time and textView12 the end time, both as the api holds
        // them.
        waitUntil(() -> text(home, R.id.textView10).equals("8:55:00 AM"));
        assertEquals("3:50:00 PM", text(home, R.id.textView12));
        // The leave status row is linear5, which must become visible.
        waitUntil(() -> home.findViewById(R.id.linear5).getVisibility() == View.VISIBLE);
    }

    @Test
    public void startAndEndOnlineAreRecorded() {
        View home = shown(loggedIn()).getView();
        // button3 starts the day and button4 ends it; each must create or fill today's api record.
        click(home, R.id.button3);
        waitUntil(() -> today() != null && "Attendance started".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(today().get("location").startsWith("School Road, Thrissur"));
        click(home, R.id.button4);
        waitUntil(() -> !today().get("end_time").isEmpty());
        // The screen's times must equal those the api stored.
        waitUntil(() -> text(home, R.id.textView12).equals(today().get("end_time")));
        assertEquals(today().get("start_time"), text(home, R.id.textView10));
    }

    @Test
    public void offlineStartIsQueuedAndPushedOnceWithItsOwnDate() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored later in this test.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        View home = shown(loggedIn()).getView();
        click(home, R.id.button3);
        // Offline, the start is queued: the push button counts one row and linear4 is visible.
        assertEquals("Push Details To Server  ( 1 )", text(home, R.id.pushbutton));
        assertEquals(View.VISIBLE, home.findViewById(R.id.linear4).getVisibility());
        // the start was queued yesterday and is pushed today
        SQLiteDatabase db = app.openOrCreateDatabase("StudentDB", Context.MODE_PRIVATE, null);
        // With no WHERE clause, every queued row gets this fixed date; here that is the single
        // queued start.
        db.execSQL("UPDATE nanma_attendance SET date=?", new Object[]{"12/01/2026"});
        db.close();

        // a push that can't reach the server keeps the row, and an end sent online after it leaves the row queued
        shadowOf(connectivity).setActiveNetworkInfo(network);
        reach(nowhere());
        clickAndAnswer(home, R.id.pushbutton);
        reach(api.port());
        clickAndAnswer(home, R.id.button4);
        assertEquals("Attendance ended", ShadowToast.getTextOfLatestToast());
        // The online end did not touch the queue, so the queued start is still counted.
        assertEquals("Push Details To Server  ( 1 )", text(home, R.id.pushbutton));

        clickAndAnswer(home, R.id.pushbutton);
        assertEquals(View.GONE, home.findViewById(R.id.linear4).getVisibility());
        // Exactly one record carries the old date and a start time, so the queued start arrived
        // once, under its own date.
        assertEquals(1, api.attendance.stream().filter(a -> a.get("date").equals("12/01/2026") && !a.get("start_time").isEmpty()).count());
        // sent once: a second send would be answered "Attendance already started today"
        assertEquals("Attendance started", ShadowToast.getTextOfLatestToast());
        // Today's record has an end but no start, since the start went up under the old date.
        assertEquals("", today().get("start_time"));
    }

    @Test
    public void leaveRequestIsSentAndAnEmptyReasonRefused() {
        View home = shown(loggedIn()).getView();
        Menu_Master menu = (Menu_Master) home.getContext();
        click(home, R.id.imageView4);
        View form = shown(menu).getView();
        // An empty reason is refused in the form with a toast.
        click(form, R.id.button2);
        assertEquals("Please provide Reason for Leave!", ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.editText2)).setText("Sports day duty");
        click(form, R.id.button2);
        waitUntil(() -> "Leave request sent".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> leave = api.leaves.get(api.leaves.size() - 1);
        assertEquals("Sports day duty", leave.get("reason"));
        // The request must reach the api dated today in MM/dd/yyyy, with status Pending.
        assertEquals(TODAY, leave.get("date"));
        assertEquals("Pending", leave.get("status"));

        // in a German locale the date button reads like "16.12.2026": the same day reaches the server
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            // A new leaverequest is built under the German locale, so its date button shows German
            // date text.
            menu.getFragmentManager().beginTransaction().replace(R.id.content_frame, new leaverequest()).commit();
            View german = shown(menu).getView();
            ((EditText) german.findViewById(R.id.editText2)).setText("Sports day duty");
            click(german, R.id.button2);
            // A request for the same day must be refused as already requested, which shows the
            // German text was read as today.
            waitUntil(() -> "Leave already requested for this date".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Restored even on failure, since the default locale is shared by every later test.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void leaveListShowsTheRequestsAndMarksNotificationsSeen() {
        Menu_Master menu = loggedIn();
        // imageView1 opens the leave list.
        click(shown(menu).getView(), R.id.imageView1);
        RecyclerView list = shown(menu).getView().findViewById(R.id.recycler);
        // Two rows must appear, and every leave in the api must be marked seen once the list has
        // loaded.
        waitUntil(() -> list.getChildCount() == 2 && api.leaves.stream().allMatch(l -> l.get("seen").equals("yes")));
        // Rows follow bindRow: reason on line1, status on line2, day and month on the left.
        assertEquals("Family function", text(list.getChildAt(0), R.id.line1));
        assertEquals("Approved", text(list.getChildAt(0), R.id.line2));
        assertEquals("20", text(list.getChildAt(0), R.id.day));
        assertEquals("Oct", text(list.getChildAt(1), R.id.month));
    }

    @Test
    public void attendanceListFromTheMenuLoadsTheNextPage() {
        Menu_Master menu = loggedIn();
        // Menu item 1 is MENU_ATTENDANCE, which opens view_attendance.
        shadowOf(menu).clickMenuItem(1);
        RecyclerView list = shown(menu).getView().findViewById(R.id.recycler);
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
        assertEquals("12", text(list.getChildAt(0), R.id.day));
        // The first row's line1 holds the sign-in time behind its "Signin: " prefix.
        assertEquals("Signin: 9:02:00 AM", text(list.getChildAt(0), R.id.line1));
        // Reaching the last row is what the load-more listener waits for; the next page must bring
        // the count to 12.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitUntil(() -> list.getAdapter().getItemCount() == 12);
        list.scrollToPosition(11);
        // Position 11, the last of the 12, must show day "01".
        waitUntil(() -> "01".equals(text(list.getLayoutManager().findViewByPosition(11), R.id.day)));
    }

    @Test
    public void liveReportIsSavedPushedListedAndShown() {
        Menu_Master menu = loggedIn();
        // Two reports: the second picks spinner entry 1 and ends at 15:00, the first picks entry 0
        // and ends at 12:00.
        for (String school : new String[]{"GHSS Thrissur", "Office"}) {
            click(shown(menu).getView(), R.id.imageView3);
            View form = shown(menu).getView();
            ((EditText) form.findViewById(R.id.school)).setText(school);
            ((EditText) form.findViewById(R.id.cperson)).setText("Mr. Varghese");
            ((EditText) form.findViewById(R.id.edudist)).setText("Thrissur");
            ((Spinner) form.findViewById(R.id.type)).setSelection(school.equals("Office") ? 1 : 0);
            ((android.widget.Button) form.findViewById(R.id.timeto)).setText(school.equals("Office") ? "15:00" : "12:00");
            click(form, R.id.save);
        }
        View home = shown(menu).getView();
        // Saving queues both reports locally, and the button counts two rows.
        assertEquals("Push Details To Server  ( 2 )", text(home, R.id.pushbutton));

        click(home, R.id.pushbutton);
        waitUntil(() -> api.reports.size() == 2 && home.findViewById(R.id.linear4).getVisibility() == View.GONE);
        // What was typed into edudist must arrive under revenue_district, and location carries the
        // lat,long pair built in save().
        assertEquals("Thrissur", api.reports.get(0).get("revenue_district"));
        assertEquals("10.52,76.21", api.reports.get(0).get("location"));

        click(home, R.id.imageView2);
        RecyclerView list = shown(menu).getView().findViewById(R.id.recycler);
        waitUntil(() -> list.getChildCount() == 2);
        // Row order is not assumed; the row is picked by its school text.
        View office = text(list.getChildAt(0), R.id.school).equals("Office") ? list.getChildAt(0) : list.getChildAt(1);
        assertEquals("To: 15:00", text(office, R.id.time_to));
        // ivProfile1 opens view_livereport_details for that row's report id.
        click(office, R.id.ivProfile1);
        View details = shown(menu).getView();
        // For spinner entry 1 the details must read "Other" and hide linear1.
        waitUntil(() -> text(details, R.id.textView3).equals("Other"));
        assertEquals(View.GONE, details.findViewById(R.id.linear1).getVisibility());

        // Popping the details returns to the list, whose rows must load again before the other row
        // is clicked.
        menu.getFragmentManager().popBackStack();
        View visit = shown(menu).getView().findViewById(R.id.recycler);
        waitUntil(() -> ((RecyclerView) visit).getChildCount() == 2);
        View row = text(((RecyclerView) visit).getChildAt(0), R.id.school).equals("Office")
                ? ((RecyclerView) visit).getChildAt(1) : ((RecyclerView) visit).getChildAt(0);
        click(row, R.id.ivProfile1);
        View schoolVisit = shown(menu).getView();
        // For entry 0 the details must show the school in textView4, the contact in textView5 and
        // a visible linear2.
        waitUntil(() -> text(schoolVisit, R.id.textView4).equals("GHSS Thrissur"));
        assertEquals("Mr. Varghese", text(schoolVisit, R.id.textView5));
        assertEquals(View.VISIBLE, schoolVisit.findViewById(R.id.linear2).getVisibility());
    }

    @Test
    public void passwordChangeRefusesMismatchAndWrongOldPassword() throws Exception {
        Menu_Master menu = loggedIn();
        shadowOf(menu).clickMenuItem(2);
        View form = shown(menu).getView();
        // Four tries in order: new passwords that differ, a wrong old password, a good change to a
        // password holding &, + and %, and a further change with no server reachable.
        String[][] tries = {{"secret", "new1", "new2"}, {"wrong", "new1", "new1"}, {"secret", "n&w+1%", "n&w+1%"}, {"n&w+1%", "x", "x"}};
        // The toast each try must end with, at the same index as tries.
        String[] says = {"Password Mismatch!", "Old Password is Wrong!", "Password Changed Successfully!", "Password not changed, please try again!"};
        for (int i = 0; i < tries.length; i++) {
            // Only the last try runs after reach(nowhere()).
            if (i == 3) {
                reach(nowhere());
            }
            ((EditText) form.findViewById(R.id.editText1)).setText(tries[i][0]);
            ((EditText) form.findViewById(R.id.editText2)).setText(tries[i][1]);
            ((EditText) form.findViewById(R.id.editText3)).setText(tries[i][2]);
            click(form, R.id.button2);
            String expected = says[i];
            waitUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        }
        // Logging in with the changed password shows the server stored it with &, + and % intact.
        reach(api.port());
        // The login must then open Menu_Master.
        Login login = login("teacher", "n&w+1%");
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(Menu_Master.class.getName(), next.getComponent().getClassName());
    }
}
