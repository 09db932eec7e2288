/*
 * Opens store pages through ACTION_VIEW intents. open tries the market: URI first and falls back
 * to the https page when no app handles it. isStoreLink recognises both forms of the game's page.
 */
package com.dorrovo.v3x;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Store pages: the game's own page (reviews, shared links) and the page of more apps.
 */
public class AskForReview {

    public static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=";
    public static final String MARKET_PAGE = "market://details?id=";

    public static String getStoreLink(Context context) {
        return STORE_PAGE + context.getPackageName();
    }

    public static boolean isStoreLink(String link) {
        return link != null && (link.startsWith(STORE_PAGE) || link.startsWith(MARKET_PAGE));
    }

    public static void showMoreApps(Activity activity) {
        // The publisher's search page, in the market form and the web form.
        open(activity, "market://search?q=pub:Dorrovo", "https://play.google.com/store/search?q=pub:Dorrovo");
    }

    /**
     * Opens the game's store page, where the player can write the review.
     */
    public static void showAskForReview(Activity activity, int mode) {
        Logger.v("AskForReview", "showAskForReview " + mode);
        // mode is only logged; every mode opens the same page.
        open(activity, MARKET_PAGE + activity.getPackageName(), getStoreLink(activity));
    }

    /**
     * The store app's page, or the web page when no store app is installed.
     */
    public static void open(Activity activity, String market, String web) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(market)));
        } catch (ActivityNotFoundException e) {
            // Only ActivityNotFoundException triggers the fallback to the web URL.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(web)));
        }
    }
}
