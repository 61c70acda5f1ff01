/*
 * Stand-in for EasyPhotos (the album and puzzle library, not served by any registry here).
 * The album hands on to PictureSelector's gallery; the puzzle draws the photos into a grid
 * without its editing screen and saves it at once.
 */
package com.huantansheng.easyphotos;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;

import com.huantansheng.easyphotos.callback.PuzzleCallback;
import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.engine.ImageEngine;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class EasyPhotos {

    // 拼图里每张图片的边长
    private static final int CELL = 400;

    /**
     * isShowCamera, useWidth and imageEngine are ignored here; in EasyPhotos isShowCamera adds a
     * camera entry to the album and the engine loads its pictures.
     */
    public static AlbumBuilder createAlbum(Activity activity, boolean isShowCamera, boolean useWidth, ImageEngine imageEngine) {
        return new AlbumBuilder(activity);
    }

    public static class AlbumBuilder {
        private final Activity activity;
        private int count = 1;

        AlbumBuilder(Activity activity) {
            this.activity = activity;
        }

        public AlbumBuilder setCount(int count) {
            this.count = count;
            return this;
        }

        /**
         * Ignored here, unlike EasyPhotos, which shows a puzzle entry in the album and uses the
         * authority for camera photos.
         */
        public AlbumBuilder setPuzzleMenu(boolean show) {
            return this;
        }

        public AlbumBuilder setFileProviderAuthority(String authority) {
            return this;
        }

        /**
         * 打开相册选择最多 count 张图片
         */
        public void start(final SelectCallback callback) {
            PictureSelector.create(activity)
                    .openGallery(PictureMimeType.ofImage())
                    .maxSelectNum(count)
                    .selectionMode(PictureConfig.MULTIPLE)
                    .forResult(new OnResultCallbackListener<LocalMedia>() {
                        @Override
                        public void onResult(List<LocalMedia> result) {
                            ArrayList<Photo> photos = new ArrayList<>();
                            for (LocalMedia media : result) {
                                photos.add(new Photo(media.getPath()));
                            }
                            // isOriginal is always false here, whereas EasyPhotos reports whether
                            // the user chose original pictures.
                            callback.onResult(photos, false);
                        }

                        @Override
                        public void onCancel() {
                            callback.onCancel();
                        }
                    });
        }
    }

    /**
     * 把图片按网格拼成一张，保存为 dir/prefix + 时间 + .png
     */
    public static void startPuzzleWithPhotos(final Activity activity, final ArrayList<Photo> photos, final String dir,
                                             final String prefix, boolean replaceCustom, final ImageEngine imageEngine,
                                             final PuzzleCallback callback) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                int columns = (int) Math.ceil(Math.sqrt(photos.size()));
                int rows = (photos.size() + columns - 1) / columns;
                Bitmap puzzle = Bitmap.createBitmap(columns * CELL, rows * CELL, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(puzzle);
                canvas.drawColor(Color.WHITE);
                try {
                    for (int i = 0; i < photos.size(); i++) {
                        Bitmap bitmap = imageEngine.getCacheBitmap(activity, Uri.fromFile(new File(photos.get(i).path)), CELL, CELL);
                        // 取中间的正方形
                        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
                        int left = (bitmap.getWidth() - side) / 2;
                        int top = (bitmap.getHeight() - side) / 2;
                        int x = i % columns * CELL;
                        int y = i / columns * CELL;
                        canvas.drawBitmap(bitmap, new Rect(left, top, left + side, top + side), new Rect(x, y, x + CELL, y + CELL), null);
                    }
                    new File(dir).mkdirs();
                    File file = new File(dir, prefix + System.currentTimeMillis() + ".png");
                    FileOutputStream out = new FileOutputStream(file);
                    puzzle.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                    return file.getAbsolutePath();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String path) {
                if (path == null) {
                    callback.onCancel();
                } else {
                    callback.onResult(new Photo(path));
                }
            }
        }.execute();
    }
}
