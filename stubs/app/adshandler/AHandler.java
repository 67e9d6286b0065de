/*
 * Stand-in for the ad SDK's AHandler (no ad network here): ad views are empty placeholders, full
 * screen ads show nothing, and the exit, remove-ads and about prompts are plain dialogs.
 */
package app.adshandler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;

public class AHandler {

    private static final AHandler INSTANCE = new AHandler();

    public static AHandler getInstance() {
        return INSTANCE;
    }

    public void showFullAds(Activity activity, boolean launch) {
    }

    public View getNativeMedium(Activity activity) {
        return emptyAdView(activity);
    }

    public View getBannerHeader(Activity activity) {
        return emptyAdView(activity);
    }

    private static View emptyAdView(Activity activity) {
        View view = new View(activity);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        return view;
    }

    public void v2CallOnBGLaunch(Activity activity) {
    }

    public void v2CallonAppLaunch(Activity activity) {
    }

    public void v2ManageAppExit(Activity activity) {
    }

    /** Asks before leaving; yes finishes the activity. */
    public void showExitPrompt(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage("Do you want to exit?")
                .setPositiveButton("Yes", (dialog, which) -> activity.finish())
                .setNegativeButton("No", null)
                .show();
    }

    /** No purchase can be made here: the prompt only says so. */
    public void showRemoveAdsPrompt(Context context) {
        new AlertDialog.Builder(context)
                .setTitle("Remove ads")
                .setMessage("Purchases are not available in this build.")
                .setPositiveButton("OK", null)
                .show();
    }

    public void showAboutUs(Activity activity) {
        String version = "";
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        new AlertDialog.Builder(activity)
                .setTitle(activity.getApplicationInfo().loadLabel(activity.getPackageManager()))
                .setMessage("Version " + version)
                .setPositiveButton("OK", null)
                .show();
    }
}
