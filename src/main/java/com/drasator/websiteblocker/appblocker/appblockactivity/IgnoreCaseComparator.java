/*
 * Sorts App rows alphabetically by title without regard to case; for example, "maps" comes before
 * "Music" because a precedes u.
 */
package com.drasator.websiteblocker.appblocker.appblockactivity;

import java.util.Comparator;

/**
 * Orders apps by title, ignoring case.
 */
public class IgnoreCaseComparator implements Comparator<App> {

    @Override
    public int compare(App a, App b) {
        return a.getTitle().compareToIgnoreCase(b.getTitle());
    }
}
