/*
 * Lists the device's launcher apps and lets the user mark each one as locked, keeping the choices
 * across visits. onResume reads the saved per-position lock list, then LoadApps queries the
 * package manager off the main thread. Its onPostExecute realigns systemlocklist to the fresh app
 * order, hands it to the adapter and starts LoadIconsTask to fetch icons. The lock-all switch
 * edits chkStatus and systemlocklist by shared index. onPause gathers every entry other than
 * "unlock" into Globallocklist, saves both lists and the app-name cache, and passes the locked set
 * to Lockservice; a separate gallery toggle adds or removes a fixed set of gallery and
 * file-browser activity names in its own saved list.
 */
package com.drasator.websiteblocker.appblocker.appblockactivity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.drasator.websiteblocker.R;
import com.drasator.websiteblocker.appblocker.AppBlockerUtils;
import com.drasator.websiteblocker.appblocker.DataBaseHandler;
import com.drasator.websiteblocker.appblocker.DataHandler;
import com.drasator.websiteblocker.appblocker.Lockservice;
import com.drasator.websiteblocker.appblocker.StoreList;
import com.drasator.websiteblocker.base.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen for choosing which launcher apps and gallery screens are locked. systemlocklist runs
 * parallel to mAllApps: index i holds that app's package name when locked, or "unlock" when not.
 */
public class AppLockActivity extends BaseActivity {
    /**
     * Static, so it is shared by every instance of this screen and outlives any one of them;
     * LoadApps replaces it from a background thread, and the search box, lock-all handler and
     * setSystemApps read it on the main thread.
     */
    public static List<App> mAllApps;
    public static List<App> mApps3;
    /**
     * initialize resets contact_id to -1 each time the screen is built.
     */
    public static int contact_id = -51;
    public static int phone_id = -51;
    CheckBox ck;
    DataHandler dataHandler;
    /**
     * Filled from storage by getStoreList, then replaced by a new list in setSystemApps rather
     * than edited in place.
     */
    ArrayList<String> systemlocklist;
    /**
     * Cache from package name to display label, so labels are not looked up again on every load;
     * saved under TAG_APPNAMES in updateServiceList and guarded by synchronizing on the map
     * itself.
     */
    HashMap<String, String> appnames;
    ApplicationInfo applicationInfo;
    LinearLayout downloaded_apps, native_apps;
    AppBlockerUtils utils;
    ImageView gallery_lock_bt;
    TextView app_name, downloaded_apps_text, native_apps_text, lock_all_text;
    Switch lock_all_button;
    ProgressDialog myProgressDialog;
    PackageManager manager;
    Lockservice lockservice;

    /**
     * Packages left out of the app list; initialize adds AppBlockerUtils.current_package.
     */
    ArrayList<String> leftapps = new ArrayList<String>();
    public boolean mainmenu_show = false;
    /**
     * Gallery activity names switched together by the gallery toggle; replaced by the saved list
     * in initialize when one exists.
     */
    ArrayList<String> app_list_data = new ArrayList<>();
    public boolean has_phone = false;
    /**
     * True while the native tab is selected. When false, LoadApps loads nothing and its
     * onPostExecute only hides the progress bar, so the list keeps its current contents.
     */
    private boolean ONLY_SYSTEM_APPS = true;
    static final int DIALOG_UPLOAD_PROGRESS = 1;
    /**
     * Rebuilt on each updateServiceList call to hold only the locked package names.
     */
    ArrayList<String> Globallocklist = new ArrayList<>();

    /**
     * Set in initialize when the saved global lock list contains the settings package.
     */
    boolean is_setting_lock = false;
    ArrayList<String> SettingsList = new ArrayList<>();

    String TAG_APPNAMES = "appnames";
    /**
     * Before either tab reloads, updateServiceList(false) writes the current choices to storage
     * without passing them to Lockservice.
     */
    View.OnClickListener buttonclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == native_apps) {
                gallery_button.setVisibility(View.VISIBLE);
                updateServiceList(false);
                ONLY_SYSTEM_APPS = true;
                new LoadApps().execute("");

            } else if (v == downloaded_apps) {
                gallery_button.setVisibility(View.GONE);
                updateServiceList(false);
                ONLY_SYSTEM_APPS = false;
                new LoadApps().execute("");
            }
        }
    };
    String filename = "appname";

    @Override
    public int getLayoutID() {
        return R.layout.app_block_layout;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar's up arrow closes the screen.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void initialize() {

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Log.d("AppLockActivity", "Hello initialize applock oo001");
        // Keeps the soft keyboard hidden when the screen opens, even though the search field is on
        // it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        pbar = findViewById(R.id.pbar);
        pref = new DataBaseHandler(this);
        // Puts the package from AppBlockerUtils.current_package in leftapps, so loadInstalledApps
        // leaves it off the list.
        leftapps.add(AppBlockerUtils.current_package);
        // load cached application names
        appnames = StoreList.dSerailizedMapAppname(this, TAG_APPNAMES);
        if (appnames == null)
            appnames = new HashMap<>();

        adsLayout = findViewById(R.id.adsbanner);
        adsLayout.addView(getBanner());

        utils = new AppBlockerUtils();
        contact_id = -1;
        dataHandler = new DataHandler(this);
        lockservice = new Lockservice();
        // dSerailizedArrayList can return null when nothing was saved, hence the null check before
        // contains.
        SettingsList = StoreList.dSerailizedArrayList(this, "GlobalAppList");
        if (SettingsList != null) {
            if (SettingsList
                    .contains("com.android.settings"))
                is_setting_lock = true;
        }

        mAppsList = findViewById(R.id.appslist);
        final Intent i = new Intent(
                "com.drasator.android.NOTIFICATION_ACTION");
        i.putExtra("command", "add_existing");
        this.sendBroadcast(i);

        mAdapter = new AppListAdapter(this);
        native_apps = findViewById(R.id.v2_appslock_native);

        downloaded_apps = findViewById(R.id.v2_appslock_downloaded);

        native_apps_text = findViewById(R.id.v2_appslock_native_text);

        downloaded_apps_text = findViewById(R.id.v2_apps_downloaded_text);

        native_apps.setOnClickListener(buttonclick);

        downloaded_apps.setOnClickListener(buttonclick);

        searching = findViewById(R.id.searchtext);
        // The typed text narrows the list to the run of apps whose titles start with it.
        searching.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // mAllApps stays null until the first LoadApps finishes, so typing before then
                // changes nothing.
                if (mAllApps != null) {
                    mAdapter.setListItems(mAdapter.getFilterResult(mAllApps, s));
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        lock_all_text = findViewById(R.id.v2_lock_all_text);
        lock_all_button = findViewById(R.id.v2_lockall);
        // The saved state is applied before the listener below is attached, so restoring it does
        // not write it back.
        lock_all_button.setChecked(pref.getLockAllState());
        lock_all_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    pref.setLockAllState(true);
                } else {
                    pref.setLockAllState(false);
                }
            }
        });

        gallery_lock_bt = findViewById(R.id.gallery_lock_button);
        gallery_button = findViewById(R.id.linearLayout11);
        app_name = findViewById(R.id.app_text);

        // This click handler picks its branch by the label text, which setLockBg and this handler
        // keep in step, not by the switch's checked state.
        lock_all_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the adapter's current checkbox array when it has one, otherwise keeps the
                // previous chkStatus.
                if (mAdapter.getArrayCk() != null) {
                    chkStatus = mAdapter.getArrayCk();
                }


                // "Lock All" is shown while at least one app is unlocked, so this branch locks
                // everything.
                if (lock_all_text.getText().toString().equals("Lock All")) {
                    // Index i is used in chkStatus, systemlocklist and mAllApps together. All three
                    // must have the same length and order.
                    for (int i = 0; i < chkStatus.length; i++) {
                        chkStatus[i] = true;
                        // On the native tab the saved list is updated as well; on the downloaded
                        // tab only the checkboxes change.
                        if (ONLY_SYSTEM_APPS) {
                            systemlocklist.set(i, mAllApps.get(i).getPackageName());
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                    lock_all_text.setText("Unlock All");
                    gallery_lock_bt.setBackgroundResource(R.drawable.ic_launcher_background);
                    app_name.setTextColor(getResources().getColor(R.color.mygreen));
                    // Locking all also switches the gallery lock on, the same as pressing the
                    // gallery button while it is off.
                    dataHandler.setActivateState(AppLockActivity.this, true);
                    setGalleryActive();
                } else {
                    // Guards against no list having been loaded yet, so pressing the switch early
                    // does nothing to the arrays.
                    if (chkStatus != null && chkStatus.length > 0) {
                        for (int i = 0; i < chkStatus.length; i++) {
                            chkStatus[i] = false;
                            if (ONLY_SYSTEM_APPS && systemlocklist != null) {
                                systemlocklist.set(i, "unlock");
                            }
                        }
                    }
                    mAdapter.notifyDataSetChanged();

                    if (lock_all_text != null) {
                        lock_all_text.setText("Lock All");
                    }
                    dataHandler.setActivateState(AppLockActivity.this, false);
                    gallery_lock_bt.setBackgroundResource(R.drawable.ic_launcher_background);
                    app_name.setTextColor(getResources().getColor(R.color.light_grey));
                    setGalleryDeative();
                }
            }
        });

        // A saved gallery list replaces the empty default, so the toggle edits what an earlier
        // visit stored.
        ArrayList<String> saved_gallery_list = StoreList.dSerailizedArrayList(this, "GlobalAppListGallery");

        if (saved_gallery_list != null) {
            app_list_data = saved_gallery_list;
        }


        gallery_lock_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleActivate();
            }
        });

        initSet();
        mAppsList.setSelection(6);
    }

    /**
     * Rebuilds systemlocklist to match the current mAllApps order, keeping only saved locks whose
     * app is still listed. Example: apps [A, B, C] with saved list [B, X] gives [unlock, B,
     * unlock].
     */
    private void setSystemApps() {

        // Walks mAllApps in order so that position j of the new list matches row j of the adapter.
        ArrayList<String> temp_list = new ArrayList<String>();
        for (int j = 0; j < mAllApps.size(); j++) {
            if (systemlocklist
                    .contains(mAllApps
                            .get(j)
                            .getPackageName())) {
                temp_list
                        .add(mAllApps
                                .get(j)
                                .getPackageName());
            } else {
                temp_list
                        .add("unlock");
            }

        }
        // Clears the old list before dropping it, then takes the rebuilt one.
        if (systemlocklist.size() > 0)
            systemlocklist.clear();
        systemlocklist = temp_list;
        mAdapter.lockListItem(systemlocklist);
        mAdapter.setListItems(mAllApps);
        mAppsList.setDivider(null);
        mAppsList.setAdapter(mAdapter);
        // Icons are fetched after the rows are set, from a snapshot array of the current apps.
        new LoadIconsTask().execute(mAllApps.toArray(new App[]{}));
        // Clearing the search field fires the TextWatcher with empty text, which refilters the
        // full list.
        searching.setText("");

    }


    private List<App> loadInstalledApps(boolean system,
                                         boolean getSysPackages) {
        System.out.println("Test Before Load 1 ");
        // Only activities matching MAIN with the LAUNCHER category are returned, so apps without a
        // launcher entry never appear; the sorted order becomes the index that setSystemApps
        // aligns systemlocklist to.
        List<App> apps = new ArrayList<>();
        PackageManager pm = getPackageManager();
        pm.getInstalledPackages(PackageManager.GET_META_DATA);
        Intent mainIntent = new Intent(Intent.ACTION_MAIN,
                null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolveInfoList = pm
                .queryIntentActivities(mainIntent, 0);
        System.out.println("Test Before Load 2 "
                + resolveInfoList.size());
        for (ResolveInfo resolveInfo : resolveInfoList) {
            ApplicationInfo appInfo = resolveInfo.activityInfo.applicationInfo;
            App newInfo = new App();
            // Label comes from the appnames cache when present, otherwise from the package
            // manager, and is then cached.
            newInfo.setTitle(getAppName(appInfo.packageName));
            newInfo.setPackageName(appInfo.packageName);
            // Skips packages listed in leftapps.
            if (!leftapps.contains(appInfo.packageName)) {
                apps.add(newInfo);
            }
        }
        // sort
        Collections.sort(apps, new IgnoreCaseComparator());

        System.out.println("Test Before Load 3  " + apps.size());
        System.out.println("load step 5");
        return apps;
    }


    // retrieve application name and store in cache map
    private String getAppName(String package_name) {

        // Cache hit: no package manager call is made.
        if (appnames != null && appnames.containsKey(package_name)) {
            String app_name = appnames.get(package_name);
            System.out.println("Found old " + app_name);
            return app_name;
        } else {
            // Cache miss: looks the label up and stores it, so the next load finds it in appnames.
            String app_name = getAppLabel(this, package_name);
            System.out.println("Found new " + app_name);
            // LoadApps runs this in the background while onPause may be saving the map.
            synchronized (appnames) {
                appnames.put(package_name, app_name);
            }
            return app_name;

        }
    }

    /**
     * Returns the app's label from the package manager, or "Application" when the package cannot
     * be found.
     */
    private String getAppLabel(Context context, String pkgName) {
        String retVal;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(pkgName, 0);
            retVal = (String) context.getPackageManager().getApplicationLabel(ai);
        } catch (final PackageManager.NameNotFoundException e) {
            retVal = "Application";
            e.printStackTrace();
        }
        return retVal;
    }

    /**
     * Builds an App filled with fixed placeholder values.
     */
    private App getDummyApp() {
        App app = new App();
        app.setTitle("title");
        app.setPackageName("packageName");
        app.setVersionName("versionName");
        app.setVersionCode(100);
        app.setDescription("description");
        app.setLockInfo("lockinfo");
        app.setPackageInfo("package info");
        return app;
    }

    /**
     * Stores the lookup in the applicationInfo field; when the lookup fails the field keeps
     * whatever an earlier call left, and "???" is returned only when it is still null.
     */
    private String getName(PackageManager pm, String packageName) {
        try {
            applicationInfo = pm.getApplicationInfo(packageName, 0);
        } catch (final PackageManager.NameNotFoundException ignored) {
        }
        return (String) (applicationInfo != null ? pm
                .getApplicationLabel(applicationInfo) : "???");
    }

    /**
     * Collects every entry other than "unlock" (ignoring case) into Globallocklist; for example
     * [unlock, com.a, unlock] gives [com.a]. Saves systemlocklist under "SystemAppList" and
     * Globallocklist under "GlobalAppList". Only when is_destroy is true, as from onPause, is the
     * list also passed to Lockservice.
     */
    private void updateServiceList(boolean is_destroy) {
        // search through systemlocklist for all active (not 'unlock')
        // item first
        if (Globallocklist != null && Globallocklist.size() > 0)
            Globallocklist.clear();
        if (systemlocklist != null) {
            for (int i = 0; i < systemlocklist.size(); i++) {

                if (!systemlocklist.get(i).equalsIgnoreCase("unlock")) {
                    Globallocklist.add(systemlocklist.get(i));
                }
            }
        }

        if (systemlocklist != null) {
            StoreList.SerailizedArrayList(systemlocklist, this, "SystemAppList");
        }

        if (Globallocklist != null) {
            StoreList.SerailizedArrayList(Globallocklist, this, "GlobalAppList");
            if (is_destroy) {
                Lockservice.updatedArrayList(Globallocklist);
            }

            if (appnames != null) {
                // Locks the map so a LoadApps still adding names in the background does not change
                // it while it is being saved.
                synchronized (appnames) {
                    StoreList.SerailizedMapAppname(appnames, this, TAG_APPNAMES);
                }
            }
        }

    }

    /**
     * Reads the saved per-position list; when nothing was saved it starts empty, and setSystemApps
     * then fills it with "unlock" for every app.
     */
    private void getStoreList() {

        systemlocklist = StoreList.dSerailizedArrayList(this, "SystemAppList");
        if (systemlocklist == null) {
            systemlocklist = new ArrayList<String>();
        }
    }

    @SuppressLint("StaticFieldLeak")
    class LoadApps extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            // Both branches load the same way; loadInstalledApps runs here on a background thread
            // because querying every launcher activity can be slow.
            if (ONLY_SYSTEM_APPS) {
                if (mAllApps == null) {
                    System.out.println("Test Before Load 0 ");
                    mAllApps = loadInstalledApps(ONLY_SYSTEM_APPS, true);
                    System.out.println("Test After Load 01 ");
                } else {
                    mAllApps = loadInstalledApps(ONLY_SYSTEM_APPS, true);
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Shows the progress bar until onPostExecute hides it.
            pbar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (ONLY_SYSTEM_APPS) {
                System.out.println("Test After Load 02 ");
                // Realigns the saved locks to the newly loaded order before anything reads
                // chkStatus or systemlocklist by index.
                setSystemApps();
                try {
                    native_apps
                            .setBackgroundColor(getResources()
                                    .getColor(
                                            R.color.list_background_pressed));
                    downloaded_apps
                            .setBackgroundColor(getResources()
                                    .getColor(
                                            R.color.list_background));
                    downloaded_apps_text
                            .setTextColor(getResources().getColor(
                                    R.color.deep_white));
                    native_apps_text.setTextColor(getResources()
                            .getColor(R.color.solid_green));
                    // Sets the lock-all label to match the freshly loaded checkboxes.
                    setLockBg();
                    searching.getText().clear();

                    System.out.println("Test After Load 03 ");

                } catch (Exception e) {
                }
            }
            pbar.setVisibility(View.GONE);
        }
    }

    public void onPause() {
        // Saves and passes on the lock list before the activity is paused, so leaving the screen
        // applies the user's choices.
        updateServiceList(true);
        super.onPause();
    }

    public void onResume() {
        // Rereads the saved list on each resume, then reloads the apps so the list reflects
        // packages installed or removed meanwhile.
        getStoreList();
        System.out.println("inside on resume here 01");
        new LoadApps().execute("");
        mainmenu_show = true;
        super.onResume();

    }


    /**
     * Shows "Unlock All" only when every adapter checkbox is set; for example [true, false, true]
     * gives "Lock All". An empty array leaves is_all_lock true and shows "Unlock All".
     */
    public void setLockBg() {
        chkStatus = mAdapter.getArrayCk();
        boolean is_all_lock = true;
        for (int i = 0; i < chkStatus.length; i++) {

            if (chkStatus[i] == false) {
                is_all_lock = false;

            }
        }
        if (!is_all_lock) {
            lock_all_text.setText("Lock All");
        } else {
            lock_all_text.setText("Unlock All");
        }
    }

    public void hideKeyBoard() {
        InputMethodManager inputManager = (InputMethodManager) this
                .getSystemService(this.INPUT_METHOD_SERVICE);

        // check if no view has focus:
        View view = this.getCurrentFocus();
        // Nothing has focus, so there is no window token to hide the keyboard from.
        if (view == null)
            return;

        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // set gallary deactive
    public void setGalleryDeative() {
        if (app_list_data != null) {
            app_list_data.remove("com.android.gallery3d.app.Gallery");
            app_list_data.remove("com.htc.album.AlbumTabSwitchActivity");
            app_list_data.remove("com.sec.android.gallery3d.app.DialogPicker");
            app_list_data.remove("com.htc.album.AlbumMain.ActivityMainDropList");
            app_list_data.remove("com.htc.album.MainActivity");
            app_list_data.remove("com.sonyericsson.video.browser.MainBrowserActivity");
            app_list_data.remove("com.sonyericsson.album.grid.GridActivity");
            app_list_data.remove("com.rhmsoft.fm.FileManage");
            app_list_data.remove("com.sec.android.app.videoplayer.activity.MainTab");
            app_list_data.remove("org.openintents.filemanager");
            app_list_data.remove("com.estrongs.android.pop.view.FileExplorerAc");
            app_list_data.remove("com.sonyericsson.gallery.Gallery");
            app_list_data.remove("com.arcsoft.quickview.QuickViewActivity");
            app_list_data.remove("com.sec.android.app.camera.ReviewImage");
            app_list_data.remove("com.sec.android.app.myfiles.MainActivity");
            app_list_data.remove("com.cooliris.media.Gallery");
            app_list_data.remove("com.sec.android.gallery3d.app.Gallery");
            new Lockservice();
            Lockservice.updatedArrayListGallery(app_list_data);
            StoreList.SerailizedArrayList(app_list_data, this, "GlobalAppListGallery");

        }
    }

    // set gallary Active
    public void setGalleryActive() {

        if (app_list_data != null) {
            if (!app_list_data
                    .contains("com.sec.android.gallery3d.app.DialogPicker"))
                app_list_data.add("com.sec.android.gallery3d.app.DialogPicker");

            if (!app_list_data.contains("com.android.gallery3d.app.Gallery"))
                app_list_data.add("com.android.gallery3d.app.Gallery");

            if (!app_list_data.contains("com.htc.album.AlbumTabSwitchActivity"))
                app_list_data.add("com.htc.album.AlbumTabSwitchActivity");

            if (!app_list_data.contains("com.htc.album.MainActivity"))
                app_list_data.add("com.htc.album.MainActivity");

            if (!app_list_data
                    .contains("com.htc.album.AlbumMain.ActivityMainDropList"))
                app_list_data.add("com.htc.album.AlbumMain.ActivityMainDropList");

            if (!app_list_data
                    .contains("com.sonyericsson.video.browser.MainBrowserActivity"))
                app_list_data.add("com.sonyericsson.video.browser.MainBrowserActivity");

            if (!app_list_data
                    .contains("com.sonyericsson.album.grid.GridActivity"))
                app_list_data.add("com.sonyericsson.album.grid.GridActivity");

            if (!app_list_data.contains("com.rhmsoft.fm.FileManage"))
                app_list_data.add("com.rhmsoft.fm.FileManage");

            if (!app_list_data
                    .contains("com.sec.android.app.videoplayer.activity.MainTab"))
                app_list_data.add("com.sec.android.app.videoplayer.activity.MainTab");

            if (!app_list_data
                    .contains("org.openintents.filemanager"))
                app_list_data.add("org.openintents.filemanager");

            if (!app_list_data
                    .contains("com.estrongs.android.pop.view.FileExplorerAc"))
                app_list_data.add("com.estrongs.android.pop.view.FileExplorerAc");

            if (!app_list_data
                    .contains("com.sonyericsson.gallery.Gallery"))
                app_list_data.add("com.sonyericsson.gallery.Gallery");

            if (!app_list_data
                    .contains("com.arcsoft.quickview.QuickViewActivity"))
                app_list_data.add("com.arcsoft.quickview.QuickViewActivity");

            if (!app_list_data
                    .contains("com.sec.android.app.camera.ReviewImage"))
                app_list_data.add("com.sec.android.app.camera.ReviewImage");

            if (!app_list_data
                    .contains("com.sec.android.app.myfiles.MainActivity"))
                app_list_data.add("com.sec.android.app.myfiles.MainActivity");

            if (!app_list_data
                    .contains("com.cooliris.media.Gallery"))
                app_list_data.add("com.cooliris.media.Gallery");

            if (!app_list_data
                    .contains("com.sec.android.gallery3d.app.Gallery"))
                app_list_data.add("com.sec.android.gallery3d.app.Gallery");

            new Lockservice();
            Lockservice.updatedArrayListGallery(app_list_data);
            StoreList.SerailizedArrayList(app_list_data, this, "GlobalAppListGallery");
        }
    }

    /**
     * Flips the stored activate state and adds or removes the gallery names to match; the label
     * turns green when active and grey when not.
     */
    public void handleActivate() {

        if (dataHandler.getActivateState(AppLockActivity.this)) {
            dataHandler.setActivateState(AppLockActivity.this, false);
            gallery_lock_bt.setBackgroundResource(R.mipmap.ic_launcher);
            app_name.setTextColor(getResources().getColor(R.color.light_grey));
            setGalleryDeative();
        } else {
            gallery_lock_bt.setBackgroundResource(R.mipmap.ic_launcher);
            app_name.setTextColor(getResources().getColor(R.color.mygreen));
            dataHandler.setActivateState(AppLockActivity.this, true);
            setGalleryActive();
        }
    }

    /**
     * Sets the gallery button image when the screen opens.
     */
    public void initSet() {

        if (dataHandler.getActivateState(AppLockActivity.this)) {
            gallery_lock_bt.setBackgroundResource(R.mipmap.ic_launcher);
        } else {
            gallery_lock_bt.setBackgroundResource(R.mipmap.ic_launcher);
        }

    }

    /**
     * Builds a map from package name to launcher icon off the main thread, then redraws the list
     * once it is done.
     */
    private class LoadIconsTask extends AsyncTask<App, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(App... params) {
            Map<String, Drawable> iconCache = new HashMap<>();
            // Stores the package manager in the shared manager field.
            manager = getPackageManager();
            for (App app : params) {
                Drawable icon = null;
                String packageName = app.getPackageName();

                try {
                    Intent intent = manager.getLaunchIntentForPackage(packageName);
                    // A package with no launch intent, or one that cannot be found, is mapped to a
                    // null icon.
                    if (intent != null) {
                        icon = manager.getActivityIcon(intent);
                    }
                }catch (PackageManager.NameNotFoundException e) {
                    Log.e("ERROR", "Unable to find icon for package '" + packageName + "': " + e.getMessage());
                }

                // Apps that share a package name share a single map entry.
                iconCache.put(app.getPackageName(), icon);
            }
            // Hands the whole map to the adapter from the background thread; the redraw waits for
            // onPostExecute on the main thread.
            mAdapter.setIcons(iconCache);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            System.out.println("CALLING referesh 1");
            mAdapter.notifyDataSetChanged();
        }
    }

    private AppListAdapter mAdapter;
    private EditText searching;
    public ListView mAppsList;
    /**
     * Refreshed from mAdapter.getArrayCk() before use; the lock-all handler writes into it by
     * index.
     */
    private boolean[] chkStatus;
    private LinearLayout adsLayout;
    RelativeLayout gallery_button;
    private ProgressBar pbar;
    /**
     * Keeps the lock-all switch state between visits.
     */
    private DataBaseHandler pref;
}
