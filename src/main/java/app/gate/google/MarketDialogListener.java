/*
 * Button handler for the dialog from showDialog: opens the app's store page, then finishes the
 * main activity.
 */
package app.gate.google;

import android.content.DialogInterface;

import com.dorrovo.v3x.AppActivity;

public class MarketDialogListener implements DialogInterface.OnClickListener {
    public final GooglePlayActivity activity;
    public MarketDialogListener(GooglePlayActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((GooglePlayActivity)AppActivity.instance).openMarketPage();
        AppActivity.instance.finish();
    }
}
