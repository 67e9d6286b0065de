/*
 * Draws a drawable line under each visible RecyclerView row after the rows are drawn, indented on
 * the left by a gap read from dimensions.
 */
package com.drasator.websiteblocker.noticleaner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.drasator.websiteblocker.R;

public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable mDivider;
    private int gap;

    public SimpleDividerItemDecoration(Context context) {
        gap=  context.getResources().getDimensionPixelSize(R.dimen.notification_cleaner_divider_gap);
        mDivider = context.getResources().getDrawable(R.drawable.junknotificaion_line_divider);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The line starts at the left padding plus the gap and ends at the right padding: with no
        // padding, a 16 px gap and a 1080 px width it spans x 16 to 1080.
        final int left = parent.getPaddingLeft() + gap;
        final int right = parent.getWidth() - parent.getPaddingRight();

        // Only attached child views are counted, so lines are drawn only for rows currently laid
        // out.
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The line sits just below the row's bottom margin and is as tall as the drawable: a
            // row ending at 200 px with no margin and a 2 px drawable gives bounds from y 200 to
            // 202.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }
}
