/*
 * Builds a fullscreen dialog that loads the given URL into a WebView filling the screen above one
 * full-width button. The button and the cancel path each get a listener that is handed this
 * dialog. notifyClosed only writes the dialog's URL to the verbose log.
 */
package app.bridge;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dorrovo.v3x.Logger;

/**
 * Shows the page of a URL that the engine opens, with a button that closes it.
 */
public class MessageDialog extends Dialog {
    public final String url;

    public MessageDialog(Context context, String url) {
        // The fullscreen theme without an action bar gives the page the whole screen.
        super(context, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
        this.url = url;

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        WebView page = new WebView(context);
        page.loadUrl(url);
        // A height of 0 with weight 1 lets the page take all the vertical space the button leaves,
        // so the button stays at the bottom.
        layout.addView(page, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
        Button close = new Button(context);
        close.setText(android.R.string.ok);
        // The close button's listener receives this dialog; the cancel listener set below receives
        // it too.
        close.setOnClickListener(new DialogDismissClickListener(this));
        layout.addView(close, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
        setOnCancelListener(new DialogCancelDismissListener(this));
    }

    public static void notifyClosed(MessageDialog dialog) {
        Logger.v("MessageDialog", "closed " + dialog.url);
    }
}
