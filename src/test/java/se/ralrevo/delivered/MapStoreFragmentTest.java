/*
 * Checks the store map opened from the tab screen. With a simulated GPS position it shows the
 * stores as markers and moves the camera to take in that position and the nearest store. Tapping a
 * marker opens a dialog of opening hours. A company without stores instead shows a toast and
 * leaves no map fragment and no back history.
 */
package se.ralrevo.delivered;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import se.ralrevo.delivered.objects.Utility;

@RunWith(RobolectricTestRunner.class)
public class MapStoreFragmentTest {

    private TabBarActivity tabs;

    @Before
    public void setUp() throws Exception {
        Harness.startServer();
        Harness.login("Sweden");
        tabs = Harness.tabs();
    }

    @Test
    public void showsAMarkerPerStoreTheirHoursAndFitsYouAndTheClosestStore() {
        LocationManager locationManager = (LocationManager) tabs.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(59.35);  // north-east of Stockholm: Östermalm is the closer Urban Feet store
        here.setLongitude(18.10);
        // The GPS provider is enabled and given this position before the map opens, so the
        // fragment finds a location when it starts.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).simulateLocation(here);

        tabs.goToMapFragment(2);  // Urban Feet, as the product page's closest-store button opens it
        View view = Harness.fragment(tabs, MapStoreFragment.class).getView();
        // The markers are looked up as views carrying the store names.
        Harness.waitFor("markers", () -> Harness.withText(view, "Urban Feet Östermalm") != null);
        assertTrue(Harness.withText(view, "Urban Feet Gamla stan") != null);

        // One second of main-looper time lets the delayed camera move run. The bounds text is
        // south-west then north-east corner, and it ends at the user's position 59.35,18.10.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(Harness.withText(view, "Camera: 59.34,18.09 \u2013 59.35,18.10") != null);

        Harness.withText(view, "Urban Feet Gamla stan").performClick();
        AlertDialog hours = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Utility.getString("open_times", tabs), shadowOf(hours).getTitle().toString());
        // The hours message must start with the localized Monday name and that day's hours.
        assertTrue(shadowOf(hours).getMessage().toString().startsWith(Utility.getString("monday", tabs) + " 10-19\n"));
    }

    @Test
    public void noStoresGoesBackWithAToast() {
        tabs.goToMapFragment(3);
        Harness.waitFor("no stores toast", () -> Harness.toastShown(Utility.getString("map_no_stores_toast", tabs)));
        // Going back after the toast must leave the back history empty.
        assertTrue(tabs.mPreviousFragments.isEmpty());
        assertNull(Harness.fragment(tabs, MapStoreFragment.class));
    }
}
