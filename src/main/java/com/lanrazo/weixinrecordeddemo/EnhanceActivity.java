/*
 * Adjusts brightness, contrast and saturation. Any seek bar change builds one colour matrix from
 * all three bars and redraws the original through it, so settings never pile up on an image that
 * was already adjusted.
 */
package com.lanrazo.weixinrecordeddemo;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.widget.SeekBar;

/**
 * 图片美化：亮度、对比度、饱和度，进度 100 为原图
 */
public class EnhanceActivity extends BasePhotoActivity {

    private SeekBar sb_brightness;
    private SeekBar sb_contrast;
    private SeekBar sb_saturation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enhance_layout);
        initImage(getIntent().getStringExtra("camera_path"));

        sb_brightness = findViewById(R.id.sb_brightness);
        sb_contrast = findViewById(R.id.sb_contrast);
        sb_saturation = findViewById(R.id.sb_saturation);
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Paint paint = new Paint();
                paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix()));
                redraw(paint);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        sb_brightness.setOnSeekBarChangeListener(listener);
        sb_contrast.setOnSeekBarChangeListener(listener);
        sb_saturation.setOnSeekBarChangeListener(listener);
    }

    /**
     * 先调饱和度，再以 128 为中心调对比度，最后加亮度（-100 到 100）
     */
    private ColorMatrix colorMatrix() {
        ColorMatrix matrix = new ColorMatrix();
        // A factor of 1 keeps the colours and 0 turns them grey.
        matrix.setSaturation(sb_saturation.getProgress() / 100f);
        float contrast = sb_contrast.getProgress() / 100f;
        // With every bar at 100, contrast is 1 and the offset is 128*0+100-100 = 0, which is the
        // identity. At contrast 150 the factor is 1.5 and the offset -64, so a channel value of
        // 128 stays 128 while 200 becomes 236.
        float offset = 128 * (1 - contrast) + sb_brightness.getProgress() - 100;
        // postConcat applies this after the saturation matrix; the alpha row leaves alpha
        // unchanged.
        matrix.postConcat(new ColorMatrix(new float[]{
                contrast, 0, 0, 0, offset,
                0, contrast, 0, 0, offset,
                0, 0, contrast, 0, offset,
                0, 0, 0, 1, 0}));
        return matrix;
    }
}
