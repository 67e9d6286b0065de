/*
 * Holds shared helpers for dashboard fragments. The ad helpers use getActivity(), so they need an
 * attached fragment, while the dialog helpers take an explicit Context. The three protection
 * descriptions share one OK-only dialog through showInfoDialog. showBlockDialog shows a bottom
 * sheet whose two options each close it and call the matching BlockPromptListener method.
 */
package com.drasator.websiteblocker.base;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.adshandler.AHandler;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.drasator.websiteblocker.R;
import com.drasator.websiteblocker.listener.BlockPromptListener;
import com.drasator.websiteblocker.noticleaner.PermissionUtils;

/**
 * Base of the dashboard pages: ad views, the notification-access request, the protection info
 * dialogs and the block chooser.
 */
public class BaseFragment extends Fragment {

    /**
     * getActivity() is null while the fragment is not attached, so the three ad helpers are for
     * use only while the fragment is attached.
     */
    public View getNativeMedium() {
        return AHandler.getInstance().getNativeMedium(getActivity());
    }

    public void showFullAds() {
        AHandler.getInstance().showFullAds(getActivity(), false);
    }

    public void showRemoveAds() {
        AHandler.getInstance().showRemoveAdsPrompt(getActivity());
    }

    /**
     * Opens the notification-listener settings and shows the guide on top of them.
     */
    public void askNotificationPermission(Context context) {
        // Same order as BaseActivity.askNotificationPermission: the settings screen is started
        // first, then the guide is shown.
        context.startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
        PermissionUtils.showPermission(context, context.getString(R.string.app_name));
    }

    public void showAdultDialog(Context context) {
        showInfoDialog(context, "Adult Content Protection",
                "Blocks adult websites and searches for adult words in your browser.");
    }

    public void showVoilenceDialog(Context context) {
        showInfoDialog(context, "Violence Protection",
                "Blocks websites and searches about violence in your browser.");
    }

    public void showGamblingDialog(Context context) {
        showInfoDialog(context, "Gambling Protection",
                "Blocks gambling and betting websites and searches in your browser.");
    }

    /**
     * The dialog has a single OK button that only dismisses it, so the three callers get no result
     * back.
     */
    private void showInfoDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * The block chooser: website/word blocking or app blocking, handed back to the listener.
     */
    public void showBlockDialog(Context context, BlockPromptListener listener) {
        BottomSheetDialog dialog = new BottomSheetDialog(context);
        View view = View.inflate(context, R.layout.bottomsheet, null);
        // Dismissing before the listener call means the sheet is gone even if the listener opens
        // another screen; closing the sheet any other way calls neither listener method.
        view.findViewById(R.id.openWebsiteBlock).setOnClickListener(v -> {
            dialog.dismiss();
            listener.openWebsiteBlock();
        });
        view.findViewById(R.id.openAppBlock).setOnClickListener(v -> {
            dialog.dismiss();
            listener.openAppBlock();
        });
        dialog.setContentView(view);
        dialog.show();
    }
}
