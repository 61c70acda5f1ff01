/*
 * Serves as the one image loader for two gallery libraries by implementing both of their engine
 * interfaces and handing every request to Glide. Callers share one lazily created instance. Each
 * display method loads the given url straight into the ImageView, and getCacheBitmap decodes a Uri
 * to a bitmap of the requested size.
 */
package com.lanrazo.weixinrecordeddemo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

/**
 * 相册用 Glide 加载图片（PictureSelector 和 EasyPhotos 共用）
 */
public class GlideEngine implements ImageEngine, com.huantansheng.easyphotos.engine.ImageEngine {

    private static GlideEngine instance;

    /**
     * Creates the instance on the first call and returns that same object after that; the private
     * constructor leaves this as the only way to get one.
     */
    public static GlideEngine getInstance() {
        if (instance == null) {
            instance = new GlideEngine();
        }
        return instance;
    }

    private GlideEngine() {
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView, SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback) {
        Glide.with(context).load(url).into(imageView);
    }

    @Override
    public void loadFolderImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    @Override
    public Bitmap getCacheBitmap(Context context, Uri uri, int width, int height) throws Exception {
        // Blocks the calling thread until Glide has decoded the bitmap at width x height; a failed
        // load comes out as an exception from get().
        return Glide.with(context).asBitmap().load(uri).submit(width, height).get();
    }
}
