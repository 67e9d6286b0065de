/*
 * A RecyclerView adapter for hidden items, each with a captured image, an app package and an
 * install time. The constructor sorts the caller's list in place and, for users who have not
 * purchased, inserts placeholder items at ad positions. getItemViewType applies the same position
 * rule, so those slots bind a native ad instead of item data. Tapping a real item logs an
 * analytics event and opens HiddenItemActivity for that image, package and time.
 */
package com.drasator.websiteblocker.websitebolcker.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.adshandler.AHandler;
import app.server.v2.Slave;

import com.drasator.websiteblocker.R;
import com.drasator.websiteblocker.firebase.FirebaseUtils;
import com.drasator.websiteblocker.hidden.HiddenItem;
import com.drasator.websiteblocker.hidden.HiddenItemActivity;
import com.drasator.websiteblocker.websitebolcker.AppUtils.Utils;

import java.util.ArrayList;
import java.util.Collections;

public class HiddenListAdapter extends RecyclerView.Adapter<HiddenListAdapter.ViewHolder> {

    private Context context;
    private ArrayList<HiddenItem> hiddenItems;
    /**
     * onCreateViewHolder ignores these types; one layout holds both an item section and an ad
     * section.
     */
    private int TYPE_FILE = 1, TYPE_ADS = 2;

    public HiddenListAdapter(Context context, ArrayList<HiddenItem> hiddenItems) {
        this.context = context;
        this.hiddenItems = hiddenItems;
        // Compares install times as decimal strings, descending, which matches numeric order only
        // when the values have the same digit count: "900" sorts before "1000".
        Collections.sort(hiddenItems, (item, item1) -> Long.toString(item1.install).compareToIgnoreCase(Long.toString(item.install)));

        if (!Slave.hasPurchased(context)) {
            // The loop rereads size after each insert, so it gets longer as it goes. Inserts land
            // at 1, then 16, 24, 32 and so on (8 is skipped by i > 8). With 20 items: insert at 1
            // (size 21), insert at 16 (size 22), and 24 is never reached. A single item gets no
            // placeholder.
            for (int i = 0; i < hiddenItems.size(); i++) {
                if (i == 1 || (i % 8 == 0 && i > 8)) {
                    hiddenItems.add(i, getDummyApp());
                }
            }
        }
    }

    /**
     * The placeholder's fields are never shown, because its slot binds as an ad.
     */
    private HiddenItem getDummyApp() {
        HiddenItem dummy = new HiddenItem();
        dummy.install = System.currentTimeMillis();
        dummy.appName = "Demo";
        dummy.pkgName = "Demo";
        return dummy;
    }

    @Override
    public int getItemViewType(int position) {
        if (!Slave.hasPurchased(context)) {
            // Must match the constructor's insertion rule, or a placeholder would bind as an item
            // or a real item would be hidden behind an ad.
            if (position == 1 || (position % 8 == 0 && position > 8)) {
                return TYPE_ADS;
            }
        }
        return TYPE_FILE;
    }

    @NonNull
    @Override
    public HiddenListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_hidden_list, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull HiddenListAdapter.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_FILE) {
            // Both sections are toggled on every bind because a recycled holder may last have
            // shown the other kind.
            holder.rl.setVisibility(View.VISIBLE);
            holder.ll.setVisibility(View.GONE);

            HiddenItem hiddenItem = hiddenItems.get(position);
            holder.tvDate.setText("Date: " + Utils.getLongToDate(hiddenItem.install));
            holder.tvTime.setText("Time: " + Utils.getLongToTime(hiddenItem.install));
            holder.ivAppIcon.setImageDrawable(Utils.getAppIcon(context, hiddenItem.pkgName));
            // captureImage is treated as a URI string for the picture.
            holder.ivPic.setImageURI(Uri.parse(hiddenItem.captureImage));

            holder.rl.setOnClickListener(v -> {
                FirebaseUtils.applyFirebaseAnalytics(context, "AN_FIRBASE_HIDDEN_ITEM_CLICK");
                HiddenItemActivity.startHiddenItemPage(context, hiddenItem.captureImage, hiddenItem.pkgName, hiddenItem.install);
            });
        } else {
            holder.rl.setVisibility(View.GONE);
            holder.ll.setVisibility(View.VISIBLE);
            // Clearing first stops ad views from stacking up in a recycled holder.
            holder.ll.removeAllViews();
            // Needs an Activity context, because of the cast.
            holder.ll.addView(AHandler.getInstance().getNativeMedium((Activity) context));
        }
    }

    @Override
    public int getItemCount() {
        return hiddenItems.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout rl;
        private LinearLayout ll;
        private TextView tvDate, tvTime;
        private ImageView ivAppIcon, ivPic;

        ViewHolder(@NonNull View itemView) {
            super(itemView);

            rl = itemView.findViewById(R.id.rl);
            ll = itemView.findViewById(R.id.adsNative);
            tvDate = itemView.findViewById(R.id.date);
            tvTime = itemView.findViewById(R.id.time);
            ivAppIcon = itemView.findViewById(R.id.appIcon);
            ivPic = itemView.findViewById(R.id.imageView);
        }
    }
}
