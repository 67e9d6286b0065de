/*
 * Holds the text fields, image bytes and content intent captured from one notification as plain
 * public fields, and is Serializable so the whole record can go through Java serialization.
 * compareTo sorts by the blocked flag. toString prints every field on its own line for logging.
 */
package com.drasator.websiteblocker.noticleaner;

import androidx.annotation.NonNull;

import java.io.Serializable;

public class JunkNotification implements Serializable, Comparable<JunkNotification> {
    /**
     * Each string field starts as an empty string, so it is null only if a caller assigns null.
     */
    public String package_name = "";
    public String title = "";
    public String title_big = "";
    public String text = "";
    public String subtext = "";
    public String infotext = "";
    public String summarytext = "";
    public String bigtext = "";
    public String textlines = "";
    public String template = "";
    public String displayname = "";
    public String conversationtitle = "";
    public String message = "";
    public String ticker = "";
    /**
     * Epoch milliseconds as decimal text; JunkNotificationAdapter parses it with Long.parseLong to
     * choose between a clock time and a date.
     */
    public String time = "";

    /**
     * Encoded image bytes; the adapter turns large_icon into a Bitmap with
     * BitmapFactory.decodeByteArray.
     */
    public byte[] small_icon;
    public byte[] large_icon;
    public byte[] large_icon_big;
    public byte[] picture;
    /**
     * Holds a marshalled Intent (the content intent's), read back with Intent.CREATOR.
     */
    public byte[] intent;

    public boolean isNotEmpty;
    /**
     * Read by compareTo: sorting puts every blocked entry ahead of the unblocked ones, and because
     * equal flags compare as 0, a stable sort such as Collections.sort keeps each group in its
     * original order.
     */
    public boolean isBlocked;

    /**
     * Blocked items come first; items with the same flag compare equal.
     */
    @Override
    public int compareTo(@NonNull JunkNotification o) {
        return Boolean.compare(o.isBlocked, this.isBlocked);
    }

    public String toString() {
        return "Package Name=" + package_name + "\n" +
                "Title=" + title + "\n" +
                "Title Big=" + title_big + "\n" +
                "Text=" + text + "\n" +
                "Subtext=" + subtext + "\n" +
                "InfoText=" + infotext + "\n" +
                "SummaryText=" + summarytext + "\n" +
                "BigText=" + bigtext + "\n" +
                "SmallIcon=" + small_icon + "\n" +
                "LargeIcon=" + large_icon + "\n" +
                "LargeIconBig=" + large_icon_big + "\n" +
                "Picture=" + picture + "\n" +
                "TextLines=" + textlines + "\n" +
                "Template=" + template + "\n" +
                "DisplayName=" + displayname + "\n" +
                "ConvTitle=" + conversationtitle + "\n" +
                "Message=" + message + "\n" +
                "Ticker=" + ticker + "\n" +
                "Intent=" + intent + "\n" +
                "time=" + time + "\n" +
                "Package Name=" + package_name + "\n";
    }

}
