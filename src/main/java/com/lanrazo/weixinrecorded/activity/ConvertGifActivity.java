/*
 * Turns the source video into an animated GIF. JCodec decodes the frames in order, and every
 * step-th frame is kept. A kept frame is converted to a Bitmap, shrunk to at most GIF_WIDTH pixels
 * wide and added to the encoder, which writes straight to the output file. Both streams are closed
 * in finally, whether the encoding succeeds or fails.
 */
package com.lanrazo.weixinrecorded.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.lanrazo.weixinrecorded.R;
import com.lanrazo.weixinrecorded.util.FrameUtil;
import com.lanrazo.weixinrecordeddemo.gifmaker.AnimatedGifEncoder;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.Picture;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 视频转 GIF：每秒取几帧，缩小后写成 GIF
 */
public class ConvertGifActivity extends BaseVideoActivity {

    // GIF 每秒大约几帧
    private static final int GIF_FPS = 5;
    // GIF 的最大宽度
    private static final int GIF_WIDTH = 240;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.convert_gif_layout);

        playSource();

        findViewById(R.id.convert_gif_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startProcess(".gif");
            }
        });
    }

    @Override
    protected void process(String outPath) throws Exception {
        SeekableByteChannel in = NIOUtils.readableChannel(new File(path));
        FileOutputStream out = new FileOutputStream(outPath);
        try {
            FrameGrab grab = FrameGrab.createFrameGrab(in);
            double fps = FrameUtil.frameRate(grab);
            // 每 step 帧取一帧
            int step = Math.max(1, (int) Math.round(fps / GIF_FPS));
            AnimatedGifEncoder encoder = new AnimatedGifEncoder();
            encoder.start(out);
            // A repeat count of 0 makes the GIF loop without end.
            encoder.setRepeat(0);
            // Each GIF frame lasts as long as the step source frames it replaces: 6 * 1000 / 30 =
            // 200 ms. This keeps the GIF about as long as the video.
            encoder.setDelay((int) (step * 1000 / fps));
            Picture pic;
            for (int i = 0; (pic = grab.getNativeFrame()) != null; i++) {
                if (i % step == 0) {
                    Bitmap frame = FrameUtil.toBitmap(pic);
                    // A 1280x720 frame becomes 240 wide and 720 * 240 / 1280 = 135 high. Frames
                    // narrower than 240 keep their size.
                    int width = Math.min(GIF_WIDTH, frame.getWidth());
                    encoder.addFrame(Bitmap.createScaledBitmap(frame, width, frame.getHeight() * width / frame.getWidth(), true));
                }
            }
            encoder.finish();
        } finally {
            NIOUtils.closeQuietly(in);
            out.close();
        }
    }
}
