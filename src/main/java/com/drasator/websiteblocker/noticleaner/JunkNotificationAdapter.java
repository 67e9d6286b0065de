/*
 * Binds a list of captured notifications to RecyclerView rows that show an icon, a title, a body
 * text and a time, and passes taps and long presses on to AdapterView-style listeners. The adapter
 * keeps the caller's list by reference. updateList, addNotification, deleteNotification and clear
 * change or replace that list, then send the matching notify call. clear removes rows one at a
 * time on a delayed Handler and, after ten steps, clears the rest at once. A row slides in the
 * first time its position is bound, and the animation is cancelled when the row detaches.
 */
package com.drasator.websiteblocker.noticleaner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drasator.websiteblocker.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class JunkNotificationAdapter extends RecyclerView.Adapter<JunkNotificationAdapter.InstallHolder> {

    public int selected_counter;
    private Context context;
    private List<JunkNotification> packageList;
    /**
     * Reallocated with every entry false whenever the list is replaced or grows at the front;
     * deleteNotification leaves it as it is.
     */
    private boolean[] mCheckStates;//for checkbig selected item
    private AdapterView.OnItemClickListener onItemClickListener;
    private AdapterView.OnItemLongClickListener onItemLongClickListener;
    /**
     * Highest position animated so far. Starting at -1 lets position 0 animate, and the value only
     * grows.
     */
    private int lastPosition = -1;


    private Calendar calendar = Calendar.getInstance();
    /**
     * Set to the current time in the constructor and not updated afterwards.
     */
    private Calendar today = Calendar.getInstance();
    private SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM");

    /**
     * The list is kept by reference, so changes made here are visible to the caller and changes
     * made by the caller are visible here.
     */
    JunkNotificationAdapter(Context context, List<JunkNotification> packageList) {
        this.context = context;
        this.packageList = packageList;
        mCheckStates = new boolean[this.packageList.size()];
        today.setTime(new Date());
    }

    /**
     * Replaces the whole list, resets every check flag to false and rebinds all rows.
     */
    public void updateList(List<JunkNotification> packageList) {
        this.packageList = packageList;
        mCheckStates = new boolean[this.packageList.size()];
        notifyDataSetChanged();
    }

    /**
     * New entries go to index 0, so rows added in arrival order show the newest first. The check
     * flags are reset rather than shifted.
     */
    void addNotification(JunkNotification notification) {
        packageList.add(0, notification);
        mCheckStates = new boolean[packageList.size()];
        notifyItemInserted(0);
    }

    /**
     * The position must be in range, otherwise List.remove throws IndexOutOfBoundsException.
     */
    void deleteNotification(int position) {
        packageList.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Each call schedules removal of row 0 after DELAY ms, and that step calls clear again. For
     * example, with 25 rows, ten rows disappear one by one over about 3000 ms, then the remaining
     * 15 are cleared together with a single notifyDataSetChanged and count returns to 0.
     */
    void clear() {
        try {
            if (packageList.size() > 0) {
                if (count < 10) {
                    count++;
                    // The no-argument Handler uses the calling thread's Looper and throws if that
                    // thread has none; the catch below handles that.
                    new Handler().postDelayed(() -> {
                        // Checks again because the list may have been emptied or replaced during
                        // the delay. The lambda reads the current packageList field.
                        if (packageList.size() != 0) {
                            packageList.remove(0);
                            notifyItemRemoved(0);
                            clear();
                        }
                    }, DELAY);
                } else {
                    packageList.clear();
                    notifyDataSetChanged();
                    count = 0;
                }
            } else {
                // The list is empty: the next clear starts its one-by-one removal afresh.
                count = 0;
            }
        } catch (Exception e) {
            // The failure path finishes the hosting screen, so context must be an Activity or the
            // cast itself throws.
            System.out.println("exception junk notification adapter "+e);
            ((Activity) context).finish();
        }
    }

    /**
     * Number of steps taken by the current clear run; it is 0 between runs.
     */
    private int count;
    /**
     * Milliseconds between single-row removals in clear.
     */
    static final int DELAY = 300;

    @NonNull
    @Override
    public InstallHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        // Passing the parent gives the row its layout params, and false leaves attaching to
        // RecyclerView.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.notification_junk_row, viewGroup, false);
        return new InstallHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull InstallHolder holder, int position) {

        JunkNotification junkNotification = packageList.get(position);
        if (junkNotification != null) {
            try {

                // The icon comes from the notification's own large icon bytes first, then the
                // posting app's icon from PackageManager, then the bundled app_icon. A package
                // that is not installed throws NameNotFoundException and gets the same fallback.
                if (junkNotification.large_icon != null) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(junkNotification.large_icon, 0, junkNotification.large_icon.length);
                    holder.app_icon.setImageBitmap(bitmap);
                } else {
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(junkNotification.package_name, PackageManager.GET_PERMISSIONS);
                    Drawable drawable = context.getPackageManager().getApplicationIcon(packageInfo.applicationInfo);
                    if (drawable != null) {
                        holder.app_icon.setImageDrawable(drawable);
                    } else {
                        holder.app_icon.setImageResource(R.drawable.app_icon);
                    }
                }
            } catch (Exception e) {
                holder.app_icon.setImageResource(R.drawable.app_icon);
            }



            // An empty or null title falls back to the ticker text.
            if (junkNotification.title != null && !junkNotification.title.equals("")) {
                holder.apkname.setText(junkNotification.title);
            } else {
                holder.apkname.setText(junkNotification.ticker);
            }

            // The body uses the first non-empty value among bigtext, text and subtext, rendering
            // subtext as HTML, and shows the literal "More" when all three are empty.
            if (junkNotification.bigtext != null && junkNotification.bigtext.length() > 0) {
                holder.apktext.setText(junkNotification.bigtext);
            } else if (junkNotification.text != null && junkNotification.text.length() > 0) {
                holder.apktext.setText(junkNotification.text);
            } else if (junkNotification.subtext != null && junkNotification.subtext.length() > 0) {
                holder.apktext.setText(Html.fromHtml(junkNotification.subtext));
            }else holder.apktext.setText("More");


            if (junkNotification.time != null) {
                // One Calendar instance is reused for every bind instead of allocating one per
                // row.
                calendar.setTimeInMillis(Long.parseLong(junkNotification.time));
                // A matching day and year shows a clock time, e.g. "09:30 AM". Anything else shows
                // day and month, e.g. "03 Mar".
                if (calendar.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)
                        && calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
                    holder.txt_time.setText(sdf.format(calendar.getTime()));
                } else {
                    holder.txt_time.setText(dateFormat.format(calendar.getTime()));
                }
            }

            System.out.println("JunkNotificationAdapter.onBindViewHolder " + junkNotification.title);

            if (junkNotification.intent != null) {
                // The unmarshalled intent is only logged here. NLService stores an Intent.
                Intent contentIntent = ParcelableUtil.unmarshall(junkNotification.intent, Intent.CREATOR);
                System.out.println("JunkNotificationAdapter.onBindViewHolder " + contentIntent);
            }
            System.out.println("JunkNotificationAdapter.onBindViewHolder " + junkNotification.subtext);

        }
        // This runs on every bind, including when the item is null.
        setAnimation(holder.container, position);

    }

    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            // The animation is loaded on each call. For example, after positions 0 to 5 have been
            // bound, scrolling back to position 2 does nothing because 2 is not greater than
            // lastPosition 5.
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.appsbackup_bottom_to_top);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }


    public JunkNotification getItem(int i) {
        return packageList.get(i);
    }


    @SuppressWarnings("SameParameterValue")
    public boolean isChecked(int position) {
        // The position must be below the array length from the last reallocation.
        return mCheckStates[position];
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull InstallHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Cancels a running slide-in so that a recycled row does not reappear partway through the
        // animation.
        holder.clearAnimation();
    }

    @Override
    public int getItemCount() {
        return packageList.size();
    }

    void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    @SuppressWarnings("WeakerAccess")
    protected class InstallHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private LinearLayout container;
        private ImageView app_icon;
        private TextView apkname, apkticker, apktext, txt_time;


        InstallHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            app_icon = itemView.findViewById(R.id.img_category);
            apkname = itemView.findViewById(R.id.txt_medianame);
            apkticker = itemView.findViewById(R.id.txt_ticker);
            txt_time = itemView.findViewById(R.id.txt_time);
            apktext = itemView.findViewById(R.id.txt_text);


            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

        }

        @Override
        public void onClick(View v) {
            onItemHolderClick(this);
        }

        @Override
        public boolean onLongClick(View v) {
            onItemHolderLongClick(this);
            // Returning false leaves the long press unconsumed, so on release the view also
            // delivers a normal click.
            return false;
        }

        void clearAnimation() {
            container.clearAnimation();
        }
    }

    private void onItemHolderClick(JunkNotificationAdapter.InstallHolder itemHolder) {

        // The AdapterView argument is null. The position comes from getAdapterPosition and can be
        // RecyclerView.NO_POSITION (-1) while the layout is changing. The id is RecyclerView.NO_ID
        // because this adapter does not enable stable ids.
        if (onItemClickListener != null)
            onItemClickListener.onItemClick(null, itemHolder.itemView, itemHolder.getAdapterPosition(), itemHolder.getItemId());
    }

    private void onItemHolderLongClick(JunkNotificationAdapter.InstallHolder itemHolder) {
        if (onItemLongClickListener != null)
            onItemLongClickListener.onItemLongClick(null, itemHolder.itemView, itemHolder.getAdapterPosition(), itemHolder.getItemId());
    }

}
