/*
 * Creates a new fragment for each page index and names it from a fixed title table. The page count
 * comes from the caller, so it must not exceed the three titles.
 */
package com.drasator.websiteblocker.viewpager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.drasator.websiteblocker.websitebolcker.fragments.HomeFragment;
import com.drasator.websiteblocker.websitebolcker.fragments.IntruderFragment;
import com.drasator.websiteblocker.websitebolcker.fragments.SuperSupportFragment;

/**
 * The dashboard pages: 0 blocked list, 1 super protection, 2 intruder photos and history.
 */
public class DashboardViewpagerAdapter extends FragmentStatePagerAdapter {

    private static final String[] TITLES = {"Home", "Super Protection", "Intruder"};
    private final int count;

    public DashboardViewpagerAdapter(FragmentManager fm, int count) {
        // With this behaviour, only the visible page is moved to resumed and the other pages stop
        // at started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.count = count;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 1:
                return new SuperSupportFragment();
            case 2:
                return new IntruderFragment();
            default:
                // Any index other than 1 or 2, including 0, gives the home page.
                return new HomeFragment();
        }
    }

    @Override
    public int getCount() {
        return count;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Only indexes 0 to 2 are valid. A count above 3 would make this throw
        // ArrayIndexOutOfBoundsException.
        return TITLES[position];
    }
}
