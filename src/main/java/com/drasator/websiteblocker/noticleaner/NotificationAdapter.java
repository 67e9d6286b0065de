/*
 * Shows one row per installed app with its icon, its name and a switch that turns notification
 * cleaning on or off for that app. The switch state comes from the package names NotificationDB
 * keeps in apps_list: a stored name means the app is switched off, so its row shows unchecked.
 * Flipping a switch writes to the database and to the in-memory disabledList together, so later
 * binds agree with the table without another query. updateList swaps in a new app list and rereads
 * the stored names before redrawing. Row clicks and long clicks go to listeners typed as
 * AdapterView callbacks.
 */
package com.drasator.websiteblocker.noticleaner;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.drasator.websiteblocker.R;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.InstallHolder> {

    private Context context;
    /**
     * Rows in display order; updateList replaces this reference with the caller's list rather than
     * copying it.
     */
    private List<AppInfo> packageList;
    private NotificationDB notificationDB;
    /**
     * Package names switched off, read when the adapter is built and again in updateList.
     */
    private List<String> disabledList;
    /**
     * Highest position that has played the slide-in animation; -1 means none yet, so position 0
     * animates on its first bind.
     */
    private int lastPosition = -1;

    public NotificationAdapter(Context context, List<AppInfo> packageList) {
        this.context = context;
        this.packageList = packageList;
        this.notificationDB = new NotificationDB(context);
        this.disabledList = notificationDB.getBlockedAppsList();
    }


    /**
     * Looks up the row's views once per inflated row, so binding only sets values; taps on the
     * whole row go through the adapter's listener fields.
     */
    protected class InstallHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private ImageView app_icon;
        private TextView apkname;
        private SwitchCompat enable;
        private LinearLayout container;

        public InstallHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            app_icon = itemView.findViewById(R.id.img_category);
            apkname = itemView.findViewById(R.id.txt_medianame);
            enable=itemView.findViewById(R.id.enable);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        public void onClick(View v) {
            onItemHolderClick(InstallHolder.this);
        }

        /**
         * Returning false leaves the long press unconsumed by the row view.
         */
        public boolean onLongClick(View v) {
            onItemHolderLongClick(InstallHolder.this);
            return false;
        }

        public void clearAnimation() {
            container.clearAnimation();
        }

    }

    /**
     * Must run on the main thread because it ends in notifyDataSetChanged; rereading the blocked
     * names picks up changes made since this adapter was built.
     */
    public void updateList(List<AppInfo> list) {
        this.packageList = list;
        this.disabledList = notificationDB.getBlockedAppsList();
        notifyDataSetChanged();
    }

    @Override
    public InstallHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notification_clean_row, parent, false);
        return new InstallHolder(itemView);
    }

    @Override
    public void onBindViewHolder(InstallHolder holder, int position) {
        final AppInfo appInfo = packageList.get(position);
        if (appInfo != null) {
            // A bitmap already held by AppInfo wins; otherwise the icon is asked of
            // PackageManager, and a package that is gone or any other failure falls back to the
            // bundled app_icon.
            Bitmap loadedImage = appInfo.getAppIconBitmap();
            if (loadedImage != null) {
                holder.app_icon.setImageBitmap(loadedImage);
            } else {
                PackageInfo packageInfo;
                try {
                    packageInfo = context.getPackageManager().getPackageInfo(appInfo.getPackageName(), PackageManager.GET_PERMISSIONS);
                    Drawable drawable = context.getPackageManager().getApplicationIcon(packageInfo.applicationInfo);
                    if (drawable != null) {
                        holder.app_icon.setImageDrawable(drawable);
                    } else {
                        holder.app_icon.setImageResource(R.drawable.app_icon);
                    }
                } catch (Exception e) {
                    holder.app_icon.setImageResource(R.drawable.app_icon);
                }
            }

            holder.apkname.setText(appInfo.getAppName());
            // Checked means the package is absent from disabledList; e.g. if disabledList holds
            // this row's package, the switch shows off.
            holder.enable.setChecked(!disabledList.contains(appInfo.getPackageName()));
            // A new listener is set on every bind and replaces the one left by the row's previous
            // item, so a recycled row writes only to the package it now shows.
            holder.enable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // By the time onClick runs the switch already shows its new state: unchecked
                    // means the user just turned the app off, so its name is stored; checked means
                    // it was turned back on and is removed.
                    if (!((SwitchCompat)view).isChecked()){
                        notificationDB.addPackageToList(appInfo.getPackageName());
                        disabledList.add(appInfo.getPackageName());
                    }else {
                        notificationDB.deletePackageFromList(appInfo.getPackageName());
                        disabledList.remove(appInfo.getPackageName());

                        // After an app is turned back on, receivers of this action are sent the
                        // command add_existing.
                        Intent intent = new Intent("com.drasator.android.NOTIFICATION_ACTION");
                        intent.putExtra("command", "add_existing");
                        context.sendBroadcast(intent);

                    }
                }
            });
        }

        System.out.println("NotificationAdapter.onBindViewHolder ");

        setAnimation(holder.container, position);

    }

    /**
     * Animates a row only when its position is beyond every position animated before; e.g. after
     * binding 0 to 7, scrolling back to 3 plays nothing, while reaching 8 does.
     */
    private void setAnimation(View viewToAnimate, int position) {
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.appsbackup_bottom_to_top);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    public AppInfo getItem(int position) {
        return packageList.get(position);
    }

    @Override
    public void onViewDetachedFromWindow(InstallHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.clearAnimation();
    }

    @Override
    public int getItemCount() {
        return packageList.size();
    }

    private AdapterView.OnItemClickListener onItemClickListener;
    private AdapterView.OnItemLongClickListener onItemLongClickListener;


    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }


    /**
     * Passes null as the parent because there is no AdapterView; the position is
     * RecyclerView.NO_POSITION when the holder has no current position, and getItemId gives NO_ID
     * unless stable ids are turned on.
     */
    private void onItemHolderClick(InstallHolder itemHolder) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(null, itemHolder.itemView, itemHolder.getAdapterPosition(), itemHolder.getItemId());
        }
    }

    private void onItemHolderLongClick(InstallHolder itemHolder) {
        if (onItemLongClickListener != null) {
            onItemLongClickListener.onItemLongClick(null, itemHolder.itemView, itemHolder.getAdapterPosition(), itemHolder.getItemId());
        }
    }


}
