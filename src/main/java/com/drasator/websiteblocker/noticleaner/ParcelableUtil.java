/*
 * Converts a Parcelable into a byte array through a pooled Parcel, and rebuilds an object from
 * bytes with its Creator. The Parcel is recycled in both directions, even when writing or reading
 * throws.
 */
package com.drasator.websiteblocker.noticleaner;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Turns a Parcelable into bytes that fit a BLOB column, and back. The bytes are only meant to be
 * read again on the same platform version.
 */
public class ParcelableUtil {

    public static byte[] marshall(Parcelable parcelable) {
        Parcel parcel = Parcel.obtain();
        try {
            // Flag 0 asks for no special write behaviour.
            parcelable.writeToParcel(parcel, 0);
            // marshall copies the data out, so the returned array outlives the recycle in finally.
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Null bytes throw, so callers that may hold none check first or catch.
     */
    public static <T> T unmarshall(byte[] bytes, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            // unmarshall leaves the position at the end.
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }
}
