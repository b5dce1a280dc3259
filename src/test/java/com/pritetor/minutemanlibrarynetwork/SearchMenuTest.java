/*
 * Walks through the search menu and checks where each entry leads. A submitted query and the DVDs
 * entry both open CTSearchCatalogActivity, with QUERY or MATERIAL extras. Advanced Search and
 * Information & Research open their own screens, and Suggest a Purchase starts a view of a web
 * address.
 */
package com.pritetor.minutemanlibrarynetwork;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.SearchView;

import com.pritetor.minutemanlibrarynetwork.ctactivities.CTSearchCatalogActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SearchMenuTest {

    @Before
    public void setUp() {
        TestSupport.noBrowserService();
    }

    @Test
    public void eachEntryOpensItsScreen() {
        SearchMenuActivity activity = Robolectric.buildActivity(SearchMenuActivity.class).setup().get();
        // Each getNextStartedActivity call takes the oldest started intent not yet read, so the
        // checks must follow the same order as the query submit and the clicks.
        ShadowActivity screen = shadowOf(activity);

        ((SearchView) activity.findViewById(R.id.searchView)).setQuery("history", true);
        Intent search = screen.getNextStartedActivity();
        assertEquals(CTSearchCatalogActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("history", search.getStringExtra("QUERY"));

        TestSupport.click(activity, "Search DVDs");
        search = screen.getNextStartedActivity();
        assertEquals(CTSearchCatalogActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("DVDs", search.getStringExtra("MATERIAL"));

        TestSupport.click(activity, "Advanced Search");
        assertEquals(SearchFiltersActivity.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());
        TestSupport.click(activity, "Suggest a Purchase");
        // This entry is checked by its data string rather than a component, since it opens an
        // address and not one of the app's screens.
        assertEquals("https://www.library.example/services#suggest-purchase", screen.getNextStartedActivity().getDataString());
        TestSupport.click(activity, "Information & Research");
        assertEquals(InformationResearchActivity.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());
    }
}
