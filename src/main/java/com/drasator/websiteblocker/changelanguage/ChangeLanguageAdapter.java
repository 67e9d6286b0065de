/*
 * Backs a single-choice list with one checked-text row per language constant. Rows are recycled
 * where the list offers one, and each row is checked only when its position equals the position
 * given at construction.
 */
package com.drasator.websiteblocker.changelanguage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.drasator.websiteblocker.changelanguage.localization.LanguageEnum;

/**
 * Rows of the language dialog: one per LanguageEnum entry, with the stored position checked.
 */
public class ChangeLanguageAdapter extends BaseAdapter {

    private Context context;
    private int selectedPosition;

    public ChangeLanguageAdapter(Context context, int selectedPosition) {
        this.context = context;
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        // The count follows the cached values array, so a new enum constant adds a row with no
        // change here.
        return LanguageEnum.ENUM_VALUES.length;
    }

    @Override
    public LanguageEnum getItem(int position) {
        return LanguageEnum.ENUM_VALUES[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the enum order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflation happens only without a recycled view. A recycled row keeps its old text
            // and check state, so both are always set below.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_single_choice, parent, false);
        }
        CheckedTextView textView = (CheckedTextView) convertView;
        textView.setText(getItem(position).LANGUAGE_NAME);
        // A stored position outside 0..count-1 leaves every row unchecked.
        textView.setChecked(position == selectedPosition);
        return convertView;
    }
}
