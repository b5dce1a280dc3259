/*
 * Drives the catalog services object directly, with no screen. setUp selects version v1 and one
 * library code, and installs a listener that records the result count in answers, or -1 on
 * failure. resultsAfter runs one request and returns the first answer recorded after it, so each
 * call reads only its own outcome. The tests check how the query is encoded and which parameters
 * persist from one call to the next.
 */
package com.pritetor.minutemanlibrarynetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pritetor.ctsearchmanager.CTCatalogServices;
import com.pritetor.ctsearchmanager.CTSearchResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CatalogRulesTest {

    /**
     * Holds one entry per callback, in arrival order. A failure is recorded as -1 so it can't be
     * mistaken for a count of 0.
     */
    private final List<Integer> answers = new ArrayList<>();
    private final CTCatalogServices services = new CTCatalogServices(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        TestSupport.noBrowserService();
        services.setAPIVersion("v1", "STONEHARBOR");
        services.catalogServicesSearchListener = new CTCatalogServices.CTCatalogServicesSearchListener() {
            @Override
            public void didReceiveResults(List<CTSearchResult> results) {
                answers.add(results.size());
            }

            @Override
            public void didFailWithError(String errorMessage, int errorCode) {
                answers.add(-1);
            }
        };
    }

    @Test
    public void apostrophesAreEncodedAndParametersAreKeptForTheNextCall() {
        assertEquals(1, resultsAfter(() -> services.executeWithSearchQuery("cartographer's", "eBooks", "Stone Harbor")));
        List<ShadowLog.LogItem> urls = ShadowLog.getLogsForTag("WSUrl");
        // The typed ASCII apostrophe is sent as %E2%80%99, the UTF-8 percent-encoding of a right
        // single quotation mark.
        assertTrue(urls.get(urls.size() - 1).msg.contains("&query=cartographer%E2%80%99s"));
        // still eBooks at Stone Harbor: 2 of the 44 history hits
        assertEquals(2, resultsAfter(() -> services.executeWithNewSearchQuery("history", null)));
    }

    @Test
    public void aNextPageIsAppendedAndANewSearchStartsAFreshList() {
        // The first page holds 20. Passing start 20 appends the next page, giving 40. A new search
        // with start 0 starts again at 20.
        assertEquals(20, resultsAfter(() -> services.executeWithNewSearchQuery("history", null)));
        assertEquals(40, resultsAfter(() -> services.executeWithSearchQuery("history", new HashMap<>(Map.of("start", "20")))));
        assertEquals(20, resultsAfter(() -> services.executeWithNewSearchQuery("history", new HashMap<>(Map.of("start", "0")))));
    }

    private int resultsAfter(Runnable request) {
        // The index is taken before the request runs, so waiting for the list to grow past it
        // yields this request's answer even when earlier answers are already stored.
        int asked = answers.size();
        request.run();
        TestSupport.waitFor(() -> answers.size() > asked);
        return answers.get(asked);
    }
}
