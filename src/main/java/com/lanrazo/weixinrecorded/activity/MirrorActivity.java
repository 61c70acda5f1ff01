/*
 * Flips each frame of the video and keeps the original sound. Subclasses fix the two scale factors
 * in their constructors. onCreate plays the source and wires the button to startProcess. process
 * builds one scale Matrix and redraws each frame through it inside filterFramesWithAudio.
 */
package com.lanrazo.weixinrecorded.activity;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;

import com.lanrazo.weixinrecorded.R;
import com.lanrazo.weixinrecorded.util.FrameUtil;

/**
 * 水平镜像和垂直镜像共用：每一帧按 scale_x、scale_y 翻转（-1 为翻转），保留声音
 */
public abstract class MirrorActivity extends BaseVideoActivity {

    private final float scale_x;
    private final float scale_y;

    protected MirrorActivity(float scale_x, float scale_y) {
        this.scale_x = scale_x;
        this.scale_y = scale_y;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mirror_layout);

        playSource();

        findViewById(R.id.mirror_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startProcess(".mp4");
            }
        });
    }

    @Override
    protected void process(String outPath) throws Exception {
        final Matrix matrix = new Matrix();
        // A scale of -1 mirrors around the origin.
        matrix.setScale(scale_x, scale_y);
        FrameUtil.filterFramesWithAudio(path, outPath, new FrameUtil.FrameFilter() {
            @Override
            public Bitmap filter(Bitmap frame, int index) {
                // createBitmap moves the transformed result back to start at 0,0, so a flip keeps
                // the frame's size and needs no translation; no filtering is needed for an exact
                // pixel flip.
                return Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), matrix, false);
            }
        });
    }
}
