/*
 * A ListView adapter that shows blocked entries (websites, words and apps) from a list of POJO
 * rows and lets the user delete any of them after a confirmation dialog. Confirming deletes the
 * entry's rows from BloackedDataBase, starts AppLockTask, shows a toast and posts a sticky
 * SimpleEvent carrying Utils.DELETE_FROM. AppLockTask marks the package as "unlock" in the
 * serialized "SystemAppList", removes it from "GlobalAppList", and pushes the stored list to
 * Lockservice. Deleting never edits mListDb itself; the shown rows change only when setList
 * supplies a new list.
 */
package com.drasator.websiteblocker.websitebolcker.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.adshandler.AHandler;

import com.drasator.websiteblocker.R;
import com.drasator.websiteblocker.appblocker.Lockservice;
import com.drasator.websiteblocker.appblocker.StoreList;
import com.drasator.websiteblocker.bus.SimpleEvent;
import com.drasator.websiteblocker.websitebolcker.AppUtils.Utils;
import com.drasator.websiteblocker.websitebolcker.database.BloackedDataBase;
import com.drasator.websiteblocker.websitebolcker.database.POJO;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BlockedListAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private Context context;
	/**
	 * Rows are read by position in getView and in the delete dialog; setList replaces this
	 * reference.
	 */
	private List<POJO> mListDb;
	private BloackedDataBase bloackedDataBase;

	public BlockedListAdapter(Context context , List<POJO>listdb ) {
		this.context=context;
		layoutInflater = LayoutInflater.from(context);
		this.mListDb = listdb;
		bloackedDataBase = new BloackedDataBase(context);

	}

	/**
	 * Swaps in a whole new list and redraws every row.
	 */
	public void setList(List<POJO> newList) {
		this.mListDb = newList;
		notifyDataSetChanged();
	}



	@Override
	public int getCount() {
		return mListDb.size();
	}
	private static class ViewHolder {
		private TextView headertext, subtext;
		private ImageView image;
		private LinearLayout delete;

	}
	/**
	 * Returns the position itself rather than the POJO, so any caller needing the row must index
	 * mListDb.
	 */
	@Override
	public Integer getItem(int i) {
		return i;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		// The layout is inflated and its views looked up only for a new row; recycled rows reuse
		// the holder stored in the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.bolcked_list_adapter, null);

			viewHolder.headertext = convertView.findViewById(R.id.header_text);
			viewHolder.subtext = convertView.findViewById(R.id.header_subtext);
			viewHolder.image = convertView.findViewById(R.id.icons);
			viewHolder.delete = convertView.findViewById(R.id.delete);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The row kind comes from getSavedFrom, compared ignoring case: "from_Website" and
		// "from_Word" rows show the site text, and other rows count as apps only when both app
		// name and package name are set. If no branch matches, a recycled row keeps the text and
		// icon it had before.
		if (mListDb.get(position).getBlockedSite() != null && mListDb.get(position).getSavedFrom().equalsIgnoreCase("from_Website")) {

			viewHolder.headertext.setText(mListDb.get(position).getBlockedSite());
			viewHolder.subtext.setText(context.getResources().getString(R.string.website));
			viewHolder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.app_block_keyword));
		}

		else if (mListDb.get(position).getBlockedSite() != null && mListDb.get(position).getSavedFrom().equalsIgnoreCase("from_Word")) {

			viewHolder.headertext.setText(mListDb.get(position).getBlockedSite());
			viewHolder.subtext.setText(context.getResources().getString(R.string.Word));
			viewHolder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.word_block_keyword));
		}
		else if (mListDb.get(position).getApps() != null && mListDb.get(position).getPackageName() != null) {

			viewHolder.headertext.setText(mListDb.get(position).getApps());
			viewHolder.subtext.setText(context.getResources().getString(R.string.apps));
			viewHolder.image.setImageDrawable(Utils.getAppIcon(context,mListDb.get(position).getPackageName()));
		}

		final ViewHolder finalViewHolder = viewHolder;
		// A tap anywhere on the row runs the same delete flow as the delete button.
		convertView.setOnClickListener(v-> finalViewHolder.delete.performClick());

		// The listener is set again on every bind, so a recycled view always deletes the position
		// it currently shows.
		viewHolder.delete.setOnClickListener(v-> {
			DeletePrompt(position);

			// The context is cast to Activity, so this adapter must be built with an Activity
			// context or the cast throws.
			AHandler.getInstance().showFullAds((Activity) context, false);
		});
		return convertView;
	}

	private void DeletePrompt(final int position) {

		// Only the positive button changes data; Cancel and back just close the dialog.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context).setTitle(context.getResources().getString(R.string.app_name)).setMessage("Do you Want to Delete ?").setPositiveButton("Delete", (dialog, which) -> {
			Log.d("BlockedListAdapter","Hello onClick onclick "+mListDb.get(position).getApps());
			// The database key is the site text when present, otherwise the app name.
			if (mListDb.get(position).getBlockedSite() != null) {
				bloackedDataBase.deleteBothRowUrl(mListDb.get(position).getBlockedSite());
			} else {
				bloackedDataBase.deleteBothRowUrl(mListDb.get(position).getApps());
			}
			// The task runs asynchronously, so the lock lists may be rewritten after the database
			// deletes below have finished.
			new AppLockTask(BlockedListAdapter.this,mListDb.get(position).getPackageName()).execute();
			bloackedDataBase.deleteAppLockApp(mListDb.get(position).getApps());
			bloackedDataBase.deleteNotiPackage(mListDb.get(position).getPackageName());
			Toast.makeText(context, "Deleted Successfully", Toast.LENGTH_SHORT).show();

			// Posting sticky lets a subscriber that registers later still receive the deletion
			// event.
			EventBus.getDefault().postSticky(new SimpleEvent(Utils.DELETE_FROM));

		}).setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss()).setIcon(R.drawable.app_icon);
		alertDialogBuilder.setCancelable(true);
		alertDialogBuilder.show();

	}
	/**
	 * Works off the UI thread on the stored lock list and goes back through the adapter's context,
	 * held weakly, for storage and redraw.
	 */
	private static class AppLockTask extends AsyncTask<Void, Void, ArrayList<String>> {

		private WeakReference<BlockedListAdapter> weakReference;
		private String package_name;

		AppLockTask(BlockedListAdapter adapter, String package_name) {
			weakReference = new WeakReference<>(adapter);
			this.package_name = package_name;
		}


		@Override
		protected ArrayList<String> doInBackground(Void... voids) {
			ArrayList<String> applst = StoreList.dSerailizedArrayList(weakReference.get().context, "SystemAppList");
			if (applst != null) {
				for (int j = 0; j < applst.size(); j++) {

					if (applst.get(j).equalsIgnoreCase(package_name)) {
						System.out.println("AppLockTask.doInBackground equal "+package_name);
						// The entry is replaced, not removed, so every other entry keeps its
						// index: ["a","b"] with package "b" becomes ["a","unlock"].
						applst.set(j, "unlock");
					}

				}

			}


			// Is null when no list has been stored; onPostExecute writes back whatever comes out.
			return applst;
		}

		@Override
		protected void onPostExecute(ArrayList<String> applst) {
			super.onPostExecute(applst);
			// Runs on the main thread after doInBackground and saves the edited list.
			StoreList.SerailizedArrayList(applst, weakReference.get().context, "SystemAppList");
			// Lockservice loads GlobalAppList when it starts, so the package leaves that list too.
			ArrayList<String> global = StoreList.dSerailizedArrayList(weakReference.get().context, "GlobalAppList");
			// ArrayList.remove drops only the first match, and the list is saved again only when
			// something was actually removed.
			if (global != null && global.remove(package_name))
				StoreList.SerailizedArrayList(global, weakReference.get().context, "GlobalAppList");
			weakReference.get().notifyDataSetChanged();

			try {
				// Reads the just-saved list back for Lockservice; any exception is only printed,
				// and the saved lists stay as written.
				Lockservice.updatedArrayList(StoreList.dSerailizedArrayList(weakReference.get().context, "SystemAppList"));
			}
			catch (Exception e) {
				e.printStackTrace();
			}

		}
	}






}
