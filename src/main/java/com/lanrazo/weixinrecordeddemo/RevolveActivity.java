/*
 * Rotation and flipping. Each press builds a new bitmap from the current one, rotated by 90
 * degrees either way or mirrored horizontally, and shows it, so presses add up and original is not
 * used again.
 */
package com.lanrazo.weixinrecordeddemo;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;

/**
 * 图片旋转：向左、向右转 90 度，水平翻转
 */
public class RevolveActivity extends BasePhotoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.revolve_layout);
        initImage(getIntent().getStringExtra("intent_path"));

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Matrix matrix = new Matrix();
                if (view.getId() == R.id.bt_rotate_left) {
                    matrix.postRotate(-90);
                } else if (view.getId() == R.id.bt_rotate_right) {
                    matrix.postRotate(90);
                } else {
                    // Any view other than the two rotate buttons flips; bt_flip is that case.
                    matrix.postScale(-1, 1);
                }
                // Rotating by 90 degrees swaps width and height; filtering smooths the resampled
                // pixels.
                setBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
            }
        };
        findViewById(R.id.bt_rotate_left).setOnClickListener(listener);
        findViewById(R.id.bt_rotate_right).setOnClickListener(listener);
        findViewById(R.id.bt_flip).setOnClickListener(listener);
    }
}
