/*
 * Base for the photo editors. A subclass calls initImage after setContentView; it decodes the
 * file, reduced to fit the screen, into original and shows a mutable copy in iv_image. Subclasses
 * edit that copy either through redraw, which starts over from original, or by drawing straight
 * onto bitmap. toBitmap maps touch points into image pixels, and bt_save writes the copy as JPEG
 * and finishes with its path.
 */
package com.lanrazo.weixinrecordeddemo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lanrazo.weixinrecordeddemo.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片编辑界面的基类：读入图片（不大于屏幕）显示在 iv_image 里；编辑都画在 bitmap 上；
 * 保存按钮 bt_save 把 bitmap 存成新图片，路径放在 "camera_path" 里返回。
 */
public abstract class BasePhotoActivity extends AppCompatActivity {

    // 读入的原图，不修改
    protected Bitmap original;
    // 正在编辑的图片，显示和保存的都是它
    protected Bitmap bitmap;
    protected ImageView iv_image;

    /**
     * 在 setContentView 之后调用
     */
    protected void initImage(String path) {
        // The first pass reads only the image size and allocates no pixels.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        options.inSampleSize = 1;
        // The sample size doubles until both sides fit the screen. For example, 4000x3000 on a
        // 1080x2340 screen tries 1 and 2, then stops at 4 and decodes about 1000x750.
        while (options.outWidth / options.inSampleSize > dm.widthPixels || options.outHeight / options.inSampleSize > dm.heightPixels) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        original = BitmapFactory.decodeFile(path, options);

        iv_image = findViewById(R.id.iv_image);
        // A mutable ARGB_8888 copy lets a Canvas draw on it while original stays untouched for
        // redraw.
        setBitmap(original.copy(Bitmap.Config.ARGB_8888, true));

        findViewById(R.id.bt_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveBitmap();
            }
        });
    }

    protected void setBitmap(Bitmap bitmap) {
        // Replaces the image that later edits and bt_save use.
        this.bitmap = bitmap;
        iv_image.setImageBitmap(bitmap);
    }

    /**
     * 清空 bitmap 后用 paint 重新画上原图，返回画布，接着画文字等
     */
    protected Canvas redraw(Paint paint) {
        // Clearing first keeps earlier edits from showing through transparent pixels of original;
        // every edit made since the last redraw is dropped.
        bitmap.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(original, 0, 0, paint);
        // invalidate only schedules a redraw, so whatever the caller draws on the returned canvas
        // right after still shows.
        iv_image.invalidate();
        return canvas;
    }

    /**
     * 手指在 iv_image 上的位置换算成图片上的坐标
     */
    protected float[] toBitmap(MotionEvent event) {
        Matrix matrix = new Matrix();
        // The image matrix maps image pixels to view pixels for the current scale type, and its
        // inverse maps a touch back. For an image shown at half size with no offset, a touch at
        // (100, 50) becomes (200, 100).
        iv_image.getImageMatrix().invert(matrix);
        float[] point = {event.getX(), event.getY()};
        matrix.mapPoints(point);
        return point;
    }

    private void saveBitmap() {
        File file = FileUtils.genEditFile();
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            // On failure the activity stays open and no result is set.
            Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent();
        // The caller gets the saved file's path under the key "camera_path".
        intent.putExtra("camera_path", file.getAbsolutePath());
        setResult(RESULT_OK, intent);
        finish();
    }
}
