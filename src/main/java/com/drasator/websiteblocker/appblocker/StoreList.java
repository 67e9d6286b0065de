/*
 * Persists string lists and string maps with Java object serialization into private app files
 * named by the caller, and reads them back. The four public methods are typed front ends to the
 * shared write and read. A write failure is only printed.
 */
package com.drasator.websiteblocker.appblocker;

import android.content.Context;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Saves lists and maps under a name in the app's private files and reads them back. A read gives
 * null when nothing was saved under that name.
 */
public class StoreList {

    public static void SerailizedArrayList(ArrayList<String> list, Context context, String name) {
        write(list, context, name);
    }

    @SuppressWarnings("unchecked")
    public static ArrayList<String> dSerailizedArrayList(Context context, String name) {
        return (ArrayList<String>) read(context, name);
    }

    public static void SerailizedMapAppname(HashMap<String, String> map, Context context, String name) {
        write(map, context, name);
    }

    @SuppressWarnings("unchecked")
    public static HashMap<String, String> dSerailizedMapAppname(Context context, String name) {
        return (HashMap<String, String>) read(context, name);
    }

    private static void write(Object object, Context context, String name) {
        try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(name, Context.MODE_PRIVATE))) {
            out.writeObject(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every failure, whether a missing file, a damaged stream or an unknown class, ends in the
     * catch and returns null, so callers cannot tell these cases apart.
     */
    private static Object read(Context context, String name) {
        try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(name))) {
            return in.readObject();
        } catch (Exception e) {
            return null;
        }
    }
}
