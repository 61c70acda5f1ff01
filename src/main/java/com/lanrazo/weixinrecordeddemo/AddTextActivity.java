/*
 * Places the typed text on the photo where the finger is. Each touch event redraws the photo from
 * the original and then draws the text once at the touch point, so only the last position stays.
 */
package com.lanrazo.weixinrecordeddemo;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * 图片添加文字：输入文字，点击图片把文字放在那里
 */
public class AddTextActivity extends BasePhotoActivity {

    private EditText et_text;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_text_layout);
        initImage(getIntent().getStringExtra("camera_path"));

        et_text = findViewById(R.id.et_text);
        paint.setColor(Color.RED);
        paint.setTextAlign(Paint.Align.CENTER);
        // Text size follows the image width; an 800 px wide image gets 100 px text.
        paint.setTextSize(original.getWidth() / 8f);

        iv_image.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // 文字跟着手指走，只保留最后的位置
                float[] point = toBitmap(event);
                // toBitmap gives image coordinates; with centre alignment the text is centred
                // horizontally on the finger, with its baseline at the finger's y.
                redraw(null).drawText(et_text.getText().toString(), point[0], point[1], paint);
                return true;
            }
        });
    }
}
