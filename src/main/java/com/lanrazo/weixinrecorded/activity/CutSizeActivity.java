/*
 * Crops each frame of the video to the chosen aspect ratio, centered, and keeps the original
 * sound. The click handler reads the ratio from the checked button's "W:H" label into the fields
 * and then starts processing. The background filter reads those fields, so they are set before the
 * task starts.
 */
package com.lanrazo.weixinrecorded.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lanrazo.weixinrecorded.R;
import com.lanrazo.weixinrecorded.util.FrameUtil;

/**
 * 视频剪切大小：每一帧居中剪切成选中的宽高比，保留声音
 */
public class CutSizeActivity extends BaseVideoActivity {

    private RadioGroup ratio_group;

    // 选中的宽高比，如 16:9
    private int ratio_width;
    private int ratio_height;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cut_size_layout);

        playSource();

        ratio_group = findViewById(R.id.ratio_group);
        findViewById(R.id.cut_size_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A button must be checked and its label must read like "16:9", or the parse below
                // fails on the UI thread.
                RadioButton checked = findViewById(ratio_group.getCheckedRadioButtonId());
                String[] ratio = checked.getText().toString().split(":");
                ratio_width = Integer.parseInt(ratio[0]);
                ratio_height = Integer.parseInt(ratio[1]);
                startProcess(".mp4");
            }
        });
    }

    @Override
    protected void process(String outPath) throws Exception {
        FrameUtil.filterFramesWithAudio(path, outPath, new FrameUtil.FrameFilter() {
            @Override
            public Bitmap filter(Bitmap frame, int index) {
                int width = frame.getWidth();
                int height = frame.getHeight();
                // 在原画面里放得下的最大尺寸，宽高取偶数（编码需要）
                int w = Math.min(width, height * ratio_width / ratio_height) / 2 * 2;
                int h = Math.min(height, width * ratio_height / ratio_width) / 2 * 2;
                // Half of the leftover space goes on each side. In the 404x720 example the crop
                // starts at x = (1280 - 404) / 2 = 438.
                return Bitmap.createBitmap(frame, (width - w) / 2, (height - h) / 2, w, h);
            }
        });
    }
}
