/*
 * Writes the source video's frames in reverse order at the source frame rate, into an MP4 without
 * sound. Decoding runs from the last key frame back to the first. Each segment is decoded forward
 * into Bitmaps and then encoded backward, so only one segment's frames are held in memory at a
 * time.
 */
package com.lanrazo.weixinrecorded.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.lanrazo.weixinrecorded.R;
import com.lanrazo.weixinrecorded.util.FrameUtil;

import org.jcodec.api.FrameGrab;
import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频倒放：帧倒序，帧率不变，没有声音
 */
public class VideoReverseActivity extends BaseVideoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_reverse_layout);

        playSource();

        findViewById(R.id.reverse_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startProcess(".mp4");
            }
        });
    }

    @Override
    protected void process(String outPath) throws Exception {
        SeekableByteChannel in = NIOUtils.readableChannel(new File(path));
        SeekableByteChannel out = NIOUtils.writableChannel(new File(outPath));
        try {
            FrameGrab grab = FrameGrab.createFrameGrab(in);
            SequenceEncoder encoder = FrameUtil.createEncoder(out, FrameUtil.frameRate(grab));
            DemuxerTrackMeta meta = grab.getVideoTrack().getMeta();
            // 按关键帧分段，从最后一段开始，每段解码后倒着写入，内存里只放一段的帧
            int[] key_frames = meta.getSeekFrames();
            // Exclusive end of the current segment; it starts at the total frame count.
            int end = meta.getTotalFrames();
            for (int k = key_frames.length - 1; k >= 0; k--) {
                // The target is itself a key frame, so decoding starts exactly at key_frames[k].
                // With keys {0, 30, 60} and 75 frames, the output order is 74..60, 59..30, 29..0.
                grab.seekToFrameSloppy(key_frames[k]);
                List<Bitmap> frames = new ArrayList<>();
                for (int i = key_frames[k]; i < end; i++) {
                    frames.add(FrameUtil.toBitmap(grab.getNativeFrame()));
                }
                for (int i = frames.size() - 1; i >= 0; i--) {
                    encoder.encodeNativeFrame(FrameUtil.fromBitmap(frames.get(i)));
                }
                // The next, earlier segment ends where this one began.
                end = key_frames[k];
            }
            encoder.finish();
        } finally {
            NIOUtils.closeQuietly(in);
            NIOUtils.closeQuietly(out);
        }
    }
}
