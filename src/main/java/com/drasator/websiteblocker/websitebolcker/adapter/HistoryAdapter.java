/*
 * A RecyclerView adapter that lists history entries from POJO rows, each showing a formatted time,
 * the blocked site text and an icon looked up by package name. setList replaces the backing list
 * and redraws all rows at once.
 */
package com.drasator.websiteblocker.websitebolcker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drasator.websiteblocker.R;
import com.drasator.websiteblocker.websitebolcker.AppUtils.Utils;
import com.drasator.websiteblocker.websitebolcker.database.POJO;

import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {
    private Context context;

    /**
     * Indexed directly by adapter position; replaced as a whole by setList.
     */
    private List<POJO>mListDb;

	public HistoryAdapter(Context context,List<POJO>listDb) {
		this.context=context;
		this.mListDb=listDb;

	}
    /**
     * Takes a fresh list and redraws everything.
     */
    public void setList(ArrayList<POJO> newList) {
        this.mListDb = newList;
        notifyDataSetChanged();

    }

    @NonNull
    @Override
    public HistoryAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.history_list_adapter_layout,viewGroup,false);
        return new ViewHolder(v);
    }
    @Override
    public void onBindViewHolder(@NonNull HistoryAdapter.ViewHolder holder, int i) {

        // Entries without a blocked site show an empty row, so a recycled row drops its old entry.
        if (mListDb.get(i).getBlockedSite()!=null)
        {
            // The stored time is turned into display text by Utils.getHistoryTime.
            holder.time.setText(Utils.getHistoryTime(mListDb.get(i).getTime()));
            holder.appName.setText(mListDb.get(i).getBlockedSite());
            // The icon comes from the entry's package name, even though the text is the site.
            holder.image.setImageDrawable(Utils.getAppIcon(context,mListDb.get(i).getPackageName()));
        }
        else
        {
            holder.time.setText("");
            holder.appName.setText("");
            holder.image.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        // The count includes entries without a site, which bind as blank rows.
        return mListDb.size();
    }
    /**
     * Caches the three views once per inflated row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView appName,time;
        private ImageView image;
        ViewHolder(@NonNull View itemView) {
            super(itemView);

            appName =itemView.findViewById(R.id.appName);
            time =itemView.findViewById(R.id.time);
            image=itemView.findViewById(R.id.icon);




        }

    }

}
