/*
 * Shows two switches that turn gambling and violence protection on or off, each stored in
 * MediaPreferences, plus help icons that open explanation dialogs. A tap stores the new state and,
 * when switching on, also calls showRemoveAds. onResume shows a switch as on only when its stored
 * flag is true and Slave.hasPurchased reports a purchase, and it leaves the stored flags
 * unchanged.
 */
package com.drasator.websiteblocker.websitebolcker.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import app.server.v2.Slave;

import com.drasator.websiteblocker.R;
import com.drasator.websiteblocker.base.BaseFragment;
import com.drasator.websiteblocker.firebase.FirebaseUtils;
import com.drasator.websiteblocker.websitebolcker.AppUtils.MediaPreferences;

public class SuperSupportFragment extends BaseFragment {

  private SwitchCompat toggleButton_gambling, toggleButton_violence;
  private MediaPreferences mediaPreferences;

  @Override
  @Nullable
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.superprotected_layout, container, false);

    mediaPreferences = new MediaPreferences(getActivity());
    toggleButton_gambling = root.findViewById(R.id.toggleButton_gambling);
    toggleButton_violence = root.findViewById(R.id.toggleButton_violence);
    // A click listener rather than a checked-change listener, so the setChecked calls in onResume
    // neither log events nor write preferences; only user taps do.
    toggleButton_gambling.setOnClickListener(v -> {
      if (toggleButton_gambling.isChecked()) {
        FirebaseUtils.applyFirebaseAnalytics(getContext(), "AN_FIRBASE_SUPER_GAMBLING_SWITCH_ON");
        mediaPreferences.setSuperProtectionGamble(true);
        showRemoveAds();
      } else {
        FirebaseUtils.applyFirebaseAnalytics(getContext(), "AN_FIRBASE_SUPER_GAMBLING_SWITCH_OFF");
        mediaPreferences.setSuperProtectionGamble(false);

      }

    });

    toggleButton_violence.setOnClickListener(v -> {
      if (toggleButton_violence.isChecked()) {
        FirebaseUtils.applyFirebaseAnalytics(getContext(), "AN_FIRBASE_SUPER_VIOLENCE_SWITCH_ON");
        mediaPreferences.setSuperProtectionViolence(true);
        showRemoveAds();
      } else {
        FirebaseUtils.applyFirebaseAnalytics(getContext(), "AN_FIRBASE_SUPER_VIOLENCE_SWITCH_OFF");
        mediaPreferences.setSuperProtectionViolence(false);
      }

    });

    // ivQues1 opens the violence dialog and ivQues2 the gambling dialog.
    root.findViewById(R.id.ivQues1).setOnClickListener(v -> showVoilenceDialog(getContext()));
    root.findViewById(R.id.ivQues2).setOnClickListener(v -> showGamblingDialog(getContext()));
    return root;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Example: gambling stored true with no purchase shows that switch off while the flag stays
    // true, so it shows on again once a purchase is reported.
    boolean purchased = Slave.hasPurchased(getContext());

    if (mediaPreferences.getSuperProtectionGamble() && purchased) {
      toggleButton_gambling.setChecked(true);
    } else {
      toggleButton_gambling.setChecked(false);
    }

    if (mediaPreferences.getSuperProtectionViolence() && purchased) {
      toggleButton_violence.setChecked(true);
    } else {
      toggleButton_violence.setChecked(false);
    }
  }
}
