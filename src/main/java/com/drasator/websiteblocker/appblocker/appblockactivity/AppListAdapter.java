/*
 * Backs the app-lock list: each row shows an app's title and icon with two toggles, one locking
 * the app and one blocking its notifications. Lock state lives in chkStatus and the caller's
 * locklist, both indexed by absolute position in the full app list, while mApps may be a filtered
 * slice starting at firstIndex. lockListItem must be called before setListItems, which builds
 * chkStatus from locklist, and setListItems must run before the list is shown. Toggle changes go
 * straight to BloackedDataBase, and AppLockActivity's contacts and phone apps are locked as a
 * pair.
 */
package com.drasator.websiteblocker.appblocker.appblockactivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.drasator.websiteblocker.R;
import com.drasator.websiteblocker.appblocker.DataHandler;
import com.drasator.websiteblocker.appblocker.StoreList;
import com.drasator.websiteblocker.bus.SimpleEvent;
import com.drasator.websiteblocker.websitebolcker.AppUtils.Utils;
import com.drasator.websiteblocker.websitebolcker.database.BloackedDataBase;
import com.drasator.websiteblocker.websitebolcker.database.POJO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class AppListAdapter extends BaseAdapter {

    Context mContext;
    private List<App> mApps;
    private LayoutInflater mInflater;
    /**
     * One lock flag per absolute index; its length equals locklist's size, and setListItems
     * rebuilds it.
     */
    private boolean[] chkStatus;
    /**
     * Icons keyed by package name; may be null, in which case every row shows mStdImg.
     */
    private Map<String, Drawable> mIcons;
    private Drawable mStdImg;
    /**
     * One entry per app of the full list: a package name when locked, or "unlock" (in any case)
     * when not. It is supplied by the caller and changed in place here.
     */
    private ArrayList<String> locklist;
     /**
      * Absolute index in the full list of mApps' first row; 0 when the list is not filtered.
      */
     int firstIndex = 0;
    /**
     * Counter moved by the lock toggles; setListItems resets it to 0.
     */
    int selection = 0;
    private int TYPE_ADS_VIEW = 0;
    private int TYPE_LIST_VIEW = TYPE_ADS_VIEW + 1;
    DataHandler dataHandler;

    private ArrayList<String> notilockedlist;
    private ArrayList<POJO> notiblockedlist_temp;

    private List<String> notiblockedlist;
    private BloackedDataBase bloackedDataBase;
    public static int max_applock_limit = 9;

    /**
     * mApps stays null until setListItems runs.
     */
    public AppListAdapter(Context context) {
        Log.d("AppListAdapter", "Hello AppListAdapter adapter applist ooi91");

        mContext = context;
        notiblockedlist = new ArrayList<>();
        notiblockedlist_temp = new ArrayList<>();
        mInflater = LayoutInflater.from(context);
        mStdImg = mContext.getResources().getDrawable(R.drawable.iconload);
        dataHandler = new DataHandler(mContext);
        bloackedDataBase = new BloackedDataBase(mContext);
        Log.d("AppListAdapter", "Hello AppListAdapter shjghagjk " + notiblockedlist.size());

    }


    @Override
    public int getCount() {
        return mApps.size();
    }

    @Override
    public Object getItem(int position) {
        return mApps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * Every row uses the single list type, matching getViewTypeCount of 1.
     */
    @Override
    public int getItemViewType(int position) {
        return TYPE_LIST_VIEW;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == TYPE_LIST_VIEW) {
            AppViewHolder holder;

            // Recycled rows keep their AppViewHolder in the view tag, so findViewById runs only
            // when a row is first inflated.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.app_block_row, null);
                holder = new AppViewHolder();
                holder.mTitle = convertView.findViewById(R.id.apptitle);
                holder.mIcon = convertView.findViewById(R.id.appicon);
                holder.chk = convertView.findViewById(R.id.checkBox1);
                holder.enable = convertView.findViewById(R.id.checkBox2);
                convertView.setTag(holder);
            } else {
                holder = (AppViewHolder) convertView.getTag();
            }

            final App app = mApps.get(position);
            System.out.println("here is the printing of app " + app.getTitle());
            holder.setTitle(app.getTitle());

            // Falls back to the iconload placeholder when no icon map is set or it holds no icon
            // for this package.
            if (mIcons != null && mIcons.get(app.getPackageName()) != null) {
                holder.setIcon(mIcons.get(app.getPackageName()));
            } else {
                holder.setIcon(mStdImg);
            }


            final AppViewHolder finalHolder = holder;
            // Listeners are attached again on every bind, so each one captures the app now shown
            // in this row.
            holder.enable.setOnClickListener(v -> {

                ToggleButton tb = (ToggleButton) v;
                if (tb.isChecked() == false) {
                    bloackedDataBase.deleteNotiPackage(app.getPackageName());
                    finalHolder.enable.setChecked(false);
                    app.setIsnotiStatus(false);
                    Toast.makeText(mContext, "Notification Unblocked", Toast.LENGTH_LONG).show();
                } else {
                    Log.d("AppListAdapter", "Hello onClick checked is here 002");
                    Toast.makeText(mContext, "Notification Blocked", Toast.LENGTH_LONG).show();

                    finalHolder.enable.setChecked(true);
                    app.setIsnotiStatus(true);
                    // Stored by package name, then announced with a NOTIFICATION_ACTION broadcast
                    // that carries command add_existing.
                    bloackedDataBase.insertBlockedNotiFication(app.getPackageName(), "true");
                    Intent it = new Intent("com.drasator.android.NOTIFICATION_ACTION");
                    it.putExtra("command", "add_existing");
                    mContext.sendBroadcast(it);


                }

            });

            holder.chk.setOnClickListener(v -> {
                ToggleButton cb = (ToggleButton) v;

                // v.getId() is the absolute index set at the end of getView, so v.getId() -
                // firstIndex is the row in mApps. With firstIndex 5, row 2 has id 7 and updates
                // chkStatus[7], locklist[7] and mApps.get(2).
                if (cb.isChecked()) {


                    selection = selection + 1;

                    System.out.println("Contatc id " + AppLockActivity.contact_id);
                    System.out.println("Contatc cur " + v.getId());


                    // Tapping contacts, or tapping phone when both ids are above 0, locks both
                    // apps through referesh instead of taking the single-app path.
                    if (v.getId() == AppLockActivity.contact_id || (v.getId() == AppLockActivity.phone_id && AppLockActivity.contact_id > 0 && AppLockActivity.phone_id > 0)) {

                        referesh();

                    } else {
                        cb.setChecked(true);
                        chkStatus[v.getId()] = true;

                        locklist.set(v.getId(), mApps.get(v.getId() - firstIndex).getPackageName());

                    Toast.makeText(mContext, mApps.get(v.getId() - firstIndex).getTitle() + " Locked", Toast.LENGTH_LONG).show();
                        System.out.println("<<listsize=" + locklist.size());

                            Log.d("AppListAdapter", "Hello onClick checked 001" + app.getTitle());
                            // Recorded with the current time and the date string from
                            // getActualDate.
                            new BloackedDataBase(mContext).insertBlockedApps(
                                    app.getTitle(), System.currentTimeMillis(),
                                    getActualDate(System.currentTimeMillis()), app.getPackageName());

                    }
                } else {

                    if (v.getId() == AppLockActivity.contact_id || (v.getId() == AppLockActivity.phone_id && AppLockActivity.contact_id > 0 && AppLockActivity.phone_id > 0)) {

                        referesh2();
                    } else {
                        selection = selection - 1;

                        cb.setChecked(false);
                        chkStatus[v.getId()] = false;
                        // setListItems later reads "unlock" as not locked.
                        locklist.set(v.getId(), "unlock");
                        Toast.makeText(mContext, mApps.get(v.getId() - firstIndex).getTitle() + " Unlocked", Toast.LENGTH_LONG).show();

                        Log.d("AppListAdapter", "Hello onClick checked 002" + app.getTitle());
                        // The row is deleted by title, not by package name. The sticky DELETE_FROM
                        // event stays on EventBus, so a subscriber that registers later still
                        // receives it.
                        new BloackedDataBase(mContext).deleteAppLockApp(app.getTitle());

                        EventBus.getDefault().postSticky(new SimpleEvent(Utils.DELETE_FROM));

                    }
                }

            });

            // Toggle states are set again from the model on every bind, because a recycled view
            // still shows the previous row's states.
            if (app.isIsnotiStatus() == true) {
                Log.d("AppListAdapter", "Hello getView ghashdfgsjkfh 001");

                holder.enable.setChecked(true);
            } else {
                Log.d("AppListAdapter", "Hello getView ghashdfgsjkfh 002");

                holder.enable.setChecked(false);
            }
            // Indexed by absolute position, hence the firstIndex offset.
            if (chkStatus[firstIndex + position]) {
                holder.chk.setChecked(true);
            } else {
                holder.chk.setChecked(false);
            }
            // The chk listener reads this id at click time to find this app's slot.
            holder.chk.setId(position + firstIndex);


            return convertView;
        } else {

            System.out.println("here inside is else " + position);
        }
        return convertView;
    }


    /**
     * Notification flags are read from the database on each call and written into the App objects
     * themselves; the copy only guards the loop.
     */
    public void setListItems(List<App> list) {
        Log.d("AppListAdapter", "Hello setListItems fgahsdfhjAFH");

        mApps = list;
        notiblockedlist = bloackedDataBase.fetchAllBlockedNoti();
        ArrayList<App> listCopy = new ArrayList<App>(mApps);
        for (App app : listCopy) {
            if (notiblockedlist.contains(app.getPackageName())) {
                app.setIsnotiStatus(true);
                Log.d("AppListAdapter", "Hello setListItems 001>>>>> " + notiblockedlist.toString());

            } else {
                app.setIsnotiStatus(false);
                Log.d("AppListAdapter", "Hello setListItems 002>>>>> ");

            }
        }


        selection = 0;

        // chkStatus gets one flag per entry of locklist; entries before firstIndex stay false.
        if (locklist != null)
            chkStatus = new boolean[locklist.size()];
        else
            chkStatus = new boolean[0];
        for (int i = firstIndex; i < chkStatus.length; i++) {
            if (!locklist.get(i)
                    .equalsIgnoreCase("unlock")) {
                chkStatus[i] = true;
            }
        }

    }

    public void lockListItem(ArrayList<String> list) {
        locklist = list;
    }

    public void setIcons(Map<String, Drawable> list) {
        mIcons = list;
    }

    public Map<String, Drawable> getIcons() {
        return mIcons;
    }

    /**
     * list must be sorted by title so that matches sit together. For Alarm, Camera, Chrome, Docs
     * and "c", firstIndex becomes 1 and Camera and Chrome are returned, stopping at Docs. With no
     * match, firstIndex is 0 and the result is empty; an empty ch returns the whole list.
     */
    public List<App> getFilterResult(List<App> list, CharSequence ch) {

        firstIndex = getIndex(list, ch.toString());
        List<App> finalList = new ArrayList<App>();


        for (int i = firstIndex; i < list.size(); i++) {
            String temp = "";
            // A title shorter than ch is compared whole, so "Go" never matches "goo".
            if (list.get(i).getTitle().length() > ch.length())
                temp = list.get(i).getTitle().substring(0, ch.length());
            else
                temp = list.get(i).getTitle();

            if (temp.equalsIgnoreCase(ch.toString())) {
                finalList.add(list.get(i));
            } else
                break;
        }

        return finalList;
    }

    /**
     * Also writes the firstIndex field; a null list gives 0.
     */
    private int getIndex(List<App> tempList, String ch) {
        firstIndex = 0;
        if (tempList != null) {
            for (int i = 0; i < tempList.size(); i++) {
                if (tempList.get(i).getTitle().toUpperCase()
                        .startsWith(ch.toUpperCase())) {
                    firstIndex = i;
                    break;
                }
            }
        }
        return firstIndex;
    }

    /**
     * Row views, cached in each convertView's tag.
     */
    public class AppViewHolder {
        private TextView mTitle;
        private ImageView mIcon;
        private ToggleButton chk, enable;

        public void setTitle(String title) {
            mTitle.setText(title);
        }

        public void setIcon(Drawable icon) {
            if (icon != null) {
                mIcon.setImageDrawable(icon);
            }
        }

    }

    public boolean[] getArrayCk() {
        return chkStatus;
    }

    /**
     * Adds the size of the stored GlobalAppList to count, leaving out com.android.settings. For
     * example, count 2 and a stored list of 4 that includes settings give 5. With nothing stored,
     * count comes back unchanged.
     */
    public int getAppData(int count) {

        ArrayList<String> lock_list = null;
        lock_list = StoreList.dSerailizedArrayList(mContext,
                "GlobalAppList");
        if (lock_list != null) {
            count = count + lock_list.size();
            if (lock_list.contains("com.android.settings")) {
                count--;
            }
        }
        System.out.println("<<<selected=" + count);
        return count;

    }

    /**
     * Locks contacts and phone together; selection rises only for phone. Both absolute ids are
     * looked up in the full list, AppLockActivity.mAllApps, since either may lie outside the
     * current filtered slice.
     */
    public void referesh() {
        if (AppLockActivity.contact_id > 0) {
            chkStatus[AppLockActivity.contact_id] = true;
            locklist.set(AppLockActivity.contact_id,
                    AppLockActivity.mAllApps.get(AppLockActivity.contact_id).getPackageName());

        }

        if (AppLockActivity.phone_id > 0) {
            selection++;
            chkStatus[AppLockActivity.phone_id] = true;
            locklist.set(AppLockActivity.phone_id, AppLockActivity.mAllApps.get(AppLockActivity.phone_id).getPackageName());

        }
        // Redraws every row, since the paired app can be a different row from the one tapped.
        notifyDataSetChanged();
    }

    /**
     * Unlocks contacts and phone together: their locklist entries become "unlock" and their rows
     * leave the database.
     */
    public void referesh2() {
        if (AppLockActivity.contact_id > 0) {
            chkStatus[AppLockActivity.contact_id] = false;
            locklist.set(AppLockActivity.contact_id, "unlock");
            bloackedDataBase.deleteAppLockApp(AppLockActivity.mAllApps.get(AppLockActivity.contact_id).getTitle());

        }
        if (AppLockActivity.phone_id > 0) {
            selection--;
            chkStatus[AppLockActivity.phone_id] = false;
            locklist.set(AppLockActivity.phone_id, "unlock");
            bloackedDataBase.deleteAppLockApp(AppLockActivity.mAllApps.get(AppLockActivity.phone_id).getTitle());
        }

        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        System.out.println("Contatc id callind data change ");
        super.notifyDataSetChanged();
    }


    /**
     * 12-hour time with an AM/PM marker, in the device locale.
     */
    public static String getActualTimeFromTimeStamp(long timeStamp) {
        java.util.Date time = new java.util.Date(timeStamp);
        String actualTime = new SimpleDateFormat("hh:mm aa", Locale.getDefault()).format(time).toString();
        return actualTime;

    }

    /**
     * Day, short month name, a spaced comma and a four-digit year, in the device locale; used as
     * the date of the lock record.
     */
    public static String getActualDate(long timeStamp) {
        java.util.Date time = new java.util.Date(timeStamp);
        String actualTime = new SimpleDateFormat("dd MMM , yyyy", Locale.getDefault()).format(time).toString();
        return actualTime;

    }
}
