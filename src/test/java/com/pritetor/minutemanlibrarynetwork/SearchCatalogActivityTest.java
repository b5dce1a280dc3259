/*
 * Starts the catalog search screen from an intent with a search term and a params map, and checks
 * that the term appears in the search box. It then submits two queries in turn and expects the
 * second result list to replace the first rather than add to it.
 */
package com.pritetor.minutemanlibrarynetwork;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.SearchView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SearchCatalogActivityTest {

    @Before
    public void setUp() {
        TestSupport.noBrowserService();
    }

    @Test
    public void theIntentsTermIsSearchedWithItsParams() {
        // Map.of is wrapped in a HashMap so the extra is a Serializable of a known type for
        // putExtra.
        SearchCatalogActivity activity = start(new HashMap<>(Map.of("material", "Books", "scope", "Maple Grove Public Library")));
        SearchView searchView = activity.findViewById(R.id.searchView);
        assertEquals("history", searchView.getQuery().toString());
        ListView list = activity.findViewById(R.id.listView);
        // The expected counts of 7 and 1 belong to these two terms and this params map, so
        // changing either means new counts.
        searchView.setQuery("history", true);
        TestSupport.waitFor(() -> list.getCount() == 7);

        // a second search replaces the first one's results
        searchView.setQuery("maple", true);
        TestSupport.waitFor(() -> list.getCount() == 1);
    }

    private SearchCatalogActivity start(HashMap<String, String> params) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchCatalogActivity.class)
                .putExtra("searchterm", "history").putExtra("params", params);
        return Robolectric.buildActivity(SearchCatalogActivity.class, intent).setup().get();
    }
}
