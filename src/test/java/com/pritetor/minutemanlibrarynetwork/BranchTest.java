/*
 * Tests the Locations screen reached from library information. branches() opens the information
 * screen, taps Locations, and builds the branch activity from the intent that tap started. The
 * list rows and the map's children are each flattened to text so they can be compared. The map's
 * camera target is read by reflection. The second test expands a row and checks the intent started
 * by each of its three controls.
 */
package com.pritetor.minutemanlibrarynetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class BranchTest {

    @Before
    public void setUp() {
        TestSupport.noBrowserService();
    }

    /** Library Information's Locations, with the library whose branch is row 0. */
    private static Activity branches() {
        Activity info = TestSupport.open(LibraryInformationActivity.class, "Stone Harbor Library");
        TestSupport.click(info, "Locations");
        return Robolectric.buildActivity(BranchActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
    }

    /**
     * The text of each child is joined with ";" after it, so four names give four trailing
     * semicolons. An id of 0 means the children are TextViews themselves, as the map's markers
     * are. Any other id finds that view inside each row.
     */
    private static String texts(ViewGroup group, int id) {
        String all = "";
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = id == 0 ? group.getChildAt(i) : group.getChildAt(i).findViewById(id);
            all += ((TextView) child).getText() + ";";
        }
        return all;
    }

    @Test
    public void locationsListsTheBranchesWithAMarkerEach() throws Exception {
        Activity activity = branches();
        String names = "Stone Harbor Library;Stone Harbor Library - Harbor Branch;Maple Grove Public Library;"
                + "Riverside College Library;";
        assertEquals(names, texts(activity.findViewById(R.id.listView), R.id.txtLibraryName));
        // The map has the same names as the list, in the same order, so each branch got one
        // marker.
        assertEquals(names, texts(activity.findViewById(R.id.mapView), 0));

        // The map opens at zoom 7 over the branches, which lie from 70.66 to 71.42 degrees west.
        LatLng centre = (LatLng) field(field(field(activity.findViewById(R.id.mapView), "map"), "camera"), "target");
        // The centre must lie within one degree of 42.45 north and 71.04 west. The longitude is
        // the midpoint of the span: (70.66 + 71.42) / 2 = 71.04.
        assertTrue(Math.abs(centre.latitude - 42.45) < 1 && Math.abs(centre.longitude + 71.04) < 1);
    }

    /** The map stand-in keeps its camera to itself; this reads it. */
    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the runtime class itself, not its superclasses, so each
        // name must be declared on that exact class.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void aRowExpandsAndItsControlsOpenDirectionsDialerAndWebsite() {
        Activity activity = branches();
        ListView list = activity.findViewById(R.id.listView);
        // Row 1 is the second branch. Its details panel starts hidden.
        View row = list.getChildAt(1);
        View details = row.findViewById(R.id.layoutBranchData);
        assertEquals(View.GONE, details.getVisibility());
        // An item click toggles the panel: this click shows it, and the same click further down
        // hides it again.
        list.performItemClick(row, 1, 1);
        assertEquals(View.VISIBLE, details.getVisibility());

        // In the directions link saddr is empty, the address has "+" for spaces with its commas
        // kept, and driving mode is set.
        assertEquals("http://maps.google.com/?saddr&daddr=3+Lighthouse+Road,+Stone+Harbor,+MA+01990&directionsmode=driving",
                tap(activity, row, R.id.directionsButton));
        assertEquals("tel:5550103100", tap(activity, row, R.id.callButton));
        assertEquals("https://stoneharbor.library.example/harbor-branch", tap(activity, row, R.id.txtLibraryWebsite));

        list.performItemClick(row, 1, 1);
        assertEquals(View.GONE, details.getVisibility());
    }

    /**
     * Clicks the control inside the row and returns the data URI of the intent it started.
     */
    private static String tap(Activity activity, View row, int id) {
        row.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }
}
