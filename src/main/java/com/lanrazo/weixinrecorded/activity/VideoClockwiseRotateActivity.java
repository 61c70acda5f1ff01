/*
 * Rotates the video by changing only the display matrix of its non-audio tracks, with no
 * re-encoding. process opens the file, steps each non-audio track's matrix angle() / 90 places
 * forward in ROTATIONS and writes the Movie to the output. Subclasses change the direction by
 * overriding angle.
 */
package com.lanrazo.weixinrecorded.activity;

import android.os.Bundle;
import android.view.View;

import com.lanrazo.weixinrecorded.R;
import com.lanrazo.weixinrecorded.util.Mp4Util;

import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.TrackMetaData;
import org.mp4parser.support.Matrix;

import java.util.Arrays;
import java.util.List;

/**
 * 视频顺时针旋转 90 度：只改视频轨道的旋转矩阵，声音不变
 */
public class VideoClockwiseRotateActivity extends BaseVideoActivity {

    // 顺时针 0、90、180、270 度
    private static final List<Matrix> ROTATIONS = Arrays.asList(Matrix.ROTATE_0, Matrix.ROTATE_90, Matrix.ROTATE_180, Matrix.ROTATE_270);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rotate_video_layout);

        playSource();

        findViewById(R.id.bt_rotate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startProcess(".mp4");
            }
        });
    }

    /**
     * 顺时针旋转的角度
     */
    protected int angle() {
        return 90;
    }

    @Override
    protected void process(String outPath) throws Exception {
        Movie movie = Mp4Util.open(path);
        for (Track track : movie.getTracks()) {
            if (!Mp4Util.isAudio(track)) {
                // 加在原来的旋转上；其他的矩阵当作没有旋转
                TrackMetaData meta = track.getTrackMetaData();
                // indexOf gives -1 for a matrix not in the list, and max turns that into 0. For
                // example, ROTATE_90 is index 1, and with angle 270 the new index is (1 + 3) % 4 =
                // 0, ROTATE_0.
                int index = Math.max(ROTATIONS.indexOf(meta.getMatrix()), 0);
                meta.setMatrix(ROTATIONS.get((index + angle() / 90) % 4));
            }
        }
        Mp4Util.write(movie, outPath);
    }
}
