/*
 * Tests the advanced search form. Search Catalog refuses an empty query with a dialog; otherwise
 * it starts the results activity, passing a PARAMS map built from three spinner positions. The
 * search helper sets those spinners, taps, and returns the started intent. The second test feeds
 * that intent into the catalog results activity to confirm that the limit-to-available option
 * changes the query sent.
 */
package com.pritetor.minutemanlibrarynetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.pritetor.ctsearchmanager.CTSearchResult;
import com.pritetor.minutemanlibrarynetwork.ctactivities.CTSearchCatalogActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdvancedSearchTest {

    private SearchFiltersActivity activity;

    @Before
    public void setUp() {
        TestSupport.noBrowserService();
        activity = Robolectric.buildActivity(SearchFiltersActivity.class).setup().get();
    }

    @Test
    public void anEmptyQueryIsRefusedAndTheChoicesGoIntoParams() {
        TestSupport.click(activity, "Search Catalog");
        assertEquals("No Search Query", CatalogSearchTest.latestDialogTitle());

        ((EditText) activity.findViewById(R.id.txtSearchTerms)).setText("history");
        // Positions 1, 2 and 1 map to "Books", a library name as scope, and "Title". Positions 0,
        // 0 and 0 give empty strings, so the first entry of each spinner leaves that filter blank.
        // "audience" stays empty and "sort" keeps the same library name in both cases, so the
        // spinners don't set them.
        assertEquals(Map.of("material", "Books", "scope", "Maple Grove Public Library", "index", "Title",
                "audience", "", "sort", "Stone Harbor Library"), search(1, 2, 1).getSerializableExtra("PARAMS"));
        assertEquals(Map.of("material", "", "scope", "", "index", "",
                "audience", "", "sort", "Stone Harbor Library"), search(0, 0, 0).getSerializableExtra("PARAMS"));
    }

    @Test
    public void limitToAvailableSendsLimitavailAndListsOnlyAvailableItems() {
        ((EditText) activity.findViewById(R.id.txtSearchTerms)).setText("history");
        // The checkbox is found by its label. With it ticked, the request URL logged under WSUrl
        // carries LIMITAVAIL placed directly before the terms.
        TestSupport.click(activity, "Limit to available items");
        CTSearchCatalogActivity results = Robolectric.buildActivity(CTSearchCatalogActivity.class, search(0, 0, 0)).setup().get();
        ListView list = results.findViewById(R.id.listView);
        // Waits for a first page of 20 rows, so the request has been logged and the rows exist
        // before they are read.
        TestSupport.waitFor(() -> list.getCount() == 20);

        assertTrue(ShadowLog.getLogsForTag("WSUrl").stream().anyMatch(log -> log.msg.contains("query=LIMITAVAILhistory")));
        for (int i = 0; i < 20; i++) {
            // both are checked out, and both are on the first page without the limit
            String id = ((CTSearchResult) list.getItemAtPosition(i)).recordId;
            assertFalse(id.equals("rec10007") || id.equals("rec10021"));
        }
    }

    /**
     * Each call consumes the next started activity, so the intent it returns is the one this tap
     * started.
     */
    private Intent search(int material, int location, int index) {
        ((Spinner) activity.findViewById(R.id.spnrMaterial)).setSelection(material);
        ((Spinner) activity.findViewById(R.id.spnrLocation)).setSelection(location);
        ((Spinner) activity.findViewById(R.id.spnrIndex)).setSelection(index);
        TestSupport.click(activity, "Search Catalog");
        return shadowOf(activity).getNextStartedActivity();
    }
}
