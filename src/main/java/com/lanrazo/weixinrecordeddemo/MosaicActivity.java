/*
 * Mosaic brush: a blocky copy of the whole image is made once by shrinking and re-enlarging the
 * original. Each touch then copies a square of that copy, around the finger, into bitmap at the
 * same place.
 */
package com.lanrazo.weixinrecordeddemo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

/**
 * 图片打马赛克：手指经过的地方变成色块
 */
public class MosaicActivity extends BasePhotoActivity {

    // 整张图打好马赛克的样子，手指经过的地方从这里拷过去
    private Bitmap mosaic;
    private Canvas canvas;
    private int radius;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mosaic_layout);
        initImage(getIntent().getStringExtra("camera_path"));

        // 色块边长为图片长边的 1/20
        int size = Math.max(1, Math.max(original.getWidth(), original.getHeight()) / 20);
        // The max(1, …) keeps the block size above 0 for images whose long side is under 20 px; a
        // 1000x750 image gets 50 px blocks. Filtered shrinking averages each block, here down to
        // 20x15. Where a side does not divide evenly the blocks come out larger: 730/50 gives 14
        // rows of about 52 px.
        Bitmap small = Bitmap.createScaledBitmap(original, Math.max(1, original.getWidth() / size), Math.max(1, original.getHeight() / size), true);
        // Enlarging without filtering keeps the hard block edges.
        mosaic = Bitmap.createScaledBitmap(small, original.getWidth(), original.getHeight(), false);
        // The brush square reaches two blocks from the finger: 200x200 px for 50 px blocks.
        radius = size * 2;
        canvas = new Canvas(bitmap);

        iv_image.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                float[] point = toBitmap(event);
                Rect rect = new Rect((int) point[0] - radius, (int) point[1] - radius, (int) point[0] + radius, (int) point[1] + radius);
                // Using the same rect as source and destination copies the pixels without moving
                // or scaling them; every event, ACTION_DOWN included, paints.
                canvas.drawBitmap(mosaic, rect, rect, null);
                iv_image.invalidate();
                return true;
            }
        });
    }
}
