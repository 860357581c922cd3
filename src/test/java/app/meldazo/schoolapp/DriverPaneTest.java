package app.meldazo.schoolapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.meldazo.schoolapp.Connectivity.DBHelper;
import app.meldazo.schoolapp.DriverPane.BusRoutes;
import app.meldazo.schoolapp.DriverPane.DriverHome;
import app.meldazo.schoolapp.DriverPane.StopTracking;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The driver's login, buses and routes. */
public class DriverPaneTest extends SchoolAppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    private void storeDriver() {
        new DBHelper(app).insertDriverDetails("1", "1", "Ramesh Kumar", "9811000001", "drivers/ramesh.png", "close",
                "Green Valley Public School");
    }

    private static String text(RecyclerView rv, int row, int id) {
        return ((TextView) rv.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void driverLogsInAndSeesTheSchoolsBusesAndItsPosition() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(18.5204);
        here.setLongitude(73.8567);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.edtUserName)).setText("ramesh");
        ((EditText) login.findViewById(R.id.edtPassword)).setText("ramesh123");
        login.findViewById(R.id.btnDriverLogin).performClick();
        Intent[] next = new Intent[1];
        idleUntil("the driver's home", () -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(DriverHome.class.getName(), next[0].getComponent().getClassName());
        assertEquals("Ramesh Kumar", new DBHelper(app).getDriverDetails().get("driver_name"));
        DriverHome home = Robolectric.buildActivity(DriverHome.class, next[0]).setup().get();
        RecyclerView rv = rows(home, R.id.recycler_driver, 2);
        assertEquals("MH-12-AB-1234", text(rv, 0, R.id.txtBusNumber));
        assertEquals("Bus 1", text(rv, 0, R.id.txtBusName));
        assertEquals("MH-12-CD-5678", text(rv, 1, R.id.txtBusNumber));
        assertEquals(18.5204, home.latitude, 1e-9);
        assertEquals(73.8567, home.longitude, 1e-9);
    }

    @Test // permission refused -> toast; location off -> settings alert
    public void driverHomeWithoutLocation() {
        storeDriver();
        DriverHome home = Robolectric.buildActivity(DriverHome.class).setup().get();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        home.onRequestPermissionsResult(123, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Location Permission Denied", ShadowToast.getTextOfLatestToast());
        shadowOf(lm).setLocationEnabled(false);
        Robolectric.buildActivity(DriverHome.class).setup();
        assertEquals("GPS settings", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void busRowOpensItsRoutesAndARouteOpensTracking() {
        storeDriver();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        DriverHome home = Robolectric.buildActivity(DriverHome.class).setup().get();
        rows(home, R.id.recycler_driver, 2).getChildAt(0).findViewById(R.id.busNumber).performClick();
        BusRoutes routes = Robolectric.buildActivity(BusRoutes.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
        RecyclerView rv = rows(routes, R.id.recycler_bus_route, 2);
        assertEquals("Route A - Kothrud", text(rv, 0, R.id.txtBusNumber));
        assertEquals("Kothrud Depot, Karve Road, Nal Stop, School", text(rv, 0, R.id.txtBusName));
        assertEquals("Route B - Aundh", text(rv, 1, R.id.txtBusNumber));
        rv.getChildAt(1).findViewById(R.id.busNumber).performClick();
        Intent track = shadowOf(routes).getNextStartedActivity();
        assertEquals(StopTracking.class.getName(), track.getComponent().getClassName());
        assertEquals("2", track.getStringExtra("route_id"));
    }

    @Test // a school with no buses and no routes -> no rows
    public void noBusesAndNoRoutesShowNothing() {
        storeDriver();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        server().update("DELETE FROM routes");
        server().update("DELETE FROM buses");
        DriverHome home = Robolectric.buildActivity(DriverHome.class).setup().get();
        idleUntil("the buses' answer", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, home.findViewById(R.id.recycler_driver).getVisibility());
        BusRoutes routes = Robolectric.buildActivity(BusRoutes.class).setup().get();
        idleUntil("the routes' answer", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, routes.findViewById(R.id.recycler_bus_route).getVisibility());
    }
}
