/*
 * Tests the country part of the language setup at start. The locale's country is reported to the
 * engine first; a background request to the config server then reports the server's code and saves
 * it under "CountryCode" in the "App" preferences. Any failed lookup reports US and saves nothing.
 * A later start that finds a saved code reports only that code.
 */
package com.dorrovo.ironfist;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import configserver.ConfigServer;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The country lookup of the start (setupLanguage -> requestCountry -> CountryCodeRequest) against
 * the config server stand-in, and the saved "CountryCode" preference.
 */
@RunWith(RobolectricTestRunner.class)
public class CountryLookupTest {
    /**
     * Captured at construction, before franceLocale runs, so restoreLocale puts back the JVM's own
     * default.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void franceLocale() {
        // The FR locale is the first country reported, before any lookup answer.
        Locale.setDefault(Locale.FRANCE);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void lookupSendsAndSavesTheServersCodeAndTheNextStartUsesIt() throws Exception {
        ConfigServer server = new ConfigServer("DE");
        try {
            Launch.game();
            // FR comes from the locale, then DE from the server's answer, which arrives on another
            // thread, hence the polling.
            assertEquals(Arrays.asList(language("FR"), language("DE")), languages(2));
            lookupDone();
            assertEquals("DE", prefs().getString("CountryCode", ""));
        } finally {
            server.stop();
        }

        // A fresh start without a running server: the saved DE is reported at once and no FR comes
        // first.
        Launch.install(true, true);
        Launch.start();
        assertEquals(Arrays.asList(language("DE")), Launch.engine("native_onInitLanguage"));
    }

    @Test
    public void failedLookupSendsUSAndSavesNothing() throws Exception {
        // Three failures: a null answer, an empty answer and no server at all; each must report FR
        // then US and leave the preference empty.
        for (String answer : new String[] {null, "", "down"}) {
            ConfigServer server = "down".equals(answer) ? null : new ConfigServer(answer);
            try {
                Launch.game();
                assertEquals(Arrays.asList(language("FR"), language("US")), languages(2));
                lookupDone();
            } finally {
                if (server != null) {
                    server.stop();
                }
            }
            assertEquals("", prefs().getString("CountryCode", ""));
        }
    }

    private static String language(String country) {
        return "native_onInitLanguage(\"en\", \"" + country + "\")";
    }

    /** Waits for the lookup's thread to report the country to the engine. */
    private static List<String> languages(int count) throws InterruptedException {
        // Polls at most 100 times at 50 ms, about 5 s, then returns whatever arrived so that the
        // assertion fails with the actual list.
        for (int i = 0; i < 100 && Launch.engine("native_onInitLanguage").size() < count; i++) {
            Thread.sleep(50);
        }
        return Launch.engine("native_onInitLanguage");
    }

    /** Waits for the lookup's thread to end (it saves the code after reporting it). */
    private static void lookupDone() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // The lookup's thread is found by a stack frame named UrlRequestRunner; each is joined
            // for up to 5 s so that the save has happened before prefs are read.
            if (Arrays.toString(thread.getStackTrace()).contains("UrlRequestRunner")) {
                thread.join(5000);
            }
        }
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("App", Context.MODE_PRIVATE);
    }
}
