/*
 * Shows one of two lists chosen by a switch stored in MediaPreferences: intruder images from
 * HiddenDataBase when the switch is on, and the blocked URL history from BloackedDataBase when it
 * is off. Each list has its own background task. Its onPostExecute stores the result in a fragment
 * field, builds the adapter and sets which of the image list, history panel and no-data view is
 * visible. onResume and every switch change run the task that matches the switch. The floating
 * button clears the visible list after a confirmation dialog and then reloads it.
 */
package com.drasator.websiteblocker.websitebolcker.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drasator.websiteblocker.R;
import com.drasator.websiteblocker.base.BaseFragment;
import com.drasator.websiteblocker.firebase.FirebaseUtils;
import com.drasator.websiteblocker.hidden.HiddenDataBase;
import com.drasator.websiteblocker.hidden.HiddenItem;
import com.drasator.websiteblocker.websitebolcker.AppUtils.MediaPreferences;
import com.drasator.websiteblocker.websitebolcker.adapter.HiddenListAdapter;
import com.drasator.websiteblocker.websitebolcker.adapter.HistoryAdapter;
import com.drasator.websiteblocker.websitebolcker.database.BloackedDataBase;
import com.drasator.websiteblocker.websitebolcker.database.POJO;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IntruderFragment extends BaseFragment {

    private HiddenDataBase hiddenDataBase;
    private SwitchCompat switchCompat;
    private TextView on_off;
    private MediaPreferences mediaPreferences;
    private RecyclerView recyclerViewHidden, recyclerViewPOJO;
    /**
     * Replaced by AsycnTaskHidden with each loaded list. Its size decides whether clear-all offers
     * the delete dialog.
     */
    private ArrayList<HiddenItem> hiddenItems = new ArrayList<>();
    /**
     * Assigned only when a load returns at least one image, and used by deleteAllItemHidden to
     * notify the list.
     */
    private HiddenListAdapter hiddenListAdapter;
    /**
     * no_data is shared by both modes, and pojoRL wraps the history list.
     */
    private RelativeLayout no_data, pojoRL;
    private BloackedDataBase bloackedDataBase;
    /**
     * Replaced by AsycnTaskPOJO with each loaded history list, and read by the clear-all button.
     */
    private List<POJO> pojoList = new ArrayList<>();
    /**
     * Assigned only when the history load returns at least one row, and used by deleteAllItemPojo.
     */
    private HistoryAdapter historyAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_intruder, container, false);
        mediaPreferences = new MediaPreferences(getContext());
        hiddenDataBase = new HiddenDataBase(getContext());
        bloackedDataBase = new BloackedDataBase(getContext());
        switchCompat = view.findViewById(R.id.switchBtn);
        on_off = view.findViewById(R.id.on_off);
        no_data = view.findViewById(R.id.no_data);
        pojoRL = view.findViewById(R.id.rl1);

        // The initial state is set before the listener is attached, so these setChecked calls do
        // not fire it.
        if (mediaPreferences.isEnableHiddenCamera()) {
            switchCompat.setChecked(true);
            on_off.setText(getResources().getString(R.string.on));
        } else {
            switchCompat.setChecked(false);
            on_off.setText(getResources().getString(R.string.off));
        }
        // Switch on shows intruder photos, switch off shows the blocked URL history
        switchCompat.setOnCheckedChangeListener((compoundButton, b) -> {

            // Saves each change so that onResume and the next onCreateView show the same mode.
            mediaPreferences.enableHiddenCamera(switchCompat.isChecked());
            if (switchCompat.isChecked()) {
                FirebaseUtils.applyFirebaseAnalytics(getContext(), "AN_FIRBASE_INTRUDER_SWITCH_ON");
                on_off.setText(getResources().getString(R.string.on));
                new AsycnTaskHidden(IntruderFragment.this).execute();
            } else {
                FirebaseUtils.applyFirebaseAnalytics(getContext(), "AN_FIRBASE_INTRUDER_SWITCH_OFF");
                on_off.setText(getResources().getString(R.string.off));
                new AsycnTaskPOJO(IntruderFragment.this).execute();
            }

        });

        recyclerViewHidden = view.findViewById(R.id.recyclerView);
        recyclerViewPOJO = view.findViewById(R.id.recyclerView2);

        // Clear-all acts on whichever list the switch currently shows.
        View floatingActionButton = view.findViewById(R.id.fab);
        floatingActionButton.setOnClickListener(view1 -> {
            FirebaseUtils.applyFirebaseAnalytics(getContext(), "AN_FIRBASE_INTRUDER_CLEAR_ALL_BTN");
            // The tasks fill these list fields, which start empty. A non-empty list means the
            // matching adapter was created in the same onPostExecute, so the delete dialog has an
            // adapter to notify.
            if (!switchCompat.isChecked()) {
                if (pojoList.size() > 0) {
                    deleteAllItemPojo(getContext());
                } else {
                    Toast.makeText(getContext(), "No Data", Toast.LENGTH_SHORT).show();
                }

            } else {
                if (hiddenItems.size() > 0) {
                    deleteAllItemHidden(getContext());
                } else {
                    Toast.makeText(getContext(), "No Data", Toast.LENGTH_SHORT).show();
                }
            }
            showFullAds();
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, using the switch state restored in onCreateView.
        if (!switchCompat.isChecked()) {
            new AsycnTaskPOJO(IntruderFragment.this).execute();
        } else {
            new AsycnTaskHidden(IntruderFragment.this).execute();
        }
    }

    /**
     * Loads intruder images off the main thread. It is static with a WeakReference so it does not
     * keep the fragment alive.
     */
    private static class AsycnTaskHidden extends AsyncTask<Void, Void, ArrayList<HiddenItem>> {

        private WeakReference<IntruderFragment> weakReference;
        /**
         * Overwritten in doInBackground, while onPostExecute works from its parameter.
         */
        private ArrayList<HiddenItem> hiddenItemList;

        private AsycnTaskHidden(IntruderFragment intruderFragment) {
            this.weakReference = new WeakReference<>(intruderFragment);
            hiddenItemList = new ArrayList<>();
        }

        @Override
        protected ArrayList<HiddenItem> doInBackground(Void... voids) {
            // The user may have left the screen while the task waited.
            if (weakReference.get() == null) return null;
            // Reads the fragment's hiddenDataBase on the background thread. A null result makes
            // onPostExecute return early.
            hiddenItemList = weakReference.get().hiddenDataBase.getAllImages();
            return hiddenItemList;
        }

        @Override
        protected void onPostExecute(ArrayList<HiddenItem> hiddenItemList) {
            super.onPostExecute(hiddenItemList);
            if (hiddenItemList == null || weakReference.get() == null || weakReference.get().getContext() == null) return;
            // Stored so the clear-all button sees the current count. The history panel is hidden
            // because this is image mode.
            weakReference.get().hiddenItems = hiddenItemList;
            weakReference.get().pojoRL.setVisibility(View.GONE);
            // An empty list shows the no-data view. Otherwise each load builds a new adapter and a
            // vertical LinearLayoutManager.
            if (hiddenItemList.size() == 0) {
                weakReference.get().no_data.setVisibility(View.VISIBLE);
                weakReference.get().recyclerViewHidden.setVisibility(View.GONE);
            } else {
                weakReference.get().no_data.setVisibility(View.GONE);
                weakReference.get().recyclerViewHidden.setVisibility(View.VISIBLE);
                weakReference.get().hiddenListAdapter = new HiddenListAdapter(weakReference.get().getContext(), hiddenItemList);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(weakReference.get().getContext(), RecyclerView.VERTICAL, false);
                weakReference.get().recyclerViewHidden.setLayoutManager(linearLayoutManager);
                weakReference.get().recyclerViewHidden.setAdapter(weakReference.get().hiddenListAdapter);
            }
        }
    }

    /**
     * Yes deletes every image, notifies the current adapter and reloads through AsycnTaskHidden,
     * which then shows the no-data view. The adapter is set here because the caller requires a
     * non-empty hiddenItems.
     */
    private void deleteAllItemHidden(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage("Do you want to delete all data ?")
                .setPositiveButton("Yes", (dialog, whichButton) -> {
                    hiddenDataBase.removeAll();
                    hiddenListAdapter.notifyDataSetChanged();
                    new AsycnTaskHidden(IntruderFragment.this).execute();
                    Toast.makeText(getContext(), "Deleted Successfully", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                })
                .setNegativeButton("Not Now", (dialog, whichButton) -> dialog.dismiss())
                .setIcon(R.drawable.app_icon)
                .setCancelable(false);
        // This later call overrides the setCancelable(false) in the chain, so back or an outside
        // touch dismisses the dialog.
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Same flow for the URL history: deleteHistroyData clears it, then AsycnTaskPOJO reloads and
     * shows the no-data view.
     */
    private void deleteAllItemPojo(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage("Do you want to delete all data ?")
                .setPositiveButton("Yes", (dialog, whichButton) -> {
                    bloackedDataBase.deleteHistroyData();
                    historyAdapter.notifyDataSetChanged();
                    new AsycnTaskPOJO(IntruderFragment.this).execute();
                    Toast.makeText(getContext(), "Deleted Successfully", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                })
                .setNegativeButton("Not Now", (dialog, whichButton) -> dialog.dismiss())
                .setIcon(R.drawable.app_icon)
                .setCancelable(false);
        builder.setCancelable(true);
        builder.show();
    }


    /**
     * Loads the blocked URL history off the main thread, with the same weak-reference guard as the
     * image task.
     */
    private static class AsycnTaskPOJO extends AsyncTask<Void, Void, List<POJO>> {

        private WeakReference<IntruderFragment> weakReference;
        private List<POJO> pojoList;

        private AsycnTaskPOJO(IntruderFragment intruderFragment) {
            this.weakReference = new WeakReference<>(intruderFragment);
            this.pojoList = new ArrayList<>();
        }

        @Override
        protected List<POJO> doInBackground(Void... voids) {
            if (weakReference.get() == null) return null;
            pojoList = weakReference.get().bloackedDataBase.fetchAllBlockedUrlHistory();
            // Reversed on the background thread so the last row returned is shown first; e.g. rows
            // A, B, C appear as C, B, A.
            Collections.reverse(pojoList);
            return pojoList;
        }

        @Override
        protected void onPostExecute(List<POJO> pojoList) {
            super.onPostExecute(pojoList);
            if (pojoList == null || weakReference.get() == null || weakReference.get().getContext() == null) return;
            // Stored for the clear-all check. The image list is hidden because this is history
            // mode.
            weakReference.get().pojoList = pojoList;
            weakReference.get().recyclerViewHidden.setVisibility(View.GONE);
            // An empty history shows no_data and hides pojoRL. Otherwise a new HistoryAdapter and
            // layout manager are attached to recyclerViewPOJO.
            if (pojoList.size() == 0) {
                weakReference.get().no_data.setVisibility(View.VISIBLE);
                weakReference.get().pojoRL.setVisibility(View.GONE);
            } else {
                weakReference.get().no_data.setVisibility(View.GONE);
                weakReference.get().pojoRL.setVisibility(View.VISIBLE);
                weakReference.get().historyAdapter = new HistoryAdapter(weakReference.get().getContext(), pojoList);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(weakReference.get().getContext(), RecyclerView.VERTICAL, false);

                weakReference.get().recyclerViewPOJO.setLayoutManager(linearLayoutManager);
                weakReference.get().recyclerViewPOJO.setAdapter(weakReference.get().historyAdapter);
            }
        }
    }
}
