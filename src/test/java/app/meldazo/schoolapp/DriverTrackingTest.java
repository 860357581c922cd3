/*
 * Drives the driver's tracking screen, its foreground service and the parent's bus map against the
 * test server, with a faked GPS last known location. Before each test a driver is stored in the
 * local database, fine location is granted and the location is set to 18.56, 73.81. Tests move the
 * location with at() between looper idles, then read the route's driver_lat back from the server
 * through lat() to see which locations were posted. StopTracking.strRouteId is static state shared
 * by the screen and the service: the first test checks that opening the screen sets it, and the
 * others set it directly before building the service without an intent.
 */
package app.meldazo.schoolapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import app.meldazo.schoolapp.Connectivity.DBHelper;
import app.meldazo.schoolapp.DriverPane.MyService;
import app.meldazo.schoolapp.DriverPane.StopTracking;

import com.android.volley.NetworkDispatcher;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/** Live tracking of a route and the parent's bus map. */
public class DriverTrackingTest extends SchoolAppTest {

    /**
     * The Robolectric application serves as the context for the local database, the granted
     * permission, the location manager and the started or stopped service shadows.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void driverWithLocation() {
        new DBHelper(app).insertDriverDetails("1", "1", "Ramesh Kumar", "9811000001", "drivers/ramesh.png", "close",
                "Green Valley Public School");
        // Without this grant the app's requests for the device location would be refused.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        at(18.56, 73.81);
    }

    /**
     * Sets only the GPS provider's last known location and delivers no update to listeners, so the
     * code under test sees a move only when it reads the last known location again.
     */
    private void at(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    /**
     * Takes the first row of the route's query, so an unknown route id throws instead of returning
     * null; the value is compared with strings such as "18.56".
     */
    private static Object lat(int route) {
        return server().query("SELECT driver_lat FROM routes WHERE route_id = ?", route).get(0).get("driver_lat");
    }

    /**
     * Opening the screen for route "1" starts MyService, and the service's notification leads back
     * to StopTracking. The service posts 18.56, then 18.57 after the location moves and 2000 ms
     * pass, then a third post once more time passes. After Stop and destroy, a move to 18.58 is
     * never posted.
     */
    @Test
    public void trackingPostsTheLocationEveryTwoSecondsUntilStopped() throws Exception {
        Intent open = new Intent(app, StopTracking.class).putExtra("route_id", "1");
        StopTracking screen = Robolectric.buildActivity(StopTracking.class, open).setup().get();
        assertEquals("1", StopTracking.strRouteId);
        assertEquals("1", ((TextView) screen.findViewById(R.id.txtRoute)).getText().toString());
        // The test builds the service from the intent the screen started, so the route extra
        // reaches the service unchanged.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MyService.class.getName(), started.getComponent().getClassName());
        ServiceController<MyService> service = Robolectric.buildService(MyService.class, started).create()
                .startCommand(0, 1);
        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(app.getString(R.string.notification_title), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.noti_message), n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(StopTracking.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // The first post carries the location set in @Before.
        idleUntil("the first post", () -> "18.56".equals(lat(1)));
        // Counted after the first request has run, so the service's queue threads already exist;
        // later counts are compared with this one.
        long dispatchers = volleyDispatchers();
        assertEquals("73.81", server().query("SELECT driver_long FROM routes WHERE route_id = 1").get(0).get("driver_long"));
        at(18.57, 73.82);
        // 2000 ms is the posting period the test name gives; latitude 18.57 appears only if a post
        // ran after the move.
        idleFor(2000);
        idleUntil("the next post", () -> "18.57".equals(lat(1)));
        idleFor(2000);
        // The location has not moved, so the third post changes no column; the server showing no
        // active request is the only sign that it finished.
        idleUntil("a third post", () -> server().activeRequests() == 0);
        assertEquals("the posts share one request queue", dispatchers, volleyDispatchers());
        screen.findViewById(R.id.btnStopTracking).performClick();
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        service.destroy();
        at(18.58, 73.83);
        // 4000 ms covers two more periods. The real sleep lets any network thread still running
        // finish, and idleFor(0) then runs whatever that thread queued on the main looper.
        idleFor(4000);
        Thread.sleep(500);
        idleFor(0);
        assertEquals("18.57", lat(1));
        // A Volley request queue starts four network dispatchers by default, so stopping the
        // service's one queue removes four threads.
        assertEquals("the service's queue stopped with it", dispatchers - 4, volleyDispatchers());
    }

    /**
     * Counts every live Volley NetworkDispatcher thread in the JVM, so threads of queues that
     * other code left running count too.
     */
    private static long volleyDispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test // the notification reopens the screen of the route already tracked, starting nothing
    public void notificationReopensTrackingWithoutANewService() {
        // The service reads the route from this static field, because it is built without the
        // screen's intent.
        StopTracking.strRouteId = "2";
        ServiceController<MyService> service = Robolectric.buildService(MyService.class).create().startCommand(0, 1);
        // The intent saved in the notification's PendingIntent, that is, the intent a tap would
        // send.
        Intent reopen = shadowOf(shadowOf(service.get()).getLastForegroundNotification().contentIntent).getSavedIntent();
        StopTracking screen = Robolectric.buildActivity(StopTracking.class, reopen).setup().get();
        assertEquals("2", ((TextView) screen.findViewById(R.id.txtRoute)).getText().toString());
        // Opening the screen from that intent showed route 2 but started no service, unlike
        // opening it with a route_id extra in the first test.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test // an "open" ride ends the tracking
    public void serviceStopsItselfWhenTheRideIsOpen() throws Exception {
        // Only the server's ride status changes; the local driver row still says "close".
        server().update("UPDATE drivers SET ride_status = 'open' WHERE driver_id = 1");
        StopTracking.strRouteId = "2";
        ServiceController<MyService> service = Robolectric.buildService(MyService.class).create().startCommand(0, 1);
        idleUntil("the service to stop itself", () -> shadowOf(service.get()).isStoppedBySelf());
        // The service's one post before stopping is visible.
        assertEquals("18.56", lat(2));
        at(18.58, 73.83);
        // The same wait as after Stop in the first test: 18.58 must not reach the server.
        idleFor(4000);
        Thread.sleep(500);
        idleFor(0);
        assertEquals("18.56", lat(2));
    }

    @Test // the parent's map shows each tracked bus where its driver last posted
    public void mapShowsTheBusesWhereTheDriversPosted() {
        StopTracking.strRouteId = "2";
        Robolectric.buildService(MyService.class).create().startCommand(0, 1);
        // Route 2's latitude becomes 18.56 only through the service's post.
        idleUntil("the driver's post", () -> "18.56".equals(lat(2)));
        storeParent(1);
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class).setup().get();
        // mMap is assigned asynchronously, so the condition checks it for null before counting
        // markers.
        idleUntil("two markers", () -> maps.mMap != null && maps.mMap.getMarkers().size() == 2);
        List<Marker> markers = maps.mMap.getMarkers();
        assertEquals("Route A - Kothrud", markers.get(0).getTitle());
        // Route A's marker sits at the server's stored coordinates for route A, which no post in
        // this test changed.
        assertEquals(18.5074, markers.get(0).getPosition().latitude, 1e-9);
        assertEquals("Route B - Aundh", markers.get(1).getTitle());
        assertEquals(18.56, markers.get(1).getPosition().latitude, 1e-9);
        assertEquals(73.81, markers.get(1).getPosition().longitude, 1e-9);
        // The camera targets the first marker's position.
        assertEquals(18.5074, maps.mMap.getCameraUpdate().getTarget().latitude, 1e-9);
    }

    @Test // no tracked bus -> an empty map
    public void mapWithoutTrackedBusesShowsNoMarker() {
        // Clears the coordinates of every route, so no bus counts as tracked.
        server().update("UPDATE routes SET driver_lat = NULL, driver_long = NULL");
        storeParent(1);
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class).setup().get();
        // The closed loading dialog shows that the server's answer was handled.
        idleUntil("the answer", () -> maps.mMap != null && !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(maps.mMap.getMarkers().isEmpty());
        // With no marker the camera is never moved.
        assertNull(maps.mMap.getCameraUpdate());
    }
}
