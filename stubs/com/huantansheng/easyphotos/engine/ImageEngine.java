/*
 * Stand-in for EasyPhotos' ImageEngine (EasyPhotos is not served by any registry here): how the
 * album library loads pictures; the puzzle reads its photos through it.
 */
package com.huantansheng.easyphotos.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public interface ImageEngine {

    /**
     * The picture at uri as a Bitmap of about width x height; called on a background thread.
     */
    Bitmap getCacheBitmap(Context context, Uri uri, int width, int height) throws Exception;
}
