/*
 * Stand-in for the ad SDK's service helpers: plain system intents for the store page, sharing and
 * feedback mail.
 */
package app.serviceprovider;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Utils {

    public void moreApps(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName())));
    }

    public void shareUrl(Context context) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT,
                "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        context.startActivity(Intent.createChooser(share, "Share"));
    }

    public void sendFeedback(Context context) {
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        mail.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
        context.startActivity(mail);
    }
}
