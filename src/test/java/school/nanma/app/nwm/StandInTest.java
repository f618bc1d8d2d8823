package school.nanma.app.nwm;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.sun.net.httpserver.HttpServer;

import stubs.WebApiStandIn;

/** Runs the app under Robolectric against the web API stand-in, reached through the JVM's HTTP proxy settings. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInTest.AddressGeocoder.class)
public abstract class StandInTest {
    protected WebApiStandIn api;
    protected Application app;
    /** The Menu_Master that loggedIn() opened, to take it through its lifecycle. */
    protected ActivityController<Menu_Master> screen;
    private final List<Runnable> held = new ArrayList<>();
    private HttpServer other;

    /** A device geocoder that finds the school's address for any place. */
    @Implements(Geocoder.class)
    public static class AddressGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.ENGLISH);
            address.setAddressLine(0, "School Road, Thrissur");
            return Collections.singletonList(address);
        }
    }

    @Before
    public void startStandIn() throws Exception {
        api = new WebApiStandIn(0, "1.0");
        System.setProperty("http.proxyHost", "127.0.0.1");
        reach(api.port());
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(10.52);
        here.setLongitude(76.21);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    @After
    public void stopStandIn() {
        api.stop();
        if (other != null) {
            other.stop(0);
        }
    }

    /** Sends the app's requests to the server on this port of this machine. */
    protected static void reach(int port) {
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** A port that nothing listens on: a server that can't be reached. */
    protected static int nowhere() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** The port of a server that answers every request with this body, as a broken server or a portal page does. */
    protected int answering(String body) throws IOException {
        other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        other.start();
        return other.getAddress().getPort();
    }

    /** Keeps the app's requests from starting until release(), as on a slow network. */
    protected void hold() {
        ShadowPausedAsyncTask.overrideExecutor(held::add);
    }

    /** Runs the held requests and hands their replies to the app. */
    protected void release() {
        ShadowPausedAsyncTask.overrideExecutor(null);
        for (Runnable request : held) {
            request.run();
        }
        held.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds: the Api's requests run on a real thread. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Menu_Master as Login leaves it for user 7: home_fragment in content_frame. */
    protected Menu_Master loggedIn() {
        app.getSharedPreferences("user_id", Context.MODE_PRIVATE).edit().putString("user_id", "7").commit();
        screen = Robolectric.buildActivity(Menu_Master.class).setup();
        Menu_Master menu = screen.get();
        shown(menu);
        return menu;
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T shown(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return (T) activity.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks, then runs the requests the click made and hands their replies to the app. */
    protected void clickAndAnswer(View root, int id) {
        hold();
        click(root, id);
        release();
    }
}
