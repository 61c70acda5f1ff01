/*
 * Free-hand drawing on the photo. Touches are mapped into image pixels, and each move draws a
 * straight segment from the previous point onto bitmap through one Canvas kept for the whole
 * activity, so strokes add up. The colour buttons only change the paint.
 */
package com.lanrazo.weixinrecordeddemo;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

/**
 * 图片涂鸦：选一个颜色，手指画线
 */
public class DrawBaseActivity extends BasePhotoActivity {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Canvas canvas;
    private float[] last;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.draw_base_layout);
        initImage(getIntent().getStringExtra("camera_path"));

        // This must come after initImage, which creates bitmap.
        canvas = new Canvas(bitmap);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The stroke is a fortieth of the long side, 25 px for a 1000x750 image.
        paint.setStrokeWidth(Math.max(original.getWidth(), original.getHeight()) / 40f);

        // 颜色按钮的 tag 是它的颜色
        View.OnClickListener colorListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each button's tag must be a colour string that Color.parseColor accepts, such as
                // "#FF0000".
                paint.setColor(Color.parseColor((String) view.getTag()));
            }
        };
        findViewById(R.id.bt_red).setOnClickListener(colorListener);
        findViewById(R.id.bt_green).setOnClickListener(colorListener);
        findViewById(R.id.bt_blue).setOnClickListener(colorListener);

        iv_image.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                float[] point = toBitmap(event);
                // ACTION_DOWN only records the start, and each later event draws from last, so a
                // stroke is a chain of short lines.
                if (event.getAction() != MotionEvent.ACTION_DOWN) {
                    canvas.drawLine(last[0], last[1], point[0], point[1], paint);
                    iv_image.invalidate();
                }
                last = point;
                return true;
            }
        });
    }
}
