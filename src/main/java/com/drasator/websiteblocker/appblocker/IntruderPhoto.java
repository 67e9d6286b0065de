/*
 * Takes one still from the front camera when a PIN or pattern entry fails, writes the JPEG into
 * the app's private "intruder" folder and records it in HiddenDataBase. capture() returns at once,
 * and the picture arrives later in the takePicture callback, which passes it to save() and then
 * releases the camera. If opening, previewing or capturing fails, the camera is released and no
 * photo is kept.
 */
package com.drasator.websiteblocker.appblocker;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;

import androidx.core.content.ContextCompat;

import com.drasator.websiteblocker.hidden.HiddenDataBase;
import com.drasator.websiteblocker.hidden.HiddenItem;
import com.drasator.websiteblocker.websitebolcker.AppUtils.MediaPreferences;
import com.drasator.websiteblocker.websitebolcker.AppUtils.Utils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Takes a front camera photo after a wrong PIN or pattern, when the intruder switch is on, and
 * lists it in HiddenDataBase.
 */
public class IntruderPhoto {

    /**
     * pkgName is the package the lock screen guards. Nothing happens without the CAMERA permission
     * or a front camera.
     */
    public static void capture(Context context, final String pkgName) {
        if (!new MediaPreferences(context).isEnableHiddenCamera()
                || ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Scans the cameras in order and takes the first front-facing one; -1 marks that none was
        // found.
        int cameraId = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                break;
            }
        }
        if (cameraId < 0) return;

        // The picture callback runs after capture() returns, so it keeps the application context
        // rather than the calling activity.
        final Context appContext = context.getApplicationContext();
        Camera camera = null;
        try {
            camera = Camera.open(cameraId);
            // A preview is needed before takePicture; an off-screen texture keeps it invisible.
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.startPreview();
            final Camera opened = camera;
            camera.takePicture(null, null, (data, cam) -> {
                try {
                    save(appContext, pkgName, data);
                } finally {
                    // Release sits in finally so the camera is freed even when save() throws; an
                    // open camera stays unavailable to other clients until it is released.
                    opened.release();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // camera is null only when Camera.open itself threw; otherwise the failed preview or
            // capture left it open, and it is released here.
            if (camera != null) camera.release();
        }
    }

    private static void save(Context context, String pkgName, byte[] data) {
        long now = System.currentTimeMillis();
        // The same millisecond value names the file and becomes the item's install time, which
        // ties the record to its file.
        File dir = new File(context.getFilesDir(), "intruder");
        dir.mkdirs();
        File file = new File(dir, "intruder_" + now + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // The record is built only after the write succeeded, since a failed write returns above;
        // no entry points at an unwritten file.
        HiddenItem item = new HiddenItem();
        item.pkgName = pkgName;
        item.appName = Utils.getAppNameFromPkgName(context, pkgName);
        item.install = now;
        item.captureImage = Uri.fromFile(file).toString();
        new HiddenDataBase(context).insert(item);
    }
}
