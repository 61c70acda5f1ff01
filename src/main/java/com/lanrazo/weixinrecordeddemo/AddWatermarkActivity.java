/*
 * On each button press, redraws the photo from the original and draws the typed text once in the
 * lower-right corner, so pressing again replaces the earlier watermark.
 */
package com.lanrazo.weixinrecordeddemo;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

/**
 * 添加水印：输入的文字半透明地画在右下角
 */
public class AddWatermarkActivity extends BasePhotoActivity {

    private EditText et_watermark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_watermark_layout);
        initImage(getIntent().getStringExtra("camera_path"));

        et_watermark = findViewById(R.id.et_watermark);
        findViewById(R.id.bt_add_watermark).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(Color.WHITE);
                paint.setAlpha(128);
                // Alpha 128 of 255 is half opacity. For a 1000 px wide image the text size is 100
                // and the margin 50, so with right alignment the text ends at x 950 with its
                // baseline 50 px above the bottom.
                paint.setTextSize(original.getWidth() / 10f);
                paint.setTextAlign(Paint.Align.RIGHT);
                float margin = paint.getTextSize() / 2;
                Canvas canvas = redraw(null);
                canvas.drawText(et_watermark.getText().toString(), original.getWidth() - margin, original.getHeight() - margin, paint);
            }
        });
    }
}
