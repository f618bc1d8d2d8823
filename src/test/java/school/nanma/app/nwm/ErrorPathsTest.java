/*
 * Each test drives the app through its screens, changes one condition and checks what the app
 * shows or what reached the api. Conditions come from Robolectric's shadows of the connectivity
 * and location services, or from reach(), hold() and release(). Checks read the latest toast or
 * dialog, a view's text or visibility, the api records or the StudentDB tables.
 */
package school.nanma.app.nwm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import school.nanma.app.nwm.utils.HttpUtils;
import school.nanma.app.nwm.utils.ServerError;

/** The error paths the jobs rest on: no network, no server, a server error code, refused data. */
public class ErrorPathsTest extends StandInTest {

    /**
     * Fills both login fields and presses the login button; callers check the toast that follows.
     */
    private void tryLogin() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.editText1)).setText("teacher");
        ((EditText) login.findViewById(R.id.editText2)).setText("secret");
        click(login.getWindow().getDecorView(), R.id.button2);
    }

    @Test
    public void withoutNetworkNothingIsAskedOfTheServer() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes ConnectionUtils.isConnectedToInternet() return false.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tryLogin();
        waitUntil(() -> "Sorry, no Internet connectivity".equals(ShadowToast.getTextOfLatestToast()));

        // The menu comes from loggedIn(), and the tile JobsTest uses for the leave list must give
        // its own no-network toast.
        Menu_Master menu = loggedIn();
        click(shown(menu).getView(), R.id.imageView1);
        assertEquals("Network is unavilable.Please try later", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverDownAndServerErrorCodesGiveTheirMessages() throws Exception {
        try {
            // A post to a page that answers 404 must throw ServerError carrying that code and the
            // app's no-data message.
            HttpUtils.postData(app, "http://app.attendance-portal.example/API/no_such_page.aspx", new HashMap<String, String>());
            // Reached only when postData returns normally, which fails the test.
            throw new AssertionError("no error");
        } catch (ServerError e) {
            assertEquals(404, e.getResponseCode());
            assertEquals("Sorry, No data found", e.getResponseMessage());
        }
        // With the api stopped, login cannot connect at all, and it gives a different toast from
        // the 404 case.
        api.stop();
        tryLogin();
        waitUntil(() -> "Sorry, could not connect to server".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void startWithLocationOffAsksForSettingsOnlineAndIsQueuedOffline() {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both providers off, so gps_tracker's canGetLocation() is false.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        View home = shown(loggedIn()).getView();
        ShadowDialog.reset();
        click(home, R.id.button3);
        // Online with location off, starting must show a dialog and leave linear4 hidden.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, home.findViewById(R.id.linear4).getVisibility());
        assertEquals(12, api.attendance.size());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Offline, the same start is queued, and the push button counts one waiting row.
        click(home, R.id.button3);
        assertEquals("Push Details To Server  ( 1 )", text(home, R.id.pushbutton));
    }

    @Test
    public void aLiveReportKeepsItsPhotoUntilTheServerHasItAndLeavesTheQueueIfItHasItAlready() throws Exception {
        Menu_Master menu = loggedIn();
        String photo = null;
        // Two live reports are saved; only the first gets a photo, whose file name is kept for the
        // file checks.
        for (int i = 0; i < 2; i++) {
            click(shown(menu).getView(), R.id.imageView3);
            live_report form = shown(menu);
            if (i == 0) {
                // An 8x8 bitmap is passed under "data", as a camera reply carries it, so
                // onActivityResult writes a JPEG and records its name in photos[0].
                form.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
                photo = form.photos[0];
            }
            click(form.getView(), R.id.save);
        }
        File file = new File("/sdcard/Nanma/", photo);
        try {
            View home = shown(menu).getView();
            // With reach(nowhere()), the push must keep the photo file and both reports queued.
            reach(nowhere());
            clickAndAnswer(home, R.id.pushbutton);
            assertTrue(file.exists());
            assertEquals("Push Details To Server  ( 2 )", text(home, R.id.pushbutton));

            reach(api.port());
            clickAndAnswer(home, R.id.pushbutton);
            // After the second push the queue bar is hidden, one report is on record with its
            // photo1 data, the file is gone and the livereport table is empty.
            assertEquals(View.GONE, home.findViewById(R.id.linear4).getVisibility());
            assertEquals(1, api.reports.size());
            assertTrue(api.reports.get(0).get("system_time").contains("photo1=%2F9j%2F"));
            assertFalse(file.exists());
            SQLiteDatabase db = app.openOrCreateDatabase("StudentDB", Context.MODE_PRIVATE, null);
            Cursor queued = db.rawQuery("SELECT * FROM livereport", null);
            assertEquals(0, queued.getCount());
            queued.close();
            db.close();
        } finally {
            file.delete();
        }
    }

    @Test
    public void aLeaveRequestReplyThatCannotBeReadClosesTheDialog() throws Exception {
        Menu_Master menu = loggedIn();
        click(shown(menu).getView(), R.id.imageView4);
        View form = shown(menu).getView();
        ((EditText) form.findViewById(R.id.editText2)).setText("Sports day duty");
        // Two replies the leave form cannot use: a JSON object with an empty Messages list, and an
        // HTML page. Each must close the latest dialog and show the not-sent toast.
        for (String body : new String[]{"{\"Messages\":[]}", "<html>Service busy</html>"}) {
            reach(answering(body));
            // Cleared so the toast checked below comes from this attempt.
            ShadowToast.reset();
            clickAndAnswer(form, R.id.button2);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals("Leave request not sent, please try again!", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void repliesThatComeAfterTheScreenIsGoneAreDropped() throws Exception {
        loggedIn();
        View home = shown(screen.get()).getView();
        // The screen is destroyed between hold() and release(), and the start must still be
        // recorded in api.attendance exactly once.
        hold();
        click(home, R.id.button3);
        screen.pause().stop().destroy();
        release();
        assertEquals(1, api.attendance.stream().filter(a -> !a.get("start_time").isEmpty() && a.get("location").startsWith("School")).count());

        // The same for the leave form and the live-report list, each screen destroyed before
        // release().
        for (int tile : new int[]{R.id.imageView4, R.id.imageView2}) {
            loggedIn();
            hold();
            click(shown(screen.get()).getView(), tile);
            View form = shown(screen.get()).getView();
            if (tile == R.id.imageView4) {
                ((EditText) form.findViewById(R.id.editText2)).setText("Sports day duty");
                click(form, R.id.button2);
            }
            screen.pause().stop().destroy();
            // the list's request fails, and its error would be shown
            reach(tile == R.id.imageView4 ? api.port() : nowhere());
            release();
        }
        // The leave sent before its screen went away must still be the last one the api holds.
        assertEquals("Sports day duty", api.leaves.get(api.leaves.size() - 1).get("reason"));
    }
}
