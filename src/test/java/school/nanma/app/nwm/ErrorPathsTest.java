package school.nanma.app.nwm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import school.nanma.app.nwm.utils.HttpUtils;
import school.nanma.app.nwm.utils.ServerError;

/** The error paths the jobs rest on: no network, no server, a server error code, refused data. */
public class ErrorPathsTest extends StandInTest {

    private void tryLogin() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.editText1)).setText("teacher");
        ((EditText) login.findViewById(R.id.editText2)).setText("secret");
        click(login.getWindow().getDecorView(), R.id.button2);
    }

    @Test
    public void withoutNetworkNothingIsAskedOfTheServer() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tryLogin();
        waitUntil(() -> "Sorry, no Internet connectivity".equals(ShadowToast.getTextOfLatestToast()));

        Menu_Master menu = loggedIn();
        click(shown(menu).getView(), R.id.imageView1);
        assertEquals("Network is unavilable.Please try later", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverDownAndServerErrorCodesGiveTheirMessages() throws Exception {
        try {
            HttpUtils.postData(app, "http://app.attendance-portal.example/API/no_such_page.aspx", new HashMap<String, String>());
            throw new AssertionError("no error");
        } catch (ServerError e) {
            assertEquals(404, e.getResponseCode());
            assertEquals("Sorry, No data found", e.getResponseMessage());
        }
        api.stop();
        tryLogin();
        waitUntil(() -> "Sorry, could not connect to server".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void startWithLocationOffAsksForSettingsAndSendsNothing() {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        View home = shown(loggedIn()).getView();
        ShadowDialog.reset();
        click(home, R.id.button3);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, home.findViewById(R.id.linear4).getVisibility());
        assertEquals(12, api.attendance.size());
    }

    @Test
    public void aLiveReportTheServerAlreadyHasLeavesTheQueue() {
        Menu_Master menu = loggedIn();
        for (int i = 0; i < 2; i++) {
            click(shown(menu).getView(), R.id.imageView3);
            click(shown(menu).getView(), R.id.save);
        }
        View home = shown(menu).getView();
        click(home, R.id.pushbutton);
        waitUntil(() -> home.findViewById(R.id.linear4).getVisibility() == View.GONE);
        assertEquals(1, api.reports.size());
        SQLiteDatabase db = app.openOrCreateDatabase("StudentDB", Context.MODE_PRIVATE, null);
        Cursor queued = db.rawQuery("SELECT * FROM livereport", null);
        assertEquals(0, queued.getCount());
        queued.close();
        db.close();
    }
}
