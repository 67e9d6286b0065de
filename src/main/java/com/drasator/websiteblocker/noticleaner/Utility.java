/*
 * Converts drawables to bitmaps and bitmaps to PNG bytes. It also asks the package manager whether
 * a package is installed, and checks whether a package is flagged as a system app.
 */
package com.drasator.websiteblocker.noticleaner;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;

/**
 * Helpers for AppCacheDBHelper: icons to bitmaps and bytes, and package checks.
 */
public class Utility {

    /**
     * A BitmapDrawable gives its own bitmap. Any other drawable is drawn at its intrinsic size, or
     * 1 px where it has none (a colour, for example).
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // The null-bitmap check sends a BitmapDrawable that holds no bitmap down the drawing path
        // instead of returning null.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // The intrinsic size is -1 when a drawable has none. max turns that into 1, so
        // createBitmap never gets a size of zero or less.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds must match the new bitmap, or the drawable would draw at whatever bounds it
        // had before.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * PNG keeps the icon's transparency; the quality argument is ignored for it.
     */
    public static byte[] bitmapToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The whole image is written into memory, so the array's size grows with the icon's pixel
        // count.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flag 0 requests no extra details. Only whether the lookup throws matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isSystemPackage(PackageInfo packageInfo) {
        // The bitwise AND isolates FLAG_SYSTEM from the other application flags.
        return (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }
}
