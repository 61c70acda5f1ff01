/*
 * Lets the user choose a speed and put text, icons and drawing on an OverlayView, then renders
 * them into the video. Done calls overlay_view.drop() and starts processing. process takes the
 * overlay bitmap once and draws it, stretched to the frame size, over every decoded frame. Any
 * speed other than 1 goes through filterFrames at that speed without sound; normal speed goes
 * through filterFramesWithAudio, which keeps the source sound. speed is set by the radio group on
 * the UI thread and read by process in the background.
 */
package com.lanrazo.weixinrecorded.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.lanrazo.weixinrecorded.R;
import com.lanrazo.weixinrecorded.util.FrameUtil;
import com.lanrazo.weixinrecorded.view.OverlayView;

/**
 * 视频编辑：变速、加文字、加图标、涂鸦
 */
public class EditVideoActivity extends BaseVideoActivity {

    private OverlayView overlay_view;

    private EditText et_text;

    // 播放速度
    private double speed = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_video_activity);

        overlay_view = findViewById(R.id.overlay_view);
        et_text = findViewById(R.id.et_text);
        playSource();

        ((RadioGroup) findViewById(R.id.rg_speed)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_speed_slow) {
                    speed = 0.5;
                } else if (checkedId == R.id.rb_speed_fast) {
                    speed = 2;
                } else {
                    speed = 1;
                }
            }
        });

        findViewById(R.id.bt_add_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = et_text.getText().toString();
                // Empty input adds nothing.
                if (!TextUtils.isEmpty(text)) {
                    overlay_view.addText(text);
                }
            }
        });

        setIcon(R.id.iv_icon_circle, R.drawable.edit_icon_circle);
        setIcon(R.id.iv_icon_square, R.drawable.edit_icon_square);
        setIcon(R.id.iv_icon_triangle, R.drawable.edit_icon_triangle);

        setColor(R.id.bt_color_yellow, Color.YELLOW);
        setColor(R.id.bt_color_black, Color.BLACK);
        setColor(R.id.bt_color_magenta, Color.MAGENTA);

        findViewById(R.id.bt_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Called before processing starts, so it happens before process reads the overlay
                // bitmap.
                overlay_view.drop();
                startProcess(".mp4");
            }
        });
    }

    // 点图标，把它放到视频上
    private void setIcon(int id, final int drawable) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is decoded again on each click, and the new Bitmap goes to the overlay.
                overlay_view.setItem(BitmapFactory.decodeResource(getResources(), drawable));
            }
        });
    }

    // 选涂鸦的颜色
    private void setColor(int id, final int color) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overlay_view.setColor(color);
            }
        });
    }

    @Override
    protected void process(String outPath) throws Exception {
        // Taken once on the background thread and shared by every frame.
        final Bitmap overlay = overlay_view.getBitmap();
        // Bitmap filtering smooths the overlay when it is scaled to a frame of a different size.
        final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        FrameUtil.FrameFilter filter = new FrameUtil.FrameFilter() {
            @Override
            public Bitmap filter(Bitmap frame, int index) {
                // 文字、图标、涂鸦从 View 的大小缩放到视频的大小
                new Canvas(frame).drawBitmap(overlay, null, new Rect(0, 0, frame.getWidth(), frame.getHeight()), paint);
                return frame;
            }
        };
        if (speed != 1) {
            // 变速后不要声音
            FrameUtil.filterFrames(path, outPath, speed, filter);
            return;
        }
        // 1 倍速：把原视频的声音放回去
        FrameUtil.filterFramesWithAudio(path, outPath, filter);
    }
}
