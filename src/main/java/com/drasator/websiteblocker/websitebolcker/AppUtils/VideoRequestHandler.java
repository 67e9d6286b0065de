/*
 * A Picasso request handler that serves URIs with the "video" scheme. It builds a full-screen-kind
 * thumbnail from the local file named by the URI path and reports it as loaded from disk.
 */
package com.drasator.websiteblocker.websitebolcker.AppUtils;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.Log;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

public class VideoRequestHandler extends RequestHandler {

    public static String SCHEME_VIDEO = "video";

    @Override
    public boolean canHandleRequest(Request data) {
        String scheme = data.uri.getScheme();
        Log.d("VideoRequestHandler","Hello canHandleRequest videos thumb  "+scheme);
        // The comparison is case-sensitive, and a URI with no scheme does not match.
        return (SCHEME_VIDEO.equals(scheme));
    }

    @Override
    public Result load(Request data, int networkPolicy) throws IOException {

        // createVideoThumbnail returns null when the file cannot be read as a video.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(data.uri.getPath(), MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);

        return new Result(bitmap, Picasso.LoadedFrom.DISK);
    }

}
