/*
 * Drives PurchaseAPI's native entry points on a launched game and checks the callbacks the engine
 * receives. Each test starts a request, and assertResults then polls the engine calls that Launch
 * records, keeping through results only those for that request number, until the expected count
 * arrives. A purchase succeeds only for a product the test marked bought with
 * IabHelper.markPurchased. That mark is static, so each test consumes what it owns before it ends,
 * or the next test would start paid.
 */
package com.dorrovo.v3x.iab;

import static org.junit.Assert.assertEquals;

import com.dorrovo.ironfist.Launch;
import com.dorrovo.v3x.iab.google.IabHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The engine's purchase calls after a launch, with the billing stand-in (unpaid unless the test
 * marks a product bought). Results reach the engine as native_onIabQueueCallback(status, request, id).
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseAPITest {

    @Before
    public void launch() throws Exception {
        // The price map is static, so prices loaded by an earlier test in the same process are
        // cleared before this one launches.
        PurchaseAPI.prices.clear();
        Launch.game();
    }

    @Test
    public void pricesOfTheStoreProductsAndCurrency() {
        assertEquals("$0.99", PurchaseAPI.nativeGetProductPrice("1"));
        assertEquals("$4.99", PurchaseAPI.nativeGetProductPrice("2"));
        // An id the catalogue lacks gives an empty string, not null.
        assertEquals("", PurchaseAPI.nativeGetProductPrice("99"));
        Locale locale = Locale.getDefault();
        // The currency follows the default locale, so the locale is switched only for this check
        // and restored in finally, which keeps later tests on the locale they expect.
        Locale.setDefault(Locale.JAPAN);
        try {
            assertEquals("JPY", PurchaseAPI.nativeGetCurrency());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void purchaseFailsUnpaidAndSucceedsOncePaid() throws Exception {
        int request = PurchaseAPI.nativeStartPurchase("1", 0);
        // An unpaid purchase gives two results for the same request, status 0 and then -1002,
        // compared without regard to order.
        assertResults(request, result(0, request, "1"), result(-1002, request, "1"));

        IabHelper.markPurchased("1");
        request = PurchaseAPI.nativeStartPurchase("1", 0);
        // Once the product is marked, both results carry status 0.
        assertResults(request, result(0, request, "1"), result(0, request, "1"));
        consume("1");
    }

    @Test
    public void restoreReportsOwnedProductsAndEnds() throws Exception {
        int request = PurchaseAPI.nativeRestorePurchase();
        // With nothing owned, restore sends only the end marker: status 1 with an empty product.
        assertResults(request, result(1, request, ""));

        IabHelper.markPurchased("2");
        request = PurchaseAPI.nativeRestorePurchase();
        // An owned product adds a status-0 result for it beside the end marker.
        assertResults(request, result(0, request, "2"), result(1, request, ""));
        consume("2");
    }

    @Test
    public void consumeTakesAnOwnedProductAndReportsNoneOtherwise() throws Exception {
        IabHelper.markPurchased("1");
        consume("1");

        int request = PurchaseAPI.nativeConsumePurchase("1");
        // The first consume took the product, so this second one reports -1.
        assertResults(request, result(-1, request, "1"));
    }

    static void consume(String product) throws Exception {
        int request = PurchaseAPI.nativeConsumePurchase(product);
        assertResults(request, result(1, request, product));
    }

    static String result(int status, int request, String product) {
        return "native_onIabQueueCallback(" + status + ", " + request + ", \"" + product + "\")";
    }

    /** Waits for the engine's results of that request (timers and main looper), and a while for any more. */
    static void assertResults(int request, String... expected) throws Exception {
        List<String> got = new ArrayList<>();
        // Polls every 50 ms for up to 5 seconds, running pending timers and main-looper work
        // through Launch.idle, until as many results as expected have arrived.
        long end = System.currentTimeMillis() + 5000;
        while (got.size() < expected.length && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            Launch.idle();
            got = results(request);
        }
        // The extra 700 ms lets late results arrive too, so a surplus call makes the comparison
        // fail instead of going unseen.
        Thread.sleep(700);
        Launch.idle();
        got = results(request);
        List<String> want = new ArrayList<>(Arrays.asList(expected));
        // Each result has its own timer, so two queued together may arrive in either order.
        Collections.sort(want);
        Collections.sort(got);
        assertEquals(want, got);
    }

    static List<String> results(int request) {
        List<String> calls = new ArrayList<>();
        for (String call : Launch.engine("native_onIabQueueCallback")) {
            // The request number must be the whole second argument. With request 3,
            // native_onIabQueueCallback(-1002, 3, "1") matches, but calls for request 13 or 31 do
            // not.
            if (call.matches("native_onIabQueueCallback\\(-?\\d+, " + request + ", .*")) {
                calls.add(call);
            }
        }
        return calls;
    }
}
